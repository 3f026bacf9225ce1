// Stand-in for the reporting SDK's app description (not served): what the app is, and the
// directory where the SDK keeps its files.
package io.tpa.tpalib.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import io.tpa.tpalib.protobuf.messages.Messages;

public class AppInfo {

    public static Messages.ApplicationInfo info;

    public static File directory;

    public static void init(Context context) {
        Messages.ApplicationInfo appInfo = new Messages.ApplicationInfo();
        appInfo.packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; the version stays unset otherwise.
        }
        info = appInfo;
        directory = context.getFilesDir();
    }
}
