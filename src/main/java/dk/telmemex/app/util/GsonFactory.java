package dk.telmemex.app.util;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The one place where the app's Gson configuration is made, so REST, the websocket and the
 * preferences read and write JSON alike.
 */
public final class GsonFactory {

    /**
     * ISO 8601 with milliseconds and zone offset. When reading, Gson also accepts other ISO 8601
     * forms.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static Gson defaultGson;

    private GsonFactory() {
    }

    /**
     * A builder with the app's settings, for callers that register their own type adapters
     * before {@link #buildGson(GsonBuilder)}.
     */
    @NonNull
    public static GsonBuilder createGson() {
        return new GsonBuilder()
                .setDateFormat(DATE_FORMAT);
    }

    @NonNull
    public static Gson buildGson(@NonNull GsonBuilder builder) {
        return builder.create();
    }

    /**
     * The shared Gson with the app's settings and no extra adapters. Gson is thread-safe, so one
     * instance serves all callers.
     */
    @NonNull
    public static synchronized Gson createDefaultGson() {
        if (defaultGson == null) {
            defaultGson = buildGson(createGson());
        }
        return defaultGson;
    }

    /**
     * Parses a JSON text whose top level is an object.
     */
    @NonNull
    public static JsonObject parseJsonObject(@NonNull String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }
}
