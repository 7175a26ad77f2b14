import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 22: HP 0 in a level opens the revive offer; back leads to the village with HP refilled. */
public class DeathTest extends Emulator {

    @Test
    public void deathOffersReviveThenGoesHome() throws Exception {
        newGame();
        // Task 4 accepted at the chief (job 11): level 1 open
        player.storyProgress = 1;
        levelSelect();
        levelOne();
        // Earlier fights left one heart (job 7); the first monster's touch takes it
        hero().stats[3] = 10;
        holdUntil(RIGHT, "the hero down", () -> screen.screenState != 2);
        assertEquals("the revive screen", 26, player.phase);
        assertEquals(1, player.reviveState);
        assertEquals(0, hero().stats[3]);
        // The revive offer: confirm twice, send; the stand-in answers unpaid
        keys(FIRE, 2);
        assertEquals("the send popup", 8, player.reviveState);
        key(SOFT_LEFT);
        waitUntil("the failure popup", () -> player.reviveState == 6);
        assertEquals("still down", 0, hero().stats[3]);
        key(SOFT_RIGHT);
        assertEquals(1, player.reviveState);
        // Back withdraws the confirmation, back again: 回到村子
        keys(SOFT_RIGHT, 2);
        waitUntil("回到村子", () -> player.inputLocked && "回到村子 ".equals(player.lockedMessage));
        waitUntil("the fade", () -> screen.screenState == 5);
        waitUntil("the village", () -> screen.screenState == 2 && screen.level == 0);
        assertEquals("HP refilled", hero().stats[7], hero().stats[3]);
        assertEquals(0, player.phase);
    }
}
