// Stand-in for pdfium-android's com.shockwave.pdfium.util.Size (the native pdfium core can't run
// here): a page or view size in whole pixels, with the members the app calls.
package com.shockwave.pdfium.util;

public class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** Height, as the obfuscated callers name it. */
    public int a() {
        return height;
    }

    /** Width, as the obfuscated callers name it. */
    public int b() {
        return width;
    }

    /** True when the size holds no area (pdfium could not measure the page). */
    public boolean c() {
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Size)) return false;
        Size other = (Size) obj;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
