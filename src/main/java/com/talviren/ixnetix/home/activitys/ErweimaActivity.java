/*
 * Builds a shareable image card for one of four kinds of content (goods, forum post, appraisal or
 * personal store), chosen by an intent extra, and lets the user save that card or pass it to a
 * share routine. onCreate finds the views, then reads the intent and binds the matching card
 * layout, then wires the click listeners. Binding starts asynchronous Glide image loads, draws a
 * local QR bitmap with a logo, and may request a QR from the server. Each callback sets shared
 * completion flags, and for store cards also image counters, then calls tryShowQr. tryShowQr
 * renders the card at a fixed 750x1334 size as a preview, or shows a toast and finishes. The save
 * and share handlers render the same shareView again after placing the chosen QR bitmap in it.
 */
package com.talviren.ixnetix.home.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.talviren.ixnetix.home.HomeAppUtil;
import com.talviren.ixnetix.home.HomeUtil;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppraisalImgDto;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.GoodsIntervalHistoryDto;
import com.talviren.ixnetix.rpc.model.ShareDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.ShareDataResponse;
import com.ixnetix.lib.basic.LoadingManager;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * 二维码分享界面
 */
public class ErweimaActivity extends Activity {
	// 要分享的 view
	private View shareView;
	/**
	 * Preview image view that receives the rendered card bitmap from tryShowQr and from the share
	 * handlers.
	 */
	private ImageView showImageView;
	/**
	 * QR image view inside whichever card layout was bound. Each bind method assigns it, so it
	 * stays null if no card was bound.
	 */
	private ImageView qrImageView;
	/**
	 * Local QR with the logo drawn by loadShareQr. It keeps its previous value when encoding
	 * fails, and becomes null when the logo resource can't be decoded.
	 */
	private Bitmap qrBitmap;
	/**
	 * QR decoded from the server's response. The save and WeChat handlers prefer it over qrBitmap
	 * whenever it is non-null.
	 */
	private Bitmap serverQrBitmap;
	/**
	 * Raw string from the QR response. decodeBase64Image reads only the text after its first
	 * comma.
	 */
	private String qrDataUri;

	private LinearLayout weixinLayout; // 微信图标的 LinearLayout
	private LinearLayout pengyouquanLayout; // 朋友圈图标的 LinearLayout
	private LinearLayout qqLayout; // qq图标对于的 LinearLayout
	private LinearLayout savePicLayout; // 保存二维码图片的 layout
	private RelativeLayout containerLayout;

	private Context context;

	private RelativeLayout cancelLayout = null;
	private PermissionManager permissionManager;

	private UpLoadImgUtil uploadImgUtil;
	private File saveDir;

	private LoadingManager loadingManager;

	private int shareType; // 1 商品的分享，2 帖子的分享，3 全民鉴定的分享，4 个人小店的分享
	private GoodsDto goodsInfo;
	private ForumInfoDto forumInfo;
	private ColumnAppraisalDetailDto appraisalInfo;
	private UserDto userInfo;

	private boolean headImgDone; // 加载头像结束
	private boolean headImgLoaded; // 加载头像是否 ok

	/**
	 * Set true when the main image loads or no main image is needed, and false when a load fails.
	 * tryShowQr returns at once while it is false, so a failed load stops there and never reaches
	 * the failure toast.
	 */
	private boolean mainImgOk;
	/**
	 * Companion to mainImgOk, set in the same places. Only the goods and store branch of tryShowQr
	 * checks it.
	 */
	private boolean coverImgOk;

	/**
	 * True once the QR step has finished: the server request reached onFinished, or it was never
	 * made. tryShowQr waits on this for every share type.
	 */
	private boolean qrReady;
	/**
	 * True when the server QR succeeded or was not requested. Only the goods and store branch of
	 * tryShowQr requires it.
	 */
	private boolean qrLoaded;

	private final String shareBaseUrl = "http://share.example/share";

	private int expectedImgCount = 0; // 计算列表图加载，期待加载的总个数
	private int loadedImgCount = 0; // 计算列表图加载完成的总个数

	/**
	 * The order matters: views must be found before readIntentData binds a card and possibly calls
	 * tryShowQr, and listeners can only be attached to views that were already found.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_erweima);

		context = this;
		uploadImgUtil = new UpLoadImgUtil(this);
		permissionManager = new PermissionManager(this);
		findViews();
		readIntentData();
		setClickListeners();
	}

	/**
	 * 寻找各个 视图
	 */
	private void findViews() {
		cancelLayout = (RelativeLayout) findViewById(R.id.activity_share_rl_cancel);
		savePicLayout = (LinearLayout) findViewById(R.id.activity_share_ll_savepic);
		weixinLayout = (LinearLayout) findViewById(R.id.activity_share_ll_shareto_weixin);
		pengyouquanLayout = (LinearLayout) findViewById(R.id.activity_share_ll_shareto_pengyouquan);
		qqLayout = (LinearLayout) findViewById(R.id.activity_share_ll_shareto_qq);

		showImageView = (ImageView) findViewById(R.id.activity_erweima_showIv);
		containerLayout = (RelativeLayout) findViewById(R.id.activity_erweima_containor_rl);
	}

	/**
	 * 获取 SD 卡的相关目录
	 */
	private void initSaveDir() {
		// Uses the public DCIM directory when a card is mounted, otherwise the app cache
		// directory. saveDir is rebuilt on every call because both save methods later overwrite it
		// with a file path.
		File baseDir;
		// 先看是否有sd 卡，如果有的话就存在sd 卡中，没有又再存到内存中
		if (uploadImgUtil.isSdCardMounted()) {
			baseDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			baseDir = getCacheDir();
		}
		saveDir = new File(baseDir, "examplemall");
	}

	/**
	 * 设置各个 view 的点击事件
	 */
	private void setClickListeners() {
		// 取消
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 保存图片
		savePicLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePicture();
			}
		});

		// 分享微信好友
		weixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The server QR wins when it decoded, otherwise the local one is used. It is
				// swapped into the card just before rendering, so the captured bitmap carries it.
				if (serverQrBitmap != null) {
					qrImageView.setImageBitmap(serverQrBitmap);
				} else {
					qrImageView.setImageBitmap(qrBitmap);
				}
				// Re-measures the card at exactly 750x1334 and returns its drawing cache. Nothing
				// is shared when that cache is null.
				Bitmap bitmap = buildViewBitmap(shareView);
				if (bitmap != null) {
					showImageView.setImageBitmap(bitmap);
					// The WeChat paths hand the bitmap over through the global
					// Temporary.cachedBitmap, not through params.
					Temporary.cachedBitmap = bitmap;
					// Media type 1 means WeChat friend, following the shareToPlatform doc.
					shareToPlatform(1, null);
				}

			}
		});

		// 分享微信朋友圈
		pengyouquanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (serverQrBitmap != null) {
					qrImageView.setImageBitmap(serverQrBitmap);
				} else {
					qrImageView.setImageBitmap(qrBitmap);
				}
				Bitmap bitmap = buildViewBitmap(shareView);
				if (bitmap != null) {
					showImageView.setImageBitmap(bitmap);
					Temporary.cachedBitmap = bitmap;
					// Media type 2 means WeChat moments. Otherwise this is identical to the friend
					// handler.
					shareToPlatform(2, null);
				}

			}
		});

		// 分享到 QQ
		qqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike the WeChat handlers, only the local QR is placed here, and only when it
				// is non-null.
				if (qrBitmap != null) {
					qrImageView.setImageBitmap(qrBitmap);
				}

				Bitmap bitmap = buildViewBitmap(shareView);
				if (bitmap != null) {
					showImageView.setImageBitmap(bitmap);
					// QQ receives a file path. The card is written to currentPic.jpg, and if
					// writing throws the path is null and is passed on as is.
					String imgPath = saveBitmapToFile(bitmap);
					shareToPlatform(3, imgPath);
				}
			}
		});
	}

	/**
	 * 调用分享
	 *
	 * @param mediaType
	 *            1 ： 分享到微信好友 2 ： 分享到微信朋友圈 3 ： 分享到 qq
	 * @param filePath
	 *            分享到 qq 时的图片路径
	 */
	private void shareToPlatform(int mediaType, String filePath) {
		// The map always holds TO_TYPE. IMG_PATH is added only for media type 3.
		Map<String, Object> params = new HashMap<>();
		params.put("TO_TYPE", mediaType);
		if (mediaType == 3) {
			params.put("IMG_PATH", filePath);
		}
		HomeAppUtil.shareErweima(this, params);
	}

	/**
	 * 按帖子的类型绑定对应的分享视图
	 *
	 * @param columnInfo
	 */
	private void bindForumByType(ForumInfoDto columnInfo) {
		// Type 1 binds the article card and type 2 the video card. A null or other type binds no
		// card, so nothing calls tryShowQr and the loading dialog stays until the user cancels it.
		Integer columnType = columnInfo.getType();// 获取帖子的 type
		if (columnType != null) {
			if (columnType == 1) {
				// 文章类型
				bindColumnView(columnInfo);
			} else if (columnType == 2) {
				// 视频类型
				bindVideoView(columnInfo);
			}
		}
	}

	/**
	 * 帖子为视频
	 * @param obj
	 */
	private void bindVideoView(final ForumInfoDto obj) {
		// Child views are looked up inside shareView, so they come from the video layout, not from
		// the other card layouts in the same content view.
		shareView = findViewById(R.id.layout_erweima_videoinfo_rl);
		final TextView titleTv = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_title);
		TextView desTv = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_des);
		final ImageView imgIv = (ImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_iv_coverimg);
		final CircleImageView circleimgCiv = (CircleImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_civ_headerimg);
		TextView lookTv = (TextView) shareView.findViewById(R.id.layout_erweima_videoinfo_tv_look);
		qrImageView = (ImageView) shareView.findViewById(R.id.layout_erweima_videoinfo_iv_erweima);

		if (obj.getTitle() != null) {
			titleTv.setText(String.valueOf(obj.getTitle()));
		}

		ArrayList<ColumnContentDto> list;

		// Only the first parsed entry's text becomes the description, whatever the entry's type.
		list = HomeUtil.parseColumnList(obj.getContent());

		if (list.size() > 0 && list.get(0).getContent() != null) {
			desTv.setText(list.get(0).getContent());
		}

		// With no cover URL, both image flags are set at once, so tryShowQr does not wait for an
		// image that will never load.
		if (obj.getVideoImg() != null) {
			loadCenterCropImage(obj.getVideoImg(), imgIv);
		} else {
			coverImgOk = true;
			mainImgOk = true;
			tryShowQr();
		}

		// With no avatar, the avatar counts as finished and successful, which meets the avatar
		// wait that tryShowQr applies to posts.
		if (obj.getHeadImgUrl() != null) {
			loadImage(obj.getHeadImgUrl(), circleimgCiv);
		} else {
			headImgDone = true;
			headImgLoaded = true;
			tryShowQr();
		}

		if (obj.getNickName() != null) {
			lookTv.setText(String.valueOf("快来看看" + obj.getNickName() + "发布的视频吧"));
		}
		// The video card gets only a local QR of type 2. No server QR is requested, so both QR
		// flags are set right away and the preview then depends only on the image loads.
		loadShareQr(obj.getForumId(), 2, qrImageView);
		qrReady = true;
		qrLoaded = true;
		tryShowQr();
	}

	/**
	 * 帖子为栏目
	 * @param obj
	 */
	private void bindColumnView(final ForumInfoDto obj) {
		shareView = findViewById(R.id.layout_erweima_columninfo_rl);
		final TextView titleTv = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_title);
		TextView desTv = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_des);
		final ImageView imgIv = (ImageView) shareView.findViewById(R.id.layout_erweima_columninfo_iv_img);
		final CircleImageView circleimgCiv = (CircleImageView) shareView.findViewById(R.id.layout_erweima_columninfo_civ_headerimg);
		TextView lookTv = (TextView) shareView.findViewById(R.id.layout_erweima_columninfo_tv_looktext);
		qrImageView = (ImageView) shareView.findViewById(R.id.layout_erweima_columninfo_iv_erweima);

		if (obj.getTitle() != null) {
			titleTv.setText(String.valueOf(obj.getTitle()));
		}

		ArrayList<ColumnContentDto> list;

		list = HomeUtil.parseColumnList(obj.getContent());

		// Collects the URLs of image entries (type 2). Only the size of this list is used, to
		// choose between the default image and a load of findFirstImgUrl.
		ArrayList<String> imgUrlList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == 2 ) {
				//栏目的类型 text 是 1，图片是2
				imgUrlList.add(list.get(i).getImgUrl());
			}
		}

		// Fills the description from the first text entry. It runs before the avatar and QR steps,
		// so the text is in place before any render.
		setFirstContentText(list, desTv);

		if (obj.getHeadImgUrl() != null) {
			loadImage(obj.getHeadImgUrl(), circleimgCiv);
		} else {
			headImgDone = true;
			headImgLoaded = true;
			tryShowQr();
		}

		if (obj.getNickName() != null) {
			lookTv.setText(String.valueOf("快来看看" + obj.getNickName() + "发布的帖子吧"));
		}

		loadShareQr(obj.getForumId(), 2, qrImageView);
		// A server QR is requested only when switchQRCode is 1. It uses type 3 here, while the
		// local QR uses type 2. Otherwise both flags are set at once.
		if (Temporary.switchQRCode == 1) {
			requestQrCode(null, obj.getForumId(), 3, qrImageView);
		} else {
			qrReady = true;
			qrLoaded = true;
		}

		// With no image entries, the bundled default image is shown and both image flags are set,
		// so rendering can proceed.
		if (imgUrlList.size() == 0) {
			imgIv.setImageResource(R.mipmap.column_default_img);
			mainImgOk = true;
			coverImgOk = true;
			tryShowQr();
		} else {
			loadCenterCropImage(findFirstImgUrl(list), imgIv);
		}
	}

	/**
	 * 展示出第一个内容的语句
	 * @param list
	 * @param contentTv
	 */
	private void setFirstContentText(ArrayList<ColumnContentDto> list, TextView contentTv) {
		// Picks the first entry of type 1 with non-null content. If there is none, the text view
		// keeps its layout text.
		for (ColumnContentDto columnContentDto : list) {
			if (columnContentDto.getType() != null && columnContentDto.getType() == 1
					&& columnContentDto.getContent() != null) {
				contentTv.setText(String.valueOf(columnContentDto.getContent()));
				break;
			}
		}
	}

	/**
	 * 找到 栏目中的第一个图片
	 */
	private String findFirstImgUrl(ArrayList<ColumnContentDto> list) {
		// Returns the first image entry with a non-null URL, skipping image entries whose URL is
		// null. Returns null when there is none.
		for (ColumnContentDto columnContentDto : list) {
			if (columnContentDto.getType() != null && columnContentDto.getType() == 2 ) {
				if (columnContentDto.getImgUrl() != null) {
					return columnContentDto.getImgUrl();
				}
			}
		}
		return null;
	}


	/**
	 * 读取 intent 传递过来的数据
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing. No branch below matches -1, so no card is
		// bound.
		shareType = intent.getIntExtra("ERWEIMA_TYPE", -1);
		// The dialog is shown before binding because binding can reach tryShowQr at once, and
		// tryShowQr dismisses the dialog.
		showLoading();
		if (shareType == 1) {
			// 这种情况是 产品的分享
			goodsInfo = (GoodsDto) intent.getSerializableExtra("GOODS_INFO");
			bindGoodsView(goodsInfo);

		} else if (shareType == 2) {
			// 这种情况是 栏目的分享
			forumInfo = (ForumInfoDto) intent.getSerializableExtra("COLUMN_INFO");
			bindForumByType(forumInfo);

		} else if (shareType == 3) {
			appraisalInfo = (ColumnAppraisalDetailDto) intent.getSerializableExtra("ALLPEOPLEIDENTIFY_INFO");
			bindAppraisalView(appraisalInfo);
		} else if (shareType == 4) {
			userInfo = (UserDto) intent.getSerializableExtra("USERINFO");
			bindUserView(userInfo);
		}
	}

	/**
	 * Except for the QR view, these lookups search the whole content view, which works because
	 * each card's view ids are distinct.
	 */
	private void bindGoodsView(final GoodsDto goodsDto) {
		shareView = findViewById(R.id.layout_erweima_goodsinfo_rl);
		final ImageView imgIv = (ImageView) findViewById(R.id.layout_erweima_goodsinfo_iv_goodsimg);
		TextView usernameTv = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_username);
		TextView titleTv = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_title);
		ImageView isjianIv = (ImageView) findViewById(R.id.layout_erweima_goodsinfo_iv_isjian);
		TextView desText = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_des);
		qrImageView = (ImageView) shareView.findViewById(R.id.layout_erweima_goodsinfo_iv_erweima);
		TextView priceTv1 = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_price1);
		TextView priceTv2 = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_price2);
		TextView priceTv3 = (TextView) findViewById(R.id.layout_erweima_goodsinfo_tv_price3);
		TextView priceIv2 = (TextView) findViewById(R.id.layout_erweima_goodsinfo_iv_price2);
		TextView priceIv3 = (TextView) findViewById(R.id.layout_erweima_goodsinfo_iv_price3);

		// Strike-through is used for the earlier prices shown in priceTv2 and priceTv3.
		priceTv2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线，并加清晰
		priceTv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); // 设置中划线，并加清晰

		if (goodsDto.getNickName() != null) {
			usernameTv.setText(String.valueOf("示例商城" + "@" + goodsDto.getNickName()));
		}

		if (goodsDto.getName() != null) {
			titleTv.setText(goodsDto.getName());
		}

		if (goodsDto.getIsAppraisal() != null && goodsDto.getIsAppraisal() == 1) {
			isjianIv.setVisibility(View.VISIBLE);
		}

		if (goodsDto.getDescription() != null) {
			desText.setText(goodsDto.getDescription());
		}

		// Type 1 shows only the current price. Type 2 also shows up to two earlier prices.
		// DecimalFormat "0" drops the decimals with rounding, so 199.99 shows as 200.
		if(goodsDto.getType() != null && goodsDto.getType() == 1){
			if (goodsDto.getPrice() != null) {
				DecimalFormat decimalFormat = new DecimalFormat("0");
				priceTv1.setText(String.valueOf(decimalFormat.format(goodsDto.getPrice().doubleValue())));
			}
		} else if (goodsDto.getType() != null && goodsDto.getType() == 2){

			if (goodsDto.getPrice() != null) {
				DecimalFormat decimalFormat = new DecimalFormat("0");
				priceTv1.setText(String.valueOf(decimalFormat.format(goodsDto.getPrice().doubleValue())));
			}

			List<GoodsIntervalHistoryDto> historyDtos = goodsDto.getHistoryDtos();

			// The first history entry fills priceTv2 and the second fills priceTv3. Further
			// entries are ignored.
			if ( historyDtos.size() > 0) {
				priceTv2.setVisibility(View.VISIBLE);
				priceIv2.setVisibility(View.VISIBLE);
				DecimalFormat decimalFormat = new DecimalFormat("0");
				priceTv2.setText(decimalFormat.format(historyDtos.get(0).getPreviousPrice().doubleValue()));
				if ( historyDtos.size() > 1 ) {
					priceTv3.setVisibility(View.VISIBLE);
					priceIv3.setVisibility(View.VISIBLE);
					priceTv3.setText(decimalFormat.format(historyDtos.get(1).getPreviousPrice().doubleValue()));
				}
			}
		}

		// 加载二维码
		if (goodsDto.getType() != null) {
			loadShareQr(goodsDto.getGoodsId(), 1, qrImageView);
			if (Temporary.switchQRCode == 1) {
				int pType;
				if (goodsDto.getType() == 1) {
					pType = 2;
				} else {
					pType = 1;
				}
				requestQrCode(null, goodsDto.getGoodsId(), pType, qrImageView);
			} else {
				qrReady = true;
				qrLoaded = true;
			}
		} else {
			// No QR is drawn here. qrLoaded stays false, so once the main image loads tryShowQr
			// takes the failure path with a toast and finishes.
			qrReady = true;
		}

		// This goods image load runs 300 ms later on the xUtils task handler. Its callback is the
		// only thing that drives tryShowQr for goods cards.
		x.task().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCenterCropImage(goodsDto.getMainUrl(), imgIv);
			}
		}, 300);

	}

	private void bindAppraisalView(ColumnAppraisalDetailDto columnAppraisalDetailDto) {
		shareView = findViewById(R.id.layout_erweima_alpeopleidentifyinfo_rl);
		TextView titleTv = (TextView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_title);
		TextView desTv = (TextView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_des);
		ImageView imgIv = (ImageView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_iv_img);
		CircleImageView circleimgCiv = (CircleImageView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_civ_headerimg);
		TextView lookTv = (TextView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_tv_look);

		qrImageView = (ImageView) shareView.findViewById(R.id.layout_erweima_alpeopleidentifyinfo_iv_erweima);

		if (columnAppraisalDetailDto.getTitle() != null) {
			titleTv.setText(String.valueOf(columnAppraisalDetailDto.getTitle()));
		}

		if (columnAppraisalDetailDto.getContent() != null) {
			desTv.setText(String.valueOf(columnAppraisalDetailDto.getContent()));
		}

		if (columnAppraisalDetailDto.getHeadImgUrl() != null) {
			loadImage(columnAppraisalDetailDto.getHeadImgUrl(), circleimgCiv);
		} else {
			headImgLoaded = true;
			headImgDone = true;
			tryShowQr();
		}

		if (columnAppraisalDetailDto.getImgDtos() != null && columnAppraisalDetailDto.getImgDtos().size() > 0
				&& columnAppraisalDetailDto.getImgDtos().get(0) != null) {
			// Only the first appraisal image is shown, cast to AppraisalImgDto to read its URL.
			loadCenterCropImage(((AppraisalImgDto) columnAppraisalDetailDto.getImgDtos().get(0)).getImgUrl(), imgIv);
		} else {
			mainImgOk = true;
			coverImgOk = true;
			tryShowQr();
		}

		if (columnAppraisalDetailDto.getNickName() != null) {
			String content;
			// A non-zero bonus produces the reward text. A null or zero bonus produces the plain
			// text.
			if (columnAppraisalDetailDto.getBonus() != null && columnAppraisalDetailDto.getBonus().doubleValue() != 0.0) {
				content = columnAppraisalDetailDto.getNickName() + "在全民鉴定中设置了" + columnAppraisalDetailDto.getBonus() + "元悬赏！";
			} else {
				content = columnAppraisalDetailDto.getNickName() + "发起了全民鉴定";
			}
			lookTv.setText(String.valueOf(content));
		}

		// Appraisals get only a local QR of type 3, so both QR flags are set and tryShowQr then
		// waits on the avatar and main image.
		loadShareQr(columnAppraisalDetailDto.getAppraisalId(), 3, qrImageView);
		qrReady = true;
		qrLoaded = true;
		tryShowQr();
	}

	private void bindUserView(final UserDto user) {
		shareView = findViewById(R.id.layout_erweima_personalstore_rl);
		TextView huiyuanTv = (TextView) findViewById(R.id.layout_erweima_tv_huiyuan);
		final CircleImageView circleimgViewCiv = (CircleImageView) findViewById(R.id.layout_erweima_civ_headimg);
		TextView nicknameTv = (TextView) findViewById(R.id.layout_erweima_tv_nickname);
		ImageView little1Iv = (ImageView) findViewById(R.id.layout_erweima_iv_littleimg1);
		ImageView little2Iv = (ImageView) findViewById(R.id.layout_erweima_iv_littleimg2);
		ImageView little3Iv = (ImageView) findViewById(R.id.layout_erweima_iv_littleimg3);
		TextView desTv = (TextView) findViewById(R.id.layout_erweima_tv_singnature);
		final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_erweima_ll_goodsimgs);
		final TextView goodscountTv = (TextView) findViewById(R.id.layout_erweima_tv_goodscount);
		final ImageView mainImag = (ImageView) findViewById(R.id.layout_erweima_iv_mainimg);
		final ImageView goodsimg1 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg1);
		final ImageView goodsimg2 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg2);
		final ImageView goodsimg3 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg3);
		final ImageView goodsimg4 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg4);
		final ImageView goodsimg5 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg5);
		final ImageView goodsimg6 = (ImageView) findViewById(R.id.layout_erweima_iv_goodsimg6);

		final ImageView shouoimg1 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu1);
		final ImageView shouoimg2 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu2);
		final ImageView shouoimg3 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu3);
		final ImageView shouoimg4 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu4);
		final ImageView shouoimg5 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu5);
		final ImageView shouoimg6 = (ImageView) findViewById(R.id.layout_erweima_iv_yishouchu6);

		final ImageView officaLimg = (ImageView) findViewById(R.id.layout_erweima_iv_official_img);

		final TextView tuiguangmaTv = (TextView) findViewById(R.id.layout_erweima_tv_tuiguangma);
		final TextView fromTv = (TextView) findViewById(R.id.layout_erweima_tv_from);

		qrImageView = (ImageView) findViewById(R.id.layout_erweima_personalstore_iv_erweima);

		// The invite code and the "from" line come from the logged-in account, not from the user
		// being shared. Both lines are hidden when nobody is logged in.
		boolean isLogin = AccountAppUtil.isLogin();
		if (isLogin) {
			tuiguangmaTv.setVisibility(View.VISIBLE);
			fromTv.setVisibility(View.VISIBLE);

			UserDto userDto = AccountAppUtil.getToken();
			if (userDto != null) {
				String inviteCode = "";
				if (userDto.getInviteCode() != null) {
					inviteCode = String.valueOf("推广码 " + userDto.getInviteCode());
				}
				tuiguangmaTv.setText(inviteCode);

				if (userDto.getNickName() != null) {
					fromTv.setText(String.valueOf("来自用户“" + userDto.getNickName() + "”"));
				}
			}
		} else {
			tuiguangmaTv.setVisibility(View.GONE);
			fromTv.setVisibility(View.GONE);
		}

		// VIP levels 1 and 2 get their own labels, and a null level gets the ordinary label. Any
		// other non-null value leaves the layout's text.
		if (user.getVipLevel() != null) {
			if (user.getVipLevel() == 1) {
				huiyuanTv.setText("示例商城铂金会员");
			} else if (user.getVipLevel() == 2) {
				huiyuanTv.setText("示例商城至尊会员");
			}
		} else {
			huiyuanTv.setText("示例商城普通用户");
		}

		if (user.getNickName() != null) {
			nicknameTv.setText(user.getNickName());
		}

		// Credit levels 1 to 5 choose an icon. Other non-null values leave the icon visible with
		// the layout's drawable.
		if (user.getCreditLevel() == null) {
			little1Iv.setVisibility(View.GONE);
		} else {
			little1Iv.setVisibility(View.VISIBLE);
			switch (user.getCreditLevel()) {
				case 1:
					// 差
					little1Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_xinyu_cha));
					break;
				case 2:
					// 低
					little1Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_xinyu_di));
					break;
				case 3:
					// 中
					little1Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_xinyu_zhong));
					break;
				case 4:
					// 高
					little1Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_xinyu_gao));
					break;
				case 5:
					// 优
					little1Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_xinyu_you));
					break;
				default:
					break;
			}
		}

		// User levels 1 to 9 choose an icon. Other values keep the layout's drawable while the
		// view stays visible.
		if (user.getLevel() == null) {
			little2Iv.setVisibility(View.GONE);
		} else {
			little2Iv.setVisibility(View.VISIBLE);
			switch (user.getLevel()) {
				case 1:
					// 第一等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel1));
					break;
				case 2:
					// 第二等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel2));
					break;
				case 3:
					// 第三等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel3));
					break;
				case 4:
					// 第四等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel4));
					break;
				case 5:
					// 第五等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel5));
					break;
				case 6:
					// 第六等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel6));
					break;
				case 7:
					// 第七等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel7));
					break;
				case 8:
					// 第八等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel8));
					break;
				case 9:
					// 第九等级
					little2Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_userlevel9));
					break;
				default:
					break;
			}
		}

		if (user.getVipLevel() != null) {
			little3Iv.setVisibility(View.VISIBLE);
			if (user.getVipLevel() == 1) {
				little3Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_huiyuan_bojin));
			} else if ( user.getVipLevel() == 2 ){
				little3Iv.setImageDrawable(context.getResources().getDrawable(R.mipmap.me_huiyuan_zhizun));
			}
		} else {
			little3Iv.setVisibility(View.GONE);
		}

		if (user.getSignature() != null) {
			desTv.setText(user.getSignature());
		}

		// Without a user id, the share-data request and all QR work are skipped.
		if (user.getUserId() == null) {
			return;
		}

		// On failure, the loading dialog is closed and the activity finishes. On success, the
		// store images are laid out and expectedImgCount is built up.
		UserHttpHelper.getInstance(context).getShareData(user.getUserId(), new BaseHttpCallBack<ShareDataResponse>(
				ShareDataResponse.class, context) {
			@Override
			public void onResultFail(Object rawResponse, ShareDataResponse response) {
				super.onResultFail(rawResponse, response);
				dismissLoading();
				finish();
			}

			@Override
			public void onResultSuccess(Object rawResponse, ShareDataResponse response) {
				super.onResultSuccess(rawResponse, response);
				final ShareDto shareDto = response.getData();

				// expectedImgCount starts at 0 and is adjusted by each missing image. Example:
				// rule, avatar and six goods URLs all present gives 0 + 8 = 8, which equals 1 rule
				// + 1 avatar + 6 goods loads. With no rule it gives -1 + 8 = 7, which equals the 7
				// loads.
				if(!TextUtils.isEmpty(shareDto.getRule())){
					loadRuleImage(shareDto.getRule(),officaLimg);
				} else {
					// 没有规则图，期待加载的图片少一张
					expectedImgCount--;
				}

				// Six or more goods switch to the grid. Only entries 0 to 5 are shown, and each
				// one with an empty URL lowers the expected count by one.
				if (shareDto.getGoodsList() != null && shareDto.getGoodsList().size() >= 6) {
					for (int i = 0; i < 6; i++) {
						// 没有商品图，期待加载的图片少一张
						if (TextUtils.isEmpty(shareDto.getGoodsList().get(i).getMainUrl())) {
							expectedImgCount--;
						}
					}
					if (user.getHeadImgUrl() != null) {
						expectedImgCount += 8;
						loadCenterCropImage(user.getHeadImgUrl(), circleimgViewCiv);
					} else {
						// 没有头像，期待加载的图片少一张
						expectedImgCount += 7;
					}
					linearLayout.setVisibility(View.VISIBLE);
					mainImag.setVisibility(View.GONE);

					List<GoodsDto> goodsList = shareDto.getGoodsList();

					if (goodsList.size() > 0) {
						goodscountTv.setVisibility(View.VISIBLE);
						if (shareDto.getGoodsCount() != null) {
							goodscountTv.setText(String.valueOf("商品数量 ：" + shareDto.getGoodsCount()));
						}
						goodsimg3.setVisibility(View.VISIBLE);

						// The slots are filled out of order: entry 0 goes to goodsimg3, then 2, 1,
						// 6, 5 and 4. Status 2 shows the matching sold overlay.
						if (goodsList.get(0).getMainUrl() != null) {
							loadRoundedImage(goodsList.get(0).getMainUrl(), goodsimg3);
							if (goodsList.get(0).getStatus() != null){
								if (goodsList.get(0).getStatus() == 2){
									shouoimg3.setVisibility(View.VISIBLE);
								}
							}
						}

						if (goodsList.size() > 1) {
							goodsimg2.setVisibility(View.VISIBLE);
							if (goodsList.get(1).getMainUrl() != null) {
								loadRoundedImage(goodsList.get(1).getMainUrl(), goodsimg2);
								if (goodsList.get(1).getStatus() != null){
									if (goodsList.get(1).getStatus() == 2){
										shouoimg2.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if (goodsList.size() > 2) {
							goodsimg1.setVisibility(View.VISIBLE);
							if (goodsList.get(2).getMainUrl() != null) {
								loadRoundedImage(goodsList.get(2).getMainUrl(), goodsimg1);
								if (goodsList.get(2).getStatus() != null){
									if (goodsList.get(2).getStatus() == 2){
										shouoimg1.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if (goodsList.size() > 3) {
							goodsimg6.setVisibility(View.VISIBLE);
							if (goodsList.get(3).getMainUrl() != null) {
								loadRoundedImage(goodsList.get(3).getMainUrl(), goodsimg6);
								if (goodsList.get(3).getStatus() != null){
									if (goodsList.get(3).getStatus() == 2){
										shouoimg6.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if (goodsList.size() > 4) {
							goodsimg5.setVisibility(View.VISIBLE);
							if (goodsList.get(4).getMainUrl() != null) {
								loadRoundedImage(goodsList.get(4).getMainUrl(), goodsimg5);
								if (goodsList.get(4).getStatus() != null){
									if (goodsList.get(4).getStatus() == 2){
										shouoimg5.setVisibility(View.VISIBLE);
									}
								}
							}
						}

						if (goodsList.size() > 5) {
							goodsimg4.setVisibility(View.VISIBLE);
							if (goodsList.get(5).getMainUrl() != null) {
								loadRoundedImage(goodsList.get(5).getMainUrl(), goodsimg4);
								if (goodsList.get(5).getStatus() != null){
									if (goodsList.get(5).getStatus() == 2){
										shouoimg4.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					}
				} else {
					// In the single-image layout, the expected loads are rule, avatar and main
					// image (3). Each one that is missing lowers the total by one.
					if (TextUtils.isEmpty(shareDto.getImgUrl())) {
						// 没有主图，期待加载的图片少一张
						expectedImgCount--;
					}
					if (user.getHeadImgUrl() != null) {
						expectedImgCount += 3;
						loadCenterCropImage(user.getHeadImgUrl(), circleimgViewCiv);
					} else {
						// 没有头像，期待加载的图片少一张
						expectedImgCount += 2;
					}
					linearLayout.setVisibility(View.GONE);
					mainImag.setVisibility(View.VISIBLE);
					if (shareDto.getImgUrl() != null) {
						loadCenterCropImage(shareDto.getImgUrl(), mainImag);
					}
				}
			}
		});

		// this.userInfo is the same object passed in as user. The local store QR uses type 4.
		loadShareQr(this.userInfo.getUserId(), 4, qrImageView);
		if (Temporary.switchQRCode == 1) {
			// The token is sent only when someone is logged in, otherwise null.
			String token = AccountAppUtil.isLogin() ? AccountAppUtil.getToken().getToken() : null;
			requestQrCode(token, userInfo.getUserId(), 4, qrImageView);
		} else {
			// Without a server QR, the store card still has to wait in tryShowQr until
			// loadedImgCount equals expectedImgCount.
			qrLoaded = true;
			qrReady = true;
			tryShowQr();
		}
	}

	/**
	 * 按 750x1334 的固定尺寸布局 view，并返回它的绘制缓存
	 */
	private Bitmap buildViewBitmap(View view) {
		// The view is measured and laid out at exactly 750x1334 regardless of screen size, so
		// every render has the same dimensions. getDrawingCache may return null.
		view.setDrawingCacheEnabled(true);
		view.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1334, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 750, 1334);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	/**
	 * Splits on commas and decodes only the second part as Base64. A missing comma, null input or
	 * bad data is caught and yields null.
	 */
	public static Bitmap decodeBase64Image(String imgStr) {
		Bitmap bitmap = null;
		try {
			String data = imgStr.split(",")[1];
			byte[] decodeBytes;
			decodeBytes = Base64.decode(data, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void requestQrCode(String token, int objectId, int type, final ImageView imgView) {
		UserHttpHelper.getInstance(context).getQrCode(token, objectId, type, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {

			@Override
			public void onResultSuccess(Object rawResponse, GeneralResponse response) {
				// qrLoaded becomes true even when decoding returns null. In that case the handlers
				// fall back to qrBitmap.
				super.onResultSuccess(rawResponse, response);
				qrDataUri = (String) response.getData();
				serverQrBitmap = decodeBase64Image(qrDataUri);
				qrLoaded = true;
			}

			@Override
			public void onResultFail(Object rawResponse, GeneralResponse response) {
			}

			@Override
			public void onStarted() {
				// The callback's own progress display is turned off before super.onStarted runs.
				setShowProgress(false);
				super.onStarted();
			}

			@Override
			public void onFinished() {
				// qrReady is set here, on the finishing path, and then tryShowQr is called. A
				// failed request changes nothing else, so qrLoaded keeps its earlier value.
				super.onFinished();
				qrReady = true;

				tryShowQr();
			}
		});
	}

	/**
	 * 去生成二维码
	 *
	 * @param shareId
	 * @param type
	 *            1 表示产品 2 表示帖子  3 表示鉴定 4 表示个人小店
	 */
	private void loadShareQr(Integer shareId, int type, ImageView imgView) {

		// Chooses a share page by type and appends the id. A type outside 1 to 4 leaves the
		// content null.
		String urlContent = null;
		if (type == 1) {
			// 表示产品
			urlContent = "http://share.example/share/Share_goods_and_PanicBuying.html" + "?goodsId=" + shareId;
		} else if (type == 2) {
			// 表示帖子
			urlContent = "http://share.example/share/Share_videos_and_forum.html?forumId=" + shareId;
		} else if (type == 3) {
			// 表示鉴定
			urlContent = "http://share.example/share/Share_authenticate.html?appraisalId=" + shareId;
		} else if (type == 4) {
			// 表示个人小店
			urlContent = "http://share.example/share/Share_stores.html?userId=" + shareId;
		}

		// A 220x220 QR is drawn, and the app logo is decoded for overlayLogo.
		Bitmap qr = createQrBitmap(urlContent, 220, 220);
		Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo);

		// If encoding failed, the method returns without touching qrBitmap or the image view.
		if (qr == null) {
			return;
		}

		// overlayLogo returns null when the logo can't be decoded, which clears the image view.
		qrBitmap = overlayLogo(qr, logo);
		imgView.setImageBitmap(qrBitmap);
	}

	private Bitmap createQrBitmap(String content, int width, int height) {
		QRCodeWriter writer = new QRCodeWriter();

		Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
		hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level Q error correction leaves enough redundancy for the logo covering the center. A
		// zero margin drops the quiet zone.
		hst.put(EncodeHintType.ERROR_CORRECTION, "Q");
		hst.put(EncodeHintType.MARGIN, "0");
		try {
			BitMatrix bm = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hst);

			// Row-major pixel buffer: at width 220, module (x=3, y=2) lands at index 2*220+3 =
			// 443. The value 0 has zero alpha, but RGB_565 keeps no alpha, so it renders black.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (bm.get(x, y)) {
						// 黑色
						pixels[y * width + x] = 0;
					} else {
						// 白色
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}

			return Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.RGB_565);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only after a WriterException.
		return null;
	}

	/**
	 * 给二维码加 logo
	 *
	 * @param src
	 * @param logo
	 * @return
	 */
	private Bitmap overlayLogo(Bitmap src, Bitmap logo) {
		if (logo == null) {
			Toast.makeText(context.getApplicationContext(), "所选图片为空!", Toast.LENGTH_SHORT).show();
			return null;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		int delWidth = 40;
		// Copies the QR into a new ARGB_8888 bitmap so the logo can be drawn over it.
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 计算缩放比例，按 logo 宽度等比缩放
		float sx = ((float) delWidth / (float) logoWidth);
		canvas.scale(sx, sx, srcWidth / 2, srcHeight / 2);// 设置缩放比例
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
		// Restoring removes the scale so the canvas matrix goes back to identity.
		canvas.restore();
		return bitmap;
	}

	/**
	 * 将 bitmap 保存为文件
	 *
	 * @param bitmap
	 * @return
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		// initSaveDir resets saveDir to the directory before the file name is appended.
		initSaveDir();
		if (saveDir.exists() == false) {
			saveDir.mkdirs();
		}

		// saveDir now holds the file path. Every QQ share overwrites the same currentPic.jpg.
		saveDir = new File(saveDir, "currentPic.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(saveDir);
			try {
				// JPEG quality 90. The media-scan broadcast is sent only when compress reports
				// success.
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
					scanMediaFile(Uri.fromFile(saveDir));
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception makes the method return a null path.
			return null;
		}
		return saveDir.getAbsolutePath();
	}

	private void savePicture() {
		// The same QR choice as the WeChat handlers, so the saved image matches what is shared
		// there.
		if (serverQrBitmap != null) {
			qrImageView.setImageBitmap(serverQrBitmap);
		} else {
			qrImageView.setImageBitmap(qrBitmap);
		}
		Bitmap bitmap = buildViewBitmap(shareView);

		// 需要申请存储权限时不保存
		if (permissionManager.lacksPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return;
		}
		if (bitmap != null) {
			// Writes a file with a timestamp name. A success toast appears only when compression
			// succeeds.
			saveBitmapWithTimestamp(bitmap);
		}
	}

	// Save bitmap With TimeStamp
	private void saveBitmapWithTimestamp(Bitmap bitamp) {
		initSaveDir();

		// if dir is not exist,
		if (saveDir.exists() == false) {
			saveDir.mkdirs();
		}

		// The name is the current time in milliseconds, so repeated saves don't overwrite each
		// other. Quality is 100 here, against 90 for the QQ file.
		saveDir = new File(saveDir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(saveDir);
			try {
				if (bitamp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					notifyMediaSaved(Uri.fromFile(saveDir));
					fos.flush();
				}
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			// Write errors are only logged, and the user sees no message.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// After saving,media announce to update
	private void notifyMediaSaved(Uri uri) {
		if (null == uri) {
			return;
		}

		// Same broadcast as scanMediaFile, plus a success toast.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(uri);
		sendBroadcast(intent);

		ToastUtil.show(getApplicationContext(), "保存成功");
	}

	private void scanMediaFile(Uri uri) {
		if (null == uri) {
			return;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * Loads the avatar at 180x180. An empty URL only calls tryShowQr and leaves the avatar flags
	 * unchanged.
	 */
	private void loadImage(String imgUrl, final ImageView imgView) {
		if (TextUtils.isEmpty(imgUrl)) {
			tryShowQr();
			return;
		}

		int calculation = 180;

		Glide.with(getApplicationContext()).load(imgUrl).override(calculation, calculation).dontAnimate().into(new GlideDrawableImageViewTarget(imgView) {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				// A failure marks the avatar as done but not loaded. For posts and appraisals,
				// tryShowQr then closes the loading dialog and takes the failure toast path.
				Log.e("rrrrrrrrrrrrrr", "加载失败");
				headImgDone = true;
				headImgLoaded = false;
				tryShowQr();
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				Log.e("rrrrrrrrrrrrrr", "加载开始");
			}

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				// super sets the drawable on the view before the flags are updated.
				super.onResourceReady(resource, animation);
				Log.e("rrrrrrrrrrrrrr", "加载成功");
				headImgDone = true;
				headImgLoaded = true;
				tryShowQr();
			}

			@Override
			public void onStop() {
				super.onStop();
			}
		});
	}

	/**
	 * 可能最后显示二维码
	 */
	private void tryShowQr() {
		// Called again from every callback, it renders the preview each time all conditions hold.
		// The main image and QR-finished checks come first for every type.
		if (!mainImgOk) {
			return;
		}
		if (!qrReady) {
			return;
		}

		// Posts and appraisals wait only on the avatar. coverImgOk, qrLoaded and the counters are
		// not checked on this path.
		if (shareType == 2 || shareType == 3) {
			// 帖子、鉴定类型，需等头像加载结束
			if (!headImgDone) {
				return;
			}

			dismissLoading();

			if (headImgLoaded) {
				Log.e("rrrrrrrrrrrrrr", "头像成功");
				Bitmap bitmap = buildViewBitmap(shareView);
				if (bitmap == null) {
					return;
				}
				showImageView.setImageBitmap(bitmap);
				return;
			}
		} else {
			// Goods, store and any other type close the loading dialog here, before the counter
			// check, so a store card can drop the dialog while images are still loading.
			dismissLoading();
			if (coverImgOk && qrLoaded) {
				// 个人小店需等所有图片加载完成
				if (shareType == 4) {
					// Example: with expectedImgCount at 8 and 7 loads done, this returns. The
					// eighth success callback then renders.
					if (loadedImgCount != expectedImgCount) {
						return;
					}
				}
				Bitmap bitmap = buildViewBitmap(shareView);
				if (bitmap == null) {
					return;
				}
				showImageView.setImageBitmap(bitmap);
				return;
			}
		}

		// Reached when the avatar failed for posts or appraisals, or when coverImgOk or qrLoaded
		// is false for the other types.
		ToastUtil.show(getApplicationContext(), "加载二维码失败，请稍后重试");
		finish();
	}

	/**
	 * 以不限定的尺寸测量 view，并按测量结果布局
	 *
	 * @param view
	 */
	public static void layoutView(View view){
		// Mode 0 is UNSPECIFIED, so the view measures to its own preferred size and is laid out at
		// exactly that size.
		view.setDrawingCacheEnabled(true);
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		view.measure(widthMeasureSpec, heightMeasureSpec);
		view.layout(0, 0, view.getMeasuredWidth(),
				view.getMeasuredHeight());
	}

	private void showLoading() {
		// Any earlier dialog is closed first, so only one is shown. Cancelling the dialog finishes
		// the activity.
		dismissLoading();
		loadingManager = new LoadingManager(this);
		loadingManager.show("", new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	private void dismissLoading() {
		// The reference is cleared, so later calls do nothing.
		if (loadingManager != null) {
			loadingManager.dismiss();
			loadingManager = null;
		}
	}

	/**
	 * Same avatar-sized load as loadImage, but it drives the image flags and loadedImgCount, which
	 * the store card's expected-count check depends on.
	 */
	private void loadRuleImage(String imgUrl, final ImageView imgView) {
		if (TextUtils.isEmpty(imgUrl)) {
			tryShowQr();
			return;
		}

		int calculation = 180;

		Glide.with(getApplicationContext()).load(imgUrl).override(calculation, calculation).dontAnimate().into(new GlideDrawableImageViewTarget(imgView) {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				Log.e("rrrrrrrrrrrrrr", "加载失败");
				coverImgOk = false;
				mainImgOk = false;
				tryShowQr();
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				Log.e("rrrrrrrrrrrrrr", "加载开始");
			}

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				super.onResourceReady(resource, animation);
				Log.e("rrrrrrrrrrrrrr", "加载成功");
				loadedImgCount++;
				imgView.setImageDrawable(resource);
				coverImgOk = true;
				mainImgOk = true;
				tryShowQr();
			}

			@Override
			public void onStop() {
				super.onStop();
			}
		});
	}

	private void loadRoundedImage(String imgUrl, final ImageView imgView) {
		if (TextUtils.isEmpty(imgUrl)) {
			tryShowQr();
			return;
		}

		// Center-crop plus rounded corners with a 5 dp radius and no margin. Success counts toward
		// loadedImgCount like the other loaders.
		Glide.with(getApplicationContext())
				.load(imgUrl)
				.centerCrop()
				.bitmapTransform(new CenterCrop(getApplicationContext()), new RoundedCornersTransformation(getApplicationContext(), DensityUtil.dip2px(
						5f), 0)).dontAnimate().into(new GlideDrawableImageViewTarget(imgView) {
			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				Log.e("rrrrrrrrrrrrrr", "加载失败");
				coverImgOk = false;
				mainImgOk = false;
				tryShowQr();
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				Log.e("rrrrrrrrrrrrrr", "加载开始");
			}

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
				super.onResourceReady(resource, animation);
				Log.e("rrrrrrrrrrrrrr", "加载成功");
				loadedImgCount++;
				imgView.setImageDrawable(resource);
				coverImgOk = true;
				mainImgOk = true;
				tryShowQr();
			}

			@Override
			public void onStop() {
				super.onStop();
			}
		});
	}

	/**
	 * 图片剪切
	 *
	 * @param imgUrl
	 * @param imgView
	 */
	private void loadCenterCropImage(String imgUrl, final ImageView imgView) {
		// Used for main and cover images and for the store avatar. An empty URL only calls
		// tryShowQr and sets no flags, and each success adds one to loadedImgCount.
		if (TextUtils.isEmpty(imgUrl)) {
			tryShowQr();
			return;
		}
		Glide.with(getApplicationContext())
				.load(imgUrl)
				.centerCrop()
				.dontAnimate()
				.into(new GlideDrawableImageViewTarget(imgView) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						Log.e("rrrrrrrrrrrrrr", "加载失败");
						coverImgOk = false;
						mainImgOk = false;
						tryShowQr();
					}

					@Override
					public void onLoadStarted(Drawable placeholder) {
						Log.e("rrrrrrrrrrrrrr", "加载开始");
					}

					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(resource, animation);
						Log.e("rrrrrrrrrrrrrr", "加载成功");
						loadedImgCount++;
						imgView.setImageDrawable(resource);
						coverImgOk = true;
						mainImgOk = true;
						tryShowQr();
					}

					@Override
					public void onStop() {
						super.onStop();
					}
				});
	}
}
