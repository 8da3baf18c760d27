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

import z0.g_2;
import z0.h_2;

/**
 * Room database bound to the single DnsEntity table. The CREATE text, the validation model and the
 * identity hash must all describe the same table.
 */
public final class DnsDatabase_Impl extends DnsDatabase {

    /**
     * Volatile so a caller on the unlocked path sees a fully built DAO.
     */
    private volatile DnsDao dnsDaoInstance;

    @Override // app.melvelix.dns.data.local.DnsDatabase
    public DnsDao dnsDao() {
        DnsDao dnsDao;
        if (this.dnsDaoInstance != null) {
            return this.dnsDaoInstance;
        }
        // Rechecked under the lock so racing callers store only one DnsDao_Impl.
        synchronized (this) {
            if (this.dnsDaoInstance == null) {
                this.dnsDaoInstance = new DnsDao_Impl(this);
            }
            dnsDao = this.dnsDaoInstance;
        }
        return dnsDao;
    }

    @Override // androidx.room.RoomDatabase
    protected h_2 h(DatabaseConfiguration config) {
        // Schema version 1; the trailing arguments are the identity hash and the legacy hash
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void a(g_2 db) {
                // dnsId, description, dnsGroupId, secondaryAddress and link lack NOT NULL, so rows
                // may hold null there. description is declared INTEGER.
                db.o("CREATE TABLE IF NOT EXISTS `DnsEntity` (`title` TEXT NOT NULL, `dnsId` TEXT, `description` INTEGER, `dnsGroupId` TEXT, `version` INTEGER NOT NULL, `primaryAddress` TEXT NOT NULL, `secondaryAddress` TEXT, `protocol` TEXT NOT NULL, `features` TEXT NOT NULL, `enabledStatus` INTEGER NOT NULL, `link` TEXT, `userAdded` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Must match the identity hash passed to the open helper below. The fixed key
                // keeps a single row.
                db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7ebec6a695957b81f8c3ceb1e5773371')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void b(g_2 db) {
                // IF EXISTS makes this a no-op when the table is missing. The callbacks run only
                // after the drop.
                db.o("DROP TABLE IF EXISTS `DnsEntity`");
                if (DnsDatabase_Impl.this.h != null) {
                    int size = DnsDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DnsDatabase_Impl.this.h.get(i)).b(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected void c(g_2 db) {
                if (DnsDatabase_Impl.this.h != null) {
                    int size = DnsDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DnsDatabase_Impl.this.h.get(i)).a(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void d(g_2 db) {
                // Stored before v and the callbacks run, so they see db in place.
                DnsDatabase_Impl.this.a = db;
                DnsDatabase_Impl.this.v(db);
                if (DnsDatabase_Impl.this.h != null) {
                    int size = DnsDatabase_Impl.this.h.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) DnsDatabase_Impl.this.h.get(i)).c(db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void e(g_2 db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void f(g_2 db) {
                y0.c_2.b(db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            protected RoomOpenHelper.ValidationResult g(g_2 db) {
                // Capacity 13 matches the 13 columns. false marks exactly the columns the CREATE
                // statement leaves nullable, and description is expected as INTEGER to match it.
                HashMap hashMap = new HashMap(13);
                hashMap.put("title", new y0.g_2.a_2("title", "TEXT", true, 0, null, 1));
                hashMap.put("dnsId", new y0.g_2.a_2("dnsId", "TEXT", false, 0, null, 1));
                hashMap.put("description", new y0.g_2.a_2("description", "INTEGER", false, 0, null, 1));
                hashMap.put("dnsGroupId", new y0.g_2.a_2("dnsGroupId", "TEXT", false, 0, null, 1));
                hashMap.put("version", new y0.g_2.a_2("version", "INTEGER", true, 0, null, 1));
                hashMap.put("primaryAddress", new y0.g_2.a_2("primaryAddress", "TEXT", true, 0, null, 1));
                hashMap.put("secondaryAddress", new y0.g_2.a_2("secondaryAddress", "TEXT", false, 0, null, 1));
                hashMap.put("protocol", new y0.g_2.a_2("protocol", "TEXT", true, 0, null, 1));
                hashMap.put("features", new y0.g_2.a_2("features", "TEXT", true, 0, null, 1));
                hashMap.put("enabledStatus", new y0.g_2.a_2("enabledStatus", "INTEGER", true, 0, null, 1));
                hashMap.put("link", new y0.g_2.a_2("link", "TEXT", false, 0, null, 1));
                hashMap.put("userAdded", new y0.g_2.a_2("userAdded", "INTEGER", true, 0, null, 1));
                hashMap.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
                HashSet hashSet = new HashSet(0);
                // DnsEntity is created with no index, and none is expected.
                HashSet hashSet2 = new HashSet(0);
                y0.g_2 expected = new y0.g_2("DnsEntity", hashMap, hashSet, hashSet2);
                y0.g_2 existing = y0.g_2.a(db, "DnsEntity");
                // A mismatch returns false with both table descriptions in the message.
                if (!expected.equals(existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "DnsEntity(app.melvelix.dns.data.local.DnsEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7ebec6a695957b81f8c3ceb1e5773371", "7d9f40a3588237d3c5f4747efbdab37c");
        h_2.b_2 helperConfig = h_2.b_2.a(config.b).c(config.c).b(openHelper).a();
        return config.a.a(helperConfig);
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker g() {
        // Only DnsEntity is named, and both maps are empty.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "DnsEntity");
    }

    @Override // androidx.room.RoomDatabase
    public List<x0.b_2> j(Map<Class<? extends x0.a_2>, x0.a_2> map) {
        // Always empty. The map argument is not read.
        return Arrays.asList(new x0.b_2[0]);
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> p() {
        HashMap hashMap = new HashMap();
        // Only DnsDao is listed, keyed to its implementation's converters.
        hashMap.put(DnsDao.class, DnsDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override // androidx.room.RoomDatabase
    public Set<Class<? extends x0.a_2>> o() {
        // A new empty set on every call.
        return new HashSet();
    }
}
