/*
 * Resolves a host name to all of its addresses through InetAddress, turning a null host or a
 * NullPointerException from the lookup into an UnknownHostException; lookup simply delegates to
 * resolve.
 */
package net.okhttp;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import app.db.DbFileNamer;

public final class SystemDns {
    public static List resolve(String host) {
        try {
            if (host == null) {
                throw new UnknownHostException("hostname == null");
            }
            try {
                return Arrays.asList(InetAddress.getAllByName(host));
            } catch (NullPointerException e) {
                UnknownHostException unknownHost = new UnknownHostException(DbFileNamer.concat("Broken system behaviour for dns lookup of ",
                        host));
                unknownHost.initCause(e);
                throw unknownHost;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the checked exception from a method that declares none; it
            // always throws, so its return value is never used.
            throw sneakyThrow(thrown);
        }
    }

    public static List lookup(String host) {
        return resolve(host);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
