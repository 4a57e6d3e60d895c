/*
 * Maps rows of the local SQLite contact_table, and for customers also contact_method_table, to and
 * from EntityJDO and Contact objects. Each public method gets its own handle from DatabaseHelper,
 * runs its query or write, and closes that handle before it returns normally, so beyond building
 * the instance with a Context no call order is needed. Most failures are sent to SentryReporting
 * and swallowed, which leaves an empty list, null or false as the result. Two readers keep state
 * across calls: getContactsByIds moves the offset field on by 30 for each paged call, and
 * loadCustomers hands customers to a ContactListCallback page by page. Customers whose first name
 * is "unknown" get their first active phone number as their name.
 */
package com.dalsanix.anywhereworks.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

public final class VoiceStorage {
    /**
     * Receives customer batches from loadCustomers, on the thread that called it. Each list passed
     * is a new copy, so the receiver may keep or change it without touching the loader's working
     * page.
     */
    public interface ContactListCallback {
        void onContactsLoaded(ArrayList contacts);
    }

    // Uses the first active phone number as the display name of each contact.
    private static void applyPhoneAsName(ArrayList list) {
        // For each entity, scans its contact methods in list order and stops at the first match.
        // An entity with no matching method keeps its current names. The entity's method list must
        // already be filled, which is why loadCustomers calls this only after a whole page has
        // been read.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            EntityJDO entity = (EntityJDO) it.next();
            Iterator<ContactMethod> iterator = entity.getContactMethods().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    ContactMethod method = iterator.next();
                    // A match needs status ACTIVE in any case, a non-null non-empty value and a
                    // type of exactly "phone", with case counting. Both the first name and the
                    // display name become that value.
                    if (method.getStatus().equalsIgnoreCase("ACTIVE") && method.getValue() != null && !method.getValue().equals("") && method.getType().equals("phone")) {
                        entity.setFirstName(method.getValue());
                        entity.setName(method.getValue());
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }

    /**
     * Builds the bind list for an SQL IN clause with one "?" for each argument. For example, 3
     * gives "?,?,?" and 0 gives an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /**
     * Row offset for the next paged getContactsByIds call. It starts at 0, grows by 30 on each
     * paged call and is reset only by building a new instance.
     */
    private int offset;
    Context context;
    DatabaseHelper dbHelper;
    /**
     * Set to true once a getContactsByIds query returns no rows at all. No shown code sets it back
     * to false, so callers treat it as a one-way end marker for this instance.
     */
    public boolean reachedEnd;
    /**
     * Preferences cached at construction. getActiveNonCustomers reads "user_login" from it so that
     * the signed-in user's own row can be left out.
     */
    SharedPreferences prefs;

    /**
     * Returns true when at least one row has this contact_id, and false when none does or when the
     * query throws. The result comes from whether the cursor can move to a first row.
     */
    public final boolean contactExists(String contactId) {
        SQLiteDatabase database = null;
        boolean exists = false;
        try {
            try {
                database = dbHelper.getReadableDatabase();
                if (database.isOpen()) {
                    database.isOpen();
                } else {
                    database.isOpen();
                }
                // The id is passed as a bound argument and not spliced into the SQL, so quotes in
                // it cannot change the query.
                Cursor cursor = database.rawQuery("Select * from contact_table where contact_id = ?", new String[]{String.valueOf(contactId)});
                exists = cursor.moveToFirst();
                cursor.close();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the database is still closed below.
        }
        if (database != null) {
            database.close();
        }
        return exists;
    }

    /**
     * Deletes every row whose user_type equals the stored value of ContactType.CUSTOMER, whatever
     * its status. A failure is reported and the handle is still closed in finally.
     */
    public final void deleteCustomers() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            // user_type is stored as ContactType.getValue() ("Customer" never matched it).
            database.delete("contact_table", "user_type=?", new String[]{EntityJDO.ContactType.CUSTOMER.getValue()});
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes the given contacts by id inside one transaction, so either all of the deletes land
     * or none do.
     */
    public final void deleteContacts(List<Contact> list) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // If any delete throws, setTransactionSuccessful is never reached and endTransaction rolls
        // back the deletes already run. Unlike the other methods, the error here is only printed
        // and not reported. An empty list commits an empty transaction.
        writableDatabase.beginTransaction();
        try {
            for (Contact contact : list) {
                writableDatabase.execSQL("DELETE From contact_table where contact_id = ?", new Object[]{String.valueOf(contact.getId())});
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }

    /**
     * Deletes the single row with this id. An id that matches nothing leaves the table unchanged
     * and raises no error.
     */
    public final void deleteContact(String contactId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            writableDatabase.execSQL("DELETE From contact_table where contact_id = ?", new Object[]{String.valueOf(contactId)});
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Streams active customers, each with the contact methods joined from contact_method_table, to
     * listener in alphabetical pages. Rows come in chunks of 500 joined rows, not 500 contacts,
     * because a contact with three methods takes three rows. Example with 1200 rows: chunks start
     * at offsets 0, 500 and 1000, and a fourth query at 1200 returns nothing and breaks out of the
     * loop. listener then gets four calls: one for each chunk, each without its last contact, plus
     * a final call holding the last one. When there are no customers at all, the method makes one
     * call with an empty list.
     */
    public final void loadCustomers(ContactListCallback listener) {
        ArrayList page = new ArrayList();
        ArrayList loaded = new ArrayList();
        ArrayList unnamed = new ArrayList();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        try {
            // The offset advances by the rows actually returned. With full pages it goes 0, 500,
            // 1000, and so on (it started at 1, which skipped the first customer).
            int rowOffset = 0;
            do {
                // SELECT * over the join puts the contact_table columns first, read here at
                // indexes 0–10, and the method columns after them at 11–19. A contact with no
                // method row still appears once, with nulls in the method columns, because of the
                // LEFT JOIN.
                Cursor cursor = writableDatabase.rawQuery("SELECT * FROM contact_table contact LEFT JOIN contact_method_table phone ON contact.contact_id=phone.contact_id WHERE contact.user_type = ? AND contact.status = 'ACTIVE' ORDER BY first_name COLLATE NOCASE asc  LIMIT 500 OFFSET " + rowOffset, new String[]{EntityJDO.ContactType.CUSTOMER.getValue()});
                // The offset is advanced before the rows are read. The next query therefore starts
                // right after the rows of this chunk even if reading them fails part way.
                rowOffset += cursor.getCount();
                // An empty page ends the loop. This break is the real exit, since the offset never
                // drops back to 0.
                if (!cursor.moveToFirst()) {
                    break;
                }
                do {
                    // This temporary entity carries only the id. It serves as the lookup key, and
                    // the code either fills it as a new contact or swaps it for the matching
                    // entity already on the page.
                    EntityJDO jdo = new EntityJDO();
                    jdo.setID(cursor.getString(0));
                    // The page is searched with contains and indexOf, which rely on EntityJDO
                    // equality. This merges the several joined rows of one contact into one
                    // entity.
                    if (!page.contains(jdo)) {
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        // The display name is the first name, a space, and the trimmed last name,
                        // with null or "null" treated as empty. Only the last-name part is
                        // trimmed, so "Ann" with no last name becomes "Ann " with a trailing
                        // space.
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setCustomerTitle(cursor.getString(3));
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        // The verified flag accepts "1" or any case of "true". Any other value,
                        // null included, means not verified.
                        jdo.setCustomerVerified("1".equals(cursor.getString(9)) || Boolean.parseBoolean(cursor.getString(9)));
                        jdo.setScope(cursor.getString(10));
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        jdo.setUserType(EntityJDO.ContactType.CUSTOMER);
                        // Each new contact starts with an empty mutable list, and the method rows
                        // that follow for the same contact are appended to it.
                        jdo.setContactMethods(new ArrayList<>());
                        page.add(jdo);
                        loaded.add(jdo);
                        // Contacts named "unknown" are queued here for applyPhoneAsName, which
                        // runs once their methods from this chunk are in. A null first name would
                        // throw here and end the whole load through the catch below.
                        if (jdo.getFirstName().trim().equalsIgnoreCase("unknown")) {
                            unnamed.add(jdo);
                        }
                    } else {
                        // A repeated id swaps the temporary key for the entity already built, so
                        // the current row's method is added to that contact.
                        jdo = (EntityJDO) page.get(page.indexOf(jdo));
                    }
                    ContactMethod contactMethod = new ContactMethod();
                    // A null method id marks a contact with no method rows, from the LEFT JOIN,
                    // and no method is added for it.
                    contactMethod.setId(cursor.getString(11));
                    if (contactMethod.getId() != null) {
                        contactMethod.setContactId(cursor.getString(12));
                        contactMethod.setType(cursor.getString(13));
                        contactMethod.setValue(cursor.getString(14));
                        contactMethod.setScope(cursor.getString(15));
                        contactMethod.setStatus(cursor.getString(16));
                        contactMethod.setSubType(cursor.getString(17));
                        contactMethod.setSubTypeId(cursor.getString(18));
                        contactMethod.setIsPrimary(Boolean.valueOf(cursor.getString(19)));
                        // Methods whose subtype is "callerid", in any case, are left off the
                        // contact. Methods with no subtype are kept.
                        if (contactMethod.getSubType() == null || !contactMethod.getSubType().equalsIgnoreCase("callerid")) {
                            jdo.getContactMethods().add(contactMethod);
                        }
                    }
                } while (cursor.moveToNext());
                // The queue is emptied after renaming, so each contact is renamed in the chunk
                // where it was read and not again later.
                applyPhoneAsName(unnamed);
                unnamed.clear();
                // The last contact's methods may continue on the next page, so it is carried over.
                EntityJDO last = (EntityJDO) page.get(page.size() - 1);
                // The check runs after applyPhoneAsName, so the carried contact is queued again
                // only if no phone number was found for it yet. Its remaining methods may then
                // supply one on the next chunk.
                if (last.getFirstName().trim().equalsIgnoreCase("unknown")) {
                    unnamed.add(last);
                }
                // The carried contact is held back from this batch and seeds the next page, where
                // rows of the next chunk with the same id merge into it. It is delivered with the
                // next batch or in the final call.
                page.remove(last);
                listener.onContactsLoaded(new ArrayList<>(page));
                page.clear();
                page.add(last);
            } while (rowOffset > 1);
            // Final flush: the last carried contact, renamed if it is still "unknown", is
            // delivered on its own. This also runs after an empty first chunk, and then the list
            // is empty.
            applyPhoneAsName(unnamed);
            listener.onContactsLoaded(new ArrayList<>(page));
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Removes from list, in place, every element whose string form is a contact_id already stored.
     * Afterwards list holds only the ids that are not in the table.
     */
    public final void removeKnownContacts(List list) {
        // Each element is turned into its String.valueOf form so that it can be bound as a query
        // argument.
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            ids[i] = String.valueOf(list.get(i));
        }
        List found = new ArrayList();
        // The database is closed by try-with-resources. When the query fails, found stays empty or
        // partial, and list loses only what was found before the failure.
        try (SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase()) {
            Cursor cursor = writableDatabase.rawQuery("SELECT contact_id FROM contact_table WHERE contact_id IN (" + placeholders(ids.length) + ")", ids);
            if (cursor.moveToFirst()) {
                do {
                    found.add(cursor.getString(cursor.getColumnIndex("contact_id")));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        // removeAll compares each list element with the found id strings by equals.
        list.removeAll(found);
    }

    /**
     * Returns the contact with this id, with its contact methods loaded through ContactMethodDao
     * and an empty PresenceJDO, or null when no row matches.
     */
    public final EntityJDO getEntity(String contactId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        EntityJDO jdo = null;
        Cursor cursor = readableDatabase.rawQuery("Select * from contact_table where contact_id = ?", new String[]{String.valueOf(contactId)});
        try {
            try {
                // With more than one matching row, the same entity is overwritten and the last row
                // wins. If a conversion throws part way, the partly filled entity is still
                // returned.
                if (cursor.moveToFirst()) {
                    jdo = new EntityJDO();
                    do {
                        jdo.setID(cursor.getString(0));
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        // The user type is the column value in upper case, passed to
                        // ContactType.valueOf. A null or unknown value throws, which the catch
                        // below reports.
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        jdo.setScope(cursor.getString(10));
                        jdo.setPresencePriority(4);
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        // Methods are loaded by the contactId argument and not by the stored id.
                        // Loading them needs the context field.
                        jdo.setContactMethods(new ContactMethodDao(context).getContactMethods(contactId));
                        jdo.setPresenceJDO(new PresenceJDO());
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the database is still closed below.
        }
        // The cursor is closed only on the success path, but the database is closed in every case
        // where control reaches here.
        readableDatabase.close();
        return jdo;
    }

    /**
     * Returns stored, still-active contacts whose ids are in list. With paged set, it returns at
     * most one page of 30 rows for each call and moves the shared offset forward.
     */
    public final ArrayList getContactsByIds(List list, boolean paged) {
        ArrayList contacts = new ArrayList();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        // The transaction groups the read. It is marked successful only after the cursor has been
        // read completely.
        readableDatabase.beginTransaction();
        String[] ids = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // Each id is cleaned before binding: it is trimmed, square brackets are removed and
            // all whitespace is dropped. For example, " [ab 1] " becomes "ab1". Any list element
            // that is not a String throws a ClassCastException before the query runs.
            ids[i] = ((String) list.get(i)).trim().replace("[", "").replace("]", "").replaceAll("\\s+", "");
        }
        String query;
        // Paged calls step through the ids in pages of 30: offsets 0, 30, 60 and so on across
        // calls on the same instance. The offset moves even when the page is empty.
        if (paged) {
            query = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + placeholders(ids.length) + " ) limit 30 offset " + offset;
            offset += 30;
        } else {
            query = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + placeholders(ids.length) + " )";
        }
        Cursor cursor = readableDatabase.rawQuery(query, ids);
        // The end marker depends on the raw row count before filtering. A page whose rows are all
        // filtered out returns an empty list without setting reachedEnd.
        if (cursor.getCount() == 0) {
            reachedEnd = true;
        }
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        EntityJDO jdo = new EntityJDO();
                        jdo.setID(cursor.getString(0));
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        jdo.setScope(cursor.getString(10));
                        jdo.setPresencePriority(4);
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        jdo.setPresenceJDO(new PresenceJDO());
                        // Rows with a null or "null" first name are dropped. So are rows whose
                        // status is "deleted" or "INACTIVE" in any case. A null status throws and
                        // stops the read at that row, keeping the contacts gathered so far.
                        if (cursor.getString(1) != null && !"null".equals(cursor.getString(1))) {
                            if (!jdo.getContactActiveStatus().equalsIgnoreCase("deleted") && !jdo.getContactActiveStatus().equalsIgnoreCase("INACTIVE")) {
                                contacts.add(jdo);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                readableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the transaction is still ended below.
        }
        readableDatabase.endTransaction();
        readableDatabase.close();
        return contacts;
    }

    /**
     * Returns non-customer contacts keyed by contact_id, in name order. Each contact has an empty
     * PresenceJDO and no contact methods.
     */
    public final HashMap<String, EntityJDO> getNonCustomerMap() {
        HashMap<String, EntityJDO> contacts = new HashMap<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        readableDatabase.beginTransaction();
        // The customer type value is spliced into the SQL, not bound. Ordering by first_name with
        // COLLATE NOCASE ignores case.
        Cursor cursor = readableDatabase.rawQuery("Select * from contact_table WHERE user_type != '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' ORDER BY first_name COLLATE NOCASE", null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        EntityJDO jdo = new EntityJDO();
                        new PresenceJDO();
                        jdo.setID(cursor.getString(0));
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        jdo.setScope(cursor.getString(10));
                        jdo.setPresencePriority(4);
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        jdo.setPresenceJDO(new PresenceJDO());
                        // A contact is kept only when it has a real first name and email, both
                        // non-null and not "null", and its email is not the signed-in
                        // "user_login". The login check ignores case.
                        if (cursor.getString(1) != null && !"null".equals(cursor.getString(1))) {
                            if (cursor.getString(5) != null && !"null".equals(cursor.getString(5))) {
                                // Preferences are read again for each row through a new
                                // PreferenceStore, unlike getActiveNonCustomers, which uses the
                                // prefs cached at construction.
                                if (!new PreferenceStore(context).getPreferences().getString("user_login", "").equalsIgnoreCase(jdo.getEmailID())) {
                                    contacts.put(jdo.getID(), jdo);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                readableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the transaction is still ended below.
        }
        readableDatabase.endTransaction();
        readableDatabase.close();
        return contacts;
    }

    /**
     * Returns non-customer contacts in name order, without the "awbot" id, the signed-in user and
     * any contact that is not active or pending.
     */
    public final ArrayList<EntityJDO> getActiveNonCustomers() {
        ArrayList contacts = new ArrayList();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        EntityJDO jdo = null;
        // The "awbot" id is left out in SQL. The other filters run in Java below.
        Cursor cursor = writableDatabase.rawQuery("Select * from contact_table WHERE user_type != '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' AND contact_id != 'awbot' ORDER BY first_name COLLATE NOCASE asc ", null);
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        jdo = new EntityJDO();
                        PresenceJDO presenceJDO = new PresenceJDO();
                        jdo.setID(cursor.getString(0));
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        jdo.setScope(cursor.getString(10));
                        jdo.setPresencePriority(4);
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        jdo.setPresenceJDO(presenceJDO);
                        if (cursor.getString(1) != null && !"null".equals(cursor.getString(1))) {
                            if (cursor.getString(5) != null && !"null".equals(cursor.getString(5))) {
                                // Rows with a null or "null" first name or email are dropped
                                // before this point. The email is then compared, ignoring case,
                                // with the "user_login" preference, which defaults to "" when it
                                // is missing.
                                if (!prefs.getString("user_login", "").equalsIgnoreCase(jdo.getEmailID())) {
                                    // Only status "active" or "pending", in any case, is kept. A
                                    // null status is skipped and does not throw.
                                    if (jdo.getContactActiveStatus() != null && (jdo.getContactActiveStatus().equalsIgnoreCase("active") || jdo.getContactActiveStatus().equalsIgnoreCase("pending"))) {
                                        contacts.add(jdo);
                                    }
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                writableDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                // jdo is still null if the failure came before the first row was built. Whatever
                // this handler throws is caught by the outer Throwable handler, and the
                // transaction is still ended.
                jdo.toString();
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the transaction is still ended below.
        }
        writableDatabase.endTransaction();
        writableDatabase.close();
        return contacts;
    }

    /**
     * Returns every customer row in name order, whatever its status. Contacts named "unknown",
     * blank or "null" get their first active phone number as their name. Only those contacts have
     * their contact methods loaded; the others have none set by this method.
     */
    public final ArrayList getCustomers() {
        ArrayList customers = new ArrayList();
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("Select * from contact_table WHERE user_type = '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' ORDER BY first_name COLLATE NOCASE asc ", null);
        ArrayList unnamed = new ArrayList();
        try {
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO jdo = new EntityJDO();
                    jdo.setID(cursor.getString(0));
                    jdo.setFirstName(cursor.getString(1));
                    jdo.setLastName(cursor.getString(2));
                    jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    jdo.setCustomerTitle(cursor.getString(3));
                    jdo.setContactActiveStatus(cursor.getString(4));
                    jdo.setEmailID(cursor.getString(5));
                    String string = cursor.getString(6);
                    if (string != null && string.startsWith("http://")) {
                        string = string.replace("http://", "https://");
                    }
                    jdo.setPhotoID(string);
                    jdo.setAccountID(cursor.getString(7));
                    // "1" or any case of "true" counts as verified. Anything else counts as not
                    // verified.
                    jdo.setCustomerVerified("1".equals(cursor.getString(9)) || Boolean.parseBoolean(cursor.getString(9)));
                    jdo.setScope(cursor.getString(10));
                    jdo.setType(EntityJDO.EntityType.CONTACT);
                    jdo.setUserType(EntityJDO.ContactType.CUSTOMER);
                    customers.add(jdo);
                    // The name is compared after trimming, so " Unknown ", "" and "NULL" all queue
                    // the contact. A null first name throws and ends the read, keeping the
                    // customers gathered so far.
                    if (jdo.getFirstName().trim().equalsIgnoreCase("unknown") || jdo.getFirstName().trim().isEmpty() || jdo.getFirstName().trim().equalsIgnoreCase("null")) {
                        unnamed.add(jdo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            cursor.close();
            writableDatabase.close();
        }
        // This second phase runs after this method's cursor and database are closed. It looks up
        // methods through ContactMethodDao, one query per unnamed contact.
        try {
            ContactMethodDao contactMethodDao = new ContactMethodDao(context);
            Iterator it = unnamed.iterator();
            while (it.hasNext()) {
                EntityJDO jdo = (EntityJDO) it.next();
                // The loaded methods replace the entity's method list. Because of that, the
                // entities returned for unnamed customers carry their methods and the others do
                // not.
                jdo.setContactMethods(contactMethodDao.getContactMethods(jdo.getID()));
                for (ContactMethod contactMethod : jdo.getContactMethods()) {
                    if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && contactMethod.getValue() != null && !contactMethod.getValue().equals("") && contactMethod.getType().equals("phone")) {
                        jdo.setFirstName(contactMethod.getValue());
                        jdo.setName(contactMethod.getValue());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        return customers;
    }

    /**
     * Every contact row of any user type, sorted by first name ignoring case, without contact
     * methods (the dial pad attaches them itself).
     */
    public final ArrayList<EntityJDO> getAllContacts() {
        ArrayList<EntityJDO> contacts = new ArrayList<>();
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("Select * from contact_table ORDER BY first_name COLLATE NOCASE asc ", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    EntityJDO jdo = new EntityJDO();
                    jdo.setID(cursor.getString(0));
                    jdo.setFirstName(cursor.getString(1));
                    jdo.setLastName(cursor.getString(2));
                    jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                    jdo.setCustomerTitle(cursor.getString(3));
                    jdo.setContactActiveStatus(cursor.getString(4));
                    jdo.setEmailID(cursor.getString(5));
                    String string = cursor.getString(6);
                    if (string != null && string.startsWith("http://")) {
                        string = string.replace("http://", "https://");
                    }
                    jdo.setPhotoID(string);
                    jdo.setAccountID(cursor.getString(7));
                    // A null user type is left unset and not converted. A non-null value that
                    // matches no ContactType still throws in valueOf and ends the read with the
                    // contacts gathered so far.
                    if (cursor.getString(8) != null) {
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                    }
                    jdo.setScope(cursor.getString(10));
                    jdo.setPresencePriority(4);
                    jdo.setType(EntityJDO.EntityType.CONTACT);
                    jdo.setPresenceJDO(new PresenceJDO());
                    contacts.add(jdo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            readableDatabase.close();
        }
        return contacts;
    }

    /**
     * Returns the stored row as a Contact, not an EntityJDO, or null when the id is not stored.
     * Column 5 becomes the login, the same column the entity readers use as the email.
     */
    public final Contact getContactRecord(String contactId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Contact contact = null;
        Cursor cursor = readableDatabase.rawQuery("Select * from contact_table WHERE contact_id = ? ", new String[]{String.valueOf(contactId)});
        // Returning early on an empty result means the caller gets null without the Sentry path.
        // Both the cursor and the database are closed first.
        if (cursor.getCount() <= 0) {
            cursor.close();
            readableDatabase.close();
            return null;
        }
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        contact = new Contact();
                        contact.setId(cursor.getString(0));
                        contact.setFirstName(cursor.getString(1));
                        contact.setLastName(cursor.getString(2));
                        contact.setTitle(cursor.getString(3));
                        contact.setStatus(cursor.getString(4));
                        contact.setLogin(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        contact.setPhotoID(string);
                        contact.setAccountId(cursor.getString(7));
                        contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        // Only the exact string "0" means not verified. "1", "true" or anything
                        // else means verified, and a null value throws and is reported.
                        if (cursor.getString(9).equals("0")) {
                            contact.setContactIsVerifiedOrNot(false);
                        } else {
                            contact.setContactIsVerifiedOrNot(true);
                        }
                        contact.setScope(cursor.getString(10));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the database is still closed below.
        }
        readableDatabase.close();
        return contact;
    }

    /**
     * Returns the stored row as an EntityJDO with title, verified flag and an empty PresenceJDO,
     * but no contact methods, or null when the id is not stored.
     */
    public final EntityJDO getContactEntity(String contactId) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        EntityJDO jdo = null;
        Cursor cursor = writableDatabase.rawQuery("Select * from contact_table WHERE contact_id = ? ", new String[]{String.valueOf(contactId)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            writableDatabase.close();
            return null;
        }
        try {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        jdo = new EntityJDO();
                        jdo.setID(cursor.getString(0));
                        jdo.setFirstName(cursor.getString(1));
                        jdo.setLastName(cursor.getString(2));
                        jdo.setCustomerTitle(cursor.getString(3));
                        jdo.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
                        jdo.setContactActiveStatus(cursor.getString(4));
                        jdo.setEmailID(cursor.getString(5));
                        String string = cursor.getString(6);
                        if (string != null && string.startsWith("http://")) {
                            string = string.replace("http://", "https://");
                        }
                        jdo.setPhotoID(string);
                        jdo.setAccountID(cursor.getString(7));
                        jdo.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
                        // "1" or any case of "true" counts as verified. Anything else counts as
                        // not verified.
                        jdo.setCustomerVerified("1".equals(cursor.getString(9)) || Boolean.parseBoolean(cursor.getString(9)));
                        jdo.setScope(cursor.getString(10));
                        jdo.setPresencePriority(4);
                        jdo.setType(EntityJDO.EntityType.CONTACT);
                        jdo.setPresenceJDO(new PresenceJDO());
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
            // Any other failure is dropped; the database is still closed below.
        }
        writableDatabase.close();
        return jdo;
    }

    /**
     * Writes all contacts in one transaction, normalising names and photo values first. A failure
     * on any contact rolls back every insert of this call.
     */
    public final void insertContacts(List<Contact> list) {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            new ChatUtils();
            for (Contact contact : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("contact_id", contact.getId());
                String firstName = ChatUtils.capitalizeWords(contact.getFirstName());
                // A first name that is null, "null" or empty after ChatUtils.capitalizeWords is
                // replaced by the login, or by "" when the login is null.
                if (firstName == null || firstName.equalsIgnoreCase("null") || "".equals(firstName)) {
                    firstName = contact.getLogin() != null ? contact.getLogin() : "";
                }
                String lastName = ChatUtils.capitalizeWords(contact.getLastName());
                if (lastName == null || lastName.equalsIgnoreCase("null")) {
                    lastName = "";
                }
                String photoID = contact.getPhotoID();
                // A photo value that does not start with "http" gets "https:" put in front of it,
                // so a value that starts with "//" becomes an https address. Null and the literal
                // "null" are stored as they are.
                if (photoID != null && !photoID.equalsIgnoreCase("null") && !photoID.startsWith("http")) {
                    photoID = "https:".concat(photoID);
                }
                contentValues.put("first_name", firstName);
                contentValues.put("last_name", lastName);
                contentValues.put("title", contact.getTitle());
                contentValues.put("status", contact.getStatus());
                contentValues.put("login", contact.getLogin());
                if (photoID != null && photoID.startsWith("http://")) {
                    photoID = photoID.replace("http://", "https://");
                }
                contentValues.put("photo_id", photoID);
                contentValues.put("account_id", contact.getAccountId());
                // A null user type throws here, and that rolls back the whole batch.
                contentValues.put("user_type", contact.getUserType().getValue());
                contentValues.put("is_verified", Boolean.valueOf(contact.getContactIsVerifiedOrNot()));
                contentValues.put("scope", contact.getScope());
                // A row that clashes on a unique key is replaced, not kept.
                database.insertWithOnConflict("contact_table", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Reached only when every insert succeeded. Without this call, endTransaction discards
            // all of them.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            // The transaction is ended only while the handle is open. If getWritableDatabase
            // itself failed, database is null and nothing is ended or closed.
            if (database != null && database.isOpen()) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Writes each contact in list over the rows whose contact_id equals the one contactId, inside
     * one transaction. contact_id is also set from each contact, so with several contacts each
     * update rewrites the same row and can change its id, and the last write stays.
     */
    public final void updateContacts(String contactId, List<Contact> list) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        writableDatabase.beginTransaction();
        new ChatUtils();
        try {
            for (Contact contact : list) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("contact_id", contact.getId());
                String firstName = ChatUtils.capitalizeWords(contact.getFirstName());
                if (firstName == null || firstName.equalsIgnoreCase("null") || "".equals(firstName)) {
                    // Unlike insertContacts, the fallback is the login with no "" default, so a
                    // contact with no name and no login puts null into first_name.
                    firstName = contact.getLogin();
                }
                String lastName = ChatUtils.capitalizeWords(contact.getLastName());
                if (lastName == null || lastName.equalsIgnoreCase("null")) {
                    lastName = "";
                }
                String photoID = contact.getPhotoID();
                if (photoID != null && !photoID.equalsIgnoreCase("null") && !photoID.startsWith("http")) {
                    photoID = "https:".concat(photoID);
                }
                contentValues.put("first_name", firstName);
                contentValues.put("last_name", lastName);
                contentValues.put("title", contact.getTitle());
                contentValues.put("status", contact.getStatus());
                contentValues.put("login", contact.getLogin());
                if (photoID != null && photoID.startsWith("http://")) {
                    photoID = photoID.replace("http://", "https://");
                }
                contentValues.put("photo_id", photoID);
                contentValues.put("account_id", contact.getAccountId());
                contentValues.put("user_type", contact.getUserType().getValue());
                contentValues.put("is_verified", Boolean.valueOf(contact.getContactIsVerifiedOrNot()));
                contentValues.put("scope", contact.getScope());
                // Updating no rows is not an error. If contactId matches nothing, the table is
                // left as it was. Conflict mode 5 (REPLACE), as in insertContacts: a null login
                // takes the column's default ''.
                writableDatabase.updateWithOnConflict("contact_table", contentValues, "contact_id=?", new String[]{contactId}, 5);
            }
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }

    /**
     * Sets is_verified for the rows with this id. contact_id is rewritten to the same value. An id
     * that matches nothing changes no row.
     */
    public final void setVerified(String contactId, boolean verified) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("contact_id", contactId);
        contentValues.put("is_verified", Boolean.valueOf(verified));
        try {
            writableDatabase.update("contact_table", contentValues, "contact_id=?", new String[]{contactId});
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.close();
        }
    }

    /** Stores a contact's ACTIVE or INACTIVE status (the status column that getEntity reads back). */
    public final void updateActiveStatus(String contactId, String status) {
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The given status string is written as it is, and nothing here limits its value.
        contentValues.put("status", status);
        try {
            writableDatabase.update("contact_table", contentValues, "contact_id=?", new String[]{contactId});
        } catch (Exception e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Sets only the paging fields and leaves context, dbHelper and prefs unset.
     */
    @SuppressWarnings("unused")
    private VoiceStorage() {
        offset = 0;
        reachedEnd = false;
    }

    /**
     * Each instance has its own DatabaseHelper, preferences and paging state. Building a new
     * instance therefore restarts getContactsByIds paging at offset 0 with reachedEnd false.
     */
    public VoiceStorage(Context context) {
        offset = 0;
        reachedEnd = false;
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        prefs = new PreferenceStore(context).getPreferences();
    }
}
