import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music. Tracks 0 to 2 are the level music, 3 a prank or a passed level, 4 caught and 5 time
 * out. lastChoice is the sound setting: 0 on, 1 off.
 */
public final class Navigator {
    static int lastChoice = 0;
    static Player player;

    public static void go(int track) {
        reset();
        if (lastChoice != 0) {
            return;
        }
        try {
            player = Manager.createPlayer(Navigator.class.getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            // The level music loops; the short tracks play once.
            player.setLoopCount(track < 3 ? -1 : 1);
            player.start();
        } catch (Exception e) {
            // a machine with no sound device has no MIDI synthesizer: the game goes on silent
            System.out.println("music error " + e);
            player = null;
        }
    }

    public static void reset() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
