/*
 * Shows the splash layout, waits about 700 ms on a background thread, then opens the login screen
 * and finishes. The AsyncTask sleeps off the main thread, its onPostExecute sends a message to the
 * handler created in onCreate, and the handler starts login, so the handler must exist before
 * startSplashTimer runs.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.account.ActivityLoginScreen;

public class ActivitySplashScreen extends Activity{

    Handler handler;
    AsyncTask splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen_layout);

        // Created without a Looper argument, so it is bound to the main thread's looper, where
        // startActivity and finish then run.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Intent loginIntent = new Intent(ActivitySplashScreen.this.getApplicationContext(), ActivityLoginScreen.class);

                ActivitySplashScreen.this.startActivity(loginIntent);
                ActivitySplashScreen.this.finish();
            }
        };

        startSplashTimer();
    }

    private void startSplashTimer() {
        splashTimer = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // An interruption only prints the trace and returns, so the login screen still
                    // opens, just sooner.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // onPostExecute runs on the main thread, and the empty message serves only as a
                // trigger for handleMessage.
                Message msg = handler.obtainMessage();
                handler.sendMessage(msg);
            }
        };

        splashTimer.execute();
    }
}
