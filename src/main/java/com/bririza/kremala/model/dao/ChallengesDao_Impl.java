/*
 * Implements the challenge DAO on Room's RoomDatabase. Inserts go through an insertion adapter
 * inside a transaction. Deletes reuse one shared prepared statement that is acquired and released
 * on each call. getChallenges returns LiveData whose query the invalidation tracker re-runs
 * whenever the challenges table changes while the LiveData is observed.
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
import com.bririza.kremala.model.entity.Challenge;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChallengesDao_Impl implements ChallengesDao {
  // Every statement and query in this class runs against this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Challenge> __insertionAdapterOfChallenge;

  // A single compiled statement shared across calls, which must be released after each use so the
  // next call can acquire it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ChallengesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChallenge = new EntityInsertionAdapter<Challenge>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a challenge with an id already stored overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `challenges`(`id`,`by`,`word`,`email`,`name`,`photoUrl`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Challenge value) {
        // Positions 1 to 6 follow the column order in the query. bindString does not accept null,
        // so every field must be set.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getBy());
        stmt.bindString(3, value.getWord());
        stmt.bindString(4, value.getEmail());
        stmt.bindString(5, value.getName());
        stmt.bindString(6, value.getPhotoUrl());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM challenges WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(final Challenge challenge) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChallenge.insert(challenge);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String challengeId) {
    // The statement is acquired before the transaction and released in the finally block, so it is
    // returned even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The id is bound on each call because the statement is reused. An id with no row deletes
      // nothing.
      _stmt.bindString(1, challengeId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Challenge>> getChallenges() {
    // The ids are text, so the order is alphabetical: "c10" sorts before "c2".
    final String _sql = "SELECT * from challenges ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag means the query does not run inside a transaction. The callable runs again
    // each time the challenges table is invalidated.
    return __db.getInvalidationTracker().createLiveData(new String[]{"challenges"}, false, new Callable<List<Challenge>>() {
      @Override
      public List<Challenge> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // The column indexes are looked up once per run. A missing column throws before any row
          // is read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfBy = _cursor.getColumnIndexOrThrow("by");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPhotoUrl = _cursor.getColumnIndexOrThrow("photoUrl");
          final List<Challenge> _result = new ArrayList<Challenge>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Challenge _item = new Challenge();
            _item.setId(_cursor.getString(_cursorIndexOfId));
            _item.setBy(_cursor.getString(_cursorIndexOfBy));
            _item.setWord(_cursor.getString(_cursorIndexOfWord));
            _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setPhotoUrl(_cursor.getString(_cursorIndexOfPhotoUrl));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even when reading a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is released only when the callable is collected, since the LiveData may
        // re-run it many times.
        _statement.release();
      }
    });
  }
}
