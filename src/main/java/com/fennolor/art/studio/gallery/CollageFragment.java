/*
 * Lets the user pick up to MAX_PHOTOS photos from MediaStore albums and hands them on as id and
 * orientation arrays. loadAlbums fills albums, one ImageGroup per bucket, and albumItems, one
 * cover per album in the same order. showAlbum points the grid at either list, and openAlbum
 * records which one shows, so a grid tap either opens an album or adds a photo. Picks live in two
 * parallel lists that stay index-aligned with the preview strip's children, and each change ends
 * in refreshSelection and updateViews. Setters may run before onCreateView because updateViews
 * returns while gridView is null.
 */
package com.fennolor.art.studio.gallery;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.model.ImageGroup;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.share.ImageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker for the collage: MediaStore albums (one per bucket), then the album's photos in a
 * grid. A photo may be picked more than once; each pick is one collage cell.
 */
public class CollageFragment extends Fragment {

    /** The collage kinds; the kind decides the isScrapBook and isShape flags of the listener. */
    public static final int LAYOUT_GRID = 0;
    public static final int LAYOUT_SCRAPBOOK = 1;
    public static final int LAYOUT_SHAPE = 2;
    public static final int DEFAULT_LAYOUT = LAYOUT_GRID;
    /** A scrapbook places its photos at CollageItem.INITIAL_ROTATIONS, which holds nine angles. */
    public static final int MAX_PHOTOS = 9;

    public interface GalleryListener {
        void onPhotosSelected(long[] ids, int[] orientations, boolean isScrapBook, boolean isShape);

        void onClose();
    }

    /**
     * May stay null; deliver and close check it before calling.
     */
    GalleryListener listener;
    boolean singleSelect = false;
    boolean allowEdit = true;
    boolean showPreview = true;
    /**
     * Also indexes kindButtons, whose order (grid, scrapbook, shape) matches the values 0, 1 and 2
     * of the LAYOUT constants.
     */
    int layout = DEFAULT_LAYOUT;

    /** One group per bucket: bucket id, title = name, ids, orientations. */
    List<ImageGroup> albums = new ArrayList<>();
    /**
     * Same order as albums, so a grid position in the album list is also an index into albums.
     */
    List<ImageItem> albumItems = new ArrayList<>();
    /** -1 while the album list shows. */
    int openAlbum = -1;
    /**
     * Entry i here, entry i of selectedOrientations and child i of previewList describe one pick.
     * The same id may appear more than once.
     */
    final ArrayList<Long> selectedIds = new ArrayList<>();
    final ArrayList<Integer> selectedOrientations = new ArrayList<>();

    GridView gridView;
    TextView titleView;
    Button doneButton;
    View previewScroll;
    LinearLayout previewList;
    View kindBar;
    Button[] kindButtons;

    public void setListener(GalleryListener listener) {
        this.listener = listener;
    }

    /** One tap on a photo hands it on at once. */
    public void setSingleSelect(boolean singleSelect) {
        // Before onCreateView, updateViews returns at once, so the flag takes effect on the first
        // showAlbum.
        this.singleSelect = singleSelect;
        updateViews();
    }

    /** A tap on a chosen photo in the preview strip takes it out of the selection. */
    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    /** Shows the strip of chosen photos. */
    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        updateViews();
    }

    /** The collage kind: LAYOUT_GRID, LAYOUT_SCRAPBOOK or LAYOUT_SHAPE. */
    public void setLayout(int layout) {
        this.layout = layout;
        updateViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collage_gallery, container, false);
        gridView = view.findViewById(R.id.grv_gallery);
        titleView = view.findViewById(R.id.txt_gallery_title);
        doneButton = view.findViewById(R.id.btn_gallery_done);
        previewScroll = view.findViewById(R.id.hsv_gallery_selected);
        previewList = view.findViewById(R.id.ll_gallery_selected);
        kindBar = view.findViewById(R.id.ll_gallery_kind);
        kindButtons = new Button[]{(Button) view.findViewById(R.id.btn_gallery_grid),
                (Button) view.findViewById(R.id.btn_gallery_scrapbook),
                (Button) view.findViewById(R.id.btn_gallery_shape)};
        for (int i = 0; i < kindButtons.length; i++) {
            // A final copy of i is needed for the anonymous listener to capture.
            final int kind = i;
            kindButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLayout(kind);
                }
            });
        }
        view.findViewById(R.id.btn_gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The same position means an album index in the list view and a photo index inside
                // an open album.
                if (openAlbum < 0) {
                    showAlbum(position);
                } else {
                    addPhoto(position);
                }
            }
        });
        // Albums are loaded before showAlbum(-1) sets the adapter, and that call also runs
        // updateViews now that the views exist.
        loadAlbums();
        showAlbum(-1);
        return view;
    }

    /** Shown again by FragmentNavigator: the albums may hold new photos since. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // gridView is null until onCreateView, so nothing reloads before the view exists. The
        // selection lists are kept across the reload.
        if (!hidden && gridView != null) {
            loadAlbums();
            showAlbum(-1);
        }
    }

    /** Groups the MediaStore images by bucket, newest first; a bucket's newest photo is its cover. */
    void loadAlbums() {
        // Both lists are cleared so a reload does not append duplicates.
        albums.clear();
        albumItems.clear();
        Activity activity = getActivity();
        // The column order here fixes the cursor indices 0 to 3 read below.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.ORIENTATION};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves both lists empty, so the grid shows no albums.
        if (cursor == null) {
            return;
        }
        // bucketIds parallels albums and maps a bucket to its album index. For example, rows in
        // buckets A, B, A give albums [A, B], with A holding two ids.
        List<Long> bucketIds = new ArrayList<>();
        while (cursor.moveToNext()) {
            long bucketId = cursor.getLong(1);
            int index = bucketIds.indexOf(bucketId);
            if (index < 0) {
                ImageGroup album = new ImageGroup();
                // The long bucket id is narrowed to int for ImageGroup.
                album.setBucketId((int) bucketId);
                album.setTitle(cursor.getString(2));
                // Rows come newest first (DATE_MODIFIED DESC), so the first row seen for a bucket
                // becomes its cover.
                album.setCoverId(cursor.getLong(0));
                albums.add(album);
                bucketIds.add(bucketId);
                index = albums.size() - 1;
            }
            albums.get(index).getIds().add(cursor.getLong(0));
            albums.get(index).getOrientations().add(cursor.getInt(3));
        }
        cursor.close();
        for (ImageGroup album : albums) {
            List<ImageItem> photos = new ArrayList<>();
            for (int i = 0; i < album.getIds().size(); i++) {
                photos.add(new ImageItem(activity, "", 0, true, album.getIds().get(i), album.getOrientations().get(i)));
            }
            album.setItems(photos);
            // Every album got at least one row, so index 0 exists and is the cover's orientation,
            // since the cover id was added first.
            albumItems.add(new ImageItem(activity, album.getTitle(), photos.size(), true, album.getCoverId(),
                    album.getOrientations().get(0)));
        }
    }

    /** -1 shows the album list. */
    void showAlbum(int album) {
        // openAlbum is set before updateViews so the title shows the album name.
        openAlbum = album;
        List<ImageItem> items = album < 0 ? albumItems : albums.get(album).getItems();
        gridView.setAdapter(new GalleryAdapter(getActivity(), items, gridView));
        updateViews();
    }

    void addPhoto(int position) {
        // In single-select mode deliver empties the list on each pick, so this limit never blocks
        // a tap there.
        if (selectedIds.size() >= MAX_PHOTOS) {
            Toast.makeText(getActivity(), getString(R.string.collage_max_photos, MAX_PHOTOS), Toast.LENGTH_SHORT).show();
            return;
        }
        // openAlbum is at least 0 here because the grid only calls addPhoto while an album is
        // open.
        ImageGroup album = albums.get(openAlbum);
        selectedIds.add(album.getIds().get(position));
        selectedOrientations.add(album.getOrientations().get(position));
        // A single-select pick is handed on at once, with no thumbnail and no count update.
        if (singleSelect) {
            deliver();
            return;
        }
        ImageView thumb = new ImageView(getActivity());
        int size = getResources().getDimensionPixelSize(R.dimen.collage_preview_size);
        thumb.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setImageBitmap(ImageUtils.loadThumbnail(getActivity(), album.getIds().get(position),
                album.getOrientations().get(position)));
        thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowEdit) {
                    // The index is found at tap time rather than captured, because earlier
                    // removals shift the strip's children.
                    removePhoto(previewList.indexOfChild(v));
                }
            }
        });
        previewList.addView(thumb);
        refreshSelection();
    }

    void removePhoto(int index) {
        // An int argument selects ArrayList.remove(int index), not remove(Object), so this drops
        // the entry at that position.
        selectedIds.remove(index);
        selectedOrientations.remove(index);
        previewList.removeViewAt(index);
        refreshSelection();
    }

    /** Each photo cell shows how often it was picked. */
    void refreshSelection() {
        // Pick counts exist only for the open album's photos; the album list shows none.
        if (openAlbum >= 0) {
            ImageGroup album = albums.get(openAlbum);
            for (int i = 0; i < album.getItems().size(); i++) {
                int count = 0;
                for (Long id : selectedIds) {
                    // The count is how often the id appears, so a photo picked twice shows 2.
                    if (id.equals(album.getIds().get(i))) {
                        count++;
                    }
                }
                album.getItems().get(i).setSelection(count);
            }
            ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
        }
        updateViews();
    }

    void updateViews() {
        if (gridView == null) {
            return;
        }
        // For example, three picks inside an album named Camera give "Camera (3)".
        String title = openAlbum < 0 ? getString(R.string.gallery_albums) : albums.get(openAlbum).getTitle();
        if (!singleSelect && !selectedIds.isEmpty()) {
            title += " (" + selectedIds.size() + ")";
        }
        titleView.setText(title);
        doneButton.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
        // Done stays disabled until at least one photo is picked.
        doneButton.setEnabled(!selectedIds.isEmpty());
        previewScroll.setVisibility(showPreview && !singleSelect ? View.VISIBLE : View.GONE);
        kindBar.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
        for (int i = 0; i < kindButtons.length; i++) {
            kindButtons[i].setSelected(i == layout);
            kindButtons[i].setBackgroundResource(i == layout ? R.color.red_main : R.color.transparent);
        }
    }

    void deliver() {
        // An empty selection sends nothing to the listener.
        if (selectedIds.isEmpty()) {
            return;
        }
        long[] ids = new long[selectedIds.size()];
        int[] orientations = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = selectedIds.get(i);
            orientations[i] = selectedOrientations.get(i);
        }
        // The arrays already hold copies, so the selection is cleared before the listener runs and
        // the picker starts empty next time.
        clearSelection();
        if (listener != null) {
            listener.onPhotosSelected(ids, orientations, layout == LAYOUT_SCRAPBOOK, layout == LAYOUT_SHAPE);
        }
    }

    void clearSelection() {
        selectedIds.clear();
        selectedOrientations.clear();
        // previewList is null before onCreateView, when clearSelection can run from close.
        if (previewList != null) {
            previewList.removeAllViews();
        }
        refreshSelection();
    }

    /** From an album back to the album list, from the list out of the picker. */
    void back() {
        if (openAlbum >= 0) {
            showAlbum(-1);
        } else {
            close();
        }
    }

    /** Drops the selection and tells the listener, which hides the picker. */
    public void close() {
        clearSelection();
        // Returns to the album list so the picker opens there next time.
        if (gridView != null && openAlbum >= 0) {
            showAlbum(-1);
        }
        if (listener != null) {
            listener.onClose();
        }
    }
}
