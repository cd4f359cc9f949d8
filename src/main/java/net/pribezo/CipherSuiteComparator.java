package net.pribezo;

import java.util.Comparator;

import okhttp3.CipherSuite;

public final class CipherSuiteComparator extends java.lang.Object implements Comparator {
    public static final CipherSuiteComparator CIPHER_SUITE_ORDER = new CipherSuiteComparator(0);
    public static final CipherSuiteComparator NATURAL_ORDER = new CipherSuiteComparator(1);
    public final int kind;

    public CipherSuiteComparator(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        String left;
        String right;
        // Both arguments must be Strings, or the casts throw ClassCastException. Kind 0 uses
        // CipherSuite.a, and every other kind uses plain String order.
        switch(this.kind) {
            case 0:
                left = (String)first;
                right = (String)second;
                return CipherSuite.a(left, right);
            default:
                left = (String)first;
                right = (String)second;
                return left.compareTo(right);
        }
    }
}
