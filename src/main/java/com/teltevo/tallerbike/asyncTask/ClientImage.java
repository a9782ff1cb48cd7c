package com.teltevo.tallerbike.asyncTask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;

import java.io.InputStream;
import java.net.URL;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Task para descargar la foto de un cliente y mostrarla en su imagen circular
 */
public class ClientImage extends AsyncTask<Void, Void, Bitmap> {
    private String url;
    private CircleImageView target;

    public ClientImage(String url, CircleImageView target) {
        this.url = url;
        this.target = target;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A photo that cannot be loaded shows the default avatar, as an empty photo does.
        if (bitmap != null)
            target.setImageBitmap(bitmap);
        else
            target.setImageResource(R.drawable.ic_avatar_male);
    }
}
