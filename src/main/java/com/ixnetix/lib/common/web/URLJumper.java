package com.ixnetix.lib.common.web;

import android.net.Uri;

/**
 * Tells web links from the app's own schemes.
 */
public class URLJumper {

	public static boolean isWebScheme(String scheme) {
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public static boolean isWebUrl(String url) {
		return url != null && isWebScheme(Uri.parse(url).getScheme());
	}
}
