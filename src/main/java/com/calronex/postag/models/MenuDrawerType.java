/*
 * Menu drawer entries; getType is the declaration index, FEED 0 through SEARCH_POSTS 3.
 */
package com.calronex.postag.models;

public enum MenuDrawerType {
    MENU_DRAWER_TYPE_FEED,
    MENU_DRAWER_TYPE_NOTIFICATIONS,
    MENU_DRAWER_TYPE_FASHION_GUIDE,
    MENU_DRAWER_TYPE_SEARCH_POSTS;

    public int getType() {
        return ordinal();
    }
}
