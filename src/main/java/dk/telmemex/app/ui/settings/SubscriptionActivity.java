/*
 * Lets the user pick a membership plan and buys it through in-app billing. onResume loads the
 * account's membership into currentPlan and selectedPlan, and refreshButtons preselects an option;
 * each option click changes selectedPlan, and applySelection redraws the three plan groups and the
 * confirm button. Confirm leads to confirmPurchase, which either shows the store dialog for Plus
 * members or starts a purchase for a SKU. A successful purchase is sent to the server with its
 * token, the returned profile becomes the session account, the purchase is consumed and the screen
 * is redrawn from the new plan.
 */
package dk.telmemex.app.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import dk.telmemex.app.App;
import dk.telmemex.app.R;
import dk.telmemex.app.inappbilling.Purchase;
import dk.telmemex.app.manager.PurchaseManager;
import dk.telmemex.app.model.OwnProfile;
import dk.telmemex.app.network.rest.PurchaseService;
import dk.telmemex.app.network.rest.callback.ServiceCallback;
import dk.telmemex.app.state.ProfileRepository;
import dk.telmemex.app.ui.BaseActivity;
import dk.telmemex.app.ui.widget.dialog.DialogHelper;
import dk.telmemex.app.util.StringUtils;
import dk.telmemex.app.animation.ViewAnimator;
import dk.telmemex.app.logging.Logger;

import retrofit2.Call;

public class SubscriptionActivity extends BaseActivity {
    /**
     * Log tag, also passed to showError.
     */
    private static final String TAG = "SubscriptionActivity";

    private ProfileRepository userSettings;
    private PurchaseManager purchaseManager;

    /**
     * Each plan has four views: the unselected button, the overlay shown when selected, and a
     * checkmark for each of those two states marking the current plan; per plan, the update
     * methods show exactly one of button and overlay.
     */
    private View monthlyPlusButton;
    private View monthlyPlusSelected;
    private ImageView monthlyPlusCheckmark;
    private ImageView monthlyPlusCheckmarkSelected;
    private View plus7DaysButton;
    private View plus7DaysSelected;
    private ImageView plus7DaysCheckmark;
    private ImageView plus7DaysCheckmarkSelected;
    private View basicButton;
    private View basicSelected;
    private ImageView basicCheckmark;
    private ImageView basicCheckmarkSelected;
    private Button confirmButton;

    /**
     * Last REST request enqueued by handlePurchaseResult; each new purchase overwrites it, and
     * onPause hands it to cancelAnyPendingCalls. It is null until a purchase is sent.
     */
    private Call<OwnProfile> pendingCall;

    /**
     * currentPlan is the account's membership as of onResume or the last purchase; selectedPlan is
     * the option shown as selected. Both must be non-null before any select or update method runs,
     * since those methods call equals on them.
     */
    private OwnProfile.Membership currentPlan;
    private OwnProfile.Membership selectedPlan;

    public static Intent createIntent(Context fromContext) {
        return new Intent(fromContext, SubscriptionActivity.class);
    }

    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        this.userSettings = App.getSession().getRepositories().getProfileRepository();
        this.purchaseManager = App.getSession().getManager().getPurchaseManager();

        inflater.inflate(R.layout.subscription_activity, root);

        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both plans start out equal, so refreshButtons below can move selectedPlan away from
        // currentPlan for non-Plus members.
        this.currentPlan = this.selectedPlan = App.getSession().getAccount().getMembership();
        refreshButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passes the last purchase request, possibly null, to cancelAnyPendingCalls when the
        // screen leaves the foreground.
        cancelAnyPendingCalls(this.pendingCall);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to purchaseManager unfiltered, so the billing flow started in
        // startPurchase can report back to it.
        purchaseManager.handleActivityResult(requestCode, resultCode, data);
    }

    private void bindViews() {
        monthlyPlusButton = findViewById(R.id.subscription_activity_buy_monthly_plus_membership);
        monthlyPlusSelected = findViewById(R.id.subscription_activity_buy_monthly_plus_membership_selected);
        monthlyPlusCheckmark = (ImageView) findViewById(R.id.subscription_activity_buy_monthly_plus_membership_checkmark);
        monthlyPlusCheckmarkSelected = (ImageView) findViewById(R.id.subscription_activity_buy_monthly_plus_membership_checkmark_selected);
        // Clicking an option only changes selectedPlan; nothing is bought until confirm is
        // pressed.
        monthlyPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlus();
            }
        });
        plus7DaysButton = findViewById(R.id.subscription_activity_buy_7_days_plus_membership);
        plus7DaysSelected = findViewById(R.id.subscription_activity_buy_7_days_plus_membership_selected);
        plus7DaysCheckmark = (ImageView) findViewById(R.id.subscription_activity_buy_7_days_plus_membership_checkmark);
        plus7DaysCheckmarkSelected = (ImageView) findViewById(R.id.subscription_activity_buy_7_days_plus_membership_checkmark_selected);
        plus7DaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPlus7Days();
            }
        });

        basicButton = findViewById(R.id.subscription_activity_buy_basic_membership_button);
        basicSelected = findViewById(R.id.subscription_activity_buy_basic_membership_button_selected);
        basicCheckmark = (ImageView) findViewById(R.id.subscription_activity_buy_basic_membership_checkmark);
        basicCheckmarkSelected = (ImageView) findViewById(R.id.subscription_activity_buy_basic_membership_checkmark_selected);
        basicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectBasis();
            }
        });

        confirmButton = (Button) findViewById(R.id.subscription_activity_confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        confirmPurchase();
                    }
                };

                // Reads the session's membership at click time, not currentPlan. Plus members
                // first see the recurring-subscription reminder, and confirmPurchase is then
                // posted 150 ms after that dialog's listener fires instead of running inside it.
                if (App.getSession().getAccount().getMembership() == OwnProfile.Membership.Plus) {
                    DialogHelper.showRemindRecurringSubscriptionDialog(SubscriptionActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.postDelayed(runnable, 150);
                        }
                    });
                } else {
                    runnable.run();
                }
            }
        });
    }

    final void selectPlus() {
        // Does nothing when Plus is already selected, so a repeat click doesn't redraw the views.
        if (!selectedPlan.equals(OwnProfile.Membership.Plus)) {
            selectedPlan = OwnProfile.Membership.Plus;
            applySelection();
        }
    }

    final void selectPlus7Days() {
        if (!selectedPlan.equals(OwnProfile.Membership.Plus7Days)) {
            selectedPlan = OwnProfile.Membership.Plus7Days;
            applySelection();
        }
    }

    final void selectBasis() {
        if (!selectedPlan.equals(OwnProfile.Membership.Basis)) {
            selectedPlan = OwnProfile.Membership.Basis;
            applySelection();
        }
    }

    /**
     * Plus members: the other two options are disabled and confirm gets the cancel-subscription
     * label; selection stays on Plus and applySelection is not called here. Plus7Days members:
     * basic is disabled and Plus is preselected. Everyone else, e.g. Basis or Trial, gets Plus
     * preselected, which makes selectedPlan differ from currentPlan so the confirm button fades
     * in.
     */
    private void refreshButtons() {
        if (currentPlan.equals(OwnProfile.Membership.Plus)) {
            plus7DaysButton.setEnabled(false);

            basicButton.setEnabled(false);

            confirmButton.setText(getString(R.string.SETTINGS_MEMBERSHIP_CANCEL_SUBSCRIPTION_BUTTON));
        } else if (currentPlan.equals(OwnProfile.Membership.Plus7Days)) {
            basicButton.setEnabled(false);

            selectPlus();
        } else {
            selectPlus();
        }
    }

    /**
     * Redraws all three groups, then shows confirm only when a purchase can follow. Example: with
     * currentPlan Trial, tapping basic sets selectedPlan to Basis and the second branch fades
     * confirm out; with currentPlan Basis and selectedPlan Plus it fades in.
     */
    private void applySelection() {
        updateMonthlyViews();
        update7DaysViews();
        updateBasicViews();

        if (currentPlan.equals(selectedPlan)) {
            ViewAnimator.fadeOut(confirmButton);
        } else if (currentPlan.equals(OwnProfile.Membership.Trial) && selectedPlan.equals(OwnProfile.Membership.Basis)) {
            // Trial users choosing basic get no confirm button
            ViewAnimator.fadeOut(confirmButton);
        } else {
            ViewAnimator.fadeIn(confirmButton);
        }
    }

    private void updateMonthlyViews() {
        // INVISIBLE rather than GONE keeps the hidden view's space, so button and overlay swap in
        // place.
        monthlyPlusButton.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus) ? View.INVISIBLE : View.VISIBLE);
        monthlyPlusSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus) ? View.VISIBLE : View.INVISIBLE);

        // The checkmark marks the current plan only; which of the two checkmarks shows follows
        // whether that plan is also selected.
        if (currentPlan.equals(OwnProfile.Membership.Plus)) {
            // Show where the current subscription is
            monthlyPlusCheckmark.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus) ? View.INVISIBLE : View.VISIBLE);
            monthlyPlusCheckmarkSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus) ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Not the current plan, no checkmark
            monthlyPlusCheckmark.setVisibility(View.INVISIBLE);
            monthlyPlusCheckmarkSelected.setVisibility(View.INVISIBLE);
        }
    }

    private void update7DaysViews() {
        plus7DaysButton.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus7Days) ? View.INVISIBLE : View.VISIBLE);
        plus7DaysSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus7Days) ? View.VISIBLE : View.INVISIBLE);

        if (currentPlan.equals(OwnProfile.Membership.Plus7Days)) {
            // Show where the current subscription is
            plus7DaysCheckmark.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus7Days) ? View.INVISIBLE : View.VISIBLE);
            plus7DaysCheckmarkSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Plus7Days) ? View.VISIBLE : View.INVISIBLE);
        } else {
            // Not the current plan, no checkmark
            plus7DaysCheckmark.setVisibility(View.INVISIBLE);
            plus7DaysCheckmarkSelected.setVisibility(View.INVISIBLE);
        }
    }

    private void updateBasicViews() {
        // Trial counts as the basic option when it is the selection, though the checkmarks below
        // appear only for a current Basis plan.
        basicButton.setVisibility(selectedPlan.equals(OwnProfile.Membership.Basis) || selectedPlan.equals(OwnProfile.Membership.Trial) ? View.INVISIBLE : View.VISIBLE);
        basicSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Basis) || selectedPlan.equals(OwnProfile.Membership.Trial) ? View.VISIBLE : View.INVISIBLE);

        if(currentPlan.equals(OwnProfile.Membership.Basis)) {
            // Show where the current subscription is
            basicCheckmark.setVisibility(selectedPlan.equals(OwnProfile.Membership.Basis) || selectedPlan.equals(OwnProfile.Membership.Trial) ? View.INVISIBLE : View.VISIBLE);
            basicCheckmarkSelected.setVisibility(selectedPlan.equals(OwnProfile.Membership.Basis) || selectedPlan.equals(OwnProfile.Membership.Trial) ? View.VISIBLE : View.INVISIBLE);
        } else {
            basicCheckmark.setVisibility(View.INVISIBLE);
            basicCheckmarkSelected.setVisibility(View.INVISIBLE);
        }
    }

    final void confirmPurchase() {
        // Proceeds when the selection differs from the current plan, or always for Plus members,
        // who get the store dialog instead of a purchase. Example: currentPlan Plus7Days with
        // selectedPlan Plus starts the plus SKU; selecting Basis from any non-Plus plan matches no
        // inner branch and does nothing.
        if (!selectedPlan.equals(currentPlan) || currentPlan.equals(OwnProfile.Membership.Plus)) {
            if (currentPlan.equals(OwnProfile.Membership.Plus)) {
                showChangeDialog();
            } else if (selectedPlan.equals(OwnProfile.Membership.Plus)) {
                startPurchase("dk.telmemex.app.iap.membership.plus");
            } else if (selectedPlan.equals(OwnProfile.Membership.Plus7Days)) {
                startPurchase("dk.telmemex.app.iap.membership.7days");
            }
        }
    }

    private void startPurchase(String sku) {
        // The callback's three outcomes lead to sending the purchase to the server, an info
        // message, or an error message.
        purchaseManager.purchase(this, 77, sku, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onSuccess(String sku, Purchase data) {
                Logger.verbose(TAG, "Purchased subscription (" + sku + "), sending...");

                handlePurchaseResult(sku, data);
            }

            @Override
            public void onCancelled(String sku, Purchase data) {
                Logger.verbose(TAG, "Purchase cancelled (" + sku + ")");

                showInfo(getString(R.string.IAP_ERROR_PURCHASE_CANCELLED_BY_USER));
            }

            @Override
            public void onFailure(String sku, Purchase data) {
                Logger.verbose(TAG, "Purchase failed (" + sku + ")");

                showError(TAG, getString(R.string.IAP_ERROR_PURCHASE_FAILED));
            }
        });
    }

    private void handlePurchaseResult(final String sku, Purchase data) {
        // Maps the bought SKU back to the matching server endpoint and sends the purchase token.
        // equalsNullSafe lets a null SKU fall into the unknown branch, which returns before
        // enqueueing, so pendingCall keeps its earlier value.
        if (StringUtils.equalsNullSafe(sku, "dk.telmemex.app.iap.membership.7days")) {
            pendingCall = App.getRestClient().getPurchaseService().buy7DaysPlusMembership(new PurchaseService.SubscriptionPurchaseRequest(data.getToken()));
        } else if (StringUtils.equalsNullSafe(sku, "dk.telmemex.app.iap.membership.plus")) {
            pendingCall = App.getRestClient().getPurchaseService().buyMonthlyPlusMembership(new PurchaseService.SubscriptionPurchaseRequest(data.getToken()));
        } else {
            Logger.verbose(TAG, "Purchase failed with unknown SKU (" + sku + ")");

            showError(TAG, getString(R.string.IAP_ERROR_PURCHASE_FAILED));
            return;
        }

        pendingCall.enqueue(new ServiceCallback<OwnProfile>() {
            @Override
            public void onSuccess(OwnProfile object) {
                // Update own profile
                App.getSession().setAccount(object);

                Logger.verbose(TAG, "Purchased subscription successfully, consuming it (" + sku + ")");
                // The purchase is consumed only after the server has accepted it;
                // applyPurchasedPlan then overrides the returned profile's membership.
                purchaseManager.consume(sku);

                applyPurchasedPlan(sku);
            }

            @Override
            public void onError(ServiceCallback.ServiceErrorType errorType, int statusCode, final Throwable t) {
                Logger.error(TAG, "Subscription failed (" + sku + "): " + errorType, t);
                showError(TAG, errorType, t);

                // Consume purchases the server rejected as invalid or already used
                switch (errorType) {
                    case PurchaseInvalid:
                    case PurchaseHasAlreadyBeenUsed:
                        purchaseManager.consume(sku);
                        break;
                    default:
                        // Other errors leave the purchase unconsumed
                        break;
                }
            }
        });
    }

    private void applyPurchasedPlan(String sku) {
        // sku is non-null here, since only the two known SKUs reach this point, so the String
        // switch cannot throw. It overwrites the membership of the profile just stored from the
        // server with the plan bought; any other SKU would leave that profile as it is.
        switch (sku) {
            case "dk.telmemex.app.iap.membership.7days":
                App.getSession().setAccount(App.getSession().getAccount().toBuilder()
                        .setMembership(OwnProfile.Membership.Plus7Days)
                        .build());
                break;
            case "dk.telmemex.app.iap.membership.plus":
                App.getSession().setAccount(App.getSession().getAccount().toBuilder()
                        .setMembership(OwnProfile.Membership.Plus)
                        .build());
                break;
        }

        // The buttons draw currentPlan, so it takes the new membership first.
        this.currentPlan = this.selectedPlan = App.getSession().getAccount().getMembership();
        // Example: after buying 7days, currentPlan becomes Plus7Days, so refreshButtons disables
        // basic and preselects Plus, offering the upgrade; after buying Plus, the other options
        // are disabled and confirm gets the cancel label.
        refreshButtons();
    }

    private void showChangeDialog() {
        // Reached only for Plus members: the yes button opens this app's own store page through
        // the market scheme, using getPackageName, and no does nothing.
        DialogHelper.showOkCancelDialog(this, null,
                getString(R.string.SETTINGS_MEMBERSHIP_CHANGE_SUBSCRIPTION_DIALOG_TITLE),
                getString(R.string.SETTINGS_MEMBERSHIP_CHANGE_SUBSCRIPTION_DIALOG_BODY),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        SubscriptionActivity.this.startActivity(intent);
                    }
                }, getString(R.string.COMMON_YES),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel, do nothing
                    }
                }, getString(R.string.COMMON_NO),
                true);
    }
}
