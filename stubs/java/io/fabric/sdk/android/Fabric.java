// Stand-in for Fabric (io.fabric.sdk.android, not served here): a plain stand-in of the
// crash-reporting service's start; it starts nothing and only returns.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric sInstance = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return sInstance;
    }
}
