import java.io.IOException;
import java.util.Random;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A holder of public UI and game state; every field is read and written directly by other classes.
 */
public final class Player implements Renderable
{
    public boolean hasPendingDialog;
    public int pendingDialogTicks;
    public int viewIndex;
    public boolean blinking;
    /**
     * A byte, so the column is limited to -128 to 127.
     */
    public byte blinkTimer;
    public int requirementRow = 0;
    public int requirementTop = 34;
    public int textLineCount;
    public int textProgress;
    public GameScreen game;
    public Camera camera;
    public HudPanel dataLoader;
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
    public Scene systemMenuScene;
    public Scene musicScene;
    public Scene helpScene;
    public Scene bagScene;
    public Scene npcMenuScene;
    public Scene trainerMenuScene;
    public Scene taskScene;
    public Scene taskRewardScene;
    public Scene gameScene;
    public Scene runMenuScene;
    public Scene popupPanel;
    public Scene bestiaryScene;
    public Scene shopScene;
    public Scene craftScene;
    public Scene petScene;
    public Scene upgradeScene;
    public Scene lotteryScene;
    public Scene lotteryBoardScene;
    public Scene heroStateScene;
    public Scene levelSelectScene;
    public Scene mainMenuScene;
    public Scene petSwitchScene;
    public Scene levelTitleScene;
    public Scene chargeScene;
    public Scene aboutScene;
    public Scene currentScene;
    public DialogBox dialogBox;
    public int exitStep = 0;
    /** Texts of the "more games" link and the exit confirmation. */
    public String[][] exitTexts = {
        new String[]{"更多精彩游戏", "尽在游戏频道", "wap.gamechannel.example"},
        new String[]{"确认退出"}
    };
    public Image exitImage;
    public int actionCode = 0;
    public int phase;
    public Image[] animationFrames;
    public Image backgroundImage;
    public int sceneCounter;
    /**
     * Ten icon indexes, one per possible heart. This caps the heart rows drawn from stats[7] / 20
     * at ten.
     */
    public int[] heartIcons = {33, 33, 33, 33, 33, 33, 33, 33, 33, 33};
    public int hudX;
    public int hudY;
    public boolean showBossBar;
    public int bossIndex = 21;
    public int[] itemIds;
    public int itemCount;
    public int dazeTimer = 1;
    public int cooldown2 = 0;
    public String[] itemNames;
    public String[] itemDescs;
    public int bagAction;
    public int bobFrame;
    public int bobTick;
    public int selectorWidth = 30;
    public int arrowTarget = 4;
    public int iconState;
    public int iconTimer = 10;
    /**
     * Same columns and rows as shopSlotXs and shopSlotYs, so the two grids line up when either is
     * changed alone.
     */
    public int[] bagSlotXs = {33, 70, 107, 144, 181};
    public int[] bagSlotYs = {75, 106};
    public int cursorIndex;
    public int sellAmount;
    public int pageIndex;
    /**
     * This table is indexed by item id for bag use: [0] is added to the active pet's stats[5] and
     * [1]*20 to the player's stats[3]. It needs a row for every id below 9.
     */
    public int[][] itemUseEffects = {{0, 1}, {0, 2}, {0, 5}, {0, 3}, {0, 4}, {0, 10}, {1, 0}, {0, 0}, {10, 0}};
    /**
     * 46 entries, one per index 0 to 45. Only indices 9, 11, 12 and 37 to 45 are 0.
     */
    public int[] sellable = {1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public int[] menuIconIds = {88, 110, 89, 87, 86};
    /**
     * Rows sit about 30 pixels apart, matching the five entries of menuIconIds.
     */
    public int[] menuIconXs = {42, 72, 103, 133, 163};
    public int menuIconY = 138;
    public int selectedTask;
    public String[] missionNames;
    public String[] missionDescs;
    // [0] required amounts, [1] reward amounts, [2] requirement ids, [3] reward ids
    public int[][][] missionData;
    /**
     * Starts at -1, below any array index, so it can never be mistaken for a chosen entry before
     * one is set.
     */
    public int lastCompletedTask = -1;
    public int messageTimer = 0;
    public String confirmText;
    /**
     * Indexed by a requirement id minus 275, so only ids 275 to 280 have a title.
     */
    public String[] jobTitles = {"\u5927\u53a8", "\u9b54\u672f\u5e08", "\u56fe\u9274\u5e08", "\u5ba0\u7269\u5e08",
            "\u8bad\u7ec3\u5e08", "\u6751\u957f"};
    public int offeredTask;
    /**
     * 25 entries with values from 0 to 21; several inputs share a frame, such as 0, 1 and 2 all
     * mapping to 0.
     */
    public int[] cardIds = {0, 0, 0, 1, 2, 3, 4, 5, 7, 8, 13, 14, 14, 15, 12, 9, 10, 6, 16, 11, 18, 17, 19, 20, 21};
    public String[][] dialogTexts;
    public int[][] portraitIds;
    public Image[] portraitImages;
    public int[][] secondPortraitIds;
    /**
     * 15 x/y pairs; the first four sit far right (168 to 183) while the rest stay below 48.
     */
    public int[][] portraitOffsets = {{168, 11}, {179, 38}, {183, 49}, {181, 35}, {18, 0}, {45, 12}, {47, 13}, {14, 7}, {43, 34},
            {41, 35}, {18, 6}, {47, 48}, {18, 3}, {18, 7}, {18, 15}};
    public int dialogLine;
    public int dialogIndex;
    public int dialogMode = 2;
    public boolean dialogBusy = false;
    public int dialogTimer;
    public int dialogArrowFrame;
    public int animTick;
    public int dialogCloseTicks;
    public int dialogCount;
    public boolean dialogDone = false;
    /**
     * Holds the x position, y position and wrap width of the dialog text.
     */
    public int[] dialogTextBox = {30, 100, 160};
    public int shopCursor;
    /**
     * Shop stock is ten ids, shown in two rows of five. Ids below 38 are bought in amounts; 38 and
     * above are single entries gated by pet count.
     */
    public int[] listIds = {0, 1, 6, 10, 13, 14, 17, 38, 39, 42};
    /**
     * Indexed by shopCursor in phase 7, so shopCursor must stay within 0..9.
     */
    public int[] shopPrices = {20, 20, 100, 100, 100, 100, 100, 200, 100, 200};
    /**
     * Columns step 37 pixels from 33. With the two rows of shopSlotYs this gives 5 x 2 = 10 slots,
     * the same count as listIds.
     */
    public int[] shopSlotXs = {33, 70, 107, 144, 181};
    public int[] shopSlotYs = {75, 106};
    public int itemPrice;
    /** Prompts and results shown while buying in the shop. */
    public String[] shopMessages = {"\u8d2d\u4e70\u6570\u91cf", "\u662f\u5426\u8d2d\u4e70\uff1f", "\u5b8c\u6210\u8d2d\u4e70",
            "\u91d1\u5e01\u4e0d\u591f", "\u4f60\u5df2\u7ecf\u62e5\u6709\u4e86\u8be5\u9053\u5177",
            "\u62e5\u6709\u5c0f\u7cbe\u7075\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177",
            "\u62e5\u6709\u5c0f\u706b\u9f99\u624d\u80fd\u8d2d\u4e70\u8be5\u9053\u5177",
            "\u662f\u5426\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177",
            "\u5b8c\u6210\u8d2d\u4e70\u3002\u5df2\u81ea\u52a8\u88c5\u5907\u8be5\u9053\u5177"};
    public int recipeCursor;
    /** The last recipe the cooking cursor reaches: four recipes, 0 to 3. */
    public int recipeMax = 3;
    /**
     * Each recipe produces recipeIds[i] from ingredients craftMaterials[2i] and craftMaterials[2i + 1],
     * in amounts recipeAmounts[i]. All three arrays must have one entry per recipe.
     */
    public int[] recipeIds = {3, 4, 5, 8};
    public int[][] recipeAmounts = {{1, 20}, {1, 30}, {1, 50}, {1, 1}};
    /**
     * Two material ids per craft item, in recipeIds order.
     */
    public int[] craftMaterials = {0, 37, 1, 37, 2, 37, 2, 6};
    /** Prompts and results shown while cooking. */
    public String[] craftMessages = {"\u5236\u4f5c\u6570\u91cf", "\u5236\u4f5c\u5b8c\u6210", "\u6750\u6599\u4e0d\u8db3"};
    public int recipeMultiplier = 1;
    public Image[] cardImages;
    public int[] albumSlotXs = {26, 53, 81, 109, 136, 164, 192};
    public int[] albumEntries;
    public int bestiaryCursor;
    public int collectedCount;
    public int albumStart;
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
    public int loadingProgress;
    /**
     * Each entry is read as {effect image index, source x, source y, width, height} by
     * drawScene.
     */
    public int[][] moduleData;
    public int[][][] frameData;
    /**
     * actionData[sequence][step][0] is how many ticks the step lasts, and [1] picks the
     * frameData entry drawn during it.
     */
    public int[][][] actionData;
    public int[][][] backgroundLayout;
    public int[][][] eventLayers;
    public Image[] effectImages;
    public int animStepTicks;
    public int animStep;
    public int animSequence;
    /**
     * Groups of four ints per particle: x, y, a counter and its limit. A particle is drawn only
     * while counter < limit.
     */
    public int[] particles;
    public int animPhase;
    public int blinkTick;
    /**
     * Rows differ in length (3, 4, 4, 4, 4, 2, 4), so a row must be walked by its own length, not
     * a fixed 4.
     */
    public int[][] titleIcons = {{70, 75, 76}, {73, 74, 75, 76}, {167, 168, 169, 170}, {75, 76, 81, 82}, {75, 76, 83, 84},
            {159, 160}, {126, 127, 75, 76}};
    public int lastTitleIndex = 5;
    public int menuCursor;
    public int menuMax;
    /**
     * A byte, so it wraps past 127 if incremented without a reset.
     */
    public byte loadSaved;
    public int fromSystemMenu;
    /**
     * Index 0 is empty, so only index 1 shows a prompt.
     */
    public String[] titlePrompts = {"", "\u662f\u5426\u6e05\u7a7a\u8bb0\u5f55"};
    public String[] hintTexts;
    public int hintIndex = 0;
    public int cycleFrame;
    public int npcMenuIndex;
    public String[] npcMessages;
    public int tipIndex;
    public String messageText;
    public int rewardIndex;
    public boolean needsRefresh;
    public int musicFlag;
    public int upgradeChoice;
    public String[] upgradeMessages;
    public int[] upgradeMaterialIds;
    public int[][] upgradeMaterialCosts;
    public int[][] upgradeOreCosts;
    public int[][] fireDamage;
    public Image[] skillIcons;
    public int[][] petSkillSlots;
    public int[] petCursor;
    public int[] skillSlotPos;
    public int[] skillIconXs;
    public int skillBase;
    public String[] skillNames;
    public String[] skillDescs;
    public String[] skillMessages;
    public int[] skillMaterials;
    public int[][] skillCosts;
    public int petChoice;
    public int listCursor;
    public int listMax;
    public int returnToGame;
    public int subState;
    public int confirmChoice;
    public int buyAmount;
    public int battleStep;
    public int levelTitleTimer;
    public String[] levelNames;
    public String[] missionTexts;
    public int levelTitleIndex;
    public boolean inputLocked;
    public boolean isSkillActive;
    public int messageTick;
    public int messageDuration;
    public String lockedMessage;
    public int lotteryCost;
    public int lotteryCursor;
    public int quizTime;
    public int quizTimeLimit;
    public int lotteryPicks;
    public int[][] lotteryRewardTable;
    public int[] quizItemPool;
    public int[] quizCardItems;
    public int[] quizCardStates;
    public int[] quizCardPos;
    public int[] quizCardOffsets;
    public int lotteryDelay;
    public int[][] lotteryResult;
    /**
     * Null until assigned; all arrays here without an initializer are also null, and unset ints
     * start at 0.
     */
    public Random random;
    public short fadeAlpha;
    public boolean idleDone;
    public byte saveNoticeTimer;
    public byte storyNoticeTimer;
    public short levelPage;
    public short coins;
    public short bonusFlag;
    public String[] shopResultMessages;
    public int reviveState;
    public boolean confirming;
    public int popupChoice;
    public short comboTimer;
    public short[][] comboTable;
    public String[] purchaseTexts;
    public int chargeOption;
    public int actionIndex;
    public int returnState;
    public int returnSub;
    public int petScreenDelay;
    public int panelWidth;
    public int panelOffsetY;
    public int animTimer;
    public int animLimit;
    public int frameIndex;
    public int stepCount;
    public String aboutText;
    /** SMS product pages, [product][variant] = {title, text}, in the order of chargeOption. */
    public String[][][] rewardPages;
    /** While set, play and menu screens take no keys and the world is not updated. */
    public boolean busy;
    /** Set when the level title opens after a fade. */
    public boolean titleShown;
    /** Kept in the save at slots 265, 266 and 400. */
    public int savedCol;
    public int savedRow;
    public int playTime;

    // Holds the menu, battle, grid and animation state and the text and number tables for these
    // screens. The constructor fills the tables, stores game and camera, creates the loader and
    // dialog box, then calls init().


    public Player(GameScreen game, Camera camera) {
        int[] ids = {155, 157, 158, 159, 156};
        int[][] bounds = {{0, 0}, {5, 15}, {5, 13}, {3, 15}, {2, 15}};
        this.npcMessages = new String[]{"", "任务未完成", "完成任务", "暂时没有新任务", "是否提交"};
        int[][] colors = {{20, 37, 110}, {55, 35, 85}, {55, 35, 85}, {55, 35, 85}, {65, 35, 75}};
        this.upgradeMessages = new String[]{"是否升级", "升级成功", "材料不足", "级别已满", "是否选择走捷径升级，花费", "金币数量不足"};
        this.upgradeMaterialIds = new int[]{10, 14};
        this.upgradeMaterialCosts = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 5}
        };
        this.upgradeOreCosts = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 5}
        };
        // There are ten pairs, and each pair starts where the previous one ended, for example {10,
        // 20} then {20, 40}, up to {300, 400}.
        this.fireDamage = new int[][]{
            {10, 20}, {20, 40}, {40, 60}, {60, 90}, {90, 120},
            {120, 150}, {150, 200}, {200, 250}, {250, 300}, {300, 400}
        };
        this.petCursor = new int[]{0, 0, 0};
        this.skillSlotPos = new int[]{92, 135, 178, 90};
        this.skillIconXs = new int[]{24, 59, 95, 130, 166, 201};
        this.skillBase = 0;
        this.skillNames = new String[]{"开锁", "时间", "高效", "节约", "奇迹", "强壮", "友情", "重击", "幸运", "财富", "智慧", "攻击"};
        String[][] rewardInfo = {
            {"打开上锁的宝箱"},
            {"小游戏时间增加1倍"},
            {"小游戏奖励增加1倍"},
            {"1份材料制作2份食物"},
            {"主角死亡后获得意外奖励"},
            {"体力上限+2"},
            {"宠物友好度时间增加1倍"},
            {"吼晕怪物的时间增加1倍"},
            {"魔王掉宝+2并出现宝箱"},
            {"击败魔王后奖励大量金币"},
            {"火焰蓄力时间缩短50% "},
            {"火焰攻击力+50%"}
        };
        // These are twelve entries in the same order as skillNames, each a longer text for the
        // matching short label, for example "开锁" and "打开上锁的宝箱".
        this.skillDescs = new String[]{"打开上锁的宝箱", "小游戏时间增加1倍", "小游戏获得的奖励增加1倍", "食物制作时1份材料制作2份食物", "主角死亡后获得意外奖励", "增加2颗心体力", "宠物友好度时间增加1倍", "吼晕怪物的时间增加1倍", "魔王掉宝增加并掉落宝箱", "击败魔王后奖励大量金币", "火焰蓄力时间缩短50%", "火焰攻击力增加50%"};
        this.skillMessages = new String[]{"升级成功，增加一个技能栏，可以学习新的宠物技能。", "精灵卡不足", "级别已满", "小精灵开启花朵机关", "小火龙可以吼晕小怪", "商店有宠物换装道具", "是否学习技能", "技能学习成功", "技能已学过", "技能已满，请选择替换", "是否替换", "技能已成功替换", "是否选择走捷径学习，花费", "是否选择走捷径替换，花费", "金币数量不足", "金币数量不足", "材料不足无法学习", "材料不足无法替换"};
        this.skillMaterials = new int[]{13, 17};
        this.skillCosts = new int[][]{
            {1, 1}, {1, 3}, {1, 5}, {3, 5}, {1, 5}, {1, 5}
        };
        this.listCursor = 0;
        int[] rects = {128, 173, 218, 28};
        this.listMax = 1;
        this.returnToGame = 0;
        this.messageDuration = 20;
        this.lotteryCost = 50;
        this.lotteryCursor = 1;
        this.quizTimeLimit = 190;
        this.lotteryPicks = 0;
        this.lotteryRewardTable = new int[][]{
            {0, 20, 1}, {1, 40, 1}, {2, 45, 1}, {3, 50, 1},
            {6, 55, 1}, {10, 60, 1}, {13, 65, 1}, {16, 75, 1},
            {15, 85, 1}, {37, 100, 20}
        };
        // These are the first column of lotteryRewardTable in the same order, from {0, 20, 1} giving
        // 0 to {37, 100, 20} giving 37. Edit both together.
        this.quizItemPool = new int[]{0, 1, 2, 3, 6, 10, 13, 15, 16, 37};
        // quizCardItems starts with -1 in all nine slots and quizCardStates with 0, and both hold nine
        // entries.
        this.quizCardItems = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        this.quizCardStates = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.quizCardPos = new int[]{42, 102, 162, 110, 170, 230};
        this.quizCardOffsets = new int[]{0, 2, 5, -1};
        this.lotteryResult = new int[][]{{-1, -1}, {-1, -1, -1}};
        // The generator is not seeded, so its sequence differs from run to run.
        this.random = new Random();
        this.fadeAlpha = 30;
        this.idleDone = false;
        this.shopResultMessages = new String[]{"关卡已全部开启", "火焰等级已满", "体力等级已满", "宠物技能免费学习已开启"};
        this.comboTable = new short[][]{{0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 2}};
        this.purchaseTexts = new String[]{"(已成功发送一条)", "(正版验证已开通)"};
        this.rewardPages = new String[][][]{
            {{"正版验证", "开启全部5大关卡，共25小关，尽情畅游新地图，体验冒险乐趣。资费4元，需发送2条短信，2元/条，不含通信费。"}},
            {{"火焰满级", "将火焰等级升至最高级10级，火焰伤害最高将达到300点，让您更加爽快的消灭大魔王。资费4元，需发送2条短信，2元/条，不含通信费。"}},
            {{"体力满级", "将体力上限升至满级8颗心。资费2元，发送1条短信，不含通信费。"}},
            {{"免费宠物技能", "免费学习小精灵的宠物技能，自由进行技能搭配，更能获得可爱漂亮的全部4套套装。只需资费2元，发送1条短信，不含通信费。"}},
            {{"购买4000金币(资费4元)", "购买4000个金币，满足你变成大富翁的愿望。资费4元，需发送2条短信，2元/条，不含通信费。"},
            {"购买1000金币(资费2元)", "购买1000个金币。资费2元，需发送1条短信，不含通信费。"}},
            {{"原地满血复活+体力上限满级(资费4元)", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？并将体力上限升至满级。仅仅只需要资费4元，发送2条短信，2元/条，不含通信费。"},
            {"原地满血复活+体力上限+1级(资费2元)", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？并提高1颗心的体力上限。仅仅只需要资费2元，发送1条短信，不含通信费。"},
            {"原地满血复活", "主角受伤虚弱，无法继续行动。需要让主角原地满血复活吗？仅仅只需要资费2元，发送1条短信，不含通信费。"}},
            {{"扩充包裹", "您的包裹已满，无法装下更多的道具，快将您的包裹扩充到无限制大小。资费2元，需发送1条短信，不含通信费。"}},
            {{"购买火龙", "获得强悍的宠物小火龙，强力龙吼能将怪物吼晕，更能免费学习各种攻击，掉宝技能，拉风酷炫的全部4套套装。只需资费2元，需发送1条短信，不含通信费。"}},
            {{"开锁技能", "神秘宝箱等待您来开启，只需购买开锁技能，就有机会获得宝箱内的火焰卡或心之碎片等顶级道具。资费2元，需发送1条短信，不含通信费。"}}
        };
        this.panelWidth = 240;
        this.panelOffsetY = -600;
        this.animTimer = 0;
        this.animLimit = 90;
        this.frameIndex = 0;
        this.aboutText = "内容提供:星辰互动|客服电话:|000-00000000|客服信箱:|service@studio.example|北京星辰互动科技有限公司|为公司《奇幻野人岛2(星辰互动)》|游戏的软件著作权人";
        this.game = game;
        this.camera = camera;
        this.dataLoader = new HudPanel();
        // The dialog box gets this before init() runs, so it sees phase still at its default 0 and
        // clearCaches() not yet called.
        this.dialogBox = DialogBox.create(this);
        init();
    }

    private void init() {
        // phase is set to -2 before clearCaches() runs, so clearCaches() sees -2 and not the default 0.
        this.phase = -2;
        clearCaches();
    }

    // Loads the frame, action and module tables once, then prepares the animations.
    private void loadAnimationData() {
        // Each table is read only while its field is null. A second call reuses what was already
        // read, and a read that left a field null is tried again on the next call.
        if (this.frameData == null) {
            this.frameData = this.dataLoader.readIntArray3("/fmdata/FmFrame.txt");
        }
        if (this.actionData == null) {
            this.actionData = this.dataLoader.readIntArray3("/fmdata/FmAction.txt");
        }
        if (this.backgroundLayout == null) {
            this.backgroundLayout = this.dataLoader.readIntArray3("/fmdata/FmSpirdFrame.txt");
        }
        if (this.eventLayers == null) {
            this.eventLayers = this.dataLoader.readIntArray3("/fmdata/FmSpirdAct.txt");
        }
        if (this.moduleData == null) {
            this.moduleData = this.dataLoader.readIntArray2("/fmdata/FmModule.txt");
        }
        // This runs on every call, even when every table was already loaded.
        loadMissionData();
    }
 
 /**
  * 处理系统命令指令。键盘命令的选择对应系统命令。
  * @param command 命令名称 {"sms","help","exit","option","music on","music off","continue", "bag", "mission", "RSOFT", "shop", "zhuangtai", "pet"}
  */
 public final void runCommand(String command) {
  if (command.equals("sms")) {
   if (chargeScene == null)
    chargeScene = loadScene(menuNames[26]);
   currentScene = this.chargeScene;
   currentScene.cursor = 0;
   chargeOption = 0;
   phase = 4;
   return;
  }
  if (command.equals("continue")) {// 返回游戏命令
   game.screenState = 2;
   phase = 0;
   currentScene = gameScene;
   game.effects.enabled = true;
   return;
  }
  if (command.equals("option")) {
   if (musicScene == null)
    musicScene = loadScene(menuNames[0]);
   currentScene = musicScene;
   // fromSystemMenu remembers whether this screen was opened from the system menu (phase 11); "RSOFT"
   // and the music commands use it to return to systemMenuScene in phase 11 or to mainMenuScene in phase
   // 5.
   if (phase == 11) {// 点击系统按钮的菜单
    fromSystemMenu = 1;
   } else {
    fromSystemMenu = 0;
   }
   phase = 17;
   return;
  }
  if (command.equals("help")) {// 帮助界面的帮助命令
   if (helpScene == null)
    helpScene = loadScene(menuNames[1]);
   currentScene = helpScene;
   currentScene.cursor = 0;
   if (phase == 11) {// 点击系统按钮的菜单
    fromSystemMenu = 1;
   } else {
    fromSystemMenu = 0;
   }
   phase = 16;
   return;
  }
  if (command.equals("exit")) {
   enterSubState();
   phase = 1111;// 退出游戏
   return;
  }
  if (command.equals("music on")) {
   musicFlag = 2;
   if (fromSystemMenu == 1) {
    currentScene = systemMenuScene;
    phase = 11;// 系统界面开、关 声音
    return;
   } else if (fromSystemMenu == 0) {
    phase = 5;
    if (mainMenuScene == null)
     mainMenuScene = loadScene(menuNames[23]);
    currentScene = mainMenuScene;
   }

  } else if (command.equals("music off")) {
   musicFlag = 0;
   if (fromSystemMenu == 0) {
    phase = 5;

    if (mainMenuScene == null)
     mainMenuScene = loadScene(menuNames[23]);

    currentScene = mainMenuScene;
   }
   if (fromSystemMenu == 1) {
    currentScene = systemMenuScene;
    phase = 11;// 系统界面开、关 声音
    return;
   }
  } else if (command.equals("RSOFT")) {

   // Back from help, option or phase 27 follows fromSystemMenu; back from the system menu itself resumes
   // play like "continue". Other phases ignore it.
   if (phase == 16 || phase == 17 || phase == 27) {
    if (fromSystemMenu == 0) {
     phase = 5;
     if (mainMenuScene == null)
      mainMenuScene = loadScene(menuNames[23]);
     currentScene = mainMenuScene;
     return;
    }
    currentScene = systemMenuScene;
    phase = 11;
    return;
   } else if (phase == 11) {
    game.screenState = 2;
    phase = 0;
    currentScene = gameScene;
    return;

   }
  } else if (command.equals("bag")) {// 百宝囊
   phase = 2;
   subState = 0;
   cursorIndex = 0;
   pageIndex = 0;
   if (bagScene == null)
    bagScene = loadScene(menuNames[2]);
   currentScene = bagScene;
   return;

  } else if (command.equals("mission")) {// 冒险任务的任务信息
   phase = 1;
   if (taskScene == null)
    taskScene = loadScene(menuNames[6]);
   currentScene = taskScene;
   // The label is cleared first so no earlier task name remains when selectedTask is -1 (no task).
   setMenuItem(currentScene, "label101", "", 0);// 修改要显示的任务的名字
   if (selectedTask != -1) {

    setMenuItem(currentScene, "label101", missionNames[selectedTask], 0);

   }
   currentScene.refresh();
   return;

  } else if (command.equals("zhuangtai")) {// 角色
   phase = 20;
   if (this.heroStateScene == null)
    this.heroStateScene = loadScene(menuNames[21]);
   currentScene = this.heroStateScene;
   return;
  } else if (command.equals("pet")) {// 宠物
   // Without a pet the pet screen is not opened; phase 14 shows messageText instead.
   if (game.tileMap.petCount > 0) {
    phase = 9;
    petScreenDelay = 0;
    if (petSwitchScene == null)
     petSwitchScene = loadScene(menuNames[24]);
    currentScene = petSwitchScene;
   } else {// 没有收服宠物
    phase = 14;
    subState = 5;
    messageText = "你还没有宠物，暂时无法进入。";
   }
   return;

  } else if (command.equals("shop")) {// 商店
   phase = 7;
   if (shopScene == null)
    shopScene = loadScene(menuNames[12]);
   currentScene = shopScene;
  }
 }

 /**
  * 读取 /save/ 下的界面文件，界面中的图片按文件名序号取自 icons。
  */
 public final Scene loadScene(String name) {
  // The image source is set before load() so images named in the scene file resolve from icons; it
  // is set statically, so it applies to every later load as well.
  DialogBox.setImageSource(new ImageSource() {
   public final Image getImage(String path) {
    try {
     // The file name between the last '/' and the last '.' picks the icon, e.g. "/a/12.png" gives
     // icons[12]; a non-numeric name or an index outside 0..170 returns null through the catch.
     return icons[Integer.valueOf(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'))).intValue()];
    } catch (Exception e) {
     return null;
    }
   }
  });
  DialogBox.setScreenSize(240, 320);
  Scene scene = dialogBox.load("/save/" + name + ".uid");
  // Each loaded scene starts with its cursor at 0.
  scene.cursor = 0;
  return scene;
 }

 private void loadPictures() {

  if (icons == null) {
   // An image that fails to load leaves a null entry; the other images still load.
   icons = new Image[171];
   for (int i = 0; i < icons.length; i++) {
    try {
     icons[i] = Image.createImage("/picture/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  if (effectImages == null) {
   effectImages = new Image[5];
   for (int i = 0; i < effectImages.length; i++) {
    try {
     effectImages[i] = Image.createImage("/fm/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  // The effect state is reset on every call, even when the images are already cached.
  animStepTicks = 0;

  if (particles == null)
   particles = new int[20];
  // The array is read in groups of four, so its length must stay a multiple of 4; 20 gives 5
  // groups. Slot 0 starts at -80 and slot 3 gets a random value, mostly 2 to 8.
  for (int i = 0; i < particles.length; i += 4) {
   particles[i + 3] = Math.abs(random.nextInt()) % 7 + 2;
   particles[i] = -80;
  }
  animPhase = 0;
  blinkTick = 0;
  menuCursor = 0;
  menuMax = 6;
  cycleFrame = 0;
 }

 private void loadDioImages() {
  if (portraitImages == null) {
   portraitImages = new Image[15];
   for (int i = 0; i < portraitImages.length; i++) {
    try {
     portraitImages[i] = Image.createImage("/Dioimage/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  // for npc
  if (cardImages == null) {
   cardImages = new Image[22];
   for (int i = 0; i < cardImages.length; i++) {
    try {
     cardImages[i] = Image.createImage("/npcimage/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
  // for pet
  if (skillIcons == null) {
   skillIcons = new Image[12];
   for (int i = 0; i < skillIcons.length; i++) {
    try {
     skillIcons[i] = Image.createImage("/cwjineng/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
 }

 
 public final void clearCaches() {
  moduleData = null;
  frameData = null;
  actionData = null;
  backgroundLayout = null;
  eventLayers = null;
  // effectImages and particles are nulled so the next loadPictures() reloads and reseeds them;
  // icons are kept.
  effectImages = null;
  animStepTicks = 0;
  animStep = 0;
  animSequence = 0;
  particles = null;
  animPhase = 0;
  blinkTick = 0;
 }

 public final void resetProgress() {

  // These arrays are nulled so the next resetState() rebuilds them empty.
  itemIds = null;
  selectedTask = -1;// 任务
  albumEntries = null;
  petSkillSlots = null;
  storyProgress = 0;
  bonusFlag = 0;
  offeredTask = 0;
  // Starts at 1, so row 0 of comboTable keeps its value across levels.
  for (int i = 1; i < comboTable.length; i++) {

   comboTable[i][0] = 0;
  }
 }

 public final void resetState() {
  cursorIndex = 0;
  sellAmount = 0;
  bagAction = 0;
  shopCursor = 3;

  menuCursor = 0;
  // A save with savedVersion 1 starts menuCursor at 1 instead of 0.
  if (game.savedVersion == 1)
   menuCursor = 1;
  menuMax = 6;
  arrowTarget = 5;
  cycleFrame = 0;

  npcMenuIndex = -1;
  upgradeChoice = 0;
  listCursor = 0;
  buyAmount = 1;
  subState = 0;
  returnToGame = 0;
  confirmChoice = 0;

  dialogArrowFrame = 1;
  animTick = 0;
  // Arrays are rebuilt only when null, so inventory, cards and slots survive resetState(); -1
  // marks an empty entry. itemCount and collectedCount reset only together with their arrays.
  if (itemIds == null) {
   itemCount = 0;
   itemIds = new int[46];
   for (int i = 0; i < itemIds.length; i++) {
    itemIds[i] = -1;

   }
  }
  if (albumEntries == null) {
   albumEntries = new int[22];
   for (int i = 0; i < albumEntries.length; i++) {
    albumEntries[i] = -1;

   }
   collectedCount = 0;
  }

  if (petSkillSlots == null) {

   petSkillSlots = new int[2][3];
   for (int i = 0; i < petSkillSlots.length; i++) {
    for (int j = 0; j < petSkillSlots[i].length; j++) {

     petSkillSlots[i][j] = -1;
    }
   }
  }
 }

 private void loadMissionData() {
  if (missionData == null)
   missionData = dataLoader.readIntArray3("/uiTxt/ZMissionData.txt");
  if (portraitIds == null)
   portraitIds = dataLoader.readIntArray2("/uiTxt/DioT.txt");
  if (secondPortraitIds == null)
   secondPortraitIds = dataLoader.readIntArray2("/uiTxt/DioBQ.txt");
 }

 private void loadTextFiles() {
  if (itemNames == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/daojuname.txt"));
   itemNames = TextLoader.load("/read/daojuname.txt");
  }
  if (itemDescs == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/daojustu.txt"));
   itemDescs = TextLoader.load("/read/daojustu.txt");
  }
  if (missionNames == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/missionname.txt"));
   missionNames = TextLoader.load("/read/missionname.txt");
  }
  if (missionDescs == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/missionstu.txt"));
   missionDescs = TextLoader.load("/read/missionstu.txt");
  }
  if (dialogTexts == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/diostr.txt"));
   dialogTexts = TextLoader.loadGrid("/read/diostr.txt");
  }
  if (hintTexts == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/loadstr.txt"));
   hintTexts = TextLoader.load("/read/loadstr.txt");
  }
  if (levelNames == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/gtstr.txt"));
   levelNames = TextLoader.load("/read/gtstr.txt");
  }
 }

 public final void resetDialog() {
  dialogLine = 0;
  dialogBusy = false;
  dialogTimer = 0;
  dialogArrowFrame = 1;
  animTick = 0;
  textProgress = 0;
  dialogCloseTicks = 0;
  dialogCount = 0;
  dialogDone = false;
  // dialogLine is reset to 0 first, so this counts lines for the first entry of row dialogIndex at width
  // dialogTextBox[2] (160); dialogTexts must already be loaded and dialogIndex in range.
  textLineCount = countLines(dialogTexts[dialogIndex][dialogLine], dialogTextBox[2]);
 }

 /**
  * 每帧更新
  * 
  * @param map
  */
 public final void update(TileMap map) {
  // Only phase 0 runs the countdowns and per-frame updates; in other phases they stay frozen,
  // while blinking, the gold cap and any pending dialog still update.
  switch (phase) {
  case 0:
   if (!game.loaded)
    game.loaded = true;
   // levelTitleTimer counts down to 0, and idleDone is set the first time it reaches 0.
   if (levelTitleTimer > 0) {
    levelTitleTimer--;
    if (levelTitleTimer == 0) {
     if (!idleDone) {
      idleDone = true;
     }
    }
   }
   if (cooldown2 > 0) {
    cooldown2--;
   }
   // countItems() runs only once at least 10 items are held and dazeTimer has run out.
   if (itemCount >= 10 && dazeTimer <= 0)
    countItems();
   if (saveNoticeTimer > 0)
    saveNoticeTimer--;
   if (storyNoticeTimer > 0)
    storyNoticeTimer--;
   if (game.itemBank.noticeTimers[0] > 0)
    game.itemBank.noticeTimers[0]--;
   if (game.itemBank.noticeTimers[1] > 0)
    game.itemBank.noticeTimers[1]--;
   bobTick++;
   // bobTick is reset once it passes 1, so bobFrame toggles between 0 and 1 every second tick.
   if (bobTick > 1) {
    bobFrame++;
    bobTick = 0;
    bobFrame %= 2;
   }
   updateIndicator();
   updateTaskMessage();
   // One slot per full 20 of stats[7], e.g. 65 updates slots 0, 1 and 2; below 20 none are
   // updated.
   for (int i = 0; i < (game.tileMap.cells[0][0].stats[7] / 20); i++) {
    updateHeartIcon(map, i);
   }
   break;

  default:
   break;
  }
  updateAnimations();
  clampCurrency();
  if (hasPendingDialog) {
   tickDialogTimer();
   tickAnimation(2);
  }
 }
    // Holds menu and scene state and runs the per-tick logic of each game phase.


    /**
     * Per-tick update. It dispatches on phase, then ticks the active menu and the animations.
     * Phases with no case only get the animation tick and the menu update.
     */
    public final void updateMenu(TileMap map) {
        int i;
        // bobFrame alternates 0 and 1, changing on every second call.
        ++this.bobTick;
        if (this.bobTick > 1) {
            ++this.bobFrame;
            this.bobTick = 0;
            this.bobFrame %= 2;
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
                this.loadingProgress += 5;
                // The step of 5 must divide every case value below (20, 35, 60, 85, 95, 105),
                // because matching is by exact equality; a step that skips a value would skip that
                // load step.
                switch (this.loadingProgress) {
                    case 20: {
                        this.loadDioImages();
                        break;
                    }
                    case 35: {
                        this.loadPictures();
                        break;
                    }
                    case 60: {
                        this.loadAnimationData();
                        break;
                    }
                    case 85: {
                        this.loadTextFiles();
                        break;
                    }
                    case 95: {
                        // Each scene is loaded only if it is still null, so coming back through
                        // this step does not reload it.
                        if (null == this.popupPanel) {
                            this.popupPanel = this.loadScene(this.menuNames[10]);
                        }
                        if (null == this.gameScene) {
                            this.gameScene = this.loadScene(this.menuNames[8]);
                        }
                        if (null == this.levelTitleScene) {
                            this.levelTitleScene = this.loadScene(this.menuNames[25]);
                        }
                        // If the image fails to load, the error is printed and loading goes on
                        // with exitImage still null.
                        try {
                            if (null == this.exitImage) {
                                this.exitImage = Image.createImage("/logo/exit.png");
                            }
                            break;
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    // Once loading is done, a loaded game goes to phase 12 with loadingProgress
                    // reset. Otherwise the phase becomes 27 and loadingProgress stays at 105.
                    case 105: {
                        if (this.game.loaded) {
                            this.phase = 12;
                            this.loadingProgress = 0;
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
                if (this.selectedTask != -1 && this.game.itemBank.entries[this.selectedTask].status == 1) {
                    this.meetsRequirements(this.selectedTask);
                }
                break;
            }
            case 2: {
                int j;
                if (this.subState == 4) {
                    // sellable holds only 0 or 1, so itemPrice is either sellAmount or 0.
                    this.itemPrice = this.sellAmount * this.sellable[this.itemIds[this.cursorIndex]];
                }
                this.pruneEmptyItems();
                // One slot per 20 points of capacity: stats[7] = 160 gives 8 slots, 200 gives 10.
                for (j = 0; j < this.game.tileMap.cells[0][0].stats[7] / 20; ++j) {
                    this.updateHeartIcon(map, j);
                }
                break;
            }
            case 3: {
                this.openDialogBox();
                this.advanceFrame();
                this.tickAnimation(2);
                this.updateFade();
                this.textLineCount = this.countLines(this.dialogTexts[this.dialogIndex][this.dialogLine], this.dialogTextBox[2]);
                break;
            }
            case 4: {
                // Handshake used in every phase here: this code sets comboTimer to 1 when a prompt
                // subState is entered and resets it to 0. Value 2 leads back to the previous
                // subState. Value 3 applies the choice held in actionIndex.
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
                        switch (this.chargeOption) {
                            case 0: 
                            case 1: 
                            case 2: 
                            case 4: {
                                switch (this.actionIndex) {
                                    case 0: {
                                        // comboTable[n][0] counts attempts and comboTable[n][1]
                                        // holds the limit. Below the limit the state moves to the
                                        // retry subState. At or above it, the count is clamped to
                                        // the limit and the full reward is given.
                                        short[] sArray = this.comboTable[this.chargeOption];
                                        sArray[0] = (short)(sArray[0] + 1);
                                        if (this.comboTable[this.chargeOption][0] < this.comboTable[this.chargeOption][1]) {
                                            this.subState = 6;
                                            break;
                                        }
                                        short[] sArray2 = this.comboTable[this.chargeOption];
                                        // Clamping keeps the counter from growing past the limit
                                        // on later confirmations.
                                        sArray2[0] = this.comboTable[this.chargeOption][1];
                                        this.subState = 4;
                                        switch (this.chargeOption) {
                                            case 0: {
                                                this.coins = 5;
                                                break;
                                            }
                                            case 1: {
                                                this.game.tileMap.cells[0][0].stats[41] = 10;
                                                break;
                                            }
                                            case 2: {
                                                this.game.tileMap.cells[0][0].stats[44] = 5;
                                                // Capacity is stats[44] * 20 + 60, with 40 more when
                                                // an active hero has flags[5] set. For stats[44] = 5
                                                // that is 160, or 200 with the hero. stats[3] is
                                                // then refilled to that value.
                                                this.game.tileMap.cells[0][0].stats[7] = this.game.tileMap.cells[0][0].stats[44] * 20 + 60;
                                                if (this.game.tileMap.petCount > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].stats[5] > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].skills[5] == 1) {
                                                    this.game.tileMap.cells[0][0].stats[7] += 40;
                                                }
                                                this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                                                break;
                                            }
                                            case 4: {
                                                int[] nArray = this.game.tileMap.cells[0][0].amounts;
                                                // In the actionIndex 0 branch this always adds 4000.
                                                // The same expression under actionIndex 1 adds 1000.
                                                nArray[37] = nArray[37] + (4000 - this.actionIndex * 3000);
                                            }
                                        }
                                        break;
                                    }
                                    case 1: {
                                        switch (this.chargeOption) {
                                            case 0: {
                                                short tmpSt = (short)(this.coins + 1);
                                                this.coins = tmpSt;
                                                break;
                                            }
                                            case 1: {
                                                this.game.tileMap.cells[0][0].stats[41]++;
                                                break;
                                            }
                                            case 2: {
                                                this.game.tileMap.cells[0][0].stats[44]++;
                                                this.game.tileMap.cells[0][0].stats[7] = this.game.tileMap.cells[0][0].stats[44] * 20 + 60;
                                                if (this.game.tileMap.petCount > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].stats[5] > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].skills[5] == 1) {
                                                    this.game.tileMap.cells[0][0].stats[7] += 40;
                                                }
                                                this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                                                break;
                                            }
                                            case 4: {
                                                int[] nArray = this.game.tileMap.cells[0][0].amounts;
                                                nArray[37] = nArray[37] + (4000 - this.actionIndex * 3000);
                                            }
                                        }
                                        this.subState = 4;
                                    }
                                }
                                break;
                            }
                            case 3: {
                                this.bonusFlag = 1;
                                short[] sArray = this.comboTable[this.chargeOption];
                                sArray[0] = (short)(sArray[0] + 1);
                                this.subState = 4;
                                // An item is added only while its value is 0 or less, and then set
                                // to 1. A repeated trigger therefore never adds the same item
                                // twice.
                                if (this.game.tileMap.cells[0][0].amounts[38] <= 0) {
                                    this.addItem(38);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[39] <= 0) {
                                    this.addItem(39);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[40] <= 0) {
                                    this.addItem(40);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[41] <= 0) {
                                    this.addItem(41);
                                }
                                this.game.tileMap.cells[0][0].amounts[38] = 1;
                                this.game.tileMap.cells[0][0].amounts[39] = 1;
                                this.game.tileMap.cells[0][0].amounts[40] = 1;
                                this.game.tileMap.cells[0][0].amounts[41] = 1;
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
                        switch (this.chargeOption) {
                            case 3: {
                                this.bonusFlag = 1;
                                short[] sArray = this.comboTable[this.chargeOption];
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
                                this.game.tileMap.petCount = 2;
                                this.game.tileMap.activeIndex = 1;
                                this.subState = 12;
                                if (this.game.tileMap.cells[0][0].amounts[42] <= 0) {
                                    this.addItem(42);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[43] <= 0) {
                                    this.addItem(43);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[44] <= 0) {
                                    this.addItem(44);
                                }
                                if (this.game.tileMap.cells[0][0].amounts[45] <= 0) {
                                    this.addItem(45);
                                }
                                this.game.tileMap.cells[0][0].amounts[42] = 1;
                                this.game.tileMap.cells[0][0].amounts[43] = 1;
                                this.game.tileMap.cells[0][0].amounts[44] = 1;
                                this.game.tileMap.cells[0][0].amounts[45] = 1;
                            }
                        }
                    }
                }
                this.save();
                break;
            }
            case 5: {
                this.updateParticles();
                break;
            }
            case 7: {
                // shopCursor must be 0..9 to index shopPrices. For example, shopPrices[2] = 100
                // with buyAmount 3 gives 300.
                this.itemPrice = this.shopPrices[this.shopCursor] * this.buyAmount;
                if (this.subState == 14 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.chargeOption = 4;
                }
                if (this.comboTimer == 2) {
                    this.subState = 12;
                    this.comboTimer = 0;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                if (this.actionIndex == 0) {
                    short[] sArray = this.comboTable[4];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[4][0] < this.comboTable[4][1]) {
                        this.subState = 15;
                    } else {
                        int[] nArray = this.game.tileMap.cells[0][0].amounts;
                        nArray[37] = nArray[37] + (4000 - this.actionIndex * 3000);
                        this.subState = 11;
                    }
                } else {
                    int[] nArray = this.game.tileMap.cells[0][0].amounts;
                    nArray[37] = nArray[37] + (4000 - this.actionIndex * 3000);
                    this.subState = 11;
                }
                this.save();
                break;
            }
            case 8: {
                for (i = 0; i < this.game.tileMap.cells[0][0].stats[7] / 20; ++i) {
                    this.updateHeartIcon(map, i);
                }
                if (this.subState == 12 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    // upgradeChoice 0 uses comboTable[1] and upgradeChoice 1 uses comboTable[2],
                    // matching the rows updated below.
                    this.chargeOption = this.upgradeChoice + 1;
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    this.subState = 10;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                switch (this.upgradeChoice) {
                    case 0: {
                        if (this.actionIndex == 0) {
                            short[] sArray = this.comboTable[1];
                            sArray[0] = (short)(sArray[0] + 1);
                            if (this.comboTable[1][0] < this.comboTable[1][1]) {
                                this.subState = 13;
                                break;
                            }
                            this.subState = 9;
                            this.game.tileMap.cells[0][0].stats[41] = 10;
                            break;
                        }
                        if (this.actionIndex != 1) break;
                        this.subState = 9;
                        this.game.tileMap.cells[0][0].stats[41]++;
                        break;
                    }
                    case 1: {
                        if (this.actionIndex == 0) {
                            short[] sArray = this.comboTable[2];
                            sArray[0] = (short)(sArray[0] + 1);
                            this.subState = 9;
                            this.game.tileMap.cells[0][0].stats[44] = 5;
                        } else if (this.actionIndex == 1) {
                            this.subState = 9;
                            this.game.tileMap.cells[0][0].stats[44]++;
                        }
                        // Capacity is recomputed even when actionIndex is neither 0 nor 1, so
                        // stats[3] is still refilled.
                        this.game.tileMap.cells[0][0].stats[7] = this.game.tileMap.cells[0][0].stats[44] * 20 + 60;
                        if (this.game.tileMap.petCount > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].stats[5] > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].skills[5] == 1) {
                            this.game.tileMap.cells[0][0].stats[7] += 40;
                        }
                        this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                        break;
                    }
                }
                this.save();
                break;
            }
            case 9: {
                // petScreenDelay climbs by one per tick and stops at 4.
                if (this.petScreenDelay >= 4) break;
                ++this.petScreenDelay;
                break;
            }
            case 10: {
                this.pruneEmptyItems();
                break;
            }
            case 12: {
                this.updateScene();
                this.updateParticles();
                break;
            }
            case 13: {
                this.game.initState();
                this.updateLoadProgress();
                this.cycleAnimFrame();
                break;
            }
            case 14: {
                // While the game is over, this phase does nothing but the shared updates after the
                // switch.
                if (this.inputLocked) break;
                if (this.musicFlag == 2) {
                    this.tickAnimation(2);
                }
                if ((this.subState == 12 || this.subState == 20) && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    if (this.subState == 12) {
                        this.chargeOption = 0;
                    } else {
                        this.chargeOption = 8;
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
                        switch (this.actionIndex) {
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
                        this.game.tileMap.cells[25][0].skills[0] = 1;
                        this.subState = 19;
                    }
                }
                this.save();
                break;
            }
            case 18: {
                if (this.petScreenDelay < 4) {
                    ++this.petScreenDelay;
                }
                if (this.subState >= 20 && this.subState <= 21 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.chargeOption = 3;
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
                        for (i = 0; i < this.petSkillSlots[this.petCursor[0]].length; ++i) {
                            if (this.petSkillSlots[this.petCursor[0]][i] != -1) continue;
                            // The stored id is the skill id that handleKeys learns with, row * 6 +
                            // column (skillBase 0), for example row 1, column 2 gives 8. The same id
                            // indexes flags on unit 25 + row. With no -1 slot left in the row
                            // nothing is placed, but the items below are still granted.
                            this.petSkillSlots[this.petCursor[0]][i] = this.petCursor[0] * 6 + this.petCursor[1] + this.skillBase - this.petCursor[0] * this.skillBase;
                            this.game.tileMap.cells[25 + this.petCursor[0]][0].skills[this.petSkillSlots[this.petCursor[0]][i]] = 1;
                            break;
                        }
                        break;
                    }
                    case 21: {
                        // The flag of the item being replaced is cleared before the slot is
                        // overwritten. Otherwise the old id would stay flagged.
                        this.game.tileMap.cells[25 + this.petCursor[0]][0].skills[this.petSkillSlots[this.petCursor[0]][this.petCursor[2]]] = 0;
                        this.petSkillSlots[this.petCursor[0]][this.petCursor[2]] = this.petCursor[0] * 6 + this.petCursor[1] + this.skillBase - this.petCursor[0] * this.skillBase;
                        this.game.tileMap.cells[25 + this.petCursor[0]][0].skills[this.petSkillSlots[this.petCursor[0]][this.petCursor[2]]] = 1;
                    }
                }
                // Runs for both subState 20 and 21 and for any other subState that reaches a
                // confirmation here. subState always ends at 16.
                if (this.game.tileMap.cells[0][0].amounts[38] <= 0) {
                    this.addItem(38);
                }
                if (this.game.tileMap.cells[0][0].amounts[39] <= 0) {
                    this.addItem(39);
                }
                if (this.game.tileMap.cells[0][0].amounts[40] <= 0) {
                    this.addItem(40);
                }
                if (this.game.tileMap.cells[0][0].amounts[41] <= 0) {
                    this.addItem(41);
                }
                this.game.tileMap.cells[0][0].amounts[38] = 1;
                this.game.tileMap.cells[0][0].amounts[39] = 1;
                this.game.tileMap.cells[0][0].amounts[40] = 1;
                this.game.tileMap.cells[0][0].amounts[41] = 1;
                this.subState = 16;
                this.save();
                break;
            }
            case 25: {
                if (this.inputLocked) break;
                this.stepBattleEntry();
                break;
            }
            case 26: {
                if (this.inputLocked) break;
                if (this.reviveState == 2) {
                    this.game.tileMap.cells[0][0].stats[32] = 0;
                    // reviveState 2 refills stats[3] to capacity only when it has dropped to 0 or
                    // below. reviveState 3 leaves it as it is.
                    if (this.game.tileMap.cells[0][0].stats[3] <= 0) {
                        this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                    }
                    this.game.tileMap.cells[0][0].stats[1] = 0;
                    this.game.fadingIn = false;
                    this.game.screenState = 5;
                    this.game.camera.locked = false;
                } else if (this.reviveState == 3) {
                    this.game.tileMap.cells[0][0].stats[32] = 0;
                    this.game.tileMap.cells[0][0].stats[1] = 0;
                    this.game.fadingIn = false;
                    this.game.screenState = 5;
                    this.game.camera.locked = false;
                } else if (this.reviveState == 9 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.chargeOption = 5;
                }
                if (this.comboTimer == 2) {
                    this.comboTimer = 0;
                    this.reviveState = 6;
                    break;
                }
                if (this.comboTimer != 3) break;
                if (this.actionIndex == 0) {
                    short[] sArray = this.comboTable[5];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[5][0] < this.comboTable[5][1]) {
                        this.reviveState = 10;
                    } else {
                        this.game.tileMap.cells[0][0].stats[44] = 5;
                        this.reviveState = 5;
                        this.game.tileMap.cells[0][0].stats[7] = this.game.tileMap.cells[0][0].stats[44] * 20 + 60;
                        if (this.game.tileMap.petCount > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].stats[5] > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].skills[5] == 1) {
                            this.game.tileMap.cells[0][0].stats[7] += 40;
                        }
                        this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                    }
                } else {
                    // This branch caps stats[44] at 5. The actionIndex 0 branch sets it straight to
                    // 5.
                    if (this.game.tileMap.cells[0][0].stats[44] < 5) {
                        this.game.tileMap.cells[0][0].stats[44]++;
                    }
                    this.reviveState = 5;
                    this.game.tileMap.cells[0][0].stats[7] = this.game.tileMap.cells[0][0].stats[44] * 20 + 60;
                    if (this.game.tileMap.petCount > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].stats[5] > 0 && this.game.tileMap.cells[25 + this.game.tileMap.activeIndex][0].skills[5] == 1) {
                        this.game.tileMap.cells[0][0].stats[7] += 40;
                    }
                    this.game.tileMap.cells[0][0].stats[3] = this.game.tileMap.cells[0][0].stats[7];
                }
                // Cleared after the choice is applied, so the confirmation is handled once.
                this.comboTimer = 0;
                this.save();
                break;
            }
            case 28: {
                if (this.subState == 5 && this.comboTimer == 0) {
                    this.comboTimer = 1;
                    this.chargeOption = 0;
                }
                if (this.comboTimer == 2) {
                    this.subState = 4;
                    this.comboTimer = 0;
                    break;
                }
                if (this.comboTimer != 3) break;
                this.comboTimer = 0;
                if (this.actionIndex == 0) {
                    short[] sArray = this.comboTable[0];
                    sArray[0] = (short)(sArray[0] + 1);
                    if (this.comboTable[0][0] < this.comboTable[0][1]) {
                        this.subState = 6;
                    } else {
                        this.coins = 5;
                        this.subState = 3;
                    }
                } else if (this.actionIndex == 1) {
                    short tmpSt = (short)(this.coins + 1);
                    this.coins = tmpSt;
                    this.subState = 3;
                }
                this.save();
                break;
            }
            case 30: {
                int k;
                // The countdown start is 380 when an active hero has skills[1] set, otherwise 190.
                this.quizTimeLimit = this.game.tileMap.petCount <= 0 || this.game.tileMap.cells[this.game.tileMap.activeIndex + 25][0].stats[5] <= 0 || this.game.tileMap.cells[this.game.tileMap.activeIndex + 25][0].skills[1] != 1 ? 190 : 380;
                // This is checked before the decrement below, so the shuffle fires on the tick
                // quizTime still holds its full start value.
                if (this.quizTime == this.quizTimeLimit && this.subState == 1) {
                    this.shufflePositions();
                }
                if (this.lotteryDelay > 0) {
                    --this.lotteryDelay;
                }
                if (this.quizTime > 0 && this.subState == 1) {
                    --this.quizTime;
                    // Reaching zero sets all flags, moves to subState 4 and starts a 20-tick
                    // cooldown.
                    if (this.quizTime == 0) {
                        this.setAllFlags(1);
                        this.subState = 4;
                        this.lotteryDelay = 20;
                    }
                }
                if (this.subState < 1) break;
                // Entries at 0 and 3 stay where they are. Any other entry advances by one each
                // tick and stops at 3.
                for (k = 0; k < this.quizCardStates.length; ++k) {
                    if (this.quizCardStates[k] == 0 || this.quizCardStates[k] == 3) continue;
                    this.quizCardStates[k]++;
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
        // currentScene may be null when no menu is open.
        if (null != this.currentScene) {
            this.currentScene.update();
        }
        this.updateAnimations();
    }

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
                // Key 0 closes straight to the game and releases the cached sub-scenes, which are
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
                            heroStateScene = null;
                            petSwitchScene = null;
                            runMenuScene = null;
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
                            currentScene = runMenuScene;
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
                        if (selectedTask != -1) {
                            subState = 2;
                            confirmChoice = 0;
                            break dispatch;
                        }
                        break;
                    case 2:
                        if (confirmChoice == 0) {
                            // Task types 101 to 399 and 500 to 599 clear their own flag, index
                            // type/100 - 1, plus counters[0]. Type 250 clears counters[1] and type 550
                            // clears counters[4]; type 100 clears none.
                            if (missionData[2][selectedTask][0] >= 500 && missionData[2][selectedTask][0] < 600
                                    || missionData[2][selectedTask][0] > 100 && missionData[2][selectedTask][0] < 400) {
                                game.itemBank.counters[missionData[2][selectedTask][0] / 100 - 1] = 0;
                                game.itemBank.counters[0] = 0;
                            }
                            game.itemBank.entries[selectedTask].status = 0;
                            selectedTask = -1;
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
                                // pageIndex. Moving above the top row scrolls up, and moving below
                                // pageIndex + 1 scrolls down. Cursor 12 is row 2, so pageIndex
                                // becomes 1.
                                if (pageIndex > cursorIndex / 5) {
                                    pageIndex = cursorIndex / 5;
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
                                // down, e.g. cursor 15 (row 3) sets pageIndex to 2.
                                if (pageIndex + 1 < cursorIndex / 5) {
                                    pageIndex = cursorIndex / 5 - 1;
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
                            if (pageIndex > cursorIndex / 5) {
                                pageIndex = cursorIndex / 5;
                                break dispatch;
                            }
                            break;
                        case 2:
                            bagAction = 0;
                            break dispatch;
                        case 4:
                            sellAmount--;
                            // Stepping the amount below 1 wraps to the whole stack of the selected
                            // item.
                            if (sellAmount < 1) {
                                sellAmount = game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]];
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
                            if (pageIndex + 1 < cursorIndex / 5) {
                                pageIndex = cursorIndex / 5 - 1;
                                break dispatch;
                            }
                            break;
                        case 2:
                            bagAction = 1;
                            break dispatch;
                        case 4:
                            sellAmount++;
                            if (sellAmount > game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]]) {
                                sellAmount = 1;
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
                                heroStateScene = null;
                                petSwitchScene = null;
                                runMenuScene = null;
                                cursorIndex = 0;
                                pageIndex = 0;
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
                                    pageIndex = 0;
                                    bagScene = null;
                                } else {
                                    phase = 6;
                                    currentScene.cursor = 0;
                                    currentScene = runMenuScene;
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
                                sellAmount = 1;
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
                                            // Each itemUseEffects row gives [pet amount, player
                                            // amount/20]. Id 2 ({0, 5}) adds 100 to stats[3]; id 8
                                            // ({10, 0}) adds 10 to the pet's stats[5]. Both are
                                            // clamped right after.
                                            game.tileMap.cells[0][0].stats[3] += itemUseEffects[itemIds[cursorIndex]][1] * 20;
                                            game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] += itemUseEffects[itemIds[cursorIndex]][0];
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
                                                    if (pageIndex > cursorIndex / 5) {
                                                        pageIndex = cursorIndex / 5;
                                                    }
                                                }
                                            }
                                        }
                                    } else if (itemIds[cursorIndex] > 37) {
                                        subState = 3;
                                        if (itemIds[cursorIndex] > 41) {
                                            game.tileMap.activeIndex = 1;
                                            game.tileMap.companionFlags[1] = itemIds[cursorIndex] - 42;
                                        } else {
                                            game.tileMap.activeIndex = 0;
                                            game.tileMap.companionFlags[0] = itemIds[cursorIndex] - 38;
                                        }
                                    } else {
                                        // Id 7 and ids 9 to 37 cannot be used from the bag.
                                        subState = 6;
                                    }
                                } else {
                                    subState = 4;
                                }
                                // save runs after every use attempt, including the full-stat
                                // refusals.
                                save();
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
                            // itemPrice is credited in one step before sellAmount units are
                            // removed. The same trailing-slot rule as use then decides whether the
                            // slot is cleared.
                            game.tileMap.cells[0][0].amounts[37] += itemPrice;
                            game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]] -= sellAmount;
                            // After the sale the cursor steps back one slot when its slot was
                            // cleared. pageIndex follows so the cursor stays visible.
                            if (game.tileMap.cells[0][0].amounts[itemIds[cursorIndex]] <= 0 && (cursorIndex >= itemIds.length - 1 || itemIds[cursorIndex + 1] == -1)) {
                                itemIds[cursorIndex] = -1;
                                if (cursorIndex > 0) {
                                    cursorIndex--;
                                    if (pageIndex > cursorIndex / 5) {
                                        pageIndex = cursorIndex / 5;
                                    }
                                }
                            }
                            subState = 5;
                            save();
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
                if (KeyInput.pressed(327712) && !dialogBusy) {
                    // Each press reveals 3 more characters until textProgress is within 3 of
                    // textLineCount. The next press then resets it and moves on. dialogLine advances
                    // only when canAdvanceFrame() returns false. Past the last line,
                    // dialogDone is set and dialogLine returns to 0 for the next dialog.
                    if (textProgress >= this.textLineCount - 3) {
                        textProgress = 0;
                        if (!canAdvanceFrame()) {
                            dialogLine++;
                        }
                        if (dialogLine > dialogTexts[dialogIndex].length - 1) {
                            dialogDone = true;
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
                            // straight back to the game. It calls stopHero(0, 2) and clears the
                            // return info instead of showing the option list again.
                            if (chargeOption >= 1 && chargeOption <= 2 && returnState == 100) {
                                game.tileMap.stopHero(0, 2);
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
                                game.tileMap.stopHero(0, 2);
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
                                    game.tileMap.stopHero(0, 2);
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
                            currentScene = systemMenuScene;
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
                                game.tileMap.stopHero(0, 2);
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
                                game.tileMap.stopHero(0, 2);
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
                                    game.tileMap.stopHero(0, 2);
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
                                    game.newGameFlag = 1;
                                    mainMenuScene = null;
                                    helpScene = null;
                                    musicScene = null;
                                    aboutScene = null;
                                    break dispatch;
                                }
                                if (game.savedVersion == 1) {
                                    subState = 2;
                                    break dispatch;
                                }
                                break;
                            case 1:
                                loadSaved = 1;
                                game.newGameFlag = 0;
                                phase = 13;
                                mainMenuScene = null;
                                helpScene = null;
                                musicScene = null;
                                aboutScene = null;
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
                                game.dialog.wanted = false;
                                game.dialog.close();
                                break dispatch;
                            case 3:
                                phase = 17;
                                if (musicScene == null) {
                                    musicScene = loadScene(menuNames[0]);
                                }
                                currentScene = musicScene;
                                fromSystemMenu = 0;
                                break dispatch;
                            case 4:
                                phase = 16;
                                if (helpScene == null) {
                                    helpScene = loadScene(menuNames[1]);
                                }
                                currentScene = helpScene;
                                fromSystemMenu = 0;
                                break dispatch;
                            case 5:
                                phase = 15;
                                if (aboutScene == null) {
                                    aboutScene = loadScene(menuNames[27]);
                                }
                                currentScene = aboutScene;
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
                            helpScene = null;
                            musicScene = null;
                            aboutScene = null;
                            game.newGameFlag = 1;
                            if (game.saveData != null) {
                                // Only index 295 of the old save survives. Every other entry
                                // starts at zero in a fresh array of 425, and the result is
                                // written at once. A write failure is only printed; the new game
                                // still starts.
                                short savedEntry = game.saveData[295];
                                game.saveData = null;
                                game.saveData = new short[425];
                                game.saveData[295] = savedEntry;
                                // The cleared save has no game in it, so continue is not offered.
                                game.savedVersion = 0;
                                try {
                                    game.writeSave();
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
                    heroStateScene = null;
                    petSwitchScene = null;
                    runMenuScene = null;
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
                            heroStateScene = null;
                            petSwitchScene = null;
                            runMenuScene = null;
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
                                currentScene = runMenuScene;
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
                                // Once itemCount reaches 10 and dazeTimer is 0 or less, an
                                // item the player has none of is not sold here. Instead this
                                // detours to the charge screen (phase 4, subState 9, chargeOption
                                // 6). It stores phase and subState in returnState and returnSub so
                                // the charge screen can come back to the shop.
                                if (itemCount >= 10 && dazeTimer <= 0 && game.tileMap.cells[0][0].amounts[listIds[shopCursor]] <= 0) {
                                    returnState = phase;
                                    returnSub = subState;
                                    currentScene.cursor = 0;
                                    if (chargeScene == null) {
                                        chargeScene = loadScene(menuNames[26]);
                                    }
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
                                        // activeIndex and companionFlags the same way using the item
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
                            // Too little gold: confirming opens the gold offer of the SMS shop.
                            subState = 10;
                            confirmChoice = 0;
                            buyAmount = 1;
                            actionIndex = 0;
                            confirming = false;
                            break dispatch;
                        case 8:
                            if (confirmChoice == 0) {
                                // Ids from 42 set the second entry: activeIndex 1 and
                                // companionFlags[1] = id - 42. Ids 38 to 41 set companionFlags[0] = id -
                                // 38. Id 43 gives companionFlags[1] = 1.
                                if (listIds[shopCursor] > 41) {
                                    game.tileMap.activeIndex = 1;
                                    game.tileMap.companionFlags[1] = listIds[shopCursor] - 42;
                                } else {
                                    game.tileMap.activeIndex = 0;
                                    game.tileMap.companionFlags[0] = listIds[shopCursor] - 38;
                                }
                                subState = 9;
                            } else {
                                subState = 3;
                            }
                            save();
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
                                    if (game.tileMap.cells[0][0].amounts[upgradeMaterialIds[upgradeChoice]] >= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]]
                                            && game.tileMap.cells[0][0].amounts[17] >= upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]]) {
                                        game.tileMap.cells[0][0].amounts[upgradeMaterialIds[upgradeChoice]] -= upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]];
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
                                        pruneEmptyItems();
                                        save();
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
                            case 7:
                                // Too little gold for the shortcut: confirming opens the SMS offer
                                // of the same upgrade.
                                subState = 8;
                                actionIndex = 0;
                                confirming = false;
                                break dispatch;
                            case 5:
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
                                        save();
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
                // Keys are ignored until petScreenDelay exceeds 3 after the screen opens.
                if (petScreenDelay > 3) {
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
                                } else {
                                    // Without the second pet, moving to it offers the dragon on
                                    // the charge screen and comes back here afterwards.
                                    returnState = phase;
                                    returnSub = subState;
                                    currentScene.cursor = 0;
                                    if (chargeScene == null) {
                                        chargeScene = loadScene(menuNames[26]);
                                    }
                                    currentScene = chargeScene;
                                    chargeOption = 7;
                                    phase = 4;
                                    subState = 9;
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
                                currentScene = runMenuScene;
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
                                currentScene = runMenuScene;
                                confirmChoice = 0;
                                subState = 0;
                                break dispatch;
                            case 1:
                                if (confirmChoice == 0) {
                                    confirmChoice = 0;
                                    subState = 0;
                                    phase = 6;
                                    currentScene.cursor = 0;
                                    currentScene = runMenuScene;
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
                                currentScene = runMenuScene;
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
                            if (itemCount >= 10 && dazeTimer <= 0 && game.tileMap.cells[0][0].amounts[recipeIds[recipeCursor]] <= 0) {
                                returnState = phase;
                                returnSub = subState;
                                currentScene.cursor = 0;
                                if (chargeScene == null) {
                                    chargeScene = loadScene(menuNames[26]);
                                }
                                currentScene = chargeScene;
                                chargeOption = 6;
                                phase = 4;
                                subState = 9;
                                break dispatch;
                            }
                            subState = 1;
                            break dispatch;
                        case 1:
                            // Ingredient ids sit at craftMaterials[2*cursor] and [2*cursor + 1];
                            // their amounts are recipeAmounts[cursor] times recipeMultiplier.
                            // Recipe 0 at multiplier 3 takes 3 of item 0 and 60 of item 37 to make
                            // item 3.
                            if (game.tileMap.cells[0][0].amounts[craftMaterials[2 * recipeCursor]] >= recipeAmounts[recipeCursor][0] * recipeMultiplier
                                    && game.tileMap.cells[0][0].amounts[craftMaterials[2 * recipeCursor + 1]] >= recipeAmounts[recipeCursor][1] * recipeMultiplier) {
                                game.tileMap.cells[0][0].amounts[craftMaterials[2 * recipeCursor]] -= recipeAmounts[recipeCursor][0] * recipeMultiplier;
                                game.tileMap.cells[0][0].amounts[craftMaterials[2 * recipeCursor + 1]] -= recipeAmounts[recipeCursor][1] * recipeMultiplier;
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
                    systemMenuScene = null;
                    helpScene = null;
                    musicScene = null;
                    return;
                }
                break;
            case 12:
                // Key 0 skips ahead only during animPhase 4, restarting the animation counters for
                // stage 5.
                if (KeyInput.pressed(1) && animPhase == 4) {
                    animSequence = 4;
                    animStep = 0;
                    animStepTicks = 0;
                    animPhase = 5;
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
                                if (missionData[3][rewardIndex][0] == 12) {
                                    messageText = "\u5b66\u4f1a\u9ad8\u7ea7\u649e\u51fb\u6280\u80fd";
                                    subState = 6;
                                } else {
                                    currentScene.cursor = 0;
                                    game.screenState = 2;
                                    phase = 0;
                                    currentScene = gameScene;
                                    npcMenuScene = null;
                                    trainerMenuScene = null;
                                    craftScene = null;
                                    taskScene = null;
                                    taskRewardScene = null;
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
                                // Any unlisted subState leaves via stopHero(0, 2) and releases the
                                // sub-screens.
                                game.tileMap.stopHero(0, 2);
                                currentScene.cursor = 0;
                                game.screenState = 2;
                                phase = 0;
                                currentScene = gameScene;
                                npcMenuScene = null;
                                trainerMenuScene = null;
                                craftScene = null;
                                taskScene = null;
                                taskRewardScene = null;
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
                                    switch (npcMenuIndex) {
                                        case 0:
                                            // NPCs 0 and 1 open their screens only when task 4 has
                                            // status 3. Otherwise they show the message in
                                            // subState 6.
                                            if (game.itemBank.entries[4].status == 3) {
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
                                            if (game.itemBank.entries[4].status == 3) {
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
                                            if (collectedCount > 0) {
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
                                            if (game.itemBank.entries[6].status > 0) {
                                                // petScreenDelay is reset so the pet screen ignores keys
                                                // for its first few calls.
                                                petScreenDelay = 0;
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
                                            if (game.itemBank.entries[3].status == 3) {
                                                if (game.itemBank.entries[4].status == 3) {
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
                                            if (selectedTask != -1 && (selectedTask == -1 || game.itemBank.entries[selectedTask].npcId == npcMenuIndex)) {
                                                if (selectedTask != -1 && game.itemBank.entries[selectedTask].npcId == npcMenuIndex) {
                                                    if (game.itemBank.entries[selectedTask].status == 1) {
                                                        subState = 1;
                                                        break;
                                                    }
                                                    if (game.itemBank.entries[selectedTask].status == 2) {
                                                        subState = 2;
                                                        completeTask(selectedTask);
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
                                            // offeredTask must be a valid index into missionNames
                                            // when NPC 4 offers a task.
                                            setMenuItem(currentScene, "label101", missionNames[offeredTask], 0);
                                            currentScene.refresh();
                                            break;
                                        case 5:
                                            // NPC 5 keeps offering offeredTask until it reaches
                                            // status 3. With no active task it opens the accept
                                            // screen (phase 31); otherwise it reports or completes
                                            // the active task. A task at status 3 gives subState
                                            // 3.
                                            if (offeredTask != -1 && game.itemBank.entries[offeredTask].status != 3) {
                                                // Once the first area is done, the chief's next
                                                // tasks lead past it and need the licence (coins 5).
                                                if (selectedTask == -1 && storyProgress > 5 && coins < 5) {
                                                    subState = 13;
                                                    break;
                                                }
                                                if (selectedTask == -1) {
                                                    phase = 31;
                                                    if (taskScene == null) {
                                                        taskScene = loadScene(menuNames[6]);
                                                    }
                                                    currentScene = taskScene;
                                                    // As in phase 24, the label shows the offered task.
                                                    setMenuItem(currentScene, "label101", missionNames[offeredTask], 0);
                                                    currentScene.refresh();
                                                    break;
                                                }
                                                if (game.itemBank.entries[selectedTask].status == 1) {
                                                    subState = 1;
                                                    break;
                                                }
                                                if (game.itemBank.entries[selectedTask].status == 2) {
                                                    subState = 2;
                                                    // Story progress moves only while it is below 21.
                                                    // Finishing task 4 raises progress to at least 2. If fewer than
                                                    // 10 stages are unlocked, it also unlocks 10 and
                                                    // writes 3 into menu.progress[0] to progress[10];
                                                    // that is eleven entries, so the array must hold at
                                                    // least 11.
                                                    if (storyProgress < 21) {
                                                        if (selectedTask == 4) {
                                                            storyProgress = Math.max(storyProgress, 2);
                                                            storyNoticeTimer = 25;
                                                            if (game.menu.recordCount < 10) {
                                                                game.menu.recordCount = 10;
                                                                for (int k = 0; k < 11; k++) {
                                                                    game.menu.progress[k] = 3;
                                                                }
                                                            }
                                                        } else {
                                                            // A stage advances only when progress sits exactly
                                                            // one past its value, i.e. after acceptance in phase
                                                            // 31 already raised it. Completing the same task
                                                            // again cannot raise it twice.
                                                            for (int k = 0; k < taskStages.length; k++) {
                                                                if (selectedTask == taskStages[k][0] && storyProgress == taskStages[k][1] + 1) {
                                                                    storyProgress = taskStages[k][1] + 2;
                                                                    storyNoticeTimer = 25;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    completeTask(selectedTask);
                                                }
                                                break;
                                            }
                                            subState = 3;
                                            break;
                                        default:
                                            break;
                                    }
                                } else if (currentScene.cursor == 1) {
                                    switch (npcMenuIndex) {
                                        case 4:
                                            if (game.itemBank.entries[4].status == 3) {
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
                                if (missionData[3][rewardIndex][0] == 12) {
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
                                    game.fadingIn = false;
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
                                game.tileMap.stopHero(0, 2);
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
                    // fromSystemMenu 0 returns to the main menu and 1 to the menu phase. Any other
                    // value ignores back.
                    if (fromSystemMenu == 0) {
                        phase = 5;
                        if (mainMenuScene == null) {
                            mainMenuScene = loadScene(menuNames[23]);
                        }
                        currentScene = mainMenuScene;
                        return;
                    }
                    if (fromSystemMenu == 1) {
                        currentScene = systemMenuScene;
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
                if (!inputLocked && petScreenDelay > 3) {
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
                                    if (selectedTask == 6 && game.itemBank.entries[selectedTask].status == 1 && petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase != skillBase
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
                                        pruneEmptyItems();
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
                                    save();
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
                            case 10:
                            case 11:
                                // Too little gold: confirming opens the free pet skill offer, 14
                                // for learning and 15 for replacing.
                                subState += 4;
                                confirming = false;
                                break dispatch;
                            case 4:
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
                                        pruneEmptyItems();
                                        // The old flag is cleared before the slot is reassigned
                                        // here too, for the same reason. Materials are charged
                                        // first, and pruneEmptyItems runs before the skill
                                        // change.
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 0;
                                        petSkillSlots[petCursor[0]][petCursor[2]] = petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase;
                                        game.tileMap.cells[25 + petCursor[0]][0].skills[petSkillSlots[petCursor[0]][petCursor[2]]] = 1;
                                        subState = 7;
                                    } else {
                                        subState = 13;
                                    }
                                    save();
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
                    currentScene = runMenuScene;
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
                    // The cursor wraps only when every entry in albumEntries is counted; otherwise
                    // it clamps to 0 through collectedCount - 1.
                    if (albumEntries.length == collectedCount) {
                        bestiaryCursor--;
                        if (bestiaryCursor < 0) {
                            bestiaryCursor = collectedCount - 1;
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
                    if (albumEntries.length == collectedCount) {
                        bestiaryCursor++;
                        if (bestiaryCursor >= collectedCount) {
                            bestiaryCursor = 0;
                            return;
                        }
                        break;
                    }
                    if (bestiaryCursor < collectedCount - 1) {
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
                                if (selectedTask != -1) {
                                    // Accepting a new task drops the previous active one to status
                                    // 0.
                                    game.itemBank.entries[selectedTask].status = 0;
                                }
                                selectedTask = offeredTask;
                                game.itemBank.entries[selectedTask].status = 1;
                                // Tasks 0 to 3 set up their world state on acceptance: an actor's
                                // state for tasks 0 and 1, and cell stats and the active flag for
                                // tasks 1 to 3. The game is then saved.
                                switch (selectedTask) {
                                    case 0:
                                        game.effects.switches[0].state = 1;
                                        break;
                                    case 1:
                                        game.effects.switches[1].state = 1;
                                        game.tileMap.cells[TileMap.FLOWER][0].stats[1] = 0;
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
                // The first-boot question: the left soft key plays with music, the right soft key
                // without.
                if (KeyInput.pressed(65536) || KeyInput.pressed(131072)) {
                    game.options.enabled = KeyInput.pressed(65536);
                    enterResultPhase();
                }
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
                        // Only the first area (levels 1-5) is open without the licence (coins 5);
                        // a later level opens the licence offer (subState 1).
                        if (levelPage * 5 + currentScene.cursor + 1 > 5 && coins < 5) {
                            subState = 1;
                            actionIndex = 0;
                            confirming = false;
                            break dispatch;
                        }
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
                        game.fadingIn = false;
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
                                // Collecting the prize adds lotteryRewardTable[lotteryResult[0][1]][2]
                                // of the target item, doubled by an active pet with skill 2. Back
                                // collects it the same way as confirm, so leaving does not forfeit
                                // a win.
                                if (game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] <= 0) {
                                    addItem(lotteryResult[0][0]);
                                }
                                if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                        && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[2] == 1) {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryRewardTable[lotteryResult[0][1]][2] * 2;
                                } else {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryRewardTable[lotteryResult[0][1]][2];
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
                            // quizTimeLimit.
                            if (game.tileMap.cells[0][0].amounts[37] >= lotteryCost) {
                                if (lotteryBoardScene == null) {
                                    lotteryBoardScene = loadScene(menuNames[20]);
                                }
                                currentScene = lotteryBoardScene;
                                subState = 1;
                                lotteryCursor = 1;
                                quizTime = quizTimeLimit;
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
                            if (lotteryPicks < 3 && quizCardStates[lotteryCursor] == 0) {
                                quizCardStates[lotteryCursor] = 1;
                                lotteryResult[1][lotteryPicks] = quizCardItems[lotteryCursor];
                                lotteryPicks++;
                                if (lotteryPicks == 3) {
                                    // A win needs all three picks to equal the target in
                                    // lotteryResult[0][0]. lotteryDelay 10 then holds off the next
                                    // confirm or back until it reaches 0.
                                    if (lotteryResult[1][0] == lotteryResult[1][1] && lotteryResult[1][2] == lotteryResult[1][0] && lotteryResult[1][0] == lotteryResult[0][0]) {
                                        subState = 2;
                                        lotteryDelay = 10;
                                        // A win sets counters[4] for an active task typed 500 to 599;
                                        // a loss sets it only for type exactly 500.
                                        if (selectedTask != -1 && game.itemBank.counters[4] == 0 && missionData[2][selectedTask][0] >= 500
                                                && missionData[2][selectedTask][0] < 600) {
                                            game.itemBank.counters[4] = 1;
                                            break dispatch;
                                        }
                                        break;
                                    }
                                    subState = 3;
                                    lotteryDelay = 10;
                                    if (selectedTask != -1 && game.itemBank.counters[4] == 0 && missionData[2][selectedTask][0] == 500) {
                                        game.itemBank.counters[4] = 1;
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
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryRewardTable[lotteryResult[0][1]][2] * 2;
                                } else {
                                    game.tileMap.cells[0][0].amounts[lotteryResult[0][0]] += lotteryRewardTable[lotteryResult[0][1]][2];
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
                        if (selectedTask == -1) {
                            subState = 2;
                            confirmChoice = 0;
                            return;
                        }
                        break;
                    }
                    if (subState == 2) {
                        if (confirmChoice == 0) {
                            selectedTask = offeredTask;
                            game.itemBank.entries[selectedTask].status = 1;
                            for (int k = 0; k < taskStages.length; k++) {
                                // The exact-match test means re-accepting a task whose stage has
                                // already passed leaves progress unchanged.
                                if (selectedTask == taskStages[k][0] && storyProgress == taskStages[k][1]) {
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
                        game.dialog.wanted = false;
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
                            game.dialog.wanted = false;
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
                    // 65536 sends action 32 to the scene and then calls exitToMenu. Back returns to
                    // the menu phase with action 64.
                    actionCode = 32;
                    currentScene.setAction(actionCode);
                    exitToMenu();
                    return;
                }
                if (KeyInput.pressed(131072)) {
                    currentScene = systemMenuScene;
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
            hudX = getStat(0, 0, 8) + 35 - getStat(0, 0, 2) * 45 - camera.x;
            hudY = getStat(0, 0, 9) - camera.y;
            if (hudX < 0) {
                hudX = 0;
            }
            // Clamped on screen: below 0 becomes 0, and past viewWidth becomes viewWidth - 10.
            if (hudX > camera.viewWidth) {
                hudX = camera.viewWidth - 10;
            }
            game.drawImageAt(game.effects.sprites[6], hudX, hudY - 52, 0, 0, 0);
            // The second image rises by half of stats[5]. stats[5] of 20 draws it at hudY - 14.
            game.drawImageAt(game.effects.sprites[5], hudX - 4, hudY - getStat(0, 0, 5) / 2 - 4, 0, 0, 0);
        }
    }
    // Holds the state of every menu screen and overlay. The value of phase decides which of them paint
    // draws.


    // Draws the screen that belongs to the current phase, then the SMS charge pages it leaves out.
    public final void paintUi(Graphics graphics) {
        paint(graphics);
        drawChargeOffer(graphics);
    }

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
                currentScene.render(graphics, 0, 0);
                // One heart per 20 points of stats[7]. Hearts 0 to 4 form the lower row. Hearts 5
                // to 9 sit 10 pixels higher, starting back at x = 40, so each upper heart lines up
                // over a lower one. heartIcons has 10 entries, so stats[7] must stay below 220.
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 40 + 10 * i, 25, 0, 0, 0);
                        // While the value in stats[3] is between 1 and 20, an overlay is drawn
                        // only on frames where bobTick is 0, which makes the hearts flash.
                        if (game.tileMap.cells[0][0].stats[3] <= 20 && game.tileMap.cells[0][0].stats[3] > 0 && bobTick == 0) {
                            game.drawImageAt(icons[163], 40 + 10 * i, 25, 0, 0, 0);
                        }
                    } else {
                        game.drawImageAt(icons[heartIcons[i]], 10 * i - 10, 15, 0, 0, 0);
                        if (game.tileMap.cells[0][0].stats[3] <= 20 && game.tileMap.cells[0][0].stats[3] > 0 && bobTick == 0) {
                            game.drawImageAt(icons[163], 10 * i - 10, 15, 0, 0, 0);
                        }
                    }
                }
                drawHud();
                if (showBossBar) {
                    game.drawImageAt(game.effects.sprites[3], 56, 50, 0, 0, 0);
                    game.drawSprite(game.effects.sprites[3], 0, 0, 64, 24, 120, 50, 0, 2, 0, 0);
                    // The bar width is current value divided by one percent of the maximum, so a
                    // full bar is 100 pixels wide. For example, a maximum of 500 gives a divisor
                    // of 5, and a current value of 250 draws 50 pixels. The maximum in stats[7]
                    // has to be at least 100, or the divisor is zero.
                    fillRectColor(graphics, 70, 62, game.tileMap.cells[bossIndex][0].stats[3] / (game.tileMap.cells[bossIndex][0].stats[7] / 100), 3, 0xff0000);
                }

                if (game.tileMap.petCount > 0) {
                    if (game.tileMap.activeIndex == 0) {
                        game.drawImageAt(icons[100], 1, 32, 0, 0, 0);
                    } else if (game.tileMap.activeIndex == 1) {
                        game.drawImageAt(icons[121], 1, 32, 0, 0, 0);
                    }
                    // The active pet's cell is cells[25 + activeIndex]. Its stats[12] gives
                    // the number of slots and stats[5] the number of filled ones. Each pet's row
                    // is offset 11 pixels right and 10 pixels down from the previous pet's row.
                    for (int i = 0; i < game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[12]; i++) {
                        if (i < game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5]) {
                            game.drawImageAt(icons[155], 25 + game.tileMap.activeIndex * 11 + i * 10, 42 + game.tileMap.activeIndex * 10, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[156], 25 + game.tileMap.activeIndex * 11 + i * 10, 42 + game.tileMap.activeIndex * 10, 0, 0, 0);
                        }
                        // When nothing is filled, a flashing overlay is drawn on every slot, timed
                        // by bobTick like the heart warning.
                        if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] <= 0 && bobTick == 0) {
                            game.drawImageAt(icons[164], 25 + game.tileMap.activeIndex * 11 + i * 10, 42 + game.tileMap.activeIndex * 10, 0, 0, 0);
                        }
                    }
                }
                // amounts[37] is the coin count. The same id is used for the coin image beside
                // prices and upgrade costs.
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 186, 18, 9, 9, game.effects.numberImages[0]);
                if (saveNoticeTimer > 0) {
                    drawOutlinedText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 120, 150, 33);
                }
                if (game.level == 0 && game.itemBank.noticeTimers[0] > 0) {
                    drawOutlinedText(graphics, "\u5f00\u542f\u65b0\u7684\u4efb\u52a1", 120, 130, 33);
                }
                if (game.level == 0 && game.itemBank.noticeTimers[1] > 0) {
                    drawOutlinedText(graphics, "\u5f00\u542f\u65b0\u7684\u6559\u5b66\u4efb\u52a1", 120, 130, 33);
                }
                if (storyNoticeTimer > 0 && game.level == 0) {
                    drawOutlinedText(graphics, "\u5f00\u542f\u65b0\u7684\u5173\u5361", 120, 170, 33);
                }
                if (levelTitleTimer != 0) {
                    levelTitleScene.render(graphics, 0, 0);
                    // The bounds check leaves the panel without text when levelTitleIndex runs past
                    // the messages.
                    if (levelTitleIndex < levelNames.length)
                        drawWrappedText(graphics, levelNames[levelTitleIndex], 120, 82, 120, 0, 2, 0, 33);
                    if (idleDone) {
                        drawOutlinedText(graphics, "\u6e38\u620f\u5df2\u4fdd\u5b58", 120, 150, 33);
                    }
                }
                drawTaskRequirements(graphics);
                // The guide icon appears only after iconTimer has counted down to 0, and only
                // while arrowTarget is below 5.
                if (arrowTarget < 5 && iconTimer == 0) drawIndicator();
            }
            return;

            case 1: {
                currentScene.render(graphics, 0, 0);
                if (subState == 0 && selectedTask != -1) {
                    int taskStatus = game.itemBank.entries[selectedTask].status;
                    if (taskStatus == 1) {
                        game.drawImageAt(icons[49], 100, 293, 0, 0, 0);
                    } else if (taskStatus == 2) {
                        game.drawImageAt(icons[50], 100, 293, 0, 0, 0);
                    }
                }
                if (selectedTask != -1) drawTaskDetails(graphics, selectedTask, 0);
                if (subState == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    drawWrappedText(graphics, "\u662f\u5426\u7ec8\u6b62\u5f53\u524d\u7684\u4efb\u52a1", 120, 180, 200, 0, 2, 0, 33);
                    // confirmChoice is used as the yes/no index here. 0 puts the frame at x = 84, around
                    // the first option at 90, and 1 puts it at x = 134, around the second at 140.
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 0, bobFrame);
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 1, bobFrame);
                }
            }
            return;

            case 2: {
                currentScene.render(graphics, 0, 0);
                // Two rows of five items are shown, starting at pageIndex * 5. An offset of 0 to 4
                // from that start goes on the top row and 5 to 9 on the bottom row. Slots holding
                // -1 are left empty.
                for (int i = pageIndex * 5; i < itemIds.length && i < pageIndex * 5 + 10; i++) {
                    if (itemIds[i] == -1) continue;
                    if (i - pageIndex * 5 < 5 && i - pageIndex * 5 >= 0) {
                        game.drawImageAt(game.effects.itemImages[itemIds[i]], bagSlotXs[i - pageIndex * 5] + 2, bagSlotYs[0] + 2, 0, 0, 0);
                        // Only ids up to 37 have a count in amounts, so counts are drawn for those
                        // ids alone.
                        if (itemIds[i] <= 37) {
                            drawDigits(graphics, game.tileMap.cells[0][0].amounts[itemIds[i]], bagSlotXs[i - pageIndex * 5] + 20, bagSlotYs[0] + 14, 5, game.effects.digitImages);
                        }
                    } else if (i - pageIndex * 5 >= 5 && i - pageIndex * 5 < 10) {
                        game.drawImageAt(game.effects.itemImages[itemIds[i]], bagSlotXs[i - pageIndex * 5 - 5] + 2, bagSlotYs[1] + 2, 0, 0, 0);
                        if (itemIds[i] <= 37) {
                            drawDigits(graphics, game.tileMap.cells[0][0].amounts[itemIds[i]], bagSlotXs[i - pageIndex * 5 - 5] + 20, bagSlotYs[1] + 14, 5, game.effects.digitImages);
                        }
                    }
                }
                if (itemIds[cursorIndex] != -1) {
                    drawWrappedText(graphics, itemNames[itemIds[cursorIndex]], 120, 63, 120, 0, 5, 0, 33);
                    drawWrappedText(graphics, itemDescs[itemIds[cursorIndex]], 120, 168, 160, 0, 5, 0, 33);
                }
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 112 + 10 * i, 311, 0, 0, 0);
                        continue;
                    }
                    game.drawImageAt(icons[heartIcons[i]], 112 + 10 * (i - 5), 301, 0, 0, 0);
                }
                switch (subState) {
                    case 0: {
                        // The cursor row is cursorIndex / 5 - pageIndex, which must come out as 0
                        // or 1. For example, pageIndex 1 with cursorIndex 7 puts the cursor on the
                        // top row in column 2.
                        game.drawImageAt(icons[25], bagSlotXs[cursorIndex % 5] - 2, bagSlotYs[cursorIndex / 5 - pageIndex] - 2, 0, 0, 0);
                        // Each arrow is drawn only where a move in that direction has a target.
                        // Code 0 needs a previous slot, 2 a row above, 3 a filled slot below, and
                        // 1 a filled next slot.
                        if (cursorIndex > 0)
                            drawCursor(bagSlotXs[cursorIndex % 5], bagSlotYs[cursorIndex / 5 - pageIndex], 26, 24, 0, bobFrame);
                        if (cursorIndex - 5 >= 0)
                            drawCursor(bagSlotXs[cursorIndex % 5], bagSlotYs[cursorIndex / 5 - pageIndex], 26, 24, 2, bobFrame);
                        if (cursorIndex + 5 < itemIds.length && itemIds[cursorIndex + 5] != -1)
                            drawCursor(bagSlotXs[cursorIndex % 5], bagSlotYs[cursorIndex / 5 - pageIndex], 26, 24, 3, bobFrame);
                        if (cursorIndex < itemIds.length - 1 && itemIds[cursorIndex + 1] != -1)
                            drawCursor(bagSlotXs[cursorIndex % 5], bagSlotYs[cursorIndex / 5 - pageIndex], 26, 24, 1, bobFrame);
                    }
                    return;

                    case 2: {
                        popupPanel.render(graphics, 0, 58);
                        game.drawImageAt(icons[94], 70, 180, 0, 0, 0);
                        game.drawImageAt(icons[113], 144, 180, 0, 0, 0);
                        drawCursor(bagAction * 74 + 65, 180, 36, 14, 0, bobFrame);
                        drawCursor(bagAction * 74 + 65, 180, 36, 14, 1, bobFrame);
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
                        drawWrappedText(graphics, "" + sellAmount, 190, 185, 120, 0, 2, 0, 33);
                        // Gold is the sell count times this item's entry in sellable. For example,
                        // selling 3 of an item whose entry is 1 gives 3. An entry of 0 gives
                        // nothing.
                        drawWrappedText(graphics, "" + (sellAmount * sellable[itemIds[cursorIndex]]), 190, 205, 120, 0, 2, 0, 33);
                        drawCursor(170, 168, 40, 14, 0, bobFrame);
                        drawCursor(170, 168, 40, 14, 1, bobFrame);
                    }
                    return;

                    case 5: {
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, "\u83b7\u5f97\u91d1\u5e01" + itemPrice, 120, 195, 120, 0, 2, 0, 33);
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
                currentScene.render(graphics, 0, 0);
                // A dialogMode of 2 means no dialog box is shown; only the menu behind it is
                // drawn.
                if (dialogMode != 2) {
                    popupPanel.render(graphics, 0, 0);
                    if (!dialogDone) {
                        if (!dialogBusy) {
                            drawWrappedText(graphics, dialogTexts[dialogIndex][dialogLine], dialogTextBox[0], dialogTextBox[1], dialogTextBox[2], textProgress, 3, 0, 0);
                        }
                        // Portraits are placed by their own entry in portraitOffsets, moved left
                        // by dialogTimer and down by 30.
                        game.drawImageAt(portraitImages[portraitIds[dialogIndex][dialogLine]], portraitOffsets[portraitIds[dialogIndex][dialogLine]][0] - dialogTimer, portraitOffsets[portraitIds[dialogIndex][dialogLine]][1] + 30, 0, 0, 0);
                        // A second portrait id of -1 means this line has only one speaker image.
                        if (secondPortraitIds[dialogIndex][dialogLine] != -1) {
                            game.drawImageAt(portraitImages[secondPortraitIds[dialogIndex][dialogLine]], portraitOffsets[secondPortraitIds[dialogIndex][dialogLine]][0] - dialogTimer, portraitOffsets[secondPortraitIds[dialogIndex][dialogLine]][1] + 30, 0, 0, 0);
                        }
                        if (!dialogBusy) {
                            game.drawImageAt(game.effects.sprites[dialogArrowFrame], 213, 135, 0, 0, 0);
                            // dialogArrowFrame serves as both an image index and a vertical pixel
                            // offset, so the arrow changes frame and bobs together.
                            game.drawImageAt(game.effects.digitImages[5], 219, 137 + dialogArrowFrame, 0, 0, 0);
                            game.drawImageAt(game.effects.sprites[2], 217, 123 + dialogArrowFrame, 0, 0, 0);
                        }
                    }
                }
            }
            return;

            case 4: {
                switch (subState) {
                    case 0:
                    case 7:
                        currentScene.render(graphics, 0, 0);
                        drawTextColored(graphics, "\u6b63\u7248\u9a8c\u8bc1", 40, 60, 0xff0000, 0);
                        if (comboTable[0][0] > 0) {
                            drawTextColored(graphics, purchaseTexts[comboTable[0][0] - 1], 40, 80, 0, 0);
                        }
                        drawTextColored(graphics, "\u706b\u7130\u6ee1\u7ea7", 40, 110, 0xff0000, 0);
                        if (game.tileMap.cells[0][0].stats[41] == 10) {
                            drawTextColored(graphics, "(\u706b\u7130\u7b49\u7ea7\u5df2\u6ee1)", 40, 130, 0, 0);
                        } else if (comboTable[1][0] == 1) {
                            drawTextColored(graphics, purchaseTexts[0], 40, 130, 0, 0);
                        }
                        drawTextColored(graphics, "\u4f53\u529b\u6ee1\u7ea7", 40, 160, 0xff0000, 0);
                        if (game.tileMap.cells[0][0].stats[44] == 5) {
                            drawTextColored(graphics, "(\u4f53\u529b\u7b49\u7ea7\u5df2\u6ee1)", 40, 180, 0, 0);
                        }
                        drawTextColored(graphics, "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd", 40, 210, 0xff0000, 0);
                        if (bonusFlag == 1) {
                            drawTextColored(graphics, "(\u5df2\u5f00\u542f)", 40, 230, 0, 0);
                        }
                        drawTextColored(graphics, "\u8d2d\u4e70\u91d1\u5e01", 40, 260, 0xff0000, 0);
                        // Rows are 50 pixels apart, matching the labels at y = 60, 110, 160, 210
                        // and 260. Cursor 0 points at y = 58.
                        game.drawImageAt(icons[100], 13, 58 + chargeOption * 50, 0, 0, 0);
                        if (subState == 7) {
                            popupPanel.render(graphics, 0, 58);
                            drawTextColored(graphics, shopResultMessages[chargeOption], 120, 190, 0, 33);
                        }
                        return;

                    case 8:
                        chargeScene.render(graphics, 0, 0);
                        if (chargeOption == 3) {
                            drawWrappedText(graphics,
                                    "\u8d2d\u4e70\u514d\u8d39\u5b66\u4e60\u5ba0\u7269\u6280\u80fd\u53ef\u4ee5\u8ba9\u4f60\u7684\u6e38\u620f\u65c5\u9014\u66f4\u52a0\u8f7b\u677e\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u77ed\u4fe1\u5546\u5e97\u91cc\u8d2d\u4e70\u3002",
                                    30, 100, 190, 0, 8, 0, 0);
                            return;
                        }
                        if (chargeOption == 6) {
                            drawWrappedText(graphics,
                                    "\u60a8\u7684\u5305\u88f9\u5df2\u6ee1\uff0c\u9700\u8981\u6269\u5145\u5305\u88f9\u3002\u6269\u5145\u5305\u88f9\u53ef\u4ee5\u88c5\u5165\u6240\u6709\u7684\u9053\u5177\uff0c\u4ee5\u540e\u53ef\u4ee5\u5728\u5305\u88f9\u5df2\u6ee1\u7684\u65f6\u5019\u8d2d\u4e70\u3002",
                                    30, 100, 190, 0, 8, 0, 0);
                            return;
                        }
                        if (chargeOption == 7) {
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
                if (null != currentScene) {
                    currentScene.render(graphics, 0, 0);
                }
                // The icon rows have different lengths and are centred by their start x. Row 0 has
                // three icons starting at 86, lastTitleIndex has two starting at 98, and the rest
                // have four starting at 73, all 25 pixels apart.
                for (int i = 0; i < titleIcons[menuCursor].length; i++) {
                    if (menuCursor == 0) {
                        game.drawImageAt(icons[titleIcons[menuCursor][i]], 86 + 25 * i, 260, 0, 0, 0);
                    } else if (menuCursor == lastTitleIndex) {
                        game.drawImageAt(icons[titleIcons[menuCursor][i]], 98 + 25 * i, 260, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[titleIcons[menuCursor][i]], 73 + 25 * i, 260, 0, 0, 0);
                    }
                }
                drawCursor(64, 250, 112, 40, 2, bobFrame);
                drawCursor(64, 250, 112, 40, 3, bobFrame);
                if (subState != 0) {
                    drawDialog(graphics, titlePrompts[subState - 1], 0, subState);
                }
            }
            return;

            case 6:
                // The highlight and icon follow currentScene.cursor through the parallel
                // menuIconXs and menuIconIds arrays.
                game.drawImageAt(icons[13], menuIconXs[currentScene.cursor] - 1, menuIconY - 23, 0, 0, 0);
                game.drawImageAt(icons[menuIconIds[currentScene.cursor]], menuIconXs[currentScene.cursor] + 3, menuIconY - 16, 0, 0, 0);
                currentScene.render(graphics, 0, 0);
                return;

            case 7: {
                currentScene.render(graphics, 0, 0);
                // The first five shop items fill the top row and the rest fill the bottom row at
                // the same column positions.
                for (int i = 0; i < listIds.length; i++) {
                    if (i < 5) {
                        game.drawImageAt(game.effects.itemImages[listIds[i]], shopSlotXs[i] + 2, shopSlotYs[0] + 3, 0, 0, 0);
                    } else {
                        game.drawImageAt(game.effects.itemImages[listIds[i]], shopSlotXs[i - 5] + 2, shopSlotYs[1] + 3, 0, 0, 0);
                    }
                }
                if (shopCursor < 5) {
                    game.drawImageAt(icons[40], shopSlotXs[shopCursor] + 16, shopSlotYs[0] + 16, 0, 0, 0);
                    if (shopCursor > 0) {
                        drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 0, bobFrame);
                    }
                    drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 1, bobFrame);
                    if (shopCursor < listIds.length - 5) {
                        drawCursor(shopSlotXs[shopCursor], shopSlotYs[0], 26, 24, 3, bobFrame);
                    }
                } else {
                    game.drawImageAt(icons[40], shopSlotXs[shopCursor - 5] + 16, shopSlotYs[1] + 16, 0, 0, 0);
                    drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 0, bobFrame);
                    if (shopCursor < listIds.length - 1) {
                        drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 1, bobFrame);
                    }
                    if (shopCursor - 4 > 0) {
                        drawCursor(shopSlotXs[shopCursor - 5], shopSlotYs[1], 26, 24, 2, bobFrame);
                    }
                }
                // shopPrices runs parallel to listIds and is indexed by shopCursor, not by item
                // id.
                drawTextColored(graphics, itemNames[listIds[shopCursor]], 120, 58, 0, 33);
                drawWrappedText(graphics, itemDescs[listIds[shopCursor]], 120, 164, 190, 0, 5, 0, 33);
                drawTextColored(graphics, "\u4ef7\u683c\uff1a", 58, 278, 0, 33);
                game.drawImageAt(game.effects.itemImages[37], 98, 278, 33, 0, 0);
                drawTextColored(graphics, "" + shopPrices[shopCursor], 128, 278, 0, 33);
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 306, 9, 9, game.effects.numberImages[0]);
                // subState values from 1 to 9 draw the popup backing. 0 and values of 10 or more
                // draw none.
                if (subState != 0 && subState < 10) {
                    popupPanel.render(graphics, 0, 58);
                }
                switch (subState) {
                    case 1:
                        drawTextColored(graphics, "" + buyAmount, 120, 210, 0, 33);
                        drawCursor(100, 191, 40, 18, 0, bobFrame);
                        drawCursor(100, 191, 40, 18, 1, bobFrame);
                        drawWrappedText(graphics, shopMessages[subState - 1], 120, 185, 190, 0, 2, 0, 33);
                        return;
                    case 2:
                    case 8:
                        drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                        drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 1, bobFrame);
                        drawWrappedText(graphics, shopMessages[subState - 1], 120, 185, 190, 0, 2, 0, 33);
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 9:
                        drawWrappedText(graphics, shopMessages[subState - 1], 120, 195, 190, 0, 2, 0, 33);
                        return;
                    default:
                        return;
                }
            }

            case 8: {
                currentScene.render(graphics, 0, 0);
                game.drawSprite(portraitImages[0], 0, 0, 54, 56, 28, 47, 0, 2, 0, 0);
                drawCursor(14 + upgradeChoice * 62, 135, 44, 20, 0, bobFrame);
                drawCursor(14 + upgradeChoice * 62, 135, 44, 20, 1, bobFrame);
                for (int i = 0; i < game.tileMap.cells[0][0].stats[7] / 20; i++) {
                    if (i < 5) {
                        game.drawImageAt(icons[heartIcons[i]], 95 + 10 * i, 84, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[heartIcons[i]], 95 + 10 * (i - 5), 74, 0, 0, 0);
                    }
                }
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 52, 9, 9, game.effects.numberImages[0]);
                game.drawImageAt(game.effects.itemImages[upgradeMaterialIds[upgradeChoice]], 145, 105, 0, 0, 0);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[upgradeMaterialIds[upgradeChoice]], 175, 107, 0, 0);
                game.drawImageAt(game.effects.itemImages[17], 145, 125, 0, 0, 0);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[17], 175, 127, 0, 0);
                switch (subState) {
                    case 0:
                        switch (upgradeChoice) {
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
                        game.drawImageAt(game.effects.itemImages[upgradeMaterialIds[upgradeChoice]], 60, 190, 0, 0, 0);
                        drawTextColored(graphics,
                                "" + upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]], 90, 192, 0, 0);
                        game.drawImageAt(game.effects.itemImages[17], 130, 190, 0, 0, 0);
                        drawTextColored(graphics,
                                "" + upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]], 160, 192, 0, 0);
                        game.drawImageAt(icons[29], 106, 192, 0, 0, 0);
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[subState - 2], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(confirmChoice * 50 + 84, 190, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 84, 190, selectorWidth, 18, 1, bobFrame);
                        return;
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[subState - 2], 120, 190, 0, 33);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, upgradeMessages[subState - 2], 30, 162, 0, 0);
                        game.drawImageAt(game.effects.itemImages[37], 90, 190, 0, 0, 0);
                        // The coin price replaces the materials at 200 per material and 300 per
                        // crystal. For example, 2 materials and 1 crystal cost 2 * 200 + 1 * 300 =
                        // 700.
                        drawTextColored(graphics,
                                "" + (upgradeMaterialCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 200
                                + upgradeOreCosts[upgradeChoice][game.tileMap.cells[0][0].stats[41 + upgradeChoice * 3]] * 300), 120, 190, 0, 0);
                        drawTextColored(graphics, "\u662f", 90, 215, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 215, 0, 0);
                        drawCursor(confirmChoice * 50 + 82, 215, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 82, 215, selectorWidth, 18, 1, bobFrame);
                        return;
                    default:
                        return;
                }
            }

            case 9:
                currentScene.render(graphics, 0, 0);
                return;

            case 10: {
                currentScene.render(graphics, 0, 0);
                // Exactly four craft items are drawn, one every 54 pixels, so recipeIds,
                // recipeAmounts and the pairs in craftMaterials must each cover four entries.
                for (int i = 0; i < 4; i++) {
                    game.drawImageAt(game.effects.itemImages[recipeIds[i]], 54 * i + 28, 49, 0, 0, 0);
                }
                game.drawImageAt(icons[25], 22 + recipeCursor * 54, 45, 0, 0, 0);
                drawCursor(recipeCursor * 54 + 24, 45, 30, 28, 0, bobFrame);
                drawCursor(recipeCursor * 54 + 24, 45, 30, 28, 1, bobFrame);
                game.drawImageAt(icons[40], recipeCursor * 54 + 42, 63, 0, 0, 0);
                drawWrappedText(graphics, itemNames[recipeIds[recipeCursor]], 120, 107, 160, 0, 2, 0, 33);
                drawWrappedText(graphics, itemDescs[recipeIds[recipeCursor]], 120, 140, 190, 0, 5, 0, 33);
                drawTextColored(graphics, "\u5236\u4f5c\u6750\u6599", 120, 240, 0, 33);
                // craftMaterials holds two ids per craft item: [2k] is the first material and [2k
                // + 1] the second. recipeAmounts[k] gives their counts in the same order.
                game.drawImageAt(game.effects.itemImages[craftMaterials[recipeCursor * 2]], 58, 254, 0, 0, 0);
                drawNumber(graphics, recipeAmounts[recipeCursor][0], 84, 260, 9, 9, game.effects.numberImages[0]);
                // When the second material is coin (id 37), its stock is drawn 7 pixels further
                // left than other materials.
                if (craftMaterials[recipeCursor * 2 + 1] == 37) {
                    game.drawImageAt(game.effects.itemImages[craftMaterials[recipeCursor * 2 + 1]], 110, 292, 0, 0, 0);
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[recipeCursor * 2 + 1]], 130, 298, 9, 9, game.effects.numberImages[0]);
                } else {
                    game.drawImageAt(game.effects.itemImages[craftMaterials[recipeCursor * 2 + 1]], 117, 292, 0, 0, 0);
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[recipeCursor * 2 + 1]], 137, 298, 9, 9, game.effects.numberImages[0]);
                }
                game.drawImageAt(game.effects.itemImages[craftMaterials[recipeCursor * 2 + 1]], 127, 254, 0, 0, 0);
                drawNumber(graphics, recipeAmounts[recipeCursor][1], 153, 260, 9, 9, game.effects.numberImages[0]);
                game.drawImageAt(game.effects.itemImages[craftMaterials[recipeCursor * 2]], 67, 292, 0, 0, 0);
                drawNumber(graphics, game.tileMap.cells[0][0].amounts[craftMaterials[recipeCursor * 2]], 87, 298, 9, 9, game.effects.numberImages[0]);
                switch (subState) {
                    case 1:
                        popupPanel.render(graphics, 0, 58);
                        drawWrappedText(graphics, craftMessages[0], 120, 185, 190, 0, 2, 0, 33);
                        drawWrappedText(graphics, "" + recipeMultiplier, 120, 215, 120, 0, 2, 0, 33);
                        drawCursor(104, 197, 36, 18, 0, bobFrame);
                        drawCursor(104, 197, 36, 18, 1, bobFrame);
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        // The doubled-result line appears only on a stage, with a filled pet slot
                        // and skills[3] set for the active pet.
                        if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[3] == 1) {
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
                currentScene.render(graphics, 0, 0);
                return;

            case 12:
                drawScene(graphics);
                return;

            case 13:
                game.drawImageAt(backgroundImage, 57, 280, 0, 0, 0);
                game.drawSprite(backgroundImage, 0, 0, 63, 18, 120, 280, 0, 2, 0, 0);
                if (game.loadStep > 0) {
                    // game.loadStep runs from 0 to 60 and is scaled to the same 100-pixel bar. For
                    // example, 30 draws 50 pixels.
                    fillRectColor(graphics, 70, 289, game.loadStep * 100 / 60, 2, 0xff0000);
                }
                drawWrappedText(graphics, hintTexts[hintIndex], 120, 110, 180, 0, 5, 0xffffff, 33);
                return;

            case 14: {
                currentScene.render(graphics, 0, 0);
                if (currentScene == npcMenuScene) {
                    // Menu indexes below 5 use icon 116 + index, with index 1 moved 6 pixels
                    // right. Higher indexes show one of two icons, depending on whether the
                    // current task targets this index.
                    if (npcMenuIndex < 5) {
                        if (npcMenuIndex != 1) {
                            game.drawImageAt(icons[npcMenuIndex + 116], 93, 122, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[npcMenuIndex + 116], 99, 122, 0, 0, 0);
                        }
                    } else if (selectedTask != -1 && game.itemBank.entries[selectedTask].npcId == npcMenuIndex) {
                        game.drawImageAt(icons[114], 93, 122, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[115], 93, 122, 0, 0, 0);
                    }
                } else if (currentScene == trainerMenuScene && npcMenuIndex == 4) {
                    if (selectedTask != -1 && game.itemBank.entries[selectedTask].npcId == npcMenuIndex) {
                        game.drawImageAt(icons[114], 93, 108, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[115], 93, 108, 0, 0, 0);
                    }
                    game.drawImageAt(icons[npcMenuIndex + 116], 93, 140, 0, 0, 0);
                }
                switch (subState) {
                    case 1:
                    case 2:
                    case 3:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, npcMessages[subState], 120, 140, 190, 0, 5, 0, 33);
                        return;
                    case 4:
                        taskRewardScene.render(graphics, 0, 0);
                        // The value in missionData[3] selects how each reward line is drawn. Below
                        // 100 it is an item image with its count taken from missionData[1]. From
                        // 100 to 199 it is an icon index used as-is. From 200 to 299 it is an
                        // album image, so 205 draws cardImages[5].
                        for (int i = 0; i < missionData[3][rewardIndex].length; i++) {
                            if (missionData[3][rewardIndex][i] < 100) {
                                game.drawImageAt(game.effects.itemImages[missionData[3][rewardIndex][i]], 80, 110 + i * 25, 0, 0, 0);
                                game.drawImageAt(icons[95], 110, 115 + i * 25, 0, 0, 0);
                                drawNumber(graphics, missionData[1][rewardIndex][i], 124, 115 + i * 25, 9, 9, game.effects.numberImages[0]);
                            } else if (missionData[3][rewardIndex][i] < 200) {
                                game.drawImageAt(icons[missionData[3][rewardIndex][i]], 96, 110 + i * 25, 0, 0, 0);
                            } else if (missionData[3][rewardIndex][i] < 300) {
                                game.drawImageAt(cardImages[missionData[3][rewardIndex][i] - 200], 77, 110 + i * 25, 0, 0, 0);
                                drawTextColored(graphics, "\u83b7\u5f97\u56fe\u9274", 101, 114 + i * 25, 0, 0);
                            }
                        }
                        return;
                    case 5:
                    case 15:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, messageText, 120, 140, 200, 0, 5, 0, 33);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 0);
                        drawWrappedText(graphics, messageText, 120, 116, 220, 0, 5, 0, 33);
                        return;
                    case 7:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, confirmText, 120, 185, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(confirmChoice * 50 + 84, 190, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 84, 190, selectorWidth, 18, 1, bobFrame);
                        return;
                    default:
                        return;
                }
            }

            case 15:
                currentScene.render(graphics, 0, 0);
                TextBox.drawText((byte) 1, graphics, aboutText, 20, 50, 200, 270, 0, true);
                return;

            case 16:
                currentScene.render(graphics, 0, 0);
                return;

            case 17:
                currentScene.render(graphics, 0, 0);
                return;

            case 18: {
                currentScene.render(graphics, 0, 0);
                if (game.tileMap.petCount == 2) {
                    game.drawImageAt(icons[121], 34, 72, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[30], 45, 88, 0, 0, 0);
                }
                game.drawImageAt(icons[40], 72, 56 + petCursor[0] * 40, 0, 0, 0);
                for (int i = 0; i < 3; i++) {
                    // A skill slot holding -1 is empty and gets no icon. The second row of slots
                    // exists only on stage 2.
                    if (petSkillSlots[0][i] != -1) {
                        game.drawImageAt(skillIcons[petSkillSlots[0][i]], skillSlotPos[i], skillSlotPos[3] - 42, 0, 0, 0);
                    }
                    if (game.tileMap.petCount == 2) {
                        game.drawImageAt(icons[35], skillSlotPos[i] - 2, skillSlotPos[3] - 2, 0, 0, 0);
                        if (petSkillSlots[1][i] != -1) {
                            game.drawImageAt(skillIcons[petSkillSlots[1][i]], skillSlotPos[i], skillSlotPos[3], 0, 0, 0);
                        }
                    }
                }
                for (int i = 0; i < 6; i++) {
                    // The index works out to i + row * 6 + skillBase * (1 - row). Row 0 is
                    // shifted by skillBase and row 1 ignores it. For example, with skillBase
                    // 3, row 0 shows icons 3 to 8 and row 1 shows icons 6 to 11. The name and
                    // description lookups below use the same formula.
                    game.drawImageAt(skillIcons[i + petCursor[0] * 6 + skillBase - petCursor[0] * skillBase], skillIconXs[i], 119, 0, 0, 0);
                }
                drawTextColored(graphics, skillNames[petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase], 120, 160, 0, 33);
                drawWrappedText(graphics, skillDescs[petCursor[0] * 6 + petCursor[1] + skillBase - petCursor[0] * skillBase], 120, 195, 180, 0, 5, 0, 33);
                game.drawImageAt(game.effects.itemImages[skillMaterials[0]], 72, 298, 0, 0, 0);
                game.drawImageAt(game.effects.itemImages[skillMaterials[1]], 122, 298, 0, 0, 0);
                // The material cost is shown only for row 0, and only while bonusFlag is
                // not 1.
                if (bonusFlag != 1 && petCursor[0] == 0) {
                    drawTextColored(graphics, "\u9700\u8981\u6750\u6599:", 64, 276, 0, 33);
                    game.drawImageAt(game.effects.itemImages[skillMaterials[0]], 112, 257, 0, 0, 0);
                    game.drawImageAt(game.effects.itemImages[skillMaterials[1]], 154, 257, 0, 0, 0);
                    // skillCosts is indexed by column first and then row.
                    drawTextColored(graphics, "" + skillCosts[petCursor[1]][petCursor[0]], 144, 276, 0, 33);
                    drawTextColored(graphics, "" + skillCosts[petCursor[1]][petCursor[0]], 186, 276, 0, 33);
                }
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[skillMaterials[0]], 106, 317, 0, 33);
                drawTextColored(graphics, "" + game.tileMap.cells[0][0].amounts[skillMaterials[1]], 156, 317, 0, 33);
                switch (subState) {
                    case 0:
                        if (petCursor[1] > 0) {
                            drawCursor(skillIconXs[petCursor[1]] - 5, 114, 26, 24, 0, bobFrame);
                        }
                        if (petCursor[1] < 5) {
                            drawCursor(skillIconXs[petCursor[1]] - 5, 114, 26, 24, 1, bobFrame);
                        }
                        return;
                    case 2:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[subState + 4], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 200, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 200, 0, 0);
                        drawCursor(confirmChoice * 50 + 84, 200, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 84, 200, selectorWidth, 18, 1, bobFrame);
                        return;
                    case 3:
                    case 4:
                    case 7:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[subState + 4], 120, 195, 0, 33);
                        return;
                    case 5:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[subState + 4], 120, 180, 0, 33);
                        for (int i = 0; i < 3; i++) {
                            // Only occupied slots of the selected row are drawn. The frame follows
                            // petCursor[2] in 50-pixel steps.
                            if (petSkillSlots[petCursor[0]][i] != -1) {
                                game.drawImageAt(icons[35], 60 + i * 50, 185, 0, 0, 0);
                                game.drawImageAt(skillIcons[petSkillSlots[petCursor[0]][i]], 62 + i * 50, 187, 0, 0, 0);
                            }
                        }
                        drawCursor(petCursor[2] * 50 + 57, 185, 26, 18, 0, bobFrame);
                        drawCursor(petCursor[2] * 50 + 57, 185, 26, 18, 1, bobFrame);
                        return;
                    case 6:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[subState + 4], 120, 180, 0, 33);
                        drawTextColored(graphics, "\u662f", 90, 200, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 200, 0, 0);
                        drawCursor(confirmChoice * 50 + 84, 200, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 84, 200, selectorWidth, 18, 1, bobFrame);
                        return;
                    case 8:
                    case 9:
                        popupPanel.render(graphics, 0, 58);
                        drawTextColored(graphics, skillMessages[subState + 4], 30, 162, 0, 0);
                        game.drawImageAt(game.effects.itemImages[37], 178, 162, 0, 0, 0);
                        // The coin price is the material count times 200. For example, a cost of 3
                        // shows 600.
                        drawTextColored(graphics, "" + (skillCosts[petCursor[1]][petCursor[0]] * 200), 200, 162, 0, 0);
                        drawTextColored(graphics, "\u662f", 90, 190, 0, 0);
                        drawTextColored(graphics, "\u5426", 140, 190, 0, 0);
                        drawCursor(confirmChoice * 50 + 82, 190, selectorWidth, 18, 0, bobFrame);
                        drawCursor(confirmChoice * 50 + 82, 190, selectorWidth, 18, 1, bobFrame);
                        return;
                    case 23:
                        popupPanel.render(graphics, 0, 58);
                        if (skillBase == 0) {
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
                currentScene.render(graphics, 0, 0);
                return;

            case 21: {
                currentScene.render(graphics, 0, 0);
                // Starting three slots before the cursor keeps the selected entry in the middle of
                // the seven slots. With 22 entries and bestiaryCursor 1, the start becomes -2 + 22 =
                // 20, and the strip shows entries 20, 21, 0, 1, 2, 3, 4.
                albumStart = bestiaryCursor - 3;
                if (albumStart < 0) {
                    albumStart += albumEntries.length;
                }
                // The album strip wraps around the end of the entry list.
                for (int i = 0; i < 7; i++) {
                    if (albumStart + i < albumEntries.length) {
                        if (albumEntries[albumStart + i] != -1) {
                            game.drawImageAt(cardImages[albumEntries[albumStart + i]], albumSlotXs[i], 47, 0, 0, 0);
                        } else {
                            game.drawImageAt(icons[30], albumSlotXs[i] + 5, 50, 0, 0, 0);
                        }
                    } else if (albumEntries[albumStart + i - albumEntries.length] != -1) {
                        game.drawImageAt(cardImages[albumEntries[albumStart + i - albumEntries.length]], albumSlotXs[i], 47, 0, 0, 0);
                    } else {
                        game.drawImageAt(icons[30], albumSlotXs[i] + 5, 50, 0, 0, 0);
                    }
                }
                if (collectedCount > 0) {
                    drawWrappedText(graphics, monsterNames[albumEntries[bestiaryCursor]], 120, 108, 120, 0, 5, 0, 33);
                    drawWrappedText(graphics, monsterDescriptions[albumEntries[bestiaryCursor]], 120, 145, 190, 0, 5, 0, 33);
                }
                if (collectedCount == 0) {
                    drawTextColored(graphics, "" + collectedCount, 130, 305, 0, 33);
                    return;
                }
                // Completion is shown as a percentage of 22 entries, using integer division. For
                // example, 11 collected shows 50.
                drawTextColored(graphics, "" + (collectedCount * 100 / 22), 130, 305, 0, 33);
            }
            return;

            case 24: {
                currentScene.render(graphics, 0, 0);
                if (offeredTask != -1) {
                    drawTaskDetails(graphics, offeredTask, 1);
                }
                if (subState == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    if (selectedTask != -1) {
                        drawWrappedText(graphics, "\u662f\u5426\u66ff\u6362\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    } else {
                        drawWrappedText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    }
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 0, bobFrame);
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 1, bobFrame);
                    return;
                }
                if (subState == 3) {
                    popupPanel.render(graphics, 0, 58);
                    drawWrappedText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 120, 195, 160, 0, 2, 0, 33);
                }
            }
            return;

            case 25:
                currentScene.render(graphics, 0, 0);
                return;

            case 26: {
                switch (reviveState) {
                    case 1:
                        if (!inputLocked) {
                            return;
                        }
                        break;
                    case 3:
                        // Painting this phase also changes state. Because the assignment runs on
                        // every repaint, messageDuration is held at 20 for as long as reviveState
                        // stays 3.
                        messageDuration = 20;
                        inputLocked = true;
                        lockedMessage = "\u88ab\u5de1\u903b\u7684\u77ff\u706f\u9c7c\u53d1\u73b0\uff0c\u8bf7\u91cd\u65b0\u5f00\u59cb\u672c\u5173\u3002";
                        return;
                    case 4:
                        messageDuration = 20;
                        inputLocked = true;
                        lockedMessage = "\u4e3b\u89d2\u53d7\u4f24\u865a\u5f31\uff0c\u65e0\u6cd5\u7ee7\u7eed\u884c\u52a8 ";
                        // State 4 is shown once and then moves straight to 7. State 7 sets its
                        // message and moves to 2 only when no message is already up.
                        reviveState = 7;
                        return;
                    case 5:
                    case 6:
                        return;
                    case 7:
                        if (!inputLocked) {
                            messageDuration = 20;
                            inputLocked = true;
                            lockedMessage = "\u56de\u5230\u6751\u5b50 ";
                            reviveState = 2;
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
                drawMusicPrompt();
                return;

            case 28: {
                switch (subState) {
                    case 0:
                        currentScene.render(graphics, 0, 0);
                        if (selectedTask == 63) {
                            for (int i = levelPage * 5; i < storyProgress && i < levelPage * 5 + 4; i++) {
                                // Rows are marked only for indexes below 24, since itemFlags is
                                // read at i + 1. Each row is 32 pixels below the previous one.
                                if (i < 24 && game.effects.itemFlags[i + 1] == 0) {
                                    game.drawImageAt(game.effects.itemImages[9], 160, (i - levelPage * 5) * 32 + 83, 0, 0, 0);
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
                currentScene.render(graphics, 0, 0);
                return;

            case 30: {
                currentScene.render(graphics, 0, 0);
                if (subState == 0) {
                    drawNumber(graphics, game.tileMap.cells[0][0].amounts[37], 100, 305, 9, 9, game.effects.numberImages[0]);
                }
                if (subState >= 1 && subState < 5) {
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
                                game.drawImageAt(game.effects.itemImages[quizCardItems[i]], quizCardPos[0] + 6, quizCardPos[3], 0, 0, 0);
                            }
                        } else {
                            // Cards are laid out three per row. quizCardPos[0..2] holds the column
                            // x positions, and quizCardPos[3 + row] holds the row y positions.
                            // Card 4, for example, sits at column 1, row 1.
                            game.drawImageAt(icons[122 + quizCardStates[i]], quizCardPos[i % 3], quizCardPos[3 + i / 3] + quizCardOffsets[quizCardStates[i]], 0, 0, 0);
                            if (quizCardStates[i] == 3) {
                                game.drawImageAt(game.effects.itemImages[quizCardItems[i]], quizCardPos[i % 3] + 6, quizCardPos[3 + i / 3], 0, 0, 0);
                            }
                        }
                    }
                    game.drawImageAt(icons[40], quizCardPos[lotteryCursor % 3] + 28, quizCardPos[3 + lotteryCursor / 3] + 10, 0, 0, 0);
                }
                if (subState > 1 && lotteryDelay == 0) {
                    popupPanel.render(graphics, 0, 58);
                    switch (subState) {
                        case 2:
                            drawTextColored(graphics, "\u5956\u52b1", 70, 190, 0, 0);
                            game.drawImageAt(game.effects.itemImages[lotteryRewardTable[lotteryResult[0][1]][0]], 110, 190, 0, 0, 0);
                            game.drawImageAt(icons[95], 140, 193, 0, 0, 0);
                            // The reward count is shown doubled only on a stage, with a filled pet
                            // slot and skills[2] set for the active pet.
                            if (game.tileMap.petCount > 0 && game.tileMap.cells[25 + game.tileMap.activeIndex][0].stats[5] > 0
                                    && game.tileMap.cells[25 + game.tileMap.activeIndex][0].skills[2] == 1) {
                                drawTextColored(graphics, "\u5b8c\u5168\u6b63\u786e!\u5ba0\u7269\u6280\u80fd\u751f\u6548", 120, 175, 0, 33);
                                drawTextColored(graphics, "" + (lotteryRewardTable[lotteryResult[0][1]][2] * 2), 155, 190, 0, 0);
                                return;
                            }
                            drawTextColored(graphics, "\u5b8c\u5168\u6b63\u786e!", 120, 175, 0, 33);
                            drawTextColored(graphics, "" + lotteryRewardTable[lotteryResult[0][1]][2], 155, 190, 0, 0);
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
                currentScene.render(graphics, 0, 0);
                if (offeredTask != -1) {
                    drawTaskDetails(graphics, offeredTask, 1);
                }
                if (subState == 2) {
                    popupPanel.render(graphics, 0, 58);
                    drawTextColored(graphics, "\u662f", 90, 195, 0, 0);
                    drawTextColored(graphics, "\u5426", 140, 195, 0, 0);
                    drawWrappedText(graphics, "\u662f\u5426\u63a5\u53d7\u4efb\u52a1", 120, 180, 160, 0, 2, 0, 33);
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 0, bobFrame);
                    drawCursor(confirmChoice * 50 + 84, 195, selectorWidth, 18, 1, bobFrame);
                    return;
                }
                if (subState == 3) {
                    popupPanel.render(graphics, 0, 58);
                    drawWrappedText(graphics, "\u5df2\u63a5\u53d7\u4efb\u52a1", 120, 195, 160, 0, 2, 0, 33);
                }
            }
            return;

            case 35:
                drawExitScreen();
                return;

            case 1111:
                drawReturnPrompt();
                return;

            default:
                break;
        }
    }
    // Holds the task, collection, dialog and effect state for this screen, with the update and draw
    // steps that use it. Most arrays are indexed by ids read from game tables, so an out-of-range id
    // fails with an array index exception.


    private void updateHeartIcon(TileMap tileMap, int slot) {
        // The threshold is 20 * slot. For slot 2 it is 40: a stat of 40 gives 34, 45 gives 153 and
        // 55 gives 33. The third test overrides the second.
        if (tileMap.cells[0][0].stats[3] <= 20 * (slot + 1) - 20) {
            heartIcons[slot] = 34;
        }
        if (tileMap.cells[0][0].stats[3] > 20 * (slot + 1) - 20) {
            heartIcons[slot] = 153;
        }
        if (tileMap.cells[0][0].stats[3] > 20 * (slot + 1) - 10) {
            heartIcons[slot] = 33;
        }
    }

    private void pruneEmptyItems() {
        for (int taskIndex = 0; taskIndex < itemIds.length; ++taskIndex) {
            // Entries are kept while the player still holds the item, except id 37, which is
            // removed even when held. A removal shifts the next entry into this index, which is
            // checked next.
            if (itemIds[taskIndex] == -1 || game.tileMap.cells[0][0].amounts[itemIds[taskIndex]] > 0 && itemIds[taskIndex] != 37)
                continue;
            removeAt(itemIds, taskIndex);
            --taskIndex;
            // sellAmount goes down once per removal, but never below zero.
            if (sellAmount <= 0) continue;
            --sellAmount;
        }
    }

    private void setAllFlags(int bit) {
        // With 1 every flag becomes 1 and with 0 every flag becomes 0. Any other value leaves the
        // array unchanged.
        for (int i = 0; i < quizCardStates.length; ++i) {
            if (quizCardStates[i] == 0 && bit == 1) {
                quizCardStates[i] = 1;
            }
            if (bit != 0 || quizCardStates[i] == 0) continue;
            quizCardStates[i] = 0;
        }
    }

    private void shufflePositions() {
        // One draw in 0..99 decides both the reward tier and, below, which quizItemPool entries fill the
        // other positions.
        int rewardRoll = Math.abs(random.nextInt()) % 100;
        int firstRewardPos = Math.abs(random.nextInt()) % 9;
        int secondRewardPos = Math.abs(random.nextInt()) % 9;
        // firstRewardPos, secondRewardPos and thirdRewardPos end up as three distinct positions in 0..8.
        while (secondRewardPos == firstRewardPos) {
            secondRewardPos = Math.abs(random.nextInt()) % 9;
        }
        int thirdRewardPos = rewardRoll % 9;
        while (thirdRewardPos == firstRewardPos || thirdRewardPos == secondRewardPos) {
            thirdRewardPos = Math.abs(random.nextInt()) % 9;
        }
        // Column 1 holds ascending thresholds, and both ends are inclusive, so a boundary value
        // goes to the lower tier. With thresholds {0, 50, 80}, 50 picks tier 0, 60 picks tier 1,
        // and 90 matches no range and falls to the last tier.
        for (int tier = 0; tier < lotteryRewardTable.length; ++tier) {
            if (tier == lotteryRewardTable.length - 1) {
                lotteryResult[0][0] = lotteryRewardTable[tier][0];
                lotteryResult[0][1] = tier;
                break;
            }
            if (rewardRoll < lotteryRewardTable[tier][1] || rewardRoll > lotteryRewardTable[tier + 1][1])
                continue;
            lotteryResult[0][0] = lotteryRewardTable[tier][0];
            lotteryResult[0][1] = tier;
            break;
        }
        // The three rolled positions always show the chosen reward. Every other position draws
        // without replacement from quizItemPool[0..8-i]. quizItemPool therefore needs at least 10 entries, and
        // quizCardItems may hold at most 9 so that 9 - i stays positive.
        for (int i = 0; i < quizCardItems.length; ++i) {
            if (firstRewardPos == i || secondRewardPos == i || thirdRewardPos == i) {
                quizCardItems[i] = lotteryResult[0][0];
                continue;
            }
            int randomIndex = rewardRoll % (9 - i);
            // A drawn value equal to the reward is swapped with quizItemPool[9], so quizItemPool[9] serves as
            // the spare value.
            if (quizItemPool[randomIndex] == lotteryResult[0][0]) {
                quizItemPool[randomIndex] = quizItemPool[9];
                quizItemPool[9] = lotteryResult[0][0];
            }
            quizCardItems[i] = quizItemPool[randomIndex];
            // The used value moves to the end of the shrinking pool so it is not drawn again.
            quizItemPool[randomIndex] = quizItemPool[8 - i];
            quizItemPool[8 - i] = quizCardItems[i];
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
            if (albumEntries[slot] == cardIds[holderId]) {
                return;
            }
            if (albumEntries[slot] != -1) continue;
            albumEntries[slot] = cardIds[holderId];
            ++collectedCount;
            return;
        }
    }

    public final int countTaskProgress(int counterIndex, int targetId) {
        // A requirement id of 100 or more packs a counter and a holder. For 305, the counter is
        // 305 / 100 - 1 = 2 and the holder is 5. Only the first requirement of the selected task
        // is matched.
        if (selectedTask != -1 && missionData[2][selectedTask][0] >= 100
            && missionData[2][selectedTask][0] / 100 - 1 == counterIndex
            && missionData[2][selectedTask][0] % 100 == targetId) {
            ++game.itemBank.counters[counterIndex];
            return 0;
        }
        return -1;
    }

    public final boolean meetsRequirements(int taskIndex) {
        // The task is left at state 1 whenever a requirement fails, and it reaches 2 only after
        // all of them pass.
        game.itemBank.entries[taskIndex].status = 1;
        for (int i = 0; i < missionData[2][taskIndex].length; ++i) {
            if (missionData[2][taskIndex][i] < 100) {
                if (game.tileMap.cells[0][0].amounts[missionData[2][taskIndex][i]] < missionData[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (missionData[2][taskIndex][i] >= 100 && missionData[2][taskIndex][i] < 200) {
                if (game.itemBank.counters[0] < missionData[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (missionData[2][taskIndex][i] >= 400 && missionData[2][taskIndex][i] < 500) {
                if (missionData[2][taskIndex][i] == 400) {
                    // When actor 25 is absent, this requirement counts as met.
                    if (game.tileMap.cells[25] != null && game.tileMap.cells[25][0].skills[skillBase + 0] < missionData[0][taskIndex][i]) {
                        return false;
                    }
                    continue;
                }
                if (game.tileMap.cells[0] != null && game.tileMap.cells[0][0].stats[41] < missionData[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            if (missionData[2][taskIndex][i] >= 600) {
                // This is an integer percentage: 5 cards out of 21 slots gives 23.
                if (collectedCount * 100 / albumEntries.length < missionData[0][taskIndex][i]) {
                    return false;
                }
                continue;
            }
            // The remaining ranges (200-399 and 500-599) compare counter id / 100 - 1. For
            // example, 250 reads counters[1] and 501 reads counters[4].
            if (game.itemBank.counters[missionData[2][taskIndex][i] / 100 - 1] >= missionData[0][taskIndex][i]) continue;
            return false;
        }
        game.itemBank.entries[taskIndex].status = 2;
        return true;
    }

    private void completeTask(int taskIndex) {
        // Only a task that meetsRequirements marked 2 pays out.
        if (game.itemBank.entries[taskIndex].status != 2) {
            pruneEmptyItems();
            return;
        }
        rewardIndex = taskIndex;
        // Costs are taken before rewards are added. A task that needs and rewards the same item
        // ends with held - needed + reward.
        for (int i = 0; i < missionData[2][taskIndex].length; ++i) {
            if (missionData[2][taskIndex][i] < 100) {
                game.tileMap.cells[0][0].amounts[missionData[2][taskIndex][i]] -= missionData[0][taskIndex][i];
                pruneEmptyItems();
                continue;
            }
            if (missionData[2][taskIndex][i] < 200) {
                game.itemBank.counters[0] = 0;
                continue;
            }
            // Any other requirement resets counter id / 100 - 1 to zero, including the 4xx and 6xx
            // ranges.
            game.itemBank.counters[missionData[2][taskIndex][i] / 100 - 1] = 0;
        }
        for (int i = 0; i < missionData[3][taskIndex].length; ++i) {
            if (missionData[3][taskIndex][i] < 100) {
                if (game.tileMap.cells[0][0].amounts[missionData[3][taskIndex][i]] <= 0) {
                    // addItem runs only when the item goes from none to some.
                    addItem(missionData[3][taskIndex][i]);
                }
                game.tileMap.cells[0][0].amounts[missionData[3][taskIndex][i]] += missionData[1][taskIndex][i];
                continue;
            }
            if (missionData[3][taskIndex][i] < 200) {
                game.tileMap.petStatus = 2;
                continue;
            }
            // This writes at index collectedCount with no duplicate check. It relies on
            // collectedCount pointing at the first free slot.
            albumEntries[collectedCount] = missionData[3][taskIndex][i] % 100;
            ++collectedCount;
        }
        selectedTask = -1;
        game.itemBank.entries[taskIndex].status = 3;
        // The last task unlocks nothing and leaves offeredTask unchanged.
        if (taskIndex != game.itemBank.entries.length - 1) {
            game.itemBank.entries[taskIndex + 1].status = 0;
            offeredTask = taskIndex + 1;
        }
        pruneEmptyItems();
    }

    private void openDialogBox() {
        // This runs once per dialog. It runs again only after updateFade puts dialogMode back to
        // 2.
        if (phase == 3 && dialogMode == 2) {
            dialogMode = 1;
            resetDialog();
        }
    }

    private boolean canAdvanceFrame() {
        // This arms a step only when a next column exists, its icon differs, and no step is
        // pending. advanceFrame then moves by exactly one column.
        if (dialogLine != portraitIds[dialogIndex].length - 1 && !dialogBusy &&
            portraitIds[dialogIndex][dialogLine] != portraitIds[dialogIndex][dialogLine + 1]) {
            dialogBusy = true;
            return true;
        }
        return false;
    }

    private void advanceFrame() {
        if (dialogBusy) {
            ++dialogLine;
            dialogBusy = false;
        }
    }

    private void tickAnimation(int maxFrame) {
        animTick++;
        // dialogArrowFrame flips between 0 and 1 every maxFrame calls. With maxFrame 5, it flips on the
        // fifth call.
        if (animTick >= maxFrame) {
            animTick = 0;
            dialogArrowFrame++;
            dialogArrowFrame %= 2;
        }
    }

    private void updateFade() {
        if (dialogDone) {
            dialogCount += 3;
            // On the fifth call, dialogCloseTicks exceeds 4 and the screen returns to phase 0 on
            // gameScene.
            if (++dialogCloseTicks > 4) {
                dialogCount = 0;
                dialogMode = 2;
                dialogCloseTicks = 0;
                dialogDone = false;
                phase = 0;
                currentScene = gameScene;
            }
        }
    }

    private void drawTaskDetails(Graphics graphics, int index, int offered) {
        for (int j = 0; j < missionData[2][index].length; ++j) {
            if (missionData[2][index][j] < 100) {
                game.drawImageAt(game.effects.itemImages[missionData[2][index][j]], 64 + j * 40, 69,
                                 0, 0, 0);
                // With offered 0, the row shows the held amount and the needed amount.
                // Otherwise it shows only the needed amount. Columns are 40 pixels apart.
                if (offered == 0) {
                    drawNumber(graphics,
                               game.tileMap.cells[0][0].amounts[missionData[2][index][j]],
                               94 + j * 40,
                               74,
                               9,
                               9,
                               game.effects.numberImages[0]);
                    game.drawImageAt(icons[96], 122 + 40 * j, 74, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[95], 115 + (j * 40), 74, 0, 0, 0);
                }
                drawNumber(graphics, missionData[0][index][j], 130 + j * 40, 74, 9, 9, game.effects.numberImages[0]);
                continue;
            }
            if (missionData[2][index][j] < 200) {
                // Requirement ids in 100..199 pick the image through cardIds, not directly.
                game.drawImageAt(cardImages[cardIds[missionData[2][index][j] - 100]], 64 + j * 40,
                                 69, 0, 0, 0);
                if (offered == 0) {
                    drawNumber(graphics, game.itemBank.counters[0], 94 + (j * 40), 74, 9, 9, game.effects.numberImages[0]);
                    game.drawImageAt(icons[96], 122 + (j * 40), 74, 0, 0, 0);
                } else {
                    game.drawImageAt(icons[95], 115 + 40 * j, 74, 0, 0, 0);
                }
                drawNumber(graphics, missionData[0][index][j], 131 + (j * 40), 74, 9, 9, game.effects.numberImages[0]);
                continue;
            }
            if (missionData[2][index][j] < 300) {
                drawWrappedText(graphics,
                                "与" + this.jobTitles[missionData[2][index][j] - 275]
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
            if (missionData[2][index][j] < 400) {
                if (missionData[2][index][j] == 314) {
                    drawWrappedText(graphics, "通过火焰哨卡", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (missionData[2][index][j] == 319) {
                    drawWrappedText(graphics, "通过隐秘通道", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (missionData[2][index][j] == 323) {
                    drawWrappedText(graphics, "走出云层迷宫", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (missionData[2][index][j] != 324) continue;
                drawWrappedText(graphics, "通过空中回廊地带", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (missionData[2][index][j] < 500) {
                if (missionData[2][index][j] == 400) {
                    if (skillBase == 0) {
                        drawWrappedText(graphics, "宠物学习开锁技能", 64, 74, 180, 0, 0x4, 0, 0);
                        continue;
                    }
                    drawWrappedText(graphics, "宠物学习时间技能", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                drawWrappedText(graphics, "将火焰等级升到2级", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (missionData[2][index][j] < 600) {
                if (missionData[2][index][j] == 500) {
                    drawWrappedText(graphics, "玩1次小游戏", 64, 74, 180, 0, 0x4, 0, 0);
                    continue;
                }
                if (missionData[2][index][j] != 501) continue;
                drawWrappedText(graphics, "成功赢1次小游戏", 64, 74, 180, 0, 0x4, 0, 0);
                continue;
            }
            if (missionData[2][index][j] < 600) continue;
            drawWrappedText(graphics,
                            "收集图鉴" + missionData[0][index][j] + "%以上",
                            64,
                            74,
                            180,
                            0,
                            0x4,
                            0,
                            0);
        }
        drawWrappedText(graphics, missionDescs[index], 30, 68 + 68, 180, 0, 0x8, 0, 0);
        if (offered == 0) {
            game.drawImageAt(icons[48], 2, 303, 0, 0, 0);
        } else {
            game.drawImageAt(icons[47], 2, 303, 0, 0, 0);
        }
        for (int k = 0; k < missionData[3][index].length; ++k) {
            if (missionData[3][index][k] < 100) {
                game.drawImageAt(game.effects.itemImages[missionData[3][index][k]], 64 + 40 * k, 101,
                                 0, 0, 0);
                game.drawImageAt(icons[95], 115 + (k * 40), 106, 0, 0, 0);
                drawNumber(graphics, missionData[1][index][k], 130 + 40 * k, 106, 9, 9, game.effects.numberImages[0]);
                continue;
            }
            if (missionData[3][index][k] < 200) {
                // Rewards in 100..199 use the id itself as the icons index. Rewards from 300 up
                // draw nothing.
                game.drawImageAt(icons[missionData[3][index][k]], 64 + k * 40, 101, 0, 0, 0);
                drawTextColored(graphics, "\u83b7\u5f97\u5ba0\u7269", 106 + k * 40, 106, 0, 0);
                continue;
            }
            if (missionData[3][index][k] < 300) {
                game.drawImageAt(cardImages[missionData[3][index][k] - 200], 64 + k * 40, 101,
                                 0, 0, 0);
                drawTextColored(graphics, "获得图鉴", 96 + k * 40, 106, 0x0, 0x0);
            }
        }
    }

    private void drawCursor(int x, int y, int w, int h, int side, int bob) {
        // Sides 0 to 3 place the 10x14 pointer left, right, above or below the box. The -7
        // centres it, and bob offsets it for animation. Any other side draws nothing.
        switch (side) {
        case 0: {
            game.drawImageAt(icons[32], x - 7, y - 7 + h / 2, 0, -bob, 0);
            return;
        }
        case 1: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x + w - 3, y - 7 + h / 2, 0, 2, bob, 0);
            return;
        }
        case 2: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x - 7 + w / 2, y - 7, 0, 5, 0, -bob);
            return;
        }
        case 3: {
            game.drawSprite(icons[32], 0, 0, 10, 14, x - 7 + w / 2, y - 3 + h, 0, 6, 0, bob);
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
            ++animStepTicks;
            if (animStepTicks >= actionData[animSequence][animStep][0]) {
                ++animStep;
                animStepTicks = 0;
                if (animStep >= actionData[animSequence].length) {
                    switch (animPhase) {
                    case 0: {
                        animPhase = 1;
                        animSequence = 1;
                        break;
                    }
                    case 1: {
                        animPhase = 2;
                        animSequence = 1;
                        break;
                    }
                    case 2: {
                        animPhase = 3;
                        animSequence = 2;
                        break;
                    }
                    case 3: {
                        animSequence = 3;
                        animPhase = 4;
                        break;
                    }
                    case 5: {
                        animSequence = 4;
                        phase = 5;
                        // The main menu is loaded on first use and reused afterwards.
                        if (mainMenuScene == null) {
                            mainMenuScene = loadScene(menuNames[23]);
                        }
                        currentScene = mainMenuScene;
                        currentScene.reset();
                        if (game.savedVersion == 1) {
                            menuCursor = 1;
                        }
                        break;
                    }
                    default:
                        break;
                    }
                    animStepTicks = 0;
                    animStep = 0;
                    // animSequence is clamped so actionData[animSequence] stays valid.
                    if (animSequence >= actionData.length) {
                        animSequence = actionData.length - 1;
                        animStepTicks = 0;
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

    private void drawScene(Graphics graphics) {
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
        for (int i = 0; i < particles.length; i += 4) {
            if (particles[2 + i] >= particles[3 + i]) continue;
            game.drawImageAt(effectImages[4],
                             particles[i],
                             particles[i + 1],
                             0,
                             0,
                             0);
        }
        // Phase 1 skips the dungeon layers and instead fills the screen white.
        if (animSequence < actionData.length && animPhase != 1) {
            for (int i = 0; i < frameData[actionData[animSequence][animStep][1]].length; ++i) {
                if (frameData[actionData[animSequence][animStep][1]][i][3] == 0) {
                    game.drawSprite(effectImages[moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][0]],
                                    moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][1],
                                    moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][2],
                                    moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][3],
                                    moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][4],
                                    0,
                                    320,
                                    0,
                                    0,
                                    frameData[actionData[animSequence][animStep][1]][i][1],
                                    frameData[actionData[animSequence][animStep][1]][i][2]);
                    continue;
                }
                if (frameData[actionData[animSequence][animStep][1]][i][3] != 4) continue;
                game.drawSprite(effectImages[moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][0]],
                                moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][1],
                                moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][2],
                                moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][3],
                                moduleData[frameData[actionData[animSequence][animStep][1]][i][0]][4],
                                0,
                                320,
                                0,
                                2,
                                frameData[actionData[animSequence][animStep][1]][i][1],
                                frameData[actionData[animSequence][animStep][1]][i][2]);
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
        for (int i = 0; i < particles.length; i += 4) {
            // A finished particle respawns at x 120..239, y 0..119. With a limit of 0, it respawns
            // every tick and is never drawn.
            if (particles[2 + i] >= particles[3 + i]) {
                particles[i] = Math.abs(random.nextInt()) % 120 + 120;
                particles[1 + i] = Math.abs(random.nextInt()) % 120;
                particles[2 + i] = 0;
                continue;
            }
            // It moves 4 + limit pixels left and down per tick. Its counter only advances once x
            // reaches 0.
            particles[i] -= 4 + particles[3 + i];
            particles[1 + i] += 4 + particles[3 + i];
            if (particles[i] > 0) continue;
            ++particles[2 + i];
        }
    }

    private void updateLoadProgress() {
        ++game.loadStep;
        // The first branch leaves loadStep counting, while the second resets it for the fade.
        if (game.loadStep >= 60) {
            if (game.menu.currentSlot == 0 && game.menu.slotLevels[game.menu.currentSlot] < 2) {
                game.screenState = 2;
            } else {
                game.screenState = 5;
                game.fadingIn = true;
                game.loadStep = 0;
            }
            currentScene = gameScene;
        }
    }

    private void cycleAnimFrame() {
        ++cycleFrame;
        if (cycleFrame >= 6) {
            cycleFrame = 0;
        }
    }

    private void resetSelection() {
        subState = 0;
        // confirmChoice is the yes/no cursor index in drawDialog, so 0 places it on the first option.
        confirmChoice = 0;
        buyAmount = 1;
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
    private static void removeAt(int[] a, int index) {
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

    private int getStat(int row, int instance, int stat) {
        return game.tileMap.cells[row][instance].stats[stat];
    }

    private void drawDialog(Graphics graphics, String message, int baseColor, int mode) {
        // Mode 0 draws nothing and mode 6 draws only the panel. Mode 1 shows buyAmount between
        // arrows, and modes 2 and 5 add the yes/no choice.
        if (mode == 0) {
            return;
        }
        popupPanel.render(graphics, 0, 0);
        if (mode != 6) {
            drawWrappedText(graphics, message, 120, 120, 170, 0, 5, baseColor, 0x21);
        }
        if (mode == 1) {
            drawWrappedText(graphics,
                            "" + buyAmount,
                            120, 142, 170, 0, 5, baseColor, 0x21);
            drawCursor(102, 122, 36, 18, 0, bobFrame);
            drawCursor(102, 122, 36, 18, 1, bobFrame);
        } else if (mode == 2 || mode == 5) {
            drawTextColored(graphics, "是", 90, 130, 0, 0);
            drawTextColored(graphics, "否", 150, 130, 0, 0);
            // The cursor sits at x 84 for index 0 and x 144 for index 1.
            drawCursor(84 + 60 * confirmChoice, 130, selectorWidth, 18, 0, bobFrame);
            drawCursor(84 + 60 * confirmChoice, 130, selectorWidth, 18, 1, bobFrame);
        }
    }

    private void drawMessage(Graphics graphics, String message, int colour) {
        popupPanel.render(graphics, 0, 0);
        drawWrappedText(graphics, message, 120, 120, 170, 0, 5, colour, 0x21);
    }

    public final void renderMessage(Graphics graphics) {
        if (inputLocked) {
            messageTick++;
            // With isSkillActive, the tick falls back to 7 and the message keeps showing.
            // Otherwise it clears after messageDuration ticks.
            if (messageTick > messageDuration) {
                if (isSkillActive) {
                    messageTick = 7;
                } else {
                    messageTick = 0;
                    inputLocked = false;
                }
            }
            drawMessage(graphics, lockedMessage, 0);
            // The full 240x320 clip is set again after the message.
            graphics.setClip(0, 0, 240, 320);
        }
    }
    // Game flow state: battle entry, task tracking, inventory counting, and the HUD drawing
    // helpers for text, numbers and task lists.


    public static void setMenuItem(Scene parent, String name, String text, int value) {
        Scene child = parent.findChild(name);
        // A missing child is silently skipped.
        if (null != child) {
            child.setText(text);
            child.setColour(value);
        }
    }

    public final void setMenuLabels(String[] labels, int index) {
        this.levelNames = labels;
        this.levelTitleIndex = index;
    }

    private void stepBattleEntry() {
        switch (this.battleStep) {
            case 0:
                // Step 0 arms a 30-tick delay. The screen switch happens on a later call in step
                // 1.
                this.battleStep = 1;
                this.levelTitleTimer = 30;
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
                this.currentScene = this.gameScene;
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
                        if (this.game.tileMap.cells[0][0].amounts[37] >= 100000) {
                            this.game.tileMap.cells[0][0].amounts[37] = 99999;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }

    // Chooses where the guide arrow points (arrowTarget) and how it is drawn (iconState).
    private void updateIndicator() {
        // iconTimer 10 means idle. Starting an indicator sets it to 4, and it then counts down by
        // one per call until it stops at 0.
        if (this.iconTimer < 10 && this.iconTimer > 0) {
            this.iconTimer--;
        }
        // Levels 9 and 24 always show the right-edge arrow.
        if (this.game.level != 9 && this.game.level != 24) {
            if ((this.game.level == 5 && this.game.tileMap.cells[21][0].stats[1] == 14) || (this.game.level == 10 && this.game.tileMap.cells[22][0].stats[1] == 14) || (this.game.level == 15 && this.game.tileMap.cells[23][0].stats[1] == 14) || (this.game.level == 20 && this.game.tileMap.cells[20][0].stats[1] == 14) || (this.game.level == 25 && this.game.tileMap.cells[24][0].stats[1] == 14)) {
                // arrowTarget picks the target: 0 means an edge arrow only, 1 is cell 80, 2 is cell
                // 79, 3 is cell 78, 4 is cell 75, and 5 means none.
                this.arrowTarget = 0;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                // Level 20 always uses the left-edge arrow.
                if (this.game.level == 20) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[1] == 3 && this.game.menu.progress[2] == 0 && this.game.tileMap.cells[80] != null) {
                this.arrowTarget = 1;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.tileMap.cells[80][0].activated) {
                    this.iconState = 2;
                }
                // When the target is not yet activated and the player's x (cell 0) is past it, the
                // arrow switches to the left edge.
                if (!this.game.tileMap.cells[80][0].activated && this.game.tileMap.cells[0][0].stats[8] > this.game.tileMap.cells[80][0].stats[8]) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[2] == 3 && this.game.menu.progress[3] == 0 && this.game.tileMap.cells[79] != null) {
                this.arrowTarget = 2;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.tileMap.cells[79][0].activated) {
                    this.iconState = 2;
                }
                if (!this.game.tileMap.cells[79][0].activated && this.game.tileMap.cells[0][0].stats[8] > this.game.tileMap.cells[79][0].stats[8]) {
                    this.iconState = 0;
                }
            } else if (this.game.menu.progress[7] == 3 && this.game.menu.progress[8] == 0 && this.game.tileMap.cells[80] != null) {
                this.arrowTarget = 1;
                this.iconState = 1;
                if (this.iconTimer == 10) {
                    this.iconTimer = 4;
                }
                if (this.game.tileMap.cells[80][0].activated) {
                    this.iconState = 2;
                }
                if (!this.game.tileMap.cells[80][0].activated && this.game.tileMap.cells[0][0].stats[8] > this.game.tileMap.cells[80][0].stats[8]) {
                    this.iconState = 0;
                }
            } else {
                if (this.selectedTask != -1 && this.game.itemBank.entries[this.selectedTask].status == 1 && this.missionData[2][this.selectedTask][0] > 200 && this.missionData[2][this.selectedTask][0] < 300) {
                    if (this.iconTimer == 10) {
                        this.iconTimer = 4;
                    }
                    this.iconState = 2;
                    // Talk tasks point at the matching cell. Any other code from 201 to 299 keeps
                    // the previous arrowTarget.
                    switch (this.missionData[2][this.selectedTask][0]) {
                        case 275:
                            this.arrowTarget = 4;
                            return;
                        case 278:
                            this.arrowTarget = 3;
                            return;
                        case 279:
                            this.arrowTarget = 2;
                            break;
                        default:
                            break;
                    }
                    return;
                }
                // No target applies, so the indicator is hidden and the timer is returned to idle.
                this.arrowTarget = 5;
                this.iconState = 5;
                this.iconTimer = 10;
            }
        } else {
            this.arrowTarget = 0;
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
                this.game.drawSprite(this.game.effects.sprites[4], 0, 0, 17, 16, this.bobFrame + 10, 153, 0, 5, 0, 0);
                return;
            case 1:
                this.game.drawSprite(this.game.effects.sprites[4], 0, 0, 17, 16, this.bobFrame + 215, 153, 0, 6, 0, 0);
                return;
            case 2:
                if (null != this.game.tileMap.cells[80]) {
                    if (this.arrowTarget == 1) {
                        // stats[8] and stats[9] are used as world x and y. The arrow floats 80
                        // pixels above the target and bobs with bobFrame.
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.tileMap.cells[80][0].stats[8] - this.game.camera.x) + 10, (this.game.tileMap.cells[80][0].stats[9] - this.game.camera.y) - 80 + this.bobFrame, 0, 0, 0);
                        return;
                    } else if (this.arrowTarget == 2) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.tileMap.cells[79][0].stats[8] - this.game.camera.x) + 6, (this.game.tileMap.cells[79][0].stats[9] - this.game.camera.y) - 80 + this.bobFrame, 0, 0, 0);
                        return;
                    } else if (this.arrowTarget == 3) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.tileMap.cells[78][0].stats[8] - this.game.camera.x) + 6, (this.game.tileMap.cells[78][0].stats[9] - this.game.camera.y) - 80 + this.bobFrame, 0, 0, 0);
                        return;
                    } else if (this.arrowTarget == 4) {
                        this.game.drawImageAt(this.game.effects.sprites[4], (this.game.tileMap.cells[75][0].stats[8] - this.game.camera.x) + 6, (this.game.tileMap.cells[75][0].stats[9] - this.game.camera.y) - 80 + this.bobFrame, 0, 0, 0);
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
                if (this.game.itemBank.entries[this.selectedTask].status == 1 && this.game.effects.switches[0].state == 0) {
                    this.game.effects.switches[0].state = 1;
                    return;
                }
                return;
            case 1:
                if (this.game.itemBank.entries[this.selectedTask].status == 1 && this.game.effects.switches[1].state == 0) {
                    this.game.effects.switches[1].state = 1;
                    this.game.tileMap.cells[TileMap.FLOWER][0].stats[1] = 0;
                    return;
                }
                return;
            case 2:
                if (this.game.itemBank.entries[this.selectedTask].status == 1) {
                    this.game.tileMap.cells[2][0].stats[1] = 0;
                    this.game.tileMap.cells[2][0].stats[3] = 1;
                    this.game.tileMap.cells[2][0].active = false;
                    return;
                }
                return;
            case 3:
                if (this.game.itemBank.entries[this.selectedTask].status == 1) {
                    this.game.tileMap.cells[14][0].stats[1] = 0;
                    this.game.tileMap.cells[14][0].stats[3] = 1;
                    this.game.tileMap.cells[14][0].active = false;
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
            if (this.game.itemBank.entries[this.selectedTask].status == 2 && this.lastCompletedTask != this.selectedTask) {
                this.confirmText = "任务已完成";
                this.messageTimer = 50;
                this.lastCompletedTask = this.selectedTask;
            }
        }
    }

    public final void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor) {
        // The four diagonal copies in the dark colour form the outline. The white copy must be
        // drawn last so it sits on top.
        drawTextColored(graphics, text, x - 1, y + 1, 997083, anchor);
        drawTextColored(graphics, text, x - 1, y - 1, 997083, anchor);
        drawTextColored(graphics, text, x + 1, y + 1, 997083, anchor);
        drawTextColored(graphics, text, x + 1, y - 1, 997083, anchor);
        drawTextColored(graphics, text, x, y, 16777215, anchor);
    }

    private void drawTaskRequirements(Graphics graphics) {
        if (this.messageTimer > 0) {
            drawOutlinedText(graphics, this.confirmText, 120, 120, 33);
        }
        // requirementRow is reused as the row index, so rows restart at requirementTop and step down 25
        // pixels on every draw. missionData[2] holds the requirement codes and
        // missionData[0] the target amounts.
        this.requirementRow = 0;
        if (this.selectedTask != -1) {
            for (int i = 0; i < this.missionData[2][this.selectedTask].length; i++) {
                if (this.missionData[2][this.selectedTask][i] < 100) {
                    if (this.game.tileMap.cells[0][0].amounts[this.missionData[2][this.selectedTask][i]] < 10) {
                        // Codes below 100 are item ids into counts. The icon moves further left as
                        // the count gains digits, so it clears the count text, which is
                        // right-aligned at x 238 (anchor 24 is RIGHT|TOP).
                        this.game.drawImageAt(this.game.effects.itemImages[this.missionData[2][this.selectedTask][i]], 200, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    } else if (this.game.tileMap.cells[0][0].amounts[this.missionData[2][this.selectedTask][i]] < 100) {
                        this.game.drawImageAt(this.game.effects.itemImages[this.missionData[2][this.selectedTask][i]], 190, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    } else if (this.game.tileMap.cells[0][0].amounts[this.missionData[2][this.selectedTask][i]] < 1000) {
                        this.game.drawImageAt(this.game.effects.itemImages[this.missionData[2][this.selectedTask][i]], 170, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    } else {
                        this.game.drawImageAt(this.game.effects.itemImages[this.missionData[2][this.selectedTask][i]], 160, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    }
                    drawOutlinedText(graphics, new StringBuffer().append("").append(this.game.tileMap.cells[0][0].amounts[this.missionData[2][this.selectedTask][i]]).append("/").append(this.missionData[0][this.selectedTask][i]).toString(), 238, this.requirementTop + (this.requirementRow * 25), 24);
                } else if (this.missionData[2][this.selectedTask][i] < 200) {
                    if (this.game.itemBank.counters[0] < 10) {
                        // Codes 100 to 199 pick a card image through cardIds. The count shown is
                        // always itemBank.counters[0], whichever card is named.
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.missionData[2][this.selectedTask][i] - 100]], 200, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    } else if (this.game.itemBank.counters[0] < 100) {
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.missionData[2][this.selectedTask][i] - 100]], 190, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    } else {
                        this.game.drawImageAt(this.cardImages[this.cardIds[this.missionData[2][this.selectedTask][i] - 100]], 170, this.requirementTop + (this.requirementRow * 25), 24, 0, 0);
                    }
                    drawOutlinedText(graphics, new StringBuffer().append("").append(this.game.itemBank.counters[0]).append("/").append(this.missionData[0][this.selectedTask][i]).toString(), 238, this.requirementTop + (this.requirementRow * 25), 24);
                } else if (this.missionData[2][this.selectedTask][i] < 300) {
                    // Codes 200 to 299 index jobTitles from 275, so only codes 275 to 280 have a
                    // title.
                    drawOutlinedText(graphics, new StringBuffer().append("和").append(this.jobTitles[this.missionData[2][this.selectedTask][i] - 275]).append("对话").toString(), 238, this.requirementTop + (this.requirementRow * 25), 24);
                } else if (this.missionData[2][this.selectedTask][i] < 400) {
                    if (this.missionData[2][this.selectedTask][i] == 314) {
                        drawOutlinedText(graphics, "通过火焰哨卡", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    } else if (this.missionData[2][this.selectedTask][i] == 319) {
                        drawOutlinedText(graphics, "通过隐秘通道", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    } else if (this.missionData[2][this.selectedTask][i] == 323) {
                        drawOutlinedText(graphics, "走出云层迷宫", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    } else if (this.missionData[2][this.selectedTask][i] == 324) {
                        drawOutlinedText(graphics, "通过空中回廊", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    }
                } else if (this.missionData[2][this.selectedTask][i] < 500) {
                    if (this.missionData[2][this.selectedTask][i] == 400) {
                        if (this.skillBase == 0) {
                            drawOutlinedText(graphics, "学习开锁技能", 238, this.requirementTop + (this.requirementRow * 25), 24);
                        } else {
                            drawOutlinedText(graphics, "学习时间技能", 238, this.requirementTop + (this.requirementRow * 25), 24);
                        }
                    } else {
                        drawOutlinedText(graphics, "升级火焰等级", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    }
                } else if (this.missionData[2][this.selectedTask][i] < 600) {
                    if (this.missionData[2][this.selectedTask][i] == 500) {
                        drawOutlinedText(graphics, "玩1次小游戏", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    } else if (this.missionData[2][this.selectedTask][i] == 501) {
                        drawOutlinedText(graphics, "赢1次小游戏", 238, this.requirementTop + (this.requirementRow * 25), 24);
                    }
                } else if (this.missionData[2][this.selectedTask][i] >= 600) {
                    if (this.collectedCount == 0) {
                        drawOutlinedText(graphics, new StringBuffer().append("图鉴收集: ").append(this.collectedCount).append("/").append(this.missionData[0][this.selectedTask][i]).toString(), 238, this.requirementTop + (this.requirementRow * 25), 24);
                    } else {
                        // Shows collection progress as a percentage of 22 entries. Example: 11
                        // collected gives 50. The zero branch above prints the same 0.
                        drawOutlinedText(graphics, new StringBuffer().append("图鉴收集: ").append((this.collectedCount * 100) / 22).append("/").append(this.missionData[0][this.selectedTask][i]).toString(), 238, this.requirementTop + (this.requirementRow * 25), 24);
                    }
                }
                this.requirementRow++;
            }
        }
    }

    // Number of lines the text needs when wrapped to the given pixel width.
    private int countLines(String text, int width) {
        // This is a character count per line, not a pixel width: the given width divided by the
        // width of one full-width CJK glyph. A width narrower than one glyph makes this zero, and
        // the modulo below then throws ArithmeticException.
        int charWidth = width / this.game.font.charWidth('我');
        // Rounds up. Example: 25 characters at 12 per line need 3 lines.
        return text.length() % charWidth == 0 ? text.length() / charWidth : (text.length() / charWidth) + 1;
    }

    public final void drawWrappedText(Graphics graphics, String text, int x, int y, int width, int firstLine, int maxLines, int color, int anchor) {
        graphics.setColor(color);
        int charWidth = width / this.game.font.charWidth('我');
        int height = this.game.font.getHeight();
        for (int line = 0; line < maxLines; line++) {
            // firstLine is the first wrapped line to show and maxLines the most lines to show. Once a line
            // would start past the end of the string, drawing stops. The last line draws only the
            // characters that remain.
            if ((line + firstLine) * charWidth + charWidth > text.length()) {
                if (text.length() - (charWidth * (line + firstLine)) <= 0) {
                    return;
                }
                // Rows are spaced one pixel more than the font height.
                graphics.drawSubstring(text, (line + firstLine) * charWidth, text.length() - ((line + firstLine) * charWidth), x, y + ((height + 1) * line), anchor);
            } else {
                graphics.drawSubstring(text, (line + firstLine) * charWidth, charWidth, x, y + ((height + 1) * line), anchor);
            }
        }
    }

    // Draws a number digit by digit, clipping each digit out of a horizontal digit strip.
    public final void drawNumber(Graphics graphics, int value, int x, int y, int digitWidth, int digitHeight, Image image) {
        int digitCount = 1;
        int limit = 1;
        // Counts digits up to a maximum of five. A larger value loses its leading digits, because
        // the first modulo step keeps only the low five.
        for (int i = 0; i < 4; i++) {
            limit *= 10;
            if (value < limit) {
                break;
            }
            digitCount++;
        }
        for (int pos = 0; pos < digitCount; pos++) {
            // Drops the digits already drawn. Example: 305 with digitCount = 3 leaves 305, 5 and 5, and
            // dividing by 100, 10 and 1 gives the digits 3, 0, 5.
            value %= power(10, digitCount - pos);
            // Each digit gets a clip window digitWidth wide, with a one-pixel gap between windows. The
            // strip is shifted left by digitWidth times the digit, so only that digit's cell shows.
            graphics.setClip((pos * (digitWidth + 1)) + x, y, digitWidth, digitHeight);
            if (digitCount - 1 != 0) {
                graphics.drawImage(image, (x + (pos * (digitWidth + 1))) - (digitWidth * (value / power(10, (digitCount - pos) - 1))), y, 20);
            } else {
                // A single digit uses plain digitWidth spacing and anchor 0, which MIDP treats the same as
                // TOP|LEFT (20).
                graphics.drawImage(image, (x + (pos * digitWidth)) - (digitWidth * value), y, 0);
            }
        }
        // Restores the full 240x320 screen clip so later drawing is not confined to the last digit
        // window.
        graphics.setClip(0, 0, 240, 320);
    }

    // Draws a number right to left from separate digit images.
    private static void drawDigits(Graphics graphics, int value, int x, int y, int spacing, Image[] digitImages) {
        // Right-aligned at x, with each higher digit spacing further left. Only the low four digits
        // are drawn.
        graphics.drawImage(digitImages[value % 10], x, y, 0);
        if (value >= 10) {
            graphics.drawImage(digitImages[(value / 10) % 10], x - spacing, y, 0);
        }
        if (value >= 100) {
            graphics.drawImage(digitImages[(value / 100) % 10], x - (spacing * 2), y, 0);
        }
        if (value >= 1000) {
            graphics.drawImage(digitImages[(value / 1000) % 10], x - (spacing * 3), y, 0);
        }
    }

    public final void save() {
        try {
            this.game.saveGame();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int power(int base, int exponent) {
        int result = 1;
        // Any exponent below 1 returns 1.
        if (exponent == 0) {
            return 1;
        }
        if (exponent >= 1) {
            for (int k = 0; k < exponent; k++) {
                result *= base;
            }
        }
        return result;
    }

    private void exitToMenu() {
        this.phase = -1;
        // The main menu is loaded once and reused on later exits.
        if (this.mainMenuScene == null) {
            this.mainMenuScene = loadScene(this.menuNames[23]);
        }
        this.currentScene = this.mainMenuScene;
        // Clears the level data: tileMap.cells, itemIds and progress become null. Code that
        // reads them must not run until a level is loaded again.
        this.systemMenuScene = null;
        this.game.level = 0;
        this.game.selectedLevel = 0;
        this.game.tileMap.cells = null;
        this.itemIds = null;
        this.itemCount = 0;
        this.selectedTask = -1;
        this.game.menu.progress = null;
        this.game.menu.pendingMap = -1;
        resetState();
    }

    private void tickDialogTimer() {
        this.pendingDialogTicks++;
        // The pending dialog clears after 51 calls.
        if (this.pendingDialogTicks > 50) {
            this.pendingDialogTicks = 0;
            this.hasPendingDialog = false;
        }
    }

    public final void nextTip() {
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
                        this.game.tileMap.cells[0][0].amounts[this.itemIds[i]] = 0;
                    }
                }
            }
            pruneEmptyItems();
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
                        this.currentScene.cursor = 0;
                        if (this.chargeScene == null) {
                            this.chargeScene = loadScene(this.menuNames[26]);
                        }
                        this.currentScene = this.chargeScene;
                        this.chargeOption = 6;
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
            // musicFlag becomes 2 when the option is enabled and 0 otherwise. Both paths enter
            // phase 12 with loadingProgress reset.
            this.musicFlag = 2;
            this.phase = 12;
            this.loadingProgress = 0;
            return;
        }
        this.musicFlag = 0;
        this.phase = 12;
        this.loadingProgress = 0;
    }

    private void drawExitScreen() {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, 240, 320);
        // Modes 1 and 2 show the same promotional lines and differ only in the right soft-key
        // label. Mode 0 asks for exit confirmation.
        if (this.exitStep == 1) {
            this.game.graphics.drawImage(this.exitImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i = 0; i < this.exitTexts[0].length; i++) {
                this.game.graphics.drawString(this.exitTexts[0][i], 120, 50 + (i * 20), 17);
            }
            // Soft-key labels sit at the bottom corners: anchor 36 is LEFT|BOTTOM and 40 is
            // RIGHT|BOTTOM.
            this.game.graphics.drawString("确认", 2, 319, 36);
            this.game.graphics.drawString("退出", 240, 319, 40);
        } else if (this.exitStep == 0) {
            this.game.graphics.drawImage(this.exitImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i = 0; i < this.exitTexts[1].length; i++) {
                this.game.graphics.drawString(this.exitTexts[1][i], 120, 50 + (i * 20), 17);
            }
            this.game.graphics.drawString("是", 2, 319, 36);
            this.game.graphics.drawString("否", 240, 319, 40);
        } else if (this.exitStep == 2) {
            this.game.graphics.drawImage(this.exitImage, 120, 160, 3);
            this.game.graphics.setColor(16777215);
            for (int i = 0; i < this.exitTexts[0].length; i++) {
                this.game.graphics.drawString(this.exitTexts[0][i], 120, 50 + (i * 20), 17);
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

    // The return prompt (phase 1111) starts from a fresh yes/no selection.
    private void enterSubState() {
        resetSelection();
    }

    // The blink timer runs on every screen, in play (update) and in menus (updateMenu).
    private void updateAnimations() {
        // The timer counts up to 101 and then clears blinking, so a blink lasts 101 ticks in any phase.
        if (blinking) {
            blinkTimer++;
            if (blinkTimer > 100) {
                blinkTimer = 0;
                blinking = false;
            }
        }
    }

    // The first-boot screen (phase 27) asks whether to play with music.
    private void drawMusicPrompt() {
        this.game.graphics.setColor(0);
        this.game.graphics.fillRect(0, 0, 240, 320);
        this.game.graphics.setColor(16777215);
        this.game.graphics.drawString("是否开启音乐？", 120, 150, 17);
        this.game.graphics.drawString("是", 2, 319, 36);
        this.game.graphics.drawString("否", 240, 319, 40);
    }

    // The SMS charge pages that paint leaves out: for the charge screen (phase 4) and each screen
    // that offers a product itself, the step of each subState (reviveState in phase 26): 'o' the
    // offer (rewardPages), 'c' the send confirmation, 't' one of two SMS sent, 's' sending,
    // 'f' failed (retry), 'd' done, 'n' the licence notice; '.' is drawn by paint.
    private void drawChargeOffer(Graphics graphics) {
        String steps;
        int step = phase == 26 ? reviveState : subState;
        int product = 0;
        switch (phase) {
            case 4:
                steps = ".ocsdft..ocfds";
                product = chargeOption;
                break;
            case 7:
                steps = "..........odfcst";
                product = 4;
                break;
            case 8:
                steps = "........odfcst";
                product = upgradeChoice + 1;
                break;
            case 14:
                steps = "........odfcsnt.ocfds";
                product = subState < 15 ? 0 : 8;
                break;
            case 18:
                steps = "..............oodfccssf";
                product = 3;
                break;
            case 26:
                steps = inputLocked ? "" : ".o...df.cst";
                product = 5;
                break;
            case 28:
                steps = ".ocdfst";
                break;
            default:
                return;
        }
        if (step < 0 || step >= steps.length() || steps.charAt(step) == '.') {
            return;
        }
        // Products with two variants (gold and revive) choose one with up and down.
        int variant = actionIndex < rewardPages[product].length ? actionIndex : 0;
        switch (steps.charAt(step)) {
            case 'o':
                fillRectColor(graphics, 10, 30, 220, 260, 0xfff0c0);
                for (int v = 0; v < rewardPages[product].length && v < 2; v++) {
                    drawTextColored(graphics, rewardPages[product][v][0], 30, 40 + v * 20, v == variant ? 0xff0000 : 0, 0);
                }
                if (rewardPages[product].length > 1 && phase != 28 && phase != 14) {
                    drawCursor(18, 40 + variant * 20, 10, 14, 0, bobFrame);
                }
                drawWrappedText(graphics, rewardPages[product][variant][1], 25, 90, 190, 0, 9, 0, 0);
                drawTextColored(graphics, confirming ? "\u518d\u6309\u786e\u8ba4\u952e\u53d1\u9001\u77ed\u4fe1" : "\u6309\u786e\u8ba4\u952e\u8d2d\u4e70", 120, 270, 0xff0000, 33);
                return;
            case 'n':
                popupPanel.render(graphics, 0, 58);
                drawWrappedText(graphics, "\u5f00\u542f\u540e\u9762\u7684\u5173\u5361\u9700\u8981\u6b63\u7248\u9a8c\u8bc1\u3002", 120, 180, 200, 0, 2, 0, 33);
                return;
            case 's':
                popupPanel.render(graphics, 0, 58);
                drawTextColored(graphics, "\u6b63\u5728\u53d1\u9001\u77ed\u4fe1\u2026", 120, 195, 0, 33);
                return;
            case 'd':
                popupPanel.render(graphics, 0, 58);
                drawTextColored(graphics, product == 0 ? purchaseTexts[1] : "\u8d2d\u4e70\u6210\u529f", 120, 195, 0, 33);
                return;
            default:
                // The three popups accept with the left soft key on the chosen answer.
                popupPanel.render(graphics, 0, 58);
                if (steps.charAt(step) == 'c') {
                    drawWrappedText(graphics, "\u662f\u5426\u53d1\u9001\u77ed\u4fe1\u8d2d\u4e70\uff1f", 120, 180, 200, 0, 2, 0, 33);
                } else if (steps.charAt(step) == 't') {
                    drawWrappedText(graphics, purchaseTexts[0] + "\u662f\u5426\u53d1\u9001\u7b2c\u4e8c\u6761\uff1f", 120, 180, 200, 0, 2, 0, 33);
                } else {
                    drawWrappedText(graphics, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5\uff1f", 120, 180, 200, 0, 2, 0, 33);
                }
                drawTextColored(graphics, "\u786e\u5b9a", 84, 195, 0, 0);
                drawTextColored(graphics, "\u53d6\u6d88", 134, 195, 0, 0);
                drawCursor(popupChoice * 50 + 80, 195, selectorWidth + 6, 18, 0, bobFrame);
                drawCursor(popupChoice * 50 + 80, 195, selectorWidth + 6, 18, 1, bobFrame);
                return;
        }
    }
}
