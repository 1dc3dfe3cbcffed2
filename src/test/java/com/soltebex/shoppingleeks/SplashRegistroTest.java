/*
 * Robolectric tests of the sign-up and sign-in screen against a local MockWebServer. Requests run
 * off the main thread while a ProgressDialog shows, so a test queues the answers first, clicks,
 * then polls with contestado until that dialog closes. Each request's "datos=" JSON field is then
 * read with enviado, in the order sent. Answers delayed with tarde let a test see the dialog while
 * the request is in flight. The panel flags and the selected app are static and outlive a test, so
 * preparar resets them.
 */
package com.soltebex.shoppingleeks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SplashRegistroTest {

    private MockWebServer servidor;
    private Splash_Registro pantalla;

    @Before
    public void preparar() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        // Both base URLs point at the mock server, so sign-up, sign-in and token requests are all
        // recorded there.
        vars.BaseURLServer = servidor.url("/").toString();
        vars.BaseAPI20Bananas = vars.BaseURLServer;
        SelecAPP.app = vars.AppOficial;
        // Static panel flags, reset so they do not carry over from another test.
        Splash_Registro.enregistro = false;
        Splash_Registro.enidentificacion = false;
    }

    @After
    public void cerrar() throws Exception {
        servidor.shutdown();
    }

    private void abrir() {
        pantalla = Robolectric.buildActivity(Splash_Registro.class).setup().get();
        esperar();
    }

    private static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pulsar(int id) {
        // Clicking is followed by idling, so work the click posts to the main thread has run
        // before the test checks.
        pantalla.findViewById(id).performClick();
        esperar();
    }

    private void escribir(int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    private void responder(String respuesta) {
        // Every answer shares the shape {"respuesta": code}; answers with more fields are queued
        // whole.
        servidor.enqueue(new MockResponse().setBody("{\"respuesta\":\"" + respuesta + "\"}"));
    }

    /**
     * Answers late, so that a screen that waits for the answer on the main thread is seen to.
     */
    private void tarde(String cuerpo) {
        // Only the headers are delayed, by 500 ms, long enough for the progress dialog to be
        // checked as showing.
        servidor.enqueue(new MockResponse().setBody(cuerpo).setHeadersDelay(500, TimeUnit.MILLISECONDS));
    }

    /**
     * The progress dialog of the request sent last; the screen closes it once it has the answer.
     */
    private static Dialog espera() {
        Dialog espera = null;
        // getShownDialogs lists every dialog shown so far, so the last ProgressDialog wins; with
        // none shown this returns null.
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo instanceof ProgressDialog) {
                espera = dialogo;
            }
        }
        return espera;
    }

    /**
     * Waits until the screen has handled the answer that the request's thread hands on.
     */
    private static void contestado() throws Exception {
        // Polls at most 500 times at 10 ms, about 5 s, running main-thread tasks between sleeps;
        // it stops once the dialog closes and otherwise returns quietly, leaving later assertions
        // to fail.
        for (int i = 0; i < 500 && espera().isShowing(); i++) {
            Thread.sleep(10);
            esperar();
        }
    }

    private void sinServidor() throws Exception {
        // With the server gone, the next request fails to connect, which drives the screen's
        // connection-error path.
        servidor.shutdown();
    }

    private JsonObject enviado() throws Exception {
        String cuerpo = servidor.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
        // The body is "datos=" followed by URL-encoded JSON, so the prefix is cut, the rest
        // decoded and then parsed.
        return JsonParser.parseString(URLDecoder.decode(cuerpo.substring("datos=".length()), "UTF-8")).getAsJsonObject();
    }

    private static String dialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void aceptar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
    }

    private static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void elegirPais(int spinner, String pais) {
        Spinner lista = pantalla.findViewById(spinner);
        // Every matching item is selected in turn, so the last match wins; with no match the
        // selection stays as it was.
        for (int i = 0; i < lista.getCount(); i++) {
            if (pais.equals(lista.getItemAtPosition(i))) {
                lista.setSelection(i);
            }
        }
        esperar();
    }

    @Test
    public void startFillsBothCountryListsWithSpainSelected() {
        abrir();
        // Registration, the restaurant role and sign-in are opened in turn so that both country
        // spinners are filled.
        pulsar(R.id.bregistro);
        pulsar(R.id.bsoyRestaurante);
        pulsar(R.id.bidenti);

        assertEquals("España +34", ((Spinner) pantalla.findViewById(R.id.dropPais)).getSelectedItem());
        assertEquals("España +34", ((Spinner) pantalla.findViewById(R.id.paisident)).getSelectedItem());
        // The registration field holds the ISO code, ES; the sign-in field holds the dialling
        // code, 34.
        assertEquals("ES", ((EditText) pantalla.findViewById(R.id.codpais)).getText().toString());
        assertEquals("34", ((EditText) pantalla.findViewById(R.id.idpaisident)).getText().toString());

        elegirPais(R.id.dropPais, "Francia +33");
        assertEquals("FR", ((EditText) pantalla.findViewById(R.id.codpais)).getText().toString());
    }

    private void rellenarRegistro(String nombre, String telefono, String clave, String clave2) {
        escribir(R.id.nombre, nombre);
        // The phone number goes into the field whose id is email.
        escribir(R.id.email, telefono);
        escribir(R.id.creaclave, clave);
        escribir(R.id.creaclave2, clave2);
        pulsar(R.id.okregistro);
    }

    private static void escribirPIN(String pin) throws Exception {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((LinearLayout) shadowOf(dialogo).getView()).getChildAt(0)).setText(pin);
        aceptar();
    }

    @Test
    public void signUpConfirmsThePinSavesTheAccountAndOpensChat() throws Exception {
        abrir();
        pulsar(R.id.bregistro);
        pulsar(R.id.bsoyRestaurante);
        // Portugal selected, so the number sent is 351 + 612345678 = 351612345678, with pais PT.
        elegirPais(R.id.dropPais, "Portugal +351");
        tarde("{\"respuesta\":\"REGISTRADO\",\"usuario\":\"351612345678\"}");
        rellenarRegistro("Casa Pepe", "612345678", "abc", "abc");
        assertTrue(espera().isShowing());
        contestado();

        JsonObject alta = enviado();
        assertEquals("351612345678", alta.get("usuario").getAsString());
        assertEquals("abc", alta.get("clave").getAsString());
        assertEquals("PT", alta.get("pais").getAsString());
        assertEquals("Casa Pepe", alta.get("nombreres").getAsString());
        assertEquals(vars.AppOficial, alta.get("codigoAppParalela").getAsString());
        assertFalse(alta.get("escomercial").getAsBoolean());
        assertTrue(alta.get("esrestaurante").getAsBoolean());

        // A three-digit PIN is refused on the spot; no request is sent, since the next request
        // recorded is the 1234 one.
        escribirPIN("123");
        assertEquals(texto(R.string.pinerror), dialogo());
        aceptar();
        // A four-digit PIN is sent, but the USUARIONOACTIVADO answer still shows pinerror.
        responder("USUARIONOACTIVADO");
        escribirPIN("1234");
        contestado();
        assertEquals("1234", enviado().get("pin").getAsString());
        assertEquals(texto(R.string.pinerror), dialogo());
        aceptar();

        // Queued in request order: the delayed IDENTOK answers the PIN, then OK answers the token
        // request that follows.
        tarde("{\"respuesta\":\"IDENTOK\",\"datos_usuario\":\"351612345678\",\"escomercial\":false}");
        responder("OK");
        escribirPIN("4321");
        assertTrue(espera().isShowing());
        contestado();
        JsonObject pin = enviado();
        assertEquals("351612345678", pin.get("usuario").getAsString());
        assertEquals("4321", pin.get("pin").getAsString());

        // The second request carries the deviceID that the screen also stores in the preferences.
        JsonObject token = enviado();
        android.content.SharedPreferences prefs = pantalla.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE);
        assertEquals("351612345678", token.get("usuario").getAsString());
        assertEquals(prefs.getString("deviceID", null), token.get("deviceID").getAsString());
        assertEquals("351612345678", prefs.getString("usuario", ""));
        assertFalse(prefs.getBoolean("escomercial", true));
        assertEquals(chat.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpChecksTheFormAndShowsEachServerAnswer() throws Exception {
        abrir();
        pulsar(R.id.bregistro);
        pulsar(R.id.bsoyComercial);
        // Four local checks, each shown as a dialog and none sent: empty name, mismatched keys,
        // "ab" refused where "abc" passes, and letters in the phone.
        rellenarRegistro("", "612345678", "abc", "abc");
        assertEquals(texto(R.string.debe_rellenar_campos), dialogo());
        rellenarRegistro("Ana", "612345678", "abc", "abd");
        assertEquals(texto(R.string.clave_coincide), dialogo());
        rellenarRegistro("Ana", "612345678", "ab", "ab");
        assertEquals(texto(R.string.clave_corta), dialogo());
        rellenarRegistro("Ana", "61a", "abc", "abc");
        assertEquals(texto(R.string.telefono_no_correcto), dialogo());
        assertEquals(0, servidor.getRequestCount());

        String[][] respuestas = {{"YAEXISTE", texto(R.string.user_exist)}, {"NOVALIDO", texto(R.string.invalid_number)},
                {"NORECIBESMS", texto(R.string.no_sms)}};
        // Each failure code from the server maps to its own dialog message.
        for (String[] respuesta : respuestas) {
            responder(respuesta[0]);
            rellenarRegistro("Ana", "612345678", "abc", "abc");
            contestado();
            assertEquals(respuesta[1], dialogo());
        }
        servidor.enqueue(new MockResponse().setBody("{\"respuesta\":\"REGISTRADO\",\"usuario\":\"34612345678\"}"));
        rellenarRegistro("Ana", "612345678", "abc", "abc");
        contestado();
        // With no active network the PIN is not sent; the count stays 4 (three failures plus
        // REGISTRADO).
        shadowOf(pantalla.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        escribirPIN("1234");
        assertEquals(texto(R.string.parece_no_conexion), ShadowToast.getTextOfLatestToast());
        assertEquals(4, servidor.getRequestCount());

        // A refused connection during sign-up ends in a toast, not a dialog.
        sinServidor();
        rellenarRegistro("Ana", "612345678", "abc", "abc");
        contestado();
        assertEquals(texto(R.string.error_creating), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void officialSignInSavesTheAccountAndOpensChat() throws Exception {
        abrir();
        pulsar(R.id.bidenti);
        escribir(R.id.ident_email, "612345678");
        escribir(R.id.ident_clave, "clave");
        // IDENTOK is delayed so the progress dialog can be checked; OK then answers the token
        // request.
        tarde("{\"respuesta\":\"IDENTOK\",\"usuario\":\"34612345678\",\"escomercial\":true}");
        responder("OK");
        pulsar(R.id.okident);
        assertTrue(espera().isShowing());
        contestado();

        JsonObject datos = enviado();
        assertEquals("34612345678", datos.get("usuario").getAsString());
        assertEquals("clave", datos.get("clave").getAsString());
        // The second request, the token one, also sends the full number with its 34 prefix.
        assertEquals("34612345678", enviado().get("usuario").getAsString());
        assertTrue(pantalla.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE).getBoolean("escomercial", false));
        assertEquals(chat.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void officialSignInChecksThePhoneAndShowsEachFailure() throws Exception {
        abrir();
        pulsar(R.id.bidenti);
        // A four-digit phone is refused locally with a toast and no request.
        escribir(R.id.ident_email, "6123");
        escribir(R.id.ident_clave, "clave");
        pulsar(R.id.okident);
        assertEquals(texto(R.string.debe_rellenar_campos), ShadowToast.getTextOfLatestToast());
        assertEquals(0, servidor.getRequestCount());

        escribir(R.id.ident_email, "612345678");
        String[][] respuestas = {{"NOEXISTE", texto(R.string.el_usuario_introducido_no_existe_)},
                {"CLAVEMAL", texto(R.string.la_clave_introducida_es_erronea_)}, {"INACTIVO", "Restaurante inactivo"}};
        // After each failure the OK button is visible again, so the user can retry.
        for (String[] respuesta : respuestas) {
            responder(respuesta[0]);
            pulsar(R.id.okident);
            contestado();
            assertEquals(respuesta[1], dialogo());
            assertEquals(View.VISIBLE, pantalla.findViewById(R.id.okident).getVisibility());
        }
        responder("USUARIONOACTIVADO");
        pulsar(R.id.okident);
        contestado();
        assertEquals(texto(R.string.user_no_certificated), ShadowToast.getTextOfLatestToast());
        // For ERROR the toast shows the server's respuesta2 text as it is.
        servidor.enqueue(new MockResponse().setBody("{\"respuesta\":\"ERROR\",\"respuesta2\":\"Cuenta bloqueada\"}"));
        pulsar(R.id.okident);
        contestado();
        assertEquals("Cuenta bloqueada", ShadowToast.getTextOfLatestToast());
        // An HTTP 500 and a refused connection both give the error_login dialog and bring the
        // button back.
        servidor.enqueue(new MockResponse().setResponseCode(500));
        pulsar(R.id.okident);
        contestado();
        assertEquals(texto(R.string.error_login), dialogo());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.okident).getVisibility());
        sinServidor();
        pulsar(R.id.okident);
        contestado();
        assertEquals(texto(R.string.error_login), dialogo());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.okident).getVisibility());
    }

    @Test
    public void customerCodeAppsNeedTheTermsAndSendTheirOwnFields() throws Exception {
        // For the Videla app, the request waits on the terms switch; unchecked, nothing is sent.
        SelecAPP.app = vars.AppVidela;
        abrir();
        pulsar(R.id.bidenti);
        escribir(R.id.ident_email, "612345678");
        escribir(R.id.ident_clave, "B12345678");
        pulsar(R.id.okident);
        assertEquals(0, servidor.getRequestCount());

        ((Switch) pantalla.findViewById(R.id.switchTerminos)).setChecked(true);
        responder("NOEXISTE");
        pulsar(R.id.okident);
        contestado();
        JsonObject datos = enviado();
        // This app sends the phone as codcliente and the key as cif, with neither usuario nor
        // clave.
        assertEquals("612345678", datos.get("codcliente").getAsString());
        assertEquals("B12345678", datos.get("cif").getAsString());
        assertEquals(vars.AppVidela, datos.get("codigoAppParalela").getAsString());
        assertFalse(datos.has("usuario") || datos.has("clave"));

        // The app is changed after the screen was built and the next click follows it: Sama sends
        // usuario with the 34 prefix and no codigoAppParalela.
        SelecAPP.app = vars.AppSama;
        responder("NOEXISTE");
        pulsar(R.id.okident);
        contestado();
        datos = enviado();
        assertEquals("34612345678", datos.get("usuario").getAsString());
        assertFalse(datos.has("codigoAppParalela"));
    }

    @Test
    public void forgottenPasswordIsSentOnlyWithTheSimReady() throws Exception {
        abrir();
        pulsar(R.id.bidenti);
        escribir(R.id.ident_email, "612345678");
        TelephonyManager telefono = pantalla.getSystemService(TelephonyManager.class);
        // With no SIM, confirming the dialog only shows a toast, and no request is sent.
        shadowOf(telefono).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        pulsar(R.id.norecuerdo);
        aceptar();
        assertEquals(texto(R.string.necesita_tener_conexion), ShadowToast.getTextOfLatestToast());
        assertEquals(0, servidor.getRequestCount());

        shadowOf(telefono).setSimState(TelephonyManager.SIM_STATE_READY);
        // Delayed so the progress dialog can be seen while the request is in flight.
        tarde("{\"respuesta\":\"ENVIADA\"}");
        pulsar(R.id.norecuerdo);
        aceptar();
        assertTrue(espera().isShowing());
        contestado();
        JsonObject datos = enviado();
        assertEquals("34612345678", datos.get("usuario").getAsString());
        // The flag travels as the string "true", not as a JSON boolean.
        assertEquals("true", datos.get("reenviarnuevaclave").getAsString());
        assertEquals(texto(R.string.hemosreenviadoclave), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsPopUpOpensAndClosesAndBackClosesThePanelsFirst() {
        SelecAPP.app = vars.AppVidela;
        abrir();
        View terminos = pantalla.findViewById(R.id.layoutRGPD);
        // The terms popup needs the Videla app set above; its link shows the popup and the close
        // button hides it.
        pulsar(R.id.enlaceAbrirRGPD);
        assertEquals(View.VISIBLE, terminos.getVisibility());
        pulsar(R.id.cerrarPopRGPD);
        assertEquals(View.GONE, terminos.getVisibility());

        pulsar(R.id.bregistro);
        pulsar(R.id.bidenti);
        // Back closes the last panel opened first, then the other, and only with both closed does
        // it finish the activity.
        pantalla.onBackPressed();
        assertEquals(View.GONE, pantalla.findViewById(R.id.registro).getVisibility());
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.identificacion).getVisibility());
        pantalla.onBackPressed();
        assertEquals(View.GONE, pantalla.findViewById(R.id.identificacion).getVisibility());
        assertFalse(pantalla.isFinishing());
        pantalla.onBackPressed();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void savedRestaurantNameOpensSignUpWithIt() {
        // A saved restaurant name in the Preferencias file makes the screen open on registration
        // with the name filled in.
        RuntimeEnvironment.getApplication().getSharedPreferences("Preferencias", Context.MODE_PRIVATE)
                .edit().putString("RFnombreRestaurante", "Casa Pepe").commit();
        abrir();
        assertEquals(View.VISIBLE, pantalla.findViewById(R.id.registro).getVisibility());
        assertEquals("Casa Pepe", ((EditText) pantalla.findViewById(R.id.nombre)).getText().toString());
    }
}
