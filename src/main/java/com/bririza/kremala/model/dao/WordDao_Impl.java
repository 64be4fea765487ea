/*
 * Implements the word DAO on Room. insert stores one word inside a transaction. getWords returns
 * LiveData, ordered by id, that the invalidation tracker refreshes after every change to the words
 * table.
 */
package com.bririza.kremala.model.dao;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.bririza.kremala.model.entity.Word;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Word> __insertionAdapterOfWord;

  public WordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWord = new EntityInsertionAdapter<Word>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so SQLite assigns a fresh key for a new word. A
        // non-zero id replaces the row with that id.
        return "INSERT OR REPLACE INTO `words`(`id`,`word`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Word value) {
        // An id of 0 here is what the query's nullif turns into a generated key.
        stmt.bindLong(1, value.getId());
        stmt.bindString(2, value.getWord());
      }
    };
  }

  @Override
  public void insert(final Word word) {
    __db.beginTransaction();
    try {
      // The insert is rolled back by endTransaction if it throws before setTransactionSuccessful.
      __insertionAdapterOfWord.insert(word);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Word>> getWords() {
    // The rows come in id order, which with generated keys is the order they were inserted.
    final String _sql = "SELECT * from words ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"words"}, false, new Callable<List<Word>>() {
      @Override
      public List<Word> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfWord = _cursor.getColumnIndexOrThrow("word");
          final List<Word> _result = new ArrayList<Word>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The word text goes in through the constructor, and the stored id is set afterwards.
            final Word _item = new Word(_cursor.getString(_cursorIndexOfWord));
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed even if building a Word throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
