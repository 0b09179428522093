// Stand-in for the Facebook SDK's login button: a click opens the session for the stand-in's user
// with the button's permissions.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private List<String> permissions = Collections.emptyList();

    public LoginButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session == null) {
                    session = new Session(context);
                    Session.setActiveSession(session);
                }
                // A click opens the session at once with no login dialog; the SDK's button shows
                // Facebook login, or offers logout when open.
                session.open(permissions);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public void setPublishPermissions(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }
}
