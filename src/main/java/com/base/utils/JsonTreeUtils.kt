/*
 * Wraps one shared Gson instance for converting between text, trees and objects. Every method is
 * @JvmStatic, so Java code calls them on JsonTreeUtils directly.
 */
package com.base.utils

import android.graphics.Bitmap
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Gson helpers for JSON trees: mapping a JsonObject onto a class, parsing text into a JsonObject,
 * and writing objects out as text or as a tree. Bitmaps (local images kept beside the wire fields)
 * are never read or written.
 */
object JsonTreeUtils {
    /**
     * Built once and shared by every method, so the Bitmap rule below applies to every read and
     * write made here.
     */
    private val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        // No field is dropped by its name or attributes; only the class rule below decides what is
        // skipped.
        override fun shouldSkipField(f: FieldAttributes): Boolean = false

        // True for Bitmap and any subclass. Fields of those types are left out of the JSON, and
        // they are left unset when an object is read back.
        override fun shouldSkipClass(clazz: Class<*>): Boolean = Bitmap::class.java.isAssignableFrom(clazz)
    }).create()

    @JvmStatic
    fun <T> fromJson(obj: JsonObject?, clazz: Class<T>): T = gson.fromJson(obj, clazz)

    @JvmStatic
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    @JvmStatic
    fun parseJsonObject(json: String?): JsonObject = JsonParser.parseString(json).asJsonObject

    @JvmStatic
    fun toJson(obj: Any?): String = gson.toJson(obj)

    /**
     * Returns an editable JsonElement tree, so a caller can change it before writing it out or
     * mapping it onto a class.
     */
    @JvmStatic
    fun toJsonTree(obj: Any?): JsonElement = gson.toJsonTree(obj)
}
