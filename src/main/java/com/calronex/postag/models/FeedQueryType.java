/*
 * Feed query kinds; getType is the declaration index, NEWEST 0 through USER 2.
 */
package com.calronex.postag.models;

public enum FeedQueryType {
    FEED_QUERY_TYPE_NEWEST,
    FEED_QUERY_TYPE_FOLLOWING,
    FEED_QUERY_TYPE_USER;

    public int getType() {
        return ordinal();
    }
}
