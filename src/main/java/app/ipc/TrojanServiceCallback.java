/*
 * Defines the reverse Binder channel that the service uses to report back to a registered
 * callback: a stub on the receiving side and a proxy on the sending side. onConnectionInfo carries
 * a tag, a success flag, a delay and a message; onStateChanged carries a state int and a message.
 * Both proxy calls are synchronous, so the sender waits until the receiver's method returns. Any
 * exception written into the reply is rethrown by readException.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TrojanServiceCallback extends IInterface {
    void onConnectionInfo(String tag, boolean success, long delay, String message) throws RemoteException;

    void onStateChanged(int state, String message) throws RemoteException;

    abstract static class TrojanServiceCallbackStub extends Binder implements TrojanServiceCallback {
        public static final int DEFAULT_IMPL = 0;

        public TrojanServiceCallbackStub() {
            // Registering under the descriptor lets a same-process caller's asInterface return
            // this stub directly.
            this.attachInterface(this, "rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
        }

        public static TrojanServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface local = binder.queryLocalInterface("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
                // A remote binder is wrapped in a proxy; a local one is used as is, skipping
                // marshalling.
                return local instanceof TrojanServiceCallback ? (TrojanServiceCallback) local : new TrojanServiceCallbackProxy(binder);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Unlike the service stub, both handled codes share a single writeNoException after
            // the switch, and every handled code, including the descriptor query, ends at one
            // return true.
            if (code != INTERFACE_TRANSACTION) {
                Parcel parcel;
                switch(code) {
                    case 2:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
                        String tag = data.readString();
                        // Booleans cross as ints: the proxy writes 1 or 0, and any non-zero value
                        // reads as true.
                        boolean success = data.readInt() != 0;
                        long delay = data.readLong();
                        String message = data.readString();
                        this.onConnectionInfo(tag, success, delay, message);
                        parcel = reply;
                        break;
                    case 1:
                        data.enforceInterface("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
                        int state = data.readInt();
                        String stateMessage = data.readString();
                        this.onStateChanged(state, stateMessage);
                        parcel = reply;
                        break;
                    default:
                        // Unknown codes skip writeNoException and leave the reply to Binder.
                        return super.onTransact(code, data, reply, flags);
                }

                parcel.writeNoException();
            } else {
                reply.writeString("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
            }

            return true;
        }

        public static class TrojanServiceCallbackProxy implements TrojanServiceCallback {
            public IBinder remote;

            public TrojanServiceCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onConnectionInfo(String tag, boolean success, long delay, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
                    data.writeString(tag);
                    int flag;
                    // true is encoded as 1 and false as 0, the form the stub decodes with a
                    // non-zero test.
                    if (success) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    data.writeInt(flag);
                    data.writeLong(delay);
                    data.writeString(message);
                    IBinder binder = this.remote;
                    // Code 2 and the field order (tag, flag, delay, message) must match the stub's
                    // case 2 reads.
                    if (!binder.transact(2, data, reply, 0)) {
                        int ignored = TrojanServiceCallbackStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onStateChanged(int state, String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("rocket.service.superv.proxy.aidl.ITrojanServiceCallback");
                    data.writeInt(state);
                    data.writeString(message);
                    IBinder binder = this.remote;
                    // Code 1 blocks until the receiver's onStateChanged returns.
                    if (!binder.transact(1, data, reply, 0)) {
                        int ignored = TrojanServiceCallbackStub.DEFAULT_IMPL;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
