/*
 * Offers three monthly subscriptions through the anjlab BillingProcessor and disables the button
 * of each one already owned. onResume creates the processor when billing is enabled and none is
 * held yet; it then calls back onBillingInitialized, which loads owned purchases and refreshes the
 * ownsLevel flags and buttons, while onProductPurchased sets a flag after a new purchase.
 * onActivityResult passes results to the processor so purchase flows finish, and onDestroy
 * releases it.
 */
package com.lanmevik.affirmations;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import unnamed.AnalyticsTracker;
import unnamed.AppUtils;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen with three monthly subscription buttons. Each product id appears in its buy handler, in
 * the ownership check in onBillingInitialized() and in the match in
 * onProductPurchased(), and all three must stay identical.
 */
public class BuyActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    public static final String TAG = BuyActivity.class.getSimpleName();

    /**
     * Null when billing is disabled, when BillingProcessor.isIabServiceAvailable(this) is false, or after onDestroy(). Every use
     * checks for null.
     */
    public BillingProcessor billingProcessor = null;
    public Button b2Button;
    public Button b3Button;
    public Button b4Button;

    /**
     * These flags are set only by onBillingInitialized and onProductPurchased, and they are read
     * by the update methods and describeLevels.
     */
    public boolean ownsLevelB2 = false;
    public boolean ownsLevelB3 = false;
    public boolean ownsLevelB4 = false;

    public AnalyticsTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log(TAG, "onCreate()", Log.DEBUG);
        setContentView(R.layout.activity_buy);

        b2Button = findViewById(R.id.onBtnBuyB2);
        b3Button = findViewById(R.id.onBtnBuyB3);
        b4Button = findViewById(R.id.onBtnBuyB4);

        //--<<Analytics>>-------------------------------------------------------------------------
        tracker = new AnalyticsTracker(this);
        tracker.selectActivity(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log(TAG, "onResume()", Log.DEBUG);

        // Setup runs on resume while no billing object is held, so a return to the screen keeps it.
        if (!AppUtils.isBillingDisabled() && billingProcessor == null) {
            setupBilling();
        }

        //--<<Analytics>>---------------------------------------------------------------------
        tracker.trackScreen(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtils.log(TAG, "onDestroy()", Log.DEBUG);

        if (billingProcessor != null) {
            billingProcessor.release();
            // Clearing the field makes later callbacks and buy clicks skip billing, because each
            // of them checks for null.
            billingProcessor = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log(TAG, "onPause()", Log.DEBUG);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppUtils.log(TAG, "onRestart()", Log.DEBUG);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.log(TAG, "onStart()", Log.DEBUG);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppUtils.log(TAG, "onStop()", Log.DEBUG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The empty statement means a result the processor handles goes no further; every other
        // result, including all results when there is no processor, goes to the superclass.
        if (billingProcessor != null && billingProcessor.handleActivityResult(requestCode, resultCode, intent))
            ;
        else
            super.onActivityResult(requestCode, resultCode, intent);
    }

    //==============================================================================================

    public void onBtnBuyB2(View view) {
        AppUtils.log(TAG, "onBtnBuyB2()", Log.DEBUG);
        if (billingProcessor != null)
            billingProcessor.subscribe(this, "subs_level_b2_1monthly_v1");
        // The cart event is tracked even when there is no processor and no subscription flow
        // starts; the same holds for the other two buttons.
        tracker.addToCart("subs_level_b2_1monthly_v1", "onBtnBuyB2");
    }

    public void onBtnBuyB3(View view) {
        AppUtils.log(TAG, "onBtnBuyB3()", Log.DEBUG);
        if (billingProcessor != null)
            billingProcessor.subscribe(this, "subs_level_b3_1monthly_v1");
        tracker.addToCart("subs_level_b3_1monthly_v1", "onBtnBuyB3");
    }

    public void onBtnBuyB4(View view) {
        AppUtils.log(TAG, "onBtnBuyB4()", Log.DEBUG);
        if (billingProcessor != null)
            billingProcessor.subscribe(this, "subs_level_b4_1monthly_v1");
        tracker.addToCart("subs_level_b4_1monthly_v1", "onBtnBuyB4");
    }

    @Override
    public void onBillingInitialized() {
        AppUtils.log(TAG, "onBillingInitialized()", Log.DEBUG);

        // The processor may already have been released by onDestroy when this callback arrives.
        if (billingProcessor == null)
            return;

        // If one-time purchases are not supported, the Play Services error toast is shown and
        // finish() is called.
        if (!billingProcessor.isOneTimePurchaseSupported()) {
            AppUtils.log(TAG, "Google Play Service is not available.", 1);
            AppUtils.showToast(this, getResources().getString(R.string.errGooglePlayServicesMissing), Toast.LENGTH_LONG);
            finish();
        }

        // When loadOwnedPurchasesFromGoogle() returns false, the flags keep their current values and the buttons are not
        // touched.
        if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
            // For example, a user owning only level b3 gets false, true, false, so only b3Button
            // is relabelled and disabled.
            ownsLevelB2 = billingProcessor.isSubscribed("subs_level_b2_1monthly_v1");
            ownsLevelB3 = billingProcessor.isSubscribed("subs_level_b3_1monthly_v1");
            ownsLevelB4 = billingProcessor.isSubscribed("subs_level_b4_1monthly_v1");

            updateB2Button();
            updateB3Button();
            updateB4Button();

            AppUtils.log(TAG, describeLevels().toString(), Log.DEBUG);
        } else {
            AppUtils.log(TAG, "loadOwnedPurchasesFromGoogle(): false", Log.DEBUG);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        AppUtils.log(TAG, "onBillingError() error code:" + errorCode, Log.DEBUG);
        AppUtils.reportError(this, "1", error);
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        AppUtils.log(TAG, "onProductPurchased(): " + productId, Log.DEBUG);

        // The match uses the product id inside the purchase data rather than the productId
        // parameter; an unmatched id sets no flag, but the buttons are still refreshed and the
        // purchase is still logged.
        if (details.purchaseInfo.purchaseData.productId.equals("subs_level_b2_1monthly_v1")) {
            ownsLevelB2 = true;
        } else if (details.purchaseInfo.purchaseData.productId.equals("subs_level_b3_1monthly_v1")) {
            ownsLevelB3 = true;
        } else if (details.purchaseInfo.purchaseData.productId.equals("subs_level_b4_1monthly_v1")) {
            ownsLevelB4 = true;
        }

        updateB2Button();
        updateB3Button();
        updateB4Button();

        tracker.logPurchase();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        AppUtils.log(TAG, "onPurchaseHistoryRestored()", 1);
    }

    //==============================================================================================

    public final StringBuilder describeLevels() {
        StringBuilder buffer = new StringBuilder();
        try {
            buffer.append("; LevelB2: ");
            buffer.append(ownsLevelB2);
            buffer.append("; LevelB3: ");
            buffer.append(ownsLevelB3);
            buffer.append("LevelB4: ");
            buffer.append(ownsLevelB4);
        } catch (Exception exception) {
            exception.printStackTrace();
            AppUtils.reportError(this, "1", exception);
        }
        return buffer;
    }

    /**
     * Each update method can only relabel its button and disable it. A missing view or a false
     * flag returns with no change, so a button is never re-enabled here.
     */
    public final void updateB2Button() {
        if (b2Button == null) {
            return;
        } else if (!ownsLevelB2) {
            return;
        } else {
            b2Button.setText(getString(R.string.youAreContributing));
            b2Button.setEnabled(false);
        }
    }

    public final void updateB3Button() {
        if (b3Button == null) {
            return;
        } else if (!ownsLevelB3) {
            return;
        } else {
            b3Button.setText(getString(R.string.youAreContributing));
            b3Button.setEnabled(false);
        }
    }

    public final void updateB4Button() {
        if (b4Button == null) {
            return;
        } else if (!ownsLevelB4) {
            return;
        } else {
            b4Button.setText(getString(R.string.youAreContributing));
            b4Button.setEnabled(false);
        }
    }

    public final void setupBilling() {
        AppUtils.log(TAG, "setupIAB()", Log.DEBUG);
        // When BillingProcessor.isIabServiceAvailable(this) is false, the screen shows an error and closes.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            // The processor is created with this activity as its handler; initialize() starts the
            // connection, and the result arrives in onBillingInitialized or onBillingError.
            billingProcessor = BillingProcessor.newBillingProcessor(this, AppUtils.decodeString(this, "kkvmD780ChgePd/1OtIulumY2CSokDJLpEbRSjhrtSvtdsuTymD73KF9dFd/jwmQzp0OnGCb2ont+G1dqK4QmuVqv2ngT1fcas3Y3HHQrx38xuqC0z/twoKo7sbSfyGf+RGG2a7ct5ZcPhu7T40aWXy8QhikY4hgLeLE36YXWvNHMDAV2IFGWLX/iNOZjHc6E3zxqbGy0LFy5x3bAGjrFYX/Rcb1GGpJ2SKbV5iLb1nedVfUOOu3wqH0ZQIHXhg6Dtd2UD4W+VDt9y4yIRCCvHlFNEwio7GNP2PbWMqEbUtFRooYHR5GhMzGSZG6W85hE5s6y0kY8Y+h7l4voLgRcYsvILqEJFBBjk1Fn/cJlZd9dmZXbxqUHPNfz4rXGft9T0XJEMooRd0zlRiCVwpftpPDoB2uqejLBsH/eK875bq11ftzrlJIowQJlnh7AZGBq4K2A3b0hayjLUfUT6WIX3pMEXxXY/bbYA2S6lBUbl4yQcHW3gCLLijgflsvQEn0e0R0SvzvgK4jG+ADW3Fz+Q=="), this);
            billingProcessor.initialize();
        } else {
            Resources resources = getResources();
            AppUtils.log(TAG, resources.getString(R.string.errGooglePlayServicesMissing), Log.DEBUG);
            AppUtils.showToast(this, resources.getString(R.string.errGooglePlayServicesMissing), Toast.LENGTH_SHORT);
            finish();
        }
    }
}
