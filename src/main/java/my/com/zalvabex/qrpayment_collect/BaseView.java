/*
 * Lets a presenter attach itself to its view, which casts the Object it receives to T.
 */
package my.com.zalvabex.qrpayment_collect;

/**
 * A view that a presenter hands itself to. The presenter arrives as Object, so each view casts it
 * to its own presenter type T.
 */
public interface BaseView<T> {
    void attachPresenter(Object presenter);
}
