/*
 * Starts the app the way a launcher does. It asks the package manager for the launch intent,
 * builds that activity, and lets 2 s of main-looper time run the splash. It then builds whatever
 * activity the splash started, runs 3 more seconds, and prints the visible views. Nothing is
 * asserted; a problem shows only as an exception, for instance a null launch intent or next
 * intent, or a class that cannot be loaded.
 */
package com.gallevia.fisicatest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host: the launcher activity, its 2 s splash, then the screen it opens,
 * printed as a user sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void arrancar() throws Exception {
        Anfitrion.preparar();
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity pantalla = Robolectric.buildActivity(
                Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        // The next started activity is read only after these 2 s, which match the splash time the
        // class comment gives.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent siguiente = shadowOf(pantalla).getNextStartedActivity();
        pantalla = Robolectric.buildActivity(
                Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        System.out.println(pantalla.getClass().getSimpleName() + ":");
        mostrar(pantalla.getWindow().getDecorView());
    }

    private static void mostrar(View vista) {
        // A view that is not shown is skipped together with all its children.
        if (!vista.isShown()) return;
        // A view without an id prints an empty name, since only real ids have resource entry
        // names.
        String nombre = vista.getId() == View.NO_ID ? "" : vista.getResources().getResourceEntryName(vista.getId());
        // TextViews, Buttons among them, print their text; ImageButtons print their content
        // description; groups then recurse into their children in order.
        if (vista instanceof TextView) {
            System.out.println("  " + nombre + ": " + ((TextView) vista).getText());
        } else if (vista instanceof ImageButton) {
            System.out.println("  [" + vista.getContentDescription() + "]");
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
