/*
 * Search entry screen that behaves according to the integer "SEARCH_TYPE" extra: 0 uses the mall
 * history store, 1 the rush-to-buy store, and any other value the store-search history. onCreate
 * reads the type and shows the saved history as tappable tags; except for type 2, it also fetches
 * hot searches from the server. Submitting through the keyboard's search key or the search icon
 * saves the trimmed text to the matching history if it is new, appends a tag and opens
 * MallSearchResultActivity with the text and type. Tapping any tag reruns its search, and the
 * delete control empties the current store along with its tags.
 */
package com.talviren.ixnetix.mall.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talviren.ixnetix.mall.MallRushtobuySearchDao;
import com.talviren.ixnetix.mall.MallSearchDao;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.StoreSearchDao;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.HotSearchDto;
import com.talviren.ixnetix.rpc.model.MallRushtobuySearchDto;
import com.talviren.ixnetix.rpc.model.MallSearchDto;
import com.talviren.ixnetix.rpc.model.StoreSearchDto;
import com.talviren.ixnetix.rpc.response.HotSearchResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public class MallSearchActivity extends BaseActivity {

    /**
     * Stays -1 when the extra is missing. In that case no history is shown, hot searches still
     * load, and new searches are saved to the store-search history.
     */
    private int searchType = -1;
    private TextView cancelText;
    private FlowLayout historyLayout;
    private FlowLayout hotLayout;
    private EditText searchEdit;
    private ImageView searchIcon;
    private TextView hotLabel;
    private LinearLayout deleteHistoryLayout;
    private RelativeLayout searchRoot;

    /**
     * Type 2 skips the network call, and showHistory also hides the hot label for that type.
     */
    private void loadSearchHistory() {
        showHistory();
        if(searchType!= 2) {
            loadHotSearch();
        }
    }

    /**
     * The duplicate check is an exact, case-sensitive match, so "Ring" and "ring" are kept as two
     * entries. On a match nothing is saved and no tag is added.
     */
    private void saveRushtobuyHistory(String text) {
        MallRushtobuySearchDao dao = new MallRushtobuySearchDao(this);
        List<MallRushtobuySearchDto> all = dao.getHistory();
        if (all != null && all.size() > 0) {
            for (MallRushtobuySearchDto searchDto : all) {
                if (searchDto.getSearchText().equals(text)) {
                    return;
                }
            }
        }
        MallRushtobuySearchDto searchDto = new MallRushtobuySearchDto();
        searchDto.setSearchText(text);
        dao.save(searchDto);
        // The new tag is appended straight to the end of the flow layout rather than re-read from
        // the store.
        TextView v = createTagView(text);
        historyLayout.addView(v);
    }

    private void loadHotSearch() {
        // onError is overridden with an empty body, so a failed request just leaves the hot area
        // empty.
        UserHttpHelper.getInstance(this).getHotSearch(new BaseHttpCallBack<HotSearchResponse>(HotSearchResponse.class, this) {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onResultSuccess(Object rawResponse, HotSearchResponse hotsearchResponse) {
                super.onResultSuccess(rawResponse, hotsearchResponse);
                ArrayList<HotSearchDto> searchDtos = hotsearchResponse.getData();
                // A null or empty list adds nothing. Otherwise each name becomes a tag, appended
                // after any tags already present.
                if (searchDtos == null)
                    return;
                if (searchDtos.size() == 0)
                    return;
                for (int i = 0; i < searchDtos.size(); i++) {
                    TextView v = createTagView(searchDtos.get(i).getName());
                    hotLayout.addView(v);
                }
            }
        });
    }

    /**
     * Same rule as the other save methods: an exact match in the store-search history stops here;
     * otherwise the text is saved and shown as a new tag.
     */
    private void saveStoreHistory(String text) {
        StoreSearchDao dao = new StoreSearchDao(this);
        List<StoreSearchDto> all = dao.getAll();
        if (all != null && all.size() > 0) {
            for (StoreSearchDto searchDto : all) {
                if (searchDto.getSearchText().equals(text)) {
                    return;
                }
            }
        }
        StoreSearchDto searchDto = new StoreSearchDto();
        searchDto.setSearchText(text);
        dao.save(searchDto);
        TextView v = createTagView(text);
        historyLayout.addView(v);
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Returning false for any other action lets the
                // default editor behaviour run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    final String key = searchEdit.getText().toString().trim();
                    // Blank or whitespace-only input shows a prompt toast and still consumes the
                    // action, so nothing is saved or opened.
                    if (TextUtils.isEmpty(key)) {
                        ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                        return true;
                    }
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard before the results screen opens.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    //搜索内容
                    Intent intent = new Intent(MallSearchActivity.this, MallSearchResultActivity.class);
                    // History is saved before the results screen starts, so the new tag is already
                    // there when the user comes back.
                    if (searchType == 0) {
                        saveMallHistory(key);
                    } else if (searchType == 1) {
                        saveRushtobuyHistory(key);
                    } else {
                        saveStoreHistory(key);
                    }
                    // The results screen receives the trimmed text and the same type, so it
                    // searches the same kind of items.
                    intent.putExtra("SEARCH_TEXT", key);
                    intent.putExtra("SEARCH_TYPE", searchType);
                    startActivity(intent);
                    LogUtil.d("开始搜索");
                    return true;
                }
                return false;
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks, saving and navigation as the keyboard path, except that the
                // keyboard is not hidden here.
                final String key = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    ToastUtil.show(getApplicationContext(), "请输入搜索内容");
                    return;
                }
                //搜索内容
                Intent intent = new Intent(MallSearchActivity.this, MallSearchResultActivity.class);
                // As with the keyboard's search key, each type saves into its own history.
                if (searchType == 0) {
                    saveMallHistory(key);
                } else if (searchType == 1) {
                    saveRushtobuyHistory(key);
                } else {
                    saveStoreHistory(key);
                }
                intent.putExtra("SEARCH_TEXT", key);
                intent.putExtra("SEARCH_TYPE", searchType);
                startActivity(intent);
            }
        });

        deleteHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mall and rush-to-buy stores are emptied with clearAll and the store-search
                // one with deleteAll. The tags are removed in every case.
                if (searchType == 0) {
                    MallSearchDao mallSearchDao = new MallSearchDao(MallSearchActivity.this);
                    mallSearchDao.clearAll();
                } else if (searchType == 1) {
                    new MallRushtobuySearchDao(MallSearchActivity.this).clearAll();
                }else{
                    StoreSearchDao storeSearchDao = new StoreSearchDao(MallSearchActivity.this);
                    storeSearchDao.deleteAll();
                }
                historyLayout.removeAllViews();
            }
        });

    }

    private void saveMallHistory(String text) {
        MallSearchDao dao = new MallSearchDao(this);
        List<MallSearchDto> all = dao.getAll();
        if (all != null && all.size() > 0) {
            for (MallSearchDto searchDto : all) {
                if (searchDto.getSearchText().equals(text)) {
                    return;
                }
            }
        }
        MallSearchDto searchDto = new MallSearchDto();
        searchDto.setSearchText(text);
        dao.save(searchDto);
        TextView v = createTagView(text);
        historyLayout.addView(v);
    }

    /**
     * Builds a tag with white 14-dip text on the circle_red drawable. Padding and height are given
     * in pixels.
     */
    private TextView createTagView(final String text) {
        TextView tvTag = new TextView(this);
        tvTag.setText(text);
        tvTag.setTextColor(Color.parseColor("#ffffff"));
        tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvTag.setGravity(4);
        tvTag.setBackgroundResource(R.drawable.circle_red);
        tvTag.setPadding(14, 8, 14, 8);
        tvTag.setHeight(80);
        // Centering replaces the gravity set a few lines earlier.
        tvTag.setGravity(Gravity.CENTER);
        // Reopens the results with this tag's text and the current type without writing to
        // history, so tapping a hot-search tag does not add it to the history.
        tvTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MallSearchActivity.this, MallSearchResultActivity.class);
                intent.putExtra("SEARCH_TEXT", text);
                intent.putExtra("SEARCH_TYPE", searchType);
                startActivity(intent);
            }
        });

        return tvTag;
    }

    /**
     * Each branch reads its own store. A null or empty history returns before clearing, so the
     * layout keeps whatever it already holds.
     */
    private void showHistory() {
        if (searchType == 0) {
            MallSearchDao dao = new MallSearchDao(this);
            List<MallSearchDto> all = dao.getAll();
            if (all == null)
                return;
            if (all.size() == 0)
                return;
            historyLayout.removeAllViews();
            for (int i = 0; i < all.size(); i++) {
                TextView v = createTagView(all.get(i).getSearchText());
                historyLayout.addView(v);
            }
        } else if (searchType == 1) {
            MallRushtobuySearchDao dao = new MallRushtobuySearchDao(this);
            List<MallRushtobuySearchDto> all = dao.getHistory();
            if (all == null)
                return;
            if (all.size() == 0)
                return;
            historyLayout.removeAllViews();
            for (int i = 0; i < all.size(); i++) {
                TextView v = createTagView(all.get(i).getSearchText());
                historyLayout.addView(v);
            }
        } else if (searchType == 2) {
            // Hidden for store searches even when their history turns out to be empty.
            hotLabel.setVisibility(View.GONE);
            StoreSearchDao dao = new StoreSearchDao(this);
            List<StoreSearchDto> all = dao.getAll();
            if (all == null)
                return;
            if (all.size() == 0)
                return;
            historyLayout.removeAllViews();
            for (StoreSearchDto storeSearchDto : all) {
                TextView v = createTagView(storeSearchDto.getSearchText());
                historyLayout.addView(v);
            }

        }
    }

    private void findViews() {
        cancelText = (TextView) findViewById(R.id.activity_mall_search_cancel);
        historyLayout = (FlowLayout) findViewById(R.id.activity_mall_search_history);
        hotLayout = (FlowLayout) findViewById(R.id.activity_mall_search_hot);
        searchEdit = (EditText) findViewById(R.id.activity_mall_search_et);
        searchIcon = (ImageView) findViewById(R.id.activity_mall_search_iv_search);
        hotLabel = (TextView) findViewById(R.id.activity_mall_tv_search_hot);
        deleteHistoryLayout = (LinearLayout) findViewById(R.id.activity_mall_ll_delete_history);
        searchRoot = (RelativeLayout) findViewById(R.id.fragment_mall_rl_search);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_search);
        // Read before findViews and loadSearchHistory because both the history display and the
        // hot-search request depend on the type.
        searchType = getIntent().getIntExtra("SEARCH_TYPE", -1);
        findViews();
        loadSearchHistory();
        bindListeners();
    }
}
