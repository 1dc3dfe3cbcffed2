package com.soltebex.shoppingleeks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

/**
 * The app's database: paises (codigo, nombre, prefijo) fills the country lists, and cuentas
 * (usuario) holds the accounts that signing out deletes.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String[][] PAISES = {
            {"ES", "España", "34"},
            {"PT", "Portugal", "351"},
            {"FR", "Francia", "33"},
            {"IT", "Italia", "39"},
            {"DE", "Alemania", "49"},
            {"GB", "Reino Unido", "44"},
            {"US", "Estados Unidos", "1"},
            {"MX", "México", "52"},
            {"AR", "Argentina", "54"},
            {"CO", "Colombia", "57"},
            {"CL", "Chile", "56"},
            {"PE", "Perú", "51"}
    };

    /**
     * Sent an empty message each time the database opens, so the screen fills its lists once
     * vars.database is assigned.
     */
    private Handler terminadaCreacion;

    public DBHelper(Context context) {
        super(context, "shoppingleeks.db", null, 1);
    }

    public void setTerminadaCreacion(Handler terminadaCreacion) {
        this.terminadaCreacion = terminadaCreacion;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE paises (codigo TEXT PRIMARY KEY, nombre TEXT, prefijo TEXT)");
        db.execSQL("CREATE TABLE cuentas (usuario TEXT)");
        for (String[] pais : PAISES) {
            db.execSQL("INSERT INTO paises (codigo, nombre, prefijo) VALUES (?, ?, ?)", pais);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (terminadaCreacion != null) {
            terminadaCreacion.sendEmptyMessage(0);
        }
    }
}
