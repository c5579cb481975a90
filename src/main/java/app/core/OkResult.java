/*
 * A successful result that carries one value, which may be null. Two results are equal when their
 * values compare equal through Checks.areEqual.
 */
package app.core;

import com.google.android.gms.internal.measurement.y1_2;

import runtime.Checks;

public final class OkResult extends y1_2 {
    public final Object value;

    public OkResult(Object value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OkResult)) {
            return false;
        }
        OkResult okResult = (OkResult) obj;
        return Checks.areEqual(this.value, okResult.value);
    }

    @Override
    public final int hashCode() {
        // A null value hashes to 0 instead of throwing, which keeps null results usable as keys.
        if (this.value == null) {
            return 0;
        }
        return this.value.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(value=" + this.value + ")";
    }
}
