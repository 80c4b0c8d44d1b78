/*
 * Clothing categories; getType returns the declaration index, CLOTHING_TYPE_TOP 0 through
 * CLOTHING_TYPE_OTHER 7, so reordering changes each value.
 */
package com.calronex.postag.models;

public enum ClothingType {
    CLOTHING_TYPE_TOP,
    CLOTHING_TYPE_BOTTOM,
    CLOTHING_TYPE_JACKET,
    CLOTHING_TYPE_DRESS,
    CLOTHING_TYPE_BAG,
    CLOTHING_TYPE_SHOE,
    CLOTHING_TYPE_JEWELRY,
    CLOTHING_TYPE_OTHER;

    public int getType() {
        return ordinal();
    }
}
