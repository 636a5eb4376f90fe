/*
 * Drives the statistics screen under Robolectric: per-level answer counts are committed to the
 * "Settings" preferences, and the screen is reached either through the main screen's options
 * dialog or built directly. The test then reads each level's "right / total" text, their sum and
 * the percentage. Leaving is checked both with the Back key and with the screen's own button.
 * Anfitrion.preparar runs before any screen is built, so media info and the music service binding
 * are in place.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The statistics screen, opened from the options of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

    /**
     * Builds and sets up Estadisticas from a plain intent, so its texts reflect whatever
     * preferences were committed before the call.
     */
    private static Estadisticas estadisticas() {
        return Robolectric.buildActivity(Estadisticas.class,
                new Intent(RuntimeEnvironment.getApplication(), Estadisticas.class)).setup().get();
    }

    /**
     * Both conditions are asserted: the statistics screen is finishing, and the next activity it
     * started is MainActivity.
     */
    private static void vuelveALaPrincipal(Estadisticas estad) {
        assertTrue(estad.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(estad).getNextStartedActivity().getComponent().getClassName());
    }

    @org.junit.Test
    public void muestraLosAciertosDeCadaNivelYVuelveConAtrasOConSuBoton() {
        // Seeds 3/4, 2/5 and 1/3 for the three levels, so the expected total is 6/12 and the
        // percentage 50.
        prefs().edit().putInt("bienPrin", 3).putInt("totPrin", 4).putInt("bienMed", 2).putInt("totMed", 5)
                .putInt("bienAvan", 1).putInt("totAvan", 3).commit();
        Anfitrion.preparar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // This is the path a user takes: options dialog, then its statistics entry; the main
        // screen must finish and hand over the intent that is reused below.
        main.findViewById(R.id.opciones).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.estad).performClick();
        assertTrue(main.isFinishing());
        Intent aEstadisticas = shadowOf(main).getNextStartedActivity();

        Estadisticas estad = Robolectric.buildActivity(Estadisticas.class, aEstadisticas).setup().get();
        assertEquals("3 / 4", texto(estad, R.id.estad_prin));
        assertEquals("2 / 5", texto(estad, R.id.estad_med));
        assertEquals("1 / 3", texto(estad, R.id.estad_avan));
        // The total adds rights and totals separately: 3+2+1 = 6 and 4+5+3 = 12, and 6 of 12 gives
        // 50 %.
        assertEquals("6 / 12", texto(estad, R.id.estad_tot));
        assertEquals("50 %", texto(estad, R.id.porcentaje));

        assertTrue(estad.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        vuelveALaPrincipal(estad);

        // A fresh screen from the same intent is needed because the first one is already finishing
        // after Back.
        estad = Robolectric.buildActivity(Estadisticas.class, aEstadisticas).setup().get();
        estad.findViewById(R.id.estad_volver).performClick();
        vuelveALaPrincipal(estad);
    }

    // Rule: nothing answered gives "0 %", and the percentage is truncated to a whole number.
    @org.junit.Test
    public void porcentajeSinRespuestasYTruncado() {
        Anfitrion.preparar();
        Estadisticas estad = estadisticas();
        // With nothing stored, every count reads 0 and the percentage must still show "0 %".
        assertEquals("0 / 0", texto(estad, R.id.estad_tot));
        assertEquals("0 %", texto(estad, R.id.porcentaje));

        // The middle level stays at 0/0, so the total is 4+3 = 7 of 5+4 = 9; 700 / 9 = 77.7…,
        // shown as 77, which proves truncation rather than rounding. The screen is rebuilt because
        // it reads the preferences when set up.
        prefs().edit().putInt("bienPrin", 4).putInt("totPrin", 5).putInt("bienAvan", 3).putInt("totAvan", 4).commit();
        estad = estadisticas();
        assertEquals("7 / 9", texto(estad, R.id.estad_tot));
        assertEquals("77 %", texto(estad, R.id.porcentaje));
    }
}
