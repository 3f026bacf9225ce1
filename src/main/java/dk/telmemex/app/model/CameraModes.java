/*
 * Mutable holder for camera settings; facing defaults to the front camera through Android's
 * Camera.CameraInfo constant.
 */
package dk.telmemex.app.model;

import android.hardware.Camera;

public class CameraModes
{
    public int FLASH_MODE = 2;
    public int FACING_MODE = Camera.CameraInfo.CAMERA_FACING_FRONT;
}
