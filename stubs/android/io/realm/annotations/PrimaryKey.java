/* Stand-in for Realm's @PrimaryKey (Realm's native library cannot load on a desktop JVM): marks the field copyToRealmOrUpdate matches rows by. */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
