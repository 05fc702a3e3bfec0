/*
 * Turns the device's active SIM subscriptions into a list of CarrierInfo records, one per
 * subscription, in the order the SubscriptionManager returns them. getActiveSubscriptions asks
 * SystemServiceHelper to query the telephony subscription service, then reads each
 * SubscriptionInfo's country and network codes, data-roaming setting and carrier name.
 */
package com.yandex.metrica.impl.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.yandex.metrica.DoNotInline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

@TargetApi(23)
@DoNotInline
public final class SimInfoProvider {

    public static final SimInfoProvider instance = new SimInfoProvider();

    private SimInfoProvider() {
    }

    public static final List<CarrierInfo> getActiveSubscriptions(Context context) {
        List list;
        // The lambda runs against the service named telephony_subscription_service; a null result
        // skips the loop and takes the else branch below.
        Iterable activeSubscriptionInfoList = (List) SystemServiceHelper.callSystemServiceSafely(
                (SubscriptionManager subscriptionManager) -> subscriptionManager.getActiveSubscriptionInfoList(),
                context, "telephony_subscription_service", "getting active subcription info list", "SubscriptionManager");
        if (activeSubscriptionInfoList != null) {
            Collection arrayList = new ArrayList(H1.n_2.r(activeSubscriptionInfoList, 10));
            Iterator it = activeSubscriptionInfoList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SubscriptionInfo subscriptionInfo = (SubscriptionInfo) it.next();
                // From API 29 the codes are read through SubscriptionInfoCompat; earlier levels
                // box the int getters directly.
                Integer mcc = SystemServiceHelper.isApiLevelAtLeast(29) ? SubscriptionInfoCompat.getMcc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMcc());
                Integer mnc = SystemServiceHelper.isApiLevelAtLeast(29) ? SubscriptionInfoCompat.getMnc(subscriptionInfo) : Integer.valueOf(subscriptionInfo.getMnc());
                boolean isRoaming;
                // Only value 1 (SubscriptionManager.DATA_ROAMING_ENABLE) sets the flag; any other
                // value gives false.
                if (subscriptionInfo.getDataRoaming() == 1) {
                    isRoaming = true;
                } else {
                    isRoaming = false;
                }
                // A null carrier name stays null instead of being converted to a string.
                CharSequence carrierName = subscriptionInfo.getCarrierName();
                arrayList.add(new CarrierInfo(mcc, mnc, isRoaming, carrierName != null ? carrierName.toString() : null));
            }
            list = (List) arrayList;
        } else {
            list = H1.u_2.b;
        }
        return list;
    }
}
