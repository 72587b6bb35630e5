/*
 * Reads and writes CommunicationDomainsData as JSON with two string-list fields. A bit mask tracks
 * which fields appeared, so absent fields fall back to the data class defaults.
 */
package com.at.arknet.main.entity

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class CommunicationDomainsDataJsonAdapter(moshi: Moshi) : JsonAdapter<CommunicationDomainsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("domains", "rootDomains")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      String::class.java), emptySet(), "domains")

  @Volatile
  private var constructorRef: Constructor<CommunicationDomainsData>? = null

  override fun fromJson(reader: JsonReader): CommunicationDomainsData {
    // All bits start set. Bit 0 is cleared when domains is read and bit 1 when rootDomains is
    // read; a repeated key simply overwrites the earlier list.
    var mask0 = -1
    var domains: List<String>? = null
    var rootDomains: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws an exception instead of being replaced by the default.
          domains = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("domains",
              "domains", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          rootDomains = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rootDomains",
              "rootDomains", reader)
          mask0 = mask0 and 2.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xFFFFFFFC means both low bits were cleared, so every field arrived and the plain
    // constructor can be called.
    if (mask0 == 0xFFFFFFFC.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return CommunicationDomainsData(
          domains!!,
          rootDomains!!
      )
    } else {
      // Example: if only domains is present, the mask is 0xFFFFFFFE. The default-aware constructor
      // receives that mask and fills rootDomains with its empty-list default. The reflective
      // lookup is cached after its first use.
      val localConstructor = this.constructorRef ?:
          CommunicationDomainsData::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          domains,
          rootDomains,
          mask0,
          /* DefaultConstructorMarker */null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: CommunicationDomainsData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("domains")
    listOfStringAdapter.toJson(writer, value.domains)
    writer.name("rootDomains")
    listOfStringAdapter.toJson(writer, value.rootDomains)
    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("CommunicationDomainsData").append(')')
  }
}
