/*
 * Holds one shared Gson instance and reflected Type constants for generic targets that plain class
 * literals cannot express. Each anonymous TypeToken subclass captures the full generic type, such
 * as a ResultObj with its payload type, for callers to pass to Gson when decoding. Decoding into
 * Map<String, Any?> goes through MapTypeAdapter, which in turn calls back into this gson for
 * values it cannot write itself.
 */
package com.fenrilor.athana.core.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.fenrilor.athana.core.data.remote.dto.PlatformOrder
import com.fenrilor.athana.core.data.remote.dto.PlatformRegistryResult
import com.fenrilor.athana.core.data.remote.dto.ResultObj
import com.fenrilor.athana.core.data.remote.dto.TriAccountBindMap

import java.lang.reflect.Type

object JsonUtils {

    @JvmStatic
    val anyMapType: Type = object : TypeToken<Map<String, Any?>>() {}.type

    @JvmStatic
    val unitResultType: Type = object : TypeToken<ResultObj<Unit?>>() {}.type

    @JvmStatic
    val triAccountBindMapResultType: Type = object : TypeToken<ResultObj<TriAccountBindMap>>() {}.type

    @JvmStatic
    val platformRegistryResultType: Type = object : TypeToken<ResultObj<PlatformRegistryResult>?>() {}.type

    @JvmStatic
    val platformOrderResultType: Type = object : TypeToken<ResultObj<PlatformOrder>?>() {}.type

    /**
     * Declared after anyMapType because object initializers run top to bottom, so registering
     * earlier would pass a null type.
     */
    @JvmStatic
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(anyMapType, MapTypeAdapter())
        .create()

    @JvmStatic
    fun toJson(data: Any): String {
        return gson.toJson(data)
    }

}
