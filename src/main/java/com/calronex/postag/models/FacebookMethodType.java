package com.calronex.postag.models;

/**
 * Two constants, LOGIN and FRIENDS, tagging a Facebook operation.
 */
public enum FacebookMethodType {
    LOGIN,
    FRIENDS
}
