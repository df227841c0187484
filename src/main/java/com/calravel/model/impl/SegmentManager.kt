package com.calravel.model.impl

import com.calravel.pra.app.cache.CacheRecordDao
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

/** Keeps parsed feed segments under an internal id (never 0) for an hour, so list items can reach them. */
class SegmentManager(private val cacheDao: CacheRecordDao) {
    /**
     * Starts at 1 so 0 is never issued; each manager counts on its own.
     */
    private val nextId = AtomicLong(1)

    /**
     * Null when the record is missing or has been cleared.
     */
    fun getSegmentByInternalId(id: Long): Segment? = cacheDao.get(id)?.value as Segment?

    fun clearCache() = cacheDao.deleteOlderThan(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1))

    fun addSegment(station: Station?, url: String, segment: Segment) {
        // The id is set on the segment before insert, so the caller and the cache record share one
        // key.
        segment.internalId = nextId.getAndIncrement()
        cacheDao.insert(CacheRecordDao.CacheRecord(segment.internalId, segment))
    }
}
