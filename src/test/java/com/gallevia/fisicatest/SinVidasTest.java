/*
 * Robolectric tests for the no-lives dialog, run on both Niveles and Fases. In the loops, pass 0
 * uses Niveles and pass 1 uses Fases. Each pass seeds zero lives with the period 10 minutes in and
 * taps the first entry, which must open the dialog instead of a game. The tests then check the
 * rewarded ad (found through its completion log line), the quit button and the countdown. They
 * also check that a life regained later turns the dialog's button into play.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SinVidasTest {

    @org.junit.Test
    public void elAnuncioDaUnaVidaYLasSiguientesNoSePierden() {
        Anfitrion.preparar();
        for (int i = 0; i < 2; i++) {
            // Zero lives, ten minutes into the period, so the next life is 20 minutes away.
            sembrar(0, 10);
            ActivityController<? extends Activity> control = i == 0 ? niveles(false) : fases(0);
            Activity pantalla = control.get();
            Dialog dialogo = tocar(pantalla);
            // The log is cleared so the completion line found below must come from this tap.
            ShadowLog.clear();
            dialogo.findViewById(R.id.cargar_vidas).performClick();
            assertFalse(dialogo.isShowing());
            assertTrue(ShadowLog.getLogsForTag("UnityAdsExample").stream()
                    .anyMatch(l -> l.msg.equals("onUnityAdsShowComplete: rewardedVideo")));
            // Pausing and resuming plays the return from the ad. One second later the screen shows
            // the saved life.
            control.pause().resume();
            assertEquals(1, prefs().getInt("vidas", -1));
            pasar(1000);
            assertEquals("1", texto(pantalla, R.id.vidas));

            // The regained life adds to the ad's life, giving 2, and survives a further pause and
            // resume.
            pasar(20 * MIN);
            assertEquals("2", texto(pantalla, R.id.vidas));
            control.pause().resume();
            pasar(1000);
            assertEquals(2, prefs().getInt("vidas", -1));
            assertEquals("2", texto(pantalla, R.id.vidas));
        }
    }

    @org.junit.Test
    public void trasElAnuncioAtrasEnFasesGuardaLaVida() {
        Anfitrion.preparar();
        sembrar(0, 10);
        ActivityController<Fases> control = fases(0);
        tocar(control.get()).findViewById(R.id.cargar_vidas).performClick();
        control.pause().resume();
        // The back key is consumed and opens Niveles. The ad's life is saved and shown by a
        // Niveles built from that intent.
        assertTrue(tecla(control.get(), KeyEvent.KEYCODE_BACK));
        Intent atras = siguiente(control.get(), Niveles.class);
        assertEquals(1, prefs().getInt("vidas", -1));
        assertEquals("1", texto(abrir(Niveles.class, atras).get(), R.id.vidas));
    }

    @org.junit.Test
    public void salirCierraYUnaVidaQueVuelveConvierteElBotonEnJugar() {
        Anfitrion.preparar();
        for (int i = 0; i < 2; i++) {
            sembrar(0, 10);
            Activity pantalla = i == 0 ? niveles(false).get() : fases(0).get();
            Dialog dialogo = tocar(pantalla);
            // While the dialog is open, its own countdown shows 19m and the screen's countdown is
            // hidden. Quitting shows the screen's countdown again.
            pasar(1000);
            View contador = pantalla.findViewById(R.id.contador);
            assertEquals(View.INVISIBLE, contador.getVisibility());
            assertTrue(((TextView) dialogo.findViewById(R.id.contador)).getText().toString().startsWith("19m"));
            dialogo.findViewById(R.id.salir_vidas).performClick();
            assertFalse(dialogo.isShowing());
            assertEquals(View.VISIBLE, contador.getVisibility());

            dialogo = tocar(pantalla);
            // Twenty minutes brings a life, so the button reads play. Tapping it opens Fases at
            // level 0 from Niveles, or Test at level 0, phase 1 from Fases.
            pasar(20 * MIN);
            TextView cargar = dialogo.findViewById(R.id.cargar_vidas);
            assertEquals(pantalla.getString(R.string.jugar), cargar.getText().toString());
            cargar.performClick();
            Intent juego = siguiente(pantalla, i == 0 ? Fases.class : com.gallevia.fisicatest.Test.class);
            assertEquals(0, juego.getIntExtra("nivel", -1));
            if (i == 1) assertEquals(1, juego.getIntExtra("fase", -1));
        }
    }

    /** Taps the first level or phase with no lives: the no-lives dialog opens instead. */
    private static Dialog tocar(Activity pantalla) {
        // On Niveles this is the beginner button; on Fases it is the first cell of the grid.
        View boton = pantalla instanceof Niveles ? pantalla.findViewById(R.id.principiante)
                : ((GridLayout) pantalla.findViewById(R.id.grid)).getChildAt(0);
        boton.performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertNotNull(dialogo.findViewById(R.id.salir_vidas));
        // No activity was started; only the dialog opened.
        assertNull(org.robolectric.Shadows.shadowOf(pantalla).getNextStartedActivity());
        return dialogo;
    }
}
