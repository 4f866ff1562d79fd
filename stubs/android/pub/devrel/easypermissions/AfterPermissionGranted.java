/* Stand-in for EasyPermissions' @AfterPermissionGranted (not served here): marks the no-argument method
 * EasyPermissions.onRequestPermissionsResult runs when every permission of that request code is granted. */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
