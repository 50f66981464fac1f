/*
 * Opens the camera in onResume and starts the preview once both the camera and the SurfaceView's
 * surface exist. Every preview frame then goes to a MultiFormatReader limited to the formats
 * chosen in onCreate. The first decoded text goes to the Unity object GallaVo/Plugins as
 * ReceivedScanResult and the activity finishes. onPause releases the camera.
 */
package com.GallaVo.WoogiChat.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.GallaVo.WoogiChat.RootActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Code scanner: sends the first code in the back camera's preview to Unity. Bit n of the symbols
 * mask selects the BarcodeFormat whose ordinal is n.
 */
public class CameraActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final MultiFormatReader mReader = new MultiFormatReader();
    private SurfaceHolder mHolder;
    /**
     * The surface callbacks set and clear this flag; startPreview waits for it as well as for the
     * camera.
     */
    private boolean mSurfaceReady;
    private boolean mLandscape;
    private Camera mCamera;
    private Camera.Size mPreviewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mLandscape = intent.getBooleanExtra(RootActivity.EXTRA_BOOLEAN_LANDSCAPE, false);
        if (mLandscape)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // A missing extra gives -1, with all bits set, which selects every format.
        int symbols = intent.getIntExtra(RootActivity.EXTRA_INT_SYMBOLS, -1);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        for (BarcodeFormat format : BarcodeFormat.values()) {
            // For example, symbols 6 sets bits 1 and 2 and selects the formats with ordinals 1 and
            // 2.
            if ((symbols & (1 << format.ordinal())) != 0)
                formats.add(format);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        mReader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview);
        if (intent.getBooleanExtra(RootActivity.EXTRA_BOOLEAN_UI, false)) {
            TextView text = new TextView(this);
            text.setText(intent.getStringExtra(RootActivity.EXTRA_STRING_TXT));
            text.setTextColor(Color.WHITE);
            // ARGB 0x80000000 is black at half opacity, behind the white text.
            text.setBackgroundColor(0x80000000);
            root.addView(text);
        }
        setContentView(root);
        mHolder = preview.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // open() gives the first back-facing camera, or null when there is none, and throws
            // when the camera can't be opened; in either failure case the activity finishes.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            finish();
            return;
        }
        // Rotates the shown preview by 90 degrees in portrait; it doesn't rotate the frame bytes
        // passed to onPreviewFrame.
        mCamera.setDisplayOrientation(mLandscape ? 0 : 90);
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        // startPreview runs here and from surfaceCreated, and only the later of the two finds both
        // the camera and the surface ready.
        startPreview();
    }

    @Override
    protected void onPause() {
        if (mCamera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        if (mCamera == null || !mSurfaceReady)
            return;
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    /** Frames come as NV21, whose first width * height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // PlanarYUVLuminanceSource reads the full frame from its top-left corner without
        // mirroring, using only the luminance prefix.
        Camera.Size size = mPreviewSize;
        try {
            String text = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Cleared at once so frames already queued don't send a second result before finish
            // takes effect.
            camera.setPreviewCallback(null);
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedScanResult", text);
            finish();
        } catch (NotFoundException e) {
            // No code in this frame: keep scanning.
        } finally {
            // Reset after every frame, decoded or not, so one frame's state isn't carried into the
            // next.
            mReader.reset();
        }
    }
}
