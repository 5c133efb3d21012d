/*
 * Exposes a playlist-based music player across processes over Android Binder, from playback
 * control and seeking through queue editing to querying state and subscribing to updates. Clients
 * call asInterface on a service binder and get either the local implementation or a proxy. The
 * proxy turns each method into a blocking transaction whose Parcel carries the descriptor token,
 * then the arguments. On the service side, MusicPlayerStub.onTransact checks the token, reads the
 * arguments in the same order and calls the abstract method. It then writes an exception header
 * and any result. Listeners are passed as binders and rebuilt through IMusicPlayListener's stub,
 * which lets the service call back into the client.
 */
package com.prinerix.eq.booster.music.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.prinerix.eq.booster.music.player.bean.Music;

import java.util.List;

public interface IMusicPlayer extends IInterface {

    void setPlaylist(List<Music> playlist) throws RemoteException;

    List<Music> getPlaylist() throws RemoteException;

    void playAt(int position) throws RemoteException;

    void playPrevious() throws RemoteException;

    void playNext() throws RemoteException;

    void playOrPause() throws RemoteException;

    void seekTo(int position) throws RemoteException;

    void stop() throws RemoteException;

    Music getCurrentMusic() throws RemoteException;

    String getPlayState() throws RemoteException;

    void setPlayMode(String mode) throws RemoteException;

    void removeMusic(Music music) throws RemoteException;

    void clearPlaylist() throws RemoteException;

    void insertNext(Music music) throws RemoteException;

    void addMusic(Music music) throws RemoteException;

    void addMusics(List<Music> list) throws RemoteException;

    List<String> getPathList() throws RemoteException;

    int getAudioSessionId() throws RemoteException;

    void setFadeDuration(long duration) throws RemoteException;

    void registerListener(IMusicPlayListener listener) throws RemoteException;

    void unregisterListener(IMusicPlayListener listener) throws RemoteException;

    /**
     * Service-side base class. The player implementation extends it and supplies every
     * IMusicPlayer method, and this class only does the Parcel unpacking and dispatch.
     */
    abstract class MusicPlayerStub extends Binder implements IMusicPlayer {

        public MusicPlayerStub() {
            // The descriptor here is "...Bridge" rather than the interface's class name. Every
            // writeInterfaceToken, enforceInterface and queryLocalInterface in this file uses that
            // same string, so they must all change together.
            this.attachInterface(this, "com.prinerix.eq.booster.music.player.Bridge");
        }

        /**
         * Null gives null. A binder from this process gives the implementation itself, so calls
         * skip parceling. Any other binder gets wrapped in a new MusicPlayerProxy.
         */
        public static IMusicPlayer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iinterface = binder.queryLocalInterface("com.prinerix.eq.booster.music.player.Bridge");
            if (iinterface != null && iinterface instanceof IMusicPlayer) {
                return ((IMusicPlayer) iinterface);
            }
            return new MusicPlayerProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches on the transaction code. Each case checks the token, reads the arguments in
         * the proxy's write order and calls the method. It then writes writeNoException, followed
         * by the result if there is one, before returning true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.prinerix.eq.booster.music.player.Bridge");
                    return true;
                }
                case TRANSACTION_setPlaylist: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    // Reads a count followed by that many Music objects. A count of -1, which
                    // writeTypedList writes for a null list, yields null rather than an empty
                    // list.
                    List<Music> playlist = data.createTypedArrayList(Music.CREATOR);

                    setPlaylist(playlist);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPlaylist: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    // The method is called before anything goes into the reply. If it throws,
                    // Binder's exception handling reports the error instead of a result.
                    List<Music> _result = getPlaylist();
                    reply.writeNoException();
                    // The exception header comes first because the proxy calls readException
                    // before reading the list.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_playAt: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    // For example, playAt(3) from a client arrives as code 3 with token then int
                    // 3, and playAt(3) is called here.
                    int position = data.readInt();
                    playAt(position);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    // The client's listener arrives as a binder and is rebuilt as an
                    // IMusicPlayListener that the service can call back into. A null binder
                    // becomes a null listener.
                    IMusicPlayListener listener = IMusicPlayListener.MusicPlayListenerStub.asInterface(data.readStrongBinder());

                    registerListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    // When the listener lives in another process, asInterface builds a new proxy
                    // on every call. The object seen here is therefore a different instance from
                    // the one registerListener received, and only asBinder() on each identifies
                    // the same client.
                    IMusicPlayListener listener = IMusicPlayListener.MusicPlayListenerStub.asInterface(data.readStrongBinder());

                    unregisterListener(listener);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playPrevious: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    playPrevious();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playNext: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    playNext();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_playOrPause: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    playOrPause();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_seekTo: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    int position = data.readInt();
                    seekTo(position);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    stop();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCurrentMusic: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    Music music = getCurrentMusic();

                    reply.writeNoException();
                    // Uses the same presence marker the stub reads for Music arguments: int 1
                    // followed by the Music, or 0 for no current track.
                    if (music != null) {
                        reply.writeInt(1);
                        music.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPlayState: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    String result = getPlayState();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_setPlayMode: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    String mode = data.readString();

                    setPlayMode(mode);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMusic: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    Music music;
                    // A leading 0 means the client passed null, so removeMusic receives null. Any
                    // other value means a Music follows.
                    if (data.readInt() != 0) {
                        music = Music.CREATOR.createFromParcel(data);
                    } else {
                        music = null;
                    }

                    removeMusic(music);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearPlaylist: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    clearPlaylist();

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_insertNext: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    Music music;
                    if (data.readInt() != 0) {
                        music = Music.CREATOR.createFromParcel(data);
                    } else {
                        music = null;
                    }

                    insertNext(music);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addMusic: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    Music music;
                    if (data.readInt() != 0) {
                        music = Music.CREATOR.createFromParcel(data);
                    } else {
                        music = null;
                    }

                    addMusic(music);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addMusics: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    // Same list encoding as setPlaylist, so a null list from the client arrives as
                    // null.
                    List<Music> list = data.createTypedArrayList(Music.CREATOR);

                    addMusics(list);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPathList: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    List<String> result = getPathList();

                    reply.writeNoException();
                    // Written after the exception header, which matches the proxy's readException
                    // followed by createStringArrayList.
                    reply.writeStringList(result);
                    return true;
                }
                case TRANSACTION_getAudioSessionId: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");

                    int audioSessionId = getAudioSessionId();

                    reply.writeNoException();
                    reply.writeInt(audioSessionId);
                    return true;
                }
                case TRANSACTION_setFadeDuration: {
                    data.enforceInterface("com.prinerix.eq.booster.music.player.Bridge");
                    // readLong consumes eight bytes and must stay paired with the proxy's
                    // writeLong. Reading an int here would misread the value.
                    long duration = data.readLong();
                    setFadeDuration(duration);

                    reply.writeNoException();
                    return true;
                }
            }

            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards every method to the service binder as one
         * synchronous transaction. It keeps no state beyond the remote binder.
         */
        private static class MusicPlayerProxy implements IMusicPlayer {
            private IBinder remote;

            MusicPlayerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setPlaylist(List<Music> playlist) throws RemoteException {
                // Every proxy method obtains two pooled parcels, the request and the reply, and
                // recycles both in its finally block.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");

                    // A null playlist is written as count -1 and arrives at the stub as null.
                    data.writeTypedList(playlist);
                    // Flag 0 blocks the calling thread until setPlaylist has finished on the
                    // service side.
                    remote.transact(MusicPlayerStub.TRANSACTION_setPlaylist, data, reply, 0);
                    // Rethrows an exception recorded by the stub. It must come before reading any
                    // result fields.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<Music> getPlaylist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<Music> _result;
                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_getPlaylist, data, reply, 0);
                    reply.readException();
                    // The result is read after the exception check and before the parcels are
                    // recycled in finally, so the list is fully built before the reply is
                    // released.
                    _result = reply.createTypedArrayList(Music.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void playAt(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    data.writeInt(position);

                    remote.transact(MusicPlayerStub.TRANSACTION_playAt, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playPrevious() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_playPrevious, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playNext() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_playNext, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void playOrPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_playOrPause, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo(int position) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    data.writeInt(position);
                    // For example, seekTo(30000) sends token then int 30000 under code 7, and the
                    // stub's seekTo case passes 30000 on unchanged.
                    remote.transact(MusicPlayerStub.TRANSACTION_seekTo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Music getCurrentMusic() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                Music _result;
                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_getCurrentMusic, data, reply, 0);
                    reply.readException();
                    // Mirrors the stub's marker: 0 means the service returned null, and otherwise
                    // a Music is rebuilt from the reply.
                    if (reply.readInt() != 0) {
                        _result = Music.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getPlayState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String _result = "";
                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_getPlayState, data, reply, 0);
                    reply.readException();
                    // Whatever string the stub wrote with writeString is returned, including null.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void setPlayMode(String mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    data.writeString(mode);
                    remote.transact(MusicPlayerStub.TRANSACTION_setPlayMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeMusic(Music music) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    if (music != null) {
                        data.writeInt(1);
                        // The 1 marker must come before the Music's fields, because the stub reads
                        // the marker first.
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(MusicPlayerStub.TRANSACTION_removeMusic, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void clearPlaylist() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_clearPlaylist, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public void insertNext(Music music) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(MusicPlayerStub.TRANSACTION_insertNext, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addMusic(Music music) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    if (music != null) {
                        data.writeInt(1);
                        music.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    remote.transact(MusicPlayerStub.TRANSACTION_addMusic, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void addMusics(List<Music> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    data.writeTypedList(list);
                    remote.transact(MusicPlayerStub.TRANSACTION_addMusics, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<String> getPathList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                List<String> _result;
                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_getPathList, data, reply, 0);
                    reply.readException();
                    // Reads the string list the stub wrote with writeStringList.
                    _result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getAudioSessionId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int audioSessionId;
                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    remote.transact(MusicPlayerStub.TRANSACTION_getAudioSessionId, data, reply, 0);
                    reply.readException();
                    // The session id is the single int the stub writes after the exception header.
                    audioSessionId = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return audioSessionId;
            }

            @Override
            public void setFadeDuration(long duration) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    // The fade duration travels as a long, matching the stub's readLong.
                    data.writeLong(duration);
                    remote.transact(MusicPlayerStub.TRANSACTION_setFadeDuration, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    // Sends the listener's binder so the service can call it back. A null listener
                    // is written as a null binder, which the stub turns back into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(MusicPlayerStub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(IMusicPlayListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.prinerix.eq.booster.music.player.Bridge");
                    // The same binder that registerListener sent is written here, which lets the
                    // service match this call to that earlier registration.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(MusicPlayerStub.TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Codes 1 to 21 must be identical on both sides. Changing or reusing one would route calls
         * to the wrong case. They overlap with IMusicPlayListener's codes, but each binder
         * dispatches only its own.
         */
        public static final int TRANSACTION_setPlaylist = 1;
        public static final int TRANSACTION_getPlaylist = 2;
        public static final int TRANSACTION_playAt = 3;
        public static final int TRANSACTION_playPrevious = 4;
        public static final int TRANSACTION_playNext = 5;
        public static final int TRANSACTION_playOrPause = 6;
        public static final int TRANSACTION_seekTo = 7;
        public static final int TRANSACTION_stop = 8;
        public static final int TRANSACTION_getCurrentMusic = 9;
        public static final int TRANSACTION_getPlayState = 10;
        public static final int TRANSACTION_setPlayMode = 11;
        public static final int TRANSACTION_removeMusic = 12;

        public static final int TRANSACTION_clearPlaylist = 13;
        public static final int TRANSACTION_insertNext = 14;
        public static final int TRANSACTION_addMusic = 15;
        public static final int TRANSACTION_addMusics = 16;

        public static final int TRANSACTION_getPathList = 17;
        public static final int TRANSACTION_getAudioSessionId = 18;

        public static final int TRANSACTION_setFadeDuration = 19;
        public static final int TRANSACTION_registerListener = 20;
        public static final int TRANSACTION_unregisterListener = 21;

    }
}
