/*
 * Shows the app's version name, read from the PackageManager for its own package, in the about
 * screen's text view. If the lookup fails, the stack trace is printed and the text keeps whatever
 * the layout set.
 */
package com.talviren.ixnetix.me.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.ixnetix.lib.basic.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        TextView vesonName = (TextView) findViewById(R.id.activity_about_us_tv_versionname);
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            vesonName.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

}
