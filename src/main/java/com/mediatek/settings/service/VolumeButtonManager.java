/*
 * Defines a Binder contract with three calls: two send a package name and a key and get back a
 * boolean, and one returns a list of strings. A service extends Stub and implements the three
 * methods. Clients pass an IBinder to Stub.asInterface and call the result the same way whether
 * the service is in their process or another. Proxy packs the interface token and arguments into a
 * Parcel and sends it with the method's transaction code, then reads an exception marker and the
 * result; Stub.onTransact does the reverse. Default answers false or null and makes no IPC.
 */
package com.mediatek.settings.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface VolumeButtonManager extends IInterface {
   /**
    * Stub and Proxy repeat this text as a literal. The token check in onTransact compares the
    * copies, so changing only one makes every call fail with a SecurityException.
    */
   String DESCRIPTOR = "com.mediatek.settings.service.VolumeButtonManager";

   boolean setUpButtonPressed(String packageName, String key) throws RemoteException;

   boolean setDownButtonPressed(String packageName, String key) throws RemoteException;

   List<String> getAppList() throws RemoteException;

   public abstract static class Stub extends Binder implements VolumeButtonManager {
      /**
       * Proxy passes these constants to transact, so onTransact and the Proxy always agree on the
       * code of each method.
       */
      static final int TRANSACTION_setUpButtonPressed = 1;
      static final int TRANSACTION_setDownButtonPressed = 2;
      static final int TRANSACTION_getAppList = 3;

      public Stub() {
         // Registering the descriptor here is what lets queryLocalInterface in asInterface find
         // this object when the caller shares its process.
         this.attachInterface(this, "com.mediatek.settings.service.VolumeButtonManager");
      }

      public static VolumeButtonManager asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.mediatek.settings.service.VolumeButtonManager");
            // A caller in the same process gets the Stub itself, so its calls are plain Java calls
            // with no Parcel. A binder from another process returns null from queryLocalInterface
            // and is wrapped in a new Proxy on each call.
            return iin != null && iin instanceof VolumeButtonManager ? (VolumeButtonManager)iin : new Stub.Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // Only codes in the user range carry a token to check. System codes such as
         // INTERFACE_TRANSACTION are sent without one.
         if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.mediatek.settings.service.VolumeButtonManager");
         }

         if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.mediatek.settings.service.VolumeButtonManager");
            return true;
         } else {
            boolean handled;
            label57: {
               boolean _result;
               List _result0;
               switch(code) {
               case TRANSACTION_setUpButtonPressed:
                  // Arguments are read in the order Proxy writes them: packageName first, then key.
                  _result = this.setUpButtonPressed(data.readString(), data.readString());
                  reply.writeNoException();
                  // Booleans cross as an int; Proxy treats any nonzero value as true.
                  reply.writeInt(_result ? 1 : 0);
                  return true;
               case TRANSACTION_setDownButtonPressed:
                  _result = this.setDownButtonPressed(data.readString(), data.readString());
                  reply.writeNoException();
                  reply.writeInt(_result ? 1 : 0);
                  return true;
               case TRANSACTION_getAppList:
                  _result0 = this.getAppList();
                  reply.writeNoException();
                  reply.writeStringList(_result0);
                  return true;
               default:
                  handled = false;
                  break label57;
               }
            }

            // Codes this switch does not know go to Binder.onTransact, which answers the remaining
            // system transactions and returns false for the rest.
            if (!handled) {
               handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
         }
      }

      private static class Proxy implements VolumeButtonManager {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.mediatek.settings.service.VolumeButtonManager";
         }

         public boolean setUpButtonPressed(String packageName, String key) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("com.mediatek.settings.service.VolumeButtonManager");
               _data.writeString(packageName);
               _data.writeString(key);
               // Flag 0 makes the call synchronous, so transact blocks until the service has
               // filled _reply.
               this.mRemote.transact(TRANSACTION_setUpButtonPressed, _data, _reply, 0);
               // The exception marker comes before the result in the reply. This call must
               // therefore run before readInt, and it rethrows any exception the service reported.
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               // Recycling in finally returns both Parcels to the pool even when transact throws
               // RemoteException.
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public boolean setDownButtonPressed(String packageName, String key) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("com.mediatek.settings.service.VolumeButtonManager");
               _data.writeString(packageName);
               _data.writeString(key);
               this.mRemote.transact(TRANSACTION_setDownButtonPressed, _data, _reply, 0);
               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public List<String> getAppList() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            List _result;
            try {
               _data.writeInterfaceToken("com.mediatek.settings.service.VolumeButtonManager");
               this.mRemote.transact(TRANSACTION_getAppList, _data, _reply, 0);
               _reply.readException();
               // This reads the format writeStringList produced. A null list on the service side
               // arrives here as null, not as an empty list.
               _result = _reply.createStringArrayList();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }

   /**
    * Callers using this fallback must handle null from getAppList, and asBinder gives no binder to
    * pass across processes.
    */
   public static class Default implements VolumeButtonManager {
      public boolean setUpButtonPressed(String packageName, String key) throws RemoteException {
         return false;
      }

      public boolean setDownButtonPressed(String packageName, String key) throws RemoteException {
         return false;
      }

      public List<String> getAppList() throws RemoteException {
         return null;
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
