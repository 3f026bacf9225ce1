/*
 * Builds and shows the app's modal dialogs: match celebration, forced update, account deletion,
 * blocking, Charm sending, Incognito purchase, generic OK/Cancel and first-action prompts. Each
 * static show method inflates a layout into an AlertDialog.Builder, creates the dialog so click
 * lambdas can capture it, wires views to a caller-supplied listener, calls show() and then
 * wrapContent to size the window. The two DialogFragment subclasses retain their instance and size
 * their window from an on-show listener instead. FirstActionType supplies the icon, tint, title
 * and body resources that showFirstActionDialog renders before it records the type on the
 * session's reaction manager.
 */
package dk.telmemex.app.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.model.ProfileCategory;
import dk.telmemex.app.model.RecommendedProfile;
import dk.telmemex.app.network.rest.UserRelationsService;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.widget.TintedImageView;
import dk.telmemex.app.util.ImageUtils;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.util.ViewUtils;
import dk.telmemex.app.animation.ConfettiAnimator;

import com.a.a.ParticleSystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout here is inflated with a null parent, because an AlertDialog content view has no
 * parent at inflation time; this annotation silences the lint warning that flags such calls.
 */
@SuppressLint("InflateParams")
public class DialogHelper {
    /**
     * Called once for each tap on a reason button in showBlockDialog. The helper never dismisses
     * that dialog itself, so the implementation decides when to close it.
     */
    public interface BlockReasonListener {
        void onBlockReason(DialogInterface dialog, UserRelationsService.BlockRequest.BlockReason reason);
    }

    /**
     * Invoked from the send button of showCharmMessageBeforeSendDialog; the dialog stays open
     * until the implementation dismisses it.
     */
    public interface SendCharmListener {
        void onSendCharm(Dialog dialog);
    }

    /**
     * Receives the edited message already trimmed and non-empty; the dialog is left open for the
     * implementation to dismiss.
     */
    public interface SendMessageListener {
        void onSend(Dialog dialog, String message);
    }

    /**
     * Celebrates a match with both avatars and a heart particle animation. The profile travels in
     * the arguments bundle so the dialog can be rebuilt after recreation, while the listener lives
     * only in a field, which setRetainInstance keeps across configuration changes.
     */
    public static class MatchDialogFragment extends DialogFragment {
        private static final String PROFILE_ARG = "PROFILE_ARG";

        /**
         * May be null; both callbacks check it before use, so taps and cancels without a listener
         * only stop the particles.
         */
        ProfileActionListener listener;

        /**
         * Use this factory rather than the constructor: onCreateDialog reads the profile back from
         * the arguments under PROFILE_ARG and fails when it is absent.
         */
        public static MatchDialogFragment newInstance(RecommendedProfile profile) {
            Bundle args = new Bundle();
            args.putSerializable(PROFILE_ARG, profile);
            MatchDialogFragment fragment = new MatchDialogFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onDestroyView() {
            // With a retained fragment the old dialog is torn down on a configuration change;
            // clearing its dismiss message keeps that teardown from being delivered to the
            // fragment as if the user had dismissed it.
            Dialog dialog = getDialog();
            // detach the dismiss message of a retained dialog
            if (dialog != null && getRetainInstance()) {
                dialog.setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // create dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Fullscreen);
            // Retention is switched on here, so every dialog creation enables it; onDestroyView
            // relies on getRetainInstance() returning true to clear the dismiss message.
            this.setRetainInstance(true);

            // get arguments
            RecommendedProfile profile = (RecommendedProfile) getArguments().getSerializable(PROFILE_ARG);
            // A missing profile is a programming error, such as building the fragment without
            // newInstance, and fails fast instead of showing an empty dialog.
            if (profile == null) {
                throw new RuntimeException("matchedProfile == null");
            }

            // inflate root view
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_match, null, false);
            builder.setView(rootView);

            ViewGroup particlesWrapper = rootView.findViewById(R.id.particles_wrapper);
            TextView titleTextView = rootView.findViewById(R.id.dialog_match_title_textview);
            TextView subtitleTextView = rootView.findViewById(R.id.dialog_match_subtitle_textview);
            ViewGroup avatarWrapper = rootView.findViewById(R.id.avatarview_wrapper);
            ImageView meProfileAvatarImageView = rootView.findViewById(R.id.dialog_match_my_profile_avatarview);
            ImageView otherProfileAvatarImageView = rootView.findViewById(R.id.dialog_match_other_profile_avatarview);
            Button showProfileButton = rootView.findViewById(R.id.dialog_match_show_profile_button);

            builder.setCancelable(true);
            // The dialog is created before the listeners below so that their lambdas can capture
            // and pass it on.
            final Dialog dialog = builder.create();

            // set key values
            titleTextView.setText(getActivity().getString(R.string.ITS_A_MATCH_POPUP_TITLE));
            // The subtitle string resource takes the matched profile's name as its format
            // argument.
            subtitleTextView.setText(getActivity().getString(R.string.ITS_A_MATCH_POPUP_SUBTITLE, profile.getName()));

            // load profile images
            ImageUtils.loadCircularImage(App.getSession().getAccount().getAvatarUrl(), meProfileAvatarImageView);
            ImageUtils.loadCircularImage(profile.getAvatarUrl(), otherProfileAvatarImageView);

            // heart particle animation
            ParticleSystem confettiSource = ConfettiAnimator.createConfetti(particlesWrapper, R.drawable.ic_heart_red);

            // define on-click listener
            showProfileButton.setOnClickListener(v -> {
                // Particles are stopped before the callback; the dialog itself is not dismissed
                // here, so the listener must do it.
                confettiSource.cancel();
                if (listener != null) {
                    listener.onShowProfile(dialog, profile);
                }
            });

            // define on-cancel
            dialog.setOnCancelListener(dialogInterface -> {
                // Cancel fires on back or outside touch because the builder is cancelable, and the
                // listener receives the same dialog instance.
                confettiSource.cancel();
                if (listener != null) {
                    listener.onCancel(dialog);
                }
            });

            // define on-show
            dialog.setOnShowListener(dialogInterface -> {
                if (dialog.getWindow() != null) {
                    // The window is resized only after show, when it exists: full screen width,
                    // height fitted to the content.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
                // start the particles once the avatar is laid out
                ViewUtils.onGlobalLayoutOnce(meProfileAvatarImageView, () -> {
                    // Emission starts only after the first layout pass of the own avatar, so the
                    // wrapper views have measured positions; 25 is passed straight through to
                    // emit.
                    confettiSource.setParentViewGroup(particlesWrapper);
                    confettiSource.emit(avatarWrapper, 25);
                });
            });

            return dialog;
        }

        /**
         * Returns this so the call can be chained after newInstance; set it before the fragment is
         * shown so that no tap finds it null.
         */
        public MatchDialogFragment setListener(ProfileActionListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Callbacks for MatchDialogFragment: onShowProfile for the button, onCancel for back or
     * outside touches.
     */
    public interface ProfileActionListener {
        void onShowProfile(Dialog dialog, RecommendedProfile profile);
        void onCancel(Dialog dialog);
    }

    /**
     * A blocking screen for outdated app versions: it cannot be cancelled, the back key is
     * consumed, and its only action opens the store listing and finishes the hosting activity.
     */
    public static class ForceUpdateDialogFragment extends DialogFragment {

        public static ForceUpdateDialogFragment newInstance() {
            return new ForceUpdateDialogFragment();
        }

        @Override
        public void onDestroyView() {
            Dialog dialog = getDialog();
            // detach the dismiss message of a retained dialog
            if (dialog != null && getRetainInstance()) {
                dialog.setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog_Fullscreen);
            // Retaining the instance keeps the blocking dialog alive across rotation;
            // onDestroyView clears its dismiss message on the same condition as the match
            // fragment.
            this.setRetainInstance(true);

            // inflate root view
            View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_force_update, null, false);
            builder.setView(rootView);

            // set up
            rootView.findViewById(R.id.dialog_force_update_download_button).setOnClickListener(v -> openPlayStore());
            ((TextView) rootView.findViewById(R.id.appversion_textview)).setText(App.getAppInfo().getVersionName());

            // Not cancelable, so outside touches do not close it; the key listener below handles
            // the back key.
            builder.setCancelable(false);
            final Dialog dialog = builder.create();

            // swallow the back key
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

            // finally, resize dialog when it is shown
            dialog.setOnShowListener(dialogInterface -> {
                if (dialog.getWindow() != null) {
                    // Same sizing as the match dialog: full width, content height, applied once
                    // the window exists.
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });

            return dialog;
        }

        /**
         * Opens the app's page in the Google Play store (or browser as a fallback)
         */
        final void openPlayStore() {
            final FragmentActivity activity = getActivity();
            // The package name of the running activity is the base for the store id.
            final String packageName = activity.getPackageName();
            // In debug builds the store id is taken from the package name with ".debug" matches
            // removed, for example dk.telmemex.app.debug becomes dk.telmemex.app.
            final String appId = App.getAppInfo().isDebug() ? packageName.replaceAll(".debug", "") : packageName;
            try {
                // The market scheme is tried first; when no installed app handles it, the https
                // store page is opened instead, and an exception from that second start is not
                // caught here.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            }
            catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }
            // The activity is finished in both branches after the store or browser intent has been
            // started.
            activity.finish();
        }
    }

    /** First action types */
    public enum FirstActionType implements Serializable {
        START_SCREEN_REJECT(R.drawable.ic_brokenheart_black_24dp, R.color.default_trash_hovered, R.string.FIRST_TIME_INTERACTION_REJECT_TITLE, R.string.FIRST_TIME_INTERACTION_REJECT_BODY),
        START_SCREEN_FAVORITE(R.drawable.ic_star, R.color.default_dropzone_favorite, R.string.FIRST_TIME_INTERACTION_FAVORITE_TITLE, R.string.FIRST_TIME_INTERACTION_FAVORITE_BODY),
        START_SCREEN_LIKE(R.drawable.ic_heart, R.color.default_dropzone_like, R.string.FIRST_TIME_INTERACTION_LIKE_TITLE, R.string.FIRST_TIME_INTERACTION_LIKE_BODY),
        PROFILE_REJECT(R.drawable.ic_brokenheart_black_24dp, R.color.default_trash_hovered, R.string.FIRST_TIME_INTERACTION_REJECT_TITLE, R.string.FIRST_TIME_INTERACTION_REJECT_BODY),
        PROFILE_FAVORITE(R.drawable.ic_star, R.color.default_dropzone_favorite, R.string.FIRST_TIME_INTERACTION_FAVORITE_TITLE, R.string.FIRST_TIME_INTERACTION_FAVORITE_BODY),
        PROFILE_LIKE(R.drawable.ic_heart, R.color.default_dropzone_like, R.string.FIRST_TIME_INTERACTION_LIKE_TITLE, R.string.FIRST_TIME_INTERACTION_LIKE_BODY);

        /**
         * Maps Trash, Favorites and Likes to the START_SCREEN variants; any other category yields
         * null, and the PROFILE variants are never returned. A null category throws
         * NullPointerException when the switch runs.
         */
        public static FirstActionType fromAction(ProfileCategory category) {
            FirstActionType type = null;
            switch (category) {
                case Trash:
                    type = START_SCREEN_REJECT;
                    break;
                case Favorites:
                    type = START_SCREEN_FAVORITE;
                    break;
                case Likes:
                    type = START_SCREEN_LIKE;
                    break;
            }
            return type;
        }

        /**
         * Drawable for the header image; showFirstActionDialog tints it with colorRes.
         */
        @DrawableRes
        private final int iconRes;
        @ColorRes
        private final int colorRes;
        @StringRes
        private final int titleRes;
        @StringRes
        private final int bodyRes;

        /**
         * Stores the four resource ids unchanged; the annotations let lint check that each
         * argument is of the right resource type.
         */
        FirstActionType(@DrawableRes int iconRes, @ColorRes int colorRes, @StringRes int titleRes, @StringRes int bodyRes) {
            this.iconRes = iconRes;
            this.colorRes = colorRes;
            this.titleRes = titleRes;
            this.bodyRes = bodyRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getColorRes() {
            return colorRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getBodyRes() {
            return bodyRes;
        }
    }

    /**
     * Shown to the user as a decimal string in the Incognito description; for example 15 becomes
     * "15" via Integer.toString.
     */
    private static final int INCOGNITO_PRICE = 15;

    /**
     * Asks why the account is being deleted. Confirming builds a DeleteUserRequest from the
     * checked boxes, hands it to onConfirm and dismisses; the cancel button, back key or outside
     * touch calls onCancel exactly once. The listener must not be null, because every path calls
     * it.
     */
    public static Dialog showDeleteAccountDialog(Context context, final DeleteAccountListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_delete_account, null, false);
        builder.setView(rootView);

        // get views
        Button deleteButton = rootView.findViewById(R.id.dialog_delete_button);
        Button cancelButton = rootView.findViewById(R.id.dialog_cancel_button);
        View rowReason1 = rootView.findViewById(R.id.delete_reason_1_checkbox_wrapper);
        View rowReason2 = rootView.findViewById(R.id.delete_reason_2_checkbox_wrapper);
        View rowReason3 = rootView.findViewById(R.id.delete_reason_3_checkbox_wrapper);
        View rowReasonOther = rootView.findViewById(R.id.delete_reason_other_checkbox_wrapper);
        final CheckBox checkBoxReason1 = rootView.findViewById(R.id.delete_reason_1_checkbox);
        final CheckBox checkBoxReason2 = rootView.findViewById(R.id.delete_reason_2_checkbox);
        final CheckBox checkBoxReason3 = rootView.findViewById(R.id.delete_reason_3_checkbox);
        final CheckBox checkBoxReasonOther = rootView.findViewById(R.id.delete_reason_other_checkbox);
        final View reasonOtherWrapper = rootView.findViewById(R.id.reason_edittext_wrapper);
        final EditText txtOtherReason = rootView.findViewById(R.id.reason_edittext);

        // clicking on row toggles checkbox
        rowReason1.setOnClickListener(v -> checkBoxReason1.toggle());
        rowReason2.setOnClickListener(v -> checkBoxReason2.toggle());
        rowReason3.setOnClickListener(v -> checkBoxReason3.toggle());
        rowReasonOther.setOnClickListener(v -> checkBoxReasonOther.toggle());

        // checking on a checkbox enables/disables confirm button
        final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
            // Skips the checkbox state animation and shows the new state at once.
            buttonView.jumpDrawablesToCurrentState();
            // The delete button is enabled while at least one of the four boxes is checked and
            // disabled again when the last one is unchecked.
            deleteButton.setEnabled(checkBoxReason1.isChecked() || checkBoxReason2.isChecked() || checkBoxReason3.isChecked() || checkBoxReasonOther.isChecked());
        };
        // Reasons 1 and 2 use the plain listener; reason 3 and Other get the extended one, which
        // also controls the text field.
        checkBoxReason1.setOnCheckedChangeListener(checkedChangeListener);
        checkBoxReason2.setOnCheckedChangeListener(checkedChangeListener);

        // checking reason 3 or "Other" additionally shows the reason text field
        final CompoundButton.OnCheckedChangeListener otherCheckedChangeListener = (buttonView, isChecked) -> {
            // Runs the shared enable logic first, so the delete button stays in step on these two
            // boxes as well.
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
            reasonOtherWrapper.setVisibility(checkBoxReason3.isChecked() || checkBoxReasonOther.isChecked() ? View.VISIBLE : View.GONE);
            // Example: with reason 3 and Other both checked, unchecking reason 3 keeps the field
            // visible, because Other still is; unchecking both hides it and closes the keyboard.
            if (reasonOtherWrapper.getVisibility() == View.VISIBLE) {
                txtOtherReason.requestFocus();
                // Focus goes to the field and the cursor to the end of any text already typed, so
                // re-showing it resumes editing.
                txtOtherReason.setSelection(txtOtherReason.getText().toString().length());
            } else {
                KeyboardUtils.hideKeyboard(txtOtherReason);
            }
        };
        checkBoxReason3.setOnCheckedChangeListener(otherCheckedChangeListener);
        checkBoxReasonOther.setOnCheckedChangeListener(otherCheckedChangeListener);

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // when the user clicks confirm, we send off the checked reasons, plus the "other" text if "Other" is checked
        deleteButton.setOnClickListener(v -> {
            UsersService.DeleteUserRequest request = new UsersService.DeleteUserRequest();
            // Reasons are collected in the fixed order reason 1, 2, 3, Other, whatever order they
            // were checked in.
            List<UsersService.DeleteReason> reasons = new ArrayList<>();
            if (checkBoxReason1.isChecked()) {
                reasons.add(UsersService.DeleteReason.MetSomeone);
            }
            if (checkBoxReason2.isChecked()) {
                reasons.add(UsersService.DeleteReason.TakingABreak);
            }
            if (checkBoxReason3.isChecked()) {
                reasons.add(UsersService.DeleteReason.DidNotMeetAnyone);
            }
            if (checkBoxReasonOther.isChecked()) {
                reasons.add(UsersService.DeleteReason.Other);
                request.otherReasonMessage = txtOtherReason.getText().toString();
            }
            request.reasons.addAll(reasons);
            // The listener gets the request before the dialog closes; dismiss() does not fire the
            // cancel listener, so onCancel is not called as well.
            listener.onConfirm(request);
            dialog.dismiss();
        });
        // dismiss dialog when cancel is clicked
        cancelButton.setOnClickListener(v -> {
            listener.onCancel();
            // dismiss() rather than cancel(), so the on-cancel listener below does not report the
            // same cancel a second time.
            dialog.dismiss();
        });
        dialog.setOnCancelListener(dialogInterface -> listener.onCancel());

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    public interface DeleteAccountListener {
        void onConfirm(UsersService.DeleteUserRequest request);
        void onCancel();
    }

    /**
     * Shows a dialog to help the user to select a reason for why the profile is blocked
     * @param context The context
     * @param profile The profile to block
     * @param blockReasonListener The listener to invoke
     */
    public static Dialog showBlockDialog(Context context, RecommendedProfile profile, final BlockReasonListener blockReasonListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_block_profile, null, false);
        builder.setView(rootView);

        // get views
        ImageView avatarImageView = rootView.findViewById(R.id.dialog_avatar_imageview);
        TextView titleTextView = rootView.findViewById(R.id.dialog_title_textview);
        View inappropriateImagesButton = rootView.findViewById(R.id.dialog_inappropriate_images_button);
        View inappropriateMessagesButton = rootView.findViewById(R.id.dialog_inappropriate_messages_button);
        View badBehaviourButton = rootView.findViewById(R.id.dialog_bad_behaviour_button);
        View otherButton = rootView.findViewById(R.id.dialog_other_button);

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // load the avatar image
        ImageUtils.loadCircularImage(profile.getAvatarUrl(), avatarImageView, null);

        // change titleTextView
        titleTextView.setText(context.getResources().getString(R.string.BLOCK_TITLE, profile.getName()));

        // define on-click listener
        inappropriateImagesButton.setOnClickListener(v -> blockReasonListener.onBlockReason(dialog, UserRelationsService.BlockRequest.BlockReason.InappropriateImages));
        inappropriateMessagesButton.setOnClickListener(v -> blockReasonListener.onBlockReason(dialog, UserRelationsService.BlockRequest.BlockReason.InappropriateMessages));
        badBehaviourButton.setOnClickListener(v -> blockReasonListener.onBlockReason(dialog, UserRelationsService.BlockRequest.BlockReason.BadBehavior));
        otherButton.setOnClickListener(v -> blockReasonListener.onBlockReason(dialog, UserRelationsService.BlockRequest.BlockReason.Other));

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    /**
     * Shows a dialog before sending a Charm, indicating the next flow
     * @param context The context
     * @param profileToCharm The profile to Charm
     * @param message The Charm message
     * @param dismissListener The listener to invoke upon dismiss
     * @param sendCharmListener The listener to invoke when the Charm should be sent
     */
    public static Dialog showCharmMessageBeforeSendDialog(Context context, RecommendedProfile profileToCharm, String message, DialogInterface.OnDismissListener dismissListener, final SendCharmListener sendCharmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_charm_message_before_send, null, false);
        builder.setView(rootView);

        // get views
        ImageView avatarImageView = rootView.findViewById(R.id.dialog_avatar_imageview);
        TextView titleTextView = rootView.findViewById(R.id.dialog_title_textview);
        TextView messageTextView = rootView.findViewById(R.id.dialog_message_textview);
        View sendButton = rootView.findViewById(R.id.dialog_send_button);

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // load the avatar image
        ImageUtils.loadCircularImage(profileToCharm.getAvatarUrl(), avatarImageView, null);

        // change titles
        titleTextView.setText(context.getResources().getString(R.string.SEND_CHARM_FLOW_INTRO_TITLE, profileToCharm.getName()));
        // The description resource takes two format arguments in this order: the profile's name,
        // then the Charm message.
        messageTextView.setText(context.getResources().getString(R.string.SEND_CHARM_FLOW_INTRO_DESCRIPTION, profileToCharm.getName(), message));

        // define on-click listener
        sendButton.setOnClickListener(v -> sendCharmListener.onSendCharm(dialog));
        // define on-dismiss listener
        dialog.setOnDismissListener(dismissListener);

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    /**
     * Shows a dialog to send a Charm
     * @param activity The activity
     * @param profileToCharm The profile to Charm
     * @param editMessage Selects the label of the send button
     * @param message The message to prefill
     * @param dismissListener The listener to invoke upon dismiss
     * @param sendCharmListener The listener to invoke when the Charm should be sent
     */
    public static Dialog showCharmMessageSendDialog(BaseActivity activity, RecommendedProfile profileToCharm, boolean editMessage, String message, DialogInterface.OnDismissListener dismissListener, final SendMessageListener sendCharmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_charm_message_send, null, false);
        builder.setView(rootView);

        // get views
        ImageView avatarImageView = rootView.findViewById(R.id.dialog_avatar_imageview);
        final EditText messageEditText = rootView.findViewById(R.id.dialog_message_edittext);
        final Button sendButton = rootView.findViewById(R.id.dialog_send_button);

        // prefill the edittext
        ViewUtils.setTextAndMoveCursorToEnd(messageEditText, message);
        // change translation
        sendButton.setText(!editMessage ? R.string.SEND_CHARM_FLOW_ENTER_MESSAGE_BUTTON : R.string.SEND_CHARM_FLOW2_ENTER_MESSAGE_BUTTON);

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // load the avatar image
        ImageUtils.loadCircularImage(profileToCharm.getAvatarUrl(), avatarImageView, null);

        // define on-click listener
        sendButton.setOnClickListener(v -> {
            // Text is trimmed first, so input of only spaces reaches StringUtils.isEmpty as an
            // empty string; for example "  hi " is sent as "hi".
            String text = messageEditText.getText().toString().trim();
            if (!StringUtils.isEmpty(text)) {
                sendCharmListener.onSend(dialog, text);
            }
        });
        // define on-dismiss listener
        dialog.setOnDismissListener(dismissListener);

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    /**
     * Shows a dialog prompting the user to purchase Incognito
     * @param activity The context
     * @param introPrompt Text inserted into the description
     * @param dismissListener The listener to invoke upon dismiss
     * @param buyIncognitoListener The listener to invoke when the user wants to purchase Incognito
     */
    public static Dialog showIncognitoDialog(Context activity, String introPrompt, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnClickListener buyIncognitoListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_incognito_before_buy, null, false);
        builder.setView(rootView);

        // get views
        TextView messageTextView = rootView.findViewById(R.id.dialog_message_textview);
        View sendButton = rootView.findViewById(R.id.dialog_send_button);

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // change titles
        messageTextView.setText(activity.getResources().getString(R.string.BUY_INCOGNITO_FLOW_INTRO_DESCRIPTION, Integer.toString(INCOGNITO_PRICE), introPrompt));

        // define on-click listener
        sendButton.setOnClickListener(v -> buyIncognitoListener.onClick(dialog, 0));
        // define on-dismiss listener
        dialog.setOnDismissListener(dismissListener);

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    /**
     * A thin wrapper over showOkCancelDialog with no icon. Passing a no-op cancel listener keeps
     * the cancel button visible and installs the on-cancel handler; the created dialog is not
     * returned.
     */
    public static void showRemindRecurringSubscriptionDialog(Context activity, DialogInterface.OnClickListener continueListener) {
        showOkCancelDialog(activity, null, activity.getString(R.string.DIALOG_REMIND_RECURRING_SUBSCRIPTION_TITLE), activity.getString(R.string.DIALOG_REMIND_RECURRING_SUBSCRIPTION_DESCRIPTION),
                continueListener, activity.getString(R.string.DIALOG_REMIND_RECURRING_SUBSCRIPTION_CONTINUE),
                (dialog, which) -> {}, activity.getString(R.string.DIALOG_REMIND_RECURRING_SUBSCRIPTION_CANCEL), true);
    }

    /**
     * Generic confirmation dialog in the non-fullscreen Dialog style. A null imageId or title
     * hides that view, null button texts keep the layout's labels, and a null cancelClickListener
     * hides the cancel button. message must not be null.
     */
    public static Dialog showOkCancelDialog(Context activity, @DrawableRes Integer imageId, String title, String message, DialogInterface.OnClickListener okClickListener, String okText, DialogInterface.OnClickListener cancelClickListener, String cancelText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);

        // inflate root view
        View rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_ok_cancel, null, false);
        builder.setView(rootView);

        if (imageId != null) {
            ((ImageView) rootView.findViewById(R.id.dialog_icon_imageview)).setImageResource(imageId);
        } else {
            rootView.findViewById(R.id.dialog_icon_imageview).setVisibility(View.GONE);
        }

        if (title != null) {
            ((TextView) rootView.findViewById(R.id.dialog_title_textview)).setText(title);
        } else {
            rootView.findViewById(R.id.dialog_title_textview).setVisibility(View.GONE);
        }

        // A null message throws NullPointerException naming the parameter, before any dialog is
        // created.
        if (message != null) {
            ((TextView) rootView.findViewById(R.id.dialog_message_textview)).setText(message);
        }
        else {
            //noinspection ConstantConditions
            if (message == null) {throw new NullPointerException("message");}
        }

        Button okButton = rootView.findViewById(R.id.dialog_ok_button);
        if (okText != null) {
            okButton.setText(okText);
        }

        Button cancelButton = rootView.findViewById(R.id.dialog_cancel_button);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }

        builder.setCancelable(cancelable);
        final Dialog dialog = builder.create();

        // if it's cancelable, define on-cancel listener if a cancel click handler was provided
        if (cancelable && cancelClickListener != null) {
            dialog.setOnCancelListener(dialogInterface -> cancelClickListener.onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE));
        }

        // define on-click listeners
        okButton.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, and OK is reported as
            // BUTTON_NEUTRAL, not BUTTON_POSITIVE.
            dialog.dismiss();
            if (okClickListener != null) {
                okClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
            }
        });
        if (cancelClickListener != null) {
            cancelButton.setOnClickListener(v -> {
                // Dismissing here does not fire the on-cancel listener, so the cancel callback
                // runs once per tap.
                dialog.dismiss();
                cancelClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            });
        }
        else {
            cancelButton.setVisibility(View.GONE);
        }

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        return dialog;
    }

    /**
     * Explains the first use of an action. Yes calls onPositive, No or a cancel calls onNegative,
     * each once, and the dialog closes. The type is flagged as shown as soon as the dialog
     * appears, whatever the user chooses.
     */
    public static Dialog showFirstActionDialog(Context context, FirstActionType type, final FirstActionListener firstActionListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Dialog_Fullscreen);

        // inflate root view
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_first_action, null, false);
        builder.setView(rootView);

        // get views
        TintedImageView imageView = rootView.findViewById(R.id.dialog_imageview);
        TextView titleTextView = rootView.findViewById(R.id.dialog_title_textview);
        TextView messageTextView = rootView.findViewById(R.id.dialog_message_textview);
        Button noButton = rootView.findViewById(R.id.dialog_no_button);
        Button yesButton = rootView.findViewById(R.id.dialog_yes_button);

        // set the image
        imageView.setImageResource(type.getIconRes());
        // The tint takes the color resource id from the type, not a resolved color value.
        imageView.setTint(type.getColorRes());

        // set key values
        titleTextView.setText(type.getTitleRes());
        messageTextView.setText(type.getBodyRes());

        builder.setCancelable(true);
        final Dialog dialog = builder.create();

        // define on-click listener
        noButton.setOnClickListener(v -> {
            firstActionListener.onNegative();
            dialog.dismiss();
        });
        yesButton.setOnClickListener(v -> {
            firstActionListener.onPositive();
            dialog.dismiss();
        });
        // define on-cancel listener
        dialog.setOnCancelListener(dialogInterface -> firstActionListener.onNegative());

        dialog.show();
        // finally, resize dialog when view is created
        wrapContent(dialog);
        // mark this dialog as shown
        App.getSession().getManager().getReactionManager().setFlag(type);
        return dialog;
    }

    /**
     * Callbacks for showFirstActionDialog: onPositive for yes, onNegative for no and for cancel.
     */
    public interface FirstActionListener {
        void onPositive();
        void onNegative();
    }

    /**
     * Sets the width and height of the given dialog to match content
     * @param dialog The dialog
     */
    private static void wrapContent(Dialog dialog) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // copy window attributes if any
        if (dialog.getWindow() != null) {
            // Copying the current attributes first keeps settings such as gravity and dimming, so
            // only the size changes when the params are written back.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
        }

        // set size to wrap content
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // All attributes are written back in one setAttributes call.
        dialog.getWindow().setAttributes(layoutParams);
    }
}
