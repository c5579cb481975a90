/*
 * Value object holding one reason string; equals, hashCode and toString all depend only on that
 * string.
 */
package app.core;

import com.google.android.gms.internal.measurement.y1_2;

public final class ErrorReason extends y1_2 {
    public final String reason;

    public ErrorReason(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorReason)) {
            return false;
        }
        ErrorReason errorReason = (ErrorReason) obj;
        // Two instances are equal exactly when their reason strings are equal, which keeps equals
        // consistent with hashCode.
        if (!this.reason.equals(errorReason.reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // For reason "timeout" this yields Error(reason=timeout).
        sb.append("Error(reason=");
        sb.append(this.reason);
        sb.append(")");
        return sb.toString();
    }
}
