/*
 * Backs a grid of picked picture sources, with one extra upload cell after them while fewer than
 * maxCount pictures are held. Callers change the list through the remove, set and add methods,
 * each of which refreshes the grid when it changes the list. getCount and getView then derive the
 * cells from the current list and maxCount. Picture cells load through Glide at a fixed decode
 * size, and the upload cell clears any Glide request still bound to a recycled view.
 */
package com.talviren.ixnetix.publish.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.talviren.ixnetix.publish.GlideRoundTransform;
import com.talviren.ixnetix.publish.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Ordered image sources; cell i shows pictures.get(i), so list order is grid order.
     */
    private List<String> pictures = new ArrayList<>();
    private int maxCount = 0;
    /**
     * 100dp converted to pixels for this screen, e.g. 300px at density 3; used as the Glide decode
     * width and height for every picture cell.
     */
    private final int imageSize;

    public SelectPictureAdapter(Context context, int maxCount){
        this.context = context;
        this.maxCount = maxCount;
        inflater = LayoutInflater.from(context);
        imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, context.getResources().getDisplayMetrics());
    }
    public Context getContext(){
        return context;
    }
    /**
     * Positions at or past the end are ignored without a refresh; a valid removal shifts later
     * pictures down one cell.
     */
    public void removePicture(int position){
        if (position >= pictures.size()) return;
        pictures.remove(position);

        notifyDataSetChanged();
    }
    public void setPicture(int position, String picture){
        if (position >= pictures.size()) return;
        pictures.set(position, picture);

        notifyDataSetChanged();
    }
    /**
     * Null or empty strings are ignored, so no blank source enters the list through here.
     */
    public void addPicture(String picture){
        if (picture == null || TextUtils.isEmpty(picture)) return;
        pictures.add(picture);

        notifyDataSetChanged();
    }
    /**
     * Appends the elements into the adapter's own list, so later changes to the caller's list do
     * not reach the grid; a null or empty list changes nothing.
     */
    public void addPictures(List<String> pictures){
        if (pictures == null || pictures.isEmpty()) return;
        this.pictures.addAll(pictures);

        notifyDataSetChanged();
    }
    public int getMaxCount(){
        return maxCount;
    }
    /**
     * Returns the adapter's own list, not a copy; changes made through it reach the grid only
     * after the next notifyDataSetChanged.
     */
    public List<String> getPictures(){
        return pictures;
    }
    public int getPictureCount(){
        return pictures == null ? 0 : pictures.size();
    }

    public class ViewHolder{
        ImageView image;
    }
    /**
     * Example with maxCount 9: no pictures gives 1 cell (upload only), 3 pictures give 4 cells
     * with the upload cell at index 3, and 9 or more give 9 cells with no upload cell, so pictures
     * past maxCount are never shown.
     */
    @Override
    public int getCount(){
        if (pictures != null){
            if (pictures.size() <= 0){
                return 1;
            }
            if (pictures.size() >= maxCount){
                return maxCount;
            }
            return pictures.size() + 1;
        }
        return 1;
    }

    @Override
    public Object getItem(int i){
        return null;
    }

    @Override
    public long getItemId(int i){
        return i;
    }
    /**
     * Loads into an ImageViewTarget bound to the cell, so a reused cell cancels its earlier request;
     * the scale type changes only when the decoded drawable arrives, and the placeholder and error
     * drawable keep the view's existing scale type.
     */
    private void loadImage(final ImageView image, String imageUrl) {
        Glide.with(getContext())
                .load(imageUrl)
                .override(imageSize, imageSize)
                .dontAnimate()
                .bitmapTransform(new GlideRoundTransform(context, 5))
                .placeholder(R.drawable.img_default_bac)
                .error(R.drawable.img_default_bac)
                .into(new ImageViewTarget<GlideDrawable>(image){
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        showDrawable(resource, null);
                    }

                    private void showDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation){
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        image.setImageDrawable(resource);
                    }
                });
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup){
        ViewHolder holder = null;
        if (view == null){
            view = inflater.inflate(R.layout.item_publish_goods, viewGroup, false);

            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.goods_picture_publish);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // The cell after the last picture is the upload button while below the limit
        if (pictures == null || pictures.isEmpty() || (i == pictures.size() && pictures.size() < maxCount)){
            // Clearing first cancels any load still bound to this recycled view, so a late picture
            // cannot replace the upload icon.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.mipmap.publish_upload_img);
            return view;
        }

        loadImage(holder.image, pictures.get(i));

        return view;
    }
}
