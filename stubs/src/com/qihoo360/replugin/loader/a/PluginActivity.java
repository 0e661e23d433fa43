// Stand-in for RePlugin's PluginActivity (the host framework that loads this plug-in): outside a
// host it is a plain Activity.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
