/*
 * Shows one centred text from the wodekecheng string resource as the whole screen, with no list
 * and no network work.
 */
package com.apps.songqin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.apps.songqin.R;

/** The my-courses screen, plain. */
public class MyLessonActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TextView is the content view itself, so centring its gravity centres the text on the
        // screen.
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.wodekecheng);
        setContentView(text);
    }
}
