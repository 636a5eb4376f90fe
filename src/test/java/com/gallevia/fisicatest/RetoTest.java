/*
 * Robolectric tests that play the challenge screen at levels 0 to 2 through the Partida helpers,
 * answering right or wrong. They check the progress text, the stored record (retoA for level 0,
 * retoB for level 1), the lives count and the screen opened next. A finished challenge spends one
 * life when not premium. Retrying reopens Reto at the same level, and quitting opens Niveles in
 * challenge mode. Several tests seed lives and tiempoPasado first to create the no-lives dialog
 * and a life arriving while it is open.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static com.gallevia.fisicatest.Partida.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The challenge (Reto), opened as Niveles opens it: an intent with the extra "nivel". */
@RunWith(RobolectricTestRunner.class)
public class RetoTest {

    /**
     * Prepares the environment anew before each opening; the premium test opens two challenges
     * this way.
     */
    private static Reto abrirReto(int nivel) {
        Anfitrion.preparar();
        return abrir(Reto.class, nivel, 0).get();
    }

    /** The screen the activity started, checked to be that one, for that level. */
    private static void compruebaDestino(Activity desde, Class<?> pantalla, int nivel) {
        // A restarted Reto must carry the same level. Niveles is only checked for the "reto" flag,
        // so nivel is ignored for it.
        Intent intent = siguiente(desde, pantalla);
        if (pantalla == Reto.class) assertEquals(nivel, intent.getIntExtra("nivel", -1));
        else assertTrue(intent.getBooleanExtra("reto", false));
    }

    @Test
    public void retoHastaElPrimerFalloGuardaElRecordYGastaUnaVida() {
        // A stored record of 1 lets reaching 2% show that the record rises.
        prefs().edit().putInt("retoA", 1).commit();
        Reto reto = abrirReto(0);
        for (int i = 0; i < 2; i++) {
            // Each right answer adds one point to the shown percentage, starting at 0%.
            assertEquals("Reto: " + i + "%", texto(reto, R.id.pregunta));
            compruebaOpciones(reto);
            pulsar(responder(reto, true), R.id.correcto_boton);
        }
        assertEquals("Reto: 2%", texto(reto, R.id.pregunta));
        // The first wrong answer ends the run at 2%, after two right answers.
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        Dialog resultado = dialogo();
        assertEquals("Has completado 2% del reto", texto(resultado, R.id.resultado_texto));
        // The record rises to 2, and bienPrin also counts the two right answers.
        assertEquals(2, prefs().getInt("retoA", 0));
        assertEquals(2, prefs().getInt("bienPrin", 0));
        pulsar(resultado, R.id.ok);
        // Only the ok tap spends the life, which drops lives to 3.
        assertEquals(3, prefs().getInt("vidas", 0));
        compruebaDestino(reto, Niveles.class, 0);
    }

    @Test
    public void unResultadoPeorNoBajaElRecord() {
        // A 0% run is worse than the stored 5, so the record stays 5.
        prefs().edit().putInt("retoB", 5).commit();
        Reto reto = abrirReto(1);
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        assertEquals("Has completado 0% del reto", texto(dialogo(), R.id.resultado_texto));
        assertEquals(5, prefs().getInt("retoB", 0));
    }

    @Test
    public void atrasPausaYPreguntaVolverSigueSalirCuestaUnaVida() {
        Reto reto = abrirReto(2);
        atrasVolverYSalir(reto);
        compruebaDestino(reto, Niveles.class, 2);
    }

    @Test
    public void reintentarTrasFallarGastaUnaVidaYVuelveAEmpezar() {
        Reto reto = abrirReto(1);
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        // On the result dialog, the no button leads to a retry.
        pulsar(dialogo(), R.id.no);
        // With lives left, the button that loads lives is hidden.
        assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.cargar_vidas).getVisibility());
        // After one second the dialog shows 3 lives and the spent life is already saved. After
        // another second, Reto reopens at level 1.
        pasar(1000);
        assertEquals("3", texto(dialogo(), R.id.novidas));
        assertEquals(3, prefs().getInt("vidas", 0));
        pasar(1000);
        compruebaDestino(reto, Reto.class, 1);
    }

    @Test
    public void tiempoAgotadoYAtrasTerminaElReto() {
        Reto reto = abrirReto(0);
        pulsar(agotarTiempoYAtras(reto), R.id.tiempo_boton);
        assertEquals("Has completado 0% del reto", texto(dialogo(), R.id.resultado_texto));
    }

    @Test
    public void unaVidaQueLlegaConElDialogoAbiertoSoloSeGastaUnaVezAlReintentar() {
        // One life, with the period started 30 minutes minus 5 seconds ago, so the next life
        // arrives 5 seconds in, while the no-lives dialog is open.
        prefs().edit().putInt("vidas", 1).putLong("tiempoPasado", System.currentTimeMillis() - 30 * MIN + 5000).commit();
        Reto reto = abrirReto(0);
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        pulsar(dialogo(), R.id.no);
        Dialog sinVidas = dialogo();
        pasar(5000);
        assertEquals("Reintentar", texto(sinVidas, R.id.cargar_vidas));
        // Worked count: the single life was spent on the first retry (1 → 0), and the arriving
        // life brings it back (0 → 1). Retrying now does not charge again, so 1 remains.
        pulsar(sinVidas, R.id.cargar_vidas);
        pasar(1000);
        assertEquals(1, prefs().getInt("vidas", -1));
        pasar(1000);
        compruebaDestino(reto, Reto.class, 0);
    }

    @Test
    public void sinVidasUnAnuncioDaUnaVidaYReiniciaElReto() {
        // One life, with the period just started, so no life comes back during the test.
        prefs().edit().putInt("vidas", 1).putLong("tiempoPasado", System.currentTimeMillis()).commit();
        Anfitrion.preparar();
        ActivityController<Reto> control = abrir(Reto.class, 2, 0);
        pulsar(responder(control.get(), false), R.id.incorrecto_boton);
        pulsar(dialogo(), R.id.no);
        assertEquals(View.VISIBLE, dialogo().findViewById(R.id.salir_vidas).getVisibility());
        pulsar(dialogo(), R.id.cargar_vidas);
        // Pausing and resuming plays the return from the ad. The reward is saved as one life.
        control.pause().resume();
        assertEquals(1, prefs().getInt("vidas", -1));
        pasar(2000);
        compruebaDestino(control.get(), Reto.class, 2);
        // Destroying the activity does not spend the life the ad gave.
        control.pause().stop().destroy();
        assertEquals(1, prefs().getInt("vidas", -1));
    }

    @Test
    public void sinVidasSalirVuelveALosNiveles() {
        prefs().edit().putInt("vidas", 1).putLong("tiempoPasado", System.currentTimeMillis()).commit();
        Reto reto = abrirReto(0);
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        pulsar(dialogo(), R.id.no);
        // Quitting from the no-lives dialog opens Niveles and leaves 0 lives.
        pulsar(dialogo(), R.id.salir_vidas);
        compruebaDestino(reto, Niveles.class, 0);
        assertEquals(0, prefs().getInt("vidas", -1));
    }

    @Test
    public void premiumNoGastaVidasNiVeElDialogoDelAnuncio() {
        prefs().edit().putBoolean("premium", true).putInt("vidas", 2).commit();
        Reto reto = abrirReto(1);
        pulsar(responder(reto, false), R.id.incorrecto_boton);
        pulsar(dialogo(), R.id.no);
        // Premium retries show no lives loading and skip the no-lives dialog.
        assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.cargar_vidas).getVisibility());
        pasar(1000);
        compruebaDestino(reto, Reto.class, 1);
        Reto otro = abrirReto(1);
        tecla(otro, KeyEvent.KEYCODE_BACK);
        alerta(AlertDialog.BUTTON_POSITIVE);
        compruebaDestino(otro, Niveles.class, 1);
        // Neither the retry nor the quit spent a life, so the 2 seeded lives remain.
        assertEquals(2, prefs().getInt("vidas", 0));
    }
}
