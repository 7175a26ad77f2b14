import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Image;

public final class Player implements Renderable {
    public boolean hasPendingDialog;
    public int viewMode;
    public int viewIndex;
    public boolean blinking;
    public byte blinkTimer;
    public int pageIndex = 0;
    public int lineHeight = 34;
    public int selectedIndex2;
    public int scrollOffset;
    public GameScreen game;
    public HudPanel dataLoader;
    public Image[] icons;
    public Scene levelRoot;
    public Scene homePage;
    public Scene helpScene;
    public Scene bagScene;
    public Scene alertPage;
    public Scene battleMenu;
    public Scene helpButton;
    public Scene gameOverScene;
    public Scene messageMenu;
    public Scene infoScene;
    public Scene chapterPage;
    public Scene challengePage;
    public Scene bonusScene;
    public Scene closeButton;
    public Scene popupScene;
    public Scene activeMenu;
    public DialogBox dialogBox;
    public int phase;
    public int[] itemIds;
    public int itemCount;
    public int dazeTimer = 1;
    public int cooldown2 = 0;
    public String[] itemNames;
    public String[] itemDescs;
    public int pendingCraft;
    public int animFrame;
    public int animTick2;
    public int animLength = 4;
    public int cursorIndex;
    public int amountStep;
    public int dragDelta;
    public int panelTop = 138;
    public int selectedTask;
    public String[] missionNames;
    public String[] missionDescs;
    public int[][][] mapLayers;
    public int listOffset = 0;
    public int dialogIndex;
    public String[][] cellLabels;
    public int[][] cellIcons;
    public Image[] cellImages;
    public int[][] cellOverlays;
    public int cellCol;
    public int cellRow;
    public int textSpeed = 2;
    public boolean dialogBusy = false;
    public int dialogTimer;
    public int comboCount;
    public int animTick;
    public int defensePower;
    public int dialogCount;
    public boolean dialogDone = false;
    public int[] damageTiers = {30, 100, 160};
    public int craftTarget;
    public Image[] cardImages;
    public int[] cardIds2;
    public int collectedCount;
    public int currentMap = 0;
    public int[][] mapEntries;
    public int[][][] dungeonLayers;
    public int[][][] actionData;
    public int[][][] backgroundLayout;
    public int[][][] eventLayers;
    public Image[] effectImages;
    public int effectX;
    public int effectY;
    public int animX;
    public int[] effectFrames;
    public int animPhase;
    public int blinkTick;
    public int animTimer2;
    public int animIndex;
    public int moveStep;
    public String[] hintTexts;
    public int cycleFrame;
    public int characterId;
    public String messageText;
    public int selectedIndex;
    public int battleTurn;
    public Image[] petImages;
    public int[][] slotAssignments;
    public int battleRound;
    public int battleResult;
    public int subState;
    public int enemyMaxHp;
    public int autoFlag;
    public int heroMp;
    public String[] giftTexts;
    public Random random;
    public boolean idleDone;
    public byte fadeDir;
    public byte effectVolume;
    public short bonusFlag;
    public short[][] comboTable;
    public int counterIndex;
    public int petIndex;
 
 /**
  * 处理系统命令指令。键盘命令的选择对应系统命令。
  * @param com 命令名称 {"sms","help","exit","option","music on","music off","continue", "bag", "mission", "RSOFT", "shop", "zhuangtai", "pet"}
  */
 public final void runCommand(String com) {
  if (com.equals("sms")) {
   activeMenu = this.closeButton;
   activeMenu.phase = 0;
   counterIndex = 0;
   phase = 4;
   return;
  }
  if (com.equals("continue")) {// 返回游戏命令
   game.screenState = 2;
   phase = 0;
   activeMenu = battleMenu;
   game.effects.enabled = true;
   return;
  }
  if (com.equals("option")) {
   if (homePage == null)
    homePage = loadScene(menuNames[0]);
   activeMenu = homePage;
   // moveStep remembers whether this screen was opened from the system menu (phase 11); "RSOFT"
   // and the music commands use it to return to levelRoot in phase 11 or to challengePage in phase
   // 5.
   if (phase == 11) {// 点击系统按钮的菜单
    moveStep = 1;
   } else {
    moveStep = 0;
   }
   phase = 17;
   return;
  }
  if (com.equals("help")) {// 帮助界面的帮助命令
   if (helpScene == null)
    helpScene = loadScene(menuNames[1]);
   activeMenu = helpScene;
   activeMenu.phase = 0;
   if (phase == 11) {// 点击系统按钮的菜单
    moveStep = 1;
   } else {
    moveStep = 0;
   }
   phase = 16;
   return;
  }
  if (com.equals("exit")) {
   enterSubState();
   phase = 1111;// 退出游戏
   return;
  }
  if (com.equals("music on")) {
   selectedIndex = 2;
   if (moveStep == 1) {
    activeMenu = levelRoot;
    phase = 11;// 系统界面开、关 声音
    return;
   } else if (moveStep == 0) {
    phase = 5;
    if (challengePage == null)
     challengePage = loadScene(menuNames[23]);
    activeMenu = challengePage;
   }

  } else if (com.equals("music off")) {
   selectedIndex = 0;
   if (moveStep == 0) {
    phase = 5;

    if (challengePage == null)
     challengePage = loadScene(menuNames[23]);

    activeMenu = challengePage;
   }
   if (moveStep == 1) {
    activeMenu = levelRoot;
    phase = 11;// 系统界面开、关 声音
    return;
   }
  } else if (com.equals("RSOFT")) {

   // Back from help, option or phase 27 follows moveStep; back from the system menu itself resumes
   // play like "continue". Other phases ignore it.
   if (phase == 16 || phase == 17 || phase == 27) {
    if (moveStep == 0) {
     phase = 5;
     if (challengePage == null)
      challengePage = loadScene(menuNames[23]);
     activeMenu = challengePage;
     return;
    }
    activeMenu = levelRoot;
    phase = 11;
    return;
   } else if (phase == 11) {
    game.screenState = 2;
    phase = 0;
    activeMenu = battleMenu;
    return;

   }
  } else if (com.equals("bag")) {// 百宝囊
   phase = 2;
   subState = 0;
   cursorIndex = 0;
   dragDelta = 0;
   if (bagScene == null)
    bagScene = loadScene(menuNames[2]);
   activeMenu = bagScene;
   return;

  } else if (com.equals("mission")) {// 冒险任务的任务信息
   phase = 1;
   if (alertPage == null)
    alertPage = loadScene(menuNames[6]);
   activeMenu = alertPage;
   // The label is cleared first so no earlier task name remains when selectedTask is -1 (no task).
   setMenuItem(activeMenu, "label101", "", 0);// 修改要显示的任务的名字
   if (selectedTask != -1) {

    setMenuItem(activeMenu, "label101", missionNames[selectedTask], 0);

   }
   activeMenu.refresh();
   return;

  } else if (com.equals("zhuangtai")) {// 角色
   phase = 20;
   if (this.chapterPage == null)
    this.chapterPage = loadScene(menuNames[21]);
   activeMenu = this.chapterPage;
   return;
  } else if (com.equals("pet")) {// 宠物
   // Without a pet the pet screen is not opened; phase 14 shows messageText instead.
   if (game.tileMap.petCount > 0) {
    phase = 9;
    petIndex = 0;
    if (bonusScene == null)
     bonusScene = loadScene(menuNames[24]);
    activeMenu = bonusScene;
   } else {// 没有收服宠物
    phase = 14;
    subState = 5;
    messageText = "你还没有宠物，暂时无法进入。";
   }
   return;

  } else if (com.equals("shop")) {// 商店
   phase = 7;
   if (helpButton == null)
    helpButton = loadScene(menuNames[12]);
   activeMenu = helpButton;
  }
 }

 /**
  * 读取 /save/ 下的界面文件，界面中的图片按文件名序号取自 icons。
  */
 public final Scene loadScene(String s) {
  // The image source is set before load() so images named in the scene file resolve from icons; it
  // is set statically, so it applies to every later load as well.
  DialogBox.setImageSource(new Object() {
   public final Image getImage(String s) {
    try {
     // The file name between the last '/' and the last '.' picks the icon, e.g. "/a/12.png" gives
     // icons[12]; a non-numeric name or an index outside 0..170 returns null through the catch.
     int intValue = Integer.valueOf(s.substring(s.lastIndexOf('/') + 1, s.lastIndexOf('.'))).intValue();
     return icons[intValue];
    } catch (Exception e) {
     return null;
    }
   }
  });
  DialogBox.setScreenSize(240, 320);
  Scene scene = dialogBox.load("/save/" + s + ".uid");
  // Each loaded scene starts at phase 0.
  scene.phase = 0;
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
  effectX = 0;

  if (effectFrames == null)
   effectFrames = new int[20];
  // The array is read in groups of four, so its length must stay a multiple of 4; 20 gives 5
  // groups. Slot 0 starts at -80 and slot 3 gets a random value, mostly 2 to 8.
  for (int i = 0; i < effectFrames.length; i += 4) {
   effectFrames[i + 3] = Math.abs(random.nextInt()) % 7 + 2;
   effectFrames[i] = -80;
  }
  animPhase = 0;
  blinkTick = 0;
  animTimer2 = 0;
  animIndex = 6;
  cycleFrame = 0;
 }

 private void loadDioImages() {
  if (cellImages == null) {
   cellImages = new Image[15];
   for (int i = 0; i < cellImages.length; i++) {
    try {
     cellImages[i] = Image.createImage("/Dioimage/" + i + ".png");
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
  if (petImages == null) {
   petImages = new Image[12];
   for (int i = 0; i < petImages.length; i++) {
    try {
     petImages[i] = Image.createImage("/cwjineng/" + i + ".png");
    } catch (IOException e) {
     e.printStackTrace();
    }
   }
  }
 }

 
 public final void clearCaches() {
  mapEntries = null;
  dungeonLayers = null;
  actionData = null;
  backgroundLayout = null;
  eventLayers = null;
  // effectImages and effectFrames are nulled so the next loadPictures() reloads and reseeds them;
  // icons are kept.
  effectImages = null;
  effectX = 0;
  effectY = 0;
  animX = 0;
  effectFrames = null;
  animPhase = 0;
  blinkTick = 0;
 }

 public final void resetLevel() {

  // These arrays are nulled so the next resetState() rebuilds them empty.
  itemIds = null;
  selectedTask = -1;// 任务
  cardIds2 = null;
  slotAssignments = null;
  currentMap = 0;
  bonusFlag = 0;
  dialogIndex = 0;
  // Starts at 1, so row 0 of comboTable keeps its value across levels.
  for (int i = 1; i < comboTable.length; i++) {

   comboTable[i][0] = 0;
  }
 }

 public final void resetState() {
  cursorIndex = 0;
  amountStep = 0;
  pendingCraft = 0;
  craftTarget = 3;

  animTimer2 = 0;
  // A save with savedVersion 1 starts animTimer2 at 1 instead of 0.
  if (game.savedVersion == 1)
   animTimer2 = 1;
  animIndex = 6;
  animLength = 5;
  cycleFrame = 0;

  characterId = -1;
  battleTurn = 0;
  battleRound = 0;
  autoFlag = 1;
  subState = 0;
  battleResult = 0;
  enemyMaxHp = 0;

  comboCount = 1;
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
  if (cardIds2 == null) {
   cardIds2 = new int[22];
   for (int i = 0; i < cardIds2.length; i++) {
    cardIds2[i] = -1;

   }
   collectedCount = 0;
  }

  if (slotAssignments == null) {

   slotAssignments = new int[2][3];
   for (int i = 0; i < slotAssignments.length; i++) {
    for (int j = 0; j < slotAssignments[i].length; j++) {

     slotAssignments[i][j] = -1;
    }
   }
  }
 }

 private void loadMissionData() {
  if (mapLayers == null)
   mapLayers = dataLoader.loadLayers("/uiTxt/ZMissionData.txt");
  if (cellIcons == null)
   cellIcons = dataLoader.loadTable("/uiTxt/DioT.txt");
  if (cellOverlays == null)
   cellOverlays = dataLoader.loadTable("/uiTxt/DioBQ.txt");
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
  if (cellLabels == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/diostr.txt"));
   cellLabels = TextLoader.loadGrid("/read/diostr.txt");
  }
  if (hintTexts == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/loadstr.txt"));
   hintTexts = TextLoader.load("/read/loadstr.txt");
  }
  if (giftTexts == null) {
   new TextLoader(this.getClass().getResourceAsStream(
     "/read/gtstr.txt"));
   giftTexts = TextLoader.load("/read/gtstr.txt");
  }
 }

 public final void resetDialog() {
  cellCol = 0;
  dialogBusy = false;
  dialogTimer = 0;
  comboCount = 1;
  animTick = 0;
  scrollOffset = 0;
  defensePower = 0;
  dialogCount = 0;
  dialogDone = false;
  // cellCol is reset to 0 first, so this counts lines for the first entry of row cellRow at width
  // damageTiers[2] (160); cellLabels must already be loaded and cellRow in range.
  selectedIndex2 = countLines(cellLabels[cellRow][cellCol], damageTiers[2]);
 }

 /**
  * 每帧更新
  * 
  * @param map
  */
 public final void tick(TileMap map) {
  // Only phase 0 runs the countdowns and per-frame updates; in other phases they stay frozen,
  // while blinking, the gold cap and any pending dialog still update.
  switch (phase) {
  case 0:
   if (!game.loaded)
    game.loaded = true;
   // heroMp counts down to 0, and idleDone is set the first time it reaches 0.
   if (heroMp > 0) {
    heroMp--;
    if (heroMp == 0) {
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
   if (fadeDir > 0)
    fadeDir--;
   if (effectVolume > 0)
    effectVolume--;
   if (game.itemBank.counts[0] > 0)
    game.itemBank.counts[0]--;
   if (game.itemBank.counts[1] > 0)
    game.itemBank.counts[1]--;
   animTick2++;
   // animTick2 is reset once it passes 1, so animFrame toggles between 0 and 1 every second tick.
   if (animTick2 > 1) {
    animFrame++;
    animTick2 = 0;
    animFrame %= 2;
   }
   updateIconState();
   updateMessage();
   // One slot per full 20 of stats[7], e.g. 65 updates slots 0, 1 and 2; below 20 none are
   // updated.
   for (int i = 0; i < (game.tileMap.layers[0][0].stats[7] / 20); i++) {
    setSlotColor(map, i);
   }
   break;

  default:
   break;
  }
  // The timer counts up to 101 and then clears blinking, so a blink lasts 101 ticks in any phase.
  if (blinking) {
   blinkTimer++;
   if (blinkTimer > 100) {
    blinkTimer = 0;
    blinking = false;
   }
  }
  capGoldAmount();
  if (hasPendingDialog) {
   tickTip();
   tickAnimation(2);
  }
 }
}
