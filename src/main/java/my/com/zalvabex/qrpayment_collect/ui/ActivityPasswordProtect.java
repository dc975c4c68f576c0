/*
 * PIN-style lock screen: a ten-digit keypad, a backspace key and a clear key edit one text field,
 * and the validate button compares AppUtils.md5 of its text with the "passwd" value in the
 * "ipay88refs" preferences. On a match it finishes with result code 2; otherwise it shows a toast
 * and empties the field so entry starts over. The dashboard opens it with request code 2 whenever
 * a password hash is stored.
 */
package my.com.zalvabex.qrpayment_collect.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import my.com.zalvabex.qrpayment_collect.R;
import my.com.zalvabex.qrpayment_collect.util.AppUtils;

public class ActivityPasswordProtect extends Activity implements View.OnClickListener {

    Button validateButton;
    TextView digitKey0, digitKey1, digitKey2, digitKey3, digitKey4,
    digitKey5, digitKey6, digitKey7, digitKey8, digitKey9;
    TextView clearKey;
    ImageView backspaceKey;
    EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_protect);
        // The keypad handlers below edit this field one character at a time.
        passwordInput = findViewById(R.id.editor_passwd_protection);
        validateButton = findViewById(R.id.btn_validate_password_protect);
        validateButton.setOnClickListener(this);

        digitKey0 = findViewById(R.id.passprotect_t9_key_0);
        digitKey0.setOnClickListener(this);
        digitKey1 = findViewById(R.id.passprotect_t9_key_1);
        digitKey1.setOnClickListener(this);
        digitKey2 = findViewById(R.id.passprotect_t9_key_2);
        digitKey2.setOnClickListener(this);
        digitKey3 = findViewById(R.id.passprotect_t9_key_3);
        digitKey3.setOnClickListener(this);
        digitKey4 = findViewById(R.id.passprotect_t9_key_4);
        digitKey4.setOnClickListener(this);
        digitKey5 = findViewById(R.id.passprotect_t9_key_5);
        digitKey5.setOnClickListener(this);
        digitKey6 = findViewById(R.id.passprotect_t9_key_6);
        digitKey6.setOnClickListener(this);
        digitKey7 = findViewById(R.id.passprotect_t9_key_7);
        digitKey7.setOnClickListener(this);
        digitKey8 = findViewById(R.id.passprotect_t9_key_8);
        digitKey8.setOnClickListener(this);
        digitKey9 = findViewById(R.id.passprotect_t9_key_9);
        digitKey9.setOnClickListener(this);

        clearKey = findViewById(R.id.passprotect_t9_key_clear);
        clearKey.setOnClickListener(this);
        backspaceKey = findViewById(R.id.passprotect_t9_key_backspace);
        backspaceKey.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_validate_password_protect:
                if(checkPassword(getApplicationContext(), passwordInput.getText().toString())) {
                    // The result code is 2, not RESULT_OK, and it is the only sign of success the
                    // caller gets.
                    setResult(2);
                    finish();
                } else {
                    Toast.makeText(this, "Invalid password", Toast.LENGTH_SHORT).show();
                    // Emptying the field after a failed try keeps the next digits from being
                    // appended to the rejected ones.
                    passwordInput.setText(null);
                }
                break;
            case R.id.passprotect_t9_key_0:
                passwordInput.append("0");
                break;
            case R.id.passprotect_t9_key_1:
                passwordInput.append("1");
                break;
            case R.id.passprotect_t9_key_2:
                passwordInput.append("2");
                break;
            case R.id.passprotect_t9_key_3:
                passwordInput.append("3");
                break;
            case R.id.passprotect_t9_key_4:
                passwordInput.append("4");
                break;
            case R.id.passprotect_t9_key_5:
                passwordInput.append("5");
                break;
            case R.id.passprotect_t9_key_6:
                passwordInput.append("6");
                break;
            case R.id.passprotect_t9_key_7:
                passwordInput.append("7");
                break;
            case R.id.passprotect_t9_key_8:
                passwordInput.append("8");
                break;
            case R.id.passprotect_t9_key_9:
                passwordInput.append("9");
                break;
            case R.id.passprotect_t9_key_backspace:
                // Removes only the last character, so "1234" becomes "123". An empty field is left
                // as it is, so extra presses do nothing.
                String oldText = passwordInput.getText().toString();
                if(oldText.length() > 0) {
                    StringBuilder strBuf = new StringBuilder(oldText);
                    strBuf.deleteCharAt(oldText.length() - 1);
                    passwordInput.setText(strBuf.toString());
                }
                break;
            case R.id.passprotect_t9_key_clear:
                // setText(null) leaves the field empty.
                passwordInput.setText(null);
                break;
        }
    }

    // The stored password is kept hashed; the entered one is hashed the same way before comparing.
    private boolean checkPassword(Context context, String password) {
        // Reads the same preferences file and "passwd" key that the dashboard checks before
        // opening this screen.
        SharedPreferences prefs = context.getSharedPreferences("ipay88refs", Context.MODE_PRIVATE);
        String passwd = prefs.getString("passwd","");
        // An empty or missing stored value rejects every entry, including an empty one.
        if(passwd != null && passwd.length() > 0) {
            if(passwd.equals(AppUtils.md5(password)))
                return true;
            else
                return false;
        } else
            return false;
    }

}
