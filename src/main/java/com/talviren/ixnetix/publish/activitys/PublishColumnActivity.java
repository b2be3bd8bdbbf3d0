/*
 * Screen for writing and publishing a column post: a title plus an ordered mix of text blocks and
 * images in a rich-text editor. Gallery images are compressed on a background task and then
 * uploaded, and camera photos are uploaded directly, so the editor holds the returned URLs. On
 * commit, the editor entries become a JSON list of content DTOs, the logged-in user is fetched,
 * and addForum sends the token, chosen column, title, content and the ids from the shared
 * Constants.values list. An ID extra in the launching intent locks the column picker. On destroy
 * the shared list is cleared, and for such launches a LIST_CHANGE local broadcast is sent.
 */
package com.talviren.ixnetix.publish.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sendtion.xrichtext.RichTextEditor;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishColumnActivity extends BaseActivity {
    private LinearLayout aiteLayout;
    private ImageView backButton;
    private RichTextEditor contentEditor;
    private TextView addPicView;
    private TextView addTextView;
    private RelativeLayout sortLayout;
    private TextView sortTextView;
    private TextView commitView;
    /**
     * Column the post goes to; -1 means none is chosen and blocks commit. It is set from the
     * launch intent in initViews or from ChooseColumnActivity's result.
     */
    private int selectedColumnId = -1;
    private EditText titleEdit;
    /**
     * ID extra from the launching intent, or -1 when absent; any other value makes the column row
     * ignore clicks.
     */
    private int columnId;
    private String columnName;
    /**
     * Filled at commit from Constants.values. When that list is null or empty this keeps its
     * previous value, which is null on the first commit.
     */
    private Integer[] columnIds;

    private String[] choiceItems;
    private UpLoadImgUtil uploadUtil = new UpLoadImgUtil(this);
    /**
     * Recounted from the editor each time an item in the picker dialog is clicked, so it is not a
     * running total of picks.
     */
    private int imageCount = 0;
    /**
     * Caps the total number of entries with a non-null imagePath, matching the 20 in the picker toast.
     */
    private final int maxImageCount = 20;
    /**
     * Last gallery result; MyTask reads it on its background thread.
     */
    private List<LocalMedia> selectedMedia;
    private ProgressDialog progressDialog;

    /**
     * Maps picker results to their paths in order. Null input yields an empty list, so the task's
     * loop does nothing.
     */
    private List<String> getMediaPaths(List<LocalMedia> result) {
        if (result == null) {
            return new ArrayList<>(0);
        }
        List<String> list = new ArrayList<>(result.size());
        for (LocalMedia localMedia : result) {
            list.add(localMedia.getPath());
        }
        return list;
    }


    /**
     * Compresses the gallery selection off the main thread. Then, on the main thread, it dismisses
     * the progress dialog and uploads each compressed file. It is started from onActivityResult
     * right after showProgress.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
        }

        /**
         * Missing files and files the compressor fails on are dropped, so compressedFiles may be
         * shorter than the selection. Returns null, so onPostExecute receives null.
         */
        protected String doInBackground(String[] params) {
            List<String> mediaList = getMediaPaths(selectedMedia);
            // Replaced on every run, so a new task does not re-upload files from an earlier
            // selection.
            compressedFiles = new ArrayList<>();
            if (mediaList != null && !mediaList.isEmpty()) {
                for (int i = 0; i < mediaList.size(); i++) {
                    File compressedFile = compressImage(mediaList.get(i));
                    if (compressedFile != null) {
                        compressedFiles.add(compressedFile);
                    }
                }
            }
            return null;
        }

        protected void updateProgress(Integer[] values) {

        }

        /**
         * Runs on the main thread, where the dialog and the editor may be touched.
         */
        protected void onPostExecute(String dir) {
            uploadImages(dir);
        }

        /**
         * Sends one upload request per file. Each success appends its URL at the editor's end, so
         * images land in the order the success callbacks run, not necessarily in selection order;
         * a file whose upload doesn't succeed adds nothing.
         */
        private void uploadImages(String dir) {
            dismissProgress();
            if (compressedFiles != null && compressedFiles.size() > 0) {
                for (int i = 0; i < compressedFiles.size(); i++) {
                    UserHttpHelper.getInstance(PublishColumnActivity.this).uploadImage(compressedFiles.get(i), new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishColumnActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, UpLoadImgResponse upLoadImgResponse) {
                            super.onResultSuccess(rawResponse, upLoadImgResponse);
                            String imgUrl = upLoadImgResponse.getData();
                            if (imgUrl != null) {
                                if (imgUrl != null) {
                                    contentEditor.addImageViewAtIndex(contentEditor.getLastIndex(), imgUrl);
                                }
                            }
                        }
                    });
                }
            }
        }

        protected void onProgressUpdate(Integer[] values) {
            updateProgress(values);
        }

        protected void onCancelled() {

        }
    }

    private List<File> compressedFiles;

    /**
     * Returns null for a path with no file, or when compression throws, in which case the stack
     * trace is logged; the caller skips null results.
     */
    private File compressImage(String selectedPath) {
        final File file = new File(selectedPath);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        File compressedFile = null;
        try {
            compressedFile = new Compressor(this).compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compressedFile;
    }

    /**
     * Wires each control. The commit handler checks the column, then the title, then the content,
     * before it asks for the logged-in user.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        addPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });
        addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTextDialog();
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A column supplied at launch cannot be changed here.
                if (columnId != -1) {
                    return;
                }
                Intent intent = new Intent(PublishColumnActivity.this, ChooseColumnActivity.class);
                intent.putExtra("TYPE", 1);
                // Request code 1 pairs with the check in onActivityResult, which expects result
                // code 1 with NAME and ID extras.
                startActivityForResult(intent, 1);
            }
        });
        aiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PublishColumnActivity.this, InviteActivity.class);
                startActivity(intent);
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared static list of id strings filled outside this class; onDestroy sets it to
                // null.
                ArrayList<String> ids = Constants.values;
                if (selectedColumnId == -1) {
                    ToastUtil.show(getApplicationContext(), "请选择所属专栏");
                    return;
                }
                final String title = titleEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getApplicationContext(), "请输入标题");
                    return;
                }
                if (ids != null && ids.size() > 0) {
                    columnIds = new Integer[ids.size()];
                    for (int i = 0; i < ids.size(); i++) {
                        // Each string must be a decimal integer. Otherwise parseInt throws
                        // NumberFormatException and the commit stops here.
                        columnIds[i] = Integer.parseInt(ids.get(i));
                    }
                }
                ArrayList<ColumnContentDto> contentDtoList = buildContent();
                // Null covers both a blank first entry and an editor with no entry whose inputStr is
                // non-null.
                if (contentDtoList == null) {
                    ToastUtil.show(getApplicationContext(), "请输入帖子描述");
                    return;
                }
                Gson gson = new Gson();
                // Serializes the DTOs in editor order, so text and images are sent interleaved as
                // they appear on screen.
                final String content = gson.toJson(contentDtoList);
                AccountAppUtil.forceGetLoginUser(PublishColumnActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object result) {
                        publishWithUser((UserDto) result);
                    }

                    private void publishWithUser(UserDto result) {
                        // A null user ends the commit with no toast.
                        if (result == null) {
                            return;
                        }
                        // Only onResultSuccess is overridden here; on success a toast shows and
                        // the activity finishes.
                        UserHttpHelper.getInstance(PublishColumnActivity.this).addForum(result.getToken(), selectedColumnId, title, content, null, null, null, 1, columnIds, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PublishColumnActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                super.onResultSuccess(rawResponse, generalResponse);
                                ToastUtil.show(getApplicationContext(), "发布成功");
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    private void initViews() {
        aiteLayout = (LinearLayout) findViewById(R.id.activity_publish_column_ll_aite);
        backButton = (ImageView) findViewById(R.id.activity_publish_column_iv_back);
        contentEditor = (RichTextEditor) findViewById(R.id.activity_publish_column_ret_content);
        addPicView = (TextView) findViewById(R.id.activity_publish_column_tv_addpic);
        addTextView = (TextView) findViewById(R.id.activity_publish_column_tv_addtext);
        sortLayout = (RelativeLayout) findViewById(R.id.activity_publish_column_rl_sort);
        sortTextView = (TextView) findViewById(R.id.activity_pcolumn_goods_tv_sort);
        commitView = (TextView) findViewById(R.id.activity_publish_column_tv_commit);
        titleEdit = (EditText) findViewById(R.id.activity_publish_column_et_title);
        // Preselects only when both the ID and NAME extras came in, while sortLayout's click check
        // looks at columnId alone.
        if (columnId != -1 && columnName != null) {
            selectedColumnId = columnId;
            sortTextView.setText(columnName);
        }
    }

    /**
     * Camera path: uploads the photo as taken, without compression, and appends the returned URL
     * at the editor's end.
     */
    private void uploadImage(String imgPath) {
        File file = new File(imgPath);
        UserHttpHelper.getInstance(PublishColumnActivity.this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse upLoadImgResponse) {
                super.onResultSuccess(rawResponse, upLoadImgResponse);
                String imgUrl = upLoadImgResponse.getData();
                contentEditor.addImageViewAtIndex(contentEditor.getLastIndex(), imgUrl);
            }
        });
    }

    /**
     * Offers the gallery (item 0) or the camera (item 1); the image limit is checked before either
     * runs.
     */
    private void showImagePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishColumnActivity.this);
        builder.setItems(choiceItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int canAddImageCount;

                int count = 0;
                List<RichTextEditor.EditData> editList = contentEditor.buildEditData();
                for (RichTextEditor.EditData data : editList) {
                    if (data.imagePath != null) {
                        count += 1;
                    }
                }
                imageCount = count;

                canAddImageCount = maxImageCount - imageCount;
                // Clamps the remaining room to the range 0 to 6 for each pick. Example: 17 images
                // give 3; 10 images give 10, then 6; 20 or more give 0 and the limit toast.
                canAddImageCount = canAddImageCount >= 6 ? 6 : (canAddImageCount > 0 ? canAddImageCount : 0);
                if (canAddImageCount <= 0) {
                    ToastUtil.show(getApplicationContext(), "最多可选20张图片！");
                    return;
                }
                switch (i) {
                    case 0:     // 相册
                        // maxSelectNum takes the clamped count, so one gallery pick cannot push
                        // the editor past the cap. Result code 188 comes back to onActivityResult.
                        PictureSelector.create(PublishColumnActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(canAddImageCount)
                                .selectionMode(2)
                                .previewImage(true)
                                .isCamera(true)
                                .forResult(188);
                        break;
                    case 1:     // 拍照
                        // The camera yields a single photo, so only the zero-room check applies to
                        // it.
                        uploadUtil.takePhoto();
                        break;
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Builds one DTO per entry: type 1 from a non-null inputStr, otherwise type 2 from a non-null imagePath.
     * Entries with both null are skipped. The content buffer is filled but never read.
     */
    private ArrayList<ColumnContentDto> buildContent() {
        ArrayList<ColumnContentDto> columnContentDtoList = new ArrayList<>();
        List<RichTextEditor.EditData> editList = contentEditor.buildEditData();
        StringBuffer content = new StringBuffer();
        boolean hasText = false;
        // inputStr is checked first, so an entry carrying both fields becomes text only. An empty
        // but non-null string still produces a type 1 DTO. Example: [text "Hi", image p, text ""]
        // becomes [1 "Hi", 2 p, 1 ""].
        for (RichTextEditor.EditData itemData : editList) {
            if (itemData.inputStr != null) {
                hasText = true;
                content.append(itemData.inputStr + "---");
                ColumnContentDto columnContentDto = new ColumnContentDto();
                columnContentDto.setType(1);
                columnContentDto.setContent(String.valueOf(itemData.inputStr));
                columnContentDtoList.add(columnContentDto);
            } else if (itemData.imagePath != null) {
                content.append("img:" + itemData.imagePath + "---");
                ColumnContentDto columnContentDto = new ColumnContentDto();
                columnContentDto.setType(2);
                columnContentDto.setImgUrl(itemData.imagePath);
                columnContentDtoList.add(columnContentDto);
            }
        }

        // Reads inputStr of the first entry; returning null here makes commit show the description toast.
        if (TextUtils.isEmpty(editList.get(0).inputStr.trim())) {
            return null;
        }
        if (!hasText) {
            return null;
        }
        return columnContentDtoList;
    }

    /**
     * Appends a text block at the editor's end. Blank or whitespace-only input only shows a toast
     * and adds nothing.
     */
    private void showAddTextDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.layout_dialog_addtext, null);
        final EditText textInput = (EditText) dialogView.findViewById(R.id.dialog_addtext_et_text);
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this)
                .setView(dialogView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = textInput.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.show(getApplicationContext(), "请输入内容");
                            return;
                        }

                        contentEditor.addEditTextAtIndex(contentEditor.getLastIndex(), text);
                        dialogInterface.dismiss();
                    }
                }).create();
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Does nothing when no dialog exists or when it is hidden.
     */
    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * One dialog is reused. The first call creates it as indeterminate and not cancelable; later
     * calls only change its message before showing it again.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, msg, true, false);
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing ID extra gives -1, which keeps the commit blocked until a column is chosen.
        if (requestCode == 1 && resultCode == 1) {
            sortTextView.setText(data.getStringExtra("NAME"));
            selectedColumnId = data.getIntExtra("ID", -1);
        }

        // The result code isn't checked here; only a non-empty selection starts compression and
        // upload.
        if (requestCode == 188) {
            // 图片选择结果回调
            selectedMedia = PictureSelector.obtainMultipleResult(data);
            if (selectedMedia != null && !selectedMedia.isEmpty()) {
                showProgress("正在处理中...");
                // A fresh task is created each time, since an AsyncTask instance can execute only
                // once.
                new MyTask().execute();
            }
        }

        if (requestCode == 1111 && resultCode == RESULT_OK) {
            // The photo is the file uploadUtil.takePhoto named; handleResult gives its path.
            String photoPath = uploadUtil.handleResult(requestCode, resultCode, data);
            if (photoPath != null) {
                // Exceptions thrown while starting the upload are logged and swallowed.
                try {
                    uploadImage(photoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_column);
        // -1 when absent, which means the user picks the column on this screen.
        columnId = getIntent().getIntExtra("ID", -1);
        columnName = getIntent().getStringExtra("NAME");
        choiceItems = new String[]{"相册", "拍照"};

        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared id list, so a later publish screen doesn't reuse these ids.
        Constants.values = null;
        // Only screens launched with a preset column broadcast LIST_CHANGE on close, whether or
        // not anything was published.
        if (columnId != -1 && columnName != null) {
            Intent intent = new Intent("LIST_CHANGE");
            LocalBroadcastManager.getInstance(
                    this.getApplicationContext())
                    .sendBroadcast(intent);
        }
        super.onDestroy();
    }


}
