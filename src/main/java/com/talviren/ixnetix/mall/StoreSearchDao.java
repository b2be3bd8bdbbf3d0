/*
 * Keeps shop search history as StoreSearchDto rows in a local xUtils database and offers save,
 * list and delete operations on them. Each operation catches DbException and only prints the stack
 * trace, so a failed call returns normally and the caller gets no signal.
 */
package com.talviren.ixnetix.mall;

import android.content.Context;

import com.talviren.ixnetix.rpc.model.StoreSearchDto;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

//商店搜索历史数据库
public class StoreSearchDao {
    /**
     * Raising this version runs onUpgrade, which drops the StoreSearchDto table and discards all
     * saved history.
     */
    private final int dbVersion = 1;
    private DbManager dbManager;

    public StoreSearchDao(Context context) {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("l_store_search.db")
                .setDbDir(context.getDatabasePath("l_store_search.db").getParentFile())
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        try {
                            db.dropTable(StoreSearchDto.class);//全部删掉
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                });

        dbManager = x.getDb(daoConfig);
    }

    //删除全部搜索历史
    public void deleteAll(){
        try {
            // Removes every StoreSearchDto row but keeps the table.
            dbManager.delete(StoreSearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //查询全部搜索历史
    public List<StoreSearchDto> getAll(){
        List<StoreSearchDto> items =new ArrayList<>();
        try {
            // On a DbException, items keeps the empty list created above; otherwise it holds
            // whatever findAll returned.
            items = dbManager.findAll(StoreSearchDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return items;
    }

    //删除指定项目
    public void delete(StoreSearchDto item){
        try {
            dbManager.delete(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //保存指定项目
    public void save(StoreSearchDto item){
        try {
            dbManager.save(item);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
