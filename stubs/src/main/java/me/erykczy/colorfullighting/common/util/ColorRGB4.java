// Stand-in for Colorful Lighting's ColorRGB4: a light colour with 0..15 channels.
package me.erykczy.colorfullighting.common.util;

public final class ColorRGB4 {
    public final int r;
    public final int g;
    public final int b;

    private ColorRGB4(int r, int g, int b) {
        this.r = Math.max(0, Math.min(15, r));
        this.g = Math.max(0, Math.min(15, g));
        this.b = Math.max(0, Math.min(15, b));
    }

    public static ColorRGB4 fromRGB4(int r, int g, int b) {
        return new ColorRGB4(r, g, b);
    }

    /** From 0..255 channels, rounded to the nearest of the 16 steps. */
    public static ColorRGB4 fromRGB8(int r, int g, int b) {
        return new ColorRGB4(Math.round(r * 15 / 255f), Math.round(g * 15 / 255f), Math.round(b * 15 / 255f));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColorRGB4 c && c.r == r && c.g == g && c.b == b;
    }

    @Override
    public int hashCode() {
        return (r << 8) | (g << 4) | b;
    }

    @Override
    public String toString() {
        return "rgb4(" + r + ", " + g + ", " + b + ")";
    }
}
