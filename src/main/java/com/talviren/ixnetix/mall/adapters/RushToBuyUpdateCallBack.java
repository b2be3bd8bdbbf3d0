/*
 * Receives the result of a goods-info request and passes the fetched GoodsDto to the rest of the
 * app as an UPDATE_RUSHTOBUY_ITEM local broadcast tagged with the list position.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.response.GoodsInfoResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;

class RushToBuyUpdateCallBack extends BaseHttpCallBack<GoodsInfoResponse> {

    /**
     * The creator sets position and adapter before the request completes. The adapter's context is
     * used for the broadcast, so it must be set before success arrives.
     */
    int position;
    GrideGoodsAdapter adapter;

    protected RushToBuyUpdateCallBack() {
        super(null, null);
    }

    @Override
    public void onResultSuccess(Object rawResponse, GoodsInfoResponse result) {
        super.onResultSuccess(rawResponse, result);
        GoodsDto goodsDto = result.getData();

        Intent intent = new Intent("UPDATE_RUSHTOBUY_ITEM");
        intent.putExtra("POSITION",position);
        intent.putExtra("GOODS_ITEM",goodsDto);
        LocalBroadcastManager.getInstance(adapter.mContext).sendBroadcast(intent);
    }

    @Override
    public void onResultFail(Object rawResponse, GoodsInfoResponse result) {
        super.onResultFail(rawResponse, result);
    }

    @Override
    public void onStarted() {
        // Progress display is switched off before the base class starts, so the request runs with
        // no progress indicator.
        setShowProgress(false);
        super.onStarted();
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
    }
}
