/*
 * Holds bindable state for the error screen. setErrorType turns an integer type into a title, a
 * message and one flag, and the layout reads them through the getters. Type 1 sets the network
 * flag and type 2 sets the auth flag. Any other value leaves the title and message null and both
 * flags false.
 */
package my.com.zalvabex.qrpayment_collect.error.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.io.Serializable;

public class ErrorModel extends BaseObservable implements Serializable {

    private boolean authError = false;
    private boolean networkError = false;
    private String message;
    private String title;
    private int type;

    @Bindable
    public boolean getNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    /**
     * The mobile-data and Wi-Fi setting rows belong to the network error.
     */
    public boolean isShowMobileDataSetting() {
        return networkError;
    }

    public boolean isShowWifiSetting() {
        return networkError;
    }

    @Bindable
    public boolean getAuthError() {
        return authError;
    }

    public void setAuthError(boolean authError) {
        this.authError = authError;
    }

    /**
     * Nothing here sets a flag back to false, so a model that is given both types reports both
     * flags.
     */
    public void setErrorType(int type){
        this.type = type;
        switch (type){
            case 1:
                setNetworkError(true);
                setMessage("Data network connections are not available");
                setTitle("Network error");
                break;
            case 2:
                setAuthError(true);
                setMessage("Your account has been signed in on another device, you need to reauthorize before continuing your action");
                setTitle("Authentication error");
                break;
        }
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    /**
     * Only the title notifies observers; the message and the flags must be set before the model is
     * bound for the screen to show them.
     */
    private void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(5);
    }

    public String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }
}
