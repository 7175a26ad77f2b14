/*
 * Opens the hero state screen from the run menu and turns its pages, then visits the album keeper
 * twice. With no collected cards he only shows a message. After two addCollected calls his album
 * opens, holding those cards in the order they were collected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 19: the hero state screen from the run menu; the album keeper without and with cards. */
public class HeroStateAlbumTest extends Emulator {

    @Test
    public void showsHeroStateAndAlbum() throws Exception {
        newGame();
        key(SOFT_LEFT);
        waitUntil("the run menu", () -> player.phase == 6);
        // Two RIGHTs move the run menu cursor from bag past mission to the hero state entry.
        keys(RIGHT, 2);
        key(FIRE);
        waitUntil("the hero state", () -> player.phase == 20);
        assertSame(player.heroStateScene, player.currentScene);
        key(RIGHT);
        // The hero state's pages are tracked in listCursor, not in a page field of the scene.
        waitUntil("its second page", () -> player.listCursor == 1);
        key(LEFT);
        waitUntil("its first page", () -> player.listCursor == 0);
        key(SOFT_RIGHT);
        waitUntil("the run menu", () -> player.phase == 6);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
        use(77);
        waitUntil("the album keeper's menu", () -> player.phase == 14);
        key(FIRE);
        // Phase 14 with subState 5 is the message-only result, the same pair MenusTest expects for
        // the missing pet.
        waitUntil("no album yet", () -> player.phase == 14 && player.subState == 5);
        key(FIRE);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
        // Stand for kills of a row-4 and a row-5 monster in a level (job 7), which call addCollected
        player.addCollected(4);
        player.addCollected(5);
        use(77);
        waitUntil("the album keeper's menu", () -> player.phase == 14);
        key(FIRE);
        waitUntil("the album", () -> player.phase == 21);
        assertSame(player.bestiaryScene, player.currentScene);
        // albumEntries lists card ids in the order collected: the row-4 card first, the row-5 card
        // second.
        assertEquals(player.cardIds[4], player.albumEntries[0]);
        key(RIGHT);
        waitUntil("the second card", () -> player.bestiaryCursor == 1);
        assertEquals(player.cardIds[5], player.albumEntries[1]);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2 && player.phase == 0);
    }
}
