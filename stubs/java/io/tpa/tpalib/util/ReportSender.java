// Stand-in for the reporting SDK's report sender (not served): posts reports as JSON over HTTP to
// the configured server, under <server>/api/v1/projects/<project uuid>/<kind>. Byte arrays (the
// feedback screenshot) are written as Base64 strings.
package io.tpa.tpalib.util;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.tpa.tpalib.Settings;
import io.tpa.tpalib.logging.Installation;
import io.tpa.tpalib.logging.AppInfo;
import io.tpa.tpalib.logging.SessionLogger;
import io.tpa.tpalib.protobuf.model.Protos.ReportRequest;

public class ReportSender {

    private static final String TAG = "ReportSender";

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(byte[].class, new JsonSerializer<byte[]>() {
                @Override
                public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
                    return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
                }
            })
            .create();

    /**
     * A feedback report stamped with this installation, the current session, the app, the device
     * and the time.
     */
    public static ReportRequest newRequest() {
        ReportRequest request = new ReportRequest();
        request.installationId = Installation.getInstallationId();
        request.sessionId = SessionLogger.getSessionId();
        request.timestamp = System.currentTimeMillis();
        request.appInfo = AppInfo.info;
        request.device = Device.info();
        return request;
    }

    /**
     * Sends a feedback report, off the calling thread when async is true and on it otherwise.
     */
    public static void send(final ReportRequest request, boolean async) {
        if (async) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    post("feedback", request);
                }
            });
        } else {
            post("feedback", request);
        }
    }

    static void postAsync(final String kind, final Object body, final Runnable onFailure) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!post(kind, body)) {
                    onFailure.run();
                }
            }
        });
    }

    /**
     * @return whether the server took the report (a 2xx answer)
     */
    private static boolean post(String kind, Object body) {
        String server = Settings.getServerUrl();
        String url = server + (server.endsWith("/") ? "" : "/") + "api/v1/projects/" + Settings.getProjectUuid() + "/" + kind;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(gson.toJson(body).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (Settings.isDebug()) {
                Log.d(TAG, "POST " + url + " -> " + status);
            }
            return status >= 200 && status < 300;
        } catch (IOException e) {
            if (Settings.isDebug()) {
                Log.d(TAG, "POST " + url + " failed", e);
            }
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
