/*
 * Builds the whole screen in code as a vertical LinearLayout inside a ScrollView. It adds one
 * DetailedButton row for each entry of PocketCoder.supported_apps, then three text fields and a
 * Create button. Create hands the field values to PocketCoder.generateProjectTemplate. On success
 * it starts MainActivity with the project folder as the "project" extra, and on failure it shows a
 * message instead.
 */
package com.zalnolia.pocketcoderlite.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnolia.pocketcoderlite.MainActivity;
import com.zalnolia.pocketcoderlite.R;
import com.zalnolia.pocketcoderlite.util.ApplicationPackageInfo;
import com.zalnolia.pocketcoderlite.util.PocketCoder;
import com.zalnolia.pocketcoderlite.views.DetailedButton;

/**
 * Home screen: one row per supported launcher, then the form that makes a new mod project and
 * opens it in the editor.
 */
public class FirstOpenActivty extends AppCompatActivity {
    /**
     * These are set in onCreate and read only when Create is clicked.
     */
    EditText name, author, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        // Each row's Run button captures its own app entry, so a click opens that entry's package.
        for (final ApplicationPackageInfo app : PocketCoder.supported_apps) {
            DetailedButton row = new DetailedButton(this, app.appname, app.desc,
                    getResources().getDrawable(R.drawable.run, null), null,
                    getResources().getDrawable(R.drawable.mountain, null));
            // A disabled entry is listed greyed out.
            row.setEnabled(app.enabled);
            row.setAlpha(app.enabled ? 1f : 0.5f);
            // Run needs the entry to be enabled and its package to be installed. An enabled
            // launcher that is not installed still shows at full opacity, but its Run button is
            // off.
            row.getButton1().setEnabled(app.enabled
                    && PocketCoder.isPackageInstalled(app.package_name, getPackageManager()));
            row.getButton1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.openApp(FirstOpenActivty.this, app.package_name);
                }
            });
            // The second button is hidden so each row offers only Run.
            row.getButton2().setVisibility(View.GONE);
            ll.addView(row);
        }

        name = addField(ll, "Name");
        author = addField(ll, "Author");
        // Filled from the author saved on the settings screen, or left empty when none is stored.
        author.setText(PocketCoder.getAppConfigPreference(this, "author", ""));
        description = addField(ll, "Description");
        Button create = new Button(this);
        create.setText("Create");
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createProject();
            }
        });
        ll.addView(create);

        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(ll);
        setContentView(scrollView);
    }

    private EditText addField(LinearLayout ll, String hint) {
        EditText field = new EditText(this);
        field.setHint(hint);
        ll.addView(field);
        return field;
    }

    /**
     * generateProjectTemplate decides whether the name is accepted and the files are written. The
     * path sent to the editor is built again here from external storage plus
     * games/com.mojang/mods. For example, the name demo gives
     * <storage>/games/com.mojang/mods/demo.
     */
    void createProject() {
        String project = name.getText().toString();
        if (PocketCoder.generateProjectTemplate(this, project, author.getText().toString(),
                description.getText().toString())) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("project", Environment.getExternalStorageDirectory().toString()
                    + "/games/com.mojang/mods/" + project);
            startActivity(intent);
        }
        else {
            PocketCoder.showMessage(this, "The project name '" + project
                    + "' is refused or could not be written.");
        }
    }
}
