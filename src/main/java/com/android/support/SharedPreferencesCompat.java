package com.android.support;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import roboguice.util.Ln;

public class SharedPreferencesCompat {
	/**
	 * Looked up once when the class loads. Null means the editor has no apply(), so every call to
	 * apply(editor) goes straight to commit().
	 */
	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		Method method = null;

		try {
			method = SharedPreferences.Editor.class.getMethod("apply");
		} catch (final NoSuchMethodException unused) {
			// apply() not available, commit() is used instead
		}

		return method;
	}

	/**
	 * Uses apply() method on SharedPreferences.Editor if the current api level
	 * includes it otherwise falls back to commit().
	 * 
	 * @param editor
	 *            -- SharedPrefernece editor to apply changes to.
	 */
	public static void apply(final SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				sApplyMethod.invoke(editor);
				return;
			} catch (final InvocationTargetException unused) {
				// fall through
				Ln.e(unused);
			} catch (final IllegalAccessException unused) {
				// fall through
				Ln.e(unused);
			}
		}
		// Reached when apply() is missing or its reflective call threw. commit() then writes the
		// same pending edits synchronously.
		editor.commit();
	}

}
