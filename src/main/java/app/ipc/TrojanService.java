/*
 * Defines a Binder IPC contract for a service: a stub that runs beside the implementation, and a
 * proxy that callers get from asInterface when the service lives in another process. The proxy
 * packs each call into a Parcel that starts with the interface descriptor and sends it under a
 * numeric transaction code. The stub's onTransact checks that descriptor, reads the arguments in
 * the same order, calls the abstract method and writes the result. Both sides must agree on each
 * code and on the field order, or replies are misread. Callback registration and removal are
 * one-way, so the caller does not wait for the service.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import util.Util;

/**
 * Every method throws RemoteException because, through the proxy, each call crosses a process
 * boundary and the remote end may die.
 */
public interface TrojanService extends IInterface {
    void dumpDebugInfo() throws RemoteException;

    int getState() throws RemoteException;

    long getTraffic() throws RemoteException;

    void registerCallback(TrojanServiceCallback callback) throws RemoteException;

    void setServer(String server) throws RemoteException;

    void unregisterCallback(TrojanServiceCallback callback) throws RemoteException;

    abstract static class TrojanServiceStub extends Binder implements TrojanService {
        public static final int DEFAULT_IMPL = 0;

        public TrojanServiceStub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // find it when caller and service share a process, so no Parcel is needed.
            this.attachInterface(this, "rocket.service.superv.proxy.aidl.ITrojanService");
        }

        public static TrojanService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("rocket.service.superv.proxy.aidl.ITrojanService");
            // A same-process binder yields the stub itself, and its methods are called directly. A
            // remote binder yields null from queryLocalInterface, so it is wrapped in a proxy that
            // marshals every call.
            return local instanceof TrojanService ? (TrojanService) local : new TrojanServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's request for the descriptor; every other
            // code goes to the switch.
            if (code != INTERFACE_TRANSACTION) {
                boolean handled = true;
                switch (code) {
                    default:
                        // Unknown codes fall back to Binder, which handles framework codes and
                        // returns false for the rest.
                        return super.onTransact(code, data, reply, flags);
                    case 7:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        // Code 7 arrives one-way, with no reply Parcel from the proxy, so nothing
                        // is written back. A null binder becomes a null callback through
                        // asInterface.
                        this.unregisterCallback(TrojanServiceCallback.TrojanServiceCallbackStub.asInterface(data.readStrongBinder()));
                        return true;
                    case 6:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        // Code 6 mirrors code 7: one-way, with no reply written.
                        this.registerCallback(TrojanServiceCallback.TrojanServiceCallbackStub.asInterface(data.readStrongBinder()));
                        return handled;
                    case 5:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        long traffic = this.getTraffic();
                        reply.writeNoException();
                        // The no-exception marker must come first, because the proxy calls
                        // readException before readLong; swapping them would misread the reply.
                        reply.writeLong(traffic);
                        return handled;
                    case 4:
                        // Address the local proxy listens on
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        // Code 4 has no method in the interface and is not sent by the proxy; the
                        // stub answers it with a fixed string and never calls into the
                        // implementation.
                        reply.writeNoException();
                        reply.writeString("127.0.0.1");
                        return handled;
                    case 3:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        // Code 3 logs the goroutine count and stack traces through Util right here
                        // instead of calling dumpDebugInfo; the reply carries only the
                        // no-exception marker.
                        Util.logGoRoutineCount();
                        Util.logGoroutineStackTrace();
                        reply.writeNoException();
                        return handled;
                    case 2:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        // Code 2 reads the string written after the token; a null written by the
                        // caller reads back as null.
                        this.setServer(data.readString());
                        reply.writeNoException();
                        return handled;
                    case 1:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanService");
                        int state = this.getState();
                        reply.writeNoException();
                        // The int goes after the no-exception marker, matching the read order in
                        // the proxy's getState.
                        reply.writeInt(state);
                        return handled;
                }
            } else {
                reply.writeString("rocket.service.superv.proxy.aidl.ITrojanService");
                return true;
            }
        }

        /**
         * Used when the service is in another process. Each method obtains Parcels, transacts, and
         * recycles them in finally, so they return to the pool even when transact or readException
         * throws.
         */
        public static class TrojanServiceProxy implements TrojanService {
            public IBinder remote;

            public TrojanServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void dumpDebugInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    IBinder binder = this.remote;
                    // Flags 0 makes transact block until the service replies; readException then
                    // rethrows any exception the service wrote into the reply.
                    if (!binder.transact(3, data, reply, 0)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int state;
                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    IBinder binder = this.remote;
                    if (!binder.transact(1, data, reply, 0)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                    // Reads in the stub's write order: exception marker first, then the state int.
                    state = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return state;
            }

            @Override
            public long getTraffic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                long traffic;
                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    IBinder binder = this.remote;
                    if (!binder.transact(5, data, reply, 0)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                    // Same order as getState, but the payload is a long written by the code 5
                    // case.
                    traffic = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return traffic;
            }

            @Override
            public void registerCallback(TrojanServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    // A null callback is sent as a null binder, which the stub's asInterface turns
                    // back into null.
                    IBinder binder = null;
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    if (callback != null) {
                        binder = callback.asBinder();
                    }

                    data.writeStrongBinder(binder);
                    binder = this.remote;
                    // FLAG_ONEWAY makes transact return without waiting for the service, so there
                    // is no reply Parcel and no remote exception can come back.
                    if (!binder.transact(6, data, null, IBinder.FLAG_ONEWAY)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }
                } finally {
                    data.recycle();
                }

            }

            @Override
            public void setServer(String server) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    // The string follows the token, in the order the stub reads it for code 2.
                    data.writeString(server);
                    IBinder binder = this.remote;
                    if (!binder.transact(2, data, reply, 0)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void unregisterCallback(TrojanServiceCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    IBinder binder = null;
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanService");
                    if (callback != null) {
                        binder = callback.asBinder();
                    }

                    data.writeStrongBinder(binder);
                    binder = this.remote;
                    // Uses the same one-way scheme as registerCallback, under code 7.
                    if (!binder.transact(7, data, null, IBinder.FLAG_ONEWAY)) {
                        int ignored = TrojanServiceStub.DEFAULT_IMPL;
                    }
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
