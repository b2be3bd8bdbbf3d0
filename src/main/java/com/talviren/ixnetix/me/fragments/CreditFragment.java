/*
 * Shows the user's credit value and highlights one of five credit level labels. onCreateView
 * inflates the layout and reads a WalletDto from the arguments under the key BUNDLE. It then
 * passes the root view to showCreditLevel, which fills the views from that wallet, so the wallet
 * must be set before showCreditLevel runs.
 */
package com.talviren.ixnetix.me.fragments;

import android.graphics.Color;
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
 * 当前信用值的详细信息
 */

public class CreditFragment extends BaseFragment {
    /**
     * Set from the fragment arguments in onCreateView and read only by showCreditLevel, so it must
     * be assigned before that call.
     */
    private WalletDto wallet;

    private void showCreditLevel(ViewGroup view) {
        TextView nan = (TextView) view.findViewById(R.id.fragment_credit_current_credit1);
        TextView dali = (TextView) view.findViewById(R.id.fragment_credit_current_credit2);
        TextView zhuanmenke = (TextView) view.findViewById(R.id.fragment_credit_current_credit3);
        TextView xueke = (TextView) view.findViewById(R.id.fragment_credit_current_credit4);
        TextView laoshou = (TextView) view.findViewById(R.id.fragment_credit_current_credit5);

        TextView tvCurrentcredit = (TextView) view.findViewById(R.id.fragment_credit_current_tv_credit);
        tvCurrentcredit.setText("" + wallet.getCredit());
        // Only the label matching the level gets the highlight color, so level 3 recolors just the
        // third label. A level outside 1 to 5 matches no case and leaves all five labels in their
        // layout color.
        switch (wallet.getCreditLevel()) {
            case 1:
                nan.setTextColor(Color.parseColor("#82D6D8"));
                break;
            case 2:
                dali.setTextColor(Color.parseColor("#82D6D8"));
                break;
            case 3:
                zhuanmenke.setTextColor(Color.parseColor("#82D6D8"));
                break;
            case 4:
                xueke.setTextColor(Color.parseColor("#82D6D8"));
                break;
            case 5:
                laoshou.setTextColor(Color.parseColor("#82D6D8"));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.fragment_credit, container, false);
        // Callers must supply a WalletDto under the key BUNDLE, since showCreditLevel reads wallet
        // without a null check.
        wallet = (WalletDto) getArguments().getSerializable("BUNDLE");

        showCreditLevel(result);
        return result;
    }
}
