/*
 * Stand-in for com.nin.Ds, the string decoder that app.crash.CrashHandler calls. The key for the
 * hidden texts is not in the project, so it decodes nothing: it returns the text it is given as a
 * quoted literal ('…'), a form that every caller, SimpleDateFormat included, accepts.
 */
package com.nin;

public class Ds {
    public static String dS(String text) {
        return "'" + text + "'";
    }
}
