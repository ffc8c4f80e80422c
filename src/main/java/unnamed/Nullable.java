package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记可能为 null 的值。
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
