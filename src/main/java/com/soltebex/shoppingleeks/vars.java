/*
 * Holds app-wide state in static fields shared by every class: server base URLs and endpoint
 * paths, app identifier strings, and runtime objects such as the context, sound pool and sound
 * IDs, database handles, preferences and the signed-in user. Runtime object fields with no
 * initializer start null and must be assigned before utiles reads them. URL fields that are not
 * final can be reassigned while the app runs, while the final ones are fixed alternatives.
 */
package com.soltebex.shoppingleeks;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONArray;

public class vars {
    /**
     * Not final, so the active chat server address can be changed at runtime, unlike the final URL
     * constants.
     */
    public static String BaseURLChatServer = "https://www.server.example/shoppingleeks/chatserverbananas/";
    public static String BaseURLServer = "https://www.server.example/shoppingleeks/";
    public static final String BaseURLServerCasa = "http://192.168.1.66/shopppingleeksserver/";
    public static final String BaseURLServerOficina = "http://192.168.1.66/shopppingleeksserver/";
    public static final String BaseURLServerOnline = "https://www.server.example/shoppingleeks/";
    /**
     * Base URL for the Retrofit client in utiles.actTokenFireBase; Retrofit requires a trailing
     * "/", which it has.
     */
    public static String BaseAPI20Bananas = "https://www.server.example/shoppingleeks/20bananasapi/";
    public static final String URLChat = "https://www.server.example/shoppingleeks/chatbananasFH/index.html";
    public static final String URLChatCasa = "http://192.168.1.66/shopppingleeksserver/chat/index.html";
    public static final String URLChatOnline = "https://www.server.example/shoppingleeks/chatbananasFH/index.html";
    public static final String URLChatOnlineBeta = "https://www.server.example/shoppingleeks/chatbananasFHBeta/index.html";
    public static final String URLChatAssets = "file:///android_asset/index.html";
    public static final String APIidentificacion = "identificacion550.php";
    public static final String APIRegistro = "registro600.php";
    public static final String APIArchivo = "enviararchivo.php";
    public static final String APIsetToken = "setfirebasetoken100.php";
    public static final String ChatSalt = "CHAT_SALT_PLACEHOLDER";
    public static final String AppOficial = "20BANANAS";
    public static final String AppAropesca = "aropescaodoo";
    public static final String AppVidela = "videla";
    public static final String AppMiro = "miro";
    public static final String AppGRomero = "romero";
    public static final String AppMahou = "mahousanmiguel";
    public static final String AppAssolim = "assolim";
    public static final String AppIgartza = "igartza";
    public static final String AppSama = "samafishing";
    public static final String AppApolo = "apolo";
    public static final String AppGeland = "geland";
    public static final String AppChefMaestro = "chefmaestro";
    public static final String AppGRomeroDEMO = "romeroDEMO";
    public static final String AppEhosa = "ehosa";
    public static final String AppGuzman = "guzman";
    public static final String AppEladio = "eladio";
    public static final String AppDihose = "dihose";
    public static final String AppDorigen = "cafe";
    public static final String AppMeneghello = "meneghello";
    public static final String AppGordo = "gordo";
    public static final String AppSanchezGarrido = "sanchezgarrido";
    public static AppCompatActivity actividad;
    public static SoundPool soundPool;
    /**
     * Sound IDs passed to soundPool.play; each of the four sound helpers in utiles plays exactly
     * one of them.
     */
    public static int BIP;
    public static int BOP;
    public static int IA;
    public static int CHAT;
    /**
     * Each sound helper in utiles plays only while this is true.
     */
    public static Boolean loaded;
    /**
     * Used by most utiles helpers to reach system services, resources and the content resolver.
     */
    public static Context contexto;
    public static Boolean escomercial = false;
    public static SelecAPP selapp;
    public static DBHelper dbHelper;
    public static SQLiteDatabase database;
    public static String monedasimbolo;
    public static String monedacodigo;
    public static LayoutInflater layoutInflater;
    public static String nombreRestaurante="";

    public static Boolean irAFacturas = false;
    public static Boolean irAProducto = false;
    public static Boolean irAChatDesdePush = false;

    public static String carpetaSL;
    public static String carpetaFotos;
    public static String carpetaFotosAlta;
    public static String carpetaFotosUsuario;
    public static String carpetaFotosProve;

    /**
     * usuario is sent as the "usuario" field in the token upload.
     */
    public static String usuario = "", nombreUsuario = "";
    public static String usuarioDestino = "";

    /**
     * deviceID reads from prefs and writes through editor, so editor must come from the same
     * preferences for a saved ID to be found again.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefs;
    static String language = "en";
    public static String bench="benchMark";

    static int width, height;
    public static long timeStampServ;
    public static long diferenciaTS;

    public static InputMethodManager imm;
    /**
     * Filled by utiles.leerContactos with one object per phone row, each holding "nombre" and
     * "telefono".
     */
    public static JSONArray contactos;

    /**
     * Name of the preferences file that actualizarTokenFireBase opens in private mode.
     */
    public static String NombrePref = "Preferencias";
    public static boolean esadmin = true;

    static Boolean developing = true;
    static Boolean clearCacheAllways = false;
    static Boolean offlineMode = true;
    static Boolean enviarSMSRegistro = true;


}
