/*
 * Drives a loaded round through Emulator key presses, holds and paints, then checks the static
 * MainCanvas and GameWorld state and the Player fields it leaves behind. Each test after the first
 * starts from Emulator.level(0), whose returned GameWorld is the one MainCanvas.game holds, so
 * positions, items and the view can be read straight off it. The walking checks rest on a start x
 * of 16 and a step of 4 per held paint: hold(-4, 5) ends at 36 and hold(-4, 10) at 56.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Playing a level: loading, walking, stairs, items, observe mode, HUD, menu and pause. */
public class RoundTest {
    @Test
    public void levelSelectLoadsTheLevelAndStartsTheRound() throws Exception {
        Emulator.toMenu();
        Emulator.press(53, 53);
        // Two presses from the menu reach state 11; it still holds after 40 paints and turns to 7,
        // the round, on the 41st.
        assertEquals(11, MainCanvas.state);
        Emulator.paint(40);
        assertEquals(11, MainCanvas.state);
        Emulator.paint(1);
        assertEquals(7, MainCanvas.state);
        // The table loaded for this level has as many entries as the sprite list for level 6.
        assertEquals(LevelData.getLevelSprites(6).length, LevelData.table.length);
        assertEquals(1, MainCanvas.game.levelData.mapId);
        assertEquals(0, MainCanvas.game.player.zone);
    }

    @Test
    public void walkingFollowsHeldKeysWithinTheHouse() throws Exception {
        GameWorld game = Emulator.level(0);
        Player jenny = game.player;
        Emulator.hold(-4, 10);
        // From x 16, ten held paints at 4 each end at 56.
        assertEquals(56, jenny.posX);
        Emulator.paint(5);
        // With no key held, five paints leave her where she stopped.
        assertEquals(56, jenny.posX);
        Emulator.hold(52, 30);
        // Thirty paints at 4 would carry her from 56 to -64; she stops at 8, the near edge.
        assertEquals(8, jenny.posX);
        // park the neighbour below, then walk to the far end: the view follows her
        game.nFloor = 1;
        game.nWait = 1000;
        Emulator.hold(54, 200);
        // The far edge is WIDTH - 8, matching the 8 on the other side, and the 240-wide view is
        // pinned at WIDTH - 240 instead of centring past the end.
        assertEquals(GameWorld.WIDTH - 8, jenny.posX);
        assertEquals(GameWorld.WIDTH - 240, GameWorld.viewX);
        assertEquals(2, jenny.zone);
    }

    @Test
    public void stairsTakeHerDownAndUp() throws Exception {
        GameWorld game = Emulator.level(0);
        Player jenny = game.player;
        // Away from the stairs the down key does nothing, so floor stays 0.
        Emulator.press(56);
        assertEquals(0, jenny.floor);
        // Twenty-eight steps from 16 reach x 128, where the down key starts the stairs.
        Emulator.hold(-4, 28);
        Emulator.press(56);
        // moveState 2 with blocked set lasts while she takes the stairs; twelve paints later she
        // is on floor 1 in zone 3.
        assertEquals(2, jenny.moveState);
        assertTrue(jenny.blocked);
        Emulator.paint(12);
        assertEquals(1, jenny.floor);
        assertEquals(3, jenny.zone);
        Emulator.press(56);
        // At the foot of the stairs the down key starts nothing, so moveState stays 0.
        assertEquals(0, jenny.moveState);
        // Key -1 takes the same stairs back up, returning her to zone 0.
        Emulator.press(-1);
        Emulator.paint(12);
        assertEquals(0, jenny.zone);
    }

    @Test
    public void itemsAreTakenPickedAndLeftAtPrankSpots() throws Exception {
        GameWorld game = Emulator.level(0);
        Player jenny = game.player;
        // Thirty-six held paints bring her from 16 to x 160, where item 1 lies.
        Emulator.hold(-4, 36);
        // fire with nothing carried
        Emulator.press(53);
        // The 2 key sets taken[1] and item 1 becomes her selected item.
        Emulator.press(50);
        assertTrue(game.taken[1]);
        assertEquals(1, jenny.item);
        Emulator.paint(6);
        // fire away from a prank spot
        Emulator.press(-5);
        assertEquals(1, jenny.item);
        // Here she picks up a second item, which the later items[0] check shows is item 0, while
        // item 1 stays selected.
        Emulator.hold(-4, 35);
        Emulator.press(50);
        Emulator.paint(6);
        assertEquals(1, jenny.item);
        // The 3 key steps the selection to item 0 and back to 1; the 1 key selects item 0 again.
        Emulator.press(51);
        assertEquals(0, jenny.item);
        Emulator.press(51);
        assertEquals(1, jenny.item);
        Emulator.press(49);
        assertEquals(0, jenny.item);
        Emulator.hold(-3, 18);
        // At this prank spot the fire key places the selected item 0: armed[1] records it,
        // items[0] clears and the selection moves to the remaining item 1.
        Emulator.press(53);
        assertEquals(0, game.armed[1]);
        assertEquals(1, jenny.item);
        assertFalse(jenny.items[0]);
        Emulator.paint(6);
        // a spot holds one item
        Emulator.press(53);
        assertEquals(1, jenny.item);
        assertEquals(-1, game.armed[2]);
    }

    @Test
    public void observeModeFollowsTheNeighbour() throws Exception {
        GameWorld game = Emulator.level(0);
        Emulator.press(42);
        // The 42 key centres the view on the neighbour, nX - 120 in a 240-wide view, clamped to
        // WIDTH - 240; a second press returns it to 0, where she stands.
        assertEquals(Math.min(GameWorld.WIDTH - 240, game.nX - 120), GameWorld.viewX);
        Emulator.press(42);
        assertEquals(0, GameWorld.viewX);
    }

    @Test
    public void hudShowsBothOnTheMinimap() throws Exception {
        GameWorld game = Emulator.level(0);
        Emulator.paint(1);
        // The minimap spans 120 pixels from x 60 on row 8, scaling each x by 120 / WIDTH; her
        // marker is green and the neighbour's red.
        assertEquals(0x00c000, Emulator.pixel(60 + game.player.posX * 120 / GameWorld.WIDTH, 8));
        assertEquals(0xff0000, Emulator.pixel(60 + game.nX * 120 / GameWorld.WIDTH, 8));
    }

    @Test
    public void softKeysOpenTheMenuAndPauseAndReturnToTheSameRound() throws Exception {
        GameWorld game = Emulator.level(0);
        Emulator.hold(-4, 5);
        // After five steps she is at 36; -6 opens state 3 over the round.
        Emulator.press(-6);
        assertEquals(3, MainCanvas.state);
        Emulator.paint(30);
        Emulator.press(53);
        // Choosing there returns to state 7 with the same GameWorld and her x still 36, so the
        // round resumes rather than reloading.
        assertEquals(7, MainCanvas.state);
        assertSame(game, MainCanvas.game);
        assertEquals(36, game.player.posX);
        Emulator.press(-7);
        // -7 pauses into state 9, where tickCount stays put across five paints; -7 again resumes.
        assertEquals(9, MainCanvas.state);
        int ticks = GameWorld.tickCount;
        Emulator.paint(5);
        assertEquals(ticks, GameWorld.tickCount);
        Emulator.press(-7);
        assertEquals(7, MainCanvas.state);
    }
}
