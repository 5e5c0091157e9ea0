package appstore;

import android.content.Context;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers every
 * purchase unpaid; only a test's own call to answerPaidForTests may change that.
 */
public final class BillingService {

    /** Told whether the purchase was paid. */
    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean answerPaid;

    private BillingService() {
    }

    public static void purchase(Context context, String product, PurchaseListener listener) {
        listener.onPurchaseResult(answerPaid);
    }

    /** For tests alone. */
    public static void answerPaidForTests(boolean paid) {
        answerPaid = paid;
    }
}
