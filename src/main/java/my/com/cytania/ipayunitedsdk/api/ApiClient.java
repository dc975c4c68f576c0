package my.com.cytania.ipayunitedsdk.api;

import com.google.a.f;
import com.google.a.g;

import d.s;

import java.util.concurrent.TimeUnit;

import my.com.cytania.ipayunitedsdk.pay.PaymentSettings;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * retrofit api client
 */

public class ApiClient {
    private static s retrofit = null;

    public static s createRetrofit(int paymentRegion) {
        String BASE_URL;
        if (PaymentSettings.debugLogging)
            BASE_URL = "http://203.0.113.10:8080/MobilePaymentGateway/";
        else
            BASE_URL = "https://mobile-gateway.example:8243/MobilePaymentGateway/";

        f gson = new g().Fw()
                .Fx();

        if (retrofit == null) {
            // the connection spec is built but never handed to the client
            new ConnectionSpec.Builder(ConnectionSpec.cnA)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.cmW,
                            CipherSuite.cna,
                            CipherSuite.cmh,
                            CipherSuite.cmy,
                            CipherSuite.cmx,
                            CipherSuite.cmH,
                            CipherSuite.cmI,
                            CipherSuite.cmv,
                            CipherSuite.cmF,
                            CipherSuite.clF)
                    .Tr();

            OkHttpClient okHttpClient = new OkHttpClient()
                    .newBuilder()
                    .b(60, TimeUnit.SECONDS)
                    .c(60, TimeUnit.SECONDS)
                    .d(60, TimeUnit.SECONDS)
                    .build();


            retrofit = new s.a_2()
                    .hF(BASE_URL)
                    .a(d.b.a.a_2.a(gson))
                    .a(okHttpClient)
                    .Zc();
        }
        return retrofit;
    }
}
