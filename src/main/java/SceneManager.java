/**
 * The world events of play: the first village dialog, talking to a village NPC, the village sign
 * (level select), a locked chest, a level's exit (back to the village) and the hero's death (revive
 * screen). Each opens its Player screen in one small method.
 */
public final class SceneManager {
    // The hero stood on the exit last frame: the prompt opens once per arrival.
    private boolean onExit;

    /** Level setup step 55, after the save is restored: the village shows its saved switches. */
    public final void init(GameScreen game) {
        onExit = false;
        TileMap map = game.tileMap;
        if (game.level == 0) {
            for (int k = 0; k < 2; k++) {
                if (map.switches[k] != 0) {
                    game.effects.switches[k].state = 1;
                }
            }
            if (map.switches[1] != 0 && map.cells[TileMap.FLOWER] != null) {
                map.cells[TileMap.FLOWER][0].stats[1] = 0;
            }
        }
    }

    public final void updateEvents(TileMap map, GameScreen game, Player player, Menu menu) {
        Cell hero = map.cells[0][0];
        // The village switches, once on, are kept in the saved world flags
        for (int k = 0; k < 2; k++) {
            if (game.effects.switches[k].state != 0) {
                map.switches[k] = 1;
            }
        }
        int target = map.talkTarget;
        map.talkTarget = -1;
        if (hero.stats[3] <= 0) {
            openRevive(map, game, player);
        } else if (target >= 75) {
            openNpc(map, game, player, target - 75);
        } else if (target == TileMap.SIGN) {
            openLevelSelect(game, player);
        } else if (target == TileMap.CHEST) {
            openChest(map, game, player);
        } else if (game.level > 0) {
            boolean at = map.cells[TileMap.EXIT] != null && map.touches(hero, map.cells[TileMap.EXIT][0]) && !map.bossAlive();
            if (at && !onExit) {
                openExit(map, game, player);
            }
            onExit = at;
        }
    }

    /** The scripted story: the opening dialog, once, on the first arrival in the village. */
    public final void updateScripts(GameScreen game, TileMap map, Camera camera, Player player) {
        if (game.screenState == 2 && game.level == 0 && map.switches[TileMap.SW_STORY] == 0) {
            map.switches[TileMap.SW_STORY] = 1;
            openStory(game, player);
        }
    }

    // The story dialog 0 on the first arrival in the village; Menu returns to play at its end.
    private void openStory(GameScreen game, Player player) {
        game.screenState = 4;
        player.phase = 3;
        player.dialogIndex = 0;
        player.dialogLine = 0;
        player.dialogMode = 2;
        player.currentScene = player.gameScene;
    }

    // FIRE next to NPC k (row 75 + k): its menu.
    private void openNpc(TileMap map, GameScreen game, Player player, int k) {
        map.stopHero(0, 2);
        player.countTaskProgress(1, 75 + k);
        game.screenState = 3;
        player.phase = 14;
        player.subState = 0;
        player.confirmChoice = 0;
        player.inputLocked = false;
        player.npcMenuIndex = k;
        if (player.taskRewardScene == null) {
            player.taskRewardScene = player.loadScene(player.menuNames[7]);
        }
        if (k == 4) {
            if (player.trainerMenuScene == null) {
                player.trainerMenuScene = player.loadScene(player.menuNames[5]);
            }
            player.currentScene = player.trainerMenuScene;
        } else {
            if (player.npcMenuScene == null) {
                player.npcMenuScene = player.loadScene(player.menuNames[3]);
            }
            player.currentScene = player.npcMenuScene;
        }
        player.currentScene.cursor = 0;
    }

    // FIRE at the village sign: the level select, first page.
    private void openLevelSelect(GameScreen game, Player player) {
        game.tileMap.stopHero(0, 2);
        game.screenState = 3;
        player.phase = 28;
        player.subState = 0;
        player.levelPage = 0;
        player.confirming = false;
        player.actionIndex = 0;
        player.reviveState = 0;
        if (player.levelSelectScene == null) {
            player.levelSelectScene = player.loadScene(player.menuNames[22]);
        }
        player.currentScene = player.levelSelectScene;
        player.currentScene.cursor = 0;
        Player.setMenuItem(player.currentScene, "label25", player.mapNames[0], 0);
        for (int k = 0; k < 5; k++) {
            Player.setMenuItem(player.currentScene, "label2" + k, player.levelNames[1 + k], k < player.storyProgress ? 0 : 7368816);
        }
    }

    // FIRE at a locked chest: the first pet's unlock skill (skill 0) opens it; without the skill
    // the chest says so and offers the skill (Player phase 14, subState 15).
    private void openChest(TileMap map, GameScreen game, Player player) {
        if (map.cells[25][0].skills[0] == 1) {
            map.openChest();
            return;
        }
        map.stopHero(0, 2);
        game.screenState = 3;
        player.phase = 14;
        player.subState = 15;
        player.inputLocked = false;
        player.messageText = "宝箱被锁住了，需要宠物的开锁技能才能打开。";
        player.currentScene = player.gameScene;
    }

    // The exit of a level: the area counter, then "back to the village?"; yes saves and fades.
    // Passing the last open level opens the next one, except past a boss level (5, 10 ...),
    // which the chief's tasks open (Player.taskStages).
    private void openExit(TileMap map, GameScreen game, Player player) {
        map.stopHero(0, 2);
        player.countTaskProgress(2, game.level);
        // The level picked at the sign (selectedLevel): picks 11/12 and 14/19 play levels 27/26.
        if (game.selectedLevel == player.storyProgress && game.selectedLevel % 5 != 0) {
            player.storyProgress++;
            player.storyNoticeTimer = 25;
        }
        game.screenState = 3;
        player.phase = 14;
        player.subState = 7;
        player.confirmText = "是否返回村子？";
        player.confirmChoice = 0;
        player.inputLocked = false;
        player.currentScene = player.gameScene;
    }

    // HP 0: the hero goes down and the revive offer opens; back leads to the village.
    private void openRevive(TileMap map, GameScreen game, Player player) {
        map.stopHero(0, 2);
        map.cells[0][0].stats[1] = TileMap.DOWN;
        game.camera.locked = true;
        game.screenState = 3;
        player.phase = 26;
        player.reviveState = 1;
        player.actionIndex = 0;
        player.confirming = false;
        player.popupChoice = 0;
        player.inputLocked = false;
    }
}
