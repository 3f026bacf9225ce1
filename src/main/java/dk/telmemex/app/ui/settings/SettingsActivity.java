/*
 * Edits account settings against a snapshot. On open the session profile is kept as
 * originalProfile and its search range is edited, while the gender and open chat toggles write
 * straight into the session profile through persistMatchPreferences. Focus listeners clamp the age
 * and distance fields as each one is left. Save and cancel finish the screen with a result built
 * by comparing the session profile, the snapshot and the edited range. The postal code, the
 * relation reset and the account deletion each run a chain of enqueued REST calls, showing the
 * busy overlay before the first call and hiding it in the callback that ends the chain.
 */
package dk.telmemex.app.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.logging.Logger;
import dk.telmemex.app.model.GenderPreference;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.model.SearchPreferences;
import dk.telmemex.app.network.rest.PostalCodeService;
import dk.telmemex.app.network.rest.PushService;
import dk.telmemex.app.network.rest.UsersService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.network.rest.callback.ServiceCallback.ServiceErrorType;
import dk.telmemex.app.ui.ToolbarActivity;
import dk.telmemex.app.ui.onboarding.OnboardingSplashActivity;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.util.KeyboardUtils;
import dk.telmemex.app.util.StringUtils;

import retrofit2.Call;

/**
 * Settings opened from the profile tab. The search range and the match choices (gender preference,
 * open chat) are only collected here: save hands them back to ProfileFragment, which sends them.
 * The postal code ("pin code"), the reset of removed and blocked profiles and the account deletion
 * are sent from here at once.
 */
public class SettingsActivity extends ToolbarActivity {
    private static final String TAG = "SettingsActivity";

    /**
     * Result extras read by ProfileFragment.onActivityResult.
     */
    public static final String EXTRA_NEW_PREFERENCES = "EXTRA_EDIT_SETTINGS_NEW_PREFERENCES";
    public static final String EXTRA_HAS_RESET_REMOVED = "EXTRA_EDIT_SETTINGS_HAS_RESET_REMOVED";
    public static final String EXTRA_IS_OPEN_CHAT_CHANGED = "EXTRA_EDIT_SETTINGS_IS_OPEN_CHAT_CHANGED";
    public static final String EXTRA_IS_GENDER_PREFERENCE_CHANGED = "EXTRA_EDIT_SETTINGS_IS_GENDER_PREFERENCE_CHANGED";

    /**
     * Keys for the saved instance state; the snapshot and the range go in through putSerializable.
     */
    private static final String STATE_PREFERENCES = "SettingsActivity.statePreferences";
    private static final String STATE_ORIGINAL_PROFILE = "SettingsActivity.stateOriginalProfile";
    private static final String STATE_HAS_RESET_REMOVED = "SettingsActivity.stateHasResetRemoved";

    /**
     * The profile as it was when the screen opened. Match choices go straight into the session
     * profile, so cancel puts this one back and save compares against it.
     */
    private OwnProfile originalProfile;
    /**
     * The search range being edited. It reaches the session only through ProfileFragment.
     */
    private SearchPreferences preferences;
    /**
     * Set once the removed profiles were reset on the server. Save always reports it and cancel
     * reports it too, so a reset that already happened reaches ProfileFragment either way.
     */
    private boolean hasResetRemoved = false;
    /**
     * Bounds for the age fields, parsed from string resources in inflateToolbarContent; an entered
     * age is clamped into this range.
     */
    private int minimumAllowedAge;
    private int maximumAllowedAge;

    private View rootView;
    private TextView nameTextView;
    private TextView membershipTextView;
    private EditText minimumAgeEditText;
    private EditText maximumAgeEditText;
    private EditText maximumDistanceEditText;
    private CompoundButton oppositeGenderButton;
    private CompoundButton sameGenderButton;
    private CompoundButton anyGenderButton;
    private CompoundButton openChatSwitch;
    private TextView postalCodeLabel;
    private EditText postalCodeEditText;
    private TextView cityTextView;

    /**
     * Held so that a new save or onPause can hand a lookup or profile update that is still running
     * to cancelAnyPendingCalls.
     */
    private Call<PostalCodeService.PostalCodeInfo> postalCodeCall;
    private Call<OwnProfile> postalCodeUpdateCall;

    /**
     * Carries no extras: the screen reads everything it needs from the session profile.
     */
    public static Intent createIntent(@NonNull Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void inflateToolbarContent(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Integer.parseInt throws NumberFormatException if these resources are not plain integers,
        // which would stop the screen from opening.
        minimumAllowedAge = Integer.parseInt(getString(R.string.SIGNUP_BIRTHDAY_MINIMUM_AGE));
        maximumAllowedAge = Integer.parseInt(getString(R.string.SIGNUP_BIRTHDAY_MAXIMUM_AGE));

        // A fresh start snapshots the session profile. A recreated screen takes the snapshot from
        // the saved state instead, because by then the session profile may already hold match
        // choices toggled before the recreation.
        if (savedInstanceState == null) {
            originalProfile = App.getSession().getAccount();
            preferences = originalProfile.getPreferenceRange();
        } else {
            originalProfile = (OwnProfile) savedInstanceState.getSerializable(STATE_ORIGINAL_PROFILE);
            preferences = (SearchPreferences) savedInstanceState.getSerializable(STATE_PREFERENCES);
            hasResetRemoved = savedInstanceState.getBoolean(STATE_HAS_RESET_REMOVED);
        }

        // The fields must be set before this point, since refresh reads preferences, and the
        // layout must be inflated before bindViews looks the views up.
        inflater.inflate(R.layout.settings_activity, parent);
        bindViews();
        refresh();
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.SETTINGS_HEADLINE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Edit profile and subscription may have changed the name or the membership meanwhile.
        handler.post(ActivityRefreshRunnable.create(this));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Calls still pending when the screen leaves the foreground are handed to
        // cancelAnyPendingCalls, the same as before a new save.
        cancelAnyPendingCalls(postalCodeCall, postalCodeUpdateCall);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The reset flag is kept as well, so a reset done before recreation is still reported on
        // save or cancel.
        outState.putSerializable(STATE_ORIGINAL_PROFILE, originalProfile);
        outState.putSerializable(STATE_PREFERENCES, preferences);
        outState.putBoolean(STATE_HAS_RESET_REMOVED, hasResetRemoved);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button, so toggled match choices are undone and a reset
        // that was done is still reported. Passing null works because onCancelClick never reads
        // the view.
        onCancelClick(null);
    }

    private void bindViews() {
        rootView = findViewById(R.id.settings_activity_root);
        // The root takes the taps outside the fields and is where the focus goes when an edit
        // ends.
        rootView.setOnClickListener(RootClickListener.create(this));
        rootView.setOnFocusChangeListener(SettingsFocusListener.create(this));

        nameTextView = findViewById(R.id.settings_activity_name_textview);
        findViewById(R.id.settings_activity_profile_button).setOnClickListener(ProfileClickListener.create(this));
        membershipTextView = findViewById(R.id.settings_activity_membership_textview);
        findViewById(R.id.settings_activity_membership_button).setOnClickListener(MembershipClickListener.create(this));

        minimumAgeEditText = findViewById(R.id.settings_activity_minimum_age_edittext);
        maximumAgeEditText = findViewById(R.id.settings_activity_maximum_age_edittext);
        maximumDistanceEditText = findViewById(R.id.settings_activity_maximum_distance_edittext);
        // All three fields get the same listener type; handleMatchEditBoxFocusChanged tells them
        // apart by comparing the view with each field.
        minimumAgeEditText.setOnFocusChangeListener(MatchEditBoxFocusListener.create(this));
        maximumAgeEditText.setOnFocusChangeListener(MatchEditBoxFocusListener.create(this));
        maximumDistanceEditText.setOnFocusChangeListener(MatchEditBoxFocusListener.create(this));

        oppositeGenderButton = findViewById(R.id.settings_activity_gender_opposite_radiobutton);
        sameGenderButton = findViewById(R.id.settings_activity_gender_same_radiobutton);
        anyGenderButton = findViewById(R.id.settings_activity_gender_any_radiobutton);
        openChatSwitch = findViewById(R.id.settings_activity_open_chat_switch);

        postalCodeLabel = findViewById(R.id.settings_activity_postal_code_label);
        postalCodeEditText = findViewById(R.id.settings_activity_postal_code_edittext);
        cityTextView = findViewById(R.id.settings_activity_city_textview);
        // The label moves into its field, and the field's focus listener marks the label and puts
        // the stored code back when the field is left.
        postalCodeLabel.setOnClickListener(SettingsTextLabelClickListener.create(this));
        postalCodeEditText.setOnFocusChangeListener(SettingsTextLabelFocusListener.create(this));
        View postalCodeButton = findViewById(R.id.settings_activity_postal_code_save_button);
        postalCodeButton.setOnClickListener(SavePostalCodeClickListener.create(this));
        postalCodeButton.setOnLongClickListener(LongClickForwarder.create(this));

        findViewById(R.id.settings_activity_notifications_button).setOnClickListener(NotificationsButtonClickListener.create(this));
        findViewById(R.id.settings_activity_email_button).setOnClickListener(UpdateEmailAddressClickListener.create(this));
        // Reset and deletion first ask for confirmation; nothing is sent until the user agrees.
        findViewById(R.id.settings_activity_reset_button).setOnClickListener(view -> confirmReset());
        findViewById(R.id.settings_activity_delete_account_button).setOnClickListener(view -> confirmDeleteAccount());
        findViewById(R.id.settings_activity_cancel_button).setOnClickListener(CancelClickListener.create(this));
        findViewById(R.id.settings_activity_save_button).setOnClickListener(SaveClickListener.create(this));
        // Keeps taps on the busy overlay from reaching the buttons under it.
        busyOverlay.setOnClickListener(NoOpClickListener.getInstance());
    }

    /**
     * Shows the session profile and the search range being edited. The checked-change listeners
     * are attached only after the buttons are set, so filling them is not taken as a choice.
     */
    final void refresh() {
        // Name, membership, match choices and postal code come from the session profile, which the
        // edit profile screen, the subscription screen and the toggles change. The three numbers
        // come from the range being edited, so a refresh never loses unsaved range edits.
        OwnProfile profile = App.getSession().getAccount();

        nameTextView.setText(profile.getName());
        // A null membership shows as an empty text, since calling name() on it would throw.
        membershipTextView.setText(profile.getMembership() != null ? profile.getMembership().name() : "");

        minimumAgeEditText.setText(String.valueOf(preferences.minimumAge));
        maximumAgeEditText.setText(String.valueOf(preferences.maximumAge));
        maximumDistanceEditText.setText(String.valueOf(preferences.maximumDistance));

        oppositeGenderButton.setOnCheckedChangeListener(null);
        sameGenderButton.setOnCheckedChangeListener(null);
        anyGenderButton.setOnCheckedChangeListener(null);
        openChatSwitch.setOnCheckedChangeListener(null);
        // Only the button that matches the stored preference ends up checked; a preference that is
        // none of the three leaves all of them unchecked.
        oppositeGenderButton.setChecked(profile.getGenderPreference() == GenderPreference.OppositeGender);
        sameGenderButton.setChecked(profile.getGenderPreference() == GenderPreference.SameGender);
        anyGenderButton.setChecked(profile.getGenderPreference() == GenderPreference.AnyGender);
        openChatSwitch.setChecked(profile.isOpenChat());
        oppositeGenderButton.setOnCheckedChangeListener(CheckedChangeForwarder.get());
        sameGenderButton.setOnCheckedChangeListener(CheckedChangeForwarder.get());
        anyGenderButton.setOnCheckedChangeListener(CheckedChangeForwarder.get());
        openChatSwitch.setOnCheckedChangeListener(CheckedChangeForwarder.get());

        postalCodeEditText.setText(profile.getPostalCode());
        cityTextView.setText(profile.getCity());
    }

    /**
     * Writes a match choice into the session profile. Static, because the shared listener holds
     * no activity: save and cancel read or undo it there.
     */
    static void persistMatchPreferences(CompoundButton button, boolean isChecked) {
        // Each call starts from the current session profile, so choices made one after another
        // build on each other instead of overwriting each other.
        OwnProfile.OwnProfileBuilder builder = App.getSession().getAccount().toBuilder();
        int id = button.getId();
        if (id == R.id.settings_activity_open_chat_switch) {
            // The switch is recorded in both directions, since turning it off is itself a choice.
            builder.setOpenChat(isChecked);
        } else if (!isChecked) {
            // Unchecking a gender button only follows from checking another one.
            return;
        } else if (id == R.id.settings_activity_gender_opposite_radiobutton) {
            builder.setGenderPreference(GenderPreference.OppositeGender);
        } else if (id == R.id.settings_activity_gender_same_radiobutton) {
            builder.setGenderPreference(GenderPreference.SameGender);
        } else if (id == R.id.settings_activity_gender_any_radiobutton) {
            builder.setGenderPreference(GenderPreference.AnyGender);
        }
        // A checked button whose id matches none of the branches writes the profile back
        // unchanged.
        App.getSession().setAccount(builder.build());
    }

    /**
     * Set on the busy overlay only so that it takes the taps; the click itself changes nothing.
     */
    static void onNoOpClick(View view) {
        Logger.debug(TAG, "Ignored click while busy: " + view);
    }

    /**
     * A tap outside the fields moves the focus to the root, which ends any edit.
     */
    final void onRootClick(View view) {
        view.requestFocus();
    }

    /**
     * The root taking the focus closes the keyboard.
     */
    final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.hideKeyboard(this, view);
        }
    }

    /**
     * When an age or distance field is left, its value is kept within bounds and taken into the
     * search range: for example a minimum age of 12 becomes the youngest allowed age, and a maximum
     * below the minimum becomes the minimum.
     */
    final void handleMatchEditBoxFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            return;
        }
        EditText editText = (EditText) view;
        // Empty or non-numeric text counts as 0, which the clamping below turns into the lowest
        // value allowed: the youngest allowed age for the minimum, the current minimum for the
        // maximum, and 1 for the distance.
        int value = parseInt(StringUtils.getTrimmedText(editText), 0);
        if (view == minimumAgeEditText) {
            // The minimum is clamped into the allowed ages, and then the maximum is pulled up to
            // it if needed. For example, with a range of 25 to 30, typing 40 as the minimum gives
            // 40 to 40, provided 40 is within the allowed ages.
            preferences.minimumAge = Math.max(minimumAllowedAge, Math.min(value, maximumAllowedAge));
            preferences.maximumAge = Math.max(preferences.maximumAge, preferences.minimumAge);
        } else if (view == maximumAgeEditText) {
            // Typing 99 gives the oldest allowed age whenever that is lower than 99.
            preferences.maximumAge = Math.max(preferences.minimumAge, Math.min(value, maximumAllowedAge));
        } else if (view == maximumDistanceEditText) {
            // The distance has a lower bound of 1 and no upper bound.
            preferences.maximumDistance = Math.max(1, value);
        }
        // All three fields are rewritten, because a new minimum can also move the maximum, and the
        // typed text must be replaced by the clamped value.
        minimumAgeEditText.setText(String.valueOf(preferences.minimumAge));
        maximumAgeEditText.setText(String.valueOf(preferences.maximumAge));
        maximumDistanceEditText.setText(String.valueOf(preferences.maximumDistance));
    }

    private static int parseInt(String text, int defaultValue) {
        try {
            // Integer.parseInt also rejects numbers outside the int range, so an overlong number
            // falls back to the default as well.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A tap on a field's label moves into that field and opens the keyboard.
     */
    final void handleTextLabelClicked(View label) {
        // getLabelFor gives the id set on the label. When that id names no field here, or the
        // field refuses focus, nothing happens.
        View field = findViewById(label.getLabelFor());
        if (field != null && field.requestFocus()) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The postal code label is marked while its field has the focus. Leaving the field puts the
     * stored postal code back unless it was sent.
     */
    final void resetTextLabel(View view, boolean hasFocus) {
        postalCodeLabel.setActivated(hasFocus);
        if (!hasFocus) {
            postalCodeEditText.setText(App.getSession().getAccount().getPostalCode());
        }
    }

    /**
     * Looks the typed postal code up and, when it is known, stores it with its city on the server.
     */
    final void savePostalCode(View view) {
        String postalCode = StringUtils.getTrimmedText(postalCodeEditText);
        // Only the length is checked here, after trimming; a four-character code that the service
        // does not know is reported in onError.
        if (postalCode.length() != 4) {
            showError(TAG, getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE));
            return;
        }
        // Any earlier lookup or update is handed to cancelAnyPendingCalls first, so the code typed
        // last is the one that goes on.
        cancelAnyPendingCalls(postalCodeCall, postalCodeUpdateCall);
        // The busy overlay stays on across both calls: the lookup's success does not hide it, and
        // the profile update's callbacks do.
        showBusy(true);

        postalCodeCall = App.getRestClient().getPostalCodeService().get(postalCode);
        postalCodeCall.enqueue(new ServiceCallback<PostalCodeService.PostalCodeInfo>() {
            @Override
            public void onSuccess(PostalCodeService.PostalCodeInfo response) {
                sendPostalCode(response);
            }

            @Override
            public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                hideBusy(true);
                // An unknown code gets the same message as a code of the wrong length; any other
                // failure goes to the generic error display.
                if (type == ServiceErrorType.InvalidZipCode) {
                    showError(TAG, getString(R.string.SIGNUP_LOCATION_ERROR_INVALID_ZIP_CODE));
                } else {
                    showError(TAG, type, t);
                }
            }
        });
    }

    /**
     * The profile update sends the original match choices, so unsaved choices stay unsent; they
     * still go with ProfileFragment's update on save.
     */
    private void sendPostalCode(PostalCodeService.PostalCodeInfo info) {
        OwnProfile updated = originalProfile.toBuilder()
                                            .setPostalCode(info.postalCode)
                                            .setCity(info.city)
                                            .build();
        postalCodeUpdateCall = App.getRestClient()
                                  .getUsersService()
                                  .updateMyProfile(UsersService.ProfileUpdate.fromProfile(updated));
        postalCodeUpdateCall.enqueue(new ServiceCallback<OwnProfile>() {
            @Override
            public void onSuccess(OwnProfile response) {
                hideBusy(true);
                // The snapshot takes the new code and city, so cancel no longer treats them as
                // unsaved. Its match choices stay as they were, because updated was built from the
                // snapshot, so save still compares against the choices made at open.
                originalProfile = updated;
                // The session profile gets only the new code and city and keeps the toggled match
                // choices it already holds.
                App.getSession().setAccount(App.getSession().getAccount().toBuilder()
                                               .setPostalCode(info.postalCode)
                                               .setCity(info.city)
                                               .build());
                postalCodeEditText.setText(info.postalCode);
                cityTextView.setText(info.city);
                showInfo(getString(R.string.COMMON_CHANGES_SAVED));
            }

            @Override
            public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                hideBusy(true);
                showError(TAG, type, t);
            }
        });
    }

    /**
     * A long press on the postal code button sends the typed code again, also while an earlier
     * send is still pending.
     */
    final boolean resendPostalCode(View view) {
        savePostalCode(view);
        // Returning true marks the long press as handled, so no click follows it.
        return true;
    }

    /**
     * Opens the system's notification settings for this app, where every kind of push can be
     * turned on or off.
     */
    final void handleNotificationsButtonClick(View view) {
        Intent intent;
        // From Android 8 the app's own notification settings page can be opened directly; older
        // versions get the app's details page, reached through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null));
        }
        startActivity(intent);
    }

    /**
     * The account holds no e-mail address of its own, so a change is asked of support by mail,
     * with the phone number that identifies the account.
     */
    final void handleUpdateEmailAddressButton(View view) {
        OwnProfile profile = App.getSession().getAccount();
        // The body is filled in with the phone number as a plus sign, the country code, a space
        // and the number; for example, country code 45 and number 12345678 give +45 12345678.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.SETTINGS_SUPPORT_EMAIL), null))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.SETTINGS_UPDATE_EMAIL_SUBJECT))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.SETTINGS_UPDATE_EMAIL_BODY,
                        "+" + profile.getPhoneCountryCode() + " " + profile.getPhoneNumber()));
        // Without an app that handles mailto links, startActivity throws, and the user sees the
        // default error message instead.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showError(TAG, getString(R.string.DEFAULT_ERROR_MESSAGE), e);
        }
    }

    final void onProfileClick(View view) {
        startActivity(EditProfileActivity.newIntent(this));
    }

    final void onMembershipClick(View view) {
        startActivity(SubscriptionActivity.createIntent(this));
    }

    private void confirmReset() {
        // The yes listener wraps a ResetRelationsTask for this activity; the no listener does
        // nothing, so pressing it only closes the dialog.
        DialogHelper.showOkCancelDialog(this, null, getString(R.string.SETTINGS_RESET_TITLE), getString(R.string.SETTINGS_RESET_MESSAGE),
                DialogConfirmListener.create(this, ResetRelationsTask.create(this)), getString(R.string.COMMON_YES),
                (dialog, which) -> {}, getString(R.string.COMMON_NO), true);
    }

    /**
     * Runs the action the user confirmed in the dialog, which is already dismissed.
     */
    final void onClick(Runnable onConfirm, DialogInterface dialog, int which) {
        // The dialog and the button index go unused; only the action handed to the listener
        // decides what runs.
        onConfirm.run();
    }

    /**
     * Resets the removed profiles and then the blocked ones, so they can show up in browse again.
     */
    final void resetRelations() {
        // The busy overlay stays on between the two calls and is hidden in whichever callback ends
        // the chain.
        showBusy(true);
        App.getRestClient().getUserRelationsService().resetRemoved().enqueue(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Set as soon as the removed profiles are reset and before the blocked ones are
                // tried, so a failure of the second call still lets save and cancel report the
                // first.
                hasResetRemoved = true;
                // The blocked reset starts only after the removed reset succeeded; if the first
                // call fails, the second is never sent.
                App.getRestClient().getUserRelationsService().resetBlocked().enqueue(new ServiceCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        hideBusy(true);
                        showInfo(getString(R.string.COMMON_CHANGES_SAVED));
                    }

                    @Override
                    public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                        hideBusy(true);
                        showError(TAG, type, t);
                    }
                });
            }

            @Override
            public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                hideBusy(true);
                showError(TAG, type, t);
            }
        });
    }

    private void confirmDeleteAccount() {
        // The dialog collects the deletion request; cancelling it only writes a log line.
        DialogHelper.showDeleteAccountDialog(this, new DialogHelper.DeleteAccountListener() {
            @Override
            public void onConfirm(UsersService.DeleteUserRequest request) {
                deleteAccount(request);
            }

            @Override
            public void onCancel() {
                Logger.debug(TAG, "Account deletion cancelled");
            }
        });
    }

    /**
     * Stops the pushes for this device, deletes the account and logs out to the splash. The push
     * unregistration is not waited for, since the deleted account gets no pushes anyway.
     */
    private void deleteAccount(UsersService.DeleteUserRequest request) {
        showBusy(true);
        String subscriptionId = App.getPreferences().getPushRegistrationId();
        // Without a stored registration id there is nothing to unregister, and the deletion goes
        // ahead alone.
        if (!StringUtils.isBlank(subscriptionId)) {
            App.getRestClient().getPushService().unregister(new PushService.UnregisterRequest(subscriptionId)).enqueue(new ServiceCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    Logger.debug(TAG, "Push unregistered");
                }

                @Override
                public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                    Logger.error(TAG, "Push unregister failed: " + type, t);
                }
            });
        }
        // Sent right away, alongside the push unregistration rather than after it.
        App.getRestClient().getUsersService().delete(request).enqueue(new ServiceCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Local session data is reset before the splash opens, so the splash starts logged
                // out.
                App.getInstance().reset(App.ResetScope.Logout);
                Intent intent = OnboardingSplashActivity.createIntent(SettingsActivity.this, OnboardingSplashActivity.EntryMethod.ProfileDeleted);
                // These flags clear the whole task, so back cannot return to the screens of the
                // deleted account.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(ServiceErrorType type, int errorCode, Throwable t) {
                // On failure the account stays, and the user remains on this screen.
                hideBusy(true);
                showError(TAG, type, t);
            }
        });
    }

    /**
     * Takes a field still being edited into the range, then returns what changed: the search
     * range when it differs, and whether the match choices in the session profile changed.
     */
    final void onSaveClick(View view) {
        // A field that still has the focus has not yet been clamped by its focus listener. Running
        // the clamping here takes the typed value into the range before the comparison.
        View focused = getCurrentFocus();
        if (focused == minimumAgeEditText || focused == maximumAgeEditText || focused == maximumDistanceEditText) {
            handleMatchEditBoxFocusChanged(focused, false);
        }
        OwnProfile profile = App.getSession().getAccount();

        Intent data = new Intent();
        // The range is sent back only when it differs from the range at open, so ProfileFragment
        // can tell an unchanged range by the missing extra.
        if (!preferences.equals(originalProfile.getPreferenceRange())) {
            data.putExtra(EXTRA_NEW_PREFERENCES, preferences);
        }
        // The reset flag is always included, whether it is true or false.
        data.putExtra(EXTRA_HAS_RESET_REMOVED, hasResetRemoved);
        // Changes are measured from open to save: turning open chat on and then off again reports
        // false.
        data.putExtra(EXTRA_IS_OPEN_CHAT_CHANGED, profile.isOpenChat() != originalProfile.isOpenChat());
        data.putExtra(EXTRA_IS_GENDER_PREFERENCE_CHANGED, profile.getGenderPreference() != originalProfile.getGenderPreference());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Puts the original match choices back. A reset already sent is still reported, so the
     * browser reloads.
     */
    final void onCancelClick(View view) {
        // Only open chat and gender preference are restored. A postal code that was already sent
        // stays, since the snapshot was updated with it.
        App.getSession().setAccount(App.getSession().getAccount().toBuilder()
                                       .setOpenChat(originalProfile.isOpenChat())
                                       .setGenderPreference(originalProfile.getGenderPreference())
                                       .build());
        // A done reset turns the cancel into RESULT_OK carrying only the reset extra, so no range
        // or match choice change is reported.
        if (hasResetRemoved) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_HAS_RESET_REMOVED, true));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
