package app.privirel.access.io

import java.security.SecureRandom

/**
 * getInstanceStrong may block while the platform gathers entropy.
 */
internal actual fun getSecureRandom(): SecureRandom {
    return SecureRandom.getInstanceStrong()
}
