/** The house's fixed places, in house coordinates (see GameWorld). */
public final class Layout {
    /** {x, y, width, height}; door 0 is the front door, in zone 0. */
    static short[][] doorRects = {{40, 92, 16, 48}};
    /** Stairs, {left, right}: the same span on both floors. Stairs 0 are in zone 0. */
    static short[][] stairRects = {{120, 150}, {440, 470}};
}
