/*
 * Drives RootActivity.launchScannerImpl, both as an instance call and as a static one, and checks
 * the CameraActivity intent it starts. It then runs that activity under Robolectric and feeds its
 * shadow camera one synthetic frame. A QR code in the frame should finish the scan and reach Unity
 * only when the symbols mask includes QR codes.
 */
package com.GallaVo.WoogiChat;

import static com.GallaVo.WoogiChat.UnityMessages.replies;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.GallaVo.WoogiChat.camera.CameraActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    private RootActivity launch() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    /** The scanner that was started last, after checking its extras. */
    private Intent nextScanner(String extras) {
        Intent scanner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), scanner.getComponent().getClassName());
        // Joins the four extras into one string in the order UI, text, symbols, landscape, so one
        // assertion checks them all.
        assertEquals(extras, scanner.getBooleanExtra(RootActivity.EXTRA_BOOLEAN_UI, false) + " "
            + scanner.getStringExtra(RootActivity.EXTRA_STRING_TXT) + " " + scanner.getIntExtra(RootActivity.EXTRA_INT_SYMBOLS, 0)
            + " " + scanner.getBooleanExtra(RootActivity.EXTRA_BOOLEAN_LANDSCAPE, false));
        return scanner;
    }

    /** Opens the scanner and shows its camera an NV21 frame holding a QR code of "scanned". */
    private CameraActivity scanQrCode(Intent scanner) throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, scanner).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("scanned", BarcodeFormat.QR_CODE, 200, 200);
        // An NV21 frame holds width * height luminance bytes plus half as many chroma bytes; the
        // reader uses only the first part.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            int x = i % size.width, y = i / size.width;
            // Dark modules become 0 and everything else 255, which places the code in the top-left
            // 200 by 200 pixels on white.
            frame[i] = (byte) (x < 200 && y < 200 && code.get(x, y) ? 0 : 255);
        }
        // The shadow calls onPreviewFrame directly, so the activity's reaction can be seen on
        // return.
        shadowOf(camera).invokePreviewCallback(frame);
        return activity;
    }

    @Test
    public void aQrCodeInAFrameIsSentToUnityAndEndsTheScan() throws Exception {
        launch().launchScannerImpl(true, "Scan", 2048, false);
        assertTrue(scanQrCode(nextScanner("true Scan 2048 false")).isFinishing());
        assertEquals(List.of("scanned"), replies("ReceivedScanResult"));
    }

    @Test
    public void aMaskWithoutQrCodeLeavesTheScanGoing() throws Exception {
        // This mask has only the EAN-13 bit, so the reader ignores the QR code and the activity
        // keeps running.
        int ean13 = 1 << BarcodeFormat.EAN_13.ordinal();
        RootActivity.launchScannerImpl(launch(), false, "Other", ean13, true);
        assertFalse(scanQrCode(nextScanner("false Other " + ean13 + " true")).isFinishing());
        assertEquals(List.of(), replies("ReceivedScanResult"));
    }
}
