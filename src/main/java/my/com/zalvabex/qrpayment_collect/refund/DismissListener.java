/*
 * Dialog button listener whose onClick ignores the click and does nothing.
 */
package my.com.zalvabex.qrpayment_collect.refund;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener{
@Override
public void onClick(DialogInterface dialog, int which) {
        }


}
