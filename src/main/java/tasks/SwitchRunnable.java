package tasks;

import runtime.NullChecks;
import runtime.ValueHolder;

import appcore.AppInstance;
import appcore.AppOptions;

import sdk.SdkContext;

import checks.Checks;

import wrappers.QueryKind;
import wrappers.ReflectiveWrapper;
import wrappers.ReflectiveWrapperV2;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import channels.ChannelCodec;
import channels.ChannelMessenger;
import channels.PlatformChannel;

import sdkutil.DiagnosticLogger;
import sdkutil.SdkUtils;

import firebasecore.CorePlugin;
import firebasecore.InitResult;
import firebasecore.PluginOptions;

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import webview.ClientApi;
import webview.CompatErrorClient;
import webview.ErrorClient;
import webview.ReplyHandler;

import org.json.JSONObject;

import collections.ListFactory;
import collections.MapFactory;

import transport.PendingEvent;
import transport.TransportTarget;

import backend.Backend;

import remote.RemoteBackend;

import sync.CriticalSectionGuard;

import store.SqliteEventLog;

import scheduling.ScheduleCallback;

import vitals.FrameMetricsMessages;
import vitals.FrameMetricsMonitor;

import logapi.LogTarget;

import logutil.LogHelper;

import results.ResultRelay;

import tuples.KeyValue;

import logreg.LogRegistry;

import crashguard.CrashGuard;

import proxies.DispatchingHandler;

import reflection.ReflectionCalls;

import prediction.ClickPredictor;
import prediction.FeatureBuilder;
import prediction.PredictionHistory;

import models.ModelRunner;

import runnables.IndexedTask;

import async.CompletionSource;

import taskutil.TaskAwaiter;

import webkitcompat.CompatResourceError;

import functions.IndexedCallback;

import messaging.ApiMessageChannel;

/**
 * Each taskId casts the four arguments to the types its case expects. A taskId paired with the
 * wrong arguments fails with ClassCastException.
 */
public final class SwitchRunnable implements Runnable {
    public final int taskId;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    /**
     * Any taskId outside 0 to 10 runs the default branch.
     */
    public SwitchRunnable(Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int taskId) {
        this.taskId = taskId;

        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }


    // The task id selects which deferred action runs over the four captured arguments.
    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                BackendScheduler scheduler = (BackendScheduler)firstArg;

                TransportTarget target = (TransportTarget)secondArg;
                ScheduleCallback scheduleCallback = (ScheduleCallback)thirdArg;
                PendingEvent event = (PendingEvent)fourthArg;

                Logger logger = BackendScheduler.LOGGER;

                try {
                    // An unregistered backend is reported to the callback as
                    // IllegalArgumentException instead of being thrown.
                    Backend backend = scheduler.backendRegistry.get(target.backendName);
                    if (backend == null) {
                        String error = "Transport backend '" + target.backendName + "' is not registered";
                        logger.warning(error);
                        scheduleCallback.onSchedule(new IllegalArgumentException(error));
                    } else {
                        PendingEvent decorated = ((RemoteBackend) backend).decorate(event);
                        CriticalSectionGuard guard = scheduler.guard;
                        StoreEventTask storeTask = new StoreEventTask(scheduler, target, decorated, 0);
                        ((SqliteEventLog) guard).runCriticalSection(storeTask);
                        scheduleCallback.onSchedule(null);
                    }
                } catch (Exception e) {
                    // Any exception, including a failed cast of backend or guard, is logged and
                    // passed to the callback instead of propagating.
                    logger.warning("Error scheduling event " + e.getMessage());
                    scheduleCallback.onSchedule(e);
                }
                break;
            case 1:
                FrameMetricsMonitor monitor = (FrameMetricsMonitor)secondArg;
                NullChecks.checkParameterNotNull(monitor, "this$0");

                View view = (View)firstArg;

                Window window = (Window)thirdArg;
                Handler handler = (Handler)fourthArg;

                // Frame metrics need hardware acceleration. Without it a message is logged and no
                // listener is added.
                if (!view.isHardwareAccelerated()) {
                    LogHelper.log(monitor.internalLogger, 4, LogTarget.MAINTAINER, FrameMetricsMessages.HARDWARE_ACCELERATION_OFF, null, false, 56);
                } else if (monitor.metricsListener != null) {
                    try {
                        // An IllegalStateException from registration is logged, not rethrown.
                        window.addOnFrameMetricsAvailableListener(monitor.metricsListener, handler);
                    } catch (IllegalStateException ex) {
                        LogHelper.log(monitor.internalLogger, 5, LogTarget.MAINTAINER, FrameMetricsMessages.LISTENER_REGISTRATION_FAILED, ex, false, 48);
                    }
                }
                break;
            case 2:
                ResultRelay outerRelay = (ResultRelay)firstArg;
                // The error goes to the relay held in delegate, not to the outer relay.
                ResultRelay relay = (ResultRelay)outerRelay.delegate;

                String messageName = (String)secondArg;
                String identifier = (String)thirdArg;
                Object values = fourthArg;

                relay.error(messageName, identifier, values);
                break;
            case 3:
                PlatformChannel channel = (PlatformChannel)firstArg;

                Object eventData = secondArg;
                CountDownLatch countdown = (CountDownLatch)thirdArg;
                ValueHolder resultHolder = (ValueHolder)fourthArg;

                try {
                    KeyValue entry = new KeyValue("event", eventData);
                    // The reply relay gets the holder and the latch, so the reply can fill the
                    // holder.
                    channel.invoke("mapLogEvent", MapFactory.mapOf(entry), new ResultRelay(resultHolder, countdown));
                } catch (Exception e) {
                    ((DiagnosticLogger) LogRegistry.getInstance().logger).error("Attempting call mapLogEvent failed.", e);
                    // No reply will arrive after a failed invoke, so the count down here releases
                    // anyone waiting on the latch.
                    countdown.countDown();
                }
                break;
            case 4:
                ReflectiveWrapper wrapper = (ReflectiveWrapper)firstArg;

                Runnable callback = (Runnable)secondArg;
                QueryKind queryKind = (QueryKind)thirdArg;
                ArrayList args = (ArrayList)fourthArg;

                Object client = null;

                // While the wrapper class is marked as crashing, the query is skipped entirely.
                if (CrashGuard.isObjectCrashing(ReflectiveWrapper.class)) {
                    break;
                }
                try {
                    NullChecks.checkParameterNotNull(wrapper, "this$0");

                    Class<?> callbackClass = wrapper.listenerInterface;

                    ClassLoader callbackLoader = callbackClass.getClassLoader();
                    Class<?>[] callbackInterface = new Class<?>[]{callbackClass};

                    DispatchingHandler dispatcher = new DispatchingHandler(wrapper, callback, 1);
                    // The proxy implements the listener interface and routes its calls to the
                    // dispatcher, which holds the callback.
                    Object proxy = Proxy.newProxyInstance(callbackLoader, callbackInterface, dispatcher);

                    Object params = wrapper.paramsBuilder.build(queryKind, args);
                    Class<?> clientClass = wrapper.clientClass;
                    Method queryMethod = wrapper.queryMethod;

                    // The client is read only when this wrapper is not marked as crashing.
                    // Otherwise null is passed as the receiver.
                    if (!CrashGuard.isObjectCrashing(wrapper)) {
                        try {
                            client = wrapper.client;
                        } catch (Throwable throwable) {
                            CrashGuard.handleThrowable(throwable, wrapper);
                        }
                    }

                    // Calls queryMethod on the client with the built params and the listener
                    // proxy.
                    ReflectionCalls.invokeMethod(clientClass, queryMethod, client, params, proxy);

                    break;
                } catch (Throwable throwable) {
                    // Any throwable is handed to CrashGuard against the class instead of
                    // propagating.
                    CrashGuard.handleThrowable(throwable, ReflectiveWrapper.class);
                }
                break;
            case 5:
                ReflectiveWrapperV2 wrapperV2 = (ReflectiveWrapperV2)firstArg;

                Runnable callback2 = (Runnable)secondArg;
                QueryKind queryKind2 = (QueryKind)thirdArg;
                ArrayList args2 = (ArrayList)fourthArg;

                Object client2 = null;

                // While the wrapper class is marked as crashing, the query is skipped entirely.
                if (CrashGuard.isObjectCrashing(ReflectiveWrapperV2.class)) {
                    break;
                }

                try {
                    NullChecks.checkParameterNotNull(wrapperV2, "this$0");

                    Class<?> callbackClass2 = wrapperV2.listenerInterface;

                    try {
                        // The completion handler must be non-null before the proxy is built around
                        // it.
                        NullChecks.checkParameterNotNull(callback2, "$completionHandler");

                        ClassLoader callbackLoader2 = callbackClass2.getClassLoader();
                        Class<?>[] callbackInterface2 = new Class<?>[]{callbackClass2};

                        DispatchingHandler dispatcher2 = new DispatchingHandler(wrapperV2, new Object[]{callback2}, 2);
                        Object proxy2 = Proxy.newProxyInstance(callbackLoader2, callbackInterface2, dispatcher2);

                        Object params2 = wrapperV2.buildParams(queryKind2, args2);

                        // A null params result ends the task without calling the client.
                        if (params2 == null) {
                            break;
                        }

                        Class<?> clientClass2 = wrapperV2.clientClass;
                        Method queryMethod2 = wrapperV2.queryMethod;

                        // The client is read only when this wrapper is not marked as crashing.
                        // Otherwise null is passed as the receiver.
                        if (!CrashGuard.isObjectCrashing(wrapperV2)) {
                            try {
                                client2 = wrapperV2.client;
                            } catch (Throwable throwable) {
                                CrashGuard.handleThrowable(throwable, wrapperV2);
                            }
                        }

                        ReflectionCalls.invokeMethod(clientClass2, queryMethod2, client2, params2, proxy2);

                        return;
                    } catch (Throwable throwable) {
                        // Failures after the wrapper check end here. Failures of the wrapper check
                        // itself reach the outer catch.
                        CrashGuard.handleThrowable(throwable, ReflectiveWrapperV2.class);
                    }
                } catch (Throwable throwable) {
                    CrashGuard.handleThrowable(throwable, ReflectiveWrapperV2.class);
                }

                break;
            case 6:
                JSONObject json = (JSONObject)firstArg;

                String button = (String)secondArg;
                ClickPredictor predictor = (ClickPredictor)thirdArg;
                String log = (String)fourthArg;

                // While ClickPredictor is marked as crashing, no prediction runs.
                if (CrashGuard.isObjectCrashing(ClickPredictor.class)) {
                    break;
                }

                try {
                    NullChecks.checkParameterNotNull(button, "$buttonText");
                    NullChecks.checkParameterNotNull(predictor, "this$0");

                    // Exceptions during prediction are dropped silently. Only the null checks
                    // above and non-Exception throwables reach CrashGuard.
                    try {
                        // The app name is lowercased before it feeds both feature builders.
                        String appName = SdkUtils.getAppName(SdkContext.getApplicationContext()).toLowerCase();

                        NullChecks.checkValueNotNull(appName, "this as java.lang.String).toLowerCase()");

                        float[] features = FeatureBuilder.denseFeatures(appName, json);
                        String textFeature = FeatureBuilder.textFeature(button, predictor.screenName, appName);

                        // Null features or null predictions end the task quietly.
                        if (features != null) {
                            float[][] xArray = {features};
                            String[] arrayOfLabels1D = { textFeature };

                            String[] predictions = ModelRunner.predict(2, xArray, arrayOfLabels1D);

                            if (predictions != null) {
                                // Only the first prediction is used. It goes into the history
                                // under log even when it is "other".
                                String className = predictions[0];
                                PredictionHistory.add(log, className);
                                // An "other" prediction is recorded but not processed further.
                                if (!NullChecks.areEqual(className, "other")) {
                                    HashSet tracked = ClickPredictor.trackedIds;
                                    FeatureBuilder.processPrediction(className, button, features);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                } catch (Throwable throwable) {
                    CrashGuard.handleThrowable(throwable, ClickPredictor.class);
                }

                break;
            case 7:
                CorePlugin plugin = (CorePlugin)firstArg;

                PluginOptions options = (PluginOptions)secondArg;
                String firebaseAppName = (String)thirdArg;
                CompletionSource response = (CompletionSource)fourthArg;

                try {
                    String apiKey = options.apiKey;
                    // apiKey and appId are mandatory. An empty one ends in response.setException.
                    Checks.checkNotEmpty(apiKey, "ApiKey must be set.");

                    String appId = options.appId;
                    Checks.checkNotEmpty(appId, "ApplicationId must be set.");

                    String databaseUrl = options.databaseUrl;
                    String storageBucket = options.storageBucket;
                    String gcmSenderId = options.gcmSenderId;
                    String projectId = options.projectId;
                    String measurementId = options.measurementId;

                    AppOptions appOptions = new AppOptions(appId, apiKey, databaseUrl, measurementId, storageBucket, projectId, gcmSenderId);

                    try {
                        // Looper.prepare throws if this thread already has a looper. That is
                        // ignored, so both cases continue.
                        Looper.prepare();
                    } catch (Exception ignored) {
                    }

                    String customDomain = options.customDomain;
                    try {
                        if (customDomain != null) {
                            // The custom domain is stored under the app name before the app is
                            // initialized.
                            CorePlugin.customDomains.put(firebaseAppName, customDomain);
                        }

                        AppInstance app = AppInstance.initialize(appOptions, plugin.context, firebaseAppName);

                        CompletionSource completable = new CompletionSource();

                        // The init task runs on the cached pool. Its result comes back through
                        // completable and is forwarded to response.
                        Runnable initTask = new IndexedTask(plugin, app, completable, 9);

                        ExecutorService executor = FlutterFirebasePlugin.cachedThreadPool;
                        executor.execute(initTask);

                        InitResult initResult = (InitResult) TaskAwaiter.await(completable.task);

                        response.setResult(initResult);
                    } catch (Exception e) {
                        // Exceptions at any step end as response.setException, so the caller's
                        // completion source is still completed.
                        response.setException(e);
                    }
                } catch (Exception e) {
                    response.setException(e);
                }
                break;
            case 8:
                // The reply callback is created before any cast or check, so it exists even if
                // these fail.
                IndexedCallback callback3 = new IndexedCallback(5);

                CompatErrorClient compatClient = (CompatErrorClient)firstArg;
                ClientApi api4 = compatClient.api;

                // getClass() fails fast with NullPointerException when api or registrar is null.
                api4.getClass();

                WebView webView4 = (WebView)secondArg;
                NullChecks.checkParameterNotNull(webView4, "webViewArg");

                WebResourceRequest request4 = (WebResourceRequest)thirdArg;
                NullChecks.checkParameterNotNull(request4, "requestArg");

                CompatResourceError compatError = (CompatResourceError)fourthArg;

                ApiRegistrar registrar2 = api4.registrar;
                registrar2.getClass();

                ChannelCodec codec2 = registrar2.getCodec();
                ChannelMessenger binaryMessenger4 = (ChannelMessenger)registrar2.messenger;
                // Flutter message channels pair by name, so this must match the name used on the
                // Dart side.
                String channelName4 = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestErrorCompat";
                ApiMessageChannel channel4 = new ApiMessageChannel(binaryMessenger4, channelName4, codec2, null);

                ReplyHandler rawCallback2 = new ReplyHandler(2, callback3);

                // The argument order sent here is client, web view, request, error.
                channel4.send(ListFactory.listOf(compatClient, webView4, request4, compatError), rawCallback2);
                break;
            case 9:
                callback3 = new IndexedCallback(5);

                CompatErrorClient compatClient2 = (CompatErrorClient)firstArg;
                // This branch delegates to api.onReceivedHttpError instead of building the channel
                // here.
                compatClient2.api.onReceivedHttpError(compatClient2, (WebView)secondArg, (WebResourceRequest)thirdArg,
                        (WebResourceResponse)fourthArg, callback3);
                break;
            case 10:
                WebResourceError error = (WebResourceError)fourthArg;

                callback3 = new IndexedCallback(6);

                ErrorClient errorClient = (ErrorClient)firstArg;
                ClientApi api = errorClient.api;
                // getClass() fails fast with NullPointerException when api or registrar is null.
                api.getClass();

                WebView webView = (WebView)secondArg;
                NullChecks.checkParameterNotNull(webView, "webViewArg");

                WebResourceRequest request = (WebResourceRequest)thirdArg;
                NullChecks.checkParameterNotNull(request, "requestArg");

                // The error is cast first but null-checked only after the web view and request.
                NullChecks.checkParameterNotNull(error, "errorArg");

                ApiRegistrar registrar = api.registrar;
                registrar.getClass();

                ChannelCodec codec = registrar.getCodec();
                ChannelMessenger binaryMessenger = (ChannelMessenger)registrar.messenger;
                String channelName = "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError";
                ApiMessageChannel messageChannel = new ApiMessageChannel(binaryMessenger, channelName, codec, null);

                ReplyHandler rawCallback = new ReplyHandler(3, callback3);

                // The argument order sent here is client, web view, request, error.
                messageChannel.send(ListFactory.listOf(errorClient, webView, request, error), rawCallback);
                break;
            default:
                // Every unlisted taskId is handled as an ErrorClient HTTP error.
                callback3 = new IndexedCallback(6);

                ErrorClient errorClient2 = (ErrorClient) firstArg;
                errorClient2.api.onReceivedHttpError(errorClient2, (WebView) secondArg, (WebResourceRequest) thirdArg, (WebResourceResponse) fourthArg, callback3);
                break;
        }
    }
}
