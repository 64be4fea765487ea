/*
 * Implements the app's Room database over three tables (words, leaderboards, challenges). The open
 * helper's callback creates, drops and checks the schema, and the invalidation tracker is told
 * about the same three tables so observers of them get change notices. Each DAO is built lazily on
 * first request and then cached in a volatile field, so every caller shares one instance per
 * table, each bound to this database. clearAllTables empties all three tables in one transaction
 * and then compacts the file.
 */
package com.bririza.kremala.model.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.bririza.kremala.model.dao.ChallengesDao;
import com.bririza.kremala.model.dao.ChallengesDao_Impl;
import com.bririza.kremala.model.dao.LeaderboardDao;
import com.bririza.kremala.model.dao.LeaderboardDao_Impl;
import com.bririza.kremala.model.dao.WordDao;
import com.bririza.kremala.model.dao.WordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppRoomDatabase_Impl extends AppRoomDatabase {
  /**
   * Null until wordDao() first runs; volatile so a thread that skips the lock still sees a fully
   * built instance. The two fields below follow the same rule.
   */
  private volatile WordDao _wordDao;

  private volatile LeaderboardDao _leaderboardDao;

  private volatile ChallengesDao _challengesDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version; the first hex string at the end of this call
    // must equal the one written into room_master_table in createAllTables, so a schema change
    // needs both updated together.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // words and leaderboards get SQLite-assigned AUTOINCREMENT ids, while challenges uses a
        // TEXT id that the inserting code must supply, and a duplicate id hits the primary key
        // constraint.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `words` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `word` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `leaderboards` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, `score` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `challenges` (`id` TEXT NOT NULL, `by` TEXT NOT NULL, `word` TEXT NOT NULL, `email` TEXT NOT NULL, `name` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The single row with id 42 records the schema hash; INSERT OR REPLACE keeps it to that
        // one row even if this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"fbd01e3666ffaa7300512731c92c9fec\")");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `words`");
        _db.execSQL("DROP TABLE IF EXISTS `leaderboards`");
        _db.execSQL("DROP TABLE IF EXISTS `challenges`");
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mCallbacks stays null when no callbacks were registered, hence the guard before the
        // loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is set first because the invalidation tracker setup and the callbacks run
        // against the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration; none of the three tables here is an FTS
        // table.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file, throwing IllegalStateException with both versions on any mismatch. In each
        // Column the boolean is NOT NULL and the last number is the primary key position, so 1
        // marks id and 0 marks every other column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsWords = new HashMap<String, androidx.room.util.TableInfo.Column>(2);
        _columnsWords.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsWords.put("word", new androidx.room.util.TableInfo.Column("word", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysWords = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesWords = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoWords = new androidx.room.util.TableInfo("words", _columnsWords, _foreignKeysWords, _indicesWords);
        final androidx.room.util.TableInfo _existingWords = androidx.room.util.TableInfo.read(_db, "words");
        if (! _infoWords.equals(_existingWords)) {
          throw new IllegalStateException("Migration didn't properly handle words(com.bririza.kremala.model.entity.Word).\n"
                  + " Expected:\n" + _infoWords + "\n"
                  + " Found:\n" + _existingWords);
        }
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsLeaderboards = new HashMap<String, androidx.room.util.TableInfo.Column>(5);
        _columnsLeaderboards.put("id", new androidx.room.util.TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLeaderboards.put("email", new androidx.room.util.TableInfo.Column("email", "TEXT", true, 0));
        _columnsLeaderboards.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0));
        _columnsLeaderboards.put("photoUrl", new androidx.room.util.TableInfo.Column("photoUrl", "TEXT", true, 0));
        _columnsLeaderboards.put("score", new androidx.room.util.TableInfo.Column("score", "INTEGER", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysLeaderboards = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesLeaderboards = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoLeaderboards = new androidx.room.util.TableInfo("leaderboards", _columnsLeaderboards, _foreignKeysLeaderboards, _indicesLeaderboards);
        final androidx.room.util.TableInfo _existingLeaderboards = androidx.room.util.TableInfo.read(_db, "leaderboards");
        if (! _infoLeaderboards.equals(_existingLeaderboards)) {
          throw new IllegalStateException("Migration didn't properly handle leaderboards(com.bririza.kremala.model.entity.Leaderboard).\n"
                  + " Expected:\n" + _infoLeaderboards + "\n"
                  + " Found:\n" + _existingLeaderboards);
        }
        // Here the key column id is TEXT yet still at primary key position 1, matching the PRIMARY
        // KEY(`id`) clause in the CREATE statement.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsChallenges = new HashMap<String, androidx.room.util.TableInfo.Column>(6);
        _columnsChallenges.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1));
        _columnsChallenges.put("by", new androidx.room.util.TableInfo.Column("by", "TEXT", true, 0));
        _columnsChallenges.put("word", new androidx.room.util.TableInfo.Column("word", "TEXT", true, 0));
        _columnsChallenges.put("email", new androidx.room.util.TableInfo.Column("email", "TEXT", true, 0));
        _columnsChallenges.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0));
        _columnsChallenges.put("photoUrl", new androidx.room.util.TableInfo.Column("photoUrl", "TEXT", true, 0));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysChallenges = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesChallenges = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoChallenges = new androidx.room.util.TableInfo("challenges", _columnsChallenges, _foreignKeysChallenges, _indicesChallenges);
        final androidx.room.util.TableInfo _existingChallenges = androidx.room.util.TableInfo.read(_db, "challenges");
        if (! _infoChallenges.equals(_existingChallenges)) {
          throw new IllegalStateException("Migration didn't properly handle challenges(com.bririza.kremala.model.entity.Challenge).\n"
                  + " Expected:\n" + _infoChallenges + "\n"
                  + " Found:\n" + _existingChallenges);
        }
      }

      // Nothing runs after a migration.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "fbd01e3666ffaa7300512731c92c9fec", "02bb76e0cf64d7ec174f10d284b986f2");
    // The helper opens the file named by configuration.name, and _openCallback decides whether to
    // create, migrate or just open it.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the SQLite implementation that backs the helper.
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables or views; the table list must
    // name every table observers may watch, or changes to an unlisted one would go unreported.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "words","leaderboards","challenges");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or, on failure, roll back together.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `words`");
      _db.execSQL("DELETE FROM `leaderboards`");
      _db.execSQL("DELETE FROM `challenges`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint is taken and the cursor closed right away; VACUUM runs only when no
      // outer transaction is still open, since SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public WordDao wordDao() {
    // Double-checked locking: the fast path returns the cached DAO without taking a lock, and the
    // second null check inside the lock stops two racing threads from each building one.
    if (_wordDao != null) {
      return _wordDao;
    } else {
      synchronized(this) {
        if(_wordDao == null) {
          _wordDao = new WordDao_Impl(this);
        }
        return _wordDao;
      }
    }
  }

  @Override
  public LeaderboardDao leaderboardsDao() {
    // Same lazy, locked build as wordDao(), for the leaderboards table.
    if (_leaderboardDao != null) {
      return _leaderboardDao;
    } else {
      synchronized(this) {
        if(_leaderboardDao == null) {
          _leaderboardDao = new LeaderboardDao_Impl(this);
        }
        return _leaderboardDao;
      }
    }
  }

  @Override
  public ChallengesDao challengesDao() {
    // Same lazy, locked build as wordDao(), for the challenges table.
    if (_challengesDao != null) {
      return _challengesDao;
    } else {
      synchronized(this) {
        if(_challengesDao == null) {
          _challengesDao = new ChallengesDao_Impl(this);
        }
        return _challengesDao;
      }
    }
  }
}
