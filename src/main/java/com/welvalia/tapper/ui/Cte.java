/*
 * Gathers fixed string values under named constants so other code can refer to them by name. The
 * class has no behaviour, only public static strings grouped into user values and reservation
 * values.
 */
package com.welvalia.tapper.ui;

public final class Cte {
    public final static String USER = "User";
    public final static String NAME = "name";
    public final static String EMAIL = "Email";
    public final static String PHOTO_URL = "Photo_url";
    public final static String SIGN_OUT = "Sign out";

    public final static String RESERVA = "Reservation";
    public final static String FOOD = "food";
    public final static String LATLNG = "latlng";
    public final static String TYPE = "type";
}
