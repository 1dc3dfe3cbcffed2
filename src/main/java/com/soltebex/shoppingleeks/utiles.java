/*
 * Static helpers that read shared state from vars: the context, preferences, sound pool and
 * current user. They hash a string to MD5 hex, check network and SIM state, convert dp to pixels,
 * strip accents, play four preloaded sounds at the music stream's volume, copy the phone's
 * contacts into vars.contactos, keep a persistent device ID and upload the Firebase token with
 * Retrofit. Most helpers need vars.contexto set first, and deviceID also needs vars.prefs and
 * vars.editor. The token upload reads the saved token, builds a form POST and writes the server's
 * reply into res from a background thread.
 */
package com.soltebex.shoppingleeks;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class utiles {
    /**
     * Last reply from the token upload, written by the worker thread in actTokenFireBase; it is
     * null until a successful reply arrives.
     */
    static JsonObject res;

    /**
     * Hashes the bytes of s in the platform's default charset; if MD5 is unavailable it returns s
     * with URL punctuation removed instead, so the result is not always 32 hex characters.
     */
    public static String md5(final String s) {
        String archivo;

        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps a signed byte into 0–255, so byte -1 becomes "ff" instead
                // of "ffffffff".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit values, so 0x0a gives "a" and then "0a"; every byte adds two
                // characters, making 32 in total.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            archivo=hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Removes . : / , % ? # & = from s, so "a/b.c" becomes "abc".
            archivo=s.replaceAll("[.:/,%?#&=]", "");
        }

        return archivo;
    }

    /**
     * Any exception while reading the network state, for example from a null vars.contexto, is
     * logged and the device is treated as offline.
     */
    public static boolean isOnline() {
        NetworkInfo netInfo = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) vars.contexto
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            netInfo = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return netInfo != null && netInfo.isConnected();
    }

    public static boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager) vars.contexto.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true only when the SIM state is READY; a missing or locked SIM gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }


    /**
     * Converts density-independent pixels to pixels for the current screen density.
     *
     * @param dp size in density-independent pixels
     * @return size in pixels, rounded
     */
    public static int dpapx(int dp) {
        float d = vars.contexto.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so the result is 5.
        return (int) (dp * d + 0.5f);
    }

    public static String normalizar(String texto) {
        // NFD splits each accented letter into a base letter plus a combining mark, and the regex
        // then removes the marks, so "canción" becomes "cancion".
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static void sonarbip() {

        // Does nothing unless vars.loaded is true.
        if (vars.loaded) {
            AudioManager audioManager = (AudioManager) vars.contexto
                    .getSystemService(Context.AUDIO_SERVICE);
            float volumen;
            float curr_volume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float max_volume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // The volume is the music stream's current level as a fraction of its maximum, so
            // level 6 of 15 gives 0.4 for both channels.
            volumen = curr_volume
                    / max_volume;

            // Soundpool sound played with loop "0", priority "1"
            if (vars.loaded) {
                // After the sound ID, the arguments are left and right volume, priority 1, loop 0
                // (play once) and rate 1 (normal speed).
                vars.soundPool.play(vars.BIP, volumen, volumen, 1, 0, 1f);
            }
        }
    }

    /**
     * Same steps as sonarbip, but plays vars.BOP.
     */
    public static void sonarbop() {
        if (vars.loaded) {
            AudioManager audioManager = (AudioManager) vars.contexto
                    .getSystemService(Context.AUDIO_SERVICE);
            float volumen;
            float curr_volume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float max_volume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            volumen = curr_volume
                    / max_volume;
            if (vars.loaded) {
                vars.soundPool.play(vars.BOP, volumen, volumen, 1, 0, 1f);
            }
        }
    }

    /**
     * Same steps as sonarbip, but plays vars.IA.
     */
    public static void sonaria() {
        if (vars.loaded) {
            AudioManager audioManager = (AudioManager) vars.contexto
                    .getSystemService(Context.AUDIO_SERVICE);
            float volumen;
            float curr_volume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float max_volume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            volumen = curr_volume
                    / max_volume;
            if (vars.loaded) {
                vars.soundPool.play(vars.IA, volumen, volumen, 1, 0, 1f);
            }
        }
    }

    /**
     * Same steps as sonarbip, but plays vars.CHAT.
     */
    public static void sonarchat() {
        if (vars.loaded) {
            AudioManager audioManager = (AudioManager) vars.contexto
                    .getSystemService(Context.AUDIO_SERVICE);
            float volumen;
            float curr_volume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            float max_volume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volumen = curr_volume
                    / max_volume;
            if (vars.loaded) {
                vars.soundPool.play(vars.CHAT, volumen, volumen, 1, 0, 1f);
            }
        }
    }

    /**
     * Replaces vars.contactos with one entry per phone row in the contacts provider, so a contact
     * with two numbers appears twice. It runs on the caller's thread, needs the contacts read
     * permission and sends empty message 0 to the handler once the list is filled.
     */
    public static void leerContactos(Handler otrohandler) {
        vars.contactos = new JSONArray();
        ContentResolver cr = vars.contexto.getContentResolver();

        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        while (c.moveToNext()) {
            int numIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int nombreIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            String numero = c.getString(numIndex);
            // Keeps only digits and dots, so "+34 600-12" becomes "3460012".
            numero = numero.replaceAll("[^\\d.]", "");
            String nombre = c.getString(nombreIndex);
            JSONObject cont = new JSONObject();
            try {
                cont.put("nombre", nombre);
                cont.put("telefono", numero);
                vars.contactos.put(cont);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        c.close();
        Log.d("contactos", vars.contactos.toString());
        otrohandler.sendEmptyMessage(0);
    }

    /**
     * On first use the stored value is empty, so a random UUID is created and saved; later calls,
     * including after a restart, return that same ID.
     */
    public static String deviceID() {
        String devID = vars.prefs.getString("deviceID", "");
        if (devID.equals("")) {
            devID = UUID.randomUUID().toString();
            vars.editor.putString("deviceID", devID);
            vars.editor.apply();
        }
        return devID;
    }

    public static void actualizarTokenFireBase() {
        // Reopens the named preferences before reading from them, so this works even if vars.prefs
        // was not set yet.
        vars.prefs = vars.contexto.getSharedPreferences(vars.NombrePref, Context.MODE_PRIVATE);
        String firebasetoken = vars.prefs.getString("fireBaseToken", "");

        // If no token is stored, the empty default is sent unchanged.
        actTokenFireBase(firebasetoken);
    }


    //API
    public interface SetTokenAPI {
        /**
         * A single form-encoded POST to vars.APIsetToken, resolved against the Retrofit base URL,
         * carrying one field named "datos"; Gson parses the reply into a JsonObject.
         */
        @FormUrlEncoded
        @POST(vars.APIsetToken)
        Call<JsonObject> settoken(@Field("datos") String datos);
    }

    /**
     * Sends the user, the token and deviceID() as one JSON string in the form field "datos". The
     * request runs on its own thread, so res is updated after this method returns. On a non-2xx
     * reply, body() gives null.
     */
    public static void actTokenFireBase(String fToken) {
        /*
        datos POST son:
            - usuario:
            - setToken:
            - deviceID:
         */

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(vars.BaseAPI20Bananas)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        SetTokenAPI api = retrofit.create(SetTokenAPI.class);

        JsonObject postParam = new JsonObject();
        postParam.addProperty("usuario", vars.usuario);
        postParam.addProperty("setToken", fToken);
        // On first use, deviceID() also saves a new ID to preferences.
        postParam.addProperty("deviceID", deviceID());

        // Creating the Call sends nothing; the request goes out only when execute runs on the
        // thread below.
        final Call<JsonObject> respuesta = api.settoken(postParam.toString());

        Log.d("firebase - ENVIO", "usuario: " + vars.usuario);

        // execute() blocks, and Android refuses network access on the main thread, so the request
        // runs on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    res = respuesta.execute().body();
                    Log.d("firebase - RECIBO", String.valueOf(res));
                } catch (IOException e) {
                    // On an I/O failure the error is only logged and res keeps its previous value.
                    e.printStackTrace();
                }
            }
        }).start();


    }
}
