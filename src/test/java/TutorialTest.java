/*
 * Plays the tutorial, level 6, through its numbered messages, each checked and closed by
 * message(step) in the order they show, and checks that passing it saves unlocked level 0. waitFor
 * paints until the neighbour or a message reaches the state a step needs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The tutorial level, played from level select page 0. */
public class TutorialTest {
    /**
     * Paints one frame at a time until done is true or 1000 paints pass, then fails with what if
     * it still is not.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Emulator.paint(1);
        }
        assertTrue(what, done.call());
    }

    /**
     * While a message shows, moveState is 8; the 5 key closes it.
     */
    private static void message(int step) {
        assertTrue(MainCanvas.messageShown);
        assertEquals(step, MainCanvas.stepIndex);
        assertEquals(8, MainCanvas.game.player.moveState);
        Emulator.press(53);
        assertFalse(MainCanvas.messageShown);
    }

    /** Welcome, past the front door, at stairs 0: each message closed as it shows. */
    private static void toTheStairs() {
        message(0);
        Emulator.hold(-4, 14);
        message(1);
        Emulator.hold(-4, 11);
        message(2);
    }

    @Test
    public void playsThroughAndUnlocksLevel0() throws Exception {
        Emulator.toMenu();
        Emulator.press(53, 53);
        Emulator.paint(41);
        assertEquals(7, MainCanvas.state);
        GameWorld game = MainCanvas.game;
        Player jenny = game.player;
        // the welcome message is long: left and right page it
        Emulator.press(54, 54);
        assertEquals(2, MainCanvas.frame);
        Emulator.press(52);
        assertEquals(1, MainCanvas.frame);
        toTheStairs();
        Emulator.hold(-4, 10);
        message(3);
        // The 2 key picks up item 1, which is later armed at spot 3.
        Emulator.press(50);
        Emulator.paint(6);
        // wait by the door until the neighbour leaves for spot 2, then go down to spot 3
        Emulator.hold(-3, 20);
        waitFor("he goes to spot 2", () -> game.nTarget == 2 && game.nWait == 0);
        Emulator.hold(-4, 14);
        Emulator.press(56);
        Emulator.paint(12);
        Emulator.hold(-4, 86);
        assertEquals(5, jenny.zone);
        message(4);
        // Firing at spot 3 arms it with item 1.
        Emulator.press(53);
        assertEquals(1, game.armed[3]);
        Emulator.paint(6);
        Emulator.hold(-3, 40);
        // Once the prank fires, levelPassed is set, no menu is open and currentLevel is still 6.
        waitFor("the prank", () -> MainCanvas.messageShown);
        assertTrue(GameWorld.levelPassed);
        assertFalse(game.menuOpen);
        assertEquals(6, PlayerState.currentLevel);
        message(5);
        // Closing message 5 goes to level select and records unlocked level 0, which a restart
        // reads back.
        assertEquals(10, MainCanvas.state);
        assertEquals(0, MainCanvas.unlockedLevel);
        Emulator.restart();
        Emulator.paint(3 * 26 + 20);
        assertEquals(0, MainCanvas.unlockedLevel);
        MainCanvas.setState((byte) 10);
        Emulator.press(54, 53);
        assertEquals(0, PlayerState.currentLevel);
        assertEquals(11, MainCanvas.state);
    }

    @Test
    public void theItemMessageWaitsForItsSpot() throws Exception {
        Emulator.level(6);
        toTheStairs();
        // the item spot's x, but on the floor below
        Emulator.press(56);
        Emulator.paint(12);
        Emulator.hold(-4, 11);
        assertEquals(3, MainCanvas.game.player.zone);
        // Her x is at or past the left edge of item rect 1 but on the floor below, and no message
        // shows, so the item message also needs the matching floor.
        assertTrue(MainCanvas.game.player.posX >= PlayerState.itemRects[1][0]);
        assertFalse(MainCanvas.messageShown);
    }
}
