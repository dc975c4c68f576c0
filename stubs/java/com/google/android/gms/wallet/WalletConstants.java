// Stand-in for play-services-wallet's WalletConstants: the environment value the app asks for.
package com.google.android.gms.wallet;

public class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;
}
