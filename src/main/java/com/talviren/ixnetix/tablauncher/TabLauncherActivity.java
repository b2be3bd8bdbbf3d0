package com.talviren.ixnetix.tablauncher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.billy.cc.core.component.CC;
import com.talviren.ixnetix.message.MsgTabChangeCallback;
import com.ixnetix.lib.aspect.ITabChangeCallback;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.log.Logger;
import com.ixnetix.lib.util.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TabLauncherActivity extends BaseActivity {

    private BottomNavigationView bottomNavigation;
    private TextView msgCountView;

    /**
     * Order must match the positions used in onNavigationItemSelected. Index 3 is also the menu
     * child that initBadgeView attaches the badge to.
     */
    private final TabWidgetItem[] tabItems = new TabWidgetItem[5];
    {
        tabItems[0] = new TabWidgetItem("HomeApp", R.id.navigation_home);
        tabItems[1] = new TabWidgetItem("MallApp", R.id.navigation_mall);
        tabItems[2] = new TabWidgetItem("PublishApp", R.id.navigation_publish);
        tabItems[3] = new TabWidgetItem("MessageApp", R.id.navigation_message);
        tabItems[4] = new TabWidgetItem("MeApp", R.id.navigation_me);
    }

    /**
     * Keyed by app name, which is also the tag a fragment gets when added, so fragments restored
     * in onCreate map back to the same key.
     */
    private HashMap<String, Fragment> fragmentCache = new HashMap<>();

    private Fragment createExceptionFragment () {
        return new TabExceptionFragment();
    }

    /**
     * Never returns null: a missing fragment is replaced by the exception fragment.
     */
    private Fragment getFragment(String appName) {
        Fragment fragment = fragmentCache.get(appName);
        if (fragment != null) {
            return fragment;
        }
        fragment = (Fragment) CC.obtainBuilder(appName).setNoTimeout().build().call().getDataItem("fragment");
        if (fragment == null) {
            Logger.error("getFragmentFromApp: fragment name=" + appName + " is null");
            fragment = createExceptionFragment();
        }
        // The fallback is cached too, so a tab whose component once returned null is not asked
        // again while this activity lives.
        fragmentCache.put(appName, fragment);
        return fragment;
    }

    /**
     * 去掉没有选中tab 文字，使导航栏高度不变
     */
    @SuppressLint("RestrictedApi")
    public static void disableShiftingMode(BottomNavigationView bnv) {
        // Works through reflection on the private field "mShiftingMode". If the field is missing
        // or not writable, the error is logged, the loop below never runs, and the bar keeps its
        // default shifting behaviour.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bnv.getChildAt(0);
        try {
            Field shiftingModeFiled = menuView.getClass().getDeclaredField("mShiftingMode");
            //设置mShiftingMode为可修改
            shiftingModeFiled.setAccessible(true);
            //修改mShiftingMode的值,修改为false,就没有上下浮动的效果了
            shiftingModeFiled.setBoolean(menuView,false);
            shiftingModeFiled.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++){
                BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                //关闭shift动画
                itemView.setShiftingMode(false);
                //显示所有的文字，不加这段即使关闭shift，显示也不全
                itemView.setChecked(itemView.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Logger.error("没有mShiftingMode这个成员变量",e);
        } catch (IllegalAccessException e) {
            Logger.error("无法修改mShiftingMode的值",e);
        }
    }

    // 监听tab切换
    private List<ITabChangeCallback> tabChangeCallbacks = new ArrayList<>();

    public TabLauncherActivity() {

    }

    private void addTabChangeCallback(ITabChangeCallback callback) {
        tabChangeCallbacks.add(callback);
    }

    /**
     * 切换tab
     */
    private boolean switchTab(int index) {
        // Also rejects -1, which the listener passes for an unrecognised menu item.
        if (index < 0 || index >= tabItems.length) {
            Logger.error("switchTab: invalid position, can not switch this tab");
            return false;
        }
        String appName = tabItems[index].getAppName();
        return switchToApp(appName);
    }

    private void registerMsgTabCallback() {
        ITabChangeCallback tabCallback = new MsgTabChangeCallback();
        addTabChangeCallback(tabCallback);
    }

    /**
     * Zero or negative hides the badge; 1 to 99 shows the number; 100 or more shows "..." (e.g. 5
     * gives "5", 150 gives "...").
     */
    private void updateMsgCount(int tabMsgCount) {
        if (tabMsgCount > 0) {
            msgCountView.setVisibility(View.VISIBLE);
            if (tabMsgCount > 99) {
                msgCountView.setText("...");
            } else {
                msgCountView.setText(String.valueOf(tabMsgCount));
            }
        } else {
            msgCountView.setVisibility(View.GONE);
        }
    }

    private void initBadgeView(BottomNavigationView bn) {
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bn.getChildAt(0);
        // Assumes the message tab is the fourth menu item, matching tabItems[3].
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);
        View badge = LayoutInflater.from(this).inflate(R.layout.tab_layout_badge, itemView, false);
        msgCountView = badge.findViewById(R.id.tv_msg_count);
        itemView.addView(badge);
    }

    // 通过appname切换
    private boolean switchToApp(String appName) {
        Fragment fragment = getFragment(appName);
        if (fragment == null) {
            Logger.error("switchTab: fragment is null, can not switch this tab");
            return false;
        }
        // notify current tab change
        boolean interrupt = dispatchTabChangeBefore(appName);
        // if interrupt is true, stop navigationto target tab
        if (!interrupt) {
            // Every fragment already in the manager passes through hide before the target is added or
            // passed to show, so only the target is left in view.
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                Iterator<Fragment> itc = fragments.iterator();
                while (itc.hasNext()) {
                    Fragment fg = itc.next();
                    transaction.hide(fg);
                }
            }
            if (!fragment.isAdded()) {
                transaction.add(R.id.tab_content, fragment, appName);
            } else {
                transaction.show(fragment);
            }

            transaction.commitAllowingStateLoss();

            // Listeners and the stored current tab name are updated only once the transaction has
            // been built; an interrupted switch updates neither.
            notifyCurrentTabAppName(appName);
            dispatchTabSelected(appName);
            return true;
        } else {
            Logger.error("invokeTabChangeBefore: interrupt = true");
        }
        return false;
    }

    /**
     * 设置当前的app name
     */
    private void notifyCurrentTabAppName(String appName) {
        Logger.logObject("setCurrentTabAppName: " + CC.obtainBuilder("TabLauncherApp")
                .setActionName("setCurrentTabAppName")
                .setNoTimeout()
                .setContext(this)
                .addParam("currentTabAppName", appName)
                .build()
                .call());
    }

    private void dispatchTabSelected(String appName) {
        Iterator<ITabChangeCallback>itc = tabChangeCallbacks.iterator();
        while (itc.hasNext()) {
            ITabChangeCallback callback = itc.next();
            callback.onTabChanged(appName);
        }
    }

    /**
     * 如果返回true， 拦截后续的处理
     */
    private boolean dispatchTabChangeBefore(String appName) {
        // true 拦截后续的处理 false 继续向后处理
        boolean interrupt = false;
        Iterator<ITabChangeCallback>itc = tabChangeCallbacks.iterator();
        while (itc.hasNext()) {
            ITabChangeCallback callback = itc.next();
            // The non-short-circuit | makes every callback receive onTabChanging, even after an
            // earlier one has asked to interrupt.
            interrupt = interrupt | callback.onTabChanging(appName);
        }
        return interrupt;
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            long start = System.currentTimeMillis();
            // Stays -1 for an unknown item id, and switchTab then returns false.
            int position = -1;
            int itemId = item.getItemId();
            if (itemId == R.id.navigation_home) {
                position = 0;
            } else if (itemId == R.id.navigation_mall) {
                position = 1;
            } else if (itemId == R.id.navigation_publish) {
                position = 2;
            } else if (itemId == R.id.navigation_message) {
                position = 3;
            } else if (itemId == R.id.navigation_me) {
                position = 4;
            }
            boolean result = switchTab(position);
            long end = System.currentTimeMillis();
            Logger.logObject("onNavigationItemSelected: cost time=" + (end - start));
            return result;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so fragments the system restored are reused, not created a
        // second time under the same tag.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            Iterator<Fragment> itc = fragments.iterator();
            while (itc.hasNext()) {
                Fragment fg = itc.next();
                fragmentCache.put(fg.getTag(), fg);
            }
        }

        setContentView(R.layout.tablauncher_activity_main);
        bottomNavigation = findViewById(R.id.navigation);
        disableShiftingMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Must follow disableShiftingMode and setContentView because it reads the menu view's
        // children.
        initBadgeView(bottomNavigation);

        // register msg tab callback
        registerMsgTabCallback();

        IntentFilter tabFilter = new IntentFilter("com.ixnetix.broadcast.CHANGE_TAB");
        tabFilter.addAction("com.ixnetix.broadcast.ACTION_MSG_COUNT");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, tabFilter);


        // Called last, after the listener and receiver are in place, so the first selection goes
        // through switchTab and shows the home fragment.
        bottomNavigation.setSelectedItemId(R.id.navigation_home);
    }

    private BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.ixnetix.broadcast.CHANGE_TAB".equals(intent.getAction())) {
                String appName = intent.getStringExtra("appName");
                // 0 stands for "no match", which relies on resource ids never being 0. A missing
                // or unknown appName leaves the selection unchanged.
                int matchItemId = 0;
                for (TabWidgetItem item : tabItems) {
                    if (item.getAppName().equals(appName)) {
                        matchItemId = item.getTabId();
                        break;
                    }
                }
                if (matchItemId != 0) {
                    bottomNavigation.setSelectedItemId(matchItemId);
                }
            } else if ("com.ixnetix.broadcast.ACTION_MSG_COUNT".equals(intent.getAction())) {
                int tabMsgCount = intent.getIntExtra("TAB_MSG_COUNT", 0);
                updateMsgCount(tabMsgCount);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Other components can watch for this local action to receive the extras of the new launch
        // intent.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcastSync(new Intent("TAB_LAUNCHER_ACTIVITY#onNewIntent")
                        .putExtras(intent));
    }

    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // A second press within 2000 ms exits and ends the whole process; otherwise the window
        // restarts from this press.
        if ((now - lastBackPressTime) > 2000) {
            ToastUtil.show(getApplicationContext(), "再按一次退出程序");
            lastBackPressTime = now;
        } else {
            super.onBackPressed();
            System.exit(0);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Re-applies the restored selection after the system has restored its state.
        bottomNavigation.setSelectedItemId(bottomNavigation.getSelectedItemId());
    }
}
