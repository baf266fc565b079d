// Stand-in for the app store's billing service that IAP wraps (placeholder package external.billing:
// Play Billing's client is served only as an AAR, and a store needs an account and a payment). It
// lists each product the app asks about under its own id, and answers unpaid: a purchase ends with
// no payment and nothing is owned. Only a test's own call (own) makes the store report a product
// bought, as when a payment clears after the purchase flow has ended.
package external.billing;

import java.util.HashSet;

public class BillingService {

    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_NOT_OWNED = 8;

    public interface PurchasesListener {
        void onPurchased(String productId);
    }

    private static final HashSet<String> owned = new HashSet<String>();
    private static PurchasesListener listener;

    public static void setListener(PurchasesListener purchasesListener) {
        listener = purchasesListener;
    }

    /**
     * Title, description, price and currency of the product as the store lists it.
     */
    public static String[] getDetails(String productId) {
        return new String[]{productId, productId, "0.99", "$"};
    }

    public static synchronized boolean isOwned(String productId) {
        return owned.contains(productId);
    }

    /**
     * No one can pay here: the purchase ends as for an account with no way to pay.
     */
    public static int purchase(String productId) {
        return BILLING_UNAVAILABLE;
    }

    public static synchronized int consume(String productId) {
        return owned.remove(productId) ? OK : ITEM_NOT_OWNED;
    }

    public static void own(String productId) {
        synchronized (BillingService.class) {
            owned.add(productId);
        }
        if (listener != null) {
            listener.onPurchased(productId);
        }
    }
}
