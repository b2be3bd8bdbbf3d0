/*
 * Keeps the rush-to-buy search history in its own xUtils database file. The constructor opens
 * l_mall_ruhstobuy_search.db, and the other methods save, list, delete or clear
 * MallRushtobuySearchDto rows through it. Every DbException is caught and printed, so callers
 * never see one.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;

import com.talviren.ixnetix.rpc.model.MallRushtobuySearchDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MallRushtobuySearchDao {

    /**
     * Raising this version makes onUpgrade drop the MallRushtobuySearchDto table, discarding
     * stored history.
     */
    private static final int dbVersion = 1;
    private DbManager database;

    public MallRushtobuySearchDao(Context context) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig
                .setDbName("l_mall_ruhstobuy_search.db")
                .setDbDir(context.getDatabasePath("l_mall_ruhstobuy_search.db").getParentFile())
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropTable(MallRushtobuySearchDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // x.getDb opens the database with this config, and the instance is kept for all later
        // calls.
        database = x.getDb(daoConfig);
    }

    /**
     * Removes every MallRushtobuySearchDto row but keeps the table.
     */
    public void clearAll() {
        try {
            database.delete(MallRushtobuySearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<MallRushtobuySearchDto> getHistory() {
        List<MallRushtobuySearchDto> searchDtos = new ArrayList<>();
        try {
            // The empty list is returned only when findAll throws; otherwise whatever findAll
            // gives is returned directly.
            searchDtos = database.findAll(MallRushtobuySearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return searchDtos;
    }

    public void delete(MallRushtobuySearchDto dto) {
        try {
            database.delete(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(MallRushtobuySearchDto dto) {
        try {
            // No duplicate check happens before saving.
            database.save(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
