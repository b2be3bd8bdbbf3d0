/*
 * Stores AccountDto rows in a local SQLite database through xUtils, opening l_account.db in the
 * app's database folder at version 1. Finding, saving and deleting each catch DbException, print
 * it and carry on, so callers get no error signal.
 */
package com.talviren.ixnetix.account;

import android.content.Context;

import com.talviren.ixnetix.rpc.model.AccountDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 账户数据库操作
 */

public class AccountDao {
    private DbManager db;
    /**
     * Changing this value triggers onUpgrade, which drops the AccountDto table, so saved accounts
     * are lost on a version change.
     */
    private final int dbVersion = 1;

    public AccountDao(Context context){
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("l_account.db")
                .setDbDir(context.getDatabasePath("l_account.db").getParentFile())
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropTable(AccountDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        this.db = x.getDb(daoConfig);
    }

    public List<AccountDto> findAllAccounts(){
        // Starts as an empty list so a DbException still yields a list; otherwise the method
        // returns whatever findAll gives back.
        List<AccountDto> list = new ArrayList<>();
        try {
            list = db.findAll(AccountDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void delete(AccountDto account){
        try {
            db.delete(account);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(AccountDto account){
        try {
            db.save(account);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
