/*
 * Asks the user to update the app through a dialog that cannot be cancelled, offering a website
 * button, a store button and a cancel button. The two update buttons open a page chosen by
 * Config.COMPANY_TYPE_BIKE, with one case for each flavour code from 1 to 6. They then report the
 * clicked id to the optional OnDialogListener. The cancel button finishes the hosting activity
 * rather than only dismissing the dialog. Neither update button dismisses the dialog here.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.callback.OnDialogListener;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.utility.ActionUtility;

public class DialogUpdate extends DialogFragment implements View.OnClickListener   {

    private OnDialogListener listener;

    private CardView btn_browser;
    private CardView btn_play_store;
    private ImageButton btn_cancel;

    /**
     * Attaches an empty arguments Bundle; the dialog reads no values from it.
     */
    public static DialogUpdate newInstance()
    {
        Bundle args = new Bundle();
        DialogUpdate fragment = new DialogUpdate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

        // setCancelable applies to the dialog this fragment creates, so back presses and taps
        // outside it do not close it. What happens next depends on the three buttons.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_update, null, false);
        builder.setView(view);

        btn_browser =  view.findViewById(R.id.btn_browser);
        btn_play_store = view.findViewById(R.id.btn_play_store);
        btn_cancel = view.findViewById(R.id.btn_cancel);

        btn_browser.setOnClickListener(this);
        btn_play_store.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        return builder.create();
    }

    /**
     * The listener is optional; both update branches check it for null before calling it.
     */
    public void setListener(OnDialogListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The website opened depends on the flavour code. Codes 3, 4 and 6 share the same
            // page. A code outside 1 to 6 opens nothing, but the listener is still told about the
            // click.
            case R.id.btn_browser:
                // 2 is the code of this app flavour
                switch (Config.COMPANY_TYPE_BIKE){

                    case 1:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/2018/11/facturar-online.html");
                        break;
                    case 2:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/2019/06/taller-bike.html");
                        break;
                    case 3:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/");
                        break;
                    case 4:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/");
                        break;
                    case 5:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/2019/06/motos.html");
                        break;
                    case 6:
                        ActionUtility.openWebsite(
                                getContext(), "http://apps.workshop.example/");
                        break;
                }

                // The listener is called after openWebsite, so it learns of the choice once the
                // page request has been made.
                if( listener != null )
                    listener.onClickDialog(v.getId());

                break;

            // Here each flavour code from 1 to 6 maps to its own store listing. As in the website
            // branch, an unmatched code still reaches the listener call below.
            case R.id.btn_play_store:
                // 2 is the code of this app flavour
                switch (Config.COMPANY_TYPE_BIKE){

                    case 1:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.talleralpha");
                        break;
                    case 2:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.tallerbike");
                        break;
                    case 3:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.talleralphalite");
                        break;
                    case 4:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.tallerbikelite");
                        break;
                    case 5:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.tallermoto");
                        break;
                    case 6:
                        ActionUtility.openWebsite(
                                getContext(), "https://play.google.com/store/apps/details?id=com.teltevo.tallermotolite");
                        break;
                }

                if( listener != null )
                    listener.onClickDialog(v.getId());

                break;

            case R.id.btn_cancel:
                // Closes the hosting activity, not only the dialog. getActivity is non-null while
                // the fragment is attached, which holds while its buttons can be clicked.
                getActivity().finish();
                break;

            default:
                break;
        }
    }
}
