/*
 * Handles incoming push messages. The first value of a data payload is parsed as JSON into a
 * PaymentResult. On success, the result is broadcast inside the app through LocalBroadcastManager
 * and a notification shows its reference number. A notification payload, if present, is shown as
 * well. Tapping either notification opens ActivityDashboard.
 */
package my.com.zalvabex.qrpayment_collect.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.model.PaymentResult;
import my.com.zalvabex.qrpayment_collect.ui.ActivityDashboard;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * Called when message is received.
	 *
	 * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		if (remoteMessage.getData().size() > 0) {
			Log.d (TAG, "Message data payload: " + remoteMessage.getData());
			// Only one value of the data map is read; when there are several keys, which one is
			// read depends on the map's iteration order.
			String json = remoteMessage.getData().values().iterator().next();

			Gson gson = new Gson();
			PaymentResult paymentResult = null;
			try {
				paymentResult = gson.fromJson(json, PaymentResult.class);
			} catch (JsonSyntaxException exception) {
				// Bad JSON leaves paymentResult null, so the data payload produces no broadcast
				// and no notification.
				exception.printStackTrace();
			}

			if (paymentResult != null) {
				// broadcast the payment result inside the app
				Intent intent = new Intent("my.com.cytania.ACTION_PUSH_FIREBASE");
				// Receivers must read the result under this same key.
				intent.putExtra("firebase_object", paymentResult);
				android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

				// show a system notification
				String messageTitle = "Your payment is successful: " + paymentResult.refNo;
				showNotification(messageTitle);
			}
		}

		// check if message contains a notification payload
		if (remoteMessage.getNotification() != null) {
			Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
			// A message with both payloads calls showNotification twice; both calls use id 0, so
			// the second notification replaces the first.
			showNotification(remoteMessage.getNotification().getBody());
		}
	}

	private void showNotification(String message) {
		Intent intent = new Intent(this, ActivityDashboard.class);
		// CLEAR_TOP reuses an existing dashboard in the task and closes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// ONE_SHOT lets this pending intent fire only once, and IMMUTABLE stops other apps from
		// filling in the intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_app_icon)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 means each new notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(0, notificationBuilder.build());
	}
}
