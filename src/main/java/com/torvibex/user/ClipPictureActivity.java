/*
 * Loads the picked picture downscaled and, once the views are measured, scales it to cover a
 * square frame and centres it. One finger then drags it and two fingers pinch it, both by changing
 * a single Matrix. On confirm, a copy of that matrix, shifted by the frame's offset, draws the
 * covered square into a new bitmap that is written as a JPEG.
 */
package com.torvibex.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;

import com.torvibex.R;
import com.torvibex.util.MyConstant;
import com.torvibex.util.MyLogger;
import com.torvibex.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Clips a square out of the picture UserUpdateActivity picked (extra "image_path"). The square
 * frame stays in the middle; the picture is moved and pinch-zoomed under it. Confirm saves the
 * square and returns RESULT_OK with "image_path" = the saved file; cancel or back return no data.
 */
public class ClipPictureActivity extends FragmentActivity {
    private static final String TAG = ClipPictureActivity.class.getSimpleName();
    /** the picked picture is loaded no larger than this on its longer side */
    private static final int MAX_SIDE = 1024;

    private ImageView ivPicture;
    private View vClipFrame;
    private Button bnConfirm;
    private Button bnCancel;
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to ivPicture's coordinates; fitPicture sets it, the listeners add to it,
     * and saveClip copies it.
     */
    private Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * Id of the finger whose movement drags the picture; it is INVALID_POINTER_ID when no finger
     * is down.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clip_picture_activity);
        ivPicture = (ImageView) findViewById(R.id.iv_picture);
        vClipFrame = findViewById(R.id.v_clip_frame);
        bnConfirm = (Button) findViewById(R.id.bn_confirm);
        bnCancel = (Button) findViewById(R.id.bn_cancel);

        // loadBitmap returns null for a missing path or a file that does not decode, and the
        // screen then closes.
        bitmap = loadBitmap(getIntent().getStringExtra("image_path"));
        if (bitmap == null) {
            T.shortToast(this, getString(R.string.screen_clip_fail));
            finish();
            return;
        }
        ivPicture.setImageBitmap(bitmap);
        ivPicture.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view's size is 0 until its first layout, so fitPicture waits for it. The
                // listener is removed so that later layouts, such as the one the frame's new size
                // causes, do not reset the user's moves.
                if (ivPicture.getWidth() > 0) {
                    ivPicture.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fitPicture();
                }
            }
        });
        setListeners();
    }

    /** Decodes the picture at MAX_SIDE pixels a side at most, so a full-size camera photo fits in memory. */
    public static Bitmap loadBitmap(String path) {
        MyLogger.i(TAG, "image_path:" + path);
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Power-of-two sample size: a 4000 by 3000 photo tries 1 (4000), then 2 (2000), then 4
        // (1000, not over 1024), so it decodes at about 1000 by 750. If the bounds decode fails,
        // outWidth and outHeight are -1, the loop does not run, and the size stays 1.
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Sizes the frame to a square in the middle and scales the picture to cover it. */
    private void fitPicture() {
        // The frame side is four fifths of the view's shorter side: a 1080 by 1600 view gives 864.
        int side = Math.min(ivPicture.getWidth(), ivPicture.getHeight()) * 4 / 5;
        ViewGroup.LayoutParams lp = vClipFrame.getLayoutParams();
        lp.width = side;
        lp.height = side;
        vClipFrame.setLayoutParams(lp);

        // The larger of the two ratios makes the picture cover the square on both axes: a 1000 by
        // 750 bitmap gives max(0.864, 1.152) = 1.152, so it becomes 1152 by 864. The translation
        // then centres it in the view, giving (-36, 368) for the view above.
        float scale = Math.max((float) side / bitmap.getWidth(), (float) side / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((ivPicture.getWidth() - bitmap.getWidth() * scale) / 2,
                (ivPicture.getHeight() - bitmap.getHeight() * scale) / 2);
        ivPicture.setImageMatrix(matrix);
    }

    private void setListeners() {
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Zooms around the pinch's focus point, so the spot between the fingers stays
                // under them.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                ivPicture.setImageMatrix(matrix);
                return true;
            }
        });
        ivPicture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector sees every event first, so it can track a pinch while the switch
                // below handles dragging.
                scaleDetector.onTouchEvent(event);
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int index = event.findPointerIndex(activePointerId);
                    // A negative index means the tracked finger is not in this event, so nothing
                    // moves.
                    if (index < 0) {
                        break;
                    }
                    float x = event.getX(index);
                    float y = event.getY(index);
                    // while pinching, the scale detector moves the picture
                    if (!scaleDetector.isInProgress()) {
                        matrix.postTranslate(x - lastX, y - lastY);
                        ivPicture.setImageMatrix(matrix);
                    }
                    // The last point is updated even while pinching, so dragging goes on from here
                    // without a jump when the pinch ends.
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // the finger that moved the picture went up: go on with another one
                    if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                        // Lifting the finger at index 0 hands the drag to index 1, and lifting any
                        // other finger hands it to index 0. Resetting lastX and lastY stops the
                        // picture from jumping to the new finger.
                        int newIndex = event.getActionIndex() == 0 ? 1 : 0;
                        activePointerId = event.getPointerId(newIndex);
                        lastX = event.getX(newIndex);
                        lastY = event.getY(newIndex);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                }
                // Returning true keeps the later move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });
        bnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = saveClip();
                if (path == null) {
                    T.shortToast(ClipPictureActivity.this, getString(R.string.screen_clip_fail));
                    return;
                }
                Intent data = new Intent();
                // The result carries the clipped file's path under the same extra name the screen
                // was started with.
                data.putExtra("image_path", path);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        bnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** Draws what lies under the frame into a square bitmap and saves it as a JPEG; null on failure. */
    private String saveClip() {
        // The frame's measured width is the clip's size in pixels; a width of 0 before layout
        // gives null.
        int side = vClipFrame.getWidth();
        if (side <= 0) {
            return null;
        }
        Bitmap clip = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clip);
        // White fills any part of the frame the picture was dragged off, since JPEG has no
        // transparency.
        canvas.drawColor(Color.WHITE);
        // A copy, so the shift below leaves the on-screen matrix as it is.
        Matrix drawMatrix = new Matrix(matrix);
        // frame and picture share the same parent, so the frame's position is in the picture's coordinates
        drawMatrix.postTranslate(ivPicture.getLeft() - vClipFrame.getLeft(), ivPicture.getTop() - vClipFrame.getTop());
        // With ivPicture at left 0 and the frame at left 108, points shift by -108, so the frame's
        // left edge lands on x = 0 of the clip.
        canvas.drawBitmap(bitmap, drawMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));

        // avatarPath has no trailing slash
        File dir = new File(MyConstant.avatarPath);
        // If the folder cannot be made, opening the stream throws FileNotFoundException, which is
        // an IOException, and null is returned.
        dir.mkdirs();
        // The name is fixed, so each confirm overwrites the previous clip.
        File file = new File(dir, "avatar_clip.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            MyLogger.e(TAG, "saveClip-->" + e);
            return null;
        } finally {
            // The finally block runs before the path is returned, so the clip bitmap is freed on
            // both the success and the failure path.
            clip.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLogger.e(TAG, "saveClip close-->" + e);
                }
            }
        }
    }
}
