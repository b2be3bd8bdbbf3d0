/*
 * Mall component for the CC component bus. onCall reads the action name from the incoming CC and
 * either opens a mall activity, copying the call's params into Intent extras, or replies with a
 * fragment through CC.sendCCResult. The activity branches send no result. Any action name that
 * matches no branch, including null, gets a new MallFragment back under the key "fragment". Every
 * branch returns false.
 */
package com.talviren.ixnetix.mall;

import android.content.Intent;
import android.os.Bundle;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.mall.activitys.ChoosePayStyleActivity;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.mall.activitys.MallSearchResultActivity;
import com.talviren.ixnetix.mall.activitys.ShowImgsActiivty;
import com.talviren.ixnetix.mall.fragments.HisStoreGoodsFragment;
import com.talviren.ixnetix.rpc.model.AppraisalOrderInfoDto;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.ixnetix.lib.log.Logger;

import java.util.Map;

public class MallApp implements IComponent {
    @Override
    public String getName() {
        return "MallApp";
    }

    /**
     * Only these two action names live in fields; the others are literals compared in onCall. Each
     * comparison calls equals on the constant, so a null action name matches nothing.
     */
    private String enterGoodsInfoAction = "enter_goods_info";
    private String enterHisStoreAction = "enter_his_store";


    @Override
    public boolean onCall(CC cc) {
        if (enterGoodsInfoAction.equals(cc.getActionName())) {

            Map<String, Object> map = cc.getParams();
            String goodsId = (String) map.get("GOODS_ID");
            String type = (String) map.get("TYPE");
            Intent intent = new Intent(cc.getContext(), MallGoodsInfoActivity.class);
            try {
                // GOODS_ID and TYPE arrive as strings and are parsed to ints, so "42" becomes 42.
                // A null or non-numeric value throws NumberFormatException, which is caught below,
                // and no activity starts.
                intent.putExtra("GOODS_ID", Integer.parseInt(goodsId));
                intent.putExtra("TYPE", Integer.parseInt(type));
                cc.getContext().startActivity(intent);
                Logger.logObject("跳转商品详情成功");
            } catch (Exception e) {
                Logger.info("跳转商品详情失败");
                e.printStackTrace();
            }
            return false;
        } else if ("order_pay".equals(cc.getActionName())) {
            try {
                Intent intent = new Intent(cc.getContext(), ChoosePayStyleActivity.class);

                Map<String, Object> map=cc.getParams();
                // ORDER_TYPE is a string code. Each recognised code below copies its own set of
                // params into extras and starts ChoosePayStyleActivity. A missing ORDER_TYPE, or
                // any param of the wrong type, throws inside this try, and only the stack trace is
                // printed.
                String orderType=(String) map.get("ORDER_TYPE");
                if(orderType.equals("12")){
                    // Casting to int unboxes an Integer, so a missing value throws
                    // NullPointerException.
                    int vipType=(int)map.get("VIP_TYPE");
                    int timeType=(int)map.get("TIME_TYPE");
                    int openType=(int)map.get("OPEN_TYPE");
                    String strMoney=(String)map.get("STR_MONEY");
                    intent.putExtra("ORDER_TYPE",orderType);
                    intent.putExtra("VIP_TYPE",vipType);
                    // The extra keys here mix cases (timeType, openType, str_money) and must match
                    // exactly what the receiving activity reads.
                    intent.putExtra("timeType",timeType);
                    intent.putExtra("openType",openType);
                    intent.putExtra("str_money",strMoney);
                    cc.getContext().startActivity(intent);
                    return false;
                }

                if(orderType.equals("13")){
                    Double prize = (Double) map.get("PRIZE");
                    String title = (String) map.get("TITLE");
                    String des = (String) map.get("DES");
                    String[] imgArray = (String[]) map.get("IMG_ARRAY");
                    Integer[] idArray=(Integer[])map.get("ID_ARRAY");
                    int[] idArr=null;
                    // Intent extras accept int[] but not Integer[], so the ids are unboxed into a
                    // primitive array. A null or empty ID_ARRAY leaves ID_ARRAY as a null extra.
                    if(idArray!=null&&idArray.length>0){
                        idArr=new int[idArray.length];
                        for(int i=0;i<idArray.length;i++){
                            idArr[i]=idArray[i];
                        }
                    }
                    intent.putExtra("ORDER_TYPE",orderType);
                    intent.putExtra("PRIZE",prize);
                    intent.putExtra("TITLE",title);
                    intent.putExtra("DES",des);
                    intent.putExtra("IMG_ARRAY",imgArray);
                    intent.putExtra("ID_ARRAY",idArr);
                    cc.getContext().startActivity(intent);
                    return false;
                }

                if(orderType.equals("14")){
                    intent.putExtra("ORDER_TYPE",orderType);
                    cc.getContext().startActivity(intent);
                    return false;
                }

                if(orderType.equals("15")){
                    int sortId=(int)map.get("SORTID");
                    String name=(String)map.get("NAME");
                    intent.putExtra("ORDER_TYPE",orderType);
                    intent.putExtra("SORTID",sortId);
                    intent.putExtra("NAME",name);
                    cc.getContext().startActivity(intent);
                    return false;
                }

                if(orderType.equals("16")){
                    AppraisalOrderInfoDto appraisalDto=(AppraisalOrderInfoDto) map.get("APPRAISAL_ORDER_DATA");
                    intent.putExtra("ORDER_TYPE",orderType);
                    intent.putExtra("APPRAISAL_ORDER_DATA",appraisalDto);
                    cc.getContext().startActivity(intent);
                    return false;
                }


                // Codes 12 to 16 return early; code 4 and every other code reach this block and
                // share the return below.
                if (orderType.equals("4")) {
                    //如果是鉴定
                    AppraisalOrderInfoDto dto = (AppraisalOrderInfoDto) map.get("ORDER_DATA");
                    intent.putExtra("ORDER_TYPE","4");
                    // For code 4 the dto travels inside a Bundle stored under BUNDLE, not as a
                    // direct extra, so the receiver must unwrap it.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ORDER_DATA",dto);
                    intent.putExtra("BUNDLE",bundle);
                    cc.getContext().startActivity(intent);
                }else {
                    // Any other code, including unknown ones, is treated as a plain order and
                    // expects an OrderDto under ORDER_INFO.
                    OrderDto orderDto = (OrderDto) map.get("ORDER_INFO");
                    intent.putExtra("ORDER_TYPE", orderType);
                    intent.putExtra("ORDER_INFO", orderDto);
                    cc.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        } else if (enterHisStoreAction.equals(cc.getActionName())) {
            // This branch is outside any try, so a missing or non-Integer USER_ID throws out of
            // onCall.
            int userId = (int) cc.getParams().get("USER_ID");
            Intent intent = new Intent(cc.getContext(), HisShopActivity.class);
            intent.putExtra("USER_ID", userId);
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_show_imgs".equals(cc.getActionName())){
            Map<String, Object> map = cc.getParams();
            String[] pics = (String[]) map.get("IMGS");
            // POSITION is unboxed, so it must be present; it and IMGS pass straight through as
            // extras.
            int position = (int) map.get("POSITION");
            Intent intent = new Intent(cc.getContext(), ShowImgsActiivty.class);
            intent.putExtra("POSITION", position);
            intent.putExtra("PICS", pics);
            cc.getContext().startActivity(intent);
            return false;
        }else if ("enter_sort_result".equals(cc.getActionName())){
            Map<String, Object> map = cc.getParams();
            int sortId = (int) map.get("SORT_ID");
            String sortName = (String) map.get("SORT_NAME");
            // The single SORT_ID is wrapped in a one-element array because CATEGORY_IDS is sent as
            // int[]; for example, 7 becomes {7}.
            int[] ids = new int[]{sortId};
            Intent intent = new Intent(cc.getContext(), MallSearchResultActivity.class);
            intent.putExtra("SEARCH_TYPE", 0);
            intent.putExtra("CATEGORY_IDS", ids);
            intent.putExtra("CATEGORY_NAME", sortName);
            cc.getContext().startActivity(intent);
            return false;
        } else if ("get_rushtobuy_fragment".equals(cc.getActionName())) {
            // Returns a new HisStoreGoodsFragment to the caller as the result payload instead of
            // opening a screen.
            CC.sendCCResult(cc.getCallId(), CCResult.success("get_rushtobuy_fragment", new HisStoreGoodsFragment()));
            return false;
        }
        Logger.logObject("onCall: cc = " + cc);
        // Fallback reply for any unmatched action; each such call creates a new MallFragment.
        CC.sendCCResult(cc.getCallId(), CCResult.success("fragment", new MallFragment()));
        return false;
    }
}
