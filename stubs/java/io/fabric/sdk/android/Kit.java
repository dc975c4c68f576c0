// Stand-in for Fabric's Kit: a part that Fabric is started with.
package io.fabric.sdk.android;

/**
 * Empty, while the library's Kit declares abstract methods such as getVersion and getIdentifier.
 */
public abstract class Kit {
}
