/*
 * Hosts an image crop screen. onStart builds a CropView from the bitmap given to setBitmap,
 * centers it in the layout, and connects eleven mode buttons plus ok, apply and cancel buttons to
 * one shared click listener. A mode button sets the matching CropView mode and highlights itself.
 * Ok or apply read the four crop edges from the CropView and pass them to the CropCallback, while
 * cancel reports onCancel. The owner must call setBitmap and setCallback before the fragment
 * starts, and apply or cancel clicks do nothing until onStart sets ready.
 */
package com.fennolor.art.studio.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cas.man.suit.photo.editor.R;

public class CropFragment extends Fragment {

    /**
     * Receives the result: onCrop gets the CropView's left, top, right and bottom edges as x1, y1,
     * x2, y2, and onCancel fires from the cancel button or from cancel().
     */
    public interface CropCallback {
        void onCrop(int x1, int y1, int x2, int y2);
        void onCancel();
    }
    /**
     * Mode buttons in layout order; the button at index i selects CropView mode i, so the array
     * size must match the modes handled in myClickHandler.
     */
    Button[] buttons;
    Bitmap bitmap;
    /**
     * Set through setCallback; the apply, cancel and cancel() paths call it directly, so it must
     * be set before any of them runs.
     */
    CropCallback callback;
    CropView cropView;
    Activity activity;
    Context context;
    /**
     * Both paths are reset to null in onStart, and imagePath is passed unchanged to the CropView
     * constructor.
     */
    String imagePath;
    String tempPath;
    /**
     * Set only in onStart(), so apply and cancel clicks are ignored until the crop view and buttons
     * exist.
     */
    boolean ready = false;
    /**
     * One listener instance is shared by all fourteen buttons and forwards every click to
     * myClickHandler, which branches on the view id.
     */
    View.OnClickListener clickListener = new ClickListener();

    class ClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

    public void setCallback(CropCallback callback){
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Retaining the instance keeps fields such as bitmap and callback when the activity is
        // recreated, instead of building a new fragment.
        setRetainInstance(true);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_crop, container, false);
        final HorizontalScrollView horizontalScrollView = view.findViewById(R.id.horizontalScrollView);
        final LinearLayout footerLayout = view.findViewById(R.id.ll_fragment_crop_footer);

        // Posting with a delay lets layout finish first, so getMeasuredWidth returns the first
        // footer child's real width. The strip scrolls right by that width at 500 ms, then back to
        // the start at 1500 ms.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.scrollTo(footerLayout.getChildAt(0).getMeasuredWidth(), 0);
            }
        }, 500);

        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            }
        }, 1500);

        return view;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // After super.onAttach, getActivity returns the activity passed in, so context and
        // activity both hold it.
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be called before onStart() runs, because the CropView is built from this bitmap there.
     */
    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    // Builds the crop view and wires up the mode buttons once the fragment's view exists.
    @Override
    public void onStart()
    {
        super.onStart();

        this.imagePath = null;
        this.tempPath = null;
        this.ready = true;

        // Sized by the full screen width and height in pixels and given the bitmap from setBitmap;
        // imagePath is null here, and the last argument is passed as 1.
        this.cropView = new CropView(this.context, this.imagePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,bitmap,1);
        RelativeLayout cropViewContainer = (RelativeLayout)this.getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams cropViewParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cropViewParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        cropViewParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        cropViewContainer.addView(this.cropView, cropViewParam);

        // Eleven slots are filled from button1 to button11; the index order matters because
        // highlightButton and setMode use the same numbers.
        this.buttons = new Button[11];
        this.buttons[0] = (Button)this.getView().findViewById(R.id.button1);
        this.buttons[1] = (Button)this.getView().findViewById(R.id.button2);
        this.buttons[2] = (Button)this.getView().findViewById(R.id.button3);
        this.buttons[3] = (Button)this.getView().findViewById(R.id.button4);
        this.buttons[4] = (Button)this.getView().findViewById(R.id.button5);
        this.buttons[5] = (Button)this.getView().findViewById(R.id.button6);
        this.buttons[6] = (Button)this.getView().findViewById(R.id.button7);
        this.buttons[7] = (Button)this.getView().findViewById(R.id.button8);
        this.buttons[8] = (Button)this.getView().findViewById(R.id.button9);
        this.buttons[9] = (Button)this.getView().findViewById(R.id.button10);
        this.buttons[10] = (Button)this.getView().findViewById(R.id.button11);

        // Every slot must have found its button, since a null entry would throw here when the
        // listener is set.
        for (Button eachButton : buttons) {
            eachButton.setOnClickListener(clickListener);
        }

        // Ok and apply share the apply path, and cancel goes to onCancelClicked.
        this.getView().findViewById(R.id.button_ok).setOnClickListener(this.clickListener);
        this.getView().findViewById(R.id.button_apply_action).setOnClickListener(this.clickListener);
        this.getView().findViewById(R.id.button_cancel_action).setOnClickListener(this.clickListener);

        // Starting in mode 0 with its button highlighted keeps the buttons and the CropView in
        // agreement before any click.
        highlightButton(0);
        this.cropView.setMode(0);
    }

    /**
     * Reports cancel directly without checking ready, so callback must already be set.
     */
    public void cancel()
    {
        this.callback.onCancel();
    }

    /**
     * Resets every button to the unselected border and color, then marks only the given index;
     * index must be in 0..10.
     */
    void highlightButton(int index)
    {
        // The loop has no exit test in its header: it resets each button, and when i reaches the
        // length it marks buttons[index]. For index 3, all eleven are reset and then the fourth is
        // selected.
        for (int i = 0;; i++)
        {
            if (i >= this.buttons.length)
            {
                this.buttons[index].setBackgroundResource(R.drawable.crop_border_selected);
                this.buttons[index].setTextColor(ContextCompat.getColor(getActivity(), R.color.white_fa));
                return;
            }
            this.buttons[i].setBackgroundResource(R.drawable.crop_border);
            this.buttons[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.black_50));
        }
    }

    /**
     * Each mode button buttonN sets CropView mode N-1 and highlights index N-1, so button4 gives
     * mode 3; ids that match nothing are ignored.
     */
    public void myClickHandler(View view)
    {
        if (view.getId() == R.id.button1)
        {
            this.cropView.setMode(0);
            highlightButton(0);
            return;
        }
        if (view.getId() == R.id.button2)
        {
            this.cropView.setMode(1);
            highlightButton(1);
            return;
        }
        if (view.getId() == R.id.button3)
        {
            this.cropView.setMode(2);
            highlightButton(2);
            return;
        }
        if (view.getId() == R.id.button4)
        {
            this.cropView.setMode(3);
            highlightButton(3);
            return;
        }
        if (view.getId() == R.id.button5)
        {
            this.cropView.setMode(4);
            highlightButton(4);
            return;
        }
        if (view.getId() == R.id.button6)
        {
            this.cropView.setMode(5);
            highlightButton(5);
            return;
        }
        if (view.getId() == R.id.button7)
        {
            this.cropView.setMode(6);
            highlightButton(6);
            return;
        }
        if (view.getId() == R.id.button8)
        {
            this.cropView.setMode(7);
            highlightButton(7);
            return;
        }
        if (view.getId() == R.id.button9)
        {
            this.cropView.setMode(8);
            highlightButton(8);
            return;
        }
        if (view.getId() == R.id.button10)
        {
            this.cropView.setMode(9);
            highlightButton(9);
            return;
        }
        if (view.getId() == R.id.button11)
        {
            this.cropView.setMode(10);
            highlightButton(10);
            return;
        }
        if (view.getId() == R.id.button_ok || view.getId() == R.id.button_apply_action)
        {
            onApplyClicked();
            return;
        }
        if (view.getId() == R.id.button_cancel_action)
        {
            onCancelClicked();
        }
    }

    private void onCancelClicked(){
        // Clicks that arrive before onStart are dropped.
        if(ready){
            callback.onCancel();
        }
    }

    private void onApplyClicked(){
        // Reads the four edges at click time, in the order left, top, right, bottom.
        if(ready)
            callback.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
    }
}
