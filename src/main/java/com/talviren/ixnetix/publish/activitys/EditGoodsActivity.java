package com.talviren.ixnetix.publish.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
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
import com.talviren.ixnetix.rpc.model.GoodsCorrelationDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.GoodsImgDto;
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
 * Listens to taps and long taps on the picture grid itself: a tap adds or replaces a picture, and
 * a long tap offers to delete one.
 */
public class EditGoodsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView publishView;
    private ImageView backView, videoCoverView;
    private MyGridView imageGridView;
    private EditText descriptionEdit, priceEdit, postageEdit, titleEdit;
    private SelectPictureAdapter pictureAdapter;
    private RelativeLayout sortLayout;
    /**
     * Dialog item labels set in onCreate; the dialog handlers depend on their order, with index 0
     * and index 1 each mapped to a fixed action.
     */
    private String[] pictureOptions, videoOptions;
    private TextView sortView;
    private Uri videoUri;
    /**
     * Each first holds a storage directory and is then replaced by a timestamped file inside it;
     * the later result handlers read these fields, so they must still name that file when the
     * result arrives.
     */
    private File videoFile, cropFile;
    private PermissionManager permissionManager;
    /**
     * True when the last grid tap was on an existing picture or the grid was full, so the next
     * uploaded URL replaces the picture at selectedPosition instead of being appended.
     */
    private boolean isEditor = false;
    private int imageCount = 0;
    /**
     * Null until fillNormalGoodsData, fillRushGoodsData or the category screen sets it; publishing
     * refuses null or empty.
     */
    private ArrayList<Integer> categoryIds;
    private ArrayList<String> categoryNames;
    private int maxSelectCount = 0;
    private int selectedPosition = -1;
    /**
     * Each list is seeded with one empty string in onCreate and only slot 0 is ever read or set;
     * an empty string means no upload yet.
     */
    private ArrayList<String> videoUrls = new ArrayList<>();
    private ArrayList<String> coverUrls = new ArrayList<>();
    /**
     * 1 is a normal listing, 2 is rush-to-buy, and -1 when the extra is missing, in which case no
     * fill method runs and the rush-to-buy layout keeps its inflated visibility.
     */
    private int fromType;
    private TextView titleView;
    private LinearLayout inviteLayout;
    private TextView intervalTimeView, priceTypeView;
    private LinearLayout rushToBuyLayout;
    private TimePickerView timePicker;
    private EditText minPriceEdit, markdownEdit;
    private GoodsDto goodsDto;
    /**
     * Filled on publish from the shared Constants.values label strings, each parsed as an int.
     */
    Integer[] sortIds = null;
    /**
     * Markdown interval in seconds; 0 means none chosen, and the rush-to-buy publish check rejects
     * it. Set by formatTime or by fillRushGoodsData.
     */
    private int intervalSeconds = 0;

    /**
     * 格式化时间
     */
    private String formatTime(Date date) {
        // Builds the label and also stores the picked time as seconds in intervalSeconds, so
        // calling this is what records the picker's choice. Example: a picked time of 01:30 gives
        // 1*3600 + 30*60 = 5400 seconds and the label 01时30分.
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");
        String hour = hourFormat.format(date);
        String minute = minuteFormat.format(date);
        intervalSeconds = Integer.parseInt(hour) * 3600 + Integer.parseInt(minute) * 60;
        return hour + "时" + minute + "分";
    }

    /**
     * 回收bitmap对象
     */
    public static void recycleBitmaps(Bitmap... bitmaps) {
        // A null varargs array returns at once; null or already recycled entries are skipped one
        // by one.
        if (bitmaps == null) {
            return;
        }
        for (Bitmap bm : bitmaps) {
            if (null != bm && !bm.isRecycled()) {
                bm.recycle();
            }
        }
    }

    /**
     * The upload runs first; only after it succeeds is slot 0 of videoUrls set and a frame taken
     * from the same local file for the cover, so a failed upload leaves both the video and the
     * cover unchanged.
     */
    private void uploadVideo(final String path) {
        File file = new File(path);
        UserHttpHelper.getInstance(this).uploadVideo(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse result) {
                super.onResultSuccess(rawResponse, result);
                videoUrls.set(0, result.getData());
                extractVideoFrame(path);
            }
        });
    }

    /**
     * Same form filling as fillNormalGoodsData, plus the three rush-to-buy fields; onCreate runs
     * it only when fromType is 2.
     */
    private void fillRushGoodsData() {
        categoryIds = new ArrayList<>();
        List<GoodsCorrelationDto> goodsCorrelativeDtos = goodsDto.getGoodsCorrelations();
        for (GoodsCorrelationDto dto : goodsCorrelativeDtos) {
            categoryIds.add(dto.getGoodsCategoryId());
        }
        // Only one or two category names are shown, joined by 、; any other count leaves sortView's
        // text as it was, while categoryIds still holds every id.
        if (goodsCorrelativeDtos.size() == 1) {
            sortView.setText(goodsCorrelativeDtos.get(0).getGoodsCategoryName());
        } else if (goodsCorrelativeDtos.size() == 2) {
            sortView.setText(goodsCorrelativeDtos.get(0).getGoodsCategoryName() + "、" + goodsCorrelativeDtos.get(1).getGoodsCategoryName());
        }
        titleEdit.setText(goodsDto.getName());
        descriptionEdit.setText(goodsDto.getDescription());
        // A Double's doubleValue concatenated to a string always has a decimal part, so a price of
        // 12 shows as 12.0 and 12.5 as 12.5.
        priceEdit.setText(goodsDto.getPrice().doubleValue() + "");
        if (goodsDto.getPostage() != null) {
            postageEdit.setText(goodsDto.getPostage().doubleValue() + "");
        }
        List<GoodsImgDto> imgList = goodsDto.getGoodsImgDtos();
        for (GoodsImgDto dto : imgList) {
            pictureAdapter.addPicture(dto.getImgUrl());
        }
        if (goodsDto.getVideoImg() != null) {
            // Putting the existing cover URL into slot 0 makes the publish step treat this listing
            // as having a video.
            coverUrls.set(0, goodsDto.getVideoImg());
            Glide.with(this).load(goodsDto.getVideoImg()).into(videoCoverView);
        }
        //rush to buy
        minPriceEdit.setText(goodsDto.getFloorPrice().doubleValue() + "");
        int seconds = goodsDto.getIntervalTime();
        // Hours and minutes come from integer division, unpadded: 5400 seconds gives 5400/3600 = 1
        // and (5400 % 3600)/60 = 30, so 1时30分.
        intervalTimeView.setText(seconds / 3600 + "时" + (seconds % 3600) / 60 + "分");
        // Seeding intervalSeconds from the DTO lets an unchanged listing pass the rush-to-buy
        // interval check without the user opening the picker again.
        intervalSeconds = goodsDto.getIntervalTime();
        markdownEdit.setText(goodsDto.getMarkdown().doubleValue() + "");
    }

    /**
     * 提取视频帧
     */
    private void extractVideoFrame(String path) {
        // The retriever is released in the finally block even if setDataSource throws; that
        // exception still leaves this method, and no cover is uploaded.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap;
        try {
            mmr.setDataSource(path);
            bitmap = mmr.getFrameAtTime();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A video with no decodable frame ends here, and the previous cover URL and image stay in
        // place.
        if (bitmap == null) {
            return;
        }
        uploadVideoCover(bitmap);
    }

    /**
     * Copies the DTO's categories, texts, prices, images and video cover into the form;
     * pictureAdapter and coverUrls must already exist, which onCreate ensures by calling
     * initAdapter and seeding the list first.
     */
    private void fillNormalGoodsData() {
        categoryIds = new ArrayList<>();
        List<GoodsCorrelationDto> goodsCorrelativeDtos = goodsDto.getGoodsCorrelations();
        for (GoodsCorrelationDto dto : goodsCorrelativeDtos) {
            categoryIds.add(dto.getGoodsCategoryId());
        }
        if (goodsCorrelativeDtos.size() == 1) {
            sortView.setText(goodsCorrelativeDtos.get(0).getGoodsCategoryName());
        } else if (goodsCorrelativeDtos.size() == 2) {
            sortView.setText(goodsCorrelativeDtos.get(0).getGoodsCategoryName() + "、" + goodsCorrelativeDtos.get(1).getGoodsCategoryName());
        }
        titleEdit.setText(goodsDto.getName());
        descriptionEdit.setText(goodsDto.getDescription());
        priceEdit.setText(goodsDto.getPrice().doubleValue() + "");
        if (goodsDto.getPostage() != null) {
            postageEdit.setText(goodsDto.getPostage().doubleValue() + "");
        }
        List<GoodsImgDto> imgList = goodsDto.getGoodsImgDtos();
        // A null or empty image list is skipped, so the grid starts empty.
        if (imgList != null && imgList.size() > 0) {
            for (GoodsImgDto dto : imgList) {
                pictureAdapter.addPicture(dto.getImgUrl());
            }
        }
        if (goodsDto.getVideoImg() != null) {
            coverUrls.set(0, goodsDto.getVideoImg());
            Glide.with(this).load(goodsDto.getVideoImg()).into(videoCoverView);
        }
    }

    /**
     * Built in a field initializer while the activity is created on the main thread, so messages
     * are handled on the main looper where adapter changes are allowed. Message 1 carries the
     * uploaded URL under the key URL.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = msg.getData().getString("URL");
                // isEditor and selectedPosition are read when the message arrives, so they reflect
                // the latest grid tap, not the tap that started this upload.
                if (isEditor) {
                    pictureAdapter.setPicture(selectedPosition, url);
                } else {
                    pictureAdapter.addPicture(url);
                }
            }
            return false;
        }
    });

    /**
     * The returned URL is posted to uploadHandler instead of being given to the adapter directly,
     * so the adapter is only changed on the main thread.
     */
    private void uploadImage(final String path) {
        File file = new File(path);
        UserHttpHelper.getInstance(this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse result) {
                super.onResultSuccess(rawResponse, result);
                String url = result.getData();
                Message message = new Message();
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("URL", url);
                message.setData(bundle);
                uploadHandler.sendMessage(message);
            }
        });
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The literal flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; nothing happens when no view
        // has focus or the focused view has no window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 2);
                }
            }
        }
    }

    /**
     * 选择降价间隔
     */
    private void showTimePicker() {
        // Starting the wheels at 00:00 makes the picker open at a zero interval instead of the
        // current time.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                //选中事件回调
                intervalTimeView.setText(formatTime(date));
            }
        })
                .setType(new boolean[]{false, false, false, true, true, false}) //分别对应年月日时分秒，默认全部显示
                .setLabel("", "", "", "时", "分", "")
                .isCyclic(false)//是否循环滚动
                .setBackgroundId(R.color.bar_grey)//设置外部遮罩颜色
                .setTextColorCenter(0xFFFF0000)
                .setTextColorOut(0xFF000000)
                .setContentSize(21)
                .setDate(calendar)
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setDecorView((ViewGroup) null)//必须是透明背景
                .build();
        timePicker.show();
    }

    private void bindListeners() {
        intervalTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the bottom picker.
                hideKeyboard();
                showTimePicker();
            }
        });
        //返回键
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //邀请会员点击事件
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGoodsActivity.this, InviteActivity.class);
                // Opens InviteActivity for a result with request code 11.
                startActivityForResult(intent, 11);
            }
        });
        //选择分类
        sortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditGoodsActivity.this, SelectSortActivity.class);
                // SelectSortActivity is expected to answer with result code 1 plus the SORTIDS and
                // NAMES lists, which onActivityResult reads.
                startActivityForResult(intent, 1);
            }
        });
        //拍摄视频
        videoCoverView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showVideoDialog();
            }
        });
        //创建发布点击监听
        publishView.setOnClickListener(new View.OnClickListener() {
            // Checks run in a fixed order (category, title, description, price, postage,
            // rush-to-buy fields, pictures); the first failure shows a toast and returns without
            // sending anything.
            @Override
            public void onClick(View v) {
                //获取商品标题
                final String title = titleEdit.getText().toString().trim();
                //获取商品描述
                final String description = descriptionEdit.getText().toString().trim();
                //获取价格字符串
                String priceStr = priceEdit.getText().toString().trim();
                //获取邮费
                String postageStr = postageEdit.getText().toString().trim();
                //最底价
                String minPriceStr = minPriceEdit.getText().toString().trim();
                //降价幅度
                String markdonwnStr = markdownEdit.getText().toString().trim();
                if (categoryIds == null) {
                    ToastUtil.show(getApplicationContext(), "请选择商品分类");
                    return;
                } else if (categoryIds.size() <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品分类");
                    return;
                }
                //判断标题
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.show(getApplicationContext(), "请输入标题");
                    return;
                }
                //判断商品描述
                if (TextUtils.isEmpty(description)) {
                    ToastUtil.show(getApplicationContext(), "请输入商品描述");
                    return;
                }
                //判断商品价格输入合法性
                final Double price;
                if (TextUtils.isEmpty(priceStr)) {
                    ToastUtil.show(getApplicationContext(), "请输入商品价格");
                    return;
                }
                // Only an exact 0 is rejected, and text that Double.parseDouble cannot read shows
                // the format toast.
                try {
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
                //邮费格式
                final Double postage;
                // An empty postage field is allowed and sent as null.
                if (TextUtils.isEmpty(postageStr)) {
                    postage = null;
                } else {
                    try {
                        postage = Double.parseDouble(postageStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(getApplicationContext(), "邮费格式有误");
                        return;
                    }
                }
                //抢购付款
                Double minPrice = null;
                Double markdown = null;
                Integer interval = null;
                //判断最底价
                if (fromType == 2) {
                    if (TextUtils.isEmpty(minPriceStr)) {
                        ToastUtil.show(getApplicationContext(), "请输入最低价");
                        return;
                    } else {
                        try {
                            minPrice = Double.parseDouble(minPriceStr);
                            if (minPrice == 0) {
                                ToastUtil.show(getApplicationContext(), "最低价不能为0");
                                return;
                            }
                            if (price <= minPrice) {
                                ToastUtil.show(getApplicationContext(), "最低价需小于首次价格");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(getApplicationContext(), "最低价格式有误");
                            return;
                        }
                    }
                    if (intervalSeconds == 0) {
                        ToastUtil.show(getApplicationContext(), "请选择降价间隔");
                        return;
                    }
                    if (intervalSeconds == 0) {
                        ToastUtil.show(getApplicationContext(), "请选择降价间隔");
                        return;
                    }
                    // The markdown step follows the same rules as the floor price: non-zero and
                    // below the first price, so with a price of 100 a step of 5 passes.
                    if (TextUtils.isEmpty(markdonwnStr)) {
                        ToastUtil.show(getApplicationContext(), "请输入降价幅度");
                        return;
                    } else {
                        try {
                            markdown = Double.parseDouble(markdonwnStr);
                            if (markdown == 0) {
                                ToastUtil.show(getApplicationContext(), "降价幅度不能为0");
                                return;
                            }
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
                    // interval stays null for a normal listing, so the three rush-to-buy values
                    // are sent as null then.
                    interval = intervalSeconds;
                }
                //判断商品图片
                int count = pictureAdapter.getPictures().size();//item的数量
                if (count <= 0) {
                    ToastUtil.show(getApplicationContext(), "请选择商品图片");
                    return;
                }
                //该商品已选择标签
                ArrayList<String> labels = Constants.values;
                if (labels != null && labels.size() > 0) {
                    sortIds = new Integer[labels.size()];
                    for (int i = 0; i < labels.size(); i++) {
                        sortIds[i] = Integer.parseInt(labels.get(i));
                    }
                }
                // Final copies are needed because the anonymous login callback below captures
                // these values.
                final Double finalMinPrice = minPrice;
                final Double finalMarkdown = markdown;
                final Integer finalInterval = interval;
                // The request is sent only once a logged-in user is delivered; a null user ends
                // the flow silently.
                AccountAppUtil.forceGetLoginUser(EditGoodsActivity.this, new OnAppResultCallback() {
                    public void handleUser(UserDto userDto) {
                        if (userDto == null) {
                            return;
                        }
                        //绑定分类列表
                        Integer[] goodsCategoryIds = new Integer[categoryIds.size()];
                        for (int i = 0; i < categoryIds.size(); i++) {
                            goodsCategoryIds[i] = categoryIds.get(i);
                        }
                        //绑定商品图片列表
                        String[] goodsImgUrls = new String[pictureAdapter.getPictures().size()];
                        for (int i = 0; i < pictureAdapter.getPictures().size(); i++) {
                            goodsImgUrls[i] = pictureAdapter.getPictures().get(i);
                        }
                        // Whether a video is sent depends only on the cover slot: with a cover
                        // URL, slot 0 of both lists is sent, otherwise both are sent as null.
                        boolean isHaveVideo = !coverUrls.get(0).equals("");
                        UserHttpHelper.getInstance(EditGoodsActivity.this).modifyGoods(userDto.getToken(), goodsDto.getGoodsId(), title,
                                goodsCategoryIds, description, price, postage, null, finalMinPrice, finalInterval, finalMarkdown, goodsImgUrls, isHaveVideo ? videoUrls.get(0) : null, isHaveVideo ? coverUrls.get(0) : null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, EditGoodsActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse result) {
                                        super.onResultSuccess(rawResponse, result);
                                        ToastUtil.show(getApplicationContext(), "修改成功");
                                        // The local broadcast lets other screens that listen for
                                        // REFRESH_GOODSINFO reload before this screen closes.
                                        Intent intent = new Intent("REFRESH_GOODSINFO");
                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                        finish();
                                    }
                                });
                    }

                    @Override
                    public void onAppResult(Object userDto) {
                        handleUser((UserDto) userDto);
                    }
                });
            }
        });
    }

    private void initAdapter() {
        // The adapter is built with 6 as its second argument; the grid's tap and long-tap events
        // are routed to this activity.
        pictureAdapter = new SelectPictureAdapter(this, 6);
        imageGridView.setAdapter(pictureAdapter);
        imageGridView.setOnItemClickListener(this);
        imageGridView.setOnItemLongClickListener(this);
    }

    private void showVideoDialog() {
        // When lacksPermissions reports a missing camera or storage permission, the dialog is not
        // shown.
        if (permissionManager.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(videoOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 records a new video and item 1 picks an existing one, matching the order
                // of videoOptions.
                switch (which) {
                    case 0:
                        recordVideo();
                        break;
                    case 1:
                        pickVideo();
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


    private void pickVideo() {
        /******************Miui视频pick兼容解决方案****************/
        boolean isMiui = false;
        // Reads the system build.prop; if any of the three ro.miui properties exists, the
        // vendor-specific pick intent is used. An IOException leaves the flag false and the
        // standard path is taken.
        Properties properties = new Properties();
        FileInputStream propsIn = null;
        try {
            propsIn = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(propsIn);
            boolean uiCodeAcquisition = properties.getProperty("ro.miui.ui.version.code", null) == null;
            boolean uiNameAcquisition = properties.getProperty("ro.miui.ui.version.name", null) == null;
            boolean uiStorageAcquisition = properties.getProperty("ro.miui.internal.storage", null) == null;
            if (!(uiCodeAcquisition && uiNameAcquisition && uiStorageAcquisition)) {
                isMiui = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (propsIn != null) {
                try {
                    propsIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent pickIntent;
        if (isMiui) {
            pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
        } else {
            pickIntent = new Intent();
            if (Build.VERSION.SDK_INT < 19) {
                pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            } else {
                pickIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            }
            pickIntent.setType("video/*");
        }
        // The chosen item comes back to onActivityResult under request code 12.
        startActivityForResult(Intent.createChooser(pickIntent, "选择要上传视频"), 12);
    }

    /**
     * Looks up every form view and then applies the mode layout, so fromType must already be read
     * from the intent, as onCreate does first.
     */
    private void initViews() {

        backView = (ImageView) findViewById(R.id.activity_publish_goods_iv_back);
        titleView = (TextView) findViewById(R.id.activity_publish_goods_tv_title);
        titleEdit = (EditText) findViewById(R.id.activity_publish_goods_et_title);
        descriptionEdit = (EditText) findViewById(R.id.activity_publish_goods_et_des);
        priceEdit = (EditText) findViewById(R.id.activity_publish_goods_et_price);
        postageEdit = (EditText) findViewById(R.id.activity_publish_goods_et_postage);
        publishView = (TextView) findViewById(R.id.activity_publish_goods_tv_publish);
        imageGridView = (MyGridView) findViewById(R.id.activity_publish_goods_grideview);
        sortLayout = (RelativeLayout) findViewById(R.id.activity_publish_goods_rl_sort);
        sortView = (TextView) findViewById(R.id.activity_publish_goods_tv_sort);
        videoCoverView = (ImageView) findViewById(R.id.activity_publish_goods_iv_video);
        inviteLayout = (LinearLayout) findViewById(R.id.activity_publish_goods_ll_aite);
        priceTypeView = (TextView) findViewById(R.id.activity_publish_goods_tv_pricetype);
        rushToBuyLayout = (LinearLayout) findViewById(R.id.activity_publish_goods_ll_rushtobuy);
        minPriceEdit = (EditText) findViewById(R.id.activity_publish_goods_et_minprice);
        intervalTimeView = (TextView) findViewById(R.id.activity_publish_goods_et_intervalTime);
        markdownEdit = (EditText) findViewById(R.id.activity_publish_goods_et_narkdown);
        updateRushToBuyVisibility();
    }

    /**
     * 更新抢购信息的显示
     */
    private void updateRushToBuyVisibility() {
        // Mode 1 hides the rush-to-buy fields; mode 2 shows them and relabels the price as the
        // first price and the screen title as a rush-to-buy listing.
        if (fromType == 1) {
            rushToBuyLayout.setVisibility(View.GONE);
        } else if (fromType == 2) {
            priceTypeView.setText("首次价格");
            titleView.setText("发布抢购");
            rushToBuyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Uses public DCIM storage when uploadImgUtil reports external storage mounted, else the app
     * cache, and names a fixed subfolder that cropImage creates and fills.
     */
    private void initCropDir() {
        File edFile;
        if (uploadImgUtil.isSdCardMounted()) {
            edFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            edFile = getCacheDir();
        }
        cropFile = new File(edFile, "littlecoin");
    }

    /**
     * Same folder choice as initCropDir, but the mount check uses this activity's own
     * isSdCardMounted.
     */
    private void initVideoFile() {
        File edFile;
        if (isSdCardMounted()) {
            edFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        } else {
            edFile = getCacheDir();
        }
        videoFile = new File(edFile, "littlecoin");
        Log.d(getClass().getCanonicalName(), "拍照保存文件路径:" + "edFile=" + edFile + ",bitmapFile=" + videoFile);
    }

    /**
     * Created in a field initializer with this activity as its argument; onItemClick and
     * onActivityResult both rely on it for picking, capturing and decoding images.
     */
    private UpLoadImgUtil uploadImgUtil = new UpLoadImgUtil(this);

    public void recordVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        initVideoFile();
        // videoFile first names the directory, which is created if needed, and is then replaced by
        // a <millis>.mp4 file inside it.
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        }
        videoFile = new File(videoFile, System.currentTimeMillis() + ".mp4");
        // Below API 24 a plain file URI is handed to the camera; from 24 a FileProvider content
        // URI under the packageName.provider authority is used, with a read grant for the
        // receiving app.
        if (Build.VERSION.SDK_INT < 24) {
            videoUri = Uri.fromFile(videoFile);
        } else {
            videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        // Caps recording at 10 seconds; a quality extra of 1 asks for high quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        // On RESULT_OK, request code 11 uploads videoFile, which is why videoFile must still name
        // this .mp4 when the result arrives.
        startActivityForResult(intent, 11);
    }

    /**
     * 上传视频封面
     */
    public void uploadVideoCover(Bitmap bitmap) {
        // The frame is written to a single fixed file in the external storage root, so every cover
        // overwrites the last one.
        File myCaptureFile = new File(Environment.getExternalStorageDirectory(), "video_cover.png");
        FileOutputStream fos = null;
        boolean written = false;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // written becomes true only when compress succeeds and the stream is flushed and
            // closed; the quality value does not affect PNG output.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                fos.close();
                written = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The bitmap is recycled whether or not the write worked, since the upload reads the file
        // on disk.
        recycleBitmaps(bitmap);
        if (!written) {
            return;
        }
        UserHttpHelper.getInstance(this).uploadImage(myCaptureFile, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse result) {
                super.onResultSuccess(rawResponse, result);
                // On success the new cover URL fills slot 0 and is shown at once, so the next
                // publish includes the video.
                coverUrls.set(0, result.getData());
                Glide.with(EditGoodsActivity.this).load(result.getData()).into(videoCoverView);
            }
        });
    }

    /**
     * Creates the photo's parent folder if needed, names a timestamped .jpg in the crop folder as
     * output, and asks the system crop screen for a 4:3 crop scaled to 800x600 JPEG. The result
     * returns under request code 2, where onActivityResult uploads cropFile.
     */
    public void cropImage(String path) {
        File photoFile = new File(path);
        if (!photoFile.getParentFile().exists()) {
            photoFile.getParentFile().mkdirs();
        }
        initCropDir();
        if (!cropFile.exists()) {
            cropFile.mkdirs();
        }
        cropFile = new File(cropFile, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri photoUri;
        // From API 24 the source photo is shared as a FileProvider content URI with a read grant;
        // below that, as a file URI. The output URI is always a file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        Uri cropUri = Uri.fromFile(cropFile);
        intent.setDataAndType(photoUri, "image/*");//设置要打开的文件名和类型
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);//指定输出的文件名
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 2);
    }

    /**
     * 判断sd卡是否被挂载
     */
    public boolean isSdCardMounted() {
        // True only when the external storage state is exactly MEDIA_MOUNTED; read-only and all
        // other states return false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uploadImgUtil turns its own picker or camera results into a file path; a non-empty path
        // starts cropping on a new thread, and this method then goes on to check the other request
        // codes.
        final String path = uploadImgUtil.handleResult(requestCode, resultCode, data);
        if (!TextUtils.isEmpty(path)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cropImage(path);
                }
            }).start();
        }
        // The category screen answers with result code 1 instead of RESULT_OK; only one or two
        // names are shown, as in the fill methods.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                categoryIds = data.getIntegerArrayListExtra("SORTIDS");
                categoryNames = data.getStringArrayListExtra("NAMES");
                if (categoryNames.size() == 1) {
                    sortView.setText(categoryNames.get(0));
                } else if (categoryNames.size() == 2) {
                    sortView.setText(categoryNames.get(0) + "、" + categoryNames.get(1));
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The crop output is uploaded only if the file was actually written; the upload result
            // then lands in the grid through uploadHandler.
            if (cropFile.exists()) {
                try {
                    uploadImage(cropFile.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                // The recorded video is uploaded only while external storage is mounted and the
                // file named by videoFile exists; otherwise a toast says the SD card is missing.
                if (isSdCardMounted()) {
                    if (videoFile.exists()) {
                        try {
                            String absolutePath = videoFile.getAbsolutePath();
                            Log.d(getClass().getCanonicalName(), "path=" + path);
                            uploadVideo(absolutePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "SD卡不存在", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 12) {
                if (data != null) {
                    Uri pickUri = data.getData();
                    //解析路径
                    String pickFilePath;
                    // 从选择系统返回获取选择文件的uri,可能存在多个authority
                    if (!TextUtils.isEmpty(pickUri.getAuthority())) {
                        // 通过Content解析方式
                        pickFilePath = GetStrpathFromUri.getPath(this, data.getData());
                    } else {
                        pickFilePath = pickUri.getPath();
                    }
                    uploadVideo(pickFilePath);
                }
            }
        }
        // Request code 4 only resolves the picked URI to a path and logs it.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String real_path = GetPathFromUri.getPath(this, uri);
            Log.e("qqq", real_path);

        }
        // The base class gets the result last, after every local branch has run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_goods);
        //获取开启方式
        fromType = getIntent().getIntExtra("FROM_TYPE", -1);
        goodsDto = (GoodsDto) getIntent().getSerializableExtra("GOODS_INFO");

        initViews();
        pictureOptions = new String[]{"相册", "拍照"};
        videoOptions = new String[]{"拍摄", "选择"};

        //视频及封面链接
        videoUrls.add("");
        coverUrls.add("");
        permissionManager = new PermissionManager(this);
        // The adapter must exist before the fill methods add the listing's existing pictures to
        // it.
        initAdapter();

        if (fromType == 1) {
            fillNormalGoodsData();
        } else if (fromType == 2) {
            fillRushGoodsData();
        }
        // Listeners are bound last, after the form holds the listing's data.
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared label list so the next screen that uses it starts without these
        // labels.
        Constants.values = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (permissionManager.lacksPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        selectedPosition = position;
        imageCount = pictureAdapter.getPictureCount();
        if (position == pictureAdapter.getPictureCount() && imageCount != pictureAdapter.getMaxCount()) {
            isEditor = false;
        } else {
            isEditor = true;
        }
        Log.d(getClass().getCanonicalName(), "onItemLongClick: position=" + position + ",count=" + pictureAdapter.getPictureCount() + ",isEditor=" + isEditor);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(pictureOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                maxSelectCount = isEditor == true ? 1 : pictureAdapter.getMaxCount() - imageCount;
                // Item 0 picks from the gallery and item 1 takes a photo, matching the order of
                // pictureOptions; both results come back through onActivityResult.
                switch (which) {
                    case 0:
                        uploadImgUtil.pickImage();
                        break;
                    case 1:
                        uploadImgUtil.takePhoto();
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

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // A long tap on the add cell returns false, so it is not consumed and no delete is
        // offered.
        if (position == pictureAdapter.getPictureCount()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否删除");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pictureAdapter.removePicture(position);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // Returning true consumes the long tap, so no item click follows it.
        return true;
    }


}
