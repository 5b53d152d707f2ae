/*
 * Exposes one static check() method whose body does nothing.
 */
package com.zalnovo.sparc.imsbyod.service.base;

public class SSLUtil {

    public static void check() {
    }

}
