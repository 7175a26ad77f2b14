import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;

public final class Player implements Renderable {
    public int viewX;
    public int viewY;
    public boolean paused;
    public byte soundMode;
    public int frameCount = 0;
    public int lineHeight = 34;
    public int textLength;
    public int textProgress;
    public Game game;
    public HudPanel hudPanel;
    public SceneController controller;
    public Scene menuScene;
    public Scene helpScene;
    public Scene aboutScene;
    public Scene bagScene;
    public Scene mapScene;
    public Scene statusScene;
    public Scene taskScene;
    public Scene rankScene;
    public Scene gameScene;
    public Scene pauseScene;
    public Scene bestiaryScene;
    public Scene shopScene;
    public Scene craftScene;
    public Scene petScene;
    public Scene upgradeScene;
    public Scene lotteryScene;
    public Scene lotteryBoardScene;
    public Scene rewardScene;
    public Scene levelSelectScene;
    public Scene mainMenuScene;
    public Scene petSwitchScene;
    public Scene chargeScene;
    public Scene soundScene;
    public Scene currentScene;
    public int exitStep = 0;
    public int actionCode = 0;
    public int phase;
    public int[] slotCodes = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    public int hudX;
    public int hudY;
    public boolean ready;
    public int[] itemIds;
    public int progressLevel;
    public int trialCount = 1;
    public int bagAction;
    public int[] panelOrigin = {75, 106};
    public int cursorIndex;
    public int amountStep;
    public int scrollRow;
    /**
     * This table is indexed by item id for bag use: [0] is added to the active pet's stats[5] and
     * [1]*20 to the player's stats[3]. It needs a row for every id below 9.
     */
    public int[][] costTable = {{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
    // 0 marks an item that cannot be sold
    public int[] sellable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int activeTask;
    public String[] taskNames;
    public int[][][] dataTables;
    public int offeredTask;
    public String[][] dialogPages;
    public int dialogLine;
    public int dialogId;
    public boolean dialogLocked = false;
    public boolean dialogFinished = false;
    public int shopCursor;
    /**
     * Shop stock is ten ids, shown in two rows of five. Ids below 38 are bought in amounts; 38 and
     * above are single entries gated by pet count.
     */
    public int[] listIds = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    public int itemPrice;
    public int recipeCursor;
    public int recipeMax;
    /**
     * Each recipe produces recipeIds[i] from ingredients recipeCosts[2i] and recipeCosts[2i + 1],
     * in amounts recipeAmounts[i]. All three arrays must have one entry per recipe.
     */
    public int[] recipeIds = {3, 4, 5, 8};
    public int[][] recipeAmounts = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    public int[] recipeCosts = {0, 37, 1, 37, 2, 37, 2, 6};
    public int recipeMultiplier = 1;
    public int[] bestiaryIds;
    public int bestiaryCursor;
    public int bestiaryCount;
    /**
     * There is one name per level page; levelPage indexes it directly.
     */
    public String[] mapNames = {"\u5170\u6cb3", "\u851a\u84dd\u5929\u7a7a", "\u706b\u7130\u6d1e\u7a74",
            "\u901a\u5929\u5de8\u6811", "\u4e91\u4e2d\u4e16\u754c"};
    /**
     * This is the count of unlocked levels. The level screen pages five at a time and enables
     * entry k of a page while levelPage*5 + k < storyProgress.
     */
    public int storyProgress = 0;
    /**
     * Each pair is {task id, storyProgress value}. Accepting the task while progress equals the
     * value raises progress by one (phase 31). Completing it while progress is one higher raises
     * it by one more (phase 14). Task 17 moves progress 4 to 5 on acceptance and 5 to 6 on
     * completion.
     */
    public int[][] taskStages = {{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
    public int animFrame;
    public int animTimer;
    public int animMode;
    public int animStage;
    public int menuCursor;
    public int menuMax;
    public byte continueFlag;
    public int helpReturn;
    public int npcId;
    public String messageText;
    public int skillIndex;
    public boolean needsRefresh;
    public int upgradeChoice;
    public int[] upgradeMaterials;
    public int[][] upgradeMaterialCosts;
    public int[][] upgradeOreCosts;
    public int[][] petSkillSlots;
    public int[] petCursor;
    public int skillBase;
    public int[] skillMaterials;
    public int[][] skillCosts;
    public int petChoice;
    public int listCursor;
    public int listMax;
    public int returnToGame;
    public int subState;
    public int confirmChoice;
    public int buyAmount;
    public String[] levelNames;
    public boolean inputLocked;
    public int lotteryCost;
    public int lotteryCursor;
    public int lotteryTimer;
    public int lotteryTimerStart;
    public int lotteryPicks;
    public int[][] lotteryPrizes;
    public int[] lotteryCards;
    public int[] lotteryOpened;
    public int lotteryDelay;
    public int[][] lotteryResult;
    public Random random;
    public byte saveNoticeTimer;
    public byte storyNoticeTimer;
    public short levelPage;
    public short coins;
    public short bonusFlag;
    public int reviveState;
    public boolean confirming;
    public int popupChoice;
    public short[][] comboTable;
    public int chargeOption;
    public int actionIndex;
    public int returnState;
    public int returnSub;
    public int enterDelay;

    // Key masks: 4100/8448 move a row up/down, 16400/32832 move left/right, 131072 goes back.
    public final void handleKeys() {
        // Nothing follows this switch, so break dispatch and return both end the call. phase picks
        // the screen and subState (or reviveState) the step inside it; a new case must leave both
        // consistent.
        dispatch: switch (phase) {
            case 0:
                return;
            case 1:
                if (KeyInput.pressed(16400)) {
                    if (subState == 2) {
                        confirmChoice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (subState == 2) {
                        confirmChoice = 1;
                        return;
                    }
                    break;
                }
                // Key 1 closes straight to the game and releases the cached sub-scenes, which are
                // loaded again when next opened.
                if (KeyInput.pressed(1)) {
                    switch (subState) {
                        case 0:
                            game.screenState = 2;
                            phase = 0;
                            currentScene = gameScene;
                            bagScene = null;
                            taskScene = null;
                            shopScene = null;
                            rewardScene = null;
                            petSwitchScene = null;
                            pauseScene = null;
                            shopCursor = 0;
                            returnToGame = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    // returnToGame 1 means the screen was opened straight from the game, so back
                    // goes there; otherwise it goes to the pause menu (phase 6). The flag is
                    // cleared either way.
                    if (subState == 0) {
                        if (returnToGame == 1) {
                            game.screenState = 2;
                            phase = 0;
                            currentScene = gameScene;
                            taskScene = null;
                        } else {
                            phase = 6;
                            currentScene = pauseScene;
                        }
                        returnToGame = 0;
                        return;
                    }
                    if (subState == 2) {
                        resetSelection();
                        return;
                    }
                    break;
                }
                if (!KeyInput.pressed(262176) && !KeyInput.pressed(65536)) {
                    break;
                }
                switch (subState) {
                    case 0:
                        if (activeTask != -1) {
                            subState = 2;
                            confirmChoice = 0;
                            break dispatch;
                        }
                        break;
                    case 2:
                        if (confirmChoice == 0) {
                            // Task types 101 to 399 and 500 to 599 clear their own flag, index
                            // type/100 - 1, plus flags[0]. Type 250 clears flags[1] and type 550
                            // clears flags[4]; type 100 clears none.
                            if (dataTables[2][activeTask][0] >= 500 && dataTables[2][activeTask][0] < 600
                                    || dataTables[2][activeTask][0] > 100 && dataTables[2][activeTask][0] < 400) {
                                game.taskBook.flags[dataTables[2][activeTask][0] / 100 - 1] = 0;
                                game.taskBook.flags[0] = 0;
                            }
                            game.taskBook.entries[activeTask].status = 0;
                            activeTask = -1;
                            setMenuItem(currentScene, "label101", "", 0);
                        }
                        resetSelection();
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                if (KeyInput.pressed(4100)) {
                    switch (subState) {
                        case 0:
                            if (cursorIndex > 4) {
                                cursorIndex -= 5;
                                if (cursorIndex < 0) {
                                    cursorIndex = 0;
                                }
                                // The bag shows rows of five with two rows visible starting at
                                // scrollRow. Moving above the top row scrolls up, and moving below
                                // scrollRow + 1 scrolls down. Cursor 12 is row 2, so scrollRow
                                // becomes 1.
                                if (scrollRow > cursorIndex / 5) {
                                    scrollRow = cursorIndex / 5;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(8448)) {
                    switch (subState) {
                        case 0:
                            // -1 marks an empty slot and filled slots are packed at the front. A
                            // -1 below or to the right therefore means the end of the list, and
                            // the cursor stays put.
                            if (cursorIndex < itemIds.length - 5 && itemIds[cursorIndex + 5] != -1) {
                                cursorIndex += 5;
                                if (cursorIndex > itemIds.length - 1) {
                                    cursorIndex = itemIds.length - 1;
                                }
                                // This keeps the cursor in the lower visible row after moving
                                // down, e.g. cursor 15 (row 3) sets scrollRow to 2.
                                if (scrollRow + 1 < cursorIndex / 5) {
                                    scrollRow = cursorIndex / 5 - 1;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // Left and right react on release here. In subState 2 they pick use (bagAction 0)
                // or sell (bagAction 1); in subState 4 they step the amount to sell.
                if (KeyInput.released(16400)) {
                    switch (subState) {
                        case 0:
                            if (cursorIndex > 0) {
                                cursorIndex--;
                            }
                            if (scrollRow > cursorIndex / 5) {
                                scrollRow = cursorIndex / 5;
                                break dispatch;
                            }
                            break;
                        case 2:
                            bagAction = 0;
                            break dispatch;
                        case 4:
                            amountStep--;
                            // Stepping the amount below 1 wraps to the whole stack of the selected
                            // item.
                            if (amountStep < 1) {
                                amountStep = game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]];
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.released(32832)) {
                    switch (subState) {
                        case 0:
                            if (cursorIndex < itemIds.length - 1 && itemIds[cursorIndex + 1] != -1) {
                                cursorIndex++;
                            }
                            if (scrollRow + 1 < cursorIndex / 5) {
                                scrollRow = cursorIndex / 5 - 1;
                                break dispatch;
                            }
                            break;
                        case 2:
                            bagAction = 1;
                            break dispatch;
                        case 4:
                            amountStep++;
                            if (amountStep > game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]]) {
                                amountStep = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (!KeyInput.pressed(262176) && !KeyInput.pressed(65536)) {
                    if (KeyInput.pressed(1024)) {
                        switch (subState) {
                            case 0:
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                bagScene = null;
                                taskScene = null;
                                shopScene = null;
                                rewardScene = null;
                                petSwitchScene = null;
                                pauseScene = null;
                                cursorIndex = 0;
                                scrollRow = 0;
                                returnToGame = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 0:
                                if (returnToGame == 1) {
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                    cursorIndex = 0;
                                    scrollRow = 0;
                                    bagScene = null;
                                } else {
                                    phase = 6;
                                    currentScene.cursor = 0;
                                    currentScene = pauseScene;
                                }
                                returnToGame = 0;
                                break dispatch;
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                subState = 0;
                                bagAction = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                // inputLocked blocks only confirm; cursor and back keys above still work.
                if (!inputLocked) {
                    switch (subState) {
                        case 0:
                            // itemIds[0] at -1 means the bag is empty, and confirm then does
                            // nothing.
                            if (itemIds[0] != -1) {
                                bagAction = 0;
                                subState = 2;
                                amountStep = 1;
                                break dispatch;
                            }
                            break;
                        case 2:
                            if (itemIds[0] != -1) {
                                if (bagAction == 0) {
                                    if (itemIds[cursorIndex] < 9 && itemIds[cursorIndex] != 7) {
                                        // Ids 0 to 8 except 7 are used up. Ids below 6 restore the
                                        // player's stats[3] up to stats[7]; ids 6 to 8 restore the
                                        // active pet's stats[5] up to stats[12]. If the target is
                                        // already full, subState 8 or 9 is shown and nothing is
                                        // consumed.
                                        if (itemIds[cursorIndex] < 6 && game.tileMap.cells[0][0].stats[3] >= game.tileMap.cells[0][0].stats[7]) {
                                            subState = 8;
                                        } else if (itemIds[cursorIndex] >= 6 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5]
                                                >= game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[12]) {
                                            subState = 9;
                                        } else {
                                            game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]]--;
                                            // Each costTable row gives [pet amount, player
                                            // amount/20]. Id 2 ({0, 5}) adds 100 to stats[3]; id 8
                                            // ({10, 0}) adds 10 to the pet's stats[5]. Both are
                                            // clamped right after.
                                            game.tileMap.cells[0][0].stats[3] += costTable[itemIds[cursorIndex]][1] * 20;
                                            game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] += costTable[itemIds[cursorIndex]][0];
                                            if (game.tileMap.cells[0][0].stats[3] >= game.tileMap.cells[0][0].stats[7]) {
                                                game.tileMap.cells[0][0].stats[3] = game.tileMap.cells[0][0].stats[7];
                                            }
                                            if (game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5]
                                                    >= game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[12]) {
                                                game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] = game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[12];
                                            }
                                            subState = 3;
                                            // The slot is cleared only when the emptied stack is
                                            // the last filled slot, so -1 entries stay at the end.
                                            // An emptied stack earlier in the list keeps its id
                                            // here.
                                            if (game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]] <= 0
                                                    && (cursorIndex >= itemIds.length - 1 || itemIds[cursorIndex + 1] == -1)) {
                                                itemIds[cursorIndex] = -1;
                                                if (cursorIndex > 0) {
                                                    cursorIndex--;
                                                    if (scrollRow > cursorIndex / 5) {
                                                        scrollRow = cursorIndex / 5;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (itemIds[cursorIndex] > 37) {
                                        subState = 3;
                                        if (itemIds[cursorIndex] > 41) {
                                            game.tileMap.activeIndex = 1;
                                            game.tileMap.levelIndex[1] = itemIds[cursorIndex] - 42;
                                        } else {
                                            game.tileMap.activeIndex = 0;
                                            game.tileMap.levelIndex[0] = itemIds[cursorIndex] - 38;
                                        }
                                    } else {
                                        // Id 7 and ids 9 to 37 cannot be used from the bag.
                                        subState = 6;
                                    }
                                } else {
                                    subState = 4;
                                }
                                // updateGame runs after every use attempt, including the full-stat
                                // refusals.
                                updateGame();
                                break dispatch;
                            }
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            subState = 0;
                            break dispatch;
                        case 4:
                            // sellable is indexed by item id, so it needs an entry for every id
                            // that can sit in the bag.
                            if (sellable[itemIds[cursorIndex]] == 0) {
                                subState = 7;
                                break dispatch;
                            }
                            // itemPrice is credited in one step before amountStep units are
                            // removed. The same trailing-slot rule as use then decides whether the
                            // slot is cleared.
                            game.tileMap.cells[0][0].amounts[37] += itemPrice;
                            game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]] -= amountStep;
                            // After the sale the cursor steps back one slot when its slot was
                            // cleared. scrollRow follows so the cursor stays visible.
                            if (game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]] <= 0 && (cursorIndex >= itemIds.length - 1 || itemIds[cursorIndex + 1] == -1)) {
                                itemIds[cursorIndex] = -1;
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                    if (scrollRow > cursorIndex / 5) {
                                        scrollRow = cursorIndex / 5;
                                    }
                                }
                            }
                            subState = 5;
                            updateGame();
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 3:
                // 327712 is 262176 plus 65536, so either confirm key matches. Screens that need
                // the second key alone test 65536 inside.
                if (KeyInput.pressed(327712) && !dialogLocked) {
                    // Each press reveals 3 more characters until textProgress is within 3 of
                    // textLength. The next press then resets it and moves on. dialogLine advances
                    // only when canAdvanceFrame() returns false. Past the last line,
                    // dialogFinished is set and dialogLine returns to 0 for the next dialog.
                    if (textProgress >= this.textLength - 3) {
                        textProgress = 0;
                        if (!canAdvanceFrame()) {
                            dialogLine++;
                        }
                        if (dialogLine > dialogPages[dialogId].length - 1) {
                            dialogFinished = true;
                            dialogLine = 0;
                            return;
                        }
                        break;
                    }
                    textProgress += 3;
                    return;
                }
                break;
            case 4:
                if (KeyInput.pressed(16400)) {
                    switch (subState) {
                        case 2:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                            popupChoice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(32832)) {
                    switch (subState) {
                        case 2:
                        case 5:
                        case 6:
                        case 10:
                        case 11:
                            popupChoice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(4100)) {
                    switch (subState) {
                        case 0:
                            chargeOption--;
                            if (chargeOption < 0) {
                                chargeOption = 4;
                                break dispatch;
                            }
                            break;
                        case 1:
                            if (!confirming) {
                                actionIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(8448)) {
                    moveDown: switch (subState) {
                        case 0:
                            chargeOption++;
                            if (chargeOption > 4) {
                                chargeOption = 0;
                                break dispatch;
                            }
                            break;
                        case 1:
                            switch (chargeOption) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                    actionIndex = 0;
                                    break dispatch;
                                case 4:
                                case 5:
                                    if (!confirming) {
                                        actionIndex = 1;
                                    }
                                    break moveDown;
                                default:
                                    break moveDown;
                            }
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(327712)) {
                    // Every branch of the inner switches in cases 0 and 1 leaves by a labelled
                    // break, so neither case falls through into the cases below it.
                    confirmOption: switch (subState) {
                        case 0:
                            confirming = true;
                            switch (chargeOption) {
                                case 0:
                                    // coins never passes 5 through this option. At 5 or more it is
                                    // pinned to 5 and the screen shows subState 7 instead of
                                    // offering the purchase.
                                    if (coins >= 5) {
                                        subState = 7;
                                        coins = 5;
                                        break confirmOption;
                                    }
                                    subState = 1;
                                    actionIndex = 0;
                                    break confirmOption;
                                case 1:
                                    // stats[41] at 10 is the upgrade cap for choice 0 on the
                                    // upgrade screen, so this option reports subState 7 rather
                                    // than offering more.
                                    if (game.tileMap.cells[0][0].stats[41] == 10) {
                                        subState = 7;
                                        break confirmOption;
                                    }
                                    subState = 1;
                                    actionIndex = 0;
                                    break confirmOption;
                                case 2:
                                    // stats[44] at 5 is the cap for upgrade choice 1.
                                    if (game.tileMap.cells[0][0].stats[44] == 5) {
                                        subState = 7;
                                        break confirmOption;
                                    }
                                    subState = 1;
                                    actionIndex = 0;
                                    break confirmOption;
                                case 3:
                                    // bonusFlag 1 means this option has already taken effect.
                                    if (bonusFlag == 1) {
                                        subState = 7;
                                        break confirmOption;
                                    }
                                    subState = 1;
                                    actionIndex = 0;
                                    break confirmOption;
                                case 4:
                                case 5:
                                    subState = 1;
                                    actionIndex = 0;
                                    confirming = false;
                                    break dispatch;
                                default:
                                    break dispatch;
                            }
                        case 1:
                            popupChoice = 0;
                            if (confirming) {
                                // Popup 6 appears only for options 0, 1 and 4 with the first
                                // action and comboTable[option][0] above 0; everything else gets
                                // popup 2. The short-circuit means comboTable is indexed only for
                                // options 0, 1 and 4.
                                if (chargeOption > 1 && chargeOption != 4 || actionIndex != 0 || comboTable[chargeOption][0] <= 0) {
                                    subState = 2;
                                    break dispatch;
                                }
                                subState = 6;
                                break dispatch;
                            }
                            switch (chargeOption) {
                                case 0:
                                case 1:
                                case 2:
                                case 4:
                                    confirming = true;
                                    break confirmOption;
                                case 3:
                                    subState = 2;
                                    break dispatch;
                                default:
                                    break dispatch;
                            }
                        case 2:
                        case 5:
                        case 6:
                            // 327712 also matches 262176, but popups accept only 65536, so the
                            // other confirm key does nothing here. The first choice continues to
                            // subState 3; the second returns to subState 1.
                            if (KeyInput.pressed(65536)) {
                                if (popupChoice == 0) {
                                    subState = 3;
                                    break dispatch;
                                }
                                subState = 1;
                                break dispatch;
                            }
                            break;
                        case 4:
                            // comboTable[4][0] at 2 or more is reset to 0 whenever this result is
                            // left.
                            if (comboTable[4][0] >= 2) {
                                comboTable[4][0] = 0;
                            }
                            // When returnState is 100 and the option is 1 or 2, finishing goes
                            // straight back to the game. It calls setTile(0, 2) and clears the
                            // return info instead of showing the option list again.
                            if (chargeOption >= 1 && chargeOption <= 2 && returnState == 100) {
                                game.tileMap.setTile(0, 2);
                                returnState = 0;
                                returnSub = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene.cursor = 0;
                                currentScene = gameScene;
                                subState = 0;
                                confirming = false;
                                break dispatch;
                            }
                            subState = 0;
                            break dispatch;
                        case 7:
                            if (chargeOption >= 1 && chargeOption <= 2 && returnState == 100) {
                                game.tileMap.setTile(0, 2);
                                returnState = 0;
                                returnSub = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene.cursor = 0;
                                currentScene = gameScene;
                                subState = 0;
                                confirming = false;
                                break dispatch;
                            }
                            subState = 0;
                            actionIndex = 0;
                            break dispatch;
                        case 8:
                        case 12:
                            // This returns to the screen that opened the charge screen. Shop (7)
                            // and craft (10) reopen at subState 0; pet switch (9), pet (18) and
                            // lottery board (30) resume returnSub. A released scene is loaded
                            // again first. Any other returnState goes back to the game.
                            switch (returnState) {
                                case 7:
                                    phase = returnState;
                                    subState = 0;
                                    if (shopScene == null) {
                                        shopScene = loadScene(menuNames[12]);
                                    }
                                    currentScene = shopScene;
                                    break;
                                case 9:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (petSwitchScene == null) {
                                        petSwitchScene = loadScene(menuNames[24]);
                                    }
                                    currentScene = petSwitchScene;
                                    break;
                                case 10:
                                    phase = returnState;
                                    subState = 0;
                                    if (craftScene == null) {
                                        craftScene = loadScene(menuNames[13]);
                                    }
                                    currentScene = craftScene;
                                    break;
                                case 18:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (petScene == null) {
                                        petScene = loadScene(menuNames[14]);
                                    }
                                    currentScene = petScene;
                                    break;
                                case 30:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (lotteryBoardScene == null) {
                                        lotteryBoardScene = loadScene(menuNames[20]);
                                    }
                                    currentScene = lotteryBoardScene;
                                    break;
                                default:
                                    game.tileMap.setTile(0, 2);
                                    returnState = 0;
                                    returnSub = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene.cursor = 0;
                                    currentScene = gameScene;
                                    subState = 0;
                                    needsRefresh = true;
                                    break;
                            }
                            // trimInventory runs on every exit through this path, after a possible
                            // purchase and before the next screen reads the bag.
                            trimInventory();
                            chargeOption = 0;
                            popupChoice = 0;
                            break;
                        // subState 9 is the entry state used by the shop and craft detours.
                        // Confirming opens popup 10 with its first option selected.
                        case 9:
                            subState = 10;
                            popupChoice = 0;
                            break dispatch;
                        case 10:
                        case 11:
                            // Again only 65536 accepts. The first choice goes to subState 13 and
                            // the second back to 9.
                            if (KeyInput.pressed(65536)) {
                                if (popupChoice == 0) {
                                    subState = 13;
                                    break dispatch;
                                }
                                subState = 9;
                                break dispatch;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    switch (subState) {
                        case 0:
                            currentScene = menuScene;
                            phase = 11;
                            confirmChoice = 0;
                            chargeOption = 0;
                            actionIndex = 0;
                            break dispatch;
                        case 1:
                            // On option 4, back first withdraws the pending confirmation and stays
                            // on the detail view.
                            if (confirming && chargeOption == 4) {
                                confirming = false;
                                break dispatch;
                            }
                            if (chargeOption >= 1 && chargeOption <= 2 && returnState == 100) {
                                game.tileMap.setTile(0, 2);
                                returnState = 0;
                                returnSub = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene.cursor = 0;
                                currentScene = gameScene;
                                subState = 0;
                                confirming = false;
                                break dispatch;
                            }
                            subState = 0;
                            actionIndex = 0;
                            break dispatch;
                        case 2:
                        case 5:
                        case 6:
                            subState = 1;
                            break dispatch;
                        case 4:
                        case 7:
                            if (comboTable[4][0] >= 2) {
                                comboTable[4][0] = 0;
                            }
                            if (chargeOption >= 1 && chargeOption <= 2 && returnState == 100) {
                                game.tileMap.setTile(0, 2);
                                returnState = 0;
                                returnSub = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene.cursor = 0;
                                currentScene = gameScene;
                                subState = 0;
                                confirming = false;
                                break dispatch;
                            }
                            subState = 0;
                            break dispatch;
                        case 8:
                        case 12:
                            switch (returnState) {
                                case 7:
                                    phase = returnState;
                                    subState = 0;
                                    if (shopScene == null) {
                                        shopScene = loadScene(menuNames[12]);
                                    }
                                    currentScene = shopScene;
                                    break;
                                case 9:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (petSwitchScene == null) {
                                        petSwitchScene = loadScene(menuNames[24]);
                                    }
                                    currentScene = petSwitchScene;
                                    break;
                                case 10:
                                    phase = returnState;
                                    subState = 0;
                                    if (craftScene == null) {
                                        craftScene = loadScene(menuNames[13]);
                                    }
                                    currentScene = craftScene;
                                    break;
                                case 18:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (petScene == null) {
                                        petScene = loadScene(menuNames[14]);
                                    }
                                    currentScene = petScene;
                                    break;
                                case 30:
                                    phase = returnState;
                                    subState = returnSub;
                                    if (lotteryBoardScene == null) {
                                        lotteryBoardScene = loadScene(menuNames[20]);
                                    }
                                    currentScene = lotteryBoardScene;
                                    break;
                                default:
                                    game.tileMap.setTile(0, 2);
                                    returnState = 0;
                                    returnSub = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene.cursor = 0;
                                    currentScene = gameScene;
                                    subState = 0;
                                    needsRefresh = true;
                                    break;
                            }
                            trimInventory();
                            chargeOption = 0;
                            popupChoice = 0;
                            break;
                        case 9:
                            subState = 8;
                            break dispatch;
                        case 10:
                        case 11:
                            subState = 9;
                            break dispatch;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 5:
                if (KeyInput.pressed(4100)) {
                    if (subState == 0) {
                        menuCursor--;
                        // Entry 1 continues a save, so while savedVersion is 0 it is skipped in
                        // both directions. Going up from 2 lands on 0, and going down from 0 lands
                        // on 2.
                        if (menuCursor == 1 && game.savedVersion == 0) {
                            menuCursor--;
                        }
                        if (menuCursor < 0) {
                            menuCursor = menuMax;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.pressed(8448)) {
                    if (subState == 0) {
                        menuCursor++;
                        if (menuCursor == 1 && game.savedVersion == 0) {
                            menuCursor++;
                        }
                        if (menuCursor > menuMax) {
                            menuCursor = 0;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (subState == 2) {
                        confirmChoice++;
                        if (confirmChoice > 1) {
                            confirmChoice = 1;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.pressed(16400)) {
                    if (subState == 2) {
                        confirmChoice--;
                        if (confirmChoice < 0) {
                            confirmChoice = 0;
                            return;
                        }
                    }
                    break;
                }
                if (KeyInput.pressed(327712)) {
                    if (subState == 0) {
                        switch (menuCursor) {
                            case 0:
                                // With savedVersion 0 a new game starts at once. With 1 the player
                                // is asked first, because starting overwrites the save.
                                if (game.savedVersion == 0) {
                                    phase = 13;
                                    game.stage = 1;
                                    mainMenuScene = null;
                                    aboutScene = null;
                                    helpScene = null;
                                    soundScene = null;
                                    break dispatch;
                                }
                                if (game.savedVersion == 1) {
                                    subState = 2;
                                    break dispatch;
                                }
                                break;
                            case 1:
                                continueFlag = 1;
                                game.stage = 0;
                                phase = 13;
                                mainMenuScene = null;
                                aboutScene = null;
                                helpScene = null;
                                soundScene = null;
                                break dispatch;
                            case 2:
                                exitStep = 2;
                                try {
                                    // platformRequest asks the device to open the address. A
                                    // ConnectionNotFoundException is only printed and the dialog
                                    // is closed either way. exitStep 2 makes a later back key in
                                    // phase 35 return to the main menu.
                                    game.midlet.platformRequest("http://portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                                } catch (ConnectionNotFoundException e) {
                                    e.printStackTrace();
                                }
                                game.dialog.open = false;
                                game.dialog.close();
                                break dispatch;
                            case 3:
                                phase = 17;
                                if (helpScene == null) {
                                    helpScene = loadScene(menuNames[0]);
                                }
                                currentScene = helpScene;
                                helpReturn = 0;
                                break dispatch;
                            case 4:
                                phase = 16;
                                if (aboutScene == null) {
                                    aboutScene = loadScene(menuNames[1]);
                                }
                                currentScene = aboutScene;
                                helpReturn = 0;
                                break dispatch;
                            case 5:
                                phase = 15;
                                if (soundScene == null) {
                                    soundScene = loadScene(menuNames[27]);
                                }
                                currentScene = soundScene;
                                break dispatch;
                            case 6:
                                phase = 35;
                                exitStep = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (subState == 2) {
                        if (confirmChoice == 0) {
                            phase = 13;
                            mainMenuScene = null;
                            aboutScene = null;
                            helpScene = null;
                            soundScene = null;
                            game.stage = 1;
                            if (game.saveData != null) {
                                // Only index 295 of the old save survives. Every other entry
                                // starts at zero in a fresh array of 425, and the result is
                                // written at once. A write failure is only printed; the new game
                                // still starts.
                                short savedEntry = game.saveData[295];
                                game.saveData = null;
                                game.saveData = new short[425];
                                game.saveData[295] = savedEntry;
                                try {
                                    game.writeRecord();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        resetSelection();
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(131072)) {
                    return;
                }
                break;
            case 6:
                if (KeyInput.pressed(16400)) {
                    // Pause menu keys are passed on as action codes 4, 8 and 16; the scene decides
                    // what they do. Back releases the cached sub-scenes.
                    actionCode = 4;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(32832)) {
                    actionCode = 8;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(327712)) {
                    actionCode = 16;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    game.screenState = 2;
                    phase = 0;
                    currentScene = gameScene;
                    bagScene = null;
                    taskScene = null;
                    shopScene = null;
                    rewardScene = null;
                    petSwitchScene = null;
                    pauseScene = null;
                    return;
                }
                break;
            case 7:
                // This is an if/else without a return, so after a cursor move on release the same
                // call still checks the keys below.
                if (KeyInput.released(16400)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor > 0) {
                                shopCursor--;
                            }
                            break;
                        case 12:
                        case 13:
                        case 15:
                            popupChoice = 0;
                            break;
                        default:
                            break;
                    }
                } else if (KeyInput.released(32832)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor < listIds.length - 1) {
                                shopCursor++;
                            }
                            break;
                        case 12:
                        case 13:
                        case 15:
                            popupChoice = 1;
                            break;
                        default:
                            break;
                    }
                }
                if (KeyInput.pressed(4100)) {
                    switch (subState) {
                        case 0:
                            // listIds holds ten ids in two rows of five. Up and down move by 5
                            // only when the target row exists.
                            if (shopCursor > 4) {
                                shopCursor -= 5;
                                break dispatch;
                            }
                            break;
                        case 10:
                            if (!confirming) {
                                actionIndex = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(8448)) {
                    switch (subState) {
                        case 0:
                            if (shopCursor + 5 < listIds.length) {
                                shopCursor += 5;
                                break dispatch;
                            }
                            break;
                        case 10:
                            if (!confirming) {
                                actionIndex = 1;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // The amount runs from 1 to 99 and wraps at both ends. It changes only for ids
                // below 38, so single-entry ids stay at 1.
                if (KeyInput.repeated(16400)) {
                    switch (subState) {
                        case 1:
                            if (listIds[shopCursor] < 38) {
                                buyAmount--;
                            }
                            if (buyAmount < 1) {
                                buyAmount = 99;
                                break dispatch;
                            }
                            break;
                        case 2:
                        case 8:
                            confirmChoice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.repeated(32832)) {
                    switch (subState) {
                        case 1:
                            if (listIds[shopCursor] < 38) {
                                buyAmount++;
                            }
                            if (buyAmount > 99) {
                                buyAmount = 1;
                                break dispatch;
                            }
                            break;
                        case 2:
                        case 8:
                            confirmChoice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(2048)) {
                    switch (subState) {
                        case 0:
                            game.screenState = 2;
                            phase = 0;
                            currentScene = gameScene;
                            bagScene = null;
                            taskScene = null;
                            shopScene = null;
                            rewardScene = null;
                            petSwitchScene = null;
                            pauseScene = null;
                            shopCursor = 0;
                            returnToGame = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    switch (subState) {
                        case 0:
                            if (returnToGame == 1) {
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                shopScene = null;
                            } else {
                                phase = 6;
                                currentScene = pauseScene;
                            }
                            returnToGame = 0;
                            shopCursor = 0;
                            break dispatch;
                        case 1:
                            subState = 0;
                            buyAmount = 1;
                            break dispatch;
                        case 2:
                            subState = 1;
                            confirmChoice = 0;
                            break dispatch;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                            subState = 0;
                            // Leaving any shop result resets comboTable[4][0] once it reaches 2
                            // and clears every shop selection.
                            if (comboTable[4][0] >= 2) {
                                comboTable[4][0] = 0;
                            }
                            actionIndex = 0;
                            buyAmount = 1;
                            confirmChoice = 0;
                            confirming = false;
                            break dispatch;
                        case 4:
                            subState = 0;
                            confirmChoice = 0;
                            buyAmount = 1;
                            break dispatch;
                        case 8:
                            subState = 3;
                            break dispatch;
                        case 10:
                            if (!confirming) {
                                subState = 0;
                                actionIndex = 0;
                                buyAmount = 1;
                                confirmChoice = 0;
                                break dispatch;
                            }
                            confirming = false;
                            break dispatch;
                        case 12:
                        case 13:
                        case 15:
                            subState = 10;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(327712) && !inputLocked) {
                    switch (subState) {
                        case 0:
                            // Ids below 38 are bought in amounts. Ids 38 and up are single entries
                            // that cannot be bought again while one is owned (subState 5).
                            if (listIds[shopCursor] < 38) {
                                // Once progressLevel reaches 10 and trialCount is 0 or less, an
                                // item the player has none of is not sold here. Instead this
                                // detours to the charge screen (phase 4, subState 9, chargeOption
                                // 6). It stores phase and subState in returnState and returnSub so
                                // the charge screen can come back to the shop.
                                if (progressLevel >= 10 && trialCount <= 0 && game.tileMap.cells[0][0].amounts[listIds[shopCursor]] <= 0) {
                                    returnState = phase;
                                    returnSub = subState;
                                    currentScene.cursor = 0;
                                    currentScene = chargeScene;
                                    chargeOption = 6;
                                    phase = 4;
                                    subState = 9;
                                    break dispatch;
                                }
                                subState = 1;
                                buyAmount = 1;
                                break dispatch;
                            }
                            if (game.tileMap.cells[0][0].amounts[listIds[shopCursor]] == 0) {
                                // Each pet owned opens four ids starting at 38. One pet allows 38
                                // to 41; two pets allow 38 to 45. A locked id reports subState 6
                                // below 42 and subState 7 from 42 up.
                                if (game.tileMap.petCount * 4 > listIds[shopCursor] - 38) {
                                    subState = 1;
                                    buyAmount = 1;
                                    break dispatch;
                                }
                                if (listIds[shopCursor] < 42) {
                                    subState = 6;
                                    break dispatch;
                                }
                                subState = 7;
                                break dispatch;
                            }
                            subState = 5;
                            break dispatch;
                        case 1:
                            subState = 2;
                            confirmChoice = 0;
                            break dispatch;
                        case 2:
                            if (confirmChoice == 0) {
                                if (itemPrice <= game.tileMap.cells[0][0].amounts[37]) {
                                    if (listIds[shopCursor] > 37) {
                                        // Ids above 37 go on to subState 8, which can switch
                                        // activeIndex and levelIndex the same way using the item
                                        // from the bag does.
                                        subState = 8;
                                        confirmChoice = 0;
                                    } else {
                                        subState = 3;
                                    }
                                    // Money is taken before stock is added. addItem runs only when
                                    // the stack was at or below zero, so each id gets one bag
                                    // slot. buyAmount is added after the slot exists.
                                    game.tileMap.cells[0][0].amounts[37] -= itemPrice;
                                    if (game.tileMap.cells[0][0].amounts[listIds[shopCursor]] <= 0) {
                                        addItem(listIds[shopCursor]);
                                    }
                                    game.tileMap.cells[0][0].amounts[listIds[shopCursor]] += buyAmount;
                                    break dispatch;
                                }
                                subState = 4;
                                break dispatch;
                            }
                            subState = 1;
                            break dispatch;
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 9:
                        case 11:
                            if (comboTable[4][0] >= 2) {
                                comboTable[4][0] = 0;
                            }
                            subState = 0;
                            actionIndex = 0;
                            confirmChoice = 0;
                            buyAmount = 1;
                            confirming = false;
                            break dispatch;
                        case 4:
                            subState = 0;
                            confirmChoice = 0;
                            buyAmount = 1;
                            break dispatch;
                        case 8:
                            if (confirmChoice == 0) {
                                // Ids from 42 set the second entry: activeIndex 1 and
                                // levelIndex[1] = id - 42. Ids 38 to 41 set levelIndex[0] = id -
                                // 38. Id 43 gives levelIndex[1] = 1.
                                if (listIds[shopCursor] > 41) {
                                    game.tileMap.activeIndex = 1;
                                    game.tileMap.levelIndex[1] = listIds[shopCursor] - 42;
                                } else {
                                    game.tileMap.activeIndex = 0;
                                    game.tileMap.levelIndex[0] = listIds[shopCursor] - 38;
                                }
                                subState = 9;
                            } else {
                                subState = 3;
                            }
                            updateGame();
                            break dispatch;
                        case 10:
                            if (confirming) {
                                popupChoice = 0;
                                // A nonzero comboTable[4][0] with the first action leads to popup
                                // 15 instead of 13.
                                if (actionIndex == 0 && comboTable[4][0] != 0) {
                                    subState = 15;
                                    break dispatch;
                                }
                                subState = 13;
                                break dispatch;
                            }
                            confirming = true;
                            break dispatch;
                        case 12:
                        case 13:
                        case 15:
                            // Shop popups accept only 65536. The first choice goes to 14; the
                            // second returns to the detail view (10).
                            if (KeyInput.pressed(65536)) {
                                if (popupChoice == 0) {
                                    subState = 14;
                                    break dispatch;
                                }
                                subState = 10;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 8:
                if (!inputLocked) {
                    if (KeyInput.pressed(16400)) {
                        switch (subState) {
                            case 0:
                                upgradeChoice = 0;
                                break dispatch;
                            case 2:
                            case 6:
                                confirmChoice = 0;
                                break dispatch;
                            case 10:
                            case 11:
                            case 13:
                                popupChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(32832)) {
                        switch (subState) {
                            case 0:
                                upgradeChoice = 1;
                                break dispatch;
                            case 2:
                            case 6:
                                confirmChoice = 1;
                                break dispatch;
                            case 10:
                            case 11:
                            case 13:
                                popupChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(327712)) {
                        // Every branch of the inner switch leaves by a labelled break, so case 0
                        // never falls through into case 1.
                        upgradeCheck: switch (subState) {
                            case 0:
                                switch (upgradeChoice) {
                                    case 0:
                                        // Choice 0 is capped at level 10 and choice 1 at level 5;
                                        // subState 5 reports the cap. Charge options 1 and 2 test
                                        // the same two stats against the same caps.
                                        if (game.tileMap.cells[0][0].stats[41] >= 10) {
                                            subState = 5;
                                            break upgradeCheck;
                                        }
                                        subState = 1;
                                        break dispatch;
                                    case 1:
                                        if (game.tileMap.cells[0][0].stats[44] >= 5) {
                                            subState = 5;
                                            break upgradeCheck;
                                        }
                                        subState = 1;
                                        break upgradeCheck;
                                    default:
                                        break dispatch;
                                }
                            case 1:
                                subState = 2;
                                break dispatch;
                            case 2:
                                if (confirmChoice == 0) {
                                    // Costs are read by the current level, stats[41] for choice 0
                                    // and stats[44] for choice 1 (41 + choice*3). Both cost tables
                                    // need an entry for every level below the caps of 10 and 5.
                                    // The level is incremented after charging, so the next lookup
                                    // uses the next entry.
                                    if (game.tileMap.cells[0][0].amounts[upgradeMaterials[upgradeChoice]] >= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]]
                                            && game.tileMap.cells[0][0].amounts[17] >= upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]]) {
                                        game.tileMap.cells[0][0].amounts[upgradeMaterials[upgradeChoice]] -= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]];
                                        game.tileMap.cells[0][0].amounts[17] -= upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]];
                                        game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]++;
                                        if (upgradeChoice == 1) {
                                            game.tileMap.cells[0][0].stats[3] += 20;
                                            // Raising choice 1 adds 20 to stats[3] and recomputes
                                            // the cap as stats[7] = stats[44]*20 + 60. It adds 40
                                            // more when a pet exists whose active cell has
                                            // stats[5] above 0 and skill 5 set. Level 3 gives 120,
                                            // or 160 with that pet. Recomputing from the level
                                            // keeps the cap from drifting across repeated
                                            // upgrades.
                                            game.tileMap.cells[0][0].stats[7] = game.tileMap.cells[0][0].stats[44] * 20 + 60;
                                            if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                                    && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[5] == 1) {
                                                game.tileMap.cells[0][0].stats[7] += 40;
                                            }
                                        }
                                        pruneCompletedTasks();
                                        updateGame();
                                        subState = 3;
                                        break dispatch;
                                    }
                                    subState = 4;
                                    break dispatch;
                                }
                                subState = 1;
                                confirmChoice = 0;
                                break dispatch;
                            case 3:
                                actionIndex = 0;
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 4:
                                subState = 6;
                                confirmChoice = 0;
                                break dispatch;
                            case 5:
                            case 7:
                            case 9:
                                actionIndex = 0;
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 6:
                                if (confirmChoice == 0) {
                                    // The money fallback prices each material unit at 200 and each
                                    // unit of item 17 at 300. A level needing 2 materials and 1 of
                                    // item 17 costs 700. Too little money leads to subState 7.
                                    if (game.tileMap.cells[0][0].amounts[37] >= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 200
                                            + upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 300) {
                                        game.tileMap.cells[0][0].amounts[37] -= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 200;
                                        game.tileMap.cells[0][0].amounts[37] -= upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 300;
                                        game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]++;
                                        if (upgradeChoice == 1) {
                                            game.tileMap.cells[0][0].stats[3] += 20;
                                            game.tileMap.cells[0][0].stats[7] = game.tileMap.cells[0][0].stats[44] * 20 + 60;
                                            if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                                    && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[5] == 1) {
                                                game.tileMap.cells[0][0].stats[7] += 40;
                                            }
                                        }
                                        updateGame();
                                        subState = 3;
                                        break dispatch;
                                    }
                                    subState = 7;
                                    break dispatch;
                                }
                                subState = 1;
                                confirmChoice = 0;
                                break dispatch;
                            case 8:
                                if (confirming) {
                                    popupChoice = 0;
                                    // Only choice 0 looks at comboTable[1][0]. Choice 1 always
                                    // goes to popup 11.
                                    if (actionIndex == 0 && upgradeChoice == 0 && comboTable[1][0] != 0) {
                                        subState = 13;
                                        break dispatch;
                                    }
                                    subState = 11;
                                    break dispatch;
                                }
                                confirming = true;
                                break dispatch;
                            case 10:
                            case 11:
                            case 13:
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        subState = 12;
                                        break dispatch;
                                    }
                                    subState = 8;
                                    // Declining a popup returns to subState 8 with confirming
                                    // still true, so the next confirm reopens a popup directly.
                                    confirming = true;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 0:
                                currentScene.cursor = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                resetSelection();
                                break dispatch;
                            case 1:
                                subState = 0;
                                break dispatch;
                            case 2:
                            case 6:
                                subState = 1;
                                confirmChoice = 0;
                                break dispatch;
                            case 3:
                                actionIndex = 0;
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 4:
                                subState = 6;
                                confirmChoice = 0;
                                break dispatch;
                            case 5:
                            case 7:
                            case 9:
                                actionIndex = 0;
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 8:
                                actionIndex = 0;
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 10:
                            case 11:
                            case 13:
                                subState = 8;
                                confirming = true;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 9:
                // Keys are ignored until enterDelay exceeds 3 after the screen opens.
                if (enterDelay > 3) {
                    if (KeyInput.pressed(16400)) {
                        switch (subState) {
                            case 0:
                                // The choice moves only when two pets are owned, and it wraps
                                // between 0 and 1.
                                if (game.tileMap.petCount == 2) {
                                    petChoice--;
                                    if (petChoice < 0) {
                                        petChoice = 1;
                                        break dispatch;
                                    }
                                }
                                break;
                            case 1:
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(32832)) {
                        switch (subState) {
                            case 0:
                                if (game.tileMap.petCount == 2) {
                                    petChoice++;
                                    if (petChoice > 1) {
                                        petChoice = 0;
                                        break dispatch;
                                    }
                                }
                                break;
                            case 1:
                                confirmChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 0:
                                phase = 6;
                                currentScene.cursor = 0;
                                currentScene = pauseScene;
                                break dispatch;
                            case 1:
                                subState = 0;
                                confirmChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(327712)) {
                        switch (subState) {
                            case 0:
                                // Confirming the pet that is already active leaves for the pause
                                // menu without asking.
                                if (game.tileMap.petCount == 2 && game.tileMap.activeIndex != petChoice) {
                                    subState = 1;
                                    break dispatch;
                                }
                                phase = 6;
                                currentScene.cursor = 0;
                                currentScene = pauseScene;
                                confirmChoice = 0;
                                subState = 0;
                                break dispatch;
                            case 1:
                                if (confirmChoice == 0) {
                                    confirmChoice = 0;
                                    subState = 0;
                                    phase = 6;
                                    currentScene.cursor = 0;
                                    currentScene = pauseScene;
                                    game.tileMap.activeIndex = petChoice;
                                    game.tileMap.cells[25 + petChoice][0].stats[2] = game.tileMap.cells[0][0].stats[2];
                                    // The incoming pet is placed from the player's stats. stats[2]
                                    // is copied, stats[8] becomes the player's stats[8] - 38 +
                                    // stats[2]*48, and stats[9] becomes the player's stats[9] -
                                    // 50. Player stats[8] of 200 with stats[2] of 1 gives 210.
                                    game.tileMap.cells[25 + petChoice][0].stats[8] = game.tileMap.cells[0][0].stats[8] - 38
                                            + game.tileMap.cells[0][0].stats[2] * 48;
                                    game.tileMap.cells[25 + petChoice][0].stats[9] = game.tileMap.cells[0][0].stats[9] - 50;
                                    break dispatch;
                                }
                                phase = 6;
                                currentScene.cursor = 0;
                                currentScene = pauseScene;
                                confirmChoice = 0;
                                subState = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 10:
                if (!inputLocked) {
                    if (KeyInput.pressed(16400)) {
                        if (subState == 0) {
                            if (recipeCursor > 0) {
                                recipeCursor--;
                                return;
                            }
                            break;
                        }
                        if (subState == 1 && recipeMultiplier > 1) {
                            recipeMultiplier--;
                            return;
                        }
                        break;
                    }
                    if (KeyInput.pressed(32832)) {
                        if (subState == 0) {
                            if (recipeCursor < recipeMax) {
                                recipeCursor++;
                                return;
                            }
                            break;
                        }
                        // The multiplier is clamped to 1 to 99 without wrapping; the recipe cursor
                        // is clamped to 0 to recipeMax.
                        if (subState == 1 && recipeMultiplier < 99) {
                            recipeMultiplier++;
                            return;
                        }
                        break;
                    }
                    if (!KeyInput.pressed(262176) && !KeyInput.pressed(65536)) {
                        if (KeyInput.pressed(131072)) {
                            switch (subState) {
                                case 0:
                                    currentScene.cursor = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                    break dispatch;
                                case 1:
                                case 2:
                                case 3:
                                    subState = 0;
                                    recipeMultiplier = 1;
                                    break;
                                default:
                                    break;
                            }
                            return;
                        }
                        break;
                    }
                    switch (subState) {
                        case 0:
                            // This uses the same trial detour to the charge screen as the shop,
                            // returning here through returnState 10.
                            if (progressLevel >= 10 && trialCount <= 0 && game.tileMap.cells[0][0].amounts[recipeIds[recipeCursor]] <= 0) {
                                returnState = phase;
                                returnSub = subState;
                                currentScene.cursor = 0;
                                currentScene = chargeScene;
                                chargeOption = 6;
                                phase = 4;
                                subState = 9;
                                break dispatch;
                            }
                            subState = 1;
                            break dispatch;
                        case 1:
                            // Ingredient ids sit at recipeCosts[2*cursor] and [2*cursor + 1];
                            // their amounts are recipeAmounts[cursor] times recipeMultiplier.
                            // Recipe 0 at multiplier 3 takes 3 of item 0 and 60 of item 37 to make
                            // item 3.
                            if (game.tileMap.cells[0][0].amounts[recipeCosts[2 * recipeCursor]] >= recipeAmounts[recipeCursor][0] * recipeMultiplier
                                    && game.tileMap.cells[0][0].amounts[recipeCosts[2 * recipeCursor + 1]] >= recipeAmounts[recipeCursor][1] * recipeMultiplier) {
                                game.tileMap.cells[0][0].amounts[recipeCosts[2 * recipeCursor]] -= recipeAmounts[recipeCursor][0] * recipeMultiplier;
                                game.tileMap.cells[0][0].amounts[recipeCosts[2 * recipeCursor + 1]] -= recipeAmounts[recipeCursor][1] * recipeMultiplier;
                                if (game.tileMap.cells[0][0].amounts[recipeIds[recipeCursor]] <= 0) {
                                    addItem(recipeIds[recipeCursor]);
                                }
                                // An active pet with stats[5] above 0 and skill 3 doubles the
                                // output, so multiplier 3 yields 6.
                                if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                        && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[3] == 1) {
                                    game.tileMap.cells[0][0].amounts[recipeIds[recipeCursor]] += recipeMultiplier * 2;
                                } else {
                                    game.tileMap.cells[0][0].amounts[recipeIds[recipeCursor]] += recipeMultiplier;
                                }
                                subState = 2;
                                break dispatch;
                            }
                            subState = 3;
                            break dispatch;
                        case 2:
                        case 3:
                            subState = 0;
                            recipeMultiplier = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 11:
                if (KeyInput.pressed(4100)) {
                    actionCode = 1;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(8448)) {
                    actionCode = 2;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(327712)) {
                    actionCode = 16;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    game.screenState = 2;
                    phase = 0;
                    currentScene = gameScene;
                    // Leaving the menu releases the menu, about and help scenes.
                    menuScene = null;
                    aboutScene = null;
                    helpScene = null;
                    return;
                }
                break;
            case 12:
                // Key 1 skips ahead only during animStage 4, restarting the animation counters for
                // stage 5.
                if (KeyInput.pressed(1) && animStage == 4) {
                    animMode = 4;
                    animTimer = 0;
                    animFrame = 0;
                    animStage = 5;
                    return;
                }
                break;
            case 14:
                if (!inputLocked) {
                    if (KeyInput.pressed(4100)) {
                        switch (subState) {
                            case 0:
                                actionCode = 1;
                                currentScene.setAction(actionCode);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(8448)) {
                        switch (subState) {
                            case 0:
                                actionCode = 2;
                                currentScene.setAction(actionCode);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(16400)) {
                        switch (subState) {
                            case 7:
                                confirmChoice = 0;
                                break dispatch;
                            case 10:
                            case 11:
                            case 14:
                            case 17:
                            case 18:
                                popupChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(32832)) {
                        switch (subState) {
                            case 7:
                                confirmChoice = 1;
                                break dispatch;
                            case 10:
                            case 11:
                            case 14:
                            case 17:
                            case 18:
                                popupChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 2:
                                subState = 4;
                                return;
                            case 4:
                                // Skill entry 12 first shows a message in subState 6; any other
                                // value leaves for the game and releases the sub-screens. The game
                                // is saved on both paths, and a failed save is only printed.
                                if (dataTables[3][skillIndex][0] == 12) {
                                    messageText = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else {
                                    currentScene.cursor = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                    mapScene = null;
                                    statusScene = null;
                                    craftScene = null;
                                    taskScene = null;
                                    rankScene = null;
                                    bestiaryScene = null;
                                    petScene = null;
                                    upgradeScene = null;
                                    lotteryScene = null;
                                    lotteryBoardScene = null;
                                    subState = 0;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    game.saveGame();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            case 8:
                                subState = 0;
                                confirmChoice = 0;
                                return;
                            case 9:
                                subState = 0;
                                confirmChoice = 0;
                                confirming = false;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                subState = 8;
                                confirming = true;
                                return;
                            case 13:
                                subState = 8;
                                confirming = true;
                                actionIndex = 0;
                                return;
                            case 15:
                            case 17:
                            case 18:
                                subState = 16;
                                confirming = true;
                                actionIndex = 0;
                                return;
                            case 20:
                                return;
                            default:
                                // Any unlisted subState leaves via setTile(0, 2) and releases the
                                // sub-screens.
                                game.tileMap.setTile(0, 2);
                                currentScene.cursor = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                mapScene = null;
                                statusScene = null;
                                craftScene = null;
                                taskScene = null;
                                rankScene = null;
                                bestiaryScene = null;
                                petScene = null;
                                upgradeScene = null;
                                lotteryScene = null;
                                lotteryBoardScene = null;
                                subState = 0;
                                confirmChoice = 0;
                                return;
                        }
                    }
                    if (KeyInput.pressed(327712)) {
                        switch (subState) {
                            case 0:
                                if (currentScene.cursor == 0) {
                                    switch (npcId) {
                                        case 0:
                                            // NPCs 0 and 1 open their screens only when task 4 has
                                            // status 3. Otherwise they show the message in
                                            // subState 6.
                                            if (game.taskBook.entries[4].status == 3) {
                                                phase = 10;
                                                if (craftScene == null) {
                                                    craftScene = loadScene(menuNames[13]);
                                                }
                                                currentScene = craftScene;
                                                break;
                                            }
                                            phase = 14;
                                            subState = 6;
                                            messageText = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 1:
                                            if (game.taskBook.entries[4].status == 3) {
                                                phase = 30;
                                                if (lotteryScene == null) {
                                                    lotteryScene = loadScene(menuNames[19]);
                                                }
                                                currentScene = lotteryScene;
                                                break;
                                            }
                                            phase = 14;
                                            subState = 6;
                                            messageText = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 2:
                                            // The bestiary opens only with at least one entry, and
                                            // always at its first entry.
                                            if (bestiaryCount > 0) {
                                                phase = 21;
                                                if (bestiaryScene == null) {
                                                    bestiaryScene = loadScene(menuNames[11]);
                                                }
                                                currentScene = bestiaryScene;
                                                bestiaryCursor = 0;
                                                break;
                                            }
                                            phase = 14;
                                            subState = 5;
                                            messageText = "\u4f60\u8fd8\u6ca1\u6709\u602a\u7269\u56fe\u9274\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 3:
                                            if (game.taskBook.entries[6].status > 0) {
                                                // enterDelay is reset so the pet screen ignores keys
                                                // for its first few calls.
                                                enterDelay = 0;
                                                phase = 18;
                                                if (petScene == null) {
                                                    petScene = loadScene(menuNames[14]);
                                                }
                                                currentScene = petScene;
                                                break;
                                            }
                                            phase = 14;
                                            subState = 5;
                                            messageText = "\u529f\u80fd\u672a\u5f00\u542f\uff0c\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        case 4:
                                            // Once tasks 3 and 4 both have status 3, NPC 4 opens
                                            // upgrades. Before task 3 reaches status 3 it deals
                                            // with tasks instead.
                                            if (game.taskBook.entries[3].status == 3) {
                                                if (game.taskBook.entries[4].status == 3) {
                                                    phase = 8;
                                                    if (upgradeScene == null) {
                                                        upgradeScene = loadScene(menuNames[17]);
                                                    }
                                                    currentScene = upgradeScene;
                                                    break;
                                                }
                                                phase = 14;
                                                subState = 6;
                                                messageText = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                                break;
                                            }
                                            // This branch is taken when the active task belongs to
                                            // this NPC. Status 1 shows progress (subState 1) and
                                            // status 2 hands the task in through completeTask. Any
                                            // other case opens the task offer screen.
                                            if (activeTask != -1 && (activeTask == -1 || game.taskBook.entries[activeTask].npcId == npcId)) {
                                                if (activeTask != -1 && game.taskBook.entries[activeTask].npcId == npcId) {
                                                    if (game.taskBook.entries[activeTask].status == 1) {
                                                        subState = 1;
                                                        break;
                                                    }
                                                    if (game.taskBook.entries[activeTask].status == 2) {
                                                        subState = 2;
                                                        completeTask(activeTask);
                                                    }
                                                }
                                                break;
                                            }
                                            phase = 24;
                                            if (taskScene == null) {
                                                taskScene = loadScene(menuNames[6]);
                                            }
                                            currentScene = taskScene;
                                            // label101 shows the offered task's name, so
                                            // offeredTask must be a valid index into taskNames
                                            // when NPC 4 offers a task.
                                            setMenuItem(currentScene, "label101", taskNames[offeredTask], 0);
                                            currentScene.refresh();
                                            break;
                                        case 5:
                                            // NPC 5 keeps offering offeredTask until it reaches
                                            // status 3. With no active task it opens the accept
                                            // screen (phase 31); otherwise it reports or completes
                                            // the active task. A task at status 3 gives subState
                                            // 3.
                                            if (offeredTask != -1 && game.taskBook.entries[offeredTask].status != 3) {
                                                if (activeTask == -1) {
                                                    phase = 31;
                                                    if (taskScene == null) {
                                                        taskScene = loadScene(menuNames[6]);
                                                    }
                                                    currentScene = taskScene;
                                                    currentScene.refresh();
                                                    break;
                                                }
                                                if (game.taskBook.entries[activeTask].status == 1) {
                                                    subState = 1;
                                                    break;
                                                }
                                                if (game.taskBook.entries[activeTask].status == 2) {
                                                    subState = 2;
                                                    // Story progress moves only while it is below 21.
                                                    // Finishing task 4 sets progress to 2. If fewer than
                                                    // 10 stages are unlocked, it also unlocks 10 and
                                                    // writes rating 3 into ratings[0] to ratings[10];
                                                    // that is eleven entries, so the array must hold at
                                                    // least 11.
                                                    if (storyProgress < 21) {
                                                        if (activeTask == 4) {
                                                            storyProgress = 2;
                                                            storyNoticeTimer = 25;
                                                            if (game.stageProgress.unlocked < 10) {
                                                                game.stageProgress.unlocked = 10;
                                                                for (int k = 0; k < 11; k++) {
                                                                    game.stageProgress.ratings[k] = 3;
                                                                }
                                                            }
                                                        } else {
                                                            // A stage advances only when progress sits exactly
                                                            // one past its value, i.e. after acceptance in phase
                                                            // 31 already raised it. Completing the same task
                                                            // again cannot raise it twice.
                                                            for (int k = 0; k < taskStages.length; k++) {
                                                                if (activeTask == taskStages[k][0] && storyProgress == taskStages[k][1] + 1) {
                                                                    storyProgress = taskStages[k][1] + 2;
                                                                    storyNoticeTimer = 25;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    completeTask(activeTask);
                                                }
                                                break;
                                            }
                                            subState = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (currentScene.cursor == 1) {
                                    switch (npcId) {
                                        case 4:
                                            if (game.taskBook.entries[4].status == 3) {
                                                phase = 8;
                                                if (upgradeScene == null) {
                                                    upgradeScene = loadScene(menuNames[17]);
                                                }
                                                currentScene = upgradeScene;
                                                break;
                                            }
                                            phase = 14;
                                            subState = 6;
                                            messageText = "\u4f60\u8fd8\u6ca1\u6709\u5b8c\u6210\u6751\u957f\u4ea4\u7ed9\u7684\u4efb\u52a1\uff0c\u6682\u65f6\u65e0\u6cd5\u8fdb\u5165\u3002";
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // The scene cursor is reset after every choice, so the menu
                                // reopens on its first entry.
                                currentScene.cursor = 0;
                                return;
                            case 2:
                                subState = 4;
                                return;
                            case 4:
                                // This is the confirm-key twin of the back-key case: a message for
                                // skill entry 12, otherwise back to the game with needsRefresh
                                // set, followed by a save.
                                if (dataTables[3][skillIndex][0] == 12) {
                                    messageText = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else {
                                    currentScene.cursor = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                    subState = 0;
                                    needsRefresh = true;
                                }
                                saveNoticeTimer = 25;
                                try {
                                    game.saveGame();
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return;
                                }
                            case 7:
                                currentScene.cursor = 0;
                                if (confirmChoice == 0) {
                                    // The first choice starts level 0. nextTip and saveGame share
                                    // one try, so if nextTip throws the save is skipped, though
                                    // the level still starts.
                                    game.selectedLevel = 0;
                                    game.screenState = 5;
                                    try {
                                        nextTip();
                                        game.saveGame();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    game.fading = false;
                                } else {
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                }
                                subState = 0;
                                confirmChoice = 0;
                                return;
                            case 8:
                                if (confirming) {
                                    popupChoice = 0;
                                    if (actionIndex == 0 && comboTable[0][0] != 0) {
                                        subState = 14;
                                        return;
                                    }
                                    subState = 11;
                                    return;
                                }
                                confirming = true;
                                return;
                            case 9:
                                subState = 0;
                                actionIndex = 0;
                                confirming = false;
                                return;
                            case 10:
                            case 11:
                            case 14:
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        subState = 12;
                                        return;
                                    }
                                    subState = 8;
                                    return;
                                }
                                break;
                            case 12:
                            case 20:
                                return;
                            case 13:
                                subState = 8;
                                confirming = true;
                                confirmChoice = 0;
                                actionIndex = 0;
                                return;
                            case 15:
                                subState = 16;
                                actionIndex = 0;
                                confirming = true;
                                return;
                            case 16:
                                subState = 17;
                                popupChoice = 0;
                                return;
                            case 17:
                            case 18:
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        subState = 20;
                                        return;
                                    }
                                    subState = 16;
                                    return;
                                }
                                break;
                            default:
                                game.tileMap.setTile(0, 2);
                                currentScene.cursor = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                subState = 0;
                                confirmChoice = 0;
                                needsRefresh = true;
                                return;
                        }
                    }
                }
                break;
            case 15:
                // 262176 is swallowed on this screen so it does nothing.
                if (KeyInput.pressed(262176)) {
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    phase = 5;
                    // Settings are saved on leaving, before returning to the main menu.
                    SoundSettings.save();
                    if (mainMenuScene == null) {
                        mainMenuScene = loadScene(menuNames[23]);
                    }
                    currentScene = mainMenuScene;
                    return;
                }
                // 16384 and 32768 are single bits of the left and right masks 16400 and 32832, so
                // only those two bits adjust the sound level.
                if (KeyInput.pressed(16384)) {
                    SoundSettings.decrease();
                    return;
                }
                if (KeyInput.pressed(32768)) {
                    SoundSettings.increase();
                    return;
                }
                break;
            case 16:
                if (KeyInput.pressed(131072)) {
                    // helpReturn 0 returns to the main menu and 1 to the menu phase. Any other
                    // value ignores back.
                    if (helpReturn == 0) {
                        phase = 5;
                        if (mainMenuScene == null) {
                            mainMenuScene = loadScene(menuNames[23]);
                        }
                        currentScene = mainMenuScene;
                        return;
                    }
                    if (helpReturn == 1) {
                        currentScene = menuScene;
                        phase = 11;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(16400)) {
                    actionCode = 4;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(32832)) {
                    actionCode = 8;
                    currentScene.setAction(actionCode);
                    return;
                }
                break;
            case 17:
                // The help phase forces screenState 3 on every call. Back is passed to the scene
                // as action 16 instead of leaving directly.
                game.screenState = 3;
                phase = 17;
                if (KeyInput.pressed(4100)) {
                    actionCode = 1;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(8448)) {
                    actionCode = 2;
                    currentScene.setAction(actionCode);
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    actionCode = 16;
                    currentScene.setAction(actionCode);
                    return;
                }
                break;
            case 18:
                if (!inputLocked && enterDelay > 3) {
                    if (KeyInput.pressed(16400)) {
                        switch (subState) {
                            case 0:
                                // petCursor[1] is the skill column (0 to 5) and petCursor[2] the
                                // slot to replace (0 to 2); both clamp without wrapping.
                                if (petCursor[1] > 0) {
                                    petCursor[1]--;
                                    break dispatch;
                                }
                                break;
                            case 2:
                            case 6:
                            case 8:
                            case 9:
                                confirmChoice = 0;
                                break dispatch;
                            case 5:
                                if (petCursor[2] > 0) {
                                    petCursor[2]--;
                                    break dispatch;
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 22:
                                popupChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(32832)) {
                        switch (subState) {
                            case 0:
                                if (petCursor[1] < 5) {
                                    petCursor[1]++;
                                    break dispatch;
                                }
                                break;
                            case 2:
                            case 6:
                            case 8:
                            case 9:
                                confirmChoice = 1;
                                break dispatch;
                            case 5:
                                if (petCursor[2] < 2) {
                                    petCursor[2]++;
                                    break dispatch;
                                }
                                break;
                            case 17:
                            case 18:
                            case 19:
                            case 22:
                                popupChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(4100)) {
                        switch (subState) {
                            case 0:
                                // Up and down switch between pet rows 0 and 1 with wrap, and reset
                                // the column to 0.
                                petCursor[0]--;
                                if (petCursor[0] < 0) {
                                    petCursor[0] = 1;
                                }
                                petCursor[1] = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(8448)) {
                        switch (subState) {
                            case 0:
                                petCursor[0]++;
                                if (petCursor[0] > 1) {
                                    petCursor[0] = 0;
                                }
                                petCursor[1] = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(327712)) {
                        switch (subState) {
                            case 0:
                                // Only pets below petCount can take skills.
                                if (game.tileMap.petCount > petCursor[0]) {
                                    // While task 6 is taken and has status 1, a pet that holds
                                    // skillBase in none of its slots may learn only the skill
                                    // whose id equals skillBase. Any other pick goes to subState
                                    // 23. The id is petCursor[0]*6 + petCursor[1] + skillBase -
                                    // petCursor[0]*skillBase. Pet 0 therefore gets skillBase +
                                    // column and pet 1 gets 6 + column. With skillBase 3 and
                                    // column 2, that is 5 for pet 0 and 8 for pet 1.
                                    if (activeTask == 6 && game.taskBook.entries[activeTask].status == 1 && petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase != skillBase
                                            && petSkillSlots[petCursor[0]][0] != skillBase && petSkillSlots[petCursor[0]][1] != skillBase && petSkillSlots[petCursor[0]][2] != skillBase) {
                                        subState = 23;
                                        break dispatch;
                                    }
                                    // The learn path runs only when no slot already holds the
                                    // chosen id; holding it leads to subState 4. If all three
                                    // slots are filled (none is -1), subState 5 asks which slot to
                                    // replace. Otherwise subState 2 confirms learning into a free
                                    // slot.
                                    if (petSkillSlots[petCursor[0]][0] != petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase
                                            && petSkillSlots[petCursor[0]][1] != petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase
                                            && petSkillSlots[petCursor[0]][2] != petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase) {
                                        if (petSkillSlots[petCursor[0]][0] != -1 && petSkillSlots[petCursor[0]][1] != -1 && petSkillSlots[petCursor[0]][2] != -1) {
                                            confirmChoice = 0;
                                            subState = 5;
                                            break dispatch;
                                        }
                                        confirmChoice = 0;
                                        subState = 2;
                                        break dispatch;
                                    }
                                    subState = 4;
                                    break dispatch;
                                }
                                break;
                            case 2:
                                if (confirmChoice == 0) {
                                    if (bonusFlag == 1) {
                                        // With bonusFlag 1 the skill is learned at no cost. The
                                        // loop fills the first -1 slot and stops. One is always
                                        // free here, because subState 2 is reached only when some
                                        // slot is -1.
                                        for (int k = 0; k < petSkillSlots[petCursor[0]].length; k++) {
                                            if (petSkillSlots[petCursor[0]][k] == -1) {
                                                petSkillSlots[petCursor[0]][k] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                                game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][k]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else if (game.tileMap.cells[0][0].amounts[skillMaterials[0]] >= skillCosts[petCursor[1]][petCursor[0]]
                                            && game.tileMap.cells[0][0].amounts[skillMaterials[1]] >= skillCosts[petCursor[1]][petCursor[0]]) {
                                        game.tileMap.cells[0][0].amounts[skillMaterials[0]] -= skillCosts[petCursor[1]][petCursor[0]];
                                        game.tileMap.cells[0][0].amounts[skillMaterials[1]] -= skillCosts[petCursor[1]][petCursor[0]];
                                        pruneCompletedTasks();
                                        for (int k = 0; k < petSkillSlots[petCursor[0]].length; k++) {
                                            if (petSkillSlots[petCursor[0]][k] == -1) {
                                                petSkillSlots[petCursor[0]][k] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                                game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][k]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                    } else {
                                        subState = 12;
                                    }
                                    updateGame();
                                    break dispatch;
                                }
                                confirmChoice = 0;
                                subState = 0;
                                break dispatch;
                            case 3:
                            case 7:
                                petCursor[2] = 0;
                                subState = 0;
                                break dispatch;
                            case 4:
                            case 10:
                            case 11:
                            case 16:
                            case 23:
                                petCursor[2] = 0;
                                subState = 0;
                                break dispatch;
                            case 5:
                                confirmChoice = 0;
                                subState = 6;
                                break dispatch;
                            case 6:
                                if (confirmChoice == 0) {
                                    if (bonusFlag == 1) {
                                        // The old skill's flag is cleared through the slot before
                                        // the slot is overwritten. Reversing the order would lose
                                        // the old index and leave its flag at 1 on the pet cell.
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 0;
                                        petSkillSlots[petCursor[0]][petCursor[2]] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 1;
                                        subState = 7;
                                    } else if (game.tileMap.cells[0][0].amounts[skillMaterials[0]] >= skillCosts[petCursor[1]][petCursor[0]]
                                            && game.tileMap.cells[0][0].amounts[skillMaterials[1]] >= skillCosts[petCursor[1]][petCursor[0]]) {
                                        game.tileMap.cells[0][0].amounts[skillMaterials[0]] -= skillCosts[petCursor[1]][petCursor[0]];
                                        game.tileMap.cells[0][0].amounts[skillMaterials[1]] -= skillCosts[petCursor[1]][petCursor[0]];
                                        pruneCompletedTasks();
                                        // The old flag is cleared before the slot is reassigned
                                        // here too, for the same reason. Materials are charged
                                        // first, and pruneCompletedTasks runs before the skill
                                        // change.
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 0;
                                        petSkillSlots[petCursor[0]][petCursor[2]] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 1;
                                        subState = 7;
                                    } else {
                                        subState = 13;
                                    }
                                    updateGame();
                                    break dispatch;
                                }
                                confirmChoice = 0;
                                subState = 5;
                                break dispatch;
                            case 8:
                                if (confirmChoice == 0) {
                                    // The money price is 200 per unit of the material cost; a
                                    // skillCosts entry of 3 costs 600 from amounts[37]. Too little
                                    // money leads to subState 10.
                                    if (game.tileMap.cells[0][0].amounts[37] >= skillCosts[petCursor[1]][petCursor[0]] * 200) {
                                        game.tileMap.cells[0][0].amounts[37] -= skillCosts[petCursor[1]][petCursor[0]] * 200;
                                        for (int k = 0; k < petSkillSlots[petCursor[0]].length; k++) {
                                            if (petSkillSlots[petCursor[0]][k] == -1) {
                                                petSkillSlots[petCursor[0]][k] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                                game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][k]] = 1;
                                                break;
                                            }
                                        }
                                        subState = 3;
                                        break dispatch;
                                    }
                                    subState = 10;
                                    break dispatch;
                                }
                                confirmChoice = 0;
                                subState = 2;
                                break dispatch;
                            case 9:
                                if (confirmChoice == 0) {
                                    // Replacing with money uses the same 200-per-unit price. As in
                                    // the material path, the old flag is cleared before the slot
                                    // changes.
                                    if (game.tileMap.cells[0][0].amounts[37] >= skillCosts[petCursor[1]][petCursor[0]] * 200) {
                                        game.tileMap.cells[0][0].amounts[37] -= skillCosts[petCursor[1]][petCursor[0]] * 200;
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 0;
                                        petSkillSlots[petCursor[0]][petCursor[2]] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 1;
                                        subState = 7;
                                        break dispatch;
                                    }
                                    subState = 11;
                                    break dispatch;
                                }
                                confirmChoice = 0;
                                subState = 5;
                                break dispatch;
                            case 12:
                            case 13:
                                // Subtracting 4 maps the shortage notices to the money offers: 12
                                // (learn) becomes 8 and 13 (replace) becomes 9. The money offers
                                // charge skillCosts*200 from amounts[37] instead of materials.
                                subState -= 4;
                                confirmChoice = 0;
                                break dispatch;
                            case 14:
                            case 15:
                                popupChoice = 0;
                                // Adding 4 maps 14 to 18 and 15 to 19. popupChoice is reset so the
                                // popup opens on its first option.
                                subState += 4;
                                actionIndex = 0;
                                break dispatch;
                            case 17:
                            case 18:
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        subState = 20;
                                        break dispatch;
                                    }
                                    subState = 14;
                                    break dispatch;
                                }
                                break;
                            case 19:
                            case 22:
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        subState = 21;
                                        break dispatch;
                                    }
                                    subState = 15;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 0:
                                currentScene.cursor = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                confirmChoice = 0;
                                break dispatch;
                            case 2:
                            case 4:
                            case 5:
                            case 10:
                            case 11:
                            case 16:
                            case 23:
                                confirmChoice = 0;
                                petCursor[2] = 0;
                                subState = 0;
                                break dispatch;
                            case 3:
                            case 7:
                                petCursor[2] = 0;
                                confirmChoice = 0;
                                subState = 0;
                                break dispatch;
                            case 6:
                                confirmChoice = 0;
                                subState = 5;
                                break dispatch;
                            case 8:
                            case 9:
                            case 14:
                            case 15:
                                subState = 0;
                                confirmChoice = 0;
                                break dispatch;
                            case 12:
                            case 13:
                                subState -= 4;
                                confirmChoice = 0;
                                break;
                            case 17:
                            case 18:
                                subState = 14;
                                break dispatch;
                            case 19:
                            case 22:
                                subState = 15;
                                break dispatch;
                            default:
                                break;
                        }
                        return;
                    }
                }
                break;
            case 20:
                if (KeyInput.pressed(16400)) {
                    if (listCursor > 0) {
                        listCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (listCursor < listMax) {
                        listCursor++;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(131072)) {
                    phase = 6;
                    currentScene = pauseScene;
                    return;
                }
                break;
            case 21:
                if (KeyInput.pressed(131072)) {
                    currentScene.cursor = 0;
                    game.screenState = 2;
                    phase = 0;
                    currentScene = gameScene;
                    return;
                }
                if (KeyInput.pressed(16400)) {
                    // The cursor wraps only when every entry in bestiaryIds is counted; otherwise
                    // it clamps to 0 through bestiaryCount - 1.
                    if (bestiaryIds.length == bestiaryCount) {
                        bestiaryCursor--;
                        if (bestiaryCursor < 0) {
                            bestiaryCursor = bestiaryCount - 1;
                            return;
                        }
                        break;
                    }
                    if (bestiaryCursor > 0) {
                        bestiaryCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (bestiaryIds.length == bestiaryCount) {
                        bestiaryCursor++;
                        if (bestiaryCursor >= bestiaryCount) {
                            bestiaryCursor = 0;
                            return;
                        }
                        break;
                    }
                    if (bestiaryCursor < bestiaryCount - 1) {
                        bestiaryCursor++;
                        return;
                    }
                }
                break;
            case 22:
                return;
            case 24:
                if (KeyInput.pressed(16400)) {
                    if (subState == 2) {
                        confirmChoice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (subState == 2) {
                        confirmChoice = 1;
                        return;
                    }
                    break;
                }
                // These are sequential ifs. The subState 0 branch does not change subState, so at
                // most one of them acts.
                if (KeyInput.pressed(131072)) {
                    if (subState == 0) {
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                    }
                    if (subState == 2) {
                        resetSelection();
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                        needsRefresh = true;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(327712)) {
                    switch (subState) {
                        case 0:
                            subState = 2;
                            confirmChoice = 0;
                            break dispatch;
                        case 2:
                            if (confirmChoice == 0) {
                                if (activeTask != -1) {
                                    // Accepting a new task drops the previous active one to status
                                    // 0.
                                    game.taskBook.entries[activeTask].status = 0;
                                }
                                activeTask = offeredTask;
                                game.taskBook.entries[activeTask].status = 1;
                                // Tasks 0 to 3 set up their world state on acceptance: an actor's
                                // state for tasks 0 and 1, and cell stats and the active flag for
                                // tasks 1 to 3. The game is then saved.
                                switch (activeTask) {
                                    case 0:
                                        game.effects.actors[0].state = 1;
                                        break;
                                    case 1:
                                        game.effects.actors[1].state = 1;
                                        game.tileMap.cells[48][0].stats[1] = 0;
                                        break;
                                    case 2:
                                        game.tileMap.cells[2][0].stats[1] = 0;
                                        game.tileMap.cells[2][0].stats[3] = 1;
                                        game.tileMap.cells[2][0].active = false;
                                        break;
                                    case 3:
                                        game.tileMap.cells[14][0].stats[1] = 0;
                                        game.tileMap.cells[14][0].stats[3] = 1;
                                        game.tileMap.cells[14][0].active = false;
                                        break;
                                    default:
                                        break;
                                }
                                subState = 3;
                                saveNoticeTimer = 25;
                                try {
                                    game.saveGame();
                                    break dispatch;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    break dispatch;
                                }
                            }
                            resetSelection();
                            break dispatch;
                        case 3:
                            resetSelection();
                            currentScene.cursor = 0;
                            game.screenState = 2;
                            phase = 0;
                            currentScene = gameScene;
                            needsRefresh = true;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 26:
                if (!inputLocked) {
                    if (KeyInput.pressed(16400)) {
                        switch (reviveState) {
                            case 6:
                            case 8:
                            case 10:
                                popupChoice = 0;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(32832)) {
                        switch (reviveState) {
                            case 6:
                            case 8:
                            case 10:
                                popupChoice = 1;
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(4100)) {
                        switch (reviveState) {
                            case 1:
                                if (!confirming) {
                                    actionIndex = 0;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(8448)) {
                        switch (reviveState) {
                            case 1:
                                if (!confirming) {
                                    actionIndex = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(327712)) {
                        switch (reviveState) {
                            case 1:
                                if (confirming) {
                                    if (actionIndex == 0 && comboTable[5][0] != 0) {
                                        reviveState = 10;
                                        popupChoice = 0;
                                        break dispatch;
                                    }
                                    reviveState = 8;
                                    popupChoice = 0;
                                    break dispatch;
                                }
                                confirming = true;
                                break dispatch;
                            case 5:
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                // Leaving the revive result clears the player's stats[1] and the
                                // confirmation before returning to the game.
                                game.tileMap.cells[0][0].stats[1] = 0;
                                reviveState = 0;
                                confirming = false;
                                resetSelection();
                                break dispatch;
                            case 6:
                            case 8:
                            case 10:
                                // Revive popups accept only 65536. The first choice goes to
                                // reviveState 9; the second returns to 1.
                                if (KeyInput.pressed(65536)) {
                                    if (popupChoice == 0) {
                                        reviveState = 9;
                                        break dispatch;
                                    }
                                    reviveState = 1;
                                }
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    if (KeyInput.pressed(131072)) {
                        switch (reviveState) {
                            case 1:
                                // Back withdraws a pending confirmation only while stats[44] is
                                // below 5. Otherwise it moves to reviveState 7.
                                if (confirming && game.tileMap.cells[0][0].stats[44] < 5) {
                                    confirming = false;
                                    return;
                                }
                                reviveState = 7;
                                actionIndex = 0;
                                return;
                            case 5:
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                game.tileMap.cells[0][0].stats[1] = 0;
                                reviveState = 0;
                                actionIndex = 0;
                                confirming = false;
                                resetSelection();
                                return;
                            case 6:
                            case 8:
                            case 10:
                                reviveState = 1;
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            case 27:
                return;
            case 28:
                if (KeyInput.released(4100)) {
                    switch (subState) {
                        case 0:
                            if (currentScene.cursor > 0) {
                                actionCode = 1;
                                currentScene.setAction(actionCode);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.released(8448)) {
                    switch (subState) {
                        case 0:
                            // Down stops at the last unlocked entry of the page and at the fifth
                            // row. With storyProgress 7 on page 1, only cursors 0 and 1 are
                            // reachable.
                            if (currentScene.cursor < storyProgress - levelPage * 5 - 1 && currentScene.cursor < 4) {
                                actionCode = 2;
                                currentScene.setAction(actionCode);
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.released(16400)) {
                    switch (subState) {
                        case 0:
                            if (levelPage > 0) {
                                levelPage--;
                                setMenuItem(currentScene, "label25", mapNames[levelPage], 0);
                                for (int k = 0; k < 5; k++) {
                                    if (levelPage * 5 + k < storyProgress) {
                                        // levelNames is read one past levelPage*5 + k, matching
                                        // the 1-based selectedLevel set on confirm. Locked entries
                                        // get 7368816 instead of 0.
                                        setMenuItem(currentScene, new StringBuffer().append("label2").append(k).toString(),
                                                levelNames[levelPage * 5 + 1 + k], 0);
                                    } else {
                                        setMenuItem(currentScene, new StringBuffer().append("label2").append(k).toString(),
                                                levelNames[levelPage * 5 + 1 + k], 7368816);
                                    }
                                }
                                currentScene.cursor = 0;
                                break dispatch;
                            }
                            break;
                        case 2:
                        case 4:
                        case 6:
                            popupChoice = 0;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.released(32832)) {
                    switch (subState) {
                        case 0:
                            // The last page holding an unlocked level is (storyProgress - 1)/5.
                            // With storyProgress 7 that is page 1.
                            if (levelPage < (storyProgress - 1) / 5) {
                                levelPage++;
                                for (int k = 0; k < 5; k++) {
                                    if (levelPage * 5 + k < storyProgress) {
                                        setMenuItem(currentScene, new StringBuffer().append("label2").append(k).toString(),
                                                levelNames[levelPage * 5 + 1 + k], 0);
                                    } else {
                                        setMenuItem(currentScene, new StringBuffer().append("label2").append(k).toString(),
                                                levelNames[levelPage * 5 + 1 + k], 7368816);
                                    }
                                }
                                setMenuItem(currentScene, "label25", mapNames[levelPage], 0);
                                currentScene.cursor = 0;
                                break dispatch;
                            }
                            break;
                        case 2:
                        case 4:
                        case 6:
                            popupChoice = 1;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (!KeyInput.pressed(262176) && !KeyInput.pressed(65536)) {
                    if (KeyInput.pressed(131072)) {
                        switch (subState) {
                            case 0:
                                currentScene.cursor = 0;
                                confirmChoice = 0;
                                subState = 0;
                                levelPage = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                levelSelectScene = null;
                                break dispatch;
                            case 1:
                                subState = 0;
                                confirmChoice = 0;
                                actionIndex = 0;
                                break dispatch;
                            case 2:
                            case 4:
                            case 6:
                                subState = 1;
                                break;
                            case 3:
                                subState = 0;
                                confirmChoice = 0;
                                actionIndex = 0;
                                confirming = false;
                                break dispatch;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                switch (subState) {
                    case 0:
                        // Levels are 1-based: page 1, cursor 2 starts level 8. nextTip and the
                        // save share one try, and the level starts even if the save fails.
                        game.selectedLevel = levelPage * 5 + currentScene.cursor + 1;
                        game.screenState = 5;
                        try {
                            nextTip();
                            game.saveGame();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        subState = 0;
                        confirmChoice = 0;
                        levelPage = 0;
                        game.fading = false;
                        break dispatch;
                    case 1:
                        if (confirming) {
                            // A nonzero comboTable[0][0] with the first action gives popup 6;
                            // otherwise popup 2. The first confirm only arms confirming.
                            if (actionIndex == 0 && comboTable[0][0] != 0) {
                                subState = 6;
                                break dispatch;
                            }
                            subState = 2;
                            break dispatch;
                        }
                        confirming = true;
                        break dispatch;
                    case 2:
                    case 4:
                    case 6:
                        if (KeyInput.pressed(65536)) {
                            if (popupChoice == 0) {
                                subState = 5;
                                break dispatch;
                            }
                            subState = 1;
                        }
                        break;
                    case 3:
                        subState = 0;
                        confirmChoice = 0;
                        actionIndex = 0;
                        confirming = false;
                        break dispatch;
                    default:
                        break;
                }
                return;
            case 29:
                return;
            case 30:
                if (KeyInput.pressed(131072)) {
                    if (subState == 0) {
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                        return;
                    }
                    if (subState != 1 && subState != 4 && subState != 5) {
                        if (subState == 2) {
                            if (lotteryDelay == 0) {
                                subState = 1;
                                lotteryPicks = 0;
                                // Collecting the prize adds lotteryPrizes[lotteryResult[0][1]][2]
                                // of the target item, doubled by an active pet with skill 2. Back
                                // collects it the same way as confirm, so leaving does not forfeit
                                // a win.
                                if (game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] <= 0) {
                                    addItem(lotteryResult[0][0]);
                                }
                                if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                        && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[2] == 1) {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryPrizes[lotteryResult[0][1]][2] * 2;
                                } else {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryPrizes[lotteryResult[0][1]][2];
                                }
                                shufflePositions();
                                setAllFlags(0);
                                return;
                            }
                            break;
                        }
                        if (subState == 3 && lotteryDelay == 0) {
                            subState = 1;
                            lotteryPicks = 0;
                            setAllFlags(0);
                            return;
                        }
                        break;
                    }
                    // From subStates 1, 4 and 5, back returns to the lottery entry once
                    // lotteryDelay is 0 and clears the picks.
                    if (lotteryDelay == 0) {
                        subState = 0;
                        setAllFlags(0);
                        if (lotteryScene == null) {
                            lotteryScene = loadScene(menuNames[19]);
                        }
                        currentScene = lotteryScene;
                        lotteryPicks = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(327712)) {
                    switch (subState) {
                        case 0:
                            // The cost is deducted on entering the board, before any card is
                            // picked. The cursor starts on card 1 and the timer restarts from
                            // lotteryTimerStart.
                            if (game.tileMap.cells[0][0].amounts[37] >= lotteryCost) {
                                if (lotteryBoardScene == null) {
                                    lotteryBoardScene = loadScene(menuNames[20]);
                                }
                                currentScene = lotteryBoardScene;
                                subState = 1;
                                lotteryCursor = 1;
                                lotteryTimer = lotteryTimerStart;
                                setAllFlags(0);
                                lotteryPicks = 0;
                                game.tileMap.cells[0][0].amounts[37] -= lotteryCost;
                                break dispatch;
                            }
                            subState = 5;
                            break dispatch;
                        case 1:
                            // Up to three picks, each on a card not yet opened. The picked values
                            // are stored in lotteryResult[1].
                            if (lotteryPicks < 3 && lotteryOpened[lotteryCursor] == 0) {
                                lotteryOpened[lotteryCursor] = 1;
                                lotteryResult[1][lotteryPicks] = lotteryCards[lotteryCursor];
                                lotteryPicks++;
                                if (lotteryPicks == 3) {
                                    // A win needs all three picks to equal the target in
                                    // lotteryResult[0][0]. lotteryDelay 10 then holds off the next
                                    // confirm or back until it reaches 0.
                                    if (lotteryResult[1][0] == lotteryResult[1][1] && lotteryResult[1][2] == lotteryResult[1][0] && lotteryResult[1][0] == lotteryResult[0][0]) {
                                        subState = 2;
                                        lotteryDelay = 10;
                                        // A win sets flags[4] for an active task typed 500 to 599;
                                        // a loss sets it only for type exactly 500.
                                        if (activeTask != -1 && game.taskBook.flags[4] == 0 && dataTables[2][activeTask][0] >= 500
                                                && dataTables[2][activeTask][0] < 600) {
                                            game.taskBook.flags[4] = 1;
                                            break dispatch;
                                        }
                                        break;
                                    }
                                    subState = 3;
                                    lotteryDelay = 10;
                                    if (activeTask != -1 && game.taskBook.flags[4] == 0 && dataTables[2][activeTask][0] == 500) {
                                        game.taskBook.flags[4] = 1;
                                        break dispatch;
                                    }
                                }
                            }
                            break;
                        case 2:
                            if (lotteryDelay == 0) {
                                subState = 1;
                                lotteryPicks = 0;
                                if (game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] <= 0) {
                                    addItem(lotteryResult[0][0]);
                                }
                                if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                        && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[2] == 1) {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryPrizes[lotteryResult[0][1]][2] * 2;
                                } else {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryPrizes[lotteryResult[0][1]][2];
                                }
                                shufflePositions();
                                setAllFlags(0);
                                break dispatch;
                            }
                            break;
                        case 3:
                            if (lotteryDelay == 0) {
                                subState = 1;
                                lotteryPicks = 0;
                                setAllFlags(0);
                                break dispatch;
                            }
                            break;
                        case 4:
                        case 5:
                            if (lotteryDelay == 0) {
                                subState = 0;
                                if (lotteryScene == null) {
                                    lotteryScene = loadScene(menuNames[19]);
                                }
                                currentScene = lotteryScene;
                            }
                            break;
                        default:
                            break;
                    }
                    return;
                }
                if (KeyInput.pressed(4100)) {
                    // Cards form a 3×3 grid numbered 0 to 8. Up and down move by 3; left and right
                    // move by 1 within 0 to 8.
                    if (subState == 1 && lotteryCursor > 2) {
                        lotteryCursor -= 3;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(8448)) {
                    if (subState == 1 && lotteryCursor < 6) {
                        lotteryCursor += 3;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(16400)) {
                    if (subState == 1 && lotteryCursor > 0) {
                        lotteryCursor--;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832) && subState == 1 && lotteryCursor < 8) {
                    lotteryCursor++;
                    return;
                }
                break;
            case 31:
                if (KeyInput.pressed(16400)) {
                    if (subState == 2) {
                        confirmChoice = 0;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(32832)) {
                    if (subState == 2) {
                        confirmChoice = 1;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(131072)) {
                    if (subState == 0) {
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                        return;
                    }
                    if (subState == 2) {
                        resetSelection();
                        return;
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                        needsRefresh = true;
                        return;
                    }
                    break;
                }
                if (KeyInput.pressed(327712)) {
                    if (subState == 0) {
                        // A task can be accepted here only while no task is active.
                        if (activeTask == -1) {
                            subState = 2;
                            confirmChoice = 0;
                            return;
                        }
                        break;
                    }
                    if (subState == 2) {
                        if (confirmChoice == 0) {
                            activeTask = offeredTask;
                            game.taskBook.entries[activeTask].status = 1;
                            for (int k = 0; k < taskStages.length; k++) {
                                // The exact-match test means re-accepting a task whose stage has
                                // already passed leaves progress unchanged.
                                if (activeTask == taskStages[k][0] && storyProgress == taskStages[k][1]) {
                                    storyProgress = taskStages[k][1] + 1;
                                    storyNoticeTimer = 25;
                                }
                            }
                            subState = 3;
                            saveNoticeTimer = 25;
                            try {
                                game.saveGame();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        resetSelection();
                        return;
                    }
                    if (subState == 3) {
                        resetSelection();
                        currentScene.cursor = 0;
                        game.screenState = 2;
                        phase = 0;
                        currentScene = gameScene;
                        needsRefresh = true;
                        return;
                    }
                }
                break;
            case 35:
                if (KeyInput.pressed(65536)) {
                    // The first 65536 press only arms the exit (exitStep 1). The second opens the
                    // address, closes the dialog and destroys the midlet. Failures there are only
                    // printed.
                    if (exitStep == 0) {
                        phase = 35;
                        exitStep = 1;
                        return;
                    }
                    try {
                        game.midlet.platformRequest("http://portal.example/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID");
                        game.dialog.open = false;
                        game.dialog.close();
                        game.midlet.destroy();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                if (KeyInput.pressed(131072)) {
                    // Back before arming returns to the main menu. Back after arming destroys the
                    // midlet without opening the address. From exitStep 2 it goes to the main
                    // menu.
                    if (exitStep == 0) {
                        phase = 5;
                        return;
                    }
                    if (exitStep == 1) {
                        try {
                            game.dialog.open = false;
                            game.dialog.close();
                            game.midlet.destroy();
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    phase = 5;
                    return;
                }
                break;
            case 1111:
                if (KeyInput.pressed(65536)) {
                    System.out.println("\u6267\u884c \u4e8c\u6b21\u786e\u8ba4=--------------");
                    // 65536 sends action 32 to the scene and then calls resetGame. Back returns to
                    // the menu phase with action 64.
                    actionCode = 32;
                    currentScene.setAction(actionCode);
                    resetGame();
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    currentScene = menuScene;
                    phase = 11;
                    actionCode = 64;
                    currentScene.setAction(actionCode);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The HUD is drawn only while the player's stats[1] is 26 or 27 and stats[5] is above 4.
     */
    public final void drawHud() {
        if ((game.tileMap.cells[0][0].stats[1] == 26 || game.tileMap.cells[0][0].stats[1] == 27) && game.tileMap.cells[0][0].stats[5] > 4) {
            // The horizontal position is getStat(0, 0, 8) + 35 - getStat(0, 0, 2)*45 minus the
            // panel offset. Values 300 and 1 with offset 100 give 190.
            hudX = getStat(0, 0, 8) + 35 - getStat(0, 0, 2) * 45 - hudPanel.offsetX;
            hudY = getStat(0, 0, 9) - hudPanel.offsetY;
            if (hudX < 0) {
                hudX = 0;
            }
            // Clamped on screen: below 0 becomes 0, and past viewWidth becomes viewWidth - 10.
            if (hudX > hudPanel.viewWidth) {
                hudX = hudPanel.viewWidth - 10;
            }
            game.drawImageAt(game.effects.images[6], hudX, hudY - 52, 0, 0, 0);
            // The second image rises by half of stats[5]. stats[5] of 20 draws it at hudY - 14.
            game.drawImageAt(game.effects.images[5], hudX - 4, hudY - getStat(0, 0, 5) / 2 - 4, 0, 0, 0);
        }
    }
}
