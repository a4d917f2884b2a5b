/** The level-loading screen, and the tick the round's clock counts from. */
public final class Hud {
    static int tick;

    /** Which level loads, and how far loading has got of its frames, centred on x, y. */
    public static void drawHud(int frame, int frames, int x, int y) {
        Renderer.drawText((byte) 4, PlayerState.currentLevel == 6 ? "教学关卡" : "第" + (PlayerState.currentLevel + 1) + "关",
                x, y - 10, 33, 0xffffff, 100);
        Renderer.drawRect((byte) 1, x - 60, y, 120, 6, false, 20, 0xffffff, 100);
        Renderer.drawRect((byte) 1, x - 60, y, 120 * Math.min(frame, frames) / frames, 6, true, 20, 0xffffff, 100);
    }
}
