/*
 * Writes bitmaps as JPEG files under PackageUtil.getSaveCacheDir: the user's avatar, and the
 * latest picture for a device id, which first removes that device's earlier pictures. Each writer
 * closes its stream in finally, and deletePicByGid uses deleteSingleFile to remove the old
 * pictures.
 */
package com.pritevo.anycam.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pritevo.anycam.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class savePicture {

    private static final String TAG = "savePicture";

    //----------------------------设置头像--------------------------------
    public static void saveBitmaptoJpgLocal(Bitmap bitmap, Context context) {
        // The path is <cache dir>/jaldezo/head/<Constants.userName>.jpg, so each save replaces
        // that user's earlier avatar, at quality 100.
        File head = PackageUtil.getSaveCacheDir();
        File path = new File(head.toString() + "/jaldezo/head/");
        path.mkdirs();
        String name = head.toString()+ "/jaldezo/head/"+ Constants.userName + ".jpg";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveBitmaptoJpgLocal2(Bitmap bitmap, String did, Activity activity) {
        File head = PackageUtil.getSaveCacheDir();
        // Old pictures for did are removed first. The millisecond suffix gives the new file a
        // fresh name every time.
        deletePicByGid(did);
        File path = new File(head.toString() + Constants.JALDEZO_LASTPICTURE);
        path.mkdirs();
        String name = head.toString() + Constants.JALDEZO_LASTPICTURE +did+"_"+System.currentTimeMillis()+".jpg";
        ULog.d(TAG, "saveBitmaptoJpgLocal2 fileName = " + name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fos);
            // Set only when the file could be opened; nothing in this class clears it.
            Constants.updatepic = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void deletePicByGid(String gid) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // Scans the JALDEZO_LASTPICTURE folder under the external storage root.
            String pathDir = Environment.getExternalStorageDirectory() + Constants.JALDEZO_LASTPICTURE;
            File fileDir = new File(pathDir);
            File allFileDir[] = fileDir.listFiles();
            if (allFileDir == null) {
                return;
            }
            for (int i = allFileDir.length - 1; i >= 0; i--) {

                // Entries that report a total space below 1 are skipped.
                if (allFileDir[i].getTotalSpace() < 1) {
                    continue;
                }
                String name = allFileDir[i].getName().toString();
                // Only files named exactly gid_<millis>.jpg belong to this device.
                if (name.startsWith(gid + "_") && name.substring(gid.length() + 1).matches("\\d+\\.jpg")) {
                    // With gid "ab" this deletes ab_1700.jpg but keeps ab_x_12.jpg and abc_12.jpg.
                    deleteSingleFile(allFileDir[i].getPath());
                }
            }


        }
    }
    /**
     * 删除 已经下载的照片
     *
     * @param filePath
     * @return
     */
    public static boolean deleteSingleFile(String filePath) {
        // Returns true only when the path exists, is a regular file and File.delete succeeds.
        // Directories and missing paths give false.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除  
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
