package com.norneren.client.util.autoupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.norneren.client.R;
import com.norneren.client.custom.dialog.UpdateDialog;
import com.norneren.client.util.LogUtil;
import com.norneren.client.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 有新版本时提示更新内容,确认后下载安装包并显示进度,下载完成后打开安装界面
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private Context context;
    private String updateMsg;
    private String apkUrl;
    /**
     * 强制更新时提示框不能取消
     */
    private boolean isForce;

    private UpdateDialog progressDialog;
    private volatile boolean interceptFlag = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public UpdateManager(Context context, String updateMsg, String apkUrl, boolean isForce) {
        this.context = context;
        this.updateMsg = updateMsg;
        this.apkUrl = apkUrl;
        this.isForce = isForce;
    }

    public void checkUpdateInfo(final Activity activity) {
        UpdateDialog noticeDialog = new UpdateDialog(activity);
        noticeDialog.setMsg(updateMsg);
        noticeDialog.setCancelable(!isForce);
        noticeDialog.setListenerCallback(new UpdateDialog.UpdateListenerCallback() {
            @Override
            public void updateCallback(int position) {
                showDownloadDialog(activity);
            }

            @Override
            public void dismissCallback() {
            }
        });
        noticeDialog.show();
    }

    private void showDownloadDialog(Activity activity) {
        progressDialog = new UpdateDialog(activity);
        progressDialog.setProgressVisible();
        progressDialog.setOkButtonGone();
        progressDialog.setCancelable(false);
        progressDialog.setListenerCallback(new UpdateDialog.UpdateListenerCallback() {
            @Override
            public void updateCallback(int position) {
            }

            @Override
            public void dismissCallback() {
                interceptFlag = true;
            }
        });
        progressDialog.show();
        interceptFlag = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadApk();
            }
        }).start();
    }

    private void downloadApk() {
        File apkFile = new File(Util.getTempFileName());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int length = conn.getContentLength();
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(apkFile);
            int count = 0;
            byte[] buffer = new byte[4096];
            int len;
            while (!interceptFlag && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                count += len;
                if (length > 0) {
                    final int progress = (int) (count * 100L / length);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(progress);
                        }
                    });
                }
            }
            fos.close();
            is.close();
            conn.disconnect();
            if (interceptFlag) {
                apkFile.delete();
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    installApk();
                }
            });
        } catch (final Exception e) {
            LogUtil.d(TAG, "download apk error", e);
            apkFile.delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    Util.toast(R.string.update_download_failed);
                }
            });
        }
    }

    private void installApk() {
        File apkFile = new File(Util.getTempFileName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
