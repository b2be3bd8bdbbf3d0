/*
 * Shows the user's current level, score, level description and next level, taken from a WalletDto
 * passed in the arguments under BUNDLE. onCreateView inflates the layout and stores the wallet.
 * Then bindLevelViews fills the four text views from it.
 */
package com.talviren.ixnetix.me.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.ixnetix.lib.basic.BaseFragment;

/**
 * 当前等级值的详细信息
 */

public class IntegrationFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreateView before bindLevelViews uses it.
     */
    private WalletDto wallet;

    private void bindLevelViews(ViewGroup view) {
        TextView tvCurrentLevel = (TextView) view.findViewById(R.id.fragment_integration_tv_currentlevel);
        TextView tvCurrentCredit = (TextView) view.findViewById(R.id.fragment_integration_tv_currentcrore);
        TextView tvLevelDes = (TextView) view.findViewById(R.id.fragment_integration_tv_level_des);
        TextView tvNextLevel = (TextView) view.findViewById(R.id.fragment_integration_tv_nextlevel);
        tvCurrentLevel.setText("LV" + wallet.getLevel());
        tvCurrentCredit.setText(String.valueOf(wallet.getScore()));
        tvLevelDes.setText(wallet.getLevelDesc());
        // The next level is always the current level plus one, with no upper cap: a wallet at
        // level 4 shows LV4 and LV5.
        tvNextLevel.setText("LV" + (wallet.getLevel() + 1));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_integration, container, false);
        // A WalletDto must be stored under BUNDLE before the fragment is shown, because
        // bindLevelViews reads wallet without a null check.
        wallet = (WalletDto) getArguments().getSerializable("BUNDLE");

        bindLevelViews(view);
        return view;
    }
}
