/*
 * Shows a source bitmap full screen and hosts a child FilterFragment that renders filtered
 * previews back into the same ImageView. A caller hands in the image and optional filter settings
 * through setResultBitmap, and receives the outcome through ApplyListener. Rendered bitmaps arrive
 * through FilterBitmapListener, which also keeps the latest one for applying. Clicks are routed
 * through myClickHandler: while a filter choice is pending, apply and cancel commit or revert it
 * inside the child; otherwise they end the session. setApplyListener must be called before apply
 * or cancel is clicked, because the listener is used without a null check.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.share.FilterParams;

import java.lang.reflect.Field;

public class FullFilterFragment extends Fragment {

	ImageView imageView;
	View applyHeader;
	private TextView titleView;
	/**
	 * Set to true when the child reports a filter selection, and cleared by the apply or cancel
	 * branch; it decides whether those buttons act on the pending choice or close the whole
	 * screen.
	 */
	private boolean filterActive;
	Context appContext;
	Activity hostActivity;
	Bitmap sourceBitmap;
	FilterFragment filterFragment;
	ApplyListener applyListener;
	/**
	 * Holds the last bitmap from onRender; it stays null until the child first renders, and then
	 * apply behaves like cancel.
	 */
	Bitmap filteredBitmap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_full_filter, container, false);
		imageView = root.findViewById(R.id.imageView1);
		applyHeader = root.findViewById(R.id.full_fragment_apply_filter_header);
		titleView = root.findViewById(R.id.txt_fragment_effect_title);

		// Creates or reuses the child with its navigation hidden, and wires its listeners before
		// the view is returned.
		ensureFilterFragment(false);

		return root;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = getActivity();
		hostActivity = getActivity();
	}

	// Intentionally left empty.
	@Override
	public void onSaveInstanceState(Bundle state) {
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// sourceBitmap is still null if setResultBitmap has not run yet; setResultBitmap also sets
		// the image once the view exists, so either call order ends with the image shown.
		imageView.setImageBitmap(sourceBitmap);
	}

	/**
	 * Reloads the child fully when there are no params, the child has no effectParams, or the
	 * filter ids differ; with a matching id it only swaps the preview. For example, params with
	 * filter 3 while the child is on filter 3 leads to replacePreview followed by applyParams.
	 * Before the child exists, only the bitmap is stored.
	 */
	public void setResultBitmap(Bitmap src, FilterParams params) {

		sourceBitmap = src;

		if (imageView != null) {
			imageView.setImageBitmap(sourceBitmap);
		}

		if (filterFragment != null) {
			if (params == null || filterFragment.effectParams == null
					|| params.getFilterId() != filterFragment.effectParams.filterId) {
				filterFragment.setSourceBitmap(sourceBitmap);
			} else {
				filterFragment.replacePreview(sourceBitmap);
			}
			if (params != null) {
				filterFragment.applyParams(params);
			}

		}

	}

	void ensureFilterFragment(boolean isForPreview) {

		if (filterFragment == null) {

			// Looking up by tag first lets a child already held by the child fragment manager be
			// reused instead of adding a second one.
			filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");

			if (filterFragment == null) {

				filterFragment = new FilterFragment();
				filterFragment.setForceRender(false);
				filterFragment.setNavigationVisible(isForPreview);
				// The new child receives this fragment's own arguments.
				filterFragment.setArguments(getArguments());
				getChildFragmentManager().beginTransaction()
						.add(R.id.fragment_container, filterFragment,
								"MY_FRAGMENT").commit();

			} else {
				filterFragment.setNavigationVisible(isForPreview);
			}

			getChildFragmentManager().beginTransaction().show(filterFragment).commit();
			filterFragment.setFilterSelectListener(new FilterSelectListener() {

				@Override
				public void onFilterSelected(int index) {
					filterActive = true;
					titleView.setText(filterFragment.getLabelText(index));
				}
			});
			filterFragment.setResultListener(new FilterBitmapListener());
			filterFragment.setPanelListener(new DefaultFilterTag());

		}

	}

	public void setApplyListener(ApplyListener applyListener) {
		this.applyListener = applyListener;
	}

	/**
	 * Dispatches on the clicked view's id: the apply button, the cancel button, and every other
	 * control id, which is forwarded to the child.
	 */
	public void myClickHandler(View view) {
		if (view.getId() == R.id.button_apply_filter) {
			if (filterActive) {
				titleView.setText(getString(R.string.fragment_effect_filter_title));
				filterFragment.applyFilterChange();
				filterActive = false;
			} else {
				if (filteredBitmap == null) {
					filterFragment.closePanel();
					applyListener.onCancel();
				} else {
					// The params are built from the child's current effectParams before its panel
					// is closed.
					FilterParams params = new FilterParams(filterFragment.effectParams);
					filterFragment.closePanel();
					applyListener.onApply(filteredBitmap, params);
				}
			}
		} else if (view.getId() == R.id.button_lib_cancel) {
			if (filterActive) {
				titleView.setText(getString(R.string.fragment_effect_filter_title));
				filterFragment.cancelFilterChange();
				filterActive = false;
			} else {
				filterFragment.closePanel();
				applyListener.onCancel();
			}
		} else {
			// The header is looked up again from the root view if the field is null at this point.
			if (applyHeader == null) {
				applyHeader = getView().findViewById(
						R.id.full_fragment_apply_filter_header);
			}
			int id = view.getId();
			// Only the reset control brings the apply header back; the child still receives the id
			// either way.
			if (id == R.id.button_filter_reset) {
				applyHeader.setVisibility(View.VISIBLE);
			}
			filterFragment.onControlSelected(id);
		}
	}

	public boolean handleBackPressed() {

		boolean inFilterMode = false;
		// Back is handled only while the filter fragment reports isVisible(); otherwise false is returned
		// so the host handles it.
		if (filterFragment != null && filterFragment.isVisible()) {
			inFilterMode = filterFragment.handleBackPressed();
		}

		// When the child consumed the back press, the apply header is shown again.
		if (inFilterMode) {
			applyHeader.setVisibility(View.VISIBLE);
		}

		return inFilterMode;
	}

	class DefaultFilterTag implements FilterTag {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the support Fragment's child fragment manager field by reflection.
		try {
			// Reads the private child-manager field declared on the support Fragment class; if
			// that field name does not exist, the NoSuchFieldException is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	class FilterBitmapListener implements FilterFragment.FilterBitmapCallback {

		@Override
		public void onRender(Bitmap bitmap) {
			// Each render replaces both the displayed image and the bitmap that apply will hand
			// out.
			imageView.setImageBitmap(bitmap);
			filteredBitmap = bitmap;
		}
	}

	public interface ApplyListener {
		void onApply(Bitmap bitmap, FilterParams params);

		void onCancel();
	}

	public interface FilterSelectListener {
		void onFilterSelected(int index);
	}

	public interface FilterTag {
	}
}
