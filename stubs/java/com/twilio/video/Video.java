// Stand-in for Twilio Video's entry point (not served): connects a Room on the main looper.
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Video {

    public static Room connect(Context context, final ConnectOptions options, Room.Listener listener) {
        final Room room = new Room(options, listener);
        // No network is used; joining runs later on the main looper.
        post(new Runnable() {
            @Override
            public void run() {
                room.connect(options.accessToken);
            }
        });
        return room;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
