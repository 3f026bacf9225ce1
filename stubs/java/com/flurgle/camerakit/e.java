// Stand-in for CameraKit's camera listener (not served), under the obfuscated name the app
// extends: a() camera opened, b() camera closed, a(byte[]) JPEG taken, a(YuvImage) YUV frame
// taken, a(Exception, boolean) error and whether it is recoverable.
package com.flurgle.camerakit;

import android.graphics.YuvImage;

public abstract class e {

    public abstract void a();

    public abstract void b();

    public abstract void a(byte[] jpeg);

    public abstract void a(YuvImage yuvImage);

    public abstract void a(Exception exception, boolean recoverable);
}
