package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's RealmList (see Realm for why): a plain list of objects.
 */
public class RealmList<E> extends ArrayList<E> {
}
