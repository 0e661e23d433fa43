// Stand-in for RePlugin's entry class (the host framework that loads this plug-in): the plug-in's
// context is the running application's.
package com.qihoo360.replugin;

import android.content.Context;

public class RePlugin {

    public static Context getPluginContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
