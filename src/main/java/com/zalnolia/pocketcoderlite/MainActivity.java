/*
 * Runs the main editing screen: a code editor with a drawer menu, banner and interstitial ads, and
 * a toolbar with new, save and save-as buttons. A file picked in the file browser activity comes
 * back through onActivityResult, openFile reads it into the editor, and saveFile writes it back,
 * either directly through save or after asking for a name in saveFileAs. The methods share state:
 * file_current is the file that saving writes to, path is the directory used for browsing and
 * save-as, and the is_saved and is_loading flags decide which toolbar buttons are enabled. The
 * toolbar starts disabled, is disabled again after a file is opened, and is enabled only when the
 * editor reports it has finished loading. Starting a new file, opening another one, or going to
 * project home first asks for confirmation when changes are unsaved.
 */
package com.zalnolia.pocketcoderlite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.ui.AppBarConfiguration;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.zalnolia.pocketcoderlite.editor.CodeEditor;
import com.zalnolia.pocketcoderlite.editor.CodeEditorEventListener;
import com.zalnolia.pocketcoderlite.editor.FileBrowser;
import com.zalnolia.pocketcoderlite.ui.codeeditor.CodeSourceActivity;
import com.zalnolia.pocketcoderlite.ui.codeeditor.CodeViewModel;
import com.zalnolia.pocketcoderlite.ui.home.FirstOpenActivty;
import com.zalnolia.pocketcoderlite.ui.settings.SettingsActivity;
import com.zalnolia.pocketcoderlite.util.WrappedDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Also acts as the drawer's item listener, so clicks in the navigation view arrive at
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //Activity intent request codes
    public static int REQUEST_CODE_FILEBROWSE = 0xF3;
    public static int REQUEST_CODE_OPENFILE = 128;
    //Files
    private File file_current;
    /**
     * Directory that the file browser starts in and that save-as writes into. onCreate sets its
     * default, a "project" intent extra can replace it, and every file browser result replaces it
     * again.
     */
    public String path;
    private ProgressBar pb_main;
    private AppBarConfiguration mAppBarConfiguration;
    private FileBrowser fb;
    private CodeEditor codeEditor;
    private CodeViewModel codeViewModel;

    //Bool
    private boolean is_saved = false;
    /**
     * is_loading is true from openFile until the editor's onFinishedLoading. While it is set,
     * set_saved records the flag but leaves the save button alone. is_saved is false after any
     * editor change and true after a load or a successful write.
     */
    private boolean is_loading = false;

    ActionBarDrawerToggle mDrawerToggle;
    /**
     * Toolbar image buttons keyed by their view id. set_saved, disable_toolbar and enable_toolbar
     * look them up here, so this map must be filled before any of them runs.
     */
    private SparseArray<ImageButton> toolbuttons;
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 32;
    /**
     * Request code that onRequestPermissionsResult matches to retry a save once write access is
     * granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 1;
    public static final String LOG_TAG_PREFIX = "";
    /**
     * Loaded once in onCreate and shown from save() only when isLoaded() reports true.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Order matters here: setupToolbar fills toolbuttons before setupCodeEditor installs callbacks
     * that call set_saved. The final set_saved(true) also depends on that map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The completion callback is empty, so nothing waits for the SDK to initialise before the
        // ads are requested below.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must come after setSupportActionBar, because setupToolbar reads getSupportActionBar()
        // and builds the drawer toggle on this toolbar.
        setupToolbar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        pb_main = findViewById(R.id.progress_main);

        // The progress bar is hidden at start; nothing else in this class shows it.
        pb_main.setVisibility(View.GONE);

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_current_project, R.id.nav_home, R.id.nav_doc, R.id.nav_tools,
                R.id.nav_about, R.id.nav_donate)
                .setDrawerLayout(drawer)
                .build();

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
        }

        // Runs after setupToolbar so the editor listener's set_saved and enable_toolbar calls find
        // their buttons.
        setupCodeEditor();

        // Default working directory, made on external storage together with any missing parent
        // folders. The mkdirs result is not checked.
        path = Environment.getExternalStorageDirectory().toString()
                + "/games/com.mojang/mods/";
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }

        // A non-empty "project" extra replaces the default directory. That directory is not
        // created here.
        String intent_project = getIntent().getStringExtra("project");
        if (intent_project != null && !intent_project.equals("")) {
            path = intent_project;
        }

        // A fresh, empty editor counts as saved, so the save button is greyed. The other buttons
        // stay disabled from setupToolbar until the editor reports onFinishedLoading.
        set_saved(true);
    }

    /**
     * Registers the three tool buttons with their hints, connects the drawer toggle to the
     * toolbar's home button, and leaves every tool button disabled.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbuttons = new SparseArray<>();
        setupToolButtons("New File", R.id.toolbar_new);
        setupToolButtons("Save", R.id.toolbar_save);
        setupToolButtons("Save As", R.id.toolbar_save_as);

        ActionBar actionBar = getSupportActionBar();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        drawer.setDrawerListener(mDrawerToggle);
        // Editing actions stay off until the editor's first onFinishedLoading calls
        // enable_toolbar.
        disable_toolbar();
    }

    /**
     * Wires the floating button to the file browser and connects editor events to the saved flag
     * and the toolbar state.
     */
    private void setupCodeEditor() {
        //code editor
        fb = new FileBrowser();
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the browser at the current directory. Its result comes back to
                // onActivityResult under REQUEST_CODE_FILEBROWSE (0xF3, which is 243).
                Intent intent = new Intent(MainActivity.this, FileBrowser.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, REQUEST_CODE_FILEBROWSE);
            }
        });
        codeEditor = findViewById(R.id.highlight_view);
        codeEditor.setText("");
        CodeEditorEventListener listener = new CodeEditorEventListener() {
            @Override
            public void onFinishedLoading(CodeEditor editor) {
                super.onFinishedLoading(editor);
                // is_loading is cleared before set_saved(true). Otherwise set_saved would return
                // early and leave the save button in its old state.
                is_loading = false;
                set_saved(true);
                enable_toolbar();
            }

            @Override
            public void onProgress(CodeEditor editor, int progress) {
                super.onProgress(editor, progress);
            }

            @Override
            public void onChange(CodeEditor editor) {
                super.onChange(editor);
                // Marking the document unsaved enables the save button, except while is_loading is
                // set. runOnUiThread runs this at once on the UI thread and posts it from any
                // other thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        set_saved(false);
                    }
                });
            }
        };
        codeEditor.setEventListener(listener);

        codeEditor.loadEmptyPage();

    }

    /**
     * Looks up an existing toolbar button by id, stores it in toolbuttons, and routes its clicks
     * to onToolClick with the same id. The hint becomes a tooltip, or a toast on long press.
     */
    public ImageButton setupToolButtons(final String hint, final int id) {
        ImageButton button = findViewById(id);
        toolbuttons.append(id, button);
        // Tooltips exist from API 26 (O). Older devices get a long-press toast with the same text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button.setTooltipText(hint);
        }
        else {
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), hint, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolClick(id);
                System.out.println("ToolButton Clicked id:" + Integer.toString(id));
            }
        });
        return button;
    }

    public void onToolClick(int id) {
        switch (id) {
            case R.id.toolbar_new:
                // With unsaved changes the editor is cleared only if "Don't save" is chosen.
                // Cancel leaves both the text and file_current as they were.
                if (!is_saved()) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, null), R.style.AlertDialogCustom)
                            .setTitle("Create new file")
                            .setMessage("Some files are not saved. Are you sure you want to continue?")
                            .setIcon(R.drawable.clear)
                            .setPositiveButton("Don't save", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    codeEditor.setText("");
                                    file_current = null;
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                else {
                    codeEditor.setText("");
                    file_current = null;
                }
                break;
            case R.id.toolbar_save:
                // No target file yet, so save-as asks for a name. The toast appears right away,
                // while the name dialog is still open.
                if (file_current == null) {
                    saveFileAs();
                    Toast.makeText(this, "File is not saved, creating a new one.", Toast.LENGTH_SHORT).show();
                }
                else if (save()) {
                    Toast.makeText(this, "File saved " + file_current.getName(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toolbar_save_as:
                saveFileAs();
                break;
            default:
        }
    }

    /**
     * Returns whether the file was written. Without the storage permission it only asks for it;
     * onRequestPermissionsResult saves again once it is granted.
     */
    public boolean save() {
        // Without the permission, nothing is written here. The retry comes from
        // onRequestPermissionsResult.
        if (!checkStoragePermission()) return false;
        boolean saved = saveFile(file_current);
        // The ad is shown whenever it is loaded, whether or not the write succeeded.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        return saved;
    }

    /**
     * Returns true below API 23 (M), where the permission is granted at install. On newer versions
     * a missing grant starts the system prompt and returns false at once, before the user answers.
     */
    boolean checkStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_STORAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Continues a save that was held back for permission. Denial, or any other request code, does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Goes back through the save tool path, so a document without a file_current goes on
            // to the save-as dialog.
            onToolClick(R.id.toolbar_save);
        }
    }

    public void runInnerCore() {
        openApp(this, "com.zhekasmirnov.innercore");
    }

    /**
     * Launches another installed app by package name. A null context is logged and ignored.
     */
    public static void openApp(Context context, String packageName) {
        if (context == null) {
            Log.e(LOG_TAG_PREFIX + "com.zalnolia.pocketcoderlite.MainActivity.runInnerCore() ",
                    "Context is null");
            return;
        }
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity. That case goes to the else branch, which logs and shows a toast.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // We found the activity now start the activity
            context.startActivity(intent);
        }
        else {
            Log.e(LOG_TAG_PREFIX + "com.zalnolia.pocketcoderlite.MainActivity.runInnerCore() ",
                    "Cannot start app, appPackageName:'" + packageName + "'");
            Toast.makeText(context, "Inner core is not installed, please install inner core from google play.", Toast.LENGTH_LONG).show();
        }
    }

    public boolean is_saved() {
        return is_saved;
    }

    /**
     * Stores the flag at once and updates the save button on the UI thread.
     */
    public void set_saved(final boolean is_saved) {
        this.is_saved = is_saved;
        // During a load only the flag changes. onFinishedLoading and enable_toolbar apply the
        // button state afterwards.
        if (is_loading) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the field rather than the parameter, so when several updates are queued,
                // each one applies the newest value.
                if (MainActivity.this.is_saved) {
                    toolbuttons.get(R.id.toolbar_save).setEnabled(false);
                    // An alpha of 153 out of 255 (60%) tints the icon black to show it is
                    // disabled. An alpha of 0 in the other branch removes the tint.
                    toolbuttons.get(R.id.toolbar_save).setColorFilter(Color.argb(153, 0, 0, 0));
                }
                else {
                    toolbuttons.get(R.id.toolbar_save).setEnabled(true);
                    toolbuttons.get(R.id.toolbar_save).setColorFilter(Color.argb(0, 0, 0, 0));
                }
            }
        });

    }

    /**
     * Greys out and disables all three tool buttons. openFile uses this while the editor loads new
     * text.
     */
    public void disable_toolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbuttons.get(R.id.toolbar_new).setEnabled(false);
                toolbuttons.get(R.id.toolbar_new).setColorFilter(Color.argb(153, 0, 0, 0));
                toolbuttons.get(R.id.toolbar_save).setEnabled(false);
                toolbuttons.get(R.id.toolbar_save).setColorFilter(Color.argb(153, 0, 0, 0));
                toolbuttons.get(R.id.toolbar_save_as).setEnabled(false);
                toolbuttons.get(R.id.toolbar_save_as).setColorFilter(Color.argb(153, 0, 0, 0));

            }
        });

    }

    /**
     * Turns all three buttons on, then reapplies the saved state so the save button stays greyed
     * when nothing has changed.
     */
    public void enable_toolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toolbuttons.get(R.id.toolbar_new).setEnabled(true);
                toolbuttons.get(R.id.toolbar_new).setColorFilter(Color.argb(0, 0, 0, 0));
                toolbuttons.get(R.id.toolbar_save).setEnabled(true);
                toolbuttons.get(R.id.toolbar_save).setColorFilter(Color.argb(0, 0, 0, 0));
                toolbuttons.get(R.id.toolbar_save_as).setEnabled(true);
                toolbuttons.get(R.id.toolbar_save_as).setColorFilter(Color.argb(0, 0, 0, 0));
            }
        });
        // Its runnable runs or is queued after the one above, so the save button ends up in the
        // state that matches is_saved.
        set_saved(is_saved);
    }

    /**
     * Builds a new 96 by 96 pixel button with the icon above it, a toolbar background, and the
     * same tooltip or long-press toast fallback as setupToolButtons.
     */
    public Button generateToolButton(final String hint, int icon_id) {
        Button button = new Button(this);
        WrappedDrawable d = new WrappedDrawable(ResourcesCompat.getDrawable(getResources(), icon_id, null));
        d.setBounds(16, 16, 80, 80);
        button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        button.setBackgroundResource(R.drawable.button_toolbar);
        button.setCompoundDrawablePadding(0);
        button.setLayoutParams(new LinearLayout.LayoutParams(96, 96));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            button.setTooltipText(hint);
        }
        else {
            button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Toast.makeText(v.getContext(), hint, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }

        return button;
    }

    /**
     * Builds a text button with the icon on its left side.
     */
    public Button generateButton(String text, int icon) {
        Button b = new Button(this);
        b.setText(text);
        b.setPadding(8, 0, 8, 0);
        WrappedDrawable d = new WrappedDrawable(ResourcesCompat.getDrawable(getResources(), icon, null));
        d.setBounds(0, 0, 96, 96);
        b.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

        return b;
    }

    /**
     * A view that fills the parent's width and is 4 pixels high, in the ripple color.
     */
    public View generateVSep() {
        View vsep_new = new View(this);
        vsep_new.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4));
        vsep_new.setBackgroundColor(getResources().getColor(R.color.colorButtonRipple, null));
        return vsep_new;
    }

    /**
     * A view that fills the parent's height and is 4 pixels wide, in the ripple color.
     */
    public View generateHSep() {

        View hsep_new = new View(this);
        hsep_new.setLayoutParams(new LinearLayout.LayoutParams(4, ViewGroup.LayoutParams.MATCH_PARENT));
        hsep_new.setBackgroundColor(getResources().getColor(R.color.colorButtonRipple, null));
        return hsep_new;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Returning false leaves up navigation unhandled. The home button is driven by mDrawerToggle
     * instead.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            // Leaving closes this activity at once when everything is saved. Otherwise a dialog
            // asks first, and only "Quit without saving" finishes it.
            if (is_saved()) {
                finish();
            }
            else {
                new AlertDialog.Builder(new ContextThemeWrapper(this, null), R.style.AlertDialogCustom)
                        .setTitle("Quit to project home")
                        .setMessage("Some files are not saved. Are you sure you want to quit?")
                        .setIcon(R.drawable.clear)
                        .setPositiveButton("Quit without saving", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
        else if (id == R.id.nav_about) {
            startActivity(new Intent(this, FirstOpenActivty.class));
        }
        else if (id == R.id.nav_privacy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/addons/privacypolicy.html"));
            startActivity(browserIntent);
        }
        else if (id == R.id.nav_doc) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.mineprogramming.org"));
            startActivity(browserIntent);
        }
        // Returning false means the clicked item is not shown as selected in the drawer.
        return false;
    }

    /**
     * Handles the file browser result. The directory is always taken over, but a file is opened
     * only when the result is flagged "is_file".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_FILEBROWSE && data != null) {
            // Updated even when no file was picked, so later browsing and save-as use the
            // directory the user last visited.
            this.path = data.getStringExtra("path");
            if (data.getBooleanExtra("is_file", false)) {
                final File file = (File) data.getSerializableExtra("file");
                // With unsaved changes the file is opened only after "Don't save". Cancel keeps
                // the current document.
                if (!is_saved()) {
                    new AlertDialog.Builder(new ContextThemeWrapper(this, null), R.style.AlertDialogCustom)
                            .setTitle("Open another file")
                            .setMessage("Some files are not saved. Are you sure you want to continue?")
                            .setIcon(R.drawable.clear)
                            .setPositiveButton("Don't save", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // requestCode only appears in openFile's error toast, here as
                                    // 243.
                                    openFile(file, requestCode);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                else {
                    openFile(file, requestCode);
                }
            }
        }
    }

    /**
     * Reads the whole file into memory and hands it to the editor. file_current and the flags
     * change only when the read succeeds.
     */
    private void openFile(File file, int requestCode) {
        Toast.makeText(this, file.getName(), Toast.LENGTH_LONG).show();
        StringBuilder output = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            // readLine removes "\n", "\r" or "\r\n", and the append adds "\n" in its place. A file
            // holding "a\r\nb" therefore becomes "a\nb\n".
            while ((line = reader.readLine()) != null) { //read the entire document
                output.append(line + "\n");
            }
            reader.close();
            // Called before is_loading is set, so the save button is greyed right away.
            set_saved(true);
        } catch (IOException e) {
            Toast.makeText(this, "Error(" + Integer.toString(requestCode) + ") " + e.getMessage(), Toast.LENGTH_LONG).show();
            // The editor keeps its text and file when the read fails.
            return;
        }
        // Every line read above gets "\n" appended, so the text always ends with a
        // newline unless the file is empty. Tabs stay as they are; the backend escapes
        // them for the page.
        String text = output.toString();
        codeEditor.setText(text);
        // Set after setText. Until the editor calls onFinishedLoading, set_saved only records the
        // flag and the toolbar stays disabled.
        is_loading = true;
        disable_toolbar();
        // Later saves write to this file until save-as or "new" replaces it.
        file_current = file;
    }

    /**
     * Run launches the external app, settings opens its own screen, and source passes the editor's
     * current text to the source viewer. Every item then also goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_run:
                runInnerCore();
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_source:
                Intent intent = new Intent(this, CodeSourceActivity.class);
                intent.putExtra("source", codeEditor.getText());
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a file name and writes the editor text into the current directory (path), not into
     * file_current's folder. The suggested name is the current file's name, or "untitled.js" when
     * there is no file.
     */
    public void saveFileAs() {
        String filename = "";
        // With no current file, this makes sure the directory exists. When path is not a regular
        // file, the target is cleared again and the default name is suggested.
        if (file_current == null) {
            file_current = new File(path, "");
            if (!file_current.exists()) file_current.mkdirs();
            if (!file_current.isFile()) {
                file_current = null;
                filename = "untitled.js";
            }
        }
        else {
            filename = file_current.getName();
        }

        final LinearLayout ll = new LinearLayout(this);
        final EditText edit = new EditText(this);
        TextView path_t = new TextView(this);
        edit.setHint("filename.js");
        edit.setText(filename);
        // Shows the target directory above the name field so the user can see where the file will
        // go.
        path_t.setText(path);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(4, 4, 4, 4);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(lp);
        edit.setLayoutParams(lp);
        path_t.setLayoutParams(lp);
        ll.addView(path_t);
        ll.addView(edit);
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, null), R.style.AlertDialogCustom)
                .setMessage("Path: ")
                .setTitle("Save as")
                .setView(ll)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    // An empty field falls back to the hint, "filename.js".
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String filename = "";
                        if (edit.getText().toString().isEmpty())
                            filename = edit.getHint().toString();
                        else
                            filename = edit.getText().toString();
                        // Only one existence check is made, and the suffix goes before the
                        // extension: "main.js" becomes "main_new.js".
                        if (new File(path, filename).exists()) {
                            // When there is no dot, or the dot is the first character, the suffix
                            // goes at the end. "Makefile" becomes "Makefile_new" and ".gitignore"
                            // becomes ".gitignore_new". Saving under the current file's own name
                            // also gets the suffix, because that file exists.
                            int dot = filename.lastIndexOf('.');
                            filename = dot > 0 ? filename.substring(0, dot) + "_new" + filename.substring(dot) : filename + "_new";
                            Toast.makeText(MainActivity.this, "File already exists. Saving with '_new' suffix", Toast.LENGTH_LONG).show();
                        }
                        File file = new File(path, filename);
                        // The return value is ignored. saveFile shows its own toast on failure and
                        // sets file_current and the saved state on success.
                        saveFile(file);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //No..
                    }
                })
                .create();
        // When the name field gets focus, the dialog window is told to keep the soft keyboard
        // visible.
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    /**
     * Writes the editor's lines to the file, replacing any existing content. println ends every
     * line, including the last, with the platform line separator. file_current and the saved state
     * change only when the write and close succeed; on failure a toast says the file is not saved,
     * the document stays unsaved and false is returned.
     */
    public boolean saveFile(File new_file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new_file);
            PrintWriter writer = new PrintWriter(fos);
            for (String line :
                    codeEditor.getTextLines()) {
                writer.println(line);
            }
            writer.flush();
            writer.close();
            fos.close();
            // Only reached after the stream closes without an exception, so a failed write keeps
            // the previous target and the unsaved state.
            file_current = new_file;
            set_saved(true);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "File not saved " + new_file.getName(), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
