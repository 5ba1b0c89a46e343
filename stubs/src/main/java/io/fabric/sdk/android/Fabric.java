// Stand-in for Fabric: with() takes the kits and starts nothing (no crash reporting service here).
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
