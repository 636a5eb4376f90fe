/*
 * Exercises one phase screen (the app's Test activity) and the dialogs it raises: a won phase with
 * a timeout, a wrong answer and right answers; a lost phase that spends a life; the no-lives
 * dialog with its ad and exit buttons; pausing with Back; premium play; and the last phase of each
 * level. The app and the test share state only through the "Settings" preferences (vidas,
 * tiempoPasado, faseN, faseActual, answer counts) and the intents the screens start. Partida
 * supplies the player's moves, Entorno the preferences, clock and navigation, and
 * Anfitrion.preparar must run before a screen is built.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static com.gallevia.fisicatest.Partida.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.unity3d.ads.UnityAds;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** A phase: the activity Test (here plain {@code Test} is the app's screen; JUnit's is written in full). */
@RunWith(RobolectricTestRunner.class)
public class FaseTest {

    /**
     * Prepares the host, then opens the phase with both the nivel and fase extras, as the Fases
     * screen starts it.
     */
    private static Test abrirFase(int nivel, int fase) {
        Anfitrion.preparar();
        return abrir(Test.class, nivel, fase).get();
    }

    /** Three wrong answers; returns the result dialog. */
    private static Dialog perder(Test fase) {
        for (int i = 0; i < 3; i++) pulsar(responder(fase, false), R.id.incorrecto_boton);
        return dialogo();
    }

    /** A phase lost with the last life; the no-lives dialog, offering an ad or leaving, is the latest. */
    private static ActivityController<Test> sinVidas(int nivel, int fase) {
        // One life is stored, with a wait starting now. Losing spends that last life, so after
        // "no" on the result dialog the latest dialog is the no-lives one and vidas holds 0.
        prefs().edit().putInt("vidas", 1).putLong("tiempoPasado", System.currentTimeMillis()).commit();
        Anfitrion.preparar();
        ActivityController<Test> control = abrir(Test.class, nivel, fase);
        pulsar(perder(control.get()), R.id.no);
        return control;
    }

    private static boolean sinCorazon(Test fase, int id) {
        // A heart counts as lost when its image was created from R.drawable.nostar.
        return shadowOf(((ImageView) fase.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.nostar;
    }

    /** The screen the activity started, checked to be the same phase again; returns its intent. */
    private static Intent compruebaReinicio(Activity pantalla, int nivel, int fase) {
        // The -1 defaults make a missing nivel or fase extra fail the comparison instead of
        // passing.
        Intent intent = siguiente(pantalla, Test.class);
        assertEquals(nivel, intent.getIntExtra("nivel", -1));
        assertEquals(fase, intent.getIntExtra("fase", -1));
        return intent;
    }

    @org.junit.Test
    public void faseSuperadaGuardaEstrellasDesbloqueaYCuenta() {
        // Phase 3 is the latest open phase of level 0, so winning it is expected to raise
        // faseActual to 4.
        prefs().edit().putInt("faseActual", 3).commit();
        Test fase = abrirFase(0, 3);
        ProgressBar barra = fase.findViewById(R.id.progressBar);
        pasar(1000);
        // The bar loses about 10 per second (240 after 1 s), so with 1000 + 23900 + 100 = 25000 ms
        // the time-up dialog must be absent just before 25 s and present at it.
        assertEquals(240, barra.getProgress(), 1);
        Set<String> vistas = new HashSet<>();
        for (int i = 1; i <= 10; i++) {
            assertEquals("Fase 3:  " + i + "/10", texto(fase, R.id.pregunta));
            // Phase 3 of level A must draw questions A21 to A30, that is (fase-1)*10+1 to fase*10;
            // together with the set of size 10 at the end, all ten questions are distinct.
            int n = Integer.parseInt(pregunta(fase).substring(1));
            assertTrue(pregunta(fase), pregunta(fase).startsWith("A") && n >= 21 && n <= 30);
            vistas.add(pregunta(fase));
            compruebaOpciones(fase);
            // Question 1 times out and question 2 is answered wrong, losing two of the three
            // hearts; questions 3 to 10 are right, giving 8 of 10.
            if (i == 1) {
                pasar(23900);
                assertNull(dialogo());
                pasar(100);
                pulsar(dialogo(), R.id.tiempo_boton);
                assertTrue(sinCorazon(fase, R.id.corazon1));
            } else if (i == 2) {
                pulsar(responder(fase, false), R.id.incorrecto_boton);
                assertTrue(sinCorazon(fase, R.id.corazon2));
            } else {
                pulsar(responder(fase, true), R.id.correcto_boton);
                // bienPrin grows with each right answer rather than at the end: after question i
                // it holds i-2, so 8 after question 10.
                assertEquals(i - 2, prefs().getInt("bienPrin", 0));
            }
        }
        assertFalse(sinCorazon(fase, R.id.corazon3));
        assertEquals(10, vistas.size());
        Dialog resultado = dialogo();
        assertEquals(fase.getString(R.string.bien), texto(resultado, R.id.resultado_texto));
        // A won result dialog offers no "no" button, and its ok button reads terminar.
        assertNull(resultado.findViewById(R.id.no));
        assertEquals(fase.getString(R.string.terminar), texto(resultado, R.id.ok));
        pulsar(resultado, R.id.ok);
        // With 8 of 10 right, phase 3 stores 1 star, the next phase opens, and totPrin counts all
        // 10 answers, including the timeout.
        assertEquals(1, prefs().getInt("fase3", 0));
        assertEquals(4, prefs().getInt("faseActual", 0));
        assertEquals(10, prefs().getInt("totPrin", 0));
        assertEquals(8, prefs().getInt("bienPrin", 0));
        Intent intent = siguiente(fase, Fases.class);
        assertEquals(0, intent.getIntExtra("nivel", -1));
    }

    @org.junit.Test
    public void fasePerdidaGastaVidaSinBajarEstrellasNiDesbloquear() {
        // The phase already holds 2 stars; losing must neither lower them nor move faseActual.
        prefs().edit().putInt("fase3", 2).putInt("faseActual", 3).commit();
        Test fase = abrirFase(0, 3);
        Dialog resultado = perder(fase);
        assertEquals(fase.getString(R.string.no_conseguido), texto(resultado, R.id.resultado_texto));
        // With no vidas stored, the loss leaves 3, and it is already saved when the result dialog
        // shows, before ok is pressed.
        assertEquals(3, prefs().getInt("vidas", 0));
        pulsar(resultado, R.id.ok);
        assertEquals(2, prefs().getInt("fase3", 0));
        assertEquals(3, prefs().getInt("faseActual", 0));
    }

    @org.junit.Test
    public void reintentarTrasPerderMuestraLasVidasYVuelveAEmpezar() {
        Test fase = abrirFase(1, 2);
        pulsar(perder(fase), R.id.no);
        Dialog sinVidas = dialogo();
        // Right after the loss the count reads 4, then 3 after one second; the ad button stays
        // hidden while lives remain, and the wait counter begins with 29m.
        assertEquals("4", texto(sinVidas, R.id.novidas));
        assertEquals(View.INVISIBLE, sinVidas.findViewById(R.id.cargar_vidas).getVisibility());
        pasar(1000);
        assertEquals("3", texto(sinVidas, R.id.novidas));
        assertTrue(texto(sinVidas, R.id.contador), texto(sinVidas, R.id.contador).startsWith("29m"));
        pasar(1000);
        // After another second the same phase is started again.
        Intent intent = compruebaReinicio(fase, 1, 2);
        Test otra = abrir(Test.class, intent).get();
        assertEquals("Fase 2:  1/10", texto(otra, R.id.pregunta));
        // The restarted phase opens at question 1, and opening it spends no life.
        assertEquals(3, prefs().getInt("vidas", 0));
    }

    @org.junit.Test
    public void sinVidasUnAnuncioDaUnaVidaYReiniciaLaFase() {
        ActivityController<Test> control = sinVidas(0, 5);
        assertEquals(0, prefs().getInt("vidas", -1));
        pulsar(dialogo(), R.id.cargar_vidas);
        // The ad's reward shows up only after the screen pauses and resumes; vidas then goes from
        // 0 to 1.
        control.pause().resume();
        assertEquals(1, prefs().getInt("vidas", -1));
        pasar(2000);
        compruebaReinicio(control.get(), 0, 5);
        control.pause().stop().destroy();
        // Destroying the restarted screen must not spend the regained life.
        assertEquals(1, prefs().getInt("vidas", -1));
    }

    @org.junit.Test
    public void sinAnuncioElDialogoVuelveYNoDaVida() {
        ActivityController<Test> control = sinVidas(1, 3);
        Dialog sinVidas = dialogo();
        // Turns off ad fill so no ad can be shown; the finally block turns it back on whatever the
        // click does, so later tests start with fill.
        UnityAds.setFill(false);
        try {
            pulsar(sinVidas, R.id.cargar_vidas);
        } finally {
            UnityAds.setFill(true);
        }
        // Without an ad the no-lives dialog stays open, and no life is granted even after a pause
        // and resume.
        assertTrue(sinVidas.isShowing());
        control.pause().resume();
        assertEquals(0, prefs().getInt("vidas", -1));
        pulsar(sinVidas, R.id.salir_vidas);
        siguiente(control.get(), Fases.class);
    }

    @org.junit.Test
    public void tiempoAgotadoYAtrasSigueConLaPreguntaSiguiente() {
        Test fase = abrirFase(1, 1);
        // After time-up, Back raises no question, and the time-up button moves on to question 2.
        pulsar(agotarTiempoYAtras(fase), R.id.tiempo_boton);
        assertEquals("Fase 1:  2/10", texto(fase, R.id.pregunta));
    }

    @org.junit.Test
    public void sinVidasSalirVuelveALasFases() {
        Test fase = sinVidas(2, 4).get();
        pulsar(dialogo(), R.id.salir_vidas);
        Intent intent = siguiente(fase, Fases.class);
        assertEquals(2, intent.getIntExtra("nivel", -1));
        // Leaving from the no-lives dialog returns to the phase grid of level 2 and keeps 0 lives.
        assertEquals(0, prefs().getInt("vidas", -1));
    }

    @org.junit.Test
    public void atrasPausaYPreguntaVolverSigueSalirCuestaUnaVida() {
        Test fase = abrirFase(0, 1);
        atrasVolverYSalir(fase);
        Intent intent = siguiente(fase, Niveles.class);
        // Leaving midway returns to Niveles in phase mode; the life it spends (3 left) is checked
        // inside atrasVolverYSalir.
        assertFalse(intent.getBooleanExtra("reto", true));
    }

    @org.junit.Test
    public void premiumNoGastaVidasNiVeElDialogoDelAnuncio() {
        // Premium with 2 lives stored: losing, restarting and leaving through Back must all leave
        // vidas at 2.
        prefs().edit().putBoolean("premium", true).putInt("vidas", 2).commit();
        Test fase = abrirFase(0, 2);
        pulsar(perder(fase), R.id.no);
        // Premium players never see the ad button on the no-lives dialog.
        assertEquals(View.INVISIBLE, dialogo().findViewById(R.id.cargar_vidas).getVisibility());
        pasar(1000);
        compruebaReinicio(fase, 0, 2);
        Test otra = abrirFase(0, 2);
        tecla(otra, KeyEvent.KEYCODE_BACK);
        alerta(AlertDialog.BUTTON_POSITIVE);
        siguiente(otra, Niveles.class);
        assertEquals(2, prefs().getInt("vidas", 0));
    }

    @org.junit.Test
    public void cadaNivelAbreSuUltimaFaseYSuReto() {
        Anfitrion.preparar();
        // The last phase of each level, 20, 20 and 10, matches the grid sizes checked in
        // FasesTest.
        int[] ultimas = {20, 20, 10};
        for (int nivel = 0; nivel < 3; nivel++) {
            // Reto is opened with fase 0, so no fase extra is sent, as Niveles starts it.
            Activity[] pantallas = {abrir(Test.class, nivel, ultimas[nivel]).get(), abrir(Reto.class, nivel, 0).get()};
            for (Activity a : pantallas) {
                // Levels 0, 1 and 2 use the question prefixes A, B and C, on both the phase and
                // the challenge screens.
                assertEquals("ABC".charAt(nivel), pregunta(a).charAt(0));
                compruebaOpciones(a);
            }
            int n = Integer.parseInt(pregunta(pantallas[0]).substring(1));
            // The last phase draws from its own block of ten, e.g. phase 10 gives 91 to 100, and
            // phase 20 gives 191 to 200.
            assertTrue(n > (ultimas[nivel] - 1) * 10 && n <= ultimas[nivel] * 10);
        }
    }
}
