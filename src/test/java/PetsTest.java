import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the pet menu without a pet, pet skills learnt and replaced, the dragon and the switch. */
public class PetsTest extends Emulator {

    @Test
    public void petSkillsAndPetSwitch() throws Exception {
        newGame();
        // No pet yet: run menu → 宠物 says so
        petMenu();
        waitUntil("no pet message", () -> player.phase == 14 && player.subState == 5);
        assertEquals("你还没有宠物，暂时无法进入。", player.messageText);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);
        // The fairy from task 6's reward, task 6 taken (job 11); boss materials (job 7)
        screen.tileMap.petStatus = 2;
        screen.itemBank.entries[6].status = 3;
        player.addItem(13);
        player.addItem(17);
        hero().amounts[13] = 6;
        hero().amounts[17] = 6;
        waitUntil("the pet", () -> screen.tileMap.petCount == 1);
        use(78);
        waitUntil("the pet master", () -> player.phase == 14 && player.npcMenuIndex == 3);
        key(FIRE);
        waitUntil("the pet skills", () -> player.phase == 18 && player.petScreenDelay > 3);
        // Three skills fill the three slots, 1 + 1 of each material apiece
        for (int column = 0; column < 3; column++) {
            key(FIRE);
            assertEquals("是否学习技能", 2, player.subState);
            key(FIRE);
            assertEquals("技能学习成功", 3, player.subState);
            key(FIRE);
            key(RIGHT);
        }
        Cell fairy = screen.tileMap.cells[25][0];
        assertArrayEquals(new int[] {0, 1, 2}, player.petSkillSlots[0]);
        assertEquals(1, fairy.skills[2]);
        assertEquals(3, hero().amounts[13]);
        // The fourth (column 3, 3 + 3) replaces the skill of the first slot
        key(FIRE);
        assertEquals("技能已满，请选择替换", 5, player.subState);
        key(FIRE);
        assertEquals("是否替换", 6, player.subState);
        key(FIRE);
        assertEquals("技能已成功替换", 7, player.subState);
        assertArrayEquals(new int[] {3, 1, 2}, player.petSkillSlots[0]);
        assertEquals(0, fairy.skills[0]);
        assertEquals(1, fairy.skills[3]);
        assertEquals(0, hero().amounts[17]);
        key(FIRE);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);
        // The pet switch: moving to the second pet offers the dragon
        payBilling();
        petMenu();
        waitUntil("the pet switch", () -> player.phase == 9 && player.petScreenDelay > 3);
        key(RIGHT);
        assertEquals("the dragon offer", 4, player.phase);
        assertEquals(9, player.subState);
        assertEquals(7, player.chargeOption);
        key(FIRE);
        key(SOFT_LEFT);
        waitUntil("the dragon bought", () -> player.subState == 12);
        assertEquals(2, screen.tileMap.petCount);
        assertEquals(1, screen.tileMap.activeIndex);
        key(FIRE);
        waitUntil("back on the pet switch", () -> player.phase == 9);
        // Put the fairy back to work
        keys(LEFT, 2);
        assertEquals(0, player.petChoice);
        key(FIRE);
        assertEquals("出战?", 1, player.subState);
        key(FIRE);
        assertEquals(0, screen.tileMap.activeIndex);
        assertEquals("back on the run menu", 6, player.phase);
        key(SOFT_RIGHT);
        waitUntil("play", () -> screen.screenState == 2);
        waitFrames(2);
        assertEquals("both pets kept", 2, screen.tileMap.petCount);
    }

    // Run menu (F1), the fourth entry 宠物.
    private static void petMenu() throws InterruptedException {
        key(SOFT_LEFT);
        waitUntil("the run menu", () -> player.phase == 6);
        keys(RIGHT, 3);
        key(FIRE);
    }
}
