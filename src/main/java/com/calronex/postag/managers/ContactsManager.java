/*
 * Loads the device's address book on a background task and keeps the result in a lazily created
 * single instance. When the task finishes it refills contactList on the main thread, rebuilds two
 * derived lists (contacts with a valid email sorted by email, and contacts with a phone number
 * sorted by number), and then notifies one listener. An empty address book is reported through the
 * failure callback.
 */
package com.calronex.postag.managers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.drarevan.lib.util.StringUtils;
import com.calronex.postag.MyApp;
import com.calronex.postag.models.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Helper class to facilitate the loading of the phone's contact information. Has a singleton instance.
 */
public class ContactsManager extends BaseManager
{
    private static ContactsManager instance;

    /**
     * Refilled in place on every load, so a reference a caller already holds sees the new
     * contents.
     */
    public ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
    /**
     * Both derived lists are rebuilt from contactList after each load, and the getters return
     * these same list objects, which the next load clears and refills.
     */
    private ArrayList<ContactInfo> contactsWithJustEmails = new ArrayList<ContactInfo>();
    private ArrayList<ContactInfo> contactsWIthJustPhoneNumbers = new ArrayList<ContactInfo>();

    private ContactsListener contactsListener;

    private ContactsManager() {}

    public static ContactsManager getInstance()
    {
        if (instance == null)
        {
            instance = new ContactsManager();
        }

        return instance;
    }

    public ArrayList<ContactInfo> getContactWithEmails()
    {
        return contactsWithJustEmails;
    }
    public ArrayList<ContactInfo> getContactWithPhoneNumbers()
    {
        return contactsWIthJustPhoneNumbers;
    }

    public void retrieveContacts()
    {
        RetrieveContacts retrieveContacts = new RetrieveContacts();
        // Each call starts a separate task. Overlapping loads each clear and refill the shared
        // lists when they finish.
        retrieveContacts.execute(null, null);
    }


    /**
     * Helper method to fill the email list
     */
    private void storeContactsWithJustEmails()
    {
        contactsWithJustEmails.clear();
        for (ContactInfo contactInfo : contactList)
        {
            // The list is filtered by the email validity check, so contacts with a missing or
            // malformed email are left out.
            if (StringUtils.isValidEmail(contactInfo.email))
            {
                contactsWithJustEmails.add(contactInfo);
            }
        }

        Collections.sort(contactsWithJustEmails, new Comparator<ContactInfo>()
        {
            public int compare(ContactInfo contact1, ContactInfo contact2)
            {
                return contact1.email.compareTo(contact2.email);
            }
        });
    }

    /**
     * Helper method to get a list of contacts with just phone numbers
     */
    private void storeContactsWithJustPhoneNumbers()
    {
        contactsWIthJustPhoneNumbers.clear();
        for (ContactInfo contactInfo : contactList)
        {
            // Only a null or empty phone string is excluded, and the number's format is not
            // checked.
            if (contactInfo.phone != null &&  contactInfo.phone.length() > 0)
            {
                contactsWIthJustPhoneNumbers.add(contactInfo);
            }
        }
        Collections.sort(contactsWIthJustPhoneNumbers, new Comparator<ContactInfo>()
        {
            public int compare(ContactInfo contact1, ContactInfo contact2)
            {
                // Numbers are compared as text, not as values, so "10" sorts before "9" and
                // "+1..." sorts before "0...".
                return contact1.phone.compareTo(contact2.phone);
            }
        });
    }

    public void setContactsListener(ContactsListener contactsListener)
    {
        this.contactsListener = contactsListener;
    }

    /**
     * Private class that loads the user's address book on a background thread
     */
    private class RetrieveContacts extends AsyncTask<Void, Void, ArrayList<ContactInfo>>
    {
        @Override
        protected ArrayList<ContactInfo> doInBackground(Void... params)
        {

            ArrayList<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

            ContentResolver cr = MyApp.getContext().getContentResolver();
            // Sorting by display name in the query is what gives contactList its alphabetical
            // order.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
                    null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (cur.getCount() > 0)
            {
                while (cur.moveToNext())
                {
                    String name = cur.getString(
                            cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    // The contact id links this row to its email and phone rows in the two
                    // per-contact queries below.
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String email = null, phone = null;
                    Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                    Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);


                    // Each row overwrites the previous one, so a contact with several emails keeps
                    // only the last. A contact with none keeps null.
                    while (emails.moveToNext())
                    {
                        email = emails.getString(
                                emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    }

                    while (phones.moveToNext())
                    {
                        phone = phones.getString(
                                phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    }

                    // The per-contact cursors are closed on every pass, so one cursor pair is open
                    // at a time rather than one per contact.
                    emails.close();
                    phones.close();

                    // Contacts are added even when both email and phone are null, so contactList
                    // can be larger than both derived lists combined.
                    ContactInfo contactInfo = new ContactInfo(email, phone, name);
                    contactInfos.add(contactInfo);
                }
            }

            cur.close();

            return contactInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> contactInfos)
        {
            // onPostExecute runs on the main thread, so the shared lists are only changed there,
            // not from the background thread.
            contactList.clear();
            contactList.addAll(contactInfos);

            // These must run after contactList is refilled because both derived lists are built
            // from it.
            storeContactsWithJustEmails();
            storeContactsWithJustPhoneNumbers();

            if (contactsListener != null)
            {
                // The failure callback is used for an empty result, and contactsLoaded is only
                // called with at least one contact.
                if (contactList.isEmpty())
                {
                    contactsListener.contactsLoadedFailure("No contacts found");
                }
                else
                {
                    contactsListener.contactsLoaded(contactList);
                }
            }
        }
    }

    /* ===================================== Nested Callback Interfaces ====================================== */

    public interface ContactsListener
    {
        void contactsLoaded(ArrayList<ContactInfo> contactInfos);

        void contactsLoadedFailure(String message);
    }
}
