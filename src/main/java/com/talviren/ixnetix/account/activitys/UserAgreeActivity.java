/*
 * Shows the user agreement text from its layout and makes that text view scroll by itself, so long
 * content can be read without a surrounding scroll container.
 */
package com.talviren.ixnetix.account.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.talviren.ixnetix.account.R;
import com.ixnetix.lib.basic.BaseActivity;

public class UserAgreeActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        TextView textView = (TextView) findViewById(R.id.activity_agreement_text);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
