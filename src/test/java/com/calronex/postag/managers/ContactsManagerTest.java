/*
 * Tests ContactsManager against a fake address book: DeviceContacts is registered under the
 * contacts authority and answers the name, email and phone queries from the CONTACTS table. The
 * first test loads all four contacts, then checks which ones land in the email and phone lists and
 * in what order. The second uses NoContacts, whose queries return nothing, and checks that only
 * the failure callback runs, and on the main thread. ContactsManager is a singleton, so each test
 * sets its listener before calling retrieveContacts.
 */
package com.calronex.postag.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.calronex.postag.MyApp;
import com.calronex.postag.clients.Reply;
import com.calronex.postag.models.ContactInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class ContactsManagerTest {

    /** The device's address book: id, name, email, phone. */
    private static final String[][] CONTACTS = {
            {"1", "Ann", "zed@example.com", "555-0300"},
            {"2", "Bob", "amy@example.com", null},
            {"3", "Cid", null, "555-0100"},
            {"4", "Dee", "not an email", null},
    };

    /**
     * One query method serves three URIs. Email.CONTENT_URI gives (contact id, address) rows,
     * Phone.CONTENT_URI gives (contact id, number) rows, and any other URI gives (id, display
     * name) rows for every contact.
     */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean emails = uri.equals(Email.CONTENT_URI), phones = uri.equals(Phone.CONTENT_URI);
            MatrixCursor cursor = emails || phones
                    ? new MatrixCursor(new String[]{Email.CONTACT_ID, emails ? Email.DATA : Phone.NUMBER})
                    : new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
            for (String[] contact : CONTACTS) {
                String value = emails ? contact[2] : phones ? contact[3] : contact[1];
                // Email and phone rows are limited to the contact id in selectionArgs[0], and null
                // values are skipped. For example, the phone query for "2" and the email query for
                // "3" both return empty cursors; a null selectionArgs would throw here.
                if (value != null && (!(emails || phones) || contact[0].equals(selectionArgs[0]))) {
                    cursor.addRow(new Object[]{contact[0], value});
                }
            }
            return cursor;
        }

        /**
         * Only query matters to these tests; the other provider methods return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void contactsAreSortedIntoThoseWithEmailsAndThoseWithPhoneNumbers() {
        // Registering under ContactsContract.AUTHORITY sends the resolver's contacts queries to
        // DeviceContacts.
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
        final List<ContactInfo> loaded = new ArrayList<>();
        ContactsManager contactsManager = ContactsManager.getInstance();
        contactsManager.setContactsListener(new ContactsManager.ContactsListener() {
            public void contactsLoaded(ArrayList<ContactInfo> contactInfos) {
                loaded.addAll(contactInfos);
            }
            public void contactsLoadedFailure(String message) {}
        });

        contactsManager.retrieveContacts();
        Reply.waitFor(() -> !loaded.isEmpty());

        assertEquals(4, loaded.size());
        // Dee's "not an email" is left out, and the email list is ordered by address: amy@ (Bob)
        // before zed@ (Ann), not by name.
        assertEquals(Arrays.asList("Bob", "Ann"), names(contactsManager.getContactWithEmails()));
        assertEquals("amy@example.com", contactsManager.getContactWithEmails().get(0).email);
        // The phone list is ordered by number, so 555-0100 (Cid) comes before 555-0300 (Ann).
        assertEquals(Arrays.asList("Cid", "Ann"), names(contactsManager.getContactWithPhoneNumbers()));
        assertEquals("555-0100", contactsManager.getContactWithPhoneNumbers().get(0).phone);
    }

    private static List<String> names(List<ContactInfo> contacts) {
        List<String> names = new ArrayList<>();
        for (ContactInfo contact : contacts) {
            names.add(contact.contactName);
        }
        return names;
    }

    /**
     * Every query, names included, returns an empty cursor, so the address book has no contacts at
     * all.
     */
    public static class NoContacts extends DeviceContacts {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new MatrixCursor(new String[]{Contacts._ID, Contacts.DISPLAY_NAME});
        }
    }

    @Test
    public void emptyAddressBookReportsOnlyTheFailureOnTheMainThread() {
        Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
        final List<String> calls = new ArrayList<>();
        ContactsManager.getInstance().setContactsListener(new ContactsManager.ContactsListener() {
            public void contactsLoaded(ArrayList<ContactInfo> contactInfos) {
                calls.add("loaded " + contactInfos.size());
            }
            public void contactsLoadedFailure(String message) {
                // A call off the main thread adds a suffix to the message, so the exact-list
                // assertion below fails.
                calls.add(message + (Looper.myLooper() == Looper.getMainLooper() ? "" : " (off the main thread)"));
            }
        });

        ContactsManager.getInstance().retrieveContacts();
        Reply.waitFor(() -> !calls.isEmpty());
        // Idling after the first call lets any second callback already queued run, so a stray
        // contactsLoaded would also show up in calls.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("No contacts found"), calls);
    }
}
