/*
 * Runs MediaUtils.zipFolderContents off the main thread and reports on the main thread through a
 * ResultListener, turning a null result or a ZipException into onFailure. Callers set the listener
 * and the shared cancel flag before execute; the flag is passed straight to zipFolderContents.
 */
package com.fennolor.art.studio.download;

import android.os.AsyncTask;

import com.fennolor.art.studio.data.MediaUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lingala.zip4j.exception.ZipException;

public class ZipExtractTask extends AsyncTask<String, Void, List<String>> {

    private AtomicBoolean cancelFlag;
    private ResultListener callback;

    public interface ResultListener {
        void onSuccess(List<String> paths);

        void onFailure();
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    public void setCancelFlag(AtomicBoolean cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    protected List<String> doInBackground(String... inputs) {
        return unzip(inputs);
    }

    @Override
    protected void onPostExecute(List<String> paths) {
        deliverResult(paths);
    }

    /**
     * Expects three inputs in order: signature digest, target directory, archive file name; fewer
     * throws ArrayIndexOutOfBoundsException in the background.
     */
    protected List<String> unzip(String... inputs) {
        String signDigest = inputs[0];
        String targetDir = inputs[1];
        String zipName = inputs[2];

        try {
            return MediaUtils.zipFolderContents(signDigest, targetDir, zipName, cancelFlag);
        } catch (ZipException e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * With no listener set the result is dropped; a non-null list, even an empty one, counts as
     * success.
     */
    protected void deliverResult(List<String> output) {
        super.onPostExecute(output);

        if (callback != null) {
            if (output == null) {
                callback.onFailure();
            } else {
                callback.onSuccess(output);
            }
        }
    }
}
