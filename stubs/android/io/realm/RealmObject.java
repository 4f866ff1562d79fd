/* Stand-in for Realm's RealmObject (Realm's native library cannot load on a desktop JVM): the base of the
 * stored models; it has no fields, so Gson parses the models as plain classes. */
package io.realm;

/**
 * This stub has no methods, unlike Realm's RealmObject, which has isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
