package com.welvalia.tapper.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm entity wrapping a store id, so that User.favorites can hold ids in a RealmList.
 */
public class CustomInteger extends RealmObject {
    @PrimaryKey
    private Integer id;

    public CustomInteger(){
    }

    public CustomInteger(Integer id){
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
