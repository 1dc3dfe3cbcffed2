/*
 * Starts whatever activity the manifest declares as launcher and inspects the resulting screen.
 * The launcher is looked up through the package manager rather than named. An optional system
 * property first rewrites the static server URLs in vars, and only then is the activity built. The
 * main looper is advanced before the view tree is walked for texts and drawn into a bitmap.
 */
package com.soltebex.shoppingleeks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start: launches the app's launcher activity on Robolectric, lets the splash fade, prints
 * the texts on screen and saves the screen as target/arranque.png. With -Dservidor=URL the app
 * talks to that server. Run with: mvn -B test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        // When the property is absent, the URLs already in vars stay as they are; when present,
        // all three servers get the same address.
        String servidor = System.getProperty("servidor");
        if (servidor != null) {
            vars.BaseURLServer = servidor;
            vars.BaseAPI20Bananas = servidor;
            vars.BaseURLChatServer = servidor;
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity; setup()
        // drives it through its start-up lifecycle until it is visible.
        Class<? extends Activity> clase = Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class);
        Activity pantalla = Robolectric.buildActivity(clase, lanzador).setup().get();
        // Advances the main looper's clock by two seconds so that delayed posts run before the
        // screen is read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View raiz = pantalla.getWindow().getDecorView();
        imprimirTextos(raiz);
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // zero, which makes the native graphics mode on the class necessary.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        raiz.draw(new Canvas(imagen));
        // The target directory must already exist, as it does under a Maven build, or
        // FileOutputStream throws.
        try (FileOutputStream png = new FileOutputStream("target/arranque.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Pantalla guardada en target/arranque.png");
    }

    private static void imprimirTextos(View vista) {
        // isShown also checks every ancestor, so a hidden parent skips its whole subtree.
        if (!vista.isShown()) {
            return;
        }
        // Any TextView subclass with text is printed, buttons included; empty texts are skipped.
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
            System.out.println(((TextView) vista).getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
