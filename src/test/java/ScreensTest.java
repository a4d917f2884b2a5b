/*
 * Walks the screens outside a round by pressing keys and painting through Emulator, asserting
 * MainCanvas.state, frame and the statics that hold the menu choice, the unlocked level and the
 * MIDlet instance. After 78 startup paints the canvas is in state 14 and after 20 more in 16; the
 * title takes keys only once it has settled, and later tests reuse these counts to reach the menu,
 * state 2. These statics outlive a test, so tests set values such as Navigator.lastChoice or the
 * MIDlet instance before relying on them. The last test reloads LevelData in its own class loader
 * to check that its tables come out the same when the resource stream gives three bytes per read.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The screens around the round, driven through MainCanvas as GameMIDlet shows it. */
public class ScreensTest {
    @Test
    public void startRunsSplashLoadingAndTitleIntoTheMainMenu() throws Exception {
        Emulator.start();
        // System.out is swapped for a buffer so anything printed during startup can be searched
        // for "error"; the finally block restores it even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            Emulator.paint(3 * 26);
            assertEquals(14, MainCanvas.state);
            Emulator.paint(20);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString(), log.toString().contains("error"));
        assertEquals(16, MainCanvas.state);
        assertNotNull(MainCanvas.game);
        // -1 is the value held when no saved record exists.
        assertEquals(-1, MainCanvas.unlockedLevel);
        // the title takes keys once it has settled
        Emulator.press(53);
        assertEquals(16, MainCanvas.state);
        Emulator.paint(75);
        Emulator.press(53);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void mainMenuMovesTheCursorAndOpensTheChosenItem() throws Exception {
        Emulator.start();
        // 78 + 20 + 76 paints cover startup and the settled title, so the next press lands on the
        // main menu.
        Emulator.paint(3 * 26 + 20 + 76);
        Emulator.press(53);
        // keys wait until the items are in
        Emulator.press(56);
        assertEquals(0, MainCanvas.frame);
        Emulator.paint(30);
        // Down, down, up, with four paints after each, moves the cursor 0, 1, 2, 1; -6 then opens
        // item 1, state 4.
        Emulator.press(56);
        Emulator.paint(4);
        Emulator.press(56);
        Emulator.paint(4);
        Emulator.press(50);
        Emulator.paint(4);
        assertEquals(1, MainCanvas.frame);
        Emulator.press(-6);
        assertEquals(4, MainCanvas.state);
    }

    @Test
    public void soundOffIsStoredAndNoTrackPlays() throws Exception {
        Emulator.toMenu();
        // lastChoice is a static that earlier tests may have set, so it starts at 0 and the later
        // 1 can only come from this screen.
        Navigator.lastChoice = 0;
        Emulator.press(56);
        Emulator.paint(4);
        Emulator.press(53);
        assertEquals(4, MainCanvas.state);
        assertEquals(0, MainCanvas.frame);
        // On the sound screen, down then fire stores choice 1 and returns to the menu; entering
        // the round with it leaves Navigator.player null.
        Emulator.press(56, 53);
        assertEquals(1, Navigator.lastChoice);
        assertEquals(2, MainCanvas.state);
        MainCanvas.setState((byte) 7);
        assertNull(Navigator.player);
    }

    @Test
    public void helpPagesBuildWithMagentaTitlesAndPage() throws Exception {
        Emulator.toMenu();
        MainCanvas.setState((byte) 5);
        Emulator.paint(1);
        // magentaRow only reports whether a near-magenta pixel exists anywhere on screen, so this
        // checks that a title was drawn in that colour.
        assertEquals(0xff00ff, magentaRow());
        Emulator.press(54, 54, 54);
        assertEquals(1, MainCanvas.frame);
        assertEquals(0xff00ff, magentaRow());
        Emulator.press(52);
        assertEquals(0, MainCanvas.frame);
        Emulator.press(-7);
        assertEquals(2, MainCanvas.state);
    }

    /**
     * Scans every pixel row by row and returns 0xff00ff on the first whose red and blue bytes
     * exceed 0xc0 and whose green is below 0x60, else -1; for example 0xe040e0 matches and
     * 0xe080e0 does not.
     */
    private static int magentaRow() {
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                int c = Emulator.pixel(x, y);
                if (c >> 16 > 0xc0 && (c >> 8 & 0xff) < 0x60 && (c & 0xff) > 0xc0) {
                    return 0xff00ff;
                }
            }
        }
        return -1;
    }

    @Test
    public void aboutScrollsUpAndRestarts() throws Exception {
        Emulator.toMenu();
        MainCanvas.setState((byte) 6);
        // Over 400 paints a peak frame between 160 and 400 shows the scroll advanced but did not
        // keep counting up for all 400 paints.
        int highest = 0;
        for (int i = 0; i < 400; i++) {
            Emulator.paint(1);
            highest = Math.max(highest, MainCanvas.frame);
        }
        assertTrue(highest > 160 && highest < 400);
        Emulator.press(-7);
        assertEquals(2, MainCanvas.state);
    }

    @Test
    public void exitPromptEndsTheMidletOrReturns() throws Exception {
        Emulator.toMenu();
        MainCanvas.setState((byte) 13);
        // In state 13, -7 goes back to the menu and -6 clears GameMIDlet.instance; instance is set
        // from Emulator.midlet first so the null check reflects this press.
        Emulator.press(-7);
        assertEquals(2, MainCanvas.state);
        MainCanvas.setState((byte) 13);
        GameMIDlet.instance = Emulator.midlet;
        Emulator.press(-6);
        assertNull(GameMIDlet.instance);
        Emulator.midlet = null;
    }

    @Test
    public void levelSelectOpensOnlyUnlockedPages() throws Exception {
        Emulator.toMenu();
        // From the menu the fire key opens level select, state 10.
        Emulator.press(53);
        assertEquals(10, MainCanvas.state);
        // with no saved record only the tutorial page opens
        Emulator.press(54, 53);
        assertEquals(6, PlayerState.currentLevel);
        assertEquals(11, MainCanvas.state);

        // a saved level 2 opens pages up to its own and selects it
        MainCanvas.unlockedLevel = 2;
        MainCanvas.saveProgress();
        Emulator.restart();
        Emulator.paint(3 * 26 + 20);
        assertEquals(2, MainCanvas.unlockedLevel);
        MainCanvas.setState((byte) 10);
        // After the mixed presses, fire selects level 2, the saved one.
        Emulator.press(50, 56, 56, 52, 54, 54, 53);
        assertEquals(2, PlayerState.currentLevel);
    }

    @Test
    public void hidingPausesAndAnyKeyReturns() throws Exception {
        Emulator.toMenu();
        MainCanvas.setState((byte) 6);
        Emulator.paint(5);
        // hideNotify and one paint move to state 15; key 48 returns to the about screen at frame 6
        // rather than restarting it.
        Emulator.canvas.hideNotify();
        Emulator.paint(1);
        assertEquals(15, MainCanvas.state);
        Emulator.press(48);
        assertEquals(6, MainCanvas.state);
        assertEquals(6, MainCanvas.frame);
    }

    /**
     * Calls the static loadGameData on the given class and reads its three private static offset
     * tables by reflection, so the same check works on LevelData from either loader.
     */
    private static Object[] offsetTables(Class<?> levelData) throws Exception {
        levelData.getMethod("loadGameData").invoke(null);
        Object[] tables = new Object[3];
        String[] names = {"spriteOffsets", "effectOffsets", "effectOffsetsC"};
        for (int i = 0; i < 3; i++) {
            java.lang.reflect.Field field = levelData.getDeclaredField(names[i]);
            field.setAccessible(true);
            tables[i] = field.get(null);
        }
        return tables;
    }

    /** gameData.dat read from a stream that hands over three bytes a read, as a jar's may. */
    @Test
    public void gameDataReadsWholeFromAStreamThatGivesFewBytes() throws Exception {
        ClassLoader parent = LevelData.class.getClassLoader();
        // Only LevelData is defined by this loader, from the parent's own class file, giving a
        // separate class with its own statics; every other class comes from the parent.
        ClassLoader trickle = new ClassLoader(parent) {
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals("LevelData")) {
                    return super.loadClass(name, resolve);
                }
                try {
                    byte[] code = Files.readAllBytes(Paths.get(parent.getResource("LevelData.class").toURI()));
                    return defineClass(name, code, 0, code.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            // Resource streams opened through this loader cap each array read at three bytes, so
            // the reloaded tables equal the parent's only if loadGameData keeps reading until its
            // data is complete.
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(parent.getResourceAsStream(name)) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 3));
                    }
                };
            }
        };
        assertArrayEquals(offsetTables(LevelData.class), offsetTables(trickle.loadClass("LevelData")));
    }
}
