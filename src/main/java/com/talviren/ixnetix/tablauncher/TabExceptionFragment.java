package com.talviren.ixnetix.tablauncher;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetix.lib.basic.BaseFragment;

/**
 * Shown in place of a tab whose component returned no fragment, so the tab still has content to
 * display.
 */
public class TabExceptionFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablauncher_tab_exception_fragment, container, false);
    }
}
