/*
 * Checks the phase grid of each level: how many buttons it has, which phases are open according to
 * the faseActual keys, which star drawable each phase shows from its own key, and that clicking
 * the last open phase starts Test with its level and phase. It then checks that Back returns to
 * Niveles in phase mode. It also checks that the lives wait seeded by Entorno.sembrar is saved
 * moved on by the 5 minutes of timer time the grid ran, and shown that way on Niveles.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.GridLayout;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FasesTest {

    @org.junit.Test
    public void rejillaConEstrellasBloqueosYSalidas() {
        Anfitrion.preparar();
        // Three lives, with a wait that began 10 minutes ago.
        sembrar(3, 10);
        prefs().edit().putInt("faseActual", 3).putInt("fase1", 3).putInt("fase2", 1)
                .putInt("faseActualB", 5).putInt("faseB5", 2)
                .putInt("faseActualC", 2).putInt("faseC1", 1).putInt("faseC2", 3).commit();
        // {nivel, buttons, last open phase, {phase, stars}...}
        int[][] casos = {{0, 20, 3, 1, 3, 2, 1, 3, 0}, {1, 20, 5, 5, 2, 1, 0}, {2, 10, 2, 1, 1, 2, 3}};
        // Each case reads {nivel, buttons, last open phase, then phase and star pairs}; e.g. the
        // first row is level 0, 20 buttons, phase 3 open, phase 1 with 3 stars, phase 2 with 1 and
        // phase 3 with none.
        for (int[] n : casos) {
            Fases fases = fases(n[0]).get();
            GridLayout grid = fases.findViewById(R.id.grid);
            assertEquals(n[1], grid.getChildCount());
            assertTrue(boton(grid, n[2]).isEnabled());
            // The phase after the last open one, and the grid's last button, must both be
            // disabled.
            assertFalse(boton(grid, n[2] + 1).isEnabled());
            assertFalse(boton(grid, n[1]).isEnabled());
            for (int i = 3; i < n.length; i += 2) {
                // The stars are the right-hand compound drawable (index 2), which is null when a
                // phase has 0 stars.
                Drawable estrella = boton(grid, n[i]).getCompoundDrawables()[2];
                int[] puntuacion = {0, R.drawable.puntuacion1, R.drawable.puntuacion2, R.drawable.puntuacion3};
                assertEquals(n[i + 1] == 0, estrella == null);
                if (estrella != null) assertEquals(puntuacion[n[i + 1]], shadowOf(estrella).getCreatedFromResId());
            }
            boton(grid, n[2]).performClick();
            android.content.Intent test = siguiente(fases, com.gallevia.fisicatest.Test.class);
            assertEquals(n[2], test.getIntExtra("fase", -1));
            assertEquals(n[0], test.getIntExtra("nivel", -1));
        }

        Fases fases = fases(0).get();
        pasar(5 * MIN);
        assertTrue(tecla(fases, KeyEvent.KEYCODE_BACK));
        android.content.Intent atras = siguiente(fases, Niveles.class);
        assertFalse(atras.getBooleanExtra("reto", true));
        assertEquals(3, prefs().getInt("vidas", -1));
        // The 10 seeded minutes plus the 5 that passed put the saved start 15 minutes back, with
        // 200 ms of slack for screen setup.
        guardadoHace("Fases", 15, 200);
        Niveles niveles = abrir(Niveles.class, atras).get();
        assertEquals(niveles.getString(R.string.principiante), texto(niveles, R.id.principiante));
        assertEquals("3", texto(niveles, R.id.vidas));
        // Niveles reads the same saved wait, so its counter begins with 14m.
        assertTrue(texto(niveles, R.id.contador).startsWith("14m"));
    }

    private static Button boton(GridLayout grid, int fase) {
        // Child index fase-1 must carry the text of its phase number, which guards against an
        // off-by-one in the grid order.
        Button boton = (Button) grid.getChildAt(fase - 1);
        assertEquals(String.valueOf(fase), boton.getText().toString());
        return boton;
    }
}
