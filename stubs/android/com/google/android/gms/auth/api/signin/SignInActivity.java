// Stand-in for Google's sign-in screen (Play services; no registry here serves it). A plain screen
// built in code asks for a name and an e-mail and returns them; nothing is checked with any server.
// Back or Cancel returns RESULT_CANCELED with no account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class SignInActivity extends Activity {
    public static final String EXTRA_NAME = "google_sign_in_name";
    public static final String EXTRA_EMAIL = "google_sign_in_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        EditText name = new EditText(this);
        name.setHint("Name");
        name.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setOnClickListener(v -> {
            String n = name.getText().toString().trim();
            String e = email.getText().toString().trim();
            if (n.isEmpty()) {
                name.setError("Enter your name");
            } else if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                email.setError("Enter a valid e-mail");
            } else {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, n).putExtra(EXTRA_EMAIL, e));
                finish();
            }
        });
        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(name);
        root.addView(email);
        root.addView(buttons);
        setContentView(root);
    }
}
