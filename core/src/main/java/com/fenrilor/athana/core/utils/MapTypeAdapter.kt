/*
 * Converts between JSON objects and Map<String, Any?> values for Gson, so loosely typed payloads
 * keep integer numbers as Int or Long. Writing emits known scalar types directly and hands every
 * other value to JsonUtils.gson, inserting its JSON text unchanged. Reading walks the token stream
 * recursively: readMap, readList and readValue call one another, so nested objects become HashMaps
 * and arrays become ArrayLists holding the same mix of values.
 */
package com.fenrilor.athana.core.utils

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

import java.io.IOException
import java.math.BigDecimal
import java.math.BigInteger

class MapTypeAdapter : TypeAdapter<Map<String, Any?>>() {

    override fun write(out: JsonWriter, map: Map<String, Any?>?) {
        if(map == null){
            out.nullValue()
            return
        }
        out.beginObject()
        for ((key, value) in map.entries){
            out.name(key)
            // Values of any unlisted type, such as nested maps, lists or data objects, are
            // serialized by JsonUtils.gson and spliced in through jsonValue as raw JSON.
            when(value){
                null -> out.nullValue()
                is String -> out.value(value)
                is Boolean -> out.value(value)
                is Int -> out.value(value)
                is Long -> out.value(value)
                is Double -> out.value(value)
                is Float -> out.value(value)
                is BigDecimal -> out.value(value)
                is BigInteger -> out.value(value)
                else -> out.jsonValue(JsonUtils.gson.toJson(value))
            }
        }
        out.endObject()
    }

    @Throws(IOException::class)
    override fun read(reader: JsonReader): Map<String, Any?>? {
        return readMap(reader)
    }

    @Throws(IOException::class)
    private fun readMap(reader: JsonReader): Map<String, Any?>? {
        // Peeking first lets a JSON null yield a null map while that null token is consumed.
        val token = reader.peek()
        if (token == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        // For any token other than null or an object start, this empty map is returned and the
        // token is left unread.
        val map: MutableMap<String, Any?> = HashMap()
        if (token == JsonToken.BEGIN_OBJECT) {
            reader.beginObject()
            while (reader.hasNext()) {
                val key = reader.nextName()
                val value = readValue(reader)
                // put returns the previous value, so a repeated key whose earlier value was
                // non-null throws JsonSyntaxException; for example {"a":1,"a":2} fails.
                if (map.put(key, value) != null) {
                    throw JsonSyntaxException("duplicate key: $key")
                }
            }
            reader.endObject()
        }
        return map
    }

    @Throws(IOException::class)
    private fun readList(reader: JsonReader): List<Any?> {
        val list: MutableList<Any?> = ArrayList()
        // Reached only after readValue has seen BEGIN_ARRAY; each element may itself be an array
        // or an object.
        reader.beginArray()
        while (reader.hasNext()) {
            list.add(readValue(reader))
        }
        reader.endArray()
        return list
    }

    @Throws(IOException::class)
    private fun readValue(reader: JsonReader): Any? {
        val token = reader.peek()
        return when (token) {
            JsonToken.BEGIN_ARRAY -> readList(reader)
            JsonToken.BEGIN_OBJECT -> readMap(reader)
            JsonToken.STRING -> reader.nextString()
            // A number containing '.' becomes a Double. Otherwise it is an Int, or a Long if it
            // does not fit, or else a Double. For example, "7" gives Int 7, "3000000000" gives a
            // Long, and "1.5" and "1e5" give the Doubles 1.5 and 100000.0.
            JsonToken.NUMBER -> {
                val str = reader.nextString()
                if (str.contains('.')) {
                    str.toDouble()
                } else {
                    try {
                        str.toInt()
                    } catch (e: NumberFormatException) {
                        str.toLongOrNull() ?: str.toDouble()
                    }
                }
            }
            JsonToken.BOOLEAN -> reader.nextBoolean()
            JsonToken.NULL -> {
                reader.nextNull()
                null
            }
            else -> {
                // Any other token is skipped and read as null.
                reader.skipValue()
                null
            }
        }
    }
}
