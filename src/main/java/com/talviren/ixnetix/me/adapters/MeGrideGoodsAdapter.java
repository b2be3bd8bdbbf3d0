/*
 * Binds GoodsDto items into a staggered grid of goods cards for a RecyclerView. Each card can show
 * a delete checkbox, the price, the seller avatar, a countdown row for type-2 goods, and a status
 * badge chosen by listType and tabType. HelperBindData casts each item and passes it to
 * bindGoodsItem, which reads the item again by position and fills the row. formatPrice supplies
 * the price text and getRemainingSeconds supplies the countdown. Checkbox selections are stored on
 * each GoodsDto and reported through DeleteListener.onDelete.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.talviren.ixnetix.me.DeleteListener;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.BargainDto;
import com.talviren.ixnetix.rpc.model.GoodsDto;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.util.ToastUtil;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.xutils.common.util.DensityUtil;

public class MeGrideGoodsAdapter extends HelperRecyclerViewAdapter {
    private DeleteListener deleteListener;
    /**
     * Read on every bind, so a change through setEditMode only shows on rows bound after it.
     */
    private boolean editMode;
    /**
     * Selects the badge logic in bindGoodsItem: 1 defers to tabType, and 2 uses the goods status
     * directly.
     */
    private final int listType;
    /**
     * Compared as the strings "1", "2" and "4"; any other value shows no badge and applies no
     * checkbox restriction.
     */
    private final String tabType;

    public MeGrideGoodsAdapter(Context context, String tabType, int listType, DeleteListener deleteListener, boolean editMode) {
        super(context, R.layout.layout_item_me_goods);
        this.listType = listType;
        this.tabType = tabType;
        this.editMode = editMode;
        this.deleteListener = deleteListener;
    }

    // Seconds left until the interval ends, counted from the last interval time or else the add time
    private long getRemainingSeconds(GoodsDto goodsDto) {
        long msTime;
        // Times are parsed in the device's default time zone. A null or badly formatted time, or a
        // null interval, throws inside the try, and the method then returns 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format;
        Integer intervalTime;
        if (goodsDto.getLastIntervalTime() == null) {
            format = goodsDto.getAddTime();
            intervalTime = goodsDto.getIntervalTime();
            try {
                // Example: add time 10:00:00 with interval 3600 gives a deadline of 11:00:00, so
                // at 10:30:00 the method returns 1800.
                msTime = simpleDateFormat.parse(format).getTime() + (intervalTime * 1000L);
            } catch(Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            format = goodsDto.getLastIntervalTime();
            intervalTime = goodsDto.getIntervalTime();
            try {
                msTime = simpleDateFormat.parse(format).getTime() + (intervalTime * 1000L);
            } catch(Exception e2) {
                e2.printStackTrace();
                return 0;
            }
        }
        long currentTime = new Date(System.currentTimeMillis()).getTime();
        // Integer division drops the fractional second, and the result is negative once the
        // deadline has passed.
        return (new Long(msTime) - new Long(currentTime))/1000;
    }

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder holder, int position, Object o) {
        bindGoodsItem(holder, position, (GoodsDto) o);
    }

    /**
     * Width of the default display in pixels, used only to size the card image.
     */
    public int getScreenWidth(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * Zero or negative prices give "0.00". Below 10000 the price is shown with two decimals, below
     * 100000000 it is divided by 10000 with a 万 suffix, and otherwise it is divided by 100000000
     * with a 亿 suffix. Example: 123456 becomes "12.35万" and 250000000 becomes "2.50亿".
     */
    public String formatPrice(double price){
        String priceStr = "0.00";
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        if(price > 0){

            if(price < 10000){
                priceStr = decimalFormat.format(price);
            }else{
                if(price < 100000000){
                    price = price / 10000;
                    priceStr = new DecimalFormat("0.00").format(price) + "万";
                }else {
                    price = price / 100000000;
                    priceStr = new DecimalFormat("0.00").format(price) + "亿";
                }
            }
        }

        return String.valueOf(priceStr);
    }

    protected void bindGoodsItem(final HelperRecyclerViewHolder holder, final int position, GoodsDto goodsDto) {


        // The row is filled from the adapter's data at this position rather than from the goodsDto
        // argument.
        final GoodsDto goods = (GoodsDto)getData(position);
        // The suffixes are appended to the goods image URL and the avatar URL before loading.
        final String goodsImgSuffix = Temporary.getImageUrlSuffix(mContext, 2);
        String headImgSuffix = Temporary.getImageUrlSuffix(mContext, 3);
        final ImageView imageView = (ImageView) holder.getView(R.id.mall_mall_goods_item_iv_status);
        CheckBox cb = (CheckBox) holder.getView(R.id.item_my_goods_cb_delete);
        if(editMode){
            cb.setVisibility(View.VISIBLE);
        }else{
            cb.setVisibility(View.GONE);
        }

        // Views are recycled, so the checked state is restored from the model on every bind.
        cb.setChecked(goods.getSelected());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In tabs "2" and "4", goods with a non-null order status other than 4 or 5 cannot
                // be selected: a toast is shown and the box is unchecked again. A null order
                // status allows selection.
                if((tabType.equals("2") || tabType.equals("4")) && goods.getOrderStatus() != null && goods.getOrderStatus() != 4 && goods.getOrderStatus() != 5){
                    ToastUtil.show(mContext.getApplicationContext(), "该商品下还有订单未完成");
                    cb.setChecked(false);
                }else {
                    // The model is updated before the listener fires, so onDelete sees the new
                    // selection.
                    goods.setSelected(cb.isChecked());
                    deleteListener.onDelete();
                }

            }
        });
        holder.setText(R.id.mall_mall_goods_item_tv_title, goods.getName());
        // The price must be non-null here, because doubleValue is called on it directly.
        holder.setText(R.id.mall_mall_goods_item_tv_prize, formatPrice(goods.getPrice().doubleValue()));
        holder.setText(R.id.mall_mall_goods_item_tv_user_nickname, goods.getNickName());

        ImageView imgs = (ImageView) holder.getView(R.id.mall_mall_goods_item_iv_img);
        // Height grows by 30 px over a cycle of five positions. Example with a 1080 px screen:
        // (1080-50)/2 = 515, so positions 0 to 4 get 515, 545, 575, 605 and 635, and position 5
        // returns to 515.
        ViewGroup.LayoutParams params = imgs.getLayoutParams();
        // Staggered heights for the grid
        params.height = (getScreenWidth()-50)/2 + 30 * (position % 5);
        imgs.setLayoutParams(params);

        // Shows the default image while loading and on failure, then center-crops and rounds the
        // corners with a 5 dp radius.
        Glide.with(mContext)
                .load(goods.getMainUrl() + goodsImgSuffix)
                .placeholder(R.drawable.me_detault_img)
                .error(R.drawable.me_detault_img)
                .bitmapTransform(new CenterCrop(mContext.getApplicationContext()), new RoundedCornersTransformation(mContext.getApplicationContext(), DensityUtil.dip2px(5), 0))
                .into(imgs);
        CircleImageView userImg = (CircleImageView) holder.getView(R.id.mall_mall_goods_item_iv_user_img);
        // Posts without an avatar URL show the app logo instead.
        if(goods.getHeadImgUrl() != null){
            Glide.with(mContext)
                    .load(goods.getHeadImgUrl() + headImgSuffix)
                    .into(userImg);
        }else {
            Glide.with(mContext)
                    .load(R.mipmap.app_logo)
                    .into(userImg);
        }

        LinearLayout rush = (LinearLayout) holder.getView(R.id.mall_mall_goods_item_rl_rushtobuyinfo);
        // The countdown row appears only for type 2. Status 2, 3 and 5 show fixed texts, and
        // status 1 shows the time left.
        if(goods.getType() == 2){
            rush.setVisibility(View.VISIBLE);
            if (goods.getStatus() == 2) {
                holder.setText(R.id.mall_mall_goods_item_tv_resttime, "已售出");
            } else if (goods.getStatus() == 3) {
                holder.setText(R.id.mall_mall_goods_item_tv_resttime, "已结束");
            } else if (goods.getStatus() == 5) {
                holder.setText(R.id.mall_mall_goods_item_tv_resttime, "已删除");
            } else if (goods.getStatus() == 1) {
                long restTime = getRemainingSeconds(goods);
                if(restTime > 0){
                    // Despite its name, fun_lastSec holds whole minutes. Example: 5400 s gives 90
                    // min, so 1 hour and 30 minutes; 45 s gives 0 and 0, which selects the
                    // under-a-minute text.
                    long fun_lastSec = restTime  / 60;
                    long fun_lastHour = (fun_lastSec / 60);
                    long fun_lastMin = fun_lastSec % 60;

                    if(fun_lastHour == 0 && fun_lastMin == 0){
                        holder.setText(R.id.mall_mall_goods_item_tv_resttime, "1分钟内降价或下架");
                    } else{
                        holder.setText(R.id.mall_mall_goods_item_tv_resttime, fun_lastHour + "小时" + fun_lastMin + "分后降价或下架");
                    }
                }else{
                    // A deadline already passed, or a parse failure that returns 0, shows the same
                    // under-a-minute text.
                    holder.setText(R.id.mall_mall_goods_item_tv_resttime, "1分钟内降价或下架");
                }
            }
        }else {
            rush.setVisibility(View.GONE);
        }

        // The badge is hidden first on every bind so a recycled row does not keep the previous
        // item's badge.
        imageView.setVisibility(View.GONE);

        // With listType 1, tab "1" shows a badge from the first bargain's status (1 to 4), and tab
        // "2" shows the sold badge for status 2.
        if(listType == 1){
            if(tabType.equals("1")) {
                List<BargainDto> bargainDtos = goods.getBargainDtos();
                if (bargainDtos == null || bargainDtos.size() <= 0) {
                    // With no bargains the badge stays hidden; the early return skips nothing else
                    // because the badge is the last step.
                    return;
                }
                imageView.setVisibility(View.VISIBLE);
                // Only the first bargain in the list decides the badge.
                switch (bargainDtos.get(0).getStatus()) {
                    case 1:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bargain_daichuli));
                        break;
                    case 2:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bargain_yitongyi));
                        break;
                    case 3:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bargain_yijujue));
                        break;
                    case 4:
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.bargain_yichexiao));
                        break;
                }
            }else if(tabType.equals("2")) {
                Integer orderStatus = goods.getStatus();
                if (orderStatus != null && orderStatus == 2) { // 已售出
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.goods_yishouchu));
                }else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }else if(listType == 2){
            // With listType 2, status 3 shows the ended badge and status 2 shows the sold badge; a
            // null or other status keeps it hidden.
            Integer orderStatus = goods.getStatus();
            if (orderStatus == null) {
                return;
            }
            if(orderStatus == 3){ // 已结束
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.goods_yijieshu));
            }else if (orderStatus == 2) { // 已售出
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.goods_yishouchu));
            }
        }
    }

    /**
     * Only the flag is stored; visible rows change after the caller triggers a rebind.
     */
    public void setEditMode(boolean status){
        editMode = status;
    }
}
