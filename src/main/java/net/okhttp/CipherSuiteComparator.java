package net.okhttp;

import java.util.Comparator;
public final class CipherSuiteComparator implements Comparator {
    public static final CipherSuiteComparator CIPHER_SUITE_ORDER = new CipherSuiteComparator(0);
    public static final CipherSuiteComparator NATURAL_ORDER = new CipherSuiteComparator(1);
    public final int kind;

    public CipherSuiteComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        String left;
        String right;
        // Both arguments must be Strings, or the casts throw ClassCastException. Kind 0 orders
        // cipher suite names past their "TLS_" or "SSL_" prefix, and every other kind uses plain
        // String order.
        switch(this.kind) {
            case 0:
                left = (String)first;
                right = (String)second;
                for (int i = 4, limit = Math.min(left.length(), right.length()); i < limit; i++) {
                    char a = left.charAt(i);
                    char b = right.charAt(i);
                    if (a != b) {
                        return a < b ? -1 : 1;
                    }
                }
                return Integer.compare(left.length(), right.length());
            default:
                left = (String)first;
                right = (String)second;
                return left.compareTo(right);
        }
    }
}
