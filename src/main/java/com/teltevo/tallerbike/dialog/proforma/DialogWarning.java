/*
 * Shows a confirmation dialog that names a proforma by its number and shows a message given as a
 * string resource. The values come from setProforma, which must be called before the dialog
 * resumes, because onResume writes them into the views found in onCreateDialog. They are held only
 * in fields, not in the fragment arguments. OK passes the stored index to the listener and closes,
 * while Cancel only closes.
 */
package com.teltevo.tallerbike.dialog.proforma;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.proforma.OnDismissDialogWarning;
import com.teltevo.tallerbike.model.proforma.Proforma;

public class DialogWarning extends DialogFragment implements View.OnClickListener {

    private TextView tv_msj,tv_proforma_id;
    private ImageButton ibtn_cancel,ibtn_ok;
    private OnDismissDialogWarning listener;
    private Proforma proforma;
    /**
     * resurce is a string resource id shown through setText(int). index is not read here and is
     * only handed back to the listener on OK.
     */
    private int resurce,index;


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View root = inflater.inflate(R.layout.dialog_warning, null);
        builder.setView(root);

        tv_proforma_id = root.findViewById(R.id.tv_proforma_id);
        tv_msj = root.findViewById(R.id.tv_msj);

        ibtn_cancel = root.findViewById(R.id.ibtn_cancel);
        ibtn_ok = root.findViewById(R.id.ibtn_ok);

        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);


        return builder.create();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.ibtn_cancel:
                dismiss();

                break;
            case R.id.ibtn_ok:

                // With no listener, OK behaves like Cancel.
                if(listener != null)
                    listener.onDismissDialogWarningOk(index);

                dismiss();
                break;
        }

    }

    public void setProforma(OnDismissDialogWarning listener,Proforma proforma,int index,int resourse){
        this.proforma =proforma;
        this.listener = listener;
        this.resurce = resourse;
        this.index = index;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a proforma, both text views keep the text from the layout.
        if(proforma != null) {
            tv_proforma_id.setText(" "+proforma.getProform_number());
            tv_msj.setText(resurce);
        }
    }
}
