package com.qihoo360.qos;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.qihoo360.qos.library.MsaProviders;

/**
 * Binder interface of QosService (bound by the action "com.qihoo360.qos.QosService"), written out
 * as the AIDL compiler would, and its bridge to the device-identifier (MSA) SDK. No such SDK is
 * bundled with the app, so the bridge starts none and tells the listener that the phone is not
 * supported.
 */
public interface QosBridge extends IInterface {

    /** InitSdk result: no MSA SDK in the app. */
    int INIT_ERROR_NO_SDK = 1;

    boolean isSupported() throws RemoteException;

    boolean isServiceReady() throws RemoteException;

    String getAAID() throws RemoteException;

    String getVAID() throws RemoteException;

    String getOAID() throws RemoteException;

    String getUDID() throws RemoteException;

    /** Loads the MSA SDK's library. */
    static void JLibrary_InitEntry(Context context) {
    }

    /** Starts the MSA SDK; the listener learns whether identifiers can be had. */
    static int MdidSdkHelper_InitSdk(Context context, boolean log, MsaProviders.IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_NO_SDK;
    }

    abstract class Stub extends Binder implements QosBridge {
        private static final String DESCRIPTOR = "com.qihoo360.qos.QosBridge";
        static final int TRANSACTION_isSupported = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isServiceReady = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getAAID = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getVAID = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getOAID = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getUDID = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static QosBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof QosBridge) {
                return (QosBridge) local;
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
                case TRANSACTION_isSupported:
                case TRANSACTION_isServiceReady:
                    data.enforceInterface(DESCRIPTOR);
                    boolean flag = code == TRANSACTION_isSupported ? isSupported() : isServiceReady();
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                case TRANSACTION_getAAID:
                case TRANSACTION_getVAID:
                case TRANSACTION_getOAID:
                case TRANSACTION_getUDID:
                    data.enforceInterface(DESCRIPTOR);
                    String id = code == TRANSACTION_getAAID ? getAAID() : code == TRANSACTION_getVAID ? getVAID()
                            : code == TRANSACTION_getOAID ? getOAID() : getUDID();
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements QosBridge {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private boolean callFlag(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private String callId(int code) throws RemoteException {
                Parcel reply = call(code);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSupported() throws RemoteException {
                return callFlag(TRANSACTION_isSupported);
            }

            @Override
            public boolean isServiceReady() throws RemoteException {
                return callFlag(TRANSACTION_isServiceReady);
            }

            @Override
            public String getAAID() throws RemoteException {
                return callId(TRANSACTION_getAAID);
            }

            @Override
            public String getVAID() throws RemoteException {
                return callId(TRANSACTION_getVAID);
            }

            @Override
            public String getOAID() throws RemoteException {
                return callId(TRANSACTION_getOAID);
            }

            @Override
            public String getUDID() throws RemoteException {
                return callId(TRANSACTION_getUDID);
            }
        }
    }
}
