/*
 * Start-up hook of the message part. When the application is attached, it initialises the chat
 * client with default options, which must happen before any chat call such as login.
 */
package com.talviren.ixnetix.message;

import android.app.Application;
import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.ixnetix.lib.aspect.IApplication;

/**
 * Sets up the chat client at start.
 */
public class MsgApplication implements IApplication {

    @Override
    public void attachApplication(Application app) {
        EMClient.getInstance().init(app, new EMOptions());
    }

    @Override
    public void attachBaseContext(Context base) {
    }
}
