/** The level being played and the spots of the house. */
public final class PlayerState {
    /** The offset drawBox covers from; MainCanvas.setState zeroes it. */
    static int playerX;
    static int playerY;
    /** 0 to 5 the levels, 6 the tutorial, -1 before any save. */
    static int currentLevel = -1;
    /** Item spots (green arrows), {x, y, width, height}: the item of spot n is item n. */
    static short[][] itemRects = {{300, 110, 20, 30}, {160, 110, 20, 30}, {250, 222, 20, 30}, {400, 110, 20, 30}};
    /** Prank spots (red arrows), {x, y, width, height}, in the order of the neighbour's route. */
    static short[][] prankRects = {{60, 222, 20, 30}, {220, 110, 20, 30}, {500, 110, 20, 30}, {480, 222, 20, 30}};
}
