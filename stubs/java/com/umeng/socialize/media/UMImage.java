/*
 * Stand-in for the UMeng social share SDK's com.umeng.socialize.media.UMImage, which is not
 * served: an image to share, from a resource, a web address or local path, a bitmap or a file.
 */
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMImage {

    private Context mContext;
    private Uri mUri;
    private Bitmap mBitmap;

    public UMImage(Context context, int resId) {
        mContext = context;
        mUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/" + resId);
    }

    /** A web address (http, https) or a local file path; null is no image. */
    public UMImage(Context context, String url) {
        mContext = context;
        if (url != null) {
            mUri = url.startsWith("http://") || url.startsWith("https://")
                    ? Uri.parse(url) : Uri.fromFile(new File(url));
        }
    }

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context;
        mBitmap = bitmap;
    }

    public UMImage(Context context, File file) {
        mContext = context;
        mUri = Uri.fromFile(file);
    }

    /**
     * For the stand-in ShareAction (the app does not call it): where the image is, a bitmap
     * being written to a JPEG file in the app's cache first. Null when there is none.
     */
    public Uri toUri() {
        if (mUri == null && mBitmap != null) {
            File dir = mContext.getExternalCacheDir() != null
                    ? mContext.getExternalCacheDir() : mContext.getCacheDir();
            File file = new File(dir, "share_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                mUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mUri;
    }
}
