/*
 * Stores and reads BillingData rows in one SQLite table through a RoomDatabase. The constructor
 * builds three statement adapters, and the write methods use them: insert aborts on an id clash,
 * replace overwrites the row, and delete matches by id. Each write runs in its own transaction,
 * which rolls back if the statement throws. The read methods each run one SELECT, find the columns
 * by name, copy each column into a new BillingData, and always close the cursor and release the
 * pooled query. queryAll returns a list, which is empty when the table has no rows; the single-row
 * lookups return null when nothing matches.
 */
package com.melteno.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BillingDao_Impl implements BillingDao {
  // Database shared by every adapter and query below, and the source of the transaction calls that
  // wrap each write.
  private final RoomDatabase __db;

  // Statement used by insert; a row whose id already exists makes it throw instead of overwrite.
  private final EntityInsertionAdapter<BillingData> __insertionAdapterOfBillingData;

  // Statement used by replace; it writes the same ten columns as the insertion adapter but
  // replaces any row with the same id.
  private final EntityInsertionAdapter<BillingData> __replaceAdapterOfBillingData;

  // Statement used by delete; it binds only the entity's id.
  private final EntityDeletionOrUpdateAdapter<BillingData> __deletionAdapterOfBillingData;

  // Builds each adapter once per DAO instance, so every later call reuses it instead of rebuilding
  // its SQL.
  public BillingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBillingData = new EntityInsertionAdapter<BillingData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. An id of 0
        // therefore inserts a new row, while an id of 7 tries to insert row 7 and aborts if row 7
        // already exists.
        return "INSERT OR ABORT INTO `BillingData` (`id`,`trans_id`,`orderId`,`sku`,`sku_details`,`order_state`,`is_app_ack`,`obfuscated_account_id`,`obfuscated_profile_id`,`quantity`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingData value) {
        // The bind positions 1 to 10 must follow the column list in createQuery exactly; adding or
        // reordering a column means changing both places.
        stmt.bindLong(1, value.getId());
        // Each nullable String is bound as SQL NULL when it is null, because a String cannot be
        // bound as a null value.
        if (value.getTransId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTransId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderId());
        }
        if (value.getSku() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSku());
        }
        if (value.getSkuDetails() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSkuDetails());
        }
        stmt.bindLong(6, value.getOrderState());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false; the
        // readers turn it back into a boolean.
        _tmp = value.isAppAck() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getObfuscatedAccountId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObfuscatedAccountId());
        }
        if (value.getObfuscatedProfileId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getObfuscatedProfileId());
        }
        stmt.bindLong(10, value.getQuantity());
      }
    };
    this.__replaceAdapterOfBillingData = new EntityInsertionAdapter<BillingData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any row that clashes on the key and then writes the new one. An id of
        // 0 still becomes NULL, so a new row is created rather than row 0 being replaced.
        return "INSERT OR REPLACE INTO `BillingData` (`id`,`trans_id`,`orderId`,`sku`,`sku_details`,`order_state`,`is_app_ack`,`obfuscated_account_id`,`obfuscated_profile_id`,`quantity`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingData value) {
        // Binds the same way as the insertion adapter, and the positions must match this query's
        // column list.
        stmt.bindLong(1, value.getId());
        if (value.getTransId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTransId());
        }
        if (value.getOrderId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrderId());
        }
        if (value.getSku() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSku());
        }
        if (value.getSkuDetails() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSkuDetails());
        }
        stmt.bindLong(6, value.getOrderState());
        final int _tmp;
        _tmp = value.isAppAck() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.getObfuscatedAccountId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getObfuscatedAccountId());
        }
        if (value.getObfuscatedProfileId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getObfuscatedProfileId());
        }
        stmt.bindLong(10, value.getQuantity());
      }
    };
    this.__deletionAdapterOfBillingData = new EntityDeletionOrUpdateAdapter<BillingData>(__db) {
      @Override
      public String createQuery() {
        // Only the primary key identifies the row; every other field of the passed entity is
        // ignored.
        return "DELETE FROM `BillingData` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingData value) {
        // An id that matches no row deletes nothing and raises no error.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // Inserts one row. A clash on id throws, and the transaction then ends without being marked
  // successful, so nothing is written.
  @Override
  public void insert(final BillingData billingData) {
    // Room rejects this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    // The write runs inside a transaction so that a failure in the statement leaves the table
    // unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBillingData.insert(billingData);
      // Marked successful only after the statement returns; when this line is skipped by an
      // exception, endTransaction rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      // Placed in finally so the transaction is always closed, whether the write succeeded or
      // failed.
      __db.endTransaction();
    }
  }

  // Inserts the row or overwrites the row with the same id, in the same transaction pattern as
  // insert.
  @Override
  public void replace(final BillingData billingData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __replaceAdapterOfBillingData.insert(billingData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row whose id equals the entity's id, in the same transaction pattern as insert.
  @Override
  public void delete(final BillingData billingData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed, which this method discards, so callers cannot
      // tell whether a row existed.
      __deletionAdapterOfBillingData.handle(billingData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every row in the table into a new list; an empty table gives an empty list, never null.
  @Override
  public List<BillingData> queryAll() {
    final String _sql = "SELECT * FROM BillingData";
    // Takes a query object with zero arguments from Room's pool; it must be released in the
    // finally block so it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for no copy of the cursor, and null supplies no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the order of SELECT * does not matter. A missing column
      // throws, and the finally block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "trans_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfSkuDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_details");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfIsAppAck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_app_ack");
      final int _cursorIndexOfObfuscatedAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_account_id");
      final int _cursorIndexOfObfuscatedProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_profile_id");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      // Sizes the list to the row count so it does not need to grow while rows are added.
      final List<BillingData> _result = new ArrayList<BillingData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BillingData _item;
        _item = new BillingData();
        final int _tmpId;
        // The id is read as an int, matching the int field on the entity.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpTransId;
        // Checks for NULL first, so a NULL column becomes a null field rather than being handed to
        // getString.
        if (_cursor.isNull(_cursorIndexOfTransId)) {
          _tmpTransId = null;
        } else {
          _tmpTransId = _cursor.getString(_cursorIndexOfTransId);
        }
        _item.setTransId(_tmpTransId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _item.setOrderId(_tmpOrderId);
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        _item.setSku(_tmpSku);
        final String _tmpSkuDetails;
        if (_cursor.isNull(_cursorIndexOfSkuDetails)) {
          _tmpSkuDetails = null;
        } else {
          _tmpSkuDetails = _cursor.getString(_cursorIndexOfSkuDetails);
        }
        _item.setSkuDetails(_tmpSkuDetails);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        _item.setOrderState(_tmpOrderState);
        final boolean _tmpIsAppAck;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAppAck);
        // Any nonzero value reads as true, so a stored 2 gives true and only 0 gives false.
        _tmpIsAppAck = _tmp != 0;
        _item.setAppAck(_tmpIsAppAck);
        final String _tmpObfuscatedAccountId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedAccountId)) {
          _tmpObfuscatedAccountId = null;
        } else {
          _tmpObfuscatedAccountId = _cursor.getString(_cursorIndexOfObfuscatedAccountId);
        }
        _item.setObfuscatedAccountId(_tmpObfuscatedAccountId);
        final String _tmpObfuscatedProfileId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedProfileId)) {
          _tmpObfuscatedProfileId = null;
        } else {
          _tmpObfuscatedProfileId = _cursor.getString(_cursorIndexOfObfuscatedProfileId);
        }
        _item.setObfuscatedProfileId(_tmpObfuscatedProfileId);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, and both run even when reading a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up the row by primary key and returns null when no row has that id.
  @Override
  public BillingData queryById(final int id) {
    final String _sql = "SELECT * FROM BillingData WHERE id=(?)";
    // Acquires a pooled query with room for one bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding; SQLite compares it numerically with the integer
    // key.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "trans_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfSkuDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_details");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfIsAppAck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_app_ack");
      final int _cursorIndexOfObfuscatedAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_account_id");
      final int _cursorIndexOfObfuscatedProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_profile_id");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final BillingData _result;
      // Only the first row is read; an empty cursor leads to the null result below.
      if(_cursor.moveToFirst()) {
        _result = new BillingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTransId;
        if (_cursor.isNull(_cursorIndexOfTransId)) {
          _tmpTransId = null;
        } else {
          _tmpTransId = _cursor.getString(_cursorIndexOfTransId);
        }
        _result.setTransId(_tmpTransId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _result.setOrderId(_tmpOrderId);
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        _result.setSku(_tmpSku);
        final String _tmpSkuDetails;
        if (_cursor.isNull(_cursorIndexOfSkuDetails)) {
          _tmpSkuDetails = null;
        } else {
          _tmpSkuDetails = _cursor.getString(_cursorIndexOfSkuDetails);
        }
        _result.setSkuDetails(_tmpSkuDetails);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        _result.setOrderState(_tmpOrderState);
        final boolean _tmpIsAppAck;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAppAck);
        _tmpIsAppAck = _tmp != 0;
        _result.setAppAck(_tmpIsAppAck);
        final String _tmpObfuscatedAccountId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedAccountId)) {
          _tmpObfuscatedAccountId = null;
        } else {
          _tmpObfuscatedAccountId = _cursor.getString(_cursorIndexOfObfuscatedAccountId);
        }
        _result.setObfuscatedAccountId(_tmpObfuscatedAccountId);
        final String _tmpObfuscatedProfileId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedProfileId)) {
          _tmpObfuscatedProfileId = null;
        } else {
          _tmpObfuscatedProfileId = _cursor.getString(_cursorIndexOfObfuscatedProfileId);
        }
        _result.setObfuscatedProfileId(_tmpObfuscatedProfileId);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.setQuantity(_tmpQuantity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose orderId equals the argument, or null when none does.
  @Override
  public BillingData queryByOrderId(final String orderId) {
    final String _sql = "SELECT * FROM BillingData WHERE orderId=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as SQL NULL, and orderId=NULL is never true in SQL, so passing null
    // always returns null even if rows have a NULL orderId.
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "trans_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfSkuDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_details");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfIsAppAck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_app_ack");
      final int _cursorIndexOfObfuscatedAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_account_id");
      final int _cursorIndexOfObfuscatedProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_profile_id");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final BillingData _result;
      // When several rows share the orderId, the one the cursor returns first is used; with no
      // ORDER BY, which row that is is not fixed.
      if(_cursor.moveToFirst()) {
        _result = new BillingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTransId;
        if (_cursor.isNull(_cursorIndexOfTransId)) {
          _tmpTransId = null;
        } else {
          _tmpTransId = _cursor.getString(_cursorIndexOfTransId);
        }
        _result.setTransId(_tmpTransId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _result.setOrderId(_tmpOrderId);
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        _result.setSku(_tmpSku);
        final String _tmpSkuDetails;
        if (_cursor.isNull(_cursorIndexOfSkuDetails)) {
          _tmpSkuDetails = null;
        } else {
          _tmpSkuDetails = _cursor.getString(_cursorIndexOfSkuDetails);
        }
        _result.setSkuDetails(_tmpSkuDetails);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        _result.setOrderState(_tmpOrderState);
        final boolean _tmpIsAppAck;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAppAck);
        _tmpIsAppAck = _tmp != 0;
        _result.setAppAck(_tmpIsAppAck);
        final String _tmpObfuscatedAccountId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedAccountId)) {
          _tmpObfuscatedAccountId = null;
        } else {
          _tmpObfuscatedAccountId = _cursor.getString(_cursorIndexOfObfuscatedAccountId);
        }
        _result.setObfuscatedAccountId(_tmpObfuscatedAccountId);
        final String _tmpObfuscatedProfileId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedProfileId)) {
          _tmpObfuscatedProfileId = null;
        } else {
          _tmpObfuscatedProfileId = _cursor.getString(_cursorIndexOfObfuscatedProfileId);
        }
        _result.setObfuscatedProfileId(_tmpObfuscatedProfileId);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.setQuantity(_tmpQuantity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose trans_id equals the argument, or null when none does.
  @Override
  public BillingData queryByTransId(final String transId) {
    final String _sql = "SELECT * FROM BillingData WHERE trans_id=(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with orderId, a null transId binds NULL, which never matches, so the result is null.
    if (transId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransId = CursorUtil.getColumnIndexOrThrow(_cursor, "trans_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfSkuDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "sku_details");
      final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "order_state");
      final int _cursorIndexOfIsAppAck = CursorUtil.getColumnIndexOrThrow(_cursor, "is_app_ack");
      final int _cursorIndexOfObfuscatedAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_account_id");
      final int _cursorIndexOfObfuscatedProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "obfuscated_profile_id");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity");
      final BillingData _result;
      // If more than one row has this trans_id, only the first row returned is read.
      if(_cursor.moveToFirst()) {
        _result = new BillingData();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpTransId;
        if (_cursor.isNull(_cursorIndexOfTransId)) {
          _tmpTransId = null;
        } else {
          _tmpTransId = _cursor.getString(_cursorIndexOfTransId);
        }
        _result.setTransId(_tmpTransId);
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        _result.setOrderId(_tmpOrderId);
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        _result.setSku(_tmpSku);
        final String _tmpSkuDetails;
        if (_cursor.isNull(_cursorIndexOfSkuDetails)) {
          _tmpSkuDetails = null;
        } else {
          _tmpSkuDetails = _cursor.getString(_cursorIndexOfSkuDetails);
        }
        _result.setSkuDetails(_tmpSkuDetails);
        final int _tmpOrderState;
        _tmpOrderState = _cursor.getInt(_cursorIndexOfOrderState);
        _result.setOrderState(_tmpOrderState);
        final boolean _tmpIsAppAck;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAppAck);
        _tmpIsAppAck = _tmp != 0;
        _result.setAppAck(_tmpIsAppAck);
        final String _tmpObfuscatedAccountId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedAccountId)) {
          _tmpObfuscatedAccountId = null;
        } else {
          _tmpObfuscatedAccountId = _cursor.getString(_cursorIndexOfObfuscatedAccountId);
        }
        _result.setObfuscatedAccountId(_tmpObfuscatedAccountId);
        final String _tmpObfuscatedProfileId;
        if (_cursor.isNull(_cursorIndexOfObfuscatedProfileId)) {
          _tmpObfuscatedProfileId = null;
        } else {
          _tmpObfuscatedProfileId = _cursor.getString(_cursorIndexOfObfuscatedProfileId);
        }
        _result.setObfuscatedProfileId(_tmpObfuscatedProfileId);
        final int _tmpQuantity;
        _tmpQuantity = _cursor.getInt(_cursorIndexOfQuantity);
        _result.setQuantity(_tmpQuantity);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column holds an int, a boolean or a String, which need no
  // type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
