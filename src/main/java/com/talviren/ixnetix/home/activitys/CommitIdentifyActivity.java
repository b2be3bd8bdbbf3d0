/*
 * Shows an appraisal's title and up to six images passed in through the starting Intent. The user
 * picks one of two verdicts and types an opinion, which is sent to the server; the screen closes
 * on success. onCreate reads the extras, then initViews finds the views, bindContent fills them
 * and setListeners wires the clicks. bindContent and setListeners use fields that initViews sets,
 * so that order matters. The verdict is held in identifyType, which the two tab listeners
 * overwrite and the submit listener reads at send time.
 */
package com.talviren.ixnetix.home.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.home.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.widget.base.FYTextView;
import com.ixnetix.widget.common.TitleBar;

import java.util.ArrayList;

public class CommitIdentifyActivity extends Activity{
    /**
     * Verdict code sent with the opinion: 1 while the first tab is selected, which is also the
     * state before any tap, and 2 after the second tab is tapped.
     */
    private int identifyType=1;
    private TitleBar titleBar;
    private FYTextView titleTextView;
    private TextView realTab;   //认可 tab
    private TextView falseTab;  //无法认可 tab
    private EditText contentEdit;   //意见内容编辑框
    private TextView submitButton;  //提交按钮
    /**
     * Set in onCreate from the APPRAIALID extra, falling back to -1 when the extra is absent, and
     * sent unchanged with the opinion.
     */
    private int appraisalId;    //鉴定ID：由外部传入
    private String titleText;   //鉴定标题：由外部传入
    private ArrayList<String> imageUrls;    //图片地址集合： 由外部传入
    private LinearLayout imageRow1; //鉴定相册容器 第一行
    private LinearLayout imageRow2; //鉴定相册容器 第二行
    private ImageView image1;   //第一行第一个图片
    private ImageView image2;   //第一行第二个图片
    private ImageView image3;   //第一行第三个图片
    private ImageView image4;   //第二行第一个图片
    private ImageView image5;   //第二行第二个图片
    private ImageView image6;   //第二行第三个图片

    /**
     * 绑定内容
     */
    private void bindContent(){
        // Titles longer than eight characters are cut to their first eight. For example, a
        // twelve-character title shows only characters 0 to 7, while an eight-character title is
        // shown whole.
        if(titleText.length()>8){
            titleTextView.setText(titleText.substring(0,8));
        }else {
            titleTextView.setText(titleText);
        }
        // With no image list or an empty one, the method returns after setting the title, so no
        // image is loaded and no row or slot is made visible here.
        if(imageUrls==null ||imageUrls.size()<=0){
            return;
        }else {
            // Each deeper level of nesting needs one more URL, so slots fill left to right in list
            // order. With four URLs, image1 to image3 and image4 on the second row are shown, and
            // image5 and image6 are left untouched. URLs past the sixth are ignored.
            imageRow1.setVisibility(View.VISIBLE);
            image1.setVisibility(View.VISIBLE);
            Glide.with(this).load(imageUrls.get(0)).into(image1);
            if(imageUrls.size()>1){
                image2.setVisibility(View.VISIBLE);
                Glide.with(this).load(imageUrls.get(1)).into(image2);
                if(imageUrls.size()>2){
                    image3.setVisibility(View.VISIBLE);
                    Glide.with(this).load(imageUrls.get(2)).into(image3);
                    if(imageUrls.size()>3){
                        // The second row is revealed only once a fourth URL exists, so one to
                        // three images never touch it.
                        imageRow2.setVisibility(View.VISIBLE);
                        image4.setVisibility(View.VISIBLE);
                        Glide.with(this).load(imageUrls.get(3)).into(image4);
                        if(imageUrls.size()>4){
                            image5.setVisibility(View.VISIBLE);
                            Glide.with(this).load(imageUrls.get(4)).into(image5);
                            if(imageUrls.size()>5){
                                image6.setVisibility(View.VISIBLE);
                                Glide.with(this).load(imageUrls.get(5)).into(image6);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置监听
     */
    private void setListeners(){
        //认可 tab 点击监听
        realTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tabs keep the same text colour, so selection is shown only by swapping
                // backgrounds: text_true_bac on the tapped tab and text_false_bac on the other.
                realTab.setBackground(getResources().getDrawable(R.drawable.text_true_bac));
                realTab.setTextColor(Color.parseColor("#333333"));
                falseTab.setBackground(getResources().getDrawable(R.drawable.text_false_bac));
                falseTab.setTextColor(Color.parseColor("#333333"));
                identifyType = 1;
            }
        });

        //无法认可 tab 点击监听
        falseTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same swap reversed: the second tab takes the selected background and
                // identifyType becomes 2.
                realTab.setBackground(getResources().getDrawable(R.drawable.text_false_bac));
                realTab.setTextColor(Color.parseColor("#333333"));
                falseTab.setBackground(getResources().getDrawable(R.drawable.text_true_bac));
                falseTab.setTextColor(Color.parseColor("#333333"));
                identifyType = 2;
            }
        });

        //提交按钮 点击监听
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an opinion of only spaces count as empty. An empty opinion
                // returns here with no request and no message.
                final String content = contentEdit.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    return;
                }
                // The logged-in user is delivered through onAppResult, and the cast requires that
                // result to be a UserDto or null.
                AccountAppUtil.forceGetLoginUser(CommitIdentifyActivity.this, new OnAppResultCallback() {
                    @Override
                    public void onAppResult(Object o) {
                        submitIdentify((UserDto)o);
                    }

                    // A null user sends nothing. Otherwise the request carries the user's token,
                    // appraisalId, the identifyType current at this moment and the trimmed text
                    // captured at click time, with null as the fifth argument.
                    public void submitIdentify(UserDto loginUser){
                        if(loginUser != null){
                            UserHttpHelper.getInstance(CommitIdentifyActivity.this).saveAppraisalComment(
                                    loginUser.getToken(),appraisalId,identifyType,content,null,
                                    new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,CommitIdentifyActivity.this){
                                        @Override
                                        public void onResultSuccess(Object rawResponse, GeneralResponse response) {
                                            // After the base callback runs, the server's report is
                                            // toasted on the application context because this
                                            // Activity finishes right after. Only this success
                                            // path closes the screen; other outcomes are left to
                                            // BaseHttpCallBack.
                                            super.onResultSuccess(rawResponse, response);
                                            ToastUtil.show(CommitIdentifyActivity.this.getApplicationContext(),response.getReport());
                                            CommitIdentifyActivity.this.finish();
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initViews(){
        realTab = findViewById(R.id.activity_join_identify_tv_real);
        falseTab = findViewById(R.id.activity_join_identify_tv_false);
        contentEdit = findViewById(R.id.activity_join_identify_et_content);
        submitButton = findViewById(R.id.activity_join_identify_tv_submit);
        titleBar = findViewById(R.id.activity_join_identify_titlebar);
        // The title view comes from the TitleBar rather than from the layout, so titleBar has to
        // be found first.
        titleTextView = titleBar.getTitleTextView();
        imageRow1 = findViewById(R.id.activity_join_identify_ll_img1);
        imageRow2 = findViewById(R.id.activity_join_identify_ll_img2);
        image1 = findViewById(R.id.activity_join_identify_img1);
        image2 = findViewById(R.id.activity_join_identify_img2);
        image3 = findViewById(R.id.activity_join_identify_img3);
        image4 = findViewById(R.id.activity_join_identify_img4);
        image5 = findViewById(R.id.activity_join_identify_img5);
        image6 = findViewById(R.id.activity_join_identify_img6);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_identify);
        // The extras are read before bindContent runs because it uses titleText and imageUrls.
        appraisalId = getIntent().getIntExtra("APPRAIALID",-1);
        titleText  = getIntent().getStringExtra("TITLE");
        imageUrls = getIntent().getStringArrayListExtra("IMGS");
        initViews();
        bindContent();
        setListeners();
    }
}
