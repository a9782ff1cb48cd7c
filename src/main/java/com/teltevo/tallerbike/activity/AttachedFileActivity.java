/*
 * Shows the photos attached to a repair order in a three-column grid and lets the user add more
 * from the camera or the gallery. The order arrives as the "order" intent extra, and its id keys
 * both server calls. onResume fetches the list when it is empty. The floating button opens a
 * chooser dialog, and the camera or gallery result leads to uploadImage. That method hashes the
 * file on a background executor, and onUtilityImageHash then registers the hash with the server
 * and appends the returned photo. listPhotos is the same list the adapter renders, and
 * new_photo_url carries the chosen file's path from the pick step to the upload step.
 */
package com.teltevo.tallerbike.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.order.AdapterPictureSales;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.asyncTask.UtilityImageHashTask;
import com.teltevo.tallerbike.callback.DialogChoosePhotoDismiss;
import com.teltevo.tallerbike.callback.OnAdapterPicture;
import com.teltevo.tallerbike.callback.OnUtilityImagehash;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.dialog.DialogChoosePhoto;
import com.teltevo.tallerbike.dialog.DialogHelper;
import com.teltevo.tallerbike.dialog.permission.DialogWriteStorage;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.CheckPermissionUtility;
import com.teltevo.tallerbike.utility.ConnectivityUtility;
import com.teltevo.tallerbike.utility.DialogUtility;
import com.teltevo.tallerbike.utility.ImageUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttachedFileActivity extends AppCompatActivity implements
		OnAdapterPicture, View.OnClickListener, OnUtilityImagehash, DialogChoosePhotoDismiss {

	/**
	 * Taken from the intent extras, or from saved state when the activity is recreated; its id is
	 * sent when loading and when adding photos.
	 */
	private RepairOrder order;
	/**
	 * Absolute path of the image to upload; it is set before the camera is launched so
	 * onActivityResult can find the file the camera wrote.
	 */
	private String new_photo_url;

	private FloatingActionButton fab;
	private RecyclerView rv_photos;
	private LinearLayout ly_message;
	private ProgressWheel pw_loading;
	private AdapterPictureSales adapterPhoto;
	private ArrayList<Photo> listPhotos;
	private DialogHelper dialogHelper;
	private ProgressDialog pd_dialog;

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the list means a recreated activity starts non-empty, so onResume skips the
		// server reload.
		outState.putSerializable("photo", listPhotos);
		outState.putSerializable("order", order);
		// Keeps the pending camera path if the activity is recreated while the camera app is in
		// front.
		outState.putString("photo_url", new_photo_url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attached_file);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The adapter is built on this very instance, so later code clears and refills it rather
		// than replacing it.
		listPhotos = new ArrayList<>();
		rv_photos = (RecyclerView) findViewById(R.id.rv_photos);
		fab = (FloatingActionButton) findViewById(R.id.fab);

		pw_loading = (ProgressWheel) findViewById(R.id.pw_loading);
		ly_message = (LinearLayout) findViewById(R.id.ly_message);

		adapterPhoto = new AdapterPictureSales(listPhotos, this);
		rv_photos.setLayoutManager(new GridLayoutManager(this, 3));
		rv_photos.setAdapter(adapterPhoto);
		fab.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			order = (RepairOrder) bundle.getSerializable("order");
		}
		// Saved state is read after the extras, so a restored order takes precedence over the
		// intent's.
		if (savedInstanceState != null) {
			order = (RepairOrder) savedInstanceState.getSerializable("order");
			// Keep the adapter's list instance and refill it with the saved photos
			ArrayList<Photo> savedPhotos = (ArrayList<Photo>) savedInstanceState.getSerializable("photo");
			if (savedPhotos != null) {
				listPhotos.addAll(savedPhotos);
			}
			new_photo_url = savedInstanceState.getString("photo_url");
		}

		// The title depends on Config.COMPANY_TYPE_BIKE: values 1, 3, 5 and 6 put the order's
		// plaque into the title, 2 and 4 use a fixed string, and any other value keeps the default
		// title; the first group needs order to be non-null.
		switch (Config.COMPANY_TYPE_BIKE) {
			case 1:
			case 3:
			case 5:
			case 6:
				setTitle(String.format(getString(R.string.title_image), order.getPlaque()));
				break;
			case 2:
			case 4:
				setTitle(R.string.attach_document_images);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Replaces the whole list with the server's answer and then lets hiddenMessage decide between
	 * grid and empty message; on failure only the loading wheel is hidden.
	 */
	private void loadSalesPhoto() {
		Call<ArrayList<Photo>> call = ApiAdapter.getApi().getSalesPhoto(Config.getToken(), 2, order.getId(), 0);
		call.enqueue(new Callback<ArrayList<Photo>>() {
			@Override
			public void onResponse(Call<ArrayList<Photo>> call, Response<ArrayList<Photo>> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					listPhotos.clear();
					listPhotos.addAll(response.body());
					adapterPhoto.notifyDataSetChanged();
				} else {
					Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadSalesPhoto");
				}
				hiddenMessage();
			}

			@Override
			public void onFailure(Call<ArrayList<Photo>> call, Throwable t) {
				pw_loading.setVisibility(View.GONE);
				Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadSalesPhoto");
			}
		});
	}

	@Override
	public void onClickAdapterPicture(String path, int adapterPosition) {
		DialogUtility.showDialogViewPhoto(getSupportFragmentManager(), path);
	}

	@Override
	public void uploadErrorPhoto(int error) {
		if (dialogHelper == null) {
			newDialogHelper();
		} else if (!dialogHelper.isVisible()) {
			newDialogHelper();
		}
	}

	private void newDialogHelper() {
		dialogHelper = DialogHelper.newInstance(R.string.error_upload_image, R.string.save_draw_fail,
				R.drawable.ic_warning_white, 0);
		dialogHelper.show(getSupportFragmentManager(), "dialogHelper");
	}

	@Override
	public void onDestroy() {
		// Closes any progress dialog still showing before the window goes away, and releases the
		// connectivity receiver.
		ConnectivityUtility.unregisterReceiver(this);
		dismissDialog();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Fetches only when nothing is loaded, so restored or already fetched photos are kept; an
		// order with no photos is fetched again on every resume.
		if (listPhotos != null && listPhotos.size() == 0) {
			loadSalesPhoto();
		}
		// The connectivity receiver is registered each time the activity returns to the
		// foreground.
		ConnectivityUtility.setFragmentActivity(this);
		ConnectivityUtility.registerReceiver(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab:
				dialogChangeImage();
				break;
		}
	}

	private void dialogChangeImage() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();

		DialogChoosePhoto newFragment =
				DialogChoosePhoto.newInstance(null, 0, 0);
		// This activity receives the user's choice through onDialogChoosePhotoDismiss.
		newFragment.setListener(this);
		newFragment.show(ft, "");
	}

	@Override
	public void onDialogChoosePhotoDismiss(byte option, Photo photo, int position) {
		// Option 1 opens the camera and option 2 the gallery; any other value does nothing.
		switch (option) {
			case 1:
				takePicture();
				break;
			case 2:
				openGallery();
				break;
		}
	}

	private void takePicture() {
		try {
			// Both the storage and camera checks must pass; otherwise the permission dialog is
			// shown instead and no file is created.
			if (CheckPermissionUtility.isExternalStorage(this) && CheckPermissionUtility.camera(this)) {
				File file = ImageUtility.createImageFile();
				new_photo_url = file.getAbsolutePath();

				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
						FileProvider.getUriForFile(this, "com.teltevo.tallerbike.provider", file) :
						Uri.fromFile(file));
				// Request code 1 marks a camera result in onActivityResult.
				startActivityForResult(camera, 1);
			} else {
				try {
					DialogWriteStorage dialogWriteStorage = new DialogWriteStorage();
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();
					dialogWriteStorage.show(ft, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openGallery() {
		Intent gallery = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 0 marks a gallery result in onActivityResult.
		startActivityForResult(gallery, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result uploads the file whose path was stored before launching; a gallery
		// result first turns the returned content URI into a file path.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			uploadImage();
		}
		if (requestCode == 0 && resultCode == RESULT_OK) {
			new_photo_url = ImageUtility.getRealPathFromURI(this, data.getData());
			uploadImage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 0 with exactly one granted result retries the capture; any other
		// combination is ignored.
		if (requestCode == 0 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePicture();
		}
	}

	private void uploadImage() {
		// The blocking progress dialog stays up until the server call in onUtilityImageHash
		// answers or fails.
		showDialog();
		UtilityImageHashTask imageHashTask = new UtilityImageHashTask(new_photo_url, this);
		imageHashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onUtilityImageHash(String md5) {
		pw_loading.setVisibility(View.VISIBLE);
		Photo photo = new Photo(md5, order.getId(), 2);
		Call<Photo> call = ApiAdapter.getApi().addImageCollection(Config.getToken(), Config.getUserId(), photo);
		call.enqueue(new Callback<Photo>() {
			@Override
			public void onResponse(Call<Photo> call, Response<Photo> response) {
				Utility.LOG(call, response.body());
				if (response.isSuccessful()) {
					Photo p = response.body();
					// The server returns only the image name, so the base URL is prefixed to make
					// the string the adapter displays.
					p.setImage(ApiConstant.URL_RECEIP_IMAGE + p.getImage());
					listPhotos.add(p);
					// The first photo triggers a full refresh; later ones notify just the new last
					// slot, for example index 3 when the list grows from three to four.
					if (listPhotos.size() == 1) {
						adapterPhoto.notifyDataSetChanged();
					} else {
						adapterPhoto.notifyItemInserted(listPhotos.size() - 1);
					}
				} else {
					Utility.SERVER_ERROR(call, response, getLocalClassName(), "onUtilityImageHash");
				}
				dismissDialog();
				hiddenMessage();
			}

			@Override
			public void onFailure(Call<Photo> call, Throwable t) {
				dismissDialog();
				pw_loading.setVisibility(View.GONE);
				Utility.SERVER_ERROR(call, t, getLocalClassName(), "onUtilityImageHash");
			}
		});
	}

	private void showDialog() {
		// A new dialog is built only when none is showing, so a second call while one is up has no
		// effect.
		if (pd_dialog == null || !pd_dialog.isShowing()) {
			pd_dialog = new ProgressDialog(this);
			pd_dialog.setTitle(R.string.title_saving_changes);
			pd_dialog.setMessage(getResources().getString(R.string.message_saving_changes));
			pd_dialog.setCancelable(false);
			pd_dialog.show();
		}
	}

	private void dismissDialog() {
		if (pd_dialog != null && pd_dialog.isShowing()) {
			pd_dialog.dismiss();
		}
	}

	private void hiddenMessage() {
		// An empty list shows the message layout in place of the grid, and the loading wheel is
		// hidden either way.
		if (listPhotos.isEmpty()) {
			ly_message.setVisibility(View.VISIBLE);
		} else {
			ly_message.setVisibility(View.GONE);
		}
		pw_loading.setVisibility(View.GONE);
	}

}
