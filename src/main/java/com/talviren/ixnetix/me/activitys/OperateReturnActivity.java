/*
 * Lets a seller review the refund or return request for one order and then agree to it or refuse
 * it. onCreate reads the order from the launching intent and binds the views, then fetches the
 * refund detail. The detail's reason field is a JSON array: its first item becomes the reason text
 * and the rest fill the recycler. A countdown of the time left is derived from the order's return
 * time. Agree and refuse send the same request with different codes, broadcast "ORDER_CHANGE" and
 * close. A picked image goes through onActivityResult, compression in MyTask and an upload, and
 * the returned URL is added to a rich editor.
 */
package com.talviren.ixnetix.me.activitys;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.adapters.ReturnContentAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.talviren.ixnetix.rpc.model.OrderRefundDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.ReturnDetailResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sendtion.xrichtext.RichTextEditor;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OperateReturnActivity extends BaseActivity {

    /**
     * Order passed in as the "DATA" extra; its id keys every request, and its status picks both
     * the type label and the 2- or 3-day countdown window.
     */
    private OrderDto orderDto;
    private TextView tvStyle;
    private TextView tvReason;
    private XRecyclerView recyclerView;
    private ReturnContentAdapter contentAdapter;
    /**
     * Refund detail from the server; it stays null until the success callback in loadReturnDetail
     * assigns it.
     */
    private OrderRefundDto refundDto;
    /**
     * Holds the agree and refuse buttons; it is made visible only when the seller return status is
     * 1.
     */
    private LinearLayout llOperate;
    private TextView tvRefuse;
    private TextView tvAgree;
    private EditText etReason;
    private RichTextEditor richEditor;
    private TextView tvAddPic;
    private TextView tvAddText;
    /**
     * Labels for the pick dialog; their order must match the switch in showPickDialog, where index
     * 0 opens the gallery and index 1 the camera.
     */
    private String[] dialogItems;
    /**
     * Both helpers are built in field initializers with this activity, so they exist before
     * onCreate runs, and onActivityResult can hand results back to the same image helper.
     */
    private PermissionManager permissionManager = new PermissionManager(this);
    private UpLoadImgUtil upLoadImgUtil = new UpLoadImgUtil(this);
    /**
     * Single-slot holder for the latest picked image path; onCreate seeds it with one empty entry
     * so handlePickedImage can overwrite index 0 instead of growing the list.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Written by MyTask in its background step and read in onPostExecute; null means there is
     * nothing to upload.
     */
    private File pickedFile;
    private ProgressDialog progressDialog;
    private TextView tvRestTime;

    /**
     * Returns the seconds left in a window of the given number of days, counted from the order's
     * return time, which is parsed as "yyyy-MM-dd HH:mm:ss". Example: 2 days is 172,800,000 ms; if
     * the return was made one hour ago, (172,800,000 − 3,600,000) / 1000 = 169,200 seconds. The
     * result turns negative once the window has passed, and it stays 0 if the time cannot be
     * parsed.
     */
    private long getRestSeconds(OrderDto orderDto, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strTime = orderDto.getReturnTime();
        long angle = 0;
        try {
            long longTime = sdf.parse(strTime).getTime();
            Date date = new Date(System.currentTimeMillis());
            long curTime = date.getTime();
            angle = (days * 24 * 60 * 60 * 1000 - (new Long(curTime) - new Long(longTime))) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * Turns a JSON array string into content items, one per element, in array order. Any parse
     * failure, including a string that is not an array, is caught and yields null rather than an
     * empty list, so callers must check for both.
     */
    public static ArrayList<ColumnContentDto> parseColumnContents(String result) {
        ArrayList<ColumnContentDto> list = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(result).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : array) {
                ColumnContentDto contentDto = gson.fromJson(element, ColumnContentDto.class);
                list.add(contentDto);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads one compressed image; on success the URL in the response data is appended as an
     * image block at the end of the rich editor.
     */
    private void uploadImage(File image) {
        UserHttpHelper.getInstance(this).uploadImage(image, new BaseHttpCallBack<UpLoadImgResponse>
                (UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                String url = response.getData();
                richEditor.addImageViewAtIndex(richEditor.getLastIndex(), url);
            }
        });
    }

    /**
     * Must run after initRecycler, because the item-click listener is set on contentAdapter.
     */
    private void initListeners() {
        tvAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog();
            }
        });

        tvAddPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any of the camera or storage permissions is missing, the tap ends here and no
                // pick dialog opens.
                if (permissionManager.lacksPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                showPickDialog();
            }
        });

        tvRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(OperateReturnActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto userDto = (UserDto) result;
                        // The request is made only when a logged-in user comes back; a null result
                        // leaves the screen as it is.
                        if (userDto != null) {
                            String reason = etReason.getText().toString().trim();
                            // A blank or whitespace-only reason is sent as null rather than as an
                            // empty string.
                            if (TextUtils.isEmpty(reason)) {
                                reason = null;
                            }
                            // Refuse sends code 3 and agree sends code 2 to the same endpoint;
                            // nothing else differs between the two handlers.
                            UserHttpHelper.getInstance(OperateReturnActivity.this).handleReturnRequest(userDto.getToken(),
                                    orderDto.getOrderId(), reason, 3, new BaseHttpCallBack<GeneralResponse>
                                            (GeneralResponse.class, OperateReturnActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(getApplicationContext(), "处理成功");
                                            // Announces the change through a local, in-app
                                            // broadcast named "ORDER_CHANGE", then closes this
                                            // screen.
                                            LocalBroadcastManager.getInstance(OperateReturnActivity.this)
                                                    .sendBroadcast(new Intent("ORDER_CHANGE"));
                                            finish();
                                        }
                                    });
                        }
                    }
                });
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(OperateReturnActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        UserDto userDto = (UserDto) result;
                        if (userDto != null) {
                            String reason = etReason.getText().toString().trim();
                            if (TextUtils.isEmpty(reason)) {
                                reason = null;
                            }
                            // Code 2 marks this as the agree action; everything else mirrors the
                            // refuse handler.
                            UserHttpHelper.getInstance(OperateReturnActivity.this).handleReturnRequest(userDto.getToken(),
                                    orderDto.getOrderId(), reason, 2, new BaseHttpCallBack<GeneralResponse>
                                            (GeneralResponse.class, OperateReturnActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(getApplicationContext(), "处理成功");
                                            LocalBroadcastManager.getInstance(OperateReturnActivity.this)
                                                    .sendBroadcast(new Intent("ORDER_CHANGE"));
                                            finish();
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // A tap on any row ignores that row and its position. The reason JSON is parsed again, and
        // every item of type 2 contributes its image URL, so the viewer opens on the whole image
        // set, including the first item if it is an image.
        contentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                ArrayList<ColumnContentDto> list = parseColumnContents(refundDto.getReason());
                // Nothing opens when parsing fails or yields no items, and likewise when no item
                // has type 2.
                if (list == null || list.size() <= 0) {
                    return;
                }
                ArrayList<String> pics = new ArrayList<>();
                for (ColumnContentDto contentDto : list) {
                    if (contentDto.getType() == 2) {
                        pics.add(contentDto.getImgUrl());
                    }
                }
                if (pics.size() > 0) {
                    String[] urls = new String[pics.size()];
                    for (int i = 0; i < pics.size(); i++) {
                        urls[i] = pics.get(i);
                    }
                    MeAppUtil.openShowImages(OperateReturnActivity.this, urls);
                }
            }
        });
    }

    /**
     * Starts the compress-and-upload chain for a newly picked file: the path goes into slot 0, a
     * loading dialog is shown, and MyTask dismisses it when done.
     */
    private void handlePickedImage(String filePath) {
        imagePaths.set(0, filePath);
        showLoading(null, "正在处理...");
        new MyTask().execute();
    }

    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        contentAdapter = new ReturnContentAdapter(this);
        recyclerView.setAdapter(contentAdapter);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
    }

    /**
     * Fetches the refund detail for this order once a logged-in user is available, stores it in
     * refundDto and renders it; with no user, nothing is loaded.
     */
    private void loadReturnDetail() {
        AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
            @Override
            public void onAppResult(Object result) {
                UserDto userDto = (UserDto) result;
                if (userDto != null) {
                    UserHttpHelper.getInstance(OperateReturnActivity.this)
                            .getReturnDetail(userDto.getToken(), orderDto.getOrderId(),
                                    new BaseHttpCallBack<ReturnDetailResponse>(ReturnDetailResponse.class, OperateReturnActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, ReturnDetailResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            refundDto = response.getData();
                                            updateReturnView();
                                        }
                                    });
                }
            }
        });
    }

    /**
     * The first parsed item is treated as the header. If its type is 0, its text fills the reason
     * line, and it is removed from the list in either case, so only the remaining items reach the
     * adapter. Example: items of types 0, 1 and 2 put the type-0 text in the reason line and show
     * the type-1 and type-2 items as rows.
     */
    private void updateReturnView() {
        ArrayList<ColumnContentDto> list = parseColumnContents(refundDto.getReason());
        if (list != null && !list.isEmpty()) {
            ColumnContentDto contentDto = list.get(0);
            if (contentDto.getType() == 0) {
                tvReason.setText(contentDto.getContent());
            }
            list.remove(contentDto);
            recyclerView.setVisibility(View.VISIBLE);
            contentAdapter.setListAll(list);
        }
        if (refundDto.getSellerReturnStatus() == 1) {
            llOperate.setVisibility(View.VISIBLE);
        }

        // Status 2 uses a 2-day window; every other status uses 3 days.
        if (orderDto.getStatus() == 2) {
            long seconds = getRestSeconds(orderDto, 2);
            // Once the window has passed, the label shows zero instead of a negative time.
            if (seconds < 0) {
                tvRestTime.setText("0时0分");
                return;
            }
            // Seconds become whole minutes and are then split into hours and minutes; for example,
            // 169,200 s is 2,820 min, which gives 47 hours and 0 minutes.
            seconds = seconds / 60;
            long hours = seconds / 60;
            long minutes = seconds % 60;
            tvRestTime.setText(hours + "小时" + minutes + "分");

        } else {
            long seconds = getRestSeconds(orderDto, 3);
            if (seconds < 0) {
                tvRestTime.setText("0时0分");
                return;
            }
            seconds = seconds / 60;
            long hours = seconds / 60;
            long minutes = seconds % 60;
            tvRestTime.setText(hours + "小时" + minutes + "分");
        }
    }

    private void showPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(dialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        upLoadImgUtil.pickImage();
                        break;
                    case 1:
                        upLoadImgUtil.takePhoto();
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void initViews() {
        tvStyle = (TextView) findViewById(R.id.activity_return_detail_tv_style);
        tvReason = (TextView) findViewById(R.id.activity_return_detail_tv_reason);
        recyclerView = (XRecyclerView) findViewById(R.id.activity_return_detail_recyler);
        // Statuses 2 and 3 each get a type label; any other status keeps the layout's own text.
        if (orderDto.getStatus() == 2) {
            tvStyle.setText("仅退款");
        } else if (orderDto.getStatus() == 3) {
            tvStyle.setText("退货并退款");
        }

        llOperate = (LinearLayout) findViewById(R.id.activity_orperate_ll);
        tvRefuse = (TextView) findViewById(R.id.activity_orperate_tv_refuse);
        tvAgree = (TextView) findViewById(R.id.activity_orperate_tv_agree);
        etReason = (EditText) findViewById(R.id.activity_operate_return_et_reason);

        richEditor = (RichTextEditor) findViewById(R.id.activity_operate_return_editor);
        tvAddPic = (TextView) findViewById(R.id.activity_operate_return_tv_addpic);
        tvAddText = (TextView) findViewById(R.id.activity_operate_return_tv_addtext);
        tvRestTime = (TextView) findViewById(R.id.acitvity_operate_return_resttime);
    }

    /**
     * Dialog that appends the trimmed input as a new text block at the end of the rich editor;
     * empty input only shows a toast.
     */
    private void showAddTextDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_me_addtext, null);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_addtext_et_text);
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputStr = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(inputStr)) {
                            ToastUtil.show(getApplicationContext(), "请输入内容");
                            return;
                        }
                        richEditor.addEditTextAtIndex(richEditor.getLastIndex(), inputStr);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image helper maps this result to a local file path; an empty or null path stops here
        // before any processing.
        String newPath = upLoadImgUtil.handleResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(newPath)) {
            handlePickedImage(newPath);
        }
    }

    /**
     * Order matters here. orderDto must be read before initViews, which reads its status.
     * initRecycler must create contentAdapter before initListeners attaches to it and before the
     * detail callback fills it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operrate_return);
        dialogItems = new String[]{"相册", "拍照"};
        imagePaths.add("");
        orderDto = (OrderDto) getIntent().getSerializableExtra("DATA");
        initViews();
        initRecycler();
        loadReturnDetail();
        initListeners();
    }

    public void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reuses one progress dialog: the first call creates it as indeterminate and not cancelable,
     * and later calls only replace the message before showing it again.
     */
    public void showLoading(String title, String content) {
        if (progressDialog == null) {
            progressDialog = progressDialog.show(this, null, content, true, false);
        } else {
            progressDialog.setMessage(content);
        }
        progressDialog.show();
    }

    /**
     * Moves image compression off the main thread. It reads slot 0 of imagePaths and leaves the
     * result in pickedFile; back on the main thread, it either shows a toast when there is no file
     * or starts the upload.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            if (TextUtils.isEmpty(imagePaths.get(0))) {
                pickedFile = null;
                dismissLoading();
            } else {
                // The image helper does the compression with the argument 500; its result, which
                // may be null, decides what onPostExecute does.
                pickedFile = upLoadImgUtil.compressImageToCache(imagePaths.get(0), 500);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Loading is dismissed before either outcome, so the dialog never outlives the task.
            dismissLoading();
            if (pickedFile == null) {
                ToastUtil.show(getApplicationContext(), "请至少上传一张商品图像");
                return;
            }
            uploadImage(pickedFile);
        }

        @Override
        protected void onCancelled() {
        }
    }
}
