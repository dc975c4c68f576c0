/*
 * Builds the JSON payment request for the Google Pay API and creates the PaymentsClient that
 * submits it. getPaymentDataRequest assembles a fixed API version header, one CARD payment method,
 * transaction info, merchant info and shipping settings. The card method combines base card
 * parameters with a PAYMENT_GATEWAY tokenization spec, built from the processor name and merchant
 * id. Any JSONException during assembly turns into an empty Optional instead of propagating.
 */
package my.com.cytania.ipayunitedsdk.googlepay;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayRequestBuilder {
    private static final BigDecimal MICROS_PER_UNIT = new BigDecimal(1000000);

    private static JSONArray toJsonArray(List<String> list) {
        return new JSONArray(list);
    }

    private static JSONObject baseRequest() throws JSONException {
        // The version is fixed at 2.0 here, whatever version values the caller passes to
        // getPaymentDataRequest.
        return new JSONObject().put("apiVersion",2).put("apiVersionMinor",0);
    }

    private static JSONArray authMethods() {
        return new JSONArray(GooglePayConstants.allowedAuthMethods);
    }

    /**
     * Produces the tokenization block; for example, processor "ipay88" and merchant "M1" give
     * {"type":"PAYMENT_GATEWAY","parameters":{"gateway":"ipay88","gatewayMerchantId":"M1"}}.
     */
    private static JSONObject tokenizationSpecification(String processorName, String merchantId) throws JSONException {
        if (gatewayParameters(processorName, merchantId).isEmpty()) {
            throw new RuntimeException(
                    "Please edit the Constants.java file to add gateway name and other parameters your processor requires");
        }

        JSONObject tokenizationSpecification = new JSONObject();
        tokenizationSpecification.put("type","PAYMENT_GATEWAY");
        tokenizationSpecification.put("parameters",new JSONObject(gatewayParameters(processorName,merchantId)));
        return tokenizationSpecification;
    }

    /**
     * totalPrice is copied as given, so the caller must already format it as a decimal string.
     * FINAL tells Google Pay the amount will not change.
     */
    private static JSONObject transactionInfo(String totalPrice, String currency) throws JSONException {
        JSONObject transactionInfo = new JSONObject();
        transactionInfo.put("totalPrice", totalPrice);
        transactionInfo.put("totalPriceStatus", "FINAL");
        transactionInfo.put("currencyCode", currency);
        return transactionInfo;
    }

    /**
     * Always returns a fresh two-entry map keyed gateway and gatewayMerchantId. It ignores
     * GooglePayConstants.gatewayParams.
     */
    private static HashMap<String, String> gatewayParameters(String processorName, String merchantId) {
        return new HashMap<String, String>() {{
            put("gateway", processorName);
            put("gatewayMerchantId", merchantId);
        }};
    }

    /**
     * Callers must check isPresent, since a JSON failure yields Optional.empty(). Only totalPrice,
     * the card networks, currency, merchant name, processor name, merchant id and requireCvc2
     * reach the JSON.
     */
    public static Optional<JSONObject> getPaymentDataRequest(String totalPrice, int currentApiVersion, int currentApiVersionMinor,
                                             List<String>  _allowedCardNetworks, String merchantCurrency, String merchantName,
                                             String merchantCode, String processorName, String merchantId,
                                             String instanceEnvironment, boolean requireCvc2,String merchantResponseDomain){
        try {
            // Base Config for JsonObject
            JSONObject paymentDataRequestJson = baseRequest();

            // Using cards
            JSONArray allowedCardsArray = new JSONArray().put(getCardPaymentMethod(_allowedCardNetworks, processorName, merchantId, requireCvc2));

            paymentDataRequestJson.put("allowedPaymentMethods",allowedCardsArray);
            paymentDataRequestJson.put("transactionInfo",transactionInfo(totalPrice,merchantCurrency));
            paymentDataRequestJson.put("merchantInfo",merchantInfo(merchantName));
            paymentDataRequestJson.put("shippingAddressRequired",false);

            JSONObject shippingAddressParameters = new JSONObject();
            shippingAddressParameters.put("phoneNumberRequired", false);
            // The country list is a literal here, not GooglePayConstants.allowedCountryCodes.
            // Changing one does not update the other.
            shippingAddressParameters.put("allowedCountryCodes",new JSONArray(Arrays.asList("MY")));

            paymentDataRequestJson.put("shippingAddressParameters",shippingAddressParameters);
            return Optional.of(paymentDataRequestJson);
        } catch (JSONException e){
            // Any JSONException from the nested builders lands here, so the caller gets no detail
            // about which field failed.
            return Optional.empty();
        }


    }

    private static JSONObject getCardPaymentMethod(List<String> _allowedCardNetworks, String processorName, String merchantId,
                                boolean requireCvc2) throws JSONException {

        // The base card block is built first, and the tokenization spec is then added to the same
        // object. That yields the full card method Google Pay needs to return a gateway token.
        JSONObject cardParams = getBaseCardPaymentMethod(_allowedCardNetworks, requireCvc2);
        cardParams.put("tokenizationSpecification", tokenizationSpecification(processorName, merchantId));
        return cardParams;
    }


    private static JSONObject getBaseCardPaymentMethod(List<String> allowedCards, boolean requireCvc2) throws JSONException {

        JSONObject baseCardPaymentMethod = new JSONObject();
        baseCardPaymentMethod.put("type", "CARD");

        JSONObject parameters = new JSONObject();
        // Auth methods come from GooglePayConstants (PAN_ONLY), while card networks come from the
        // caller's list.
        parameters.put("allowedAuthMethods", authMethods());
        parameters.put("allowedCardNetworks", toJsonArray(allowedCards));
        parameters.put("billingAddressRequired", false);
        parameters.put("cvcRequired",requireCvc2);
        JSONObject billingAddressParameters = new JSONObject();
        // The billing address format is set even though billingAddressRequired is false.
        billingAddressParameters.put("format", "FULL");
        parameters.put("billingAddressParameters",billingAddressParameters);


        baseCardPaymentMethod.put("parameters",parameters);

        return baseCardPaymentMethod;
    }

    private static JSONObject merchantInfo(String merchantName ) throws JSONException {
               return new JSONObject().put("merchantName",merchantName);
    }




    public static PaymentsClient createPaymentsClient(Activity activity) {
        // Always targets the production Wallet environment; no parameter selects a test
        // environment.
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION).build();
        return Wallet.getPaymentsClient(activity,walletOptions);
    }

}
