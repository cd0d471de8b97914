// Stand-in for the Play Store's in-app billing service (the binder behind
// com.android.vending.billing.IInAppBillingService that anjlab's BillingProcessor binds to; the
// store cannot run here). It answers as the store does for a user who has paid nothing: billing
// supported, no purchases owned, and a buy request gets the store's purchase screen, which a
// test ends with cancelledResult(). Only a test's own markOwned call makes a product owned.
// install(Application) registers it for the billing bind intent under Robolectric.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /** The store's purchase screen that a buy intent opens. */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Purchase data (JSON text) by product id, per item type ("inapp", "subs"). */
    private final Map<String, Map<String, String>> owned = new LinkedHashMap<>();
    private int buyRequests;

    public BillingServiceStandIn(Context context) {
        this.context = context;
        owned.put("inapp", new LinkedHashMap<>());
        owned.put("subs", new LinkedHashMap<>());
    }

    /** Makes the billing bind intent resolve to a new stand-in and bind to it; returns it. */
    public static BillingServiceStandIn install(Application application) {
        BillingServiceStandIn service = new BillingServiceStandIn(application);
        Intent bind = new Intent(ACTION_BIND).setPackage(STORE_PACKAGE);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = STORE_PACKAGE;
        resolveInfo.serviceInfo.name = STORE_PACKAGE + ".billing.InAppBillingService";
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(bind, resolveInfo);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(STORE_PACKAGE, resolveInfo.serviceInfo.name), service);
        return service;
    }

    /** What the store's purchase screen hands back when the user leaves it without paying. */
    public static Intent cancelledResult() {
        return new Intent().putExtra("RESPONSE_CODE", USER_CANCELED);
    }

    /** For a test's own call only: the user now owns the product of this type. */
    public synchronized void markOwned(String itemType, String productId) {
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.standin-" + UUID.randomUUID());
            purchase.put("packageName", context.getPackageName());
            purchase.put("productId", productId);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
            purchase.put("autoRenewing", "subs".equals(itemType));
            owned.get(itemType).put(productId, purchase.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    /** The stand-in has no product catalogue, so no details come back. */
    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE);
        reply.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        if (!supported(apiVersion, type)) {
            reply.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        } else if (owned.get(type).containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            Intent purchaseScreen = new Intent(ACTION_PURCHASE).setPackage(STORE_PACKAGE)
                    .putExtra("productId", sku).putExtra("type", type);
            reply.putInt("RESPONSE_CODE", OK);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buyRequests++,
                    purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle reply = new Bundle();
        if (!supported(apiVersion, type)) {
            reply.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return reply;
        }
        ArrayList<String> items = new ArrayList<>(owned.get(type).keySet());
        ArrayList<String> data = new ArrayList<>(owned.get(type).values());
        ArrayList<String> signatures = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            signatures.add(""); // the stand-in holds no store signing key
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Map<String, String> products = owned.get("inapp");
        for (Map.Entry<String, String> product : products.entrySet()) {
            try {
                if (new JSONObject(product.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                    products.remove(product.getKey());
                    return OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ITEM_NOT_OWNED;
    }
}
