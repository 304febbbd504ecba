/*
 * Persists one auth token in private SharedPreferences behind save, load, clear and a token
 * property. A single process-wide instance is created lazily on the application context. Empty
 * strings count as absent: isLoggedIn and the token getter treat "" like null, and setting the
 * property to null or "" removes the key.
 */
package com.valmedex.app.session

import android.content.Context
import android.content.SharedPreferences

class TokenStore private constructor(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * apply writes to disk asynchronously, but load sees the new value at once.
     */
    fun save(token: String) = prefs.edit().putString(TOKEN_KEY, token).apply()
    fun load(): String? = prefs.getString(TOKEN_KEY, null)
    fun clear() = prefs.edit().remove(TOKEN_KEY).apply()
    fun isLoggedIn(): Boolean = !load().isNullOrEmpty()

    var token: String?
        get() = load()?.takeIf { it.isNotEmpty() }
        set(value) {
            if (value.isNullOrEmpty()) clear() else save(value)
        }

    companion object {
        private const val PREFS_NAME = "valmedex_prefs"
        private const val TOKEN_KEY = "valmedex_auth_token"

        @Volatile
        private var instance: TokenStore? = null

        fun getInstance(context: Context): TokenStore {
            return instance ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two instances.
                instance ?: TokenStore(context.applicationContext).also { instance = it }
            }
        }
    }
}
