/*
 * Keeps a local JPEG of each child's photo and of the account photo in the app's photo directory,
 * each file named by its tid or cid. run visits every child returned by the app, then the account
 * id. downLoadPhoto fetches an image only when its URL differs from the one stored in shared
 * preferences under that id, or when the file is missing. Each image is written to a temporary
 * "<id>t.jpg" first and moved over "<id>.jpg" only after a successful download, so a failed
 * download keeps the previous picture.
 */
package com.norneren.client.service.handle;

import android.content.Context;

import com.norneren.client.service.ChildBean;
import com.norneren.client.ui.LemiApp;
import com.norneren.client.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RefreshPhotoHandle implements Runnable {
    private final String TAG = RefreshPhotoHandle.class.getSimpleName();

    private Context context;
    private String cid;
    private LemiApp lemiApp;

    public RefreshPhotoHandle(Context context, String cid, LemiApp lemiApp){
        this.context = context;
        this.cid = cid;
        this.lemiApp = lemiApp;
        LogUtil.d("lemi", "rph");
    }

    @Override
    public void run() {
        List<ChildBean> children = lemiApp.getChildren();

        if(children!=null){
            for(ChildBean cb:children){
                downLoadPhoto(cb.getTid(),cb.getPhotourl());
            }
        }
        // The account photo is handled after the children, under the cid passed to the
        // constructor.
        downLoadPhoto(cid, lemiApp.getCphotourl());
    }

    private void downLoadPhoto(String id, String url){
        LogUtil.d(TAG, String.format("%s, %s", id, url));
        if(id==null || url==null){
            return;
        }
        // Example: with id "42" the final file is <PHOTO_PATH>/42.jpg and the temporary file is
        // <PHOTO_PATH>/42t.jpg.
        String filename = lemiApp.getPHOTO_PATH() + "/" + id + ".jpg";
        String tempfile = lemiApp.getPHOTO_PATH() + "/" + id + "t.jpg";
        String oldurl = LemiApp.getInstance().getSharedPreferencesValues(id,"");
        // The stored URL defaults to "", so any id not seen before counts as updated.
        boolean updated = !oldurl.equals(url);

        File file = new File(filename);

        if(updated || !file.exists()){
            boolean result = getbitmapAndwrite(url, tempfile);
            if(result){
                // The URL is recorded only after a successful write, so a failure is retried on
                // the next run.
                LemiApp.getInstance().setSharedPreferencesValues(id, url);

                moveFile(tempfile, filename);
            }
            LogUtil.d(TAG, "download "+tempfile+","+result);
        }

    }

    /**
     * Returns false for a null URL, for the literal string "null", and for any IOException while
     * connecting, reading or writing. An HTTP error status makes getInputStream throw, so it is
     * reported as failure too. The target file is truncated and overwritten on each attempt.
     */
    private boolean getbitmapAndwrite(String imageUri, String filename)
    {
        boolean success = true;
        if (imageUri != null && !"null".equals(imageUri)) {
            try {
                URL myFileUrl = new URL(imageUri);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                File cacheFile = new File(filename);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
                LogUtil.d("lemi", "write file to " + cacheFile.getCanonicalPath());
                int len;
                byte[] buf = new byte[1024];
                while ((len = is.read(buf)) > 0) {
                    bos.write(buf, 0, len);
                }
                is.close();
                bos.close();
            } catch (IOException e) {
                LogUtil.d("lemi", imageUri, e);
                LogUtil.d("mx", e);
                success = false;
            }
        }
        else{
            success = false;
        }
        return success;
    }
    /**
     * If the temporary file does not exist, nothing happens. The destination is deleted before the
     * rename. The later delete removes the temporary file if it is still present after the rename.
     */
    private void moveFile(String sourcefile, String destfile){
        File sourceFile = new File(sourcefile);
        File destFile = new File(destfile);
        if(sourceFile.exists()){
            if(destFile.exists())
                destFile.delete();
            sourceFile.renameTo(new File(destfile));
            sourceFile.delete();
        }
    }
}
