/*
 * Plain record of one target app: its display name, description, minimum version string, Android
 * package name and whether it is enabled. All fields are public and mutable.
 */
package com.zalnolia.pocketcoderlite.util;

public class ApplicationPackageInfo {
    public String appname;
    public String desc;
    public String min_version;
    public String package_name;
    public boolean enabled;
    public ApplicationPackageInfo(String appname,String desc,String min_version,String package_name,boolean enabled){
        this.appname = appname;
        this.desc = desc;
        this.min_version = min_version;
        this.package_name = package_name;
        this.enabled = enabled;
    }
}
