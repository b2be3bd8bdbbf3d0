/*
 * Collects a goods listing and sends it with one addGoods call. Pictures go from a grid tap
 * through the picture selector (request 188), are compressed in MyTask off the main thread, and
 * are uploaded one at a time into pictureAdapter, whose list is what gets published. A video comes
 * from camera capture (request 11) or a picker (request 12) and is uploaded; only after that
 * succeeds is a frame taken from it and uploaded as its cover. The publish button validates the
 * form, waits for the logged-in user, then sends everything. onCreate must put the empty
 * placeholders into videoUrls and coverUrls before any upload, because the upload callbacks write
 * index 0 with set.
 */
package com.talviren.ixnetix.publish.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.publish.Constants;
import com.talviren.ixnetix.publish.GetPathFromUri;
import com.talviren.ixnetix.publish.GetStrpathFromUri;
import com.talviren.ixnetix.publish.R;
import com.talviren.ixnetix.publish.adapters.SelectPictureAdapter;
import com.talviren.ixnetix.publish.views.MyGridView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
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
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Form for publishing a goods listing. fromType 1 is a normal listing. fromType 2 is a rush-buy
 * listing, which also needs a minimum price, a markdown interval and a markdown amount. Up to 6
 * pictures go through the grid. One video and its cover are held at index 0 of videoUrls and
 * coverUrls.
 */
public class PublishGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private ImageView backView;
    private TextView titleView;
    private EditText titleEdit;
    private EditText descEdit;
    private EditText priceEdit;
    private EditText postageEdit;
    private TextView publishView;
    private MyGridView picGrid;
    private RelativeLayout sortLayout;
    private TextView sortView;
    /**
     * Filled only from the sort picker's result (request 1); it is null until then, and the
     * publish check treats null the same as an empty list.
     */
    private ArrayList<Integer> sortIds;
    private ArrayList<String> sortNames;
    private PermissionManager permissionManager;
    private ImageView videoView;
    private LinearLayout inviteLayout;
    private ProgressDialog progressDialog;
    private File videoFile;
    private Uri videoUri;

    private String[] albumItems;
    private String[] pickItems;
    private TextView priceTypeView;
    private LinearLayout rushBuyLayout;
    private EditText minPriceEdit;
    private TextView intervalTimeView;
    private EditText markdownEdit;
    private TimePickerView timePicker;
    SelectPictureAdapter pictureAdapter;
    /**
     * Grid slot of the last tap. The replace branch of MyTask reads it when the upload response
     * arrives, so a tap on another slot before then changes which slot receives the URL.
     */
    int clickedPosition;
    /**
     * Result of the picker for request 188; MyTask reads it on its worker thread.
     */
    private List<LocalMedia> selectedMedia;
    /**
     * Rebuilt on each add-mode run of MyTask and holds only files that compressed, so it can be
     * shorter than selectedMedia.
     */
    private List<File> compressedFiles;
    /**
     * Set in replace mode from the first selected item only; null when that file is missing or
     * compression throws.
     */
    private File replacementFile;


    /**
     * Read by urlHandler to choose between overwriting replacePosition and appending the incoming
     * URL.
     */
    private boolean isReplacing = false;

    private int counter = 0;
    private int state = 0;
    /**
     * Starts at -1; this is the slot urlHandler passes to setPicture when isReplacing is true.
     */
    private int replacePosition = -1;
    /**
     * onCreate seeds index 0 with "", which uploadVideo later overwrites with set(0).
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    /**
     * Stays null unless Constants.values held tags when publish was tapped; once filled it is not
     * cleared, so a later tap reuses it if the tag list is empty then.
     */
    Integer[] tagIds = null;
    /**
     * Gets the first look at every activity result; the path it returns is only logged, in the
     * request 11 branch.
     */
    private UpLoadImgUtil uploadUtil = new UpLoadImgUtil(this);
    /**
     * Built while the activity is constructed on the main thread, so it runs there; the runnable
     * in PublishGoodsActivity$19 posts upload results to it from any thread.
     */
    Handler urlHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what = 1 is acted on; other messages fall through untouched.
            if (msg.what == 1) {
                String url = msg.getData().getString("URL");
                if (isReplacing) {
                    pictureAdapter.setPicture(replacePosition, url);
                } else {
                    pictureAdapter.addPicture(url);
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that does nothing.
            return false;
        }
    });
    /**
     * Decided in onItemClick before the picker opens, and read again when MyTask runs and when it
     * finishes. True means one picture replaces clickedPosition; false means new pictures are
     * appended.
     */
    private boolean replaceMode = false;
    /**
     * Follows the same index-0 rule as videoUrls. A non-empty entry is what lets the video be sent
     * on publish.
     */
    private ArrayList<String> coverUrls = new ArrayList<>();
    /**
     * Written only by formatTime. A value of 0 blocks a rush-buy publish, so picking 00:00 counts
     * the same as never picking.
     */
    private int discountIntervalSeconds = 0;
    /**
     * Read from the FROM_TYPE extra, with -1 when the extra is absent; initPriceViews changes
     * nothing for values other than 1 and 2.
     */
    private int fromType;
    /**
     * Picture count taken at the last grid tap; the dialog uses it later to size the selection.
     */
    private int picCount = -1;
    private int maxSelect = -1;
    private ArrayList<String> urlList = new ArrayList<>();

    /**
     * Besides building the label, this stores the chosen time as seconds. For example, 01:30 gives
     * 1*3600 + 30*60 = 5400 and the label 01时30分. Both formats use the default time zone, the same
     * one the picker's Date was built in.
     */
    private String formatTime(Date date) {
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMin = new SimpleDateFormat("mm");
        String hour = sdfHour.format(date);
        String min = sdfMin.format(date);
        discountIntervalSeconds = Integer.parseInt(hour) * 3600 + Integer.parseInt(min) * 60;
        return hour + "时" + min + "分";
    }

    /**
     * Null input gives an empty list rather than null; the paths keep the picker's order.
     */
    private List<String> getMediaPaths(List<LocalMedia> localMedias) {
        if (localMedias == null) {
            return new ArrayList<>(0);
        }
        List<String> res = new ArrayList<>(localMedias.size());
        for (LocalMedia media : localMedias) {
            res.add(media.getPath());
        }
        return res;
    }

    /**
     * Skips nulls and bitmaps that are already recycled. A recycled bitmap can't be drawn again,
     * so callers must be finished with it before this call.
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bmp : bitmaps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }

    /**
     * Raw AsyncTask. processMedia runs on a worker thread and compresses the picked images, then
     * onMediaProcessed runs on the main thread to hide the dialog and start the uploads. Results
     * pass through the activity fields replacementFile and compressedFiles, not through the return
     * value, which is always null.
     */
    private class MyTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast needs a String[]; onActivityResult passes new String[0], and its contents
            // are ignored.
            return processMedia((String[]) params);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((Integer[]) values);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMediaProcessed((String) o);
        }

        @Override
        protected void onCancelled() {
        }

        protected void reportProgress(Integer... values) {
        }

        protected String processMedia(String... params) {
            // Replace mode compresses only the first item, matching the picker limit of 1 set in
            // onItemClick.
            if (replaceMode) {
                replacementFile = compressImage(selectedMedia.get(0).getPath());
            } else {
                List<String> paths = getMediaPaths(selectedMedia);
                // A fresh list on each run, so files from an earlier batch are not uploaded again.
                compressedFiles = new ArrayList<>();
                if (paths != null && !paths.isEmpty()) {
                    for (int i = 0; i < paths.size(); i++) {
                        File file = compressImage(paths.get(i));
                        // Missing files and files that fail to compress are dropped without a
                        // message.
                        if (file != null) {
                            compressedFiles.add(file);
                        }
                    }
                }
            }
            return null;
        }

        protected void onMediaProcessed(String result) {
            // The dialog covers only compression; it is hidden before any upload starts.
            hideProgress();
            if (replaceMode) {
                // When compression failed there is nothing to upload, and the slot keeps its old
                // picture.
                if (replacementFile == null) {
                    return;
                }
                UserHttpHelper.getInstance(PublishGoodsActivity.this).uploadImage(replacementFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishGoodsActivity.this) {
                    @Override
                    public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                        super.onResultSuccess(rawResponse, response);
                        String url = response.getData();
                        if (url != null) {
                            // Uses clickedPosition as it stands when the response arrives, not
                            // when the upload started.
                            pictureAdapter.setPicture(clickedPosition, url);
                        }
                    }
                });
            } else {
                if (compressedFiles == null || compressedFiles.size() <= 0) {
                    return;
                }
                // Every upload starts at once. Each addPicture runs as its own response arrives,
                // so grid order can follow response order rather than selection order; a null URL
                // adds nothing.
                for (int i = 0; i < compressedFiles.size(); i++) {
                    UserHttpHelper.getInstance(PublishGoodsActivity.this).uploadImage(compressedFiles.get(i), new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishGoodsActivity.this) {
                        @Override
                        public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                            super.onResultSuccess(rawResponse, response);
                            String url = response.getData();
                            if (url != null) {
                                pictureAdapter.addPicture(url);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads the video and stores its URL at index 0 of videoUrls. Only after that success is a
     * cover taken from the same local file and uploaded.
     */
    private void uploadVideo(final String path) {
        // The path is passed on so that the cover step reads the same local file again instead of
        // the uploaded copy.
        final File file = new File(path);
        UserHttpHelper.getInstance(PublishGoodsActivity.this).uploadVideo(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishGoodsActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                // set(0) depends on the placeholder added in onCreate; a second video replaces the
                // first URL.
                videoUrls.set(0, response.getData());
                extractVideoCover(path);
            }
        });

    }

    /**
     * getFrameAtTime with no time lets the retriever choose a representative frame. A null frame
     * means no cover is uploaded, and coverUrls keeps whatever it held before.
     */
    private void extractVideoCover(String path) {
        //视频file转bitmap
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            return;
        }
        uploadCover(bitmap);
    }

    /**
     * Returns null for a missing file or when Compressor throws; otherwise it returns the
     * compressed copy Compressor writes.
     */
    private File compressImage(String path) {
        File file = new File(path);
        if (file == null) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        try {
            Compressor compressor = new Compressor(PublishGoodsActivity.this);
            return compressor.compressToFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The picker opens at 00:00 and shows only the hour and minute wheels (the true flags at
     * positions 3 and 4 of setType, labelled 时 and 分). A confirmed choice goes through formatTime,
     * which also stores the interval.
     */
    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);

        timePicker = new TimePickerView.Builder(PublishGoodsActivity.this, new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                intervalTimeView.setText(formatTime(date));
            }
        }).setType(new boolean[]{false, false, false, true, true, false}).setLabel("", "", "",
                "时", "分", "")
                .isCyclic(false)
                .setBackgroundId(R.color.bar_grey).setTextColorCenter(0xFFFF0000)
                .setTextColorOut(0xFF000000).setContentSize(21)
                .setDate(calendar).setLineSpacingMultiplier(1.2f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setDecorView((ViewGroup) null).build();
        timePicker.show();
    }

    /**
     * Wires every click on the form. Request codes used here: 11 for the invite screen and 1 for
     * the sort screen.
     */
    private void initListeners() {
        intervalTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before the time picker opens.
                hideKeyboard();
                showTimePicker();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent inviteIntent = new Intent(PublishGoodsActivity.this, InviteActivity.class);
                // Request code 11 is also the one startVideoCapture uses, and onActivityResult
                // treats 11 with RESULT_OK as a finished video capture.
                startActivityForResult(inviteIntent, 11);
            }
        });
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sortIntent = new Intent(PublishGoodsActivity.this, SelectSortActivity.class);
                // SelectSortActivity is expected to answer with resultCode 1, which is what the
                // request 1 branch of onActivityResult checks.
                startActivityForResult(sortIntent, 1);
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaDialog();
            }
        });
        publishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in form order and stop at the first failure with a toast; nothing
                // is sent until all of them pass.
                final String title = titleEdit.getText().toString().trim();
                final String desc = descEdit.getText().toString().trim();
                String priceStr = priceEdit.getText().toString().trim();
                String postageStr = postageEdit.getText().toString().trim();
                String minPriceStr = minPriceEdit.getText().toString().trim();
                String markStr = markdownEdit.getText().toString().trim();
                // Null means the sort screen never returned a selection.
                if (sortIds == null) {
                    ToastUtil.show(getApplicationContext(), "请选择商品分类");
                    return;
                }
                if (sortIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品分类");
                    return;
                }

                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getApplicationContext(), "请输入标题");
                    return;
                }
                if (TextUtils.isEmpty(desc)) {
                    ToastUtil.show(getApplicationContext(), "请输入商品描述");
                    return;
                }
                if (TextUtils.isEmpty(priceStr)) {
                    ToastUtil.show(getApplicationContext(), "请输入商品价格");
                    return;
                }
                final Double price;
                try {
                    // Double.parseDouble accepts forms such as 1e2 or -5; here only an exact 0 is
                    // rejected, and text that won't parse shows the format toast.
                    price = Double.parseDouble(priceStr);
                    if (price == 0) {
                        ToastUtil.show(getApplicationContext(), "价格不能为0");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getApplicationContext(), "价格格式有误");
                    return;
                }

                // Postage is optional; an empty field stays null and is sent as null.
                Double postage = null;
                if (!TextUtils.isEmpty(postageStr)) {
                    try {
                        postage = Double.parseDouble(postageStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getApplicationContext(), "邮费格式有误");
                        return;
                    }
                }
                Double minPrice = null;
                Double markdown = null;
                // The minimum price, interval and markdown are required only for rush-buy; for
                // other types they stay null, and the interval stays as last picked.
                if (fromType == 2) {//抢购需要设置降价相关
                    if (TextUtils.isEmpty(minPriceStr)) {
                        ToastUtil.show(getApplicationContext(), "请输入最低价");
                        return;
                    }
                    try {
                        minPrice = Double.parseDouble(minPriceStr);
                        if (minPrice == 0) {
                            ToastUtil.show(getApplicationContext(), "最低价不能为0");
                            return;
                        }
                        // The minimum must be strictly below the first price: price 100 with
                        // minimum 100 fails, and minimum 99.9 passes.
                        if (price <= minPrice) {
                            ToastUtil.show(getApplicationContext(), "最低价需小于首次价格");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getApplicationContext(), "最低价格式有误");
                        return;
                    }
                    // Zero means the time picker was never confirmed or 00:00 was chosen.
                    if (discountIntervalSeconds == 0) {
                        ToastUtil.show(getApplicationContext(), "请选择降价间隔");
                        return;
                    }
                    if (TextUtils.isEmpty(markStr)) {
                        ToastUtil.show(getApplicationContext(), "请输入降价幅度");
                        return;
                    }
                    try {
                        markdown = Double.parseDouble(markStr);
                        if (markdown == 0) {
                            ToastUtil.show(getApplicationContext(), "降价幅度不能为0");
                            return;
                        }
                        // The markdown must be strictly below the first price: with price 50, a
                        // markdown of 50 fails and 49 passes.
                        if (price <= markdown) {
                            ToastUtil.show(getApplicationContext(), "降价幅度需小于首次价格");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getApplicationContext(), "降价间幅度格式有误");
                        return;
                    }
                }
                // The values are copied into final locals because the anonymous login callback
                // below captures them.
                final Double finalPostage = postage;
                final Double finalMarkdown = markdown;
                final Double finalMinPrice = minPrice;
                // The picture check comes after the price fields, so its toast appears only once
                // those pass.
                if (pictureAdapter.getPictures().size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品图片");
                    return;
                }
                // Constants.values is a shared static list of tag strings, cleared in onDestroy.
                // Each entry must parse as an int, or parseInt throws out of this click handler.
                ArrayList<String> tags = Constants.values;
                if (tags != null && tags.size() > 0) {
                    tagIds = new Integer[tags.size()];
                    for (int i = 0; i < tags.size(); i++) {
                        tagIds[i] = Integer.parseInt(tags.get(i));
                    }
                }
                // The user arrives through a callback. Title, description and prices were captured
                // above, but sort ids and pictures are read again when the user arrives, so
                // changes made in between are sent.
                AccountAppUtil.forceGetLoginUser(PublishGoodsActivity.this, new OnAppResultCallback() {

                    @Override
                    public void onAppResult(Object object) {
                        UserDto user = (UserDto) object;
                        onUserLoaded(user);
                    }

                    public void onUserLoaded(UserDto user) {
                        Integer[] sortIdArray = new Integer[sortIds.size()];
                        for (int i = 0; i < sortIds.size(); i++) {
                            sortIdArray[i] = sortIds.get(i);
                        }

                        String[] pictures = new String[pictureAdapter.getPictures().size()];
                        for (int i = 0; i < pictureAdapter.getPictures().size(); i++) {
                            pictures[i] = pictureAdapter.getPictures().get(i);
                        }
                        // A video is sent only when its cover upload succeeded; a video URL
                        // without a cover is left out of the request.
                        boolean hasVideo = !coverUrls.get(0).equals("");
                        // With no user, nothing is sent and no message is shown.
                        if (user != null) {
                            UserHttpHelper.getInstance(PublishGoodsActivity.this).addGoods(user.getToken(), title, sortIdArray, desc, price, finalPostage, null, finalMinPrice,
                                    discountIntervalSeconds, finalMarkdown, fromType, pictures, hasVideo ? videoUrls.get(0) : null, hasVideo ? coverUrls.get(0) : null,
                                    tagIds, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, PublishGoodsActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(getApplicationContext(), "发布成功");
                                            // The form closes only on success; failures are left
                                            // to BaseHttpCallBack.
                                            finish();
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * Does nothing when no view has focus or the focused view has no window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void initAdapter() {
        // A capacity of 6, the same figure onItemClick uses to size the picker.
        pictureAdapter = new SelectPictureAdapter(PublishGoodsActivity.this, 6);
        picGrid.setAdapter(pictureAdapter);
        picGrid.setOnItemClickListener(this);
        picGrid.setOnItemLongClickListener(this);
    }

    /**
     * Returns without a dialog when any of the three permissions is missing. In the dialog, item 0
     * of pickItems starts a capture and item 1 opens a picker; onCreate sets pickItems.
     */
    private void showMediaDialog() {
        //申请权限
        if (permissionManager.lacksPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishGoodsActivity.this);
        builder.setItems(pickItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        startVideoCapture();
                        break;
                    case 1:
                        openVideoPicker();
                        break;
                    default:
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
     * Reads build.prop from the system root directory and marks the device when any of the three
     * ro.miui keys is present. A read failure leaves the flag false and falls back to the standard
     * picker.
     */
    private void openVideoPicker() {
        Intent pickerItent;
        boolean isMiuiSystem = false;
        Properties prop = new Properties();
        try {
            FileInputStream propIn = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                prop.load(propIn);
            } finally {
                propIn.close();
            }
            isMiuiSystem = prop.getProperty("ro.miui.ui.version.code", null) != null
                    || prop.getProperty("ro.miui.ui.version.name", null) != null
                    || prop.getProperty("ro.miui.internal.storage", null) != null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (isMiuiSystem) {
            pickerItent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickerItent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
        } else {
            pickerItent = new Intent();
            // Before KitKat it uses GET_CONTENT; from KitKat on it uses OPEN_DOCUMENT with
            // CATEGORY_OPENABLE, so only documents that can be opened as streams are offered.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                pickerItent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                pickerItent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                pickerItent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            pickerItent.setType("video/*");
        }
        // The chosen video comes back as request 12 in onActivityResult.
        startActivityForResult(Intent.createChooser(pickerItent, "选择要上传视频"), 12);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.activity_publish_goods_iv_back);
        titleView = (TextView) findViewById(R.id.activity_publish_goods_tv_title);
        titleEdit = (EditText) findViewById(R.id.activity_publish_goods_et_title);
        descEdit = (EditText) findViewById(R.id.activity_publish_goods_et_des);
        priceEdit = (EditText) findViewById(R.id.activity_publish_goods_et_price);
        postageEdit = (EditText) findViewById(R.id.activity_publish_goods_et_postage);
        publishView = (TextView) findViewById(R.id.activity_publish_goods_tv_publish);
        picGrid = (MyGridView) findViewById(R.id.activity_publish_goods_grideview);
        sortLayout = (RelativeLayout) findViewById(R.id.activity_publish_goods_rl_sort);
        sortView = (TextView) findViewById(R.id.activity_publish_goods_tv_sort);
        videoView = (ImageView) findViewById(R.id.activity_publish_goods_iv_video);
        inviteLayout = (LinearLayout) findViewById(R.id.activity_publish_goods_ll_aite);
        priceTypeView = (TextView) findViewById(R.id.activity_publish_goods_tv_pricetype);
        rushBuyLayout = (LinearLayout) findViewById(R.id.activity_publish_goods_ll_rushtobuy);
        minPriceEdit = (EditText) findViewById(R.id.activity_publish_goods_et_minprice);
        intervalTimeView = (TextView) findViewById(R.id.activity_publish_goods_et_intervalTime);
        markdownEdit = (EditText) findViewById(R.id.activity_publish_goods_et_narkdown);
        // Needs fromType, so onCreate reads the extra before calling initViews.
        initPriceViews();
    }

    /**
     * fromType 1 hides the rush-buy block. fromType 2 shows it and relabels the price, title and
     * button. Any other value leaves the layout as inflated.
     */
    private void initPriceViews() {
        if (fromType == 1) {
            rushBuyLayout.setVisibility(View.GONE);
        } else if (fromType == 2) {
            priceTypeView.setText("首次价格");
            titleView.setText("发布抢购");
            rushBuyLayout.setVisibility(View.VISIBLE);
            publishView.setText("发布抢购");
        }
    }

    /**
     * Uses the public DCIM folder when external storage is mounted, otherwise the app cache, and
     * points videoFile at a fixed subfolder there. startVideoCapture then replaces videoFile with
     * a file inside that folder.
     */
    private void prepareSaveFile() {
        File edFile;
        if (isSdCardMounted()) {
            edFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            edFile = getCacheDir();
        }
        videoFile = new File(edFile, "littlecoin");
        Log.d(getClass().getCanonicalName(), "拍照保存文件路径:edFile=" + edFile + ",bitmapFile=" + videoFile);
    }

    public void startVideoCapture() {
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        prepareSaveFile();

        // mkdirs creates any missing parent folders; its result isn't checked.
        if (!videoFile.exists()) {
            videoFile.mkdirs();// 创建视频的存储目录
        }
        // The name is the current time in milliseconds plus .mp4, so each capture gets a new file,
        // and onActivityResult later reads this same field.
        videoFile = new File(videoFile, System.currentTimeMillis() + ".mp4");
        // Before N a file URI is passed. From N on, FileProvider builds a content URI under the
        // authority packageName + ".provider", which must match a provider declared in the
        // manifest, and the camera app gets a read grant.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoUri = Uri.fromFile(videoFile);
        } else {
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            intentVideo.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        intentVideo.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops at 10 s; quality 1 asks for high
        // quality.
        intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intentVideo.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intentVideo, 11);
    }

    /**
     * Writes the frame as PNG to one fixed file in the root of external storage, overwriting it
     * each time. The bitmap is recycled whether or not the write succeeded, and the upload starts
     * only when compress reported success.
     */
    public void uploadCover(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "video_cover.png");
        boolean written = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                out.flush();
                written = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        recycleBitmaps(bitmap);
        if (!written) {
            return;
        }
        UserHttpHelper.getInstance(PublishGoodsActivity.this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, PublishGoodsActivity.this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse response) {
                super.onResultSuccess(rawResponse, response);
                // Index 0 now holds a cover URL, which is what lets publish send the video; Glide
                // then shows the remote cover in videoView.
                coverUrls.set(0, response.getData());
                Glide.with(PublishGoodsActivity.this).load(response.getData()).into(videoView);
            }
        });
    }

    /**
     * The first call creates an indeterminate dialog that can't be cancelled; later calls reuse it
     * and only change its text.
     */
    public void showProgress(String msg) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, msg, true, false);
        } else {
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A read-only mount counts as not mounted, since only MEDIA_MOUNTED is accepted.
     */
    public boolean isSdCardMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before either pass below, on every result.
        String path = uploadUtil.handleResult(requestCode, resultCode, data);
        // Each result passes twice: first this switch, which handles sort (1), pictures (188) and
        // request 4, then the RESULT_OK block below, which handles the video codes 11 and 12.
        switch (requestCode) {
            case 1:
                // Sort answers with resultCode 1, not RESULT_OK. Only one or two names are written
                // to the label; with any other count the label keeps its old text while sortIds is
                // still replaced.
                if (resultCode == 1 && data != null) {
                    sortIds = data.getIntegerArrayListExtra("SORTIDS");
                    sortNames = data.getStringArrayListExtra("NAMES");
                    if (sortNames.size() == 1) {
                        sortView.setText(sortNames.get(0));
                    } else if (sortNames.size() == 2) {
                        sortView.setText(sortNames.get(0) + "、" + sortNames.get(1));
                    }
                }
                break;
            case 188:
                // 图片选择结果回调
                selectedMedia = PictureSelector.obtainMultipleResult(data);
                // resultCode is not checked; an empty selection starts nothing.
                if (selectedMedia != null && !selectedMedia.isEmpty()) {
                    showProgress("正在处理中...");
                    // The empty array only satisfies the cast in doInBackground; MyTask works from
                    // selectedMedia and replaceMode.
                    new MyTask().execute(new String[0]);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // Request 4 only logs the resolved path.
                    Log.e("qqq", GetPathFromUri.getPath(this, data.getData()));
                }
                break;
            default:
                break;
        }

        if (resultCode == RESULT_OK) {
            String videoPath = null;
            // This branch relies on videoFile as set by the last startVideoCapture call, and it
            // checks the mount state again before reading it.
            if (requestCode == 11) {
                if (isSdCardMounted()) {
                    if (videoFile.exists()) {
                        try {
                            videoPath = videoFile.getAbsolutePath();
                            Log.d(getClass().getCanonicalName(), "path=" + path);
                            uploadVideo(videoPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == 12 && data != null) {
                Uri uri = data.getData();
                // A URI with an authority, such as a content URI, is resolved through
                // GetStrpathFromUri; one without an authority uses its raw path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    videoPath = GetStrpathFromUri.getPath(this, data.getData());
                } else {
                    videoPath = uri.getPath();
                }
                uploadVideo(videoPath);

            }

        }
        // The superclass gets the result after this class's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_goods);
        // -1 when the extra is absent; initViews reads this value.
        fromType = getIntent().getIntExtra("FROM_TYPE", -1);
        initViews();
        albumItems = new String[]{"相册", "拍照"};
        pickItems = new String[]{"拍摄", "选择"};
        // Placeholders for index 0; "" means no video or cover yet, and the publish check compares
        // against "".
        videoUrls.add("");
        coverUrls.add("");
        permissionManager = new PermissionManager(this);
        initAdapter();
        initListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static tag list, so a later form starts without these tags.
        Constants.values = null;
    }

    /**
     * Picks add or replace mode from the tapped slot, then offers gallery or camera. Example: with
     * 3 pictures, tapping slot 3 (the add cell) gives add mode and a limit of 6 - 3 = 3; tapping
     * slot 1 gives replace mode and a limit of 1. A slot beyond the count leaves replaceMode as it
     * was.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("点击按钮", String.valueOf(position));
        //申请权限
        if (permissionManager.lacksPermissions("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE")) {
            return;
        }
        // Stored now; MyTask reads it later when the replacement upload returns.
        clickedPosition = position;
        if (pictureAdapter.getPictures().isEmpty()) {
            picCount = 0;
        } else {
            picCount = pictureAdapter.getPictures().size();
        }
        //为零，说明第一次
        if (picCount <= 6) {
            if (position == picCount) {//说明需要添加
                replaceMode = false;
            } else {
                if (picCount > 0 && position < picCount) {
                    replaceMode = true;
                }
            }
        } else {
            // More than 6 pictures forces replace mode.
            replaceMode = true;
        }
        final String[] items = {"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishGoodsActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!replaceMode) {
                    // Computed when the option is clicked, from picCount taken at the tap.
                    maxSelect = 6 - picCount;
                } else {
                    maxSelect = 1;
                }
                PictureSelectionModel pictureSelectionModel = null;
                switch (i) {
                    case 0:
                        // Gallery in multiple-selection mode (2), with a camera cell inside the
                        // gallery; both paths return through request 188.
                        pictureSelectionModel = PictureSelector.create(PublishGoodsActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .maxSelectNum(maxSelect)
                                .selectionMode(2)
                                .previewImage(true)
                                .isCamera(true);
                        break;
                    case 1:
                        // The camera option takes one photo and does not use maxSelect.
                        pictureSelectionModel = PictureSelector.create(PublishGoodsActivity.this)
                                .openCamera(PictureMimeType.ofImage());// 单独拍照
                        break;
                }
                if (pictureSelectionModel == null) {
                    return;
                }
                pictureSelectionModel.forResult(188);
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


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The add cell sits at index getPictureCount; returning false leaves the long press
        // unconsumed and shows no delete dialog.
        if (position == pictureAdapter.getPictureCount()) {//当前是"+"号
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(PublishGoodsActivity.this);
        builder.setTitle("是否删除");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // position was captured when the long press happened; a slot change before
                // confirming removes whatever is at that index then.
                pictureAdapter.removePicture(position);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
        return true;
    }
}
