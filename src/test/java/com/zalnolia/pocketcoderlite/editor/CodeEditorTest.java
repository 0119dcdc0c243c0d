/*
 * Robolectric tests of CodeEditor: one checks the Java-side copy of the text, the page the view
 * loads, and the statements the codemirror backend builds for that text. The other gets the
 * "Android" bridge object the page would call and calls it directly, recording each listener
 * callback as a string. JUnit builds a new test instance per test method, so each test gets its
 * own editor.
 */
package com.zalnolia.pocketcoderlite.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CodeEditorTest {
    private final CodeEditor editor = new CodeEditor(RuntimeEnvironment.getApplication());

    /** The Java copy of the text, and the codemirror statements that fill the page. */
    @Test
    public void textAndBackendStatements() {
        // In Java source this text is: "var a = 'it\'s';", a newline, a tab, "b();" and a trailing
        // newline.
        editor.setText("var a = 'it\\'s';\n\tb();\n");
        // The trailing newline adds no empty third line, yet getText below gives it back, so the
        // line list and the full text are kept in step on both ends.
        assertEquals(Arrays.asList("var a = 'it\\'s';", "\tb();"), editor.getTextLines());
        assertEquals("var a = 'it\\'s';\n\tb();\n", editor.getText());
        assertEquals("file:///android_asset/codemirror/editor.html", shadowOf(editor).getLastLoadedUrl());

        // Each line becomes one appendCode call wrapped in single quotes. The backslash and the
        // quote already in the text are escaped again, so it\'s turns into it\\\'s in the script.
        // The tab is written as \t, and a last Android._finished() call is added.
        assertArrayEquals(new String[]{
                "appendCode('var a = \\'it\\\\\\'s\\';');\n",
                "appendCode('\\tb();');\n",
                "Android._finished();"}, CodeEditorBackend.codemirror.setText(editor.getText()));
    }

    /** Each bridge call of the page reaches the listener, or the screen for showToast. */
    @Test
    public void bridgeReachesListener() {
        final List<String> events = new ArrayList<>();
        editor.setEventListener(new CodeEditorEventListener() {
            @Override
            public void onFinishedLoading(CodeEditor instance) {
                events.add("finished");
            }

            @Override
            public void onProgress(CodeEditor instance, int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onChange(CodeEditor instance) {
                events.add("change " + instance.getTextLines());
            }
        });
        // The name must match the object the page calls, as in the Android._finished() statement
        // above.
        CodeEditorJSInterface bridge = (CodeEditorJSInterface) shadowOf(editor).getJavascriptInterface("Android");
        bridge._finished();
        // Progress counts up by one per call: the first gives 1, the second 2.
        bridge._progress();
        bridge._progress();
        // No text was set in this test, so the change is reported with an empty line list.
        // onReFetch then splits "x\ny" into two lines before it fires a change.
        bridge._change();
        bridge.onReFetch("x\ny");
        bridge.showToast("hello");
        assertEquals(Arrays.asList("finished", "progress 1", "progress 2", "change []", "change [x, y]"), events);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // After this call the line list equals the given array.
        bridge.onChange(new String[]{"x", "y2", "z"}, 1, 3);
        assertEquals(Arrays.asList("x", "y2", "z"), editor.getTextLines());
        // Errors reach the screen as a toast, the same way showToast does.
        bridge.onError("boom");
        assertEquals("boom", ShadowToast.getTextOfLatestToast());
    }
}
