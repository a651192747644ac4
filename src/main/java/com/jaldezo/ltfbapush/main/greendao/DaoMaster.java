/*
 * Registers the push-cache entity DAO with greenDAO's base master at schema version 1, creates or
 * drops its table, and builds sessions from the registered configs. An OpenHelper subclass opens
 * the database by name and creates the tables on first open. DevOpenHelper handles a version
 * change by dropping every table and creating it again, so cached message rows are lost on
 * upgrade.
 */
package com.jaldezo.ltfbapush.main.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the push cache schema (greenDAO 3 form): creates the tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes DatabaseOpenHelper call onUpgrade on databases that already exist;
     * with DevOpenHelper, that empties the message table.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        LTPushMessageEntityDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        LTPushMessageEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // This must run before any newSession call, because DaoSession looks up this class in
        // daoConfigMap and would get null without it.
        registerDaoClass(LTPushMessageEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope means that reading the same row twice within one session returns the same
        // object until the session's clear is called.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates the schema in a new database. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passing false issues a plain CREATE TABLE. That fits here because onCreate runs only
            // on a fresh database; an existing table would make the statement fail.
            createAllTables(db, false);
        }
    }

    /** Drops all tables and creates them again on a schema upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // IF EXISTS keeps the drop from failing when the table is absent; onCreate then builds
            // the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
