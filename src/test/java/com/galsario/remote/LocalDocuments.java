package com.galsario.remote;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The phone's storage as the system's document picker hands it to the app: the documents of a
 * local folder under DocumentsContract's URIs and calls (document ids are paths below it, "root"
 * is the folder itself).
 */
public class LocalDocuments extends ContentProvider {
    static final String AUTHORITY = "com.galsario.remote.test.documents";
    private static File folder;

    /** Serves the folder; returns the tree the folder picker answers with. */
    static Uri serve(File root) {
        folder = root;
        Robolectric.setupContentProvider(LocalDocuments.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root");
    }

    /** The document the file picker answers with for a file of the folder. */
    static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "root/" + name);
    }

    private static File file(String id) {
        return id.equals("root") ? folder : new File(folder, id.substring("root/".length()));
    }

    private static void addRow(MatrixCursor cursor, String id) {
        File f = file(id);
        int flags = Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME
                | (f.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        MatrixCursor.RowBuilder row = cursor.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified())
                .add(Document.COLUMN_FLAGS, flags);
    }

    /** The document's URI beside the one the app gave (under the same tree, if any). */
    private static Uri sibling(Uri given, String id) {
        return DocumentsContract.isTreeUri(given) ? DocumentsContract.buildDocumentUriUsingTree(given, id)
                : DocumentsContract.buildDocumentUri(AUTHORITY, id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String id = DocumentsContract.getDocumentId(uri);
        if (uri.getPath().endsWith("/children")) {
            String[] names = file(id).list();
            for (String name : names != null ? names : new String[0]) addRow(cursor, id + "/" + name);
        } else if (file(id).exists()) {
            addRow(cursor, id);
        }
        return cursor;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri", Uri.class);
        String id = DocumentsContract.getDocumentId(uri);
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        Bundle out = new Bundle();
        try {
            if ("android:createDocument".equals(method)) {
                File created = new File(file(id), name);
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? created.mkdir() : created.createNewFile();
                if (made) out.putParcelable("uri", sibling(uri, id + "/" + name));
            } else if ("android:renameDocument".equals(method)) {
                File from = file(id);
                if (from.renameTo(new File(from.getParentFile(), name))) {
                    out.putParcelable("uri", sibling(uri, id.substring(0, id.lastIndexOf('/') + 1) + name));
                }
            } else if ("android:deleteDocument".equals(method)) {
                file(id).delete();
            }
        } catch (IOException e) {
            return out;
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return file(DocumentsContract.getDocumentId(uri)).isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
