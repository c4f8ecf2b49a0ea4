/*
 * Implements SharedPreferences as a store that keeps nothing: every read returns the caller's
 * default or an empty result, and every write through the shared editor is discarded.
 */
package app.core

import android.content.SharedPreferences

class FakeSharedPreferences : SharedPreferences {

    override fun getAll() =
        emptyMap<String,Any?>()

    override fun getString(key: String, defValue: String?) =
        defValue

    override fun getStringSet(key: String, defValues: MutableSet<String>?) =
        defValues

    override fun getInt(key: String, defValue: Int) =
        defValue

    override fun getLong(key: String, defValue: Long) =
        defValue

    override fun getFloat(key: String, defValue: Float) =
        defValue

    override fun getBoolean(key: String, defValue: Boolean) =
        defValue

    override fun contains(key: String) =
        false

    override fun edit() =
        editor

    /**
     * One editor instance is returned by every edit() call; it holds no state, so sharing it
     * cannot leak values between callers.
     */
    val editor = FakeEditor()

    /**
     * Each put, remove and clear returns the same editor so chained calls still compile and run
     * while the value is dropped.
     */
    class FakeEditor : SharedPreferences.Editor {
        override fun putString(key: String, value: String?) = this

        override fun putStringSet(key: String, values: MutableSet<String>?) = this

        override fun putInt(key: String, value: Int) = this

        override fun putLong(key: String, value: Long) = this

        override fun putFloat(key: String, value: Float) = this

        override fun putBoolean(key: String, value: Boolean) = this

        override fun remove(key: String) = this

        override fun clear() = this

        // Returns false, so callers checking commit() see every write as not persisted.
        override fun commit() = false

        override fun apply() {}
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {}

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {}
}
