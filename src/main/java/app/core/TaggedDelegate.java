/*
 * One adapter class answers many callback interfaces by casting its stored target to whatever type
 * each method needs, and kind picks the branch where one method serves several targets. Callers
 * must pair each method with a matching target: a delegate built around a referrer client fails
 * with a cast error in any method that expects another type. Kind 13 menu calls expect an
 * ActionMenuView. The methods cover menu and toolbar events, SDK snapshots built from core state,
 * per-namespace feature maps and session fan-out. They also cover message and error reporting,
 * install-referrer persistence, text-input updates, log-level routing, and a stored pending URI
 * with its timestamp.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.internal.measurement.F1_2;

import analytics.MeasurementSdk;
import clock.TimeSource;
import collections.EmptyMapHolder;
import collections.MapCopies;
import common.AutofillInfo;
import compat.ActivityDelegate;
import component.ServiceComponent;
import consent.ConsentState;
import coreview.MenuProviderEntry;
import coreview.ToolbarItemListener;
import device.DeviceInfoSource;
import events.EventsLogger;
import feature.ContextProvider;
import feature.CoreState;
import feature.FeatureScope;
import host.HostView;
import input.InputTarget;
import io.flutter.plugin.editing.e_2;
import io.flutter.plugin.editing.h_2;
import listen.EventSource;
import listen.SourceEvent;
import logging.LogTarget;
import measurement.ConfigFlag;
import measurement.ConfigFlags;
import measurement.ConsentCodes;
import measurement.ConsentValue;
import measurement.ConsoleLogAdapter;
import measurement.ErrorEventListener;
import measurement.EventLogger;
import measurement.FetchCallback;
import measurement.FetchHandler;
import measurement.LogChannel;
import measurement.MeasurementService;
import measurement.PersistedConfig;
import measurement.TaskScheduler;
import menu.MenuItemCallback;
import menu.MenuModel;
import menu.MenuPresenterCallback;
import referrer.ReferrerClient;
import rum.ErrorEvent;
import rum.MessageEvent;
import runtime.NullChecks;
import sdk.SdkContext;
import sdkcore.FeatureSdkCore;
import session.SessionListener;
import shield.CrashGuard;
import site.SiteRegion;
import snapshot.DeviceDetails;
import snapshot.DeviceKind;
import snapshot.NetworkState;
import snapshot.ProcessState;
import snapshot.SdkSnapshot;
import snapshot.SnapshotTime;
import snapshot.UserDetails;
import supply.ValueSupplier;
import text.StringChecks;
import textinput.EditState;
import textinput.InputConfig;

import j$.util.concurrent.ConcurrentHashMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public final class TaggedDelegate implements MenuPresenterCallback, FetchCallback, ErrorEventListener, SessionListener, MenuItemCallback, ContextProvider, ValueSupplier, EventSource {

    public final int kind;
    public final Object target;

    public TaggedDelegate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public static TaggedDelegate fromSymbol(final String value) {

        ConsentValue symbol = ConsentValue.UNINITIALIZED;

        // Only a string of exactly one character is decoded. Null, "" or "ab" all leave the symbol
        // UNINITIALIZED, and the result always has kind 6.
        if (!TextUtils.isEmpty(value) && value.length() <= 1) {
            symbol = ConsentCodes.fromCode(value.charAt(0));
        }

        return new TaggedDelegate(6, symbol);
    }

    public TaggedDelegate() {
        // Kind 1 wraps a fresh concurrent map, so reads through get() see a map that is safe for
        // concurrent writers.
        this(1, new ConcurrentHashMap<String, Object>());
    }

    public TaggedDelegate(final String query) {
        this.kind = 19;
        // The null check runs before target is assigned, so getText() on a kind 19 delegate can
        // only return a non-null query.
        NullChecks.checkNotNull(query, "query");
        this.target = query;
    }

    public TaggedDelegate(final ReferrerClient referrerClient, final MeasurementSdk appMeasurementSdk) {
        // Kind 0 with the referrer client as target, which is the pairing handleReferrer casts
        // back to; the measurement SDK argument is not stored.
        this(0, referrerClient);
    }

    @Override
    public void onMenuClosed(final MenuModel menu, final boolean allMenusAreClosing) {
        final ActivityDelegate toolbarCallback = (ActivityDelegate) target;
        toolbarCallback.closeMenu(menu);
    }

    @Override
    public SdkSnapshot buildSnapshot() {
        final CoreState extractor = (CoreState) target;

        SiteRegion site = extractor.site;
        String clientToken = extractor.clientToken;
        String serviceName = extractor.serviceName;
        String env = extractor.env;
        String version = extractor.versionProvider.getVersion();
        String variant = extractor.variant;
        String sdkVersion = extractor.sdkVersion;
        String sourceName = extractor.sourceName;
        TimeSource timeSource = extractor.timeProvider;
        long deviceTime = timeSource.getDeviceTime();
        long serverTime = timeSource.getServerTime();
        // The offset is server minus device time. For example, device 1000 ms and server 1250 ms
        // give 250 ms, passed both as 250,000,000 ns and as the raw 250.
        long offset = serverTime - deviceTime;

        SnapshotTime time = new SnapshotTime(TimeUnit.MILLISECONDS.toNanos(deviceTime), TimeUnit.MILLISECONDS.toNanos(serverTime), TimeUnit.MILLISECONDS.toNanos(offset), offset);

        ProcessState process = new ProcessState(extractor.isMainProcess);

        NetworkState network = extractor.networkInfoProvider.getLatestNetworkInfo();

        DeviceDetails androidInfo = null;
        // A missing device-info provider does not yield a snapshot without device details: it is
        // reported as uninitialized and then a null is thrown.
        if (extractor.androidInfoProvider != null) {

            DeviceInfoSource androidInfoProvider = extractor.androidInfoProvider;

            String deviceName = androidInfoProvider.getDeviceName();
            String deviceBrand = androidInfoProvider.getDeviceBrand();
            DeviceKind deviceType = androidInfoProvider.getDeviceType();
            String deviceModel = androidInfoProvider.getDeviceModel();
            String deviceBuildId = androidInfoProvider.getDeviceBuildId();
            String osName = androidInfoProvider.getOsName();
            String osVersion = androidInfoProvider.getOsVersion();
            String osMajorVersion = androidInfoProvider.getOsMajorVersion();
            String architecture = androidInfoProvider.getArchitecture();
            Integer numberOfDisplays = androidInfoProvider.getNumberOfDisplays();

            androidInfo = new DeviceDetails(deviceName, deviceBrand, deviceModel, deviceType, deviceBuildId, osName, osMajorVersion, osVersion, architecture, numberOfDisplays);
        } else {
            NullChecks.throwUninitialized("androidInfoProvider");
            throw null;
        }

        UserDetails user = extractor.userInfoProvider.getUserInfo();
        ConsentState consent = extractor.trackingConsentProvider.getConsent();
        String appBuildId = extractor.appBuildId;

        // A LinkedHashMap keeps the source iteration order, and each namespace value is run
        // through MapCopies.toMap before it goes into the snapshot.
        Map featuresContext = new LinkedHashMap<>();
        for (Object item : extractor.featuresContext.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            featuresContext.put((String) entry.getKey(), MapCopies.toMap((Map) entry.getValue()));
        }

        return new SdkSnapshot(site, clientToken, serviceName, env, version, variant, sourceName, sdkVersion, time, process, network, androidInfo, user, consent, appBuildId, featuresContext);
    }

    @Override
    public void onMenuUpdate(final MenuModel menu) {
        switch (kind) {

            // Kind 13 forwards the update to the TaggedDelegate held in the view's J field, and
            // does nothing when none is set.
            case 13: {
                final ActionMenuView view = (ActionMenuView) target;
                final TaggedDelegate delegate = view.J;
                if (delegate != null) {
                    delegate.onMenuUpdate(menu);
                }
                break;
            }

            default: {
                final Toolbar toolbar = (Toolbar) target;
                final widget.OverflowPresenter presenter = toolbar.p.I;
                // Providers are only asked to prepare their menus when there is no overflow
                // presenter or its overflow menu is closed. The copy-on-write list lets providers
                // change while it is iterated.
                if (presenter == null || !presenter.isOverflowMenuShowing()) {
                    for (final MenuProviderEntry listener : (CopyOnWriteArrayList<MenuProviderEntry>) toolbar.V.entries) {
                        listener.provider.prepareMenu();
                    }
                }
            }
        }
    }

    @Override
    public Map getEntries(final String namespace) {
        Map entries = (Map) ((CoreState) target).featuresContext.get(namespace);
        // A namespace with no entry yields the shared empty map instead of null, so callers can
        // iterate without a null check.
        return entries == null ? EmptyMapHolder.EMPTY : entries;
    }

    /**
     * Forwards the session change to the first two listeners.
     */
    @Override
    public void onSessionChanged(String sessionId, boolean nextSessionRotate) {
        NullChecks.checkNotNull(sessionId, "sessionId");
        // The target must be a SessionListener array of length two or more; a shorter array throws
        // ArrayIndexOutOfBoundsException after the first listeners have already been called.
        SessionListener[] listeners = (SessionListener[]) target;
        for (int i = 0; i < 2; i++) {
            listeners[i].onSessionChanged(sessionId, nextSessionRotate);
        }
    }

    @Override
    public boolean onMenuItemSelected(final MenuModel menu, final MenuItem item) {

        switch (kind) {
            case 13: {
                final ActionMenuView view = (ActionMenuView) target;
                final widget.ItemClickListener clickListener = view.O;

                if (clickListener != null) {
                    // The click listener must be a ToolbarItemListener, or the cast throws. The
                    // loop stops at the first provider that handles the selection and reports
                    // true.
                    final Toolbar toolbar = (Toolbar) ((ToolbarItemListener) clickListener).toolbar;

                    for (MenuProviderEntry listener : (CopyOnWriteArrayList<MenuProviderEntry>) toolbar.V.entries) {
                        if (listener.provider.selectMenuItem()) {
                            return true;
                        }
                    }
                    break;
                }

                break;
            }

            // Any kind other than 13 reports the item as not handled.
            default: {
                final Toolbar toolbar = (Toolbar) this.target;
                break;
            }
        }

        return false;
    }

    @Override
    public void putEntries(final String namespace, final HashMap entries) {
        ((CoreState) target).featuresContext.put(namespace, entries);
    }

    @Override
    public Object get() {
        return target;
    }

    public void reportMessage(String message) {
        NullChecks.checkNotNull(message, "message");
        MessageEvent logMessage = new MessageEvent(message, null);
        FeatureScope rumLogger = getRumLogger();
        // With no core or no feature registered under "rum", the message is dropped silently.
        if (rumLogger != null) {
            rumLogger.sendEvent(logMessage);
        }
    }

    public void reportError(String message, Throwable throwable) {
        NullChecks.checkNotNull(message, "message");
        ErrorEvent logError = new ErrorEvent(message, null, throwable, null, null, 26);
        FeatureScope rumLogger = getRumLogger();
        // Same rule as reportMessage: the error is only sent when a "rum" feature is found.
        if (rumLogger != null) {
            rumLogger.sendEvent(logError);
        }
    }

    @Override
    public void onFetchFailed(String key, int status, IOException error, byte[] body, Map headers) {
        ((FetchHandler) this.target).handleFetchResult(key, status, error, body, headers);
    }

    @Override
    public void onEventIgnored(SourceEvent event) {
    }

    @Override
    public String getText() {
        // Pairs with the query constructor; any other kind whose target is not a String throws
        // ClassCastException.
        return (String) target;
    }

    @Override
    public void logErrorEvent(String origin, String name, Bundle bundle) {
        boolean empty = TextUtils.isEmpty(origin);
        EventLogger eventLogger = (EventLogger) target;
        // Only a null or empty origin is accepted; any named origin throws before anything is
        // logged.
        if (!empty) {
            eventLogger.getClass();
            throw new IllegalStateException("Unexpected call on client side");
        }
        ((MeasurementService) eventLogger.service).clock.getClass();
        eventLogger.logEventInternal("auto", "_err", bundle, true, true, System.currentTimeMillis());
    }

    @Override
    public boolean openMenu(final MenuModel menu) {

        final ActivityDelegate toolbarCallback = (ActivityDelegate) target;
        final Window.Callback callback = toolbarCallback.window.getCallback();

        if (callback != null) {
            // Returns true whether or not the window has a callback to notify.
            callback.onMenuOpened(108, menu);
        }

        return true;
    }

    public FeatureScope getRumLogger() {
        FeatureSdkCore core = (FeatureSdkCore) target;
        // A null target yields null here instead of an exception, so both report methods skip
        // sending.
        FeatureSdkCore featureCore = core instanceof FeatureSdkCore ? core : null;
        return featureCore != null ? featureCore.getFeature("rum") : null;
    }

    public void handleReferrer(int responseCode) {
        // A delegate already flagged by CrashGuard does nothing, and any throwable below is handed
        // back to CrashGuard instead of propagating.
        if (CrashGuard.isObjectCrashing(this)) {
            return;
        }

        ReferrerClient referrerClient = (ReferrerClient) target;

        try {
            // Code 0 reads the referrer and code 2 only marks it as updated; any other code stores
            // nothing but still ends the connection.
            if (responseCode == 0) {

                ReferrerDetails referrerDetails = null;

                try {
                    referrerDetails = referrerClient.getInstallReferrer();
                } catch (RemoteException e) {
                    // A RemoteException ends the connection and returns early, so the updated flag
                    // is not set and another attempt can read the referrer.
                    try {
                        referrerClient.endConnection();
                    } catch (final Exception ignored) {
                    }
                    return;
                }
                String referrerUrl = referrerDetails.a.getString("install_referrer");

                // The referrer is kept only when it contains one of the two marker substrings. A
                // null or non-matching referrer skips this block but still sets the updated flag
                // below.
                if (referrerUrl != null
                        && (StringChecks.contains(referrerUrl, "fb") || StringChecks.contains(referrerUrl, "facebook"))) {
                    // Touches the events logger's key before the referrer is stored.
                    final String installReferrerPrefsKey = EventsLogger.installReferrerKey;
                    Context context = SdkContext.getApplicationContext();
                    SharedPreferences sharedPreferences =
                            context.getSharedPreferences(
                                    "com.facebook.sdk.appEventPreferences",
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("install_referrer", referrerUrl)
                            .apply();
                }
                final String isReferrerUpdatedKey = "is_referrer_updated";
                Context context = SdkContext.getApplicationContext();
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences(
                                "com.facebook.sdk.appEventPreferences",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // apply() writes asynchronously, so the flag may not be on disk yet when this
                // method returns.
                editor.putBoolean(isReferrerUpdatedKey, true)
                        .apply();
            } else if (responseCode == 2) {

                final String isReferrerUpdatedKey = "is_referrer_updated";
                Context context = SdkContext.getApplicationContext();
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences(
                                "com.facebook.sdk.appEventPreferences",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(isReferrerUpdatedKey, true)
                        .apply();
            }

            try {
                // Reached on both the 0 and 2 paths and for unhandled codes, so the client is
                // released in every path except the RemoteException return, which releases it
                // itself.
                referrerClient.endConnection();
            } catch (final Exception e) {
                // Closing the connection is best effort.
            }
        } catch (final Throwable t) {
            CrashGuard.handleThrowable(t, this);
        }
    }

    public void configure(
            final int autofillId,
            final InputConfig configuration) {
        final h_2 plugin = (h_2) target;

        // d() runs before any field changes; the old h then receives the plugin through e before h
        // is replaced, and the new h receives it through a at the end.
        plugin.d();

        plugin.f = configuration;
        plugin.e = new InputTarget(2, autofillId, 2);

        plugin.h.e(plugin);

        AutofillInfo fields = configuration.autofill;
        // Without autofill info the new e_2 starts from a null edit state.
        EditState newInput = (fields != null ? (EditState) fields.editState : null);

        plugin.h = new e_2(newInput, plugin.a);
        plugin.e(configuration);
        // Setting i here makes the next updateEditingValue call restartInput and then clear i.
        plugin.i = true;

        if (plugin.e.type == 3) {
            plugin.o = false;
        }

        // The composing rectangle is cleared until updateComposingRect sets it again.
        plugin.l = null;

        plugin.h.a(plugin);
    }

    public void updateComposingRect(
            final double x,
            final double y,
            final double[] transform) {
        final h_2 plugin = (h_2) target;

        double[] points = new double[4];
        // The flag is true only when entries 3 and 7 are zero and entry 15 is one; the array needs
        // at least 16 entries.
        boolean invertible = transform[3] == 0 && transform[7] == 0 && transform[15] == 1;
        // Both slots for each axis start at the transformed origin, entries 12 and 13 divided by
        // entry 15. F1_2 then receives the other three corners of the 0..x by 0..y box.
        points[0] = points[1] = transform[12] / transform[15];
        points[2] = points[3] = transform[13] / transform[15];
        F1_2 rect = new F1_2(invertible, transform, points);

        rect.a(x, 0);
        rect.a(x, y);
        rect.a(0, y);

        // Points are scaled by display density. Left and top are truncated and right and bottom
        // rounded up, so density 2.0 with points 10.3, 20.2, 5.0, 8.6 gives Rect(20, 10, 41, 18).
        double scale = plugin.a.getContext().getResources().getDisplayMetrics().density;
        plugin.l = new Rect(
                (int) (points[0] * scale),
                (int) (points[2] * scale),
                (int) Math.ceil(points[1] * scale),
                (int) Math.ceil(points[3] * scale));
    }

    public void updateEditingValue(EditState newState) {
        final h_2 plugin = (h_2) target;
        HostView attached = plugin.a;

        // The comparison only runs when no restart is already pending and the previous state has a
        // non-empty composing region.
        if (!plugin.i) {
            EditState editValue = plugin.n;

            if ((editValue != null)
                    && (editValue.composingStart >= 0)
                    && (editValue.composingEnd > editValue.composingStart)) {

                final int oldLen = (editValue.composingEnd - editValue.composingStart);

                final int newStart = newState.composingStart;

                final int newLen = (newState.composingEnd - newState.composingStart);

                // Regions of different length always count as changed. For example, old "abc" and
                // new "abd" have equal length but differ at offset 2, so changed stays true.
                boolean changed = true;

                // If the old and new text are the same length,
                // only restart when some character differs.
                if (oldLen == newLen) {
                    int offset = 0;
                    while (true) {
                        if (offset >= oldLen) {
                            changed = false;
                            break;
                        }
                        if (editValue.text.charAt(offset + editValue.composingStart)
                                != newState.text.charAt(offset + newStart)) {
                            break;
                        }
                        offset++;
                    }
                }
                plugin.i = changed;
            }
        }

        // The new state is always stored and passed to h.f, whether or not the input restarts.
        plugin.n = newState;
        plugin.h.f(newState);

        // A pending restart, set here or by configure, triggers restartInput once and is then
        // cleared.
        if (plugin.i) {
            plugin.b.restartInput(attached);
            plugin.i = false;
        }
    }

    public void logEvent(
            final int level,
            final String name,
            final List<Object> parameters,
            final boolean monitored,
            final boolean hasEnabler) {

        final ServiceComponent delegate = (ConsoleLogAdapter) target;

        LogTarget logger;

        // level minus one picks the channel: 0 verbose, 1 an error channel, 3 debug, 4 a warning
        // channel, and anything else, including 2, info. For example, level 5 gives index 4, a
        // warning channel.
        int levelIndex = level - 1;
        if (levelIndex == 0) {
            final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
            MeasurementService.requireStarted(channel);
            logger = channel.verbose;
        } else if (levelIndex == 1) {
            // For errors and warnings, monitored wins; otherwise the absence of an enabler picks
            // the not-monitored channel, and the plain channel is used only when an enabler
            // exists.
            if (monitored) {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.errorMonitored;
            } else if (!hasEnabler) {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.errorNotMonitored;
            } else {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.error;
            }
        } else if (levelIndex == 3) {
            final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
            MeasurementService.requireStarted(channel);
            logger = channel.debug;
        } else if (levelIndex == 4) {
            if (monitored) {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.warningMonitored;
            } else if (!hasEnabler) {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.warningNotMonitored;
            } else {
                final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
                MeasurementService.requireStarted(channel);
                logger = channel.warning;
            }
        } else {
            final LogChannel channel = ((MeasurementService) delegate.service).logChannel;
            MeasurementService.requireStarted(channel);
            logger = channel.info;
        }

        // One, two or three parameters use the matching overload. Zero or more than three log only
        // the name and drop every parameter. The name goes last for one or two arguments but first
        // for three.
        int size = parameters.size();

        if (size == 1) {
            logger.logWithArg(parameters.get(0), name);
        } else if (size != 2) {
            if (size != 3) {
                logger.logMessage(name);
            } else {
                logger.logWithThreeArgs(name, parameters.get(0), parameters.get(1), parameters.get(2));
            }
        } else {
            logger.logWithTwoArgs(parameters.get(0), parameters.get(1), name);
        }
    }

    public void logAppEvent(String origin, Bundle data) {
        final MeasurementService service = (MeasurementService) target;
        final TaskScheduler scheduler = service.scheduler;
        // The scheduler must be started and the call must be on its worker thread; a restricted
        // service then returns without storing anything.
        MeasurementService.requireStarted(scheduler);
        scheduler.checkOnWorkerThread();
        if (service.isRestricted()) {
            return;
        }
        final String uriString;
        // An empty bundle yields no URI, so nothing is stored and the earlier pending URI and time
        // stay as they were.
        if (data.isEmpty()) {
            uriString = null;
        } else {
            // An empty origin falls back to "auto". For example, origin "" with bundle {a:"1"}
            // builds "auto?a=1".
            final String eventPath = origin.isEmpty() ? "auto" : origin;
            Uri.Builder builder = new Uri.Builder();
            builder.path(eventPath);
            for (String key : data.keySet()) {
                builder.appendQueryParameter(key, data.getString(key));
            }
            uriString = builder.build().toString();
        }

        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        final PersistedConfig persistedConfig = service.persistedConfig;
        MeasurementService.requireInitialized(persistedConfig);
        // The URI and its timestamp are stored as a pair; hasSessionStart and isSessionExpired
        // read only the timestamp.
        persistedConfig.pendingUri.set(uriString);
        (service.clock).getClass();

        final long currentTimeMillis = System.currentTimeMillis();
        persistedConfig.pendingUriTime.set(currentTimeMillis);
    }

    public boolean hasSessionStart() {
        final PersistedConfig persistedConfig = ((MeasurementService) target).persistedConfig;
        MeasurementService.requireInitialized(persistedConfig);
        // True once logAppEvent has stored a positive timestamp.
        return persistedConfig.pendingUriTime.get() > 0L;
    }

    public boolean isSessionExpired() {
        // Without a stored timestamp the session is never reported as expired.
        if (!hasSessionStart()) {
            return false;
        }

        final MeasurementService service = (MeasurementService) target;
        (service.clock).getClass();
        long currentTimeMillis = System.currentTimeMillis();
        final PersistedConfig persistedConfig = service.persistedConfig;
        MeasurementService.requireInitialized(persistedConfig);
        long elapsed = currentTimeMillis - persistedConfig.pendingUriTime.get();
        ConfigFlag flag = ConfigFlags.pendingUriTtl;
        // Expired only when the elapsed time is strictly greater than the configured
        // pendingUriTtl. Stored 1000, now 5000 and a TTL of 3000 give 4000 > 3000, so the result
        // is true; an elapsed time equal to the TTL is not expired.
        return elapsed > service.config.getLong(null, flag);
    }
}
