/* Stand-in for Realm's Case (Realm's native library cannot load on a desktop JVM): how RealmQuery compares strings. */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
