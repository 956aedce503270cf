/*
 * Sends one named method and its extras Bundle to the provider at a Uri, with no arg, and returns
 * the provider's reply.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * Calls the provider at the given Uri through the context's ContentResolver.
 */
public final class InterProcessCaller {

	private InterProcessCaller() {
	}

	public static Bundle call(Context ctx, Uri uri, String method, Bundle extras) {
		return ctx.getContentResolver().call(uri, method, null, extras);
	}
}
