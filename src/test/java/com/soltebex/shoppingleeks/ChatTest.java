/*
 * Robolectric tests for the chat screen. Each test points the app's server URLs at a local
 * MockWebServer and stores a signed-in account in the shared preferences. It then builds the
 * activity and drives it through the JavaScript bridge that the activity registers on its static
 * WebView under "ChatTestAndroid". Results are read from the last URL loaded into that WebView,
 * from started intents, toasts and requests the mock server recorded. Agenda answers contact,
 * media and document lookups from static fields each test fills before acting. Those fields and
 * the app's globals are static and outlive a test, so preparar resets the globals every time.
 */
package com.soltebex.shoppingleeks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Account number the tests sign in with; it reappears in the page URL, in the hashed key1
     * value and as the upload's usuario part.
     */
    private static final String USUARIO = "34612345678";

    /**
     * Stands in for the phone's contacts provider: one contact, and its numbers for the phone
     * queries.
     */
    public static class Agenda extends ContentProvider {
        /**
         * Row for any contacts query, in column order id, has-phone flag, display name; index 0
         * becomes the picked contact's URI and index 2 is repeated on every phone row.
         */
        static Object[] contacto;
        /**
         * One phone row per entry; the Eva case passes none, so that contact's phone query yields
         * an empty cursor.
         */
        static String[] numeros;
        /**
         * File path returned for every media query; call sets it for the camera, and the document
         * test sets it directly.
         */
        static String ruta;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
            // Routing is by URI: the media authority first, then any path starting with /contacts,
            // and anything else counts as a phone-number query.
            if (uri.getAuthority().equals(MediaStore.AUTHORITY)) {
                MatrixCursor filas = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                filas.addRow(new Object[]{ruta});
                return filas;
            }
            // The selection is ignored, so whichever contact id the screen asks for, it gets the
            // single contacto row.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor filas = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
                filas.addRow(contacto);
                return filas;
            }
            MatrixCursor filas = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String numero : numeros) {
                filas.addRow(new Object[]{contacto[2], numero});
            }
            return filas;
        }

        /**
         * The media scanner that a file given to the camera goes through: it notes the file and
         * answers with a media URI.
         */
        @Override
        public Bundle call(String metodo, String arg, Bundle extras) {
            // cameraPhotoIsUploadedAsJpeg writes its JPEG to this path and expects the URI below
            // as the capture intent's output, so both must match.
            ruta = arg;
            Bundle respuesta = new Bundle();
            respuesta.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return respuesta;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The MockWebServer is a fresh server per test, started in preparar and shut down in cerrar.
     */
    private MockWebServer servidor;
    /**
     * Kept so a test can recreate the activity and get the new instance.
     */
    private ActivityController<chat> control;
    private chat pantalla;
    private chat.WebAppInterface puente;

    @Before
    public void preparar() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        // Both base URLs point at the mock server, so sign-out and upload requests land there and
        // can be inspected.
        vars.BaseAPI20Bananas = servidor.url("/").toString();
        vars.BaseURLChatServer = vars.BaseAPI20Bananas;
        // Default app for every test; tests needing another app set SelecAPP.app before abrir.
        SelecAPP.app = vars.AppOficial;
        // Static, so it is reset here rather than carried over from a previous test.
        chat.viendoAgenda = false;
        // commit writes synchronously, so the account is stored before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE)
                .edit().putString("usuario", USUARIO).commit();
    }

    @After
    public void cerrar() throws Exception {
        servidor.shutdown();
    }

    private void abrir() {
        // setup takes the activity through create, start and resume before the test acts.
        control = Robolectric.buildActivity(chat.class).setup();
        pantalla = control.get();
        // The bridge is fetched by the name the page uses, so tests call its methods directly, as
        // the page's JavaScript would.
        puente = (chat.WebAppInterface) shadowOf(chat.visor).getJavascriptInterface("ChatTestAndroid");
        // Runs tasks posted during start-up, so the first loaded URL is in place before any
        // assertion.
        esperar();
    }

    private static void esperar() {
        // Runs every task queued on the main looper; bridge calls that post work to the UI thread
        // take effect only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cargado() {
        // javascript: calls the screen makes into the page also count as loads, so most assertions
        // compare against this value.
        return shadowOf(chat.visor).getLastLoadedUrl();
    }

    @Test
    public void openLoadsThePageWithTheAccountAndSistemaCargadoHidesTheSplash() {
        // With the Videla app the URL gains codigoAppParalela=videla, which the expected string
        // checks.
        SelecAPP.app = vars.AppVidela;
        abrir();
        assertEquals("file:///android_asset/index.html?usuario=" + USUARIO + "&key1=" + utiles.md5(vars.ChatSalt + USUARIO)
                + "&tipousuario=restaurante&desdeDispositivo=ANDROID&idioma=" + vars.language + "&versionAPP=1.0 (1)"
                + "&codigoAppParalela=videla", cargado());

        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.splash).getVisibility());
        puente.sistemaCargado();
        // The splash is hidden after a delay, so the clock is moved one second ahead for that
        // delayed task to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pantalla.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void ownLinksStayInTheWebViewAndOthersOpenOutside() {
        abrir();
        WebView visor = chat.visor;
        // false leaves loading to the WebView; true means the screen handled the link itself, here
        // by starting an ACTION_VIEW intent.
        assertFalse(shadowOf(visor).getWebViewClient().shouldOverrideUrlLoading(visor, "https://www.app-server.example/shoppingleeks/x.html"));
        assertTrue(shadowOf(visor).getWebViewClient().shouldOverrideUrlLoading(visor, "https://www.otro.example/"));
        Intent fuera = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals("https://www.otro.example/", fuera.getDataString());
    }

    @Test
    public void backCallsThePageFunctionOfEachReportedStateThenCloses() {
        abrir();
        // Three states are reported, and each of the next three backs loads one page function in
        // the listed order; only a fourth back, with no state left, finishes.
        puente.estoyenchat();
        puente.estoyBuscando();
        puente.imagenAbierta();
        String[] funciones = {"javascript:cerrarFB();", "javascript:fsaldeBusqueda();", "javascript:pulsadoAtras();"};
        for (String funcion : funciones) {
            pantalla.onBackPressed();
            assertEquals(funcion, cargado());
        }
        assertFalse(pantalla.isFinishing());
        pantalla.onBackPressed();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void phoneContactsReachMostrarContactos() {
        // With the permission already granted, the screen reads contacts without asking, from the
        // Agenda registered under the contacts authority.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        Agenda.contacto = new Object[]{"1", "1", "Ana"};
        Agenda.numeros = new String[]{"+34 600-11-22-33"};
        abrir();
        puente.dameContactos();
        esperar();
        // "+34 600-11-22-33" reaches the page as 34600112233, with every non-digit dropped, one
        // JSON entry per phone row.
        assertEquals("javascript:mostrarContactos([{\"nombre\":\"Ana\",\"telefono\":\"34600112233\"}])", cargado());
        // While the contact list is shown, back tells the page to hide it instead of leaving the
        // screen.
        pantalla.onBackPressed();
        assertEquals("javascript:nomostrarContactos();", cargado());
    }

    /**
     * Needs Agenda registered and the contacts permission granted; it fills the rows, lets the
     * screen start the pick, answers with the contact URI ending in id index 0, then runs posted
     * work.
     */
    private void elegirContacto(Object[] contacto, String... numeros) {
        Agenda.contacto = contacto;
        Agenda.numeros = numeros;
        puente.dameContacto();
        Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pedido.getAction());
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, (String) contacto[0])));
        esperar();
    }

    /**
     * Only works when the picked contact has two or more numbers, since only then is the chooser
     * dialog shown under this tag.
     */
    private void elegirNumero(int posicion) {
        DialogFragment lista = (DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag("ChooseNumberDialogFragment");
        RecyclerView numeros = lista.getView().findViewById(R.id.recyclerView);
        numeros.findViewHolderForAdapterPosition(posicion).itemView.performClick();
        esperar();
    }

    @Test
    public void pickedContactOpensTheAddFormWithItsChosenNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        // The SIM country "es" is what comes back as the 'ES' argument of abreaAnadirContacto.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("es");
        abrir();

        elegirContacto(new Object[]{"1", "1", "Ana O'Neil"}, "600 11 22 33");
        // The apostrophe is escaped as \' for the JavaScript string literal, and the spaces in
        // "600 11 22 33" are removed.
        assertEquals("javascript:abreaAnadirContacto('Ana O\\'Neil','600112233','ES');", cargado());

        // Two numbers bring up the chooser; position 1 sends the second number.
        elegirContacto(new Object[]{"2", "1", "Luis"}, "611111111", "622222222");
        elegirNumero(1);
        assertEquals("javascript:abreaAnadirContacto('Luis','622222222','ES');", cargado());

        // The chooser is left open across a recreate; it must be found again by tag in the new
        // activity and still lead to the add form, checked only by call prefix and number.
        elegirContacto(new Object[]{"2", "1", "Luis"}, "611111111", "622222222");
        pantalla = control.recreate().get();
        esperar();
        elegirNumero(0);
        assertTrue(cargado(), cargado().startsWith("javascript:abreaAnadirContacto(") && cargado().contains("'611111111'"));

        // A has-phone flag of "0" ends in a toast instead of the form.
        elegirContacto(new Object[]{"3", "0", "Eva"});
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_user_has_not_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareVibrateClearCacheAndDeletedContact() {
        // Opened twice, so pantalla and puente refer to the second instance that the checks below
        // use.
        abrir();
        abrir();
        assertFalse(shadowOf(chat.visor).didClearCacheIncludeDiskFiles());
        puente.limpiaCache();
        esperar();
        // The cache must be cleared including disk files, which the shadow records.
        assertTrue(shadowOf(chat.visor).didClearCacheIncludeDiskFiles());

        puente.compartirTexto("Prueba la app");
        Intent elegir = shadowOf(pantalla).getNextStartedActivity();
        // The share is wrapped in a chooser; the ACTION_SEND intent travels as its EXTRA_INTENT.
        Intent compartir = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("Prueba la app", compartir.getStringExtra(Intent.EXTRA_TEXT));

        puente.vibraCorto();
        // A short vibration lasts 100 ms.
        assertEquals(100, shadowOf(pantalla.getSystemService(Vibrator.class)).getMilliseconds());

        String pagina = cargado();
        // A javascript: load replaces the last URL, so getting the page URL back after borrado
        // shows that the page itself is reloaded.
        chat.visor.loadUrl("javascript:otra();");
        puente.borrado();
        esperar();
        assertEquals(pagina, cargado());
        assertEquals(pantalla.getString(R.string.user_has_been_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutSendsAnEmptyTokenClearsTheAccountAndReturnsToSignIn() throws Exception {
        // Single queued answer, consumed by the sign-out request.
        servidor.enqueue(new MockResponse().setBody("{\"respuesta\":\"OK\"}"));
        abrir();
        // Account row added so that its deletion can be checked.
        vars.database.execSQL("INSERT INTO cuentas (usuario) VALUES (?)", new Object[]{USUARIO});
        puente.cerrarCuenta();

        // The body is URL-encoded, so it is decoded before matching; sign-out sends the account
        // with an empty setToken.
        String cuerpo = URLDecoder.decode(servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
        assertTrue(cuerpo, cuerpo.contains("\"usuario\":\"" + USUARIO + "\",\"setToken\":\"\""));
        assertEquals("", pantalla.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE).getString("usuario", null));
        Cursor cuentas = vars.database.rawQuery("SELECT * FROM cuentas", null);
        assertEquals(0, cuentas.getCount());
        cuentas.close();
        assertEquals(pantalla.getString(R.string.cerrado_la_sesion), ShadowToast.getTextOfLatestToast());
        // After signing out the screen starts the sign-in activity and finishes itself.
        assertEquals(Splash_Registro.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void eachSoundPlaysOnceLoaded() {
        abrir();
        // SoundPool plays a sound only after it has reported the sound loaded, so each one is
        // marked loaded before the play calls.
        int[] sonidos = {R.raw.bip, R.raw.bop, R.raw.ia, R.raw.chat};
        for (int sonido : sonidos) {
            shadowOf(vars.soundPool).notifyResourceLoaded(sonido, true);
        }
        utiles.sonarbip();
        utiles.sonarbop();
        utiles.sonaria();
        utiles.sonarchat();
        for (int sonido : sonidos) {
            assertTrue(shadowOf(vars.soundPool).wasResourcePlayed(sonido));
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void utilesRules() {
        abrir();
        assertEquals(5, utiles.dpapx(3));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", utiles.md5(""));
        // Accents are stripped: "ó" becomes "o".
        assertEquals("Cancion", utiles.normalizar("Canción"));
        String dispositivo = utiles.deviceID();
        // The device id is 36 characters long, and a second call returns the same value.
        assertEquals(36, dispositivo.length());
        assertEquals(dispositivo, utiles.deviceID());
    }

    /**
     * Takes the next activity started for a result and checks its action before a test answers it.
     */
    private Intent elegido(String accion) {
        Intent pedido = shadowOf(pantalla).getNextStartedActivityForResult().intent;
        assertEquals(accion, pedido.getAction());
        return pedido;
    }

    /**
     * Checks the upload's parts and gives the bytes of the file sent, one char a byte.
     */
    private String subido(String destino, String archivo) throws Exception {
        RecordedRequest subida = servidor.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/enviararchivo.php", subida.getPath());
        // ISO-8859-1 maps each byte to one char, so binary JPEG bytes survive for exact
        // comparison.
        String cuerpo = subida.getBody().readString(StandardCharsets.ISO_8859_1);
        // Per part: group 1 is the field name, group 3 the filename if any, and group 4 the
        // content up to the next CRLF-then-dashes boundary; parts must come in the order usuario,
        // destinatario, uploaded_file.
        Matcher partes = Pattern.compile("name=\"([a-z_]+)\"(; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(cuerpo);
        assertTrue(partes.find());
        assertEquals("usuario " + USUARIO, partes.group(1) + " " + partes.group(4));
        assertTrue(partes.find());
        assertEquals("destinatario " + destino, partes.group(1) + " " + partes.group(4));
        assertTrue(partes.find());
        assertEquals("uploaded_file " + archivo, partes.group(1) + " " + partes.group(3));
        return partes.group(4);
    }

    /**
     * Writes an 8x6 bitmap as a quality-90 JPEG; try-with-resources closes the file before it is
     * read.
     */
    private static void hacerFoto(String ruta) throws Exception {
        try (FileOutputStream foto = new FileOutputStream(ruta)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, foto);
        }
    }

    /**
     * NATIVE graphics make Bitmap.compress produce real JPEG bytes, which the upload check reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoIsUploadedAsJpeg() throws Exception {
        // Agenda on the media authority serves the call that hands the camera its output URI.
        Robolectric.setupContentProvider(Agenda.class, MediaStore.AUTHORITY);
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "camara";
        camara.activityInfo.name = "camara.Foto";
        // A resolvable camera activity for ACTION_IMAGE_CAPTURE so the screen finds a camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        servidor.enqueue(new MockResponse().setBody("OK"));
        abrir();

        puente.lanzamelaCamara("34699");
        ShadowActivity.PermissionsRequest permiso = shadowOf(pantalla).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pantalla).getNextStartedActivityForResult().intent.getAction());
        // Two permissions are requested; granting only the first starts no capture, and the
        // capture starts only once both are granted.
        int[] soloAlmacenamiento = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        pantalla.onRequestPermissionsResult(permiso.requestCode, permiso.requestedPermissions, soloAlmacenamiento);
        assertNull(shadowOf(pantalla).getNextStartedActivityForResult());
        int[] ambos = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        pantalla.onRequestPermissionsResult(permiso.requestCode, permiso.requestedPermissions, ambos);
        Intent pedido = elegido(MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals("content://media/external/images/media/1", pedido.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // The photo is written to the path Agenda noted; the camera answers OK with no data, and
        // the upload then begins with FF D8, the JPEG start marker.
        hacerFoto(Agenda.ruta);
        shadowOf(pantalla).receiveResult(pedido, Activity.RESULT_OK, null);
        assertTrue(subido("34699", "image.jpg").startsWith("\u00ff\u00d8"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPhotoIsShownAndSent() throws Exception {
        // Granted ahead of time so the gallery opens without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        servidor.enqueue(new MockResponse().setBody("OK"));
        File foto = File.createTempFile("foto", ".jpg");
        hacerFoto(foto.getPath());
        abrir();

        puente.lanzamelaGaleria("34699");
        // The picked file is handed to the photo screen as a string extra named imageUri.
        shadowOf(pantalla).receiveResult(elegido(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        Intent mostrar = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Uri.fromFile(foto).toString(), mostrar.getStringExtra("imageUri"));

        // The photo screen is built from the intent the chat screen started; sending uploads the
        // file byte for byte and then closes that screen.
        MostrandoFotoActivity enviar = Robolectric.buildActivity(MostrandoFotoActivity.class, mostrar).setup().get();
        enviar.findViewById(R.id.enviarFoto).performClick();
        assertEquals(new String(Files.readAllBytes(foto.toPath()), StandardCharsets.ISO_8859_1), subido("34699", "image.jpg"));
        assertTrue(enviar.isFinishing());
    }

    @Test
    public void pickedDocumentIsSentAsDocOnceReadingIsAllowed() throws Exception {
        // Agenda maps the picked content URI to the temp file through ruta, so the upload reads
        // real bytes.
        Robolectric.setupContentProvider(Agenda.class, MediaStore.AUTHORITY);
        servidor.enqueue(new MockResponse().setBody("OK"));
        File documento = File.createTempFile("documento", ".pdf");
        Files.write(documento.toPath(), "un documento".getBytes(StandardCharsets.ISO_8859_1));
        Agenda.ruta = documento.getPath();
        abrir();

        puente.lanzameelDocumento("34699");
        // A single permission is requested here, and the pick starts once it is granted.
        ShadowActivity.PermissionsRequest permiso = shadowOf(pantalla).getLastRequestedPermission();
        pantalla.onRequestPermissionsResult(permiso.requestCode, permiso.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(pantalla).receiveResult(elegido(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/documento/1")));
        // Documents go up under the filename "doc" with the file's contents unchanged.
        assertEquals("un documento", subido("34699", "doc"));
    }
}
