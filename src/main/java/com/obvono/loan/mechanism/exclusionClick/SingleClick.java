/*
 * Method annotation kept at runtime, whose value defaults to 500, the same interval
 * SingleClickListener uses.
 */
package com.obvono.loan.mechanism.exclusionClick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 快速点击拦截的注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SingleClick {

    long value() default 500;

}
