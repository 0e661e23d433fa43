package com.br.pl.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns what a system picker returns into a file path.
 */
public class SelFileUtils {

    /**
     * The absolute path behind a file, document or content URI, or null if none is found.
     */
    public static String getPathFromUri(Activity context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document ids have the form "type:rest" and are split on ':' below.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is mapped. For example, "primary:Download/a.pdf"
                    // gives the external storage root + "/Download/a.pdf". Other volumes give
                    // null.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    // Some ids carry the path itself, e.g. "raw:/storage/emulated/0/a.pdf" gives
                    // "/storage/emulated/0/a.pdf". Any other id is taken as a numeric row of the
                    // public downloads table.
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    return getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    // The part before ':' picks the media table and the part after it is the row
                    // id. For example, "image:42" queries Images with _ID = 42. Unlisted types use
                    // the generic Files table.
                    if ("image".equals(split[0])) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Files.getContentUri("external");
                    }
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        // Other content URIs are asked for their DATA column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            // Only the first row is read. A null cursor or one with no rows falls through to null,
            // and try-with-resources closes the cursor either way.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        }
        return null;
    }
}
