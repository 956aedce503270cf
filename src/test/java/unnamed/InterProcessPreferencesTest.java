/*
 * Robolectric tests for store routing and behavior. Each test uses its own file names because
 * static state survives between tests. The assertThroughProvider helper shows whether a call
 * reached PreferenceProvider: it clears the stored context and the resolver's providers, then
 * checks whether onCreate ran again. Other tests check typed round trips, defaults for missing
 * keys, remove and clear, and the warnings from BasePreferenceStore.checkUsage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

/**
 * The jobs of shared/JOBS.md and the routing rules they rest on. Statics live on from test to
 * test, so each test uses its own file names, and only one builds the singleton.
 */
@RunWith(RobolectricTestRunner.class)
public class InterProcessPreferencesTest {

	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void localMode() {
		// multiProcessMode is static, so a test that sets it would otherwise leave later tests in
		// multiprocess mode.
		PreferenceStore.multiProcessMode = false;
	}

	/**
	 * Runs each call alone and checks whether it reached the provider, which is created anew, and
	 * keeps the context, on the first call to its authority.
	 */
	private static void assertThroughProvider(boolean expected, Runnable... calls) {
		for(Runnable call : calls) {
			// Only a new onCreate can set the context again, so finding it non-null after the call
			// proves this call reached the provider.
			AppContextProvider.context = null;
			// After the reset the resolver has no providers registered, so the next call to the
			// authority creates a fresh provider.
			ShadowContentResolver.reset();
			call.run();
			// expected true means every call in the list was routed; false means none were. One
			// routed call in a list cannot hide a local one, because the state is reset before
			// each call.
			assertEquals(expected, AppContextProvider.getContext() != null);
		}
	}

	@Test
	public void defaultInstanceIsTheOneStoreOnTheDefaultFile() {
		// The host creates the provider at start; getDefaultInstance needs no context then.
		Robolectric.setupContentProvider(PreferenceProvider.class);
		final PreferenceStore store = InterProcessPreferences.getDefaultInstance();
		// getInstance(ctx) must return the same singleton as getDefaultInstance.
		assertSame(store, InterProcessPreferences.getInstance(ctx));
		store.putString("name", "Ada");
		// The write has to land in PreferenceManager's default file, the same file other code
		// reads through the framework.
		assertEquals("Ada", PreferenceManager.getDefaultSharedPreferences(ctx).getString("name", null));
	}

	@Test
	public void forFileNameBuildsANewStoreOnThatFile() {
		final PreferenceStore store = InterProcessPreferences.forFileName(ctx, "settings");
		// forFileName does not cache its stores, but both stores still write to the same
		// "settings" file.
		assertNotSame(store, InterProcessPreferences.forFileName(ctx, "settings"));
		store.putString("theme", "dark");
		assertEquals("dark", ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("theme", null));
	}

	@Test
	public void typedValuesReadBackAndMissingKeysGiveTheDefault() {
		final PreferenceStore store = InterProcessPreferences.forFileName(ctx, "typed");
		store.putString("s", "text");
		store.putInt("i", 7);
		store.putLong("l", 1L << 40);
		store.putFloat("f", 2.5f);
		store.putBoolean("b", true);
		assertEquals("text", store.getString("s", null));
		assertEquals(7, store.getInt("i", 0));
		assertEquals(1L << 40, store.getLong("l", 0));
		// getFloat has no default, so both this read and the missing-key read at 0f rely on 0f for
		// a missing key.
		assertEquals(2.5f, store.getFloat("f"), 0);
		assertTrue(store.getBoolean("b", false));
		assertEquals("none", store.getString("missing", "none"));
		assertEquals(-1, store.getInt("missing", -1));
		assertEquals(-1L, store.getLong("missing", -1));
		assertEquals(0f, store.getFloat("missing"), 0);
		assertTrue(store.getBoolean("missing", true));
	}

	@Test
	public void containsRemoveAndClear() {
		final PreferenceStore store = InterProcessPreferences.forFileName(ctx, "keys");
		store.putString("a", "1");
		store.putString("b", "2");
		assertTrue(store.contains("a"));
		store.remove("a");
		assertFalse(store.contains("a"));
		assertTrue(store.contains("b"));
		store.clear();
		assertFalse(store.contains("b"));
	}

	@Test
	public void multiProcessModeServesTheDefaultFileThroughTheProvider() {
		PreferenceStore.multiProcessMode = true;
		// Package name plus "_preferences" is the name PreferenceManager uses for the default
		// file, so this store counts as the default file.
		final PreferenceStore store = InterProcessPreferences.forFileName(ctx, ctx.getPackageName() + "_preferences");
		// All 19 calls, reads, remove and clear included, must reach the provider. After clear(),
		// every typed read must return its default.
		assertThroughProvider(true,
				() -> store.putString("s", "text"),
				() -> store.putInt("i", 7),
				() -> store.putLong("l", 1L << 40),
				() -> store.putFloat("f", 2.5f),
				() -> store.putBoolean("b", true),
				() -> assertEquals("text", store.getString("s", null)),
				() -> assertEquals(7, store.getInt("i", 0)),
				() -> assertEquals(1L << 40, store.getLong("l", 0)),
				() -> assertEquals(2.5f, store.getFloat("f"), 0),
				() -> assertTrue(store.getBoolean("b", false)),
				() -> assertTrue(store.contains("s")),
				() -> store.remove("s"),
				() -> assertFalse(store.contains("s")),
				() -> assertEquals("none", store.getString("s", "none")),
				() -> store.clear(),
				() -> assertEquals(-1, store.getInt("i", -1)),
				() -> assertEquals(-1L, store.getLong("l", -1)),
				() -> assertEquals(0f, store.getFloat("f"), 0),
				() -> assertTrue(store.getBoolean("b", true)));
	}

	@Test
	public void otherFilesKeepTheLocalPathButForIntsFloatsAndInterProcessCalls() {
		PreferenceStore.multiProcessMode = true;
		final PreferenceStore store = InterProcessPreferences.forFileName(ctx, "other");
		// For a non-default file, string, long and boolean calls and contains, remove and clear
		// stay local even with the flag on.
		assertThroughProvider(false,
				() -> store.putString("s", "text"),
				() -> store.putLong("l", 5),
				() -> store.putBoolean("b", true),
				() -> assertEquals("text", store.getString("s", null)),
				() -> assertEquals(5, store.getLong("l", 0)),
				() -> assertTrue(store.getBoolean("b", false)),
				() -> assertTrue(store.contains("s")),
				() -> store.remove("s"),
				() -> store.clear());
		// Ints, floats and every InterProcess variant still go through the provider.
		// containsInterProcess must also answer false for a key that was never set.
		assertThroughProvider(true,
				() -> store.putInt("i", 7),
				() -> store.putFloat("f", 2.5f),
				() -> assertEquals(7, store.getInt("i", 0)),
				() -> assertEquals(2.5f, store.getFloat("f"), 0),
				() -> store.putStringInterProcess("s", "text"),
				() -> store.putLongInterProcess("l", 6),
				() -> store.putBooleanInterProcess("b", true),
				() -> assertEquals("text", store.getStringInterProcess("s", null)),
				() -> assertEquals(6, store.getLongInterProcess("l", 0)),
				() -> assertTrue(store.getBooleanInterProcess("b", false)),
				() -> assertTrue(store.containsInterProcess("s")),
				() -> assertFalse(store.containsInterProcess("missing")));
	}

	@Test
	public void aFileUsedBothWaysIsLoggedWithTheCallersMessage() {
		PreferenceStore.multiProcessMode = true;
		final PreferenceStore mixed = InterProcessPreferences.forFileName(ctx, "mixed");
		final PreferenceStore single = InterProcessPreferences.forFileName(ctx, "single");
		// "mixed" is first used through the provider by putInt. The local putString and getString
		// then each log one warning, which gives the two entries checked below.
		mixed.putInt("i", 1);
		mixed.putString("s", "text");
		assertEquals("text", mixed.getString("s", null));
		// "single" is used only through the provider (putInt, putFloat, getInt), so it adds no
		// warnings.
		single.putInt("i", 1);
		single.putFloat("f", 1);
		assertEquals(1, single.getInt("i", 0));
		final List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PreferenceStore");
		assertEquals(2, logs.size());
		assertEquals(Log.WARN, logs.get(0).type);
		// The first warning must name the file and carry the message passed for the local
		// putString call.
		assertTrue(logs.get(0).msg, logs.get(0).msg.contains("mixed") && logs.get(0).msg.contains("should use putStringInterProcess() instead"));
		assertTrue(logs.get(1).msg, logs.get(1).msg.contains("should use getStringInterProcess() instead"));
	}
}
