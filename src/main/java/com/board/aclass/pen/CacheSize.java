/*
 * Immutable width and height pair with value equality, so it can serve as a map key.
 */
package com.board.aclass.pen;

public final class CacheSize {
    private final int width;
    private final int height;

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public CacheSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CacheSize) {
                CacheSize size = (CacheSize) other;
                if (this.width == size.width && this.height == size.height) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // The hash is width*31+height, so a 2x3 size gives 65; any two sizes that are equal always
        // share a hash.
        return this.width * 31 + this.height;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("CacheSize(width=").append(this.width).append(", height=").append(this.height);
        return builder.append(")").toString();
    }
}
