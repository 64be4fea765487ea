/*
 * Implements the leaderboard DAO on Room. insert writes one entry inside a transaction, with OR
 * REPLACE keyed on the id. deleteLeaderboards empties the whole table through a shared prepared
 * statement. getLeaderboards is LiveData that re-runs its query whenever the leaderboards table
 * changes, so it reflects inserts and the clearing statement.
 */
package com.bririza.kremala.model.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bririza.kremala.model.entity.Leaderboard;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LeaderboardDao_Impl implements LeaderboardDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Leaderboard> __insertionAdapterOfLeaderboard;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLeaderboards;

  public LeaderboardDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLeaderboard = new EntityInsertionAdapter<Leaderboard>(__db) {
      @Override
      public String createQuery() {
        // An entry whose id is already stored replaces the old row, score included.
        return "INSERT OR REPLACE INTO `leaderboards`(`id`,`email`,`name`,`photoUrl`,`score`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Leaderboard value) {
        // The int id and score are bound as longs and read back with getInt.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getEmail());
        stmt.bindString(3, value.getName());
        // bindString does not accept null, so email, name and photo URL must all be set.
        stmt.bindString(4, value.getPhotoUrl());
        stmt.bindLong(5, value.getScore());
      }
    };
    this.__preparedStmtOfDeleteLeaderboards = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed.
        return "DELETE FROM leaderboards";
      }
    };
  }

  @Override
  public void insert(final Leaderboard leaderboard) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfLeaderboard.insert(leaderboard);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLeaderboards() {
    // The shared statement has no parameters, so it is executed as acquired and released in
    // finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLeaderboards.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLeaderboards.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Leaderboard>> getLeaderboards() {
    // Highest score first: scores 100, 200 and 150 come back as 200, 150, 100. Equal scores have
    // no defined order.
    final String _sql = "SELECT * from leaderboards ORDER BY score DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The invalidation tracker re-runs the callable on any write to leaderboards, including
    // deleteLeaderboards.
    return __db.getInvalidationTracker().createLiveData(new String[]{"leaderboards"}, false, new Callable<List<Leaderboard>>() {
      @Override
      public List<Leaderboard> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
          final int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("score");
          final List<Leaderboard> _result = new ArrayList<Leaderboard>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Leaderboard _item = new Leaderboard();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setPhotoUrl(_cursor.getString(_cursorIndexOfPhotoUrl));
            _item.setScore(_cursor.getInt(_cursorIndexOfScore));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally even when a row fails to read.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is kept for repeated runs and released only when the callable is
        // collected.
        _statement.release();
      }
    });
  }
}
