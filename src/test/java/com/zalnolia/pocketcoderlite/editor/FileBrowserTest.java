/*
 * Robolectric tests of the FileBrowser activity, run against a small tree written under the
 * emulated external storage before each test. Each test starts the activity with a "path" extra
 * and reads the listing as the texts of the buttons in main_scroll. It then taps rows,
 * long-presses them, or presses dialog buttons, and idles the main looper so the work those clicks
 * post has run. Results are checked on disk, in the listing, in the shown path and in the
 * activity's result intent. One test starts from MainActivity's fab and goes all the way to the
 * loaded editor text.
 */
package com.zalnolia.pocketcoderlite.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnolia.pocketcoderlite.MainActivity;
import com.zalnolia.pocketcoderlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
    /**
     * The emulated external storage folder; upStopsAtStorageRoot uses it as the top the browser
     * never climbs past.
     */
    private File root;
    /**
     * Most tests list this folder.
     */
    private File mods;
    private FileBrowser browser;

    @Before
    public void fillFolder() throws Exception {
        root = Environment.getExternalStorageDirectory();
        // mkdirs below also creates this folder and its parents. The tree is folder a holding
        // inner.js, then b.js, c.png (three raw bytes, not text) and d.txt.
        mods = new File(root, "games/com.mojang/mods");
        new File(mods, "a").mkdirs();
        Files.write(new File(mods, "a/inner.js").toPath(), "inner\n".getBytes());
        Files.write(new File(mods, "b.js").toPath(), "var b;\n".getBytes());
        Files.write(new File(mods, "c.png").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(mods, "d.txt").toPath(), "notes\n".getBytes());
    }

    private FileBrowser start(Intent intent) {
        // setup() runs create, start and resume, so the rows exist before any assert. The activity
        // is kept for the helpers below.
        browser = Robolectric.buildActivity(FileBrowser.class, intent).setup().get();
        return browser;
    }

    private FileBrowser start(File folder) {
        // The path extra ends with a separator, unlike File.getPath().
        return start(new Intent(RuntimeEnvironment.getApplication(), FileBrowser.class)
                .putExtra("path", folder.getPath() + "/"));
    }

    private List<String> rows() {
        LinearLayout list = browser.findViewById(R.id.main_scroll);
        List<String> names = new ArrayList<>();
        // Every child of main_scroll is taken to be a Button, in display order, "..." included.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private Button row(String name) {
        LinearLayout list = browser.findViewById(R.id.main_scroll);
        // A missing name gives index -1, and getChildAt then returns null, so the caller's click
        // fails at once.
        return (Button) list.getChildAt(rows().indexOf(name));
    }

    private void tap(String name) {
        row(name).performClick();
        // Runs main-looper tasks due within 100 ms, so work the click posts, even with a short
        // delay, is done before the test reads the listing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private AlertDialog options(String name) {
        row(name).performLongClick();
        // A long press opens the options dialog; it is read back as the latest dialog shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs pending tasks, such as a follow-up dialog the button opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String shownPath() {
        return ((TextView) browser.findViewById(R.id.text_path)).getText().toString();
    }

    /** "..." first, then the entries sorted, each but "..." with its icon. */
    @Test
    public void listsFolderSorted() {
        start(mods);
        assertEquals(Arrays.asList("...", "a", "b.js", "c.png", "d.txt"), rows());
        // Index 0 is the left drawable: "..." has none, and each other row has a 48-wide icon.
        assertNull(row("...").getCompoundDrawables()[0]);
        for (String name : Arrays.asList("a", "b.js", "c.png", "d.txt")) {
            assertEquals(48, row(name).getCompoundDrawables()[0].getIntrinsicWidth());
        }
    }

    /** Tapping a folder lists it. */
    @Test
    public void tapFolderEntersIt() {
        start(mods);
        tap("a");
        assertEquals(Arrays.asList("...", "inner.js"), rows());
        // After entering a folder, the shown path has no trailing separator.
        assertEquals(mods.getPath() + "/a", shownPath());
    }

    /** "..." lists the absolute parent folder. */
    @Test
    public void upListsAbsoluteParent() {
        start(new File(mods, "a"));
        tap("...");
        // Going up shows the parent with a trailing separator.
        assertEquals(mods.getPath() + "/", shownPath());
        assertEquals(Arrays.asList("...", "a", "b.js", "c.png", "d.txt"), rows());
    }

    /** "..." at the storage root leaves the listing as it is. */
    @Test
    public void upStopsAtStorageRoot() {
        start(root);
        List<String> before = rows();
        // Two taps show that the listing also stays put when it is already at the root.
        tap("...");
        tap("...");
        assertEquals(root.getPath() + "/", shownPath());
        assertEquals(before, rows());
    }

    /** Tapping a .js file returns it to MainActivity, which reads it. */
    @Test
    public void tapScriptReturnsItToEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting the path makes the fab's request start here. The intent MainActivity started is
        // then reused to launch the browser, so its extras come from MainActivity itself.
        main.path = mods.getPath() + "/";
        main.findViewById(R.id.fab).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        start(request);
        tap("b.js");

        assertTrue(browser.isFinishing());
        Intent result = shadowOf(browser).getResultIntent();
        assertTrue(result.getBooleanExtra("is_file", false));
        assertEquals(new File(mods, "b.js"), result.getSerializableExtra("file"));
        // Hands the browser's result back to MainActivity, which then loads the chosen file into
        // its editor.
        shadowOf(main).receiveResult(request, shadowOf(browser).getResultCode(), result);
        CodeEditor editor = main.findViewById(R.id.highlight_view);
        assertEquals("var b;\n", editor.getText());
    }

    /** Create asks a name and makes a file or a folder; Cancel makes nothing. */
    @Test
    public void createMakesFileAndFolder() {
        start(mods);
        String[] names = {"e.js", "f", "g.js"};
        // Paired by index: Positive makes file e.js, Neutral makes folder f, Negative cancels
        // g.js.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < names.length; i++) {
            browser.findViewById(R.id.btn_create).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(names[i]);
            answer(dialog, buttons[i]);
        }
        assertTrue(new File(mods, "e.js").isFile());
        assertTrue(new File(mods, "f").isDirectory());
        assertFalse(new File(mods, "g.js").exists());
        // The listing is refreshed and sorted again after each creation, so f comes after the
        // files.
        assertEquals(Arrays.asList("...", "a", "b.js", "c.png", "d.txt", "e.js", "f"), rows());
    }

    /** The options dialog previews a folder's content, a .png and a text file. */
    @Test
    public void optionsDialogPreviews() {
        start(mods);
        AlertDialog dialog = options("a");
        // Long-pressing a folder opens a dialog titled "Edit File". Its preview reads "Content:"
        // followed by one entry per line.
        assertEquals("Edit File", shadowOf(dialog).getTitle());
        assertEquals("Content:\ninner.js\n", previewText(dialog));
        // A .png is previewed as the image itself, with no scroll view around it.
        assertTrue(shadowOf(options("c.png")).getView() instanceof ImageView);

        // reset clears the record of shown dialogs, so the dialog read next is the one the tap
        // opens. Tapping a file that is not .js shows its name as the message and its text as a
        // preview.
        ShadowAlertDialog.reset();
        tap("d.txt");
        assertEquals("d.txt", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("notes\n", previewText(ShadowAlertDialog.getLatestAlertDialog()));
    }

    private String previewText(AlertDialog dialog) {
        // A text preview is a ScrollView whose first child is a TextView.
        View preview = ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        return ((TextView) preview).getText().toString();
    }

    private void rename(String from, String to) {
        // Neutral in the options dialog opens the Rename dialog.
        answer(options(from), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(to);
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Rename from the options dialog. */
    @Test
    public void renameFromOptions() {
        start(mods);
        rename("b.js", "z.js");
        assertTrue(new File(mods, "z.js").isFile());
        // b.js is gone, and z.js sorts last.
        assertEquals(Arrays.asList("...", "a", "c.png", "d.txt", "z.js"), rows());
    }

    /** The new name is trimmed. */
    @Test
    public void renameTrimsName() {
        start(mods);
        // The leading and trailing spaces are dropped, so the file is named y.js.
        rename("b.js", "  y.js ");
        assertTrue(new File(mods, "y.js").isFile());
    }

    /** Delete removes a folder with all it holds. */
    @Test
    public void deleteRemovesFolder() {
        start(mods);
        // Negative in the options dialog opens a delete confirmation rather than deleting at once.
        answer(options("a"), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete a?", shadowOf(confirm).getMessage());
        answer(confirm, DialogInterface.BUTTON_POSITIVE);
        // a still held inner.js, so the delete also removes what a folder holds.
        assertFalse(new File(mods, "a").exists());
        assertEquals(Arrays.asList("...", "b.js", "c.png", "d.txt"), rows());
    }

    /** Close and Back return the current folder as a non-file result. */
    @Test
    public void closeAndBackReturnFolder() {
        // One round uses the Close button and one uses Back, each on a newly built activity.
        // Entering a first makes the result path mods/a.
        for (boolean back : new boolean[]{false, true}) {
            start(mods);
            tap("a");
            if (back) browser.onBackPressed();
            else browser.findViewById(R.id.btn_close).performClick();
            Intent result = shadowOf(browser).getResultIntent();
            assertTrue(browser.isFinishing());
            // The default is true, so this passes only if the browser put false in the result.
            assertFalse(result.getBooleanExtra("is_file", true));
            assertEquals(mods.getPath() + "/a", result.getStringExtra("path"));
        }
    }
}
