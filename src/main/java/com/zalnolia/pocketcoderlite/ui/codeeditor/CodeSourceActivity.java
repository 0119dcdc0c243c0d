package com.zalnolia.pocketcoderlite.ui.codeeditor;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the "source" extra as read-only text that can be selected, scrolling when it is long.
 */
public class CodeSourceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView source = new TextView(this);
        source.setPadding(8, 8, 8, 8);
        source.setTextIsSelectable(true);
        source.setText(getIntent().getStringExtra("source"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(source);
        setContentView(scrollView);
    }
}
