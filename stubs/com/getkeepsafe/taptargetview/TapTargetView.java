// Stand-in for TapTargetView (com.getkeepsafe.taptargetview), whose served 1.13 build needs AndroidX and whose
// support-library 1.12 build Maven Central does not serve. Written from the project's callers: an overlay over
// the activity's window that dims the screen, draws an outer circle around the target view with the title and
// description beside it, and a target circle on the view. A tap on the target goes to the listener (by default it
// dismisses the prompt); a tap outside the outer circle dismisses a cancelable prompt. It does not animate.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Region;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class TapTargetView extends View {

    /**
     * The library's Listener also has callbacks for long clicks, outer-circle clicks, cancels and
     * dismissal; this one has only onTargetClick, so none of those reach a caller here.
     */
    public static class Listener {
        /** A tap on the target circle; by default it dismisses the prompt. */
        public void onTargetClick(TapTargetView view) {
            view.dismiss(true);
        }
    }

    private final TapTarget target;
    private final Listener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint descriptionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path targetPath = new Path();
    private float centerX;
    private float centerY;
    private float targetRadius;
    private float outerRadius;

    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TapTargetView view = new TapTargetView(activity, target, listener);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, target.titleTextSize, getResources().getDisplayMetrics()));
        titlePaint.setColor(color(target.titleTextColorRes, Color.WHITE));
        titlePaint.setTypeface(target.typeface);
        descriptionPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, target.descriptionTextSize, getResources().getDisplayMetrics()));
        descriptionPaint.setColor(color(target.descriptionTextColorRes, Color.WHITE));
        descriptionPaint.setTypeface(target.typeface);
    }

    /** Removes the prompt from the window. */
    public void dismiss(boolean tappedTarget) {
        // The tappedTarget argument is ignored and the view goes at once, where the library
        // animates the prompt out and then reports the dismissal to the listener's
        // onTargetDismissed.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] ownLocation = new int[2];
        int[] targetLocation = new int[2];
        getLocationInWindow(ownLocation);
        target.view.getLocationInWindow(targetLocation);
        centerX = targetLocation[0] - ownLocation[0] + target.view.getWidth() / 2f;
        centerY = targetLocation[1] - ownLocation[1] + target.view.getHeight() / 2f;
        targetRadius = dp(target.targetRadius);

        // The text block sits below the target in the upper half of the screen, above it otherwise.
        int textWidth = (int) Math.max(1, Math.min(getWidth(), dp(360)) - 2 * dp(40));
        StaticLayout title = layout(target.title, titlePaint, textWidth);
        StaticLayout description = layout(target.description, descriptionPaint, textWidth);
        float gap = dp(8);
        float textHeight = title.getHeight() + gap + description.getHeight();
        float textLeft = Math.max(dp(40), Math.min(centerX - textWidth / 2f, getWidth() - dp(40) - textWidth));
        float textTop = centerY < getHeight() / 2f
                ? centerY + targetRadius + dp(20) : centerY - targetRadius - dp(20) - textHeight;
        float dx = Math.max(Math.abs(textLeft - centerX), Math.abs(textLeft + textWidth - centerX));
        float dy = Math.max(Math.abs(textTop - centerY), Math.abs(textTop + textHeight - centerY));
        outerRadius = (float) Math.hypot(dx, dy) + dp(20);

        canvas.save();
        if (target.transparentTarget) {
            targetPath.reset();
            targetPath.addCircle(centerX, centerY, targetRadius, Path.Direction.CW);
            canvas.clipPath(targetPath, Region.Op.DIFFERENCE);
        }
        if (target.dimColorRes != 0) {
            paint.setColor(color(target.dimColorRes, Color.BLACK));
            paint.setAlpha(0x4d);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        if (target.drawShadow) {
            paint.setColor(Color.BLACK);
            paint.setAlpha(0x40);
            canvas.drawCircle(centerX, centerY + dp(4), outerRadius, paint);
        }
        int outerColor = color(target.outerCircleColorRes, Color.DKGRAY);
        paint.setColor(outerColor);
        paint.setAlpha((int) (target.outerCircleAlpha * 255));
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        canvas.restore();

        if (!target.transparentTarget) {
            paint.setColor(color(target.targetCircleColorRes, Color.WHITE));
            canvas.drawCircle(centerX, centerY, targetRadius, paint);
            Paint tint = null;
            if (target.tintTarget) {
                tint = new Paint();
                tint.setColorFilter(new PorterDuffColorFilter(outerColor, PorterDuff.Mode.SRC_IN));
            }
            canvas.saveLayer(null, tint);
            canvas.translate(centerX - target.view.getWidth() / 2f, centerY - target.view.getHeight() / 2f);
            target.view.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        canvas.translate(textLeft, textTop);
        title.draw(canvas);
        canvas.translate(0, title.getHeight() + gap);
        description.draw(canvas);
        canvas.restore();
    }

    /** The overlay takes every touch while it shows. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
            if (distance <= targetRadius) {
                listener.onTargetClick(this);
            } else if (distance > outerRadius && target.cancelable) {
                dismiss(false);
            }
        }
        return true;
    }

    private StaticLayout layout(CharSequence text, TextPaint textPaint, int width) {
        return new StaticLayout(text == null ? "" : text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    private int color(int colorRes, int fallback) {
        return colorRes == 0 ? fallback : ContextCompat.getColor(getContext(), colorRes);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
