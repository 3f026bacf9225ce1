/*
 * Carries the billing service's five calls across a binder. The Proxy writes each call's arguments
 * into a Parcel under a transaction code and reads the reply; the Stub's onTransact reads the same
 * arguments in the same order, runs its implementation and writes the reply. Both sides share the
 * DESCRIPTOR token, the TRANSACTION_ codes and the bundle framing of writeBundle and readBundle,
 * so a change to any of them must be made on both sides. Stub.asInterface chooses between the
 * local object and a Proxy.
 */
package dk.telmemex.app.inappbilling;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app store's in-app billing service (version 3 of its binder interface), as far as IabHelper
 * uses it. The store binds it through the intent "com.android.vending.billing.InAppBillingService.BIND".
 * Every call returns the store's response code, directly or as "RESPONSE_CODE" in the bundle.
 */
public interface IInAppBillingService extends IInterface {

    /**
     * Interface token that the Proxy writes first into every call's parcel and the Stub checks
     * with enforceInterface; it is also the answer to INTERFACE_TRANSACTION.
     */
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /**
     * Returns the response code itself rather than a bundle; IabHelper treats 0 as supported.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds the SKUs under "ITEM_ID_LIST"; the reply lists their JSON under
     * "DETAILS_LIST".
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The reply holds the store's purchase screen as a PendingIntent under "BUY_INTENT".
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The reply holds the owned items under "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST"
     * and "INAPP_DATA_SIGNATURE_LIST", and the next page's token under "INAPP_CONTINUATION_TOKEN".
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Returns the response code directly; IabHelper treats anything but 0 as a failed consume.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Base of a service that answers these calls; also turns a bound IBinder into the interface.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and the remote side
         * picks the method by this number alone, so reordering them makes a call run a different
         * method.
         */
        static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getSkuDetails = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds it
         * when the binder lives in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder of this process is used directly; any other is wrapped in a Proxy. A null
         * binder gives null.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only for a binder created in this process; the instanceof check also turns
            // away a local object of another interface.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Binder's standard query for the interface name, answered without an
                    // interface token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isBillingSupported: {
                    // Rejects a parcel whose leading token isn't DESCRIPTOR before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads run as int, String,
                    // String, matching the order in which Proxy.isBillingSupported wrote
                    // apiVersion, packageName and type.
                    int result = isBillingSupported(data.readInt(), data.readString(), data.readString());
                    // The no-exception header must come first, because the Proxy calls
                    // readException before it reads the result.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSkuDetails: {
                    data.enforceInterface(DESCRIPTOR);
                    int apiVersion = data.readInt();
                    String packageName = data.readString();
                    String type = data.readString();
                    // Same framing as readBundle: a 0 flag means the caller passed a null bundle.
                    Bundle skusBundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = getSkuDetails(apiVersion, packageName, type, skusBundle);
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getBuyIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads apiVersion, packageName, sku, type and developerPayload in the Proxy's
                    // write order.
                    Bundle result = getBuyIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_getPurchases: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle result = getPurchases(data.readInt(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    writeBundle(reply, result);
                    return true;
                }
                case TRANSACTION_consumePurchase: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = consumePurchase(data.readInt(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * A bundle is preceded by 1, a null bundle is written as a single 0.
         */
        static void writeBundle(Parcel parcel, Bundle bundle) {
            // The leading flag keeps a null bundle distinguishable on the wire; readBundle reads
            // it back first.
            if (bundle != null) {
                parcel.writeInt(1);
                bundle.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
        }

        /**
         * Counterpart of writeBundle: a 0 flag gives null, and any other value gives a bundle
         * built from the bytes that follow.
         */
        static Bundle readBundle(Parcel parcel) {
            return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
        }
    }

    /**
     * Calls a service of another process through its binder.
     */
    class Proxy implements IInAppBillingService {
        /**
         * The other process's binder; every call goes through its transact.
         */
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            // Parcels come from the platform pool and are recycled in finally, so they are
            // returned even when transact or readException throws.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(type);
                // Flags 0 make a synchronous call: transact blocks until the service has written
                // its reply.
                remote.transact(Stub.TRANSACTION_isBillingSupported, data, reply, 0);
                // Rethrows an exception the service wrote into the reply; otherwise it skips the
                // no-exception header so the result can be read.
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(type);
                // The SKU bundle follows the strings, using the flag framing that the Stub reads
                // back.
                Stub.writeBundle(data, skusBundle);
                remote.transact(Stub.TRANSACTION_getSkuDetails, data, reply, 0);
                reply.readException();
                // A null reply bundle comes back as null, which IabHelper treats as a bad
                // response.
                return Stub.readBundle(reply);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(sku);
                data.writeString(type);
                data.writeString(developerPayload);
                remote.transact(Stub.TRANSACTION_getBuyIntent, data, reply, 0);
                reply.readException();
                return Stub.readBundle(reply);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                data.writeString(type);
                // IabHelper sends a null token for the first request and the previous reply's
                // token for each later page.
                data.writeString(continuationToken);
                remote.transact(Stub.TRANSACTION_getPurchases, data, reply, 0);
                reply.readException();
                return Stub.readBundle(reply);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(apiVersion);
                data.writeString(packageName);
                // Only the token identifies the purchase; no SKU is sent.
                data.writeString(purchaseToken);
                remote.transact(Stub.TRANSACTION_consumePurchase, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
