/*
 * Drives the game headless through Emulator: each test loads a level, presses or holds keys,
 * paints frames and then reads GameWorld's and MainCanvas's state. Each painted frame advances the
 * round one tick, as the clock test counts. That state is static and shared by all tests, so every
 * test starts through Emulator.level or a helper that calls it. The worked walks use Player's 4 px
 * per tick from x 16.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The neighbour, pranks, and how a round ends. */
public class EndTest {
    @Test
    public void neighbourWalksHisRouteUsingTheStairs() throws Exception {
        GameWorld game = Emulator.level(0);
        assertEquals(2, game.nTarget);
        boolean below = false;
        // The route from spot 2 goes down to spots 3 and 0, then up by stairs 0, which are nearer
        // spot 0's centre 70. The loop stops on floor 0 while he is still at the middle of those
        // stairs, (120 + 150) / 2 = 135.
        for (int i = 0; i < 600 && (game.nTarget != 1 || game.nFloor != 0); i++) {
            Emulator.paint(1);
            below |= game.nFloor == 1;
        }
        assertTrue(below);
        assertEquals(Layout.stairRects[0][0] + 15, game.nX);
    }

    /** Arms prank spot 1 by the keys and walks back to the door. */
    private static GameWorld armSpotOne(int level) throws Exception {
        GameWorld game = Emulator.level(level);
        // 16 + 36 * 4 = 160 is item spot 1, clear of stairs 0's 115 to 155. Seventeen more ticks
        // reach 228, inside prank spot 1's 215 to 245.
        Emulator.hold(-4, 36);
        Emulator.press(50);
        Emulator.paint(6);
        Emulator.hold(-4, 17);
        Emulator.press(53);
        assertEquals(1, game.armed[1]);
        Emulator.paint(6);
        Emulator.hold(-3, 60);
        return game;
    }

    @Test
    public void prankCountsAndTheLastOnePassesTheLevel() throws Exception {
        GameWorld game = armSpotOne(0);
        while (!GameWorld.prankPlaying) {
            Emulator.paint(1);
        }
        assertEquals(1, game.pranksDone);
        assertEquals(-1, game.armed[1]);
        while (GameWorld.prankPlaying) {
            Emulator.paint(1);
        }
        assertFalse(GameWorld.levelPassed);

        game = armSpotOne(0);
        // Level 0 needs 2 pranks, so the armed one is the last.
        game.pranksDone = 1;
        while (!GameWorld.levelPassed) {
            Emulator.paint(1);
        }
        assertEquals(2, game.pranksDone);
        assertEquals(GameWorld.tickCount, GameWorld.tickStart);
        // The menu opens only once more than 10 ticks have passed since tickStart.
        Emulator.paint(10);
        assertFalse(game.menuOpen);
        Emulator.paint(1);
        assertTrue(game.menuOpen);
        // progress moves to level 1 and is still there after closing the game
        assertEquals(1, MainCanvas.unlockedLevel);
        assertEquals(1, PlayerState.currentLevel);
        Emulator.press(53);
        assertEquals(11, MainCanvas.state);
        // restart sets unlockedLevel to -1, so the 1 read afterwards was loaded from the saved
        // progress.
        Emulator.restart();
        Emulator.paint(3 * 26 + 20);
        assertEquals(1, MainCanvas.unlockedLevel);
    }

    @Test
    public void passingTheLastLevelShowsAllCleared() throws Exception {
        GameWorld game = armSpotOne(5);
        // Level 5 needs 4 pranks. Passing it opens state 12 instead of the end menu.
        game.pranksDone = 3;
        while (MainCanvas.state == 7) {
            Emulator.paint(1);
        }
        assertEquals(12, MainCanvas.state);
        assertEquals(5, MainCanvas.unlockedLevel);
        Emulator.paint(21);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void comingCloseInHerZoneCatchesHer() throws Exception {
        GameWorld game = Emulator.level(0);
        // 16 + 28 * 4 = 128 is on stairs 0, so key 56 takes her down into zone 3 + 128 / 182 = 3.
        Emulator.hold(-4, 28);
        Emulator.press(56);
        for (int i = 0; i < 400 && !GameWorld.playerCaught; i++) {
            Emulator.paint(1);
        }
        assertEquals(GameWorld.tickCount, GameWorld.tickStart);
        assertEquals(3, game.player.zone);
        assertEquals(10, game.player.moveState);
        assertTrue(Math.abs(game.player.posX - game.nX) < 24);
        // the end menu: up and down move the cursor, row 1 goes to the main menu
        Emulator.paint(11);
        assertTrue(game.menuOpen);
        assertEquals(0, MainCanvas.frame);
        Emulator.press(56);
        assertEquals(1, MainCanvas.frame);
        Emulator.press(50, 56, -5);
        assertEquals(2, MainCanvas.state);
        assertEquals(-1, MainCanvas.unlockedLevel);
    }

    @Test
    public void theClockRunsOutAndRow0PlaysTheLevelAgain() throws Exception {
        Emulator.level(1);
        Emulator.paint(1799);
        // Level 1 allows 1800 ticks.
        assertFalse(GameWorld.roundTimedOut);
        Emulator.paint(1);
        assertTrue(GameWorld.roundTimedOut);
        Emulator.paint(11);
        Emulator.press(-6);
        assertEquals(11, MainCanvas.state);
        assertEquals(1, PlayerState.currentLevel);
    }

    @Test
    public void aTutorialMessageStopsTheRound() throws Exception {
        GameWorld game = Emulator.level(6);
        int x = game.nX;
        Emulator.paint(20);
        assertTrue(MainCanvas.messageShown);
        // update returns while a message shows, so he has not moved.
        assertEquals(x, game.nX);
        assertEquals(8, game.player.moveState);
    }
}
