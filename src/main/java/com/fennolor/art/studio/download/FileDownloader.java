/*
 * Downloads an archive over HTTP into app storage while a progress dialog tracks it, then hands
 * the saved file to a ZipExtractTask and reports the outcome through a DownloadCallback. download
 * starts two requests through HttpHelper on the same context: remoteUrl is saved to a file named
 * by ResourcePaths.withDatSuffix with empty result handlers, and localUrl is saved to the archive
 * file and drives the dialog. One AtomicBoolean is shared by the dialog's cancel button, the HTTP
 * cancel and the extraction task. Every result path of the archive request and of extraction ends
 * by dismissing the dialog.
 */
package com.fennolor.art.studio.download;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ResourcePaths;
import com.fennolor.art.studio.security.SignatureHasher;
import com.fennolor.art.studio.share.DownloadProgressDialog;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileDownloader {

    /**
     * onSuccess gets the path list from extraction, onFailure covers both HTTP and extraction
     * failures, and onDismiss covers a user cancel.
     */
    public interface DownloadCallback {
        void onSuccess(List<String> paths);

        void onFailure();

        void onDismiss();
    }

    /**
     * Context given at construction; it resolves the archive path and shows the completion toast,
     * while the per-call context parameter is used for requests, the dialog, the data file and the
     * failure toast.
     */
    private Context context;

    public FileDownloader(Context context) {
        this.context = context;
    }

    /**
     * When the archive file cannot be resolved or its parent is not a directory, nothing is shown
     * and no callback fires; large only picks the folder prefix.
     */
    public void download(final Context context, final String remoteUrl, final String localUrl,
                         final String title, final String zipName, final DownloadCallback callback,
                         boolean large) {

        // For example zipName "pack" with large false passes the file name "pack.io" and the path
        // argument "/s/pack" for the archive.
        String prefix;
        if (large) {
            prefix = "/f/";
        } else {
            prefix = "/s/";
        }

        final File archiveFile = MediaUtils.getAppFile(zipName + ".io", this.context, prefix + zipName, "");
        final AtomicBoolean cancelFlag = new AtomicBoolean(false);

        // The parent check matters because extraction derives its target directory from this
        // file's path.
        if (archiveFile == null || !archiveFile.getParentFile().isDirectory()) {
            return;
        }

        // Resolved with only the prefix as its path argument, not prefix plus zipName as the
        // archive is.
        final File datFile = MediaUtils.getAppFile(ResourcePaths.withDatSuffix(zipName), context, prefix, "");
        final DownloadProgressDialog dialog = new DownloadProgressDialog(context);
        dialog.setTitle(title);
        dialog.setProgress(0);
        dialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // HTTP requests tied to this context are cancelled only on the first press, while
                // onDismiss fires on every press; the flag is the same object later handed to the
                // extraction task.
                if (!cancelFlag.get()) {
                    HttpHelper.cancel(context);
                }

                cancelFlag.set(true);

                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        dialog.show();

        // The response is written to datFile; both handlers are empty, so this request's outcome
        // never reaches the callback or the dialog.
        HttpHelper.get(context, remoteUrl, null, new FileAsyncHttpResponseHandler(datFile) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
            }
        });
        HttpHelper.get(context, localUrl, null, new FileAsyncHttpResponseHandler(archiveFile) {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // The percentage is set only when the server reported a size, e.g. 512 of 2048
                // bytes gives 25; the message text is updated either way.
                if (totalSize > 0) {
                    dialog.setProgress((int) (bytesWritten * 100f / totalSize));
                }

                dialog.setMessage(MediaUtils.formatMemoryUsage(bytesWritten, totalSize));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The target directory is the archive's folder with its trailing separator, e.g.
                // "a/b/pack.io" gives "a/b/".
                String absolutePath = file.getAbsolutePath();
                int index = absolutePath.lastIndexOf(File.separator);
                final String targetDir = absolutePath.substring(0, index + 1);

                ZipExtractTask task = new ZipExtractTask();
                task.setCancelFlag(cancelFlag);
                task.setCallback(new ZipExtractTask.ResultListener() {

                    @Override
                    public void onSuccess(List<String> paths) {
                        // A null path list from extraction still counts as a failure for the
                        // caller.
                        if (callback != null) {
                            if (paths == null) {
                                callback.onFailure();
                            } else {
                                if (FileDownloader.this.context != null) {
                                    Toast.makeText(FileDownloader.this.context,
                                            FileDownloader.this.context.getString(R.string.download_completed),
                                            Toast.LENGTH_SHORT).show();
                                }

                                callback.onSuccess(paths);
                            }
                        }

                        // dismiss may throw IllegalArgumentException once the dialog's window is
                        // gone; ignoring it keeps the already delivered callback result.
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }

                    @Override
                    public void onFailure() {
                        // After a cancel, the downloaded files are removed and the caller gets
                        // onDismiss instead of onFailure, with no toast.
                        if (cancelFlag.get()) {
                            MediaUtils.deleteFileAndFolder(datFile, targetDir);

                            if (callback != null) {
                                callback.onDismiss();
                            }

                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }

                            if (context != null) {
                                Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                });
                // Inputs are positional: signature digest, target directory, then archive file
                // name, the order ZipExtractTask.unzip reads them in.
                task.execute(SignatureHasher.getInstance().getSignatureDigest(context),
                        targetDir, zipName + ".io");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // Failure of the archive request itself; extraction never starts and only this
                // path reports it.
                if (callback != null) {
                    callback.onFailure();
                }

                if (context != null) {
                    Toast.makeText(context, R.string.download_failure, Toast.LENGTH_SHORT)
                            .show();
                }

                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                }
            }
        });
    }
}
