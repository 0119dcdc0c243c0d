/*
 * Hosts a JavaScript code editor page in a WebView and exposes a bridge object to it as "Android".
 * Page callbacks reach the bridge, which passes them to this view and then to the listener.
 * setText reloads the page and queues the backend's statements to run when loading finishes, while
 * getText reads the line list the bridge keeps in Java.
 */
package com.zalnolia.pocketcoderlite.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CodeEditor extends WebView {
    public CodeEditorJSInterface jsInterface;
    public CodeEditorEventListener listener;
    public String filepath = "";
    /**
     * Shared static instance; it sets both the page URL and the statements that setText queues, so
     * change it before loading any text.
     */
    public CodeEditorBackend backend = CodeEditorBackend.codemirror;

    public CodeEditor(Context context) {
        super(context);
        init(context);
    }

    public CodeEditor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CodeEditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void init(Context context){
        setWebViewClient(new WebViewClient());
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());

        // Hide the zoom buttons on the webview
        getSettings().setDisplayZoomControls(false);
        // Enable Hardware acceleration
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setBackgroundColor(Color.TRANSPARENT); // make webview transparent
        // Each override keeps the bridge's own behaviour, then hands the event to this view, whose
        // methods pass it on to the listener.
        jsInterface = new CodeEditorJSInterface(getContext()){
            @Override
            public void onFinishedLoading() {
                super.onFinishedLoading();
                CodeEditor.this.onFinishedLoading();
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);
                CodeEditor.this.onProgress(progress);
            }

            @Override
            public void onChange() {
                super.onChange();
                CodeEditor.this.onChange();
            }
        };
        // The page reaches the bridge as the global Android, for example the Android._finished()
        // call that ends setText's statements.
        addJavascriptInterface(jsInterface, "Android");

        loadEditor();
    }

    /**
     * Reloads the page and queues the backend's statements to run once, when loading finishes. The
     * Java-side line list is replaced at once, before the page has run any of them.
     */
    public void setText(String code){
        loadEditor();
        callJSFunction(backend.setText(code));
        jsInterface.setText(code);
    }

    /**
     * Each stored line gets a trailing newline, so ["x", ""] gives "x\n\n", the [""] stored for
     * empty text gives "\n", and an empty list gives "".
     */
    public String getText(){
        ArrayList<String> lines = jsInterface.getText();
        String src = "";
        for (String line : lines){
            src += line + "\n";
        }
        return src;
    }

    public void loadEditor(){
        loadUrl(backend.getEditorPath());
    }

    private void callJSFunction(String code){

        // Each call replaces the previous client, so only the latest queued script runs, once: the
        // plain client comes back after it.
        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loadUrl(String.format("javascript:%s", code));
                setWebViewClient(new WebViewClient());
            }
        });

    }

    /**
     * setText uses this overload: each statement is loaded as its own javascript: URL in array
     * order, then the plain client comes back so later reloads run nothing.
     */
    private void callJSFunction(String[] code){

        setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                for (String s : code) {
                    loadUrl(String.format("javascript:%s", s));
                }
                setWebViewClient(new WebViewClient());
            }
        });

    }

    /**
     * listener is used without a check, so setEventListener must be called before the page can
     * report loading, progress or a change.
     */
    public void onFinishedLoading(){
        listener.onFinishedLoading(this);
    }
    public void onProgress(int progress){
        listener.onProgress(this, progress);
    }
    public void onChange(){
        listener.onChange(this);
    }
    public void setEventListener(CodeEditorEventListener listener){
        this.listener = listener;
    }

    /**
     * Returns the bridge's stored list itself, so in-place updates from the page show through
     * until the bridge's setText swaps in a new list.
     */
    public ArrayList<String> getTextLines() {
        return jsInterface.getText();
    }

    public void loadEmptyPage(){
        this.loadUrl("file:///android_asset/empty.html");
    }
}
