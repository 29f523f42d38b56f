package com.pelbetec.yintao.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the launcher's favorites provider about home-screen shortcuts.
 */
public class ShortCutHelper {
	private static final Uri FAVORITES = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");

	/**
	 * Whether the launcher holds a shortcut titled name; false when there is no provider or no row.
	 */
	public static boolean hasShortcut(Context context, String name) {
		Cursor cursor = context.getContentResolver().query(FAVORITES, new String[]{"title"}, "title=?",
				new String[]{name}, null);
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
