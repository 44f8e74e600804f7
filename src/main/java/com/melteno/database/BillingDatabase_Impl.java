/*
 * Room's concrete BillingDatabase for schema version 2. createOpenHelper supplies the callbacks
 * Room runs when it opens the file: create the tables, drop them, run migrations and then check
 * that the BillingData table matches the expected columns. It also sets up change tracking for
 * BillingData, clears the table on request and hands out a single lazily built BillingDao.
 */
package com.melteno.database;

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

/**
 * The application code never constructs this class directly. Room.databaseBuilder creates it for
 * BillingDatabase and calls these overrides.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDatabase_Impl extends BillingDatabase {
  // volatile so that the double-checked locking in getBillingDao publishes a fully constructed DAO
  // to other threads.
  private volatile BillingDao _billingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is built for version 2. The two hash strings let RoomOpenHelper detect whether
    // the stored schema matches the current one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column set and NOT NULL flags must agree with onValidateSchema and with what
        // MIGRATION_1_2 produces, so upgraded and fresh files look identical.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BillingData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trans_id` TEXT, `orderId` TEXT, `sku` TEXT, `sku_details` TEXT, `order_state` INTEGER NOT NULL, `is_app_ack` INTEGER NOT NULL, `obfuscated_account_id` TEXT, `obfuscated_profile_id` TEXT, `quantity` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in a fixed row, and RoomOpenHelper reads it back on later
        // opens. It must equal the first hash passed to the delegate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bf9f17b8762422eb3bc610fd113aad32')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during destructive migration, so registered callbacks are told that data was
        // discarded.
        _db.execSQL("DROP TABLE IF EXISTS `BillingData`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up, because the
        // tracker works on this connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // One entry for each of the ten columns. Only id has primary key position 1, and every
        // other column has 0, meaning it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsBillingData = new HashMap<String, TableInfo.Column>(10);
        _columnsBillingData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("trans_id", new TableInfo.Column("trans_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("orderId", new TableInfo.Column("orderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("sku_details", new TableInfo.Column("sku_details", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("order_state", new TableInfo.Column("order_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("is_app_ack", new TableInfo.Column("is_app_ack", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("obfuscated_account_id", new TableInfo.Column("obfuscated_account_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("obfuscated_profile_id", new TableInfo.Column("obfuscated_profile_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBillingData.put("quantity", new TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillingData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillingData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillingData = new TableInfo("BillingData", _columnsBillingData, _foreignKeysBillingData, _indicesBillingData);
        // Reads the table as it exists on disk. For example, if an upgraded file lacked quantity,
        // the comparison fails and Room reports the expected and found layouts instead of opening.
        final TableInfo _existingBillingData = TableInfo.read(_db, "BillingData");
        if (!_infoBillingData.equals(_existingBillingData)) {
          return new RoomOpenHelper.ValidationResult(false, "BillingData(com.melteno.database.BillingData).\n"
                  + " Expected:\n" + _infoBillingData + "\n"
                  + " Found:\n" + _existingBillingData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bf9f17b8762422eb3bc610fd113aad32", "0a533812024e3b0f714e3e1518dccaa8");
    // configuration.name carries the file name given to Room.databaseBuilder, so the helper opens
    // that file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only BillingData is watched for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BillingData");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, as
    // BillingDatabaseManager does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BillingData`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even if the delete throws, which rolls the delete back. The checkpoint
      // and VACUUM then run to reclaim file space.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when an outer transaction is still
      // open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to the type converters it declares, so Room can check that they were supplied.
    _typeConvertersMap.put(BillingDao.class, BillingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // There are no auto-migrations, so upgrades rely only on the migrations added to the builder.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public BillingDao getBillingDao() {
    // The fast path skips locking once the DAO exists, and the second null check under the lock
    // keeps two threads from each creating one.
    if (_billingDao != null) {
      return _billingDao;
    } else {
      synchronized(this) {
        if(_billingDao == null) {
          _billingDao = new BillingDao_Impl(this);
        }
        return _billingDao;
      }
    }
  }
}
