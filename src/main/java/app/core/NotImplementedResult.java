/*
 * A result marker with no fields for a call that was not implemented. Every instance equals every
 * other and they share one fixed hash code, so any two markers match.
 */
package app.core;

import com.google.android.gms.internal.measurement.y1_2;

public final class NotImplementedResult extends y1_2 {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NotImplementedResult)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 563916533;
    }

    @Override
    public final String toString() {
        return "ReturnedNotImplemented(reason=Not Implemented)";
    }
}
