import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 20: the licence stays closed unpaid; the SMS shop fails unpaid and grants when paid. */
public class SmsTest extends Emulator {

    @Test
    public void licenceStaysClosedAndTheShopGrantsOnlyWhenPaid() throws Exception {
        newGame();
        // Levels 1-5 passed and the chief's task 17 (jobs 11, 17): the second area listed
        player.storyProgress = 6;
        use(49);
        waitUntil("the level select", () -> player.phase == 28);
        key(RIGHT);
        assertEquals("the second area", 1, player.levelPage);
        key(FIRE);
        assertEquals("the licence offer", 1, player.subState);
        keys(FIRE, 2);
        assertEquals("the send popup", 2, player.subState);
        key(SOFT_LEFT);
        waitUntil("the retry popup", () -> player.subState == 4);
        assertTrue("no licence", player.coins < 5);
        keys(SOFT_RIGHT, 2);
        assertEquals("still choosing", 3, screen.screenState);
        // Level 2's locked chest: the unlock skill offer, unpaid
        key(LEFT);
        key(DOWN);
        key(FIRE);
        waitUntil("play in level 2", () -> screen.screenState == 2 && screen.level == 2);
        fightTo(640);
        use(51);
        waitUntil("the locked chest", () -> player.phase == 14 && player.subState == 15);
        keys(FIRE, 2);
        assertEquals("the send popup", 17, player.subState);
        key(SOFT_LEFT);
        waitUntil("the failure popup", () -> player.subState == 18);
        assertEquals("no unlock skill", 0, screen.tileMap.cells[25][0].skills[0]);
        keys(SOFT_RIGHT, 2);
        waitUntil("play", () -> screen.screenState == 2);
        assertEquals("still locked", 0, screen.tileMap.cells[51][0].stats[1]);
        // F2 → 商城; the second product, 火焰满级
        key(SOFT_RIGHT);
        waitUntil("the system menu", () -> player.phase == 11);
        keys(DOWN, 3);
        key(FIRE);
        waitUntil("the SMS shop", () -> player.phase == 4 && player.subState == 0);
        key(DOWN);
        key(FIRE);
        assertEquals("the offer page", 1, player.subState);
        assertEquals("火焰满级", player.rewardPages[player.chargeOption][0][0]);
        key(FIRE);
        assertEquals("the send popup", 2, player.subState);
        key(SOFT_LEFT);
        waitUntil("the failure popup", () -> player.subState == 5);
        assertEquals("fire level kept", 1, hero().stats[41]);
        // Paid (test stand-in): retry, then the second SMS
        screen.billing = new SmsBilling() {
            protected short answer(int product, int variant) {
                return 3;
            }
        };
        key(SOFT_LEFT);
        waitUntil("the second SMS popup", () -> player.subState == 6);
        assertEquals(1, hero().stats[41]);
        key(SOFT_LEFT);
        waitUntil("done", () -> player.subState == 4);
        assertEquals("fire level 10", 10, hero().stats[41]);
        key(FIRE);
        // The fifth product, gold: its second variant, 1000 gold for one SMS
        keys(DOWN, 3);
        key(FIRE);
        key(DOWN);
        assertEquals("购买1000金币(资费2元)", player.rewardPages[player.chargeOption][player.actionIndex][0]);
        int gold = hero().amounts[37];
        keys(FIRE, 2);
        assertEquals("the send popup", 2, player.subState);
        key(SOFT_LEFT);
        waitUntil("done", () -> player.subState == 4);
        assertEquals(gold + 1000, hero().amounts[37]);
        key(FIRE);
        key(SOFT_RIGHT);
        assertEquals("back on the system menu", 11, player.phase);
    }

    // Walks right to x; monsters ahead (also those still coming) are first beaten with the flame.
    private static void fightTo(int x) throws InterruptedException {
        try {
            for (int i = 0; i < 600 && screen.screenState == 2 && (hero().stats[8] < x || monsterAhead(150)); i++) {
                if (monsterAhead(90)) {
                    screen.keyReleased(RIGHT);
                    key(FIRE);
                } else if (hero().stats[8] < x) {
                    screen.keyPressed(RIGHT);
                    waitFrames(1);
                } else {
                    screen.keyReleased(RIGHT);
                    waitFrames(1);
                }
            }
        } finally {
            screen.keyReleased(RIGHT);
        }
        assertTrue("alive at " + x, hero().stats[8] >= x && hero().stats[3] > 0);
    }

    private static boolean monsterAhead(int reach) {
        Cell[][] cells = screen.tileMap.cells;
        for (int row = 2; row <= 24; row++) {
            for (int i = 0; cells[row] != null && i < cells[row].length; i++) {
                int dx = cells[row][i].stats[8] - hero().stats[8];
                if (cells[row][i].stats[3] > 0 && dx > -10 && dx < reach) {
                    return true;
                }
            }
        }
        return false;
    }
}
