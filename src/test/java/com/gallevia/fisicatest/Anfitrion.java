package com.gallevia.fisicatest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part that a device does for the app under Robolectric: media info for its sounds and
 * the binding of the music service that the screens bind to.
 */
final class Anfitrion {

    static PlayMusic preparar() {
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application app = RuntimeEnvironment.getApplication();
        PlayMusic musica = Robolectric.setupService(PlayMusic.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayMusic.class), musica.onBind(null));
        return musica;
    }
}
