/*
 * Shows a title-less, cancelable dialog for choosing a brush size or hardness on a seek bar that
 * starts at the given value. Done closes the dialog and passes the bar's current progress to the
 * listener. Close, back or a touch outside only closes it, so the listener hears nothing.
 */
package com.fennolor.art.studio.eraser;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cas.man.suit.photo.editor.R;

public class BrushDialog {
  public static void show(Activity activity, BrushSettingType settingType,
      int value, final ValueListener listener) {
    final Dialog dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCancelable(true);
    dialog.setContentView(R.layout.dialog_option_eraser_sticker);

    TextView title = dialog.findViewById(R.id.tv_title);
    ImageView icon = dialog.findViewById(R.id.iv_icon);

    // SIZE gets the size label and icon. Any other type, including null, gets the hardness ones.
    if (settingType == BrushSettingType.SIZE) {
      title.setText(R.string.label_size);
      icon.setImageResource(R.drawable.ic_size_large);
    }
    else {
      title.setText(R.string.label_hardness);
      icon.setImageResource(R.drawable.ic_hardness_large);
    }

    SeekBar bar = dialog.findViewById(R.id.seek_bar);
    // SeekBar clamps the value to its range, so an out-of-range value shows as the nearest end of
    // the bar.
    bar.setProgress(value);

    dialog.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
          SeekBar bar = dialog.findViewById(R.id.seek_bar);
          // The progress is read when Done is pressed, so the listener gets the user's final
          // position rather than the value passed in.
          int value = bar.getProgress(); 
          listener.onValueChanged(value);
        }
      }
    });

    dialog.show();
  }
  
  public interface ValueListener {
    public void onValueChanged(int value);
  }
  
  public enum BrushSettingType {
    SIZE, HARDNESS
  }
}
