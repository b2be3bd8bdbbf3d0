/*
 * Android screen that files a refund or return-and-refund request for one order, using the order
 * id and type passed in the launching intent. The user picks a reason from a dialog and can add
 * text notes and photos to a rich text editor. Photos move through a chain: the picker returns via
 * onActivityResult, then onImagePicked, then MyTask compresses the image off the UI thread, and
 * onPostExecute calls uploadFile, which inserts the returned URL into the editor. On submit,
 * buildContentList turns the reason and editor items into a list, which is sent as JSON with the
 * logged-in user's token. On success the screen broadcasts "ORDER_CHANGE" locally and closes. Slot
 * 0 of imagePaths and the imageFile field carry state between these steps.
 */
package com.talviren.ixnetix.me.activitys;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.google.gson.Gson;
import com.sendtion.xrichtext.RichTextEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @desc:申请退货退款页
 */
public class ApplyReturnActivity extends BaseActivity {
    /**
     * Stays -1 when the intent has no "ORDER_ID" extra, and is passed unchanged to
     * returnOrderToSeller.
     */
    private int orderId;//订单Id
    /**
     * Only 1 (refund only) and 2 (return and refund) change the label in initViews; -1 or any
     * other value leaves the layout's own text.
     */
    private int returnType;//退款方式
    private TextView payStyleText;//退款方式显示
    private RelativeLayout returnReasonLayout;//退货退款原因

    private TextView reasonText;//退货原因显示
    private RichTextEditor editor;//编辑框
    private TextView addPicView;//添加图片
    private TextView addTextView;//添加文字说明
    private TextView commitView;//提交

    /**
     * Index 0 opens the album picker and index 1 the camera, matching the switch in
     * showPickDialog.
     */
    private String[] pickOptions;
    /**
     * Built in the field initializer with this activity; onActivityResult passes picker and camera
     * results back to it to get a file path.
     */
    private UpLoadImgUtil upLoadImgUtil = new UpLoadImgUtil(this);
    private PermissionManager permissionManager = new PermissionManager(this);
    /**
     * Holds exactly one slot, seeded with an empty string in onCreate, so that set(0, path) in
     * onImagePicked does not throw IndexOutOfBoundsException.
     */
    private ArrayList<String> imagePaths =new ArrayList<>();
    /**
     * Written by MyTask in doInBackground and read in onPostExecute; a null value there means
     * there is nothing to upload.
     */
    private File imageFile;
    /**
     * Created on the first showProgress call and reused after that.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_return);
        pickOptions = new String[]{"相册", "拍照"};
        Intent intent = getIntent();
        orderId = intent.getIntExtra("ORDER_ID", -1);
        returnType = intent.getIntExtra("TYPE", -1);
        // This seed must come before any image is picked, because onImagePicked replaces index 0
        // rather than adding to the list.
        imagePaths.add("");
        // initViews must run first, because initListeners attaches click handlers to the views it
        // finds.
        initViews();
        initListeners();
    }

    private void initViews() {
        payStyleText = (TextView)findViewById(R.id.activity_apply_return_tv_paystyle);
        if(returnType == 1){
            payStyleText.setText("仅退款");
        }else if(returnType == 2){
            payStyleText.setText("退货并退款");
        }
        returnReasonLayout = (RelativeLayout)findViewById(R.id.activity_apply_return_rl_return_reason);

        reasonText =(TextView) findViewById(R.id.activity_apply_return_tv_reason);
        editor = (RichTextEditor)findViewById(R.id.activity_apply_return_editor);
        addPicView = (TextView)findViewById(R.id.activity_apply_return_tv_addpic);
        addTextView = (TextView)findViewById(R.id.activity_apply_return_tv_addtext);
        commitView = (TextView)findViewById(R.id.activity_apply_return_tv_commit);
    }
    private void initListeners(){
        //退货退款原因
        returnReasonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReasonDialog();
            }
        });
        //图片
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When lacksPermissions reports any of camera, read storage or write storage as
                // missing, the click ends without opening the picker dialog.
                if (permissionManager.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                showPickDialog();
            }
        });
        //添加文字说明
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTextDialog();
            }
        });

        //提交
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Empty until a reason is chosen in showReasonDialog; trimming makes a reason of
               // only spaces count as missing.
               String reasonStr = reasonText.getText().toString().trim();
                if(TextUtils.isEmpty(reasonStr)){
                    ToastUtil.show(getApplicationContext(), "请选择退货理由");
                    return;
                }
                // Built on the UI thread before the login lookup, so it captures the editor's
                // contents as they are at the moment of the click.
                ArrayList<ColumnContentDto> dataList = buildContentList(reasonStr);

                // The user arrives through onAppResult, which casts it to UserDto and forwards it
                // to onUserLoaded; a null user means no request is sent.
                AccountAppUtil.forceGetLoginUser(ApplyReturnActivity.this, new OnAppResultCallback() {
                    public void onUserLoaded(UserDto object) {
                        if (object != null) {
                            // Serialises the ordered list into a JSON array of ColumnContentDto
                            // objects, sent as the request's content field.
                            String json = dataList == null ? null : new Gson().toJson(dataList);
                            UserHttpHelper.getInstance(ApplyReturnActivity.this).returnOrderToSeller(object.getToken(), orderId, json, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ApplyReturnActivity.this) {
                                @Override
                                public void onResultSuccess(Object rawResponse, GeneralResponse object) {
                                    // Calls the base callback first so its shared handling runs
                                    // before this screen reacts.
                                    super.onResultSuccess(rawResponse, object);
                                    ToastUtil.show(getApplicationContext(), "申请退货成功");
                                    //发送广播刷新上一个界面的订单状态
                                    Intent intent = new Intent("ORDER_CHANGE");
                                    LocalBroadcastManager.getInstance(ApplyReturnActivity.this).sendBroadcast(intent);
                                    // Closes only after a successful response; on failure the
                                    // screen stays open and the user can submit again.
                                    ApplyReturnActivity.this.finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onAppResult(Object o) {
                        onUserLoaded((UserDto) o);
                    }
                });
            }
        });

    }
    //拍照或者相册选择完图片处理
    private void onImagePicked(String path) {
        // Replaces the previous path, so each pick handles only the latest image; earlier images
        // are already in the editor.
        imagePaths.set(0,path);
        // The dialog is hidden again in MyTask.onPostExecute.
        showProgress(null, "正在处理...");
        // Compression runs on a background thread; the task takes no parameters and reads the path
        // from imagePaths instead.
        new MyTask().execute();
    }
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // An empty path skips compression and sets imageFile to null, which onPostExecute
            // reports as having no image.
            if (!TextUtils.isEmpty(imagePaths.get(0))) {
                imageFile = upLoadImgUtil.compressImageToCache(imagePaths.get(0), 500);
            } else {
                imageFile = null;
                dismissProgress();
            }
            return null;
        }
        protected void onPreExecute() {
        }
        protected void onProgressUpdate(Integer... values) {
        }
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            // Also reached when compressImageToCache returns null; in that case a toast asks for
            // an image and nothing is uploaded.
            if (imageFile == null) {
                ToastUtil.show(getApplicationContext(), "请至少上传一张商品图像");
                return;
            }
            uploadFile(imageFile);
        }
    }
    private void uploadFile(File imgFile) {
        UserHttpHelper.getInstance(this).uploadImage(imgFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse object) {
                // The response data is the uploaded image's URL. It is added at getLastIndex, so
                // images appear after the existing content in the order they were picked.
                String url =  object.getData();
                editor.addImageViewAtIndex(editor.getLastIndex(), url);
            }
        });
    }
    //退货原因的dialog
    private void showReasonDialog(){
        // Inflated with no parent because the dialog sets the view as its own content.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_choose_returnreason, null);
        AlertDialog dialog= new AlertDialog.Builder(this).setView(dialogView).create();
        dialog.setCancelable(true);
        dialog.show();
        TextView reason1 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason1);
        TextView reason2 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason2);
        TextView reason3 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason3);
        TextView reason4 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason4);
        TextView reason5 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason5);
        TextView reason6 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason6);
        TextView reason7 =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_reason7);
        TextView cancelView =(TextView) dialogView.findViewById(R.id.layout_dialog_choosereason_tv_cancel);

        // Each of the seven reason views copies its own trimmed label into reasonText and closes
        // the dialog. A later choice replaces an earlier one.
        reason1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason1.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason2.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason3.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason4.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason5.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason6.getText().toString().trim());
                dialog.dismiss();
            }
        });
        reason7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonText.setText(reason7.getText().toString().trim());
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //添加图片的Dialog
    private void showPickDialog(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setItems(pickOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both actions return their result through onActivityResult, where
                // upLoadImgUtil.handleResult turns it into a path.
                switch (which) {
                    case 0:
                        upLoadImgUtil.pickImage();
                        break;
                    case 1:
                        upLoadImgUtil.takePhoto();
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

    //添加文字说明
    private void showAddTextDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_me_addtext, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_addtext_et_text);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only input shows a toast and adds nothing to the
                        // editor.
                        String str = editText.getText().toString().trim();
                        if(TextUtils.isEmpty(str)){
                            ToastUtil.show(getApplicationContext(), "请输入内容");
                            return;
                        }
                        // New text always goes after the existing editor content, in the same way
                        // uploaded images do.
                        editor.addEditTextAtIndex(editor.getLastIndex(), str);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    //将退货原因和富文本编辑器里的内容转化为list集合里的对象
    private ArrayList<ColumnContentDto> buildContentList(String sDes){
        // The list always starts with the reason, followed by the editor items in editor order.
        ArrayList<ColumnContentDto> imgURL = new ArrayList<>();
        List<RichTextEditor.EditData> editList = editor.buildEditData();
        StringBuffer content = new StringBuffer();
        ColumnContentDto textContent = new ColumnContentDto();
        // Type 0 marks the reason, type 1 a text note and type 2 an image.
        textContent.setType(0);
        textContent.setContent(sDes);
        imgURL.add(textContent);
        // An empty editor gives a one-item list holding only the reason. For example, reason "R",
        // then note "abc", then image URL u gives [type 0 "R", type 1 "abc", type 2 u].
        if (editList.size() > 0) {
            for (RichTextEditor.EditData itemData : editList) {
                ColumnContentDto dto;
                // inputStr is checked first, so an item with both fields set is sent as type 1
                // only.
                if (itemData.inputStr != null) {
                    content.append(itemData.inputStr + "---");
                    dto = new ColumnContentDto();
                    dto.setType(1);
                    dto.setContent(itemData.inputStr);
                    imgURL.add(dto);
                } else if (itemData.imagePath != null) {
                    content.append("img:" + itemData.imagePath + "---");
                    dto = new ColumnContentDto();
                    dto.setType(2);
                    dto.setImgUrl(itemData.imagePath);
                    imgURL.add(dto);
                }
            }
        }
        return imgURL;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty path starts the compress-and-upload chain; otherwise the result is
        // ignored.
        String path = upLoadImgUtil.handleResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            onImagePicked(path);
        }
    }

    public void showProgress(String title, String message) {
        // The first call creates an indeterminate dialog that cannot be cancelled, so the user has
        // to wait for processing to finish.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message, true, false);
        } else {
            // Later calls reuse the same dialog and only change its message.
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    public void dismissProgress() {
        // Does nothing when no dialog was ever created or the dialog is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
