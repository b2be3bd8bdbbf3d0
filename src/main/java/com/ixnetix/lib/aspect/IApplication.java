package com.ixnetix.lib.aspect;

import android.app.Application;
import android.content.Context;

/**
 * A part of the app that BaseApplication sets up at start.
 */
public interface IApplication {

	void attachApplication(Application app);

	void attachBaseContext(Context base);
}
