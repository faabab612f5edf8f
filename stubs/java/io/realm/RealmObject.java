package io.realm;

/**
 * Stand-in for Realm's RealmObject, the base class of the entities (see Realm for why): deleting
 * removes the object's row from the in-memory store.
 */
public abstract class RealmObject {

    public void deleteFromRealm() {
        Realm.getDefaultInstance().remove(this);
    }
}
