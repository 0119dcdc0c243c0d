package com.zalnolia.pocketcoderlite.editor;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeEditorJSInterface {
    int progress = 0;
    /**
     * "text" must hold an ArrayList<String> of lines; getText and onChange cast it to that type.
     */
    HashMap<String, Object> data;
    CodeEditorJSInterface(Context context){
        mContext = context;
        data = new HashMap<>();
        data.put("text", new ArrayList<String>());
        data.put("line", 0);
        data.put("pos", 0);
    }

    //This method will execute when your javascript calls Android.showToast function.
    @JavascriptInterface
    public void showToast(String toast){
        Toast.makeText(mContext, toast,Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void onError(String err){

        showToast(err);
    }

    @JavascriptInterface
    public void onDataReceived(String key, Object value){
        data.put(key, value);
    }


    @JavascriptInterface
    public void onChange(String[] lines, int a, int b){
        ArrayList<String> text = (ArrayList<String>) data.get("text");
        // Overwrites indices a through b-1 in place, first growing the stored list to b entries
        // with empty lines. lines must hold at least b entries.
        while (text.size() < b) text.add("");
        for(int i = a; i < b;i++){
            text.set(i, lines[i]);
        }
    }

    @JavascriptInterface
    public void onReFetch(String text){
        setText(text);
        onChange();
    }

    public void onFinishedLoading(){}
    public void onProgress(int progress){}
    public void onChange(){}

    public ArrayList<String> getText(){

        return (ArrayList<String>) data.get("text");
    }

    public void setText(String s){
        ArrayList<String> text = new ArrayList<>();

        // Split as the backend splits the text for the page, so "x\n" stores ["x"].
        String[] lines = CodeEditorBackend.splitLines(s);
        for(String line : lines){
            text.add(line);
        }
        data.put("text", text);
    }

    @JavascriptInterface
    public void _finished(){
        onFinishedLoading();
    }

    @JavascriptInterface
    public void _progress(){
        // Starts from 0, so the first call reports 1 and each later call adds one.
        progress++;
        onProgress(progress);
    }

    @JavascriptInterface
    public void _change(){
        onChange();
    }

    Context mContext;


}
