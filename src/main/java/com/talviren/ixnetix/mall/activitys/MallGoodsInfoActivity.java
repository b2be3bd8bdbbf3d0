/*
 * Shows one mall goods item. onCreate reads the goods id, display type and list position from the
 * launching intent, binds the header and footer views, then requests the item with the signed-in
 * user's token when there is one. bindGoodsData turns the returned GoodsDto into the banner,
 * seller details, badges, comments, bargain list, price history and a footer of status-dependent
 * buttons. Most user actions first obtain the login user through AccountAppUtil.forceGetLoginUser
 * and then call a UserHttpHelper request whose callback updates views or the shared goods field.
 * Three local broadcast receivers trigger reloads or an appraisal cancel, and for type 2 items a
 * Timer ticks a countdown to the end of the current price interval.
 */
package com.talviren.ixnetix.mall.activitys;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.CommentListener;
import com.talviren.ixnetix.mall.MallAppUtil;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.BargainListAdapter;
import com.talviren.ixnetix.mall.adapters.GoodsinfoCommentAdapter;
import com.talviren.ixnetix.mall.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.mall.adapters.SelectedColumnAdapter;
import com.talviren.ixnetix.mall.views.NetworkImageHolderView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.BargainDto;
import com.talviren.ixnetix.rpc.model.ForumColumnDto;
import com.talviren.ixnetix.rpc.model.GoodsCommentDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.GoodsImgDto;
import com.talviren.ixnetix.rpc.model.GoodsIntervalHistoryDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.GoodsInfoResponse;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.talviren.ixnetix.rpc.response.RsetTopCountResponse;
import com.talviren.ixnetix.rpc.response.SelectedColumnResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.common.TitleBar;
import com.zhouyou.recyclerview.XRecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MallGoodsInfoActivity extends BaseActivity implements OnItemClickListener, CommentListener {

	/**
	 * Read from the GOODS_ID extra in onCreate; 0 means no id was passed, and loadInitialData then
	 * finishes the activity before any request is sent. Several requests (detail, similar goods,
	 * cart, top, comment, follow) use this value rather than goods.getGoodsId().
	 */
	private int goodsId;
	/**
	 * Latest detail returned by the server. It stays null until the first load succeeds and is
	 * replaced wholesale by every later reload, so callbacks that read it see whichever copy
	 * arrived last.
	 */
	private GoodsDto goods;

	/**
	 * The three receivers are created and registered in onCreate through broadcastManager, which
	 * therefore has to be assigned first, and onDestroy unregisters each of them.
	 */
	private MyRefreshBroadcastReceiver refreshReceiver;
	private MyBargainChangeBroadcastReceiver bargainChangeReceiver;
	private LocalBroadcastManager broadcastManager;
	private MyCancelidentifyBroadcastReceiver cancelIdentifyReceiver;

	/**
	 * Page index of the last successful load-more of similar goods. loadSimilarGoods
	 * pre-increments it for each load-more and rolls it back when that page fails or comes back
	 * empty; pageSize is both the requested page size and the threshold that decides whether more
	 * pages exist.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	/**
	 * The callback consumes no messages and returns false; the handler is used only to post the
	 * delayed popup dismissals after a report, on the thread that created the activity.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			return false;
		}
	});

	/**
	 * Banner click handler: copies every image URL of the current goods into an array and opens
	 * the image viewer at the tapped index. For three images and position 1 the viewer gets all
	 * three URLs and starts on the second.
	 */
	@Override
	public void onItemClick(int position) {
		List<GoodsImgDto> imgs = goods.getGoodsImgDtos();
		String[] pics = new String[imgs.size()];
		for (int i = 0; i < imgs.size(); i++) {
			pics[i] = imgs.get(i).getImgUrl();
		}
		Intent intent = new Intent(this , ShowImgsActiivty.class);
		intent.putExtra("POSITION" , position);
		intent.putExtra("PICS" , pics);
		startActivity(intent);
	}

	/**
	 * Set from the TYPE extra in onCreate. bindViews and the buy button branch on it, and any
	 * value other than 2 takes the direct purchase path in the buy listener.
	 */
	private int type = -1;// 2 = rush-to-buy

	/**
	 * Inflated from the goods header layout; most detail views are looked up inside it rather than
	 * in the activity layout, and it is finally added as the header of the similar-goods list so
	 * the whole page scrolls as one list.
	 */
	private View headerView;
	private TitleBar titleBar;
	private LinearLayout normalFooterLayout, buyerStoppedLayout,
			sellerStoppedLayout;
	private TextView lookOrderText, deleteText, editText, cancelConcernText,
			followText;
	private LinearLayout moveToTopLayout;
	private TextView priceStoppedCancelConcernText;
	private TextView priceStoppedTv;
	private TextView sellerEditText;
	private TextView sellerDeleteText;
	private TextView alreadySoldCancelConcernText, deletedText;

	private RelativeLayout priceArrayLayout, containerLayout;
	private LinearLayout bargainLayout, headerLayout, timeRestLayout;
	private LinearLayout price1Layout, price2Layout, price3Layout,
			identifyDetailLayout, shopEntryLayout;
	private TextView price1Text, price2Text, price3Text, timeRestText,
			time1Text, time2Text, time3Text;
	private ConvenientBanner adBanner;
	private TextView titleText, descriptionText, priceText, usernameText,
			locationText, collectCountText, fansCountText, addCommentText,
			showAllCommentText, alreadySoldText, publishTimeText;
	private CircleImageView userAvatar, creditLevelImage, userLevelImage,
			vipLevelImage;
	private ImageView jianIcon, quanIcon, zhengIcon, yunIcon, jianBadge;
	private TextView commentCountText;
	private TextView bargainButton, buyButton;
	private LinearLayout contactLayout, addToCartLayout;
	private TextView cancelBargainText;
	private XRecyclerView bargainRecycler, commentRecycler;
	private ImageView authImage, noCommentImage, defaultImage;
	private ImageView noDataImage, errorImage;
	private XRecyclerView similarRecycler;
	private GrideGoodsAdapter similarAdapter;
	/**
	 * Holds every similar-goods page loaded so far; a refresh replaces it with the returned list,
	 * a load-more appends to it, and the adapter is handed the whole list each time.
	 */
	private List<GoodsDto> similarGoods = new ArrayList<GoodsDto>();
	private BargainListAdapter bargainAdapter;
	private GoodsinfoCommentAdapter commentAdapter;
	/**
	 * Cached from goods.getCommentCount() in bindGoodsData to choose between the empty text and
	 * the count label.
	 */
	private int commentCount;
	private RecyclerView selectedColumnRecycler;
	private List<ForumColumnDto> selectedColumns;
	/**
	 * Index of this item in the caller's list, from the POSITION extra; -1 means none, and
	 * onDestroy only broadcasts the updated item when it is not -1.
	 */
	private int position;
	/**
	 * Seller id copied from goods in bindGoodsData; it is passed to the bargain adapters and to
	 * the seller's shop page, and is null until the first load binds.
	 */
	private Integer userId;
	/**
	 * Kept so onDestroy can dismiss the add-comment popup if it is still showing when the activity
	 * goes away.
	 */
	private PopupWindow addCommentPopup;

	Bitmap bitmap;

	/**
	 * Seller view of the bargains: the adapter gets true, the seller id and the goods status, and
	 * is filled only when the goods carries at least one bargain. Each call installs a fresh
	 * adapter, replacing whatever list was shown before.
	 */
	private void showOwnBargains() {

		bargainAdapter = new BargainListAdapter(MallGoodsInfoActivity.this,
				true, userId, goods.getStatus());
		bargainRecycler.setAdapter(bargainAdapter);
		List<BargainDto> bargainDtos = goods.getBargainDtos();
		if (bargainDtos != null && bargainDtos.size() > 0) {
			bargainAdapter.setListAll(goods.getBargainDtos());
		}
	}

	/**
	 * Flattens comments so each top-level comment is followed directly by its replies. With
	 * comment A holding replies a1 and a2, and comment B with none, the adapter receives A, a1,
	 * a2, B.
	 */
	private void showComments() {

		List<GoodsCommentDto> goodsCommentDtos = goods.getGoodsCommentDtos();

		// A null list shows the no-comment image; an empty list leaves the views as bindGoodsData
		// set them and gives the adapter nothing new.
		if (goodsCommentDtos == null) {
			commentRecycler.setVisibility(View.GONE);
			noCommentImage.setVisibility(View.VISIBLE);

		} else {
			if (goodsCommentDtos != null && goodsCommentDtos.size() > 0) {
				commentRecycler.setVisibility(View.VISIBLE);
				noCommentImage.setVisibility(View.GONE);
				List<GoodsCommentDto> lists = new ArrayList<GoodsCommentDto>();
				for (GoodsCommentDto commentDto : goodsCommentDtos) {
					lists.add(commentDto);
					if (commentDto.getReplys() != null
							&& commentDto.getReplys().size() > 0) {
						for (GoodsCommentDto headerCommentDto : commentDto
								.getReplys()) {
							lists.add(headerCommentDto);
						}
					}

				}
				commentAdapter.setListAll(lists);
			}
		}
	}

	/**
	 * Opens a full-screen focusable popup centred on the container. The same popup holds a share
	 * panel, a report-reason panel and a report-success panel, and the listeners below switch
	 * between them by visibility; every listener closes over popupWindow so it can dismiss it.
	 */
	private void showSharePopup() {
		View view = LayoutInflater.from(this).inflate(R.layout.layout_share_window, null, false);
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.showAtLocation(containerLayout, Gravity.CENTER, 0, 0);

		final LinearLayout shareReportLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_report);
		final RelativeLayout cancelLayout = (RelativeLayout) view.findViewById(R.id.window_share_rl_cancel);
		final LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_share);
		final LinearLayout reportLayout = (LinearLayout) view.findViewById(R.id.window_ll_report);
		final LinearLayout reportOption1Layout = (LinearLayout) view.findViewById(R.id.window_ll_report1);
		final LinearLayout reportOption2Layout = (LinearLayout) view.findViewById(R.id.window_ll_report2);
		final LinearLayout reportOption3Layout = (LinearLayout) view.findViewById(R.id.window_ll_report3);
		final LinearLayout reportSuccessLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_repot_success);
		final LinearLayout collectLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_collect);
		final LinearLayout shareQqLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_sharetoqq);
		final LinearLayout shareWeixinLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_shareto_weixin);
		final LinearLayout shareMomentsLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_shareto_pengyouquan);
		final LinearLayout qrCodeLayout = (LinearLayout) view.findViewById(R.id.window_share_ll_erweima);
		final TextView collectText = (TextView) view.findViewById(R.id.window_share_tv_collect);
		// isCollect 1 or 2 shows the collect label, 3 or 4 shows the cancel label; a null value
		// leaves the layout's default text.
		if (goods.getIsCollect() != null) {
			collectText.setText((goods.getIsCollect() == 2 || goods.getIsCollect() == 1) ?
					"收藏" : "取消收藏");
		}
		// Dismisses the popup first, then hands the current goods and a type flag of 1 to
		// MallAppUtil to build the QR share.
		qrCodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
				if (goods == null) {
					return;
				}
				Map<String, Object> map = new HashMap<>();
				map.put("ERWEIMA_TYPE", 1);
				map.put("GOODS_INFO", goods);
				MallAppUtil.shareErweima(MallGoodsInfoActivity.this, map);

			}
		});
		// Each share target builds the same map and differs in TO_TYPE (3 here, 1 and 2 below);
		// URL_TYPE 1 and the activity's goodsId identify what is shared.
		shareQqLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<>();
				map.put("TO_TYPE", 3);
				map.put("URL_TYPE", 1);
				map.put("BUINESS_ID", goodsId);
				map.put("SHARE_TITLE", goods.getName());
				map.put("SHARE_DES", goods.getDescription());
				// The first image is attached only when the goods has at least one image;
				// otherwise the map goes out without SHARE_IMGURL.
				if (!goods.getGoodsImgDtos().isEmpty()) {
					map.put("SHARE_IMGURL", goods.getGoodsImgDtos().get(0).getImgUrl());
				}
				MallAppUtil.share(MallGoodsInfoActivity.this, map);
			}
		});
		shareWeixinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the WeChat share records the goods type in Temporary.shareGoodsType before
				// sharing.
				Temporary.shareGoodsType = goods.getType();
				Map<String, Object> map = new HashMap<>();
				map.put("TO_TYPE", 1);
				map.put("URL_TYPE", 1);
				map.put("BUINESS_ID", goodsId);
				map.put("SHARE_TITLE", goods.getName());
				map.put("SHARE_DES", goods.getDescription());
				map.put("SHARE_IMGURL", goods.getGoodsImgDtos().get(0).getImgUrl());
				MallAppUtil.share(MallGoodsInfoActivity.this, map);
			}
		});
		shareMomentsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = new HashMap<>();
				map.put("TO_TYPE", 2);
				map.put("URL_TYPE", 1);
				map.put("BUINESS_ID", goodsId);
				map.put("SHARE_TITLE", goods.getName());
				map.put("SHARE_DES", goods.getDescription());
				map.put("SHARE_IMGURL", goods.getGoodsImgDtos().get(0).getImgUrl());
				MallAppUtil.share(MallGoodsInfoActivity.this, map);
			}
		});
		// Collect toggle from the share popup. After login it sends collectGoods with the goods
		// id, a fixed 2, the request state computed below and the activity's type.
		collectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						Integer[] goodsId = new Integer[]{goods.getGoodsId()};
						// 发送收藏请求
						int state = 1;
						// State 1 requests collecting when isCollect is null, 1 or 2; 3 or 4 sends
						// state 2 to cancel.
						if (goods.getIsCollect() == null || goods.getIsCollect() == 1
								|| goods.getIsCollect() == 2) {
							// “收藏”
							state = 1;
						} else {
							// “取消收藏”
							state = 2;
						}
						UserHttpHelper
								.getInstance(MallGoodsInfoActivity.this)
								.collectGoods(
										userDto.getToken(),
										goodsId,
										2,
										state,
										type,
										new BaseHttpCallBack<GeneralResponse>(
												GeneralResponse.class,
												MallGoodsInfoActivity.this) {

											@Override
											public void onResultSuccess(
													Object tag,
													GeneralResponse resp) {
												super.onResultSuccess(tag,
														resp);
												// On success isCollect moves 1 or null to 3, 2 to 4,
												// 3 to 1 and 4 to 2. The toggle keeps whether the
												// value is 2 or 4, which is the test the follow
												// buttons and footers use, and flips only the
												// collect half, so the label stays in step with the
												// next request.
												if (goods.getIsCollect() == null || goods.getIsCollect() == 1) {
													goods.setIsCollect(3);
													// “取消收藏”
													collectText
															.setText("取消收藏");
												} else if (goods.getIsCollect() == 2) {
													goods.setIsCollect(4);
													// “取消收藏”
													collectText
															.setText("取消收藏");
												} else if (goods.getIsCollect() == 3) {
													goods.setIsCollect(1);
													// “收藏”
													collectText.setText("收藏");
												} else if (goods.getIsCollect() == 4) {
													goods.setIsCollect(2);
													// “收藏”
													collectText.setText("收藏");
												}
											}
										});

					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto)result);
					}
				});
			}
		});

		cancelLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		// Opening the report panel needs a logged-in user; the panel swap is posted with
		// runOnUiThread because the login result may arrive off the main thread.
		shareReportLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								shareLayout.setVisibility(View.GONE);
								reportSuccessLayout.setVisibility(View.GONE);
								reportLayout.setVisibility(View.VISIBLE);
							}
						});

					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// First report reason: resolves the login user twice in nesting and then sends reportGoods
		// with type 1 and the reason label. On success the popup shows the success panel and
		// dismisses itself after 3000 ms through handler.
		reportOption1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {

							public void onUserResult(UserDto userDto) {
								if (userDto == null) {
									return;
								}
								UserHttpHelper
										.getInstance(MallGoodsInfoActivity.this)
										.reportGoods(
												userDto.getToken(),
												1,
												"假货/存疑",
												goods.getGoodsId(),
												new BaseHttpCallBack<GeneralResponse>(
														GeneralResponse.class,
														MallGoodsInfoActivity.this) {

													@Override
													public void onResultSuccess(
															Object tag,
															GeneralResponse resp) {
														super.onResultSuccess(
																tag, resp);
														shareLayout
																.setVisibility(View.GONE);
														reportSuccessLayout
																.setVisibility(View.VISIBLE);
														reportLayout
																.setVisibility(View.GONE);
														// Leaves the success panel visible for three seconds
														// before closing the popup.
														handler.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		popupWindow
																				.dismiss();
																	}
																}, 3000);
													}
												});

							}

							@Override
							public void onAppResult(Object result) {
								onUserResult((UserDto)result);
							}
						});
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
		// Second report reason; same request as the first with a different label, and it reacts in
		// onSuccess rather than onResultSuccess.
		reportOption2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						UserHttpHelper
								.getInstance(MallGoodsInfoActivity.this)
								.reportGoods(userDto.getToken(), 1, "盗图/已售出",
										goods.getGoodsId(),
										new BaseHttpCallBack<GeneralResponse>(
												GeneralResponse.class,
												MallGoodsInfoActivity.this) {

											@Override
											public void onSuccess(String result) {
												super.onSuccess(result);
												shareLayout
														.setVisibility(View.GONE);
												reportSuccessLayout
														.setVisibility(View.VISIBLE);
												reportLayout
														.setVisibility(View.GONE);
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																popupWindow
																		.dismiss();
															}
														}, 3000);
											}
										});
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
		// Third report reason; identical flow to the second apart from the label.
		reportOption3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						UserHttpHelper
								.getInstance(MallGoodsInfoActivity.this)
								.reportGoods(userDto.getToken(), 1, "假价格虚高",
										goods.getGoodsId(),
										new BaseHttpCallBack<GeneralResponse>(
												GeneralResponse.class,
												MallGoodsInfoActivity.this) {

											@Override
											public void onSuccess(String result) {
												super.onSuccess(result);
												shareLayout
														.setVisibility(View.GONE);
												reportSuccessLayout
														.setVisibility(View.VISIBLE);
												reportLayout
														.setVisibility(View.GONE);
												handler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																popupWindow
																		.dismiss();
															}
														}, 3000);
											}
										});
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
	}

	/**
	 * 刷新商品数据
	 */
	private void refreshGoods() {
		// Reloads the goods without a progress display, using the token when logged in and null
		// otherwise, so the server can return user-specific fields such as isCollect.
		if (AccountAppUtil.isLogin()) {
			AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {

				public void onUserResult(UserDto userDto) {
					if (userDto != null) {
						loadGoodsInfoSilently(goodsId, userDto.getToken());
						// For type 2 the running countdown is stopped; when the reload binds,
						// showPriceHistory starts a new timer if the item is still on sale.
						if (type == 2) {
							countdownTimer.cancel();
						}
					}
				}

				@Override
				public void onAppResult(Object result) {
					onUserResult((UserDto) result);
				}
			});
		} else {
			loadGoodsInfoSilently(goodsId, null);
			if (type == 2) {
				countdownTimer.cancel();
			}
		}
	}

	/**
	 * 显示说明弹窗
	 */
	View.OnClickListener introduceClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			showIntroduceDialog();
		}
	};

	/**
	 * Shows the badge explanation dialog; its contact entry opens the customer service chat once a
	 * login user is available.
	 */
	private void showIntroduceDialog()
	{
		View view = LayoutInflater.from(this).inflate(R.layout.layout_introduce_window, null);
		AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
		alertDialog.setCancelable(true);
		alertDialog.show();

		LinearLayout contactServerLayout = (LinearLayout) view.findViewById(R.id.dialog_goodsinfo_introduce_tv_contactserver);
		contactServerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null)
						{
							MessageAppUtil.enterKefuChat(MallGoodsInfoActivity.this);
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
	}

	/**
	 * Builds the image banner from the goods images. A null list returns before any banner setup,
	 * so the banner keeps whatever it showed before.
	 */
	private void loadBanner()
	{
		List<GoodsImgDto> goodsImgDtos = goods.getGoodsImgDtos();
		if (goodsImgDtos == null)
		{
			return;
		}
		// An empty list hides the banner, but the setup below still runs with the empty list.
		if (goodsImgDtos.size() <= 0){
			adBanner.setVisibility(View.GONE);
		} //设置循环
		// The banner loops, uses the two point drawables as page indicator, reports clicks to
		// onItemClick and turns pages every 5000 ms.
		adBanner.setCanLoop(true);
		//开始自动翻页
		adBanner.setPages(new CBViewHolderCreator() {
			@Override
			public Object createHolder()
			{
				return createHolderView();
			}

			public NetworkImageHolderView createHolderView()
			{
				return new NetworkImageHolderView();
			}
		}, goodsImgDtos).setPageIndicator(new int[]{R.drawable.point_shape_nor, R.drawable.point_shape_select})
				.setOnItemClickListener(this).startTurning(5000);
	}

	private final String shareUrl = "http://admin.goods.example/share";

	// 注册bargain广播监听者
	private void registerBargainReceiver() {
		// The action strings here must match the ones the receivers check in onReceive;
		// registration goes through the local broadcast manager, so only in-process broadcasts
		// arrive.
		bargainChangeReceiver = new MyBargainChangeBroadcastReceiver();
		IntentFilter filter = new IntentFilter("BARGAIN_CHANGE");
		broadcastManager.registerReceiver(bargainChangeReceiver, filter);
	}

	// 注册CancelIdentify广播监听者
	private void registerCancelIdentifyReceiver() {
		cancelIdentifyReceiver = new MyCancelidentifyBroadcastReceiver();
		IntentFilter filter = new IntentFilter("CANCEL_IDENTIFY");
		broadcastManager.registerReceiver(cancelIdentifyReceiver, filter);
	}

	// 注册刷新广播监听者
	private void registerRefreshReceiver() {
		refreshReceiver = new MyRefreshBroadcastReceiver();
		IntentFilter filter = new IntentFilter("REFRESH_GOODSINFO");
		broadcastManager.registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Decodes an image given as text of the form header,payload: only the part after the first
	 * comma is Base64-decoded. Input without a comma, bad Base64 or a null argument ends in the
	 * catch and yields null.
	 */
	public static Bitmap decodeBase64Bitmap(String imageBase64) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapByte = Base64.decode(imageBase64.split(",")[1],
					Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0,
					bitmapByte.length);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	// 初始化评论列表
	private void initCommentList() {
		// The comment list is a fixed vertical list inside the header, so pull-to-refresh and
		// load-more are switched off.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				MallGoodsInfoActivity.this);
		commentAdapter = new GoodsinfoCommentAdapter(MallGoodsInfoActivity.this);
		commentRecycler.setLayoutManager(linearLayoutManager);
		commentRecycler.setAdapter(commentAdapter);
		commentRecycler.setLoadingMoreEnabled(false);
		commentRecycler.setPullRefreshEnabled(false);
	}

	/**
	 * Full detail load used on first open and after some changes: it shows the helper's progress
	 * and closes the activity if the request errors or the server reports failure.
	 */
	private void loadGoodsInfo(int goodsId, String tag) {
		UserHttpHelper.getInstance(this).getGoodsInfo(goodsId, tag,
				new BaseHttpCallBack<GoodsInfoResponse>(GoodsInfoResponse.class,
						this) {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						finish();
					}

					@Override
					public void onResultFail(Object rawResponse,
							GoodsInfoResponse response) {
						super.onResultFail(rawResponse, response);
						finish();
					}

					// Stores the new goods, binds every view from it, then calls the onGoodsLoaded
					// hook.
					@Override
					public void onResultSuccess(Object rawResponse,
							GoodsInfoResponse response) {
						super.onResultSuccess(rawResponse, response);
						goods = response.getData();
						bindGoodsData();
						onGoodsLoaded(goods);
					}
				});
	}

	/**
	 * 显示添加评论窗口
	 */

	private void showAddCommentPopup(View view) {
		// Full-screen popup with a text box and submit/cancel buttons, centred on the given view.
		View contentView = LayoutInflater.from(MallGoodsInfoActivity.this)
				.inflate(R.layout.layout_add_comment_window, null, false);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		addCommentPopup = popupWindow;
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Outside touches do not close it, so only the cancel button, a successful submit or the
		// not-logged-in path dismiss it.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);

		final EditText commentInput = (EditText) contentView
				.findViewById(R.id.window_add_comment_et_content);
		TextView submit = (TextView) contentView
				.findViewById(R.id.window_add_comment_tv_submit);
		TextView cancel = (TextView) contentView
				.findViewById(R.id.window_add_comment_tv_cancel);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Input is trimmed, so text of only spaces counts as empty and gets the
				// enter-comment toast.
				final String comment = commentInput.getText().toString().trim();
				if (TextUtils.isEmpty(comment)) {
					ToastUtil.show(getApplicationContext(), "请输入评论");
					return;
				}

				// Without a login the popup is closed and the login is requested; the typed text
				// is dropped and the user has to open the popup again.
				if (!AccountAppUtil.isLogin()) {
					popupWindow.dismiss();
					AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
						public void onUserResult(UserDto userDto) {

						}
						@Override
						public void onAppResult(Object result) {
							onUserResult((UserDto) result);
						}
					});
					return;
				}
				// With a login the trimmed comment is sent by submitReport together with this
				// popup so the success callback can close it.
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						} else {
							// 发送评论请求
							submitReport(popupWindow, userDto.getToken(),
									goodsId, comment);
						}
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 发表评论
	 */
	private void submitReport(final PopupWindow popupWindow, String token,
			int goodsId, String content) {
		// Posts the comment for goodsId with two null arguments. On success it shows the server's
		// report text, closes the popup if it is still showing and reloads the goods so the new
		// comment and count appear.
		UserHttpHelper.getInstance(this).addComment(
				token,
				goodsId,
				null,
				content,
				null,
				new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,
						this) {

					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						super.onError(throwable, isOnCallback);
					}

					@Override
					public void onResultFail(Object rawResponse,
							GeneralResponse response) {
						super.onResultFail(rawResponse, response);
					}

					@Override
					public void onResultSuccess(Object rawResponse,
							GeneralResponse response) {
						super.onResultSuccess(rawResponse, response);
						ToastUtil.show(getApplicationContext()
								.getApplicationContext(), response.getReport());
						if (popupWindow != null) {
							if (popupWindow.isShowing()) {
								popupWindow.dismiss();
							}
						}
						refreshGoods();
					}
				});
	}

	private Context context = this;

	/**
	 * 商品信息读取完成的回调函数
	 * 
	 * @param goodsDto
	 */
	private void onGoodsLoaded(GoodsDto goodsDto) {
	}
	
	// 加载精选栏目
	private void loadSelectedColumns(boolean refresh) {

		// Loads the first 20 selected columns without a progress display; a non-empty result gets
		// a new horizontal adapter, and an empty or null result leaves the row as it was.
		UserHttpHelper.getInstance(MallGoodsInfoActivity.this).getChosenColumns(
				0, 20, new BaseHttpCallBack<SelectedColumnResponse>(SelectedColumnResponse.class, context) {

					@Override
					public void onResultSuccess(Object rawResponse, SelectedColumnResponse result) {
						super.onResultSuccess(rawResponse, result);
						selectedColumns = result.getData();
						if (selectedColumns != null && selectedColumns.size() > 0) {
							SelectedColumnAdapter selectedColumnAdapter = new SelectedColumnAdapter(selectedColumns, MallGoodsInfoActivity.this);
							selectedColumnRecycler.setAdapter(selectedColumnAdapter);
							selectedColumnAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onStarted() {
						setShowProgress(false);
						super.onStarted();
					}
				});
	}

	/**
	 * Only the layout is set here; the adapter is installed later by showOwnBargains or
	 * showOtherBargains once the goods is known.
	 */
	private void initBargainList() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				MallGoodsInfoActivity.this);
		bargainRecycler.setLayoutManager(linearLayoutManager);// 这里用线性显示
		bargainRecycler.setLoadingMoreEnabled(false);
		bargainRecycler.setPullRefreshEnabled(false);
	}

	/**
	 * 显示置顶次数提示弹窗
	 */
	private void showTopCountDialog(int topCount) {

		// Confirms a free top-up. The message embeds the remaining count, for example 3 gives the
		// text with 3 in it, and confirming dismisses the dialog and calls topGoods.
		View view = LayoutInflater.from(MallGoodsInfoActivity.this).inflate(
				R.layout.layout_dialog_havevipcount, null, false);
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MallGoodsInfoActivity.this).setView(view).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		ImageView cancelImg = (ImageView) view
				.findViewById(R.id.dialog_havevipcount_iv_cancel);
		TextView content = (TextView) view
				.findViewById(R.id.dialog_havevipcount_tv_content);
		TextView cancelTv = (TextView) view
				.findViewById(R.id.dialog_havevipcount_tv_cancel);
		TextView enterTv = (TextView) view
				.findViewById(R.id.dialog_havevipcount_tv_yes);
		content.setText("您今日剩余置顶次数还剩" + String.valueOf(topCount) + "次，是否确认置顶？");
		cancelImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		enterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				topGoods();
			}
		});
	}

	// 静默加载商品信息
	private void loadGoodsInfoSilently(int goodsId, String tag) {

		// Background reload used by refreshGoods and the countdown: no progress display, success
		// rebinds, and a failure is ignored instead of closing the activity as loadGoodsInfo does.
		UserHttpHelper.getInstance(this).getGoodsInfo(goodsId, tag,
				new BaseHttpCallBack<GoodsInfoResponse>(GoodsInfoResponse.class,
						this) {
					@Override
				public void onStarted() {
						setShowProgress(false);
						super.onStarted();
					}

					@Override
					public void onResultSuccess(Object rawResponse,
							GoodsInfoResponse response) {
						super.onResultSuccess(rawResponse, response);
						goods = response.getData();
						bindGoodsData();
					}

					@Override
					public void onResultFail(Object rawResponse,
							GoodsInfoResponse response) {
					}
				});
	}

	// 加载相似产品
	private void loadSimilarGoods(final boolean isRefresh) {
		// Requests similar goods. A refresh always asks for page 0; a load-more asks for
		// ++pageIndex, so from pageIndex 0 the request is page 1.
		UserHttpHelper.getInstance(this).getSimilarGoods(
				goodsId,
				isRefresh ? 0 : ++pageIndex,
				pageSize,
				new BaseHttpCallBack<GoodsListResponse>(
						GoodsListResponse.class, this) {

					// On a failed refresh the error image replaces the no-data image; a failed
					// load-more undoes the increment so the same page is asked for next time.
					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						super.onError(throwable, isOnCallback);
						if (isRefresh) {
							errorImage.setVisibility(View.VISIBLE);
							noDataImage.setVisibility(View.INVISIBLE);
						} else {
							pageIndex -= 1;
						}
					}

					@Override
					public void onHttpFinish() {
						super.onHttpFinish();
						if (isRefresh) {
							similarRecycler.refreshComplete();
						} else {
							similarRecycler.loadMoreComplete();
						}
					}

					@Override
					public void onResultFail(Object rawResponse,
							GoodsListResponse response) {
						super.onResultFail(rawResponse, response);
						if (isRefresh) {
							errorImage.setVisibility(View.VISIBLE);
							noDataImage.setVisibility(View.INVISIBLE);
						} else {
							pageIndex -= 1;
						}
					}

					// Load-more stays enabled only when a full page came back: with pageSize 10,
					// 10 items enable it and 7 disable it.
					@Override
					public void onResultSuccess(Object rawResponse,
							GoodsListResponse response) {
						super.onResultSuccess(rawResponse, response);
						List<GoodsDto> data = response.getData();
						if (data.size() < pageSize) {
							similarRecycler.setLoadingMoreEnabled(false);
						} else {
							similarRecycler.setLoadingMoreEnabled(true);
						}
						// A refresh resets pageIndex, replaces the list, and shows either the
						// no-data image for zero items or the list.
						if (isRefresh) {// 是刷新的话
							pageIndex = 0;
							similarGoods = data;
							similarAdapter.setListAll(similarGoods);
							if (data.size() == 0) {
								errorImage.setVisibility(View.INVISIBLE);
								noDataImage.setVisibility(View.VISIBLE);
							} else {
								similarRecycler.setVisibility(View.VISIBLE);
								noDataImage.setVisibility(View.INVISIBLE);
								errorImage.setVisibility(View.INVISIBLE);
							}
						} else {
							// An empty load-more page rolls pageIndex back; fewer than pageSize
							// items marks the list as having no more pages before the items are
							// appended.
							if (data.size() == 0) {
								pageIndex -= 1;
							}
							if (data.size() < pageSize) {// 下拉加载更多只剩这么多
								similarRecycler.setNoMore(true);
							}

							similarGoods.addAll(data);
							similarAdapter.setListAll(similarGoods);
						}

					}

					@Override
				public void onStarted() {
						setShowProgress(false);
						super.onStarted();
				}
				});
	}

	/**
	 * 计算最后一次价格区间之前第 factor 个区间的时间
	 */
	private String formatIntervalTime(int factor) {
		// Returns the start time of the factor-th interval before the last one, formatted like the
		// server value. Callers pass it only after checking that lastIntervalTime is not null; a
		// string that does not parse yields an empty string.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String lastIntervalTime = goods.getLastIntervalTime();
		Integer intervalTime = goods.getIntervalTime();

		try {
			Date date = simpleDateFormat.parse(lastIntervalTime);
			// With intervalTime 600 seconds and factor 2, 1,200,000 ms are subtracted, giving a
			// time 20 minutes before lastIntervalTime.
			Long timestamp = date.getTime() - factor * intervalTime * 1000;
			return simpleDateFormat.format(timestamp);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 初始化栏目列表
	private void initColumnList() {
		// Selected columns scroll horizontally in one row inside the header.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				MallGoodsInfoActivity.this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
		selectedColumnRecycler.setLayoutManager(linearLayoutManager);// 这里用线性显示
	}

	// 初始化相似商品列表
	private void initSimilarList() {
		// Similar goods show in two columns. Nested scrolling is off and pull-to-refresh is
		// disabled, so only load-more pages are requested by the user; the first page comes from
		// loadInitialData.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		similarRecycler.setLayoutManager(gridLayoutManager);
		similarRecycler.setLoadingMoreEnabled(true);
		similarRecycler.setPullRefreshEnabled(false);
		similarRecycler.setNestedScrollingEnabled(false);
		similarAdapter = new GrideGoodsAdapter(this, 1);
		similarRecycler.setAdapter(similarAdapter);
	}
	
	/**
	 * 取消鉴定
	 * 
	 * @param orderId
	 */
	private void cancelIdentify(final int orderId) {
		// Cancels the appraisal order whose id came in the CANCEL_IDENTIFY broadcast and shows a
		// toast on success; without a login user nothing is sent.
		AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
			public void onUserResult(UserDto userDto) {
				if (userDto != null) {
					UserHttpHelper
							.getInstance(MallGoodsInfoActivity.this)
							.cancelAppraisal(userDto.getToken(), orderId,
									new BaseHttpCallBack<GeneralResponse>(
											GeneralResponse.class,
											MallGoodsInfoActivity.this) {

										@Override
										public void onResultSuccess(
												Object tag,
												GeneralResponse resp) {
											super.onResultSuccess(tag, resp);
											ToastUtil.show(
													getApplicationContext(),
													"鉴定取消");

										}
									});
				}
			}
			@Override
			public void onAppResult(Object result) {
				onUserResult((UserDto) result);
			}
		});
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		// Looks up views in the activity layout and in the inflated header. The header is inflated
		// with the container as parent only for layout params and is attached later as the
		// similar-list header.
		containerLayout = (RelativeLayout) findViewById(R.id.activity_mall_goods_info_rl_containor);
		// bindBargainViews reads from headerView, so the header has to be inflated before that
		// call.
		headerView = LayoutInflater.from(MallGoodsInfoActivity.this).inflate(
				R.layout.layout_goodsinfo_header, containerLayout, false);
		defaultImage = (ImageView) findViewById(R.id.default_img);
		bindBargainViews();
		headerLayout = (LinearLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_ll_header);
		authImage = (ImageView) headerView
				.findViewById(R.id.activity_goodsinfo_iv_renzheng);
		selectedColumnRecycler = (RecyclerView) headerView.findViewById(R.id.acivity_mallgoodsinfo_recyler_selected_column);
		contactLayout = (LinearLayout) headerView
				.findViewById(R.id.activity_mall_goods_info_ll_contact);
		titleBar = (TitleBar) findViewById(R.id.mall_activity_goods_info_titlebar);
		noCommentImage = (ImageView) headerView
				.findViewById(R.id.activity_goodsinfo_tv_nocomment);
		timeRestLayout = (LinearLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_ll_time_rest);
		priceArrayLayout = (RelativeLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_rl_price_array);
		price1Layout = (LinearLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_rl_price1);
		price2Layout = (LinearLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_rl_price2);
		price3Layout = (LinearLayout) headerView
				.findViewById(R.id.mall_activity_goods_info_rl_price3);
		time1Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_time1);
		time2Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_time2);
		time3Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_time3);
		price1Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_price1);
		price2Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_price2);
		price3Text = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_price3);
		// setFlags replaces the paint flags with strike-through plus anti-alias, marking the three
		// history prices as superseded.
		price1Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); // 中间线
		price2Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); // 中间线
		price3Text.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG); // 中间线
		deletedText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_be_deleted);
		// Type 1 hides the price-history and countdown rows, type 2 shows them; other types keep
		// the layout defaults.
		if (type == 1) {
			priceArrayLayout.setVisibility(View.INVISIBLE);
			timeRestLayout.setVisibility(View.INVISIBLE);
		}
		if (type == 2) {
			priceArrayLayout.setVisibility(View.VISIBLE);
			timeRestLayout.setVisibility(View.VISIBLE);
		}
		timeRestText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_time_rest);
		adBanner = (ConvenientBanner) headerView
				.findViewById(R.id.mall_activity_goods_info_adbanner);
		titleText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_title2);
		descriptionText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_des);
		priceText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_price);
		userAvatar = (CircleImageView) headerView
				.findViewById(R.id.mall_activity_goods_info_iv_userimg);
		usernameText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_username);
		locationText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_loc);
		collectCountText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_concerners);
		fansCountText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_fans);
		bargainButton = (TextView) findViewById(R.id.mall_activity_goods_info_tv_bargain);
		buyButton = (TextView) findViewById(R.id.mall_activity_goods_info_tv_buy);
		addToCartLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_tv_addto_shopping_trolley);
		moveToTopLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_tv_movetotop);
		identifyDetailLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_tv_indentify_detail);
		commentRecycler = (XRecyclerView) headerView
				.findViewById(R.id.activity_goodsinfo_comment_listview);
		commentCountText = (TextView) headerView
				.findViewById(R.id.activity_goodsinfo_comment_count);
		addCommentText = (TextView) headerView
				.findViewById(R.id.activity_mall_goods_info_tv_add_comment);
		showAllCommentText = (TextView) headerView
				.findViewById(R.id.activity_mall_goods_info_tv_show_allcomment);
		shopEntryLayout = (LinearLayout) headerView
				.findViewById(R.id.activity_mall_goods_info_ll_enterhisshop);
		jianIcon = (ImageView) headerView
				.findViewById(R.id.activity_mall_goods_info_iv_jian);
		quanIcon = (ImageView) headerView
				.findViewById(R.id.activity_mall_goods_info_iv_quan);
		zhengIcon = (ImageView) headerView
				.findViewById(R.id.activity_mall_goods_info_iv_zheng);
		yunIcon = (ImageView) headerView
				.findViewById(R.id.activity_mall_goods_info_iv_yun);
		jianBadge = (ImageView) headerView
				.findViewById(R.id.activity_mall_goods_info_iv_isjian);
		publishTimeText = (TextView) headerView
				.findViewById(R.id.mall_activity_goods_info_tv_publish_time);
		creditLevelImage = (CircleImageView) headerView
				.findViewById(R.id.mall_activity_goods_info_civ_credit_level);
		userLevelImage = (CircleImageView) headerView
				.findViewById(R.id.mall_activity_goods_info_civ_user_level);
		vipLevelImage = (CircleImageView) headerView
				.findViewById(R.id.mall_activity_goods_info_civ_vip_level);
		followText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_guanzhu);
		noDataImage = (ImageView) findViewById(R.id.activity_mall_goods_info_nodata_img);
		errorImage = (ImageView) findViewById(R.id.activity_mall_goods_info_iv_errorview);
		// Type 1 offers cart and bargain actions; type 2 swaps them for the follow text.
		if (type == 1) {
			addToCartLayout.setVisibility(View.VISIBLE);
			bargainButton.setVisibility(View.VISIBLE);
			followText.setVisibility(View.INVISIBLE);
		}
		if (type == 2) {
			addToCartLayout.setVisibility(View.INVISIBLE);
			bargainButton.setVisibility(View.INVISIBLE);
			followText.setVisibility(View.VISIBLE);
		}

		similarRecycler = (XRecyclerView) findViewById(R.id.activity_mall_goods_info_similar_recyler);
		// Adding the header last means every header view above is already bound when the list
		// starts showing it.
		similarRecycler.addHeaderView(headerView);

	}

	/**
	 * Binds the bargain list in the header and the footer views for every status (normal, sold,
	 * seller-stopped, buyer-stopped).
	 */
	private void bindBargainViews() {
		bargainRecycler = (XRecyclerView) headerView
				.findViewById(R.id.activity_mall_goods_info_bargain_recyler);
		bargainLayout = (LinearLayout) headerView
				.findViewById(R.id.activity_mall_goods_info_bargain_ll);
		cancelBargainText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_cancel_bargain);
		normalFooterLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_ll_normal_footer);
		lookOrderText = (TextView) findViewById(R.id.mall_activity_goods_info_ll_lookorder);
		alreadySoldText = (TextView) findViewById(R.id.mall_activity_goods_info_ll_already_sold);
		editText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_edit);
		deleteText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_delete);
		cancelConcernText = (TextView) findViewById(R.id.mall_activity_goods_info_tv_cancel_concern);
		buyerStoppedLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_ll_rushtobuy_alreadystop_buyer);
		priceStoppedCancelConcernText = (TextView) findViewById(R.id.mall_activity_goods_info_alreadystop_rushtobuy_tv_cancel_concern);
		priceStoppedTv = (TextView) findViewById(R.id.mall_activity_goods_info_alreadystop_rushtobuy_tv_alreadystop);
		sellerStoppedLayout = (LinearLayout) findViewById(R.id.mall_activity_goods_info_ll_rushtobuy_alreadystop_seller);
		sellerEditText = (TextView) findViewById(R.id.mall_activity_goods_info_alreadystop_rushtobuy_seller_tv_edit_);
		sellerDeleteText = (TextView) findViewById(R.id.mall_activity_goods_info_alreadystop_rushtobuy_seller_tv_delete);
		alreadySoldCancelConcernText = (TextView) findViewById(R.id.mall_activity_goods_info_alreadysold_rushtobuy_tv_cancel_concern);
	}

	/**
	 * 绑定监听器
	 */
	private void bindListeners() {
		// Top request: without a login the user is asked to log in and nothing else happens; with
		// a login and loaded goods the VIP level chooses the dialog.
		moveToTopLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (AccountAppUtil.isLogin()) {
					if (goods == null) {
						return;
					}
					// A null VIP level gets the non-VIP offer dialog; any level goes through
					// showTopDialog, which first asks how many free tops remain.
					if (AccountAppUtil.getToken()
							.getVipLevel() == null) {
						showNonVipTopDialog();
					} else {
						showTopDialog();
					}

				} else {
					AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
						public void onUserResult(UserDto userDto) {
						}

						@Override
						public void onAppResult(Object result) {
							onUserResult((UserDto) result);
						}
					});
				}

			}
		});
		// Edit for the seller's stopped footer: type 1 opens the goods editor, type 2 the
		// rush-to-buy editor, other types do nothing.
		sellerEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(goods == null){
					return;
				}else if(goods.getType() == 1){
					MallAppUtil.editGoods(MallGoodsInfoActivity.this, goods);
				}else if(goods.getType() == 2){
					MallAppUtil.editRushtobuy(MallGoodsInfoActivity.this, goods);
				}
				
			}
		});
		// Seller delete from the stopped footer: deletes the goods, shows the server's text,
		// broadcasts DELETE_GOODS locally and then closes this screen.
		sellerDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {

					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}

						Integer[] goodsArray = new Integer[] { goods
								.getGoodsId() };
						UserHttpHelper
								.getInstance(MallGoodsInfoActivity.this)
								.deleteGoods(
										userDto.getToken(),
										goodsArray,
										new BaseHttpCallBack<GeneralResponse>(
												GeneralResponse.class,
												MallGoodsInfoActivity.this) {

											@Override
											public void onResultSuccess(
													Object tag,
													GeneralResponse resp) {
												super.onResultSuccess(tag, resp);
												ToastUtil.show(
														getApplicationContext(),
														resp.getReport());
												Intent intent = new Intent(
														"DELETE_GOODS");
												LocalBroadcastManager
														.getInstance(getApplicationContext())
														.sendBroadcast(intent);
												finish();
											}

										});

					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		deletedText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// The title bar's right icon opens the share popup only after the goods has loaded.
		titleBar.setRightImageListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goods == null) {
					return;
				}
				showSharePopup();
			}
		});
		// Opens the order when the goods carries an order id. TYPE is 2 when the logged-in user is
		// the seller and 1 otherwise, and is left out when nobody is logged in.
		lookOrderText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (goods == null || goods.getOrderId() == null) {
					return;
				} else {
					Map<String, Object> map = new HashMap<>();
					map.put("ORDERID", goods.getOrderId());
					if (AccountAppUtil.isLogin()) {
						map.put("TYPE", AccountAppUtil.getToken()
								.getUserId().intValue() == goods.getUserId().intValue() ? 2 : 1);
					}
					MallAppUtil.lookOrder(MallGoodsInfoActivity.this, map);
				}
			}
		});
		// Starts a chat with the seller using the seller's id, nickname and avatar from goods.
		contactLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						} else {
							MessageAppUtil.startUserChat(
									MallGoodsInfoActivity.this,
									goods.getUserId(), goods.getNickName(),
									goods.getHeadImgUrl());
						}
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (goods == null) {
					return;
				} else if (goods.getType() == 1) {
					MallAppUtil.editGoods(MallGoodsInfoActivity.this, goods);
				} else if (goods.getType() == 2) {
					MallAppUtil.editRushtobuy(MallGoodsInfoActivity.this, goods);
				}

			}
		});
		// Opens the bargain screen with the goods id, name and price as a double, requesting code
		// 1001; it needs both a login and a loaded goods.
		bargainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}

						if (goods == null) {
							return;
						}
						Intent intent = new Intent(MallGoodsInfoActivity.this,
								BargainActivity.class);
						intent.putExtra("GOODS_ID", goodsId);
						intent.putExtra("GOODS_NAME", goods.getName());
						intent.putExtra("PRICE", goods.getPrice()
								.doubleValue());
						startActivityForResult(intent, 1001);
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// Buying type 2 goods first calls verifyFreeAuction; every other type goes straight to
		// AccountActivity with the type as a string and the goods in a bundle.
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						if (type == 2) {

							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.verifyFreeAuction(
											userDto.getToken(),
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag,
															resp);
													// The response data is cast to boolean: true
													// proceeds to checkout, false opens the dialog
													// asking the user to become a member.
													if ((boolean) resp.getData()) {
														Intent intent = new Intent(
																MallGoodsInfoActivity.this,
																AccountActivity.class);
														intent.putExtra("TYPE",
																type + "");
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"GOODS_DTO",
																goods);
														intent.putExtra(
																"BUNDLE",
																bundle);
														startActivity(intent);
														return;

													} else {
														showNeedOpenVipDialog();
													}

												}
											});
						} else {
							Intent intent = new Intent(
									MallGoodsInfoActivity.this,
									AccountActivity.class);
							intent.putExtra("TYPE", type + "");
							Bundle bundle = new Bundle();
							bundle.putSerializable("GOODS_DTO", goods);
							intent.putExtra("BUNDLE", bundle);
							startActivity(intent);
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});

		// Opens the appraisal detail screen with the goods in a bundle and the type as an int
		// extra.
		identifyDetailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}
						Intent intent = new Intent(MallGoodsInfoActivity.this,
								IdentifyDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("GOODS_INFO", goods);
						intent.putExtra("BUNDLE", bundle);
						intent.putExtra("TYPE", type);
						startActivity(intent);
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// Adds goodsId to the cart and broadcasts TROLLEY_CHANGE locally so other screens can
		// refresh their cart state.
		addToCartLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.addGoodsToCart(
											userDto.getToken(),
											goodsId,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {
												@Override
												public void onResultSuccess(Object rawResponse, GeneralResponse resp) {
													super.onResultSuccess(rawResponse, resp);
													ToastUtil.show(getApplicationContext(), resp.getReport());
													Intent intent = new Intent("TROLLEY_CHANGE");
													LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
												}
											});
						}
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// The popup is shown through runOnUiThread because the login result may be delivered off
		// the main thread.
		addCommentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showAddCommentPopup(containerLayout);
								}
							});
						}
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// Opens the full comment list with request code 1000; it reads goods.getCommentCount(), so
		// goods has to be loaded by the time this is tapped.
		showAllCommentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MallGoodsInfoActivity.this,
						AllCommentActivity.class);
				intent.putExtra("GOODSID", goodsId);
				intent.putExtra("COMMENT_COUNT", goods.getCommentCount());
				startActivityForResult(intent, 1000);
			}
		});
		// 进店
		shopEntryLayout.setOnClickListener(new OnClickListener() {
			// Opens the seller's shop with the seller id that bindGoodsData copied into userId.
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MallGoodsInfoActivity.this,
						HisShopActivity.class);
				intent.putExtra("USER_ID", userId);
				startActivity(intent);
			}
		});
		// Follow sends collectGoods with arguments 1, 1, 2 for goodsId, and on success swaps the
		// follow text for the cancel text; the cancel listeners below send 1, 2, 2 and swap back
		// or hide themselves.
		followText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							Integer[] goodsId = new Integer[] { MallGoodsInfoActivity.this.goodsId };
							// 发送收藏请求
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.collectGoods(
											userDto.getToken(),
											goodsId,
											1,
											1,
											2,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag, resp);
													ToastUtil.show(getApplicationContext(), resp.getReport());
													followText.setVisibility(View.INVISIBLE);
													cancelConcernText.setVisibility(View.VISIBLE);
												}
											});
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
		cancelConcernText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							Integer[] goodsId = new Integer[] { MallGoodsInfoActivity.this.goodsId };
							// 发送收藏请求
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.collectGoods(
											userDto.getToken(),
											goodsId,
											1,
											2,
											2,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag, resp);
													ToastUtil.show(getApplicationContext(), resp.getReport());
													followText.setVisibility(View.VISIBLE);
													cancelConcernText.setVisibility(View.INVISIBLE);
												}
											});
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});

		// 这是简、权、正、邮免的icon
		jianIcon.setOnClickListener(introduceClickListener);
		quanIcon.setOnClickListener(introduceClickListener);
		zhengIcon.setOnClickListener(introduceClickListener);
		yunIcon.setOnClickListener(introduceClickListener);

		// 取消出价
		cancelBargainText.setOnClickListener(new OnClickListener() {
			// Cancels a bid by sending updateBargain with status 4 for the first bargain in the
			// goods list. On success the cancel text gives way to the bargain button and the goods
			// is reloaded with loadGoodsInfo, which closes the screen if that reload fails.
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.updateBargain(
											userDto.getToken(),
											goods.getGoodsId(),
											goods.getBargainDtos().get(0)
													.getBargainId(),
											4,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag, resp);
													ToastUtil.show(
															getApplicationContext(),
															resp.getReport());
													cancelBargainText.setVisibility(View.INVISIBLE);
													bargainButton.setVisibility(View.VISIBLE);
													// The reload runs only when a user is logged in,
													// since bargain state depends on the token.
													if (AccountAppUtil.isLogin()) {
														AccountAppUtil
																.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
																	public void onUserResult(UserDto userDto) {
																		if (userDto != null) {
																			loadGoodsInfo(
																					goodsId, userDto.getToken());
																		}
																	}

																	@Override
																	public void onAppResult(Object result) {
																		onUserResult((UserDto) result);
																	}
																});
													}
												}
											});
						}
					}

					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});

		// 删除
		deleteText.setOnClickListener(new OnClickListener() {
			// Delete from the on-sale footer; same request and follow-up as the seller-stopped
			// delete: toast, DELETE_GOODS broadcast, finish.
			@Override
			public void onClick(View v) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto == null) {
							return;
						}

						Integer[] goodsArray = new Integer[] { goods
								.getGoodsId() };
						UserHttpHelper
								.getInstance(MallGoodsInfoActivity.this)
								.deleteGoods(
										userDto.getToken(),
										goodsArray,
										new BaseHttpCallBack<GeneralResponse>(
												GeneralResponse.class,
												MallGoodsInfoActivity.this) {

											@Override
											public void onResultSuccess(
													Object tag,
													GeneralResponse resp) {
												super.onResultSuccess(tag,
														resp);

												ToastUtil.show(
														getApplicationContext(),
														resp.getReport());
												Intent intent = new Intent(
														"DELETE_GOODS");
												LocalBroadcastManager
														.getInstance(getApplicationContext())
														.sendBroadcast(intent);
												finish();
											}
										});
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});
			}
		});
		// Pull-to-refresh is disabled, so only load-more reaches this listener and asks for the
		// next page.
		similarRecycler
				.setLoadingListener(new XRecyclerView.LoadingListener() {

					@Override
					public void onRefresh() {
					}

					@Override
					public void onLoadMore() {
						loadSimilarGoods(false);
					}
				});
		
		// Cancel-follow on the sold footer: sends the same cancel request as cancelConcernText and
		// then hides itself, with nothing shown in its place.
		alreadySoldCancelConcernText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							Integer[] goodsId = new Integer[] { MallGoodsInfoActivity.this.goodsId };
							// 发送收藏请求
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.collectGoods(
											userDto.getToken(),
											goodsId,
											1,
											2,
											2,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag, resp);
													ToastUtil.show(getApplicationContext(), resp.getReport());
													alreadySoldCancelConcernText.setVisibility(View.GONE);
												}
											});
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});
		// Cancel-follow on the buyer's ended footer; same request, and on success it hides itself.
		priceStoppedCancelConcernText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
					public void onUserResult(UserDto userDto) {
						if (userDto != null) {
							Integer[] goodsId = new Integer[] { MallGoodsInfoActivity.this.goodsId };
							// 发送收藏请求
							UserHttpHelper
									.getInstance(MallGoodsInfoActivity.this)
									.collectGoods(
											userDto.getToken(),
											goodsId,
											1,
											2,
											2,
											new BaseHttpCallBack<GeneralResponse>(
													GeneralResponse.class,
													MallGoodsInfoActivity.this) {

												@Override
												public void onResultSuccess(
														Object tag,
														GeneralResponse resp) {
													super.onResultSuccess(tag, resp);
													ToastUtil.show(getApplicationContext(), resp.getReport());
													priceStoppedCancelConcernText.setVisibility(View.GONE);
												}
											});
						}
					}
					@Override
					public void onAppResult(Object result) {
						onUserResult((UserDto) result);
					}
				});

			}
		});

	}

	/**
	 * 显示需要开通会员
	 */
	private void showNeedOpenVipDialog() {

		// Dialog asking the user to become a member, shown when a type 2 purchase is refused.
		View view = LayoutInflater.from(MallGoodsInfoActivity.this).inflate(
				R.layout.layout_dialog_need_openvip, null, false);
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MallGoodsInfoActivity.this).setView(view).create();
		// Not cancelable, so back or an outside tap cannot close it; the close icon, cancel and
		// confirm buttons all dismiss it, and confirm also opens the member page.
		alertDialog.setCancelable(false);
		alertDialog.show();
		ImageView cancelImg = (ImageView) view
				.findViewById(R.id.dialog_need_openvip_iv_cancel);
		TextView cancelTv = (TextView) view
				.findViewById(R.id.dialog_need_openvip_tv_cancel);
		TextView enterTv = (TextView) view
				.findViewById(R.id.dialog_need_openvip_tv_yes);
		cancelImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		enterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				openMemberPage();
			}
		});
	}

	/**
	 * 弹出置顶窗口
	 */
	private void showTopDialog() {

		// Asks the server for today's remaining free tops using the stored token; nothing happens
		// when not logged in.
		if (AccountAppUtil.isLogin()) {
			UserHttpHelper.getInstance(this).getFreeTopCount(
					AccountAppUtil.getToken()
							.getToken(),
					new BaseHttpCallBack<RsetTopCountResponse>(
							RsetTopCountResponse.class, context) {

						@Override
						public void onResultSuccess(Object rawResponse,
								RsetTopCountResponse response) {
							super.onResultSuccess(rawResponse, response);
							// A positive count shows the confirm dialog with that number, zero or
							// less shows the out-of-tops dialog, and null shows nothing.
							Integer residueTopNum = response.getData();
							if (residueTopNum != null) {
								if (residueTopNum > 0) {
									showTopCountDialog(residueTopNum);
								} else {
									showNoTopCountDialog();
								}
							}
						}
					});
		}
	}

	/**
	 * 显示今日免费置顶次数用完
	 */
	private void showNoTopCountDialog() {
		View view = LayoutInflater.from(MallGoodsInfoActivity.this).inflate(
				R.layout.layout_dialog_noviptopcount, null, false);
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MallGoodsInfoActivity.this).setView(view).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		ImageView cancelImg = (ImageView) view
				.findViewById(R.id.dialog_noviptopcount_iv_cancel);
		TextView cancelTv = (TextView) view
				.findViewById(R.id.dialog_noviptopcount_tv_cancel);
		TextView enterTv = (TextView) view
				.findViewById(R.id.dialog_noviptopcount_tv_yes);
		cancelImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		enterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				goChoosePayStyle();
			}
		});
	}

	/**
	 * Opens payment selection for this goods, with ORDER_TYPE passed as the string 17 together
	 * with the id and name; it reads goods.getName(), so goods has to be loaded.
	 */
	private void goChoosePayStyle() {
		Intent intent = new Intent(MallGoodsInfoActivity.this,
				ChoosePayStyleActivity.class);
		intent.putExtra("ORDER_TYPE", "17");
		intent.putExtra("GOODS_ID", goodsId);
		intent.putExtra("GOODSNAME", goods.getName());
		startActivity(intent);
	}

	/**
	 * 跳转会员页面
	 */
	private void openMemberPage() {
		// Enters the membership page once a login user is available.
		AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
			public void onUserResult(UserDto userDto) {
				if (userDto != null) {
					MallAppUtil.enterVip(MallGoodsInfoActivity.this);
				}
			}

			@Override
			public void onAppResult(Object result) {
				onUserResult((UserDto) result);
			}
		});
	}

	/**
	 * Sends the top request for goodsId with two null arguments and reports the outcome with fixed
	 * toasts.
	 */
	private void topGoods() {
		AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
			public void onUserResult(UserDto userDto) {
				if (userDto != null) {
					UserHttpHelper.getInstance(MallGoodsInfoActivity.this)
							.setGoodsTop(
									userDto.getToken(),
									goodsId,
									null,
									null,
									new BaseHttpCallBack<GeneralResponse>(
											GeneralResponse.class,
											MallGoodsInfoActivity.this) {

										// The failure override does not call super, so this toast
										// replaces whatever the base callback would show.
										@Override
										public void onResultFail(Object rawResponse,
												GeneralResponse resp) {
											ToastUtil.show(
													getApplicationContext(),
													"置顶失败");
										}

										@Override
										public void onResultSuccess(
												Object tag,
												GeneralResponse resp) {
											super.onResultSuccess(tag, resp);
											ToastUtil.show(
													getApplicationContext(),
													"置顶成功");
										}
									});
				}
			}
			@Override
			public void onAppResult(Object result) {
				onUserResult((UserDto) result);
			}
		});
	}

	/**
	 * 显示开通会员
	 */
	private void showNonVipTopDialog() {
		// Offer shown to users without a VIP level: the cancel text leads to paying for the top,
		// the confirm text to the member page, and the close icon just dismisses.
		View view = LayoutInflater.from(MallGoodsInfoActivity.this).inflate(
				R.layout.layout_dialog_nonviptop, null, false);
		final AlertDialog alertDialog = new AlertDialog.Builder(
				MallGoodsInfoActivity.this).setView(view).create();
		alertDialog.setCancelable(true);
		alertDialog.show();
		TextView cancelTv = (TextView) view
				.findViewById(R.id.dialog_nonviptop_tv_cancel);
		TextView enterTv = (TextView) view
				.findViewById(R.id.dialog_nonviptop_tv_yes);
		ImageView closeImg = (ImageView) view
				.findViewById(R.id.dialog_nonviptop_iv_cancel);
		cancelTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				goChoosePayStyle();
			}
		});
		closeImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		enterTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				openMemberPage();
			}
		});
	}

	/**
	 * Setup order matters: receivers are registered first, then the intent extras are read,
	 * because bindViews branches on type, and the lists are initialised before loadInitialData
	 * starts requests whose callbacks fill them.
	 */
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mall_goods_info);
		broadcastManager = LocalBroadcastManager
				.getInstance(MallGoodsInfoActivity.this);
		registerRefreshReceiver();
		registerBargainReceiver();
		registerCancelIdentifyReceiver();

		Intent intent = getIntent();
		// Defaults are 0 for the goods id, which makes loadInitialData finish, and -1 for type and
		// position.
		goodsId = intent.getIntExtra("GOODS_ID", 0);
		type = intent.getIntExtra("TYPE", -1);
		position = intent.getIntExtra("POSITION", -1);
		bindViews();
		initSimilarList();
		initCommentList();
		initBargainList();
		initColumnList();
		loadInitialData();

		// Listeners are attached after the requests are sent; the responses come back through
		// callbacks later.
		bindListeners();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the two shared bitmaps held in Temporary so they are not kept after this screen
		// is gone.
		Temporary.firstBitmap = null;
		Temporary.secondBitmap = null;
		broadcastManager.unregisterReceiver(bargainChangeReceiver);
		broadcastManager.unregisterReceiver(cancelIdentifyReceiver);
		broadcastManager.unregisterReceiver(refreshReceiver);
		// Stops the countdown so no tick runs after destruction; countdownTimer always holds a
		// Timer because the field is initialised at construction.
		countdownTimer.cancel();
		// For rush-to-buy goods opened from a list, sends the updated item and its list position
		// so that list can update its copy.
		if (goods != null && goods.getType() != null && goods.getType() == 2) {
			if (position != -1) {
				Intent updateIntent = new Intent("UPDATE_RUSHTOBUY_ITEM");
				updateIntent.putExtra("POSITION", position);
				updateIntent.putExtra("GOODS_ITEM", goods);
				LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
			}
		}
		// Closes the comment popup if still showing so its window is not left attached after the
		// activity is destroyed.
		if (addCommentPopup != null && addCommentPopup.isShowing()) {
			addCommentPopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 加载初始数据
	 */
	private void loadInitialData() {
		// A missing goods id ends the screen and skips all loading.
		if (goodsId == 0) {
			finish();
			return;
		}
		// Logged-in users load with their token so user-specific fields come back; otherwise the
		// token argument is null.
		if (AccountAppUtil.isLogin()) {
			AccountAppUtil.forceGetLoginUser(this, new OnAppResultCallback() {
				public void onUserResult(UserDto userDto) {
					if (userDto != null) {
						loadGoodsInfo(goodsId, userDto.getToken());
					}
				}

				@Override
				public void onAppResult(Object result) {
					onUserResult((UserDto) result);
				}
			});

		} else {
			loadGoodsInfo(goodsId, null);
		}
		// Similar goods and selected columns load whether or not a user is logged in, in parallel
		// with the detail request.
		loadSimilarGoods(true);
		loadSelectedColumns(true);// 加载精选栏目
	}

	/**
	 * 显示商品信息
	 */
	private void bindGoodsData() {
		// The four badges switch between plain and highlighted images: appraisal when isAppraisal
		// is 1 (also showing the appraised mark), authentication when authType is 1 (two icons),
		// and postage when it is exactly zero.
		Integer isAppraisal = goods.getIsAppraisal();// 简
		if (isAppraisal == null || isAppraisal != 1) {
			jianIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.jian));
		} else {
			jianIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.jianed));
			jianBadge.setVisibility(View.VISIBLE);
		}
		Integer authType = goods.getAuthType();// 权
		if (authType == null || authType != 1) {
			quanIcon.setImageDrawable(getResources()
					.getDrawable(R.mipmap.quan));
			zhengIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.zheng));
		} else {
			quanIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.quaned));
			zhengIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.zhenged));
		}
		BigDecimal postage = goods.getPostage();// 邮
		// doubleValue() compares the amount, so 0 and 0.00 both count as free postage; a null
		// postage shows the plain icon.
		if (postage != null && postage.doubleValue() == 0) {
			yunIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.yuned));
		} else {
			yunIcon.setImageDrawable(getResources().getDrawable(
					R.mipmap.yun));
		}
		// The real-name image follows the same authType test as the authentication icons.
		if (goods.getAuthType() != null && goods.getAuthType() == 1) {
			authImage.setVisibility(View.VISIBLE);// 实名认证
		} else {
			authImage.setVisibility(View.GONE);
		}

		goods.getName();
		// 加载头部广告图片
		loadBanner();
		// Stores the seller id before the views that depend on it, such as the bargain adapters
		// and shop entry.
		userId = goods.getUserId();
		titleText.setText(goods.getName());
		descriptionText.setText(goods.getDescription());
		priceText.setText("" + goods.getPrice());
		fansCountText
				.setText(goods.getFansCount() != null ? ""
						+ goods.getFansCount() : "0");
		collectCountText.setText(goods.getCollectCount() != null ? ""
				+ goods.getCollectCount() : "0");
		locationText.setText(goods.getUserAddress() != null ? goods
				.getUserAddress() : "未知");

		// 显示各个等级
		showUserLevels();

		// Without an avatar URL the app logo is shown in the avatar slot.
		if (goods.getHeadImgUrl() != null) {
			Glide.with(this).load(goods.getHeadImgUrl()).into(userAvatar);
		} else {
			Glide.with(this).load(R.mipmap.app_logo).into(userAvatar);
		}
		usernameText.setText(goods.getNickName());
		if (goods.getAddTime() != null) {
			publishTimeText.setText("发布时间" + goods.getAddTime());
		}

		// Zero or fewer comments shows the no-comment text and hides the list; a positive count
		// shows the count label and fills the list. A null count leaves the comment views
		// unchanged.
		if (goods.getCommentCount() != null) {
			commentCount = goods.getCommentCount();
			if (commentCount <= 0) {// 评论数为0
				commentCountText.setText("暂无评论");
				commentRecycler.setVisibility(View.GONE);
			} else {
				commentCountText.setText(commentCount + "条评论：");
				commentRecycler.setVisibility(View.VISIBLE);
				showComments();
			}
		}

		// Only type 2 goods have a price history and countdown.
		if (type == 2) {
			// 加载价格、时间信息
			showPriceHistory();
		}
		// 加载底部按钮
		showStatusButtons();

		// 加载出价按钮
		showBargainButton();

		// When the logged-in user is the seller, the cart is hidden and the top action shown;
		// bargain details are shown only for type 1 goods.
		if (AccountAppUtil.isLogin()) {

			// Ids are compared with intValue() because == on two Integer objects compares
			// references, not numbers.
			if (AccountAppUtil.getToken().getUserId().intValue() == goods
					.getUserId().intValue()) {
				addToCartLayout.setVisibility(View.INVISIBLE);
				moveToTopLayout.setVisibility(View.VISIBLE);
			}
			if (type == 1) {
				// 加载出价信息
				showBargains();
			}
		}
	}

	/**
	 * Maps credit level 1 to 5, user level 1 to 9 and VIP level 1 or 2 to their images; a null
	 * level hides the image, and an unmatched value shows the image with whatever drawable it
	 * already had.
	 */
	private void showUserLevels() {
		if(goods.getCreditLevel() == null){
			creditLevelImage.setVisibility(View.GONE);
		}else{
			creditLevelImage.setVisibility(View.VISIBLE);
			switch (goods.getCreditLevel()) {
			case 1:
				creditLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_cha) );
				break;
			case 2:
				creditLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_di) );
				break;
			case 3:
				creditLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_zhong) );
				break;
			case 4:
				creditLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_gao) );
				break;
			case 5:
				creditLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_xinyu_you) );
				break;

			default:
				break;
			}
		}
		if(goods.getLevel() == null){
			userLevelImage.setVisibility(View.GONE);
		}else{
			userLevelImage.setVisibility(View.VISIBLE);
			switch (goods.getLevel()) {
			case 1:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel1) );
				break;
			case 2:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel2) );
				break;
			case 3:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel3) );
				break;
			case 4:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel4) );
				break;
			case 5:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel5) );
				break;
			case 6:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel6) );
				break;
			case 7:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel7) );
				break;
			case 8:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel8) );
				break;
			case 9:
				userLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_userlevel9) );
				break;

			default:
				break;
			}
		}
		if(goods.getVipLevel() != null){
			vipLevelImage.setVisibility(View.VISIBLE);
			if(goods.getVipLevel() == 1){
				vipLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_huiyuan_bojin) );
			}else if(goods.getVipLevel() == 2){
				vipLevelImage.setImageDrawable(getResources().getDrawable(R.mipmap.me_huiyuan_zhizun) );
			}

		}else{
			vipLevelImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the price-history row and the countdown for type 2 goods. History and countdown only
	 * apply once a last interval time exists; without it the row is hidden.
	 */
	private void showPriceHistory() {
		// 显示时间价格
		if (goods.getLastIntervalTime() == null) {
			priceArrayLayout.setVisibility(View.INVISIBLE);
		} else {
			priceArrayLayout.setVisibility(View.VISIBLE);
			List<GoodsIntervalHistoryDto> historyDtos = goods
					.getHistoryDtos();
			// The history is laid out right to left: entry 0 goes to slot 3 with the time one
			// interval back, entry 1 to slot 2 two intervals back, entry 2 to slot 1 three
			// intervals back, and each price is formatted with two decimals.
			if (historyDtos.size() > 0) {
				price3Layout.setVisibility(View.VISIBLE);
				price3Text.setText(new DecimalFormat("0.00")
						.format(historyDtos.get(0).getPreviousPrice()
								.doubleValue()));
				time3Text.setText(formatIntervalTime(1));
				if (historyDtos.size() > 1) {
					price2Layout.setVisibility(View.VISIBLE);
					price2Text.setText(new DecimalFormat("0.00")
							.format(historyDtos.get(1).getPreviousPrice()
									.doubleValue()));
					time2Text.setText(formatIntervalTime(2));
					if (historyDtos.size() > 2) {
						price1Layout.setVisibility(View.VISIBLE);
						price1Text.setText(new DecimalFormat("0.00")
								.format(historyDtos.get(2).getPreviousPrice()
										.doubleValue()));
						time1Text.setText(formatIntervalTime(3));
					}
				}
			}
		}

		// Sold, ended and deleted statuses show a fixed label instead of a countdown; other
		// statuses leave the text as it was.
		if (goods.getStatus() == 2) {// 已售出
			timeRestText.setText("已售出");
		} else if (goods.getStatus() == 3) {// 已结束
			timeRestText.setText("已结束");
		} else if (goods.getStatus() == 5) {// 已删除
			timeRestText.setText("已删除");
		} else if (goods.getStatus() == 1) {// 未售出
			// The old timer is cancelled first, and a new Timer is created below because a
			// cancelled java.util.Timer cannot schedule tasks again.
			countdownTimer.cancel();
			remainingSeconds = computeRemainingSeconds();
			
			// Zero or a negative remaining time starts no countdown.
			if (remainingSeconds > 0) {
				countdownTimer = new Timer();
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						// The timer thread hands each tick to the main thread, so remainingSeconds
						// and the text are only touched there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each tick subtracts one second before display. For 3725 seconds
								// the first tick gives 3724: hours 1, minutes (3724 / 60) % 60 =
								// 2.
								remainingSeconds--;
								long hours = remainingSeconds / 60 / 60;
								long minutes = (remainingSeconds / 60) % 60;
								// Under 60 seconds both parts are zero, so the within-a-minute
								// label is shown instead of 0 hours 0 minutes.
								if (hours == 0 && minutes == 0) {
									timeRestText.setText("一分钟内");
								} else {
									timeRestText.setText(hours + "小时"
											+ minutes + "分");
								}
								// When the count passes zero the timer stops and the goods is
								// reloaded silently; if it is still on sale, the rebind calls this
								// method again and starts a countdown for the next interval.
								if (remainingSeconds < 0) {
									countdownTimer.cancel();
									timeRestText.setText("1分钟内");
									loadGoodsInfoSilently(goodsId,
											AccountAppUtil.isLogin() ? AccountAppUtil
													.getToken()
													.getToken()
													: null);
								}
							}
						});

					}
				};
				// Delay 0 and period 1000 ms: the first tick runs at once and then one per second.
				countdownTimer.schedule(countdownTask, 0, 1000);
			}
		}
	}

	/**
	 * Initialised at construction so the cancel calls in refreshGoods, showPriceHistory and
	 * onDestroy have an object before any countdown exists.
	 */
	Timer countdownTimer = new Timer();
	private long remainingSeconds;
	/**
	 * Tick task that counts down and stops at zero without reloading; showPriceHistory replaces it
	 * with its own task before scheduling.
	 */
	TimerTask countdownTask = new TimerTask() {
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					remainingSeconds--;
					long hours = remainingSeconds / 60 / 60;
					long minutes = (remainingSeconds / 60) % 60;
					if (hours == 0 && minutes == 0) {
						timeRestText.setText("一分钟内");
					} else {
						timeRestText.setText(hours + "小时" + minutes + "分");
					}
					if (remainingSeconds < 0) {
						countdownTimer.cancel();
						timeRestText.setText("一分钟内");
					}
				}
			});

		}
	};

	/**
	 * Seconds left until the current price interval ends: the interval starts at the last interval
	 * time, or at the add time when there is none, and lasts intervalTime seconds.
	 */
	private long computeRemainingSeconds() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long result = 0;
		long lastPriceEndTime = 0;
		if (goods.getLastIntervalTime() == null) {
			String lastIntervalTime = goods.getAddTime();
			Integer intervalTime = goods.getIntervalTime();

			try {
				Date date = simpleDateFormat.parse(lastIntervalTime);
				// With intervalTime 3600 and a start 3510 seconds ago, the end lies 90,000 ms
				// ahead of now, giving 90.
				lastPriceEndTime = date.getTime() + intervalTime.longValue() * 1000L;
				Date now = new Date(System.currentTimeMillis());
				long nowSecond = now.getTime();
				Long diff = new Long(lastPriceEndTime) - new Long(nowSecond);
				// Long division truncates toward zero, so 1500 ms left gives 1 and 1500 ms overdue
				// gives -1. Any parse or null failure returns 0, which starts no countdown.
				result = diff / 1000;
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
		} else {
			String lastIntervalTime = goods.getLastIntervalTime();
			Integer intervalTime = goods.getIntervalTime();

			try {
				Date date = simpleDateFormat.parse(lastIntervalTime);
				lastPriceEndTime = date.getTime() + intervalTime.longValue() * 1000L;
				Date now = new Date(System.currentTimeMillis());
				long nowSecond = now.getTime();
				Long diff = new Long(lastPriceEndTime) - new Long(nowSecond);
				result = diff / 1000;
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Statuses 1, 2, 3 and 5 each get their own footer; any other value leaves the footer as laid
	 * out.
	 */
	private void showStatusButtons() {
		/**
		 * status: 1=出售中(未售出)，2=已售出，3=已结束，5=已删除
		 */
		int status = goods.getStatus();
		switch (status) {
		case 1:// 未售出
			showOnSaleButtons();
			break;
		case 3:// 已结束
			showEndedButtons();
			break;
		case 2:// 已售出
			showSoldButtons();
			break;
		case 5:// 已删除
			normalFooterLayout.setVisibility(View.GONE);
			deletedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Ended goods: nothing changes for logged-out users. The seller sees the stopped footer with
	 * edit and delete, while other users see the buyer footer, whose cancel-follow shows only when
	 * isCollect is 2 or 4.
	 */
	private void showEndedButtons() {
		if (!AccountAppUtil.isLogin()) {
			return;
		}

		if (AccountAppUtil.getToken().getUserId().intValue() == goods.getUserId().intValue()) {
			normalFooterLayout.setVisibility(View.GONE);
			sellerStoppedLayout.setVisibility(View.VISIBLE);
		} else {
			normalFooterLayout.setVisibility(View.INVISIBLE);
			buyerStoppedLayout.setVisibility(View.VISIBLE);
			if (goods.getIsCollect() != null && (goods.getIsCollect() == 2 || goods.getIsCollect() == 4)) {
				priceStoppedCancelConcernText.setVisibility(View.VISIBLE);
			} else {
				priceStoppedCancelConcernText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sold goods: the seller or a user with an order for it sees the view-order entry; everyone
	 * else sees the sold label, plus cancel-follow when isCollect is 2 or 4.
	 */
	private void showSoldButtons() {
		if (!AccountAppUtil.isLogin()) {
			normalFooterLayout.setVisibility(View.INVISIBLE);
			alreadySoldText.setVisibility(View.VISIBLE);
		} else if (AccountAppUtil.getToken().getUserId().intValue() == goods
				.getUserId().intValue()
				|| goods.getOrderId() != null) {
			normalFooterLayout.setVisibility(View.INVISIBLE);
			lookOrderText.setVisibility(View.VISIBLE);
		} else {
			normalFooterLayout.setVisibility(View.INVISIBLE);
			alreadySoldText.setVisibility(View.VISIBLE);
			if (goods.getIsCollect() != null) {
				if (goods.getIsCollect() == 2
						|| goods.getIsCollect() == 4) {
					alreadySoldCancelConcernText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * On-sale goods: the seller gets edit and delete instead of buy and follow; another user who
	 * already follows (isCollect 2 or 4) gets cancel-follow instead of follow. Logged-out users
	 * keep the defaults.
	 */
	private void showOnSaleButtons() {

		if (!AccountAppUtil.isLogin()) {
			return;
		}

		if (AccountAppUtil.getToken().getUserId().intValue() == goods.getUserId().intValue()) {
			editText.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.GONE);
			followText.setVisibility(View.GONE);
		} else {
			if (goods.getIsCollect() != null
					&& (goods.getIsCollect() == 2 || goods.getIsCollect() == 4)) {
				cancelConcernText.setVisibility(View.VISIBLE);
				followText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Applies only to type 1 goods on sale when a user is logged in. The seller gets edit instead
	 * of bargain; other users get the bargain button unless one of their bargains has status 1.
	 */
	private void showBargainButton() {
		if (type != 1 || goods.getStatus() != 1
				|| !AccountAppUtil.isLogin()) {
			return;
		}

		if (AccountAppUtil.getToken().getUserId().intValue() == goods.getUserId().intValue()) {
			bargainButton.setVisibility(View.INVISIBLE);
			editText.setVisibility(View.VISIBLE);
		} else {
			// 不是我的商品
			List<BargainDto> bargainDtos = goods.getBargainDtos();
			if (bargainDtos != null && bargainDtos.size() > 0) {
				// 出过价
				bargainButton.setVisibility(View.VISIBLE);
				cancelBargainText.setVisibility(View.INVISIBLE);
				// The loop does not stop at the first match; any bargain with status 1 leaves the
				// cancel text showing.
				for (BargainDto bargainDto : bargainDtos) {
					if (bargainDto.getStatus() == 1) {// 出价中
						bargainButton.setVisibility(View.INVISIBLE);
						cancelBargainText.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// 没有出过价
				bargainButton.setVisibility(View.VISIBLE);
				cancelBargainText.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Bargain list for a logged-in user: the seller sees the owner view, everyone else the
	 * other-user view. A null list or no login shows nothing.
	 */
	private void showBargains() {

		if (goods.getBargainDtos() == null) {
			return;
		}
		if (AccountAppUtil.isLogin()) {
			if (AccountAppUtil.getToken().getUserId()
					.intValue() == goods.getUserId().intValue()) {
				// 我的商品
				showOwnBargains();
			} else {// 不是我的商品
				showOtherBargains();
			}
		}

	}

	/**
	 * Non-seller view of the bargains: the adapter gets false, the seller id and -1 in place of a
	 * status, and is filled only when there is at least one bargain.
	 */
	private void showOtherBargains() {
		bargainAdapter = new BargainListAdapter(MallGoodsInfoActivity.this,
				false, userId, -1);
		bargainRecycler.setAdapter(bargainAdapter);

		List<BargainDto> bargainDtos = goods.getBargainDtos();
		if (bargainDtos != null && bargainDtos.size() > 0) {
			bargainAdapter.setListAll(goods.getBargainDtos());
		}

	}

	/**
	 * A REFRESH_GOODSINFO broadcast triggers a silent reload through refreshGoods.
	 */
	private class MyRefreshBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("REFRESH_GOODSINFO".equals(action)) {
				refreshGoods();
			}
		}
	}

	/**
	 * A BARGAIN_CHANGE broadcast reloads the goods with the progress display, only for a logged-in
	 * user; a failure there closes the screen, as loadGoodsInfo does.
	 */
	private class MyBargainChangeBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BARGAIN_CHANGE".equals(action)) {
				if (AccountAppUtil.isLogin()) {
					AccountAppUtil.forceGetLoginUser(MallGoodsInfoActivity.this, new OnAppResultCallback() {
						public void onUserResult(UserDto userDto) {
							if (userDto != null) {
								loadGoodsInfo(goodsId, userDto.getToken());
							}
						}

						@Override
						public void onAppResult(Object result) {
							onUserResult((UserDto) result);
						}
					});
				}
			}
		}
	}

	/**
	 * A CANCEL_IDENTIFY broadcast passes its ORDER_ID extra to cancelIdentify; when the extra is
	 * missing, -1 is sent.
	 */
	private class MyCancelidentifyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("CANCEL_IDENTIFY".equals(action)) {
				int orderId = intent.getIntExtra("ORDER_ID", -1);
				cancelIdentify(orderId);
			}
		}

	}

}
