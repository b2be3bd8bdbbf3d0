/*
 * Presents a set of publish and apply entries and gates each tap on the logged-in user's state.
 * onCreateView inflates the layout, and bindViews routes every entry's click to onClick. onClick
 * asks AccountAppUtil.forceGetLoginUser for the user; its callback checks phone binding, then the
 * real-name status extStatus, then any entry-specific field, before starting the matching
 * activity. A missing phone or missing real-name certification posts a code to messageHandler,
 * which opens showPromptDialog, and the dialog's confirm button leads to phone binding or to
 * PublishCertificationActivity. Pending or duplicate states end with a toast instead.
 */
package com.talviren.ixnetix.publish;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.publish.activitys.ApplyColumnOneActivity;
import com.talviren.ixnetix.publish.activitys.ApplyOfficialCertificationOneActivity;
import com.talviren.ixnetix.publish.activitys.PublishCertificationActivity;
import com.talviren.ixnetix.publish.activitys.PublishColumnActivity;
import com.talviren.ixnetix.publish.activitys.PublishGoodsActivity;
import com.talviren.ixnetix.publish.activitys.PublishIdentifyActivity;
import com.talviren.ixnetix.publish.activitys.PublishVideoActivity;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.util.ToastUtil;

public class PublishFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout containerLayout;

    /**
     * Turns message codes from the login callback into prompts: 0x01 asks for phone binding and
     * 0x02 asks for real-name certification, while other codes are ignored. The handler is bound
     * to the looper of the thread that builds the fragment, so the dialog appears there whatever
     * thread the callback runs on.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01: {
                    showPromptDialog(1);
                    break;
                }

                case 0x02: {
                    showPromptDialog(2);
                    break;
                }
            }
            // Returning false lets Handler.handleMessage run as well, which this plain Handler
            // leaves empty, so it has no further effect.
            return false;
        }
    });

    /**
     * Builds a confirm dialog from layout_dialog_coplete whose message and confirm action depend
     * on promptType: 1 for phone binding, 2 for real-name certification. Any other value keeps the
     * layout's default text, and confirm then only dismisses.
     */
    private void showPromptDialog(final int promptType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_dialog_coplete, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        // Because the dialog is cancelable, back or an outside tap also closes it without starting
        // anything.
        dialog.setCancelable(true);
        dialog.show();
        TextView tv_Content = (TextView) view.findViewById(R.id.dialog_tv_content);
        TextView tv_Confirm = (TextView) view.findViewById(R.id.dialog_tv_go);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.dialog_tv_cancel);
        if (promptType == 1) {
            String strContent = "尚未绑定手机号，是否前往绑定？";
            tv_Content.setText(strContent);
        } else if (promptType == 2) {
            String strContent = "尚未实名认证，是否前往实名认证？";
            tv_Content.setText(strContent);
        }
        tv_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the final promptType, so the same value picks the target
                // when confirm is tapped; the dialog is dismissed after the target is started in
                // either case.
                if (promptType == 1) {
                    PublishAppUtil.openBindPhone(getContext());
                } else if (promptType == 2) {
                    startActivity(new Intent(getContext(), PublishCertificationActivity.class));
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Stores the container and sets this fragment as the single click listener for all eight
     * entries, so onClick must tell them apart by view id.
     */
    private void bindViews(ViewGroup layoutView) {
        containerLayout = (LinearLayout) layoutView.findViewById(R.id.fragment_publish_containor);

        TextView tv_Goods = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_goods);
        TextView tv_RushToBuy = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_rushtobuy);
        TextView tv_Column = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_column);
        TextView tv_Identify = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_identify);
        TextView tv_Video = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_video);
        TextView tv_Certification = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_certification);
        TextView tv_ApplyOfficialCertification = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_apply_official_certification);
        TextView tv_ApplyColumn = (TextView) layoutView.findViewById(R.id.fragment_publish_tv_publish_apply_column);
        tv_Goods.setOnClickListener(this);
        tv_RushToBuy.setOnClickListener(this);
        tv_Column.setOnClickListener(this);
        tv_Identify.setOnClickListener(this);
        tv_Video.setOnClickListener(this);
        tv_Certification.setOnClickListener(this);
        tv_ApplyOfficialCertification.setOnClickListener(this);
        tv_ApplyColumn.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        ViewGroup layoutView = (ViewGroup) inflater.inflate(R.layout.fragment_publish, container, false);
        bindViews(layoutView);
        return layoutView;
    }

    @Override
    public void onClick(View v) {
        // The id is read before the asynchronous user lookup so that the callback can branch on it
        // after onClick has returned.
        final int viewId = v.getId();
        // The result arrives as an Object and is cast to UserDto; a null user ends the flow with
        // no prompt or toast.
        AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback() {
            @Override
            public void onAppResult(Object object) {
                handleUser((UserDto) object);
            }

            private void handleUser(UserDto userDto) {
                if (userDto == null) {
                    return;
                }
                // Each publish branch checks in the same order. No phone posts 0x01; an extStatus
                // of null or 3 posts 0x02; 1 shows the pending toast; anything else, such as 2,
                // reaches the screen. For example, a user with a phone and extStatus 2 opens
                // PublishGoodsActivity with FROM_TYPE 1.
                if (viewId == R.id.fragment_publish_tv_publish_goods) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    // The null test must come first because the later == 1 and == 3 comparisons
                    // unbox extStatus and would throw on null.
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    // FROM_TYPE tells the shared PublishGoodsActivity which entry started it: this
                    // entry passes 1, and the rush-to-buy entry passes 2.
                    Intent intent = new Intent(getContext(), PublishGoodsActivity.class);
                    intent.putExtra("FROM_TYPE", 1);
                    startActivity(intent);
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_rushtobuy) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    Intent intent = new Intent(getContext(), PublishGoodsActivity.class);
                    //2代表是抢购
                    intent.putExtra("FROM_TYPE", 2);
                    startActivity(intent);
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_column) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    startActivity(new Intent(getContext(), PublishColumnActivity.class));
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_identify) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    startActivity(new Intent(getContext(), PublishIdentifyActivity.class));
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_video) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    startActivity(new Intent(getContext(), PublishVideoActivity.class));
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_certification) {
                    // The certification entry has its own order. A null extStatus, or 3, falls
                    // through to PublishCertificationActivity so the user can reach the
                    // certification screen. Status 1 (pending) and status 2 (already certified)
                    // stop with a toast.
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    // This guard keeps the unboxing comparisons below from running on a null
                    // status.
                    if (userDto.getExtStatus() != null) {
                        if (userDto.getExtStatus() == 1) {
                            ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                            return;
                        }
                        if (userDto.getExtStatus() == 2) {
                            ToastUtil.show(getActivity().getApplicationContext(), "您已实名认证，请勿重复操作");
                            return;
                        }
                    }
                    startActivity(new Intent(getContext(), PublishCertificationActivity.class));
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_apply_official_certification) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    // After the real-name gate, authType decides the outcome: 1 shows the
                    // official-certification-pending toast and 2 the already-certified toast. Null
                    // or any other value opens ApplyOfficialCertificationOneActivity.
                    if (userDto.getAuthType() != null) {
                        if (userDto.getAuthType() == 1) {
                            ToastUtil.show(getActivity().getApplicationContext(), "官方认证正在申请中，请耐心等待");
                            return;
                        }
                        if (userDto.getAuthType() == 2) {
                            ToastUtil.show(getActivity().getApplicationContext(), "您的店铺已认证，请勿重复操作");
                            return;
                        }
                    }
                    startActivity(new Intent(getContext(), ApplyOfficialCertificationOneActivity.class));
                    return;
                } else if (viewId == R.id.fragment_publish_tv_publish_apply_column) {
                    if (userDto.getPhone() == null) {
                        messageHandler.sendEmptyMessage(0x01);
                        return;
                    }
                    if (userDto.getExtStatus() == null) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    if (userDto.getExtStatus() == 1) {
                        ToastUtil.show(getActivity().getApplicationContext(), "实名认证正在申请中，请耐心等待");
                        return;
                    }
                    if (userDto.getExtStatus() == 3) {
                        messageHandler.sendEmptyMessage(0x02);
                        return;
                    }
                    // isHasColumn uses its own codes: 3 means a column application is pending and
                    // 1 means the user already has a column. Null or other values open
                    // ApplyColumnOneActivity.
                    if (userDto.getIsHasColumn() != null) {
                        if (userDto.getIsHasColumn() == 3) {
                            ToastUtil.show(getActivity().getApplicationContext(), "您的专栏正在申请中，请耐心等待");
                            return;
                        }
                        if (userDto.getIsHasColumn() == 1) {
                            ToastUtil.show(getActivity().getApplicationContext(), "每个用户只能拥有一个专栏");
                            return;
                        }
                    }

                    startActivity(new Intent(getContext(), ApplyColumnOneActivity.class));
                    return;
                }
            }
        });
    }
}
