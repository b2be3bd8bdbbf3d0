/*
 * Shows an invite screen that hosts InviteContainorFragment and sends the chosen friends' ids to
 * the server for one appraisal. onCreate reads the appraisal id extra (-1 when absent), builds the
 * views, then resets the shared static Constants.values list that sendInvites later reads. The
 * commit button only closes the screen when the id is -1. Otherwise it fetches the logged-in user,
 * converts each selected id string to an Integer and calls inviteAppraisal, finishing on success.
 */
package com.talviren.ixnetix.publish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.fragments.InviteContainorFragment;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;

import java.util.ArrayList;

public class InviteActivity extends BaseActivity {

  private TitleBar titleBar;
  private FrameLayout containerLayout;
  private TextView commitView;
  private int appraisalId;

  /**
   * Does nothing when the login callback yields a null user. Each entry of Constants.values must
   * be a decimal integer string, or Integer.parseInt throws NumberFormatException; for example
   * ["12", "7"] becomes ids {12, 7}.
   */
  private void sendInvites() {
    AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
      @Override
      public void onAppResult(Object user) {
        handleUser((UserDto) user);
      }

      public void handleUser(UserDto user) {
        if (user != null) {
          // A null or empty selection shows a prompt to pick friends and sends no request.
          if (Constants.values != null && Constants.values.size() > 0) {
            Integer[] ids = new Integer[Constants.values.size()];
            for (int i = 0; i < Constants.values.size(); i++) {
              ids[i] = Integer.parseInt(Constants.values.get(i));
            }
            UserHttpHelper.getInstance(InviteActivity.this).inviteAppraisal(user.getToken(),
                appraisalId, ids, new BaseHttpCallBack<GeneralResponse>(
                    GeneralResponse.class, InviteActivity.this) {
                  @Override
                  public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                    super.onResultSuccess(rawResponse, result);
                    ToastUtil.show(getApplicationContext(), "邀请成功");
                    finish();
                  }
                });
          } else {
            ToastUtil.show(getApplicationContext(), "请选择好友");
          }
        }
      }
    });
  }

  private void showInviteFragment() {
    getSupportFragmentManager().beginTransaction().replace(R.id.activity_invite_fl_containor, new InviteContainorFragment())
        .commit();
  }

  private void initViews() {
    titleBar = (TitleBar) findViewById(R.id.activity_invite_titlebar);
    titleBar.setRightImageListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(InviteActivity.this, SearchUserActivity.class);
        // Forwards the same appraisal id, so the search screen gets -1 when this screen was opened
        // without one.
        intent.putExtra("appraisalId", appraisalId);
        startActivity(intent);
      }
    });
    containerLayout = (FrameLayout) findViewById(R.id.activity_invite_fl_containor);
    commitView = (TextView) findViewById(R.id.activity_invite_tv_commit);
    // With no appraisal id the button keeps the layout's own text.
    if (appraisalId != - 1) {
      commitView.setText("邀请");
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_publish_invite);
    appraisalId = getIntent().getIntExtra("appraisalId", -1);
    initViews();
    showInviteFragment();
    // Starts each visit with an empty selection, dropping any ids left in the shared list from
    // before.
    Constants.values = new ArrayList<>();
    commitView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (appraisalId == - 1) {
         finish();
        } else {
          sendInvites();
        }
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Only invite mode clears the shared list; with id -1 the selection stays in Constants.values
    // after this screen is gone.
    if (appraisalId != - 1) {
      Constants.values = null;
    }
    super.onDestroy();
  }
}
