/*
 * Sets up the Room-backed SQLite storage behind DnsDatabase. dnsDao lazily creates one shared
 * DnsDao_Impl. createOpenHelper gives a RoomOpenHelper delegate to the configured open-helper
 * factory. On open, the delegate creates the DnsEntity table if it is missing, compares the live
 * table with an expected TableInfo, and relays create, open and destructive-migration events to
 * the registered callbacks. Change tracking and clearAllTables cover only DnsEntity, and no
 * auto-migrations or migration specs are declared.
 */
package app.melvelix.dns.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DnsDatabase_Impl extends DnsDatabase {

    /**
     * It is volatile so the unlocked read in dnsDao sees a fully built DnsDao_Impl once another
     * thread has published it.
     */
    private volatile DnsDao dnsDaoInstance;

    @Override // app.melvelix.dns.data.local.DnsDatabase
    public DnsDao dnsDao() {
        DnsDao dnsDao;
        // This is the fast path without locking. The check is repeated inside the lock so that
        // threads racing past a null read still create only one instance.
        if (this.dnsDaoInstance != null) {
            return this.dnsDaoInstance;
        }
        synchronized (this) {
            if (this.dnsDaoInstance == null) {
                this.dnsDaoInstance = new DnsDao_Impl(this);
            }
            dnsDao = this.dnsDaoInstance;
        }
        return dnsDao;
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1; the trailing arguments are the identity hash and the legacy hash
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase db) {
                // dnsId, dnsGroupId, secondaryAddress, link and the INTEGER description column
                // accept NULL; all other columns are NOT NULL. No index is created, so dnsId
                // values may repeat.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DnsEntity` (`title` TEXT NOT NULL, `dnsId` TEXT, `description` INTEGER, `dnsGroupId` TEXT, `version` INTEGER NOT NULL, `primaryAddress` TEXT NOT NULL, `secondaryAddress` TEXT, `protocol` TEXT NOT NULL, `features` TEXT NOT NULL, `enabledStatus` INTEGER NOT NULL, `link` TEXT, `userAdded` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash written here must equal the identity hash passed to the RoomOpenHelper
                // constructor below; a different value makes a later open treat the schema as
                // changed.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ebec6a695957b81f8c3ceb1e5773371')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops only DnsEntity; afterwards every registered callback is told about the
                // destructive migration.
                db.execSQL("DROP TABLE IF EXISTS `DnsEntity`");
                // mCallbacks may be null when no callbacks were registered, so each relay loop
                // checks it first.
                if (DnsDatabase_Impl.this.mCallbacks != null) {
                    int size = DnsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        DnsDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase db) {
                if (DnsDatabase_Impl.this.mCallbacks != null) {
                    int size = DnsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        DnsDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored before internalInitInvalidationTracker and the callbacks run, so they see
                // db in place.
                DnsDatabase_Impl.this.mDatabase = db;
                // Change tracking is set up before the callbacks' onOpen runs, so any writes they
                // make are observed.
                DnsDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (DnsDatabase_Impl.this.mCallbacks != null) {
                    int size = DnsDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        DnsDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // No work is needed after migrations; FTS sync triggers are dropped before them in
            // onPreMigrate.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // There are 13 expected columns. The notNull flags mirror the CREATE statement, so
                // five are false, and only id has primary-key position 1.
                HashMap columns = new HashMap(13);
                columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                columns.put("dnsId", new TableInfo.Column("dnsId", "TEXT", false, 0, null, 1));
                columns.put("description", new TableInfo.Column("description", "INTEGER", false, 0, null, 1));
                columns.put("dnsGroupId", new TableInfo.Column("dnsGroupId", "TEXT", false, 0, null, 1));
                columns.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
                columns.put("primaryAddress", new TableInfo.Column("primaryAddress", "TEXT", true, 0, null, 1));
                columns.put("secondaryAddress", new TableInfo.Column("secondaryAddress", "TEXT", false, 0, null, 1));
                columns.put("protocol", new TableInfo.Column("protocol", "TEXT", true, 0, null, 1));
                columns.put("features", new TableInfo.Column("features", "TEXT", true, 0, null, 1));
                columns.put("enabledStatus", new TableInfo.Column("enabledStatus", "INTEGER", true, 0, null, 1));
                columns.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, 1));
                columns.put("userAdded", new TableInfo.Column("userAdded", "INTEGER", true, 0, null, 1));
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                HashSet foreignKeys = new HashSet(0);
                // Neither foreign keys nor indices are expected, so an index added to the live
                // table makes the comparison fail.
                HashSet indices = new HashSet(0);
                TableInfo expected = new TableInfo("DnsEntity", columns, foreignKeys, indices);
                // Reads the actual table description. A mismatch returns an invalid result whose
                // message shows both the expected and the found schema.
                TableInfo existing = TableInfo.read(db, "DnsEntity");
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "DnsEntity(app.melvelix.dns.data.local.DnsEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7ebec6a695957b81f8c3ceb1e5773371", "7d9f40a3588237d3c5f4747efbdab37c");
        // The configured name and RoomOpenHelper callback route SQLite lifecycle events into the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Passing false skips the foreign-key check that performClear runs after deleting, since
        // DnsEntity has no foreign keys.
        super.performClear(false, "DnsEntity");
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Maps no shadow tables or views; DnsEntity is the only table observed for changes.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "DnsEntity");
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto-migrations exist, so the supplied spec map is ignored.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        // Lists the converters DnsDao_Impl needs, so Room can match them against the converters
        // supplied when the database was built.
        hashMap.put(DnsDao.class, DnsDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }
}
