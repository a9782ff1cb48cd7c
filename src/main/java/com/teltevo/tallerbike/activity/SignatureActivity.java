/*
 * Lets the signed-in user view, redraw and save their own signature. onCreate fetches the stored
 * signature record through the API and draws its image onto the pad, and any pad interaction marks
 * unsaved changes. Saving writes the pad's transparent bitmap to a local image file, then starts
 * an upload task: an add task when no signature is stored yet, otherwise an update task. The task
 * reports back through the add or update callbacks, which send the resulting URL to the API to
 * store it on the user and refresh the held record. A non-cancelable progress dialog covers the
 * save and is closed by dialogDismiss as requests succeed or fail.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.asyncTask.user.AddUserSignatureTask;
import com.teltevo.tallerbike.asyncTask.user.UpdateUserSignatureTask;
import com.teltevo.tallerbike.callback.user.OnAddUserSignature;
import com.teltevo.tallerbike.callback.user.OnUpdateUserSignature;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.snackbar.Snackbar;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both upload-task callback interfaces, so the tasks started in saveSignature report
 * their results back to this activity.
 */
public class SignatureActivity extends AppCompatActivity implements View.OnClickListener, OnAddUserSignature, OnUpdateUserSignature{

    private SignaturePad signature_pad;
    private ImageButton btn_clear;
    private ProgressWheel pw_loading;
    private ProgressDialog pd_loading;

    /**
     * True when the user has no stored signature; while true, the next save uses the add task
     * instead of the update task.
     */
    private boolean isEmptySignature;
    /**
     * Set by any pad event and cleared whenever loadSignature runs.
     */
    private boolean has_changes;

    /**
     * Last signature record returned by the API; the update request sends its id and old path, so
     * the update path is taken only while this is non-null.
     */
    private UserSignature item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        signature_pad = (SignaturePad) findViewById(R.id.signature_pad);
        btn_clear = (ImageButton) findViewById(R.id.fab_clear);
        pw_loading = findViewById(R.id.pw_loading);

        btn_clear.setOnClickListener(this);
        // Every pad event, even a clear, counts as a change; isChangeSignature also requires a
        // non-empty pad before a save is allowed.
        signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                has_changes = true;
            }

            @Override
            public void onSigned() {
                has_changes = true;
            }

            @Override
            public void onClear() {
                has_changes = true;
            }
        });
        // Starts false; the fetch result sets it, and a failed fetch sets it to true, so a later
        // save adds rather than updates.
        isEmptySignature = false;
        // Obtenemos la firma del usuario
        getUserSignature();
    }

    /**
     * Evento que se ejecuta cuando la actividad vuelve a tener interaccion con el usuario
     */
    @Override
    protected void onResume() {
        // On each resume this activity becomes the one ConnectivityUtility reports to and its
        // receiver is registered; onDestroy unregisters it.
        super.onResume();
        ConnectivityUtility.setFragmentActivity(this);
        ConnectivityUtility.registerReceiver(this);
    }

    /**
     * Evento que se produce cuando la actividad se destruye
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectivityUtility.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {
        // Clearing fires the pad's onClear listener, so has_changes becomes true, but saving stays
        // blocked while the pad is empty.
        if (v.getId() == R.id.fab_clear)
            signature_pad.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
            case R.id.item_save:
                try{
                    // Example: after drawing, has_changes is true and the pad is not empty, so
                    // saveSignature runs; after clearing, the pad is empty and the snackbar asks
                    // for a signature instead.
                    if(isChangeSignature())
                        saveSignature();
                    else
                        Snackbar.make(signature_pad, R.string.signature_require, Snackbar.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_save, which supplies the item_save action handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Metodo que sirve para mostrar el loading y guardar la imagen de la firma
     */
    private void saveSignature(){
        // The dialog is shown before the permission check, so every branch below that does not
        // start a task must call dialogDismiss itself.
        showAlert();
        try{
            // Only with storage access is the transparent bitmap written, under the name of a
            // freshly created image file. The task then gets that file's absolute path and the
            // pad's current width and height in pixels, and item plus isEmptySignature choose
            // between add and update.
            if(CheckPermissionUtility.isExternalStorage(this)){
                // Creamos el archivo de la imagen
                File imageFile = ImageUtility.createImageFile();
                // Guardamos la imagen
                ImageUtility.saveImageFromBitmap(signature_pad.getTransparentSignatureBitmap(), imageFile.getName());
                // Realizamos la llamada que sirve para guardar la imagen.
                if (isEmptySignature || item == null)
                    new AddUserSignatureTask(this, imageFile.getAbsolutePath(), signature_pad.getWidth(), signature_pad.getHeight()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    new UpdateUserSignatureTask(this, imageFile.getAbsolutePath(), signature_pad.getWidth(), signature_pad.getHeight()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else{
                // Without storage permission no upload follows, so the progress dialog is closed
                // before DialogWriteStorage is shown, and closed again if showing it throws.
                try{
                    // Mostramos el dialog de permiso de escritura de storage
                    dialogDismiss();
                    new DialogWriteStorage().show(getSupportFragmentManager(), "");
                }catch (Exception e){
                    e.printStackTrace();
                    dialogDismiss();
                }
            }
        }catch (Exception e){
            // Any exception from creating or saving the file, or from starting a task, closes the
            // dialog and shows the generic signature error.
            dialogDismiss();
            e.getMessage();
            errorSaveSignature();
        }
    }

    /**
     * Metodo que sirve para mostrar el progresshud
     */
    private void showAlert(){
        // A new dialog is created for each save and made non-cancelable, so the user cannot close
        // it; only dialogDismiss does.
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(R.string.title_saving_changes);
        pd_loading.setMessage(this.getResources().getString(R.string.message_saving_changes));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    /**
     * Metodo que sirve para cargar la firma
     */
    private void loadSignature(String path){
        // An empty or null path means nothing is stored: the spinner is hidden, the pad is left as
        // it is, and isEmptySignature is set so the next save adds.
        if(Utility.IS_EMPTY_OR_NULL(path)){
            pw_loading.setVisibility(View.GONE);
            has_changes= false;
            isEmptySignature = true;
            return;
        }
        try{
            // Both caches are skipped, so each load fetches URL_GET_SIGNATURE plus the path again.
            // The bitmap arrives asynchronously, so the spinner hide and has_changes reset below
            // run before the image is drawn.
            Glide.with(SignatureActivity.this)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .load(ApiConstant.URL_GET_SIGNATURE + path)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                signature_pad.setSignatureBitmap(resource);
                            }
                        }
                    });
        }catch (Exception e){}
        pw_loading.setVisibility(View.GONE);
        has_changes= false;
    }

    /**
     * Metodo que sirve para saber si ha habido cambios
     *
     * @return true si la firma cambio y no esta vacia
     */
    private boolean isChangeSignature(){
        return has_changes && !signature_pad.isEmpty();
    }

    // ------------------------------------------------------------------------------------------------
    // CALL SERVICE GET USER SIGNATURE
    // ------------------------------------------------------------------------------------------------

    private void getUserSignature(){
        // Requests the record with the stored token and user id; both a non-2xx response and a
        // network failure end in onGetUserSignatureFail.
        Call<UserSignature> call = ApiAdapter.getApi().getUserSignature(Config.getToken(), Config.getUserId());
        String url = call.request().url().toString();
        call.enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response) {
                Utility.LOG(call, response.body());

                if(response.isSuccessful())
                    onGetUserSignatureSuccess(response.body());
                else{
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "");
                    onGetUserSignatureFail();
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                onGetUserSignatureFail();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "");
            }
        });
    }

    /**
     * Keeps the fetched record as item, so a later save takes the update path whenever it has a
     * stored path.
     */
    public void onGetUserSignatureSuccess(UserSignature item) {
        dialogDismiss();
        this.item = item;
        // Load the signature
        loadSignature(item.getPath_signature());
        // Define if the signature is empty or not
        isEmptySignature = Utility.IS_EMPTY_OR_NULL(item.getPath_signature());
    }

    /**
     * On any fetch failure the pad stays blank and the next save is treated as a first signature.
     */
    public void onGetUserSignatureFail() {
        dialogDismiss();
        isEmptySignature = true;
        pw_loading.setVisibility(View.GONE);
    }

    /* CALLBACK - INSERT USER SIGNATURE */

    @Override
    public void onAddUserSignatureSuccess(String url) {
        //Save the signature URL in the user
        dialogDismiss();
        // Set before the follow-up request, so it stays false even if storing the URL on the user
        // fails.
        isEmptySignature = false;
        // The upload task returned the file URL; this request stores it on the user, and a
        // successful response replaces item so a later save can update it.
        ApiAdapter.getApi().addUserSignature(Config.getToken(), Config.getUserId(), url).enqueue(new Callback<UserSignature>() {
            @Override
            public void onResponse(Call<UserSignature> call, Response<UserSignature> response) {
                Utility.LOG(call, response.body());

                if (response.isSuccessful()) {
                    item = response.body();
                    // Hide modal
                    dialogDismiss();
                    Toast.makeText(getApplicationContext(), R.string.success_save, Toast.LENGTH_LONG).show();
                } else {
                    errorSaveSignature();
                    dialogDismiss();
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "onAddUserSignatureSuccess");
                }
            }

            @Override
            public void onFailure(Call<UserSignature> call, Throwable t) {
                errorSaveSignature();
                dialogDismiss();
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "onAddUserSignatureSuccess");
            }
        });
    }

    @Override
    public void onAddUserSignatureFail() {
        // Keeps isEmptySignature true, so the next save tries the add task again.
        dialogDismiss();
        isEmptySignature = true;
        errorSaveSignature();
    }

    /* CALLBACK - UPDATE USER SIGNATURE*/

    @Override
    public void onUpdateUserSignatureSuccess(String urlSignature) {
        // Sends the record id, the user id, the previous path held in item and the new URL; item
        // is non-null here because saveSignature picks the update task only when item exists and
        // isEmptySignature is false.
        ApiAdapter.getApi()
                .updateUserSignature(Config.getToken(), item.getId(),Config.getUserId(), item.getPath_signature(), urlSignature)
                .enqueue(new Callback<UserSignature>() {
                    @Override
                    public void onResponse(Call<UserSignature> call, Response<UserSignature> response) {
                        Utility.LOG(call, response.body());
                        if (response.isSuccessful()) {
                            item = response.body();
                            // Reloads the pad from the stored path, which also clears has_changes,
                            // so saving again needs a new edit.
                            loadSignature(item.getPath_signature());
                            isEmptySignature = false;
                            Toast.makeText(getApplicationContext(), R.string.success_save, Toast.LENGTH_LONG).show();
                        } else {
                            errorSaveSignature();
                            Utility.SERVER_ERROR(call, response, getLocalClassName(), "onUpdateUserSignatureSuccess");
                        }
                        // Placed after both branches, so the dialog closes whether or not the
                        // update was accepted.
                        dialogDismiss();
                    }

                    @Override
                    public void onFailure(Call<UserSignature> call, Throwable t) {
                        dialogDismiss();
                        errorSaveSignature();
                        Utility.SERVER_ERROR(call, t, getLocalClassName(), "onUpdateUserSignatureSuccess");
                    }
                });
    }

    @Override
    public void onUpdateUserSignatureFail() {
        // A failed upload leaves item and isEmptySignature unchanged, so the next save retries the
        // update.
        dialogDismiss();
        errorSaveSignature();
    }

    /**
     * Metodo que sirve para cerrar el progresshud
     */
    private void dialogDismiss(){
        // pd_loading stays null until the first save, yet the fetch callbacks call this at
        // startup, so the null check is needed.
        if(pd_loading != null && pd_loading.isShowing())
            pd_loading.dismiss();
    }

    /**
     * Metodo que sirve para mostrar el mensaje de error cuando no se puede agregar o actualizar la firma
     * de un usuario
     */
    private void errorSaveSignature(){
        Utility.SHOW_MESSAGE_OK(signature_pad, R.string.error_signature);
    }
}
