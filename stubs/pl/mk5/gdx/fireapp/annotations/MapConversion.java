package pl.mk5.gdx.fireapp.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for gdx-fireapp's MapConversion: put on a consumer's accept method, it tells
 * GdxFIRDatabase's readValue(List.class) to convert each element of the list into value().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MapConversion {
    Class<?> value();
}
