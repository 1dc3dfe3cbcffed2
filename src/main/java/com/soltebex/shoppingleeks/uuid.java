/*
 * Stores the creation time in epoch milliseconds as a string; toString returns it.
 */
package com.soltebex.shoppingleeks;

import java.util.Calendar;

public class uuid {
    String eluuid;

    public uuid() {
        eluuid=String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    public String toString() {
        return eluuid;
    }
}
