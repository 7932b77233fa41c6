/*
 * Copies the bytes at a URL into a local file on the AsyncTask background thread. The result is
 * the byte count, or -1 when opening, reading or writing throws.
 */
package com.welbenex.nbzj.JZDT;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads url into path off the main thread; the result is the number of bytes saved, or -1.
 */
public class DownLoaderTask extends AsyncTask<Void, Integer, Long> {

    private final String url;
    private final String path;

    public DownLoaderTask(String url, String path, Activity activity) {
        this.url = url;
        this.path = path;
    }

    @Override
    protected Long doInBackground(Void... params) {
        long total = 0;
        try {
            // The finally below closes both streams whether the copy ends normally or with an
            // exception.
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop. total grows by
                // each chunk, so a 20000-byte body adds 8192, 8192 and 3616.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Any failure, including a bad URL or a path that can't be written, is only logged and
            // becomes the -1 result; a partly written file may stay at path.
            Log.d("DownLoaderTask", "doInBackground: " + e);
            return -1L;
        }
        return total;
    }
}
