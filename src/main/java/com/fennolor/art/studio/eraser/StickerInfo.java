/*
 * Describes one sticker entry, either a drawable resource id or an entry with icon and download
 * URLs, and carries it between Android components as a Parcelable. The constructors tell entries
 * apart by kind: 0 for a resource id, 1 for one with a local title and order, 2 for one with a
 * plain title. thumbUrl serves as the sort key for compareTo, and downloadUrl is searched for the
 * premium marker.
 */
package com.fennolor.art.studio.eraser;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Comparable is raw, so compareTo casts its argument and throws ClassCastException for anything
 * that is not a StickerInfo.
 */
public class StickerInfo implements Parcelable, Comparable {
    String stickerId;
    private int kind;
    boolean isBundled = false;
    public String title;
    public int resId;
    public String titleLocal;
    private String iconUrl;
    private String thumbUrl;
    private String downloadUrl;
    private boolean locked;
    private int order;
    /**
     * Case-sensitive marker that isPremium looks for inside downloadUrl. Being a constant, it is
     * not parcelled.
     */
    private final String premiumTag = "Premium";
    private String tag;

    @Override
    public int compareTo(Object another) {
        return compareByThumbUrl((StickerInfo) another);
    }

    /**
     * Only resId is set here, so thumbUrl and downloadUrl stay null. Sorting such an object fails,
     * and so does isPremium.
     */
    public StickerInfo(int resId) {
        this.resId = resId;
        isBundled = false;
        kind = 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * needs the same change in both places, or every later value is read from the wrong slot.
     */
    protected StickerInfo(Parcel in) {
        stickerId = in.readString();
        isBundled = in.readByte() != 0;
        title = in.readString();
        resId = in.readInt();
        titleLocal = in.readString();
        thumbUrl = in.readString();
        kind = in.readInt();
        iconUrl = in.readString();
        downloadUrl = in.readString();
        locked = in.readByte() != 0;
        order = in.readInt();
        tag = in.readString();
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stickerId);
        // Booleans go out as a single byte, 1 or 0, which the parcel constructor turns back with a
        // test against 0.
        dest.writeByte((byte) (isBundled ? 1 : 0));
        dest.writeString(title);
        dest.writeInt(resId);
        dest.writeString(titleLocal);
        dest.writeString(thumbUrl);
        dest.writeInt(kind);
        dest.writeString(iconUrl);
        dest.writeString(downloadUrl);
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeInt(order);
        dest.writeString(tag);
    }

    /**
     * The category id is stored in thumbUrl, so entries built this way sort by category id.
     */
    public StickerInfo(String displayName, String iconUrl, String catId, String downloadUrl) {
        title = displayName;
        isBundled = true;
        thumbUrl = catId;
        kind = 2;
        this.downloadUrl = downloadUrl;
        this.iconUrl = iconUrl;
    }

    /**
     * The folder name is stored in thumbUrl, and the display name goes to titleLocal rather than
     * title.
     */
    public StickerInfo(String displayName, String iconUrl, String foldername, String downloadUrl, int order) {
        titleLocal = displayName;
        isBundled = true;
        thumbUrl = foldername;
        kind = 1;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.order = order;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTitleLocal() {
        return titleLocal;
    }

    public void setTitleLocal(String titleLocal) {
        this.titleLocal = titleLocal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Throws when either thumbUrl is null, for example when the object was built with only a resId.
     */
    public int compareByThumbUrl(StickerInfo another) {
        // String.compareTo is lexicographic and case-sensitive, so a thumbUrl of "Zoo" sorts
        // before "apple".
        return getThumbUrl().compareTo(another.getThumbUrl());
    }

    public boolean isPremium() {
        // True when downloadUrl contains "Premium" anywhere. For example, ".../Premium/pack.zip"
        // gives true and ".../premium/pack.zip" gives false.
        return getDownloadUrl().contains(premiumTag);
    }

}
