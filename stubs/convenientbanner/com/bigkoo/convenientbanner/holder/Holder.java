// Stand-in for the ConvenientBanner library (not served): one page's view holder, written from the
// app's calls.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
