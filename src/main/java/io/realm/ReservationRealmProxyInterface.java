/*
 * Declares accessors for a reservation's id, total price, date and reserved Store, a RealmList of
 * ReservedLeftover items, and the user's email.
 */
package io.realm;

import com.welvalia.tapper.entities.ReservedLeftover;
import com.welvalia.tapper.entities.Store;

import java.util.Date;

public interface ReservationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public double realmGet$totalPrice();
    public void realmSet$totalPrice(double value);
    public Date realmGet$date();
    public void realmSet$date(Date value);
    public Store realmGet$store();
    public void realmSet$store(Store value);
    public RealmList<ReservedLeftover> realmGet$items();
    public void realmSet$items(RealmList<ReservedLeftover> value);
    /**
     * The user is identified by email text, not by an object link.
     */
    public String realmGet$userEmail();
    public void realmSet$userEmail(String value);
}
