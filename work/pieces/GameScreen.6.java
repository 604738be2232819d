/*
 * Loads packed game data from numbered resources and manages the runtime state built from it. A
 * one-time index read (loadIndex) fills fixed tables for sprites, actions, points and coordinate
 * groups. Per-section layer, event and trigger tables are read later by loadGroup. Activating a
 * trigger (prepareGroup) loads the images for the action slots in its bit set, and deactivating it
 * (unloadGroup) releases images no other active trigger still needs. Byte and string records pass
 * through a shared Hashtable cache. The same class also steps two-row int animation cursors and
 * serialises save-game fields into a padded record.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class GameScreen {
  /**
   * Per-instance image, dropped by unloadGroup once hasFlag() reports false for this sprite.
   */
  private Image cachedImage;

  /**
   * Per-instance bit mask: bit (actionFlags[j] + 24) marks action slot j as already handled for
   * this sprite, so prepareGroup skips it.
   */
  private int cursorX;

  private static Item[] items;

  private static Rect bufferA;

  private static Rect bounds;

  private static int frameTime;

  private static GameScreen encodeSpriteId;

  private static TextFont font;

  public static TextFont smallFont;

  public static GameMIDletFAMFEUD midlet;

  public static Thread[] workerThreads = new Thread[10];

  public static int counter;

  public static Display createState;

  private static long startTime;

  private static long endTime;

  public static int busyFlag = 0;

  private static Thread gameThread;

  private static String getSpriteOrCreate;

  /**
   * Initialised through packRgb with three components.
   */
  private static int seed = GameScreen.packRgb(15, 46, 114);

  private static int index;

  private static Panel getPointPacked;

  private static Panel bottomBar;

  private static Panel answerPanel;

  private static int loadDataTables;

  private static int initSaveState;

  /**
   * When true, getString returns ids with bit 29 set and 255 in bits 16-23 as their decimal text
   * instead of loading them.
   */
  private static boolean useIntern;

  /**
   * When true, getString removes an entry from the cache after decoding it instead of storing the
   * decoded String.
   */
  private static boolean cacheDisabled;

  /**
   * Index of the record loadBytes(int[]) is currently loading, readable as batch progress.
   */
  private static int frameIndex;

  /**
   * While true, loadBytes(int[]) sleeps in 100 ms steps before each record.
   */
  private static boolean pauseLoad;

  /**
   * Low 15 bits of the id last passed to readHeader, also placed in bits 16-30 of every record id
   * it builds.
   */
  private static int loadedSection;

  /**
   * Byte length of the section header that readHeader has just read.
   */
  private static int sectionSize;

  /**
   * Full record ids of the current section, built by readHeader.
   */
  private static int[] recordIds;

  /**
   * Holds count + 1 offsets; the final one is read as an int after the per-record loop.
   */
  private static int[] recordOffsets;

  private static DataInputStream dataStream;

  /**
   * Keyed by Integer id; a value is either a decoded String or raw bytes that getString decodes on
   * first use.
   */
  private static Hashtable cache;

  private static byte[] dataVersion;

  /**
   * Entry counts of eight consecutive ranges of sprite resource numbers, walked by toPackedId.
   */
  private static short[] tileCounts;

  /**
   * Seven length-prefixed byte blocks, selected through spriteFlags and passed to swapBytes around
   * loadImage.
   */
  private static byte[][] scripts;

  private static short[] spriteIds;

  private static byte[] spriteFlags;

  /**
   * One shared instance per sprite slot, indexed through spriteIndex, so action ids with the same
   * spriteIndex share a sprite.
   */
  private static GameScreen[] spriteCache;

  /**
   * Maps each of the 76 action ids to a slot in spriteIds, spriteFlags and spriteCache.
   */
  private static short[] spriteIndex;

  /**
   * Per action: used as a bit offset into cursorX (plus 24), and bit value 4 makes getPackedPos
   * swap width and height.
   */
  static byte[] actionFlags;

  private static byte[] actionPriority;

  static int[] pointIds;

  private static short[] pointX;

  private static byte[] pointFlags;

  private static short[] pointY;

  static short[][] groupX;

  private static short[] groupCounts;

  static short[][] groupY;

  private static String[] sectionNames;

  private static boolean[] sectionLoaded;

  static byte[][] layerSizes;

  private static short[] sectionCount;

  static short[][][] layerTileX;

  /**
   * Each entry joins two unsigned shorts as high << 16 | low; 0x0001 then 0x0002 give 65538.
   */
  static int[][][] layerTileY;

  static byte[][] altSizes;

  private static short[] altCount;

  static short[][][] altTileX;

  static int[][][] altTileY;

  static short[] eventCount;

  private static String[][] eventNames;

  static byte[][] eventArgs;

  private static short[][] eventKinds;

  static short[][][] eventX;

  /**
   * Stored as the read short times 10.
   */
  static int[][][] eventY;

  private static byte[] triggerCount;

  private static String[][] triggerNames;

  /**
   * Active flag per trigger per section; set by prepareGroup and cleared by unloadGroup.
   */
  private static boolean[][] triggerState;

  /**
   * Per trigger, a bit set over the 76 action ids naming the sprites that trigger needs.
   */
  private static int[][][] triggerData;

  static byte[][] triggerFlags;

  private static boolean loaded;

  private static short bitPhase;

  private static short saveFlags;

  private static String message;

  private static String helpText;

  private static int offset;

  private static boolean busy2;

  private static boolean exitRequested;

  private static int saveGold;

  private static int saveLives;

  private static int saveCoins;

  /**
   * Written byte by byte into the save record, using the sizes of its first row and first cell for
   * every row.
   */
  private static byte[][][] answerTable;

  // Opens a resource section and reads its table of record ids and offsets.
  private static void readHeader(int groupId) {
    try {
      // Only one section stream is kept open, so the previous one is closed before the next is
      // opened.
      if (GameScreen.dataStream != null) {
        GameScreen.dataStream.close();
      }
      GameScreen.dataStream = GameScreen.openResource(GameScreen.loadedSection = groupId & 32767);
      int header;
      // Bit 15 of the header means ids are consecutive from a stored start; bit 14 means offsets
      // are ints rather than unsigned shorts.
      boolean fixedIds = ((header =
              GameScreen.dataStream.readUnsignedShort()) & 32768) != 0;
      boolean longIndices = (header & 16384) != 0;
      int count;
      GameScreen.recordIds = new int[count =
              GameScreen.dataStream.readUnsignedShort()];
      GameScreen.recordOffsets = new int[count + 1];
      // Header bytes: 2 for the header word, 2 for the count, 2 per short offset and 4 for the
      // closing int. For example, 3 records with fixed ids and short offsets give 4 + 6 + 4 + 2 =
      // 16.
      GameScreen.sectionSize = 4 + (count << 1) + 4;
      if (longIndices) {
        // Int offsets take 4 bytes instead of 2, so 2 extra bytes per record are added.
        GameScreen.sectionSize += count << 1;
      }
      int startingId = 0;
      if (fixedIds) {
        startingId = GameScreen.dataStream.readUnsignedShort();
        GameScreen.sectionSize += 2;
      }
      for (int i = 0; i < count; ++i) {
        if (fixedIds) {
          GameScreen.recordIds[i] = startingId + i;
        } else {
          GameScreen.recordIds[i] = GameScreen.dataStream.readUnsignedShort();
          GameScreen.sectionSize += 2;
        }
        // Adds the section in bits 16-30 and sets bit 29. Section 5, id 12 becomes 0x2005000C.
        GameScreen.recordIds[i] |= GameScreen.loadedSection << 16 | 536870912;
        GameScreen.recordOffsets[i] = longIndices ? GameScreen.dataStream
                .readInt() : GameScreen.dataStream.readUnsignedShort();
      }
      // Read errors are swallowed, leaving recordIds and recordOffsets partly filled.
      GameScreen.recordOffsets[count] = GameScreen.dataStream.readInt();
    } catch (IOException ex) { }
  }

  /**
   * Returns the string for a record id: cached Strings are returned directly, and raw bytes, from
   * the cache or loadBytes, are decoded as UTF-8 and then cached or evicted according to
   * cacheDisabled.
   */
  public static String getString(int i) {
    Object obj = null;
    if (GameScreen.useIntern && (i & 536870912) != 0
            && (i >> 16 & 255) == 255) {
      return String.valueOf(i);
    }
    // Ids 0 and 32767 always yield null, without touching the cache.
    if (i == 0 || i == 32767) {
      return null;
    }
    try {
      Integer key = new Integer(i);
      obj = GameScreen.cache.get(key);
      String ostr;
      // A cached String is returned as is, and the cacheDisabled setting is not applied to it.
      if (obj instanceof String) {
        ostr = (String) obj;
      } else {
        if (obj == null) {
          obj = (Object) GameScreen.loadBytes(i);
        }
        String str = new String((byte[]) obj, "UTF-8");
        if (GameScreen.cacheDisabled) {
          GameScreen.cache.remove(key);
        } else {
          GameScreen.cache.put(key, str);
        }
        ostr = str;
      }
      return ostr;
    }
    catch (Exception e) {
      // Any failure, including a failed load or decode, yields null rather than an exception.
      return null;
    }
  }

  /**
   * Expands an id into a list of record ids according to its bits 24-28: type 0x05 reads an
   * explicit int list from the resource, type 0x08 returns the section's record ids, and anything
   * else is a one-element list.
   */
  private static int[] getIntArray(int groupId) {
    int[] intArray = null;
    // The returned array comes from the stream: an unsigned short count followed by that many
    // ints.
    if ((groupId & 520093696) == 83886080) {
      try {
        DataInputStream dataInputStream;
        intArray =
                new int[(dataInputStream =
                GameScreen.openResource(groupId)).readUnsignedShort()];
        for (int i = 0; i < intArray.length; ++i) {
          intArray[i] = dataInputStream.readInt();
        }
        dataInputStream.close();
        return intArray;
      }
      catch (IOException ex) { }
    }
    // An IOException in the branch above falls through to here; since the type is 0x05, the
    // singleton branch is taken.
    if ((groupId & 520093696) == 134217728) {
      GameScreen.readHeader(groupId);
      // Returns the static recordIds array itself, so a later readHeader replaces the field but
      // not this array.
      intArray = GameScreen.recordIds;
    } else {
      intArray = new int[] {
              groupId
      };
    }
    return intArray;
  }

  /**
   * Loads records strictly in order. Before each one it waits while pauseLoad is set and ignores
   * interrupts during the wait.
   */
  private static byte[][] loadBytes(int[] array) {
    byte[][] array2 = new byte[array.length][];
    frameIndex = 0;
    while (frameIndex < array.length) {
      while (pauseLoad) {
        try {
          Thread.sleep(100L);
        }
        catch (InterruptedException ex) { }
      }
      array2[GameScreen.frameIndex] = GameScreen
              .loadBytes(array[GameScreen.frameIndex]);
      ++frameIndex;
    }
    return array2;
  }

  /**
   * Evicts the listed ids from the cache, except ids with bit 30 set, which stay cached.
   */
  private static void releaseAll(int[] array) {
    for (int i = 0; i < array.length; ++i) {
      if ((array[i] & 1073741824) == 0) {
        GameScreen.removeCached(array[i]);
      }
    }
  }

  private static void removeCached(int id) {
    GameScreen.cache.remove(new Integer(id));
  }

  /**
   * Row 0 holds twelve ints of cursor state; row 1 is left for the key durations that
   * initAnimation installs.
   */
  public static int[][] createCursor() {
    int[][] cursor = new int[2][];
    cursor[0] = new int[12];
    return cursor;
  }

  /**
   * Installs the durations, records their count in state[7] and their sum in state[11], sets the
   * loop flag in state[1] and speed 1 in state[0], then rewinds forward. With keys {100, 50, 200},
   * state[11] becomes 350.
   */
  public static int[][] initAnimation(int[][] cursor, int[] keys, int startKey,
          int endKey, boolean loop) {
    int[] state;
    cursor[1] = keys;
    (state = cursor[0])[7] = keys.length;
    state[11] = 0;
    for (int k = 0; k < state[7]; ++k) {
      state[11] += keys[k];
    }
    state[1] = (loop ? 1 : 0);
    state[0] = 1;
    state[2] = (0);
    GameScreen.startSequence(cursor, 1);
    return cursor;
  }

  /**
   * Puts the cursor at the first key (direction 1) or the last key (any other value) and sets
   * state[3] to the direction, which advance multiplies into each step.
   */
  public static int[][] startSequence(int[][] cursor, int direction) {
    int[] state = cursor[0];
    GameScreen.resetCursor(cursor, direction);
    // The position starts at the current key's start: 0 going forward, or the total (350 in the
    // example) going back.
    state[4] = (state[5]);
    state[3] = (direction);
    GameScreen.updateCursor(cursor);
    return cursor;
  }

  // Steps the animation cursor by the elapsed time, wrapping or stopping at the ends.
  public static void advance(int[][] cursor, int deltaTime, Panel panel) {
    int[] state;
    int dir;
    // Returns early for a non-looping cursor already on its final key in the current direction
    // with position equal to that key's end boundary, which is where a clamped finish leaves it.
    if ((cursor[0][1] == 0
            && cursor[0][8] == ((((state = cursor[0])[3]) > 0) ? (state[7] - 1)
            : 0) && cursor[0][4] == cursor[0][6] ? 1 : 0) != 0) {
      return;
    }
    int[] array;
    dir = (array = cursor[0])[3];
    // The step is elapsed time times direction times state[0]; a zero result leaves the cursor and
    // its derived fields untouched.
    int amount = deltaTime * (dir * array[0]);
    if (amount == 0) {
      return;
    }
    (state = cursor[0])[4] = (state[4] + amount);
    // Loops because one large step can cross several key boundaries. Forward crosses at or above
    // state[6], backward at or below it.
    while ((dir > 0 && state[4] >= state[6]) || (dir < 0 && state[4] <= state[6])) {
      int atEnd;
      // Reaching the boundary of the final key marks the panel finished, even when the cursor then
      // loops.
      if ((atEnd = state[8] == ((dir > 0) ? (state[7] - 1) : 0) ? 1 : 0) != 0) {
        panel.finished = (true);
      }
      // Moves to the next key. The old end becomes the start, and the new end adds that key's
      // duration. With {100, 50, 200} and position 120 this is key 1, spanning 100 to 150.
      if (atEnd == 0) {
        int[] array2;
        (array2 = cursor[0])[8] = (array2[8] + dir);
        (state = cursor[0])[5] = (state[6]);
        (state = cursor[0])[6] = (state[6] + dir * cursor[1][state[8]]);
      } else if (cursor[0][1] != 1) {
        (state = cursor[0])[4] = ((dir > 0) ? state[11] : 0);
        // Non-looping: clamp to 350 or 0 and stop.
        break;
      } else {
        // Looping wraps by one full length: a forward position of 420 with total 350 becomes 70 on
        // key 0.
        state = cursor[0];
        state[4] = (state[4] - dir * state[11]);
        GameScreen.resetCursor(cursor, dir);
      }
    }
    GameScreen.updateCursor(cursor);
  }

  /**
   * Direction 1 selects key 0 spanning 0 to its duration. Any other value selects the last key,
   * which runs from the total back to total minus its duration; with {100, 50, 200} that is 350
   * back to 150.
   */
  private static void resetCursor(int[][] cursor, int direction) {
    int[] state = cursor[0];
    if (direction == 1) {
      state[8] =
              (0);
      state[5] = (0);
      state[6] = cursor[1][0];
    } else {
      state[8] =
              (state[7] - 1);
      state[5] = (state[11]);
      state[6] =
              (state[11] - cursor[1][state[7] - 1]);
    }
  }

  /**
   * state[9] becomes the time into the current key, measured from state[5] going forward and from
   * state[6] going back, and state[10] becomes that key's duration.
   */
  private static void updateCursor(int[][] cursor) {
    int[] state;
    (state = cursor[0])[9] = state[3] > 0
              ? state[4] - state[5]
              : state[4] - state[6];
    state[10] = cursor[1][state[8]];
  }

  private static void loadIndex() {
    // sectionLoaded is one of the last arrays allocated, so a read that fails before it leaves the
    // index unloaded and a later call retries.
    boolean initialised = GameScreen.sectionLoaded != null;

    if (initialised) {
      return;
    }
    try {
      // The stream layout is fixed: 2 version bytes, 7 scripts, 8 tile counts, 67 sprite entries,
      // 76 action entries, 12 point entries, then 8 coordinate groups.
      DataInputStream dis = GameScreen.openResource(50332020);
      GameScreen.dataVersion = new byte[2];
      dis.read(GameScreen.dataVersion);
      new StringBuffer().append("construct()    Data Version:")
              .append(GameScreen.dataVersion[0]).append(".").append(
              GameScreen.dataVersion[1]).toString();
      GameScreen.scripts = new byte[7][];
      for (int i = 0; i < 7; ++i) {
        GameScreen.scripts[i] = new byte[dis.readShort()];
        dis.read(GameScreen.scripts[i]);
      }
      GameScreen.tileCounts = new short[8];
      for (int i = 0; i < 8; ++i) {
        GameScreen.tileCounts[i] = dis.readShort();
      }
      // Sprite entries are 3 bytes each: a short resource number and a byte selecting a script, or
      // -1 for none.
      GameScreen.spriteIds = new short[67];
      GameScreen.spriteFlags = new byte[67];
      GameScreen.spriteCache = new GameScreen[67];
      for (int i = 0; i < 67; ++i) {
        GameScreen.spriteIds[i] = dis.readShort();
        GameScreen.spriteFlags[i] = dis.readByte();
      }
      // Action entries are 4 bytes each: a short sprite slot, a flag byte and the byte returned by
      // getFrameSize.
      GameScreen.spriteIndex = new short[76];
      GameScreen.actionFlags = new byte[76];
      GameScreen.actionPriority = new byte[76];
      for (int i = 0; i < 76; ++i) {
        GameScreen.spriteIndex[i] = dis.readShort();
        GameScreen.actionFlags[i] = dis.readByte();
        GameScreen.actionPriority[i] = dis.readByte();
      }
      // Point entries are 9 bytes each; they serve ids 76 to 87 in getPackedPos and getFrameSize.
      GameScreen.pointIds = new int[12];
      GameScreen.pointX = new short[12];
      GameScreen.pointY = new short[12];
      GameScreen.pointFlags = new byte[12];
      for (int i = 0; i < 12; ++i) {
        GameScreen.pointIds[i] = dis.readInt();
        GameScreen.pointX[i] = dis.readShort();
        GameScreen.pointY[i] = dis.readShort();
        GameScreen.pointFlags[i] = dis.readByte();
      }
      GameScreen.groupCounts = new short[8];
      GameScreen.groupX = new short[8][];
      GameScreen.groupY = new short[8][];
      for (short i = 0; i < 8; ++i) {
        short count = dis.readShort();
        GameScreen.groupCounts[i] = count;
        GameScreen.groupX[i] = new short[count];
        GameScreen.groupY[i] = new short[count];
        for (int j = 0; j < count; ++j) {
          GameScreen.groupX[i][j] = dis.readShort();
          GameScreen.groupY[i][j] = dis.readShort();
        }
      }
      // Only the outer per-section arrays are made here; loadGroup fills one section at a time.
      GameScreen.sectionNames = new String[12];
      GameScreen.sectionLoaded = new boolean[12];
      GameScreen.sectionCount = new short[12];
      GameScreen.layerSizes = new byte[12][];
      GameScreen.layerTileX = new short[12][][];
      GameScreen.layerTileY = new int[12][][];
      GameScreen.altCount = new short[12];
      GameScreen.altSizes = new byte[12][];
      GameScreen.altTileX = new short[12][][];
      GameScreen.altTileY = new int[12][][];
      GameScreen.eventCount = new short[12];
      GameScreen.eventNames = new String[12][];
      GameScreen.eventArgs = new byte[12][];
      GameScreen.eventKinds = new short[12][];
      GameScreen.eventX = new short[12][][];
      GameScreen.eventY = new int[12][][];
      GameScreen.triggerCount = new byte[12];
      GameScreen.triggerNames = new String[12][];
      GameScreen.triggerState = new boolean[12][];
      GameScreen.triggerData = new int[12][][];
      GameScreen.triggerFlags = new byte[12][];
      dis.close();
    }
    catch (Exception e) { }
  }

  /**
   * Reads section gid on first use, then always activates trigger tid through prepareGroup, even
   * if the section was already loaded.
   */
  public static void loadGroup(int gid, int tid) {
    try {
      if (!GameScreen.sectionLoaded[gid]) {
        // The flag is set before reading, so later calls skip the read whatever its outcome.
        GameScreen.sectionLoaded[gid] = (true);
        DataInputStream dataInputStream =
                new DataInputStream(GameScreen
                .openResource(gid + 50332021));
        GameScreen.sectionNames[gid] = (dataInputStream.readUTF());
        new StringBuffer().append("(").append(
                GameScreen.sectionNames[gid]).append(")").toString();
        GameScreen.sectionCount[gid] = (dataInputStream.readShort());
        GameScreen.layerSizes[gid] = (new byte[((GameScreen) null).sectionCount[gid]]);
        GameScreen.layerTileX[gid] = (new short[((GameScreen) null).sectionCount[gid]][]);
        GameScreen.layerTileY[gid] = (new int[((GameScreen) null).sectionCount[gid]][]);
        for (int i = 0; i < GameScreen.sectionCount[gid]; ++i) {
          GameScreen.layerSizes[gid][i] = (dataInputStream.readByte());
          ((GameScreen) null).layerTileX[gid][i] = new short[((GameScreen) null).layerSizes[gid][i]];
          ((GameScreen) null).layerTileY[gid][i] = new int[((GameScreen) null).layerSizes[gid][i]];
          // Each tile is three shorts: an x, then two shorts joined into one int.
          for (int j = 0; j < GameScreen.layerSizes[gid][i]; ++j) {
            ((GameScreen) null).layerTileX[gid][i][j] =
                    dataInputStream.readShort();
            ((GameScreen) null).layerTileY[gid][i][j] =
                    (((int) dataInputStream
                    .readShort() & 65535) << 16 | 65535 & (int) dataInputStream
                    .readShort());
          }
        }
        GameScreen.altCount[gid] = (dataInputStream.readShort());
        GameScreen.altSizes[gid] = (new byte[((GameScreen) null).altCount[gid]]);
        GameScreen.altTileX[gid] = (new short[((GameScreen) null).altCount[gid]][]);
        GameScreen.altTileY[gid] = (new int[((GameScreen) null).altCount[gid]][]);
        for (int i = 0; i < GameScreen.altCount[gid]; ++i) {
          GameScreen.altSizes[gid][i] = (dataInputStream.readByte());
          ((GameScreen) null).altTileX[gid][i] = new short[((GameScreen) null).altSizes[gid][i]];
          ((GameScreen) null).altTileY[gid][i] = new int[((GameScreen) null).altSizes[gid][i]];
          for (int j = 0; j < GameScreen.altSizes[gid][i]; ++j) {
            ((GameScreen) null).altTileX[gid][i][j] =
                    dataInputStream.readShort();
            ((GameScreen) null).altTileY[gid][i][j] =
                    (((int) dataInputStream
                    .readShort() & 65535) << 16 | 65535 & (int) dataInputStream
                    .readShort());
          }
        }
        GameScreen.eventCount[gid] = (dataInputStream.readShort());
        GameScreen.eventNames[gid] = (new String[((GameScreen) null).eventCount[gid]]);
        GameScreen.eventArgs[gid] = (new byte[((GameScreen) null).eventCount[gid]]);
        GameScreen.eventKinds[gid] = (new short[((GameScreen) null).eventCount[gid]]);
        GameScreen.eventX[gid] = (new short[((GameScreen) null).eventCount[gid]][]);
        GameScreen.eventY[gid] = (new int[((GameScreen) null).eventCount[gid]][]);
        for (int i = 0; i < GameScreen.eventCount[gid]; ++i) {
          GameScreen.eventNames[gid][i] = (dataInputStream.readUTF());
          GameScreen.eventArgs[gid][i] = (dataInputStream.readByte());
          GameScreen.eventKinds[gid][i] =
                  (short) dataInputStream.readByte();
          ((GameScreen) null).eventX[gid][i] = new short[(int) ((GameScreen) null).eventKinds[gid][i]];
          ((GameScreen) null).eventY[gid][i] = new int[(int) GameScreen.eventKinds[gid][i]];
          // Each event has eventKinds[gid][i] point pairs, with y scaled by 10.
          for (int j = 0; j < GameScreen.eventKinds[gid][i]; ++j) {
            ((GameScreen) null).eventX[gid][i][j] =
                    dataInputStream.readShort();
            ((GameScreen) null).eventY[gid][i][j] =
                    dataInputStream.readShort() * 10;
          }
        }
        GameScreen.triggerCount[gid] = (dataInputStream.readByte());
        GameScreen.triggerNames[gid] = (new String[((GameScreen) null).triggerCount[gid]]);
        GameScreen.triggerState[gid] = (new boolean[((GameScreen) null).triggerCount[gid]]);
        GameScreen.triggerData[gid] = (new int[((GameScreen) null).triggerCount[gid]][]);
        GameScreen.triggerFlags[gid] = (new byte[((GameScreen) null).triggerCount[gid]]);
        for (int i = 0; i < GameScreen.triggerCount[gid]; ++i) {
          GameScreen.triggerNames[gid][i] =
                  (dataInputStream.readUTF());
          // Three ints are read into the set, giving 96 bits, enough for the 76 action ids.
          int[] array = GameScreen.createBitSet(76);
          for (int j = 0; j < 3; ++j) {
            array[j] = (dataInputStream.readInt());
          }
          GameScreen.triggerData[gid][i] = (array);
          GameScreen.triggerFlags[gid][i] =
                  (dataInputStream.readByte());
        }
        dataInputStream.close();
      }
    }
    catch (Exception ex) {

    }
    GameScreen.prepareGroup(gid, tid);
  }

  /**
   * Deactivates trigger tid of section gid. It drops sprites no longer used by any active trigger,
   * then frees the section's tables if none of its triggers remain active.
   */
  public static void unloadGroup(int gid, int tid) {
    if (GameScreen.sectionLoaded[gid]) {
      boolean modified = false;
      if (GameScreen.triggerState[gid][tid]) {
        modified = (true);
        GameScreen.triggerState[gid][tid] = (false);
        new StringBuffer().append("(").append(
                GameScreen.triggerNames[gid][tid]).append(")").toString();
        // All 76 action ids are checked, not just those in the deactivated trigger's set; only
        // existing sprites are considered.
        for (int j = 0; j < 76; ++j) {
          GameScreen sprite;
          if ((sprite = GameScreen.getOrCreateSprite(j, false)) == null) {
            continue;
          }
          boolean f = false;
          // Scans every loaded section, so a sprite shared with another section's active trigger
          // is kept.
          for (int i = 0; i < 12 && !f; ++i) {
            if (GameScreen.sectionLoaded[i]) {
              for (int k = 0; k < GameScreen.triggerCount[i]; ++k) {
                if (GameScreen.triggerState[i][k] && GameScreen
                        .isBitSet(GameScreen.triggerData[i][k], j)) {
                  f = (true);
                  break;
                }
              }
            }
          }
          // Release the sprite only when no other active trigger still uses it.
          if (!f) {
            // Clears this action's slot bit so that a later prepareGroup handles the slot again.
            sprite.cursorX =
                    (sprite.cursorX & ~(1 << actionFlags[j] + 24));
            if (!sprite.hasFlag()) {
              sprite.cachedImage = (null);
            }
            if (!sprite.hasFlag()) {
              GameScreen.setSprite(j, null);
            }
          }
        }
      }
      boolean inUse = false;
      for (int tID = 0; tID < GameScreen.triggerCount[gid]; ++tID) {
        if (GameScreen.triggerState[gid][tID]) {
          inUse = (true);
          break;
        }
      }
      // Tables are freed only if this call actually deactivated a trigger. Names and counts are
      // kept, and a later loadGroup rereads the section because sectionLoaded is now false.
      if (modified && !inUse && GameScreen.sectionLoaded[gid]) {
        new StringBuffer().append("(").append(
                GameScreen.sectionNames[gid]).append(")").toString();
        GameScreen.sectionLoaded[gid] = (false);
        GameScreen.layerSizes[gid] = (null);
        GameScreen.layerTileX[gid] = (null);
        GameScreen.layerTileY[gid] = (null);
        GameScreen.altSizes[gid] = (null);
        GameScreen.altTileX[gid] = (null);
        GameScreen.altTileY[gid] = (null);
        GameScreen.eventArgs[gid] = (null);
        GameScreen.eventKinds[gid] = (null);
        GameScreen.eventX[gid] = (null);
        GameScreen.eventY[gid] = (null);
        GameScreen.triggerState[gid] = (null);
        GameScreen.triggerNames[gid] = (null);
        GameScreen.triggerData[gid] = (null);
        GameScreen.triggerFlags[gid] = (null);
      } else if (modified && inUse) {
        new StringBuffer().append("(").append(
                GameScreen.sectionNames[gid]).append(")").toString();
      }
    }
  }

  /**
   * Activates a trigger once. Pass 0 finds which sprites need image data and requests those
   * records in one batch; pass 1 loads each record into its sprite and then evicts the batch from
   * the cache.
   */
  private static void prepareGroup(int gid, int tid) {
    if (!GameScreen.triggerState[gid][tid]) {
      new StringBuffer().append("(").append(
              GameScreen.triggerNames[gid][tid]).append(")").toString();
      GameScreen.triggerState[gid][tid] = (true);

      // Bit set over the 59 sprite resource numbers, so each resource is requested once even if
      // several actions share it.
      int[] array = GameScreen.createBitSet(59);
      int count = 0;
      int[] bytes = null;
      // First pass collects the images to load, second pass hands them to the sprites.
      for (int step = 0; step < 2; ++step) {
        for (int i = 0; i < 76; ++i) {
          if (GameScreen.isBitSet(GameScreen
                  .triggerData[gid][tid], i)) {
            // Resolves action i to its sprite slot and then to that slot's resource number.
            int lid = GameScreen.spriteIds[GameScreen.spriteIndex[i]];
            GameScreen sprite = GameScreen.getOrCreateSprite(i, true);
            byte index = GameScreen.actionFlags[i];
            // Slots whose bit is already set in cursorX are skipped in both passes.
            if ((sprite.cursorX & 1 << index + 24) == 0) {
              if (step == 0) {
                if (sprite.cachedImage == null) {
                  // Only a sprite without an image needs data; one with an image gets loadImage
                  // with null bytes.
                  if (!GameScreen.isBitSet(array, lid)) {
                    ++count;
                    int n = lid;
                    int[] array2;
                    (array2 = array)[n / 32] =
                            (array2[n / 32] | 1 << n % 32);
                  }
                } else {
                  sprite.loadImage(null, (int) index);
                }
              } else {
                // Pass 1 does not check cachedImage again; any slot whose bit is still clear is
                // loaded from bytes.
                byte[] imageBytes = GameScreen
                        .loadBytes(GameScreen.toPackedId(lid));
                // When a script is selected, swapBytes is applied with it both before and after
                // loadImage.
                if (GameScreen.spriteFlags[GameScreen.spriteIndex[i]] != -1) {
                  GameScreen.swapBytes(imageBytes, GameScreen.scripts[GameScreen.spriteFlags[GameScreen.spriteIndex[i]]]);
                }
                sprite.loadImage(imageBytes, (int) index);
                if (GameScreen.spriteFlags[GameScreen.spriteIndex[i]] != -1) {
                  GameScreen.swapBytes(imageBytes, GameScreen.scripts[GameScreen.spriteFlags[GameScreen.spriteIndex[i]]]);
                }
              }
            }
          }
        }
        if (step == 0) {
          bytes = new int[count];
          int resets = 0;
          // Packed ids are built in ascending resource order, and only numbers below 59 are
          // collected.
          for (int i = 0; i < 59; ++i) {
            if (GameScreen.isBitSet(array, i)) {
              bytes[resets++] = GameScreen.toPackedId(i);
            }
          }
          // The returned arrays are discarded; only the loading side effects are used here.
          GameScreen.loadBytes(bytes);
        } else {
          // Evicts the batch ids, except those with bit 30 set.
          GameScreen.releaseAll(bytes);
        }
      }
    }
  }

  // Maps a sprite resource number to its packed resource id.
  private static int toPackedId(int resourceId) {
    int c = 0;
    int rem = resourceId;
    // Walks the range counts to find the range holding the number. With counts {20, 15, ...}, 27
    // passes 20 and stops in range 1. A number at or above the sum of all eight counts runs past
    // tileCounts.
    while (rem >= GameScreen.tileCounts[c]) {
      rem -= GameScreen.tileCounts[c];
      ++c;
    }
    // The range goes into bits 16 and up, and the full resource number, not the remainder, is
    // added to the constant base.
    return 570687873 + (c <<
            16) + resourceId;
  }

  /**
   * Returns width << 16 | height: sprite dimensions for ids below 76, point table values for 76 to
   * 87. Width 24 and height 32 give 1572896.
   */
  static int getPackedPos(int id) {
    int w;
    int h;
    if (id < 76) {
      GameScreen sprite = GameScreen.getOrCreateSprite(id,
              false);
      // Flag bit 4 swaps the two dimensions. The sprite must already exist, because
      // getOrCreateSprite is called with create set to false.
      if ((GameScreen.actionFlags[id] & 4) == 0) {
        w = sprite.getWidth2();
        h = sprite.getHeight2();
      } else {
        w = sprite.getHeight2();
        h = sprite.getWidth2();
      }
    } else {
      w = GameScreen.pointX[id - 76];
      h = GameScreen.pointY[id - 76];
    }
    return w << 16 | h;
  }

  /**
   * Same id split as getPackedPos: action bytes for ids below 76, point flags for 76 to 87.
   */
  static int getFrameSize(int id) {
    if (id < 76) {
      return GameScreen.actionPriority[id];
    }
    return GameScreen.pointFlags[id - 76];
  }

  private static void setSprite(int id, GameScreen sprite) {
    GameScreen.spriteCache[GameScreen.spriteIndex[id]] = sprite;
  }

  static GameScreen getSprite(int id) {
    return GameScreen.getOrCreateSprite(id, false);
  }

  /**
   * Creates and registers an instance only when create is true; otherwise returns null for an
   * empty slot.
   */
  private static GameScreen getOrCreateSprite(int id, boolean create) {
    GameScreen sprite = GameScreen.spriteCache[GameScreen.spriteIndex[id]];
    if (create && sprite == null) {
      sprite = new GameScreen();
      GameScreen.setSprite(id, sprite);
    }
    return sprite;
  }

  /**
   * Writes the save fields in a fixed order, which a loader must read back in the same order.
   */
  private static boolean saveGame() {
    ByteArrayOutputStream baStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(baStream);
    int recordsWritten = 0;
    try {
      dataOutputStream.writeBoolean(GameScreen.loaded);
      dataOutputStream.writeShort((int) GameScreen.bitPhase);
      dataOutputStream.writeShort((int) GameScreen.saveFlags);
      // message and helpText must be non-null, because writeUTF throws NullPointerException for
      // null and only IOException is caught here.
      dataOutputStream.writeUTF(GameScreen.message);
      dataOutputStream.writeUTF(GameScreen.helpText);
      dataOutputStream.writeInt(GameScreen.offset);
      dataOutputStream.writeBoolean(GameScreen.busy2);
      dataOutputStream.writeBoolean(GameScreen.exitRequested);
      dataOutputStream.writeInt(GameScreen.saveGold);
      dataOutputStream.writeInt(GameScreen.saveLives);
      dataOutputStream.writeInt(GameScreen.saveCoins);
      // Every row is sized from answerTable[0] and answerTable[0][0], so all rows must match those
      // sizes.
      for (int i = 0; i < GameScreen.answerTable.length; ++i) {
        for (int j = 0; j < GameScreen.answerTable[0].length; ++j) {
          for (int k = 0; k < GameScreen.answerTable[0][0].length; ++k) {
            dataOutputStream.writeByte(GameScreen.answerTable[i][j][k]);
          }
        }
      }
      // Pad the record to a multiple of 512 bytes.
      int remainder = 512 - baStream.size() % 512;
      // A 700-byte body gets 324 zero bytes and becomes 1024. A body already a multiple of 512
      // gets a full extra 512 bytes.
      while (remainder-- > 0) {
        baStream.write(0);
      }
      baStream.close();
      return GameScreen.writeRecord(1, 1, baStream.toByteArray());
    }
    catch (IOException savedata) {
      // Any write failure is printed and turned into a RuntimeException, so callers never see
      // false from this path.
      System.out.println(savedata);
      throw new RuntimeException("SaveGameMgr:  Could not save game");
    }
  }

  private static void initSaveDefaults() {
    // Fills only answerTable[0][i][0], using the first byte returned by pickTokenBytes for each i.
    for (int i = 0; i < GameScreen.answerTable[0].length; ++i) {
      byte[] randomA = GameScreen
              .pickTokenBytes(i, 0, 0);
      GameScreen.answerTable[0][i][0] = (byte) randomA[0];
    }
    // getString returns null if a lookup fails, and saveGame cannot write a null message or help
    // text.
    GameScreen.message =
            GameScreen.getString(570360172);
    GameScreen.helpText =
            GameScreen.getString(570360151);
    GameScreen.bitPhase = (0);
    // Starts offset at -1 and bitPhase at 0 for a fresh save.
    GameScreen.offset = (-1);
  }
}
