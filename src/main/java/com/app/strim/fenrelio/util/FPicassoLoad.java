/*
 * Loads one image URL through Picasso twice: once into a Target that writes the decoded bitmap to
 * a given file, and once into an ImageView. An optional ProgressBar is shown while the load runs.
 * The full URL is the base string with the image path appended directly. The inner CreateFile
 * holds the name and destination so its Target callback can reach them. The two requests run
 * independently, so the file may be written before or after the view updates, or not at all.
 */
package com.app.strim.fenrelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

public class FPicassoLoad {


    /**
     * Replaced on every load call and used by both Picasso requests.
     */
    Context context;

    /**
     * loader may be null. It is made visible here and hidden only by the ImageView request's
     * callbacks, never by the file-saving request.
     */
    public void load(final Context context,String RESTUrl,String urlImage, final ImageView imageV, final ProgressBar loader
            , final int pos,File file){
        this.context =context;

        if (loader!=null){
            loader.setVisibility(View.VISIBLE);
        }

        //download file gambar
        Picasso.with(this.context).load(RESTUrl+urlImage).into(new CreateFile(urlImage,file).target);

        //tampilkan gambar di img view
        Picasso.with(this.context)
                .load(RESTUrl + urlImage)
                .into(imageV, new Callback.EmptyCallback() {
                    @Override public void onSuccess() {
                        Log.e("ERROR", "SUKSES DOWNLOAD..............");
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                    }

                    @Override public void onError() {
                        Log.e("ERROR", "GAGAL DOWNLOAD..............");
                        if (loader != null) {
                            loader.setVisibility(View.GONE);
                        }
                    } });
    }

    /**
     * Pairs a file name with its destination file for the Target below. The name only decides
     * whether writing happens; the data goes to file.
     */
    class CreateFile {
        String fileName;
        File file;
        CreateFile(String fileName,File file){
            this.fileName=fileName;
            this.file =file;
        }
        /**
         * onBitmapLoaded hands the bitmap to a new thread so JPEG compression and disk writes run
         * off the callback thread.
         */
        private Target target = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            File addFile=null;
                            if (fileName!=null){
                                addFile = file;
                                // createNewFile leaves an existing file alone, and
                                // FileOutputStream then truncates it, so an earlier image at this
                                // path is replaced.
                                addFile.createNewFile();
                                FileOutputStream ostream = new FileOutputStream(addFile);
                                // JPEG at quality 75; any transparency in the bitmap is not kept.
                                bitmap.compress(Bitmap.CompressFormat.JPEG,75, ostream);
                                Log.e("FPicassoLoad","Sedang menulis file "+addFile.getName());
                                ostream.close();
                                ostream.flush();
                            }

                        } catch (Exception e) {
                            // Any failure here, including a null file, is only logged, and the
                            // caller is never told.
                            Log.e("FPicassoLoad", e.getMessage(), e);

                        }
                    }
                }).start();

            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Only logs when Picasso supplies a placeholder; nothing is drawn or saved.
                if (placeHolderDrawable != null) {
                    Log.e("FPicassoLoad", "gagal  menulis file ");
                }
            }
        };
    }

}
