#!/usr/bin/env python3
# Writes the game's data files into src/main/resources, in the layouts the game's readers expect
# (GameScreen: openResource/readHeader, loadStringTable, getIntArray, getString, loadIndex,
# loadGroup, StringTable.load, TextFont). The art is blank single-colour placeholders.
# Run from the project root:  python3 tools/make_resources.py
import os, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources')
BANK = 3  # section number of the only language bank


def u8(v): return struct.pack('>B', v & 0xff)
def s8(v): return struct.pack('>b', v)
def u16(v): return struct.pack('>H', v)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)


def utf(s):
    b = s.encode('utf-8')  # no NUL or supplementary characters here, so this is Java's modified UTF-8
    return u16(len(b)) + b


def png(w, h, rgb):
    """Single-colour indexed PNG, PLTE straight after IHDR (the palette sits at byte 41)."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = b''.join(b'\0' + b'\0' * w for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def png_rows(rows, palette, transparent=None):
    """Indexed PNG from rows of palette indexes; PLTE straight after IHDR."""
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    w, h = len(rows[0]), len(rows)
    raw = b''.join(b'\0' + bytes(r) for r in rows)
    trns = chunk(b'tRNS', bytes(255 if i != transparent else 0 for i in range(len(palette)))) if transparent is not None else b''
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(p) for p in palette)) + trns + chunk(b'IDAT', zlib.compress(raw))
            + chunk(b'IEND', b''))


def section(records):
    """Packed section file: flags 0x4000 (s32 offsets, explicit record numbers)."""
    count = len(records)
    head = 4 + 2 * count + 4 * count + 4
    out, offs, pos = [u16(0x4000), u16(count)], [], head
    for rec, data in records:
        offs.append(pos)
        pos += len(data)
    for (rec, data), off in zip(records, offs):
        out.append(u16(rec) + s32(off))
    out.append(s32(pos))
    out += [data for rec, data in records]
    return b''.join(out)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---- strings (bank section, raw UTF-8) ----
STRINGS = {
    0x10D: "Welcome to the show!", 0x10E: "Over to you, %0s!", 0x10F: "Steal! %0s points.",
    0x110: "They keep %1s points, %0s.", 0x111: "Three strikes, %0s! They can steal.", 0x112: "You win %0s points!",
    0x113: "You reached 300 points!", 0x115: "You beat them, %0s!", 0x117: "Sorry %0s, they win the game.",
    0x119: "They play the board, %0s.", 0x11B: "They try to steal, %0s!", 0x11C: "They steal %1s points, %0s.",
    0x11D: "They miss; you get %1s points, %0s!", 0x11E: "They win %1s points, %0s.", 0x11F: "Round",
    0x126: "About", 0x127: "First", 0x129: "Total", 0x12A: "You scored %0s points!", 0x12B: "Options",
    0x12C: "Second player!", 0x12E: "Off", 0x12F: "OK", 0x130: "Main menu", 0x131: "Yes", 0x132: "Sound",
    0x134: "On", 0x136: "Triple", 0x137: "Get ready!", 0x139: "Exit", 0x13B: "Select", 0x13C: "Menu",
    0x13D: "Survey game\nVersion %0s", 0x13E: "Exit the game?", 0x13F: "Quit this game and go back to the main menu?",
    0x141: "No more questions.", 0x142: "Guess the most popular answers to each survey. "
    "Pick answers from the list with %0s and press select. Three wrong answers give the other team "
    "the chance to steal the points. The first team to 300 points wins and plays the bonus round.",
    0x143: "Double", 0x144: "Exit game", 0x145: "Score %1s points! (%0s so far)",
    0x147: "They win the face-off, %0s.", 0x14B: "You needed %0s more points.", 0x14E: "Welcome!",
    0x150: "Resume", 0x151: "Survey says:|%0s", 0x152: "Loading", 0x155: " Good luck!", 0x157: "Player",
    0x158: "You win the face-off!", 0x15A: "Answer given:|%0s", 0x15B: "the keypad",
    0x15C: "Game over. Thanks for playing!", 0x160: "the joystick", 0x161: "Second", 0x163: "No",
    0x165: "Less than 200 points.", 0x166: "Vibration", 0x168: "Help", 0x169: "Go!", 0x16B: "Back",
    0x16C: "Team", 0x16E: "Face-off!", 0x170: "Play", 0x172: "Bonus round!", 0x173: "Continue",
    0x174: "End of the demo. Get the full game to play on!",
}
for i in range(8):
    STRINGS[0x105 + i] = "Answer %d: %%0s" % (i + 1)


# ---- surveys (bank records 0x154 and 0x16F: 50 entries each) ----
def read_surveys():
    """tools/surveys.txt: blocks separated by blank lines; first line the question, then
    'answer = points' lines (scoring, best first), then exactly 7 plain lines (non-scoring)."""
    blocks = open(os.path.join(HERE, 'surveys.txt'), encoding='utf-8').read().strip().split('\n\n')
    out = []
    for b in blocks:
        lines = [l.strip() for l in b.strip().split('\n') if l.strip() and not l.startswith('#')]
        if not lines:
            continue
        q, scoring, wrong = lines[0], [], []
        for l in lines[1:]:
            if '=' in l:
                a, p = l.rsplit('=', 1)
                scoring.append((a.strip(), int(p)))
            else:
                wrong.append(l)
        assert 2 <= len(scoring) <= 8 and len(wrong) == 7, q
        out.append((q, scoring, wrong))
    return out


def survey_bank(entries):
    data = b''
    for q, scoring, wrong in entries:
        data += utf(q) + s8(len(scoring))
        for a, p in scoring:
            data += utf(a) + s8(p)
        for w in wrong:
            data += utf(w)
    return data


# ---- font: metrics record 0x167 (see TextFont) and its glyph strip 0x171 ----
FONT_CHARS = [chr(c) for c in range(0x20, 0x7f)] + ['\u2026', '\u00de', '\u00c6', '\u00c5', '\u00d8']
FONT_HEIGHT, FONT_SPACING = 10, 1


def glyph_width(c):
    if c == ' ':
        return 3
    if c in 'il.,:;!\'|':
        return 2
    if c in 'mwMW\u2026':
        return 7
    return 5


def font_records():
    """TextFont layout: metrics u8 lineHeight, u8 spacing, u16 count, count x {u16 char; u8 width};
    the image stacks one lineHeight-tall cell per glyph, top to bottom. Each glyph is a plain block
    (the space and the last pixel row stay transparent)."""
    metrics = u8(FONT_HEIGHT) + u8(FONT_SPACING) + u16(len(FONT_CHARS))
    width = max(glyph_width(c) for c in FONT_CHARS)
    rows = []
    for c in FONT_CHARS:
        metrics += u16(ord(c)) + u8(glyph_width(c))
        on = 0 if c == ' ' else glyph_width(c)
        rows += [[1] * on + [0] * (width - on)] * (FONT_HEIGHT - 1) + [[0] * width]
    return [(0x167, metrics), (0x171, png_rows(rows, [(0, 0, 0), (255, 255, 255)], transparent=0))]


# splash pictures: /1 records (ids in the /c 0x122 list) and their colours
SPLASH = [(0x128, (30, 90, 160)), (0x140, (160, 40, 60))]

# point table of /174: ids 76..87, {colour, width, height, shown}; Panel draws an id whose flag
# is not 0 as a filled rectangle and uses the others as plain rectangles (loadFrame).
POINTS = [(0x203868, 58, 16, 1), (0, 54, 12, 0), (0, 120, 16, 0)] + [(0, 16, 16, 0)] * 9


def group(gid):
    """Animation group /175+gid. Frame 0 is one sprite tile (action 0, centred); frames 1-3 of
    group 4 are the bonus board's rectangles (Panel.loadFrame, getFrameBounds): frame 1 the ten
    rows (id 76, two columns of five), frame 2 the inner part of each row (id 77), frame 3 the
    header (id 78); group 1 is the answer board (buttons, score box): frames 0, 2 and 3 one
    button (id 76), frame 1 the inset the points are centred in (id 77); the other groups repeat
    frame 0. Eight animations of one key (frame 0, 100 ms). One trigger loading every action's
    sprite."""
    def tiles(ts):
        return s8(len(ts)) + b''.join(s16(a) + s16(x) + s16(y) for a, x, y in ts)
    sprite = [(0, -8, -8)]
    if gid == 4:
        rows = [(76, 4 + 62 * c, 24 + 18 * r) for c in range(2) for r in range(5)]
        inner = [(77, x + 2, y + 2) for a, x, y in rows]
        frames = [sprite, rows, inner, [(78, 4, 4)]]
    elif gid == 1:
        frames = [[(76, 0, 0)], [(77, 2, 2)], [(76, 0, 0)], [(76, 0, 0)]]
    else:
        frames = [sprite] * 4
    g = utf('group%d' % gid) + s16(len(frames)) + b''.join(tiles(f) for f in frames) + s16(0)
    g += s16(8) + b''.join(utf('anim%d' % i) + s8(0) + s8(1) + s16(0) + s16(10) for i in range(8))
    g += s8(1) + utf('t0') + s32(-1) + s32(-1) + s32(0xfff) + s8(0)
    return g


def main():
    os.makedirs(OUT, exist_ok=True)
    surveys = read_surveys()
    assert len(surveys) >= 100, len(surveys)
    # /c: string-table index (no indirect ids, one bank "en" in section BANK) and three empty id lists
    table = s32(0) + u8(1) + utf('en') + utf('English') + s32(BANK)
    splash = u16(len(SPLASH)) + b''.join(s32(0x22010000 | rec) for rec, rgb in SPLASH)
    write('c', section([(0x120, u16(0)), (0x121, u16(0)), (0x122, splash), (0x124, table)]))
    # /1: UI images, sized for how the code cuts them: Effect digit grids are ten digit cells
    # across and four rows (styles) of 8 px, the styles the callers pick with setStyle; ProgressBar
    # frames are 3 x 3 square cells; Sprite frames are stacked top to bottom.
    sizes = {
        0x16A: (8, 5), 0x162: (8, 5),  # scroll arrows (menus, text blocks, dialogs)
        0x13A: (16, 16),               # decoded at start and dropped
        0x16D: (12, 12),               # dialog frame (ProgressBar, 3 x 3 cells of 4 px)
        0x14C: (24, 24),               # loading picture of screens 17, 32 and 42
        0x12D: (8, 8),                 # dialog choice cursor and tail (Sprite, one frame)
        0x156: (60, 32),               # digits: button numbers and score readout
        0x125: (60, 32),               # digits: button points, bonus rows and board
        0x133: (60, 32),               # digits: bonus row strips
        0x135: (8, 16),                # menu cursor (Sprite, 2 frames of 8 x 8)
        0x15F: (16, 16),               # strike mark
        0x138: (60, 32),               # digits: board score
    }
    ui = []
    for i, rec in enumerate([0x125, 0x12D, 0x133, 0x135, 0x138, 0x13A, 0x14C, 0x156, 0x15F, 0x162, 0x16A, 0x16D]):
        w, h = sizes[rec]
        ui.append((rec, png(w, h, (40 + 17 * i, 60 + 11 * i, 160 - 9 * i))))
    # the splash pictures listed in /c 0x122, shown one after another by screen 14
    for rec, rgb in SPLASH:
        ui.append((rec, png(128, 160, rgb)))
    ui.sort()
    write('1', section(ui))
    # /2: font
    write('2', section(font_records()))
    # bank section: strings, the header image and the two survey banks
    recs = dict((r, s.encode('utf-8')) for r, s in STRINGS.items())
    recs[0x14F] = png(80, 20, (200, 120, 20))
    recs[0x154] = survey_bank(surveys[:50])
    recs[0x16F] = survey_bank(surveys[50:100])
    write('%x' % BANK, section(sorted(recs.items())))
    # /4: one blank sprite
    write('4', section([(0x181, png(16, 16, (90, 90, 200)))]))
    # /153: splash / logo (the intro cuts it into frames up to 39 px wide)
    write('153', png(120, 40, (230, 190, 30)))
    # /174: sprite and animation index
    idx = u8(1) + u8(0) + s16(0) * 7 + s16(1) + s16(0) * 7
    idx += (s16(0) + s8(-1)) * 67
    idx += b''.join(s16(i if i < 67 else 0) + s8(0) + s8(0) for i in range(76))
    idx += b''.join(s32(c) + s16(w) + s16(h) + s8(f) for c, w, h, f in POINTS)
    idx += s16(0) * 8
    write('174', idx)
    # /175 + gid: animation groups
    for gid in range(5):
        write('%x' % (0x175 + gid), group(gid))
    # /100 - /104: minimal MIDI files
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
    for n in range(0x100, 0x105):
        write('%x' % n, midi)


if __name__ == '__main__':
    main()
