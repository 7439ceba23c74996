/* Stand-in for the Fabric kit supertype (io.fabric.sdk.android.Kit): the common type of the kits a Fabric builder takes. */
package io.fabric.sdk.android;

public abstract class Kit {
}
