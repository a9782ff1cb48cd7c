/*
 * Asks for a vehicle plaque and turns it into one of four listener calls. A button tap or the
 * keyboard search action runs goAction. For option 4 it hands the typed text straight to
 * onAddReview; otherwise it sends the trimmed plaque to the server while a progress dialog is up.
 * searchResult reads the reply type: not found offers an order for a new vehicle, an existing
 * vehicle offers an order for it, and an existing order offers editing only when its company
 * matches the current one. Each confirmation dismisses this fragment before calling the listener,
 * and declining leaves the plaque dialog open for another try.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.search.AddTaskSearchResult;
import com.teltevo.tallerbike.utility.Utility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogAddTaskPlaque extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Reply type codes from the search API as matched in searchResult; any other value matches no
     * case and opens no follow-up dialog.
     */
    private static final int SEARCH_RESULT_NOT_FOUND = 0;
    private static final int SEARCH_RESULT_EXISTING_ORDER = 1;
    private static final int SEARCH_RESULT_EXISTING_VEHICLE = 2;

    /**
     * Implemented by the host and set through setListener; every call to it comes right after this
     * fragment has been dismissed.
     */
    public interface DialogAddTaskListener {
        void onCreateOrderExistingVehicle(int vehicle_id, int status, String plaque);

        void onCreateOrderNewVehicle(String plaque);

        void onEditOrder(int order_id, int status);

        void onAddReview(String plaque);
    }

    /*Elements*/
    private ImageButton ibtn_cancel;
    private ImageButton ibtn_ok;
    private ImageButton btn_search;
    private EditText txt_search;


    /**
     * Created anew by each search, with this fragment registered as its cancel listener.
     */
    private ProgressDialog pd_loading;

    /*Api*/
    private Call<AddTaskSearchResult> call;

    /*Listener*/
    private DialogAddTaskListener listener;

    /*Values*/
    private byte status;
    /**
     * The status field is set from the reply type in searchResult (0 new, 1 existing order, 2
     * existing vehicle) and handed to the listener; option comes from the arguments and picks the
     * action in goAction.
     */
    private byte option;
    /**
     * Initial text for the search box, read from the arguments; empty when the first newInstance
     * overload was used.
     */
    private String plaque;

    /**
     * Stores only the option; with no plaque key, onCreate falls back to an empty string.
     */
    public static DialogAddTaskPlaque newInstance(byte OPTION) {
        Bundle bundle = new Bundle();
        bundle.putByte("OPTION", OPTION);
        DialogAddTaskPlaque dfragment = new DialogAddTaskPlaque();
        dfragment.setArguments(bundle);
        return dfragment;
    }

    /**
     * Same as above, but the plaque also pre-fills the search box.
     */
    public static DialogAddTaskPlaque newInstance(String plaque, byte OPTION) {
        Bundle bundle = new Bundle();
        DialogAddTaskPlaque dfragment = new DialogAddTaskPlaque();
        bundle.putByte("OPTION", OPTION);
        bundle.putString("plaque", plaque);
        dfragment.setArguments(bundle);
        return dfragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments survive fragment recreation, so plaque and option are restored here; with no
        // arguments, plaque stays null and option 0, which searches.
        if (getArguments() != null) {
            plaque = getArguments().getString("plaque", "");
            option = getArguments().getByte("OPTION", (byte) 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_task_plaque, null, false);
        /*Set View*/
        builder.setView(view);
        /*Getting components*/
        ibtn_cancel = view.findViewById(R.id.ibtn_cancel);
        ibtn_ok = view.findViewById(R.id.ibtn_ok);
        txt_search = view.findViewById(R.id.txt_search);
        btn_search = view.findViewById(R.id.btn_search);
        /*Set listeners*/
        btn_search.setOnClickListener(this);
        btn_search.requestFocus();
        ibtn_cancel.setOnClickListener(this);
        ibtn_ok.setOnClickListener(this);
        txt_search.setText(plaque);
        txt_search.setOnEditorActionListener(this);
        // Back and outside taps cannot close it; only ibtn_cancel or a finished action does.
        setCancelable(false);

        /*Option 4 adds a review instead of searching*/
        if (option == 4) btn_search.setImageResource(R.drawable.ic_add_white);


        return builder.create();
    }

    public void setListener(DialogAddTaskListener listener) {
        this.listener = listener;
    }

    /**
     * Saves nothing extra: option and plaque come back from the arguments, but the listener from
     * setListener is not restored after recreation, so the listener calls are then skipped.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The search button and the ok button both lead to goAction.
        switch (view.getId()) {
            case R.id.btn_search:
                goAction();
                break;
            case R.id.ibtn_cancel:
                dismiss();
                break;
            case R.id.ibtn_ok:
                goAction();
                break;
        }
    }

    private void goAction() {
        switch (option) {
            // Case 0 and default both search; only 4 skips the server.
            case 0:
                //search existing order
                search();
                break;
            case 4:
                //add review, dont search
                addReview();
                break;
            default:
                //search existing order
                search();
                break;

        }
    }

    /**
     * With no listener set nothing happens and the dialog stays open. The untrimmed text is passed
     * on, while search trims its input.
     */
    private void addReview() {
        if (listener != null) {
            if (Utility.IS_EMPTY_OR_NULL(txt_search.getText().toString())) {
                // Clearing first resets any earlier error before the required-field message is set
                // again.
                txt_search.setError(null);
                txt_search.setError(getString(R.string.required_field));
            } else {
                // Dismissed before the callback, the same order every confirmation in this class
                // keeps.
                dismiss();
                listener.onAddReview(txt_search.getText().toString());
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Accepts either the standard IME search action or the app's own action id from resources;
        // returning true consumes the event, and false leaves other actions to the editor.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == getResources().getInteger(R.integer.action_search)) {
            goAction();
            return true;
        }
        return false;
    }

    /**
     * Blank input shows a notice and sends no request. Otherwise the trimmed text is both sent to
     * searchExistingOrderByPlaque with the stored token and handed on to the result dialogs; this
     * local plaque shadows the field.
     */
    public void search() {
        if (Utility.IS_EMPTY_OR_NULL(txt_search)) {
            showDialogEmptyInput();
        } else {
            /*Progress dialog*/
            progressDialog();
            /*Prepare api*/
            final String plaque = txt_search.getText().toString().trim();
            call = ApiAdapter.getApi().
                    searchExistingOrderByPlaque(Config.getToken(),
                            plaque);
            call.enqueue(new Callback<AddTaskSearchResult>() {
                @Override
                public void onResponse(Call<AddTaskSearchResult> call, Response<AddTaskSearchResult> response) {
                    Utility.LOG(call, response.body());
                    // On success the result dialog is built first and the progress dialog closed
                    // after; a null body goes to errorSearching. Replies outside 200-299 and
                    // transport failures only close the progress dialog and report through
                    // SERVER_ERROR.
                    if (response.isSuccessful()) {
                        /*Response*/
                        searchResult(response.body(), plaque);
                        /*Dismiss pd*/
                        dismissDialog();
                    } else {
                        /*Dismiss pd*/
                        dismissDialog();
                        /*Server error*/
                        Utility.SERVER_ERROR(call, response, getClass().getName(), "search");
                    }
                    Utility.LOG(call, response.body());
                }

                @Override
                public void onFailure(Call<AddTaskSearchResult> call, Throwable t) {
                    /*Dismiss pd*/
                    dismissDialog();
                    /*Error*/
                    Utility.SERVER_ERROR(call, t, getClass().getName(), "search");
                }
            });
        }
    }

    /**
     * Cancelable, with this fragment as its cancel listener, so pressing back on it runs onCancel
     * and aborts the request.
     */
    private void progressDialog() {
        pd_loading = new ProgressDialog(getActivity());
        pd_loading.setTitle(R.string.title_searching_vehicle);
        pd_loading.setMessage(getActivity().getResources().getString(R.string.message_searching_vehicle));
        pd_loading.setCancelable(true);
        pd_loading.setOnCancelListener(this);
        pd_loading.show();
    }

    /**
     * Depends on progressDialog having run first; search always creates pd_loading before it
     * enqueues the call.
     */
    private void dismissDialog() {
        if (pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        dialogInterface.dismiss();
    }

    /**
     * Example: type 2 with result id 7 sets status 2 and offers an order for vehicle 7 with the
     * searched plaque. Type 1 compares the order's company id with the current company from
     * GlobalContext to choose between editing and an info-only notice.
     */
    private void searchResult(AddTaskSearchResult result, final String plaque) {
        if (result != null) {
            switch (result.getType()) {
                case SEARCH_RESULT_NOT_FOUND:
                    /*New vehicle*/
                    status = 0;
                    showDialogCreateOrderNewVehicle(plaque);
                    break;
                case SEARCH_RESULT_EXISTING_ORDER:
                    /*Existing order*/
                    status = 1;
                    if (result.getCompany_id() == GlobalContext.getInstance().getCompany().getId()) {
                        /*Same company*/
                        showDialogExistingOrder(result.getResult_id(), status);
                    } else {
                        /*Different company*/
                        showDialogExistingOrder(result.getCompany_name());
                    }
                    break;
                case SEARCH_RESULT_EXISTING_VEHICLE:
                    /*Existing vehicle*/
                    status = 2;
                    showDialogCreateOrderExistingVehicle(result.getResult_id(), status, plaque);
                    break;
            }
        } else {
            /*Error*/
            errorSearching();
        }
    }

    /**
     * Yes dismisses the plaque dialog and asks the listener to edit order_id; Cancel closes only
     * this prompt so another plaque can be searched.
     */
    private void showDialogExistingOrder(final int order_id, final byte status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Title*/
        builder.setTitle(R.string.existing_order_title);
        /*Message*/
        builder.setMessage(R.string.existing_order_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        /*Edit order callback*/
                        if (listener != null) {
                            dismiss();
                            listener.onEditOrder(order_id, status);
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * The order belongs to another company, so this only informs, naming that company, and its
     * button closes the whole plaque dialog with no listener call.
     */
    private void showDialogExistingOrder(final String companyName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Title*/
        builder.setTitle(R.string.existing_order_title);
        /*Message*/
        builder.setMessage(String.format(getString(R.string.existing_order_message_company), companyName))
                .setNeutralButton(R.string.dialog_ready, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Yes passes the vehicle id, status and trimmed plaque to the listener; Cancel returns to the
     * plaque dialog.
     */
    private void showDialogCreateOrderExistingVehicle(final int vehicle_id, final byte status, final String plaque) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Title*/
        builder.setTitle(R.string.existing_vehicle_title);
        /*Message*/
        builder.setMessage(R.string.existing_vehicle_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        /*Create order existing vehicle callback*/
                        if (listener != null) {
                            dismiss();
                            listener.onCreateOrderExistingVehicle(vehicle_id, status, plaque);
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Reached when nothing matched; Yes hands the trimmed plaque on for a new-vehicle order.
     */
    private void showDialogCreateOrderNewVehicle(final String plaque) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Title*/
        builder.setTitle(R.string.search_new_vehicle_title);
        /*Message*/
        builder.setMessage(R.string.search_new_vehicle_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        /*Create order new vehicle callback*/
                        if (listener != null) {
                            dismiss();
                            listener.onCreateOrderNewVehicle(plaque);
                        }
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Shown for blank input; its only button closes the notice and leaves the plaque dialog open
     * for editing.
     */
    private void showDialogEmptyInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        /*Title*/
        builder.setTitle(R.string.required_field);
        /*Message*/
        builder.setMessage(R.string.enter_search)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Shown when a successful reply carries no body.
     */
    private void errorSearching() {
        /*Error: Toast*/
        Toast.makeText(getActivity(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
    }

    /**
     * Cancels any request still in flight and closes a visible progress dialog when the view goes
     * away, such as after a dismiss.
     */
    @Override
    public void onDestroyView() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Clears the flags that keep the dialog window from taking focus or input-method focus, so the
     * soft keyboard can open for txt_search.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
