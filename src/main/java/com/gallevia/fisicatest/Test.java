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
import java.util.Random;

/**
 * One test phase of ten random questions from one level. Each question has 25 seconds and four
 * shuffled options, and the test ends on three fails. Non-premium users spend lives that
 * regenerate every 30 minutes.
 */
public class Test extends Activity implements IUnityAdsInitializationListener{

    private String[] barras, colores; //ARRAYS CON EL COLOR DE FONDO Y DE LA BARRA DE CADA TEMA
    private int fase; //FASE 1-20 SELECCIONADA
    private int idBotonColor; //Guarda el id del color de fondo de los botones
    private ImageView corazones[]; //ARRAY CON LOS 3 CORAZONES (LAS ESTRELLAS)
    private Bundle bundle; //Para recibir el bundle con el nivel y la fase de los Intent
    private TextView enunciado; //EL ENUNCIADO DE LA PREGUNTA ACTUAL
    private Button botones[]; //LOS 4 BOTONES CON LAS RESPUESTAS
    private int contador = 1; //EN QUE PREGUNTA ESTÁ DE LA FASE (DEL 1 AL 10)
    private int correcta; //EL NUMERO DE LA RESPUESTA CORRECTA ENTRE LOS 4 BOTONES: (0-3)
    private String[] preguntas = new String[10]; //ARRAY DE LAS 10 PREGUNTAS
    private String[][] opciones = new String[10][4]; //ARRAY DE LOS 4 BOTONES X 10 PREGUNTAS
    private String[] respuestas = new String[10]; //ARRAY RESPUESTAS CORRECTAS
    private int fallos = 0; //NÚMERO DE FALLOS 0-3
    private boolean pausado = false; //CONTROL PARA SABER SI ESTA PAUSADO
    private int numPregunta; //ALMACENA UN NUMERO ALEATORIO 1-10
    /**
     * Holds the question numbers (1 to 10) already asked in this phase so none repeats.
     */
    private ArrayList dados = new ArrayList(10); //ARRAYLIST CON LOS NUMEROS ALEATORIOS USADOS 1-10 PARA QUE NO SE REPITAN

    private CountDownTimer cuenta, timer; //VARIABLES DE CUENTA ATRAS
    CountDownTimer count; //CUENTA ATRAS PARA RECUPERAR UNA VIDA
    private ProgressBar progressBar; //CUENTA ATRAS DE LA BARRA DE PROGRESO HORIZONTAL

    final int tiempoEspera = 1800000; //TIEMPO DE ESPERA POR UNA VIDA (30 MINUTOS)
    /**
     * Starts at a full wait, so saving a timestamp while no countdown has ticked stores the
     * current time unchanged.
     */
    int tiempoRestante = tiempoEspera;

    //ELEMENTOS DE LOS DIALOGOS
    Button salirVidas, cargarVidas;
    TextView noVidas, noVidasText, tiempoParaVida, tiempoParaVida2;
    Dialog sinVidas, sinVidas2;
    int nVidas;
    private SharedPreferences sp; //SHAREDPREFERENCES PARA LA BBDD

    private boolean trasAnuncio = false;
    private AudioManager audio;

    private MediaPlayer correcto, incorrecto, alarma, conseguido; //SONIDOS
    private PlayMusic mServ;
    private boolean paused = true, isPremium = false, dialogoVidas = false;
    private Intent music;
    private boolean mIsBound = false; //Booleano para saber si esta conectado a PlayMusic

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    /*---------------------------------------------------------------------------------------------
    EL BUNDLE TRAE EL NIVEL Y LA FASE
    EL INT FASE TRAE QUE FASE ES (1-20)
    ---------------------------------------------------------------------------------------------*/
        bundle = getIntent().getExtras();

        sp = this.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        isPremium = sp.getBoolean("premium", false);

        // Ads are only initialized for non-premium users, and lives are only counted for them.
        if (!isPremium) {
            /**UNITY*/
            UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
        }
       /*-------------------
       ACTIVAR CONTADOR FICTICIO DE VIDAS
       --------------------*/
        if (!isPremium) {
            nVidas = sp.getInt("vidas", 4);
            contadorVidas();
        }

	   /*------- Mantener encendida la pantalla -------*/
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TextView vidas = findViewById(R.id.vidas);
        vidas.setVisibility(View.INVISIBLE);


	   /*-----BARRA DE PROGRESO HORIZONTAL-----*/
        progressBar = findViewById(R.id.progressBar); //TAMBIEN HAY CUENTA ATRAS, VER cuentaAtras

        audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        music = new Intent(this, PlayMusic.class);
       // The music service is bound and started only when the music setting is on.
       if (sp.getBoolean("musica", true)) {
           doBindService();
           startService(music);
       }


        /*SE LE ASIGNA UN VALOR A LA FASE RECIBIDA POR BUNDLE*/
        fase = this.getIntent().getExtras().getInt("fase");

        //-----CONTROL DEL COLOR DE LOS BOTONES EN LOS DIALOGOS-----//
        String nombreBoton = "boton" + fase;
        // Looked up by name, so one drawable boton1 to boton20 is expected for each phase.
        idBotonColor = getResources().getIdentifier(nombreBoton, "drawable", "com.gallevia.fisicatest");

       /*------- ARRAY DE STRINGS DE LOS COLORES PARA LA StatusBar ------*/
        barras = new String[] {
                "#0D47A1", "#0D47A1", "#0D47A1", "#0D47A1", "#0D47A1",
                "#004D40", "#004D40", "#004D40", "#004D40", "#004D40",
                "#1B5E20", "#1B5E20", "#1B5E20", "#1B5E20", "#1B5E20",
                "#BF360C", "#BF360C", "#BF360C", "#BF360C", "#BF360C"
        };

	   /*------ ARRAY DE STRINGS DEL COLOR DEL FONDO ------*/
        colores = new String[] {
                "#2196F3", "#1E88E5", "#1976D2", "#1565C0", "#0D47A1", //AZUL
                "#009688", "#00897B", "#00796B", "#00695C", "#004D40", //VERDE AZULADO
                "#4CAF50", "#43A047", "#388E3C", "#2E7D32", "#1B5E20", //VERDE
                "#FF5722", "#F4511E", "#E64A19", "#D84315", "#BF360C"  //NARANJA

        };


       /*---BARRA STATUS SUPERIOR --- CAMBIA DE COLOR EN FUNCION DE LA fase */
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //****INT FASE (1-20)
        window.setStatusBarColor(Color.parseColor(barras[fase - 1]));


       /*---- CAMBIAR COLOR DE FONDO ----*/
        LinearLayout layout = findViewById(R.id.fondoColor);
        layout.setBackgroundColor(Color.parseColor(colores[fase - 1]));

       /*-----ASIGNA A UN ARRAY CADA CORAZON----*/
        corazones = new ImageView[]{
                findViewById(R.id.corazon1),
                findViewById(R.id.corazon2),
                findViewById(R.id.corazon3)
        };

        enunciado = findViewById(R.id.enunciado);

       /*------- CAMBIAR PREGUNTA 1-10 DE LA FASE EN LA ESQUINA SUPERIOR (0/10, 1/10 ETC) ------*/
        TextView pregunta = findViewById(R.id.pregunta);
        pregunta.setText(getString(R.string.fase) + " " + fase + ":  " + contador + "/10");

        //Creamos un array para los 4 botones
        botones = new Button[]{
                findViewById(R.id.boton1),
                findViewById(R.id.boton2),
                findViewById(R.id.boton3),
                findViewById(R.id.boton4)
        };

	   /*EVITA QUE EL TEXTO DE LOS BOTONES SE PASE A MAYUSCULAS*/
        for (int i = 0; i < 4; i++) {

            botones[i].setTransformationMethod(null);
        }

       /*CARGAR EL ARRAY CON LAS PREGUNTAS*/
        cargarPreguntas(fase);

		/*PREGUNTA ALEATORIA*/
        plantearPregunta();


       /*SI PULSAN EN CUALQUIERA DE LOS BOTONES, SE COMPRUEBA LA OPCIÓN EN LA RESPUESTA CORRECTA*/

        botones[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other three buttons are disabled so a second tap cannot answer again.
                // plantearPregunta enables all four for the next question.
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(0);
            }
        });

        botones[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botones[0].setEnabled(false);
                botones[2].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(1);
            }
        });

        botones[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botones[1].setEnabled(false);
                botones[0].setEnabled(false);
                botones[3].setEnabled(false);
                comprobar(2);
            }
        });

        botones[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                botones[1].setEnabled(false);
                botones[2].setEnabled(false);
                botones[0].setEnabled(false);
                comprobar(3);
            }
        });

    }//------------FIN DEL ONCREATE------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (correcto != null) {
            correcto.release();
        }
        if (incorrecto != null) {
            incorrecto.release();
        }
        if (alarma != null) {
            alarma.release();
        }
        if (conseguido != null) {
            conseguido.release();
        }
        // The music service is stopped with the activity, after the sound players are released.
        stopService(music);
        doUnBindService();
        if (!isPremium) {
            if (count != null) {
                count.cancel();
            }
            Calendar calendar = Calendar.getInstance(); //OBTENER EL TIEMPO ACTUAL
            long tiempoActual = calendar.getTimeInMillis();

            SharedPreferences.Editor ed = sp.edit();
            // Stores the moment the current wait began, not the moment of leaving. If
            // tiempoRestante is 1,200,000, then 600,000 ms of the wait have passed and now −
            // 600,000 is saved, so contadorVidas resumes the wait where it stopped.
            ed.putLong("tiempoPasado", tiempoActual - (tiempoEspera - tiempoRestante));
            ed.putInt("vidas", nVidas);
            ed.apply();
        }

    }

    //-------------EVENTO DEL BOTON VOLUMEN ADJUNTO---------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The volume keys always adjust the music stream and are consumed here.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            // Back never leaves directly. It opens the pause dialog unless a dialog is already
            // handling the pause.
            case KeyEvent.KEYCODE_BACK:
                if (!pausado) {
                    pausar();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending one-second restart step so that it cannot fire while the activity is
        // in the background.
        if (dialogoVidas) {
            timer.cancel();
        }

        if (!pausado) {
            pausar();
        }
        if (paused) {
            if(mServ != null){
            mServ.pauseMusic();}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the activity was left during a restart countdown, that countdown was cancelled in
        // onPause, so the phase restarts as soon as the activity returns.
        if (dialogoVidas) {
            Intent intent = new Intent(getApplicationContext(), Test.class);
            intent.putExtra("nivel", bundle.getInt("nivel"));
            intent.putExtra("fase", fase);
            trasAnuncio = false;
            // pausado stops onPause from opening the pause dialog while finishing. paused = false
            // stops onPause from pausing the music during the switch.
            pausado = true;
            paused = false;
            finish();
            startActivity(intent);
        }
        // Returning from the ad screen stores one life and restarts the phase after two one-second
        // steps.
        if (trasAnuncio) {
            dialogoVidas = true;
            //------------INFLAR DIÁLOGO CUANDO TE QUEDAS SIN VIDAS--------------//
            sinVidas2 = new Dialog(this); //CREAR DIALOGO SIN VIDAS
            sinVidas2.requestWindowFeature(Window.FEATURE_NO_TITLE); //QUITAR TÍTULO DIALOGO
            sinVidas2.setContentView(R.layout.sin_vidas); //SELECIONAR EL DIÁLOGO

            final Button cargarVidas = sinVidas2.getWindow().findViewById(R.id.cargar_vidas);
            final Button salirVidas = sinVidas2.getWindow().findViewById(R.id.salir_vidas);
            final TextView noVidas = sinVidas2.getWindow().findViewById(R.id.novidas);
            final TextView noVidasText = sinVidas2.getWindow().findViewById(R.id.novidas_text);
            tiempoParaVida2 = sinVidas2.getWindow().findViewById(R.id.contador);

            pausado = true;
            noVidasText.setText("");
            noVidas.setText("0");
            noVidas.setTextColor(Color.WHITE);
            noVidas.setTextSize(42);
            noVidas.setBackgroundResource(R.drawable.like);
            salirVidas.setVisibility(View.INVISIBLE);
            cargarVidas.setVisibility(View.INVISIBLE);
            noVidas.setHeight(100);
            noVidas.setWidth(100);

            SharedPreferences.Editor en = sp.edit();
            en.putInt("vidas", 1);
            nVidas = 1;
            en.apply();

            //-------AÑADIR UNA VIDA Y REINICIAR EL TEST--------//

            timer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    noVidas.setText("1");


                    timer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            sinVidas2.dismiss();
                            trasAnuncio = false;
                            Intent intent = new Intent(getApplicationContext(), Test.class);
                            intent.putExtra("fase", fase);
                            intent.putExtra("nivel", bundle.getInt("nivel"));
                            pausado = true;
                            paused = false;
                            finish();
                            startActivity(intent);
                        }
                    }.start();
                }
            }.start();

            sinVidas2.setCancelable(false);
            sinVidas2.show();
        }
        if (paused) {
            if(mServ != null){
            mServ.resumeMusic();}
        }
    }



	/*::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::
	   
	   AQUI SE CARGAN EL ARRAY DE PREGUNTAS, 
	   EL VALOR DE LAS OPCIONES DE LAS RESPUESTAS
	   Y LA RESPUESTA CORRECTA DE LA FASE.
	   
	   LOS ids DEBEN COINCIDIR CON LOS STRINGS DE LOS RECURSOS,
	   CON EL FORMATO pA1, rA1a, A1, etc
	   
	   ::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/
    public void cargarPreguntas(int posArray) {

        //COMPROBAR EN QUE NIVEL DE PREGUNTAS ESTA (PRINCIPIANTE, MEDIO, AVANZADO) Y RELLENAR LOS ARRAYS
        int i = 0;
        // Walks the ten global question numbers of the phase. For example, fase 3 covers 21 to 30,
        // while i fills slots 0 to 9 of the arrays.
        for (int f = (posArray - 1) * 10 + 1; f <= posArray * 10; f++) { //RECORRER LAS 10 PREGUNTAS DE LA FASE

            //SEGUN EL NIVEL SE FORMAN LOS ids DE LA PREGUNTA, LAS OPCIONES Y LA RESPUESTA
            String[] idsR;

            String id, pregunta, idRespuesta;
            // nivel must be 0, 1 or 2. Any other value leaves every resource name empty, so no
            // question text can be found.
            switch (bundle.getInt("nivel")) {
                case 0:
                    id = "A";
                    pregunta = "p" + id + f;
                    idsR = new String[]{ //------------BUSCA COMO rA1 ETC---------------
                            "r" + id + f + "a",
                            "r" + id + f + "b",
                            "r" + id + f + "c",
                            "r" + id + f + "d"
                    };
                    idRespuesta = id + f;
                    break;

                case 1:
                    id = "B";
                    pregunta = "p" + id + f;
                    idsR = new String[]{ //------------BUSCA COMO rB1 ETC---------------
                            "r" + id + f + "a",
                            "r" + id + f + "b",
                            "r" + id + f + "c",
                            "r" + id + f + "d"
                    };
                    idRespuesta = id + f;
                    break;

                case 2:
                    id = "C";
                    pregunta = "p" + id + f;
                    idsR = new String[]{ //------------BUSCA COMO rC1 ETC---------------
                            "r" + id + f + "a",
                            "r" + id + f + "b",
                            "r" + id + f + "c",
                            "r" + id + f + "d"
                    };
                    idRespuesta = id + f;
                    break;

                default:
                    pregunta = "";
                    idsR = new String[]{"", "", "", ""};
                    idRespuesta = "";
                    break;
            }
            int nombreId = getResources().getIdentifier(pregunta, "string", "com.gallevia.fisicatest");

            int[] idR = new int[]{getResources().getIdentifier(idsR[0], "string", "com.gallevia.fisicatest"),
                    getResources().getIdentifier(idsR[1], "string", "com.gallevia.fisicatest"),
                    getResources().getIdentifier(idsR[2], "string", "com.gallevia.fisicatest"),
                    getResources().getIdentifier(idsR[3], "string", "com.gallevia.fisicatest")
            };
            int nombreRespuesta = getResources().getIdentifier(idRespuesta, "string", "com.gallevia.fisicatest");

            preguntas[i] = getString(nombreId);
            for (int x = 0; x <= 3; x++) { //------RELLENA LOS ARRAYS OPCIONES--------//
                opciones[i][x] = getString(idR[x]);
            }
            respuestas[i] = getString(nombreRespuesta);

            i++;
        }
    }


	/*-------------------------
	   COMPROBAR RESPUESTA
	   -------------------------*/

    public void comprobar(int opcion) {

        //CANCELAR LA CUENTA ATRÁS
        cuenta.cancel();
        // Marks the game as paused so the back key and onPause do not open the pause dialog over
        // the result dialog.
        pausado = true;

        if (correcta == opcion) {

            /*-RESPUESTA CORRECTA-*/

            /*AQUI SE ACTUALIZA EN PREFERENCIAS UNA RESPUESTA MAS ACERTADA PARA EL
             * PROGRESO TOTAL DE ESTADISTICAS*/

            if (sp.getBoolean("mostrarCorrecta", true)) {
                botones[opcion].setTextColor(Color.parseColor("#3dae42"));
            }

            SharedPreferences.Editor editor = sp.edit();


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

            //MOSTRARÁ UN SONIDO CUANDO CONTESTE A UNA PREGUNTA CORRECTAMENTE
            if (sp.getBoolean("sonido", true)) {
                correcto = MediaPlayer.create(this, R.raw.correcto);
                correcto.start();
            }

            //DIALOGO QUE APARECERA CUANDO ACIERTES UNA PREGUNTA
            final Dialog dialogo = new Dialog(Test.this);
            //REQUEST WINDOW PARA QUE NO APAREZCA LA BARRA DE TITULO DEL DIALOGO
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //INFLR EL LAYOUT CORRECTA-CONTINUAR
            dialogo.setContentView(R.layout.correcto);
            //BUSCAR EL BOTON PARA APLICARLE EVENTO CLICK&SET COLOR
            final Button ok = dialogo.getWindow().findViewById(R.id.correcto_boton);
            ok.setBackgroundResource(idBotonColor);

            //POSICIONAR DIALOGO
            WindowManager.LayoutParams wmlp = dialogo.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            // Places the result dialog 320 pixels below the top edge.
            wmlp.y = 320;
            dialogo.getWindow().setAttributes(wmlp);


            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.cancel();
                    // A correct answer never ends the test early. Only answering the tenth
                    // question does.
                    if (contador == 10) {
                        terminar();
                    } else {
                        contador++;

                        //Cambiar el numero de pregunta
                        TextView pregunta = findViewById(R.id.pregunta);
                        pregunta.setText(getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
                        plantearPregunta();

                    }
                }

            });


            dialogo.setCancelable(false);
            dialogo.show();

        } else { //sonido para incorrecto FAIL

            if (sp.getBoolean("sonido", true)) {
                incorrecto = MediaPlayer.create(this, R.raw.fallo);
                incorrecto.start();
            }


            //SEGUN PREFERENCIAS SE MUESTRA O NO EL COLOR VERDE DE LA RESPUESTA CORRECTA
            if (sp.getBoolean("mostrarCorrecta", true)) {
                botones[opcion].setTextColor(Color.RED);
                botones[correcta].setTextColor(Color.parseColor("#3dae42"));
            }
            // Same heart indexing as a timeout. The test ends once fallos reaches 3.
            corazones[fallos].setImageResource(R.drawable.nostar);
            fallos++;

            //DIALOGO QUE APARECERA CUANDO FALLES UNA PREGUNTA
            final Dialog dialogo = new Dialog(Test.this);
            //REQUEST WINDOW PARA QUE NO APAREZCA LA BARRA DE TITULO DEL DIALOGO
            dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //INFLR EL LAYOUT INCORRECTA-CONTINUAR
            dialogo.setContentView(R.layout.incorrecto);
            //BUSCAR EL BOTON PARA APLICARLE EVENTO CLICK&SET COLOR
            final Button ok = dialogo.getWindow().findViewById(R.id.incorrecto_boton);
            ok.setBackgroundResource(idBotonColor);

            //POSICIONAR DIALOGO
            WindowManager.LayoutParams wmlp = dialogo.getWindow().getAttributes();
            wmlp.gravity = Gravity.TOP;
            wmlp.y = 320;
            dialogo.getWindow().setAttributes(wmlp);


            //BOTON CONTINUAR LUEGO DE RESPONDER INCORRECTAMENTE
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo.dismiss();

                    //SI LLEGA A CONTESTAR LAS 10 PREGUNTAS O TIENE 3 FALLOS, SE TERMINA EL TEST
                    if (contador == 10 || fallos == 3) {
                        terminar();
                    } else {
                        contador++;

                        //Cambiar el numero de pregunta
                        TextView pregunta = findViewById(R.id.pregunta);
                        pregunta.setText(getString(R.string.fase) + " " + fase + ":  " + contador + "/10");
                        plantearPregunta();
                    }
                }
            });


            dialogo.setCancelable(false);
            dialogo.show();
        }


    }

    protected void contadorVidas() {
        nVidas = sp.getInt("vidas", 4); //ACTIVAMOS EL CONTADOR DE VIDAS DE LA BBDD CUANDO EL ACTIVITY SE ACTIVA
        Calendar calendar = Calendar.getInstance(); //OBTENER EL TIEMPO ACTUAL
        long tiempoActual = calendar.getTimeInMillis();
        // With no stored timestamp the default is now, so the elapsed time is 0 and a full
        // 30-minute wait starts.
        long tiempoPasado = sp.getLong("tiempoPasado", tiempoActual);
        // Lives only regenerate below the cap of 4. At 4 or more nothing is counted and no
        // countdown runs.
        if (nVidas < 4) {

            long transcurrido = tiempoActual - tiempoPasado;

            // More than 2 hours (four 30-minute waits) refills to the cap, and no countdown is
            // started.
            if (transcurrido > 4 * tiempoEspera) {
                nVidas += 4;
            } else if (transcurrido > 3 * tiempoEspera) {
                nVidas += 3;
                // The 1.5 to 2 hour branch adds three lives. The time left is derived from the
                // remainder of elapsed time over one 30-minute wait.
                int milisRestantes = (int) (tiempoEspera - (transcurrido % tiempoEspera));
                crearCuenta(milisRestantes);
            } else if (transcurrido > 2 * tiempoEspera) {
                nVidas += 2;
                int milisRestantes = (int) (tiempoEspera - (transcurrido % tiempoEspera));
                crearCuenta(milisRestantes);
            } else if (transcurrido > tiempoEspera) {
                nVidas += 1;
                // Between 30 and 60 minutes, one life is earned and the rest of the elapsed time
                // counts toward the next. For example, transcurrido 2,000,000 gives remainder
                // 200,000, so the countdown runs 1,600,000 ms.
                int milisRestantes = (int) (tiempoEspera - (transcurrido % tiempoEspera));
                crearCuenta(milisRestantes);
            } else {
                // Under 30 minutes, only the unfinished part of the current wait remains. For
                // example, transcurrido 600,000 gives a countdown of 1,200,000 ms.
                int milisRestantes = (int) (tiempoEspera - transcurrido);
                crearCuenta(milisRestantes);
            }
        }
        // The additions above can overshoot, for example 2 + 4, so the total is clamped back to 4
        // before it is stored.
        if (nVidas > 4) {
            nVidas = 4;
        }
        // A full count needs no countdown, or its end would add a fifth life.
        if (nVidas == 4 && count != null) {
            count.cancel();
        }
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt("vidas", nVidas);
        ed.apply();
    }

    protected void crearCuenta(int tiempo) {
        count = new CountDownTimer(tiempo, 1000) { //creamos un contador
            // Ticks once per second. It updates tiempoRestante, which the timestamp saves depend
            // on, and the countdown text of whichever no-lives dialog is showing.
            public void onTick(long millisUntilFinished) { //le decimos los intervalos en los que queremos que ocurran las cosas, en
                //milisegundos, en este caso, cada 1000 milisegundos = 1 segundo

                tiempoRestante = (int) millisUntilFinished;
                if (sinVidas != null) {
                    if (sinVidas.isShowing()) {
                        // Formats the time left as minutes and seconds. For example, 1,234,000 ms
                        // shows as "20m 34s".
                        tiempoParaVida.setText(String.format("%02d", (millisUntilFinished / 60000)) + "m " + String.format("%02d", (millisUntilFinished % 60000) / 1000) + "s");
                    }
                }
                if (sinVidas2 != null) {
                    if (sinVidas2.isShowing()) {
                        tiempoParaVida2.setText(String.format("%02d", (millisUntilFinished / 60000)) + "m " + String.format("%02d", (millisUntilFinished % 60000) / 1000) + "s");
                    }
                }

            }

            // One wait has ended, so one life is added and stored whether or not a dialog is open.
            public void onFinish() {
                nVidas++;
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("vidas", nVidas);
                ed.apply();

                Animation pulse = AnimationUtils.loadAnimation(Test.this, R.anim.pulso);
                pulse.setRepeatCount(0);
                pulse.reset();

                // If the no-lives dialog is open, its ad button turns into a retry button that
                // spends the recovered life.
                if (sinVidas != null) {
                    if (sinVidas.isShowing()) {
                        cargarVidas.setText(getString(R.string.reintentar));
                        cargarVidas.setCompoundDrawables(null, null, null, null);
                        noVidas.setText(String.valueOf(nVidas));
                        noVidas.startAnimation(pulse);
                        noVidasText.setText("");

                        //-------BOTON PARA REINTENTAR CON LA VIDA RECUPERADA--------//
                        cargarVidas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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

                                timer = new CountDownTimer(1000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (!isPremium) {
                                            //SE GASTA UNA VIDA AL VOLVER A JUGAR
                                            noVidas.setText(String.valueOf(--nVidas));
                                            SharedPreferences.Editor ed2 = sp.edit();
                                            ed2.putInt("vidas", nVidas);
                                            ed2.apply();

                                            timer = new CountDownTimer(1000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {
                                                }

                                                @Override
                                                public void onFinish() {
                                                    Intent intent = new Intent(getApplicationContext(), Test.class);
                                                    intent.putExtra("nivel", bundle.getInt("nivel"));
                                                    intent.putExtra("fase", fase);
                                                    pausado = true;
                                                    paused = false;
                                                    finish();
                                                    startActivity(intent);
                                                }
                                            }.start();
                                        } else {
                                            noVidas.setText("");
                                            Intent intent = new Intent(getApplicationContext(), Test.class);
                                            intent.putExtra("nivel", bundle.getInt("nivel"));
                                            intent.putExtra("fase", fase);
                                            pausado = true;
                                            paused = false;
                                            finish();
                                            startActivity(intent);
                                        }
                                    }
                                }.start();
                            }

                        });
                    }
                }

                // Chains the next 30-minute wait while below the cap. At 4 lives the countdown
                // text is cleared.
                if (nVidas < 4) {
                    crearCuenta(tiempoEspera);
                } else {
                    if (count != null) {
                        count.cancel();
                    }
                    if (tiempoParaVida != null) {
                        tiempoParaVida.setText("");
                    }
                }
            }
        }.start(); //Iniciamos el countdowntimer
    }


    public void cuentaAtras(int milisInfinite, int milis) {

        // millisInfinite is the total time and milis the tick interval, both in milliseconds.
        cuenta = new CountDownTimer(milisInfinite, milis) { //creamos un contador

            public void onTick(long millisUntilFinished) { //le decimos los intervalos en los que queremos que ocurran las cosas,

                // The cast applies before the division. Progress holds hundredths of a second, so
                // 25,000 ms maps to 250 and each tick lowers it by 1.
                progressBar.setProgress((int) millisUntilFinished / 100);
            }

            public void onFinish() {

                //al terminar el tiempo, la barra se pone a 0
                progressBar.setProgress(0);
                //descativar todos los botones

                for (int i = 0; i < botones.length; i++) {
                    botones[i].setEnabled(false);
                }

                // fallos indexes the next heart to blank. It is 0 to 2 here because a third fail
                // ends the test before another question is asked.
                corazones[fallos].setImageResource(R.drawable.nostar);
                fallos++;
                // pausado stays true until the next question, so back and onPause do not open the
                // pause dialog, whose "volver" would run the clock on from zero.
                pausado = true;
                //DIALOGO QUE APARECERA CUANDO FALLES UNA PREGUNTA POR TIEMPO


                final Dialog dialogo = new Dialog(Test.this);
                //REQUEST WINDOW PARA QUE NO APAREZCA LA BARRA DE TITULO DEL DIALOGO
                dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
                //INFLR EL LAYOUT TIEMPO AGOTADO
                dialogo.setContentView(R.layout.tiempo);
                //BUSCAR EL BOTON PARA APLICARLE EVENTO CLICK&SET COLOR
                final Button ok = dialogo.getWindow().findViewById(R.id.tiempo_boton);

                final ImageView reloj = dialogo.getWindow().findViewById(R.id.reloj);
                Animation rotacion = AnimationUtils.loadAnimation(Test.this, R.anim.rotar);
                rotacion.reset();
                rotacion.setRepeatCount(Animation.INFINITE);
                reloj.startAnimation(rotacion);

                if (sp.getBoolean("sonido", true)) {
                    alarma = MediaPlayer.create(Test.this, R.raw.alarmaclock);
                    alarma.start();
                }

                ok.setBackgroundResource(idBotonColor);

                //BOTON CONTINUAR LUEGO DE NO CONTESTAR POR TIEMPO AGOTADO
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogo.cancel();

                        if (contador == 10 || fallos == 3) {
                            terminar();
                        } else {
                            contador++;

                            //Cambiar el numero de pregunta
                            TextView pregunta = findViewById(R.id.pregunta);
                            pregunta.setText(getString(R.string.fase) + " " + fase + ":  " + contador + "/10");


                            plantearPregunta();
                        }
                    }
                });


                dialogo.setCancelable(false);
                dialogo.show();

            }
        }.start(); //Iniciamos el countdowntimer
    }


    public void plantearPregunta() {

        pausado = false;

        // Stops the previous question's timer and frees the sound players from the previous
        // question before new ones are created.
        if (cuenta != null) cuenta.cancel();
        if (correcto != null) correcto.release();
        if (incorrecto != null) incorrecto.release();
        if (alarma != null) alarma.release();
        if (conseguido != null) conseguido.release();

        SharedPreferences.Editor editor = sp.edit();

        // Counts every question shown per level. comprobar counts the correct ones in the matching
        // bien keys.
        switch (bundle.getInt("nivel")) {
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

        //numPregunta ES EL NUMERO ALEATORIO, DE 1-10
        //EL ArrayList DADOS ÚNICAMENTE COMPRUEBA SI ESE NUMERO YA SALIO
        //SI NO ESTÁ EN DADOS, LO AÑADE; SI YA ESTÁ, VUELVE A TIRAR HASTA SACAR UNO NUEVO
        do {
            numPregunta = random(10, 1);
        } while (dados.contains(numPregunta));
        dados.add(numPregunta);


        /*----CUENTA ATRÁS GENERAL: 25 SEGUNDOS----*/
        cuentaAtras(25000, 100);

        enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        enunciado.setText(preguntas[numPregunta - 1]);

        //IMAGEN DE LA PREGUNTA SEGÚN EL NIVEL Y EL NÚMERO DE PREGUNTA
        if (bundle.getInt("nivel") == 0) {
            // The global question number that the image drawables are named after. For example,
            // fase 4 and numPregunta 6 give 36, the question built from resources ending in 36.
            switch ((fase - 1) * 10 + numPregunta) {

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
        } else if (bundle.getInt("nivel") == 1) {

            switch ((fase - 1) * 10 + numPregunta) {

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
        } else if (bundle.getInt("nivel") == 2) {

            switch ((fase - 1) * 10 + numPregunta) {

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

                case 83:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f83);
                    break;

                case 72:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f72);
                    break;

                case 73:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f73);
                    break;

                case 93:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f93);
                    break;

                case 94:
                    enunciado.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.f94);
                    break;

            }
        }


        //----ALEATORIO DE RESPUESTAS------
        //Aqui se almacenan las respuestas
        ArrayList usados = new ArrayList();

		/*----------------------
		/	COMPROBAR SEGÚN LETRA
		*-----------------------*/
        int letraCorrecta;
        // The stored correct answer must start with a letter from a to d. Any other first
        // character is treated as a.
        switch (respuestas[numPregunta - 1].charAt(0)) {


            case 'b':
                letraCorrecta = 1;
                break;
            case 'c':
                letraCorrecta = 2;
                break;
            case 'd':
                letraCorrecta = 3;
                break;
            default:
                letraCorrecta = 0;
                break;
        }

        // Shuffles the options. Option i goes to button pos − 1, with pos drawn again until it is
        // unused. correcta records the button where the correct option landed.
        for (int i = 0; i < 4; i++) {
            int pos;
            do {
                pos = random(4, 1);
            } while (usados.contains(pos));
            usados.add(pos);
            botones[pos - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Text and size go to the shuffled button, while colour and enabled state are reset on
            // button i. Over the four iterations every button gets each reset once.
            botones[pos - 1].setText(opciones[numPregunta - 1][i]);
            botones[i].setTextColor(Color.parseColor("#424242"));
            botones[i].setEnabled(true);

            //si densidadpantalla es menor o igual a 1.5 y algún boton contiene más de 25 caracteres
            float densidadPantalla = getResources().getDisplayMetrics().density;

            // On screens of density 1.5 or less, options longer than 25 characters drop from 18sp
            // to 14sp.
            if (densidadPantalla <= 1.5 && botones[pos - 1].getText().length() > 25) {
                botones[pos - 1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }

            //Asignar el numero de (0-3)
            if (i == letraCorrecta) {
                correcta = pos - 1;
            }
        }


    }//FIN PLANTEAR PREGUNTA

    void doBindService() {
        // mIsBound records the binding so that doUnBindService unbinds only once, and only if a
        // bind was made.
        bindService(new Intent(this, PlayMusic.class), Scon, Context.BIND_AUTO_CREATE); //Bind to the service
        mIsBound = true;
    }

    void doUnBindService() {
        if (mIsBound) {
            unbindService(Scon); //Unbind from the service
            mIsBound = false;
        }
    }

    private ServiceConnection Scon = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder binder) {
            mServ = ((PlayMusic.ServiceBinder) binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            mServ = null;
        }
    };

    /*::::::::::::::::::::::::::::::::::::::::::::::::::::::::
    MÉTODO RANDOM PARA QUE TIRE LOS DADOS CADA VEZ
    ::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/
    public int random(int max, int min) {
        // Both bounds are inclusive: random(10, 1) returns 1 to 10 and random(4, 1) returns 1 to
        // 4.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public void pausar() {

        pausado = true;
        cuenta.cancel();
        final LinearLayout fondo = findViewById(R.id.fondoBase);
        fondo.setVisibility(View.INVISIBLE);
        AlertDialog.Builder confirmar = new AlertDialog.Builder(this);


        //METODO CUANDO PULSA SALIR
        confirmar.setTitle(R.string.salir_preg);
        confirmar.setMessage(R.string.perderas_progreso);

        confirmar.setPositiveButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isPremium || sp.getInt("vidas", 4) <= 0) {
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), Niveles.class);
                    intent.putExtra("reto", false);
                    pausado = true;
                    paused = false;
                    finish();
                    startActivity(intent);
                } else{
                    SharedPreferences.Editor editor = sp.edit();
                    // Leaving mid-test costs one life. Premium users and users with no lives left
                    // leave through the branch above without paying.
                    editor.putInt("vidas", --nVidas);
                    editor.apply();
                    dialog.dismiss();
                    if (count != null) {
                        count.cancel();
                    }
                    Calendar calendar = Calendar.getInstance(); //OBTENER EL TIEMPO ACTUAL
                    long tiempoActual = calendar.getTimeInMillis();
                    // Same backdating as in onDestroy, so the recovery wait carries over into the
                    // next session.
                    editor.putLong("tiempoPasado", tiempoActual - (tiempoEspera - tiempoRestante));
                    editor.putInt("vidas", nVidas);
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), Niveles.class);
                    intent.putExtra("reto", false);
                    pausado = true;
                    paused = false;
                    finish();
                    startActivity(intent);
                }



            }
        });

        //METODO CUANDO PULSA VOLVER
        confirmar.setNeutralButton(getString(R.string.boton_volver), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pausado = false;

                // Rebuilds the countdown from the bar at 100 ms resolution. For example, progress
                // 123 resumes with 12,300 ms. A bar at 0 gives a zero-length timer that finishes
                // at once, as a timeout.
                cuentaAtras(progressBar.getProgress() * 100, 100);

                fondo.setVisibility(View.VISIBLE);
            }
        });


        // No poder salir tocando fuera del dialogo
        AlertDialog dialogoSalir = confirmar.create();
        dialogoSalir.setCancelable(false);
        dialogoSalir.show();

    }


    //****DIALOGO QUE APARECERA AL ACABAR EL TEST Y MOSTRAR SI HA ACERTADO O FALLADO POR FASE****

    public void terminar() {

        // Shows the result: 0 to 2 fails earn 3 to 1 stars and remove the retry button. On 3 fails
        // the retry button stays.
        final Dialog dialog = new Dialog(Test.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.resultado);

        final Animation crecer = AnimationUtils.loadAnimation(Test.this, R.anim.crecer);
        final Animation decrecer = AnimationUtils.loadAnimation(Test.this, R.anim.decrece);

        decrecer.setRepeatCount(Animation.INFINITE);

        decrecer.reset();
        crecer.reset();

        TextView titulo = dialog.getWindow().findViewById(R.id.resultado_texto);
        final ImageView estrella = dialog.getWindow().findViewById(R.id.resultado_imagen);

        //BOTONES
        Button ok = dialog.getWindow().findViewById(R.id.ok);
        LinearLayout botones = dialog.getWindow().findViewById(R.id.botones);
        final Button no = dialog.getWindow().findViewById(R.id.no);
        ok.setText(R.string.terminar);
        no.setText(R.string.reintentar);

        String nombreBoton = "boton" + fase;
        int idBotonColor = getResources().getIdentifier(nombreBoton, "drawable", "com.gallevia.fisicatest");
        ok.setBackgroundResource(idBotonColor);
        no.setBackgroundResource(idBotonColor);


        //SI ESTA ACTIVADO EL SONIDO SE REPRODUCE SI APRUEBA
        if (sp.getBoolean("sonido", true)) {
            // The success sound plays only on a pass.
            if (fallos != 3) { //si ha tenido 3 fallos no se reproduce el sonido de conseguido
                //el argumento es el acceso a raiz con el nombre del sonido
                conseguido = MediaPlayer.create(Test.this, R.raw.conseguido);
                //se comienza la reproduccion
                conseguido.start();
            }
        }

        //EN FUNCION DE LOS FALLOS SE MUESTRA EL MENSAJE
        switch (fallos) {

            case 0:
                titulo.setText(R.string.perfecto);
                estrella.setImageResource(R.drawable.puntuacion3);
                botones.removeView(no);

                break;
            case 1:
                titulo.setText(R.string.muy_bien);
                estrella.setImageResource(R.drawable.puntuacion2);
                botones.removeView(no);
                break;
            case 2:
                titulo.setText(R.string.bien);
                estrella.setImageResource(R.drawable.puntuacion1);
                botones.removeView(no);
                break;
            case 3:
                titulo.setText(R.string.no_conseguido);
                estrella.setImageResource(R.drawable.no_conseguido);
                break;


        }

        estrella.startAnimation(crecer);
        // After one second the growing animation gives way to the repeating shrink animation.
        new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                estrella.startAnimation(decrecer);

            }
        }.start();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SharedPreferences.Editor editor = sp.edit();

                String nombre = "";

                switch (bundle.getInt("nivel")) {
                    case 0:
                        nombre = "fase" + fase;
                        break;
                    case 1:
                        nombre = "faseB" + fase;
                        break;
                    case 2:
                        nombre = "faseC" + fase;
                        break;
                }

                // Keeps the best star count for the phase, 3 − fallos, and only raises it.
                if (sp.getInt(nombre, 0) <= 3 - fallos) {
                    editor.putInt(nombre, 3 - fallos);
                }

                switch (bundle.getInt("nivel")) {
                    case 0:
                        // Unlocks the next phase only on a pass, and never lowers the stored
                        // progress.
                        if (fallos < 3 && fase + 1 > sp.getInt("faseActual", 1)) {
                            editor.putInt("faseActual", fase + 1);
                        }
                        break;
                    case 1:
                        if (fallos < 3 && fase + 1 > sp.getInt("faseActualB", 1)) {
                            editor.putInt("faseActualB", fase + 1);
                        }
                        break;
                    case 2:
                        if (fallos < 3 && fase + 1 > sp.getInt("faseActualC", 1)) {
                            editor.putInt("faseActualC", fase + 1);
                        }
                        break;
                }

                editor.apply();

                Intent intent = new Intent(getApplicationContext(), Fases.class);
                intent.putExtra("nivel", bundle.getInt("nivel"));
                pausado = true;
                paused = false;
                finish();
                startActivity(intent);

            }
        });

        // Losing the phase costs one life for non-premium users when at least one is stored.
        if (fallos == 3) {

            if (!isPremium) {
                SharedPreferences.Editor editor = sp.edit();
                if (sp.getInt("vidas", 4) > 0) {
                    // At 4 lives no recovery countdown is running, so spending one must start the
                    // 30-minute wait.
                    if (nVidas == 4) {
                        crearCuenta(tiempoEspera);
                    }
                    nVidas--;
                    editor.putInt("vidas", sp.getInt("vidas", 4) - 1);
                }
                editor.apply();
            }

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //-------------------------------
                    //----------SIN VIDAS------------
                    //-------------------------------


                    sinVidas = new Dialog(Test.this); //CREAR DIALOGO SIN VIDAS
                    sinVidas.requestWindowFeature(Window.FEATURE_NO_TITLE); //QUITAR TÍTULO DIALOGO
                    sinVidas.setContentView(R.layout.sin_vidas); //SELECIONAR EL DIÁLOGO

                    //BOTONES Y DEMÁS
                    cargarVidas = sinVidas.getWindow().findViewById(R.id.cargar_vidas);
                    salirVidas = sinVidas.getWindow().findViewById(R.id.salir_vidas);
                    noVidas = sinVidas.getWindow().findViewById(R.id.novidas);
                    noVidasText = sinVidas.getWindow().findViewById(R.id.novidas_text);
                    tiempoParaVida = sinVidas.getWindow().findViewById(R.id.contador);
                    // If lives remain after the loss, the dialog only animates the count and then
                    // restarts the phase without asking.
                    if (isPremium || sp.getInt("vidas", 4) != 0) {
                        //-------QUEDAN VIDAS: SE VUELVE A JUGAR LA FASE--------//
                        dialogoVidas = true;
                        dialog.dismiss();
                        noVidasText.setText("");
                        if (!isPremium) {
                            // The loss was already deducted above, so the dialog first shows the
                            // count from before, then the current one a second later.
                            noVidas.setText(String.valueOf(sp.getInt("vidas", 4) + 1));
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
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                if (!isPremium) {
                                    noVidas.setText(String.valueOf(sp.getInt("vidas", 4)));

                                    timer = new CountDownTimer(1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            Intent intent = new Intent(getApplicationContext(), Test.class);
                                            intent.putExtra("nivel", bundle.getInt("nivel"));
                                            intent.putExtra("fase", fase);
                                            pausado = true;
                                            paused = false;
                                            finish();
                                            startActivity(intent);
                                        }
                                    }.start();
                                } else {
                                    noVidas.setText("");
                                    Intent intent = new Intent(getApplicationContext(), Test.class);
                                    intent.putExtra("nivel", bundle.getInt("nivel"));
                                    intent.putExtra("fase", fase);
                                    pausado = true;
                                    paused = false;
                                    finish();
                                    startActivity(intent);
                                }
                            }
                        }.start();
                    } else {

                        // With no lives left, the dialog offers a rewarded ad or leaving the test.
                        cargarVidas.setBackgroundResource(idBotonColor);
                        salirVidas.setBackgroundResource(idBotonColor);

                        //-------BOTON PARA VER UN ANUNCIO Y CONSEGUIR UNA VIDA--------//
                        cargarVidas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // An ad is only requested once Unity Ads has initialized.
                                // Otherwise a toast is shown and the dialog stays closed.
                                if (UnityAds.isInitialized()) {
                                    if(mServ != null){
                                    mServ.pauseMusic();}
                                    // Marks that the ad screen is about to cover the activity, so
                                    // onResume can grant the life on return.
                                    trasAnuncio = true;
                                    sinVidas.dismiss();
                                    pausado = true;
                                    // Loading is asynchronous, and loadListener shows the ad once
                                    // it has loaded.
                                    UnityAds.load("rewardedVideo", loadListener);
                                } else {
                                    Toast.makeText(Test.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
                                }
                            }

                        });

                        //-------BOTON PARA SALIR DEL TEST CON VIDA 0--------//
                        salirVidas.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.cancel();

                                Intent intent = new Intent(getApplicationContext(), Fases.class);
                                intent.putExtra("nivel", bundle.getInt("nivel"));
                                pausado = true;
                                paused = false;
                                finish();
                                startActivity(intent);

                            }
                        });

                        sinVidas.setCancelable(false);
                        sinVidas.show();

                    }
                    sinVidas.setCanceledOnTouchOutside(false);
                    sinVidas.show();

                }
            });
        }

        dialog.show();
        dialog.setCancelable(false);

    }

    @Override
    public void onInitializationComplete() {

    }

    @Override
    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
    }

    private IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Called when an ad request has successfully loaded
            UnityAds.show(Test.this, "rewardedVideo", new UnityAdsShowOptions(), showListener);
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Called when an ad request failed to load with an error
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            // No ad, no life: onResume must not grant one, and the no-lives dialog comes back so
            // the player can try again or leave.
            trasAnuncio = false;
            Toast.makeText(Test.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
            sinVidas.show();
        }
    };

    private IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            trasAnuncio = false;
            Toast.makeText(Test.this, getString(R.string.no_ad), Toast.LENGTH_SHORT).show();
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

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            // A skipped ad grants no life; the no-lives dialog comes back.
            if (state != UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                trasAnuncio = false;
                sinVidas.show();
            }

        }
    };


}//FIN DE LA ACTIVITY
