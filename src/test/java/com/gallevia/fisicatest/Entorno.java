package com.gallevia.fisicatest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Small shared steps of the tests: preferences, screens, time, keys and the next screen. */
final class Entorno {

    static final long MIN = 60000;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    static long ahora() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private static long sembrado;

    /** Stores the lives and a wait that started the given minutes ago. */
    static void sembrar(int vidas, long minutos) {
        sembrado = ahora();
        prefs().edit().putInt("vidas", vidas).putLong("tiempoPasado", sembrado - minutos * MIN).commit();
    }

    /**
     * The saved wait start lies the given minutes before a moment between the seeding and now
     * (real time the app spent is not counted by its timers); holgura allows for timer time that
     * passed while a screen was set up.
     */
    static void guardadoHace(String donde, double minutos, long holgura) {
        long inicio = prefs().getLong("tiempoPasado", 0) + Math.round(minutos * MIN);
        org.junit.Assert.assertTrue(donde + ": " + (inicio - sembrado) + " ms",
                inicio >= sembrado - holgura && inicio <= ahora() + 200);
    }

    static Intent a(Class<?> pantalla) {
        return new Intent(RuntimeEnvironment.getApplication(), pantalla);
    }

    static <T extends Activity> ActivityController<T> abrir(Class<T> pantalla, Intent intent) {
        return Robolectric.buildActivity(pantalla, intent).setup();
    }

    static ActivityController<Niveles> niveles(boolean reto) {
        return abrir(Niveles.class, a(Niveles.class).putExtra("reto", reto));
    }

    static ActivityController<Fases> fases(int nivel) {
        return abrir(Fases.class, a(Fases.class).putExtra("nivel", nivel));
    }

    static void pasar(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    static boolean tecla(Activity pantalla, int codigo) {
        return pantalla.onKeyDown(codigo, new KeyEvent(KeyEvent.ACTION_DOWN, codigo));
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent siguiente(Activity pantalla, Class<?> esperada) {
        Intent intent = shadowOf(pantalla).getNextStartedActivity();
        org.junit.Assert.assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
