// Stand-in for the DCloud uni-app SDK's UniJSMethod (not served by any registry): marks a module
// method that JavaScript may call; uiThread asks the runtime to call it on the Android UI thread.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod
{
    boolean uiThread() default true;
}
