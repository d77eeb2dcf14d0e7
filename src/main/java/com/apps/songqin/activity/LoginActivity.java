package com.apps.songqin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.apps.songqin.R;

/** The sign-in screen. Signing in is a service not rebuilt here, so it is a plain screen. */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.login);
        setContentView(text);
    }
}
