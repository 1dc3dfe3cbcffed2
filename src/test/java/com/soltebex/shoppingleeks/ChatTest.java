package com.soltebex.shoppingleeks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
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
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String USUARIO = "34612345678";

    /**
     * Stands in for the phone's contacts provider: one contact, and its numbers for the phone
     * queries.
     */
    public static class Agenda extends ContentProvider {
        static Object[] contacto;
        static String[] numeros;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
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

    private MockWebServer servidor;
    private chat pantalla;
    private chat.WebAppInterface puente;

    @Before
    public void preparar() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        vars.BaseAPI20Bananas = servidor.url("/").toString();
        vars.BaseURLChatServer = vars.BaseAPI20Bananas;
        SelecAPP.app = vars.AppOficial;
        chat.viendoAgenda = false;
        RuntimeEnvironment.getApplication().getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE)
                .edit().putString("usuario", USUARIO).commit();
    }

    @After
    public void cerrar() throws Exception {
        servidor.shutdown();
    }

    private void abrir() {
        pantalla = Robolectric.buildActivity(chat.class).setup().get();
        puente = (chat.WebAppInterface) shadowOf(chat.visor).getJavascriptInterface("ChatTestAndroid");
        esperar();
    }

    private static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cargado() {
        return shadowOf(chat.visor).getLastLoadedUrl();
    }

    @Test
    public void openLoadsThePageWithTheAccountAndSistemaCargadoHidesTheSplash() {
        SelecAPP.app = vars.AppVidela;
        abrir();
        assertEquals("file:///android_asset/index.html?usuario=" + USUARIO + "&key1=" + utiles.md5(vars.ChatSalt + USUARIO)
                + "&tipousuario=restaurante&desdeDispositivo=ANDROID&idioma=" + vars.language + "&versionAPP=1.0 (1)"
                + "&codigoAppParalela=videla", cargado());

        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.splash).getVisibility());
        puente.sistemaCargado();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, pantalla.findViewById(R.id.splash).getVisibility());
    }

    @Test
    public void ownLinksStayInTheWebViewAndOthersOpenOutside() {
        abrir();
        WebView visor = chat.visor;
        assertFalse(shadowOf(visor).getWebViewClient().shouldOverrideUrlLoading(visor, "https://www.app-server.example/shoppingleeks/x.html"));
        assertTrue(shadowOf(visor).getWebViewClient().shouldOverrideUrlLoading(visor, "https://www.otro.example/"));
        Intent fuera = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fuera.getAction());
        assertEquals("https://www.otro.example/", fuera.getDataString());
    }

    @Test
    public void backCallsThePageFunctionOfEachReportedStateThenCloses() {
        abrir();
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        Agenda.contacto = new Object[]{"1", "1", "Ana"};
        Agenda.numeros = new String[]{"+34 600-11-22-33"};
        abrir();
        puente.dameContactos();
        esperar();
        assertEquals("javascript:mostrarContactos([{\"nombre\":\"Ana\",\"telefono\":\"34600112233\"}])", cargado());
        pantalla.onBackPressed();
        assertEquals("javascript:nomostrarContactos();", cargado());
    }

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

    @Test
    public void pickedContactOpensTheAddFormWithItsChosenNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Agenda.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimCountryIso("es");
        abrir();

        elegirContacto(new Object[]{"1", "1", "Ana O'Neil"}, "600 11 22 33");
        assertEquals("javascript:abreaAnadirContacto('Ana O\\'Neil','600112233','ES');", cargado());

        elegirContacto(new Object[]{"2", "1", "Luis"}, "611111111", "622222222");
        DialogFragment lista = (DialogFragment) pantalla.getSupportFragmentManager().findFragmentByTag("ChooseNumberDialogFragment");
        RecyclerView numeros = lista.getView().findViewById(R.id.recyclerView);
        numeros.findViewHolderForAdapterPosition(1).itemView.performClick();
        esperar();
        assertEquals("javascript:abreaAnadirContacto('Luis','622222222','ES');", cargado());

        elegirContacto(new Object[]{"3", "0", "Eva"});
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.select_user_has_not_number), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareVibrateClearCacheAndDeletedContact() {
        abrir();
        abrir();
        assertFalse(shadowOf(chat.visor).didClearCacheIncludeDiskFiles());
        puente.limpiaCache();
        esperar();
        assertTrue(shadowOf(chat.visor).didClearCacheIncludeDiskFiles());

        puente.compartirTexto("Prueba la app");
        Intent elegir = shadowOf(pantalla).getNextStartedActivity();
        Intent compartir = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals("Prueba la app", compartir.getStringExtra(Intent.EXTRA_TEXT));

        puente.vibraCorto();
        assertEquals(100, shadowOf(pantalla.getSystemService(Vibrator.class)).getMilliseconds());

        String pagina = cargado();
        chat.visor.loadUrl("javascript:otra();");
        puente.borrado();
        esperar();
        assertEquals(pagina, cargado());
        assertEquals(pantalla.getString(R.string.user_has_been_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutSendsAnEmptyTokenClearsTheAccountAndReturnsToSignIn() throws Exception {
        servidor.enqueue(new MockResponse().setBody("{\"respuesta\":\"OK\"}"));
        abrir();
        vars.database.execSQL("INSERT INTO cuentas (usuario) VALUES (?)", new Object[]{USUARIO});
        puente.cerrarCuenta();

        String cuerpo = URLDecoder.decode(servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8(), "UTF-8");
        assertTrue(cuerpo, cuerpo.contains("\"usuario\":\"" + USUARIO + "\",\"setToken\":\"\""));
        assertEquals("", pantalla.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE).getString("usuario", null));
        Cursor cuentas = vars.database.rawQuery("SELECT * FROM cuentas", null);
        assertEquals(0, cuentas.getCount());
        cuentas.close();
        assertEquals(pantalla.getString(R.string.cerrado_la_sesion), ShadowToast.getTextOfLatestToast());
        assertEquals(Splash_Registro.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void eachSoundPlaysOnceLoaded() {
        abrir();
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
    public void utilesRules() {
        abrir();
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", utiles.md5(""));
        assertEquals("Cancion", utiles.normalizar("Canción"));
        String dispositivo = utiles.deviceID();
        assertEquals(36, dispositivo.length());
        assertEquals(dispositivo, utiles.deviceID());
    }
}
