/*
 * Serves the account module's CC component calls by dispatching on the action name. The actions
 * log out, report the current user or login state, update the stored user, open the agreement,
 * Alipay or login screens, and start WeChat or QQ shares and WeChat payment. Each matched branch
 * sends its CCResult, if it sends one, before returning false. The final branch instead opens
 * LoginActivity with the callId and returns true. User state comes from the UserManager singleton,
 * share content from Temporary's static flags and cached bitmap, and share links from
 * getShareBaseUrl.
 */
package com.talviren.ixnetix.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.talviren.ixnetix.account.activitys.AliPayActivity;
import com.talviren.ixnetix.account.activitys.LoginActivity;
import com.talviren.ixnetix.account.activitys.UserAgreeActivity;
import com.talviren.ixnetix.account.model.UserManager;
import com.talviren.ixnetix.account.share.ShareHelper;
import com.talviren.ixnetix.account.utils.WxShareAndLoginUtils;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.model.WechatPayDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.debug.EnvironmentUtil;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.DebugUtil;

import java.util.Map;

/**
 * @function：Account模块的CC组件。
 */

public class AccountApp implements IComponent {


    @Override
    public String getName() {
        // CC routes calls to this component by this name, so callers must use exactly the same
        // string.
        return "AccountApp";
    }


    //第三方分享的方式0为会话，1为朋友圈,默认为会话
    public static int shareSessionType = 0;
    /**
     * Passed as the scene argument to the WeChat share helpers: "share" and "share_erweima" use
     * the session value for TO_TYPE 1 and this one for TO_TYPE 2.
     */
    public static int shareTimelineType = 1;

    @Override
    public boolean onCall(final CC cc) {

        Log.e("AccountApp","onCall: cc = "+cc);
        // Each action check puts the literal on the left, so a null action name matches nothing
        // and falls through to the login branch instead of throwing.
        if("logout".equals(cc.getActionName())){
            UserManager.getInstance(cc.getContext()).logout();
            // The LOGOUT broadcast goes through LocalBroadcastManager, so only receivers in this
            // process registered there see it, and it is sent after UserManager's logout has run.
            LocalBroadcastManager.getInstance(cc.getContext()).sendBroadcast(new Intent("LOGOUT"));
            CC.sendCCResult(cc.getCallId(), CCResult.success());
            return false;
        }else if("get_token".equals(cc.getActionName())){
            UserDto user = UserManager.getInstance(cc.getContext()).getCurrentUser();
            // The current UserDto is returned under the key "get_token", which is the key callers
            // must read it back with.
            CC.sendCCResult(cc.getCallId(), CCResult.success("get_token", user));
            return false;
        }else if("update_userdto".equals(cc.getActionName())) {
            // Expects a UserDto under the param key "update_userdto"; a value of any other type
            // makes this cast throw.
            UserDto user = (UserDto) cc.getParamItem("update_userdto");
            UserManager.getInstance(cc.getContext()).updateUser(user);
            return false;
        }else if("isLogin".equals(cc.getActionName())) {
            boolean isLogin = UserManager.getInstance(cc.getContext()).isLogined();
            CC.sendCCResult(cc.getCallId(), CCResult.success("isLogin", isLogin));
            return false;
        }else if("go_useragreement".equals(cc.getActionName())){
            Intent intent = new Intent(cc.getContext(),UserAgreeActivity.class);
            cc.getContext().startActivity(intent);
            return false;
        }
        else if ("forceGetLoginUser".equals(cc.getActionName()) && UserManager.getInstance(cc.getContext()).isLogined()) {
            // Reached only when the user is logged in, since isLogined is part of the branch
            // condition; a logged-out call matches no later name and ends in the login branch at
            // the bottom.
            UserDto user = UserManager.getInstance(cc.getContext()).getCurrentUser();
            CC.sendCCResult(cc.getCallId(), CCResult.success("userInfo", user));
            return false;

        }else if ("share_erweima".equals(cc.getActionName())) {
            Map<String,Object> map = cc.getParams();
            // TO_TYPE must be present as an Integer; the cast unboxes it, so a missing key throws
            // here.
            int toType = (int) map.get("TO_TYPE");
            String imagPath = (String) map.get("IMG_PATH");
            Bitmap mPicture;
            // WeChat targets 1 and 2 need the bitmap cached in Temporary, while QQ target 3 uses
            // only the file path and so goes on without one. Any other TO_TYPE returns here when
            // no bitmap is cached, or shares nothing when one is.
            if(toType !=3 && Temporary.cachedBitmap == null ){
                return false;
            }

            mPicture = Temporary.cachedBitmap;
            if (toType == 1) {
                WxShareAndLoginUtils.shareImageToWx(cc.getContext(),mPicture,shareSessionType);
            } else if (toType == 2) {
                WxShareAndLoginUtils.shareImageToWx(cc.getContext(),mPicture,shareTimelineType);
            } else if (toType == 3) {
                // With a null path the QQ target does nothing and the call still returns normally.
                if(imagPath!=null) {
                    ShareHelper.getInstance(cc.getContext()).shareImageToQq(cc.getContext(),imagPath);
                }
            }
            return false;

        }
        else if ("share".equals(cc.getActionName())) {
            Map<String,Object> map = cc.getParams();
            // TO_TYPE, URL_TYPE and BUINESS_ID are all unboxed from the map, so each must be
            // present as an Integer.
            int toType = (int) map.get("TO_TYPE");
            int urlType = (int) map.get("URL_TYPE");
            int id = (int) map.get("BUINESS_ID");
            String title = (String) map.get("SHARE_TITLE");
            String description = (String) map.get("SHARE_DES");
            String imageUrl = (String) map.get("SHARE_IMGURL");

            String shareLink = null;
            String shareSmallLink = null;
            // URL_TYPE picks the page and id fills the query. For example, type 1 with id 25 gives
            // baseUrl + "/Share_goods_and_PanicBuying.html?goodsId=25". The small-link path
            // depends on the Temporary mode flags. Type 2 gets one only when shareForumType is 1,
            // and type 3 never gets one.
            String baseUrl = getShareBaseUrl();
            switch(urlType){
                case 1 :
                    shareLink = baseUrl+"/Share_goods_and_PanicBuying.html?goodsId="+id;
                    if(Temporary.shareGoodsType == 1) {
                        shareSmallLink = "page/market/pages/goods_details/goods_details?goodsId=" + id;
                    }else{
                        shareSmallLink = "page/market/pages/For_the_details/For_the_details?goodsId=" + id;
                    }
                    break;
                case 2 :
                    shareLink = baseUrl+"/Share_videos_and_forum.html?forumId="+id;
                    if(Temporary.shareForumType == 1) {
                        shareSmallLink = "page/index/pages/details_columns/details_columns?forumId=" + id;
                    }
                    break;
                case 3 :
                    shareLink = baseUrl+"/Share_authenticate.html?appraisalId="+id;
                    break;
                case 4 :
                    shareLink = baseUrl+"/Share_stores.html?userId="+id;
                    shareSmallLink = "page/market/pages/store/store?userId="+id;
                    break;

            }
            // A URL_TYPE outside 1 to 4 matches no case and leaves no link, so nothing is shared.
            if(shareLink == null){
                return false;
            }
            if (toType == 1) {
                // The mini-program card is used only when switchQRCode is 1 and a small-link
                // path exists. Otherwise this falls back to a web page share.
                if(Temporary.switchQRCode ==1 && shareSmallLink!=null){
                    // WeChat receives the title and description cut to their first 40 characters;
                    // a 55-character title keeps characters 0 to 39. Both values must be non-null
                    // for length() to work.
                    WxShareAndLoginUtils.shareMiniProgramToWx(cc.getContext(),title.length()>40?title.substring(0,40):title,
                            description.length()>40?description.substring(0,40):description,imageUrl,shareSmallLink,shareLink, urlType);
                }else {
                    WxShareAndLoginUtils.shareWebpageToWx(cc.getContext(),shareLink,title.length()>40?title.substring(0,40):title,
                            description.length()>40?description.substring(0,40):description,imageUrl, shareSessionType);
                }
            } else if (toType == 2) {
                WxShareAndLoginUtils.shareWebpageToWx(cc.getContext(),shareLink,title.length()>40?title.substring(0,40):title,
                        description.length()>40?description.substring(0,40):description,imageUrl, shareTimelineType);
            } else if (toType == 3) {
                // QQ gets the full, uncut title and description.
                ShareHelper.getInstance(cc.getContext()).shareWebpageToQq(cc.getContext(),shareLink,title,description,imageUrl);
                // After a QQ share by a logged-in user, the token is sent to getShareHtml; the
                // callback turns the progress display off and does nothing on failure.
                if(AccountAppUtil.isLogin()) {
                    UserHttpHelper.getInstance(cc.getContext()).getShareHtml(AccountAppUtil.getToken().getToken(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, cc.getContext()) {
                        @Override
                        public void onResultFail(Object rawResponse, GeneralResponse obj) {
                        }

                        @Override
                        public void onStarted() {

                            setShowProgress(false);
                            super.onStarted();

                        }
                    });
                }
            }
            return false;

        }else if("share_to_qq".equals(cc.getActionName())){
            return false;
        }else if("share_to_weichat".equals(cc.getActionName())){
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
            return false;
        }else if("share_to_pengyouquan".equals(cc.getActionName())){
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
            return false;
        }else if("pay_wechat".equals(cc.getActionName())){
            WechatPayDto map = (WechatPayDto) cc.getParamItem("DTO");
            WxShareAndLoginUtils.payWithWx(cc.getContext(),map);
            return false;
        }else if("pay_ali".equals(cc.getActionName())){
            String orderinfo = (String) cc.getParamItem("ORDERINFO");
            // The raw order string goes to AliPayActivity, which runs the payment and reports the
            // outcome through a local THIRD_PAY broadcast.
            Intent intent = new Intent(cc.getContext(),AliPayActivity.class);
            intent.putExtra("ORDERINFO",orderinfo);
            cc.getContext().startActivity(intent);
            return false;
        }
        else{
            // Any action not matched above, including a null one, opens the login screen.
            Intent intent = new Intent(cc.getContext(), LoginActivity.class);
            intent.putExtra("callId", cc.getCallId());
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise Android throws.
            if (!(cc.getContext() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            cc.getContext().startActivity(intent);
            // Returning true tells CC the result is not sent inside onCall; the callId extra
            // identifies this call to whoever answers it later.
            return true;
        }

    }


    /**
     * In a debuggable build this takes the environment's configured share link. It falls back to
     * the fixed production address when the build is not debuggable or the link is null or empty.
     */
    private String getShareBaseUrl(){
        String baseUrl = null;
        if(DebugUtil.isDebuggable()){
            baseUrl = EnvironmentUtil.getShareLink();
        }
        if(baseUrl == null || TextUtils.isEmpty(baseUrl)){
            baseUrl = "http://admin.shop.example/share";//正式环境
        }

        return baseUrl ;
    }
}
