/*
 * Shows a paged two-column grid of goods in one of two modes, picked by the "BUNDLE" argument:
 * "MALL" (fragmentType 1) or "RUSH_TO_BUY" (fragmentType 2). A full-screen quick-sort popup lets
 * the user narrow the list. onCreateView sets up the views, registers four local broadcast
 * receivers and holds back the first fetch until the page is visible. loadGoods then handles
 * refresh and load-more, using pageIndex and the applied filter fields sortType, categoryIds,
 * minPrice and maxPrice. The popup edits pending choices, and only its confirm button copies them
 * into those filter fields and reloads, while broadcasts either reload the list or patch single
 * rows in rush-to-buy mode.
 */
package com.talviren.ixnetix.mall.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.mall.adapters.MallMallQuickSearchCategoryAdapter;
import com.talviren.ixnetix.mall.adapters.MallMallQuickSearchPriceAdapter;
import com.talviren.ixnetix.mall.adapters.timer.TimerManger;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsCategoryDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.GoodsQuickSearchDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.talviren.ixnetix.rpc.response.QuickSearchPriceListResponse;
import com.talviren.ixnetix.rpc.response.SortListResponse;
import com.ixnetix.lib.basic.BaseFragment;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.XRecyclerView;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class MallMallFragment extends BaseFragment
{

	private XRecyclerView goodsRecyclerView;
	private ImageView changeButton;
	private RelativeLayout containerLayout;
	private GrideGoodsAdapter goodsAdapter;
	/**
	 * Rows shown by goodsAdapter. A refresh replaces this list with the response list, and
	 * load-more extends it. The rush-to-buy receivers read its size for their bounds checks.
	 */
	private List<GoodsDto> goodsList = new ArrayList<GoodsDto>();
	/**
	 * Last page asked for by load-more, reset to 0 by each successful refresh. It is
	 * pre-incremented before a load-more request and decremented again when that page fails or
	 * comes back empty. pageSize also serves as the threshold: any page shorter than it ends
	 * load-more.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	int fragmentType = 0;// 1 = MALL, 2 = RUSH_TO_BUY
	/**
	 * Pending sort choice inside the popup, with at most one flag true after any click; flag n
	 * becomes sort type n on confirm. All five are cleared each time the popup opens and then
	 * re-seeded from sortType.
	 */
	boolean sortChecked1 = false, sortChecked2 = false, sortChecked3 = false, sortChecked4 = false,
			sortChecked5 = false;
	private LocalBroadcastManager localBroadcastManager;
	private MyBroadcastReceiver deleteGoodsReceiver;
	private GoodsListChangeBrocastReciever goodsListChangeReceiver;
	private RushtobuyItemChangeBrocastReciever rushtobuyItemChangeReceiver;
	private RushtobuyRemoveBrocastReciever rushtobuyRemoveReceiver;
	/**
	 * A new window is built on every opening. The async option loaders check isShowing before
	 * touching the adapters that belong to it.
	 */
	private PopupWindow quickSortWindow;
	private MallMallQuickSearchPriceAdapter priceAdapter;
	private MallMallQuickSearchCategoryAdapter categoryAdapter;
	/**
	 * Cached option lists for the popup. They are replaced only by non-empty server replies, and
	 * requested again when the popup is opened while they are still empty.
	 */
	private ArrayList<GoodsQuickSearchDto> quickSearchList;
	private ArrayList<GoodsCategoryDto> categoryList;
	/**
	 * Filter passed to every loadGoods call, where null means no constraint. Only the popup's
	 * confirm button writes these four fields, and it replaces all of them together.
	 */
	private Integer sortType = null;
	private int[] categoryIds = null;
	private Double minPrice = null;
	private Double maxPrice = null;
	/**
	 * Price row chosen in the popup, or null for none. Each new price adapter gets its highlight
	 * from this value. It is updated on every click, not only on confirm.
	 */
	private Integer selectedPriceIndex = null;
	private ImageView noDataImage;
	private ImageView errorImage;
	/**
	 * Set once the views exist, so the first fetch runs exactly once. It runs either right away in
	 * onCreateView or later from setUserVisibleHint.
	 */
	private boolean pendingLoad = false;
	/**
	 * Selected category rows, stored as their adapter positions in string form such as "0" and
	 * "3". They are mapped to category ids only on confirm. The list is kept across popup openings
	 * and passed to each new category adapter.
	 */
	private ArrayList<String> selectedCategories = new ArrayList<String>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.fragment_mall_mall, container, false);
		// Any value other than "MALL" or "RUSH_TO_BUY" leaves fragmentType at 0. Missing arguments
		// or a missing string throw here, because equals is called on the result.
		String type = getArguments().getString("BUNDLE");
		// The four receivers are registered here and unregistered in onDestroy. Each register
		// method relies on localBroadcastManager being assigned first.
		localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
		registerDeleteGoodsReceiver();
		registerGoodsListChangeReceiver();
		registerRushtobuyItemChangeReceiver();
		registerRushtobuyRemoveReceiver();
		if (type.equals("MALL"))
		{
			fragmentType = 1;
		}
		else if (type.equals("RUSH_TO_BUY"))
		{
			fragmentType = 2;
		}
		
		// findViews must run before setupRecyclerView and initListeners, which use the views it
		// assigns. setupRecyclerView must also come after fragmentType is set, because the goods
		// adapter is built with it.
		findViews(view);
		setupRecyclerView();
		// If the fragment is already visible, the first fetch happens now. Otherwise
		// setUserVisibleHint does it when the page becomes visible, and clearing pendingLoad keeps
		// it to one run.
		pendingLoad = true;
				if(getUserVisibleHint()&&pendingLoad){
					loadInitialData();
					pendingLoad = false;
				}
		initListeners();
		// Only rush-to-buy mode starts the shared timer, and onDestroy resets it under the same
		// condition.
		if (fragmentType == 2)
		{
			TimerManger.getInstance().start();
			
		}
		return view;
		
	}
	
	/**
	 * The no-data image and the error image both act as retry buttons. Each refreshes from page 0
	 * with the current filter. The change button opens the quick-sort popup.
	 */
	private void initListeners()
	{
		noDataImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadGoods(true);
				Log.e("aaa", "重新加载");
			}
		});
		errorImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadGoods(true);
				Log.e("aaa", "重新加载");
			}
		});
		changeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty option lists are fetched on demand, but the popup opens at once. If it is
				// still showing when a loader returns, the loader pushes the result into its
				// adapter.
				if (quickSearchList == null || (quickSearchList != null && quickSearchList.size() == 0))
				{
					loadQuickSearchPrices();
				}
				if (categoryList == null || (categoryList != null && categoryList.size() == 0))
				{
					loadCategories();
				}
				showQuickSortWindow(containerLayout);
			}
			
		});
	}
	
	/**
	 * Builds a fresh popup on every call: a vertical price list, a two-column category grid, five
	 * sort buttons and a confirm button. Choices made here stay pending until confirm writes them
	 * to the filter fields and refreshes the goods.
	 */
	private void showQuickSortWindow(View view)
	{
		
		LinearLayoutManager priceManager = new LinearLayoutManager(getActivity());
		priceManager.setSmoothScrollbarEnabled(true);
		priceManager.setOrientation(LinearLayoutManager.VERTICAL);
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_quicksort_window, null, false);
		RelativeLayout layout = (RelativeLayout) contentView.findViewById(
				R.id.layout_quick_search_rl_containor);
		XRecyclerView priceGridView = (XRecyclerView) contentView.findViewById(
				R.id.mall_quicksear_price_recyler);
		priceGridView.setLoadingMoreEnabled(false);
		priceGridView.setPullRefreshEnabled(false);
		// The new price adapter is filled from the cached price list only when that list is
		// already loaded.
		priceAdapter = new MallMallQuickSearchPriceAdapter(getContext());
		priceGridView.setLayoutManager(priceManager);
		priceGridView.setAdapter(priceAdapter);
		if (quickSearchList != null && quickSearchList.size() > 0)
		{
			priceAdapter.setListAll(quickSearchList);
			priceAdapter.notifyDataSetChanged();
		}
		
		XRecyclerView gridView = (XRecyclerView) contentView.findViewById(
				R.id.mall_quicksear_category_recyler);
		gridView.setLoadingMoreEnabled(false);
		gridView.setPullRefreshEnabled(false);
		GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
		gridView.setLayoutManager(manager);
		// The category adapter starts from the kept selectedCategories, so earlier picks still
		// show when the popup reopens.
		categoryAdapter = new MallMallQuickSearchCategoryAdapter(getContext(), selectedCategories);
		gridView.setAdapter(categoryAdapter);
		if (categoryList != null && categoryList.size() > 0)
		{
			categoryAdapter.setListAll(categoryList);
			categoryAdapter.notifyDataSetChanged();
		}
		
		// Full-screen and focusable. Tapping the root layout of the content dismisses it without
		// applying any pending sort or category choice.
		quickSortWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		quickSortWindow.setBackgroundDrawable(new ColorDrawable(0));
		quickSortWindow.setOutsideTouchable(true);
		quickSortWindow.setTouchable(true);
		quickSortWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quickSortWindow.dismiss();
			}
		});
		// Flags are cleared and then re-seeded from the applied sortType. This means sort clicks
		// made without confirming are dropped the next time the popup opens.
		sortChecked1 = sortChecked2 = sortChecked3 = sortChecked4 = sortChecked5 = false;
		// Restores the price highlight. Since selectedPriceIndex follows every click, this is the
		// last clicked row even if it was never confirmed.
		if (selectedPriceIndex != null)
		{
			priceAdapter.setSelectedPosition(selectedPriceIndex);
		}
		
		categoryAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, Object o, int position)
			{
				
				// Clicking a category toggles its position string. For example, clicking row 2
				// twice first adds "2" and then removes it, and new picks are appended in click
				// order.
				if (selectedCategories != null)
				{
					if (selectedCategories.contains(position + ""))
					{
						selectedCategories.remove(position + "");
					}
					else
					{
						selectedCategories.add(position + "");
					}
				}
				else
				{
					selectedCategories = new ArrayList<>();
					selectedCategories.add(position + "");
				}
				categoryAdapter.setSelected(selectedCategories);
				categoryAdapter.notifyDataSetChanged();
			}
		});
		priceAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, Object o, int position)
			{
				
				// Clicking the selected price row again clears it, with -1 meaning no price
				// filter. Clicking any other row replaces the selection.
				if (priceAdapter.getSelectedPosition() == position)
				{
					priceAdapter.setSelectedPosition(-1);
					selectedPriceIndex = null;
					
				}
				else
				{
					priceAdapter.setSelectedPosition(position);
					selectedPriceIndex = position;
					
				}
				priceAdapter.notifyDataSetChanged();
			}
		});
		
		TextView tvOK = (TextView) contentView.findViewById(
				R.id.quick_search_ensure);
		final TextView sortText1 = (TextView) contentView
				.findViewById(R.id.tv_quicksort1);
		final TextView sortText2 = (TextView) contentView
				.findViewById(R.id.tv_quicksort2);
		final TextView sortText3 = (TextView) contentView
				.findViewById(R.id.tv_quicksort3);
		final TextView sortText4 = (TextView) contentView
				.findViewById(R.id.tv_quicksort4);
		final TextView sortText5 = (TextView) contentView
				.findViewById(R.id.tv_quicksort5);
		
		// Highlights the button that matches the applied sort; values 1 to 5 map to the five
		// buttons in order.
		if (sortType != null)
		{
			if (sortType == 1)
			{
				sortChecked1 = true;
				sortText1
						.setBackground(getResources().getDrawable(R.drawable.circle_white));
				sortText1.setTextColor(getResources().getColor(R.color.black));
			}
			if (sortType == 2)
			{
				sortChecked2 = true;
				sortText2
						.setBackground(getResources().getDrawable(R.drawable.circle_white));
				sortText2.setTextColor(getResources().getColor(R.color.black));
			}
			if (sortType == 3)
			{
				sortChecked3 = true;
				sortText3
						.setBackground(getResources().getDrawable(R.drawable.circle_white));
				sortText3.setTextColor(getResources().getColor(R.color.black));
			}
			if (sortType == 4)
			{
				sortChecked4 = true;
				sortText4
						.setBackground(getResources().getDrawable(R.drawable.circle_white));
				sortText4.setTextColor(getResources().getColor(R.color.black));
			}
			if (sortType == 5)
			{
				sortChecked5 = true;
				sortText5
						.setBackground(getResources().getDrawable(R.drawable.circle_white));
				sortText5.setTextColor(getResources().getColor(R.color.black));
			}
		}
		// Sort options 4 and 5 are offered only in rush-to-buy mode. In mode 0 their visibility is
		// left as inflated.
		if (fragmentType == 1)
		{
			sortText5.setVisibility(View.GONE);
			sortText4.setVisibility(View.GONE);
		}
		else if (fragmentType == 2)
		{
			sortText5.setVisibility(View.VISIBLE);
			sortText4.setVisibility(View.VISIBLE);
		}
		
		// Each sort button toggles its own flag and turns every other button off, so at most one
		// sort is pending. A second click on the same button leaves no sort pending.
		sortText1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				sortChecked1 = !sortChecked1;
				sortChecked2 = sortChecked3 = sortChecked4 = sortChecked5 = false;
				if (sortChecked1)
				{
					sortText1.setBackground(getResources().getDrawable(
							R.drawable.circle_white));
					sortText1.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					sortText1.setBackground(getResources().getDrawable(
							R.drawable.circle_black));
					sortText1.setTextColor(getResources().getColor(R.color.white));
				}
				sortChecked2 = sortChecked3 = sortChecked4 = sortChecked5 = false;
				sortText2.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText2
						.setTextColor(getResources().getColor(R.color.white));
				sortText3.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText3
						.setTextColor(getResources().getColor(R.color.white));
				sortText4.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText4
						.setTextColor(getResources().getColor(R.color.white));
				sortText5.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText5
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		sortText2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				sortChecked2 = !sortChecked2;
				if (sortChecked2)
				{
					sortText2.setBackground(getResources().getDrawable(
							R.drawable.circle_white));
					sortText2.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					sortText2.setBackground(getResources().getDrawable(
							R.drawable.circle_black));
					sortText2.setTextColor(getResources().getColor(R.color.white));
				}
				sortChecked1 = sortChecked3 = sortChecked4 = sortChecked5 = false;
				sortText1.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText1
						.setTextColor(getResources().getColor(R.color.white));
				sortText3.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText3
						.setTextColor(getResources().getColor(R.color.white));
				sortText4.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText4
						.setTextColor(getResources().getColor(R.color.white));
				sortText5.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText5
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		sortText3.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				sortChecked3 = !sortChecked3;
				if (sortChecked3)
				{
					sortText3.setBackground(getResources().getDrawable(
							R.drawable.circle_white));
					sortText3.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					sortText3.setBackground(getResources().getDrawable(
							R.drawable.circle_black));
					sortText3.setTextColor(getResources().getColor(R.color.white));
				}
				sortChecked1 = sortChecked2 = sortChecked4 = sortChecked5 = false;
				sortText1.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText1
						.setTextColor(getResources().getColor(R.color.white));
				sortText2.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText2
						.setTextColor(getResources().getColor(R.color.white));
				sortText4.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText4
						.setTextColor(getResources().getColor(R.color.white));
				sortText5.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText5
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		sortText4.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// this sort option needs a logged-in user
				if (!AccountAppUtil.isLogin())
				{
					// When logged out, the click only starts the login flow and returns with the
					// flag unchanged, so this option needs another tap after login.
					AccountAppUtil.forceGetLoginUser(getContext(), new OnAppResultCallback<UserDto>()
					{
						@Override
						public void onAppResult(UserDto userDto)
						{
						
						
						}
					});
					return;
				}
				sortChecked4 = !sortChecked4;
				if (sortChecked4)
				{
					sortText4.setBackground(getResources().getDrawable(
							R.drawable.circle_white));
					sortText4.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					sortText4.setBackground(getResources().getDrawable(
							R.drawable.circle_black));
					sortText4.setTextColor(getResources().getColor(R.color.white));
				}
				sortChecked1 = sortChecked2 = sortChecked3 = sortChecked5 = false;
				sortText1.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText1
						.setTextColor(getResources().getColor(R.color.white));
				sortText2.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText2
						.setTextColor(getResources().getColor(R.color.white));
				sortText3.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText3
						.setTextColor(getResources().getColor(R.color.white));
				sortText5.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText5
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		sortText5.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				sortChecked5 = !sortChecked5;
				if (sortChecked5)
				{
					sortText5.setBackground(getResources().getDrawable(
							R.drawable.circle_white));
					sortText5.setTextColor(getResources().getColor(R.color.black));
				}
				else
				{
					sortText5.setBackground(getResources().getDrawable(
							R.drawable.circle_black));
					sortText5.setTextColor(getResources().getColor(R.color.white));
				}
				sortChecked1 = sortChecked2 = sortChecked3 = sortChecked4 = false;
				sortText1.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText1
						.setTextColor(getResources().getColor(R.color.white));
				sortText2.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText2
						.setTextColor(getResources().getColor(R.color.white));
				sortText3.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText3
						.setTextColor(getResources().getColor(R.color.white));
				sortText4.setBackground(getResources().getDrawable(
						R.drawable.circle_black));
				sortText4
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		// Builds the filter from the pending state. The first true flag gives the sort number,
		// selected category positions map through categoryList to ids, and the selected price row
		// supplies min and max. Anything left unselected stays null.
		tvOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Integer sort = null;
				int[] checkedCategories = null;
				Double min = null;
				Double max = null;
				if (sortChecked1)
				{
					sort = 1;
				}
				else if (sortChecked2)
				{
					sort = 2;
				}
				else if (sortChecked3)
				{
					sort = 3;
				}
				else if (sortChecked4)
				{
					sort = 4;
				}
				else if (sortChecked5)
				{
					sort = 5;
				}
				if (categoryAdapter.getSelected() != null && categoryAdapter.getSelected().size() > 0)
				{
					ArrayList<String> selected = categoryAdapter.getSelected();
					checkedCategories = new int[selected.size()];
					for (int i = 0; i < selected.size(); i++)
					{
						// Example: selected positions "0" and "3" give an array holding the ids of
						// categoryList.get(0) and categoryList.get(3), in selection order.
						checkedCategories[i] = categoryList.get(Integer.parseInt(selected.get(i))).getCategoryId();
					}
				}
				if (priceAdapter.getSelectedPosition() != -1)
				{
					int position = priceAdapter.getSelectedPosition();
					min = quickSearchList.get(position).getPriceMin().doubleValue();
					max = quickSearchList.get(position).getPriceMax().doubleValue();
				}
				// All four filter fields are replaced together. The list then refreshes from page
				// 0 before the popup closes.
				sortType = sort;
				categoryIds = checkedCategories;
				minPrice = min;
				maxPrice = max;
				loadGoods(true);
				quickSortWindow.dismiss();
				
			}
		});
	}
	
	private void findViews(ViewGroup view)
	{
		goodsRecyclerView = (XRecyclerView) view.findViewById(R.id.recycler_mall_mall);
		changeButton = (ImageView) view.findViewById(R.id.fragment_mall_mall_iv_change);
		containerLayout = (RelativeLayout) view.findViewById(
				R.id.fragment_mallmall_rl_containor);
		noDataImage = (ImageView) view.findViewById(R.id.fragment_mall_mall_nodata_img);
		errorImage = (ImageView) view.findViewById(R.id.fragment_mall_mall_iv_errorview);
	}
	
	private void setupRecyclerView()
	{
		goodsRecyclerView.setRefreshProgressStyle(22);
		goodsRecyclerView.setLoadingMoreProgressStyle(0);
		goodsRecyclerView.setFootViewText(
				"拼命加载中", "已经全部");
		// Pull-to-refresh asks for page 0 and load-more asks for the next page, both with the
		// current filter.
		goodsRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
		{
			@Override
			public void onRefresh()
			{
				loadGoods(true);
				Log.e("aaa", "刷新");
			}
			
			@Override
			public void onLoadMore()
			{
				loadGoods(false);
				Log.e("aaa", "加载更多");
			}
		});
		goodsAdapter = new GrideGoodsAdapter(getContext(), fragmentType);
		goodsRecyclerView.setAdapter(goodsAdapter);
		StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(
				2, StaggeredGridLayoutManager.VERTICAL);
		goodsRecyclerView.setLayoutManager(gridLayoutManager);
	}
	
	/**
	 * Resets the timer only in rush-to-buy mode, matching where onCreateView started it. It then
	 * unregisters the four receivers before the base teardown.
	 */
	@Override
	public void onDestroy()
	{
		if (fragmentType == 2)
		{
			TimerManger.getInstance().reset();
		}
		localBroadcastManager.unregisterReceiver(goodsListChangeReceiver);
		localBroadcastManager.unregisterReceiver(deleteGoodsReceiver);
		localBroadcastManager.unregisterReceiver(rushtobuyItemChangeReceiver);
		localBroadcastManager.unregisterReceiver(rushtobuyRemoveReceiver);
		super.onDestroy();
	}
	
	/**
	 * The initial fetch: the first goods page plus both popup option lists, so the popup usually
	 * opens already filled.
	 */
	private void loadInitialData()
	{
		loadGoods(true);
		Log.e("aaa", fragmentType + "加载数据");
		loadData();
	}
	
	/**
	 * Covers a view created while hidden. pendingLoad is true only after onCreateView, so a
	 * visibility change before the views exist does nothing.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if(pendingLoad&&isVisibleToUser){
			loadInitialData();
			pendingLoad = false;
		}
	}
	
	/**
	 * 加载条目
	 *
	 * @param isFirst
	 *         是否是刷新
	 */
	private void loadGoods(final boolean isFirst)
	{
		// The login token goes to the request only when sort type 4 is applied, matching the login
		// check on that sort button. In every other case null is sent.
		String token = null;
		if (AccountAppUtil.isLogin())
		{
			token = AccountAppUtil.getToken().getToken();
		}
		// A refresh asks for page 0 without touching pageIndex. Load-more pre-increments it, so
		// after a refresh the next load-more asks for page 1, then page 2, and so on.
		UserHttpHelper.getInstance(getContext()).getGoodsList(fragmentType,
				sortType != null && sortType == 4 ? token : null, null, 1, isFirst ? 0 : ++pageIndex,
				pageSize, null, null, minPrice, maxPrice, sortType, categoryIds,
				new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, getContext())
				{
					@Override
					public void onStarted()
					{
						// Turns off the base callback's progress display before its onStarted
						// runs.
						setShowProgress(false);
						super.onStarted();
					}
					
					@Override
					public void onHttpFinish()
					{
						super.onHttpFinish();
						// Stops the indicator that started the request: the pull header on
						// refresh, or the footer on load-more.
						if (isFirst)
						{
							goodsRecyclerView.refreshComplete();
						}
						else
						{
							goodsRecyclerView.loadMoreComplete();
						}
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
						super.onError(ex, isOnCallback);
						// On a refresh, an error hides the list and shows the error image. On
						// load-more, the items already loaded stay visible and pageIndex rolls
						// back so the same page is requested again.
						if (isFirst)
						{
							errorImage.setVisibility(View.VISIBLE);
							noDataImage.setVisibility(View.INVISIBLE);
							goodsRecyclerView.setVisibility(View.INVISIBLE);
						}
						else
						{
							pageIndex -= 1;
						}
					}
					
					@Override
					public void onResultSuccess(Object result, GoodsListResponse response)
					{
						super.onResultSuccess(result, response);
						
						List<GoodsDto> list = response.getData();
						// A page shorter than pageSize is taken as the last one. With pageSize 10,
						// a reply of 7 items turns load-more off, while a full 10 keeps it on.
						if (list.size() < pageSize)
						{
							goodsRecyclerView.setLoadingMoreEnabled(false);
						}
						else
						{
							goodsRecyclerView.setLoadingMoreEnabled(true);
						}
						if (isFirst)
						{
							// A refresh replaces the list and resets paging. An empty reply swaps
							// the grid for the no-data image.
							pageIndex = 0;
							goodsList = list;
							goodsAdapter.setListAll(goodsList);
							if (list.size() == 0)
							{ // 无数据
								
								goodsRecyclerView.setVisibility(View.INVISIBLE);
								errorImage.setVisibility(View.INVISIBLE);
								noDataImage.setVisibility(View.VISIBLE);
							}
							else
							{ // 加载成功
								goodsRecyclerView.setVisibility(View.VISIBLE);
								noDataImage.setVisibility(View.INVISIBLE);
								errorImage.setVisibility(View.INVISIBLE);
							}
						}
						else
						{
							// An empty load-more page rolls pageIndex back, so if page 3 comes
							// back empty the next attempt asks for page 3 again. Any short page
							// also marks the footer as finished.
							if (list.size() == 0)
							{
								pageIndex -= 1;
							}
							if (list.size() < pageSize)
							{
								goodsRecyclerView.setNoMore(true);
							}
							goodsList.addAll(list);
							goodsAdapter.setListAll(goodsList);
						}
					}
					
					@Override
					public void onResultFail(Object result, GoodsListResponse tResult)
					{
						super.onResultFail(result, tResult);
						// Same handling as onError: on refresh, a failure shows the error image;
						// on load-more, it undoes the page increment.
						if (isFirst)
						{
							errorImage.setVisibility(View.VISIBLE);
							noDataImage.setVisibility(View.INVISIBLE);
							goodsRecyclerView.setVisibility(View.INVISIBLE);
						}
						else
						{
							pageIndex -= 1;
						}
					}
				});
	}
	
	private void loadData()
	{
		loadQuickSearchPrices();
		loadCategories();
	}
	
	/**
	 * Only a non-empty reply replaces the cached categories. The new list goes straight into an
	 * open popup's adapter; otherwise the next popup reads it from categoryList.
	 */
	private void loadCategories()
	{
		UserHttpHelper.getInstance(getContext()).getCategoryList(
				new BaseHttpCallBack<SortListResponse>(SortListResponse.class, getContext())
				{
					@Override
					public void onStarted()
					{
						setShowProgress(false);
						super.onStarted();
					}
					
					@Override
					public void onResultSuccess(Object result, SortListResponse tResult)
					{
						ArrayList<GoodsCategoryDto> list = tResult.getData();
						if (list != null && list.size() > 0)
						{
							categoryList = list;
							if (quickSortWindow != null && quickSortWindow.isShowing())
							{
								categoryAdapter.setListAll(categoryList);
							}
						}
					}
				});
	}
	
	private void loadQuickSearchPrices()
	{
		// Caches price ranges the same way loadCategories caches categories. Failures and errors
		// leave quickSearchList as it was.
		UserHttpHelper.getInstance(getContext()).getQuickSearchPriceList(
				new BaseHttpCallBack<QuickSearchPriceListResponse>(
						QuickSearchPriceListResponse.class, getContext())
				{
					@Override
					public void onStarted()
					{
						setShowProgress(false);
						super.onStarted();
					}
					
					@Override
					public void onResultSuccess(Object result,
							QuickSearchPriceListResponse tResult)
					{
						super.onResultSuccess(result, tResult);
						ArrayList<GoodsQuickSearchDto> list = tResult.getData();
						if (list != null && list.size() > 0)
						{
							quickSearchList = list;
							if (quickSortWindow != null && quickSortWindow.isShowing())
							{
								priceAdapter.setListAll(quickSearchList);
							}
						}
					}
					
					@Override
					public void onResultFail(Object result, QuickSearchPriceListResponse tResult)
					{
					
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback)
					{
					}
				});
	}
	
	private void registerDeleteGoodsReceiver()
	{
		deleteGoodsReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter("DELETE_GOODS");
		localBroadcastManager.registerReceiver(deleteGoodsReceiver, filter);
	}
	
	private void registerGoodsListChangeReceiver()
	{
		goodsListChangeReceiver = new GoodsListChangeBrocastReciever();
		IntentFilter filter = new IntentFilter("GOODS_LIST_CHANGE");
		localBroadcastManager.registerReceiver(goodsListChangeReceiver, filter);
	}
	
	private void registerRushtobuyItemChangeReceiver()
	{
		rushtobuyItemChangeReceiver = new RushtobuyItemChangeBrocastReciever();
		IntentFilter filter = new IntentFilter("UPDATE_RUSHTOBUY_ITEM");
		localBroadcastManager.registerReceiver(rushtobuyItemChangeReceiver, filter);
	}
	
	private void registerRushtobuyRemoveReceiver()
	{
		rushtobuyRemoveReceiver = new RushtobuyRemoveBrocastReciever();
		IntentFilter filter = new IntentFilter("REMOVE_RUSHTOBUY_ITEM");
		localBroadcastManager.registerReceiver(rushtobuyRemoveReceiver, filter);
	}
	
	/**
	 * Reloads from page 0 with the current filter whenever "DELETE_GOODS" arrives, in either mode.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("DELETE_GOODS".equals(intent.getAction()))
			{
				loadGoods(true);
			}
		}
	}
	
	/**
	 * Only rush-to-buy mode reacts to "GOODS_LIST_CHANGE", and it does so by reloading from page
	 * 0.
	 */
	private class GoodsListChangeBrocastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if ("GOODS_LIST_CHANGE".equals(intent.getAction()))
			{
				if (fragmentType == 2)
				{
					loadGoods(true);
				}
			}
		}
	}
	
	/**
	 * Replaces one row in place with the serialized GoodsDto carried by the intent. A missing
	 * "POSITION" extra defaults to -1 and is ignored, as is a missing item.
	 */
	private class RushtobuyItemChangeBrocastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String string = intent.getAction();
			int position = intent.getIntExtra("POSITION", -1);
			GoodsDto data = (GoodsDto) intent.getSerializableExtra("GOODS_ITEM");
			if ("UPDATE_RUSHTOBUY_ITEM".equals(string) && fragmentType == 2
					&& goodsAdapter != null)
			{
				// Accepts any position below goodsList.size() other than -1. With 5 rows, position
				// 4 is replaced and position 5 is dropped.
				if (goodsList != null && position != -1 && goodsList.size() >= position + 1)
				{
					if (data != null)
					{
						goodsAdapter.alterObj(position, data);
					}
				}
			}
		}
	}
	
	/**
	 * Removes the row at the broadcast position, using the same bounds check as the update
	 * receiver. The row is removed from the adapter first and then from goodsList, whose size the
	 * next broadcast checks.
	 */
	private class RushtobuyRemoveBrocastReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String string = intent.getAction();
			int position = intent.getIntExtra("POSITION", -1);
			if ("REMOVE_RUSHTOBUY_ITEM".equals(string) && fragmentType == 2
					&& goodsAdapter != null)
			{
				if (goodsList != null && position != -1 && goodsList.size() >= position + 1)
				{
					goodsAdapter.removeToIndex(position);
					goodsList.remove(position);
				}
			}
		}
	}
}
