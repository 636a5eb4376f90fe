/*
 * Runs one timed quiz challenge for the level passed in the intent extra "nivel". It loads every
 * question, its four options and its answer letter from string resources, asks questions in random
 * order without repeats, shuffles the options onto four buttons and gives 25 seconds per question.
 * The run ends after the first failure (a wrong answer or a timeout) or after 100 correct answers,
 * and the best score per level is stored in the "Settings" preferences. Non-premium players spend
 * lives, held in "vidas" up to 4, which regrow one per 30 minutes measured from the saved moment
 * "tiempoPasado"; on the last life a rewarded Unity ad can restore one. The flags pausado, paused,
 * dialogoVidas and trasAnuncio are shared between the lifecycle callbacks, the dialogs and the
 * timers, and they decide whether leaving the screen pauses the question, stops the music or
 * restarts the activity.
 */
package com.gallevia.fisicatest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * The Unity initialization callbacks and all the ActivityLifecycleCallbacks methods have empty
 * bodies, so the activity's behaviour comes from the Activity overrides and the listeners built
 * inside its methods.
 */
public class  Reto extends Activity implements IUnityAdsInitializationListener, Application.ActivityLifecycleCallbacks {

    /**
     * Index from 0 to 3 of the button that shows the right answer after the shuffle;
     * plantearPregunta sets it and comprobar compares the tapped index with it.
     */
    private int correcta;
    private Button[] botones;
    private TextView enunciado;
    private LinearLayout contenedorVidas;
    /**
     * Three views looked up in onCreate and then removed from the lives container at once, so the
     * challenge screen shows none of them.
     */
    private ImageView[] estrellas;
    private ProgressBar progressBar;
    /**
     * Sound players are created fresh for each event, released at the start of the next question
     * and released again in onDestroy.
     */
    private MediaPlayer correcto, incorrecto, alarma, conseguido;
    /**
     * Question number from 1 to numPreg as drawn at random; the arrays are 0-based, so each lookup
     * subtracts one.
     */
    private int numPregunta;
    /**
     * Length of one life's regrowth period, used in every piece of lives arithmetic: the multiples
     * in contadorVidas, the countdown length in crearCuenta and the backdating wherever
     * "tiempoPasado" is written.
     */
    final int tiempoEspera = 1800000; //1800000 millis = 30 min
    /**
     * Milliseconds left before the next life, refreshed on each tick of count. Saving
     * "tiempoPasado" as now minus (tiempoEspera - tiempoRestante) backdates the period start: with
     * 600000 left, 1200000 have passed, so the stored moment is 20 minutes ago and contadorVidas
     * later resumes with 10 minutes to go.
     */
    int tiempoRestante = tiempoEspera;
    Button cargarVidas;
    Button salirVidas;
    private TextView vidas;
    /**
     * sinVidas is the lives dialog opened by the retry button of the result screen; sinVidas2 is
     * the one onResume shows after a watched ad. The tick handler of count only writes into
     * whichever of them is showing.
     */
    Dialog sinVidas, sinVidas2;
    /**
     * In-memory life count, kept in step with the "vidas" preference by the many writes that
     * follow each change.
     */
    int nVidas;
    /**
     * Regrowth countdown for the next life; crearCuenta replaces it, and it is canceled once lives
     * reach 4 or the activity is destroyed.
     */
    CountDownTimer count;
    /**
     * Chain of one-second countdowns that animate a life being spent before the activity restarts;
     * onPause cancels it while dialogoVidas is set.
     */
    CountDownTimer timer;
    TextView noVidas, noVidasText;
    TextView tiempoParaVida, tiempoParaVida2;
    /**
     * Set just before a rewarded ad is loaded. The ad runs over this activity, so the onResume
     * that follows treats the flag as a watched ad and grants a life; the load, show and skip
     * failures clear it first.
     */
    private boolean trasAnuncio = false;
    /**
     * True while the lives dialog is running its spend animation; onPause then stops the timer and
     * onResume restarts the activity, so a background trip ends the animation at the same place it
     * would have reached.
     */
    private boolean dialogoVidas = false;
    /**
     * Read once from the "premium" preference in onCreate; premium players have no lives, no
     * regrowth timer and no ads.
     */
    private boolean isPremium = false;
    /**
     * Controls whether onPause and onResume pause and resume the music service; every deliberate
     * navigation away sets it false just before finish so the music is left alone during that
     * transition.
     */
    private boolean paused = true;

    /**
     * True whenever no question clock should be running (after an answer, on timeout, while a
     * dialog is up); back and onPause only open the exit dialog when it is false.
     */
    private boolean pausado;
    /**
     * Number of questions answered correctly in this run, also shown as the percentage, since 100
     * correct answers is 100%.
     */
    private int contador;
    /**
     * Failures in this run; the result screen opens once it reaches 1.
     */
    private int fallos ;
    private Bundle bundle;
    /**
     * Question numbers already asked in this run, so plantearPregunta can redraw until it finds a
     * new one.
     */
    private ArrayList resueltas;
    private final int numMax = 100;
    /**
     * Count of questions available for the level and upper bound of the random draw; onCreate
     * lowers it to 100 for level 2 before any question is loaded.
     */
    private int numPreg = 200;
    private String[] preguntas;
    private String[][] opciones;
    private String[] respuestas;
    /**
     * Per-question countdown that drives the progress bar and, on finishing, treats the question
     * as a timeout.
     */
    private CountDownTimer cuenta;
    /**
     * The "Settings" preferences that hold lives, the regrowth moment, sound and music switches,
     * statistics and best scores.
     */
    private SharedPreferences sp;

    private boolean mIsBound = false;
    private PlayMusic mServ;
    /**
     * Binding to the PlayMusic service; mServ stays null until the connection arrives and becomes
     * null again on disconnect, so each use of it checks for null.
     */
    private ServiceConnection Scon =new ServiceConnection(){

        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((PlayMusic.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };
    /**
     * Intent that both starts and stops the music service, kept so onDestroy can stop the same
     * service that onCreate started.
     */
    private Intent music;
    private AudioManager audio;



    /**
     * Runs before onCreate, so the arrays are sized for the 200-question maximum; a level with
     * numPreg of 100 fills only the first half.
     */
    public Reto(){
        pausado = false;
        contador = 0;
        fallos = 0;
        resueltas = new ArrayList(numMax);
        preguntas = new String[numPreg];
        opciones = new String[numPreg][4];
        respuestas = new String[numPreg];
    }

    /**
     * Builds resource names from the level letter and the 1-based index and reads them into the
     * arrays at index i - 1. For level 1 and i = 7 it reads "pB7" for the question, "rB7a" to
     * "rB7d" for the options and "B7" for the answer. It needs bundle and numPreg already set, so
     * onCreate calls it only after both.
     */
    public void cargarReto(){
        for (int i = 1; i <= numPreg; i++){
            String enunciado = "";
            String correcta = "";
            String[] opciones = new String[4];
            switch (bundle.getInt("nivel")){
                case 0:
                    enunciado = "pA" + i;
                    opciones[0] = "rA" + i + "a";
                    opciones[1] = "rA" + i + "b";
                    opciones[2] = "rA" + i + "c";
                    opciones[3] = "rA" + i + "d";
                    correcta = "A" + i;
                    break;
                case 1:
                    enunciado = "pB" + i;
                    opciones[0] = "rB" + i + "a";
                    opciones[1] = "rB" + i + "b";
                    opciones[2] = "rB" + i + "c";
                    opciones[3] = "rB" + i + "d";
                    correcta = "B" + i;
                    break;
                case 2:
                    enunciado = "pC" + i;
                    opciones[0] = "rC" + i + "a";
                    opciones[1] = "rC" + i + "b";
                    opciones[2] = "rC" + i + "c";
                    opciones[3] = "rC" + i + "d";
                    correcta = "C" + i;
                    break;
                default:
                    opciones[0] = "";
                    opciones[1] = "";
                    opciones[2] = "";
                    opciones[3] = "";
                    break;
            }
            // getIdentifier returns 0 when no resource of that name exists, and getString(0)
            // throws Resources.NotFoundException, so each index up to numPreg must have all six
            // strings for the level.
            int enunciadoStringId = getResources().getIdentifier(enunciado, "string", getPackageName());
            int[] opcString = {getResources().getIdentifier(opciones[0], "string", getPackageName()),
                    getResources().getIdentifier(opciones[1], "string", getPackageName()),
                    getResources().getIdentifier(opciones[2], "string", getPackageName()),
                    getResources().getIdentifier(opciones[3], "string", getPackageName())};
            int correctaStringId = getResources().getIdentifier(correcta, "string", getPackageName());
            preguntas[i - 1] = getString(enunciadoStringId);
            for(int j = 0; j <= 3; j++)
                this.opciones[i - 1][j] = getString(opcString[j]);
            // The answer string is not an option text: plantearPregunta reads only its first
            // character, a letter from 'a' to 'd', to locate the correct option.
            respuestas[i - 1] = getString(correctaStringId);
        }
    }

    /**
     * Empty on purpose: before loading an ad the code asks UnityAds.isInitialized instead of
     * tracking this callback.
     */
    @Override
    public void onInitializationComplete() { }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) { }

    // Interfaz de carga de recompensas
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {

        // The ad is shown as soon as it loads. The life comes from onResume, unless the ad fails
        // or is skipped.
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Si se carga correctamente, se muestra el anuncio
            UnityAds.show(Reto.this, "rewardedVideo", new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Si se produce un error, se registra en el log
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            // No ad, no life: onResume must not grant one, and the no-lives dialog comes back so
            // the player can try again or leave.
            trasAnuncio = false;
            // sinVidas is never null here, because the only ad load happens from a button of that
            // dialog after it has been created.
            Toast.makeText(Reto.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
            sinVidas.show();
        }
    };

    // Interfaz de recompensas
    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {

        // A COMPLETED state leaves trasAnuncio set, so the onResume that follows the ad grants the
        // life.
        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // A skipped ad grants no life; the no-lives dialog comes back.
            if (state != UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                trasAnuncio = false;
                sinVidas.show();
            }
        }

        // Handled like a failed load: the life is withheld, a short message appears and the lives
        // dialog returns.
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            trasAnuncio = false;
            Toast.makeText(Reto.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
            sinVidas.show();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }
    };

    /**
     * Adds one life for each full tiempoEspera passed since "tiempoPasado" and starts a countdown
     * for the rest of the current period. Example: 1 life and 2400000 ms elapsed is over one
     * period, so lives become 2 and the countdown is 1800000 - 600000 = 1200000 ms. With 2 lives
     * and 4500000 ms elapsed, lives become 4, and the countdown that was started is canceled again
     * below. Without a stored moment, the default of now gives zero elapsed and a full 30-minute
     * countdown.
     */
    protected void contadorVidas() {
        nVidas = sp.getInt("vidas", 4);

        long timeActual = Calendar.getInstance().getTimeInMillis();
        long timePasado = sp.getLong("tiempoPasado", timeActual);
        long quePasado = timeActual - timePasado;

        // The whole if-else chain is the single statement of this if, so at 4 lives or more no
        // countdown is created. Beyond four periods, four lives are added with no countdown, and
        // the clamp below keeps the total at 4.
        if(nVidas < 4)
            if(quePasado > 4 * tiempoEspera) //2 horas
                nVidas = nVidas + 4;
            else if(quePasado > 3 * tiempoEspera) { //1h 30min
                nVidas = nVidas + 3;
                crearCuenta((int) (tiempoEspera - (quePasado % tiempoEspera)));
            }else if(quePasado > 2 * tiempoEspera) { //1h
                nVidas = nVidas + 2;
                crearCuenta((int) (tiempoEspera - (quePasado % tiempoEspera)));
            }else if(quePasado > tiempoEspera) { //30min
                nVidas++;
                crearCuenta((int) (tiempoEspera - (quePasado % tiempoEspera)));
            } else
                crearCuenta((int) (tiempoEspera - quePasado));
        if(nVidas > 4)
            nVidas = 4;
        // A full count needs no countdown, or its end would add a fifth life.
        if(nVidas == 4 && count != null)
            count.cancel();
        // The corrected count is written back so the result screen and the other lives code read
        // the regrown total.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vidas", nVidas);
        editor.apply();
    }

    /**
     * Starts a one-second-tick countdown of tiempo ms for the next life and stores it in count.
     * Each tick records the time left and refreshes whichever lives dialog is open; the finish
     * adds a life, saves it and chains another full period while lives stay under 4.
     */
    protected void crearCuenta(int tiempo) {
        count = new CountDownTimer(tiempo, 1000) {
            public void onTick(long millisUntilFinished) {
                tiempoRestante =(int) millisUntilFinished;

                if(sinVidas != null && sinVidas.isShowing()) {
                    // Formats minutes and seconds with two digits each: 754000 ms shows as "12m
                    // 34s".
                    tiempoParaVida.setText(String.format("%02d", millisUntilFinished / 60000) + "m " + String.format("%02d", (millisUntilFinished % 60000) / 1000) + "s");
                }
                if(sinVidas2 != null && sinVidas2.isShowing()) {
                    tiempoParaVida2.setText(String.format("%02d", millisUntilFinished / 60000) + "m " + String.format("%02d", (millisUntilFinished % 60000) / 1000) + "s");
                }

            }
            public void onFinish() {
                // The life is saved right away so a crash or kill before onDestroy still keeps it.
                nVidas++;

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();

                Animation animationPulso = AnimationUtils.loadAnimation(Reto.this, R.anim.pulso);
                animationPulso.setRepeatCount(0);
                animationPulso.reset();

                vidas.setText(String.valueOf(nVidas));
                vidas.startAnimation(animationPulso);
                // When the lives dialog is open at the moment a life arrives, its ad button turns
                // into a plain retry that spends the new life with the same two-step animation as
                // the result screen.
                if (sinVidas != null && sinVidas.isShowing()) {
                    cargarVidas.setText(getString(R.string.reintentar));
                    cargarVidas.setCompoundDrawables(null, null, null, null);
                    noVidas.setText(String.valueOf((nVidas - 1)));
                    vidas.setText(String.valueOf((nVidas - 1)));
                    noVidas.startAnimation(animationPulso);
                    noVidasText.setText("");
                    cargarVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogoVidas = true;
                            noVidasText.setText("");
                            if (!isPremium) {
                                noVidas.setText(String.valueOf(nVidas));
                                noVidas.setTextColor(Color.WHITE);
                                noVidas.setTextSize(42);
                                noVidas.setBackgroundResource(R.drawable.like);
                            } else {
                                noVidas.setText("");
                                noVidas.setBackgroundResource(R.drawable.like_premium);
                            }
                            cargarVidas.setVisibility(View.INVISIBLE);
                            salirVidas.setVisibility(View.INVISIBLE);
                            noVidas.setHeight(100);
                            noVidas.setWidth(100);

                            // After one second the life is taken away and saved, and after one
                            // more second the activity restarts on the same level, so the player
                            // sees the counter drop before the new run begins.
                            timer = new CountDownTimer(1000, 1000) {
                                public void onTick(long millisUntilFinished) {}
                                public void onFinish() {
                                    if (!isPremium) {
                                        nVidas--;
                                        noVidas.setText(String.valueOf(nVidas));
                                        vidas.setText(String.valueOf(nVidas));
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("vidas", nVidas);
                                        editor.apply();

                                        timer = new CountDownTimer(1000, 1000) {
                                            public void onTick(long millisUntilFinished) {}
                                            public void onFinish() {
                                                Intent intent = new Intent(getApplicationContext(), Reto.class);
                                                intent.putExtra("nivel", bundle.getInt("nivel"));
                                                pausado = true;
                                                paused = false;
                                                Reto.this.finish();
                                                Reto.this.startActivity(intent);
                                            }
                                        }.start();
                                    } else {
                                        noVidas.setText("");
                                        Intent intent = new Intent(getApplicationContext(), Niveles.class);
                                        intent.putExtra("reto", true);
                                        pausado = true;
                                        paused = false;
                                        Reto.this.finish();
                                        Reto.this.startActivity(intent);
                                    }
                                }
                            }.start();
                        }
                    });
                }
                // Chains the next period until the cap; at 4 the countdown stops and the dialog's
                // time text is cleared.
                if (nVidas < 4)
                    crearCuenta(tiempoEspera);
                else {
                    if (count != null)
                        count.cancel();
                    if(sinVidas != null && sinVidas.isShowing()) {
                        tiempoParaVida.setText("");
                    }
                }
            }
        }.start();
    }

    /**
     * Starts the question clock for tiempo ms with a tick every intervalo ms. The bar gets millis
     * / 100, so a 25000 ms start sets it to 250, and pausar can resume from the bar alone:
     * progress 137 restarts the clock at 13700 ms.
     */
    public void cuentaAtras(int tiempo, int intervalo) {
            cuenta = new CountDownTimer(tiempo, intervalo) {
                public void onTick(long millisUntilFinished) {
                    int tiempo = (int) millisUntilFinished / 100;
                    progressBar.setProgress(tiempo);
                }

                public void onFinish() {
                    // All answers are locked so a late tap cannot also call comprobar on a
                    // question that has already timed out.
                    for (int i = 0; i < botones.length; i++)
                        botones[i].setEnabled(false);

                    progressBar.setProgress(0);

                    // Running out of time counts as a failure, the same as a wrong answer. As in
                    // comprobar, pausado stays true until the next question, so back and onPause
                    // do not open the exit dialog, whose "volver" would run the clock on from zero.
                    fallos++;
                    pausado = true;
                    // Non-cancelable dialog with a spinning clock; only its button moves the run
                    // on.
                    final Dialog dialogo = new Dialog(Reto.this);
                    dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogo.setContentView(R.layout.tiempo);
                    Button boton_aceptar = dialogo.getWindow().findViewById(R.id.tiempo_boton);
                    ImageView reloj = dialogo.getWindow().findViewById(R.id.reloj);
                    Animation animation = AnimationUtils.loadAnimation(Reto.this, R.anim.rotar);
                    animation.reset();
                    animation.setRepeatCount(Animation.INFINITE);
                    reloj.startAnimation(animation);
                    if (sp.getBoolean("sonido", true)) {
                        alarma = MediaPlayer.create(Reto.this, R.raw.alarmaclock);
                        alarma.start();
                    }
                    boton_aceptar.setBackgroundResource(R.drawable.boton_reto);
                    boton_aceptar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogo.cancel();
                            // Counting from zero, the first timeout makes fallos 1, so this opens
                            // the result screen with contador equal to the correct answers so far.
                            if (contador == 100 || fallos == 1)
                                terminar();
                            else {
                                contador++;
                                ((TextView) findViewById(R.id.pregunta)).setText(getString(R.string.reto) + ": " + String.valueOf(contador) + "%");
                                plantearPregunta(contador);
                            }
                        }
                    });
                    dialogo.setCancelable(false);
                    dialogo.show();

                }
            }.start();
    }

    /**
     * Stops the clock, marks the answer, updates statistics and shows a dialog whose button either
     * goes to the next question or ends the run. A right answer increments contador before
     * checking for 100; a wrong one checks first and never increments when it ends the run, so
     * contador is always the number of correct answers. Example: three right answers, then a wrong
     * one, ends with contador 3.
     */
    public void comprobar(int opcion){
        cuenta.cancel();
        // Blocks the exit dialog while the result dialog is up, and plantearPregunta clears the
        // flag with the next question.
        pausado = true;
        if(correcta == opcion){
            if(sp.getBoolean("mostrarCorrecta", true)) {
                // si es el correcto se pone en verde
                botones[opcion].setTextColor(Color.parseColor("#3dae42"));
            }

            SharedPreferences.Editor editor = sp.edit();
            // Per-level count of right answers, paired with the per-question totals written in
            // plantearPregunta.
            switch (bundle.getInt("nivel")) {
                case 0:
                    editor.putInt("bienPrin", sp.getInt("bienPrin", 0) + 1);
                    break;
                case 1:
                    editor.putInt("bienMed", sp.getInt("bienMed", 0) + 1);
                    break;
                case 2:
                    editor.putInt("bienAvan", sp.getInt("bienAvan", 0) + 1);
                    break;
            }
            editor.apply();
            if (sp.getBoolean("sonido", true)) {
                correcto = MediaPlayer.create(this, R.raw.correcto);
                correcto.start();
            }
            final Dialog dialogo = new Dialog(this);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setContentView(R.layout.correcto);
            Button boton_aceptar = dialogo.getWindow().findViewById(R.id.correcto_boton);
            boton_aceptar.setBackgroundResource(R.drawable.boton_reto);

            // Colocar el diálogo en la parte superior
            WindowManager.LayoutParams wmlp = dialogo.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            // Puts the dialog near the top, 320 pixels down, which leaves the colored buttons
            // visible below it.
            wmlp.y = 320;
            dialogo.getWindow().setAttributes(wmlp);


            boton_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();

                    contador++;
                    if (contador == 100)
                        terminar();
                    else {
                        ((TextView) findViewById(R.id.pregunta)).setText(getString(R.string.reto) + ": " + String.valueOf(contador) + "%");
                        plantearPregunta(contador);
                    }
                }
            });
            dialogo.setCancelable(false);
            dialogo.show();

        } else {
            if (sp.getBoolean("sonido", true)) {
                incorrecto = MediaPlayer.create(this, R.raw.fallo);
                incorrecto.start();
            }
            if(sp.getBoolean("mostrarCorrecta", true)) {
                // Si no es el correcto se pone la respuesta que se ha seleccionado en rojo
                botones[opcion].setTextColor(Color.RED);
                // y se pone el correcto en verde
                botones[correcta].setTextColor(Color.parseColor("#3dae42"));
            }

            fallos++;
            final Dialog dialogo = new Dialog(this);
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogo.setContentView(R.layout.incorrecto);
            Button boton_aceptar = dialogo.getWindow().findViewById(R.id.incorrecto_boton);
            boton_aceptar.setBackgroundResource(R.drawable.boton_reto);
            // Colocar el diálogo en la parte superior
            WindowManager.LayoutParams wmlp = dialogo.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            wmlp.y = 320;
            dialogo.getWindow().setAttributes(wmlp);

            boton_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogo.dismiss();

                    if (contador == 100 || fallos == 1)
                        terminar();
                    else {
                        contador++;
                        ((TextView) findViewById(R.id.pregunta)).setText(getString(R.string.reto) + ": " + String.valueOf(contador) + "%");
                        plantearPregunta(contador);
                    }
                }
            });
            dialogo.setCancelable(false);
            dialogo.show();
        }
    }

    /**
     * mIsBound is set at the moment the bind is requested, which lets doUnBindService tell whether
     * there is anything to release.
     */
    void doBindService(){
        bindService(new Intent(this, PlayMusic.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnBindService(){
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // the flag keeps onDestroy from unbinding when music was turned off.
        if(mIsBound){
            unbindService(Scon);
            mIsBound = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#8D6E63"));
        // The extras must be read first, because lives, question loading, statistics and the
        // picture choice all switch on "nivel".
        bundle = getIntent().getExtras();

        sp = getSharedPreferences("Settings", MODE_PRIVATE);
        isPremium = sp.getBoolean("premium", false);
        // Ads and lives exist only for non-premium players; contadorVidas brings the stored count
        // up to date and starts the regrowth countdown before the counter is drawn.
        if(!isPremium) {
            String gameId = "YOUR_UNITY_GAME_ID";
            // Inicialización de UnityAds
            UnityAds.initialize(this, gameId, this);
            if (!isPremium) {
                //Inicialización del contador de vidas
                nVidas = sp.getInt("vidas", 4);

                contadorVidas();
            }
        }

        // Must come before cargarReto and plantearPregunta, both of which use numPreg as their
        // bound.
        if(bundle.getInt("nivel") == 2)
            numPreg = 100;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// pantalla siempre encendida

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        music = new Intent(this, PlayMusic.class);
        // The music service is both bound, for pause and resume control, and started, so it keeps
        // playing across the service binding's lifetime.
        if(sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }

        contenedorVidas = findViewById(R.id.contenedor_fallos);
        vidas = findViewById(R.id.vidas);
        // Premium players see the premium icon with no number instead of a life count.
        if(!isPremium)
            vidas.setText(String.valueOf(sp.getInt("vidas", 4)));
        else {
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.like_premium);
        }

        estrellas = new ImageView[]{findViewById(R.id.corazon1),
                findViewById(R.id.corazon2), findViewById(R.id.corazon3)};
        contenedorVidas.removeView(estrellas[0]);
        contenedorVidas.removeView(estrellas[1]);
        contenedorVidas.removeView(estrellas[2]);

        progressBar = findViewById(R.id.progressBar);
        LinearLayout fondo = findViewById(R.id.fondoColor);
        fondo.setBackgroundColor(Color.parseColor("#8D6E63"));

        enunciado = findViewById(R.id.enunciado);
        ((TextView) findViewById(R.id.pregunta)).setText(getString(R.string.reto) + ": " + String.valueOf(contador) + "%");

        botones = new Button[4];
        botones[0] = findViewById(R.id.boton1);
        botones[1] = findViewById(R.id.boton2);
        botones[2] = findViewById(R.id.boton3);
        botones[3] = findViewById(R.id.boton4);
        for (int i = 0; i < 4; i++)
            botones[i].setTransformationMethod(null);

        // The arrays have to be filled before the first question reads them.
        cargarReto();

        plantearPregunta(contador);

        // Each handler disables the other three buttons before checking, so only the first tap on
        // a question is scored; the modal dialog opened by comprobar then covers the screen.
        botones[0].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(0);
            }
        });
        botones[1].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                botones[0].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(1);
            }
        });
        botones[2].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[0].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(2);
            }
        });
        botones[3].setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[0].setEnabled(false);
                comprobar(3);
            }
        });
    }

    /**
     * Frees the sounds and the music service, and for non-premium players saves lives and the
     * backdated period start so the next contadorVidas continues the same countdown. Example:
     * 600000 ms left stores a moment 1200000 ms ago.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(correcto != null)
            correcto.release();
        if(incorrecto != null)
            incorrecto.release();
        if(alarma != null)
            alarma.release();
        if(conseguido != null)
            conseguido.release();

        stopService(music);
        doUnBindService();

        if(!isPremium) {
            if (count != null)
                count.cancel();

            long timeActual = Calendar.getInstance().getTimeInMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("tiempoPasado", timeActual - (tiempoEspera - tiempoRestante));
            editor.putInt("vidas", nVidas);
            editor.apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change the music stream with the system slider; back never closes the screen
        // directly and only opens the exit dialog while a question clock is running.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                if(!pausado)
                    pausar();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While a spend animation is running, its timer is stopped here and onResume finishes the
        // job by restarting.
        if(dialogoVidas)
            timer.cancel();
        // Leaving the app during a question stops the clock and leaves the exit dialog waiting for
        // the return.
        if(!pausado)
            pausar();
        // paused is false during deliberate navigation, so the music keeps playing across the
        // switch to the next screen.
        if(paused && mServ != null)
            mServ.pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Completes an interrupted spend animation by restarting on the same level; this flag is
        // checked before trasAnuncio, so a resume that restarts here never grants an ad life.
        if(dialogoVidas){
            Intent intent = new Intent(getApplicationContext(), Reto.class);
            intent.putExtra("nivel", bundle.getInt("nivel"));
            trasAnuncio = false;
            pausado = true;
            paused = false;
            Reto.this.finish();
            Reto.this.startActivity(intent);
        }
        // Coming back from a watched ad: lives are set directly to 1, the dialog shows 0 then 1
        // after one second, and one second later the run restarts. dialogoVidas is set so a
        // further background trip during this animation also ends in a restart.
        if(trasAnuncio) {
            pausado = true;
            dialogoVidas = true;
            sinVidas2 = new Dialog(this);
            sinVidas2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            sinVidas2.setContentView(R.layout.sin_vidas);

            Button cargarVidas =  sinVidas2.getWindow().findViewById(R.id.cargar_vidas);
            Button salirVidas =  sinVidas2.getWindow().findViewById(R.id.salir_vidas);
            final TextView noVidas =  sinVidas2.getWindow().findViewById(R.id.novidas);
            TextView noVidasText =  sinVidas2.getWindow().findViewById(R.id.novidas_text);
            tiempoParaVida2 =  sinVidas2.getWindow().findViewById(R.id.contador);
            noVidasText.setText("");
            noVidas.setText("0");
            noVidas.setTextColor(Color.WHITE);
            noVidas.setTextSize(42);
            noVidas.setBackgroundResource(R.drawable.like);
            salirVidas.setVisibility(View.INVISIBLE);
            cargarVidas.setVisibility(View.INVISIBLE);
            noVidas.setHeight(100);
            noVidas.setWidth(100);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("vidas", 1);
            editor.apply();
            timer = new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    vidas.setText(String.valueOf(sp.getInt("vidas", 4)));
                    noVidas.setText("1");
                    timer = new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            sinVidas2.dismiss();
                            Intent intent = new Intent(getApplicationContext(), Reto.class);
                            intent.putExtra("nivel", bundle.getInt("nivel"));
                            trasAnuncio = false;
                            pausado = true;
                            paused = false;
                            Reto.this.finish();
                            Reto.this.startActivity(intent);
                        }
                    }.start();
                }
            }.start();
            sinVidas2.setCancelable(false);
            sinVidas2.show();
        }
        // Also runs on the first start, when it resumes music the service may already be playing.
        if(paused && mServ != null)
            mServ.resumeMusic();
    }

    /**
     * Stops the clock, hides the question area and asks whether to leave. Leaving goes to Niveles,
     * and for a non-premium player with stored lives above 0 it costs one life and saves the
     * backdated period start. Going back restarts the clock from the time left on the bar.
     */
    public void pausar(){
        pausado = true;
        cuenta.cancel();
        final LinearLayout fondo = findViewById(R.id.fondoBase);
        fondo.setVisibility(View.INVISIBLE);

        AlertDialog dialogoSalir = new AlertDialog.Builder(this)
                //set title
                .setTitle(getString(R.string.salir_preg))
                //set Message
                .setMessage(getString(R.string.perderas_progreso))
                //setPositiveButton is a click Listener for yes button
                .setPositiveButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the stored count rather than nVidas, so a player already at 0
                        // leaves without going negative.
                        if(!isPremium && sp.getInt("vidas", 4) > 0) {
                            SharedPreferences.Editor original = sp.edit();
                            nVidas--;
                            original.putInt("vidas", nVidas);
                            original.apply();
                            // The running countdown is stopped because the backdated moment saved
                            // next lets contadorVidas rebuild it on the next visit.
                            if (count != null)
                                count.cancel();
                            long timeActual = Calendar.getInstance().getTimeInMillis();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("tiempoPasado", timeActual - (tiempoEspera - tiempoRestante));
                            editor.putInt("vidas", nVidas);
                            editor.apply();

                            Intent intent = new Intent(Reto.this, Niveles.class);
                            intent.putExtra("reto", true);
                            pausado = true;
                            paused = false;
                            Reto.this.finish();
                            Reto.this.startActivity(intent);
                        }else{
                            Intent intent = new Intent(Reto.this, Niveles.class);
                            intent.putExtra("reto", true);
                            pausado = true;
                            paused = false;
                            Reto.this.finish();
                            Reto.this.startActivity(intent);
                        }
                    }
                })
                //setNeutralButton is a click Listener for the back button
                .setNeutralButton(getString(R.string.volver), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        pausado = false;
                        // The bar holds tenths of a second, so multiplying by 100 gives back
                        // milliseconds.
                        cuentaAtras(progressBar.getProgress() * 100, 100);
                        fondo.setVisibility(View.VISIBLE);
                    }
                }).create();
        dialogoSalir.setCancelable(false);
        dialogoSalir.show(); //to show custom dialog
    }

    /**
     * Prepares the next question: it reopens the clock flag, frees the previous sounds, counts the
     * question in the per-level totals, draws an unasked number, starts the 25-second clock and
     * spreads the four options over the buttons in random order. The argument is not read; the
     * counter is shown by the callers.
     */
    public void plantearPregunta(int contador) {
        pausado = false;
        int pos;
        if (correcto != null)
            correcto.release();
        if (incorrecto != null)
            incorrecto.release();
        if (alarma != null)
            alarma.release();
        if (conseguido != null)
            conseguido.release();

        SharedPreferences.Editor editor = sp.edit();
        switch (bundle.getInt("nivel")){
            case 0:
                editor.putInt("totPrin", sp.getInt("totPrin", 0) + 1);
                break;
            case 1:
                editor.putInt("totMed", sp.getInt("totMed", 0) + 1);
                break;
            case 2:
                editor.putInt("totAvan", sp.getInt("totAvan", 0) + 1);
                break;
        }
        editor.apply();

        // Redraws until the number is new; at most 100 questions are asked per run and numPreg is
        // at least 100, so a free number always remains, and on level 2 the last one is found by
        // retrying.
        do{
            pos = numPregunta = random(numPreg, 1);
        }while(resueltas.contains(pos));
        // numPregunta stays 1-based; every array lookup uses numPregunta - 1.
        resueltas.add(numPregunta);

        // 25 seconds with a tick every 100 ms, so the bar moves in tenth-of-second steps from 250.
        cuentaAtras(25000, 100);
        // Clears any picture left by the previous question before the level switches below add one
        // for specific question numbers.
        enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        enunciado.setText(preguntas[numPregunta - 1]);
        // Fixed question numbers for each level get a drawable shown below the text; all other
        // numbers keep the text alone.
        if(bundle.getInt("nivel") == 0)
            switch (numPregunta){
                case 6:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f6);
                    break;
                case 36:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f36);
                    break;
                case 38:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f38);
                    break;
                case 84:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f84);
                    break;
                case 86:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f36);
                    break;
                case 97:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f97);
                    break;
                case 99:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f99);
                    break;
                case 101:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f101);
                    break;
                case 103:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f103);
                    break;
                case 105:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f105);
                    break;
                case 111:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f111);
                    break;
                case 115:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f115);
                    break;
                case 139:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f139);
                    break;
                case 141:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f141);
                    break;
                case 179:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f179);
                    break;
                case 183:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f183);
                    break;
            }
        else if (bundle.getInt("nivel") == 1)
            switch (numPregunta){
                case 8:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f8);
                    break;
                case 23:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f23);
                    break;
                case 32:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f32);
                    break;
                case 52:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f183);
                    break;
                case 60:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f60);
                    break;
                case 69:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f69);
                    break;
                case 90:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f90);
                    break;
                case 106:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f106);
                    break;
                case 149:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f149);
                    break;
                case 150:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f150);
                    break;
                case 157:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f157);
                    break;
                case 161:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f161);
                    break;
                case 175:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f175);
                    break;
                case 184:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f184);
                    break;
                case 189:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f189);
                    break;
                case 191:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f191);
                    break;
                case 194:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f194);
                    break;
            }
        else if (bundle.getInt("nivel") == 2)
            switch (numPregunta){
                case 14:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f14);
                    break;
                case 18:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f18);
                    break;
                case 27:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f27);
                    break;
                case 39:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f39);
                    break;
                case 43:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f43);
                    break;
                case 49:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f49);
                    break;
                case 58:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f58);
                    break;
                case 65:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f65);
                    break;
                case 72:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f72);
                    break;
                case 73:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f73);
                    break;
                case 83:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f83);
                    break;
                case 93:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f93);
                    break;
                case 94:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f94);
                    break;
            }

        ArrayList lleno = new ArrayList();
        int posCorrecta;
        // Comprobar en qué posicion está la correcta
        switch (respuestas[numPregunta - 1].charAt(0)) {
            case 'a':
                posCorrecta = 0;
                break;
            case 'b':
                posCorrecta = 1;
                break;
            case 'c':
                posCorrecta = 2;
                break;
            case 'd':
                posCorrecta = 3;
                break;
            default:
                posCorrecta = 0;
        }
        // Option i goes to a free random slot pos from 1 to 4, and when i is the correct option
        // its slot becomes correcta. Example: answer "c...", so posCorrecta 2; if option 2 lands
        // in slot 4, correcta is 3 and the fourth button scores.
        for (int i = 0; i < 4; i++) {
            do {
                pos = random(4, 1);
            } while (lleno.contains(pos));
            lleno.add(pos);
            botones[pos - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            botones[pos - 1].setText(opciones[numPregunta - 1][i]);
            // The color and enabled resets go by loop index rather than by slot, and since i
            // covers 0 to 3 every button is reset once.
            botones[i].setTextColor(Color.parseColor("#424242"));
            botones[i].setEnabled(true);
            if(i == posCorrecta)
                correcta = pos - 1;
            // On screens of density 1.5 or lower, options longer than 25 characters drop from 18
            // to 14 sp so they fit on the button.
            if(getResources().getDisplayMetrics().density <= 1.5)
                if(botones[pos - 1].getText().length() > 25)
                    botones[pos - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
    }

    /**
     * Returns a value from min to max inclusive: random(4, 1) is nextInt(4) + 1, so 1 to 4.
     */
    public int random(int max, int min)
    {
        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Shows the end-of-run dialog with the score, plays the record animation when the best score
     * for the level is beaten, and stores the new best. Its OK button spends a life and returns to
     * Niveles; its retry button, present only after a failure, opens the lives dialog, which
     * either spends a life and restarts or, on the last life, offers an ad or an exit.
     */
    public void terminar(){
        final Dialog dialogo = new Dialog(this);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setContentView(R.layout.resultado);

        TextView texto_resultado = dialogo.getWindow().findViewById(R.id.resultado_texto);
        Button boton_ok = dialogo.getWindow().findViewById(R.id.ok);
        Button boton_jugar = dialogo.getWindow().findViewById(R.id.no);
        ImageView imagen = dialogo.getWindow().findViewById(R.id.resultado_imagen);

        LinearLayout botones = dialogo.getWindow().findViewById(R.id.botones);

        boton_ok.setBackgroundResource(R.drawable.boton_reto);
        boton_jugar.setBackgroundResource(R.drawable.boton_reto);
        String preference = "";
        switch (bundle.getInt("nivel")) {
            case 0:
                preference = "retoA";
                break;
            case 1:
                preference = "retoB";
                break;
            case 2:
                preference = "retoC";
                break;
        }

        // A record needs a score above the stored best and above zero; the image resource has to
        // be an AnimationDrawable for the cast further down.
        if(contador > sp.getInt(preference, 0) && contador > 0) {
            if(Locale.getDefault().getDisplayLanguage().toLowerCase().equals("español")) {
                if (sp.getBoolean("sonido", true)){
                    conseguido = MediaPlayer.create(this, R.raw.conseguido);
                    conseguido.start();
                }
                imagen.setImageResource(R.drawable.record_anim_es);
            } else {
                imagen.setImageResource(R.drawable.record_anim);
                if (sp.getBoolean("sonido", true)){
                    conseguido = MediaPlayer.create(this, R.raw.conseguido);
                    conseguido.start();
                }
            }

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.crecer);
            animation.reset();
            imagen.startAnimation(animation);

            ((AnimationDrawable)imagen.getDrawable()).start();
        }
        texto_resultado.setText(getString(R.string.has_completado) + String.valueOf(contador) + getString(R.string.porc_reto));
        // Uses >= so an equal score rewrites the same value; with a best of 12, a score of 12
        // plays no animation but is still saved.
        if(contador >= sp.getInt(preference, 0)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(preference, contador);
            editor.apply();
        }
        // After 100 correct answers there is nothing left to retry, so the button is removed.
        if(contador == 100)
            botones.removeView(boton_jugar);
        boton_ok.setText(R.string.terminar);
        boton_jugar.setText(R.string.reintentar);
        boton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogo.dismiss();
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("dialogVidas", true);
                editor.apply();
                // Finishing a run costs a non-premium player one life; the backdated period start
                // is saved along with it so regrowth continues from the same point.
                if(!isPremium) {
                    nVidas--;
                    long timeActual = Calendar.getInstance().getTimeInMillis();
                    editor.putLong("tiempoPasado", timeActual - (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                }

                Intent intent = new Intent(getApplicationContext(), Niveles.class);
                intent.putExtra("reto", true);
                pausado = true;
                paused = false;
                Reto.this.finish();
                Reto.this.startActivity(intent);
            }
        });
        // Only a run ended by a failure offers retry; otherwise the button stays in place but
        // hidden.
        if(fallos == 1)
            boton_jugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's views go into fields because the running countdown's tick and
                // finish handlers update this same dialog.
                sinVidas = new Dialog(Reto.this);
                sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
                sinVidas.setContentView(R.layout.sin_vidas);

                cargarVidas =  sinVidas.getWindow().findViewById(R.id.cargar_vidas);
                salirVidas =  sinVidas.getWindow().findViewById(R.id.salir_vidas);
                noVidas =  sinVidas.getWindow().findViewById(R.id.novidas);
                noVidasText =  sinVidas.getWindow().findViewById(R.id.novidas_text);
                tiempoParaVida =  sinVidas.getWindow().findViewById(R.id.contador);
                noVidas.setText(String.valueOf(nVidas - 1));
                vidas.setText(String.valueOf(nVidas - 1));

                // With more than one life, or premium, the retry is automatic: a life is spent
                // with the animation and the run restarts. With exactly one life left the dialog
                // waits for the ad or the exit button.
                if (isPremium || nVidas != 1) {
                    dialogoVidas = true;
                    pausado = true;
                    dialogo.dismiss();
                    noVidasText.setText("");
                    if(!isPremium) {
                        noVidas.setText(String.valueOf(nVidas));
                        vidas.setText(String.valueOf(nVidas));
                        noVidas.setTextColor(Color.WHITE);
                        noVidas.setTextSize(42);
                        noVidas.setBackgroundResource(R.drawable.like);
                    } else {
                        noVidas.setText("");
                        noVidas.setBackgroundResource(R.drawable.like_premium);
                    }

                    cargarVidas.setVisibility(View.INVISIBLE);
                    salirVidas.setVisibility(View.INVISIBLE);
                    noVidas.setHeight(100);
                    noVidas.setWidth(100);

                    timer = new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {}
                        public void onFinish() {
                            if (!isPremium) {
                                // At 4 lives contadorVidas started no countdown, so the regrowth
                                // period begins at the moment the first of the four is spent.
                                if (nVidas == 4)
                                    crearCuenta(tiempoEspera);
                                nVidas--;
                                noVidas.setText(String.valueOf(nVidas));
                                vidas.setText(String.valueOf(nVidas));
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putInt("vidas", nVidas);
                                editor.putBoolean("dialogVidas", true);
                                editor.apply();

                                timer = new CountDownTimer(1000, 1000) {
                                    public void onTick(long millisUntilFinished) {}
                                    public void onFinish() {
                                        dialogo.dismiss();
                                        sinVidas.dismiss();
                                        Intent intent = new Intent(getApplicationContext(), Reto.class);
                                        intent.putExtra("nivel", bundle.getInt("nivel"));
                                        pausado = true;
                                        paused = false;
                                        Reto.this.finish();
                                        Reto.this.startActivity(intent);
                                    }
                                }.start();
                            } else {
                                noVidas.setText("");
                                Intent intent = new Intent(getApplicationContext(), Reto.class);
                                intent.putExtra("nivel", bundle.getInt("nivel"));
                                pausado = true;
                                paused = false;
                                Reto.this.finish();
                                Reto.this.startActivity(intent);
                            }
                        }
                    }.start();
                } else {
                    cargarVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Lives and the backdated moment are saved once the ad starts loading,
                            // so they survive while this activity is paused behind the ad.
                            dialogo.dismiss();
                            // trasAnuncio is set before the ad loads, and the next onResume takes
                            // it as the ad having been watched and grants one life; a failed or
                            // skipped ad clears it. Lives and the backdated moment are saved first
                            // because the activity is paused while the ad plays.
                            if (UnityAds.isInitialized()) {
                                // Se carga el anuncio
                                trasAnuncio = true;
                                sinVidas.dismiss();
                                if (mServ != null)
                                    mServ.pauseMusic();
                                SharedPreferences.Editor editor = sp.edit();
                                long timeActual = Calendar.getInstance().getTimeInMillis();
                                editor.putLong("tiempoPasado", timeActual - (tiempoEspera - tiempoRestante));
                                editor.putInt("vidas", nVidas);
                                editor.apply();
                                UnityAds.load("rewardedVideo", loadListener);
                            } else
                                Toast.makeText(Reto.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
                        }
                    });
                    // Exiting on the last life also spends it: the count and time are saved first,
                    // then lives drop by one and are saved again before returning to Niveles.
                    salirVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences.Editor editor = sp.edit();
                            long timeActual = Calendar.getInstance().getTimeInMillis();
                            editor.putLong("tiempoPasado", timeActual - (tiempoEspera - tiempoRestante));
                            editor.putInt("vidas", nVidas);
                            editor.apply();

                            dialogo.dismiss();
                            Intent intent = new Intent(getApplicationContext(), Niveles.class);
                            intent.putExtra("reto", true);
                            pausado = true;
                            paused = false;

                            editor.putInt("vidas", --nVidas);
                            editor.apply();
                            vidas.setText(String.valueOf(nVidas));

                            Reto.this.finish();
                            Reto.this.startActivity(intent);
                        }
                    });

                    sinVidas.setCancelable(false);
                    sinVidas.show();
                }

                sinVidas.setCanceledOnTouchOutside(false);
                sinVidas.show();
            }
        });
        else
            boton_jugar.setVisibility(View.INVISIBLE);
        // The lives counter is hidden behind the result dialog and comes back only when the
        // activity restarts.
        vidas.setVisibility(View.INVISIBLE);
        dialogo.show();
        dialogo.setCancelable(false);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
