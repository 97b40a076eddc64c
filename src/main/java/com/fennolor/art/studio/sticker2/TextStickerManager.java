/*
 * Adds text stickers to a container ViewGroup as StickerContainer views and runs the
 * TextEditorFragment that creates or edits them. A new text (showTextEditor) and a placed sticker
 * reporting a selection both go through showEditor, which first closes any open editor, then adds
 * a fresh one under a fixed tag. When the editor hands the data back, the view holding that same
 * object is redrawn, or a new view is added when none holds it. The container's children are the
 * only record of placed stickers: findView, saveState and clearSelection all walk them. saveState
 * and restoreState round-trip the data through a Bundle, and restoreState reloads fonts, since a
 * parcel carries only the font path.
 */
package com.fennolor.art.studio.sticker2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import cas.man.suit.photo.editor.R;

import java.util.ArrayList;

/**
 * Puts text stickers (StickerContainer views) into the sticker container and opens the text
 * editor (TextEditorFragment) in the fragment container whose id the editor passes.
 */
public class TextStickerManager {
    /**
     * The one tag under which showEditor adds the editor and dismissEditor finds it again; no
     * reference to the fragment is kept.
     */
    private static final String EDITOR_TAG = "text_editor_fragment";
    /**
     * Bundle key used by saveState and restoreState whenever they are handed a null key.
     */
    private static final String STATE_KEY = "text_sticker_list";

    /** After recreation the editor no longer knows its sticker, so an editor left open is closed. */
    public void restoreTextFragment(FragmentActivity activity, ViewGroup container, int containerId) {
        dismissEditor(activity);
    }

    /** x below 0 centres the text on the container's width; y is its first baseline. */
    public void addText(FragmentActivity activity, ViewGroup container, TextStickerData data, int containerId,
                        float x, float y) {
        // The position is stored on the data itself, so it is written to the parcel with the
        // sticker and comes back with it in restoreState.
        data.x = x;
        data.y = y;
        addView(activity, container, data, containerId);
    }

    private void addView(final FragmentActivity activity, final ViewGroup container, TextStickerData data,
                         final int containerId) {
        // Both handle icons are decoded again for every sticker added, including each one restored
        // by restoreState.
        Bitmap removeIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.remove_text);
        Bitmap scaleIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.scale_text);
        StickerContainer view = new StickerContainer(activity, data, removeIcon, scaleIcon);
        view.setStickerContainerListener(new StickerContainer.StickerContainerListener() {
            @Override
            public void onStickerMoved(StickerData stickerData) {
            }

            @Override
            public void onStickerTapped(DecorateView stickerView) {
                // bringToFront moves the view to the end of the container's children, so it draws
                // above the others and is also saved last by saveState.
                stickerView.bringToFront();
            }
        });
        view.setSelectionListener(new SelectionListener() {
            @Override
            public void onSelected(TextStickerData selected) {
                // The editor is opened on the very object the view holds, which is how the
                // editor's callback later finds and redraws this view.
                showEditor(activity, container, containerId, selected);
            }
        });
        container.addView(view);
    }

    /** Opens the editor for a new text, placed in the middle of the container once done. */
    public void showTextEditor(FragmentActivity activity, ViewGroup container, int containerId) {
        // getDimension returns pixels, so the new text's size is the resource's value already
        // scaled for the screen.
        showEditor(activity, container, containerId,
                new TextStickerData(activity.getResources().getDimension(R.dimen.frame_make_meme)));
    }

    private void showEditor(final FragmentActivity activity, final ViewGroup container, final int containerId,
                            TextStickerData data) {
        // Closing first keeps a single editor under EDITOR_TAG, which is the only one
        // findFragmentByTag can then find and remove.
        dismissEditor(activity);
        TextEditorFragment editor = new TextEditorFragment();
        editor.setText(data, new SelectionListener() {
            @Override
            public void onSelected(TextStickerData edited) {
                dismissEditor(activity);
                // findView matches by reference, so an edit updates the existing view only if the
                // editor hands back the same object it was given; any other object is added as a
                // new sticker.
                StickerContainer view = findView(container, edited);
                // A new text gets x = -1, so drawText centres it across the width, and its first
                // baseline at half the container's height; a 1000 px tall container puts it at
                // 500.
                if (view == null)
                    addText(activity, container, edited, containerId, -1, container.getHeight() / 2f);
                else
                    view.invalidate();
            }
        });
        // commitAllowingStateLoss does not throw when the activity's state is already saved; the
        // change may then be lost if the activity is recreated.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, editor, EDITOR_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Linear scan over the container's children; returns null when no StickerContainer holds this
     * exact object.
     */
    private static StickerContainer findView(ViewGroup container, TextStickerData data) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerContainer && ((StickerContainer) child).getTextData() == data)
                return (StickerContainer) child;
        }
        return null;
    }

    /** A null key stores under the manager's own key. */
    public void saveState(Bundle outState, ViewGroup container, String key) {
        // Only StickerContainer children are kept, in child order, which is their drawing order;
        // other views in the container are skipped.
        ArrayList<TextStickerData> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerContainer)
                texts.add(((StickerContainer) child).getTextData());
        }
        // restoreState must be given the same key, or null for both.
        outState.putParcelableArrayList(key == null ? STATE_KEY : key, texts);
    }

    public void restoreState(FragmentActivity activity, Bundle savedState, ViewGroup container, int containerId,
                             String key) {
        if (savedState == null)
            return;
        // A key with nothing stored under it yields null, and nothing is added.
        ArrayList<TextStickerData> texts = savedState.getParcelableArrayList(key == null ? STATE_KEY : key);
        if (texts == null)
            return;
        for (TextStickerData data : texts) {
            // setFont receives the path read from the parcel, stores it again and sets the
            // typeface only if FontCache returns one; a null path leaves the parcelled paint as it
            // is.
            if (data.fontPath != null)
                data.setFont(data.fontPath, activity);
            // Views are added in saved order, so restored stickers keep the stacking they had.
            addView(activity, container, data, containerId);
        }
    }

    /** Back closes an open text editor without applying it. */
    public boolean handleBackPressed(FragmentActivity activity) {
        return dismissEditor(activity);
    }

    public boolean dismissEditor(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment editor = manager.findFragmentByTag(EDITOR_TAG);
        // isRemoving catches an editor whose removal is already pending, so a second dismiss
        // before the transaction runs returns false instead of removing it twice.
        if (editor == null || editor.isRemoving())
            return false;
        manager.beginTransaction().remove(editor).commitAllowingStateLoss();
        return true;
    }

    /** Deselects every sticker in the container; true if a text sticker was selected. */
    public static boolean clearSelection(ViewGroup container) {
        // Selection is cleared on every DecorateView child, while the result counts only
        // StickerContainer children that were selected.
        boolean cleared = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof StickerContainer && ((StickerContainer) child).isDecorateViewSelected())
                cleared = true;
            if (child instanceof DecorateView)
                ((DecorateView) child).setDecorateViewSelected(false);
        }
        return cleared;
    }

    /** Draws the text's lines in text space; the canvas's matrix places them. */
    public static void drawText(Canvas canvas, TextStickerData data, int screenWidth) {
        // With data.x = -1 and a screen 1080 wide, x is 540; the paint's CENTER alignment centres
        // each line on it.
        float x = data.x < 0 ? screenWidth / 2f : data.x;
        // split drops trailing empty strings, so trailing newlines add no lines, while an empty
        // text still gives one empty line.
        String[] lines = data.text.split("\n");
        float spacing = data.textPaint.getFontSpacing();
        // Line i sits i font spacings below y: with y = 500 and a spacing of 60, the third line's
        // baseline is at 620.
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], x, data.y + i * spacing, data.textPaint);
    }
}
