package datastore.corruption

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.CorruptionHandler
import producer.ProduceNewData

/**
 * This is a thin wrapper over a [ProduceNewData]
 * Always produces new data when the corrupted file cannot be read.
 */
public class ReplaceFileCorruptionHandler<T>(private val produceNewData: ProduceNewData) : CorruptionHandler<T> {

    /**
     * Every corruption is answered with fresh data. The exception is handed to the producer
     * unchanged.
     */
    override suspend fun handleCorruption(ex: CorruptionException): T =
        produceNewData.produce(ex)
}
