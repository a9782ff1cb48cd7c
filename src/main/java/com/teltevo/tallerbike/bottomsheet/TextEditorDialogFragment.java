/*
 * show() packs the starting text and colour into the fragment arguments and displays the dialog
 * under one tag. onCreateView reads them back, so a recreated dialog starts from the same values.
 * The chosen colour lives in colorCode: it is set first from the arguments, then replaced by each
 * swatch tap, which also recolours the field so the preview matches. Done, the only view wired to
 * this fragment's onClick, sends the text and that colour when a listener exists and the text has
 * non-space characters. It then always closes the dialog.
 */
package com.teltevo.tallerbike.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.straighteningPainting.ColorPickerAdapter;

/**
 * Dialog that writes or edits a text for the damage drawing: a text field, drawn in the chosen
 * colour, and the colour row. Done hands a non-empty text and its colour to the listener.
 */
public class TextEditorDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface TextEditor {
        void onDone(String inputText, int colorCode);
    }

    /**
     * This fragment manager tag is shared by every dialog shown through this class.
     */
    private static final String TAG = "TextEditorDialogFragment";
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";

    private EditText txt_text;
    /**
     * The current colour, as an ARGB int; it is what onDone receives.
     */
    private int colorCode;
    /**
     * The listener is not stored in the arguments, so it must be set again on a recreated dialog.
     */
    private TextEditor mTextEditor;

    /**
     * Shows the dialog for a new text, in the default red.
     */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity) {
        // A new text starts empty, so Done only closes the dialog until the user types something.
        return show(appCompatActivity, "",
                ContextCompat.getColor(appCompatActivity, R.color.red_color_picker));
    }

    /**
     * Shows the dialog with a text already on the drawing and its colour.
     */
    public static TextEditorDialogFragment show(@NonNull AppCompatActivity appCompatActivity,
                                                @NonNull String inputText, int colorCode) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        // The dialog is shown at once; the caller sets the listener on the returned fragment,
        // which must happen before Done is pressed.
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        this.mTextEditor = textEditor;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_text_editor, container, false);
        txt_text = view.findViewById(R.id.txt_text);
        RecyclerView rv_colors = view.findViewById(R.id.rv_colors);
        Button btn_done = view.findViewById(R.id.btn_done);

        // Precondition: the fragment was made through show(), because that is what fills these
        // arguments.
        colorCode = getArguments().getInt(EXTRA_COLOR_CODE);
        txt_text.setText(getArguments().getString(EXTRA_INPUT_TEXT));
        // The preview colour matches what Done will hand back.
        txt_text.setTextColor(colorCode);

        rv_colors.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ColorPickerAdapter adapter = new ColorPickerAdapter(getActivity());
        adapter.setOnColorPickerClickListener(new ColorPickerAdapter.OnColorPickerClickListener() {
            @Override
            public void onColorPickerClickListener(int color) {
                colorCode = color;
                txt_text.setTextColor(color);
            }
        });
        rv_colors.setAdapter(adapter);
        btn_done.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String inputText = txt_text.getText().toString();
        // The text is checked after trimming but handed over untrimmed, so "  Scratch " arrives
        // with its spaces, while input of only spaces is dropped.
        if (!inputText.trim().isEmpty() && mTextEditor != null) {
            mTextEditor.onDone(inputText, colorCode);
        }
        // The dialog closes on every Done press, whether the text was sent or not.
        dismiss();
    }
}
