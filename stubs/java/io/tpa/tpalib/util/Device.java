// Stand-in for the reporting SDK's device description (not served).
package io.tpa.tpalib.util;

import android.os.Build;

import java.util.Locale;

import io.tpa.tpalib.protobuf.messages.Messages;

public class Device {

    public static Messages.DeviceInfo info() {
        Messages.DeviceInfo device = new Messages.DeviceInfo();
        device.manufacturer = Build.MANUFACTURER;
        device.model = Build.MODEL;
        device.osVersion = Build.VERSION.RELEASE;
        device.sdkVersion = Build.VERSION.SDK_INT;
        device.locale = Locale.getDefault().toString();
        return device;
    }
}
