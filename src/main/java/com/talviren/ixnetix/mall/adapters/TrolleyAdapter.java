/*
 * Binds a shopping cart to an expandable list, with one group row per shop and one child row per
 * cart item. The selection state lives in the data objects themselves: each shop has a parent flag
 * and each item has a child flag. Checkbox listeners keep these flags in step with each other and
 * report to the cart view through setAllSelected and refresh. Items whose status is not 1 are
 * drawn greyed out, and tapping them opens a dialog that removes one or all such items on the
 * server and then sends a local "TROLLEY_CHANGE" broadcast. Each item's bargain button either
 * opens BargainActivity or cancels the existing bargain, depending on whether the item has a
 * bargain id.
 */
package com.talviren.ixnetix.mall.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.mall.R;
import com.talviren.ixnetix.mall.activitys.BargainActivity;
import com.talviren.ixnetix.mall.activitys.HisShopActivity;
import com.talviren.ixnetix.mall.impls.ICartView;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.CartDetailDto;
import com.talviren.ixnetix.rpc.model.CartShopDto;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.common.message.MessageAppUtil;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group positions index cartShops, and child positions index that shop's getCartDetail() list, so
 * both views and listeners read and write these same objects.
 */
public class TrolleyAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so any changes the caller makes to this list show up after
     * the next notifyDataSetChanged.
     */
    private ArrayList<CartShopDto> cartShops;
    /**
     * Receives the all-selected state and refresh requests after selection changes made inside
     * this adapter.
     */
    private ICartView cartView;

    public TrolleyAdapter(Context context, ArrayList<CartShopDto> list, ICartView cartView) {
        this.context = context;
        this.cartShops = list;
        this.cartView = cartView;
    }

    /**
     * Throws IndexOutOfBoundsException for positions outside 0..size-1; nothing here checks the
     * range.
     */
    public CartShopDto getCartShop(int groupPosition) {
        return cartShops.get(groupPosition);
    }

    /**
     * Looks up the shop first, then the item within it, so both indexes must be in range for their
     * own list.
     */
    public CartDetailDto getChildDetail(int groupPosition, int childPosition) {
        return cartShops.get(groupPosition).getCartDetail().get(childPosition);
    }

    /**
     * Reports true only when every shop's parent flag is set. For example, with three shops where
     * the second is unselected, the loop stops at the second and reports false. An empty cart
     * reports true, because the loop never runs.
     */
    private void updateSelectAllState() {
        boolean isAllSelect = true;

        for (CartShopDto cartShop : cartShops) {
            if (!cartShop.getParentIsSelected()) {
                isAllSelect = false;
                break;
            }
        }

        cartView.setAllSelected(isAllSelect);
    }

    // Only valid items (status 1) follow the given selection state
    private void setChildrenSelected(boolean selected, List<CartDetailDto> childrenList) {
        // Items whose status is not 1 keep whatever flag they already had.
        for (CartDetailDto cartDetail : childrenList) {
            if(cartDetail.getStatus() == 1) {
                cartDetail.setIsChildSelected(selected);
            }
        }
    }

    /**
     * Unlike setChildrenSelected, this sets every item, invalid ones included. It does not call
     * cartView.setAllSelected, so the caller is expected to already hold that state.
     */
    public void selectAll(boolean selected) {
        for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
            cartShops.get(groupPosition).setParentIsSelected(selected);

            for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
                cartShops.get(groupPosition).getCartDetail().get(childPosition).setIsChildSelected(selected);
            }
        }

        // Rebuilds the visible rows so their checkboxes show the new flags.
        notifyDataSetChanged();
    }

    /**
     * Only ever pushes a true selection down to the items; clearing the items when a shop is
     * unticked is done by the group checkbox click listener in getGroupView.
     */
    private void syncChildrenWithParent(int groupPosition) {
        CartShopDto cartShopDto = cartShops.get(groupPosition);

        if (cartShopDto.getParentIsSelected()) {
            setChildrenSelected(true, cartShops.get(groupPosition).getCartDetail());
        }
    }

    // The shop is selected only while every item is selected and valid
    private void updateParentSelected(int groupPosition) {

        CartShopDto cartShop = getCartShop(groupPosition);

        // Each selected, valid item sets the flag to true, and the first unselected or invalid
        // item sets it to false and stops. For example, items [selected and valid, unselected]
        // give true and then false. A shop with no items leaves its flag unchanged.
        for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {

            CartDetailDto childDetail = getChildDetail(groupPosition, childPosition);

            if (!childDetail.getIsChildSelected() || childDetail.getStatus() != 1) {
                cartShop.setParentIsSelected(false);
                break;
            } else {
                cartShop.setParentIsSelected(true);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // A null list shows a short toast and reports zero groups, so the list draws nothing
        // instead of failing.
        if (cartShops == null) {
            Toast.makeText(context.getApplicationContext(), "dataset为空", Toast.LENGTH_SHORT).show();
            return 0;
        }

        return cartShops.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // A null shop entry reports zero children. A shop whose item list is null is not guarded
        // here.
        if (cartShops.get(groupPos) == null) {
            Toast.makeText(context.getApplicationContext(), "\" + parentList[parentPos] + \" + 数据为空", Toast.LENGTH_SHORT).show();
            return 0;
        }

        return cartShops.get(groupPos).getCartDetail().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getCartShop(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildDetail(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false below.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Uses the view-holder pattern: a new row is inflated only when no recycled view is passed
        // in, and otherwise its holder is read back from the view tag.
        final CartDetailDto detail = this.getChildDetail(groupPosition, childPosition);
        ItemHolder itemHolder = null;

        if (view == null) {
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied against the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_shopping_trolley_goods_item, null);
            itemHolder = new ItemHolder();
            itemHolder.selectBox = (CheckBox) view.findViewById(R.id.item_trolley_child_box);
            itemHolder.goodsImage = (ImageView) view.findViewById(R.id.item_trolley_goods_child_iv_img);
            itemHolder.titleText = (TextView) view.findViewById(R.id.item_trolley_goods_child_tv_title);
            itemHolder.descriptionText = (TextView) view.findViewById(R.id.item_trolley_goods_child_tv_des);
            itemHolder.priceText = (TextView) view.findViewById(R.id.item_trolley_goods_child_tv_price);
            itemHolder.bargainButton = (TextView) view.findViewById(R.id.item_trolley_goods_child_tv_bargain);
            itemHolder.shadowView = (TextView) view.findViewById(R.id.item_trolley_goods_child_tv_shadow);
            itemHolder.selectedImage = (ImageView) view.findViewById(R.id.item_trolley_child_img_cb);
            itemHolder.disabledLayout = (LinearLayout) view.findViewById(R.id.item_trolley_disable_ll);
            itemHolder.rmbIcon = (ImageView) view.findViewById(R.id.item_trolley_goods_child_iv_rmb);
            view.setTag(itemHolder);
        } else {

            itemHolder = (ItemHolder) view.getTag();
        }

        {
            // The checkbox tag always points at the item bound right now, and the checked listener
            // reads its target from this tag rather than from a captured variable.
            itemHolder.selectBox.setTag(detail);
            itemHolder.titleText.setText(detail.getName());
            itemHolder.descriptionText.setText(detail.getDescription());
            itemHolder.priceText.setText(detail.getPrice() + "");

            Glide.with(context).load(detail.getMainUrl()).into(itemHolder.goodsImage);

            boolean isChildSelected = detail.getIsChildSelected();

            itemHolder.selectBox.setChecked(isChildSelected);

            // The label depends only on whether the item currently has a bargain id.
            itemHolder.bargainButton.setText(detail.getBargainId() == null ? "议价" : "撤销议价");

            // A final copy so the anonymous callback below can update this row's button text.
            final ItemHolder bargainHolder = itemHolder;
            itemHolder.bargainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Which callback runs is decided at click time from the current bargain id.
                    // Both callbacks do nothing when no user is returned.
                    AccountAppUtil.forceGetLoginUser(
                            detail.getBargainId() == null ? context : context,

                            detail.getBargainId() == null ?
                                    new OnAppResultCallback<UserDto>() {
                                        @Override
                                        public void onAppResult(UserDto userDto) {
                                            if (userDto == null)
                                                return;

                                            Intent intent = new Intent(context, BargainActivity.class);
                                            intent.putExtra("TOKEN", userDto.getToken());
                                            intent.putExtra("GOODS_ID", detail.getGoodsId());
                                            intent.putExtra("GOODS_NAME", detail.getName());
                                            // The price is passed as a double extra, together with
                                            // the login token and the goods id and name.
                                            intent.putExtra("PRICE", detail.getPrice().doubleValue());

                                            context.startActivity(intent);
                                        }
                                    } :

                                    new OnAppResultCallback<UserDto>() {
                                        @Override
                                        public void onAppResult(UserDto userDto) {
                                            if (userDto == null)
                                                return;

                                            // Sends the token, goods id, bargain id and the fixed
                                            // value 4 to updateBargain.
                                            UserHttpHelper.getInstance(context)
                                                    .updateBargain(
                                                            userDto.getToken(),
                                                            detail.getGoodsId(),
                                                            detail.getBargainId(),
                                                            4,

                                                            new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
                                                                @Override
                                                                public void onResultSuccess(Object rawResponse, GeneralResponse response) {

                                                                    super.onResultSuccess(rawResponse, response);

                                                                    ToastUtil.show(context.getApplicationContext(), response.getReport());

                                                                    // Clearing the bargain id makes later redraws show
                                                                    // the first label and send the next click to
                                                                    // BargainActivity.
                                                                    bargainHolder.bargainButton.setText("议价");
                                                                    detail.setBargainId(null);

                                                                    notifyDataSetChanged();
                                                                }
                                                            });
                                        }
                                    });
                }
            });


            // Only the last item of a shop shows the shadow view. For example, with three items
            // only childPosition 2 shows it, and the others hide it because recycled rows may have
            // had it visible.
            if (childPosition == cartShops.get(groupPosition).getCartDetail().size() - 1) {
                itemHolder.shadowView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.shadowView.setVisibility(View.GONE);
            }

            final ItemHolder finalItemHolder = itemHolder;
            // Stores the new state on the tagged item, recomputes the shop flag from all of its
            // items, asks the cart view to refresh, and then redraws the list so the shop checkbox
            // shows the result.
            itemHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                    CartDetailDto dto = (CartDetailDto) finalItemHolder.selectBox.getTag();
                    dto.setIsChildSelected(selected);

                    updateParentSelected(groupPosition);
                    cartView.refresh();
                    notifyDataSetChanged();
                }
            });

            // Each view property is set in both branches, because a recycled row may have last
            // shown an item of the other kind. Invalid items hide their checkbox, show the price
            // cell as greyed text, disable the bargain button and show the clickable overlay.
            if (detail.getStatus() != 1) {
                itemHolder.selectBox.setVisibility(View.GONE);
                itemHolder.selectBox.setEnabled(false);

                itemHolder.selectedImage.setVisibility(View.VISIBLE);
                itemHolder.priceText.setText("失效");
                itemHolder.priceText.setTextColor(Color.parseColor("#a8a8a8"));
                itemHolder.bargainButton.setTextColor(Color.parseColor("#a8a8a8"));
                itemHolder.bargainButton.setEnabled(false);
                itemHolder.bargainButton.setBackground(context.getResources().getDrawable(R.drawable.circle_outgrey_bac));

                itemHolder.disabledLayout.setVisibility(View.VISIBLE);
                itemHolder.rmbIcon.setVisibility(View.GONE);

            } else {
                itemHolder.selectBox.setVisibility(View.VISIBLE);
                itemHolder.selectBox.setEnabled(true);

                itemHolder.selectedImage.setVisibility(View.GONE);
                itemHolder.priceText.setText(detail.getPrice() + "");
                // Valid items restore the red price and button styling, and the currency icon,
                // that the invalid branch replaces.
                itemHolder.priceText.setTextColor(context.getResources().getColor(R.color.main_red));
                itemHolder.bargainButton.setTextColor(context.getResources().getColor(R.color.main_red));
                itemHolder.bargainButton.setEnabled(true);
                itemHolder.bargainButton.setBackground(context.getResources().getDrawable(R.drawable.circle_outred_bac));

                itemHolder.disabledLayout.setVisibility(View.GONE);
                itemHolder.rmbIcon.setVisibility(View.VISIBLE);
            }

            if (detail.getStatus() != 1) {
                // The listener is only attached for invalid items. On valid rows the overlay is
                // GONE, so any listener left from an earlier binding cannot be reached.
                itemHolder.disabledLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showClearDialog(detail.getCartDetailId());
                    }
                });
            }
        }

        return view;
    }

    /**
     * The dialog is shown first, and its three buttons are then found on the inflated content
     * view, which the dialog now hosts.
     */
    private void showClearDialog(final Integer cartDetailId) {

        final View contentView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_cleartrolley, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(contentView).create();
        dialog.setCancelable(true);
        dialog.show();

        final TextView clearThisButton = (TextView) contentView.findViewById(R.id.dialog_clear_goods_tv_this);
        final TextView clearAllButton = (TextView) contentView.findViewById(R.id.dialog_clear_goods_tv_all);
        final TextView cancelButton = (TextView) contentView.findViewById(R.id.dialog_clear_goods_tv_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Removes only this item on the server. The adapter's own list is not changed here: the
        // local broadcast is the only signal that the cart changed, and the dialog closes on
        // success.
        clearThisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens if no logged-in user comes back, and the dialog stays open.
                AccountAppUtil.forceGetLoginUser(context, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto userDto) {
                        if (userDto != null) {
                            UserHttpHelper.getInstance(context)
                                    .removeCartItems(userDto.getToken(), new Integer[]{cartDetailId}, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                            super.onResultSuccess(rawResponse, generalResponse);

                                            ToastUtil.show(context.getApplicationContext(), generalResponse.getReport());

                                            Intent intent = new Intent("TROLLEY_CHANGE");
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                            dialog.dismiss();
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // Gathers every item whose status is not 1 across all shops, not just the shop of the row
        // that was tapped.
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountAppUtil.forceGetLoginUser(context, new OnAppResultCallback<UserDto>() {
                    @Override
                    public void onAppResult(UserDto userDto) {
                        if (userDto != null) {
                            // Collect the ids of all invalid items in the cart
                            ArrayList<Integer> cartDetailIds = new ArrayList<>();

                            for (CartShopDto shop : cartShops) {
                                for (CartDetailDto detail : shop.getCartDetail()) {
                                    if (detail.getStatus() != 1) {
                                        cartDetailIds.add(detail.getCartDetailId());
                                    }
                                }
                            }

                            if (cartDetailIds == null)
                                return;

                            // When there are no invalid items, no request is made and the dialog
                            // stays open.
                            if (cartDetailIds.size() > 0) {
                                // Copies the list into an Integer array, because removeCartItems
                                // takes an array of ids.
                                Integer[] arr = new Integer[cartDetailIds.size()];

                                for (int index = 0; index < cartDetailIds.size(); index++) {
                                    arr[index] = cartDetailIds.get(index);
                                }

                                UserHttpHelper.getInstance(context)
                                        .removeCartItems(userDto.getToken(), arr, new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class, context) {
                                            @Override
                                            public void onResultSuccess(Object rawResponse, GeneralResponse generalResponse) {
                                                super.onResultSuccess(rawResponse, generalResponse);

                                                ToastUtil.show(context.getApplicationContext(), generalResponse.getReport());

                                                Intent intent = new Intent("TROLLEY_CHANGE");
                                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isBoolean, View view, ViewGroup parent) {
        // Uses the same holder reuse as getChildView, with the shop object stored as the checkbox
        // tag so listeners read the currently bound shop.
        final CartShopDto cartShop = cartShops.get(groupPosition);
        GroupHolder groupHolder = null;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shopping_trolley, null);
            groupHolder = new GroupHolder();
            groupHolder.selectBox = (CheckBox) view.findViewById(R.id.item_shopping_trolley_iv_select);
            groupHolder.storeNameText = (TextView) view.findViewById(R.id.item_shopping_trolley_tv_storename);
            groupHolder.contactText = (TextView) view.findViewById(R.id.item_shopping_trolley_tv_contact);
            groupHolder.enterStoreText = (TextView) view.findViewById(R.id.item_shopping_trolley_tv_enterstore);
            groupHolder.headerImage = (CircleImageView) view.findViewById(R.id.item_shopping_trolley_iv_parent_header);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }

        groupHolder.selectBox.setTag(cartShop);
        // The checkbox is re-enabled first because the row may be recycled, and is then disabled
        // if any item is invalid. For example, items with statuses [1, 2] leave it disabled.
        groupHolder.selectBox.setEnabled(true);

        // A shop containing any invalid item cannot be selected as a whole
        for (CartDetailDto detail : cartShop.getCartDetail()) {
            if (detail.getStatus() != 1) {
                groupHolder.selectBox.setEnabled(false);
            }
        }


        groupHolder.contactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chat with the shop's user, using its id, nickname and avatar URL.
                MessageAppUtil.startUserChat(context, cartShop.getUserId(), cartShop.getNickName(), cartShop.getHeadImgUrl());
            }
        });

        groupHolder.enterStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the shop page, passing the shop's user id as "USER_ID".
                Intent intent = new Intent(context, HisShopActivity.class);
                intent.putExtra("USER_ID", cartShop.getUserId());
                context.startActivity(intent);
            }
        });

        // Shows the stored parent flag for this shop.
        groupHolder.selectBox.setChecked(cartShop.getParentIsSelected());

        // The avatar loads only when a URL is present. Otherwise the image is cleared so a recycled
        // row does not keep the previous image.
        if (cartShop.getHeadImgUrl() != null) {
            Glide.with(context).load(cartShop.getHeadImgUrl()).into(groupHolder.headerImage);
        } else {
            Glide.with(context).load((String) null).into(groupHolder.headerImage);
        }
        groupHolder.storeNameText.setText(cartShop.getNickName());

        final GroupHolder finalGroupHolder = groupHolder;
        // Stores the new shop flag, selects the valid items when it is true, and recomputes the
        // all-selected state before redrawing.
        groupHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
                CartShopDto cartShop = (CartShopDto) finalGroupHolder.selectBox.getTag();
                cartShop.setParentIsSelected(selected);

                syncChildrenWithParent(groupPosition);
                updateSelectAllState();

                notifyDataSetChanged();
            }
        });

        // Click listeners fire only on user taps, after the checked-change listener has already
        // run, so unticking a shop clears its valid items while setChecked calls made during
        // binding never do.
        groupHolder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = ((CheckBox) view).isChecked();

                if (!selected) {
                    setChildrenSelected(false, cartShop.getCartDetail());
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        // Every item row accepts clicks, invalid ones included.
        return true;
    }


    /**
     * Caches a shop row's views, stored in the row's tag, so recycled rows skip the findViewById
     * calls.
     */
    class GroupHolder {
        public CheckBox selectBox;
        public TextView storeNameText;
        public TextView contactText;
        public TextView enterStoreText;
        public CircleImageView headerImage;
    }

    /**
     * Caches an item row's views the same way. bargainButton and shadowView are both held as
     * TextView.
     */
    class ItemHolder {
        public CheckBox selectBox;
        public ImageView goodsImage;
        public TextView titleText;
        public TextView descriptionText;
        public TextView priceText;
        public TextView bargainButton;
        public TextView shadowView;
        public ImageView selectedImage;
        public LinearLayout disabledLayout;
        public ImageView rmbIcon;
    }
}
