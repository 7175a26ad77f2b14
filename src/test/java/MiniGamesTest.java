import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 18: the magician's card game: pay, flip three cards, a win and a loss; too little gold. */
public class MiniGamesTest extends Emulator {

    @Test
    public void playsTheCardGame() throws Exception {
        newGame();
        Cell hero = hero();
        screen.itemBank.entries[4].status = 3; // stands for the chief's task 4 done (job 11)
        hero.amounts[37] = player.lotteryCost + 20; // stands for gold earned in play (job 7)
        use(76);
        waitUntil("the magician's menu", () -> player.phase == 14);
        key(FIRE);
        waitUntil("the card game", () -> player.phase == 30 && player.subState == 0);
        key(FIRE);
        waitUntil("the board", () -> player.subState == 1 && player.currentScene == player.lotteryBoardScene);
        assertEquals("paid", 20, hero.amounts[37]);
        int prize = player.lotteryResult[0][0];
        int before = hero.amounts[prize];
        flip(true);
        waitUntil("a win", () -> player.subState == 2);
        waitUntil("the result shown", () -> player.lotteryDelay == 0);
        key(FIRE);
        waitUntil("the prize taken", () -> player.subState == 1);
        assertTrue("the prize", hero.amounts[prize] > before);
        flip(false);
        waitUntil("a loss", () -> player.subState == 3);
        waitUntil("the result shown", () -> player.lotteryDelay == 0);
        key(FIRE);
        key(SOFT_RIGHT);
        waitUntil("the entry screen", () -> player.subState == 0);
        int gold = hero.amounts[37]; // 20, or 40 when the prize was gold
        key(FIRE);
        waitUntil("too little gold", () -> player.subState == 5);
        assertEquals(gold, hero.amounts[37]);
        key(FIRE);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
    }

    // Flips three cards: those showing the prize (win) or three that do not all show it.
    private static void flip(boolean win) throws InterruptedException {
        for (int k = 0, n = 0; k < 9 && n < 3; k++) {
            if ((player.quizCardItems[k] == player.lotteryResult[0][0]) == win) {
                while (player.lotteryCursor / 3 != k / 3) {
                    key(player.lotteryCursor < k ? DOWN : UP);
                }
                while (player.lotteryCursor != k) {
                    key(player.lotteryCursor < k ? RIGHT : LEFT);
                }
                key(FIRE);
                n++;
            }
        }
    }
}
