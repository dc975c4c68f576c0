// Stand-in for play-services-wallet's Wallet: hands out the stand-in payment service (PaymentsClient).
package com.google.android.gms.wallet;

import android.app.Activity;

public final class Wallet {

    private Wallet() {
    }

    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        // The activity and options are ignored.
        return new PaymentsClient();
    }

    /** The stand-in's payment service is the same in every environment, so the options hold nothing. */
    public static final class WalletOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
