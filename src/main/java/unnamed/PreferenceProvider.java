/*
 * Content provider that serves preference calls from any process by running them on the
 * SharedPreferences file in its own process. Callers send a METHOD_* name with extras naming the
 * file, key, value and default. Reads come back under EXTRA_VALUE, writes return an empty Bundle,
 * and the row-based CRUD methods do nothing.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * Serves the METHOD_*_STABLE calls of InterProcessPreferences on the file named by
 * EXTRA_FILE_NAME, in the process the provider runs in.
 */
public class PreferenceProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// The host calls onCreate before any call reaches the provider, which makes this the point
		// where the static context becomes available. The application context is kept, not the
		// provider's own.
		AppContextProvider.context = getContext().getApplicationContext();
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		// The file is opened on every call, so one provider serves any number of files. It is
		// opened with MODE_PRIVATE in the provider's process.
		final SharedPreferences preferences = getContext().getSharedPreferences(extras.getString("EXTRA_FILE_NAME"), Context.MODE_PRIVATE);
		final String key = extras.getString("EXTRA_KEY");
		final Bundle reply = new Bundle();
		switch(method) {
			case "METHOD_CLEAR_STABLE":
				// apply() updates the in-memory file at once and writes to disk later. So a get
				// that follows in this process already sees the change.
				preferences.edit().clear().apply();
				break;
			case "METHOD_CONTAINS_STABLE":
				// The caller reads the answer under the key itself.
				reply.putBoolean(key, preferences.contains(key));
				break;
			case "METHOD_REMOVE_STABLE":
				preferences.edit().remove(key).apply();
				break;
			case "METHOD_GET_STRING_STABLE":
				// If the caller sent no EXTRA_DEFAULT_VALUE, the Bundle getters fall back to null,
				// 0, 0L, 0f or false. That value is then returned for a missing key.
				reply.putString("EXTRA_VALUE", preferences.getString(key, extras.getString("EXTRA_DEFAULT_VALUE")));
				break;
			case "METHOD_GET_INT_STABLE":
				reply.putInt("EXTRA_VALUE", preferences.getInt(key, extras.getInt("EXTRA_DEFAULT_VALUE")));
				break;
			case "METHOD_GET_LONG_STABLE":
				reply.putLong("EXTRA_VALUE", preferences.getLong(key, extras.getLong("EXTRA_DEFAULT_VALUE")));
				break;
			case "METHOD_GET_FLOAT_STABLE":
				reply.putFloat("EXTRA_VALUE", preferences.getFloat(key, extras.getFloat("EXTRA_DEFAULT_VALUE")));
				break;
			case "METHOD_GET_BOOLEAN_STABLE":
				reply.putBoolean("EXTRA_VALUE", preferences.getBoolean(key, extras.getBoolean("EXTRA_DEFAULT_VALUE")));
				break;
			case "METHOD_PUT_STRING_STABLE":
				preferences.edit().putString(key, extras.getString("EXTRA_VALUE")).apply();
				break;
			case "METHOD_PUT_INT_STABLE":
				preferences.edit().putInt(key, extras.getInt("EXTRA_VALUE")).apply();
				break;
			case "METHOD_PUT_LONG_STABLE":
				preferences.edit().putLong(key, extras.getLong("EXTRA_VALUE")).apply();
				break;
			case "METHOD_PUT_FLOAT_STABLE":
				preferences.edit().putFloat(key, extras.getFloat("EXTRA_VALUE")).apply();
				break;
			case "METHOD_PUT_BOOLEAN_STABLE":
				preferences.edit().putBoolean(key, extras.getBoolean("EXTRA_VALUE")).apply();
				break;
			default:
				// Unknown method names go to ContentProvider's own call, which returns null
				// instead of an empty Bundle.
				return super.call(method, arg, extras);
		}
		return reply;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only call() carries data, so the row-based operations return null or 0.
		return null;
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
