/*
 * Keeps events and sessions in a local SQLite database, each row holding a data string and an
 * uploaded flag. Callers insert rows, read pending rows in batches of at most UPLOAD_BATCH_SIZE,
 * oldest first, mark those ids uploaded and then delete uploaded rows. All methods share one
 * writable database handle that is opened on first use. Writes that touch many rows run inside a
 * single transaction.
 */
package com.fenrilor.athana.event.platform

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.fenrilor.athana.core.service.logger.LoggingService

internal class EventRepositoryImpl(context: Context) : SQLiteOpenHelper(context,
    "ATHANAEvt.db",
    null, 1), EventRepository {
  /**
   * The database opens on first access, not in the constructor, so building the helper does no
   * disk work; every method reuses this handle.
   */
  private val dbInstance: Lazy<SQLiteDatabase> = lazy {
    writableDatabase
  }

  /**
   * Runs only when the database file does not yet exist. Both tables share one layout, with
   * uploaded stored as 0 or 1.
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
   * Ids with no matching row change nothing; an empty list commits an empty transaction.
   */
  fun markEventsUploaded(ids: List<Long>) {
    val db = dbInstance.value

    val updateValues = ContentValues()
    updateValues.put("uploaded", 1) //Can only be 1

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

  /**
   * Returns null both when no row matches and when several do; only the second case is logged.
   */
  fun querySession(id: Long): SessionEntity? {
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
    if (numberOfResults == 0) {
      cursor.close()
      return null
    }
    if(numberOfResults != 1) {
      LoggingService.getInstance().w("ATHANA-EVENT", "Failed to querySession." +
          " Using id found $numberOfResults record")
      cursor.close()
      return null
    }

    // Positioning & Reading the resultSet
    cursor.moveToFirst()
    val idColumnIndex: Int = cursor.getColumnIndex("_id")
    val dataColumnIndex: Int = cursor.getColumnIndex("data")
    val uploadedColumnIndex: Int = cursor.getColumnIndex("uploaded")
    val sessionId: Long = cursor.getLong(idColumnIndex)
    val data: String = cursor.getString(dataColumnIndex)
    // Any stored value other than 1 reads as false.
    val uploaded = cursor.getInt(uploadedColumnIndex) == 1

    val entity = SessionEntity(id = sessionId, data = data, uploaded =
    uploaded)

    //Closing the cursor
    cursor.close()

    return entity
  }

  fun markSessionsUploaded(ids: List<Long>) {
    val db = dbInstance.value

    val updateValues = ContentValues()
    updateValues.put("uploaded", 1) //Can only be 1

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

  /** Returns the new row's id. */
  fun insertSession(session: SessionEntity): Long {
    return dbInstance.value.insert("session", null, rowValues(session.data, session.uploaded))
  }

  /**
   * Rewrites data and uploaded on the row whose _id equals session.id; if no row matches, nothing
   * changes.
   */
  fun updateSession(session: SessionEntity) {
    dbInstance.value.update("session", rowValues(session.data, session.uploaded), "_id = ?",
        arrayOf(session.id.toString()))
  }

  /**
   * The entity's id is not written, so SQLite assigns the key. The result is the new row id.
   */
  fun insertEvent(event: EventEntity): Long {
    return dbInstance.value.insert("event", null, rowValues(event.data, event.uploaded))
  }

  /** All rows or none. */
  fun insertEvents(events: List<EventEntity>) {
    val db = dbInstance.value
    db.beginTransaction()
    try {
      events.forEach { db.insert("event", null, rowValues(it.data, it.uploaded)) }
      db.setTransactionSuccessful()
    }
    finally {
      db.endTransaction()
    }
  }

  fun deleteUploadedEvents() {
    // Removes only rows flagged 1; pending rows stay for the next batch.
    dbInstance.value.delete("event", "uploaded = ?", arrayOf("1"))
  }

  fun deleteUploadedSessions() {
    dbInstance.value.delete("session", "uploaded = ?", arrayOf("1"))
  }

  /** Rows not yet uploaded, oldest first, at most [UPLOAD_BATCH_SIZE]. */
  fun querySessionUploadBatch(): List<SessionEntity> =
      queryUploadBatch("session").map { (id, data) -> SessionEntity(id = id, data = data) }

  /**
   * Entities built here keep the default uploaded = false, which matches the rows selected.
   */
  fun queryEventUploadBatch(): List<EventEntity> =
      queryUploadBatch("event").map { (id, data) -> EventEntity(id = id, data = data) }

  /**
   * Selects rows with uploaded = 0 by ascending _id, limited to UPLOAD_BATCH_SIZE. With 250
   * pending rows, it returns the 100 lowest ids. A repeat call returns the same 100 until they are
   * marked uploaded.
   */
  private fun queryUploadBatch(table: String): List<Pair<Long, String>> {
    val rows = ArrayList<Pair<Long, String>>()
    dbInstance.value.query(table, arrayOf("_id", "data"), "uploaded = ?", arrayOf("0"), null, null,
        "_id ASC", UPLOAD_BATCH_SIZE.toString()).use { cursor ->
      while (cursor.moveToNext()) {
        // Indices 0 and 1 follow the projection order _id, data.
        rows.add(cursor.getLong(0) to cursor.getString(1))
      }
    }
    return rows
  }

  /**
   * All inserts and updates use this, so both tables store the flag as 1 or 0, as the queries
   * expect.
   */
  private fun rowValues(data: String, uploaded: Boolean) = ContentValues().apply {
    put("data", data)
    put("uploaded", if (uploaded) 1 else 0)
  }

  companion object {
    const val UPLOAD_BATCH_SIZE = 100
  }
}
