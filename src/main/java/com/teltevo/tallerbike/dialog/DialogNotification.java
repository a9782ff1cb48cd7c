/*
 * Lists notifications fetched from ApiAdapterDesignSoft's getControlVersion for the program name
 * matching Config.COMPANY_TYPE_BIKE. onCreateDialog builds and shows the dialog at 80% of the
 * screen width, binds an empty list to the adapter and starts the request. The callback then fills
 * that shared list or reveals the no-results layout, and hides the progress wheel on every path.
 * The OK icon dismisses.
 */
package com.teltevo.tallerbike.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.AdapterNotification;
import com.teltevo.tallerbike.api.api.ApiAdapterDesignSoft;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.notification.Notification;
import com.teltevo.tallerbike.model.notification.NotificationResult;
import com.teltevo.tallerbike.utility.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogNotification extends DialogFragment implements View.OnClickListener {
    private ImageButton ibtn_ok;
    private RecyclerView rv_list;
    private AdapterNotification adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<Notification> items;
    private ProgressWheel pw_loading;
    private LinearLayout ly_result;

    public DialogNotification() { }

    public static DialogNotification newInstance() {
        // No arguments are needed; everything shown comes from the request.
        return new DialogNotification();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_notification, null, false);
        builder.setView(view);

        // Dialog width: 80% of the screen width
        int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.8);
        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        dialog.show();
        // Only the width changes; the height read from the window attributes is kept. Example: on
        // a display 1080 pixels wide, the width is 864.
        dialog.getWindow().setLayout(width, layoutParams.height);
        // This list is shared with the adapter and refilled in place by the callback, so it must
        // exist before getControlVersion runs.
        items = new ArrayList<>();
        ibtn_ok = (ImageButton) view.findViewById(R.id.ibtn_ok);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        ly_result = (LinearLayout) view.findViewById(R.id.ly_result);
        pw_loading = (ProgressWheel) view.findViewById(R.id.pw_loading);
        // With reverseLayout true, item 0 sits at the bottom and the last notification in the list
        // appears at the top.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        adapter = new AdapterNotification(items);
        rv_list.setLayoutManager(layoutManager);
        rv_list.setAdapter(adapter);
        // Called after every view is bound, since the callback touches ly_result, pw_loading and
        // the adapter.
        getControlVersion();
        ibtn_ok.setOnClickListener(this);
        // Re-enabled once built, overriding the setCancelable(false) from onCreate.
        this.setCancelable(true);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ibtn_ok:
                this.dismiss();
                break;
        }
    }

    /**
     * Obtener version del programa
     * */
    private void getControlVersion() {
        // A type outside 1 to 6 leaves Program empty, and it is sent as is; for example,
        // COMPANY_TYPE_BIKE 2 requests "ta_bike".
        String Program = "";
        switch (Config.COMPANY_TYPE_BIKE) {
            case 1:
                Program = "ta_alpha";
                break;
            case 2:
                Program = "ta_bike";
                break;
            case 3:
                Program = "ta_alpha_lite";
                break;
            case 4:
                Program = "ta_bike_lite";
                break;
            case 5:
                Program = "ta_moto";
                break;
            case 6:
                Program = "ta_moto_lite";
                break;
        }
        ApiAdapterDesignSoft.getApi().getControlVersion(Program, 1)
                .enqueue(new Callback<NotificationResult>() {
                    @Override
                    public void onResponse(Call<NotificationResult> call, Response<NotificationResult> response) {
                        Utility.LOG(call, response.body());
                        if(response.isSuccessful()) {
                            // Clearing and refilling the same list object keeps the adapter's
                            // reference valid.
                            items.clear();
                            items.addAll(response.body().getNotification());
                            // An empty result shows the no-results layout instead of refreshing
                            // the list.
                            if(items.size() == 0) {
                                ly_result.setVisibility(View.VISIBLE);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ly_result.setVisibility(View.VISIBLE);
                            // Inside the anonymous Callback, this refers to the callback, so the
                            // logged class name is that of the anonymous class.
                            Utility.SERVER_ERROR(call, response, this.getClass().getName(),
                                    "getControlVersion");
                        }
                        pw_loading.setVisibility(View.GONE);
                    }
                    @Override
                    public void onFailure(Call<NotificationResult> call, Throwable t) {
                        // A network failure is handled like an unsuccessful response: the wheel is
                        // hidden and the no-results layout is shown.
                        pw_loading.setVisibility(View.GONE);
                        ly_result.setVisibility(View.VISIBLE);
                        Utility.SERVER_ERROR(call, t, this.getClass().getName(),
                                "getControlVersion");
                    }
                });
    }
}
