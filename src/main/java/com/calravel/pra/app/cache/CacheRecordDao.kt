package com.calravel.pra.app.cache

import java.util.concurrent.ConcurrentHashMap

/** In-memory cache records by id, each with the time it was stored. */
class CacheRecordDao {
    /**
     * Time defaults to when the record is built, not when it is inserted.
     */
    class CacheRecord(val id: Long, val value: Any, val time: Long = System.currentTimeMillis())

    private val records = ConcurrentHashMap<Long, CacheRecord>()

    fun insert(record: CacheRecord) {
        /**
         * A record with the same id replaces the old one.
         */
        records[record.id] = record
    }

    fun get(id: Long): CacheRecord? = records[id]

    fun deleteOlderThan(time: Long) {
        // Strictly older: a record stored exactly at the cutoff is kept.
        records.values.removeIf { it.time < time }
    }
}
