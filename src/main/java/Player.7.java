import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the task, collection, dialog and effect state for this screen, with the update and draw
 * steps that use it. Most arrays are indexed by ids read from game tables, so an out-of-range id
 * fails with an array index exception.
 */
public final class Player
        implements Renderable {

    public int cursor;
    public int selectedIndex;
    public byte blinkTimer;
    public int selectedIndex2 = 0;
    public int lineHeight = 34;
    public int tickCount;
    public GameScreen game;
    public Image[] icons;
    public Scene battleMenu;
    public Scene battlePanel;
    public Scene cancelButton;
    public Scene bonusScene;
    public Scene altPanel;
    public Scene messageMenu;
    public Scene challengePage;
    public Scene helpScene2;
    public Scene heroStateMenu;
    public Scene closeButton;
    public Scene chapterPage;
    public Scene activeMenu;
    public int phase;
    /**
     * Each slot is rewritten by setSlotColor to 34, 153 or 33 from the first actor's stats[3].
     */
    public int[] levelCaps = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    public int[] itemIds;
    public int animFrame;
    public int selectorWidth = 30;
    public int amountStep;
    public int selectedTask;
    public String[] missionDescs;
    // [0] required amounts, [1] reward amounts, [2] requirement ids, [3] reward ids
    public int[][][] mapLayers;
    /**
     * Indexed by a requirement id minus 275, so only ids 275 to 280 have a title.
     */
    public String[] jobTitles = {"大厨", "魔术师", "图鉴师", "宠物师",
            "训练师", "村长"};
    public int dialogIndex;
    /**
     * Maps a holder id to a card id. addCollected and drawTaskDetails look cards up through it.
     */
    public int[] cardIds = {0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
    public int[][] cellIcons;
    public int cellCol;
    public int cellRow;
    public int dialogSpeed = 2;
    public boolean dialogBusy = false;
    public int comboCount;
    public int animTick;
    public int defensePower;
    public int dialogCount;
    public boolean dialogDone = false;
    public Image[] cardImages;
    public int[] cardIds2;
    public int collectedCount;
    /**
     * Each entry is read as {effect image index, source x, source y, width, height} by
     * drawBackground.
     */
    public int[][] mapEntries;
    public int[][][] dungeonLayers;
    /**
     * actionData[sequence][step][0] is how many ticks the step lasts, and [1] picks the
     * dungeonLayers entry drawn during it.
     */
    public int[][][] actionData;
    public int[][][] backgroundLayout;
    public Image[] effectImages;
    public int effectX;
    public int effectY;
    public int animX;
    /**
     * Groups of four ints per particle: x, y, a counter and its limit. A particle is drawn only
     * while counter < limit.
     */
    public int[] effectFrames;
    public int animPhase;
    public int blinkTick;
    public int limitTick;
    public int battleTurn;
    public int cycleFrame;
    public int lastCompletedTask2;
    public int selectedTaskId;
    public int gridOffset;
    public int selectionState;
    public int enemyMaxHp;
    public int autoFlag;
    public boolean isGameOver;
    public boolean isSkillActive;
    public int messageTick;
    public int attackPower;
    public String currentMusic;
    public int[][] chestRewardTable;
    public int[] gridXs;
    public int[] diceFaces;
    public int[] diceUsed;
    public int[][] gridMap;
    public Random random;

    private void setSlotColor(TileMap tileMap, int slot) {
        // The threshold is 20 * slot. For slot 2 it is 40: a stat of 40 gives 34, 45 gives 153 and
        // 55 gives 33. The third test overrides the second.
        if (tileMap.actors[0][0].stats[3] <= 20 * (slot + 1) - 20) {
            levelCaps[slot] = 34;
        }
        if (tileMap.actors[0][0].stats[3] > 20 * (slot + 1) - 20) {
            levelCaps[slot] = 153;
        }
        if (tileMap.actors[0][0].stats[3] > 20 * (slot + 1) - 10) {
            levelCaps[slot] = 33;
        }
    }

    private void pruneCompletedTaskItems() {
        for (int taskIndex = 0; taskIndex < itemIds.length; ++taskIndex) {
            // Entries are kept while the player still holds the item, except id 37, which is
            // removed even when held. A removal shifts the next entry into this index.
            if (itemIds[taskIndex] == -1 || game.tileMap.actors[0][0].items[itemIds[taskIndex]] > 0 && itemIds[taskIndex] != 37)
                continue;
            removeValue(itemIds, taskIndex);
            // amountStep goes down once per removal, but never below zero.
            if (amountStep <= 0) continue;
            --amountStep;
        }
    }

    private void setAllFlags(int bit) {
        // With 1 every flag becomes 1 and with 0 every flag becomes 0. Any other value leaves the
        // array unchanged.
        for (int taskIndex = 0; taskIndex < diceUsed.length; ++taskIndex) {
            if (diceUsed[taskIndex] == 0 && bit == 1) {
                diceUsed[taskIndex] = 1;
            }
            if (bit != 0 || diceUsed[taskIndex] == 0) continue;
            diceUsed[taskIndex] = 0;
        }
    }

    private void shufflePositions() {
        // One draw in 0..99 decides both the reward tier and, below, which gridXs entries fill the
        // other positions.
        int rewardIdx = Math.abs(random.nextInt()) % 100;
        int roll1 = Math.abs(random.nextInt()) % 9;
        int roll2 = Math.abs(random.nextInt()) % 9;
        // roll1, roll2 and roll3 end up as three distinct positions in 0..8.
        while (roll2 == roll1) {
            roll2 = Math.abs(random.nextInt()) % 9;
        }
        int roll3 = rewardIdx % 9;
        while (roll3 == roll1 || roll3 == roll2) {
            roll3 = Math.abs(random.nextInt()) % 9;
        }
        // Column 1 holds ascending thresholds, and both ends are inclusive, so a boundary value
        // goes to the lower tier. With thresholds {0, 50, 80}, 50 picks tier 0, 60 picks tier 1,
        // and 90 matches no range and falls to the last tier.
        for (int tier = 0; tier < chestRewardTable.length; ++tier) {
            if (tier == chestRewardTable.length - 1) {
                gridMap[0][0] = chestRewardTable[tier][0];
                gridMap[0][1] = tier;
                break;
            }
            if (rewardIdx < chestRewardTable[tier][1] || rewardIdx > chestRewardTable[tier + 1][1])
                continue;
            gridMap[0][0] = chestRewardTable[tier][0];
            gridMap[0][1] = tier;
            break;
        }
        // The three rolled positions always show the chosen reward. Every other position draws
        // without replacement from gridXs[0..8-i]. gridXs therefore needs at least 10 entries, and
        // diceFaces may hold at most 9 so that 9 - i stays positive.
        for (int i = 0; i < diceFaces.length; ++i) {
            if (roll1 == i || roll2 == i || roll3 == i) {
                diceFaces[i] = gridMap[0][0];
                continue;
            }
            int randomIndex = rewardIdx % (9 - i);
            // A drawn value equal to the reward is swapped with gridXs[9], so gridXs[9] serves as
            // the spare value.
            if (gridXs[randomIndex] == gridMap[0][0]) {
                gridXs[randomIndex] = gridXs[9];
                gridXs[9] = gridMap[0][0];
            }
            diceFaces[i] = gridXs[randomIndex];
            // The used value moves to the end of the shrinking pool so it is not drawn again.
            gridXs[randomIndex] = gridXs[8 - i];
            gridXs[8 - i] = diceFaces[i];
        }
    }

    public final void addCollected(int holderId) {
        // These holder ids never add a card.
        if (holderId <= 3 || holderId == 9 || holderId == 10 || holderId == 16 || holderId >= 20) {
            return;
        }
        // Slots are filled front to back, so the duplicate check only sees cards stored before the
        // first -1. When all 21 slots are full, nothing is added.
        for (int slot = 0; slot < 21; ++slot) {
            if (cardIds2[slot] == cardIds[holderId]) {
                return;
            }
            if (cardIds2[slot] != -1) continue;
            cardIds2[slot] = cardIds[holderId];
            ++collectedCount;
            return;
        }
    }

    public final int consumeHit(int uiIdx, int holderId) {
        // A requirement id of 100 or more packs a counter and a holder. For 305, the counter is
        // 305 / 100 - 1 = 2 and the holder is 5. Only the first requirement of the selected task
        // is matched.
        if (selectedTask != -1 && mapLayers[2][selectedTask][0] >= 100
            && mapLayers[2][selectedTask][0] / 100 - 1 == uiIdx
            && mapLayers[2][selectedTask][0] % 100 == holderId) {
            ++game.itemBank.counters[uiIdx];
            return 0;
        }
        return -1;
    }

    public final boolean meetsRequirements(int taskIndex) {
        // The task is left at state 1 whenever a requirement fails, and it reaches 2 only after
        // all of them pass.
        game.itemBank.tasks[taskIndex].state = 1;
        for (int i = 0; i < mapLayers[2][taskIndex].length; ++i) {
            if (mapLayers[2][taskIndex][i] < 100) {
                if (game.tileMap.actors[0][0].items[mapLayers[2][taskIndex][i]] < mapLayers[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (mapLayers[2][taskIndex][i] >= 100 && mapLayers[2][taskIndex][i] < 200) {
                if (game.itemBank.counters[0] < mapLayers[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (mapLayers[2][taskIndex][i] >= 400 && mapLayers[2][taskIndex][i] < 500) {
                if (mapLayers[2][taskIndex][i] == 400) {
                    // When actor 25 is absent, this requirement counts as met.
                    if (game.tileMap.actors[25] != null && game.tileMap.actors[25][0].skills[gridOffset + 0] < mapLayers[0][taskIndex][i]) {
                        return false;
                    }
                    continue;
                }
                if (game.tileMap.actors[0] != null && game.tileMap.actors[0][0].stats[41] < mapLayers[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (mapLayers[2][taskIndex][i] >= 600) {
                // This is an integer percentage: 5 cards out of 21 slots gives 23.
                if (collectedCount * 100 / cardIds2.length < mapLayers[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            // The remaining ranges (200-399 and 500-599) compare counter id / 100 - 1. For
            // example, 250 reads counters[1] and 501 reads counters[4].
            if (game.itemBank.counters[mapLayers[2][taskIndex][i] / 100 - 1] >= mapLayers[0][taskIndex][i]) continue;
            return false;
        }
        game.itemBank.tasks[taskIndex].state = 2;
        return true;
    }

    private void completeTask(int taskIndex) {
        // Only a task that meetsRequirements marked 2 pays out.
        if (game.itemBank.tasks[taskIndex].state != 2) {
            pruneCompletedTaskItems();
            return;
        }
        lastCompletedTask2 = taskIndex;
        // Costs are taken before rewards are added. A task that needs and rewards the same item
        // ends with held - needed + reward.
        for (int i = 0; i < mapLayers[2][taskIndex].length; ++i) {
            if (mapLayers[2][taskIndex][i] < 100) {
                game.tileMap.actors[0][0].items[mapLayers[2][taskIndex][i]] -= mapLayers[0][taskIndex][i];
                pruneCompletedTaskItems();
                continue;
            }
            if (mapLayers[2][taskIndex][i] < 200) {
                game.itemBank.counters[0] = 0;
                continue;
            }
            // Any other requirement resets counter id / 100 - 1 to zero, including the 4xx and 6xx
            // ranges.
            game.itemBank.counters[mapLayers[2][taskIndex][i] / 100 - 1] = 0;
        }
        for (int i = 0; i < mapLayers[3][taskIndex].length; ++i) {
            if (mapLayers[3][taskIndex][i] < 100) {
                if (game.tileMap.actors[0][0].items[mapLayers[3][taskIndex][i]] <= 0) {
                    // addItem runs only when the item goes from none to some.
                    addItem(mapLayers[3][taskIndex][i]);
                }
                game.tileMap.actors[0][0].items[mapLayers[3][taskIndex][i]] += mapLayers[1][taskIndex][i];
                continue;
            }
            if (mapLayers[3][taskIndex][i] < 200) {
                game.tileMap.petStatus = 2;
                continue;
            }
            // This writes at index collectedCount with no duplicate check. It relies on
            // collectedCount pointing at the first free slot.
            cardIds2[collectedCount] = mapLayers[3][taskIndex][i] % 100;
            ++collectedCount;
        }
        selectedTask = -1;
        game.itemBank.tasks[taskIndex].state = 3;
        // The last task unlocks nothing and leaves dialogIndex unchanged.
        if (taskIndex != game.itemBank.tasks.length - 1) {
            game.itemBank.tasks[taskIndex + 1].state = 0;
            dialogIndex = taskIndex + 1;
        }
        pruneCompletedTaskItems();
    }

    private void switchToPhaseOne() {
        // This runs once per dialog. It runs again only after updateFade puts dialogSpeed back to
        // 2.
        if (phase == 3 && dialogSpeed == 2) {
            dialogSpeed = 1;
            resetDialog();
        }
    }

    private boolean canAdvanceFrame() {
        // This arms a step only when a next column exists, its icon differs, and no step is
        // pending. advanceFrame then moves by exactly one column.
        if (cellCol != cellIcons[cellRow].length - 1 && !dialogBusy &&
            cellIcons[cellRow][cellCol] != cellIcons[cellRow][cellCol + 1]) {
            dialogBusy = true;
            return true;
        }
        return false;
    }

    private void advanceFrame() {
        if (dialogBusy) {
            ++cellCol;
            dialogBusy = false;
        }
    }

    private void tickAnimation(int maxFrame) {
        animTick++;
        // comboCount flips between 0 and 1 every maxFrame calls. With maxFrame 5, it flips on the
        // fifth call.
        if (animTick >= maxFrame) {
            animTick = 0;
            comboCount++;
            comboCount %= 2;
        }
    }

    private void updateFade() {
        if (dialogDone) {
            dialogCount += 3;
            // On the fifth call, defensePower exceeds 4 and the screen returns to phase 0 on
            // battleMenu.
            if (++defensePower > 4) {
                dialogCount = 0;
                dialogSpeed = 2;
                defensePower = 0;
                dialogDone = false;
                phase = 0;
                activeMenu = battleMenu;
            }
        }
    }

    private void drawTaskDetails(Graphics graphics, int index, int canComplete) {
        for (int j = 0; j < mapLayers[2][index].length; ++j) {
            if (mapLayers[2][index][j] < 100) {
                game.drawImageAt(game.effects.itemImages[mapLayers[2][index][j]], 64 + j * 40, 69,
                                 0, 0, 0);
                // With canComplete 0, the row shows the held amount and the needed amount.
                // Otherwise it shows only the needed amount. Columns are 40 pixels apart.
                if (canComplete == 0) {
                    drawNumber(graphics,
                               game.tileMap.actors[0][0].items[mapLayers[2][index][j]],
                               94 + j * 40,
                               74,
                               9,
                               9,
                               game.effects.digitImages[0]);
                    game.drawImageAt(icons[96], 122 + 40 * j, 74, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[95], 115 + (j * 40), 74, 0, 0, 0);
                }
                drawNumber(graphics, mapLayers[0][index][j], 130 + j * 40, 74, 9, 9, game.effects.digitImages[0]);
                continue;
            }
            if (mapLayers[2][index][j] < 200) {
                // Requirement ids in 100..199 pick the image through cardIds, not directly.
                game.drawImageAt(cardImages[cardIds[mapLayers[2][index][j] - 100]], 64 + j * 40,
                                 69, 0, 0, 0);
                if (canComplete == 0) {
                    drawNumber(graphics, game.itemBank.counters[0], 94 + (j * 40), 74, 9, 9, game.effects.digitImages[0]);
                    game.drawImageAt(icons[96], 122 + (j * 40), 74, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[95], 115 + 40 * j, 74, 0, 0, 0);
                }
                drawNumber(graphics, mapLayers[0][index][j], 131 + (j * 40), 74, 9, 9, game.effects.digitImages[0]);
                continue;
            }
            if (mapLayers[2][index][j] < 300) {
                drawWrappedText(graphics,
                                "与" + this.jobTitles[mapLayers[2][index][j] - 275]
                                + "对话",
                                64,
                                74,
                                180,
                                0,
                                0x4,
                                0,
                                0);
                continue;
            }
            // Only 314, 319, 323 and 324 in this range have text. Other 3xx ids draw nothing.
            if (mapLayers[2][index][j] < 400) {
                if (mapLayers[2][index][j] == 314) {
                    drawWrappedText(graphics, "通过火焰哨卡", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (mapLayers[2][index][j] == 319) {
                    drawWrappedText(graphics, "通过隐秘通道", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (mapLayers[2][index][j] == 323) {
                    drawWrappedText(graphics, "走出云层迷宫", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (mapLayers[2][index][j] != 324) continue;
                drawWrappedText(graphics, "通过空中回廊地带", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (mapLayers[2][index][j] < 500) {
                if (mapLayers[2][index][j] == 400) {
                    if (gridOffset == 0) {
                        drawWrappedText(graphics, "宠物学习开锁技能", 64, 74, 180, 0, 0x4, 0, 0);
                        continue;
                    }
                    drawWrappedText(graphics, "宠物学习时间技能", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                drawWrappedText(graphics, "将火焰等级升到2级", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (mapLayers[2][index][j] < 600) {
                if (mapLayers[2][index][j] == 500) {
                    drawWrappedText(graphics, "玩1次小游戏", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (mapLayers[2][index][j] != 501) continue;
                drawWrappedText(graphics, "成功赢1次小游戏", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (mapLayers[2][index][j] < 600) continue;
            drawWrappedText(graphics,
                            "收集图鉴" + mapLayers[0][index][j] + "%以上",
                            64,
                            74,
                            180,
                            0,
                            0x4,
                            0,
                            0);
        }
        drawWrappedText(graphics, missionDescs[index], 30, 68 + 68, 180, 0, 0x8, 0, 0);
        if (canComplete == 0) {
            game.drawImageAt(icons[48], 2, 303, 0, 0, 0);
        } else {
            game.drawImageAt(icons[47], 2, 303, 0, 0, 0);
        }
        for (int k = 0; k < mapLayers[3][index].length; ++k) {
            if (mapLayers[3][index][k] < 100) {
                game.drawImageAt(game.effects.itemImages[mapLayers[3][index][k]], 64 + 40 * k, 101,
                                 0, 0, 0);
                game.drawImageAt(icons[95], 115 + (k * 40), 106, 0, 0, 0);
                drawNumber(graphics, mapLayers[1][index][k], 130 + 40 * k, 106, 9, 9, game.effects.digitImages[0]);
                continue;
            }
            if (mapLayers[3][index][k] < 200) {
                // Rewards in 100..199 use the id itself as the icons index. Rewards from 300 up
                // draw nothing.
                game.drawImageAt(icons[mapLayers[3][index][k]], 64 + k * 40, 101, 0, 0, 0);
                drawTextColored(graphics, "\u83b7\u5f97\u5ba0\u7269", 106 + k * 40, 106, 0, 0);
                continue;
            }
            if (mapLayers[3][index][k] < 300) {
                game.drawImageAt(cardImages[mapLayers[3][index][k] - 200], 64 + k * 40, 101,
                                 0, 0, 0);
                drawTextColored(graphics, "获得图鉴", 96 + k * 40, 106, 0x0, 0x0);
            }
        }
    }

    private void drawCursor(int x, int y, int w, int h, int anchor, int ptr) {
        // Anchors 0 to 3 place the 10x14 pointer left, right, above or below the box. The -7
        // centres it, and ptr offsets it for animation. Any other anchor draws nothing.
        switch (anchor) {
        case 0: {
            game.drawImageAt(icons[32], x - 7, y - 7 + h / 2, 0, -ptr, 0);
            return;
        }
        case 1: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x + w - 3, y - 7 + h / 2, 0, 2, ptr, 0);
            return;
        }
        case 2: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x - 7 + w / 2, y - 7, 0, 5, 0, -ptr);
            return;
        }
        case 3: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x - 7 + w / 2, y - 3 + h, 0, 6, 0, ptr);
            break;
        }
        default:
            break;
        }
    }

    private void updateScene() {
        // Phase 8 freezes the sequence. Phases 0 to 3 chain to the next sequence. Phase 4 and any
        // other unlisted phase replay their sequence.
        if (animPhase != 8) {
            ++effectX;
            if (effectX >= actionData[animX][effectY][0]) {
                ++effectY;
                effectX = 0;
                if (effectY >= actionData[animX].length) {
                    switch (animPhase) {
                    case 0: {
                        animPhase = 1;
                        animX = 1;
                        break;
                    }
                    case 1: {
                        animPhase = 2;
                        animX = 1;
                        break;
                    }
                    case 2: {
                        animPhase = 3;
                        animX = 2;
                        break;
                    }
                    case 3: {
                        animX = 3;
                        animPhase = 4;
                        break;
                    }
                    case 5: {
                        animX = 4;
                        phase = 5;
                        // The challenge page is loaded on first use and reused afterwards.
                        if (challengePage == null) {
                            challengePage = loadScene(menuNames[23]);
                        }
                        activeMenu = challengePage;
                        activeMenu.reset();
                        if (game.savedVersion == 1) {
                            limitTick = 1;
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    effectX = 0;
                    effectY = 0;
                    // animX is clamped so actionData[animX] stays valid.
                    if (animX >= actionData.length) {
                        animX = actionData.length - 1;
                        effectX = 0;
                    }
                }
            }
        }
        if (animPhase == 4) {
            ++blinkTick;
            // blinkTick cycles 0..4, so the prompt below shows on 2 of every 5 ticks.
            if (blinkTick > 4) {
                blinkTick = 0;
            }
        }
    }

    private void drawBackground(Graphics graphics) {
        for (int i = 0; i < backgroundLayout[0].length; ++i) {
            if (backgroundLayout[0][i][3] == 0) {
                game.drawImageAt(effectImages[backgroundLayout[0][i][0]],
                                 0,
                                 320,
                                 0,
                                 backgroundLayout[0][i][1],
                                 backgroundLayout[0][i][2]);
                continue;
            }
            if (backgroundLayout[0][i][3] != 4) continue;
            game.drawSprite(effectImages[backgroundLayout[0][i][0]],
                            0,
                            0,
                            120,
                            320,
                            0,
                            320,
                            0,
                            2,
                            backgroundLayout[0][i][1],
                            backgroundLayout[0][i][2]);
        }
        for (int i = 0; i < effectFrames.length; i += 4) {
            if (effectFrames[2 + i] >= effectFrames[3 + i]) continue;
            game.drawImageAt(effectImages[4],
                             effectFrames[i],
                             effectFrames[i + 1],
                             0,
                             0,
                             0);
        }
        // Phase 1 skips the dungeon layers and instead fills the screen white.
        if (animX < actionData.length && animPhase != 1) {
            for (int i = 0; i < dungeonLayers[actionData[animX][effectY][1]].length; ++i) {
                if (dungeonLayers[actionData[animX][effectY][1]][i][3] == 0) {
                    game.drawSprite(effectImages[mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][0]],
                                    mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][1],
                                    mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][2],
                                    mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][3],
                                    mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][4],
                                    0,
                                    320,
                                    0,
                                    0,
                                    dungeonLayers[actionData[animX][effectY][1]][i][1],
                                    dungeonLayers[actionData[animX][effectY][1]][i][2]);
                    continue;
                }
                if (dungeonLayers[actionData[animX][effectY][1]][i][3] != 4) continue;
                game.drawSprite(effectImages[mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][0]],
                                mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][1],
                                mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][2],
                                mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][3],
                                mapEntries[dungeonLayers[actionData[animX][effectY][1]][i][0]][4],
                                0,
                                320,
                                0,
                                2,
                                dungeonLayers[actionData[animX][effectY][1]][i][1],
                                dungeonLayers[actionData[animX][effectY][1]][i][2]);
            }
        }
        if (animPhase == 1) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 240, 320);
        }
        if (animPhase == 4 && blinkTick % 4 == 0) {
            // Four copies offset by one pixel in colour 0 outline the final coloured text.
            drawTextColored(graphics, "按0键继续", 119, 296, 0, 0x21);
            drawTextColored(graphics, "按0键继续", 119, 294, 0, 0x21);
            drawTextColored(graphics, "按0键继续", 121, 296, 0, 0x21);
            drawTextColored(graphics, "按0键继续", 121, 294, 0, 0x21);
            drawTextColored(graphics, "按0键继续", 120, 295, 16567065, 0x21);
        }
    }

    private void updateParticles() {
        for (int i = 0; i < effectFrames.length; i += 4) {
            // A finished particle respawns at x 120..239, y 0..119. With a limit of 0, it respawns
            // every tick and is never drawn.
            if (effectFrames[2 + i] >= effectFrames[3 + i]) {
                effectFrames[i] = Math.abs(random.nextInt()) % 120 + 120;
                effectFrames[1 + i] = Math.abs(random.nextInt()) % 120;
                effectFrames[2 + i] = 0;
                continue;
            }
            // It moves 4 + limit pixels left and down per tick. Its counter only advances once x
            // reaches 0.
            effectFrames[i] -= 4 + effectFrames[3 + i];
            effectFrames[1 + i] += 4 + effectFrames[3 + i];
            if (effectFrames[i] > 0) continue;
            ++effectFrames[2 + i];
        }
    }

    private void updateMenuTimer() {
        ++game.subState;
        // The first branch leaves subState counting, while the second resets it for the fade.
        if (game.subState >= 60) {
            if (game.menu.currentSlot == 0 && game.menu.slotLevels[game.menu.currentSlot] < 2) {
                game.screenState = 2;
            } else {
                game.screenState = 5;
                game.fading = true;
                game.subState = 0;
            }
            activeMenu = battleMenu;
        }
    }

    private void cycleAnimFrame() {
        ++cycleFrame;
        if (cycleFrame >= 6) {
            cycleFrame = 0;
        }
    }

    private void resetSelection() {
        selectionState = 0;
        // enemyMaxHp is the yes/no cursor index in drawDialog, so 0 places it on the first option.
        enemyMaxHp = 0;
        autoFlag = 1;
    }

    private static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    private static void drawTextColored(Graphics g, String text, int x, int y, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // Shifts the entries after the given index one slot to the left.
    private static void removeValue(int[] a, int index) {
        // An index outside the array makes the shift start at 0.
        int idx = 0;
        for (int i = 0; i < a.length; ++i) {
            if (i == index) {
                idx = i;
                break;
            }
        }
        // A -1 entry is skipped rather than filled, so values after a gap are lost. The final slot
        // always ends as -1.
        for (int i = idx; i < a.length; ++i) {
            if (a[i] == -1) continue;
            if (i < a.length - 1) {
                a[i] = a[i + 1];
                continue;
            }
            a[i] = -1;
        }
    }

    private int getStat(int level, int category, int stat) {
        return game.tileMap.actors[level][category].stats[stat];
    }

    private void drawDialog(Graphics graphics, String message, int baseColor, int mode) {
        // Mode 0 draws nothing and mode 6 draws only the panel. Mode 1 shows autoFlag between
        // arrows, and modes 2 and 5 add the yes/no choice.
        if (mode == 0) {
            return;
        }
        battlePanel.paint(graphics, 0, 0);
        if (mode != 6) {
            drawWrappedText(graphics, message, 120, 120, 170, 0, 5, baseColor, 0x21);
        }
        if (mode == 1) {
            drawWrappedText(graphics,
                            "" + autoFlag,
                            120, 142, 170, 0, 5, baseColor, 0x21);
            drawCursor(102, 122, 36, 18, 0, animFrame);
            drawCursor(102, 122, 36, 18, 1, animFrame);
        } else if (mode == 2 || mode == 5) {
            drawTextColored(graphics, "是", 90, 130, 0, 0);
            drawTextColored(graphics, "否", 150, 130, 0, 0);
            // The cursor sits at x 84 for index 0 and x 144 for index 1.
            drawCursor(84 + 60 * enemyMaxHp, 130, selectorWidth, 18, 0, animFrame);
            drawCursor(84 + 60 * enemyMaxHp, 130, selectorWidth, 18, 1, animFrame);
        }
    }

    private void drawMessage(Graphics graphics, String message, int colour) {
        battlePanel.paint(graphics, 0, 0);
        drawWrappedText(graphics, message, 120, 120, 170, 0, 5, colour, 0x21);
    }

    public final void renderMessage(Graphics graphics) {
        if (isGameOver) {
            messageTick++;
            // With isSkillActive, the tick falls back to 7 and the message keeps showing.
            // Otherwise it clears after attackPower ticks.
            if (messageTick > attackPower) {
                if (isSkillActive) {
                    messageTick = 7;
                } else {
                    messageTick = 0;
                    isGameOver = false;
                }
            }
            drawMessage(graphics, currentMusic, 0);
            // The full 240x320 clip is set again after the message.
            graphics.setClip(0, 0, 240, 320);
        }
    }
}
