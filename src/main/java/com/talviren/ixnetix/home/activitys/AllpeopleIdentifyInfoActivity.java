/*
 * Shows the detail screen for one appraisal. onCreate binds the views and lists, then
 * requestDetail fetches the appraisal; its success builds the comment adapter, loads the first
 * comment page, fills the header views and renders a QR share card. The fetched detail object is
 * shared by every click handler: they read it, and the like and collect handlers change its flags
 * and counts in place. Comments are paged through loadComments with a page counter that is rolled
 * back when a page fails or comes back empty. A popup offers sharing, collecting and reporting;
 * the detail reloads when a comment-change broadcast arrives or the commit screen returns, and
 * onDestroy broadcasts the final detail back with the caller's list position.
 */
package com.talviren.ixnetix.home.activitys;

import android.app.ActionBar;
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
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.home.adapters.AllpeopleIdentifyInfoCommentAdapter;
import com.talviren.ixnetix.home.adapters.AllpeopleIdentifyInfoImgAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalCommentDto;
import com.talviren.ixnetix.rpc.model.AppraisalImgDto;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.AllpeopleidentifyCommentResponse;
import com.talviren.ixnetix.rpc.response.AllpeopleidentifyInfoResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYImageView;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllpeopleIdentifyInfoActivity extends BaseActivity {
    /**
     * Read from the "APPRAISALID" extra, with -1 when it is missing, and sent as the appraisal id
     * in every request and share payload.
     */
    private int appraisalId;
    /**
     * Null until the first detail response arrives and replaced on each refresh; most click
     * handlers return early while it is still null.
     */
    private ColumnAppraisalDetailDto detail;
    /**
     * The caller's list index from the "POSITION" extra, or -1; onDestroy broadcasts the updated
     * detail only when this is not -1.
     */
    private int position;

    private TitleBar titleBar;
    private FYImageView rightImage;
    private FYTextView titleText;
    private TextView usernameText, priceText;

    private XRecyclerView commentList, imageList;
    private AllpeopleIdentifyInfoImgAdapter imageAdapter;
    private AllpeopleIdentifyInfoCommentAdapter commentAdapter;

    private TextView scaleFalseText, scaleRealText, falseCountText, realCountText, desText, commentCountText;
    private TextView viewCountText, likesCountText; //浏览数量，点赞数量
    private TextView  joinIdentifyText; //参与鉴定
    private TextView inviteWechatText, inviteFriendText;
    private ImageView noCommentImage;
    private LinearLayout prizeInfoLayout;
    private LinearLayout likeLayout, shareLayout;
    private ImageView likeIcon, collectIcon;
    private TextView collectText;
    private RelativeLayout container;

    private List<AppraisalCommentDto> comments;
    /**
     * Index of the last comment page loaded. A refresh resets it to 0, load-more increments it
     * before the request, and a failed or empty page decrements it again.
     */
    private int commentPage = 0;
    /**
     * Page length sent to the server; a page shorter than this is taken to mean there are no
     * further pages.
     */
    private int pageSize = 10;

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Used only to post the delayed popup dismissals after a report; its callback returns false,
     * so it consumes no messages itself.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private CommentChangeBrocastReciever commentReceiver;
    private Bitmap headerBitmap,footerBitmap;
    Bitmap shareBitmap;
    private final String shareUrl = "http://share.app.example/share";
    private View erweimaLayout;
    private ImageView erweimaImage;
    /**
     * Last QR image built by loadQrCode, with the logo drawn over its centre.
     */
    private Bitmap qrBitmap;
    private Context context;
    /**
     * Android 给图片添加水印
     * @param originalBitmap  原图Bitmap
     * @param logoBitmap 水印logo的Bitmap
     */
    private Bitmap overlayLogo(Bitmap originalBitmap, Bitmap logoBitmap){
        if (logoBitmap == null) {
            Toast.makeText(context.getApplicationContext(),"所选图片为空!",Toast.LENGTH_SHORT).show();
            return null;
        }
        //原图的宽高
        int originalBitmapWidth = originalBitmap.getWidth();
        int originalBitmapHeight = originalBitmap.getHeight();
        //logo的宽高
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        //实例化 新Bitmap的画布
        Bitmap newBitmap = Bitmap.createBitmap(originalBitmapWidth, originalBitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //画布添加图片
        canvas.drawBitmap(originalBitmap, 0, 0,null);
        //锁画布
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // Doubles the divisor until the logo is at most a fifth of the original in both
        // directions; e.g. a 144px logo on the 180px QR (limit 180/5 = 36) gives 144, then 72,
        // then 36, so scale ends at 4.
        float scale = 1;
        while ((logoWidth / scale > (originalBitmapWidth / 5))
                || (logoHeight / scale > originalBitmapHeight / 5)) {
            scale *= 2;
        }
        float toScale = 1 / scale;
        // Scaling about the canvas centre keeps the logo centred. It is drawn at ((W-lw)/2,
        // (H-lh)/2), which is centred at full size, and the scale then shrinks it toward the
        // centre point; with scale 4 it covers 36px.
        canvas.scale(toScale, toScale, originalBitmapWidth/2, originalBitmapHeight/2);
        //画logo到画布上
        canvas.drawBitmap(logoBitmap, (originalBitmapWidth - logoWidth) / 2, (originalBitmapHeight
                - logoHeight) / 2,null);

        // Pops the scale pushed by save; the finished bitmap is returned as drawn.
        canvas.restore();
        return newBitmap;
    }
    /**
     * Expects text with a prefix before a comma, such as a data URI, and decodes the base64 after
     * the first comma. It returns null on any failure.
     */
    public static Bitmap decodeBase64Bitmap(String url) {
        try {
            // Input with no comma makes index 1 throw, and null input throws too; the catch below
            // turns both cases into a null result.
            String base64 = url.split(",")[1];
            byte[] bitmapArray = Base64.decode(base64, Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so callers must
            // null-check either way.
            return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Encodes the url as a QR code of exactly w by h pixels, using UTF-8 and error-correction
     * level Q, and returns null when encoding fails.
     */
    private Bitmap createQrBitmap(String url, int w, int h) {
        QRCodeWriter writer = new QRCodeWriter();
        Map<EncodeHintType, String> map = new HashMap();
        map.put(EncodeHintType.CHARACTER_SET, "utf-8");
        map.put(EncodeHintType.ERROR_CORRECTION, "Q");
        try {
            BitMatrix bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, w, h, map);
            // Row-major pixel buffer: pixel (x, y) sits at y*w + x, so at w = 180, (5, 2) lands at
            // 365.
            int[] imgData = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int offset = y * w + x;
                    // Dark modules get 0x00000000, which shows as black in the RGB_565 bitmap
                    // because that format has no alpha channel; light modules become white.
                    if (bitMatrix.get(x, y))
                        imgData[offset] = 0x00000000;
                    else
                        imgData[offset] = 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(imgData, 0, w, w, h,
                    Bitmap.Config.RGB_565);
            return bitmap;
        } catch (WriterException pE) {
            pE.printStackTrace();
        }
        return null;
    }
    /**
     * The image list is fixed-length: refresh and load-more are both off, and nested scrolling is
     * off so it scrolls with the page rather than on its own.
     */
    private void initImageList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        imageList.setLayoutManager(linearLayoutManager);
        imageAdapter = new AllpeopleIdentifyInfoImgAdapter(this);
        imageList.setAdapter(imageAdapter);
        imageList.setLoadingMoreEnabled(false);
        imageList.setPullRefreshEnabled(false);
        imageList.setNestedScrollingEnabled(false);
    }
    /**
     * v is only the anchor the popup is centred on. Nothing opens until the detail has loaded.
     */
    private void showSharePopup(View v) {
        if (detail == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.layout_home_share_window, null, false);
        final PopupWindow popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, true);
        // Full-screen, focusable popup with a transparent background, set to close on outside
        // touches.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        RelativeLayout cancelPopup = (RelativeLayout) view.findViewById(R.id.home_window_share_rl_cancel);
        LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.home_window_share_ll_collect);
        // These fields are reassigned every time the popup opens, so the collect handler below
        // updates the text of the popup that is currently open.
        collectIcon = (ImageView) view.findViewById(R.id.home_window_share_iv_collect);
        collectText = (TextView) view.findViewById(R.id.home_window_share_tv_collect);
        LinearLayout shareWechatLayout = (LinearLayout) view.findViewById(R.id.home_window_share_ll_share_to_wechat);
        LinearLayout shareFripengLayout = (LinearLayout) view.findViewById(R.id.home_window_share_ll_share_to_pengyouqun);
        LinearLayout shareQQLayout = (LinearLayout) view.findViewById(R.id.home_window_share_ll_share_to_qq);
        LinearLayout report = (LinearLayout) view.findViewById(R.id.window_share_ll_report);
        final LinearLayout share = (LinearLayout) view.findViewById(R.id.window_share_ll_share);
        final LinearLayout repotSuccess = (LinearLayout) view.findViewById(R.id.window_share_ll_repot_success);
        final LinearLayout rp = (LinearLayout) view.findViewById(R.id.window_ll_report);
        LinearLayout r1 = (LinearLayout) view.findViewById(R.id.window_ll_report1);
        LinearLayout r2 = (LinearLayout) view.findViewById(R.id.window_ll_report2);
        LinearLayout r3 = (LinearLayout) view.findViewById(R.id.window_ll_report3);
        LinearLayout cy_erweima_layout = (LinearLayout)view.findViewById(R.id.home_window_share_ll_erweima);
        // isCollect 1 means already collected, so the button offers to undo it.
        if (detail.getIsCollect() == 1) {
            collectText.setText("取消收藏");
        } else {
            collectText.setText("收藏");
        }
        // Opens the QR card screen as type 3 with the detail attached; the header and footer
        // bitmaps go through the Temporary static fields rather than the intent, and onDestroy
        // clears them.
        cy_erweima_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null){
                    return;
                }
                popupWindow.dismiss();
                Temporary.firstBitmap=headerBitmap;
                Temporary.secondBitmap=footerBitmap;
                Intent intent  = new Intent(AllpeopleIdentifyInfoActivity.this,ErweimaActivity.class);
                intent.putExtra("ERWEIMA_TYPE",3);
                intent.putExtra("ALLPEOPLEIDENTIFY_INFO",detail);
                startActivity(intent);
            }
        });
        // Swaps the popup from the share panel to the three report options.
        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share.setVisibility(View.GONE);
                repotSuccess.setVisibility(View.GONE);
                rp.setVisibility(View.VISIBLE);
            }
        });
        // r1, r2 and r3 each report this appraisal with category 4 and their own reason text; they
        // differ only in that text.
        r1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                            @Override
                            public void onAppResult(UserDto data) {
                                if (data == null)
                                    return;
                                // On success the popup shows the report-success panel and closes
                                // itself after 3000 ms through the handler.
                                UserHttpHelper.getInstance(AllpeopleIdentifyInfoActivity.this).reportGoods(data.getToken(), 4, "违法犯罪", appraisalId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AllpeopleIdentifyInfoActivity.this) {
                                    @Override
                                    public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                        super.onResultSuccess(rawResponse, response);
                                        share.setVisibility(View.GONE);
                                        repotSuccess.setVisibility(View.VISIBLE);
                                        rp.setVisibility(View.GONE);
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                popupWindow.dismiss();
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
        r2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data == null)
                            return;
                        UserHttpHelper.getInstance(AllpeopleIdentifyInfoActivity.this).reportGoods(data.getToken(), 4, "滥用原创/侵权", appraisalId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AllpeopleIdentifyInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                share.setVisibility(View.GONE);
                                repotSuccess.setVisibility(View.VISIBLE);
                                rp.setVisibility(View.GONE);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                }, 3000);
                            }
                        });
                    }
                });
            }
        });
        r3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data == null)
                            return;

                        UserHttpHelper.getInstance(AllpeopleIdentifyInfoActivity.this).reportGoods(data.getToken(), 4, "色情", appraisalId, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AllpeopleIdentifyInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                share.setVisibility(View.GONE);
                                repotSuccess.setVisibility(View.VISIBLE);
                                rp.setVisibility(View.GONE);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupWindow.dismiss();
                                    }
                                }, 3000);
                            }
                        });
                    }
                });
            }
        });
        // Shown before the share and collect listeners are attached; this all runs in one pass on
        // the UI thread, so no tap can arrive before they are set.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        // TO_TYPE picks the share target (1, 2 or 3 across the three buttons) and URL_TYPE 3 is
        // the same appraisal type that loadQrCode uses. The description and first image are added
        // only when present.
        shareWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> param = new HashMap();
                param.put("TO_TYPE", 1);
                param.put("URL_TYPE", 3);
                param.put("BUINESS_ID", appraisalId);
                param.put("SHARE_TITLE", detail.getTitle());
                if (detail.getContent() != null)
                    param.put("SHARE_DES", detail.getContent());
                if (detail.getImgDtos() != null && detail.getImgDtos().size() > 0)
                    param.put("SHARE_IMGURL", detail.getImgDtos().get(0).getImgUrl());
                HomeAppUtil.shareContent(AllpeopleIdentifyInfoActivity.this, param);
            }
        });
        shareFripengLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> param = new HashMap();
                param.put("TO_TYPE", 2);
                param.put("URL_TYPE", 3);
                param.put("BUINESS_ID", appraisalId);
                param.put("SHARE_TITLE", detail.getTitle());
                if (detail.getContent() != null)
                    param.put("SHARE_DES", detail.getContent());
                if (detail.getImgDtos() != null && detail.getImgDtos().size() > 0)
                    param.put("SHARE_IMGURL", detail.getImgDtos().get(0).getImgUrl());
                HomeAppUtil.shareContent(AllpeopleIdentifyInfoActivity.this, param);
            }
        });
        shareQQLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> param = new HashMap();
                param.put("TO_TYPE", 3);
                param.put("URL_TYPE", 3);
                param.put("BUINESS_ID", appraisalId);
                param.put("SHARE_TITLE", detail.getTitle());
                if (detail.getContent() != null)
                    param.put("SHARE_DES", detail.getContent());
                if (detail.getImgDtos() != null && detail.getImgDtos().size() > 0)
                    param.put("SHARE_IMGURL", detail.getImgDtos().get(0).getImgUrl());
                HomeAppUtil.shareContent(AllpeopleIdentifyInfoActivity.this, param);
            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data == null)
                            return;

                        // Toggles collection: it sends 2 when isCollect is 1 and 1 otherwise. The
                        // local flag and label flip only after the server accepts the change.
                        UserHttpHelper.getInstance(AllpeopleIdentifyInfoActivity.this).collectForum(data.getToken(), appraisalId, detail.getIsCollect() == 1 ? 2 : 1, 5, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AllpeopleIdentifyInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                if (detail.getIsCollect() == 1) {
                                    collectText.setText("收藏");
                                    detail.setIsCollect(2);
                                } else {
                                    collectText.setText("取消收藏");
                                    detail.setIsCollect(1);
                                }
                            }
                        });
                    }
                });
            }
        });


        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    /**
     * Fills the QR share card layout from the given detail and makes it visible. Missing title,
     * content, images, avatar or nickname just leave those views as they are.
     */
    private void bindDetailView(ColumnAppraisalDetailDto detail) {
        erweimaLayout = findViewById(R.id.layout_erweima_alpeopleidentifyinfo_rl);
        erweimaLayout.setVisibility(View.VISIBLE);

        TextView appraisalTitle = (TextView) erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_title);
        TextView appraisalContent = (TextView) erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_des);
        ImageView appraisalImage = (ImageView) erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_iv_img);
        CircleImageView headerImage = (CircleImageView) erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_civ_headerimg);
        TextView nickName = (TextView) erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_look);
        erweimaImage=(ImageView)erweimaLayout.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_iv_erweima);
        if (detail.getTitle() != null){
            appraisalTitle.setText(String.valueOf(detail.getTitle()));
        }
        if (detail.getContent() != null) {
            appraisalContent.setText(String.valueOf(detail.getContent()));
        }
        // Only the first image is shown on the card.
        if (detail.getImgDtos() != null && detail.getImgDtos().size() > 0 && detail.getImgDtos().get(0) != null) {
            Glide.with(context).load(detail.getImgDtos().get(0).getImgUrl()).into(appraisalImage);
        }
        if (detail.getHeadImgUrl() != null) {
            Glide.with(context).load(detail.getHeadImgUrl()).into(headerImage);
        }
        if (detail.getNickName() != null) {
            // With a non-zero bonus the line names the reward, e.g. nickname "A" with bonus 50
            // reads "A在全民鉴定中设置了50元悬赏！"; a null or zero bonus gives the plain started-appraisal
            // sentence.
            if (detail.getBonus() != null && detail.getBonus() != 0) {
                nickName.setText(String.valueOf(detail.getNickName() + "在全民鉴定中设置了" + String.valueOf(detail.getBonus()) + "元悬赏！"));
            } else {
                nickName.setText(String.valueOf(detail.getNickName() + "发起了全民鉴定"));
            }
        }
        loadQrCode(detail.getAppraisalId(), 3,erweimaImage);
    }
    /**
     * @param type 1 商品 2论坛 3鉴定 4店铺
     */
    private void loadQrCode(final Integer id, int type, ImageView imageView){
        String url = null;
        switch (type){
            case 1:
                url =  shareUrl+"/Share_goods_and_PanicBuying.html?goodsId="+id;
                break;
            case 2:
                url =  shareUrl+"/Share_videos_and_forum.html?forumId="+id;
                break;
            case 3:
                url =   shareUrl+"/Share_authenticate.html?appraisalId="+id;
                break;
            case 4:
                url =  shareUrl+"/Share_stores.html?userId="+id;
                break;
        }
        Bitmap bitmap = createQrBitmap(url,180,180);
        Bitmap logoBitmap =  BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);
        // When encoding fails the image view keeps its previous content.
        if(bitmap == null){
            return;
        }
        // If the logo resource fails to decode, overlayLogo shows a toast and returns null, and
        // the view is cleared.
        qrBitmap = overlayLogo(bitmap,logoBitmap);
        imageView.setImageBitmap(qrBitmap);

    }
    /**
     * Loads page 0 when refresh is true and the next page otherwise. The request goes out with a
     * null token when no one is logged in.
     */
    private void loadComments(final boolean refresh) {
        String token = null;
        if (AccountAppUtil.isLogin()) {
            UserDto dto = AccountAppUtil.getToken();
            token = dto.getToken();
        }

        // A refresh asks for page 0 without touching the counter. Load-more pre-increments it, so
        // after a refresh the next call asks for page 1.
        UserHttpHelper.getInstance(this).getAppraisalComments(token, Integer.valueOf(appraisalId), Integer.valueOf(refresh ? 0 : ++commentPage), pageSize, new BaseHttpCallBack<AllpeopleidentifyCommentResponse>(AllpeopleidentifyCommentResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed refresh shows the empty-comments image. A failed load-more undoes the
                // increment so the same page is requested again next time.
                if (refresh) {
                    noCommentImage.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.INVISIBLE);
                } else {
                    --commentPage;
                }
            }

            // Ends whichever spinner this call started, on success and on failure alike.
            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if (refresh)
                    commentList.refreshComplete();
                else
                    commentList.loadMoreComplete();
            }

            @Override
            public void onResultFail(Object rawResponse, AllpeopleidentifyCommentResponse response) {
                super.onResultFail(rawResponse, response);
                if (refresh) {
                    noCommentImage.setVisibility(View.VISIBLE);
                    commentList.setVisibility(View.INVISIBLE);
                } else {
                    --commentPage;
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, AllpeopleidentifyCommentResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<AppraisalCommentDto> list = response.getData();

                // A short page turns load-more off; e.g. 7 comments against a pageSize of 10 means
                // nothing further is fetched.
                if (list.size() < pageSize){
                    commentList.setLoadingMoreEnabled(false);
                }else {
                    commentList.setLoadingMoreEnabled(true);
                }
                // A refresh replaces the whole list and switches between the list and the empty
                // image depending on whether any comments came back.
                if(refresh){
                    commentPage = 0;
                    comments = list;
                    commentAdapter.setListAll(comments);
                    if (list.size() == 0) {
                        commentList.setVisibility(View.INVISIBLE);
                        noCommentImage.setVisibility(View.VISIBLE);
                    } else {
                        commentList.setVisibility(View.VISIBLE);
                        noCommentImage.setVisibility(View.INVISIBLE);
                    }
                }else{
                    // An empty page rolls the counter back, e.g. from 3 to 2, so a later load-more
                    // asks for page 3 again.
                    if (list.size() == 0) {
                        --commentPage;
                    }

                    if (list.size() < pageSize){
                        commentList.setNoMore(true);
                    }

                    // Appends the new page and hands the full list back to the adapter.
                    comments.addAll(list);
                    commentAdapter.setListAll(comments);
                }
            }

            // Turns off the progress indicator for comment loads; the flag is set before the base
            // onStarted runs.
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /**
     * Wires all click handlers. It needs imageAdapter from initImageList and the views from
     * findViews, which onCreate sets up first.
     */
    private void bindListeners() {
        imageAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // Passes every image url plus the tapped index, so the viewer opens on the tapped
                // image.
                if(detail!=null&&detail.getImgDtos()!=null&&detail.getImgDtos().size()>0) {
                    String[] strings = new String[detail.getImgDtos().size()];
                    for(int i=0;i<detail.getImgDtos().size();i++){
                        strings[i]=detail.getImgDtos().get(i).getImgUrl();
                    }
                    Map<String,Object> map=new HashMap();
                    map.put("IMGS",strings);
                    map.put("POSITION",position);
                    HomeAppUtil.openShowImgs(AllpeopleIdentifyInfoActivity.this, map);
                }
            }
        });
        inviteWechatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail == null)
                    return;
                Map<String, Object> param = new HashMap();
                param.put("TO_TYPE", 1);
                param.put("URL_TYPE", 3);
                param.put("BUINESS_ID", appraisalId);
                param.put("SHARE_TITLE", detail.getTitle());
                if (detail.getContent() != null)
                    param.put("SHARE_DES", detail.getContent());
                if (detail.getImgDtos() != null && detail.getImgDtos().size() > 0)
                    param.put("SHARE_IMGURL", detail.getImgDtos().get(0).getImgUrl());
                HomeAppUtil.shareContent(AllpeopleIdentifyInfoActivity.this, param);
            }
        });
        inviteFriendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAppUtil.openInviteIdentify(AllpeopleIdentifyInfoActivity.this, appraisalId);
            }
        });
        joinIdentifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detail==null){
                    return;
                }
                // Status 2 means the appraisal has ended, so no new opinion is accepted.
                if(detail.getStatus()==2){
                    ToastUtil.show(getApplicationContext(),"鉴定已结束");
                    return;
                }
                // Request code 1001 makes onActivityResult reload the detail and comments when
                // this screen returns.
                Intent intent=new Intent(AllpeopleIdentifyInfoActivity.this, CommitIdentifyActivity.class);
                intent.putExtra("APPRAIALID",appraisalId);
                intent.putExtra("TITLE",detail.getTitle());
                List<AppraisalImgDto> imgDtoList=detail.getImgDtos();
                ArrayList<String> imgs=new ArrayList<>();
                // Assumes getImgDtos is non-null here; unlike the other handlers, this loop does
                // not check it.
                for(AppraisalImgDto appraisalImgDto:imgDtoList){
                    imgs.add(appraisalImgDto.getImgUrl());
                }
                intent.putExtra("IMGS",imgs);
                startActivityForResult(intent, 1001);
            }
        });
        // The title bar's right icon opens the share popup, centred on the root container.
        titleBar.setRightImageListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup(container);
            }
        });
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detail==null){
                    return;
                }
                AccountAppUtil.forceGetLoginUser(AllpeopleIdentifyInfoActivity.this, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto data) {
                        if (data == null)
                            return;

                        // Toggles the like: it sends 2 when isLikes is 1 and 1 otherwise, and only
                        // changes local state after the server accepts.
                        UserHttpHelper.getInstance(AllpeopleIdentifyInfoActivity.this).likeAppraisal(data.getToken(), Integer.valueOf(appraisalId), (detail.getIsLikes() == 1 ? 2 : 1), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, AllpeopleIdentifyInfoActivity.this) {
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse, response);
                                // Mirrors the toggle locally, e.g. likes 12 with isLikes 2 becomes
                                // 13 with isLikes 1. Any isLikes value other than 1 or 2 leaves
                                // everything unchanged.
                                if (detail.getIsLikes() == 1) {
                                    likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.notlike_big));
                                    detail.setIsLikes(2);
                                    likesCountText.setText(String.valueOf(detail.getLikesCount() - 1));
                                    detail.setLikesCount(detail.getLikesCount() - 1);
                                } else if (detail.getIsLikes() == 2) {
                                    likeIcon.setImageDrawable(getResources().getDrawable(R.mipmap.likeed_big));
                                    detail.setIsLikes(1);
                                    likesCountText.setText(String.valueOf(detail.getLikesCount() + 1));
                                    detail.setLikesCount(detail.getLikesCount() + 1);
                                } else
                                    return;
                            }
                        });
                    }
                });

            }
        });
        // Opens the share screen as type 3; a null content is sent as an empty description, and
        // the image is sent only if one exists.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detail==null)
                    return;
                Intent intent = new Intent(AllpeopleIdentifyInfoActivity.this, ShareActivity.class);
                intent.putExtra("type",3);
                intent.putExtra("id",appraisalId);
                intent.putExtra("title",detail.getTitle());
                if(detail.getContent()==null){
                    intent.putExtra("des","");
                }else
                    intent.putExtra("des",detail.getContent());
                if(detail.getImgDtos()!=null&& detail.getImgDtos().size()>0){
                    intent.putExtra("img",detail.getImgDtos().get(0).getImgUrl());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Comments support load-more only; pull-to-refresh is disabled, so onRefresh is intentionally
     * empty. Refreshes come from refreshData.
     */
    private void initCommentList() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        commentList.setLayoutManager(linearLayoutManager);
        commentList.setPullRefreshEnabled(false);
        commentList.setNestedScrollingEnabled(false);
        commentList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadComments(false);
            }
        });
    }


    /**
     * Single entry point for reloading; the detail response in turn reloads the comments.
     */
    private void refreshData() {
        requestDetail();
    }

    /**
     * Fetches the appraisal, with the token only when logged in. Success rebuilds everything that
     * depends on the detail.
     */
    private void requestDetail() {
        String token = null;
        if (AccountAppUtil.isLogin())
            token = AccountAppUtil.getToken().getToken();
        UserHttpHelper.getInstance(this).getAppraisalDetail(token, appraisalId, new BaseHttpCallBack<AllpeopleidentifyInfoResponse>(AllpeopleidentifyInfoResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, AllpeopleidentifyInfoResponse response) {
                super.onResultSuccess(rawResponse, response);
                detail = response.getData();
                // The comment adapter is created here, not in initCommentList, because it needs
                // the appraisal status; each refresh replaces it.
                commentAdapter = new AllpeopleIdentifyInfoCommentAdapter(AllpeopleIdentifyInfoActivity.this, detail.getStatus());
                commentList.setAdapter(commentAdapter);
                // The adapter must be set before loadComments, whose callbacks call
                // commentAdapter.setListAll.
                loadComments(true);
                fillDetailViews();
                bindDetailView(detail);
            }
        });
    }

    /**
     * Copies the detail into the header views. It requires detail to be set and the untruth,
     * truth, view and like counts to be non-null, since intValue is called on each.
     */
    private void fillDetailViews() {
        // The prize row appears only for a non-null, non-zero bonus.
        if (detail.getBonus()==null||detail.getBonus() == 0) {
            prizeInfoLayout.setVisibility(View.GONE);
        } else {
            prizeInfoLayout.setVisibility(View.VISIBLE);
            usernameText.setText(detail.getNickName());
            priceText.setText(String.valueOf(detail.getBonus()));
        }
        imageAdapter.setListAll(detail.getImgDtos());
        titleText.setText(detail.getTitle());
        falseCountText.setText(String.valueOf(detail.getUntruthCount().intValue()));
        realCountText.setText(String.valueOf(detail.getTruthCount().intValue()));
        desText.setText(detail.getContent());
        commentCountText.setText(String.valueOf(detail.getCommentCount()));
        viewCountText.setText(String.valueOf(detail.getViewCount().intValue()));
        likesCountText.setText(String.valueOf(detail.getLikesCount().intValue()));
    }

    /**
     * Must run before any other setup, since every later method reads these view fields.
     */
    private void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_allpeopleidentify_info_titlebar);
        rightImage = titleBar.getRightImageView();
        titleText = titleBar.getTitleTextView();
        // Keeps long titles to one line of about 10 ems, ending in an ellipsis.
        titleText.setMaxEms(10);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setMaxLines(1);

        commentList = (XRecyclerView) findViewById(R.id.activity_allpeople_indetify_info_comment_recyler);

        scaleFalseText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_scale_tv_false);
        scaleRealText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_scale_tv_real);
        falseCountText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_falsecount);
        realCountText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_realcount);
        desText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_des);
        joinIdentifyText = (TextView)findViewById(R.id.activity_allpeople_identify_info_join_identify);
        imageList = (XRecyclerView) findViewById(R.id.activity_allpeople_indetify_info_img_recyler);
        noCommentImage = (ImageView) findViewById(R.id.activity_allpeople_indetify_info_iv_nocomment);
        commentCountText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_commentcount);
        container = (RelativeLayout) findViewById(R.id.activity_allpeopleidentify_info_containor);
        prizeInfoLayout = (LinearLayout) findViewById(R.id.activity_allpeopleidentify_info_ll_prise_info);
        usernameText = (TextView) findViewById(R.id.activity_allpeopleidentify_tv_username);
        priceText = (TextView) findViewById(R.id.activity_allpeopleidentify_tv_price);
        viewCountText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_viewcount);
        likesCountText = (TextView) findViewById(R.id.activity_allpeople_indetify_info_tv_zancount);
        likeLayout = (LinearLayout) findViewById(R.id.activity_allpeople_indetify_info_ll_zan);
        likeIcon = (ImageView) findViewById(R.id.activity_allpeople_indetify_info_iv_zan);
        inviteWechatText = (TextView)findViewById(R.id.activity_allpeople_identify_info_tv_invite_wechat);
        inviteFriendText = (TextView)findViewById(R.id.activity_allpeople_identify_info_tv_invite_friend);
        shareLayout = (LinearLayout) findViewById(R.id.activity_allpeople_indetify_info_ll_share);
    }

    /**
     * Any "COMMENT_CHANGE" local broadcast triggers a full reload; onDestroy unregisters the
     * receiver.
     */
    private void registerCommentReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        commentReceiver = new CommentChangeBrocastReciever();
        IntentFilter intentFilter = new IntentFilter("COMMENT_CHANGE");
        localBroadcastManager.registerReceiver(commentReceiver, intentFilter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allpeople_identify_info);
        context = this;

        //获取上个界面传来的参数进行网络请求
        appraisalId = getIntent().getIntExtra("APPRAISALID", -1);
        position = getIntent().getIntExtra("POSITION", -1);
        // Order matters: views first, then the receiver and lists, then the detail request whose
        // callback fills them, and the listeners last.
        findViews();
        registerCommentReceiver();
        initImageList();
        initCommentList();
        refreshData();
        bindListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code from the commit screen, including a cancel.
        if (requestCode == 1001) {
            refreshData();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the static bitmap references set by the QR card handler.
        Temporary.firstBitmap=null;
        Temporary.secondBitmap=null;
        // Sends the same detail and position under three actions so each list screen that opened
        // this page can update its row.
        if (position != -1&&detail!=null) {
            Intent intent = new Intent("DATA_CHANGE");
            intent.putExtra("ITEM_INFO",detail);
            intent.putExtra("POSITION",position);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            Intent intent1 = new Intent("WOCANYUDE_DATA_CHANGE");
            intent1.putExtra("ITEM_INFO",detail);
            intent1.putExtra("POSITION",position);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
            Intent intent2 = new Intent("WOFAQIDE_DATA_CHANGE");
            intent2.putExtra("ITEM_INFO",detail);
            intent2.putExtra("POSITION",position);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent2);
        }
        localBroadcastManager.unregisterReceiver(commentReceiver);
        super.onDestroy();
    }

    /**
     * Reloads the detail, and with it the comments, whenever a "COMMENT_CHANGE" action is
     * received.
     */
    private class CommentChangeBrocastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("COMMENT_CHANGE".equals(intent.getAction()))
                refreshData();
        }
    }
}
