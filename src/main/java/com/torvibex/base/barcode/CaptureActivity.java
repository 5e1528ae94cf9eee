/*
 * The camera follows the activity: onResume opens it, once permission is granted, and onPause
 * releases it. The preview starts when both the camera and the surface exist, whichever arrives
 * second. Preview frames arrive on the main thread and go one at a time to a HandlerThread for
 * decoding. MyHandler brings each outcome back to the main thread, clears decoding and passes any
 * text to handleResult. The decode thread lives from onCreate to onDestroy.
 */
package com.torvibex.base.barcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvibex.R;
import com.torvibex.base.webview.MyWebViewActivity;
import com.torvibex.util.MyLogger;
import com.torvibex.util.T;

import java.lang.ref.WeakReference;

/**
 * QR scanner started from the main screen's scan tab, with no extras and no result read: it shows
 * the camera preview, decodes each preview frame off the main thread, opens a scanned web address
 * in MyWebViewActivity and shows any other text.
 */
public class CaptureActivity extends FragmentActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private SurfaceView svPreview;
    private TextView tvResult;
    private Camera camera;
    /**
     * Read on each camera open and used as the frame size when decoding.
     */
    private Camera.Size previewSize;
    /**
     * Tells openCamera whether it can start the preview at once or must wait for surfaceCreated.
     */
    private boolean hasSurface;
    /** True while a frame is with the decode thread; frames arriving meanwhile are skipped. */
    private boolean decoding;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private MyHandler myHandler;
    /**
     * Used only on the decode thread, one frame at a time.
     */
    private QRCodeReader reader = new QRCodeReader();

    /**
     * Built in onCreate without a looper, so it binds to the main thread and decode outcomes are
     * applied there; the weak reference lets a finished activity be collected while messages are
     * pending.
     */
    static class MyHandler extends Handler {
        WeakReference<CaptureActivity> mActivityReference;

        MyHandler(CaptureActivity mActivity) {
            mActivityReference = new WeakReference<CaptureActivity>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            CaptureActivity mActivity = mActivityReference.get();
            if (mActivity == null) {
                return;
            }
            // 1: a frame was decoded; obj is the text, or null when the frame held no QR code
            if (msg.what == 1) {
                // Cleared on every outcome, empty ones included, so the next frame can be taken.
                mActivity.decoding = false;
                if (msg.obj != null) {
                    mActivity.handleResult((String) msg.obj);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_activity);
        svPreview = (SurfaceView) findViewById(R.id.sv_preview);
        tvResult = (TextView) findViewById(R.id.tv_result);
        svPreview.getHolder().addCallback(this);
        myHandler = new MyHandler(this);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Decode work is posted here to keep the preview smooth on the main thread.
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // When the permission is granted, the activity resumes and this check passes.
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When granted, onResume runs again after the permission dialog and opens the camera.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // grantResults is empty when the request was cancelled, which is treated the same as a
            // denial.
            T.shortToast(this, getString(R.string.screen_capture_no_camera));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // quit drops decode tasks that have not started yet.
        decodeThread.quit();
    }

    private void openCamera() {
        try {
            // Camera.open() returns null when there is no back camera and throws when the camera
            // cannot be opened; both cases end in the check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            MyLogger.e(TAG, "openCamera-->" + e);
        }
        if (camera == null) {
            T.shortToast(this, getString(R.string.screen_capture_no_camera));
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Continuous focus is set only where supported; otherwise the camera keeps its default
        // mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        previewSize = parameters.getPreviewSize();
        // the screen is portrait (manifest), the camera sensor landscape
        camera.setDisplayOrientation(90);
        // A callback for every frame, throttled by the decoding flag.
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview(svPreview.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            MyLogger.e(TAG, "startPreview-->" + e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before release so that no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so that surfaceCreated skips the preview and onResume opens a new camera.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera is not open yet, openCamera starts the preview once it is.
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frames that arrive while one is still being decoded are dropped, not queued.
        if (decoding || data == null) {
            return;
        }
        decoding = true;
        // The size is copied on the main thread, because openCamera reassigns previewSize.
        final int width = previewSize.width;
        final int height = previewSize.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                String text = null;
                try {
                    // the Y plane at the start of an NV21 frame is the luminance the reader needs
                    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
                    text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                } catch (ReaderException e) {
                    // no QR code in this frame
                } finally {
                    // Reset in finally, so a failed frame leaves no state for the next one.
                    reader.reset();
                }
                // A null text only clears decoding in MyHandler, and scanning goes on.
                myHandler.obtainMessage(1, text).sendToTarget();
            }
        });
    }

    private void handleResult(String text) {
        MyLogger.i(TAG, "handleResult:" + text);
        // Trimmed before parsing, so text with surrounding spaces and an https scheme still counts
        // as a web address.
        String scheme = Uri.parse(text.trim()).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // The camera is released before the web page opens; any other text stays on screen
            // while scanning continues.
            closeCamera();
            MyWebViewActivity.startWebViewActivity(this, text.trim());
            finish();
        } else {
            tvResult.setText(text);
        }
    }
}
