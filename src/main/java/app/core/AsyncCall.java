/*
 * Runs one remote call as a Runnable, typically on another thread. run sends the target name and a
 * map holding params under "event" through the channel. A MapResultCallback gets the caller's
 * result holder, latch and listener. If invoke throws, the error is logged and the latch is
 * counted down so a waiting caller is not left blocked.
 */
package app.core;

import sync.ResultHolder;

import sync.Listener;

import channel.CallChannel;

import logging.LogBridge;

import runtime.LogProvider;

import text.Strings;

import tuple.KeyValue;

import java.util.LinkedHashMap;
import java.util.concurrent.CountDownLatch;

import collect.MapUtil;

public final class AsyncCall implements Runnable {
    public final Listener listener;
    public final CountDownLatch latch;
    public final String target;
    public final LinkedHashMap params;
    public final ResultHolder result;
    public final CallChannel sender;

    public AsyncCall(CallChannel sender, String target, LinkedHashMap params, CountDownLatch latch, ResultHolder result, Listener listener) {
        this.sender = sender;
        this.target = target;
        this.params = params;
        this.latch = latch;
        this.result = result;
        this.listener = listener;
    }

    @Override public final void run() {
        try {
            // params becomes the single value under "event". The callback gets the same holder,
            // latch and listener objects the caller keeps.
            sender.invoke(
                    target,
                    MapUtil.mapOf(new KeyValue("event", params)),
                    new MapResultCallback(result, latch, listener)
            );
        }
        catch(Exception e) {
            // The log message names the target, e.g. "Attempting call sync failed." for target
            // "sync".
            LogBridge logs = LogProvider.get();
            String message = Strings.concat("Attempting call ", target, " failed.");
            ((TaggedDelegate) logs.delegate).reportError(message, e);
            // release the waiting caller since no callback will arrive
            latch.countDown();
        }
    }
}
