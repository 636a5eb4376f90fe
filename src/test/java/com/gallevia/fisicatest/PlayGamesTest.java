/*
 * Tests the Play Games features of the main and statistics screens through the PlayGames client on
 * the test classpath: signed-in state, score sent to the leaderboard, unlocked achievements, and
 * the leaderboard and achievements screens. Each test commits preferences, then principal() builds
 * MainActivity and runs 2 s of looper time, after which the score and unlocks are read back from
 * the clients. One test turns sign-in off and turns it back on in a finally block.
 */
package com.gallevia.fisicatest;

import static com.gallevia.fisicatest.Entorno.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.leaderboard.LeaderboardScore;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/** Play Games from the main screen: sign-in, score, achievements, and their screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    private static MainActivity principal() {
        Anfitrion.preparar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The 2 s let the screen's sign-in and submission work finish before any assertion reads
        // the clients.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return main;
    }

    private static LeaderboardScore puntuacion(Activity a) {
        // Reads the current player's score on the points leaderboard, passing 2 and 0 as they
        // stand; it gives null when there is no score, which the signed-out test expects.
        return PlayGames.getLeaderboardsClient(a).loadCurrentPlayerLeaderboardScore(
                a.getString(R.string.leaderboard_points), 2, 0).getResult().get();
    }

    private static Set<String> logros(Activity a) {
        return PlayGames.getAchievementsClient(a).getUnlocked();
    }

    private static void pulsarYVer(Activity a, int boton, String accion) {
        a.findViewById(boton).performClick();
        ShadowLooper.idleMainLooper();
        // The click must have opened an activity for result, with the given action and a
        // non-negative request code.
        ShadowActivity.IntentForResult abierta = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(accion, abierta.intent.getAction());
        assertTrue("for result", abierta.requestCode >= 0);
    }

    private static void fases(SharedPreferences.Editor e, String clave, int n, int estrellas) {
        // Stores the given stars under clave1 to claveN.
        for (int i = 1; i <= n; i++) e.putInt(clave + i, estrellas);
    }

    @org.junit.Test
    public void conSesionSeEnvianPuntosYLogrosYSeMuestranSusBotones() {
        // Score: 10 right minus 2 wrong = 8, 5*2 minus 1 = 9, 2*3 minus 2*2 = 2, for 19 in all.
        // faseActual 21 puts the player past phase 20 of the first level, and only that level's
        // achievement is expected.
        prefs().edit().putInt("bienPrin", 10).putInt("totPrin", 12).putInt("bienMed", 5).putInt("totMed", 6)
                .putInt("bienAvan", 2).putInt("totAvan", 4).putInt("faseActual", 21).commit();
        MainActivity main = principal();

        assertEquals(View.VISIBLE, main.findViewById(R.id.ranking).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.logros).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(19, puntuacion(main).getRawScore());
        assertEquals(Set.of(main.getString(R.string.achievement_nivel_principiante)), logros(main));
    }

    @org.junit.Test
    public void sinSesionLosBotonesSiguenOcultosYEntrarIniciaLaSesion() {
        // Signed out before the main screen is built, so its setup sees no session.
        PlayGames.setSignedIn(false);
        try {
            prefs().edit().putInt("bienPrin", 5).putInt("totPrin", 5).commit();
            MainActivity main = principal();
            View entrar = main.findViewById(R.id.sign_in_button);
            assertEquals(View.VISIBLE, entrar.getVisibility());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.ranking).getVisibility());
            assertEquals(View.INVISIBLE, main.findViewById(R.id.logros).getVisibility());
            assertNull(puntuacion(main));

            entrar.performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // Signing in shows no toast, then reveals the leaderboard button, hides the sign-in
            // button and sends the 5 points from 5 of 5 right.
            assertNull(ShadowToast.getLatestToast());
            assertEquals(View.VISIBLE, main.findViewById(R.id.ranking).getVisibility());
            assertEquals(View.INVISIBLE, entrar.getVisibility());
            assertEquals(5, puntuacion(main).getRawScore());
        } finally {
            PlayGames.setSignedIn(true);
        }
    }

    @org.junit.Test
    public void clasificacionYLogrosSeAbrenDesdeLaPrincipalYDesdeEstadisticas() {
        MainActivity main = principal();
        pulsarYVer(main, R.id.ranking, "com.google.android.gms.games.SHOW_LEADERBOARD");
        pulsarYVer(main, R.id.logros, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");

        main.findViewById(R.id.opciones).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.estad).performClick();
        Estadisticas estad = Robolectric.buildActivity(Estadisticas.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // On the statistics screen, too, the leaderboard button is visible once the 2 s have run.
        assertEquals(View.VISIBLE, estad.findViewById(R.id.marcadores).getVisibility());
        pulsarYVer(estad, R.id.marcadores, "com.google.android.gms.games.SHOW_LEADERBOARD");
        pulsarYVer(estad, R.id.logros, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    // Rule: score = prin (+1 right, -1 wrong) + med (+2, -1) + avan (+3, -2), never below 0.
    // The leaderboard keeps the best score, so each launch here scores more than the one before.
    @org.junit.Test
    public void puntuacionPorNivelYNuncaNegativa() {
        // 0 right of 5 gives -5, which is raised to 0.
        prefs().edit().putInt("bienPrin", 0).putInt("totPrin", 5).commit();
        assertEquals(0, puntuacion(principal()).getRawScore());

        prefs().edit().putInt("bienPrin", 3).putInt("totPrin", 4).commit();
        // 3 right, 1 wrong at the first level: 3 - 1 = 2.
        assertEquals(2, puntuacion(principal()).getRawScore());

        prefs().edit().putInt("bienMed", 3).putInt("totMed", 4).commit();
        // The middle level adds 3*2 - 1 = 5.
        assertEquals(2 + 5, puntuacion(principal()).getRawScore());

        prefs().edit().putInt("bienAvan", 3).putInt("totAvan", 4).commit();
        // The advanced level adds 3*3 - 2 = 7, for 14 in all.
        assertEquals(2 + 5 + 7, puntuacion(principal()).getRawScore());
    }

    // Rule: each achievement unlocks only when its own level's condition is met.
    @org.junit.Test
    public void cadaLogroSoloConSuCondicion() {
        // Each level stops just short: faseActual is one below the value past its last phase,
        // every phase has 3 stars but one with 2, and each record is 99, so nothing may unlock.
        SharedPreferences.Editor casi = prefs().edit().putInt("faseActual", 20).putInt("faseActualB", 20)
                .putInt("faseActualC", 10).putInt("retoA", 99).putInt("retoB", 99).putInt("retoC", 99);
        fases(casi, "fase", 20, 3);
        fases(casi, "faseB", 20, 3);
        fases(casi, "faseC", 10, 3);
        casi.putInt("fase20", 2).putInt("faseB1", 2).putInt("faseC10", 2).commit();
        assertTrue(logros(principal()).isEmpty());

        Set<String> esperados = new HashSet<>();
        // Levels are completed one at a time on the same stored state, so the expected set grows
        // by three ids per level.
        cumplir(esperados, "faseActual", 21, "fase", 20, "retoA", R.string.achievement_nivel_principiante,
                R.string.achievement_maestro_principiante, R.string.achievement_reto_principiante);
        cumplir(esperados, "faseActualB", 21, "faseB", 20, "retoB", R.string.achievement_nivel_medio,
                R.string.achievement_maestro_medio, R.string.achievement_reto_medio);
        cumplir(esperados, "faseActualC", 11, "faseC", 10, "retoC", R.string.achievement_nivel_avanzado,
                R.string.achievement_maestro_avanzado, R.string.achievement_reto_avanzado);
    }

    /** Meets one level's three conditions, launches, and checks exactly the expected ids are unlocked. */
    private static void cumplir(Set<String> esperados, String faseActual, int valor, String fase, int n,
                                String reto, int... nuevos) {
        // Sets faseActual past the last phase, the record to 100 and every phase to 3 stars,
        // overwriting the 2-star one; the earlier levels' values stay stored.
        SharedPreferences.Editor e = prefs().edit().putInt(faseActual, valor).putInt(reto, 100);
        fases(e, fase, n, 3);
        e.commit();
        MainActivity main = principal();
        for (int id : nuevos) esperados.add(main.getString(id));
        // Exact equality shows that the completed levels stay unlocked and the later ones do not;
        // the message names the faseActual key of the level that failed.
        assertEquals(faseActual, esperados, logros(main));
    }
}
