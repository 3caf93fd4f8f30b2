// Stand-in for the APICloud engine (the host program, not rebuilt here): the mark the engine looks
// for before it lets a page's JavaScript call a module's jsmethod_<name>.
package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UzJavascriptMethod {
}
