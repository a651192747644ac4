// Stand-in for xUtils 2's WhereBuilder: a WHERE clause whose values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().append(null, column, op, value);
    }

    WhereBuilder and(String column, String op, Object value) {
        return append("AND", column, op, value);
    }

    private WhereBuilder append(String conjunction, String column, String op, Object value) {
        if (conjunction != null) {
            sql.append(' ').append(conjunction).append(' ');
        }
        sql.append('"').append(column).append('"');
        String operator = op.trim();
        if (value == null) {
            boolean negated = operator.equals("!=") || operator.equals("<>")
                    || operator.equalsIgnoreCase("is not");
            sql.append(negated ? " IS NOT NULL" : " IS NULL");
        } else {
            // Each non-null value becomes one bound ?; xUtils 2 writes values into the SQL text
            // and expands a collection for IN or BETWEEN, which this does not.
            sql.append(' ').append(operator).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** The clause without the WHERE keyword. */
    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    /** A value as SQLite compares it: booleans as 1/0, dates as milliseconds. */
    public static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
