package converters

import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** Stores a filter's tags as one JSON text column of the filters table. */
@ProvidedTypeConverter
class FilterConverters {
    @TypeConverter
    fun serializeTags(tags: List<String>): String = Json.encodeToString(tags)

    @TypeConverter
    fun deserializeTags(value: String): List<String> = Json.decodeFromString(value)
}
