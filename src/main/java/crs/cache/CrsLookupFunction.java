package crs.cache;

import java.util.function.Function;

import org.locationtech.proj4j.util.CRSCache;

public final class CrsLookupFunction implements Function {
    public final int kind;
    public final Object argument;

    public CrsLookupFunction(final String argument, final int kind) {
        super();
        this.kind = kind;
        this.argument = argument;
    }

    public CrsLookupFunction(final String[] argument) {
        super();
        // The array constructor always picks the CRSCache.b path. The String constructor takes its
        // kind from the caller.
        this.kind = 2;
        this.argument = argument;
    }

    @Override
    public final Object apply(final Object query) {
        // A String argument built with kind 2 or higher reaches the array cast and throws
        // ClassCastException.
        switch(this.kind) {
            case 0:
                return CRSCache.e((String)this.argument, (String)query);
            case 1:
                return CRSCache.c((String)this.argument, (String)query);
            default:
                return CRSCache.b((String[])this.argument, (String)query);
        }
    }
}
