/*
 * Saves a picture of a view as a JPEG in the device's DCIM folder and asks the media scanner to
 * index it. saveScreenShot first checks the write-storage permission, then captures the view
 * through its drawing cache and hands the bitmap to saveImageToGallery, which picks the folder
 * through getDCIM. Every outcome ends in a toast.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GarmeVikScreenshotUtil {

    /**
     * 截屏
     *
     */
    public static void saveScreenShot(View view, Activity context) {
        // Only checks for the permission; when it is missing, nothing is requested and a toast is
        // the only result.
        if (checkStorage(context)) {
            // 获取内存缓存视图
            view.setDrawingCacheEnabled(true);
            // The bitmap is written out before the cache is disabled and destroyed, since
            // destroying the cache releases that bitmap.
            saveImageToGallery(view.getDrawingCache(), context);
            // 释放资源
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }  else {
            GarmeVikUtil.showToast(context, "请到设置中打开读写内存权限再使用此功能");
        }
    }

    /**
     * 将bitmap保存为png、jpg图片并插入到系统图库,注意这里是jpg格式
     * 一般在子线程中保存效果比较好，避免主线程太过于忙碌
     * @param bmp
     */
    private static void saveImageToGallery(Bitmap bmp, Activity context) {
        File sdDir = new File(getDCIM());
        if(!sdDir.exists()){
            //不存在就创建文件夹
            sdDir.mkdir();
        }
        // 首先保存图片
        String fileName =  System.currentTimeMillis() + ".jpg";
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond write the same file.
        File file = new File(sdDir, fileName);
        // Quality 100 is the highest JPEG setting; try-with-resources closes the stream even when
        // compress or flush throws.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            GarmeVikUtil.showToast(context, "截屏失败");
            // On failure the method returns before broadcasting, so the scanner is never told
            // about a partial file.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            GarmeVikUtil.showToast(context, "截屏失败");
            return;
        }

        // 然后将广播更新系统相册
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Log.d("xcc", "save path ====>>>>" + Uri.parse("file://" + getDCIM()));
        GarmeVikUtil.showToast(context, "截屏成功");
    }


    /**
     * 添加存储权限
     * @param context
     * @return
     */
    private static boolean checkStorage(Context context){
        if(!XXPermissions.isHasPermission(context, Permission.WRITE_EXTERNAL_STORAGE)){
            return false;
        } else {
            return true;
        }
    }

    private static String getDCIM() {
        // 获取SD卡状态
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)){
            Log.d("xcc", "path ====>>>>" + null);
            return "";
        }
        // The lowercase folder is tried first. Only if it is missing is the uppercase DCIM used,
        // and that folder is created with mkdirs when absent, with an empty path returned if
        // creation fails.
        String path = Environment.getExternalStorageDirectory().getPath() + "/dcim/";
        File f = new File(path);
        // 判断路径是否存在
        if (f.exists()) {
            Log.d("xcc", "path_0 ====>>>>" + path);
            return path;
        }
        // 如果不存在，则使用大写DCIM
        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        f = new File(path);
        // 如果大写DCIM也不存在
        if (!f.exists()) {
            // 创建一个大写的DCIM
            if (f.mkdirs()) {
                Log.d("xcc", "path ====>>>>" + path);
                return path;
            }else {
                return "";
            }
        }
        Log.d("xcc", "path ====>>>>" + path);
        return path;
    }

}
