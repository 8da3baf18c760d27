/*
 * Sets up the Room-backed SQLite storage behind FilterDatabase. filterDao lazily creates one
 * shared FilterDao_Impl. createOpenHelper hands a RoomOpenHelper delegate to the configured
 * open-helper factory. When the file is opened, the delegate creates the FilterEntity table and
 * its unique filterId index if they are missing, checks the live schema against an expected
 * TableInfo, and passes create, open and destructive-migration events on to the registered
 * RoomDatabase callbacks. Change tracking and clearAllTables cover only the FilterEntity table.
 */
package app.melvelix.data.db.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.FilterDao;
import dao.FilterDao_Impl;

public final class FilterDatabase_Impl extends FilterDatabase {

    /**
     * Holds the lazily created DAO; it is volatile so the unlocked first read in filterDao sees a
     * fully built instance published by another thread.
     */
    private volatile FilterDao filterDaoInstance;

    @Override // app.melvelix.data.db.database.FilterDatabase
    public FilterDao filterDao() {
        FilterDao filterDao;
        // This is the fast path once the DAO exists. The null check is repeated under the lock so
        // that two threads which both saw null still create only one FilterDao_Impl.
        if (this.filterDaoInstance != null) {
            return this.filterDaoInstance;
        }
        synchronized (this) {
            if (this.filterDaoInstance == null) {
                this.filterDaoInstance = new FilterDao_Impl(this);
            }
            filterDao = this.filterDaoInstance;
        }
        return filterDao;
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; the trailing arguments are the identity hash and the legacy hash
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every column is NOT NULL and id is the AUTOINCREMENT primary key. This statement
                // must stay in step with the TableInfo built in onValidateSchema, or validation
                // fails on the next open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FilterEntity` (`filterId` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `filename` TEXT NOT NULL, `type` TEXT NOT NULL, `locales` TEXT NOT NULL, `blockPreferred` INTEGER NOT NULL, `localBlockOverridden` INTEGER NOT NULL, `localBlockStatus` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, `fileHash` TEXT NOT NULL, `encrypedFileHash` TEXT NOT NULL, `filterCount` INTEGER NOT NULL, `version` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                // Because the index is unique, SQLite rejects a second row with an existing
                // filterId unless the writing statement picks a conflict resolution.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_FilterEntity_filterId` ON `FilterEntity` (`filterId`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Stores in the master table the same identity hash that is passed to the
                // RoomOpenHelper constructor, so a later open can tell whether the file's schema
                // matches this code.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '259249f64d1700464c8b7deceebe2fe3')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only FilterEntity is dropped; room_master_table stays. Callbacks hear of the
                // destructive migration only after the drop.
                db.execSQL("DROP TABLE IF EXISTS `FilterEntity`");
                // mCallbacks is null when no callbacks were registered, so every relay loop checks
                // it first.
                if (FilterDatabase_Impl.this.mCallbacks != null) {
                    int size = FilterDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FilterDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                if (FilterDatabase_Impl.this.mCallbacks != null) {
                    int size = FilterDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FilterDatabase_Impl.this.mCallbacks.get(i)).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // The field is set before the invalidation tracker and the callbacks run, so both
                // see db already stored.
                FilterDatabase_Impl.this.mDatabase = db;
                // Tracking starts on this connection before any callback's onOpen runs, so writes
                // made by those callbacks are already observed.
                FilterDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (FilterDatabase_Impl.this.mCallbacks != null) {
                    int size = FilterDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) FilterDatabase_Impl.this.mCallbacks.get(i)).onOpen(db);
                    }
                }
            }

            // Nothing is needed before migrations here; FTS sync triggers are dropped afterwards
            // in onPostMigrate.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected schema has 15 columns, all with notNull true and no default value.
                // Only id has primary-key position 1; the rest have 0, matching the CREATE
                // statement.
                HashMap hashMap = new HashMap(15);
                hashMap.put("filterId", new TableInfo.Column("filterId", "TEXT", true, 0, null, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                hashMap.put("filename", new TableInfo.Column("filename", "TEXT", true, 0, null, 1));
                hashMap.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                hashMap.put("locales", new TableInfo.Column("locales", "TEXT", true, 0, null, 1));
                hashMap.put("blockPreferred", new TableInfo.Column("blockPreferred", "INTEGER", true, 0, null, 1));
                hashMap.put("localBlockOverridden", new TableInfo.Column("localBlockOverridden", "INTEGER", true, 0, null, 1));
                hashMap.put("localBlockStatus", new TableInfo.Column("localBlockStatus", "INTEGER", true, 0, null, 1));
                hashMap.put("lastUpdated", new TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, 1));
                hashMap.put("fileHash", new TableInfo.Column("fileHash", "TEXT", true, 0, null, 1));
                hashMap.put("encrypedFileHash", new TableInfo.Column("encrypedFileHash", "TEXT", true, 0, null, 1));
                hashMap.put("filterCount", new TableInfo.Column("filterCount", "INTEGER", true, 0, null, 1));
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                // Describes no foreign keys and exactly one unique, ascending index on filterId,
                // the same as the index created in createAllTables.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.Index("index_FilterEntity_filterId", true, Arrays.asList("filterId"), Arrays.asList("ASC")));
                TableInfo expected = new TableInfo("FilterEntity", hashMap, hashSet, hashSet2);
                // Builds the same kind of description from the open database. Any difference, such
                // as a missing column, a nullable column or a dropped index, fails validation, and
                // the message prints both the expected and the found schema.
                TableInfo existing = TableInfo.read(db, "FilterEntity");
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "FilterEntity(app.melvelix.data.db.entity.FilterEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "259249f64d1700464c8b7deceebe2fe3", "7e4a00f64aea0a5d0f7a70d0f3174eb6");
        // Registers RoomOpenHelper as the SQLite callback under the configured name, so open,
        // create and upgrade events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views are mapped, so writes to FilterEntity are the only thing that
        // notifies observers.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "FilterEntity");
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto-migrations are declared, so the map of specs is not used.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Reports the converters FilterDao_Impl needs, so Room can check them against the
        // converters supplied when the database was built.
        hashMap.put(FilterDao.class, FilterDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Passing false skips the foreign-key check pass, which fits because FilterEntity declares
        // no foreign keys.
        performClear(false, "FilterEntity");
    }
}
