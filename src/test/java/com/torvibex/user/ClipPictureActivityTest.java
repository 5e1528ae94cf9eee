/*
 * Checks that ClipPictureActivity, given the path of a 600x400 PNG in the image_path extra,
 * answers the confirm tap with RESULT_OK and an image_path that names an existing file whose
 * decoded width equals its height.
 */
package com.torvibex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipPictureActivityTest {

    @Test
    public void confirmReturnsASquareFile() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // The input is deliberately not square, so an equal width and height in the result come
        // from the clipping.
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(picked);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipPictureActivity.class);
        intent.putExtra("image_path", picked.getPath());
        // visible() makes the activity's window visible before the confirm tap.
        ClipPictureActivity activity = Robolectric.buildActivity(ClipPictureActivity.class, intent).setup().visible().get();
        activity.findViewById(com.torvibex.R.id.bn_confirm).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("image_path");
        assertTrue(new File(path).isFile());
        // inJustDecodeBounds reads only the image size, which is all the square check needs.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        assertTrue(bounds.outWidth > 0);
        assertEquals(bounds.outWidth, bounds.outHeight);
    }
}
