/*
 * Reports whether the device has an active network that is available, asking the connectivity
 * service afresh on each call.
 */
package net.Zallevia.Sperryrfg.CLocationRadio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The same test that the activities' network receivers make.
 */
public class CheckNet {

	public static boolean checkNetIsAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// No active network, as in airplane mode, gives null here and counts as unavailable rather
		// than throwing.
		return activeNetwork != null && activeNetwork.isAvailable();
	}
}
