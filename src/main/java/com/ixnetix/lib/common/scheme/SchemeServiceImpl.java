/*
 * Routes a link string to a component call through CC, using the context given when the service
 * was built. A web scheme, as judged by URLJumper.isWebScheme, goes to the WebApp component's
 * openUrl action with the whole link as its url parameter. An xfyapp link names the target
 * component by its host and the action by its path, and passes each query parameter along. Any
 * other scheme is only logged.
 */
package com.ixnetix.lib.common.scheme;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.billy.cc.core.component.CC;
import com.ixnetix.lib.common.web.URLJumper;
import com.ixnetix.lib.log.Logger;

import java.util.Set;

class SchemeServiceImpl extends SchemeService {
    SchemeServiceImpl(Context context) {
        super(context);
    }

    @Override
    public void handleScheme(String url) {
        Uri uri = Uri.parse(url);
        handleUri(uri);
    }

    private void handleUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme();

        if (URLJumper.isWebScheme(scheme)) {
            CC.obtainBuilder("WebApp")
                    .setContext(context)
                    .setActionName("openUrl")
                    .addParam("url", uri.toString())
                    .build()
                    .call();
        }  else {
            // equalsIgnoreCase accepts the scheme in any letter case.
            if ("xfyapp".equalsIgnoreCase(scheme)) {
                String host = uri.getHost();
                String path = uri.getPath();
                if (!TextUtils.isEmpty(path)
                        && path.startsWith("/")) {
                    path = path.substring(1);
                }

                String query = uri.getQuery();
                Set<String> queryParams = uri.getQueryParameterNames();
                Logger.logObject("scheme=" + scheme + ",host=" + host + ",path=" + path + ",query=" + query);

                CC.Builder builder = CC.obtainBuilder(host)
                        .setActionName(path)
                        .setContext(context);

                // Each name is read back with getQueryParameter, which returns only the first
                // value when a name repeats; all values are passed as Strings.
                if (queryParams != null && !queryParams.isEmpty()) {
                    for (String queryParam : queryParams) {
                        builder.addParam(queryParam, uri.getQueryParameter(queryParam));
                    }
                }
                builder.build().call();
            } else {
                Logger.info("unsupported scheme:" + scheme);
            }
        }
    }


}
