/*
 * Shows a timed splash over a sign-up and sign-in screen, then exchanges form data with two
 * form-encoded endpoints through Retrofit and opens the chat screen once the server answers
 * IDENTOK. Registration sends the new account, then asks for a four-digit PIN that is confirmed
 * through the identification endpoint; sign-in and password resend use that same endpoint with
 * different JSON keys. Each request runs a blocking execute on a new thread, stores the body in
 * the shared field res, and signals a Handler created on the UI thread, which reads res, shows
 * dialogs or toasts and dismisses the progress dialog. The country spinners are filled from the
 * local paises table only when the database helper signals the continuar handler, and each
 * selection is copied into a text field that the requests later read.
 */
package com.soltebex.shoppingleeks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class Splash_Registro extends AppCompatActivity {

    /**
     * Static handle on the running instance, set in onCreate, so static helpers such as Pintar,
     * PintarPaisIdetificacion and destruir can reach its views and finish it.
     */
    public static Activity activity;

    public static View idsobremenu;

    /**
     * onBackPressed reads these two together: while the flag is true, Back clears it and dismisses
     * PopupW instead of closing a panel or the activity.
     */
    public static boolean menuabiertoW = false;
    /**
     * Sent as escomercial in the registration payload. It is set by the account-type buttons, or
     * forced to false by the register button for the two restaurant-only app IDs.
     */
    public static Boolean escomercial;

    public static PopupWindow PopupW;

    /**
     * Progress dialog shared by the PIN flow: pinIntroducido assigns it before the PIN request and
     * pinenviado dismisses it. Registrar, Identificar and noRecuerdoContrasena each declare a
     * local dialog with this same name, which hides the field inside those methods.
     */
    static ProgressDialog Popup;

    /**
     * Set to this activity in onCreate; used to build dialogs, toasts and adapters and to reach
     * system services from static code.
     */
    static Context contexto;

    /**
     * Built near the end of onCreate against vars.BaseURLServer with a Gson converter. Every
     * request method creates its API proxy from it, so requests rely on onCreate having reached
     * that step, which it has before any click can be handled.
     */
    private Retrofit retrofit;


    // interfaz programada para unirse a la web
    public interface RegistroAPI {
        /**
         * Posts a single form field, datos, holding a JSON object serialized to text; the reply is
         * parsed as a JsonObject whose respuesta member selects the branch in Registrar's handler.
         */
        @FormUrlEncoded
        @POST("registro600.php")
        Call<JsonObject> registro(@Field("datos") String objeto);
    }

    public interface IdentificacionAPI {
        /**
         * Shared by sign-in, PIN confirmation and password resend; the three callers differ only
         * in the keys they put into the datos JSON.
         */
        @FormUrlEncoded
        @POST("identificacion550.php")
        Call<JsonObject> indentificacion(@Field("datos") String objeto);
    }

    /**
     * Last response body, written on a worker thread and read in the matching Handler callback on
     * the UI thread. Retrofit's body() is null for an unsuccessful HTTP status; Registrar,
     * Identificar and the PIN handler check for that null before reading members.
     */
    private JsonObject res = null;
    /**
     * Track which overlay panel is open so that onBackPressed closes registration first, then
     * identification, and finishes only when neither is open.
     */
    static boolean enregistro = false, enidentificacion = false;

    /**
     * Screen width in pixels, captured once in onCreate from the default display metrics.
     */
    static int width;

    /**
     * App-variant selector: its appID, soyOficial() and tieneRGPD decide which buttons appear,
     * which sign-in checks apply and which keys the payloads carry.
     */
    static SelecAPP selapp;
    static Handler handler;
    static Boolean esrestaurante;
    static Spinner spais;

    static String desbloqueo = "";

    /**
     * RFresid is loaded from the Preferencias file in onCreate, with an empty string when the key
     * is absent.
     */
    static String elretorno, RFresid;

    /**
     * Guards the splash fade so it plays once; it is set inside the delayed runnable, when the
     * fade actually starts, not when it is scheduled.
     */
    Boolean yaSplash = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen_registro);

        // Preferencias may carry a restaurant name; when it is non-empty, the registration panel
        // opens at once with the name already typed in.
        final SharedPreferences prefs = getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        String nombrerestaurante = prefs.getString("RFnombreRestaurante", "");
        RFresid = prefs.getString("RFresid", "");

        idsobremenu = this.findViewById(R.id.splash_screenid);

        // These static references must be in place before the database helper is created below,
        // since continuar calls Pintar, which reaches views and the adapter context through them.
        contexto = this;
        vars.contexto = this;
        activity = this;

        selapp = new SelecAPP();

        // Relaxing the thread policy lets operations that StrictMode would otherwise flag on the
        // main thread, such as disk or network access, pass without a penalty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;


        // The string resource holds HTML markup; Html.fromHtml renders it and LinkMovementMethod
        // makes any links in it respond to taps.
        TextView tx = findViewById(R.id.usandoestapp);
        String texto = getString(R.string.usandoestaapp);
        tx.setText(Html.fromHtml(texto));
        tx.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.bregistro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two app IDs are restaurant-only: they skip the commercial/restaurant choice, go
                // straight to the text fields and fix the type flags here. Every other app shows
                // the choice buttons first and leaves escomercial and esrestaurante for those
                // buttons to set.
                if (selapp.appID.equals("cafe") || selapp.appID.equals("apolo")) {
                    findViewById(R.id.botonesForm).setVisibility(View.GONE);
                    findViewById(R.id.textosForm).setVisibility(View.VISIBLE);
                    enregistro = true;
                    findViewById(R.id.registro).setVisibility(View.VISIBLE);
                    escomercial = false;
                    esrestaurante = true;
                } else {
                    findViewById(R.id.botonesForm).setVisibility(View.VISIBLE);
                    findViewById(R.id.textosForm).setVisibility(View.GONE);
                    enregistro = true;
                    findViewById(R.id.registro).setVisibility(View.VISIBLE);
                }

            }
        });

        // Only opens the identification panel; the flag lets Back close it again.
        findViewById(R.id.bidenti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enidentificacion = true;
                findViewById(R.id.identificacion).setVisibility(View.VISIBLE);

            }
        });

        // The prefilled case never passes through the register button, so enregistro is set here
        // too, letting Back close the panel.
        if (!nombrerestaurante.equals("")) {
            enregistro = true;
            findViewById(R.id.registro).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.nombre)).setText(nombrerestaurante);
        }

        // ABRO LA BASE DE DATOS
        vars.dbHelper = new DBHelper(contexto);
        // continuar is handed to the helper before the database is opened; the country spinners
        // are filled when it receives a message, not directly from onCreate.
        continuar terminada = new continuar();
        vars.dbHelper.setTerminadaCreacion(terminada);

        vars.database = vars.dbHelper.getWritableDatabase();


        // A commercial account registers a person rather than a restaurant, so the name field's
        // hint switches to ask for a personal name.
        findViewById(R.id.bsoyComercial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.botonesForm).setVisibility(View.GONE);
                findViewById(R.id.textosForm).setVisibility(View.VISIBLE);
                escomercial = true;
                esrestaurante = false;

                TextView tx = findViewById(R.id.nombre);
                tx.setHint(R.string.your_name);
            }
        });

        // Restaurant choice keeps the default name hint and sets the opposite pair of type flags.
        findViewById(R.id.bsoyRestaurante).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.botonesForm).setVisibility(View.GONE);
                findViewById(R.id.textosForm).setVisibility(View.VISIBLE);
                escomercial = false;
                esrestaurante = true;

            }
        });

        // Pulsando OK a la nueva alta
        findViewById(R.id.okregistro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //validamos datos
                EditText nombre = findViewById(R.id.nombre);
                EditText email = findViewById(R.id.email);
                EditText creaclave = findViewById(R.id.creaclave);
                EditText creaclave2 = findViewById(R.id.creaclave2);
                EditText desbloqueo = findViewById(R.id.codigodesbloqueo);

                // Checks run in order and stop at the first failure, each with its own dialog: all
                // four fields filled, both passwords equal, password at least 3 characters, then
                // the phone format. Example: "ab" typed in both password fields passes the match
                // but is refused by the length check.
                if (nombre.getText().toString().equals("") || email.getText().toString().equals("") || creaclave.getText().toString().equals("") || creaclave2.getText().toString().equals("")) {
                    new android.app.AlertDialog.Builder(contexto).setMessage(Splash_Registro.this.getResources().getString(R.string.debe_rellenar_campos)).setPositiveButton(contexto.getString(R.string.OK), null).show();

                } else {

                    if (!creaclave.getText().toString().equals(creaclave2.getText().toString())) {
                        new android.app.AlertDialog.Builder(contexto).setMessage(Splash_Registro.this.getResources().getString(R.string.clave_coincide)).setPositiveButton(contexto.getString(R.string.OK), null).show();

                    } else {

                        if (creaclave.getText().toString().length() < 3) {
                            new android.app.AlertDialog.Builder(contexto).setMessage(Splash_Registro.this.getResources().getString(R.string.clave_corta)).setPositiveButton(contexto.getString(R.string.OK), null).show();

                        } else {

                            // The field read as email is checked as a phone number with
                            // isValidPhone; Registrar later prefixes it with the country's
                            // dialling code to build the user name.
                            if (!isValidPhone(email.getText().toString())) {
                                new android.app.AlertDialog.Builder(contexto).setMessage(Splash_Registro.this.getResources().getString(R.string.telefono_no_correcto)).setPositiveButton(contexto.getString(R.string.OK), null).show();
                            } else {

                                Registrar();

                            }
                        }
                    }
                }
            }

        });

        // Pulsando OK para se identificado
        findViewById(R.id.okident).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText email = findViewById(R.id.ident_email);
                EditText clave = findViewById(R.id.ident_clave);



                // Non-official apps require only the first field, plus the terms switch when the
                // variant has RGPD text. The official app also requires a 9 to 14 digit number and
                // a non-empty password, so "+34612345678" is refused because of the plus sign.
                if (!selapp.soyOficial()) {
                    Boolean aceptado = true;

                    if (selapp.tieneRGPD) {
                        if (!((Switch) findViewById(R.id.switchTerminos)).isChecked()) {
                            aceptado = false;
                            Toast.makeText(contexto, "Debes aceptar los términos-condiciones y la política de privacidad para usar la App", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (aceptado) {
                        if (!email.getText().toString().equals("")) {
                            Identificar();
                        } else {
                            Toast.makeText(contexto, contexto.getString(R.string.debe_rellenar_campos), Toast.LENGTH_SHORT).show();

                        }

                    }
                } else {

                    if ((email.getText().toString().equals("")) || (!validarTelefono(email.getText().toString())) || clave.getText().toString().equals("")) {
                        Toast.makeText(contexto, contexto.getString(R.string.debe_rellenar_campos), Toast.LENGTH_SHORT).show();

                    } else {
                        Identificar();
                    }
                }

            }

        });

        // Enviar nueva contraseña
        findViewById(R.id.norecuerdo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The resend reads the prefix from idpaisident, which PintarPaisIdetificacion
                // fills with the dialling prefix of the chosen country.
                final EditText email = findViewById(R.id.ident_email);
                final EditText prefijo = activity.findViewById(R.id.idpaisident);

                // The bare number is validated before the confirmation dialog is shown, so an
                // empty or malformed entry never reaches the dialog.
                if ((email.getText().toString().equals("")) || (!validarTelefono(email.getText().toString()))) {
                    Toast.makeText(contexto, activity.getString(R.string.deberellenarseregistro), Toast.LENGTH_SHORT).show();
                } else {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:

                                    // The number is checked again with the prefix in front, so the
                                    // combined digits must still fit 9 to 14: prefix 34 plus
                                    // 612345678 gives 11 digits and passes, while a 12-digit
                                    // number behind a 3-digit prefix gives 15 and is refused.
                                    String cual_es = prefijo.getText().toString() + email.getText().toString();

                                    if (!validarTelefono(cual_es)) {
                                        Toast.makeText(vars.contexto, getResources().getString(R.string.telefono_no_correcto), Toast.LENGTH_SHORT).show();
                                    } else {

                                        // A ready SIM is required before the resend request is
                                        // sent; otherwise only a toast appears.
                                        if (!isTelephonyEnabled()) {
                                            Toast.makeText(vars.contexto, getResources().getString(R.string.necesita_tener_conexion), Toast.LENGTH_SHORT).show();
                                        } else {


                                            noRecuerdoContrasena(cual_es);

                                        }
                                    }
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
                    builder.setMessage(contexto.getString(R.string.sipulsaokreenvio)).setPositiveButton("OK", dialogClickListener)
                            .setNegativeButton(contexto.getString(R.string.cancelar), dialogClickListener).show();
                }
            }
        });

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(getResources().getColor(R.color.verdepuerrooscuro));
        }

        // Registers this activity in vars for code outside this class.
        vars.actividad = this;

        retrofit = new Retrofit.Builder()
                .baseUrl(vars.BaseURLServer)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // okident starts visible; Identificar hides it while a sign-in request is in flight, and
        // its handlers show it again on failure answers.
        findViewById(R.id.okident).setVisibility(View.VISIBLE);

        // si esta app tieneRGPD melo cargo
        if (selapp.tieneRGPD) {
            // Only variants with RGPD text get the terms text and the link that opens the full
            // terms panel.
            TextView checktexto = findViewById(R.id.textViewRGPD);
            checktexto.setText(Html.fromHtml(getResources().getString(R.string.textoRGPD)));

            findViewById(R.id.enlaceAbrirRGPD).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel becomes visible first and then fades to full opacity; it relies on
                    // the close button having left alpha at 0.
                    findViewById(R.id.layoutRGPD).setVisibility(View.VISIBLE);
                    findViewById(R.id.layoutRGPD).animate().alpha(1.0f);
                }
            });
            findViewById(R.id.cerrarPopRGPD).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting alpha to 0 before hiding lets the next open fade in again from
                    // transparent.
                    findViewById(R.id.layoutRGPD).setAlpha(0);
                    findViewById(R.id.layoutRGPD).setVisibility(View.GONE);
                }
            });
        }

    }

    /**
     * Posts the user with reenviarnuevaclave set to true to the identification endpoint. The
     * handler maps what=1, any HTTP response, to the resent toast and what=2, an IOException, to
     * an error toast; the stored res is not read here.
     */
    private void noRecuerdoContrasena(final String elusuario) {
        ProgressDialog Popup;
        Popup = new ProgressDialog(contexto);
        Popup.setMessage(getString(R.string.checking_data));
        // Not cancelable, so the screen stays blocked until the handler dismisses the dialog.
        Popup.setCancelable(false);
        Popup.show();

        // Created on the UI thread, so messages sent from the worker thread are handled there and
        // may touch views and dialogs.
        final Handler reenvioTerminado = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    //evalumoa la respuesta
                    Toast.makeText(vars.contexto, getResources().getString(R.string.hemosreenviadoclave), Toast.LENGTH_SHORT).show();

                } else {
                    if (msg.what == 2) {
                        Toast.makeText(vars.contexto, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }


                }
                Popup.dismiss();

                return false;
            }
        });

        IdentificacionAPI regapi;
        regapi = retrofit.create(Splash_Registro.IdentificacionAPI.class);
        JsonObject inputobject;

        inputobject = new JsonObject();
        inputobject.addProperty("usuario", elusuario);
        inputobject.addProperty("reenviarnuevaclave", "true");

        final Call<JsonObject> respuesta = regapi.indentificacion(inputobject.toString());

        // execute() blocks until the server answers, so it runs on its own thread; only the
        // Handler touches the UI.
        new Thread(new Runnable() {
            public void run() {
                try {
                    res = respuesta.execute().body();

                    reenvioTerminado.sendEmptyMessage(1);


                } catch (IOException e) {
                    e.printStackTrace();
                    reenvioTerminado.sendEmptyMessage(2);


                }
            }
        }).start();

    }

    /**
     * Accepts only 9 to 14 digits with nothing else around them: "612345678" passes, while "612
     * 345 678" and "+34612345678" fail.
     */
    private Boolean validarTelefono(String telefono) {
        Pattern patron9 = Pattern.compile("^[0-9]{9,14}$");
        if (!patron9.matcher(telefono).matches()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Trims surrounding whitespace and removes every plus sign: " +34600111222 " becomes
     * "34600111222". Spaces inside the number are kept.
     */
    private String usuarioValido(String elusuario) {

        String usuario = elusuario.trim();
        if (usuario.contains("+")) {
            usuario = usuario.replace("+", "");

        }

        return usuario;

    }

    /**
     * Fills the registration country spinner from paises ordered by name. Position 0 is a blank
     * entry in both lists, so each spinner position indexes listaidsp directly in the listener.
     */
    private static void Pintar() {

        final Spinner spinner = activity.findViewById(R.id.dropPais);
        final List<String> listaidsp = new ArrayList<>();
        final List<String> nombres = new ArrayList<>();

        listaidsp.add("");
        nombres.add("");

        // factual is the spinner position of the current row, starting at 1 past the blank;
        // posiciones ends at the position of the row coded ES, or stays 0, the blank, when there
        // is none. Example: if ES is the third row read, posiciones becomes 3, which is nombres
        // index 3.
        Integer factual = 1, posiciones = 0;

        Cursor c1 = vars.database.rawQuery("SELECT * FROM paises ORDER BY nombre ASC", null);
        // On an empty table moveToFirst fails, isAfterLast is true, the loop is skipped and the
        // spinner holds only the blank entry.
        c1.moveToFirst();

        while (c1.isAfterLast() == false) {
            listaidsp.add(c1.getString(c1.getColumnIndex("codigo")));
            // The visible label joins name and prefix, for example a name followed by " +34".
            nombres.add(c1.getString(c1.getColumnIndex("nombre")) + " +" + c1.getString(c1.getColumnIndex("prefijo")));

            if (c1.getString(c1.getColumnIndex("codigo")).equals("ES")) {
                posiciones = factual;
            }

            factual = factual + 1;
            c1.moveToNext();
        }
        c1.close();

        ArrayAdapter adaptapais = new ArrayAdapter(contexto, R.layout.spinner_item, nombres);

        adaptapais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adaptapais);
        // The listener set below copies the chosen country code into codpais; Registrar reads that
        // field and falls back to ES when it is empty, which is the blank entry's value.
        spinner.setSelection(posiciones);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                EditText cod = activity.findViewById(R.id.codpais);
                // pos indexes listaidsp directly because both lists share the blank first entry.
                cod.setText(listaidsp.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Returns true only when the telephony service is present and reports SIM_STATE_READY; a
     * missing service, an absent SIM or a locked SIM all return false.
     */
    public static boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) contexto.getSystemService(TELEPHONY_SERVICE);
        if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY)
            return true;
        return false;
    }

    /**
     * Same construction as Pintar for the identification spinner, except the value copied into
     * idpaisident is the dialling prefix rather than the country code, because Identificar and the
     * password resend prepend it directly to the typed number.
     */
    private static void PintarPaisIdetificacion() {

        final Spinner spinner = activity.findViewById(R.id.paisident);
        final List<String> listaidsp = new ArrayList<>();
        final List<String> nombres = new ArrayList<>();

        listaidsp.add("");
        nombres.add("");

        Integer factual = 1, posiciones = 0;

        Cursor c1 = vars.database.rawQuery("SELECT * FROM paises ORDER BY nombre ASC", null);
        c1.moveToFirst();

        while (c1.isAfterLast() == false) {
            listaidsp.add(c1.getString(c1.getColumnIndex("prefijo")));
            nombres.add(c1.getString(c1.getColumnIndex("nombre")) + " +" + c1.getString(c1.getColumnIndex("prefijo")));

            if (c1.getString(c1.getColumnIndex("codigo")).equals("ES")) {
                posiciones = factual;
            }

            factual = factual + 1;
            c1.moveToNext();
        }
        c1.close();

        ArrayAdapter adaptapais = new ArrayAdapter(contexto, R.layout.spinner_item, nombres);

        adaptapais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adaptapais);
        spinner.setSelection(posiciones);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                EditText cod = activity.findViewById(R.id.idpaisident);
                cod.setText(listaidsp.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Builds the registration payload from the form, posts it on a worker thread, and lets resok
     * or resmal handle the outcome on the UI thread.
     */
    private void Registrar() {
        ProgressDialog Popup;
        Popup = new ProgressDialog(contexto);
        Popup.setMessage(getString(R.string.creating_account));
        Popup.setCancelable(false);
        Popup.show();

        // Handles any HTTP response; a null res means no usable body. Otherwise respuesta chooses:
        // REGISTRADO opens the PIN prompt for the usuario the server returns, YAEXISTE, NOVALIDO
        // and NORECIBESMS show their own dialogs, and any other answer shows the generic creation
        // error.
        final Handler resok = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                if (res == null) {
                    Toast.makeText(vars.contexto, R.string.error_creating, Toast.LENGTH_LONG).show();
                    Popup.dismiss();
                    return false;
                }

                Log.d("respuesta", res.get("respuesta").getAsString());

                switch (res.get("respuesta").getAsString()) {

                    case "REGISTRADO":
                        // The PIN dialog opens while this progress dialog is still shown; the
                        // progress dialog is dismissed right after the switch.
                        insertarPIN(res.get("usuario").getAsString());

                        break;

                    case "YAEXISTE":
                        new android.app.AlertDialog.Builder(contexto).setMessage(R.string.user_exist).setPositiveButton(contexto.getString(R.string.OK), null).show();
                        break;

                    case "NOVALIDO":
                        new android.app.AlertDialog.Builder(contexto).setMessage(R.string.invalid_number).setPositiveButton(contexto.getString(R.string.OK), null).show();
                        break;
                    case "NORECIBESMS":
                        new android.app.AlertDialog.Builder(contexto).setMessage(R.string.no_sms).setPositiveButton(contexto.getString(R.string.OK), null).show();
                        break;
                    default:
                        Toast.makeText(vars.contexto, R.string.error_creating, Toast.LENGTH_LONG).show();

                }

                Popup.dismiss();
                return false;
            }
        });

        // Reached only when execute() throws an IOException, such as a failed connection.
        final Handler resmal = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                Toast.makeText(vars.contexto, R.string.error_creating, Toast.LENGTH_LONG).show();
                Popup.dismiss();
                return false;
            }
        });


        final EditText nombre = activity.findViewById(R.id.nombre);
        final EditText email = activity.findViewById(R.id.email);

        final EditText codpais = activity.findViewById(R.id.codpais);
        EditText clave = activity.findViewById(R.id.creaclave);


        // With no country chosen the code defaults to ES and is written back into the field, so
        // the pais sent matches the prefix used to build the user name.
        if (codpais.getText().toString().equals("")) {
            codpais.setText("ES");
        }

        // Default prefix kept when no paises row has the chosen code; a matching row replaces it
        // with its prefijo.
        String elprefijo = "34";

        Cursor c1 = vars.database.rawQuery("SELECT * FROM paises WHERE codigo=?", new String[]{codpais.getText().toString()});

        if (c1.getCount() > 0) {
            c1.moveToFirst();
            elprefijo = c1.getString(c1.getColumnIndex("prefijo"));
        }
        c1.close();

        // Example: prefix 34 and number 612345678 give usuario 34612345678. The PIN step then uses
        // the usuario returned in the server's answer.
        final String usuario = elprefijo + email.getText().toString();

        RegistroAPI regapi = retrofit.create(Splash_Registro.RegistroAPI.class);
        JsonObject inputobject;
        inputobject = new JsonObject();
        // escomercial and esrestaurante come from the account-type choice, pais from codpais,
        // while so, copiamail, moneda and hacepedidos are fixed values.
        inputobject.addProperty("usuario", usuario);
        inputobject.addProperty("clave", clave.getText().toString());
        inputobject.addProperty("so", "ANDROID");
        inputobject.addProperty("codigoAppParalela", selapp.appID);
        inputobject.addProperty("registrando", "true");
        inputobject.addProperty("escomercial", escomercial);
        inputobject.addProperty("esrestaurante", esrestaurante);
        inputobject.addProperty("nombreres", nombre.getText().toString());
        inputobject.addProperty("copiamail", "1");
        inputobject.addProperty("pais", codpais.getText().toString());

        inputobject.addProperty("moneda", "EUR");
        inputobject.addProperty("hacepedidos", "1");


        // la clave no se escribe en el log
        Log.d("enviar", usuario);

        final Call<JsonObject> respuesta = regapi.registro(inputobject.toString());

        // execute() blocks, so it runs off the UI thread; the two handlers carry the outcome back
        // to it.
        new Thread(new Runnable() {
            public void run() {
                try {
                    res = respuesta.execute().body();

                    resok.sendEmptyMessage(0);


                } catch (IOException e) {
                    e.printStackTrace();
                    resmal.sendEmptyMessage(0);


                }
            }
        }).start();

    }

    /**
     * Last text typed in the PIN dialog; pinIntroducido reads it when building the confirmation
     * request.
     */
    private String pin;


    //---- FUNCIONES PARA LA IDENTIACIÓN - REGISTRO


    public void insertarPIN(final String usuario) {

        // insertarPIN shows a non-cancelable PIN prompt and chains two handlers. pinenviado
        // handles the confirmation: what=1 means an HTTP response arrived, what=2 an IOException.
        // USUARIONOACTIVADO reopens the prompt through the dialog's OK, IDENTOK stores the session
        // and moves to chat, and any other answer is shown raw as a toast.
        final  Handler pinenviado = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                if (msg.what == 1) {
                    //evalumos la respuesta
                    if (res != null) {
                        Log.d("respuesta", res.toString());
                        String respuesta = res.get("respuesta").getAsString();

                        if (respuesta.equals("USUARIONOACTIVADO")) {
                            new android.app.AlertDialog.Builder(contexto).setMessage(getResources().getString(R.string.pinerror))
                                    .setPositiveButton(contexto.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            insertarPIN(usuario);
                                        }
                                    }).show();

                        } else {
                            if (respuesta.equals("IDENTOK")) {
                                Toast.makeText(contexto, R.string.correct_signUp, Toast.LENGTH_SHORT).show();

                                // On IDENTOK the answer must carry both datos_usuario and
                                // escomercial; they are persisted under usuario and escomercial in
                                // the vars.NombrePref preferences.
                                vars.usuario = res.get("datos_usuario").getAsString();
                                vars.escomercial = res.get("escomercial").getAsBoolean();

                                vars.prefs = vars.contexto.getSharedPreferences(vars.NombrePref, MODE_PRIVATE);
                                vars.editor = vars.prefs.edit();
                                vars.editor.putString("usuario", vars.usuario);
                                vars.editor.putBoolean("escomercial", vars.escomercial);
                                vars.editor.apply();

                                // enviamos el token al back -end para identificarnos
                                utiles.actualizarTokenFireBase();

                                //nos cargamos el registro
                                //abrir chat
                                Intent intent = new Intent(contexto, chat.class);
                                // Finishing after starting chat removes this screen from the back
                                // stack, so Back from chat does not return to the PIN step.
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                activity.startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(contexto, respuesta, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else {
                    new android.app.AlertDialog.Builder(contexto).setMessage(R.string.error_login)
                            .setPositiveButton(contexto.getString(R.string.OK), null).show();
                }

                // Dismisses the static Popup that pinIntroducido opened before the request.
                Popup.dismiss();
                return true;
            }
        });

        // Bridges the dialog callback to the request: what=1, a malformed PIN, shows an error
        // whose OK calls insertarPIN again for a fresh prompt; what=2 opens the static Popup and
        // posts usuario and pin to the identification endpoint.
        final Handler pinIntroducido = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {

                if (msg.what == 1) {
                    new android.app.AlertDialog.Builder(contexto)
                            .setMessage(contexto.getText(R.string.pinerror))
                            .setPositiveButton(contexto.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    insertarPIN(usuario);
                                }
                            })
                            .show();

                } else {
                    if (msg.what == 2) {
                        // Assigns the static field rather than a local, because pinenviado
                        // dismisses it later from its own callback.
                        Popup = new ProgressDialog(contexto);
                        Popup.setMessage(contexto.getString(R.string.guardando_datos));
                        Popup.setCancelable(false);
                        Popup.show();

                        IdentificacionAPI regapi;
                        regapi = retrofit.create(Splash_Registro.IdentificacionAPI.class);
                        JsonObject inputobject;

                        inputobject = new JsonObject();
                        inputobject.addProperty("usuario", usuario);
                        inputobject.addProperty("pin", pin);

                        final Call<JsonObject> respuesta = regapi.indentificacion(inputobject.toString());

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    res = respuesta.execute().body();

                                    pinenviado.sendEmptyMessage(1);


                                } catch (IOException e) {
                                    e.printStackTrace();
                                    pinenviado.sendEmptyMessage(2);


                                }
                            }
                        }).start();


                    }

                }

                return false;
            }
        });


        // The EditText is wrapped in a padded container so it does not touch the dialog edges.
        LinearLayout contenedor = new LinearLayout(contexto);
        contenedor.setPadding(10, 0, 10, 0);
        contenedor.setGravity(Gravity.CENTER);

        final EditText edpin = new EditText(contexto);
        edpin.setHint(getResources().getString(R.string.pintitulo));


        contenedor.addView(edpin);

        DialogInterface.OnClickListener dialogPIN = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read before the switch so it is current whichever button was pressed, though
                // only OK uses it.
                pin = edpin.getText().toString();
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        // Only exactly four characters pass; "123" and "12345" both go to message
                        // 1. The characters themselves are not checked here.
                        if ((pin.equals("")) || (pin.length() != 4)) {
                            dialog.dismiss();
                            pinIntroducido.sendEmptyMessage(1);
                        } else {
                            // enviar nuevo PIN
                            if (utiles.isOnline()) {
                                // Dismissed before the message is sent, so the progress dialog
                                // replaces the prompt; when offline, only a toast is shown and
                                // nothing is sent.
                                dialog.dismiss();
                                pinIntroducido.sendEmptyMessage(2);
                            } else {
                                Toast.makeText(contexto, contexto.getText(R.string.parece_no_conexion), Toast.LENGTH_SHORT).show();
                            }

                        }

                        break;

                    // Cancel sends nothing; the prompt closes and registration stops at this step.
                    case DialogInterface.BUTTON_NEUTRAL:
                        //No button clicked
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(contexto);
        builder.setView(contenedor);
        builder.setTitle(getResources().getString(R.string.pintitulo));
        builder.setMessage(getResources().getString(R.string.pintexto));
        builder.setPositiveButton(getResources().getString(R.string.OK), dialogPIN);
        builder.setNeutralButton(getResources().getString(R.string.cancelar), dialogPIN);

        // Not cancelable, so the prompt closes only through its two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Sends the sign-in request. okident is hidden first to block a second submit, and each known
     * failure answer, or an answer with no readable body, shows it again.
     */
    private void Identificar() {
        findViewById(R.id.okident).setVisibility(View.GONE);
        ProgressDialog Popup;
        Popup = new ProgressDialog(contexto);
        Popup.setMessage(contexto.getText(R.string.checking_data));
        Popup.setCancelable(false);
        Popup.show();

        // Runs on the UI thread after any HTTP response; a null res is treated like a failed
        // login. respuesta is compared in order against NOEXISTE, CLAVEMAL, INACTIVO, IDENTOK,
        // USUARIONOACTIVADO and ERROR.
        final Handler identok = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                //evalumoa la respuesta
                if (res != null) {
                    Log.d("respuesta", res.toString());
                    String respuesta = res.get("respuesta").getAsString();

                    if (respuesta.equals("NOEXISTE")) {
                        new android.app.AlertDialog.Builder(contexto).setMessage(getResources().getString(R.string.el_usuario_introducido_no_existe_)).setPositiveButton(contexto.getString(R.string.OK), null).show();
                        findViewById(R.id.okident).setVisibility(View.VISIBLE);
                    } else {
                        if (respuesta.equals("CLAVEMAL")) {
                            new android.app.AlertDialog.Builder(contexto).setMessage(getResources().getString(R.string.la_clave_introducida_es_erronea_)).setPositiveButton(contexto.getString(R.string.OK), null).show();
                            findViewById(R.id.okident).setVisibility(View.VISIBLE);
                        } else {
                            if (respuesta.equals("INACTIVO")) {
                                new android.app.AlertDialog.Builder(contexto).setMessage("Restaurante inactivo").setPositiveButton(contexto.getString(R.string.OK), null).show();
                                findViewById(R.id.okident).setVisibility(View.VISIBLE);
                            } else {
                                if (respuesta.equals("IDENTOK")) {
                                    Toast.makeText(contexto, getString(R.string.correct_login) + " " + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();

                                    // When both keys are present, usuario wins because it is read
                                    // last.
                                    if (res.has("datos_usuario")) {
                                        vars.usuario = res.get("datos_usuario").getAsString();
                                    }

                                    if (res.has("usuario")) {
                                        vars.usuario = res.get("usuario").getAsString();
                                    }

                                    // IDENTOK answers must carry escomercial, which is persisted
                                    // together with the user.
                                    vars.escomercial = res.get("escomercial").getAsBoolean();

                                    vars.prefs = vars.contexto.getSharedPreferences(vars.NombrePref, MODE_PRIVATE);
                                    vars.editor = vars.prefs.edit();
                                    vars.editor.putString("usuario", vars.usuario);
                                    vars.editor.putBoolean("escomercial", vars.escomercial);
                                    vars.editor.apply();

                                    // enviamos el token al backend para idenficarnos
                                    utiles.actualizarTokenFireBase();

                                    //abrir chat
                                    Intent intent = new Intent(contexto, chat.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    activity.startActivity(intent);
                                    // finalizo para que no se vuelva a ella con el botón ir atrás
                                    activity.finish();
                                } else {
                                    if (respuesta.equals("USUARIONOACTIVADO")) {
                                        Toast.makeText(contexto, R.string.user_no_certificated, Toast.LENGTH_LONG).show();
                                        findViewById(R.id.okident).setVisibility(View.VISIBLE);
                                    } else {
                                        if (respuesta.equals("ERROR")) {

                                            // respuesta2 carries the server's own message text
                                            // when present; otherwise a plain ERROR toast is
                                            // shown.
                                            if (res.get("respuesta2") != null) {
                                                Toast.makeText(contexto, res.get("respuesta2").getAsString(), Toast.LENGTH_LONG).show();
                                            } else {
                                                Toast.makeText(contexto, "ERROR", Toast.LENGTH_LONG).show();
                                            }
                                            findViewById(R.id.okident).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        }

                    }
                } else {
                    findViewById(R.id.okident).setVisibility(View.VISIBLE);
                    new android.app.AlertDialog.Builder(contexto).setMessage(contexto.getText(R.string.error_login))
                            .setPositiveButton(contexto.getString(R.string.OK), null).show();
                }
                Popup.dismiss();
                return true;
            }
        });

        // Reached only on an IOException; it restores the button and reports a login error.
        final Handler identmal = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                findViewById(R.id.okident).setVisibility(View.VISIBLE);
                new android.app.AlertDialog.Builder(contexto).setMessage(contexto.getText(R.string.error_login))
                        .setPositiveButton(contexto.getString(R.string.OK), null).show();

                Popup.dismiss();
                return false;
            }
        });

        final EditText email = activity.findViewById(R.id.ident_email);
        final EditText clave = activity.findViewById(R.id.ident_clave);
        final EditText prefijo = activity.findViewById(R.id.idpaisident);
        // Example: prefix 34 and number 612345678 give usuario 34612345678, the default identity
        // sent.
        final String usuario = prefijo.getText().toString() + email.getText().toString();

        // A fresh SelecAPP supplies the appID that decides the payload shape below.
        SelecAPP app = new SelecAPP();

        IdentificacionAPI regapi;
        regapi = retrofit.create(Splash_Registro.IdentificacionAPI.class);
        JsonObject inputobject;

        inputobject = new JsonObject();
        inputobject.addProperty("usuario", usuario);
        inputobject.addProperty("clave", clave.getText().toString());
        inputobject.addProperty("codigoAppParalela", app.appID);
        // Payload shape per app ID: eight IDs replace usuario and clave with codcliente and cif
        // taken from the same two fields, three send a single app-specific code from the first
        // field, one sends the bare number as usuario without prefix, and a group of five sends 34
        // plus the number. Any other ID keeps the default usuario and clave.
        if (app.appID.equals("geland")) {
            inputobject.addProperty("codigogeland", email.getText().toString());
            inputobject.remove("usuario");
            inputobject.remove("clave");
        } else {
            if (app.appID.equals("videla")){
                inputobject.addProperty("codcliente", email.getText().toString());
                inputobject.addProperty("cif", clave.getText().toString());
                inputobject.remove("usuario");
                inputobject.remove("clave");

            }else {
                if (app.appID.equals("igartza")){
                    inputobject.addProperty("codcliente", email.getText().toString());
                    inputobject.addProperty("cif", clave.getText().toString());
                    inputobject.remove("usuario");
                    inputobject.remove("clave");

                }else{
                    if (app.appID.equals("eladio")) {
                        inputobject.addProperty("codcliente", email.getText().toString());
                        inputobject.addProperty("cif", clave.getText().toString());
                        inputobject.remove("usuario");
                        inputobject.remove("clave");

                    } else {
                        if (app.appID.equals("romero")) {
                            inputobject.addProperty("codcliente", email.getText().toString());
                            inputobject.addProperty("cif", clave.getText().toString());
                            inputobject.remove("usuario");
                            inputobject.remove("clave");

                        }else {
                            if (app.appID.equals("romeroDEMO")) {
                                inputobject.addProperty("codcliente", email.getText().toString());
                                inputobject.addProperty("cif", clave.getText().toString());
                                inputobject.remove("usuario");
                                inputobject.remove("clave");

                            }else {
                                if (app.appID.equals("aropescaodoo")) {
                                    inputobject.addProperty("codcliente", email.getText().toString());
                                    inputobject.addProperty("cif", clave.getText().toString());
                                    inputobject.remove("usuario");
                                    inputobject.remove("clave");

                                }else {
                                    if (app.appID.equals("guzman")) {
                                        inputobject.addProperty("codcliente", email.getText().toString());
                                        inputobject.addProperty("cif", clave.getText().toString());
                                        inputobject.remove("usuario");
                                        inputobject.remove("clave");

                                    }else {
                                        if (app.appID.equals("miro")) {
                                            inputobject.addProperty("codigomiro", email.getText().toString());
                                            inputobject.remove("usuario");
                                            inputobject.remove("clave");

                                        }else {
                                            if (app.appID.equals("gordo")) {
                                                inputobject.addProperty("codigogordo", email.getText().toString());
                                                inputobject.remove("usuario");
                                                inputobject.remove("clave");

                                            }else {
                                                if (app.appID.equals("ehosa")) {
                                                    inputobject.addProperty("codcliente", email.getText().toString());
                                                    inputobject.addProperty("cif", clave.getText().toString());
                                                    inputobject.remove("usuario");
                                                    inputobject.remove("clave");

                                                }else {
                                                    if (app.appID.equals("dihose")) {
                                                        inputobject.remove("usuario");
                                                        inputobject.addProperty("usuario", email.getText().toString());

                                                    }else {
                                                        if (app.appID.equals("samafishing") || app.appID.equals("sanchezgarrido")|| app.appID.equals("chefmaestro")
                                                                || app.appID.equals("meneghello")|| app.appID.equals("mahousanmiguel")) {
                                                            // For these IDs the server receives no
                                                            // codigoAppParalela, and the prefix is fixed at 34
                                                            // whatever the spinner shows; clave stays in the
                                                            // payload.
                                                            inputobject.remove("codigoAppParalela");
                                                            inputobject.remove("usuario");
                                                            inputobject.addProperty("usuario", "34"+email.getText().toString());

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }


        }
        // so is added after the branching, so every payload carries it.
        inputobject.addProperty("so", "ANDROID");


        // las credenciales no se escriben en el log
        Log.d("envioIdent", app.appID);

        final Call<JsonObject> respuesta = regapi.indentificacion(inputobject.toString());

        // The blocking execute runs on a worker thread; identok and identmal carry the outcome
        // back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    res = respuesta.execute().body();

                    identok.sendEmptyMessage(0);

                } catch (IOException e) {
                    e.printStackTrace();
                    identmal.sendEmptyMessage(0);


                }
            }
        }).start();
    }


    /**
     * Back closes the innermost open layer first: the popup menu, then the registration panel,
     * then the identification panel, and finishes the activity only when none is open.
     */
    @Override
    public void onBackPressed() {
        if (menuabiertoW) {
            menuabiertoW = false;
            PopupW.dismiss();
        } else {
            if (enregistro) {
                enregistro = false;
                final View fl = findViewById(R.id.registro);
                fl.setVisibility(View.GONE);
            } else {
                if (enidentificacion) {
                    enidentificacion = false;
                    final View fl = findViewById(R.id.identificacion);
                    fl.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }

        }
    }

    /**
     * Lets other code finish the current instance through the static activity reference.
     */
    public static void destruir() {
        activity.finish();
    }

    /**
     * Returns false for null and for any exception from the matcher. Patterns.PHONE is looser than
     * validarTelefono, also admitting separators such as spaces or dashes and a leading plus sign.
     */
    public static boolean isValidPhone(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            try {
                return (android.util.Patterns.PHONE.matcher(target)).matches();

            } catch (Exception e) {
                return false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The fade runs from fully opaque to transparent over 500 ms; when it ends, the splash
        // view is set GONE so it no longer covers the form.
        final AlphaAnimation alphamouse = new AlphaAnimation(1, 0);
        alphamouse.setDuration(500);
        alphamouse.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.splash).setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });


        if (!yaSplash) {
            // The Handler is created on the main thread, so the delayed start runs there one
            // second after the first resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.splash).startAnimation(alphamouse);
                    yaSplash = true;
                }
            }, 1000);
        }

    }

    private void actualizarMiCuenta() {

    }

    /**
     * Static so it holds no reference to the outer instance; it reaches the views through the
     * static activity and contexto fields.
     */
    static class continuar extends Handler {

        @Override
        public void handleMessage(@NonNull Message mensaje) {
            Pintar();
            // The identification spinner is filled only for the official app and the two
            // restaurant-only app IDs; the registration spinner is filled in every case.
            if ((new SelecAPP().soyOficial())||(selapp.appID.equals("cafe")||(selapp.appID.equals("apolo")))) {
                PintarPaisIdetificacion();
            }

            Log.d("pintar", "hay que pintar");
        }
    }
}
