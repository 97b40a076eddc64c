/*
 * Edits one sticker's text, font and colour. setText must run before the view is built. It copies
 * the font path and colour into working fields, which the font list and colour grid change as the
 * user picks. Only Done writes the text, colour and font back into the shared TextStickerData,
 * then passes that same object to doneListener. Cancel, or Done with blank text, removes the
 * fragment and leaves the data untouched.
 */
package com.fennolor.art.studio.sticker2;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cas.man.suit.photo.editor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits one text sticker: its text, its font (from the fonts under assets/fonts/) and its colour.
 * Done writes the choices into the TextStickerData and hands it to the listener; an empty text
 * changes nothing. Cancel closes the editor.
 */
public class TextEditorFragment extends Fragment {

    /**
     * The caller's sticker data. It is written only when Done is pressed.
     */
    private TextStickerData data;
    private SelectionListener doneListener;
    /**
     * The working font choice. If it stays null, Done leaves the sticker's font as it was.
     */
    private String fontPath;
    private int color;
    private EditText editText;

    void setText(TextStickerData data, SelectionListener doneListener) {
        this.data = data;
        this.doneListener = doneListener;
        // The values are copied so that picks made before Cancel never reach the sticker.
        fontPath = data.fontPath;
        color = data.textPaint.getColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without its sticker: TextStickerManager.restoreTextFragment closes it.
        if (data == null)
            return null;
        View view = inflater.inflate(R.layout.fragment_text_editor, container, false);
        final Context context = getActivity();
        editText = view.findViewById(R.id.edt_text_editor);
        editText.setText(data.text);
        editText.setTextColor(color);
        editText.setTypeface(data.textPaint.getTypeface());

        // List positions index this array, so the adapter and the click handler must use the same
        // array.
        final String[] fonts = loadableFonts(context);
        ListView fontList = view.findViewById(R.id.lsv_text_editor_font);
        fontList.setAdapter(new FontAdapter(context, R.layout.item_row_text_sticker, fonts));
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Changes only the preview. The sticker itself is updated on Done.
                fontPath = fonts[position];
                editText.setTypeface(FontCache.getTypeface(context, fontPath));
            }
        });

        final ColorGridAdapter colors = new ColorGridAdapter(context, color);
        GridView colorGrid = view.findViewById(R.id.grv_text_editor_color);
        colorGrid.setAdapter(colors);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The picked colour comes from the grid adapter by position.
                color = colors.getColorAt(position);
                editText.setTextColor(color);
            }
        });

        view.findViewById(R.id.btn_text_editor_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        view.findViewById(R.id.btn_text_editor_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // Whitespace-only text counts as empty. Any other text is stored untrimmed.
                if (text.trim().length() == 0) {
                    close();
                    return;
                }
                data.text = text;
                data.textPaint.setColor(color);
                // Runs only when a font was known from the sticker or picked here.
                if (fontPath != null)
                    data.setFont(fontPath, context);
                hideKeyboard();
                // Unlike Cancel, Done does not remove this fragment here.
                doneListener.onSelected(data);
            }
        });
        return view;
    }

    /** The asset paths of the fonts in assets/fonts/ that FontCache can load, so list positions match. */
    static String[] loadableFonts(Context context) {
        List<String> fonts = new ArrayList<>();
        try {
            // AssetManager.list returns bare names, so "fonts/" is prefixed to each before
            // loading.
            String[] names = context.getAssets().list("fonts");
            if (names != null) {
                for (String name : names) {
                    // Fonts that FontCache cannot load are left out, keeping list positions
                    // matched to usable fonts.
                    if (FontCache.getTypeface(context, "fonts/" + name) != null)
                        fonts.add("fonts/" + name);
                }
            }
        } catch (IOException e) {
        }
        // If listing fails, whatever was gathered so far (possibly nothing) is returned, and the
        // font list shows only those fonts.
        return fonts.toArray(new String[0]);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private void close() {
        hideKeyboard();
        // commitAllowingStateLoss lets the editor close even after the activity has saved its
        // state.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
