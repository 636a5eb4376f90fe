/*
 * Robolectric tests for the launcher logo and the main screen. They drive the screens with clicks,
 * key events and main-looper idling, then check stored preferences, toasts, dialogs and view
 * visibility. Each test that needs the main screen builds it through principal(), which prepares
 * the environment first and keeps the returned PlayMusic for the exit check. The premium tests
 * depend on IabHelper: a purchase recorded for the application before launch makes the buy button
 * report an owned purchase, while without one the purchase flow reports failure at once.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.gallevia.fisicatest.util.IabHelper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The main screen (MainActivity): start, options, reset, help, exit and premium. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Set by principal(); the exit test checks that leaving the app leaves its player null.
     */
    private PlayMusic musica;

    /**
     * The environment is prepared before the activity is built, and the looper is idled afterwards
     * so that work posted during creation has run before any assertion.
     */
    private MainActivity principal() {
        musica = Anfitrion.preparar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Throws a NullPointerException if the screen has no view with that id.
     */
    private static int visibilidad(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Idling the looper lets the click's dialog appear. The latest AlertDialog is then either the
     * already-bought notice or the premium offer, depending on whether a purchase was recorded.
     */
    private static AlertDialog pulsarComprar(MainActivity main) {
        main.findViewById(R.id.comprar).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a dialog button; AlertDialog runs its listener from the looper. */
    private static void pulsar(AlertDialog dialogo, int boton) {
        dialogo.getButton(boton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @org.junit.Test
    public void elLogoAbreLaPantallaPrincipalTrasDosSegundos() {
        Anfitrion.preparar();
        // The logo is opened with the package's launch intent, as the system would start the app.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Logo logo = Robolectric.buildActivity(Logo.class, lanzador).setup().get();

        // 1900 ms is just short of two seconds, so nothing has started yet. The next 100 ms
        // reaches 2000 ms, and the delayed start to MainActivity fires.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(logo).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        Intent siguiente = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        assertTrue(logo.isFinishing());
        // The main screen is built from the intent the logo produced. With only the environment
        // prepared, its lives label reads 4.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        assertEquals("4", texto(main, R.id.vidas));
    }

    @org.junit.Test
    public void lasOpcionesGuardanCadaInterruptorAlMomento() {
        MainActivity main = principal();
        main.findViewById(R.id.opciones).performClick();
        Dialog opciones = ShadowDialog.getLatestDialog();
        CheckBox[] casillas = {opciones.findViewById(R.id.musica), opciones.findViewById(R.id.sonido),
                opciones.findViewById(R.id.mostrar_correcta)};
        String[] claves = {"musica", "sonido", "mostrarCorrecta"};

        // Each box starts checked. A single click writes false under its key at once, while the
        // dialog stays open.
        for (int i = 0; i < 3; i++) {
            assertTrue(casillas[i].isChecked());
            casillas[i].performClick();
            assertFalse(claves[i], prefs().getBoolean(claves[i], true));
        }

        // A second click on the music box writes true again, so saving works in both directions.
        casillas[0].performClick();
        assertTrue(prefs().getBoolean("musica", false));
    }

    @org.junit.Test
    public void borrarProgresoConfirmadoVuelveAlPrincipio() {
        // Current phases, per-phase scores and challenge records are seeded with non-default
        // values so the reset can be checked key by key.
        prefs().edit().putInt("faseActual", 7).putInt("faseActualB", 4).putInt("faseActualC", 11)
                .putInt("fase3", 2).putInt("faseB20", 3).putInt("faseC10", 1)
                .putInt("retoA", 40).putInt("retoB", 12).putInt("retoC", 100).commit();
        MainActivity main = principal();
        main.findViewById(R.id.opciones).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.borrar).performClick();
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        // The default of -1 makes a removed key fail the check. Reset must write the current-phase
        // keys as 1 and the scores and records as 0, not delete them.
        for (String clave : new String[]{"faseActual", "faseActualB", "faseActualC"}) {
            assertEquals(clave, 1, prefs().getInt(clave, -1));
        }
        for (String clave : new String[]{"fase3", "faseB20", "faseC10", "retoA", "retoB", "retoC"}) {
            assertEquals(clave, 0, prefs().getInt(clave, -1));
        }
        assertEquals(main.getString(R.string.progreso_borrado), ShadowToast.getTextOfLatestToast());
    }

    @org.junit.Test
    public void laAyudaSeAbreYSeCierraConVolver() {
        MainActivity main = principal();
        main.findViewById(R.id.help).performClick();
        Dialog ayuda = ShadowDialog.getLatestDialog();
        assertTrue(ayuda.isShowing());

        // Closed by the dialog's own back button, not by the back key.
        ayuda.findViewById(R.id.ayuda_volver).performClick();
        assertFalse(ayuda.isShowing());
    }

    @org.junit.Test
    public void atrasPreguntaYSalirParaLaMusicaGuardaLasVidasYCierra() {
        long ahora = Calendar.getInstance().getTimeInMillis();
        // Two lives, with the last life tick ten minutes before the launch.
        prefs().edit().putInt("vidas", 2).putLong("tiempoPasado", ahora - 10 * 60000).commit();
        MainActivity main = principal();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        KeyEvent atras = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // Returning true means the back key was consumed: a confirmation is shown instead of
        // finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, atras));
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.seguro), shadowOf(pregunta).getMessage().toString());
        // The neutral button only dismisses the question, so the activity keeps running.
        pulsar(pregunta, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(main.isFinishing());

        // The second back press opens a new question, whose positive button exits.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, atras);
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(main.isFinishing());
        assertNull(musica.player);
        assertEquals(2, prefs().getInt("vidas", -1));
        // 1 of the 20 minutes left has run: the saved start is 11 minutes back, less the real
        // time this test took (the app reads the wall clock).
        long real = Calendar.getInstance().getTimeInMillis() - ahora;
        long guardado = ahora - prefs().getLong("tiempoPasado", 0);
        // Worked example: the expected gap is 660000 ms. If the test took 300 ms of real time, the
        // stored gap may differ from that by less than 1800 ms.
        assertTrue(guardado + " " + real, Math.abs(guardado - 11 * 60000) < 1500 + real);
    }

    @org.junit.Test
    public void unaCompraYaHechaActivaPremiumAlAceptar() {
        // Purchases are keyed by the application context, so the helper that MainActivity creates
        // finds this one when it queries the inventory.
        IabHelper.recordPurchase(RuntimeEnvironment.getApplication(), MainActivity.SKU_PREMIUM);
        prefs().edit().putInt("vidas", 1).putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis()).commit();
        MainActivity main = principal();

        AlertDialog aviso = pulsarComprar(main);
        assertEquals(main.getString(R.string.ya_comprado), shadowOf(aviso).getMessage().toString());
        // Accepting the notice turns premium on and refills lives from 1 to 4.
        pulsar(aviso, AlertDialog.BUTTON_POSITIVE);

        assertTrue(prefs().getBoolean("premium", false));
        assertEquals(4, prefs().getInt("vidas", -1));
        // 31 minutes is longer than a half-hour life period, yet both labels stay empty, so no
        // countdown comes back once premium is on.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        assertEquals("", texto(main, R.id.vidas));
        assertEquals("", texto(main, R.id.contador));
        assertEquals(View.VISIBLE, visibilidad(main, R.id.es_premium));
        assertEquals(View.INVISIBLE, visibilidad(main, R.id.comprar));
    }

    @org.junit.Test
    public void sinCompraSeOfrecePremiumYLaCompraNoPagadaAvisaDelError() {
        MainActivity main = principal();

        AlertDialog oferta = pulsarComprar(main);
        assertEquals(main.getString(R.string.descripción_premium), shadowOf(oferta).getMessage().toString());
        // Accepting the offer starts the purchase flow, which reports failure immediately. An
        // error toast appears, premium stays off, and the buy button stays visible.
        pulsar(oferta, AlertDialog.BUTTON_POSITIVE);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.error_comprando)));
        assertFalse(prefs().getBoolean("premium", false));
        assertEquals(View.VISIBLE, visibilidad(main, R.id.comprar));
        assertEquals(View.INVISIBLE, visibilidad(main, R.id.es_premium));
    }

    // Rule: a premium player has no lives count nor countdown, and no buy button.
    @org.junit.Test
    public void premiumNoMuestraVidasNiCuentaAtras() {
        prefs().edit().putBoolean("premium", true).putInt("vidas", 1)
                .putLong("tiempoPasado", Calendar.getInstance().getTimeInMillis()).commit();
        MainActivity main = principal();
        // The labels stay empty even after a few seconds of the screen's timed updates.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertEquals("", texto(main, R.id.vidas));
        assertEquals("", texto(main, R.id.contador));
        assertEquals(View.INVISIBLE, visibilidad(main, R.id.comprar));
        assertEquals(View.VISIBLE, visibilidad(main, R.id.es_premium));
    }
}
