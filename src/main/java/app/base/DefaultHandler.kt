/*
 * A ClientProvider with no members that ignores its application.
 */
package app.base

import android.app.Application

class DefaultHandler(@Suppress("UNUSED_PARAMETER") application: Application) : ClientProvider {
}
