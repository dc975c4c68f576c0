/*
 * Exposes the back end's QrPayment endpoints as cold RxJava Observables, which ApiServiceFactory
 * turns into a working client. Each subscription sends one fresh request, and the reply is parsed
 * into ApiResponse, TransactionListResponse or ErrorResponse by the Gson converter the factory
 * installs. The names inside the Field annotations are what the server receives, not the Java
 * parameter names. Their case is kept exactly, so "pageNumber" and "pageSize" stay lowercase while
 * the other fields start with a capital.
 */
package my.com.zalvabex.qrpayment_collect.services;

import io.reactivex.Observable;

import my.com.zalvabex.qrpayment_collect.model.ApiResponse;
import my.com.zalvabex.qrpayment_collect.model.ErrorResponse;
import my.com.zalvabex.qrpayment_collect.model.TransactionListResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The back end's QrPayment calls made through Retrofit. Like the Volley requests elsewhere, each
 * one is a form-encoded POST that carries the stored user name and authentication.
 */
public interface ApiService {

    /**
     * paymentType is the code of the chosen payment method; paymentId is its channel id.
     */
    @FormUrlEncoded
    @POST("QrPayment/CreateOrder")
    Observable<ApiResponse> createOrder(@Field("MerchantCode") String merchantCode,
                                        @Field("OrderId") String orderId,
                                        @Field("Currency") String currency,
                                        @Field("Amount") String amount,
                                        @Field("MerchantCurrency") String merchantCurrency,
                                        @Field("UserName") String userName,
                                        @Field("Authentication") String authentication,
                                        @Field("CustomerName") String customerName,
                                        @Field("ProductName") String productName,
                                        @Field("PaymentType") String paymentType,
                                        @Field("Remark") String remark,
                                        @Field("PaymentId") Integer paymentId);

    /**
     * The same page request that HistoryIntentService sends.
     */
    @FormUrlEncoded
    @POST("QrPayment/GetHistPaymentByUser")
    Observable<TransactionListResponse> getTransactionHistory(@Field("UserName") String userName,
                                                              @Field("Authentication") String authentication,
                                                              @Field("pageNumber") String pageNumber,
                                                              @Field("pageSize") String pageSize,
                                                              @Field("PaymentType") String paymentType,
                                                              @Field("OrderType") String orderType);

    /**
     * The argument order differs from createOrder: here the merchant code comes right after the
     * user name and before the authentication. All three are Strings, so swapping them still
     * compiles but sends values under the wrong fields.
     */
    @FormUrlEncoded
    @POST("QrPayment/RequestResetPin")
    Observable<ApiResponse> requestPinReset(@Field("UserName") String userName,
                                            @Field("MerchantCode") String merchantCode,
                                            @Field("Authentication") String authentication);

    /**
     * ChangePinFragment fills the first three values from its arguments and passes the two PIN
     * texts as typed. It treats an errorCode of "0" in the reply as success.
     */
    @FormUrlEncoded
    @POST("QrPayment/ChangePin")
    Observable<ApiResponse> changePin(@Field("UserName") String userName,
                                      @Field("MerchantCode") String merchantCode,
                                      @Field("Authentication") String authentication,
                                      @Field("OldPin") String oldPin,
                                      @Field("NewPin") String newPin);

    /**
     * Unlike the other calls, the reply is parsed as ErrorResponse. The deviceToken parameter
     * travels under the field name DeviceTokenId.
     */
    @FormUrlEncoded
    @POST("QrPayment/UpdateDeviceToken")
    Observable<ErrorResponse> updateFirebaseToken(@Field("UserName") String userName,
                                                  @Field("Authentication") String authentication,
                                                  @Field("DeviceId") String deviceId,
                                                  @Field("DeviceTokenId") String deviceToken);
}
