/*
 * Receives one reply from a method channel and hands it to a waiting thread. Each of the three
 * callbacks counts down the shared latch, so a caller blocked on await resumes whichever path is
 * taken. Only success stores a value and only notImplemented sets the flag, while error leaves
 * both untouched.
 */
package app.core;

import channel.MethodResult;

import runtime.Checks;
import runtime.FlagHolder;
import runtime.ValueHolder;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class MapResultCallback implements MethodResult {
    public final FlagHolder notImplementedFlag;
    public final CountDownLatch latch;
    public final ValueHolder resultHolder;

    public MapResultCallback(ValueHolder holder, CountDownLatch countDownLatch, FlagHolder flag) {
        this.resultHolder = holder;
        this.latch = countDownLatch;
        this.notImplementedFlag = flag;
    }

    @Override // channel.MethodResult
    public final void success(Object obj) {
        Map<String, Object> map;
        // A non-Map reply and a null reply are both stored as null, so the waiter cannot tell them
        // apart.
        if (obj instanceof Map) {
            map = (Map<String, Object>) obj;
        } else {
            map = null;
        }
        // The value is written before countDown, which makes it visible to the thread returning
        // from await.
        this.resultHolder.value = map;
        this.latch.countDown();
    }

    @Override // channel.MethodResult
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        Checks.checkNotNullParameter(errorCode, "errorCode");
        this.latch.countDown();
    }

    @Override // channel.MethodResult
    public final void notImplemented() {
        this.notImplementedFlag.value = true;
        this.latch.countDown();
    }
}
