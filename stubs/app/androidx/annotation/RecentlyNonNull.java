// Stand-in for the Android SDK's androidx.annotation.RecentlyNonNull (it ships only inside the SDK's
// android.jar, not in a served artifact): a marker that the value must not be null, newly
// declared so.
package androidx.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD})
public @interface RecentlyNonNull {
}
