import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 7: level 1 in play: walk, jump, contact damage, fire at monsters until one dies, its drop, camera, pet. */
public class PlayTest extends Emulator {

    @Test
    public void playsLevelOne() throws Exception {
        newGame();
        screen.tileMap.petStatus = 2; // stands for a task's reward: a pet is owned
        levelSelect();
        areaMap();
        waitUntil("the level title", () -> player.phase == 25);
        waitUntil("play in level 1", () -> screen.screenState == 2 && player.phase == 0);
        assertEquals(1, screen.level);
        Cell hero = hero();
        key(UP);
        assertTrue("the hero jumps", hero.stats[9] < screen.background.ground);
        waitUntil("the hero lands", () -> hero.stats[9] == screen.background.ground);
        walkTo(230);
        assertTrue("the camera follows", screen.camera.x > 0);
        assertEquals("10 gold picked up on the way", 10, hero.amounts[37]);
        Cell pet = screen.tileMap.cells[25][0];
        waitUntil("the pet behind the hero", () -> Math.abs(pet.stats[8] - (hero.stats[8] - 38)) < 6);
        holdUntil(RIGHT, "a monster's touch", () -> hero.stats[3] < 60);
        assertEquals("contact costs 10 HP", 50, hero.stats[3]);
        // Fire at the nearest monster until the first one of row 4 is dead
        Cell m = screen.tileMap.cells[4][0];
        int gold = hero.amounts[37];
        for (int i = 0; i < 100 && m.stats[3] > 0; i++) {
            Cell near = nearest(hero);
            int dx = near.stats[8] - hero.stats[8];
            if (Math.abs(dx) > 50) {
                holdUntil(dx > 0 ? RIGHT : LEFT, "a step", () -> true);
            } else {
                if (dx > 0 != (hero.stats[2] == 0)) {
                    key(dx > 0 ? RIGHT : LEFT);
                }
                key(FIRE);
                waitFrames(5);
            }
        }
        assertEquals("the monster is dead", 14, m.stats[1]);
        assertTrue("its card", player.collectedCount > 0);
        Cell drop = null;
        for (Cell p : screen.tileMap.cells[30]) {
            drop = p != null && p.item == 37 && p.stats[8] == m.stats[8] ? p : drop;
        }
        Cell gift = drop;
        holdUntil(drop.stats[8] > hero.stats[8] ? RIGHT : LEFT, "its gold picked up", () -> gift.count == 0);
        assertTrue(hero.amounts[37] >= gold + 5);
        // Item 0 lies at 413: picked up, it takes the first bag slot (addItem) and is counted
        holdUntil(RIGHT, "an item picked up", () -> player.itemIds[0] != -1 && hero.amounts[player.itemIds[0]] > 0);
    }

    // The living monster nearest to the hero.
    private static Cell nearest(Cell hero) {
        Cell best = null;
        for (int row = 3; row <= 19; row++) {
            for (int i = 0; screen.tileMap.cells[row] != null && i < screen.tileMap.cells[row].length; i++) {
                Cell c = screen.tileMap.cells[row][i];
                if (c.stats[3] > 0 && (best == null || Math.abs(c.stats[8] - hero.stats[8]) < Math.abs(best.stats[8] - hero.stats[8]))) {
                    best = c;
                }
            }
        }
        return best;
    }
}
