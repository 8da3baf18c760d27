/*
 * Parses a FilterList from a JSON object by reading only its "_embedded" member and deserializing
 * that member with a fresh Gson instance.
 */
package app.melvelix.filter_sync

import config.FilterList
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FiltersDeserializer : JsonDeserializer<FilterList> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): FilterList {
        val jsonObject = json?.asJsonObject
        // Because a new Gson is used instead of the context, adapters registered on the calling
        // Gson do not apply to this nested parse.
        return Gson().fromJson(jsonObject?.get("_embedded"), FilterList::class.java)
    }
}
