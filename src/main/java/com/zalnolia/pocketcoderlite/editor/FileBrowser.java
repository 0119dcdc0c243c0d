/*
 * Lets the user browse folders on external storage, starting from a path passed by the caller or a
 * fixed default under the storage root. loadFolder rebuilds one button per entry and records the
 * folder it listed in the path field, which every later create, rename, delete and navigation step
 * builds on. Tapping a folder opens it, "..." moves up one level, and tapping a .js file returns
 * that file to the caller. Other files and long presses open a dialog with a preview and Rename
 * and Delete actions. Closing or going back returns the current folder with is_file false.
 */
package com.zalnolia.pocketcoderlite.editor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalnolia.pocketcoderlite.MainActivity;
import com.zalnolia.pocketcoderlite.R;
import com.zalnolia.pocketcoderlite.util.WrappedDrawable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public class FileBrowser extends AppCompatActivity {
    /**
     * Holds the "..." button followed by one button per entry, rebuilt by loadFolder on every
     * listing.
     */
    LinearLayout filelist;
    /**
     * Folder currently listed; it may or may not end in "/", so every path builder below checks
     * for the slash.
     */
    String path = "";
    /**
     * Storage root, where the "..." button stops going up.
     */
    String  internal_path = "";
    TextView tv_path;
    ScrollView scrollView;
    String[] files;
    Drawable icon_file, icon_folder, background;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_filebrowser);
        // The null check lets a layout without an ad view still open the browser.
        AdView mAdView = findViewById(R.id.adView);
        if (mAdView != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        icon_file = getResources().getDrawable(R.drawable.new_file, null);
        icon_folder = getResources().getDrawable(R.drawable.folder, null);
        background = getResources().getDrawable(R.drawable.button_toolbar, null);
        // Returns the current folder with is_file false, the same extras that onBackPressed sends.
        this.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("path", path);
                data.putExtra("file", new File(path));
                data.putExtra("is_file", false);
                setResult(MainActivity.REQUEST_CODE_FILEBROWSE, data);
                finishActivity(MainActivity.REQUEST_CODE_FILEBROWSE);
                finish();
            }
        });
        this.findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileCreate fc = new FileCreate();
                fc.show(getSupportFragmentManager(), "");
                // Creation runs in createInFolder against whatever folder is current when the
                // callback fires.
                fc.onCreate = new OnCreateListener() {
                    @Override
                    public void onCreate(String name, boolean isFolder) {
                        createInFolder(name, isFolder);
                    }
                };
            }
        });
        tv_path = this.findViewById(R.id.text_path);
        filelist = this.findViewById(R.id.main_scroll);
        scrollView = this.findViewById(R.id.main_scroll_parent);
        internal_path = Environment.getExternalStorageDirectory().toString();
        path = internal_path + "/games/com.mojang/mods/";

        // A non-null path extra from the caller replaces the default start folder.
        String new_path = getIntent().getStringExtra("path");
        if (new_path != "" && new_path != null) {
            path = new_path;
        }

        loadFolder(path);
    }

    /**
     * A folder is made with mkdirs, so missing parents are created too. A file is joined with
     * exactly one slash, so "/a/b" and "/a/b/" with "x.js" both give "/a/b/x.js". Failures are
     * only printed, and the listing is reloaded either way.
     */
    void createInFolder(String name, boolean isFolder){
        if (isFolder) {
            new File(path + "/" + name + "/").mkdirs();
        }else {
            File file;
            try {
                if (!path.endsWith("/")){
                    file = new File(path + "/" + name);
                } else{
                    file = new File(path + name);
                }
                file.createNewFile();
                // createNewFile returns false without an exception when the file already exists,
                // and the toast still shows the path.
                Toast.makeText(this, file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        loadFolder(path);
    }

    /**
     * The parameter shadows the field, and the field is only updated at the end. When listFiles
     * returns null, for example for an unreadable path, the method returns early: the label shows
     * the new path, only "..." is listed, and the path field keeps the old folder.
     */
    private void loadFolder(String path){
        tv_path.setText(path);
        filelist.removeAllViews();
        // "..." comes first, has no icon, and passes isfile false, so a tap goes to
        // onItemSelected's navigation branch.
        filelist.addView(generateListButton("...", null, false));

        File[] files = new File(path).listFiles();

        if (files == null) {
            return;
        }

        // File sorts by its pathname string, so folders and files are mixed in one case-sensitive
        // order.
        Arrays.sort(files);
        for(File file : files){
            // An OutOfMemoryError while building an entry drops only that entry, and the loop
            // carries on.
            try{
                if(file.isDirectory()){
                    // Every icon is wrapped to 48 by 48 bounds so rows line up.
                    filelist.addView(generateListButton(file.getName(),  new WrappedDrawable(getResources().getDrawable(R.drawable.folder_small,null), 0, 0, 48, 48), false));}
                else{
                    if (file.getName().endsWith(".js")) {
                        filelist.addView(generateListButton(file.getName(), new WrappedDrawable(getResources().getDrawable(R.drawable.new_file_small, null), 0,0,48,48), true));
                    } else if(file.getName().endsWith(".png")) {
                        // A .png is shown with its own image as the icon; createFromPath gives
                        // null when it can't decode the file, and turning off bitmap filtering
                        // keeps pixel edges sharp when the image is scaled.
                        Drawable icon = Drawable.createFromPath(file.getAbsolutePath());
                        if (icon != null){
                            icon.setFilterBitmap(false);
                            filelist.addView(generateListButton(file.getName(), new WrappedDrawable(icon,0,0,48,48), true));
                        }else {
                            // If even the fallback image runs out of memory, the entry is left out
                            // of the list.
                            Drawable fallback = null;
                            try {
                                fallback = getResources().getDrawable(R.drawable.mountain, null);
                            }catch (OutOfMemoryError e){
                                continue;
                            }
                            filelist.addView(generateListButton(file.getName(), new WrappedDrawable(fallback,0,0,48,48), true));
                        }
                    } else {
                        filelist.addView(generateListButton(file.getName(), new WrappedDrawable(getResources().getDrawable(R.drawable.file_small, null),0,0,48,48), true));
                    }
                }

            } catch (OutOfMemoryError e){

            }
        }
        // A new listing starts scrolled to the top-left corner.
        scrollView.setScrollY(0);
        scrollView.setScrollX(0);
        this.path = path;
    }

    /**
     * File taps only act on .js names and return the file resolved in the current folder with
     * is_file true. Folder taps either go up for "..." or descend into the named folder.
     */
    public void onItemSelected(String item, boolean isfile){
        if(isfile){
            if (item.endsWith(".js")) {
                Intent data = new Intent();
                data.putExtra("path", path);
                data.putExtra("file", new File(path,item));
                data.putExtra("is_file", true);
                setResult(MainActivity.REQUEST_CODE_FILEBROWSE, data);
                finishActivity(MainActivity.REQUEST_CODE_FILEBROWSE);
                finish();
            }
       } else{
           //Handle ... button
           if (item.equals("...")) {
               // "..." goes up one level by dropping the last path segment and rejoining the rest
               // with trailing slashes. At the storage root it leaves the listing as it is.
               if (!new File(path).equals(new File(internal_path))) {
                   // For "/sdcard/games/", split gives ["", "sdcard", "games"], since trailing
                   // empty strings are dropped. Dropping the last entry leaves ["", "sdcard"],
                   // which rejoins as "/sdcard/".
                   String[] hierarchy = path.split("/");
                   String[] target = Arrays.copyOf(hierarchy, hierarchy.length -1);
                   String newpath = path.startsWith("/") ? "/" : "";
                   for (String s : target){
                       if (!s.equals("")) {
                           newpath += s + "/";
                       }
                   }
                   loadFolder(newpath);
               }
               return;
           }
           // Adds exactly one slash between folder and name before listing the child.
           if(path.endsWith("/"))
               loadFolder(path + item);
           else
               loadFolder(path + "/" + item);
       }
    }

    /**
     * Builds a 100 px high row whose tap runs onItemSelected with this row's text and kind. A long
     * press opens the file dialog. Files not ending in .js get their tap replaced, so a tap also
     * opens the dialog.
     */
    public Button generateListButton(String text, Drawable icon, boolean isfile) {
        Button button = new Button(this);
        button.setText(text);
        button.setBackground(getResources().getDrawable(R.drawable.button_toolbar, null));
        button.setCompoundDrawablePadding(8);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
        button.setPadding(8,8,8,8);
        button.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A Handler made this way posts to the current thread's looper, so the selection
                // runs on the same thread 100 ms after the tap.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onItemSelected(text, isfile);
                    }
                }, 100);
            }
        });
        button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                fileLongPress(((Button) v).getText().toString(), isfile);

                return true;
            }
        });
        if (isfile) {
            if (!text.endsWith(".js")) {
                // A view holds one click listener, so this replaces the selection listener set
                // above.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        fileLongPress(((Button) v).getText().toString(), isfile);
                    }
                });
            }
        }
        return button;
    }

    /**
     * Picks a preview by type: a folder lists its entry names, a .png shows its image, and
     * text-like extensions show the file's contents. Any other file opens the dialog with no
     * preview. Rename and Delete both act on the name joined to the current folder.
     */
    public void fileLongPress(String filename, boolean isfile){
        String pathbuilt = path.endsWith("/") ? path + filename : path + "/" + filename;
        File specFile = new File(pathbuilt);
        View msgview = null;

        if (specFile.isDirectory()) {
            String content = "Content:\n";
            // list() can return null, for example for an unreadable folder; the preview then shows
            // only the heading.
            String[] dirfiles = specFile.list();
            for(String file : dirfiles != null ? dirfiles : new String[0]){
                content += file + "\n";
            }
            TextView msg = new TextView(FileBrowser.this);
            msg.setText(content);
            msgview = new ScrollView(FileBrowser.this){
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Caps the preview's height at 400 px while letting it be shorter; longer
                    // content scrolls.
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
                }
            };
            ((ScrollView)msgview).addView(msg);
        } else if (specFile.getName().endsWith(".png")){
            ImageView imageView = new ImageView(FileBrowser.this);
            imageView.setMinimumWidth(256);
            imageView.setMinimumHeight(256);

            // If the image can't be decoded, the dialog shows an empty view at least 256 by 256.
            Drawable image = Drawable.createFromPath(specFile.getAbsolutePath());
            if (image != null) {
                image.setFilterBitmap(false);
                imageView.setImageDrawable(new WrappedDrawable(image, 0, 0, 256,256));
            }
            msgview = imageView;
        } else if (specFile.getName().endsWith(".js") || specFile.getName().endsWith(".json") || specFile.getName().endsWith(".txt") || specFile.getName().endsWith(".config") || specFile.getName().endsWith(".info")) {
            StringBuilder text = new StringBuilder();

            try {
                // The whole file is read with each line ending in "\n". An IOException keeps
                // whatever was read before it.
                BufferedReader br = new BufferedReader(new FileReader(specFile));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            }
            catch (IOException e) {
            }

            TextView msg = new TextView(FileBrowser.this);
            msg.setText(text);
            msgview = new ScrollView(FileBrowser.this){
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
                }
            };
            ((ScrollView)msgview).addView(msg);
        }

        ContextThemeWrapper ctw = new ContextThemeWrapper(FileBrowser.this, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw, R.style.AlertDialogCustom);
        // The positive button is the one labelled Cancel; Rename is the neutral button and Delete
        // the negative one.
        builder.setTitle("Edit File")
                .setMessage(filename)
                .setIcon(R.drawable.folder)
                .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onRenamePressed(filename, isfile);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDeletePressed(filename, isfile);
                        dialog.cancel();
                    }
                });
        if (msgview != null)
            builder.setView(msgview);
        builder.show();
    }

    /**
     * Asks for confirmation first; only the dialog's Delete button removes anything, then reloads
     * the current folder.
     */
    void onDeletePressed(String filename, boolean isfile){
        new AlertDialog.Builder( new ContextThemeWrapper(FileBrowser.this, null), R.style.AlertDialogCustom)
                .setTitle("Delete File/Folder")
                .setMessage("Are you sure you want to delete " + filename + "?")
                .setIcon(R.drawable.delete)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String pathbuilt = path.endsWith("/") ? path + filename : path + "/" + filename;
                        File specFile = new File(pathbuilt);
                        // deleteFolder empties a folder but leaves the folder itself; the delete
                        // below then removes the empty folder or the plain file.
                        deleteFolder(specFile);
                        if (specFile.exists())
                            specFile.delete();
                        loadFolder(path);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Works depth-first: each subfolder is emptied by the recursive call before its own delete.
     * Failed deletes are ignored, and a plain file passed in is left alone.
     */
    void deleteFolder(File specFile){
        if (specFile.isDirectory()) {
            String[] dirfiles = specFile.list();
            for (int i = 0; dirfiles != null && i < dirfiles.length; i++) {
                File myFile = new File(specFile, dirfiles[i]);
                if (myFile.isDirectory()) {
                    deleteFolder(myFile);
                }
                myFile.delete();
            }
        }
    }

    /**
     * The new name is trimmed and resolved in the current folder; the rename runs only if the old
     * entry exists, and its result is not checked. The listing is reloaded afterwards.
     */
    void onRenamePressed(String filename, boolean isfile){
        EditText editText = new EditText(FileBrowser.this);
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(FileBrowser.this, null), R.style.AlertDialogCustom)
                .setMessage(filename)
                .setTitle("Rename")
                .setView(editText)
                .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            File oldFile = new File(path, filename);
                            String trimmed = editText.getText().toString().trim();
                            File newFile = new File(path, trimmed);
                            if (oldFile.exists()) {
                                oldFile.renameTo(newFile);
                            }
                            loadFolder(path);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // Asks for the soft keyboard to show on the dialog's window once the name field gains
        // focus.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Sends the same result as the close button, then the default back handling finishes the
        // activity.
        Intent data = new Intent();
        data.putExtra("path", path);
        data.putExtra("file", new File(path));
        data.putExtra("is_file", false);
        setResult(MainActivity.REQUEST_CODE_FILEBROWSE, data);
        super.onBackPressed();
    }
}
