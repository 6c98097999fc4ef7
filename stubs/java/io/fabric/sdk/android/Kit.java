// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served here): a plain stand-in, the base of
// the services handed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
