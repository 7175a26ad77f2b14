import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * A holder of public UI and game state; every field is read and written directly by other classes.
 */
public final class Player implements Renderable
{
    public boolean cursorBusy;
    public int cursorRow;
    public int cursorCol;
    public boolean cursorAltMode;
    /**
     * A byte, so the column is limited to -128 to 127.
     */
    public byte cursorAltCol;
    public int tickCount = 0;
    public int textSpacing = 34;
    public int listTop;
    public int panelBottom;
    public GameScreen owner;
    public Camera table;
    public HudPanel gui;

    /** Names of the UI layouts, indexed by screen id. */
    public String[] menuNames = {
        "musicUi", "helpUi", "packUi", "npcUi1",
        "pauseUi", "npcUi2", "missionui", "missionHortationUi",
        "runGameUi", "runMenuUi", "npcLogUi", "npcDrawUi",
        "shopUi", "foodUi", "petUi", "15",
        "16", "upgradeUi", "smallMapUi", "smallGameUi",
        "smallGametwoUi", "heroStateUi", "pickguankaUi", "beginMenuUi",
        "petStateUi", "tsguankaUi", "sms", "about"
    };
    public Image[] icons;
    public Scene levelRoot;
    public Scene homePage;
    public Scene helpScene;
    public Scene bagScene;
    public Scene mainScreen;
    public Scene infoScreen;
    public Scene alertPage;
    public Scene backButton;
    public Scene battleMenu;
    public Scene heroMenu;
    public Scene battlePanel;
    public Scene beginMenu;
    public Scene helpButton;
    public Scene bottomPanel;
    public Scene gameOverScene;
    public Scene aboutMenu;
    public Scene messageMenu;
    public Scene cancelButton;
    public Scene chapterPage;
    public Scene helpScene2;
    public Scene challengePage;
    public Scene bonusScene;
    public Scene heroStateMenu;
    public Scene closeButton;
    public Scene altPanel;
    public Scene activeMenu;
    public DialogBox dialogBox;
    public int mode = 0;
    /** Texts of the "more games" link and the exit confirmation. */
    public String[][] buttonLabels = {
        new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"},
        new String[]{"确认退出"}
    };
    public Image cursorImage;
    public int selected = 0;
    public int bellFrame;
    public Image[] cardImages;
    public Image backgroundImage;
    public int sceneCounter;
    /**
     * Ten counters, all starting at 33.
     */
    public int[] itemCount = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    public int listIndex;
    public int listOffset;
    public boolean chapterLayerLoaded;
    public int rowHeight = 21;
    public int[] rowValues;
    public int pageIndex;
    public int dazeTimer = 1;
    public int pageStart = 0;
    public String[] helpLines;
    public String[] textLines;
    public int textLineIndex;
    public int textLineCount;
    public int textScroll;
    public int selectorWidth = 30;
    public int animLength = 4;
    public int iconState;
    public int iconTimer = 10;
    /**
     * Same columns and rows as shopColX and shopRowY, so the two grids line up when either is
     * changed alone.
     */
    public int[] gridColX = {33, 70, 107, 144, 181};
    public int[] barYs = {75, 106};
    public int gridCursor;
    public int gridRow;
    public int gridCol;
    /**
     * Nine pairs. Every pair has a zero in one slot, and row 7 is zero in both.
     */
    public int[][] rewardTable = {{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
    /**
     * 46 entries, one per index 0 to 45. Only indices 9, 11, 12 and 37 to 45 are 0.
     */
    public int[] itemFlags = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] iconFrames = {88, 110, 89, 87, 86};
    /**
     * Rows sit about 30 pixels apart, matching the five entries of iconFrames.
     */
    public int[] menuItemYs = {42, 72, 103, 133, 163};
    public int menuLeft = 138;
    public int menuIndex;
    public String[] itemNames;
    public String[] itemDescriptions;
    public int[][][] itemData;
    /**
     * Starts at -1, below any array index, so it can never be mistaken for a chosen entry before
     * one is set.
     */
    public int abilityMode = -1;
    public int npcIndex = 0;
    public String npcText;
    /** Titles of the village NPCs. */
    public String[] npcTitles = {"\u5927\u53a8", "\u9b54\u672f\u5e08", "\u56fe\u9274\u5e08", "\u5ba0\u7269\u5e08",
            "\u8bad\u7ec3\u5e08", "\u6751\u957f"};
    public int npcTitleIndex;
    /**
     * 25 entries with values from 0 to 21; several inputs share a frame, such as 0, 1 and 2 all
     * mapping to 0.
     */
    public int[] npcFrameMap = {0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
    public String[][] npcDialogs;
    public int[][] npcDialogData;
    public Image[] npcImages;
    public int[][] npcPositions;
    /**
     * 15 x/y pairs; the first four sit far right (168 to 183) while the rest stay below 48.
     */
    public int[][] npcOffsets = {{168, 11}, {179, 38}, {183, 49}, {181, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34},
            {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
    public int shopItem;
    public int shopPage;
    public int shopColumns = 2;
    public boolean shopConfirm = false;
    public int shopCursor;
    public int shopScroll;
    public int buyCount;
    public int buyPrice;
    public int goldCost;
    public boolean purchaseDone = false;
    /**
     * Three tiers in rising order.
     */
    public int[] priceTiers = {30, 100, 160};
    public int shopCategory;
    /**
     * Parallel to shopPrices: entry k is sold at shopPrices[k], e.g. id 38 costs 200. Both must
     * keep the same length and order.
     */
    public int[] shopItemIds = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    public int[] shopPrices = {20, 20, 100, 100, 100, 100, 100, 200, 100, 200};
    /**
     * Columns step 37 pixels from 33. With the two rows of shopRowY this gives 5 x 2 = 10 slots,
     * the same count as shopItemIds.
     */
    public int[] shopColX = {33, 70, 107, 144, 181};
    public int[] shopRowY = {75, 106};
    public int shopMessageIndex;
    /** Prompts and results shown while buying in the shop. */
    public String[] shopMessages = {"\u8d2d\u4e70\u6570\u91cf", "\u662f\u5426\u8d2d\u4e70\uff1f", "\u5b8c\u6210\u8d2d\u4e70",
            "\u91d1\u5e01\u4e0d\u591f", "\u4f60\u5df2\u7ecf\u62e5\u6709\u4e86\u8be5\u9053\u5177",
            "\u62e5\u6709\u5c0f\u7cbe\u7075\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177",
            "\u62e5\u6709\u5c0f\u706b\u9f99\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177",
            "\u662f\u5426\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177",
            "\u5b8c\u6210\u8d2d\u4e70\u3002\u5df2\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177"};
    public int shopQuantity;
    public int shopTotal;
    /**
     * Parallel to foodEffects: four ids, four pairs. foodIngredients holds eight values, two for
     * each of these four entries.
     */
    public int[] foodIds = {3, 4, 5, 8};
    public int[][] foodEffects = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    public int[] foodIngredients = {0, 37, 1, 37, 2, 37, 2, 6};
    /** Prompts and results shown while cooking. */
    public String[] cookMessages = {"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
    public int cookCount = 1;
    public Image[] petImages;
    public int[] mapNodeX = {26, 53, 81, 109, 136, 164, 192};
    public int[] mapNodeY;
    public int mapCursor;
    public int mapArea;
    public int mapStage;
    /**
     * 23 entries ending with an empty string. monsterDescriptions has the same length and ending,
     * so index k in one matches index k in the other.
     */
    public String[] monsterNames = {"\u8471\u5934\u602a", "\u79cd\u690d\u5175", "\u5976\u5634\u8471\u5934\u602a",
            "\u6301\u76fe\u8471\u5934\u602a", "\u62f3\u51fb\u8471\u5934\u602a", "\u6811\u6869\u602a",
            "\u5c0f\u6d77\u9a6c", "\u5e7d\u7075\u6728\u5076", "\u77ff\u706f\u9c7c", "\u6811\u53f6\u602a",
            "\u98df\u4eba\u82b1", "\u8721\u70db\u602a", "\u706b\u7130\u602a", "\u96f7\u4e91\u602a",
            "\u5927\u574f\u9e1f", "\u4e91\u5b9d\u5b9d", "\u5c0f\u4e4c\u9e26", "\u7a3b\u8349\u4eba",
            "\u8001\u7334\u738b", "\u8001\u4e4c\u9e26", "\u5de8\u578b\u86af\u8693", "\u90aa\u6076\u5deb\u5e08", ""};
    /** Descriptions of the monsters, in the order of monsterNames. */
    public String[] monsterDescriptions = {"\u56db\u5904\u4e71\u901b\u7684\u7eff\u8272\u602a\u7269\uff0c\u662f\u6700\u4f4e\u7ea7\u7684\u9b54\u7269\uff0c\u6389\u843d\u55b7\u6c34\u58f6\u3002",
            "\u62e5\u6709\u9b54\u529b\u6c34\u58f6\u7684\u4e1b\u6797\u56ed\u4e01\uff0c\u4e50\u4e8e\u6d47\u704c\u690d\u7269\u3002",
            "\u8471\u5934\u602a\u5b9d\u5b9d\uff0c\u5976\u5634\u662f\u5b83\u653b\u51fb\u7684\u5229\u5668\uff0c\u6389\u843d\u5976\u5634\u3002",
            "\u88c5\u5907\u76fe\u7684\u8471\u5934\u602a\uff0c\u9632\u5fa1\u662f\u5b83\u7684\u7279\u957f\uff0c\u6389\u843d\u5c0f\u76fe\u724c\u3002",
            "\u70ed\u8877\u4e8e\u62f3\u51fb\uff0c\u64c5\u957f\u8fd1\u8eab\u683c\u6597\u7684\u62f3\u51fb\u602a\uff0c\u6389\u843d\u62f3\u51fb\u624b\u5957\u3002",
            "\u88ab\u9b54\u6cd5\u6240\u5f71\u54cd\u7684\u6811\u6869\uff0c\u9047\u5230\u706b\u82d7\u5c31\u56db\u5904\u9003\u7a9c\uff0c\u6389\u843d\u4e09\u53f6\u8349\u3002",
            "\u7ecf\u5e38\u4ece\u6c34\u91cc\u8dc3\u8d77\u653b\u51fb\u8def\u4eba\u7684\u5c0f\u6d77\u9a6c\uff0c\u6389\u843d\u8d1d\u58f3\u3002",
            "\u64cd\u7eb5\u6728\u5076\u8fdb\u884c\u653b\u51fb\u7684\u5e7d\u7075\u602a\uff0c\u6389\u843d\u5e7d\u7075\u53d1\u4e1d\u3002",
            "\u51fa\u6ca1\u4e8e\u9ed1\u6697\u4e4b\u4e2d\uff0c\u5934\u9876\u77ff\u706f\u7684\u9c7c\u7c7b\u3002",
            "\u68ee\u6797\u4e2d\u7684\u5fcd\u8005\uff0c\u5410\u51fa\u7684\u6811\u53f6\u4e5f\u80fd\u4f24\u4eba\uff0c\u6389\u843d\u6811\u53f6\u3002",
            "\u5de8\u5927\u7684\u98df\u8089\u690d\u7269\uff0c\u53ef\u4ee5\u5c06\u5403\u8fdb\u53bb\u7684\u4e1c\u897f\u5411\u7a7a\u4e2d\u5410\u51fa\u6765\u3002",
            "\u8721\u70db\u6a21\u6837\u7684\u602a\u7269\uff0c\u4f2a\u88c5\u7684\u8fbe\u4eba\uff0c\u6389\u843d\u5927\u773c\u7403\u3002",
            "\u56f4\u7ed5\u7740\u718a\u718a\u706b\u7130\u7684\u602a\u7269\uff0c\u60e7\u6015\u5927\u706b\u7403\u7684\u653b\u51fb\uff0c\u6389\u843d\u706b\u7130\u4e4b\u5fc3\u3002",
            "\u7740\u9b54\u7684\u4e91\u6735\uff0c\u5230\u5904\u7528\u95ea\u7535\u5288\u4eba\u3002",
            "\u5934\u9876\u5c16\u523a\u5728\u7a7a\u4e2d\u6a2a\u51b2\u76f4\u649e\u7684\u5927\u574f\u9e1f\uff0c\u6389\u843d\u9ec4\u8272\u7fbd\u6bdb\u3002",
            "\u9690\u85cf\u5728\u4e91\u6735\u4e0a\u4e22\u661f\u661f\u7684\u6dd8\u6c14\u5c0f\u602a\uff0c\u6389\u843d\u661f\u661f\u53d1\u5939\u3002",
            "\u53fc\u7740\u5357\u74dc\u56db\u5904\u201c\u8f70\u70b8\u201d\u7684\u6363\u86cb\u9b3c\u3002",
            "\u7531\u4e4c\u9e26\u4f2a\u88c5\u800c\u6210\u7684\u7a3b\u8349\u4eba\uff0c\u6389\u843d\u8349\u5e3d\u3002",
            "\u4ee5\u9999\u8549\u4e3a\u6b66\u5668\uff0c\u79f0\u9738\u901a\u5929\u5de8\u6811\u7684\u8001\u7334\u738b\uff0c\u6389\u843d\u9999\u8549\u548c\u690d\u7269\u79cd\u5b50\u3002",
            "\u4e4c\u9e26\u4e2d\u7684\u8001\u5927\uff0c\u72c2\u66b4\u7684\u7a7a\u4e2d\u9738\u4e3b\uff0c\u6389\u843d\u4e4c\u9e26\u7fbd\u6bdb\u3002",
            "\u5730\u5e95\u7684\u66b4\u52a8\u8005\uff0c\u571f\u5730\u7684\u7834\u574f\u738b\uff0c\u6389\u843d\u86af\u8693\u7532\u58f3\u548c\u84dd\u8272\u94bb\u77f3\u3002",
            "\u5229\u7528\u9ed1\u6697\u7684\u529b\u91cf\u5984\u56fe\u7edf\u6cbb\u4e16\u754c\u7684\u5deb\u672f\u5e08\uff0c\u6389\u843d\u9b54\u6756\u548c\u661f\u661f\uff0c\u3002",
            ""};
    public String[] areaNames = {"\u5170\u6cb3", "\u851a\u84dd\u5929\u7a7a", "\u706b\u7130\u6d1e\u7a74",
            "\u901a\u5929\u5de8\u6811", "\u4e91\u4e2d\u4e16\u754c"};
    public int areaIndex = 0;
    /**
     * Six pairs against five areaNames, so the last row has no name. The second values step by 5
     * from 4 to 24 after the first; the first values rise from 4 to 60.
     */
    public int[][] areaRanges = {{4, 0}, {17, 4}, {24, 9}, {35, 14}, {44, 19}, {60, 24}};
    public int stageIndex;
    public int[][] stageData;
    public int[][][] miniGameTiles;
    public int[][][] miniGameObjects;
    public int[][][] miniGameEnemies;
    public int[][][] miniGameItems;
    public Image[] miniGameImages;
    public int miniGameX;
    public int miniGameY;
    public int miniGameScore;
    public int[] miniGameState;
    public int miniGameTimer;
    public int miniGameLevel;
    /**
     * Rows differ in length (3, 4, 4, 4, 4, 2, 4), so a row must be walked by its own length, not
     * a fixed 4.
     */
    public int[][] activityFrames = {{70, 75, 76}, {73, 74, 75, 76}, {167, 168, 169, 170}, {75, 76, 81, 82}, {75, 76, 83, 84},
            {159, 160}, {126, 127, 75, 76}};
    public int frameDelay = 5;
    public int frameIndex;
    public int frameTimer;
    /**
     * A byte, so it wraps past 127 if incremented without a reset.
     */
    public byte phaseTimer;
    public int recordIndex;
    /**
     * Index 0 is empty, so only index 1 shows a prompt.
     */
    public String[] recordPrompts = {"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
    public String[] recordLines;
    public int optionIndex = 0;
    public int optionCount;
    public int optionScroll;
    public String[] optionLabels;
    public int tipIndex;
    public String tipText;
    public int tipTimer;
    public boolean tipVisible;
    public int statePage;
    public int stateCursor;
    public String[] stateLabels;
    public int[] stateValues;
    public int[][] upgradeCosts;
    public int[][] upgradeLevels;
    public int[][] upgradeEffects;
    public Image[] upgradeImages;
    public int[][] petStats;
    public int[] petLevels;
    public int[] petExp;
    public int[] petSkills;
    public int petIndex;
    public String[] petNames;
    public String[] petDescriptions;
    public String[] skillNames;
    public int[] missionIds;
    public int[][] missionData;
    public int missionIndex;
    public int missionCount;
    public int missionPage;
    public int missionCursor;
    public int rewardIndex;
    public int rewardCount;
    public int rewardGold;
    public int rewardExp;
    public int rewardItem;
    public String[] missionTitles;
    public String[] missionTexts;
    public int hintIndex;
    public boolean hintShown;
    public boolean hintPending;
    public int hintX;
    public int hintY;
    public String hintText;
    public int levelPick;
    public int levelPage;
    public int levelCount;
    public int levelUnlocked;
    public int levelScroll;
    public int[][] levelData;
    public int[] levelStars;
    public int[] levelScores;
    public int[] levelTimes;
    public int[] levelRewards;
    public int[] levelFlags;
    public int smsIndex;
    public int[][] smsData;
    /**
     * Null until assigned; all arrays here without an initializer are also null, and unset ints
     * start at 0.
     */
    public Random random;
    public short effectTimer;
    public boolean effectActive;
    public byte effectType;
    public byte effectFrame;
    public short effectX;
    public short effectY;
    public short effectStep;
    public String[] aboutLines;
    public int aboutScroll;
    public boolean aboutDone;
    public int aboutTimer;
    public short tableSize;
    public short[][] tableData;
    public String[] tableLabels;
    public int screenX;
    public int screenY;
    public int screenW;
    public int screenH;
    public int offsetX;
    public int offsetY;
    public int dragX;
    public int dragY;
    public int pressX;
    public int pressY;
    public int pressTime;
    public String statusText;

}
