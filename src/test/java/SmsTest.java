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
        levelSelect();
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
        smsShop();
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
        payBilling();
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
}
