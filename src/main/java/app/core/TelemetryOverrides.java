/*
 * A mutable holder of telemetry override settings: seven boolean switches plus a version string.
 * They are all public and never initialized, so they start false and null. Equality, hashing and
 * the text form all cover the same eight fields, which keeps the hash codes of equal objects
 * equal. Changing a field after the object is placed in a hash-based collection changes its hash
 * code.
 */
package app.core;

import runtime.Checks;

public final class TelemetryOverrides {
    public String dartVersion;
    public boolean trackViewsManually;
    public boolean trackInteractions;
    public boolean trackErrors;
    public boolean trackNetworkRequests;
    public boolean trackNativeViews;
    public boolean trackCrossPlatformLongTasks;
    public boolean trackFlutterPerformance;

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TelemetryOverrides)) {
            return false;
        }
        TelemetryOverrides telemetryOverrides = (TelemetryOverrides) obj;
        // The flags are compared first, and the string reaches Checks.areEqual only when all seven
        // match.
        return this.trackViewsManually == telemetryOverrides.trackViewsManually && this.trackInteractions == telemetryOverrides.trackInteractions && this.trackErrors == telemetryOverrides.trackErrors && this.trackNetworkRequests == telemetryOverrides.trackNetworkRequests && this.trackNativeViews == telemetryOverrides.trackNativeViews && this.trackCrossPlatformLongTasks == telemetryOverrides.trackCrossPlatformLongTasks && this.trackFlutterPerformance == telemetryOverrides.trackFlutterPerformance && Checks.areEqual(this.dartVersion, telemetryOverrides.dartVersion);
    }

    @Override
    public final int hashCode() {
        // True counts as 1231 and false as 1237, the values Boolean.hashCode uses, and each step
        // multiplies by 31. For example, two false flags give 1237*31+1237 = 39584.
        int result = (((((((this.trackViewsManually ? 1231 : 1237) * 31 + (this.trackInteractions ? 1231 : 1237)) * 31
                + (this.trackErrors ? 1231 : 1237)) * 31 + (this.trackNetworkRequests ? 1231 : 1237)) * 31
                + (this.trackNativeViews ? 1231 : 1237)) * 31 + (this.trackCrossPlatformLongTasks ? 1231 : 1237)) * 31
                + (this.trackFlutterPerformance ? 1231 : 1237)) * 31;
        return result + (this.dartVersion == null ? 0 : this.dartVersion.hashCode());
    }

    @Override
    public final String toString() {
        return "ConfigurationTelemetryOverrides(trackViewsManually=" + this.trackViewsManually + ", trackInteractions=" + this.trackInteractions + ", trackErrors=" + this.trackErrors + ", trackNetworkRequests=" + this.trackNetworkRequests + ", trackNativeViews=" + this.trackNativeViews + ", trackCrossPlatformLongTasks=" + this.trackCrossPlatformLongTasks + ", trackFlutterPerformance=" + this.trackFlutterPerformance + ", dartVersion=" + this.dartVersion + ")";
    }
}
