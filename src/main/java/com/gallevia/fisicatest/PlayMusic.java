/*
 * Background-music service that plays one raw track on a loop through a single MediaPlayer.
 * Activities start it to begin playback and bind to it to receive this instance through
 * ServiceBinder. They then call pauseMusic and resumeMusic, which save and restore the playback
 * position in length.
 */
package com.gallevia.fisicatest;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

public class PlayMusic extends Service {
    MediaPlayer player;
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Position in ms saved by pauseMusic and used by resumeMusic to continue from there; it starts
     * at 0.
     */
    private int length = 0;

    public class ServiceBinder extends Binder {
        PlayMusic getService() {
            return PlayMusic.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MediaPlayer.create(this, R.raw.musica);
        player.setLooping(true);
        player.setVolume(100,100);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // Starting an already playing player has no effect, so repeated startService calls do not
        // restart the track.
        if (player != null) player.start();
        // The system recreates the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startid){
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }

    public void pauseMusic() {
        if (player != null) {
            if(player.isPlaying()) {
                player.pause();
                length = player.getCurrentPosition();
            }
        }   
    }

    public void resumeMusic(){
        if (player != null) {
            if (!player.isPlaying()) {
                player.seekTo(length);
                player.start();
            }
        }   
    }

    /**
     * After stopMusic the player is null, so later pause or resume calls do nothing.
     */
    public void stopMusic(){
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }   
    }

    public void onStop(){

    }
    public void onPause(){
        player.stop();
    }
    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
        }   
    }

    @Override
    public void onLowMemory() {

    }

    public void onResume(){
        player.start();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }
}
