/*
 * Keeps the logged-in user for the whole process. The first getInstance call opens UserDao and
 * loads the stored user into memory, and later reads come from that cached copy. updateUser writes
 * to both memory and the database, and logout clears both and sends a logout broadcast. Login
 * state is judged from the cached user's token.
 */
package com.talviren.ixnetix.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.ixnetix.rpc.model.UserDto;
import com.ixnetix.lib.common.broadcast.LocalBroadcastUtil;
import com.ixnetix.lib.log.Logger;

/**
 * 当前登录用户信息 管理类.
 */

public class UserManager {

    /**
     * 数据库Dao 描述.
     */
    private UserDao userDao;
    /**
     * 当前登录信息.
     */
    private UserDto currentUser = null;
    /**
     * 单例 实例 对象.
     */
    private static UserManager instance;

    /**
     * 私有化构造方法实现 getInstance()单例.
     */
    private UserManager(Context context) {
        userDao = new UserDao(context);
        UserDto user = userDao.loadUser();

        Logger.logObject("已登录：UserInfo=" + user);
        setCurrentUser(user);
    }

    /**
     * 返回当前登录用户信息管理类实例.
     */
    public static UserManager getInstance(Context context) {
        // Double-checked creation: only the context from the first call is used, and contexts
        // passed later are ignored.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前用户对象.
     */
    private void setCurrentUser(UserDto user) {
        currentUser = user;
    }

    /**
     * 获取当前登录用户信息.
     * @return  currentUser
     */
    public UserDto getCurrentUser() {
        return currentUser;
    }

    /**
     * 更新当前登录用户信息.
     */
    public void updateUser(UserDto user) {
        // A null user is ignored, so clearing the user goes through logout instead.
        if (user == null) return;
        currentUser = user;
        userDao.saveOrUpdateUser(currentUser);   // 数据库记录一份
        Logger.logObject("update: " + user);
    }

    /**
     * 判断是否处于登录状态.
     */
    public boolean isLogined() {
        Logger.logObject("isLogined: token= " + (currentUser == null ? "" : currentUser));
        // Logged in only when a user is cached and its token is non-null with a non-empty string
        // form; for example, starting with no stored row gives false.
        return !(currentUser == null || currentUser.getToken() == null
                || TextUtils.isEmpty(String.valueOf(currentUser.getToken())));
    }

    /**
     * 退出登录.
     */
    public void logout() {
        // Clears the database first and then the cached user, and only after that tells listeners
        // through a local broadcast.
        userDao.deleteAll();
        currentUser = null;

        //用户登出广播
        LocalBroadcastUtil.sendBroadcastAction("com.ixnetix.broadcast.ACTION_LOGOUT");
    }

}
