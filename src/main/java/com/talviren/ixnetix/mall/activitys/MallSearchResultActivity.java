/*
 * Shows search results either as a two-column goods grid under a three-panel filter drop-down
 * (sort list, price range, quality choices), or, when the SEARCH_TYPE extra is 2, as a vertical
 * shop list with the menu hidden. onCreate reads the intent extras and sets up one of the two
 * modes. Every fetch goes through loadGoods or loadShops, which ask UserHttpHelper for one page.
 * On success they replace the list on refresh or append to it on load-more, and the shared pageNo
 * tracks the last page held. The filter panels only change the shared sort, price and quality
 * fields; a confirm or cancel button then reruns a goods refresh from page 0.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.SpaceItemDecoration;
import com.talviren.ixnetix.mall.adapters.GrideGoodsAdapter;
import com.talviren.ixnetix.mall.adapters.ListDropDownAdapter;
import com.talviren.ixnetix.mall.adapters.MallPersonalstoreAdapter;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.ShopDto;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;
import com.yyydjk.library.DropDownMenu;
import com.zhouyou.recyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MallSearchResultActivity extends BaseActivity {

    /**
     * Hold the rows shown by each adapter. A refresh replaces the list with the response's own
     * list and a load-more appends to it, so the adapter is always handed the whole accumulated
     * list.
     */
    private List<GoodsDto> goodsList = new ArrayList<>();
    private List<ShopDto> shopList = new ArrayList<>();

    private XRecyclerView recyclerView;
    private GrideGoodsAdapter goodsAdapter;
    private MallPersonalstoreAdapter storeAdapter;

    /**
     * Tab titles for the drop-down menu, matched by position to popupViews: sort list, price
     * panel, quality panel.
     */
    private String[] tabTitles = {"综合", "价格", "品质"};
    /**
     * Rows of the sort list. Picking row i sets sortType to i + 1, so the first row gives 1, which
     * is also the initial value of sortType.
     */
    private String[] sortOptions = {"综合排序", "信用排序", "价格升序", "价格降序", "时间升序", "时间降序"};

    private DropDownMenu dropDownMenu;

    private EditText minPriceEdit;
    private EditText maxPriceEdit;

    private TextView priceCancel;
    private TextView priceConfirm;
    private TextView qualityConfirm;

    private ImageView clearPriceIcon;


    private TextView qualityCancel;
    private TextView identifyStoreView;
    private TextView officialStoreView;
    private TextView highCredibilityView;

    private TextView sumConfirm;
    private TextView sumCancel;
    private ListView dropDownList;
    private ListDropDownAdapter dropDownAdapter;

    /**
     * Panel views handed to the drop-down menu; their order must match tabTitles.
     */
    private List<View> popupViews = new ArrayList<>();

    /**
     * Index of the last page held in the list. A refresh asks for page 0 and resets it to 0. A
     * load-more asks for pageNo + 1 and advances it only after success, so a failed load-more asks
     * for the same page next time.
     */
    private int pageNo = 0;
    /**
     * A response shorter than this is taken as the last page: for example, 7 rows out of 10 turns
     * load-more off.
     */
    private int pageSize = 10;

    private String searchText;
    /**
     * Read from the SEARCH_TYPE extra, -1 when absent. The value 2 selects shop mode and any other
     * value selects goods mode, where searchType + 1 goes to the request and the grid adapter (an
     * absent extra gives 0).
     */
    private int searchType;

    private TitleBar titleBar;
    private FYTextView titleText;


    private ImageView noDataImage;
    private ImageView errorImage;
    /**
     * Sort code sent with goods requests; -1 means no sort and is sent as null.
     */
    int sortType = 1;
    /**
     * Confirmed price bounds, null for no bound. Only the price confirm button sets them, and each
     * cancel button clears both.
     */
    Double minPrice = null;
    Double maxPrice = null;
    int reservedCount = 0;
    /**
     * 0 means no quality filter and is sent as null. The values 1, 2 and 3 are set by the
     * identify, official and high-credibility views.
     */
    private int qualityType = 0;
    /**
     * Category ids from the CATEGORY_IDS extra. When present they are sent as definedType, and the
     * search text is then not sent.
     */
    private int[] categoryIds;
    private String categoryName;

    /**
     * Shop mode's first load, run as a refresh of page 0.
     */
    private void refreshShops() {
        loadShops(true);
    }

    // Hides the soft keyboard when a touch lands outside the focused input field.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press starts the check; moves and releases pass straight through. The event is
        // always dispatched normally afterwards, so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null token does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it
     * explicitly.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fetches one page of shops matching searchText: page 0 for a refresh, or the page after
     * pageNo for a load-more. The local pageNo shadows the field, which the success handler
     * updates through the outer-class reference.
     */
    private void loadShops(final boolean isRefresh) {
        final UserHttpHelper helper = UserHttpHelper.getInstance(this);
        int pageNo = isRefresh ? 0 : this.pageNo + 1;
        helper.getShopList(searchText, pageNo, pageSize, null, new BaseHttpCallBack<ShopListResponse>(ShopListResponse.class, this) {
            @Override
            public void onStarted() {
                super.onStarted();
                setShowProgress(false);
            }
            @Override
            public void onHttpFinish() {
                super.onHttpFinish();
                if (isRefresh) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onResultSuccess(Object rawResponse, ShopListResponse response) {
                super.onResultSuccess(rawResponse, response);
                List<ShopDto> shops = response.getData();
                // Load-more stays on only while full pages come back: 10 rows out of 10 keeps it
                // on, while 7 turns it off.
                if (shops.size() < pageSize) {
                    recyclerView.setLoadingMoreEnabled(false);
                } else {
                    recyclerView.setLoadingMoreEnabled(true);
                }

                // A refresh resets pageNo, replaces the list and picks which of the list, the
                // no-data image or the error image is visible. An empty first page shows the
                // no-data image.
                if (isRefresh) {
                    MallSearchResultActivity.this.pageNo = 0;
                    shopList = shops;
                    storeAdapter.setListAll(shopList);
                    if (shops.size() == 0) {
                        recyclerView.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                        noDataImage.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.INVISIBLE);
                        errorImage.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // A short page also marks the footer as having nothing more; the rows are
                    // still appended below.
                    if (shops.size() < pageSize) {
                        recyclerView.setNoMore(true);
                    }
                    MallSearchResultActivity.this.pageNo++;
                    shopList.addAll(shops);
                    storeAdapter.setListAll(shopList);
                }
            }

            @Override
            public void onResultFail(Object rawResponse, ShopListResponse response) {
                super.onResultFail(rawResponse, response);
                // Only a refresh switches to the error image. A failed load-more leaves the shown
                // rows and pageNo unchanged.
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback) {
                super.onError(error, isOnCallback);
                // Handled the same way as a failed result: the error image replaces the list only
                // on a refresh.
                if (isRefresh) {
                    errorImage.setVisibility(View.VISIBLE);
                    noDataImage.setVisibility(View.INVISIBLE);
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Fetches one page of goods using the shared filter fields. definedName is sent only when
     * definedType is null, so a category search sends the ids and no text. Paging, list handling
     * and image switching follow the same rules as loadShops.
     */
    private void loadGoods(final boolean isRefresh, String definedName, int definedType[]) {
        // Price bounds are the confirmed fields, so a load-more uses the same bounds as the
        // refresh before it. A null field sends null for that bound.
        Double minPrice = this.minPrice;
        Double maxPrice = this.maxPrice;
        // A qualityType of 0 becomes null so that no quality filter is sent; a value of 2, for
        // example, is sent as 2.
        Integer qualityType = null;
        if (this.qualityType != 0) {
            qualityType = this.qualityType;
        }

        final UserHttpHelper helper = UserHttpHelper.getInstance(this);
        int pageNo = isRefresh ? 0 : this.pageNo + 1;
        // A sortType of -1 (no sort chosen) is sent as null. Other values pass through, so picking
        // the third sort row sends 3.
        Integer sortType = this.sortType == -1 ? null : this.sortType;

        helper.getGoodsList(searchType + 1, null, null, 1, pageNo, pageSize,
                definedType == null ? definedName : null, sortType, minPrice,
                maxPrice, qualityType, definedType, new BaseHttpCallBack<GoodsListResponse>(GoodsListResponse.class, this) {
                    @Override
                    public void onStarted() {
                        super.onStarted();
                    }
                    @Override
                    public void onHttpFinish() {
                        super.onHttpFinish();
                        if (isRefresh) {
                            recyclerView.refreshComplete();
                        } else {
                            recyclerView.loadMoreComplete();
                        }
                    }

                    @Override
                    public void onResultSuccess(Object rawResponse, GoodsListResponse response) {
                        super.onResultSuccess(rawResponse, response);

                        List<GoodsDto> goods = response.getData();

                        // Same page-size rule as for shops: a page shorter than pageSize turns
                        // load-more off.
                        if (goods.size() < pageSize) {
                            recyclerView.setLoadingMoreEnabled(false);
                        } else {
                            recyclerView.setLoadingMoreEnabled(true);
                        }


                        // A refresh resets pageNo and replaces the list, then shows the no-data
                        // image for an empty result or the list otherwise.
                        if (isRefresh) {
                            MallSearchResultActivity.this.pageNo = 0;
                            goodsList = goods;
                            goodsAdapter.setListAll(goodsList);

                            if (goods.size() == 0) {
                                recyclerView.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.INVISIBLE);
                                errorImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (goods.size() < pageSize) {
                                recyclerView.setNoMore(true);
                            }
                            MallSearchResultActivity.this.pageNo++;
                            goodsList.addAll(goods);
                            goodsAdapter.setListAll(goodsList);
                        }
                    }

                    @Override
                    public void onResultFail(Object rawResponse, GoodsListResponse response) {
                        super.onResultFail(rawResponse, response);
                        // Failures switch to the error image only on a refresh. A failed load-more
                        // keeps the list and pageNo as they were.
                        if (isRefresh) {

                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable error, boolean isOnCallback) {
                        super.onError(error, isOnCallback);
                        if (isRefresh) {
                            errorImage.setVisibility(View.VISIBLE);
                            noDataImage.setVisibility(View.INVISIBLE);
                            recyclerView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }

    /**
     * Returns true only when the focused view is an EditText and the touch point lies outside its
     * bounds in window coordinates. Any other focused view, or none, returns false, so the
     * keyboard is left alone.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && (view instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside. For a
            // field at left 20 with width 300, x from 21 to 319 is inside, while x = 320 hides the
            // keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * Sets up the recycler found by findViews as a vertical shop list. Pull-to-refresh reloads
     * page 0, and reaching the end loads the next page.
     */
    private void setupShopList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("拼命加载中", "已经全部");

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadShops(true);
            }

            @Override
            public void onLoadMore() {
                loadShops(false);
            }
        });

        storeAdapter = new MallPersonalstoreAdapter(this);
        recyclerView.setAdapter(storeAdapter);
    }

    /**
     * Wires the filter panels that initPopupViews creates. In shop mode those views are never
     * created, so the early return keeps these calls away from null fields.
     */
    private void bindListeners() {
        if (searchType == 2) {
            return;
        }
        // Each of the three cancel buttons resets every filter, not only its own panel. It clears
        // the sort row, both price fields and bounds, and the quality choice, then closes the menu
        // and refreshes from page 0.
        sumCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownAdapter.setSelectedPosition(-1);
                sortType = -1;
                minPriceEdit.setText("");
                maxPriceEdit.setText("");
                minPrice = null;
                maxPrice = null;

                officialStoreView.setTextColor(Color.parseColor("#000000"));
                highCredibilityView.setTextColor(Color.parseColor("#000000"));
                identifyStoreView.setTextColor(Color.parseColor("#000000"));

                officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                qualityType = 0;
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);
            }
        });

        // Same full reset as the sort list's cancel.
        priceCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownAdapter.setSelectedPosition(-1);
                sortType = -1;
                minPriceEdit.setText("");
                maxPriceEdit.setText("");
                minPrice = null;
                maxPrice = null;

                officialStoreView.setTextColor(Color.parseColor("#000000"));
                highCredibilityView.setTextColor(Color.parseColor("#000000"));
                identifyStoreView.setTextColor(Color.parseColor("#000000"));

                officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                qualityType = 0;
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);
            }
        });

        // Same full reset as the other two cancel buttons.
        qualityCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownAdapter.setSelectedPosition(-1);
                sortType = -1;
                minPriceEdit.setText("");
                maxPriceEdit.setText("");
                minPrice = null;
                maxPrice = null;

                officialStoreView.setTextColor(Color.parseColor("#000000"));
                highCredibilityView.setTextColor(Color.parseColor("#000000"));
                identifyStoreView.setTextColor(Color.parseColor("#000000"));

                officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                qualityType = 0;
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);
            }
        });


        // Clears only the text. minPrice and maxPrice keep their confirmed values until the price
        // confirm or a cancel changes them.
        clearPriceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minPriceEdit.setText("");
                maxPriceEdit.setText("");
            }
        });

        // Tapping the highlighted row deselects it and sets sortType to -1. Tapping another row
        // selects it with sortType = position + 1, so row 4 gives 5. Nothing loads until a confirm
        // or cancel button is pressed.
        dropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (dropDownAdapter.getSelectedPosition() == i) {
                    dropDownAdapter.setSelectedPosition(-1);
                    sortType = -1;
                } else {
                    dropDownAdapter.setSelectedPosition(i);
                    sortType = i + 1;
                }
            }
        });

        // Closes the menu and refreshes with all current filters, including a quality choice not
        // yet confirmed in its own panel.
        sumConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);
            }
        });

        // Sets the bounds only when both fields hold numbers that parse. An empty or unparsable
        // field makes it return with the menu still open and the old bounds kept.
        priceConfirm.setOnClickListener(new View.OnClickListener() {

            private Double minValue;
            private Double maxValue;

            @Override
            public void onClick(View view) {
                String rawMinPrice = minPriceEdit.getText().toString().trim();
                String rawMaxPrice = maxPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(rawMinPrice)) {
                    return;
                }
                if (TextUtils.isEmpty(rawMaxPrice)) {
                    return;
                }
                // Both values are parsed before either bound is assigned, so a bad max value
                // leaves both previous bounds untouched. For example, "10" and "50" give 10.0 and
                // 50.0.
                try {
                    minValue = Double.parseDouble(rawMinPrice);
                    maxValue = Double.parseDouble(rawMaxPrice);
                } catch (Exception e) {
                    return;
                }
                minPrice = minValue;
                maxPrice = maxValue;
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);

            }
        });


        // The three quality views act like radio buttons that can be turned off. Tapping the
        // active one returns all three to the normal look and sets 0. Tapping another first resets
        // all three, then highlights itself. The choice is only sent when a confirm is pressed.
        identifyStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qualityType == 1) {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                    qualityType = 0;
                } else {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    // Overrides the reset just above, so only this view shows the selected look.
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_selected));
                    identifyStoreView.setTextColor(getResources().getColor(R.color.white));
                    qualityType = 1;
                }
            }
        });

        // Code 2, with the same toggle rules as identifyStoreView.
        officialStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qualityType == 2) {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                    qualityType = 0;
                } else {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_selected));
                    officialStoreView.setTextColor(getResources().getColor(R.color.white));
                    qualityType = 2;
                }
            }
        });

        // Code 3, with the same toggle rules as the other two quality views.
        highCredibilityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (qualityType == 3) {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));

                    qualityType = 0;
                } else {
                    officialStoreView.setTextColor(Color.parseColor("#000000"));
                    highCredibilityView.setTextColor(Color.parseColor("#000000"));
                    identifyStoreView.setTextColor(Color.parseColor("#000000"));

                    officialStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    identifyStoreView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_normal));
                    highCredibilityView.setBackground(getResources().getDrawable(R.drawable.quality_select_back_selected));
                    highCredibilityView.setTextColor(getResources().getColor(R.color.white));
                    qualityType = 3;
                }
            }
        });
        // Closes the menu and refreshes with all current filters, including a sort row picked but
        // not confirmed.
        qualityConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dropDownMenu.closeMenu();
                loadGoods(true, searchText, categoryIds);
            }
        });
    }

    /**
     * Inflates the three filter panels, adds them to popupViews in tab order and hands them to the
     * drop-down menu, with a new full-size XRecyclerView as the content. That new recycler
     * replaces the one found by findViews, so setupGoodsList must run afterwards to configure the
     * one actually shown.
     */
    private void initPopupViews() {
        View priceView = LayoutInflater.from(this).inflate(R.layout.layout_goods_selector_price, null);
        priceCancel = (TextView) priceView.findViewById(R.id.pricce_view_cancel);
        minPriceEdit = (EditText) priceView.findViewById(R.id.pricce_view_et_minprice);
        maxPriceEdit = (EditText) priceView.findViewById(R.id.pricce_view_et_maxprice);
        priceConfirm = (TextView) priceView.findViewById(R.id.pricce_view_confirm);
        clearPriceIcon = (ImageView) priceView.findViewById(R.id.pricce_view_iv_clearprice);

        View qualityView = LayoutInflater.from(this).inflate(R.layout.layout_goods_selector_qulitity, null);
        qualityCancel = (TextView) qualityView.findViewById(R.id.layout_qulity_tv_cancel);
        identifyStoreView = (TextView) qualityView.findViewById(R.id.layout_qulity_tv_identify_store);
        officialStoreView = (TextView) qualityView.findViewById(R.id.layout_qulity_tv_officialconfirmreal_store);
        highCredibilityView = (TextView) qualityView.findViewById(R.id.layout_qulity_tv_highcridibility_store);
        qualityConfirm = (TextView) qualityView.findViewById(R.id.layout_qulity_tv_confirm);


        dropDownList = new ListView(this);
        dropDownAdapter = new ListDropDownAdapter(this, Arrays.asList(sortOptions));
        dropDownList.setDividerHeight(0);
        dropDownList.setAdapter(dropDownAdapter);
        View sumFootView = LayoutInflater.from(this).inflate(R.layout.layout_goods_selector_sum_foot, null);
        sumConfirm = (TextView) sumFootView.findViewById(R.id.selector_sum_confirm);
        sumCancel = (TextView) sumFootView.findViewById(R.id.selector_sum_cancel);
        // The sort list's confirm and cancel buttons sit in its footer, below the six sort rows.
        dropDownList.addFooterView(sumFootView);

        popupViews.add(dropDownList);
        popupViews.add(priceView);
        popupViews.add(qualityView);

        recyclerView = new XRecyclerView(this);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        dropDownMenu.setDropDownMenu(Arrays.asList(tabTitles), popupViews, recyclerView);
    }

    /**
     * For a category search the title switches from the search text to the category name; the
     * method then loads page 0.
     */
    private void loadInitialGoods() {
        if (categoryIds != null) {
            titleText.setText(categoryName);
        }
        loadGoods(true, searchText, categoryIds);
    }

    /**
     * Sets up the recycler as a two-column grid with spacing taken from a dimension resource.
     * Pull-to-refresh reloads page 0, and scrolling to the end loads the next page with the same
     * filters.
     */
    private void setupGoodsList() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLoadingMoreProgressStyle(0);
        recyclerView.setFootViewText("拼命加载中", "已经全部");

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadGoods(true, searchText, categoryIds);
            }

            @Override
            public void onLoadMore() {
                loadGoods(false, searchText, categoryIds);

            }
        });

        goodsAdapter = new GrideGoodsAdapter(this, searchType + 1);
        recyclerView.setAdapter(goodsAdapter);
        // The adapter starts with the still-empty list; the first load then replaces it.
        goodsAdapter.setListAll(goodsList);

        int spacingInPixels = this.getResources().getDimensionPixelSize(R.dimen.gride_margin);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
    }

    /**
     * Looks up views in the content layout, so it must run after setContentView.
     */
    private void findViews() {
        recyclerView = (XRecyclerView) findViewById(R.id.activity_mall_search_result_recyler);
        dropDownMenu = (DropDownMenu) findViewById(R.id.activity_mall_search_reault_dropDownMenu);
        titleBar = (TitleBar) findViewById(R.id.activity_search_result_titlebar);
        titleText = titleBar.getTitleTextView();
        noDataImage = (ImageView) findViewById(R.id.activity_mall_search_result_nodata_img);
        errorImage = (ImageView) findViewById(R.id.activity_mall_search_result_iv_errorview);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search_result);

        findViews();

        Intent intent = getIntent();
        searchText = intent.getStringExtra("SEARCH_TEXT");
        if (searchText != null) {
            // The search text is shown in quotation marks as the title; loadInitialGoods may later
            // replace it with a category name.
            titleText.setText("“" + searchText + "”");
        }

        categoryIds = intent.getIntArrayExtra("CATEGORY_IDS");
        categoryName = intent.getStringExtra("CATEGORY_NAME");
        searchType = intent.getIntExtra("SEARCH_TYPE", -1);

        // Any value but 2, including an absent extra, selects goods mode.
        if (searchType != 2) {
            initPopupViews();
            setupGoodsList();
            loadInitialGoods();
        } else {
            dropDownMenu.setVisibility(View.GONE);
            setupShopList();
            refreshShops();
        }

        bindListeners();

    }
}
