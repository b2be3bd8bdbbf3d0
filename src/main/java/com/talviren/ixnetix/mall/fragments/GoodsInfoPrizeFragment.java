/*
 * Shows a prize layout with nothing else: onCreateView only inflates it, without attaching it to
 * the container, and binds no data or listeners.
 */
package com.talviren.ixnetix.mall.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.ixnetix.mall.R;
import com.ixnetix.lib.basic.BaseFragment;

public class GoodsInfoPrizeFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return (ViewGroup) inflater.inflate(R.layout.fragment_goodsinfo_prize, container, false);
    }
}
