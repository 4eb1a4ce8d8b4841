package com.fenrivex

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * The storage Gson's factory: every adapter reads and writes a JSON null as null, and a stored value
 * that no longer fits its type (an older data scheme) fails as a JsonParseException, the error the
 * stores catch to restore their defaults.
 */
class NullableTypeAdapterFactory : TypeAdapterFactory {
    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        val delegate = gson.getDelegateAdapter(this, type)
        return object : TypeAdapter<T>() {
            override fun write(writer: JsonWriter, value: T) = delegate.write(writer, value)

            override fun read(reader: JsonReader): T = try {
                delegate.read(reader)
            } catch (e: JsonParseException) {
                throw e
            } catch (e: RuntimeException) {
                throw JsonParseException(e)
            }
        }.nullSafe()
    }
}
