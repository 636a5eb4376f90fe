/*
 * Shows the splash layout with a light status bar, waits two seconds on a CountDownTimer, then
 * opens MainActivity and finishes so the splash does not stay behind it. onDestroy cancels that
 * timer so a destroyed instance never navigates.
 */
package com.gallevia.fisicatest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class Logo extends Activity{

    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logo);

        Window window = Logo.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#f5f5f5"));

        // The tick interval equals the total time, so the timer acts as a one-shot delay.
        timer = new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {}
            public void onFinish() {

                // Ir a la siguiente activity
                Intent inicio = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(inicio);
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates the splash with its own timer; the old one must not open the main
        // screen a second time.
        timer.cancel();
    }

    /**
     * Overrides key handling without calling the superclass, and consumes no key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
