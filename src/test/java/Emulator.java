import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** The headless emulator the tests share (its state is static), and the game started in it. */
final class Emulator {
    static GameMIDlet midlet;
    static MainCanvas canvas;
    private static Image screen;

    /** A MainCanvas made as GameMIDlet makes it, in state -3, with no saved progress. */
    static synchronized MainCanvas start() throws Exception {
        if (screen == null) {
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent display = new NoUiDisplayComponent();
                private final InputMethod input = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fonts = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return display; }
                public InputMethod getDeviceInputMethod() { return input; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fonts; }
                public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream("/" + name); }
                public boolean platformRequest(String url) { return false; }
            };
            Common emulator = new Common(context);
            DeviceImpl device = DeviceImpl.create(context, Emulator.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
            emulator.setDevice(device);
            ((DeviceDisplayImpl) device.getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 240, 320));
            emulator.setRecordStoreManager(new MemoryRecordStoreManager());
            screen = Image.createImage(240, 320);
        }
        if (midlet == null) {
            // a new MIDlet, as after the last one was destroyed
            MIDletBridge.setThreadMIDletContext(null);
            midlet = new GameMIDlet();
        }
        try {
            RecordStore.deleteRecordStore("gameHellSeaFif");
        } catch (RecordStoreException e) {
            // nothing saved yet
        }
        // sound off: this machine has no sound device
        Navigator.lastChoice = 1;
        return restart();
    }

    /** The game started again, as after closing it, in state -3. */
    static MainCanvas restart() {
        MIDletBridge.setCurrentMIDlet(midlet);
        MainCanvas.unlockedLevel = -1;
        PlayerState.currentLevel = -1;
        canvas = new MainCanvas();
        return canvas;
    }

    /** A new game that has reached the main menu, with its items in and the cursor settled. */
    static MainCanvas toMenu() throws Exception {
        start();
        paint(3 * 26 + 20);
        paint(76);
        press(53);
        paint(30);
        return canvas;
    }

    /** A new game in state 7 with level n loaded as level select loads it. */
    static GameWorld level(int n) throws Exception {
        start();
        paint(3 * 26 + 20);
        PlayerState.currentLevel = n;
        MainCanvas.setState((byte) 11);
        paint(42);
        return MainCanvas.game;
    }

    /** Holds key down for ticks frames, then lets it go. */
    static void hold(int key, int ticks) {
        canvas.keyPressed(key);
        paint(ticks);
        canvas.keyReleased(key);
        paint(1);
    }

    /** The pixel colour at x, y of the last painted screen. */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void paint(int times) {
        for (int i = 0; i < times; i++) {
            canvas.paint(screen.getGraphics());
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            paint(1);
        }
    }
}
