package com.qihoo360.accounts;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the SSO service that shares the signed-in accounts among the apps of the
 * family (served by svc.impl.QihooServiceManagerService, used by cli.QihooAccountManager). Each
 * call names the calling app's package; the response, when given, hears of refusals. Written out
 * as the AIDL compiler would.
 */
public interface IQihooAccountManager extends IInterface {

    void authClient(String appPackageName, IQihooAmResponse response) throws RemoteException;

    QihooAccount[] getAccounts(String appPackageName, IQihooAmResponse response) throws RemoteException;

    void addAccount(Bundle optionsIn, String appPackageName, IQihooAmResponse response) throws RemoteException;

    void removeAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
            throws RemoteException;

    boolean attachAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
            throws RemoteException;

    boolean detachAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
            throws RemoteException;

    String getUserData(QihooAccount account, String key, String appPackageName, IQihooAmResponse response)
            throws RemoteException;

    void setUserData(QihooAccount account, String key, String value, String appPackageName,
                     IQihooAmResponse response) throws RemoteException;

    boolean isAlive() throws RemoteException;

    abstract class Stub extends Binder implements IQihooAccountManager {
        private static final String DESCRIPTOR = "com.qihoo360.accounts.IQihooAccountManager";
        static final int TRANSACTION_authClient = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getAccounts = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_addAccount = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeAccount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_attachAccount = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_detachAccount = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getUserData = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setUserData = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_isAlive = IBinder.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IQihooAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IQihooAccountManager) {
                return (IQihooAccountManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static QihooAccount readAccount(Parcel data) {
            return data.readInt() != 0 ? QihooAccount.CREATOR.createFromParcel(data) : null;
        }

        private static void writeAccount(Parcel data, QihooAccount account) {
            if (account != null) {
                data.writeInt(1);
                account.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_authClient || code > TRANSACTION_isAlive) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_authClient: {
                    String pkg = data.readString();
                    authClient(pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccounts: {
                    String pkg = data.readString();
                    QihooAccount[] result = getAccounts(pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeTypedArray(result, PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_addAccount: {
                    Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    String pkg = data.readString();
                    addAccount(options, pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeAccount: {
                    QihooAccount account = readAccount(data);
                    String pkg = data.readString();
                    removeAccount(account, pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_attachAccount:
                case TRANSACTION_detachAccount: {
                    QihooAccount account = readAccount(data);
                    String pkg = data.readString();
                    IQihooAmResponse response = IQihooAmResponse.Stub.asInterface(data.readStrongBinder());
                    boolean result = code == TRANSACTION_attachAccount ? attachAccount(account, pkg, response)
                            : detachAccount(account, pkg, response);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getUserData: {
                    QihooAccount account = readAccount(data);
                    String key = data.readString();
                    String pkg = data.readString();
                    String result = getUserData(account, key, pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setUserData: {
                    QihooAccount account = readAccount(data);
                    String key = data.readString();
                    String value = data.readString();
                    String pkg = data.readString();
                    setUserData(account, key, value, pkg, IQihooAmResponse.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default: {
                    boolean result = isAlive();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
        }

        private static final int PARCELABLE_WRITE_RETURN_VALUE = android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE;

        private static class Proxy implements IQihooAccountManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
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

            private static IBinder binder(IQihooAmResponse response) {
                return response == null ? null : response.asBinder();
            }

            @Override
            public void authClient(String appPackageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_authClient, data).recycle();
            }

            @Override
            public QihooAccount[] getAccounts(String appPackageName, IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_getAccounts, data);
                try {
                    return reply.createTypedArray(QihooAccount.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void addAccount(Bundle optionsIn, String appPackageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = start();
                if (optionsIn != null) {
                    data.writeInt(1);
                    optionsIn.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_addAccount, data).recycle();
            }

            @Override
            public void removeAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
                    throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_removeAccount, data).recycle();
            }

            private boolean attachOrDetach(int code, QihooAccount account, String appPackageName,
                                           IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean attachAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
                    throws RemoteException {
                return attachOrDetach(TRANSACTION_attachAccount, account, appPackageName, response);
            }

            @Override
            public boolean detachAccount(QihooAccount account, String appPackageName, IQihooAmResponse response)
                    throws RemoteException {
                return attachOrDetach(TRANSACTION_detachAccount, account, appPackageName, response);
            }

            @Override
            public String getUserData(QihooAccount account, String key, String appPackageName,
                                      IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(key);
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                Parcel reply = call(TRANSACTION_getUserData, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void setUserData(QihooAccount account, String key, String value, String appPackageName,
                                    IQihooAmResponse response) throws RemoteException {
                Parcel data = start();
                writeAccount(data, account);
                data.writeString(key);
                data.writeString(value);
                data.writeString(appPackageName);
                data.writeStrongBinder(binder(response));
                call(TRANSACTION_setUserData, data).recycle();
            }

            @Override
            public boolean isAlive() throws RemoteException {
                Parcel reply = call(TRANSACTION_isAlive, start());
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
