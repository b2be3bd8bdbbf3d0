/*
 * Routes component calls by action name: each known name reads its values from the params map,
 * copies them into an Intent and starts a home-module screen. Any other name answers the call with
 * a new HomeFragment under the key "fragment". Every branch returns false, and the navigation
 * branches send no CCResult.
 */
package com.talviren.ixnetix.home;

import android.content.Intent;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.home.activitys.AllpeopleIdentifyInfoActivity;
import com.talviren.ixnetix.home.activitys.ChooseColumnActivity;
import com.talviren.ixnetix.home.activitys.ColumnInfoActivity;
import com.talviren.ixnetix.home.activitys.ErweimaActivity;
import com.talviren.ixnetix.home.activitys.ShareActivity;
import com.talviren.ixnetix.rpc.model.ColumnAppraisalDetailDto;
import com.talviren.ixnetix.rpc.model.ColumnContentDto;
import com.talviren.ixnetix.rpc.model.ForumInfoDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.talviren.ixnetix.rpc.model.UserDto;

import java.util.ArrayList;
import java.util.Map;

/**
 * Component registered as "HomeApp". It compares cc.getActionName() against fixed keys, builds an Intent with
 * cc.getContext() as the context, and fills it from the map returned by cc.getParams().
 */
public class HomeApp implements IComponent {
    @Override
    public String getName() {
        return "HomeApp";
    }

    /**
     * Values are cast straight to their types, so a missing int value throws NullPointerException
     * while unboxing and a wrong type throws ClassCastException.
     */
    @Override
    public boolean onCall(final CC cc) {
        if ("enter_column_info".equals(cc.getActionName())){
            Map<String,Object> map = cc.getParams();
            Intent intent = new Intent(cc.getContext(),ColumnInfoActivity.class);
            intent.putExtra("type",(String) map.get("type"));
            intent.putExtra("forumId",(int) map.get("forumId"));
            // Reads the key spelled "POSITON" and stores it as "position"; when it is absent the
            // extra is not added.
            if (map.get("POSITON") != null) {
                intent.putExtra("position",(int) map.get("POSITON"));
            }
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_apprisal_info".equals(cc.getActionName())){
            Map<String,Object> map = cc.getParams();
            Intent intent = new Intent(cc.getContext(), AllpeopleIdentifyInfoActivity.class);
            intent.putExtra("APPRAISALID",(int) map.get("APPRAISALID"));
            intent.putExtra("POSITION",(int) map.get("POSITION"));
            cc.getContext().startActivity(intent);
            return false;
        }else if ("share_erweima".equals(cc.getActionName())){
            Intent intent = new Intent(cc.getContext(), ErweimaActivity.class);
            Map<String,Object> map = cc.getParams();
            // ERWEIMA_TYPE picks the DTO copied along: 1 GOODS_INFO, 2 COLUMN_INFO, 3
            // ALLPEOPLEIDENTIFY_INFO, 4 USERINFO; any other value passes only the type.
            int type = (int) map.get("ERWEIMA_TYPE");
            intent.putExtra("ERWEIMA_TYPE",type);
            if (type == 1) {
                GoodsDto goodsDto = (GoodsDto) map.get("GOODS_INFO");
                intent.putExtra("GOODS_INFO",goodsDto);
            }else if (type == 2) {
                ForumInfoDto value = (ForumInfoDto) map.get("COLUMN_INFO");
                intent.putExtra("COLUMN_INFO",value);
            }else if (type == 3) {
                ColumnAppraisalDetailDto value = (ColumnAppraisalDetailDto) map.get("ALLPEOPLEIDENTIFY_INFO");
                intent.putExtra("ALLPEOPLEIDENTIFY_INFO",value);
            }else if (type == 4) {
                UserDto value = (UserDto) map.get("USERINFO");
                intent.putExtra("USERINFO",value);
            }
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_selected_column".equals(cc.getActionName())) {
            Map<String,Object> map = cc.getParams();
            // Read as Integer, so a missing value stays null instead of failing an unboxing cast.
            Integer columnId = (Integer) map.get("COLUMNID");
            String name = (String) map.get("NAME");

            Intent intent = new Intent(cc.getContext(), ChooseColumnActivity.class);
            intent.putExtra("COLUMNID",columnId);
            intent.putExtra("NAME",name);
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_share_column".equals(cc.getActionName())) {
            Map<String,Object> map = cc.getParams();
            Integer integer = (Integer) map.get("ID");
            String title = (String) map.get("TITLE");
            // Unchecked cast; a null list makes both loops below throw NullPointerException.
            ArrayList<ColumnContentDto> value = (ArrayList<ColumnContentDto>) map.get("CONTENT");

            Intent intent = new Intent(cc.getContext(), ShareActivity.class);
            // The type extra is fixed to 2 here, while enter_share takes it from the caller.
            intent.putExtra("type", 2);
            intent.putExtra("id", integer);
            intent.putExtra("title", title);

            // Uses only the first item of each type: for [type 2 image A, type 1 text B, type 2
            // image C] des is B and img is A. With no matching item the extra is left out.
            for (ColumnContentDto columnContentDto : value) {
                if (columnContentDto.getType() == 1) {
                    intent.putExtra("des", columnContentDto.getContent());
                    break;
                }
            }
            for (ColumnContentDto columnContentDto : value) {
                if (columnContentDto.getType() == 2) {
                    intent.putExtra("img", columnContentDto.getImgUrl());
                    break;
                }
            }
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_share".equals(cc.getActionName())) {
            Map<String,Object> map = cc.getParams();
            // type and id are unboxed, so both must be present; title, des and img may be null.
            int type = (int) map.get("type");
            int id = (int) map.get("id");
            String title = (String) map.get("title");
            String des = (String) map.get("des");
            String img = (String) map.get("img");

            Intent intent = new Intent(cc.getContext(), ShareActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("des", des);
            intent.putExtra("img", img);
            cc.getContext().startActivity(intent);
            return false;
        }

        Log.e("HomeApp", "onCall: cc = " + cc);
        // Any other action name, including none, gets a new HomeFragment each call.
        CC.sendCCResult(cc.getCallId(), CCResult.success("fragment", new HomeFragment()));
        return false;
    }
}
