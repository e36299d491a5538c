/*
 * Receives a list of m_2 items from the billing client, keeps the last one whose a() equals
 * "premiumuser", and launches a billing flow for it on the manager's activity. A null list throws
 * inside the try; that exception, like any other, is only printed, and no flow is launched.
 */
package app.billing;

import com.android.billingclient.api.m_2;
import com.android.billingclient.api.o_2;

import java.util.ArrayList;
import java.util.List;

public class PremiumRestoreListener implements o_2 {
    public final BillingManager manager;

    public PremiumRestoreListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void a(com.android.billingclient.api.i_2 billingResult, List<m_2> purchases) {
        m_2 purchase=null;
        try
        {
            for (m_2 purchase2:purchases) {
                m_2 purchase3=purchase2;
                purchase3.a();
                if(purchase3.a().equals("premiumuser")) {
                    purchase=purchase3;
                }
            }

            com.android.billingclient.api.h_2.a_2 flowParams;

            if(purchase!=null) {

                // Launch the purchase flow for the premium SKU
                flowParams = new com.android.billingclient.api.h_2.a_2();

                ArrayList<m_2> arrayList = new ArrayList<>();
                arrayList.add(purchase);
                // The flow parameters carry a single-element list that holds only the matched
                // item.
                flowParams.a = arrayList;
                manager.billingClient.launchBillingFlow(manager.activity,flowParams.a());


            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
