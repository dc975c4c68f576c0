// Stand-in for Crashlytics (crash-report kit of Fabric): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
