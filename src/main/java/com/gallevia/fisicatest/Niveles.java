/*
 * Level-selection screen that gates play behind a stock of up to four lives, regenerated one per
 * 30 minutes unless the "premium" preference is set. Lives and the start time of the running
 * countdown are kept in the "Settings" preferences. contadorVidas credits the lives earned while
 * away, and crearCuenta chains CountDownTimers that each add one life. Before leaving the screen,
 * each exit path writes the backdated countdown start and the life count so the next visit can
 * resume. With no lives, noVidas offers a rewarded Unity ad, and onResume grants one life
 * afterwards, while music from the bound PlayMusic service is paused and resumed along with the
 * activity.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.Calendar;

/**
 * Registers itself as the listener passed to UnityAds.initialize; both callbacks ignore the
 * outcome, and noVidas checks UnityAds.isInitialized at click time instead.
 */
public class Niveles extends Activity implements IUnityAdsInitializationListener {


    /**
     * Null until the service connection delivers the instance, and again after a disconnect, so
     * every use is null-checked.
     */
    private PlayMusic mServ;
    private Intent music;
    private AudioManager audio;
    private int nivel;
    private boolean reto;
    private SharedPreferences sp;
    private TextView vidas;
    private TextView contador;
    CountDownTimer count;
    int nVidas;
    Dialog sinVidas;
    Button cargarVidas;
    TextView noVidas, noVidasText, cuentaTiempo;
    /**
     * 30 * 60000 ms = 1,800,000 ms, i.e. 30 minutes per regenerated life; the same period marks
     * each band in contadorVidas.
     */
    final int tiempoEspera = 30 * 60000;
    /**
     * Milliseconds left in the running countdown, refreshed every tick; it stays at the full
     * period when no countdown runs, so the saved start time then equals the current time.
     */
    int tiempoRestante = tiempoEspera;
    /**
     * Set just before the rewarded ad is requested; a load failure, a show failure or a
     * non-completed finish clears it, so onResume grants a life only while it is still set.
     */
    private boolean trasAnuncio = false;
    /**
     * Read once in onCreate; premium users skip ads, lives and the timer save in onDestroy.
     */
    private boolean isPremium = false;
    /**
     * True while music should pause and resume with this activity; navigation handlers set it
     * false right before finish() so the music keeps playing into the next screen.
     */
    private boolean paused = true;


    //Para tener referencia al servicio como una referencia a la interfaz y poder vincular el servicio a esta actividad.
    private boolean mIsBound = false;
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
     * As soon as the rewarded placement finishes loading, it is shown with showListener.
     */
    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            UnityAds.show(Niveles.this, "rewardedVideo", new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            // No ad, no life: onResume must not grant one.
            trasAnuncio = false;
        }
    };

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
     * Worked example: leaving with 10 minutes left stores a start 20 minutes back; returning 45
     * minutes later gives transcurrido = 65 min, which falls in the second band, so one life is
     * added and a countdown of 30 - (65 % 30) = 25 minutes starts. Beyond four periods, four lives
     * are added and no timer starts.
     */
    protected void contadorVidas() {

        //Recupera las vidas ganadas desde la última vez y arranca el contador hasta la siguiente.
        Calendar cal= Calendar.getInstance();
        long ahora = cal.getTimeInMillis();
        // With no stored start the current time is used, so transcurrido is 0 and a full 30-minute
        // countdown starts.
        long tiempoPasado = sp.getLong("tiempoPasado", ahora);
        nVidas = sp.getInt("vidas", 4);

        if (nVidas < 4) {
            long transcurrido = ahora-tiempoPasado;
            if (transcurrido <= tiempoEspera) {
                crearCuenta((int)(tiempoEspera - transcurrido));
            } else if (transcurrido <= 2 * tiempoEspera) {
                nVidas++;
                crearCuenta((int)(tiempoEspera - (transcurrido % tiempoEspera)));
            } else if (transcurrido <= (3 * tiempoEspera)) {
                nVidas = nVidas + 2;
                crearCuenta((int)(tiempoEspera - (transcurrido % tiempoEspera)));
            } else if (transcurrido <= (4 * tiempoEspera)) {
                nVidas = nVidas + 3;
                crearCuenta((int)(tiempoEspera - (transcurrido % tiempoEspera)));
            } else {
                nVidas = nVidas + 4;
            }
        }

        // Clamps to the maximum of 4, since for example 3 lives plus the 2 earned in the third
        // band would give 5.
        if (nVidas > 4) nVidas = 4;
        // A full count needs no countdown, or its end would add a fifth life.
        if (nVidas == 4 && count != null) count.cancel();
        vidas.setText(String.valueOf(nVidas));

        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vidas", nVidas);
        editor.apply();
    }

    /**
     * Starts a one-second-tick timer of tiempo ms and stores it in count, replacing the reference
     * to any earlier timer; onFinish restarts it with a full period while fewer than four lives
     * are shown, so regeneration continues until the count is full.
     */
    protected void crearCuenta(int tiempo) {
        count = new CountDownTimer(tiempo, 1000) {
            @Override
            public void onTick(long tiempo) {
                tiempoRestante = (int)tiempo;
                // Example: 754000 ms left gives 12 minutes, a remainder of 34000 ms and 34
                // seconds, shown as "12m 34s".
                long min = tiempo / 60000;
                String tmin = String.format("%02d", min) + "m";
                tiempo = tiempo % 60000;
                long seg = tiempo / 1000;
                String tseg = String.format("%02d", seg) + "s";
                contador.setText(tmin + " " + tseg);

                // While the no-lives dialog is open, the countdown is shown inside it and the
                // screen's copy is hidden.
                if (sinVidas != null && sinVidas.isShowing()) {
                    contador.setVisibility(View.INVISIBLE);
                    cuentaTiempo.setText(tmin + " " + tseg);
                }
            }

            @Override
            public void onFinish() { //cuando acaba de contar pone la siguiente vida.
                // Resetting to the full period means a save made before the next countdown ticks
                // records the current time as its start.
                tiempoRestante = tiempoEspera;
                nVidas++;
                vidas.setText(String.valueOf(nVidas));

                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("vidas", nVidas);
                editor.apply();

                Animation pulso = AnimationUtils.loadAnimation(Niveles.this, R.anim.pulso);
                pulso.setRepeatCount(0);
                pulso.reset();
                vidas.startAnimation(pulso);

                // If a life arrives while the dialog is open, its ad button turns into a play
                // button that saves state and launches the chosen level the same way the level
                // buttons do.
                if (sinVidas != null && sinVidas.isShowing()) {
                    contador.setVisibility(View.INVISIBLE);
                    noVidas.setText(String.valueOf(nVidas));
                    noVidasText.setText("");
                    cargarVidas.setText(R.string.jugar);
                    cargarVidas.setCompoundDrawables(null, null, null, null);
                    cargarVidas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent;
                            if (count != null) count.cancel();
                            Calendar cal= Calendar.getInstance();
                            long ahora = cal.getTimeInMillis();
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
                            editor.putInt("vidas", nVidas);
                            editor.apply();
                            if (!reto) {
                                intent = new Intent(getApplicationContext(), Fases.class);
                                intent.putExtra("nivel", nivel);
                            } else {
                                intent = new Intent(getApplicationContext(), Reto.class);
                                intent.putExtra("nivel", nivel);
                            }
                            paused = false;
                            finish();
                            startActivity(intent);
                        }
                    });
                }

                // Reads the count back from the label, which was just set from nVidas, to decide
                // whether another period is needed.
                if (Integer.parseInt(vidas.getText().toString()) < 4) {
                    crearCuenta(tiempoEspera);
                } else {
                    contador.setText("");
                }
            }
        }.start();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; mIsBound lets doUnBindService skip unbinding
     * when no bind took place, as when music is off.
     */
    void doBindService(){
        bindService(new Intent(this, PlayMusic.class), Scon,Context.BIND_AUTO_CREATE);
        mIsBound =true;
    }

    void doUnBindService(){
        if(mIsBound){
            unbindService(Scon);
            mIsBound =false;
        }
    }

    /**
     * Multiplies the view's layout width and height by escala and truncates toward zero, e.g. 200
     * px at 0.8 becomes 160 px.
     */
    protected void escalar (View vista, double escala) {
        ViewGroup.LayoutParams params = vista.getLayoutParams();
        params.height = (int) (vista.getLayoutParams().height*escala);
        params.width = (int) (vista.getLayoutParams().width*escala);
        vista.setLayoutParams(params);
    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps its views in fields, so the
     * running timer's callbacks can update it while it shows; its button style follows reto.
     */
    public void noVidas() {
        sinVidas = new Dialog(this);
        sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sinVidas.setContentView(R.layout.sin_vidas);
        cargarVidas = sinVidas.getWindow().findViewById(R.id.cargar_vidas);
        Button salirVidas = sinVidas.getWindow().findViewById(R.id.salir_vidas);
        noVidas = sinVidas.getWindow().findViewById(R.id.novidas);
        noVidasText = sinVidas.getWindow().findViewById(R.id.novidas_text);
        cuentaTiempo = sinVidas.getWindow().findViewById(R.id.contador);

        if (reto) {
            cargarVidas.setBackgroundResource(R.drawable.boton_reto);
            salirVidas.setBackgroundResource(R.drawable.boton_reto);
        } else {
            cargarVidas.setBackgroundResource(R.drawable.boton1);
            salirVidas.setBackgroundResource(R.drawable.boton1);
        }

        cargarVidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Al pulsar para conseguir más vidas
                if (UnityAds.isInitialized()) {
                    if (mServ != null) mServ.pauseMusic();
                    trasAnuncio = true;
                    sinVidas.dismiss();
                    UnityAds.load("rewardedVideo", loadListener);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.no_ad, Toast.LENGTH_SHORT).show();
                }
            }
        });

        salirVidas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Al pulsar salir
                sinVidas.dismiss();
                // Shows the screen's countdown again, since it was hidden while the dialog
                // displayed it.
                contador.setVisibility(View.VISIBLE);
            }
        });

        sinVidas.setCancelable(false);
        sinVidas.show();
    }

    @Override
    public void onInitializationComplete() {
        // Unity Ads initialization complete
    }
    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
        // Unity Ads initialization failed.
    }

    /**
     * Reads the mode and premium state, starts ads and music, shows lives, and wires three level
     * buttons that differ only in the nivel value 0, 1 or 2.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.niveles);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int visualOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        window.getDecorView().setSystemUiVisibility(visualOptions);
        Bundle extras = getIntent().getExtras(); // Recupera si es reto o fases.
        sp = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        isPremium = sp.getBoolean("premium", false);
        contador = findViewById(R.id.contador);

        if (!isPremium) {
            // Ads are initialized only for non-premium users; the dialog later checks
            // UnityAds.isInitialized before loading.
            UnityAds.initialize(this,"YOUR_UNITY_GAME_ID",this);
        }

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        music = new Intent(this, PlayMusic.class);

        // Music defaults to on; when it is off, the service is neither bound nor started, so mServ
        // stays null.
        if (sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }

        reto = extras.getBoolean("reto");
        TextView titulo = findViewById(R.id.tituloNiveles);
        if (reto) titulo.setText(R.string.reto_selecciona_nivel);
        else titulo.setText(R.string.fases_selecciona_nivel);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/GenBkBasI.ttf");
        titulo.setTypeface(type);

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.moverd);
        shake.reset();
        titulo.startAnimation(shake);

        //Dibuja las vidas.
        vidas = findViewById(R.id.vidas);
        if (!isPremium) {
            nVidas = sp.getInt("vidas", 4); //valor por defecto
            vidas.setText(String.valueOf(nVidas));
            contadorVidas();
        } else {
            vidas.setText("");
            vidas.setBackgroundResource(R.drawable.like_premium);
        }

        Button pP = findViewById(R.id.principiante);
        Button pM = findViewById(R.id.medio);
        Button pA = findViewById(R.id.avanzado);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float densidad = metrics.density;
        // Densities up to 1.5 get buttons at 80% size and a smaller 28sp title.
        if (densidad <= 1.5) {
            escalar(pP, 0.8);
            escalar(pM, 0.8);
            escalar(pA, 0.8);
            titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f);
        }

        //Añade el porcentaje al texto de cada botón del reto.
        if (reto) {
            pP.setText(getString(R.string.principiante) + "  " + sp.getInt("retoA",0) + "%");
            pM.setText(getString(R.string.medio) + "  " + sp.getInt("retoB",0) + "%");
            pA.setText(getString(R.string.avanzado) + "  " + sp.getInt("retoC",0) + "%");
        }

        pP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                nivel = 0;
                Calendar cal= Calendar.getInstance();
                long ahora = cal.getTimeInMillis();
                SharedPreferences.Editor editor = sp.edit();
                // Backdates the saved countdown start by the time already counted: with 10 of 30
                // minutes left, the stored value is now minus 20 minutes, which contadorVidas
                // later subtracts from its clock.
                editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
                editor.putInt("vidas", nVidas);
                editor.apply();
                // Reads back the count just written; at zero or fewer lives the dialog opens,
                // otherwise the level starts.
                if (!isPremium && sp.getInt("vidas", 4) <= 0) {
                    noVidas();
                } else {
                    if (!reto) {
                        intent = new Intent(getApplicationContext(), Fases.class);
                        intent.putExtra("nivel", 0);
                    } else {
                        intent = new Intent(getApplicationContext(), Reto.class);
                        intent.putExtra("nivel", 0);
                    }
                    // Cleared so onPause leaves the music playing into the next screen.
                    paused = false;
                    finish();
                    startActivity(intent);
                }
            }
        });

        pM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                Calendar cal= Calendar.getInstance();
                long ahora = cal.getTimeInMillis();
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
                editor.putInt("vidas", nVidas);
                editor.apply();
                nivel = 1;
                if (!isPremium && sp.getInt("vidas", 4) <= 0) {
                    noVidas();
                } else {
                    if (!reto) {
                        intent = new Intent(getApplicationContext(), Fases.class);
                        intent.putExtra("nivel", 1);
                    } else {
                        intent = new Intent(getApplicationContext(), Reto.class);
                        intent.putExtra("nivel", 1);
                    }
                    paused = false;
                    finish();
                    startActivity(intent);
                }
            }
        });

        pA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                Calendar cal= Calendar.getInstance();
                long ahora = cal.getTimeInMillis();
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
                editor.putInt("vidas", nVidas);
                editor.apply();
                nivel = 2;
                if (!isPremium && sp.getInt("vidas", 4) <= 0) {
                    noVidas();
                } else {
                    if (!reto) {
                        intent = new Intent(getApplicationContext(), Fases.class);
                        intent.putExtra("nivel", 2);
                    } else {
                        intent = new Intent(getApplicationContext(), Reto.class);
                        intent.putExtra("nivel", 2);
                    }
                    paused = false;
                    finish();
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Stops and unbinds the music service; for non-premium users it also cancels the timer and
     * saves the same backdated start and count as the navigation handlers, so the next
     * contadorVidas can credit the time away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(music);
        doUnBindService();
        if (!isPremium) {
            if (count != null) count.cancel();
            Calendar cal= Calendar.getInstance();
            long ahora = cal.getTimeInMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
            editor.putInt("vidas", nVidas);
            editor.apply();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Si el juego se sale con el botón físico, hay que guardar la hora a la que se sale.
        switch (keyCode) {
            // Volume keys are consumed to adjust the music stream directly, showing the system
            // volume UI.
            case  KeyEvent.KEYCODE_VOLUME_UP:
                // Sube el volumen
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case  KeyEvent.KEYCODE_VOLUME_DOWN:
                // Baja el volumen
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            // Back saves the timer state and opens MainActivity in place of the default back
            // behavior.
            case KeyEvent.KEYCODE_BACK:
                Calendar cal= Calendar.getInstance();
                long ahora = cal.getTimeInMillis();
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("tiempoPasado", ahora - (tiempoEspera - tiempoRestante));
                editor.putInt("vidas", nVidas);
                editor.apply();

                paused = false;
                Intent intent = new Intent(this,MainActivity.class);
                finish();
                startActivity(intent);
                return true;
            default:
                return false;
        }
    }

    /**
     * Pauses the music only when the screen is left without navigation, such as for the ad or the
     * home screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (paused) {
            if (mServ != null) {
                mServ.pauseMusic();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (trasAnuncio) { //al volver del vídeo se concede una vida.
            trasAnuncio = false;
            SharedPreferences.Editor editor = sp.edit();
            // Sets the count to exactly 1 rather than adding one, because the dialog is opened
            // only when the stored lives are zero or fewer.
            editor.putInt("vidas", 1);
            nVidas = 1;
            editor.apply();
            // The label update waits one second through a single-tick timer.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long tiempo) {

                }

                @Override
                public void onFinish() { //muestra la vida concedida y vuelve a mostrar el contador.
                    vidas.setText(String.valueOf(nVidas));
                    contador.setVisibility(View.VISIBLE);
                }
            }.start();
        }

        // Music resumes only if it was paused with this activity and the service is bound.
        if (paused) {
            if (mServ != null) {
                mServ.resumeMusic();
            }
        }
    }
}
