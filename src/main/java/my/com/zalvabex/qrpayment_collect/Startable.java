/*
 * Marks a presenter that its view can start with one start call.
 */
package my.com.zalvabex.qrpayment_collect;

/**
 * A presenter that its view can start.
 */
public interface Startable {
    void start();
}
