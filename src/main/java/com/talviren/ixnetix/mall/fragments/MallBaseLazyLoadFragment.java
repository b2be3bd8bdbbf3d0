/*
 * Base for fragments that build their view through createContentView and initViews and call
 * loadLazy once per view, when that view exists and the fragment is visible. loaded means a view
 * is ready but its load has not run. onCreateView sets it, and whichever of onCreateView or
 * setUserVisibleHint starts the load clears it. onDestroyView also clears it, so a hint arriving
 * without a view starts nothing.
 */
package com.talviren.ixnetix.mall.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetix.lib.basic.BaseFragment;

public abstract class MallBaseLazyLoadFragment extends BaseFragment{

    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = createContentView(inflater, container);
        initViews(root);
        loaded = true;
        if(getUserVisibleHint()){
            loadLazy();
            loaded = false;
        }
        return root;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(loaded && isVisibleToUser){
            loadLazy();
            loaded = false;
        }
    }

    public abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract void initViews(View root);

    public abstract void loadLazy();
}
