/*
 * Checks the level menu in both modes reached from the main screen. In challenge mode each level
 * shows its stored record as a percentage after its name, with 0% when none is stored, and its
 * button starts Reto. In phase mode the buttons show the plain names and start Fases. Both carry
 * the level index. The 2 seeded lives must be unchanged after all this navigation.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NivelesTest {

    /**
     * The array order gives each button its level index, 0 to 2.
     */
    private static final int[] BOTONES = {R.id.principiante, R.id.medio, R.id.avanzado};

    @Test
    public void cadaNivelAbreSusFasesOSuRetoConSuRecord() {
        Anfitrion.preparar();
        sembrar(2, 10);
        // No retoC is stored, so the advanced level must show 0%.
        prefs().edit().putInt("retoA", 37).putInt("retoB", 5).commit();
        MainActivity principal = abrir(MainActivity.class, a(MainActivity.class)).get();
        principal.findViewById(R.id.reto).performClick();
        Niveles reto = abrir(Niveles.class, siguiente(principal, Niveles.class)).get();
        assertEquals("Principiante  37%", texto(reto, R.id.principiante));
        assertEquals(reto.getString(R.string.medio) + "  5%", texto(reto, R.id.medio));
        assertEquals(reto.getString(R.string.avanzado) + "  0%", texto(reto, R.id.avanzado));
        for (int nivel = 0; nivel < 3; nivel++) {
            reto.findViewById(BOTONES[nivel]).performClick();
            assertEquals(nivel, siguiente(reto, Reto.class).getIntExtra("nivel", -1));
        }

        // A new main screen is built because the first one has already started the challenge menu.
        principal = abrir(MainActivity.class, a(MainActivity.class)).get();
        principal.findViewById(R.id.fases).performClick();
        Niveles fases = abrir(Niveles.class, siguiente(principal, Niveles.class)).get();
        assertEquals(fases.getString(R.string.principiante), texto(fases, R.id.principiante));
        for (int nivel = 0; nivel < 3; nivel++) {
            fases.findViewById(BOTONES[nivel]).performClick();
            Intent intent = siguiente(fases, Fases.class);
            assertEquals(nivel, intent.getIntExtra("nivel", -1));
        }
        // Navigating menus spends no lives.
        assertEquals(2, prefs().getInt("vidas", -1));
    }
}
