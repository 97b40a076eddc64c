/*
 * Loads a photo named in the launching intent and edits it on one screen: it can sit behind a
 * frame pattern, carry image and text stickers, and be filtered, blurred, cropped, rotated and
 * flipped. It then exports the composite to a file. Footer buttons go through myClickHandler,
 * which swaps ViewFlipper panels through showToolPanel and highlights the matching button. The
 * inner ImageEditView owns baseMatrix, the photo's screen transform. Gestures and edit actions
 * change it, and applyTransformToStickers pushes it into every sticker child through
 * currentMatrix, so stickers follow the photo. Saving runs SaveImageTask, whose background step
 * calls exportBitmap and then passes the file path to a share, save or quit step.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerFrameAdapter;
import com.fennolor.art.studio.frame.PatternController;
import com.fennolor.art.studio.ads.AdKeys;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.ads.InterstitialAdCallback;
import com.fennolor.art.studio.crop.CropFragment;
import com.fennolor.art.studio.eraser.BrushDialog;
import com.fennolor.art.studio.eraser.EditorImage;
import com.fennolor.art.studio.eraser.EraserView;
import com.fennolor.art.studio.eraser.StickerFragmentHelper;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerItem;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.share.FilterParams;
import com.fennolor.art.studio.filter.decode.BitmapDecoder;
import com.fennolor.art.studio.fragment.FilterFragment;
import com.fennolor.art.studio.fragment.FullFilterFragment;
import com.fennolor.art.studio.fragment.StickerFrameFragment;
import com.fennolor.art.studio.frames.FrameLibrary;
import com.fennolor.art.studio.social.analytics.Analytics;
import com.fennolor.art.studio.social.data.AppPreferences;
import com.fennolor.art.studio.social.data.TutorialHelper;
import com.fennolor.art.studio.sticker2.DecorateView;
import com.fennolor.art.studio.sticker2.ParcelableMatrix;
import com.fennolor.art.studio.sticker2.StickerContainer;
import com.fennolor.art.studio.sticker2.StickerData;
import com.fennolor.art.studio.sticker2.TextStickerData;
import com.fennolor.art.studio.sticker2.TextStickerManager;
import com.fennolor.art.studio.loader.BackgroundTask;
import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.data.DialogHelper;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.data.StoragePermissions;
import com.fennolor.art.studio.widget.RotationDetector;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Editor screen that also acts as the sticker list's StickerListener. Image stickers arrive
 * through onStickerSelected. Their edit mode and eraser are driven by stickerEditListener,
 * onEditStickerBtnClick and the eraser helpers. Frame patterns arrive through
 * PatternSelectListener into applyPattern. Bitmaps held in fields belong to the activity:
 * applyPattern, cropTo and onDestroy recycle them when they are replaced or at teardown.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class FrameEditorActivity extends FragmentActivity implements StickerListener {
	protected static final String TAG = "FrameEditorActivity";

	/**
	 * Each mode number is both a ViewFlipper child index and an index into toolButtons,
	 * pinkToolIcons and whiteToolIcons, so the order of the flipper's children must match these
	 * values.
	 */
	private final int overlayMode = 0;
	private final int frameMode = 1;
	private final int layoutMode = 2;
	private final int stickerMode = 3;
	/**
	 * Backdrop for the framed photo: an opaque black bitmap the size of the chosen pattern, made
	 * by createBlackBitmap. The photo is drawn onto it with SRC_IN, so the photo shows only inside
	 * its rectangle.
	 */
	Bitmap baseBitmap;
	Button[] toolButtons;
	FrameLayout stickerContainer;
	ViewFlipper toolFlipper;
	/**
	 * Shared by every image sticker. They are decoded lazily on the first onStickerSelected call
	 * and then reused.
	 */
	Bitmap removeIcon;
	Bitmap scaleIcon;

	/**
	 * The chosen frame pattern, drawn over the photo with overlayMatrix. When it is null,
	 * resetTransform fits the photo instead of a pattern.
	 */
	Bitmap overlayBitmap;
	/**
	 * idleMode is the flipper child with no tool highlighted. showToolPanel passes -1 to
	 * highlightTool for it, because index 7 is past the ends of the button and icon arrays.
	 */
	private final int transparentMode = 4;
	private final int blurMode = 5;
	private final int blurModeAlias = 5;
	private final int idleMode = 7;
	TextStickerManager textManager;
	StickerFragmentHelper stickerRestorer;
	/**
	 * Measured once by the footer's global layout listener. While it is still 0, resetTransform
	 * uses the header_height dimension in its place.
	 */
	private int footerHeight;

	/**
	 * Subtracted from the height available to the image, and half of it is added to the vertical
	 * centre in resetTransform and exportBitmap.
	 */
	private float adBannerHeight;
	/**
	 * 140 density-independent units in pixels. For example, at density 2.0 it is 280 px, and
	 * updateViewport subtracts it from the screen height to get viewportHeight.
	 */
	float bottomBarHeight;

	private final String shopFragmentTag = "ShopFragmentTab";
	/**
	 * Request codes that onActivityResult tells apart: the first is for the sticker shop and the
	 * second for the frame shop. Both open ShopActivity, with a different is_frame_shop extra.
	 */
	private final int shopRequestCode = 2311;
	private final int frameShopRequestCode = 2312;
	private StickerFrameFragment shopFragment;
	private FullFilterFragment effectFragment;
	private CropFragment cropFragment;
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	private LinearLayout transparentPhotoLayout;
	private TextView transparencyLabel;
	ImageEditView editView;
	Matrix baseMatrix;
	Matrix overlayMatrix;
	Matrix backdropMatrix;
	/**
	 * Index of the button currently painted as active, or -1 when none is. highlightTool reads it
	 * to restore the old button before it paints the new one.
	 */
	private int activeToolIndex = -1;
	/**
	 * Id of the footer button whose panel is open. A second tap on that button closes the panel,
	 * and the value is -1 when no panel tool is open.
	 */
	private int selectedToolId;
	RelativeLayout pipContainer;
	/**
	 * Replaced in onCreate by the MAX_SIZE extra, which limits the decoded photo size.
	 */
	int maxImageSize = 600;
	private final int unusedRequestCode = 357;
	private TextView blurLabel;
	/**
	 * Action codes passed to SaveImageTask.execute and compared in onPostExecute to choose what
	 * happens after the file is written.
	 */
	int saveQuitAction = 4;
	int shareAction = 5;
	int saveAction = 3;
	/**
	 * Decoded source photo. cropTo replaces it with the cropped bitmap and recycles the old one,
	 * and every transform and export size is derived from it.
	 */
	Bitmap photoBitmap;
	private StickerFrameAdapter overlayAdapter;
	FragmentActivity fragmentHost = this;
	Context context = this;
	private FilterFragment filterFragment;
	/**
	 * Filtered, adjusted or blurred rendering of photoBitmap. drawContent and showCropFragment use
	 * it in place of the photo when it exists, is not recycled and previewMode is 0 or 2.
	 */
	Bitmap previewBitmap;

	/**
	 * Holds 2 here, so the preview bitmap is always preferred whenever one is present.
	 */
	int previewMode = 2;
	/**
	 * Inactive icons, indexed by mode number 0 to 5. whiteToolIcons below holds the active icons
	 * in the same order.
	 */
	private final static int[] pinkToolIcons = new int[] { R.drawable.ic_overlay,
			R.drawable.ic_frame_pink, R.drawable.ic_tool_pink,
			R.drawable.ic_sticker_pink,
			R.drawable.ic_blend_pink, R.drawable.collage_blur_pink };
	private final static int[] whiteToolIcons = new int[] { R.drawable.ic_overlay_white,
			R.drawable.ic_frame_white, R.drawable.ic_tool_white,
			R.drawable.ic_sticker_white,
			R.drawable.ic_blend_white, R.drawable.ic_blur_white };
	final int scrollStep = 1;
	private RecyclerView patternRecycler;
	private RecyclerView colorRecycler;
	private LinearLayout colorContainer;
	private LinearLayout patternContainer;
	private PatternController patternManager;

	/**
	 * Reused by currentMatrix so that no new matrix is allocated on each touch event. offsetMatrix
	 * is reset to identity on every call.
	 */
	Matrix displayMatrix = new Matrix();
	Matrix offsetMatrix = new Matrix();

	/**
	 * Filled in onCreate before ImageEditView is built, because the view's constructor and
	 * resetTransform read both values.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Index of the applied frame pattern, or -1 when there is none. At -1 the photo is drawn
	 * alone, touch gestures are ignored, and export and fitting use the photo instead of the
	 * overlay.
	 */
	int selectedFrameIndex = -1;
	private int previousFrameIndex = -1;
	int textFragmentContainerId = R.id.pip_text_view_fragment_container;

	/**
	 * Last parameters confirmed in the adjustment fragment. setAdjustments stores a copy, and
	 * showAdjustments hands it back so the fragment reopens with the same values.
	 */
	private FilterParams adjustments;
	private FrameLayout eraserLayout;
	private LinearLayout stickerOptionsLayout;
	private LinearLayout eraserOptionsLayout;
	private LinearLayout transparentOptionsLayout;
	private EraserView eraserView;
	private SeekBar opacitySeekBar;
	/**
	 * Sticker currently in edit mode. It is set and cleared by stickerEditListener, and the eraser
	 * and opacity controls act on it.
	 */
	private EditorImage currentSticker;
	private FrameLayout stickerEditLayout;

	@Override
	public void onPackDownloaded(int position) {
	}

	/**
	 * Dispatches the buttons in the sticker edit bar. The size and hardness dialogs open on the
	 * eraser's current values and write new values back to it. Those cases, along with undo and
	 * redo, use eraserView, which exists only between startEraser and finishEraser. The
	 * transparent button swaps the option rows and loads the opacity bar from the sticker's alpha.
	 */
	public void onEditStickerBtnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sticker_eraser_size:
			BrushDialog.show(this, BrushDialog.BrushSettingType.SIZE,
					(int) eraserView.getStrokeWidth(),
					new BrushDialog.ValueListener() {
						@Override
						public void onValueChanged(int newValue) {
							eraserView.setStrokeWidth(newValue);
						}
					});
			break;
		case R.id.btn_sticker_eraser_hardness:
			BrushDialog.show(this, BrushDialog.BrushSettingType.HARDNESS,
					(int) eraserView.getBlurRadius(),
					new BrushDialog.ValueListener() {
						@Override
						public void onValueChanged(int newValue) {
							eraserView.setBlurRadius(newValue);
						}
					});
			break;
		case R.id.btn_eraser_redo:
			eraserView.redo();
			break;
		case R.id.btn_eraser_undo:
			eraserView.undo();
			break;
		case R.id.btn_eraser_sticker_done:
			finishEraser(true);
			break;
		case R.id.btn_sticker_eraser:
			startEraser();
			break;
		case R.id.btn_sticker_transparent:
			stickerOptionsLayout.setVisibility(View.GONE);
			transparentOptionsLayout.setVisibility(View.VISIBLE);
			// Setting progress also fires seekBarListener.onProgressChanged, which writes the same
			// alpha back to the sticker.
			opacitySeekBar.setProgress(currentSticker.getBitmapAlpha());
			break;
		case R.id.btn_transparent_sticker_done:
			stickerOptionsLayout.setVisibility(View.VISIBLE);
			transparentOptionsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Lays an EraserView over the current sticker and sets the sticker's alpha to 0, so only the
	 * eraser's working copy is visible. Undo and redo start disabled, and eraserStageListener
	 * enables them as history builds up. The header is raised so it stays above the new eraser
	 * layer.
	 */
	private void startEraser() {
		eraserView = new EraserView(this, currentSticker);
		eraserView.setUndoRedoStageChangeListener(eraserStageListener);
		eraserLayout.addView(eraserView);
		currentSticker.setBitmapAlpha(0);
		eraserOptionsLayout.setVisibility(View.VISIBLE);
		stickerOptionsLayout.setVisibility(View.GONE);
		findViewById(R.id.btn_eraser_undo).setEnabled(false);
		findViewById(R.id.btn_eraser_redo).setEnabled(false);
		findViewById(R.id.pip_header).bringToFront();
	}

	/**
	 * Does nothing when no eraser is open, which lets myClickHandler and onBackPressed call it
	 * freely. With save set, the erased bitmap replaces the sticker's bitmap. In either case the
	 * sticker gets its alpha back from the eraser, because startEraser had set it to 0.
	 */
	private void finishEraser(boolean save) {
		if (eraserView == null)
			return;
		if (save)
			currentSticker.stickerBitmap = eraserView.getSourceBitmap();
		currentSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
		eraserLayout.removeView(eraserView);
		eraserView = null;
		eraserOptionsLayout.setVisibility(View.GONE);
		stickerOptionsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPackSelected(String pack) {
	}

	@Override
	public void onStickerSelected(final StickerInfo sticker, int selectedPosition) {
		if (removeIcon == null)
			removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
		if (scaleIcon == null)
			scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
		if (sticker.getKind() == 0) {
			Bitmap stickerBitmap = BitmapDecoder.decodeResource(getResources(), sticker.resId, 500);
			if (stickerBitmap != null) {
				EditorImage stickerView = new EditorImage(this, stickerBitmap, null, removeIcon, scaleIcon, sticker.resId, null);
				stickerView.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				stickerContainer.addView(stickerView);
			} else {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			}
		} else if (sticker.getKind() == 2) {
			Bitmap stickerBitmap = BitmapDecoder.decodeFile(sticker.title, 500);
			if (stickerBitmap != null) {
				EditorImage stickerView = new EditorImage(this, stickerBitmap, null, removeIcon, scaleIcon, sticker.resId, sticker.title);
				stickerView.setTextAndStickerSelectedListner(StickerFragmentHelper.createListener(stickerContainer));
				stickerView.setStickerViewEditModeListener(stickerEditListener);
				stickerContainer.addView(stickerView);
			} else {
				Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds the button array on first use, in mode order. The previously active button goes back
	 * to the pink style, then the requested one is painted red with its white icon. An index
	 * outside 0 to 5, such as -1, only clears the old highlight. For example, with activeToolIndex
	 * 1 and toolIndex 3, the frame button reverts and the sticker button lights up.
	 */
	private void highlightTool(int toolIndex) {
		if (toolButtons == null) {
			toolButtons = new Button[6];
			toolButtons[overlayMode] = findViewById(R.id.button_frame_overlay);
			toolButtons[frameMode] = findViewById(R.id.button_pip);
			toolButtons[layoutMode] = findViewById(R.id.button_pip_layout);
			toolButtons[stickerMode] = findViewById(R.id.button_pip_sticker);
			toolButtons[transparentMode] = findViewById(R.id.button_pip_blender);
			toolButtons[blurMode] = findViewById(R.id.button_pip_blur);
		}

		if (activeToolIndex >= 0) {
			Button originTool = toolButtons[activeToolIndex];
			originTool.setBackgroundResource(R.drawable.collage_footer_button);
			originTool.setCompoundDrawablesWithIntrinsicBounds(null,
					ContextCompat.getDrawable(this, pinkToolIcons[activeToolIndex]), null,
					null);
			originTool.setTextColor(ContextCompat.getColor(this, R.color.black_30));
		}

		if (toolIndex >= 0 && toolIndex < whiteToolIcons.length) {
			Button newTool = toolButtons[toolIndex];

			newTool.setBackgroundResource(R.color.red_main);
			newTool.setCompoundDrawablesWithIntrinsicBounds(null,
					ContextCompat.getDrawable(this, whiteToolIcons[toolIndex]), null,
					null);
			newTool.setTextColor(ContextCompat.getColor(this, R.color.white_fa));
		}

		activeToolIndex = toolIndex;
	}

	/**
	 * Highlights the tool and flips to the child with the same index. When that child is already
	 * showing it returns right after highlighting, so no animation replays. The overlay panel
	 * always slides in from the left. The frame panel slides from the right only when coming from
	 * the overlay panel, and panels 2 to 5 slide from the left only when coming from idle. It does
	 * nothing before onCreate has found the flipper.
	 */
	void showToolPanel(int mode) {
		if (toolFlipper == null)
			return;
		int position = toolFlipper.getDisplayedChild();
		if (mode == overlayMode) {
			highlightTool(overlayMode);
			if (position == overlayMode)
				return;
			toolFlipper.setInAnimation(slideInLeft);
			toolFlipper.setOutAnimation(slideOutRight);
			toolFlipper.setDisplayedChild(overlayMode);
		} else if (mode == frameMode) {
			highlightTool(frameMode);
			if (position == frameMode)
				return;
			if (position == overlayMode) {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
			} else {
				toolFlipper.setInAnimation(slideInLeft);
				toolFlipper.setOutAnimation(slideOutRight);
			}
			toolFlipper.setDisplayedChild(frameMode);
		} else if (mode == layoutMode) {
			highlightTool(layoutMode);
			if (position == layoutMode)
				return;
			if (position == idleMode) {
				toolFlipper.setInAnimation(slideInLeft);
				toolFlipper.setOutAnimation(slideOutRight);
			} else {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
			}
			toolFlipper.setDisplayedChild(layoutMode);
		} else if (mode == stickerMode) {
			highlightTool(stickerMode);
			if (position == stickerMode)
				return;
			if (position == idleMode) {
				toolFlipper.setInAnimation(slideInLeft);
				toolFlipper.setOutAnimation(slideOutRight);
			} else {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
			}
			toolFlipper.setDisplayedChild(stickerMode);
		} else if (mode == transparentMode) {
			highlightTool(transparentMode);
			if (position == transparentMode)
				return;
			if (position == idleMode) {
				toolFlipper.setInAnimation(slideInLeft);
				toolFlipper.setOutAnimation(slideOutRight);
			} else {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
			}
			toolFlipper.setDisplayedChild(transparentMode);
		} else if (mode == blurMode) {
			highlightTool(blurMode);
			if (position == blurMode)
				return;
			if (position == idleMode) {
				toolFlipper.setInAnimation(slideInLeft);
				toolFlipper.setOutAnimation(slideOutRight);
			} else {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
			}
			toolFlipper.setDisplayedChild(blurMode);
		} else if (mode == idleMode) {
			highlightTool(-1);
			if (position != idleMode) {
				toolFlipper.setInAnimation(slideInRight);
				toolFlipper.setOutAnimation(slideOutLeft);
				toolFlipper.setDisplayedChild(idleMode);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);

		// Example: at density 3.0 this is 420 px.
		bottomBarHeight = getResources().getDisplayMetrics().density * 140.0F;
		Bundle extras = getIntent().getExtras();

		String imagePath = extras.getString("selectedImagePath");
		// getInt returns 0 when the extra is missing, and that 0 is passed to the decoder as the
		// size limit.
		maxImageSize = extras.getInt("MAX_SIZE");
		photoBitmap = BitmapDecoder.decodeFile(imagePath, maxImageSize);
		// A null photo leaves every later field unset, so returning here is needed: the rest of
		// onCreate and ImageEditView both dereference photoBitmap.
		if (photoBitmap == null) {
			Toast resultToast = Toast.makeText(context, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
			resultToast.setGravity(Gravity.CENTER, resultToast.getXOffset() / 2, resultToast.getYOffset() / 2);
			resultToast.show();
			finish();
			return;
		} else
			onBitmapReady(photoBitmap);

		WindowManager windowManager = getWindowManager();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point point = new Point();
			windowManager.getDefaultDisplay().getSize(point);
			screenWidth = point.x;
			screenHeight = point.y;
		} else {
			Display defaultDisplay = windowManager.getDefaultDisplay();
			screenWidth = defaultDisplay.getWidth();
			screenHeight = defaultDisplay.getHeight();
		}
		pipContainer = findViewById(R.id.layout_pip_main);

		adBannerHeight = getResources().getDimension(R.dimen.facebook_ads_height_50);

		// The constructor calls resetTransform, which needs photoBitmap, screenWidth and
		// screenHeight to be set already.
		editView = new ImageEditView(this);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		pipContainer.addView(editView, params);

		toolFlipper = findViewById(R.id.pip_view_flipper);

		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		initFilterFragment();

		LinearLayout ll_frame_sponsored = findViewById(R.id.ll_frame_sponsored);
		// Verified devices hide the sponsored strip. Other devices load the banner and prepare the
		// interstitial that launchSaveActivity shows later.
		if (AppPreferences.isDeviceVerified(this)) {
			ll_frame_sponsored.setVisibility(View.GONE);
		} else {
			adManager.showBanner(this, ll_frame_sponsored, 1, AdKeys.getBannerKey(this));
			adManager.initStartAppInterstitial(this, AdKeys.getInterstitialKey(context));
		}

		patternRecycler = findViewById(R.id.recyclerView_pattern);
		LinearLayoutManager patternLayoutManager = new LinearLayoutManager(context);
		patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		colorContainer = findViewById(R.id.color_container);
		patternRecycler.setLayoutManager(patternLayoutManager);
		initPatternPanel();

		patternRecycler.setAdapter(patternManager.patternAdapter);
		patternRecycler.setItemAnimator(new DefaultItemAnimator());

		colorRecycler = findViewById(R.id.recyclerView_color);
		LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
		colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorRecycler.setLayoutManager(colorLayoutManager);
		stickerContainer = findViewById(R.id.sticker_view_container);
		stickerContainer.bringToFront();
		stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
		LinearLayoutManager overlayLayoutManager = null;
		// The overlay button, list and transparency slider are set up only when the frame library
		// has entries. Otherwise overlayAdapter stays null, and later code checks for that.
		final boolean hasOverlay = FrameLibrary.emptyFrames != null && FrameLibrary.emptyFrames.size() > 0;

		if (hasOverlay) {
			findViewById(R.id.button_frame_overlay).setVisibility(View.VISIBLE);

			overlayAdapter = new StickerFrameAdapter(FrameLibrary.emptyFrames, this, R.layout.item_overlay_pattern);

			overlayAdapter.setRoundedCorners(false);
			overlayAdapter.setUsePlaceholderColor(true);
			overlayAdapter.setOnStickerClickListener(new StickerFrameAdapter.OnStickerClickListener() {
				@Override
				public void onStickerClick(StickerInfo sticker, int selectedPosition) {
					// A tap on the item that is already selected is ignored, so the overlay is not
					// rendered again.
					if (overlayAdapter.getSelectedPosition() != selectedPosition) {
						filterFragment.setOverlayResource(true, sticker.resId);
						filterFragment.refresh();
						overlayAdapter.setSelectedPosition(selectedPosition);
					}
				}
			});
			overlayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			RecyclerView overlayRecycler = findViewById(R.id.rcv_frame_overlay_list);
			overlayRecycler.setLayoutManager(overlayLayoutManager);
			overlayRecycler.setAdapter(overlayAdapter);

			SeekBar frameTransparencySeekBar = findViewById(R.id.skb_frame_overlay_transparent);
			MediaUtils.tintSeekBar(this, frameTransparencySeekBar);
			// The alpha is applied only when the user releases the slider, not on every progress
			// step.
			frameTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					int progress = seekBar.getProgress();
					filterFragment.applyAlpha(progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
				}
			});
		}

		FrameLayout stickerShopContainer = findViewById(R.id.fml_sticker_shop_container);
		ViewGroup.LayoutParams layoutParams = stickerShopContainer.getLayoutParams();
		float stickerGridItemImageSize = getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
		int actionBarHeight = MediaUtils.getActionBarHeight(this);
		// Two and a half grid items plus the header and the action bar. For example, items of 100
		// px, a 50 px header and a 56 px bar give 200 + 50 + 50 + 56 = 356 px.
		layoutParams.height = (int) (stickerGridItemImageSize * 2.0F + stickerGridItemImageSize / 2.0F
				+ getResources().getDimension(R.dimen.height_header_sticker_frame) + actionBarHeight);
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		stickerShopContainer.setLayoutParams(layoutParams);

		toolFlipper.bringToFront();
		findViewById(R.id.rlt_pip_decoration_line).bringToFront();
		final HorizontalScrollView footer = findViewById(R.id.pip_footer);
		// Runs once after the first layout pass to record the footer's real height, then removes
		// itself. Jelly Bean renamed the removal method, hence the API check.
		footer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					footer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				else
					footer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				footerHeight = footer.getHeight();
			}
		});
		// Each bringToFront puts its view above the earlier ones, so the text fragment container
		// ends up on top of the footer, header and decoration.
		footer.bringToFront();
		findViewById(R.id.pip_header).bringToFront();
		findViewById(R.id.rlt_collage_decoration).bringToFront();
		findViewById(textFragmentContainerId).bringToFront();

		textManager = new TextStickerManager();
		stickerRestorer = new StickerFragmentHelper();
		// After recreation the text sticker fragment is restored into its container, and the image
		// sticker fragment is removed.
		if (savedInstanceState != null) {
			if (textManager != null)
				textManager.restoreTextFragment(fragmentHost, stickerContainer, textFragmentContainerId);
			if (stickerRestorer != null)
				stickerRestorer.removeStickerFragment(fragmentHost, stickerContainer);
		}

		// All of the editor's seek bars share seekBarListener, which tells them apart by view id.
		SeekBar foregroundSeekBar = findViewById(R.id.skb_pip_foreground);
		foregroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
		foregroundSeekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			foregroundSeekBar.getThumb().setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
		}

		SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
		backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
		MediaUtils.tintSeekBar(this, backgroundSeekBar);

		SeekBar blurSeekBar = findViewById(R.id.pip_blur_seek_bar);
		blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
		MediaUtils.tintSeekBar(this, blurSeekBar);

		transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
		transparencyLabel = findViewById(R.id.txt_frame_transparent_frame);
		blurLabel = findViewById(R.id.pip_blur_text_view);

		adjustments = new FilterParams();
		initShopFragment();
		initEffectFragment();
		// In meme mode the frame button is hidden. Default top and bottom captions are added only
		// when no sticker path was passed, and the editor starts with no panel open.
		if (extras.getBoolean("meme", false)) {
			findViewById(R.id.button_pip).setVisibility(View.GONE);
			String selectedStickerPath = extras.getString("selectedSticker", null);
			if (TextUtils.isEmpty(selectedStickerPath)) {
				addMemeText("TOP TEXT", true);
				addMemeText("BOTTOM TEXT", false);
			}
			showToolPanel(idleMode);
		} else {
			String selectedStickerPath = extras.getString("selectedSticker", null);
			if (selectedStickerPath != null && !selectedStickerPath.equals("")) {
				// This sticker value opens the overlay panel. A valid selectedStickerPos applies
				// that overlay, marks it selected and scrolls the list to it.
				if (selectedStickerPath.equals("_default_overlay")) {
					showToolPanel(overlayMode);
					if (overlayAdapter != null) {
						int selectedStickerPos = extras.getInt("selectedStickerPos", -1);
						if (selectedStickerPos >= 0 && FrameLibrary.emptyFrames != null && FrameLibrary.emptyFrames.size() > selectedStickerPos) {
							StickerInfo item = FrameLibrary.emptyFrames.get(selectedStickerPos);
							filterFragment.setOverlayResource(true, item.resId);
							filterFragment.refresh();
							overlayAdapter.setSelectedPosition(selectedStickerPos);
							if (overlayLayoutManager != null)
								overlayLayoutManager.scrollToPosition(selectedStickerPos);
						}
					}
				} else
					showToolPanel(stickerMode);
				if (colorContainer.getVisibility() == View.VISIBLE)
					hideColorContainer();
			} else {
				// Frame type 0 selects one resource inside a pack, 2 selects a whole pack, and -2
				// starts with no frame and the transparent-photo layout. Any other value calls
				// selectPosition with selectedFrameIndex, which is still -1 here.
				int selectedFrameType = extras.getInt("selectedFrameType", -1);
				String pack = extras.getString("selectedPackFrame", null);
				if (selectedFrameType == 0) {
					int selectedFrameRes = extras.getInt("selectedFrameRes", 0);
					patternManager.selectPatternAt(pack, selectedFrameRes);
					showFramePanel();
				} else if (selectedFrameType == 2) {
					patternManager.selectPattern(pack);
					showFramePanel();
				} else if (selectedFrameType == -2) {
					showToolPanel(idleMode);
					if (colorContainer.getVisibility() == View.VISIBLE)
						hideColorContainer();
					setTransparentMode(true);
				} else {
					patternManager.selectPosition(selectedFrameIndex, 0);
					showFramePanel();
				}
			}
		}
		// Scroll hint for the footer. At 500 ms it scrolls by the width of the first child (or the
		// second when there is no overlay button), and at 1500 ms it scrolls back to the left
		// edge.
		boolean isFirstTimeLayoutTab = AppPreferences.isTutorialStickerTab(this);
		if (AppPreferences.shouldShowEditorTip(this) && isFirstTimeLayoutTab) {
			final LinearLayout square_footer_inner_container = findViewById(R.id.square_footer_inner_container);
			footer.postDelayed(new Runnable() {
				@Override
				public void run() {
					View child = square_footer_inner_container.getChildAt(hasOverlay ? 0 : 1);
					int width = child.getMeasuredWidth();
					footer.scrollTo(width, 0);
				}
			}, 500);

			footer.postDelayed(new Runnable() {
				@Override
				public void run() {
					footer.fullScroll(HorizontalScrollView.FOCUS_LEFT);
				}
			}, 1500);
		}
		// The sticker tab tutorial runs once: its flag is stored right after it is shown.
		if (!isFirstTimeLayoutTab) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					TutorialHelper.showTutorial(FrameEditorActivity.this, findViewById(R.id.button_pip_sticker), getString(R.string.tutorial_select_sticker_tab_title), getString(R.string.tutorial_select_sticker_tab), true);
					AppPreferences.setTutorialStickerTab(FrameEditorActivity.this, true);
				}
			}, 1000);
		}

		// These sticker edit layouts are looked up last. onEditStickerBtnClick, finishEraser,
		// onBackPressed and stickerEditListener all use them.
		stickerEditLayout = findViewById(R.id.fl_sticker_edit);
		eraserLayout = findViewById(R.id.fl_eraser_sticker);
		stickerOptionsLayout = findViewById(R.id.ll_sticker_edit_option);
		eraserOptionsLayout = findViewById(R.id.ll_sticker_edit_eraser);
		transparentOptionsLayout = findViewById(R.id.ll_sticker_edit_transparent);
		opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
		MediaUtils.tintSeekBar(this, opacitySeekBar);
		opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * Places a meme caption relative to the fitted image. vPadding starts at editView.offsetY and
	 * hPadding is a fourteenth of the screen width. top simplifies to 2 × hPadding + text height.
	 * Example: offsetY 300, width 1080 gives hPadding ≈ 77.1, and text height 60 puts the top
	 * caption at 300 + 38.6 + 60 ≈ 398.6. With scaledHeight 900 the bottom caption sits at 300 +
	 * 900 − 38.6 ≈ 1161.4.
	 */
	private void addMemeText(String caption, boolean isTopCaption) {
		TextStickerData textData = new TextStickerData(getResources().getDimension(R.dimen.frame_make_meme));
		textData.setFont("fonts/impact.ttf", this);
		textData.text = caption;
		float vPadding = editView.offsetY;
		float hPadding = getResources().getDisplayMetrics().widthPixels / 14.0F;

		Rect textBounds = new Rect();
		textData.textPaint.getTextBounds(textData.text, 0, textData.text.length(), textBounds);
		float top = vPadding + hPadding - (vPadding - textBounds.height() - hPadding);
		if (isTopCaption) {
			vPadding += (top - 3 * hPadding / 2);
		} else {
			vPadding = vPadding + (editView.scaledHeight - hPadding / 2);
		}
		textManager.addText(fragmentHost, stickerContainer, textData, textFragmentContainerId, -1.0F, vPadding);
	}

	/**
	 * true hides the transparent photo row and labels the slider for photo transparency. false
	 * shows the row and labels it for frame transparency. PatternSelectListener passes true when
	 * there is no pattern.
	 */
	private void setTransparentMode(boolean isTransparent) {
		if (isTransparent) {
			transparentPhotoLayout.setVisibility(View.GONE);
			transparencyLabel.setText(getString(R.string.transparent_photo));
		} else {
			transparentPhotoLayout.setVisibility(View.VISIBLE);
			transparencyLabel.setText(getString(R.string.transparent_frame));
		}
	}

	/**
	 * Created once. It renders filtered versions of photoBitmap, and its callback stores each
	 * result as previewBitmap and redraws the view. It is configured here but is not added through
	 * the fragment manager in this method.
	 */
	private void initFilterFragment() {
		if (filterFragment == null) {
			filterFragment = new FilterFragment();
			filterFragment.setSourceBitmap(photoBitmap);
			filterFragment.setForceRender(true);
			filterFragment.setActivity(this);
			filterFragment.setResultListener(new FilterFragment.FilterBitmapCallback() {
				@Override
				public void onRender(Bitmap bitmap) {
					previewBitmap = bitmap;
					editView.postInvalidate();
				}
			});
		}
	}

	/**
	 * Records the frame button as the open tool, so that tapping it again in myClickHandler closes
	 * the panel.
	 */
	private void showFramePanel() {
		selectedToolId = R.id.button_pip;
		showToolPanel(frameMode);
	}

	/**
	 * Each instance owns one scanner connection for one file. The constructor connects, the
	 * connected callback scans the path, and completion disconnects. A new instance is therefore
	 * created for every saved file.
	 */
	final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		private String mimeType;
		private String filePath;
		private MediaScannerConnection scanner;

		public MediaScanClient(
				Context context, File file,
				String mimeType) {
			this.filePath = file.getAbsolutePath();
			scanner = new MediaScannerConnection(context, this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanner.disconnect();
		}
	}

	/**
	 * After recreation the fragment manager may still hold the fragment under its tag. In that
	 * case it is reused and given the current photo and adjustments; otherwise a new one is added.
	 * Either way it is hidden at once, and showAdjustments reveals it. Commit failures are
	 * swallowed. Apply stores the result as the preview and keeps a copy of its parameters, while
	 * cancel only hides the fragment.
	 */
	void initEffectFragment() {
		if (effectFragment == null) {
			effectFragment = (FullFilterFragment) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
			if (effectFragment == null) {
				effectFragment = new FullFilterFragment();
				effectFragment.setArguments(getIntent().getExtras());
				try {
					getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container,
							effectFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
				} catch (Exception e) {
				}
			} else
				effectFragment.setResultBitmap(photoBitmap, adjustments);
			try {
				getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
			} catch (Exception e) {
			}
			effectFragment.setApplyListener(new FullFilterFragment.ApplyListener() {
				@Override
				public void onApply(Bitmap result, FilterParams params) {
					previewBitmap = result;
					editView.setAdjustments(params);
					editView.postInvalidate();
					getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
					editView.postInvalidate();
				}

				@Override
				public void onCancel() {
					setEffectFragmentVisible(false);
					editView.postInvalidate();
				}
			});
			findViewById(R.id.pip_effect_fragment_container).bringToFront();
		}
	}

	/**
	 * Sticker opacity changes live while the slider is dragged. The other sliders act only on
	 * release, which avoids blurring or redrawing on every step.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int resId = seekBar.getId();
			if (resId == R.id.seekbar_sticker_opacity) {
				if (currentSticker != null)
					currentSticker.setBitmapAlpha(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int resId = seekBar.getId();
			int currentProgress = seekBar.getProgress();
			if (resId == R.id.skb_pip_background) {
				// The alphas of the backdrop and foreground paints also decide the export format:
				// if either is below 255, exportBitmap writes PNG instead of JPEG.
				editView.backgroundPaint.setAlpha(currentProgress);
				editView.postInvalidate();
			} else if (resId == R.id.skb_pip_foreground) {
				editView.foregroundPaint.setAlpha(currentProgress);
				editView.postInvalidate();
			} else if (resId == R.id.pip_blur_seek_bar) {
				// Progress divided by 4 and clamped to 0–25. Progress 70 gives 17.5, shown and
				// applied as 17, and progress 120 gives 30, which is clamped to 25.
				float blurLevel = currentProgress / 4.0F;
				if (blurLevel > 25.0F)
					blurLevel = 25.0F;
				if (blurLevel < 0)
					blurLevel = 0;
				blurLabel.setText(String.valueOf((int) blurLevel));
				editView.setBlurRadius((int) blurLevel);
			}
		}

	};

	/**
	 * Builds a new PatternController on every call. onCreate calls it, and so does a finished
	 * frame shop download, which replaces the earlier controller. Callers must attach the new
	 * patternAdapter to patternRecycler afterwards, as both of them do.
	 */
	void initPatternPanel() {
		if (colorRecycler == null) {
			colorRecycler = findViewById(R.id.recyclerView_color);
			LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context);
			colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			colorRecycler.setLayoutManager(colorLayoutManager);
		}
		int color = getResources().getColor(R.color.white_fa);
		int pendingColor = getResources().getColor(R.color.red_main);
		patternContainer = findViewById(R.id.pattern_container);
		patternManager = new PatternController(this,
				new PatternSelectListener(), patternContainer, colorContainer,
				colorRecycler, color, pendingColor);
		patternManager.showPatterns(this, color, pendingColor, true);
	}

	/**
	 * Switches back from the color list to the pattern list. INVISIBLE keeps the color container's
	 * space in the layout, unlike GONE.
	 */
	private void hideColorContainer() {
		if (colorContainer == null)
			colorContainer = findViewById(R.id.color_container);
		colorContainer.setVisibility(View.INVISIBLE);
		patternContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses a fragment already registered under the tag after recreation. Otherwise it adds a new
	 * one that receives the intent extras.
	 */
	void initShopFragment() {
		if (shopFragment == null) {
			shopFragment = (StickerFrameFragment) getSupportFragmentManager().findFragmentByTag(shopFragmentTag);
			if (shopFragment == null) {
				shopFragment = new StickerFrameFragment();
				shopFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, shopFragment, shopFragmentTag).commit();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (baseBitmap != null)
			baseBitmap.recycle();
		baseBitmap = null;
		if (overlayBitmap != null)
			overlayBitmap.recycle();
		overlayBitmap = null;
		if (photoBitmap != null)
			photoBitmap.recycle();
		photoBitmap = null;
		if (patternManager != null && patternManager.currentBitmap != null)
			patternManager.currentBitmap.recycle();
		if (adManager != null)
			adManager.destroy();

		super.onDestroy();
	}

	/**
	 * Saves the edited image off the main thread. execute takes one Integer action code. The
	 * background step only exports the file. The result step dismisses the progress dialog and
	 * handles a null path with a toast. Otherwise it quits, shares or opens the save screen,
	 * depending on the action code.
	 */
	private class SaveImageTask extends BackgroundTask<Object, Object, Object> {
		int action = 0;
		String savedPath = null;
		ProgressDialog progressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			// The first parameter must be an Integer, or the cast throws.
			if (params != null)
				action = (Integer) params[0];

			// Runs on the worker thread and reads the view's fields and the sticker children while
			// it draws.
			savedPath = editView.exportBitmap();
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null)
				progressDialog = null;
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Saving image ...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			} catch (Exception e) {
			}
			if (savedPath == null) {
				Toast.makeText(context, getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
				return;
			}

			// Quit: confirms the folder in a toast, starts a media scan and closes the editor.
			if (action == saveQuitAction) {
				super.onPostExecute(result);
				Toast resultToast = Toast.makeText(context,
						String.format(getString(R.string.save_image_message), getString(R.string.directory)), Toast.LENGTH_LONG);
				resultToast.setGravity(Gravity.CENTER, resultToast.getXOffset() / 2, resultToast.getYOffset() / 2);
				resultToast.show();
				new MediaScanClient(getApplicationContext(), new File(savedPath), null);
				finish();
			} else if (action == shareAction) {
				try {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					// From Android N, file access goes through a content URI from
					// MediaUtils.getUriForFile, so the receiver needs the read grant flag.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					share.putExtra(Intent.EXTRA_STREAM, MediaUtils.getUriForFile(FrameEditorActivity.this, new File(savedPath), false));
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.hashtag_twitter) + " ");
					share.setPackage("com.instagram.android");
					startActivity(share);
				} catch (Exception exception) {
					Toast resultToast = Toast.makeText(context,
							getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
					resultToast.setGravity(Gravity.CENTER, resultToast.getXOffset() / 2, resultToast.getYOffset() / 2);
					resultToast.show();
					launchSaveActivity(savedPath);
				}
			} else if (action == saveAction) {
				launchSaveActivity(savedPath);
			}
			new MediaScanClient(getApplicationContext(), new File(savedPath), null);
		}
	}

	/**
	 * Starts the export and logs which save path was chosen. The share action is not logged here.
	 */
	public void saveWithAction(int action) {
		new SaveImageTask().execute(action);
		if (action == saveAction)
			Analytics.logEvent(this, "Frame-SaveNormal");
		else if (action == saveQuitAction)
			Analytics.logEvent(this, "Frame-SaveQuit");
	}

	/**
	 * Rationale dialog for the storage permission. It cannot be dismissed, so the pending request
	 * always ends in either proceed or cancel.
	 */
	public void showPermissionDialog(final permissions.dispatcher.PermissionRequest permissionCommand) {
		new AlertDialog.Builder(this)
				.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						permissionCommand.proceed();
					}
				})
				.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						permissionCommand.cancel();
					}
				})
				.setTitle(R.string.permission_education_title)
				.setCancelable(false)
				.setMessage(R.string.permission_write_storage_rationale)
				.show();
	}

	/**
	 * The permission result is forwarded to FrameStoragePermission, which decides whether a
	 * requested save can go ahead.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		FrameStoragePermission.handlePermissionResult(this, requestCode,
				grantResults);
	}

	/**
	 * Reuses a crop fragment found by tag, or adds a new one. Either way it gets cropCallback and
	 * a source image: the preview when one exists and previewMode is 0 or 2, otherwise the photo.
	 * The rectangle it returns is applied to photoBitmap by cropTo.
	 */
	void showCropFragment() {
		FrameLayout cropContainer = findViewById(R.id.crop_fragment_container);
		cropContainer.bringToFront();
		cropFragment = (CropFragment) getSupportFragmentManager().findFragmentByTag("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setCallback(cropCallback);
			if (previewBitmap != null && !previewBitmap.isRecycled()) {
				if (previewMode == 0 || previewMode == 2)
					cropFragment.setBitmap(previewBitmap);
				else
					cropFragment.setBitmap(photoBitmap);
			} else {
				cropFragment.setBitmap(photoBitmap);
			}
			cropFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, cropFragment, "crop_fragment").commitAllowingStateLoss();
		} else {
			cropFragment.setCallback(cropCallback);
			if (previewBitmap != null && !previewBitmap.isRecycled()) {
				if (previewMode == 0 || previewMode == 2)
					cropFragment.setBitmap(previewBitmap);
				else
					cropFragment.setBitmap(photoBitmap);
			} else {
				cropFragment.setBitmap(photoBitmap);
			}
		}
	}

	/**
	 * Shared click handler for the editor's buttons. Any open eraser is closed without saving, and
	 * the selected sticker is deselected first. Panel tools record their id in selectedToolId.
	 * One-shot tools close the panel and set it to -1, and edit actions leave it unchanged. Ids
	 * not matched here go to the adjustment fragment when it is visible.
	 */
	public void myClickHandler(View view) {
		finishEraser(false);
		if (currentSticker != null)
			currentSticker.setViewSelected(false);
		int newTool = view.getId();
		// Tapping the button of the panel that is already open closes it.
		if (selectedToolId == newTool) {
			showToolPanel(idleMode);
			selectedToolId = -1;
		} else if (newTool == R.id.button_frame_overlay) {
			showToolPanel(overlayMode);
			selectedToolId = newTool;
			Analytics.logEvent(this, "Frame-Overlay");
		} else if (newTool == R.id.button_pip_sticker) {
			showToolPanel(stickerMode);
			selectedToolId = newTool;
			if (!AppPreferences.isTutorialSticker(this)) {// tutorial not shown
				// Waits a second for the sticker list to lay out. The flag is stored only when the
				// target item view exists, so a missed tutorial is tried again on the next tap.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						View itemView = shopFragment.getItemView(0, 6);
						if (itemView != null) {
							TutorialHelper.showTutorial(FrameEditorActivity.this, itemView, getString(R.string.tutorial_select_sticker_title),
									getString(R.string.tutorial_select_sticker), true);
							AppPreferences.setTutorialSticker(FrameEditorActivity.this, true);
						}
					}
				}, 1000);
			}
			Analytics.logEvent(this, "Frame-Sticker");
		} else if (newTool == R.id.button_pip_text) {
			showToolPanel(idleMode);
			if (textManager != null)
				textManager.showTextEditor(fragmentHost, stickerContainer, textFragmentContainerId);
			selectedToolId = -1;
			Analytics.logEvent(this, "Frame-Text");
		} else if (newTool == R.id.button_pip_adj) {
			showToolPanel(idleMode);
			showAdjustments();
			selectedToolId = -1;
			Analytics.logEvent(this, "Frame-Adjustment");
		} else if (newTool == R.id.button_pip) {
			showToolPanel(frameMode);
			selectedToolId = newTool;
			Analytics.logEvent(this, "Frame-FrameBtn");
		} else if (newTool == R.id.button_save_pip_image) {
			// Saving goes through the permission helper, which calls back with saveAction once
			// storage access is settled.
			FrameStoragePermission.requestFrameSave(this, saveAction);
		} else if (newTool == R.id.button_cancel_pip_image) {
			confirmDiscard();
		} else if (newTool == R.id.button_pip_layout) {
			showToolPanel(layoutMode);
			selectedToolId = newTool;
			Analytics.logEvent(this, "Frame-Tool");
		} else if (newTool == R.id.button_straighten_rotate_left) {
			editView.applyEditAction(ImageEditView.rotateLeftMode);
		} else if (newTool == R.id.button_straighten_rotate_right) {
			editView.applyEditAction(ImageEditView.rotateRightMode);
		} else if (newTool == R.id.button_straighten_flip_horizontal) {
			editView.applyEditAction(ImageEditView.flipHorizontalMode);
		} else if (newTool == R.id.button_straighten_flip_vertical) {
			editView.applyEditAction(ImageEditView.flipVerticalMode);
		} else if (newTool == R.id.nocrop_center) {
			editView.applyEditAction(ImageEditView.resetMode);
		} else if (newTool == R.id.button_pip_crop) {
			showToolPanel(idleMode);
			showCropFragment();
			selectedToolId = -1;
			Analytics.logEvent(this, "Frame-Crop");
		} else if (newTool == R.id.button_pip_blur) {
			showToolPanel(blurMode);
			selectedToolId = newTool;
			Analytics.logEvent(this, "Frame-Blur");
		} else if (newTool == R.id.button_pip_blender) {
			showToolPanel(transparentMode);
			selectedToolId = newTool;
			Analytics.logEvent(this, "Frame-Transparent");
		} else if (newTool == R.id.button_collage_pattern_download) {
			// The shops open only when the network is up and the settings hold preview or image
			// data. Otherwise a connection error toast appears.
			if (MediaUtils.isNetworkAvailable(this) && AppConfig.settings != null
					&& AppConfig.settings.getPreviews() != null) {
				Analytics.logEvent(this, "Frame-FrameShop");
				Intent intent = new Intent(this, ShopActivity.class);
				intent.putExtra("is_frame_shop", true);
				startActivityForResult(intent, frameShopRequestCode);
			} else {
				Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		} else if (newTool == R.id.rlt_fragment_sticker_shop) {
			if (MediaUtils.isNetworkAvailable(this) && AppConfig.settings != null
					&& AppConfig.settings.getImages() != null) {
				Analytics.logEvent(this, "Frame-StickerShop");
				Intent intent = new Intent(this, ShopActivity.class);
				intent.putExtra("is_frame_shop", false);
				startActivityForResult(intent, shopRequestCode);
			} else {
				Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			}
		} else if (newTool == R.id.hide_color_container) {
			hideColorContainer();
		} else if (effectFragment != null && effectFragment.isVisible()) {
			effectFragment.myClickHandler(view);
		}
	}

	/**
	 * A crop rescales photoBitmap through cropTo. The fragment's bitmap reference is then cleared
	 * before the fragment is removed. Cancel only removes the fragment.
	 */
	CropFragment.CropCallback cropCallback = new CropFragment.CropCallback() {
		@Override
		public void onCancel() {
			getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
		}

		@Override
		public void onCrop(int left, int upper, int right, int lower) {
			editView.cropTo(left, upper, right, lower);
			cropFragment.setBitmap(null);
			getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == shopRequestCode && resultCode == RESULT_OK) {
			if (data != null) {
				boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
				if (isDownloadCompleted && shopFragment != null)
					shopFragment.reload();

				String chosenSticker = data.getStringExtra("is_use_sticker");
				if (chosenSticker != null && !chosenSticker.equals("")) {
					if (shopFragment != null)
						shopFragment.selectFrame(chosenSticker);
				}
			}
		} else if (requestCode == frameShopRequestCode && resultCode == RESULT_OK) {
			if (data != null) {
				boolean isDownloadCompleted = data.getBooleanExtra("is_download_completed", false);
				if (isDownloadCompleted) {
					initPatternPanel();
					patternRecycler.setAdapter(patternManager.patternAdapter);
					patternManager.patternAdapter.notifyDataSetChanged();
				}

				String chosenFrame = data.getStringExtra("is_use_sticker");
				if (chosenFrame != null && !chosenFrame.equals("")) {
					selectedFrameIndex = -1;
					patternManager.selectPattern(chosenFrame);
				}
			}
		}
	}

	/**
	 * A negative position is stored as 0, so a delivered pattern always turns frame mode on. A
	 * null overlay or backdrop turns it off (index -1) and refits the photo alone. Otherwise the
	 * previous bitmaps are recycled before the new ones are kept. The activity takes ownership of
	 * both arguments, and resetTransform recomputes every matrix for the new sizes.
	 */
	private void applyPattern(int position, Bitmap overlay, Bitmap frame) {
		if (position < 0)
			position = 0;
		if (overlay == null || frame == null) {
			selectedFrameIndex = -1;
			if (editView != null) {
				editView.resetTransform();
				editView.invalidate();
			}
			return;
		}
		selectedFrameIndex = position;
		if (overlayBitmap != null)
			overlayBitmap.recycle();
		overlayBitmap = overlay;

		if (baseBitmap != null)
			baseBitmap.recycle();
		baseBitmap = frame;

		if (editView != null) {
			editView.resetTransform();
			editView.invalidate();
		}
		MediaUtils.initialize(context);
	}

	/**
	 * Receives pattern choices from PatternController. A null pattern means no frame. A real
	 * pattern gets a black backdrop of the same size, so the photo is masked to the pattern's
	 * rectangle.
	 */
	class PatternSelectListener implements PatternController.ResultCallback {

		@Override
		public void onBitmapLoaded(Bitmap result) {
		}

		@Override
		public void onPatternSelected(int position, Bitmap pattern) {
			if (pattern == null) {
				applyPattern(position, null, null);
				setTransparentMode(true);
			} else {
				applyPattern(position, pattern, createBlackBitmap(pattern));
				setTransparentMode(false);
			}
		}

		@Override
		public void onGroupSelected(int position) {
		}

		@Override
		public void onReset() {
		}
	}

	/**
	 * Only the overlay's size is used: the result is opaque black everywhere. This opaque backdrop
	 * is what lets the SRC_IN draw in drawContent keep every photo pixel within its bounds.
	 */
	public Bitmap createBlackBitmap(Bitmap overlay) {
		Bitmap result = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		c.drawColor(Color.BLACK);

		return result;
	}

	/**
	 * Drawing surface for the photo, backdrop, overlay and alignment guides. The photo can be
	 * dragged, pinched and rotated only while a frame is selected. resetTransform derives the
	 * fitted layout fields (offsets, fitScale, availableHeight) that drawing, touch, captions and
	 * export all read. exportBitmap reuses drawContent, so the saved file matches what is on
	 * screen.
	 */
	class ImageEditView extends View {
		float lastTouchX;
		float lastTouchY;
		/**
		 * Screen position of the top-left corner of the fitted overlay, or of the fitted photo
		 * when there is no frame, as set by resetTransform.
		 */
		float offsetX;
		float offsetY;
		float viewportWidth;
		float viewportHeight;
		float photoWidth;
		float photoHeight;
		/**
		 * Requested longest side of the export, passed through MediaUtils.calculateCacheSize.
		 */
		int maxExportSize = 1280;
		RectF imageBounds = new RectF();
		RectF originalBounds = new RectF();
		private int activePointerId = -1;
		private float fitWidthScale;
		/**
		 * Height of the fitted overlay or photo on screen. addMemeText uses it to place the bottom
		 * caption.
		 */
		private float scaledHeight;

		/**
		 * Screen height minus padding, ad banner, header and footer. It is computed in
		 * resetTransform and decides in isWideBitmap whether to fit by width or by height.
		 */
		private float availableHeight;

		/**
		 * Screen rectangle of the backdrop. A touch that goes down inside it may drag the photo,
		 * and one outside it is ignored.
		 */
		RectF imageHitBox = new RectF();
		float filterDefault = 0.15F;
		private float fitScale;

		private float fitOffsetY;

		private float fitOffsetX;
		/**
		 * Paint for the overlay, or for the photo when there is no frame. backgroundPaint draws
		 * the backdrop, and maskPaint draws the photo with SRC_IN inside the backdrop layer.
		 */
		Paint foregroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		/**
		 * Shared buffer returned by mapCenterPoints. Each call overwrites it.
		 */
		float[] pointBuffer = new float[2];
		RectF layerBounds = new RectF();
		boolean touchOutside = true;
		private ScaleGestureDetector scaleDetector;
		float[] matrixValues = new float[9];
		Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		float[] mapPointBuffer = new float[2];
		PointF centerPoint = new PointF();
		float screenWidthF;

		/**
		 * updateViewport and resetTransform run before photoWidth and photoHeight are set, because
		 * resetTransform reads photoBitmap directly. The guide dash scales with screen width: 1080
		 * px gives dashes of 27 and strokes of 4.5. A zero width falls back to dashes of 5 and
		 * strokes of about 0.83.
		 */
		public ImageEditView(Context context) {
			super(context);
			maskPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SRC_IN));
			screenWidthF = screenWidth;
			updateViewport();
			resetTransform();
			scaleDetector = new ScaleGestureDetector(context,
					new PinchScaleListener());
			photoWidth = photoBitmap.getWidth();
			photoHeight = photoBitmap.getHeight();
			rotationDetector = new RotationDetector(rotationListener);

			viewBounds.set(0, 0, photoWidth, photoHeight);

			float dashLength = screenWidth / 40.0F;
			if (dashLength <= 0)
				dashLength = 5;

			float strokeWidth = dashLength / 6;

			if (strokeWidth <= 0)
				strokeWidth = 5;
			guidePaint.setStrokeWidth(strokeWidth);
			guidePaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashLength }, 0));
			guidePaint.setStyle(Paint.Style.STROKE);

			updateGuides();
		}

		/**
		 * Guide lines in photo pixels that cross the image centre and reach a fifth of the size
		 * past each edge. drawContent maps them through baseMatrix, so they rotate with the photo.
		 */
		Path verticalGuide = new Path();
		Path transformedVertical = new Path();
		Path horizontalGuide = new Path();
		Path transformedHorizontal = new Path();
		boolean guideVisible = false;
		private RectF viewBounds = new RectF();
		/**
		 * Gesture angle already applied to baseMatrix in the current rotation. A lifted pointer
		 * resets it to 0.
		 */
		float rotation = 0;

		/**
		 * In degrees: a total within 4 of a right angle snaps to it and shows the guides.
		 */
		float snapThreshold = 4;
		/**
		 * Each step adds rotation − current degrees about the photo centre, so only the change
		 * since the last step is applied. The total, base − rotation + current, snaps when it is
		 * within 4 of 0, ±90 or ±180. Example: base 2, rotation 0, current 1 gives a total of 3,
		 * so current becomes −2. The matrix then turns by 2, and getRotationDegrees reads 0.
		 */
		RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {

			@Override
			public void onRotation(RotationDetector rotationDetector) {
				float current = rotationDetector.getAngle();
				float baseRotation = getRotationDegrees(getEditor().baseMatrix);
				// Already at a right angle and the gesture barely moved: only show the guides
				if ((baseRotation == 0 || baseRotation == 90 || baseRotation == 180 || baseRotation == -180 || baseRotation == -90)
						&& Math.abs(rotation - current) < snapThreshold) {
					guideVisible = true;
					return;
				}
				if (Math.abs(baseRotation - rotation + current) < snapThreshold) {
					current = rotation - baseRotation;
					guideVisible = true;
				} else if (Math.abs(90.0F - (baseRotation - rotation + current)) < snapThreshold) {
					current = rotation + 90.0F - baseRotation;
					guideVisible = true;
				} else if (Math.abs(180.0F - (baseRotation - rotation + current)) < snapThreshold) {
					current = rotation + 180.0F - baseRotation;
					guideVisible = true;
				} else if (Math.abs(-180.0F - (baseRotation - rotation + current)) < snapThreshold) {
					current = rotation - 180.0F - baseRotation;
					guideVisible = true;
				} else if (Math.abs(-90.0F - (baseRotation - rotation + current)) < snapThreshold) {
					current = rotation - 90.0F - baseRotation;
					guideVisible = true;
				} else {
					guideVisible = false;
				}
				PointF center = getCenter();
				baseMatrix.postRotate(rotation - current, center.x, center.y);
				rotation = current;
				invalidate();
			}
		};

		/**
		 * Angle from the matrix's first-row entries, in −180 to 180, rounded to whole degrees so
		 * the listener can compare it exactly with 0, ±90 and ±180. Flips also change these
		 * entries, which changes the reading.
		 */
		float getRotationDegrees(Matrix matrix) {
			float[] values = new float[9];
			matrix.getValues(values);
			double degrees = Math.atan2(values[1], values[0]) * (180 / Math.PI);
			return Math.round(degrees);
		}

		Paint guidePaint = new Paint();
		public int blurRadius = 0;
		/**
		 * Adds or subtracts 90 for each rotate button press. resetTransform sets it back to 0.
		 */
		private int rotationDegrees = 0;
		private RotationDetector rotationDetector;

		/**
		 * The result replaces previewBitmap, and it is always a blur of photoBitmap itself, so a
		 * filter preview shown before is replaced by the blurred photo.
		 */
		public void setBlurRadius(int blurRadius) {
			if (blurRadius < 0)
				blurRadius = 0;
			if (this.blurRadius == blurRadius)
				return;
			// Recomputes the preview with the given radius at the photo's own size. Repeated calls
			// with an unchanged value are skipped, and negative values are treated as 0.
			jp.wasabeef.blurry.internal.BlurFactor blurFactor = new jp.wasabeef.blurry.internal.BlurFactor();
			blurFactor.width = photoBitmap.getWidth();
			blurFactor.height = photoBitmap.getHeight();
			blurFactor.radius = blurRadius;
			previewBitmap = jp.wasabeef.blurry.internal.Blur.of(context,
					photoBitmap, blurFactor);
			this.blurRadius = blurRadius;
			postInvalidate();
		}

		/**
		 * Stores a copy in the activity, so later changes to the fragment's object do not affect
		 * the saved adjustments.
		 */
		void setAdjustments(FilterParams adjustments) {
			FrameEditorActivity.this.adjustments = new FilterParams(adjustments);
		}

		/**
		 * Centre-crop fit: the larger of the two ratios makes the source cover the whole viewport.
		 * Example: viewport 1080×1600 and source 500×1000 give ratios 2.16 and 1.6. Scaling by
		 * 2.16 gives 1080×2160, shifted by offsetX + 0 and offsetY − 280.
		 */
		void fitMatrixTo(
				Matrix matrix, float sourceW, float sourceH) {
			matrix.reset();
			float resultScale = Math.max(viewportWidth / sourceW, viewportHeight
					/ sourceH);
			float translateX = offsetX + (viewportWidth - sourceW * resultScale) / 2.0F;
			float translateY = offsetY + (viewportHeight - sourceH * resultScale) / 2.0F;
			matrix.postScale(resultScale, resultScale);
			matrix.postTranslate(translateX, translateY);
		}

		/**
		 * Right and bottom are clamped to the photo, and an empty or inverted rectangle is
		 * ignored. Example: photo 800×600 with crop 100,50,900,700 becomes a 700×550 bitmap. The
		 * old photo is recycled only when createBitmap returned a different object. Sizes, guides
		 * and the transform are then rebuilt from the new photo.
		 */
		public void cropTo(int left, int upper, int right, int lower) {
			Bitmap sourceBitmap = photoBitmap;
			if (right > photoWidth)
				right = (int) photoWidth;
			if (lower > photoHeight)
				lower = (int) photoHeight;
			if (right - left <= 0) {
				return;
			}
			if (lower - upper <= 0) {
				return;
			}
			photoBitmap = Bitmap.createBitmap(sourceBitmap, left, upper, right
					- left, lower - upper);
			filterFragment.setSourceBitmap(FrameEditorActivity.this.photoBitmap);
			filterFragment.refresh();
			if (sourceBitmap != photoBitmap)
				sourceBitmap.recycle();
			photoHeight = photoBitmap.getHeight();
			photoWidth = photoBitmap.getWidth();
			viewBounds.set(0, 0, photoWidth, photoHeight);
			updateViewport();
			updateGuides();
			applyEditAction(ImageEditView.resetMode);
		}

		/**
		 * Example: a 1000×500 photo gets a vertical guide at x 500 from y −100 to 600, and a
		 * horizontal guide at y 250 from x −200 to 1200.
		 */
		private void updateGuides() {
			verticalGuide.reset();
			horizontalGuide.reset();
			verticalGuide.moveTo(photoWidth / 2, -photoHeight / 5);
			verticalGuide.lineTo(photoWidth / 2, photoHeight * 6 / 5);
			horizontalGuide.moveTo(-photoWidth / 5, photoHeight / 2);
			horizontalGuide.lineTo(photoWidth * 6 / 5, photoHeight / 2);
		}

		/**
		 * Photo centre mapped through baseMatrix to the screen. The same PointF is returned and
		 * overwritten on every call.
		 */
		PointF getCenter() {
			if (centerPoint == null)
				centerPoint = new PointF();
			if (mapPointBuffer == null)
				mapPointBuffer = new float[2];
			mapPointBuffer[0] = photoWidth / 2;
			mapPointBuffer[1] = photoHeight / 2;
			baseMatrix.mapPoints(mapPointBuffer);
			centerPoint.set(mapPointBuffer[0], mapPointBuffer[1]);
			return centerPoint;
		}

		private static final int resetMode = 0;
		private static final int fillMode = 1;
		private static final int rotateRightMode = 2;
		private static final int rotateLeftMode = 3;
		private static final int flipHorizontalMode = 4;
		private static final int flipVerticalMode = 5;

		/**
		 * Rotations and flips are post-applied about the photo's current on-screen centre, so the
		 * photo turns in place. Fill mode covers the viewport using the backdrop's size, so it
		 * needs baseBitmap. After every action the stickers are moved to match.
		 */
		public void applyEditAction(int mode) {
			PointF center = getCenter();
			if (mode == resetMode) {
				resetTransform();
			} else if (mode == fillMode) {
				fitMatrixTo(
						baseMatrix, baseBitmap.getWidth(),
						baseBitmap.getHeight());
			} else if (mode == rotateLeftMode) {
				rotationDegrees = rotationDegrees - 90;
				baseMatrix.postRotate(-90, center.x, center.y);
			} else if (mode == rotateRightMode) {
				rotationDegrees = rotationDegrees + 90;
				baseMatrix.postRotate(90, center.x, center.y);
			} else if (mode == flipHorizontalMode) {
				baseMatrix.postScale(-1, 1, center.x, center.y);
			} else if (mode == flipVerticalMode) {
				baseMatrix.postScale(1, -1, center.x, center.y);
			}
			applyTransformToStickers(currentMatrix());
			postInvalidate();
		}

		/**
		 * The viewport is the full screen width and the screen height minus the bottom bar.
		 * fitMatrixTo and exportBitmap use it.
		 */
		void updateViewport() {
			viewportWidth = screenWidth;
			viewportHeight = screenHeight - bottomBarHeight;
			updateGuides();
		}

		/**
		 * True when the bitmap scaled to screen width is no taller than availableHeight. Example:
		 * screen 1080, available 1400, bitmap 1000×1200 gives scale 1.08 and height 1296, which is
		 * wide. It depends on availableHeight from the latest resetTransform.
		 */
		public boolean isWideBitmap(Bitmap bitmap) {
			float currentAspectScale = screenWidthF / bitmap.getWidth();
			return availableHeight >= bitmap.getHeight() * currentAspectScale;
		}

		/**
		 * Recomputes the fitted layout and all three matrices. A wide target is fitted to the
		 * screen width, and any other is fitted to availableHeight and centred horizontally. It is
		 * centred vertically a half banner lower. Without a frame, baseMatrix fits the photo the
		 * same way. With a frame, the photo first covers the backdrop, then takes the same
		 * fitScale and offset. Finally the stickers are moved to match.
		 */
		public void resetTransform() {
			int sourceW;
			int sourceH;
			float width, height;
			if (photoBitmap == null) {
				return;
			}
			updateViewport();
			rotationDegrees = 0;
			screenWidthF = screenWidth;
			if (baseBitmap == null) {
				width = photoBitmap.getWidth();
				height = photoBitmap.getHeight();
			} else {
				width = baseBitmap.getWidth();
				height = baseBitmap.getHeight();
			}
			float widthP = photoBitmap.getWidth();
			float heightP = photoBitmap.getHeight();
			// Cover ratio of photo to backdrop. Example: backdrop 1000×1000 and photo 500×400 give
			// max(2, 2.5) = 2.5, which scales the photo to 1250×1000.
			float startRatio = Math.max(width / widthP, height / heightP);

			// Before the footer has been measured, the header height is used as its estimate.
			float finalFooterHeight = footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : footerHeight;
			availableHeight = screenHeight - getResources().getDimension(R.dimen.frame_editor_padding_bitmap) - adBannerHeight - getResources().getDimension(R.dimen.header_height) - finalFooterHeight;
			boolean wide;
			// With a frame, the overlay decides the fit; otherwise the photo does.
			if (overlayBitmap == null) {
				wide = isWideBitmap(photoBitmap);
				sourceW = photoBitmap.getWidth();
				sourceH = photoBitmap.getHeight();
			} else {
				wide = isWideBitmap(overlayBitmap);
				sourceW = overlayBitmap.getWidth();
				sourceH = overlayBitmap.getHeight();
			}
			if (wide) {
				fitScale = screenWidthF / sourceW;
				offsetX = (int) ((screenWidth - viewportWidth) / 2.0F);
			} else {
				fitScale = availableHeight / sourceH;
				offsetX = screenWidth / 2.0F - sourceW * fitScale / 2.0F;
			}
			scaledHeight = sourceH * fitScale;
			offsetY = (screenHeight + adBannerHeight) / 2.0F - scaledHeight / 2.0F;
			if (selectedFrameIndex == -1) {
				if (baseMatrix == null)
					baseMatrix = new Matrix();
				baseMatrix.reset();
				if (isWideBitmap(photoBitmap)) {
					fitWidthScale = screenWidthF / photoBitmap.getWidth();
					fitOffsetX = (int) ((screenWidth - viewportWidth) / 2.0F);
				} else {
					fitWidthScale = availableHeight / photoBitmap.getHeight();
					fitOffsetX = screenWidth / 2.0F - photoBitmap.getWidth() * fitWidthScale / 2.0F;
				}
				fitOffsetY = (screenHeight + adBannerHeight) / 2.0F - photoBitmap.getHeight() * fitWidthScale / 2.0F;
				baseMatrix.postScale(fitWidthScale, fitWidthScale);
				baseMatrix.postTranslate(fitOffsetX, fitOffsetY);
			} else {
				if (baseMatrix == null)
					baseMatrix = new Matrix();
				baseMatrix.reset();
				baseMatrix.postScale(startRatio, startRatio);
			}
			// Offsets that centre the scaled photo on the backdrop, computed from unscaled sizes.
			// In the example above, extraX is −(1250 − 1000) / 2 = −125 and extraY is 0.
			float extraX = -(widthP * startRatio - width) / 2.0F;
			float extraY = -(startRatio * heightP - height) / 2.0F;

			// The overlay and the backdrop get the same scale and offset. Since the backdrop has
			// the overlay's size, they line up exactly.
			overlayMatrix = new Matrix();
			overlayMatrix.reset();
			overlayMatrix.postScale(fitScale, fitScale);
			overlayMatrix.postTranslate(offsetX, offsetY);

			backdropMatrix = new Matrix();
			backdropMatrix.reset();
			backdropMatrix.postScale(fitScale, fitScale);
			if (selectedFrameIndex != -1)
				baseMatrix.postScale(fitScale, fitScale);
			backdropMatrix.postTranslate(offsetX, offsetY);
			if (selectedFrameIndex != -1) {
				baseMatrix.postTranslate(offsetX + extraX, offsetY + extraY);
				// The backdrop's screen rectangle, used as the hit box for drags.
				imageHitBox.set(0, 0, baseBitmap.getWidth(),
						baseBitmap.getHeight());
				backdropMatrix.mapRect(imageHitBox);
			}
			applyTransformToStickers(currentMatrix());

		}

		@Override
		public void onDraw(Canvas canvas) {
			drawContent(canvas);
		}

		/**
		 * Frame mode draws in an offscreen layer. The backdrop goes in first, then the photo or
		 * preview with SRC_IN, so only pixels over the backdrop survive. Restoring the layer
		 * composites it, and the overlay is drawn on top. Without a frame the photo or preview is
		 * drawn alone. onDraw and exportBitmap both call this, so saved output matches the screen.
		 */
		private void drawContent(Canvas canvas) {
			if (selectedFrameIndex != -1) {
				layerBounds.set(0, 0, screenWidth, screenHeight);
				if (baseBitmap != null && !baseBitmap.isRecycled()) {
					int saveCount = canvas.saveLayer(layerBounds, null, Canvas.MATRIX_SAVE_FLAG |
							Canvas.CLIP_SAVE_FLAG |
							Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
							Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
							Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawBitmap(baseBitmap, backdropMatrix, backgroundPaint);
					if (photoBitmap != null && !photoBitmap.isRecycled())
						if (previewBitmap != null && !previewBitmap.isRecycled() &&
								(previewMode == 0 || previewMode == 2))
							canvas.drawBitmap(previewBitmap, baseMatrix, maskPaint);
						else
							canvas.drawBitmap(photoBitmap, baseMatrix, maskPaint);
					canvas.restoreToCount(saveCount);
				}
				if (overlayBitmap != null && !overlayBitmap.isRecycled())
					canvas.drawBitmap(overlayBitmap, overlayMatrix, foregroundPaint);

			} else {
				if (photoBitmap != null && !photoBitmap.isRecycled()) {
					if (previewBitmap != null && !previewBitmap.isRecycled() &&
							(previewMode == 0 || previewMode == 2))
						canvas.drawBitmap(previewBitmap, baseMatrix, foregroundPaint);
					else
						canvas.drawBitmap(photoBitmap, baseMatrix, foregroundPaint);
				}
			}

			// Guides are in photo coordinates, so each draw maps them through the current
			// baseMatrix.
			if (guideVisible) {
				verticalGuide.transform(baseMatrix, transformedVertical);
				horizontalGuide.transform(baseMatrix, transformedHorizontal);
				canvas.drawPath(transformedVertical, guidePaint);
				canvas.drawPath(transformedHorizontal, guidePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			scaleDetector.onTouchEvent(e);
			rotationDetector.onTouchEvent(e);
			int action = e.getAction();
			if (selectedFrameIndex == -1)
				return false;
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {

				float x = e.getX();
				float y = e.getY();
				lastTouchX = x;
				lastTouchY = y;
				activePointerId = e.getPointerId(0);
				if (x >= imageHitBox.left && x <= imageHitBox.right && y >= imageHitBox.top && y <= imageHitBox.bottom)
					touchOutside = false;
				else
					touchOutside = true;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				rotation = 0f;
				guideVisible = false;
				int liftUpIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				if (e.getPointerId(liftUpIndex) == activePointerId) {
					// Choose another active index
					int newIndex = liftUpIndex == 0 ? 1 : 0;
					lastTouchX = e.getX(newIndex);
					lastTouchY = e.getY(newIndex);
					activePointerId = e.getPointerId(newIndex);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (touchOutside)
					return false;
				int activePointerIndex = e.findPointerIndex(activePointerId);
				float x = e.getX(activePointerIndex);
				float y = e.getY(activePointerIndex);

				// Moves the photo by the pointer's travel since the last event, in screen pixels.
				baseMatrix.postTranslate(x - lastTouchX, y - lastTouchY);
				updateImageBounds();
				lastTouchX = x;
				lastTouchY = y;

				invalidate();
				break;
			}

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				activePointerId = -1;
				guideVisible = false;
				break;
			}

			default:
				break;
			}
			// Every handled event keeps the stickers on the photo's current transform.
			applyTransformToStickers(currentMatrix());
			postInvalidate();
			return true;
		}

		/**
		 * Screen centre of the backdrop. Pinch zoom scales about it, not about the fingers.
		 * Returns the shared pointBuffer.
		 */
		float[] mapCenterPoints() {
			pointBuffer[0] = baseBitmap.getWidth() / 2.0F;
			pointBuffer[1] = baseBitmap.getHeight() / 2.0F;
			backdropMatrix.mapPoints(pointBuffer);
			return pointBuffer;
		}

		private class PinchScaleListener extends
				ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				if (detector.isInProgress()) {
					float[] focus = mapCenterPoints();
					float newScale = Math.max(.1f, Math.min(factor, 5.0f));
					baseMatrix.postScale(newScale, newScale, focus[0], focus[1]);
				} else {
					float[] focus = mapCenterPoints();
					float newScale = Math.max(.1f, Math.min(factor, 5.0f));
					baseMatrix.postScale(newScale, newScale, focus[0], focus[1]);
				}
				updateImageBounds();
				invalidate();

				return true;
			}
		}

		/**
		 * Refreshes the photo's screen rectangle after a move or scale and moves the stickers with
		 * it.
		 */
		private void updateImageBounds() {
			imageBounds.set(0, 0, photoBitmap.getWidth(),
					photoBitmap.getHeight());
			baseMatrix.mapRect(imageBounds);

			originalBounds.set(0, 0, photoBitmap.getWidth(),
					photoBitmap.getHeight());
			applyTransformToStickers(currentMatrix());
		}

		final FrameEditorActivity getEditor() {
			return FrameEditorActivity.this;
		}

		/**
		 * The export covers the fitted photo rectangle, or the overlay rectangle in frame mode.
		 * The canvas is shifted by minus that rectangle's offset and scaled so the longer side
		 * equals exportSize. Stickers go through the same shift and scale from their screen
		 * matrices. Runs on SaveImageTask's worker thread and returns the written path, or null if
		 * writing failed.
		 */
		private String exportBitmap() {
			int exportSize = MediaUtils.calculateCacheSize(context, maxExportSize);
			float offX, offY;
			float wP, hP;
			float outScale;
			Bitmap rawBitmap;
			Canvas canvas;

			if (selectedFrameIndex == -1) {
				wP = photoBitmap.getWidth();
				hP = photoBitmap.getHeight();
				float startScale;
				if (isWideBitmap(photoBitmap)) {
					startScale = screenWidthF / photoBitmap.getWidth();
					offX = (int) ((screenWidth - viewportWidth) / 2.0F);
				} else {
					startScale = availableHeight / photoBitmap.getHeight();
					offX = screenWidth / 2.0F - photoBitmap.getWidth() * startScale / 2.0F;
				}
				offY = (screenHeight + adBannerHeight) / 2.0F - photoBitmap.getHeight() * startScale / 2.0F;

				int outW = (int) (wP * startScale);
				int outH = (int) (hP * startScale);
				// Example: a fitted photo of 1080×810 with exportSize 1280 gives scale ≈ 1.185 and
				// an output of 1280×960.
				outScale = (float) exportSize / Math.max(outH, outW);
				int scaledW = (int) (outW * outScale);
				int scaledH = (int) (outH * outScale);
				// If rounding makes a scaled side 0, the unscaled fitted size is used for that
				// side instead.
				rawBitmap = Bitmap.createBitmap(scaledW > 0 ? scaledW : outW,
						scaledH > 0 ? scaledH : outH, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(rawBitmap);
				Matrix tmpM = new Matrix();
				tmpM.reset();

				tmpM.postTranslate(-offX, -offY);
				tmpM.postScale(outScale, outScale);
				canvas.setMatrix(tmpM);
			} else {
				offX = offsetX;
				offY = offsetY;

				wP = overlayBitmap.getWidth();
				hP = overlayBitmap.getHeight();

				float startScale;
				if (isWideBitmap(overlayBitmap)) {
					// A wide overlay uses the smaller viewport ratio, so the whole pattern fits.
					// Otherwise the fitScale from resetTransform is used.
					startScale = Math.min(viewportWidth / wP, viewportHeight / hP);
				} else {
					startScale = fitScale;
				}

				int outW = (int) (wP * startScale);
				int outH = (int) (hP * startScale);
				outScale = (float) exportSize / Math.max(outH, outW);
				int scaledW = (int) (outW * outScale);
				int scaledH = (int) (outH * outScale);
				rawBitmap = Bitmap.createBitmap(scaledW > 0 ? scaledW : outW,
						scaledH > 0 ? scaledH : outH, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(rawBitmap);
				Matrix tmpM = new Matrix();
				tmpM.reset();

				tmpM.postTranslate(-offX, -offY);
				tmpM.postScale(outScale, outScale);
				canvas.setMatrix(tmpM);
			}
			drawContent(canvas);
			Matrix matrix;
			// Image stickers draw their bitmap through their stored matrix. Text stickers draw
			// through TextStickerManager. Each child's screen matrix is shifted and scaled exactly
			// like the content.
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				matrix = new Matrix();
				View v = stickerContainer.getChildAt(i);
				if (v instanceof EditorImage) {
					EditorImage sticker = (EditorImage) v;
					StickerItem data = sticker.getStickerData();
					matrix.set(data.getMatrix());
					matrix.postTranslate(-offX, -offY);
					matrix.postScale(outScale, outScale);
					canvas.setMatrix(matrix);
					if (sticker.stickerBitmap != null
							&& !sticker.stickerBitmap.isRecycled())
						canvas.drawBitmap(sticker.stickerBitmap, data.srcRect, data.dstRect, sticker.bitmapPaint);
				} else if (v instanceof StickerContainer) {
					TextStickerData textStickerData = ((StickerContainer) v)
							.getTextData();
					// A text sticker still at its default position keeps the identity matrix
					// before the export shift is applied.
					if (!textStickerData.hasDefaultPosition())
						matrix.set(textStickerData.getMatrix());
					matrix.postTranslate(-offX, -offY);
					matrix.postScale(outScale, outScale);
					canvas.setMatrix(matrix);
					TextStickerManager.drawText(canvas, textStickerData, screenWidth);
				}
			}
			// Any translucent frame or backdrop paint makes the output PNG to keep the alpha.
			// Otherwise it is JPEG at quality 90.
			boolean alpha = FrameEditorActivity.this.editView.foregroundPaint
					.getAlpha() < 255
					|| FrameEditorActivity.this.editView.backgroundPaint
							.getAlpha() < 255;
			String outputPath = Environment.getExternalStorageDirectory()
					.toString() + getString(R.string.directory)
					+ String.valueOf(System.currentTimeMillis())
					+ (alpha ? ".png" : ".jpg");
			// The output folder is created first, and the name is the current time in
			// milliseconds.
			new File(outputPath).getParentFile().mkdirs();
			try (OutputStream outStream = new FileOutputStream(outputPath)) {
				if (alpha)
					rawBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				else
					rawBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
				outStream.flush();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				outputPath = null;
			} catch (IOException e) {
				e.printStackTrace();
				outputPath = null;
			}
			// The export bitmap is recycled even when writing failed; no path is returned then.
			rawBitmap.recycle();
			return outputPath;

		}
	}

	/**
	 * Called from onCreate with the decoded photo. It has no body.
	 */
	public void onBitmapReady(Bitmap mainBitmap) {
	}

	/**
	 * Text sticker state is written into the bundle before the framework saves its own state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (textManager != null)
			textManager.saveState(outState, stickerContainer, null);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (textManager == null)
			textManager = new TextStickerManager();
		if (stickerRestorer == null)
			stickerRestorer = new StickerFragmentHelper();
		if (stickerContainer == null) {
			stickerContainer = findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
		}
		if (textManager != null)
			textManager.restoreState(fragmentHost, savedInstanceState, stickerContainer, textFragmentContainerId, null);
	}

	/**
	 * Each press undoes one layer, from the innermost out. First the sticker edit rows, then crop,
	 * the text editor and the adjustment fragment. Next the color list in the overlay panel, then
	 * any open panel. Then the text editor, sticker helper and sticker selection. Only when none
	 * of these is open does the discard dialog appear.
	 */
	@Override
	public void onBackPressed() {
		if (eraserLayout.isShown()) {
			if (transparentOptionsLayout.isShown()) {
				stickerOptionsLayout.setVisibility(View.VISIBLE);
				transparentOptionsLayout.setVisibility(View.GONE);
			} else if (eraserOptionsLayout.isShown()) {
				finishEraser(false);
			} else if (stickerOptionsLayout.isShown()) {
				if (currentSticker != null)
					currentSticker.setViewSelected(false);
			}
			return;
		}
		if (stickerRestorer == null)
			stickerRestorer = new StickerFragmentHelper();
		if (textManager == null)
			textManager = new TextStickerManager();
		if (cropFragment != null && cropFragment.isVisible())
			cropFragment.cancel();
		else if (textManager != null
				&& textManager.handleBackPressed(fragmentHost))
			return;
		else if (effectFragment != null && effectFragment.isVisible()) {
			if (!effectFragment.handleBackPressed())
				setEffectFragmentVisible(false);
		} else if (toolFlipper.getDisplayedChild() == overlayMode
				&& colorContainer.getVisibility() == View.VISIBLE) {
			hideColorContainer();
		} else if (toolFlipper.getDisplayedChild() != idleMode) {
			showToolPanel(idleMode);
			selectedToolId = -1;
		} else {
			if (textManager != null
					&& textManager.dismissEditor(fragmentHost))
				return;
			else if (stickerRestorer != null && stickerRestorer.dismissIfShowing())
				return;
			else if (textManager != null && stickerContainer != null && TextStickerManager.clearSelection(stickerContainer))
				return;
			else
				confirmDiscard();
		}
	}

	/**
	 * The activity finishes only when the user confirms the discard.
	 */
	private void confirmDiscard() {
		DialogHelper.showDialog(this, null,
				getString(R.string.discard_unsave_change),
				getString(R.string.discard),
				true, true,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
	}

	/**
	 * offsetMatrix is reset to identity, so the result always equals baseMatrix. The returned
	 * matrix is the shared displayMatrix field.
	 */
	Matrix currentMatrix() {
		displayMatrix.reset();
		offsetMatrix.reset();
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(offsetMatrix);
		return displayMatrix;
	}

	/**
	 * The argument is only checked for null; the loop concatenates the displayMatrix field that
	 * currentMatrix filled. Every child of stickerContainer is cast to DecorateView. A sticker
	 * with no inverse matrix is skipped. For the others, the view is reset to the inverse, then
	 * set to the sticker's stored matrix followed by the photo transform.
	 */
	void applyTransformToStickers(Matrix matrix) {
		if (matrix == null)
			return;

		DecorateView childView;
		StickerData sticker;
		ParcelableMatrix stickerStartMatrix;
		ParcelableMatrix stickerMatrix;
		if (stickerContainer != null && stickerContainer.getChildCount() > 0) {
			for (int i = 0, N = stickerContainer.getChildCount(); i < N; i++) {
				childView = (DecorateView) stickerContainer.getChildAt(i);
				sticker = childView.getData();
				stickerStartMatrix = sticker.getInverseMatrix();
				if (stickerStartMatrix == null)
					continue;
				childView.setMatrix(stickerStartMatrix);
				stickerMatrix = new ParcelableMatrix(sticker.getMatrix());
				stickerMatrix.postConcat(displayMatrix);
				childView.setMatrix(stickerMatrix);
				childView.postInvalidate();
			}
		}
	}

	/**
	 * Opens the adjustment fragment on the current photo with the last confirmed adjustments.
	 */
	public void showAdjustments() {
		effectFragment.setResultBitmap(photoBitmap, adjustments);
		setEffectFragmentVisible(true);
	}

	/**
	 * Commits a transaction only when the visibility actually changes. The container is always
	 * raised above other views.
	 */
	void setEffectFragmentVisible(boolean visible) {
		if (visible) {
			if (effectFragment.isHidden())
				getSupportFragmentManager().beginTransaction().show(effectFragment).commitAllowingStateLoss();
		}
		if (!visible) {
			if (effectFragment.isVisible())
				getSupportFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
		}
		findViewById(R.id.pip_effect_fragment_container).bringToFront();
	}

	/**
	 * Shows the interstitial first and opens SaveActivity only after it is closed. Nothing opens
	 * when the path is null. The intent carries the image path, folder, share text, whether to
	 * show ads (when storage permission is missing) and any saveMessage. A non-empty saveMessage
	 * also logs the meme funnel.
	 */
	void launchSaveActivity(final String path) {
		adManager.showStartAppInterstitial(FrameEditorActivity.this, new InterstitialAdCallback() {
			@Override
			public void onAdClosed() {
				Intent intent = new Intent(context, SaveActivity.class);
				if (path != null) {
					intent.putExtra("imagePath", path);
					intent.putExtra("is_save_image", true);
					intent.putExtra("folder", getString(R.string.directory));
					intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
					intent.putExtra("should_show_ads", !StoragePermissions.hasStoragePermission(context));
					if (getIntent() != null && getIntent().getExtras() != null) {
						intent.putExtra("saveMessage", getIntent().getExtras().getString("saveMessage"));
						if (!TextUtils.isEmpty(getIntent().getExtras().getString("saveMessage")))
							Analytics.trackMemeFunnel(FrameEditorActivity.this, false, true, false);
					}
					intent.putExtra("show_inter_ad", true);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Initialised with the instance, before onCreate runs, so it is ready for onCreate's banner
	 * setup despite being declared here.
	 */
	private AdManager adManager = new AdManager();

	/**
	 * Mirrors the eraser's history into the undo and redo buttons.
	 */
	private EraserView.UndoRedoListener eraserStageListener = new EraserView.UndoRedoListener() {
		@Override
		public void onUndoAvailable() {
			findViewById(R.id.btn_eraser_undo).setEnabled(true);
		}

		@Override
		public void onRedoAvailable() {
			findViewById(R.id.btn_eraser_redo).setEnabled(true);
		}

		@Override
		public void onUndoExhausted() {
			findViewById(R.id.btn_eraser_undo).setEnabled(false);
		}

		@Override
		public void onRedoExhausted() {
			findViewById(R.id.btn_eraser_redo).setEnabled(false);
		}
	};
	/**
	 * Entering edit mode closes any tool panel, stores the sticker and shows the main option row
	 * above everything else. Leaving edit mode clears the sticker and hides the edit layer.
	 */
	private EditorImage.StickerEditModeListener stickerEditListener = new EditorImage.StickerEditModeListener() {
		@Override
		public void onEditModeStarted(EditorImage sticker) {
			showToolPanel(idleMode);
			selectedToolId = -1;
			currentSticker = sticker;
			stickerEditLayout.setVisibility(View.VISIBLE);
			stickerOptionsLayout.setVisibility(View.VISIBLE);
			eraserOptionsLayout.setVisibility(View.GONE);
			transparentOptionsLayout.setVisibility(View.GONE);
			stickerEditLayout.bringToFront();
		}

		@Override
		public void onEditModeEnded(EditorImage sticker) {
			currentSticker = null;
			stickerEditLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Every view added to stickerContainer is treated as a DecorateView and gets a touch-up
	 * handler. On release, the handler applies the current photo transform to the sticker's data
	 * through applyMatrix, which applyTransformToStickers then builds on.
	 */
	class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new StickerTouchUpAction());
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}

		class StickerTouchUpAction implements DecorateView.TouchUpListener {
			@Override
			public void onTouchUp(StickerData data) {
				data.applyMatrix(FrameEditorActivity.this.currentMatrix());
			}
		}
	}
}
