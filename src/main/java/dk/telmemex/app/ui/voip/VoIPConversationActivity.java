/*
 * Runs a voice or video call screen with the contact named in the intent extras, which also carry
 * the call type and whether the call is incoming. After binding views and buttons it checks camera
 * and microphone permissions, and then prepareMedia creates the local tracks. An outgoing call
 * fetches a token; connectToRoom then joins the room and joinCall notifies the server. An incoming
 * call carries its token, rings, and connects when accepted. The click listeners and REST
 * callbacks beside it read and change the package-private fields directly, and a 30-second timer,
 * a disconnect or a leaving participant each finish the activity.
 */
package dk.telmemex.app.ui.voip;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.twilio.video.AudioTrack;
import com.twilio.video.CameraCapturer;
import com.twilio.video.ConnectOptions;
import com.twilio.video.LocalAudioTrack;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Participant;
import com.twilio.video.Room;
import com.twilio.video.TwilioException;
import com.twilio.video.Video;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.util.CancellableCallback;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.OrientationUtils;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.network.rest.VoIPService;
import dk.telmemex.app.ui.widget.AvatarView;

import java.util.ArrayList;

public class VoIPConversationActivity extends BaseActivity {

    /**
     * Ties onRequestPermissionsResult to the combined camera and microphone request; results for
     * any other code are ignored.
     */
    private static final int CAMERA_MIC_PERMISSION_REQUEST_CODE = 1;

    /**
     * Serves both as the room name passed to connectToRoom and as the chat id in the join request.
     */
    String chatId;
    private String chatName;
    private String chatImage;

    private boolean incoming;
    /**
     * Comes from the intent for incoming calls and from TokenCallback for outgoing ones;
     * connectToRoom returns early while it is blank.
     */
    String roomToken;
    private VoIPService.JoinCallRequest.CallType callType;

    /**
     * Captured from the connect button's Y in prepareMedia before a token request. The error
     * callbacks set translationY relative to it, and the retry methods animate back to it.
     */
    float connectButtonY;

    /**
     * Holds at most one countdown, because startCallTimeout cancels the old one before replacing
     * it and cancelCallTimeout nulls it.
     */
    private CountDownTimer timeoutTimer;

    /**
     * Created by prepareMedia. The video track and capturer stay null for audio calls, so the
     * listeners check for null before using them.
     */
    LocalAudioTrack localAudioTrack;
    LocalVideoTrack localVideoTrack;
    CameraCapturer cameraCapturer;

    /**
     * Shows whichever view renders the local video, so the camera-switch listener knows which view
     * to mirror.
     */
    VideoView currentVideoView;

    /**
     * Hold the track lists handed to ConnectOptions; connectToRoom refills them on each connect.
     */
    private ArrayList<LocalAudioTrack> audioTracks = new ArrayList<>();
    private ArrayList<LocalVideoTrack> videoTracks = new ArrayList<>();

    FloatingActionButton switchCameraFab;
    FloatingActionButton localVideoFab;
    FloatingActionButton muteFab;

    private VideoView primaryVideoView;
    private VideoView thumbnailVideoView;
    private AvatarView avatarView;
    private TextView profileNameTextView;
    private TextView statusTextView;

    private FloatingActionButton connectIncomingFab;
    private FloatingActionButton disconnectIncomingFab;
    FloatingActionButton connectFab;

    /**
     * Set by Video.connect. While it is non-null, hang-up disconnects the room instead of
     * finishing directly.
     */
    Room room;

    /**
     * Kept so that stopAvatarPulse and onDestroy can reach the running animator.
     */
    private ObjectAnimator pulseAnimator;
    private AudioManager audioManager;

    /**
     * Builds the intent for an outgoing call. With no token extra, prepareMedia requests a token.
     * The call type travels as the enum name and is parsed back with valueOf.
     */
    public static Intent createCallIntent(@NonNull Context context, @NonNull RecommendedProfile profile, @NonNull VoIPService.JoinCallRequest.CallType callType) {
        Intent intent = new Intent(context, VoIPConversationActivity.class);
        intent.putExtra("VoIPConversationActivityextra:chatId", profile.getChatId());
        intent.putExtra("VoIPConversationActivityextra:chatName", profile.getName());
        intent.putExtra("VoIPConversationActivityextra:chatImage", profile.getAvatarUrl());
        intent.putExtra("VoIPConversationActivityextra:callType", callType.name());
        intent.putExtra("VoIPConversationActivityextra:callIncoming", false);

        return intent;
    }

    /**
     * The token lets an incoming call skip the token request and connect as soon as the user
     * accepts.
     */
    public static Intent createIncomingCallIntent(@NonNull Context context, @NonNull RecommendedProfile profile, @NonNull VoIPService.JoinCallRequest.CallType callType, String roomToken) {
        Intent intent = new Intent(context, VoIPConversationActivity.class);
        intent.putExtra("VoIPConversationActivityextra:chatId", profile.getChatId());
        intent.putExtra("VoIPConversationActivityextra:chatName", profile.getName());
        intent.putExtra("VoIPConversationActivityextra:chatImage", profile.getAvatarUrl());
        intent.putExtra("VoIPConversationActivityextra:roomToken", roomToken);
        intent.putExtra("VoIPConversationActivityextra:callType", callType.name());
        intent.putExtra("VoIPConversationActivityextra:callIncoming", true);

        return intent;
    }

    /**
     * The extras are read before bindViews and setupControls because setupControls depends on
     * callType, incoming, chatImage and chatName. Media is prepared here when both permissions are
     * already held, otherwise after the permission result grants them.
     */
    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup containerView, Bundle savedInstanceState) {
        inflater.inflate(R.layout.voip_conversation_activity, containerView);

        chatId = getIntent().getStringExtra("VoIPConversationActivityextra:chatId");
        chatName = getIntent().getStringExtra("VoIPConversationActivityextra:chatName");
        chatImage = getIntent().getStringExtra("VoIPConversationActivityextra:chatImage");
        // valueOf throws if the extra is missing or is not a CallType name, so callers use the two
        // factory methods.
        callType = VoIPService.JoinCallRequest.CallType.valueOf(getIntent().getStringExtra("VoIPConversationActivityextra:callType"));
        incoming = getIntent().getBooleanExtra("VoIPConversationActivityextra:callIncoming", false);
        if (incoming) {
            // The token is read only for incoming calls; outgoing calls start with a null token
            // and fetch one.
            roomToken = getIntent().getStringExtra("VoIPConversationActivityextra:roomToken");
        }

        bindViews();
        setupControls();

        // Lets the hardware volume keys adjust the voice-call stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Need to ensure that camera and microphone permissions are set.
        if (!hasCallPermissions()) {
            requestCallPermissions();
        } else {
            prepareMedia();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        OrientationUtils.setOrientationFromRotation(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        OrientationUtils.resetOrientation(this);
    }

    /**
     * Teardown happens in order: the room disconnects, the local tracks are released, the
     * references are dropped, normal audio mode is restored and focus given up, and the pulse and
     * timeout are stopped.
     */
    @Override
    protected void onDestroy() {
        if (room != null) {
            room.disconnect();
        }
        if (localAudioTrack != null) {
            localAudioTrack.release();
        }
        if (localVideoTrack != null) {
            localVideoTrack.release();
        }

        cameraCapturer = null;
        localAudioTrack = null;
        localVideoTrack = null;
        currentVideoView = null;
        // Gives the audio mode and focus back before the manager is dropped.
        if (audioManager != null) {
            setAudioMode(AudioManager.MODE_NORMAL);
        }
        audioManager = null;
        room = null;
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
        pulseAnimator = null;

        // Cancelling the countdown here stops a pending timer from calling endCall after the
        // activity is gone.
        cancelCallTimeout();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result must be granted, otherwise the screen closes. An empty results array leaves
        // the flag true, so prepareMedia runs in that case.
        if (requestCode == CAMERA_MIC_PERMISSION_REQUEST_CODE) {
            boolean callingPermissionsGranted = true;
            for (int grantResult : grantResults) {
                callingPermissionsGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            if (callingPermissionsGranted) {

                prepareMedia();

            } else {
                finish();
            }
        }
    }

    /**
     * Returns true only when both camera and record-audio are granted, even for audio-only calls.
     */
    private boolean hasCallPermissions() {
        int cameraPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return (cameraPermissionState == PackageManager.PERMISSION_GRANTED && audioPermissionState == PackageManager.PERMISSION_GRANTED);
    }

    private void requestCallPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, CAMERA_MIC_PERMISSION_REQUEST_CODE);
    }

    private void bindViews() {
        primaryVideoView = findViewById(R.id.voip_content_view_primary_video_view);
        thumbnailVideoView = findViewById(R.id.voip_content_view_thumbnail_video_view);
        avatarView = findViewById(R.id.voip_content_view_avatarview);
        profileNameTextView = findViewById(R.id.voip_content_view_profile_name_textview);
        statusTextView = findViewById(R.id.voip_content_view_status_textview);
        switchCameraFab = findViewById(R.id.switch_camera_action_fab);
        localVideoFab = findViewById(R.id.local_video_action_fab);
        muteFab = findViewById(R.id.mute_action_fab);
        connectIncomingFab = findViewById(R.id.connect_action_fab_incoming_call);
        disconnectIncomingFab = findViewById(R.id.disconnect_action_fab_incoming_call);
        connectFab = findViewById(R.id.connect_action_fab);
    }

    /**
     * Both call types get the mic toggle; only video calls get the camera buttons and their
     * listeners. An incoming call shows accept and decline and starts the 30-second timeout at
     * once, so an unanswered ring ends itself. An outgoing call shows the hang-up button straight
     * away.
     */
    private void setupControls() {
        muteFab.show();
        muteFab.setOnClickListener(createToggleMicListener());

        if (callType.equals(VoIPService.JoinCallRequest.CallType.Video)) {
            switchCameraFab.show();
            localVideoFab.show();

            switchCameraFab.setOnClickListener(createSwitchCameraListener());
            localVideoFab.setOnClickListener(createToggleVideoListener());
        } else if (callType.equals(VoIPService.JoinCallRequest.CallType.Audio)) {
            switchCameraFab.hide();
            localVideoFab.hide();
        }

        if (incoming) {
            showIncomingControls();

            startCallTimeout();
        } else {
            showEndCallButton();
        }

        // The avatar pulse starts only after the image loads; on an error or a cancel, only the
        // spinner is hidden.
        ImageUtils.loadCircularImage(chatImage, avatarView.getAvatarImageView(), new CancellableCallback<Void, Exception>() {
            @Override
            public void onSuccess(Void response) {
                avatarView.hideProgressBar();
                startAvatarPulse();
            }

            @Override
            public void onError(Exception e) {
                avatarView.hideProgressBar();
            }

            @Override
            public void onCancel() {
                avatarView.hideProgressBar();
            }
        });
        profileNameTextView.setText(chatName);
        // The status string is formatted with chatName as its argument.
        statusTextView.setText(getString(incoming ? R.string.VOIP_INCOMING_PERSON_CALLING : R.string.VOIP_CALLING, chatName));
    }

    /**
     * If permissions are still missing, for example while the system dialog is open, it swaps in
     * the connect button instead of pulsing. Otherwise the avatar scales between 1.0 and 1.2 every
     * 500 ms, forward then back, with no end.
     */
    private void startAvatarPulse() {
        ViewAnimator.fadeIn(avatarView);

        if (hasCallPermissions()) {
            PropertyValuesHolder pulseX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
            PropertyValuesHolder pulseY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);

            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(avatarView, pulseX, pulseY);
            pulseAnimator.setDuration(500);
            pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);

            pulseAnimator.start();
        } else {
            showConnectButton();
        }
    }

    /**
     * This only lowers the repeat count from infinite to one and does not cancel the animator;
     * onDestroy cancels it.
     */
    private void stopAvatarPulse() {
        if (pulseAnimator != null && pulseAnimator.isStarted()) {
            pulseAnimator.setRepeatCount(1);
        }
    }

    /**
     * Reuses the single connect button as the hang-up button, with the disconnect tint and the
     * call-end icon, and hides the incoming accept and decline pair.
     */
    private void showEndCallButton() {
        connectIncomingFab.hide();
        disconnectIncomingFab.hide();
        connectFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.voip_call_button_disconnect)));
        connectFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call_end_white_24px));
        connectFab.show();
        connectFab.setOnClickListener(createDisconnectListener());
    }

    /**
     * Turns the same button back into a connect button whose click runs connectToRoom.
     */
    private void showConnectButton() {
        connectIncomingFab.hide();
        disconnectIncomingFab.hide();
        connectFab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_call_white_24px));
        connectFab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.voip_call_button_connect)));
        connectFab.show();
        connectFab.setOnClickListener(createConnectListener());
    }

    /**
     * Accept runs connectToRoom, which uses the token from the intent; decline uses the hang-up
     * handler, which finishes the screen because no room exists yet.
     */
    private void showIncomingControls() {
        connectFab.hide();

        connectIncomingFab.show();
        connectIncomingFab.setOnClickListener(createConnectListener());

        disconnectIncomingFab.show();
        disconnectIncomingFab.setOnClickListener(createDisconnectListener());
    }

    /**
     * Creates an enabled audio track and, for video calls, a front-camera capturer whose track
     * renders mirrored in the full-size view. An incoming call that has a token then only switches
     * to ringtone mode and waits for the user. Every other case records the button position and
     * fetches a token, and the token's callback connects.
     */
    private void prepareMedia() {
        localAudioTrack = LocalAudioTrack.create(this, true);

        if (callType.equals(VoIPService.JoinCallRequest.CallType.Video)) {
            cameraCapturer = new CameraCapturer(this, CameraCapturer.CameraSource.FRONT_CAMERA);
            localVideoTrack = LocalVideoTrack.create(this, true, cameraCapturer);

            primaryVideoView.setMirror(true);
            localVideoTrack.addRenderer(primaryVideoView);

            currentVideoView = primaryVideoView;
        }

        // An incoming intent with a blank token takes the outgoing branch and requests its own
        // token.
        if (incoming && !StringUtils.isBlank(roomToken)) {
            setRingtoneAudioMode();
        } else {
            connectButtonY = connectFab.getY();
            requestTwilioToken();
        }
    }

    private void requestTwilioToken() {
        App.getRestClient().getVoIPService().postCreateToken().enqueue(new TokenCallback(this));
    }

    /**
     * Called by the token snackbar: the button slides back to connectButtonY before the request is
     * sent again.
     */
    final void retryTokenRequest() {
        connectFab.animate().translationY(connectButtonY);
        requestTwilioToken();
    }

    /**
     * If media was never prepared, it is prepared here. For an outgoing call without a token, that
     * also starts the token request, and the blank check below returns until TokenCallback calls
     * back in.
     */
    void connectToRoom(String roomName) {
        if (localAudioTrack == null) {
            prepareMedia();
        }
        // Without a token the outgoing flow is still waiting for it, and TokenCallback connects
        // once it arrives.
        if (StringUtils.isBlank(roomToken)) {
            return;
        }

        // Filled afresh on each connect, so a retry publishes each track once.
        audioTracks.clear();
        videoTracks.clear();
        audioTracks.add(localAudioTrack);

        if (localVideoTrack != null) {
            videoTracks.add(localVideoTrack);
        }

        ConnectOptions connectOptions = new ConnectOptions.Builder(roomToken)
                                                             .roomName(roomName)
                                                             .audioTracks(audioTracks)
                                                             .videoTracks(videoTracks)
                                                             .build();
        // Connecting is asynchronous: the outcome and the participant events arrive through
        // createRoomListener.
        room = Video.connect(this, connectOptions, createRoomListener());
        // An accepted incoming call clears the flag, so that a later call to this method takes the
        // outgoing path, and it sends no join request. An outgoing call sends the join request
        // through joinCall, and the callback starts the timeout.
        if (incoming) {
            incoming = false;

            setInCallAudioMode();
            statusTextView.setText(getResources().getString(R.string.VOIP_CONNECTING));
        } else {
            setInCallAudioMode();

            joinCall();
        }
        // In both branches the single button becomes hang-up, so a later click disconnects the
        // room.
        showEndCallButton();
    }

    private void joinCall() {
        App.getRestClient().getVoIPService().joinVoIPCall(chatId, new VoIPService.JoinCallRequest(callType)).enqueue(new JoinCallback(this));
    }

    /**
     * Runs for 30 000 ms with 1000 ms ticks that do nothing, then ends the call. It is started on
     * an incoming ring and after a successful join, and cancelled when a participant attaches.
     */
    final void startCallTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }

        timeoutTimer = new CountDownTimer(1000 * 30, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                endCall();
            }
        };
        timeoutTimer.start();
    }

    private void cancelCallTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
    }

    /**
     * Called by the join snackbar: the button slides back before the join request is resent.
     */
    final void retryJoinCall() {
        connectFab.animate().translationY(connectButtonY);
        joinCall();
    }

    /**
     * Stops the timeout and the pulse. For video, a visible thumbnail marks that the local preview
     * has already moved, so a later participant does not move it again or get a listener. For
     * audio, the thumbnail never becomes visible, so each participant gets a listener.
     */
    private void attachParticipant(Participant participant) {
        cancelCallTimeout();
        stopAvatarPulse();

        if (thumbnailVideoView.getVisibility() != View.VISIBLE) {
            if (callType.equals(VoIPService.JoinCallRequest.CallType.Video)) {
                // Moves the local preview from the full-size view to the thumbnail, which frees
                // the primary view for remote video.
                localVideoTrack.removeRenderer(primaryVideoView);

                thumbnailVideoView.setVisibility(View.VISIBLE);
                localVideoTrack.addRenderer(thumbnailVideoView);

                currentVideoView = thumbnailVideoView;
            } else if (callType.equals(VoIPService.JoinCallRequest.CallType.Audio)) {
                setCommunicationAudioMode();
                statusTextView.setText(R.string.VOIP_READY_FOR_TALKING);
            }

            participant.setListener(createParticipantListener());
        }
    }

    /**
     * finish leads to onDestroy, which does all the cleanup; the hang-up, timeout, disconnect and
     * participant-left paths all end here.
     */
    final void endCall() {
        finish();
    }

    private Room.Listener createRoomListener() {
        return new Room.Listener() {
            @Override
            public void onConnected(Room room) {
                Logger.debug("VoIPConversationActivity", "onConnected");

                // An empty room means nobody else has joined yet; the timeout keeps running, and
                // onParticipantConnected attaches the participant later. When the room is not
                // empty, only the first participant is attached.
                if (room.getParticipants().isEmpty()) {
                    Logger.debug("VoIPConversationActivity", "No participants in room");
                } else {
                    Participant participant = room.getParticipants().iterator().next();
                    cancelCallTimeout();
                    attachParticipant(participant);
                }
            }

            @Override
            public void onConnectFailure(Room room, TwilioException e) {
                Logger.debug("VoIPConversationActivity", "onConnectFailure");

                // A connect failure only shows error text; the screen stays open until hang-up, or
                // until the timeout if one is running.
                statusTextView.setText(getResources().getString(R.string.VOIP_ERROR));
            }

            @Override
            public void onDisconnected(Room room, TwilioException e) {
                Logger.debug("VoIPConversationActivity", "onDisconnected");

                // A room disconnect, including the one started by the hang-up handler, finishes
                // the screen.
                endCall();
            }

            @Override
            public void onParticipantConnected(Room room, Participant participant) {
                Logger.debug("VoIPConversationActivity", "onParticipantConnected");

                attachParticipant(participant);
            }

            @Override
            public void onParticipantDisconnected(Room room, Participant participant) {
                Logger.debug("VoIPConversationActivity", "onParticipantDisconnected");

                // Any participant leaving ends the whole call.
                endCall();
            }

            @Override
            public void onRecordingStarted(Room room) {
                Logger.debug("VoIPConversationActivity", "onRecordingStarted");
            }

            @Override
            public void onRecordingStopped(Room room) {
                Logger.debug("VoIPConversationActivity", "onRecordingStopped");
            }
        };
    }

    /**
     * Only the video events act: remote video renders unmirrored into the primary view, and
     * removing a track detaches it. The audio events need no handling here.
     */
    private Participant.Listener createParticipantListener() {
        return new Participant.Listener() {
            @Override
            public void onAudioTrackAdded(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onAudioTrackRemoved(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onVideoTrackAdded(Participant participant, VideoTrack videoTrack) {
                primaryVideoView.setMirror(false);
                videoTrack.addRenderer(primaryVideoView);
            }

            @Override
            public void onVideoTrackRemoved(Participant participant, VideoTrack videoTrack) {
                videoTrack.removeRenderer(primaryVideoView);
            }

            @Override
            public void onAudioTrackEnabled(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onAudioTrackDisabled(Participant participant, AudioTrack audioTrack) {

            }

            @Override
            public void onVideoTrackEnabled(Participant participant, VideoTrack videoTrack) {

            }

            @Override
            public void onVideoTrackDisabled(Participant participant, VideoTrack videoTrack) {

            }
        };
    }

    private View.OnClickListener createDisconnectListener() {
        return DisconnectClickListener.create(this);
    }

    private View.OnClickListener createConnectListener() {
        return ConnectClickListener.create(this);
    }

    private View.OnClickListener createSwitchCameraListener() {
        return SwitchCameraClickListener.create(this);
    }

    private View.OnClickListener createToggleVideoListener() {
        return ToggleVideoClickListener.create(this);
    }

    private View.OnClickListener createToggleMicListener() {
        return ToggleMicClickListener.create(this);
    }

    /**
     * Set while an incoming call waits for the user to accept.
     */
    private void setRingtoneAudioMode() {
        setAudioMode(AudioManager.MODE_RINGTONE);
    }

    /**
     * Set once connectToRoom has started a connection.
     */
    private void setInCallAudioMode() {
        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * Audio calls set this when a participant attaches; it applies the same in-communication mode
     * as setInCallAudioMode.
     */
    private void setCommunicationAudioMode() {
        setAudioMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    /**
     * A mode other than normal first requests transient focus on the voice-call stream and then
     * switches. Normal mode switches first and then abandons focus. With a null listener, no
     * focus-change callbacks arrive.
     */
    private void setAudioMode(int mode) {
        if (mode != AudioManager.MODE_NORMAL) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        audioManager.setMode(mode);
        if (mode == AudioManager.MODE_NORMAL) {
            audioManager.abandonAudioFocus(null);
        }
    }
}
