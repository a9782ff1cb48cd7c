/*
 * onCreateDialog builds, shows and sizes the dialog itself and finds the list and the close
 * button. onResume attaches a fresh three-column layout manager and adapter each time the fragment
 * resumes. The adapter reports a tap through onClickAdapterChooseStyle, which closes the dialog
 * before passing the value on. The close button dismisses without calling the listener.
 */
package com.teltevo.tallerbike.dialog.straighteningPainting;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterChooseStyle;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.callback.order.OnAdapterChooseStyle;

/**
 * Shows styles in a three-column grid. Tapping one closes the dialog and reports its large image's
 * resource id. The listener comes from setListener and is not restored after recreation.
 */
public class DialogChooseStyle extends DialogFragment implements View.OnClickListener, OnAdapterChooseStyle {

    private RecyclerView rv_list;
    private ImageButton ibtn_close;
    private GridLayoutManager layoutManager;
    private AdapterChooseStyle adapter;
    private OnDialogListener listener;

    public static DialogChooseStyle newInstance(){
        return new DialogChooseStyle();
    }



    public DialogChooseStyle() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View root = inflater.inflate(R.layout.dialog_choose_style, null);
        builder.setView(root);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width. On a screen 1080 pixels wide, that is (int)(1080
        // * 0.9) = 972 pixels.
        int width = (int) (displayMetrics.widthPixels * 0.9);

        AlertDialog dialog = builder.create();
        // The height is read from the window attributes before show() and passed back unchanged to
        // setLayout, so only the width changes.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.show();
        dialog.getWindow().setLayout(width,layoutParams.height);
        rv_list = root.findViewById(R.id.rv_list);
        ibtn_close = root.findViewById(R.id.ibtn_close);
        ibtn_close.setOnClickListener(this);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        initView();
    }

    /**
     * Runs on every resume and replaces the adapter, so the grid is rebuilt each time the dialog
     * comes back to the foreground.
     */
    private void initView(){
        layoutManager = new GridLayoutManager(getContext(),3,GridLayoutManager.VERTICAL,false);
        adapter = new AdapterChooseStyle(this);

        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ibtn_close:
                dismiss();
                onDestroy();
                break;
        }
    }

    public void setListener(OnDialogListener listener){
        this.listener = listener;
    }

    @Override
    public void onClickAdapterChooseStyle(int photoLarge) {
        // The dialog is dismissed first, and the listener then receives the large image's resource
        // id. With no listener, the tap only closes the dialog.
        dismiss();
        onDestroy();
        if (listener != null)
            listener.onClickDialog(photoLarge);
    }
}
