/*
 * Runs the library as an app would, with Robolectric as the Android host. It writes and reads the
 * default file and a "settings" file locally, then turns multiprocess mode on and repeats the
 * writes so they go through the provider. Output goes to stdout.
 */
package unnamed;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example: the library used as an app uses it, on Robolectric as the Android host.
 * Run it with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		// Android's part at start: the host creates the provider that the manifest declares.
		Robolectric.setupContentProvider(PreferenceProvider.class);
		final Context ctx = RuntimeEnvironment.getApplication();

		// This has to come after the provider is set up, because the default instance takes its
		// context from the one onCreate stored.
		final PreferenceStore store = InterProcessPreferences.getDefaultInstance();
		store.putString("name", "Ada");
		store.putInt("count", 3);
		store.putLong("since", 1700000000000L);
		store.putFloat("ratio", 0.75f);
		store.putBoolean("enabled", true);
		System.out.println("local, default file: name=" + store.getString("name", null) + " count=" + store.getInt("count", 0)
				+ " since=" + store.getLong("since", 0) + " ratio=" + store.getFloat("ratio") + " enabled=" + store.getBoolean("enabled", false));

		// Each forFileName call builds a new store, and "settings" stays a separate file from the
		// default one.
		final PreferenceStore settings = InterProcessPreferences.forFileName(ctx, "settings");
		settings.putString("theme", "dark");
		System.out.println("local, settings file: theme=" + settings.getString("theme", null) + " contains(theme)=" + settings.contains("theme"));

		// From here on, default-file calls go through the provider. The values read back should be
		// the new ones, and the missing key should give its default.
		PreferenceStore.multiProcessMode = true;
		store.putString("name", "Grace");
		store.putInt("count", 4);
		store.putLong("since", 1800000000000L);
		store.putFloat("ratio", 1.5f);
		store.putBoolean("enabled", false);
		System.out.println("multi-process, default file: name=" + store.getString("name", null) + " count=" + store.getInt("count", 0)
				+ " since=" + store.getLong("since", 0) + " ratio=" + store.getFloat("ratio") + " enabled=" + store.getBoolean("enabled", true)
				+ " contains(name)=" + store.contains("name") + " missing=" + store.getString("missing", "(default)"));
		// Although "settings" is not the default file, the tests expect int writes and reads to go
		// through the provider in this mode.
		settings.putInt("size", 12);
		System.out.println("multi-process, settings file: size=" + settings.getInt("size", 0));
		// The flag is static and shared by the whole process, so it is reset to keep later code in
		// local mode.
		PreferenceStore.multiProcessMode = false;
	}
}
