/*
 * Collects the client's handwritten signature for the current order, first loading any stored
 * signature onto the pad, and on finish saves and uploads it, pushes the order to the server and
 * either offers an order email or returns to CarRepairActivity. The pad listener sets has_changes
 * and reports step 6 as done or not done, and isChangeSignature reads that flag to decide whether
 * a new signature exists. The finish path runs saveSignature, then sendOrderEmail, then
 * updateOrderBasicData. The email branch runs showNotificatioEmail, then sendEmail, then one of
 * the two result handlers, then notificationEmail. Every branch of that flow ends in
 * startActivityRepair. pd_dialog is shared between showProgressDialog and hiddenProgressDialog.
 */
package com.teltevo.tallerbike.fragment.carcare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.CarRepairActivity;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.UpdateClientSignatureTask;
import com.teltevo.tallerbike.callback.OnStepStatusChange;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Description: Final step where the app saves the signature
 * of the client who picks up the car
 */
public class ClientSignatureFragment extends CarCareBaseFragment implements View.OnClickListener {

    /**
     * Can stay null if setOnStepStatusChange is never called, so every use is null-checked.
     */
    private OnStepStatusChange status_listener;
    private RepairOrder order;
    private SignaturePad signature_pad;
    /**
     * Reset to false on each onCreateView and set to true by any pad event, clearing included, so
     * it alone does not prove that a signature is present.
     */
    private boolean has_changes;
    private FloatingActionButton fab_finish;
    /**
     * Stays null until the first sendEmail; a new dialog is built on each call.
     */
    private ProgressDialog pd_dialog;
    private Bundle args;
    private TextView signature_message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_signature, container, false);
        // The order must be non-null here, because getClient_signature_photo is called on it below
        // without a check.
        order = GlobalContext.getInstance().getCurrent_order();
        has_changes = false;
        fab_finish = (FloatingActionButton) view.findViewById(R.id.fab_finish);
        signature_message = (TextView) view.findViewById(R.id.signature_message);
        fab_finish.setOnClickListener(this);
        signature_pad = (SignaturePad) view.findViewById(R.id.signature_pad);
        FloatingActionButton fab_clear = (FloatingActionButton) view.findViewById(R.id.fab_clear);
        fab_clear.setOnClickListener(this);

        // Both caches are skipped, so each view creation reads the stored signature again instead
        // of an earlier copy. The load is asynchronous and draws onto the pad only once the bitmap
        // is ready.
        Glide.with(getContext())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .load(order.getClient_signature_photo())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (resource != null) {
                            signature_pad.setSignatureBitmap(resource);
                        }

                    }
                });

        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {

            @Override
            public void onStartSigning() {
                has_changes = true;
            }

            @Override
            public void onSigned() {
                has_changes = true;
                if (status_listener != null) {
                    status_listener.updateStepStatus(6, true);
                }
            }

            @Override
            public void onClear() {
                // A clear still counts as a change, but isChangeSignature then returns false
                // because the pad is empty.
                has_changes = true;
                if (status_listener != null) {
                    status_listener.updateStepStatus(6, false);
                }
            }
        });

        // Without storage access a permission dialog is shown through the child fragment manager.
        // A failure to show it is only printed, and the view is still returned.
        if (!CheckPermissionUtility.isExternalStorage(getActivity())) {
            // ask write to external storage Permission
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                DialogWriteStorage dialog_write_storage = new DialogWriteStorage();
                dialog_write_storage.show(transaction, "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        args = getArguments();
        // controller type is fixed for this build
        switch (Config.COMPANY_TYPE_BIKE) {
            case 2:
            case 4:
                signature_message.setText(R.string.client_signature_message_bike);
                break;
        }


        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab_clear:
                signature_pad.clear();
                break;
            case R.id.fab_finish:
                try {
                    // save signature
                    if (PermissionUser.isPermission("requiredsignature")) {
                        if (isChangeSignature()) {
                            // Saved first: if saving fails it throws, so no email is sent and the
                            // order is not finished without the signature.
                            saveSignature();
                            sendOrderEmail();
                            // Set before updateOrderBasicData so the value sent to the server
                            // already carries step 12.
                            order.setCurrent_step(12);
                            updateOrderBasicData();
                            GlobalContext.getInstance().setCurrent_order(order);
                        } else {
                            Snackbar.make(signature_pad, R.string.write_client_signature, Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        if (isChangeSignature()) {
                            saveSignature();
                        }
                        sendOrderEmail();
                        order.setCurrent_step(12);
                        updateOrderBasicData();
                        GlobalContext.getInstance().setCurrent_order(order);
                        if (status_listener != null) {
                            status_listener.updateStepStatus(6, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void updateOrderBasicData() {
        // Asynchronous, so it runs after sendOrderEmail has already started the email dialog or
        // the activity switch. A failure only shows a Toast from the application context, with no
        // retry.
        ApiAdapter.getApi().updateOrderBasicData(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // A successful HTTP response whose body is 0 is still treated as a failed
                    // update.
                    if (response.body() == 0) {
                        Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "onActivityResult");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Toast.makeText(GlobalContext.getInstance(), R.string.something_wrong_try_again, Toast.LENGTH_LONG).show();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "onActivityResult");
            }
        });
    }

    /**
     * Saves the transparent signature to a new image file and keeps its path as the temporary
     * photo. It then runs the upload with the pad's size on the thread pool, so it need not wait
     * for other AsyncTasks. If any step throws, the later ones are skipped, the error is shown and
     * rethrown so the caller stops too.
     */
    private void saveSignature() {
        File file;
        try {
            file = ImageUtility.createImageFile();
            ImageUtility.saveImageFromBitmap(signature_pad.getTransparentSignatureBitmap(), file.getName());
            order.setTemp_client_signature_photo(file.getAbsolutePath());
            new UpdateClientSignatureTask(order, signature_pad.getWidth(), signature_pad.getHeight())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            e.printStackTrace();
            Snackbar.make(signature_pad, R.string.something_wrong_try_again, Snackbar.LENGTH_LONG).show();
            throw new RuntimeException(e);
        }
    }

    /**
     * True only when the pad was touched since the view was created and is not empty now. For
     * example, after a sign and then a clear, has_changes is true but the pad is empty, so the
     * result is false.
     */
    private boolean isChangeSignature() {
        return has_changes && !signature_pad.isEmpty();
    }

    @Override
    public void saveData(int current_step, int next_step) {
        // empty method
    }


    private void sendOrderEmail() {
        // With no client nothing further happens and the fragment stays open. A valid email asks
        // whether to send it, and any other email goes straight to CarRepairActivity.
        if (order.getClient() != null) {
            if (Utility.IS_EMAIL(order.getClient().getEmail())) {
                showNotificatioEmail();
            } else {
                startActivityRepair();
            }
        }
    }

    /**
     * Starts the repair screen and finishes the host activity, which ends the signature flow.
     */
    private void startActivityRepair() {
        startActivity(new Intent(getActivity(), CarRepairActivity.class));
        getActivity().finish();
    }

    private void showProgressDialog() {
        pd_dialog = new ProgressDialog(getContext());
        pd_dialog.setTitle(R.string.send_email_title);
        pd_dialog.setMessage(getResources().getString(R.string.send_email_message));
        // Not cancelable, so the user cannot dismiss it while the request runs. Only
        // notificationEmail, through hiddenProgressDialog, closes it.
        pd_dialog.setCancelable(false);
        if (!pd_dialog.isShowing()) {
            pd_dialog.show();
        }

    }

    private void sendEmail() {
        showProgressDialog();
        ApiAdapter.getApi().sendOrderEmail(Config.getToken(), order.getId()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful()) {
                    // Only a body of exactly 1 counts as sent. Any other body, an HTTP error or a
                    // network failure all lead to onSendOrderEmailFail.
                    if (response.body() == 1) {
                        onSendOrderEmailSuccess();
                    } else {
                        onSendOrderEmailFail();
                    }
                } else {
                    onSendOrderEmailFail();
                    Utility.SERVER_ERROR(call, response, getClass().getName(), "sendEmail");
                }
                String url = call.request().url().toString();
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                onSendOrderEmailFail();
                String url = call.request().url().toString();
                Utility.SERVER_ERROR(call, t, getClass().getName(), "sendEmail");
            }
        });
    }

    private void showNotificatioEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.notification_email_title);
        // The client's email is put into the formatted message, so order.getClient() must still be
        // non-null here, as sendOrderEmail checked.
        builder.setMessage(String.format(getString(R.string.notification_email_message), order.getClient().getEmail()))
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendEmail();
                    }
                }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                startActivityRepair();
            }
        });
        // Not cancelable, so the user must pick one of the two buttons: OK sends the email and No
        // leaves at once.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public void setOnStepStatusChange(OnStepStatusChange status_listener) {
        this.status_listener = status_listener;
    }

    @Override
    public void showErrors() {
        Snackbar.make(signature_pad, R.string.write_client_signature, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onSendOrderEmailSuccess() {
        // controller type is fixed for this build
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
            case 3:
            case 5:
            case 6:
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message);
                break;
            case 2:
            case 4:
                notificationEmail(R.string.email_sent_title, R.string.email_sent_message_bike);
                break;
        }

    }

    private void hiddenProgressDialog() {
        // Null-checked because the dialog exists only once sendEmail has run.
        if (pd_dialog != null) {
            if (pd_dialog.isShowing()) {
                pd_dialog.dismiss();
            }
        }
    }

    public void onSendOrderEmailFail() {
        notificationEmail(R.string.error_email_sent_title, R.string.error_email_sent_message);
    }

    private void notificationEmail(int title, int message) {
        // Hides the progress dialog first, so it does not stay on screen under the result dialog.
        hiddenProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityRepair();
                    }
                });
        builder.create();
        builder.setCancelable(false);
        builder.show();

    }
}
