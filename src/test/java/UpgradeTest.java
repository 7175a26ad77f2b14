import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 16: the trainer upgrades fire and hearts for materials; missing materials, the gold shortcut, the SMS offer. */
public class UpgradeTest extends Emulator {

    @Test
    public void upgradesFireAndHearts() throws Exception {
        newGame();
        Cell hero = hero();
        // Stand for the trainer's task 3 and the chief's task 4 done (job 11)
        screen.itemBank.entries[3].status = 3;
        screen.itemBank.entries[4].status = 3;
        // Stand for boss drops (job 7): a fire card (10), a heart shard (14), two ores (17)
        int[] ids = {10, 14, 17};
        for (int i = 0; i < ids.length; i++) {
            player.addItem(ids[i]);
            hero.amounts[ids[i]] = i == 2 ? 2 : 1;
        }
        trainer();
        key(DOWN);
        key(FIRE);
        waitUntil("the upgrade screen", () -> player.phase == 8 && player.subState == 0);
        upgrade();
        waitUntil("fire upgraded", () -> player.subState == 3);
        assertEquals(2, hero.stats[41]);
        key(FIRE);
        key(RIGHT);
        upgrade();
        waitUntil("hearts upgraded", () -> player.subState == 3);
        assertEquals(1, hero.stats[44]);
        assertEquals(80, hero.stats[7]);
        assertEquals(0, hero.amounts[10] + hero.amounts[14] + hero.amounts[17]);
        key(FIRE);
        upgrade();
        waitUntil("材料不足", () -> player.subState == 4);
        key(FIRE);
        waitUntil("the gold shortcut", () -> player.subState == 6);
        key(FIRE);
        waitUntil("金币数量不足", () -> player.subState == 7);
        assertEquals(1, hero.stats[44]);
        key(FIRE);
        waitUntil("the SMS offer", () -> player.subState == 8);
        key(SOFT_RIGHT);
        key(SOFT_RIGHT);
        waitUntil("back in play", () -> screen.screenState == 2 && player.phase == 0);
    }

    // The chosen upgrade: FIRE (ask), FIRE (yes), FIRE (pay).
    private static void upgrade() throws InterruptedException {
        keys(FIRE, 3);
    }
}
