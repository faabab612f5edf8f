/*
 * Holds one product a store offers, set in full by the constructor, with quantity the only field
 * that can change later. ReservedLeftover copies its fields when a reservation line is made and
 * looks it up again by id for defaultWeight, and Store.hasTapper reads its quantity. Equality and
 * hashing both use id alone.
 */
package com.welvalia.tapper.entities;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity keyed by id: a product that a store sells off, with the quantity left. Two
 * instances with the same id are equal, so a store lists each product once.
 */
public class LeftoverProduct extends RealmObject {
    /**
     * The primary key and the only field equals and hashCode read, so two copies with different
     * quantities still compare equal.
     */
    @PrimaryKey
    private int id;
    private String type;
    private String name;
    private String description;
    private double price;
    private double weight;
    /**
     * Used by ReservedLeftover.getUnitWeight only when the line's own weight is 0 or less.
     */
    private double defaultWeight;
    /**
     * Units still on offer; a store counts as having a tapper while any of its products has more
     * than 0.
     */
    private int quantity;
    private Date createdAt;
    private String pictureUrl;
    private Store store;
    private ProductCategory category;

    public LeftoverProduct(){
    }

    public LeftoverProduct(int id, String name, String type, String description, int quantity,
                           double weight, double defaultWeight, double price, Store store,
                           Date createdAt, String pictureUrl, ProductCategory category){
        this.id = id;
        this.name = name;
        this.type = type;
        this.description = description;
        this.quantity = quantity;
        this.weight = weight;
        this.defaultWeight = defaultWeight;
        this.price = price;
        this.store = store;
        this.createdAt = createdAt;
        this.pictureUrl = pictureUrl;
        this.category = category;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public double getWeight() {
        return weight;
    }

    public double getDefaultWeight() {
        return defaultWeight;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * On a managed object this must run inside a Realm write transaction.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Store getStore() {
        return store;
    }

    public ProductCategory getCategory() {
        return category;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LeftoverProduct && ((LeftoverProduct) o).id == id;
    }

    @Override
    public int hashCode() {
        // The id itself, so objects that are equal share a hash, as equals requires.
        return id;
    }
}
