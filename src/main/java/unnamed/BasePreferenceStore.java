/*
 * Shared helpers for the stores: the Uri of the library's provider, and a per-process record of
 * how each preference file was first used. The record logs a warning whenever a file's later use
 * differs from its first use, through the provider or locally.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * What the stores share: the provider's address and the check that a file is used one way only.
 */
public abstract class BasePreferenceStore extends PreferenceStore {

	// log tag
	private static final String TAG = "PreferenceStore";

	// for each file name in this process, whether it was first used through the provider
	private static final Map<String, Boolean> firstUse = new HashMap<>();

	/**
	 * The content Uri of the library's provider. Its authority is the package name plus
	 * ".preferences", as the manifest declares it.
	 */
	protected static Uri getProvider(Context ctx) {
		return Uri.parse("content://" + ctx.getPackageName() + ".preferences");
	}

	/**
	 * Logs a warning, with the caller's message, when a file is used through the provider and
	 * locally in this process. It changes no result.
	 */
	protected static void checkUsage(String fileName, boolean interProcess, String message) {
		// The map is static and HashMap is not thread-safe, so the check and the insert run under
		// one lock.
		synchronized (firstUse) {
			// putIfAbsent keeps the first mode for good. If "mixed" is first used through the
			// provider (true), every later local call (false) logs a warning, not just the first
			// one.
			final Boolean first = firstUse.putIfAbsent(fileName, interProcess);
			if(first != null && first != interProcess) {
				Log.w(TAG, "File " + fileName + " is used through the provider and locally: " + message);
			}
		}
	}
}
