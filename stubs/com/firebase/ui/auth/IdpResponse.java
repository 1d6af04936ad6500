// Stand-in for FirebaseUI Auth's IdpResponse: what the stand-in sign-in screen (SignInActivity)
// returns about a sign-in.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    private final String email;
    private final String providerType;

    private IdpResponse(String email, String providerType) {
        this.email = email;
        this.providerType = providerType;
    }

    /** The response a sign-in screen returned, or null when it returned none (cancelled). */
    public static IdpResponse fromResultIntent(Intent resultIntent) {
        if (resultIntent == null || !resultIntent.hasExtra("email")) {
            return null;
        }
        return new IdpResponse(resultIntent.getStringExtra("email"), resultIntent.getStringExtra("provider"));
    }

    public String getEmail() {
        return email;
    }

    public String getProviderType() {
        return providerType;
    }
}
