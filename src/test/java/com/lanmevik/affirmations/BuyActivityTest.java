/*
 * Robolectric tests of the BuyActivity subscription screen over a BillingServiceStandIn installed
 * in the app. open can mark one product as owned before the screen is built, then waits for the
 * exact "onBillingInitialized()" log line, because billing starts in the background. assertButtons
 * checks the three buttons in b2, b3, b4 order: each is enabled only when its product is not owned
 * and shows youAreContributing only when it is owned. The tests cover start-up, a missing billing
 * service, the purchase request and its analytics event, a cancelled purchase, owned and newly
 * bought products, and the release of the service binding.
 */
package com.lanmevik.affirmations;

import static com.lanmevik.affirmations.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BillingServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    /**
     * The three subscription product ids, in the same order as the buttons.
     */
    static final String B2 = "subs_level_b2_1monthly_v1", B3 = "subs_level_b3_1monthly_v1", B4 = "subs_level_b4_1monthly_v1";

    /** The screen over an installed stand-in, once onBillingInitialized has run. */
    static ActivityController<BuyActivity> open(BillingServiceStandIn store, String ownedSku) {
        // The product is marked owned before the activity exists, so the first purchase query
        // after initialization already sees it.
        if (ownedSku != null) store.markOwned("subs", ownedSku);
        ActivityController<BuyActivity> controller = Robolectric.buildActivity(BuyActivity.class).setup();
        AppTestSupport.waitUntil(() -> logged("onBillingInitialized()"));
        return controller;
    }

    static boolean logged(String msg) {
        // Matches the whole message, not a prefix.
        return ShadowLog.getLogsForTag(BuyActivity.TAG).stream().anyMatch(log -> log.msg.equals(msg));
    }

    static void assertButtons(BuyActivity a, boolean b2, boolean b3, boolean b4) {
        Button[] buttons = {a.b2Button, a.b3Button, a.b4Button};
        boolean[] owned = {b2, b3, b4};
        for (int i = 0; i < 3; i++) {
            assertEquals(!owned[i], buttons[i].isEnabled());
            assertEquals(owned[i], buttons[i].getText().equals(a.getString(R.string.youAreContributing)));
        }
    }

    @Test
    public void openingStartsBilling() {
        BuyActivity activity = open(BillingServiceStandIn.install(app()), null).get();
        assertTrue(activity.billingProcessor.isInitialized());
        assertFalse(activity.isFinishing());
        assertButtons(activity, false, false, false);
    }

    @Test
    public void withoutBillingServiceShowsErrorAndCloses() {
        // With no billing service installed, the screen shows the error toast, finishes, and never
        // creates a billing processor.
        BuyActivity activity = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertEquals(activity.getString(R.string.errGooglePlayServicesMissing), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.billingProcessor);
    }

    @Test
    public void eachButtonSubscribesItsProductAndLogsTheCartEvent() {
        BuyActivity activity = open(BillingServiceStandIn.install(app()), null).get();
        String[] skus = {B2, B3, B4};
        Button[] buttons = {activity.b2Button, activity.b3Button, activity.b4Button};
        for (int i = 0; i < 3; i++) {
            buttons[i].performClick();
            // A button click starts the store's purchase flow through an IntentSender, and the
            // product id is read back from the saved intent's "productId" extra.
            IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
            assertEquals(skus[i], shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent())
                    .getSavedIntent().getStringExtra("productId"));
            // Events accumulate over the loop, so only the newest one is checked against the
            // current button's product.
            List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(app()).getEvents();
            FirebaseAnalytics.LoggedEvent last = events.get(events.size() - 1);
            assertEquals(FirebaseAnalytics.Event.ADD_TO_CART, last.getName());
            assertEquals(skus[i], last.getParams().getString(FirebaseAnalytics.Param.ITEM_ID));
        }
    }

    @Test
    public void unpaidAnswerLeavesTheButtons() {
        BuyActivity activity = open(BillingServiceStandIn.install(app()), null).get();
        activity.b3Button.performClick();
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        // The cancelled result is fed back under the same request code that the purchase used, and
        // the billing library reports it as error code 1.
        activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, BillingServiceStandIn.cancelledResult());
        AppTestSupport.settle();
        assertTrue(logged("onBillingError() error code:1"));
        assertButtons(activity, false, false, false);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ownedProductShowsContributing() {
        BuyActivity activity = open(BillingServiceStandIn.install(app()), B3).get();
        assertButtons(activity, false, true, false);
    }

    @Test
    public void purchaseCallbackShowsContributing() throws Exception {
        BuyActivity activity = open(BillingServiceStandIn.install(app()), null).get();
        // The purchase is delivered directly with details built from purchase JSON and an empty
        // signature, and only the B4 button changes.
        activity.onProductPurchased(B4, new TransactionDetails(new PurchaseInfo("{\"orderId\":\"o1\",\"productId\":\""
                + B4 + "\",\"purchaseTime\":1,\"purchaseToken\":\"t1\"}", "")));
        assertButtons(activity, false, false, true);
    }

    @Test
    public void leavingReleasesBilling() {
        ActivityController<BuyActivity> controller = open(BillingServiceStandIn.install(app()), null);
        assertNotNull(controller.get().billingProcessor);
        // Destroying the screen nulls the processor and leaves no bound service connection.
        controller.pause().stop().destroy();
        assertNull(controller.get().billingProcessor);
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }

    /** A return to the screen (as from the store's purchase screen) must not leave a second binding behind. */
    @Test
    public void resumingAgainStillReleasesAllBilling() {
        // A pause and resume before destroy must still end with no binding; settle lets the work
        // started by resume finish first.
        ActivityController<BuyActivity> controller = open(BillingServiceStandIn.install(app()), null);
        controller.pause().resume();
        AppTestSupport.settle();
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
    }
}
