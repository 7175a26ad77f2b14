import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The world of the current level. cells[row][i] holds the actors: row 0 the hero, 2 and 14 the
 * village task creatures, 3-19 monsters, 20-24 bosses, 25/26 the pets, 30 pick-ups, 48 the
 * village flower, 49 the village sign, 50 a level's exit, 51 a locked chest, 75-80 the village NPCs. The game
 * reads instance 0 of a row only. handleKeys and update run the hero, monsters, drops and pets;
 * processLayer draws them as plain rectangles (back: NPCs, objects, monsters; front: hero, pets).
 */
public final class TileMap {
    /** Rows of the pick-ups, the village flower and sign, a level's exit and a locked chest. */
    public static final int PICKUP = 30, FLOWER = 48, SIGN = 49, EXIT = 50, CHEST = 51;
    /** switches[] slots: village switches 0 (gate) and 1 (flower), the first village dialog. */
    public static final int SW_STORY = 2;
    /** Hero action state while down (HP 0). */
    public static final int DOWN = 30;

    public int activeIndex, backLayer = 1, frontLayer = 2, petCount, petStatus, scrollX, scrollY;
    public int[] companionFlags = new int[2];
    public Cell[][] cells;
    public short[] switches = new short[100];
    /** Row of the NPC or sign the hero used FIRE on this frame, -1 none; SceneManager answers it. */
    public int talkTarget = -1;

    // Key masks: arrows with their digits, FIRE with 5, soft keys, 0, '*', '#'.
    private static final int UP = 4100, LEFT = 16400, RIGHT = 32832, FIRE = 262176;
    private static final int SOFT_LEFT = 65536, SOFT_RIGHT = 131072, KEY_0 = 1, STAR = 1024, POUND = 2048;
    private static final int WALK = 6, JUMP = -13, GRAVITY = 2, REACH = 36;
    // Boss row of levels 5, 10, 15, 20, 25.
    private static final int[] BOSS_ROWS = {21, 22, 23, 20, 24};
    // Drops: common items of monsters (raw food, pet food), materials of bosses.
    private static final int[] DROPS = {0, 1, 2, 6};
    private static final int[] BOSS_DROPS = {10, 13, 14, 17};

    private GameScreen game;
    private Camera camera;
    private Background background;
    private Random random = new Random();
    // The last pressed direction and this frame's step.
    private int lastDir, walk;
    // Frames left of the attack and before the next one; attackId marks the monsters it hit.
    private int attackTimer, attackCooldown, attackId;

    public TileMap(GameScreen game, Camera camera, Background background) {
        this.game = game;
        this.camera = camera;
        this.background = background;
    }

    /** New game: a fresh hero, no pets, no world flags. */
    public final void loadNew() {
        for (int i = 0; i < switches.length; i++) {
            switches[i] = 0;
        }
        build();
    }

    /** Continue or level change: the hero and pets stay; other actors come from the level data. */
    public final void loadContinue() {
        if (cells == null) {
            build();
            return;
        }
        if (game.player.loadSaved == 1) {
            // The save decides the pets
            petCount = 0;
            activeIndex = 0;
        }
        Cell[][] old = cells;
        cells = new Cell[81][];
        cells[0] = old[0];
        cells[25] = old[25];
        cells[26] = old[26];
        stopHero(0, 2);
    }

    private void build() {
        cells = new Cell[81][];
        Cell hero = new Cell(0, 0, 0, 20, 44);
        hero.stats[44] = 0;
        hero.stats[7] = 60;
        hero.stats[3] = 60;
        hero.stats[41] = 1;
        cells[0] = new Cell[] {hero};
        for (int k = 0; k < 2; k++) {
            Cell pet = new Cell(25 + k, 0, 0, 16, 16);
            pet.stats[12] = 5;
            cells[25 + k] = new Cell[] {pet};
        }
        petCount = 0;
        activeIndex = 0;
        petStatus = 0;
        companionFlags[0] = 0;
        companionFlags[1] = 0;
        stopHero(0, 2);
    }

    /** Puts the hero back to idle (a screen returns to play). */
    public final void stopHero(int x, int y) {
        Cell hero = cells[0][0];
        if (hero.stats[1] != DOWN) {
            hero.stats[1] = 0;
        }
        hero.vx = 0;
        walk = 0;
        attackTimer = 0;
        talkTarget = -1;
    }

    public final void handleKeys() {
        Cell hero = cells[0][0];
        if (KeyInput.pressed(SOFT_LEFT)) {
            openRunMenu();
            return;
        }
        if (KeyInput.pressed(SOFT_RIGHT)) {
            openSystemMenu();
            return;
        }
        if (KeyInput.pressed(KEY_0) || KeyInput.pressed(STAR) || KeyInput.pressed(POUND)) {
            openHotkey(KeyInput.pressed(KEY_0) ? "mission" : KeyInput.pressed(STAR) ? "bag" : "shop");
            return;
        }
        // Walk while an arrow is held; with both held the last pressed one wins
        if (KeyInput.pressed(LEFT) || KeyInput.pressed(RIGHT)) {
            lastDir = KeyInput.pressed(RIGHT) ? 1 : -1;
        }
        boolean left = KeyInput.isDown(LEFT);
        boolean right = KeyInput.isDown(RIGHT);
        walk = left && right ? lastDir : left ? -1 : right ? 1 : 0;
        if (hero.stats[1] == DOWN) {
            return;
        }
        if (KeyInput.pressed(UP) && hero.stats[9] >= background.ground) {
            hero.vy = JUMP;
        }
        if (KeyInput.pressed(FIRE)) {
            // FIRE next to an NPC or the sign talks; elsewhere it attacks
            talkTarget = reachable(hero);
            if (talkTarget < 0 && attackCooldown == 0) {
                attackTimer = 4;
                attackCooldown = 7;
                attackId++;
            }
        }
    }

    // The NPC, sign or closed chest within reach of the hero, or -1.
    private int reachable(Cell hero) {
        for (int row = SIGN; row <= 80; row++) {
            if ((row == SIGN || row >= 75 || row == CHEST && cells[row] != null && cells[row][0].stats[1] == 0)
                    && cells[row] != null && Math.abs(cells[row][0].stats[8] - hero.stats[8]) < REACH) {
                return row;
            }
        }
        return -1;
    }

    // Left soft key: the run menu (bag, tasks, state, pet, shop).
    private void openRunMenu() {
        Player player = game.player;
        stopHero(0, 2);
        game.screenState = 3;
        player.phase = 6;
        if (player.runMenuScene == null) {
            player.runMenuScene = player.loadScene(player.menuNames[9]);
        }
        player.currentScene = player.runMenuScene;
        player.currentScene.cursor = 0;
    }

    // Right soft key: the system menu, as GameScreen.pauseGame opens it.
    private void openSystemMenu() {
        Player player = game.player;
        stopHero(0, 2);
        game.screenState = 3;
        player.phase = 11;
        if (player.systemMenuScene == null) {
            player.systemMenuScene = player.loadScene(player.menuNames[4]);
        }
        player.currentScene = player.systemMenuScene;
        player.currentScene.cursor = 0;
    }

    // 0, '*', '#': the task, bag and shop screens; their keys close them straight back to play.
    private void openHotkey(String command) {
        stopHero(0, 2);
        game.player.returnToGame = 1;
        game.screenState = 3;
        game.player.runCommand(command);
    }

    public final void update() {
        if (cells == null) {
            return;
        }
        Cell hero = cells[0][0];
        updatePets(hero);
        if (game.screenState == 2) {
            // A hero back on its feet (revived where it fell) is followed again.
            if (hero.stats[1] != DOWN) {
                camera.locked = false;
            }
            moveHero(hero);
            for (int row = 2; row <= 24; row++) {
                for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                    updateMonster(row, cells[row][i], hero);
                }
            }
            for (int i = 0; cells[PICKUP] != null && i < cells[PICKUP].length; i++) {
                Cell p = cells[PICKUP][i];
                if (p != null && p.count > 0 && touches(hero, p)) {
                    give(p.item, p.count);
                    p.count = 0;
                }
            }
            game.player.showBossBar = bossAlive() && cells[bossRow()][0].activated;
            if (game.player.showBossBar) {
                game.player.bossIndex = bossRow();
            }
        }
        for (int row = 0; row < cells.length; row++) {
            for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                Cell c = cells[row][i];
                if (c != null) {
                    c.activated = c.stats[8] >= camera.x && c.stats[8] < camera.x + camera.viewWidth;
                }
            }
        }
    }

    private void moveHero(Cell hero) {
        if (hero.stats[32] > 0) {
            hero.stats[32]--;
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (hero.stats[1] == DOWN) {
            return;
        }
        int dir = walk;
        walk = 0;
        if (dir != 0) {
            hero.stats[2] = dir < 0 ? 1 : 0;
        }
        hero.stats[8] += dir * WALK + hero.vx;
        hero.vx = hero.vx * 2 / 3;
        hero.vy += GRAVITY;
        hero.stats[9] += hero.vy;
        if (hero.stats[9] >= background.ground) {
            hero.stats[9] = background.ground;
            hero.vy = 0;
        }
        hero.stats[8] = Math.max(12, Math.min(background.width - 12, hero.stats[8]));
        // The closed village gate (switch 0) stops the hero
        if (game.level == 0 && background.gateX > 0 && game.effects.switches[0].state == 0 && hero.stats[8] > background.gateX - 14) {
            hero.stats[8] = background.gateX - 14;
        }
        hero.stats[1] = attackTimer > 0 ? 3 : hero.stats[9] < background.ground ? 2 : dir != 0 ? 1 : 0;
        if (attackTimer > 0) {
            attackTimer--;
        }
    }

    private void updateMonster(int row, Cell m, Cell hero) {
        if (m.stats[3] <= 0) {
            // Dead: fades out over stats[32] frames
            if (m.stats[32] > 0) {
                m.stats[32]--;
            }
            return;
        }
        int dx = hero.stats[8] - m.stats[8];
        if (m.timer > 0) {
            m.timer--;
            m.stats[8] += m.vx;
        } else if (game.level == 0) {
            // Village creatures stroll around their place
            patrol(m, 1, 40);
        } else if (Math.abs(dx) < 200 && hero.stats[1] != DOWN) {
            m.stats[2] = dx < 0 ? 1 : 0;
            if (Math.abs(dx) > 4) {
                m.stats[8] += (dx < 0 ? -1 : 1) * (row >= 20 ? 2 : 1 + row % 3);
            }
        } else {
            patrol(m, 1, 60);
        }
        m.stats[8] = Math.max(m.w / 2, Math.min(background.width - m.w / 2, m.stats[8]));
        // The attack: a flame from the hero's front, 60 px long
        if (attackTimer > 0 && m.hitBy != attackId) {
            int front = hero.stats[2] == 0 ? 1 : -1;
            int near = hero.stats[8] + front * 8;
            int far = hero.stats[8] + front * 68;
            if (m.stats[8] + m.w / 2 > Math.min(near, far) && m.stats[8] - m.w / 2 < Math.max(near, far)
                    && m.stats[9] - m.h < hero.stats[9] && m.stats[9] > hero.stats[9] - 44) {
                m.hitBy = attackId;
                hit(row, m, front);
            }
        }
        // Contact hurts, 10 HP (bosses 20) at most once per 20 frames
        if (m.active && game.level != 0 && hero.stats[32] == 0 && hero.stats[1] != DOWN && touches(hero, m)) {
            hero.stats[3] -= row >= 20 ? 20 : 10;
            hero.stats[32] = 20;
            hero.vx = dx < 0 ? -10 : 10;
            hero.vy = -6;
        }
    }

    private void patrol(Cell m, int speed, int range) {
        if (m.stats[8] > m.homeX + range) {
            m.stats[2] = 1;
        } else if (m.stats[8] < m.homeX - range) {
            m.stats[2] = 0;
        }
        m.stats[8] += m.stats[2] == 0 ? speed : -speed;
    }

    private void hit(int row, Cell m, int front) {
        // The village creatures can be hurt only once a task weakened them
        if (game.level == 0 && m.active) {
            return;
        }
        int[] damage = game.player.fireDamage[Math.max(1, Math.min(10, cells[0][0].stats[41])) - 1];
        m.stats[3] -= damage[0] + Math.abs(random.nextInt()) % (damage[1] - damage[0] + 1);
        m.timer = row >= 20 ? 2 : 4;
        m.vx = row >= 20 ? 0 : front * 4;
        game.effects.spark(m.stats[8], m.stats[9] - m.h / 2);
        if (m.stats[3] <= 0) {
            kill(row, m);
        }
    }

    // A monster dies: the album and task counters, then its drops.
    private void kill(int row, Cell m) {
        m.stats[3] = 0;
        m.stats[1] = 14;
        m.active = false;
        m.stats[32] = 8;
        game.player.addCollected(row);
        game.player.countTaskProgress(0, row);
        int x = m.stats[8];
        if (row >= 20) {
            spawn(37, x, 100 + game.level * 10);
            spawn(BOSS_DROPS[Math.abs(random.nextInt()) % BOSS_DROPS.length], x - 20, 1 + game.level / 5);
            spawn(BOSS_DROPS[Math.abs(random.nextInt()) % BOSS_DROPS.length], x + 20, 1 + game.level / 5);
        } else if (game.level > 0) {
            spawn(37, x, 3 + game.level * 2);
            if (random.nextInt() % 2 == 0) {
                spawn(DROPS[Math.abs(random.nextInt()) % DROPS.length], x + 14, 1);
            }
        }
    }

    /** Opens the chest: its treasure, a fire card and a heart shard, falls out. */
    public final void openChest() {
        Cell chest = cells[CHEST][0];
        chest.stats[1] = 1;
        spawn(10, chest.stats[8] - 14, 1);
        spawn(14, chest.stats[8] + 14, 1);
    }

    // A pick-up on the ground, in the first free slot of row PICKUP.
    private void spawn(int id, int x, int count) {
        Cell[] row = cells[PICKUP];
        for (int i = 0; i < row.length; i++) {
            if (row[i] == null || row[i].count <= 0) {
                row[i] = new Cell(PICKUP, x, background.ground, 12, 12);
                row[i].item = id;
                row[i].count = count;
                return;
            }
        }
    }

    // Hands a pick-up to the hero; item 9 is the level's hidden star.
    private void give(int id, int count) {
        Cell hero = cells[0][0];
        if (id == 9 && game.level < game.effects.counters.length) {
            game.effects.counters[game.level] = 1;
        }
        if (hero.amounts[id] <= 0) {
            game.player.addItem(id);
        }
        hero.amounts[id] += count;
    }

    // Pets: a task reward or a purchase adds a pet; an owned pet has stats[14] > 0 (saved).
    private void updatePets(Cell hero) {
        if (petStatus == 2) {
            petStatus = 0;
            petCount = Math.max(1, petCount);
        }
        int owned = 0;
        for (int k = 0; k < 2; k++) {
            Cell pet = cells[25 + k][0];
            if (k < petCount && pet.stats[14] <= 0) {
                pet.stats[14] = 1;
                pet.stats[5] = pet.stats[12];
            }
            if (pet.stats[14] > 0) {
                owned = k + 1;
            }
        }
        petCount = owned;
        if (activeIndex >= petCount) {
            activeIndex = 0;
        }
        // The active pet floats behind the hero's head
        for (int k = 0; k < 2; k++) {
            Cell pet = cells[25 + k][0];
            int tx = hero.stats[8] - 38 + hero.stats[2] * 48;
            int ty = hero.stats[9] - 50;
            pet.stats[2] = hero.stats[2];
            pet.stats[8] += k == activeIndex ? (tx - pet.stats[8]) / 3 : tx - pet.stats[8];
            pet.stats[9] += k == activeIndex ? (ty - pet.stats[9]) / 3 : ty - pet.stats[9];
        }
    }

    /** The boss row of this level, 0 none. */
    public final int bossRow() {
        return game.level > 0 && game.level % 5 == 0 && game.level <= 25 ? BOSS_ROWS[game.level / 5 - 1] : 0;
    }

    /** True while this level's boss lives. */
    public final boolean bossAlive() {
        int boss = bossRow();
        return boss > 0 && cells[boss] != null && cells[boss][0].stats[3] > 0;
    }

    /** True when the two bodies overlap. */
    public final boolean touches(Cell a, Cell b) {
        return Math.abs(a.stats[8] - b.stats[8]) * 2 < a.w + b.w
                && a.stats[9] - a.h < b.stats[9] && b.stats[9] - b.h < a.stats[9];
    }

    public final void processLayer(int layer) {
        if (cells == null) {
            return;
        }
        if (layer == background.tileLayer) {
            // Outside paint, after each setup step: place the level once it is loaded
            if (background.fresh) {
                place();
            }
            return;
        }
        Graphics g = game.graphics;
        if (layer == backLayer) {
            for (int row = 2; row <= 80; row++) {
                for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                    if (row != 25 && row != 26 && cells[row][i] != null) {
                        draw(g, cells[row][i]);
                    }
                }
            }
        } else if (layer == frontLayer) {
            if (petCount > 0) {
                draw(g, cells[25 + activeIndex][0]);
            }
            Cell hero = cells[0][0];
            if (hero.stats[32] % 4 < 2 || hero.stats[1] == DOWN) {
                draw(g, hero);
            }
            if (attackTimer > 0) {
                int front = hero.stats[2] == 0 ? 1 : -1;
                g.setColor(0xff8000);
                g.fillRect(hero.stats[8] - camera.x + (front > 0 ? 8 : -68), hero.stats[9] - camera.y - 34, 60, 14);
                g.setColor(0xffe040);
                g.fillRect(hero.stats[8] - camera.x + (front > 0 ? 12 : -52), hero.stats[9] - camera.y - 31, 40, 8);
            }
        }
    }

    // One actor as a rectangle at its screen place (bottom centre = feet).
    private void draw(Graphics g, Cell c) {
        int x = c.stats[8] - camera.x;
        int y = c.stats[9] - camera.y;
        int row = c.type;
        if (x + c.w < 0 || x - c.w > 240) {
            return;
        }
        if (row == PICKUP) {
            if (c.count > 0) {
                if (c.item < game.effects.itemImages.length && game.effects.itemImages[c.item] != null) {
                    game.drawImageAt(game.effects.itemImages[c.item], x, y, Graphics.BOTTOM | Graphics.HCENTER, 0, 0);
                } else {
                    g.setColor(0xffd000);
                    g.fillRect(x - 6, y - 12, 12, 12);
                }
            }
            return;
        }
        if (row >= 2 && row <= 24 && c.stats[3] <= 0 && (c.stats[32] == 0 || c.stats[32] % 2 == 1)) {
            return;
        }
        String label = null;
        int color;
        if (row == 0) {
            color = c.stats[1] == DOWN ? 0x606080 : 0x2050d0;
        } else if (row == 25 || row == 26) {
            color = row == 25 ? 0xff80c0 : 0xe04020;
        } else if (row >= 75) {
            color = 0xc09050;
            label = game.player.jobTitles[row - 75];
        } else if (row == SIGN) {
            color = 0xa07030;
            label = "关卡";
        } else if (row == EXIT) {
            color = bossAlive() ? 0x606060 : 0x40e0e0;
            label = "出口";
        } else if (row == CHEST) {
            color = c.stats[1] == 0 ? 0x806020 : 0x404040;
            label = "宝箱";
        } else if (row == FLOWER) {
            // Closed bud until task 1 opens it (stats[1] 0)
            color = c.stats[1] == 0 ? 0xff60a0 : 0x40a040;
        } else if (row >= 20) {
            color = 0x901020;
        } else if (game.level == 0 && !c.active) {
            color = 0x909090;
        } else {
            color = 0x30a030 + (row * 0x1f3007 & 0x7f7f7f);
        }
        g.setColor(color);
        g.fillRect(x - c.w / 2, y - c.h, c.w, c.h);
        // Eyes on the facing side
        if (row <= 26) {
            g.setColor(0xffffff);
            g.fillRect(c.stats[2] == 0 ? x + c.w / 2 - 7 : x - c.w / 2 + 3, y - c.h + 5, 4, 4);
        }
        if (label != null) {
            g.setColor(0xffffff);
            g.drawString(label, x, y - c.h - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    // Puts the hero at the start and builds the level's actors from Background's data.
    private void place() {
        background.fresh = false;
        Cell hero = cells[0][0];
        hero.stats[8] = background.startX;
        hero.stats[9] = background.ground;
        hero.stats[2] = 0;
        hero.vx = 0;
        hero.vy = 0;
        for (int k = 0; k < 2; k++) {
            cells[25 + k][0].stats[8] = hero.stats[8] - 38;
            cells[25 + k][0].stats[9] = hero.stats[9] - 50;
        }
        cells[PICKUP] = new Cell[12];
        for (int i = 0; i < background.actors.length; i++) {
            int row = background.actors[i][0];
            int x = background.actors[i][1];
            Cell c;
            if (row >= 20 && row <= 24) {
                c = new Cell(row, x, background.ground, 56, 72);
                c.stats[7] = background.actors[i][2] > 0 ? background.actors[i][2] : 100 + game.level * 40;
            } else if (row >= 2 && row <= 19) {
                c = new Cell(row, x, background.ground, 24 + row % 4 * 4, 28 + row % 3 * 4);
                c.stats[7] = background.actors[i][2] > 0 ? background.actors[i][2] : 20 + game.level * 8;
            } else if (row == EXIT) {
                c = new Cell(row, x, background.ground, 36, 60);
            } else {
                c = new Cell(row, x, background.ground, row == FLOWER ? 30 : 24, row == FLOWER ? 30 : row == SIGN ? 36 : 46);
            }
            c.stats[3] = c.stats[7];
            c.stats[2] = 1;
            if (row == FLOWER) {
                c.stats[1] = 1;
            }
            Cell[] old = cells[row];
            cells[row] = new Cell[old == null ? 1 : old.length + 1];
            if (old != null) {
                System.arraycopy(old, 0, cells[row], 0, old.length);
            }
            cells[row][cells[row].length - 1] = c;
        }
        for (int i = 0; i < background.items.length; i++) {
            // The hidden star stays taken
            if (background.items[i][0] != 9 || game.level >= game.effects.counters.length || game.effects.counters[game.level] == 0) {
                spawn(background.items[i][0], background.items[i][1], background.items[i][2]);
            }
        }
    }
}
