/* Stand-in for Realm's RealmQuery (Realm's native library cannot load on a desktop JVM): filters the
 * stored objects of one class by their fields, read by name. */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Condition> conditions = new ArrayList<>();

    private static class Condition {
        final String field;
        final String value;
        final Case casing;
        final boolean equal;

        Condition(String field, String value, Case casing, boolean equal) {
            this.field = field;
            this.value = value;
            this.casing = casing;
            this.equal = equal;
        }

        boolean matches(Object row) {
            Object v = Realm.read(row, field);
            boolean same = v == null ? value == null
                    : casing == Case.INSENSITIVE ? ((String) v).equalsIgnoreCase(value) : v.equals(value);
            return same == equal;
        }
    }

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        conditions.add(new Condition(fieldName, value, casing, true));
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        conditions.add(new Condition(fieldName, value, Case.SENSITIVE, false));
        return this;
    }

    /**
     * The result is a snapshot list, whereas Realm's RealmResults are live and follow later
     * writes. An unknown field name fails here, and only when the table has a row, whereas Realm
     * rejects it as soon as the condition is added.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object row : Realm.table(clazz)) {
            boolean ok = true;
            for (Condition c : conditions) ok &= c.matches(row);
            if (ok) found.add(clazz.cast(row));
        }
        return new RealmResults<>(found);
    }

    /** Ascending, nulls first. */
    public RealmResults<E> findAllSorted(final String fieldName) {
        RealmResults<E> found = findAll();
        Collections.sort(found, new Comparator<E>() {
            @SuppressWarnings("unchecked")
            @Override
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.read(a, fieldName);
                Object y = Realm.read(b, fieldName);
                if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
                return x.compareTo(y);
            }
        });
        return found;
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return findAll().size();
    }
}
