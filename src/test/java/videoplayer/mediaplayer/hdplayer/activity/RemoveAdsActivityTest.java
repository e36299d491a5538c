/*
 * Checks that opening RemoveAdsActivity restores premium from a purchase already listed as owned.
 * The test seeds f_2.ownedPurchases with one entry for product premiumuser, builds the activity
 * and runs pending main-thread work, then reads the stored flag and the status label.
 */
package videoplayer.mediaplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.j_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import videoplayer.mediaplayer.hdplayer.R;

/** Restoring premium through RemoveAdsActivity and BillingManager, against billing that sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    /**
     * f_2.ownedPurchases is reached through the class, so clearing it after each test keeps the
     * seeded purchase out of later tests.
     */
    @After
    public void tearDown() {
        f_2.ownedPurchases.clear();
    }

    @Test
    public void ownedPremiumPurchaseIsRestoredOnOpening() throws Exception {
        f_2.ownedPurchases.add(new j_2("{\"productId\":\"premiumuser\",\"purchaseToken\":\"tok\",\"purchaseState\":0,\"acknowledged\":true}"));

        RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        // Runs what opening queued on the main thread, so results posted back reach the preference
        // and the label before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_ip", false));
        assertEquals(activity.getString(R.string.premium_active),
                ((TextView) activity.findViewById(R.id.remove_ads_status)).getText().toString());
    }
}
