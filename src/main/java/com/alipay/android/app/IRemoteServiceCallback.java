package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL接口回调<br>
 */
public interface IRemoteServiceCallback extends IInterface {
	/**
	 * Binder stub for callbacks the service makes into this app. The field order in each
	 * transaction must match the Proxy methods below.
	 */
	public abstract class Stub extends Binder implements IRemoteServiceCallback {

		private static final class Proxy implements IRemoteServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void onCallback(String callbackId, String functionId,
					int type, Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					data.writeString(callbackId);
					data.writeString(functionId);
					data.writeInt(type);
					// A leading int flags whether a Bundle follows: 1 means present, 0 means null.
					// The receiving side reads this flag before deciding whether to unparcel.
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}

					// Code 1 equals TRANSACTION_onCallback.
					this.mRemote.transact(Stub.TRANSACTION_onCallback, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void onResult(boolean cancelled, String content)
					throws RemoteException {
				int i = 0;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					if (cancelled) {
						i = 1;
					}
					// The boolean travels as an int, 1 for true and 0 for false, because it is
					// written with writeInt.
					data.writeInt(i);
					data.writeString(content);
					// Code 2 equals TRANSACTION_onResult.
					mRemote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final boolean isFinished() throws RemoteException {
				boolean finished = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					// Code 3 equals TRANSACTION_isFinished. Any nonzero reply int is read as true.
					this.mRemote.transact(Stub.TRANSACTION_isFinished, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0) {
						finished = true;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}

				return finished;
			}
		}

		static final int TRANSACTION_isFinished = 3;

		static final int TRANSACTION_onCallback = 1;

		static final int TRANSACTION_onResult = 2;

		/**
		 * Attaching the interface lets asInterface return this object directly in the same process
		 * instead of wrapping it in a Proxy.
		 */
		public Stub() {
			attachInterface(this, "com.alipay.android.app.IRemoteServiceCallback");
		}

		public static IRemoteServiceCallback asInterface(IBinder iBinder) {
			IRemoteServiceCallback result;

			if (iBinder == null) {
				result = null;
			} else {
				IInterface localInterface = iBinder.queryLocalInterface("com.alipay.android.app.IRemoteServiceCallback");
				if ((localInterface != null)
						&& ((localInterface instanceof IRemoteServiceCallback))) {
					result = (IRemoteServiceCallback) localInterface;
				} else {
					result = new Proxy(iBinder);
				}
			}

			return result;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.alipay.android.app.IRemoteServiceCallback");
				break;

			case TRANSACTION_onCallback:
				data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				String callbackId = data.readString();
				String functionId = data.readString();
				int type = data.readInt();
				Bundle bundle;

				// Only a nonzero flag means a Bundle was written. Otherwise no Bundle bytes
				// follow.
				if (data.readInt() != 0) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				} else {
					bundle = null;
				}
				onCallback(callbackId, functionId, type, bundle);
				reply.writeNoException();
				break;

			case TRANSACTION_onResult:
				data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				boolean cancelled;
				if (data.readInt() != 0) {
					cancelled = true;
				} else {
					cancelled = false;
				}
				// The content string follows the flag int, matching the write order in onResult.
				String content = data.readString();
				onResult(cancelled, content);
				reply.writeNoException();
				break;

			case TRANSACTION_isFinished:
				data.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				boolean finished = isFinished();
				reply.writeNoException();
				// The result is encoded as 1 or 0 to match how the Proxy decodes it.
				reply.writeInt(finished ? 1 : 0);
				break;

			default:
				result = super.onTransact(code, data, reply, flags);
				break;
			}

			return result;
		}
	}

	public abstract void onCallback(String callbackId, String functionId,
			int type, Bundle bundle) throws RemoteException;

	public abstract void onResult(boolean cancelled, String content)
			throws RemoteException;

	public abstract boolean isFinished() throws RemoteException;
}
