package com.velledor.phone.number.tracker.d;

import android.database.Cursor;

/**
 * Copies values of a ContactsContract.Data row into a Contact. Each index is the column's index
 * in the cursor, at its current row.
 */
public class ContactCursorHelper {

    public static void readName(Cursor cursor, Contact contact, int nameIndex) {
        contact.setName(cursor.getString(nameIndex));
    }

    public static void readStarred(Cursor cursor, Contact contact, int starredIndex) {
        contact.setFavorite(cursor.getInt(starredIndex) != 0);
    }

    public static void readPhoto(Cursor cursor, Contact contact, int photoIndex) {
        contact.setPhotoUri(cursor.getString(photoIndex));
    }

    /**
     * For a phone row, DATA1 holds the number; a later phone row replaces the number read before.
     */
    public static void readNumber(Cursor cursor, Contact contact, int dataIndex) {
        contact.setNumber(cursor.getString(dataIndex));
    }
}
