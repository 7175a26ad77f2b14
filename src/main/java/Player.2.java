import java.util.Random;

/**
 * Holds the menu, battle, grid and animation state and the text and number tables for these
 * screens. The constructor fills the tables, stores game and resources, creates the loader and
 * dialog box, then calls init().
 */
public final class Player implements Renderable {
    public int tickCount = 0;

    public GameScreen game;

    public Camera resources;

    public HudPanel dataLoader;

    public Scene heroMenu;

    public Scene battlePanel;

    public Scene bottomPanel;

    public Scene altPanel;

    public Scene activeMenu;

    public DialogBox dialogBox;

    public int phase;

    public int[][] mapEntries;

    public int[][][] dungeonLayers;

    public int[][][] actionData;

    public int[][][] backgroundLayout;

    public int[][][] eventLayers;

    public int animTimer2;

    public int animIndex;

    public String[] optionLabels;

    public String[] actionLabels;

    public int[] chatColors;

    public int[][] dropIndexTable;

    public int[][] dropIndexTable2;

    public int[][] damageTable;

    public int[] gridCursor;

    public int[] expTable;

    public int[] hpTable;

    public int gridOffset;

    public String[] dialogLines;

    public String[] dialogSpeakers;

    public String[] dialogOptions;

    public int[] dialogIds;

    public int[][] materialCosts;

    public int npcSpawnCount;

    public int battleTurn2;

    public int battleResult;

    public int attackPower;

    public int bgmVolume;

    public int cursorSlot;

    public int keyRepeat;

    public int currentHealth;

    public int[][] chestRewardTable;

    public int[] gridXs;

    public int[] diceFaces;

    public int[] diceUsed;

    public int[] gridHeights;

    public int[] gridFlags;

    public int[][] gridMap;

    public Random random;

    public short fadeAlpha;

    public boolean idleDone;

    public String[] achievementMessages;

    public short[][] comboTable;

    public String[] levelNames;

    public int panelWidth;

    public int panelOffsetY;

    public int animTimer;

    public int animLimit;

    public int frameIndex;

    public String credits;

    public Player(GameScreen game, Camera resources) {
        int[] ids = {155, 157, 158, 159, 156};
        int[][] bounds = {{0, 0}, {5, 15}, {5, 13}, {3, 15}, {2, 15}};
        this.optionLabels = new String[]{"", "任务未完成", "完成任务", "暂时没有新任务", "是否提交"};
        int[][] colors = {{20, 37, 110}, {55, 35, 85}, {55, 35, 85}, {55, 35, 85}, {65, 35, 75}};
        this.actionLabels = new String[]{"是否升级", "升级成功", "材料不足", "级别已满", "是否选择走捷径升级，花费", "金币数量不足"};
        this.chatColors = new int[]{10, 14};
        this.dropIndexTable = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 5}
        };
        this.dropIndexTable2 = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 5}
        };
        // There are ten pairs, and each pair starts where the previous one ended, for example {10,
        // 20} then {20, 40}, up to {300, 400}.
        this.damageTable = new int[][]{
            {10, 20}, {20, 40}, {40, 60}, {60, 90}, {90, 120},
            {120, 150}, {150, 200}, {200, 250}, {250, 300}, {300, 400}
        };
        this.gridCursor = new int[]{0, 0, 0};
        this.expTable = new int[]{92, 135, 178, 90};
        this.hpTable = new int[]{24, 59, 95, 130, 166, 201};
        this.gridOffset = 0;
        this.dialogLines = new String[]{"开锁", "时间", "高效", "节约", "奇迹", "强壮", "友情", "重击", "幸运", "财富", "智慧", "攻击"};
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
        // These are twelve entries in the same order as dialogLines, each a longer text for the
        // matching short label, for example "开锁" and "打开上锁的宝箱".
        this.dialogSpeakers = new String[]{"打开上锁的宝箱", "小游戏时间增加1倍", "小游戏获得的奖励增加1倍", "食物制作时1份材料制作2份食物", "主角死亡后获得意外奖励", "增加2颗心体力", "宠物友好度时间增加1倍", "吼晕怪物的时间增加1倍", "魔王掉宝增加并掉落宝箱", "击败魔王后奖励大量金币", "火焰蓄力时间缩短50%", "火焰攻击力增加50%"};
        this.dialogOptions = new String[]{"升级成功，增加一个技能栏，可以学习新的宠物技能。", "精灵卡不足", "级别已满", "小精灵开启花朵机关", "小火龙可以吼晕小怪", "商店有宠物换装道具", "是否学习技能", "技能学习成功", "技能已学过", "技能已满，请选择替换", "是否替换", "技能已成功替换", "是否选择走捷径学习，花费", "是否选择走捷径替换，花费", "金币数量不足", "金币数量不足", "材料不足无法学习", "材料不足无法替换"};
        this.dialogIds = new int[]{13, 17};
        this.materialCosts = new int[][]{
            {1, 1}, {1, 3}, {1, 5}, {3, 5}, {1, 5}, {1, 5}
        };
        this.npcSpawnCount = 0;
        int[] rects = {128, 173, 218, 28};
        this.battleTurn2 = 1;
        this.battleResult = 0;
        this.attackPower = 20;
        this.bgmVolume = 50;
        this.cursorSlot = 1;
        this.keyRepeat = 190;
        this.currentHealth = 0;
        this.chestRewardTable = new int[][]{
            {0, 20, 1}, {1, 40, 1}, {2, 45, 1}, {3, 50, 1},
            {6, 55, 1}, {10, 60, 1}, {13, 65, 1}, {16, 75, 1},
            {15, 85, 1}, {37, 100, 20}
        };
        // These are the first column of chestRewardTable in the same order, from {0, 20, 1} giving
        // 0 to {37, 100, 20} giving 37. Edit both together.
        this.gridXs = new int[]{0, 1, 2, 3, 6, 10, 13, 15, 16, 37};
        // diceFaces starts with -1 in all nine slots and diceUsed with 0, and both hold nine
        // entries.
        this.diceFaces = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        this.diceUsed = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        this.gridHeights = new int[]{42, 102, 162, 110, 170, 230};
        this.gridFlags = new int[]{0, 2, 5, -1};
        this.gridMap = new int[][]{{-1, -1}, {-1, -1, -1}};
        // The generator is not seeded, so its sequence differs from run to run.
        this.random = new Random();
        this.fadeAlpha = 30;
        this.idleDone = false;
        this.achievementMessages = new String[]{"关卡已全部开启", "火焰等级已满", "体力等级已满", "宠物技能免费学习已开启"};
        this.comboTable = new short[][]{{0, 2}, {0, 2}, {0, 1}, {0, 1}, {0, 2}, {0, 2}};
        this.levelNames = new String[]{"(已成功发送一条)", "(正版验证已开通)"};
        String[][][] rewardPages = {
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
        this.credits = "内容提供:星辰互动|客服电话:|000-00000000|客服信箱:|service@studio.example|北京星辰互动科技有限公司|为公司《奇幻野人岛2(星辰互动)》|游戏的软件著作权人";
        this.game = game;
        this.resources = resources;
        this.dataLoader = new HudPanel();
        // The dialog box gets this before init() runs, so it sees phase still at its default 0 and
        // reset() not yet called.
        this.dialogBox = DialogBox.create(this);
        init();
    }

    private void init() {
        // phase is set to -2 before reset() runs, so reset() sees -2 and not the default 0.
        this.phase = -2;
        reset();
    }

    // Loads the frame, action and module tables once, then prepares the animations.
    private void loadAnimationData() {
        // Each table is read only while its field is null. A second call reuses what was already
        // read, and a read that left a field null is tried again on the next call.
        if (this.dungeonLayers == null) {
            this.dungeonLayers = this.dataLoader.readIntArray3("/fmdata/FmFrame.txt");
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
        if (this.mapEntries == null) {
            this.mapEntries = this.dataLoader.readIntArray2("/fmdata/FmModule.txt");
        }
        // This runs on every call, even when every table was already loaded.
        prepareAnimations();
    }

}
