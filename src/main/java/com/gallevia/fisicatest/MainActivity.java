/*
 * Runs the quiz's main menu. It shows lives that refill over time, sells an unlimited-lives
 * upgrade through mHelper, and signs in to Play Games to push a score and unlock achievements. It
 * also drives the PlayMusic service and opens the options, help, level and statistics screens.
 * Lives are kept in the "Settings" preferences as "vidas" and "tiempoPasado", the moment the
 * current 30-minute wait began; each exit path taken by a non-premium player writes both, and
 * contadorVidas reads them back on the next launch to credit the waits that passed meanwhile. The
 * running countdown shares nVidas, count and tiempoRestante with those exit paths, and onCreate
 * must assign sp and find the vidas and contador views before contadorVidas runs.
 */
package com.gallevia.fisicatest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.gallevia.fisicatest.util.IabHelper;
import com.gallevia.fisicatest.util.IabResult;
import com.gallevia.fisicatest.util.Inventory;
import com.gallevia.fisicatest.util.Purchase;

import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends Activity {

    private int puntos;
    private SharedPreferences sp;
    private ImageButton ranking, logros, sign;
    private static int RC_SIGN_IN = 9001;
    private boolean isPremium = false;
    /**
     * Thirty minutes in milliseconds (1,800,000). One life comes back per wait of this length, up
     * to a cap of four.
     */
    final int tiempoEspera = 30 * 60 * 1000;
    /**
     * Milliseconds left in the running countdown, updated on every tick. It starts at a full wait,
     * so if no countdown ever ran, the saved start time equals the moment of saving.
     */
    int tiempoRestante = tiempoEspera;
    /**
     * Current life count. contadorVidas clamps it to at most 4; the countdown's onFinish adds one
     * without a clamp and relies on its restart check to stop at 4.
     */
    int nVidas;
    /**
     * Latest countdown started. crearCuenta replaces it on every call, so cancel reaches the timer
     * that is currently ticking.
     */
    private CountDownTimer count;
    private TextView vidas, contador;
    private ImageView premium;
    private ImageButton comprar;
    // The game's music service
    private PlayMusic mServ;
    private Intent music;
    private AudioManager audio;

    private IabHelper mHelper;
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Product id looked up in the inventory and bought in the purchase flow;
     * mPurchaseFinishedListener ignores a finished purchase with any other id.
     */
    static final String SKU_PREMIUM = "vidas_infinitas";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    /**
     * Set by the sign-in button so that signInPlayGames runs the interactive flow and reports a
     * failure. Cleared after a success, and after a failure that it had started.
     */
    public boolean signTry = false;

    // Request codes for the leaderboard and achievements screens.
    private static final int RC_LEADERBOARD_UI = 9004;
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;

    /**
     * Credits the lives earned while the app was closed and starts the countdown for the next one.
     * Time elapsed since "tiempoPasado" is split into whole waits, one life each, and the leftover
     * sets the timer. Example: 1 life and 75 minutes (4,500,000 ms) elapsed is over two waits,
     * giving 3 lives and a timer of 1,800,000 - 4,500,000 % 1,800,000 = 900,000 ms, or 15 minutes.
     */
    protected void contadorVidas() {

        // Calculando vidas
        nVidas = sp.getInt("vidas", 4);
        long actual = Calendar.getInstance().getTimeInMillis();
        // With no stored time the default is now, so elapsed is 0 and a full 30-minute timer
        // starts.
        long anterior = sp.getLong("tiempoPasado", actual);

        // At 4 lives nothing is credited and no timer starts.
        if (nVidas < 4) {
            long transcurrido = actual - anterior;

            // More than four waits credits four lives and starts no timer; the clamp below trims
            // the sum. The branches use strict >, so exactly one wait (1,800,000 ms) falls to the
            // last branch and starts a 0 ms timer, whose onFinish adds that life at once.
            if (transcurrido > 4 * tiempoEspera) {
                nVidas += 4;
            } else if (transcurrido > 3 * tiempoEspera) {
                nVidas += 3;
                crearCuenta((int) (tiempoEspera - transcurrido % tiempoEspera));
            } else if (transcurrido > 2 * tiempoEspera) {
                nVidas += 2;
                crearCuenta((int) (tiempoEspera - transcurrido % tiempoEspera));
            } else if (transcurrido > tiempoEspera) {
                nVidas += 1;
                crearCuenta((int) (tiempoEspera - transcurrido % tiempoEspera));
            } else {
                crearCuenta((int) (tiempoEspera - transcurrido));
            }
        }

        // For example, 3 lives plus 4 credited gives 7, which becomes 4.
        if (nVidas > 4) {
            nVidas = 4;
        }
        // A full count needs no countdown, or its end would add a fifth life.
        if (nVidas == 4 && count != null) {
            count.cancel();
        }

        vidas.setText(String.valueOf(nVidas));

        // Saves the credited count. "tiempoPasado" is left untouched here and is rewritten only on
        // the paths that leave the activity.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vidas", nVidas);
        editor.apply();
    }

    /**
     * Starts a countdown of espera ms that shows the time left as minutes and seconds and adds one
     * life when it ends. It chains further full 30-minute countdowns until there are 4 lives. The
     * new timer replaces count.
     */
    protected void crearCuenta(int espera) {

        count = new CountDownTimer(espera, 1000) {
            public void onTick(long millisUntilFinished) {

                // Kept so that the exit paths can work out when the current wait began.
                tiempoRestante = (int) millisUntilFinished;
                // Example: 125,000 ms left gives 2 minutes and (125,000 % 60,000) / 1000 = 5
                // seconds, shown as "02m 05s".
                long minutos = millisUntilFinished / (1000 * 60);
                contador.setText(String.format("%02d", minutos) + "m " +
                        String.format("%02d", (millisUntilFinished % (1000 * 60) / 1000)) + "s");
            }

            public void onFinish() {
                // The new life is saved at once, so it is kept even if no exit path runs
                // afterwards.
                nVidas++;
                vidas.setText(String.valueOf(nVidas));

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();

                Animation pulsar = AnimationUtils.loadAnimation(MainActivity.this, R.anim.pulso);
                pulsar.setRepeatCount(0);
                pulsar.reset();
                vidas.startAnimation(pulsar);

                // Reads the count back from the label just set to nVidas. Below 4, another full
                // wait begins; otherwise the countdown label is cleared and no timer remains.
                if (Integer.parseInt(vidas.getText().toString()) < 4) {
                    crearCuenta(tiempoEspera);
                } else {
                    contador.setText("");
                }
            }
        }.start();
    }

    /**
     * Keeps mServ pointing at the bound music service while it is connected and clears it on
     * disconnect. For that reason the music calls in onPause, onResume and the exit button check
     * mServ for null.
     */
    private ServiceConnection Scon = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((PlayMusic.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if needed. The flag records that a bind was requested,
     * so doUnBindService unbinds only after this has run.
     */
    void doBindService() {
        bindService(new Intent(this, PlayMusic.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Guarded by mIsBound because unbindService throws IllegalArgumentException for a connection
     * that is not registered. The flag also makes a second call harmless, as when the back-exit
     * button is followed by onDestroy.
     */
    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Only RC_REQUEST, the purchase flow, is looked at. Results from the leaderboard and
     * achievement screens arrive with other codes and go nowhere, not even to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {// Pass on the activity result to the helper for handling
        // If not handled, return
        if (requestCode == RC_REQUEST) {
            if (mHelper == null)
                return;
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs when the buy button's inventory query ends. A failed query only shows a toast.
     * Otherwise a dialog that back presses cannot cancel either restores premium for an owner or
     * offers the purchase.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                Toast.makeText(MainActivity.this, R.string.error_compras, Toast.LENGTH_SHORT).show();
            }else {
                final AlertDialog.Builder dialog2 = new AlertDialog.Builder(MainActivity.this);
                dialog2.setTitle("Física Test PREMIUM");
                dialog2.setIcon(R.drawable.like_premium);

                // The inventory already holds the purchase, so OK switches this device to premium
                // without buying again.
                if (inventory.hasPurchase(SKU_PREMIUM)) {
                    dialog2.setMessage(R.string.ya_comprado);
                    dialog2.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Switches to premium: the countdown stops, lives are set to 4, and
                            // "premium" is saved so that onCreate takes the premium path on later
                            // launches.
                            isPremium = true;
                            contador.setText("");
                            if (count != null) {
                                count.cancel();
                            }
                            nVidas = 4;
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putBoolean("premium", true);
                            editor.putInt("vidas", nVidas);
                            editor.apply();

                            // Vidas
                            final Animation desaparecer = AnimationUtils.loadAnimation(MainActivity.this, R.anim.decrecer);
                            desaparecer.reset();
                            vidas.startAnimation(desaparecer);

                            final Animation aparecer = AnimationUtils.loadAnimation(MainActivity.this, R.anim.crecer);
                            aparecer.reset();
                            aparecer.setStartOffset(700);
                            vidas.setText("");
                            vidas.setBackgroundResource(R.drawable.like_premium);
                            vidas.startAnimation(aparecer);
                            premium.setVisibility(View.VISIBLE);
                            premium.startAnimation(aparecer);
                            comprar.setVisibility(View.INVISIBLE); // Desactiva el botón de comprar premium
                        }
                    });
                }else {
                    dialog2.setMessage(R.string.descripción_premium);
                    dialog2.setPositiveButton(R.string.obtener_premium, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // RC_REQUEST routes the store's result back through onActivityResult
                            // to mHelper, and mPurchaseFinishedListener is passed to receive the
                            // outcome.
                            mHelper.launchPurchaseFlow(MainActivity.this, MainActivity.SKU_PREMIUM, RC_REQUEST,
                                    mPurchaseFinishedListener, base64EncodedPublicKey);
                        }
                    });

                    dialog2.setNegativeButton(MainActivity.this.getString(R.string.boton_cancelar), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }

                AlertDialog alert = dialog2.create();
                alert.setCancelable(false);
                alert.show();
            }
        }
    };

    /**
     * Handles the end of a purchase. A failure shows the result after the error text and changes
     * nothing. A finished purchase of SKU_PREMIUM applies the same premium switch as the
     * owned-already dialog.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.error_comprando) + result, Toast.LENGTH_LONG).show();
                return;
            } else if (purchase.getSku().equals(SKU_PREMIUM)) {
                Toast.makeText(MainActivity.this, R.string.gracias_premium, Toast.LENGTH_LONG).show();
                // Set before anything else, so every exit path stops writing lives timing for the
                // rest of this session.
                isPremium = true;

                SharedPreferences.Editor editor = sp.edit();
                contador.setText("");
                if (count != null) {
                    count.cancel();
                }
                nVidas = 4;
                editor.putBoolean("premium", true);
                editor.putInt("vidas", nVidas);
                editor.apply();

                Animation desaparecer = AnimationUtils.loadAnimation(MainActivity.this, R.anim.decrecer);
                desaparecer.reset();
                vidas.startAnimation(desaparecer);

                Animation aparecer = AnimationUtils.loadAnimation(MainActivity.this, R.anim.crecer);
                aparecer.reset();
                aparecer.setStartOffset(700);
                vidas.setText("");
                vidas.setBackgroundResource(R.drawable.like_premium);
                vidas.startAnimation(aparecer);
                premium.setVisibility(View.VISIBLE);
                premium.startAnimation(aparecer);
                comprar.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Cleared just before leaving for Niveles or Estadisticas, which makes onPause skip pausing
     * the music. It is never set back to true in this class.
     */
    private boolean paused = true;
    private boolean mIsBound = false;

    // Muestra la ventana de salida al pulsar back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent evento) {

        // Back never closes the activity directly; it opens a confirmation whose exit button stops
        // the music, saves lives timing for a non-premium player, stops and unbinds the service,
        // then finishes. Volume keys change the music stream and show the system slider. Any other
        // key returns false, reporting it unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                AlertDialog.Builder confirmar = new AlertDialog.Builder(this);
                confirmar.setCustomTitle(getLayoutInflater().inflate(R.layout.titulo_dialogo, null));
                confirmar.setMessage(R.string.seguro);
                confirmar.setPositiveButton(R.string.boton_salir, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mServ != null) {
                            mServ.stopMusic();
                        }
                        if (!isPremium) {
                            // Stops the countdown so that it no longer ticks or changes nVidas
                            // after the exit.
                            if (count != null) {
                                count.cancel();
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            Calendar tiempoPasado = Calendar.getInstance();
                            // Stores the start of the current wait: now minus the part already
                            // waited. Example: 10 minutes left (600,000 ms) means 1,200,000 ms
                            // have passed, so the saved time is 20 minutes ago. Fifteen minutes
                            // after the exit, contadorVidas sees 35 minutes, credits one life and
                            // starts a 25-minute timer.
                            editor.putLong("tiempoPasado", tiempoPasado.getTimeInMillis() - (tiempoEspera - tiempoRestante));
                            editor.putInt("vidas", nVidas);
                            editor.apply();
                        }
                        stopService(music);
                        doUnBindService();
                        finish();
                    }
                });
                confirmar.setNeutralButton(R.string.boton_volver, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = confirmar.create();
                alert.show();

                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }

        return false;
    }

    /**
     * Pauses only while paused is true, the service is connected and "musica" is on; onResume
     * mirrors this condition to resume. Leaving for Niveles or Estadisticas therefore does not
     * pause the music here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (paused && mServ != null && sp.getBoolean("musica", true) == true) {
            mServ.pauseMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused && mServ != null && sp.getBoolean("musica", true) == true) {
            mServ.resumeMusic();
        }
    }

    /**
     * Also reached after finish() from the exit button and the navigation clicks, so it repeats
     * their stop, unbind and save. The mIsBound guard keeps the second unbind from throwing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopService(music);
        doUnBindService();

        // A RuntimeException from dispose is caught so that the lives save below still runs.
        try {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        } catch (RuntimeException e) {
        }

        // Nothing is saved for a premium player, since premium skips the lives count entirely.
        if (!isPremium) {
            if (count != null) {
                count.cancel();
            }
            Calendar tiempoPasado = Calendar.getInstance();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("tiempoPasado", tiempoPasado.getTimeInMillis() - (tiempoEspera - tiempoRestante));
            editor.putInt("vidas", nVidas);
            editor.apply();
        }
    }

    /**
     * Pushes local progress to Play Games after a successful sign-in. It sends a score built from
     * answer counts and unlocks each achievement whose condition holds in the preferences. Per
     * level, the score is right answers times a weight minus wrong answers times a penalty, where
     * wrong is total minus right.
     */
    public void saveOnPlayGames() {

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("primeraCon", false);
        editor.apply();

        // Example: 10 of 12 right at beginner gives 10 - 2 = 8, 5 of 8 at medium gives 10 - 3 = 7,
        // and 2 of 4 at advanced gives 6 - 2*2 = 2, for a total of 17.
        puntos = (sp.getInt("bienPrin", 0) - (sp.getInt("totPrin", 0) - sp.getInt("bienPrin", 0))) +
                 (sp.getInt("bienMed", 0) * 2 - (sp.getInt("totMed", 0) - sp.getInt("bienMed", 0))) +
        (sp.getInt("bienAvan", 0) * 3 - (sp.getInt("totAvan", 0) - sp.getInt("bienAvan", 0)) * 2);

        // Negative scores clamp to 0. For example, only 1 of 5 right at beginner gives 1 - 4 = -3,
        // which becomes 0.
        if(puntos < 0)   puntos = 0;

        // The player's stored leaderboard score is read asynchronously, and the score is submitted
        // only in its success callback. The achievement unlocks below are issued without waiting
        // for that read.
        PlayGames.getLeaderboardsClient(MainActivity.this)
                .loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_points), 2, 0)
                .addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
                    public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {

                        if(leaderboardScoreAnnotatedData != null){

                            LeaderboardScore leaderboardScore = leaderboardScoreAnnotatedData.get();

                            if(leaderboardScore != null){

                                int puntosAntiguos = (int) leaderboardScore.getRawScore();

                                // A remote score above the local points is stored as
                                // "puntosAntiguos", but only while that key is missing or 0, and
                                // it is added to every later submission. Example: local 17 and
                                // remote 40 with nothing stored saves 40 and submits 57. Later,
                                // with local 20, the remote 57 is ignored because 40 is already
                                // stored, and 60 is submitted.
                                if (puntosAntiguos > puntos) { // Si los puntos antiguos son mayores a los base (local)
                                    if(!sp.contains("puntosAntiguos") || sp.getInt("puntosAntiguos", 0) == 0){
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("puntosAntiguos", puntosAntiguos);
                                        editor.apply();
                                    }
                                }
                            }
                        }

                        // Submitted even when no score could be read, using whatever
                        // "puntosAntiguos" holds (default 0).
                        PlayGames.getLeaderboardsClient(MainActivity.this)
                             .submitScore(getString(R.string.leaderboard_points), puntos + sp.getInt("puntosAntiguos", 0));
                    }
                });

        // Logros
        if (sp.getInt("faseActual", 1) == 21) {
            // A level's achievement unlocks when its current phase is one past the last one: 21
            // for the two 20-phase levels, 11 for the 10-phase level. These checks run on every
            // call, so an achievement that is already unlocked is requested again.
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_nivel_principiante));
        }
        if (sp.getInt("faseActualB", 1) == 21) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_nivel_medio));
        }
        if (sp.getInt("faseActualC", 1) == 11) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_nivel_avanzado));
        }

        // Master achievements need every phase of a level stored as 3. A single phase below 3, or
        // a missing phase (default 0), keeps the flag false. Beginner and medium check 20 phases
        // each; advanced checks 10.
        boolean maestroP = true;
        for (int i = 1; i <= 20; i++) {
            String fase = "fase" + i;
            if (sp.getInt(fase, 0) != 3) {
                maestroP = false;
            }
        }
        boolean maestroM = true;
        for (int i = 1; i <= 20; i++) {
            String faseB = "faseB" + i;
            if (sp.getInt(faseB, 0) != 3) {
                maestroM = false;
            }
        }
        boolean maestroA = true;
        for (int i = 1; i <= 10; i++) {
            String faseC = "faseC" + i;
            if (sp.getInt(faseC, 0) != 3) {
                maestroA = false;
            }
        }

        if (maestroP) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_maestro_principiante));
        }
        if (maestroM) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_maestro_medio));
        }
        if (maestroA) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_maestro_avanzado));
        }

        // Challenge achievements need the stored challenge value to be exactly 100.
        if (sp.getInt("retoA", 0) == 100) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_reto_principiante));
        }
        if (sp.getInt("retoB", 0) == 100) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_reto_medio));
        }
        if (sp.getInt("retoC", 0) == 100) {
            PlayGames.getAchievementsClient(MainActivity.this).unlock(getString(R.string.achievement_reto_avanzado));
        }
    }


    /**
     * Initializes the SDK and checks authentication, or runs interactive sign-in when signTry is
     * set; the sign button stays hidden meanwhile. On success it syncs through saveOnPlayGames and
     * shows ranking and logros 2 seconds later. Otherwise it shows the sign button again after 2
     * seconds.
     */
    public void signInPlayGames(){

        sign.setVisibility(View.INVISIBLE);
        PlayGamesSdk.initialize(MainActivity.this);

        // A tap on the button (signTry) starts the sign-in flow; the check at launch only asks.
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(MainActivity.this);
        (signTry ? signInClient.signIn() : signInClient.isAuthenticated())
                .addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
                    public void onComplete(Task<AuthenticationResult> task) {

                        // A failed task counts as not signed in, so getResult is never called on
                        // it and errors lead to the sign button.
                        boolean isAuthenticated = false;

                        if (task.isSuccessful()) {
                            isAuthenticated =
                                    (task.getResult()).isAuthenticated();
                        }

                        if (isAuthenticated) {

                            signTry = false;
                            saveOnPlayGames();

                            // A one-shot 2-second timer. The tick interval equals the duration, so
                            // all of the work happens in onFinish.
                            new CountDownTimer(2000, 2000) {
                                public void onTick(long millisUntilFinished) {
                                    // No se usará
                                }

                                public void onFinish() {

                                    sign.setVisibility(View.INVISIBLE);
                                    ranking.setVisibility(View.VISIBLE);
                                    logros.setVisibility(View.VISIBLE);
                                }
                            }.start();

                        } else {

                            // Oculta los botones de Play Games y muestra el de inicio de sesión

                            if(signTry){
                                // Only a tap-started attempt reports failure; the silent check at
                                // launch stays quiet.
                                Toast.makeText(MainActivity.this, "Sign-in to Play Games failed", Toast.LENGTH_SHORT).show();
                                signTry = false;
                            }

                            new CountDownTimer(2000, 2000) {
                                public void onTick(long millisUntilFinished) {
                                    // No se usará
                                }

                                public void onFinish() {

                                    ranking.setVisibility(View.INVISIBLE);
                                    logros.setVisibility(View.INVISIBLE);
                                    sign.setVisibility(View.VISIBLE);
                                }
                            }.start();

                        }
                    }
         });
    }


    /**
     * Builds the menu in this order: status bar styling, view lookups, size scaling on low-density
     * screens, the premium badge or the lives count, billing setup, music, button handlers,
     * localized artwork and entry animations. sp is assigned before signInPlayGames and
     * contadorVidas read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Window window = getWindow();
        // Drawing the system bar background with the translucent flag cleared lets
        // setStatusBarColor take effect. The light-status-bar flag then switches the status icons
        // to dark.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        sign = findViewById(R.id.sign_in_button);
        ranking = findViewById(R.id.ranking);
        logros = findViewById(R.id.logros);

        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        signInPlayGames();

        premium = findViewById(R.id.es_premium);
        comprar = findViewById(R.id.comprar);
        vidas = findViewById(R.id.vidas);

        ImageView atomo = findViewById(R.id.atomo);
        contador = findViewById(R.id.contador);
        Button fases = findViewById(R.id.fases);
        Button reto = findViewById(R.id.reto);

        // On screens of density 1.5 or less, the logo, premium badge and buttons shrink. At 1.0 or
        // less fixed factors are used. In between, the factor follows density: 1.5 gives 0.8 for
        // atomo and premium and 0.9 for reto and fases, while 1.33 gives 0.63 and 0.73.
        if (getResources().getDisplayMetrics().density <= 1.5) {
            if (getResources().getDisplayMetrics().density <= 1.0) {
                escalar(atomo, 0.6);
                escalar(reto, 0.8);
                escalar(fases, 0.8);
                escalar(premium, 0.6);
            }else {
                escalar(atomo, (getResources().getDisplayMetrics().density - 0.7));
                escalar(premium, (getResources().getDisplayMetrics().density - 0.7));
                escalar(reto, (getResources().getDisplayMetrics().density - 0.6));
                escalar(fases, (getResources().getDisplayMetrics().density - 0.6));
            }
        }

        // A premium player skips the lives count and timer, and the badge replaces the number.
        isPremium = sp.getBoolean("premium", false);

        if (isPremium) {
            comprar.setVisibility(View.INVISIBLE);

            vidas.setText(""); // Queda más claro el like premium2 de fondo
            vidas.setBackgroundResource(R.drawable.like_premium);
            Animation aparecer = AnimationUtils.loadAnimation(this, R.anim.crecer);
            aparecer.reset();
            premium.setVisibility(View.VISIBLE);
            premium.startAnimation(aparecer);
        }else {
            // Shown right away. contadorVidas then reads the count again, credits elapsed waits
            // and updates the label.
            nVidas = sp.getInt("vidas", 4);
            vidas.setText(String.valueOf(nVidas));
            contadorVidas();
        }

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // El inventario se consulta al pulsar el botón de comprar
            }
        });

        // Música
        music = new Intent(this, PlayMusic.class);
        // Music is bound and started only when "musica" is on (default true). With it off, mServ
        // stays null until the options checkbox binds the service.
        if (sp.getBoolean("musica", true) == true) {
            doBindService();
            startService(music);
        }

        // Audio
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Botones

        ImageButton opciones = findViewById(R.id.opciones);
        ImageButton help = findViewById(R.id.help);

        // The inventory is queried on every tap, and the result goes to mGotInventoryListener.
        comprar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });

        sign.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Marks the attempt as started by the user, so signInPlayGames runs the
                // interactive flow.
                signTry = true;

                signInPlayGames();
            }
        });

        // The leaderboard and achievement screens open only when Play Games returns their intents;
        // a failed request shows nothing.
        ranking.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                PlayGames.getLeaderboardsClient(MainActivity.this)
                        .getLeaderboardIntent(getString(R.string.leaderboard_points))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        });
            }
        });

        logros.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                PlayGames.getAchievementsClient(MainActivity.this).getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
            }
        });

        // Compares the language name as shown in the default locale, so only a Spanish locale,
        // whose name reads "español", picks the Spanish logo and buy button.
        if (Locale.getDefault().getDisplayLanguage().toLowerCase().equals("español")) {
            atomo.setBackgroundResource(R.drawable.logo);
            comprar.setBackgroundResource(R.drawable.boton_premium_es);
        } else {
            atomo.setBackgroundResource(R.drawable.logo_en);
            comprar.setBackgroundResource(R.drawable.boton_premium);
        }

        Animation aparecer = AnimationUtils.loadAnimation(this, R.anim.aparecer);
        aparecer.reset();

        Animation crecer = AnimationUtils.loadAnimation(this, R.anim.crecer);
        crecer.reset();

        final Animation decrece = AnimationUtils.loadAnimation(this, R.anim.decrece);
        decrece.setRepeatCount(Animation.INFINITE);
        decrece.reset();

        atomo.startAnimation(crecer);
        // The buy button's background must be a StateListDrawable whose current state is an
        // AnimationDrawable, or these casts throw ClassCastException. start begins the frame
        // animation.
        StateListDrawable sld = (StateListDrawable) comprar.getBackground();

        // Animación del botón de comprar
        AnimationDrawable frameAnimation = (AnimationDrawable) sld.getCurrent();
        frameAnimation.start();

        fases.startAnimation(aparecer);
        reto.startAnimation(aparecer);
        vidas.startAnimation(aparecer);
        contador.startAnimation(aparecer);
        opciones.startAnimation(aparecer);
        help.startAnimation(aparecer);
        // The buy button is hidden for premium, so it is not animated in.
        if (!isPremium) comprar.startAnimation(aparecer);

        reto.setEnabled(true);

        // Saves lives timing for a non-premium player, then replaces this activity with Niveles
        // with "reto" set to false. paused is cleared first so that onPause leaves the music
        // alone.
        fases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (!isPremium) {
                    if (count != null) {
                        count.cancel();
                    }
                    Calendar tiempoPasado = Calendar.getInstance();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("tiempoPasado", tiempoPasado.getTimeInMillis() - (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                }

                paused = false;
                final Intent n = new Intent(getApplicationContext(), Niveles.class);
                n.putExtra("reto", false);
                finish();
                startActivity(n);
            }
        });

        // Same hand-off to Niveles as fases, with "reto" set to true. The countdown is not
        // cancelled here before the save.
        reto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if (!isPremium) {
                    Calendar tiempoPasado = Calendar.getInstance();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("tiempoPasado", tiempoPasado.getTimeInMillis() - (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                }

                paused = false;
                final Intent n = new Intent(getApplicationContext(), Niveles.class);
                n.putExtra("reto", true);
                finish();
                startActivity(n);
            }
        });

        opciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Options dialog. Each checkbox starts from its preference (default true) and
                // saves when changed.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.opciones);

                CheckBox musica = dialog.getWindow().findViewById(R.id.musica);
                CheckBox sonido = dialog.getWindow().findViewById(R.id.sonido);
                CheckBox mostrarCorrecta = dialog.getWindow().findViewById(R.id.mostrar_correcta);
                Button volver = dialog.getWindow().findViewById(R.id.ops_volver);
                final TextView borrar = dialog.getWindow().findViewById(R.id.borrar);
                final TextView estad = dialog.getWindow().findViewById(R.id.estad);
                ImageView barra = dialog.getWindow().findViewById(R.id.ops_barra);

                musica.setChecked(sp.getBoolean("musica", true));
                sonido.setChecked(sp.getBoolean("sonido", true));
                mostrarCorrecta.setChecked(sp.getBoolean("mostrarCorrecta", true));

                musica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // Unchecking pauses the service through mServ. Checking binds and starts
                        // the service, as onCreate does when the preference is on.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("musica", b);

                        // Para la música ya reproduciéndose
                        if (b == false) {
                            mServ.pauseMusic();
                        } else if (b == true) {
                            doBindService();
                            startService(music);
                        }

                        editor.apply();
                    }
                });

                sonido.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("sonido", b);
                        editor.apply();
                    }
                });

                mostrarCorrecta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("mostrarCorrecta", b);
                        editor.apply();
                    }
                });

                // estad's original background is captured once and used by both rows to restore
                // themselves after the press highlight, so after a press borrar also shows estad's
                // background.
                final Drawable background = estad.getBackground();
                // Highlights on press and restores on release. Returning false passes the touch
                // on, so the click listener still fires.
                borrar.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            borrar.setBackgroundColor(Color.parseColor("#03a9f4"));
                        }
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            borrar.setBackground(background);
                        }
                        return false;
                    }
                });

                borrar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        AlertDialog.Builder confirmar = new AlertDialog.Builder(MainActivity.this);
                        confirmar.setTitle(R.string.borrar_progreso);
                        confirmar.setMessage(R.string.se_borrara);

                        confirmar.setPositiveButton(R.string.boton_borrar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Resets phase progress and challenge values: the current phases
                                // go back to 1, the keys fase, faseB and faseC 1 to 20 are set to
                                // 0, and the challenges are set to 0. Answer counts such as
                                // "bienPrin" and "puntosAntiguos" are left as they are, so the
                                // computed score does not change.
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("faseActual", 1);
                                editor.putInt("faseActualB", 1);
                                editor.putInt("faseActualC", 1);
                                // inicio para sharedpreferences
                                for (int i = 1; i <= 20; i++) {
                                    String fase = "fase" + i;
                                    String faseB = "faseB" + i;
                                    String faseC = "faseC" + i;
                                    editor.putInt(fase, 0);
                                    editor.putInt(faseB, 0);
                                    editor.putInt(faseC, 0);
                                }

                                editor.putInt("retoA", 0);
                                editor.putInt("retoB", 0);
                                editor.putInt("retoC", 0);

                                editor.apply();

                                Toast.makeText(MainActivity.this, R.string.progreso_borrado, Toast.LENGTH_SHORT).show();
                            }
                        });

                        confirmar.setNeutralButton(R.string.boton_cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                        AlertDialog alert = confirmar.create();
                        alert.setCancelable(false);
                        alert.show();
                    }
                });

                estad.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            estad.setBackgroundColor(Color.parseColor("#03a9f4"));
                        }
                        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
                            estad.setBackground(background);
                        }
                        return false;
                    }
                });

                estad.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        // Salir a las estadísticas
                        paused = false;
                        // Saves lives timing for a non-premium player before this activity is
                        // replaced by Estadisticas.
                        if(!isPremium) {
                            Calendar tiempoPasado = Calendar.getInstance();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("tiempoPasado", tiempoPasado.getTimeInMillis() - (tiempoEspera - tiempoRestante));
                            editor.putInt("vidas", nVidas);
                            editor.apply();
                        }

                        final Intent n = new Intent(MainActivity.this, Estadisticas.class);
                        finish();
                        startActivity(n);
                        dialog.dismiss();
                    }
                });

                volver.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                        // onResume is called directly after the options dialog closes, so the
                        // music resumes if the onResume conditions hold.
                        onResume();
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Help dialog. Taps outside it do not close it; its button dismisses it.
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.ayuda);

                Button volver = dialog.getWindow().findViewById(R.id.ayuda_volver);
                ImageView barra = dialog.getWindow().findViewById(R.id.ayuda_barra);

                volver.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });

        // After one second the logo switches from its entry grow animation to decrece, which
        // repeats without end.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                atomo.startAnimation(decrece);
            }
        }.start();
    }

    /**
     * Scales a view's layout size in place. Because int *= double truncates, a 55 px height at 0.9
     * becomes 49. setLayoutParams reapplies the params so that the layout updates.
     */
    protected void escalar(View view, double scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height *= scale;
        params.width *= scale;

        view.setLayoutParams(params);
    }
}
