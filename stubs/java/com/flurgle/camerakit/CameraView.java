// Stand-in for CameraKit's camera view (not served), with the names the app calls: start() starts
// the camera, stop() stops it, captureImage() takes a picture. There is no camera device behind it:
// the preview is a plain panel, and a capture hands the listener a JPEG of a plain frame.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;

public class CameraView extends FrameLayout {

    private static final int FACING_BACK = 0;
    private static final int FLASH_ON = 1;

    private static final int DEFAULT_FRAME_WIDTH = 640;
    private static final int DEFAULT_FRAME_HEIGHT = 480;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraListener listener;
    private int facing = FACING_BACK;
    private int flash;
    private boolean started;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setCameraListener(CameraListener listener) {
        this.listener = listener;
    }

    /**
     * 0 = back, 1 = front.
     */
    public void setFacing(int facing) {
        this.facing = facing;
        invalidate();
    }

    /**
     * 0 = off, 1 = on, 2 = auto.
     */
    public void setFlash(int flash) {
        this.flash = flash;
    }

    /**
     * Starts the camera. The listener hears that it opened on the main looper.
     */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraOpened();
                }
            }
        });
    }

    /**
     * Stops the camera. The listener hears that it closed on the main looper.
     */
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        invalidate();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCameraClosed();
                }
            }
        });
    }

    /**
     * Takes a picture of the current frame and hands the JPEG to the listener on the main looper.
     * Without a started camera the listener gets a recoverable error instead.
     */
    public void captureImage() {
        final boolean capturing = started;
        final byte[] jpeg = capturing ? captureFrame() : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (capturing) {
                    listener.onPictureTaken(jpeg);
                } else {
                    listener.onException(new IllegalStateException("Camera is not started"), true);
                }
            }
        });
    }

    private byte[] captureFrame() {
        // The frame takes the view's size, or 640 by 480 before layout, while the library's
        // picture has the camera's capture size.
        int width = getWidth() > 0 ? getWidth() : DEFAULT_FRAME_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_FRAME_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int color = frameColor();
        if (flash == FLASH_ON) {
            // Only the value 1 changes the frame, so auto (2) and off give the same picture: each
            // channel moves halfway to 255, turning the back colour 70,90,110 into 162,172,182,
            // where the library would fire the device flash.
            color = Color.rgb((Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2, (Color.blue(color) + 255) / 2);
        }
        frame.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        frame.recycle();
        return out.toByteArray();
    }

    private int frameColor() {
        return facing == FACING_BACK ? Color.rgb(70, 90, 110) : Color.rgb(110, 90, 70);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(started ? frameColor() : Color.BLACK);
    }
}
