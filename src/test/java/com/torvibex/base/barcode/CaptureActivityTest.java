/*
 * Runs the scan flow from MainActivity's scan tab into CaptureActivity. showFrame draws a QR code
 * into an NV21 preview frame and feeds it to the activity's camera, then waits until the private
 * decoding flag drops. The test checks three frames in turn: an empty frame leaves the hint, plain
 * text is shown in tv_result and nothing is started, and a web address starts MyWebViewActivity
 * with it.
 */
package com.torvibex.base.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvibex.ApiStandIn;
import com.torvibex.DataProviderTest;
import com.torvibex.Idle;
import com.torvibex.MainActivity;
import com.torvibex.R;
import com.torvibex.base.webview.MyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Hands the camera a preview frame with the text as a QR code in its middle (no code for null). */
    private static void showFrame(CaptureActivity activity, String text) throws Exception {
        // Reads the activity's private camera field, so the frame matches the preview size it
        // configured.
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // an NV21 frame: the QR code in the Y plane, neutral chroma after it
        int w = size.width, h = size.height;
        // An NV21 frame is a full-size Y plane plus half as many interleaved chroma bytes, e.g.
        // 640x480 gives 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma; the loop below then overwrites every Y byte.
        Arrays.fill(frame, (byte) 128);
        // An all-clear 400x400 matrix makes the null case a plain white frame.
        BitMatrix qr = text == null ? new BitMatrix(400) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Centres the code, e.g. with w=640 pixel x=120 maps to qx=0.
                int qx = x - (w - 400) / 2, qy = y - (h - 400) / 2;
                // Dark modules become Y=0 and everything else Y=255.
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                frame[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding happens asynchronously, so the test waits for the decoding flag to clear before
        // checking the result.
        Idle.until(() -> !(Boolean) ReflectionHelpers.getField(activity, "decoding"));
    }

    @Test
    public void scanTabShowsScannedTextAndOpensAScannedWebAddress() throws Exception {
        ApiStandIn.start();
        DataProviderTest.awaitAppInit();
        // The camera permission is granted first, so CaptureActivity can open the camera during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.itv_scan).performClick();
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView result = (TextView) activity.findViewById(R.id.tv_result);

        showFrame(activity, null); // no code in sight: the hint stays
        assertEquals(activity.getString(R.string.screen_capture_hint), result.getText().toString());
        showFrame(activity, "Table 12, Jade Dumpling House");
        assertEquals("Table 12, Jade Dumpling House", result.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Plain text keeps the scanner open: nothing is started and the activity does not finish.
        assertFalse(activity.isFinishing());

        String url = "https://www.metroguide.example/venue/12";
        showFrame(activity, url);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), started.getComponent().getClassName());
        // A scanned web address is handed to MyWebViewActivity in its "webview_url" extra.
        assertEquals(url, started.getStringExtra("webview_url"));
    }
}
