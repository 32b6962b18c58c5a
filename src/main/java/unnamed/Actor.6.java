package unnamed;

/**
 * Игровая сущность: состояние спрайта, параметры анимации и поведение по типу сущности.
 */
public final class Actor implements Renderable {

    /** Тип сущности; определяет поведение во всех switch'ах класса. */
    int type;
    int slot;
    int flags;
    /** Координаты сущности в мире. */
    int posX, posY;
    int state;
    /** Сырые данные сущности. */
    byte[] data;
    /** Числовые параметры сущности. */
    short[] stats;
    int[] animData;
    /** Кэш границ последнего вычисленного кадра. */
    private int[] scratch;
    /** Cached frame id/sprite for bounding cache invalidation. */
    private short targetIndex = -1, pendingY = -1;
    /** Cached mode used by the bounds cache. */
    private int cachedMode = 0;
    Actor target;
    public static int instanceCount;
    short facing;
    int spriteId;
    int delay;
    int frame;
    /** Frame-time accumulator that controls animation step rate. */
    private int accumulator;

    private static int[] actionCodes = {49, 1, 4, 4, 4, 47, 48, 4, 35, 4};
    private static int[] animIndex = {23, 4, 4, 23, 4, 4, 4};
    private static byte[] emoteIds = {21, 22};

    public static final int dirY[];

    private static byte[] collisionMap;

    private static byte[] dropTableB;

    private static byte[][] attackTable;

    private static short[][] colorTable;

    public static boolean debugEnabled;

    /**
     * Продвигает кадр анимации сущности на основе накопленного аккумулятора.
     */
    private void advanceFrame() {
        // Bit 0x1000 means hold on the last frame and 0x200 means the sequence just ended. With
        // both set the animation is frozen. An accumulator of 0 means nothing is playing.
        if (accumulator == 0 || (flags & 0x1200) == 0x1200) {
            return;  // Анимация не идёт или остановлена на последнем кадре
        }

        // The end flag lasts only until the next tick, so isFrameReady sees it for one step of a
        // looping animation. A held animation keeps the flag because the early return skips this
        // line.
        flags &= ~0x200;  // Сбросить флаг окончания анимации
        accumulator--;

        if (accumulator <= 0) {
            Animation animation = GameWorld.animations[spriteId];
            frame++;

            // Проверить конец анимации
            if (frame >= animation.getFrameCount(delay)) {
                if ((flags & 0x1000) != 0) {
                    // This keeps the frame at frameCount - 1, the last valid index. Together with
                    // the end flag, every later call returns at the top.
                    frame--;           // Зафиксировать на последнем кадре (без цикла)
                } else {
                    frame = 0;         // Циклическая анимация — с начала
                }

                flags |= 0x200;        // Пометить анимацию как завершённую
            }

            // Загрузить следующую длительность кадра
            accumulator = animation.getFrameDuration(delay, frame);
        }
    }

    private boolean isFrameReady() {
        // With no animation running, the actor counts as ready.
        if (accumulator == 0) {  //анимация не проигрывается
            return true;
        }

        return (flags & 0x200) != 0;
    }

    private void drawTo(Graphics graphics) {
        Animation animation = GameWorld.animations[spriteId];
        Animation.setGraphics(graphics);
        // The low three bits of flags are passed as the draw mode. The same bits are the mode in
        // the per-frame boxes below.
        animation.drawFrame(delay, frame, posX - GameWorld.cameraX, posY - GameWorld.cameraY, flags & 7);
    }

    /**
     * Возвращает экранные границы текущего кадра спрайта по позиции сущности.
     */
    public final int[] getScreenBounds() {
        Animation animation = GameWorld.animations[spriteId];
        // This always uses mode 0, so the low flag bits used by drawTo do not affect these bounds.
        return computeBounds(spriteId, animation.getFrameId(delay, frame), 0, posX, posY);
    }

    private int[] computeBounds(int sprite, int frameId, int mode, int x, int y) {
        // Проверить кэш: bounds уже вычислены для этих параметров?
        if (scratch == null || targetIndex == -1 || frameId != targetIndex || sprite != pendingY || mode != cachedMode) {
            // Кэш пуст или параметры изменились — пересчитать границы через Animation#computeFrameBounds.
            GameWorld.animations[sprite].computeFrameBounds(frameId, 0, 0, mode);
            targetIndex = (short) frameId;
            pendingY = (short) sprite;
            cachedMode = mode;

            if (scratch == null) {
                scratch = new int[4];
            }

            // scratch has four slots, so Animation.frameBounds must not be longer than four.
            System.arraycopy(Animation.frameBounds, 0, scratch, 0, Animation.frameBounds.length);
        }

        // Извлечь X1, Y1, X2, Y2 из кэша и смещить к экранной позиции.
        int[] bounds;
        (bounds = new int[4])[1] = scratch[1] + y;
        bounds[3] = scratch[3] + y;
        bounds[0] = scratch[0] + x;
        bounds[2] = scratch[2] + x;
        return bounds;
    }

    /**
     * Диспатчер по типу сущности: при включении выставляет подсказку действия,
     * при выключении сбрасывает её.
     *
     * @param enable true — показать действие сущности, false — сбросить
     */
    public final void applyAction(boolean enable) {
        switch (type) {
            case 2:
                updateSprite(enable);
                return;

            case 9:
                boolean enabled = enable;
                Actor self = this;
                if (enabled) {
                    byte kind = self.data[2];
                    short bits = self.stats[5];

                    // Подобрать иконку по kind
                    Icon icon = null;
                    // Kinds 2, 3 and any unlisted value leave icon null, and it is passed to the
                    // prompt as null.
                    switch (kind) {
                        case 0: icon = Font.createIcon(250, null);
                            break;
                        case 1: case 8: icon = Font.createIcon(251, null);
                            break;
                        case 4: icon = Font.createIcon(260, null);
                            break;
                        case 5: icon = Font.createIcon(255, null);
                            break;
                        case 6: icon = Font.createIcon(254, null);
                            break;
                        case 7: icon = Font.createIcon(261, null);
                            break;
                        case 9: icon = Font.createIcon(253, null);
                            break;
                        default:
                    }

                    int triggered = 0;

                    // Дополнительные проверки в зависимости от состояния
                    if (self.state == 5 && GameWorld.abilityLevels[5] > 0) {
                        if ((GameWorld.player.animData[10] & 0x8000000) != 0) {
                            GameWorld.setActionPrompt(icon, 0x08000000);
                            triggered = 1;
                        }
                    } else if ((bits & 0x1) != 0 || (bits & 0x40) != 0) {
                        if (self.hasTarget()) {
                            triggered = 1;
                            GameWorld.setActionPrompt(icon, 0x02000000);
                        }
                    }

                    if (triggered == 0 && self.state != 5 && self.state != 12) {
                        // The limit is half of stats[9], rounded down. With stats[9] = 7 the limit
                        // is 3, so stats[6] must be 2 or less.
                        if (self.stats[6] < (self.stats[9] >> 1) && GameWorld.abilityLevels[2] > 0) {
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
                boolean enabled2 = enable;
                Actor self2 = this;
                if (enabled2) {
                    if (self2.state == 0xd) {
                        GameWorld.setActionPrompt(self2.getIcon(), 1024);
                        return;
                    } else {
                        // Java uses only the low five bits of an int shift count, so
                        // promptBitShifts entries above 31 wrap around.
                        GameWorld.setActionPrompt(self2.getIcon(), 1 << GameWorld.promptBitShifts[GameWorld.mode]);
                        return;
                    }
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 19:
                boolean enabled3 = enable;
                Actor self3 = this;
                if (enabled3) {
                    // data[0] indexes trapPromptTexts directly, so it must lie within that array;
                    // a negative byte throws.
                    GameWorld.setActionPromptText(GameWorld.trapPromptTexts[self3.data[0]], 65536);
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
                boolean enabled4 = enable;
                Actor self4 = this;
                if (enabled4) {
                    // In states 5 to 7 the prompt shows without the player bit check. Any data[2]
                    // other than 0 or 1 shows nothing.
                    if (self4.state == 5 || self4.state == 6 || self4.state == 7) {
                        if (self4.data[2] == 0) {
                            GameWorld.setActionPromptText(349, 256);
                        } else if (self4.data[2] == 1) {
                            GameWorld.setActionPromptText(350, 256);
                        }
                    } else {
                        if ((GameWorld.player.animData[10] & 0x1000) != 0) {
                            if (self4.data[2] == 0) {
                                GameWorld.setActionPromptText(349, 4096);
                            } else if (self4.data[2] == 1) {
                                GameWorld.setActionPromptText(350, 4096);
                            }
                        }
                    }
                } else {
                    GameWorld.setActionPromptText(-1, 0);
                }
                return;

            case 35:
                enabled = enable;
                self = this;
                if (enabled) {
                    // checkScriptCondition runs only when data[2] is 2.
                    if (self.data[2] == 2 && self.checkScriptCondition()) {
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
     * Возвращает хитбокс сущности по её типу; null, если флаги скрывают сущность.
     */
    public final int[] getHitBox() {
        // 152 is 0x80 | 0x10 | 0x08. Any of these bits hides the hit and click boxes, while
        // getDrawBox checks only 0x10 | 0x08.
        if ((flags & 152) != 0) {
            return null;
        }

        switch (type) {
            case 0:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 2:
                byte frameOffset;
                // attackTable has four bytes per state in each data[3] row. Byte 3 is the hit
                // frame and byte 2 the click frame, so state 2 reads index 11 here and index 10 in
                // getClickBox. A negative byte means no box.
                if ((frameOffset = attackTable[data[3]][(state << 2) + 3]) < 0) {
                    return null;
                }

                return computeBounds(spriteId, frameOffset, 0, posX, posY);

            case 9:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 12:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);

            case 31:
                return getScanArea();
            case 32:
                return getScreenBounds();

            case 33:

                Actor self = this;
                Animation animation;
                // The sequence offset plus the frame gives a flat index. Masking with 255 reads
                // the frame id as unsigned, 0 to 255.
                int index = (animation = GameWorld.animations[self.spriteId]).sequenceOffsets[self.delay] + self.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return self.computeBounds(self.spriteId, frameId, self.flags & 7, self.posX, self.posY);
            case 34:
                return getScreenBounds();

            case 35:
                return getScriptBounds();
            case 40:
                if (state == 5) {
                    return null;
                }

                return findRoute();
            default:
                // Unlisted types fall back to the click box, which is also null for types it does
                // not handle.
                return getClickBox();
        }

    }

    /**
     * Возвращает бокс сущности для взаимодействия по её типу; null, если его нет.
     */
    public final int[] getClickBox() {
        if ((flags & 152) != 0) {
            return null;
        }

        switch (type) {
            case 0:
                // Квадрат ±4 px.
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 4, posY - 4, 8, 8);
            case 2:
                byte pose;
                // data[1] values 8, 10 and 12 never have a click box.
                if (data[1] != 8 && data[1] != 10 && data[1] != 12) {
                    Actor self = this;
                    if ((self.flags & 128) != 0) {
                        return null;
                    }

                    byte idx = self.data[3];

                    if ((pose = attackTable[idx][(self.state << 2) + 2]) < 0) {
                        return null;
                    }

                    if (self.data[1] == 6 && self.state != 0) {
                        // спец. исключение для типа 6
                        return null;
                    }

                    return self.computeBounds(self.spriteId, pose, 0, self.posX, self.posY);
                } else {
                    return null;
                }
            case 34:
                return getRegion();
            case 36: {
                // Бокс по текущему кадру спрайта.
                Actor self = this;
                Animation animation;
                int index = (animation = GameWorld.animations[self.spriteId]).sequenceOffsets[self.delay] + self.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return self.computeBounds(self.spriteId, frameId, self.flags & 7, self.posX, self.posY);
            }
            case 38: {
                // Выборка текущего кадра с точными границами.
                Actor self = this;
                Animation animation;
                int index = (animation = GameWorld.animations[self.spriteId]).sequenceOffsets[self.delay] + self.frame;
                int frameId = animation.sequenceFrames[index] & 255;
                return self.computeBounds(self.spriteId, frameId, self.flags & 7, self.posX, self.posY);
            }
            case 40:
                return findRoute();
            case 41:
            case 51:
                return getScreenBounds();
            default:
                return null;
        }
    }

    /**
     * Возвращает границы сущности по её типу: границы кадра спрайта или квадрат ±50 px.
     */
    public final int[] getHoverBox() {
        // Unlike the other boxes, this one ignores the hide flags, so hidden actors still have a
        // hover box.
        switch (type) {
            case 0:
                return getScreenBounds();
            case 2:  // Квадрат ±50 px.
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 50, posY - 50, 100, 100);
            case 3:
                // delay is passed directly as the frame id here, not as a sequence index.
                return computeBounds(spriteId, delay, flags & 7, posX, posY);
            case 9:
                return getScreenBounds();
            case 12:
                return getScreenBounds();
            case 15:
            case 16:
                return computeBounds(spriteId, delay, flags & 7, posX, posY);
            case 31:
                return getScreenBounds();
            case 32:
                return getScreenBounds();
            case 33:
                return getScreenBounds();
            case 34:
                return getScreenBounds();
            default:
                // По умолчанию — квадрат ±50 px.
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 50, posY - 50, 100, 100);
        }
    }

    private int getClickPriority() {
        int result = 1;
        // The priority is reset first so a value left by an earlier call never survives. It is set
        // again only when the result is 2.
        GameWorld.clickState.priority = 0;

        switch (type) {
            case 2: {
                // Исключить специальные типы.
                if (data[3] != 7 && data[3] != 10 && data[3] != 14 && data[3] != 15 && data[3] != 16 && data[3] != 17 && data[3] != 18 && data[3] != 20 && data[3] != 21 && data[3] != 13 && data[3] != 11) {
                    // For data[3] 5, state 0 gives 2, state 1 gives 0, and other states keep the
                    // default 1.
                    if (data[3] == 5) {
                        // Приоритет в зависимости от состояния.
                        if (state == 0) {
                            result = 2;
                            GameWorld.clickState.priority = 2;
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
                GameWorld.clickState.priority = 2;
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
                    GameWorld.clickState.priority = 2;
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
                Actor self = this;
                Animation animation = GameWorld.animations[self.spriteId];
                if (self.data[1] == 7) {
                    // data[2] 3 puts an 8 by 24 box left of the position, from posX - 14, and 1
                    // puts it to the right, from posX + 10. Other values have no box.
                    if (self.data[2] == 3) {
                        return GameWorld.toBounds(GameWorld.rectBuffer, self.posX - 14, self.posY - 60, 8, 24);
                    }
                    if (self.data[2] == 1) {
                        return GameWorld.toBounds(GameWorld.rectBuffer, self.posX + 10, self.posY - 60, 8, 24);
                    }
                    return null;
                }
                // Only data[1] 13 with data[3] 16 gets the fixed 66 by 44 box, which starts at
                // posY and extends below it.
                if (self.data[1] != 13 || self.data[3] != 16) {
                    if (self.data[1] == 5 || self.data[1] == 2 || self.data[1] == 4) {
                        return self.computeBounds(self.spriteId, animation.getFrameId(self.delay, self.frame), 0, self.posX, self.posY);
                    }
                    // getClickPriority also writes clickState.priority, and getClickBox can return
                    // null.
                    if (self.getClickPriority() == 1) {
                        return self.getClickBox();
                    }
                    return self.computeBounds(self.spriteId, animation.getFrameId(self.delay, self.frame), 0, self.posX, self.posY);
                }
                return GameWorld.toBounds(GameWorld.rectBuffer, self.posX - 33, self.posY, 66, 44);
            }
            case 9:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);
            case 12:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 6, posY - 6, 12, 12);
            case 19: {
                Actor self = this;
                Animation animation = GameWorld.animations[self.spriteId];
                if (self.data[0] == 35) {
                    return GameWorld.toBounds(GameWorld.rectBuffer, self.posX - 10, self.posY - 107, 20, 20);
                }
                return self.computeBounds(self.spriteId, animation.getFrameId(self.delay, self.frame), 0, self.posX, self.posY);
            }
            case 31:
                return getScanArea();
            case 32:
                return getScreenBounds();
            case 34:
                return getRegion();
            case 35:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 20, posY - 20, 40, 40);
            case 40:
                return getScreenBounds();
            case 41:
                return getScreenBounds();
            case 51:
                return GameWorld.toBounds(GameWorld.rectBuffer, posX - 40, posY - 40, 80, 80);
            default:
                return getScreenBounds();
        }
    }
}
