/*
 * Saves camera snapshots as image files under a fixed DCIM folder, and lists, filters and
 * compresses them for the local gallery. The save methods build a path with getName or getName2,
 * then write through savePic or savePic2. Both path builders create the directory and, when
 * external storage is not mounted, post a toast and return an empty path. The two save overloads
 * do this work on MyThreadPool, and savePic announces each new file on EventBus. getLocalFile
 * collects files two folder levels below the user's folder, and getPicFile then splits them by
 * extension into the static lists that getVedioFiles, getVedioPicFiles and getVeidoFilesPic read,
 * so those give null until getPicFile has run.
 */
package com.pritevo.anycam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.localfile.LocalFile;
import com.pritevo.anycam.api.threadpool.MyThreadPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 作用:把图片保存为png格式
 */
public class saveBitmaptoPng {

    /**
     * Set by getName2; every call overwrites it with the directory it just built.
     */
    private static String fileDir;
    /**
     * Filled by getPicFile with the entries whose extension is mp4; null until its first call.
     */
    private static ArrayList<LocalFile> VedioFiles ;
    /**
     * Filled by getPicFile with the entries whose extension is ngp; getVeidoFilesPic searches it
     * for a video's companion picture.
     */
    private static ArrayList<LocalFile> PicFiles2 ;

    /**
     * Runs on MyThreadPool, so it returns before the file exists. The path becomes
     * <userName>/<fileName>/yyyyMMddHHmmss.png under the app's DCIM folder.
     */
    public static void save(final Context context, final Bitmap bitmap, final String fileName, final String userName) {
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                /*如果存贮卡挂载，创建文件路径*/
                String name = getName(context, fileName, userName);/*方法调用是图片名*/
                // getName returns "" only when storage is not mounted, after it has posted the
                // toast, so nothing is written.
                if (name.equals("")) {
                    return;
                }
                savePic(bitmap, name + ".png");
            }
        });
    }


    /**
     * picname is used as the full path and format is appended as given, so format must carry its
     * own dot, e.g. "/a/b" and ".png" give "/a/b.png".
     */
    public static void save(final Bitmap bitmap, final String picname,final String format) {
        MyThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                savePic(bitmap, picname+format);
            }
        });
    }

    /**
     * Runs on the caller's thread. ".jpg" is appended here, while savePic2 encodes the bytes as
     * PNG whatever the name.
     */
    public static void save2(Context context, Bitmap bitmap, String fileName, String group_name, String uid) {
        String name = getName2(context, fileName, group_name, uid);/*方法调用是图片名*/
        if (name.equals("")) {
            return;
        }
        savePic2(bitmap, name + ".jpg");
    }

    /**
     * Same as save2 except that fileName is used with no extension added, so the caller supplies
     * it.
     */
    public static void savePicFile(Context context, Bitmap bitmap, String fileName, String group_name, String uid){
        String name = getName2(context, fileName, group_name, uid);/*方法调用是图片名*/
        if (name.equals("")) {
            ULog.e("save file", "save file fialed");
            return;
        }
        savePic2(bitmap, name);
    }

    /**
     * The result is the directory plus the current time as yyyyMMddHHmmss with no extension. Two
     * calls for one folder within the same second therefore give the same path.
     */
    public static String getName(Context context, String fileName, String userName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String fileDir = "/sdcard/DCIM/ControlCam2" + "/file/"+userName+"/" + fileName;
            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
                ULog.v("ran","dir is "+fileDir);
            }
            // This second-resolution stamp is the name format that getLocalFile sorts on and
            // getFilein7Day parses.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//日期格式
            Date date = new Date();
            String filename = dateFormat.format(date);
            return fileDir + "/" + filename;
        } else {
            showInsertSdcard(context);
        }
        return "";
    }

    /**
     * Returns null, not an empty list, when storage is not mounted. It returns an empty list when
     * the user folder is missing or cannot be listed.
     */
    public static List<LocalFile> getLocalFile(Context context){
        List<LocalFile> allPicture = new ArrayList<>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            String pathDir;
            // Without login a fixed folder is used. Otherwise the folder is the current user name,
            // falling back to the first entry of UserInfo.getLastUser.
            if(Constants.NoLogin){
                pathDir = "/sdcard/DCIM/ControlCam2" + "/file/log@localby.hy762458";
            }else {
                if (TextUtils.isEmpty(Constants.userName)){
                    pathDir = "/sdcard/DCIM/ControlCam2" + "/file/"+UserInfo.getLastUser(context).get(0);
                }else {
                    pathDir = "/sdcard/DCIM/ControlCam2" + "/file/"+Constants.userName;
                }
            }
            File fileDir = new File(pathDir);
            File allFileDir[] = fileDir.listFiles();
            if (allFileDir == null){
                return allPicture;
            }
            // Each entry here is a per-fileName folder of the kind getName creates. Its direct
            // children are added as they are, whether files or folders, and nothing deeper is
            // visited.
            for (int i = 0;i<allFileDir.length;i++)
            {
                String userDir = allFileDir[i].getName().toString();
                String picpath = pathDir + File.separator +userDir;
                ULog.d("saveBitmaptoPng"," getLocalFile pathDir = "+userDir +"\n picpath = "+picpath);
                File allPicDir[] = new File(picpath).listFiles();
                // listFiles gives null for a plain file at this level, so such entries are
                // skipped.
                if (allPicDir == null){
                    continue;
                }
                for (int j =0; j<allPicDir.length;j++){
                    LocalFile localPic = new LocalFile();
                    localPic.setPath(allPicDir[j].toString());
                    localPic.setFilename(allPicDir[j].getName().toString());
                    allPicture.add(localPic);
                }
            }
            // Newest first, across all devices: the names are yyyyMMddHHmmss timestamps.
            Collections.sort(allPicture, new Comparator<LocalFile>() {
                @Override
                public int compare(LocalFile file1, LocalFile file2) {
                    // Swapping the arguments gives descending string order. A later stamp sorts
                    // first, and for the same stamp "x.png" comes before "x.mp4".
                    return file2.getFilename().compareTo(file1.getFilename());
                }
            });
            return allPicture;
        }
        return null;
    }

    public static ArrayList<LocalFile> getVedioFiles() {
        return VedioFiles;
    }

    public static ArrayList<LocalFile> getVedioPicFiles() {
        return PicFiles2;
    }

    /**
     * Cuts the path before ".mp4" and returns the first ngp path that contains the remaining stem,
     * e.g. "/d/x.mp4" finds "/d/x.ngp". Non-mp4 paths give null.
     */
    public static  String  getVeidoFilesPic(String path){
        if(PicFiles2 == null || PicFiles2.size() == 0 ){
            return null;
        }
        if (path.contains(".mp4")){
            String str = path.substring(0,path.indexOf(".mp4"));
            for (LocalFile picFiles : PicFiles2){
                if(picFiles.getPath().contains(str)){
                    return picFiles.getPath();
                }
            }
        }
        return null;
    }
    /**
     * Both static lists are rebuilt on every call, so earlier results are dropped. Entries with
     * other extensions appear in none of the three lists.
     */
    public static ArrayList<LocalFile> getPicFile(List<LocalFile> localFileList) {
        ArrayList<LocalFile> localPictureList = new ArrayList();
        VedioFiles = new ArrayList<>();
        PicFiles2 = new ArrayList<>();
        for (LocalFile path : localFileList) {
            LocalFile localPicture = null;
            if (getExtensionName(path.getFilename()).equals("png")) {
                localPicture = path;
                localPictureList.add(localPicture);
            }
            if (getExtensionName(path.getFilename()).equals("mp4")){
                localPicture = path;
                VedioFiles.add(localPicture);
            }
            if(getExtensionName(path.getFilename()).equals("ngp")){
                localPicture = path;
                PicFiles2.add(localPicture);
            }
        }
        return localPictureList;
    }

    /**
     * 获取文件延扩展名
     *
     * @param filename
     * @return
     */
    public static String getExtensionName(String filename) {
        // A name with no dot, or one ending in a dot, is returned whole, e.g. "abc." stays "abc.".
        // Null or empty input is returned as is.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 获取文件时间
     * @param picDate
     * @return
     */
    public static String getFileDate(String picDate){
        // Keeps the text after the last slash; with no slash, lastIndexOf gives -1 and the whole
        // string is returned.
        String fileDate = picDate.substring(picDate.lastIndexOf("/")+1);
        return fileDate;
    }

    /**
     * 选出一周内的图片
     * @param fileDate
     * @return
     * @throws ParseException
     */
    public static ArrayList<LocalFile> getFilein7Day(List<LocalFile> fileDate) throws ParseException {
        // Keeps files whose name stamp is no earlier than exactly one week before now.
        Date nowDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate );
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        Date weekstart = calendar.getTime(); /*一周前时间*/
        long weekstime = weekstart.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileTime = "";
        Date fdate;
        long ftime ;
        ArrayList arrayList = new ArrayList();
        for (LocalFile file : fileDate){
            // Names without a dot and ngp pictures are skipped. Every other name must start with a
            // yyyyMMddHHmmss stamp, or parse throws and the whole call fails.
            if (file.getFilename().contains(".")&&!file.getFilename().contains(".ngp")){
                fileTime = getFileDate(file.getFilename());
                // DateFormat.parse reads the leading stamp and ignores the text after it, so a
                // name like <stamp>.png parses.
                fdate = dateFormat.parse(fileTime);
                ftime = fdate.getTime();
                if (ftime >= weekstime ){
                    arrayList.add(file);
                }
            }
        }
        return arrayList;
    }
    /**
     * Orders path strings by the stamp in their last segment, oldest first. The elements must be
     * Strings or the casts fail.
     */
    public static class DateStrComparator implements Comparator{
        @Override
        public int compare(Object localpic1, Object localpic2) {
            String localPic1 = (String)localpic1;
            String localPic2 = (String)localpic2;
            String time1 = getFileDate(localPic1);
            String time2 = getFileDate(localPic2);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d1 = null;
            Date d2 = null;
            try {
                d1 = sdf.parse(time1);
                d2 = sdf.parse(time2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return d1.compareTo(d2);
        }
    }

    /** The callers may run off the main thread, so the toast is posted to the main looper. */
    private static void showInsertSdcard(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.insert_Sdcard, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 作用:返回保存路径，目录不存在时先创建
     */
    public static String getName2(Context context, String fileName, String group_name, String uid) {
        // Unlike getName, it adds no timestamp: the caller's fileName goes under
        // testalarm/group_name/uid. The static fileDir keeps this directory after the call.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileDir = "/sdcard/DCIM/ControlCam2" + "/testalarm/" + group_name+"/" +uid;

            File file = new File(fileDir);
            if (!file.exists()) {
                file.mkdirs();
                ULog.v("ran","dir is "+fileDir);
            }
            return fileDir + "/" + fileName;
        } else {
            showInsertSdcard(context);
        }
        return "";
    }


    // 按质量压缩
    public static Bitmap compressImage(Bitmap bitmap)
    {
        // Encodes first at quality 100, then steps down by 10 from 90 until the JPEG is at most
        // 100 KB or quality 0 has been tried. For example, 300 KB at 100, 120 KB at 90 and 95 KB
        // at 80 stops at 80.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 100 && quality >= 0)
        {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // The returned Bitmap is decoded again from the compressed bytes, so the 100 KB limit
        // applies to the encoded data, not to its memory.
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);
        return newBitmap;
    }

    /**
     * 图片分辨率和质量压缩
     *
     * @param srcBitmap
     * @return
     */
    public static Bitmap comp(Bitmap srcBitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes to JPEG at full quality and re-encodes at 50 when the result is over 1 MB.
        srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {
            /*判断如果图片大于1M, 质量压缩至50%*/
            baos.reset();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        /*开始读入图片，此时把options.inJustDecodeBounds 设回true了*/
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
        // no bitmap.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
         /*
        现在主流手机比较多是800*480分辨率，所以高和宽我们设置为
        */
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
         /*
        缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        */
        int be = 1;//be=1表示不缩放
        // For 1920x1080, wide and wider than 480, be = (int)(1920 / 480) = 4. A square image
        // matches neither branch and keeps be = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        /*重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了*/
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // The decode reads from a fresh stream because the first decode used up the earlier one.
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        /*压缩好比例大小后再进行质量压缩*/
        return compressImage(bitmap);
    }


    /**
     * The file is opened before the null check, so a null bitmap leaves an empty file at filepath.
     * PNG ignores the quality value. Failures are only printed, and unlike savePic no event is
     * posted.
     */
    private static void savePic2(Bitmap b, String filepath) {
        FileOutputStream fos = null;

        try {

            fos = new FileOutputStream(filepath);
            if (b == null) {
                fos.flush();
                fos.close();
                return;
            }

            b.compress(Bitmap.CompressFormat.PNG, 30, fos);// 把数据写入文件

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a successful write, posts a LocalFile with the new path and name on the default
     * EventBus. Any exception skips the post.
     */
    private static void savePic(Bitmap b, String filepath) {
        if (b == null) {
            return;
        }
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filepath);
            if (null != fos) {

                b.compress(Bitmap.CompressFormat.PNG, 90, fos);// 把数据写入文件

                fos.flush();
                fos.close();

            }
            File file = new File(filepath);
            LocalFile localFile = new LocalFile();
            localFile.setPath(file.getPath());
            localFile.setFilename(file.getName());
            EventBus.getDefault().post(localFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
