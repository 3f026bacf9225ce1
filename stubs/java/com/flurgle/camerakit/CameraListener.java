// Stand-in for CameraKit's camera listener (not served), which the app extends: onCameraOpened(),
// onCameraClosed(), onPictureTaken(byte[]) JPEG taken, onPictureTaken(YuvImage) YUV frame taken,
// onException(Exception, boolean) error and whether it is recoverable.
package com.flurgle.camerakit;

import android.graphics.YuvImage;

public abstract class CameraListener {

    public abstract void onCameraOpened();

    public abstract void onCameraClosed();

    public abstract void onPictureTaken(byte[] jpeg);

    public abstract void onPictureTaken(YuvImage yuvImage);

    public abstract void onException(Exception exception, boolean recoverable);
}
