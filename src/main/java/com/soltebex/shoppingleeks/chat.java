/*
 * Wraps a web-based chat and ordering page in a WebView and connects it to native phone features.
 * onCreate loads saved settings into the shared static vars holder, builds the start URL,
 * configures the WebView and registers a JavaScript bridge. The bridge's callbacks set static
 * screen flags, and onBackPressed reads those flags to send the page a matching JavaScript call.
 * Contact, camera, gallery and document requests go through a permission check, then
 * startActivityForResult, then onActivityResult. That last step either passes a chosen contact
 * into the page through the novercargando handler or uploads a file with a Retrofit multipart
 * call. The handlers, the Retrofit instance and the WebView are all created in onCreate, so every
 * later callback depends on onCreate having completed.
 */
package com.soltebex.shoppingleeks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soltebex.shoppingleeks.chooseNumber.ChooseNumberDialogFragment;
import com.soltebex.shoppingleeks.chooseNumber.NotifyChosenNumber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Single activity whose whole interface is the WebView. It implements NotifyChosenNumber so that
 * ChooseNumberDialogFragment can return the phone number picked from a contact that has several
 * numbers.
 */
public class chat extends AppCompatActivity implements
        NotifyChosenNumber {
    /**
     * Holds the base page URL including its query string, before the app-specific suffix is
     * appended.
     */
    private static String urlPrincipalOnline;
    private static String urlPrincipalLocal;
    /**
     * The URL actually loaded: urlPrincipalOnline followed by SelecAPP.anadidoURL. It is loaded at
     * startup and loaded again after a contact is deleted.
     */
    private static String urlPrincipal;



    /**
     * Static so that handlers and other static members can reach the WebView and root layout. Both
     * are assigned in onCreate.
     */
    static WebView visor;
    static RelativeLayout todo;

    /**
     * Each flag marks a screen or overlay that is open in the web page. A bridge method sets it to
     * true or false, and onBackPressed checks the flags in a fixed order, so only the first flag
     * that is true gets handled and cleared.
     */
    static Boolean enchat = false;
    static Boolean enfolletos = false;
    static Boolean enunfolleto = false;
    static Boolean enhabituales = false;
    static Boolean encatalogo = false;
    static Boolean enproductos = false;
    static Boolean buscando = false;
    static Boolean historial = false;
    static Boolean historialunpedido = false;
    static Boolean enajustes = false;
    static Boolean enmulti = false;
    static Boolean enunarapida = false;
    static Boolean viendoAgenda = false;
    static Boolean viendoImagen = false;
    static Boolean menuchatabieto = false;
    static Boolean fichaAbierta = false;
    static Boolean enPop = false;

    /**
     * Created in onCreate with no Looper argument, so it runs on the main thread. The bridge
     * method limpiaCache posts to it because JavaScript interface calls arrive on a WebView
     * background thread, while WebView methods must be called on the UI thread.
     */
    private Handler handlerCache;




    /**
     * Permission request codes. They come back in onRequestPermissionsResult and must differ from
     * one another so that each result reaches the right launcher.
     */
    private final static int REQUEST_CAMERA_PERMISSION=4888;
    private final static int REQUEST_READ_PERMISSION=4999;
    private final static int REQUEST_READ_DOC_PERMISSION=5999;
    /**
     * Activity result codes for startActivityForResult. They are matched in onActivityResult
     * together with CONTACT_PICKER_RESULT, so they must not share a value.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int GALLERY_REQUEST = 1999;
    private static final int DOCUMENTS_REQUEST = 2999;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 6888;

    private static final int FILECHOOSER_RESULTCODE   = 3888;

    /**
     * Uri of the file the camera writes to. lanzarCamara sets it before starting the camera, and
     * mandarFoto reads it after the result arrives, so it has to survive between those two calls.
     */
    private Uri file;

    int retorno;

    /**
     * Built in onCreate on vars.BaseURLChatServer. mandarFoto and mandarDoc create their upload
     * service from it.
     */
    private Retrofit retrofit;

    /**
     * The pending contact to pass into the page. The contact picker or numberChosen fills these
     * fields, and novercargando sends them to the page only when pasaNumero is not empty, then
     * clears all three.
     */
    public String pasaNombre = "";
    public String pasaNumero = "";
    public String pasaPais = "";


    /**
     * Receives the WebView's current URL each time the activity pauses.
     */
    static String guardaURL = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        vars.selapp = new SelecAPP();
        if (vars.selapp.appID == "samafishing")
            findViewById(R.id.splash).setBackgroundColor(getResources().getColor(R.color.negro));
        findViewById(R.id.splash).setVisibility(View.VISIBLE);
        // Publishes this activity and its preferences through the static vars holder. This must
        // happen before anything below reads vars.prefs or vars.contexto.
        vars.contexto = this;
        vars.actividad = this;
        vars.prefs = vars.contexto.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE);
        vars.editor = vars.prefs.edit();

        // Opens the local database in writable mode. cerrarCuenta later deletes from the cuentas
        // table through this same handle.
        vars.dbHelper = new DBHelper(this); //Nos conectamos con la DB
        vars.database = vars.dbHelper.getWritableDatabase();
        vars.carpetaSL = vars.contexto.getFilesDir().toString();
        vars.carpetaFotos = vars.carpetaSL + "/fotosproductosSL/";
        vars.carpetaFotosAlta = vars.carpetaSL + "/fotosproductosSL_Alta/";
        vars.carpetaFotosUsuario = vars.carpetaSL + "/fotosusuarioSL/";
        vars.carpetaFotosProve = vars.carpetaSL + "/fotosproveedoresSL/";

        // Restores the session from preferences. Missing keys fall back to defaults, for example
        // EUR and € for the currency, 0 for the time offsets, and true for esadmin.
        vars.usuario = vars.prefs.getString("usuario", "");
        vars.escomercial = vars.prefs.getBoolean("escomercial", false);
        vars.nombreUsuario = vars.prefs.getString("usuarioNombre", "");
        vars.nombreRestaurante = vars.prefs.getString("nombreRestaurante", "");
        vars.monedacodigo = vars.prefs.getString("monedaCodigo", "EUR");
        vars.monedasimbolo = vars.prefs.getString("monedaSimbolo", "€");
        vars.diferenciaTS = vars.prefs.getLong("diferenciaTS", 0);
        vars.timeStampServ = vars.prefs.getLong("timeStampServ", 0);
        vars.esadmin = vars.prefs.getBoolean("esadmin", true);
        vars.irAFacturas = vars.prefs.getBoolean("irAFacturas", false);
        vars.irAProducto = vars.prefs.getBoolean("irAProducto", false);
        vars.irAChatDesdePush = vars.prefs.getBoolean("irAChatDesdePush", false);


        vars.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // obtenemos el tamaño de la pantalla
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        vars.height = displaymetrics.heightPixels;
        vars.width = displaymetrics.widthPixels;


        // cargamos los sonidos
        this.setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        // A pool of up to ten simultaneous system-stream sounds. The listener sets vars.loaded as
        // soon as any sample finishes loading, and it does not check the status value.
        vars.soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        vars.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                vars.loaded = true;
            }
        });
        // Stores the sample IDs that SoundPool returns. Later playback needs these IDs, not the
        // raw resource IDs.
        vars.BIP  = vars.soundPool.load(this, R.raw.bip, 1);
        vars.BOP = vars.soundPool.load(this, R.raw.bop, 2);
        vars.IA = vars.soundPool.load(this, R.raw.ia, 3);
        vars.CHAT = vars.soundPool.load(this, R.raw.chat, 4);
        vars.layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        todo = findViewById(R.id.todo);
        visor = findViewById(R.id.visor);
        // Sent to the page as the tipousuario query parameter: comercial when the saved flag is
        // set, restaurante otherwise.
        String tipo = "restaurante";
        if (vars.escomercial)
            tipo = "comercial";

        // Must run before the URL is built, because vars.language goes into the idioma parameter.
        getLanguage();

         // Builds a label such as "2.1 (45)" from versionName and versionCode. It stays empty if
         // the package lookup fails.
         String thisversion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            thisversion = version+" ("+verCode+")";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Chooses one of three page sources: the bundled asset for offline mode, a beta path for
        // development, or the production path. All three get the same query string, where key1 is
        // the MD5 of vars.ChatSalt concatenated with the user ID.
        if (vars.offlineMode) {
            urlPrincipalOnline = "file:///android_asset/index.html?usuario=" + vars.usuario + "&key1=" + utiles.md5(vars.ChatSalt + vars.usuario) + "&tipousuario="+tipo+"&desdeDispositivo=ANDROID&idioma="+vars.language+"&versionAPP="+thisversion;
        } else if (vars.developing) {
            urlPrincipalOnline = "https://www.app-server.example/shoppingleeks/chatbananasFHBeta/index.html?usuario=" + vars.usuario + "&key1=" + utiles.md5(vars.ChatSalt + vars.usuario) + "&tipousuario="+tipo+"&desdeDispositivo=ANDROID&idioma="+vars.language+"&versionAPP="+thisversion;
        } else {
            urlPrincipalOnline = "https://www.app-server.example/shoppingleeks/chatbananasFH/index.html?usuario=" + vars.usuario + "&key1=" + utiles.md5(vars.ChatSalt + vars.usuario) + "&tipousuario="+tipo+"&desdeDispositivo=ANDROID&idioma="+vars.language+"&versionAPP="+thisversion;
        }
        urlPrincipal = urlPrincipalOnline+(new SelecAPP()).anadidoURL;

        // forzamos recarga
        Boolean reCache = vars.prefs.getBoolean("obligarReCache"+String.valueOf(4501),true);
        if (reCache){
            vars.editor.putBoolean("obligarReCache"+String.valueOf(4501),false);
            vars.editor.apply();
        }

        Boolean borrarCache = vars.clearCacheAllways || reCache;
        Log.d("borrarCache",String.valueOf(borrarCache));
        // WebView.clearCache takes an include-disk-files flag. With false, disk cache files are
        // left in place.
        visor.clearCache(borrarCache);


        visor.getSettings().setJavaScriptEnabled(true);


        // DOM storage, the database and file access let the page keep its own state. The two
        // file-URL access settings let the bundled asset page run scripts and load from other
        // origins in offline mode.
        visor.getSettings().setDomStorageEnabled(true);
        visor.getSettings().setAllowFileAccess(true);
        visor.getSettings().setLoadWithOverviewMode(true);
        visor.getSettings().setAllowFileAccessFromFileURLs(true);
        visor.getSettings().setAllowUniversalAccessFromFileURLs(true);
        visor.getSettings().setDatabaseEnabled(true);
        // On releases before KitKat, the WebView database path is set explicitly to the app's
        // databases folder.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            String databasePath = "/data/data/" + visor.getContext().getPackageName() + "/databases/";
            visor.getSettings().setDatabasePath(databasePath);
        }


        // con esto diferenciamos los clicks que queremos manipular nosotros y los que queremos le lleven a la web principal
        visor.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that pass esUrlPropia stay inside the WebView. Any other link, such as a
                // tel: or mailto: link or a foreign site, is handed to the system with
                // ACTION_VIEW, and returning true stops the WebView from loading it too.
                if ((url != null) && esUrlPropia(url)) {
                    // de este estamos en nuestra web y dejamos l;a url normal

                    return false;
                } else {
                    // de este nos vamos fuera de la web a una url en la que no hay que entrar (contacto o cualquier web externa)
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Calls utiles.isOnline at the start of every page load. Its return value is not
                // used here.
                utiles.isOnline();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });



        visor.setWebChromeClient(new WebChromeClient());


        // Exposes WebAppInterface to the page as window.ChatTestAndroid. It is registered before
        // loadUrl so that the first page already sees it.
        visor.addJavascriptInterface(new WebAppInterface(this), "ChatTestAndroid");


        // Its callback does nothing and returns false. dameContactos posts to it before reading
        // the contacts.
        vercargando = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
              return false;
        }

         });


        // utiles.leerContactos posts here when it has finished. The callback serialises
        // vars.contactos into a mostrarContactos call and sets viendoAgenda so that Back can close
        // the list. If the contacts are null, nothing is shown.
        enviarContactos = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (vars.contactos != null) {
                    viendoAgenda =true;
                    visor.loadUrl("javascript:mostrarContactos(" + vars.contactos.toString() + ")");
                }
                return true;
            }

        });

        // The bridge's borrado call lands here. It reloads the main page from scratch, so enchat
        // is cleared to match, and then the user is told the contact was deleted.
        borrarContacto = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                enchat = false;
                visor.loadUrl(urlPrincipal);
                Toast.makeText(vars.contexto, R.string.user_has_been_deleted, Toast.LENGTH_SHORT).show();
                return true;
            }

        });

        // Fades the splash screen from opaque to transparent over 500 ms. setFillAfter keeps it
        // transparent until onAnimationEnd sets it to GONE, so it no longer covers the WebView.
        final Animation out = new AlphaAnimation(1.0f, 0.0f);
        out.setDuration(500);
        out.setFillAfter(true);
        out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.splash).setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });


        // Reached both from sistemaCargado, when the page is ready, and from the contact-picking
        // path. Each time it runs the splash fade, and it passes the pending contact to the page
        // if there is one.
        novercargando = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d("novercargando","llamado");
                // lanzamos la animación de borrado de la splash

                findViewById(R.id.splash).startAnimation(out);

                if (!pasaNumero.equals("")) {
                    Log.d("javascript","javascript:abreaAnadirContacto('" + pasaNombre + "','" + pasaNumero + "','" + pasaPais + "');");
                    // escapamos el nombre para que no rompa la cadena de JavaScript
                    String nombreJs = pasaNombre.replace("\\", "\\\\").replace("'", "\\'");
                    visor.loadUrl("javascript:abreaAnadirContacto('" + nombreJs + "','" + pasaNumero + "','" + pasaPais + "');");
                    // Clears the pending contact so that a later call, such as sistemaCargado,
                    // does not open the add-contact form again.
                    pasaNombre = "";
                    pasaNumero = "";
                    pasaPais = "";


                }

                return false;
            }

        });



        // Gets the current versionCode to key a once-per-version cache clear.
        int versionActualNum = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

           versionActualNum = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // borramos la caché de forma obligatoria si hay una versión de app y este usuario no lo ha limpiado nunca
        if (vars.prefs.getBoolean("clearCache"+String.valueOf(versionActualNum),false) == false) {
            vars.editor.putBoolean("clearCache" + String.valueOf(versionActualNum), true);
            vars.editor.apply();
            visor.clearCache(true);
        }

        // Loaded only after the settings, the client and the bridge are all in place.
        visor.loadUrl(urlPrincipal);


        // Retrofit resolves the relative path enviararchivo.php against this base URL, and it
        // rejects a base URL that does not end with a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(vars.BaseURLChatServer)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        handlerCache = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                visor.clearCache(true);



                return false;
            }

        });

        // política de VM vacía para poder pasar URIs file:// a la cámara
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Without this policy, Android 7 and later would throw FileUriExposedException when
        // lanzarCamara passes a Uri.fromFile to the camera app.
        StrictMode.setVmPolicy(builder.build());
    }



    /**
     * Decides which URLs load inside the WebView. For file: URLs, only paths under /android_asset/
     * without ".." qualify. For http and https, only the app server's domain, its subdomains and
     * one fixed local-network prefix qualify. Any other scheme, or a URL with no host, returns
     * false.
     */
    private static boolean esUrlPropia(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && path.startsWith("/android_asset/") && !path.contains("..");
        }
        if (!"https".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        // Lowercases with Locale.ROOT so that the host comparison does not depend on the device
        // locale.
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("app-server.example") || host.endsWith(".app-server.example")
                || host.startsWith("192.168.1.");
    }

    /**
     * Reduces the device language to es or en. For example, a French device gets en.
     */
    public void getLanguage() {

        if (Locale.getDefault().getLanguage().equals("es")) {
            vars.language = "es";
        } else {
            vars.language = "en";
        }

    }





    /**
     * Gives the page a chance to close its innermost open view before the activity closes. For
     * example, if viendoImagen and enchat are both true, the first Back closes the image and the
     * second leaves the chat. If no flag is set, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Log.d("soy",(new SelecAPP()).appID);

        if (viendoImagen) {
            viendoImagen = false;
            visor.loadUrl("javascript:cerrarFB();");
        } else if (fichaAbierta) {
            fichaAbierta = false;
            visor.loadUrl("javascript:salirDeFicha();");
        } else if (buscando) {
            buscando = false;
            visor.loadUrl("javascript:fsaldeBusqueda();");
        } else if (historialunpedido) {
            historialunpedido = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (historial) {
            historial = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (menuchatabieto) {
            menuchatabieto = false;
            visor.loadUrl("javascript:cerrarMenuChat();");
        } else if (enPop) {
            enPop = false;
            visor.loadUrl("javascript:cierraPop();");
        } else if (enunfolleto) {
            enunfolleto = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (enfolletos) {
            enfolletos = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        }  else if (enhabituales) {
            enhabituales = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        }  else if (enproductos) {
            enproductos = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (encatalogo) {
            encatalogo = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (enchat) {
            enchat = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (enunarapida) {
            enunarapida = false;
            visor.loadUrl("javascript:$('#volverLink').click();");
        }else if (enajustes) {
            enajustes = false;
            visor.loadUrl("javascript:pulsadoAtras();");
        } else if (enmulti) {
            enmulti = false;
            visor.loadUrl("javascript:$('#volverNavega').click();");
        } else if (viendoAgenda) {
            viendoAgenda = false;
            visor.loadUrl("javascript:nomostrarContactos();");
        } else {

            finish();
        }




    }



    @Override
    public void onResume()  {
        super.onResume();



    }


    @Override
    public void onPause() {

        // Records where the page was before the activity goes to the background.
        guardaURL = visor.getUrl();


        super.onPause();
    }

    @Override
    public void onDestroy() {

        // Replaces the page with a blank one before teardown, so that its scripts stop running.
        visor.loadUrl("about:blank");
        super.onDestroy();
    }

    /**
     * Handles the results of the four pickers by request code. Results other than RESULT_OK are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.d("onActivityResult","requestCode: "+String.valueOf(requestCode) + ". resultCode: "+resultCode);
        switch(requestCode) {

            // Reads the chosen contact's ID and whether it has a phone number. It then loads all
            // of that contact's numbers from the Phone table and takes the country from the SIM.
            case (CONTACT_PICKER_RESULT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = imageReturnedIntent.getData();
                    ContentResolver cr = getContentResolver();
                    Cursor cursor = cr.query(result, null, null, null, null);

                    if (cursor.moveToFirst()) {

                        // cogemos el nombre
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));


                        if (hasPhone.equalsIgnoreCase("1")) {
                            // lo buscamos
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            pasaNombre = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                            // intentamos sacar el país
                            TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                            // Uppercases the SIM country ISO code. An empty code leaves pasaPais
                            // unchanged.
                            String ciso = tm.getSimCountryIso().toUpperCase();
                            if (!ciso.equals("")) pasaPais = ciso;

                            ArrayList<String> arrayNumeros = new ArrayList<String>();

                           //  Loop over phones cursor; add any number not in the list already (to prevent duplicates)
                            final int contactNumberColumnIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            for (phones.moveToFirst(); !phones.isAfterLast(); phones.moveToNext()) {
                                // Keeps only the digits, so "+34 600-11 22" becomes "346001122".
                                // As a result, numbers that differ only in formatting count as
                                // duplicates.
                                String strNum = phones.getString(contactNumberColumnIndex).replaceAll("\\D+", "");
                                boolean isInSet = false;
                                for (String str : arrayNumeros) {
                                    if (str.equals(strNum)) {
                                        isInSet = true;
                                        break;
                                    }
                                }
                                if (! isInSet) arrayNumeros.add(strNum);
                            }
                            phones.close();

                            Log.d("quepasa",String.valueOf(arrayNumeros.size()));
                            // No number shows a message. One number goes straight to
                            // novercargando. Several numbers open a chooser dialog that calls
                            // numberChosen on this activity.
                            if (arrayNumeros.size() == 0) {
                                Toast.makeText(vars.contexto, R.string.select_user_has_not_number, Toast.LENGTH_SHORT).show();
                            } else if (arrayNumeros.size() == 1) {
                                pasaNumero = arrayNumeros.get(0);
                                novercargando.sendEmptyMessage(0);
                            } else {
                                  FragmentManager fm = vars.actividad.getSupportFragmentManager();

                                ChooseNumberDialogFragment chooseNumberDialogFragment = ChooseNumberDialogFragment.newInstance(arrayNumeros);
                                chooseNumberDialogFragment.addCallback(this);
                                chooseNumberDialogFragment.show(fm, "ChooseNumberDialogFragment");

                            }





                        } else {
                            Toast.makeText(vars.contexto, R.string.select_user_has_not_number, Toast.LENGTH_SHORT).show();
                        }

                    }
                    cursor.close();
                }
                break;
            // mandarFoto reads the photo from the Uri saved in lanzarCamara. It does not use the
            // intent returned here.
            case (CAMERA_REQUEST ):
                if (resultCode == Activity.RESULT_OK) {

                    mandarFoto(imageReturnedIntent);

                }
                break;
            case (GALLERY_REQUEST ):
                if (resultCode == Activity.RESULT_OK) {
                   // A gallery pick is not uploaded here. Its Uri string is passed as the imageUri
                   // extra to MostrandoFotoActivity.
                   Intent mandarFoto = new Intent(getApplicationContext(), MostrandoFotoActivity.class);
                   mandarFoto.putExtra("imageUri",imageReturnedIntent.getData().toString());
                   startActivity(mandarFoto);
                }
                break;
            case (DOCUMENTS_REQUEST ):
                if (resultCode == Activity.RESULT_OK) {
                    mandarDoc(imageReturnedIntent);
                }
                break;

        }
    }

    /**
     * Called by the number chooser dialog. pasaNombre and pasaPais are still set from the contact
     * picker, so the same novercargando path sends all three values to the page.
     */
    @Override
    public void numberChosen(String number) {
        pasaNumero = number;
        novercargando.sendEmptyMessage(0);


    }

    /**
     * Methods the page calls through window.ChatTestAndroid. They run on a WebView background
     * thread. The flag methods only write statics, while anything that must touch the WebView
     * posts to a handler instead.
     */
    public class WebAppInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void estoyenchat() {
            enchat = true;
        }
        @JavascriptInterface
        public void abroPop() {
            enPop = true;
        }
        @JavascriptInterface
        public void noestoyenchat() {
            enchat = false;
        }
        @JavascriptInterface
        public void estoyenFolletos() {
            enfolletos = true;
        }
        @JavascriptInterface
        public void salgodeFolletos() {
            enfolletos = false;
        }
        @JavascriptInterface
        public void estoyenUNFolleto() {
            enunfolleto = true;
        }
        @JavascriptInterface
        public void salgodeUNFolleto() {
            enunfolleto = false;
        }
        @JavascriptInterface
        public void imagenAbierta() {
            viendoImagen = true;
            Log.d("imagen","abierta");
        }
        @JavascriptInterface
        public void imagenCerrada() {
            viendoImagen = false;
            Log.d("imagen","cerrada");
        }

        @JavascriptInterface
        public void dameContactos() {
            vercargando.sendEmptyMessage(0);
            utiles.leerContactos(enviarContactos);
        }
        @JavascriptInterface
        public void dameContacto() {

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getPermissionToReadUserContacts();
            } else doLaunchContactPicker();
        }
        @JavascriptInterface
        public void estoyenajustes() {
            enajustes = true;
        }
        @JavascriptInterface
        public void salgodeajustes() {
            enajustes = false;
        }

        @JavascriptInterface
        public void compartirTexto(String texto) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, texto);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Enviar invitación por..."));
        }
        @JavascriptInterface
        public void estoyDentroDeMulti() {
            Log.d("multi","en multi");
            enmulti = true;
        }
        @JavascriptInterface
        public void NOestoyDentroDeMulti() {
            enmulti = false;
        }
        @JavascriptInterface
        public void vibraCorto() {

            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(100);
        }
        @JavascriptInterface
        public void limpiaCache() {
            handlerCache.sendEmptyMessage(0);
            Log.d("cache","borrada");
        }
        @JavascriptInterface
        public void borrado() {
            borrarContacto.sendEmptyMessage(0);

        }
        @JavascriptInterface
        public void fichaContactoAbierta() {
            Log.d("Ficha","abierta");
            fichaAbierta = true;
        }
        @JavascriptInterface
        public void fichaContactoCerrada() {
            Log.d("Ficha","cerrada");
            fichaAbierta = false;
        }

        @JavascriptInterface
        public void lanzamelaCamara(String idRest) {
            vars.usuarioDestino = idRest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(vars.contexto, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(
                            vars.actividad,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                else
                    lanzarCamara();
            } else
                lanzarCamara();
        }
        @JavascriptInterface
        public void lanzamelaGaleria(String idRest) {
            vars.usuarioDestino = idRest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(vars.contexto, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(
                            vars.actividad,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
                else
                    lanzarGaleria();
            } else
                lanzarGaleria();
        }
        @JavascriptInterface
        public void lanzameelDocumento(String idRest) {
            vars.usuarioDestino = idRest;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(vars.contexto, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(
                            vars.actividad,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_DOC_PERMISSION);
                else
                    lanzarDocumento();
            } else
                lanzarDocumento();
        }

        @JavascriptInterface
        public void estoyenHabituales() {
            Log.d("navegacion","estoyenHabituales");
            enhabituales = true;
        }
        @JavascriptInterface
        public void salgodeHabituales() {
            Log.d("navegacion","salgodeHabituales");
            enhabituales = false;
        }
        @JavascriptInterface
        public void estoyenCatalogo() {
            Log.d("navegacion","estoyenCatalogo");
            encatalogo = true;
        }
        @JavascriptInterface
        public void salgodeCatalogo() {
            Log.d("navegacion","salgodeCatalogo");
            encatalogo = false;
        }
        @JavascriptInterface
        public void estoyenProductos() {
            Log.d("navegacion","estoyenProductos");
            enproductos = true;
        }
        @JavascriptInterface
        public void salgodeProductos() {
            Log.d("navegacion","salgodeProductos");
            enproductos = false;
        }
        @JavascriptInterface
        public void estoyBuscando() {
            Log.d("navegacion","estoyBuscando");
            buscando = true;
        }
        @JavascriptInterface
        public void salgoEstoyBuscando() {
            Log.d("navegacion","ya no estoy buscando");
            buscando = false;
        }

        @JavascriptInterface
        public void estoyenHistorial() {
            Log.d("navegacion","estoy en Historial");
            historial = true;
        }
        @JavascriptInterface
        public void salgodeHistorial() {
            Log.d("navegacion","salgo de Historial");
            historial = false;
        }
        @JavascriptInterface
        public void estoyenUnPedido() {
            Log.d("navegacion","estoy en un pedido");
            historialunpedido = true;
        }
        @JavascriptInterface
        public void salgodeUnPedido() {
            Log.d("navegacion","salgo de un pedido");
            historialunpedido = false;
        }
        @JavascriptInterface
        public void menuChatAbierto() {
            menuchatabieto = true;
        }
        @JavascriptInterface
        public void menuChatCerrado() {
            menuchatabieto = false;
        }
        @JavascriptInterface
        public void estoyenunarapida() {
            enunarapida = true;
        }

        @JavascriptInterface
        public void salgodeunarapida() {
            enunarapida = false;
        }

        @JavascriptInterface
        public void cerrarCuenta() {
            utiles.actTokenFireBase("");

            vars.usuario = "";
            vars.esadmin = false;


            // actualizamos las preferencias
            vars.editor.putString("usuario","");
            vars.editor.putString("usinc","");
            vars.editor.putString("nombreres","");
            vars.editor.putString("paisres","");
            vars.editor.putString("cpres","");
            vars.editor.putBoolean("esadmin",false);
            vars.editor.apply();

            // borramos de la db
            Cursor c = vars.database.rawQuery("delete from cuentas", null);
            c.moveToFirst();
            // cerramos
            c.close();

            Toast.makeText(vars.contexto, vars.contexto.getString(R.string.cerrado_la_sesion), Toast.LENGTH_SHORT).show();


            Intent intent = new Intent(vars.contexto, Splash_Registro.class);
            vars.contexto.startActivity(intent);
            vars.actividad.finish();
        }

        @JavascriptInterface
        public void sistemaCargado() {
            novercargando.sendEmptyMessage(0);
            Log.d("sistema","CARGADO");
        }
    }

    /**
     * Assigned in onCreate. enviarContactos is public and static so that utiles.leerContactos can
     * post to it.
     */
    static Handler vercargando;
    public static Handler enviarContactos;
    public static Handler borrarContacto;
    static  Handler novercargando;


    private static final int CONTACT_PICKER_RESULT = 2888;


    /**
     * Starts the picker through vars.actividad, so the result comes back to that activity's
     * onActivityResult as CONTACT_PICKER_RESULT.
     */
    public void doLaunchContactPicker(){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        vars.actividad.startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
    }

    private static final int READ_CONTACTS_PERMISSIONS_REQUEST = 1;

    /**
     * Opens the picker at once if the permission is already granted. Otherwise it requests the
     * permission, and onRequestPermissionsResult opens the picker only after a grant.
     */
    @SuppressLint("NewApi")
    public void getPermissionToReadUserContacts() {
        if (vars.contexto.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS);
            requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {doLaunchContactPicker(); }
    }

    /**
     * Routes each permission result to its launcher. Contacts needs exactly one granted entry, the
     * camera needs its first two entries granted, and gallery and documents need the first entry
     * granted. Only a contacts refusal shows a message, and unknown codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Check whether the initial or additional request succeeded by
        // checking the result code
        if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED )) {
                doLaunchContactPicker();
            } else {
                Toast.makeText(this, R.string.you_do_not_accept_contacts_permission, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED)
                lanzarCamara();
        } else if (requestCode == REQUEST_READ_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                lanzarGaleria();
        } else if (requestCode == REQUEST_READ_DOC_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                lanzarDocumento();
        } else {
            super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }



    /**
     * Retrofit interface for the multipart upload. It sends the sender in usuario, the recipient
     * in destinatario and the file part to enviararchivo.php.
     */
    public interface FileUploadService {
        @Multipart
        @POST("enviararchivo.php")
        Call<ResponseBody> upload(@Part("usuario") RequestBody usuario, @Part("destinatario") RequestBody destinatario, @Part MultipartBody.Part file);
    }

    /**
     * Loads the captured photo, reads its EXIF orientation and rotates the pixels to match. It
     * writes the result back over the same file as a quality-70 JPEG, then uploads it as
     * uploaded_file named image.jpg.
     */
    private void mandarFoto(Intent returnedIntent) {
        Toast.makeText(getApplicationContext(), R.string.sending_photo, Toast.LENGTH_SHORT).show();

        FileUploadService service = retrofit.create(FileUploadService.class);

        File file = new File(this.file.getPath());

        Bitmap bitmap = BitmapFactory.decodeFile(this.file.getPath());

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(this.file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the EXIF data cannot be read, the orientation is UNDEFINED and the image is not
        // rotated.
        int rotation = exif == null ? ExifInterface.ORIENTATION_UNDEFINED : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();
        // For example, ROTATE_90 turns a 4000×3000 image into 3000×4000. Mirrored orientations
        // fall through to default and keep the identity matrix.
        switch (rotation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            default:
                break;
        }
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Try-with-resources closes the stream. If compress fails or an exception occurs, the user
        // sees an error and no upload starts.
        try (OutputStream outputStream = new FileOutputStream(file)) { //create a new file, specify the path, and the filename which we want to save the file as.

            if (!rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)) throw new IOException("compress");
            outputStream.flush();
            file =  new File(this.file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            return;
        }


        RequestBody requestFile = RequestBody.create( MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploaded_file", "image.jpg", requestFile);

        RequestBody descriptionUsuario = RequestBody.create( MediaType.parse("multipart/form-data"), vars.usuario);
        RequestBody descriptionDestino = RequestBody.create( MediaType.parse("multipart/form-data"), vars.usuarioDestino);

        Call<ResponseBody> call = service.upload(descriptionUsuario,descriptionDestino,body);

        // enqueue sends the upload off the main thread. The response or failure is only logged,
        // and nothing is reported back to the page.
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) Log.v("Upload", response.body().string());
                    else Log.e("Upload error:", String.valueOf(response.code()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Upload error:", t.getMessage());
            }
        });
    }


    /**
     * Looks up the picked document's file path through the DATA column of its content Uri, then
     * uploads that file under the name doc to the same endpoint.
     */
    private void mandarDoc(Intent returnedIntent) {
        Toast.makeText(getApplicationContext(), R.string.sending_doc, Toast.LENGTH_SHORT).show();

         Uri selectedDocumentUri = returnedIntent.getData();
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(selectedDocumentUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();

        Log.d("upload",filePath);
        FileUploadService service = retrofit.create(FileUploadService.class);

        File file = new File(filePath);
        Log.d("upload",String.valueOf(file.exists()));



        RequestBody requestFile = RequestBody.create( MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("uploaded_file", "doc", requestFile);

        RequestBody descriptionUsuario = RequestBody.create( MediaType.parse("multipart/form-data"), vars.usuario);
        RequestBody descriptionDestino = RequestBody.create( MediaType.parse("multipart/form-data"), vars.usuarioDestino);

        Call<ResponseBody> call = service.upload(descriptionUsuario,descriptionDestino,body);

        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) Log.v("Upload", response.body().string());
                    else Log.e("Upload error:", String.valueOf(response.code()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("Upload error:", t.getMessage());
            }
        });
    }


    /**
     * Does nothing if no activity handles ACTION_IMAGE_CAPTURE. Otherwise it saves the target Uri
     * in the file field before starting the camera, so that mandarFoto can find the photo
     * afterwards.
     */
    public void lanzarCamara() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (cameraIntent.resolveActivity(getPackageManager()) != null) {

            file = Uri.fromFile(getOutputMediaFile());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, file);

            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }
    }

    public void lanzarGaleria() {
        // Opens a picker over external media images. Its result is handled under GALLERY_REQUEST.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);


        startActivityForResult(galleryIntent, GALLERY_REQUEST);

    }

    public void lanzarDocumento() {
        Intent docIntent = new Intent(Intent.ACTION_GET_CONTENT);
        docIntent.setType("file/*");
        startActivityForResult(docIntent, DOCUMENTS_REQUEST);

    }



    /** Create a file for saving a camera image */
    private static File getOutputMediaFile(){
        // Uses a fixed subfolder of the public Pictures directory and returns null if that folder
        // cannot be created. The file name is IMG_ followed by a yyyyMMdd_HHmmss timestamp and
        // .jpg, so two captures in the same second get the same name.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "20bananas");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

        return mediaFile;
    }
}
