/*
 * Shows a yes/no confirmation screen and hands the choice back to the screen that started it for a
 * result. Both touch areas go through onClick to finishWithResult, which closes the screen right
 * away.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import my.com.zalvabex.qrpayment_collect.R;

public class ActivityConfirmCancelOrderSum extends Activity implements View.OnClickListener{

    RelativeLayout cancelNoLayout, cancelYesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_confirm_cancel_order);
        cancelNoLayout = findViewById(R.id.cancel_order_no_layout);
        cancelYesLayout = findViewById(R.id.cancel_order_yes_layout);

        cancelNoLayout.setOnClickListener(this);
        cancelYesLayout.setOnClickListener(this);
    }

    /**
     * Always reports RESULT_OK, so a caller must read the "value" extra to learn the choice: 1 for
     * yes, 2 for no. A back press ends the screen without this intent.
     */
    private void finishWithResult(boolean isYesClicked) {
        Intent resultIntent = new Intent();
        if(isYesClicked)
            resultIntent.putExtra("value", 1);
        else
            resultIntent.putExtra("value", 2);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onClick(View v) {

        // A click from any other view falls through both cases and leaves the screen open.
        switch (v.getId()) {
            case R.id.cancel_order_no_layout:
                finishWithResult(false);
                break;
            case R.id.cancel_order_yes_layout:
                finishWithResult(true);
                break;
        }

    }
}
