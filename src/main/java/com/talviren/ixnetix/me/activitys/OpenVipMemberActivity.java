/*
 * Lets a user pick one of six membership offers (two membership kinds by three durations) and
 * hands the chosen offer to an order-payment step. A tap passes the kind and duration to
 * loadWalletAndPrice. That method gets the logged-in user, fetches the wallet once and caches it
 * in the wallet field, then runs resolvePrice on the UI thread. resolvePrice either uses a fixed
 * price or asks the server for the worth of the current membership. It then goes straight to
 * goToPay, or shows a confirm dialog whose yes button calls goToPay. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, closes the screen when a USERINFO_CHANGE
 * broadcast arrives.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.MyWalletResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.widget.common.TitleBar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class OpenVipMemberActivity extends BaseActivity {
    private TitleBar titleBar;
    /**
     * Read from the "TYPE" intent extra in onCreate and used only to pick the title text; when the
     * extra is absent it is -1 and the title keeps whatever the layout set.
     */
    private int type;//1开通2续费
    private TextView tvBaijin1, tvBaijin2, tvBaijin3, tvZhizun1, tvZhizun2, tvZhizun3;

    /**
     * Cached wallet, null until a fetch returns data; every later tap reuses it, so its status and
     * VIP level stay as first fetched for the life of this screen.
     */
    private WalletDto wallet;

    private MyInfoChangeBroadcastReceiver infoChangeReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Each button passes a fixed (kind, duration) pair: the first three use kind 1 with durations
     * 1, 2 and 3, the last three use kind 2 with the same durations.
     */
    private void bindClickListeners() {
        tvBaijin1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalletAndPrice(1, 1);
            }
        });
        tvBaijin2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalletAndPrice(1, 2);
            }
        });
        tvBaijin3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadWalletAndPrice(1, 3);
            }
        });
        tvZhizun1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalletAndPrice(2, 1);
            }
        });
        tvZhizun2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWalletAndPrice(2, 2);
            }
        });
        tvZhizun3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadWalletAndPrice(2, 3);
            }
        });
    }

    private void loadWalletAndPrice(int vipType, int timeType) {
        // One-element arrays let the anonymous callbacks share values that resolvePrice writes,
        // since captured locals must be effectively final.
        final String[] priceTexts = new String[1];
        final int[] priceFlags = {1};//1普通购买，2升级购买

        AccountAppUtil.forceGetLoginUser(OpenVipMemberActivity.this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object data) {
                // A null user ends the tap silently; no wallet fetch or payment follows.
                final UserDto dto = (UserDto) data;
                if (dto != null) {
                    // Only fetch when nothing is cached; if the response carries no data, wallet
                    // stays null, nothing is priced, and the next tap fetches again.
                    if (wallet == null) {
                        UserHttpHelper.getInstance(OpenVipMemberActivity.this).getWallet(dto.getToken(), new BaseHttpCallBack<MyWalletResponse>(MyWalletResponse.class, OpenVipMemberActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, MyWalletResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                wallet = response.getData();
                                if (wallet != null) {
                                    // Posting through runOnUiThread keeps the dialogs and the
                                    // payment step on the main thread, whichever thread delivers
                                    // the HTTP callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            resolvePrice(dto, priceFlags, vipType, timeType, priceTexts);
                                        }
                                    });
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                resolvePrice(dto, priceFlags, vipType, timeType, priceTexts);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Confirm dialog used before buying kind 1 while holding a level other than 1; the cancel icon
     * and text only dismiss it, and yes passes the arguments unchanged to goToPay without
     * dismissing.
     */
    private void showWarnDialog(final int type, final int timeType, final int openType, final String money) {
        View dialogV = LayoutInflater.from(this).inflate(R.layout.layout_dialog_warn_vip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogV).create();
        dialog.setCancelable(true);
        dialog.show();
        ImageView ivCancel = (ImageView) dialogV.findViewById(R.id.dialog_warn_vip_iv_cancel);
        TextView tvCancel = (TextView) dialogV.findViewById(R.id.dialog_warn_vip_tv_cancel);
        TextView tvYes = (TextView) dialogV.findViewById(R.id.dialog_warn_vip_tv_yes);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay(type, timeType, openType, money);
            }
        });
    }


    /**
     * Chooses the price and open type from the cached wallet's status and VIP level and the tapped
     * pair, writing them into the shared arrays; it ends in goToPay, a dialog, or a silent return.
     */
    private void resolvePrice(UserDto dto, int[] priceFlags, int vipType, int timeType, String[] priceTexts) {
        String priceText;
        int priceF;
        // Without a status no price can be chosen, so the tap does nothing.
        if (wallet.getStatus() == null) {
            return;
        }
        // Status 2 means a normal purchase (flag 1) at the fixed price for the pair, for example
        // kind 2, duration 3 gives "900.00元".
        if (wallet.getStatus() == 2) {
            priceFlags[0] = 1;
            if (vipType == 1 && timeType == 1) {//白金
                priceTexts[0] = "36.00元";
            } else if (vipType == 1 && timeType == 2) {
                priceTexts[0] = "90.00元";
            } else if (vipType == 1 && timeType == 3) {
                priceTexts[0] = "300.00元";
            }

            if (vipType == 2 && timeType == 1) {//至尊
                priceTexts[0] = "88.00元";
            } else if (vipType == 2 && timeType == 2) {
                priceTexts[0] = "240.00元";
            } else if (vipType == 2 && timeType == 3) {
                priceTexts[0] = "900.00元";
            }
            priceText = priceTexts[0];
            priceF = priceFlags[0];
        } else {
            // Any other status marks the purchase as an upgrade (flag 2), and the VIP level
            // decides the path; a null level ends the tap.
            priceFlags[0] = 2;
            Integer vipLevel = wallet.getVipLevel();
            if (vipLevel == null) {
                return;
            }
            // At level 1, kind 1 is bought at its fixed price, while kind 2 is priced as an
            // upgrade from the server-reported worth.
            if (vipLevel == 1) {
                if (vipType == 1) {//白金
                    if (timeType == 1) {
                        priceTexts[0] = "36.00元";
                    } else if (timeType == 2) {
                        priceTexts[0] = "90.00元";
                    } else if (timeType == 3) {
                        priceTexts[0] = "300.00元";
                    }
                    priceText = priceTexts[0];
                    priceF = priceFlags[0];
                } else {//升级
                    //价值
                    UserHttpHelper.getInstance(OpenVipMemberActivity.this).getVipWorth(dto.getToken(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, OpenVipMemberActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            try {
                                // If the data is not a Double, the cast throws; the catch below
                                // swallows it and no dialog appears.
                                double worth = (Double) response.getData();
                                double totalMoney = 0;
                                // These totals equal the fixed kind 2 prices used elsewhere; a
                                // duration outside 1 to 3 leaves 0.
                                if (timeType == 1) totalMoney = 88.0;
                                else if (timeType == 2) totalMoney = 240.0;
                                else if (timeType == 3) totalMoney = 900.0;
                                String money;
                                // When the current worth already covers the full price, the amount
                                // due is "0.00".
                                if (worth >= totalMoney) {
                                    money = "0.00";
                                } else {
                                    // Building the BigDecimals from decimal strings keeps the
                                    // subtraction exact in decimal; for example, 240.0 minus a
                                    // worth of 75.5 gives 164.5, formatted as "164.50元".
                                    BigDecimal m1 = new BigDecimal(Double.toString(totalMoney));
                                    BigDecimal m2 = new BigDecimal(Double.toString(worth));
                                    double result = m1.subtract(m2).doubleValue();
                                    // "#.00" always prints two decimal places.
                                    DecimalFormat decimalFormat = new DecimalFormat("#.00");
                                    money = String.valueOf(decimalFormat.format(result)) + "元";
                                }
                                // The upgrade price is confirmed in a dialog and only its yes
                                // button leads to payment.
                                showUpgradeDialog(vipType, timeType, 2, money);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Returning here skips the direct goToPay at the end, since payment waits for
                    // the asynchronous worth lookup and the dialog.
                    return;
                }
            } else {
                // Levels other than 1: kind 1 needs a warning confirmation first, while kind 2
                // goes straight to payment at its fixed price with flag 2.
                if (vipType == 1) {//弹框提示
                    if (timeType == 1) {
                        priceTexts[0] = "36.00元";
                    } else if (timeType == 2) {
                        priceTexts[0] = "90.00元";
                    } else if (timeType == 3) {
                        priceTexts[0] = "300.00元";
                    }
                    showWarnDialog(vipType, timeType, priceFlags[0], priceTexts[0]);
                    return;
                } else {//至尊
                    if (timeType == 1) {
                        priceTexts[0] = "88.00元";
                    } else if (timeType == 2) {
                        priceTexts[0] = "240.00元";
                    } else if (timeType == 3) {
                        priceTexts[0] = "900.00元";
                    }
                    priceText = priceTexts[0];
                    priceF = priceFlags[0];
                }
            }
        }
        // Reached only for status 2, level 1 with kind 1, and a non-1 level with kind 2; every
        // other path returned above.
        goToPay(vipType, timeType, priceF, priceText);
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_vipmember_titlebar);
        // Type 1 sets the "open" title and type 2 the "renew" title; any other value leaves the
        // layout's title.
        if (type == 1) {
            titleBar.getTitleTextView().setText("会员开通");
        } else if (type == 2) {
            titleBar.getTitleTextView().setText("会员续费");
        }
        tvBaijin1 = (TextView) findViewById(R.id.activity_vipmember_tv_baijin1);
        tvBaijin2 = (TextView) findViewById(R.id.activity_vipmember_tv_baijin2);
        tvBaijin3 = (TextView) findViewById(R.id.activity_vipmember_tv_baijin3);
        tvZhizun1 = (TextView) findViewById(R.id.activity_vipmember_tv_zhizun1);
        tvZhizun2 = (TextView) findViewById(R.id.activity_vipmember_tv_zhizun2);
        tvZhizun3 = (TextView) findViewById(R.id.activity_vipmember_tv_zhizun3);
    }

    /**
     * Packs the offer into the parameter map passed to MeAppUtil.orderPay; the keys and the fixed
     * ORDER_TYPE "12" must match what that call reads.
     */
    private void goToPay(int vipType, int timeType, int openType, String money) {
        Map<String, Object> params = new HashMap<>();
        params.put("ORDER_TYPE", "12");
        params.put("VIP_TYPE", vipType);//1白金 2至尊
        params.put("TIME_TYPE", timeType);//1一个月3个月或者1年
        // Carries the flag from resolvePrice: 1 for a normal purchase, 2 for the upgrade path.
        params.put("OPEN_TYPE", openType);//普通购买 | 升级购买
        // The formatted amount string, such as "90.00元", is passed as shown to the user.
        params.put("STR_MONEY", money);
        MeAppUtil.orderPay(this, params);
    }

    private void registerInfoReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        infoChangeReceiver = new MyInfoChangeBroadcastReceiver();
        // Only actions named exactly "USERINFO_CHANGE" reach the receiver.
        IntentFilter filter = new IntentFilter("USERINFO_CHANGE");
        broadcastManager.registerReceiver(infoChangeReceiver, filter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vipmumber);
        // The type must be read before initViews, which uses it for the title; setContentView must
        // come first so the findViewById calls find the views, and initViews must precede
        // bindClickListeners so the button fields are set.
        type = getIntent().getIntExtra("TYPE", -1);
        registerInfoReceiver();
        initViews();
        bindClickListeners();
    }


    /**
     * Upgrade confirmation showing the amount computed in resolvePrice, with wording chosen by
     * duration; yes calls goToPay with these arguments and leaves the dialog open.
     */
    private void showUpgradeDialog(final int type, final int timeType, final int openType, final String money) {
        View dialogV = LayoutInflater.from(this).inflate(R.layout.layout_dialog_update_vip, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogV).create();
        dialog.setCancelable(true);
        dialog.show();
        ImageView ivCancel = (ImageView) dialogV.findViewById(R.id.dialog_update_vip_iv_cancel);
        TextView tvContent = (TextView) dialogV.findViewById(R.id.dialog_update_vip_tv_content);
        TextView tvMoney = (TextView) dialogV.findViewById(R.id.dialog_update_vip_tv_money);
        TextView tvCancel = (TextView) dialogV.findViewById(R.id.dialog_update_vip_tv_cancel);
        TextView tvYes = (TextView) dialogV.findViewById(R.id.dialog_update_vip_tv_yes);

        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Durations 1, 2 and 3 match the one-month, three-month and one-year texts; any other
        // value leaves the layout's default text.
        if (timeType == 1) {
            tvContent.setText("升级为1个月至尊会员还需费用：");
        } else if (timeType == 2) {
            tvContent.setText("升级为3个月至尊会员还需费用：");
        } else if (timeType == 3) {
            tvContent.setText("升级为1年至尊会员还需费用：");
        }
        tvMoney.setText(money);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPay(type, timeType, openType, money);
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the receiver does not
        // outlive the activity.
        broadcastManager.unregisterReceiver(infoChangeReceiver);
        super.onDestroy();
    }

    private class MyInfoChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check, so any other intent delivered here is ignored.
            if ("USERINFO_CHANGE".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
