/*
 * Finds the media store row for an image file by its absolute path and inserts one when there is
 * none. Either way it returns that row's content URI.
 */
package qs.welbenex.libs.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class AlbumUtil {

	/**
	 * 图片在媒体库中的content URI，媒体库中没有时插入
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				// Appends the row id to the images URI, so id 42 gives that URI followed by "/42".
				// The finally still closes the cursor.
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The new row stores only the file path.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, filePath);
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
