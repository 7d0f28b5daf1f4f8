/*
 * Stores string values in the private preferences file named after the package.
 */
package com.elraro.i36g.uitls;

import android.content.Context;

/**
 * reads and writes the app's preferences file, the one GApplication.mPreferences opens.
 */
public class SharedPreferencesUtils {

	/**
	 * Returns null when the key was never set.
	 */
	public static String getSharedPref(Context context, String key) {
		return context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setSharedPref(Context context, String key, String value) {
		// commit() writes synchronously, so a read made right after this call sees the new value.
		context.getSharedPreferences(context.getPackageName(),
				Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
