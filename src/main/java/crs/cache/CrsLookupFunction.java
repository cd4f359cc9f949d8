package crs.cache;

import java.io.IOException;
import java.util.function.Function;

import org.locationtech.proj4j.CRSFactory;

public final class CrsLookupFunction implements Function {
    public final int kind;
    public final Object argument;

    public CrsLookupFunction(final String argument, final int kind) {
        this.kind = kind;
        this.argument = argument;
    }

    public CrsLookupFunction(final String[] argument) {
        // The array constructor always picks the readEpsgFromParameters(String[]) path. The String constructor takes its
        // kind from the caller.
        this.kind = 2;
        this.argument = argument;
    }

    @Override
    public final Object apply(final Object query) {
        // A String argument built with kind 2 or higher reaches the array cast and throws
        // ClassCastException.
        try {
            switch(this.kind) {
                case 0:
                    return new CRSFactory().createFromName((String)this.argument);
                case 1:
                    return new CRSFactory().readEpsgFromParameters((String)this.argument);
                default:
                    return new CRSFactory().readEpsgFromParameters((String[])this.argument);
            }
        } catch (IOException e) {
            // An unreadable EPSG list gives no code.
            return null;
        }
    }
}
