/*
 * Shows the phase grid for one difficulty level, chosen by the "nivel" extra, and makes
 * non-premium players spend lives kept in the "Settings" preferences. One life comes back every 30
 * minutes. contadorVidas credits the whole intervals that passed since the stored "tiempoPasado",
 * and crearCuenta runs a chain of CountDownTimers for the rest, updating the main counter and the
 * out-of-lives dialog that LevelButtonClickListener opens. Each way out (back key, starting a
 * phase, onDestroy) saves "vidas" and a "tiempoPasado" set back by the time already counted, so
 * the next visit carries on the same interval. A rewarded Unity Ads video sets trasAnuncio, which
 * onResume turns into one life; a bound PlayMusic service follows the activity's pause and resume
 * while paused is true.
 */
package com.gallevia.fisicatest;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Calendar;

public class Fases extends Activity
        implements IUnityAdsInitializationListener {

    /**
     * Shared "Settings" preferences holding lives ("vidas"), the interval start ("tiempoPasado"),
     * premium and music flags, per-level progress ("faseActual", "faseActualB", "faseActualC") and
     * per-phase stars.
     */
    SharedPreferences sp;

    private AudioManager audio;

    //Musica
    PlayMusic mServ;
    private Intent music;

    /**
     * Main-screen countdown text; hidden while the out-of-lives dialog is showing, and made
     * visible again by DismissLivesClickListener.
     */
    TextView contador;

    /**
     * Created afresh by LevelButtonClickListener on each tap made with no lives, and null until
     * then, which is why the timer callbacks check it before use.
     */
    Dialog sinVidas;
    TextView noVidasText;
    TextView noVidas;
    TextView cuentaTiempo;
    Button cargarVidas;
    private TextView vidas;
    /**
     * In-memory life count mirrored to the "vidas" preference; contadorVidas caps it at 4.
     */
    int nVidas;

    // ID de la fase y del nivel
    int numeroFase;
    /**
     * Written by the click listeners and read by the dialog's play button when it starts Test for
     * the tapped phase.
     */
    int nivelFase;

    /**
     * 1,800,000 ms per life, so four lives refill in 7,200,000 ms; that product still fits in an
     * int.
     */
    final int tiempoEspera = 1800000; // 30 minutos
    /**
     * Milliseconds left in the current interval, updated on every tick; it starts at the full
     * interval, so with no tick yet the saved "tiempoPasado" equals the current time.
     */
    int tiempoRestante = tiempoEspera;
    CountDownTimer count;

    /**
     * Set by RewardAdClickListener before the ad loads, cleared by a failed load, a failed show or
     * an incomplete show, and used up once by onResume.
     */
    boolean trasAnuncio = false;
    boolean isPremium = false;
    /**
     * Twenty buttons by default; onCreate lowers this to 10 for level 2.
     */
    private int numeroFases = 20;

    /**
     * While true, onPause and onResume pause and resume the music; handing off to another activity
     * sets it false so the music keeps playing through the switch.
     */
    boolean paused = true;

    //Bindeo el objeto
    private boolean mIsBound = false;

    /**
     * mServ stays null until the bind completes and after a disconnect, so each user of it checks
     * for null first.
     */
    private ServiceConnection Scon = new ServiceConnection(){
        public void onServiceConnected(ComponentName name, IBinder
                binder) {
            mServ = ((PlayMusic.ServiceBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /**
     * Shows the rewarded placement as soon as it has loaded. A load failure is logged and grants
     * no life.
     */
    IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Shows the same "rewardedVideo" placement that RewardAdClickListener loaded, with
            // showListener deciding whether the reward stands.
            UnityAds.show(Fases.this, "rewardedVideo", new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            // No ad, no life: onResume must not grant one.
            trasAnuncio = false;
        }
    };

    /**
     * Every show callback logs; a failed or skipped show grants no life.
     */
    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            trasAnuncio = false;
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // A skipped ad grants no life.
            if (state != UnityAds.UnityAdsShowCompletionState.COMPLETED)
                trasAnuncio = false;
        }
    };

    /**
     * Credits whole elapsed intervals, then counts down the one in progress. Example: "vidas" 2
     * and "tiempoPasado" 70 minutes ago gives tiempo 4,200,000, which is above 3,600,000 but not
     * above 5,400,000. Two lives are added (4), and crearCuenta gets 1,800,000 − 600,000 =
     * 1,200,000 ms. The cap check then finds 4 and cancels that timer. At 4 stored lives, nothing
     * is credited and no timer starts.
     */
    protected void contadorVidas() {
        nVidas = sp.getInt("vidas", 4);

        final Calendar c = Calendar.getInstance();
        long tiempoActual = c.getTimeInMillis();
        // When no timestamp is stored yet, the default is the current time, so zero time has
        // passed and a full 30-minute countdown starts.
        long tiempoPasado = sp.getLong("tiempoPasado", tiempoActual);

        if(nVidas < 4){
            long tiempo = tiempoActual - tiempoPasado;
            if(tiempo > tiempoEspera * 4){ // 4 vidas
                nVidas += 4;
            }
            else{
                if(tiempo > tiempoEspera * 3){ // 3 vidas
                    nVidas += 3;
                    // Time left in the interval already under way; for example, 4,000,000 ms
                    // elapsed leaves 4,000,000 % 1,800,000 = 400,000, so 1,400,000 ms remain.
                    crearCuenta((int) (tiempoEspera - (tiempo % tiempoEspera)));
                }
                else{
                    if(tiempo > tiempoEspera * 2){ // 2 vidas
                        nVidas += 2;
                        crearCuenta((int) (tiempoEspera - (tiempo % tiempoEspera)));
                    }
                    else{

                        if(tiempo > tiempoEspera){ // 1 vida
                            nVidas++;
                            crearCuenta((int) (tiempoEspera - (tiempo % tiempoEspera)));
                        }
                        else{
                            crearCuenta((int) (tiempoEspera - tiempo));
                        }
                    }
                }
            }
        }
        // The first branch can add 4 to a count of up to 3, so the total is clamped back to the
        // maximum.
        if(nVidas > 4)
            nVidas = 4;
        // A full count needs no countdown, or its end would add a fifth life.
        if(nVidas == 4 && count != null)
            count.cancel();

        vidas.setText(String.valueOf(nVidas));

        // Saves the credited count right away, so a life earned offline is stored even if the
        // activity never reaches onDestroy.
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("vidas", nVidas);
        ed.apply();
    }

    /**
     * Starts a one-second-tick timer for tiempo ms and stores it in count, replacing the reference
     * held there. Ticks show the remainder as minutes and seconds; for example, 1,234,000 ms gives
     * 20 whole minutes (1,200,000 ms) and 34,000 ms, shown as "20m 34s".
     */
    protected void crearCuenta(int tiempo) {

        count = new CountDownTimer(tiempo, 1000) {

            public void onTick(long millisUntilFinished) {

                tiempoRestante = (int) millisUntilFinished;
                contador.setText(String.format("%02d", (millisUntilFinished / 60000)) + "m "
                        + String.format("%02d", (millisUntilFinished % 60000 / 1000)) + "s");

                // While the dialog is open, the countdown moves into its cuentaTiempo field and
                // the main counter is hidden, so only one copy is visible.
                if (sinVidas != null && sinVidas.isShowing()) {
                    contador.setVisibility(View.INVISIBLE);
                    cuentaTiempo.setText(String.format("%02d", (millisUntilFinished / 60000)) + "m "
                            + String.format("%02d", (millisUntilFinished % 60000 / 1000)) + "s");
                }
            }

            // Each finished interval adds one life and saves it, then either chains a new full
            // interval or stops at the maximum.
            public void onFinish() {
                nVidas++;
                vidas.setText(String.valueOf(nVidas));

                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("vidas", nVidas);
                ed.apply();

                Animation animacion = AnimationUtils.loadAnimation(Fases.this, R.anim.pulso);
                animacion.setRepeatCount(0);
                animacion.reset();

                // Reads back the text just set from nVidas; under 4 lives, a new full 30-minute
                // interval starts.
                if(Integer.parseInt(vidas.getText().toString()) < 4)
                    crearCuenta(tiempoEspera);
                else{
                    // Para el contador
                    if (count != null)
                        count.cancel();
                    // With a full count there is no countdown left to show.
                    contador.setText("");
                }

                // If the dialog is open when a life arrives, it turns into a play dialog. It shows
                // the new count with a pulse, relabels the ad button, removes the button's icon
                // and replaces the ad listener with one that starts the tapped phase.
                if (sinVidas != null && sinVidas.isShowing()) {

                    noVidas.setText(String.valueOf(nVidas));
                    noVidas.startAnimation(animacion);
                    cargarVidas.setText(getString(R.string.jugar));
                    cargarVidas.setCompoundDrawables(null, null, null, null);

                    cargarVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Para el contador
                            if (count != null)
                                count.cancel();

                            final Calendar c = Calendar.getInstance();
                            long tiempoActual = c.getTimeInMillis();

                            SharedPreferences.Editor ed = sp.edit();
                            // Sets the interval start back by the time already counted, as every
                            // exit does, so the next screen resumes the countdown where it
                            // stopped.
                            ed.putLong("tiempoPasado", tiempoActual - (tiempoEspera - tiempoRestante));
                            ed.putInt("vidas", nVidas);
                            ed.apply();

                            // Keeps onPause from pausing the music while Test takes over.
                            paused = false;

                            Intent level = new Intent(getApplicationContext(), Test.class);
                            level.putExtra("fase", numeroFase);
                            level.putExtra("nivel", nivelFase);
                            finish();
                            startActivity(level);
                        }
                    });
                }
            }
        }.start();
    }

    //Cuando los objetos se bindean se unbindean
    void doBindService(){
        // The flag is set as soon as the bind is requested, so doUnBindService unbinds even if the
        // connection never completed.
        bindService(new Intent(this,PlayMusic.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * Does nothing when music was off and no bind was made, so onDestroy can call it in every
     * case.
     */
    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    /**
     * Multiplies the view's layout width and height by the factor and truncates; for example, 100
     * px at 0.8 becomes 80 px.
     */
    protected void escalar(View view, double factorEscala) {

        ViewGroup.LayoutParams params = view.getLayoutParams();

        params.height = (int) (view.getLayoutParams().height * factorEscala);
        params.width  = (int) (view.getLayoutParams().width * factorEscala);
        view.setLayoutParams(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fases);

        // The starting intent must carry extras; a missing "nivel" reads as 0, the beginner level.
        Bundle extras = getIntent().getExtras();
        int faseActual = 1;

        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // Premium players skip ads, skip life counting and see a premium heart instead of a
        // number.
        isPremium = sp.getBoolean("premium", false);

        contador = findViewById(R.id.contador);

        if(!isPremium) {

            // Ads start only for non-premium players, the only ones that LevelButtonClickListener
            // stops for lives.
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
        }

        // Audio
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        music = new Intent(this, PlayMusic.class);

        // Comenzamos la musica
        if(sp.getBoolean("musica", true)) {

            // Binding gives access to pause and resume; starting the service keeps it running
            // until onDestroy stops it.
            doBindService();
            startService(music);
        }

        vidas = findViewById(R.id.vidas);

        if (!isPremium) {

            // contadorVidas reads and shows this count again after crediting elapsed time, so this
            // first value is only shown until then.
            nVidas = sp.getInt("vidas", 4);
            vidas.setText(String.valueOf(nVidas));

            contadorVidas();
        }
        else{
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.like_premium);
        }

        TextView titulo = findViewById(R.id.tituloFases);

        Animation animacionFases;
        animacionFases = AnimationUtils.loadAnimation(this, R.anim.moverd);
        animacionFases.reset();
        titulo.startAnimation(animacionFases);

        Window window = Fases.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Status-bar colour per level; values other than 0 to 2 leave the window's default colour.
        switch (extras.getInt("nivel")) {
            case 0:
                window.setStatusBarColor(Color.parseColor("#2196f3"));
                break;
            case 1:
                window.setStatusBarColor(Color.parseColor("#43a047"));
                break;
            case 2:
                window.setStatusBarColor(Color.parseColor("#f4511e"));
                break;
            default:
                break;
        }

        // Numero de fase que hay que leer ahora la de preferencias
        switch (extras.getInt("nivel")) {
            case 0:
                titulo.setText(R.string.fases_principiante);
                faseActual = sp.getInt("faseActual", 1);
                break;
            case 1:
                titulo.setText(R.string.fases_medio);
                faseActual = sp.getInt("faseActualB", 1);
                break;
            case 2:
                titulo.setText(R.string.fases_avanzado);
                faseActual = sp.getInt("faseActualC", 1);
                numeroFases = 10;
                break;
            default:
                break;
        }

        // Tipo de letra principal del menu
        Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/GenBkBasI.ttf");
        titulo.setTypeface(face);

        GridLayout layout = findViewById(R.id.grid);

        float deviceDensity = getResources().getDisplayMetrics().density;

        // Screens at density 1.5 or below get a 28sp title and buttons scaled to 0.8.
        if (deviceDensity <= 1.5)
            titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

        for (int i = 1; i <= numeroFases; i++) {

            // Star key per phase and level; for example, level 1, phase 7 reads "faseB7", and an
            // absent key counts as 0 stars.
            String faseStr = "fase";
            int puntuacion = 0;

            // Primero obtengo la puntuacion (0 o el numero de estrellas conseguidas)
            switch (extras.getInt("nivel")) {
                case 0:
                    faseStr = "fase" + i;
                    break;
                case 1:
                    faseStr = "faseB" + i;
                    break;
                case 2:
                    faseStr = "faseC" + i;
                    break;
                default:
                    break;
            }
            puntuacion = sp.getInt(faseStr, 0);

            String boton;
            int id;

            // Twenty-phase levels use backgrounds "boton1" to "boton20"; the ten-phase level uses
            // only the even ones, so phase 3 gets "boton6".
            if (this.numeroFases == 20) {
                boton = "boton" + i;
                id = getResources().getIdentifier(boton, "drawable", "com.gallevia.fisicatest");

            } else {
                boton = "boton" + i*2;
                id = getResources().getIdentifier(boton, "drawable", "com.gallevia.fisicatest");
            }

            // Inflamos el botóm
            final Button btn = (Button) this.getLayoutInflater().inflate(
                    R.layout.boton, layout, false);

            // Phases after faseActual are disabled; with faseActual 5, only buttons 1 to 5
            // respond.
            btn.setText(String.valueOf(i));
            btn.setBackgroundResource(id);

            // Si es la siguiente fase desactivo
            if (i > faseActual)
                btn.setEnabled(false);

            // Si es una pantalla pequeña o densidad baja lo adapto

            if (deviceDensity <= 1.5)
                escalar(btn, 0.8);

            // Scores 1 to 3 add a right-hand star drawable and align the number to the right; any
            // other value leaves a plain button.
            switch (puntuacion) {
                case 1:
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.puntuacion1, 0);
                    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 2:
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.puntuacion2, 0);
                    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                case 3:
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            R.drawable.puntuacion3, 0);
                    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                default:
                    break;
            }

            layout.addView(btn);

            // Click listener
            btn.setOnClickListener(new LevelButtonClickListener(this, i, extras));
        }
    }

    /**
     * Stops and unbinds the music, cancels the countdown and saves the lives and the set-back
     * interval start, as the other exits do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopService(music);

        //Unbind music
        doUnBindService();

        // Para el contador (general)
        if (count != null)
            count.cancel();

        final Calendar c = Calendar.getInstance();
        long tiempoActual = c.getTimeInMillis();

        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("tiempoPasado", tiempoActual - (tiempoEspera - tiempoRestante));
        ed.putInt("vidas", nVidas);
        ed.apply();
    }

    /**
     * Detecta las pulsaciones de las teclas
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode)
        {
            // Back saves the life state, lets the music run on and returns to Niveles with "reto"
            // false; the key is consumed.
            case KeyEvent.KEYCODE_BACK:

                final Calendar c = Calendar.getInstance();
                SharedPreferences.Editor ed = sp.edit();
                ed.putLong("tiempoPasado", c.getTimeInMillis() - (tiempoEspera - tiempoRestante));
                ed.putInt("vidas", nVidas);
                ed.apply();

                paused = false;

                Intent levels = new Intent(this, Niveles.class);
                levels.putExtra("reto", false);
                finish();
                startActivity(levels);

                return true;

            // The volume keys change the music stream directly and show the system volume UI.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        // Any other key is left unhandled.
        return false;
    }

    @Override
    protected void onPause(){
        super.onPause();

        // mServ may still be null if the service has not connected yet.
        if(paused)
            if(mServ != null)
                mServ.pauseMusic();

    }

    @Override
    protected void onResume(){
        super.onResume();

        // Used once per finished ad: the stored and in-memory count become exactly 1, and a
        // one-second timer then reads the stored value back into the heart text.
        if(trasAnuncio){
            trasAnuncio = false;

            SharedPreferences.Editor ed = sp.edit();
            ed.putInt("vidas", 1);
            nVidas = 1;
            ed.apply();

            new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    vidas.setText(String.valueOf(sp.getInt("vidas", 4)));
                }
            }.start();
        }

        if(paused)
            if(mServ != null)
                mServ.resumeMusic();

    }

    /*
     * Metodos heredados de UnityAds.
     */
    @Override
    public void onInitializationComplete() {}

    /**
     * A failed start is ignored here; RewardAdClickListener then finds ads not initialized and
     * shows the no_ad toast.
     */
    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {}

}
