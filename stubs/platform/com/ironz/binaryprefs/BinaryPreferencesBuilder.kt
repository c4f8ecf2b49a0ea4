/*
 * Stand-in for the binaryprefs library (com.ironz.binaryprefs), which is not served: each store is
 * the platform's SharedPreferences of that name.
 */
package com.ironz.binaryprefs

import android.content.Context
import android.content.SharedPreferences

class BinaryPreferencesBuilder(private val context: Context) {
    private var name = "default"
    private val sources = mutableListOf<SharedPreferences>()

    fun name(name: String) = apply { this.name = name }

    fun migrateFrom(source: SharedPreferences) = apply { sources += source }

    /** The store of this name, given each source's entries that it does not hold yet. */
    fun build(): SharedPreferences {
        val store = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        sources.forEach { source ->
            val editor = store.edit()
            source.all.filterKeys { !store.contains(it) }.forEach { (key, value) ->
                @Suppress("UNCHECKED_CAST")
                when (value) {
                    is String -> editor.putString(key, value)
                    is Int -> editor.putInt(key, value)
                    is Long -> editor.putLong(key, value)
                    is Float -> editor.putFloat(key, value)
                    is Boolean -> editor.putBoolean(key, value)
                    is Set<*> -> editor.putStringSet(key, value as Set<String>)
                }
            }
            editor.commit()
        }
        return store
    }
}
