package com.telnovia.desktop.eclipse.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to mark methods which can only be run on the UI thread.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.METHOD,
         ElementType.CONSTRUCTOR,
         ElementType.FIELD,
         ElementType.LOCAL_VARIABLE,
         ElementType.PARAMETER})
public @interface UiThread {
}
