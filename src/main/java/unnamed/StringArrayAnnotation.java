/*
 * Declares a meta-annotation with a string-array member; SOURCE retention drops it at compile
 * time, so reflection never sees it.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.ANNOTATION_TYPE)
public @interface StringArrayAnnotation {

    String[] values() default {}; // 定义注解成员的声明格式, values为自己取的变量名.变量类型是一个数组,要初始化数组,只能用{}
}
