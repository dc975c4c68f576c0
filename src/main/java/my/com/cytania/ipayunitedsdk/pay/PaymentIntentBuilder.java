/*
 * Creates Intents that open IPayUnitedActivity with a PaymentConfig and integer settings as
 * extras. The three variants differ in what they attach: nothing, a PaymentListener, or a
 * PaymentActionHandler. The method extra is true only for the plain variant. Both delegate types
 * share one extra key and are cast to Serializable, so a non-Serializable delegate fails at that
 * cast with ClassCastException.
 */
package my.com.cytania.ipayunitedsdk.pay;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import java.io.Serializable;

import my.com.cytania.ipayunitedsdk.IPayUnitedActivity;
import my.com.cytania.ipayunitedsdk.pay.model.PaymentConfig;

public class PaymentIntentBuilder {

    /**
     * On by default. While set, createIntentWithHandler logs the whole PaymentConfig as JSON.
     */
    public static boolean debugMode = true;

    /**
     * Not a singleton: each call builds a new instance and overwrites the static
     * IPayUnitedActivity.paymentManager.
     */
    public static PaymentIntentBuilder getInstance() {
        IPayUnitedActivity.paymentManager = new PaymentIntentBuilder();
        return IPayUnitedActivity.paymentManager;
    }

    public final Intent createIntent(PaymentConfig paymentConfig, Context context, int paySdk, int paymentID, int environment, int typeOfServer) {
        Intent intent = new Intent(context, IPayUnitedActivity.class);
        intent.putExtra("com.ipay.android.IPAY_PAYMENT", paymentConfig);
        intent.putExtra("PAY_SDK", paySdk);
        intent.putExtra("PAYMENT_ID", paymentID);
        intent.putExtra("ENVIRONMENT", environment);
        // Extras are matched by exact key, so the reading side must use these spellings,
        // TYE_OF_SERVER included.
        intent.putExtra("TYE_OF_SERVER", typeOfServer);
        // true marks an intent with no delegate attached.
        intent.putExtra("method", true);
        return intent;
    }

    public final Intent createIntentWithListener(PaymentConfig paymentConfig, Context context, PaymentListener paymentListener, int paySdk, int paymentID, int environment, int typeOfServer) {
        Intent intent = new Intent(context, IPayUnitedActivity.class);
        intent.putExtra("com.ipay.android.IPAY_PAYMENT", paymentConfig);
        // The cast fails here if the listener does not implement Serializable.
        intent.putExtra("com.paypal.android.RESULT_DELEGATE", (Serializable) paymentListener);
        intent.putExtra("PAY_SDK", paySdk);
        intent.putExtra("PAYMENT_ID", paymentID);
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("TYE_OF_SERVER", typeOfServer);
        intent.putExtra("method", false);
        return intent;
    }

    public final Intent createIntentWithHandler(PaymentConfig paymentConfig, Context context, PaymentActionHandler paymentActionHandler, int paySdk, int paymentID, int environment, int typeOfServer) {
        Intent intent = new Intent(context, IPayUnitedActivity.class);
        intent.putExtra("com.ipay.android.IPAY_PAYMENT", paymentConfig);
        // The handler shares the listener's extra key, so the receiver must tell the two types
        // apart by the object itself.
        intent.putExtra("com.paypal.android.RESULT_DELEGATE", (Serializable) paymentActionHandler);
        intent.putExtra("PAY_SDK", paySdk);
        intent.putExtra("PAYMENT_ID", paymentID);
        intent.putExtra("ENVIRONMENT", environment);
        intent.putExtra("TYE_OF_SERVER", typeOfServer);

        intent.putExtra("method", false);
        if (debugMode) {
            Log.d("sada sdkid", new Gson().toJson(paymentConfig));
        }
        
        return intent;
    }


}
