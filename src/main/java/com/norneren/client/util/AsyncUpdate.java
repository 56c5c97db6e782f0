/*
 * Background task with two modes chosen by its first parameter. Mode 0 asks the server whether a
 * new version exists and stores the message and download URL in LemiContext. Mode 1 downloads from
 * LemiContext.newVersionURL into a temporary file. It depends on a successful mode 0 run having
 * set that URL. Either way, onPostExecute hands the hosting Activity, through UpdateListener, a
 * Bundle with the result "code" and the downloaded path "url".
 */
package com.norneren.client.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.norneren.client.service.JsonRequest;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class AsyncUpdate extends AsyncTask<Integer, Integer, Integer> {
    private Activity activity;
    /**
     * Set only in mode 1, so the bundle's "url" is null after a version check or an unknown mode.
     */
    private String url;
    private UpdateListener listener;

    public interface UpdateListener {
        /**
         * 返回结果<BR>
         * url：下载到的文件路径<BR>
         * code：状态码<BR>
         * 
         * @param bundle
         */
        void getResultCode(Bundle bundle);
    }

    /**
     * The Activity itself must implement UpdateListener; otherwise the constructor throws
     * IllegalStateException before the task can run.
     */
    public AsyncUpdate(Activity activity) {
        if (!(activity instanceof UpdateListener))
            throw new IllegalStateException("AsyncUpdate 所在的activity没有实现LoginListener");
        this.listener = (UpdateListener) activity;
        this.activity = activity;
    }

    /**
     * Result codes 0 to 5 delivered under "code"; they are private, so a listener must compare
     * against the raw numbers.
     */
    private static int NO_UPDATE = 0;
    private static int HAVA_UPDATE = 1;
    private static int DOWNLOAD_FAILED = 2;
    private static int DOWNLOAD_SUCCESSFUL = 3;
    private static int UNDEFINE = 4;
    private static int NETWORK_ERROR = 5;

    @Override
    protected Integer doInBackground(Integer... params) {
        // The task must be executed with at least one argument; 0 checks, 1 downloads, and any
        // other value returns UNDEFINE (4) without work.
        int code = params[0].intValue();
        if (code == 0) {
            return checkVersion();
        } else if (code == 1) {
            url = getApkFromUrl(LemiContext.newVersionURL);
            if (url == null)
                return DOWNLOAD_FAILED;
            else
                return DOWNLOAD_SUCCESSFUL;
        } else {
            return UNDEFINE;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread, so the listener may touch views directly.
        super.onPostExecute(result);
        Bundle b = new Bundle();
        b.putString("url", url);
        b.putInt("code", result.intValue());
        listener.getResultCode(b);
    }

    private int checkVersion() {
        int code = 0;
        // Without network it returns NETWORK_ERROR (5) and sends no request.
        if (Util.isNetWorkAvailable(activity)) {
            JsonRequest req = new JsonRequest();
            req.put(CMDUtils.CMD, "28");
            req.put(ActionUtils.ACTION, "1");
            req.put("tid", "0");
            req.put("cid", "0");
            req.put("edTime", "2016-05-20");
            // The "ct" value depends on LemiContext.forHubei: HUBEI_FLAG when set, otherwise "a".
            if (LemiContext.forHubei)
                req.put("ct", LemiContext.HUBEI_FLAG);
            else
                req.put("ct", "a");
            // Any failure here, such as I/O, unparsable JSON or a missing key, is folded into
            // UNDEFINE (4).
            try {
                String content = Util.sendRequestToServer(activity, req);
                JSONObject jo = new JSONObject(content);
                // Server code "0" means an update exists; its text and download URL are kept in
                // LemiContext statics for a later mode 1 run, and any other code means NO_UPDATE.
                if ("0".equals(jo.getString("code"))) {
                    LemiContext.updateContent = jo.getString("mContent");
                    LemiContext.newVersionURL = jo.getString("dlUrl");
                    code = HAVA_UPDATE;
                } else {
                    code = NO_UPDATE;
                }
            } catch (Exception e) {
                code = UNDEFINE;
            }
        } else {
            code = NETWORK_ERROR;
        }
        return code;
    }

    /**
     * Blocks on network and file I/O, so it belongs off the UI thread; it returns the written file
     * path, or null on any failure.
     */
    public String getApkFromUrl(String urlstr) {
        LogUtil.d("qqt", urlstr);
        // 下载到的文件路径
        String filename = Util.getTempFileName();
        // Gives up before any network access when no temporary file name is available.
        if (null == filename)
            return null;
        // 开始下载文件
        HttpGet httpGet = new HttpGet(urlstr);
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Both connecting and each read wait at most 10 seconds before failing.
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            HttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 writes the file; any other status returns null.
            if (statusCode == 200) {
                // 获取返回的数据
                InputStream is = httpResponse.getEntity().getContent();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filename), 4096);

                byte[] buffer = new byte[4096];
                int len;

                // Copies in 4096-byte chunks until read returns -1 at end of stream, writing only
                // the len bytes actually read.
                while ((len = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, len);
                }
                bos.flush();
                bos.close();
                is.close();
            } else {
                filename = null;
            }
        } catch (Exception ex) {
            LogUtil.d("qqt", "download", ex);
            // Any exception during the request or the copy makes the method return null.
            filename = null;
        }
        return filename;
    }
}
