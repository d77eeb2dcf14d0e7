package com.apps.songqin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.apps.songqin.R;

/** The course detail screen: the title, then the course id and type it was opened with. */
public class LessonDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getIntent().getStringExtra("title") + "\n"
                + getString(R.string.lesson_detail, getIntent().getStringExtra("id"), getIntent().getStringExtra("type")));
        setContentView(text);
    }
}
