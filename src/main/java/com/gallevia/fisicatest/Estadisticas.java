/*
 * Shows the player's saved results per level (prin, med, avan), their combined total and a success
 * percentage, all read from the "Settings" preferences. While the "musica" setting is on, it binds
 * and starts the PlayMusic service, then pauses and resumes the music with the activity's
 * lifecycle. The exception is leaving through the back button or back key, where the music is left
 * playing. Volume keys are routed to the music stream. At creation it checks the Play Games
 * sign-in silently, and two seconds after the answer it shows or hides the leaderboard and
 * achievements buttons, which open the Play Games screens.
 */
package com.gallevia.fisicatest;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class Estadisticas extends Activity {

    /**
     * Set only once the service connects and cleared on disconnect, so lifecycle methods must
     * null-check it: binding is asynchronous and skipped when music is off.
     */
    private PlayMusic mServ;
    private Intent music;
    /**
     * Guards unbinding, so onDestroy never unbinds a connection that was never requested because
     * music was disabled.
     */
    private boolean mIsBound = false;
    private AudioManager audio;
    private SharedPreferences sp;
    /**
     * Stays true for ordinary pauses so the music pauses and resumes; cleared only just before
     * returning to MainActivity so that switch doesn't pause the music.
     */
    private boolean paused = true;

    Button marcador;
    Button logros;

    /**
     * Request codes for the Play Games screens; onActivityResult checks only the result code, not
     * these.
     */
    private final static int RC_ACHIEVEMENT_UI = 9003;
    private final static int RC_LEADERBOARD_UI = 9004;


    /**
     * The flag is set as soon as the bind is requested, not when the connection arrives.
     */
    void doBindService() {
        bindService(new Intent(this, PlayMusic.class), Scon, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon);
            mIsBound = false;
        }
    }

    private ServiceConnection Scon = new ServiceConnection() {
        // The cast assumes PlayMusic hands back its own ServiceBinder.
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((PlayMusic.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either Play Games screen returning this code hides both buttons, whatever the request
        // code.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            marcador.setVisibility(View.INVISIBLE);
            logros.setVisibility(View.INVISIBLE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estadisticas);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.parseColor("#3F51B5"));

        sp = this.getSharedPreferences("Settings", MODE_PRIVATE);
        music = new Intent(this, PlayMusic.class);
        // A missing "musica" key counts as true, so music plays unless it was explicitly turned
        // off.
        if (sp.getBoolean("musica", true)) {
            doBindService();
            startService(music);
        }
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        marcador = findViewById(R.id.marcadores);
        logros = findViewById(R.id.logros);
        // Must run after marcador and logros are assigned, because its timer callbacks change
        // their visibility.
        signInPlayGames();

        TextView estadPrin = findViewById(R.id.estad_prin);
        TextView estadMed = findViewById(R.id.estad_med);
        TextView estadAvan = findViewById(R.id.estad_avan);
        TextView estadTot = findViewById(R.id.estad_tot);
        TextView porcentaje = findViewById(R.id.porcentaje);

        Button volver = findViewById(R.id.estad_volver);

        // Missing keys read as 0, so a new player sees "0 / 0" for each level.
        estadPrin.setText(String.valueOf(sp.getInt("bienPrin",0)) + " / " + String.valueOf(sp.getInt("totPrin",0)));
        estadMed.setText(String.valueOf(sp.getInt("bienMed",0)) + " / " + String.valueOf(sp.getInt("totMed",0)));
        estadAvan.setText(String.valueOf(sp.getInt("bienAvan",0)) + " / " + String.valueOf(sp.getInt("totAvan",0)));

        marcador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent comes back asynchronously; if the task fails, no listener runs and
                // nothing opens.
                PlayGames.getLeaderboardsClient(Estadisticas.this)
                        .getLeaderboardIntent(getString(R.string.leaderboard_points))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_LEADERBOARD_UI);
                            }
                        });
            }
        });

        logros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayGames.getAchievementsClient(Estadisticas.this)
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        });
            }
        });

        volver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cleared before finish so the onPause that follows leaves the music playing.
                paused = false;
                Intent ventanaPrincipal=new Intent(Estadisticas.this,MainActivity.class);
                finish();
                startActivity(ventanaPrincipal);
            }
        });

        // Example: levels 3/4, 5/10 and 2/6 give bien 10 and tot 20, shown as "10 / 20" and 50 %.
        int bien = sp.getInt("bienPrin",0) + sp.getInt("bienMed",0) + sp.getInt("bienAvan",0);
        int tot = sp.getInt("totPrin",0) + sp.getInt("totMed",0) + sp.getInt("totAvan",0);
        estadTot.setText(String.valueOf(bien) + " / " + String.valueOf(tot));
        // The zero check avoids division by zero when nothing was answered. Integer division
        // truncates, so 1 of 3 shows 33 %.
        if (tot != 0) {
            porcentaje.setText(String.valueOf((bien*100) / tot) + " %");
        } else {
            porcentaje.setText("0 %");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Runs even when music was never started. Both stopping and unbinding are needed, since a
        // service that is both started and bound keeps running until both are released.
        stopService(music);
        doUnBindService();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys change the music stream, show the system volume UI and are consumed.
            case KeyEvent.KEYCODE_VOLUME_UP:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            // Back behaves exactly like the volver button.
            case KeyEvent.KEYCODE_BACK:
                paused = false;
                Intent ventanaPrincipal=new Intent(Estadisticas.this,MainActivity.class);
                finish();
                startActivity(ventanaPrincipal);
                return true;
            default:
                // Other keys return false, so they get their default handling.
                return false;
        }
    }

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
        if (paused) {
            // Music resumes only if the setting is still on, even though the service stays bound.
            if (mServ != null && sp.getBoolean("musica", true)) {
                mServ.resumeMusic();
            }
        }
    }


    public void signInPlayGames() {
        // Iniciar Play Games
        PlayGamesSdk.initialize(this);
        // Autenticar silenciosamente a jugador
        PlayGames.getGamesSignInClient(this).isAuthenticated()
                .addOnCompleteListener(isAuthenticatedTask -> {
                    // A failed check counts the same as not being signed in, so the buttons end up
                    // hidden.
                    boolean isAuthenticated =
                            (isAuthenticatedTask.isSuccessful() &&
                                    isAuthenticatedTask.getResult().isAuthenticated());

                    if (isAuthenticated) {
                        // A 2000 ms timer whose interval equals its length works only as a delay:
                        // onTick does nothing and onFinish shows both buttons.
                        new CountDownTimer(2000, 2000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                marcador.setVisibility(View.VISIBLE);
                                logros.setVisibility(View.VISIBLE);
                            }
                        }.start();
                    } else {
                        // Se ha producido un error al autenticar
                        // Deshabilitar los elementos de la interfaz de usuario correspondientes
                        new CountDownTimer(2000, 2000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                marcador.setVisibility(View.INVISIBLE);
                                logros.setVisibility(View.INVISIBLE);
                            }
                        }.start();
                    }
                });
    }
}
