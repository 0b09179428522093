// Stand-in for the Facebook SDK's login screen: it grants the asked permissions to the open session
// and finishes with RESULT_OK (RESULT_CANCELED when no session is open).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.LoginActivity.permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.grant(getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
            setResult(RESULT_OK);
        }
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
