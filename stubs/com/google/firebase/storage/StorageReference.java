// Stand-in for Firebase Storage's StorageReference, which no registry serves. An object is the file
// firebase-storage/<path> in the app's files folder; its download URL is that file's file:// URI.
// Results come as real play-services Tasks, whose listeners run on the main thread.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(key);
            }
        }
        return new StorageReference(root, childPath.toString());
    }

    /** The object's full path from the bucket's root, e.g. "/avatar/name". */
    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> upload = new TaskCompletionSource<>();
        File file = file();
        // The copy runs on the calling thread and is finished before the task is returned, whereas
        // Firebase uploads in the background.
        try {
            Context context = FirebaseApp.getInstance().getApplicationContext();
            InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                    ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new FileNotFoundException(uri.toString());
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            upload.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            file.delete();
            // Here and in getDownloadUrl and delete, the failure is a plain I/O exception, whereas
            // Firebase fails its tasks with a StorageException.
            upload.setException(e);
        }
        return new UploadTask(upload.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> url = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            url.setResult(Uri.fromFile(file));
        } else {
            url.setException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        }
        return url.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> deleted = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) {
            deleted.setResult(null);
        } else {
            deleted.setException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        }
        return deleted.getTask();
    }

    private File file() {
        return new File(root, path);
    }
}
