// Stand-in for the XRichText library (sendtion, com.sendtion.xrichtext; not served by any registry),
// written from the app's calls. A ScrollView holding a vertical list of blocks: text blocks
// (EditTexts) and image blocks (an ImageView loaded with Glide 3 from a path or URL, with a "删除"
// button that removes the block). It starts with one empty text block the user types into, so
// buildEditData() always has a first entry. Blocks are added at an index (getLastIndex() is the end),
// and buildEditData() returns one EditData per block, in order: inputStr for a text block (never
// null, possibly empty), imagePath for an image block. Views are built in code; the layout's
// attributes are not read.
package com.sendtion.xrichtext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditor extends ScrollView {

    /** One block of the editor's content: text (inputStr) or an image (imagePath). */
    public static class EditData {
        public String inputStr;
        public String imagePath;
    }

    private final LinearLayout allLayout;

    public RichTextEditor(Context context) {
        this(context, null);
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        allLayout = new LinearLayout(context);
        allLayout.setOrientation(LinearLayout.VERTICAL);
        addView(allLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        EditText first = newEditText("");
        first.setHint("请输入内容");
        allLayout.addView(first, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The index after the last block: adding there appends. */
    public int getLastIndex() {
        return allLayout.getChildCount();
    }

    /** Adds a text block holding text at index (clamped to the blocks there are). */
    public void addEditTextAtIndex(int index, CharSequence text) {
        allLayout.addView(newEditText(text), clamp(index), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds an image block at index (clamped), showing the image at imagePath (a file path or URL). */
    public void addImageViewAtIndex(int index, String imagePath) {
        ImageBlock block = new ImageBlock(getContext(), imagePath);
        allLayout.addView(block, clamp(index), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(imagePath).into(block.imageView);
    }

    /** The content, one entry per block in screen order. */
    public List<EditData> buildEditData() {
        List<EditData> list = new ArrayList<>();
        for (int i = 0; i < allLayout.getChildCount(); i++) {
            View child = allLayout.getChildAt(i);
            EditData data = new EditData();
            if (child instanceof EditText) {
                data.inputStr = ((EditText) child).getText().toString();
            } else if (child instanceof ImageBlock) {
                data.imagePath = ((ImageBlock) child).imagePath;
            } else {
                continue;
            }
            list.add(data);
        }
        return list;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, allLayout.getChildCount()));
    }

    private EditText newEditText(CharSequence text) {
        EditText editText = new EditText(getContext());
        editText.setText(text);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.TOP | Gravity.START);
        int pad = dp(8);
        editText.setPadding(pad, pad, pad, pad);
        return editText;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** An image block: the picture and a "删除" button over its top right corner. */
    private final class ImageBlock extends FrameLayout {
        final String imagePath;
        final ImageView imageView;

        ImageBlock(Context context, String imagePath) {
            super(context);
            this.imagePath = imagePath;
            int pad = dp(8);
            setPadding(pad, pad / 2, pad, pad / 2);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(200)));
            TextView delete = new TextView(context);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setBackgroundColor(0x99000000);
            delete.setPadding(pad, pad / 2, pad, pad / 2);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    allLayout.removeView(ImageBlock.this);
                }
            });
            addView(delete, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
    }
}
