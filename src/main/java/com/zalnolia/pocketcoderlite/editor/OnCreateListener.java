package com.zalnolia.pocketcoderlite.editor;

/**
 * Receives the answer of the FileCreate dialog.
 */
public interface OnCreateListener {
    void onCreate(String name, boolean isFolder);
}
