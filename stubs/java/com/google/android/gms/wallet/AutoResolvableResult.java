// Stand-in for play-services-wallet's AutoResolvableResult: a result that AutoResolveHelper hands to the activity in an intent.
package com.google.android.gms.wallet;

import android.content.Intent;

public interface AutoResolvableResult {

    void putIntoIntent(Intent data);
}
