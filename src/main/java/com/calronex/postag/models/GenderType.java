/*
 * Genders; getType gives the declaration index, GENDER_FEMALE 0 and GENDER_MALE 1.
 */
package com.calronex.postag.models;

public enum GenderType {
    GENDER_FEMALE,
    GENDER_MALE;

    public int getType() {
        return ordinal();
    }
}
