/*
 * Downloads the resource at a URL over HttpURLConnection and writes its bytes to a JPEG file on
 * external storage named after Constants.userName, replacing any earlier file of that name. Any
 * IOException or ClassCastException is swallowed, so the caller gets no signal of success or
 * failure.
 */
package com.pritevo.anycam.utils;

import com.pritevo.anycam.Constants;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的工具类
 */
public class DownloadFileUtil {

    /**
     * A malformed URL, a scheme that is not HTTP (the cast fails) or a read error ends the copy
     * early, and the bytes written so far stay in the file.
     */
    public void saveToFile(String destUrl) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        HttpURLConnection httpUrl = null;
        URL url = null;
        byte[] buf = new byte[1024];
        int size = 0;
        // 建立链接
        try {
            url = new URL(destUrl);
            httpUrl = (HttpURLConnection) url.openConnection();
            // 连接指定的资源
            httpUrl.connect();
            // 获取网络输入流
            bis = new BufferedInputStream(httpUrl.getInputStream());
            // 建立文件
            fos = new FileOutputStream("/sdcard/DCIM/ControlCam2/head/" + Constants.userName + ".jpg");
            // Copies in 1024-byte chunks; read returns -1 only at end of stream, and only the
            // first size bytes of buf are valid on each pass.
            while ((size = bis.read(buf)) != -1) {
                fos.write(buf, 0, size);
            }
            fos.flush();
        } catch (IOException e) {
        } catch (ClassCastException e) {
        } finally {
            // Each resource is closed only if it was created before the point where the try block
            // stopped.
            try {
                if (fos != null) fos.close();
                if (bis != null) bis.close();
                if (httpUrl != null) httpUrl.disconnect();
            } catch (IOException e) {
            } catch (NullPointerException e) {
            }
        }
    }

}
