// Stand-in for the host app's launcher activity, which the download notification opens. It does the
// host's part and no more: the intent it is started with (the page to show, as a sec:// address)
// goes on to this plug-in's SecActivity, which opens that page.
package com.torlaren.secandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.br.pl.SecActivity;

public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getIntent()).setClass(this, SecActivity.class));
        finish();
    }
}
