/*
 * Builds a proj4j coordinate reference system from a stored name and parameters when apply is
 * called, ignoring the query passed in.
 */
package crs.cache;

import java.util.function.Function;

import org.locationtech.proj4j.CRSFactory;

public final class CrsCacheFunction implements Function {
    public final int kind;
    public final String baseName;
    public final Object argument;

    public CrsCacheFunction(final String baseName, final String argument) {
        this.kind = 1;
        this.baseName = baseName;
        this.argument = argument;
    }

    public CrsCacheFunction(final String baseName, final String[] argument) {
        this.kind = 0;
        this.baseName = baseName;
        this.argument = argument;
    }

    @Override
    public final Object apply(final Object query) {
        // Kind 0 comes only from the String[] constructor and kind 1 only from the String one, so
        // each cast matches the stored argument; a new CRSFactory is made on every call.
        switch(this.kind) {
            case 0:
                return new CRSFactory().createFromParameters(this.baseName, (String[])this.argument);
            default:
                return new CRSFactory().createFromParameters(this.baseName, (String)this.argument);
        }
    }
}
