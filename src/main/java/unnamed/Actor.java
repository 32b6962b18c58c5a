package unnamed;

import java.io.*;

import javax.microedition.lcdui.Graphics;

public final class Actor implements Renderable {

   int type;
   int slot;
   int flags;
   int posX;
   int posY;
   int stateStep;
   int state;
   private int timer;
   byte[] data;
   short[] stats;
   int[] animData;
   private int[] cachedBounds;
   /**
    * cachedFrame and cachedSprite start at -1, not 0.
    */
   private short cachedFrame = -1;
   private short cachedSprite = -1;
   private int cachedMode = 0;
   Actor target;
   /**
    * The spawned creatures still alive, one count shared by the spawners (types 35, 40 and 51).
    */
   public static int spawnedCount;
   short facing;
   int spriteId;
   int animId;
   int frame;
   private int accumulator;
   /**
    * The sprite, palette and blend of each unit (type 9) variant, indexed by data[3].
    */
   private static int[] unitSprites = new int[]{49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
   /**
    * A palette index for SpriteSheet.paletteIndex; -1 keeps the sheet's own colours.
    */
   private static int[] unitPalettes = new int[]{-1, 0, 0, 2, 1, -1, -1, 2, -1, 0};
   private static int[] unitBlends = new int[]{0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
   /**
    * The sprite, palette and blend of each soldier (type 12) variant, indexed by data[12].
    */
   private static int[] soldierSprites = new int[]{23, 4, 4, 23, 4, 4, 4};
   private static int[] soldierPalettes = new int[]{0, -1, 0, -1, -1, -1, -1};
   private static int[] soldierBlends = new int[]{0, 0, 0, 0, 0, 0, 0};
   private static byte[] rangedSprites = new byte[]{21, 22};
   /**
    * The key masks of the four directions (up, right, down, left), in the order of dirX and dirY.
    */
   public static final int[] directionKeys = new int[]{513, 8200, 32770, 2052};
   /**
    * dirX and dirY are read as pairs by the same index. Indices 0 to 3 give (0,-1), (1,0), (0,1)
    * and (-1,0), and index 4 gives no movement.
    */
   public static final int[] dirX = new int[]{0, 1, 0, -1, 0};
   public static final int[] dirY = new int[]{-1, 0, 1, 0, 0};
   private static int[][] soldierParams = new int[][]{{6, 100, 30, 6, 8, 20, 0}, {6, 100, 27, 5, 15, 25, 0}, {5, 100, 27, 10, 13, 25, 0}, {9, 30, 22, 5, 7, 10, 19}, {5, 50, 27, 11, 13, 20, 0}, {5, 100, 27, 11, 13, 20, 0}, {5, 100, 27, 11, 13, 20, 0}};
   private static int[][] rangeBands = new int[][]{{160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}};
   /**
    * Row 4 holds only zero-length arrays, so any lookup into that row must allow an empty frame
    * list. All other rows have ten non-empty entries.
    */
   private static byte[][][] attackSequences = new byte[][][]{{{1}, {1, 1}, {0}, {2}, {1, 1}, {1, 1, 1}, {1, 2}, {2}, {2}, {0}}, {{0, 0}, {1, 1, 1}, {0}, {2}, {0, 0, 0}, {1, 1}, {1}, {2}, {2}, {0}}, {{0}, {1, 0}, {1, 1}, {2}, {0, 0}, {0, 1}, {1, 1}, {2, 2}, {2}, {0}}, {{1, 1}, {1, 1}, {0, 0}, {1, 1}, {0, 0}, {0, 1}, {1, 1}, {3}, {3}, {0}}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {{0, 0, 0}, {1, 1}, {0}, {2}, {0, 0, 0, 0}, {0, 0, 1, 1}, {1, 1, 1}, {2, 2}, {2}, {0}}, {{0}, {1, 2}, {0}, {2}, {0, 0, 0, 0}, {0, 0, 1, 1}, {1, 1, 1}, {2, 2}, {2}, {0}}};
   private static byte[] soldierShotX = new byte[]{-12, 39, 0, -39};
   private static byte[] soldierShotY = new byte[]{-78, -47, -16, -47};
   /**
    * By a unit's shot counter data[1]: the kind of shot, and the ticks it aims before it.
    */
   private static int[] unitShotKinds = new int[]{12, 13, 18, 2, 14, 8};
   private static byte[] aimDelays = new byte[]{10, 15, 25, 30, 40, 30};
   /**
    * Indexed by a unit's data[2]: the distance at which it notices the player, the distance it
    * keeps from the player, and the distance beyond which it follows.
    */
   private static byte[] alertRanges = new byte[]{10, 20, 10, 20, 10, 20, 10, 20, 10, 20};
   private static byte[] approachDistances = new byte[]{45, 75, 45, 75, 45, 75, 45, 75, 45, 75};
   private static byte[] followRanges = new byte[]{70, 100, 70, 100, 70, 100, 70, 100, 70, 100};
   private static byte[][] unitShotX = new byte[][]{{-7, 43, -2, -42}, {5, 39, -1, -37}};
   private static byte[][] unitShotY = new byte[][]{{-54, -29, -9, -28}, {-63, -30, 3, -45}};
   private static byte[] effectOffsetX = new byte[]{4, -21, 4, -21};
   private static byte[] effectOffsetY = new byte[]{-30, -38, -38, -30};
   /**
    * The reach of each prop kind (data[1]).
    */
   private static short[] useRanges = new short[]{80, 80, 60, 100, 80, 100, 0, 60, 0, 0, 34, 100, 120, 100};
   /**
    * A row for each prop look (data[3]); for each of seven states four bytes: sprite id,
    * animation, click-box frame and hit-box frame. A -1 marks an absent value.
    */
   private static byte[][] propFrames = new byte[][]{
      {12, 0, 28, 28, 12, 1, 28, 28, 12, 2, 28, 28, -1, -1, 28, -1, -1, -1, 28, -1, -1, -1, 28, -1, 12, 3, 28, -1},
      {60, 0, 26, 26, 60, 1, 26, 26, 60, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {33, 0, 12, 12, 33, 0, 12, 12, 33, 0, 12, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {40, 11, 12, 12, 40, 9, 12, 12, 40, 8, 12, 12, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 40, 10, 12, 12},
      {33, 3, 13, 13, 33, 1, 13, 13, 33, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {52, 0, 9, 9, 52, 0, 9, 9, 52, 0, 9, 9, 52, 3, 9, 9, 52, 1, -1, -1, 52, 2, 9, 9, -1, -1, -1, -1},
      {29, 0, 5, 5, 29, 3, -1, -1, 29, 1, -1, -1, 29, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {42, 0, 4, 4, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 42, 4, 4, 4},
      {39, 5, -1, -1, -1, -1, -1, -1, 39, 5, -1, -1, -1, -1, -1, -1, 39, 5, -1, -1, -1, -1, -1, -1, 39, 5, 0, 0},
      {39, 0, -1, -1, -1, -1, -1, -1, 39, 0, -1, -1, -1, -1, -1, -1, 39, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {44, 1, -1, -1, -1, -1, -1, -1, 44, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 44, 0, -1, -1},
      {52, 5, 8, 8, 52, 4, -1, -1, 52, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {41, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {45, 1, 1, 1, -1, -1, -1, -1, 45, 1, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {45, 0, 0, 0, -1, -1, -1, -1, 45, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {34, 1, 0, 0, -1, -1, -1, -1, 34, 1, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {43, 0, 1, 1, -1, -1, -1, -1, 43, 0, 1, 1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {34, 0, 2, 2, 34, 0, 2, 2, 34, 0, 2, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {39, 4, 0, 0, -1, -1, -1, -1, 39, 4, 0, 0, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {67, 0, 0, 0, 67, 3, -1, -1, 67, 1, -1, -1, 67, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {40, 7, 11, 27, 40, 5, 11, 27, 40, 4, 11, 27, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 40, 6, 11, 27},
      {40, 3, 5, 5, 40, 1, 5, 5, 40, 0, 5, 5, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 40, 2, 5, 5},
      {65, 0, 0, 0, 65, 3, -1, -1, 65, 1, -1, -1, 65, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {29, 4, 5, 5, 29, 7, -1, -1, 29, 5, -1, -1, 29, 6, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1},
      {66, 0, 0, 0, 66, 3, -1, -1, 66, 1, -1, -1, 66, 2, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
   /**
    * The prompt's text id for each prop look (data[3]) and state, -1 for none. Rows stay aligned
    * with propFrames.
    */
   private static short[][] promptTexts = new short[][]{
      {433, 433, 433, 433, 433, 433, 433}, {433, 433, 433, 433, 433, 433, 433},
      {434, 434, 434, 434, 434, 434, 434}, {435, 435, 435, 435, 435, 435, 435},
      {436, 436, 436, -1, -1, -1, -1}, {437, 437, 437, 437, 437, 437, 437}, {438, -1, -1, -1, -1, -1, -1},
      {439, -1, -1, -1, -1, -1, 439}, {440, -1, 440, -1, -1, -1, 440}, {440, -1, 440, -1, -1, -1, 440},
      {441, -1, 441, -1, -1, -1, 441}, {442, 442, 442, -1, -1, -1, -1}, {443, 443, 443, 443, 443, 443, 443},
      {444, -1, 444, -1, -1, -1, -1}, {444, -1, 444, -1, -1, -1, -1}, {445, -1, 445, -1, -1, -1, -1},
      {448, -1, 448, -1, -1, -1, -1}, {445, -1, 445, -1, -1, -1, -1}, {450, -1, 450, -1, -1, -1, -1},
      {438, -1, -1, -1, -1, -1, -1}, {453, 453, 453, 453, 453, 453, 453}, {454, 454, 454, 454, 454, 454, 454},
      {438, -1, -1, -1, -1, -1, -1}, {438, -1, -1, -1, -1, -1, -1}, {438, -1, -1, -1, -1, -1, -1}};
   /**
    * The command bit that the action prompt offers, for each prop row data[5] and state; 0 for
    * none.
    */
   public static int[][] commandBits = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {524288, 0, 0, 0, 262144, 0, 0}, {4194304, 0, 0, 0, 0, 0, 0}, {32768, 0, 0, 0, 0, 0, 0}, {524288, 0, 0, 0, 0, 0, 0}, {1048576, 0, 0, 0, 0, 0, 0}, {33554432, 0, 0, 0, 0, 0, 0}, {0, 0, 16777216, 0, 0, 0, 0}, {2097152, 0, 0, 0, 0, 0, 0}, {131072, 0, 0, 0, 0, 0, 0}, {16777216, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {8388608, 0, 0, 0, 0, 0, 8388608}, {268435456, 0, 0, 0, 0, 0, 0}};
   public static boolean debugEnabled = false;
   private static byte[] swoopFrames = new byte[]{0, 1, 2, 3, 4, 5, 5, 5, 5, 6, 7, 8};
   private static int[] bossWaves = new int[]{3, 200, 4, 200};
   /**
    * The limits are ascending and end at 360. They pair with clockwiseFrames and
    * counterclockwiseFrames, which have nine entries each, so all three must be edited together.
    */
   private static int[] angleLimits = new int[]{10, 30, 150, 170, 190, 210, 330, 350, 360};
   private static int[] clockwiseFrames = new int[]{38, 39, 40, 41, 42, 43, 36, 37, 38};
   private static int[] counterclockwiseFrames = new int[]{34, 33, 32, 31, 30, 29, 28, 35, 34};
   private static int[] quadrantTable = new int[]{40, 32, 36, 28};

  /**
   * Per-type state lives in data, stats and animData, whose lengths depend on type; a type id with
   * no case here leaves all three null.
   */
  // Integer.MIN_VALUE leaves every field at its zeroed default; other ids get per-type setup.
  Actor(int typeId) {
    this.type = 0;
    this.slot = 0;
    this.flags = 0;
    this.posX = 0;
    this.posY = 0;
    this.stateStep = 0;
    this.timer = 0;
    this.animData = null;
    this.stats = null;
    this.data = null;
    this.spriteId = 0;
    this.animId = 0;
    this.frame = 0;
    this.accumulator = 0;
    this.facing = 0;

    if (typeId == Integer.MIN_VALUE) {
      return;
    }
    this.type = typeId;
    // Cases that never assign state or spriteId keep Integer.MIN_VALUE in them, not 0.
    this.state = Integer.MIN_VALUE;
    this.spriteId = Integer.MIN_VALUE;


    switch (typeId) {
      case 0: {
          this.data = new byte[9];
          this.animData = new int[17];
          this.spriteId = 1;
          this.stateStep = 1;
          // data is a byte array, so 125 sits just under the byte maximum of 127; larger values
          // would wrap negative.
          this.data[2] = 125;
          this.animData[8] = 42;
          this.animData[10] = Globals.defaultAnimValue;
          // 65536 is bit 16, and flags is still 0 here, so this is the only bit set.
          this.flags |= 65536;
          // Called last, after the arrays and bit 16 are in place.
          this.resetAttackCounters();
          break;
        }
      case 2: {
          this.data = new byte[12];
          this.stats = new short[11];
          this.animData = new int[17];
          this.stateStep = 1;
          this.stats[2] = 64;
          // stats holds shorts, so 800 fits, but anything above 32767 would wrap.
          this.stats[3] = 800;
          this.stats[4] = 30;
          this.stats[5] = 25;
          this.data[11] = 0;
          break;
        }
      case 7: {
          this.stats = new short[7];
          this.timer = 0;
          break;
        }
      case 9: {
          this.data = new byte[11];
          this.stats = new short[21];
          this.animData = null;
          this.timer = 0;
          this.data[2] = 0;
          this.data[3] = 0;
          this.stats[15] = -1;
          this.stats[0] = -1;
          this.stats[1] = -1;
          this.stats[10] = -1;
          this.stats[11] = -1;
          this.stats[4] = 0;
          this.stats[5] = 0;
          this.state = 0;
          this.data[6] = 0;
          this.data[4] = -1;
          this.data[5] = 0;
          this.data[0] = 0;
          this.data[1] = 0;
          this.data[8] = 0;
          this.data[9] = 0;
          this.data[10] = 0;
          this.data[7] = 0;
          this.target = null;
          this.stats[2] = -1;
          this.stats[3] = 0;
          this.stats[6] = 100;
          this.stats[18] = -1;
          this.spriteId = 49;
          this.stats[12] = -1;
          this.stats[13] = -1;
          this.stats[7] = -1;
          this.stats[8] = -1;
          this.stats[14] = -1;
          this.stats[17] = -1;
          this.stateStep = 1;
          // 131072 is bit 17.
          this.flags |= 131072;
          // Copies stats[6], so it must stay after that store; both end up 100.
          this.stats[16] = this.stats[6];
          break;
        }
      case 10: {
          this.data = new byte[1];
          this.stats = new short[3];
          // Zero-length rather than null, so a length check passes but any indexed access throws.
          this.animData = new int[0];
          this.timer = 0;
          this.data[0] = 0;
          this.stats[0] = 0;
          this.stats[1] = -1;
          this.stats[2] = -1;
          break;
        }
      case 11: {
          this.animData = new int[16];
          this.stateStep = 1;
          break;
        }
      case 12: {
          // 8192 is bit 13.
          this.flags |= 8192;
          this.data = new byte[27];
          this.stats = new short[17];
          this.animData = new int[1];
          this.timer = 0;
          this.stateStep = 1;
          this.data[13] = 0;
          this.data[0] = -1;
          this.data[1] = -1;
          this.stats[5] = 70;
          this.data[14] = 0;
          this.data[15] = 0;
          this.data[16] = 0;
          this.data[17] = 0;
          this.data[18] = 0;
          this.data[19] = 0;
          this.data[2] = 0;
          this.data[20] = 0;
          this.data[21] = 0;
          this.data[22] = -1;
          this.data[25] = 0;
          this.data[4] = 0;
          this.data[5] = -1;
          this.data[6] = -1;
          this.stats[7] = -1;
          this.stats[8] = -1;
          this.stats[9] = -1;
          this.stats[10] = -1;
          this.stats[11] = 0;
          this.stats[12] = 0;
          this.animData[0] = 0;
          this.target = null;
          break;
        }
      case 13: {
          this.stats = new short[7];
          this.stateStep = 2;
          break;
        }
      case 15: {
          this.data = new byte[1];
          break;
        }
      case 19: {
          this.data = new byte[4];
          this.stats = new short[11];
          this.animData = new int[1];
          this.data[0] = -1;
          this.stateStep = 1;
          break;
        }
      case 31: {
          this.clearState();
          break;
        }
      case 32: {
          this.initState();
          break;
        }
      case 33: {
          this.data = new byte[5];
          // Zero-length, not null, as with type 10's animData.
          this.stats = new short[0];
          this.animData = new int[17];
          // 16384 is bit 14.
          this.flags |= 16384;
          this.stateStep = 1;
          break;
        }
      case 34: {
          // 262144 is bit 18.
          this.flags |= 262144;
          this.data = new byte[4];
          this.stats = new short[3];
          this.stateStep = 1;
          break;
        }
      case 35: {
          // 32768 is bit 15, the same bit type 51 sets.
          this.flags |= 32768;
          this.data = new byte[7];
          this.stats = new short[26];
          this.timer = 0;
          this.stats[0] = -1;
          this.stats[1] = -1;
          this.stats[2] = 100;
          this.stats[5] = 0;
          this.stats[6] = 0;
          this.stats[7] = 0;
          this.stats[8] = 0;
          this.stats[9] = 0;
          this.stats[10] = 0;
          this.stats[11] = -1;
          this.stats[12] = -1;
          this.stats[13] = 0;
          this.stats[14] = 0;
          this.stats[15] = 0;
          this.stats[16] = -1;
          this.stats[17] = -1;
          this.stats[18] = 0;
          this.stats[23] = -1;
          this.stats[24] = -1;
          this.stats[25] = 0;
          this.data[0] = 0;
          this.data[4] = -1;
          this.stateStep = 1;
          this.data[2] = 0;
          this.target = null;
          break;
        }
      case 36: {
          this.animData = new int[4];
          this.spriteId = 35;
          this.stateStep = 1;
          break;
        }
      case 37: {
          this.data = new byte[2];
          this.stats = new short[16];
          this.animData = new int[5];
          this.spriteId = 36;
          this.stateStep = 1;
          break;
        }
      case 38: {
          this.stats = new short[2];
          this.spriteId = 37;
          this.stateStep = 1;
          break;
        }
      case 40: {
          // 524288 is bit 19.
          this.flags |= 524288;
          this.data = new byte[9];
          this.data[0] = -1;
          this.data[1] = -1;
          this.data[2] = -1;
          this.data[3] = -1;
          this.data[4] = -1;
          this.data[5] = -1;
          this.data[6] = -1;
          this.data[7] = -1;
          // data[8] is the only slot left at 0; the eight before it hold -1.
          this.data[8] = 0;
          this.stats = new short[3];
          this.stats[0] = -1;
          this.stats[1] = -1;
          this.stats[2] = -1;
          this.animData = new int[2];
          this.animData[0] = -1;
          this.animData[1] = -1;
          this.timer = 0;
          this.stateStep = 1;
          break;
        }
      case 41: {
          this.stats = new short[1];
          this.stats[0] = 100;
          this.timer = 0;
          this.spriteId = 0;
          this.stateStep = 1;
          this.state = 1;
          // setStateWander receives 1 only because state is assigned on the line above.
          this.setStateWander(this.state);
          break;
        }
      case 51: {
          this.data = new byte[1];
          this.data[0] = -1;
          this.stats = new short[6];
          this.stats[0] = -1;
          this.stats[1] = -1;
          this.stats[2] = -1;
          this.stats[3] = 60;
          this.stats[4] = 1;
          this.stats[5] = -1;
          this.animData = new int[5];
          this.animData[0] = 16;
          this.animData[1] = -1;
          this.animData[2] = 0;
          this.animData[3] = 0;
          this.animData[4] = 0;
          this.timer = 0;
          this.flags |= 32768;
          this.stateStep = 1;
          break;
        }
      case 52: {
          this.stats = new short[3];
          break;
        }
      case 53: {
          this.data = new byte[1];
          break;
        }
      case 200: {
          this.spriteId = 0;
          break;
        }
      case 201: {
          this.data = new byte[3];
          this.stateStep = 0;
          // Both coordinates start at Integer.MIN_VALUE rather than 0, as they also do for types
          // 202 and 204.
          this.posX = Integer.MIN_VALUE;
          this.posY = Integer.MIN_VALUE;
          break;
        }
      case 202: {
          this.stats = new short[2];
          this.spriteId = 11;
          this.stateStep = 2;
          this.posX = Integer.MIN_VALUE;
          this.posY = Integer.MIN_VALUE;
          break;
        }
      case 204: {
          this.spriteId = 16;
          this.stateStep = 0;
          this.posX = Integer.MIN_VALUE;
          this.posY = Integer.MIN_VALUE;
          break;
        }
      case 205: {
          this.stats = new short[51];
          this.animData = new int[1];
          this.stateStep = 0;
          break;
        }
    }
  }

	// Per-frame update, dispatched on the actor type; each type can be paused
	// through its bit in GameWorld.pausedTypes.
	final void update() {
		// Bit 0x08 stops all updating of this actor, ahead of any per-type pause check.
		if ((this.flags & 0x08) != 0) {
			return;
		}
		switch (this.type) {
			case 0:
				if ((GameWorld.pausedTypes & (1 << 1)) == 0) {
					this.advanceFrame();
					if ((this.flags & 0x40) == 0) {
						int pressedDirs = 0;
						int lastDir = 4;
						if ((this.flags & 0x100) == 0) {
							for (int bit = 0; bit < 4; bit++) {
								if ((GameWorld.keysHeld & Actor.directionKeys[bit]) != 0) {
									pressedDirs |= 1 << bit;
									lastDir = bit;
								}
							}
							if (this.state == 0 || this.state == 1 || this.state == 2 || this.state == 8
									|| this.state == 11 || this.state == 12) {
								if (GameWorld.isKeyPressed(262144)) {
									this.selectTarget(true, false);
								}
								// '*' fires the special once it is ready, '0' the missile.
								if (GameWorld.isKeyPressed(1 << 17)) {
									this.fireSpecial();
								}
								if (GameWorld.isKeyPressed(1 << 7)) {
									this.spawnMissile();
								}
							}
						}
						if (this.state != 9 && this.state != 10) {
							// Bit 0x80 is set on this actor only while isHazardAt runs. The same
							// set-then-clear pairing surrounds the other world queries below, and
							// each pair must stay balanced so the bit does not carry into later
							// frames.
							if (GameWorld.screenMode == 3) {
								this.flags |= 0x80;
								if (GameWorld.isHazardAt(this.posX, this.posY)) {
									this.takeDamage(5);
								}
								this.flags &= ~0x80;
							} else if (this.isOnScreen()) {
								int myX = this.posX;
								int myY = this.posY;
								int facingEnemy = 0;
								// facingEnemy is reset for each actor. After the loop it is
								// non-zero only when the scan stopped on a facing actor with an
								// unblocked path. A facing but blocked last candidate leaves it 0.
								for (int idx = GameWorld.firstActorIndex; idx < GameWorld.actorCount; idx++) {
									facingEnemy = 0;
									Actor other;
									if ((other = GameWorld.actors[idx]) != null && (other.flags & 0x8e000) != 0
											&& other.isOnScreen() && other.hasTrigger()) {
										// quadrant of the other actor relative to this one
										int side = myX - other.posX >> 31 & 1 | other.posY - myY >> 30 & 2;
										// side has bit 0 set when the other actor has the larger
										// x, and bit 1 set when it has the smaller y. Equal
										// coordinates count as smaller x and larger y. The >> 30
										// works because any negative int shifted by 30 is -1 or
										// -2, and both have bit 1 set.
										byte dir = this.data[0];
										// data[0] selects which two side values count as facing. 0
										// accepts 2 or 3 (smaller y), 1 accepts 1 or 3 (larger x),
										// 2 accepts 0 or 1 (larger y) and 3 accepts 0 or 2
										// (smaller x). For dir 1: 2 - ((1 ^ 0) & 1) = 1 and (1 - 2
										// >> 31 & 3) = 3.
										facingEnemy = (2 - ((dir ^ dir >> 1) & 1) != side && (dir - 2 >> 31 & 3) != side) ? 0 : 1;
										if (facingEnemy != 0) {
											if (!GameWorld.isPathBlocked(this.posX, this.posY, other.posX, other.posY, 1)) {
												break;
											}
											facingEnemy = 0;
										}
									}
								}
								// In mode 0 a facing, reachable actor triggers event 1. In mode 1,
								// having none, or being off screen, resets the encounter.
								if (facingEnemy != 0) {
									if (GameWorld.screenMode == 0 && this.state != 13) {
										this.animData[13] = 0;
										this.animData[14] = 0;
										GameWorld.triggerEvent(1);
										this.selectTarget(true, false);
									}
								} else if (GameWorld.screenMode == 1) {
									GameWorld.resetEncounter();
									this.selectTarget(true, false);
								}
							} else if (GameWorld.screenMode == 1) {
								GameWorld.resetEncounter();
								this.selectTarget(true, false);
							}
						}
						// While data[5] is 1, data[2] climbs by 3 per frame and is capped at
						// data[3], and reaching the cap clears data[5]. For example 10 heading to
						// 14 becomes 13, then 14. Otherwise data[4] drops by 1 per frame until it
						// is no longer above data[2].
						if (this.data[5] == 1) {
							if (this.data[2] + 3 < this.data[3]) {
								this.data[2] += 3;
							} else {
								this.data[2] = this.data[3];
								this.data[5] = 0;
							}
						} else if (this.data[2] < this.data[4]) {
							this.data[4]--;
						}

						if (this.state == 0) {
							if (pressedDirs != 0) {
								if (GameWorld.screenMode != 1 && GameWorld.screenMode != 2) {
									this.setStatePlayer(1);
									this.steer(pressedDirs, lastDir);
								} else {
									this.setStatePlayer(2);
									this.steer(pressedDirs, lastDir);
								}
							} else {
								byte dir = this.data[0];
								if (GameWorld.screenMode != 1 && GameWorld.screenMode != 2) {
									// The comparison comes first so an idle animation that is
									// already running is not set again every frame.
									if (this.animId != dir + 4) {
										this.setFrame(dir + 4);
									}
								} else {
									if (GameWorld.selectedActor != null) {
										this.faceToward(GameWorld.selectedActor.posX, GameWorld.selectedActor.posY);
									}
									if (this.animId != dir + 52) {
										this.setFrame(dir + 52);
									}
								}
								if (GameWorld.screenMode != 1 && GameWorld.pointerId != Integer.MIN_VALUE && GameWorld.pointerX >= 0
										&& GameWorld.pointerY >= 0 && (this.flags & 0x10) == 0) {
									// animData[12] runs a 30-tick cycle. Markers are placed on
									// ticks 3, 6, 9 and 12 (steps 1 to 4). Ticks 15 to 27 place
									// nothing, and at tick 30 (step 10) the count restarts from 0.
									int tick = this.animData[12];
									if (++tick > 0 && tick % 3 == 0) {
										int step;
										if ((step = tick / 3) < 5) {
											int parity = step % 2;
											int dx = GameWorld.pointerX - this.posX;
											int dy = GameWorld.pointerY - this.posY;
											if (GameWorld.path != null) {
												int node;
												if ((node = GameWorld.findPathIndex(GameWorld.path, this.posX, this.posY)) != -1) {
													// path stores y before x: path[node] is y and
													// path[node + 1] is x.
													dx = GameWorld.path[node + 1] - this.posX;
													dy = GameWorld.path[node] - this.posY;
												} else if (GameWorld.pathIndex != -1) {
													short[] segment;
													if ((segment = GameWorld.computePath(this.posX, this.posY,
															GameWorld.path[GameWorld.pathIndex + 1],
															GameWorld.path[GameWorld.pathIndex])) != null) {
														GameWorld.path = GameWorld.splicePath(GameWorld.path, segment, GameWorld.pathIndex);
													}
												} else {
													GameWorld.path = GameWorld.computePath(this.posX, this.posY,
															GameWorld.pointerX, GameWorld.pointerY);
												}
												// node is stored even when it is -1, so a frame that
												// spliced or rebuilt the path leaves pathIndex at
												// -1. On those frames dx and dy still point straight
												// at the pointer.
												GameWorld.pathIndex = node;
											}
											// place a footstep marker along the direction of travel
											int length = GameWorld.intSqrt(dx * dx + dy * dy << 6) << 3;
											int unitX = (dx << 6 << 6) / length;
											int unitY = (dy << 6 << 6) / length;
											int markX = this.posX + (unitX * 15 * step >> 6);
											int markY = this.posY + (unitY * 15 * step >> 6);
											if (!GameWorld.isBlocked(markX, markY)) {
												Actor marker;
												(marker = GameWorld.createActor(5)).spriteId = 9;

												// Each direction has two frames, and parity
												// alternates them between consecutive markers.
												marker.setFrame((getDirection(dx, dy) << 1) + parity);

												// 0x800 is the bit the type 5 branch of update()
												// checks to remove an actor once its frame is ready.
												marker.flags |= 0x1800;
												marker.posX = markX;
												marker.posY = markY;

												GameWorld.addActor(marker);
											}
										} else if (step >= 10) {
											tick = 0;
										}
									}

									this.animData[12] = tick;
								}
							}
						} else if (this.state == 1) {
							this.steer(pressedDirs, lastDir);
						} else if (this.state == 2) {
							this.steer(pressedDirs, lastDir);
						} else if (this.state == 6) {
							int action;
							if ((action = this.animData[2]) == 19) {
								GameWorld.handleAction19();
							} else if (action == 11) {
								GameWorld.handleAction11();
							} else if (action == 18) {
								GameWorld.handleAction18();
							} else if (action == 16) {
								GameWorld.handleAction16();
							} else if (action != 8 && action != 9) {
								if (action == 20 || action == 21 || action == 23 || action == 15 || action == 17
										|| action == 12 || action == 13 || action == 22 || action == 5 || action == 7
										|| action == 6 || action == 1 || action == 4 || action == 0 || action == 3
										|| action == 2 || action == 10) {
									GameWorld.finishAction();
									this.setStatePlayer(7);
								}
							} else {
								GameWorld.finishAction();
								this.setStatePlayer(7);
								if ((GameWorld.keysHeld & 0xaa0f) != 0) {
									GameWorld.companion.reset();
									this.setStatePlayer(2);
								}
							}
						} else if (this.state == 8) {
							int[] box = this.getClickBox();
							this.flags |= 0x80;
							// The do/while(false) lets break skip the push-back and the frame
							// check while still reaching the flag clear after the loop.
							do {
								if (GameWorld.overlapsAny(box[0], box[1], box[2], box[3])) {
									if (GameWorld.hitActorIndex < 0) {
										this.setStatePlayer(0);
										break;
									}
									Actor blocker = GameWorld.actors[GameWorld.hitActorIndex];
									blocker.flags |= 0x80;
									// push back, opposite to the facing direction
									int back = this.data[0] + 2 & 3;
									int startX = this.animData[0];
									int startY = this.animData[1];
									GameWorld.traceMove(startX, startY, startX + dirX[back] * 384, startY + dirY[back] * 384);
									this.animData[0] = GameWorld.resultX;
									this.animData[1] = GameWorld.resultY;
									this.posX = GameWorld.resultX >> 6;
									this.posY = GameWorld.resultY >> 6;
									blocker.flags &= ~0x80;
								}
								if (this.isFrameReady()) {
									this.setStatePlayer(0);
								}
							} while (false);
							this.flags &= ~0x80;
						} else if (this.state == 9) {
							if (this.isFrameReady()) {
								this.setStatePlayer(10);
							}
						} else if (this.state == 11) {
							if (this.isFrameReady()) {
								this.setStatePlayer(0);
							}
						} else if (this.state == 3) {
							if (this.isFrameReady()) {
								if (GameWorld.screenMode != 1 && GameWorld.screenMode != 2) {
									this.setStatePlayer(6);
								} else if (GameWorld.selectedActor != null && (GameWorld.selectedActor.flags & 0x8a000) != 0) {
									this.setStatePlayer(4);
								} else {
									this.setStatePlayer(6);
								}
								int action;
								if ((action = this.animData[2]) == 19 || action == 18 || action == 11) {
									GameWorld.prepareAction();
								}
							}
						} else if (this.state == 4) {
							// data[7] counts down. At zero it is held at 0, and state 4 is left
							// only once neither 0x1010 key bit is held.
							this.data[7]--;
							if (this.data[7] < 0) {
								if ((GameWorld.keysHeld & 0x1010) == 0) {
									this.setStatePlayer(6);
								}
								this.data[7] = 0;
							}
						} else if (this.state == 5) {
							if (this.isFrameReady()) {
								this.setStatePlayer(6);
							}
						} else if (this.state == 7) {
							if (GameWorld.screenMode == 1 && pressedDirs != 0) {
								this.setStatePlayer(2);
								this.steer(pressedDirs, lastDir);
								// This return skips all the per-frame counters updated below for
								// this frame.
								return;
							}
							if (this.isFrameReady()) {
								this.setStatePlayer(0);
							}
						} else if (this.state == 13) {
							if (GameWorld.selectedActor != null && GameWorld.selectedActor.type == 38) {
								if (this.faceToward(GameWorld.selectedActor.posX, GameWorld.selectedActor.posY)) {
									// The saved frame is put back after setFrame, so turning to
									// face the focus keeps the current frame index.
									int savedFrame = this.frame;
									this.setFrame(4 + this.data[0]);
									this.frame = savedFrame;
								}
							} else {
								this.setStatePlayer(0);
								GameWorld.setLockOn(false);
							}
						}

						// animData[8] climbs by one per frame and saturates at 42.
						this.animData[8]++;
						if (this.animData[8] > 42) {
							this.animData[8] = 42;
						}
						if (this.isExhausted()) {
							Actor linked;
							if ((linked = GameWorld.findActorById(this.animData[9])) != null) {
								linked.posX = this.posX;
								linked.posY = this.posY + 1;
							}
							if ((GameWorld.keysHeld & 0x1010) != 0) {
								if ((GameWorld.optionFlags & 0x400) == 0) {
									GameWorld.playSound(10);
								}
								this.animData[8] = this.maxEnergy();
								Actor effect;
								if ((effect = GameWorld.findActorById(this.animData[9])) != null) {
									GameWorld.removeActor(effect);
								}
							}
						}
						this.animData[6]--;
						if (this.animData[6] < 0) {
							this.animData[6] = 0;
						}
						if (this.isCharging()) {
							Actor linked;
							if ((linked = GameWorld.findActorById(this.animData[7])) != null) {
								linked.posX = this.posX;
								linked.posY = this.posY + 1;
							}
							if ((GameWorld.keysHeld & 0x1010) != 0) {
								this.animData[6] = 0;
								Actor effect;
								if ((effect = GameWorld.findActorById(this.animData[7])) != null) {
									GameWorld.removeActor(effect);
								}
							}
						}
						if (this.animData[11] > 0) {
							this.animData[11]--;
						}
						if (GameWorld.screenMode != 1 && GameWorld.screenMode != 2 && GameWorld.screenMode != 3 && GameWorld.screenMode != 4) {
							if (this.state == 0) {
								this.selectTarget(false, false);
							}
						} else {
							this.data[6]--;
							if (this.data[6] < 0) {
								this.data[6] = 0;
							}
							if (this.state == 8 || this.state == 9 || this.state == 10) {
								return;
							}
							if (GameWorld.selectedActor != null && (GameWorld.selectedActor.flags & 0xa000) != 0
									&& (this.flags & 0x100) == 0) {
								// animData[13] counts frames the 0x1010 keys stay held after the
								// wind-up below sets it to 1. A release before 7 fires command 8
								// for counts 1 to 2, or command 9 for counts 3 to 6. Reaching 7
								// fires the selected skill. The count is cleared either way.
								if (this.animData[13] > 0) {
									int released = 0;
									if ((GameWorld.keysHeld & 0x1010) == 0) {
										if (this.animData[13] < 7) {
											released = 1;
										}
									} else {
										this.animData[13]++;
									}
									if (this.animData[13] == 7 || released != 0) {
										if (GameWorld.selectedActor != null && (GameWorld.selectedActor.flags & 0x2000) != 0) {
											if (GameWorld.selectedActor.state == 13) {
												this.handleCommand(10);
											} else if (this.animData[13] < 3) {
												if ((GameWorld.statusFlags & 8) != 0 && GameWorld.statusValue == 8) {
													this.setStatePlayer(7);
												} else {
													this.handleCommand(8);
												}
											} else if (this.animData[13] < 7) {
												if ((GameWorld.statusFlags & 8) != 0 && GameWorld.statusValue == 8) {
													this.setStatePlayer(7);
												} else {
													this.handleCommand(9);
												}
											} else {
												this.handleCommand(GameWorld.skillIds[GameWorld.skillIndex]);
											}
										}
										this.animData[13] = 0;
									}
								} else if ((GameWorld.keysHeld & 0x1010) != 0 && this.data[6] <= 0
										&& GameWorld.selectedActor != null && GameWorld.selectedActor.type == 12) {
									if (GameWorld.screenMode != 3 && GameWorld.screenMode != 4) {
										if (this.state != 3 && this.state != 4 && this.state != 5 && this.state != 7) {
											this.setStatePlayer(3);

											this.animData[13]++;
											this.animData[14] = 0;

											Actor companion;
											(companion = GameWorld.companion).stats[1] = 7;
											companion.changeState(4);
										}
									} else {
										GameWorld.triggerEvent(1);
									}
								}
							}
							// Integer.MIN_VALUE in animData[15] turns this preview off.
							// animData[14] counts frames spent in states 3 to 5 and picks the
							// preview. Below 3 and below 7 it uses fixed animations. Otherwise,
							// when data[7] is at least 4, it uses the skill's base animation at 7,
							// +1 at 10 and +2 at 13, each restarting animData[16].
							if (this.animData[15] != Integer.MIN_VALUE) {
								if (GameWorld.selectedActor != null && (GameWorld.selectedActor.flags & 0xa000) != 0) {
									if (this.state == 3 || this.state == 4 || this.state == 5) {
										this.animData[14]++;
									}
									if (this.animData[14] < 3) {
										this.animData[15] = 60;
									} else if (this.animData[14] < 7) {
										this.animData[15] = 61;
									} else if (this.data[7] < 4) {
										this.animData[15] = GameWorld.skillAnimation(GameWorld.skillIds[GameWorld.skillIndex]);
									} else if (this.animData[14] == 13) {
										this.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]) + 2;
										this.animData[16] = 0;
									} else if (this.animData[14] == 10) {
										this.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]) + 1;
										this.animData[16] = 0;
									} else if (this.animData[14] == 7) {
										this.animData[15] = GameWorld.skillBaseAnimation(GameWorld.skillIds[GameWorld.skillIndex]);
										this.animData[16] = 0;
									}
								}

								SpriteSheet sheet = GameWorld.sprites[0];
								// animData[16] advances one frame and wraps at the frame count of
								// animation animData[15] in sprite sheet 0.
								this.animData[16] = ++this.animData[16] % sheet.getFrameCount(this.animData[15]);
							}

							if (this.state != 13 && (GameWorld.selectedActor == null || !GameWorld.selectedActor.isOnScreen())) {
								this.selectTarget(false, false);
								return;
							}
						}
					}
					return;
				}
				break;
			case 2:
				if ((GameWorld.pausedTypes & (1 << 10)) == 0) {
					this.advanceFrame();
					if ((this.flags & 0x40) == 0) {
						switch (this.data[0]) {
							case 0: {
								switch (this.state) {
									case 1:
										switch (this.data[1]) {
											case 0:
											case 3:
												if (this.isFrameReady()) {
													this.setStateProp(2);
													return;
												}
												break;
											case 11:
												if (this.isFrameReady()) {
													GameWorld.removeActor(this);
												}
												break;
											default:
												break;
										}
										return;
									case 2:
										switch (this.data[1]) {
											case 0:
											case 3:
												if (this.timer > 0) {
													this.timer--;
													if (this.timer == 0) {
														this.setStateProp(6);
													}
												}
												break;
											default:
												break;
										}
										return;
									case 6:
										switch (this.data[1]) {
											case 0:
											case 3:
												if (this.isFrameReady()) {
													this.setStateProp(0);
												}
												return;
											default:
												return;
										}
									default:
										break;
								}
								return;
							}
							case 1: {
								int state = this.state;
								if (this.data[1] == 5) {
									this.data[5] = 1;
									if (state == 4) {
										// For variant 5, data[5] is set to 1 every frame. In state
										// 4 it is cleared when another resting type 2 variant 5
										// actor with non-null bounds lies within 17 on both axes.
										for (int idx = 0; idx < GameWorld.actorCount; idx++) {
											Actor other;
											if ((other = GameWorld.actors[idx]) != null && other.type == 2
													&& other.data[1] == 5 && other.state == 0
													&& this.computeBounds(other.spriteId, 9, 0, other.posX, other.posY) != null
													&& other.posX <= this.posX + 17 && other.posX >= this.posX - 17
													&& other.posY <= this.posY + 17 && other.posY >= this.posY - 17) {
												this.data[5] = 0;
												break;
											}
										}
									}
								}

								switch (state) {
									case 0: {
										int height;
										// && binds tighter than ||, so this breaks unless data[1]
										// is 5 or 2 and the height is positive. height is only
										// assigned when the first half is false.
										if (this.data[1] != 5 && this.data[1] != 2 || (height = this.animData[2]) <= 0) {
											break;
										}
										// In state 0 the fall uses twice the gravity applied in
										// state 3 below, and height never goes below 0.
										int velocity = this.animData[5] - (this.animData[9] << 1);
										this.animData[2] = Math.max(0, height + velocity);
										this.animData[5] = velocity;
										break;
									}
									case 1:
										switch (this.data[1]) {
											case 2:
											case 5: {
												// move in 6-bit fixed point with drag and gravity
												int result = 0;
												int[] motion;
												int fixedX = (motion = this.animData)[0];
												int fixedY = motion[1];
												int height = motion[2];
												int velX = motion[3];
												int velY = motion[4];
												int velZ = motion[5];
												int dragX = motion[6];
												int dragY = motion[7];
												int dragZ = motion[8];
												int gravity = motion[9];

												// Drag pulls each velocity toward zero without
												// crossing it: 10 with drag 3 gives 7, and 2 with
												// drag 3 gives 0. Gravity is subtracted from z after
												// its drag.
												int newVelX = velX > 0 ? Math.max(0, velX - dragX) : Math.min(0, velX + dragX);
												int newVelY = velY > 0 ? Math.max(0, velY - dragY) : Math.min(0, velY + dragY);
												int newVelZ = (velZ > 0 ? Math.max(0, velZ - dragZ) : Math.min(0, velZ + dragZ))
														- gravity;
												int newFixedX = fixedX + newVelX;
												int newFixedY = fixedY + newVelY;
												int newHeight = height + newVelZ;
												int newX = newFixedX >> 6;
												int newY = newFixedY >> 6;
												int[] box = this.getClickBox();

												int speed = Math.abs(newVelX) + Math.abs(newVelY) + Math.abs(newVelZ);
												if (box != null) {
													// The box is relative to posX and posY, so it is
													// moved onto the candidate position before testing.
													int left = newX + box[0] - this.posX;
													int top = newY + box[1] - this.posY;
													int right = newX + box[2] - this.posX;
													int bottom = newY + box[3] - this.posY;
													GameWorld.player.flags |= 0x80;
													int margin = this.data[1] == 2 ? 1 : 3;
													int savedFlags = this.flags;
													// 0x08 is the bit that makes update() skip an actor.
													// It is set only for the collision tests, and the
													// saved flags are restored afterwards.
													this.flags |= 0x08;
													int hit = 0;
													if (GameWorld.collidesWithWalls(left, top, right, bottom)) {
														hit = 1;
													}
													if (GameWorld.hitsObstacle(left, top, right, bottom, margin)) {
														hit = 1;
													}
													this.flags = savedFlags;
													// A hit keeps the actor at its current position and
													// zeroes the horizontal velocity, while vertical
													// motion continues. result 2 marks an impact faster
													// than stats[3].
													if (hit != 0) {
														if (speed > this.stats[3]) {
															result = 2;
														}
														newFixedX = (newX = this.posX) << 6;
														newFixedY = (newY = this.posY) << 6;
														newVelY = 0;
														newVelX = 0;
													}
												}
												GameWorld.player.flags &= ~0x80;
												this.posX = newX;
												this.posY = newY;
												// Landing at or below stats[3] gives result 1, and
												// landing faster gives 2. Height and vertical speed
												// are then zeroed.
												if (newHeight <= 0) {
													if (speed > this.stats[3]) {
														result = 2;
													} else {
														result = 1;
													}
													newHeight = 0;
													newVelZ = 0;
												}
												motion[0] = newFixedX;
												motion[1] = newFixedY;
												motion[2] = newHeight;
												GameWorld.player.animData[4] = this.posX;
												// GameWorld.player.animData[4] and [5] receive this actor's
												// position, with y raised by the height in whole
												// units.
												GameWorld.player.animData[5] = this.posY - (newHeight >> 6);
												motion[3] = newVelX;
												motion[4] = newVelY;
												motion[5] = newVelZ;

												if (result == 2) {
													if (this.data[1] == 2) {
														this.setStateProp(0);
													} else {
														this.setStateProp(3);
													}
												}
												if (result == 1) {
													this.setStateProp(0);
												}

												// reflect the wobble value back into the byte range
												byte wobble = this.data[7];
												int wobbleStep = this.data[8];
												int sum;
												// The sum is an int, so it cannot wrap before the
												// check. Examples: 120 + 10 = 130 becomes 124 and
												// the step turns to -10; -125 - 10 = -135 becomes
												// -121.
												if ((sum = wobble + wobbleStep) > 127) {
													sum = 254 - sum;
													wobbleStep = -wobbleStep;
												} else if (sum < -128) {
													sum = -256 - sum;
													wobbleStep = -wobbleStep;
												}
												this.data[7] = (byte) sum;
												this.data[8] = (byte) wobbleStep;
												break;
											}

											case 4:
												if (this.isFrameReady()) {
													this.setStateProp(2);
												}
												break;

											default:
												if (this.isFrameReady()) {
													this.setStateProp(2);
												}
												break;
										}
										break;

									case 2:
										switch (this.data[1]) {
											case 1:
												if (this.isFrameReady()) {
													GameWorld.removeActor(this);
													return;
												}
												break;
											case 4:
												if (this.timer > 0) {
													this.timer--;
												}
												if (this.timer == 0) {
													GameWorld.removeActor(this);
												}
												break;
											default:
												break;
										}
										break;

									case 3:
										switch (this.data[1]) {
											case 5: {
												int height;
												if ((height = this.animData[2]) > 0) {
													int velocity = this.animData[5] - this.animData[9];
													height = Math.max(0, height + velocity);
													this.animData[2] = height;
													this.animData[5] = velocity;
												}

												if (height == 0 && this.isFrameReady()) {
													this.setStateProp(4);
												}
												break;
											}
											default:
												break;
										}
										break;

									case 5:
										switch (this.data[1]) {
											case 5:
												if (this.isFrameReady()) {
													this.setStateProp(0);
												}
												break;
											default:
												break;
										}
										break;

									default:
										break;
								}

								if (this.timer > 0) {
									this.timer--;
									// state was read before the switch, so a mode change made
									// above in this frame does not affect this check.
									if (this.timer == 0 && this.data[1] == 5 && state == 4) {
										this.setStateProp(5);
										if (GameWorld.selectedActor != null
												&& GameWorld.player.pathCost(GameWorld.selectedActor) == Integer.MIN_VALUE) {
											GameWorld.selectedActor.showPrompt(false);
											GameWorld.selectedActor = null;
										}
									}
								}
								return;
							}
							case 2: {
								switch (this.state) {
									case 0:
										switch (this.data[1]) {
											case 8: {
												// data[11] makes the aim points be computed once.
												// They lie on an ellipse around this actor, with
												// horizontal radius 45 and vertical radius 25, at
												// angle ± spread toward a point 60 above the anchor.
												// The sine and cosine results are scaled down by
												// 65536.
												if (this.data[1] == 8 && this.data[11] == 0) {
													// aim points on both sides of the anchor
													Actor anchor;
													int angle = GameWorld.angleOf(
															(anchor = GameWorld.findActorById(this.stats[10])).posY - 60 - this.posY,
															anchor.posX - this.posX);
													int spread = GameWorld.arcAngle(2949120L
															/ GameWorld.distance(this.posX - anchor.posX, this.posY - (anchor.posY - 60)));
													this.animData[13] = this.posX + 45 * GameWorld.cosine(angle - spread) / 65536;
													this.animData[14] = this.posY + 25 * GameWorld.sine(angle - spread) / 65536;
													this.animData[15] = this.posX + 45 * GameWorld.cosine(angle + spread) / 65536;
													this.animData[16] = this.posY + 25 * GameWorld.sine(angle + spread) / 65536;
													this.data[11] = 1;
												}
												this.aggroOnPlayer();
												return;
											}
											case 10:
												this.scanForTargets();
												break;
											default:
												break;
										}
										return;

									case 1:
										if (this.isFrameReady()) {
											this.setStateProp(2);
											return;
										}
										break;

									case 2:
										switch (this.data[1]) {
											case 8:
												this.setStateProp(4);
												return;
											case 10:
												this.data[5] = 0;
												this.scanForTargets();
												break;
											default:
												break;
										}
										return;

									case 3:
										if (this.isFrameReady()) {
											this.setStateProp(0);
											return;
										}
										break;

									case 4:
										switch (this.data[1]) {
											case 8:
												this.setStateProp(6);
												break;
											default:
												break;
										}
										return;

									case 6:
										switch (this.data[1]) {
											case 7:
												if (this.timer > 0) {
													this.timer--;
													if (this.timer == 0) {
														int count = 4 + GameWorld.randomInt(4);
														for (int n = 0; n < count; n++) {
															Actor flyer;
															(flyer = new Actor(33)).initPosition(this.posX, this.posY, n, count, false);
															flyer.target = this;
															flyer.enterState();
															GameWorld.addActor(flyer);
														}
													}
												}
												return;
											case 8:
												if (this.timer > 0) {
													this.timer--;
												}
												if (GameWorld.screenMode != 1) {
													// The volley fires only on the single frame where
													// timer equals stats[1] - 30. data[4] counts
													// volleys, and shots spawn only for the first four
													// and only when animData[12] matches this actor's
													// slot.
													if (this.timer == this.stats[1] - 30) {
														this.data[4]++;
														if (this.data[4] <= 4 && this.animData[12] == this.slot) {
															this.spawnSoldier(40, 60);
															this.spawnSoldier(110, -60);
														}
													}
													// Once data[4] reaches 4 the actor stays in state 6
													// instead of returning to mode 0.
													if (this.data[4] < 4 && this.timer == 0) {
														this.setStateProp(0);
														return;
													}
												}
												return;
											case 10:
												this.data[5] = 0;
												this.scanForTargets();
												return;
											default:
												return;
										}

									default:
										break;
								}
								return;
							}

							case 3:
								this.updateMotion(this.state);
								break;

							default:
								break;
						}
					}
					return;
				}
				break;

			case 5:
				if ((GameWorld.pausedTypes & 262144) == 0) {
					this.advanceFrame();
					if ((this.flags & 0x800) != 0 && this.isFrameReady()) {
						GameWorld.removeActor(this);
						return;
					}
				}
				break;

			case 7:
				if ((GameWorld.pausedTypes & 4096) == 0) {
					updateTrigger();
					return;
				}
				break;
			case 9:
				if ((GameWorld.pausedTypes & 8) == 0) {
					this.advanceFrame();
					if ((this.flags & 0x40) == 0) {
						// stats[16] moves one step per frame toward stats[6].
						if (this.stats[16] > this.stats[6]) {
							this.stats[16]--;
						} else if (this.stats[16] < this.stats[6]) {
							this.stats[16]++;
						}

						this.timer++;
						if (this.data[8] > 0) {
							this.data[8]--;
						}
						if (this.data[9] > 0) {
							this.data[9]--;
						}

						if (this.stats[17] != -1) {
							Actor carried;
							if ((carried = GameWorld.findActorById(this.stats[17])) != null) {
								carried.posX = this.posX;
								carried.posY = this.posY;
							} else {
								this.stats[17] = -1;
							}
						}

						// The mask keeps the ever-increasing timer non-negative: once timer++
						// wraps to Integer.MIN_VALUE, the mask turns it into 0.
						this.timer &= 0x7FFFFFFF;
						switch (this.state) {
							case 0:
								this.updateIdle();
								return;
							case 1:
								this.rememberState();
								this.updateNpcBehavior();
								return;
							case 2: {
								if (this.data[0] == 1) {
									int dx = GameWorld.player.posX - this.posX;
									int dy = GameWorld.player.posY - this.posY;
									if (this.canSee(GameWorld.player)
											&& dx * dx + dy * dy < alertRanges[this.data[2]] * alertRanges[this.data[2]]) {
										this.setState(1);
										return;
									}
								}
								if (this.updateNpcBehavior() != -1) {
									this.rememberState();
									if (this.stats[0] < 0 || this.stats[1] < 0) {
										this.followPath(false);
									}
									int dx = this.stats[0] - this.posX;
									int dy = this.stats[1] - this.posY;
									int dist = GameWorld.distance(dx, dy);
									this.setHeading(getDirection(dx, dy));
									int moving;
									// Within 6 units the actor snaps onto the waypoint instead of
									// overshooting it. Otherwise it moves 6 units toward it in
									// 6-bit fixed point; dx 30, dy 40 and dist 50 give stepX 230,
									// about 3.6 units.
									if (dist <= 6) {
										this.posX = this.stats[0];
										this.posY = this.stats[1];
										moving = 0;
									} else {
										int stepX = (dx * 6 << 6) / dist;
										int stepY = (dy * 6 << 6) / dist;
										int nextX = (this.posX << 6) + stepX >> 6;
										int nextY = (this.posY << 6) + stepY >> 6;
										// Only data[0] == 1 checks the line. When it is blocked,
										// the chain is cleared and the position is left unchanged.
										if (this.data[0] == 1
												&& GameWorld.isLineBlocked(this.posX, this.posY, nextX, nextY, 6)) {
											this.clearTrail();
											this.setState(1);
											moving = 1;
										} else {
											this.posX = nextX;
											this.posY = nextY;
											moving = 1;
										}
									}

									if (moving == 0) {
										// waypoint reached
										if (this.animId != 4 + this.getHeading() && this.data[2] != 8) {
											this.setFrame(4 + this.getHeading());
										}
										// For data[0] 1, stats[12] holds the id of the next
										// waypoint, and each reached waypoint actor is removed.
										// For data[0] 2, stats[2] holds it. A value of 0 or below
										// ends the chain, and for data[0] 1 so does a waypoint that
										// is gone.
										if (this.data[0] == 1) {
											if (this.stats[12] != -1) {
												Actor waypoint = GameWorld.findActorById(this.stats[12]);
												this.stats[12] = waypoint.stats[2];
												GameWorld.removeActor(waypoint);
												if (this.stats[12] > 0) {
													Actor next;
													if ((next = GameWorld.findActorById(this.stats[12])) != null) {
														this.stats[0] = (short) next.posX;
														this.stats[1] = (short) next.posY;
														this.stats[3] = 0;
														return;
													}
												}
												this.data[0] = 0;
												this.setState(1);
												return;
											}
											this.setState(1);
											this.engage(GameWorld.player);
											return;
										}
										if (this.data[0] == 2) {
											Actor waypoint = GameWorld.findActorById(this.stats[2]);
											this.stats[2] = waypoint.stats[2];
											if (this.stats[2] > 0) {
												Actor next;
												if ((next = GameWorld.findActorById(this.stats[2])) != null) {
													this.stats[0] = (short) next.posX;
													this.stats[1] = (short) next.posY;
													this.stats[3] = 0;
												}
											} else {
												this.data[0] = 0;
											}
											this.setState(1);
											this.engage(GameWorld.player);
											return;
										}
										this.followPath(true);
										if (this.stats[2] <= 0) {
											this.stats[0] = (short) this.posX;
											this.stats[1] = (short) this.posY;
											this.setState(1);
											this.data[0] = 0;
										}
										return;
									}
									if (this.state == 2 && this.animId != 0 + this.getHeading()) {
										if (this.data[2] == 8) {
											this.faceWaypoint();
										} else {
											this.setFrame(0 + this.getHeading());
										}
									}
									this.stats[3] = 0;
									return;
								}
								this.setState(1);
								return;
							}
							case 3:
								this.engage(GameWorld.player);
								return;

							case 4:
								if (this.isFrameReady()) {
									this.setState(5);
								}
								return;

							case 5:
								// idleTicks counts every frame a type 9 actor spends in state 5.
								GameWorld.idleTicks++;
								return;

							case 6:
								if (this.timer >= aimDelays[this.data[1]] && this.data[9] <= 20) {
									if (this.target != null) {
										this.face(this.target);
									}
									this.setState(7);
								}
								return;

							case 7:
								if (this.isFrameReady()) {
									Actor missile = GameWorld.createActor(11);
									int dir = this.getHeading();
									int startX = this.posX + unitShotX[this.data[2]][dir];
									int startY = this.posY + unitShotY[this.data[2]][dir] + 30;
									if (this.target != null) {
										this.face(this.target);
										Actor victim = this.target;
										missile.startAction(unitShotKinds[this.data[1]], startX, startY, 30, victim.posX,
												victim.posY, 30, this.slot);
										GameWorld.addActor(missile);

										if (victim.type == 12) {
											victim.reactToAttacker(missile);
										}

										// data[8] is the cooldown before the next shot. It is 30
										// against a type 12 victim whose data[8] is 3, otherwise
										// 25, plus 10 when data[2] is 1.
										if (victim.type == 12 && victim.data[8] == 3) {
											this.data[8] = 30;
										} else {
											this.data[8] = 25;
										}
										if (this.data[2] == 1) {
											this.data[8] += 10;
										}
										// data[1] indexes unitShotKinds and aimDelays and advances
										// once per shot. From 2 it goes to 3 + data[4] when
										// data[4] is set, otherwise to 0, and any value past 3
										// goes back to 0. At 2 it also resets to 0 against a type
										// 12 victim whose data[8] is 3.
										this.data[1]++;
										if (this.data[1] == 2) {
											if (victim.type == 12 && victim.data[8] == 3) {
												this.data[1] = 0;
											}
										} else if (this.data[1] == 3) {
											if (this.data[4] != -1) {
												this.data[1] = (byte) (3 + this.data[4]);
											} else {
												this.data[1] = 0;
											}
										} else if (this.data[1] > 3) {
											this.data[1] = 0;
										}
									}

									this.setState(1);
								}
								return;

							case 8:
								if (this.isFrameReady()) {
									this.setState(1);
								}
								return;

							case 9:
								if ((this.flags & 0x20) == 0) {
									this.data[10]--;
									if (this.data[10] <= 0) {
										this.setState(11);
									}
								}
								return;

							case 10:
								// The labelled break skips spawning while the previous effect
								// still shows animation 12, but the exit check at 35 ticks below
								// still runs.
								spawnEffect: {
									if (this.isFrameReady()) {
										Actor previous;
										if (this.stats[18] != -1 && (previous = GameWorld.findActorById(this.stats[18])) != null) {
											if (previous.animId == 12) {
												break spawnEffect;
											}
											GameWorld.removeActor(previous);
										}

										int effectId;
										Actor effect = GameWorld.findActorById(effectId = GameWorld.allocateActor(5));
										int dir = this.getHeading();
										if (effect != null) {
											effect.posX = this.posX + effectOffsetX[dir];
											effect.posY = this.posY + effectOffsetY[dir];

											effect.spriteId = 0;
											effect.stateStep = 0;
											effect.setFrame(12);
											this.stats[18] = (short) effectId;
										}
									}
								}
								if (this.timer >= 35) {
									this.setState(1);
								}
								return;

							case 11:
								if (this.isFrameReady()) {
									this.setState(1);
								}
								return;

							case 12:
								// stats[6] rises by 2 per frame and is capped at 100. stats[14]
								// counts those frames and is then set to -1.
								if (this.stats[6] < 100) {
									this.stats[14]++;
									this.stats[6] += 2;
									if (this.stats[6] >= 100) {
										this.stats[6] = 100;
										this.setState(11);
										this.stats[14] = -1;
									}
								}
								return;

							case 13:
								if (this.isFrameReady()) {
									this.setState(14);
								}
								break;
							default:
								break;
						}
					}
					return;
				}
				break;

			case 10:
				return;

			case 11:
				if ((GameWorld.pausedTypes & 1 << 19) == 0) {
					moveAndAttack();
					return;
				}
				break;

			case 12:
				if ((GameWorld.pausedTypes & 1 << 2) == 0) {
					tick();
					return;
				}
				break;

			case 13:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					tickTimer();
					return;
				}
				break;

			case 19:
				if ((GameWorld.pausedTypes & 1 << 11) == 0) {
					updatePickup();
					return;
				}
				break;

			case 31:
				if ((GameWorld.pausedTypes & 1 << 6) == 0) {
					think();
					return;
				}
				break;

			case 32:
				if ((GameWorld.pausedTypes & 1 << 7) == 0) {
					thinkAggressive();
					return;
				}
				break;

			case 33:
				if ((GameWorld.pausedTypes & 1 << 8) == 0) {
					updateSwooper();
					return;
				}
				break;

			case 34:
				if ((GameWorld.pausedTypes & 1 << 17) == 0) {
					updateRanged();
					return;
				}
				break;

			case 35:
				if ((GameWorld.pausedTypes & 1 << 5) == 0) {
					updateWaves();
					return;
				}
				break;

			case 36:
				if ((GameWorld.pausedTypes & 1 << 13) == 0) {
					updateMovement();
					return;
				}
				break;

			case 37:
				if ((GameWorld.pausedTypes & 1 << 4) == 0) {
					updateBehavior();
					return;
				}
				break;

			case 38:
				if ((GameWorld.pausedTypes & 1 << 14) == 0) {
					updateControlled();
					return;
				}
				break;

			case 40:
				if ((GameWorld.pausedTypes & 1 << 15) == 0) {
					updateSpawner();
					return;
				}
				break;

			case 41:
				if ((GameWorld.pausedTypes & 1 << 17) == 0) {
					updateWander();
					return;
				}
				break;

			case 51:
				if ((GameWorld.pausedTypes & 1 << 16) == 0) {
					updatePatrol();
					return;
				}
				break;

			case 52:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateFormation();
				}
				break;

			case 53:
				return;

			case 200:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					updateSlots();
					return;
				}
				break;

			case 204:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {

					this.advanceFrame();
					if ((this.flags & 0x40) == 0 && this.isFrameReady()) {
						GameWorld.removeActor(this);
					}
					return;
				}
				break;

			case 201:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					interpolatePosition();
					return;
				}
				break;

			case 202:
				if ((GameWorld.pausedTypes & 1 << 9) == 0) {
					followSelected();
					return;
				}
				break;

			case 205:
				if ((GameWorld.pausedTypes & 1 << 20) == 0) {
					castAreaSpell();
					return;
				}
				break;

			default:
				break;
		}
	}

    /**
     * Draws the actor according to type, at its world position minus the camera. Any type without
     * its own case draws nothing. Any temporary change to posY, a palette or a blend is undone
     * before returning, because sprites are shared through GameWorld.sprites.
     */
    public final void draw(DrawTarget gfx) {

        // flag 0x10: skip drawing
        if ((flags & 0x10) != 0) return;

        switch (type) {
            case 0: {
                int action;
                int[] coords;
                SpriteSheet.setGraphics(gfx);
                GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                if (GameWorld.screenMode == 3) {
                    GameWorld.sprites[11].playFrame(10, GameWorld.frameCounter % 4, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                } else {
                    // In mode 4 the actor is hidden whenever frameCounter % 3 is 0, so it blinks
                    // on 2 of every 3 frames.
                    if (GameWorld.screenMode != 4 || GameWorld.frameCounter % 3 > 0) {
                        // data[0] == 2 draws the body before the beam and any other value draws it
                        // after, which decides whether the beam covers the actor or the actor
                        // covers the beam.
                        if (data[0] == 2) this.drawTo(gfx);
                        action = animData[2];
                        // Beam ends are moved to 1/64-pixel units with a shift of 6, so a
                        // 100-pixel anchor becomes 6400. The bottom end is shifted the same way.
                        if (state == 6 && (action == 19 || action == 11)) {
                            int frameId = GameWorld.sprites[spriteId].getFrameId(animId, this.frame);
                            coords = GameWorld.sprites[spriteId].anchorPoint(frameId, posX, posY);
                            int topBeamX = coords[0] << 6;
                            int topBeamY = coords[1] << 6;
                            int botBeamX = animData[4] << 6;
                            int botBeamY = animData[5] << 6;
                            int beamWidth = animData[3];
                            if ((GameWorld.worldFlags & 1) != 0)
                                GameWorld.drawOverlay(gfx);
                            if (action == 11) {
                                // While hitFlag is set, the beam is skipped when frameCounter % 5
                                // is 0 or 1, so it shows on 3 of every 5 frames. The flag is
                                // cleared on every draw, so each set of the flag covers one frame
                                // only.
                                if (!GameWorld.hitFlag || GameWorld.frameCounter % 5 >= 2)
                                    GameWorld.drawBeam(gfx, botBeamX, botBeamY, topBeamX, topBeamY,
                                            beamWidth, beamWidth, 224);
                                GameWorld.hitFlag = false;
                            } else {
                                GameWorld.drawBeam(gfx, botBeamX, botBeamY, topBeamX, topBeamY,
                                        beamWidth, beamWidth, 218);
                            }
                        }
                        if (data[0] != 2) this.drawTo(gfx);
                        // Integer.MIN_VALUE in animData[15] means there is no cursor, so it is
                        // tested before the cursor is drawn.
                        if ((GameWorld.screenMode == 1 || GameWorld.screenMode == 2) &&
                                animData[15] != Integer.MIN_VALUE &&
                                (state == 3 || state == 4 || state == 5 || state == 6 || state == 2 || state == 0)) {
                            SpriteSheet cursorAnim = GameWorld.sprites[0];
                            int frameId = GameWorld.sprites[spriteId].getFrameId(animId, this.frame);
                            coords = GameWorld.sprites[spriteId].anchorPoint(frameId, posX, posY);
                            cursorAnim.playFrame(animData[15], animData[16], coords[0] - GameWorld.cameraX, coords[1] - GameWorld.cameraY, 0);
                        }
                    }
                }
                return;
            }
            case 7:
                return;
            case 10:
                return;
            default:
                break;
            case 2: {
                // animData[2] holds a height in 1/64-pixel units, so the shift gives whole pixels;
                // only a positive height takes the lifted branch below.
                int height = animData[2] >> 6;
                if (data[1] == 7 && state == 6 &&
                        (timer & 1) == 0) {
                    SpriteSheet auraAnim = GameWorld.sprites[0];
                    SpriteSheet.setGraphics(gfx);
                    if (data[1] == 7 && data[2] == 3)
                        auraAnim.drawFrame(230, posX - 14 - GameWorld.cameraX, posY - 55 - GameWorld.cameraY, 0);
                    else if (data[1] == 7 && data[2] == 1)
                        auraAnim.drawFrame(230, posX + 14 - GameWorld.cameraX, posY - 55 - GameWorld.cameraY, 0);
                    // After the frame is played, break leaves the switch, and nothing follows it
                    // in this method, so this acts as a return. This path draws on even timer
                    // values only.
                    if (timer != 0) {
                        GameWorld.sprites[spriteId].playFrame(0 + data[2], 0, posX - GameWorld.cameraX,
                                posY - GameWorld.cameraY, 0);
                        break;
                    }
                }
                // The body is drawn raised by height, then lowered by amplitude scaled by
                // data[7]/128. For example, data[6]=40 with speeds 10, 5 and 5 gives amplitude
                // 20, and data[7]=64 gives wobbleOffset 10. data holds bytes, so both factors lie
                // in -128..127.
                if (height > 0) {
                    int prevY = posY;
                    posY -= height;
                    int speedX = Math.abs(animData[3] >> 6);
                    int speedY = Math.abs(animData[4] >> 6);
                    int speedZ = Math.abs(animData[5] >> 6);
                    int amplitude = Math.max(0, data[6] - speedX - speedY - speedZ);
                    int wobbleOffset = (amplitude * data[7]) >> 7;
                    posY += wobbleOffset;
                    this.drawTo(gfx);
                    if (data[1] == 5) {
                        // Undoing the lift puts the shadow back at ground level. The kind 5 shadow
                        // also subtracts wobbleOffset, so it lands on the original posY.
                        posY += height;
                        GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY - wobbleOffset, 0);
                    } else if (data[1] == 2) {
                        posY += height;
                        GameWorld.sprites[70].drawFrame(4, posX - GameWorld.cameraX, posY - GameWorld.cameraY + 26, 0);
                    }
                    // posY is restored only after all drawing, so the stored position is the same
                    // after draw returns as before.
                    posY = prevY;
                    break;
                } else {
                    if (data[1] == 8) {
                        if (state == 0) {
                            this.drawTo(gfx);
                            Actor anchor = GameWorld.findActorById(stats[10]);
                            GameWorld.drawLink(gfx, 0x18fd3e5a, anchor.posX - GameWorld.cameraX, anchor.posY - GameWorld.cameraY - 60,
                                    animData[13] - GameWorld.cameraX, animData[14] - GameWorld.cameraY,
                                    animData[15] - GameWorld.cameraX, animData[16] - GameWorld.cameraY);
                            break;
                        } else if ((state == 6 || state == 2 || state == 4) &&
                                timer > stats[1] -
                                        30 &&
                                timer % 2 == 0) {
                            this.drawTo(gfx);
                            Actor anchor = GameWorld.findActorById(stats[10]);
                            GameWorld.drawLink(gfx, 0x18fd3e5a, anchor.posX - GameWorld.cameraX, anchor.posY - GameWorld.cameraY - 60,
                                    animData[13] - GameWorld.cameraX, animData[14] - GameWorld.cameraY,
                                    animData[15] - GameWorld.cameraX, animData[16] - GameWorld.cameraY);
                            break;
                        }
                    } else {
                        this.drawTo(gfx);
                    }
                }
                return;
            }
            case 16:
            case 3:
                // Only sprites with flag 0x1000 are played directly, using the low 3 bits of
                // flags. Otherwise, break leads to the default exit and nothing is drawn.
                if ((GameWorld.sprites[spriteId].flags & 0x1000) != 0) {
                    GameWorld.sprites[spriteId].drawFrame(animId, posX - GameWorld.cameraX, posY - GameWorld.cameraY,
                            flags & 7);
                    return;
                }
                break;
            case 15:
                if ((GameWorld.sprites[spriteId].flags & 0x1000) != 0) {
                    // The blend is set from data[0] and reset to 0 because GameWorld.sprites entries
                    // are shared between actors.
                    GameWorld.sprites[spriteId].setBlend(data[0]);
                    GameWorld.sprites[spriteId].drawFrame(animId, posX - GameWorld.cameraX, posY - GameWorld.cameraY,
                            flags & 7);
                    GameWorld.sprites[spriteId].setBlend(0);
                    return;
                }
                break;
            case 5:
                drawTo(gfx);
                return;
            case 34:
                if (state != -1)
                    drawTo(gfx);
                return;
            case 38: {
                SpriteSheet.setGraphics(gfx);
                GameWorld.sprites[70].drawFrame(3, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                drawTo(gfx);
                if (state == 1 || state == 0) {
                    // The bar shows the remaining part of stats[1], scaled to 22 pixels, and
                    // stats[1] must not be 0. For example, stats[1]=100 and stats[0]=25 give 16.
                    int barW = (stats[1] - stats[0]) * 22 / stats[1];
                    int barX = posX - GameWorld.cameraX - 16;
                    int barY = posY - GameWorld.cameraY - 27;
                    SpriteSheet barAnim = GameWorld.sprites[spriteId];
                    int iconX = posX - GameWorld.cameraX;
                    int iconY = posY - GameWorld.cameraY;
                    barAnim.drawFrame(64, iconX, iconY, 0);
                    // The heading icon blinks, showing on 1 of every 3 ticks while state is 1.
                    if (state == 1 && GameWorld.ticks % 3 < 1) {
                        barAnim.drawFrame(65 + getHeading(), iconX, iconY, 0);
                    }
                    barAnim.playFrame(16, (int) (GameWorld.ticks % 8), barX, barY, 0);
                    gfx.setColor(0x11b7ff);
                    gfx.fillRect(barX + 10, barY + 5, barW, 2);
                }
                return;
            }
            case 36: {
                int prevY = posY;
                SpriteSheet.setGraphics(gfx);
                GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                // The body is drawn 40 pixels above the shadow and posY is put back afterwards.
                posY -= 40;
                drawTo(gfx);
                posY = prevY;
                return;
            }
            case 9: {
                int barX, barY;
                int hpLen;
                if (data[2] != 8 && !GameWorld.hideStatus &&
                        (stats[5] & 0x8) != 0) {
                    // The HP bar is 28 pixels wide against stats[9], which must not be 0. Any
                    // positive HP shows at least 1 pixel. For example, 1 of 100 gives 0, which
                    // becomes 1.
                    hpLen = stats[6] *
                            28 / stats[9];
                    if (stats[6] >
                            0 &&
                            hpLen == 0)
                        hpLen = 1;
                    barX = posX - 14 - GameWorld.cameraX;
                    barY = posY -
                            65 -
                            GameWorld.cameraY;
                    SpriteSheet.setGraphics(gfx);
                    GameWorld.sprites[7].drawFrame(0, barX, barY, 0);
                    // The red bar, whose width comes from stats[16], is drawn first. The green
                    // current-HP bar is then drawn over it, so only the lost part stays red.
                    if (stats[6] < stats[16]) {
                        int dmgW = stats[16] * 28 / stats[9];
                        gfx.setColor(0xff0000);
                        gfx.fillRect(barX, barY + 1, dmgW, 3);
                    }
                    gfx.setColor(0xff00);
                    gfx.fillRect(barX, barY + 1, hpLen, 3);
                }
                SpriteSheet.setGraphics(gfx);
                GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                int variant = data[3];
                SpriteSheet bodyAnim = GameWorld.sprites[spriteId];
                // data[3] indexes unitPalettes and unitBlends, which have 10 entries each, so it must
                // be 0..9. The sprite is shared through GameWorld.sprites, so palette and blend are
                // reset after drawing.
                bodyAnim.paletteIndex = unitPalettes[variant];
                bodyAnim.setBlend(unitBlends[variant]);
                drawTo(gfx);
                bodyAnim.paletteIndex = -1;
                bodyAnim.setBlend(0);
                if (data[0] != 3 &&
                        (state ==
                                1 ||
                                state == 2)) {
                    // hpLen is reused here as a marker flag, where -1 means no marker is drawn.
                    hpLen = -1;
                    boolean hasStarter = GameWorld.findScript(0, slot) >= 0;
                    if (hasStarter) {
                        hpLen = 1;
                    } else if (data[6] != 0 && GameWorld.counters[2] != 1 &&
                            GameWorld.eventAt(
                                    GameWorld.eventIndex) != Integer.MIN_VALUE) {
                        hpLen = 1;
                    }
                    if (hpLen != -1)
                        GameWorld.sprites[3].drawFrame(1, posX - GameWorld.cameraX, posY -
                                GameWorld.cameraY - 64, 0);
                }
                if (state == 12) {
                    int icon;
                    int offset;
                    // Below 43, icon 115 cycles through frames 0..3. From 43 up, icon 116 plays
                    // frame stats[14]-43. A negative stats[14] gives a negative offset and draws
                    // nothing.
                    if (stats[14] < 43) {
                        icon = 115;
                        offset = stats[14] % 4;
                    } else {
                        icon = 116;
                        offset = stats[14] - 43;
                    }
                    if (offset >= 0)
                        GameWorld.sprites[0].playFrame(icon, offset, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                }
                return;
            }
            case 11: {
                // The lift in animData[7] (1/64-pixel units) applies to every branch of the inner
                // switch and is undone after it.
                posY -= animData[7] >> 6;
                switch (animData[0]) {
                    default:
                        drawTo(gfx);
                        break;
                    // These cases have no break, so after drawGlow they fall through into drawTo
                    // below. drawGlow gets the already-lifted position in 1/64-pixel units.
                    case 0:
                    case 3:
                    case 6:
                    case 14:
                    case 17:
                        GameWorld.drawGlow(gfx, posX << 6, posY << 6);
                    case 1:
                    case 2:
                    case 8:
                    case 9:
                    case 12:
                    case 13:
                    case 15:
                    case 16:
                    case 18:
                    case 20:
                    case 22:
                    case 23:
                    case 30:
                        drawTo(gfx);
                        break;
                    case 21:
                    case 25:
                        SpriteSheet shadowSheet = GameWorld.sprites[70];
                        SpriteSheet.setGraphics(gfx);
                        // The shadow is drawn at ground level by briefly undoing the lift, and the
                        // lift is reapplied before the body is drawn.
                        posY += animData[7] >> 6;
                        shadowSheet.drawFrame(2, posX - GameWorld.cameraX + 1,
                                posY - GameWorld.cameraY + 4, 0);
                        posY -= animData[7] >> 6;
                        drawTo(gfx);
                        break;
                }
                posY += animData[7] >> 6;
                return;
            }
            case 12: {
                if ((flags & 0x10) == 0 && state != 3 && state != 0) {
                    if (state != 13 && state != 3 && state != 15 && state != 16)
                        GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                    // data[12] indexes soldierBlends and soldierPalettes, which have 7 entries each, so
                    // it must be 0..6. Blend and palette are reset because the sprite is shared.
                    int variant = data[12];
                    SpriteSheet bodyAnim = GameWorld.sprites[spriteId];
                    bodyAnim.setBlend(soldierBlends[variant]);
                    bodyAnim.paletteIndex = soldierPalettes[variant];
                    drawTo(gfx);
                    bodyAnim.paletteIndex = -1;
                    bodyAnim.setBlend(0);
                }
                return;
            }
            case 32: {
                if (state != 0) {
                    SpriteSheet.setGraphics(gfx);
                    if (state != 5) {
                        GameWorld.sprites[70].drawFrame(2, posX - GameWorld.cameraX + 1,
                                posY - GameWorld.cameraY + 5, 0);
                        drawTo(gfx);
                    } else {
                        GameWorld.sprites[70].drawFrame(3, posX - GameWorld.cameraX + 1,
                                posY - GameWorld.cameraY + 4, 0);
                        // In state 5 the body is raised by animData[2] (1/64-pixel units) with a
                        // different shadow frame, and posY is restored afterwards.
                        posY -= animData[2] >> 6;
                        drawTo(gfx);
                        posY += animData[2] >> 6;
                    }
                }
                return;
            }
            case 13: {
                int suffixText;
                StyledText label = null;
                int labelWidth;
                int labelHeight;
                int lineHeight;
                short labelState = stats[0];
                suffixText = stats[3];
                switch (labelState) {
                    case 0:
                        Font.load(GameWorld.fontData);
                        lineHeight = Font.lineHeight();
                        if (suffixText != -1) {
                            StyledText mainText = Font.label(stats[2], null);
                            label = new StyledText(100, 0);
                            label.append(mainText);
                            label.append(Font.label(stats[3], null));
                            if (stats[4] > 0) {
                                if (stats[5] == 1)
                                    label.appendString(" + ");
                                else if (stats[5] == 2)
                                    label.appendString(" - ");
                            }
                            label.append(new StyledText("" + stats[4]));
                        } else {
                            if (stats[5] == 0) {
                                label = Font.label(stats[2], null);
                            } else {
                                label = new StyledText(100, 0);
                                label.append(Font.label(stats[2], null));
                                if (stats[4] > 0) {
                                    if (stats[5] == 1)
                                        label.appendString(" + ");
                                    else if (stats[5] == 2)
                                        label.appendString(" - ");
                                }
                                label.append(new StyledText("" + stats[4]));
                            }
                        }
                        // The width has a 4-pixel margin. The panel below is centred on labelX, and
                        // the text gets the alignment bits from stats[6].
                        labelWidth = 4 + Font.width(label);
                        labelHeight = lineHeight + 2;
                        int labelX = posX - GameWorld.cameraX;
                        int labelY = posY - GameWorld.cameraY;
                        if ((stats[6] & 0x4) != 0) {
                            // A label that sticks out past the left edge snaps to x=1 if at least
                            // half of it is on screen. Otherwise it is pushed fully off screen.
                            // The right edge is handled the same way against Viewport.width.
                            if (labelX <= 0) {
                                if (labelX + labelWidth / 2 >= 0)
                                    labelX = 1;
                                else
                                    labelX = -labelWidth - 4;
                            } else if (labelX + labelWidth + 2 >=
                                    Viewport.width) {
                                if (labelX + labelWidth / 2 + 2 <=
                                        Viewport.width)
                                    labelX = Viewport.width - labelWidth - 2;
                                else
                                    labelX = Viewport.width;
                            }
                        } else if ((stats[6] & 0x1) != 0) {
                            if (labelX - labelWidth / 2 < 0) {
                                if (labelX >= 0)
                                    labelX = labelWidth / 2;
                                else
                                    labelX = -labelWidth - 4;
                            } else if (labelX + labelWidth / 2 >
                                    Viewport.width) {
                                if (labelX <= Viewport.width + labelWidth / 2)
                                    labelX = Viewport.width - labelWidth / 2;
                                else
                                    labelX = Viewport.width + labelWidth;
                            }
                        } else if ((stats[6] & 0x8) != 0) {
                            if (labelX + labelWidth < 0) {
                                if (labelX + labelWidth + labelWidth / 2 >
                                        0)
                                    labelX = -labelWidth;
                                else
                                    labelX = -2 * labelWidth - 4;
                            } else if (labelX > Viewport.width) {
                                if (labelX - labelWidth / 2 < Viewport.width)
                                    labelX = Viewport.width;
                                else
                                    labelX = Viewport.width + labelWidth +
                                            2;
                            }
                        }
                        GameWorld.drawPanel(gfx, 0xa0000000, labelX - (labelWidth >> 1),
                                labelY - (labelHeight - 1), labelWidth, labelHeight);
                        Font.draw(label, labelX, labelY, stats[6]);
                        return;
                    case 1:
                        Font.load(GameWorld.fontData);
                        lineHeight = Font.lineHeight();
                        label = Font.label(stats[2], null);
                        // Text wraps at 122 pixels, and the box adds 10 pixels of padding on each
                        // side to make 142. Wrapped text is capped at 6 lines. A single line
                        // shrinks the box to the text width plus 20.
                        short[] lineEnds = Font.wrap(label, 122);
                        labelWidth = 142;

                        if (lineEnds[0] > 6)
                            lineEnds[0] = 6;
                        if (lineEnds[0] == 1)
                            labelWidth = Font.width(label) + 20;

                        // For example, a 12-pixel line height with 3 lines gives 56.
                        labelHeight = lineHeight * lineEnds[0] + 20;

                        int boxX = posX - GameWorld.cameraX;
                        int boxY = posY - GameWorld.cameraY;
                        labelState = stats[6];

                        // Bits 0x1 and 0x8 centre or right-align the box on x. Bits 0x2 and 0x20
                        // centre or bottom-align it on y.
                        if ((labelState & 0x1) != 0)
                            boxX -= labelWidth >> 1;
                        else if ((labelState & 0x8) != 0)
                            boxX -= labelWidth;
                        if ((labelState & 0x2) != 0)
                            boxY -= labelHeight >> 1;
                        else if ((labelState & 0x20) != 0)
                            boxY -= labelHeight;
                        // The clip is saved here and put back after the text, so later drawing is
                        // not clipped to the box.
                        int oldX = gfx.getClipX(), oldY = gfx.getClipY();
                        int oldW = gfx.getClipWidth(), oldH = gfx.getClipHeight();
                        if (boxX <= 0) {
                            if (boxX + labelWidth / 2 >= 0)
                                boxX = 1;
                            else
                                boxX = -labelWidth - 4;
                        } else if (boxX + labelWidth + 2 >=
                                Viewport.width) {
                            if (boxX + labelWidth / 2 + 2 <=
                                    Viewport.width)
                                boxX = Viewport.width - labelWidth - 2;
                            else
                                boxX = Viewport.width;
                        }
                        if (boxY <= 0) {
                            if (boxY + labelHeight / 2 + 2 >= 0)
                                boxY = 1;
                            else
                                boxY = -labelHeight - 4;
                        } else if (boxY + labelHeight + 2 >=
                                Viewport.height) {
                            if (boxY + labelHeight / 2 + 2 <=
                                    Viewport.height)
                                boxY = Viewport.height - labelHeight - 2;
                            else
                                boxY = Viewport.height;
                        }
                        gfx.setClip(boxX - 1, boxY - 1, labelWidth +
                                1, labelHeight + 2);
                        GameWorld.drawPanel(gfx, 0xa0000000, boxX - 1, boxY - 1,
                                labelWidth + 2, labelHeight +
                                        2);
                        SpriteSheet pinIcon = GameWorld.sprites[2];
                        SpriteSheet.setGraphics(gfx);
                        pinIcon.drawFrame(4, boxX + (labelWidth >> 1),
                                boxY - 1, 0);
                        pinIcon.drawFrame(4, boxX + (labelWidth >> 1),
                                boxY + labelHeight, 0);
                        Font.bind(gfx);
                        Font.drawLines(label, lineEnds, 1, lineEnds[0], boxX +
                                10, boxY + 10, 0);
                        gfx.setClip(oldX, oldY, oldW, oldH);
                        break;
                    default:
                        break;
                }
                return;
            }
            case 19: {
                int frameX;
                int frameY;
                if (GameWorld.selectedActor != null && GameWorld.selectedActor == this && data[0] == 35) {
                    GameWorld.view.renderFocus(gfx);
                }
                if (data[2] == 0) {
                    SpriteSheet animation = GameWorld.sprites[0];

                    // This draws animData[0]+1 markers from the (x, y) pairs that start at
                    // stats[1], so stats needs at least 2*animData[0]+3 entries. The last marker
                    // gets frame 30 and earlier ones get higher frames. For example, with
                    // animData[0]=2, the first pair gets frame 32.
                    for (int r = 0; r <= animData[0]; r++) {
                        frameX = stats[(1 + (r << 1))] - GameWorld.cameraX;
                        frameY = stats[(2 + (r << 1))] - GameWorld.cameraY;
                        int markerFrame = 30 + (animData[0] - r);
                        SpriteSheet.setGraphics(gfx);
                        animation.playAt(markerFrame, frameX, frameY, Graphics.TOP | Graphics.HCENTER);
                    }

                    return;
                }

                this.drawTo(gfx);

                if (GameWorld.lookupValue(data[0]) != Integer.MIN_VALUE) {
                    GameWorld.drawIconAt(gfx, posX, posY - 12);
                }
                return;
            }
            case 33: {
                int auraStart;
                int auraDuration;
                SpriteSheet bodyAnim = GameWorld.sprites[spriteId];
                // Each draw uses up one tick of the countdown in animData[14]. When it reaches 0,
                // animData[13] is set back to -1 so the aura stops. Drawing therefore changes
                // state, and calling draw twice in a frame shortens the aura.
                if (animData[13] != -1 &&
                        animData[14] >
                                0) {
                    animData[14]--;
                    auraStart = animData[13];
                    auraDuration = animData[14];
                    int auraX = animData[15] - GameWorld.cameraX;
                    int auraY = animData[16] - GameWorld.cameraY;
                    bodyAnim.playFrame(auraStart, auraDuration, auraX, auraY, 0);
                    if (animData[14] == 0)
                        animData[13] = -1;
                }
                bodyAnim.playFrame(animId, frame, posX - GameWorld.cameraX, posY -
                        GameWorld.cameraY - animData[0], flags & 7);
                gfx.setColor(0x4350e);
                gfx.plot(posX - GameWorld.cameraX - 3, posY - GameWorld.cameraY - 2);
                return;
            }
            case 31:
                if (state != 0) {
                    GameWorld.sprites[spriteId].setBlend(data[0]);
                    this.drawTo(gfx);
                    GameWorld.sprites[spriteId].setBlend(0);
                }
                return;
            case 41:
                if (state == 0) return;
                this.drawTo(gfx);
                return;
            case 35: {
                if ((flags & 0x10) != 0 || data[2] == 0) return;
                if (stats[16] != -1)
                    GameWorld.sprites[spriteId].playFrame(stats[16], stats[17], stats[14] -
                            GameWorld.cameraX, stats[15] - GameWorld.cameraY, 0);
                if (state != 0 &&
                        state != 3) {
                    if (state == 9) {
                        int objectY = posY;
                        if (stats[5] == 0) {
                            posY += GameWorld.lift + 18;
                        } else if (stats[5] == 2) {
                            posY -= 18;
                        }
                        drawTo(gfx);
                        posY = objectY;
                    } else {
                        drawTo(gfx);
                    }
                }
                if (stats[11] != -1)
                    GameWorld.sprites[spriteId].playFrame(stats[11], stats[12], stats[9] -
                            GameWorld.cameraX, stats[10] - GameWorld.cameraY, 0);
                int barW;
                int barX;
                int barY;
                int dmgW;
                int barFrame;
                int tranFrame;
                SpriteSheet barAnim;
                if (data[2] == 2) {
                    if ((flags & 0x400) == 0) {
                        // Both widths are scaled to a 28-pixel bar against stats[20], which must
                        // not be 0. The red bar of width dmgW is drawn first, and the green bar of
                        // width barW is drawn over it.
                        barW = stats[19] * 28 / stats[20];
                        dmgW = stats[21] *
                                28 / stats[20];
                        barX = -(barW / 2);
                        int framePos = GameWorld.sprites[spriteId].getFrameId(stats[11], stats[12]);
                        int[] coord = GameWorld.sprites[spriteId].anchorPoint(framePos, stats[9], stats[10]);
                        barX = coord[0] - GameWorld.cameraX + barX;
                        barY = coord[1] - GameWorld.cameraY - 25;
                        if (dmgW == barW || ((stats[21] >> 2) & 1) ==
                                0) {
                            barAnim = GameWorld.sprites[7];
                            SpriteSheet.setGraphics(gfx);
                            barAnim.drawFrame(0, barX, barY, 0);
                        }
                        gfx.setColor(0xff0000);
                        gfx.fillRect(barX, barY + 1, dmgW, 3);
                        gfx.setColor(0xff00);
                        gfx.fillRect(barX, barY + 1, barW, 3);
                        if (stats[22] !=
                                stats[19] &&
                                stats[19] > 0) {
                            barFrame = 115;
                            tranFrame = (int) ((GameWorld.ticks >> 1) % 4);
                            // A gap under 168 chooses frame 7 - gap/24, capped at 6. For example,
                            // a gap of 48 gives frame 5. A larger gap cycles frames 0..3 of frame
                            // set 115 every two ticks.
                            if (stats[22] - stats[19] < 168) {
                                barFrame = 116;
                                tranFrame = 7 -
                                        (stats[22] - stats[19]) /
                                                24;
                                if (tranFrame >= 7) tranFrame = 6;
                            }
                            if (tranFrame >= 0)
                                GameWorld.sprites[0].playFrame(barFrame, tranFrame, barX + 10, barY + 65, 0);
                        }
                    }
                }
                if ((flags & 0x400) == 0) {
                    // Width is stats[2]/stats[3] of 28 pixels, and stats[3] must not be 0. Any
                    // positive value shows at least 1 pixel. For example, 1 of 100 gives 0, which
                    // becomes 1.
                    barW = stats[2] *
                            28 / stats[3];
                    if (stats[2] > 0 &&
                            barW == 0)
                        barW = 1;
                    dmgW = stats[4] * 28 / stats[3];
                    barX = -(barW / 2);
                    barY = 0;
                    // Heading 0 puts the bar above and heading 2 below. Heading 3 makes it end
                    // at the actor's x, and heading 1 makes it start there. Any other value
                    // leaves it centred on the actor's position.
                    if (getHeading() == 0) {
                        barY = -34;
                    } else if (getHeading() == 2) {
                        barY = 34;
                    } else if (getHeading() == 3) {
                        barX = -barW;
                        barY = -26;
                    } else if (getHeading() == 1) {
                        barX = 0;
                        barY = -26;
                    }
                    int offX = barX;
                    barX = posX -
                            GameWorld.cameraX +
                            offX;
                    barY = posY -
                            GameWorld.cameraY +
                            barY;
                    if (data[2] == 2) {
                        int framePos = GameWorld.sprites[spriteId].getFrameId(animId, frame);
                        int[] coord = GameWorld.sprites[spriteId].anchorPoint(framePos, posX, posY);
                        barX = coord[0] - GameWorld.cameraX + offX;
                        barY = coord[1] - GameWorld.cameraY - 30;
                    }
                    barAnim = GameWorld.sprites[7];
                    SpriteSheet.setGraphics(gfx);
                    barAnim.drawFrame(0, barX, barY, 0);
                    gfx.setColor(0xff0000);
                    gfx.fillRect(barX, barY + 1, dmgW, 3);
                    gfx.setColor(0xff2222);
                    gfx.fillRect(barX, barY + 1, barW, 3);
                }
                return;
            }
            case 37: {
                // The body is drawn 44 pixels up and posY is restored before the shadow, so the
                // shadow stays at ground level.
                posY -= 44;
                switch (state) {
                    case 0:
                        this.drawTo(gfx);
                        break;
                    case 1:
                    case 2:
                    case 5:
                        int icon = stats[10];
                        GameWorld.sprites[spriteId].drawFrame(icon, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                        break;
                    case 3:
                        SpriteSheet sheet = GameWorld.sprites[spriteId];
                        int angleFrame;
                        if (data[0] == 1) {
                            // stats[3] indexes clockwiseFrames when data[0] is 1 and counterclockwiseFrames
                            // otherwise, so it must be in range for whichever table is used.
                            angleFrame = clockwiseFrames[stats[3]];
                        } else {
                            angleFrame = counterclockwiseFrames[stats[3]];
                        }
                        sheet.drawFrame(angleFrame, posX -
                                GameWorld.cameraX, posY -
                                GameWorld.cameraY, 0);
                        break;
                    case 4:
                        if (data[1] == 0) {
                            SpriteSheet iconSheet = GameWorld.sprites[spriteId];
                            int sideIcon = 18;
                            if (stats[5] == 1) sideIcon = 22;
                            iconSheet.drawFrame(sideIcon, posX -
                                    GameWorld.cameraX, posY -
                                    GameWorld.cameraY, 0);
                        } else if (data[1] == 1) {
                            if (animData[1] != -1) {
                                SpriteSheet iconSheet = GameWorld.sprites[0];
                                if (stats[5] == 1) {
                                    // The icon sits 17 pixels to the left when stats[5] is 1 and
                                    // 17 pixels to the right otherwise.
                                    iconSheet.playFrame(animData[1], animData[2], posX - 17 - GameWorld.cameraX, posY - 14 - GameWorld.cameraY, 0);
                                } else {
                                    iconSheet.playFrame(animData[1], animData[2], posX + 17 - GameWorld.cameraX, posY - 14 - GameWorld.cameraY, 0);
                                }
                            }
                            this.drawTo(gfx);
                        } else if (data[1] == 2) {
                            SpriteSheet iconSheet = GameWorld.sprites[spriteId];
                            int sideIcon = 18;
                            if (stats[5] == 1) sideIcon = 22;
                            iconSheet.drawFrame(sideIcon, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                        }
                        break;
                    default:
                        break;
                }
                posY += 44;
                GameWorld.sprites[70].drawFrame(1, posX - GameWorld.cameraX, posY - GameWorld.cameraY, 0);
                return;
            }
            case 53:
                return;
            case 40: {
                if (state == 0 || (data[0] != 1 && data[0] != 0))
                    return;
                this.drawTo(gfx);
                return;
            }
            case 51: {
                if (state != 0) {
                    if (animData[1] != -1) {
                        GameWorld.sprites[16].playFrame(animData[1], animData[2], posX - GameWorld.cameraX,
                                posY - GameWorld.cameraY, 0);
                    }
                    if (stats[4] == 2) {
                        int barX = posX -
                                14 -
                                GameWorld.cameraX;
                        int barY = posY -
                                80 -
                                GameWorld.cameraY;
                        // stats[3] in 0..60 fills 0..28 pixels. For example, 30 gives 14.
                        int barW = stats[3] *
                                28 / 60;
                        SpriteSheet barAnim = GameWorld.sprites[7];
                        SpriteSheet.setGraphics(gfx);
                        barAnim.drawFrame(0, barX, barY, 0);
                        gfx.setColor(0xff00);
                        gfx.fillRect(barX, barY + 1, barW, 3);
                    }
                    if (state != 2 &&
                            state != 5)
                        this.drawTo(gfx);
                }
                return;
            }
            case 200: {
                int maxOff = stats[13];
                SpriteSheet fxAnim = GameWorld.sprites[spriteId];
                SpriteSheet.setGraphics(gfx);
                // each effect record spans 11 entries
                for (int i = 14; i < maxOff; i += 11) {
                    if (stats[i] != 0) {
                        int effX = 0;
                        int effY = 0;
                        // Flag 0x40 makes the record's position absolute; without it, the position
                        // is relative to the actor.
                        if ((stats[i] & 0x40) == 0) {
                            effX = this.posX;
                            effY = this.posY;
                        }
                        // This equals effX - cameraX + (stats[i+2] >> 6), so the x offset is in
                        // 1/64-pixel units.
                        effX -= GameWorld.cameraX - (stats[i + 2] >> 6);
                        effY -= GameWorld.cameraY;
                        // With flag 0x2, the y offset is stats[i+3] minus stats[i+4], both in
                        // 1/64-pixel units.
                        if ((stats[i] & 0x2) != 0) {
                            effY += ((stats[i + 3] - stats[i + 4]) >> 6);
                        } else {
                            effY += (stats[i + 3] >> 6);
                        }
                        fxAnim.playFrame(stats[i + 8], stats[i + 9], effX, effY, 0);
                    }
                }

                return;
            }
            case 201:
                drawMarker(gfx);
                return;
            case 204:
                drawTo(gfx);
                return;
            case 205:
                if (spriteId < 0) return;
                this.drawTo(gfx);
                return;
            case 202: {
                if (state == 0) return;
                // Integer.MIN_VALUE in posX means the actor has no position yet.
                if (this.posX ==
                        Integer.MIN_VALUE)
                    return;
                SpriteSheet cornerAnim = GameWorld.sprites[11];
                SpriteSheet.setGraphics(gfx);
                switch (state) {
                    case 1:
                    case 4:
                        int dx = 12;
                        int dy = 12;
                        if (state == 4)
                            if (stats[1] != 0) {
                                // Both offsets go from 12 when stats[0] is 0 down to 3 when
                                // stats[0] equals stats[1]. For example, 5 of 10 gives 7. The
                                // stats[1] test keeps the division from dividing by zero.
                                dx = 3 + 9 * (stats[1] - stats[0]) / stats[1];
                                dy = 3 + 9 * (stats[1] - stats[0]) / stats[1];
                            }
                        int cornerFrame = 0;
                        if (state == 4) {
                            cornerFrame = 23;
                        }
                        // An odd stats[0] moves every corner to the next frame, so the frames
                        // alternate as stats[0] changes.
                        if (stats[0] %
                                2 == 1) cornerFrame++;
                        cornerAnim.drawFrame(cornerFrame + 2, posX - dx - GameWorld.cameraX, posY - dy - GameWorld.cameraY, 0);
                        cornerAnim.drawFrame(cornerFrame + 4, posX + dx - GameWorld.cameraX, posY - dy - GameWorld.cameraY, 0);
                        cornerAnim.drawFrame(cornerFrame, posX - GameWorld.cameraX, posY + dy - GameWorld.cameraY, 0);
                        break;
                    case 5:
                    case 6:
                        drawTo(gfx);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * True only for the twelve listed types; every other type, including 0, 5, 10 and 33, counts
     * as not movable.
     */
    final boolean isMovable() {
        if (type == 2 || type == 7 || type == 9 || type == 19 || type == 12 || type == 34 || type == 16 || type == 32 || type == 31 || type == 40 || type == 35 || type == 51) {
            return true;
        }
        return false;
    }

    /**
     * The type must already be set. The common header is slot, x and y, followed by the fields for
     * the type. data, stats and animData must already be sized for the type, except animData for
     * types 7 and 52, which is allocated here from the stored count.
     */
    final Actor load(IndexedResourceStream in) {
        try {
            this.slot = in.readShort();
            posX = in.readShort();
            posY = in.readShort();
            switch (type) {
                case 0: {
                    byte dir = (byte) in.read();
                    // Integer.MIN_VALUE marks the state as not yet set.
                    state = Integer.MIN_VALUE;
                    timer = 0;
                    flags |= 1 << 16;
                    setPosition(posX, posY, dir);
                    break;
                }
                case 2: {
                    this.data[0] = (byte) in.read();
                    this.state = (byte) in.read();
                    this.data[1] = (byte) in.read();
                    this.data[2] = (byte) in.read();
                    this.data[3] = (byte) in.read();
                    this.animData[10] = in.readInt();
                    this.data[9] = (byte) in.read();
                    this.data[10] = (byte) in.read();
                    this.stats[1] = in.readShort();
                    this.stats[6] = in.readShort();
                    this.stats[7] = in.readShort();
                    this.stats[0] = in.readShort();
                    this.stats[8] = in.readShort();
                    this.stats[9] = in.readShort();
                    this.stats[10] = in.readShort();
                    // A stored -1 means no state, so bit 4 of flags is set and the state becomes
                    // 0.
                    if (this.state == -1) {
                        this.flags |= 1 << 4;
                        this.state = 0;
                    }
                    // stateStep is 0 for kind 10, and for kind 13 unless data[3] is 13, 18 or 16.
                    // It is 2 for kind 12 and 1 otherwise.
                    if (this.data[1] == 10 || (this.data[1] == 13 && this.data[3] != 13 && this.data[3] != 18 && this.data[3] != 16)) {
                        this.stateStep = 0;
                    } else if (this.data[1] == 12) {
                        this.stateStep = 2;
                    } else {
                        this.stateStep = 1;
                    }
                    this.animData[11] = 80;
                    this.stats[2] = 64;
                    this.stats[3] = 800;
                    this.stats[4] = 30;
                    this.stats[5] = 25;
                    // data[5] is derived from the kind stored in data[1]
                    switch (this.data[1]) {
                        case 0:
                            this.data[5] = 5;
                            break;
                        case 1:
                            this.data[5] = 2;
                            break;
                        case 2:
                            this.data[5] = 4;
                            break;
                        case 3:
                            this.data[5] = 3;
                            break;
                        case 4:
                            this.data[5] = 8;
                            break;
                        case 5:
                            this.data[5] = 1;
                            break;
                        case 6:
                        case 8:
                        case 9:
                            this.data[5] = 0;
                            this.data[4] = 0;
                            this.flags |= 1 << 10;
                            break;
                        case 7:
                            this.data[5] = 12;
                            break;
                        case 10:
                            this.data[5] = 0;
                            break;
                        case 11:
                            this.data[5] = 9;
                            break;
                        case 12:
                            this.flags |= 1 << 10;
                            this.data[5] = 0;
                            break;
                        case 13:
                            this.data[5] = 10;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 7: {
                    this.stats[0] = (short) in.read();
                    this.stats[1] = in.readShort();
                    this.stats[2] = in.readShort();
                    this.state = in.read();

                    if (this.state == 1) this.flags |= 8;
                    this.stats[3] = (short) in.read();
                    this.stats[4] = in.readShort();
                    this.stats[5] = (short) in.read();
                    this.stats[6] = in.readShort();

                    // A stats[6] of -1 makes stats[5] equal to the count in stats[0].
                    if (this.stats[6] == -1) {
                        this.stats[5] = this.stats[0];
                    }

                    // The count is an unsigned byte, so animData holds 0 to 255 entries; a count
                    // of 0 leaves it empty.
                    this.animData = new int[this.stats[0]];
                    int i = 0;
                    while (i < this.stats[0]) {
                        this.animData[i] = in.readShort();
                        i++;
                    }
                    break;
                }
                case 9: {
                    this.setHeading(in.read());
                    this.data[2] = (byte) in.read();
                    this.data[3] = (byte) in.read();
                    this.stats[6] = in.readShort();
                    this.stats[5] = (short) (in.read() & 255);
                    this.stats[2] = in.readShort();
                    this.data[4] = (byte) in.read();
                    this.data[5] = (byte) in.read();
                    this.stats[15] = in.readShort();
                    // data[3] indexes unitSprites, so it must lie between 0 and 9.
                    this.spriteId = unitSprites[this.data[3]];

                    this.stats[9] = this.stats[6];
                    this.flags |= 1 << 17;
                    this.stats[16] = this.stats[6];

                    // Only bit 0x40 of the unsigned byte in stats[5] is tested here.
                    if ((this.stats[5] & 0x40) != 0) this.data[6] = 4;

                    this.stats[10] = (short) this.posX;
                    this.stats[11] = (short) this.posY;

                    // A positive stats[2] names another actor whose position becomes the home
                    // point. If that actor is not found, stats[0] and stats[1] keep their previous
                    // values.
                    if (this.stats[2] > 0) {
                        Actor ref = GameWorld.findActorById(this.stats[2]);
                        if (ref != null) {
                            this.stats[0] = (short) ref.posX;
                            this.stats[1] = (short) ref.posY;
                        }
                    } else {
                        this.stats[0] = (short) this.posX;
                        this.stats[1] = (short) this.posY;
                    }

                    this.stats[19] = 0;

                    if (this.data[5] >= 10) {
                        int chance = this.data[5];
                        int[] slots = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
                        int k = slots.length - 1;
                        // Shuffles slots from the top down, swapping position k with one chosen
                        // from 0 to k-1; the loop stops before k reaches 1.
                        while (k > 1) {
                            int idx = Math.abs(GameWorld.random.nextInt()) % k;
                            int temp = slots[k];
                            slots[k] = slots[idx];
                            slots[idx] = temp;
                            --k;
                        }
                        // Each value in slots below step sets one bit, and slots is a permutation
                        // of 0 to 9, so exactly step bits are set. For example, a data[5] of 35
                        // gives step 3 and three bits in stats[19]; 100 or more sets all ten, and
                        // under 10 leaves the mask at 0.
                        int step = chance / 10;
                        int j = 0;
                        while (j < 10) {
                            if (slots[j] < step) {
                                this.stats[19] |= 1 << j;
                            }
                            ++j;
                        }
                    }

                    if (this.data[2] == 8) this.stateStep = 2;
                    this.setState(1);
                    break;
                }
                case 53:
                    this.data[0] = (byte) in.read();
                    break;
                case 52: {
                    this.stats[0] = (short) in.read();
                    this.stats[1] = in.readShort();
                    this.stats[2] = in.readShort();
                    this.animData = new int[this.stats[0]];
                    int i = 0;
                    while (i < this.stats[0]) {
                        this.animData[i] = in.readShort();
                        ++i;
                    }
                    break;
                }
                case 12: {
                    this.setHeading(in.read());
                    this.data[8] = (byte) in.read();
                    this.data[12] = (byte) in.read();
                    // data[12] indexes soldierSprites, so it must lie between 0 and 6.
                    this.spriteId = soldierSprites[this.data[12]];
                    this.data[9] = (byte) in.read();
                    this.state = in.read() & 255;
                    if (this.state == 0) {
                        this.flags |= 1 << 4;
                    }
                    this.data[19] = (byte) in.read();
                    // Clamped from above only; negative bytes are kept.
                    if (this.data[19] > 10) {
                        this.data[19] = 10;
                    }
                    this.data[10] = (byte) in.read();
                    this.data[11] = (byte) in.read();
                    // data[18] and data[20] are data[11] halved and quartered with the sign kept;
                    // for example, 12 gives 6 and 3.
                    this.data[18] = (byte) (this.data[11] >> 1);
                    this.data[20] = (byte) (this.data[11] >> 2);
                    this.stats[2] = in.readShort();
                    this.stats[5] = this.stats[2];
                    this.stats[3] = this.stats[2];
                    this.data[24] = (byte) in.read();
                    this.data[23] = (byte) in.read();
                    this.stats[4] = in.readShort();
                    this.stats[6] = in.readShort();
                    this.data[26] = (byte) in.read();
                    this.animData[0] = in.readInt();
                    this.stats[15] = in.readShort();
                    // The byte cast turns stored values 128 to 255 negative in stats[16].
                    this.stats[16] = (byte) in.read();
                    this.stats[0] = (short) this.posX;
                    this.stats[1] = (short) this.posY;
                    if (this.data[8] == 3) {
                        this.data[4] = 30;
                    }
                    this.timer = 0;
                    break;
                }
                case 34: {
                    // The index must be 0 or 1, the only entries in rangedSprites.
                    byte index = this.data[0] = (byte) in.read();
                    this.spriteId = rangedSprites[index];
                    this.state = this.data[2] = (byte) in.read();
                    // state keeps the first byte, while data[2] ends up holding the second one.
                    this.data[2] = (byte) in.read();
                    this.data[3] = -1;
                    this.stats[2] = -1;
                    this.target = null;
                    break;
                }
                case 10: {
                    this.data[0] = (byte) in.read();
                    this.stats[0] = in.readShort();
                    this.stats[1] = in.readShort();
                    this.stats[2] = in.readShort();
                    break;
                }
                case 35: {
                    this.setHeading(in.read());
                    this.state = in.read() & 255;
                    this.stats[2] = in.readShort();
                    this.stats[23] = in.readShort();
                    this.stats[24] = in.readShort();
                    this.spriteId = 24;
                    this.timer = 0;
                    break;
                }
                case 40: {
                    this.data[0] = (byte) in.read();
                    this.data[1] = (byte) in.read();
                    this.data[4] = (byte) in.read();
                    this.data[2] = (byte) in.read();
                    this.data[3] = (byte) in.read();
                    this.stats[0] = in.readShort();
                    this.stats[2] = in.readShort();
                    this.timer = 0;
                    if (this.data[1] == 0) {
                        this.state = 1;
                    } else {
                        this.state = 5;
                    }
                    this.spriteId = 46;
                    break;
                }
                case 5: {
                    this.spriteId = in.read();
                    this.animId = in.read();
                    this.flags |= in.read();
                    this.stateStep = in.read();
                    break;
                }
                case 32: {
                    this.setHeading(in.read());
                    this.state = 2;
                    this.spriteId = 19;
                    this.stats[0] = (short) this.posX;
                    this.stats[1] = (short) this.posY;
                    this.timer = 0;
                    break;
                }
                case 31: {
                    this.setHeading(in.read());
                    this.state = 2;
                    this.spriteId = 18;
                    this.stats[0] = (short) this.posX;
                    this.stats[1] = (short) this.posY;
                    this.data[0] = (byte) in.read();
                    int flag = in.read();
                    this.flags |= flag;
                    this.timer = 0;
                    break;
                }
                case 3:
                case 15:
                case 16: {
                    this.spriteId = in.read();
                    this.animId = in.read();
                    this.flags |= in.read();
                    this.stateStep = in.read();
                    // Type 15 carries one extra byte after the four it shares with types 3 and 16.
                    if (type == 15) {
                        this.data[0] = (byte) in.read();
                    }
                    break;
                }
                case 19: {
                    this.data[0] = (byte) in.read();
                    // The byte lands in bits 22 to 29 of flags; for example, 3 sets bits 22 and
                    // 23. Flags is only ORed, so bits already set stay set.
                    int val = in.read() << 22;
                    this.flags |= val;
                    this.stats[0] = in.readShort();
                    this.spawn(this.data[0], this.posX, this.posY, this.posX, this.posY, -1);
                    this.data[2] = 1;
                    break;
                }
                case 37: {
                    // If the short cannot be read, stats[15] keeps its old value and the defaults
                    // below still apply.
                    try {
                        this.stats[15] = in.readShort();
                    } catch (Exception ignored) {
                    }
                    this.flags |= 1 << 4;
                    this.animData[0] = 0;
                    this.animData[1] = -1;
                    this.animData[2] = 0;
                    this.animData[3] = 0;
                    this.animData[4] = 0;
                    break;
                }
                case 51: {
                    // The byte is read only to advance the stream; the state is then forced to 0.
                    this.state = (byte) in.read();
                    this.state = 0;
                    this.data[0] = (byte) in.read();
                    this.stats[0] = -1;
                    this.stats[1] = -1;
                    this.stats[2] = in.readShort();
                    this.stats[5] = in.readShort();
                    this.timer = 0;
                    this.spriteId = 55;
                    break;
                }
            }
        } catch (Exception e) {
            // Any failed read is reported and swallowed. Fields read before the failure stay set,
            // and this is still returned.
            System.out.println("Entity.Load:" + e);
            e.printStackTrace();
        }
        return this;
    }


    /**
     * For most types the stored state is moved aside and state is set to Integer.MIN_VALUE before
     * the type's setter runs, so the setter starts from the sentinel rather than the value it is
     * about to apply.
     */
    final void enterState() {
        switch (type) {
            case 2: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateProp(state);
                // Checked after setStateProp, which may have changed state from the stored value.
                if (data[1] == 7 && this.state == 6) {
                    int amount = 4 + GameWorld.randomInt(4);
                    int i = 0;
                    while (i < amount) {
                        Actor flyer;
                        (flyer = new Actor(33)).initPosition(posX, posY, i, amount, false);
                        flyer.target = this;
                        flyer.enterState();
                        GameWorld.addActor(flyer);
                        ++i;
                    }
                }
                break;
            }
            case 9: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setState(state);
                break;
            }
            case 12: {
                setFrame(4 + getHeading());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateSoldier(state);
                break;
            }
            case 35: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateBoss(state);
                break;
            }
            case 51: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setPhase(state);
                break;
            }
            case 33: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateSwooper(state);
                break;
            }
            case 32: {
                setFrame(0 + getHeading());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateJumper(state);
                break;
            }
            case 37: {
                setStateFlyer(0);
                break;
            }
            case 31: {
                setFrame(0 + getHeading());
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateCreature(state);
                break;
            }
            case 36: {
                setFrame(animId);
                break;
            }
            case 34: {
                setFrame(0);
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setStateRanged(state);
                break;
            }
            case 40: {
                int state = this.state;
                this.state = Integer.MIN_VALUE;
                setAction(state);
                break;
            }
            case 19:
            case 5: {
                setFrame(animId);
                break;
            }
            case 38: {
                setFrame(animId);
                break;
            }
            case 0: {
                setStatePlayer(0);
                break;
            }
        }
    }


    /**
     * Reads must follow exactly the order and widths that saveState writes for the same type; any
     * mismatch shifts every later field.
     */
    final Actor loadState(java.io.DataInputStream in) throws IOException {
        byte state;
        // A first byte of -1 marks a removed actor. It is dropped from GameWorld and null is
        // returned, so callers must check for null before using the result.
        if ((state = in.readByte()) == -1) {
            GameWorld.removeActor(this);
            return null;
        }
        this.slot = in.readShort();
        flags = in.readInt();
        if (type == 2) {
            posX = in.readShort();
            posY = in.readShort();
            this.state = state;
            for (int i = 0; i < 5; i++) data[i] = in.readByte();
            for (int i = 0; i < 2; i++) stats[i] = in.readShort();
            applyStateSprite(this.state);
        } else if (type == 34) {
            // nothing more is stored for this type
        } else if (type == 32) {
            posX = in.readShort();
            posY = in.readShort();
            for (int i = 0; i <= 0; i++) data[i] = in.readByte();
            for (int i = 0; i < 2; i++) this.stats[i] = in.readShort();
        } else if (type == 31) {
            posX = in.readShort();
            posY = in.readShort();
            for (int i = 0; i <= 0; i++) data[i] = in.readByte();
            for (int i = 0; i < 2; i++) this.stats[i] = in.readShort();
        } else if (type == 19) {
            posX = in.readShort();
            posY = in.readShort();
            spriteId = in.readShort();
            // The stored animId is applied through setFrame, which also resets frame and the
            // accumulator.
            this.setFrame(in.readShort());
            this.state = state;
            for (int i = 0; i < 4; i++) {
                data[i] = in.readByte();
            }
        } else if (type == 9) {
            this.state = state;
            posX = in.readShort();
            posY = in.readShort();
            spriteId = in.readShort();
            for (int i = 0; i < 11; i++) data[i] = in.readByte();
            for (int i = 0; i < 21; i++) this.stats[i] = in.readShort();
            // stats[6] is restored from stats[9], overriding the value just read.
            this.stats[6] = this.stats[9];
            // States 12 and 5 are not restored as they are; both resume as state 1, and 12 also
            // sets stats[14] to -1.
            if (this.state == 12) {
                this.state = 1;
                this.stats[14] = -1;
            }
            if (this.state == 5) {
                this.state = 1;
            }
        } else if (type == 12) {
            posX = in.readShort();
            posY = in.readShort();
            spriteId = in.readShort();
            for (int j = 0; j < 8; j++) {
                this.data[j] = in.readByte();
            }
            for (int j = 0; j < 5; j++) {
                this.stats[j] = in.readShort();
            }
            if (data[7] == 1) {
                this.data[8] = 2;
                this.data[12] = 2;
                this.spriteId = soldierSprites[data[12]];
                this.initStats();
                // While stats[2] is still positive, any state other than 12 or 16 is replaced by
                // 1.
                if (state != 12 && state != 16 && stats[2] > 0) {
                    state = 1;
                }
                // Set to the sentinel so that setStateSoldier below starts from it rather than from an
                // earlier state.
                this.state = Integer.MIN_VALUE;
            }
            // In restore mode a positive stats[2] is refilled from stats[5].
            if (GameWorld.restoreMode) {
                if (this.stats[2] > 0) {
                    this.stats[2] = this.stats[5];
                }
            }
            setStateSoldier(state);
        } else if (type == 51) {
            posX = in.readShort();
            posY = in.readShort();
            this.state = state;
            this.stats[4] = in.readShort();
            // A stats[4] of 2 resets the actor through startPatrol once the fields are read.
            if (stats[4] == 2) this.startPatrol();
        } else {
            this.state = state;
            // A boss saved in its fight (past 0, short of beaten in 18) starts the fight again: its
            // target and phase are not stored.
            if (type == 35 && state != 0 && state != 18) setStateBoss(1);
        }
        return this;
    }


    /**
     * Writes a header of state byte, slot and flags, then the fields for the type; types not
     * listed here store only the header.
     */
    final Actor saveState(DataOutputStream out) throws IOException {
        // State is stored as one signed byte, so only -128 to 127 survive a round trip, and a
        // stored -1 is read back by loadState as a removal marker.
        out.writeByte((byte) state);
        out.writeShort((short) this.slot);
        out.writeInt(flags);
        if (type == 2) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            for (int i = 0; i < 5; i++) out.writeByte(data[i]);
            for (int i = 0; i < 2; i++) out.writeShort(stats[i]);
        } else if (type == 32) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeByte(data[0]);
            for (int i = 0; i < 2; i++) out.writeShort(stats[i]);
        } else if (type == 31) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeByte(data[0]);
            for (int i = 0; i < 2; i++) out.writeShort(stats[i]);
        } else if (type == 19) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeShort((short) spriteId);
            out.writeShort((short) animId);
            for (int i = 0; i < 4; i++) out.writeByte(data[i]);
        } else if (type == 9) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeShort((short) spriteId);
            for (int i = 0; i < 11; i++) out.writeByte(data[i]);
            for (int i = 0; i < 21; i++) out.writeShort(stats[i]);
        } else if (type == 12) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeShort((short) spriteId);
            for (int i = 0; i < 8; i++) out.writeByte(data[i]);
            for (int i = 0; i < 5; i++) out.writeShort(stats[i]);
        } else if (type == 51) {
            out.writeShort((short) posX);
            out.writeShort((short) posY);
            out.writeShort(stats[4]);
        }
        return this;
    }


    /**
     * spriteId must be a valid index into GameWorld.sprites before this is called.
     */
    public final void setFrame(int animation) {
        animId = animation;
        frame = 0;
        SpriteSheet sheet = GameWorld.sprites[spriteId];
        // When the sheet has bit 12 set, the accumulator starts from its duration for the new
        // animId at frame 0; otherwise it starts at 1.
        accumulator = (sheet.flags & (1 << 12)) != 0 ? sheet.getFrameDuration(animId, frame) : 1;
        // Bit 9 of flags is cleared whenever a new frame sequence starts.
        flags &= ~(1 << 9);
    }

    /**
     * Advances the actor's animation frame as the accumulator runs down.
     */
    private void advanceFrame() {
        // Bit 0x1000 means hold on the last frame and 0x200 means the sequence just ended. With
        // both set the animation is frozen. An accumulator of 0 means nothing is playing.
        if (accumulator == 0 || (flags & 0x1200) == 0x1200) {
            return;  // No animation, or held on its last frame
        }

        // The end flag lasts only until the next tick, so isFrameReady sees it for one step of a
        // looping animation. A held animation keeps the flag because the early return skips this
        // line.
        flags &= ~0x200;  // Clear the animation's end flag
        accumulator--;

        if (accumulator <= 0) {
            SpriteSheet animation = GameWorld.sprites[spriteId];
            frame++;

            // The end of the animation
            if (frame >= animation.getFrameCount(animId)) {
                if ((flags & 0x1000) != 0) {
                    // This keeps the frame at frameCount - 1, the last valid index. Together with
                    // the end flag, every later call returns at the top.
                    frame--;           // Hold on the last frame (no loop)
                } else {
                    frame = 0;         // A looping animation starts again
                }

                flags |= 0x200;        // Mark the animation as ended
            }

            // The next frame's duration
            accumulator = animation.getFrameDuration(animId, frame);
        }
    }

    private boolean isFrameReady() {
        // With no animation running, the actor counts as ready.
        if (accumulator == 0) {  //no animation is playing
            return true;
        }

        return (flags & 0x200) != 0;
    }

    private void drawTo(DrawTarget graphics) {
        SpriteSheet animation = GameWorld.sprites[spriteId];
        SpriteSheet.setGraphics(graphics);
        // The low three bits of flags are passed as the draw mode. The same bits are the mode in
        // the per-frame boxes below.
        animation.playFrame(animId, frame, posX - GameWorld.cameraX, posY - GameWorld.cameraY, flags & 7);
    }

    /**
     * The screen bounds of the sprite's current frame at the actor's position.
     */
    public final int[] getScreenBounds() {
        SpriteSheet animation = GameWorld.sprites[spriteId];
        // This always uses mode 0, so the low flag bits used by drawTo do not affect these bounds.
        return computeBounds(spriteId, animation.getFrameId(animId, frame), 0, posX, posY);
    }

    private int[] computeBounds(int sprite, int frameId, int mode, int x, int y) {
        // Are the cached bounds those of these values?
        if (cachedBounds == null || cachedFrame == -1 || frameId != cachedFrame || sprite != cachedSprite || mode != cachedMode) {
            // None cached or the values changed: compute the bounds again through SpriteSheet#computeFrameBounds.
            GameWorld.sprites[sprite].computeFrameBounds(frameId, 0, 0, mode);
            cachedFrame = (short) frameId;
            cachedSprite = (short) sprite;
            cachedMode = mode;

            if (cachedBounds == null) {
                cachedBounds = new int[4];
            }

            // cachedBounds has four slots, so SpriteSheet.frameBounds must not be longer than four.
            System.arraycopy(SpriteSheet.frameBounds, 0, cachedBounds, 0, SpriteSheet.frameBounds.length);
        }

        // Take X1, Y1, X2, Y2 from the cache and move them to the screen position.
        int[] bounds;
        (bounds = new int[4])[1] = cachedBounds[1] + y;
        bounds[3] = cachedBounds[3] + y;
        bounds[0] = cachedBounds[0] + x;
        bounds[2] = cachedBounds[2] + x;
        return bounds;
    }

    /**
     * By the actor's type: when enabled, sets the action prompt,
     * and clears it when disabled.
     *
     * @param enable true shows the actor's action, false clears it
     */
    public final void showPrompt(boolean enable) {
        switch (type) {
            case 2:
                showPropPrompt(enable);
                return;

            case 9:
                if (enable) {
                    byte kind = this.data[2];
                    short bits = this.stats[5];

                    // The icon for the kind
                    StyledText icon = null;
                    // Kinds 2, 3 and any unlisted value leave icon null, and it is passed to the
                    // prompt as null.
                    switch (kind) {
                        case 0: icon = Font.label(250, null);
                            break;
                        case 1: case 8: icon = Font.label(251, null);
                            break;
                        case 4: icon = Font.label(260, null);
                            break;
                        case 5: icon = Font.label(255, null);
                            break;
                        case 6: icon = Font.label(254, null);
                            break;
                        case 7: icon = Font.label(261, null);
                            break;
                        case 9: icon = Font.label(253, null);
                            break;
                        default:
                    }

                    int triggered = 0;

                    // Further checks by state
                    if (this.state == 5 && GameWorld.itemCounts[5] > 0) {
                        if ((GameWorld.player.animData[10] & 0x8000000) != 0) {
                            GameWorld.setActionPrompt(icon, 0x08000000);
                            triggered = 1;
                        }
                    } else if ((bits & 0x1) != 0 || (bits & 0x40) != 0) {
                        if (this.hasAbility()) {
                            triggered = 1;
                            GameWorld.setActionPrompt(icon, 0x02000000);
                        }
                    }

                    if (triggered == 0 && this.state != 5 && this.state != 12) {
                        // The limit is half of stats[9], rounded down. With stats[9] = 7 the limit
                        // is 3, so stats[6] must be 2 or less.
                        if (this.stats[6] < (this.stats[9] >> 1) && GameWorld.itemCounts[2] > 0) {
                            if ((GameWorld.player.animData[10] & 0x4000000) != 0) {
                                GameWorld.setActionPrompt(icon, 0x04000000);
                            }
                        }
                    }

                    return;
                }
                GameWorld.setActionPromptText(-1, 0);
                return;

            case 12:
                if (enable) {
                    if (this.state == 0xd) {
                        GameWorld.setActionPrompt(this.getIcon(), 1024);
                        return;
                    } else {
                        // Java uses only the low five bits of an int shift count, so
                        // promptCommands entries above 31 wrap around.
                        GameWorld.setActionPrompt(this.getIcon(), 1 << GameWorld.promptCommands[GameWorld.promptCommandIndex]);
                        return;
                    }
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 19:
                if (enable) {
                    // data[0] indexes trapPromptTexts directly, so it must lie within that array;
                    // a negative byte throws.
                    GameWorld.setActionPromptText(GameWorld.trapPromptTexts[this.data[0]], 65536);
                    return;
                }
                GameWorld.setActionPromptText(-1, 0);
                return;

            case 31:
                if (enable) {
                    GameWorld.setActionPromptText(343, 8192);
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;
            case 32:
                if (enable) {
                    GameWorld.setActionPromptText(346, 512);
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 33:
                setSoundState(enable);
                return;

            case 34:
                if (enable) {
                    // In states 5 to 7 the prompt shows without the player bit check. Any data[2]
                    // other than 0 or 1 shows nothing.
                    if (this.state == 5 || this.state == 6 || this.state == 7) {
                        if (this.data[2] == 0) {
                            GameWorld.setActionPromptText(349, 256);
                        } else if (this.data[2] == 1) {
                            GameWorld.setActionPromptText(350, 256);
                        }
                    } else {
                        if ((GameWorld.player.animData[10] & 0x1000) != 0) {
                            if (this.data[2] == 0) {
                                GameWorld.setActionPromptText(349, 4096);
                            } else if (this.data[2] == 1) {
                                GameWorld.setActionPromptText(350, 4096);
                            }
                        }
                    }
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 35:
                if (enable) {
                    // inAttackRange runs only when data[2] is 2.
                    if (this.data[2] == 2 && this.inAttackRange()) {
                        GameWorld.setActionPromptText(249, 67108864);
                    } else {
                        GameWorld.setActionPromptText(345, 128);
                    }
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 38:
                // Type 38 clears the prompt whether enabling or disabling.
                GameWorld.setActionPromptText(-1, 0);
                return;

            case 40:
                if (enable) {
                    GameWorld.setActionPromptText(348, 128);
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;
            case 51:
                if (enable) {
                    GameWorld.setActionPromptText(347, 128);
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;
            // Unlisted types neither set nor clear the prompt.
            default:
                break;
        }
    }

    /**
     * The actor's hit box by its type; null when the flags hide the actor.
     */
    public final int[] getHitBox() {
        // 152 is 0x80 | 0x10 | 0x08. Any of these bits hides the hit and click boxes, while
        // getDrawBox checks only 0x10 | 0x08.
        if ((flags & 152) != 0) {
            return null;
        }

        switch (type) {
            case 0:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 2:
                byte hitFrame;
                // propFrames has four bytes per state in each data[3] row. Byte 3 is the hit
                // frame and byte 2 the click frame, so state 2 reads index 11 here and index 10 in
                // getClickBox. A negative byte means no box.
                if ((hitFrame = propFrames[data[3]][(state << 2) + 3]) < 0) {
                    return null;
                }

                return computeBounds(spriteId, hitFrame, 0, posX, posY);

            case 9:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 12:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 31:
                return getBounds();
            case 32:
                return getScreenBounds();

            case 33:

                SpriteSheet animation;
                // The sequence offset plus the frame gives a flat index. Masking with 255 reads
                // the frame id as unsigned, 0 to 255.
                int index = (animation = GameWorld.sprites[this.spriteId]).sequenceOffsets[this.animId] + this.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return this.computeBounds(this.spriteId, frameId, this.flags & 7, this.posX, this.posY);
            case 34:
                return getScreenBounds();

            case 35:
                return boundsForState();
            case 40:
                if (state == 5) {
                    return null;
                }

                return getSpawnerBounds();
            default:
                // Unlisted types fall back to the click box, which is also null for types it does
                // not handle.
                return getClickBox();
        }

    }

    /**
     * The actor's box for interaction by its type; null when it has none.
     */
    public final int[] getClickBox() {
        if ((flags & 152) != 0) {
            return null;
        }

        switch (type) {
            case 0:
                // A square of ±4 px.
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 4, posY - 4, 8, 8);
            case 2:
                byte clickFrame;
                // data[1] values 8, 10 and 12 never have a click box.
                if (data[1] != 8 && data[1] != 10 && data[1] != 12) {
                    if ((this.flags & 128) != 0) {
                        return null;
                    }

                    byte idx = this.data[3];

                    if ((clickFrame = propFrames[idx][(this.state << 2) + 2]) < 0) {
                        return null;
                    }

                    if (this.data[1] == 6 && this.state != 0) {
                        // prop kind 6 (data[1]) has a click box only in state 0
                        return null;
                    }

                    return this.computeBounds(this.spriteId, clickFrame, 0, this.posX, this.posY);
                } else {
                    return null;
                }
            case 34:
                return getRegion();
            case 36: {
                // The box of the sprite's current frame.
                SpriteSheet animation;
                int index = (animation = GameWorld.sprites[this.spriteId]).sequenceOffsets[this.animId] + this.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return this.computeBounds(this.spriteId, frameId, this.flags & 7, this.posX, this.posY);
            }
            case 38: {
                // The current frame with its exact bounds.
                SpriteSheet animation;
                int index = (animation = GameWorld.sprites[this.spriteId]).sequenceOffsets[this.animId] + this.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return this.computeBounds(this.spriteId, frameId, this.flags & 7, this.posX, this.posY);
            }
            case 40:
                return getSpawnerBounds();
            case 41:
            case 51:
                return getScreenBounds();
            default:
                return null;
        }
    }

    /**
     * The actor's bounds by its type: the sprite frame's bounds or a square of ±50 px.
     */
    public final int[] getHoverBox() {
        // Unlike the other boxes, this one ignores the hide flags, so hidden actors still have a
        // hover box.
        switch (type) {
            case 0:
                return getScreenBounds();
            case 2:  // A square of ±50 px.
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 50, posY - 50, 100, 100);
            case 3:
                // animId is passed directly as the frame id here, not as a sequence index.
                return computeBounds(spriteId, animId, flags & 7, posX, posY);
            case 9:
                return getScreenBounds();
            case 12:
                return getScreenBounds();
            case 15:
            case 16:
                return computeBounds(spriteId, animId, flags & 7, posX, posY);
            case 31:
                return getScreenBounds();
            case 32:
                return getScreenBounds();
            case 33:
                return getScreenBounds();
            case 34:
                return getScreenBounds();
            default:
                // Otherwise a square of ±50 px.
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 50, posY - 50, 100, 100);
        }
    }

    private int getClickPriority() {
        int result = 1;
        // The priority is reset first so a value left by an earlier call never survives. It is set
        // again only when the result is 2.
        GameWorld.clickPriority = 0;

        switch (type) {
            case 2: {
                // The looks (data[3]) listed here skip to priority 2 below.
                if (data[3] != 7 && data[3] != 10 && data[3] != 14 && data[3] != 15 && data[3] != 16 && data[3] != 17 && data[3] != 18 && data[3] != 20 && data[3] != 21 && data[3] != 13 && data[3] != 11) {
                    // For data[3] 5, state 0 gives 2, state 1 gives 0, and other states keep the
                    // default 1.
                    if (data[3] == 5) {
                        // The priority by state.
                        if (state == 0) {
                            result = 2;
                            GameWorld.clickPriority = 2;
                            break;
                        }

                        if (state == 1) {
                            result = 0;
                            break;
                        }
                    }
                    break;
                }

                result = 2;
                GameWorld.clickPriority = 2;
                break;
            }
            case 9:
                break;
            case 12: {
                break;
            }
            case 19:
                if (data[0] == 35 || data[0] == 33 || data[0] == 32 || data[0] == 22) {
                    result = 2;
                    GameWorld.clickPriority = 2;
                    break;
                }
                break;
            case 31:
            case 32:
            case 33:
            case 35:
            case 36:
                result = 0;
                break;
            case 38:
                return 0;
        }

        return result;
    }

    private int[] getDrawBox() {
        if ((flags & 24) != 0) {
            return null;
        }

        switch (type) {
            case 2: {
                SpriteSheet animation = GameWorld.sprites[this.spriteId];
                if (this.data[1] == 7) {
                    // data[2] 3 puts an 8 by 24 box left of the position, from posX - 14, and 1
                    // puts it to the right, from posX + 10. Other values have no box.
                    if (this.data[2] == 3) {
                        return GameWorld.fillBounds(GameWorld.rectBuffer, this.posX - 14, this.posY - 60, 8, 24);
                    }
                    if (this.data[2] == 1) {
                        return GameWorld.fillBounds(GameWorld.rectBuffer, this.posX + 10, this.posY - 60, 8, 24);
                    }
                    return null;
                }
                // Only data[1] 13 with data[3] 16 gets the fixed 66 by 44 box, which starts at
                // posY and extends below it.
                if (this.data[1] != 13 || this.data[3] != 16) {
                    if (this.data[1] == 5 || this.data[1] == 2 || this.data[1] == 4) {
                        return this.computeBounds(this.spriteId, animation.getFrameId(this.animId, this.frame), 0, this.posX, this.posY);
                    }
                    // getClickPriority also writes clickPriority, and getClickBox can return
                    // null.
                    if (this.getClickPriority() == 1) {
                        return this.getClickBox();
                    }
                    return this.computeBounds(this.spriteId, animation.getFrameId(this.animId, this.frame), 0, this.posX, this.posY);
                }
                return GameWorld.fillBounds(GameWorld.rectBuffer, this.posX - 33, this.posY, 66, 44);
            }
            case 9:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);
            case 12:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);
            case 19: {
                SpriteSheet animation = GameWorld.sprites[this.spriteId];
                if (this.data[0] == 35) {
                    return GameWorld.fillBounds(GameWorld.rectBuffer, this.posX - 10, this.posY - 107, 20, 20);
                }
                return this.computeBounds(this.spriteId, animation.getFrameId(this.animId, this.frame), 0, this.posX, this.posY);
            }
            case 31:
                return getBounds();
            case 32:
                return getScreenBounds();
            case 34:
                return getRegion();
            case 35:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 20, posY - 20, 40, 40);
            case 40:
                return getScreenBounds();
            case 41:
                return getScreenBounds();
            case 51:
                return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 40, posY - 40, 80, 80);
            default:
                return getScreenBounds();
        }
    }

/**
     * Handles a hit or an event from another actor;
     * the reaction depends on this actor's type.
     *
     * @param event  the event's code (the kind of hit or action)
     * @param amount the damage
     * @param source the actor it comes from (or null)
     */
    private void onEvent(int event, int amount, Actor source) {
	    // This counts hits from a type 11 source whose animData[1] is 16000, on any actor except
	    // types 0 and 9. The count happens before the type-specific handling.
	    if (source != null
	            && source.type == 11
	            && source.animData[1] == 16000
	            && this.type != 0
	            && this.type != 9) {
	        GameWorld.specialHits++;
	    }
	    switch (this.type) {
	        case 0: {
	            int dmg = amount;
	            if (animData[11] > 0) {
	                // Damage is halved with a shift, which rounds down: 7 becomes 3 and 1 becomes
	                // 0.
	                dmg >>= 1;
	            }
	            int health = this.data[2];
	            // Any hit on type 0 switches control mode 3 back to mode 0.
	            if (GameWorld.screenMode == 3) {
	                GameWorld.setScreenMode(0);
	            }
	            // While the actor is exhausted, damage is not applied unless the event is 27.
	            // Instead, the actor found through animData[9] gets an effect facing the source.
	            if (this.isExhausted() && event != 27) {
	                if (source != null) {
	                    final int dx = source.posX - this.posX;
	                    final int dy = source.posY - this.posY;
	                    // Picks one of four directions from the offset to the source, and ties go
	                    // to the vertical axis. For example, dx = 5, dy = -3 gives 1; dx = -2, dy
	                    // = 2 gives 2; dx = 0, dy = -4 gives 0.
	                    final int dir = Math.abs(dx) > Math.abs(dy)
	                        ? dx > 0 ? 1 : 3
	                        : dy > 0 ? 2 : 0;
	                    Actor effectTarget = GameWorld.findActorById(this.animData[9]);
	                    effectTarget.addEffect(dir);
	                }
	            } else {
	                GameWorld.hitFlag = true;
	                GameWorld.view.refresh();
	                int remaining;
	                // Health never goes below zero. With health 4 and damage 9 the stored value is
	                // 0, which leads to action 9 instead of the hit reaction.
	                if ((remaining = health - dmg) < 0) {
	                    remaining = 0;
	                }
	                this.setHealth(remaining);
	                if (GameWorld.screenMode == 1 || GameWorld.screenMode == 2) {
	                    this.selectTarget(true, true);
	                }
	                if (remaining > 0) {
	                    if (event == 27) {
	                        this.posX += source.animData[8] * 10;
	                        this.posY += source.animData[9] * 10;
	                        int direction;
	                        if ((direction = GameWorld.findDirection(this.posX, this.posY)) != -1) {
	                            // This parses as (direction + 2) & 3, which turns a direction 0..3
	                            // into its opposite: 0→2, 1→3, 2→0, 3→1.
	                            this.setPosition(this.posX, this.posY, direction + 2 & 3);
	                        }
	                    }
	                    // Action 8 follows only when the damage left after halving is more than 3.
	                    if (dmg > 3) {
	                        this.setStatePlayer(8);
	                    }
	                    GameWorld.flash(100);
	                } else {
	                    this.setStatePlayer(9);
	                }
	            }
	            break;
	        }
	        case 2: {
	            // data[0] and data[1] select which event triggers this actor. Each trigger acts
	            // only from state 0 and moves to state 1, so repeated events do nothing.
	            switch (data[0]) {
	                case 0:
	                    switch (this.data[1]) {
	                        case 0:
	                            if (event == 16) {
	                                if (this.state == 0) {
	                                    this.spawnAttacks();
	                                    this.setStateProp(1);
	                                }
	                            }
	                            break;
	                        case 3:
	                            if (event == 30) {
	                                if (this.state == 0) {
	                                    this.spawnAttacks();
	                                    this.setStateProp(1);
	                                }
	                            }
	                            break;
	                        case 11:
	                            if (event == 9) {
	                                if (this.state == 0) {
	                                    this.setStateProp(1);
	                                    int originX = this.posX;
	                                    int originY = this.posY;
	                                    Actor created = GameWorld.findActorById(GameWorld.allocateActor(2));
	                                    // The spawned actor is placed at this actor's position
	                                    // with a fixed set of data and stats values.
	                                    created.spriteId = 52;
	                                    created.posX = originX;
	                                    created.posY = originY;
	                                    created.data[0] = 1;
	                                    created.data[1] = 5;
	                                    created.data[2] = 0;
	                                    created.data[3] = 5;
	                                    created.data[5] = 1;
	                                    created.stats[2] = 64;
	                                    created.stats[3] = 800;
	                                    created.stats[4] = 30;
	                                    created.stats[5] = 25;
	                                    created.animData[10] = 0;
	                                    created.data[9] = 0;
	                                    created.data[10] = 0;
	                                    created.stats[1] = 0;
	                                    created.stats[6] = -1;
	                                    created.stats[7] = -1;
	                                    created.stats[0] = -1;
	                                    created.stateStep = 1;
	                                    // The state is set to Integer.MIN_VALUE so that it differs
	                                    // from 0 when setStateProp(0) runs on the new actor.
	                                    created.state = Integer.MIN_VALUE;
	                                    created.setStateProp(0);
	                                    Actor effect = GameWorld.createActor(13);
	                                    // The effect starts 74 units above the owner.
	                                    effect.initAt(this.posX, this.posY - 74, 10, 317);
	                                    effect.setAmount(-1, 1, 5);
	                                    GameWorld.addActor(effect);
	                                    GameWorld.playEffect(40, 5);
	                                }
	                            }
	                            break;
	                    }
	                    break;
	                case 1:
	                    switch (this.data[1]) {
	                        case 1:
	                            if (event == 0) {
	                                if (this.state == 0) {
	                                    this.setStateProp(1);
	                                }
	                            }
	                            break;
	                        case 4:
	                            if (event == 26) {
	                                if (this.state == 0) {
	                                    this.setStateProp(1);
	                                    int originX = this.posX;
	                                    int originY = this.posY;
	                                    int power = 10;
	                                    Actor effect = GameWorld.createActor(13);
	                                    effect.initAt(originX, originY - 74, 10, 317);
	                                    effect.setAmount(-1, 1, power);
	                                    GameWorld.addActor(effect);
	                                    GameWorld.playEffect(40, power);
	                                }
	                            }
	                            break;
	                        case 2:
	                        case 5:
	                            break;
	                    }
	                    break;
	            }
	            break;
	        }
	        case 12: {
	            int hitPower = source != null && source.animData != null ? source.animData[3] : 0;
	            // Hits are ignored in states 0, 3, 12 and 16, and also when there is no source.
	            if (state == 12 || this.state == 0 || this.state == 3 || this.state == 16) {
	                break;
	            }
	            if (source == null) {
	                break;
	            }
	            // In state 13 with stats[2] at zero, only event 20 has an effect: it clears
	            // stats[11] and sets stats[6] to -1.
	            if (this.state == 13 && this.stats[2] <= 0) {
	                if (event == 20) {
	                    this.stats[11] = 0;
	                    this.stats[6] = -1;
	                }
	            } else {
	                if (this.state == 15 || this.stats[2] <= 0) {
	                    break;
	                }
	                if (this.isAttackReady()) {
	                    final int dx = source.posX - this.posX;
	                    final int dy = source.posY - this.posY;
	                    final int dir = Math.abs(dx) > Math.abs(dy)
	                        ? dx > 0 ? 1 : 3
	                        : dy > 0 ? 2 : 0;
	                    Actor effectTarget;
	                    if ((effectTarget = GameWorld.findActorById(this.stats[10])) != null) {
	                        effectTarget.addEffect(dir);
	                    }
	                } else {
	                    if ((source.flags & 16384) != 0) {
	                        this.target = source;
	                    } else {
	                        int ownerId = source.animData[1];
	                        if (ownerId > 0) {
	                            Actor owner;
	                            // 270336 is 0x42000, so an owner becomes the target only if
	                            // neither bit 0x2000 nor bit 0x40000 is set. A source with bit
	                            // 0x4000 is taken as the target itself.
	                            if ((owner = GameWorld.findActorById(ownerId)) != null && (owner.flags & 270336) == 0) {
	                                this.target = owner;
	                            }
	                        }
	                    }
	                    this.stats[2] -= amount;
	                    if (this.stats[2] < 0) {
	                        this.stats[2] = 0;
	                    }
	                    // data[17] counts consecutive hits of event 12, or of event 13 when
	                    // data[8] is 3. Any other damaging event resets it to 0.
	                    if (event == 12 || this.data[8] == 3 && event == 13) {
	                        this.data[17]++;
	                    } else {
	                        this.data[17] = 0;
	                    }
	                    if ((this.data[16] & 2) != 0) {
	                        // ANDing with -3 clears only bit 0x2 and leaves the other bits of
	                        // data[16] as they are.
	                        this.data[16] &= -3;
	                        this.clearStatusIcons();
	                    }
	                    if (event == 2) {
	                        if (this.state == 2) {
	                            this.setStateSoldier(1);
	                        }
	                        // A nonzero stats[12] left from an earlier hit makes the actor step
	                        // aside before stats[12] is replaced by the new hit power.
	                        if (this.stats[12] > 0) {
	                            this.stepAside(this.target, 6, 1);
	                            this.moveTowards(6, false);
	                        }
	                        this.stats[12] = (short) hitPower;
	                        if (this.data[18] < this.stats[12]) {
	                            // data[18] keeps the largest hit power seen so far. The byte cast
	                            // wraps values above 127.
	                            this.data[18] = (byte) this.stats[12];
	                        }
	                        this.spawnStatusIcon(this.stats[13], this.stats[14] - 40, 14, 2);
	                        this.checkDeath();
	                    } else if (event == 12 || event == 13) {
	                        if (this.state != 10) {
	                            this.setStateSoldier(8);
	                            this.data[16] |= 64;
	                            if ((source.flags & 16384) != 0) {
	                                this.stats[11] = 5;
	                            } else {
	                                this.stats[11] = (short) source.animData[3];
	                            }
	                        }
	                    } else if (event == 22 || event == 21) {
	                        if (this.state != 10) {
	                            this.setStateSoldier(8);
	                            this.data[16] |= 64;
	                            this.stats[11] = 5;
	                        }
	                    } else if (event == 15) {
	                        // Because of short-circuit evaluation, checkDeath runs only when the
	                        // state is not 10.
	                        if (this.state != 10 && !this.checkDeath()) {
	                            this.setStateSoldier(9);
	                        }
	                        this.data[16] |= 2;
	                        this.stats[11] = (short) hitPower;
	                        if (this.data[18] < this.stats[11]) {
	                            this.data[18] = (byte) this.stats[11];
	                        }
	                        this.spawnStatusIcon(this.stats[13], this.stats[14] - 40, 15, 4);
	                    } else if (event == 8) {
	                        if (this.state != 10) {
	                            this.setStateSoldier(8);
	                        }
	                        this.data[16] |= 4;
	                        this.spawnStatusIcon(this.stats[13], this.stats[14] - 40, 110, 1);
	                    } else if (event == 3 || event == 1 || event == 14 || event == 24 || event == 18
	                            || event == 17) {
	                        this.data[16] |= 32;
	                        if (event == 1) {
	                            this.data[16] |= 8;
	                        }
	                        if (event == 14 || event == 24) {
	                            this.data[16] |= 16;
	                        }
	                        // Hit power accumulates in stats[11] over repeated events of this
	                        // group instead of replacing it.
	                        this.stats[11] += hitPower;
	                        this.setStateSoldier(10);
	                        int push = 6;
	                        if (event == 1) {
	                            push = 20;
	                        }
	                        if (event == 14) {
	                            push = 50;
	                        }
	                        if (event == 17) {
	                            push = 60;
	                        }
	                        if (push != 0) {
	                            this.stepAside(this.target, push, 1);
	                            // The push distances 6, 20, 50 and 60 give data[3] values of 3,
	                            // 10, 25 and 30.
	                            this.data[3] = (byte) (push / 2);
	                        } else {
	                            this.data[3] = 0;
	                        }
	                    }
	                }
	            }
	            break;
	        }
	        case 33: {
	            // Outside state 3, a hit moves the actor to mode 3. If this actor is the selected
	            // one, its sound state is also switched off.
	            if (state != 3) {
	                this.setStateSwooper(3);
	                if (GameWorld.selectedActor != null && GameWorld.selectedActor == this) {
	                    setSoundState(false);
	                }
	            }
	            break;
	        }
	        case 31: {
	            if (state == 9 || this.state == 0) {
	                break;
	            }
	            if (this.state == 4) {
	                break;
	            }
	            this.setStateCreature(9);
	            break;
	        }
	        case 32: {
	            if (state == 7 || this.state == 0) {
	                break;
	            }
	            if (this.state == 3) {
	                break;
	            }
	            this.setStateJumper(7);
	            break;
	        }
	        case 34: {
	            switch (event) {
	                case 6: {
	                    // Event 6 sets stats[1] to 80 and state 5 unless the state is already 6.
	                    // Event 12 acts only in state 6.
	                    if (this.state != 6) {
	                        this.stats[1] = 80;
	                        this.setStateRanged(5);
	                    }
	                    break;
	                }
	                case 12: {
	                    if (this.state == 6) {
	                        this.setStateRanged(8);
	                    }
	                    break;
	                }
	            }
	            break;
	        }
	        case 35: {
	            if (state == 0 || this.state == 1 || this.state == 2 || this.state == 18) {
	                break;
	            }
	            if (event == 14) {
	                // Event 14 takes 20 from stats[2] when data[2] is 1, and 10 otherwise.
	                int loss = this.data[2] == 1 ? 20 : 10;
	                if (this.data[2] == 2 && (this.state == 15 || this.state == 12)) {
	                    this.data[3]--;
	                }
	                if (this.stats[2] > 0) {
	                    this.stats[2] -= loss;
	                }
	                if (this.data[2] == 1) {
	                    this.setStateBoss(10);
	                } else {
	                    this.setStateBoss(15);
	                }
	                // When stats[2] drops to 40 or below while data[2] is 1, it is raised back to
	                // 40 and data[2] becomes 3. This branch can therefore fire only once.
	                if (this.data[2] == 1 && this.stats[2] <= 40) {
	                    this.stats[2] = 40;
	                    this.data[2] = 3;
	                    this.setStateBoss(19);
	                    if (this.stats[23] != -1) {
	                        // spawnedCount is reset before all type 31 actors are removed. Event
	                        // stats[23] starts only when stats[23] is not -1.
	                        spawnedCount = 0;
	                        for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; ++index) {
	                            if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 31) {
	                                GameWorld.removeActor(GameWorld.actors[index--]);
	                            }
	                        }
	                        GameWorld.triggerEvent(this.stats[23], 0);
	                    }
	                }
	            }
	            break;
	        }
	        case 40: {
	            if (state == 5 || this.state == 0 || this.isSpawned()) {
	                break;
	            }
	            if (this.state == 3) {
	                break;
	            }
	            if (source == null) {
	                break;
	            }
	            if (event != 14) {
	                break;
	            }
	            this.data[5]++;
	            // data[5] counts event 14 hits. Frames 2 and 3 are shown for the first two hits;
	            // later hits only increase the counter.
	            if (this.data[5] < 3) {
	                this.setFrame(1 + this.data[5]);
	            }
	            break;
	        }
	        case 51: {
	            if (stats[4] == 1) {
	                break;
	            }
	            if (source == null) {
	                break;
	            }
	            if (event != 14) {
	                break;
	            }
	            if (this.stats[3] > 0) {
	                this.stats[3] -= 20;
	                this.stats[0] = 5;
	                if (this.stats[3] <= 0) {
	                    Actor linked;
	                    // The linked actor's id is stats[2] plus data[0]. That actor receives
	                    // signal 1 once stats[3] reaches zero or below, for example after five
	                    // hits starting from 100.
	                    if ((linked = GameWorld.findActorById(this.stats[2] + this.data[0])) != null) {
	                        linked.setAction(1);
	                    }
	                    // Every type 32 actor is removed once stats[3] is used up, and then phase
	                    // 5 starts.
	                    for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; ++index) {
	                        if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 32) {
	                            GameWorld.removeActor(GameWorld.actors[index--]);
	                        }
	                    }
	                    this.setPhase(5);
	                }
	            }
	            break;
	        }
	        case 9: {
	            if ((stats[5] & 8) != 0) {
	                if (this.state == 4 || this.state == 0) {
	                    break;
	                }
	                if (this.state == 5) {
	                    break;
	                }
	                if (this.state == 12) {
	                    break;
	                }
	                if (source != null) {
	                    if (this.data[9] > 20) {
	                        int dx = source.posX - this.posX;
	                        int dy = source.posY - this.posY;
	                        int dir = Math.abs(dx) > Math.abs(dy)
	                            ? dx > 0 ? 1 : 3
	                            : dy > 0 ? 2 : 0;
	                        Actor effectTarget;
	                        if ((effectTarget = GameWorld.findActorById(this.stats[17])) != null) {
	                            effectTarget.addEffect(dir);
	                        }
	                        break;
	                    }
	                    if ((source.flags & 16384) != 0) {
	                        this.target = source;
	                    } else {
	                        int ownerId;
	                        if ((ownerId = source.animData[1]) > 0) {
	                            Actor owner;
	                            if ((owner = GameWorld.findActorById(ownerId)) != null) {
	                                this.target = owner;
	                            }
	                        }
	                    }
	                }
	                GameWorld.hitFlag = true;
	                // Damage is subtracted only while stats[6] is positive. A result of zero or
	                // less is clamped to 0 and switches to mode 4.
	                if (this.stats[6] > 0) {
	                    this.stats[6] -= amount;
	                }
	                if (this.stats[6] > 0) {
	                    if (event == 12 || event == 13) {
	                        if (this.state != 9) {
	                            this.setState(8);
	                        }
	                    } else if (this.stats[6] < this.stats[9] >> 1) {
	                        this.setState(10);
	                    } else if (this.state != 9) {
	                        this.setState(9);
	                        if (source != null) this.data[10] = (byte) source.animData[3];
	                    }
	                } else {
	                    this.stats[6] = 0;
	                    this.setState(4);
	                }
	            }
	            break;
	        }
	    }
	}

	

    /**
     * Sets the actor's position on the map.
     */
    public final void setPosition(int x, int y) {
        switch (type) {
            case 0:
                setPosition(x, y, data[0]);
                return;
            case 2:
                posX = x;
                posY = y;
                // The position is also stored scaled by 64, so x = 3 gives 192.
                animData[0] = x << 6;
                animData[1] = y << 6;
                return;
            case 9:
                posX = x;
                posY = y;
                // Type 9 also keeps the position in stats[0] and stats[1]. The short cast keeps
                // only values from -32768 to 32767 intact.
                stats[0] = (short) x;
                stats[1] = (short) y;
                clearTrail();
                return;
            case 36:
                posX = x;
                posY = y;
                animData[2] = x << 6;
                animData[3] = y << 6;
                return;
            default:
                posX = x;
                posY = y;
                return;
        }
    }

    /**
     * A type 9 actor with one of the flags 0x30 in stats[5].
     */
    public final boolean isAggressive() {
        // 0x30 covers bits 0x10 and 0x20, and either one is enough.
        return type == 9 && (stats[5] & 0x30) != 0;
    }

    /**
     * Sets the target by index; for the player, with flags 2048,
     * gives the player command 11.
     */
    public final void useOn(int targetId, int flags) {
        if (type == 12) {
            target = GameWorld.findActorById(targetId);
            data[22] = (byte) flags;
            setStateSoldier(4);
        } else if (type == 0 && (GameWorld.selectedActor = GameWorld.findActorById(targetId)) != null
                && flags == 2048) {
            GameWorld.player.handleCommand(11);
        }
    }

    /**
     * A type 9 actor within 150 of the player.
     */
    public final boolean isNearPlayer() {
        if (type == 9 && (stats[5] & 0x30) != 0) {
            if (state != 4 && state != 5 && state != 10) {
                int dx = GameWorld.player.posX - posX;
                int dy = GameWorld.player.posY - posY;
                // 22500 is 150 squared, so comparing squared distances avoids a square root. A
                // player at dx 90, dy 120 (distance 150) counts as near.
                if (dx * dx + dy * dy <= 22500) {
                    if ((stats[5] & 0x10) != 0) {
                        return true;
                    }
                    if ((stats[5] & 0x20) != 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasTrigger()
    {

        boolean isTrigger = false;
        // Flag bit 0x400 rules out most of these cases.
        switch(type)
        {
        case 9:
            if(shouldRespond())
                isTrigger = true;
            break;

        case 12:
            if(isInView())
                isTrigger = true;
            break;

        case 33:
            if(canBeTargeted())
                isTrigger = true;
            break;

        case 19:
            boolean itemReady = false;
            if((flags & 0x400) == 0 && (GameWorld.player.animData[10] & 0x10000) != 0)
            {
                int dx = GameWorld.player.posX - posX;
                int dy = GameWorld.player.posY - posY;
                if(GameWorld.intSqrt(dx * dx + dy * dy) < 80)
                    itemReady = true;
            }
            if(itemReady)
                isTrigger = true;
            break;

        case 31:
            boolean creatureBlocked = false;
            if((flags & 0x400) != 0 || (flags & 0x20) != 0)
                creatureBlocked = true;
            if(!creatureBlocked)
                isTrigger = true;
            break;

        case 32:
            boolean jumperBlocked = false;
            if((flags & 0x400) != 0)
                jumperBlocked = true;
            if(!jumperBlocked)
                isTrigger = true;
            break;

        case 35:
            boolean bossBlocked = false;
            if((flags & 0x400) != 0 || spawnedCount > 0)
                bossBlocked = true;
            if(!bossBlocked)
                isTrigger = true;
            break;

        case 40:
            boolean spawnerReady = false;
            if((flags & 0x400) == 0 && (flags & 0x20) == 0)
            {
                if((GameWorld.player.animData[10] & 0x80) != 0)
                    if(state == 5 || data[0] == 2 || data[0] == 3)
                    {
                        spawnerReady = false;
                    } else
                    if(isSpawned() || data[0] == 1 && spawnedCount > 0)
                    {
                        spawnerReady = false;
                    } else
                    {
                        int dx = GameWorld.player.posX - posX;
                        int dy = GameWorld.player.posY - posY;
                        // 0x2f44 is 12100, a radius of 110.
                        if(posX >= GameWorld.cameraX && posY >= GameWorld.cameraY && posX <= GameWorld.cameraX + Viewport.width && posY <= GameWorld.cameraY + Viewport.height && dx * dx + dy * dy < 0x2f44)
                            spawnerReady = true;
                    }
            }
            if(spawnerReady)
                isTrigger = true;
            break;

        case 51:
            boolean patrolReady = false;
            // When stats[4] is 1, this query sets flags 0x80 and 0x400 as a side effect and
            // reports false.
            if(stats[4] == 1)
            {
                flags |= 0x80;
                flags |= 0x400;
            } else
            if(spawnedCount <= 0 && state == 1)
                patrolReady = true;
            if(patrolReady)
                isTrigger = true;
            break;

        case 2:
            boolean propReady = false;
            if((flags & 0x10) == 0 && (flags & 0x400) == 0)
            {
                if(GameWorld.screenMode != 1 && GameWorld.screenMode != 2)
                {
                    int mask;
                    // data[3] == 16 is skipped while world flag 0x4000 is set. A mask with any bit
                    // from 23 up triggers without the player's animData[10] bit.
                    if((data[3] != 16 || (GameWorld.worldFlags & 0x4000) == 0) && (mask = commandBits[data[5]][state]) != 0 && ((GameWorld.player.animData[10] & mask) != 0 || mask >> 23 != 0))
                    {
                        int dx = GameWorld.player.posX - posX;
                        int dy = GameWorld.player.posY - posY;
                        int distSq = dx * dx + dy * dy;
                        // Some mask values add a distance cap: 100 for 0x40000 or 0x8000, 60 for
                        // 0x80000, 34 for 0x10000000, and a squared 6400 (80) for 0x100000.
                        if((mask != 0x40000 && mask != 32768 || GameWorld.intSqrt(distSq) <= 100) && (mask != 0x80000 || GameWorld.intSqrt(distSq) <= 60) && (mask != 0x10000000 || GameWorld.intSqrt(distSq) <= 34) && (mask != 0x100000 || distSq <= 6400))
                        {
                            int range = useRanges[data[1]];
                            if(data[1] == 7)
                            {
                                // The two checks are not chained, so progress 1000 and above adds
                                // 50, 900..999 adds 20 and 800..899 adds 10.
                                if(GameWorld.progress >= 1000)
                                    range += 30;
                                if(GameWorld.progress >= 900)
                                    range += 20;
                                else
                                if(GameWorld.progress >= 800)
                                    range += 10;
                            }
                            if(distSq < range * range)
                                propReady = true;
                        }
                    }
                }
            }
            if(propReady)
                isTrigger = true;
            break;

        case 34:
            boolean rangedReady = false;
            if((flags & 0x400) == 0 && (GameWorld.player.animData[10] & 0x1000) != 0)
            {
                int dx = GameWorld.player.posX - posX;
                int dy = GameWorld.player.posY - posY;
                int distSq = dx * dx + dy * dy;
                // States -1 and 8 never trigger. Otherwise the limit 0x1fa4 is 8100, a radius of
                // 90.
                if(state == -1 || state == 8)
                    rangedReady = false;
                else
                if(distSq < 0x1fa4)
                    rangedReady = true;
            }
            if(rangedReady)
                isTrigger = true;
            break;

        default:
            isTrigger = false;
            break;
        }
        return isTrigger;
    }

    private boolean canAct()
    {

        // Flag 0x400000 makes the actor able to act whatever its type.
        if((flags & 0x400000) != 0)
            return true;
        switch(type)
        {
        default:
            break;

        case 19:
            if(GameWorld.lookupValue(data[0]) != Integer.MIN_VALUE)
                return true;
            break;

        case 9:
            if(state != 3)
            {
                if(GameWorld.counters[2] <= 0 && GameWorld.eventIndex < GameWorld.eventCount && GameWorld.eventAt(GameWorld.eventIndex) >= 0)
                    return true;
                if(GameWorld.findScript(0, slot) >= 0)
                    return true;
            }
            break;

        case 2:
            if(GameWorld.findScript(0, slot) >= 0)
                return true;
            break;
        }
        return false;
    }

    public final void markSprites()
    {
        // Sets bit 0x800 on each resource entry this actor type uses. A negative spriteId means
        // none.
        switch(type)
        {
        default:
            break;

        case 34:
        case 41:
            if(spriteId >= 0)
                GameWorld.sprites[spriteId].flags |= 0x800;
            break;

        case 40:
            GameWorld.sprites[46].flags |= 0x800;
            if(data[2] == 0)
                GameWorld.sprites[19].flags |= 0x800;
            else
            if(data[2] == 1)
                GameWorld.sprites[18].flags |= 0x800;
            break;

        case 15:
        case 16:
        case 11:
        case 35:
        case 36:
        case 31:
        case 32:
        case 205:
        case 201:
        case 204:
            if(spriteId >= 0)
                GameWorld.sprites[spriteId].flags |= 0x800;
            break;

        case 3:
        case 5:
        case 19:
        case 38:
            if(spriteId >= 0)
                GameWorld.sprites[spriteId].flags |= 0x800;
            break;

        case 51:
            GameWorld.sprites[55].flags |= 0x800;
            GameWorld.sprites[16].flags |= 0x800;
            break;

        case 33:
            GameWorld.sprites[20].flags |= 0x800;
            GameWorld.sprites[68].flags |= 0x800;
            break;

        case 37:
            if(spriteId >= 0)
                GameWorld.sprites[spriteId].flags |= 0x800;
            GameWorld.sprites[16].flags |= 0x800;
            GameWorld.sprites[35].flags |= 0x800;
            break;

        case 9:
            // data[3] indexes unitSprites, so it must be 0..9.
            GameWorld.sprites[unitSprites[data[3]]].flags |= 0x800;
            break;

        case 12:
            // data[12] indexes soldierSprites, so it must be 0..6.
            GameWorld.sprites[soldierSprites[data[12]]].flags |= 0x800;
            GameWorld.sprites[16].flags |= 0x800;
            break;

        case 2:
            // propFrames rows come in groups of 4 with the resource index first, and negative
            // indexes are skipped.
            byte row[] = propFrames[this.data[3]];
            for(int i = 0; i < row.length; i += 4)
                if(row[i] >= 0)
                    GameWorld.sprites[row[i]].flags |= 0x800;

            GameWorld.sprites[14].flags |= 0x800;
            if(this.data[3] == 0 || this.data[3] == 7)
            {
                GameWorld.sprites[20].flags |= 0x800;
                GameWorld.sprites[68].flags |= 0x800;
            }
            if(this.data[3] == 8)
            {
                GameWorld.sprites[4].flags |= 0x800;
                GameWorld.sprites[16].flags |= 0x800;
            } else
            if(this.data[3] == 11 || this.data[3] == 5 || this.data[3] == 10)
                GameWorld.sprites[51].flags |= 0x800;
            break;
        }
    }

    private int getHeading()
    {
        // The heading occupies bits 20 and 21, giving 0..3.
        return (flags & 0x300000) >> 20;
    }

    // Direction 0..3 along the dominant axis of (dx, dy).
    public static int getDirection(int dx, int dy)
    {
        // Ties go to the horizontal axis: 1 for dx >= 0, 3 for negative dx, 2 for dy >= 0, 0 for
        // negative dy.
        if(Math.abs(dx) >= Math.abs(dy))
        {
            if(dx >= 0)
                return 1;
            return 3;
        }
        if(dy >= 0)
            return 2;
        return 0;
    }

    public final void setHeading(int heading)
    {
        // Clears bits 20 and 21 and ORs in the new value. heading must be 0..3, or it spills into
        // bit 22 and above.
        flags = flags & 0xffcfffff | heading << 20;
    }

    private short[] findFreeSpot(int radius, Actor target, int angleOffset)
    {


        short[] result = new short[2];
        int tx = target.posX;
        int ty = target.posY;
        int dx = tx - posX;
        int dy = ty - posY;
        int startAngle = angleOffset;
        // When the target shares a row or column with this actor, the start angle comes from the
        // target's heading bits instead of the angle between them. For a type 0 target it comes
        // from this actor's data[0].
        if(dx != 0 && dy != 0)
        {
            startAngle = angleOffset + GameWorld.angleOf(dy, dx);
        } else
        {
            int targetHeading = target.getHeading();
            if(target.type == 0)
                targetHeading = data[0];
            switch(targetHeading)
            {
            case 0:
                startAngle += 270;
                break;

            case 1:
                break;

            case 2:
                startAngle += 90;
                break;

            case 3:
                startAngle += 180;
                break;
            }
        }
        boolean done = false;
        int fx = posX;
        int fy = posY;
        // Tries up to two rings, radius and then 2 * radius, at 24 angles 15 degrees apart. The
        // first point that is on screen, unblocked and reachable wins.
        for(int j = 1; !done && j <= 2; j++)
        {
            for(int i = 0; !done && i < 360;)
            {
                int angle = (startAngle + i + 360) % 360;
                fx = posX + (j * radius * GameWorld.cosine(angle)) / 65536;
                fy = posY + (j * radius * GameWorld.sine(angle)) / 65536;
                // Non-short-circuit & runs all three tests for every candidate.
                done = isOnScreenAt(fx, fy) & !GameWorld.isBlocked(fx, fy) & canReach(this, fx, fy);
                i += 15;
            }

        }

        // fx and fy still hold the last tried point when nothing passed, so the explicit fallback
        // to the actor's own position is needed.
        if(done)
        {
            result[0] = (short)fx;
            result[1] = (short)fy;
        } else
        {
            result[0] = (short)posX;
            result[1] = (short)posY;
        }

        return result;
    }

    private short[] findPathTo(int radius, Actor target, int angleOffsets[], boolean checkPath)
    {
        if(target == null)
            return null;
        short result[] = new short[2];

        // Shuffles the caller's angleOffsets array in place, so the new order is visible to the
        // caller and carries into the next call. Each pass swaps slot i with a random lower slot,
        // and the loop stops once i reaches 1.
        for(int i = angleOffsets.length - 1; i > 1; i--)
        {
            int j = Math.abs(GameWorld.random.nextInt()) % i;
            int swap = angleOffsets[j];
            angleOffsets[j] = angleOffsets[i];
            angleOffsets[i] = swap;
        }

        int tx = target.posX;
        int ty = target.posY;
        int dx = posX - tx;
        int base = GameWorld.angleOf(posY - ty, dx);
        boolean done = false;
        int newX = posX;
        int newY = posY;
        for(int i = 0; !done && i < angleOffsets.length; i++)
        {
            // Candidate points lie on a circle of the given radius around the target, at the
            // target-to-self bearing plus each offset. cos and sin are scaled by 65536, so a cos
            // of 32768 with radius 40 gives newX = tx + 20.
            int angle = (base + angleOffsets[i] + 360) % 360;
            newX = tx + (radius * GameWorld.cosine(angle)) / 65536;
            newY = ty + (radius * GameWorld.sine(angle)) / 65536;
            done = (canReach(target, newX, newY) && isOnScreenAt(newX, newY)) & !GameWorld.isBlocked(newX, newY);
            if(checkPath)
                done &= isPathClear(this, newX, newY);
        }

        if(done)
        {
            result[0] = (short)newX;
            result[1] = (short)newY;
        } else
        {
            // Null means no heading passed every check. A null target also gives null.
            result = null;
        }
        return result;
    }

    private static boolean isWithin(Actor target, int radius, int x, int y)
    {
        if(target == null)
            return false;
        int tx = target.posX;
        int ty = target.posY;
        int dx = x - tx;
        int dy = y - ty;
        // Strict comparison: a point exactly at radius counts as outside.
        if(dx * dx + dy * dy < radius * radius)
            return true;
        return false;
    }

    private Actor findNearestTarget()
    {
        if(GameWorld.actors != null)
        {
            // Distance is Manhattan, and strict < keeps the first of equal candidates. Candidates
            // must be on screen and carry a bit of 0x32000.
            int minDist = -1;
            Actor result = null;
            for(int i = GameWorld.firstActorIndex; i < GameWorld.actorCount; i++)
            {
                if(GameWorld.actors[i] == null)
                    continue;
                Actor candidate = GameWorld.actors[i];
                if(candidate == GameWorld.player && (GameWorld.screenMode == 3 || GameWorld.screenMode == 4))
                    continue;
                if(candidate.type == 9 && !candidate.canCast())
                    continue;
                if(candidate.type == 12 && !candidate.isInView())
                    continue;
                int tx = candidate.posX;
                int ty = candidate.posY;
                if(isOnScreenAt(tx, ty) && (candidate.flags & 0x32000) != 0)
                {
                    int dx = tx - posX;
                    int dy = ty - posY;
                    int dist = Math.abs(dx) + Math.abs(dy);
                    if(minDist == -1 || dist < minDist)
                    {
                        minDist = dist;
                        result = candidate;
                    }
                }
            }

            return result;
        } else
        {
            return null;
        }
    }

    private boolean canReach(Actor actor, int x, int y)
    {
        // The 0x80 bit is set on both actors only for the line test and then cleared
        // unconditionally, so a 0x80 bit already set before the call does not survive it.
        flags |= 0x80;
        actor.flags |= 0x80;
        boolean result = !GameWorld.isLineBlocked(actor.posX, actor.posY, x, y, 1);
        flags &= 0xffffff7f;
        actor.flags &= 0xffffff7f;
        return result;
    }

    public final boolean isOnScreen()
    {
        int ax = GameWorld.cameraX;
        int ay = GameWorld.cameraY;
        if(posX >= ax && posX <= ax + Viewport.width && posY >= ay && posY <= ay + Viewport.height)
        {
            return true;
        } else
        {
            return false;
        }
    }

    private static boolean isOnScreenAt(int x, int y)
    {
        int ax = GameWorld.cameraX;
        int ay = GameWorld.cameraY;
        if(x >= ax && x <= ax + Viewport.width && y >= ay && y <= ay + Viewport.height)
            return true;
        return false;
    }

    private int rangeBand(Actor target, int r1, int r2, int r3)
    {
        // Returns -1 for no target or when off screen. Otherwise it returns 0..3 by strict
        // comparison of squared distance with r1, r2 and r3, which must ascend.
        if(target == null || !isOnScreen())
        {
            return -1;
        } else
        {
            int tx = target.posX;
            int ty = target.posY;
            int dx = posX - tx;
            int dy = posY - ty;
            int distSq;
            if((distSq = dx * dx + dy * dy) < r1 * r1)
                return 0;
            if(distSq < r2 * r2)
                return 1;
            if(distSq < r3 * r3)
                return 2;
            return 3;
        }
    }

    private static void spawnCreature(int x, int y)
    {
        // Picks variant 0..2 and counts it in spawnedCount, which types 35, 40 and 51 test.
        GameWorld.findActorById(GameWorld.allocateActor(31)).respawn(x, y, Math.abs(GameWorld.random.nextInt()) % 3);
        spawnedCount++;
    }

    public final void setPosition(int x, int y, int dir)
    {
        // animData[0..1] hold the position with 6 fractional bits
        posX = x;
        // For example, x = 10 is stored as 640.
        animData[0] = x << 6;
        posY = y;
        animData[1] = y << 6;
        data[0] = (byte)dir;
    }

    public final boolean faceToward(int x, int y)
    {
        int dx = x - posX;
        int dy = posY - y;
        // (dx >> 30) & 2 is 2 for a negative offset and 0 otherwise, for |dx| below 2^30. This
        // gives 1 or 3 horizontally and 0 or 2 vertically, matching getDirection because dy is
        // taken as posY - y. Ties go to the vertical axis here, unlike getDirection.
        byte dir = (byte)(Math.abs(dx) > Math.abs(dy) ? 1 + ((dx >> 30) & 2) : (dy >> 30) & 2);
        boolean changed = dir != data[0];
        data[0] = dir;
        return changed;
    }

    public final void setStatePlayer(int action)
    {
        // Requesting the current state again returns early, so the running animation is not
        // restarted.
        if(action == state)
            return;
        flags &= 0xffffefff;
        int frame = data[0];
        // Leaving state 6, or the wind-up (3 to 5) for other than 4 to 6, as a hit cuts it, ends the
        // attack of command 19 or 11 held in animData[2]. Leaving state 13 releases a type 38 target.
        if(state == 6 || state >= 3 && state <= 5 && (action < 4 || action > 6))
        {
            frame = animData[2];
            if(frame == 19)
                GameWorld.endHeldAttack();
            else
            if(frame == 11)
                GameWorld.endLoopAttack();
        }
        if(state == 13)
        {
            if(GameWorld.selectedActor != null && GameWorld.selectedActor.type == 38)
            {
                if(GameWorld.selectedActor != null)
                {
                    GameWorld.selectedActor.showPrompt(false);
                    GameWorld.selectedActor = null;
                }
            }
        }
        // Frame numbers are a block base plus the facing in data[0], e.g. base 48 with facing 2
        // gives 50.
        frame = data[0];
        switch(action)
        {
        case 1:
            setFrame(frame + 0);
            break;

        case 2:
            resetAttackCounters();
            setFrame(frame + 48);
            break;

        case 6:
            if(GameWorld.screenMode == 1 || GameWorld.screenMode == 2)
            {
                setFrame(frame + 68);
            } else
            {
                int command;
                // Action 6 keeps the current animation when the command in animData[2] is one of these
                // instead of restarting it.
                if((command = animData[2]) != 20 && command != 12 && command != 22 && command != 21 && command != 17 && command != 15)
                    setFrame(frame + 12);
            }
            if(GameWorld.selectedActor != null)
            {
                animData[4] = GameWorld.selectedActor.posX;
                animData[5] = GameWorld.selectedActor.posY;
            }
            break;

        case 3:
            if(GameWorld.screenMode == 1 || GameWorld.screenMode == 2)
            {
                if(GameWorld.selectedActor != null && (GameWorld.selectedActor.flags & 0x8a000) != 0)
                {
                    setFrame(frame + 56);
                    resetAttackCounters();
                } else
                {
                    setFrame(frame + 8);
                }
            } else
            {
                if(GameWorld.screenMode == 3 || GameWorld.screenMode == 4)
                    GameWorld.setScreenMode(0);
                setFrame(frame + 8);
            }
            break;

        case 7:
            GameWorld.view.reset();
            if(GameWorld.screenMode == 1 || GameWorld.screenMode == 2)
            {
                resetAttackCounters();
                setFrame(frame + 52);
                if(animData[2] == 8 || animData[2] == 9)
                    selectTarget(true, true);
            } else
            {
                setFrame(frame + 16);
                selectTarget(true, true);
            }
            break;

        case 8:
            setFrame(frame + 20);
            break;

        case 9:
            if(state == 6 && (GameWorld.screenMode == 1 || GameWorld.screenMode == 2))
                GameWorld.comboTimer = 0;
            setFrame(frame + 24);
            flags |= 0x1000;
            break;

        case 10:
            flags |= 0x1000;
            GameWorld.showNotice(319, 1, 290, 1, 2);
            break;

        case 11:
            setFrame(frame + 28);
            break;

        case 12:
            setFrame(frame + 24);
            flags |= 0x1000;
            break;

        case 13:
            setFrame(frame + 4);
            GameWorld.setPrompt(0);
            break;

        case 0:
            if(GameWorld.screenMode == 1 || GameWorld.screenMode == 2)
            {
                resetAttackCounters();
                setFrame(frame + 52);
            } else
            {
                setFrame(frame + 4);
            }
            animData[12] = 0;
            GameWorld.comboTimer = 0;
            GameWorld.setPrompt(0);
            break;

        case 4:
            setFrame(frame + 60);
            break;

        case 5:
            setFrame(frame + 64);
            break;
        }
        // state is assigned last, so every check above sees the state being left.
        state = action;
    }

    private void steer(int dirMask, int dir)
    {
        int frame;
        int dx = 0;
        int dy = 0;
        byte prevDir = data[0];
        if(dirMask != 0)
        {
            // Speeds are added to animData[0..1], so they are in 1/64 position units: the default
            // 384 moves 6 per call. Mode 3 starts at 192 and adds by progress, e.g. progress 250
            // gives 320.
            int speed = 192 << 1;
            if(GameWorld.screenMode == 3)
            {
                speed = 192;
                if(GameWorld.progress >= 500)
                    speed += 192;
                else
                if(GameWorld.progress >= 200)
                    speed += 128;
                else
                if(GameWorld.progress >= 100)
                    speed += 64;
            }
            // A sideDir of 4 means no side direction, so dirX and dirY need an entry at index 4.
            int sideDir = 4;
            // More than one direction held: pick a main and a side direction
            if((dirMask & dirMask - 1) != 0)
            {
                // The main direction is the previous facing if it is still held, else prevDir + 1,
                // else prevDir - 1.
                dir = prevDir;
                if((dirMask & 1 << dir) == 0)
                {
                    dir = dir + 1 & 3;
                    if((dirMask & 1 << dir) == 0)
                        dir = (dir - 2) + 4 & 3;
                }
                // The side direction is a held neighbour of the main one and moves at half speed.
                // With speed 384 that is 384 along the main direction and 192 along the side.
                sideDir = dir + 1 & 3;
                if((dirMask & 1 << sideDir) == 0)
                {
                    sideDir = (dir - 1) + 4 & 3;
                    if((dirMask & 1 << sideDir) == 0)
                        sideDir = 4;
                }
            }
            // In state 2 the actor keeps facing the target, and the frame block is picked by
            // movement direction. data[1] remembers the last movement direction, so the frame is
            // reset only when either one changes.
            if(state == 2)
            {
                Actor selected;
                if((selected = GameWorld.selectedActor) != null)
                {
                    boolean changed = faceToward(selected.posX, selected.posY);
                    if(data[1] != dir || changed)
                    {
                        frame = 48;
                        switch(dir)
                        {
                        default:
                            break;

                        case 0:
                            frame = 48;
                            break;

                        case 1:
                            frame = 36;
                            break;

                        case 2:
                            frame = 44;
                            break;

                        case 3:
                            frame = 40;
                            break;
                        }
                        frame += data[0];
                        setFrame(frame);
                        data[1] = (byte)dir;
                    }
                }
            } else
            if(prevDir != dir)
            {
                setFrame(dir);
                data[0] = (byte)dir;
            }
            dx = dirX[dir] * speed + (dirX[sideDir] * (speed >> 1));
            dy = dirY[dir] * speed + (dirY[sideDir] * (speed >> 1));
        }
        // With no held direction, dx and dy stay zero and the actor drops back to action 0.
        if(dx == 0 && dy == 0)
        {
            setStatePlayer(0x00);
            return;
        }
        int box[] = getClickBox();
        // The 0x80 bit on this actor and on any blocker is held only across the move and cleared
        // after the position update.
        flags |= 0x80;
        int found;
        Actor blocker = null;
        if(GameWorld.overlapsAny(box[0], box[1], box[2], box[3]))
        {
            if((found = GameWorld.findDirection(posX, posY)) != -1)
                setPosition(posX, posY, (found + 2) & 3);
            if(GameWorld.hitActorIndex >= 0)
            {
                blocker = GameWorld.actors[GameWorld.hitActorIndex];
                blocker.flags |= 0x80;
            }
        }
        int ox = animData[0];
        int oy = animData[1];
        // Passing over a type 41 or type 34 actor on the path costs 5 damage.
        if((found = GameWorld.traceMove(ox, oy, ox + dx, oy + dy)) != -1)
            if(GameWorld.actors[found].type == 41 || GameWorld.actors[found].type == 34)
                takeDamage(5);
        // traceMove leaves the end of the move in GameWorld.resultX and resultY, in the same
        // 6-fraction-bit form, whether or not it met an actor.
        animData[0] = GameWorld.resultX;
        animData[1] = GameWorld.resultY;
        posX = GameWorld.resultX >> 6;
        posY = GameWorld.resultY >> 6;
        if(blocker != null)
            blocker.flags &= 0xffffff7f;
        flags &= 0xffffff7f;
        if(state == 2)
        {
            if(GameWorld.screenMode == 0)
                setStatePlayer(0x01);
        } else
        {
            selectTarget(true, true);
            if(GameWorld.screenMode == 1)
                setStatePlayer(0x02);
        }
    }

/*
 * The fixed indices used below, up to data[26], stats[22] and animData[16], require arrays at least
 * that long.
 */
    private void resetAttackCounters()
    {
        this.animData[14] = 0;
        this.animData[15] = 60;
        this.animData[16] = 0;
    }

    private boolean isFacing(Actor other, int x, int y)
    {
        if (other.type == 2 && (other.data[1] == 5 || other.data[1] == 2))
        {
            // The overlap test reads boxes as [left, top, right, bottom]. Touching edges count as
            // overlap, and a null box on other also returns true.
            int ownBox[] = getClickBox();
            int otherBox[];
            if ((otherBox = other.getClickBox()) == null || ownBox[2] >= otherBox[0] && ownBox[0] <= otherBox[2] && ownBox[1] <= otherBox[3] && ownBox[3] >= otherBox[1])
            {
                return true;
            }
        }
        // Example: x=10, other.posX=20, y=8, other.posY=5 gives 1 | 2 = 3. Bit 0 is set when other lies
        // at a larger x and bit 1 when other lies at a smaller y, while both differences stay
        // within ±2^30.
        int quadrant = x - other.posX >> 31 & 1 | other.posY - y >> 30 & 2; // direction from (x, y) to other
        // For data[0] in 0..3 the test below accepts two quadrants each: 0 accepts 2 and 3, 1
        // accepts 1 and 3, 2 accepts 0 and 1, and 3 accepts 0 and 2.
        // accept only when the facing in data[0] matches that direction
        if (2 - ((data[0] ^ data[0] >> 1) & 1) != quadrant && (data[0] - 2 >> 31 & 3) != quadrant)
        {
            return false;
        }

        return true;
    }

    private int pathCost(Actor other)
    {
        // squared distance, or MIN_VALUE when other can't be reached
        int dx = this.posX - other.posX;
        int dy = other.posY - this.posY;
        // The sum stays in int range while both differences are within ±32767.
        int distance = dx * dx + dy * dy;
        if (GameWorld.isBlocked(other.getScreenBounds()))
        {
            distance = Integer.MIN_VALUE;
        }
        else
        {

            // The 0x80 bit is set on both actors only for the line and trigger checks, and their
            // flags are then restored to their exact previous values.
            int savedFlags = other.flags;
            int ownFlags = flags;
            flags |= 0x80;
            other.flags |= 0x80;
            if (GameWorld.isLineBlocked(this.posX, this.posY, other.posX, other.posY, 1))
            {
                distance = Integer.MIN_VALUE;
            } else
            if (!other.hasTrigger())
            {
                distance = Integer.MIN_VALUE;
            }
            other.flags = savedFlags;
            flags = ownFlags;
        }
        return distance;
    }

    /**
     * Without forceSearch, a selection that is still reachable is kept. Otherwise the choice is
     * the closest candidate strictly farther than the current selection, wrapping to the overall
     * closest when none is farther. ignoreCurrent makes it pick the closest outright.
     */
    public final void selectTarget(boolean forceSearch, boolean ignoreCurrent)
    {
        Actor current = GameWorld.selectedActor;
        int currentCost = Integer.MIN_VALUE;
        Actor nearest = null;
        int nearestCost = Integer.MIN_VALUE;
        Actor nextFarther = null;
        int nextCost = Integer.MIN_VALUE;

        if (current != null)
        {
            currentCost = this.pathCost(current);
            // An unreachable or blocked selection is deselected before any search, so it is never
            // kept.
            if (currentCost == Integer.MIN_VALUE || !this.isFacing(current, this.posX, this.posY))
            {
                current.showPrompt(false);
                current = null;
                GameWorld.selectedActor = null;
                currentCost = Integer.MIN_VALUE;
            }

            if (!forceSearch && current != null)
                return;

            if (ignoreCurrent)
            {
                currentCost = Integer.MIN_VALUE;
            }
        }

        // A candidate at the same squared distance as the current selection is not counted as
        // farther. Among equal costs the first in array order wins, since both comparisons are
        // strict.
        for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; index++)
        {
            Actor candidate = GameWorld.actors[index];
            // In phases 1 and 2 only actors with a bit of 0x8e000 qualify, and every phase also
            // requires hasTrigger.
            if ((GameWorld.screenMode == 1 || GameWorld.screenMode == 2) && (candidate.flags & 0x8e000) == 0 || !candidate.hasTrigger())
            {
                continue;
            }
            boolean farther = false;
            int cost;
            if (this.isFacing(candidate, this.posX, this.posY))
            {
                cost = this.pathCost(candidate);
            } else
            {
                cost = Integer.MIN_VALUE;
            }

            if (cost == Integer.MIN_VALUE)
            {
                continue;
            }

            if (nearestCost == Integer.MIN_VALUE || nearestCost > cost)
            {
                nearest = candidate;
                nearestCost = cost;
            }

            if (cost > currentCost && (nextCost == Integer.MIN_VALUE || nextCost > cost))
            {
                farther = true;
            }

            if (farther)
            {
                nextFarther = candidate;
                nextCost = cost;
            }
        }

        // When nothing is reachable, chosen is null and the current selection, possibly already
        // cleared, is stored back unchanged.
        Actor chosen = nextFarther == null ? nearest : nextFarther;
        if (chosen != null)
        {
            if (current != null)
            {
                current.showPrompt(false);
            }
            chosen.showPrompt(true);
            current = chosen;
            GameWorld.view.refresh();
        }
        GameWorld.selectedActor = current;
    }

    /**
     * Commands 23, 24 and 25 take the final branch, and every other id goes through the chain
     * below. With no selection the cursor is reset and nothing else runs.
     */
    public final void handleCommand(int commandId)
    {
        if (GameWorld.selectedActor == null)
        {
            GameWorld.setCursor(-1, 0);
            return;
        }
        GameWorld.setCursor(GameWorld.selectedActor.posX, GameWorld.selectedActor.posY);
        Actor effect = null;
        if (commandId != 25 && commandId != 23 && commandId != 24)
        {
            if (commandId == 27)
            {
                if (GameWorld.selectedActor.type == 9)
                {
                    GameWorld.selectedActor.setState(12);
                    GameWorld.selectedActor.stats[9] = 100;
                    GameWorld.selectedActor.showPrompt(false);
                    GameWorld.selectedActor = null;
                    GameWorld.addItem(5, -1);
                    (effect = GameWorld.createActor(13)).initAt(GameWorld.player.posX, GameWorld.player.posY - 37, 10, 465);
                    effect.setAmount(-1, 2, 1);
                    GameWorld.addActor(effect);
                }
            } else if (commandId == 26)
            {
                if (GameWorld.selectedActor.type == 9)
                {
                    GameWorld.selectedActor.stats[9] = 100;
                    GameWorld.selectedActor.stats[6] = GameWorld.selectedActor.stats[9];
                    GameWorld.addItem(2, -1);
                    (effect = GameWorld.createActor(13)).initAt(GameWorld.player.posX, GameWorld.player.posY - 74, 10, 462);
                    effect.setAmount(-1, 2, 1);
                    GameWorld.addActor(effect);
                } else if (GameWorld.selectedActor.type == 35 && GameWorld.selectedActor.state != 18)
                {
                    GameWorld.selectedActor.stats[22] = GameWorld.selectedActor.stats[20];
                    GameWorld.selectedActor.setStateBoss(11);
                    GameWorld.selectedActor.data[1] = 60;
                    GameWorld.selectedActor.clearFrames();
                    (effect = GameWorld.createActor(13)).initAt(GameWorld.player.posX, GameWorld.player.posY - 37, 10, 628);
                    effect.setAmount(-1, 0, 0);
                    GameWorld.addActor(effect);
                }
                // Command 26 always ends with the selection cleared, whatever the selected type.
                if (GameWorld.selectedActor != null)
                {
                    GameWorld.selectedActor.showPrompt(false);
                    GameWorld.selectedActor = null;
                }
            } else if (commandId == 16)
            {
                setStatePlayer(3);
                animData[2] = commandId;
                GameWorld.selectedActor.showPrompt(false);
                GameWorld.clearSelection();
                if (GameWorld.selectedActor.type == 19 && GameWorld.selectedActor.stats[0] != -1)
                {
                    GameWorld.triggerEvent(GameWorld.selectedActor.stats[0], 0);
                }
                return;
            }
            else if (commandId == 28)
            {
                // Only data[1] of 10 does anything here, and command 28 always returns.
                switch (GameWorld.selectedActor.data[1])
                {
                    case 10:
                        GameWorld.addItem(22, -1);
                        int spawnX = GameWorld.selectedActor.posX;
                        int spawnY = GameWorld.selectedActor.posY;
                        Actor spawned;
                        (spawned = GameWorld.findActorById(GameWorld.allocateActor(2))).spriteId = 52;
                        spawned.posX = spawnX;
                        spawned.posY = spawnY;
                        spawned.data[0] = 0;
                        spawned.data[1] = 11;
                        spawned.data[2] = 0;
                        spawned.data[3] = 11;
                        spawned.data[5] = 9;
                        spawned.stats[2] = 0;
                        spawned.stats[3] = 0;
                        spawned.stats[4] = 0;
                        spawned.stats[5] = 0;
                        spawned.animData[10] = 0;
                        spawned.data[9] = 0;
                        spawned.data[10] = 0;
                        spawned.stats[1] = 0;
                        spawned.stats[6] = -1;
                        spawned.stats[7] = -1;
                        spawned.stats[0] = -1;
                        spawned.stateStep = 1;
                        spawned.state = Integer.MIN_VALUE;
                        spawned.setStateProp(0);
                        GameWorld.selectedActor.showPrompt(false);
                        GameWorld.selectedActor = null;
                        break;
                }
                return;
            }
            else if (commandId == 11 || commandId == 19 || commandId == 18)
            {
                // States 6 and 3 are left as they are; every other state switches to action 3.
                if (state != 6 && state != 3)
                {
                    setStatePlayer(3);
                }

                animData[2] = commandId;
                animData[4] = GameWorld.selectedActor.posX;
                animData[5] = GameWorld.selectedActor.posY;
                animData[3] = 16777215;
                // Command 18 keeps the selection's action applied, while 11 and 19 turn it off
                // first.
                if (commandId != 18)
                {
                    GameWorld.selectedActor.showPrompt(false);
                }

                if (commandId == 19)
                {
                    GameWorld.useItem();
                    return;
                }

                if (commandId == 11)
                {
                    GameWorld.openMenu();
                    return;
                }

                if (commandId == 18)
                {
                    GameWorld.closeMenu();
                    return;
                }
            }
            else
            {
                if (commandId == 8 || commandId == 9)
                {
                    // data[6] is 4 at power 200 or more, otherwise 6.
                    if (GameWorld.power >= 200)
                    {
                        data[6] = 4;
                    } else
                    {
                        data[6] = 6;
                    }

                    // Type 12 selections always switch to action 6, even from states 3 and 6.
                    if (GameWorld.selectedActor.type == 12)
                    {
                        setStatePlayer(6);
                    }
                    else if (state != 6 && state != 3)
                    {
                        setStatePlayer(3);
                    }

                    animData[2] = commandId;
                    animData[4] = GameWorld.selectedActor.posX;
                    animData[5] = GameWorld.selectedActor.posY;
                    animData[3] = 16777215;
                    GameWorld.applyResult(GameWorld.calcResult(commandId));
                    return;
                }

                // Other commands act only when the low 23 bits of calcResult are nonzero.
                // calcResult is evaluated again for applyResult.
                if ((GameWorld.calcResult(commandId) & 0x7fffff) != 0)
                {
                    if (state != 6 && state != 3)
                    {
                        setStatePlayer(3);
                    }
                    animData[2] = commandId;
                    animData[4] = GameWorld.selectedActor.posX;
                    animData[5] = GameWorld.selectedActor.posY;
                    animData[3] = 16777215;
                    GameWorld.applyResult(GameWorld.calcResult(commandId));
                }
            }
        }
        else
        {
            if (commandId == 25 && GameWorld.selectedActor.type == 9)
            {
                if (GameWorld.selectedActor.state != 3)
                {
                    int command;
                    // findScript signals no match with MIN_VALUE, and stats[15] is the fallback. A
                    // negative result sends no command.
                    if ((command = GameWorld.findScript(0, GameWorld.selectedActor.slot)) == Integer.MIN_VALUE)
                    {
                        command = GameWorld.selectedActor.stats[15];
                    }
                    if (command >= 0)
                    {
                        GameWorld.triggerEvent(command, 0);
                        GameWorld.selectedActor.engage(GameWorld.player);
                    } else
                    if ((GameWorld.selectedActor.stats[5] & 0x40) != 0 && GameWorld.counters[2] <= 0 && GameWorld.eventIndex < GameWorld.eventCount && GameWorld.eventAt(GameWorld.eventIndex) != Integer.MIN_VALUE)
                    {
                        GameWorld.showNotice(GameWorld.talkTextAt(GameWorld.eventIndex), 1, 315, 1, 1);
                    }
                }
                if (GameWorld.selectedActor != null)
                {
                    GameWorld.selectedActor.showPrompt(false);
                    GameWorld.selectedActor = null;
                }
            }
            // A type 9 with command 25 has just cleared the selection, so the code below runs only
            // for type 2 selections.
            if (GameWorld.selectedActor == null || GameWorld.selectedActor.type != 2)
            {
                return;
            }
            if (GameWorld.companion != null)
            {
                int box[] = GameWorld.selectedActor.getDrawBox();
                if (box != null)
                {
                    // This centres the companion, the corner marker, on the box. For example, box x from 10 to 30 gives
                    // 20, and the shift rounds toward negative infinity.
                    GameWorld.companion.posX = box[2] + box[0] >> 1;
                    GameWorld.companion.posY = box[3] + box[1] >> 1;
                }
            }

            switch (GameWorld.selectedActor.data[1])
            {
                case 7:
                    // Toggles between states 0 and 6. In other states only the timer and event
                    // calls below run.
                    if (GameWorld.selectedActor.state == 0)
                    {
                        GameWorld.selectedActor.setStateProp(6);
                        GameWorld.selectedActor.timer = 15;
                    }
                    else if (GameWorld.selectedActor.state == 6)
                    {
                        GameWorld.selectedActor.setStateProp(0);
                        GameWorld.selectedActor.timer = 0;
                    }
                    GameWorld.setTimer(1);

                    if ((GameWorld.worldFlags & 0x100) == 0)
                    {
                        GameWorld.triggerEvent(8);
                    }
                    break;

                case 13:
                    if (GameWorld.selectedActor.stats[9] != -1)
                    {
                        short bonusKey = 0;
                        // Values below -1 fall back to key 0, while -1 itself is passed through.
                        if (GameWorld.selectedActor.stats[10] >= -1)
                        {
                            bonusKey = GameWorld.selectedActor.stats[10];
                        }
                        GameWorld.setPending(GameWorld.selectedActor.stats[9] + GameWorld.bonusFor(bonusKey), GameWorld.selectedActor.stats[8]);
                    }
                    GameWorld.selectedActor.setStateProp(2);
                    return;
            }
            return;
        }
    }

    /**
     * Bars are 28 pixels wide at a value of 125. For example, 60 gives 60*28/125 = 13.
     */
    public final void drawStatusBar(DrawTarget graphics)
    {
        int barX = posX - 14 - GameWorld.cameraX;
        int barY = posY - 65 - GameWorld.cameraY;
        int healthWidth = data[2] * 28 / 125;
        // Any positive health keeps at least one pixel, since values 1..4 round down to 0.
        if (data[2] > 0 && healthWidth == 0)
        {
            healthWidth = 1;
        }
        int lastWidth = data[4] * 28 / 125;

        SpriteSheet sprites[] = GameWorld.sprites;

        SpriteSheet.setGraphics(graphics);
        sprites[7].drawFrame(0, barX, barY, 0);

        // red bar for data[4], green bar for the current health
        graphics.setColor(0xff0000);
        graphics.fillRect(barX, barY + 1, lastWidth, 3);

        // Green is drawn over red, so only the part of data[4] above current health stays red.
        graphics.setColor(65280);
        graphics.fillRect(barX, barY + 1, healthWidth, 3);
        if (animData[11] > 0)
        {
            graphics.setColor(0xffffff);
            graphics.fillRect(barX, barY + 1, healthWidth, 3);
            graphics.setColor(12437450);
            // The outline blinks once animData[11] drops below 50, showing for 4 of every 6 values.
            if (animData[11] >= 50 || animData[11] % 6 < 4)
            {
                graphics.drawRect(barX + 1, barY + 1, healthWidth - 2, 2);
            }
        }
    }

    /**
     * While animData[11] is positive, every hit counts as 2 whatever damage is passed.
     */
    private void takeDamage(int damage)
    {
        if (animData[11] > 0)
        {
            damage = 2;
        }

        int health = data[2];

        if (GameWorld.screenMode == 3)
        {
            // The switch back to mode 0 runs before the exhaustion check, so it happens even when no damage is
            // applied.
            GameWorld.setScreenMode(0);
        }

        if (isExhausted())
        {
            return;
        }
        GameWorld.hitFlag = true;
        GameWorld.view.refresh();

        // For nonnegative damage, health ends at zero at most. For example, 5 health and 9 damage
        // leave 0.
        health -= Math.min(damage, health);
        if (health < 0)
        {
            health = 0;
        }
        setHealth(health);

        // In phases 1 and 2, each hit reselects the closest target and ignores the current one.
        if (GameWorld.screenMode == 1 || GameWorld.screenMode == 2)
        {
            selectTarget(true, true);
        }
        if (health > 0)
        {
            // Hits of 3 or less on a surviving actor trigger no reaction. With animData[11] set,
            // damage is 2, so there is never one.
            if (damage > 3)
            {
                setStatePlayer(8);
                GameWorld.flash(20);
            }
        }
        else
        {
            setStatePlayer(9);
        }

        return;
    }

    /**
     * data[4] trails the displayed health. Before the new value is written it is raised to the
     * old one, and it is never lowered here. For example, health going from 100 to 70 with
     * data[4] at 80 leaves data[4] at 100.
     */
    private void setHealth(int health)
    {
        if (data[4] < data[2])
        {
            data[4] = data[2];
        }

        // Health is stored as a byte, so values above 127 wrap.
        data[2] = (byte)health;

        // data[3] follows health except when data[5] is 1.
        if (data[5] != 1)
        {
            data[3] = data[2];
        }
    }

    public final boolean isStunned()
    {
        if (animData[11] > 0)
        {
            return true;
        }
        return false;
    }

    public final void spawnMissile()
    {
        // The base is 120, raised by 100 from wave 400 and by 200 from wave 600, giving 120, 220
        // or 320.
        animData[6] = 120;
        if (GameWorld.wave >= 600)
        {
            animData[6] += 200;
        } else
        if (GameWorld.wave >= 400)
        {
            animData[6] += 100;
        }

        Actor actor;
        int slot = GameWorld.allocateActor(200);
        (actor = GameWorld.findActorById(slot)).spriteId = 68;
        actor.initSingle(0, posX, posY, 120);
        animData[7] = slot;
        (actor = GameWorld.createActor(13)).initAt(posX, posY - 37, 10, 464);
        GameWorld.addActor(actor);
    }

    public final boolean isCharging()
    {
        if (animData[6] > 0)
        {
            return true;
        }
        return false;
    }

    public final void fireSpecial()
    {
        // Fires only when animData[8] is exactly 42, then resets it to 0.
        if (animData[8] != 42)
        {
            return;
        }

        GameWorld.playSound(32);
        animData[8] = 0;

        Actor actor;
        int slot = GameWorld.allocateActor(200);

        (actor = GameWorld.findActorById(slot)).initSingle(2, posX, posY, maxEnergy());
        animData[9] = slot;
        (actor = GameWorld.createActor(13)).initAt(posX, posY - 37, 10, 399);
        GameWorld.addActor(actor);
        GameWorld.setTimer(5);

    }

    /**
     * Returns 30 at power 300 or more, otherwise 16.
     */
    private static int maxEnergy()
    {
        if (GameWorld.power >= 300)
        {
            return 30;
        } else
        {
            return 16;
        }
    }

    public final boolean isExhausted()
    {
        // True only when bit 0x4000 of animData[10] is set and animData[8] is below maxEnergy.
        if (animData[8] < maxEnergy() && (animData[10] & 0x4000) != 0)
        {
            return true;
        }
        return false;
    }

    public final void addFlag(int bit)
    {
        GameWorld.unlockMask |= bit;
        animData[10] |= bit;
        // Only a single-bit argument can match a bitIndex entry. A mask with several bits still
        // sets them but records no owner.
        for (int index = 0; index < GameWorld.bitIndex.length; index++)
        {
            if (bit == 1 << GameWorld.bitIndex[index])
            {
                GameWorld.unlockedBits[index] = GameWorld.bitIndex[index];
            }
        }

        StyledText message = new StyledText(250, 0);
        int textIndex;
        // indexOfBit returns MIN_VALUE for bits without a text entry, and those bits get no
        // message.
        if ((textIndex = GameWorld.indexOfBit(bit)) != Integer.MIN_VALUE)
        {
            StyledText nameText = Font.label(GameWorld.nameTable[textIndex], null);
            message.append(nameText);
            message.appendString(" : ");
            message.append(Font.label(GameWorld.descTable[textIndex], nameText));
            GameWorld.showMessage(message, 1, 545);
        }
        // Fires once all 29 low bits are unlocked, as long as worldFlags bit 0x800 is clear.
        if ((GameWorld.unlockMask & 0x1fffffff) == 0x1fffffff && (GameWorld.worldFlags & 0x800) == 0)
        {
            GameWorld.triggerEvent(11);
        }
    }

    public final void setBits(int bits)
    {
        animData[10] |= bits;
    }

    public final void clearBits(int bits)
    {
        animData[10] &= ~bits;
    }

    /**
     * stats[2] must be set before this call, since stats[3] copies it. The home position is stored
     * as shorts, so coordinates outside short range are truncated.
     */
    private void initStats()
    {
        this.data[9] = 1;
        this.data[13] = 0;
        this.data[19] = 5;
        if (this.data[19] > 10)
        {
            this.data[19] = 10;
        }
        this.data[10] = 70;
        this.data[11] = 30;
        this.data[18] = this.data[11];
        // 30 >> 2 gives 7.
        this.data[20] = (byte)(this.data[11] >> 2);
        this.stats[5] = 70;
        this.stats[3] = this.stats[2];
        this.data[24] = 13;
        this.data[23] = 7;
        this.data[26] = 0;
        this.stats[6] = -1;
        this.stats[15] = -1;
        this.stats[16] = -1;
        this.stats[0] = (short)this.posX;
        this.stats[1] = (short)this.posY;
        this.timer = 0;
    }

    /**
     * findFreeSpot gives this actor's own position when no spot near the player is free.
     */
    private void spawnSoldier(int radius, int angleOffset)
    {
        Actor actor;
        int slot = GameWorld.allocateActor(12);

        (actor = GameWorld.findActorById(slot)).posX = GameWorld.player.posX;
        actor.posY = GameWorld.player.posY;
        short spot[];
        if ((spot = findFreeSpot(radius, GameWorld.player, angleOffset)) != null)
        {
            actor.setDestination(spot[0], spot[1]);
            actor.posX = spot[0];
            actor.posY = spot[1];
            int direction = getDirection(this.posX - actor.posX, this.posY - actor.posY);
            // posX and posY are saved before setHeading and the sprite lookup and written back
            // afterwards, so the spot found stays the final position.
            int savedX = actor.posX;
            int savedY = actor.posY;
            actor.data[7] = 1;
            actor.setHeading(direction);
            actor.data[8] = 2;
            actor.data[12] = 2;
            actor.spriteId = soldierSprites[actor.data[12]];
            actor.posX = savedX;
            actor.posY = savedY;
            actor.stats[2] = 70;
            actor.initStats();
            actor.flags |= 0x10;
            actor.state = Integer.MIN_VALUE;
            actor.setStateSoldier(15);

        }
        else
        {
            GameWorld.removeActor(actor);
        }
    }

    /**
     * Returns true after clamping stats[2] to 0 and entering state 12. State 12 is exempt from the
     * death check in setStateSoldier, so this call does not recurse.
     */
    private boolean checkDeath()
    {
        if (stats[2] <= 0)
        {
            stats[2] = 0;
            stats[12] = 0;
            stats[11] = 75;
            data[16] = 0;
            setStateSoldier(12);
            return true;
        }
        return false;
    }

    /**
     * Each state shows its base frame plus getHeading(), with bases spaced four apart.
     */
    public final void setStateSoldier(int newState)
    {
        // Re-entering the current state is a no-op, so stateStep is not reset.
        if (state == newState)
        {
            return;
        }

        // While stats[12] is positive, only states 1, 8 and 10 are accepted.
        if (stats[12] > 0 && newState != 1 && newState != 8 && newState != 10)
        {
            return;
        }

        // check death condition
        if (newState != 12 && newState != 13 && newState != 16 && state != 0 && state != 3 && state != 15)
        {
            if (checkDeath())
            {
                return;
            }
        }

        state = newState;

        // Every state change clears bits 0x1000 and 0x80 and restarts stateStep at 1. The cases
        // below set these bits again where needed.
        flags &= 0xffffefff;
        flags &= 0xffffff7f;
        stateStep = 1;

        // Bit 0x10 survives only into states 0 and 3.
        if (state != 0 && state != 3)
        {
            flags &= 0xffffffef;
        }

        if (state == 0 || state == 3 || state == 15 || state == 16)
        {
            flags |= 0x80;
            flags |= 0x400;
        }
        else
        {
            flags &= 0xffffff7f;
            flags &= 0xfffffbff;
        }

        // The stored command fires once, on reaching state stats[16]. stats[15] is then cleared so
        // it cannot repeat.
        if (stats[15] != -1 && stats[16] != 0 && state == stats[16])
        {
            GameWorld.triggerEvent(stats[15], 0);
            stats[15] = -1;
        }

        switch (newState)
        {
            case 0:
                setFrame(4 + getHeading());
                return;

            case 1:
                setFrame(4 + getHeading());
                return;

            case 2:
                setFrame(0 + getHeading());
                return;

            case 3:
                if (target == null)
                {
                    target = GameWorld.player;
                }
                setFrame(4 + getHeading());
                return;

            case 4:
                if (target != null)
                {
                    face(target);
                }
                setFrame(8 + getHeading());
                flags |= 0x1000;
                return;

            case 5:
                if (target != null)
                {
                    face(target);
                }
                setFrame(12 + getHeading());
                flags |= 0x1000;
                return;

            case 6:
                if (target != null)
                {
                    face(target);
                }

                setFrame(36 + getHeading());
                flags |= 0x1000;
                return;

            case 7:
                setFrame(16 + getHeading());
                flags |= 0x1000;
                return;

            case 8:
                setFrame(20 + getHeading());
                return;

            case 9:
                setFrame(0 + getHeading());
                stepAside(target, 25, 2);
                break;

            case 10:
                setFrame(24 + getHeading());
                flags |= 0x1000;
                return;

            case 11:
                setFrame(28 + getHeading());
                return;

            case 12:
                flags |= 0x1000;
                // Entering state 12 or 13 keeps an animation already on frame 24 + getHeading()
                // instead of restarting it.
                if (animId != 24 + getHeading())
                {
                    setFrame(24 + getHeading());
                }
                clearStatusIcons();
                return;

            case 13:
                flags |= 0x1000;
                if (animId != 24 + getHeading())
                {
                    setFrame(24 + getHeading());
                }
                timer = 0;

                short iconX = stats[13];
                int iconY = stats[14];

                // The icon is raised by 10 for headings 0 and 3, by 20 for headings 1 and 2, and
                // not at all otherwise.
                switch (getHeading())
                {
                    case 0:
                    case 3:
                         iconY -= 10;
                         break;

                    case 1:
                    case 2:
                        iconY -= 20;
                        break;
                }
                spawnStatusIcon(iconX, iconY, 12, 4);

                return;

            case 14:
                setFrame(4 + getHeading());
                spawnStatusIcon(stats[13], stats[14] - 30, 109, 4);
                return;

            case 15:
                if (target != null)
                {
                    face(target);
                }
                flags &= 0xffffffef;
                Actor actor;
                (actor = GameWorld.createActor(204)).posX = posX;
                actor.posY = posY;
                actor.setFrame(0);
                GameWorld.addActor(actor);
                setFrame(40 + getHeading());
                return;

            case 16:
                clearStatusIcons();
                (actor = GameWorld.createActor(204)).posX = posX;
                actor.posY = posY;
                actor.setFrame(1);
                GameWorld.addActor(actor);
                flags |= 0x1000;
                flags |= 0x80;
                setFrame(44 + getHeading());
                return;
        }
    }

   /**
    * This is the per-tick update: countdowns and flag bits first, then targeting, engagement and
    * the waypoint route, then the behaviour of the current state. States 0 and 3 skip the
    * targeting block, and most states move on through setStateSoldier.
    */
   private void tick() {
      // flag 64 suspends all updates
      if ((flags & 64) == 0) {
         timer++;
         if (stats[12] > 0) {
            stats[12]--;
            if (stats[8] != -1) {
               alignStatusIcons(2);
            }

            if (stats[12] == 0) {
               clearStatusIcons();
            }
         }

         // Bit 4 of data[16] is read before the reset below clears the byte, so a blocked actor
         // stays blocked even after stats[11] has run out. Bits 8 and 2 survive the reset through
         // their own copies.
         boolean wasBlocked = (data[16] & 4) != 0;
         if (stats[11] > 0) {
            stats[11]--;
            if (stats[7] != -1) {
               alignStatusIcons(4);
            }
         } else {
            boolean stunPending = (data[16] & 8) != 0;
            boolean stunned = (data[16] & 2) != 0;
            // When stats[11] runs out, data[16] is cleared except for bits 8 and 2, and bit 4 is
            // restored below.
            data[16] = 0;
            if (stunPending) {
               data[16] |= 8;
            }

            if (stunned) {
               data[16] |= 2;
            }
         }

         if (wasBlocked) {
            data[16] |= 4;
            if (stats[9] != -1) {
               alignStatusIcons(1);
            }
         }

         // while blocked, only every other tick is processed
         if ((data[16] & 4) != 0 && (timer & 1) == 0) {
            // The countdowns above have already run, so stats[12] and stats[11] keep falling every
            // tick. Everything below, including animation, runs only on odd timer values while bit
            // 4 is set.
            return;
         }

         // This reads as: stats[12] is not positive, or state is 1, 8 or 10. In any other state a
         // positive stats[12] freezes the animation.
         if (stats[12] <= 0 || stats[12] > 0 && (state == 1 || state == 8 || state == 10)) {
            advanceFrame();
         }

         if (state != 0 && state != 3) {
            if (this.isOnScreen()) {
               // A target other than type 0 is swapped for the player when the player is at range
               // 0. data[18] and data[20] are cleared, so neither cooldown holds back the switch.
               if (this.target != null && this.target.type != 0 && this.getAttackBand(GameWorld.player) == 0) {
                  this.target = GameWorld.player;
                  this.data[18] = 0;
                  this.data[20] = 0;
               }

               if (this.target != null && !this.isTargetable(this.target)) {
                  this.target = null;
                  this.findTargetSoldier();
               }
            }

            // In game mode 3 the player is never kept as a target, and engagement is dropped on
            // every processed tick.
            if (GameWorld.screenMode == 3 && this.target == GameWorld.player) {
               this.data[2] = 0;
               this.data[25] = 0;
               this.target = null;
            } else if (this.data[2] == 2) {
               if (this.target == null) {
                  if (this.data[20] <= 0) {
                     this.data[2] = 0;
                     this.data[25] = 0;
                     this.target = null;
                  }
               } else {
                  this.data[2] = 1;
                  this.data[25] = 30;
               }
            } else if (this.data[2] == 0) {
               if (this.target != null) {
                  this.data[2] = 1;
                  this.data[25] = 30;
               }
            } else if (this.data[2] == 1 && this.state != 14 && this.state != 13 && this.state != 12) {
               // An off-screen type-0 target uses the same countdown but only clears the target.
               // On the next processed tick data[25] is already negative, so the branch below
               // resets data[2] at once.
               if (this.target != null && this.target.type == 0 && !this.isOnScreen() && this.state != 0 && this.state != 3) {
                  this.data[25]--;
                  if (this.data[25] < 0) {
                     this.target = null;
                  }
               } else if (this.target == null) {
                  // This counts down from the 30 set on engagement. Reaching -1 takes 31 processed
                  // ticks, after which data[2] returns to 0 and the waypoint route may resume.
                  this.data[25]--;
                  if (this.data[25] < 0) {
                     this.data[2] = 0;
                     if (this.stats[4] > 0) {
                        this.followWaypoint();
                        Actor node;
                        // follow the waypoint chain while the destination stays close; leave it once it is not
                        boolean moveOn;
                        if (!GameWorld.withinDistance(this.stats[0], this.stats[1], this.posX, this.posY, 3)) {
                           moveOn = true;
                        } else if (!GameWorld.reachableWithin(this.stats[0], this.stats[1], this.posX, this.posY, 6)) {
                           moveOn = true;
                        } else {
                           moveOn = false;
                           if ((node = GameWorld.findActorById(this.stats[4])) != null) {
                              int startSlot = node.slot;
                              while (node.stats[2] >= 0) {
                                 this.followWaypoint();
                                 // startSlot ends the walk when the chain of stats[2] links leads
                                 // back to where it began, so a cyclic chain cannot loop forever.
                                 if ((node = GameWorld.findActorById(this.stats[4])) == null || node.slot == startSlot) {
                                    break;
                                 }

                                 if (!GameWorld.withinDistance(this.stats[0], this.stats[1], this.posX, this.posY, 3)
                                       || !GameWorld.reachableWithin(this.stats[0], this.stats[1], this.posX, this.posY, 6)) {
                                    moveOn = true;
                                    break;
                                 }
                              }
                           }
                        }

                        if (moveOn && (node = GameWorld.findActorById(this.stats[4])) != null) {
                           this.stats[4] = node.stats[2];
                           // A negative link ends the chain: there is no next waypoint to move on to.
                           if ((node = GameWorld.findActorById(this.stats[4])) != null) {
                              // The short in stats[0] is cast to byte, so values outside -128..127
                              // wrap.
                              this.data[20] = (byte)node.stats[0];
                              this.setDestination((short)node.posX, (short)node.posY);
                              this.setHeading(getDirection(this.stats[0] - this.posX, this.stats[1] - this.posY));
                              this.setStateSoldier(2);
                           }
                        }
                     }
                  }
               } else {
                  this.data[25] = 30;
               }
            }

            if (data[15] > 0) {
               this.data[15]--;
            }

            // Flag 32 freezes the data[18], data[20] and data[4] countdowns.
            if ((this.flags & 32) == 0 && this.data[2] == 1) {
               if (this.data[18] > 0) {
                  this.data[18]--;
               }

               if (this.data[20] > 0) {
                  this.data[20]--;
               }

               if (this.data[4] > 0) {
                  this.data[4]--;
               }
            } else if ((this.flags & 32) == 0 && this.data[2] == 2 && this.data[20] > 0) {
               this.data[20]--;
            }

            // stats[3] decays by one per processed tick until it equals stats[2]. This step never
            // takes it below stats[2].
            if (this.stats[3] > this.stats[2]) {
               this.stats[3]--;
            }

            int frameId = GameWorld.sprites[this.spriteId].getFrameId(this.animId, this.frame);
            int[] anchor = GameWorld.sprites[this.spriteId].anchorPoint(frameId, this.posX, this.posY);
            // The sprite point is cached in stats[13] and stats[14]. State 11 spawns its
            // projectile 40 units above it.
            this.stats[13] = (short)anchor[0];
            this.stats[14] = (short)anchor[1];
            if (this.isAttackReady()) {
               Actor attachment;
               if ((attachment = GameWorld.findActorById(this.stats[10])) != null) {
                  attachment.posX = this.posX;
                  // The attachment follows the actor one unit lower in y each tick. With no
                  // attachment, stats[10] is reset to -1 so later lookups by id find nothing.
                  attachment.posY = this.posY + 1;
               }
            } else {
               this.stats[10] = -1;
            }
         }

         switch (state) {
            case 0:
               break;
            case 1: {
               if (this.target == null && this.isOnScreen()) {
                  this.findTargetSoldier();
               }

               if (this.target != null && this.canReach(this.target, this.posX, this.posY)) {
                  boolean inMelee = this.isInMeleeRange(this.target);
                  if (!this.isAttackReady() && (this.flags & 32) == 0 && this.data[2] != 2) {
                     if (this.data[2] == 1 && this.data[18] <= 0 && this.canAttack(this.target) && inMelee) {
                        this.updateFrame();
                        return;
                     }

                     if (!inMelee) {
                        if (this.data[2] == 1) {
                           int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                           short[] spot;
                           // At range 0 the approach offset comes from column 0 of rangeBands,
                           // otherwise from column 2. data[13] records the range-0 case, so state
                           // 2 adds 3 to its step and uses frame base 48.
                           if ((spot = this.findPathTo(this.getAttackBand(this.target) == 0 ? rangeBands[this.data[8]][0] : rangeBands[this.data[8]][2], this.target, angles, true)) != null) {
                              this.setDestination(spot[0], spot[1]);
                              if (this.getAttackBand(this.target) == 0) {
                                 this.data[13] = 1;
                              } else {
                                 this.data[13] = 0;
                              }

                              this.setStateSoldier(2);
                              return;
                           }

                           this.updateFrame();
                           return;
                        }
                     } else {
                        if (this.data[2] == 1 && this.data[18] <= 0) {
                           this.updateFrame();
                           return;
                        }

                        if ((this.data[24] & 8) != 0 && this.data[20] <= 0) {
                           int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                           short[] spot;
                           if ((spot = this.findPathTo(rangeBands[this.data[8]][1], this.target, angles, true)) != null) {
                              this.setDestination(spot[0], spot[1]);
                              if (this.getAttackBand(this.target) == 0) {
                                 this.data[13] = 1;
                              } else {
                                 this.data[13] = 0;
                              }

                              this.setStateSoldier(2);
                              // When data[8] is 3 the actor waits the full data[11] before
                              // repositioning again, others wait a quarter: data[11] of 40 gives
                              // 10.
                              if (this.data[8] == 3) {
                                 this.data[20] = this.data[11];
                                 return;
                              }

                              this.data[20] = (byte)(this.data[11] >> 2);
                           }
                        }
                     }
                  }

                  return;
               }

               this.target = null;
               if (this.stats[4] > 0 && this.data[2] == 0) {
                  if (this.data[20] <= 0) {
                     Actor waypoint;
                     if ((waypoint = GameWorld.findActorById(this.stats[4])) != null) {
                        if (this.stats[0] == this.posX && this.stats[1] == this.posY) {
                           this.stats[4] = waypoint.stats[2];
                           waypoint = GameWorld.findActorById(this.stats[4]);
                           this.data[20] = (byte)waypoint.stats[0];
                        }

                        if (this.isPathClear(waypoint, this.posX, this.posY)) {
                           this.setDestination((short)waypoint.posX, (short)waypoint.posY);
                           this.setHeading(getDirection(this.stats[0] - this.posX, this.stats[1] - this.posY));
                           this.setStateSoldier(2);
                        }
                     }
                     return;
                  }

                  if (this.data[20] > 0) {
                     this.data[20]--;
                  }
               }
               return;
            }
            case 2: {
               if (this.target != null && this.canReach(this.target, this.posX, this.posY)) {
                  if (this.getAttackBand(this.target) == 0) {
                     this.data[20] = 0;
                     this.data[18] = 0;
                  }

                  if (this.data[20] <= 0 && (this.isInMeleeRange(this.target) || this.getAttackBand(this.target) == 0)) {
                     if (this.data[18] <= 0 && this.data[2] == 1) {
                        this.updateFrame();
                        return;
                     }

                     this.face(this.target);
                     // This is three quarters of data[11], with the shift rounding the quarter
                     // down: 40 gives 30, 10 gives 8.
                     this.data[20] = (byte)(this.data[11] - (this.data[11] >> 2));
                     this.setStateSoldier(1);
                     return;
                  }

                  int step = soldierParams[this.data[8]][0];
                  if (!this.moveTowards(this.data[13] == 1 ? step + 3 : step, true)) {
                     if (this.data[18] <= 0 && this.data[2] == 1) {
                        this.setDestination((short)this.posX, (short)this.posY);
                        this.updateFrame();
                        return;
                     }

                     this.face(this.target);
                     this.data[20] = (byte)(this.data[11] - (this.data[11] >> 2));
                     this.setStateSoldier(1);
                     return;
                  }

                  if (this.data[13] == 1) {
                     if (this.animId != 48 + this.getHeading()) {
                        this.setFrame(48 + this.getHeading());
                        return;
                     }
                  } else if (this.animId != 0 + this.getHeading()) {
                     this.setFrame(0 + this.getHeading());
                  }
                  return;
               }

               this.target = null;
               if (this.stats[4] > 0 && this.data[2] == 0) {
                  if (!this.findTargetSoldier()) {
                     // Roaming without a target uses three quarters of the step, rounded down: 8
                     // gives 6.
                     if (!this.moveTowards(soldierParams[this.data[8]][0] * 3 / 4, false)) {
                        this.setStateSoldier(1);
                     }

                     return;
                  }

                  this.setStateSoldier(1);
                  this.setDestination((short)this.posX, (short)this.posY);
                  return;
               }

               this.setStateSoldier(1);
               this.setDestination((short)this.posX, (short)this.posY);
               return;
            }
            case 3: {
               if (this.target != null && this.canAttack(this.target) && this.canReach(this.target, this.posX, this.posY)) {
                  this.setStateSoldier(15);
               }
               return;
            }
            case 4: {
               if (this.target == null) {
                  this.setStateSoldier(1);
                  this.data[2] = 0;
                  this.data[25] = 0;
                  return;
               }

               if (this.stats[12] > 0) {
                  return;
               }

               int jumped = 0;
               // jump to a spot beside the target, leaving an effect at the old position
               if ((this.target.flags & 196608) != 0 && (this.data[24] & 4) != 0 && this.getAttackBand(this.target) == 0) {
                  int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                  short[] spot;
                  if ((spot = this.findPathTo(GameWorld.randomRange(rangeBands[this.data[8]][1], rangeBands[this.data[8]][0]), this.target, angles, true)) != null) {
                     this.setDestination(spot[0], spot[1]);
                     Actor effect = GameWorld.createActor(204);
                     effect.posX = this.posX;
                     effect.posY = this.posY;
                     effect.setFrame(7);
                     GameWorld.addActor(effect);
                     // The effect copies posX and posY before these lines overwrite them, so it
                     // marks the spot left behind. Keep this order.
                     this.posX = spot[0];
                     this.posY = spot[1];
                     this.setStateSoldier(15);
                     this.data[18] = 0;
                     this.data[20] = 0;
                     jumped = 1;
                  }
               }

               if (jumped == 0) {
                  int oldHeading = this.getHeading();
                  this.face(this.target);
                  if (oldHeading != this.getHeading()) {
                     // setFrame restarts the clip, so the frame counter is saved and put back.
                     // Turning to a new facing only swaps the direction set, without restarting
                     // the animation. The same pattern recurs with bases 12, 36 and 4.
                     int savedFrame = this.frame;
                     this.setFrame(8 + this.getHeading());
                     this.frame = savedFrame;
                  }

                  int attackFrame;
                  // Attack frames other than 0 and 1 wait out the data[14] countdown. Frames 0 and
                  // 1 wait for the animation instead.
                  if ((attackFrame = this.currentFrameValue()) != 0 && attackFrame != 1) {
                     this.data[14]--;
                     if (this.data[14] <= 0) {
                        this.setStateSoldier(5);
                     }
                  } else if (this.isFrameReady()) {
                     this.setStateSoldier(5);
                  }
               }
               return;
            }
            case 5: {
               if (stats[12] <= 0) {
                  if (this.target != null) {
                     int oldHeading = this.getHeading();
                     this.face(this.target);
                     if (oldHeading != this.getHeading()) {
                        int savedFrame = this.frame;
                        this.setFrame(12 + this.getHeading());
                        this.frame = savedFrame;
                     }
                  }

                  if (this.isFrameReady()) {
                     int attackFrame = this.currentFrameValue();
                     if (this.attackTarget(this.target, attackFrame)) {
                        attackFrame = this.currentFrameValue();
                        if (attackFrame != 0 && attackFrame != 1) {
                           this.setStateSoldier(7);
                           return;
                        }

                        this.setStateSoldier(6);
                        return;
                     }

                     this.setStateSoldier(1);
                  }
               }
               return;
            }
            case 6: {
               if (this.target == null) {
                  this.setStateSoldier(1);
                  this.data[2] = 0;
                  this.data[25] = 0;
                  return;
               }

               if (this.stats[12] > 0) {
                  return;
               }

               int jumped = 0;
               if ((this.target.flags & 196608) != 0 && (this.data[24] & 4) != 0 && this.getAttackBand(this.target) == 0) {
                  int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                  short[] spot;
                  if ((spot = this.findPathTo(GameWorld.randomRange(rangeBands[this.data[8]][1], rangeBands[this.data[8]][0]), this.target, angles, true)) != null) {
                     this.setDestination(spot[0], spot[1]);
                     Actor effect = GameWorld.createActor(204);
                     effect.posX = this.posX;
                     effect.posY = this.posY;
                     effect.setFrame(7);
                     GameWorld.addActor(effect);
                     this.posX = spot[0];
                     this.posY = spot[1];
                     this.setStateSoldier(15);
                     this.data[18] = 0;
                     this.data[20] = 0;
                     jumped = 1;
                  }
               }

               if (jumped == 0) {
                  if (this.target != null) {
                     int oldHeading = this.getHeading();
                     this.face(this.target);
                     if (oldHeading != this.getHeading()) {
                        int savedFrame = this.frame;
                        this.setFrame(36 + this.getHeading());
                        this.frame = savedFrame;
                     }
                  }

                  this.data[14]--;
                  if (this.data[14] <= 0) {
                     int attackFrame = this.currentFrameValue();
                     // look up the entry after the current one in the frame sequence
                     byte nextFrame = -1;
                     if (this.data[0] != -1 && this.data[1] != -1) {
                        short nextIndex = (short)(this.data[1] + 1);
                        if (nextIndex < attackSequences[this.data[8]][this.data[0]].length) {
                           nextFrame = attackSequences[this.data[8]][this.data[0]][nextIndex];
                        }
                     }

                     // nextFrame stays -1 when there is no sequence or the current entry is the
                     // last. Only a following entry of 0 or 1 attacks again; anything else picks
                     // another attack frame.
                     if (nextFrame == 0 || nextFrame == 1) {
                        if (this.attackTarget(this.target, attackFrame)) {
                           if (this.data[8] == 3) {
                              this.chooseMoveFrame();
                              return;
                           }

                           this.chooseAttackFrame();
                           return;
                        }

                        this.setStateSoldier(1);
                        return;
                     }

                     this.resetTimer();
                  }
               }
               return;
            }
            case 7: {
               if (isFrameReady()) {
                  this.resetTimer();
               }
               return;
            }
            case 8: {
               if (isFrameReady() && !this.checkDeath()) {
                  this.data[18] = 0;
                  if (this.stats[12] > 0) {
                     this.data[20] = (byte)this.stats[12];
                  } else {
                     // This needs data[17] of at least 3 and a target without flag 16384. data[17]
                     // is then reset, so the count starts over.
                     if (this.data[17] > 2 && this.startCooldown() && this.target != null && (this.target.flags & 16384) == 0) {
                        this.data[17] = 0;
                        this.data[0] = 8;
                        this.data[1] = 0;
                        int attackFrame = this.currentFrameValue();
                        // data[14] is loaded from the soldierParams column for the mapped frame index
                        // and counted down in state 4.
                        this.data[14] = (byte)soldierParams[this.data[8]][mapFrameIndex(attackFrame)];
                        this.setStateSoldier(4);
                        return;
                     }

                     // && binds tighter than ||. Keep attacking when engaged on the player, or
                     // when holding any target other than the player.
                     if (this.data[2] == 1 && this.target == GameWorld.player || this.target != null && this.target != GameWorld.player) {
                        this.updateFrame();
                        return;
                     }
                  }

                  this.setStateSoldier(1);
               }
               return;
            }
            case 9: {
               if (stats[11] <= 0 && (this.data[16] & 2) == 0) {
                  this.clearStatusIcons();
                  // Both cooldowns restart at 20 after recovering.
                  this.data[18] = this.data[20] = 20;
                  this.setStateSoldier(1);
                  return;
               }

               this.alignStatusIcons(4);
               if (!this.moveTowards(3, false)) {
                  if (this.data[20] <= 0) {
                     this.stepAside(this.target, 25, 2);
                     this.setFrame(0 + this.getHeading());
                     // Another step aside waits until data[20], set to 10 here, has counted down.
                     this.data[20] = 10;
                     return;
                  }

                  this.setFrame(4 + this.getHeading());
               }
               return;
            }
            case 10: {
               if (stats[11] > 0 && ((this.data[16] & 2) == 0 || !this.isFrameReady())) {
                  if (this.moveTowards(this.data[3], false)) {
                     // Each successful move halves data[3], so the push slows: 16, 8, 4, 2, 1, 0.
                     this.data[3] >>= 1;
                  }
               } else if (!this.checkDeath()) {
                  this.setStateSoldier(11);
                  return;
               }
               return;
            }
            case 11: {
               if (!this.isFrameReady()) {
                  return;
               }

               if (this.target != null) {
                  this.face(this.target);
               }

               if (this.stats[12] > 0) {
                  this.setStateSoldier(1);
                  return;
               }

               if ((this.data[16] & 2) != 0) {
                  this.setStateSoldier(9);
                  return;
               }

               if ((this.data[16] & 8) != 0) {
                  // This gives 15 ticks in state 9. State 9 leaves only once stats[11] is spent
                  // and bit 2 of data[16] is clear.
                  this.stats[11] = 15;
                  this.setStateSoldier(9);
                  // & -9 clears only bit 8, so this projectile is spawned once.
                  this.data[16] = (byte)(this.data[16] & -9);
                  this.spawnStatusIcon(this.stats[13], this.stats[14] - 40, 15, 4);
                  return;
               }

               this.setStateSoldier(1);
               return;
            }
            case 12: {
               // The attachment in stats[10] is removed on every tick spent in state 12, not just
               // once.
               Actor attachment = GameWorld.findActorById(stats[10]);
               if (attachment != null) {
                  GameWorld.removeActor(attachment);
               }

               if (this.isFrameReady()) {
                  this.clearStatusIcons();
                  // With data[26] at 1 the actor waits 75 ticks in state 13 before state 16. When
                  // data[8] is 3 and data[26] is not 1, it stays in state 12.
                  if (this.data[26] == 1) {
                     this.stats[11] = 75;
                     this.setStateSoldier(13);
                     return;
                  }

                  if (this.data[8] != 3) {
                     this.setStateSoldier(16);
                  }
               }
               return;
            }
            case 13: {
               if (stats[11] <= 0) {
                  this.clearStatusIcons();
                  // The world's tracking is cleared only if it pointed at this actor.
                  if (this == GameWorld.trackedActor) {
                     GameWorld.trackedActor = null;
                     GameWorld.setActionPromptText(-1, 0);
                  }

                  if (this.stats[6] != -1) {
                     GameWorld.setValue(this.stats[6], 0);
                     // Reset to -1 so state 16 does not write the value a second time.
                     this.stats[6] = -1;
                  }

                  this.setStateSoldier(16);
               }
               return;
            }
            case 14: {
               if (this.target != null) {
                  int oldHeading = this.getHeading();
                  this.face(this.target);
                  if (oldHeading != this.getHeading()) {
                     int savedFrame = this.frame;
                     this.setFrame(4 + this.getHeading());
                     this.frame = savedFrame;
                  }
               }
               return;
            }
            case 15: {
               if (isFrameReady()) {
                  this.setStateSoldier(1);
               }
               return;
            }
            case 16: {
               if (isFrameReady()) {
                  if (this.stats[6] != -1) {
                     GameWorld.setValue(this.stats[6], 0);
                  }

                  // spawn the first dropped item marked in the bit mask
                  int dropMask;
                  if ((dropMask = this.animData[0]) > 0) {
                     // Only bits 0 to 21 are scanned, and the lowest set bit gives the item id. A
                     // zero or negative mask drops nothing.
                     for (int identifier = 0; identifier < 22; ++identifier) {
                        if ((dropMask & 1 << identifier) != 0) {
                           boolean canDrop = true;
                           if (GameWorld.isBlocked(this.posX, this.posY)) {
                              short[] spot;
                              // On a blocked spot the item goes to a free spot within 30, or to
                              // this actor's own position, which findFreeSpot gives when none is free.
                              if ((spot = this.findFreeSpot(30, this, 0)) != null) {
                                 this.posX = spot[0];
                                 this.posY = spot[1];
                              } else {
                                 canDrop = false;
                              }
                           }

                           if (canDrop) {
                              Actor pickup = new Actor(19);
                              pickup.spawn((short)identifier, this.posX, this.posY, this.posX, this.posY, -1);
                              pickup.enterState();
                              GameWorld.addActor(pickup);
                           }
                           break;
                        }
                     }
                  }

                  // Removal happens whether or not an item was spawned.
                  GameWorld.removeActor(this);
               }
               break;
            }
            default:
               break;
         }
      }
   }

    private boolean moveTowards(int step, boolean faceDestination) {
        int dx = stats[0] - posX;
        int dy = stats[1] - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int dist = absDx + absDy;
        // Distance is Manhattan. Within 8 units the actor snaps onto the destination, except in
        // state 10, and reports no movement.
        if (dist <= 8) {
            if (state != 10) {
                posX = stats[0];
                posY = stats[1];
            }
            return false;
        }
        if (faceDestination)
            setHeading(getDirection(dx, dy));
        if (dist <= step) {
            if (state != 10) {
                posX = stats[0];
                posY = stats[1];
            }
            return false;
        }
        int major = absDx > absDy ? absDx : absDy;
        // Steps are in 1/64 units, scaled so the longer axis moves exactly `step`. With dx = 30,
        // dy = 10 and step = 4, stepX is 256 and stepY is 85. That moves +4 in x and +1 in y, and
        // the fraction is dropped each frame.
        int stepX = (dx * step << 6) / major;
        int stepY = (dy * step << 6) / major;
        int newX = (posX << 6) + stepX >> 6;
        int newY = (posY << 6) + stepY >> 6;
        if (isPathClear(this, newX, newY)) {
            posX = newX;
            posY = newY;
            return true;
        }
        // The return value is true only when a step was actually taken, so a blocked path also
        // gives false.
        return false;
    }

    // Draws the small health bar above the actor.
    public final void drawHealthBar(DrawTarget painter) {
        if (state != 0 && state != 3 && state != 15 && state != 16 && state != 13) {
            int x = stats[13] - 14 - GameWorld.cameraX;
            int y = stats[14] - 30 - GameWorld.cameraY;
            int healthWidth = stats[2] * 28 / stats[5];
            // A living actor whose share rounds to 0 still gets one pixel. stats[5] must not be 0.
            if (stats[2] > 0 && healthWidth == 0)
                healthWidth = 1;
            int backWidth = stats[3] * 28 / stats[5];
            SpriteSheet sheet = GameWorld.sprites[7];
            SpriteSheet.setGraphics(painter);
            // The frame and the back bar are drawn before the health bar so the health bar paints
            // over them.
            sheet.drawFrame(0, x, y, 0);
            painter.setColor(16754688);
            painter.fillRect(x, y + 1, backWidth, 3);
            painter.setColor(16720418);
            painter.fillRect(x, y + 1, healthWidth, 3);
            return;
        }
    }

    private void resetTimer() {
        data[18] = data[11];
        if (this != GameWorld.leader)
            data[18] <<= 1;
        setStateSoldier(1);
    }

    // True when the actor lies inside the visible part of the map.
    private boolean isInView() {
        if ((flags & 0x400) != 0)
            return false;
        switch (state) {
            case 0:
            case 3:
            case 12:
            case 16:
                return false;
            default:
                if (posX < GameWorld.cameraX)
                    return false;
                if (posY < GameWorld.cameraY)
                    return false;
                if (posX > GameWorld.cameraX + Viewport.width)
                    return false;
                if (posY > GameWorld.cameraY + Viewport.height)
                    return false;
                return true;
        }
    }

    private void chooseAttackFrame() {
        byte step = data[1];
        byte anim = data[0];
        byte nextStep;
        if ((target.flags & 0x4000) != 0) {
            anim = 9;
            nextStep = 0;
        } else if (anim != -1 && step != -1) {
            nextStep = (byte) (step + 1);
            if (nextStep >= attackSequences[data[8]][anim].length) {
                // Index = data[9]*4, plus 2 for anyone but the leader, plus 1 unless the target is
                // in band 1. For example, data[9] = 1, not the leader, band 2 gives 7.
                anim = (byte) ((data[9] << 2) + (this == GameWorld.leader ? 0 : 2)
                        + (getAttackBand(target) == 1 ? 0 : 1));
                nextStep = 0;
            }
        } else {
            anim = (byte) ((data[9] << 2) + (this == GameWorld.leader ? 0 : 2)
                    + (getAttackBand(target) == 1 ? 0 : 1));
            nextStep = 0;
        }
        data[0] = anim;
        data[1] = nextStep;
        int frame = currentFrameValue();
        data[14] = (byte) soldierParams[data[8]][mapFrameIndex(frame)];
    }

    private void chooseMoveFrame() {
        byte step = data[1];
        byte anim = data[0];
        // At the start of a sequence, sometimes switch to another living, visible target.
        if (step == 0 && isOnScreen() && (target.flags & 0x4000) == 0 && GameWorld.randomInt(100) < 40) {
            Actor player = GameWorld.player;
            Actor firstAlly = GameWorld.findActorById(data[5]);
            Actor secondAlly = GameWorld.findActorById(data[6]);
            boolean firstAvailable = isOnScreenAt(firstAlly.posX, firstAlly.posY) && firstAlly.stats[6] > 0;
            boolean secondAvailable = isOnScreenAt(secondAlly.posX, secondAlly.posY) && secondAlly.stats[6] > 0;
            // The player's health is read from data[2], while the allies use stats[6].
            boolean playerAvailable = isOnScreenAt(player.posX, player.posY) && player.data[2] > 0;
            // Targets rotate player, first ally, second ally, then back to the player. The current
            // target stays when no other one qualifies.
            if (target == player) {
                if (firstAvailable) {
                    target = firstAlly;
                } else if (secondAvailable) {
                    target = secondAlly;
                }
            } else if (target == firstAlly) {
                if (secondAvailable) {
                    target = secondAlly;
                } else if (playerAvailable) {
                    target = player;
                }
            } else if (playerAvailable) {
                target = player;
            } else if (firstAvailable) {
                target = firstAlly;
            }
        }
        if (step != -1)
            step++;
        if ((target.flags & 0x4000) != 0) {
            anim = 9;
            step = 0;
        } else if (data[4] <= 0) {
            anim = 8;
            step = 0;
            data[4] = 30;
        } else if (anim == -1 || step == -1 || step >= attackSequences[data[8]][anim].length) {
            // data[9] moves to 1 once health drops below half, and nothing here moves it back.
            if (data[9] == 0 && stats[2] < stats[5] / 2)
                data[9] = 1;
            int side = getAttackBand(target) == 1 ? 0 : 1;
            // Here the +2 depends on the target being the player, not on this actor being the
            // leader.
            anim = (byte) ((data[9] << 2) + (target == GameWorld.player ? 0 : 2) + side);
            step = 0;
        }
        data[0] = anim;
        data[1] = step;
        int frame = currentFrameValue();
        data[14] = (byte) soldierParams[data[8]][mapFrameIndex(frame)];
    }

    private int currentFrameValue() {
        if ((flags & 0x20) != 0) {
            data[0] = -1;
            data[1] = -1;
            // Flag 0x20 drops the current sequence and uses the fixed frame in data[22].
            return data[22];
        }
        if (target != null && data[0] != -1 && data[1] != -1)
            return attackSequences[data[8]][data[0]][data[1]];
        return -1;
    }

    /**
     * Frames 0..2 map to soldierParams columns 3..5. Every other value, including -1, maps to 6.
     * Columns 1 and 2 hold the cooldown values.
     */
    private static int mapFrameIndex(int frame) {
        if (frame == 0)
            return 3;
        if (frame == 1)
            return 4;
        if (frame == 2)
            return 5;
        return 6;
    }

    private void spawnStatusIcon(int x, int y, int frame, int mask) {
        // Existing icons are removed first, so only the new one stays referenced. If
        // allocation fails, all three slots stay -1.
        clearStatusIcons();
        int index = GameWorld.allocateActor(5);
        Actor spawn = GameWorld.findActorById(index);
        if (spawn != null) {
            spawn.posX = x;
            spawn.posY = y;
            spawn.spriteId = 0;
            spawn.stateStep = 2;
            spawn.setFrame(frame);
            if ((mask & 1) != 0)
                stats[9] = (short) index;
            if ((mask & 2) != 0)
                stats[8] = (short) index;
            if ((mask & 4) != 0)
                stats[7] = (short) index;
        }
    }

    private void alignStatusIcons(int mask) {
        if (state != 13) {
            Actor icon = null;
            // When several bits are set, the later slot wins, in the order 4, then 2, then 1.
            if ((mask & 1) != 0 && stats[9] != -1)
                icon = GameWorld.findActorById(stats[9]);
            if ((mask & 2) != 0 && stats[8] != -1)
                icon = GameWorld.findActorById(stats[8]);
            if ((mask & 4) != 0 && stats[7] != -1)
                icon = GameWorld.findActorById(stats[7]);
            if (icon != null) {
                icon.posX = stats[13];
                icon.posY = stats[14] - 40;
            }
        }
    }

    private void clearStatusIcons() {
        if (stats[9] != -1) {
            Actor icon = GameWorld.findActorById(stats[9]);
            if (icon != null)
                GameWorld.removeActor(icon);
            stats[9] = -1;
        }
        if (stats[8] != -1) {
            Actor icon = GameWorld.findActorById(stats[8]);
            if (icon != null)
                GameWorld.removeActor(icon);
            stats[8] = -1;
        }
        if (stats[7] != -1) {
            Actor icon = GameWorld.findActorById(stats[7]);
            if (icon != null)
                GameWorld.removeActor(icon);
            stats[7] = -1;
        }
        if (stats[8] != -1) {
            spawnStatusIcon(stats[13], stats[14] - 40, 14, 2);
            return;
        }
        if (stats[7] != -1) {
            spawnStatusIcon(stats[13], stats[14] - 40, 15, 4);
            return;
        }
        if (stats[9] != -1) {
            spawnStatusIcon(stats[13], stats[14] - 40, 110, 1);
            return;
        }
    }

    private void updateFrame() {
        if (target == null) {
            setStateSoldier(1);
            return;
        }
        if (data[8] == 3)
            chooseMoveFrame();
        else
            chooseAttackFrame();
        setStateSoldier(4);
    }

    private boolean attackTarget(Actor enemy, int frameValue) {
        if (frameValue == -1 || enemy == null || !isTargetable(enemy))
            return false;
        if (stats[12] > 0)
            return false;
        data[14] = (byte) soldierParams[data[8]][mapFrameIndex(frameValue)];
        face(enemy);
        Actor projectile = GameWorld.createActor(11);
        int heading = getHeading();
        final int spawnX = posX + soldierShotX[heading];
        final int spawnY = posY + soldierShotY[heading] + 40;
        int enemyX = enemy.posX;
        int enemyY = enemy.posY;
        int action = 0;
        switch (frameValue) {
            case 0:
                action = 12;
                break;
            case 1:
                action = 13;
                break;
            case 2:
                action = 18;
                break;
            case 3:
                action = enemy.type == 0 ? 18 : 1;
                break;
            default:
                action = 12;
                break;
        }
        // Distant shots sometimes aim slightly beside the enemy.
        if (data[19] > 0 && (action == 12 || action == 13)) {
            int ax = enemy.posX;
            int ay = enemy.posY;
            int dx = posX - ax;
            int dy = posY - ay;
            // Scatter applies only beyond 100 units, because 10000 is the squared distance.
            if (dx * dx + dy * dy > 10000) {
                data[21]++;
                if (data[21] >= 10)
                    data[21] = 0;
                // data[19] offsets about that many shots out of every ten. With data[19] = 2 the
                // modulus is 50, so counter values 0 and 5 scatter. With 5 the modulus is 20, so
                // 0, 2, 4, 6 and 8 scatter. Values above 100 make the divisor 0 and the division
                // throws.
                if (data[21] * 10 % (100 / data[19]) < 10) {
                    int turn = 30 * GameWorld.randomBit();
                    if (turn == 0)
                        turn = -30;
                    // Adding 360 before the modulo keeps a negative sum in 0..359. cos and sin are
                    // scaled by 65536, so the aim point ends up 20 units from the enemy, turned 30
                    // degrees either way.
                    int angle = (GameWorld.angleOf(dy, dx) + turn + 360) % 360;
                    enemyX = ax + 20 * GameWorld.cosine(angle) / 65536;
                    enemyY = ay + 20 * GameWorld.sine(angle) / 65536;
                }
            }
        }
        projectile.startAction(action, spawnX, spawnY, 40, enemyX, enemyY, 40, slot);
        GameWorld.addActor(projectile);
        if (enemy.type == 9) {
            if (projectile != null && enemy.data[9] <= 20 &&
                    enemy.state != 9 &&
                    enemy.state != 11 &&
                    enemy.state != 10 &&
                    enemy.state != 4 &&
                    enemy.state != 5 &&
                    enemy.state != 6 &&
                    enemy.state != 7) {
                // stats[19] is a ten-bit pattern walked by stats[20], which runs 0..9. A pattern
                // of 0b101 reacts to shots 0 and 2 of every ten, and a shot that lands in the
                // wrong state does not advance the pattern.
                boolean fire = (enemy.stats[19] & 1 << enemy.stats[20]) != 0;
                enemy.stats[20]++;
                enemy.stats[20] %= 10;
                if (fire) {
                    if (enemy.data[9] <= 0 && (enemy.stats[5] & 0x100) == 0) {
                        enemy.setState(1);
                        if (enemy.data[9] <= 0) {
                            enemy.data[9] = 50;
                            int index = GameWorld.allocateActor(200);
                            Actor star = GameWorld.findActorById(index);
                            star.initSingle(2, enemy.posX, enemy.posY, 30);
                            enemy.stats[17] = (short) index;
                        }
                    } else if ((enemy.stats[5] & 0x80) == 0) {
                        // Dodge sideways from the incoming shot.
                        // Candidate angles alternate between the two sides and widen from 60
                        // degrees. The first spot 80 units away that is both reachable and clear
                        // wins. If none qualifies, the victim's destination stays unchanged.
                        final int[] angles = { 60, 240, 75, 255, 90, 270, 105, 285, 120, 300 };
                        final Actor anchor = GameWorld.findActorById(projectile.animData[1]);
                        int baseAngle = GameWorld.angleOf(
                                projectile.posY - enemy.posY,
                                projectile.posX - enemy.posX);
                        int idx = 0;
                        int tx = 0, ty = 0;
                        boolean found = false;
                        while (idx < angles.length && !found) {
                            int ang = (baseAngle + angles[idx]) % 360;
                            tx = enemy.stats[10] + 80 * GameWorld.cosine(ang) / 65536;
                            ty = enemy.stats[11] + 80 * GameWorld.sine(ang) / 65536;
                            // The single & runs both checks even when the first one fails.
                            found = enemy.canReach(anchor, tx, ty) & enemy.isPathClear(enemy, tx, ty);
                            idx++;
                        }
                        if (found) {
                            enemy.stats[0] = (short) tx;
                            enemy.stats[1] = (short) ty;
                            enemy.setState(2);
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean canAttack(Actor enemy) {
        if (!isOnScreen())
            return false;
        if (getAttackBand(enemy) != 3)
            return true;
        return false;
    }

    private int getAttackBand(Actor enemy) {
        if (enemy != null && isOnScreen()) {
            int farRange = rangeBands[data[8]][0];
            int midRange = rangeBands[data[8]][1];
            int nearRange = rangeBands[data[8]][2];
            return rangeBand(enemy, nearRange, midRange, farRange);
        }
        return -1;
    }

    private boolean isInMeleeRange(Actor enemy) {
        int band = getAttackBand(enemy);
        if (band == 1 || band == 2)
            return true;
        return false;
    }

    private boolean isPathClear(Actor other, int x, int y) {
        // Flag 0x80 is held only while the two collision tests run, and it is cleared before
        // returning. Any change here must keep it paired.
        flags |= 0x80;
        boolean clear = !GameWorld.collidesWithTerrain(x, y, other.posX, other.posY, 3)
                & !GameWorld.collidesWithActor(x, y, other.posX, other.posY, 6);
        flags &= ~0x80;
        return clear;
    }

    private boolean isAttackReady() {
        // data[15] counts down from column 1, so this is true for the first column-2 ticks after
        // startCooldown. With 30 and 10, that is while data[15] is 21..30.
        if (data[15] > soldierParams[data[8]][1] - soldierParams[data[8]][2])
            return true;
        return false;
    }

    private boolean startCooldown() {
        // A new cooldown starts only once the previous one has run out. The effect actor's slot is
        // kept in stats[10].
        if (data[15] > 0)
            return false;
        data[15] = (byte) soldierParams[data[8]][1];
        if (target != null)
            face(target);
        int index = GameWorld.allocateActor(200);
        Actor effect = GameWorld.findActorById(index);
        effect.initSingle(2, posX, posY, soldierParams[data[8]][2]);
        stats[10] = (short) index;
        return true;
    }

    private boolean stepAside(Actor other, int distance, int mode) {
        if (other == null)
            return false;
        int dx = other.posX - posX;
        int dy = other.posY - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int max = absDx > absDy ? absDx : absDy;
        int stepX, stepY;
        if (max != 0) {
            // The offset has length `distance` along the longer axis toward other. With dx = 10, dy
            // = -20 and distance 32, the offset is (16, -32). When other shares the position, both
            // offsets are 0.
            stepX = (dx * distance << 6) / max;
            stepY = (dy * distance << 6) / max;
        } else {
            stepX = dx * distance << 6;
            stepY = dy * distance << 6;
        }
        int offX = stepX >> 6;
        int offY = stepY >> 6;
        // Mode 1 sets the destination directly away from other without testing collisions. Only
        // stats[0] and stats[1] change, and the actor itself does not move.
        if (mode == 1) {
            int newX = posX - offX;
            int newY = posY - offY;
            stats[0] = (short) newX;
            stats[1] = (short) newY;
            return true;
        }
        // (-offY, offX) and (offY, -offX) are the two perpendicular sides. A coin flip decides
        // which one is tried first.
        int ax, ay, bx, by;
        if (GameWorld.randomInt(2) == 0) {
            ax = posX - offY;
            ay = posY + offX;
            bx = posX + offY;
            by = posY - offX;
        } else {
            bx = posX - offY;
            by = posY + offX;
            ax = posX + offY;
            ay = posY - offX;
        }
        if (!GameWorld.collidesWithTerrain(ax, ay, posX, posY, 3) && !GameWorld.collidesWithActor(ax, ay, posX, posY, 6)) {
            stats[0] = (short) ax;
            stats[1] = (short) ay;
            return true;
        }
        if (!GameWorld.collidesWithTerrain(bx, by, posX, posY, 3) && !GameWorld.collidesWithActor(bx, by, posX, posY, 6)) {
            stats[0] = (short) bx;
            stats[1] = (short) by;
            return true;
        }
        return false;
    }

    public final void reactToAttacker(Actor projectile) {
        if (projectile == null)
            return;
        if (data[2] != 1 && projectile.animData[0] != 21 && projectile.animData[0] != 22)
            return;
        if ((data[24] & 3) == 0)
            return;
        if (isAttackReady())
            return;
        if (state != 1 && state != 2 && state != 6 && state != 8)
            return;
        if (state == 8 && stats[2] <= 0)
            return;
        if ((data[16] & 2) != 0)
            return;
        if (stats[12] > 0)
            return;
        // data[10] is the reaction chance in percent, halved when data[16] bit 4 is set.
        int chance = (data[16] & 4) != 0 ? data[10] >> 1 : data[10];
        if (GameWorld.randomInt(100) >= chance) {
            if (projectile.animData[0] == 22 || projectile.animData[0] == 21) {
                // On a failed roll, only a ranged shot starts a cooldown.
                setStateSoldier(1);
                startCooldown();
            }
            return;
        }
        boolean dodged = false;
        boolean isMelee = projectile.animData[0] == 12 || projectile.animData[0] == 13;
        boolean isRanged = projectile.animData[0] == 21 || projectile.animData[0] == 22;
        if ((data[24] & 1) != 0 && (isMelee || isRanged)
                && stepAside(target, 32, 0)) {
            data[13] = 0;
            data[20] = 10;
            state = Integer.MIN_VALUE;
            setStateSoldier(2);
            dodged = true;
        }
        if ((data[24] & 2) != 0 && !dodged) {
            if (data[15] <= 0 && !isRanged) {
                setStateSoldier(1);
                startCooldown();
            }
            return;
        }
    }

    private boolean canTarget(Actor candidate) {
        if ((candidate.flags & 0x10) != 0)
            return false;
        if (!isOnScreen())
            return false;
        return isTargetable(candidate);
    }

    private static boolean isTargetable(Actor actor) {
        short health;
        if (actor.type == 0) {
            health = actor.data[2];
        } else if (actor.type == 9) {
            health = actor.stats[6];
            // Type 9 in state 12 is never targetable, whatever its health.
            if (actor.state == 12)
                return false;
        } else if (actor.type != 38 && (actor.flags & 0xc000) == 0) {
            health = actor.stats[2];
        } else {
            // Type 38 and actors flagged 0xc000 always count as alive.
            health = 1;
        }
        if (health > 0)
            return true;
        return false;
    }

    private boolean findTargetSoldier() {
        boolean found = false;
        Actor candidate = null;
        // Bit 1 picks the player except in game mode 3. Bits 4 and 2 take the first type-9 actor
        // in slot order with data[2] of 1 or 0 respectively.
        if ((data[23] & 1) != 0 && GameWorld.screenMode != 3) {
            candidate = GameWorld.player;
        } else {
            for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; index++) {
                if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 9) {
                    if ((data[23] & 4) != 0 && GameWorld.actors[index].data[2] == 1) {
                        candidate = GameWorld.actors[index];
                        break;
                    }
                    if ((data[23] & 2) != 0 && GameWorld.actors[index].data[2] == 0) {
                        candidate = GameWorld.actors[index];
                        break;
                    }
                }
            }
        }
        if (candidate == null)
            return false;
        if (canTarget(candidate)) {
            if (stats[4] > 0) {
                if (stats[4] <= 0)
                    return found;
                int targetX = candidate.posX;
                int targetY = candidate.posY;
                // Accept only a candidate in the quadrant the actor is facing.
                int quadrant = posX - targetX >> 31 & 1 | targetY - posY >> 30 & 2;
                int heading = getHeading();
                // For facing 0 this accepts quadrants 2 and 3, for 1 it accepts 1 and 3, for 2 it
                // accepts 0 and 1, and for 3 it accepts 0 and 2. Any other quadrant rejects the
                // candidate, but only while stats[4] holds a waypoint.
                if (2 - ((heading ^ heading >> 1) & 1) != quadrant && (heading - 2 >> 31 & 3) != quadrant)
                    return found;
            }
            found = true;
            target = candidate;
        }
        return found;
    }

    private void setDestination(short x, short y) {
        stats[0] = x;
        stats[1] = y;
    }

    // Moves the destination along the chain of waypoints.
    private void followWaypoint() {
        Actor waypoint;
        // stats[4] is the current waypoint slot, and the chain ends at a value of 0 or less. When
        // a next waypoint exists, its position overrides the current one's.
        if (stats[4] > 0 && (waypoint = GameWorld.findActorById(stats[4])) != null) {
            if (waypoint.stats[0] > 0) {
                stats[0] = (short) waypoint.posX;
                stats[1] = (short) waypoint.posY;
            }
            stats[4] = waypoint.stats[2];
            Actor next;
            if (stats[4] > 0 && (next = GameWorld.findActorById(stats[4])) != null) {
                stats[0] = (short) next.posX;
                stats[1] = (short) next.posY;
            }
        }
    }

    public final void setAllies(Actor first, Actor second) {
        // Slots are stored as bytes, so only slots up to 127 keep their value.
        data[5] = (byte) first.slot;
        data[6] = (byte) second.slot;
        GameWorld.player.animData[10] = 0;
        GameWorld.player.setBits(142590056);
        GameWorld.promptCommands[0] = 3;
        GameWorld.promptCommands[1] = 6;
        GameWorld.promptCommands[2] = 5;
        GameWorld.setActionPrompt(getIcon(), 1 << GameWorld.promptCommands[GameWorld.promptCommandIndex]);
        // Raising both allies to at least 5 makes them count as available targets in
        // chooseMoveFrame.
        if (first.stats[6] < 5)
            first.stats[6] = 5;
        if (second.stats[6] < 5)
            second.stats[6] = 5;
        first.setBehavior(284);
        second.setBehavior(284);
    }

    public final StyledText getIcon() {
        StyledText asset;
        switch (data[12]) {
            case 0:
                asset = Font.label(252, null);
                break;
            case 1:
                asset = Font.label(257, null);
                break;
            case 2:
                asset = Font.label(264, null);
                break;
            case 3:
                asset = Font.label(262, null);
                break;
            case 4:
                asset = Font.label(253, null);
                break;
            case 5:
                asset = Font.label(259, null);
                break;
            case 6:
                asset = Font.label(263, null);
                break;
            // Unknown icon codes fall back to the same asset as code 1.
            default:
                asset = Font.label(257, null);
                break;
        }
        return asset;
    }

    /**
     * Types 8, 5 and 6 in data[2] have no idle animation.
     */
    private void updateIdle() {
        if (data[2] != 8 && data[2] != 5 && data[2] != 6) {
            if (timer == 24) {
                // A roll above 80 plays the idle animation and leaves the timer running. Otherwise
                // the timer restarts and the roll repeats.
                if (GameWorld.randomInt(100) > 80) {
                    setFrame(32 + getHeading());
                    return;
                }
                timer = 0;
                return;
            }
            // Past 24, waits for isFrameReady before returning to the base animation.
            if (timer > 24 && isFrameReady()) {
                setFrame(4 + getHeading());
                timer = 0;
            }
            return;
        }
    }

    /**
     * Zero clears every behavior bit. Other values are ORed into stats[5].
     */
    public final void setBehavior(int bits) {
        if (bits == 0) {
            stats[5] = (short) bits;
        } else {
            stats[5] = (short) (bits | stats[5]);
        }
        // Bits 32 and 2 return early, so they skip the trail reset for 0x10 below.
        if (bits == 32) {
            data[0] = 0;
            return;
        }
        if (bits == 2) {
            timer = 0;
            setState(2);
            return;
        }
        // Resets the trail head and tail and data[7] whenever 0x10 is set after the update.
        if ((stats[5] & 0x10) != 0) {
            stats[12] = -1;
            stats[13] = -1;
            data[7] = 0;
        }
    }

    /**
     * Always resets the sub-state in data[0], even when the bits were not set.
     */
    public final void clearBehavior(int bits) {
        stats[5] = (short) (~bits & stats[5]);
        data[0] = 0;
    }

    /**
     * The target coordinates keep their old values if the node index has no actor.
     */
    public final void setPathNode(int index) {
        stats[2] = (short) index;
        Actor node;
        if ((node = GameWorld.findActorById(stats[2])) != null) {
            stats[0] = (short) node.posX;
            stats[1] = (short) node.posY;
        }
    }

    /** Frees the marker chain that starts at stats[12]. */
    public final void clearTrail() {
        // Follows the stats[2] links from the head, removing each marker, then resets the head,
        // tail and last seen spot.
        short index = stats[12];
        while (index != -1) {
            Actor marker;
            if ((marker = GameWorld.findActorById(index)) != null) {
                index = marker.stats[2];
                GameWorld.removeActor(marker);
            } else {
                break;
            }
        }
        stats[12] = -1;
        stats[13] = -1;
        stats[7] = -1;
        stats[8] = -1;
        data[7] = 0;
    }

    /** Places a path marker and returns its index. */
    private static int placeMarker(Actor from, int x, int y) {
        // Spawns a type 10 marker facing away from `from`. Its 0x10 flag mirrors whether
        // GameWorld.screenMode is 3.
        int index;
        Actor marker;
        (marker = GameWorld.findActorById(index = GameWorld.allocateActor(10))).data[0] = (byte) getDirection(x - from.posX, y - from.posY);
        marker.posX = x;
        marker.posY = y;
        if (GameWorld.screenMode == 3) {
            marker.flags |= 0x10;
        } else {
            marker.flags &= ~0x10;
        }
        return index;
    }

    /** Returns -1 when this frame has been handled. */
    private int updateNpcBehavior() {
        // Distances below are squared: 10000 is 100 units and 6400 is 80 units.
        int dx = GameWorld.player.posX - posX;
        int dy = GameWorld.player.posY - posY;
        int distSq = dx * dx + dy * dy;
        if (data[0] == 0) {
            if ((stats[5] & 0x10) != 0) {
                if (stats[12] != -1) {
                    Actor marker = GameWorld.findActorById(stats[12]);
                    if (marker != null && canSee(marker)) {
                        stats[0] = (short) marker.posX;
                        stats[1] = (short) marker.posY;
                        data[0] = 1;
                        setState(2);
                        return -1;
                    }
                    clearTrail();
                }
                if (canSee(GameWorld.player) && GameWorld.screenMode != 3) {
                    setState(1);
                    engage(GameWorld.player);
                    data[0] = 1;
                    return -1;
                }
            } else if ((stats[5] & 0x20) != 0 && distSq <= 10000 && GameWorld.screenMode != 3 && (stats[2] > 0 || stats[0] != posX || stats[1] != posY)) {
                setState(2);
                data[0] = 2;
                return -1;
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
            if ((stats[5] & 0x41) != 0 && distSq <= 6400 && shouldRespond()) {
                engage(GameWorld.player);
                return -1;
            }
            // The update counts timer up before this, so 1 is the first frame after a reset.
            if ((stats[5] & 2) != 0 && state != 2 && timer == 1 && (stats[2] > 0 || stats[0] != posX || stats[1] != posY)) {
                setState(2);
                return -1;
            }
            if (state == 1) {
                updateIdle();
                return -1;
            }
            return 0;
        }
        // Sub-state 1 follows the player. Out of sight, it walks a marker chain: head in
        // stats[12], tail in stats[13], last seen spot in stats[7]/[8].
        if (data[0] == 1) {
            if ((stats[5] & 0x10) != 0) {
                if (!canSee(GameWorld.player) || GameWorld.screenMode == 3) {
                    if (stats[12] != -1 && stats[13] != -1) {
                        Actor last = GameWorld.findActorById(stats[13]);
                        if (GameWorld.screenMode == 3 && last != null) {
                            last.flags |= 0x10;
                        }
                        if (last != null && (last.flags & 0x10) == 0) {
                            if (!last.canSee(GameWorld.player)) {
                                // Drops a new marker at the last position where the player was
                                // seen and links it after the tail (stats[13]).
                                if (last.posX != stats[7] || last.posY != stats[8]) {
                                    short next = (short) placeMarker(last, stats[7], stats[8]);
                                    last.stats[2] = next;
                                    stats[13] = next;
                                }
                            } else {
                                int offX = last.posX - GameWorld.player.posX;
                                int offY = last.posY - GameWorld.player.posY;
                                // Compares squared distances against the followRanges range, so no
                                // square root is needed.
                                if (offX * offX + offY * offY > followRanges[data[2]] * followRanges[data[2]]) {
                                    int angle = GameWorld.angleOf(offY, offX);
                                    // Cos and sin are scaled so 65536 means 1.0. With approachDistances
                                    // 40 and angle 0 the marker sits 40 units from the player on
                                    // the x axis.
                                    short next = (short) placeMarker(last, (short) (GameWorld.player.posX + approachDistances[data[2]] * GameWorld.cosine(angle) / 65536),
                                            (short) (GameWorld.player.posY + approachDistances[data[2]] * GameWorld.sine(angle) / 65536));
                                    last.stats[2] = next;
                                    stats[13] = next;
                                }
                                stats[7] = (short) GameWorld.player.posX;
                                stats[8] = (short) GameWorld.player.posY;
                            }
                        } else if (last == null) {
                            clearTrail();
                            return -1;
                        }
                    } else {
                        // A last seen spot of -1 means there is nothing to follow yet.
                        if (stats[7] == -1 || stats[8] == -1) {
                            return -1;
                        }
                        if (GameWorld.screenMode == 3) {
                            int offX = posX - stats[7];
                            int offY = posY - stats[8];
                            // Halves the approachDistances distance for the marker placed while mode is
                            // 3.
                            int radius = approachDistances[data[2]] >> 1;
                            if (offX * offX + offY * offY > radius * radius) {
                                int angle = GameWorld.angleOf(offY, offX);
                                short x = (short) (GameWorld.player.posX + radius * GameWorld.cosine(angle) / 65536);
                                short y = (short) (GameWorld.player.posY + radius * GameWorld.sine(angle) / 65536);
                                short first = (short) placeMarker(this, x, y);
                                stats[0] = x;
                                stats[1] = y;
                                stats[12] = first;
                                stats[13] = first;
                                stats[7] = -1;
                                stats[8] = -1;
                            }
                        } else {
                            short first = (short) placeMarker(this, stats[7], stats[8]);
                            stats[0] = stats[7];
                            stats[1] = stats[8];
                            stats[12] = first;
                            stats[13] = first;
                        }
                    }
                    if (state != 2) {
                        setState(2);
                    }
                    return 0;
                }
                // Once the player is visible again, the trail is discarded and the last seen spot
                // is refreshed.
                if (stats[12] != -1) {
                    clearTrail();
                }
                stats[7] = (short) GameWorld.player.posX;
                stats[8] = (short) GameWorld.player.posY;
                if (distSq > followRanges[data[2]] * followRanges[data[2]]) {
                    pickApproachPoint();
                    if (state != 2) {
                        setState(2);
                    }
                    return 0;
                }
                if (state == 2) {
                    return 0;
                }
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
        } else if (data[0] == 2) {
            if ((stats[5] & 0x20) != 0 && distSq < 10000 && GameWorld.screenMode != 3 && (stats[2] > 0 || stats[0] != posX || stats[1] != posY)
                    && state != 2) {
                setState(2);
            }
            if ((stats[5] & 4) != 0 && findTarget()) {
                engage(this.target);
                timer = 0;
                stats[10] = (short) posX;
                stats[11] = (short) posY;
                data[0] = 3;
                return -1;
            }
        } else if (data[0] == 3) {
            // In sub-state 3, a visible player beyond the followRanges range pulls the actor back to
            // sub-state 1.
            if ((stats[5] & 0x10) != 0 && distSq > followRanges[data[2]] * followRanges[data[2]] && GameWorld.screenMode != 3 && canSee(GameWorld.player)) {
                data[0] = 1;
                this.target = null;
                stats[7] = (short) GameWorld.player.posX;
                stats[8] = (short) GameWorld.player.posY;
                pickApproachPoint();
                if (state != 2) {
                    setState(2);
                }
                return 0;
            }
            if ((stats[5] & 0x20) != 0 && distSq < 10000 && GameWorld.screenMode != 3) {
                stats[0] = -1;
                stats[1] = -1;
                data[0] = 2;
                this.target = null;
                if (state != 2) {
                    setState(2);
                }
                return 0;
            }
            if (state == 1) {
                if (this.target != null) {
                    Actor current;
                    // The int & keeps both operands evaluated. A target flagged 0x400 is never
                    // valid.
                    int free = ((current = this.target).flags & 0x400) == 0 ? 1 : 0;
                    int valid;
                    if (current.type == 12) {
                        valid = free & (current.state != 0 && current.state != 16 && current.state != 3 && current.state != 12 && current.state != 13 ? 1 : 0);
                    } else {
                        valid = free & (current.type == 33 && current.canBeTargeted() || current.type == 31 || current.type == 32 || current.type == 35 ? 1 : 0);
                    }
                    if (valid != 0 && hasLineTo(this.target)) {
                        // While data[8] is above 0 no attack starts, but the frame still counts as
                        // handled.
                        if (data[8] <= 0) {
                            this.face(this.target);
                            this.setState(6);
                        }
                        return -1;
                    }
                }
                this.target = null;
                if (findTarget()) {
                    engage(this.target);
                    timer = 0;
                    data[8] = 0;
                } else {
                    data[0] = 0;
                }
                return -1;
            }
        }
        return 0;
    }

    private boolean canSee(Actor other) {
        int otherX = other.posX;
        int otherY = other.posY;
        int savedFlags = other.flags;
        int ownFlags = flags;
        flags |= 0x80;
        other.flags |= 0x80;
        // The non-short-circuit & always runs both checks.
        boolean seen = !GameWorld.collidesWithTerrain(this.posX, this.posY, otherX, otherY, 3) & !GameWorld.collidesWithActor(this.posX, this.posY, otherX, otherY, 6);
        other.flags = savedFlags;
        flags = ownFlags;
        return seen;
    }

    /** Picks an approach point at a set distance from the player. */
    private void pickApproachPoint() {
        // Takes a point approachDistances[data[2]] units from the player, on the side facing this actor.
        int offX = posX - GameWorld.player.posX;
        int angle = GameWorld.angleOf(posY - GameWorld.player.posY, offX);
        int x = GameWorld.player.posX + approachDistances[data[2]] * GameWorld.cosine(angle) / 65536;
        int y = GameWorld.player.posY + approachDistances[data[2]] * GameWorld.sine(angle) / 65536;
        stats[0] = (short) x;
        stats[1] = (short) y;
    }

    private void face(Actor other) {
        setHeading(getDirection(other.posX - posX, other.posY - posY));
    }

    /**
     * Types 8, 5 and 6 neither turn nor change animation.
     */
    public final void engage(Actor other) {
        if (data[2] != 8 && data[2] != 5 && data[2] != 6) {
            face(other);
            setFrame(4 + getHeading());
        }
    }

    /**
     * An existing target is kept without being rechecked.
     */
    private boolean findTarget() {
        if (target != null) {
            return true;
        }
        Actor best = null;
        int bestDist = -1;
        for (int index = GameWorld.enemyStart; index < GameWorld.actorCount; index++) {
            Actor candidate;
            // A candidate needs one of the 0xe000 flags and neither 0x10 nor 0x400. With 0x4000 it
            // must have no target, or a target carrying a 0x30000 flag.
            if ((candidate = GameWorld.actors[index]) != null && (candidate.flags & 0xe000) != 0
                    && ((candidate.flags & 0x4000) == 0 || candidate.target == null || (candidate.target.flags & 0x30000) != 0) && (candidate.flags & 0x10) == 0
                    && (candidate.flags & 0x400) == 0 && isOnScreenAt(candidate.posX, candidate.posY)) {
                int offX = candidate.posX - posX;
                int offY = candidate.posY - posY;
                int dist = offX * offX + offY * offY;
                // 102400 is 320 units squared. Strict < keeps the first of equally distant
                // candidates, and the line check runs only for closer ones.
                if ((best == null || dist < bestDist) && dist < 102400 && hasLineTo(candidate)) {
                    best = candidate;
                    bestDist = dist;
                }
            }
        }
        target = best;
        if (target != null) {
            return true;
        }
        return false;
    }

    private boolean hasLineTo(Actor other) {
        int savedFlags = other.flags;
        int ownFlags = flags;
        flags |= 0x80;
        other.flags |= 0x80;
        boolean clear = !GameWorld.isLineBlocked(posX, posY, other.posX, other.posY, 1);
        other.flags = savedFlags;
        flags = ownFlags;
        return clear;
    }

    private void rememberState() {
        stats[4] = (short) state;
    }

    /**
     * stats[3] counts frames at the current node. node.stats[0] is the dwell length, and a
     * positive value also copies the node's position and facing.
     */
    private void followPath(boolean active) {
        Actor node;
        if (stats[2] > 0 && (node = GameWorld.findActorById(stats[2])) != null) {
            if (node.stats[0] > 0) {
                stats[0] = (short) node.posX;
                stats[1] = (short) node.posY;
                setHeading(node.data[0]);
            }
            // The node's event, if non-negative, runs only on the first frame at the node and only
            // while active.
            if (stats[3] == 0 && node.stats[1] >= 0 && active) {
                GameWorld.runEvent(node.stats[1], 0, slot);
            }
            stats[3]++;
            // Becomes inactive or outstays the dwell to advance. stats[3] restarts only when the
            // next node exists.
            if (stats[3] > node.stats[0] || !active) {
                stats[2] = node.stats[2];
                Actor next;
                if (stats[2] > 0 && (next = GameWorld.findActorById(stats[2])) != null) {
                    stats[0] = (short) next.posX;
                    stats[1] = (short) next.posY;
                    stats[3] = 0;
                }
            }
        }
    }

    private boolean hasAbility() {
        short behavior = stats[5];
        boolean result = false;
        if ((behavior & 1) != 0) {
            int value;
            // Integer.MIN_VALUE marks an unset variable, which falls back to stats[15]. Any
            // non-negative value enables the ability.
            if ((value = GameWorld.findScript(0, this.slot)) == Integer.MIN_VALUE) {
                value = stats[15];
            }
            if (value >= 0) {
                result = true;
            }
        }
        if ((behavior & 0x40) != 0) {
            int entry = Integer.MIN_VALUE;
            // A queue entry is read only when counters[2] is not positive and entries remain.
            // MIN_VALUE counts as no entry.
            if ((behavior & 0x40) != 0 && GameWorld.counters[2] <= 0 && GameWorld.eventIndex < GameWorld.eventCount) {
                entry = GameWorld.eventAt(GameWorld.eventIndex);
            }
            if (entry != Integer.MIN_VALUE) {
                result = true;
            }
        }
        return result;
    }

    private void faceWaypoint() {
        int offX = stats[0] - posX;
        // The +23 rounds to the nearest 45-degree sector. Angle 350 gives (373%360)/45=0 and frame
        // 8. Angle 67 gives 90/45=2 and frame 10. Results are frames 8 to 15.
        setFrame((GameWorld.angleOf(stats[1] - posY, offX) + 23) % 360 / 45 + 8);
    }

    public final void setState(int newState) {
        // Re-entering the same state is a no-op, so the timer and animation are not restarted.
        if (this.state == newState) {
            return;
        }
        // Leaving state 10 removes the effect in stats[18] only if its animId is 12. The index is
        // forgotten either way.
        if (this.state == 10) {
            if (stats[18] != -1) {
                Actor effect;
                if ((effect = GameWorld.findActorById(this.stats[18])) != null && effect.animId == 12) {
                    GameWorld.removeActor(effect);
                }
                this.stats[18] = -1;
            }
        }
        timer = 0;
        // 0x1000 is cleared here and set again only by the states that need it.
        flags &= ~0x1000;
        this.state = newState;
        // Types 8, 5 and 6 in data[2] use their own animations and never reach the switch, so
        // state 12 spawns nothing for them.
        if (data[2] == 8) {
            faceWaypoint();
            return;
        }
        if (data[2] == 5) {
            setFrame(0);
            return;
        }
        if (data[2] == 6) {
            if (this.state == 13) {
                setFrame(2);
                flags |= 0x1000;
                return;
            }
            if (this.state == 14) {
                setFrame(1);
                return;
            }
            setFrame(0);
            return;
        }
        switch (this.state) {
            case 0:
                setFrame(4 + getHeading());
                return;
            case 1:
                setFrame(4 + getHeading());
                return;
            case 2:
                setFrame(4 + getHeading());
                return;
            case 3:
                setFrame(4 + getHeading());
                return;
            case 4:
                setFrame(24 + getHeading());
                flags |= 0x1000;
                return;
            case 5:
                flags |= 0x1000;
                return;
            case 6:
                setFrame(8 + getHeading());
                flags |= 0x1000;
                return;
            case 7:
                setFrame(12 + getHeading());
                flags |= 0x1000;
                return;
            case 8:
                setFrame(20 + getHeading());
                return;
            case 9:
                setFrame(24 + getHeading());
                flags |= 0x1000;
                return;
            case 10:
                setFrame(24 + getHeading());
                flags |= 0x1000;
                return;
            case 11:
                setFrame(28 + getHeading());
                return;
            case 12:
                {
                    // Spawns an attached child whose position and bounds come from this actor.
                    flags |= 0x1000;
                    Actor spawned = GameWorld.findActorById(GameWorld.allocateActor(200));
                    short[] childStats = spawned.stats = new short[91];
                    // When data[1] is 7, the child sits 10 units to the side (left when data[2] is
                    // 1) and 30 units lower.
                    if (this.data[1] == 7) {
                        if (this.data[2] == 1) {
                            spawned.posX = this.posX - 10;
                        } else {
                            spawned.posX = this.posX + 10;
                        }
                        spawned.posY = this.posY + 30;
                    } else {
                        spawned.posX = this.posX;
                        spawned.posY = this.posY + 1;
                    }
                    int[] bounds = this.getHitBox();
                    spawned.stateStep = 1;
                    childStats[0] = 4;
                    childStats[1] = 15;
                    spawned.timer = 0;
                    childStats[2] = (short) GameWorld.idOf(this);
                    // Bounds are made relative to the child, with y shifted up by 15.
                    if (bounds == null) {
                        childStats[3] = -4;
                        childStats[4] = -4;
                        childStats[5] = 4;
                        childStats[6] = 4;
                    } else {
                        GameWorld.toWorld(bounds, bounds);
                        childStats[3] = (short) (bounds[0] - spawned.posX);
                        childStats[4] = (short) (bounds[1] - spawned.posY - 15);
                        childStats[5] = (short) (bounds[2] - spawned.posX);
                        childStats[6] = (short) (bounds[3] - spawned.posY - 15);
                    }
                    childStats[13] = 91;
                    spawned.stats[1] = 30;
                    // The box is widened 20 to the left, top and right and 10 at the bottom. The
                    // default -4,-4,4,4 becomes -24,-24,24,14.
                    spawned.stats[3] -= 20;
                    spawned.stats[4] -= 20;
                    spawned.stats[5] += 20;
                    spawned.stats[6] += 10;
                    stats[14] = 0;
                    break;
                }
            default:
                break;
        }
    }

    private boolean canCast() {
        if (data[2] != 8 && (stats[5] & 8) != 0 && stats[6] > 0 && state != 12) {
            return true;
        }
        return false;
    }

    private boolean shouldRespond() {
        // Any of flags 0x418 block a response, as does state 0.
        if ((flags & 0x418) != 0) {
            return false;
        }
        if (state == 0) {
            return false;
        }
        int dx = GameWorld.player.posX - posX;
        int dy = GameWorld.player.posY - posY;
        if (dx * dx + dy * dy <= 10000) {
            if (state == 5 && GameWorld.itemCounts[5] > 0 && (GameWorld.player.animData[10] & 0x8000000) != 0) {
                return true;
            }
            // Below half of stats[9]: with stats[9]=50 that means stats[6] of 24 or less.
            if (state != 5 && state != 12 && stats[6] < stats[9] >> 1 && GameWorld.itemCounts[2] > 0 && (GameWorld.player.animData[10] & 0x4000000) != 0) {
                return true;
            }
            if (stats[5] == 0) {
                return false;
            }
            return hasAbility();
        }
        return false;
    }

    public final void showPropPrompt(boolean enabled) {
        if (enabled) {
            // Tables are indexed by data[3] or data[5] and then by the current state.
            GameWorld.setActionPromptText(promptTexts[data[3]][state], commandBits[data[5]][state]);
            return;
        }
        GameWorld.setActionPromptText(-1, 0);
    }

    private void updateMotion(int phase) {
        switch (phase) {
            case 0:
                switch (data[1]) {
                    case 12:
                        {
                            Actor node = GameWorld.findActorById(stats[0]);
                            if (timer == 0) {
                                int dx = node.posX - this.posX;
                                int dy = node.posY - this.posY;
                                int absX = Math.abs(dx);
                                int absY = Math.abs(dy);
                                int manhattan;
                                int stillMoving;
                                // A Manhattan distance of 1 or less counts as arrived. Up to 9
                                // snaps onto the node, because a 9-unit step would overshoot it.
                                if ((manhattan = absX + absY) <= 1) {
                                    stillMoving = 0;
                                } else if (manhattan <= 9) {
                                    this.posX = node.posX;
                                    this.posY = node.posY;
                                    stillMoving = 1;
                                } else {
                                    // Moves 9 units a step, in 6-bit fixed point.
                                    int major = absX > absY ? absX : absY;
                                    int stepX = (dx * 9 << 6) / major;
                                    int stepY = (dy * 9 << 6) / major;
                                    // Addition binds tighter than >>, so this is
                                    // ((posX<<6)+step)>>6. The fraction is lost each step, and
                                    // negative steps round toward negative infinity.
                                    this.posX = (this.posX << 6) + stepX >> 6;
                                    this.posY = (this.posY << 6) + stepY >> 6;
                                    stillMoving = 1;
                                }
                                // On arrival, node.stats[0] becomes the wait time, node.stats[2]
                                // the next node index, and the actor turns to face that next node.
                                if (stillMoving == 0) {
                                    timer = node.stats[0];
                                    stats[0] = node.stats[2];
                                    Actor next;
                                    if ((next = GameWorld.findActorById(stats[0])) != null) {
                                        int offX = next.posX - posX;
                                        // Rounds the angle to the nearest of eight 45-degree
                                        // sectors, giving animations 0 to 7.
                                        setFrame((GameWorld.angleOf(next.posY - posY, offX) + 23) % 360 / 45);
                                        return;
                                    }
                                }
                                break;
                            }
                            if (timer > 0) {
                                timer--;
                            }
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 2:
                switch (data[1]) {
                    case 13:
                        setStateProp(0);
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    private void aggroOnPlayer() {
        Actor player;
        if ((player = GameWorld.player) != null) {
            int dx = player.posX - posX;
            int dy = player.posY - posY;
            // dy is stretched by 90/50 so the angle points along an ellipse with semi-axes in
            // ratio 90:50. The player is in range when closer than that ellipse's boundary point
            // in the same direction.
            int angle = GameWorld.angleOf(((player.posY - posY) * 90) / 50,
                    (player.posX - posX));
            int rangeX = 90 * GameWorld.cosine(angle) / 131072;
            int rangeY = 50 * GameWorld.sine(angle) / 131072;
            if (dx * dx + dy * dy < rangeX * rangeX + rangeY * rangeY) {
                if (GameWorld.screenMode == 4 || GameWorld.screenMode == 3) {
                    GameWorld.setScreenMode(0);
                }
                setStateProp(2);
            }
            // With a player present but out of range, the state is left unchanged.
            return;
        }
        setStateProp(0);
    }

    private void scanForTargets() {
        if (GameWorld.itemCounts[22] > 0) {
            data[5] = 13;
        } else {
            data[5] = 0;
        }

        for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; index++) {
            Actor other;
            if ((other = GameWorld.actors[index]) != null && other.type == 2) {
                if (other.data[1] == 5 || other.data[1] == 11) {
                    if (other.state == 0 || other.state == 1) {
                        boolean near;

                        // A target counts as near only inside a 35 by 35 box centred on this actor
                        // and only with a click box.
                        if ((near = other.getClickBox() != null && other.posX <= posX + 17 && other.posX >= posX - 17
                                && other.posY <= posY + 17 && other.posY >= posY - 17 ? true : false)) {
                            if (other.data[1] == 11) {
                                data[5] = 0;
                                setStateProp(2);
                                return;
                            }

                            if (other.state == 0) {
                                data[5] = 0;
                                setStateProp(6);
                                return;
                            }
                        }
                    } else if ((other.state == 4 || other.state == 5) && other.data[1] == 5
                            && (computeBounds(other.spriteId, 9, 0, other.posX, other.posY) != null)) {
                        if (other.posX <= posX + 17 && other.posX >= posX - 17 && other.posY <= posY + 17
                                && other.posY >= posY - 17) {
                            data[5] = 0;
                        }
                    }
                }
            }
        }
        // Reached whenever no nearby target returned early, so the state falls back to 0 every
        // scan.
        setStateProp(0);
    }

    public final void toggleMoveMode(boolean enable) {
        if (data[1] == 6) {
            if (enable) {
                if (state == 0 || state == 3)
                    setStateProp(1);
            } else if (state == 1 || state == 2)
                setStateProp(3);
        }
    }

    private void applyStateSprite(int newState) {
        // Each state owns 4 bytes of the row: sprite id, then base frame.
        byte[] table = propFrames[data[3]];
        int index = newState << 2;

        if (data[1] == 12 && stats[0] != -1) {
            spriteId = table[index];
            Actor owner = GameWorld.findActorById(stats[0]);
            int dir = 0;

            if (owner != null) {
                int dx = owner.posX - posX;
                // Adding 23 centres each 45 degree sector on its direction. For example 340 gives
                // 363 % 360 = 3, sector 0, and 100 gives 123 / 45 = 2.
                dir = ((((GameWorld.angleOf((owner.posY - posY), dx)) + 23) % 360) / 45);
            }
            setFrame(dir);
        } else if (table[index] != -1 && table[index + 1] != -1) {
            spriteId = table[index];
            setFrame(table[index + 1] + data[2]);
        }
    }

    public final void setStateProp(int newState) {
        if (state == newState)
            return;

        // Runs before state is assigned so it sees the new state. Calls with the current state
        // return before this.
        applyStateSprite(newState);

        switch (data[0]) {
            case 0:
                if (data[1] != 11 && newState == 2)
                    timer = stats[1];
                break;
            case 1:
                switch (data[1]) {
                    case 4:
                        if (newState == 1) {
                            timer = 80;
                        }
                        break;
                    case 5:
                        if (newState == 4) {
                            timer = stats[1];
                        }
                        break;
                }
                break;
            case 2:
                switch (data[1]) {
                    case 8:
                        if (newState == 4) {
                            timer = stats[1];
                        } else if (newState == 2) {
                            animData[12] = slot;
                        }
                        break;
                }
                break;
        }

        state = newState;

        // Entering the state held in stats[6] fires an event. For data[0] == 3 an override from
        // findScript is tried first and requires selectedActor to be non-null. Integer.MIN_VALUE
        // means no override, and only positive values fire.
        if (state == stats[6]) {
            int value = Integer.MIN_VALUE;
            if (data[0] == 3)
                value = GameWorld.findScript(0, GameWorld.selectedActor.slot);
            if (value == Integer.MIN_VALUE)
                value = stats[7];
            if (value > 0) {
                GameWorld.triggerEvent(value, slot, 0);
            }
        }
    }

    private void spawnAttacks() {
        short[] weights = new short[3];

        if (data[10] > 0)
            weights[0] = data[10];
        if (data[9] > 0)
            weights[1] = (short) (weights[0] + data[9]);
        if (animData[10] > 0)
            weights[2] = 100;

        int roll;
        // The weights are cumulative thresholds on one roll. For example data[10]=20 and
        // data[9]=30 give festers up to 20 and a slime up to 50. Above that, the mask shot happens
        // only when animData[10] is nonzero.
        if ((roll = GameWorld.randomInt(100)) <= weights[0] && weights[0] > 0) {
            // Spawns 5 to 7 festers. Each gets its index and the total, so initPosition can spread
            // them.
            int count = (5 + Math.abs(GameWorld.random.nextInt()) % 3);
            for (int k = 0; k < count; k++) {
                Actor fester;

                (fester = new Actor(33)).initPosition(posX, posY, k, count, true);
                fester.enterState();
                GameWorld.addActor(fester);
            }
        } else if (roll <= weights[1]) {
            Actor slime = new Actor(19);

            int targetX = GameWorld.player.posX;
            int targetY = GameWorld.player.posY;
            int dx = targetX - posX;
            int angle = GameWorld.angleOf(targetY - posY, dx);
            // The projectile aims at a point 40 across and 30 down the direction to the player.
            int aimX = posX + (40 * GameWorld.cosine(angle) >> 16);
            int aimY = posY + (30 * GameWorld.sine(angle) >> 16);
            slime.spawn((short) 40, posX, posY, aimX, aimY, 100);
            slime.enterState();
            GameWorld.addActor(slime);
        } else if (weights[2] > 0 && roll <= weights[2]) {
            int mask = animData[10];
            int[] ids = new int[1];
            int count = 0;

            // Collect the ids of all set bits of the mask
            for (int bit = 0; bit < 22; bit++) {
                if ((mask & (1 << bit)) != 0) {
                    if (count > 0) {
                        int[] prev = ids;
                        ids = new int[count + 1];
                        System.arraycopy(prev, 0, ids, 0, prev.length);
                        ids[ids.length - 1] = bit;
                    } else {
                        ids[count] = bit;
                    }
                    count++;
                }
            }

            int pick = GameWorld.randomInt(ids.length);

            int targetX = GameWorld.player.posX;
            int targetY = GameWorld.player.posY;
            int dx = targetX - posX;
            int angle = GameWorld.angleOf(targetY - posY, dx);

            int aimX = posX + (40 * GameWorld.cosine(angle) >> 16);
            int aimY = posY + (30 * GameWorld.sine(angle) >> 16);
            Actor actor = new Actor(19);
            (actor).spawn((short) ids[pick], posX, posY, aimX, aimY, 100);
            actor.enterState();
            GameWorld.addActor(actor);
        }
    }

    public final void resetPosition() {
        // Stored in 1/64 units, for example posX 10 becomes 640.
        animData[0] = posX << 6;
        animData[1] = posY << 6;
        animData[2] = 0;
        animData[3] = 0;
        animData[4] = 0;
        animData[5] = 448;
        setStateProp(1);
    }

    private void initParticles(int startX, int startY, int sequence, int trailSequence) {
        // 1246 shorts hold the 14-short header plus 112 slots of 11. The burst fills 16 slots and
        // the rest leaves room for trail slots appended by updateSlots.
        this.stats = new short[1246];
        stats[12] = 48;
        stats[11] = 64;
        int offset = 14;
        int frameCount = GameWorld.sprites[spriteId].getFrameCount(sequence);
        // Each column draws its angle from its own 90 degree quadrant, so each of the 4 rows
        // spreads one particle into each quadrant.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                int angle = GameWorld.randomRange(col * 90, (col + 1) * 90);
                int scale = 10 + GameWorld.randomRange(-3, 3);
                int vx = GameWorld.cosine(angle) * scale >> 10;
                int vy = GameWorld.sine(angle) * scale >> 10;
                // Upward speed of 2 to 6 in 1/64 units, that is 128 to 384.
                int vz = GameWorld.randomRange(2, 6) << 6;
                offset = writeSlot(offset, 179, 4 + GameWorld.randomRange(-3, 3),
                        0, 0, 0, vx, vy, vz, sequence, GameWorld.randomRange(0, frameCount - 1));
            }
        }
        stats[13] = (short) offset;
        this.posX = startX;
        this.posY = startY;
        stateStep = 2;
        stats[0] = 0;
        stats[10] = (short) trailSequence;
    }

    private void initSingle(int sequence, int startX, int startY, int lifetime) {
        // 69 shorts give the header plus 5 slots. Setting stats[13] to the full length lets
        // addEffect fill the other 4.
        this.stats = new short[69];

        this.posX = startX;

        this.posY = startY;
        stateStep = 1;
        stats[0] = 1;

        stats[1] = (short) lifetime;
        writeSlot(14, 1, lifetime, 0, 0, 0, 0, 0, 0, sequence, 0);
        stats[13] = (short) this.stats.length;
    }

    private void addEffect(int kind) {
        int freeIndex;
        // Takes the first free slot below stats[13]. When all are in use the effect is dropped.
        short limit = stats[13];

        int i = 14;
        while (true) {
            if (i >= limit) {
                freeIndex = -1;
                break;
            }
            if (stats[i] == 0) {
                freeIndex = i;
                break;
            }
            i += 11;
        }
        if (freeIndex != -1) {
            writeSlot(freeIndex, 1, 3, 0, 0, 0, 0, 0, 0, kind + 3, 0);
        }
    }

    // Each slot holds 11 shorts: flags, life, x, y, z, vx, vy, vz, sequence, frame, frame timer.
    private int writeSlot(int index, int slotFlags, int life, int x, int y, int z, int vx,
            int vy, int vz, int sequence, int startFrame) {
        stats[index] = (short) slotFlags;
        stats[index + 1] = (short) life;
        stats[index + 2] = (short) x;
        stats[index + 3] = (short) y;
        stats[index + 4] = (short) z;
        stats[index + 5] = (short) vx;
        stats[index + 6] = (short) vy;
        stats[index + 7] = (short) vz;
        stats[index + 8] = (short) sequence;
        stats[index + 9] = (short) startFrame;
        stats[index + 10] = (short) GameWorld.sprites[spriteId].getFrameDuration(sequence, startFrame);
        return index + 11;
    }

    private void updateSlots() {
        short end = stats[13];
        short mode = stats[0];
        boolean expired = true;

        // expired stays true only while no slot is alive. Empty slots have field 0 equal to 0.
        for (int base = 14; base < end; base += 11) {
            boolean alive;

            if (stats[base] == 0) {
                alive = false;
            } else {
                short slotFlags = stats[base];
                int life;
                // 32760 marks an endless lifetime
                if ((life = stats[base + 1]) != 32760)
                    life--;
                if (life <= 0) {
                    stats[base] = 0;
                    alive = false;
                } else {
                    stats[base + 1] = (short) life;

                    short curX = stats[base + 2];
                    short curY = stats[base + 3];
                    int curZ = stats[base + 4];
                    int velX = stats[base + 5];
                    int velY = stats[base + 6];
                    int velZ = stats[base + 7];

                    // A slot with flag 0x80 leaves a trail by appending a new slot at stats[13]
                    // each tick. The loop bound was read before the loop, so appended slots are
                    // first updated next tick.
                    if ((slotFlags & 0x80) != 0 && (curX != 0 || curY != 0)) {
                        stats[13] = (short) writeSlot(stats[13], 19, life + GameWorld.randomRange(-2, 2), curX, curY,
                                curZ, 0, 0, velZ, stats[10], 0);
                    }

                    // Position moves by the velocity from before this tick's damping and gravity.
                    // Z moves only when flag 2 is set.
                    int newX = curX + velX;
                    int newY = curY + velY;

                    if ((slotFlags & 2) != 0)
                        curZ += velZ;
                    if ((slotFlags & 4) != 0 && curZ < 0) {
                        stats[base] = 0;
                        alive = false;
                        continue;
                    }

                    // Flag 8 bounces off the ground with half the speed, for example velZ -100
                    // becomes 50.
                    if ((slotFlags & 8) != 0 && curZ < 0) {
                        curZ = 0;
                        velZ = -(velZ >> 1);
                    }

                    // Flag 16 scales velocity by stats[12]/64. With the 48 set in initParticles
                    // that keeps 3/4 per tick.
                    if ((slotFlags & 16) != 0) {
                        short scale = stats[12];
                        velX = velX * scale >> 6;
                        velY = velY * scale >> 6;
                        velZ = velZ * scale >> 6;
                    }

                    if ((slotFlags & 32) != 0)
                        velZ -= stats[11];

                    stats[base + 2] = (short) newX;
                    stats[base + 3] = (short) newY;
                    stats[base + 4] = (short) curZ;
                    stats[base + 5] = (short) velX;
                    stats[base + 6] = (short) velY;
                    stats[base + 7] = (short) velZ;

                    int timerLeft;

                    // A frame timer of 0 keeps the frame fixed. Otherwise the frame advances and
                    // wraps to 0 after the last one.
                    if ((timerLeft = stats[base + 10]) != 0) {
                        if (--timerLeft == 0) {
                            SpriteSheet sheet = GameWorld.sprites[spriteId];
                            short sequence = stats[base + 8];
                            int frameNext;
                            if ((frameNext = stats[base + 9] + 1) == sheet.getFrameCount(sequence)) {
                                frameNext = 0;
                            }
                            timerLeft = sheet.getFrameDuration(sequence, frameNext);
                            stats[base + 9] = (short) frameNext;
                        }
                        stats[base + 10] = (short) timerLeft;
                    }

                    alive = true;
                }
            }
            if (alive)
                expired = false;
        }
        // Mode 1 removes the actor once the countdown in stats[1] hits zero, even if slots are
        // still alive.
        if (mode == 1) {
            int countdown, stop;
            if ((countdown = stats[1]) != 32760)
                countdown--;
            if (countdown == 0) {
                stats[1] = (short) countdown;
                stop = 1;
            } else if (countdown < 0) {
                stop = 1;
            } else {
                stats[1] = (short) countdown;
                stop = 0;
            }
            if (stop != 0) {
                expired = true;
            }
        } else if (mode == 4) {
            int countdown = stats[1];
            Actor parent;
            int stop;
            if ((parent = GameWorld.findActorById(stats[2])) != null) {
                posX = parent.posX;
                posY = parent.posY + 1;

                short limit = stats[13];
                short minX = stats[3];
                short maxX = stats[5];
                short minY = stats[4];
                short maxY = stats[6];

                boolean spawned = false;
                for (int i = 14; i < limit; i += 11) {
                    // At most one empty slot is refilled per tick, and only while the countdown is
                    // positive. Its life can come out at 0 or below, so it dies on its next
                    // update.
                    if (stats[i] == 0 && !spawned && countdown > 0) {
                        spawned = true;
                        writeSlot(i, 1, 15 - GameWorld.randomRange(0, 20), GameWorld.randomRange(minX, maxX) << 6,
                                GameWorld.randomRange(minY, maxY) << 6, 0, 0, 0, 0, 8, GameWorld.randomRange(0, 2));
                    }

                    // Every slot gets new random velocities, including empty ones. Sequence 8 is
                    // used when rx and ry share a sign, 9 otherwise.
                    int rx = GameWorld.randomRange(-256, 256);
                    int ry = GameWorld.randomRange(-320, 256);
                    stats[i + 5] = (short) rx;
                    stats[i + 6] = (short) ry;

                    if (rx * ry >= 0) {
                        stats[i + 8] = 8;
                    } else {
                        stats[i + 8] = 9;
                    }
                }

                if (countdown != 32760)
                    countdown--;
                if (countdown == 0) {
                    stats[1] = (short) countdown;
                    stop = 1;
                } else if (countdown < 0) {
                    stop = 1;
                } else {
                    stats[1] = (short) countdown;
                    stop = 0;
                }
            } else {
                stop = 1;
            }
            expired = (stop != 0 && expired);
        }

        if (expired)
            GameWorld.removeActor(this);
    }

    public final void initAt(int startX, int y, int lifetime, int textId) {
        posX = startX;

        // Keeps the actor more than 10 below cameraY. For example cameraY 100 and y 105 give 120.
        posY = y - GameWorld.cameraY > 10 ? y : GameWorld.cameraY + 20;
        stats[0] = 0;
        stats[1] = (short) lifetime;
        stats[2] = (short) textId;
        stats[3] = -1;
        stats[6] = 33;
        this.stats[4] = 0;
        this.timer = 0;
    }

    public final void setAmount(int suffixText, int sign, int amount) {
        // sign goes to stats[5] and amount to stats[4], not in argument order.
        this.stats[3] = (short) suffixText;
        this.stats[5] = (short) sign;
        this.stats[4] = (short) amount;
    }

    private void tickTimer() {

        int life;
        // 32760 marks an endless lifetime that is never decremented.
        if ((life = stats[1]) != 32760)
            life--;
        short mode = stats[0];

        if (life <= 0) {
            if (mode == 1) {
                debugEnabled = false;
            }
            GameWorld.removeActor(this);
            return;
        }

        switch (mode) {
            case 0:
                // After the first expiry the timer is reset to 1, so the actor rises 3 every tick
                // from then on.
                if (--timer <= 0) {
                    posY -= 3;
                    timer = 1;
                }
                break;
        }

        stats[1] = (short) life;
    }

    private void reset() {
        this.state = 0;
        this.stats[0] = 0;
    }

    private void followSelected() {
        Actor selected;
        if ((selected = GameWorld.selectedActor) != null) {
            // The counter is restarted only on the transition from state 0. Without the flags or a
            // trigger the state drops to 0.
            if ((selected.flags & 0x8e000) != 0) {
                if (selected.hasTrigger()) {
                    if (this.state == 0) {
                        this.stats[0] = 0;
                        this.state = 1;
                    }
                } else {
                    this.state = 0;
                }
            } else {
                this.state = 0;
            }
            if (this.state != 0) {
                int cx = selected.posX;
                int cy = selected.posY;
                int[] bounds;
                // With flag 8 or 16 on the target its raw position is used instead of a box
                // centre.
                if ((selected.flags & (8 | 16)) != 0) {
                    bounds = null;
                } else {
                    switch (selected.type) {
                        case 2:
                            if (selected.data[3] == 11 && selected.state == 0) {
                                bounds = GameWorld.fillBounds(GameWorld.rectBuffer,
                                        selected.posX - 5, selected.posY - 5, 10, 10);
                            } else {
                                bounds = selected.getScreenBounds();
                            }
                            break;
                        case 12:
                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer,
                                    selected.stats[13], selected.stats[14], 12, 12);
                            break;
                        case 31:
                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer, selected.posX - 5, selected.posY - 5,
                                    10, 10);
                            break;
                        case 32:
                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer,
                                    selected.posX - 4, selected.posY - 4, 8, 8);
                            break;

                        case 33:
                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer,
                                    selected.posX - 6, selected.posY - 6 - selected.animData[0], 12, 12);
                            break;

                        case 35: {
                            int anim = GameWorld.sprites[selected.spriteId].getFrameId(selected.animId, selected.frame);
                            int[] origin = GameWorld.sprites[selected.spriteId].anchorPoint(anim, selected.posX,
                                    selected.posY);

                            // An engaged target breaks out here with its own box. Otherwise this
                            // case falls through to the box at the frame origin.
                            if (selected.data[2] == 2) {
                                if (selected.inAttackRange()) {
                                    GameWorld.player.faceToward(selected.stats[9] + 20, selected.stats[10] - 5);
                                    GameWorld.setActionPromptText(249, 67108864);
                                    bounds = GameWorld.fillBounds(GameWorld.rectBuffer,
                                            selected.stats[9] - 4, selected.stats[10] - 38, 12, 12);
                                    break;
                                }
                                GameWorld.setActionPromptText(345, 128);
                            } else {
                                int offset = GameWorld.sprites[selected.spriteId].getFrameWidth(anim);

                                if (selected.getHeading() == 3) {
                                    // Heading 3 shifts the box left by twice the frame width.
                                    origin[0] -= offset << 1;
                                }
                            }

                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer, origin[0],
                                    origin[1], 12, 12);
                            break;
                        }
                        case 40:
                            bounds = GameWorld.fillBounds(GameWorld.rectBuffer, selected.posX, selected.posY + 4,
                                    8, 8);
                            break;

                        default:
                            bounds = selected.getScreenBounds();
                            break;
                    }
                }
                if (bounds != null) {
                    // The midpoint of the two corners. The shift floors, so negative sums round
                    // down.
                    cx = bounds[2] + bounds[0] >> 1;
                    cy = bounds[3] + bounds[1] >> 1;
                }
                // Integer.MIN_VALUE marks no previous position, so the first tick snaps to the
                // target. Later ticks move halfway, for example 100 toward 120 gives 110.
                if (this.posX == Integer.MIN_VALUE) {
                    this.posX = cx;
                    this.posY = cy;
                } else {
                    this.posX = this.posX + cx >> 1;
                    this.posY = this.posY + cy >> 1;
                }
                // stats[0] counts ticks in every active state except 2.
                if (this.state != 2)
                    this.stats[0]++;
                switch (this.state) {
                    case 4:
                        if (this.stats[0] >= this.stats[1]) {
                            changeState(5);
                        }
                        break;
                    case 5:
                        advanceFrame();
                        if (isFrameReady()) {
                            changeState(6);
                        }
                        break;
                    case 6:
                        advanceFrame();
                        break;
                }
            } else {
                this.posX = Integer.MIN_VALUE;
            }
        } else {
            this.posX = Integer.MIN_VALUE;
        }
    }

    private void changeState(int newState) {
        this.state = newState;
        this.stats[0] = 0;
        switch (this.state) {
            case 5:
                setFrame(0);
                this.flags |= 4096;
                break;
            case 6:
                setFrame(1);
                // -4097 clears only bit 4096, which was set on entering state 5.
                this.flags &= -4097;
                break;
        }
    }

/*
 * posX equal to Integer.MIN_VALUE means no marker position is held; the next interpolation step
 * snaps to the focus instead of averaging.
 */
	// Follows the focused actor, averaging its centre and half extents with the previous values.
	private void interpolatePosition() {
		Actor focus;
		if ((focus = GameWorld.selectedActor) != null) {
			int width;
			int height = width = 0;
			int cx = focus.posX;
			int cy = focus.posY;
			int[] box = focus.getDrawBox();
			if (box != null) {
				// The box is read as {x0, y0, x1, y1}. For box 10,20,30,60 the centre is 20,40
				// with half extents 10 and 20.
				cx = box[2] + box[0] >> 1;
				cy = box[3] + box[1] >> 1;
				width = Math.max(cx - box[0], 0);
				height = Math.max(cy - box[1], 0);
			}
			if (posX == Integer.MIN_VALUE) {
				posX = cx;
				posY = cy;
				// Half extents are kept in bytes, so values above 127 wrap.
				data[0] = (byte) width;
				data[1] = (byte) height;
			} else {
				posX = (posX + cx) / 2;
				posY = (posY + cy) / 2;
				data[0] = (byte) ((data[0] + width) / 2);
				data[1] = (byte) ((data[1] + height) / 2);
			}
			// data[2] cycles 0 to 8 and drives both the colour and the pulse in drawMarker.
			data[2]++;
			if (data[2] > 8) {
				data[2] = 0;
			}
		} else {
			posX = Integer.MIN_VALUE;
		}
	}

	private void drawMarker(DrawTarget g) {
		Actor focus = GameWorld.selectedActor;
		if (posX != Integer.MIN_VALUE && focus != null) {
			int clickPriority = focus.getClickPriority();
			if (clickPriority == 0) {
				return;
			}
			int colorIndex;
			if (GameWorld.selectedActor.type == 12 || GameWorld.selectedActor.type == 51) {
				colorIndex = 6;
			} else {
				colorIndex = 0;
				if (GameWorld.selectedActor.canAct()) {
					colorIndex = 3;
				}
			}
			// The palette index is base 0, 3 or 6 plus data[2] % 3, so it stays within 0 to 8.
			colorIndex += data[2] % 3;
			g.setColor(Palette.colors[colorIndex]);
			int hWidth = data[0];
			int hHeight = data[1];
			int size = Math.max(Math.max(hWidth, hHeight), 10);
			if (clickPriority == 1) {
				hHeight = size >> 1;
			}
			// Pulse the marker size over the 9-step animation cycle.
			if (data[2] < 4) {
				hWidth = size + data[2];
				hHeight = hHeight + data[2];
			} else {
				hWidth = size + (8 - data[2]);
				hHeight = hHeight + (8 - data[2]);
			}
			// Priority 1 draws an ellipse whose vertical radius is half the size. Priority 2 draws
			// four corner sprites. Any other non-zero priority only sets the colour.
			if (clickPriority == 1) {
				g.drawArc(posX - GameWorld.cameraX - hWidth, posY - GameWorld.cameraY - hHeight, hWidth << 1, hHeight << 1, 0, 360);
				return;
			}
			int markerFrame;
			if (clickPriority == 2) {
				SpriteSheet sprite = GameWorld.sprites[11];
				if (GameWorld.selectedActor.canAct()) {
					markerFrame = (int) (16L + GameWorld.frameCount % 3L);
				} else {
					markerFrame = (int) (13L + GameWorld.frameCount % 3L);
				}
				sprite.drawFrame(markerFrame, posX - hWidth - GameWorld.cameraX, posY - hHeight - GameWorld.cameraY, 0);
				sprite.drawFrame(markerFrame, posX + hWidth - GameWorld.cameraX, posY - hHeight - GameWorld.cameraY, 4);
				sprite.drawFrame(markerFrame, posX - hWidth - GameWorld.cameraX, posY + hHeight - GameWorld.cameraY, 2);
				sprite.drawFrame(markerFrame, posX + hWidth - GameWorld.cameraX, posY + hHeight - GameWorld.cameraY, 3);
			}
		}
	}

	private void updateTrigger() {
		// Flag 8 turns region checks off entirely.
		if ((flags & 8) == 0) {
			if (GameWorld.screenMode == 1) {
				return;
			}
			if (GameWorld.screenMode == 2) {
				return;
			}
			// With stats[3] == 0, state 3 is final and is never left here.
			if (stats[3] != 0 || state != 3) {
				Actor player = GameWorld.player;
				// The region is posX..posX+stats[1] by posY..posY+stats[2], edges inclusive.
				boolean outOfRange = player.posX < posX || player.posX > posX + stats[1] || player.posY < posY
						|| player.posY > posY + stats[2];
				if (outOfRange) {
					if (state == 2) {
						if (stats[3] == 0) {
							setStateTrigger(4);
						} else {
							setStateTrigger(3);
						}
						queueEvents(false);
					}
				} else {
					if (state == 2) {
						// With stats[3] == 2, the enter event is posted again on every update
						// while inside.
						if (stats[3] == 2) {
							queueEvents(true);
						}
					} else if (stats[3] == 2 || stats[3] == 1 || stats[3] == 0 && state != 4) {
						setStateTrigger(2);
						queueEvents(true);
					}
				}
			}
		}
	}

	/**
	 * animData[0..stats[5]) goes to the enter event and animData[stats[5]..stats[0]) to the exit
	 * event. With stats[0]=5 and stats[5]=2, enter gets 2 values and exit gets 3.
	 */
	private void queueEvents(boolean entering) {
		if (entering) {
			short scriptId;
			if ((scriptId = stats[4]) > 0) {
				int[] args = null;
				if (stats[5] > 0) {
					args = new int[stats[5]];
					for (int i = 0; i < stats[5]; i++) {
						args[i] = animData[i];
					}
				}
				GameWorld.eventQueue.post(scriptId, args, stats[5]);
			}
		} else {
			short scriptId;
			if ((scriptId = stats[6]) > 0) {
				int[] args = null;
				int count = 0;
				if (stats[0] > 0) {
					count = stats[0] - stats[5];
					if (count > 0) {
						args = new int[count];
						for (int counter = 0; counter < count; counter++) {
							args[counter] = animData[counter + stats[5]];
						}
					}
				}

				GameWorld.eventQueue.post(scriptId, args, count);
			}
		}
	}

	private void setStateTrigger(int newState) {
		if (this.state == newState) {
			return;
		}
		this.state = newState;
	}

	public final void startAction(int kind, int fromX, int fromY, int fromZ, int toX, int toY, int toZ, int ownerId) {
		int damage;
		int power = damage = 0;
		int dx = toX - fromX;
		int dy = toY - fromY;
		int dz = toZ - fromZ;
		int speed;
		int precision = speed = 0;
		switch (kind) {
			case 0:
				speed = 35;
				break;

			case 1:
				speed = 35;
				damage = 20;
				power = 10;
				precision = 5;
				break;

			case 2:
				speed = 35;
				damage = 0;
				power = 30;
				if (GameWorld.progress >= 600) {
					power += 40;
				} else if (GameWorld.progress >= 400) {
					power += 20;
				}
				precision = 0;
				break;

			case 3:
				speed = 35;
				damage = 10;
				power = 40;
				precision = 2;
				break;

			case 6:
				speed = 35;
				precision = 5;
				break;

			case 8:
				speed = 35;
				damage = 0;
				power = 40;
				precision = 1;
				break;

			case 9:
				speed = 35;
				precision = 5;
				break;

			case 12:
				if (ownerId == 16000 && GameWorld.progress >= 100) {
					speed = 13;
				} else {
					speed = 11;
				}
				damage = 5;
				power = 5;
				precision = 0;
				break;

			case 13:
				speed = 15;
				damage = 10;
				power = 5;
				precision = 0;
				break;

			case 14:
				speed = 35;
				damage = 50;
				power = 15;
				precision = 5;
				break;

			case 15:
				speed = 35;
				damage = 0;
				power = 80;
				precision = 3;
				break;

			case 16:
			case 30:
				speed = 35;
				break;

			case 17:
				speed = 35;
				damage = 100;
				power = 8;
				precision = 10;
				break;

			case 18:
				speed = 35;
				damage = 15;
				power = 15;
				precision = 0;
				break;

			case 20:
				speed = 35;
				break;

			case 21:
				speed = 8;
				damage = 15;
				power = 1;
				precision = 0;
				break;

			case 22:
				speed = 8;
				damage = 5;
				power = 1;
				precision = 0;
				break;

			case 23:
				speed = 15;
				damage = 5;
				power = 1;
				precision = 0;
				break;

			case 25:
				speed = 13;
				damage = 15;
				power = 1;
				precision = 5;
				break;

			case 26:
				speed = 35;
				damage = 0;
				power = 0;
				precision = 10;
				break;

			// Unlisted kinds keep speed 0, which makes baseSpeed 0 and leaves the actor at rest.
			default:
				break;
		}

		// Pick a random diagonal direction when start and target coincide.
		if (dx == 0 && dy == 0) {
			dx = GameWorld.randomInt(2);
			// Forcing dx to ±1 keeps the distance non-zero, so the division below cannot fail.
			if (dx > 0) {
				dx = 1;
			} else {
				dx = -1;
			}

			int roll = GameWorld.randomInt(2);
			if (roll > 0) {
				dy = 1;
			}
			if (roll == 0) {
				dy = -1;
			}
		}
		// Scale the direction vector to the speed, in 1/64 units.
		int speedFactor = speed << 6;
		speedFactor <<= 6;
		int distance = dx * dx + dy * dy << 6;
		distance = GameWorld.intSqrt(distance);
		distance <<= 3;
		int baseSpeed = speedFactor / distance;
		dx *= baseSpeed;
		dy *= baseSpeed;
		dz *= baseSpeed;

		animData[0] = (short) kind;
		state = 0;
		animData[1] = ownerId;
		// Positions are stored in 1/64 units, matching the velocity scale.
		animData[5] = fromX << 6;
		animData[6] = fromY << 6;
		animData[7] = fromZ << 6;
		posX = fromX;
		posY = fromY;
		animData[14] = 0;
		// The velocities are truncated to 16 bits before being stored.
		animData[8] = (short) dx;
		animData[9] = (short) dy;
		animData[10] = (short) dz;
		spriteId = 0;
		animData[2] = damage;
		animData[3] = power;
		animData[13] = 0;
		animData[15] = precision;

		switch (kind) {
			case 0:
				setFrame(0);
				animData[4] = 2;
				GameWorld.playSound(2);
				break;

			case 1:
			case 3:
				setFrame(85);
				animData[4] = 3;
				GameWorld.playSound(5);
				break;

			case 2:
				setFrame(36);
				animData[4] = 3;
				GameWorld.playSound(5);
				break;

			case 6:
				setFrame(93);
				animData[4] = 4;
				GameWorld.playSound(1);
				break;

			case 8:
				setFrame(7);
				animData[4] = 3;
				GameWorld.playSound(5);
				break;

			case 9:
			case 16:
				setFrame(8);
				animData[4] = 2;
				GameWorld.playSound(1);
				break;

			case 12:
				setFrame(28);
				animData[4] = 3;
				break;

			case 13:
				setFrame(32);
				animData[4] = 3;
				break;

			case 14:
				setFrame(40);
				animData[4] = 3;
				GameWorld.playSound(2);
				break;

			case 15:
				setFrame(85);
				animData[4] = 3;
				GameWorld.playSound(2);
				break;

			case 17:
				setFrame(103);
				animData[4] = 3;
				GameWorld.playSound(2);
				break;

			case 18:
				setFrame(44);
				animData[4] = 3;
				break;

			case 20:
				setFrame(89);
				animData[4] = 3;
				GameWorld.playSound(5);
				break;

			case 21:
				setFrame(16);
				animData[4] = 5;
				animData[11] = -32;
				break;

			case 22:
				setFrame(19);
				animData[4] = 5;
				animData[11] = -32;
				break;

			case 23:
				setFrame(97);
				animData[4] = 3;
				GameWorld.playSound(10);
				break;

			case 25:
				setFrame(68);
				animData[4] = 5;
				animData[11] = -50;
				GameWorld.playSound(10);
				break;

			case 26:
				setFrame(8);
				animData[4] = 2;
				GameWorld.playSound(12);
				break;

			case 30:
				setFrame(8);
				animData[4] = 2;
				GameWorld.playSound(11);
				break;

			default:
				setFrame(93);
				GameWorld.playSound(1);
				animData[4] = 3;
				break;
		}
	}

/*
 * One tick of a moving projectile, and below it one of the area spell that a kind-14 hit can
 * spawn.
 */
    private void moveAndAttack() {
        advanceFrame();
        if ((this.flags & 64) != 0) {
            return;
        }
        int kind = this.animData[0];
        // Values in 1/64 pixel, so an animData[5] of 640 gives posX 10.
        this.animData[5] = this.animData[5] + this.animData[8];
        this.animData[6] = this.animData[6] + this.animData[9];
        this.animData[7] = this.animData[7] + this.animData[10];
        // [11] is added to [12] every tick and [12] to height, so height follows a curve instead
        // of a straight line.
        if (this.animData[11] != 0) {
            this.animData[12] = this.animData[12] + this.animData[11];
            this.animData[7] = this.animData[7] + this.animData[12];
        }
        int oldX = this.posX;
        int oldY = this.posY;
        this.posX = this.animData[5] >> 6;
        this.posY = this.animData[6] >> 6;
        this.animData[14] = this.animData[14] + 1;
        boolean hit = false;
        Actor owner = GameWorld.findActorById(this.animData[1]);
        int ownerFlags = 0;
        // The owner is marked during the collision test and restored afterwards
        if (owner != null) {
            ownerFlags = owner.flags;
            owner.flags |= 128;
        }
        // 2: hit an actor, 1: hit terrain, 0: nothing
        int collision = GameWorld.shotHitsActor(oldX, oldY, this.posX, this.posY, this.animData[4]) ? 2
                : GameWorld.collidesWithTerrain(oldX, oldY, this.posX, this.posY, 1) ? 1 : 0;
        if (owner != null) {
            // Restoring the saved value, not just clearing bit 128, keeps the bit on an owner that
            // already had it.
            owner.flags = ownerFlags;
        }
        int tx = this.posX;
        int ty = this.posY - (this.animData[7] >> 6);
        Actor victim = null;
        // Height below zero counts as a hit even with no collision: the projectile has reached the
        // ground.
        if (collision != 0 || this.animData[7] < 0) {
            if (collision == 2) {
                // hitActorIndex is read straight after shotHitsActor; no other collision call
                // may come between them.
                victim = GameWorld.actors[GameWorld.hitActorIndex];
                Actor source = GameWorld.findActorById(this.animData[1]);
                // 8192 against 8192 or 32768 in either order, and any pair of 131072 and 65536,
                // skip damage; two 32768 actors are not matched. With no source, damage is never
                // skipped. A skipped actor is passed: the rest of the step is tested again without it
                // and the owner, so that the projectile meets what lies behind it, or flies on.
                boolean skipDamage;
                java.util.Vector passed = new java.util.Vector();
                while (skipDamage = source != null && (((source.flags & 8192) != 0 && (victim.flags & 8192) != 0)
                        || ((source.flags & 8192) != 0 && (victim.flags & 32768) != 0)
                        || ((source.flags & 32768) != 0 && (victim.flags & 8192) != 0)
                        || ((source.flags & 131072) != 0 && (victim.flags & 131072) != 0)
                        || ((source.flags & 131072) != 0 && (victim.flags & 65536) != 0)
                        || ((source.flags & 65536) != 0 && (victim.flags & 131072) != 0)
                        || ((source.flags & 65536) != 0 && (victim.flags & 65536) != 0))) {
                    victim.flags |= 128;
                    passed.addElement(victim);
                    if (owner != null) owner.flags |= 128;
                    boolean behind = GameWorld.shotHitsActor(oldX, oldY, this.posX, this.posY, this.animData[4]);
                    if (owner != null) owner.flags = ownerFlags;
                    if (!behind) break;
                    victim = GameWorld.actors[GameWorld.hitActorIndex];
                }
                for (int i = 0; i < passed.size(); i++) ((Actor) passed.elementAt(i)).flags &= ~128;
                if (!skipDamage) {
                    // The projectile is put back at its position before this tick's move and is
                    // passed to the event.
                    this.posX = oldX;
                    this.posY = oldY;
                    victim.onEvent(this.animData[0], this.animData[2], this);
                    if (victim.type == 12 && GameWorld.hasCharge(8) && source != null && source.type == 0) {
                        // For kinds 12 and 13 a sound plays and charge 8 is left untouched.
                        if (kind == 12 || kind == 13) {
                            GameWorld.playSound(8, 586, 0);
                        } else {
                            GameWorld.consumeCharge(8);
                        }
                    }
                    hit = true;
                    tx = victim.posX;
                    // Effects appear at the target, lifted by the projectile's height.
                    ty = victim.posY - (this.animData[7] >> 6);
                    // 843776 is 57344 | 262144 | 524288, where 57344 is 8192 | 16384 | 32768.
                    if (this.animData[1] == 16000 && this.animData[15] > 0 && (843776 & victim.flags) != 0 && ((8192 & victim.flags) == 0 || !victim.isAttackReady())) {
                        Actor lightning = GameWorld.createActor(13);
                        lightning.initAt(this.posX, this.posY - 74, 10, 317);
                        lightning.setAmount(-1, 1, this.animData[15]);
                        GameWorld.addActor(lightning);
                        GameWorld.playEffect(40, this.animData[15]);
                    }
                }
            } else {
                hit = true;
            }
        }
        // Every hit removes the projectile after its effect; kinds with no case vanish with no
        // effect.
        if (hit) {
            switch (kind) {
                case 0:
                    Actor dust = GameWorld.createActor(200);
                    dust.initParticles(tx, ty, 42, 43);
                    GameWorld.addActor(dust);
                    break;
                case 1:
                case 3:
                case 15:
                    Actor flash = GameWorld.createActor(200);
                    flash.initParticles(tx, ty, 87, 88);
                    GameWorld.addActor(flash);
                    break;
                case 2:
                    Actor sparks = GameWorld.createActor(200);
                    sparks.initParticles(tx, ty, 38, 39);
                    GameWorld.addActor(sparks);
                    break;
                case 6:
                    Actor fire = GameWorld.createActor(200);
                    fire.initParticles(tx, ty, 96, 7);
                    GameWorld.addActor(fire);
                    break;
                case 8:
                    Actor slash = GameWorld.createActor(200);
                    slash.initParticles(tx, ty, 11, 10);
                    GameWorld.addActor(slash);
                    break;
                default:
                    break;
                case 9:
                case 16:
                case 26:
                case 30:
                    Actor blood = GameWorld.createActor(200);
                    blood.initParticles(tx, ty, 8, 9);
                    GameWorld.addActor(blood);
                    break;
                case 12:
                    Actor splash = GameWorld.createActor(200);
                    splash.initParticles(tx, ty, 30, 31);
                    GameWorld.addActor(splash);
                    break;
                case 13:
                case 23:
                    Actor glow = GameWorld.createActor(200);
                    glow.initParticles(tx, ty, 34, 35);
                    GameWorld.addActor(glow);
                    break;
                case 14:
                    Actor impact = GameWorld.createActor(200);
                    impact.initParticles(tx, ty, 42, 43);
                    GameWorld.addActor(impact);
                    // Only an actor hit sets victim; a terrain or ground hit shows just the impact
                    // particles.
                    if (victim != null) {
                        Actor area = GameWorld.createActor(205);
                        area.setPosition(victim.posX, victim.posY);
                        // The owner id travels in the area's animData[0]; castAreaSpell passes it
                        // on as the damage source.
                        area.animData[0] = this.animData[1];
                        int radius = 60;
                        // Radius 60, 85 from difficulty 700, 110 from 800.
                        if (GameWorld.difficulty >= 800) radius += 50;
                        else if (GameWorld.difficulty >= 700) radius += 25;
                        // Each of the 16 fragments keeps its id and its step per frame in stats
                        for (int n = 0; n < 16; n++) {
                            int pieceId = GameWorld.allocateActor(5);
                            // The id is cast to short, so actor ids must fit in 16 bits.
                            area.stats[3 + n * 3] = (short) pieceId;
                            Actor piece;
                            // If the fragment isn't found its steps stay unset; castAreaSpell also
                            // moves only ids that findActorById resolves.
                            if ((piece = GameWorld.findActorById(pieceId)) != null) {
                                piece.spriteId = 0;
                                piece.setFrame(76);
                                piece.posX = area.posX;
                                piece.posY = area.posY;
                                // Sixteen fragments spaced 22 angle units apart.
                                int destX = area.posX + radius * GameWorld.cosine(n * 22) / 65536;
                                // (radius * sin << 1) / 4 halves the vertical offset, flattening the
                                // ring into an ellipse.
                                int destY = area.posY + (radius * GameWorld.sine(n * 22) / 65536 << 1) / 4;
                                // Steps are an eighth of the offset because castAreaSpell moves
                                // the fragments eight times. Division truncates: an offset of 60
                                // gives a step of 7, so the fragment ends 56 away.
                                area.stats[3 + n * 3 + 1] = (short) ((destX - area.posX) / 8);
                                area.stats[3 + n * 3 + 2] = (short) ((destY - area.posY) / 8);
                            }
                        }
                        GameWorld.addActor(area);
                    }
                    break;
                case 17:
                    Actor dissolve = GameWorld.createActor(200);
                    dissolve.initParticles(tx, ty, 103, 104);
                    GameWorld.addActor(dissolve);
                    break;
                case 18:
                    Actor holy = GameWorld.createActor(200);
                    holy.initParticles(tx, ty, 46, 47);
                    GameWorld.addActor(holy);
                    break;
                case 20:
                    Actor holy2 = GameWorld.createActor(200);
                    holy2.initParticles(tx, ty, 96, 92);
                    GameWorld.addActor(holy2);
                    break;
                case 21:
                    Actor splat;
                    // Below ground a type-41 actor is spawned; above it, a type-5 sprite with
                    // flags 6144, which is 2048 | 4096.
                    if (this.animData[7] < 0) {
                        splat = GameWorld.createActor(41);
                    } else {
                        splat = GameWorld.createActor(5);
                        splat.flags |= 6144;
                        splat.spriteId = 0;
                        splat.setFrame(18);
                    }
                    splat.posX = tx;
                    splat.posY = ty;
                    GameWorld.addActor(splat);
                    break;
                case 22:
                    Actor splat2;
                    splat2 = GameWorld.createActor(5);
                    splat2.flags |= 6144;
                    splat2.spriteId = 0;
                    splat2.setFrame(21);
                    splat2.posX = tx;
                    splat2.posY = ty;
                    GameWorld.addActor(splat2);
                    break;
                case 25:
                    // Above ground the effect is placed 40 lower.
                    if (this.animData[7] < 0) {
                        spawnCreature(tx, ty);
                        break;
                    } else {
                        spawnCreature(tx, ty + 40);
                        break;
                    }
            }
            GameWorld.removeActor(this);
            return;
        }
        // No hit: leave trail sprites behind the projectile. Half and a quarter of this tick's
        // velocity set how far back: an animData[8] of 256 (4 px per tick) puts copies 2 and 1
        // pixels back, plus up to 2 pixels of jitter.
        switch (kind) {
            case 0:
                Actor spark = GameWorld.createActor(5);
                spark.spriteId = 0;
                spark.setFrame(1);
                spark.flags |= 2048;
                spark.posX = (this.posX + GameWorld.randomRange(-2, 2)) - (this.animData[8] >> 6);
                spark.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] + this.animData[9]) >> 6);
                GameWorld.addActor(spark);
                return;
            case 1:
            case 3:
            case 15:
                Actor flash = GameWorld.createActor(5);
                flash.spriteId = 0;
                flash.setFrame(86);
                flash.flags |= 2048;
                flash.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                flash.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(flash);
                Actor flash2 = GameWorld.createActor(5);
                flash2.spriteId = 0;
                flash2.setFrame(86);
                flash2.flags |= 2048;
                flash2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                flash2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(flash2);
                return;
            case 2:
                Actor sparks = GameWorld.createActor(5);
                sparks.spriteId = 0;
                sparks.setFrame(37);
                sparks.flags |= 2048;
                sparks.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                sparks.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(sparks);
                Actor sparks2 = GameWorld.createActor(5);
                sparks2.spriteId = 0;
                sparks2.setFrame(37);
                sparks2.flags |= 2048;
                sparks2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                sparks2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(sparks2);
                return;
            case 6:
                Actor fire = GameWorld.createActor(5);
                fire.spriteId = 0;
                fire.setFrame(94);
                fire.flags |= 2048;
                fire.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                fire.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(fire);
                Actor fire2 = GameWorld.createActor(5);
                fire2.spriteId = 0;
                fire2.setFrame(94);
                fire2.flags |= 2048;
                fire2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                fire2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(fire2);
                return;
            default:
                return;
            case 8:
                Actor slash = GameWorld.createActor(5);
                slash.spriteId = 0;
                slash.setFrame(81);
                slash.flags |= 2048;
                slash.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                slash.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(slash);
                return;
            case 9:
            case 16:
            case 26:
            case 30:
                Actor blood = GameWorld.createActor(5);
                blood.spriteId = 0;
                blood.setFrame(10);
                blood.flags |= 2048;
                blood.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                blood.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(blood);
                return;
            // Kinds 12, 13, 22 and 23 have no jitter.
            case 12:
                Actor puddle = GameWorld.createActor(5);
                puddle.spriteId = 0;
                puddle.setFrame(29);
                puddle.flags |= 2048;
                puddle.posX = this.posX;
                puddle.posY = this.posY - (this.animData[7] >> 6);
                GameWorld.addActor(puddle);
                return;
            case 13:
            case 23:
                Actor glow = GameWorld.createActor(5);
                glow.spriteId = 0;
                glow.setFrame(33);
                glow.flags |= 2048;
                glow.posX = this.posX;
                glow.posY = this.posY - (this.animData[7] >> 6);
                GameWorld.addActor(glow);
                return;
            case 14:
                Actor dust = GameWorld.createActor(5);
                dust.spriteId = 0;
                dust.setFrame(41);
                dust.flags |= 2048;
                dust.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                dust.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(dust);
                return;
            case 17:
                Actor fiery = GameWorld.createActor(5);
                fiery.spriteId = 0;
                fiery.setFrame(101);
                fiery.flags |= 2048;
                fiery.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                fiery.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(fiery);
                return;
            case 18:
                Actor holy = GameWorld.createActor(5);
                holy.spriteId = 0;
                holy.setFrame(45);
                holy.flags |= 2048;
                holy.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                holy.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(holy);
                Actor holy2 = GameWorld.createActor(5);
                holy2.spriteId = 0;
                holy2.setFrame(45);
                holy2.flags |= 2048;
                holy2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                holy2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(holy2);
                return;
            case 20:
                Actor beam = GameWorld.createActor(5);
                beam.spriteId = 0;
                beam.setFrame(89);
                beam.flags |= 2048;
                beam.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                beam.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(beam);
                Actor beam2 = GameWorld.createActor(5);
                beam2.spriteId = 0;
                beam2.setFrame(91);
                beam2.flags |= 2048;
                beam2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                beam2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(beam2);
                return;
            case 21:
                Actor splat = GameWorld.createActor(5);
                splat.spriteId = 0;
                splat.setFrame(17);
                splat.flags |= 2048;
                splat.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                splat.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(splat);
                Actor splat2 = GameWorld.createActor(5);
                splat2.spriteId = 0;
                splat2.setFrame(17);
                splat2.flags |= 2048;
                splat2.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 2) >> 6);
                splat2.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(splat2);
                return;
            case 22:
                Actor splash = GameWorld.createActor(5);
                splash.spriteId = 0;
                splash.setFrame(20);
                splash.flags |= 2048;
                splash.posX = this.posX - ((this.animData[8] >> 2) >> 6);
                splash.posY = this.posY - ((this.animData[7] - (this.animData[9] >> 2)) >> 6);
                GameWorld.addActor(splash);
                return;
            case 25:
                Actor burn = GameWorld.createActor(5);
                burn.spriteId = 0;
                burn.setFrame(69);
                burn.flags |= 2048;
                burn.posX = (this.posX + GameWorld.randomRange(-2, 2)) - ((this.animData[8] >> 1) >> 6);
                burn.posY = (this.posY + GameWorld.randomRange(-2, 2)) - ((this.animData[7] - (this.animData[9] >> 1)) >> 6);
                GameWorld.addActor(burn);
                return;
        }
    }

    /**
     * One tick of the area spell. A negative spriteId skips the frame advance; bit 64 in flags
     * makes the tick do nothing.
     */
    private void castAreaSpell() {
        if (this.spriteId >= 0) {
            advanceFrame();
        }
        if ((this.flags & 64) != 0) {
            return;
        }
        // stats[0] counts ticks, so fragments move and damage is dealt on eight calls; the next
        // call removes the fragments and this actor.
        if (this.stats[0] < 8) {
            this.stats[0] = (short) (this.stats[0] + 1);
            // Move each fragment by its stored step
            for (int i = 0; i < 16; i++) {
                Actor piece;
                if ((piece = GameWorld.findActorById(this.stats[3 + (i * 3)])) != null) {
                    piece.posX += this.stats[3 + (i * 3) + 1];
                    piece.posY += this.stats[3 + (i * 3) + 2];
                }
            }
            int radius = 60;
            // Same radius rule as the fragment ring in moveAndAttack; change both together or the
            // damage area drifts from the ring.
            if (GameWorld.difficulty >= 800) radius += 50;
            else if (GameWorld.difficulty >= 700) radius += 25;
            // A short-lived type-11 source carries the owner id as its animData[1]; it exists only
            // while the events below run and is removed in the same tick.
            Actor source = GameWorld.createActor(11);
            source.spriteId = 0;
            source.animData[0] = 24;
            source.animData[1] = this.animData[0];
            source.animData[3] = 10;
            GameWorld.addActor(source);
            for (int i = GameWorld.firstActorIndex; i < GameWorld.actorCount; i++) {
                Actor other;
                // 1152 is 128 | 1024: an actor must have none of those bits and one of 8192, 16384
                // or 32768. Types 35 and 51, and type 12 with bit 16 of data[16], are never hit.
                if ((GameWorld.actors[i].flags & 1152) == 0 && (GameWorld.actors[i].flags & 57344) != 0
                        && (other = GameWorld.actors[i]).type != 35 && other.type != 51
                        && (other.type != 12 || (other.data[16] & 16) == 0)) {
                    int dx = this.posX - other.posX;
                    int dy = this.posY - other.posY;
                    // Squared distances avoid a square root: at radius 60 an actor counts when dx²
                    // + dy² is under 3600. This is a circle, while the fragments spread on an
                    // ellipse of half height.
                    if (dx * dx + dy * dy < radius * radius) {
                        // This runs on each of the eight ticks, so an actor that stays inside gets
                        // the event up to eight times.
                        GameWorld.actors[i].onEvent(24, 30, source);
                    }
                }
            }
            GameWorld.removeActor(source);
        } else {
            for (int i = 0; i < 16; i++) {
                Actor piece;
                if ((piece = GameWorld.findActorById(this.stats[3 + (i * 3)])) != null) {
                    GameWorld.removeActor(piece);
                }
            }
            GameWorld.removeActor(this);
        }
    }

/*
 * One actor record serves several behaviours: the ranged attacker run by updateRanged, the arcing
 * pickup and the flying ring actor. What each slot of data, stats and animData means depends on
 * which behaviour set the actor up.
 */
    private void updateRanged() {
        advanceFrame();
        // Flag 64 freezes everything, the cooldown included. Flag 16 below still lets the cooldown
        // run but skips the state machine.
        if ((flags & 64) != 0) return;
        if (stats[0] > 0) stats[0]--;
        if ((flags & 16) != 0) return;
        if (!isOnScreen()) return;

        switch (state) {

            case 0:
                // IDLE: scan for a target, transition to state 1 when one enters attack range
                {
                    Actor found;
                    if ((found = findNearestTarget()) != null && this.canReach(found, this.posX, this.posY)) {
                        int rangeResult;
                        // Bands 0 to 2 start an attack. Any other band only resets the idle frame,
                        // and only when animId is non-zero.
                        if ((rangeResult = this.rangeBand(found, 80, 100, 140)) == 0 || rangeResult == 1 || rangeResult == 2) {
                            this.setStateRanged(1);
                            this.target = found;
                        } else if (this.animId != 0) {
                            this.setFrame(0);
                            return;
                        }
                    }
                    return;
                }

            case 1:
                // Wait for the animation to end, then switch to state 2
                {
                    if (this.isFrameReady()) this.setStateRanged(2);
                    return;
                }

            case 2:
                // Check the target: attack (state 3) when in range, else give up (state 4)
                {
                    Actor t = this.target;
                    // While GameWorld.screenMode is 3 the player is dropped as target, so a new target is
                    // searched for.
                    if (GameWorld.screenMode == 3 && this.target == GameWorld.player) t = null;
                    if (t == null || !isTargetable(t)) t = this.findNearestTarget();
                    if (t != null && this.canReach(t, this.posX, this.posY)) {
                        this.face(t);
                        // animId follows the frame base of the current state as set in setStateRanged:
                        // 13 for state 2 and 5 for state 3, each plus getHeading().
                        this.animId = 13 + this.getHeading();
                        this.target = t;
                        int rangeResult;
                        // Band 2 keeps holding in state 2 without attacking, and band 3 or more
                        // drops the target. An attack also waits until the cooldown in stats[0]
                        // reaches zero.
                        if ((rangeResult = this.rangeBand(t, 80, 100, 140)) == 0 || rangeResult == 1) {
                            if (this.stats[0] <= 0) {
                                this.setStateRanged(3);
                                return;
                            }
                        } else if (rangeResult >= 3) {
                            this.setStateRanged(4);
                            this.target = null;
                        }
                        return;
                    }
                    this.setStateRanged(4);
                    this.target = null;
                    return;
                }

            case 3:
                // Attack loop: spawn a projectile on trigger frames, back to state 2 when the animation ends
                {
                    if (this.isFrameReady()) {
                        // Restarts the 20-tick cooldown that state 2 must wait out before the next
                        // attack.
                        this.stats[0] = 20;
                        this.setStateRanged(2);
                        return;
                    }
                    if (this.data[2] == 1) {
                        // stats[2] remembers the frame that last fired, so a frame held over
                        // several ticks spawns only one projectile.
                        if (this.stats[2] != this.frame && this.frame % 2 == 1) {     // odd frames only
                            Actor t;
                            if ((t = this.target) != null && isTargetable(t)) {
                                this.face(t);
                                this.animId = 5 + this.getHeading();
                                Actor proj = GameWorld.createActor(11);
                                int frameId = GameWorld.sprites[this.spriteId].getFrameId(5 + this.getHeading(), this.frame);
                                int[] coords;
                                // The projectile leaves from the sprite's anchor point for the
                                // current frame, raised by 30.
                                proj.startAction(22, (coords = GameWorld.sprites[this.spriteId].anchorPoint(frameId, this.posX, this.posY))[0], coords[1] + 30, 30, t.posX, t.posY, 70, this.slot);
                                GameWorld.addActor(proj);
                                if (t.type == 12) t.reactToAttacker(proj);
                            } else {
                                this.stats[0] = 20;
                                this.setStateRanged(2);
                            }
                            this.stats[2] = (short) this.frame;
                            return;
                        }
                    } else {
                        Actor t;
                        if (this.data[2] == 0 && this.frame == 1 && (t = this.target) != null) {
                            this.face(t);
                            this.animId = 5 + this.getHeading();
                            Actor proj = GameWorld.createActor(11);
                            proj.startAction(21, this.posX, this.posY, 40, t.posX, t.posY, 70, this.slot);
                            GameWorld.addActor(proj);
                            if (t.type == 12) t.reactToAttacker(proj);
                        }
                    }
                    return;
                }

            case 4:
                // Advance until animation ends, return to state 0
                {
                    if (this.isFrameReady()) this.setStateRanged(0);
                    return;
                }

            case 5:
                // Wait for frame end then enter state 6
                {
                    if (this.isFrameReady()) this.setStateRanged(6);
                    return;
                }

            case 6:
                // Count down stats[1]; when expired go to state 7
                {
                    // The counter is decremented before the test. A start value of 3 leaves on the
                    // third tick, and a value of 0 or less leaves after one tick.
                    stats[1]--;
                    if (this.stats[1] <= 0) this.setStateRanged(7);
                    return;
                }

            case 7:
                // When animation ends return to idle state 0
                {
                    if (this.isFrameReady()) this.setStateRanged(0);
                    return;
                }

            case 8:
                // When animation ends, request removal from world
                {
                    if (this.isFrameReady()) GameWorld.removeActor(this);
                    break;
                }
        }
    }

    /**
     * Returns the bounding box region this actor covers, or null when flag 1024 is set.
     */
    private int[] getRegion() {
        if ((flags & 1024) != 0) return null;
        // The box is 46 wide, centred on posX, and runs from 11 above posY to 6 below it.
        return GameWorld.fillBounds(GameWorld.rectBuffer, posX - 23, posY - 11, 46, 17);
    }

    // Transitions the actor to newState, faces the target if any, and sets the appropriate animation frame.
    private void setStateRanged(int newState) {
        // Re-entering the current state does nothing, so its animation is not restarted.
        if (newState == this.state) return;
        flags &= ~4096;
        this.state = newState;
        if (target != null) face(target);
        switch (this.state) {
            case 0:
                setFrame(0);
                return;
            case 1:
                setFrame(1 + getHeading());
                return;
            case 2:
                setFrame(13 + getHeading());
                return;
            case 3:
                setFrame(5 + getHeading());
                return;
            case 4:
                setFrame(9 + getHeading());
                return;
            case 5:
                if (target != null) target = null;
                if (data[2] == 0) {
                    GameWorld.setActionPromptText(349, 256);
                } else if (data[2] == 1) {
                    GameWorld.setActionPromptText(350, 256);
                }
                setFrame(18);
                return;
            case 6:
                setFrame(19);
                return;
            case 7:
                setFrame(20);
                return;
            case 8:
                setFrame(17);
                break;
        }
    }

    // Initializes this actor as a pickup that arcs from (x, y) to (endX, endY).
    public final void spawn(short kind, int x, int y, int endX, int endY, int lifetime) {
        // data[0] holds the kind and data[1] a lifetime countdown, where 0 means it never expires.
        // data[2] is the phase and data[3] the quantity passed to addItem.
        spriteId = 14;
        data[0] = (byte) kind;
        data[1] = (byte) lifetime;
        data[2] = 0;
        data[3] = 1;
        stats[1] = (short) x;
        stats[2] = (short) y;
        stats[9] = (short) endX;
        stats[10] = (short) endY;
        animData[0] = 0;
        // Kinds not listed here keep whatever animId the actor already had.
        switch (kind) {
            case 1:
                animId = 14;
                break;
            case 2:
                animId = 18;
                break;
            case 3:
                animId = 19;
                break;
            case 4:
                animId = 20;
                break;
            case 5:
                animId = 21;
                break;
            case 6:
                animId = 7;
                break;
            case 7:
                animId = 8;
                break;
            case 8:
                animId = 10;
                break;
            case 9:
            case 10:
                animId = 0;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                animId = 1;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
                animId = 2;
                break;
            case 20:
            case 21:
                animId = 4;
                break;
            case 22:
                animId = 15;
                break;
            case 27:
                animId = 11;
                break;
            case 32:
                animId = 17;
                break;
            case 33:
                animId = 3;
                break;
            case 34:
                animId = 16;
                break;
            case 35:
                animId = 12;
                break;
            case 40:
                // The quantity is a multiple of 5 from randomRange(1, 6), at most 30, so it fits
                // the byte.
                data[3] = (byte) GameWorld.randomRange(1, 6);
                data[3] *= 5;
                animId = 5;
                break;
        }
        if (data[0] == 6) animId = 7 + GameWorld.randomInt(3);
        this.posX = x;
        this.posY = y;
        type = 19;
        stateStep = 1;
    }

    /**
     * Pickup update: arc motion, then wait for the player to touch it, then remove it.
     */
    private void updatePickup() {
        advanceFrame();
        if ((flags & 64) != 0) return;
        if (data[2] == 0) {                                 // arc phase
            animData[0]++;                             // arc step, 1..4
            if (animData[0] <= 4) {
                // Steps 1 to 4 move in a straight line from start to end while a sine term lifts
                // the item. With GameWorld.sine taking degrees and scaled by 65536, step 2 gives
                // sin(270), an offset of 40 toward smaller y. Step 4 gives sin(360), so the item
                // lands exactly on the end point.
                int offset = 40 * GameWorld.sine(180 + 180 * animData[0] / 4) / 65536;
                posX = stats[1] + (stats[9] - stats[1]) * animData[0] / 4;
                posY = offset + stats[2] + (stats[10] - stats[2]) * animData[0] / 4;
                if (animData[0] < 4) {
                    // Steps 1 to 3 store their positions in pairs in stats[3..8]. Step 4 is the
                    // end point already held in stats[9..10].
                    int idx = animData[0] - 1;
                    stats[3 + (idx << 1)] = (short) posX;
                    stats[4 + (idx << 1)] = (short) posY;
                }
                return;
            }
            // Phase 1 begins one tick after the last arc step.
            data[2] = 1;
            return;
        }

        if (data[2] == 1) {                                   // collision-check phase
            if (data[1] > 0) {
                // Only a positive lifetime counts down. When it reaches 0 the item fades out
                // uncollected.
                data[1]--;             // lifetime countdown
                if (data[1] == 0) {
                    animId = 6;
                    data[2] = 2;
                    return;
                }
            }

            // A player in state 6 cannot collect items.
            if (GameWorld.player.state != 6) {
                int[] playerRect = new int[4];
                GameWorld.fillBounds(playerRect, GameWorld.player.posX - 1, GameWorld.player.posY - 1, 3, 3);
                int[] itemRect;
                if (data[0] == 35) {
                    // Kind 35 uses a 60 by 60 box from 107 to 47 above its position instead of the
                    // sprite bounds.
                    itemRect = GameWorld.fillBounds(GameWorld.rectBuffer, posX - 30, posY - 107, 60, 60);
                } else {
                    itemRect = this.getScreenBounds();
                }
                if (GameWorld.rectsIntersect(itemRect, playerRect)) {
                    animId = 6;
                    // Moving to phase 2 at once means the item is collected only once.
                    data[2] = 2;
                    GameWorld.pickupFeedback(1);
                    Actor fx;
                    (fx = GameWorld.createActor(13)).initAt(GameWorld.player.posX, GameWorld.player.posY - 74, 10, GameWorld.itemTexts[data[0]]);
                    fx.setAmount(-1, 1, data[3]);
                    GameWorld.addActor(fx);
                    // A stats[0] of -1 means there is no linked world object.
                    if (stats[0] != -1) GameWorld.setValue(stats[0], 0);
                    // A kind that wrapped to a negative byte gives no item.
                    if (data[0] >= 0) GameWorld.addItem(data[0], data[3]);
                }
                return;
            }
        } else if (data[2] == 2 && isFrameReady()) {
            GameWorld.removeActor(this);
        }
    }

    // Places this actor at a random spot near the base point, or on a ring around it.
    private void initPosition(int baseX, int baseY, int index, int count, boolean random) {
        data[2] = (byte) count;
        data[1] = (byte) index;
        // count must be positive. This staggers the hover timer across the group. With count 4,
        // index 1 gives (17 + 5) % 23 = 22 and index 2 gives 28 % 23 = 5, so members reach the
        // 23-tick hover check on different ticks.
        animData[12] = (17 + data[1] * 23 / data[2]) % 23;

        data[4] = 0;
        if (random) {
            // Java % keeps the sign, so the x offset is -29..29 and the height is 0..29.
            posX = baseX + (GameWorld.random.nextInt() % 30);
            this.posY = baseY;
            animData[0] = Math.abs(GameWorld.random.nextInt() % 30);
            state = 0;
            data[3] = 0;
        } else {
            int angle = index * 360 / count;

            // Ring members sit on an ellipse 50 wide and 36 tall. With count 4, index 1 is at
            // angle 90, which is 36 below the base point.
            posX = baseX + 50 * GameWorld.cosine(angle) / 65536;
            this.posY = baseY + 36 * GameWorld.sine(angle) / 65536;
            animData[7] = angle;
            animData[0] = 64;
            state = 1;
            data[3] = 1;
            timer = animData[12];

            // The effect marks the spawn at the drawn position, 64 above the ground point.
            Actor spawned = GameWorld.createActor(5);

            spawned.flags |= 6144;
            spawned.spriteId = 0;
            spawned.setFrame(80);
            spawned.posX = posX;
            spawned.posY = this.posY - animData[0];
            spawned.stateStep = 2;
            GameWorld.addActor(spawned);
        }

        target = null;
        // animData[1..3] keep the starting point and height that the fly-out phase moves away
        // from.
        animData[1] = posX;
        animData[2] = this.posY;
        animData[3] = animData[0];
        spriteId = 20;
        flags |= 16384;
    }

    /**
     * Update for a flying actor that rises, hovers, swoops at a target and then returns.
     */
    private void updateSwooper() {
        advanceFrame();
        if ((flags & 64) != 0) return;
        // A grouped actor (data[3] is 1) needs a non-null target. Once that target drops to state
        // 0, the actor finishes through mode 5.
        if (data[3] == 1 && state != 3 && state != 5 && this.target.state == 0) {
            setStateSwooper(5);
        }
        switch (state) {
            case 0: {                              // fly-out phase
                timer++;
                // Height climbs 5 per tick up to 44, and the horizontal step scales with it, so
                // the full distance animData[8] is covered on the same tick. A start height of 20
                // gives a limit of 24, reached on tick 5. animData[3] must not be 44, or the limit
                // is zero.
                animData[9] = 5 * timer;
                int limit = 44 - animData[3];
                if (animData[9] > limit) {
                    animData[9] = limit;
                    setStateSwooper(1);
                }
                animData[0] = animData[3] + animData[9];
                int step = animData[8] * animData[9] / limit;
                posX = animData[1] + step * GameWorld.cosine(animData[7]) / 65536;
                posY = animData[2] + step * GameWorld.sine(animData[7]) / 65536;
                return;
            }
            case 1: {                              // hover and look for a target
                timer++;
                // Hover acts only once every 23 ticks.
                if (timer >= 23) {
                    timer = 0;
                    if (data[3] == 1) {
                        Actor other;
                        int result;
                        if ((other = this.findNearestTarget()) != null) {
                            int dx = other.posX - this.posX;
                            int dy = other.posY - this.posY;
                            // 4900 is 70 squared. A target within 70 units releases every grouped
                            // type-33 actor that shares this actor's target, this one included if
                            // its type is 33, and sends them all at the new target.
                            if (dx * dx + dy * dy < 4900) {
                                if (GameWorld.actors != null) {
                                    Actor ownerTarget = this.target;
                                    for (int idx = 0; idx < GameWorld.actorCount; idx++) {
                                        Actor candidate;
                                        if ((candidate = GameWorld.actors[idx]) != null && candidate.type == 33
                                                && candidate.data[3] == 1 && candidate.target == ownerTarget) {
                                            candidate.data[3] = 0;
                                            candidate.target = other;
                                            candidate.setStateSwooper(2);
                                        }
                                    }
                                }
                                result = 1;
                            } else {
                                result = 0;
                            }
                        } else {
                            result = 0;
                        }
                        if (result == 0) {
                            setStateSwooper(4);
                            return;
                        }
                        break;
                    }
                    // An ungrouped actor that finds no target keeps hovering and retries 23 ticks
                    // later.
                    this.target = findNearestTarget();
                    if (this.target != null) {
                        setStateSwooper(2);
                        return;
                    }
                }
                break;
            }
            case 2: {                              // swoop toward the target
                if (animData[3] != 44) {
                    int diff = 44 - animData[3];
                    animData[3] += diff < 0 ? -2 : 2;
                }
                if (animData[10] == 180) {
                    setStateSwooper(1);
                    return;
                }
                // animData[10] runs 0, 16, ... 176 and is then capped at 180, so a swoop lasts 12
                // ticks before the actor returns to hover.
                animData[10] += 16;
                if (animData[10] > 180) animData[10] = 180;
                animData[11] = 180 + (animData[10] << 1);
                int dx = animData[4] - animData[1];
                int dy = animData[5] - animData[2];
                // The shift binds looser than the minus, so scale is (65536 - cos) / 2. It eases
                // from 0 to 65536 as the angle goes from 0 to 180.
                int scale = 65536 - GameWorld.cosine(animData[10]) >> 1;
                // animData[11] spans 180 to 540, one full sine period. The height rises by 40
                // around angle 45 and dips by 40 around angle 135.
                int swing = -(40 * GameWorld.sine(animData[11]) / 65536);
                posX = animData[1] + dx * scale / 65536;
                posY = animData[2] + dy * scale / 65536;
                animData[0] = animData[3] + swing;
                // The index is 0..11, so swoopFrames needs at least 12 entries.
                frame = swoopFrames[animData[10] >> 4];
                if (data[0] == 0) {
                    Actor tgt = this.target;
                    // data[0] allows one hit per swoop. A hit needs a height of at most 48 and a
                    // position within 16 across and 8 deep of the target.
                    if ((this.animData[0] <= 48 && this.posX >= tgt.posX - 16
                            && this.posX <= tgt.posX + 16 && this.posY >= tgt.posY - 8
                            && this.posY <= tgt.posY + 8)) {
                        data[0] = 1;
                        // A charging type-0 target ends this actor, and the event is not sent.
                        if (tgt.type == 0 && tgt.isCharging()) {
                            setStateSwooper(3);
                            return;
                        }
                        if ((tgt.type != 0 || !tgt.isExhausted())
                                && (tgt.type != 12 || tgt.data[15] <= soldierParams[tgt.data[8]][1] - soldierParams[tgt.data[8]][2])) {
                            animData[13] = 10;
                            animData[14] = GameWorld.sprites[spriteId].getFrameCount(animData[13]);
                            animData[15] = tgt.posX;
                            animData[16] = posY - animData[0];
                        }
                        tgt.onEvent(12, 6, this);
                    }
                }
                return;
            }
            case 3: {                              // remove once the animation ends
                if (isFrameReady()) {
                    GameWorld.removeActor(this);
                    return;
                }
                break;
            }
            case 4: {                              // return to a point near the target
                int done = 0;
                timer++;
                animData[9] = 10 * timer;
                if (animData[9] >= animData[8]) {
                    animData[9] = animData[8];
                    done = 1;
                }
                posX = animData[1] + (animData[9] * GameWorld.cosine(animData[7])) / 65536;
                posY = animData[2] + (animData[9] * GameWorld.sine(animData[7])) / 65536;
                if (done != 0) {
                    setStateSwooper(1);
                    // Set after setStateSwooper, this overrides the staggered start that setStateSwooper(1) may
                    // set, so the hover waits a full 23 ticks here.
                    timer = 0;
                }

                return;
            }
            case 5: {                          // after 16 ticks, spawn an effect and finish
                timer++;
                if (timer >= 16) {
                    setStateSwooper(3);
                    setStateSwooper(3);
                    Actor spawned = GameWorld.createActor(5);
                    spawned.flags |= 6144;
                    spawned.spriteId = 0;
                    spawned.setFrame(113);
                    spawned.posX = posX;
                    spawned.posY = posY - animData[0];
                    spawned.stateStep = 2;
                    GameWorld.addActor(spawned);
                }
                break;
            }
        }

    }

    // Switches the flying actor to the given mode and sets up its path and frame.
    private void setStateSwooper(int mode) {
        // Unlike setStateRanged, repeating the current mode runs its setup again.
        this.state = mode;

        switch (this.state) {
            case 0:
                int angle = Math.abs(GameWorld.random.nextInt() % 360);
                // Mode 0 picks a random point on a 70 by 50 ellipse around the actor. It stores
                // the heading and distance measured from animData[1..2].
                animData[4] = posX + 70 * GameWorld.cosine(angle) / 65536;
                animData[5] = posY + 50 * GameWorld.sine(angle) / 65536;
                animData[6] = 44;
                animData[7] = GameWorld.angleOf(animData[5] - animData[2], animData[4] - animData[1]);
                animData[8] = GameWorld.distance(animData[4] - animData[1], animData[5] - animData[2]);
                animData[9] = 0;
                timer = 0;
                if (posY < GameWorld.player.posY) {
                    setFrame(0);
                    return;
                }
                setFrame(1);
                return;
            case 1:
                int heading;
                if (data[3] == 1) {
                    heading = GameWorld.angleOf(this.target.posY - posY, this.target.posX - posX);
                } else {
                    heading = GameWorld.angleOf(GameWorld.player.posY - posY, GameWorld.player.posX - posX);
                    if (data[4] == 0) {
                        timer = animData[12];
                        data[4] = 1;
                    } else {
                        timer = 0;
                    }
                }
                // Each 90 degrees of heading selects the next frame, counting from frame 2.
                setFrame(2 + heading / 90);
                flags &= ~4096;
                return;
            case 2:
                animData[1] = posX;
                animData[2] = posY;
                animData[3] = animData[0];
                int tx = this.target.posX;
                int ty = this.target.posY;
                int dx = tx - animData[1];
                // dy is stretched by 110/90 so the heading matches the 110 by 90 ellipse that the
                // end point lies on.
                int dy = (ty - animData[2]) * 110 / 90;

                animData[7] = GameWorld.angleOf(dy, dx);
                // Adds -29..29 degrees of jitter.
                animData[7] = animData[7] + GameWorld.random.nextInt() % 30;
                // The swoop ends past the target, on the far side along the heading.
                animData[4] = tx + 110 * GameWorld.cosine(animData[7]) / 65536;
                animData[5] = ty + 90 * GameWorld.sine(animData[7]) / 65536;
                animData[10] = 0;
                animData[11] = 180;
                setFrame(6 + animData[7] / 90);
                flags |= 4096;
                // Re-arms the single hit for this swoop.
                data[0] = 0;
                return;
            case 3:
                if (posY < GameWorld.player.posY) {
                    setFrame(2);
                } else {
                    setFrame(5);
                }
                flags |= 4096;
                flags |= 128;
                return;
            case 4:
                Actor t = this.target;

                animData[1] = posX;
                animData[2] = posY;
                // Reverses the heading, so the actor returns to the opposite side of the target on
                // the 50 by 36 ring. A heading of 30 becomes 210.
                animData[7] = (animData[7] + 180) % 360;
                animData[4] = t.posX + 50 * GameWorld.cosine(animData[7]) / 65536;
                animData[5] = t.posY + 36 * GameWorld.sine(animData[7]) / 65536;
                animData[8] = GameWorld.distance(animData[4] - animData[1], animData[5] - animData[2]);
                animData[9] = 0;
                timer = 0;
                setFrame(11 + animData[7] / 90);
                flags |= 4096;
                return;
            case 5:
                t = this.target;
                if (posY < t.posY) {
                    setFrame(15);
                } else {
                    setFrame(16);
                }
                timer = 0;
        }
    }

    // True in states 1 and 2 while data[3] is 0.
    private boolean canBeTargeted() {
        if ((state != 2 && state != 1) || data[3] != 0) return false;
        return true;
    }

    // Turns the sound and the action prompt on or off.
    private static void setSoundState(boolean on) {
        if (on) {
            // The channel is switched on only when options[4] is positive; the action prompt is
            // shown either way.
            if (GameWorld.options[4] > 0) GameWorld.setAudioChannel(1, 1, 2);
            GameWorld.setActionPromptText(344, 256);
        } else {
            GameWorld.setAudioChannel(1, 2, 2);
            GameWorld.setActionPromptText(-1, 0);
        }
    }


    private void clearState() {
        flags |= 0x4000;
        // Replaces the arrays with 5 bytes and 2 shorts, so slots another behaviour used beyond
        // these are gone.
        data = new byte[5];
        stats = new short[2];
        timer = 0;
        state = 2;
        spriteId = 18;
        stats[0] = -1;
        stats[1] = -1;
        data[DATA_DESPAWN_FLAG] = 0;
        data[DATA_DESPAWN_TIMER] = 120;
        // Because % keeps the sign, data[3] falls in 21..39 and data[4] in 1..19.
        data[DATA_COOLDOWN] = (byte) (30 + GameWorld.random.nextInt() % 10);
        data[DATA_RETREAT_DELAY] = (byte) (10 + GameWorld.random.nextInt() % 10);
        data[DATA_TYPE] = 0;
        stateStep = 1;
        target = null;
    }


    private void respawn(int x, int y, int kind) {
        clearState();
        spriteId = 18;
        this.posX = x;
        this.posY = y;
        // stats now hold the spawn point. data[3] and data[4] are zeroed over the random values
        // that clearState set.
        stats[0] = (short) posX;
        stats[1] = (short) posY;
        data[DATA_TYPE] = (byte) kind;
        data[DATA_COOLDOWN] = 0;
        data[DATA_RETREAT_DELAY] = 0;
        // Integer.MIN_VALUE matches no state used in this class, so no previous state carries into
        // setStateCreature(4).
        state = Integer.MIN_VALUE;
        setStateCreature(4);
    }

    // Type values compared against Actor.type
    public static final int TYPE_PLAYER = 0x00;
    public static final int TYPE_UNIT = 0x09;
    public static final int TYPE_SOLDIER = 0x0c;

    // ========================
    // CONSTANTS: DATA INDICES (data[])
    // ========================

    // [0] = AI Behavior Type
    private static final int DATA_TYPE = 0;

    // [1] = Despawn Flag
    private static final int DATA_DESPAWN_FLAG = 1;

    // [2] = Despawn Timer
    private static final int DATA_DESPAWN_TIMER = 2;

    // [3] = Cooldown
    private static final int DATA_COOLDOWN = 3;

    // [4] = Retreat Delay
    private static final int DATA_RETREAT_DELAY = 4;

    // Moving toward the destination
    private static final int S_MOVE_TARGET = 2;
    // No per-tick logic
    private static final int S_PAYLOAD = 3;
    // Turning to face the target
    private static final int S_TURN = 5;
    // Attack wind-up
    private static final int S_WIND_UP = 6;
    // Strike that hits an overlapping target
    private static final int S_STRIKE = 7;
    // Death animation, then removal
    private static final int S_DYING = 9;
    // Recovery after a strike
    private static final int S_RECOVER = 10;

    /**
     * Updates the actor state machine. Handles:
     * - Off-screen despawn timers
     * - Target checks and state switches
     * - Target acquisition, pathfinding and movement
     *
     * @see #setStateCreature(int)
     */
    private void think() {
        if ((flags & 0x10) != 0) {
            return;
        }
        advanceFrame();
        if ((flags & 0x40) != 0) {
            return;
        }
        // Handle off-screen despawn timers
        if (state != 4) {
            if (!isOnScreen()) {
                if (data[DATA_DESPAWN_FLAG] == 1) {
                    // After being armed, an actor stays off-screen for 120 ticks before removal.
                    // Reaching the screen resets the count.
                    if (data[DATA_DESPAWN_TIMER] <= 0) {
                        // Despawn timer expired: remove from world, counted down as on death
                        spawnedCount--;
                        GameWorld.removeActor(this);
                        return;
                    }
                    data[DATA_DESPAWN_TIMER]--;
                }
            } else if ((flags & 0x20) == 0) {
                // Actor is on-screen: reset despawn timer and arm the flag
                data[DATA_DESPAWN_TIMER] = 120;
                data[DATA_DESPAWN_FLAG] = 1;
                if (data[DATA_COOLDOWN] > 0) {
                    data[DATA_COOLDOWN]--;
                }
            }
        }
        // Validate attack target and switch states if needed
        if ((this.flags & 0x20) == 0 && this.target != null
                && this.state != S_DYING
                && this.canSeeTarget()) {
            // Reading target.data[9], [8] and [15] requires the target's data array to hold at
            // least 16 entries. initState allocates only 5.
            if ((this.target.type == TYPE_PLAYER && this.target.isExhausted())
                    || (this.target.type == TYPE_UNIT && this.target.data[9] > 20)
                    || (this.target.type == TYPE_SOLDIER && this.target.data[15] > soldierParams[this.target.data[8]][1]
                            - soldierParams[this.target.data[8]][2])) {
                int[] headings = {-5, 0, 5};
                short[] pos = this.findPathTo(50, this.target, headings, false);
                if (pos != null) {
                    this.setDestination(pos[0], pos[1]);
                    // The actor is placed on the found spot at once, not just given it as a
                    // destination.
                    this.posX = pos[0];
                    this.posY = pos[1];
                }
                this.setStateCreature(8);
            } else if ((this.state != S_WIND_UP) && (this.state != S_STRIKE) && (this.state != S_RECOVER)
                    && ((this.target.type == TYPE_PLAYER && this.target.state != 8)
                            || (this.target.type == TYPE_SOLDIER && this.target.state != 8)
                            || (this.target.type == TYPE_UNIT && this.target.state != 8
                                    && this.target.canCast()))) {
                // The player in screen mode 3 is not attacked. The actor goes idle instead.
                if (this.target == GameWorld.player && GameWorld.screenMode == 3) {
                    this.setStateCreature(1);
                } else {
                    this.setStateCreature(S_WIND_UP);
                }
            }
        }
        // Main state machine: dispatch based on current state
        switch (state) {
            case 1: { // Idle: search for targets
                if (data[DATA_RETREAT_DELAY] > 0) {
                    this.data[DATA_RETREAT_DELAY]--;
                }
                this.target = this.findNearestTarget();
                if (this.target == null || !this.canReach(this.target, this.posX, this.posY)) {
                    break;
                }
                // Pathfind to target if delay expired
                if (this.data[DATA_RETREAT_DELAY] <= 0) {
                    int radius = 16;
                    // When rangeBand reports more than 1, the actor paths to attackRange using
                    // nine offsets. Otherwise it paths to 16 using the narrow {-5, 0, 5} set.
                    if (this.rangeBand(this.target, 16, Tuning.attackRange, Tuning.rangeMargin) > 1) {
                        radius = Tuning.attackRange;
                    }
                    int[] headings = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    if (radius == 16) {
                        headings = new int[]{-5, 0, 5};
                    }
                    short[] pos = this.findPathTo(radius, this.target, headings, false);
                    if (pos != null) {
                        this.setDestination(pos[0], pos[1]);
                        this.setStateCreature(S_MOVE_TARGET);
                    }
                }
                break;
            }
            case S_MOVE_TARGET: {
                if (target == null || !this.canReach(this.target, this.posX, this.posY)) {
                    this.setStateCreature(1);
                    this.setDestination((short) this.posX, (short) this.posY);
                    break;
                }
                if (this.data[DATA_COOLDOWN] <= 0) {
                    int radius = 16;
                    if (this.rangeBand(this.target, 16, Tuning.attackRange, Tuning.rangeMargin) > 1) {
                        radius = Tuning.attackRange;
                    }
                    int[] headings = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    if (radius == 16) {
                        headings = new int[]{-5, 0, 5};
                    }
                    short[] pos = this.findPathTo(radius, this.target, headings, false);
                    if (pos != null) {
                        // Java's % keeps the sign of the dividend, so a negative draw gives
                        // 30+(-9..9), a cooldown of 21..39 ticks. That fits in a byte.
                        this.data[DATA_COOLDOWN] = (byte) (30 + (GameWorld.random.nextInt() % 10));
                        this.setDestination(pos[0], pos[1]);
                        // Force the state to be re-entered
                        this.state = Integer.MIN_VALUE;
                        // setStateCreature returns at once when the requested state equals the current
                        // one. Setting state to Integer.MIN_VALUE first, which no real state uses,
                        // makes the call reset stateStep and pick the animation again.
                        this.setStateCreature(S_MOVE_TARGET);
                    }
                }
                // moveToward returns false both on arrival and when blocked. Either way the actor
                // idles with a retreat delay of 10+(-9..9), that is 1..19 ticks.
                if (!this.moveToward(3)) {
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.setStateCreature(1);
                }
                break;
            }
            case S_PAYLOAD:
                break;
            case 4: { // Heading back toward the view
                // With flag 0x20 the actor keeps heading toward the view at speed 2 and never
                // returns to idle from here.
                if ((flags & 0x20) != 0) {
                    this.moveToward(2);
                    break;
                }
                if (this.isOnScreen()) {
                    this.setStateCreature(1);
                    break;
                }
                if (!this.moveToward(3)) {
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.setStateCreature(1);
                }
                break;
            }
            case S_TURN: {
                if (isFrameReady()) {
                    this.setStateCreature(1);
                }
                break;
            }
            case S_WIND_UP: {
                if (isFrameReady()) {
                    if (this.target == null || (this.target == GameWorld.player && GameWorld.screenMode == 3)) {
                        this.setStateCreature(1);
                        break;
                    }
                    this.setStateCreature(S_STRIKE);
                }
                break;
            }
            case S_STRIKE: {
                if (isFrameReady()) {
                    this.setStateCreature(S_RECOVER);
                }
                break;
            }
            case 8: {
                if (isFrameReady()) {
                    // One draw feeds both timers, so cooldown and retreat delay are equal
                    // (21..39).
                    int jitter = GameWorld.random.nextInt() % 10;
                    this.data[DATA_COOLDOWN] = (byte) (jitter + 30);
                    this.data[DATA_RETREAT_DELAY] = (byte) (jitter + 30);
                    this.setStateCreature(1);
                }
                break;
            }
            case S_DYING: {
                if (isFrameReady()) {
                    spawnedCount--;
                    GameWorld.removeActor(this);
                }
                break;
            }
            case S_RECOVER: {
                if (isFrameReady()) {
                    this.data[DATA_COOLDOWN] = (byte) (30 + GameWorld.random.nextInt() % 10);
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + GameWorld.random.nextInt() % 10);
                    this.setStateCreature(1);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches the state machine to the given state and selects its animation.
     * Turns toward the target first when facing the wrong way.
     */
    public final void setStateCreature(int newState) {
        // Requesting the current state again leaves stateStep, flags and the animation untouched.
        // Callers that need a restart must change state to some other value first.
        if (state == newState) {
            // State is already set: do nothing
            return;
        }
        int targetLayer;
        Actor tgt;
        // 1 when the target is below this actor
        targetLayer = (tgt = target) != null && tgt.posY > posY ? 1 : 0;
        // Facing values 0 and 2 stand for "target above" and "target below" (targetLayer << 1). On
        // a mismatch the requested state is replaced by 5, so the caller's state is dropped. In
        // think, state 5 returns to idle once its animation finishes.
        if (tgt != null && getHeading() != targetLayer << 1) {
            // Turn toward the target first
            newState = S_TURN;
            setHeading(tgt.posY - posY > 0 ? 2 : 0);
        }
        state = newState;
        flags &= ~0x1000;
        flags &= ~0x80;
        stateStep = 1;
        // Flag 0x400 is set only for states 0, 3, 4 and 9 and cleared for all others.
        if (state == 0 || state == 4 || state == S_PAYLOAD || state == S_DYING) {
            flags |= 0x400;
        } else {
            flags &= ~0x400;
        }
        // Apply frame selection based on the new state
        switch (state) {
            case 1:
                setFrame(targetLayer);
                return;
            case S_MOVE_TARGET:
                setFrame(targetLayer + 2);
                return;
            case S_PAYLOAD:
                setFrame(targetLayer + 2);
                return;
            case 4:
                // Head toward the centre of the view
                setDestination((short) (GameWorld.cameraX + Viewport.width / 2), (short) (GameWorld.cameraY + Viewport.height / 2));
                setHeading(GameWorld.cameraY + Viewport.height / 2 - posY > 0 ? 2 : 0);
                // Frame 2 is used when the view centre is above or level with the actor, frame 3
                // when it is below.
                setFrame((GameWorld.cameraY + Viewport.height / 2 <= posY ? 0 : 1) + 2);
                return;
            case S_TURN:
                setFrame(targetLayer + 16);
                return;
            case S_WIND_UP:
                setFrame(targetLayer + 4);
                return;
            case S_STRIKE: {
                Actor t = this.target;
                // Strike direction: front (0), left (1), right (2)
                int dir = 0;
                int offX = 0;
                int offY = -20;
                // A horizontal dead zone of ±8 units keeps a strike in front. Example: a target 10
                // units left gives dir=1 and an effect offset of (-15,-12).
                if (t.posX < posX - 8) {
                    dir = 1;
                    offX = -15;
                    offY = -12;
                } else if (t.posX > posX + 8) {
                    dir = 2;
                    offX = 15;
                    offY = -12;
                }
                // Strike frames run from 6 to 11: 6 + 2*dir + targetLayer. Right and below gives
                // 6+4+1=11.
                setFrame(6 + (dir << 1) + targetLayer);
                // Damage and the hit effect need overlapping bounds. A data type outside 0..2
                // deals 0.
                if (canSeeTarget()) {
                    int damage = 0;
                    switch (data[DATA_TYPE]) {
                        case 0:
                            damage = 5;
                            break;
                        case 1:
                            damage = 7;
                            break;
                        case 2:
                            damage = 10;
                            break;
                        default:
                            break;
                    }
                    t.onEvent(12, damage, this);
                    // Spawn the hit effect
                    Actor effect = GameWorld.findActorById(GameWorld.allocateActor(5));
                    // For a target below, the vertical offset is mirrored, so the effect appears
                    // on the target's side.
                    int ySign = targetLayer == 0 ? 1 : -1;
                    if (effect != null) {
                        effect.posX = posX + offX;
                        effect.posY = posY + ySign * offY;
                        effect.spriteId = 0;
                        effect.flags |= 0x800;
                        effect.stateStep = 1;
                        effect.setFrame(71);
                    }
                    return;
                }
                break;
            }
            case 8:
                setFrame(targetLayer + 16);
                return;
            case S_DYING:
                setFrame(targetLayer + 14);
                return;
            case S_RECOVER:
                setFrame(targetLayer);
                break;
            default:
                break;
        }
    }

    /** Bounding box of this actor as {x, y, w, h}. */
    private int[] getBounds() {
        return GameWorld.fillBounds(new int[4], posX - 15, posY - 15, 30, 30);
    }

    /** Whether this actor's bounds overlap the target's bounds. */
    private boolean canSeeTarget() {
        int[] targetBounds;
        // target must be non-null here. The 30x30 box around this actor and the 16x16 box around
        // the target overlap only when the centres are within about 23 units on both axes (15+8).
        GameWorld.fillBounds(targetBounds = new int[4], target.posX - 8, target.posY - 8, 16, 16);
        return GameWorld.rectsIntersect(getBounds(), targetBounds);
    }

    /**
     * Steps toward the destination in stats[0..1] by the given speed.
     * Returns true while still moving.
     */
    private boolean moveToward(int speed) {
        int dx = stats[0] - posX;
        int dy = stats[1] - posY;
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        int distance;
        // A Manhattan distance of 3 or less counts as arrived. This also keeps major above zero,
        // so the divisions below cannot divide by zero.
        if ((distance = absDx + absDy) <= 3) {
            return false;
        }
        if (distance <= speed && canReach(this, stats[0], stats[1])) {
            posX = stats[0];
            posY = stats[1];
            return false;
        }
        // Step along the major axis in 1/64 units
        int major = absDx > absDy ? absDx : absDy;
        // Steps are 1/64-unit fixed point scaled so the major axis moves exactly speed units.
        // Example: dx=30, dy=10, speed=3 gives major=30, stepX=(90<<6)/30=192 (3 units) and
        // stepY=(30<<6)/30=64 (1 unit).
        int stepX = (dx * speed << 6) / major;
        int stepY = (dy * speed << 6) / major;
        // Addition binds tighter than >>, so this is ((posX<<6)+stepX)>>6. Any fraction is dropped
        // every tick because posX is stored in whole units.
        int nextX = (posX << 6) + stepX >> 6;
        int nextY = (posY << 6) + stepY >> 6;
        if (canReach(this, nextX, nextY)) {
            posX = nextX;
            posY = nextY;
            return true;
        }
        return false;
    }

    /** Resets the AI data, destination and arc arrays to their starting values. */
    private void initState() {
        flags |= 0x4000;
        data = new byte[5];
        stats = new short[2];
        animData = new int[9];
        timer = 0;
        // The destination starts at (-1,-1). state is assigned directly, without setStateCreature, so no
        // animation is chosen and flags keep their values.
        stats[0] = -1;
        stats[1] = -1;
        data[DATA_DESPAWN_FLAG] = 0;
        data[DATA_DESPAWN_TIMER] = 120;
        // The initial cooldown is 50+(-9..9), that is 41..59 ticks.
        data[DATA_COOLDOWN] = (byte) (50 + GameWorld.random.nextInt() % 10);
        data[DATA_RETREAT_DELAY] = (byte) (10 + GameWorld.random.nextInt() % 10);
        data[DATA_TYPE] = 0;
        animData[0] = -1;
        animData[1] = -1;
        animData[2] = -1;
        animData[3] = -1;
        animData[4] = -1;
        animData[5] = -1;
        animData[6] = -1;
        // animData[8]=1 starts any jump in the rising phase.
        animData[8] = 1;
        animData[7] = -1;
        stateStep = 1;
        state = 2;
        spriteId = 19;
        target = null;
    }

    /** Execute a tick of actor behaviour per current state/AI mode. */
    private void thinkAggressive() {
        if ((flags & 0x10) != 0) {
            return;
        }
        advanceFrame();
        if ((flags & 0x40) != 0) {
            return;
        }
        if (!isOnScreen()) {
            if (data[DATA_DESPAWN_FLAG] == 1) {
                if (data[DATA_DESPAWN_TIMER] <= 0) {
                    // spawnedCount is decremented only for data type 1, matching the removal in
                    // state 7.
                    if (data[DATA_TYPE] == 1) {
                        spawnedCount--;
                    }
                    GameWorld.removeActor(this);
                    return;
                }
                data[DATA_DESPAWN_TIMER]--;
            }
        } else {
            data[DATA_DESPAWN_TIMER] = 120;
            if (data[DATA_COOLDOWN] > 0) {
                data[DATA_COOLDOWN]--;
            }
        }
        // Only data type 1 arms the despawn flag. Actors of other data types keep the 0 from
        // initState and are never removed while off-screen.
        if (data[DATA_TYPE] == 1) {
            data[DATA_DESPAWN_FLAG] = 1;
        }
        Actor currentTarget;
        if ((currentTarget = this.target) != null
                && this.state != 7
                && this.overlapsTarget()) {
            if ((currentTarget.type == TYPE_PLAYER && currentTarget.isExhausted())
                    || (this.target.type == TYPE_UNIT && this.target.data[9] > 20)
                    || (this.target.type == TYPE_SOLDIER
                    && this.target.data[15] > soldierParams[this.target.data[8]][1] - soldierParams[this.target.data[8]][2])) {
                int[] headings = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                short[] spot;
                if ((spot = this.findPathTo(20, this.target, headings, false)) != null) {
                    this.setDestination(spot[0], spot[1]);
                    this.posX = spot[0];
                    this.posY = spot[1];
                }
                // Mode 6 ends only after this 15-tick delay has run out and the frame is ready.
                this.data[DATA_RETREAT_DELAY] = 15;
                this.setStateJumper(6);
                // Step away from the target along the facing axis
                int dy = (currentTarget.posY <= this.posY ? 24 : -24);
                int dx = (currentTarget.posX <= this.posX ? 24 : -24);
                if (this.getHeading() == 3 || this.getHeading() == 1) {
                    this.setDestination((short) (this.posX + dx), (short) this.posY);
                } else if (this.getHeading() == 0 || this.getHeading() == 2) {
                    this.setDestination((short) this.posX, (short) (this.posY + dy));
                }
            } else if ((currentTarget.type == TYPE_PLAYER && currentTarget.state != 8)
                    || (currentTarget.type == TYPE_SOLDIER && currentTarget.state != 8)
                    || (currentTarget.type == TYPE_UNIT
                    && currentTarget.state != 8
                    && currentTarget.canCast())) {
                if (this.target == null || (this.target == GameWorld.player
                        && GameWorld.screenMode == 3)) {
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.setStateJumper(1);
                }
                // While this branch holds, the 5 damage is applied on every tick spent in state 5,
                // not once per jump.
                if (this.state == 5) {
                    currentTarget.onEvent(12, 5, this);
                }
            }
        }
        switch (state) {
            case 1: {
                if (data[DATA_RETREAT_DELAY] > 0) {
                    this.data[DATA_RETREAT_DELAY]--;
                }
                this.target = this.findNearestTarget();
                Actor foundTarget;
                if ((foundTarget = this.target) != null && this.canReach(foundTarget, this.posX, this.posY)) {
                    boolean tooClose = this.rangeBand(this.target, 20, 80, Tuning.rangeMargin) <= 1;
                    // A sheltered position blocks the jump attack even at close range.
                    boolean sheltered = GameWorld.isSheltered(this.posX, this.posY);
                    // Check if within attack range
                    if (this.data[DATA_COOLDOWN] <= 0 && tooClose && !sheltered
                            && !GameWorld.isPathBlocked(this.posX, this.posY, foundTarget.posX, foundTarget.posY, 3)) {
                        this.setStateJumper(4);
                        break;
                    }
                    if (this.data[DATA_RETREAT_DELAY] <= 0) {
                        int desiredDistance = tooClose ? 16 : Tuning.attackRange;
                        int[] headings = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                        short[] pos = this.findPathTo(desiredDistance, this.target, headings, false);
                        if (pos != null) {
                            this.setDestination(pos[0], pos[1]);
                            int rand = GameWorld.random.nextInt() % 10;
                            this.data[DATA_COOLDOWN] = (byte) (rand + 10);
                            this.setStateJumper(2);
                        }
                    }
                }
                break;
            }
            case 2: {
                Actor chased;
                // Stop movement if no target or out of range
                if ((chased = this.target) == null || !this.hasLineTo(chased)) {
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.setStateJumper(1);
                    this.setDestination((short) this.posX, (short) this.posY);
                    break;
                }
                boolean tooClose = this.rangeBand(this.target, 20, 80, Tuning.rangeMargin) <= 1;
                if (tooClose) {
                    // Check if the path to the target is clear for an attack
                    if (!GameWorld.isSheltered(this.posX, this.posY)) {
                        int curX = this.posX;
                        int curY = this.posY;
                        // Flag 0x80 is set on both actors only for the path checks. It is cleared
                        // before the break below, so no exit leaves it set.
                        this.flags |= 0x80;
                        chased.flags |= 0x80;
                        GameWorld.tracePath(chased.posX, chased.posY, curX, curY, 1);
                        boolean clear = !GameWorld.isPathBlocked(chased.posX, chased.posY, curX, curY, 3);
                        if (clear) {
                            // The line check runs only when the path check has passed.
                            clear = !GameWorld.isLineBlocked(chased.posX, chased.posY, curX, curY, 1);
                        }
                        this.flags &= ~0x80;
                        chased.flags &= ~0x80;
                        if (clear) {
                            if (this.data[DATA_COOLDOWN] <= 0 && this.isFrameReady()) {
                                this.face(chased);
                                this.setStateJumper(4);
                            }
                            // With a clear path the actor does not move this tick, whether or not
                            // it attacks.
                            break;
                        }
                    }
                } else if (this.data[DATA_COOLDOWN] <= 0) {
                    int[] headings = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                    short[] spot = this.findPathTo(80, this.target, headings, false);
                    if (spot != null) {
                        this.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        this.setDestination(spot[0], spot[1]);
                        // Force the state to be re-entered
                        this.state = Integer.MIN_VALUE;
                        this.setStateJumper(2);
                    }
                }
                // A failed step sends the actor back to idle facing its target, with both timers
                // at 1..19.
                if (!this.stepToward(3)) {
                    this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                    this.face(chased);
                    this.setStateJumper(1);
                    break;
                }
                if (this.animId != 4 + this.getHeading()) {
                    this.setFrame(4 + this.getHeading());
                }
                break;
            }
            case 3: {
                if (isFrameReady()) {
                    this.setStateJumper(1);
                }
                break;
            }
            case 4: {
                if (isFrameReady()) {
                    if (this.target == null || (this.target == GameWorld.player && GameWorld.screenMode == 3)) {
                        this.data[DATA_RETREAT_DELAY] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        this.data[DATA_COOLDOWN] = (byte) (10 + (GameWorld.random.nextInt() % 10));
                        this.setStateJumper(1);
                        break;
                    }
                    this.face(this.target);
                    this.setStateJumper(5);
                }
                break;
            }
            case 5: {
                if (this.target != null) {
                    Actor victim = this.target;
                    if (!this.overlapsTarget()) {
                        // Advance one step along the jump arc
                        int[] arc;
                        boolean moved;
                        // animData holds the jump in 1/64 units. The jump ends when the next value
                        // of arc[2]+arc[5] shifts to 10 or less: 700>>6=10 stops, 704>>6=11
                        // continues.
                        if ((arc = this.animData)[2] + arc[5] >> 6 <= 10) {
                            moved = false;
                        } else {
                            arc[0] += arc[3];
                            arc[1] += arc[4];
                            arc[2] += arc[5];
                            // arc[8]==1 is the rising phase. Once arc[2] passes 30 whole units
                            // (1984>>6=31), the phase flips to falling and arc[5] changes sign.
                            if (arc[8] == 1) {
                                arc[7] -= arc[6];
                                arc[2] += arc[7];
                                if (arc[2] >> 6 > 30) {
                                    arc[8] = 0;
                                    arc[5] = -arc[5];
                                }
                            } else {
                                arc[7] += arc[6];
                                arc[2] += arc[7];
                            }
                            int oldX = this.posX;
                            int oldY = this.posY;
                            this.posX = arc[0] >> 6;
                            this.posY = arc[1] >> 6;
                            // If blocked, step back and turn around
                            if (GameWorld.isSolid(this.posX, this.posY)) {
                                this.posX = oldX;
                                this.posY = oldY;
                                // Adding 2 modulo 4 reverses the facing: 0 and 2 swap, 1 and 3
                                // swap.
                                this.setHeading((this.getHeading() + 2) % 4);
                                moved = false;
                            } else {
                                moved = true;
                            }
                        }
                        if (!moved) {
                            this.data[DATA_RETREAT_DELAY] = (byte) (20 + GameWorld.random.nextInt() % 10);
                            this.data[DATA_COOLDOWN] = (byte) (20 + GameWorld.random.nextInt() % 10);
                            this.face(victim);
                            this.setStateJumper(1);
                            break;
                        }
                        if (this.animId != 0 + this.getHeading()) {
                            this.setFrame(0 + this.getHeading());
                            break;
                        }
                    } else {
                        // Landed: spawn a hit effect on the actor found at this spot
                        if (GameWorld.hitTest(this.posX, this.posY, 0)) {
                            Actor hit;
                            int tx = (hit = GameWorld.actors[GameWorld.hitActorIndex]).posX;
                            // The effect is raised by the current jump height, arc[2] in whole
                            // units.
                            int ty = hit.posY - (this.animData[2] >> 6);
                            Actor effect;
                            if ((effect = GameWorld.findActorById(GameWorld.allocateActor(5))) != null) {
                                effect.posX = tx;
                                effect.posY = ty;
                                effect.spriteId = 0;
                                effect.flags |= 0x800;
                                effect.stateStep = 1;
                                effect.setFrame(83);
                            }
                        }
                        this.face(victim);
                        // % 15 gives 20+(-14..14), that is 6..34 ticks.
                        this.data[DATA_RETREAT_DELAY] = (byte) (20 + GameWorld.random.nextInt() % 15);
                        this.data[DATA_COOLDOWN] = (byte) (20 + GameWorld.random.nextInt() % 15);
                        this.setStateJumper(1);
                    }
                }
                break;
            }
            case 6: {
                if (data[DATA_RETREAT_DELAY] > 0) {
                    this.data[DATA_RETREAT_DELAY]--;
                }
                if (this.isFrameReady() && this.data[DATA_RETREAT_DELAY] <= 0) {
                    int jitter = GameWorld.random.nextInt() % 10;
                    this.data[DATA_COOLDOWN] = (byte) (jitter + 10);
                    this.data[DATA_RETREAT_DELAY] = (byte) (jitter + 10);
                    this.setStateJumper(1);
                    break;
                }
                this.stepToward(12);
                break;
            }
            case 7: {
                if (isFrameReady()) {
                    if (this.data[DATA_TYPE] == 1) {
                        spawnedCount--;
                    }
                    GameWorld.removeActor(this);
                }
                break;
            }
            default:
                break;
        }
    }

	/** Sets a new actor state and starts its animation. */
	private void setStateJumper(int newState) 
	{
		// Re-entering the same state leaves the running animation untouched.
		if (state == newState) {
			return;
		}
		state = newState;
		flags &= ~0x1000;
		flags &= ~0x80;
		stateStep = 1;
		// 0x400 is set only for states 0, 3 and 7.
		if (state != 0 && state != 3 && state != 7) {
			flags &= ~0x400;
		} else {
			flags |= 0x400;
		}
		switch (state) {
		case 1:
			setFrame(0 + getHeading());
			return;
		case 2:
			setFrame(4 + getHeading());
			return;
		case 3:
			setFrame(4 + getHeading());
			return;
		case 4: {
			if (target != null) {
				Actor tgt = this.target;
				int x = this.posX;
				int y = this.posY;
				//Determine direction of target relative to this actor
				int dx = tgt.posX - x;
				int dy = tgt.posY - y;
				// Equal positions would give a zero squared length below. dx becomes ±1 from one
				// roll and dy is set from a second roll.
				if (dx == 0 && dy == 0) {
					if (GameWorld.randomInt(2) > 0) {
						dx = 1;
					} else {
						dx = -1;
					}
					int roll;
					if ((roll = GameWorld.randomInt(2)) > 0) {
						dy = 1;
					}
					if (roll == 0) {
						dy = -1;
					}
				}
				
				// Shift binds looser than addition, so the whole squared length is shifted by 6
				// before the square root is taken.
				int speed = 49152 / (GameWorld.intSqrt(dx*dx+dy*dy << 6) << 3);
				dx *= speed;
				dy *= speed;
				// Applied after dx and dy were scaled, so animData[5] is 30 times their factor.
				speed *= 30;
				
				// Launch arc: start position and height, then per-tick movement.
				this.animData[0] = (x << 6);
				this.animData[1] = (y << 6);
				this.animData[2] = 640;
				
				this.posX = x;
				this.posY = y;
				this.animData[3] = (short)dx;
				this.animData[4] = (short)dy;
				this.animData[5] = (short)speed;
				this.animData[6] = -10;
				this.face(tgt);
				this.animData[8] = 1;
				this.animData[7] = -1;
			}
			setFrame(0 + getHeading());
			return;
		}
		case 5:
			setFrame(4 + getHeading());
			return;
		case 6:
			setFrame(8 + getHeading());
			return;
		case 7: {
			setFrame(12);
			Actor spawned = GameWorld.findActorById(GameWorld.allocateActor(5));
			if (spawned != null) {
				spawned.posX = this.posX;
				spawned.posY = this.posY;
				spawned.spriteId = 0;
				spawned.flags |= 0x800;
				spawned.stateStep = 1;
				spawned.setFrame(111);
			}
			GameWorld.triggerEvent(3, this.slot, 32);
			break;
		}
		default:
			break;
		}
	}

	private boolean overlapsTarget() 
	{
		int[] targetRect = new int[4];
		GameWorld.fillBounds(targetRect, target.posX - 8, target.posY - 8, 16, 16);
		int[] rect = new int[4];
		GameWorld.fillBounds(rect, posX - 5, posY - 5, 10, 10);
		return GameWorld.rectsIntersect(rect, targetRect);
	}

	/** Moves towards the destination point; returns whether a partial step was taken. */
	private boolean stepToward(final int speed) 
	{
		int xDiff = stats[0] - posX;
		int yDiff = stats[1] - posY;
		int xDiffAbs = Math.abs(xDiff);
		int yDiffAbs = Math.abs(yDiff);
		int distance = xDiffAbs + yDiffAbs;
		setHeading(getDirection(xDiff, yDiff));
		// Closeness is the Manhattan sum. The actor snaps onto the point only if it is within speed
		// and the point is not blocked.
		if (distance <= speed && !GameWorld.isLineBlocked(stats[0], stats[1], posX, posY, 1)) {
			posX = stats[0];
			posY = stats[1];
			return false;
		}
		
		// The larger axis moves exactly speed and the other moves proportionally.
		int range = xDiffAbs > yDiffAbs ? xDiffAbs : yDiffAbs;
		// Values are in 1/64 units. Example: diff (30, 10), speed 4 gives dx = 256, dy = 85, a
		// move of (+4, +1).
		int dx = (xDiff * speed << 6) / range;
		int dy = (yDiff * speed << 6) / range;

		int x = (posX << 6) + dx >> 6;
		int y = (posY << 6) + dy >> 6;
		if (!GameWorld.isLineBlocked(x, y, posX, posY, 1)) {
			posX = x;
			posY = y;
			return true;
		}
		return false;
	}

	/**
	 * Updates the actor every tick: hit checks against the target, timers,
	 * attack animations, the health bar and the wave state machine.
	 */
	private void updateWaves() 
	{
		if ((flags & 0x10) != 0) {
			return;
		}
		advanceFrame();

		// 0x010 is checked before advanceFrame and 0x040 after it, so 0x040 still lets the
		// animation run.
		if ((flags & 0x40) != 0) {
			return;
		}
		
		if (data[2] != 0) {
			//Center of the screen
			GameWorld.setViewPoint(
					Viewport.width / 2 + GameWorld.cameraX,
					Viewport.height / 2 + GameWorld.cameraY);
		}

		if (target != null && target.state != 8) {
			int[] bounds = new int[4];
			GameWorld.fillBounds(bounds, target.posX - 8, target.posY - 8, 16, 16);
			// The second box is only tested when the first one exists. At most one projectile
			// fires per tick.
			if (this.stats[16] >= 0) {
				if (GameWorld.rectsIntersect(
						this.spriteBounds(this.stats[16], this.stats[17], 
								this.stats[14], this.stats[15], 4, 4, 0), 
								bounds)) {
					this.fireDirection(0);
					this.setSecondaryAnimation(52);
				} else if (this.stats[11] >= 0 && GameWorld.rectsIntersect(
						this.spriteBounds(this.stats[11], this.stats[12], 
								this.stats[9], this.stats[10], 0, 0, 0), 
								bounds)) {
					this.fireDirection(0);
				}
			}
		}



		if (data[2] != 0) {
			this.stats[25]--;
			if (this.stats[25] < 0) {
				this.stats[25] = 0;
			}
			this.data[0]--;
			if (this.data[0] < 0) {
				this.data[0] = 0;
			}
		}
		if (stats[11] != -1) {
			SpriteSheet sheet = GameWorld.sprites[this.spriteId];
			// stats[11..13] are animation, frame and ticks left; stats[16..18] are the same for
			// the second box. Frames wrap to 0.
			this.stats[13]--;
			if (this.stats[13] == 0) {
				this.stats[12]++;
				if (this.stats[12] >= sheet.getFrameCount(this.stats[11])) {
					this.stats[12] = 0;
				}
				this.stats[13] = 
						(short)sheet.getFrameDuration(this.stats[11], this.stats[12]);
			}
		}
		if (this.stats[16] != -1) {
			SpriteSheet sheet = GameWorld.sprites[this.spriteId];
			this.stats[18]--;
			if (this.stats[18] == 0) {
				this.stats[17]++;
				if (this.stats[17] >= sheet.getFrameCount(this.stats[16])) {
					this.stats[17] = 0;
				}
				this.stats[18] = 
						(short)sheet.getFrameDuration(this.stats[16], this.stats[17]);
			}
						
			// data[4] is the sweep direction, data[5] the remaining sweep ticks
			this.data[5]--;
			if (this.data[5] > 0) {
				if (this.data[4] == 2) {
					this.stats[14] -= 8;
				} else if (this.data[4] == 1) {
					this.stats[14] += 8;
				}
			} else if (this.data[4] != 0) {
				this.data[5] = 0;
				this.data[4] = 0;
				this.setSecondaryAnimation(51);
			} else {
				this.data[5] = 0;
			}
		}
		if (stats[4] > this.stats[2]) {
			this.stats[4]--;
		}
		if (this.data[2] == 2) {
			// stats[19] rises 24 per tick while more than 24 below stats[22]. Within 24, stats[22]
			// is lowered to stats[19] instead, so it only rises in whole steps of 24.
			if (this.stats[22] > this.stats[19] + 24) {
				this.stats[19] += 24;
			} else {
				this.stats[22] = this.stats[19];
			}
			this.data[1]--;
			// && binds tighter than ||. The drain fires when the counter hits zero, and either a
			// wave is past 0 or the state is not 12, 15 or 18.
			if (this.data[1] == 0 && (this.data[3] > 0 || this.state != 15 &&
					this.state != 12 && this.state != 18)) {
				this.stats[19] -= 90;
				this.stats[22] = this.stats[19];
				if (this.stats[19] < 0) {
					this.stats[19] = 0;
					this.stats[21] = this.stats[19];
					GameWorld.showNotice(319, 1, 290, 1, 2);
				}
				// The drain of 90 repeats every 60 ticks. On clamping at 0, stats[21] snaps to 0
				// too.
				this.data[1] = 60;
				if (this.state == 11) {
					this.setStateBoss(16);
				}
			}
			// stats[21] trails stats[19] downward by 2 per tick. In state 11 the wave effect fires
			// on the tick it catches up.
			if (this.stats[21] > this.stats[19]) {
				this.stats[21] -= 2;
				if (this.state == 11 && this.stats[21] <= this.stats[19]) {
					this.setAnimation(32 + this.data[3]);
				}
			} else {
				this.stats[21] = this.stats[19];
			}
		}
		switch (state) {
		case 1:
			data[2] = 1;
			this.posX = -1;
			this.posY = -1;
			this.data[5] = -1;
			this.data[3] = 0;
			spawnedCount = 0;
			for (int i = GameWorld.firstActorIndex; i < GameWorld.actorCount; i++) {
				if (GameWorld.actors[i] != null && GameWorld.actors[i].type == 31) {
					spawnedCount++;
				}
			}
			this.stats[25] = (short)bossWaves[(this.data[3] << 1) + 1];
			this.stats[2] = 100;
			this.stats[3] = this.stats[2];
			this.stats[4] = this.stats[2];
			this.target = GameWorld.player;
			// Integer.MIN_VALUE matches no case below and no earlier state.
			this.state = Integer.MIN_VALUE;
			this.setStateBoss(3);
			return;
		case 2:
			state = Integer.MIN_VALUE;
			
			spawnedCount = 0;
			for (int i = GameWorld.firstActorIndex; i < GameWorld.actorCount; i++) {
				if (GameWorld.actors[i] != null && GameWorld.actors[i].type == 31) {
					GameWorld.removeActor(GameWorld.actors[i--]);
				}
			}
			setStateBoss(11);
			finishWave();
			if (this == GameWorld.focus) {
				GameWorld.focus = null;
				return;
			}
			break;
		case 3:
			posX = 0;
			this.posY = 0;
			if (this.stats[25] <= 0 || spawnedCount == 0) {
				this.data[3]++;
				// bossWaves holds two ints per wave, so length >> 1 is the wave count and wave i
				// uses entries 2i and 2i + 1.
				if (this.data[3] < bossWaves.length >> 1) {
					this.spawnFromEdges(bossWaves[this.data[3] << 1]);
					this.stats[25] = (short)bossWaves[(this.data[3] << 1) + 1];
					return;
				}
				if (spawnedCount == 0) {
					this.stats[5] = (short)this.chooseEdge(0);
					this.setHeading(this.stats[5]);
					this.data[5] = (byte)(GameWorld.randomRange(2, 4) - 1);
					this.setStateBoss(4);
					return;
				}
				// Steps back so data[3] stays at the last wave while actors remain.
				this.data[3]--;
			}
			if (this.target != null) {
				int centerX = Viewport.width / 2 + GameWorld.cameraX;
				int centerY = Viewport.height / 2 + GameWorld.cameraY;
				int x = this.target.posX - centerX;
				int y = this.target.posY - centerY;
				// && binds tighter than ||. The target must be 50 inside each side, and 100 inside
				// the top when above centre or 70 inside the bottom otherwise.
				boolean inView = (Viewport.width / 2 - Math.abs(x)) >= 50 && 
						((Viewport.height / 2 - Math.abs(y)) >= 100 && y < 0 || 
						(Viewport.height / 2 - Math.abs(y)) >= 70 && y >= 0);
				if (!inView) {
					this.setStateBoss(9);
				}
			}
			return;
		case 4:
			if (touches(this.target)) 
			{
				this.fireDirection(this.stats[5]);
			}
			if (this.isFrameReady()) {
				this.setStateBoss(7);
				return;
			}
			if (this.timer < 4) {
				this.timer++;
				// Each step divides by 4 separately, so remainders are lost. A difference of 10
				// moves only 8.
				this.posX += (this.stats[7] - this.stats[0]) / 4;
				this.posY += (this.stats[8] - this.stats[1]) / 4;
			}
			return;
		case 5:
			if (touches(this.target)) 
			{
				this.fireDirection(this.getHeading());
			}
			if (this.isFrameReady()) {
				this.setStateBoss(6);
				return;
			}
			if (this.timer < 6) {
				this.timer++;
				this.posX += (this.stats[7] - this.stats[0]) / 6;
				this.posY += (this.stats[8] - this.stats[1]) / 6;
			}
			return;
		case 6:
			this.timer++;
			if (this.timer > 40) {
				this.setStateBoss(8);
			}
			return;
		case 7:
		case 8:
			if (touches(this.target)) 
			{
				this.fireDirection(this.getHeading());
			}
			// data[5] counts the remaining hops. At zero the actor goes to state 5, above zero to
			// state 4, and below zero back to state 3.
			if (this.isFrameReady()) {
				this.data[5]--;
				if (this.data[5] == 0) {
					this.stats[5] = (short)this.chooseEdge(0);
					this.setHeading(this.stats[5]);
					this.setStateBoss(5);
					return;
				}
				if (this.data[5] > 0) {
					this.stats[5] = (short)this.chooseEdge(0);
					this.setHeading(this.stats[5]);
					this.setStateBoss(4);
					return;
				}
				// Only reached with data[3] equal to the wave count via the spawnedCount == 0
				// path in state 3. It restarts at wave 0.
				if (this.data[3] == bossWaves.length >> 1) {
					this.data[3] = 0;
					this.spawnFromEdges(bossWaves[this.data[3] << 1]);
					this.stats[25] = (short)bossWaves[(this.data[3] << 1) + 1];
				}
				this.setStateBoss(3);
				return;
			}
			if (this.timer < 7) {
				this.timer++;
				// The sign is reversed from states 4 and 5, so this moves back from stats[7..8]
				// toward stats[0..1].
				this.posX += (this.stats[0] - this.stats[7]) / 7;
				this.posY += (this.stats[1] - this.stats[8]) / 7;
			}
			return;
		case 9:
			if (this.isFrameReady()) {
				this.setStateBoss(4);
			}
			return;
		case 10:
			if (this.isFrameReady()) {
				this.setStateBoss(7);
			}
			return;
		case 11:
			if (spawnedCount <= 0) {
				if (this.data[6] == 1) {
					this.data[6] = 0;
					GameWorld.showHint(169, 310);
				}
				this.setStateBoss(13);
				// With stats[2] = 100 this is 5 * -60 / 10 = -30, giving a timer of 95. With
				// stats[2] = 40 the timer is 65.
				int timerCut = 5 * (40 - this.stats[2]) / 10;
				this.stats[25] = (short)(65 - timerCut);
				this.data[4] = 2;
				this.data[5] = 14;
				this.stats[14] = (short)(Camera.heading + 112);
				this.setSecondaryAnimation(52);
				return;
			}
			if (this.isWithin(this.target, 100, 
					this.posX+25, this.posY-60)) {
				this.setStateBoss(13);
				this.stats[25] = 10;
			}
			return;
		case 12:
			if (this.isFrameReady()) {
				this.data[3]--;
				if (this.data[3] < 0 && this.stats[24] != -1) {
					GameWorld.triggerEvent(this.stats[24], 0);
					this.setStateBoss(18);
					return;
				}
				this.setStateBoss(11);
			}
			return;
		case 13:
			if (this.stats[25] <= 0) {
				if (this.isWithin(this.target, 100, 
						this.posX+25, this.posY-60)) {
					this.setStateBoss(14);
					return;
				}
				this.setStateBoss(17);
				this.finishWave();
			}
			return;
		case 14:
			if (this.isFrameReady()) {
				this.setStateBoss(11);
				this.finishWave();
			}
			return;
		case 15:
			if (this.isFrameReady()) {
				this.finishWave();
				this.setStateBoss(12);
			}
			return;
		case 16:
			if (this.isFrameReady()) {
				this.setStateBoss(11);
			}
			return;
		case 17:
			if (this.isFrameReady()) {
				this.setStateBoss(11);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fires a projectile at the target in the given direction.
	 */
	private void fireDirection(int direction) {
		
		int xdir = 0;
		int ydir = 0;
		// Direction 0 is down, 2 up and 3 right. Any other value, including 1, is left.
		if (direction == 0) {
			ydir = 1;
		} else if (direction == 2) {
			ydir = -1;
		} else if (direction == 3) {
			xdir = 1;
		} else {
			xdir = -1;
		}
		Actor projectile = GameWorld.createActor(11);
		projectile.animData[8] = (short)xdir;
		projectile.animData[9] = (short)ydir;
		target.onEvent(27, 15, projectile);
	}

	private boolean inAttackRange() {
		return isWithin(target, 65, stats[9] + 20, stats[10] - 5);
	}

	/** Spawns actors at the screen edges, never the same edge twice in a row. */
	private void spawnFromEdges(int spawnCount) 
	{
		if (stats[2] < 40) {
			return;
		}
		int direction = 0;
		for (int i = 0; i < spawnCount; i++) {
			// The cap of 7 is checked before each spawn.
			boolean canSpawn = spawnedCount < 7;
			if (!canSpawn) {
				break;
			}
			// A repeat of the last edge moves to the next one. Since direction starts at 0, edge 0
			// is never picked first.
			int roll = GameWorld.randomInt(4);
			if (direction != roll) {
				direction = roll;
			} else {
				direction = (roll + 1) % 4;
			}
			// Edges in order are left, right, top and bottom, each at its midpoint.
			if (direction == 0) {
				spawnCreature(GameWorld.cameraX, 
						GameWorld.cameraY + Viewport.height / 2);
			} else if (direction == 1) {
				spawnCreature(GameWorld.cameraX + Viewport.width, 
						GameWorld.cameraY + Viewport.height / 2);
			} else if (direction == 2) {
				spawnCreature(GameWorld.cameraX + Viewport.width / 2, 
						GameWorld.cameraY);
			} else {
				spawnCreature(GameWorld.cameraX + Viewport.width / 2, 
						GameWorld.cameraY + Viewport.height);
			}
		}
	}

	private void finishWave()
	{
		if (spawnedCount == 0 && stats[2] > 0) {
			// spawnedCount is 0 here, so this runs for i = 1 and 2, at one and two fifths of the
			// width.
			for (int i = spawnedCount + 1; i < 3; i++) {
				spawnCreature(GameWorld.cameraX
						+ i * (Viewport.width / 5), 
						GameWorld.cameraY + 20);
			}
			spawnCreature(GameWorld.cameraX + 20, 
					GameWorld.cameraY+Viewport.height/3);
			spawnCreature(GameWorld.cameraX + Viewport.width - 20, 
					GameWorld.cameraY
							+ Viewport.height/3);
			if (this == GameWorld.focus) {
				GameWorld.focus = null;
			}
			data[4] = 1;
			data[5] = 14;
			stats[14] = (short)Camera.heading;
			setSecondaryAnimation(52);
		}
	}

	private int[] boundsForState() 
	{
		// With data[2] == 0 this returns null.
		if (data[2] == 0) {
			return null;
		}
		if (data[2] == 1) {
			int flipped = 0;
			if (getHeading() == 3) {
				flipped = 1;
			}
			return spriteBounds(animId,
					frame, posX, posY, 0, 0, flipped);
		}
		return spriteBounds(animId, 
				frame, posX, 
				posY, 10, 4, 0);
	}

	/** Bounds of a sprite frame at the given position, shrunk by dX and dY on each side. */
	private int[] spriteBounds(
			int animation,
			int frame,
			int x,
			int y,
			int dX,
			int dY,
			int spriteFlipped) 
	{
		SpriteSheet sheet = GameWorld.sprites[spriteId];
		sheet.computeFrameBounds(sheet.getFrameId(animation, frame), x, y, spriteFlipped);
		SpriteSheet.frameBounds[0] += dX;
		SpriteSheet.frameBounds[1] += dY;
		// The bounds are left, top, right and bottom: each side moves in by the inset.
		SpriteSheet.frameBounds[2] -= dX;
		SpriteSheet.frameBounds[3] -= dY;
		// This is a shared static array that the next call overwrites, so use it before calling
		// again.
		return SpriteSheet.frameBounds;
	}

	private boolean touches(Actor target) 
	{
		// A type 0 target in state 8 is never hit.
		if (target.type == 0 && target.state == 8) {
			return false;
		}
		int[] targetRect = new int[4];
		GameWorld.fillBounds(targetRect, target.posX + -8, 
				target.posY + -8, 16, 16);
		return GameWorld.rectsIntersect(boundsForState(), targetRect);
	}

/*
 * stats[5] holds the current screen edge (0 top, 1 right, 2 bottom, 3 left). stats[0..1] are a
 * start point and stats[7..8] a destination on that edge.
 */
    public final void setStateBoss(int nextState) {
        // Re-entering the current state is a no-op: timer, stateStep and the cleared flags keep
        // their values.
        if (this.state == nextState) {
            return;
        }
        this.state = nextState;
        this.flags &= ~0x1000;
        this.flags &= ~0x80;
        this.stateStep = 1;
        // The 0x400 decision uses data[2] as it stands before the switch, so entering state 2 is
        // judged on the old value; the data[2] = 2 written there only affects later transitions.
        if (this.state != 0 && ((this.data[2] == 1 && (this.state == 5 || this.state == 6 || this.state == 10 || this.state == 8)) || this.data[2] == 2)) {
            this.flags &= ~0x400;
        }
        else {
            this.flags |= 0x400;
        }
        this.timer = 0;
        switch (this.state) {
            case 2: {
                this.data[2] = 2;
                GameWorld.triggerEvent(9);
                this.data[6] = 1;
                this.posX = Camera.spawnX;
                this.posY = Camera.spawnY;
                this.data[3] = 3;
                this.stats[0] = (short)this.posX;
                this.stats[1] = (short)this.posY;
                this.stats[2] = 40;
                this.stats[3] = 100;
                // stats[4] starts equal to stats[2], and stats[20..22] equal stats[19].
                this.stats[4] = this.stats[2];
                this.stats[19] = 600;
                this.stats[20] = this.stats[19];
                this.stats[21] = this.stats[19];
                this.stats[22] = this.stats[19];
                this.stats[9] = (short)Camera.anchorX;
                this.stats[10] = (short)Camera.anchorY;
                this.stats[14] = (short)Camera.returnX;
                this.stats[15] = (short)Camera.returnY;
                this.stats[16] = 51;
                this.stats[17] = 0;
                this.stats[18] = 3;
                this.data[4] = 0;
                this.data[1] = 60;
                GameWorld.player.flags &= ~0x10;
                GameWorld.player.spriteId = 49;
                GameWorld.player.data[2] = 125;
                // Places the player at horizontal centre, three quarters down the screen. Example:
                // 240x320 gives GameWorld.cameraX + 120 and GameWorld.cameraY + 240.
                GameWorld.player.setPosition(GameWorld.cameraX + (Viewport.width >> 1), GameWorld.cameraY + Viewport.height * 3 / 4, 0);
                GameWorld.player.setStatePlayer(0);
                this.target = GameWorld.player;
                spawnedCount = 0;
                // remove every actor of type 31
                for (int index = GameWorld.firstActorIndex; index < GameWorld.actorCount; index++) {
                    if (GameWorld.actors[index] != null && GameWorld.actors[index].type == 31) {
                        GameWorld.removeActor(GameWorld.actors[index--]);
                    }
                }
                this.setFrame(40);
                this.setAnimation(35);
                return;
            }
            case 3: {
                this.data[5] = -1;
                return;
            }
            case 4: {
                this.setHeading(this.stats[5]);
                final short edge;
                // The destination lies at most 70 px inside the top edge. Example: GameWorld.cameraY 100,
                // target.posY 300 gives start y 100 and destination y 170.
                if ((edge = this.stats[5]) == 0) {
                    this.stats[0] = (short)this.target.posX;
                    this.stats[1] = (short)GameWorld.cameraY;
                    this.stats[7] = this.stats[0];
                    if (this.target.posY > GameWorld.cameraY + 70) {
                        this.stats[8] = (short)(this.stats[1] + 70);
                    }
                    else {
                        this.stats[8] = (short)this.target.posY;
                    }
                }
                else if (edge == 2) {
                    this.stats[0] = (short)this.target.posX;
                    this.stats[1] = (short)(GameWorld.cameraY + Viewport.height);
                    this.stats[7] = this.stats[0];
                    if (this.target.posY < this.stats[1] - 70) {
                        this.stats[8] = (short)(this.stats[1] - 70);
                    }
                    else {
                        this.stats[8] = (short)this.target.posY;
                    }
                }
                else if (edge == 3) {
                    this.stats[0] = (short)GameWorld.cameraX;
                    this.stats[1] = (short)this.target.posY;
                    // Horizontal edges use a 50 px reach instead of 70.
                    if (this.target.posX > this.stats[0] + 50) {
                        this.stats[7] = (short)(this.stats[0] + 50);
                    }
                    else {
                        this.stats[7] = (short)this.target.posX;
                    }
                    this.stats[8] = this.stats[1];
                }
                else if (edge == 1) {
                    this.stats[0] = (short)(GameWorld.cameraX + Viewport.width);
                    this.stats[1] = (short)this.target.posY;
                    if (this.target.posX < this.stats[0] - 50) {
                        this.stats[7] = (short)(this.stats[0] - 50);
                    }
                    else {
                        this.stats[7] = (short)this.target.posX;
                    }
                    this.stats[8] = this.stats[1];
                }
                this.posX = this.stats[0];
                this.posY = this.stats[1];
                this.setFrame(16 + this.getHeading());
                return;
            }
            case 5: {
                this.setHeading(this.stats[5]);
                // The offset is negated, so the start point mirrors the target about the screen
                // centre, clamped to a third of the screen. Example: width 240, GameWorld.cameraX 0,
                // target.posX 200 gives offsetX -80 and stats[0] 40.
                int offsetX = -(this.target.posX - (Viewport.width / 2 + GameWorld.cameraX));
                int offsetY = -(this.target.posY - (Viewport.height / 2 + GameWorld.cameraY));
                if (Math.abs(offsetX) > Viewport.width / 3) {
                    offsetX = (offsetX > 0) ? (Viewport.width / 3) : (-(Viewport.width / 3));
                }
                if (Math.abs(offsetY) > Viewport.height / 3) {
                    offsetY = (offsetY > 0) ? (Viewport.height / 3) : (-(Viewport.height / 3));
                }
                final short edge;
                if ((edge = this.stats[5]) == 0) {
                    this.stats[0] = (short)(Viewport.width / 2 + GameWorld.cameraX + offsetX);
                    this.stats[1] = (short)GameWorld.cameraY;
                    this.stats[7] = this.stats[0];
                    this.stats[8] = (short)(this.stats[1] + 80);
                }
                else if (edge == 2) {
                    this.stats[0] = (short)(Viewport.width / 2 + GameWorld.cameraX + offsetX);
                    this.stats[1] = (short)(GameWorld.cameraY + Viewport.height);
                    this.stats[7] = this.stats[0];
                    this.stats[8] = (short)(this.stats[1] - 70);
                }
                else if (edge == 3) {
                    this.stats[0] = (short)GameWorld.cameraX;
                    this.stats[1] = (short)(Viewport.height / 2 + GameWorld.cameraY + offsetY);
                    this.stats[7] = (short)(this.stats[0] + 50);
                    this.stats[8] = this.stats[1];
                }
                else if (edge == 1) {
                    this.stats[0] = (short)(GameWorld.cameraX + Viewport.width);
                    this.stats[1] = (short)(Viewport.height / 2 + GameWorld.cameraY + offsetY);
                    this.stats[7] = (short)(this.stats[0] - 50);
                    this.stats[8] = this.stats[1];
                }
                this.posX = this.stats[0];
                this.posY = this.stats[1];
                this.setFrame(0 + this.getHeading());
                return;
            }
            case 6: {
                this.setFrame(4 + this.getHeading());
                return;
            }
            case 7:
            case 8: {
                this.setFrame(28 + this.getHeading());
                return;
            }
            case 9: {
                // chooseEdge reads target, so a null target leaves position and frame unchanged.
                if (this.target != null) {
                    this.stats[5] = (short)this.chooseEdge(2);
                    this.setHeading(this.stats[5]);
                    final short edge = this.stats[5];
                    final int offsetX = this.target.posX - (Viewport.width / 2 + GameWorld.cameraX);
                    final int offsetY = this.target.posY - (Viewport.height / 2 + GameWorld.cameraY);
                    final int entryFrame;
                    if (edge == 0) {
                        // The short cast truncates positions to 16 bits before they are stored in
                        // the int fields.
                        this.posX = (short)(GameWorld.cameraX + Viewport.width / 2);
                        this.posY = (short)GameWorld.cameraY;
                        // Entry frames run from 8 to 15, two per edge, picked by which side of
                        // centre the target is on. Example: edge 3 with offsetY < 0 gives 14.
                        entryFrame = (offsetX < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else if (edge == 2) {
                        this.posX = (short)(GameWorld.cameraX + Viewport.width / 2);
                        this.posY = (short)(GameWorld.cameraY + Viewport.height);
                        entryFrame = (offsetX < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else if (edge == 3) {
                        this.posX = (short)GameWorld.cameraX;
                        this.posY = (short)(GameWorld.cameraY + Viewport.height / 2);
                        entryFrame = (offsetY < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    else {
                        this.posX = (short)(GameWorld.cameraX + Viewport.width);
                        this.posY = (short)(GameWorld.cameraY + Viewport.height / 2);
                        entryFrame = (offsetY < 0) ? (8 + (edge << 1)) : (9 + (edge << 1));
                    }
                    this.setFrame(entryFrame);
                    return;
                }
                break;
            }
            case 10: {
                this.setFrame(24 + this.getHeading());
                return;
            }
            case 11: {
                this.setFrame(40);
                // State 2 sets stats[19] and stats[21] to 600 each, so directly after it this
                // picks the 32-based animation.
                if (this.stats[21] > this.stats[19]) {
                    this.setAnimation(47 + this.data[3]);
                    return;
                }
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 12: {
                // A non-positive data[3] selects frame 54 and re-sets flag 0x1000, which every
                // transition clears.
                if (this.data[3] <= 0) {
                    this.setFrame(54);
                    this.flags |= 0x1000;
                }
                else {
                    this.setFrame(40);
                }
                this.setAnimation(36 + this.data[3]);
                return;
            }
            case 13: {
                this.setFrame(41);
                this.flags |= 0x1000;
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 14: {
                // Compares against a 40 px band centred 28 px right of posX. Example: posX 100
                // gives frame 43 below 108, 44 above 148, otherwise 42.
                if (this.target.posX < this.posX + 28 - 20) {
                    this.setFrame(43);
                }
                else if (this.target.posX > this.posX + 28 + 20) {
                    this.setFrame(44);
                }
                else {
                    this.setFrame(42);
                }
                this.setAnimation(32 + this.data[3]);
                if (this.touches(this.target)) {
                    this.fireDirection(0);
                    return;
                }
                break;
            }
            case 15: {
                this.setFrame(45);
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 16: {
                this.setFrame(46);
                this.setAnimation(47 + this.data[3]);
                return;
            }
            case 17: {
                this.setFrame(53);
                this.flags |= 0x1000;
                this.setAnimation(32 + this.data[3]);
                return;
            }
            case 18: {
                this.setFrame(54);
                this.flags |= 0x1000;
                this.setAnimation(36 + this.data[3]);
                // Beaten, it holds the view no more and strikes no one, as a boss restored beaten.
                this.data[2] = 0;
                this.target = null;
                return;
            }
            case 19: {
                this.setFrame(24 + this.getHeading());
                break;
            }
            default: {
                break;
            }
        }
    }

    // Mode 0 picks a random screen edge other than the current one; mode 2 picks the edge nearest the target.
    private int chooseEdge(final int mode) {
        int edge = 0;
        final int offsetX = this.target.posX - (Viewport.width / 2 + GameWorld.cameraX);
        final int offsetY = this.target.posY - (Viewport.height / 2 + GameWorld.cameraY);
        final int chosen;
        if (mode == 0) {
            int candidate;
            // Rerolls while the roll equals stats[5], so mode 0 never returns the current edge.
            for (candidate = GameWorld.randomInt(4); candidate == this.stats[5]; candidate = GameWorld.randomInt(4)) {}
            chosen = candidate;
        }
        else {
            // Any mode other than 0 or 2 returns edge 0.
            if (mode != 2) {
                return edge;
            }
            // Viewport.width / 2 - |offsetX| is the target's distance to the nearer left or right
            // edge. When it is near both kinds of edge, the left or right edge wins only if that
            // distance is the smaller one. Example: width 240, height 320, offsets 100 and 100 give
            // 20 and 60, so 1 is returned.
            boolean nearSide = Viewport.width / 2 - Math.abs(offsetX) < 50;
            final boolean nearTopOrBottom = Viewport.height / 2 - Math.abs(offsetY) < 70;
            if (nearSide && nearTopOrBottom) {
                nearSide = Viewport.width / 2 - Math.abs(offsetX) < Viewport.height / 2 - Math.abs(offsetY);
            }
            if (nearSide) {
                return (offsetX < 0) ? 3 : 1;
            }
            chosen = (offsetY < 0) ? 0 : 2;
        }
        edge = chosen;
        return edge;
    }

    private void setAnimation(int animation) {
        // A negative data[3] forces animation 36 whatever is requested.
        if (this.data[3] < 0) {
            animation = 36;
        }
        // The counters reset only on a change, so requesting the running animation does not
        // restart it.
        if (animation != this.stats[11]) {
            this.stats[11] = (short)animation;
            this.stats[12] = 0;
            this.stats[13] = 1;
        }
    }

    // Restarts both box animations from their first frame.
    final void clearFrames() {
        this.stats[12] = 0;
        this.stats[13] = 1;
        this.stats[17] = 0;
        this.stats[18] = 3;
    }

    private void setSecondaryAnimation(final int animation) {
        // Reset values 0 and 3 match those state 2 writes into stats[17] and stats[18].
        if (animation != this.stats[16]) {
            this.stats[16] = (short)animation;
            this.stats[17] = 0;
            this.stats[18] = 3;
        }
    }

    // Velocity decays by 32 per tick; positions are kept in 1/64 units and bounce off the field edges.
    private void updateMovement() {
        this.advanceFrame();
        // Flag 0x40 skips all movement after advanceFrame, leaving velocity undecayed.
        if ((this.flags & 0x40) != 0) {
            return;
        }
        // While the player controls it, each held direction key sets its speed on that axis.
        if (GameWorld.controlled == this) {
            for (int d = 0; d < 4; d++) {
                if ((GameWorld.keysHeld & directionKeys[d]) != 0) {
                    if (dirX[d] != 0) this.animData[0] = dirX[d] * 384;
                    else this.animData[1] = dirY[d] * 384;
                }
            }
        }
        final int subX = this.animData[2];
        final int subY = this.animData[3];
        final int velocityX = this.animData[0];
        final int velocityY = this.animData[1];
        // Decay moves toward zero and never crosses it. Example: velocity 40 becomes 8, then 0;
        // -20 becomes 0.
        final int newVelocityX = (velocityX > 0) ? Math.max(0, velocityX - 32) : Math.min(0, velocityX + 32);
        final int newVelocityY = (velocityY > 0) ? Math.max(0, velocityY - 32) : Math.min(0, velocityY + 32);
        int newSubX = subX + newVelocityX;
        int newSubY = subY + newVelocityY;
        this.animData[0] = newVelocityX;
        this.animData[1] = newVelocityY;
        // Arithmetic shift floors, so sub-position -1 maps to -1, not 0.
        int nextX = newSubX >> 6;
        int nextY = newSubY >> 6;
        final int[] bounds;
        // With no bounds the decayed velocity is still stored, but position and sub-position stay
        // unchanged.
        if ((bounds = this.getClickBox()) != null) {
            GameWorld.player.flags |= 0x80;
            final int left = nextX + bounds[0] - this.posX;
            final int top = nextY + bounds[1] - this.posY;
            final int right = nextX + bounds[2] - this.posX;
            final int bottom = nextY + bounds[3] - this.posY;
            // An out-of-field step snaps both axes back to the current position, dropping the 1/64
            // fraction, and reverses only the offending velocity component.
            if (top < 0 || bottom >= GameWorld.fieldHeight) {
                nextX = this.posX;
                newSubX = nextX << 6;
                nextY = this.posY;
                newSubY = nextY << 6;
                this.animData[1] = -this.animData[1];
            }
            if (left < 0 || right >= GameWorld.fieldWidth) {
                nextX = this.posX;
                newSubX = nextX << 6;
                nextY = this.posY;
                newSubY = nextY << 6;
                this.animData[0] = -this.animData[0];
            }
            GameWorld.player.flags &= ~0x80;
            final int deltaX = nextX - this.posX;
            final int deltaY = nextY - this.posY;
            // Facing and frame change only when the position actually changes.
            if (deltaX != 0 || deltaY != 0) {
                this.setHeading(getDirection(deltaX, deltaY));
                final int heading = this.getHeading();
                if (this.animId != heading) {
                    this.setFrame(heading);
                }
            }
            this.posX = nextX;
            this.posY = nextY;
            this.animData[2] = newSubX;
            this.animData[3] = newSubY;
        }
    }

	/***************************************************************************
	* NAME: updateBehavior
	* DESCRIPTION: update function for non-controlled actors
	***************************************************************************/
	/* handle all the NPC's behaviour going on, based on how close they are to the Player.
	 * */
	private void updateBehavior()
	{
		if ((flags & 0x10) != 0) return;
		advanceFrame();
		// With bit 64 set the frame still advances and only behaviour is skipped. Bit 0x10 skips
		// both.
		if ((flags & 64) != 0) return;
		if (isPlayerPresent())
		{
			if (state!= 5)
			{
				int[] player = new int[2];
				getPlayerPosition(player);
				int dx = posX - player[0];
				int dy = posY - player[1];
				// Comparing the squared distance against 36 squared avoids a square root. Within
				// 36 units the actor switches to flying away.
				if (36*36 > dx * dx + dy * dy)
				{
					setStateFlyer(5);
				}
			}
		}
		stats[14] = getZoneStatus(posX, posY);
		if (stats[14] != 0)
		{
			switch (state)
			{
			case 0: 
				
				if (stats[14] == 2)
				{
					setStateFlyer(2);
				}
				break;
			case 1: 
				if (stats[14] == 2)
				{
					setStateFlyer(2);
					break;
				}

				int pathAngle = GameWorld.angleOf(stats[7] - posY, stats[6] - posX);
				int[] player = new int[2];
				getPlayerPosition(player);
				int playerAngle = GameWorld.angleOf(player[1] - posY, player[0] - posX);
				// Only differences of 0 to 59 degrees count, so the player must lie up to 59
				// degrees to one side of the path to the destination. The +360 keeps the remainder
				// non-negative.
				if (Math.abs((pathAngle + 360 - playerAngle) % 360) < 60)
				{
					setStateFlyer(2);
					break;
				}
				break;
			case 2:
				if (!(stats[14] == 2 && timer <= 0))
				{
					break;
				}
				setStateFlyer(2);
				break;
			case 3:
				
				if (stats[14] == 2)
				{
					setStateFlyer(2);
					break;
				}

				// Looks two rotation steps ahead (data[0]*10 degrees) and reverses the rotation
				// direction if that point falls in the player's zone 2.
				if (getZoneStatus(target.posX + stats[1] * GameWorld.cosine(stats[2] + data[0] * 10) / 65536, target.posY + (stats[1] * GameWorld.sine(stats[2] + data[0] * 10) / 65536 << 1) / 3) != 2)
				{
					break;
				}
				data[0] = (byte)(- data[0]);
				break;
			case 4:
				if (stats[14] == 2)
				{
					setStateFlyer(2);
				}
				break;
			}
		}
		switch (state)
		{
			case 0: //wander around the home spot until a target is found
			{
				//decrease the timer
				timer--;
				if (timer < 0)
					timer = 0;
				
				//Time to pick a spot to go to.
				if (timer==0)
				{
					int i, minDist=0;
					Actor nearest = null;

					//pick the nearest hero house or unlocked boss
					for(i=GameWorld.firstActorIndex ;i<GameWorld.actorCount; ++i)
					{
						// Candidates are type 0, or type 9 with data[2] of 0 or 1. Candidates in
						// zone 2 are skipped, and on equal distance the first found is kept.
						if (GameWorld.actors[i].type==0  ||
							GameWorld.actors[i].type==9 &&
							(GameWorld.actors[i].data[2]==1 || GameWorld.actors[i].data[2]==0))
						{
							int zone = this.getZoneStatus(GameWorld.actors[i].posX, GameWorld.actors[i].posY);
							if (zone == 2) continue;
							
							int d = GameWorld.distance(GameWorld.actors[i].posX - this.posX, GameWorld.actors[i].posY - this.posY);
							if (nearest==null)
							{
								nearest = GameWorld.actors[i]; 
								minDist = d;
							}
							else
								if (d<minDist)
							    {
									nearest = GameWorld.actors[i];
									minDist = d;
								}
						}
					}
				                  
					this.target = nearest;
					
					//If he will walk towards someone, continue
					if (this.target!=null)
				    {
						setStateFlyer(1);
						break;
				    }		
				}
				
				// If the guy doesn't want to move, then he can just wander around the home spot.
				stats[11] += 3;
				stats[11] %= 360;
				// >> 16 rounds toward negative infinity while / 65536 rounds toward zero, so x and
				// y offsets truncate differently when negative.
				posX = stats[12] + (20 * GameWorld.cosine(stats[11]) >> 16);
				// sin times cos traces a figure-eight around the home spot. Truncation after each
				// factor keeps the vertical swing to a few units.
				posY = stats[13] + (5 * GameWorld.sine(stats[11]) / 65536 * GameWorld.cosine(stats[11]) / 65536 << 1) / 3;
				break;
			}
			case 1: //move towards a position to start a fight
			{
				if (moveToPoint(stats[6], stats[7]))
				{
					setStateFlyer(3);		
				}
				break;
			}//end 1
			
			case 2://run away from the player
			{
				timer--;
				if (timer < 0)
					timer = 0;

				if (moveToPoint(stats[6], stats[7]))
					setStateFlyer(0);
				break;
			}//end 2
			
			case 3://rotate around its target location
				{
				if ((flags & 0x20) == 0) {
					this.timer--;
					if (this.timer <= 0) {
						this.timer = 0;
						// if the angle is quasi-backwards, turn 180
						short angle = this.stats[2];
						// Breaking off to attack is considered only after the countdown ends, and
						// only for angles strictly between 170 and 210 or between 330 and 10. Flag
						// 0x20 stops the countdown, so the actor keeps circling.
						if ((angle > 170 && angle < 210) || 
							(angle > 330 && angle < 360) ||
							(angle >= 0 && angle < 10))
							{
							setStateFlyer(4);
							break;
						}
					}
				}
				
				//For faster, rotate in increments of 5 degree
				this.stats[2]+=(this.data[0])*5;
				
				//re-wind to beginning
				this.stats[2] %= 360;
				// Java's % keeps the sign of the dividend, so a negative angle is wrapped back
				// into 0..359.
				if (this.stats[2] < 0)
					this.stats[2] += 360;
				
				//set the angle bin
				int bin = 0;
				// The bin is the number of leading angleLimits entries the angle exceeds,
				// stopping at the first limit not exceeded.
				for (int rot = Math.abs(this.stats[2]), i=0; i < angleLimits.length && rot > angleLimits[i]; i++)
				{
                    bin++;
				}
                this.stats[3] = (short) bin;

				//Finally, position the pirate around its target
				this.posX = target.posX + this.stats[1] * GameWorld.cosine(this.stats[2]) / 65536;
				// Vertical offsets are scaled by 2/3, and sin and cos results are scaled by 65536.
				// With sin at 65536, a radius of 120 gives a downward offset of 80.
				this.posY = target.posY + (this.stats[1] * GameWorld.sine(this.stats[2]) / 65536 << 1) / 3;
				break;
			}//end 3
			
			case 4: //complete pirate attack state
			{
				if (this.data[1] == 0)
				{
					if (moveToPoint(stats[6], stats[7]))
					{
						this.data[1] = 1;
					
						SpriteSheet sheet = GameWorld.sprites[this.animData[0]];
						
						if (this.stats[5]==1) //if east...
						{
							this.animData[1] = 25;
							this.setFrame(5);
						}
						else //if west...
						{
							this.animData[1] = 22;  //enter a diff state depending if facing E-W
							this.setFrame(4);
						}
					
						this.animData[2] = 0;
						this.animData[3] = sheet.getFrameDuration(this.animData[1], this.animData[2]);
						this.timer = 20;
					}
				} else if (this.data[1] == 1) //make him attack
				{
					this.timer--;
					if (this.timer < 0)
						this.timer = 0;
				
					// The target gets this event on every frame of the attack phase, not once.
					this.target.onEvent(12, 1, null);
				
					SpriteSheet sheet = GameWorld.sprites[this.animData[0]];
					this.animData[3]--;
					if (this.animData[3] <= 0)
					{
						this.animData[2]++;
						if (this.animData[2] >= sheet.getFrameCount(this.animData[1]))
						{
							// animData[4] decides what happens at the end of a sequence: 1
							// restarts it, anything else holds the last frame and marks it with 2.
							if (this.animData[4] == 1)
                            {
                                this.animData[2] = 0;  //continue
                            }
							else
							{
                                this.animData[2]--;
                                this.animData[4] = 2;	// stay on the last frame
                            }      
						}
						this.animData[3] = sheet.getFrameDuration(this.animData[1], this.animData[2]);
					}

					//if we should change the mode..
					if (this.animData[4]==2)
					{
						// Sequences run 25, 26, 27 facing east and 22, 23, 24 facing west. When 27
						// or 24 ends, the actor heads to the point opposite the attack angle
						// stats[4], at radius stats[1].
						if (this.animData[1]==25 || this.animData[1]==22)
						{
							this.animData[1]++;
							this.animData[2] = 0;
							this.animData[4] = 1;
						} 
						else if (this.animData[1]==27 || this.animData[1]==24)
						{
							this.data[1] = 2;
							int angle = this.stats[4] + 180;
							int offX = this.stats[1] * GameWorld.cosine(angle) / 65536;
							int offY = this.stats[1] * GameWorld.sine(angle) / 65536;
							this.stats[6] = (short)(this.target.posX + offX);
							this.stats[7] = (short)(this.target.posY + (offY << 1) / 3);
							this.stats[8] = 6;
						}
					}
				
					// Sequences 26 and 23 loop until the 20-frame countdown set on arrival runs
					// out, then advance once to 27 or 24.
					if (
							(this.animData[1] == 26 || this.animData[1] == 23) && 
			                this.timer == 0) 
						{
		                    this.animData[1]++;
		                    this.animData[2] = 0;
		                    this.animData[4] = 0;
		                    break;
		                }
				}
				else if (this.data[1] == 2)
				{
					if (moveToPoint(stats[6], stats[7]))
					{
						// Circling resumes on the side opposite where the attack began.
						this.stats[2] = (short)(this.stats[4] + 180);
						setStateFlyer(3);
					}
				}
				break;
			}//end 4

			case 5://dempat blastoff 
			{	
				int sx = posX;
				int sy = posY;
				Actor puff;
				if (this.moveToPoint(this.stats[6], this.stats[7]))
				{
					// Arrival is notified only for a positive stats[15]. The actor is then removed
					// and this frame's puffs are skipped.
					if (this.stats[15] > 0)
						GameWorld.notifyArrival(this.stats[15], this.slot);
					GameWorld.removeActor( this );
					break;
				}
				// Each frame leaves three puffs, 44 units higher: at the old position, halfway,
				// and three quarters of the way to the new one.
				puff = GameWorld.createActor(5);
				puff.flags |= 6144;
				puff.spriteId = 16;
				puff.setFrame(5);
				puff.posX = sx;
				puff.posY = sy-44;
				GameWorld.addActor(puff);
				puff = GameWorld.createActor(5);
				puff.flags |= 6144;
				puff.spriteId = 16;
				puff.setFrame(5);
				puff.posX = this.posX-((this.posX-sx) >> 1);
				puff.posY = (this.posY-((this.posY-sy) >> 1))-44;
				GameWorld.addActor(puff);
				puff = GameWorld.createActor(5);
				puff.flags |= 6144;  
				puff.spriteId = 16;
				puff.setFrame(5);
				puff.posX = this.posX-((this.posX-sx) >> 2); 
				puff.posY = (this.posY-((this.posY-sy) >> 2))-44;
				GameWorld.addActor(puff);
				break;
			}//end 5
		}
	}
	
	/**********************************************************************
	 * Helper Function for both pirate and dempat: go spatially towards a 
	 * target. 
	 * Parameters: target x and y values.
	 * Return: true once the target has been reached.
	 **********************************************************************/
	private boolean moveToPoint( int x, int y)
	{
		int absDx = x - this.posX;
		int absDy = y - this.posY;
		// Arrival is tested on the summed absolute distance. Within one step (stats[8]) the actor
		// snaps onto the target and true is returned, which also keeps major above zero below.
		if ((absDx = Math.abs(absDx)) + (absDy = Math.abs(absDy)) <= this.stats[8])
		{
			this.posX = x;
			this.posY = y;
			return true;
		}
		int major = (absDx > absDy ? absDx : absDy);
		int dx = x - this.posX;
		int dy = y - this.posY;
		// Steps are in 1/64 units so the shorter axis keeps its ratio. From (0,0) to (100,50) at
		// speed 6, stepX is 384 and stepY is 192, so the actor moves to (6,3). The leftover fraction is
		// dropped every frame.
		int stepX = (dx * this.stats[8] << 6) / major;
		int stepY = (dy * this.stats[8] << 6) / major;
		this.posX = (this.posX << 6) + stepX >> 6;
		this.posY = (this.posY << 6) + stepY >> 6;
		return false;
	}
	
	private byte getZoneStatus(int x, int y)
	{
		if (!isPlayerPresent())
			return 0;
		int[] player = new int[2];
		getPlayerPosition(player);
		int dist = GameWorld.distance(player[0] - x, player[1] - y);
		int angle = GameWorld.angleOf(y - player[1], x - player[0]);
		// Returns 0 with no player or beyond 80 units, and 2 inside 40.
		if (dist < 40)
		{
			return 2;
		}
		if (dist < 80)
		{
			dist = GameWorld.controlled.getHeading() + 3 & 3;
			// This is the quadrant of the actor as seen from the player, with each 90-degree
			// sector centred on an axis; 350 degrees gives (395/90)&3 = 0. Between 40 and 80 units
			// the zone is 2 only in sector (heading + 3) & 3, so heading 1 selects sector 0.
			if (((angle + 45) / 90 & 3) == dist)
			{
				return 2;
			}
			return 1;
		}
		return 0;
	}

	// Switches to a new behaviour state and sets it up.
	private void setStateFlyer(int newState)
	{	
		if (this.state!=newState) //if you're not already in the mode you want to be in.
		{
			this.state=newState;
			
			//What mode you enter
			switch (this.state)
			{
			case 0: //start wandering
				//face the target
				if (this.target!=null)
				{
					if (this.posY < this.target.posY) 
					{
						if (this.posX < this.target.posX)
						{
							this.setFrame(0);
						} else {this.setFrame(1);}
					} else
  						if (this.posX < this.target.posX)
  						{
  							this.setFrame(2);
  						}
  						else
  						{
  							this.setFrame(3);
  						}
				} else //do the same thing for the hero
				{
					if (this.posY < GameWorld.player.posY) 
					{
						if (this.posX < GameWorld.player.posX)
						{
							this.setFrame(0);
						} else {this.setFrame(1);}
					} else if (this.posX < GameWorld.player.posX)
					{
							this.setFrame(2);
					}
					else
					{
						this.setFrame(3);
					}
				}

                //set target position to loop around
				this.stats[11] = 90; //angle
				// Starting near 90 degrees, where cos is zero, keeps the first loop step close to
				// the recorded spot.
				this.stats[12] = (short)this.posX;
				this.stats[13] = (short)this.posY;
				
				this.timer=10;
				break;
			case 1: //start circling the target
			{
				int quadrant=0; 
				Actor center = this.target;
				int dx = this.posX - center.posX;
				
				int theAngle = GameWorld.angleOf(this.posY - center.posY, dx);
								
				
				// Start by quadrant
				quadrant = theAngle / 90;
				// quadrantTable is indexed by quadrant 0..3, so the angle must be below 360.
				this.stats[10] = (short)quadrantTable[quadrant];
								
				switch (quadrant) 
				{
    				case 0:
    					theAngle = 135;
    					this.data[0] = 1;
    					this.stats[1] = 150 - 30;
    					break;
    				case 1:
    					theAngle = 45;
    					this.data[0] = -1;
    					this.stats[1] = 140 - 10;
    					break;
    				case 2:
    					theAngle = 315;
    					this.data[0] = 1;
    					this.stats[1] = 150 - 30;
    					break;
    				case 3:
    					theAngle = 225;
    					this.data[0] = -1;
    					this.stats[1] = 140 - 10;
    					break;
				}  // switch quadrant
				this.stats[2] = (short)theAngle;
						
				//Now set the angle bin
				int bin = 0;
				int absAngle = Math.abs(this.stats[2]);
				while (bin < angleLimits.length && absAngle > angleLimits[bin])
				{
					++bin;
				}
					
				this.stats[3] = (short)bin;  // the angular bin
					
				//Get to a posX,posY location aimed at
				int offX = this.stats[1] * GameWorld.cosine(theAngle) / 65536;
				int offY = this.stats[1] * GameWorld.sine(theAngle) / 65536;
				
				this.stats[6] = (short)(center.posX + offX);
				// This is the destination on the circle. data[0] is the rotation direction and
				// stats[1] the radius, 120 or 130.
				this.stats[7] = (short)(center.posY + (offY << 1) / 3);
				this.stats[8] = 6; //speed
				break;
			}
			case 2:
			{
				//Run off at a random angle away from the player.
								
				int[] player = new int[2];
				getPlayerPosition(player);
				int dx = (player[0] - this.posX);
				int dy = (player[1] - this.posY);
				int theAngle = GameWorld.angleOf(dy, dx);
								
				int quadrant = theAngle / 90;
								
				this.stats[10] = (short)quadrantTable[quadrant];
								
								
				// Masking with 1 yields 0 or 1 even when Math.abs returns a negative value for
				// Integer.MIN_VALUE.
				int coin = (Math.abs(GameWorld.random.nextInt()) & 1);
				int side = (coin == 0) ? -1 : 1;
								

				// Turning 120 degrees either way from the direction toward the player sends the
				// actor off away from the player, to one side.
				int fleeAngle = (theAngle + (side*120))%360;

				int theX = this.posX + (100) * GameWorld.cosine(fleeAngle)/65536;
				int theY = this.posY + (100) * GameWorld.sine(fleeAngle)/65536;
				
				this.stats[6] = (short)theX;
				this.stats[7] = (short)theY;
				this.stats[8] = 7; //speed
								
				this.timer = 5;
				break;
			}
			
			case 3:
			{
				this.timer = 30;
				break;
			}
			case 4:
			{
				this.stats[5] = 0;
				if (this.posX > this.target.posX)
					this.stats[5] = 1;
				
				
				//Make him go right behind the target
				this.data[1]=0;
				this.stats[4] = this.stats[2];
				
				// The approach point is 45 units from the target along the current circling angle.
				// That angle is saved in stats[4] for the retreat.
				int thePosX = this.target.posX + (45) * GameWorld.cosine(this.stats[4])/65536;
				int thePosY = (45) * GameWorld.sine(this.stats[4])/65536;
				thePosY = this.target.posY + (thePosY<<1)/3;
				this.stats[6] = (short)thePosX;
				this.stats[7] = (short)thePosY;
				this.stats[8] = 6; //speed

				break;
			}//end case 4
			
			case 5: //fly away from the player
			{
				int[] player = new int[2];
				getPlayerPosition(player);
				int dx = this.posX-player[0];
				int theAngle = GameWorld.angleOf(this.posY-player[1], dx);

				int quadrant = theAngle / 90;
				this.stats[10] = (short)quadrantTable[quadrant];
				
				int destX= this.posX +(300)*GameWorld.cosine(theAngle)/65536;
				int destY= this.posY +(300)*GameWorld.sine(theAngle)/65536;
				this.stats[6] = (short)destX;
				this.stats[7] = (short)destY;
				this.stats[8] = 25; //speed
			}
			}
		} 	
	}

	/***********************************************************************
	 * NAME: getPlayerPosition
	 * DESCRIPTION: Gets the players position, and puts it into an array
	 * Used for quick assignment.
	 ***********************************************************************/
	private static void getPlayerPosition(int[] position)
	{
		// With no player the array is left untouched, so a freshly allocated one reads (0,0).
		if (isPlayerPresent()==false) 
			return;
		
		position[0]=GameWorld.controlled.posX;
		position[1]=GameWorld.controlled.posY;
	}
	
	public static boolean isPlayerPresent()
	{
		if ((GameWorld.controlled!=null) && (GameWorld.controlled.type==36) )
			return true;
		return false;
	}
	
	/***********************************************************************
	 * Update function for controlled actors
	 ***********************************************************************/
	private void updateControlled()
	{
		advanceFrame();
		
		if ((flags & 64) != 0) return;
		
		/* check whether it is time to leave */
		if (state==0 || state==1)
		{
			// Leaving is triggered by a 4112 key on the controlled actor, or once the frame count
			// stats[0] reaches stats[1], such as the limit setTimeLimit sets.
			if ((GameWorld.controlled!=null) && (GameWorld.controlled==this) && ((GameWorld.keysHeld & 4112)!=0)  ||
					stats[0]>=stats[1])
			{
				if ((GameWorld.keysHeld & 4112)!=0)
					GameWorld.setKeyState(0);

				if ((GameWorld.stateFlags&1024)==0  ||  GameWorld.stateMode!=8)
					setMode(2);
			}
		}
		
		switch (state)
		{
			case 0:
				// Each direction mask combines two key bits, and 43535 is exactly their union
				// (2052 | 8200 | 513 | 32770).
				if ((GameWorld.keysHeld & 43535)!= 0)
				{
					if (GameWorld.controlled!=null && GameWorld.controlled == this) //only if it's ME
					{
						setMode(1);
					}
				}
				break;
			
			case 1: //move with the keys
				//Set the local vars
				if (GameWorld.controlled!=null && GameWorld.controlled == this)
				{
					int walkFrame = 0;
					int npX = posX;
					int npY = posY;
					
					//If KEY_LEFT
					if ((GameWorld.keysHeld & 2052)!= 0)
					{
						npX -= 4;
					}

					//If KEY_RIGHT
					if ((GameWorld.keysHeld & 8200)!= 0)
					{
						npX += 4;
					}

					//If KEY_UP
					if (((GameWorld.keysHeld & 513)!= 0))
					{
						npY -= 4;
					}

					//if KEY_DOWN
					if ((GameWorld.keysHeld & 32770)!= 0)
					{
						npY += 4;
					}
					
					int diffX = (npX - posX);
					int diffY = (npY - posY);
					
					//Change the facing
					if ((diffX!=0)||(diffY!=0))
					{
				    	setHeading(getDirection(diffX, diffY));
				    	walkFrame = 4 + getHeading();
				    	if (animId!=walkFrame)
				    	{
				    		setFrame(walkFrame);
				    	}
					}

					// flag the hero and this actor while the new position is tested
					GameWorld.player.flags |= 0x80;
					flags |= 0x80;
					if (!GameWorld.collides(npX, npY))
					{
						//move to the new position
						posX = npX;
						posY = npY;
					}
					
					flags &= ~0x80; 
					GameWorld.player.flags &= ~0x80;

					//If there are no more keys pressed...
					if ((GameWorld.keysHeld & 43535)== 0)
					{
						setMode(0);
					}
					alertNearbySoldiers(100, false);
				} else
						setMode(0);
				break;	
				
			case 2:
				if (stats[0]>=30)	setMode(3);
				break;
			
			case 3:
				if (stats[0]>=10)
				{
					if ((GameWorld.worldFlags&512)==0)
					{
						GameWorld.triggerEvent(9);
					}
					//If this update is the one for the controlled actor
					if (GameWorld.controlled!=null && GameWorld.controlled==this)
					{
						GameWorld.player.setStatePlayer(0);
						GameWorld.setHeroControl(null);
					}
					if (this !=null)
					{
						GameWorld.removeActor(this);
						return;
					}
				}
				break;
		}
		// The counter stops while stateFlags bit 1024 is set and stateMode is 8, the same
		// condition that blocks leaving.
		if ((GameWorld.stateFlags&1024)==0 || GameWorld.stateMode!=8)
		{
			stats[0]++;
		}
	}//end of updateControlled()


	private void alertNearbySoldiers(int range, boolean ignorePath)
	{
		if (GameWorld.actors!=null)
		{
			for (int i = GameWorld.firstActorIndex; i < GameWorld.actorCount; i++)
			{
				if(GameWorld.actors[i]!=null &&
						GameWorld.actors[i].type == 12)
				{
					Actor other = GameWorld.actors[i];
					
					// Soldiers already in these actions are not alerted again. 14 is the action
					// alerting puts them into.
					if (other.state!=0 && other.state!=3 && other.state!=12 &&
							other.state!=13 && other.state!=16 && other.state!=14)
					{
						//get x and y delta
						int xDelta = other.posX-this.posX;
						int yDelta = this.posY-other.posY;
						int distanceSq = xDelta*xDelta+yDelta*yDelta;

						// where this actor lies from the soldier: bit 0 when it is to the right, bit 1 when above
						int xBit = (xDelta>>31) & 0x0000001;
						int yBit = (yDelta>>30) & 0x0000002;
						int dirNow = xBit | yBit;
						int heading = other.getHeading();
						// l and i2 are the two dirNow values this soldier faces for its heading: 0
						// gives 2 and 3, 1 gives 1 and 3, 2 gives 1 and 0, and 3 gives 2 and 0.
						int l = 2 - ((heading ^ (heading>>1) ) & 1);
						int i2 = ((heading-2   >> 31) & 3);
						if (ignorePath || l == dirNow || i2 == dirNow) {
							l = 1;
						} else {
							l = 0;
						}
						if (ignorePath || !GameWorld.isLineBlocked(posX,posY, other.posX,other.posY,6)) {
							i2 = 0;
						} else {
							i2 = 1;
						}

						boolean onScreen = isOnScreenAt(other.posX, other.posY);

						// With range 100 the squared distance must be below 10000. The soldier must
						// also face this actor, have an unblocked path and be on screen;
						// ignorePath drops the facing and path tests.
						if ((distanceSq < (range*range) && i2 == 0 && l != 0) && onScreen) {
							other.data[2] = 1;
							other.data[25] = 30;
							other.target = this;
							other.setStateSoldier(14);
						}
					}
					
				}
			}
		}
	}

	public final void setTimeLimit()
	{
		stats[1] = 80;
		
		// Thresholds are checked from highest down, so stats[1] ends as 80, 110, 160, 240 or 340.
		if (GameWorld.progress >= 700)
			stats[1] += 260;
		else
			if (GameWorld.progress >= 600)
				stats[1] += 160;
			else
				if (GameWorld.progress >= 400)
				{
					stats[1] += 80;
				}
				else
					if (GameWorld.progress >= 300)
					{
						stats[1] += 30;
					}
		setMode(0);
	}

	/** @return the bounds computed for this actor's sprite, or null if data[0] is neither 0 nor 1 */
	private int[] getSpawnerBounds() {
		return ((data[0] == 1) || (data[0] == 0)) ? computeBounds(spriteId, 12, 0, posX, posY) : null;
	}

	/** Reset the group and restart phase 3 */
	public final void startPatrol() {
		stats[4] = 2;
		spawnedCount = 0;
		flags &= ~128;
		flags &= ~1024;
		stats[3] = 60;
		
		Actor actor;
		if((actor = GameWorld.findActorById((stats[2] + data[0]))) != null) {
			actor.data[0] = 3;
			actor.data[6] = -1;
		}
		// setPhase(3) sets stats[1] to -1, so the first update in phase 3 wakes the linked actor
		// at once.
		setPhase(3);
		
		if(GameWorld.selectedActor != null) {
			GameWorld.selectedActor.showPrompt(false);
			GameWorld.selectedActor = null;
		}
	}

	/////////////
	
	/** Set the mode */
	private void setMode(int mode) {
		this.state = mode;
		if(state != 0 && state != 1)stats[0] = 0;
		switch(state) {
			case 0:
				setFrame(0 + getHeading());
				break;
			case 1:
				setFrame(4 + getHeading());
				break;
			case 2:
				alertNearbySoldiers(200, true);
				setFrame(8 + getHeading());
				if(GameWorld.actors != null)
				for(int index = 0; index<GameWorld.actorCount; index++)
					if((GameWorld.actors[index] != null) && (GameWorld.actors[index].type == 12) && (GameWorld.actors[index].state == 14)) {
						short[] pos;
						Actor soldier = GameWorld.actors[index];
						soldier.clearStatusIcons();
			    		
			    		int px = soldier.posX, py = soldier.posY;
			    		int dx = px - posX;
			    		int dy = py - posY;
			    		int distSq = dx * dx + dy * dy;
			    		// The squared distance is compared against 60 * 60 to avoid a square root.
			    		// For example, dx 40 and dy 50 give 4100, which is over 3600, so the soldier
			    		// is moved.
			    		if(distSq > 60 * 60)
			    			pos = findFreeSpot(60, soldier, 0);
			    		else pos = null;
						
						soldier.data[20] = 40;
						soldier.data[18] = 40;
						soldier.data[2] = 2;
						if(pos != null) {
							soldier.setDestination(pos[0], pos[1]);
							soldier.posX = pos[0];
							soldier.posY = pos[1];
							soldier.setStateSoldier(15);
						}
						else soldier.setStateSoldier(1);
						soldier.target = null;
					}
				break;
			case 3:
				setFrame(12 + getHeading());
			break;
		}
	}
	
	/////////////
	
	/** Update the frame of the spawner */
	private void updateSpawner() {
		if((flags & 16) != 0)return;
		if(!isOnScreen()) {
			return;
		}
		advanceFrame();
		if((flags & 64) != 0)return;
		
		if(isFrameReady() && (data[5] == 2)) {
			// Moving data[5] past 2 keeps this block from running again.
			data[5]++;
			setAction(5);
			// Setting the counter to 100 makes the check below run past 100 on this same tick, so
			// the linked actor is removed at once.
			if(isSpawned())animData[0] = 100;
			if(this == GameWorld.selectedActor) {
				GameWorld.selectedActor = null;
				GameWorld.setActionPromptText(( -1), 0);
			}
			if(stats[2] != ( -1))GameWorld.setValue(stats[2], 0);
		}
		
		// Remove the linked actor once the counter runs past 100
		if((data[0] == 1) && isSpawned()) {
			animData[0]++;
			// The counter starts at 0 in setAction(3), so the linked actor is removed after 101
			// ticks.
			if(animData[0] > 100) {
				data[8] = 0;
				Actor actor;
				if((actor = GameWorld.findActorById(animData[1])) != null)GameWorld.removeActor(actor);
			}
		}
		switch(state) {
			case 1:
				if(!((data[0] == 1) || (data[0] == 3))) {
					if(data[4] > 0) {
						if(isTargetNear() && !isPlayerPresent()) setAction(4);
					}
				}
				break;
			case 2:
				stats[1]--;
				if(stats[1] < 0) {
					if(isTargetNear() && !isPlayerPresent() && (data[4] != 0))setAction(4); else setAction(1);
				}
				break;
			case 3:
			case 4:
				data[6]--;
				// Limit the number of live spawned creatures
				if((data[0] == 1) || (data[0] == 3)) {
					int limit = (data[0] == 1)?4:8;
					// The cap only holds back state 3; state 4 keeps spawning past it. The cap is
					// 4 when data[0] is 1 and 8 otherwise.
					if((state == 3) && (spawnedCount >= limit))break;
				}
				if((data[6] < 0) && (data[7] > 0)) {
					int frameId;
					frameId = GameWorld.sprites[this.spriteId].getFrameId(0, 0);
					int[] spawnPos;
					// Spawners with data[0] of 0 or 1 spawn at the sprite's anchor; the others
					// spawn at their own position.
					if(!((data[0] == 1) || (data[0] == 0))) {
						(spawnPos = new int[2])[0] = posX;
						spawnPos[1] = posY;
					} else spawnPos = GameWorld.sprites[spriteId].anchorPoint(frameId, posX, posY);
					Actor spawned = null;
					switch(data[2]) {
						case 0:
							Actor creature = new Actor(32);
							spawned = creature;
							creature.initState();
							creature.state = 2;
							creature.spriteId = 19;
							creature.posX = spawnPos[0];
							creature.posY = spawnPos[1];
							creature.stats[0] = (short)creature.posX;
							creature.stats[1] = (short)creature.posY;
							creature.data[0] = 1;
							spawnedCount++;
							break;
						case 1:
							spawned = new Actor(31);
							byte kind = (byte)GameWorld.randomInt(3);
							spawned.respawn(spawnPos[0], spawnPos[1], kind);
						break;
					}
					if(spawned != null)GameWorld.addActor(spawned);
					data[7]--;
					// A new creature follows every 25 ticks when data[0] is 1, otherwise every 10.
					// data[7] counts the spawns still owed.
					if(data[0] == 1)data[6] = 25;
					else data[6] = 10;
				} else if(data[7] <= 0) {
					if(data[4] > 0)data[4]--;
					if(data[0] == 1)setAction(1);
					else setAction(2);
				}
				if(this == GameWorld.selectedActor)GameWorld.selectedActor = null;
				break;
		}
	}
	
	/////////////
	
	/** Set the action of the enemy */
	private void setAction(int action) {
		this.state = action;
		flags &= ~4096;
		flags &= ~128;

		stateStep = 1;
		switch(state) {
			case 1:
			case 2:
				stats[1] = stats[0];
				if(data[5] == ( -1))setFrame(0);
				else setFrame(1 + data[5]);
				break;
			case 3:
				if((data[8] == 0) && (data[0] == 1)) {
					int effectSlot;
					animData[0] = 0;
					data[8] = 1;
					effectSlot = GameWorld.allocateActor(200);
					Actor actor;
					actor = GameWorld.findActorById(effectSlot);
					actor.initSingle(3, posX + 5, posY + 30, 100);
					animData[1] = effectSlot;
				}
			// Case 3 falls through into case 4, so it also resets the frame and the spawn
			// counters.
			case 4:
				if(data[5] == ( -1))setFrame(0);
				else setFrame(1 + data[5]);
				data[6] = ( -1);
				// When data[0] is 1, each wave spawns exactly one creature.
				if(data[0] == 1)data[7] = 1;
				else data[7] = data[3];
				break;
			case 5:
				flags |= 1024;
				GameWorld.triggerEvent(3, slot, 40);
				setFrame(4);
				break;
		}
		// data[1] mirrors the state so that updatePatrol can read it and skip any member whose
		// state is 5.
		data[1] = (byte)state;
	}
	
	/////////////
	
	/** @return true if the monster is spawned, false if not */
	private boolean isSpawned() {
		if(data[8] == 1)return true;
		return false;
	}
	
	/////////////
	
	/** @return true if the nearest target lies within the closest range bands, false if not */
	private boolean isTargetNear() {
		Actor nearest;
		if((nearest = findNearestTarget()) == null)return false;
		if(rangeBand(nearest, 120, 120, 140) <= 1)return true;
		return false;
	}
	
	/////////////
	
	/** Update the patrol state */
	private void updatePatrol() {
		if((flags & 16) != 0) return;
		
		if(state != 0) {
			if(!isOnScreen())return;
			GameWorld.setViewPoint(550, 230);
			SpriteSheet sheet;
			sheet = GameWorld.sprites[animData[0]];
			animData[3]--;
			if(animData[3] <= 0) {
				animData[2]++;
				// If animData[4] is 1 the animation loops back to frame 0; otherwise it holds the
				// last frame and sets animData[4] to 2, which phases 2 and 5 wait for.
				if(animData[2] >= sheet.getFrameCount(animData[1]))if(animData[4] == 1)animData[2] = 0; else {
					animData[2]--;
					animData[4] = 2;
			}
				// animData[3] holds the ticks left on the current frame.
				animData[3] = sheet.getFrameDuration(animData[1], animData[2]);
			}
			advanceFrame();
			if((flags & 64) != 0)return;
			switch(state) {
				case 1:
					stats[0]--;
					// stats[0] starts at 120, so phase 3 begins on the 121st update.
					if(stats[0] < 0)setPhase(3);
					break;
				case 2:
					if(animData[4] == 2) {
						setPhase(1);
						stats[0] = 0;
					}
					break;
				case 3:
					stats[0]--;
					stats[1]--;
					// This fires when the timer runs out or no spawned creatures remain; the timer
					// then restarts at 35.
					if((stats[1] < 0) || (spawnedCount == 0)) {
						Actor actor;
						int index = stats[2], counter;
						// Mode 1 walks data[0] consecutive slots starting at stats[2]; mode 2
						// touches only the slot stats[2] + data[0], the same one startPatrol uses.
						if(stats[4] == 1)for(counter = 0; counter < data[0]; counter++) {
							if((actor = GameWorld.findActorById(index)) != null) {
								boolean condition = ((actor.isSpawned() && (spawnedCount == 0)) | (stats[1] < 0));
								if((actor.data[1] != 5) && (condition))actor.setAction(3);
							}
							index++;
						} else if(stats[4] == 2)if((actor = GameWorld.findActorById(index + data[0])) != null)if(actor.data[1] != 5)actor.setAction(3);
						stats[1] = 35;
					}
					if(stats[0] < 0) {
						Actor actor;
						int index = stats[2], counter;
						if(stats[4] == 1)for(counter = 0; counter < data[0]; counter++) {
							if(((actor = GameWorld.findActorById(index)) != null))if(actor.data[1] != 5)actor.setAction(1);
							index++;
						} else if(stats[4] == 2)if((actor = GameWorld.findActorById(index + data[0])) != null)if(actor.data[1] != 5)actor.setAction(1);
						setPhase(1);
					}
				break;
				case 5:
					if(animData[4] == 2) {
						// setPhase has no case for 0, so only the state and the flags change here.
						setPhase(0);
						GameWorld.setValue(stats[5], 0);
						GameWorld.removeActor(this);
					}
				break;
			}
		}
	}
	
	/////////////
	
	/** Set the phase */
	public final void setPhase(int phase) {
		this.state = phase;
		flags &= ~4096;
		flags &= ~128;
		stateStep = 1;
		switch(state) {
			case 1:
				setFrame(0);
				stats[0] = 120;
				animData[1] = 2;
				animData[4] = 1;
				break;
			case 2:
				spawnedCount = 0;
				animData[1] = 3;
				animData[4] = 0;
				break;
			case 3:
				setFrame(1);
				stats[0] = 100;
				stats[1] = ( -1);
				flags |= 4096;
				animData[1] = 4;
				animData[4] = 1;
				break;
			case 5:
				setFrame(0);
				animData[1] = 6;
				animData[4] = 0;
		}
	}
	
	/////////////
	
	/** Update the wanderer */
	private void updateWander() {
		if((flags & 16) != 0)return;
		advanceFrame();
		if((flags & 64) != 0)return;
		switch(state) {
			case 1:
				stats[0]--;
				if(stats[0] < 0)setStateWander(2);
			break;
			case 2:
				if(isFrameReady())GameWorld.removeActor(this);
			break;
		}
	}
	
	/////////////
	
	/** Sets a wanderer's state and its frame */
	private void setStateWander(int newState) {
		this.state = newState;
		flags &= ~4096;
		flags &= ~128;
		stateStep = 1;
		switch(state) {
			case 1:
				setFrame(112);
				break;
			case 2:
				setFrame(18);
			break;
		}
	}
	
	////////
	
	/** Update the formation of creatures */
	private void updateFormation() {
		Actor leader, actor;
		short mask = stats[2], counter;
		int found = 1;
		// Check the state of every member against its bit in the mask
		for(counter = 0; counter < stats[0]; counter++) {
			actor = GameWorld.findActorById(animData[counter]);
			// A set bit requires the member not to be in state 0 or 2; a clear bit requires it not
			// to be in state 6. Any mismatch clears found.
			if((mask & (1 << counter)) != 0) {
				if((actor.state == 0) || (actor.state == 2))found = 0;
			} else if(actor.state == 6)found = 0;
		}
		leader = GameWorld.findActorById(stats[1]);
		if(found == 0) {
			byte clickFrame;
			int[] area, leaderBounds;
			clickFrame = leader.data[3];
			clickFrame = propFrames[clickFrame][2];
			leaderBounds = computeBounds(leader.spriteId, clickFrame, 0, leader.posX, leader.posY);
			area = GameWorld.view.getBounds();
			// 1 when the view area does not overlap the leader's bounds
			found = (((area[2] < leaderBounds[0]) || (area[0] > leaderBounds[2]) || (area[1] > leaderBounds[3]) || (area[3] < leaderBounds[1])))?1:0;
			// The leader is switched to 3 only while the view overlaps its bounds and it is not
			// already in state 0 or 3.
			if((leader.state == 0) || (leader.state == 3) || (found == 0))return;
			leader.setStateProp(3);
			return;
		} else if((leader.state == 2) || (leader.state == 1))return;
		// When every member matches its bit, the leader is moved to 1 unless it is already in
		// state 1 or 2.
		leader.setStateProp(1);
	}
}
