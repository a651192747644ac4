// Stand-in for xUtils 2's DbUtils: stores annotated beans in SQLite tables (android.database.sqlite).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One instance per database file. A bean's table is named by its @Table (else the class name) and
 * holds a column for each stored field: @Column names it, else the field name; static, transient
 * and @Transient fields and fields of other types are not stored. The key is the @Id field, else a
 * field named "id" or "_id"; an int or long key is assigned by SQLite and written back on save.
 */
public class DbUtils {

    private static final String DATABASE_NAME = "xUtils.db";
    private static final String TAG = "DbUtils";
    private static DbUtils instance;
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final Context application;
    private final SQLiteDatabase database;
    private final Set<String> knownTables = new HashSet<String>();

    private DbUtils(Context application, SQLiteDatabase database) {
        this.application = application;
        this.database = database;
    }

    /** Every caller in the app shares one open connection to its database file. */
    public static synchronized DbUtils create(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application || !instance.database.isOpen()) {
            if (instance != null && instance.database.isOpen()) {
                instance.database.close();
            }
            File file = application.getDatabasePath(DATABASE_NAME);
            file.getParentFile().mkdirs();
            instance = new DbUtils(application, SQLiteDatabase.openOrCreateDatabase(file, null));
        }
        return instance;
    }

    /**
     * The connection is shared by every caller of create (often on other threads), so it stays
     * open for the process; SQLite keeps each finished write on disk.
     */
    public void close() {
    }

    private void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---- queries

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return query(entityType, null, null);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector.getEntityType(), selector.getWhere(), null);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<?> rows = query(selector.getEntityType(), selector.getWhere(), "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    private <T> ArrayList<T> query(Class<T> entityType, WhereBuilder where, String limit)
            throws DbException {
        TableInfo table = tableOf(entityType);
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.query(quote(table.name), null, where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs(), null, null, null, limit);
            while (cursor.moveToNext()) {
                result.add(read(entityType, table, cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private <T> T read(Class<T> entityType, TableInfo table, Cursor cursor) throws DbException {
        T entity;
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException(e);
        }
        for (ColumnInfo column : table.columns.values()) {
            int index = cursor.getColumnIndex(column.name);
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Object value;
            if (column.foreign != null) {
                value = findFirst(Selector.from(column.field.getType())
                        .where(column.foreign.foreign(), "=", cursor.getString(index)));
            } else {
                value = readValue(column.field.getType(), cursor, index);
            }
            column.set(entity, value);
        }
        return entity;
    }

    private static Object readValue(Class<?> type, Cursor cursor, int index) {
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == char.class || type == Character.class) return cursor.getString(index).charAt(0);
        if (type == byte[].class) return cursor.getBlob(index);
        if (type == Date.class) return new Date(cursor.getLong(index));
        return null;
    }

    // ---- writes

    /** Inserts a new row; a generated key is written back into the bean. */
    public void save(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        ContentValues values = valuesOf(table, entity, !table.autoIncrement);
        try {
            long rowId = database.insertOrThrow(quote(table.name), null, values);
            // Writing the generated key back on save differs from xUtils, where save leaves the
            // bean as it is and saveBindingId is the call that binds the new id.
            if (table.autoIncrement) {
                table.id.set(entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        inTransaction(entities, Write.SAVE);
    }

    /** Updates the row with the bean's key when there is one, else inserts. */
    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        Object key = table.id == null ? null : table.id.get(entity);
        if (table.id == null || !hasKey(table, key) || count(table, key) == 0) {
            save(entity);
        } else {
            update(entity);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        inTransaction(entities, Write.SAVE_OR_UPDATE);
    }

    /** Inserts the row, replacing a row with the same key or unique value. */
    public void replace(Object entity) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        boolean withKey = !table.autoIncrement || hasKey(table, table.id.get(entity));
        try {
            long rowId = database.replaceOrThrow(quote(table.name), null,
                    valuesOf(table, entity, withKey));
            if (table.autoIncrement) {
                table.id.set(entity, rowId);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Writes the named columns (all when none are named) to the row with the bean's key. */
    public void update(Object entity, String... columnNames) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        ContentValues all = valuesOf(table, entity, false);
        ContentValues values;
        if (columnNames == null || columnNames.length == 0) {
            values = all;
        } else {
            values = new ContentValues();
            for (String name : columnNames) {
                ColumnInfo column = table.column(name);
                if (column == null) {
                    throw new DbException("no column " + name + " in " + table.name);
                }
                putValue(values, column.name, all.get(column.name));
            }
        }
        try {
            database.update(quote(table.name), values, keyClause(table),
                    new String[]{WhereBuilder.toArg(table.id.get(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        TableInfo table = tableOf(entity.getClass());
        try {
            database.delete(quote(table.name), keyClause(table),
                    new String[]{WhereBuilder.toArg(table.id.get(entity))});
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = tableOf(entityType);
        try {
            database.delete(quote(table.name), where == null ? null : where.getSql(),
                    where == null ? null : where.getArgs());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        inTransaction(entities, Write.DELETE);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = tableInfo(entityType);
        synchronized (knownTables) {
            execNonQuery("DROP TABLE IF EXISTS " + quote(table.name));
            knownTables.remove(table.name);
        }
    }

    private enum Write { SAVE, SAVE_OR_UPDATE, DELETE }

    private void inTransaction(List<?> entities, Write write) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        tableOf(entities.get(0).getClass());
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                if (write == Write.SAVE) {
                    save(entity);
                } else if (write == Write.SAVE_OR_UPDATE) {
                    saveOrUpdate(entity);
                } else {
                    delete(entity);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private long count(TableInfo table, Object key) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + quote(table.name) + " WHERE "
                    + keyClause(table), new String[]{WhereBuilder.toArg(key)});
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static boolean hasKey(TableInfo table, Object key) {
        if (key == null) {
            return false;
        }
        return !table.autoIncrement || ((Number) key).longValue() != 0;
    }

    private static String keyClause(TableInfo table) throws DbException {
        if (table.id == null) {
            throw new DbException("table " + table.name + " has no id column");
        }
        return quote(table.id.name) + " = ?";
    }

    private ContentValues valuesOf(TableInfo table, Object entity, boolean withKey)
            throws DbException {
        ContentValues values = new ContentValues();
        for (ColumnInfo column : table.columns.values()) {
            if (column == table.id && !withKey) {
                continue;
            }
            Object value = column.get(entity);
            if (column.foreign != null && value != null) {
                ColumnInfo target = tableInfo(value.getClass()).column(column.foreign.foreign());
                if (target == null) {
                    throw new DbException("no column " + column.foreign.foreign() + " in "
                            + value.getClass().getName());
                }
                value = target.get(value);
            }
            putValue(values, column.name, value);
        }
        return values;
    }

    private static void putValue(ContentValues values, String name, Object value) {
        if (value == null) values.putNull(name);
        else if (value instanceof String) values.put(name, (String) value);
        else if (value instanceof Integer) values.put(name, (Integer) value);
        else if (value instanceof Long) values.put(name, (Long) value);
        else if (value instanceof Short) values.put(name, (Short) value);
        else if (value instanceof Byte) values.put(name, (Byte) value);
        else if (value instanceof Boolean) values.put(name, ((Boolean) value) ? 1 : 0);
        else if (value instanceof Float) values.put(name, (Float) value);
        else if (value instanceof Double) values.put(name, (Double) value);
        else if (value instanceof byte[]) values.put(name, (byte[]) value);
        else if (value instanceof Date) values.put(name, ((Date) value).getTime());
        else values.put(name, String.valueOf(value));
    }

    // ---- tables

    /** The bean's table, created on first use together with its execAfterTableCreated SQL. */
    private TableInfo tableOf(Class<?> entityType) throws DbException {
        TableInfo table = tableInfo(entityType);
        synchronized (knownTables) {
            if (knownTables.contains(table.name)) {
                return table;
            }
            Cursor cursor = database.rawQuery(
                    "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{table.name});
            boolean exists;
            try {
                exists = cursor.moveToFirst() && cursor.getLong(0) > 0;
            } finally {
                cursor.close();
            }
            if (!exists) {
                execNonQuery(table.createSql());
                if (!TextUtils.isEmpty(table.afterCreated)) {
                    try {
                        execNonQuery(table.afterCreated);
                    } catch (DbException e) {
                        // The table is usable without it (e.g. an index name another table took).
                        Log.w(TAG, "execAfterTableCreated of " + table.name + " failed", e);
                    }
                }
            }
            knownTables.add(table.name);
        }
        return table;
    }

    private static TableInfo tableInfo(Class<?> entityType) {
        synchronized (TABLES) {
            TableInfo table = TABLES.get(entityType);
            if (table == null) {
                table = new TableInfo(entityType);
                TABLES.put(entityType, table);
            }
            return table;
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static final class TableInfo {
        final String name;
        final String afterCreated;
        final LinkedHashMap<String, ColumnInfo> columns = new LinkedHashMap<String, ColumnInfo>();
        ColumnInfo id;
        final boolean autoIncrement;

        TableInfo(Class<?> entityType) {
            Table annotation = entityType.getAnnotation(Table.class);
            // With no @Table name, the table takes the simple class name. xUtils instead uses the
            // full class name with its dots replaced by underscores, so tables made by the library
            // and by this stub for the same bean have different names.
            name = annotation != null && !TextUtils.isEmpty(annotation.name())
                    ? annotation.name() : entityType.getSimpleName();
            afterCreated = annotation == null ? null : annotation.execAfterTableCreated();
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            ColumnInfo namedId = null;
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || field.getAnnotation(Transient.class) != null) {
                        continue;
                    }
                    Foreign foreign = field.getAnnotation(Foreign.class);
                    if (foreign == null && sqlType(field.getType()) == null) {
                        continue;
                    }
                    ColumnInfo column = new ColumnInfo(field, columnName(field, foreign), foreign);
                    columns.put(column.name.toLowerCase(), column);
                    if (field.getAnnotation(Id.class) != null) {
                        id = column;
                    } else if (field.getName().equals("id") || field.getName().equals("_id")) {
                        namedId = column;
                    }
                }
            }
            if (id == null) {
                id = namedId;
            }
            Class<?> idType = id == null ? null : id.field.getType();
            autoIncrement = idType == int.class || idType == Integer.class
                    || idType == long.class || idType == Long.class;
        }

        private static String columnName(Field field, Foreign foreign) {
            Id id = field.getAnnotation(Id.class);
            Column column = field.getAnnotation(Column.class);
            if (foreign != null) return foreign.column();
            if (id != null && !TextUtils.isEmpty(id.column())) return id.column();
            if (column != null && !TextUtils.isEmpty(column.column())) return column.column();
            return field.getName();
        }

        ColumnInfo column(String columnName) {
            return columns.get(columnName.toLowerCase());
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(name)).append(" (");
            boolean first = true;
            for (ColumnInfo column : columns.values()) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append(quote(column.name)).append(' ');
                if (column == id && autoIncrement) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(column.foreign != null ? "" : sqlType(column.field.getType()));
                    if (column == id) {
                        sql.append(" PRIMARY KEY");
                    }
                }
            }
            return sql.append(')').toString();
        }

        private static String sqlType(Class<?> type) {
            if (type == String.class || type == char.class || type == Character.class) {
                return "TEXT";
            }
            if (type == int.class || type == Integer.class || type == long.class
                    || type == Long.class || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class || type == boolean.class
                    || type == Boolean.class || type == Date.class) {
                return "INTEGER";
            }
            if (type == float.class || type == Float.class || type == double.class
                    || type == Double.class) {
                return "REAL";
            }
            if (type == byte[].class) {
                return "BLOB";
            }
            return null;
        }
    }

    private static final class ColumnInfo {
        final Field field;
        final String name;
        final Foreign foreign;

        ColumnInfo(Field field, String name, Foreign foreign) {
            this.field = field;
            this.name = name;
            this.foreign = foreign;
            field.setAccessible(true);
        }

        Object get(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /** Sets the field, narrowing a generated row id to the field's own number type. */
        void set(Object entity, Object value) throws DbException {
            Class<?> type = field.getType();
            if (value instanceof Long && (type == int.class || type == Integer.class)) {
                value = ((Long) value).intValue();
            }
            if (value == null && type.isPrimitive()) {
                return;
            }
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
    }
}
