package com.fenrilor.athana.event.platform

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenrilor.athana.core.service.logger.LoggingService
import kotlin.lazy

internal class EventRepositoryImpl(context: Context) : SQLiteOpenHelper(context,
    "ATHANAEvt.db",
    null, 1), EventRepository {
  /**
   * Opening is deferred to first use; on a fresh install the first writableDatabase call runs
   * onCreate.
   */
  private val dbInstance: Lazy<SQLiteDatabase> = lazy {
    writableDatabase
  }

  /**
   * Both tables share one schema.
   */
  override fun onCreate(database: SQLiteDatabase?) {
    database?.execSQL(
        "CREATE TABLE event (_id INTEGER PRIMARY KEY,data TEXT,uploaded INTEGER)")

    database?.execSQL(
        "CREATE TABLE session (_id INTEGER PRIMARY KEY,data TEXT,uploaded INTEGER)")
  }

  override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    // For now there is no upgrades
  }

  /**
   * Ids with no matching row update nothing and are skipped without error.
   */
  fun markEventsUploaded(ids: List<Long>) {
    val db = dbInstance.value

    val updateValues = ContentValues()
    updateValues.put("uploaded", 1) //Can only be 1

    // All updates commit together; if one throws, endTransaction without setTransactionSuccessful
    // rolls every update back.
    db.beginTransaction()
    try {
      ids.forEach { id ->
        db.update("event", updateValues, "_id = ?", arrayOf(id.toString()))
      }

      db.setTransactionSuccessful()
    }
    finally {
      db.endTransaction()
    }
  }

  fun getSession(id: Long): SessionEntity? {
    val db = dbInstance.value
    val cursor = db.query("session",
        arrayOf("_id",
            "data",
            "uploaded"),
        "_id = ?",
        arrayOf(id.toString()),
        null,
        null,
        null)
    val numberOfResults = cursor.count
    if (numberOfResults == (0)) {
      cursor.close()
      return null
    }
    // A primary key matches at most one row, so any other count is logged and treated as absent.
    if(numberOfResults != 1) {
      LoggingService.getInstance().w("ATHANA-EVENT", "Failed to getSession." +
          " Using id found $numberOfResults record")
      cursor.close()
      return null
    }

    // Positioning & Reading the resultSet
    cursor.moveToFirst()
    val idColumnIndex: Int = cursor.getColumnIndex("_id")
    val dataColumnIndex: Int = cursor.getColumnIndex("data")
    val uploadedColumnIndex: Int = cursor.getColumnIndex("uploaded")
    val session_id: Long = cursor.getLong(idColumnIndex)
    val data: String = cursor.getString(dataColumnIndex)
    val uploaded_int: Int = cursor.getInt(uploadedColumnIndex)
    // Any stored value other than 1 reads as not uploaded.
    val uploaded = if (uploaded_int == 1) true else false

    val entity = SessionEntity(id = session_id, data = data, uploaded =
    uploaded)

    //Closing the cursor
    cursor.close()

    return entity
  }

  fun markSessionsUploaded(ids: List<Long>) {
    val db = dbInstance.value

    val updateValues = ContentValues()
    updateValues.put("uploaded", 1) //Can only be 1

    // Same all-or-nothing rule as markEventsUploaded.
    db.beginTransaction()
    try {
      ids.forEach { id ->
        db.update("session", updateValues, "_id = ?", arrayOf(id.toString()))
      }

      db.setTransactionSuccessful()
    }
    finally {
      db.endTransaction()
    }
  }

  companion object {
  }
}
