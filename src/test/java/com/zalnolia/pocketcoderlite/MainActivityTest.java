/*
 * Drives MainActivity under Robolectric with a demo project folder in external storage, and checks
 * its toolbar, open, save, menu and drawer actions against real files. The editor is a WebView
 * whose scripts never run here. pageLoaded therefore fires the client's finished callback and the
 * bridge's _finished call by hand. A chosen file is faked by answering the FAB's activity request
 * with path, file and is_file extras. Every click or dialog answer idles the main looper, so work
 * posted to the main thread runs before the assertions.
 */
package com.zalnolia.pocketcoderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zalnolia.pocketcoderlite.editor.CodeEditor;
import com.zalnolia.pocketcoderlite.editor.CodeEditorJSInterface;
import com.zalnolia.pocketcoderlite.editor.FileBrowser;
import com.zalnolia.pocketcoderlite.ui.codeeditor.CodeSourceActivity;
import com.zalnolia.pocketcoderlite.ui.home.FirstOpenActivty;
import com.zalnolia.pocketcoderlite.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * openEditor builds a fresh activity for each test, so no test depends on another's editor state.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File project;
    private MainActivity main;
    private CodeEditor editor;

    @Before
    public void openEditor() {
        // mkdirs runs first so that the folder passed as the project extra exists when
        // MainActivity starts.
        project = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/mods/demo");
        project.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("project", project.getPath());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The editor is looked up by its layout id. Its shadow exposes the last loaded URL, the
        // WebViewClient and the registered JavaScript interfaces.
        editor = main.findViewById(R.id.highlight_view);
    }

    /** The page finishes loading and runs the queued statements, the last of them Android._finished(). */
    private void pageLoaded() {
        // The client's callback is invoked directly with the URL the editor last loaded. The code
        // answers by loading javascript: URLs, and the assertion checks which one came last.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        assertEquals("javascript:Android._finished();", shadowOf(editor).getLastLoadedUrl());
        // That javascript: URL is not executed, so the bridge method it names is called here in
        // its place.
        bridge()._finished();
        // Runs anything _finished posted to the main looper before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CodeEditorJSInterface bridge() {
        // This is the object MainActivity registered under the name Android. Casting it lets tests
        // call onReFetch and _finished as the page would.
        return (CodeEditorJSInterface) shadowOf(editor).getJavascriptInterface("Android");
    }

    private View tool(int id) {
        return main.findViewById(id);
    }

    private void click(int id) {
        tool(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog dialog() {
        // Only the newest dialog is returned, so a test answers one dialog before opening the
        // next. After ShadowAlertDialog.reset() it returns null until another dialog is shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(int button) {
        // Expects a DialogInterface button constant. Clicking runs that button's listener, and
        // idling then runs anything the listener posted.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File write(String name, String text) throws Exception {
        File file = new File(project, name);
        // Writes the text exactly, with no newline added, so the caller controls the file's
        // ending.
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** The file's text, with println's line separators read as "\n". */
    private String read(File file) throws Exception {
        // For example, "a" followed by a "\r\n" separator reads back as "a\n".
        return new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n");
    }

    /** Plays the file browser's answer to the FAB's request. */
    private void chosen(File file) {
        click(R.id.fab);
        // The request started by the FAB is taken back so its intent can be echoed in the result.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The fake answer carries the folder as path, the File object as file, and is_file set to
        // true.
        Intent data = new Intent().putExtra("path", file.getParent()).putExtra("file", file).putExtra("is_file", true);
        // The result code sent is REQUEST_CODE_FILEBROWSE, and unreadableFileLeavesEditor expects
        // that same number in its error toast.
        shadowOf(main).receiveResult(request.intent, MainActivity.REQUEST_CODE_FILEBROWSE, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user allows writing to storage. */
    private void grantStorage() {
        // Granting affects only later checks and does not answer a request already made. That is
        // why saveWritesCurrentFile also calls onRequestPermissionsResult itself.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void open(File file) {
        // Only safe with no unsaved edits, because otherwise choosing a file opens a question
        // instead of loading the page.
        chosen(file);
        pageLoaded();
    }

    /** The editor opens on the empty page, Save disabled, the default folder made, the project as path. */
    @Test
    public void editorScreenOpens() {
        // Before any file is chosen the activity loads a blank page. Both save buttons stay off
        // until that page reports it has finished.
        assertEquals("file:///android_asset/empty.html", shadowOf(editor).getLastLoadedUrl());
        assertFalse(tool(R.id.toolbar_save).isEnabled());
        assertFalse(tool(R.id.toolbar_save_as).isEnabled());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/mods").isDirectory());
        // path starts as the project extra and is the folder the file browser is later asked to
        // open.
        assertEquals(project.getPath(), main.path);
        assertTrue(main.findViewById(R.id.adView) != null && main.findViewById(R.id.fab) != null);

        pageLoaded();
        assertTrue(tool(R.id.toolbar_new).isEnabled());
        assertTrue(tool(R.id.toolbar_save_as).isEnabled());
        // Save stays off after loading because nothing has been edited yet.
        assertFalse(tool(R.id.toolbar_save).isEnabled());
    }

    /** New clears at once when saved, and asks first when there are unsaved edits. */
    @Test
    public void newClearsAndAsksWhenUnsaved() {
        pageLoaded();
        // onReFetch stands in for the page reporting an edit, after which the text counts as
        // unsaved.
        bridge().onReFetch("var a;");
        click(R.id.toolbar_new);
        assertEquals("Create new file", shadowOf(dialog()).getTitle());
        // Negative declines and keeps the text, while Positive clears it to a single empty line.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("var a;"), editor.getTextLines());
        click(R.id.toolbar_new);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(""), editor.getTextLines());

        // After another finished load the cleared text counts as saved, so New clears with no
        // dialog. reset drops the earlier dialog, so null proves none was shown.
        pageLoaded();
        ShadowAlertDialog.reset();
        click(R.id.toolbar_new);
        assertNull(dialog());
        assertEquals(Arrays.asList(""), editor.getTextLines());
    }

    /** The FAB asks the file browser for a file, which is read into the page. */
    @Test
    public void openReadsChosenFile() throws Exception {
        pageLoaded();
        click(R.id.fab);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowser.class.getName(), request.getComponent().getClassName());
        assertEquals(project.getPath(), request.getStringExtra("path"));
        // A cancelled result with no data leaves path as it was.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(project.getPath(), main.path);

        chosen(write("main.js", "var a = 1;\nvar b = 'x';\n"));
        // A chosen file loads the code editor page, and Save As stays off until that page
        // finishes.
        assertEquals("file:///android_asset/codemirror/editor.html", shadowOf(editor).getLastLoadedUrl());
        assertFalse(tool(R.id.toolbar_save_as).isEnabled());
        pageLoaded();
        assertTrue(tool(R.id.toolbar_save_as).isEnabled());
        assertFalse(tool(R.id.toolbar_save).isEnabled());
        // The loaded text keeps the file's own final newline.
        assertEquals("var a = 1;\nvar b = 'x';\n", editor.getText());
    }

    /** A tab stays a tab in the editor and in the file after Save. */
    @Test
    public void tabSurvivesOpenAndSave() throws Exception {
        File file = write("tab.js", "if (a) {\n\treturn;\n}\n");
        open(file);
        // The second line keeps its leading tab and is not expanded to spaces.
        assertEquals("\treturn;", editor.getTextLines().get(1));
        // Sending the editor's own text back marks it unsaved, so Save has an edit to write.
        bridge().onReFetch(editor.getText());
        // With permission already granted, Save writes at once with no permission request.
        grantStorage();
        click(R.id.toolbar_save);
        assertEquals("if (a) {\n\treturn;\n}\n", read(file));
    }

    /** With unsaved edits the question comes first; Cancel keeps the edits. */
    @Test
    public void openWithUnsavedEditsAsksFirst() throws Exception {
        pageLoaded();
        bridge().onReFetch("mine");
        File other = write("other.js", "theirs\n");
        // With unsaved edits, choosing a file asks first and the editor text stays as it was until
        // the question is answered.
        chosen(other);
        assertEquals("Open another file", shadowOf(dialog()).getTitle());
        assertEquals(Arrays.asList("mine"), editor.getTextLines());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("mine"), editor.getTextLines());
        // Cancelling keeps the edits unsaved, so Save stays enabled.
        assertTrue(tool(R.id.toolbar_save).isEnabled());

        chosen(other);
        // Positive discards the edits. The chosen file's text appears only after its page finishes
        // loading.
        answer(DialogInterface.BUTTON_POSITIVE);
        pageLoaded();
        assertEquals(Arrays.asList("theirs"), editor.getTextLines());
    }

    /** A file that can't be read shows the error and leaves the editor as it was. */
    @Test
    public void unreadableFileLeavesEditor() {
        pageLoaded();
        // The file was never written, so reading it fails.
        chosen(new File(project, "missing.js"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error(" + MainActivity.REQUEST_CODE_FILEBROWSE + ")"));
        // The editor keeps its single empty line, and Save As stays enabled.
        assertEquals(Arrays.asList(""), editor.getTextLines());
        assertTrue(tool(R.id.toolbar_save_as).isEnabled());
    }

    /** An edit in the page reaches Java and enables Save. */
    @Test
    public void editMarksUnsaved() {
        pageLoaded();
        bridge().onReFetch("var a;\nvar b;");
        assertFalse(main.is_saved());
        assertTrue(tool(R.id.toolbar_save).isEnabled());
        // The page's text is split on newlines into one entry per line.
        assertEquals(Arrays.asList("var a;", "var b;"), editor.getTextLines());
    }

    /** Save writes the open file; with no file it opens Save As. */
    @Test
    public void saveWritesCurrentFile() throws Exception {
        pageLoaded();
        bridge().onReFetch("draft");
        // With no file open, Save falls through to the Save as dialog.
        click(R.id.toolbar_save);
        assertEquals("Save as", shadowOf(dialog()).getTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);

        File file = write("main.js", "old\n");
        chosen(file);
        // The draft from before is still unsaved, so opening the file asks first, and Positive
        // discards the draft.
        answer(DialogInterface.BUTTON_POSITIVE);
        pageLoaded();
        bridge().onReFetch("new1\nnew2");
        // Storage permission has not been granted yet, so Save asks for it and leaves the file
        // untouched for now.
        click(R.id.toolbar_save);
        assertEquals("old\n", read(file));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        grantStorage();
        // A granted result for MY_PERMISSIONS_REQUEST_WRITE_STORAGE completes the pending save.
        // "new1\nnew2" is written as "new1\nnew2\n", with a trailing newline added.
        main.onRequestPermissionsResult(MainActivity.MY_PERMISSIONS_REQUEST_WRITE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("new1\nnew2\n", read(file));
        assertEquals("File saved main.js", ShadowToast.getTextOfLatestToast());
        assertTrue(main.is_saved());

        // Moving the project folder away means the open file's path no longer exists. The next
        // Save therefore fails, and the editor stays unsaved.
        project.renameTo(new File(project.getParentFile(), "moved"));
        bridge().onReFetch("new3");
        click(R.id.toolbar_save);
        assertEquals("File not saved main.js", ShadowToast.getTextOfLatestToast());
        assertFalse(main.is_saved());
    }

    /** Save As suggests untitled.js in the current folder and writes it; empty means filename.js. */
    @Test
    public void saveAsWritesNamedFile() throws Exception {
        pageLoaded();
        bridge().onReFetch("var a;");
        click(R.id.toolbar_save_as);
        // The Save As view is a LinearLayout: child 0 shows the target folder, and child 1 is the
        // editable name, prefilled with untitled.js.
        LinearLayout form = (LinearLayout) shadowOf(dialog()).getView();
        assertEquals(project.getPath(), ((TextView) form.getChildAt(0)).getText().toString());
        assertEquals("untitled.js", ((EditText) form.getChildAt(1)).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The new file is written into the project folder with a trailing newline added to the
        // text.
        assertEquals("var a;\n", read(new File(project, "untitled.js")));

        bridge().onReFetch("var b;");
        click(R.id.toolbar_save_as);
        ((EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(1)).setText("");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(project, "filename.js").isFile());
    }

    /** An existing name gets "_new" before its extension. */
    @Test
    public void saveAsOverExistingNameKeepsExtension() throws Exception {
        File file = write("main.js", "old\n");
        open(file);
        bridge().onReFetch("changed");
        click(R.id.toolbar_save_as);
        // main.js already exists, so accepting the dialog as filled writes main_new.js and leaves
        // the original unchanged.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("changed\n", read(new File(project, "main_new.js")));
        assertEquals("old\n", read(file));
    }

    /** Run starts Inner Core by its launch intent. */
    @Test
    public void runStartsInnerCore() {
        // Registering a launcher activity for this package lets its launch intent resolve.
        Launchers.install("com.zhekasmirnov.innercore");
        // clickMenuItem runs the activity's options-menu handler as if the Run entry had been
        // tapped.
        shadowOf(main).clickMenuItem(R.id.action_run);
        assertEquals("com.zhekasmirnov.innercore", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Without Inner Core, Run says so. */
    @Test
    public void runWithoutInnerCoreToasts() {
        shadowOf(main).clickMenuItem(R.id.action_run);
        // This package was never registered in this test, so no launch intent exists and nothing
        // starts.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Inner core is not installed"));
    }

    /** Settings opens the settings screen. */
    @Test
    public void settingsOpensSettingsScreen() {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Source opens the source screen with the editor's text. */
    @Test
    public void sourceOpensWithEditorText() {
        pageLoaded();
        bridge().onReFetch("var a;\nvar b;");
        shadowOf(main).clickMenuItem(R.id.action_source);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CodeSourceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("var a;\nvar b;\n", intent.getStringExtra("source"));
    }

    /** The drawer's Home, About, Privacy and Docs; Home asks first when unsaved. */
    @Test
    public void drawerItems() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // About starts FirstOpenActivty, Privacy starts an ACTION_VIEW intent, Docs opens the
        // documentation site, and Tools starts nothing.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertEquals(FirstOpenActivty.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        nav.getMenu().performIdentifierAction(R.id.nav_doc, 0);
        assertEquals("https://docs.mineprogramming.org", shadowOf(main).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_tools, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        pageLoaded();
        bridge().onReFetch("unsaved");
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals("Quit to project home", shadowOf(dialog()).getTitle());
        // The activity stays open until the question is answered.
        assertFalse(main.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** The UI helpers build their views at the sizes they set. */
    @Test
    public void uiHelpersBuildViews() {
        // generateToolButton sets the width to 96 and puts the icon on top. Index 1 of
        // getCompoundDrawables is the top drawable, and its intrinsic width is 64.
        Button tool = main.generateToolButton("Tip", R.drawable.new_file);
        assertEquals(96, tool.getLayoutParams().width);
        assertEquals(64, tool.getCompoundDrawables()[1].getIntrinsicWidth());
        Button button = main.generateButton("Open", R.drawable.folder);
        assertEquals("Open", button.getText().toString());
        // generateButton puts its icon on the left, at index 0, with bounds 96 wide.
        assertEquals(96, button.getCompoundDrawables()[0].getBounds().width());
        // The vertical separator is 4 high and the horizontal one is 4 wide.
        assertEquals(4, main.generateVSep().getLayoutParams().height);
        assertEquals(4, main.generateHSep().getLayoutParams().width);
    }
}
