/*
 * Robolectric tests for life regeneration, which gives one life every 30 minutes up to 4, on all
 * five screens that show lives. Each case seeds a stored count and minutes since tiempoPasado,
 * launches a screen and waits one second. It then checks the stored lives, the labels and how long
 * ago tiempoPasado is saved after the screen closes. The countdown label shows the minutes left
 * minus one, because the seconds are already running: 20 minutes left reads as 19m.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VidasTest {

    @org.junit.Test
    public void unaVidaVuelveCadaMediaHoraYSeGuardaAlSalir() {
        Anfitrion.preparar();
        // Two lives, ten minutes in, so 20 minutes are left and the label starts 19m.
        sembrar(2, 10);
        Niveles niveles = niveles(false).get();
        assertEquals("2", texto(niveles, R.id.vidas));
        assertTrue(texto(niveles, R.id.contador).startsWith("19m"));

        // After 20 minutes and 5 seconds a life arrives, and the new 30-minute period is 5 seconds
        // old, so the label reads 29m.
        pasar(20 * MIN + 5000);
        assertEquals("3", texto(niveles, R.id.vidas));
        assertTrue(texto(niveles, R.id.contador).startsWith("29m"));
        pasar(5 * MIN);

        assertTrue(tecla(niveles, KeyEvent.KEYCODE_BACK));
        Intent menu = siguiente(niveles, MainActivity.class);
        assertEquals(3, prefs().getInt("vidas", -1));
        // Leaving saves a start 5 minutes and 5 seconds back, which the main screen turns into
        // 24m.
        guardadoHace("Niveles", 5 + 5 / 60.0, 200);
        MainActivity principal = abrir(MainActivity.class, menu).get();
        assertEquals("3", texto(principal, R.id.vidas));
        assertTrue(texto(principal, R.id.contador).startsWith("24m"));
    }

    /** {stored lives, minutes since tiempoPasado, lives expected, minutes left on the countdown (0: none)}. */
    private static final int[][] CASOS = {
            {2, 10, 2, 20}, {0, 40, 1, 20}, {1, 75, 3, 15}, {0, 100, 3, 20}, {0, 130, 4, 0}, {4, 130, 4, 0}};

    /**
     * Worked cases: 75 minutes is two whole periods plus 15 minutes, so 1 life becomes 3 with 15
     * minutes left. 130 minutes is four periods, so 0 lives is capped at 4, with no countdown.
     */
    @org.junit.Test
    public void todasLasPantallasRecuperanLasMismasVidasPorPeriodo() {
        Anfitrion.preparar();
        for (int[] caso : CASOS) {
            for (Intent intent : pantallas()) {
                String donde = intent.getComponent().getShortClassName() + " " + caso[0] + " vidas, " + caso[1] + " min";
                sembrar(caso[0], caso[1]);
                ActivityController<Activity> control = lanzar(intent);
                Activity pantalla = control.get();
                // One second lets the screen make its first label update.
                pasar(1000);
                assertEquals(donde, caso[2], prefs().getInt("vidas", -1));
                comprobarEtiquetas(donde, pantalla, caso[2], caso[3]);
                control.pause().stop().destroy();
                // When a countdown is running, the saved start lies 30 minus the minutes left,
                // plus the second just run, in the past. For example, 20 left gives 10 minutes 1
                // second. With no countdown it is checked as 0.
                guardadoHace(donde, caso[3] == 0 ? 0 : 30 - caso[3] + 1 / 60.0, 3000);
            }
        }
    }

    /** 3 lives and 40 minutes: 4 lives, and no countdown that would bring a fifth. */
    @org.junit.Test
    public void nuncaMasDeCuatroVidas() {
        Anfitrion.preparar();
        for (Intent intent : pantallas()) {
            String donde = intent.getComponent().getShortClassName();
            // 40 minutes is one whole period, so 3 becomes 4. Neither the extra 10 minutes nor a
            // further 31 minutes ever yields a fifth life.
            sembrar(3, 40);
            ActivityController<Activity> control = lanzar(intent);
            pasar(1000);
            assertEquals(donde, 4, prefs().getInt("vidas", -1));
            pasar(31 * MIN);
            assertEquals(donde, 4, prefs().getInt("vidas", -1));
            comprobarEtiquetas(donde, control.get(), 4, 0);
            control.pause().stop().destroy();
        }
    }

    private static void comprobarEtiquetas(String donde, Activity pantalla, int vidas, int minutos) {
        View etiqueta = pantalla.findViewById(R.id.vidas);
        // The lives label is checked only where it is visible.
        if (etiqueta.getVisibility() == View.VISIBLE) {
            assertEquals(donde, String.valueOf(vidas), ((TextView) etiqueta).getText().toString());
        }
        TextView contador = pantalla.findViewById(R.id.contador);
        // Not every screen has a countdown view; where it exists, a minute count of 0 means the
        // label must be empty.
        if (contador != null) {
            String texto = contador.getText().toString();
            assertTrue(donde + ": " + texto,
                    minutos == 0 ? texto.isEmpty() : texto.startsWith(String.format("%02dm", minutos - 1)));
        }
    }

    /**
     * Each screen gets the extras it needs to open: a level, a phase or the challenge flag.
     */
    private static Intent[] pantallas() {
        return new Intent[]{a(MainActivity.class), a(Niveles.class).putExtra("reto", false),
                a(Fases.class).putExtra("nivel", 0),
                a(com.gallevia.fisicatest.Test.class).putExtra("fase", 1).putExtra("nivel", 0),
                a(Reto.class).putExtra("nivel", 0)};
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> lanzar(Intent intent) {
        try {
            // The class is read from the intent's component, and a missing class fails the test as
            // an assertion error.
            Class<Activity> clase = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(clase, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
