/*
 * Alert kinds whose getType returns the declaration index: ALERT_COMMENT 0, ALERT_FOLLOW 1.
 */
package com.calronex.postag.models;

public enum AlertType {
    ALERT_COMMENT,
    ALERT_FOLLOW;

    public int getType() {
        return ordinal();
    }
}
