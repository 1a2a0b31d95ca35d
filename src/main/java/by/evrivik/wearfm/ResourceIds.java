package by.evrivik.wearfm;

/**
 * Mirrors the R.styleable arrays of the same names, as StringRes does for R.string. The indices
 * into SwipeableLayout: 0 shadow colour, 1 initial state, 2 shadow alpha, 3 shadow width.
 */
public final class ResourceIds {
    public static final int[] SwipeableLayout = R.styleable.SwipeableLayout;
}
