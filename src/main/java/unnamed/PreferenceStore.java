package unnamed;

/**
 * A store of typed values on one SharedPreferences file. The ...InterProcess2 calls go through
 * the provider in multi-process mode, whatever the file.
 */
public abstract class PreferenceStore {

	// False: every call uses the file in this process. An app whose processes share the default
	// file sets it true at start.
	public static boolean multiProcessMode = false;

	public abstract void clear();

	public abstract boolean contains(String key);

	public abstract boolean containsInterProcess2(String key);

	public abstract void remove(String key);

	public abstract int getInt(String key, int defaultValue);

	public abstract String getString(String key, String defaultValue);

	public abstract String getStringInterProcess2(String key, String defaultValue);

	public abstract long getLong(String key, long defaultValue);

	public abstract long getLongInterProcess2(String key, long defaultValue);

	public abstract float getFloat(String key);

	public abstract boolean getBoolean(String key, boolean defaultValue);

	public abstract boolean getBooleanInterProcess2(String key, boolean defaultValue);

	public abstract void putString(String key, String value);

	public abstract void putStringInterProcess2(String key, String value);

	public abstract void putInt(String key, int value);

	public abstract void putLong(String key, long value);

	public abstract void putLongInterProcess2(String key, long value);

	public abstract void putBoolean(String key, boolean value);

	public abstract void putBooleanInterProcess2(String key, boolean value);

	public abstract void putFloat(String key, float value);
}
