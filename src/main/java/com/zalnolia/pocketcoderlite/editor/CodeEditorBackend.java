package com.zalnolia.pocketcoderlite.editor;

/**
 * One editor page per backend. setText returns the JavaScript statements that fill that page, in
 * run order.
 */
public abstract class CodeEditorBackend {
    public static CodeEditorBackend codemirror = new CodeEditorBackend(){

        @Override
        public String[] setText(String code) {
            // "a\n\n" yields appendCode calls for "a" and "". The extra array slot is for the
            // closing bridge call.
            String[] lines = splitLines(code);
            String[]tasks = new String[lines.length + 1];
            int   i  = 0;
            for(String line : lines){
                // escape the line so it stays inside the JS string literal; a raw tab does not
                // survive a javascript: URL, so it is written as \t
                tasks[i] = String.format("appendCode('%s');\n", line.replace("\\", "\\\\").replace("'", "\\'").replace("\t", "\\t"));
                System.out.println(tasks[i]);
                i++;
            }
            // Last statement tells the Java side the text is loaded.
            tasks[i] = "Android._finished();";
            return tasks;
        }

        @Override
        public String getEditorPath() {
            return "file:///android_asset/codemirror/editor.html";
        }

        @Override
        public String getName() {
            return "CodeMirror";
        }
    };

    public static CodeEditorBackend ace = new CodeEditorBackend(){

        @Override
        public String[] setText(String code) {
            return null;
        }

        @Override
        public String getEditorPath() {
            return "file:///android_asset/ace/editor.html";
        }

        @Override
        public String getName() {
            return "Ace";
        }
    };

    /**
     * One final "\n" ends the last line, so "x\n" gives ["x"], "x\n\n" gives ["x", ""] and an
     * empty string gives [""]. The page and the Java copy both split text this way.
     */
    static String[] splitLines(String code) {
        return (code.endsWith("\n") ? code.substring(0, code.length() - 1) : code).split("\n", -1);
    }

    public abstract String[] setText(String code);
    public abstract String getEditorPath();
    public abstract String getName();
}
