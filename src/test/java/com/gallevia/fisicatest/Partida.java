package com.gallevia.fisicatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * What a player does in a phase (Test) or a challenge (Reto): read the question, answer, go on.
 * The general steps (prefs, texto of a screen, pasar, tecla, siguiente) are Entorno's.
 */
final class Partida {

    static final int[] BOTONES = {R.id.boton1, R.id.boton2, R.id.boton3, R.id.boton4};

    /** Opens the screen as Fases (nivel and fase) or Niveles (nivel only, fase 0) starts it. */
    static <T extends Activity> ActivityController<T> abrir(Class<T> pantalla, int nivel, int fase) {
        Intent intent = Entorno.a(pantalla).putExtra("nivel", nivel);
        if (fase > 0) intent.putExtra("fase", fase);
        return Entorno.abrir(pantalla, intent);
    }

    static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static String cadena(Activity a, String nombre) {
        return a.getString(a.getResources().getIdentifier(nombre, "string", a.getPackageName()));
    }

    /** "A23" for the question on screen "Pregunta A23". */
    static String pregunta(Activity a) {
        return Entorno.texto(a, R.id.enunciado).substring("Pregunta ".length());
    }

    /** Checks the four buttons show the four options of the question on screen, in any order. */
    static void compruebaOpciones(Activity a) {
        Set<String> esperadas = new HashSet<>(), vistas = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            esperadas.add(cadena(a, "r" + pregunta(a) + "abcd".charAt(i)));
            vistas.add(Entorno.texto(a, BOTONES[i]));
        }
        assertEquals(esperadas, vistas);
    }

    /** Clicks the button with the right option's text (or another one) and returns the dialog. */
    static Dialog responder(Activity a, boolean bien) {
        String correcta = cadena(a, "r" + pregunta(a) + cadena(a, pregunta(a)).charAt(0));
        for (int id : BOTONES) {
            Button b = a.findViewById(id);
            if (b.getText().toString().equals(correcta) == bien) {
                b.performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no button for " + pregunta(a));
    }

    /** Clicks the dialog's button with that id, then lets the app's posted work run. */
    static void pulsar(Dialog d, int id) {
        View boton = d.findViewById(id);
        assertNotNull("the dialog has no " + d.getContext().getResources().getResourceEntryName(id), boton);
        boton.performClick();
        Entorno.pasar(0);
    }

    /** Clicks a button of the latest AlertDialog (its click is delivered through the looper). */
    static void alerta(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        Entorno.pasar(0);
    }

    static Dialog dialogo() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Back midway: the question hides and the clock stops while it asks; "volver" shows it and
     * runs the clock on; Back then "salir" leaves, spending one of the 4 lives.
     */
    static void atrasVolverYSalir(Activity pantalla) {
        View fondo = pantalla.findViewById(R.id.fondoBase);
        ProgressBar barra = pantalla.findViewById(R.id.progressBar);
        Entorno.pasar(5000);
        Entorno.tecla(pantalla, KeyEvent.KEYCODE_BACK);
        assertEquals(View.INVISIBLE, fondo.getVisibility());
        AlertDialog pregunta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pantalla.getString(R.string.salir_preg), shadowOf(pregunta).getTitle().toString());
        int parada = barra.getProgress();
        Entorno.pasar(3000);
        assertEquals(parada, barra.getProgress());
        alerta(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, fondo.getVisibility());
        Entorno.pasar(1000);
        assertEquals(parada - 10, barra.getProgress(), 1);
        Entorno.tecla(pantalla, KeyEvent.KEYCODE_BACK);
        alerta(AlertDialog.BUTTON_POSITIVE);
        assertEquals(3, Entorno.prefs().getInt("vidas", 0));
    }

    /**
     * The clock runs out: Back while the time-up dialog shows asks nothing, so the clock cannot be
     * run on from zero. Returns the time-up dialog.
     */
    static Dialog agotarTiempoYAtras(Activity pantalla) {
        Entorno.pasar(26000);
        Dialog tiempo = dialogo();
        Entorno.tecla(pantalla, KeyEvent.KEYCODE_BACK);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        return tiempo;
    }
}
