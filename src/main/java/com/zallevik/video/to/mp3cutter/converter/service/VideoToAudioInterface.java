/*
 * Defines the remote interface for a conversion job, together with its Binder plumbing: start a
 * job with paths, format, mode, bitrate, quality and duration, stop it, ask whether it is
 * processing, and read the output path. Stub is the service-side base class. Its onTransact checks
 * the interface token, unpacks arguments by transaction code and calls the abstract methods. Proxy
 * is the client side: each method writes the token and arguments into a Parcel, transacts with the
 * matching code, rethrows any remote exception and then reads the result. asInterface returns the
 * local Stub when caller and service share a process, and otherwise wraps the binder in a Proxy.
 */
package com.zallevik.video.to.mp3cutter.converter.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface VideoToAudioInterface extends IInterface {
    public void start(String inputPath, String outputFilePath, String format,
                      String mode, String bitrate, int quality, int duration)
            throws RemoteException;

    public void stop() throws RemoteException;

    public boolean isProcessing() throws RemoteException;

    public String getOutputPath() throws RemoteException;

    public abstract static class Stub extends Binder implements VideoToAudioInterface {
        /**
         * Token written first in every call and checked by enforceInterface. A mismatch makes the
         * call fail on the service side.
         */
        private static final String DESCRIPTOR = "com.zallevik.video.to.mp3cutter.converter.service.VideoToAudioInterface";

        /**
         * Each Proxy method and its matching onTransact case must use the same code. Codes start
         * at 1, the first code available to user transactions.
         */
        static final int TRANSACTION_start = 1;
        static final int TRANSACTION_stop = 2;
        static final int TRANSACTION_isProcessing = 3;

        static final int TRANSACTION_getOutputPath = 4;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a VideoToAudioInterface,
         * generating a proxy if needed.
         */
        public static VideoToAudioInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with the same
            // descriptor, so calls skip parceling entirely.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof VideoToAudioInterface) {
                return (VideoToAudioInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply,
                                  final int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's query for the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    // Arguments are read in exactly the order Proxy.start writes them. A different
                    // order would shift every value into the wrong parameter.
                    data.enforceInterface(DESCRIPTOR);
                    final String inputPath = data.readString();
                    final String outputFilePath = data.readString();
                    final String format = data.readString();
                    final String mode = data.readString();
                    final String bitrate = data.readString();
                    final int quality = data.readInt();
                    final int duration = data.readInt();

                    // When called from another process, this runs on a binder thread.
                    this.start(inputPath, outputFilePath, format, mode, bitrate, quality, duration);

                    // Written only after the call returns, so the proxy's readException finds a
                    // success header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isProcessing: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean val = this.isProcessing();
                    reply.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. The proxy treats any
                    // non-zero value as true.
                    reply.writeInt(val ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getOutputPath: {
                    data.enforceInterface(DESCRIPTOR);
                    final String val = this.getOutputPath();
                    reply.writeNoException();
                    reply.writeString(val);
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements VideoToAudioInterface {
            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not this object, so asInterface on it yields another
                // proxy.
                return this.mRemote;
            }

            @Override
            public void start(final String inputPath, final String outputFilePath,
                              final String format, final String mode, final String bitrate,
                              final int quality, final int duration)
                    throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The stub reads these positions in the same order: the five strings, then
                    // the two ints.
                    _data.writeString(inputPath);
                    _data.writeString(outputFilePath);
                    _data.writeString(format);
                    _data.writeString(mode);
                    _data.writeString(bitrate);
                    _data.writeInt(quality);
                    _data.writeInt(duration);
                    // A flags value of 0 makes this a blocking two-way call that waits for the
                    // reply.
                    Proxy.this.mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    // Rethrows an exception the service wrote in place of the success header.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and are returned here whether or not the call
                    // threw.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Proxy.this.mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isProcessing() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Proxy.this.mRemote.transact(TRANSACTION_isProcessing, _data, _reply, 0);
                    _reply.readException();
                    // The reply's int is read only after readException, matching the order the
                    // stub wrote it in.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public String getOutputPath() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                String value;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    Proxy.this.mRemote.transact(TRANSACTION_getOutputPath, _data, _reply, 0);
                    _reply.readException();
                    // Null when the service returned null.
                    value = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
                return value;
            }
        }
    }
}
