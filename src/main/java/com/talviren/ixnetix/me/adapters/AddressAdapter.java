/*
 * Shows saved addresses in item_my_address rows and wires each row's set-default, edit and delete
 * actions. Set-default and delete each call UserHttpHelper and, on success, fetch the address list
 * again. They then replace the adapter data with setListAll and call notifyDataSetChanged, so
 * after a change the rows show the server's copy. Edit passes the row's fields to
 * EditAddressActivity through startActivityForResult. The requests take their token from the token
 * field, which setToken assigns.
 */
package com.talviren.ixnetix.me.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.me.activitys.EditAddressActivity;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserAddressDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.MyAddressResponse;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewAdapter;
import com.zhouyou.recyclerview.adapter.HelperRecyclerViewHolder;

import java.util.ArrayList;

public class AddressAdapter extends HelperRecyclerViewAdapter{


    /**
     * Read by the click handlers when they fire, not when the row is bound. The constructor does
     * not assign it, so it stays null until setToken is called.
     */
    private String token = null;


    public AddressAdapter(Context mContext, String token) {
        super(mContext, R.layout.item_my_address);
    }

    private void setDefaultAddress(String token, Integer userAddressId){
        // The two requests are chained: the list reload starts only inside the first call's
        // success callback, after the default has changed on the server.
        UserHttpHelper.getInstance(mContext).setDefaultAddress(
                token,
                userAddressId,
                new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,mContext){
                    @Override
                    public void onResultSuccess(Object rawResponse, final GeneralResponse response) {
                        super.onResultSuccess(rawResponse,response);
                        UserHttpHelper.getInstance(mContext).getAddressList(token,
                                null,new BaseHttpCallBack<MyAddressResponse>(MyAddressResponse.class,mContext){
                                    @Override
                                    public void onResultSuccess(Object rawResponse, MyAddressResponse response) {
                                        super.onResultSuccess(rawResponse,response);
                                        // The fetched list replaces every row, and the notify call
                                        // redraws them so the default icon moves to the new row.
                                        ArrayList<UserAddressDto> addressList = response.getData();
                                        setListAll(addressList);
                                        notifyDataSetChanged();
                                    }
                                });

                    }
                });
    }

    @Override
    protected void HelperBindData( HelperRecyclerViewHolder viewHolder,  int position,  Object itemData) {
        UserAddressDto address = (UserAddressDto) itemData;
        bindAddress(viewHolder,position,address);

    }


    protected void bindAddress( HelperRecyclerViewHolder viewHolder,  int position,  UserAddressDto itemData) {
        // itemData is not used: the address is read again by position and made final so the click
        // listeners below can capture it.
        final UserAddressDto address = (UserAddressDto) getData(position);


        viewHolder.setText(R.id.address_item_tv_user,address.getReceiverName());
        viewHolder.setText(R.id.address_item_tv_phone,address.getReceiverPhone());

        StringBuilder addressBuilder = new StringBuilder();
        // Province, city, area and street are joined with no separator for display.
        addressBuilder.append(address.getProvince()).append(address.getCity()).append(address.getArea()).append(address.getAddress());
        viewHolder.setText(R.id.address_item_tv_address,addressBuilder.toString());

        // A null address type leaves the icon unchanged. Type 1 shows is_default, and any other
        // value shows un_default.
        if (address.getAddressType()!=null){
            if (address.getAddressType()==1){
                viewHolder.setImageResource(R.id.item_my_address_iv_isdefault,R.mipmap.is_default);
            }else {
                viewHolder.setImageResource(R.id.item_my_address_iv_isdefault,R.mipmap.un_default);
            }
        }




        viewHolder.setOnClickListener(R.id.address_item_tv_setdefault, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // token here is the adapter field, read when the click happens.
               setDefaultAddress(token,address.getUserAddresId());
            }
        });

        viewHolder.setOnClickListener(R.id.address_item_tv_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mContext must be an Activity, because the intent is started through a cast with
                // request code 1 and the cast throws ClassCastException otherwise.
                Intent intent = new Intent(mContext, EditAddressActivity.class);
                intent.putExtra("NAME",address.getReceiverName());
                intent.putExtra("PHONE",address.getReceiverPhone());

                StringBuilder StringLOC = new StringBuilder();
                // The edit screen gets the region as province--city--area in LOC, with the street
                // in DETAIL and the address id in ID.
                StringLOC.append(address.getProvince()).append("--").append(address.getCity()).append("--").append(address.getArea());
                intent.putExtra("LOC",StringLOC.toString());
                intent.putExtra("DETAIL",address.getAddress());
                intent.putExtra("ID",address.getUserAddresId());
                intent.putExtra("TOKEN",token);
                ((Activity)mContext).startActivityForResult(intent,1);
            }
        });

        viewHolder.setOnClickListener(R.id.address_item_tv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by id, then on success reloads the whole list the same way
                // setDefaultAddress does.
                UserHttpHelper.getInstance(mContext).deleteAddress(token,
                        address.getUserAddresId(), new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,mContext){
                            @Override
                            public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                super.onResultSuccess(rawResponse,response);
                                UserHttpHelper.getInstance(mContext).getAddressList(token,
                                        null,new BaseHttpCallBack<MyAddressResponse>(MyAddressResponse.class,mContext){
                                            @Override
                                            public void onResultSuccess(Object rawResponse, MyAddressResponse response) {
                                                super.onResultSuccess(rawResponse,response);
                                                ArrayList<UserAddressDto> addressList = response.getData();
                                                setListAll(addressList);
                                                notifyDataSetChanged();
                                            }
                                        });
                            }
                        });
            }
        });
        isEmpty();
    }

    /**
     * Rows that are already bound pick up the new value, because their listeners read the field at
     * click time.
     */
    public void setToken(String token) {
        this.token = token;
    }
}
