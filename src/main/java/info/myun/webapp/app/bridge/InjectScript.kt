/*
 * Serializable contract whose onCreateScript returns a script as a String.
 */
package info.myun.webapp.app.bridge

import java.io.Serializable

interface InjectScript : Serializable {
    fun onCreateScript(): String
}
