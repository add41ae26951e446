// Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for the
// authority "media" that answers a query for images with the columns asked for (DATA, SIZE) of
// each image file found under external storage now. The start and the tests register it.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This ignores selection and sort order, unlike the device's media store, which applies
		// them.
		MatrixCursor cursor = new MatrixCursor(projection);
		addImages(Environment.getExternalStorageDirectory(), cursor);
		return cursor;
	}

	private void addImages(File folder, MatrixCursor cursor) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (file.isDirectory()) {
				addImages(file, cursor);
			} else if (type != null && type.startsWith("image/")) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				for (String column : cursor.getColumnNames()) {
					row.add(Media.DATA.equals(column) ? file.getPath()
							: Media.SIZE.equals(column) ? (Object) file.length() : null);
				}
			}
		}
	}

	@Override
	public String getType(Uri uri) {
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
