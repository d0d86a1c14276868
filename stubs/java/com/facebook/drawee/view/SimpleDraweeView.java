// Stand-in for the image-loading library's image view; written from AccountFragment's calls.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.a.a.c_2;
import com.facebook.imagepipeline.l.b_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows what its controller asks for: a resource directly, an http(s) image fetched off the main
 * thread and shown on it, any other Uri through setImageURI. A failed fetch leaves the view as it was.
 */
public class SimpleDraweeView extends ImageView {
    private c_2 controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public c_2 getController() {
        return controller;
    }

    public void setController(c_2 newController) {
        controller = newController;
        b_2 request = newController.request;
        String scheme = request.uri == null ? null : request.uri.getScheme();
        if (request.uri == null) {
            setImageResource(request.resourceId);
        } else if (!"http".equals(scheme) && !"https".equals(scheme)) {
            setImageURI(request.uri);
        } else {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = new URL(request.uri.toString()).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    main.post(() -> {
                        if (bitmap != null && controller == newController) {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    Log.w("SimpleDraweeView", "no image from " + request.uri, e);
                }
            }).start();
        }
    }
}
