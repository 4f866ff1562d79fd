/* Stand-in for Realm's RealmList (Realm's native library cannot load on a desktop JVM): a plain list;
 * the RealmObjects in it are stored as rows of their own class when the owner is stored. */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
