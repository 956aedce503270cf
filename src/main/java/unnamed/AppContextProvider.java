/*
 * Holds the application context in a static field that PreferenceProvider.onCreate fills; until
 * then getContext returns null.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the application context, filled when the host creates the library's provider at start.
 */
public final class AppContextProvider {

	// set by PreferenceProvider.onCreate
	static Context context;

	private AppContextProvider() {
	}

	public static Context getContext() {
		return context;
	}
}
