/*
 * Runs one file's download on a new thread. It measures the bytes already on disk and skips the
 * network when lengthMap shows the file is whole; otherwise it asks for the rest with a Range
 * header and writes each chunk, shifted by encryKey, at the end of the file. Progress, pause,
 * cancel, finish and error all reach the DownThreadListener from that thread. pause and cancel
 * only set flags that the read loop checks after each chunk, and start clears them.
 */
package com.tortavo.androiddownloadsdk.download;

import com.tortavo.androiddownloadsdk.core.DownThreadListener;
import com.tortavo.androiddownloadsdk.logmodule.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads one file on its own thread into dirPath/fileName, resuming from the bytes already on
 * disk with a Range request. Each byte is stored plus encryKey (the key kept in the folder's
 * .qxcconfig), so the player takes the key off again at any offset. lengthMap keeps each file's
 * full length once known, so a finished file is not asked for again.
 */
public class DownLoadUtil {
    private final String url;
    private final String id;
    private final String fileName;
    private final String dirPath;
    private final Map<String, Long> lengthMap;
    private final DownThreadListener listener;
    private final int encryKey;
    /**
     * Volatile because the caller's thread and the download thread both read and write them.
     */
    private volatile boolean downloading;
    private volatile boolean paused;
    private volatile boolean canceled;

    public DownLoadUtil(String url, String id, String fileName, String dirPath, Map<String, Long> lengthMap,
                        DownThreadListener listener, int encryKey) {
        this.url = url;
        this.id = id;
        this.fileName = fileName;
        this.dirPath = dirPath;
        this.lengthMap = lengthMap;
        this.listener = listener;
        this.encryKey = encryKey;
    }

    public void start() {
        // A second start is ignored while a download runs, so two threads never write one file.
        if (downloading) {
            return;
        }
        downloading = true;
        paused = false;
        canceled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "download-" + id).start();
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    private void download() {
        File file = new File(dirPath, fileName);
        // The bytes already on disk become the resume point; a missing file starts at 0.
        long start = file.exists() ? file.length() : 0;
        listener.onStartSize(start);
        listener.onProgress(start);
        Long known = lengthMap.get(fileName);
        // E.g. with 8000 bytes on disk and a recorded length of 8000, the file is finished without
        // a request.
        if (known != null && start >= known) {
            finish(start);
            return;
        }
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // 416 means the range starts at or past the file's end, which is taken as a whole
            // file.
            if (code == 416) {
                // The file on disk is already whole.
                lengthMap.put(fileName, start);
                finish(start);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                fail(new IOException("HTTP " + code + " for " + url), ErrorCode.DOWNLOAD_HTTP_ERROR);
                return;
            }
            // A 200 answer ignores the Range, so writing restarts at 0 and setLength cuts off the
            // old bytes.
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file: start over.
                start = 0;
            }
            long length = connection.getContentLengthLong();
            if (length >= 0) {
                // E.g. 3000 bytes on disk and a 206 with 5000 bytes of content record 8000. An
                // unknown length (-1) records nothing here.
                lengthMap.put(fileName, start + length);
            }
            long done = start;
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(start);
                out.seek(start);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    for (int i = 0; i < n; i++) {
                        // The cast keeps the low 8 bits, so a sum wraps: byte 0xFA plus 10 becomes
                        // 0x04.
                        buf[i] = (byte) (buf[i] + encryKey);
                    }
                    out.write(buf, 0, n);
                    done += n;
                    listener.onProgress(done);
                    // Checked after the chunk is written, so a pause or cancel takes effect only
                    // once the current read returns.
                    if (paused || canceled) {
                        break;
                    }
                }
            }
            // Cancel wins over pause and deletes the partial file. A pause keeps the file, so the
            // next start resumes it with a Range.
            if (canceled) {
                file.delete();
                downloading = false;
                listener.onCancel();
            } else if (paused) {
                downloading = false;
                listener.onPause();
            } else {
                // After a full read the bytes written are the file's length, which is recorded
                // even when the server sent none.
                lengthMap.put(fileName, done);
                finish(done);
            }
        } catch (IOException e) {
            fail(e, ErrorCode.DOWNLOAD_IO_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finish(long size) {
        // downloading is cleared before the listener runs, so the listener can start this object
        // again.
        downloading = false;
        listener.onFinished(url, size);
    }

    private void fail(Exception e, int errorCode) {
        downloading = false;
        listener.onError(url, e, errorCode);
    }
}
