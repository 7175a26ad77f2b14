/*
 * Each test drives combat on the level-1 map through simulated keys and frames, then checks hero
 * and monster stats. It first calls only(), which leaves a single living monster of one row 45
 * units ahead of the hero, with the hp it is given. The game and map are shared by all tests of
 * the class, because only() starts a new game only while player is null, so any test that changes
 * hero stats puts them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of combat in TileMap: fire damage by level, a kill's effects and drop, pick-ups, contact damage. */
public class CombatRulesTest extends Emulator {

    @Test
    public void fireDamageFollowsTheFireLevel() throws Exception {
        Cell m = only(3, 1000);
        hero().stats[41] = 5; // stands for upgrades at the trainer (job 16)
        key(FIRE);
        waitUntil("the hit", () -> m.stats[3] < 1000);
        // Row index is the fire level minus one: level 5 reads fireDamage[4], and the hp lost from
        // 1000 must lie within that row's bounds.
        int[] range = player.fireDamage[4];
        assertTrue(1000 - m.stats[3] >= range[0] && 1000 - m.stats[3] <= range[1]);
        // Restores level 1 so later tests in the shared game fire at the base level.
        hero().stats[41] = 1;
    }

    @Test
    public void aKillCountsForAlbumAndTaskAndDropsGold() throws Exception {
        Cell m = only(4, 1);
        // Stands for the chief's task 5 (kill row-4 monsters) accepted (job 11)
        player.selectedTask = 5;
        screen.itemBank.entries[5].status = 1;
        int cards = player.collectedCount;
        key(FIRE);
        // Waits for stats[1] to reach 14, the value a kill leaves and the value only() treats as
        // already dead.
        waitUntil("the kill", () -> m.stats[1] == 14);
        assertFalse("no longer harms", m.active);
        assertEquals("its card", cards + 1, player.collectedCount);
        assertEquals("the task counter", 1, screen.itemBank.counters[0]);
        boolean gold = false;
        // Row 30 holds ground items, as drop() also shows; the gold must lie at the dead monster's
        // x (stats[8]).
        for (Cell p : screen.tileMap.cells[30]) {
            gold |= p != null && p.item == 37 && p.count == 5 && p.stats[8] == m.stats[8];
        }
        assertTrue("5 gold on the ground", gold);
    }

    @Test
    public void aPickUpTakesASlotOnceThenAddsUp() throws Exception {
        only(3, 0);
        drop(13, 2);
        waitUntil("picked up", () -> hero().amounts[13] == 2);
        drop(13, 1);
        waitUntil("picked up again", () -> hero().amounts[13] == 3);
        int slots = 0;
        for (int id : player.itemIds) {
            slots += id == 13 ? 1 : 0;
        }
        assertEquals(1, slots);
    }

    @Test
    public void contactHurtsThenASafePeriod() throws Exception {
        Cell m = only(3, 100);
        m.stats[8] = hero().stats[8];
        // The first touch leaves the hero at 50 HP and the next at 40, so each touch costs 10
        // here.
        waitUntil("the touch", () -> hero().stats[3] == 50);
        assertTrue(hero().stats[32] > 0);
        // While stats[32] counts down, the monster is moved onto the hero every frame, yet HP must
        // stay at 50.
        while (hero().stats[32] > 2) {
            m.stats[8] = hero().stats[8];
            assertEquals("safe while blinking", 50, hero().stats[3]);
            waitFrames(1);
        }
        waitUntil("the next touch", () -> {
            m.stats[8] = hero().stats[8];
            return hero().stats[3] == 40;
        });
    }

    // Level 1 once per class; then every monster out but one of the row, with hp, in front of the hero.
    private static Cell only(int row, int hp) throws InterruptedException {
        if (player == null) {
            newGame();
            levelSelect();
            levelOne();
            key(RIGHT);
        }
        for (int r = 2; r <= 24; r++) {
            for (int i = 0; screen.tileMap.cells[r] != null && i < screen.tileMap.cells[r].length; i++) {
                // Cells already at 14 keep their hp; rows that are null are skipped by the loop
                // condition.
                if (screen.tileMap.cells[r][i].stats[1] != 14) {
                    screen.tileMap.cells[r][i].stats[3] = 0;
                }
            }
        }
        Cell m = null;
        for (Cell c : screen.tileMap.cells[row]) {
            m = m == null && c.stats[1] != 14 ? c : m;
        }
        hero().stats[3] = hero().stats[7];
        m.stats[8] = hero().stats[8] + 45;
        m.stats[3] = hp;
        waitFrames(8); // the fire of the last test cools down
        return m;
    }

    // An item on the ground where the hero stands.
    private static void drop(int id, int count) {
        Cell p = new Cell(30, hero().stats[8], hero().stats[9], 12, 12);
        p.item = id;
        p.count = count;
        Cell[] row = screen.tileMap.cells[30];
        for (int i = 0; i < row.length; i++) {
            // Reuses the first null or spent slot; with none free, the item is not placed.
            if (row[i] == null || row[i].count <= 0) {
                row[i] = p;
                return;
            }
        }
    }
}
