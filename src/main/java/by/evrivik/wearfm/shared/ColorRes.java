package by.evrivik.wearfm.shared;

import by.evrivik.wearfm.R;

/**
 * Mirrors the R.color ids of the same names under the shared package, as StringRes does for
 * R.string. A colour used from shared code needs an entry here.
 */
public final class ColorRes {
    public static final int color_primary = R.color.color_primary;
}
