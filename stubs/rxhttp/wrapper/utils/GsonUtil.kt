/**
 * Stand-in for RxHttp's GsonUtil: Gson where a String target also takes a number, boolean,
 * object or array as its JSON text (so an envelope's data can be read as a String first).
 */
package rxhttp.wrapper.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.lang.reflect.Type

object GsonUtil {
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, object : TypeAdapter<String>() {
            override fun write(out: JsonWriter, value: String?) {
                out.value(value)
            }

            override fun read(reader: JsonReader): String? = when (reader.peek()) {
                JsonToken.NULL -> null.also { reader.nextNull() }
                JsonToken.BEGIN_OBJECT, JsonToken.BEGIN_ARRAY -> JsonParser.parseReader(reader).toString()
                JsonToken.BOOLEAN -> reader.nextBoolean().toString()
                else -> reader.nextString()
            }
        })
        .create()

    /** Null for null or empty JSON. */
    fun <T> getObject(json: String?, type: Type): T? =
        if (json == null) null else gson.fromJson<T>(json, type)
}
