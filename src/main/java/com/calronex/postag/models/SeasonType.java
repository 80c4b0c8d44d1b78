/*
 * Seasons; getType gives the declaration index, SPRING_SUMMER 0 and FALL_WINTER 1.
 */
package com.calronex.postag.models;

public enum SeasonType {
    SEASON_SPRING_SUMMER,
    SEASON_FALL_WINTER;

    public int getType() {
        return ordinal();
    }
}
