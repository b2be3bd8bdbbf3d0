/*
 * Startup gate that first makes sure external storage permission is granted, asking for it if
 * needed. It then fetches version information, stores server-supplied URL suffixes and flags, and
 * offers an optional or forced update when the server's version code is higher. Accepting the
 * update downloads the APK to a fixed path, with a progress dialog. The file is checked against
 * the installed package's signatures before it is handed to the installer. Every path that does
 * not start an update goes to navigateNext, which opens either the guide or the tab launcher and
 * finishes this activity.
 */
package com.talviren.ixnetix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.talviren.ixnetix.rpc.UserHttpHelper;
import com.talviren.ixnetix.rpc.model.AppVersionDto;
import com.talviren.ixnetix.rpc.response.VersionUpdateResponse;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.lib.common.global.Temporary;
import com.ixnetix.lib.http.BaseHttpCallBack;
import com.ixnetix.lib.permission.PermissionManager;
import com.ixnetix.lib.util.ToastUtil;
import com.hyphenate.chatuidemo.runtimepermissions.PermissionsManager;

import java.io.File;
import java.util.Arrays;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class AgentActivity extends BaseActivity {

    /**
     * The update dialog built last. offerUpdateAgain shows it again after a failed download, and a
     * download can only start from one of its buttons, so it is set by then.
     */
    private AlertDialog updateDialog;
    /**
     * Replaced on every successful version response. downloadUpdate reads the download URL from
     * it.
     */
    private AppVersionDto versionInfo;
    private org.xutils.common.Callback.Cancelable downloadTask;
    /**
     * Non-null only while a download's progress is on screen. dismissProgressDialog clears it.
     */
    private ProgressDialog progressDialog;
    private PermissionManager permissionManager = new PermissionManager(this);
    /**
     * Fixed target for every download, under the same external storage root that hasEnoughSpace
     * measures.
     */
    private String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/littleCoinDownload/update.apk";


    private void checkVersion() {
        permissionManager.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        UserHttpHelper.getInstance(this).checkVersionUpdate(new BaseHttpCallBack<VersionUpdateResponse>(VersionUpdateResponse.class, this) {
            @Override
            public void onResultSuccess(Object rawResponse, VersionUpdateResponse resp) {
                versionInfo = resp.getData();
                Log.e("aaa", rawResponse.toString());
                if (versionInfo != null) {
                    if (versionInfo.getIsInvite() != null) {
                        // The Temporary flags change only when the response carries a value. A
                        // null leaves the earlier value in place.
                        Temporary.isInvite = versionInfo.getIsInvite();
                    }
                    if (versionInfo.getSwitchQRCode() != null) {
                        Temporary.switchQRCode = versionInfo.getSwitchQRCode();
                    }
                    // Each non-null suffix is written under its own key in the "IMGURL_ADD"
                    // preferences. A null suffix leaves the stored value untouched, and apply()
                    // saves in the background.
                    SharedPreferences.Editor editor = getSharedPreferences("IMGURL_ADD", MODE_PRIVATE).edit();
                    if (versionInfo.getForumSuffix() != null) {
                        editor.putString("FORUM", versionInfo.getForumSuffix());
                    }
                    if (versionInfo.getGoodsSuffix() != null) {
                        editor.putString("GOODS", versionInfo.getGoodsSuffix());
                    }
                    if (versionInfo.getShopSuffix() != null) {
                        editor.putString("SHOP", versionInfo.getShopSuffix());
                    }
                    if (versionInfo.getVideoSuffix() != null) {
                        editor.putString("VIDEO", versionInfo.getVideoSuffix());
                    }
                    if (versionInfo.getDetailSuffix() != null) {
                        editor.putString("DETAIL", versionInfo.getDetailSuffix());
                    }
                    editor.apply();

                    try {
                        // Compares the installed versionCode with the server's number. For
                        // example, installed 12 and server 13 opens an update dialog, while server
                        // 12, or no number at all, goes straight to navigateNext.
                        int versionNum = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                        if (versionInfo.getVersionNo() != null && versionNum < versionInfo.getVersionNo()) {
                            // Type 1 is optional: its negative button dismisses the dialog and
                            // continues startup.
                            if (versionInfo.getType() != null && versionInfo.getType() == 1) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AgentActivity.this);
                                builder.setMessage("现有小方圆最新版本，是否立即更新");
                                builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        navigateNext();
                                    }
                                });
                                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without storage permission, a toast is shown and
                                        // finish() is called.
                                        if (permissionManager.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                            ToastUtil.show(getApplicationContext(), "请打开存储权限！");
                                            finish();
                                        }
                                        if (versionInfo.getVersionUrl() != null) {
                                            downloadUpdate();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                updateDialog = builder.create();
                                updateDialog.show();
                            } else if (versionInfo.getType() != null && versionInfo.getType() == 2) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AgentActivity.this);
                                builder.setMessage("现有小方圆最新版本，是否立即更新?(此更新为强制更新)");
                                builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (permissionManager.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                            ToastUtil.show(getApplicationContext(), "请打开存储权限！");
                                            finish();
                                        }
                                        if (versionInfo.getVersionUrl() != null) {
                                            downloadUpdate();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                updateDialog = builder.create();
                                updateDialog.setCancelable(false);
                                updateDialog.show();
                            } else {
                                // Any other type, including null, is logged and startup continues.
                                Log.e("aaa", "更新信息有误");
                                navigateNext();
                            }
                        } else
                            navigateNext();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No version data: nothing to offer, so startup continues.
                    navigateNext();
                }

            }

            @Override
            public void onResultFail(Object rawResponse, VersionUpdateResponse resp) {
                // A failed or erroneous version request still continues startup, so the version
                // check cannot hold up launch.
                navigateNext();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                navigateNext();
            }

            @Override
            public void onStarted() {
                // The progress flag is set before super.onStarted() runs, so the base callback
                // already sees it when the request starts.
                setShowProgress(false);
                super.onStarted();
            }
        });

    }

    /**
     * Checks the permission for this process or its caller and returns true only when it is
     * PERMISSION_GRANTED.
     */
    public static boolean hasStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Common exit of startup. Both branches start another activity and then finish this one.
     */
    private void navigateNext() {
        if (isFirstLaunch()) {
            openGuide();
        } else {
            openTabLauncher();
        }
    }

    private void openGuide() {
        Intent guideIntent = new Intent(this, GuideActivity.class);
        startActivity(guideIntent);
        finish();
    }

    private void openTabLauncher() {
        // If isSuccess() on the result is false, NoClassDefFoundError is thrown and finish() is not
        // reached.
        CCResult ccResult = CC.obtainBuilder("TabLauncherApp").setNoTimeout().setContext(this).build().call();
        // The synchronous CC call to "TabLauncherApp", a component registered in AgentApplication,
        // has no timeout, so it waits for the component's result.
        Log.e("AgentActivity", "onCreate: " + ccResult.isSuccess());

        if (!ccResult.isSuccess()) {
            throw new NoClassDefFoundError("TabLauncher组件不存在!");
        }

        finish();
    }

    /**
     * The flag defaults to true when it is missing, so a fresh install sees the guide.
     * GuideActivity writes false once the guide is finished.
     */
    private boolean isFirstLaunch() {
        SharedPreferences sp = getSharedPreferences("IS_FIRST", MODE_PRIVATE);
        return sp.getBoolean("IS_FIRST", true);
    }

    private void downloadUpdate() {
        // Clears any progress dialog left from an earlier attempt before a retry creates a new
        // one.
        dismissProgressDialog();

        // Both the mounted-storage check and the free-space check send the user back to the update
        // dialog instead of downloading.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            ToastUtil.show(getApplicationContext(), "sdcard不存在或未挂载");
            offerUpdateAgain();
            return;
        }
        if (!hasEnoughSpace()) {
            offerUpdateAgain();
            return;
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");
        progressDialog.show();
        // Every dismissal of this dialog calls cancelDownload, including the one
        // dismissProgressDialog makes after success or error.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelDownload();
            }
        });
        RequestParams params = new RequestParams(versionInfo.getVersionUrl());
        // The file is written to apkPath.
        params.setSaveFilePath(apkPath);
        x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // A total of zero or less means the length is unknown, and the dialog is left as
                // it was. Sizes are shown in KiB: a total of 20,971,520 bytes sets the maximum to
                // 20480.
                if (total > 0) {
                    progressDialog.setMessage("亲，努力下载中。。。");
                    progressDialog.setMax((int) (total / 1024));
                    progressDialog.setProgress((int) (current / 1024));
                }

            }

            @Override
            public void onSuccess(File result) {
                dismissProgressDialog();
                // The file is installed only if it parses as this same package and its signatures
                // match the installed app's. Otherwise the user is returned to the update dialog.
                if (result == null || !isSignedLikeInstalled(result)) {
                    ToastUtil.show(getApplicationContext(), "安装包校验失败");
                    offerUpdateAgain();
                    return;
                }
                ToastUtil.show(getApplicationContext(), "下载完成");
                try {
                    // Exceptions from starting the installer are only printed.
                    installApk(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ee", "run: " + ex);
                ToastUtil.show(getApplicationContext(), "下载失败，请检查网络和SD卡" + ex);
                dismissProgressDialog();
                // After an error, the dialog is dismissed and the update dialog is shown again so
                // the user can retry.
                offerUpdateAgain();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * A download that cannot start or fails shows the update dialog again, so the user can retry
     * or, for an optional update, go on. It is posted so that the button's own dismissal runs first.
     */
    private void offerUpdateAgain() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                updateDialog.show();
            }
        });
    }

    /**
     * Returns true only when the archive parses, declares this app's package name, has at least
     * one signature, and its signature array equals the installed one element by element in the
     * same order. A failed lookup of the installed package gives false.
     */
    private boolean isSignedLikeInstalled(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            return archiveSigs != null && archiveSigs.length > 0
                    && installedSigs != null && Arrays.equals(archiveSigs, installedSigs);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and nothing more happens.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * The threshold is 50 × 1024 × 1024 = 52,428,800 bytes. Below that, a toast shows the
     * remaining space formatted for display.
     */
    private boolean hasEnoughSpace() {
        File root = Environment.getExternalStorageDirectory();
        long usable = root.getUsableSpace();

        String usableStr = Formatter.formatFileSize(this, usable);
        if (usable < 50 * 1024 * 1024) {
            ToastUtil.show(getApplicationContext(), "sdcard剩余空间不足,无法满足下载；剩余空间为：" + usableStr);
            return false;
        }
        return true;
    }

    /**
     * Cancels only a task that exists and is not already cancelled, then drops the reference.
     */
    private void cancelDownload() {
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel();
            downloadTask = null;
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must choose. Cancel finishes the activity, and
     * confirm requests the permission with code 0x141, which onRequestPermissionsResult matches.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请允许小方圆打开必要权限，否则影响正常使用");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //去给权限
                ActivityCompat.requestPermissions(AgentActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0x141);
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Entry of the startup chain. Without permission the rationale dialog comes first, and the
     * version check waits for the permission result.
     */
    private void checkPermissionThenUpdate() {
        if (!hasStoragePermission(this)) {
            //没有权限，触发申请。
            showPermissionRationale();
        } else {
            //直接进入更新检测，或下一步
            checkVersion();
        }

    }


    //安装应用的流程
    protected void installApk(File file) {
        // NEW_TASK lets the installer start as a task of its own.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri data;
        // 在Android7.0之后,使用FileProvider加载文件
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 on, the file is passed as a content URI. The authority, packageName +
            // ".provider", must match a declared FileProvider, and the read grant lets the
            // installer open the file. Below API 24 a plain file URI is used.
            data = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Log.e("AgentActivity", "installApk: 23");
            data = Uri.fromFile(file);
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Starts the chain that ends in either an update dialog or navigateNext.
        checkPermissionThenUpdate();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results are passed to PermissionsManager before this activity handles its own request.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        // Only request 0x141 on Android M or later is handled. A denial, or an empty result,
        // finishes the activity, and a grant runs the version check.
        if (requestCode == 0x141 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result means the request was interrupted
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                checkVersion();
            }
        }
    }

}
