/*
 * Stores mall search history in l_mall_search.db through xUtils, kept apart from the rush-to-buy
 * history, so clearing one leaves the other. Each method wraps one DbManager call and swallows any
 * DbException after printing it.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;

import com.talviren.ixnetix.rpc.model.MallSearchDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MallSearchDao {

    /**
     * Bumping this version triggers onUpgrade, which drops the MallSearchDto table instead of
     * migrating it.
     */
    private static final int dbVersion = 1;
    private DbManager database;

    public MallSearchDao(Context context){
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig
                .setDbName("l_mall_search.db")
                .setDbDir(context.getDatabasePath("l_mall_search.db").getParentFile())
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropTable(MallSearchDto.class);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The DbManager from x.getDb is kept for every later call.
        database = x.getDb(daoConfig);
    }

    public void clearAll() {
        try {
            // Deletes all MallSearchDto rows; the table itself stays.
            database.delete(MallSearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<MallSearchDto> getAll() {
        List<MallSearchDto> searchDtos = new ArrayList<>();
        try {
            // If findAll throws, the preset empty list is returned; otherwise its result passes
            // straight through.
            searchDtos = database.findAll(MallSearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return searchDtos;
    }

    public void delete(MallSearchDto dto) {
        try {
            database.delete(dto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(MallSearchDto searchDto) {
        try {
            // No duplicate check happens before the save.
            database.save(searchDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
