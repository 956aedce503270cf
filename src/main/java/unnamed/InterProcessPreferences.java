/*
 * Stores key-value settings in an Android SharedPreferences file. Each operation either runs on
 * the local file or is packed into a Bundle and forwarded through InterProcessCaller.call to the
 * provider from getProvider. The static flag PreferenceStore.multiProcessMode, shared by every
 * instance, picks the path. When it is off, every call reads or writes the local file, and writes
 * are queued with apply(). When it is on, the plain methods forward only for the default file
 * named after the package, while the InterProcess variants and the int and float methods forward
 * for any file; a null remote reply falls back to the caller's default.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * One shared instance comes from the two static factories, while forFileName builds separate
 * instances for other files that are never cached.
 */
public class InterProcessPreferences extends BasePreferenceStore {
	
	// log tag
	private static final String TAG = "djg";

	// singleton instance
	private static volatile InterProcessPreferences instance;
	/**
	 * Compared against packageName + "_preferences" to decide whether the plain methods forward in
	 * multi-process mode.
	 */
	private String fileName;
	private String packageName;
	/**
	 * Application context taken from the caller's context, passed to getProvider and
	 * InterProcessCaller.call on every forwarded operation.
	 */
	private Context appContext;
	/**
	 * Opened in MODE_PRIVATE and touched only on the local paths.
	 */
	private SharedPreferences preferences;

	private InterProcessPreferences(Context ctx) {
		// For package "a.b" this gives "a.b_preferences", the one name the plain methods treat as
		// the default file.
		fileName = ctx.getPackageName() + "_preferences";
		packageName = ctx.getPackageName();
		this.appContext = ctx.getApplicationContext();
		preferences = ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	private InterProcessPreferences(Context ctx, String fileName) {
		this.fileName = fileName;
		packageName = ctx.getPackageName();
		this.appContext = ctx.getApplicationContext();
		preferences = ctx.getSharedPreferences(this.fileName, Context.MODE_PRIVATE);
	}

	/**
	 * Provides access to the singleton object of this class.
	 */
	public static PreferenceStore getDefaultInstance() {
		// Double-checked locking: the outer test skips the lock once set, the inner test stops two
		// racing threads from each constructing, and the volatile field makes the built object
		// visible to other threads.
		if (instance == null) {
			synchronized (InterProcessPreferences.class) {
				if (instance == null) {
					// Takes its context from AppContextProvider rather than from the caller.
					instance = new InterProcessPreferences(AppContextProvider.getContext());
				}
			}
		}
		return instance;
	}

	/**
	 * Provides access to the singleton object of this class.
	 */
	public static PreferenceStore getInstance(Context ctx) {
		if (instance == null) {
			synchronized (InterProcessPreferences.class) {
				if (instance == null) {
					// Whichever factory runs first fixes the instance; once it is set, the ctx
					// passed here is ignored.
					instance = new InterProcessPreferences(ctx);
				}
			}
		}
		return instance;
	}

	public static InterProcessPreferences forFileName(Context context, String fileName) {
		// Not stored in instance, so each call opens a new wrapper on the named file.
		return new InterProcessPreferences(context, fileName);
	}

	@Override
	public final void clear() {
		// Only the default file in multi-process mode is cleared through the provider; every other
		// case clears the local file, and in multi-process mode checkUsage is called with false
		// first.
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			if(!PreferenceStore.multiProcessMode) {
				clearLocal();
			} else {
				checkUsage(fileName, true, "should use clear() instead");
				final Bundle bundle = new Bundle();
				bundle.putString("EXTRA_FILE_NAME", fileName);
				// The reply is discarded, so the caller gets no result from the remote clear.
				InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_CLEAR_STABLE", bundle);
			}
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use clearInterProcess() instead");
			}
			clearLocal();
		}
	}

	private void clearLocal() {
		// Empties every key of this file, and apply() writes it back asynchronously.
		preferences.edit().clear().apply();
	}

	@Override
	public final boolean contains(String key) {
		// Forwards to containsInterProcess for the default file in multi-process mode, otherwise
		// checks the local file.
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			return containsInterProcess(key);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use containsInterProcess() instead");
			}
			return containsLocal(key);
		}
	}

	private boolean containsLocal(String key) {
		return preferences.contains(key);
	}

	@Override
	public final boolean containsInterProcess(String key) {
		if(!PreferenceStore.multiProcessMode) {
			return containsLocal(key);
		} else {
			checkUsage(fileName, true, "should use contains() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_CONTAINS_STABLE", bundle);
			// The answer is read under the key's own name rather than EXTRA_VALUE, and a null
			// reply counts as absent.
			return (reply != null) && reply.getBoolean(key);
		}
	}

	@Override
	public final void remove(String key) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			if(!PreferenceStore.multiProcessMode) {
				removeLocal(key);
			} else {
				checkUsage(fileName, true, "should use remove() instead");
				final Bundle bundle = new Bundle();
				bundle.putString("EXTRA_FILE_NAME", fileName);
				bundle.putString("EXTRA_KEY", key);
				InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_REMOVE_STABLE", bundle);
			}
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use removeInterProcess() instead");
			}
			removeLocal(key);
		}
	}

	private void removeLocal(String key) {
		preferences.edit().remove(key).apply();
	}

	@Override
	public final int getInt(String key, int defaultValue) {
		// Only the mode flag is checked here, so in multi-process mode even a file from
		// forFileName is read through the provider.
		if(!PreferenceStore.multiProcessMode) {
			return preferences.getInt(key, defaultValue);
		}
		checkUsage(fileName, true, "should use getInt() instead");
		final Bundle bundle = new Bundle();
		bundle.putString("EXTRA_FILE_NAME", fileName);
		bundle.putString("EXTRA_KEY", key);
		bundle.putInt("EXTRA_DEFAULT_VALUE", defaultValue);
		final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_GET_INT_STABLE", bundle);
		// A null reply or one lacking EXTRA_VALUE yields defaultValue; for example getInt("n", 5)
		// with a null reply returns 5.
		return reply == null ? defaultValue : reply.getInt("EXTRA_VALUE", defaultValue);
	}

	@Override
	public final String getString(String key, String defaultValue) {
		// The same routing as getLong written inverted: local when the mode is off or the file is
		// not the default one.
		if(!PreferenceStore.multiProcessMode || !fileName.equals(packageName + "_preferences")) {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use getStringInterProcess() instead");
			}
			return getStringLocal(key, defaultValue);
		} else {
			return getStringInterProcess(key, defaultValue);
		}
	}

	private String getStringLocal(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	@Override
	public final String getStringInterProcess(String key, String defaultValue) {
		if(!PreferenceStore.multiProcessMode) {
			return getStringLocal(key, defaultValue);
		} else {
			checkUsage(fileName, true, "should use getString() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putString("EXTRA_DEFAULT_VALUE", defaultValue);
			final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_GET_STRING_STABLE", bundle);
			// The default is also sent in the request bundle, yet the result still falls back to
			// it locally when the reply is null.
			return reply == null ? defaultValue : reply.getString("EXTRA_VALUE", defaultValue);
		}
	}

	@Override
	public final long getLong(String key, long defaultValue) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			// Default file in multi-process mode goes remote; otherwise the local read, with
			// checkUsage called first when the mode is on.
			return getLongInterProcess(key, defaultValue);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use getLongInterProcess() instead");
			}
			return getLongLocal(key, defaultValue);
		}
	}

	private long getLongLocal(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	@Override
	public final long getLongInterProcess(String key, long defaultValue) {
		if(!PreferenceStore.multiProcessMode) {
			return getLongLocal(key, defaultValue);
		} else {
			checkUsage(fileName, true, "should use getLong() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putLong("EXTRA_DEFAULT_VALUE", defaultValue);
			final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_GET_LONG_STABLE", bundle);
			// Same fallback as getInt: a missing reply or missing EXTRA_VALUE returns
			// defaultValue.
			return reply == null ? defaultValue : reply.getLong("EXTRA_VALUE", defaultValue);
		}
	}

	@Override
	public final float getFloat(String key) {
		if(!PreferenceStore.multiProcessMode) {
			// There is no default parameter, so a missing key gives 0 here and on the remote path.
			return preferences.getFloat(key, 0);
		} else {
			checkUsage(fileName, true, "should use getFloat() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putFloat("EXTRA_DEFAULT_VALUE", 0);
			final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_GET_FLOAT_STABLE", bundle);
			// A null reply also gives 0, so a stored 0 and an unreachable provider look the same.
			return reply == null ? 0 : reply.getFloat("EXTRA_VALUE", 0);
		}
	}

	@Override
	public final boolean getBoolean(String key, boolean defaultValue) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			// Routing matches getLong: forwarded only for the default file when multi-process mode
			// is on.
			return getBooleanInterProcess(key, defaultValue);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use getBooleanInterProcess() instead");
			}
			return getBooleanLocal(key, defaultValue);
		}
	}

	private boolean getBooleanLocal(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	@Override
	public final boolean getBooleanInterProcess(String key, boolean defaultValue) {
		if(!PreferenceStore.multiProcessMode) {
			return getBooleanLocal(key, defaultValue);
		} else {
			checkUsage(fileName, true, "should use getBoolean() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putBoolean("EXTRA_DEFAULT_VALUE", defaultValue);
			final Bundle reply = InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_GET_BOOLEAN_STABLE", bundle);
			// A null reply gives defaultValue, so a failed call cannot be told apart from an unset
			// key.
			return reply == null ? defaultValue : reply.getBoolean("EXTRA_VALUE", defaultValue);
		}
	}

	@Override
	public final void putString(String key, String value) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			// Forwards for the default file in multi-process mode; any other file is written
			// locally.
			putStringInterProcess(key, value);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use putStringInterProcess() instead");
			}
			putStringLocal(key, value);
		}
	}

	private void putStringLocal(String key, String value) {
		// apply() returns before the disk write finishes, but later reads in this process see the
		// new value.
		preferences.edit().putString(key, value).apply();
	}

	@Override
	public final void putStringInterProcess(String key, String value) {
		if(!PreferenceStore.multiProcessMode) {
			putStringLocal(key, value);
		} else {
			checkUsage(fileName, true, "should use putString() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putString("EXTRA_VALUE", value);
			// The reply is discarded; the write is not confirmed to the caller.
			InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_PUT_STRING_STABLE", bundle);
		}
	}

	@Override
	public final void putInt(String key, int value) {
		if(!PreferenceStore.multiProcessMode) {
			// Routing depends only on the mode flag, as in getInt, whatever file this instance
			// wraps.
			preferences.edit().putInt(key, value).apply();
		} else {
			checkUsage(fileName, true, "should use putInt() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putInt("EXTRA_VALUE", value);
			InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_PUT_INT_STABLE", bundle);
		}
	}

	@Override
	public final void putLong(String key, long value) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			// Same default-file test as putString before choosing the remote or local write.
			putLongInterProcess(key, value);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use putLongInterProcess() instead");
			}
			putLongLocal(key, value);
		}
	}

	private void putLongLocal(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	@Override
	public final void putLongInterProcess(String key, long value) {
		if(!PreferenceStore.multiProcessMode) {
			putLongLocal(key, value);
		} else {
			checkUsage(fileName, true, "should use putLong() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putLong("EXTRA_VALUE", value);
			// Sends the value as a long under EXTRA_VALUE with method name METHOD_PUT_LONG_STABLE.
			InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_PUT_LONG_STABLE", bundle);
		}
	}

	@Override
	public final void putBoolean(String key, boolean value) {
		if(PreferenceStore.multiProcessMode && fileName.equals(packageName + "_preferences")) {
			// Default file in multi-process mode goes remote; otherwise the local write, with
			// checkUsage called first when the mode is on.
			putBooleanInterProcess(key, value);
		} else {
			if(PreferenceStore.multiProcessMode) {
				checkUsage(fileName, false, "should use putBooleanInterProcess() instead");
			}
			putBooleanLocal(key, value);
		}
	}

	private void putBooleanLocal(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	@Override
	public final void putBooleanInterProcess(String key, boolean value) {
		if(!PreferenceStore.multiProcessMode) {
			putBooleanLocal(key, value);
		} else {
			checkUsage(fileName, true, "should use putBoolean() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putBoolean("EXTRA_VALUE", value);
			// The remote write returns nothing here; its result is not checked.
			InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_PUT_BOOLEAN_STABLE", bundle);
		}
	}

	@Override
	public final void putFloat(String key, float value) {
		if(!PreferenceStore.multiProcessMode) {
			// As with putInt, any file is forwarded once multi-process mode is on.
			preferences.edit().putFloat(key, value).apply();
		} else {
			checkUsage(fileName, true, "should use putFloat() instead");
			final Bundle bundle = new Bundle();
			bundle.putString("EXTRA_FILE_NAME", fileName);
			bundle.putString("EXTRA_KEY", key);
			bundle.putFloat("EXTRA_VALUE", value);
			InterProcessCaller.call(appContext, getProvider(appContext), "METHOD_PUT_FLOAT_STABLE", bundle);
		}
	}
}
