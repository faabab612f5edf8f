package com.welvalia.tapper.entities;

import java.util.Date;
import java.util.List;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by the id the server gives the reservation. The date is when it ends, and
 * totalPrice is kept as it was sent, not derived from the items.
 */
public class Reservation extends RealmObject {
    @PrimaryKey
    private int id;
    private double totalPrice;
    private Date date;
    private Store store;
    private RealmList<ReservedLeftover> items;
    private String userEmail;

    public Reservation(){
    }

    /**
     * The reservation being put together on the store screen, with no id yet.
     */
    public Reservation(Store store){
        this.store = store;
        this.items = new RealmList<>();
    }

    public Reservation(int id, Store store, Date date, double totalPrice, String userEmail){
        this(store);
        this.id = id;
        this.date = date;
        this.totalPrice = totalPrice;
        this.userEmail = userEmail;
    }

    public void addFood(ReservedLeftover item) {
        items.add(item);
    }

    public void addItems(List<ReservedLeftover> items) {
        this.items.addAll(items);
    }

    public int getId() {
        return id;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public Date getDate() {
        return date;
    }

    public Store getStore() {
        return store;
    }

    public RealmList<ReservedLeftover> getItems() {
        return items;
    }
}
