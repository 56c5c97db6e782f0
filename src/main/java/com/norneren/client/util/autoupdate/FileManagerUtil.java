/*
 * Resolves fixed folders under external storage and creates each one on first request, writes
 * bitmaps to disk as JPEG at quality 50, and derives thumbnail names and reduced image copies from
 * local paths. The folder paths are fixed once at class load from
 * Environment.getExternalStorageDirectory. getSmallImagePath ties the parts together: it asks
 * FileUtils for the file size, checks for an existing "_small" sibling, then asks FileUtils for a
 * reduced bitmap. It writes that bitmap into the small-image cache through saveBitmapIsExist and
 * recycles it afterwards.
 */
package com.norneren.client.util.autoupdate;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import cc.leme.jf.client.photo.util.FileUtils;

import com.norneren.client.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManagerUtil {
    private static final String TAG = "FileManagerUtil";

    //应用外部存储根目录
    public static final String BASE_PATH = Environment.getExternalStorageDirectory() + File.separator + "mixin_parent" + File.separator;
    //图片缓存目录
    private static final String IMAGE_PATH = BASE_PATH + "image_cache";
    //视频录制路径
    private static final String VIDEO_RECORD = BASE_PATH + "video_record";

    public static final String SEPARATOR = File.separator;

    private static final String VIDEO_CACHE = BASE_PATH + "video_cache";

    //缩略图临时存放地址
    private static final String VIDEO_THUMBNAIL_CACHE = BASE_PATH + "video_thumbnail_cache";
    /**
     * The folder name is used exactly as spelled. Changing it would point to a different folder,
     * and copies saved earlier would no longer be found.
     */
    private static final String IMAGE_SMALL_CACHE = BASE_PATH + "image_samll_cache";
    //错误日志地址
    private static final String APK_ERROR_LOG_PATH = BASE_PATH + "error_log";
    //拍照地址
    private static final String PHOTO_PICKERVIEW = BASE_PATH + "pickerview_cache";


    /**
     * The mkdirs result is ignored, so the path comes back even if the folder could not be
     * created. Callers meet that case only when they write. The other folder getters follow the
     * same pattern.
     */
    public static String getVideoRecordFolder() {
        File folder = new File(VIDEO_RECORD);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return VIDEO_RECORD;
    }

    public static String getVideoCacheFolder() {
        File folder = new File(VIDEO_CACHE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return VIDEO_CACHE;
    }


    public static String getImageCache() {
        File folder = new File(IMAGE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return IMAGE_PATH;
    }

    public static String getVideoThumbnailPath() {
        File folder = new File(VIDEO_THUMBNAIL_CACHE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return VIDEO_THUMBNAIL_CACHE;
    }


    /**
     * 通过视频的本地路径 拿到图片名字 (缩略图)
     *
     * @param filepath
     * @return
     */
    public static String getLocalVideoThumbnail(String filepath) {
        String filePathThumbName = "";
        if (TextUtils.isEmpty(filepath)) {
            return filePathThumbName;
        } else {//    /storage/emulated/0/mixin_parent/video_cache/f5b43574-a6e0-4f64-922e-ce741df692ef.mp4
            // 删除路径分隔符
            if (filepath.indexOf("/") >= 0) {
                // Every separator is removed, not just the leading ones, so a path flattens into
                // one name: "/s/e/0/v/abc.mp4" becomes "se0vabc.mp4".
                filePathThumbName = filepath.replace("/", "");
            }
            // The cut happens at the last dot of the flattened string, so a dot inside a folder
            // name survives: "/a.b/c.mp4" gives "a.bc".
            int lastIndex = filePathThumbName.lastIndexOf(".");
            if (lastIndex >= 0) {
                filePathThumbName = filePathThumbName.substring(0, lastIndex);
                return filePathThumbName;
            } else {
                return filePathThumbName;
            }
        }
    }


    public static String getImageSmallCache() {
        File folder = new File(IMAGE_SMALL_CACHE);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return IMAGE_SMALL_CACHE;
    }


    // 存放错误日志的路径
    public static String getErrorLogPath() {
        File folder = new File(APK_ERROR_LOG_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return APK_ERROR_LOG_PATH;
    }

    // 存放拍照图片的路径
    public static String getPickerviewPath() {
        File folder = new File(PHOTO_PICKERVIEW);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return PHOTO_PICKERVIEW;
    }

    /**
     * 将图片以JPEG格式保存到文件
     *
     * @param bm
     * @param outFile
     */
    public static void saveBitmap(Bitmap bm, File outFile) {
        FileOutputStream out = null;
        try {
            //生成
            out = new FileOutputStream(outFile);
            // The output file is truncated and overwritten. Failures are only printed, so the
            // caller cannot tell whether the write succeeded.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            // Clearing the reference marks the stream as closed, so the finally block closes it
            // again only when compress, flush or close threw first.
            out = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 将图片保存到指定路径，文件已存在则先删除
    public static void saveBitmapIsExist(Bitmap bm, String outFile) {
        FileOutputStream out = null;
        try {
            //生成
            File file = new File(outFile);
            // The existing file is deleted before writing, and any failure to delete is ignored.
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getSmallImagePath(String filePath) {
        String tmpfilePath = filePath;

        // The size returned for mode 2 is compared with 1024.0. Files at or below that value skip
        // the whole block and come back as the original path.
        double picSize = FileUtils.getFileOrFilesSize(filePath, 2);
        LogUtil.d(TAG, picSize + "KB:,大小" + picSize / 1024.0 + "," + filePath);
        if (picSize > 1024.0) {
            File loadfile = new File(filePath);
            String picName = "";
            String picPath = "";
            if (loadfile.isFile() && loadfile.exists()) {
                if (filePath.contains(".")) {
                    // Every dot is replaced, not just the extension's, so "/d/a.b/p.jpg" becomes
                    // "/d/a_small.b/p_small.jpg". If an existing file at that path is found at
                    // 768, it is returned as it is.
                    picPath = filePath.replace(".", "_small.");
                } else {
                    picPath = filePath;
                }
                if (loadfile.getName().contains(".")) {
                    picName = loadfile.getName().replace(".", "_small.");
                } else {
                    picName = loadfile.getName() + "_small";
                }
                LogUtil.d(TAG, "smallFilePath=" + picPath);
                LogUtil.d(TAG, "smallFileName=" + picName);
            } else {
                // When the input is not a regular file, picPath stays empty and the cached copy is
                // named after the current time in milliseconds.
                picName = String.valueOf(System.currentTimeMillis());
            }
            File smallFile = new File(picPath);

            if (smallFile.isFile() && smallFile.exists()) {
                //说明文件存在
                return picPath;
            } else {
                // ".jpg" is always appended, so "p.jpg" is saved as
                // "…/image_samll_cache/p_small.jpg.jpg".
                filePath = getImageSmallCache() + File.separator + picName + ".jpg";
                Bitmap smallBitmap = FileUtils.getSmallBitmap(tmpfilePath);
                // If reduction fails, the original path is returned and nothing is written.
                if (smallBitmap == null) {
                    return tmpfilePath;
                }
                FileManagerUtil.saveBitmapIsExist(smallBitmap, filePath);

                // Recycling frees the bitmap's pixel memory once it is saved, and the file on disk
                // is kept.
                if (smallBitmap != null && !smallBitmap.isRecycled()) {
                    smallBitmap.recycle();
                }
            }
        }
        return filePath;
    }

}
