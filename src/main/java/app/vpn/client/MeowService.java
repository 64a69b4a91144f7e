/*
 * Defines a Binder interface for a service that reports its state, statistics, configuration and
 * probe answers, and accepts callback registrations. On the service side, Stub.onTransact unpacks
 * each incoming call by its transaction code and dispatches it to the abstract methods the service
 * implements. Callers get an object from asInterface: either the local Stub itself, or a Proxy
 * that packs every call into a Parcel headed by the interface token. Both sides must agree on the
 * codes and on the order of arguments. Callback objects travel as binders and are rewrapped with
 * MeowServiceCallback.Stub.asInterface.
 */
package app.vpn.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface MeowService extends IInterface {
    String getConfigJson(boolean includeTraffic) throws RemoteException;

    SessionStats getSessionStats() throws RemoteException;

    int getState() throws RemoteException;

    void detachCallback(MeowServiceCallback cb) throws RemoteException;

    void registerCallback(MeowServiceCallback cb) throws RemoteException;

    void registerCallbackWithInterval(MeowServiceCallback cb, long intervalMs) throws RemoteException;

    /**
     * Unlike most methods here, this one declares no RemoteException, so Proxy rethrows a binder
     * failure from it unchecked.
     */
    void unregisterCallback(MeowServiceCallback cb);

    /**
     * Proxy sends this call one-way, so the caller does not wait for the service and never
     * receives an exception raised by it.
     */
    void cancelProbe(long id) throws RemoteException;

    /**
     * Declares no RemoteException either, so a binder failure reaches the caller as an unchecked
     * throw.
     */
    String getProfileName();

    String runProbe(long id, String proxy, String method, String argument) throws RemoteException;

    /**
     * Writes a nullable Parcelable as an int presence flag followed by its fields, and
     * readParcelable reverses this. A null value writes just 0; a real value writes 1 followed by
     * whatever writeToParcel writes. Writer and reader must be paired, or every later field is
     * read from the wrong offset.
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
            // Any non-zero flag counts as present, and the creator must match the type that was
            // written.
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            }
            return null;
        }
    }

    abstract class Stub extends Binder implements MeowService {
        /**
         * Interface token that every proxy call writes and onTransact checks. Both sides must use
         * the same string or enforceInterface rejects the call; it is also the reply to an
         * interface query.
         */
        private static final String DESCRIPTOR = "io.github.exampledev.meow.aidl.IMeowService";
        /**
         * Wire codes shared by Stub and Proxy. All of them fall in the user range that onTransact
         * checks for the token, since FIRST_CALL_TRANSACTION is 1. Renumbering breaks any peer
         * built with the old numbers.
         */
        static final int TRANSACTION_getConfigJson = 9;
        static final int TRANSACTION_getSessionStats = 10;
        static final int TRANSACTION_getProfileName = 2;
        static final int TRANSACTION_getState = 1;
        static final int TRANSACTION_runProbe = 7;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_registerCallbackWithInterval = 4;
        static final int TRANSACTION_cancelProbe = 8;
        static final int TRANSACTION_unregisterCallback = 5;
        static final int TRANSACTION_detachCallback = 6;

        /**
         * Registering under the descriptor makes queryLocalInterface return this object to callers
         * in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process yields the Stub itself, so
         * calls run directly without parceling; any other binder is wrapped in Proxy.
         */
        public static MeowService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof MeowService)
                return (MeowService) iin;
            return new Proxy(obj);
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
                // The framework's interface query lies outside the user range, so no token is
                // read, and the reply is just the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getState: {
                    int result = getState();
                    // writeNoException comes before the result because the proxy calls
                    // readException first; the writes here must mirror the proxy's reads in order.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getProfileName: {
                    String result = getProfileName();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // The callback arrives as a binder and is rewrapped. A null binder gives a
                    // null callback, which is passed on to the implementation as is.
                    registerCallback(MeowServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallbackWithInterval: {
                    MeowServiceCallback cb = MeowServiceCallback.Stub.asInterface(data.readStrongBinder());
                    long interval = data.readLong();
                    registerCallbackWithInterval(cb, interval);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    unregisterCallback(MeowServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_detachCallback: {
                    detachCallback(MeowServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_runProbe: {
                    // The reads follow the order of the proxy's writes: the long id, then three
                    // strings, any of which may be null.
                    long id = data.readLong();
                    String proxy = data.readString();
                    String method = data.readString();
                    String argument = data.readString();
                    String answer = runProbe(id, proxy, method, argument);
                    reply.writeNoException();
                    reply.writeString(answer);
                    return true;
                }
                case TRANSACTION_cancelProbe: {
                    // This is a one-way call, so nothing is written to the reply, not even the
                    // no-exception marker.
                    long id = data.readLong();
                    cancelProbe(id);
                    return true;
                }
                case TRANSACTION_getConfigJson: {
                    // The proxy sends 1 or 0, and any non-zero value reads as true.
                    boolean includeTraffic = data.readInt() != 0;
                    String result = getConfigJson(includeTraffic);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getSessionStats: {
                    SessionStats result = getSessionStats();
                    reply.writeNoException();
                    // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE. A null result goes out as a lone 0,
                    // which the proxy reads back as null.
                    ParcelHelper.writeParcelable(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
            }
            // Codes not handled here go to Binder, which handles the framework's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements MeowService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getProfileName() {
                // The outer catch exists because this method declares no RemoteException; a binder
                // failure is rethrown through sneakyThrow.
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        remote.transact(TRANSACTION_getProfileName, _data, _reply, 0);
                        _reply.readException();
                        return _reply.readString();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void registerCallback(MeowServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder so the service can call back into this process.
                    // A null callback goes out as a null binder.
                    data.writeStrongInterface(cb);
                    remote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallbackWithInterval(MeowServiceCallback cb, long intervalMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(cb);
                    data.writeLong(intervalMs);
                    remote.transact(TRANSACTION_registerCallbackWithInterval, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterCallback(MeowServiceCallback cb) {
                try {
                    Parcel _data = Parcel.obtain();
                    Parcel _reply = Parcel.obtain();
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        _data.writeStrongInterface(cb);
                        remote.transact(TRANSACTION_unregisterCallback, _data, _reply, 0);
                        _reply.readException();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            @Override
            public void detachCallback(MeowServiceCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(cb);
                    remote.transact(TRANSACTION_detachCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String runProbe(long id, String proxy, String method, String argument) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    data.writeString(proxy);
                    data.writeString(method);
                    data.writeString(argument);
                    remote.transact(TRANSACTION_runProbe, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelProbe(long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(id);
                    // Flag 1 is FLAG_ONEWAY. No reply parcel is passed, transact returns without
                    // waiting for the service, and no exception from the service can reach the
                    // caller.
                    remote.transact(TRANSACTION_cancelProbe, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public String getConfigJson(boolean includeTraffic) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(includeTraffic ? 1 : 0);
                    remote.transact(TRANSACTION_getConfigJson, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public SessionStats getSessionStats() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getSessionStats, data, reply, 0);
                    reply.readException();
                    // Reads the presence flag written by the stub; a flag of 0 yields null.
                    return ParcelHelper.readParcelable(reply, SessionStats.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            // Rethrows a checked exception from a method that does not declare it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // T is inferred as RuntimeException at each call site, and because the cast is
                // unchecked, the original RemoteException is thrown unchanged. The
                // RuntimeException return type lets callers write throw sneakyThrow(e), so the
                // compiler sees that path end.
                throw (T) thrown;
            }
        }
    }
}
