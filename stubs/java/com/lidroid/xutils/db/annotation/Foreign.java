// Stand-in for xUtils 2's @Foreign: a bean field stored as the value of a column of another bean's table.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    /** This table's column holding the reference. */
    String column();

    /** The referenced table's column. */
    String foreign();
}
