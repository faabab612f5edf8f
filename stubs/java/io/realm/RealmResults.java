package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Realm's RealmResults (see Realm for why). Results are live: size() and get() run
 * the query again on the store as it is now. Iterating walks a copy taken when the loop starts,
 * so rows may be deleted inside the loop.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String sortField;

    RealmResults(RealmQuery<E> query, String sortField) {
        this.query = query;
        this.sortField = sortField;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /**
     * Returns these results ordered by the field, ascending; this object is left as it is.
     */
    public RealmResults<E> sort(String field) {
        return new RealmResults<>(query, field);
    }

    public boolean deleteAllFromRealm() {
        for (E row : rows()) {
            row.deleteFromRealm();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private List<E> rows() {
        List<E> rows = query.rows();
        if (sortField != null) {
            Collections.sort(rows, (a, b) -> ((Comparable<Object>) Realm.fieldValue(a, sortField))
                    .compareTo(Realm.fieldValue(b, sortField)));
        }
        return rows;
    }
}
