/*
 * The app's router: providers registered under a path, looked up through Navigator once init has
 * run. Logger.fail reports a misuse by throwing with its message.
 */
package unnamed

import android.content.Context

import java.util.concurrent.ConcurrentHashMap

class Router(val mode: Int) {
    companion object {
        @Volatile
        var hasInit = false

        @Volatile
        var instance: Router? = null

        private val providers = ConcurrentHashMap<String, Any>()

        fun init(context: Context) {
            hasInit = true
        }

        fun register(path: String, provider: Any) {
            providers[path] = provider
        }

        /** The route to a path; Navigator resolves it. */
        fun build(path: String): String = path

        internal fun provider(path: String): Any? = providers[path]
    }
}

object Navigator {
    /** Hands back the provider registered at the route, or null when there is none. */
    fun navigation(route: String, context: Context?, flags: Int): Any? = Router.provider(route)
}

object Logger {
    fun fail(message: String): Nothing = throw IllegalStateException(message)
}
