/*
 * Recycler adapter that shows each item as a phone number string in the account_item row layout.
 */
package com.talviren.ixnetix.account.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.ixnetix.account.R;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

public class AccountAdapter extends HelperRecyclerViewAdapter {
    public AccountAdapter(Context context) {
        super(context, R.layout.account_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, Object item) {
        this.bindAccountItem(helperRecyclerViewHolder, position, (String) item);
    }

    /**
     * Reads the row's value through getData(position) rather than the item argument, and sets the
     * number text only when it is non-null and non-empty. Items must be Strings, because
     * HelperBindData casts each one.
     */
    protected void bindAccountItem(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, String item) {
        String number = (String) this.getData(position);
        if (number != null && !TextUtils.isEmpty(number)) {
            helperRecyclerViewHolder.setText(R.id.item_account_tv_number, number);
        }
    }
}
