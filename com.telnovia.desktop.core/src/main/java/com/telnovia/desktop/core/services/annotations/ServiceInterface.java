package com.telnovia.desktop.core.services.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used for capturing the functionalities provided by an external service.
 *
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
public @interface ServiceInterface {
    // Defaults to false, so a service is unrestricted unless it opts in. Source retention means
    // this flag is not visible at runtime.
    boolean restricted() default false;
}
