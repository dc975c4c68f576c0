/*
 * Creates a Retrofit client for ApiService that turns JSON replies into the model classes and lets
 * each method return an Observable.
 */
package my.com.zalvabex.qrpayment_collect.services;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the back end. Calls return Observables, which the callers observe
 * on the main thread.
 */
public class ApiServiceFactory {

    /**
     * The endpoint paths in ApiService are relative, so they resolve against this base, and its
     * trailing slash keeps the MobilePayApi segment in every URL.
     */
    private static final String BASE_URL = "https://qrpay.example/MobilePayApi/";

    public ApiService createClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiService.class);
    }
}
