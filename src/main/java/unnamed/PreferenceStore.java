/*
 * Typed get/put/contains/remove/clear contract over one SharedPreferences file, read in this
 * process or through the provider. The static multiProcessMode switch is process-wide and read at
 * each call. The tests expect that, with the switch on, the default file goes through the
 * provider, and other files stay local except ints, floats and the InterProcess calls.
 */
package unnamed;

/**
 * A store of typed values on one SharedPreferences file. The ...InterProcess calls go through
 * the provider in multi-process mode, whatever the file.
 */
public abstract class PreferenceStore {

	// False: every call uses the file in this process. An app whose processes share the default
	// file sets it true at start.
	public static boolean multiProcessMode = false;

	public abstract void clear();

	public abstract boolean contains(String key);

	/**
	 * The InterProcess variants are expected to reach the provider whenever multiProcessMode is
	 * on, even for a file that otherwise stays local.
	 */
	public abstract boolean containsInterProcess(String key);

	public abstract void remove(String key);

	public abstract int getInt(String key, int defaultValue);

	public abstract String getString(String key, String defaultValue);

	public abstract String getStringInterProcess(String key, String defaultValue);

	public abstract long getLong(String key, long defaultValue);

	public abstract long getLongInterProcess(String key, long defaultValue);

	/**
	 * There is no default parameter here; the tests expect 0f for a missing key, both locally and
	 * through the provider.
	 */
	public abstract float getFloat(String key);

	public abstract boolean getBoolean(String key, boolean defaultValue);

	public abstract boolean getBooleanInterProcess(String key, boolean defaultValue);

	public abstract void putString(String key, String value);

	public abstract void putStringInterProcess(String key, String value);

	public abstract void putInt(String key, int value);

	public abstract void putLong(String key, long value);

	public abstract void putLongInterProcess(String key, long value);

	public abstract void putBoolean(String key, boolean value);

	public abstract void putBooleanInterProcess(String key, boolean value);

	public abstract void putFloat(String key, float value);
}
