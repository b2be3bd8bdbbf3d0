/*
 * Shows the signed-in user's wallet balance and hands the loaded wallet to an embedded fragment.
 * It also offers buttons to other wallet screens and two help dialogs. onCreate finds the views,
 * registers a local receiver for "THIRD_PAY", loads the wallet and binds the clicks. The wallet
 * field is filled only by a successful load, and the cash and point-store buttons read it. A
 * "THIRD_PAY" broadcast with RESULT 1 posts message 1 to the handler, which loads the wallet
 * again. onDestroy unregisters the receiver.
 */
package com.talviren.ixnetix.me.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.fragments.MyWalletContainorFragment;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WalletDto;
import com.talviren.ixnetix.rpc.response.MyWalletResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;

/**
 * 我的钱包
 */
public class MyWalletActivity extends BaseActivity {

  private TextView balanceText;
  private TextView freezeText;
  private TextView restMoneyButton;
  private TextView rechargeButton;
  private TextView cashButton;
  private TextView couponStoreButton;
  private TextView pointStoreButton;
  private TextView howToGetVoucherButton;
  private TextView howToGetPointButton;

  /**
   * Null until loadWallet succeeds; each later success replaces it.
   */
  private WalletDto wallet;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_wallet);

    findViews();
    // Registered before loadWallet, which may call finish(); onDestroy unregisters
    // unconditionally, so broadcastManager and receiver must exist by then.
    registerReceiver();
    loadWallet();
    bindClickListeners();
  }

  private void bindClickListeners() {
    //设置余额帐户
    restMoneyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(MyWalletActivity.this, RestMoneyAccountActivity.class));
      }
    });
    //充值
    rechargeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class));
      }
    });
    //现金
    cashButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // Before the wallet has loaded, or while its balance is null, the tap does nothing.
        if (wallet != null && wallet.getBalance() != null) {
          Intent intent = new Intent(MyWalletActivity.this, CashActivity.class);
          intent.putExtra("WALLET_INFO", wallet);
          startActivity(intent);
        }
      }
    });
    //代金券商城
    couponStoreButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(MyWalletActivity.this, CoupunStoreActivity.class));
      }
    });
    //积分商城
    pointStoreButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        Intent intent = new Intent(MyWalletActivity.this, PointStoreActivity.class);

        // The point store opens regardless; the POINT extra is added only when the wallet and its
        // point value are known.
        if (wallet != null && wallet.getPoint() != null) {
          intent.putExtra("POINT", wallet.getPoint());
        }
        startActivity(intent);
      }
    });

    howToGetVoucherButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        showHelpDialog(1);
      }
    });

    howToGetPointButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        showHelpDialog(2);
      }
    });
  }

  /**
   * i selects the content: 1 shows the voucher section, 2 shows the point section. Any other value
   * leaves the title and sections as inflated. The contact-service row and close icon work in
   * every case.
   */
  private void showHelpDialog(int i) {
    View dialogView = LayoutInflater.from(this)
        .inflate(R.layout.layout_dialog_help_voucher_and_point, null);

    final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
    dialog.setCancelable(true);
    // Views are looked up in dialogView after show(); the same dialog reference is captured so
    // both click handlers can dismiss it.
    dialog.show();

    TextView textView = (TextView) dialogView.findViewById(R.id.dialog_help_voucherandpoint_tv_title);
    ImageView cancleView = (ImageView) dialogView.findViewById(R.id.dialog_help_voucherandpoint_iv_cancel);
    LinearLayout pointLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getpoint);
    LinearLayout moneyLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_help_voucherandpoint_ll_howto_getvoucher);
    LinearLayout serverLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_help_voucherandpoint_ll_contactservice);

    // 获取代金券
    if (i == 1) {
      textView.setText("如何获取代金券");
      moneyLayout.setVisibility(View.VISIBLE);
    }
    // 获取积分规则
    else if (i == 2) {
      textView.setText("积分规则");
      pointLayout.setVisibility(View.VISIBLE);
    }

    cancleView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });

    serverLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // A login user is required before entering the service chat. The dialog closes only after
        // the chat is entered; a null result leaves it open.
        AccountAppUtil.forceGetLoginUser(MyWalletActivity.this, new OnAppResultCallback<UserDto>() {
          @Override public void onAppResult(UserDto result) {

            if (result == null) {
              return;
            }
            MessageAppUtil.enterKefuChat(MyWalletActivity.this);
            dialog.dismiss();
          }
        });
      }
    });
  }


  private void findViews() {
    balanceText = (TextView) findViewById(R.id.activity_my_wallet_tv_money_canuse);
    freezeText = (TextView) findViewById(R.id.activity_my_wallet_tv_money_freazon);
    restMoneyButton = (TextView) findViewById(R.id.activity_my_wallet_tv_restmoney_account);
    rechargeButton = (TextView) findViewById(R.id.activity_my_wallet_tv_recharge);
    cashButton = (TextView) findViewById(R.id.activity_my_wallet_tv_cash);
    couponStoreButton = (TextView) findViewById(R.id.activity_my_wallet_tv_coupun_store);
    pointStoreButton = (TextView) findViewById(R.id.activity_my_wallet_tv_point_store);
    howToGetVoucherButton = (TextView) findViewById(R.id.activity_my_wallet_tv_howto_getvoucher);
    howToGetPointButton = (TextView) findViewById(R.id.activity_my_wallet_tv_howto_getpoint);
  }

  private void loadWallet() {

    // Without a login the screen closes; this also applies when a THIRD_PAY reload arrives after
    // logout.
    if (!AccountAppUtil.isLogin()) {
      finish();
      return;
    }
    String token = AccountAppUtil.getToken().getToken();
    UserHttpHelper.getInstance(this)
        .getWallet(token, new BaseHttpCallBack<MyWalletResponse>(MyWalletResponse.class, this) {

          @Override public void onResultSuccess(Object rawResponse, MyWalletResponse successResponse) {
            super.onResultSuccess(rawResponse, successResponse);

            // Only success is handled, so a failed load leaves the previous wallet, balance text
            // and fragment in place.
            wallet = successResponse.getData();
            showWalletInfo();
          }
        });
  }

  /**
   * 显示钱包信息
   */
  private void showWalletInfo() {

    // 可用余额
    balanceText.setText(String.valueOf(wallet.getBalance()));
    // A new fragment holding the current wallet replaces the old one on every load.
    // commitAllowingStateLoss lets the commit run even if the response arrives after the
    // activity's state was saved.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.activity_my_wallet_containor_layout,
            new MyWalletContainorFragment(wallet))
        .commitAllowingStateLoss();
  }

  private MyBroadcastReceiver receiver;
  private LocalBroadcastManager broadcastManager;

  private void registerReceiver() {
    broadcastManager = LocalBroadcastManager.getInstance(this);
    receiver = new MyBroadcastReceiver();
    // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
    IntentFilter intentFilter = new IntentFilter("THIRD_PAY");
    broadcastManager.registerReceiver(receiver, intentFilter);
  }

  private class MyBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {

      if ("THIRD_PAY".equals(intent.getAction())) {
        // A missing RESULT reads as -1; only 1 triggers a reload.
        int result = intent.getIntExtra("RESULT", -1);
        if (result == 1) {
          // The reload goes through the handler rather than being called directly here.
          handler.sendEmptyMessage(1);
        } else {
          intent.getIntExtra("RESULT", -1);
        }
      }
    }
  }

  /**
   * Created with the activity, so messages are handled on the thread that built it. Returning
   * false lets Handler's own handleMessage run after this callback.
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {

      if (msg.what == 1) {
        loadWallet();
      }
      return false;
    }
  });

  @Override protected void onDestroy() {
    // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
    broadcastManager.unregisterReceiver(receiver);
    super.onDestroy();
  }
}
