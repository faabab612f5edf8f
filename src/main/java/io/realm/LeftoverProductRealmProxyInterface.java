/*
 * Declares paired get and set accessors for a leftover product's id, type, name, description,
 * price, weight, default weight, quantity, creation date and picture URL, plus object links to its
 * Store and ProductCategory.
 */
package io.realm;

import com.welvalia.tapper.entities.ProductCategory;
import com.welvalia.tapper.entities.Store;

import java.util.Date;

public interface LeftoverProductRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public double realmGet$price();
    public void realmSet$price(double value);
    public double realmGet$weight();
    public void realmSet$weight(double value);
    public double realmGet$defaultWeight();
    public void realmSet$defaultWeight(double value);
    public int realmGet$quantity();
    public void realmSet$quantity(int value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public String realmGet$pictureUrl();
    public void realmSet$pictureUrl(String value);
    /**
     * Links to a single Store object rather than holding a store id.
     */
    public Store realmGet$store();
    public void realmSet$store(Store value);
    public ProductCategory realmGet$category();
    public void realmSet$category(ProductCategory value);
}
