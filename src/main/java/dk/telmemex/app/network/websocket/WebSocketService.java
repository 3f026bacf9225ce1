/*
 * Keeps one OkHttp websocket to the server for the signed-in account, retries failed connections
 * after a random, growing delay, and sends small JSON frames. Incoming text frames are posted to
 * the main thread, where handleMessage reads the type field and hands the data object to
 * WebSocketMessageHandler. Sends and the final close run in order on one static single-thread
 * executor. A send is dropped unless a socket exists and onOpen has marked it open. connect may be
 * called repeatedly, because the two state flags turn it into a no-op while a socket is open or
 * still opening.
 */
package dk.telmemex.app.network.websocket;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import dk.telmemex.app.AppInfo;
import dk.telmemex.app.AppSession;
import dk.telmemex.app.conversation.CurrentViewedChat;
import dk.telmemex.app.network.rest.RestClientFactory;
import dk.telmemex.app.util.GsonFactory;
import dk.telmemex.app.logging.Logger;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * It handles the connections, disconnections,
 * and reconnections to the Server through the WebSocket layer.
 *
 * It also handles the message sending and receiving.
 */
public class WebSocketService {

    private static final String TAG = "WebSocketService";

    /**
     * Appended directly to the build-type label once its https prefix has been turned into wss.
     */
    private static final String WEB_SOCKET_ENDPOINT = "api/v2/WebSocket/connect";

    /**
     * Static, so all instances share one thread, and queued sends and closes run one at a time in
     * submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private final WebSocketMessageHandler webSocketMessageHandler;
    private final AppInfo appConfig;
    private final AppSession appState;
    private Handler handler;

    /**
     * Replaced by each new connection and nulled by disconnect; sendAsync and the close calls use
     * it.
     */
    WebSocket webSocket = null;
    /**
     * Set by onOpen and cleared by onClosed, onFailure and disconnect; it gates both sending and
     * new connections.
     */
    boolean isConnectionOpen = false;
    private boolean ignoreWebSocketErrors = false;
    /**
     * Counts failures since the last successful open and sets the backoff bound in
     * scheduleReconnect.
     */
    private int numberOfRetriesAttempts = 0;
    /**
     * True from just before newWebSocket until onOpen, onClosed or onFailure; while set, connect
     * neither closes nor replaces the pending socket.
     */
    private boolean isCurrentlyOpeningAConnection = false;

    public WebSocketService(WebSocketMessageHandler messageHandler, AppInfo appConfig, AppSession appState) {
        this.webSocketMessageHandler = messageHandler;
        this.appConfig = appConfig;
        this.appState = appState;
    }

    public WebSocketMessageHandler getWebSocketMessageHandler() {
        return webSocketMessageHandler;
    }

    /**
     * This does nothing without an account, when a connection is already open or while one is
     * being opened. A leftover socket is closed with code 1000 (normal closure) before a new one
     * is opened.
     */
    public void connect() {
        if (!appState.hasAccount()) {
            Logger.info(TAG, "No MyProfile, refusing to connect");
        } else {
            if (isConnectionOpen) {
                Logger.debug(TAG, "No new connection needed");
            } else {
                if (webSocket != null && !isCurrentlyOpeningAConnection) {
                    try {
                        webSocket.close(1000, "New connection needed");
                        // If close throws, the old reference stays but is overwritten when the new
                        // socket is created below.
                        webSocket = null;
                    } catch (Exception e) {
                        Logger.debug(TAG, "New connection needed", e);
                    }
                }

                if (!isCurrentlyOpeningAConnection) {
                    try {
                        // A new client is built for every attempt.
                        OkHttpClient client = buildClient();
                        String url = appConfig.getBuildTypeLabel().replace("https", "wss") + WEB_SOCKET_ENDPOINT;
                        Logger.debug(TAG, "url: " + url);

                        // Carries the same headers that RestClientFactory builds for REST calls
                        // from the session and config.
                        Request request = new Request.Builder().url(url).headers(Headers.of(RestClientFactory.buildHeaders(appState, appConfig, null))).build();

                        // Set before newWebSocket, so a failure callback that clears it cannot be
                        // overwritten by this line afterwards.
                        isCurrentlyOpeningAConnection = true;

                        webSocket = client.newWebSocket(request, new WebSocketListener() {
                            @Override
                            public void onOpen(WebSocket connection, Response response) {
                                Logger.debug(TAG, "onOpen()");
                                isConnectionOpen = true;
                                isCurrentlyOpeningAConnection = false;
                                // A successful open resets the backoff and drops any reconnect
                                // still queued.
                                numberOfRetriesAttempts = 0;
                                cancelRetries();
                                webSocketMessageHandler.onConnected();
                            }

                            @Override
                            public void onMessage(WebSocket connection, String text) {
                                try {
                                    Logger.debug(TAG, "onMessage(): Received text message (json):" + text);
                                    // Handled on the main thread, because the handlers change lists and views.
                                    getHandler().post(() -> handleMessage(text));
                                } catch (JsonSyntaxException e) {
                                    Logger.debug(TAG, "Error when parsing received json into ChatEntry.");
                                }
                            }

                            @Override
                            public void onMessage(WebSocket connection, ByteString bytes) {
                                Logger.debug(TAG, "onMessage() - Received binary message");
                            }

                            @Override
                            public void onClosing(WebSocket connection, int code, String reason) {
                                Logger.debug(TAG, "onClosing()");
                            }

                            @Override
                            public void onClosed(WebSocket connection, int code, String reason) {
                                Logger.debug(TAG, "onClosed() code: " + code + " reason: " + reason);
                                // Only a socket that actually opened reports a disconnect, so a
                                // handshake closed early stays silent.
                                if (isConnectionOpen) {
                                    webSocketMessageHandler.onDisconnected();
                                }
                                isConnectionOpen = false;
                                isCurrentlyOpeningAConnection = false;
                            }

                            @Override
                            public void onFailure(WebSocket connection, Throwable t, Response response) {
                                Logger.debug(TAG, "onFailure(): " + t.getMessage());
                                isConnectionOpen = false;
                                isCurrentlyOpeningAConnection = false;
                                if (response != null) {
                                    // Closing the failed handshake response releases its
                                    // connection resources.
                                    response.close();
                                }
                                // A retry is scheduled on every failure; ignoreWebSocketErrors
                                // only suppresses the handler notification.
                                scheduleReconnect();
                                if (!ignoreWebSocketErrors) {
                                    webSocketMessageHandler.onConnectionFailed();
                                }
                            }
                        });

                        // Shuts down the dispatcher's thread pool of this per-connection client.
                        client.dispatcher().executorService().shutdown();
                    } catch (Exception e) {
                        Logger.error(TAG, "Unable to newInstance websocket", e);
                    }
                }
            }
        }
    }

    private void scheduleReconnect() {
        numberOfRetriesAttempts++;
        final int maxValue = 60;
        // Exponential bound: 2^n - 1 seconds after the n-th consecutive failure, so 1, 3, 7, 15
        // and so on.
        final int numberOfSeconds = Double.valueOf(Math.pow(2, numberOfRetriesAttempts) - 1).intValue();

        final int waitLimitSeconds = Math.min(maxValue, numberOfSeconds);
        // nextInt excludes its bound. The first failure gives bound 1, so the wait is 0. The third
        // gives 7, a wait of 0 to 6 s. From the sixth on, 63 is capped to 60, a wait of 0 to 59 s.
        final int waitInSeconds = new Random().nextInt(waitLimitSeconds);

        // Only the newest retry stays queued.
        cancelRetries();

        // The retry runs on the main thread, and connect ignores it if a socket has opened or is
        // opening by then.
        getHandler().postDelayed(() -> connect(), waitInSeconds * 1000);
    }

    public void disconnect() {
        cancelRetries();
        if (webSocket != null) {
            // The close runs on the shared executor, after any sends already queued, and also
            // ends a handshake still pending.
            // isConnectionOpen is cleared at once, so sends that have not yet run are skipped.
            final WebSocket closing = webSocket;
            // Close frame 1000 is a normal closure.
            executor.execute(() -> closing.close(1000, "Closing connection"));
            webSocket = null;
        }
        isConnectionOpen = false;
    }

    public void sendText(String text) {
        CurrentViewedChat currentViewedChat = new CurrentViewedChat(text);
        // The text is wrapped in a CurrentViewedChat object and sent as JSON; sendPing sends the
        // same shape with null.
        sendAsync(GsonFactory.createDefaultGson().toJson(currentViewedChat));
    }

    public void sendPing() {
        CurrentViewedChat currentViewedChat = new CurrentViewedChat(null);
        sendAsync(GsonFactory.createDefaultGson().toJson(currentViewedChat));
    }

    private void handleMessage(String message) {
        try {
            JsonObject messageJson = GsonFactory.parseJsonObject(message);
            // Gson maps the type string to a MessageType constant by name, and the switch then
            // picks the handler for the data object.
            MessageType type = GsonFactory.createDefaultGson().fromJson(messageJson.get("type"), MessageType.class);
            JsonObject dataJson = messageJson.getAsJsonObject("data");

            // A type name with no matching constant comes back from Gson as null; switching on it
            // throws, and the catch below logs the message.
            switch (type) {
                case UserRelation:
                    webSocketMessageHandler.handleRelationChange(dataJson);
                    break;
                case VoIPCall:
                    webSocketMessageHandler.handleVoIPCall(dataJson);
                    break;
                case ChatMessage:
                    webSocketMessageHandler.handleChatMessage(dataJson);
                    break;
                case UserVisit:
                    webSocketMessageHandler.handleProfileVisit(dataJson);
                    break;
                case OnlineStatus:
                    webSocketMessageHandler.handleOnlineStatus(dataJson);
                    break;
                default:
                    webSocketMessageHandler.handleUnknownEvent(dataJson);
                    break;
            }
        } catch (Exception e) {
            // Any handler exception ends here, so a malformed event affects only itself.
            Logger.error(TAG, "Error handling json message: " + message, e);
        }
    }


    private void sendAsync(String text) {
        executor.execute(() -> {
            // Checked on the executor thread at send time, so sends queued before a disconnect are
            // skipped once it has run.
            if (webSocket != null && isConnectionOpen) {
                webSocket.send(text);
                Logger.debug("WebSocketService", "Text sent: " + text);
            }
        });
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        // A read timeout of 0 means none, so an idle socket waiting for server events is not
        // dropped.
        builder.readTimeout(0, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        return builder.build();
    }

    private Handler getHandler() {
        // Created on first use and bound to the main looper; it carries both message dispatch and
        // reconnect timers.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void cancelRetries() {
        // A null token removes everything posted to this handler, including message handling that
        // has not yet run.
        getHandler().removeCallbacksAndMessages(null);
    }

    private enum MessageType {
        /**
         * Unknown and any other unlisted constant go to handleUnknownEvent through the default
         * branch.
         */
        Unknown,
        ChatMessage,
        UserRelation,
        VoIPCall,
        UserVisit,
        OnlineStatus
    }
}
