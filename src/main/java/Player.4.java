import javax.microedition.lcdui.Image;

/**
 * Holds menu and scene state and runs the per-tick logic of each game phase.
 */
public final class Player
implements Renderable {
    public int selectedSlot;
    public int selectedIndex;
    public byte blinkTimer;
    public int tickCount = 0;
    public int selectedIndex2;
    public GameScreen game;

    public Scene gameOverScene;
    public Scene battleMenu;
    public Scene battlePanel;
    public Scene chapterPage;
    public Scene challengePage;
    public Scene bonusScene;
    public Scene helpButton;
    public Scene closeButton;
    public Scene backButton;
    public Scene cancelButton;
    public Scene altPanel;
    public Scene heroStateMenu;
    public Scene helpScene2;
    public Scene messageMenu;
    public Scene activeMenu;

    public Image cursorImage;
    public int phase;
    public Image[] animationFrames;
    public int sceneCounter;
    public int[] itemIds;
    public int dazeTimer = 1;
    public int animFrame;
    public int animTick2;
    public int cursorIndex;
    public int amountStep;
    /**
     * Entries are 0 or 1 and act as a multiplier on amountStep in phase 2.
     */
    public int[] passable = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int anchorY = 138;
    public int selectedTask;
    public String cellLabels[][];
    public int cellCol;
    public int cellRow;
    public int damageTiers[] = new int[]{30, 100, 160};
    public int craftProgress;
    /**
     * Indexed by craftProgress in phase 7, so craftProgress must stay within 0..9.
     */
    public int[] durations = {20, 20, 100, 100, 100, 100, 100, 200, 100, 200};
    public int coinGain;
    public int countdown;
    public int animIndex;
    public int savedGold;
    public int battleTurn;
    public int[][] slotAssignments;
    public int gridCursor[];
    public int subState;
    public int rewardMultiplier;
    public boolean isGameOver;
    public int pendingSlot;
    public int keyRepeat;
    public int[] diceUsed;
    public int cooldown;
    public short coins;
    public short bonusFlag;
    public int subMode;
    public short comboTimer;
    public short[][] comboTable;
    public int counterIndex;
    public int actionRow;
    public int petIndex;
    public int panelWidth;
    public int panelOffsetY;
    public int animTimer;
    public int animLimit;
    public int frameIndex;
    public int stepCount;

    /**
     * Per-tick update. It dispatches on phase, then ticks the active menu and the animations.
     * Phases with no case only get the animation tick and the menu update.
     */
    public final void update(TileMap map) {
        int i;
        // animFrame alternates 0 and 1, changing on every second call.
        ++this.animTick2;
        if (this.animTick2 > 1) {
            ++this.animFrame;
            this.animTick2 = 0;
            this.animFrame %= 2;
        }
        switch (this.phase) {
            case -2: {
                // Waits three ticks, then releases the frames so memory is free before loading
                // starts.
                ++this.sceneCounter;
                if (this.sceneCounter > 2) {
                    this.animationFrames = null;
                    this.phase = -1;
                    this.sceneCounter = 0;
                }
                break;
            }
            case -1: {
                this.countdown += 5;
                // The step of 5 must divide every case value below (20, 35, 60, 85, 95, 105),
                // because matching is by exact equality; a step that skips a value would skip that
                // load step.
                switch (this.countdown) {
                    case 20: {
                        this.loadDioImages();
                        break;
                    }
                    case 35: {
                        this.loadPictures();
                        break;
                    }
                    case 60: {
                        this.loadResources();
                        break;
                    }
                    case 85: {
                        this.loadTextFiles();
                        break;
                    }
                    case 95: {
                        // Each scene is loaded only if it is still null, so coming back through
                        // this step does not reload it.
                        if (null == this.battlePanel) {
                            this.battlePanel = this.loadScene(this.menuNames[10]);
                        }
                        if (null == this.battleMenu) {
                            this.battleMenu = this.loadScene(this.menuNames[8]);
                        }
                        if (null == this.heroStateMenu) {
                            this.heroStateMenu = this.loadScene(this.menuNames[25]);
                        }
                        // If the image fails to load, the error is printed and loading goes on
                        // with cursorImage still null.
                        try {
                            if (null == this.cursorImage) {
                                this.cursorImage = Image.createImage("/logo/exit.png");
                            }
                            break;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Once loading is done, a loaded game goes to phase 12 with the countdown
                    // reset. Otherwise the phase becomes 27 and the countdown stays at 105.
                    case 105: {
                        if (this.game.loaded) {
                            this.phase = 12;
                            this.countdown = 0;
                            break;
                        }
                        this.phase = 27;
                    }
                }
                // Runs on every loading tick, so memory left by one step is reclaimed before the
                // next step loads.
                System.gc();
                break;
            }
            case 1: {
                // -1 means no task is selected. The check comes first so the array is never
                // indexed with -1.
                if (this.selectedTask != -1 && this.game.itemBank.entries[this.selectedTask].state == 1) {
                    this.meetsRequirements(this.selectedTask);
                }
                break;
            }
            case 2: {
                int j;
                if (this.subState == 4) {
                    // passable holds only 0 or 1, so coinGain is either amountStep or 0.
                    this.coinGain = this.amountStep * this.passable[this.itemIds[this.cursorIndex]];
                }
                this.pruneCompletedTasks();
                // One slot per 20 points of capacity: stats[7] = 160 gives 8 slots, 200 gives 10.
                for (j = 0; j < this.game.tileMap.units[0][0].stats[7] / 20; ++j) {
                    this.setSlotColor(map, j);
                }
                break;
            }
            case 3: {
                this.switchToPhaseOne();
                this.advanceFrame();
                this.tickAnimation(2);
                this.updateFade();
                this.selectedIndex2 = this.countLines(this.cellLabels[this.cellRow][this.cellCol], this.damageTiers[2]);
                break;
            }
            case 4: {
                // Handshake used in every phase here: this code sets comboTimer to 1 when a prompt
                // subState is entered and resets it to 0. Value 2 leads back to the previous
                // subState. Value 3 applies the choice held in actionRow.
                if ((this.subState == 3 || this.subState == 13) && this.comboTimer == 0) {
                    this.comboTimer = 1;
                }
                if (this.comboTimer == 2) {
                    if (this.subState == 3) {
                        this.subState = 5;
                    } else if (this.subState == 13) {
                        this.subState = 11;
                    }
                    this.comboTimer = 0;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                switch (this.subState) {
                    case 3: {
                        switch (this.counterIndex) {
                            case 0: 
                            case 1: 
                            case 2: 
                            case 4: {
                                switch (this.actionRow) {
                                    case 0: {
                                        // comboTable[n][0] counts attempts and comboTable[n][1]
                                        // holds the limit. Below the limit the state moves to the
                                        // retry subState. At or above it, the count is clamped to
                                        // the limit and the full reward is given.
                                        short[] sArray = this.comboTable[this.counterIndex];
                                        sArray[0] = (short)(sArray[0] + 1);
                                        if (this.comboTable[this.counterIndex][0] < this.comboTable[this.counterIndex][1]) {
                                            this.subState = 6;
                                            break;
                                        }
                                        short[] sArray2 = this.comboTable[this.counterIndex];
                                        // Clamping keeps the counter from growing past the limit
                                        // on later confirmations.
                                        sArray2[0] = this.comboTable[this.counterIndex][1];
                                        this.subState = 4;
                                        switch (this.counterIndex) {
                                            case 0: {
                                                this.coins = 5;
                                                break;
                                            }
                                            case 1: {
                                                this.game.tileMap.units[0][0].stats[41] = 10;
                                                break;
                                            }
                                            case 2: {
                                                this.game.tileMap.units[0][0].stats[44] = 5;
                                                // Capacity is stats[44] * 20 + 60, with 40 more when
                                                // an active hero has flags[5] set. For stats[44] = 5
                                                // that is 160, or 200 with the hero. stats[3] is
                                                // then refilled to that value.
                                                this.game.tileMap.units[0][0].stats[7] = this.game.tileMap.units[0][0].stats[44] * 20 + 60;
                                                if (this.game.tileMap.heroCount > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].stats[5] > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].flags[5] == 1) {
                                                    this.game.tileMap.units[0][0].stats[7] += 40;
                                                }
                                                this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                                                break;
                                            }
                                            case 4: {
                                                int[] nArray = this.game.tileMap.units[0][0].values;
                                                // In the actionRow 0 branch this always adds 4000.
                                                // The same expression under actionRow 1 adds 1000.
                                                nArray[37] = nArray[37] + (4000 - this.actionRow * 3000);
                                            }
                                        }
                                        break;
                                    }
                                    case 1: {
                                        switch (this.counterIndex) {
                                            case 0: {
                                                short tmpSt = (short)(this.coins + 1);
                                                this.coins = tmpSt;
                                                break;
                                            }
                                            case 1: {
                                                this.game.tileMap.units[0][0].stats[41]++;
                                                break;
                                            }
                                            case 2: {
                                                this.game.tileMap.units[0][0].stats[44]++;
                                                this.game.tileMap.units[0][0].stats[7] = this.game.tileMap.units[0][0].stats[44] * 20 + 60;
                                                if (this.game.tileMap.heroCount > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].stats[5] > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].flags[5] == 1) {
                                                    this.game.tileMap.units[0][0].stats[7] += 40;
                                                }
                                                this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                                                break;
                                            }
                                            case 4: {
                                                int[] nArray = this.game.tileMap.units[0][0].values;
                                                nArray[37] = nArray[37] + (4000 - this.actionRow * 3000);
                                            }
                                        }
                                        this.subState = 4;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                this.bonusFlag = 1;
                                short[] sArray = this.comboTable[this.counterIndex];
                                sArray[0] = (short)(sArray[0] + 1);
                                this.subState = 4;
                                // An item is added only while its value is 0 or less, and then set
                                // to 1. A repeated trigger therefore never adds the same item
                                // twice.
                                if (this.game.tileMap.units[0][0].values[38] <= 0) {
                                    this.addItem(38);
                                }
                                if (this.game.tileMap.units[0][0].values[39] <= 0) {
                                    this.addItem(39);
                                }
                                if (this.game.tileMap.units[0][0].values[40] <= 0) {
                                    this.addItem(40);
                                }
                                if (this.game.tileMap.units[0][0].values[41] <= 0) {
                                    this.addItem(41);
                                }
                                this.game.tileMap.units[0][0].values[38] = 1;
                                this.game.tileMap.units[0][0].values[39] = 1;
                                this.game.tileMap.units[0][0].values[40] = 1;
                                this.game.tileMap.units[0][0].values[41] = 1;
                                break;
                            }
                            case 6: {
                                this.dazeTimer = 1;
                                this.subState = 12;
                                break;
                            }
                        }
                        break;
                    }
                    case 13: {
                        switch (this.counterIndex) {
                            case 3: {
                                this.bonusFlag = 1;
                                short[] sArray = this.comboTable[this.counterIndex];
                                sArray[0] = (short)(sArray[0] + 1);
                                this.subState = 12;
                                break;
                            }
                            case 6: {
                                this.dazeTimer = 1;
                                this.subState = 12;
                                break;
                            }
                            case 7: {
                                // Sets a second hero active at index 1. The capacity bonus checks
                                // unit 25 + heroIndex.
                                this.game.tileMap.heroCount = 2;
                                this.game.tileMap.heroIndex = 1;
                                this.subState = 12;
                                if (this.game.tileMap.units[0][0].values[42] <= 0) {
                                    this.addItem(42);
                                }
                                if (this.game.tileMap.units[0][0].values[43] <= 0) {
                                    this.addItem(43);
                                }
                                if (this.game.tileMap.units[0][0].values[44] <= 0) {
                                    this.addItem(44);
                                }
                                if (this.game.tileMap.units[0][0].values[45] <= 0) {
                                    this.addItem(45);
                                }
                                this.game.tileMap.units[0][0].values[42] = 1;
                                this.game.tileMap.units[0][0].values[43] = 1;
                                this.game.tileMap.units[0][0].values[44] = 1;
                                this.game.tileMap.units[0][0].values[45] = 1;
                            }
                        }
                    }
                }
                this.updateGame();
                break;
            }
            case 5: {
                this.updateParticles();
                break;
            }
            case 7: {
                // craftProgress must be 0..9 to index durations. For example, durations[2] = 100
                // with rewardMultiplier 3 gives 300.
                this.coinGain = this.durations[this.craftProgress] * this.rewardMultiplier;
                if (this.subState == 14 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.counterIndex = 4;
                }
                if (this.comboTimer == 2) {
                    this.subState = 12;
                    this.comboTimer = 0;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                if (this.actionRow == 0) {
                    short[] sArray = this.comboTable[4];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[4][0] < this.comboTable[4][1]) {
                        this.subState = 15;
                    } else {
                        int[] nArray = this.game.tileMap.units[0][0].values;
                        nArray[37] = nArray[37] + (4000 - this.actionRow * 3000);
                        this.subState = 11;
                    }
                } else {
                    int[] nArray = this.game.tileMap.units[0][0].values;
                    nArray[37] = nArray[37] + (4000 - this.actionRow * 3000);
                    this.subState = 11;
                }
                this.updateGame();
                break;
            }
            case 8: {
                for (i = 0; i < this.game.tileMap.units[0][0].stats[7] / 20; ++i) {
                    this.setSlotColor(map, i);
                }
                if (this.subState == 12 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    // battleTurn 0 uses comboTable[1] and battleTurn 1 uses comboTable[2],
                    // matching the rows updated below.
                    this.counterIndex = this.battleTurn + 1;
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    this.subState = 10;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                switch (this.battleTurn) {
                    case 0: {
                        if (this.actionRow == 0) {
                            short[] sArray = this.comboTable[1];
                            sArray[0] = (short)(sArray[0] + 1);
                            if (this.comboTable[1][0] < this.comboTable[1][1]) {
                                this.subState = 13;
                                break;
                            }
                            this.subState = 9;
                            this.game.tileMap.units[0][0].stats[41] = 10;
                            break;
                        }
                        if (this.actionRow != 1) break;
                        this.subState = 9;
                        this.game.tileMap.units[0][0].stats[41]++;
                        break;
                    }
                    case 1: {
                        if (this.actionRow == 0) {
                            short[] sArray = this.comboTable[2];
                            sArray[0] = (short)(sArray[0] + 1);
                            this.subState = 9;
                            this.game.tileMap.units[0][0].stats[44] = 5;
                        } else if (this.actionRow == 1) {
                            this.subState = 9;
                            this.game.tileMap.units[0][0].stats[44]++;
                        }
                        // Capacity is recomputed even when actionRow is neither 0 nor 1, so
                        // stats[3] is still refilled.
                        this.game.tileMap.units[0][0].stats[7] = this.game.tileMap.units[0][0].stats[44] * 20 + 60;
                        if (this.game.tileMap.heroCount > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].stats[5] > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].flags[5] == 1) {
                            this.game.tileMap.units[0][0].stats[7] += 40;
                        }
                        this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                        break;
                    }
                }
                this.updateGame();
                break;
            }
            case 9: {
                // petIndex climbs by one per tick and stops at 4.
                if (this.petIndex >= 4) break;
                ++this.petIndex;
                break;
            }
            case 10: {
                this.pruneCompletedTasks();
                break;
            }
            case 12: {
                this.updateScene();
                this.updateParticles();
                break;
            }
            case 13: {
                this.game.updateState();
                this.updateMenuTimer();
                this.cycleAnimFrame();
                break;
            }
            case 14: {
                // While the game is over, this phase does nothing but the shared updates after the
                // switch.
                if (this.isGameOver) break;
                if (this.savedGold == 2) {
                    this.tickAnimation(2);
                }
                if ((this.subState == 12 || this.subState == 20) && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    if (this.subState == 12) {
                        this.counterIndex = 0;
                    } else {
                        this.counterIndex = 8;
                    }
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    if (this.subState == 12) {
                        this.subState = 10;
                        break;
                    }
                    if (this.subState != 20) break;
                    this.subState = 18;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                switch (this.subState) {
                    case 12: {
                        switch (this.actionRow) {
                            case 0: {
                                short[] sArray = this.comboTable[0];
                                sArray[0] = (short)(sArray[0] + 1);
                                if (this.comboTable[0][0] < this.comboTable[0][1]) {
                                    this.subState = 14;
                                    break;
                                }
                                short[] sArray2 = this.comboTable[0];
                                sArray2[0] = this.comboTable[0][1];
                                this.coins = 5;
                                this.subState = 9;
                                break;
                            }
                            case 1: {
                                short tmpSt = (short)(this.coins + 1);
                                this.coins = tmpSt;
                                this.subState = 9;
                            }
                        }
                        break;
                    }
                    case 20: {
                        this.game.tileMap.units[25][0].flags[0] = 1;
                        this.subState = 19;
                    }
                }
                this.updateGame();
                break;
            }
            case 18: {
                if (this.petIndex < 4) {
                    ++this.petIndex;
                }
                if (this.subState >= 20 && this.subState <= 21 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.counterIndex = 3;
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    if (this.subState == 20) {
                        this.subState = 17;
                        break;
                    }
                    if (this.subState != 21) break;
                    this.subState = 22;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                this.bonusFlag = 1;
                switch (this.subState) {
                    case 20: {
                        // put the item into the first free slot of the selected row
                        for (i = 0; i < this.slotAssignments[this.gridCursor[0]].length; ++i) {
                            if (this.slotAssignments[this.gridCursor[0]][i] != -1) continue;
                            // The stored id is row * 6 + column + 1, for example row 1, column 2
                            // gives 9. The same id indexes flags on unit 25 + row. With no -1 slot
                            // left in the row nothing is placed, but the items below are still
                            // granted.
                            this.slotAssignments[this.gridCursor[0]][i] = this.gridCursor[0] * 6 + this.gridCursor[1] + 1;
                            this.game.tileMap.units[25 + this.gridCursor[0]][0].flags[this.slotAssignments[this.gridCursor[0]][i]] = 1;
                            break;
                        }
                        break;
                    }
                    case 21: {
                        // The flag of the item being replaced is cleared before the slot is
                        // overwritten. Otherwise the old id would stay flagged.
                        this.game.tileMap.units[25 + this.gridCursor[0]][0].flags[this.slotAssignments[this.gridCursor[0]][this.gridCursor[2]]] = 0;
                        this.slotAssignments[this.gridCursor[0]][this.gridCursor[2]] = this.gridCursor[0] * 6 + this.gridCursor[1] + 1;
                        this.game.tileMap.units[25 + this.gridCursor[0]][0].flags[this.slotAssignments[this.gridCursor[0]][this.gridCursor[2]]] = 1;
                    }
                }
                // Runs for both subState 20 and 21 and for any other subState that reaches a
                // confirmation here. subState always ends at 16.
                if (this.game.tileMap.units[0][0].values[38] <= 0) {
                    this.addItem(38);
                }
                if (this.game.tileMap.units[0][0].values[39] <= 0) {
                    this.addItem(39);
                }
                if (this.game.tileMap.units[0][0].values[40] <= 0) {
                    this.addItem(40);
                }
                if (this.game.tileMap.units[0][0].values[41] <= 0) {
                    this.addItem(41);
                }
                this.game.tileMap.units[0][0].values[38] = 1;
                this.game.tileMap.units[0][0].values[39] = 1;
                this.game.tileMap.units[0][0].values[40] = 1;
                this.game.tileMap.units[0][0].values[41] = 1;
                this.subState = 16;
                this.updateGame();
                break;
            }
            case 25: {
                if (this.isGameOver) break;
                this.updateSwitch();
                break;
            }
            case 26: {
                if (this.isGameOver) break;
                if (this.subMode == 2) {
                    this.game.tileMap.units[0][0].stats[32] = 0;
                    // subMode 2 refills stats[3] to capacity only when it has dropped to 0 or
                    // below. subMode 3 leaves it as it is.
                    if (this.game.tileMap.units[0][0].stats[3] <= 0) {
                        this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                    }
                    this.game.tileMap.units[0][0].stats[1] = 0;
                    this.game.fading = false;
                    this.game.screenState = 5;
                    this.game.camera.locked = false;
                } else if (this.subMode == 3) {
                    this.game.tileMap.units[0][0].stats[32] = 0;
                    this.game.tileMap.units[0][0].stats[1] = 0;
                    this.game.fading = false;
                    this.game.screenState = 5;
                    this.game.camera.locked = false;
                } else if (this.subMode == 9 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.counterIndex = 5;
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    this.subMode = 6;
                    break;
                }
                if (this.comboTimer != 3) break;
                if (this.actionRow == 0) {
                    short[] sArray = this.comboTable[5];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[5][0] < this.comboTable[5][1]) {
                        this.subMode = 10;
                    } else {
                        this.game.tileMap.units[0][0].stats[44] = 5;
                        this.subMode = 5;
                        this.game.tileMap.units[0][0].stats[7] = this.game.tileMap.units[0][0].stats[44] * 20 + 60;
                        if (this.game.tileMap.heroCount > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].stats[5] > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].flags[5] == 1) {
                            this.game.tileMap.units[0][0].stats[7] += 40;
                        }
                        this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                    }
                } else {
                    // This branch caps stats[44] at 5. The actionRow 0 branch sets it straight to
                    // 5.
                    if (this.game.tileMap.units[0][0].stats[44] < 5) {
                        this.game.tileMap.units[0][0].stats[44]++;
                    }
                    this.subMode = 5;
                    this.game.tileMap.units[0][0].stats[7] = this.game.tileMap.units[0][0].stats[44] * 20 + 60;
                    if (this.game.tileMap.heroCount > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].stats[5] > 0 && this.game.tileMap.units[25 + this.game.tileMap.heroIndex][0].flags[5] == 1) {
                        this.game.tileMap.units[0][0].stats[7] += 40;
                    }
                    this.game.tileMap.units[0][0].stats[3] = this.game.tileMap.units[0][0].stats[7];
                }
                // Cleared after the choice is applied, so the confirmation is handled once.
                this.comboTimer = 0;
                this.updateGame();
                break;
            }
            case 28: {
                if (this.subState == 5 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.counterIndex = 0;
                }
                if (this.comboTimer == 2) {
                    this.subState = 4;
                    this.comboTimer = 0;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                if (this.actionRow == 0) {
                    short[] sArray = this.comboTable[0];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[0][0] < this.comboTable[0][1]) {
                        this.subState = 6;
                    } else {
                        this.coins = 5;
                        this.subState = 3;
                    }
                } else if (this.actionRow == 1) {
                    short tmpSt = (short)(this.coins + 1);
                    this.coins = tmpSt;
                    this.subState = 3;
                }
                this.updateGame();
                break;
            }
            case 30: {
                int k;
                // The countdown start is 380 when an active hero has flags[1] set, otherwise 190.
                this.keyRepeat = this.game.tileMap.heroCount <= 0 || this.game.tileMap.units[this.game.tileMap.heroIndex + 25][0].stats[5] <= 0 || this.game.tileMap.units[this.game.tileMap.heroIndex + 25][0].flags[1] != 1 ? 190 : 380;
                // This is checked before the decrement below, so the shuffle fires on the tick
                // pendingSlot still holds its full start value.
                if (this.pendingSlot == this.keyRepeat && this.subState == 1) {
                    this.shufflePositions();
                }
                if (this.cooldown > 0) {
                    --this.cooldown;
                }
                if (this.pendingSlot > 0 && this.subState == 1) {
                    --this.pendingSlot;
                    // Reaching zero sets all flags, moves to subState 4 and starts a 20-tick
                    // cooldown.
                    if (this.pendingSlot == 0) {
                        this.setAllFlags(1);
                        this.subState = 4;
                        this.cooldown = 20;
                    }
                }
                if (this.subState < 1) break;
                // Entries at 0 and 3 stay where they are. Any other entry advances by one each
                // tick and stops at 3.
                for (k = 0; k < this.diceUsed.length; ++k) {
                    if (this.diceUsed[k] == 0 || this.diceUsed[k] == 3) continue;
                    this.diceUsed[k]++;
                }
                break;
            }
            case 34: {
                // The panel scrolls left 4 pixels per tick and wraps to 240 once it passes
                // panelOffsetY.
                this.panelWidth -= 4;
                if (this.panelWidth < this.panelOffsetY) {
                    this.panelWidth = 240;
                }
                if (++this.frameIndex >= 4) {
                    this.frameIndex = 0;
                }
                // animTimer climbs by 2 until it reaches animLimit. Then stepCount advances
                // through 0, 1, 2 and the timer restarts. An odd limit is overshot by one, and the
                // >= test still holds.
                if (this.animTimer < this.animLimit) {
                    this.animTimer += 2;
                    break;
                }
                if (this.animTimer < this.animLimit) break;
                if (this.stepCount < 2) {
                    ++this.stepCount;
                } else if (this.stepCount >= 2) {
                    this.stepCount = 0;
                }
                this.animTimer = 0;
                break;
            }
        }
        // activeMenu may be null when no menu is open.
        if (null != this.activeMenu) {
            this.activeMenu.b();
        }
        this.updateAnimations();
    }
}
