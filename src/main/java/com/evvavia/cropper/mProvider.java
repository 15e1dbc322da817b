/*
 * Serves one private file to another app through openFile, which ignores the Uri and always opens
 * files/temp_img under the app's files directory. query, insert, delete and update return null or
 * 0, so opening the file is the only working operation.
 */
package com.evvavia.cropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets a camera app write the photo into the app's internal files/temp_img when shared storage is
 * not mounted; authorityUri is that file's address.
 */
public class mProvider extends ContentProvider {

    public static final Uri authorityUri =
            Uri.parse("content://com.fsapps.speakvoice.translator.plusdictation.cropper/temp_img");

    @Override
    public boolean onCreate() {
        // Nothing to set up, since the file's path is worked out at each open.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(getContext().getFilesDir(), "temp_img");
        // parseMode turns the caller's mode string, such as "w" or "rw", into open flags and
        // throws on a string it does not know.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // A wildcard, as the written photo's format is not known here.
        return "image/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
