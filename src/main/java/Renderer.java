import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The draw queue and the image cache. Every draw call appends one entry with its depth;
 * MainCanvas.renderSprites sorts order by depths and draws the entries with drawQueued. Image n
 * is the resource /n.png, loaded by show or when first drawn. The transform byte is the game's
 * own: 0 plain, 1 mirrored.
 */
public final class Renderer {
    private static final int SIZE = 256;
    static int queuedCount;
    static int[] depths = new int[SIZE];
    static int[] order = new int[SIZE];
    // per entry: kind (0 image, 1 image region, 2 rectangle, 3 arc, 4 text), then
    // image or color, x, y, anchor, transform or fill, source x or start angle, source y or arc
    // angle, width, height
    private static int[][] entries = new int[SIZE][10];
    private static String[] texts = new String[SIZE];
    private static Image[] images = new Image[128];
    /** The image slot that holds the house background, built by drawMap. */
    static final int HOUSE = 127;

    public static void resetQueue() {
        queuedCount = 0;
    }

    public static void show(int id) {
        if (images[id] == null) {
            try {
                images[id] = Image.createImage("/" + id + ".png");
            } catch (IOException e) {
                System.out.println("image " + id + " error");
            }
        }
    }

    public static void hide(int id) {
        images[id] = null;
    }

    private static void queue(int kind, int value, int x, int y, int anchor, int flag, int a, int b, int w, int h, int depth) {
        int[] e = entries[queuedCount];
        e[0] = kind;
        e[1] = value;
        e[2] = x;
        e[3] = y;
        e[4] = anchor;
        e[5] = flag;
        e[6] = a;
        e[7] = b;
        e[8] = w;
        e[9] = h;
        depths[queuedCount] = depth;
        order[queuedCount] = queuedCount;
        queuedCount++;
    }

    public static void drawSprite(int id, int x, int y, int anchor, byte transform, int depth) {
        show(id);
        queue(0, id, x, y, anchor, transform, 0, 0, 0, 0, depth);
    }

    public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte transform, int depth) {
        show(id);
        queue(1, id, x, y, anchor, transform, sx, sy, w, h, depth);
    }

    public static void drawRegion(int id, int x, int y, short[] rect, int anchor, byte transform, int depth) {
        drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
    }

    public static void drawByteRegion(int id, int x, int y, byte[] rect, int anchor, byte transform, int depth) {
        drawRegion(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, transform, depth);
    }

    public static void drawRect(byte kind, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        drawShape(2, x, y, w, h, 0, 0, fill, anchor, color, depth);
    }

    public static void drawCursor(byte kind, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor, int color, int depth) {
        drawShape(3, x, y, w, h, startAngle, arcAngle, fill, anchor, color, depth);
    }

    private static void drawShape(int kind, int x, int y, int w, int h, int startAngle, int arcAngle, boolean fill, int anchor, int color, int depth) {
        // Graphics draws shapes from their top left corner, so the anchor is applied here.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        queue(kind, color, x, y, 0, fill ? 1 : 0, startAngle, arcAngle, w, h, depth);
    }

    public static void drawText(byte kind, String text, int x, int y, int anchor, int color, int depth) {
        texts[queuedCount] = text;
        queue(4, color, x, y, anchor, 0, 0, 0, 0, 0, depth);
    }

    /**
     * Builds the house background from the map layer that LevelData.loadLayer read, cutting its
     * tiles from image mapId, once per load (loadLayer drops the last one), and queues it where
     * the play view shows it.
     */
    public static void drawMap(int mapId, int depth) {
        byte[] cells = LevelData.mapCells;
        int tile = cells[1], columns = cells[2], rows = cells[3];
        if (images[HOUSE] == null) {
            images[HOUSE] = Image.createImage(columns * tile, rows * tile);
            Graphics g = images[HOUSE].getGraphics();
            show(mapId);
            for (int i = 0; i < columns * rows; i++) {
                g.drawRegion(images[mapId], cells[4 + i] * tile, 0, tile, tile, Sprite.TRANS_NONE,
                        i % columns * tile, i / columns * tile, Graphics.TOP | Graphics.LEFT);
            }
        }
        queue(0, HOUSE, GameWorld.anchorX - GameWorld.viewX, GameWorld.anchorY, Graphics.TOP | Graphics.LEFT, 0, 0, 0, 0, 0, depth);
    }

    public static void drawQueued(Graphics g, int i) {
        int[] e = entries[i];
        // shapes and text take their color from here; images do not use it
        g.setColor(e[1]);
        switch (e[0]) {
            case 0:
                g.drawImage(images[e[1]], e[2], e[3], e[4]);
                break;
            case 1:
                g.drawRegion(images[e[1]], e[6], e[7], e[8], e[9], e[5] == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, e[2], e[3], e[4]);
                break;
            case 2:
                if (e[5] == 1) {
                    g.fillRect(e[2], e[3], e[8], e[9]);
                } else {
                    g.drawRect(e[2], e[3], e[8], e[9]);
                }
                break;
            case 3:
                if (e[5] == 1) {
                    g.fillArc(e[2], e[3], e[8], e[9], e[6], e[7]);
                } else {
                    g.drawArc(e[2], e[3], e[8], e[9], e[6], e[7]);
                }
                break;
            case 4:
                g.setFont(MainCanvas.currentFont);
                g.drawString(texts[i], e[2], e[3], e[4]);
                break;
        }
    }
}
