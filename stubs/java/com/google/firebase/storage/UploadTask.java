// Stand-in for Firebase Storage's UploadTask: PUTs the file on a background thread; listeners run on the main looper.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadTask {
    private final TaskCompletionSource<TaskSnapshot> result = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;

    UploadTask(String url, Uri file, StorageMetadata metadata) {
        Thread t = new Thread(() -> {
            try {
                upload(url, new File(file.getPath()), metadata);
            } catch (Exception e) {
                result.trySetException(e);
            }
        }, "UploadTask");
        t.setDaemon(true);
        t.start();
    }

    private void upload(String url, File file, StorageMetadata metadata) throws IOException {
        long total = file.length();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(total);
        if (metadata != null) {
            if (metadata.contentType != null) c.setRequestProperty("Content-Type", metadata.contentType);
            for (Map.Entry<String, String> e : metadata.custom.entrySet())
                c.setRequestProperty("x-goog-meta-" + e.getKey(), e.getValue());
        }
        try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
            byte[] buf = new byte[64 * 1024];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                if (canceled) throw new IOException("The upload was canceled");
                out.write(buf, 0, n);
                final TaskSnapshot s = new TaskSnapshot(sent += n, total);
                main.post(() -> { for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(s); });
            }
        }
        int code = c.getResponseCode();
        c.disconnect();
        // A status outside 200 to 299 fails the task with a plain IOException, while Firebase
        // reports upload failures as StorageException.
        if (code / 100 != 2) throw new IOException("Upload to " + url + " failed: HTTP " + code);
        result.trySetResult(new TaskSnapshot(total, total));
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }

    /**
     * The listener is dropped and never called, since this upload has no paused state, unlike
     * Firebase, which calls it on a pause.
     */
    public UploadTask addOnPausedListener(OnPausedListener<? super TaskSnapshot> listener) {
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.getTask().addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        result.getTask().addOnFailureListener(listener);
        return this;
    }

    public boolean cancel() {
        canceled = true;
        return !result.getTask().isComplete();
    }

    public class TaskSnapshot {
        private final long transferred;
        private final long total;

        TaskSnapshot(long transferred, long total) {
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }
}
