/*
 * Shows the logged-in user's profile and lets the user edit it. The profile comes from the
 * "USERINFO" intent extra. Avatar, gender and region are edited here; nickname, signature, trade
 * address and contact phone open other screens. Each edit here sends one changed field through
 * modifyUserInfo with every other field null. On success it patches the cached account UserDto
 * through MeAppUtil and updates the matching view. A local "INFO_CHANGE" broadcast reloads the
 * user and redraws through the handler. onDestroy announces "USERINFO_CHANGE".
 */
package com.talviren.ixnetix.me.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talviren.ixnetix.me.MeAppUtil;
import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.UserDto;
import com.talviren.ixnetix.rpc.response.GeneralResponse;
import com.talviren.ixnetix.rpc.response.UpLoadImgResponse;
import com.ixnetix.lib.common.component.AccountAppUtil;
import com.ixnetix.lib.common.component.OnAppResultCallback;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.log.Logger;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.ixnetix.lib.util.UpLoadImgUtil;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserSettingActivity extends Activity {
    private RelativeLayout headerImgLayout,nicknameLayout,genderLayout,signatureLayout,locationLayout,tradeAddressLayout,
        contactPhoneLayout;
    private TextView nicknameText,genderText,signatureText,locationText,contactPhoneText;
    private CircleImageView headerImg;
    /**
     * Set once from the intent extra and replaced whenever an "INFO_CHANGE" reload returns a
     * non-null user; refreshViews draws from it and every request takes its token from it.
     */
    private UserDto userInfo;
    private PermissionManager permissionManager;
    private UpLoadImgUtil imageUploader;
    /**
     * Filled by uploadImage on the main thread and read by MyTask in the background; AsyncTask
     * runs doInBackground after execute is called, so the list is complete before it is read.
     */
    private List<String> imagePaths;
    /**
     * Written in MyTask.doInBackground and read in onPostExecute, which AsyncTask always runs
     * after the background step finishes.
     */
    private File[] imageFiles;
    private LinearLayout rootLayout;
    private ProgressDialog progressDialog;
    private LocalBroadcastManager broadcastManager;
    private InfoChangeReciever infoChangeReceiver;
    /**
     * Kept as a field so the gender dialog's click listeners, created before show(), can dismiss
     * the dialog that builder.create() produced.
     */
    private AlertDialog dialog = null;

    /**
     * Mirrors the gender currently shown (1, 2 or 0) so that tapping the already-selected option
     * sends no request.
     */
    private int gender = 0;                       //性别


    private CityPickerView cityPicker = new  CityPickerView();
    

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker must be initialised with this context and configured before showCityPicker
        // can run. PRO_CITY gives province and city wheels only, which matches onSelected using
        // just those two.
        cityPicker.init(this);
       CityConfig cityConfig = new CityConfig.Builder().setCityWheelType(CityConfig.WheelType.PRO_CITY).build();
        cityPicker.setConfig(cityConfig);
        setContentView(R.layout.activity_userset);
        bindViews();
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver outlives the activity.
        registerInfoReceiver();
        permissionManager = new PermissionManager(this);
        imageUploader = new UpLoadImgUtil(this);
        // finish() inside loadUserInfo does not end onCreate, so bindClickListeners below still
        // runs when no user was passed.
        loadUserInfo();
        bindClickListeners();
    }

    /**
     * Listens for "INFO_CHANGE", force-reloads the logged-in user and hands the redraw to the
     * handler.
     */
    private class InfoChangeReciever extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("INFO_CHANGE".equals(intent.getAction())){
                AccountAppUtil.forceGetLoginUser(UserSettingActivity.this, new OnAppResultCallback(){

                    public void onUserDtoLoaded(UserDto userDto) {
                        if (userDto != null){
                            userInfo = userDto;
                            // The redraw goes through the handler, which was built when the
                            // activity was constructed on the main thread, so refreshViews touches
                            // the views on the UI thread whichever thread delivers the result.
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onAppResult(Object result) {
                        // A null result casts to a null UserDto, which onUserDtoLoaded ignores,
                        // leaving the current info and views as they are.
                        onUserDtoLoaded((UserDto) result);
                    }
                });
            }
        }
    }

    private void registerInfoReceiver(){
        broadcastManager = LocalBroadcastManager.getInstance(this);
        infoChangeReceiver = new InfoChangeReciever();
        IntentFilter filter = new IntentFilter("INFO_CHANGE");
        broadcastManager.registerReceiver(infoChangeReceiver,filter);
    }

    private void requestAvatarChoice(){
        // The camera and both storage permissions are needed before the avatar popup can start
        // either image source.
        String[] permissions=new String[]{
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE };
        // true while the permissions are still being requested
        if(permissionManager.requestPermissions(permissions))return;

       // Reached only when requestPermissions returned false; otherwise this tap ends without
       // opening the popup.
       showAvatarDialog(this);
    }
    
    private void bindViews(){
        rootLayout = (LinearLayout) findViewById(R.id.activity_userset_ll_containor);
        headerImgLayout = (RelativeLayout) findViewById(R.id.activity_userset_ll_headerimg);
        headerImg = (CircleImageView) findViewById(R.id.activity_userset_civ_headerimg);
        nicknameLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_nickname);
        nicknameText = (TextView) findViewById(R.id.activity_userset_tv_nickname);
        genderLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_gender);
        genderText = (TextView) findViewById(R.id.activity_userset_tv_gender);
        signatureLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_signature);
        signatureText = (TextView) findViewById(R.id.activity_userset_tv_signature);
        locationLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_loc);
        locationText = (TextView) findViewById(R.id.activity_userset_tv_loc);
        tradeAddressLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_trade_address);
        contactPhoneLayout = (RelativeLayout) findViewById(R.id.activity_userset_rl_contact_phone);
        contactPhoneText = (TextView) findViewById(R.id.activity_userset_tv_contact_phone);
    }

    private void loadUserInfo(){
        // The caller must pass a serialized UserDto under "USERINFO"; without it the screen
        // closes.
        userInfo = (UserDto) getIntent().getSerializableExtra("USERINFO");
        if (userInfo == null){
            finish();
            return;
        }

        refreshViews();
    }

    private void refreshViews(){
        // With no URL, Glide is not called and the image view keeps whatever the layout set.
        if (userInfo.getHeadImgUrl() != null){
            Glide.with(this).load(userInfo.getHeadImgUrl()).into(headerImg);
        }
        // Every text field falls back to a fixed placeholder when its value is null, so the labels
        // never show "null".
        nicknameText.setText(userInfo.getNickName()==null?"无名氏":userInfo.getNickName());
        // Values 1, 2 and 0 each set both the label and the gender field. Any other value shows
        // the unknown label but leaves the field at its last value. A null gender shows a separate
        // label. For example, a stored 2 sets gender to 2, so tapping the second option later
        // sends nothing.
        if (userInfo.getGender() != null) {
            switch (userInfo.getGender()) {
                case 2:
                    genderText.setText("女");
                    gender = 2;
                    break;
                case 1:
                    genderText.setText("男");
                    gender = 1;
                    break;
                case 0:
                    genderText.setText("未知");
                    gender = 0;
                    break;
                default:
                    genderText.setText("未知");
                    break;
            }
        }else {
            genderText.setText("阴阳人");
        }
        signatureText.setText(userInfo.getSignature()==null? "没有签名...":userInfo.getSignature());
        locationText.setText(userInfo.getUserAddress()==null? "未知地区":userInfo.getUserAddress());
        // No contact shows an empty label rather than a placeholder.
        contactPhoneText.setText(userInfo.getContact()==null?"":userInfo.getContact());
    }

    /**
     * Wraps the single chosen path in a one-item list and starts MyTask to compress it. The
     * progress dialog stays up until onCompressFinished.
     */
    private void uploadImage(String token,String image){
        imagePaths = new ArrayList<>();
        imagePaths.add(image);
        showProgress(null,"正在处理...");
        new MyTask().execute();
    }

    private void uploadHeadImg(File file){
        // Logs whether the compressed file exists and is readable before it is sent.
        Logger.logObject("current_file="+file.exists()+", "+file.canRead());
        UserHttpHelper.getInstance(this).uploadImage(file, new BaseHttpCallBack<UpLoadImgResponse>(UpLoadImgResponse.class,this){
            @Override
            public void onResultSuccess(Object rawResponse, UpLoadImgResponse bean) {
                // getData carries the uploaded image's URL; a null URL stops the chain, so the
                // profile is not changed.
                String headerImg = bean.getData();
                if (headerImg != null) {
                    updateHeadImgUrl(headerImg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UpLoadImgUtil turns the camera or gallery result into a file path; a null or empty path
        // skips the upload.
        String img = imageUploader.handleResult(requestCode,resultCode,data);
        if(!TextUtils.isEmpty(img)){
            uploadImage(userInfo.getToken(),img);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showCityPicker(){

        // The keyboard is hidden first so it does not cover the picker wheels.
        hideKeyboard();
        cityPicker.showCityPicker();
    }

    private void updateAddress(final String address) {
        // The argument position selects the field. Here the address is the only non-null value
        // after the token, so the request changes only that field.
        UserHttpHelper.getInstance(this).modifyUserInfo(userInfo.getToken(), null, null, address, null, null, null, null,
                null, null, null, null, null, null, null,new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,this){
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse bean) {
                        super.onResultSuccess(rawResponse, bean);
                            // The cached account UserDto is patched and saved through MeAppUtil,
                            // so the rest of the app sees the new value; the label updates only
                            // after the server accepts it.
                            UserDto userDto = AccountAppUtil.getToken();
                            userDto.setUserAddress(address);
                            MeAppUtil.updateUserDto(UserSettingActivity.this, userDto);
                            locationText.setText(address);

                    }
                });
    }

    

    private void updateHeadImgUrl(final String val){
        // Same positional call as updateAddress, with the new image URL in its own slot and
        // everything else null.
        UserHttpHelper.getInstance(this).modifyUserInfo(userInfo.getToken(), null, null, null, null, val, null, null,
                null, null, null, null, null, null, null,new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,this){
                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse bean) {
                        super.onResultSuccess(rawResponse, bean);
                            UserDto userDto = AccountAppUtil.getToken();
                            userDto.setHeadImgUrl(val);
                            MeAppUtil.updateUserDto(UserSettingActivity.this, userDto);
                            // The avatar is reloaded from the new URL only after the server has
                            // stored it.
                            Glide.with(UserSettingActivity.this).load(val).into(headerImg);
                    }
                });
    }


    private void showGenderDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_sex_choose,null);
        builder.setView(view);
        // The dialog must exist before the listeners below run, since they dismiss it through the
        // field.
        dialog = builder.create();
        LinearLayout manContainer = (LinearLayout) view.findViewById(R.id.man_container);
        LinearLayout womanContainer = (LinearLayout) view.findViewById(R.id.woman_container);
        manContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the current gender just closes the dialog. A different choice starts
                // the request and closes the dialog right away, and the label changes later, only
                // if the request succeeds.
                if (gender == 1) {
                    dialog.dismiss();
                } else {
                    updateGender(1);
                }
                dialog.dismiss();
            }
        });
        womanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gender == 2) {
                    dialog.dismiss();
                } else {
                    updateGender(2);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The parameter shadows the field, so the success callback must write
     * UserSettingActivity.this.gender to update the field.
     */
    private void updateGender(final int gender){
        UserHttpHelper.getInstance(this).modifyUserInfo(userInfo.getToken(), null, null, null, null, null, null, gender,
                null, null, null, null, null, null, null,new BaseHttpCallBack<GeneralResponse>(GeneralResponse.class,this){

                    @Override
                    public void onResultSuccess(Object rawResponse, GeneralResponse bean) {
                        super.onResultSuccess(rawResponse, bean);
                        
                        UserSettingActivity.this.gender = gender;
                        // Only 1 or 2 reach this method from the dialog, so a two-way choice of
                        // label covers every call.
                        genderText.setText(gender==1?"男":"女");
                        UserDto userDto = AccountAppUtil.getToken();
                        userDto.setGender(gender);
                        MeAppUtil.updateUserDto(UserSettingActivity.this, userDto);
                    }
                });
    }

    private void bindClickListeners(){
        headerImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAvatarChoice();
            }
        });

        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this,EditNickNameActivity.class);
                // The edit screen receives the token and the current value; its change comes back
                // here only through an "INFO_CHANGE" broadcast.
                intent.putExtra("TOKEN",userInfo.getToken());
                intent.putExtra("NICKNAME",userInfo.getNickName());
                startActivity(intent);
            }
        });

        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });

        signatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserSettingActivity.this,EditSingtureActivity.class);
                intent.putExtra("TOKEN",userInfo.getToken());
                intent.putExtra("SIGNATURE",userInfo.getSignature());
                startActivity(intent);
            }
        });

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityPicker();
            }
        });

        tradeAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserSettingActivity.this,MyAddressActivity.class);
                intent.putExtra("TOKEN",userInfo.getToken());
                startActivity(intent);
            }
        });

        contactPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No extras are passed to the contact phone screen.
                Intent intent = new Intent(UserSettingActivity.this,SetContactPhoneActivity.class);
                startActivity(intent);
            }
        });

        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // The district is ignored. The address is the province name followed directly by
                // the city name, so names "X" and "Y" give "XY". If either is missing, nothing is
                // sent.
                if (province != null && city != null) {
                    String address = province.getName() + city.getName();
                    updateAddress(address);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void showProgress(String title,String msg){
        if(progressDialog==null){
            // Created once as indeterminate and not cancelable by the user; later calls only
            // replace the message and show it again.
            progressDialog= ProgressDialog.show(this, null, msg, true, false);
        }else{
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    //隐藏键盘
    private void hideKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null focus or window token means no view holds the keyboard, so there is nothing to
        // hide.
        if(imm.isActive() && getCurrentFocus()!=null){
            if (getCurrentFocus().getWindowToken()!=null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate, then sends "USERINFO_CHANGE" on the
        // application-wide local broadcaster before teardown.
        broadcastManager.unregisterReceiver(infoChangeReceiver);
        Intent intent = new Intent("USERINFO_CHANGE");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        super.onDestroy();
    }

    // message 1: the user info was reloaded, redraw the views
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1){
                refreshViews();
            }
            return false;
        }
    });

    public void showAvatarDialog(Context mContext) {
        View menuView = LayoutInflater.from(mContext).inflate(R.layout.dialog_avatar_choose, null, false);
        TextView cameraContainer = (TextView) menuView.findViewById(R.id.camera_container);
        TextView galleryContainer = (TextView) menuView.findViewById(R.id.gallery_container);
        TextView cancel = (TextView) menuView.findViewById(R.id.window_selectimg_cancel);
        // Full-screen and focusable so the popup takes input. The transparent background drawable
        // lets outside touches and back dismiss it on older platform versions.
        final PopupWindow popupWindowCover = new PopupWindow(menuView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindowCover.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindowCover.setOutsideTouchable(true);
        popupWindowCover.setTouchable(true);
        // Anchored to the root layout and centred; rootLayout must already be bound by bindViews.
        popupWindowCover.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
        cameraContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the camera through UpLoadImgUtil; the photo comes back through
                // onActivityResult, and the popup is closed straight away.
                imageUploader.takePhoto();
                popupWindowCover.dismiss();
            }
        });
        galleryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageUploader.pickImage();
                popupWindowCover.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowCover.dismiss();
            }
        });
    }

    public void dismissProgress(){
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
    /**
     * Compresses imagePaths off the main thread and uploads the first result back on it. It is
     * executed with no parameters, and its String result is always null.
     */
    private class MyTask extends AsyncTask<String, Integer,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Integer[] params) {
            reportProgress(params);
        }

        @Override
        protected String doInBackground(String[] params) {
            return compressImages(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onCompressFinished(result);
        }

        protected void reportProgress(Integer[] params) {

        }

        @Override
        protected void onCancelled() {

        }

        /**
         * Each path is compressed into a cache file with the fixed size argument 500. An empty
         * list sets imageFiles to null instead, which onCompressFinished treats as nothing to
         * upload.
         */
        protected String compressImages(String[] params) {
            if (!imagePaths.isEmpty()) {
                imageFiles = new File[imagePaths.size()];
                for (int i = 0; i < imageFiles.length; i++) {
                    imageFiles[i] = imageUploader.compressImageToCache(imagePaths.get(i), 500);
                }
            } else {
                imageFiles = null;
            }
            return null;
        }

        /**
         * Runs on the main thread after compression. It always closes the progress dialog first,
         * then uploads only the first file, the single avatar image.
         */
        protected void onCompressFinished(String result) {
            dismissProgress();
            if (imageFiles == null) {
                // Shown when imageFiles is null, that is when the path list was empty.
                ToastUtil.show(getApplicationContext(), "请至少上传一张商品图像");
                return;
            }
            uploadHeadImg(imageFiles[0]);
        }
    }

}
