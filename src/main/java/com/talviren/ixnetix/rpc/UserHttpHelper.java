/*
 * Wraps the backend's HTTP endpoints for the app as one method per request shape, covering goods,
 * cart, orders, wallet, user accounts, forum posts, columns and appraisals. Every public request
 * method follows the same path: newParams builds a RequestParams for an endpoint path on the
 * chosen base URL, the method adds its named fields, and the params go to the inherited get or
 * post with a callback typed to the response class expected. The base URL is picked again for each
 * request, so a debug override takes effect on the next call. Callers obtain the object through
 * getInstance rather than a constructor. Several method pairs post the same path and fields and
 * differ only in the response type their callback parses.
 */
package com.talviren.ixnetix.rpc;

import android.content.Context;
import android.text.TextUtils;

import com.talviren.ixnetix.rpc.response.AccountListResponse;
import com.talviren.ixnetix.rpc.response.AllColumnResponse;
import com.talviren.ixnetix.rpc.response.AllCommentResponse;
import com.talviren.ixnetix.rpc.response.AllpeopleidentifyCommentResponse;
import com.talviren.ixnetix.rpc.response.AllpeopleidentifyInfoResponse;
import com.talviren.ixnetix.rpc.response.AppraisalListResponse;
import com.talviren.ixnetix.rpc.response.AppraisalOrderResponse;
import com.talviren.ixnetix.rpc.response.ColumnCommentorreplyListResponse;
import com.talviren.ixnetix.rpc.response.ColumnInfoResponse;
import com.talviren.ixnetix.rpc.response.CompanyListResponse;
import com.talviren.ixnetix.rpc.response.CouponListResponse;
import com.talviren.ixnetix.rpc.response.DefaultAddressResponse;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.GetShoppingTrolleyResponse;
import com.talviren.ixnetix.rpc.response.GetUserInfoResponse;
import com.talviren.ixnetix.rpc.response.GoodsInfoResponse;
import com.talviren.ixnetix.rpc.response.GoodsListResponse;
import com.talviren.ixnetix.rpc.response.HomeBannerResponse;
import com.talviren.ixnetix.rpc.response.HotMallResponse;
import com.talviren.ixnetix.rpc.response.HotSearchResponse;
import com.talviren.ixnetix.rpc.response.InviteRuleResponse;
import com.talviren.ixnetix.rpc.response.LoginResponse;
import com.talviren.ixnetix.rpc.response.MergeInfoResponse;
import com.talviren.ixnetix.rpc.response.MyAddressResponse;
import com.talviren.ixnetix.rpc.response.MyColumnAndVideoCommentListResponse;
import com.talviren.ixnetix.rpc.response.MyColumnResponse;
import com.talviren.ixnetix.rpc.response.MyCommentResponse;
import com.talviren.ixnetix.rpc.response.MyFanandconcernResponse;
import com.talviren.ixnetix.rpc.response.MyIdentifyListResponse;
import com.talviren.ixnetix.rpc.response.MyWalletResponse;
import com.talviren.ixnetix.rpc.response.OrderDetailResponse;
import com.talviren.ixnetix.rpc.response.OrderListResponse;
import com.talviren.ixnetix.rpc.response.PointstoreListResponse;
import com.talviren.ixnetix.rpc.response.QuickSearchPriceListResponse;
import com.talviren.ixnetix.rpc.response.RegisterResponse;
import com.talviren.ixnetix.rpc.response.ReturnDetailResponse;
import com.talviren.ixnetix.rpc.response.RsetTopCountResponse;
import com.talviren.ixnetix.rpc.response.SaveOrderResponse;
import com.talviren.ixnetix.rpc.response.SelectedColumnResponse;
import com.talviren.ixnetix.rpc.response.ShareDataResponse;
import com.talviren.ixnetix.rpc.response.ShopListResponse;
import com.talviren.ixnetix.rpc.response.SortListResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.talviren.ixnetix.rpc.response.UserInviteInfoResponse;
import com.talviren.ixnetix.rpc.response.VersionUpdateResponse;
import com.talviren.ixnetix.rpc.response.VideoandcolumnListResponse;
import com.talviren.ixnetix.rpc.response.WaitProcessResponse;
import com.talviren.ixnetix.rpc.response.WechatAndAlipayResponse;
import com.ixnetix.lib.common.debug.EnvironmentUtil;
import com.ixnetix.lib.http.BaseHelper;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.DebugUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.UrlEncodedParamsBody;

/**
 * Extends BaseHelper for its get and post dispatch. The class adds only URL building and the
 * mapping from method arguments to wire field names, and it keeps no per-request state between
 * calls.
 */
public class UserHttpHelper extends BaseHelper {

    /**
     * Shared helper handed out by getInstance. It stays null until the first getInstance call and
     * is not reassigned anywhere else in this class.
     */
    private static UserHttpHelper instance;

    /**
     * Holds the application context taken from the context passed to the first getInstance call,
     * so a shorter-lived Activity given there is not kept alive by the static instance.
     */
    private Context context;

    /**
     * Private, so outside code reaches the helper only through getInstance. A null context throws
     * a NullPointerException at the getApplicationContext call.
     */
    private UserHttpHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserHttpHelper getInstance(Context context) {
        // When no helper exists yet, one is built from this context. Once one exists it is
        // returned as is, and the context passed in is not read.
        if (instance == null) {
            synchronized (UserHttpHelper.class) {
                instance = new UserHttpHelper(context);
            }
        }
        return instance;
    }

    /**
     * Builds the request for one endpoint by appending the path to the base URL with no separator
     * inserted, so each path passed in here starts with a slash. On a release build, for example,
     * newParams("/user/user/login") yields the fixed gateway base followed by /user/user/login.
     */
    private RequestParams newParams(String path) {
        // Starts null so that a release build, which skips the override below, falls through to
        // the fixed base.
        String rpcUrl = null;
        // The environment override is read only when the app is debuggable, so a non-debuggable
        // build always goes to the fixed gateway.
        if (DebugUtil.isDebuggable()) {
            rpcUrl = EnvironmentUtil.getRpcUrl();
        }
        // isEmpty covers both a null override and an empty string, so an unset debug environment
        // also lands on the fixed base.
        if (TextUtils.isEmpty(rpcUrl)) {
            rpcUrl = "http://gateway.example";
        }
        // A new RequestParams is returned on every call, so fields added by one request method
        // never carry over into another.
        return new RequestParams(rpcUrl + path);
    }

    /**
     * 获取banner列表
     *
     */
    public void getHomeBanner(int type, BaseHttpCallBack<HomeBannerResponse> callback) {
        // Banners are fetched by GET. type is a primitive int, so a value is always attached and a
        // caller cannot leave it out.
        RequestParams params = newParams("/goods/goods/getBanner");

        params.addParameter("type", type);
        get(params, callback);
    }

    /**
     * 获取商品详细信息
     *
     */
    public void getGoodsInfo(int goodsId, String userToken, BaseHttpCallBack<GoodsInfoResponse> callback) {
        // Fetches one goods record by GET. goodsId is a primitive int and is always sent, while
        // userToken is boxed and is passed through unchanged, even when null.
        RequestParams params = newParams("/goods/goods/goodsInfo");
        params.addParameter("goodsId", goodsId);
        params.addParameter("token", userToken);
        get(params, callback);
    }

    /**
     * 获取商品列表
     *
     * @param shopType         商品类型，1001 时不传类型
     * @param token               授权令牌
     * @param shopId      指定店铺时才传店铺精简信息
     * @param goodsType        商品状态 ： 在卖 ，已售，已下架，缓存
     * @param start               当前页
     * @param limit              每页数量
     * @param search          商品筛选条件 ： 名称，运费
     * @param synthesize          商品筛序 : 浏览量 ， 喜欢数 ， 默认
     * @param priceMin          价格区间小值
     * @param priceMax          价格区间大值
     * @param quality      1、成色奇佳 2、成色较佳 3、成色一般
     * @param goodsCategoryIds    类别ID集合
     */
    public void getGoodsList(int shopType, String token, Integer shopId, Integer goodsType, Integer start, Integer limit,
                             String search, Integer synthesize, Double priceMin, Double priceMax, Integer quality, int[] goodsCategoryIds, BaseHttpCallBack<GoodsListResponse> callback) {

        // Goods search is posted with every filter as a form field. Each filter argument except
        // shopType and the category array is boxed, so a caller can pass null for any filter it
        // does not use.
        RequestParams params = newParams("/goods/goods/goodsList");
        params.addParameter("token", token);
        // The shopId argument goes out under the field name userId, not shopId, so any change to
        // the shop filter on the wire must follow this key.
        params.addParameter("userId", shopId);
        // goodsType is sent as status, which carries the selling, sold and delisted states.
        params.addParameter("status", goodsType);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("search", search);
        params.addParameter("synthesize", synthesize);
        params.addParameter("priceMin", priceMin);
        params.addParameter("priceMax", priceMax);
        params.addParameter("quality", quality);
        // The conditional autoboxes to Integer, so null is a legal result. With shopType 1001 the
        // type field gets null, and with shopType 2 it gets 2. Any other value is sent as a real
        // type.
        params.addParameter("type", shopType==1001?null:shopType);
        // The category id array is handed to addParameter as one value under a single key.
        params.addParameter("goodsCategoryIds", goodsCategoryIds);
        post(params, callback);
    }

    /**
     * 获取商品分类
     *
     */
    public void getCategoryList(BaseHttpCallBack<SortListResponse> callback) {
        // The category list takes no arguments besides the callback and is fetched with GET.
        RequestParams params = newParams("/goods/goods/categoryList");
        get(params, callback);
    }


    /**
     * 上传图片
     *
     */
    public void uploadImage(File imgFile, BaseHttpCallBack<UpLoadImgResponse> callback) {
        // Image upload posts to the user file endpoint and parses an UpLoadImgResponse, the same
        // response type that uploadVideo uses.
        RequestParams params = newParams("/user/file/uploadPic");
        // The File object itself is added under imgFile, not a path string.
        params.addParameter("imgFile", imgFile);
        // Multipart mode is turned on so the file goes out as a form part rather than as a
        // url-encoded field.
        params.setMultipart(true);
        post(params, callback);
    }


    /**
     * 获取分享数据
     *
     * @param shopId 店铺ID
     */
    public void getShareData(Integer shopId, BaseHttpCallBack<ShareDataResponse> callback) {
        // Share data is posted with only the shop id. No token is added to this request.
        RequestParams params = newParams("/goods/goods/getShareData");
        params.addParameter("shopId", shopId);
        post(params, callback);
    }

    /**
     * 获取所有鉴定列表
     *
     *
     */
    public void getAllAppraisal(Integer start, Integer limit, BaseHttpCallBack<MyIdentifyListResponse> callback) {
        // Lists every appraisal page by page through GET with no token. start and limit are passed
        // on as given, including null.
        RequestParams params = newParams("/goods/appraisal/getAllAppraisal");
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        get(params, callback);

    }

    /**
     * 获取相似商品
     *
     * @param goodsId  商品id
     * @param start   当前页
     * @param limit   每页数量
     */
    public void getSimilarGoods(Integer goodsId, Integer start, Integer limit, BaseHttpCallBack<GoodsListResponse> callback) {
        // Similar goods are fetched by GET with the reference goodsId and the page window.
        RequestParams params = newParams("/goods/goods/similarGoods");
        params.addParameter("goodsId", goodsId);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        get(params, callback);

    }

    /***
     * 论坛帖子
     *
     * @param listType     1精选，2最热，3最新
     * @param start        当前页
     * @param limit        每页数量
     * @param columnId     专栏id
     * @param token        授权令牌
     * @param search       关键字
     * @param searchType   搜索类型
     * @param type         帖子类型1普通2鉴定
     * @param userId       获取用户发布的帖子，必传
     */
    public void getForumList(Integer listType, Integer start, Integer limit, Integer columnId, String token, String search, Integer searchType, Integer type, Integer userId, BaseHttpCallBack<VideoandcolumnListResponse> callback) {
        // Forum listing is posted with nine fields. Their names mostly match the arguments, and
        // the order of the addParameter calls does not follow the argument list.
        RequestParams params = newParams("/forum/forum/list");
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("columnId", columnId);
        params.addParameter("token", token);
        // The search argument is sent as keyword, the same key that getAppraisalList uses.
        params.addParameter("keyword", search);
        params.addParameter("searchType", searchType);
        params.addParameter("type", type);
        params.addParameter("listType", listType);
        params.addParameter("userId", userId);
        post(params, callback);
    }

    /**
     * 充值
     *
     * @param amount       充值金额
     * @param rechargeType 充值方式 ：1微信 2支付宝
     */
    public void recharge(String token, double amount, Integer rechargeType, BaseHttpCallBack<GeneralResponse> callback) {
        // Balance recharge posts the same path and fields as rechargeByThirdParty. The two differ
        // only in the response type the callback parses, which is GeneralResponse here. amount is
        // a primitive double, so it is always sent, and rechargeType goes out as type.
        RequestParams params = newParams("/wallet/wallet/recharge");
        params.addParameter("token", token);
        params.addParameter("amount", amount);
        params.addParameter("type", rechargeType);
        post(params, callback);

    }

    /**
     * 提现
     *
     * @param amount      提现金额
     * @param account 提现账户
     * @param realName    提现人用户名
     * @param payPwd      支付密码
     */
    public void withdrawDeposit(String token, double amount, String account, String realName, String payPwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Withdrawal posts the amount, target account, real name and pay password in one form,
        // together with the token.
        RequestParams params = newParams("/wallet/wallet/withdrawDeposit");
        params.addParameter("token", token);
        params.addParameter("amount", amount);
        params.addParameter("account", account);
        params.addParameter("realName", realName);
        // The type field is not a parameter of this method. Each call sends 2, the value the
        // inline comment gives for the second channel.
        params.addParameter("type", 2);//1微信2 支付宝
        params.addParameter("payPwd", payPwd);
        post(params, callback);

    }

    /**
     * 获取店铺列表
     *
     * @param search   用户昵称
     * @param start   当前页
     * @param limit  每页数量
     * @param shopType 店铺类型 0或空为全部 1,我的订阅用户列表2,正常用户列表 3，认证用户列表 4，未认证用户列表
     */
    public void getShopList(String search, int start, int limit, Integer shopType, BaseHttpCallBack<ShopListResponse> callback) {
        // The shop list is fetched by GET with no token. start and limit are primitives, so paging
        // values are always present, while shopType may be null.
        RequestParams params = newParams("/user/user/shopList");
        // The search argument is sent under the key nickName.
        params.addParameter("nickName", search);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        // shopType goes out under the key authType.
        params.addParameter("authType", shopType);
        get(params, callback);

    }

    /**
     * 发送验证码
     *
     * @param phone 发送验证码的手机
     * @param type  发送验证码的业务 1登录 2注册3更改手机号 4重置密码 5提现
     */
    public void sendVerificationCode(String phone, int type, BaseHttpCallBack<GeneralResponse> callback) {
        // Requests a verification code with no token, so it can be called before sign-in. type is
        // a primitive and is always sent. verifyPhoneCode later posts the same phone together with
        // the code.
        RequestParams params = newParams("/user/user/sendCode");
        params.addParameter("phone", phone);
        params.addParameter("type", type);

        post(params, callback);
    }

    /**
     * 商品评论点赞
     *
     * @param commentId 评论ID
     * @param like    点赞操作 1点赞 2取消点赞
     */
    public void likeComment(String token, int commentId, Integer like, BaseHttpCallBack<GeneralResponse> callback) {
        // Goods comment likes post to the goods comment endpoint. Forum comment likes go through
        // likeForumComment and appraisal comment likes through likeAppraisalComment, each on its
        // own path.
        RequestParams params = newParams("/goods/comment/commentLikes");

        params.addParameter("token", token);
        // commentId is a primitive int and is always sent, while like is boxed, may be null, and
        // goes out as type.
        params.addParameter("commentId", commentId);
        params.addParameter("type", like);

        post(params, callback);
    }

    /**
     * 获取购物车商品列表
     *
     *
     */
    public void getShoppingCart(String token, BaseHttpCallBack<GetShoppingTrolleyResponse> callback) {
        // Cart contents are posted with the token as the only field.
        RequestParams params = newParams("/goods/cart/getCart");
        params.addParameter("token", token);
        post(params, callback);
    }

    /**
     * 添加论坛鉴定
     *
     * @param title 鉴定标题
     * @param desc  简介
     * @param pics  图片地址
     * @param userId 鉴定对象 0-公开鉴定 x-定向鉴定
     * @param bonus 赏金
     */
    public void addForumAppraisal(String token, Double bonus, String title, String desc, String[] pics, Integer[] userId, Integer type, String pwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Posts a forum appraisal on the same path and with the same fields as
        // addAppraisalWithPayment. This variant parses a GeneralResponse, while the other parses
        // WechatAndAlipayResponse.
        RequestParams params = newParams("/forum/appraisal/addAppraisal");
        params.addParameter("token", token);
        params.addParameter("bonus", bonus);
        params.addParameter("title", title);
        params.addParameter("content", desc);
        // The picture URLs and the target user ids are each handed over as one array value, under
        // imgUrls and under userIds.
        params.addParameter("imgUrls", pics);
        params.addParameter("userIds", userId);
        // The type argument travels as payType, and pwd travels as payPwd.
        params.addParameter("payType", type);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 商品.添加还价
     */
    public void addBargain(String token, Integer goodsId, double price, String reason, Integer address, String payPwd, Integer payType, BaseHttpCallBack<GeneralResponse> callback) {
        // Sends a counter-offer on the same path and with the same fields as
        // addBargainWithPayment, and only the response type differs. price is a primitive double
        // and is always sent.
        RequestParams params = newParams("/goods/bargain/addBargain");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("price", price);
        params.addParameter("reason", reason);
        // The address argument is an address id and is sent under addressId.
        params.addParameter("addressId", address);
        params.addParameter("payPwd", payPwd);
        params.addParameter("payType", payType);
        post(params, callback);
    }

    /**
     * 获取地址列表
     *
     * @param choiceId 默认地址
     */
    public void getAddressList(String token, Integer choiceId, BaseHttpCallBack<MyAddressResponse> callback) {
        // choiceId goes out as addressId, the same key that setDefaultAddress and deleteAddress
        // use for their target address.
        RequestParams params = newParams("/user/address/getAddressList");
        params.addParameter("token", token);
        params.addParameter("addressId", choiceId);
        post(params, callback);
    }

    /**
     * 获取购物车精选商品
     *
     * @param start 当前页
     * @param limit 每页数量
     */
    public void chooseCartGoods(String token, Integer start, Integer limit, BaseHttpCallBack<GoodsListResponse> callback) {
        // Cart picks are posted with the token and a page window.
        RequestParams params = newParams("/goods/cart/choice");
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        post(params, callback);
    }

    /**
     * 获取评论列表
     *
     *
     * @param goodsId  商品ID
     * @param start   当前页
     * @param limit   每页数量
     */
    public void getComments(String token, Integer goodsId, Integer start, Integer limit, BaseHttpCallBack<AllCommentResponse> callback) {
        // Goods comments are posted rather than fetched by GET, with the token sent alongside
        // goodsId and paging.
        RequestParams params = newParams("/goods/comment/getComments");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        post(params, callback);
    }

    /**
     * 立即购买
     *
     * @param goodsId   商品ID
     * @param addressId 收货地址
     * @param couponId  用户优惠券ID （用户未使用的优惠券）
     * @param orderOrigin  1闲置购买,2精品购,3议价购买,4集市下单
     */
    public void saveOrder(String token, Integer goodsId, Integer addressId, Integer orderOrigin, Integer couponId, BaseHttpCallBack<SaveOrderResponse> callback) {
        // Places an order for a single goods item. Cart checkouts go through saveOrderByCart on a
        // separate path.
        RequestParams params = newParams("/order/order/saveOrder");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("addressId", addressId);
        // orderOrigin is sent as type, and couponId is boxed, so a caller can leave it null.
        params.addParameter("type", orderOrigin);
        params.addParameter("couponId", couponId);
        post(params, callback);
    }

    /**
     * 用户订单
     *
     * @param start   当前页
     * @param limit  每页数量
     * @param type 订单類型
     * @param orderType 订单状态 1为用户订单(全部订单)  2用户订单（待付款） 3用户订单（代寄送） 4用户订单（待收货） 5用户订单（待评论） 6用户订单（售后） 7店铺订单(全部订单) 8店铺订单（待付款） 9店铺订单（待发货） 10店铺订单（待收货） 11店铺订单（退款/售后） 12店铺订单（待评论）
     * @param search 关键词
     */
    public void getMyOrderList(String token, Integer start, Integer limit, Integer type, Integer orderType, String search, BaseHttpCallBack<OrderListResponse> callback) {
        // The order list carries two selectors: type, and orderType, which is sent as status with
        // the numbered states listed for that parameter.
        RequestParams params = newParams("/order/order/myOrderList");
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("type", type);
        params.addParameter("status", orderType);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 获取粉丝或者关注列表
     * @param state 1关注我的用戶列表 2訂閲我的用戶列表
     */
    public void getFansOrFollows(String token, Integer state, Integer pageIndex, Integer pageSize, String search, BaseHttpCallBack<MyFanandconcernResponse> callback) {
        // Fan and follow lists are paged with the start and limit keys, even though the arguments
        // are named pageIndex and pageSize.
        RequestParams params = newParams("/user/user/myFansOrFollows");
        params.addParameter("token", token);
        // state goes out as type.
        params.addParameter("type", state);
        params.addParameter("start", pageIndex);
        params.addParameter("limit", pageSize);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 商品管理.还价列表
     *
     * @param index  表示当前页
     * @param size  表示分页大小
     * @param search  搜索还价商品关键词
     */
    public void getBargainList(String token, Integer index, Integer size, String search, BaseHttpCallBack<GoodsListResponse> callback) {
        // Bargain list paging sends index as start and size as limit.
        RequestParams params = newParams("/goods/bargain/bargainList");
        params.addParameter("token", token);
        params.addParameter("start", index);
        params.addParameter("limit", size);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 钱包.账单明细列表
     * @param pageNumber 当前页
     * @param pageSize 每页数量
     * @param month 该月
     */
    public void getBillList (String token, Integer pageNumber, Integer pageSize, String month, Integer type, BaseHttpCallBack<AccountListResponse> callback){
        // Bill details are paged like the other lists. month is sent as date exactly as the caller
        // formatted it, with no parsing here.
        RequestParams params = newParams("/wallet/wallet/billList");
        params.addParameter("token", token);
        params.addParameter("start", pageNumber);
        params.addParameter("limit", pageSize);
        params.addParameter("date", month);
        params.addParameter("type", type);
        post(params, callback);
    }
    /**
     * 评论
     *
     * @param goodsId  商品ID
     * @param commentId  回复评论ID
     */
    public void addComment(String token, Integer goodsId, Integer commentId, String content, String imgUrl, BaseHttpCallBack<GeneralResponse> callback) {
        // Posts a goods comment. commentId is boxed, so a caller can leave it null.
        RequestParams params = newParams("/goods/comment/addComment");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("commentId", commentId);
        params.addParameter("content", content);
        // Only one image URL is carried, and it is sent as img1Url.
        params.addParameter("img1Url", imgUrl);
        post(params, callback);
    }

    /**
     * 鉴定评论
     *
     * @param appraisalId 鉴定id
     * @param viewpoint  是否带有观点 1表示鉴定师观点
     * @param content 评论内容
     * @param userIds 用户ID集合
     */
    public void saveAppraisalComment(String token, Integer appraisalId, Integer viewpoint, String content, Integer[] userIds, BaseHttpCallBack<GeneralResponse> callback) {
        // Appraisal comments post viewpoint and a user id array alongside the text. The array is
        // one value under userIds.
        RequestParams params = newParams("/forum/appraisal/saveComment");
        params.addParameter("token", token);
        params.addParameter("appraisalId", appraisalId);
        params.addParameter("viewpoint", viewpoint);
        params.addParameter("content", content);
        params.addParameter("userIds", userIds);
        post(params, callback);
    }

    /**
     * 超级蓝图认证
     *
     * @param payType 开通支付方式： 1微信 2支付宝 3余额
     * @param pwd 支付密码
     */
    public void setAuthType(String token, Integer payType, String pwd, BaseHttpCallBack<GeneralResponse> callback){
        // Buys certification and parses a GeneralResponse. setAuthTypeWithPayment posts the same
        // path and fields but parses WechatAndAlipayResponse.
        RequestParams params = newParams("/user/user/authType");
        params.addParameter("token",token);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 举报
     *
     * @param type  类型1.商品 2.评论 3.用户 4.专栏 5.视频 6.帖子 7.视频评论 8.帖子评论 9.鉴定 10.鉴定评论
     * @param reason 举报原因
     * @param businessId  业务Id  举报商品：商品Id； 举报商品评论：商品评论Id; 举报用户:用户Id
     */
    public void reportGoods(String token, Integer type, String reason, Integer businessId, BaseHttpCallBack<GeneralResponse> callback) {
        // Reports for every content kind go through this single goods report endpoint. businessId
        // carries the id of whatever kind type names.
        RequestParams params = newParams("/goods/report/reportGoods");
        params.addParameter("token", token);
        params.addParameter("businessId", businessId);
        params.addParameter("type", type);
        params.addParameter("reason", reason);
        post(params, callback);
    }

    /**
     * 添加专栏
     *
     * @param typeId  点评类目ID
     * @param payType  开通支付方式： 1微信 2支付宝 3余额
     * @param columnName 专栏名
     * @param pwd 支付密码
     */
    public void addColumn(String token, Integer typeId, String columnName, Integer payType, String pwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Creates a column. addColumnWithPayment shares the path and fields and differs only in
        // its response type.
        RequestParams params = newParams("/forum/column/addColumn");
        params.addParameter("token", token);
        params.addParameter("typeId", typeId);
        params.addParameter("payType", payType);
        // columnName is sent as name and is added after payType, so the field order here does not
        // follow the argument list.
        params.addParameter("name", columnName);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 添加帖子/视频
     *
     * @param columnId  专栏ID
     * @param title  标题
     * @param type 类型 2视频
     */
    public void addForum (String token, Integer columnId, String title, String content, String videoUrl,Integer videoLength, String videoImg, Integer type, Integer[] userList,BaseHttpCallBack<GeneralResponse> callback){
        // Creates a post or video. Most fields are added as regular parameters, while the text
        // content goes into a separate url-encoded body built below.
        RequestParams params = newParams("/forum/forum/addForum");
        params.addParameter("token", token);
        params.addParameter("columnId", columnId);
        params.addParameter("title", title);
        params.addParameter("videoUrl", videoUrl);
        params.addParameter("videoLength", videoLength);
        params.addParameter("videoImg", videoImg);
        params.addParameter("type", type);
        // userList goes out as one array value under userIds.
        params.addParameter("userIds",userList);
        // 内容以 URL 编码的请求体提交
        List<KeyValue> map = new ArrayList<>();
        // The content is the only entry placed in the body list.
        map.add(new KeyValue("content",content));
        params.setMultipart(true);
        try {
            // The body is encoded as UTF-8, so non-ASCII post text is percent-encoded from its
            // UTF-8 bytes.
            params.setRequestBody(new UrlEncodedParamsBody(map,"utf-8"));
        } catch (IOException e) {
            // If building the body throws, the stack trace is printed and the method still goes on
            // to the post below.
            e.printStackTrace();
        }
        post(params, callback);
    }
    /**
     * 商品.编辑商品
     */
    public void modifyGoods(String shopToken, Integer shopId, String shopTitle, Integer[] sort, String shopDesc, Double shopPrice, Double post_fee, String shopLabel, Double floorPrice, Integer intervalTime, Double markdownTo,String[] imgsUrl, String videoUrl, String videoImg, BaseHttpCallBack<GeneralResponse> callback ){
        // Edits an existing goods record. The field names match those of addGoods, except that
        // goodsId picks the target and no type or userIds fields are sent.
        RequestParams params = newParams("/goods/goods/modifyGoods");
        params.addParameter("token", shopToken);
        // shopId here is the goods id and is sent as goodsId.
        params.addParameter("goodsId", shopId);
        params.addParameter("goodsInfoName", shopTitle);
        params.addParameter("goodsCategoryIds", sort);
        params.addParameter("description", shopDesc);
        params.addParameter("price", shopPrice);
        params.addParameter("postage", post_fee);
        params.addParameter("label", shopLabel);
        params.addParameter("floorPrice", floorPrice);
        params.addParameter("intervalTime", intervalTime);
        params.addParameter("markdown", markdownTo);
        params.addParameter("imgUrls", imgsUrl);
        params.addParameter("videoUrl", videoUrl);
        params.addParameter("videoImg", videoImg);
        post(params, callback);
    }
    /**
     * 修改地址
     *
     * @param addressId  地址ID
     * @param receiverName  收货人姓名
     * @param receiverPhone 收货人电话
     * @param province  收货人所在省
     * @param city  收货人所在市
     * @param area 收货人所在区
     * @param receiverAddress 具体地址
     */
    public void updateAddress(String token, Integer addressId, String receiverName, String receiverPhone, String province, String city, String area, String receiverAddress, BaseHttpCallBack<GeneralResponse> callback) {
        // Updates an address by id. It uses the same field names as addAddress, with addressId
        // added to pick the record.
        RequestParams params = newParams("/user/address/updateAddress");
        params.addParameter("token", token);
        params.addParameter("addressId", addressId);
        params.addParameter("receiverName", receiverName);
        params.addParameter("receiverPhone", receiverPhone);
        params.addParameter("province", province);
        params.addParameter("city", city);
        params.addParameter("area", area);
        params.addParameter("address", receiverAddress);
        post(params, callback);
    }
    /***
     * 邀请鉴定
     * @param appraisalId : 鉴定ID
     * @param userIds ：目标用户ID集合
     */
    public void inviteAppraisal(String token, Integer appraisalId, Integer[] userIds, BaseHttpCallBack<GeneralResponse> callback){
        // Invites the listed users to an existing appraisal. The ids go as one array under
        // userIds.
        RequestParams params = newParams("/forum/appraisal/invite");
        params.addParameter("token",token);
        params.addParameter("appraisalId",appraisalId);
        params.addParameter("userIds",userIds);
        post(params,callback);
    }
    /**
     * 第三方登录
     *
     * @param thirdUserNick  第三方用户昵称
     * @param thirdUserIconUrl  第三方用户头像
     * @param sex  第三方用户性别
     * @param thirdLoginType  登录平台
     * @param unionId  第三方登录唯一凭证
     */
    public void thirdPartyLogin(String thirdUserNick, String thirdUserIconUrl,
                                int sex, int thirdLoginType,
                                String unionId, int thirdLoginState,
                                BaseHttpCallBack<LoginResponse> callback) {
        // Third-party login posts profile data from the external platform together with the
        // unionId. The result is parsed as a LoginResponse, the same type that login uses.
        RequestParams params = newParams("/user/user/thirdLogin");
        params.addParameter("thirdNickName", thirdUserNick);
        params.addParameter("thirdHeadImgUrl", thirdUserIconUrl);
        params.addParameter("gender", sex);
        // thirdLoginType is sent as loginPlatform, the key that login fixes at 1.
        params.addParameter("loginPlatform", thirdLoginType);
        params.addParameter("unionId", unionId);
        // thirdLoginState goes out as type. It is a primitive, so a value is always present.
        params.addParameter("type", thirdLoginState);
        post(params, callback);
    }

    /**
     * 从购物车创建订单
     *
     * @param sellerList 订单信息
     * @param addressId  地址ID
     * @param token      授权令牌
     */
    public void saveOrderByCart(String token, String sellerList, Integer addressId, BaseHttpCallBack<SaveOrderResponse> callback) {
        // Checks out the cart. sellerList is a string the caller has already built, and it is
        // passed on unchanged.
        RequestParams params = newParams("/order/order/saveOrderByCart");
        params.addParameter("token", token);
        params.addParameter("sellerList", sellerList);
        params.addParameter("addressId", addressId);
        post(params, callback);
    }
    /**
     * 重置密码
     *
     * @param phone    手机号码
     * @param loginPwd 新密码
     */
    public void resetPassword(String phone, String loginPwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Password reset posts the phone and the new password with no token, and loginPwd goes out
        // under the key newPwd.
        RequestParams params = newParams("/user/user/resetPwd");

        params.addParameter("phone", phone);
        params.addParameter("newPwd", loginPwd);
        post(params, callback);
    }

    /**
     * 注册
     *
     * @param phone     手机号码
     * @param loginPwd  密码
     * @param nickname  昵称
     * @param headImg   头像
     * @param bgImg     背景图
     * @param gender    性别
     * @param loginType 注册平台
     * @param inviteCode  推荐码
     */
    public void register(String phone, String loginPwd, String nickname, String headImg, String bgImg, String gender, int loginType, String inviteCode, BaseHttpCallBack<RegisterResponse> callback) {
        // Registration posts to the regist path. gender is a String here, while modifyUserInfo
        // takes an Integer gender under the same key.
        RequestParams params = newParams("/user/user/regist");
        params.addParameter("phone", phone);
        params.addParameter("loginPwd", loginPwd);
        params.addParameter("nickName", nickname);
        params.addParameter("headImg", headImg);
        params.addParameter("bgImg", bgImg);
        params.addParameter("gender", gender);
        // loginType is sent as regPlatform and is a primitive, so a platform value is always
        // present.
        params.addParameter("regPlatform", loginType);
        params.addParameter("inviteCode", inviteCode);
        post(params, callback);
    }

    /**
     * 获取鉴定列表/获取鉴定师列表
     *
     * @param search 关键字
     * @param start  当前页
     * @param limit 每页数量
     * @param type 类型 1鉴定师列表 2鉴定列表
     */
    public void getAppraisalList(String token, String search, Integer start, Integer limit, Integer type, BaseHttpCallBack<AppraisalListResponse> callback) {
        // One endpoint returns either appraisers or appraisals, chosen by type, and search is sent
        // as keyword.
        RequestParams params = newParams("/forum/appraisal/list");
        params.addParameter("token", token);
        params.addParameter("keyword", search);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("type", type);
        post(params, callback);
    }

    /**
     * 提交反馈
     *
     * @param content  反馈内容
     * @param type  反馈类型 1=iOS,2=android 3=H5 4=微信
     * @param version  反馈版本
     *
     */
    public void submitFeedback(String token, String content, Integer type, String version, BaseHttpCallBack<GeneralResponse> callback){
        // Feedback posts the content, the client type and a version string, together with the
        // token.
        RequestParams params = newParams("/user/system/feedback");
        params.addParameter("token", token);
        params.addParameter("content", content);
        params.addParameter("type", type);
        params.addParameter("version", version);
        post(params, callback);
    }

    /**
     * 修改密码
     *
     * @param token    授权令牌
     * @param loginPwd 原密码
     * @param newLoginPwd 新密码
     */
    public void updatePassword(String token, String loginPwd, String newLoginPwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Password change sends the current password as loginPwd and the new one as newPwd, the
        // same key resetPassword uses for its new password.
        RequestParams params = newParams("/user/user/updatePwd");

        params.addParameter("token", token);
        params.addParameter("loginPwd", loginPwd);
        params.addParameter("newPwd", newLoginPwd);
        post(params, callback);
    }

    /**
     * 获取商品收藏或者足迹列表
     *
     * @param type        0-商品收藏 1-商品浏览足迹
     * @param collectType 1 爱藏收藏 2 精品收藏 3 集市收藏
     * @param start      当前页
     * @param limit     每页数量
     * @param search  关键词
     */
    public void getCollectList(String token, String type, String collectType, Integer start, Integer limit, String search, BaseHttpCallBack<GoodsListResponse> callback) {
        // Collection and footprint lists are posted. type and collectType are Strings here, so the
        // caller passes them already as text, for example "0" or "1".
        RequestParams params = newParams("/goods/collect/collectList");
        params.addParameter("token", token);
        params.addParameter("type", type);
        params.addParameter("collectType", collectType);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 提交认证
     *
     * @param name  用户名
     * @param identity  证件号码
     * @param identityImgCoverUrl 证件图片正面url
     * @param identityImgBackUrl 证件图片背面URL
     *
     */
    public void submitCertification(String token, String name, String identity, String identityImgCoverUrl, String identityImgBackUrl, BaseHttpCallBack<GeneralResponse> callback){
        // The two identity image fields take URL strings, not files, unlike uploadImage, which
        // sends a File.
        RequestParams params = newParams("/user/user/certification");
        params.addParameter("token", token);
        params.addParameter("name",name);
        params.addParameter("identity", identity);
        params.addParameter("identityImgCoverUrl", identityImgCoverUrl);
        params.addParameter("identityImgBackUrl", identityImgBackUrl);
        post(params, callback);
    }
    /**
     * 添加地址
     *
     * @param receiverName  收货人姓名
     * @param receiverPhone 收货人手机号
     * @param province  省
     * @param city  市
     * @param area  县（区）
     * @param address  具体地址
     * @param token  授权令牌
     */
    public void addAddress(String token, String receiverName, String receiverPhone, String province, String city, String area, String address, BaseHttpCallBack<GeneralResponse> callback) {
        // New addresses are posted with the same keys updateAddress uses, minus addressId.
        RequestParams params = newParams("/user/address/addAddress");
        params.addParameter("token", token);
        params.addParameter("receiverName", receiverName);
        params.addParameter("receiverPhone", receiverPhone);
        params.addParameter("province", province);
        params.addParameter("city", city);
        params.addParameter("area", area);
        params.addParameter("address", address);
        post(params, callback);
    }

    /**
     * 修改用户信息
     *
     * @param phone       用户手机
     * @param email       用户邮箱
     * @param location   用户地理位置
     * @param nickname    用户昵称
     * @param headImgUrl  用户头像地址
     * @param bgImg       用户背景图地址
     * @param gender      用户性别
     * @param signature   用户签名
     * @param contact  联系方式 手机或者微信
     * @param identity 证件号码
     * @param name   用户姓名
     * @param payPwd  支付密码
     * @param loginPwd 登录密码
     * @param inviteCode 推荐码
     */
    public void modifyUserInfo(String token, String phone, String email, String location, String nickname, String headImgUrl, String bgImg, Integer gender, String signature, String contact, String identity, String name, String payPwd, String loginPwd, String inviteCode, BaseHttpCallBack<GeneralResponse> callback) {
        // Profile update posts fourteen profile fields plus the token in one form. Any argument
        // the caller leaves null is still handed to addParameter.
        RequestParams params = newParams("/user/user/modify");
        params.addParameter("token", token);
        params.addParameter("phone", phone);
        params.addParameter("email", email);
        // location is sent as userAddress, and bgImg is sent further down as bgImgUrl.
        params.addParameter("userAddress", location);
        params.addParameter("nickName", nickname);
        params.addParameter("headImgUrl", headImgUrl);
        params.addParameter("bgImgUrl", bgImg);
        params.addParameter("gender", gender);
        params.addParameter("signature", signature);
        params.addParameter("contact", contact);
        params.addParameter("identity", identity);
        params.addParameter("name", name);
        params.addParameter("payPwd", payPwd);
        params.addParameter("loginPwd", loginPwd);
        params.addParameter("inviteCode", inviteCode);
        post(params, callback);
    }

    /**
     * 发布商品
     *
     * @param shopTitle 商品名称
     * @param sort      分类ID集合
     * @param shopDesc  商品描述
     * @param shopPrice 商品售价
     * @param post_fee  运费
     * @param shopLabel 商品标签  1、成色奇佳 2、成色较佳 3、成色一般
     * @param shopToken 授权信息
     * @param floorPrice  底价
     * @param intervalTime 时间间隔
     * @param markdownTo 特价
     * @param shopType   商品类别 1闲置 2精品 3集市
     * @param imgsUrl   图片地址
     * @param videoUrl  视频地址
     * @param videoImg  视频封面图片
     */
    public void addGoods(String shopToken, String shopTitle, Integer[] sort, String shopDesc, Double shopPrice, Double post_fee, String shopLabel, Double floorPrice, Integer intervalTime, Double markdownTo, Integer shopType, String[] imgsUrl, String videoUrl, String videoImg, Integer[] userId, BaseHttpCallBack<GeneralResponse> callback) {

        // Publishes goods with the same field names that modifyGoods uses, plus type for the goods
        // kind and userIds for the target users.
        RequestParams params = newParams("/goods/goods/addGoods");
        params.addParameter("token", shopToken);
        params.addParameter("goodsInfoName", shopTitle);
        params.addParameter("goodsCategoryIds", sort);
        params.addParameter("description", shopDesc);
        params.addParameter("price", shopPrice);
        params.addParameter("postage", post_fee);
        params.addParameter("label", shopLabel);
        params.addParameter("floorPrice", floorPrice);
        params.addParameter("intervalTime", intervalTime);
        params.addParameter("markdown", markdownTo);
        // shopType is sent as type.
        params.addParameter("type", shopType);
        params.addParameter("imgUrls", imgsUrl);
        params.addParameter("videoUrl", videoUrl);
        params.addParameter("videoImg", videoImg);
        params.addParameter("userIds", userId);

        post(params, callback);
    }

    /**
     * 从购物车中移除商品
     *
     * @param cartDetailId  需要移除的商品Id
     */
    public void removeCartItems(String token, Integer[] cartDetailId, BaseHttpCallBack<GeneralResponse> callback) {
        // Removes several cart lines in one call. The ids are cart detail ids, not goods ids.
        RequestParams params = newParams("/goods/cart/cartRemove");
        params.addParameter("token", token);
        params.addParameter("cartDetailIds", cartDetailId);
        post(params, callback);
    }

    /**
     * 商品.收藏或取消收藏商品
     *
     * @param goods    收藏对象ID集合
     * @param state    类型
     * @param typeWhat 收藏状态
     * @param collectType 收藏类别
     */
    public void collectGoods(String token, Integer[] goods, Integer state, Integer typeWhat, Integer collectType, BaseHttpCallBack<GeneralResponse> callback) {

        // Collects or uncollects goods in bulk, with the ids sent under collectIds.
        RequestParams params = newParams("/goods/collect/collect");
        params.addParameter("token", token);
        params.addParameter("collectIds", goods);
        // The names cross over here: state is sent as type, and typeWhat is sent as status.
        params.addParameter("type", state);
        params.addParameter("status", typeWhat);
        params.addParameter("collectType", collectType);
        post(params, callback);
    }
    /**
     * 发布鉴定
     */
    public void addGoodsAppraisal(String shopToken, Integer[] shopId, String description, String[] givenIdentifyImg, String videoUrl, String videoImg, BaseHttpCallBack<AppraisalOrderResponse> callback ){
        // Creates a goods appraisal and parses an AppraisalOrderResponse. The shopId array holds
        // goods ids and is sent as goodsIds.
        RequestParams params = newParams("/goods/appraisal/addAppraisal");
        params.addParameter("token", shopToken);
        params.addParameter("goodsIds", shopId);
        params.addParameter("description", description);
        params.addParameter("imgUrls", givenIdentifyImg);
        params.addParameter("videoUrl", videoUrl);
        params.addParameter("videoImg", videoImg);
        post(params, callback);
    }

    /***
     * 获取搜索热词
     */
    public void getHotSearch(BaseHttpCallBack<HotSearchResponse> callback){
        // Hot search terms come from a GET with no parameters.
        RequestParams params = newParams("/goods/goods/hotSearch");
        get(params,callback);
    }

    /**
     * 上传视频
     *
     * @param video 视频文件
     */
    public void uploadVideo(File video, BaseHttpCallBack<UpLoadImgResponse> callback) {
        // Video upload mirrors uploadImage: a File part named videoFile in a multipart post,
        // parsed as an UpLoadImgResponse.
        RequestParams params = newParams("/user/file/uploadVideo");
        params.addParameter("videoFile", video);
        params.setMultipart(true);
        post(params, callback);
    }

    /**
     * 首页专栏
     *
     * @param start  当前页
     * @param limit 每页数量
     */
    public void getChosenColumns(Integer start, Integer limit, BaseHttpCallBack<SelectedColumnResponse> callback){
        // Home page columns are posted with only paging fields and no token.
        RequestParams params = newParams("/forum/column/chosen");
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        post(params,callback);
    }

    /**
     * 充值(微信/支付宝)
     *
     * @param amount       充值金额
     * @param rechargeType 充值方式 ：1微信 2支付宝
     */
    public void rechargeByThirdParty(String token, double amount, Integer rechargeType, BaseHttpCallBack<WechatAndAlipayResponse> callback) {
        // Third-party recharge uses the same path and fields as recharge, with the callback typed
        // for WechatAndAlipayResponse.
        RequestParams params = newParams("/wallet/wallet/recharge");
        params.addParameter("token", token);
        params.addParameter("amount", amount);
        params.addParameter("type", rechargeType);
        post(params, callback);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户id
     */
    public void getUserInfo(String token, int userId, BaseHttpCallBack<GetUserInfoResponse> callback) {
        // userId is a primitive int, so a profile id is always sent along with the token.
        RequestParams params = newParams("/user/user/userInfo");
        params.addParameter("token", token);
        params.addParameter("userId", userId);
        post(params, callback);
    }

    /**
     * 获取默认地址
     */
    public void getDefaultAddress(String token, BaseHttpCallBack<DefaultAddressResponse> callback){
        // The default address is posted with the token as its only field.
        RequestParams params = newParams("/user/address/getDefaultAddress");
        params.addParameter("token",token);
        post(params,callback);
    }

    /**
     * 添加论坛鉴定(第三方支付)
     *
     * @param title 鉴定标题
     * @param desc  简介
     * @param pics  图片地址
     * @param userId 鉴定对象 0-公开鉴定 x-定向鉴定
     * @param bonus 赏金
     * @param type 1微信 2支付宝 3余额
     * @param pwd 支付密码
     */
    public void addAppraisalWithPayment(String token, Double bonus, String title, String desc, String[] pics, Integer[] userId, Integer type, String pwd, BaseHttpCallBack<WechatAndAlipayResponse> callback) {
        // Uses the same path and fields as addForumAppraisal. The only difference is the callback
        // type, which is WechatAndAlipayResponse here.
        RequestParams params = newParams("/forum/appraisal/addAppraisal");
        params.addParameter("token", token);
        params.addParameter("bonus", bonus);
        params.addParameter("title", title);
        params.addParameter("content", desc);
        params.addParameter("imgUrls", pics);
        params.addParameter("userIds", userId);
        params.addParameter("payType", type);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 商品.发布还价(第三方支付)
     */
    public void addBargainWithPayment(String token, Integer goodsId, double price, String reason, Integer address, String payPwd, Integer payType, BaseHttpCallBack<WechatAndAlipayResponse> callback) {
        // Sends the same request as addBargain, with the callback typed for
        // WechatAndAlipayResponse.
        RequestParams params = newParams("/goods/bargain/addBargain");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("price", price);
        params.addParameter("reason", reason);
        params.addParameter("addressId", address);
        params.addParameter("payPwd", payPwd);
        params.addParameter("payType", payType);
        post(params, callback);
    }
    /**
     * 设置默认地址
     *
     * @param receiverId  地址ID
     * @param token 授权令牌
     */
    public void setDefaultAddress(String token, Integer receiverId, BaseHttpCallBack<GeneralResponse> callback){
        // receiverId is an address id and is sent as addressId.
        RequestParams params = newParams("/user/address/defaultAddress");
        params.addParameter("token", token);
        params.addParameter("addressId", receiverId);
        post(params, callback);
    }

    /**
     * 用户关注、取消关注、拉黑用户
     *
     * @param token 授权令牌
     * @param followId  被关注用户ID
     * @param type 1关注 2取消关注 3拉黑用户
     */
    public void followUser(String token, Integer followId, Integer type, BaseHttpCallBack<GeneralResponse> callback){
        // Follow, unfollow and block share one endpoint. followId is sent as toUserId, and the
        // action is sent as type.
        RequestParams params = newParams("/user/user/fansFollow");
        params.addParameter("token", token);
        params.addParameter("toUserId", followId);
        params.addParameter("type", type);
        post(params, callback);
    }
    /**
     * 商品.还价供需双方处理还价
     *
     * @param goodsId  商品id
     * @param bargainID 还价id
     * @param type 处理状态
     */
    public void updateBargain(String token, Integer goodsId,Integer bargainID, Integer type, BaseHttpCallBack<GeneralResponse> callback ){
        // Handles a bargain for one goods item. Both goodsId and bargainID are sent, the latter
        // under the key bargainId.
        RequestParams params = newParams("/goods/bargain/updateBargain");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        params.addParameter("bargainId", bargainID);
        // type goes out as status.
        params.addParameter("status", type);
        post(params, callback);
    }

    /**
     * 用户升级VIP
     * @param vipLevel 会员等级
     * @param vipType 会员类型
     * @param type 类型
     * @param payType 1微信 2支付宝  3余额
     * @param pwd  支付密码
     */
    public void updateVipMembership(String token, Integer vipLevel, Integer vipType, Integer type, Integer payType, String pwd, BaseHttpCallBack<WechatAndAlipayResponse> callback){
        // VIP upgrade shares its path and fields with updateVipMembershipGeneral. This variant
        // parses a WechatAndAlipayResponse.
        RequestParams params = newParams("/wallet/userVip/updateMember");
        params.addParameter("token", token);
        params.addParameter("vipLevel", vipLevel);
        params.addParameter("vipType", vipType);
        params.addParameter("type", type);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 订单付款
     *
     * @param orderId  订单ID
     * @param payType  支付方式 1微信 2支付宝 3余额
     * @param payPwd  支付密码
     */
    public void payOrder(String token, Integer orderId, Integer payType, String payPwd, BaseHttpCallBack<GeneralResponse> callback ){
        // Pays for an order. payOrderWithPassword sends the same request with the same response
        // type, and payOrderWithThirdParty sends it with the callback typed for
        // WechatAndAlipayResponse.
        RequestParams params = newParams("/order/order/getOrderPay");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", payPwd);
        post(params, callback);
    }

    /**
     * 获取我收藏的视频列表
     *
     * @param start  当前页
     * @param limit 每页数量
     * @param search  搜索标题
     * @param collectType 0视频收藏1专栏收藏2帖子收藏
     */
    public void getForumCollectList(String token, Integer start,Integer limit, String collectType,  String search, BaseHttpCallBack<VideoandcolumnListResponse> callback){
        // Forum collections share the collectList path and fields with getAppraisalCollectList.
        // Here the result is parsed as a VideoandcolumnListResponse.
        RequestParams params = newParams("/forum/collect/collectList");
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("collectType", collectType);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 超级蓝图认证 (第三方支付)
     *
     * @param payType 开通支付方式： 1微信 2支付宝 3余额
     * @param pwd 支付密码
     */
    public void setAuthTypeWithPayment(String token, Integer payType, String pwd, BaseHttpCallBack<WechatAndAlipayResponse> callback){
        // Sends the same request as setAuthType, parsed as a WechatAndAlipayResponse.
        RequestParams params = newParams("/user/user/authType");
        params.addParameter("token", token);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 评论视频/专栏
     *
     * @param toId   专栏/视频 id
     * @param desc   描述
     * @param commentId   评论 或 回复id
     */
    public void addForumComment(String token, Integer toId, String desc, Integer commentId, BaseHttpCallBack<GeneralResponse> callback) {
        // Comments on a post, column or video. toId is sent as forumId, desc is sent as content,
        // and commentId names the comment being replied to.
        RequestParams params = newParams("/forum/comment/add");
        params.addParameter("token", token);
        params.addParameter("forumId", toId);
        params.addParameter("content", desc);
        params.addParameter("commentId", commentId);
        post(params, callback);
    }

    /**
     * 添加专栏(第三方支付)
     *
     * @param typeId  点评类目ID
     * @param payType  开通支付方式： 1微信 2支付宝 3余额
     * @param columnName 专栏名
     * @param pwd 支付密码
     */
    public void addColumnWithPayment(String token, Integer typeId, String columnName, Integer payType, String pwd, BaseHttpCallBack<WechatAndAlipayResponse> callback) {
        // Sends the same request as addColumn, parsed as a WechatAndAlipayResponse.
        RequestParams params = newParams("/forum/column/addColumn");
        params.addParameter("token", token);
        params.addParameter("typeId", typeId);
        params.addParameter("payType", payType);
        params.addParameter("name", columnName);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 验证手机验证码
     *
     * @param phone 手机号码
     * @param code 验证码
     */
    public void verifyPhoneCode(String phone, String code, BaseHttpCallBack<GeneralResponse> callback) {
        // Posts the phone and the code with no token, on a separate path from
        // sendVerificationCode.
        RequestParams params = newParams("/user/user/verifyCode");
        params.addParameter("phone", phone);
        params.addParameter("code", code);

        post(params, callback);
    }

    /**
     * 钱包设置密码/修改密码
     *
     * @param payPwd 用户支付密码
     * @param newPwd 新支付密码
     */
    public void updatePayPassword(String token, String payPwd, String newPwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Only the token and the two password fields are sent, with no phone or code.
        RequestParams params = newParams("/wallet/wallet/updatePayPwd");

        params.addParameter("token", token);
        params.addParameter("payPwd", payPwd);
        params.addParameter("newPwd", newPwd);
        post(params, callback);
    }


    /**
     * 删除订单-用户订单
     *
     * @param orderNumber 订单ID集合
     */
    public void deleteOrders(String token, Integer[] orderNumber, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes several orders in one post, with the ids array sent as orderIds.
        RequestParams params = newParams("/order/order/deleteOrder");
        params.addParameter("token", token);
        params.addParameter("orderIds", orderNumber);
        post(params, callback);
    }

    /***
     * 快速搜索
     */
    public void getQuickSearchPriceList(BaseHttpCallBack<QuickSearchPriceListResponse> callback){
        // Quick-search price brackets come from a GET with no parameters.
        RequestParams params = newParams("/goods/goods/quickSearch");
        get(params,callback);
    }

    /***
     * 获取所有专栏
     */
    public void getAllColumns(Integer start, Integer limit, BaseHttpCallBack<AllColumnResponse> back){
        // All columns are posted with paging only and no token.
        RequestParams params = newParams("/forum/column/list");
        params.addParameter("start",start);
        params.addParameter("limit",limit);
        post(params,back);
    }
    /**
     * 获取个人账户信息
     */
    public void getWallet(String token, BaseHttpCallBack<MyWalletResponse> callback) {
        // The wallet summary is posted with the token as its only field.
        RequestParams params = newParams("/wallet/wallet/getWallet");
        params.addParameter("token", token);
        post(params, callback);
    }
    /**
     * 删除地址
     *
     * @param receiverId  地址ID
     * @param token  授权令牌
     */
    public void deleteAddress(String token, Integer receiverId, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes one address by id, under the key addressId.
        RequestParams params = newParams("/user/address/deleteAddress");
        params.addParameter("token", token);
        params.addParameter("addressId", receiverId);
        post(params, callback);
    }
    /**
     * 鉴定列表
     * @param start  当前页
     * @param limit 每页数量
     */
    public void getAppraisal(String token, Integer start, Integer limit, BaseHttpCallBack<MyIdentifyListResponse> callback) {
        // Lists the user's appraisals, posted with token and paging. getAllAppraisal instead uses
        // GET without a token, and both parse a MyIdentifyListResponse.
        RequestParams params = newParams("/goods/appraisal/getAppraisal");

        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        post(params, callback);
    }
    /**
     * 用户评论管理
     *
     * @param type  2.已点评 3.未评价
     * @param start  当前页
     * @param limit 每页数量
     */
    public void getMyComments(String token, Integer type, Integer start, Integer limit, BaseHttpCallBack<MyCommentResponse> callback) {
        // Goods comment management is posted with token, type and paging. getMyForumComments is
        // the forum counterpart on its own path.
        RequestParams params = newParams("/goods/comment/myComments");

        params.addParameter("token", token);
        params.addParameter("type", type);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        post(params, callback);
    }

    /**
     * 用户升级VIP
     * @param vipLevel 会员等级
     * @param vipType 会员类型
     * @param type 类型
     * @param payType 1微信 2支付宝  3余额
     * @param pwd  支付密码
     */
    public void updateVipMembershipGeneral(String token, Integer vipLevel, Integer vipType, Integer type, Integer payType, String pwd, BaseHttpCallBack<GeneralResponse> callback){
        // Sends the same request as updateVipMembership. This variant parses a GeneralResponse.
        RequestParams params = newParams("/wallet/userVip/updateMember");
        params.addParameter("token", token);
        params.addParameter("vipLevel", vipLevel);
        params.addParameter("vipType", vipType);
        params.addParameter("type", type);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", pwd);
        post(params, callback);
    }

    /**
     * 订单付款(第三方支付方式)
     *
     * @param orderId  订单ID
     * @param payType  支付方式 1微信 2支付宝 3余额
     * @param payPwd  支付密码 第三方支付传空字符串
     */
    public void payOrderWithThirdParty(String token, Integer orderId, Integer payType, String payPwd, BaseHttpCallBack<WechatAndAlipayResponse> callback ){
        // Uses the same fields and path as payOrder, with the callback typed for
        // WechatAndAlipayResponse.
        RequestParams params = newParams("/order/order/getOrderPay");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", payPwd);
        post(params, callback);
    }

    /**
     * 获取我收藏的鉴定列表
     *
     * @param start  当前页
     * @param limit 每页数量
     * @param search  搜索标题
     * @param collectType 收藏类型
     */
    public void getAppraisalCollectList(String token, Integer start,Integer limit, String collectType,  String search, BaseHttpCallBack<AppraisalListResponse> callback){
        // Shares the forum collectList path and fields with getForumCollectList, but parses an
        // AppraisalListResponse.
        RequestParams params = newParams("/forum/collect/collectList");
        params.addParameter("token", token);
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        params.addParameter("collectType", collectType);
        params.addParameter("search", search);
        post(params, callback);
    }

    /**
     * 商品退回给卖家
     * @param orderId  订单ID
     * @param reason  原因
     */
    public void returnOrderToSeller(String token, Integer orderId, String reason,  BaseHttpCallBack<GeneralResponse> callback) {
        // Sends a return to the seller for one order, together with its reason.
        RequestParams params = newParams("/order/refund/orderReturnToSeller");

        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("reason", reason);
        post(params, callback);
    }

    /**
     * 订单管理.处理退货
     *
     * @param flag  处理标识 1 不同意退货  2为同意退货
     * @param remark 不同意的理由
     * @param orderId   卖家退款订单表主键
     */
    public void handleReturnRequest(String token, Integer orderId, String remark, Integer flag, BaseHttpCallBack<GeneralResponse> callback) {
        // Handles a return request for the seller: remark is sent as reason, and flag is sent as
        // status.
        RequestParams params = newParams("/order/refund/handleReturns");

        params.addParameter("token",token);
        params.addParameter("orderId", orderId);
        params.addParameter("reason", remark);
        params.addParameter("status", flag);

        post(params, callback);
    }
    /**
     * 用户换绑手机
     * @param token  用户授权口令
     * @param newPhone 新手机号
     */
    public void updatePhone(String token, String newPhone, BaseHttpCallBack<GeneralResponse> callback) {
        // Rebinds the account's phone, with newPhone sent as phone.
        RequestParams params = newParams("/user/user/updatePhone");

        params.addParameter("token", token);
        params.addParameter("phone", newPhone);
        post(params, callback);
    }

    /**
     * 用户账户合并
     * @param phone  合并用户手机
     * @param pwd  合并用户密码
     */
    public void mergeAccount(String token, String phone, String pwd, BaseHttpCallBack<GeneralResponse> callback) {
        // Names the other account by phone and password, with the password sent as loginPwd next
        // to the token. getMergeUserInfo posts to a separate path with the token and phone.
        RequestParams params = newParams("/user/user/accountMerge");

        params.addParameter("token", token);
        params.addParameter("phone", phone);
        params.addParameter("loginPwd", pwd);
        post(params, callback);
    }
    /**
     * 用户删除评论(评论ID)
     * @param ids  评论ID
     */
    public void deleteComments(String token, Integer[] ids, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes several goods comments in one call, under commentIds.
        RequestParams params = newParams("/goods/comment/deleteComment");

        params.addParameter("token", token);
        params.addParameter("commentIds", ids);
        post(params, callback);
    }

    /**
     * 获取商城热门分类
     */
    public void getHotCategories(BaseHttpCallBack<HotMallResponse> callback) {
        // Hot mall categories come from a GET with no parameters on the hotCategary path.
        RequestParams params = newParams("/goods/goods/hotCategary");
        get(params, callback);
    }

    /**
     * 获取积分商城商品列表
     *
     */
    public void getPointStoreGoods(Integer start, Integer limit, BaseHttpCallBack<PointstoreListResponse> callback) {
        // Point store goods are fetched by GET with paging only.
        RequestParams params = newParams("/wallet/score/goods/list");
        params.addParameter("start", start);
        params.addParameter("limit", limit);
        get(params, callback);

    }
    /**
     * 快递公司
     */
    public void getExpressCompanies(String token, BaseHttpCallBack<CompanyListResponse> callback) {
        // Courier companies are posted with the token only. sendGoods takes a courier company id
        // under companyId.
        RequestParams params = newParams("/order/order/companyList");

        params.addParameter("token", token);
        post(params, callback);
    }
    /**
     * 获取订单详情
     * @param orderId 订单ID
     */
    public void getOrderDetail(String token, Integer orderId, BaseHttpCallBack<OrderDetailResponse> callback) {
        // Fetches the detail of one order by order id.
        RequestParams params = newParams("/order/order/orderDetail");

        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        post(params, callback);
    }
    /**
     * 点赞/取消点赞
     * @param id 帖子/专栏/视频ID
     * @param likeType  类型 1点赞 2取消点赞
     */
    public void likeForum(String token, Integer id, Integer likeType, BaseHttpCallBack<GeneralResponse>callback){
        // Likes or unlikes a post. id is sent as forumId, the key that addForumComment and
        // getForumComments also use.
        RequestParams params = newParams("/forum/likes/add");
        params.addParameter("token",token);
        params.addParameter("forumId",id);
        params.addParameter("type",likeType);
        post(params,callback);
    }

    /**
     * 获取帖子评论
     * @param id 帖子/专栏/视频ID
     * @param start  当前页
     * @param limit 每页数量
     */
    public void getForumComments(String token, Integer id, Integer start, Integer limit, BaseHttpCallBack<ColumnCommentorreplyListResponse> callback){
        // Fetches the top-level comments on a post. Replies to a single comment come from
        // getCommentReplies.
        RequestParams params = newParams("/forum/comment/commentList");
        params.addParameter("token",token);
        params.addParameter("forumId",id);
        params.addParameter("start",start);
        params.addParameter("limit",limit);
        post(params,callback);
    }
    /**
     * 订单付款(密码方式)
     * @param orderId  订单ID
     * @param payType  支付方式 1微信 2支付宝 3余额
     * @param payPwd  支付密码 第三方支付传空字符串
     */
    public void payOrderWithPassword(String token, Integer orderId, Integer payType, String payPwd, BaseHttpCallBack<GeneralResponse> callback ){
        // Sends the same request and uses the same response type as payOrder.
        RequestParams params = newParams("/order/order/getOrderPay");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", payPwd);
        post(params, callback);
    }

    /**
     * 获取合并用户信息
     * @param phone  用户手机
     */
    public void getMergeUserInfo(String token, String phone, BaseHttpCallBack<MergeInfoResponse> callback) {
        // Looks up account details by phone on its own getMergeUser path.
        RequestParams params = newParams("/user/user/getMergeUser");

        params.addParameter("token", token);
        params.addParameter("phone", phone);
        post(params, callback);
    }

    /**
     * 删除我的视频/专栏评论
     * @param ids  评论ID
     */
    public void deleteForumComments(String token, Integer[] ids, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes several forum comments in one call, sent as ids.
        RequestParams params = newParams("/forum/comment/deleteForumComment");

        params.addParameter("token", token);
        params.addParameter("ids", ids);
        post(params, callback);
    }

    /**
     * 更新版本
     *
     */
    public void checkVersionUpdate(BaseHttpCallBack<VersionUpdateResponse> callback) {
        // The version check is a GET with no parameters.
        RequestParams params = newParams("/user/system/versionUpdate");
        get(params, callback);
    }

    /**
     * 获取优惠券列表
     */
    public void getCouponList(String token, BaseHttpCallBack<CouponListResponse> callback) {
        // The coupon list is posted with the token only.
        RequestParams params = newParams("/wallet/wallet/getUserCouponList");
        params.addParameter("token", token);
        post(params, callback);
    }

    /**
     * 购物车添加
     *
     * @param goodsId    商品ID
     */
    public void addGoodsToCart(String token, Integer goodsId, BaseHttpCallBack<GeneralResponse> callback) {
        // Adds one goods item to the cart. removeCartItems takes cart detail ids instead.
        RequestParams params = newParams("/goods/cart/addGoodsToCart");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        post(params, callback);
    }

    /**
     * 点赞评论/取消点赞评论
     * @param id 评论/回复ID
     * @param likeType  类型 1点赞 2取消点赞
     */
    public void likeForumComment(String token, Integer id, Integer likeType, BaseHttpCallBack<GeneralResponse>callback){
        // Likes a forum comment on a path that nests comment/likes under the forum comment prefix,
        // with id sent as commentId.
        RequestParams params = newParams("/forum/comment/comment/likes");
        params.addParameter("token",token);
        params.addParameter("commentId",id);
        params.addParameter("type",likeType);
        post(params,callback);
    }
    /**
     * 获取帖子回复列表
     * @param id 评论ID
     * @param start  当前页
     * @param limit 每页数量
     */
    public void getCommentReplies(String token, Integer id, Integer start, Integer limit, BaseHttpCallBack<ColumnCommentorreplyListResponse> callback){
        // Replies are paged per comment, with id sent as commentId.
        RequestParams params = newParams("/forum/comment/replyList");
        params.addParameter("token",token);
        params.addParameter("commentId",id);
        params.addParameter("start",start);
        params.addParameter("limit",limit);
        post(params,callback);
    }

    /**
     * 鉴定支付(第三方支付方式)
     *
     * @param orderId  订单ID
     * @param payType  支付方式 1微信 2支付宝 3余额
     * @param payPwd  支付密码
     */
    public void payAppraisalWithThirdParty(String token, Integer orderId, Integer payType, String payPwd, BaseHttpCallBack<WechatAndAlipayResponse> callback ){
        // Pays for an appraisal, with the callback typed for WechatAndAlipayResponse. payAppraisal
        // posts the same fields and parses a GeneralResponse.
        RequestParams params = newParams("/goods/appraisal/payAppraisal");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", payPwd);
        post(params, callback);
    }

    /**
     * 商品.还价删除
     *
     */
    public void deleteBargains(String token, Integer[] goodsIds, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes bargains keyed by goods ids, not by bargain ids.
        RequestParams params = newParams("/goods/bargain/deleteBargain");
        params.addParameter("token", token);
        params.addParameter("goodsIds", goodsIds);
        post(params, callback);
    }

    /**
     * 邀请规则
     *
     */
    public void getInviteRule(BaseHttpCallBack<InviteRuleResponse> callback) {
        // The invite rules come from a GET with no parameters.
        RequestParams params = newParams("/user/user/getInviteRule");
        get(params, callback);
    }

    /**
     * 获取待办事项
     *
     */
    public void getWaitProcess(String token, BaseHttpCallBack<WaitProcessResponse> callback){
        // Pending tasks are posted with only the token.
        RequestParams params = newParams("/user/user/myWaitProcess");
        params.addParameter("token", token);
        post(params, callback);
    }

    /**
     * 帖子详情
     * @param videoid 帖子ID
     */
    public void getForumDetail(String token, Integer videoid, BaseHttpCallBack<ColumnInfoResponse> callback) {
        // Fetches one post. videoid is sent as forumId, and the result is parsed as a
        // ColumnInfoResponse.
        RequestParams params = newParams("/forum/forum/detail");
        params.addParameter("token", token);
        params.addParameter("forumId", videoid);
        post(params, callback);
    }

    /**
     * 鉴定评论点赞(取消)
     *
     * @param id 评论id
     * @param type 1.点赞2.取消点赞
     */
    public void likeAppraisalComment(String token, Integer id, Integer type, BaseHttpCallBack<GeneralResponse> callback){
        // Likes an appraisal comment on its own path, with id sent as commentId.
        RequestParams params = newParams("/forum/appraisal/comment/likes");
        params.addParameter("token",token);
        params.addParameter("commentId",id);
        params.addParameter("type",type);
        post(params,callback);
    }
    /**
     * 添加收藏/取消收藏(视频/专栏/帖子)
     *
     * @param id 视频/专栏ID
     * @param collectkind  类型 1收藏 2取消收藏
     * @param type  0视频收藏1专栏收藏2帖子收藏
     */
    public void collectForum(String token, Integer id, Integer collectkind, Integer type, BaseHttpCallBack<GeneralResponse> callback){
        // Collects or uncollects a video, column or post. A single id is sent under collectId,
        // unlike collectGoods, which sends an id array.
        RequestParams params = newParams("/forum/collect/collect");
        params.addParameter("token",token);
        params.addParameter("collectId",id);
        // collectkind is sent as status, and type is sent as collectType.
        params.addParameter("status",collectkind);
        params.addParameter("collectType", type);
        post(params,callback);
    }

    /**
     * 鉴定付款
     *
     * @param orderId  订单ID
     * @param payType  支付方式 1微信 2支付宝 3余额
     * @param payPwd  支付密码
     */
    public void payAppraisal(String token, Integer orderId, Integer payType, String payPwd, BaseHttpCallBack<GeneralResponse> callback ){
        // Uses the same path and fields as payAppraisalWithThirdParty, parsed as a
        // GeneralResponse.
        RequestParams params = newParams("/goods/appraisal/payAppraisal");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("payType", payType);
        params.addParameter("payPwd", payPwd);
        post(params, callback);
    }
    /***
     * 商品管理.删除商品
     * @param goodsIds 商品ID集合
     */
    public void deleteGoods(String token, Integer[] goodsIds, BaseHttpCallBack<GeneralResponse> callback){
        // Deletes several goods in one call, under goodsIds.
        RequestParams params = newParams("/goods/goods/deleteGoods");
        params.addParameter("token", token);
        params.addParameter("goodsIds", goodsIds);
        post(params, callback);
    }

    /***
     * 获取我的积分分享链接
     */
    public void getShareHtml(String token, BaseHttpCallBack<GeneralResponse> callback){
        // Posts the token only and parses the result as a GeneralResponse, since no dedicated
        // response type is used.
        RequestParams params = newParams("/wallet/score/shareHtml");
        params.addParameter("token", token);
        post(params, callback);
    }
    /**
     * 鉴定师页面验证/观点主页面 数据详情
     * @param given_identify_id 鉴定ID
     */
    public void getAppraisalDetail(String token, Integer given_identify_id, BaseHttpCallBack<AllpeopleidentifyInfoResponse> callback) {
        // given_identify_id is sent as appraisalId.
        RequestParams params = newParams("/forum/appraisal/detail");
        params.addParameter("token", token);
        params.addParameter("appraisalId", given_identify_id);
        post(params, callback);
    }

    /**
     * 点赞
     *
     * @param identifyId 鉴定id
     * @param type 1.点赞2.取消点赞
     */
    public void likeAppraisal(String token, Integer identifyId, Integer type, BaseHttpCallBack<GeneralResponse> callback){
        // Likes an appraisal. identifyId is sent as appraisalId, with the action sent as type.
        RequestParams params = newParams("/forum/appraisal/likes");
        params.addParameter("token",token);
        params.addParameter("appraisalId",identifyId);
        params.addParameter("type",type);
        post(params,callback);
    }

    /***
     * 请求鉴定评论列表
     * @param identify_id 鉴定ID
     * @param page_count 当前页
     * @param page_all 每页数量
     */
    public void getAppraisalComments(String token, Integer identify_id, Integer page_count, Integer page_all, BaseHttpCallBack<AllpeopleidentifyCommentResponse> callback){
        // Appraisal comments are paged with page_count sent as start and page_all sent as limit.
        RequestParams params = newParams("/forum/appraisal/comment/list");
        params.addParameter("token",token);
        params.addParameter("appraisalId",identify_id);
        params.addParameter("start",page_count);
        params.addParameter("limit",page_all);
        post(params, callback);
    }

    /***
     * 订单管理.商家发货
     * @param orderId 订单ID
     * @param expressCompany 快递公司ID
     * @param orderNumber 快递单号
     */
    public void sendGoods(String token, Integer orderId, Integer expressCompany, String orderNumber, BaseHttpCallBack<GeneralResponse> callback) {
        // Ships an order for the seller: expressCompany is sent as companyId, and orderNumber, the
        // tracking number, is sent as number.
        RequestParams params = newParams("/order/order/sendGoods");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        params.addParameter("companyId", expressCompany);
        params.addParameter("number", orderNumber);
        post(params, callback);
    }
    /***
     * 删除鉴定
     * @param ids 鉴定ID集合
     */
    public void deleteAppraisals(String token, Integer[] ids, BaseHttpCallBack<GeneralResponse> callback){
        // Deletes several appraisals in one call, under ids.
        RequestParams params = newParams("/forum/appraisal/deleteAppraisal");
        params.addParameter("token", token);
        params.addParameter("ids", ids);
        post(params, callback);
    }

    /***
     * 获取用户免费置顶数量
     */
    public void getFreeTopCount(String token, BaseHttpCallBack<RsetTopCountResponse> callback){
        // The free top count is posted with only the token and parsed as an RsetTopCountResponse.
        RequestParams params = newParams("/wallet/userVip/getFreeTopCount");
        params.addParameter("token", token);
        post(params, callback);
    }

    /***
     * 取消鉴定
     * @param orderId 订单ID
     */
    public void cancelAppraisal(String token, Integer orderId, BaseHttpCallBack<GeneralResponse> callback) {
        // Cancels an appraisal by its order id.
        RequestParams params = newParams("/goods/appraisal/cancelAppraisal");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        post(params, callback);
    }
    /***
     * 按名称搜索用户
     * @param search 关键字
     * @param start 当前页
     * @param limit 每页数量
     */
    public void searchUserByName(String search, Integer start, Integer limit, BaseHttpCallBack<ShopListResponse> back){
        // Searches users by name through a GET with no token. It parses the same ShopListResponse
        // type that getShopList uses.
        RequestParams params = newParams("/user/user/getUserByName");
        params.addParameter("search",search);
        params.addParameter("start",start);
        params.addParameter("limit", limit);
        get(params, back);
    }

    /***
     * 用户帖子评论管理
     */
    public void getMyForumComments(String token, Integer start, Integer limit, Integer type, BaseHttpCallBack<MyColumnAndVideoCommentListResponse> back){
        // Forum comment management is posted with token, paging and type.
        RequestParams params = newParams("/forum/comment/myComments");
        params.addParameter("token",token);
        params.addParameter("start",start);
        params.addParameter("limit",limit);
        params.addParameter("type",type);
        post(params,back);
    }

    /***
     * 商品置顶
     */
    public void setGoodsTop(String token, Integer goodsId, Integer payType, String pwd, BaseHttpCallBack<GeneralResponse> back){
        // Pins goods to the top. setGoodsTopWithThirdParty posts the same fields and parses a
        // WechatAndAlipayResponse.
        RequestParams params = newParams("/goods/goods/setGoodsTop");
        params.addParameter("token",token);
        params.addParameter("goodsId",goodsId);
        params.addParameter("payType",payType);
        params.addParameter("payPwd", pwd);
        post(params, back);
    }

    /***
     * 删除帖子
     */
    public void deleteForums(String token, Integer[] ids ,BaseHttpCallBack<GeneralResponse> back){
        // Deletes several posts in one call, under ids.
        RequestParams params = newParams("/forum/forum/deleteForum");
        params.addParameter("token",token);
        params.addParameter("ids",ids);
        post(params, back);
    }

    /***
     * 个人邀请界面
     */
    public void getUserInviteInfo(String token, BaseHttpCallBack<UserInviteInfoResponse> back){
        // Invite page data is posted with only the token.
        RequestParams params = newParams("/user/user/getUserInviteInfo");
        params.addParameter("token",token);
        post(params, back);
    }

    /***
     * 提醒卖家发货
     * @param id 订单ID
     */
    public void remindOrder(String token, Integer id, BaseHttpCallBack<GeneralResponse> back){
        // Sends a reminder for one order, with id sent as orderId.
        RequestParams params = newParams("/order/order/reminder");
        params.addParameter("token",token);
        params.addParameter("orderId",id);
        post(params, back);
    }
    /***
     * 获取我的专栏
     */
    public void getMyColumns(String token, Integer start, Integer limit, BaseHttpCallBack<MyColumnResponse> back){
        // Lists the user's own columns with paging.
        RequestParams params = newParams("/forum/column/myColumn");
        params.addParameter("token",token);
        params.addParameter("start",start);
        params.addParameter("limit",limit);
        post(params, back);
    }

    /***
     * 订单评价
     * @param orderId 订单ID
     * @param judge 商品质量
     * @param attitude 服务态度
     */
    public void evaluateOrder(String token, Integer orderId, Integer judge, Integer attitude, BaseHttpCallBack<GeneralResponse> back){
        // judge is sent as goodsQuality, and attitude is sent as serviceAttitude.
        RequestParams params = newParams("/order/order/evaluationOrder");
        params.addParameter("token",token);
        params.addParameter("orderId",orderId);
        params.addParameter("goodsQuality",judge);
        params.addParameter("serviceAttitude",attitude);
        post(params, back);
    }

    /***
     * 第三方商品置顶
     */
    public void setGoodsTopWithThirdParty(String token, Integer goodsId, Integer payType, String pwd, BaseHttpCallBack<WechatAndAlipayResponse> back){
        // Sends the same request as setGoodsTop, parsed as a WechatAndAlipayResponse.
        RequestParams params = newParams("/goods/goods/setGoodsTop");
        params.addParameter("token",token);
        params.addParameter("goodsId",goodsId);
        params.addParameter("payType",payType);
        params.addParameter("payPwd", pwd);
        post(params, back);
    }

    /***
     * 获取VIP超值特权
     */
    public void getVipWorth(String token, BaseHttpCallBack<GeneralResponse> back){
        // VIP benefits are posted with only the token and parsed as a GeneralResponse.
        RequestParams params = newParams("/wallet/userVip/getVipWorth");
        params.addParameter("token",token);
        post(params, back);
    }

    /***
     * 订单管理.获取订单商品信息
     */
    public void getOrderGoods(String token, Integer orderId, BaseHttpCallBack<GeneralResponse> back){
        // Fetches the goods of one order, parsed as a GeneralResponse.
        RequestParams params = newParams("/order/order/getGoods");
        params.addParameter("token",token);
        params.addParameter("orderId",orderId);
        post(params, back);
    }

    /***
     * 获取二维码链接
     */
    public void getQrCode(String token, Integer id, Integer type, BaseHttpCallBack<GeneralResponse> callback) {
        RequestParams params = newParams("/user/system/getQRCode");
        // id and type go out under the same names the method gives them.
        params.addParameter("id", id);
        params.addParameter("type", type);
        post(params, callback);

    }

    /**
     * 免费拍卖交付订金验证
     */
    public void verifyFreeAuction(String token, BaseHttpCallBack<GeneralResponse> callback){
        // The free auction deposit check is posted with only the token.
        RequestParams params = newParams("/order/order/verifyFreeAuction");
        params.addParameter("token",token);
        post(params, callback);
    }

    /**
     * 取消订单
     *
     * @param orderId  订单ID
     */
    public void cancelOrder(String token, Integer orderId, BaseHttpCallBack<GeneralResponse> callback ){
        // Cancels one order by id.
        RequestParams params = newParams("/order/order/cancelOrder");
        params.addParameter("token", token);
        params.addParameter("orderId", orderId);
        post(params, callback);
    }

    /**
     * 验证邀请码
     */
    public void verifyInviteCode(String inviteCode, BaseHttpCallBack<GeneralResponse> callBack) {
        // Checks an invite code through a GET with no token. register sends the code under the
        // same inviteCode key.
        RequestParams params = newParams("/user/user/verifyInviteCode");
        params.addParameter("inviteCode", inviteCode);
        get(params, callBack);
    }
    /***
     * 订单管理.退货详情
     */
    public void getReturnDetail(String token, Integer orderId, BaseHttpCallBack<ReturnDetailResponse> back) {
        // Fetches the return detail for one order from the refund path that returnOrderToSeller
        // and handleReturnRequest also use.
        RequestParams params = newParams("/order/refund/orderReturnDetail");
        params.addParameter("token",token);
        params.addParameter("orderId",orderId);
        post(params, back);
    }
    /**
     * 帐号登录
     *
     * @param phone    用户名
     * @param loginPwd 密码
     * @param callback 回调
     */
    public void login(String phone, String loginPwd, BaseHttpCallBack<LoginResponse> callback) {
        // Password login. Its response type matches that of thirdPartyLogin.
        RequestParams params = newParams("/user/user/login");

        params.addParameter("phone", phone);
        params.addParameter("loginPwd", loginPwd);
        // loginPlatform is fixed at 1 for this client, not taken from the caller.
        params.addParameter("loginPlatform", 1);// 登录平台 1android 2ios 3H5 4微信

        post(params, callback);
    }

    /**
     * 积分商城兑换
     */
    public void buyPointGoods(String token, Integer goodsId, BaseHttpCallBack<GeneralResponse> callback) {
        // Redeems one point store item. getPointStoreGoods lists the items on its own path.
        RequestParams params = newParams("/wallet/score/goods/buy");
        params.addParameter("token", token);
        params.addParameter("goodsId", goodsId);
        post(params, callback);

    }
    /**
     * 删除鉴定评论
     *
     * @param id  评论ID
     */
    public void deleteAppraisalComment(String token, Integer id, BaseHttpCallBack<GeneralResponse> callback) {
        // Deletes one appraisal comment under commentId, unlike deleteComments and
        // deleteForumComments, which take arrays.
        RequestParams params = newParams("/forum/appraisal/deleteComment");
        params.addParameter("token", token);
        params.addParameter("commentId", id);
        post(params, callback);
    }
}
