// Stand-in for Facebook Account Kit's phone login screen (no registry here serves it). A plain
// screen built in code asks for a phone number; no SMS, no server. The number becomes AccountKit's
// current account. OK returns RESULT_OK, Back or Cancel RESULT_CANCELED; either way with an
// AccountKitLoginResult under "account_kit_log_in_result".
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.util.UUID;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";
    private static final String RESULT = "account_kit_log_in_result";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Enter your phone number");
        setResult(RESULT_CANCELED, new Intent().putExtra(RESULT, new AccountKitLoginResult(true)));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        EditText phone = new EditText(this);
        phone.setHint("Phone number, e.g. +91 9876543210");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            // 10 bare digits get +91; otherwise "+" and 8 to 15 digits
            String s = phone.getText().toString().replaceAll("[\\s()-]", "");
            String number = s.matches("\\d{10}") ? "+91" + s : s.matches("\\+\\d{8,15}") ? s : null;
            if (number == null) {
                phone.setError("Enter a valid phone number");
                return;
            }
            // The same number always gets the same id. Account Kit issues ids from its server
            // after SMS checking, which this stub skips.
            String id = UUID.nameUUIDFromBytes(number.getBytes()).toString();
            AccountKit.setCurrentAccount(new Account(id, new PhoneNumber(number)));
            setResult(RESULT_OK, new Intent().putExtra(RESULT, new AccountKitLoginResult(false)));
            finish();
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(phone);
        root.addView(buttons);
        setContentView(root);
    }
}
