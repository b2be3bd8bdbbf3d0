/*
 * Fragment that only inflates the home_fragment_default layout and returns it as its view, with no
 * data loading, listeners or state of its own.
 */
package com.talviren.ixnetix.home.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.home.R;
import com.ixnetix.lib.basic.BaseFragment;

public class DeafaultFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return (ViewGroup) inflater.inflate(R.layout.home_fragment_default,container,false);
    }
}
