/*
 * Shows the activity_pin_login layout and adds no behavior of its own.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import my.com.zalvabex.qrpayment_collect.R;

public class PinLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_login);
    }
}
