/*
 * Makes Robolectric's package manager report a package as installed, with an activity named
 * packageName plus ".Main". That activity carries a MAIN/LAUNCHER filter, so a launch-intent
 * lookup for the package finds it.
 */
package com.zalnolia.pocketcoderlite;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Registers an installed app with a launcher activity in Robolectric's package manager. */
final class Launchers {
    static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the LAUNCHER category, this activity would not be returned as the package's
        // launch intent.
        pm.addIntentFilterForActivity(main, filter);
    }
}
