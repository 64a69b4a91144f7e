/*
 * Defines the Binder interface a client implements to receive pushes from the service: ping times,
 * state changes and traffic updates. The client subclasses Stub, whose onTransact unpacks each
 * incoming call and invokes the matching method. The service side receives a Proxy from
 * asInterface; each of its calls packs the arguments, blocks on a two-way transact and rethrows
 * any binder failure unchecked, because no method here declares RemoteException. Nullable traffic
 * stats travel in the presence-flag format of ParcelHelper.
 */
package app.vpn.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MeowServiceCallback extends IInterface {
    void onPing(long timeMs);

    void onStateChanged(int state, String profileName, String message);

    void onTrafficUpdated(long timeMs, TrafficStats trafficStats);

    /**
     * Uses the same presence-flag layout as MeowService.ParcelHelper: 0 for null, otherwise 1
     * followed by the object's fields.
     */
    class ParcelHelper {
        static <T extends Parcelable> void writeParcelable(Parcel out, T value, int flags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, flags);
            } else {
                out.writeInt(0);
            }
        }

        static <T> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements MeowServiceCallback {
        /**
         * This token differs from the service's, so a call built for one interface fails
         * enforceInterface on the other.
         */
        private static final String DESCRIPTOR = "io.github.exampledev.meow.aidl.IMeowServiceCallback";
        /**
         * These codes are local to this interface and overlap the service's codes; what matters is
         * that Stub and Proxy here agree.
         */
        static final int TRANSACTION_onPing = 3;
        static final int TRANSACTION_onStateChanged = 1;
        static final int TRANSACTION_onTrafficUpdated = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Behaves like the service's asInterface: null for a null binder, the local Stub for a
         * same-process binder, and otherwise a Proxy.
         */
        public static MeowServiceCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof MeowServiceCallback)
                return (MeowServiceCallback) iface;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every code in the user range carries the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStateChanged: {
                    // Reads in the order the proxy writes: an int, then two strings that may be
                    // null.
                    int state = data.readInt();
                    String profileName = data.readString();
                    String message = data.readString();
                    onStateChanged(state, profileName, message);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTrafficUpdated: {
                    long timeMs = data.readLong();
                    // Null when the service sent no stats.
                    TrafficStats stats = ParcelHelper.readParcelable(data, TrafficStats.CREATOR);
                    onTrafficUpdated(timeMs, stats);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPing: {
                    long timeMs = data.readLong();
                    onPing(timeMs);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The service side uses this to call into the client. Every call is two-way (flags 0), so
         * the calling thread waits until the client's handler has returned.
         */
        private static class Proxy implements MeowServiceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onPing(long timeMs) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeLong(timeMs);
                        // If the client process has died, transact fails with a RemoteException,
                        // which the outer catch rethrows unchecked.
                        remote.transact(TRANSACTION_onPing, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onStateChanged(int state, String profileName, String message) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(state);
                        data.writeString(profileName);
                        data.writeString(message);
                        remote.transact(TRANSACTION_onStateChanged, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void onTrafficUpdated(long timeMs, TrafficStats stats) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeLong(timeMs);
                        // Flags are 0 because this is an argument, not a return value. Null stats
                        // are sent as a lone 0, and the stub reads them back as null.
                        ParcelHelper.writeParcelable(data, stats, 0);
                        remote.transact(TRANSACTION_onTrafficUpdated, data, reply, 0);
                        reply.readException();
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception from a method that does not declare it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The same unchecked-cast rethrow as in MeowService: the original RemoteException
                // escapes methods whose signatures declare no checked exception.
                throw (T) thrown;
            }
        }
    }
}
