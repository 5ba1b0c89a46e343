// Stand-in for Crashlytics: a Fabric Kit that reports nothing.
// It leaves the uncaught-exception handler as it is.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
