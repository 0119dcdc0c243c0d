/*
 * Extracts a zip archive bundled in the app's assets into a folder on disk. The constructor only
 * stores the asset path and the destination. unzip opens the asset through the Context's
 * AssetManager and walks the entries in stream order. For each entry it creates the directories
 * and copies the file bytes, and it skips any entry whose canonical path falls outside the
 * destination.
 */
package com.zalnolia.pocketcoderlite.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompresser {
    private String zip;
    private String loc;
    public Decompresser(String _zipFile, String _location){
        zip = _zipFile;
        loc = _location;
    }
    /**
     * Extracts the asset archive into loc. Returns false after an I/O failure, which is logged;
     * what was extracted before it stays.
     */
    public boolean unzip(Context main){
        AssetManager assets = main.getAssets();
        // Pre-creates a folder named after the first segment of the asset path under loc, so an
        // asset at mod_template.zip yields a directory loc/mod_template.zip. mkdir makes one level
        // only and does not create missing parents.
        File dest=new File(loc +"/"+zip.split("/")[0]);
        if(!dest.exists()){
            dest.mkdir();
        }
        Log.v("AssetsHandler.unZip","Destination output: "+loc);
        try  {
            Log.v("AssetsHandler retrieval nam",zip);
            BufferedInputStream bufferedIn=new BufferedInputStream(assets.open(zip));
            ZipInputStream zin = new ZipInputStream(bufferedIn);
            ZipEntry ze = null;
            // The trailing separator makes the prefix test exact: with loc at /a/b, a file at
            // /a/bc/x does not count as inside.
            String basePath = new File(loc).getCanonicalPath() + File.separator;
            while ((ze = zin.getNextEntry()) != null) {
                String path = ze.getName();
                File unzipFile = new File(loc + File.separator + path);
                // Entries whose names resolve outside loc, such as ones containing ../ segments,
                // are skipped rather than written.
                if (!unzipFile.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }

                Log.v("AssetsHandler.unZip","File unzip: "+unzipFile.getAbsolutePath());
                if (ze.isDirectory()) {
                    unzipFile.mkdirs();
                } else {
                    File parentDir = unzipFile.getParentFile();
                    if (parentDir != null) {
                        parentDir.mkdirs();
                    }

                    dirChecker(parentDir);
                    // Copies only the current entry: ZipInputStream.read returns that entry's data
                    // and -1 at its end, so the loop stops per entry.
                    FileOutputStream out = new FileOutputStream(unzipFile);
                    byte[] buffer = new byte[4096];
                    int read = -1;
                    while ((read = zin.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                        out.flush();

                    }
                    out.close();
                }
            }
            bufferedIn.close();
            zin.closeEntry();
            zin.close();
            // remove a copy of the template archive from the destination, if present
            File z=new File(loc+File.separator+"mod_template.zip");
            z.delete();
            return true;
        } catch (IOException ex) {
            Log.v("AssetsHandler.unZip EX",ex.toString());
            return false;
        }
    }

    /**
     * Creates dir and any missing parents unless it is already a directory; the result of mkdirs
     * is not checked.
     */
    private void dirChecker(String dir) {
        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
    /**
     * Same as the String form but takes a File directly.
     */
    private void dirChecker(File dir) {
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }
}
