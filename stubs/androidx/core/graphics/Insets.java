/*
 * Stand-in for androidx.core:core's Insets (served only as an .aar from Google's repository):
 * the four edges, made from the framework's android.graphics.Insets.
 */
package androidx.core.graphics;

/**
 * Unlike androidx's Insets, no equals: equal edges compare unequal.
 */
public final class Insets {

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private Insets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static Insets of(int left, int top, int right, int bottom) {
        return new Insets(left, top, right, bottom);
    }

    public static Insets toCompatInsets(android.graphics.Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }
}
