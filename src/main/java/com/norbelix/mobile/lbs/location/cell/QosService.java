/*
 * Defines a Binder interface with six query methods and the usual stub and proxy pair for it. A
 * service process extends Stub and implements the methods. Stub.onTransact reads each incoming
 * transaction code, calls the matching method and writes its result to the reply. A client passes
 * the IBinder it received to asInterface and calls methods on the result. Across processes that
 * result is a Proxy, which writes the interface token, sends the transaction and reads back the
 * reply. Both sides must agree on the descriptor string and the transaction codes.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface QosService extends IInterface {
    /**
     * Each method may throw RemoteException when called through a Proxy and the remote side fails.
     */
    boolean isQosEnabled() throws RemoteException;
    boolean isQosAvailable() throws RemoteException;
    String getQosStatus() throws RemoteException;
    String getQosVersion() throws RemoteException;
    String getQosConfig() throws RemoteException;
    String getQosToken() throws RemoteException;

    abstract class Stub extends Binder implements QosService {
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order. Stub and Proxy share
         * these constants, so renumbering them changes which method a remote caller reaches.
         */
        private static final int TRANSACTION_isQosEnabled = android.os.IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_isQosAvailable = IBinder.FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_getQosStatus = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getQosVersion = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_getQosConfig = IBinder.FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_getQosToken = IBinder.FIRST_CALL_TRANSACTION + 5;

        /**
         * Cast an IBinder object into an com.qihoo360.qos.aidl.IQOSService interface,
         * generating a proxy if needed.
         */
        public static QosService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if((binder==null)){
                return null;
            }
            // queryLocalInterface returns an object only when the binder lives in this process and
            // was registered under this descriptor.
            IInterface local = binder.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
            // In-process callers get the object directly and skip marshalling; otherwise every
            // call goes through a new Proxy.
            return ((local==null)||!(local instanceof QosService))? ((QosService)(new Proxy(binder))) : ((QosService)local);
        }

        /**
         * Returns true for handled codes; any other code goes to Binder.onTransact.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            boolean result;

            switch (code) {
                 // Answers with the descriptor, so a caller can check which interface the binder
                 // implements.
                 case IBinder.INTERFACE_TRANSACTION:
                      reply.writeString("com.qihoo360.qos.aidl.IQOSService");
                      result = true;
                      break;
                 case TRANSACTION_isQosEnabled:
                      // enforceInterface checks the token written by the Proxy and throws when it
                      // differs.
                      data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                      boolean boolResult = isQosEnabled();
                      // writeNoException must come before the result, because the Proxy calls
                      // readException before reading the value.
                      reply.writeNoException();
                      // Booleans travel as an int, 1 for true and 0 for false; the Proxy treats
                      // any non-zero value as true.
                      reply.writeInt(boolResult ? 1 : 0);
                      result = true;
                      break;
                 case TRANSACTION_isQosAvailable:
                      data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                      boolResult = isQosAvailable();
                      reply.writeNoException();
                      reply.writeInt(boolResult ? 1 : 0);
                      result = true;
                      break;
                case TRANSACTION_getQosStatus:
                    data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                    String strResult = getQosStatus();
                    reply.writeNoException();
                    // Strings are written as they are, null included, and the Proxy reads them
                    // back with readString.
                    reply.writeString(strResult);
                    result =  true;
                    break;
                case TRANSACTION_getQosVersion:
                    data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                    strResult = getQosVersion();
                    reply.writeNoException();
                    reply.writeString(strResult);
                    result =  true;
                    break;
                case TRANSACTION_getQosConfig:
                    data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                    strResult = getQosConfig();
                    reply.writeNoException();
                    reply.writeString(strResult);
                    result =  true;
                    break;
                case TRANSACTION_getQosToken:
                    data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
                    strResult = getQosToken();
                    reply.writeNoException();
                    reply.writeString(strResult);
                    result =  true;
                    break;
                default:
                     result = super.onTransact(code, data, reply, flags);
                     break;      
               }
            return result;
        }

        /**
         * Client side of the interface. Every method follows the same sequence: token, transact,
         * readException, then result.
         */
        static final class Proxy implements QosService {
            private IBinder remote;
            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isQosEnabled() throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_isQosEnabled, data, reply, 0);
                    // readException rethrows an exception reported by the service side before any
                    // result is read.
                    reply.readException();
                    int result = reply.readInt();
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isQosAvailable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    remote.transact(TRANSACTION_isQosAvailable, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    return result != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getQosStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    remote.transact(TRANSACTION_getQosStatus, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getQosVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    remote.transact(TRANSACTION_getQosVersion, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getQosConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    remote.transact(TRANSACTION_getQosConfig, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getQosToken() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
                    remote.transact(TRANSACTION_getQosToken, data, reply, 0);
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
