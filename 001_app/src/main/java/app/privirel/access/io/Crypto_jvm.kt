/*
 * Supplies the strong SecureRandom instance used for salts and IVs.
 */
package app.privirel.access.io

import java.security.SecureRandom

internal fun getSecureRandom(): SecureRandom {
    return SecureRandom.getInstanceStrong()
}
