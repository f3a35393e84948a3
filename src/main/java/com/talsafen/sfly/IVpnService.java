/*
 * Defines the binder contract through which other components call a VPN service across processes:
 * a configuration call, a status query, two refresh triggers and a sample call. The service side
 * extends Stub and implements the methods, and a client turns the IBinder it receives into an
 * IVpnService with asInterface. Each Proxy call writes the interface token and its arguments into
 * a Parcel, sends it with a fixed transaction code, and then reads back an exception marker and
 * any result. Stub.onTransact reads the same values in the same order and dispatches to the
 * implementation, so argument order, encodings and transaction codes must match on both sides.
 */
package com.talsafen.sfly;

import android.os.IBinder;

/**
 * VPN服务发布的AIDL接口.
 */
public interface IVpnService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.talsafen.sfly.IVpnService {
        /**
         * Every Proxy call writes this token and every Stub dispatch checks it, so both processes
         * must use the same string or the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.talsafen.sfly.IVpnAidlInterface";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
            // returns it and callers in the same process skip parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVpnService interface,
         * generating a proxy if needed.
         */
        public static com.talsafen.sfly.IVpnService asInterface(android.os.IBinder obj) {
            // A null binder gives a null result, so callers must check what they get back.
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, the local object is returned and calls run as
            // ordinary method calls; otherwise a Proxy wraps the binder and marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.talsafen.sfly.IVpnService))) {
                return ((com.talsafen.sfly.IVpnService) iin);
            }
            return new com.talsafen.sfly.IVpnService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Runs for each incoming call. Each case reads the arguments in exactly the order the
         * matching Proxy method wrote them, calls the implementation, and writes the no-exception
         * marker before any result. Returning true marks the code as handled.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface string, so the
                // caller can learn which interface this binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Checks the token written by writeInterfaceToken; a mismatch throws
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as ints, and any nonzero value reads as true, matching the 1
                    // or 0 the Proxy writes.
                    _arg2 = (0 != data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Must come before any result value, because the Proxy calls readException
                    // before it reads the result.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    boolean _arg1;
                    _arg1 = (0 != data.readInt());
                    boolean _arg2;
                    _arg2 = (0 != data.readInt());
                    this.setConfig(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isPcSpeedOn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isPcSpeedOn();
                    reply.writeNoException();
                    // The result is encoded as 1 or 0, and Proxy.isPcSpeedOn decodes any nonzero
                    // value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_updateNetControlApps: {
                    data.enforceInterface(DESCRIPTOR);
                    this.updateNetControlApps();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateRouteApps: {
                    data.enforceInterface(DESCRIPTOR);
                    this.updateRouteApps();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not matched above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper used when the service runs in another process. Each method makes a
         * blocking round trip over mRemote with flags 0, so it waits for the reply, and a failed
         * transaction surfaces as RemoteException.
         */
        private static class Proxy implements com.talsafen.sfly.IVpnService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Demonstrates some basic types that you can use as parameters and return values in AIDL.
             */
            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    // The write order here must equal the read order in the basicTypes case of
                    // onTransact: int, long, boolean as int, float, double, String.
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, and
                    // returns normally after writeNoException.
                    _reply.readException();
                }
                finally {
                    // Both Parcels go back to the pool in finally, so they are released even when
                    // transact or readException throws; neither may be used after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setConfig(boolean boolDns, boolean boolPkt, boolean boolAdb) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The three flags are written in parameter order and read back as _arg0 to
                    // _arg2, so swapping two arguments here would silently swap them in the
                    // service.
                    _data.writeInt(((boolDns) ? (1) : (0)));
                    _data.writeInt(((boolPkt) ? (1) : (0)));
                    _data.writeInt(((boolAdb) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setConfig, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isPcSpeedOn() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isPcSpeedOn, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException succeeds; if it throws, the
                    // exception leaves the method and no value is returned.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void updateNetControlApps () throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_updateNetControlApps, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateRouteApps () throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_updateRouteApps, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The codes are consecutive offsets from FIRST_CALL_TRANSACTION, and Stub and Proxy share
         * these constants. A peer compiled with a different numbering would reach the wrong
         * method.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setConfig = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_isPcSpeedOn = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updateNetControlApps = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_updateRouteApps = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * Demonstrates some basic types that you can use as parameters and return values in AIDL.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;

    public void setConfig(boolean boolDns, boolean boolPkt, boolean boolAdb) throws android.os.RemoteException;

    public boolean isPcSpeedOn() throws android.os.RemoteException;

    public void updateNetControlApps () throws android.os.RemoteException;

    public void updateRouteApps () throws android.os.RemoteException;
}
