/*
 * Started service that fetches two remote JSON documents in parallel: a sticker and frame
 * catalogue, which is parsed into AppConfig.settings, and a meme document, which Gson maps into
 * AppState.makeMeme. Each request sets its own completion flag, statusReported through sendResult
 * and memesLoaded through markMemesLoaded. finishIfDone broadcasts the prepared result intent and
 * stops the service only once both flags are set, whichever response arrives last. Before building
 * the catalogue, loadResourceLists scans the local sticker and frame folders, keeps complete
 * downloads and deletes incomplete ones with their .dat files.
 */
package com.fennolor.art.studio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.model.ResourcePaths;
import com.fennolor.art.studio.social.model.MakeMeme;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.socialconfig.AppState;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusService extends Service {

    long lastRequestTime;
    private boolean memesLoaded;
    private boolean statusReported;
    private Intent responseIntent;

    public StatusService() {

    }

    private int updateVersion = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request clears the catalogue and begins a new pair of requests.
        loadStatus();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void loadStatus() {
        // Cleared first, so readers see null until a catalogue is parsed. Without network it stays
        // null, and the service neither broadcasts nor stops itself.
        AppConfig.settings = null;
        if (!MediaUtils.isNetworkAvailable(this)) {
            return;
        }
        // Both flags are reset before the requests go out, so finishIfDone waits for one callback
        // from each request.
        memesLoaded = false;
        statusReported = false;
        lastRequestTime = System.currentTimeMillis();
        HttpHelper.get(this, ResourcePaths.getLibDir(getApplicationContext()), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // A null array sends no result, which leaves statusReported false, so the service
                // does not finish.
                if (response != null) {
                    try {
                        // Records are scanned in order; the first one with a "common" key is
                        // parsed and ends the scan. If none has it, success is still reported
                        // while settings stay null.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonRecord = response.getJSONObject(i);
                            boolean found = false;
                            for (Iterator keys = jsonRecord.keys(); keys.hasNext(); ) {
                                String key = (String) keys.next();
                                if (key.equals("common")) {
                                    loadResourceLists(jsonRecord, "common");
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break;
                            }
                        }
                        sendResult(true, updateVersion);
                    } catch (JSONException e) {
                        sendResult(false, updateVersion);
                    } catch (Exception e) {
                        sendResult(false, updateVersion);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Request failures report status 2 with an update value of 0.
                sendResult(false, 0);
            }

            // A request that gets no response (no server, bad address) ends here.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                sendResult(false, 0);
            }
        });
        HttpHelper.get(this, ResourcePaths.getDataDir(getApplicationContext()), null, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The org.json object is serialised back to text and parsed into a Gson tree
                    // so it can be mapped onto MakeMeme.
                    JsonElement parsed = new JsonParser().parse(response.toString());
                    Gson gson = new Gson();
                    AppState.makeMeme = gson.fromJson(parsed, MakeMeme.class);
                    if (AppState.makeMeme != null) {
                        // Troll entries are flagged as non-memes and meme entries as memes before
                        // each prepares its storage file. A null list throws, and the catch below
                        // absorbs it.
                        for (Meme troll : AppState.makeMeme.getTrollList()) {
                            troll.setIsMeme(false);
                            troll.initStorageFile(getApplicationContext());
                        }
                        for (Meme meme : AppState.makeMeme.getMemeList()) {
                            meme.setIsMeme(true);
                            meme.initStorageFile(getApplicationContext());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Called after the catch, so a malformed meme document still counts as loaded and
                // cannot keep the service alive.
                markMemesLoaded();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                markMemesLoaded();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                markMemesLoaded();
            }
        });
    }

    private void markMemesLoaded() {
        memesLoaded = true;
        finishIfDone();
    }

    private void sendResult(boolean status, int updateVersion) {
        statusReported = true;
        System.currentTimeMillis();
        responseIntent = new Intent();
        responseIntent.setAction("com.fennolor.art.studio.PROCESS_RESPONSE");
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Status 1 means the catalogue request succeeded; 2 means it failed.
        if (status) {
            responseIntent.putExtra("status", 1);
        } else {
            responseIntent.putExtra("status", 2);
        }
        // Carries the updateVersion field on success or parse failure and 0 on request failure;
        // this class only ever sets that field to 0.
        responseIntent.putExtra("update_app", updateVersion);
        finishIfDone();
    }

    private void finishIfDone() {
        if (statusReported && memesLoaded) {
            if (responseIntent != null) {
                sendBroadcast(responseIntent);
            }
            // stopSelf() without a start id stops the service even if a newer start request is
            // still waiting.
            stopSelf();
        }
    }

    private void loadResourceLists(JSONObject resource, String key) throws JSONException {
        File stickerDir = MediaUtils.getAppDir(this, "/s/", "");
        List<String> downloadedStickers = new ArrayList<>();
        // listFiles returns null if the folder cannot be read; the loop then throws, and onSuccess
        // reports failure.
        File[] stickerFiles = stickerDir.listFiles();
        // A subfolder counts as downloaded, under its folder name, only if it has two or more
        // entries and containsNoImages returns true. Otherwise it is deleted with its sibling .dat
        // file. For example, "Cats/" holding one file is removed along with "Cats.dat". Plain
        // files and unlistable folders are left alone.
        for (int i = 0; i < stickerFiles.length; i++) {
            File file1 = stickerFiles[i];
            if (file1.isDirectory()) {
                File[] subDirFiles = file1.listFiles();
                if (subDirFiles != null) {
                    if (subDirFiles.length >= 2) {
                        if (MediaUtils.containsNoImages(file1)) {
                            downloadedStickers.add(file1.getName());
                        } else {
                            MediaUtils.deleteRecursive(file1.getAbsolutePath());
                            File file = new File(file1.getAbsolutePath() + ".dat");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        MediaUtils.deleteRecursive(file1.getAbsolutePath());
                        File file = new File(file1.getAbsolutePath() + ".dat");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        // Frames under "/f/" get the same check and cleanup as stickers.
        File frameDir = MediaUtils.getAppDir(this, "/f/", "");
        List<String> downloadedFrames = new ArrayList<>();
        File[] frameFiles = frameDir.listFiles();
        for (int i = 0; i < frameFiles.length; i++) {
            File file1 = frameFiles[i];
            if (file1.isDirectory()) {
                File[] subDirFiles = file1.listFiles();
                if (subDirFiles != null) {
                    if (subDirFiles.length >= 2) {
                        if (MediaUtils.containsNoImages(file1)) {
                            downloadedFrames.add(file1.getName());
                        } else {
                            MediaUtils.deleteRecursive(file1.getAbsolutePath());
                            File file = new File(file1.getAbsolutePath() + ".dat");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } else {
                        MediaUtils.deleteRecursive(file1.getAbsolutePath());
                        File file = new File(file1.getAbsolutePath() + ".dat");
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        List<StickerInfo> stickers = new ArrayList<>();
        List<StickerInfo> frames = new ArrayList<>();
        // getJSONObject and getJSONArray throw on a missing key, so a catalogue without any of
        // these lists fails as a whole.
        JSONObject lists = resource.getJSONObject(key);
        JSONArray stickerArray = lists.getJSONArray("sticker");
        List<String> stickerTypes = toStringList(lists.getJSONArray("sticker_type"));
        List<String> frameTypes = toStringList(lists.getJSONArray("frame_type"));
        for (int i = 0; i < stickerArray.length(); i++) {
            JSONObject resourceRecord = stickerArray.getJSONObject(i);
            // The trimmed name must match a local folder name exactly to count as downloaded.
            String title = resourceRecord.getString("name").trim();
            String type = resourceRecord.getString("type");
            boolean locked = resourceRecord.getBoolean("is_new");
            int order = resourceRecord.getInt("thumb");
            // A missing "bg" gives a null tag rather than an empty string.
            String tag = resourceRecord.optString("bg", null);
            String titleLocal = ResourcePaths.coverPath(getApplicationContext(), title, false);
            String datFile = stickerDir.getAbsolutePath() + "/" + title + ".dat";
            // Spaces become %20 in the sticker library path, for example "Happy Cats" becomes
            // ".../libs/codes/Happy%20Cats.io". Frames take their path from ResourcePaths.libPath
            // instead.
            String libFile = ResourcePaths.getBaseDir(this) + "/libs/codes/" + title.replaceAll(" ", "%20") + ".io";
            // Downloaded items pass the .dat path first and set the cover path and order
            // afterwards. Others pass the cover path first with the order and set the .dat path
            // through setTitle, so the two paths sit in swapped constructor positions.
            if (downloadedStickers.contains(title)) {
                StickerInfo r = new StickerInfo(datFile, libFile, title,
                        type);

                r.setTitleLocal(titleLocal);
                r.setLocked(locked);
                r.setOrder(order);
                r.setTag(tag);
                stickers.add(r);
            } else {
                StickerInfo r = new StickerInfo(titleLocal, libFile, title,
                        type, order);
                r.setTitle(datFile);
                r.setLocked(locked);
                r.setTag(tag);
                stickers.add(r);
            }
        }
        //additional frame list
        key = "frame";
        JSONArray frameArray = lists.getJSONArray(key);
        for (int i = 0; i < frameArray.length(); i++) {
            JSONObject resourceRecord = frameArray.getJSONObject(i);
            String title = resourceRecord.getString("name").trim();
            String type = resourceRecord.getString("type");
            boolean locked = resourceRecord.getBoolean("is_new");
            int order = resourceRecord.getInt("thumb");
            String tag = resourceRecord.optString("bg", null);
            String titleLocal = ResourcePaths.coverPath(getApplicationContext(), title, true);
            String datFile = frameDir.getAbsolutePath() + "/" + title + ".dat";
            String libFile = ResourcePaths.libPath(this, title);
            if (downloadedFrames.contains(title)) {
                StickerInfo r = new StickerInfo(datFile, libFile, title,
                        type);

                r.setTitleLocal(titleLocal);
                r.setLocked(locked);
                r.setOrder(order);
                r.setTag(tag);
                frames.add(r);
            } else {
                StickerInfo r = new StickerInfo(titleLocal, libFile, title,
                        type, order);
                r.setTitle(datFile);
                r.setLocked(locked);
                r.setTag(tag);
                frames.add(r);
            }
        }
        // Both lists are sorted by StickerInfo's natural ordering before being published.
        Collections.sort(stickers);
        Collections.sort(frames);
        // Settings are assigned only after every record parses, so any exception above leaves them
        // null.
        AppConfig.settings = new ResourcePaths(stickers, frames, stickerTypes, frameTypes);
    }

    /**
     * Converts each array element with getString, keeping the server's order.
     */
    private List<String> toStringList(JSONArray jsonArray) throws JSONException {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            res.add(jsonArray.getString(i));
        }
        return res;
    }
}
