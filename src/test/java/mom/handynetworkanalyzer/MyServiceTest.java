/*
 * Checks what MyService writes to KML_1 as network, signal and location updates arrive. Before
 * each test, Device.install() runs, an HSPA+ network is set, and the service is created and
 * started. After that, each accepted fix adds one row holding the latest signal in dBm together
 * with the current network.
 */
package mom.handynetworkanalyzer;

import android.content.Intent;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private ServiceController<MyService> service;

    @Before
    public void startService() {
        Device.install();
        // Cell 0x2ABCD is stored as 43981, that is 0xABCD, its low 16 bits; HSPAP appears as
        // HSPA+.
        Device.network(TelephonyManager.NETWORK_TYPE_HSPAP, "Op", 1234, 0x2ABCD);
        service = Robolectric.buildService(MyService.class, new Intent().putExtra("Strenght", Integer.MAX_VALUE))
                .create().startCommand(0, 1);
    }

    private List<String> signals() {
        return Device.query("SELECT SIGNAL FROM KML_1");
    }

    @Test
    public void signalIsStoredInDbm() {
        Device.fix(48, 11, 5f);
        Device.signal(15, new CellSignalStrengthLte());
        Device.fix(48, 11.1, 5f);
        SignalStrength lte = Device.signal(99, CellSignalStrengthLteBuilder.newBuilder().setRssi(-70).setRsrp(-100).build());
        Device.fix(48, 11.2, 5f);
        Device.cdma(-80, -75);
        Device.fix(48, 11.3, 5f);
        Device.cdma(Integer.MAX_VALUE, -75);
        Device.fix(48, 11.4, 5f);

        List<String> stored = signals();
        // Rows in order: a fix before any signal gives MAX_VALUE; 15 gives -83 (-113 + 2 × 15);
        // LTE stores either its signal strength or its RSRP; CDMA stores -80; and when the first
        // CDMA value is MAX_VALUE, the second value, -75, is stored.
        assertEquals(String.valueOf(Integer.MAX_VALUE), stored.get(0));
        assertEquals("-83", stored.get(1));
        assertTrue(stored.get(2), Arrays.asList(String.valueOf(lte.getLteSignalStrength()),
                String.valueOf(lte.getLteRsrp())).contains(stored.get(2)));
        assertEquals(Arrays.asList("-80", "-75"), stored.subList(3, 5));
        assertEquals(Arrays.asList("HSPA+|Op|1234|43981"),
                Device.query("SELECT DISTINCT NETWORK||'|'||PROVIDER||'|'||LAC||'|'||CELL FROM KML_1"));
    }

    @Test
    public void destroyStopsListeningToTheSignal() {
        // After destroy, the telephony listener must be registered for no events.
        service.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE,
                shadowOf(Device.app().getSystemService(TelephonyManager.class)).getEventFlags());
    }

    @Test
    public void fixesLessAccurateThanTheLimitAreDropped() {
        // A fix with accuracy 35 is kept, while 35.5 and a fix with no accuracy are dropped, so
        // the limit is at least 35 and below 35.5.
        Device.fix(48, 11, 35f);
        Device.fix(48, 11.1, 35.5f);
        Device.fix(48, 11.2, null);
        assertEquals(Arrays.asList("48.0|11.0"), Device.query("SELECT LATITUDE||'|'||LONGITUDE FROM KML_1"));
    }
}
