/* Stand-in for Realm's RealmResults (Realm's native library cannot load on a desktop JVM): the stored
 * objects a RealmQuery matched, in a plain list. */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This stub is a plain fixed list, unlike Realm's RealmResults, which stays live and rejects add
 * and remove.
 */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }
}
