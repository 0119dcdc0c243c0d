/*
 * Static helpers for creating mod projects, plus small app utilities. generateProjectTemplate
 * builds a folder under the external storage mods path and extracts the bundled template archive
 * into it through Decompresser. It then writes a mod.info JSON file via writeModInfo, whose string
 * values pass through escapeJson. The other helpers list the known launcher apps, check whether a
 * package is installed, show toasts and read string settings from the private appdata preferences.
 */
package com.zalnolia.pocketcoderlite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class PocketCoder {
    /**
     * Known target launchers; the last entry is flagged as disabled.
     */
    public static ApplicationPackageInfo[] supported_apps = new ApplicationPackageInfo[]{
            new ApplicationPackageInfo("InnerCore","Inner Core by Ivan Petrov","0.1","com.ivanpetrov.innercore",true),
            new ApplicationPackageInfo("Horizon","Inner core launcher by Ivan Petrov","0.1","com.ivan.horizon",true),
            new ApplicationPackageInfo("Blocklauncher","by Li Wei(Coming soon)","0.1","net.liwei.mcpelauncher",false)
    };
    /**
     * Returns false when the name resolves outside the mods directory, or when the template or
     * mod.info can't be written.
     */
    public static boolean generateProjectTemplate(Context con,String name, String author, String description){
        // The path ends with a slash, so name is appended directly without a separator.
        String mods_location = Environment.getExternalStorageDirectory().toString() +"/games/com.mojang/mods/";
        dirChecker(mods_location);
        // Rejects names such as ../x whose canonical path leaves the mods folder. An empty name
        // resolves to the mods folder itself, which lacks the trailing separator, so it fails too.
        if (!isInsideDirectory(new File(mods_location), new File(mods_location + name))) {
            return false;
        }
        Decompresser d = new Decompresser("mod_template.zip",mods_location+name+"/");
        if (!d.unzip(con)) return false;

        // A failed createNewFile is only printed. writeModInfo then opens the file itself and
        // reports whether writing worked.
        File f=new File(mods_location+name,"mod.info");
        if(!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writeModInfo(f,name,description,author);
    }
    /**
     * Overwrites f with a four-key JSON object whose version is always 1.0. Try-with-resources
     * closes both writers, which flushes the buffer. A null value passes through escapeJson
     * unchanged and is written as the word null inside quotes.
     */
    public static boolean writeModInfo(File f,String name,String description,String author){
        try (FileWriter m=new FileWriter(f);
             BufferedWriter w=new BufferedWriter(m)){
            w.write("{\n");
            w.write("	\"name\": \""+escapeJson(name)+"\",\n");
            w.write("	\"author\": \""+escapeJson(author)+"\",\n");
            w.write("	\"version\": \"1.0\",\n");
            w.write("	\"description\": \""+escapeJson(description)+"\"\n");
            w.write("}");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
    // Escapes backslashes, quotes and control characters so the value stays a single JSON string
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder();
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes a\"b.
        for (char c : value.replace("\\", "\\\\").replace("\"", "\\\"").toCharArray()) {
            // Control characters such as a newline or a tab become JSON's six-character escapes.
            escaped.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return escaped.toString();
    }
    private static void dirChecker(String dir) {
        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first; any I/O
     * error counts as outside.
     */
    private static boolean isInsideDirectory(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only for an existing directory; false for a plain file or a missing path.
     */
    private static boolean dirExists(String dir) {
        File f = new File(dir);
        return f.isDirectory();
    }

    public static void showMessage(Context context,String message){
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }
    /**
     * Looks the package up with no extra flags; NameNotFoundException is taken to mean it is not
     * installed.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
         }
    }
    /**
     * Reads from the private appdata preferences file and returns default_ when name has no stored
     * value.
     */
    public static String getAppConfigPreference(Context context,String name,String default_){
        SharedPreferences sharedPref = context.getSharedPreferences("appdata", Context.MODE_PRIVATE);
        return sharedPref.getString(name,default_);
    }
}
