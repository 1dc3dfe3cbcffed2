package com.soltebex.shoppingleeks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashRegistroTest {

    @Test
    public void startFillsBothCountryListsWithSpainSelected() {
        Splash_Registro pantalla = Robolectric.buildActivity(Splash_Registro.class).setup().get();
        pantalla.findViewById(R.id.bregistro).performClick();
        pantalla.findViewById(R.id.bsoyRestaurante).performClick();
        pantalla.findViewById(R.id.bidenti).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Spinner dropPais = pantalla.findViewById(R.id.dropPais);
        Spinner paisident = pantalla.findViewById(R.id.paisident);
        assertEquals("España +34", dropPais.getSelectedItem());
        assertEquals("España +34", paisident.getSelectedItem());
        assertEquals("ES", ((EditText) pantalla.findViewById(R.id.codpais)).getText().toString());
        assertEquals("34", ((EditText) pantalla.findViewById(R.id.idpaisident)).getText().toString());

        for (int i = 0; i < dropPais.getCount(); i++) {
            if ("Francia +33".equals(dropPais.getItemAtPosition(i))) {
                dropPais.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FR", ((EditText) pantalla.findViewById(R.id.codpais)).getText().toString());
    }
}
