/*
 * Builds borderless, title-less dialogs that fill the screen width and leave the screen behind
 * them undimmed. It also ties a caller's view to the dialog's lifetime: the view is made visible
 * as soon as the dialog is built, not when it is shown, and is set to GONE when the dialog is
 * dismissed.
 */
package my.com.zalvabex.qrpayment_collect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import my.com.zalvabex.qrpayment_collect.R;

public class DialogHelper {

	private Context context;

	public DialogHelper(Context c) {
		this.context = c;
	}

	public Dialog createDialog(int layoutId, final View viewToHide) {
		viewToHide.setVisibility(View.VISIBLE);
		Dialog dialog = new Dialog(context, R.style.DialogWithoutBorder);
		// This has to come before setContentView, because Android rejects window features that are
		// requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Back-press cancel and outside-touch cancel both end in dismiss, so the view is hidden on
		// every way the dialog can close.
		dialog.setOnDismissListener(dialogInterface -> viewToHide.setVisibility(View.GONE));

		return dialog;
	}
}
