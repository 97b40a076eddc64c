/*
 * Drives a two-level picker: a group list held in patternAdapter and one child adapter per group
 * kept in adapters, which are swapped into a single RecyclerView. showPatterns loads frame or
 * collage groups and builds the child adapters. selectGroup maps group position p to
 * adapters.get(p - 1), with group 0 meaning no pattern, and the select* helpers then click an item
 * in the shown child; item clicks decode a resource or file into a Bitmap for ResultCallback. A
 * separate path, initPicker, ImageChooser, PickerCallback and loadBitmap, loads a user image into
 * currentBitmap and recycles the one it replaces.
 */
package com.fennolor.art.studio.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.frames.FrameLibrary;
import com.fennolor.art.studio.model.FrameOption;
import com.fennolor.art.studio.filter.decode.BitmapDecoder;
import com.fennolor.art.studio.share.picker.ImageChooser;

import java.io.File;
import java.util.ArrayList;

public class PatternController {
    // == adapters ==
    public PatternAdapter patternAdapter;
    /**
     * Child adapters, each one index below its group position; cleared and rebuilt by every
     * buildFrameAdapters or buildCollageAdapters call.
     */
    ArrayList<PatternBaseAdapter> adapters = new ArrayList<>();
    // == callback ==
    ResultCallback callback;
    // == view ==
    LinearLayout listLayout;
    LinearLayout hintLayout;
    RecyclerView recyclerView;
    Activity activity;
    // == picker ==
    ImageChooser imageChooser;
    ImageChooser.ImageChooserListener pickerCallback = new PickerCallback();
    // == bitmap ==
    public Bitmap currentBitmap;
    // == file path ==
    public static ArrayList<String> pathList = new ArrayList<>();

    public PatternController(FragmentActivity activity, ResultCallback callback,
                             LinearLayout hintLayout, LinearLayout listLayout,
                             RecyclerView patternRecycler, int width, int height) {
        this.callback = callback;
        this.hintLayout = hintLayout;
        this.listLayout = listLayout;
        this.recyclerView = patternRecycler;
        // pathList is static and shared by all instances; each construction replaces it with a new
        // empty list.
        pathList = new ArrayList<String>();
        this.activity = activity;
    }

    public static boolean isSupported(FragmentActivity activity) {
        // Always returns false, whatever activity is passed.
        return false;
    }

    //== pattern ==
    public void showPatterns(FragmentActivity activity, int selectedColor, int normalColor, boolean isFrame) {
        ArrayList<FrameOption> items;
        int layoutRes;
        // Frames and collage patterns differ in where the group list comes from and in the item
        // layout used.
        if (isFrame) {
            items = FrameLoader.loadFrames(activity);
            layoutRes = R.layout.item_frame_pattern;// item_frame_pattern
        } else {
            items = FrameLoader.loadPatterns(activity);
            layoutRes = R.layout.item_collage_pattern;
        }
        patternAdapter = new PatternAdapter(activity, items,
                new FramePatternListener(), selectedColor, normalColor, false, false, layoutRes);
        // Clears the highlight that would otherwise start on row 0.
        patternAdapter.reset();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (isFrame) {
            buildFrameAdapters(activity, selectedColor, normalColor);
        } else {
            // For collages the RecyclerView first shows a NonePatternAdapter, whose position
            // clicks go to onGroupSelected.
            recyclerView.setAdapter(new NonePatternAdapter(new PatternPositionListener(), selectedColor, normalColor));
            buildCollageAdapters(activity, selectedColor, normalColor);
        }
    }

    public void selectPattern(String patternName) {
        int position = patternAdapter.indexOf(patternName);
        // An unknown or empty name falls back to group 1. For example, indexOf returns -1, so
        // adapters.get(0) is shown and its first item is clicked.
        if (position < 0)
            position = 1;// select first group
        selectGroup(position);
        // Group 0 (no pattern) and the collage "none" list have no pattern to click.
        if (position > 0 && position - 1 < adapters.size() && adapters.get(position - 1) instanceof PatternAdapter)
            ((PatternAdapter) adapters.get(position - 1)).handleClick(0);
    }

    public void selectPosition(int groupPosition, int patternPosition) {
        // Only negative group positions are replaced; 0 still means no pattern.
        if (groupPosition < 0)
            groupPosition = 1;// select first group
        selectGroup(groupPosition);
        if (groupPosition > 0 && groupPosition - 1 < adapters.size() && adapters.get(groupPosition - 1) instanceof PatternAdapter) {
            ((PatternAdapter) adapters.get(groupPosition - 1)).handleClick(patternPosition);
            // Scrolls so the clicked pattern is visible; the RecyclerView must already have a
            // layout manager.
            recyclerView.getLayoutManager().scrollToPosition(patternPosition);
        }
    }

    public void selectPatternAt(String patternName, int index) {
        int position = patternAdapter.indexOf(patternName);
        if (position < 0)
            position = 1;// select first group
        // Same steps as selectPattern, but clicks and scrolls to the given index instead of the
        // first item.
        selectGroup(position);
        if (position > 0 && position - 1 < adapters.size() && adapters.get(position - 1) instanceof PatternAdapter) {
            ((PatternAdapter) adapters.get(position - 1)).handleClick(index);
            recyclerView.getLayoutManager().scrollToPosition(index);
        }
    }

    public void selectGroup(int position) {
        if (callback != null) {
            // Nothing happens without a callback. With one, onReset is always sent first, even
            // when the adapter list turns out to be empty.
            callback.onReset();
            // reset result && selected option
            if (position == 0) {// no pattern
                // Index -1 with a null bitmap tells the callback that no pattern is chosen.
                callback.onPatternSelected(-1, null);
            } else {
                // Beyond this point, position must lie in 1..adapters.size() for the position - 1
                // lookups.
                if (adapters == null || adapters.isEmpty()) return;
                // show list
                if (adapters.get(position - 1) != recyclerView.getAdapter()) {
                    // Swapping in a different adapter resets its selection, and the RecyclerView
                    // binds it fresh.
                    recyclerView.setAdapter(adapters.get(position - 1));
                    adapters.get(position - 1).reset();
                } else {
                    // When this adapter is already shown, the reset needs notifyDataSetChanged so
                    // the removed highlight is redrawn.
                    adapters.get(position - 1).reset();
                    adapters.get(position - 1).notifyDataSetChanged();
                }
                if (listLayout != null) {
                    listLayout.setVisibility(View.VISIBLE);
                }
                if (hintLayout != null) {
                    hintLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void buildFrameAdapters(final Activity activity, int selectedColor, int normalColor) {
        adapters.clear();
        // Walks the group list; only file-backed groups get an adapter in this loop.
        int size = patternAdapter.items.size();
        for (int i = 0; i < size; i++) {
            FrameOption item = patternAdapter.items.get(i);
            if (item.fromFile) {
                ArrayList<FrameOption> items = FrameLoader.listFrameFiles(item.path, item.getDisplayName());
                // A group folder with no frame files is deleted from disk instead of getting an
                // adapter.
                if (items == null || items.isEmpty()) {
                    MediaUtils.deleteFileAndFolder(new File(item.getFilePath()), item.path);
                } else {
                    adapters.add(new PatternAdapter(activity, items, new PatternAdapter.PatternListener() {
                        @Override
                        public void onPositionSelected(int index) {
                        }

                        @Override
                        public void onItemSelected(FrameOption item, int position) {
                            if (callback != null) {
                                // Decodes the clicked frame from its file or resource id and
                                // reports it with its position in the group.
                                Bitmap bitmap;
                                if (item.fromFile) {
                                    bitmap = BitmapFactory.decodeFile(item.path);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), item.id);
                                }
                                callback.onPatternSelected(position, bitmap);
                            }
                        }
                    }, selectedColor, normalColor, true, true, R.layout.item_frame_pattern));
                }
            }
        }
        // Built-in frames from FrameLibrary form one more group after the file-backed ones; each
        // item is marked not-from-file, so clicks decode its resource id.
        if (FrameLibrary.frames != null) {
            ArrayList<FrameOption> items = new ArrayList<>();
            for (StickerInfo frame : FrameLibrary.frames) {
                items.add(new FrameOption(frame.resId, "_default_frame", false));
            }
            adapters.add(new PatternAdapter(activity, items, new PatternAdapter.PatternListener() {
                @Override
                public void onPositionSelected(int position) {
                }

                @Override
                public void onItemSelected(FrameOption item, int position) {
                    if (callback != null) {
                        Bitmap bitmap;
                        if (item.fromFile) {
                            bitmap = BitmapFactory.decodeFile(item.path);
                        } else {
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), item.id);
                        }
                        callback.onPatternSelected(position, bitmap);
                    }
                }
            }, selectedColor, normalColor, true, true, R.layout.item_frame_pattern));
        }
        // The group list must hold exactly one more entry than adapters, to match the position - 1
        // lookup in selectGroup. For example, if a folder was deleted above and 4 groups now face
        // 2 adapters, the list is reloaded.
        if (patternAdapter.items.size() != adapters.size() + 1) {
            patternAdapter.setItems(FrameLoader.loadFrames(activity));
        }
    }

    private void buildCollageAdapters(final Activity activity, int selectedColor, int normalColor) {
        // One builtin group is added per row of patternDrawables, after the custom groups.
        int size = FrameLoader.patternDrawables.length;
        adapters.clear();
        // Slot 0 is a NonePatternAdapter, so group position 1 shows it.
        adapters.add(new NonePatternAdapter(new CollagePositionListener(), selectedColor, normalColor));
        //####### build custom pattern ########
        int customSize = patternAdapter.items.size();
        for (int i = 0; i < customSize; i++) {
            FrameOption item = patternAdapter.items.get(i);
            if (item.fromFile) {
                ArrayList<FrameOption> items = FrameLoader.listFrameFiles(item.path, item.getDisplayName());
                // Unlike frames, empty custom folders are skipped without being deleted.
                if (items != null && !items.isEmpty()) {
                    adapters.add(new PatternAdapter(activity, items, new PatternAdapter.PatternListener() {
                        @Override
                        public void onPositionSelected(int index) {

                        }

                        @Override
                        public void onItemSelected(FrameOption item, int position) {
                            if (callback != null) {
                                Bitmap bitmap;
                                if (item.fromFile) {
                                    bitmap = BitmapFactory.decodeFile(item.path);
                                } else {
                                    bitmap = BitmapFactory.decodeResource(activity.getResources(), item.id);
                                }
                                // Collage clicks always report index 0 along with the decoded
                                // bitmap.
                                callback.onPatternSelected(0, bitmap);
                            }
                        }
                    }, selectedColor, normalColor, true, true, R.layout.item_collage_pattern));
                }
            }
        }
        //####### builtin pattern ########
        for (int position = 0; position < size; position++) {
            ArrayList<FrameOption> items = new ArrayList<>();
            // Each resource id in the row becomes one FrameOption item.
            for (int item : FrameLoader.patternDrawables[position]) {
                items.add(new FrameOption(item));
            }
            adapters.add(new PatternAdapter(activity, items, new PatternAdapter.PatternListener() {
                @Override
                public void onPositionSelected(int position) {
                }

                @Override
                public void onItemSelected(FrameOption item, int position) {
                    Bitmap bitmap;
                    if (item.fromFile) {
                        bitmap = BitmapFactory.decodeFile(item.path);
                    } else {
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), item.id);
                    }
                    callback.onPatternSelected(0, bitmap);
                }
            }, selectedColor, normalColor, true, true, R.layout.item_collage_pattern));
        }
        // Same group-count check as for frames, reloading from loadPatterns when the counts
        // differ.
        if (patternAdapter.items.size() != adapters.size() + 1) {
            patternAdapter.setItems(FrameLoader.loadPatterns(activity));
        }
    }

    public void initPicker() {
        // == images ==
        if (activity != null) {
            // Does nothing without an activity, which leaves imageChooser null.
            imageChooser = new ImageChooser(activity);
            imageChooser.setListener(this.pickerCallback);
        }
    }

    //== image ==
    class PickerCallback implements ImageChooser.ImageChooserListener {
        @Override
        public void onImageSelected() {
            // == load image

            int size = 800;
            // Without an activity the limit stays at 800; otherwise MediaUtils derives it from the
            // device.
            if (activity != null)
                size = MediaUtils.calculateCacheLimit(activity, 1, 800.0F);
            // The decoded image replaces currentBitmap; a null result sends no notification.
            Bitmap loaded = loadBitmap(imageChooser.imagePath, size);
            if (loaded != null) {
                callback.onBitmapLoaded(loaded);// notify
            }
        }
    }

    private Bitmap loadBitmap(String path, int limit) {
        // Half the limit is passed to the decoder; a limit of 800 gives a maxSize of 400.
        int maxSize = limit / 2;
        Bitmap loaded = BitmapDecoder.decodeFile(path, maxSize);
        // A failed decode leaves currentBitmap as it was.
        if (loaded == null) {//bad decoding
            return null;
        }
        if (currentBitmap != null) {
            // The previous bitmap is recycled only once a new one replaces it.
            currentBitmap.recycle();
        }
        // Anyone still holding the previous bitmap must stop using it, since it was recycled
        // above.
        currentBitmap = loaded;
        return currentBitmap;
    }

    public void onActivityResult(int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. The chooser is created lazily, so a result can
        // be handled even if initPicker was not called earlier.
        if (resultCode == Activity.RESULT_OK) {
            if (imageChooser == null) {
                initPicker();
            }
            imageChooser.handleResult(data);
        }
    }

    /**
     * onPatternSelected receives -1 and null when group 0 is chosen; onGroupSelected receives
     * positions from the two position listeners below.
     */
    public interface ResultCallback {
        public void onReset();

        public void onBitmapLoaded(Bitmap loaded);

        public void onPatternSelected(int index, Bitmap bitmap);

        public void onGroupSelected(int index);
    }


    /**
     * Group-list listener: a group click selects that group through selectGroup, and item clicks
     * are ignored.
     */
    class FramePatternListener implements PatternAdapter.PatternListener {
        @Override
        public void onItemSelected(FrameOption item, int position) {
        }

        @Override
        public void onPositionSelected(int index) {
            selectGroup(index);
        }
    }

    /**
     * Forwards group positions to the callback as onGroupSelected and ignores item clicks.
     */
    class PatternPositionListener implements PatternAdapter.PatternListener {
        @Override
        public void onPositionSelected(int index) {
            if (callback != null) {
                callback.onGroupSelected(index);
            }
        }

        @Override
        public void onItemSelected(FrameOption item, int position) {
        }
    }

    /**
     * Same forwarding as PatternPositionListener; used by the NonePatternAdapter kept in adapters
     * slot 0.
     */
    class CollagePositionListener implements PatternAdapter.PatternListener {
        @Override
        public void onPositionSelected(int index) {
            if (callback != null) {
                callback.onGroupSelected(index);
            }
        }

        @Override
        public void onItemSelected(FrameOption item, int position) {
        }
    }
}
