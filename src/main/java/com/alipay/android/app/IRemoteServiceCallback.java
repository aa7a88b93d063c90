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

			Proxy(IBinder paramIBinder) {
				this.mRemote = paramIBinder;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public void onCallback(String paramString1, String paramString2,
					int paramInt, Bundle bundle) throws RemoteException {
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1
							.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					localParcel1.writeString(paramString1);
					localParcel1.writeString(paramString2);
					localParcel1.writeInt(paramInt);
					// A leading int flags whether a Bundle follows: 1 means present, 0 means null.
					// The receiving side reads this flag before deciding whether to unparcel.
					if (bundle != null) {
						localParcel1.writeInt(1);
						bundle.writeToParcel(localParcel1, 0);
					} else {
						localParcel1.writeInt(0);
					}

					// Code 1 equals TRANSACTION_onCallback.
					this.mRemote.transact(1, localParcel1, localParcel2, 0);
					localParcel2.readException();
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}
			}

			public final void onResult(boolean cancelled, String content)
					throws RemoteException {
				int i = 0;
				Parcel parcel = Parcel.obtain();
				Parcel parcel1 = Parcel.obtain();
				try {
					parcel.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					if (cancelled) {
						i = 1;
					}
					// The boolean travels as an int, 1 for true and 0 for false, because it is
					// written with writeInt.
					parcel.writeInt(i);
					parcel.writeString(content);
					// Code 2 equals TRANSACTION_onResult.
					mRemote.transact(2, parcel, parcel1, 0);
					parcel1.readException();
				} finally {
					parcel1.recycle();
					parcel.recycle();
				}
			}

			public final boolean isFinished() throws RemoteException {
				boolean bool = false;
				Parcel localParcel1 = Parcel.obtain();
				Parcel localParcel2 = Parcel.obtain();
				try {
					localParcel1.writeInterfaceToken("com.alipay.android.app.IRemoteServiceCallback");
					// Code 3 equals TRANSACTION_isFinished. Any nonzero reply int is read as true.
					this.mRemote.transact(3, localParcel1, localParcel2, 0);
					localParcel2.readException();
					if (localParcel2.readInt() != 0) {
						bool = true;
					}
				} finally {
					localParcel2.recycle();
					localParcel1.recycle();
				}

				return bool;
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
				IInterface localIInterface = iBinder.queryLocalInterface("com.alipay.android.app.IRemoteServiceCallback");
				if ((localIInterface != null)
						&& ((localIInterface instanceof IRemoteServiceCallback))) {
					result = (IRemoteServiceCallback) localIInterface;
				} else {
					result = new Proxy(iBinder);
				}
			}

			return result;
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel parcel, Parcel reply,
				int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString("com.alipay.android.app.IRemoteServiceCallback");
				break;

			case TRANSACTION_onCallback:
				parcel.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				String callbackId = parcel.readString();
				String functionId = parcel.readString();
				int type = parcel.readInt();
				Bundle bundle;

				// Only a nonzero flag means a Bundle was written. Otherwise no Bundle bytes
				// follow.
				if (parcel.readInt() != 0) {
					bundle = (Bundle) Bundle.CREATOR.createFromParcel(parcel);
				} else {
					bundle = null;
				}
				onCallback(callbackId, functionId, type, bundle);
				reply.writeNoException();
				break;

			case TRANSACTION_onResult:
				parcel.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				boolean cancelled;
				if (parcel.readInt() != 0) {
					cancelled = true;
				} else {
					cancelled = false;
				}
				// The content string follows the flag int, matching the write order in onResult.
				String content = parcel.readString();
				onResult(cancelled, content);
				reply.writeNoException();
				break;

			case TRANSACTION_isFinished:
				parcel.enforceInterface("com.alipay.android.app.IRemoteServiceCallback");
				boolean finished = isFinished();
				reply.writeNoException();
				// The result is encoded as 1 or 0 to match how the Proxy decodes it.
				reply.writeInt(finished ? 1 : 0);
				break;

			default:
				result = super.onTransact(code, parcel, reply, flags);
				break;
			}

			return result;
		}
	}

	public abstract void onCallback(String paramString1, String paramString2,
			int paramInt, Bundle paramBundle) throws RemoteException;

	public abstract void onResult(boolean paramBoolean, String paramString)
			throws RemoteException;

	public abstract boolean isFinished() throws RemoteException;
}
