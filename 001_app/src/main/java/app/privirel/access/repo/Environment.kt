/*
 * Describes the backend targets as fixed objects, deriving everything from host, port and prod.
 * The secure flag defaults to prod, and access defaults to Full in production and Demo otherwise,
 * so Dev gets plain HTTP with Demo access while DevRelease overrides only access.
 */
package app.privirel.access.repo

import app.privirel.access.app.getPortStr
import io.ktor.http.URLProtocol

sealed class Environment(
    val host: String,
    val port: Int? = null,
    val prod: Boolean = true,
    val secure: Boolean = prod,
    val access: Access = if (prod) Access.Full else Access.Demo
) {
    val proto = if (secure) URLProtocol.HTTPS else URLProtocol.HTTP
    /**
     * For Dev the scheme is "http" and the host is localhost, followed by whatever getPortStr
     * returns for 8080.
     */
    val origin = "${proto.name}://${host}${getPortStr(port)}"

    data object ProdRelease :
        Environment("backend.example") {
        override fun toString(): String = "ProdRelease"
    }

    data object ProdView :
        Environment("backend.example", access = Access.None) {
        override fun toString(): String = "ProdView"
    }

    data object Dev :
        Environment("localhost", 8080, false) {
        override fun toString(): String = "Dev"
    }

    data object DevRelease :
        Environment("localhost", 8080, false, access = Access.Full) {
        override fun toString(): String = "DevRelease"
    }
}
