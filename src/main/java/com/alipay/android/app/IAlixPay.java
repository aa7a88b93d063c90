package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL接口<br>
 * 程序化调用层定义<br>
 */
public interface IAlixPay extends IInterface {
	/**
	 * Binder stub for the payment service. Transaction codes and the order of parcel fields must
	 * match the remote side exactly, or calls are misread.
	 */
	public abstract class Stub extends Binder implements IAlixPay {
		private static final class Proxy implements IAlixPay {
			private IBinder mRemote;

			Proxy(IBinder iBinder) {
				mRemote = iBinder;
			}

			public final IBinder asBinder() {
				return mRemote;
			}

			public final String getVersion() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;
				try {
					// The interface token has to come first. The remote side's enforceInterface
					// checks it before reading anything else.
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
					// This rethrows any exception the remote side wrote to the reply, before the
					// result is read.
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public final String pay(String content) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;
				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					data.writeString(content);
					mRemote.transact(Stub.TRANSACTION_pay, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public final void registerCallback(IRemoteServiceCallback callback)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					// A null callback is sent as a null binder. The receiving side's asInterface
					// then yields null.
					IBinder binder = null;
					if (callback != null) {
						binder = callback.asBinder();
					}
					data.writeStrongBinder(binder);
					// Code 3 equals TRANSACTION_registerCallback.
					this.mRemote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final String sendCommand(String command) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String result;
				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					data.writeString(command);
					mRemote.transact(Stub.TRANSACTION_sendCommand, data, reply, 0);
					reply.readException();
					result = reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

				return result;
			}

			public final void unregisterCallback(
					IRemoteServiceCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.alipay.android.app.IAlixPay");
					IBinder binder = null;
					if (callback != null) {
						binder = callback.asBinder();
					}
					data.writeStrongBinder(binder);
					// Code 4 equals TRANSACTION_unregisterCallback.
					this.mRemote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}

		/**
		 * These codes are part of the wire contract with the service. Renumbering them breaks
		 * compatibility with it.
		 */
		static final int TRANSACTION_getVersion = 2;

		static final int TRANSACTION_pay = 1;

		static final int TRANSACTION_registerCallback = 3;

		static final int TRANSACTION_sendCommand = 5;

		static final int TRANSACTION_unregisterCallback = 4;

		/**
		 * Returns null for a null binder. A same-process binder that already implements the
		 * interface is used directly. Otherwise calls go through a Proxy.
		 */
		public static IAlixPay asInterface(IBinder iBinder) {
			IAlixPay result;
			if (iBinder == null) {
				result = null;
			} else {
				IInterface localInterface = iBinder.queryLocalInterface("com.alipay.android.app.IAlixPay");
				if ((localInterface != null) && ((localInterface instanceof IAlixPay))) {
					result = (IAlixPay) localInterface;
				} else {
					result = new Proxy(iBinder);
				}
			}

			return result;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean result = true;
			switch (code) {
			// Interface queries get the descriptor back without any token check.
			case INTERFACE_TRANSACTION:
				reply.writeString("com.alipay.android.app.IAlixPay");
				break;

			case TRANSACTION_pay:
				data.enforceInterface("com.alipay.android.app.IAlixPay");
				String content = pay(data.readString());
				// writeNoException must come before the result, because the Proxy calls
				// readException before readString.
				reply.writeNoException();
				reply.writeString(content);
				break;

			case TRANSACTION_getVersion:
				data.enforceInterface("com.alipay.android.app.IAlixPay");
				String version = getVersion();
				reply.writeNoException();
				reply.writeString(version);
				break;

			case TRANSACTION_registerCallback:
				data.enforceInterface("com.alipay.android.app.IAlixPay");
				registerCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;

			case TRANSACTION_unregisterCallback:
				data.enforceInterface("com.alipay.android.app.IAlixPay");
				unregisterCallback(IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				break;

			case TRANSACTION_sendCommand:
				data.enforceInterface("com.alipay.android.app.IAlixPay");
				String commandResult = sendCommand(data.readString());
				reply.writeNoException();
				reply.writeString(commandResult);
				break;

			// Unknown codes are passed to Binder, which reports them as not handled.
			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}
	}

	public abstract String getVersion() throws RemoteException;

	public abstract String pay(String content) throws RemoteException;

	public abstract void registerCallback(IRemoteServiceCallback callback)
			throws RemoteException;

	public abstract String sendCommand(String command) throws RemoteException;

	public abstract void unregisterCallback(IRemoteServiceCallback callback)
			throws RemoteException;
}
