/*
 * Declares accessors for a reserved leftover's own id, the leftover's id, count, max quantity,
 * type, name, description, picture URL, price and weight, plus object links to its Store and
 * ProductCategory.
 */
package io.realm;

import com.welvalia.tapper.entities.ProductCategory;
import com.welvalia.tapper.entities.Store;

public interface ReservedLeftoverRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    /**
     * Refers to the leftover by plain int id, whereas store and category are held as object links.
     */
    public int realmGet$leftOverId();
    public void realmSet$leftOverId(int value);
    public int realmGet$count();
    public void realmSet$count(int value);
    public int realmGet$maxQuantity();
    public void realmSet$maxQuantity(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$pictureURL();
    public void realmSet$pictureURL(String value);
    public double realmGet$price();
    public void realmSet$price(double value);
    public double realmGet$weight();
    public void realmSet$weight(double value);
    public Store realmGet$store();
    public void realmSet$store(Store value);
    public ProductCategory realmGet$category();
    public void realmSet$category(ProductCategory value);
}
