/*
 * Registers under MediaStore.AUTHORITY, so every ContentResolver call on a media URI in a test
 * lands here, and keeps one in-memory SQLite table, files, that onCreate makes. insert fills the
 * bucket, date and MIME columns from the file path alone. query, delete and openFile all pass
 * their URI through byId, which turns a trailing numeric segment into an _id selection. call
 * reuses insert, and update changes nothing.
 */
package com.fennolor.art.studio;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the system's media provider in tests, as the platform's does: image rows in
 * SQLite (bucket from the parent folder), a row's file opened by its id, rows deleted together
 * with their files, and the media scanner's "scan_file" call adding a row.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Created by SQLiteDatabase.create(null), so the rows live only in memory with this provider
     * instance.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must run before the code under test inserts or queries media rows.
        Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo file as a MediaStore row, as the scanner would; returns its id. */
    public static long add(ContentResolver resolver, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The id is parsed from the URI insert returns; a failed db.insert gives -1, which comes
        // back as the id.
        return ContentUris.parseId(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Column names match the MediaStore constants used in this class and its callers, so
        // projections and selections built from them resolve; any other column name makes SQLite
        // throw.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id INTEGER,"
                + " bucket_display_name TEXT, orientation INTEGER DEFAULT 0, date_modified INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.Images.Media.DATA));
        // Bucket id is the hash of the lowercased parent path, so /sdcard/Pics/a.jpg and
        // /SDCARD/pics/b.jpg share one bucket; a path with no parent folder throws a
        // NullPointerException here.
        values.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().toLowerCase().hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // nanoTime only grows within a run, so date_modified increases with each insert and a
        // newest-first sort puts the latest row on top; it is not a wall-clock time.
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.nanoTime());
        // Every row is typed image/jpeg whatever the file holds, the same type getType reports.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("files", null, values));
    }

    private static String byId(Uri uri, String selection) {
        // For a URI ending in 42 the caller's selection is replaced by _id=42; a URI ending in
        // media keeps the caller's selection unchanged.
        return uri.getLastPathSegment().matches("\\d+") ? "_id=" + uri.getLastPathSegment() : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("files", projection, byId(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Files go first, chosen by the same selection, while their rows still hold the paths; a
        // failed file delete is ignored and its row is still removed.
        try (Cursor c = db.query("files", new String[]{"_data"}, byId(uri, selection), args, null, null, null)) {
            while (c.moveToNext()) {
                new File(c.getString(0)).delete();
            }
        }
        // The count returned is of rows removed, not of files.
        return db.delete("files", byId(uri, selection), args);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // With an id in the URI that row is opened; with the bare table URI and no selection the
        // first row in the table would be.
        try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // mode is ignored and the descriptor is always read-only.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        // Other method names get an empty Bundle back; for scan_file, arg is the file path and the
        // new row's URI comes back under EXTRA_STREAM.
        if ("scan_file".equals(method)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
        }
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change no row and report zero.
        return 0;
    }
}
