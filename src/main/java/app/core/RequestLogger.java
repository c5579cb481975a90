/*
 * Holds a fixed log tag and an empty buffer. Both public methods validate their arguments and take
 * the shared SDK lock without recording or writing anything. The static companion and the raw
 * cache map are created when the class loads.
 */
package app.core;

import java.util.HashMap;

import runtime.NullChecks;
import sdk.SdkContext;
import support.SharedCompanion;

public final class RequestLogger {

    public static final SharedCompanion idGenerator = new SharedCompanion(13);

    public static final HashMap cache = new HashMap<>();

    public final String tag;

    public StringBuilder logBuffer;

    public RequestLogger() {
        Validator.notNullOrEmpty("Request", "tag");
        // The tag is the fixed prefix with the same literal appended, so every instance gets an
        // identical tag.
        tag = "FacebookSDK.".concat("Request");
        logBuffer = new StringBuilder();
    }

    public final void appendKeyValue(final Object value, final String key) {
        NullChecks.checkNotNull(key, "key");
        NullChecks.checkNotNull(value, "value");
        // Only takes the SDK lock; nothing is recorded.
        synchronized (SdkContext.LOCK) {
        }
    }

    public final void flush() {
        // Only takes the SDK lock; nothing is written out.
        synchronized (SdkContext.LOCK) {
        }
    }
}
