import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of every menu screen and overlay. The value of phase decides which of them paint
 * draws.
 */
public final class Player implements Renderable {
    public int frameCount = 0;
    public int rowHeight = 34;
    public int dialogLineOffset;
    public GameScreen game;
    public Image[] icons;
    public MenuPanel npcPanel;
    public MenuPanel npcAltPanel;
    public MenuPanel rewardPanel;
    public MenuPanel popupPanel;
    public MenuPanel heroStateMenu;
    public MenuPanel hintPanel;
    public MenuPanel altPanel;
    public MenuPanel activeMenu;
    public int phase;
    public Image backgroundImage;
    /**
     * Ten icon indexes, one per possible heart. This caps the heart rows drawn from stats[7] / 20
     * at ten.
     */
    public int[] heartIcons = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    public boolean showBossBar;
    public int bossIndex = 21;
    public int[] itemId;
    public String[] itemNames;
    public String[] itemDescs;
    public int optionIndex;
    public int challengeFrameIndex;
    public int blinkTimer;
    public int selectorWidth = 30;
    public int guideStep = 4;
    public int guideDelay = 10;
    /**
     * Column x positions 37 pixels apart for the five-wide item grid. barYs gives the two row y
     * positions.
     */
    public int[] barXs = {33, 70, 107, 144, 181};
    public int[] barYs = {75, 106};
    public int cursorIndex;
    public int sellCount;
    public int pageIndex;
    public int[] passable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] menuIconIds = {88, 110, 89, 87, 86};
    public int[] menuIconXs = {42, 72, 103, 133, 163};
    public int menuIconY = 138;
    public int taskNum;
    public int[][][] rewardTable;
    public int lastChoice = -1;
    public String confirmText;
    public int offeredTask;
    public String[][] dialogLines;
    public int[][] portraitIds;
    public Image[] portraits;
    public int[][] secondPortraitIds;
    /**
     * Indexed by portrait id, giving the x and y where that portrait is drawn.
     */
    public int[][] portraitOffsets = {{168, 11}, {179, 38}, {183, 49}, {181, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34},
            {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
    public int dialogLine;
    public int dialogIndex;
    public int dialogState = 2;
    public boolean dialogHidden = false;
    public int portraitShift;
    public int arrowFrame;
    public int dialogTick;
    public boolean dialogPaused = false;
    /**
     * Holds the x position, y position and wrap width of the dialog text.
     */
    public int[] dialogTextBox = {30, 100, 160};
    public int shopCursor;
    /**
     * shopItems and shopPrices are parallel, one price per slot.
     */
    public int[] shopItems = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    public int[] shopPrices = {20, 20, 100, 100, 100, 100, 100, 200, 100, 200};
    public int[] shopSlotXs = {33, 70, 107, 144, 181};
    public int[] shopSlotYs = {75, 106};
    public int goldGained;
    public int craftCursor;
    public int[] craftItems = {3, 4, 5, 8};
    public int[][] craftCosts = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    /**
     * Two material ids per craft item, in craftItems order.
     */
    public int[] craftMaterials = {0, 37, 1, 37, 2, 37, 2, 6};
    public String[] craftMessages = {"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
    public int craftCount = 1;
    public Image[] albumImages;
    public int[] albumSlotXs = {26, 53, 81, 109, 136, 164, 192};
    public int[] albumEntries;
    public int albumCursor;
    public int albumCount;
    public int albumStart;
    public int listSize = 0;
    public int loadingProgress;
    public int[][] titleIcons = {{70, 75, 76}, {73, 74, 75, 76}, {167, 168, 169, 170}, {75, 76, 81, 82}, {75, 76, 83, 84},
            {159, 160}, {126, 127, 75, 76}};
    public int lastTitleIndex = 5;
    public int titleIndex;
    public int titleState;
    public String[] titlePrompts = {"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
    public String[] loadingTips;
    public int tipIndex = 0;
    public int npcMenuIndex;
    public String[] npcMessages;
    public String npcText;
    public int rewardIndex;
    public int upgradeCursor;
    public String[] upgradeMessages;
    public int[] upgradeMaterialIds;
    public int[][] upgradeMaterialCosts;
    public int[][] upgradeCrystalCosts;
    public int[][] fireDamage;
    public Image[] skillIcons;
    public int[][] equippedSkills;
    public int[] skillCursor;
    public int[] skillSlotPos;
    public int[] skillIconXs;
    public int skillVariant;
    public String[] skillNames;
    public String[] skillDescs;
    public String[] skillMessages;
    public int[] skillMaterialIds;
    public int[][] skillCosts;
    public int SubMenu;
    public int anchorY;
    public int buyCount;
    public int statusPopup;
    public String[] statusMessages;
    public int statusIndex;
    public boolean messageShown;
    public int messageTimer;
    public String messageText;
    public int quizCursor;
    public int quizTime;
    public int quizTimeLimit;
    public int[][] quizRewards;
    public int[] quizItemIds;
    public int[] quizCardStates;
    public int[] quizCardPos;
    public int[] quizCardOffsets;
    public int quizDelay;
    public int[][] quizResults;
    public boolean statusSaved;
    public byte saveNoticeTimer;
    public byte levelNoticeTimer;
    public short listPage;
    public short freeSkillUnlocked;
    public String[] shopResultMessages;
    public int storyState;
    public short[][] purchaseStates;
    public String[] purchaseTexts;
    public int smsCursor;
    public String helpText;

    // Draws the screen that belongs to the current phase.
    public final void paint(Graphics graphics) {
        switch (phase) {
            // This phase draws nothing, so the previous frame stays on screen.
            case -2:
                return;

            case -1:
                game.drawImageAt(backgroundImage, 57, 280, 0, 0, 0);
                game.drawSprite(backgroundImage, 0, 0, 63, 18, 120, 280, 0, 2, 0, 0);
                // loadingProgress is the bar width in pixels, drawn directly without scaling.
                fillRectColor(graphics, 70, 289, loadingProgress, 2, 0xff0000);
                return;

            case 0: {
                activeMenu.render(graphics, 0, 0);
                // One heart per 20 points of stats[7]. Hearts 0 to 4 form the lower row. Hearts 5
                // to 9 sit 10 pixels higher, starting back at x = 40, so each upper heart lines up
                // over a lower one. heartIcons has 10 entries, so stats[7] must stay below 220.
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 40 + 10 * i, 25, 0, 0, 0);
                        // While the value in stats[3] is between 1 and 20, an overlay is drawn
                        // only on frames where blinkTimer is 0, which makes the hearts flash.
                        if (game.tileMap.cells[0][0].stats[3] <= 20 && game.tileMap.cells[0][0].stats[3] > 0 && blinkTimer == 0) {
                            game.drawImageAt(icons[163], 40 + 10 * i, 25, 0, 0, 0);
                        }
                    } else {
                        game.drawImageAt(icons[heartIcons[i]], 10 * i - 10, 15, 0, 0, 0);
                        if (game.tileMap.cells[0][0].stats[3] <= 20 && game.tileMap.cells[0][0].stats[3] > 0 && blinkTimer == 0) {
                            game.drawImageAt(icons[163], 10 * i - 10, 15, 0, 0, 0);
                        }
                    }
                }
                updateHud();
                if (showBossBar) {
                    game.drawImageAt(game.effects.panelImages[3], 56, 50, 0, 0, 0);
                    game.drawSprite(game.effects.panelImages[3], 0, 0, 64, 24, 120, 50, 0, 2, 0, 0);
                    // The bar width is current value divided by one percent of the maximum, so a
                    // full bar is 100 pixels wide. For example, a maximum of 500 gives a divisor
                    // of 5, and a current value of 250 draws 50 pixels. The maximum in stats[7]
                    // has to be at least 100, or the divisor is zero.
                    fillRectColor(graphics, 70, 62, game.tileMap.cells[bossIndex][0].stats[3] / (game.tileMap.cells[bossIndex][0].stats[7] / 100), 3, 0xff0000);
                }

                if (game.tileMap.stage > 0) {
                    if (game.tileMap.mapId == 0) {
                        game.drawImageAt(icons[100], 1, 32, 0, 0, 0);
                    } else if (game.tileMap.mapId == 1) {
                        game.drawImageAt(icons[121], 1, 32, 0, 0, 0);
                    }
                    // The pet cell for the current map is cells[25 + mapId]. Its stats[12] gives
                    // the number of slots and stats[5] the number of filled ones. Each map's row
                    // is offset 11 pixels right and 10 pixels down from the previous map's row.
                    for (int i = 0; i < game.tileMap.cells[25 + game.tileMap.mapId][0].stats[12]; i++) {
                        if (i < game.tileMap.cells[25 + game.tileMap.mapId][0].stats[5]) {
                            game.drawImageAt(icons[155], 25 + game.tileMap.mapId * 11 + i * 10, 42 + game.tileMap.mapId * 10, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[156], 25 + game.tileMap.mapId * 11 + i * 10, 42 + game.tileMap.mapId * 10, 0, 0, 0);
                        }
                        // When nothing is filled, a flashing overlay is drawn on every slot, timed
                        // by blinkTimer like the heart warning.
                        if (game.tileMap.stage > 0 && game.tileMap.cells[25 + game.tileMap.mapId][0].stats[5] <= 0 && blinkTimer == 0) {
                            game.drawImageAt(icons[164], 25 + game.tileMap.mapId * 11 + i * 10, 42 + game.tileMap.mapId * 10, 0, 0, 0);
                        }
                    }
                }
                // amounts[37] is the coin count. The same id is used for the coin image beside
                // prices and upgrade costs.
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 186, 18, 9, 9, game.effects.numberImages[0]);
                if (saveNoticeTimer > 0) {
                    drawText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 120, 150, 33);
                }
                if (game.messageMode == 0 && game.itemBank.unlockCounts[0] > 0) {
                    drawText(graphics, "\u5f00\u542f\u65b0\u7684\u4efb\u52a1", 120, 130, 33);
                }
                if (game.messageMode == 0 && game.itemBank.unlockCounts[1] > 0) {
                    drawText(graphics, "\u5f00\u542f\u65b0\u7684\u6559\u5b66\u4efb\u52a1", 120, 130, 33);
                }
                if (levelNoticeTimer > 0 && game.messageMode == 0) {
                    drawText(graphics, "\u5f00\u542f\u65b0\u7684\u5173\u5361", 120, 170, 33);
                }
                if (statusPopup != 0) {
                    heroStateMenu.render(graphics, 0, 0);
                    // The bounds check leaves the panel without text when statusIndex runs past
                    // the messages.
                    if (statusIndex < statusMessages.length)
                        drawWrappedText(graphics, statusMessages[statusIndex], 120, 82, 120, 0, 2, 0, 33);
                    if (statusSaved) {
                        drawText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 120, 150, 33);
                    }
                }
                drawTaskList(graphics);
                // The guide icon appears only after guideDelay has counted down to 0, and only
                // while guideStep is below 5.
                if (guideStep < 5 && guideDelay == 0) drawIcon();
            }
            return;

            case 1: {
                activeMenu.render(graphics, 0, 0);
                if (SubMenu == 0 && taskNum != -1) {
                    int kt = game.itemBank.items[taskNum].kind;
                    if (kt == 1) {
                        game.drawImageAt(icons[49], 100, 293, 0, 0, 0);
                    } else if (kt == 2) {
                        game.drawImageAt(icons[50], 100, 293, 0, 0, 0);
                    }
                }
                if (taskNum != -1) drawTaskDetails(graphics, taskNum, 0);
                if (SubMenu == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    drawWrappedText(graphics, "\u662f\u5426\u7ec8\u6b62\u5f53\u524d\u7684\u4efb\u52a1", 120, 180, 200, 0, 2, 0, 33);
                    // anchorY is used as the yes/no index here. 0 puts the frame at x = 84, around
                    // the first option at 90, and 1 puts it at x = 134, around the second at 140.
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 0, challengeFrameIndex);
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 1, challengeFrameIndex);
                }
            }
            return;

            case 2: {
                activeMenu.render(graphics, 0, 0);
                // Two rows of five items are shown, starting at pageIndex * 5. An offset of 0 to 4
                // from that start goes on the top row and 5 to 9 on the bottom row. Slots holding
                // -1 are left empty.
                for (int i = pageIndex * 5; i < itemId.length && i < pageIndex * 5 + 10; i++) {
                    if (itemId[i] == -1) continue;
                    if (i - pageIndex * 5 < 5 && i - pageIndex * 5 >= 0) {
                        game.drawImageAt(game.effects.itemImages[itemId[i]], barXs[i - pageIndex * 5] + 2, barYs[0] + 2, 0, 0, 0);
                        // Only ids up to 37 have a count in amounts, so counts are drawn for those
                        // ids alone.
                        if (itemId[i] <= 37) {
                            drawDigits(graphics, game.tileMap.cells[0][0].amounts[itemId[i]], barXs[i - pageIndex * 5] + 20, barYs[0] + 14, 5, game.effects.digitImages);
                        }
                    } else if (i - pageIndex * 5 >= 5 && i - pageIndex * 5 < 10) {
                        game.drawImageAt(game.effects.itemImages[itemId[i]], barXs[i - pageIndex * 5 - 5] + 2, barYs[1] + 2, 0, 0, 0);
                        if (itemId[i] <= 37) {
                            drawDigits(graphics, game.tileMap.cells[0][0].amounts[itemId[i]], barXs[i - pageIndex * 5 - 5] + 20, barYs[1] + 14, 5, game.effects.digitImages);
                        }
                    }
                }
                if (itemId[cursorIndex] != -1) {
                    drawWrappedText(graphics, itemNames[itemId[cursorIndex]], 120, 63, 120, 0, 5, 0, 33);
                    drawWrappedText(graphics, itemDescs[itemId[cursorIndex]], 120, 168, 160, 0, 5, 0, 33);
                }
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 112 + 10 * i, 311, 0, 0, 0);
                        continue;
                    }
                    game.drawImageAt(icons[heartIcons[i]], 112 + 10 * (i - 5), 301, 0, 0, 0);
                }
                switch (SubMenu) {
                    case 0: {
                        // The cursor row is cursorIndex / 5 - pageIndex, which must come out as 0
                        // or 1. For example, pageIndex 1 with cursorIndex 7 puts the cursor on the
                        // top row in column 2.
                        game.drawImageAt(icons[25], barXs[cursorIndex % 5] - 2, barYs[cursorIndex / 5 - pageIndex] - 2, 0, 0, 0);
                        // Each arrow is drawn only where a move in that direction has a target.
                        // Code 0 needs a previous slot, 2 a row above, 3 a filled slot below, and
                        // 1 a filled next slot.
                        if (cursorIndex > 0)
                            drawCursor(barXs[cursorIndex % 5], barYs[cursorIndex / 5 - pageIndex], 26, 24, 0, challengeFrameIndex);
                        if (cursorIndex - 5 >= 0)
                            drawCursor(barXs[cursorIndex % 5], barYs[cursorIndex / 5 - pageIndex], 26, 24, 2, challengeFrameIndex);
                        if (cursorIndex + 5 < itemId.length && itemId[cursorIndex + 5] != -1)
                            drawCursor(barXs[cursorIndex % 5], barYs[cursorIndex / 5 - pageIndex], 26, 24, 3, challengeFrameIndex);
                        if (cursorIndex < itemId.length - 1 && itemId[cursorIndex + 1] != -1)
                            drawCursor(barXs[cursorIndex % 5], barYs[cursorIndex / 5 - pageIndex], 26, 24, 1, challengeFrameIndex);
                    }
                    return;

                    case 2: {
                        popupPanel.render(graphics, 0, 58);
                        game.drawImageAt(icons[94], 70, 180, 0, 0, 0);
                        game.drawImageAt(icons[113], 144, 180, 0, 0, 0);
                        drawCursor(optionIndex * 74 + 65, 180, 36, 14, 0, challengeFrameIndex);
                        drawCursor(optionIndex * 74 + 65, 180, 36, 14, 1, challengeFrameIndex);
                    }
                    return;

                    case 3: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u9053\u5177\u5df2\u4f7f\u7528", 120, 195, 160, 0, 2, 0, 33);
                    }
                    return;

                    case 4: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u9053\u5177\u5356\u51fa\u6570\u91cf", 90, 185, 160, 0, 2, 0, 33);
                        drawWrappedText(graphics, "\u83b7\u5f97\u91d1\u5e01\u6570\u91cf", 90, 205, 160, 0, 2, 0, 33);
                        drawWrappedText(graphics, "" + sellCount, 190, 185, 120, 0, 2, 0, 33);
                        // Gold is the sell count times this item's entry in passable. For example,
                        // selling 3 of an item whose entry is 1 gives 3. An entry of 0 gives
                        // nothing.
                        drawWrappedText(graphics, "" + (sellCount * passable[itemId[cursorIndex]]), 190, 205, 120, 0, 2, 0, 33);
                        drawCursor(170, 168, 40, 14, 0, challengeFrameIndex);
                        drawCursor(170, 168, 40, 14, 1, challengeFrameIndex);
                    }
                    return;

                    case 5: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u83b7\u5f97\u91d1\u5e01" + goldGained, 120, 195, 120, 0, 2, 0, 33);
                    }
                    return;

                    case 6: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u65e0\u6cd5\u4f7f\u7528", 120, 195, 120, 0, 2, 0, 33);
                    }
                    return;

                    case 7: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u65e0\u6cd5\u8d29\u5356", 120, 195, 120, 0, 2, 0, 33);
                    }
                    return;

                    case 8: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u8840\u91cf\u5df2\u6ee1", 120, 195, 120, 0, 2, 0, 33);
                    }
                    return;

                    case 9: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u53cb\u597d\u5ea6\u5df2\u6ee1", 120, 195, 120, 0, 2, 0, 33);
                    }
                    return;
                }
            }
            return;

            case 3: {
                activeMenu.render(graphics, 0, 0);
                // A dialogState of 2 means no dialog box is shown; only the menu behind it is
                // drawn.
                if (dialogState != 2) {
                    popupPanel.render(graphics, 0, 0);
                    if (!dialogPaused) {
                        if (!dialogHidden) {
                            drawWrappedText(graphics, dialogLines[dialogIndex][dialogLine], dialogTextBox[0], dialogTextBox[1], dialogTextBox[2], dialogLineOffset, 3, 0, 0);
                        }
                        // Portraits are placed by their own entry in portraitOffsets, moved left
                        // by portraitShift and down by 30.
                        game.drawImageAt(portraits[portraitIds[dialogIndex][dialogLine]], portraitOffsets[portraitIds[dialogIndex][dialogLine]][0] - portraitShift, portraitOffsets[portraitIds[dialogIndex][dialogLine]][1] + 30, 0, 0, 0);
                        // A second portrait id of -1 means this line has only one speaker image.
                        if (secondPortraitIds[dialogIndex][dialogLine] != -1) {
                            game.drawImageAt(portraits[secondPortraitIds[dialogIndex][dialogLine]], portraitOffsets[secondPortraitIds[dialogIndex][dialogLine]][0] - portraitShift, portraitOffsets[secondPortraitIds[dialogIndex][dialogLine]][1] + 30, 0, 0, 0);
                        }
                        if (!dialogHidden) {
                            game.drawImageAt(game.effects.panelImages[arrowFrame], 213, 135, 0, 0, 0);
                            // arrowFrame serves as both an image index and a vertical pixel
                            // offset, so the arrow changes frame and bobs together.
                            game.drawImageAt(game.effects.digitImages[5], 219, 137 + arrowFrame, 0, 0, 0);
                            game.drawImageAt(game.effects.panelImages[2], 217, 123 + arrowFrame, 0, 0, 0);
                        }
                    }
                }
            }
            return;

            case 4: {
                switch (SubMenu) {
                    case 0:
                    case 7:
                        activeMenu.render(graphics, 0, 0);
                        drawTextColored(graphics, "\u6b63\u7248\u9a8c\u8bc1", 40, 60, 0xff0000, 0);
                        if (purchaseStates[0][0] > 0) {
                            drawTextColored(graphics, purchaseTexts[purchaseStates[0][0] - 1], 40, 80, 0, 0);
                        }
                        drawTextColored(graphics, "\u706b\u7130\u6ee1\u7ea7", 40, 110, 0xff0000, 0);
                        if (game.tileMap.cells[0][0].stats[41] == 10) {
                            drawTextColored(graphics, "(\u706b\u7130\u7b49\u7ea7\u5df2\u6ee1)", 40, 130, 0, 0);
                        } else if (purchaseStates[1][0] == 1) {
                            drawTextColored(graphics, purchaseTexts[0], 40, 130, 0, 0);
                        }
                        drawTextColored(graphics, "\u4f53\u529b\u6ee1\u7ea7", 40, 160, 0xff0000, 0);
                        if (game.tileMap.cells[0][0].stats[44] == 5) {
                            drawTextColored(graphics, "(\u4f53\u529b\u7b49\u7ea7\u5df2\u6ee1)", 40, 180, 0, 0);
                        }
                        drawTextColored(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd", 40, 210, 0xff0000, 0);
                        if (freeSkillUnlocked == 1) {
                            drawTextColored(graphics, "(\u5df2\u5f00\u542f)", 40, 230, 0, 0);
                        }
                        drawTextColored(graphics, "\u8d2d\u4e70\u91d1\u5e01", 40, 260, 0xff0000, 0);
                        // Rows are 50 pixels apart, matching the labels at y = 60, 110, 160, 210
                        // and 260. Cursor 0 points at y = 58.
                        game.drawImageAt(icons[100], 13, 58 + smsCursor * 50, 0, 0, 0);
                        if (SubMenu == 7) {
                            popupPanel.render(graphics, 0, 58);
                            drawTextColored(graphics, shopResultMessages[smsCursor], 120, 190, 0, 33);
                        }
                        return;

                    case 8:
                        hintPanel.render(graphics, 0, 0);
                        if (smsCursor == 3) {
                            drawWrappedText(graphics,
                                    "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd\u53ef\u4ee5\u8ba9\u4f60\u7684\u6e38\u620f\u65c5\u9014\u66f4\u52a0\u8f7b\u677e\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u77ed\u4fe1\u5546\u5e97\u91cc\u8d2d\u4e70\u3002",
                                    30, 100, 190, 0, 8, 0, 0);
                            return;
                        }
                        if (smsCursor == 6) {
                            drawWrappedText(graphics,
                                    "\u60a8\u7684\u5305\u88f9\u5df2\u6ee1\uff0c\u9700\u8981\u6269\u5145\u5305\u88f9\u3002\u6269\u5145\u5305\u88f9\u53ef\u4ee5\u88c5\u5165\u6240\u6709\u7684\u9053\u5177\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5305\u88f9\u5df2\u6ee1\u7684\u65f6\u5019\u8d2d\u4e70\u3002",
                                    30, 100, 190, 0, 8, 0, 0);
                            return;
                        }
                        if (smsCursor == 7) {
                            drawWrappedText(graphics,
                                    "\u5c0f\u706b\u9f99\u662f\u975e\u5e38\u5f3a\u5927\u7684\u5ba0\u7269\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5ba0\u7269\u83dc\u5355\u4e2d\u8d2d\u4e70\u3002",
                                    30, 100, 190, 0, 8, 0, 0);
                        }
                        return;

                    default:
                        return;
                }
            }

            case 5: {
                drawScene(graphics);
                if (null != activeMenu) {
                    activeMenu.render(graphics, 0, 0);
                }
                // The icon rows have different lengths and are centred by their start x. Row 0 has
                // three icons starting at 86, lastTitleIndex has two starting at 98, and the rest
                // have four starting at 73, all 25 pixels apart.
                for (int i = 0; i < titleIcons[titleIndex].length; i++) {
                    if (titleIndex == 0) {
                        game.drawImageAt(icons[titleIcons[titleIndex][i]], 86 + 25 * i, 260, 0, 0, 0);
                    } else if (titleIndex == lastTitleIndex) {
                        game.drawImageAt(icons[titleIcons[titleIndex][i]], 98 + 25 * i, 260, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[titleIcons[titleIndex][i]], 73 + 25 * i, 260, 0, 0, 0);
                    }
                }
                drawCursor(64, 250, 112, 40, 2, challengeFrameIndex);
                drawCursor(64, 250, 112, 40, 3, challengeFrameIndex);
                if (SubMenu != 0) {
                    drawPrompt(graphics, titlePrompts[SubMenu - 1], 0, SubMenu);
                }
            }
            return;

            case 6:
                // The highlight and icon follow activeMenu.selectedIndex through the parallel
                // menuIconXs and menuIconIds arrays.
                game.drawImageAt(icons[13], menuIconXs[activeMenu.selectedIndex] - 1, menuIconY - 23, 0, 0, 0);
                game.drawImageAt(icons[menuIconIds[activeMenu.selectedIndex]], menuIconXs[activeMenu.selectedIndex] + 3, menuIconY - 16, 0, 0, 0);
                activeMenu.render(graphics, 0, 0);
                return;

            case 7: {
                activeMenu.render(graphics, 0, 0);
                // The first five shop items fill the top row and the rest fill the bottom row at
                // the same column positions.
                for (int i = 0; i < shopItems.length; i++) {
                    if (i < 5) {
                        game.drawImageAt(game.effects.itemImages[shopItems[i]], shopSlotXs[i] + 2, shopSlotYs[0] + 3, 0, 0, 0);
                    } else {
                        game.drawImageAt(game.effects.itemImages[shopItems[i]], shopSlotXs[i - 5] + 2, shopSlotYs[1] + 3, 0, 0, 0);
                    }
                }
                if (shopCursor < 5) {
                    game.drawImageAt(icons[40], shopSlotXs[shopCursor] + 16, shopSlotYs[0] + 16, 0, 0, 0);
                    if (shopCursor > 0) {
                        drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 0, challengeFrameIndex);
                    }
                    drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 1, challengeFrameIndex);
                    if (shopCursor < shopItems.length - 5) {
                        drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 3, challengeFrameIndex);
                    }
                } else {
                    game.drawImageAt(icons[40], shopSlotXs[shopCursor - 5] + 16, shopSlotYs[1] + 16, 0, 0, 0);
                    drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 0, challengeFrameIndex);
                    if (shopCursor < shopItems.length - 1) {
                        drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 1, challengeFrameIndex);
                    }
                    if (shopCursor - 4 > 0) {
                        drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 2, challengeFrameIndex);
                    }
                }
                // shopPrices runs parallel to shopItems and is indexed by shopCursor, not by item
                // id.
                drawTextColored(graphics, itemNames[shopItems[shopCursor]], 120, 58, 0, 33);
                drawWrappedText(graphics, itemDescs[shopItems[shopCursor]], 120, 164, 190, 0, 5, 0, 33);
                drawTextColored(graphics, "\u4ef7\u683c\uff1a", 58, 278, 0, 33);
                game.drawImageAt(game.effects.itemImages[37], 98, 278, 33, 0, 0);
                drawTextColored(graphics, "" + shopPrices[shopCursor], 128, 278, 0, 33);
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 306, 9, 9, game.effects.numberImages[0]);
                // SubMenu values from 1 to 9 draw the popup backing. 0 and values of 10 or more
                // draw none.
                if (SubMenu != 0 && SubMenu < 10) {
                    popupPanel.render(graphics, 0, 58);
                }
                switch (SubMenu) {
                    case 1:
                        drawTextColored(graphics, "" + buyCount, 120, 210, 0, 33);
                        drawCursor(100, 191, 40, 18, 0, challengeFrameIndex);
                        drawCursor(100, 191, 40, 18, 1, challengeFrameIndex);
                        drawWrappedText(graphics, shopMessages[SubMenu - 1], 120, 185, 190, 0, 2, 0, 33);
                        return;
                    case 2:
                    case 8:
                        drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                        drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 1, challengeFrameIndex);
                        drawWrappedText(graphics, shopMessages[SubMenu - 1], 120, 185, 190, 0, 2, 0, 33);
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        drawWrappedText(graphics, shopMessages[SubMenu - 1], 120, 195, 190, 0, 2, 0, 33);
                        return;
                    default:
                        return;
                }
            }

            case 8: {
                activeMenu.render(graphics, 0, 0);
                game.drawSprite(portraits[0], 0, 0, 54, 56, 28, 47, 0, 2, 0, 0);
                drawCursor(14 + upgradeCursor * 62, 135, 44, 20, 0, challengeFrameIndex);
                drawCursor(14 + upgradeCursor * 62, 135, 44, 20, 1, challengeFrameIndex);
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 95 + 10 * i, 84, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[heartIcons[i]], 95 + 10 * (i - 5), 74, 0, 0, 0);
                    }
                }
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 52, 9, 9, game.effects.numberImages[0]);
                game.drawImageAt(game.effects.itemImages[upgradeMaterialIds[upgradeCursor]], 145, 105, 0, 0, 0);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[upgradeMaterialIds[upgradeCursor]], 175, 107, 0, 0);
                game.drawImageAt(game.effects.itemImages[17], 145, 125, 0, 0, 0);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[17], 175, 127, 0, 0);
                switch (SubMenu) {
                    case 0:
                        switch (upgradeCursor) {
                            case 0:
                                drawTextColored(graphics,
                                        "\u7b49\u7ea7\uff1a         " + getStat(0, 0, 41) + "\u7ea7", 25, 170, 0, 0);
                                drawTextColored(graphics,
                                        "\u706b\u7130\u4f24\u5bb3\uff1a       " + fireDamage[game.tileMap.cells[0][0].stats[41] - 1][0], 25, 192, 0, 0);
                                drawTextColored(graphics,
                                        "\u5927\u706b\u7403\u4f24\u5bb3\uff1a   " + (fireDamage[game.tileMap.cells[0][0].stats[41] - 1][0] * 2), 25, 214, 0, 0);
                                drawTextColored(graphics,
                                        "\u6e85\u5c04\u4f24\u5bb3\uff1a       " + (fireDamage[game.tileMap.cells[0][0].stats[41] - 1][0] / 2), 25, 236, 0, 0);
                                drawTextColored(graphics,
                                        "\u5c0f\u706b\u7403\u4f24\u5bb3\uff1a   " + fireDamage[game.tileMap.cells[0][0].stats[41] - 1][0], 25, 258, 0, 0);
                                if (game.tileMap.cells[0][0].stats[41] < 10) {
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 150, 173, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + (getStat(0, 0, 41) + 1) + "\u7ea7", 170, 170, 0, 0);
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 180, 195, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + fireDamage[game.tileMap.cells[0][0].stats[41]][0], 195, 192, 0, 0);
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 180, 217, 0, 5, 0, 0);
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 180, 239, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + (fireDamage[game.tileMap.cells[0][0].stats[41]][0] * 2), 195, 214, 0, 0);
                                    drawTextColored(graphics, "" + (fireDamage[game.tileMap.cells[0][0].stats[41]][0] / 2), 195, 236, 0, 0);
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 180, 261, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + fireDamage[game.tileMap.cells[0][0].stats[41]][0], 195, 258, 0, 0);
                                }
                                return;
                            case 1:
                                drawTextColored(graphics,
                                        "\u7b49\u7ea7\uff1a     " + (getStat(0, 0, 44) + 1) + "\u7ea7", 25, 170, 0, 0);
                                drawTextColored(graphics,
                                        "\u6548\u679c\uff1a     " + (3 + getStat(0, 0, 44)) + "\u9897\u5fc3", 25, 195, 0, 0);
                                if (game.tileMap.cells[0][0].stats[44] < 5) {
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 150, 173, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + (getStat(0, 0, 44) + 2) + "\u7ea7", 170, 170, 0, 0);
                                    game.drawSprite(icons[39], 0, 0, 10, 9, 150, 198, 0, 5, 0, 0);
                                    drawTextColored(graphics, "" + (4 + getStat(0, 0, 44)) + "\u9897\u5fc3", 170, 195, 0, 0);
                                }
                                return;
                            default:
                                return;
                        }
                    case 1:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, "\u5347\u7ea7\u6240\u9700\u7684\u6750\u6599:", 120, 180, 0, 33);
                        game.drawImageAt(game.effects.itemImages[upgradeMaterialIds[upgradeCursor]], 60, 190, 0, 0, 0);
                        drawTextColored(graphics,
                                "" + upgradeMaterialCosts[upgradeCursor][game.tileMap.cells[0][0].stats[41 + upgradeCursor * 3]], 90, 192, 0, 0);
                        game.drawImageAt(game.effects.itemImages[17], 130, 190, 0, 0, 0);
                        drawTextColored(graphics,
                                "" + upgradeCrystalCosts[upgradeCursor][game.tileMap.cells[0][0].stats[41 + upgradeCursor * 3]], 160, 192, 0, 0);
                        game.drawImageAt(icons[29], 106, 192, 0, 0, 0);
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[SubMenu - 2], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(anchorY * 50 + 84, 190, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 84, 190, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[SubMenu - 2], 120, 190, 0, 33);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[SubMenu - 2], 30, 162, 0, 0);
                        game.drawImageAt(game.effects.itemImages[37], 90, 190, 0, 0, 0);
                        // The coin price replaces the materials at 200 per material and 300 per
                        // crystal. For example, 2 materials and 1 crystal cost 2 * 200 + 1 * 300 =
                        // 700.
                        drawTextColored(graphics,
                                "" + (upgradeMaterialCosts[upgradeCursor][game.tileMap.cells[0][0].stats[41 + upgradeCursor * 3]] * 200
                                + upgradeCrystalCosts[upgradeCursor][game.tileMap.cells[0][0].stats[41 + upgradeCursor * 3]] * 300), 120, 190, 0, 0);
                        drawTextColored(graphics, "\u662f", 90, 215, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 215, 0, 0);
                        drawCursor(anchorY * 50 + 82, 215, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 82, 215, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    default:
                        return;
                }
            }

            case 9:
                activeMenu.render(graphics, 0, 0);
                return;

            case 10: {
                activeMenu.render(graphics, 0, 0);
                // Exactly four craft items are drawn, one every 54 pixels, so craftItems,
                // craftCosts and the pairs in craftMaterials must each cover four entries.
                for (int i = 0; i < 4; i++) {
                    game.drawImageAt(game.effects.itemImages[craftItems[i]], 54 * i + 28, 49, 0, 0, 0);
                }
                game.drawImageAt(icons[25], 22 + craftCursor * 54, 45, 0, 0, 0);
                drawCursor(craftCursor * 54 + 24, 45, 30, 28, 0, challengeFrameIndex);
                drawCursor(craftCursor * 54 + 24, 45, 30, 28, 1, challengeFrameIndex);
                game.drawImageAt(icons[40], craftCursor * 54 + 42, 63, 0, 0, 0);
                drawWrappedText(graphics, itemNames[craftItems[craftCursor]], 120, 107, 160, 0, 2, 0, 33);
                drawWrappedText(graphics, itemDescs[craftItems[craftCursor]], 120, 140, 190, 0, 5, 0, 33);
                drawTextColored(graphics, "\u5236\u4f5c\u6750\u6599", 120, 240, 0, 33);
                // craftMaterials holds two ids per craft item: [2k] is the first material and [2k
                // + 1] the second. craftCosts[k] gives their counts in the same order.
                game.drawImageAt(game.effects.itemImages[craftMaterials[craftCursor * 2]], 58, 254, 0, 0, 0);
                drawNumber(graphics, craftCosts[craftCursor][0], 84, 260, 9, 9, game.effects.numberImages[0]);
                // When the second material is coin (id 37), its stock is drawn 7 pixels further
                // left than other materials.
                if (craftMaterials[craftCursor * 2 + 1] == 37) {
                    game.drawImageAt(game.effects.itemImages[craftMaterials[craftCursor * 2 + 1]], 110, 292, 0, 0, 0);
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[craftCursor * 2 + 1]], 130, 298, 9, 9, game.effects.numberImages[0]);
                } else {
                    game.drawImageAt(game.effects.itemImages[craftMaterials[craftCursor * 2 + 1]], 117, 292, 0, 0, 0);
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[craftCursor * 2 + 1]], 137, 298, 9, 9, game.effects.numberImages[0]);
                }
                game.drawImageAt(game.effects.itemImages[craftMaterials[craftCursor * 2 + 1]], 127, 254, 0, 0, 0);
                drawNumber(graphics, craftCosts[craftCursor][1], 153, 260, 9, 9, game.effects.numberImages[0]);
                game.drawImageAt(game.effects.itemImages[craftMaterials[craftCursor * 2]], 67, 292, 0, 0, 0);
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[craftCursor * 2]], 87, 298, 9, 9, game.effects.numberImages[0]);
                switch (SubMenu) {
                    case 1:
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, craftMessages[0], 120, 185, 190, 0, 2, 0, 33);
                        drawWrappedText(graphics, "" + craftCount, 120, 215, 120, 0, 2, 0, 33);
                        drawCursor(104, 197, 36, 18, 0, challengeFrameIndex);
                        drawCursor(104, 197, 36, 18, 1, challengeFrameIndex);
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        // The doubled-result line appears only on a stage, with a filled pet slot
                        // and skillFlags[3] set for the current map's pet.
                        if (game.tileMap.stage > 0 && game.tileMap.cells[25 + game.tileMap.mapId][0].stats[5] > 0
                                && game.tileMap.cells[25 + game.tileMap.mapId][0].skillFlags[3] == 1) {
                            drawWrappedText(graphics, craftMessages[1], 120, 180, 190, 0, 2, 0, 33);
                            drawWrappedText(graphics,
                                    "\u5ba0\u7269\u6280\u80fd\u751f\u6548\uff0c\u83b7\u5f97\u98df\u7269\u52a0\u500d",
                                    120, 200, 190, 0, 2, 0, 33);
                            return;
                        }
                        drawWrappedText(graphics, craftMessages[1], 120, 195, 190, 0, 2, 0, 33);
                        return;
                    case 3:
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, craftMessages[2], 120, 195, 190, 0, 2, 0, 33);
                        return;
                    default:
                        return;
                }
            }

            case 11:
                activeMenu.render(graphics, 0, 0);
                return;

            case 12:
                drawScene(graphics);
                return;

            case 13:
                game.drawImageAt(backgroundImage, 57, 280, 0, 0, 0);
                game.drawSprite(backgroundImage, 0, 0, 63, 18, 120, 280, 0, 2, 0, 0);
                if (game.loadProgress > 0) {
                    // loadProgress runs from 0 to 60 and is scaled to the same 100-pixel bar. For
                    // example, 30 draws 50 pixels.
                    fillRectColor(graphics, 70, 289, game.loadProgress * 100 / 60, 2, 0xff0000);
                }
                drawWrappedText(graphics, loadingTips[tipIndex], 120, 110, 180, 0, 5, 0xffffff, 33);
                return;

            case 14: {
                activeMenu.render(graphics, 0, 0);
                if (activeMenu == npcPanel) {
                    // Menu indexes below 5 use icon 116 + index, with index 1 moved 6 pixels
                    // right. Higher indexes show one of two icons, depending on whether the
                    // current task targets this index.
                    if (npcMenuIndex < 5) {
                        if (npcMenuIndex != 1) {
                            game.drawImageAt(icons[npcMenuIndex + 116], 93, 122, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[npcMenuIndex + 116], 99, 122, 0, 0, 0);
                        }
                    } else if (taskNum != -1 && game.itemBank.items[taskNum].target == npcMenuIndex) {
                        game.drawImageAt(icons[114], 93, 122, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[115], 93, 122, 0, 0, 0);
                    }
                } else if (activeMenu == npcAltPanel && npcMenuIndex == 4) {
                    if (taskNum != -1 && game.itemBank.items[taskNum].target == npcMenuIndex) {
                        game.drawImageAt(icons[114], 93, 108, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[115], 93, 108, 0, 0, 0);
                    }
                    game.drawImageAt(icons[npcMenuIndex + 116], 93, 140, 0, 0, 0);
                }
                switch (SubMenu) {
                    case 1:
                    case 2:
                    case 3:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, npcMessages[SubMenu], 120, 140, 190, 0, 5, 0, 33);
                        return;
                    case 4:
                        rewardPanel.render(graphics, 0, 0);
                        // The value in rewardTable[3] selects how each reward line is drawn. Below
                        // 100 it is an item image with its count taken from rewardTable[1]. From
                        // 100 to 199 it is an icon index used as-is. From 200 to 299 it is an
                        // album image, so 205 draws albumImages[5].
                        for (int i = 0; i < rewardTable[3][rewardIndex].length; i++) {
                            if (rewardTable[3][rewardIndex][i] < 100) {
                                game.drawImageAt(game.effects.itemImages[rewardTable[3][rewardIndex][i]], 80, 110 + i * 25, 0, 0, 0);
                                game.drawImageAt(icons[95], 110, 115 + i * 25, 0, 0, 0);
                                drawNumber(graphics, rewardTable[1][rewardIndex][i], 124, 115 + i * 25, 9, 9, game.effects.numberImages[0]);
                            } else if (rewardTable[3][rewardIndex][i] < 200) {
                                game.drawImageAt(icons[rewardTable[3][rewardIndex][i]], 96, 110 + i * 25, 0, 0, 0);
                            } else if (rewardTable[3][rewardIndex][i] < 300) {
                                game.drawImageAt(albumImages[rewardTable[3][rewardIndex][i] - 200], 77, 110 + i * 25, 0, 0, 0);
                                drawTextColored(graphics, "\u83b7\u5f97\u56fe\u9274", 101, 114 + i * 25, 0, 0);
                            }
                        }
                        return;
                    case 5:
                    case 15:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, npcText, 120, 140, 200, 0, 5, 0, 33);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, npcText, 120, 116, 220, 0, 5, 0, 33);
                        return;
                    case 7:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, confirmText, 120, 185, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(anchorY * 50 + 84, 190, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 84, 190, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    default:
                        return;
                }
            }

            case 15:
                activeMenu.render(graphics, 0, 0);
                TextBox.drawText((byte) 1, graphics, helpText, 20, 50, 200, 270, 0, true);
                return;

            case 16:
                activeMenu.render(graphics, 0, 0);
                return;

            case 17:
                activeMenu.render(graphics, 0, 0);
                return;

            case 18: {
                activeMenu.render(graphics, 0, 0);
                if (game.tileMap.stage == 2) {
                    game.drawImageAt(icons[121], 34, 72, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[30], 45, 88, 0, 0, 0);
                }
                game.drawImageAt(icons[40], 72, 56 + skillCursor[0] * 40, 0, 0, 0);
                for (int i = 0; i < 3; i++) {
                    // A skill slot holding -1 is empty and gets no icon. The second row of slots
                    // exists only on stage 2.
                    if (equippedSkills[0][i] != -1) {
                        game.drawImageAt(skillIcons[equippedSkills[0][i]], skillSlotPos[i], skillSlotPos[3] - 42, 0, 0, 0);
                    }
                    if (game.tileMap.stage == 2) {
                        game.drawImageAt(icons[35], skillSlotPos[i] - 2, skillSlotPos[3] - 2, 0, 0, 0);
                        if (equippedSkills[1][i] != -1) {
                            game.drawImageAt(skillIcons[equippedSkills[1][i]], skillSlotPos[i], skillSlotPos[3], 0, 0, 0);
                        }
                    }
                }
                for (int i = 0; i < 6; i++) {
                    // The index works out to i + row * 6 + skillVariant * (1 - row). Row 0 is
                    // shifted by skillVariant and row 1 ignores it. For example, with skillVariant
                    // 3, row 0 shows icons 3 to 8 and row 1 shows icons 6 to 11. The name and
                    // description lookups below use the same formula.
                    game.drawImageAt(skillIcons[i + skillCursor[0] * 6 + skillVariant - skillCursor[0] * skillVariant], skillIconXs[i], 119, 0, 0, 0);
                }
                drawTextColored(graphics, skillNames[skillCursor[0] * 6 + skillCursor[1] + skillVariant - skillCursor[0] * skillVariant], 120, 160, 0, 33);
                drawWrappedText(graphics, skillDescs[skillCursor[0] * 6 + skillCursor[1] + skillVariant - skillCursor[0] * skillVariant], 120, 195, 180, 0, 5, 0, 33);
                game.drawImageAt(game.effects.itemImages[skillMaterialIds[0]], 72, 298, 0, 0, 0);
                game.drawImageAt(game.effects.itemImages[skillMaterialIds[1]], 122, 298, 0, 0, 0);
                // The material cost is shown only for row 0, and only while freeSkillUnlocked is
                // not 1.
                if (freeSkillUnlocked != 1 && skillCursor[0] == 0) {
                    drawTextColored(graphics, "\u9700\u8981\u6750\u6599:", 64, 276, 0, 33);
                    game.drawImageAt(game.effects.itemImages[skillMaterialIds[0]], 112, 257, 0, 0, 0);
                    game.drawImageAt(game.effects.itemImages[skillMaterialIds[1]], 154, 257, 0, 0, 0);
                    // skillCosts is indexed by column first and then row.
                    drawTextColored(graphics, "" + skillCosts[skillCursor[1]][skillCursor[0]], 144, 276, 0, 33);
                    drawTextColored(graphics, "" + skillCosts[skillCursor[1]][skillCursor[0]], 186, 276, 0, 33);
                }
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[skillMaterialIds[0]], 106, 317, 0, 33);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[skillMaterialIds[1]], 156, 317, 0, 33);
                switch (SubMenu) {
                    case 0:
                        if (skillCursor[1] > 0) {
                            drawCursor(skillIconXs[skillCursor[1]] - 5, 114, 26, 24, 0, challengeFrameIndex);
                        }
                        if (skillCursor[1] < 5) {
                            drawCursor(skillIconXs[skillCursor[1]] - 5, 114, 26, 24, 1, challengeFrameIndex);
                        }
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[SubMenu + 4], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 200, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 200, 0, 0);
                        drawCursor(anchorY * 50 + 84, 200, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 84, 200, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    case 3:
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[SubMenu + 4], 120, 195, 0, 33);
                        return;
                    case 5:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[SubMenu + 4], 120, 180, 0, 33);
                        for (int i = 0; i < 3; i++) {
                            // Only occupied slots of the selected row are drawn. The frame follows
                            // skillCursor[2] in 50-pixel steps.
                            if (equippedSkills[skillCursor[0]][i] != -1) {
                                game.drawImageAt(icons[35], 60 + i * 50, 185, 0, 0, 0);
                                game.drawImageAt(skillIcons[equippedSkills[skillCursor[0]][i]], 62 + i * 50, 187, 0, 0, 0);
                            }
                        }
                        drawCursor(skillCursor[2] * 50 + 57, 185, 26, 18, 0, challengeFrameIndex);
                        drawCursor(skillCursor[2] * 50 + 57, 185, 26, 18, 1, challengeFrameIndex);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[SubMenu + 4], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 200, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 200, 0, 0);
                        drawCursor(anchorY * 50 + 84, 200, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 84, 200, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    case 8:
                    case 9:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[SubMenu + 4], 30, 162, 0, 0);
                        game.drawImageAt(game.effects.itemImages[37], 178, 162, 0, 0, 0);
                        // The coin price is the material count times 200. For example, a cost of 3
                        // shows 600.
                        drawTextColored(graphics, "" + (skillCosts[skillCursor[1]][skillCursor[0]] * 200), 200, 162, 0, 0);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(anchorY * 50 + 82, 190, selectorWidth, 18, 0, challengeFrameIndex);
                        drawCursor(anchorY * 50 + 82, 190, selectorWidth, 18, 1, challengeFrameIndex);
                        return;
                    case 23:
                        popupPanel.render(graphics, 0, 58);
                        if (skillVariant == 0) {
                            drawTextColored(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u5f00\u9501\u6280\u80fd", 120, 195, 0, 33);
                            return;
                        }
                        drawTextColored(graphics, "\u8fd8\u6ca1\u6709\u5b66\u4e60\u65f6\u95f4\u6280\u80fd", 120, 195, 0, 33);
                        return;
                    default:
                        return;
                }
            }

            case 19:
                return;

            case 20:
                activeMenu.render(graphics, 0, 0);
                return;

            case 21: {
                activeMenu.render(graphics, 0, 0);
                // Starting three slots before the cursor keeps the selected entry in the middle of
                // the seven slots. With 22 entries and albumCursor 1, the start becomes -2 + 22 =
                // 20, and the strip shows entries 20, 21, 0, 1, 2, 3, 4.
                albumStart = albumCursor - 3;
                if (albumStart < 0) {
                    albumStart += albumEntries.length;
                }
                // The album strip wraps around the end of the entry list.
                for (int i = 0; i < 7; i++) {
                    if (albumStart + i < albumEntries.length) {
                        if (albumEntries[albumStart + i] != -1) {
                            game.drawImageAt(albumImages[albumEntries[albumStart + i]], albumSlotXs[i], 47, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[30], albumSlotXs[i] + 5, 50, 0, 0, 0);
                        }
                    } else if (albumEntries[albumStart + i - albumEntries.length] != -1) {
                        game.drawImageAt(albumImages[albumEntries[albumStart + i - albumEntries.length]], albumSlotXs[i], 47, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[30], albumSlotXs[i] + 5, 50, 0, 0, 0);
                    }
                }
                if (albumCount > 0) {
                    drawWrappedText(graphics, albumNames[albumEntries[albumCursor]], 120, 108, 120, 0, 5, 0, 33);
                    drawWrappedText(graphics, albumDescs[albumEntries[albumCursor]], 120, 145, 190, 0, 5, 0, 33);
                }
                if (albumCount == 0) {
                    drawTextColored(graphics, "" + albumCount, 130, 305, 0, 33);
                    return;
                }
                // Completion is shown as a percentage of 22 entries, using integer division. For
                // example, 11 collected shows 50.
                drawTextColored(graphics, "" + (albumCount * 100 / 22), 130, 305, 0, 33);
            }
            return;

            case 24: {
                activeMenu.render(graphics, 0, 0);
                if (offeredTask != -1) {
                    drawTaskDetails(graphics, offeredTask, 1);
                }
                if (SubMenu == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    if (taskNum != -1) {
                        drawWrappedText(graphics, "\u662f\u5426\u66ff\u6362\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    } else {
                        drawWrappedText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    }
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 0, challengeFrameIndex);
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 1, challengeFrameIndex);
                    return;
                }
                if (SubMenu == 3) {
                    popupPanel.render(graphics, 0, 58);
                    drawWrappedText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 120, 195, 160, 0, 2, 0, 33);
                }
            }
            return;

            case 25:
                activeMenu.render(graphics, 0, 0);
                return;

            case 26: {
                switch (storyState) {
                    case 1:
                        if (!messageShown) {
                            return;
                        }
                        break;
                    case 3:
                        // Painting this phase also changes state. Because the assignment runs on
                        // every repaint, messageTimer is held at 20 for as long as storyState
                        // stays 3.
                        messageTimer = 20;
                        messageShown = true;
                        messageText = "\u88ab\u5de1\u903b\u7684\u77ff\u706f\u9c7c\u53d1\u73b0\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u672c\u5173\u3002";
                        return;
                    case 4:
                        messageTimer = 20;
                        messageShown = true;
                        messageText = "\u4e3b\u89d2\u53d7\u4f24\u865a\u5f31\uff0c\u65e0\u6cd5\u7ee7\u7eed\u884c\u52a8 ";
                        // State 4 is shown once and then moves straight to 7. State 7 sets its
                        // message and moves to 2 only when no message is already up.
                        storyState = 7;
                        return;
                    case 5:
                    case 6:
                        return;
                    case 7:
                        if (!messageShown) {
                            messageTimer = 20;
                            messageShown = true;
                            messageText = "\u56de\u5230\u6751\u5b50 ";
                            storyState = 2;
                        }
                        break;
                    case 8:
                    case 9:
                    case 10:
                        return;
                    default:
                        break;
                }
            }
            return;

            case 27:
                drawExtraScreen();
                return;

            case 28: {
                switch (SubMenu) {
                    case 0:
                        activeMenu.render(graphics, 0, 0);
                        if (taskNum == 63) {
                            for (int i = listPage * 5; i < listSize && i < listPage * 5 + 4; i++) {
                                // Rows are marked only for indexes below 24, since itemFlags is
                                // read at i + 1. Each row is 32 pixels below the previous one.
                                if (i < 24 && game.effects.itemFlags[i + 1] == 0) {
                                    game.drawImageAt(game.effects.itemImages[9], 160, (i - listPage * 5) * 32 + 83, 0, 0, 0);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return;

            case 29:
                activeMenu.render(graphics, 0, 0);
                return;

            case 30: {
                activeMenu.render(graphics, 0, 0);
                if (SubMenu == 0) {
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 305, 9, 9, game.effects.numberImages[0]);
                }
                if (SubMenu >= 1 && SubMenu < 5) {
                    // The count is quizTime * 15 / 190 with one added mid-countdown, so a partly
                    // used step still counts. For example, 100 gives 7 + 1 = 8. At the limit the
                    // exact value is shown (190 gives 15), and zero shows 0.
                    if (quizTime == quizTimeLimit) {
                        drawTextColored(graphics, "" + (quizTime * 15 / 190), 120, 54, 0, 33);
                    } else if (quizTime == 0) {
                        drawTextColored(graphics, "0", 120, 54, 0, 33);
                    } else {
                        drawTextColored(graphics, "" + (quizTime * 15 / 190 + 1), 120, 54, 0, 33);
                    }
                    for (int i = 0; i < quizCardStates.length; i++) {
                        if (i == 0) {
                            game.drawImageAt(icons[122 + quizCardStates[i]], quizCardPos[0], quizCardPos[3] + quizCardOffsets[quizCardStates[i]], 0, 0, 0);
                            // Only state 3 draws the item on top of the card. Every state picks
                            // its own card icon and vertical offset.
                            if (quizCardStates[i] == 3) {
                                game.drawImageAt(game.effects.itemImages[quizItemIds[i]], quizCardPos[0] + 6, quizCardPos[3], 0, 0, 0);
                            }
                        } else {
                            // Cards are laid out three per row. quizCardPos[0..2] holds the column
                            // x positions, and quizCardPos[3 + row] holds the row y positions.
                            // Card 4, for example, sits at column 1, row 1.
                            game.drawImageAt(icons[122 + quizCardStates[i]], quizCardPos[i % 3], quizCardPos[3 + i / 3] + quizCardOffsets[quizCardStates[i]], 0, 0, 0);
                            if (quizCardStates[i] == 3) {
                                game.drawImageAt(game.effects.itemImages[quizItemIds[i]], quizCardPos[i % 3] + 6, quizCardPos[3 + i / 3], 0, 0, 0);
                            }
                        }
                    }
                    game.drawImageAt(icons[40], quizCardPos[quizCursor % 3] + 28, quizCardPos[3 + quizCursor / 3] + 10, 0, 0, 0);
                }
                if (SubMenu > 1 && quizDelay == 0) {
                    popupPanel.render(graphics, 0, 58);
                    switch (SubMenu) {
                        case 2:
                            drawTextColored(graphics, "\u5956\u52b1", 70, 190, 0, 0);
                            game.drawImageAt(game.effects.itemImages[quizRewards[quizResults[0][1]][0]], 110, 190, 0, 0, 0);
                            game.drawImageAt(icons[95], 140, 193, 0, 0, 0);
                            // The reward count is shown doubled only on a stage, with a filled pet
                            // slot and skillFlags[2] set for the current map's pet.
                            if (game.tileMap.stage > 0 && game.tileMap.cells[25 + game.tileMap.mapId][0].stats[5] > 0
                                    && game.tileMap.cells[25 + game.tileMap.mapId][0].skillFlags[2] == 1) {
                                drawTextColored(graphics, "\u5b8c\u5168\u6b63\u786e!\u5ba0\u7269\u6280\u80fd\u751f\u6548", 120, 175, 0, 33);
                                drawTextColored(graphics, "" + (quizRewards[quizResults[0][1]][2] * 2), 155, 190, 0, 0);
                                return;
                            }
                            drawTextColored(graphics, "\u5b8c\u5168\u6b63\u786e!", 120, 175, 0, 33);
                            drawTextColored(graphics, "" + quizRewards[quizResults[0][1]][2], 155, 190, 0, 0);
                            return;
                        case 3:
                            drawTextColored(graphics, "\u4e0d\u6b63\u786e", 120, 190, 0, 33);
                            return;
                        case 4:
                            drawTextColored(graphics, "\u65f6\u95f4\u5230", 120, 190, 0, 33);
                            return;
                        case 5:
                            drawTextColored(graphics, "\u91d1\u5e01\u6570\u91cf\u4e0d\u8db3", 120, 190, 0, 33);
                            return;
                        default:
                            return;
                    }
                }
            }
            return;

            case 31: {
                activeMenu.render(graphics, 0, 0);
                if (offeredTask != -1) {
                    drawTaskDetails(graphics, offeredTask, 1);
                }
                if (SubMenu == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    drawWrappedText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 0, challengeFrameIndex);
                    drawCursor(anchorY * 50 + 84, 195, selectorWidth, 18, 1, challengeFrameIndex);
                    return;
                }
                if (SubMenu == 3) {
                    popupPanel.render(graphics, 0, 58);
                    drawWrappedText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 120, 195, 160, 0, 2, 0, 33);
                }
            }
            return;

            case 35:
                drawEventScreen();
                return;

            case 1111:
                drawDebugScreen();
                return;

            default:
                break;
        }
    }
}
