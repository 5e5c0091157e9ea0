package mom.handynetworkanalyzer;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import appstore.BillingService;

/**
 * Offers the pro upgrade and buys it through the app store's billing service. Only a paid answer
 * sets "wmp", the flag that drops the map's ads.
 */
public class Billing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingService.purchase(Billing.this, "pro", new BillingService.PurchaseListener() {
                    @Override
                    public void onPurchaseResult(boolean paid) {
                        if (paid) {
                            PreferenceManager.getDefaultSharedPreferences(Billing.this).edit()
                                    .putBoolean("wmp", true).apply();
                            finish();
                        } else {
                            Toast.makeText(Billing.this, R.string.billing_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
