// Stand-in for RePlugin's PluginAppCompatActivity (the host framework that loads this plug-in):
// outside a host it is a plain AppCompatActivity.
package com.qihoo360.replugin.loader.a;

import android.support.v7.app.AppCompatActivity;

public class PluginAppCompatActivity extends AppCompatActivity {
}
