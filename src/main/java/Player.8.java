import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game flow state: battle entry, task tracking, inventory counting, and the HUD drawing
// helpers for text, numbers and task lists.
public final class Player implements Renderable {
    public boolean hasPendingDialog;
    public int selectedIndex;
    public int stepCount;
    public byte blinkTimer;
    public int tickCount = 0;
    public int lineHeight = 34;
    public int markX;
    public int markY;
    public GameScreen game;
    public Scene levelRoot;
    public Scene alertPage;
    public Scene altPanel;
    public Scene battleMenu;
    public Scene backButton;
    public Scene challengePage;
    public Scene closeButton;
    public Scene messageMenu;
    public Scene activeMenu;
    public int dialogMode = 0;
    public String[][] buttonLabels = {{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"}, {"确认退出"}};
    public Image cursorImage;
    public int phase;
    public int[] itemIds;
    public int itemCount;
    public int dazeTimer = 1;
    public int animFrame;
    public int animLength = 4;
    public int iconState;
    public int iconTimer = 10;
    public int panelTop = 138;
    public int selectedTask;
    public int[][][] taskRequirements;
    public int lastCompletedTask = -1;
    public int messageTimer = 0;
    public String confirmText;
    public String[] jobTitles = {"大厨", "魔术师", "图鉴师", "宠物师", "训练师", "村长"};
    public int eventCode;
    public int[] cardIds = {0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
    public int bonusCount;
    public int bonusTimer;
    public int dialogSpeed = 2;
    public int optionIndex;
    public int optionCount;
    public int optionOffset;
    public Image[] cardImages;
    public int collectedCount;
    public int countdown;
    public int scoreValue;
    public String[] hintTexts;
    public int hintIndex = 0;
    public int lastSavedAt;
    public int gridOffset;
    public int subState;
    public int battleStep;
    public int battleDelay;
    public String[] menuLabels;
    public int menuSelection;
    public int counterIndex;
    public int returnState;
    public int returnSub;

    public static void setChildText(Scene parent, String name, String text, int value) {
        Scene child = parent.findChild(name);
        // A missing child is silently skipped.
        if (null != child) {
            child.setText(text);
            child.setValue(value);
        }
    }

    public final void setMenuLabels(String[] strArr, int i) {
        this.menuLabels = strArr;
        this.menuSelection = i;
    }

    private void stepBattleEntry() {
        switch (this.battleStep) {
            case 0:
                // Step 0 arms a 30-tick delay. The screen switch happens on a later call in step
                // 1.
                this.battleStep = 1;
                this.battleDelay = 30;
                return;
            case 1:
                // Levels 9, 10, 24 and 25 go to screen state 4, and all other levels go to state
                // 2.
                if (this.game.level == 9 || this.game.level == 10 || this.game.level == 24 || this.game.level == 25) {
                    this.game.screenState = 4;
                } else {
                    this.game.screenState = 2;
                }
                this.phase = 0;
                this.activeMenu = this.battleMenu;
                // Reset so the next battle entry starts again from step 0.
                this.battleStep = 0;
                return;
            default:
                return;
        }
    }

    // Caps counter 37 at 99999 outside the listed phases.
    private void clampCurrency() {
        if (this.phase != 35 && this.phase != -2 && this.phase != -1) {
            if (!(this.phase == 12 || this.phase == 13 || this.phase == 5 || this.phase == 16)) {
                if (this.phase != 15) {
                    if (!(this.phase == 17 || this.phase == 27)) {
                        // Counter 37 is the one addItem never stores as a slot. It is only clamped
                        // while none of the listed phases is active.
                        int i2 = this.game.levelRoot.cells[0][0].counts[37];
                        if (i2 >= 100000) {
                            this.game.levelRoot.cells[0][0].counts[37] = 99999;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    // Chooses where the guide arrow points (animLength) and how it is drawn (iconState).
    private void updateIndicator() {
        // iconTimer 10 means idle. Starting an indicator sets it to 4, and it then counts down by
        // one per call until it stops at 0.
        if (this.iconTimer < 10 && this.iconTimer > 0) {
            this.iconTimer--;
        }
        // Levels 9 and 24 always show the right-edge arrow.
        if (this.game.level != 9 && this.game.level != 24) {
            if ((this.game.level == 5 && this.game.levelRoot.cells[21][0].attrs[1] == 14) || (this.game.level == 10 && this.game.levelRoot.cells[22][0].attrs[1] == 14) || (this.game.level == 15 && this.game.levelRoot.cells[23][0].attrs[1] == 14) || (this.game.level == 20 && this.game.levelRoot.cells[20][0].attrs[1] == 14) || (this.game.level == 25 && this.game.levelRoot.cells[24][0].attrs[1] == 14)) {
                // animLength picks the target: 0 means an edge arrow only, 1 is cell 80, 2 is cell
                // 79, 3 is cell 78, 4 is cell 75, and 5 means none.
                this.animLength = 0;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                // Level 20 always uses the left-edge arrow.
                if (this.game.level == 20) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[1] == 3 && this.game.menu.progress[2] == 0 && this.game.levelRoot.cells[80] != null) {
                this.animLength = 1;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.levelRoot.cells[80][0].activated) {
                    this.iconState = 2;
                }
                // When the target is not yet activated and the player's x (cell 0) is past it, the
                // arrow switches to the left edge.
                if (!this.game.levelRoot.cells[80][0].activated && this.game.levelRoot.cells[0][0].attrs[8] > this.game.levelRoot.cells[80][0].attrs[8]) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[2] == 3 && this.game.menu.progress[3] == 0 && this.game.levelRoot.cells[79] != null) {
                this.animLength = 2;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.levelRoot.cells[79][0].activated) {
                    this.iconState = 2;
                }
                if (!this.game.levelRoot.cells[79][0].activated && this.game.levelRoot.cells[0][0].attrs[8] > this.game.levelRoot.cells[79][0].attrs[8]) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[7] == 3 && this.game.menu.progress[8] == 0 && this.game.levelRoot.cells[80] != null) {
                this.animLength = 1;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.levelRoot.cells[80][0].activated) {
                    this.iconState = 2;
                }
                if (!this.game.levelRoot.cells[80][0].activated && this.game.levelRoot.cells[0][0].attrs[8] > this.game.levelRoot.cells[80][0].attrs[8]) {
                    this.iconState = 0;
                }
            } else {
                if (this.selectedTask != -1 && this.game.itemBank.entries[this.selectedTask].state == 1 && this.taskRequirements[2][this.selectedTask][0] > 200 && this.taskRequirements[2][this.selectedTask][0] < 300) {
                    if (this.iconTimer == 10) {
                        this.iconTimer = 4;
                    }
                    this.iconState = 2;
                    // Talk tasks point at the matching cell. Any other code from 201 to 299 keeps
                    // the previous animLength.
                    switch (this.taskRequirements[2][this.selectedTask][0]) {
                        case 275:
                            this.animLength = 4;
                            return;
                        case 278:
                            this.animLength = 3;
                            return;
                        case 279:
                            this.animLength = 2;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // No target applies, so the indicator is hidden and the timer is returned to idle.
                this.animLength = 5;
                this.iconState = 5;
                this.iconTimer = 10;
            }
        } else {
            this.animLength = 0;
            this.iconState = 1;
            if (this.iconTimer == 10) {
                this.iconTimer = 4;
            }
        }
    }

    private void drawIndicator() {
        switch (this.iconState) {
            case 0:
                // State 0 draws the edge arrow at the left side of the screen and state 1 at the
                // right side.
                this.game.drawSprite(this.game.effects.sprites[4], 0, 0, 17, 16, this.animFrame + 10, 153, 0, 5, 0, 0);
                return;
            case 1:
                this.game.drawSprite(this.game.effects.sprites[4], 0, 0, 17, 16, this.animFrame + 215, 153, 0, 6, 0, 0);
                return;
            case 2:
                if (null != this.game.levelRoot.cells[80]) {
                    if (this.animLength == 1) {
                        // attrs[8] and attrs[9] are used as world x and y. The arrow floats 80
                        // pixels above the target and bobs with animFrame.
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.levelRoot.cells[80][0].attrs[8] - this.game.camera.x) + 10, (this.game.levelRoot.cells[80][0].attrs[9] - this.game.camera.y) - 80 + this.animFrame, 0, 0, 0);
                        return;
                    } else if (this.animLength == 2) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.levelRoot.cells[79][0].attrs[8] - this.game.camera.x) + 6, (this.game.levelRoot.cells[79][0].attrs[9] - this.game.camera.y) - 80 + this.animFrame, 0, 0, 0);
                        return;
                    } else if (this.animLength == 3) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.levelRoot.cells[78][0].attrs[8] - this.game.camera.x) + 6, (this.game.levelRoot.cells[78][0].attrs[9] - this.game.camera.y) - 80 + this.animFrame, 0, 0, 0);
                        return;
                    } else if (this.animLength == 4) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.levelRoot.cells[75][0].attrs[8] - this.game.camera.x) + 6, (this.game.levelRoot.cells[75][0].attrs[9] - this.game.camera.y) - 80 + this.animFrame, 0, 0, 0);
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    public final void applyTaskEffects() {
        switch (this.selectedTask) {
            case 0:
                // Each switch moves from 0 to 1 at most once per task. Tasks 2 and 3 instead
                // rewrite their cell on every call while the task is in state 1, which leaves the
                // same result.
                if (this.game.itemBank.entries[this.selectedTask].state == 1 && this.game.effects.switches[0].state == 0) {
                    this.game.effects.switches[0].state = 1;
                    return;
                }
                return;
            case 1:
                if (this.game.itemBank.entries[this.selectedTask].state == 1 && this.game.effects.switches[1].state == 0) {
                    this.game.effects.switches[1].state = 1;
                    this.game.levelRoot.cells[48][0].attrs[1] = 0;
                    return;
                }
                return;
            case 2:
                if (this.game.itemBank.entries[this.selectedTask].state == 1) {
                    this.game.levelRoot.cells[2][0].attrs[1] = 0;
                    this.game.levelRoot.cells[2][0].attrs[3] = 1;
                    this.game.levelRoot.cells[2][0].collidable = false;
                    return;
                }
                return;
            case 3:
                if (this.game.itemBank.entries[this.selectedTask].state == 1) {
                    this.game.levelRoot.cells[14][0].attrs[1] = 0;
                    this.game.levelRoot.cells[14][0].attrs[3] = 1;
                    this.game.levelRoot.cells[14][0].collidable = false;
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void updateTaskMessage() {
        if (this.messageTimer > 0) {
            this.messageTimer--;
            // Switching to another task cancels the completion message at once.
            if (this.lastCompletedTask != this.selectedTask) {
                this.messageTimer = 0;
            }
        }
        if (this.selectedTask != -1) {
            // Runs before the state check below, and its return value is ignored.
            meetsRequirements(this.selectedTask);
            // lastCompletedTask ensures the 50-tick message fires only once per task.
            if (this.game.itemBank.entries[this.selectedTask].state == 2 && this.lastCompletedTask != this.selectedTask) {
                this.confirmText = "任务已完成";
                this.messageTimer = 50;
                this.lastCompletedTask = this.selectedTask;
            }
        }
    }

    public final void drawOutlinedText(Graphics graphics, String str, int i, int i2, int i3) {
        // The four diagonal copies in the dark colour form the outline. The white copy must be
        // drawn last so it sits on top.
        drawTextColored(graphics, str, i - 1, i2 + 1, 997083, i3);
        drawTextColored(graphics, str, i - 1, i2 - 1, 997083, i3);
        drawTextColored(graphics, str, i + 1, i2 + 1, 997083, i3);
        drawTextColored(graphics, str, i + 1, i2 - 1, 997083, i3);
        drawTextColored(graphics, str, i, i2, 16777215, i3);
    }

    private void drawTaskRequirements(Graphics graphics) {
        if (this.messageTimer > 0) {
            drawOutlinedText(graphics, this.confirmText, 120, 120, 33);
        }
        // tickCount is reused as the row index, so rows restart at lineHeight and step down 25
        // pixels on every draw. taskRequirements[2] holds the requirement codes and
        // taskRequirements[0] the target amounts.
        this.tickCount = 0;
        if (this.selectedTask != -1) {
            for (int i = 0; i < this.taskRequirements[2][this.selectedTask].length; i++) {
                if (this.taskRequirements[2][this.selectedTask][i] < 100) {
                    if (this.game.levelRoot.cells[0][0].counts[this.taskRequirements[2][this.selectedTask][i]] < 10) {
                        // Codes below 100 are item ids into counts. The icon moves further left as
                        // the count gains digits, so it clears the count text, which is
                        // right-aligned at x 238 (anchor 24 is RIGHT|TOP).
                        this.game.drawImageAt(this.game.effects.itemIcons[this.taskRequirements[2][this.selectedTask][i]], 200, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    } else if (this.game.levelRoot.cells[0][0].counts[this.taskRequirements[2][this.selectedTask][i]] < 100) {
                        this.game.drawImageAt(this.game.effects.itemIcons[this.taskRequirements[2][this.selectedTask][i]], 190, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    } else if (this.game.levelRoot.cells[0][0].counts[this.taskRequirements[2][this.selectedTask][i]] < 1000) {
                        this.game.drawImageAt(this.game.effects.itemIcons[this.taskRequirements[2][this.selectedTask][i]], 170, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    } else {
                        this.game.drawImageAt(this.game.effects.itemIcons[this.taskRequirements[2][this.selectedTask][i]], 160, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    }
                    drawOutlinedText(graphics, new StringBuffer().append("").append(this.game.levelRoot.cells[0][0].counts[this.taskRequirements[2][this.selectedTask][i]]).append("/").append(this.taskRequirements[0][this.selectedTask][i]).toString(), 238, this.lineHeight + (this.tickCount * 25), 24);
                } else if (this.taskRequirements[2][this.selectedTask][i] < 200) {
                    if (this.game.itemBank.counts[0] < 10) {
                        // Codes 100 to 199 pick a card image through cardIds. The count shown is
                        // always itemBank.counts[0], whichever card is named.
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.taskRequirements[2][this.selectedTask][i] - 100]], 200, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    } else if (this.game.itemBank.counts[0] < 100) {
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.taskRequirements[2][this.selectedTask][i] - 100]], 190, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    } else {
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.taskRequirements[2][this.selectedTask][i] - 100]], 170, this.lineHeight + (this.tickCount * 25), 24, 0, 0);
                    }
                    drawOutlinedText(graphics, new StringBuffer().append("").append(this.game.itemBank.counts[0]).append("/").append(this.taskRequirements[0][this.selectedTask][i]).toString(), 238, this.lineHeight + (this.tickCount * 25), 24);
                } else if (this.taskRequirements[2][this.selectedTask][i] < 300) {
                    // Codes 200 to 299 index jobTitles from 275, so only codes 275 to 280 have a
                    // title.
                    drawOutlinedText(graphics, new StringBuffer().append("和").append(this.jobTitles[this.taskRequirements[2][this.selectedTask][i] - 275]).append("对话").toString(), 238, this.lineHeight + (this.tickCount * 25), 24);
                } else if (this.taskRequirements[2][this.selectedTask][i] < 400) {
                    if (this.taskRequirements[2][this.selectedTask][i] == 314) {
                        drawOutlinedText(graphics, "通过火焰哨卡", 238, this.lineHeight + (this.tickCount * 25), 24);
                    } else if (this.taskRequirements[2][this.selectedTask][i] == 319) {
                        drawOutlinedText(graphics, "通过隐秘通道", 238, this.lineHeight + (this.tickCount * 25), 24);
                    } else if (this.taskRequirements[2][this.selectedTask][i] == 323) {
                        drawOutlinedText(graphics, "走出云层迷宫", 238, this.lineHeight + (this.tickCount * 25), 24);
                    } else if (this.taskRequirements[2][this.selectedTask][i] == 324) {
                        drawOutlinedText(graphics, "通过空中回廊", 238, this.lineHeight + (this.tickCount * 25), 24);
                    }
                } else if (this.taskRequirements[2][this.selectedTask][i] < 500) {
                    if (this.taskRequirements[2][this.selectedTask][i] == 400) {
                        if (this.gridOffset == 0) {
                            drawOutlinedText(graphics, "学习开锁技能", 238, this.lineHeight + (this.tickCount * 25), 24);
                        } else {
                            drawOutlinedText(graphics, "学习时间技能", 238, this.lineHeight + (this.tickCount * 25), 24);
                        }
                    } else {
                        drawOutlinedText(graphics, "升级火焰等级", 238, this.lineHeight + (this.tickCount * 25), 24);
                    }
                } else if (this.taskRequirements[2][this.selectedTask][i] < 600) {
                    if (this.taskRequirements[2][this.selectedTask][i] == 500) {
                        drawOutlinedText(graphics, "玩1次小游戏", 238, this.lineHeight + (this.tickCount * 25), 24);
                    } else if (this.taskRequirements[2][this.selectedTask][i] == 501) {
                        drawOutlinedText(graphics, "赢1次小游戏", 238, this.lineHeight + (this.tickCount * 25), 24);
                    }
                } else if (this.taskRequirements[2][this.selectedTask][i] >= 600) {
                    if (this.collectedCount == 0) {
                        drawOutlinedText(graphics, new StringBuffer().append("图鉴收集: ").append(this.collectedCount).append("/").append(this.taskRequirements[0][this.selectedTask][i]).toString(), 238, this.lineHeight + (this.tickCount * 25), 24);
                    } else {
                        // Shows collection progress as a percentage of 22 entries. Example: 11
                        // collected gives 50. The zero branch above prints the same 0.
                        drawOutlinedText(graphics, new StringBuffer().append("图鉴收集: ").append((this.collectedCount * 100) / 22).append("/").append(this.taskRequirements[0][this.selectedTask][i]).toString(), 238, this.lineHeight + (this.tickCount * 25), 24);
                    }
                }
                this.tickCount++;
            }
        }
    }

    // Number of lines the text needs when wrapped to the given pixel width.
    private int countLines(String str, int i) {
        // This is a character count per line, not a pixel width: the given width divided by the
        // width of one full-width CJK glyph. A width narrower than one glyph makes this zero, and
        // the modulo below then throws ArithmeticException.
        int charWidth = i / this.game.font.charWidth('我');
        // Rounds up. Example: 25 characters at 12 per line need 3 lines.
        return str.length() % charWidth == 0 ? str.length() / charWidth : (str.length() / charWidth) + 1;
    }

    public final void drawWrappedText(Graphics graphics, String str, int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        graphics.setColor(i6);
        int charWidth = i3 / this.game.font.charWidth('我');
        int height = this.game.font.getHeight();
        for (int i8 = 0; i8 < i5; i8++) {
            // i4 is the first wrapped line to show and i5 the most lines to show. Once a line
            // would start past the end of the string, drawing stops. The last line draws only the
            // characters that remain.
            if ((i8 + i4) * charWidth + charWidth > str.length()) {
                if (str.length() - (charWidth * (i8 + i4)) <= 0) {
                    return;
                }
                // Rows are spaced one pixel more than the font height.
                graphics.drawSubstring(str, (i8 + i4) * charWidth, str.length() - ((i8 + i4) * charWidth), i, i2 + ((height + 1) * i8), i7);
            } else {
                graphics.drawSubstring(str, (i8 + i4) * charWidth, charWidth, i, i2 + ((height + 1) * i8), i7);
            }
        }
    }

    // Draws a number digit by digit, clipping each digit out of a horizontal digit strip.
    public final void drawNumber(Graphics graphics, int i, int i2, int i3, int i4, int i5, Image image) {
        int i7 = 1;
        int i8 = 1;
        // Counts digits up to a maximum of five. A larger value loses its leading digits, because
        // the first modulo step keeps only the low five.
        for (int i9 = 0; i9 < 4; i9++) {
            i8 *= 10;
            if (i < i8) {
                break;
            }
            i7++;
        }
        for (int i10 = 0; i10 < i7; i10++) {
            // Drops the digits already drawn. Example: 305 with i7 = 3 leaves 305, 5 and 5, and
            // dividing by 100, 10 and 1 gives the digits 3, 0, 5.
            i %= power(10, i7 - i10);
            // Each digit gets a clip window i4 wide, with a one-pixel gap between windows. The
            // strip is shifted left by i4 times the digit, so only that digit's cell shows.
            graphics.setClip((i10 * (i4 + 1)) + i2, i3, i4, i5);
            if (i7 - 1 != 0) {
                graphics.drawImage(image, (i2 + (i10 * (i4 + 1))) - (i4 * (i / power(10, (i7 - i10) - 1))), i3, 20);
            } else {
                // A single digit uses plain i4 spacing and anchor 0, which MIDP treats the same as
                // TOP|LEFT (20).
                graphics.drawImage(image, (i2 + (i10 * i4)) - (i4 * i), i3, 0);
            }
        }
        // Restores the full 240x320 screen clip so later drawing is not confined to the last digit
        // window.
        graphics.setClip(0, 0, 240, 320);
    }

    // Draws a number right to left from separate digit images.
    private static void drawDigits(Graphics graphics, int i, int i2, int i3, int i4, Image[] imageArr) {
        // Right-aligned at i2, with each higher digit i4 further left. Only the low four digits
        // are drawn.
        graphics.drawImage(imageArr[i % 10], i2, i3, 0);
        if (i >= 10) {
            graphics.drawImage(imageArr[(i / 10) % 10], i2 - i4, i3, 0);
        }
        if (i >= 100) {
            graphics.drawImage(imageArr[(i / 100) % 10], i2 - (i4 * 2), i3, 0);
        }
        if (i >= 1000) {
            graphics.drawImage(imageArr[(i / 1000) % 10], i2 - (i4 * 3), i3, 0);
        }
    }

    public final void save() {
        try {
            this.game.saveGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int power(int i, int i2) {
        int i3 = 1;
        // Any exponent below 1 returns 1.
        if (i2 == 0) {
            return 1;
        }
        if (i2 >= 1) {
            for (int i4 = 0; i4 < i2; i4++) {
                i3 *= i;
            }
        }
        return i3;
    }

    private void exitToMenu() {
        this.phase = -1;
        // The challenge page is loaded once and reused on later exits.
        if (this.challengePage == null) {
            this.challengePage = loadScene(this.menuNames[23]);
        }
        this.activeMenu = this.challengePage;
        // Clears the level data: levelRoot.cells, itemIds and progress become null. Code that
        // reads them must not run until a level is loaded again.
        this.levelRoot = null;
        this.game.level = 0;
        this.game.lastEvent = 0;
        this.game.levelRoot.cells = (Cell[][]) null;
        this.itemIds = null;
        this.itemCount = 0;
        this.selectedTask = -1;
        this.game.menu.progress = null;
        this.game.menu.selected = -1;
        resetState();
    }

    private void tickDialogTimer() {
        this.selectedIndex++;
        // The pending dialog clears after 51 calls.
        if (this.selectedIndex > 50) {
            this.selectedIndex = 0;
            this.hasPendingDialog = false;
        }
    }

    public final void nextHint() {
        this.hintIndex++;
        if (this.hintIndex >= this.hintTexts.length) {
            this.hintIndex = 0;
        }
    }

    // Keeps at most 10 counted item slots; counts of the surplus ones are cleared.
    private void trimInventory() {
        // Runs only once dazeTimer has reached 0. Counted slots beyond the tenth keep their id,
        // but their count is zeroed.
        if (this.dazeTimer <= 0) {
            this.itemCount = 0;
            for (int i = 0; i < this.itemIds.length; i++) {
                if (this.itemIds[i] != -1 && this.itemIds[i] < 37 && this.itemIds[i] != 9) {
                    this.itemCount++;
                    if (this.itemCount > 10) {
                        this.itemCount = 10;
                        this.game.levelRoot.cells[0][0].counts[this.itemIds[i]] = 0;
                    }
                }
            }
            pruneCompletedTasks();
        }
    }

    private void countItems() {
        this.itemCount = 0;
        for (int i = 0; i < this.itemIds.length; i++) {
            if (this.itemIds[i] != -1 && this.itemIds[i] < 37 && this.itemIds[i] != 9) {
                this.itemCount++;
            }
        }
    }

    public final void addItem(int i) {
        // Id 37 is never placed in a slot.
        if (i != 37) {
            this.itemCount = 0;
            int i2 = 0;
            while (i2 < this.itemIds.length) {
                // Only counted slots before the first free slot are tallied. Empty slots (-1), ids
                // of 37 and above, and id 9 are not counted.
                if (this.itemIds[i2] != -1 && this.itemIds[i2] < 37 && this.itemIds[i2] != 9) {
                    this.itemCount++;
                }
                if (this.itemIds[i2] == -1) {
                    this.itemIds[i2] = i;
                    if (i < 37 && this.itemIds[i2] != 9) {
                        this.itemCount++;
                    }
                    // The item has already been stored. Passing 10 counted items opens the
                    // close-button menu at phase 4, and returnState and returnSub keep the phase
                    // to come back to.
                    if (this.itemCount > 10 && this.dazeTimer <= 0) {
                        this.game.screenState = 3;
                        this.returnState = this.phase;
                        this.returnSub = this.subState;
                        this.activeMenu.phase = 0;
                        this.activeMenu = this.closeButton;
                        this.counterIndex = 6;
                        this.phase = 4;
                        this.subState = 9;
                        return;
                    }
                    return;
                }
                i2++;
            }
        }
    }

    private void enterResultPhase() {
        if (this.game.options.enabled) {
            // lastSavedAt becomes 2 when the option is enabled and 0 otherwise. Both paths enter
            // phase 12 with the countdown reset.
            this.lastSavedAt = 2;
            this.phase = 12;
            this.countdown = 0;
            return;
        }
        this.lastSavedAt = 0;
        this.phase = 12;
        this.countdown = 0;
    }

    private void drawExitScreen() {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, 240, 320);
        // Modes 1 and 2 show the same promotional lines and differ only in the right soft-key
        // label. Mode 0 asks for exit confirmation.
        if (this.dialogMode == 1) {
            this.game.graphics.drawImage(this.cursorImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i = 0; i < this.buttonLabels[0].length; i++) {
                this.game.graphics.drawString(this.buttonLabels[0][i], 120, 50 + (i * 20), 17);
            }
            // Soft-key labels sit at the bottom corners: anchor 36 is LEFT|BOTTOM and 40 is
            // RIGHT|BOTTOM.
            this.game.graphics.drawString("确认", 2, 319, 36);
            this.game.graphics.drawString("退出", 240, 319, 40);
        } else if (this.dialogMode == 0) {
            this.game.graphics.drawImage(this.cursorImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i2 = 0; i2 < this.buttonLabels[1].length; i2++) {
                this.game.graphics.drawString(this.buttonLabels[1][i2], 120, 50 + (i2 * 20), 17);
            }
            this.game.graphics.drawString("是", 2, 319, 36);
            this.game.graphics.drawString("否", 240, 319, 40);
        } else if (this.dialogMode == 2) {
            this.game.graphics.drawImage(this.cursorImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i3 = 0; i3 < this.buttonLabels[0].length; i3++) {
                this.game.graphics.drawString(this.buttonLabels[0][i3], 120, 50 + (i3 * 20), 17);
            }
            this.game.graphics.drawString("确认", 2, 319, 36);
            this.game.graphics.drawString("返回", 240, 319, 40);
        }
    }

    private void drawReturnPrompt() {
        this.game.graphics.setColor(10970701);
        this.game.graphics.fillRect(10, 100, 220, 100);
        this.game.graphics.setColor(16777215);
        this.game.graphics.drawString("是否返回主菜单？", 120, 102, 17);
        this.game.graphics.drawString("是", 10, 200, 36);
        this.game.graphics.drawString("否", 230, 200, 40);
    }
}
