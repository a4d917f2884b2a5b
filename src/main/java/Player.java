import javax.microedition.lcdui.Canvas;

/** Jenny: where she is, what she is doing and what she carries. */
public final class Player {
    /**
     * 0 standing, 1 walking, 2 on the stairs, 3 taking or placing an item, 8 waiting for a
     * tutorial message to close (then stepTarget), 10 caught. Any other state stands like 0.
     */
    byte moveState;
    byte stepTarget;
    /** True while she is busy: on the stairs, taking, placing or caught. */
    boolean blocked;
    int zone;
    int posX = 16;
    int floor;
    /** The Canvas game action of her last move, LEFT or RIGHT. */
    int lastDir;
    /** -1 while left is held, 1 while right is held. */
    int walk;
    int timer;
    boolean[] items = new boolean[4];
    /** The picked item, -1 for none. */
    int item = -1;
    // read by LevelData.drawPlayer
    byte mode;
    int sp;
    byte[] stack;
    boolean airborne;
    byte form;

    public void setState(byte state) {
        moveState = state;
        timer = 0;
        blocked = state == 2 || state == 3 || state == 10;
    }

    void update() {
        timer++;
        switch (moveState) {
            case 2:
                if (timer == 12) {
                    floor ^= 1;
                    setState((byte) 0);
                }
                break;
            case 3:
                if (timer == 6) {
                    setState((byte) 0);
                }
                break;
            case 8:
                if (!MainCanvas.messageShown) {
                    setState(stepTarget);
                }
                break;
            case 10:
                break;
            default:
                moveState = (byte) (walk == 0 ? 0 : 1);
                if (walk != 0) {
                    posX = Math.max(8, Math.min(GameWorld.WIDTH - 8, posX + walk * 4));
                    lastDir = walk < 0 ? Canvas.LEFT : Canvas.RIGHT;
                }
                break;
        }
        zone = GameWorld.zoneOf(posX, floor);
    }

    /** Picks the next carried item in direction dir (1 or -1), or none if she carries none. */
    void pick(int dir) {
        for (int k = 1; k <= 4; k++) {
            int j = (item + dir * k + 8) % 4;
            if (items[j]) {
                item = j;
                return;
            }
        }
        item = -1;
    }
}
