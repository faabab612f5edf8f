package io.realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Realm's RealmQuery (see Realm for why): conditions compare a field, by its name,
 * of each stored row of one class.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean matches(Object fieldValue);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return add(field, fieldValue -> value.equals(fieldValue));
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(field, fieldValue -> value.equals(fieldValue));
    }

    public RealmQuery<E> greaterThan(String field, Date value) {
        return add(field, fieldValue -> fieldValue != null && ((Date) fieldValue).after(value));
    }

    /**
     * The highest value of a numeric field, or null when nothing matches.
     */
    public Number max(String field) {
        Number max = null;
        for (E row : rows()) {
            Number value = (Number) Realm.fieldValue(row, field);
            if (max == null || value.doubleValue() > max.doubleValue()) {
                max = value;
            }
        }
        return max;
    }

    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    /**
     * The matching rows as the store holds them now.
     */
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            boolean matches = true;
            for (int i = 0; i < conditions.size() && matches; i++) {
                matches = conditions.get(i).matches(Realm.fieldValue(row, fields.get(i)));
            }
            if (matches) {
                rows.add(row);
            }
        }
        return rows;
    }

    private RealmQuery<E> add(String field, Condition condition) {
        fields.add(field);
        conditions.add(condition);
        return this;
    }
}
