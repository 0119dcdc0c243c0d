/*
 * Builds a one-field form in code. It loads the stored author when the screen is created and
 * writes the field back on every pause.
 */
package com.zalnolia.pocketcoderlite.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnolia.pocketcoderlite.util.PocketCoder;

/**
 * The author name, kept in the "appdata" preferences under "author", where
 * PocketCoder.getAppConfigPreference reads it. It is stored when the screen is left.
 */
public class SettingsActivity extends AppCompatActivity {
    private EditText author;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(8, 8, 8, 8);
        TextView label = new TextView(this);
        label.setText("Author");
        author = new EditText(this);
        author.setText(PocketCoder.getAppConfigPreference(this, "author", ""));
        ll.addView(label);
        ll.addView(author);
        setContentView(ll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause covers Back and any other way of leaving the screen. apply writes
        // asynchronously, and an empty field is stored as an empty string, not removed.
        getSharedPreferences("appdata", Context.MODE_PRIVATE).edit()
                .putString("author", author.getText().toString())
                .apply();
    }
}
