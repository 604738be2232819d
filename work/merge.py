#!/usr/bin/env python3
# Work tool: joins work/pieces/GameScreen.N.java into src/main/java/GameScreen.java,
# writes work/linemap.txt (merged line -> piece:line).
import re, os, sys
here = os.path.dirname(os.path.abspath(__file__))
out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(here, '..', 'src', 'main', 'java', 'GameScreen.java')
mapf = sys.argv[2] if len(sys.argv) > 2 else os.path.join(here, 'linemap.txt')
imports, outl, lmap = [], [], []
pieces = []
for n in (2, 1, 5, 6, 9, 10, 3, 4, 7, 8, 11):
    p = os.path.join(here, 'pieces', 'GameScreen.%d.java' % n)
    if os.path.exists(p):
        pieces.append((n, open(p).read().split('\n')))
for n, lines in pieces:
    start = next(i for i, l in enumerate(lines) if re.match(r'\s*(public\s+)?(final\s+)?class\s+GameScreen\b', l))
    for l in lines[:start]:
        if l.strip().startswith('import ') and l.strip() not in imports:
            imports.append(l.strip())
outl += imports + ['', 'public final class GameScreen {']
lmap += ['-'] * len(outl)
for n, lines in pieces:
    start = next(i for i, l in enumerate(lines) if re.match(r'\s*(public\s+)?(final\s+)?class\s+GameScreen\b', l))
    outl.append('    // ---- piece %d ----' % n); lmap.append('-')
    for i in range(start):
        l = lines[i]
        if l.strip() and not l.strip().startswith('import '):
            outl.append(l if l.startswith(' ') else '    ' + l); lmap.append('%d:%d' % (n, i + 1))
    j = start
    while '{' not in lines[j]:
        j += 1
    end = max(i for i, l in enumerate(lines) if l.strip() == '}')
    rest = lines[j][lines[j].index('{') + 1:]
    if rest.strip():
        outl.append(rest); lmap.append('%d:%d' % (n, j + 1))
    for i in range(j + 1, end):
        outl.append(lines[i]); lmap.append('%d:%d' % (n, i + 1))
    outl.append(''); lmap.append('-')
outl.append('}'); outl.append('')
open(out, 'w').write('\n'.join(outl))
open(mapf, 'w').write('\n'.join(lmap) + '\n')
