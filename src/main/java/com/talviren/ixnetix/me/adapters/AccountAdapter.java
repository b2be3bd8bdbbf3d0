/*
 * Binds UserBalanceDto records into item_my_account rows of a RecyclerView. HelperBindData casts
 * each item and passes it to bindAccount. bindAccount sets the title, then chooses the time, type
 * label, signed amount and amount colour from the record's type, and finally loads the avatar with
 * Glide. Types 1 and 3 are shown in green with a plus sign, and type 2 in main_red with a minus
 * sign. Any other non-null type sets only the title and avatar.
 */
package com.talviren.ixnetix.me.adapters;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.UserBalanceDto;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountAdapter extends HelperRecyclerViewAdapter{


    private String label = null;


    public AccountAdapter(Context mContext) {
        super(mContext, R.layout.item_my_account);
    }


    @Override
    protected void HelperBindData( HelperRecyclerViewHolder viewHolder, int position, Object itemData) {
        // Throws ClassCastException if the list holds anything other than UserBalanceDto.
        UserBalanceDto UserBalance = (UserBalanceDto) itemData;
        bindAccount(viewHolder,position,UserBalance);
    }


    protected void bindAccount(HelperRecyclerViewHolder viewHolder, int position, UserBalanceDto itemData) {
        // The row is read again through getData(position), and the itemData argument is not used
        // here.
        UserBalanceDto UserBalanceDto = (UserBalanceDto) getData(position);

        viewHolder.setText(R.id.item_my_account_tv_name,UserBalanceDto.getTitle());

        // With a null type only the title and the avatar are set. Time, type and amount are
        // cleared so the recycled view shows no earlier row's values.
        if (UserBalanceDto.getType()!=null){
            //收入
            if (UserBalanceDto.getType()==1){
                //时间
                viewHolder.setText(R.id.item_my_account_tv_time,UserBalanceDto.getReceivedTime());
                //类型
                viewHolder.setText(R.id.item_my_account_tv_type,"收入");
                //金额
                viewHolder.setText(R.id.item_my_account_tv_number,"+"+UserBalanceDto.getAmount().doubleValue()+"元");
                // The amount is printed through doubleValue, so 10 shows as +10.0元 and 12.5 as
                // +12.5元.
                viewHolder.setTextColor(R.id.item_my_account_tv_number,mContext.getResources().getColor(R.color.green));
            }
            //款项(支出)
            else if (UserBalanceDto.getType()==2){
                //时间
                viewHolder.setText(R.id.item_my_account_tv_time,UserBalanceDto.getAddTime());
                //类型
                //支付类型【1=微信；2=支付宝；3=余额；】
                if (UserBalanceDto.getPayType()==1){
                    // Pay types 1, 2 and 3 each get their own label, and any other value sets no
                    // type text.
                    viewHolder.setText(R.id.item_my_account_tv_type,"微信下单");
                }
                if (UserBalanceDto.getPayType()==2){
                    viewHolder.setText(R.id.item_my_account_tv_type,"支付宝下单");
                }
                if (UserBalanceDto.getPayType()==3){
                    viewHolder.setText(R.id.item_my_account_tv_type,"余额下单");
                }
                //金额
                viewHolder.setText(R.id.item_my_account_tv_number,"-"+UserBalanceDto.getAmount().doubleValue()+"元");
                viewHolder.setTextColor(R.id.item_my_account_tv_number,mContext.getResources().getColor(R.color.main_red));
            }
            //退款
            else if (UserBalanceDto.getType()==3){
                viewHolder.setText(R.id.item_my_account_tv_time,"");
                //类型
                viewHolder.setText(R.id.item_my_account_tv_type,"退款");
                //金额
                viewHolder.setText(R.id.item_my_account_tv_number,"+"+UserBalanceDto.getAmount().doubleValue()+"元");
                // Refund rows show an empty time text.
                viewHolder.setTextColor(R.id.item_my_account_tv_number,mContext.getResources().getColor(R.color.green));
            }
            //其他类型只设置头像
            else {
                // The avatar is loaded here and the method returns early, so the shared avatar
                // code below runs only for types 1 to 3 and for a null type.
                CircleImageView view = viewHolder.getView(R.id.item_my_account_civ_img);
                //设置头像
                Glide.with(mContext)
                        .load(UserBalanceDto.getImgUrl())
                        .into(view);
                return;
            }

        } else {
            viewHolder.setText(R.id.item_my_account_tv_time,"");
            viewHolder.setText(R.id.item_my_account_tv_type,"");
            viewHolder.setText(R.id.item_my_account_tv_number,"");
        }

        // Reached for types 1, 2 and 3 and for a null type. Glide loads the image URL into the
        // circular view.
        CircleImageView view = viewHolder.getView(R.id.item_my_account_civ_img);
        //设置头像
        Glide.with(mContext)
                .load(UserBalanceDto.getImgUrl())
                .into(view);

    }

}
