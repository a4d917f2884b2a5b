import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * The round. The house is WIDTH x 256 in house coordinates, with two floors whose floor lines are
 * at floorY; zones 0 to 2 are the upper floor from left to right and 3 to 5 the lower one. The
 * play view shows the house's full height at anchorX, anchorY on screen and scrolls sideways.
 */
public final class GameWorld {
    static final int WIDTH = 544;
    private static final int[] floorY = {140, 252};
    private static final byte[] prankCounts = {2, 2, 3, 3, 4, 4, 1};
    /** Ticks each level lasts; the frame loop runs about 12 ticks a second. */
    private static final int[] timeLimits = {1800, 1800, 2100, 2100, 2400, 2400, 3600};

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * For the small font: character width, line height, help row step, help rows per page, help
     * characters per line, help first row y. Twelve characters and twelve rows make every help
     * page build and fit above y 315.
     */
    static int[] viewMetrics = {font.charWidth('中'), font.getHeight(), font.getHeight() + 6, 12, 12, 40};

    static boolean prankPlaying, levelPassed, playerCaught, roundTimedOut;
    static int tickCount, tickStart;
    static int anchorX = 0, anchorY = 40;
    static int viewX;

    Player player;
    LevelData levelData = new LevelData();
    boolean menuOpen;

    private int[] keys = new int[8];
    private int keyCount;
    private boolean observe;
    int pranksDone;
    boolean[] taken;
    /** The item left at each prank spot, -1 for none. */
    int[] armed;
    // the neighbour: x, floor, the route index of the spot he is going to, ticks left to stand
    // there, ticks left on the stairs, direction
    int nX, nFloor, nTarget, nWait, nStairs, nDir;

    public void begin() {
        LevelData.table = LevelData.getLevelSprites(PlayerState.currentLevel);
        player = new Player();
        prankPlaying = levelPassed = playerCaught = roundTimedOut = false;
        tickCount = tickStart = Hud.tick = 0;
        menuOpen = observe = false;
        keyCount = pranksDone = 0;
        taken = new boolean[4];
        armed = new int[]{-1, -1, -1, -1};
        nX = 500;
        nFloor = 0;
        nTarget = 2;
        nWait = nStairs = 0;
    }

    static int zoneOf(int x, int floor) {
        return floor * 3 + x / 182;
    }

    /** The floor a spot's {x, y, width, height} stands on. */
    private static int floorOf(short[] rect) {
        return rect[1] < floorY[0] ? 0 : 1;
    }

    private static boolean near(int x, int left, int right) {
        return x >= left - 5 && x <= right + 5;
    }

    /** The spot of rects on this floor that x is at (with the tutorial's 5-px margin), or -1. */
    private static int spotAt(short[][] rects, int x, int floor) {
        for (int i = 0; i < rects.length; i++) {
            if (floorOf(rects[i]) == floor && near(x, rects[i][0], rects[i][0] + rects[i][2])) {
                return i;
            }
        }
        return -1;
    }

    /** Ticks left on the round's clock, which counts from Hud.tick. */
    private static int ticksLeft() {
        return timeLimits[PlayerState.currentLevel] - (tickCount - Hud.tick);
    }

    private static int stairsAt(int x) {
        for (int i = 0; i < Layout.stairRects.length; i++) {
            if (near(x, Layout.stairRects[i][0], Layout.stairRects[i][1])) {
                return i;
            }
        }
        return -1;
    }

    public void onKeyPressed(int key) {
        switch (key) {
            case -3:
            case Canvas.KEY_NUM4:
                player.walk = -1;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                player.walk = 1;
                break;
            default:
                if (keyCount < keys.length) {
                    keys[keyCount++] = key;
                }
                break;
        }
    }

    public void onKeyReleased(int key) {
        switch (key) {
            case -3:
            case Canvas.KEY_NUM4:
            case -4:
            case Canvas.KEY_NUM6:
                player.walk = 0;
                break;
        }
    }

    /** Empties the key queue once update has used it; what is queued to Renderer stays. */
    public void clearQueue() {
        keyCount = 0;
    }

    /** Applies the one-shot keys: stairs, taking, picking and placing items, observe mode. */
    private void applyKeys() {
        Player p = player;
        for (int i = 0; i < keyCount; i++) {
            if (keys[i] == Canvas.KEY_STAR) {
                observe = !observe;
            }
            if (p.blocked || p.moveState == 8) {
                continue;
            }
            int spot;
            switch (keys[i]) {
                case -1:
                case Canvas.KEY_NUM2:
                    if (p.floor == 1 && stairsAt(p.posX) >= 0) {
                        p.setState((byte) 2);
                    } else if ((spot = spotAt(PlayerState.itemRects, p.posX, p.floor)) >= 0 && !taken[spot]) {
                        taken[spot] = true;
                        p.items[spot] = true;
                        if (p.item < 0) {
                            p.item = spot;
                        }
                        p.setState((byte) 3);
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    if (p.floor == 0 && stairsAt(p.posX) >= 0) {
                        p.setState((byte) 2);
                    }
                    break;
                case Canvas.KEY_NUM1:
                    p.pick(-1);
                    break;
                case Canvas.KEY_NUM3:
                    p.pick(1);
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    if (p.item >= 0 && (spot = spotAt(PlayerState.prankRects, p.posX, p.floor)) >= 0 && armed[spot] < 0) {
                        armed[spot] = p.item;
                        p.items[p.item] = false;
                        p.pick(1);
                        p.setState((byte) 3);
                    }
                    break;
            }
        }
    }

    /**
     * The neighbour walks to the prank spots in turn, taking the nearest stairs when the spot is
     * on the other floor, and stands at each for a while. An item left there makes the prank play
     * while he stands.
     */
    private void moveNeighbour() {
        if (nWait > 0) {
            if (--nWait == 0) {
                nTarget = (nTarget + 1) % PlayerState.prankRects.length;
                if (prankPlaying) {
                    prankPlaying = false;
                    if (pranksDone >= prankCounts[PlayerState.currentLevel]) {
                        levelPassed = true;
                        tickStart = tickCount;
                    }
                    MainCanvas.setState((byte) 7);
                }
            }
            return;
        }
        if (nStairs > 0) {
            if (--nStairs == 0) {
                nFloor ^= 1;
            }
            return;
        }
        short[] spot = PlayerState.prankRects[nTarget];
        int goal = spot[0] + spot[2] / 2;
        boolean otherFloor = floorOf(spot) != nFloor;
        if (otherFloor) {
            short[] stairs = Layout.stairRects[Math.abs(nX - Layout.stairRects[0][0]) < Math.abs(nX - Layout.stairRects[1][0]) ? 0 : 1];
            goal = (stairs[0] + stairs[1]) / 2;
        }
        if (nX != goal) {
            nDir = nX < goal ? 1 : -1;
            nX = Math.abs(goal - nX) <= 2 ? goal : nX + nDir * 2;
        } else if (otherFloor) {
            nStairs = 12;
        } else {
            nWait = 40;
            if (armed[nTarget] >= 0) {
                armed[nTarget] = -1;
                pranksDone++;
                prankPlaying = true;
                MainCanvas.setState((byte) 7);
            }
        }
    }

    public static void update() {
        GameWorld w = MainCanvas.game;
        Player p = w.player;
        if (MainCanvas.messageShown) {
            return;
        }
        tickCount++;
        if (levelPassed || playerCaught || roundTimedOut) {
            // After a short pause the end menu opens; a passed level moves progress on first. The
            // tutorial's own steps close a passed tutorial.
            if (!w.menuOpen && tickCount - tickStart > 10 && !(levelPassed && PlayerState.currentLevel == 6)) {
                if (levelPassed) {
                    MainCanvas.unlockedLevel = Math.max(MainCanvas.unlockedLevel, Math.min(PlayerState.currentLevel + 1, 5));
                    MainCanvas.saveProgress();
                    if (PlayerState.currentLevel == 5) {
                        MainCanvas.setState((byte) 12);
                        return;
                    }
                    PlayerState.currentLevel++;
                }
                w.menuOpen = true;
                MainCanvas.frame = 0;
            }
            return;
        }
        w.applyKeys();
        p.update();
        w.moveNeighbour();
        viewX = Math.max(0, Math.min(WIDTH - 240, (w.observe ? w.nX : p.posX) - 120));
        if (levelPassed) {
            // the last prank has just passed the level
            return;
        }
        if (!prankPlaying && w.nStairs == 0 && p.moveState != 2 && p.zone == zoneOf(w.nX, w.nFloor) && Math.abs(p.posX - w.nX) < 24) {
            playerCaught = true;
            p.setState((byte) 10);
            tickStart = tickCount;
            MainCanvas.setState((byte) 7);
        } else if (ticksLeft() <= 0) {
            roundTimedOut = true;
            tickStart = tickCount;
            MainCanvas.setState((byte) 7);
        }
    }

    public void render() {
        Renderer.drawMap(levelData.mapId, 1);
        int left = anchorX - viewX;
        for (int i = 0; i < LevelData.table.length; i++) {
            short[] row = LevelData.table[i];
            Renderer.drawSprite(row[2], left + row[0], anchorY + row[1], 36, (byte) 0, row[3]);
        }
        // green arrows over the items still there, red ones over the prank spots, with the item
        // left there
        for (int i = 0; i < 4; i++) {
            short[] spot = PlayerState.itemRects[i];
            if (!taken[i]) {
                Renderer.drawCursor((byte) 2, left + spot[0] + spot[2] / 2, anchorY + spot[1], 14, 14, 60, 60, true, 3, 0x00c000, 50);
            }
            spot = PlayerState.prankRects[i];
            Renderer.drawCursor((byte) 2, left + spot[0] + spot[2] / 2, anchorY + spot[1], 14, 14, 60, 60, true, 3, 0xff0000, 50);
            if (armed[i] >= 0) {
                Renderer.drawRegion(34, left + spot[0] + spot[2] / 2, anchorY + spot[1] + spot[3], armed[i] * 20, 0, 20, 20, 33, (byte) 0, 50);
            }
        }

        Player p = player;
        int frame = 0;
        int y = floorY[p.floor];
        switch (p.moveState) {
            case 1:
                frame = 1 + tickCount / 2 % 8;
                break;
            case 2:
                frame = 9 + tickCount % 4;
                y += (floorY[p.floor ^ 1] - y) * p.timer / 12;
                break;
            case 3:
                frame = 21 + p.timer % 4;
                break;
            case 10:
                frame = 28 + tickCount / 2 % 4;
                break;
        }
        LevelData.layer = 40;
        LevelData.setOffset(frame);
        LevelData.drawFrames(left + p.posX - LevelData.offsetX / 2, anchorY + y, frame, p.lastDir == Canvas.LEFT);

        y = floorY[nFloor] + (nStairs > 0 ? (floorY[nFloor ^ 1] - floorY[nFloor]) * (12 - nStairs) / 12 : 0);
        LevelData.drawSprites(left + nX, anchorY + y, prankPlaying ? 5 : nWait > 0 ? 0 : 1 + tickCount / 2 % 4, nDir < 0);
        if (prankPlaying) {
            LevelData.layer = 45;
            LevelData.drawEffects(left + nX, anchorY + y, tickCount / 2 % 4, false);
        }

        // the HUD: time left, the minimap with both positions, pranks done and needed, where the
        // neighbour is going, the picked item
        int timeLeft = Math.max(0, ticksLeft()) / 12;
        Renderer.drawText((byte) 4, timeLeft / 60 + ":" + timeLeft % 60 / 10 + timeLeft % 10, 4, 2, 20, 0, 90);
        Renderer.drawRect((byte) 1, 60, 2, 120, 24, false, 20, 0, 90);
        Renderer.drawCursor((byte) 2, 60 + p.posX * 120 / WIDTH, 8 + p.floor * 12, 6, 6, 0, 360, true, 3, 0x00c000, 90);
        Renderer.drawCursor((byte) 2, 60 + nX * 120 / WIDTH, 8 + nFloor * 12, 6, 6, 0, 360, true, 3, 0xff0000, 90);
        Renderer.drawText((byte) 4, pranksDone + "/" + prankCounts[PlayerState.currentLevel], 236, 2, 24, 0, 90);
        short[] goal = PlayerState.prankRects[nTarget];
        Renderer.drawText((byte) 4, "伯伯去" + (floorOf(goal) == 0 ? "楼上" : "楼下") + "左中右".charAt(goal[0] / 182), 2, 318, 36, 0, 90);
        if (p.item >= 0) {
            Renderer.drawRegion(34, 236, 318, p.item * 20, 0, 20, 20, 40, (byte) 0, 90);
        }

        if (menuOpen) {
            Renderer.drawRect((byte) 1, 120, 160, 140, 80, true, 3, 0x322222, 95);
            Renderer.drawText((byte) 4, levelPassed ? "恶搞成功" : playerCaught ? "被伯伯抓住了" : "时间到", 120, 125, 17, 0xffffff, 95);
            Renderer.drawText((byte) 4, levelPassed ? "下一关" : "再玩一次", 120, 150, 17, 0xF8DC08, 95);
            Renderer.drawText((byte) 4, "返回主菜单", 120, 175, 17, 0xF8DC08, 95);
            Renderer.drawCursor((byte) 2, 70, 158 + MainCanvas.frame * 25, 10, 10, 0, 360, true, 3, 0xF8DC08, 95);
        }
    }
}
