/*
 * Loads an image from a URL on a new worker thread per call, then posts the decoded bitmap to the
 * main looper, where it is set on this view; failures are only logged.
 */
package com.leaf.library.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that fetches its image from a URL off the main thread, then shows it.
 */
public class RemoteImageView extends ImageView {
    private static final String TAG = "RemoteImageView";

    /**
     * Bound to the main looper, because the view may be changed only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RemoteImageView(Context context) {
        super(context);
    }

    public void asyncLoadImage(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(url).openStream();
                    final Bitmap bitmap;
                    try {
                        // decodeStream returns null for data it cannot decode, and that null then
                        // clears the image.
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                    // Overlapping calls each post their own result, so the last one to finish
                    // wins.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }, "remote_image").start();
    }
}
