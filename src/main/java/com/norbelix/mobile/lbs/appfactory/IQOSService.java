/*
 * Binder interface, with stub and proxy, for a remote service that reports readiness and support
 * and returns four identifier strings. Stub.asInterface returns the local object when the binder
 * lives in this process, and otherwise wraps the binder in Proxy. Each Proxy call writes the
 * descriptor token, sends a fixed transaction code and reads the reply. Stub.onTransact maps the
 * same codes 1 to 6 back to the abstract methods, so the codes on both sides must stay in step.
 * DeviceUtils.getOAID calls isServiceReady and then getOAID along this path.
 */
package com.norbelix.mobile.lbs.appfactory;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IQOSService
		extends IInterface {

	public static abstract class Stub
			extends Binder
			implements IQOSService {
		public Stub() {
			// Registering under the descriptor lets queryLocalInterface on this same binder find
			// the object, so callers in the same process skip parceling.
			attachInterface(this, "com.qihoo360.qos.aidl.IQOSService");
		}

		public static IQOSService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface localInterface = binder.queryLocalInterface("com.qihoo360.qos.aidl.IQOSService");
			// A local implementation is called directly; only a binder from another process is
			// wrapped in Proxy.
			if ((localInterface != null) && (localInterface instanceof IQOSService))
				return (IQOSService) localInterface;
			return new IQOSService.Stub.Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Codes 1 to 6 are handled here; any other code is passed to Binder's default handling
			// below.
			boolean handled = true;
			switch (code) {
			case 1:
				// enforceInterface checks the token written by the proxy's writeInterfaceToken and
				// throws if the descriptors differ.
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				boolean isServiceReady = isServiceReady();
				reply.writeNoException();
				// Booleans travel as int 1 or 0; the proxy reads any non-zero value as true.
				reply.writeInt(isServiceReady ? 1 : 0);
				break;
			case 2:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				boolean isSupported = isSupported();
				reply.writeNoException();
				reply.writeInt(isSupported ? 1 : 0);
				break;
			case 3:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				String udid = getUDID();
				reply.writeNoException();
				reply.writeString(udid);
				break;
			case 4:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				String oaid = getOAID();
				reply.writeNoException();
				reply.writeString(oaid);
				break;
			case 5:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				String vaid = getVAID();
				reply.writeNoException();
				reply.writeString(vaid);
				break;
			case 6:
				data.enforceInterface("com.qihoo360.qos.aidl.IQOSService");
				String aaid = getAAID();
				reply.writeNoException();
				reply.writeString(aaid);
				break;
			// This code replies with the descriptor string alone and, unlike codes 1 to 6, checks
			// no interface token.
			case 1598968902:
				reply.writeString("com.qihoo360.qos.aidl.IQOSService");
				break;
			default:
				handled = super.onTransact(code, data, reply, flags);
				break;
			}
			return handled;
		}

		private static final class Proxy
				implements IQOSService {
			public IBinder asBinder() {
				return this.remote;
			}

			public String getAAID()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					// Flags 0 make this a synchronous call that blocks until the remote side has
					// written its reply.
					this.remote.transact(6, data, reply, 0);
					// readException rethrows any exception the remote side wrote in place of
					// writeNoException, before the string is read.
					reply.readException();
					String str = reply.readString();
					return  str;
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			public String getOAID()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(4, data, reply, 0);
					reply.readException();
					String str = reply.readString();
					return  str;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getUDID()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					String str = reply.readString();
					return  str;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public String getVAID()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(5, data, reply, 0);
					reply.readException();
					String str = reply.readString();
					return  str;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isServiceReady()
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					int i = reply.readInt();
					return i != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean isSupported()
					throws RemoteException {
				// The result is false only when the reply int is 0; any other value gives true.
				boolean unsupported = false;
				boolean supported = true;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.qihoo360.qos.aidl.IQOSService");
					this.remote.transact(2, data, reply, 0);
					reply.readException();

					if (reply.readInt() == 0)
						return unsupported;
				}
				finally {
					reply.recycle();
					data.recycle();
				}
				return  supported;
			}

			/**
			 * Set once in the constructor; every proxy call sends its transaction through this
			 * binder.
			 */
			private IBinder remote;

			Proxy(IBinder binder) {
				this.remote = binder;
			}
		}
	}

	/**
	 * Codes 1 to 6 in onTransact map to isServiceReady, isSupported, getUDID, getOAID, getVAID and
	 * getAAID, in that order.
	 */
	public abstract String getAAID()
			throws RemoteException;

	public abstract String getOAID()
			throws RemoteException;

	public abstract String getUDID()
			throws RemoteException;

	public abstract String getVAID()
			throws RemoteException;

	public abstract boolean isServiceReady()
			throws RemoteException;

	public abstract boolean isSupported()
			throws RemoteException;
}
