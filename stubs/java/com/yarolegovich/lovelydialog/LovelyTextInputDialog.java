// Stand-in for lovely-dialog's LovelyTextInputDialog: a dialog with a coloured top and icon, a title, a message, a text field and a confirm button.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyTextInputDialog {

    private final Context context;
    private final AlertDialog dialog;
    private final FrameLayout topView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final EditText inputField;
    private final Button confirmButton;

    public LovelyTextInputDialog(Context context, int theme) {
        this.context = context;
        // Views are built in code here with 16dp spacing, while the library inflates its own
        // layout resources.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        topView = new FrameLayout(context);
        topView.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        topView.addView(iconView, new FrameLayout.LayoutParams(padding * 3, padding * 3, Gravity.CENTER));
        root.addView(topView);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, 0);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setVisibility(View.GONE);
        content.addView(titleView);
        messageView = new TextView(context);
        messageView.setVisibility(View.GONE);
        content.addView(messageView);
        inputField = new EditText(context);
        content.addView(inputField);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.END;
        content.addView(confirmButton, buttonParams);
        root.addView(content);

        dialog = new AlertDialog.Builder(context, theme).setView(root).create();
        confirmButton.setOnClickListener(v -> dialog.dismiss());
    }

    public LovelyTextInputDialog setTopColorRes(int colorRes) {
        topView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    /**
     * Only a string resource is taken, while the library also has a setTitle that takes a
     * CharSequence.
     */
    public LovelyTextInputDialog setTitle(int title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public LovelyTextInputDialog setInputType(int inputType) {
        inputField.setInputType(inputType);
        return this;
    }

    /**
     * The button hands the typed text to the listener and closes the dialog.
     */
    public LovelyTextInputDialog setConfirmButton(int text, final OnTextInputConfirmListener listener) {
        confirmButton.setText(text);
        // The library first checks the text with a filter from setInputFilter and, on failure,
        // shows an error and stays open; this stub has no filter and always closes.
        confirmButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTextInputConfirmed(inputField.getText().toString());
            }
            dialog.dismiss();
        });
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public interface OnTextInputConfirmListener {

        void onTextInputConfirmed(String text);
    }
}
