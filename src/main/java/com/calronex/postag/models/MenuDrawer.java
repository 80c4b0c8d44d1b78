/*
 * Describes one entry in the side menu: a title, an icon and a type. A single static value records
 * which type is selected and is shared by every entry.
 */
package com.calronex.postag.models;

import android.graphics.drawable.Drawable;

public class MenuDrawer {

    /******************************
     * Properties
     *******************************/
    public MenuDrawerType type;
    public String title;
    public Drawable iconDrawable;
    /**
     * Static, so one value serves every entry. It stays null until the first entry is built.
     */
    private static MenuDrawerType selectedItem;

    /******************************
     * Constructor
     *******************************/
    public MenuDrawer(String title, Drawable iconDrawable, MenuDrawerType type) {
        this.title = title;
        this.iconDrawable = iconDrawable;
        this.type = type;

        // This is a static property
        if (selectedItem == null) {
            // Only the first construction sets the default; later entries leave an existing
            // selection alone.
            selectedItem = MenuDrawerType.MENU_DRAWER_TYPE_FEED;
        }
    }

    /******************************
     * Methods
     *******************************/
    public static MenuDrawerType getSelectedItem() {
        // May return null if no entry has been built and nothing has been set.
        return selectedItem;
    }

    public static void setSelectedItem(MenuDrawerType selectedItem) {
        // Changes the selection for every entry at once, since the field is static.
        MenuDrawer.selectedItem = selectedItem;
    }
}
