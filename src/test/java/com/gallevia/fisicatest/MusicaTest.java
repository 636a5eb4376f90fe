/*
 * Checks the music service PlayMusic as the Niveles and Fases screens use it. Each screen starts
 * the service; the player plays while the screen is in front, stops when it pauses and plays again
 * when it resumes, and keeps playing after Back leaves the screen. The volume keys on both screens
 * move the music stream by one step. With "musica" set to false, no service is started or bound.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MusicaTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Test
    public void suenaPausaFueraYSigueEntrePantallas() {
        PlayMusic musica = Anfitrion.preparar();
        for (int i = 0; i < 2; i++) {
            ActivityController<? extends Activity> control = i == 0 ? niveles(false) : fases(0);
            Intent servicio = shadowOf(app).getNextStartedService();
            assertEquals(PlayMusic.class.getName(), servicio.getComponent().getClassName());
            // Robolectric only records the start, so the test calls onStartCommand itself and then
            // idles the looper so the playback work it posts runs.
            musica.onStartCommand(null, 0, 1);
            ShadowLooper.idleMainLooper();
            assertTrue(musica.player.isPlaying());
            control.pause();
            assertFalse(musica.player.isPlaying());
            control.resume();
            assertTrue(musica.player.isPlaying());

            // Back followed by pause and stop must leave the music playing, as it goes on across
            // screens.
            assertTrue(tecla(control.get(), KeyEvent.KEYCODE_BACK));
            control.pause().stop();
            assertTrue(musica.player.isPlaying());
        }
    }

    @org.junit.Test
    public void teclasDeVolumenAjustanLaMusica() {
        Anfitrion.preparar();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Starting at 5 lets each key show as 6 and then back to 5 on both screens.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        for (Activity pantalla : new Activity[]{niveles(false).get(), fases(0).get()}) {
            assertTrue(tecla(pantalla, KeyEvent.KEYCODE_VOLUME_UP));
            assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertTrue(tecla(pantalla, KeyEvent.KEYCODE_VOLUME_DOWN));
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @org.junit.Test
    public void sinMusicaNadaSeEnlazaNiArranca() {
        PlayMusic musica = Anfitrion.preparar();
        // The preference is committed after preparar but before any screen is built, so each
        // screen reads it on creation.
        prefs().edit().putBoolean("musica", false).commit();
        for (ActivityController<? extends Activity> control : java.util.List.of(niveles(false), fases(0))) {
            ShadowLooper.idleMainLooper();
            control.pause().resume();
            // No start and no binding is recorded, even after the screen pauses and resumes.
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
            assertFalse(musica.player.isPlaying());
        }
    }
}
