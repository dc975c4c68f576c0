/*
 * Builds the Retrofit instance that the SDK's HTTP calls go through. createRetrofit picks a base
 * URL from PaymentIntentBuilder.debugMode and makes a lenient Gson converter. On the first call
 * only, it also builds an OkHttp client with fixed timeouts. The result is cached in a static
 * field, so every later call returns that same object.
 */
package my.com.cytania.ipayunitedsdk.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import my.com.cytania.ipayunitedsdk.pay.PaymentIntentBuilder;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * retrofit api client
 */

public class ApiClient {
    /**
     * Shared by all callers; it is null until the first createRetrofit call and is never reset
     * after that.
     */
    private static Retrofit retrofit = null;

    public static Retrofit createRetrofit(int paymentRegion) {
        String BASE_URL;
        // The flag is read on every call, but the URL only matters when the instance is first
        // built. Retrofit requires the trailing slash so that relative paths such as Capture
        // resolve under MobilePaymentGateway/.
        if (PaymentIntentBuilder.debugMode)
            BASE_URL = "http://203.0.113.10:8080/MobilePaymentGateway/";
        else
            BASE_URL = "https://mobile-gateway.example:8243/MobilePaymentGateway/";

        // Lenient parsing lets Gson accept replies that are not strict JSON, such as unquoted
        // names.
        Gson gson = new GsonBuilder().setLenient()
                .create();

        if (retrofit == null) {
            // the connection spec is built but never handed to the client
            new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA)
                    .build();

            // Connect, read and write each wait up to 60 seconds before the call fails.
            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();


            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(okHttpClient)
                    .build();
        }
        // Once built, the same instance is returned even if debugMode or paymentRegion differ on a
        // later call.
        return retrofit;
    }
}
