/*
 * Wraps an xUtils database file named l_user.db in the app's database directory that holds UserDto
 * records, and UserManager uses it to keep the logged-in user. Every operation catches
 * DbException, prints it and carries on, so callers never see a failure. A failed write simply has
 * no effect, and loadUser returns null.
 */
package com.talviren.ixnetix.account.model;

import android.content.Context;
import android.util.Log;

import com.talviren.ixnetix.rpc.model.UserDto;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserDao {


    private DbManager db;

    public UserDao(Context context) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setDbName("l_user.db")
                .setDbDir(context.getDatabasePath("l_user.db").getParentFile()) //设置数据库的目录
                .setDbVersion(dbVersion)//设置数据库的版本号
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {                        //设置数据库版本更新监听
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        //这里处理数据库的表的更新
                        try {
                            // Any version change handled here drops the whole UserDto table, so
                            // the stored login data is thrown away, not migrated.
                            db.dropTable(UserDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        db = x.getDb(daoConfig);
    }

    /**
     * 数据库中插入、更新一条数据
     */
    public void saveOrUpdateUser(UserDto user) {
        try {
            db.saveOrUpdate(user);
            Log.e("saveOrUpdate","saveOrUpdate");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * 数据库中插入一条数据
     */
    public void save(UserDto user) {
        try {
            db.save(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库中查询第一条数据
     */
    public UserDto loadUser() {
        try {
            // Returns the first UserDto row, or null when the table is empty or the query fails.
            return db.findFirst(UserDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 数据库中删除指定数据
     */
    public void delete(UserDto user) {
        try {
            db.delete(user);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据库中删除所有数据
     */
    public void deleteAll() {
        try {
            // Deleting by class removes every UserDto row, not just the current user.
            db.delete(UserDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed to setDbVersion in the constructor, so raising it triggers the upgrade listener and
     * wipes the stored user. Instance field initializers run before the constructor body, so the
     * value is already set when the constructor reads it.
     */
    private final int dbVersion = 10;
}
