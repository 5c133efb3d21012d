/*
 * Lets a music player, possibly in another process, push progress, play state, track and audio
 * session updates to a listener over Android Binder. Listener implementations extend the nested
 * stub, whose onTransact unpacks each incoming Parcel and calls the matching callback on itself.
 * The sending side gets an IMusicPlayListener from asInterface: the stub object itself when it
 * lives in the same process, or a proxy that writes the arguments into a Parcel and sends them
 * across. Proxy and stub must agree on the descriptor string, the transaction codes and the order
 * in which fields are written and read.
 */
package com.prinerix.eq.booster.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.prinerix.eq.booster.music.player.bean.Music;

public interface IMusicPlayListener extends IInterface {
    
    void onProgressChanged(int progress, int duration) throws RemoteException;

    void onPlayStateChanged(String state) throws RemoteException;

    void onMusicChanged(Music music) throws RemoteException;

    void onAudioSessionChanged(int audioSessionId) throws RemoteException;

    /**
     * Base class for listener implementations. Subclasses supply the four callbacks, and this
     * class turns incoming transactions into calls on them.
     */
    abstract class MusicPlayListenerStub extends Binder implements IMusicPlayListener {
        public MusicPlayListenerStub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly when the caller is in the same process, so no parceling happens
            // there.
            attachInterface(this, "com.prinerix.eq.booster.music.player.IMusicPlayListener");
        }

        /**
         * Returns null for a null binder, the local object if the binder belongs to this process,
         * and otherwise wraps it in a new proxy. Each call with a remote binder builds a fresh
         * proxy instance.
         */
        public static IMusicPlayListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("com.prinerix.eq.booster.music.player.IMusicPlayListener");
            if (iinterface != null && iinterface instanceof IMusicPlayListener) {
                return ((IMusicPlayListener) iinterface);
            }
            return new MusicPlayListenerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a Binder thread and reads arguments in exactly the order the proxy wrote them.
         * For example, onProgressChanged(1500, 200000) arrives as code 1 carrying the token, then
         * 1500, then 200000.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
           switch (code) {
            case TRANSACTION_onProgressChanged: {
                // Rejects the call unless the Parcel begins with the same token that the proxy
                // wrote with writeInterfaceToken.
                data.enforceInterface("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                int progress = data.readInt();
                int duration = data.readInt();

                this.onProgressChanged(progress,duration);

                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onPlayStateChanged: {
                data.enforceInterface("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                String state = data.readString();

                this.onPlayStateChanged(state);

                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onMusicChanged: {
                data.enforceInterface("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                Music music;

                // A leading int marks whether a Music follows: 0 means the proxy sent null, and
                // any other value means the Music's fields follow.
                if (data.readInt() != 0) {
                    music = Music.CREATOR.createFromParcel(data);
                } else {
                    music = null;
                }
                this.onMusicChanged(music);

                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onAudioSessionChanged: {
                data.enforceInterface("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                int audioSessionId = data.readInt();

                this.onAudioSessionChanged(audioSessionId);

                reply.writeNoException();
                return true;
            }
            // Built-in Binder query for the descriptor. It gets no token check and no exception
            // header, just the descriptor string.
            case INTERFACE_TRANSACTION: {
                reply.writeString("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                return true;
            }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }


        private static class MusicPlayListenerProxy implements IMusicPlayListener {

            private IBinder remote;

            MusicPlayListenerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
            
            @Override
            public void onProgressChanged(int progress, int duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                    data.writeInt(progress);
                    data.writeInt(duration);
                    
                    // Flag 0 makes this a blocking call. The caller waits until the listener's
                    // callback has returned in the other process.
                    remote.transact(TRANSACTION_onProgressChanged, data, reply, 0);
                    // Rethrows any exception the stub side wrote into the reply. The stub writes
                    // writeNoException on success.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlayStateChanged(String state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                    data.writeString(state);

                    remote.transact(TRANSACTION_onPlayStateChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMusicChanged(Music music) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                    // Writes the same 1/0 presence marker that the stub's onMusicChanged case
                    // reads back.
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(TRANSACTION_onMusicChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onAudioSessionChanged(int audioSessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.IMusicPlayListener");
                    data.writeInt(audioSessionId);

                    remote.transact(TRANSACTION_onAudioSessionChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * These codes must match between stub and proxy. They start at 1, the first code Binder
         * leaves for user calls.
         */
        public static final int TRANSACTION_onProgressChanged = 1;
        public static final int TRANSACTION_onPlayStateChanged = 2;
        public static final int TRANSACTION_onMusicChanged = 3;
        public static final int TRANSACTION_onAudioSessionChanged = 4;
    }

}
