package com.soltebex.shoppingleeks;

/**
 * Which of the apps named in vars this build is, and what that app changes in the screens.
 */
public class SelecAPP {
    /**
     * The app of this build. A run or a test selects another of vars' apps by assigning it before
     * a screen starts.
     */
    public static String app = vars.AppOficial;

    public String appID;
    /**
     * Every app but the official one asks for the terms switch on sign-in.
     */
    public boolean tieneRGPD;
    /**
     * Appended to the chat URL: empty for the official app.
     */
    public String anadidoURL;

    public SelecAPP() {
        appID = app;
        tieneRGPD = !soyOficial();
        anadidoURL = soyOficial() ? "" : "&codigoAppParalela=" + appID;
    }

    public boolean soyOficial() {
        return appID.equals(vars.AppOficial);
    }
}
