/*
 * A Realm-stored user keyed by email, holding a name, a photo URL and a list of favorite store ids
 * kept as CustomInteger rows, which addFavorite extends without duplicates.
 */
package com.welvalia.tapper.entities;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {
    @PrimaryKey
    private String email;
    private String name;
    private String photoUrl;
    private RealmList<CustomInteger> favorites;

    public User(){
    }

    /**
     * Starts favorites as an empty list so addFavorite can iterate it; the no-argument form leaves
     * it null.
     */
    public User(String email, String name, String photoUrl){
        this.email = email;
        this.name = name;
        this.photoUrl = photoUrl;
        this.favorites = new RealmList<>();
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RealmList<CustomInteger> getFavorites() {
        return favorites;
    }

    public void setFavorites(RealmList<CustomInteger> favorites) {
        this.favorites = favorites;
    }

    /**
     * Scans the favorites for the store's id. If the id is found it returns false and changes
     * nothing, so with favorites 3 and 7, adding store 7 writes nothing. Otherwise it stores a
     * CustomInteger for the id and appends one to the list; on a managed user this needs an open
     * write transaction.
     */
    @SuppressWarnings("UnusedReturnValue")
    public boolean addFavorite(Realm realm, Store store) {
        for(CustomInteger id : this.favorites) {
            if(id.getId().equals(store.getId())) {
                return false;
            }
        }

        CustomInteger integer = new CustomInteger(store.getId());
        realm.copyToRealmOrUpdate(integer);
        this.favorites.add(new CustomInteger(store.getId()));
        return true;
    }


    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
