/*
 * Fetches the login user's coupons and shows how many there are of each face value (5, 20, 50,
 * 100, 200 and 500) in six text views. loadCoupons runs once from onCreateView, after the views
 * are bound. On success it stores the list in coupons, and updateCounts tallies it into the count
 * fields and writes them out. The counters are fields that only grow inside updateCounts, so a
 * success that replaces an earlier list zeroes them first.
 */
package com.talviren.ixnetix.me.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserCouponDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.CouponListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;

import java.util.List;

/**
 * 代金券
 */
public class VoucherFragment extends BaseFragment {

    private TextView count5Text;
    private TextView count20Text;
    private TextView count50Text;
    private TextView count100Text;
    private TextView count200Text;
    private TextView count500Text;
    /**
     * List from the latest successful response; null until the first one arrives.
     */
    private List<UserCouponDto> coupons;

    /**
     * Running tallies per face value, added to by updateCounts; they must be zero before a new
     * list is counted, or coupons would be counted twice.
     */
    private int count5 = 0;
    private int count20 = 0;
    private int count50 = 0;
    private int count100 = 0;
    private int count200 = 0;
    private int count500 = 0;

    private void loadCoupons() {
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>() {
            @Override
            public void onAppResult(UserDto loginUser) {
                onUserLoaded(loginUser);
            }

            private void onUserLoaded(UserDto loginUser) {
                if (loginUser != null) {
                    // No progress indicator is shown, and only success is handled here; on failure
                    // the text views are not touched.
                    UserHttpHelper.getInstance(getContext()).getCouponList(loginUser.getToken(), new BaseHttpCallBack<CouponListResponse>(CouponListResponse.class, getContext()) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object rawResponse, CouponListResponse couponListResponse) {
                            super.onResultSuccess(rawResponse, couponListResponse);
                            // The reset happens only when an earlier list exists; on the first
                            // load the counters still hold their initial 0.
                            if (coupons != null) {
                                coupons.clear();
                                count5 = 0;
                                count20 = 0;
                                count50 = 0;
                                count100 = 0;
                                count200 = 0;
                                count500 = 0;
                            }
                            coupons = couponListResponse.getData();
                            updateCounts();
                        }
                    });
                }
            }
        });

    }

    private void bindViews(ViewGroup view) {
        count5Text = view.findViewById(R.id.fragment_daijinquan_tv1);
        count20Text = view.findViewById(R.id.fragment_daijinquan_tv2);
        count50Text = view.findViewById(R.id.fragment_daijinquan_tv3);
        count100Text = view.findViewById(R.id.fragment_daijinquan_tv4);
        count200Text = view.findViewById(R.id.fragment_daijinquan_tv5);
        count500Text = view.findViewById(R.id.fragment_daijinquan_tv6);
    }

    private void updateCounts() {
        // A null or empty list returns before any text is set, so the views keep what they showed
        // before.
        if (coupons == null) {
            return;
        }
        if (coupons.size() <= 0) {
            return;
        }

        for (UserCouponDto dto : coupons) {
            // Amounts are compared exactly as doubles, so each coupon lands in at most one bucket
            // and any other value is ignored. Example: amounts 20, 20 and 30 give count20 = 2, and
            // the 30 is counted nowhere.
            if (dto.getCouponAmount().doubleValue() == 5.0) {
                count5++;
            } else if (dto.getCouponAmount().doubleValue() == 20.0) {
                count20++;
            } else if (dto.getCouponAmount().doubleValue() == 50.0) {
                count50++;
            } else if (dto.getCouponAmount().doubleValue() == 100.0) {
                count100++;
            } else if (dto.getCouponAmount().doubleValue() == 200.0) {
                count200++;
            } else if (dto.getCouponAmount().doubleValue() == 500.0) {
                count500++;
            }
        }

        // All six views are written, so a face value with no coupons shows 0.
        count5Text.setText(String.valueOf(count5));
        count20Text.setText(String.valueOf(count20));
        count50Text.setText(String.valueOf(count50));
        count100Text.setText(String.valueOf(count100));
        count200Text.setText(String.valueOf(count200));
        count500Text.setText(String.valueOf(count500));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_voucher, container, false);
        bindViews(view);
        loadCoupons();
        return view;
    }

}
