/*
 * Builds a dialog with one name field and three buttons: File and Folder pass the typed text to
 * onCreate with isFolder false or true, and Cancel only closes the dialog.
 */
package com.zalnolia.pocketcoderlite.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.zalnolia.pocketcoderlite.R;

/**
 * Asks for a name and whether to make a file or a folder, and hands the answer to onCreate.
 * Cancel makes nothing.
 */
public class FileCreate extends DialogFragment {
    /**
     * Must be set before File or Folder is pressed, because both click handlers call it without
     * checking for null.
     */
    public OnCreateListener onCreate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both handlers read this field only when clicked, so an empty field reaches the listener
        // as an empty string.
        final EditText name = new EditText(getActivity());
        name.setHint("name");
        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), null), R.style.AlertDialogCustom)
                .setTitle("Create")
                .setView(name)
                .setPositiveButton("File", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onCreate.onCreate(name.getText().toString(), false);
                    }
                })
                .setNeutralButton("Folder", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        onCreate.onCreate(name.getText().toString(), true);
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
