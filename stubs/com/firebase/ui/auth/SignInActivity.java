// Stand-in for FirebaseUI's sign-in screen: an e-mail field and a button that signs the address in
// through the Firebase Auth stand-in and returns RESULT_OK with the address (see IdpResponse); Back
// returns RESULT_CANCELED.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra("theme", android.R.style.Theme_Material_Light));
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(getIntent().getIntExtra("logo", 0));
        EditText email = new EditText(this);
        email.setHint("E-mail");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.getText().toString().trim(), "")
                .addOnCompleteListener(this, task -> {
                    setResult(task.isSuccessful() ? RESULT_OK : RESULT_CANCELED, new Intent()
                            .putExtra("email", email.getText().toString().trim()).putExtra("provider", "password"));
                    finish();
                }));
        layout.addView(logo);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
