/*
 * Static helpers for this module. parseColumnContents turns JSON array text into ColumnContentDto
 * objects with Gson, one element at a time. sendInfoChangeBroadcast sends a local broadcast with
 * the action "INFO_CHANGE" for receivers in the same app to react to.
 */
package com.talviren.ixnetix.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class MeUtil {

    public static ArrayList<ColumnContentDto> parseColumnContents(String result){
        ArrayList<ColumnContentDto> dataList = new ArrayList<>();

        // Any exception is caught here, including input that is not a JSON array or an element
        // that fails to map. The method then returns the items parsed before the failure, possibly
        // none, and never null.
        try {
            Gson gson = new Gson();

            JsonParser parser;
            parser = new JsonParser();

            JsonArray jsonArray = parser.parse(result).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                ColumnContentDto entity = gson.fromJson(element,
                        ColumnContentDto.class);
                dataList.add(entity);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return dataList;
    }

    public static void sendInfoChangeBroadcast(Context context){
        // Receivers must register with LocalBroadcastManager for this exact action, and the
        // broadcast stays inside the app process.
        Intent intent = new Intent("INFO_CHANGE");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        broadcastManager.sendBroadcast(intent);
    }
}
