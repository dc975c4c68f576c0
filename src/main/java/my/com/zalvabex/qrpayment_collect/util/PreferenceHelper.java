/*
 * Static helpers that read and write values in the default shared preferences. Every write goes
 * through applyEditor. applyEditor calls Editor.apply by reflection, using a method looked up once
 * when the class loads, and falls back to the blocking commit when apply is missing or its
 * invocation fails.
 */
package my.com.zalvabex.qrpayment_collect.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Lint is silenced because editors are finished in applyEditor and not in the method that opened
 * them.
 */
@SuppressLint("CommitPrefEdits")
public final class PreferenceHelper {
	/**
	 * This is null when apply is not found, and applyEditor then always commits.
	 */
	private static final Method applyMethod = getApplyMethod();

	public static void putInt(Context contex, String key, int value) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(contex);
		SharedPreferences.Editor editor = pref.edit();

		editor.putInt(key, value);

		PreferenceHelper.applyEditor(editor);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong(key, value);

		PreferenceHelper.applyEditor(editor);
	}

	public static void putString(Context contex, String key, String value) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(contex);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key, value);

		PreferenceHelper.applyEditor(editor);
	}

	public static long getLong(Context context, String key, long defVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getLong(key, defVal);
	}

	public static String getString(Context context, String key, String defVal) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);

		return pref.getString(key, defVal);
	}

	private static Method getApplyMethod() {
		try {
			Class<?> cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException ignored) {
			// fall through
		}
		return null;
	}

	public static void applyEditor(final SharedPreferences.Editor editor) {
		if (applyMethod != null) {
			try {
				// apply returns at once and writes to disk in the background, so the commit below
				// is skipped.
				applyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException ignored) {
				// fall through
			} catch (IllegalAccessException ignored) {
				// fall through
			}
		}
		// commit blocks until the write finishes, and its boolean result is ignored.
		editor.commit();
	}

}
