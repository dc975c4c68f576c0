/*
 * Handles a Firebase token refresh. It stores the new token in the app's private preferences,
 * reads the account name, the authentication value and the device id from the same file, and sends
 * all four values to the backend. The request runs on an IO thread and its result is delivered on
 * the main thread. A non-null response has its message logged, and any error is dropped.
 */
package my.com.zalvabex.qrpayment_collect.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import my.com.zalvabex.qrpayment_collect.model.ErrorResponse;
import my.com.zalvabex.qrpayment_collect.services.ApiServiceFactory;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseIIDService";

	/**
	 * Called when the InstanceID token is updated; stores the new token and
	 * sends it to the backend.
	 */
	@Override
	public void onTokenRefresh() {
		// Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d(TAG, "Refreshed token");

		// persist token
		SharedPreferences prefs = this.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
		// The token is saved before the network call, so it is kept even if the upload fails;
		// apply writes asynchronously.
		prefs.edit().putString("firebase", refreshedToken).apply();

		// Missing values default to empty strings, so the update is still sent when no sign-in
		// data is stored yet.
		final String userName = prefs.getString("curr_accname", "");
		final String authentication = prefs.getString("authentication", "");
		final String deviceId = prefs.getString("device_id", "");

		// update to backend
		updateDeviceToken(userName, authentication, deviceId, refreshedToken);
	}

	private void updateDeviceToken(final String userName, final String authentication, final String deviceId, final String deviceToken) {
		ApiServiceFactory apiServiceFactory = new ApiServiceFactory();

		apiServiceFactory.createClient().updateFirebaseToken(userName, authentication, deviceId, deviceToken)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(MyFirebaseInstanceIDService::logResponse, MyFirebaseInstanceIDService::ignoreError);
	}

	private static void logResponse(ErrorResponse response) throws Exception {
		if (response != null)
			Log.d(TAG, response.errorMessage);
	}

	/**
	 * Errors are swallowed, so a failed upload is not retried here.
	 */
	private static void ignoreError(Throwable throwable) throws Exception {
		// ignore error here
	}

}
