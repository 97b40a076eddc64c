/*
 * Describes either one downloadable image entry or a section header in a list, and passes between
 * Android components as a Parcelable. Entries are built from a file name, and headers from a
 * resource id plus a title. getStorageFile resolves the local file on first use and sets the
 * download state from whether that file exists. getUrl and getThumb build remote paths through
 * ResourcePaths on first use and then cache them. The download state uses the three TYPE_
 * constants, and setDownloadType can move it along while a download runs.
 */
package com.fennolor.art.studio.social.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.model.ResourcePaths;

import java.io.File;

public class Meme implements Parcelable{
    private String name;
    private String mUrl;
    private String mThumb;
    /**
     * Stays null until the first getStorageFile call resolves it.
     */
    private File mStorageFile;

    private int mRestId;
    /**
     * Holds one of the TYPE_ constants; the field default of zero equals TYPE_NOT_DOWNLOAD.
     */
    private int mDownloadType;
    private boolean mIsMeme;
    private String mTitleName;
    private boolean mIsTitle;

    public static final int TYPE_NOT_DOWNLOAD = 0;
    public static final int TYPE_DOWNLOADING = 1;
    public static final int TYPE_DOWNLOADED = 2;

    public Meme(String fileName) {
        this.name = fileName;
    }

    /**
     * Header constructor: it sets mIsTitle and leaves name null.
     */
    public Meme(int restId, boolean isMeme, String titleName){
        mRestId = restId;
        mIsMeme = isMeme;
        mTitleName = titleName;
        mIsTitle = true;
    }

    /**
     * Picks the subfolder from isMeme, then sets the state from whether the file is already on
     * disk, so a file fetched earlier starts as TYPE_DOWNLOADED; this overwrites any
     * TYPE_DOWNLOADING set before.
     */
    public void initStorageFile(Context actContext){
        String dir = isMeme()?"/meme":"/s/Troll";
        mStorageFile = MediaUtils.getAppFile(name,actContext,dir,"");
        if (mStorageFile.exists()){
            mDownloadType = TYPE_DOWNLOADED;
        }else {
            mDownloadType = TYPE_NOT_DOWNLOAD;
        }
    }
    public File getStorageFile(Context actContext){
        if (mStorageFile == null){
            initStorageFile(actContext);
        }
        return mStorageFile;
    }
    public void setDownloadType(int downloadType){
        mDownloadType = downloadType;
    }
    public int getDownloadType(){
        return mDownloadType;
    }

    public String getTitleName(){
        return mTitleName;
    }
    public String getFileName(){
        return name;
    }
    public int getRestId(){
        return mRestId;
    }
    /**
     * The first non-empty result is cached in mUrl, and later calls return it without reading the
     * arguments again; for the file name "a.png" the result is the funny directory plus "/a.png".
     */
    public String getUrl(Context actContext, boolean isMeme){
        if (TextUtils.isEmpty(mUrl)){
            mUrl = ResourcePaths.funnyDir(actContext,isMeme,false) + "/" + name;
        }
        return mUrl;
    }
    /**
     * Works like getUrl, but asks ResourcePaths for the thumbnail directory and caches the result
     * in mThumb.
     */
    public String getThumb(Context actContext, boolean isMeme){
        if (TextUtils.isEmpty(mThumb)){
            mThumb = ResourcePaths.funnyDir(actContext,isMeme,true) + "/" + name;
        }
        return mThumb;
    }
    public boolean isMeme(){
        return mIsMeme;
    }
    public void setIsMeme(boolean isMeme){
        mIsMeme = isMeme;
    }
    public boolean isTitle(){
        return mIsTitle;
    }
    public void setTitle(boolean title){
        mIsTitle = title;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them; changing one side alone would
     * shift every later value.
     */
    protected Meme(Parcel in) {
        name = in.readString();
        mUrl = in.readString();
        mThumb = in.readString();
        mDownloadType = in.readInt();
        mIsMeme = in.readByte() != 0;
        mIsTitle = in.readByte() != 0;
        mRestId = in.readInt();
    }

    public static final Creator<Meme> CREATOR = new Creator<Meme>() {
        @Override
        public Meme createFromParcel(Parcel in) {
            return new Meme(in);
        }

        @Override
        public Meme[] newArray(int size) {
            return new Meme[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mUrl);
        dest.writeString(mThumb);
        dest.writeInt(mDownloadType);
        // Each boolean goes as a single byte, 1 for true, and is read back as true when non-zero.
        dest.writeByte((byte) (mIsMeme ? 1 : 0));
        dest.writeByte((byte) (mIsTitle ? 1 : 0));
        dest.writeInt(mRestId);
    }
}
