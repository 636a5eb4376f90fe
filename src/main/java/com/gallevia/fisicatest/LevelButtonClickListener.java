/*
 * Handles a tap on one phase button of Fases and first writes the tapped phase and level into the
 * activity. A non-premium player whose stored "vidas" is zero or less gets the out-of-lives
 * dialog. Its views are stored on Fases so the countdown can update them, and its two buttons are
 * wired to RewardAdClickListener and DismissLivesClickListener. Otherwise the life state is saved
 * and Test starts with the phase and level.
 */
package com.gallevia.fisicatest;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

class LevelButtonClickListener implements View.OnClickListener {

    final Fases owner;
    final int faseNumber;
    final Bundle extras;

    LevelButtonClickListener(Fases owner, int faseNumber, Bundle extras) {
        this.owner = owner;
        this.faseNumber = faseNumber;
        this.extras = extras;
    }

    @Override
    public void onClick(View view) {
        owner.numeroFase = faseNumber;
        owner.nivelFase = extras.getInt("nivel");

        if (!owner.isPremium && owner.sp.getInt("vidas", 4) <= 0) {

            owner.sinVidas = new Dialog(owner);
            owner.sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
            owner.sinVidas.setContentView(R.layout.sin_vidas);
            owner.cargarVidas = owner.sinVidas.getWindow().findViewById(R.id.cargar_vidas);

            Button noVidas = owner.sinVidas.getWindow().findViewById(R.id.salir_vidas);

            owner.noVidas = owner.sinVidas.getWindow().findViewById(R.id.novidas);
            owner.noVidasText = owner.sinVidas.getWindow().findViewById(R.id.novidas_text);
            owner.cuentaTiempo = owner.sinVidas.getWindow().findViewById(R.id.contador);

            owner.cargarVidas.setBackgroundResource(R.drawable.boton1);
            noVidas.setBackgroundResource(R.drawable.boton1);

            owner.cargarVidas.setOnClickListener(new RewardAdClickListener(this));

            noVidas.setOnClickListener(new DismissLivesClickListener(this));

            // Not cancelable, so the dialog closes only through one of its two buttons.
            owner.sinVidas.setCancelable(false);
            owner.sinVidas.show();
        } else {
            if (!owner.isPremium) {

                final Calendar c = Calendar.getInstance();
                SharedPreferences.Editor ed = owner.sp.edit();
                // Sets the interval start back by the time already counted, so the countdown
                // resumes from the same point later.
                ed.putLong("tiempoPasado", c.getTimeInMillis() - (owner.tiempoEspera - owner.tiempoRestante));
                ed.putInt("vidas", owner.nVidas);
                ed.apply();
            }
            // Keeps Fases.onPause from pausing the music during the switch to Test.
            owner.paused = false;

            Intent level = new Intent(owner.getApplicationContext(), Test.class);
            level.putExtra("fase", faseNumber);
            level.putExtra("nivel", extras.getInt("nivel"));
            owner.finish();
            owner.startActivity(level);
        }
    }
}
