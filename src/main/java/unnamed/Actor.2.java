package unnamed;

/**
 * Per-type state lives in data, stats and animData, whose lengths depend on type; a type id with
 * no case here leaves all three null.
 */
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
  Actor target;
  short facing;
  int spriteId;
  int delay;
  int frame;
  private int accumulator;
  private static int[] animCounts = new int[7];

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
    this.delay = 0;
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

    Actor a = this;

    switch (typeId) {
      case 0: {
          a.data = new byte[9];
          a.animData = new int[17];
          a.spriteId = 1;
          a.stateStep = 1;
          // data is a byte array, so 125 sits just under the byte maximum of 127; larger values
          // would wrap negative.
          a.data[2] = 125;
          a.animData[8] = 42;
          a.animData[10] = Globals.defaultAnimValue;
          // 65536 is bit 16, and flags is still 0 here, so this is the only bit set.
          a.flags |= 65536;
          // Called last, after the arrays and bit 16 are in place.
          a.applyDefaults();
          break;
        }
      case 2: {
          a.data = new byte[12];
          a.stats = new short[11];
          a.animData = new int[17];
          a.stateStep = 1;
          a.stats[2] = 64;
          // stats holds shorts, so 800 fits, but anything above 32767 would wrap.
          a.stats[3] = 800;
          a.stats[4] = 30;
          a.stats[5] = 25;
          a.data[11] = 0;
          break;
        }
      case 7: {
          a.stats = new short[7];
          a.timer = 0;
          break;
        }
      case 9: {
          a.data = new byte[11];
          a.stats = new short[21];
          a.animData = null;
          a.timer = 0;
          a.data[2] = 0;
          a.data[3] = 0;
          a.stats[15] = -1;
          a.stats[0] = -1;
          a.stats[1] = -1;
          a.stats[10] = -1;
          a.stats[11] = -1;
          a.stats[4] = 0;
          a.stats[5] = 0;
          a.state = 0;
          a.data[6] = 0;
          a.data[4] = -1;
          a.data[5] = 0;
          a.data[0] = 0;
          a.data[1] = 0;
          a.data[8] = 0;
          a.data[9] = 0;
          a.data[10] = 0;
          a.data[7] = 0;
          a.target = null;
          a.stats[2] = -1;
          a.stats[3] = 0;
          a.stats[6] = 100;
          a.stats[18] = -1;
          a.spriteId = 49;
          a.stats[12] = -1;
          a.stats[13] = -1;
          a.stats[7] = -1;
          a.stats[8] = -1;
          a.stats[14] = -1;
          a.stats[17] = -1;
          a.stateStep = 1;
          // 131072 is bit 17.
          a.flags |= 131072;
          // Copies stats[6], so it must stay after that store; both end up 100.
          a.stats[16] = a.stats[6];
          break;
        }
      case 10: {
          a.data = new byte[1];
          a.stats = new short[3];
          // Zero-length rather than null, so a length check passes but any indexed access throws.
          a.animData = new int[0];
          a.timer = 0;
          a.data[0] = 0;
          a.stats[0] = 0;
          a.stats[1] = -1;
          a.stats[2] = -1;
          break;
        }
      case 11: {
          a.animData = new int[16];
          a.stateStep = 1;
          break;
        }
      case 12: {
          // 8192 is bit 13.
          a.flags |= 8192;
          a.data = new byte[27];
          a.stats = new short[17];
          a.animData = new int[1];
          a.timer = 0;
          a.stateStep = 1;
          a.data[13] = 0;
          a.data[0] = -1;
          a.data[1] = -1;
          a.stats[5] = 70;
          a.data[14] = 0;
          a.data[15] = 0;
          a.data[16] = 0;
          a.data[17] = 0;
          a.data[18] = 0;
          a.data[19] = 0;
          a.data[2] = 0;
          a.data[20] = 0;
          a.data[21] = 0;
          a.data[22] = -1;
          a.data[25] = 0;
          a.data[4] = 0;
          a.data[5] = -1;
          a.data[6] = -1;
          a.stats[7] = -1;
          a.stats[8] = -1;
          a.stats[9] = -1;
          a.stats[10] = -1;
          a.stats[11] = 0;
          a.stats[12] = 0;
          a.animData[0] = 0;
          a.target = null;
          break;
        }
      case 13: {
          a.stats = new short[7];
          a.stateStep = 2;
          break;
        }
      case 15: {
          a.data = new byte[1];
          break;
        }
      case 19: {
          a.data = new byte[4];
          a.stats = new short[11];
          a.animData = new int[1];
          a.data[0] = -1;
          a.stateStep = 1;
          break;
        }
      case 31: {
          a.clearState();
          break;
        }
      case 32: {
          a.reset2();
          break;
        }
      case 33: {
          a.data = new byte[5];
          // Zero-length, not null, as with type 10's animData.
          a.stats = new short[0];
          a.animData = new int[17];
          // 16384 is bit 14.
          a.flags |= 16384;
          a.stateStep = 1;
          break;
        }
      case 34: {
          // 262144 is bit 18.
          a.flags |= 262144;
          a.data = new byte[4];
          a.stats = new short[3];
          a.stateStep = 1;
          break;
        }
      case 35: {
          // 32768 is bit 15, the same bit type 51 sets.
          a.flags |= 32768;
          a.data = new byte[7];
          a.stats = new short[26];
          a.timer = 0;
          a.stats[0] = -1;
          a.stats[1] = -1;
          a.stats[2] = 100;
          a.stats[5] = 0;
          a.stats[6] = 0;
          a.stats[7] = 0;
          a.stats[8] = 0;
          a.stats[9] = 0;
          a.stats[10] = 0;
          a.stats[11] = -1;
          a.stats[12] = -1;
          a.stats[13] = 0;
          a.stats[14] = 0;
          a.stats[15] = 0;
          a.stats[16] = -1;
          a.stats[17] = -1;
          a.stats[18] = 0;
          a.stats[23] = -1;
          a.stats[24] = -1;
          a.stats[25] = 0;
          a.data[0] = 0;
          a.data[4] = -1;
          a.stateStep = 1;
          a.data[2] = 0;
          a.target = null;
          break;
        }
      case 36: {
          a.animData = new int[4];
          a.spriteId = 35;
          a.stateStep = 1;
          break;
        }
      case 37: {
          a.data = new byte[2];
          a.stats = new short[16];
          a.animData = new int[5];
          a.spriteId = 36;
          a.stateStep = 1;
          break;
        }
      case 38: {
          a.stats = new short[2];
          a.spriteId = 37;
          a.stateStep = 1;
          break;
        }
      case 40: {
          // 524288 is bit 19.
          a.flags |= 524288;
          a.data = new byte[9];
          a.data[0] = -1;
          a.data[1] = -1;
          a.data[2] = -1;
          a.data[3] = -1;
          a.data[4] = -1;
          a.data[5] = -1;
          a.data[6] = -1;
          a.data[7] = -1;
          // data[8] is the only slot left at 0; the eight before it hold -1.
          a.data[8] = 0;
          a.stats = new short[3];
          a.stats[0] = -1;
          a.stats[1] = -1;
          a.stats[2] = -1;
          a.animData = new int[2];
          a.animData[0] = -1;
          a.animData[1] = -1;
          a.timer = 0;
          a.stateStep = 1;
          break;
        }
      case 41: {
          a.stats = new short[1];
          a.stats[0] = 100;
          a.timer = 0;
          a.spriteId = 0;
          a.stateStep = 1;
          a.state = 1;
          // setRetreat receives 1 only because state is assigned on the line above.
          this.setRetreat(a.state);
          break;
        }
      case 51: {
          a.data = new byte[1];
          a.data[0] = -1;
          a.stats = new short[6];
          a.stats[0] = -1;
          a.stats[1] = -1;
          a.stats[2] = -1;
          a.stats[3] = 60;
          a.stats[4] = 1;
          a.stats[5] = -1;
          a.animData = new int[5];
          a.animData[0] = 16;
          a.animData[1] = -1;
          a.animData[2] = 0;
          a.animData[3] = 0;
          a.animData[4] = 0;
          a.timer = 0;
          a.flags |= 32768;
          a.stateStep = 1;
          break;
        }
      case 52: {
          a.stats = new short[3];
          break;
        }
      case 53: {
          a.data = new byte[1];
          break;
        }
      case 200: {
          a.spriteId = 0;
          break;
        }
      case 201: {
          a.data = new byte[3];
          a.stateStep = 0;
          // Both coordinates start at Integer.MIN_VALUE rather than 0, as they also do for types
          // 202 and 204.
          a.posX = Integer.MIN_VALUE;
          a.posY = Integer.MIN_VALUE;
          break;
        }
      case 202: {
          a.stats = new short[2];
          a.spriteId = 11;
          a.stateStep = 2;
          a.posX = Integer.MIN_VALUE;
          a.posY = Integer.MIN_VALUE;
          break;
        }
      case 204: {
          a.spriteId = 16;
          a.stateStep = 0;
          a.posX = Integer.MIN_VALUE;
          a.posY = Integer.MIN_VALUE;
          break;
        }
      case 205: {
          a.stats = new short[51];
          a.animData = new int[1];
          a.stateStep = 0;
          break;
        }
    }
  }
}
