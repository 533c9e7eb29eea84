/*
 * A shared Gson whose only addition is an OffsetDateTime adapter, so times travel as ISO-8601 text
 * with their offset.
 */
package io.parking.core.data.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.threeten.bp.OffsetDateTime

/** The API's JSON (the app's and the stub back end's): times as ISO-8601 text. */
val apiGson: Gson = GsonBuilder().registerTypeAdapter(OffsetDateTime::class.java, object : TypeAdapter<OffsetDateTime>() {
    override fun write(out: JsonWriter, value: OffsetDateTime) {
        out.value(value.toString())
    }

    // Text that parse rejects throws; nullSafe lets a JSON null read and write as a null time
    // without reaching this adapter.
    override fun read(reader: JsonReader): OffsetDateTime = OffsetDateTime.parse(reader.nextString())
}.nullSafe()).create()
