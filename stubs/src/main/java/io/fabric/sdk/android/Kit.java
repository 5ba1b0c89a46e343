// Stand-in for Fabric's Kit: the base of what Fabric.with starts (here nothing to start).
package io.fabric.sdk.android;

public abstract class Kit {
}
