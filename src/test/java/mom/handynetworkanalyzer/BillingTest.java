/*
 * Runs the pro purchase from the settings screen through Billing, with the billing service's
 * answer fixed by answerPaidForTests. It checks the "wmp" flag, whether Billing finishes, and the
 * state of the settings entry for both a paid and an unpaid answer.
 */
package mom.handynetworkanalyzer;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import appstore.BillingService;
import mom.handynetworkanalyzer.settings.Einstellungen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Put back to unpaid after every test, so a paid answer does not carry into the next test. The
     * unpaid test relies on this default.
     */
    @After
    public void unpaid() {
        BillingService.answerPaidForTests(false);
    }

    /**
     * Checks that the pro entry is enabled and that tapping it starts Billing, then builds that
     * Billing from the same intent and presses buy. The listener has answered by the time this
     * returns.
     */
    private static Billing buyFromSettings() {
        Einstellungen settings = EinstellungenTest.open();
        assertTrue(settings.findPreference("updatepro").isEnabled());
        EinstellungenTest.click(settings, "updatepro");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(Billing.class.getName(), intent.getComponent().getClassName());
        Billing billing = Robolectric.buildActivity(Billing.class, intent).setup().get();
        billing.findViewById(R.id.btnBuy).performClick();
        return billing;
    }

    /**
     * False until a paid answer writes the flag.
     */
    private static boolean pro() {
        return PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("wmp", false);
    }

    @Test
    public void aPurchaseAnsweredUnpaidUnlocksNothing() {
        Billing billing = buyFromSettings();
        assertEquals(billing.getString(R.string.billing_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(pro());
        // An unpaid answer keeps the Billing screen open so the user can try again, and it leaves
        // the settings entry enabled.
        assertFalse(billing.isFinishing());
        assertTrue(EinstellungenTest.open().findPreference("updatepro").isEnabled());
    }

    @Test
    public void aPaidPurchaseTurnsTheProEntryIntoItsDoneNote() {
        BillingService.answerPaidForTests(true);
        assertTrue(buyFromSettings().isFinishing());
        assertTrue(pro());
        Einstellungen settings = EinstellungenTest.open();
        // After payment the entry is disabled and its title is replaced by the katprodonehint
        // text.
        assertFalse(settings.findPreference("updatepro").isEnabled());
        assertEquals(settings.getString(R.string.katprodonehint), settings.findPreference("updatepro").getTitle().toString());
    }
}
