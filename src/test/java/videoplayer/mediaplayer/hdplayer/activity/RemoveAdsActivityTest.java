package videoplayer.mediaplayer.hdplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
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
import org.robolectric.android.controller.ActivityController;

import videoplayer.mediaplayer.hdplayer.R;

/** Buying and restoring premium through RemoveAdsActivity and BillingManager, against billing that sells nothing. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    @After
    public void tearDown() {
        f_2.ownedPurchases.clear();
    }

    @Test
    public void purchaseAttemptLeavesPremiumOff() {
        ActivityController<RemoveAdsActivity> controller = Robolectric.buildActivity(RemoveAdsActivity.class).setup();
        RemoveAdsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.remove_ads_buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.remove_ads_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.getBoolean("key_ip", false));
        assertFalse(activity.billingManager.premiumUnlocked);
        assertEquals(activity.getString(R.string.premium_not_bought),
                ((TextView) activity.findViewById(R.id.remove_ads_status)).getText().toString());
        // the ads base activity goes through its whole lifecycle with no ad
        controller.pause().stop().destroy();
    }

    @Test
    public void ownedPremiumPurchaseIsRestoredOnOpening() throws Exception {
        f_2.ownedPurchases.add(new j_2("{\"productId\":\"premiumuser\",\"purchaseToken\":\"tok\",\"purchaseState\":0,\"acknowledged\":true}"));

        RemoveAdsActivity activity = Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("key_ip", false));
        assertEquals(activity.getString(R.string.premium_active),
                ((TextView) activity.findViewById(R.id.remove_ads_status)).getText().toString());
    }
}
