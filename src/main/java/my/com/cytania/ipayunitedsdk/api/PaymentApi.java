package my.com.cytania.ipayunitedsdk.api;

import d.c.o;

import my.com.cytania.ipayunitedsdk.googlepay.GooglePayParams;
import my.com.cytania.ipayunitedsdk.pay.model.CaptureResObject;

import okhttp3.ab;

/**
 * api interface
 */
public interface PaymentApi {
    @o("Capture")
    d.b_2<CaptureResObject> capture(@d.c.a_2 ab body);
    @o("VoidAuth")
    d.b_2<CaptureResObject> voidAuth(@d.c.a_2 ab body);
    @o("GpayInfo")
    d.b_2<GooglePayParams> gpayInfo(@d.c.a_2 ab body);

}
