/*
 * Binds GoodsDto items into a two-column grid of goods cards and runs a live countdown for
 * rush-to-buy goods (type 2), whose price drops step by step. Binding fills the sold badges,
 * title, price, image, avatar and click targets. For type 2 it also registers a callback for the
 * holder with the TimerManger singleton. Each tick works out the time to the next drop from the
 * goods' lastIntervalTime and intervalTime. At a drop boundary it writes a lowered price and a
 * fresh lastIntervalTime back into the GoodsDto, so later binds and ticks start from that changed
 * state; once the price sits at the floor, a local broadcast asks for the item's removal, once per
 * goods.
 */
package com.talviren.ixnetix.mall.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.talviren.ixnetix.mall.JudgeUtils;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.mall.activitys.MallGoodsInfoActivity;
import com.talviren.ixnetix.mall.adapters.timer.TimerManger;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.log.Logger;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.xutils.common.util.DensityUtil;

public class GrideGoodsAdapter extends HelperRecyclerViewAdapter {
    /**
     * Field initializers run after the superclass constructor, so mContext is already set when the
     * price formatter receives it.
     */
    private JudgeUtils priceUtils = new JudgeUtils(mContext);
    /**
     * This flag covers the whole adapter and nothing here resets it. It is set once any removal
     * broadcast has been sent; removedGoods records which items each broadcast was sent for.
     */
    private boolean removeSent = false;
    /**
     * Goods for which a removal broadcast has already been sent. Lookups use GoodsDto's equals and
     * hashCode, so the tick callback sends the broadcast at most once per distinct goods.
     */
    private final Set<GoodsDto> removedGoods = new HashSet<GoodsDto>();

    /**
     * Width in pixels of the default display, used to size the two image columns.
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Every cell is inflated from the mall_mall_item layout.
     */
    public GrideGoodsAdapter(Context context, int horizontalSpacing) {
        super(context,R.layout.mall_mall_item);
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder viewHolder, int position, Object object) {
        bindGoods(viewHolder, position, (GoodsDto) object);
    }

    /**
     * Casts the stored item. It calls super.getData directly, so the getData override below does
     * not call back into itself.
     */
    public GoodsDto getGoods(int position) {
        return (GoodsDto) super.getData(position);
    }


    /**
     * When the incoming list starts with a type 2 item, all registered timer callbacks are cleared
     * before the data is replaced, so ticks from earlier binds stop updating cards. The first
     * item's type must be non-null, since intValue is called on it; an empty list skips the check.
     */
    @Override
    public boolean setListAll(List list) {
        if (list.size()>0) {
            if ( ((GoodsDto) list.get(0)).getType().intValue() == 2) {
                TimerManger.getInstance().clearCallbacks();//把之前存在的都先清理掉
            }
        }
        return super.setListAll(list);
    }

    @Override
    public Object getData(int position) {
        return getGoods(position);
    }


    /**
     * Sends REMOVE_RUSHTOBUY_ITEM through the local broadcast manager with the adapter position
     * captured at bind time. Removing the row is left to whichever receiver handles that action.
     */
    private void broadcastRemoveItem(int pos) {
        Intent i = new Intent("REMOVE_RUSHTOBUY_ITEM");
        i.putExtra("POSITION",pos);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
    }

    /**
     * Whole seconds since lastIntervalTime, parsed as yyyy-MM-dd HH:mm:ss in the device's default
     * time zone. A null time or a parse failure yields 0, which the callers treat as sitting
     * exactly on a drop boundary. Example: last 10:00:00 and now 10:02:30.900 give 150900 ms,
     * which truncates to 150.
     */
    private long elapsedSeconds(final GoodsDto goods) {
        long elapsedSeconds=0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String lastIntervalTime =null;
        if (goods.getLastIntervalTime() != null) {
            lastIntervalTime = goods.getLastIntervalTime();
        } else {
            return elapsedSeconds;
        }

        Long lastIntervalMillis=0L;
        try {

            lastIntervalMillis = sdf.parse(lastIntervalTime).getTime();
            Date date = new Date(System.currentTimeMillis());
            long nowMillis = date.getTime();

            elapsedSeconds = (new Long(nowMillis) - new Long(lastIntervalMillis)) / 1000;

        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
        }
        return elapsedSeconds;
    }

    /**
     * Reads the item again by position from the adapter data. Every branch below sets both sold
     * badges explicitly because holders are recycled and would otherwise keep the previous item's
     * badge.
     */
    protected void bindGoods(final HelperRecyclerViewHolder helper, final int position, GoodsDto object ) {
        final GoodsDto goods = getGoods(position);
        final String goodsImgSuffix = Temporary.getImageUrlSuffix(mContext, 2);
        final String headImgSuffix = Temporary.getImageUrlSuffix(mContext, 3);



        final ImageView goodsSold = (ImageView) helper.getView(R.id.goods_item_iv_goodssold);
        final ImageView goodsItemIvRushtobuysold = (ImageView) helper.getView(R.id.goods_item_iv_rushtobuysold);

        // Type 1 shows the normal sold badge for status 2, type 2 shows the rush-to-buy sold badge
        // for status 2, and every other case hides both.
        if (goods.getType() != null)    {
            if (goods.getType().intValue()==1) {
                if (goods.getStatus()!=null) {
                    if (goods.getStatus().intValue() == 2) {
                        goodsSold.setVisibility(View.VISIBLE);
                    } else {
                        goodsSold.setVisibility(View.GONE);
                    }
                } else {
                    goodsSold.setVisibility(View.GONE);
                }
                goodsItemIvRushtobuysold.setVisibility(View.GONE);
            } else if (goods.getType().intValue()==2) {
                if (goods.getStatus()!=null) {
                    if (goods.getStatus().intValue() == 2){
                        //status==2 已售出
                        goodsSold.setVisibility(View.GONE);
                        goodsItemIvRushtobuysold.setVisibility(View.VISIBLE);
                    } else {
                        goodsSold.setVisibility(View.GONE);
                        goodsItemIvRushtobuysold.setVisibility(View.GONE);
                    }
                } else {
                    goodsSold.setVisibility(View.GONE);
                    goodsItemIvRushtobuysold.setVisibility(View.GONE);
                }
            } else {
                goodsSold.setVisibility(View.GONE);
                goodsItemIvRushtobuysold.setVisibility(View.GONE);
            }
        } else {
            goodsSold.setVisibility(View.GONE);
            goodsItemIvRushtobuysold.setVisibility(View.GONE);
        }

        // The listener captures the goods and position from this bind; a card without a goodsId
        // ignores taps.
        helper.setOnClickListener(R.id.mall_mall_item_ll, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (goods.getGoodsId() != null) {
                    Intent intent = new Intent(mContext, MallGoodsInfoActivity.class);
                    intent.putExtra("GOODS_ID", goods.getGoodsId());
                    intent.putExtra("TYPE", goods.getType());
                    intent.putExtra("POSITION", position);
                    mContext.startActivity(intent);
                }

            }
        });

        helper.setText(R.id.mall_mall_goods_item_tv_title, goods.getName());
        // Price must be non-null here. For type 2 goods it already includes any markdown that a
        // tick wrote back.
        helper.setText(R.id.mall_mall_goods_item_tv_prize,  priceUtils.formatPrice(goods.getPrice().doubleValue()));
        helper.setText(R.id.mall_mall_goods_item_tv_user_nickname, goods.getNickName());
        //icon
        ImageView ivIcon = (ImageView) helper.getView(R.id.mall_mall_goods_item_iv_img);

        // Column width leaves 50 px for the gaps, and the height adds 0 to 120 px by position mod
        // 5 to stagger the grid. Example: a 1080 px screen gives width 515; position 7 gives 7 % 5
        // = 2, so 60 px more and a height of 575.
        int viewWidth=(this.getScreenWidth()-50)/2;


        //根据位置改变图片的高度
        int hdr;

        hdr = (position % 5) * 30;

        hdr=viewWidth+hdr;

        ivIcon.setLayoutParams(new RelativeLayout.LayoutParams(viewWidth,hdr));

        //圆角框+裁剪超过框的部分

        Glide.clear(ivIcon)
        ;
        // The pending request on this recycled view is cleared first, so a slow load for an
        // earlier item cannot land in it. The new load is fixed to the computed cell size,
        // center-cropped, then given 5 dp rounded corners.
        Glide.with(mContext.getApplicationContext())
                .load(goods.getMainUrl()+goodsImgSuffix)
                .override(viewWidth,hdr)
                .dontAnimate()
                .placeholder(R.drawable.detault_img)
                .error(R.drawable.detault_img)
                .bitmapTransform(new CenterCrop(mContext.getApplicationContext()),
                        new RoundedCornersTransformation(mContext.getApplicationContext(), DensityUtil.dip2px(5),0))
                .into(ivIcon);

        //users
        final CircleImageView civHead = (CircleImageView) helper.getView(R.id.mall_mall_goods_item_iv_user_img);

        // Without a head image URL, the app logo is shown as the avatar.
        if (goods.getHeadImgUrl() != null) {
            Glide.with(mContext)
                    .load(goods.getHeadImgUrl()+headImgSuffix)
                    .into(civHead)
            ;
        } else {

            Glide.with(mContext).load(R.mipmap.app_logo).into(civHead);
        }
        LinearLayout lyRushtobuyInfo = (LinearLayout) helper.getView(R.id.mall_mall_goods_item_rl_rushtobuyinfo);

        // The countdown block is shown only for type 2 goods; only status 1 gets a computed
        // countdown.
        if (goods.getType() != null && goods.getType().intValue()==2) {

            if (goods.getStatus() != null) {
                lyRushtobuyInfo.setVisibility(View.VISIBLE);
                if (goods.getStatus().intValue() == 1) {
                    lyRushtobuyInfo.setVisibility(View.VISIBLE);

                    long elapsedSeconds = this.elapsedSeconds(goods);
                    long intervalSeconds = goods.getIntervalTime().longValue();//每多少秒下跌一次
                    // With a positive interval and a non-negative elapsed time, elapsed % interval
                    // lies in 0..interval-1, so the result lies in 1..interval and equals interval
                    // exactly on a drop boundary. Example: interval 3600 and elapsed 5000 give
                    // 5000 % 3600 = 1400, so 3600 - 1400 = 2200 seconds are left. A zero interval
                    // throws ArithmeticException.
                    long reStTimes = new Long(intervalSeconds) - new Long(elapsedSeconds) % new Long(intervalSeconds);//得到距离下一次降价的秒数

                    if (reStTimes<=0) {//如果正好是降价的时候
                        helper.setText(R.id.mall_mall_goods_item_tv_resttime,"即将降价或下架");
                    } else {
                        long downHour ;
                        // Seconds become whole minutes, then hours plus leftover minutes. 2200 s
                        // is 36 min, shown as 0 hours 36 minutes; anything under 60 s falls to the
                        // one-minute text.
                        long downMinute = reStTimes/60;
                        downHour  = downMinute/60;
                        downMinute = downMinute%60;

                        if (downHour==0&&downMinute==0 ) { //60秒以内
                            helper.setText(R.id.mall_mall_goods_item_tv_resttime,"1分钟内降价或下架");
                        } else {
                            helper.setText(R.id.mall_mall_goods_item_tv_resttime,downHour+"小时" +downMinute+"分后降价或下架");
                        }
                    }


                }
                else if (goods.getStatus().intValue() == 2) {//已售出
                    helper.setText(R.id.mall_mall_goods_item_tv_resttime,"已售出");
                    goodsSold.setVisibility(View.GONE);
                    goodsItemIvRushtobuysold.setVisibility(View.VISIBLE);
                } else if (goods.getStatus().intValue() == 3) {//已结束
                    helper.setText(R.id.mall_mall_goods_item_tv_resttime,"已结束");
                }
            }
        } else {
            //正常商品,时间隐藏
            lyRushtobuyInfo.setVisibility(View.GONE);
        }


        //任何类型的item都要加载的

        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HisShopActivity.class);
                if (goods.getUserId() != null) {
                    intent.putExtra("USER_ID", goods.getUserId());
                    mContext.startActivity(intent);
                }
            }
        });

        //抢购商品(type==2): 每次计时回调更新剩余时间和价格, 价格降到底价时把条目从列表移除

        if (goods.getType() != null && goods.getType().intValue()==2) {
            final ImageView sold=goodsSold;
            // The callback is keyed by this holder and captures this bind's goods, views and
            // position. It reads the goods again on every tick, so it sees what earlier ticks
            // wrote back.
            TimerManger.getInstance().register(helper, new TimerManger.Callback(){
                @Override
                public void onTick(Object key) {
                    Logger.logObject("key="+key);
                    if (goods.getStatus()!=null) {
                        if (goods.getStatus().intValue()==1) {
                            long elapsedSeconds = elapsedSeconds(goods);
                            long intervalSeconds = goods.getIntervalTime().longValue();//每多少秒下跌一次
                            long reStTimes = new Long(intervalSeconds) - new Long(elapsedSeconds) % new Long(intervalSeconds);//得到距离下一次降价的秒数
                            // Number of whole intervals elapsed, used as the count of markdown
                            // steps. Example: elapsed 7200 with interval 3600 gives 2.
                            long downToZeroTimes = new Long(elapsedSeconds) / new Long(intervalSeconds);
                            // The markdown branch runs only on a boundary tick. That includes
                            // elapsed 0, when lastIntervalTime is null or fails to parse.
                            if (reStTimes==intervalSeconds) {
                                helper.setText(R.id.mall_mall_goods_item_tv_resttime,"即将降价或下架");

                                BigDecimal price = goods.getPrice();
                                BigDecimal floorPrice = goods.getFloorPrice();
                                BigDecimal markdown = goods.getMarkdown();

                                if (price!=null && floorPrice!=null) {
                                    // Price and floor are compared as doubles. Equal values mean
                                    // no further drop is possible, so the item is reported for
                                    // removal instead.
                                    if (price.doubleValue()==floorPrice.doubleValue()){
                                        //价格等于底价时,把条目从列表移除(只发送一次)
                                        if (!removedGoods.contains(goods)) {
                                            broadcastRemoveItem(position);
                                            removedGoods.add(goods);
                                            removeSent=true;
                                        }
                                        return;
                                    } else {
                                        // Markdown must be non-null here. The new price subtracts
                                        // one markdown per elapsed interval and is clamped at the
                                        // floor. Example: price 100, markdown 5 and two intervals
                                        // give 90; markdown 15 gives 70, which is raised to a
                                        // floor of 80. A price at the floor then triggers removal
                                        // on the next boundary tick.
                                        double newPriceDouble = price.doubleValue() - downToZeroTimes * (markdown.doubleValue());

                                        if (newPriceDouble < floorPrice.doubleValue()) {

                                            newPriceDouble = floorPrice.doubleValue();
                                        }
                                        helper.setText(R.id.mall_mall_goods_item_tv_prize, priceUtils.formatPrice(newPriceDouble));
                                        // Writing the price and the current time back into the
                                        // goods resets the baseline, so the next tick measures
                                        // from now and later binds show the lowered price.
                                        goods.setPrice(new BigDecimal(newPriceDouble));

                                        Date date = new Date(System.currentTimeMillis());
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String nowTime =dateFormat.format(date);
                                        goods.setLastIntervalTime(nowTime);
                                    }
                                }

                            } else {//如果现在时间是剩余很久的时候.

                                long downHour ;
                                long downMinute = reStTimes/60;
                                downHour  = downMinute/60;
                                downMinute = downMinute%60;

                                if (downHour==0&&downMinute==0 ) { //60秒以内
                                    helper.setText(R.id.mall_mall_goods_item_tv_resttime,"1分钟内降价或下架");
                                } else {
                                    helper.setText(R.id.mall_mall_goods_item_tv_resttime,downHour+"小时" +downMinute+"分后降价或下架");
                                }


                            }


                        } else if (goods.getStatus().intValue() == 2) {//已售出
                            // A tick that finds status 2 switches to the rush-to-buy sold badge,
                            // the same way binding does.
                            helper.setText(R.id.mall_mall_goods_item_tv_resttime,"已售出");
                            sold.setVisibility(View.GONE);
                            goodsItemIvRushtobuysold.setVisibility(View.VISIBLE);
                        } else if (goods.getStatus().intValue() == 3) {//已结束
                            helper.setText(R.id.mall_mall_goods_item_tv_resttime,"已结束");
                        }
                    }
                }
            });
        }
    }

}
