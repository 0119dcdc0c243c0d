package com.zalnolia.pocketcoderlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnolia.pocketcoderlite.ui.codeeditor.CodeSourceActivity;
import com.zalnolia.pocketcoderlite.ui.home.FirstOpenActivty;
import com.zalnolia.pocketcoderlite.ui.settings.SettingsActivity;
import com.zalnolia.pocketcoderlite.views.DetailedButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File mods = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/mods");

    /** The launcher activity, as the package manager resolves it from the manifest, starts. */
    @Test
    public void launcherActivityStarts() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstOpenActivty.class.getName(), launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertFalse(home.isFinishing());
    }

    /** One row per supported launcher; Run is enabled only for an enabled, installed app. */
    @Test
    public void supportedLaunchersAreListed() {
        Launchers.install("com.ivanpetrov.innercore");
        FirstOpenActivty home = Robolectric.buildActivity(FirstOpenActivty.class).setup().get();
        List<DetailedButton> rows = new ArrayList<>();
        collect(home.getWindow().getDecorView(), DetailedButton.class, rows);
        assertEquals(3, rows.size());
        assertEquals("InnerCore", rows.get(0).titleText);
        assertEquals("Inner Core by Ivan Petrov", rows.get(0).subtitle);
        assertTrue(rows.get(0).getButton1().isEnabled());
        assertFalse(rows.get(1).getButton1().isEnabled());
        assertFalse(rows.get(2).isEnabled());
        assertFalse(rows.get(2).getButton1().isEnabled());

        rows.get(0).getButton1().performClick();
        assertEquals("com.ivanpetrov.innercore",
                shadowOf(home).getNextStartedActivity().getComponent().getPackageName());
    }

    /** Create unzips the template, writes mod.info and opens the project in the editor. */
    @Test
    public void createMakesProjectAndOpensEditor() throws Exception {
        FirstOpenActivty home = Robolectric.buildActivity(FirstOpenActivty.class).setup().get();
        fillForm(home, "demo", "me", "a \"quoted\"\n\tmod");
        Intent editor = shadowOf(home).getNextStartedActivity();

        File project = new File(mods, "demo");
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(project, new File(editor.getStringExtra("project")));
        assertTrue(new File(project, "main.js").isFile());
        String info = new String(Files.readAllBytes(new File(project, "mod.info").toPath()));
        assertTrue(info.contains("\"name\": \"demo\""));
        assertTrue(info.contains("\"author\": \"me\""));
        assertTrue(info.contains("\"description\": \"a \\\"quoted\\\"\\u000a\\u0009mod\""));
    }

    /** A name outside the mods folder is refused and nothing is made. */
    @Test
    public void refusedNameMakesNothing() {
        FirstOpenActivty home = Robolectric.buildActivity(FirstOpenActivty.class).setup().get();
        fillForm(home, "../x", "me", "");
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(new File(mods.getParentFile(), "x").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
    }

    /** The author saved in Settings fills the home form. */
    @Test
    public void settingsAuthorFillsHomeForm() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        List<EditText> fields = new ArrayList<>();
        collect(settings.get().getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("Jane");
        settings.pause().stop().destroy();
        assertEquals("Jane", app.getSharedPreferences("appdata", Context.MODE_PRIVATE).getString("author", null));

        FirstOpenActivty home = Robolectric.buildActivity(FirstOpenActivty.class).setup().get();
        assertEquals("Jane", formFields(home).get(1).getText().toString());
    }

    /** The source screen shows its extra as selectable text. */
    @Test
    public void sourceScreenShowsSelectableText() {
        Intent intent = new Intent(app, CodeSourceActivity.class).putExtra("source", "var a = 1;\n");
        CodeSourceActivity source = Robolectric.buildActivity(CodeSourceActivity.class, intent).setup().get();
        List<TextView> texts = new ArrayList<>();
        collect(source.getWindow().getDecorView(), TextView.class, texts);
        TextView shown = null;
        for (TextView t : texts) {
            if (t.getText().toString().equals("var a = 1;\n")) shown = t;
        }
        assertTrue(shown.isTextSelectable());
        assertFalse(shown instanceof EditText);
    }

    private void fillForm(FirstOpenActivty home, String name, String author, String description) {
        List<EditText> fields = formFields(home);
        fields.get(0).setText(name);
        fields.get(1).setText(author);
        fields.get(2).setText(description);
        List<Button> buttons = new ArrayList<>();
        collect(home.getWindow().getDecorView(), Button.class, buttons);
        for (Button b : buttons) {
            if ("Create".contentEquals(b.getText())) b.performClick();
        }
    }

    private List<EditText> formFields(FirstOpenActivty home) {
        List<EditText> fields = new ArrayList<>();
        collect(home.getWindow().getDecorView(), EditText.class, fields);
        return fields;
    }

    static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
