package com.garbenex.tjjnPublic.config;

import android.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app version for the home page's update dialog.
 */
public class DownLoadManager {

    /**
     * GETs path into Config.file_update_apk (replacing an old file), with the dialog's maximum set
     * to the length the server reports and its progress to the bytes written so far. Runs on the
     * caller's thread (a worker thread); throws on a connection error or an HTTP status other
     * than 200, leaving no partial file behind.
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        File file = new File(Config.file_update_apk);
        try {
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            pd.setMax(Math.max(conn.getContentLength(), 0));
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    total += n;
                    pd.setProgress(total);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            file.delete();
            throw e;
        } finally {
            conn.disconnect();
        }
        return file;
    }
}
