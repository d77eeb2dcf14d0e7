/*
 * Start screen that hosts the course list fragment in the activity's own content area.
 */
package com.apps.songqin.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.apps.songqin.fragment.LessonFragment;

/** The start: shows the course screen. */
public class MainActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, so adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LessonFragment()).commit();
    }
}
