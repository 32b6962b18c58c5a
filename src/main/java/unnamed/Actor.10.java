package unnamed;

/**
 * A world entity advanced by tick. data and stats are index-addressed slots whose roles come from
 * how tick reads them.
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
   private int[] scratch;
   private short targetIndex = -1;
   private short pendingY = -1;
   Actor target;
   public static int instanceCount;
   short facing;
   int spriteId;
   int delay;
   int frame;
   public static final int[] dirTable;
   private static int[][] rangeTable;
   private static int[][] aimOffsets;
   private static byte[][][] frameData;
   private static byte[] alphaData;
   private static int[] lengthTable;
   private static byte[][] animFrames;
   private static byte[][] spriteData;
   private static short[] shortTable;
   private static byte[][] attackTable;
   private static short[][] colorTable;
   public static int[][] delays;
   public static boolean debugEnabled;
   private static int[] angleLimits;
   private static int[] atan2Table;
   private static int[] penaltyTable;

   /**
    * This is the per-tick update: countdowns and flag bits first, then targeting, engagement and
    * the waypoint route, then the behaviour of the current state. States 0 and 3 skip the
    * targeting block, and most states move on through setState2.
    */
   private void tick() {
      // flag 64 suspends all updates
      if ((flags & 64) == 0) {
         Actor me = this;
         timer++;
         if (stats[12] > 0) {
            stats[12]--;
            if (stats[8] != -1) {
               alignProjectiles(2);
            }

            if (stats[12] == 0) {
               clearProjectiles();
            }
         }

         // Bit 4 of data[16] is read before the reset below clears the byte, so a blocked actor
         // stays blocked even after stats[11] has run out. Bits 8 and 2 survive the reset through
         // their own copies.
         boolean wasBlocked = (data[16] & 4) != 0;
         if (stats[11] > 0) {
            stats[11]--;
            if (stats[7] != -1) {
               alignProjectiles(4);
            }
         } else {
            boolean keepBit3 = (data[16] & 8) != 0;
            boolean keepBit1 = (data[16] & 2) != 0;
            // When stats[11] runs out, data[16] is cleared except for bits 8 and 2, and bit 4 is
            // restored below.
            data[16] = 0;
            if (keepBit3) {
               data[16] |= 8;
            }

            if (keepBit1) {
               data[16] |= 2;
            }
         }

         if (wasBlocked) {
            data[16] |= 4;
            if (stats[9] != -1) {
               alignProjectiles(1);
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
            me = this;
            if (me.isOnScreen()) {
               // A target other than type 0 is swapped for the player when the player is at range
               // 0. data[18] and data[20] are cleared, so neither cooldown holds back the switch.
               if (me.target != null && me.target.type != 0 && me.rangeTo(GameWorld.player) == 0) {
                  me.target = GameWorld.player;
                  me.data[18] = 0;
                  me.data[20] = 0;
               }

               if (me.target != null && !me.isTargetable(me.target)) {
                  me.target = null;
                  me.findTarget();
               }
            }

            // In game mode 3 the player is never kept as a target, and engagement is dropped on
            // every processed tick.
            if (GameWorld.gameMode == 3 && me.target == GameWorld.player) {
               me.data[2] = 0;
               me.data[25] = 0;
               me.target = null;
            } else if (me.data[2] == 2) {
               if (me.target == null) {
                  if (me.data[20] <= 0) {
                     me.data[2] = 0;
                     me.data[25] = 0;
                     me.target = null;
                  }
               } else {
                  me.data[2] = 1;
                  me.data[25] = 30;
               }
            } else if (me.data[2] == 0) {
               if (me.target != null) {
                  me.data[2] = 1;
                  me.data[25] = 30;
               }
            } else if (me.data[2] == 1 && me.state != 14 && me.state != 13 && me.state != 12) {
               // An off-screen type-0 target uses the same countdown but only clears the target.
               // On the next processed tick data[25] is already negative, so the branch below
               // resets data[2] at once.
               if (me.target != null && me.target.type == 0 && !me.isOnScreen() && me.state != 0 && me.state != 3) {
                  me.data[25]--;
                  if (me.data[25] < 0) {
                     me.target = null;
                  }
               } else if (me.target == null) {
                  // This counts down from the 30 set on engagement. Reaching -1 takes 31 processed
                  // ticks, after which data[2] returns to 0 and the waypoint route may resume.
                  me.data[25]--;
                  if (me.data[25] < 0) {
                     me.data[2] = 0;
                     if (me.stats[4] > 0) {
                        me.snapToLinked();
                        Actor node;
                        // follow the waypoint chain while the home point stays close; leave it once it is not
                        boolean moveOn;
                        if (!GameWorld.withinDistance(me.stats[0], me.stats[1], me.posX, me.posY, 3)) {
                           moveOn = true;
                        } else if (!GameWorld.reachableWithin(me.stats[0], me.stats[1], me.posX, me.posY, 6)) {
                           moveOn = true;
                        } else {
                           moveOn = false;
                           if ((node = GameWorld.actorById(me.stats[4])) != null) {
                              int startSlot = node.slot;
                              while (node.stats[2] >= 0) {
                                 me.snapToLinked();
                                 // startSlot ends the walk when the chain of stats[2] links leads
                                 // back to where it began, so a cyclic chain cannot loop forever.
                                 if ((node = GameWorld.actorById(me.stats[4])) == null || node.slot == startSlot) {
                                    break;
                                 }

                                 if (!GameWorld.withinDistance(me.stats[0], me.stats[1], me.posX, me.posY, 3)
                                       || !GameWorld.reachableWithin(me.stats[0], me.stats[1], me.posX, me.posY, 6)) {
                                    moveOn = true;
                                    break;
                                 }
                              }
                           }
                        }

                        if (moveOn && (node = GameWorld.actorById(me.stats[4])) != null) {
                           me.stats[4] = node.stats[2];
                           node = GameWorld.actorById(me.stats[4]);
                           // The short in stats[0] is cast to byte, so values outside -128..127
                           // wrap.
                           me.data[20] = (byte)node.stats[0];
                           me.setPosition((short)node.posX, (short)node.posY);
                           me.setPriority(getDirection(me.stats[0] - me.posX, me.stats[1] - me.posY));
                           me.setState2(2);
                        }
                     }
                  }
               } else {
                  me.data[25] = 30;
               }
            }

            me = this;
            if (data[15] > 0) {
               me.data[15]--;
            }

            // Flag 32 freezes the data[18], data[20] and data[4] countdowns.
            if ((me.flags & 32) == 0 && me.data[2] == 1) {
               if (me.data[18] > 0) {
                  me.data[18]--;
               }

               if (me.data[20] > 0) {
                  me.data[20]--;
               }

               if (me.data[4] > 0) {
                  me.data[4]--;
               }
            } else if ((me.flags & 32) == 0 && me.data[2] == 2 && me.data[20] > 0) {
               me.data[20]--;
            }

            // stats[3] decays by one per processed tick until it equals stats[2]. This step never
            // takes it below stats[2].
            if (me.stats[3] > me.stats[2]) {
               me.stats[3]--;
            }

            Actor animation = me;
            int direction = GameWorld.sprites[animation.spriteId].directionOf(animation.delay, animation.frame);
            int[] boxParts = GameWorld.sprites[animation.spriteId].pointAt(direction, animation.posX, animation.posY);
            // The sprite point is cached in stats[13] and stats[14]. State 11 spawns its
            // projectile 40 units above it.
            animation.stats[13] = (short)boxParts[0];
            animation.stats[14] = (short)boxParts[1];
            if (animation.hasAttachment()) {
               Actor statusbar;
               if ((statusbar = GameWorld.actorById(animation.stats[10])) != null) {
                  statusbar.posX = animation.posX;
                  // The attachment follows the actor one unit lower in y each tick. With no
                  // attachment, stats[10] is reset to -1 so later lookups by id find nothing.
                  statusbar.posY = animation.posY + 1;
               }
            } else {
               animation.stats[10] = -1;
            }
         }

         switch (state) {
            case 0:
               break;
            case 1: {
               Actor chaser = this;
               if (chaser.target == null && chaser.isOnScreen()) {
                  chaser.findTarget();
               }

               if (chaser.target != null && chaser.canReach(chaser.target, chaser.posX, chaser.posY)) {
                  boolean inMelee = chaser.isInMeleeRange(chaser.target);
                  if (!chaser.hasAttachment() && (chaser.flags & 32) == 0 && chaser.data[2] != 2) {
                     if (chaser.data[2] == 1 && chaser.data[18] <= 0 && chaser.canAttack(chaser.target) && inMelee) {
                        chaser.updateFrame();
                        return;
                     }

                     if (!inMelee) {
                        if (chaser.data[2] == 1) {
                           int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                           short[] distance;
                           // At range 0 the approach offset comes from column 0 of aimOffsets,
                           // otherwise from column 2. data[13] records the range-0 case, so state
                           // 2 adds 3 to its step and uses frame base 48.
                           if ((distance = chaser.findPathTo(chaser.rangeTo(chaser.target) == 0 ? aimOffsets[chaser.data[8]][0] : aimOffsets[chaser.data[8]][2], chaser.target, angles, true)) != null) {
                              chaser.setPosition(distance[0], distance[1]);
                              if (chaser.rangeTo(chaser.target) == 0) {
                                 chaser.data[13] = 1;
                              } else {
                                 chaser.data[13] = 0;
                              }

                              chaser.setState2(2);
                              return;
                           }

                           chaser.updateFrame();
                           return;
                        }
                     } else {
                        if (chaser.data[2] == 1 && chaser.data[18] <= 0) {
                           chaser.updateFrame();
                           return;
                        }

                        if ((chaser.data[24] & 8) != 0 && chaser.data[20] <= 0) {
                           int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                           short[] distance;
                           if ((distance = chaser.findPathTo(aimOffsets[chaser.data[8]][1], chaser.target, angles, true)) != null) {
                              chaser.setPosition(distance[0], distance[1]);
                              if (chaser.rangeTo(chaser.target) == 0) {
                                 chaser.data[13] = 1;
                              } else {
                                 chaser.data[13] = 0;
                              }

                              chaser.setState2(2);
                              // When data[8] is 3 the actor waits the full data[11] before
                              // repositioning again, others wait a quarter: data[11] of 40 gives
                              // 10.
                              if (chaser.data[8] == 3) {
                                 chaser.data[20] = chaser.data[11];
                                 return;
                              }

                              chaser.data[20] = (byte)(chaser.data[11] >> 2);
                           }
                        }
                     }
                  }

                  return;
               }

               chaser.target = null;
               if (chaser.stats[4] > 0 && chaser.data[2] == 0) {
                  if (chaser.data[20] <= 0) {
                     Actor anotherOne;
                     if ((anotherOne = GameWorld.actorById(chaser.stats[4])) != null) {
                        if (chaser.stats[0] == chaser.posX && chaser.stats[1] == chaser.posY) {
                           chaser.stats[4] = anotherOne.stats[2];
                           anotherOne = GameWorld.actorById(chaser.stats[4]);
                           chaser.data[20] = (byte)anotherOne.stats[0];
                        }

                        if (chaser.isPathClear(anotherOne, chaser.posX, chaser.posY)) {
                           chaser.setPosition((short)anotherOne.posX, (short)anotherOne.posY);
                           chaser.setPriority(getDirection(chaser.stats[0] - chaser.posX, chaser.stats[1] - chaser.posY));
                           chaser.setState2(2);
                        }
                     }
                     return;
                  }

                  if (chaser.data[20] > 0) {
                     chaser.data[20]--;
                  }
               }
               return;
            }
            case 2: {
               Actor chaser = this;
               if (chaser.target != null && chaser.canReach(chaser.target, chaser.posX, chaser.posY)) {
                  if (chaser.rangeTo(chaser.target) == 0) {
                     chaser.data[20] = 0;
                     chaser.data[18] = 0;
                  }

                  if (chaser.data[20] <= 0 && (chaser.isInMeleeRange(chaser.target) || chaser.rangeTo(chaser.target) == 0)) {
                     if (chaser.data[18] <= 0 && chaser.data[2] == 1) {
                        chaser.updateFrame();
                        return;
                     }

                     chaser.faceTowards(chaser.target);
                     // This is three quarters of data[11], with the shift rounding the quarter
                     // down: 40 gives 30, 10 gives 8.
                     chaser.data[20] = (byte)(chaser.data[11] - (chaser.data[11] >> 2));
                     chaser.setState2(1);
                     return;
                  }

                  int what = rangeTable[chaser.data[8]][0];
                  if (!chaser.moveTowards(chaser.data[13] == 1 ? what + 3 : what, true)) {
                     if (chaser.data[18] <= 0 && chaser.data[2] == 1) {
                        chaser.setPosition((short)chaser.posX, (short)chaser.posY);
                        chaser.updateFrame();
                        return;
                     }

                     chaser.faceTowards(chaser.target);
                     chaser.data[20] = (byte)(chaser.data[11] - (chaser.data[11] >> 2));
                     chaser.setState2(1);
                     return;
                  }

                  if (chaser.data[13] == 1) {
                     if (chaser.delay != 48 + chaser.getPriority()) {
                        chaser.setFrame(48 + chaser.getPriority());
                        return;
                     }
                  } else if (chaser.delay != 0 + chaser.getPriority()) {
                     chaser.setFrame(0 + chaser.getPriority());
                  }
                  return;
               }

               chaser.target = null;
               if (chaser.stats[4] > 0 && chaser.data[2] == 0) {
                  if (!chaser.findTarget()) {
                     // Roaming without a target uses three quarters of the range, rounded down: 8
                     // gives 6.
                     if (!chaser.moveTowards(rangeTable[chaser.data[8]][0] * 3 / 4, false)) {
                        chaser.setState2(1);
                     }

                     return;
                  }

                  chaser.setState2(1);
                  chaser.setPosition((short)chaser.posX, (short)chaser.posY);
                  return;
               }

               chaser.setState2(1);
               chaser.setPosition((short)chaser.posX, (short)chaser.posY);
               return;
            }
            case 3: {
               Actor chaser = this;
               if (chaser.target != null && chaser.canAttack(chaser.target) && chaser.canReach(chaser.target, chaser.posX, chaser.posY)) {
                  chaser.setState2(15);
               }
               return;
            }
            case 4: {
               Actor chaser = this;
               if (chaser.target == null) {
                  chaser.setState2(1);
                  chaser.data[2] = 0;
                  chaser.data[25] = 0;
                  return;
               }

               if (chaser.stats[12] > 0) {
                  return;
               }

               int what = 0;
               // jump to a spot beside the target, leaving an effect at the old position
               if ((chaser.target.flags & 196608) != 0 && (chaser.data[24] & 4) != 0 && chaser.rangeTo(chaser.target) == 0) {
                  int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                  short[] distance;
                  if ((distance = chaser.findPathTo(GameWorld.randomBetween(aimOffsets[chaser.data[8]][1], aimOffsets[chaser.data[8]][0]), chaser.target, angles, true)) != null) {
                     chaser.setPosition(distance[0], distance[1]);
                     Actor effect = GameWorld.createEffect(204);
                     effect.posX = chaser.posX;
                     effect.posY = chaser.posY;
                     effect.setFrame(7);
                     GameWorld.addActor(effect);
                     // The effect copies posX and posY before these lines overwrite them, so it
                     // marks the spot left behind. Keep this order.
                     chaser.posX = distance[0];
                     chaser.posY = distance[1];
                     chaser.setState2(15);
                     chaser.data[18] = 0;
                     chaser.data[20] = 0;
                     what = 1;
                  }
               }

               if (what == 0) {
                  int deathFrame = chaser.getPriority();
                  chaser.faceTowards(chaser.target);
                  if (deathFrame != chaser.getPriority()) {
                     // setFrame restarts the clip, so the frame counter is saved and put back.
                     // Turning to a new facing only swaps the direction set, without restarting
                     // the animation. The same pattern recurs with bases 12, 36 and 4.
                     int savedFrame = chaser.frame;
                     chaser.setFrame(8 + chaser.getPriority());
                     chaser.frame = savedFrame;
                  }

                  int monsterLevel;
                  // Attack frames other than 0 and 1 wait out the data[14] countdown. Frames 0 and
                  // 1 wait for the animation instead.
                  if ((monsterLevel = chaser.currentFrameIndex()) != 0 && monsterLevel != 1) {
                     chaser.data[14]--;
                     if (chaser.data[14] <= 0) {
                        chaser.setState2(5);
                     }
                  } else if (chaser.isFrameReady()) {
                     chaser.setState2(5);
                  }
               }
               return;
            }
            case 5: {
               Actor chaser = this;
               if (stats[12] <= 0) {
                  if (chaser.target != null) {
                     int deathFrame = chaser.getPriority();
                     chaser.faceTowards(chaser.target);
                     if (deathFrame != chaser.getPriority()) {
                        int savedFrame = chaser.frame;
                        chaser.setFrame(12 + chaser.getPriority());
                        chaser.frame = savedFrame;
                     }
                  }

                  if (chaser.isFrameReady()) {
                     int monsterLevel = chaser.currentFrameIndex();
                     if (chaser.attackTarget(chaser.target, monsterLevel)) {
                        monsterLevel = chaser.currentFrameIndex();
                        if (monsterLevel != 0 && monsterLevel != 1) {
                           chaser.setState2(7);
                           return;
                        }

                        chaser.setState2(6);
                        return;
                     }

                     chaser.setState2(1);
                  }
               }
               return;
            }
            case 6: {
               Actor chaser = this;
               if (chaser.target == null) {
                  chaser.setState2(1);
                  chaser.data[2] = 0;
                  chaser.data[25] = 0;
                  return;
               }

               if (chaser.stats[12] > 0) {
                  return;
               }

               int what = 0;
               if ((chaser.target.flags & 196608) != 0 && (chaser.data[24] & 4) != 0 && chaser.rangeTo(chaser.target) == 0) {
                  int[] angles = {60, 45, 30, 15, 0, -15, -30, -45, -60};
                  short[] distance;
                  if ((distance = chaser.findPathTo(GameWorld.randomBetween(aimOffsets[chaser.data[8]][1], aimOffsets[chaser.data[8]][0]), chaser.target, angles, true)) != null) {
                     chaser.setPosition(distance[0], distance[1]);
                     Actor statusEffect = GameWorld.createEffect(204);
                     statusEffect.posX = chaser.posX;
                     statusEffect.posY = chaser.posY;
                     statusEffect.setFrame(7);
                     GameWorld.addActor(statusEffect);
                     chaser.posX = distance[0];
                     chaser.posY = distance[1];
                     chaser.setState2(15);
                     chaser.data[18] = 0;
                     chaser.data[20] = 0;
                     what = 1;
                  }
               }

               if (what == 0) {
                  if (chaser.target != null) {
                     int deathFrame = chaser.getPriority();
                     chaser.faceTowards(chaser.target);
                     if (deathFrame != chaser.getPriority()) {
                        int savedFrame = chaser.frame;
                        chaser.setFrame(36 + chaser.getPriority());
                        chaser.frame = savedFrame;
                     }
                  }

                  chaser.data[14]--;
                  if (chaser.data[14] <= 0) {
                     int deathFrame = chaser.currentFrameIndex();
                     // look up the entry after the current one in the frame sequence
                     byte nextFrame = -1;
                     if (chaser.data[0] != -1 && chaser.data[1] != -1) {
                        short s = (short)((short)chaser.data[1] + 1);
                        if (s < frameData[chaser.data[8]][chaser.data[0]].length) {
                           nextFrame = frameData[chaser.data[8]][chaser.data[0]][s];
                        }
                     }

                     // nextFrame stays -1 when there is no sequence or the current entry is the
                     // last. Only a following entry of 0 or 1 attacks again; anything else picks
                     // another attack frame.
                     if (nextFrame == 0 || nextFrame == 1) {
                        if (chaser.attackTarget(chaser.target, deathFrame)) {
                           if (chaser.data[8] == 3) {
                              chaser.advanceToFrame();
                              return;
                           }

                           chaser.resetIdleAnim();
                           return;
                        }

                        chaser.setState2(1);
                        return;
                     }

                     chaser.chooseAttackFrame();
                  }
               }
               return;
            }
            case 7: {
               Actor chaser = this;
               if (isFrameReady()) {
                  chaser.chooseAttackFrame();
               }
               return;
            }
            case 8: {
               Actor chaser = this;
               if (isFrameReady() && !chaser.checkDeath()) {
                  chaser.data[18] = 0;
                  if (chaser.stats[12] > 0) {
                     chaser.data[20] = (byte)chaser.stats[12];
                  } else {
                     // This needs data[17] of at least 3 and a target without flag 16384. data[17]
                     // is then reset, so the count starts over.
                     if (chaser.data[17] > 2 && chaser.startCooldown() && chaser.target != null && (chaser.target.flags & 16384) == 0) {
                        chaser.data[17] = 0;
                        chaser.data[0] = 8;
                        chaser.data[1] = 0;
                        int deathFrame = chaser.currentFrameIndex();
                        // data[14] is loaded from the rangeTable column for the mapped frame index
                        // and counted down in state 4.
                        chaser.data[14] = (byte)rangeTable[chaser.data[8]][mapFrameIndex(deathFrame)];
                        chaser.setState2(4);
                        return;
                     }

                     // && binds tighter than ||. Keep attacking when engaged on the player, or
                     // when holding any target other than the player.
                     if (chaser.data[2] == 1 && chaser.target == GameWorld.player || chaser.target != null && chaser.target != GameWorld.player) {
                        chaser.updateFrame();
                        return;
                     }
                  }

                  chaser.setState2(1);
               }
               return;
            }
            case 9: {
               Actor chaser = this;
               if (stats[11] <= 0 && (chaser.data[16] & 2) == 0) {
                  chaser.clearProjectiles();
                  // Both cooldowns restart at 20 after recovering.
                  chaser.data[18] = chaser.data[20] = 20;
                  chaser.setState2(1);
                  return;
               }

               chaser.alignProjectiles(4);
               if (!chaser.moveTowards(3, false)) {
                  if (chaser.data[20] <= 0) {
                     chaser.stepAside(chaser.target, 25, 2);
                     chaser.setFrame(0 + chaser.getPriority());
                     // Another step aside waits until data[20], set to 10 here, has counted down.
                     chaser.data[20] = 10;
                     return;
                  }

                  chaser.setFrame(4 + chaser.getPriority());
               }
               return;
            }
            case 10: {
               Actor chaser = this;
               if (stats[11] > 0 && ((chaser.data[16] & 2) == 0 || !chaser.isFrameReady())) {
                  if (chaser.moveTowards(chaser.data[3], false)) {
                     // Each successful move halves data[3], so the push slows: 16, 8, 4, 2, 1, 0.
                     chaser.data[3] >>= 1;
                  }
               } else if (!chaser.checkDeath()) {
                  chaser.setState2(11);
                  return;
               }
               return;
            }
            case 11: {
               Actor chaser = this;
               if (!chaser.isFrameReady()) {
                  return;
               }

               if (chaser.target != null) {
                  chaser.faceTowards(chaser.target);
               }

               if (chaser.stats[12] > 0) {
                  chaser.setState2(1);
                  return;
               }

               if ((chaser.data[16] & 2) != 0) {
                  chaser.setState2(9);
                  return;
               }

               if ((chaser.data[16] & 8) != 0) {
                  // This gives 15 ticks in state 9. State 9 leaves only once stats[11] is spent
                  // and bit 2 of data[16] is clear.
                  chaser.stats[11] = 15;
                  chaser.setState2(9);
                  // & -9 clears only bit 8, so this projectile is spawned once.
                  chaser.data[16] = (byte)(chaser.data[16] & -9);
                  chaser.spawnProjectile(chaser.stats[13], chaser.stats[14] - 40, 15, 4);
                  return;
               }

               chaser.setState2(1);
               return;
            }
            case 12: {
               Actor chaser = this;
               // The attachment in stats[10] is removed on every tick spent in state 12, not just
               // once.
               Actor statusEffect = GameWorld.actorById(stats[10]);
               if (statusEffect != null) {
                  GameWorld.removeActor(statusEffect);
               }

               if (chaser.isFrameReady()) {
                  chaser.clearProjectiles();
                  // With data[26] at 1 the actor waits 75 ticks in state 13 before state 16. When
                  // data[8] is 3 and data[26] is not 1, it stays in state 12.
                  if (chaser.data[26] == 1) {
                     chaser.stats[11] = 75;
                     chaser.setState2(13);
                     return;
                  }

                  if (chaser.data[8] != 3) {
                     chaser.setState2(16);
                  }
               }
               return;
            }
            case 13: {
               Actor chaser = this;
               if (stats[11] <= 0) {
                  chaser.clearProjectiles();
                  // The world's tracking is cleared only if it pointed at this actor.
                  if (chaser == GameWorld.trackedActor) {
                     GameWorld.trackedActor = null;
                     GameWorld.setTracking(-1, 0);
                  }

                  if (chaser.stats[6] != -1) {
                     GameWorld.setValue(chaser.stats[6], 0);
                     // Reset to -1 so state 16 does not write the value a second time.
                     chaser.stats[6] = -1;
                  }

                  chaser.setState2(16);
               }
               return;
            }
            case 14: {
               Actor chaser = this;
               if (chaser.target != null) {
                  int deathFrame = chaser.getPriority();
                  chaser.faceTowards(chaser.target);
                  if (deathFrame != chaser.getPriority()) {
                     int savedFrame = chaser.frame;
                     chaser.setFrame(4 + chaser.getPriority());
                     chaser.frame = savedFrame;
                  }
               }
               return;
            }
            case 15: {
               Actor chaser = this;
               if (isFrameReady()) {
                  chaser.setState2(1);
               }
               return;
            }
            case 16: {
               Actor chaser = this;
               if (isFrameReady()) {
                  if (chaser.stats[6] != -1) {
                     GameWorld.setValue(chaser.stats[6], 0);
                  }

                  // spawn the first dropped item marked in the bit mask
                  int deathFrame;
                  if ((deathFrame = chaser.animData[0]) > 0) {
                     // Only bits 0 to 21 are scanned, and the lowest set bit gives the item id. A
                     // zero or negative mask drops nothing.
                     for (int identifier = 0; identifier < 22; ++identifier) {
                        if ((deathFrame & 1 << identifier) != 0) {
                           boolean cell = true;
                           if (GameWorld.isBlocked(chaser.posX, chaser.posY)) {
                              short[] distance;
                              // If the spot is blocked and no free spot turns up within 30,
                              // nothing is dropped.
                              if ((distance = chaser.findFreeSpot(30, chaser, 0)) != null) {
                                 chaser.posX = distance[0];
                                 chaser.posY = distance[1];
                              } else {
                                 cell = false;
                              }
                           }

                           if (cell) {
                              Actor monster = new Actor(19);
                              monster.spawn((short)identifier, chaser.posX, chaser.posY, chaser.posX, chaser.posY, -1);
                              monster.update2();
                              GameWorld.addActor(monster);
                           }
                           break;
                        }
                     }
                  }

                  // Removal happens whether or not an item was spawned.
                  GameWorld.removeActor(chaser);
               }
               break;
            }
            default:
               break;
         }
      }
   }
}
