/*
 * Defines a Binder interface to a remote print I/O service with four calls: switch power, read the
 * power state, send bytes and get a reply, and send bytes without a reply. On the client side,
 * Proxy writes the descriptor token and arguments into a Parcel, calls transact with the method's
 * code and reads the result back. On the service side, Stub.onTransact reads the same values in
 * the same order and calls the real implementation. The two sides must agree on each transaction
 * code and on the order of writes and reads.
 */
package com.ralvetia.printraw;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PrintIOInterface
extends IInterface {
    /**
     * Proxy writes this token before every call and Stub checks it with enforceInterface, so a
     * mismatch makes the Stub reject the call.
     */
    public static final String DESCRIPTOR = "com.ralvetia.printraw.PrintIOInterface";

    public boolean powerOn(boolean isOn) throws RemoteException;

    /**
     * Returns whatever byte array the service writes back, which may be null.
     */
    public byte[] transmit(byte[] txData, int length) throws RemoteException;

    public boolean getPowerState() throws RemoteException;

    /**
     * Unlike transmit, no data comes back, but the reply still carries the exception status that
     * Proxy reads.
     */
    public void transmitNew(byte[] txData, int length) throws RemoteException;

    public static abstract class Stub
    extends Binder
    implements PrintIOInterface {
        /**
         * The numbering starts at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Proxy and Stub
         * must use the same number for each method, so renumbering breaks clients that were built
         * against the old codes.
         */
        static final int TRANSACTION_powerOn = 1;
        static final int TRANSACTION_transmit = 2;
        static final int TRANSACTION_getPowerState = 3;
        static final int TRANSACTION_transmitNew = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it when
            // the caller runs in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the object itself, so
         * calls skip Parcel packing. Any other binder is wrapped in a Proxy.
         */
        public static PrintIOInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof PrintIOInterface) {
                return (PrintIOInterface)iin;
            }
            return new PrintIOInterface.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the calls in the user range carry the token, so system codes such as
            // INTERFACE_TRANSACTION skip the check.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_powerOn: {
                    // The boolean travels as an int, and any nonzero value reads as true, matching
                    // Proxy's 1 or 0.
                    boolean _arg0 = data.readInt() != 0;
                    boolean _result = this.powerOn(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_transmit: {
                    // The reads mirror Proxy's writes: the array first, then the length. Swapping
                    // them would misread the Parcel.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    byte[] _result = this.transmit(_arg0, _arg1);
                    // The no-exception marker must come before the result, because Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_getPowerState: {
                    boolean _result = this.getPowerState();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_transmitNew: {
                    byte[] _arg0 = data.createByteArray();
                    int _arg1 = data.readInt();
                    this.transmitNew(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here, such as other system transactions, fall back to
                    // Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
        implements PrintIOInterface {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public boolean powerOn(boolean isOn) throws RemoteException {
                // Both Parcels come from a shared pool, and the finally block recycles them even
                // if transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isOn ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_powerOn, _data, _reply, 0);
                    // If the service reported an exception in the reply, it is rethrown here
                    // before any result is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public byte[] transmit(byte[] txData, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(txData);
                    _data.writeInt(length);
                    this.mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
                    _reply.readException();
                    // Reads the array exactly as Stub wrote it with writeByteArray, so a null
                    // result on the service side arrives as null.
                    return _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean getPowerState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getPowerState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void transmitNew(byte[] txData, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(txData);
                    _data.writeInt(length);
                    this.mRemote.transact(TRANSACTION_transmitNew, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * Does no work: the methods return false or null and do nothing, and asBinder has no binder to
     * return.
     */
    public static class Default
    implements PrintIOInterface {
        @Override
        public boolean powerOn(boolean isOn) throws RemoteException {
            return false;
        }

        @Override
        public byte[] transmit(byte[] txData, int length) throws RemoteException {
            return null;
        }

        @Override
        public boolean getPowerState() throws RemoteException {
            return false;
        }

        @Override
        public void transmitNew(byte[] txData, int length) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

}
