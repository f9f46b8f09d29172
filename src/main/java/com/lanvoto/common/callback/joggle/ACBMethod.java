/*
 * Marks a method for CallBackInvoke.invoke, which matches method() against its key and the
 * parameter types, read at runtime.
 */
package com.lanvoto.common.callback.joggle;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>标记这个方法可以被全双工异步回调 </p>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ACBMethod
{
    public String method() ;
}
