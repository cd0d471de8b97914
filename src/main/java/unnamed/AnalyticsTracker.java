/*
 * Wraps a single Firebase Analytics instance and turns app actions into logged events. The
 * constructor obtains the instance from a Context, and every method first checks that instance and
 * returns silently when it is null, so a tracker built with a null Context accepts all calls but
 * records nothing. Apart from the screen, cart and purchase calls, each method logs SELECT_CONTENT
 * with two string parameters: an item id and a fixed content-type label. The item id is either the
 * caller's string, a boolean written as "true" or "false", or a fixed marker. No call order is
 * required after construction, and each call builds its own Bundle.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    /**
     * Public and non-final, so other code can replace or clear it after construction; whenever it
     * is null, every method becomes a no-op.
     */
    public FirebaseAnalytics analytics = null;

    /**
     * A null Context skips getInstance and leaves the field null instead of throwing, which turns
     * the whole tracker into a silent no-op.
     */
    public AnalyticsTracker(Context context) {
        if (context == null) {
            return;
        }

        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The only method that also guards its argument, because the activity is handed to the library
     * rather than copied into a Bundle.
     */
    public void trackScreen(Activity activity) {
        if (this.analytics == null || activity == null) {
            return;
        }

        // Both label arguments are null, so the only screen information supplied is the activity
        // itself.
        this.analytics.setCurrentScreen(activity, null, null);
    }

    /**
     * Uses the library's predefined cart event; id and name go in unvalidated, so a null argument
     * is stored as a null entry.
     */
    public void addToCart(String itemId, String itemName) {
        // Repeated in every method: without it, a tracker built from a null Context would throw
        // NullPointerException at logEvent.
        if (this.analytics == null) {
            return;
        }

        // A fresh Bundle per call keeps parameters from one event out of the next.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        analytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
    }

    /**
     * Logs a literal event name, not a library constant, with an empty Bundle, so every call
     * produces an identical event with no item or amount attached.
     */
    public void logPurchase() {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        analytics.logEvent("ecommerce_purchase", bundle);
    }

    /**
     * Template for the methods below: selectCategory("42") logs SELECT_CONTENT with item id "42"
     * and content type "Category".
     */
    public void selectCategory(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Category");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same shape as selectCategory; the content-type label is the only field separating this event
     * from the other SELECT_CONTENT calls.
     */
    public void selectWidget(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Widget");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The label differs from selectWidget only by its suffix, so both can be told apart despite
     * sharing the event and item-id parameter.
     */
    public void selectWidgetFontColor(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "WidgetFontColor");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The label "WidgetFontSize" distinguishes this event from the font-colour one; the caller's
     * itemId passes through unchanged.
     */
    public void selectWidgetFontSize(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "WidgetFontSize");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * First of eight Find methods that differ only in the label suffix ("FindCSSK", "FindEN" and
     * so on); each passes itemId straight through.
     */
    public void selectFindCSSK(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindCSSK");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same as selectFindCSSK except for the label "FindEN".
     */
    public void selectFindEN(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindEN");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void selectFindIN(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindIN");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void selectFindES(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindES");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same pattern again, with the label "FindRU".
     */
    public void selectFindRU(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindRU");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void selectFindPL(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindPL");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void selectFindDE(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindDE");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void selectFindFR(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindFR");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Takes no argument; the item id is the fixed marker "Clicked", so every call logs the same
     * event and only the number of calls carries information.
     */
    public void selectPrivacyPolicy() {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Clicked");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PrivacyPolicy");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Shares the "Clicked" marker with selectPrivacyPolicy, so the two events differ only in their
     * content type.
     */
    public void selectRss() {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Clicked");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RSS");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded as is; an empty or null value is logged without any check.
     */
    public void selectRating(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Rating");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Kept separate from selectRating by its label "NotiRating", so both can record the same item
     * id without collision.
     */
    public void selectNotiRating(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NotiRating");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * String.valueOf turns the flag into text: selectNotification(false) logs item id "false" with
     * content type "Notification".
     */
    public void selectNotification(boolean isOn) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(isOn));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Notification");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Same boolean encoding as selectNotification, under the label "NotificationKeep".
     */
    public void selectNotificationKeep(boolean isOn) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(isOn));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "NotificationKeep");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Plain pass-through of the caller's itemId under the label "DeviceType".
     */
    public void selectDeviceType(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DeviceType");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded under the label "AffirmLang".
     */
    public void selectAffirmLang(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AffirmLang");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The flag is written as "true" or "false" in the item id, as in selectNotification.
     */
    public void selectAuthor(boolean isOn) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(isOn));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Author");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded under the label "Activity".
     */
    public void selectActivity(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Activity");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded under the label "FindAffirmIteration", separate from the
     * language-suffixed Find labels.
     */
    public void selectFindAffirmIteration(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "FindAffirmIteration");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The flag is written as "true" or "false" under the label "Wallpaper".
     */
    public void selectWallpaper(boolean isOn) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(isOn));
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Wallpaper");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded under the label "SendToFriend".
     */
    public void selectSendToFriend(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "SendToFriend");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Uses the fixed marker "ShareClicked" rather than "Clicked", so this event's item id differs
     * from the privacy-policy and RSS events.
     */
    public void selectShare() {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ShareClicked");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The caller's itemId is forwarded under the label "AddPrivatePublic"; as with the other
     * pass-through methods, no value is checked.
     */
    public void selectAddPrivatePublic(String itemId) {
        if (this.analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "AddPrivatePublic");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
