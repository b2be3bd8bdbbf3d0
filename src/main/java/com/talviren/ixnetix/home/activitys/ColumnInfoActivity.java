/*
 * Shows one forum post, either a column of text and image blocks or a video, with its author,
 * like, follow, collect, share and report actions and a paged comment list. onCreate reads the
 * type, forumId and position extras, finds the views, then starts the post detail request and the
 * first comment page request together. The detail callback fills the shared forum field, binds the
 * header and builds an offscreen share poster with a locally generated QR code. Account-dependent
 * actions first go through forceGetLoginUser and change local state only in the success callback
 * of their request. Poster bitmaps reach ErweimaActivity through static Temporary fields, which
 * onDestroy clears; onDestroy also broadcasts the final like and view counts back to list screens.
 */
package com.talviren.ixnetix.home.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.HomeUtil;
import com.talviren.ixnetix.home.KebordUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.ColumnCommentorreplyAdapter;
import com.talviren.ixnetix.home.adapters.ColumnContentAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumCommentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.ColumnCommentorreplyListResponse;
import com.talviren.ixnetix.rpc.response.ColumnInfoResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the intent extras type ("1" column, "2" video), forumId and position; the string type
 * picks the layout in onCreate and most branches below compare against it rather than against
 * forum.getType().
 */
public class ColumnInfoActivity extends BaseActivity {

    private TextView columnTitle;

    private NiceVideoPlayer videoPlayer;
    private TxVideoPlayerController playerController;
    /**
     * Suffix read once in onCreate and appended to the video cover URL in playVideo.
     */
    private String imgSuffix;
    private String type;
    /**
     * forumId falls back to -1 when the extra is missing. page is the index of the last comment
     * page requested, and pageSize doubles as the end-of-list test, since a page shorter than 10
     * items means the server has no more comments.
     */
    private int forumId, page = 0, pageSize = 10;
    /**
     * commentsLoading stays true while a comment request is in flight so the scroll listener
     * cannot start a second one; noMoreComments is set once a page comes back shorter than
     * pageSize.
     */
    private boolean commentsLoading = false, noMoreComments = false;
    private NestedScrollView scrollView;
    private ImageView noCommentImage, backImage, likeIcon;
    private LinearLayout likeLayout;
    private RelativeLayout shareButton;

    /**
     * Null until the detail request succeeds; click handlers that read it return early while it is
     * null, and onDestroy broadcasts state only once it is set.
     */
    private ForumInfoDto forum;

    private LinearLayout videoContainer, columnContainer, shareLayout;
    private CircleImageView headImage;//用户头像
    private TextView nameText, concernText, fansText, likesText, publishTimeText, videoTitleText, videoDesText, commentCountText;

    private XRecyclerView commentRecycler, columnRecycler;

    private ColumnCommentorreplyAdapter commentAdapter;
    private ColumnContentAdapter contentAdapter;
    private List<ForumCommentDto> comments;

    private EditText commentEdit;

    private TextView commentSubmit;//提交按钮

    /**
     * Set true from the server's 1-flags in bindForumInfo and flipped only after a successful
     * follow or collect request, so the next click sends the opposite action.
     */
    private boolean following = false, liked = false, collected = false;

    private LinearLayout userLayout;//跳转作者主页

    /**
     * Recreated on every showSharePopup call, so each opening starts from the share panel.
     */
    private PopupWindow sharePopup;
    private ImageView collectIcon;//分享弹出框
    private TextView collectText;//分享弹出框
    private RelativeLayout popupContainer;
    private MyComnentBroadcastReceiver commentReceiver;

    private LocalBroadcastManager broadcastManager;

    private IntentFilter commentFilter;
    /**
     * shareBitmap is the poster with the local QR code, shareBitmapWithCode the same poster with
     * the server QR code, qrLogoBitmap the local QR with the logo in the middle, and
     * remoteQrBitmap the decoded server QR, null until that request succeeds.
     */
    private Bitmap shareBitmap, shareBitmapWithCode, qrLogoBitmap, remoteQrBitmap;
    /**
     * Offscreen poster inflated by buildColumnPoster or buildVideoPoster and rendered to bitmaps
     * by captureView; it is not added to this activity's layout.
     */
    private View shareView;
    /**
     * QR slot inside shareView; the prepare methods swap the local and the server QR into it
     * before each capture.
     */
    private ImageView qrCodeImage;

    /**
     * Used only to post the delayed popup dismissal after a report; its callback handles no
     * messages itself.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Position of this post in the opening list, sent back under the key POSITON in the onDestroy
     * broadcasts.
     */
    private int position;//位置
    private Context context = this;
    /**
     * Base of the share links that createShareQrCode encodes into the local QR code.
     */
    private final String shareUrl = "http://admin.sharehost.example/share";

    /**
     * dip转为PX
     */
    public static int dipToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * Draws qr at full size, then draws code centred and shrunk by a power of two until it fits
     * within a fifth of the QR in each direction. A null logo shows a toast and returns null,
     * which leaves qrLogoBitmap null so the QR poster entry does nothing.
     */
    private Bitmap overlayLogo(Bitmap qr, Bitmap code) {
        if (code == null) {
            Toast.makeText(context.getApplicationContext(), "所选图片为空!", Toast.LENGTH_SHORT).show();
            return null;
        }
        int width = qr.getWidth();
        int height = qr.getHeight();
        int codeWidth = code.getWidth();
        int codeHeight = code.getHeight();
        Bitmap bmpWithCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithCode);
        canvas.drawBitmap(qr, 0, 0, null);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        float k = 1;
        // codeWidth / k is float division while width / 5 is integer division. Example: a 144x144
        // logo on a 180x180 QR tests against 36; k goes 1, 2, 4 and stops because 144 / 4 = 36 is
        // not above 36.
        while (codeWidth / k > width / 5 || codeHeight / k > height / 5) {
            k *= 2;
        }
        float ls = 1 / k;
        // Scaling about the centre keeps the logo centred: with k = 4 the logo drawn at (18, 18)
        // with size 144 lands at (72, 72) with size 36, the middle of the 180 px QR.
        canvas.scale(ls, ls, width / 2, height / 2);
        canvas.drawBitmap(code, (width - codeWidth) / 2, (height - codeHeight) / 2, null);
        canvas.restore();

        return bmpWithCode;
    }

    /**
     * Lays the view out at exactly 375 x 667 dp whatever the screen, then returns its drawing
     * cache, which can be null if the cache cannot be built; both callers treat null as failure.
     */
    private Bitmap captureView(View shareView) {
        shareView.setDrawingCacheEnabled(true);
        //指定view的宽高
        shareView.measure(View.MeasureSpec.makeMeasureSpec(dipToPx(context, 375), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dipToPx(context, 667), View.MeasureSpec.EXACTLY));
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
        shareView.buildDrawingCache();
        return shareView.getDrawingCache();
    }

    /**
     * Decodes only the text between the first and second comma of a data-URI style string. No
     * comma, null input or bad Base64 throws inside the try and yields null; bytes that are not an
     * image make decodeByteArray return null.
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        Bitmap retBitmap = null;
        try {
            base64Str = base64Str.split(",")[1];
            byte[] result = Base64.decode(base64Str, Base64.DEFAULT);
            retBitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retBitmap;
    }

    /**
     * Encodes content as a UTF-8 QR code at level Q and copies the module matrix into a
     * black-on-white RGB_565 bitmap of the requested size. Returns null only when ZXing throws
     * WriterException.
     */
    private Bitmap createQrCode(String content, int width, int height) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            Map<EncodeHintType, String> hst = new HashMap<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错等级 L、M、Q、H 其中 L 为最低, H 为最高
            hst.put(EncodeHintType.ERROR_CORRECTION, "Q");
            BitMatrix m = writer.encode(content, BarcodeFormat.QR_CODE,
                    width, height, hst);
            // One int per pixel laid out row after row; a 180x180 code needs 32,400 entries.
            int[] data = new int[width * height];
            // 逐行扫描 生成2维矩阵
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (m.get(x, y)) {
                        // In RGB_565, 0 is black and -1 (all bits set) is white, so set modules
                        // are black on white. Pixels are stored row by row at y * width + x.
                        data[y * width + x] = 0;
                    } else {
                        data[y * width + x] = -1;
                    }
                }
            }
            // Stride equals width because data holds the rows back to back with no padding.
            Bitmap bitmap = Bitmap.createBitmap(data, 0, width, width, height,
                    Bitmap.Config.RGB_565);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    //初始化视频播放器
    private void initVideoPlayer() {
        // Built once in onCreate before any data loads, so playVideo can attach this controller
        // whenever the detail response arrives.
        playerController = new TxVideoPlayerController(this);
        playerController.imageView().setImageDrawable(getResources().getDrawable(R.drawable.video_default_img));//设置默认图片
        playerController.setTitle("");
    }

    /**
     * Chooses the poster from the server's type rather than the intent's: 1 builds the column
     * poster, 2 the video poster, and a null or other value builds none.
     */
    private void showPosterByType(ForumInfoDto dto) {
        Integer type = dto.getType();
        if (type != null) {
            if (type == 1) {//专栏类
                buildColumnPoster(dto);
            } else if (type == 2) {//视频类
                buildVideoPoster(dto);
            }
        }
    }

    /**
     * Picks a share page by type (1 goods, 2 video or post, 3 appraisal, 4 store) and appends id
     * as its query value. Both callers pass 2, so the code points at the forum share page. The
     * result goes only to qrLogoBitmap; the qrCodeImage argument is not touched here.
     */
    private void createShareQrCode(Integer id, int type, ImageView qrCodeImage) {
        String charSequence = null;
        switch (type) {
            case 1://商品详情

                charSequence = shareUrl + "/Share_goods_and_PanicBuying.html?goodsId=" + id;
                break;
            case 2://视频和帖子详情
                charSequence = shareUrl + "/Share_videos_and_forum.html?forumId=" + id;
                break;
            case 3://鉴定详情
                charSequence = shareUrl + "/Share_authenticate.html?appraisalId=" + id;
                break;
            case 4://店铺详情
                charSequence = shareUrl + "/Share_stores.html?userId=" + id;
                break;
        }

        // 180 px square; overlayLogo then keeps the logo at 36 px or less in each direction.
        Bitmap mBitmap = createQrCode(charSequence, 180, 180);//二维码
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);
        if (mBitmap == null) {
            return;
        }
        qrLogoBitmap = overlayLogo(mBitmap, logo);
    }

    /**
     * Asks the server for a QR image as a Base64 string and keeps it in remoteQrBitmap only when
     * it decodes. The request is asynchronous, so prepareColumnShareImages may run before it
     * returns and then builds only the local-QR poster.
     */
    private void loadRemoteQrCode(String remoteUrl, int id, int type, final ImageView qrImage) {
        UserHttpHelper.getInstance(context).getQrCode(remoteUrl, id, type, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
            @Override
            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                super.onResultSuccess(rawResponse, response);
                String qrCode = (String) response.getData();
                Bitmap qrBitmap = decodeBase64Bitmap(qrCode);
                if (qrBitmap != null) {
                    remoteQrBitmap = qrBitmap;
                }
            }
        });
    }

    //加载第一张图片
    private void loadFirstImage(ArrayList<ColumnContentDto> list, ImageView imageView) {
        // Loads the first image block (type 2) that has a URL; if none matches, the view keeps
        // whatever it already shows.
        for (ColumnContentDto bean : list) {
            if (bean.getType() != null && bean.getType() == 2 && bean.getImgUrl() != null) {
                Glide.with(context).load(bean.getImgUrl()).into(imageView);
                break;
            }
        }
    }

    //显示第一段文字
    private void loadFirstText(ArrayList<ColumnContentDto> list, TextView textView) {
        // Shows the first text block (type 1) with non-null content; if none matches, the view
        // text is left unchanged.
        for (ColumnContentDto bean : list) {
            if (bean.getType() != null && bean.getType() == 1 && bean.getContent() != null) {
                textView.setText(String.valueOf(bean.getContent()));
                break;
            }
        }
    }

    //构建专栏海报图
    private void buildColumnPoster(ForumInfoDto dto) {
        // Fills the offscreen column poster with title, first image, first text, author avatar and
        // an invitation line, then prepares the QR bitmaps. Nothing is captured here; capture
        // waits until the user asks for the poster.
        shareView = LayoutInflater.from(this).inflate(R.layout.layout_erweima_columninfo, null, false);
        TextView columnTitle = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_title);
        TextView columnDes = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_des);
        ImageView columnImage = (ImageView) shareView.findViewById(R.id.layout_erweima_columninfo_iv_img);
        CircleImageView columnHeadImage = (CircleImageView) shareView.findViewById(R.id.layout_erweima_columninfo_civ_headerimg);
        TextView columnLookTip = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_looktext);
        qrCodeImage = (ImageView) shareView.findViewById(R.id.layout_erweima_columninfo_iv_erweima);

        if (dto.getTitle() != null) {
            columnTitle.setText(String.valueOf(dto.getTitle()));
        }
        // The same parse is repeated by the share and click handlers, each working on its own
        // fresh list.
        ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(dto.getContent());
        ArrayList<String> url = new ArrayList<>();
        for (ColumnContentDto bean : list) {
            if (bean.getType() == 2) {
                url.add(bean.getImgUrl());
            }
        }
        // The url list only decides between the default picture and loadFirstImage; the picture
        // actually loaded is the first type-2 block with a non-null URL.
        if (url.size() == 0) columnImage.setImageResource(R.mipmap.column_default_img);
        else {
            loadFirstImage(list, columnImage);
        }
        loadFirstText(list, columnDes);

        if (dto.getHeadImgUrl() != null) {
            Glide.with(context).load(dto.getHeadImgUrl()).into(columnHeadImage);
        }

        if (dto.getNickName() != null) {
            columnLookTip.setText(String.valueOf("快来看看" + dto.getNickName() + "发布的帖子吧"));
        }
        // With the switch on, the server QR is requested with type 3 next to the local one;
        // prepareColumnShareImages uses it only if it arrived.
        if (Temporary.switchQRCode == 1) {
            loadRemoteQrCode(null, dto.getForumId(), 3, qrCodeImage);
        }

        // The local QR is always built, and its absence makes both prepare methods return false.
        createShareQrCode(dto.getForumId(), 2, qrCodeImage);
    }


    //初始化评论列表
    private void initCommentList() {
        // Comments grow by load-more only; pull refresh is disabled, and nested scrolling is off
        // so the outer NestedScrollView does the scrolling and its listener can also trigger
        // paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        commentRecycler.setLayoutManager(layoutManager);
        commentAdapter = new ColumnCommentorreplyAdapter(this, "1");
        commentRecycler.setAdapter(commentAdapter);
        commentRecycler.setPullRefreshEnabled(false);
        commentRecycler.setLoadingMoreEnabled(true);
        commentRecycler.setNestedScrollingEnabled(false);

        // onRefresh reloads page 0 and onLoadMore fetches the next page; both go through
        // loadComments, which keeps page consistent on failure.
        commentRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadComments(true);
            }

            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
        initContentList();
    }

    /**
     * Builds a full-screen popup with share, collect, report and QR-poster actions, anchored in
     * the centre of v. Share actions read forum, so callers open it only after the detail has
     * loaded.
     */
    private void showSharePopup(final View v) {
        final View shareView = LayoutInflater.from(this).inflate(R.layout.layout_home_share_window, null, false);
        // Focusable popup, so it takes key and touch input while shown.
        sharePopup = new PopupWindow(shareView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        // A transparent background drawable lets the outside-touch setting dismiss the popup while
        // the full-screen layout shows no backdrop of its own.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setTouchable(true);
        RelativeLayout cancelLayout = (RelativeLayout) shareView.findViewById(R.id.home_window_share_rl_cancel);

        LinearLayout collectLayout = (LinearLayout) shareView.findViewById(R.id.home_window_share_ll_collect);
        collectIcon = (ImageView) shareView.findViewById(R.id.home_window_share_iv_collect);
        collectText = (TextView) shareView.findViewById(R.id.home_window_share_tv_collect);

        LinearLayout shareToWechat = (LinearLayout) shareView.findViewById(R.id.home_window_share_ll_share_to_wechat);
        LinearLayout shareToqqr = (LinearLayout) shareView.findViewById(R.id.home_window_share_ll_share_to_pengyouqun);
        LinearLayout shareToqq = (LinearLayout) shareView.findViewById(R.id.home_window_share_ll_share_to_qq);

        //举报弹出框
        LinearLayout report_layout = (LinearLayout) shareView.findViewById(R.id.window_share_ll_report);
        final LinearLayout share_layout = (LinearLayout) shareView.findViewById(R.id.window_share_ll_share);
        final LinearLayout report_success_layout = (LinearLayout) shareView.findViewById(R.id.window_share_ll_repot_success);
        final LinearLayout report_layout_ll = (LinearLayout) shareView.findViewById(R.id.window_ll_report);
        LinearLayout report1_layout = (LinearLayout) shareView.findViewById(R.id.window_ll_report1);
        LinearLayout report2_layout = (LinearLayout) shareView.findViewById(R.id.window_ll_report2);
        LinearLayout report3_layout = (LinearLayout) shareView.findViewById(R.id.window_ll_report3);

        LinearLayout erweima = (LinearLayout) shareView.findViewById(R.id.home_window_share_ll_erweima);
        erweima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the poster and opens ErweimaActivity. Nothing opens if the poster
                // bitmaps cannot be prepared; when forum has no type 1 or 2 the activity opens
                // without preparing them.
                if (forum == null) {
                    return;
                }
                sharePopup.dismiss();
                Integer type = forum.getType();
                if (type != null) {
                    if (type == 1) {
                        // Column posts pass two bitmaps; secondBitmap is whatever
                        // shareBitmapWithCode last held, which stays null when the server QR never
                        // arrived.
                        if (!prepareColumnShareImages()) {
                            return;
                        }
                        Temporary.firstBitmap = shareBitmap;
                        Temporary.secondBitmap = shareBitmapWithCode;
                    } else if (type == 2) {
                        if (!prepareVideoShareImage()) {
                            return;
                        }
                        Temporary.firstBitmap = shareBitmap;
                    }
                }
                // ERWEIMA_TYPE 2 and the whole forum object go along with the bitmaps parked in
                // Temporary.
                Intent intent = new Intent(ColumnInfoActivity.this, ErweimaActivity.class);
                intent.putExtra("ERWEIMA_TYPE", 2);
                intent.putExtra("COLUMN_INFO", forum);
                startActivity(intent);
            }
        });

        // Swaps the share panel for the list of report reasons inside the same popup.
        report_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share_layout.setVisibility(View.GONE);
                report_success_layout.setVisibility(View.GONE);
                report_layout_ll.setVisibility(View.VISIBLE);
            }
        });

        // Each reason sends one report request; on success the popup shows its confirmation panel
        // and closes itself three seconds later.
        report1_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        // The inner lookup supplies the user whose token is sent; the outer result
                        // is not read, and a null inner user sends nothing.
                        AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                            @Override
                            public void onAppResult(UserDto user) {
                                if (user == null) return;
                                // The report category is 3 for a column post and 2 otherwise,
                                // followed by the reason text and the forum id.
                                UserHttpHelper.getInstance(ColumnInfoActivity.this).reportGoods(user.getToken(), type.equals("1") ? 3 : 2,
                                        "违法犯罪", forum.getForumId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                                super.onResultSuccess(rawResponse, response);
                                                share_layout.setVisibility(View.GONE);
                                                report_success_layout.setVisibility(View.VISIBLE);
                                                report_layout_ll.setVisibility(View.GONE);

                                                // Posted on the activity's handler, so the dismissal
                                                // runs on the UI thread 3000 ms after the success
                                                // panel appears.
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sharePopup.dismiss();
                                                    }
                                                }, 3000);
                                            }
                                        });
                            }
                        });
                    }
                });
            }
        });
        // Same flow as the first reason, with a single login lookup and a different reason text.
        report2_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result == null) return;
                        UserHttpHelper.getInstance(ColumnInfoActivity.this).reportGoods(result.getToken(), type.equals("1") ? 3 : 2,
                                "滥用原创/侵权", forum.getForumId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        share_layout.setVisibility(View.GONE);
                                        report_success_layout.setVisibility(View.VISIBLE);
                                        report_layout_ll.setVisibility(View.GONE);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sharePopup.dismiss();
                                            }
                                        }, 3000);
                                    }
                                });
                    }
                });
            }
        });

        // Same flow again with the third reason text.
        report3_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result == null) return;
                        UserHttpHelper.getInstance(ColumnInfoActivity.this).reportGoods(result.getToken(), type.equals("1") ? 3 : 2,
                                "色情", forum.getForumId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        share_layout.setVisibility(View.GONE);
                                        report_success_layout.setVisibility(View.VISIBLE);
                                        report_layout_ll.setVisibility(View.GONE);

                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                sharePopup.dismiss();
                                            }
                                        }, 3000);
                                    }
                                });
                    }
                });
            }
        });

        // The popup is rebuilt each time, so the collect label is set here from the current
        // collected flag.
        if (collected) {
            collectText.setText("取消收藏");
        }

        // The listeners below are attached right after showing; this all runs on the UI thread, so
        // no tap is handled before they are set.
        sharePopup.showAtLocation(v, Gravity.CENTER, 0, 0);

        // Also records the forum type in Temporary before sharing. The map carries the target
        // (TO_TYPE 1), the link kind (URL_TYPE 2), the id, title, description and an optional
        // image URL.
        shareToWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Temporary.shareForumType = forum.getType();
                Map<String, Object> data = new HashMap();
                data.put("TO_TYPE", 1);//微信好友
                data.put("URL_TYPE", 2);//发帖
                data.put("BUINESS_ID", forumId);
                data.put("SHARE_TITLE", forum.getTitle());

                // The description is the first text block; without one, SHARE_DES is left out of
                // the map.
                ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
                for (ColumnContentDto bean : list) {
                    if (bean.getType() == 1) {
                        data.put("SHARE_DES", bean.getContent());
                        break;
                    }
                }

                // A column shares its first image block; a video shares its cover only when it has
                // one, otherwise SHARE_IMGURL is absent.
                if (type.equals("1")) {//专栏
                    for (ColumnContentDto bean : list) {
                        if (bean.getType() == 2) {
                            data.put("SHARE_IMGURL", bean.getImgUrl());
                            break;
                        }
                    }
                } else if (type.equals("2")) {//视频
                    if (forum.getVideoImg() != null) {
                        data.put("SHARE_IMGURL", forum.getVideoImg());
                    }
                }
                HomeAppUtil.shareContent(ColumnInfoActivity.this, data);
            }
        });

        // Same map as the first share target, with TO_TYPE 2.
        shareToqqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap();
                data.put("TO_TYPE", 2);//朋友圈
                data.put("URL_TYPE", 2);//发帖
                data.put("BUINESS_ID", forumId);
                data.put("SHARE_TITLE", forum.getTitle());
                ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
                for (ColumnContentDto bean : list) {
                    if (bean.getType() == 1) {
                        data.put("SHARE_DES", bean.getContent());
                        break;
                    }
                }
                if (type.equals("1")) {//专栏
                    for (ColumnContentDto bean : list) {
                        if (bean.getType() == 2) {
                            data.put("SHARE_IMGURL", bean.getImgUrl());
                            break;
                        }
                    }
                } else if (type.equals("2")) {//视频
                    if (forum.getVideoImg() != null) {
                        data.put("SHARE_IMGURL", forum.getVideoImg());
                    }
                }
                HomeAppUtil.shareContent(ColumnInfoActivity.this, data);
            }
        });

        // Same map as the first share target, with TO_TYPE 3.
        shareToqq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> data = new HashMap();
                data.put("TO_TYPE", 3);//QQ好友
                data.put("URL_TYPE", 2);//发帖
                data.put("BUINESS_ID", forumId);
                data.put("SHARE_TITLE", forum.getTitle());
                ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
                for (ColumnContentDto bean : list) {
                    if (bean.getType() == 1) {
                        data.put("SHARE_DES", bean.getContent());
                        break;
                    }
                }
                if (type.equals("1")) {//专栏
                    for (ColumnContentDto bean : list) {
                        if (bean.getType() == 2) {
                            data.put("SHARE_IMGURL", bean.getImgUrl());
                            break;
                        }
                    }
                } else if (type.equals("2")) {//视频
                    if (forum.getVideoImg() != null) {
                        data.put("SHARE_IMGURL", forum.getVideoImg());
                    }
                }
                HomeAppUtil.shareContent(ColumnInfoActivity.this, data);
            }
        });

        // Toggles the collect state on the server; the label and flag change only after success,
        // so a failed request leaves both as they were.
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result != null) {
                            // Action 2 uncollects when already collected, 1 collects; the category
                            // is 4 for a column post and 3 otherwise.
                            UserHttpHelper.getInstance(ColumnInfoActivity.this).collectForum(result.getToken(),
                                    forumId, collected ? 2 : 1, "1".equals(type)?4:3, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            // The label is chosen from the old value before the
                                            // flag flips: collected true shows the plain collect
                                            // label, then becomes false.
                                            collectText.setText(collected ? "收藏" : "取消收藏");
                                            collected = !collected;
                                        }
                                    });
                        }
                    }
                });
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
    }

    //构建视频海报图
    private void buildVideoPoster(ForumInfoDto dto) {
        // Fills the offscreen video poster with title, first content block as description, cropped
        // cover, avatar and invitation line. Unlike the column poster, it never requests a server
        // QR, so only qrLogoBitmap is used.
        shareView = LayoutInflater.from(this).inflate(R.layout.layout_erweima_videoinfo, null, false);
        TextView videoTitle = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_title);
        TextView videoDes = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_des);
        ImageView videoCoverImage = (ImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_iv_coverimg);
        CircleImageView videoHeadImage = (CircleImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_civ_headerimg);
        TextView videoLookTip = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_look);
        qrCodeImage = (ImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_iv_erweima);

        if (dto.getTitle() != null) {
            videoTitle.setText(String.valueOf(dto.getTitle()));
        }
        //视频简介
        ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(dto.getContent());
        // Takes the first block whatever its type, matching bindVideoInfo.
        if (list.size() > 0 && list.get(0).getContent() != null) {
            videoDes.setText(list.get(0).getContent());
        }

        if (dto.getVideoImg() != null) {
            Glide.with(context).load(dto.getVideoImg()).centerCrop().into(videoCoverImage);
        }

        if (dto.getHeadImgUrl() != null) {
            Glide.with(context).load(dto.getHeadImgUrl()).into(videoHeadImage);
        }

        if (dto.getNickName() != null) {
            videoLookTip.setText(String.valueOf("快来看看" + dto.getNickName() + "发布的视频吧"));
        }

        createShareQrCode(dto.getForumId(), 2, qrCodeImage);
    }

    private void initContentList() {
        // The content list only displays the parsed blocks; refresh and load-more are both off
        // because bindColumnInfo supplies the whole list at once.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        columnRecycler.setLayoutManager(layoutManager);
        columnRecycler.setNestedScrollingEnabled(false);
        contentAdapter = new ColumnContentAdapter(this);
        columnRecycler.setAdapter(contentAdapter);
        columnRecycler.setPullRefreshEnabled(false);
        columnRecycler.setLoadingMoreEnabled(false);
    }

    //加载信息
    private void loadData() {

        // The two requests run independently; comments can arrive before forum is set.
        loadForumInfo();
        loadComments(true);
    }

    private void loadForumInfo() {
        // A token is sent only when logged in, so guests still get the detail, and a logged-in
        // user gets the like, fan and collect flags used by bindForumInfo.
        String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
        UserHttpHelper.getInstance(this).getForumDetail(token, forumId, new BaseHttpCallBack<ColumnInfoResponse>(ColumnInfoResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, ColumnInfoResponse response) {
                super.onResultSuccess(rawResponse, response);
                // bindForumInfo must run before showPosterByType only in the sense that both read
                // this field; showPosterByType takes it as its argument.
                forum = response.getData();
                bindForumInfo();
                showPosterByType(forum);
            }
        });
    }

    //加载评论列表
    private void loadComments(final boolean refresh) {
        // Refresh requests page 0; load-more pre-increments page and rolls it back on failure or
        // error. Example: after a refresh page is 0, the next load-more asks for page 1, and if
        // that fails page returns to 0 so the retry asks for page 1 again.
        String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
        commentsLoading = true;
        UserHttpHelper.getInstance(this).getForumComments(token, forumId, refresh ? 0 : ++page, pageSize, new BaseHttpCallBack<ColumnCommentorreplyListResponse>(ColumnCommentorreplyListResponse.class, this) {

            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                // Runs for success and failure alike, clearing the in-flight flag and stopping the
                // matching loading indicator.
                commentsLoading = false;
                if (refresh) {
                    commentRecycler.refreshComplete();
                } else {
                    commentRecycler.loadMoreComplete();
                }
            }

            @Override
            public void onResultFail(Object rawResponse, ColumnCommentorreplyListResponse response) {
                // A failed refresh shows the empty-comments image; a failed load-more only
                // restores page.
                super.onResultFail(rawResponse, response);
                if (refresh) {
                    noCommentImage.setVisibility(View.VISIBLE);
                    commentRecycler.setVisibility(View.INVISIBLE);
                } else {
                    page--;
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                // Network or parse errors are handled the same way as a failed result.
                super.onError(error, isOnCallback);
                if (refresh) {
                    noCommentImage.setVisibility(View.VISIBLE);
                    commentRecycler.setVisibility(View.INVISIBLE);
                } else {
                    page--;
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, ColumnCommentorreplyListResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<ForumCommentDto> list = response.getData();
                // A short page ends paging: with pageSize 10, a page of 7 sets noMoreComments and
                // disables load-more, while a full page of 10 keeps both open.
                noMoreComments = list.size() < pageSize;
                if (list.size() < pageSize) {
                    commentRecycler.setLoadingMoreEnabled(false);
                } else {
                    commentRecycler.setLoadingMoreEnabled(true);
                }
                if (refresh) {
                    // Refresh replaces the whole list and resets page, so a later load-more asks
                    // for page 1.
                    page = 0;
                    comments = list;
                    commentAdapter.setListAll(comments);
                    // An empty first page hides the list and shows the empty image.
                    if (list.size() == 0) {
                        commentRecycler.setVisibility(View.INVISIBLE);
                        noCommentImage.setVisibility(View.VISIBLE);
                    } else {
                        commentRecycler.setVisibility(View.VISIBLE);
                        noCommentImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Appends the next page; the null guard covers a load-more success arriving
                    // before any refresh result.
                    if (list.size() < pageSize) {
                        commentRecycler.setNoMore(true);
                    }
                    if (comments == null) comments = new ArrayList<>();
                    comments.addAll(list);
                    commentAdapter.setListAll(comments);
                }
            }

            @Override
            public void onStarted() {
                // The flag is set before super.onStarted() so the base handling already sees it
                // when the request starts.
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    private void loadCommentCount() {
        // Repeats the detail request but keeps only the comment count for the label; forum itself
        // is not replaced, so its like and collect state stay as changed locally.
        String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
        UserHttpHelper.getInstance(this).getForumDetail(token, forumId, new BaseHttpCallBack<ColumnInfoResponse>(ColumnInfoResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, ColumnInfoResponse response) {
                super.onResultSuccess(rawResponse, response);
                ForumInfoDto info = response.getData();
                if (info != null && info.getCommentCount() != null) {
                    commentCountText.setText(info.getCommentCount() + "");
                }
            }
        });
    }

    private void bindForumInfo() {
        // Flags are only ever switched on here; isLikes 1 means liked, and a missing or other
        // value leaves the defaults.
        if (forum.getIsLikes() != null && forum.getIsLikes() == 1) {
            liked = true;
            likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.likeed_big));
        }
        if (forum.getLikesCount() != null)
            likesText.setText(String.valueOf(forum.getLikesCount()));
        if (forum.getIsFans() != null && forum.getIsFans() == 1) {
            following = true;
            concernText.setText("取消关注");
        }
        //收藏
        if(forum.getIsCollect()!=null && forum.getIsCollect() == 1){
            collected = true ;
        }
        // The label named for fans shows the view count.
        fansText.setText(String.valueOf(forum.getViewCount()));
        if (forum.getHeadImgUrl() != null) {
            Glide.with(this).load(forum.getHeadImgUrl()).into(headImage);
        }
        nameText.setText(forum.getNickName());

        publishTimeText.setText(forum.getAddTime());

        commentCountText.setText(String.valueOf(forum.getCommentCount()));

        // Chooses the body from the intent type, which can differ from the server type used for
        // the poster.
        if (type.equals("1")) {//专栏类
            bindColumnInfo();
        } else if (type.equals("2")) {//视频类
            bindVideoInfo();
        }
    }

    private void bindVideoInfo() {
        // Uses the first content block as the video description, then starts the player setup.
        videoTitleText.setText(forum.getTitle());

        ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
        if (list.size() > 0) {
            videoDesText.setText(list.get(0).getContent());
        }

        // Depends on playerController from onCreate and imgSuffix, both set before loadData.
        playVideo();
    }

    private void bindColumnInfo() {
        // The column body is the full parsed block list handed to the content adapter.
        columnTitle.setText(forum.getTitle());

        ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
        contentAdapter.setListAll(list);
    }

    //设置监听器
    private void setListeners() {
        // Loads the next comment page when the scroll view reaches its bottom, as long as no
        // request is running and the last page was full.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom offset is content height minus viewport height; with 3000 px of content
                // in an 1800 px viewport, paging triggers at scrollY 1200.
                int maxY = v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight();
                if (scrollY == maxY && !commentsLoading && !noMoreComments) {
                    loadComments(false);
                }
            }
        });

        // Opens the image viewer for column posts only, starting at the tapped image. Text blocks
        // and posts without images do nothing.
        contentAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if (!type.equals("1"))
                    return;
                if (forum == null)
                    return;
                ArrayList<ColumnContentDto> list = HomeUtil.parseColumnList(forum.getContent());
                if (list == null || list.size() <= 0)
                    return;

                // position indexes the freshly parsed list, which has the same order as the
                // adapter's list.
                if (list.get(position).getType() == 1) return;

                ArrayList<String> url = new ArrayList<>();
                for (ColumnContentDto bean : list) {
                    if (bean.getType() == 2) {
                        url.add(bean.getImgUrl());
                    }
                }
                if (url.size() <= 0)
                    return;
                String[] imgs = new String[url.size()];
                int p = 0;
                // Finds the tapped image's index among image blocks only. Example: blocks [text,
                // A, text, B] with position 3 give imgs [A, B] and p = 1; if the same URL repeats,
                // the last match wins.
                for (int i = 0; i < url.size(); i++) {
                    imgs[i] = url.get(i);
                    if (list.get(position).getImgUrl().equals(url.get(i))) {
                        p = i;
                    }
                }
                Map<String, Object> data = new HashMap();
                data.put("IMGS", imgs);
                data.put("POSITION", p);
                HomeAppUtil.openShowImgs(ColumnInfoActivity.this, data);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Follows or unfollows the author; the request sends 1 when currently following and 0
        // otherwise.
        concernText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result != null) {
                            UserHttpHelper.getInstance(ColumnInfoActivity.this).followUser(result.getToken(),
                                    forum.getUserId(), following ? 1 : 0,
                                    new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            // As with collect, the label comes from the old value
                                            // before following flips.
                                            concernText.setText(following ? "关注" : "取消关注");
                                            following = !following;
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // Opens ShareActivity with type 2 and the post's id, title, description and image; any
        // intent type other than 1 or 2 opens nothing.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;
                Intent intent;
                ArrayList<ColumnContentDto> list;
                if (type.equals("1")) {//专栏
                    intent = new Intent(ColumnInfoActivity.this, ShareActivity.class);
                    list = HomeUtil.parseColumnList(forum.getContent());
                    intent.putExtra("type", 2);//发帖
                    intent.putExtra("id", forumId);
                    intent.putExtra("title", forum.getTitle());
                    for (ColumnContentDto bean : list) {
                        if (bean.getType() == 1) {
                            intent.putExtra("des", bean.getContent());
                            break;
                        }
                    }

                    for (ColumnContentDto bean : list) {
                        if (bean.getType() == 2) {
                            intent.putExtra("img", bean.getImgUrl());
                            break;
                        }
                    }
                } else if (type.equals("2")) {//视频
                    intent = new Intent(ColumnInfoActivity.this, ShareActivity.class);
                    list = HomeUtil.parseColumnList(forum.getContent());
                    intent.putExtra("type", 2);//发帖
                    // The video branch takes the id from the server object, the column branch from
                    // the intent's forumId.
                    intent.putExtra("id", forum.getForumId());
                    intent.putExtra("title", forum.getTitle());
                    if (list.size() > 0) intent.putExtra("des", list.get(0).getContent());
                    intent.putExtra("img", forum.getVideoImg());
                } else {
                    return;
                }

                startActivity(intent);
            }
        });

        // Likes or unlikes using forum's isLikes (1 liked, 2 not liked), not the liked field; a
        // null isLikes sends nothing.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;
                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result != null) {
                            if (forum.getIsLikes() == null)
                                return;
                            UserHttpHelper.getInstance(ColumnInfoActivity.this).likeForum(result.getToken(),
                                    forumId,
                                    forum.getIsLikes() == 1 ? 2 : 1,
                                    new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            // Updates icon, flag and count together. Example:
                                            // isLikes 1 with 5 likes sends 2, and on success
                                            // becomes isLikes 2 with 4 likes.
                                            if (forum.getIsLikes() == 1) {
                                                likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.notlike_big));
                                                forum.setIsLikes(2);
                                                likesText.setText(String.valueOf(forum.getLikesCount() - 1));
                                                forum.setLikesCount(forum.getLikesCount() - 1);
                                            } else if (forum.getIsLikes() == 2) {
                                                likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.likeed_big));
                                                forum.setIsLikes(1);
                                                likesText.setText(String.valueOf(forum.getLikesCount() + 1));
                                                forum.setLikesCount(forum.getLikesCount() + 1);
                                            }
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // Posts the trimmed text as a new top-level comment; blank input is ignored before any
        // login prompt.
        commentSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;
                final String commentText = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(commentText))
                    return;

                AccountAppUtil.forceGetLoginUser(ColumnInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto result) {
                        if (result != null) {
                            UserHttpHelper.getInstance(ColumnInfoActivity.this).addForumComment(result.getToken(),
                                    forum.getForumId(), commentText, null, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, ColumnInfoActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(getApplicationContext(), response.getReport());
                                            // A missing count starts at 1, otherwise it goes up by
                                            // one, keeping the label in step without another
                                            // detail request.
                                            forum.setCommentCount(forum.getCommentCount() != null ? forum.getCommentCount() + 1 : 1);
                                            commentCountText.setText(String.valueOf(forum.getCommentCount()));
                                            commentEdit.setText("");
                                            KebordUtil.hideKeyboard(commentEdit, ColumnInfoActivity.this);
                                            // Reloads page 0 so the new comment appears and paging
                                            // starts over.
                                            loadComments(true);
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // The popup is anchored to the root container so it covers the screen centre.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;

                showSharePopup(popupContainer);
            }
        });

        // Opens the author's page with USER_ID; nothing happens before the detail has loaded.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum == null)
                    return;
                Map<String, Object> data = new HashMap();
                data.put("USER_ID", forum.getUserId());
                HomeAppUtil.openHisStore(ColumnInfoActivity.this, data);
            }
        });
    }

    /**
     * Must run before any init or listener method, since they all use these fields.
     */
    private void findViews() {
        videoPlayer = (NiceVideoPlayer) findViewById(R.id.ctivity_columninfo_videopleyer);
        scrollView = (NestedScrollView) findViewById(R.id.ctivity_columninfo_nestedscrollview);
        noCommentImage = (ImageView) findViewById(R.id.activity_columninfo_iv_nocomment);
        backImage = (ImageView) findViewById(R.id.ctivity_columninfo_tv_back);
        likeIcon = (ImageView) findViewById(R.id.activity_columninfo_iv_zan);
        likeLayout = (LinearLayout) findViewById(R.id.activity_columninfo_ll_zan);
        commentEdit = (EditText) findViewById(R.id.activity_columninfo_comment_et);
        commentSubmit = (TextView) findViewById(R.id.activity_columninfo_comment_tv);
        headImage = (CircleImageView) findViewById(R.id.ctivity_columninfo_civ_headerimg);
        nameText = (TextView) findViewById(R.id.ctivity_columninfo_tv_username);
        concernText = (TextView) findViewById(R.id.ctivity_columninfo_tv_uconcern);
        fansText = (TextView) findViewById(R.id.activity_columninfo_tv_fans);
        likesText = (TextView) findViewById(R.id.activity_columninfo_tv_zancount);
        commentCountText = (TextView) findViewById(R.id.activity_columninfo_tv_commentcount);
        videoContainer = (LinearLayout) findViewById(R.id.ctivity_columninfo_ll_video_containor);
        columnContainer = (LinearLayout) findViewById(R.id.ctivity_columninfo_ll_column_containor);
        publishTimeText = (TextView) findViewById(R.id.activity_columninfo_tv_publish_time);
        videoTitleText = (TextView) findViewById(R.id.ctivity_columninfo_tv_video_title);
        videoDesText = (TextView) findViewById(R.id.ctivity_columninfo_tv_video_des);
        commentRecycler = (XRecyclerView) findViewById(R.id.activity_columninfo_comment_recyler);
        shareButton = (RelativeLayout) findViewById(R.id.ctivity_columninfo_tv_share);
        popupContainer = (RelativeLayout) findViewById(R.id.ctivity_columninfo_rl_containor);
        userLayout = (LinearLayout) findViewById(R.id.ctivity_columninfo_ll_user);
        columnRecycler = (XRecyclerView) findViewById(R.id.ctivity_columninfo_recyler_column);
        columnTitle = (TextView) findViewById(R.id.ctivity_columninfo_tv_columntitle);
        shareLayout = (LinearLayout) findViewById(R.id.activity_columninfo_ll_share);
    }

    //生成专栏海报图，开关打开且远程二维码已加载时再生成第二张海报图
    private boolean prepareColumnShareImages() {
        // Renders the column poster with the local QR, then, if the switch is on and the server QR
        // has arrived, swaps it in and renders a second poster. A missing server QR still returns
        // true with only shareBitmap set; a missing local QR or failed capture returns false.
        if (qrLogoBitmap == null)
            return false;
        qrCodeImage.setImageBitmap(qrLogoBitmap);
        Bitmap shareBmp = captureView(shareView);
        if (shareBmp != null) {
            shareBitmap = shareBmp;
            if (Temporary.switchQRCode == 1) {
                // The poster view keeps the local QR in this case.
                if (remoteQrBitmap == null)
                    return true;
                qrCodeImage.setImageBitmap(remoteQrBitmap);
                Bitmap btWithCode = captureView(shareView);
                if (btWithCode == null)
                    return false;
                shareBitmapWithCode = btWithCode;
            }
            return true;
        }

        return false;
    }

    /**
     * Single-poster version for video: puts the local QR in place and captures once; false when
     * the local QR is missing or the capture fails.
     */
    private boolean prepareVideoShareImage() {
        if (qrLogoBitmap == null)
            return false;
        qrCodeImage.setImageBitmap(qrLogoBitmap);

        Bitmap shareBmp = captureView(shareView);
        if (shareBmp != null) {
            shareBitmap = shareBmp;
            return true;
        }

        return false;
    }

    //播放视频
    private void playVideo() {
        videoPlayer.setPlayerType(222);
        videoPlayer.setUp(forum.getVideoUrl(), null);
        // The cover URL is videoImg plus imgSuffix, loaded into the controller's image with the
        // default picture shown until it arrives.
        Glide.with(this)
                .load(forum.getVideoImg() + imgSuffix)
                .placeholder(R.drawable.video_default_img)
                .crossFade()
                .centerCrop()
                .into(playerController.imageView());
        // The controller is attached after setUp so it controls this video source.
        videoPlayer.setController(playerController);
    }

    //注册广播接收
    private void registerCommentReceiver() {
        // Listens for COMMENT_CHANGED on the local broadcast manager; onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        commentReceiver = new MyComnentBroadcastReceiver();
        commentFilter = new IntentFilter("COMMENT_CHANGED");
        broadcastManager.registerReceiver(commentReceiver, commentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // When the player manager reports that it handled back, the activity stays open; otherwise
        // back finishes as usual.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver and player are ready before the intent is read; findViews precedes the list
        // setup, and setListeners runs after initContentList because it needs contentAdapter.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_activity_column_info);
        registerCommentReceiver();
        //视频播放器
        initVideoPlayer();
        // Fetched before loadData so playVideo can use it when the detail arrives.
        imgSuffix = Temporary.getImageUrlSuffix(this, 5);

        type = getIntent().getStringExtra("type");
        // position defaults to -1 and is only sent back in onDestroy.
        forumId = getIntent().getIntExtra("forumId", -1);
        position = getIntent().getIntExtra("position", -1);

        findViews();

        // Any type other than 1 or 2 leaves both containers as the layout declares them.
        if (type.equals("1")) {//专栏类
            columnContainer.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
        } else if (type.equals("2")) {//视频类
            columnContainer.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
        }

        //评论列表
        initCommentList();
        //专栏列表
        initContentList();
        // The requests are asynchronous and their callbacks run later on the UI thread, so the
        // listeners below are in place before any response is bound.
        loadData();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the poster bitmaps held in the shared static fields.
        Temporary.firstBitmap = null;
        Temporary.secondBitmap = null;

        // Paired with registerCommentReceiver in onCreate.
        broadcastManager.unregisterReceiver(commentReceiver);
        if (forum != null) {
            Intent intent;
            // Sends the final like state and counts back: VIDEO_CHANGE for videos, TIEZI_CHANGE
            // for columns, each with ISLIKE (2 when unknown), LIKES_COUNT and VIEW_COUNT (0 when
            // unknown) and POSITON.
            if (type.equals("2")) {
                intent = new Intent("VIDEO_CHANGE");
                if (forum.getIsLikes() == null) {
                    intent.putExtra("ISLIKE", 2);
                } else {
                    intent.putExtra("ISLIKE", forum.getIsLikes().intValue());
                }
                if (forum.getLikesCount() == null) {
                    intent.putExtra("LIKES_COUNT", 0);
                } else {
                    intent.putExtra("LIKES_COUNT", forum.getLikesCount().intValue());
                }
                if (forum.getViewCount() != null) {
                    intent.putExtra("VIEW_COUNT", forum.getViewCount().intValue());
                } else {
                    intent.putExtra("VIEW_COUNT", 0);
                }
                intent.putExtra("POSITON", position);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            } else if (type.equals("1")) {
                intent = new Intent("TIEZI_CHANGE");
                if (forum.getIsLikes() == null) {
                    intent.putExtra("ISLIKE", 2);
                } else {
                    intent.putExtra("ISLIKE", forum.getIsLikes().intValue());
                }
                if (forum.getLikesCount() == null) {
                    intent.putExtra("LIKES_COUNT", 0);
                } else {
                    intent.putExtra("LIKES_COUNT", forum.getLikesCount().intValue());
                }
                if (forum.getViewCount() != null) {
                    intent.putExtra("VIEW_COUNT", forum.getViewCount().intValue());
                } else {
                    intent.putExtra("VIEW_COUNT", 0);
                }
                intent.putExtra("POSITON", position);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }

            // LUNTAN_CHANGE carries the same values and goes out for every loaded post, whatever
            // its type.
            Intent intent1 = new Intent("LUNTAN_CHANGE");
            if (forum.getIsLikes() == null) {
                intent1.putExtra("ISLIKE", 2);
            } else {
                intent1.putExtra("ISLIKE", forum.getIsLikes().intValue());
            }
            if (forum.getLikesCount() == null) {
                intent1.putExtra("LIKES_COUNT", 0);
            } else {
                intent1.putExtra("LIKES_COUNT", forum.getLikesCount().intValue());
            }
            if (forum.getViewCount() != null) {
                intent1.putExtra("VIEW_COUNT", forum.getViewCount().intValue());
            } else {
                intent1.putExtra("VIEW_COUNT", 0);
            }
            intent1.putExtra("POSITON", position);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player whenever the activity leaves the foreground, including when another
        // activity opens on top.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    /**
     * Handles COMMENT_CHANGED broadcasts from other screens.
     */
    private class MyComnentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("COMMENT_CHANGED".equals(action)) {
                // Reloads the first comment page and refreshes only the count label, leaving forum
                // untouched.
                loadComments(true);
                loadCommentCount();
            }
        }
    }
}
