/*
 * Holds an email, a phone number and a contact name set in code. It has no JSON form: updateData
 * ignores its input and toJSON returns null.
 */
package com.calronex.postag.models;

import org.json.JSONObject;

public class ContactInfo extends BaseModel {

    /******************************
     * Properties
     *******************************/
    public String email;
    public String phone;
    public String contactName;

    /******************************
     * Constructors
     *******************************/
    public ContactInfo() {
        baseInit();
    }

    /**
     * Skips baseInit, so the fields hold exactly the values passed in.
     */
    public ContactInfo(String email, String phone, String contactName) {
        this.email = email;
        this.phone = phone;
        this.contactName = contactName;
    }

    @Override
    protected void baseInit() {
        // Empty strings rather than null for an object built with no values.
        email = "";
        phone = "";
        contactName = "";
    }

    /******************************
     * Interface Methods
     *******************************/
    @Override
    public void updateData(JSONObject jsonObject) {

    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
