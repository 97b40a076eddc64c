// Stand-in for HashTagHelper (com.github.danylovolokh:hashtag-helper), which Maven Central does not serve.
// Written from the project's callers: it colours every "#tag" (letters and digits after '#') in the TextView it
// handles, keeps doing so as the text changes, hands a tapped tag (without '#') to the click listener, and lists
// the tags of the current text.
package com.volokh.danylo.hashtaghelper;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {

        private Creator() {
        }

        /** The listener may be null: tags are then only coloured. */
        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int hashTagColor;
    private final OnHashTagClickListener onHashTagClickListener;
    private TextView textView;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (text instanceof Spannable) {
                setSpans((Spannable) text);
            }
        }

        @Override
        public void afterTextChanged(Editable text) {
        }
    };

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.hashTagColor = color;
        this.onHashTagClickListener = listener;
    }

    public void handle(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(textWatcher);
        // Setting the text again through the watcher colours what the view already holds.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        if (onHashTagClickListener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    /** The tags of the current text without '#', each once, in order of appearance. */
    public List<String> getAllHashTags() {
        Set<String> tags = new LinkedHashSet<>();
        if (textView != null) {
            CharSequence text = textView.getText();
            for (int start = 0; start < text.length(); start++) {
                int end = tagEnd(text, start);
                if (end > start + 1) {
                    tags.add(text.subSequence(start + 1, end).toString());
                    start = end - 1;
                }
            }
        }
        return new ArrayList<>(tags);
    }

    private void setSpans(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        for (int start = 0; start < text.length(); start++) {
            int end = tagEnd(text, start);
            if (end > start + 1) {
                text.setSpan(new TagSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end - 1;
            }
        }
    }

    /** The end of the tag starting with the '#' at start, or start when there is none. */
    private static int tagEnd(CharSequence text, int start) {
        if (text.charAt(start) != '#') {
            return start;
        }
        int end = start + 1;
        while (end < text.length() && Character.isLetterOrDigit(text.charAt(end))) {
            end++;
        }
        return end == start + 1 ? start : end;
    }

    private final class TagSpan extends ClickableSpan {

        @Override
        public void onClick(View widget) {
            if (onHashTagClickListener != null) {
                Spannable text = (Spannable) ((TextView) widget).getText();
                onHashTagClickListener.onHashTagClicked(
                        text.subSequence(text.getSpanStart(this) + 1, text.getSpanEnd(this)).toString());
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(hashTagColor);
            paint.setUnderlineText(false);
        }
    }
}
