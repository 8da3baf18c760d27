// Stand-in for the Facebook SDK (not served): there is nothing to start, so initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
