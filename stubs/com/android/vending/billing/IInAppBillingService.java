// Stand-in for the Play store's in-app billing service interface (AIDL IInAppBillingService) with a local stand-in store.
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	// The stand-in store. There is no Play store on this host (bindService gets no binder), so asInterface
	// hands out one shared Stub that lists items, never takes payment and owns nothing unless a test says so.
	public static class Stub extends Binder implements IInAppBillingService {
		private static Stub shared;

		private final ArrayList<String> purchases = new ArrayList<>();

		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj instanceof IInAppBillingService) {
				return (IInAppBillingService) obj;
			}
			// The generated AIDL asInterface returns null for a null binder and a proxy for a
			// remote one; here every other binder, null included, gets the one shared Stub.
			synchronized (Stub.class) {
				if (shared == null) {
					shared = new Stub();
				}
				return shared;
			}
		}

		// Tests run in one JVM: each starts with a store that owns nothing.
		public static synchronized void reset() {
			shared = null;
		}

		// Only a test's own call may make the store report a purchase.
		public void reportPurchase(String sku) {
			synchronized (purchases) {
				purchases.add(sku);
			}
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<>();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus != null) {
				for (String sku : skus) {
					try {
						JSONObject o = new JSONObject();
						o.put("productId", sku);
						o.put("type", type);
						o.put("price", "1,99 €");
						o.put("title", sku);
						details.add(o.toString());
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		// The buy intent opens nothing that pays: starting it buys nothing.
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Intent intent = new Intent("com.android.vending.billing.PURCHASE");
			intent.putExtra("sku", sku);
			PendingIntent pi = PendingIntent.getActivity(ActivityThread.currentApplication(), 0, intent,
					PendingIntent.FLAG_IMMUTABLE);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			b.putParcelable("BUY_INTENT", pi);
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			ArrayList<String> owned;
			synchronized (purchases) {
				owned = new ArrayList<>(purchases);
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", 0);
			// Only the item list is filled; the Play service also returns INAPP_PURCHASE_DATA_LIST
			// and INAPP_DATA_SIGNATURE_LIST, which are absent here.
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned);
			return b;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
