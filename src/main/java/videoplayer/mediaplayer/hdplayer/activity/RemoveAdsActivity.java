package videoplayer.mediaplayer.hdplayer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;

import app.billing.BillingManager;
import app.billing.BillingSetupListener;
import app.billing.PremiumRestoreListener;
import videoplayer.mediaplayer.hdplayer.R;

/**
 * Buying premium ("premiumuser", which removes the ads) and restoring an earlier purchase. On
 * connecting to billing the owned purchases are restored; the status line shows whether premium
 * (pref key_ip) is active.
 */
public class RemoveAdsActivity extends EventBusActivityJTN {
    public BillingManager billingManager;
    public TextView statusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jtnlt_activity_remove_ads);
        statusView = findViewById(R.id.remove_ads_status);
        billingManager = new BillingManager(this);
        // Without a client no connection is made, the buttons do nothing and only the stored
        // status is shown.
        if (billingManager.billingClient != null) {
            billingManager.billingClient.startConnection(new BillingSetupListener(billingManager));
        }
        findViewById(R.id.remove_ads_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchase();
            }
        });
        findViewById(R.id.remove_ads_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restore();
            }
        });
        // Shows the stored status at once, before billing has answered.
        showStatus();
    }

    /** Looks up the premium product; its listener then opens the purchase flow. */
    public void purchase() {
        if (billingManager.billingClient == null) return;
        billingManager.billingClient.querySkuDetailsAsync("inapp", Collections.singletonList("premiumuser"),
                new PremiumRestoreListener(billingManager));
    }

    /** Connects again, which queries the owned purchases and unlocks premium when one holds it. */
    public void restore() {
        if (billingManager.billingClient == null) return;
        billingManager.billingClient.startConnection(new BillingSetupListener(billingManager));
    }

    public void showStatus() {
        // Without prefs, premium counts as not bought.
        boolean premium = billingManager.prefs != null && billingManager.prefs.getBoolean("key_ip", false);
        statusView.setText(premium ? R.string.premium_active : R.string.premium_not_bought);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on return, since the stored flag may have changed while the screen was away.
        showStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // The bus delivers on the main thread, where the status view may be touched.
        if ("premium_purchased".equals(event)) showStatus();
    }

    @Override
    public void onDestroy() {
        // The billing connection ends with the screen.
        if (billingManager != null && billingManager.billingClient != null) {
            billingManager.billingClient.endConnection();
        }
        super.onDestroy();
    }
}
