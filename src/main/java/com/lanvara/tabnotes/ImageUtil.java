package com.lanvara.tabnotes;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
	// ---convert a bitmap to a byte array---
	public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		// Null in, null out, so callers can store SQL NULL for a missing image.
		if (bitmap == null)
			return null;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */,
				outputStream);
		return outputStream.toByteArray();
	}

	// ---convert a byte array to a bitmap---
	public static Bitmap getBitmapFromBlob(Cursor cursor, String column_name) {
		byte[] blob = cursor.getBlob(cursor.getColumnIndex(column_name));
		// SQL NULL, stored for a missing image, gives a null bitmap.
		if (blob == null)
			return null;
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(blob, 0, blob.length);
	}

	// --- get a thumbnail corresponding to a bitmap --- //
	public static Bitmap getThumbnail(Bitmap pageContent) {
		// Calculate the image ratio
		double ratio = pageContent.getHeight()
				/ (double) pageContent.getWidth();
		// Keeps the aspect ratio at width 150. Example: 600x800 gives ratio 1.333 and a 150x200
		// thumbnail; the height is truncated.
		return Bitmap.createScaledBitmap(pageContent, 150, (int) (150 * ratio),
				true);
	}
}
