/*
 * Key that pairs a 64-bit id with a page number, so the same id on different pages gives distinct
 * keys.
 */
package com.board.aclass.pen;

public final class PenCacheKey {
    private long id;
    private int page;

    public final long getId() {
        return this.id;
    }

    public final int getPage() {
        return this.page;
    }

    public PenCacheKey(long id, int page) {
        this.id = id;
        this.page = page;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PenCacheKey)) {
            return false;
        } else {
            PenCacheKey key = (PenCacheKey) other;
            return this.id == key.id && this.page == key.page;
        }
    }

    @Override
    public int hashCode() {
        // Long's hash folds the two halves of id, and page is then mixed in with a factor of 31,
        // so keys that are equal always hash alike.
        return ((Long.valueOf(this.id)).hashCode() * 31 + this.page);
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder()).append("PenCacheKey(id=").append(this.id).append(", page=").append(this.page);
        return builder.append(")").toString();
    }
}
