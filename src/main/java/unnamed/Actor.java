package unnamed;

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
   private int[] scratch;
   /**
    * targetIndex and pendingY start at -1, not 0.
    */
   private short targetIndex = (short)-1;
   private short pendingY = (short)-1;
   private int cachedMode = 0;
   Actor target;
   /**
    * This field is static, so it is one counter shared by every Actor rather than kept per
    * instance.
    */
   public static int instanceCount;
   short facing;
   int spriteId;
   int delay;
   int frame;
   private int accumulator;
   /**
    * actionCodes, animNext and actionFlags are parallel arrays of ten entries each, indexed
    * together.
    */
   private static int[] actionCodes = new int[]{49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
   /**
    * Values range from -1 to 2, and several entries are -1.
    */
   private static int[] animNext = new int[]{-1, 0, 0, 2, 1, -1, -1, 2, -1, 0};
   private static int[] actionFlags = new int[]{0, 0, 1, 1, 1, 0, 0, 0, 0, 0};
   /**
    * animIndex, offsetTable, animCounts, rangeTable and aimOffsets all have seven entries or rows.
    * This is also the row count of frameData and the column count of colorTable and delays.
    */
   private static int[] animIndex = new int[]{23, 4, 4, 23, 4, 4, 4};
   private static int[] offsetTable = new int[]{0, -1, 0, -1, -1, -1, -1};
   private static int[] animCounts = new int[]{0, 0, 0, 0, 0, 0, 0};
   private static byte[] emoteIds = new byte[]{21, 22};
   /**
    * Each value has exactly two bits set, for example 513 = 512 | 1 and 8200 = 8192 | 8.
    */
   public static final int[] offsets = new int[]{513, 8200, 32770, 2052};
   /**
    * dirX and dirY are read as pairs by the same index. Indices 0 to 3 give (0,-1), (1,0), (0,1)
    * and (-1,0), and index 4 gives no movement.
    */
   public static final int[] dirX = new int[]{0, 1, 0, -1, 0};
   public static final int[] dirY = new int[]{-1, 0, 1, 0, 0};
   private static int[][] rangeTable = new int[][]{{6, 100, 30, 6, 8, 20, 0}, {6, 100, 27, 5, 15, 25, 0}, {5, 100, 27, 10, 13, 25, 0}, {9, 30, 22, 5, 7, 10, 19}, {5, 50, 27, 11, 13, 20, 0}, {5, 100, 27, 11, 13, 20, 0}, {5, 100, 27, 11, 13, 20, 0}};
   private static int[][] aimOffsets = new int[][]{{160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}, {160, 120, 50}};
   /**
    * Row 4 holds only zero-length arrays, so any lookup into that row must allow an empty frame
    * list. All other rows have ten non-empty entries.
    */
   private static byte[][][] frameData = new byte[][][]{{{1}, {1, 1}, {0}, {2}, {1, 1}, {1, 1, 1}, {1, 2}, {2}, {2}, {0}}, {{0, 0}, {1, 1, 1}, {0}, {2}, {0, 0, 0}, {1, 1}, {1}, {2}, {2}, {0}}, {{0}, {1, 0}, {1, 1}, {2}, {0, 0}, {0, 1}, {1, 1}, {2, 2}, {2}, {0}}, {{1, 1}, {1, 1}, {0, 0}, {1, 1}, {0, 0}, {0, 1}, {1, 1}, {3}, {3}, {0}}, {new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0]}, {{0, 0, 0}, {1, 1}, {0}, {2}, {0, 0, 0, 0}, {0, 0, 1, 1}, {1, 1, 1}, {2, 2}, {2}, {0}}, {{0}, {1, 2}, {0}, {2}, {0, 0, 0, 0}, {0, 0, 1, 1}, {1, 1, 1}, {2, 2}, {2}, {0}}};
   private static byte[] codeBytesA = new byte[]{(byte)-12, (byte)39, (byte)0, (byte)-39};
   private static byte[] codeBytesB = new byte[]{(byte)-78, (byte)-47, (byte)-16, (byte)-47};
   /**
    * lengthTable and maskData both hold six entries.
    */
   private static int[] lengthTable = new int[]{12, 13, 18, 2, 14, 8};
   private static byte[] maskData = new byte[]{(byte)10, (byte)15, (byte)25, (byte)30, (byte)40, (byte)30};
   /**
    * dropTable, dropTableB and dropTableC each hold ten entries that alternate between two values.
    */
   private static byte[] dropTable = new byte[]{10, 20, 10, 20, 10, 20, 10, 20, 10, 20};
   private static byte[] dropTableB = new byte[]{45, 75, 45, 75, 45, 75, 45, 75, 45, 75};
   private static byte[] dropTableC = new byte[]{70, 100, 70, 100, 70, 100, 70, 100, 70, 100};
   private static byte[][] animFrames = new byte[][]{{(byte)-7, (byte)43, (byte)-2, (byte)-42}, {(byte)5, (byte)39, (byte)-1, (byte)-37}};
   private static byte[][] spriteData = new byte[][]{{(byte)-54, (byte)-29, (byte)-9, (byte)-28}, {(byte)-63, (byte)-30, (byte)3, (byte)-45}};
   private static byte[] codeBytesC = new byte[]{(byte)4, (byte)-21, (byte)4, (byte)-21};
   private static byte[] codeBytesD = new byte[]{(byte)-30, (byte)-38, (byte)-38, (byte)-30};
   /**
    * It has 14 entries, the same as the row count of delays.
    */
   private static short[] shortTable = new short[]{(short)80, (short)80, (short)60, (short)100, (short)80, (short)100, (short)0, (short)60, (short)0, (short)0, (short)34, (short)100, (short)120, (short)100};
   /**
    * There are 25 rows of 28 entries, read as seven groups of four. A -1 marks an absent value.
    * The row count matches colorTable.
    */
   private static byte[][] attackTable = new byte[][]{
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
    * There are 25 rows of 7 columns, with -1 marking no color for that column. Rows must stay
    * aligned with attackTable.
    */
   private static short[][] colorTable = new short[][]{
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
    * Every non-zero entry is a single power of two, for example 524288 = 1 << 19 and 268435456 = 1
    * << 28. All of them fit in a signed int.
    */
   public static int[][] delays = new int[][]{{0, 0, 0, 0, 0, 0, 0}, {524288, 0, 0, 0, 262144, 0, 0}, {4194304, 0, 0, 0, 0, 0, 0}, {32768, 0, 0, 0, 0, 0, 0}, {524288, 0, 0, 0, 0, 0, 0}, {1048576, 0, 0, 0, 0, 0, 0}, {33554432, 0, 0, 0, 0, 0, 0}, {0, 0, 16777216, 0, 0, 0, 0}, {2097152, 0, 0, 0, 0, 0, 0}, {131072, 0, 0, 0, 0, 0, 0}, {16777216, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {8388608, 0, 0, 0, 0, 0, 8388608}, {268435456, 0, 0, 0, 0, 0, 0}};
   public static boolean debugEnabled = false;
   private static byte[] blob = new byte[]{(byte)0, (byte)1, (byte)2, (byte)3, (byte)4, (byte)5, (byte)5, (byte)5, (byte)5, (byte)6, (byte)7, (byte)8};
   private static int[] heightTable = new int[]{3, 200, 4, 200};
   /**
    * The limits are ascending and end at 360. They pair with atan2Table and penaltyTable, which
    * have nine entries each, so all three must be edited together.
    */
   private static int[] angleLimits = new int[]{10, 30, 150, 170, 190, 210, 330, 350, 360};
   private static int[] atan2Table = new int[]{38, 39, 40, 41, 42, 43, 36, 37, 38};
   private static int[] penaltyTable = new int[]{34, 33, 32, 31, 30, 29, 28, 35, 34};
   private static int[] quadrantTable = new int[]{40, 32, 36, 28};

   static {
      // Local tables that are built but never read.
      byte[] collisionMap = new byte[]{(byte)5, (byte)39, (byte)-3, (byte)-39};
      byte[] alphaData = new byte[]{(byte)-66, (byte)-30, (byte)-2, (byte)-41};
      byte[] mapData = new byte[]{(byte)0, (byte)1, (byte)2, (byte)3};
   }
}
