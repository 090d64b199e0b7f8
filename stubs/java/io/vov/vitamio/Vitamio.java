// Stand-in for Vitamio's loader (io.vov.vitamio): there are no native libraries to unpack, the platform player does the work.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
    public static boolean isInitialized(Context context) {
        return true;
    }
}
