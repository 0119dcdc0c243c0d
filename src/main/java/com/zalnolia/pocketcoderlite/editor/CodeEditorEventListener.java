/*
 * Editor callbacks with empty defaults; subclasses override only the events they need.
 */
package com.zalnolia.pocketcoderlite.editor;

public abstract class CodeEditorEventListener {
    public void onFinishedLoading(CodeEditor instance){};
    public void onProgress(CodeEditor instance, int progress){}
    public void onChange(CodeEditor instance){};
}
