/*
 * Receives purchase-update callbacks from the Google Play Billing library and ignores them;
 * neither the billing result nor the possibly null purchase list is read.
 */
package billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class PurchasesUpdateListener implements PurchasesUpdatedListener
{
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list)
    {
        // Purchase updates are not handled here.
    }

}
