/*
 * A Retrofit interface with three POST endpoints whose relative paths resolve against ApiClient's
 * base URL. Each sends a prebuilt RequestBody as is, and Gson decodes the reply.
 */
package my.com.cytania.ipayunitedsdk.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import my.com.cytania.ipayunitedsdk.googlepay.GooglePayParams;
import my.com.cytania.ipayunitedsdk.pay.model.CaptureResObject;

import okhttp3.RequestBody;

/**
 * api interface
 */
public interface PaymentApi {
    @POST("Capture")
    Call<CaptureResObject> capture(@Body RequestBody body);
    @POST("VoidAuth")
    Call<CaptureResObject> voidAuth(@Body RequestBody body);
    @POST("GpayInfo")
    Call<GooglePayParams> gpayInfo(@Body RequestBody body);

}
