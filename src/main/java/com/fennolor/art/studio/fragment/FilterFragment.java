/*
 * Keeps the user's texture and overlay choices in a parcelable parameter set, shows them in two
 * horizontal picker lists, and renders them onto a copy of a source bitmap in a background task.
 * The list listeners write indices into effectParams and call startRender. EffectTask copies
 * sourceBitmap into renderedBitmap, blends the overlay, draws the texture over it, and hands the
 * result to resultListener. Panel actions other than cancel first copy effectParams into
 * defaultParams, so cancel and back can restore that copy. setSourceBitmap and setResultListener
 * must be called before a render, and the views and adapters exist only after onActivityCreated.
 */
package com.fennolor.art.studio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import cas.man.suit.photo.editor.R;
import com.fennolor.art.studio.loader.BackgroundTask;

public class FilterFragment extends Fragment {

    /**
     * Created lazily by EffectTask.onPreExecute and dismissed when a render finishes and in
     * onPause; onCreate clears it so each new instance builds its own dialog.
     */
    public ProgressDialog progressDialog;

    /**
     * Receives renderedBitmap when an EffectTask finishes while the fragment is attached or
     * forceRender is set.
     */
    public interface FilterBitmapCallback {
        void onRender(Bitmap resultBitmap);
    }

    /**
     * Loaded in onActivityCreated; selectTab pairs them so moving to a higher flipper child slides
     * in from the right and moving to a lower one slides in from the left.
     */
    private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;

    /**
     * When true, onCreate initialises the shared EffectResources tables for the host activity
     * before any adapter is built.
     */
    static boolean pendingResourceInit;
    FilterBitmapCallback resultListener;
    Activity activity;
    Context context;
    ViewFlipper controlFlipper;
    TextView currentLabel;
    Button filterButtons[];
    /**
     * Copy of effectParams taken by onControlSelected and applyFilterChange; commitChanges copies
     * it back to undo later edits.
     */
    com.fennolor.art.studio.share.FilterParams defaultParams = new com.fennolor.art.studio.share.FilterParams();
    /**
     * Current texture and overlay indices; written by the adapter selection listeners and read by
     * EffectTask.applyEffect at render time.
     */
    public com.fennolor.art.studio.share.FilterParams effectParams;
    com.fennolor.art.studio.sticker.FilterAdapter textureAdapter;
    com.fennolor.art.studio.sticker.FilterAdapter overlayAdapter;

    /**
     * Tab that onActivityCreated passes to selectTab; with 0 it shows flipper child 0 and the
     * light button's label.
     */
    int selectedTab = 0;

    /**
     * Told by notifyChange when a locked item is clicked.
     */
    com.fennolor.art.studio.share.EffectResources.EffectChangeListener effectListener;
    /**
     * effectLoader and effectSaver, when set, each run once at the end of onActivityCreated,
     * loader first.
     */
    com.fennolor.art.studio.share.EffectResources.EffectLoader effectLoader;
    com.fennolor.art.studio.share.EffectResources.EffectSaver effectSaver;
    /**
     * True until onActivityCreated finishes, so the initial selectTab call does not reach
     * filterSelectListener.
     */
    private boolean initializing = true;
    /**
     * Passed unchanged to both FilterAdapter instances.
     */
    private int maxSelectable = 1000;

    /**
     * Used only by blendOverlay: applyAlpha sets its alpha, so the seek bar fades the overlay but
     * not the texture, and each blend replaces its transfer mode.
     */
    private Paint filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Bitmap previewBitmap;
    /**
     * Mutable ARGB_8888 copy of sourceBitmap that EffectTask draws into and reuses across renders;
     * null makes the next render create a fresh copy at the source size.
     */
    Bitmap renderedBitmap;
    private Bitmap sourceBitmap;

    /**
     * Built by initPaints; each call replaces both.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;

    /**
     * Lets the first tap on the light button pick overlay 1 and render; later taps only switch
     * tabs.
     */
    private boolean firstLightSelect = true;

    int thumbSize;
    /**
     * Chooses how blendOverlay scales the overlay: true stretches each axis to the target, false
     * scales uniformly and crops; the style button shows Fit or Scale to match.
     */
    private boolean fitToScreen;

    private ViewSwitcher viewSwitcher;
    private RelativeLayout changeStyleLayout;
    private Button changeStyleButton;

    /**
     * When useFrameResource is true, applyEffect loads the overlay from overlayResourceId instead
     * of from effectParams.overlayIndex.
     */
    private boolean useFrameResource;
    private int overlayResourceId;
    FullFilterFragment.FilterSelectListener filterSelectListener;
    FullFilterFragment.FilterTag panelListener;

    /**
     * Lets drawTexture and EffectTask render and deliver a result while the fragment is not added.
     */
    private boolean forceRender;

    /**
     * True from onPreExecute until the task ends or leaves doInBackground early.
     */
    boolean rendering = false;
    /**
     * Source size, which loadTexture and loadResourceBitmap use to rotate a decoded bitmap to the
     * same orientation.
     */
    int imageWidth, imageHeight;
    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    private boolean navigationVisible;

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void setForceRender(final boolean force) {
        forceRender = force;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.context = activity;
        // This fresh parameter set survives only if onActivityCreated finds neither a saved state
        // nor arguments; otherwise it is replaced.
        effectParams = new com.fennolor.art.studio.share.FilterParams();
    }

    /**
     * Empty hook called by refresh and resetFilters before the adapters are resynced.
     */
    void onStateChanged() {

    }

    public void setResultListener(FilterBitmapCallback resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * EffectTask reads both fields when it renders, so a change shows from the next render on.
     */
    public void setOverlayResource(boolean loadResource, int resourceId) {
        useFrameResource = loadResource;
        overlayResourceId = resourceId;
    }

    public void setPanelListener(FullFilterFragment.FilterTag listener) {
        this.panelListener = listener;
    }

    public void setFilterSelectListener(FullFilterFragment.FilterSelectListener filterSelectListener) {
        this.filterSelectListener = filterSelectListener;
    }

    public void setNavigationVisible(final boolean navigation) {
        navigationVisible = navigation;
    }

    /**
     * Returns true when the back press closed the control panel, and false when the caller should
     * handle it.
     */
    public boolean handleBackPressed() {
        if (closePanel())
            return true;

        return false;
    }

    public boolean closePanel() {
        // Child 0 is the control panel that selectTab shows and child 1 the combined panel; only
        // an open control panel is closed, and its unapplied edits are reverted first.
        if (viewSwitcher.getDisplayedChild() != 0) {
            return false;
        }

        commitChanges();
        viewSwitcher.setDisplayedChild(1);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (pendingResourceInit) {
            com.fennolor.art.studio.share.EffectResources.init(getActivity());
        }

        progressDialog = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onActivityCreated() reads back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thumbSize = (int) getResources().getDimension(R.dimen.thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);

        // The navigation row is shown only when setNavigationVisible(true) ran before this point.
        LinearLayout navPanel = view.findViewById(R.id.ll_fragment_effect_navigation);
        if (navigationVisible)
            navPanel.setVisibility(View.VISIBLE);
        else
            navPanel.setVisibility(View.GONE);

        changeStyleButton = view.findViewById(R.id.btn_filter_change_style);
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);

        SeekBar seekBar = view.findViewById(R.id.skb_filter_transparent);
        com.fennolor.art.studio.data.MediaUtils.tintSeekBar(activity, seekBar);
        SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Alpha is applied only when the drag ends, so each gesture causes one render
                // rather than one per progress step.
                applyAlpha(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        };

        seekBar.setOnSeekBarChangeListener(seekBarListener);

        // Button text follows the fitToScreen value this instance already holds: Fit when
        // stretching, Scale when cropping.
        if (fitToScreen)
            changeStyleButton.setText("Fit");
        else
            changeStyleButton.setText("Scale");

        return view;
    }

    /**
     * Sets the overlay paint's alpha, which Paint takes on a 0 to 255 scale, and renders again.
     */
    public void applyAlpha(final int opacity) {
        filterPaint.setAlpha(opacity);
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restore last effect parameters or create an initial one
        if (savedInstanceState != null)
            effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        else if (getArguments() != null)
            effectParams = getArguments().getParcelable(getString(R.string.effect_parameter_bundle_name));

        // A saved state or argument bundle without the key yields null, which falls back to
        // default parameters.
        if (effectParams == null)
            effectParams = new com.fennolor.art.studio.share.FilterParams();

        context = getActivity();
        activity = getActivity();

        // Rebuilds the static sepia and grayscale paints.
        initPaints();

        // Needs getView() and the restored effectParams, so it must follow both.
        setupRecyclers();

        viewSwitcher = getView().findViewById(R.id.viewswitcher);
        controlFlipper = getView().findViewById(R.id.control_container);

        slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
        slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);

        currentLabel = getView().findViewById(R.id.lib_current_adjustmen_label);

        // selectTab shows the control panel and needs viewSwitcher, controlFlipper and
        // currentLabel, so it runs after they are found; the next line switches back to the
        // combined panel.
        selectTab(selectedTab);
        viewSwitcher.setDisplayedChild(1);
        updateLabel(selectedTab);

        if (effectLoader != null) {
            effectLoader.load();
        }
        if (effectSaver != null) {
            effectSaver.save();
        }
        initializing = false;
    }

    private void setupRecyclers() {
        // Each adapter gets its icon ids, click listener, normal and selected colours, the
        // selection cap, and a locked flag that is true while EffectResources.unlocked is false;
        // that flag is read once, here.
        textureAdapter = new com.fennolor.art.studio.sticker.FilterAdapter(com.fennolor.art.studio.share.EffectResources.textureIconIds, new TextureClickListener(), R.color.white_fa, R.color.red_main, maxSelectable, !com.fennolor.art.studio.share.EffectResources.unlocked);
        textureAdapter.setOnSelectionListener(new TextureSelectListener());

        overlayAdapter = new com.fennolor.art.studio.sticker.FilterAdapter(com.fennolor.art.studio.share.EffectResources.overlayIconIds, new OverlayClickListener(), R.color.white_fa, R.color.red_main, maxSelectable, !com.fennolor.art.studio.share.EffectResources.unlocked);
        overlayAdapter.setOnSelectionListener(new OverlaySelectListener());

        RecyclerView listTexture4Effects = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager texturelayoutManager = new LinearLayoutManager(context);
        texturelayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listTexture4Effects.setLayoutManager(texturelayoutManager);
        listTexture4Effects.setAdapter(textureAdapter);
        listTexture4Effects.setItemAnimator(new DefaultItemAnimator());

        RecyclerView listOverlay4Effects = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlaylayoutManager = new LinearLayoutManager(context);
        overlaylayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listOverlay4Effects.setLayoutManager(overlaylayoutManager);
        listOverlay4Effects.setAdapter(overlayAdapter);
        listOverlay4Effects.setItemAnimator(new DefaultItemAnimator());

        // Highlights the indices restored from the bundle, the arguments or the defaults.
        textureAdapter.selectPosition(effectParams.textureIndex);
        overlayAdapter.selectPosition(effectParams.overlayIndex);
    }

    public void setSourceBitmap(Bitmap source) {
        // A null source throws here. renderedBitmap is dropped so the next render copies the new
        // source at its own size.
        sourceBitmap = source;
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        renderedBitmap = null;
    }

    public void replacePreview(final Bitmap bitmap) {

        setSourceBitmap(bitmap);

        // Recycles the old preview only if it is still alive, then clears the reference.
        if (previewBitmap != null && !previewBitmap.isRecycled())
            previewBitmap.recycle();

        previewBitmap = null;

    }


    class TextureSelectListener implements com.fennolor.art.studio.sticker.FilterAdapter.OnFilterSelectedListener {
        @Override
        public void onFilterSelected(int position) {
            // Records the position without rendering; rendering waits for the click listener.
            effectParams.textureIndex = position;
        }
    }

    class TextureClickListener implements com.fennolor.art.studio.sticker.FilterAdapter.OnFilterClickListener {
        @Override
        public void onFilterClick(int position) {
            // While locked, positions above premiumStartIndex only notify effectListener and
            // render nothing, and premiumStartIndex itself counts as free; otherwise both
            // adapters' selections are read and rendered.
            if (!com.fennolor.art.studio.share.EffectResources.unlocked && position > textureAdapter.premiumStartIndex)
                notifyChange();
            else
                readAdapterSelection();
        }
    }

    class OverlaySelectListener implements com.fennolor.art.studio.sticker.FilterAdapter.OnFilterSelectedListener {
        @Override
        public void onFilterSelected(int position) {
            effectParams.overlayIndex = position;
        }
    }

    class OverlayClickListener implements com.fennolor.art.studio.sticker.FilterAdapter.OnFilterClickListener {
        @Override
        public void onFilterClick(int position) {
            // Same lock rule as the texture list, checked against the overlay adapter.
            if (!com.fennolor.art.studio.share.EffectResources.unlocked && position > overlayAdapter.premiumStartIndex)
                notifyChange();
            else
                readAdapterSelection();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("NewApi")
    public void blendOverlay(Bitmap overlay, Bitmap dest, int paintBlendIndex, boolean stretch) {
        filterPaint.setFilterBitmap(true);
        // Blend index 0 gives OVERLAY, 2 draws with no transfer mode (plain source-over), and any
        // other value gives SCREEN. getBlendIndex returns only 1 or 2, so renders from applyEffect
        // use SCREEN or a plain draw.
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (paintBlendIndex == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }

        Xfermode xfermode = new PorterDuffXfermode(mode);
        if (paintBlendIndex == 2) {
            xfermode = null;
        }
        // The mode stays on filterPaint after this call; each blend sets it again.
        filterPaint.setXfermode(xfermode);
        Matrix m = new Matrix();
        // When stretch (fitToScreen) is true, each axis is stretched separately.
        // Otherwise the larger factor is used on both axes, so the overlay covers dest with its
        // aspect kept and the excess clipped. Example: dest 1000x500 and overlay 500x500 give sx 2
        // and sy 1. Stretched, it draws 1000x500; uniform, it draws 1000x1000 and the lower half
        // falls outside.
        float sx = (float) dest.getWidth() / (float) overlay.getWidth();
        float sy = (float) dest.getHeight() / (float) overlay.getHeight();

        m.reset();

        Canvas canvas = new Canvas(dest);
        if (stretch)
            m.postScale(sx, sy);
        else {
            float scale = Math.max(sx, sy);
            m.postScale(scale, scale);
        }
        // Draws from the top-left corner, so uniform scaling crops only the right or bottom edge.
        canvas.drawBitmap(overlay, m, filterPaint);


    }

    @SuppressLint("NewApi")
    public void drawTexture(Bitmap canvasBitmap, int textureIndex, boolean isSave) {

        // Index 0 means no texture.
        if (textureIndex == 0) {
            return;
        }

        // draw a texture bitmap on top of the given bitmap

        if (!isAdded() && !forceRender)
            return;

        // Mode comes from blendFilters[textureIndex]: multiplyFilter gives MULTIPLY, overlayFilter
        // gives OVERLAY on API 11 and up, anything else SCREEN.
        Paint screenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (com.fennolor.art.studio.share.EffectResources.blendFilters[textureIndex] == com.fennolor.art.studio.share.EffectResources.multiplyFilter) {
            mode = PorterDuff.Mode.MULTIPLY;
        } else if (com.fennolor.art.studio.share.EffectResources.blendFilters[textureIndex] == com.fennolor.art.studio.share.EffectResources.overlayFilter) {
            // use MULTIPLY below Android 3.0
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                mode = PorterDuff.Mode.OVERLAY;
            } else {
                mode = PorterDuff.Mode.MULTIPLY;
            }
        }
        Xfermode xfermode = new PorterDuffXfermode(mode);
        screenPaint.setXfermode(xfermode);
        Matrix m = new Matrix();
        Bitmap textureBitmap;
        // Saving decodes textureIconIds at full size. The preview path decodes overlayResIds with
        // inSampleSize 2 when available memory is at or below 1.024E7, which halves each
        // dimension; for example a 2000x1500 resource decodes as 1000x750.
        if (isSave) {
            textureBitmap = BitmapFactory.decodeResource(activity.getResources(), com.fennolor.art.studio.share.EffectResources.textureIconIds[textureIndex]);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();

            if (com.fennolor.art.studio.share.EffectResources.getAvailableMemory() > 1.024E7)
                options.inSampleSize = 1;
            else
                options.inSampleSize = 2;

            textureBitmap = BitmapFactory.decodeResource(activity.getResources(), com.fennolor.art.studio.share.EffectResources.overlayResIds[textureIndex], options);
        }
        // Each axis is stretched separately, so the texture always covers the whole canvas.
        // Example: canvas 1200x800 and texture 600x600 give sx 2 and sy about 1.33.
        float sx = (float) canvasBitmap.getWidth() / (float) textureBitmap.getWidth();
        float sy = (float) canvasBitmap.getHeight() / (float) textureBitmap.getHeight();
        m.reset();
        Canvas dst = new Canvas(canvasBitmap);
        m.postScale(sx, sy);
        dst.drawBitmap(textureBitmap, m, screenPaint);

        // The decoded texture is owned here and freed after the draw.
        if (textureBitmap != null && canvasBitmap != textureBitmap) {
            textureBitmap.recycle();
        }
    }


    Bitmap loadTexture(int resIndex) {
        // Returns null when the fragment is detached or the index is out of range.
        if (!isAdded()) {
            return null;
        }


        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // if insufficient memory available use in sample
        if (com.fennolor.art.studio.share.EffectResources.getAvailableMemory() > 1.024E7)
            options.inSampleSize = 1;
        else
            options.inSampleSize = 2;
        // Valid indices run from 1 to textureResIds.length - 1; 0 and negative values mean no
        // bitmap.
        if (resIndex <= 0 || resIndex >= com.fennolor.art.studio.share.EffectResources.textureResIds.length) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), com.fennolor.art.studio.share.EffectResources.textureResIds[resIndex], options);

        // inPreferredConfig is only a hint to the decoder, so a bitmap in another config is
        // replaced by an immutable ARGB_8888 copy and the original is recycled.
        final Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig != Bitmap.Config.ARGB_8888) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }

        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();

        // Rotates 90 degrees when the image and bitmap orientations differ. Example: image
        // 1600x900 and texture 600x800 make imageHeight < imageWidth and newHeight > newWidth, so
        // the texture becomes 800x600. A square image or square bitmap is never rotated.
        if ((imageHeight > imageWidth && newHeight < newWidth) || (imageHeight < imageWidth && newHeight > newWidth)) {
            // rotate to match the orientation of the image

            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap) {
                // release un-rotated bitmap
                bitmap.recycle();
                bitmap = rotatedBitmap;

            }
        }

        return bitmap;
    }

    Bitmap loadResourceBitmap(int resourceId) {
        // no_pattern_frame yields null, so applyEffect draws no overlay for it.
        if (resourceId == R.drawable.no_pattern_frame)
            return null;

        // Same decode, convert and rotate steps as loadTexture, but by resource id and without the
        // attachment check, so activity must already be set.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // if insufficient memory available use in sample
        if (com.fennolor.art.studio.share.EffectResources.getAvailableMemory() > 1.024E7)
            options.inSampleSize = 1;
        else
            options.inSampleSize = 2;

        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceId, options);
        final Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig != Bitmap.Config.ARGB_8888) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
            if (newBitmap != bitmap) {
                bitmap.recycle();
                bitmap = newBitmap;
            }
        }

        int newWidth = bitmap.getWidth();
        int newHeight = bitmap.getHeight();

        if ((imageHeight > imageWidth && newHeight < newWidth) || (imageHeight < imageWidth && newHeight > newWidth)) {
            // rotate to match the orientation of the image

            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotatedBitmap != bitmap) {
                // release un-rotated bitmap
                bitmap.recycle();
                bitmap = rotatedBitmap;

            }
        }

        return bitmap;
    }

    public void setUnlocked(boolean unlocked) {
        // Changes the shared flag the click listeners check on every tap; the adapters received
        // its value when setupRecyclers built them.
        com.fennolor.art.studio.share.EffectResources.unlocked = unlocked;
    }

    class EffectTask extends BackgroundTask<Void, Void, Void> {
        Matrix mat = new Matrix();
        int lastFilter = -1;
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);

        @Override
        protected Void doInBackground(Void... params) {
            // load main bitmap
            if (isAdded() || forceRender) {

                // The first render makes a mutable copy. Later renders paint the source over the
                // previous result to clear old effects, which matches sizes because
                // setSourceBitmap drops renderedBitmap for each new source.
                if (renderedBitmap == null) {
                    renderedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else
                    new Canvas(renderedBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());

                Canvas dest = new Canvas(renderedBitmap);
                dest.drawBitmap(sourceBitmap, 0, 0, new Paint());
                // Rechecks after the copy, since the fragment can be detached meanwhile; in that
                // case no effects are applied.
                if (!isAdded() && !forceRender) {
                    setForceRender(true);

                    rendering = false;

                    return null;
                }

                // Effects draw in place on renderedBitmap, which onPostExecute hands to the
                // listener.
                applyEffect(renderedBitmap);
            } else {
                rendering = false;
            }
            return null;


        }

        void applyEffect(Bitmap target) {
            // apply overlay and texture to the given bitmap
            Bitmap overlay = null;
            // The overlay is drawn first and the texture over it, so the texture's blend mode acts
            // on the overlay result.
            if (useFrameResource)
                overlay = loadResourceBitmap(overlayResourceId);
            else
                overlay = loadTexture(effectParams.overlayIndex);

            // A null overlay, from index 0, an out-of-range index, a detached fragment or the
            // empty frame resource, skips blending; a drawn overlay is recycled afterwards.
            if (overlay != null && !overlay.isRecycled()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
                    blendOverlay(overlay, target, getBlendIndex(effectParams.overlayIndex), fitToScreen);

                else {
                    if (getBlendIndex(overlayAdapter.getSelectedPosition()) != 0)
                        blendOverlay(overlay, target, getBlendIndex(effectParams.overlayIndex), fitToScreen);

                }
                overlay.recycle();

            }

            // apply texture
            drawTexture(target, effectParams.textureIndex, false);

            new Canvas(target).drawBitmap(target, 0, 0, new Paint());

        }

        @Override
        protected void onPreExecute() {
            rendering = true;

            // Any exception while building or showing the dialog is ignored, so rendering goes on
            // without it.
            try {


                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.show();
            } catch (Exception ex) {

            }

        }

        @Override
        protected void onPostExecute(Void result) {
            rendering = false;

            // A failed dismiss, including one on a dialog that was never created, is ignored.
            try {


                progressDialog.dismiss();
            } catch (Exception ex) {

            }
            if (isAdded() || forceRender) {


                // resultListener must be set by now. It receives the fragment's own
                // renderedBitmap, which the next render overwrites in place, so a caller that
                // keeps the reference sees later renders.
                resultListener.onRender(renderedBitmap);


            }
        }
    }

    /**
     * Maps an overlay index to a blend index for blendOverlay: 2 stays 2 (plain draw), everything
     * else becomes 1 (SCREEN). Example: overlayIndex 5 renders with SCREEN.
     */
    static int getBlendIndex(int index) {

        switch (index) {

            case 2:
                return 2;
            default:
                return 1;
        }
    }

    private void updateLabel(int position) {
        // Built lazily because the view exists only after onCreateView; entry 0 is the light
        // button and entry 1 the texture button, so position must be 0 or 1.
        if (filterButtons == null) {
            filterButtons = new Button[2];
            filterButtons[0] = getView().findViewById(R.id.button_light);
            filterButtons[1] = getView().findViewById(R.id.button_texture);
        }

        // Negative positions leave the label unchanged.
        if (position >= 0) {
            currentLabel.setText(filterButtons[position].getText());
        }
    }

    /**
     * Tabs 2 and 3 map to buttons 0 and 1; negative positions give "Effect". filterButtons is
     * built by updateLabel, which onActivityCreated() calls, so this cannot run before that.
     */
    public String getLabelText(int position) {
        if (position >= 0) {
            if (position == 3)
                position = 1;
            else if (position == 2)
                position = 0;
            return filterButtons[position].getText().toString();
        }

        return "Effect";
    }

    public void onControlSelected(int id) {


        // Every control except cancel first copies the current parameters into defaultParams, so
        // cancel returns to the state before the last action. Example: the first light tap stores
        // the prior overlay, sets overlay 1 and renders; cancel then restores the prior overlay.
        // OK keeps edits because that copy already matches them.
        if (id != R.id.button_lib_cancel)
            defaultParams.copyFrom(effectParams);

        if (id == R.id.button_light) {
            // The style toggle applies only to overlays, so it is shown for the light tab and
            // hidden for the texture tab.
            changeStyleLayout.setVisibility(View.VISIBLE);
            selectTab(2);
            if (firstLightSelect) {
                effectParams.overlayIndex = 1;
                refresh();
            }
            firstLightSelect = false;

        } else if (id == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            selectTab(3);
        } else if (id == R.id.button_filter_reset)
            resetEffect();
        else if (id == R.id.button_lib_cancel) {
            commitChanges();
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.button_lib_ok) {
            // restore to combined panel after finish a child panel
            viewSwitcher.setDisplayedChild(1);
        } else if (id == R.id.btn_filter_change_style) {

            // Switches between stretched and cropped overlay scaling and renders again with the
            // new mode.
            if (fitToScreen) {
                fitToScreen = false;
                changeStyleButton.setText("Scale");
            } else {
                fitToScreen = true;
                changeStyleButton.setText("Fit");
            }
            refresh();

        }
    }

    public void cancelFilterChange() {
        // Same as the cancel button: reverts edits made since the last stored copy and returns to
        // the combined panel.
        commitChanges();
        viewSwitcher.setDisplayedChild(1);
    }

    public void applyFilterChange() {
        // Accepts the edits by making them the new stored copy, so a later cancel keeps them.
        defaultParams.copyFrom(effectParams);
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * This restores effectParams to the defaultParams snapshot when they differ, resyncs both
     * lists and renders again; when nothing changed it does nothing. cancelFilterChange,
     * closePanel and the cancel button all go through here, so each one discards edits made since
     * the snapshot.
     */
    private void commitChanges() {
        if (effectParams.differsFrom(defaultParams)) {
            // go back to the stored parameters and render again
            effectParams.copyFrom(defaultParams);
            textureAdapter.selectPosition(effectParams.textureIndex);
            overlayAdapter.selectPosition(effectParams.overlayIndex);
            startRender();
        }

    }

    /**
     * Always shows the control panel. Flipper children 0 to 3 match tab indices, and indices 4 to
     * 12 share child 4; the animation slides in from the right when moving to a higher child and
     * from the left when moving back.
     */
    void selectTab(int index) {
        // notify listener
        if (!initializing && filterSelectListener != null)
            filterSelectListener.onFilterSelected(index);

        viewSwitcher.setDisplayedChild(0);
        int currentIndex = controlFlipper.getDisplayedChild();

        if (index == 0) {
            updateLabel(0);
            // The label is updated even when the child is already shown; only the flip is skipped.
            if (currentIndex == 0)
                return;

            controlFlipper.setInAnimation(slideInLeft);
            controlFlipper.setOutAnimation(slideOutRight);
            controlFlipper.setDisplayedChild(0);
        }

        if (index == 1) {
            updateLabel(1);
            if (currentIndex == 1)
                return;

            if (currentIndex == 0) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            } else {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            }
            controlFlipper.setDisplayedChild(1);
        }

        if (index == 2) {
            updateLabel(0);
            if (currentIndex == 2)
                return;

            if ((currentIndex == 3) || (currentIndex == 4)) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(2);
        }

        if (index == 3) {
            updateLabel(1);
            if (currentIndex == 3)
                return;

            if (currentIndex == 4) {
                controlFlipper.setInAnimation(slideInLeft);
                controlFlipper.setOutAnimation(slideOutRight);
            } else {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
            }
            controlFlipper.setDisplayedChild(3);
        }


        if ((index == 4) || (index == 6) || (index == 7) || (index == 5) || (index == 8) || (index == 9) || (index == 10) || (index == 11) || (index == 12)) {
            updateLabel(index);

            if (currentIndex != 4) {
                controlFlipper.setInAnimation(slideInRight);
                controlFlipper.setOutAnimation(slideOutLeft);
                controlFlipper.setDisplayedChild(4);
            }
        }

    }


    /**
     * Reached when a locked item is clicked; nothing is rendered.
     */
    void notifyChange() {

        if (effectListener != null)
            effectListener.onEffectChanged();
    }

    void resetEffect() {
        // The stored copy in defaultParams is untouched, so cancel still restores it.
        effectParams.reset();
        refresh();
    }

    public void applyParams(com.fennolor.art.studio.share.FilterParams params) {
        effectParams.copyFrom(params);
        refresh();
    }

    void resetFilters() {
        // Like resetEffect but without rendering.
        effectParams.reset();
        syncAdapterSelection();
        onStateChanged();
    }

    public void refresh() {
        // Runs the hook, then the adapter highlight, then the render, so the lists match what is
        // drawn.
        onStateChanged();
        syncAdapterSelection();
        startRender();
    }

    void syncAdapterSelection() {
        // The adapters exist only after setupRecyclers, so a call before onActivityCreated() updates effectParams
        // alone.
        if (textureAdapter != null) {
            textureAdapter.selectPosition(effectParams.textureIndex);
        }

        if (overlayAdapter != null) {
            overlayAdapter.selectPosition(effectParams.overlayIndex);
        }
    }

    void readAdapterSelection() {

        // Both adapters must exist, so this runs only from their click listeners after
        // setupRecyclers.
        effectParams.textureIndex = textureAdapter.getSelectedPosition();
        effectParams.overlayIndex = overlayAdapter.getSelectedPosition();

        startRender();
    }

    public void startRender() {

        // A new task starts only if none exists or the last one is not RUNNING; a request during a
        // render is dropped, not queued, so changes made then show only on the next render.
        // Exceptions from execute are ignored.
        if (renderTask == null || renderTask.getStatus() != BackgroundTask.Status.RUNNING) {
            renderTask = new EffectTask();
            try {
                renderTask.execute();
            } catch (Exception ex) {
            }
        }

    }

    EffectTask renderTask;

    /**
     * Static and called from onActivityCreated; each call replaces both shared paints.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix matrix;
        // A 4x5 row-major ColorMatrix: the first three rows mix red, green and blue into each
        // output channel, the fourth keeps alpha, and all offsets are zero.
        final float[] sepmat = new float[]{.393f, .769f, .189f, 0f, 0f, .349f, .686f, .168f, 0f, 0f, .272f, .534f, .131f,
                0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f};

        matrix = new ColorMatrix();
        matrix.set(sepmat);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(matrix));


        grayscalePaint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 gives each pixel the same weighted luminance in all three colour channels.
        cm.setSaturation(0);

        ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(cm);

        grayscalePaint.setColorFilter(grayscaleFilter);

    }

}
