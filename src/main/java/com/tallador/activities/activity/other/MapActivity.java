/*
 * Shows branch locations both as map markers and as a scrollable list. The shown set is filtered
 * by three category checkboxes, by a tab that chooses between "ub" and "counter" branch types, by
 * a title search and by an open-now time check. onCreate scales the marker bitmaps, wires the
 * views and listeners, asks for the map and sends one branch request; the three category lists are
 * shared fields that refreshMarkers, drawMarkers and populateBranchList all read. Map drawing
 * waits for onMapReady. Location is fetched through a fused client callback that draws the user
 * position and then unregisters itself; without network, a retry poll runs every five seconds.
 */
package com.tallador.activities.activity.other;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import c.b.k.m;
import c.b.k.n;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.tallador.activities.R;
import com.tallador.activities.UnitelApplication;
import com.tallador.activities.widget.text.Text;

import d.app.core.listener.Retryable;
import d.app.core.model.Branch;
import d.app.core.model.BranchFeature;
import d.app.core.model.WorkingHours;
import d.app.core.network.ApiClient;
import d.app.core.network.BranchErrorListener;
import d.app.core.network.BranchResponseListener;
import d.app.core.ui.branch.BranchLoadCallback;
import d.app.core.ui.branch.SearchTextWatcher;
import d.app.core.ui.branch.SearchTouchListener;
import d.app.core.util.AmountFormatter;
import d.common.ui.helper.UiUtils;
import d.d.a.c.d.n.o.e0;
import d.d.a.c.d.n.o.i0;
import d.d.a.c.d.n.o.x;
import d.d.a.c.d.r.f_2;
import d.d.a.c.h.c_2;
import d.d.a.c.i.b_2;
import d.d.a.c.i.d_2;
import d.d.a.c.i.h.e_2;
import d.d.a.c.i.h.g_2;
import d.d.a.c.i.k;
import d.d.a.c.m.c0;
import d.d.a.c.m.h;
import d.f.a.p0;
import d.f.a.w0;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for tab selection, view clicks, map readiness, retry and
 * checkbox changes, so all of these events end in the methods below and share the fields declared
 * here.
 */
public class MapActivity extends n implements
    TabLayout.c_2, 
    View.OnClickListener, 
    d_2, 
    Retryable,
    CompoundButton.OnCheckedChangeListener,
    b_2.a_2
 {
    
    public SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady stores it; drawMarkers and the tab handler skip their map work
     * while it is null.
     */
    public b_2 googleMap;
    public FrameLayout mapContainer;
    public LinearLayout listContainer;
    public LinearLayout listInnerContainer;
    public FrameLayout basicToggle;
    public FrameLayout contractedToggle;
    public FrameLayout kioskToggle;
    public FrameLayout timeToggle;
    public CheckBox basicCheckBox;
    public CheckBox contractedCheckBox;
    public CheckBox kioskCheckBox;
    public CheckBox timeCheckBox;
    
    /**
     * Each category list is replaced with a fresh empty list before every request in onCreate and
     * retry, and stays null when onCreate finds no network. Readers tolerate null: drawMarkers and
     * populateBranchList skip a null list, and filterByCurrentTime turns null into an empty list.
     */
    public List<Branch> contractedBranches;
    public List<Branch> basicBranches;
    
    public List<Branch> kioskBranches;
    /**
     * Scaled once in onCreate. The three category bitmaps are mid_icon wide by icon high, and the
     * position bitmap is small_icon square. Green is drawn for basic, cyan for contracted and blue
     * for kiosk branches.
     */
    public Bitmap greenMarker;
    public Bitmap cyanMarker;
    public Bitmap blueMarker;
    public Bitmap positionMarker;
    
    /**
     * Starts false and is set only in onRequestPermissionsResult, so the first location enable in
     * a session always takes the permission-request path.
     */
    public boolean locationPermissionGranted;
    public d.d.a.c.h.b_2 fusedLocationClient;
    /**
     * Set by the location callback; drawMarkers redraws the position from it on every refresh, so
     * the position is still shown after later marker redraws.
     */
    public Location lastLocation;
    public LocationRequest locationRequest;
    public c_2 locationCallback;
    
    public TabLayout tabLayout;
    public FrameLayout backButton;
    public FrameLayout toggleViewButton;
    public EditText searchInput;
    public ImageView viewToggleIcon;
    
    public LinearLayout.LayoutParams mapLayoutParams;
    public LinearLayout.LayoutParams listLayoutParams;
    
    public View internetErrorView;
    public FrameLayout loaderContainer;
    public Button retryButton;
    /**
     * Assigned this activity in onCreate, so the retry poll ends in this class's retry().
     */
    public Retryable branchLoader;
    /**
     * The pending poll's handler and runnable are kept so that a new retry press, or onDestroy,
     * can remove the previous chain before it fires.
     */
    public Handler retryHandler;
    public Runnable retryRunnable;
    
    /**
     * Starts true and is flipped by the view toggle button. While it is false the branch list is
     * rebuilt on every refresh; while it is true only the markers are redrawn.
     */
    public boolean listMode = true;
    public Branch selectedBranch = null;

    /**
     * True draws only branches of type "ub" and false only those of type "counter". It changes
     * only in the tab handler, and only when the map is ready.
     */
    public boolean showBranches = true;
    
    /**
     * The center is paired with defaultZoom (14) for the first tab and the location fallbacks, and
     * with counterZoom (5) for the other tab.
     */
    public LatLng defaultCenter = new LatLng(47.9190661, 106.9184443);
    public float defaultZoom = 14;
    public float counterZoom = 5;
    
    /**
     * Toggled by the location button. It is also forced back to false when GPS is found off.
     */
    public boolean locationEnabled = false;
    public d.d.a.c.i.h.b_2 locationOverlay;
    public d.d.a.c.i.h.d_2 locationTracker;
    public FloatingActionButton locationButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the bitmaps and view references must exist before any listener or map
        // callback can call drawMarkers or populateBranchList.
        super.onCreate(savedInstanceState);
        UnitelApplication.mFirebaseAnalytics.setCurrentScreen(this, "MapActivity", null);
        this.setContentView(R.layout.activity_map);
        
        //* Get location provider
        fusedLocationClient = d.d.a.c.h.d_2.a(this);
        
        // Each marker drawable is cast to BitmapDrawable and scaled without filtering (last
        // argument false). The dimension values are float pixels truncated to int.
        Bitmap _markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_marker_green)).getBitmap();
        greenMarker = Bitmap.createScaledBitmap(_markerBitmap,
            (int)this.getResources().getDimension(R.dimen.mid_icon), 
            (int)this.getResources().getDimension(R.dimen.icon),
            false);    
        
        _markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_marker_cyan)).getBitmap();
        cyanMarker = Bitmap.createScaledBitmap(_markerBitmap,
            (int)this.getResources().getDimension(R.dimen.mid_icon), 
            (int)this.getResources().getDimension(R.dimen.icon),
            false);    
        
        _markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_marker_blue)).getBitmap();
        blueMarker = Bitmap.createScaledBitmap(_markerBitmap,
            (int)this.getResources().getDimension(R.dimen.mid_icon), 
            (int)this.getResources().getDimension(R.dimen.icon),
            false); 
        
        _markerBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_position_marker)).getBitmap();
        positionMarker = Bitmap.createScaledBitmap(_markerBitmap,
            (int)this.getResources().getDimension(R.dimen.small_icon), 
            (int)this.getResources().getDimension(R.dimen.small_icon),
            false); 
        
        //* Get View refs
        this.tabLayout = this.findViewById(R.id.map_tablayout);
        this.viewToggleIcon = this.findViewById(R.id.branch_view_icon);
        this.backButton = this.findViewById(R.id.btn_back);
        this.toggleViewButton = this.findViewById(R.id.btn_branch_toggle_view);
        this.searchInput = this.findViewById(R.id.et_branch_search);
        this.mapFragment = (SupportMapFragment) t().b(R.id.map);
        this.locationButton = this.findViewById(R.id.btn_location);
        this.mapContainer = this.findViewById(R.id.map_show_container);
        this.listInnerContainer = this.findViewById(R.id.list_inner_container);
        this.listContainer = this.findViewById(R.id.list_container);
        LinearLayout filterContainer = this.findViewById(R.id.filter_container);
        
        this.internetErrorView = this.findViewById(R.id.internet_error_view);
        // The loader and the retry button sit inside the internet error view, so they are looked
        // up from it rather than from the whole activity.
        this.loaderContainer = internetErrorView.findViewById(R.id.loader_container);
        this.retryButton = internetErrorView.findViewById(R.id.btn_retry);
            
        this.basicToggle = this.findViewById(R.id.btn_toggle_basic);
        this.contractedToggle = this.findViewById(R.id.btn_toggle_contracted);
        this.kioskToggle = this.findViewById(R.id.btn_toggle_kiosk);    
        this.timeToggle = this.findViewById(R.id.btn_toggle_time);
        this.basicCheckBox = this.findViewById(R.id.cb_basic);
        this.contractedCheckBox = this.findViewById(R.id.cb_contracted);
        this.kioskCheckBox = this.findViewById(R.id.cb_kiosk);
        this.timeCheckBox = this.findViewById(R.id.cb_time);
        
         //* Set tabs
        for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
            // For each tab, inflates view_tab_item, copies the string of tab.b into its tabTitle,
            // stores the view in tab.e and only then calls tab.c().
            TabLayout.f_2 tab = this.tabLayout.h(i);
            View tabView = LayoutInflater.from(this.getApplicationContext())
                    .inflate(R.layout.view_tab_item, null);
            Text titleV = tabView.findViewById(R.id.tabTitle);
            titleV.setText(tab.b.toString());
            tab.e = tabView;
            tab.c();
        }
        
        //* Events
        if(!this.tabLayout.F.contains(this))
            this.tabLayout.F.add(this);
        // The listener-list check just above adds this activity only once, so the tab callbacks do
        // not fire twice.
        this.tabLayout.setTabRippleColor(null);
        this.backButton.setOnClickListener(this);
        this.toggleViewButton.setOnClickListener(this);

        //* Request the map, or queue this callback until the map exists
        c.w.w0.f("getMapAsync must be called on the main thread.");
        // Both paths end in onMapReady. Nothing here waits for it, so the branch request below may
        // complete before or after the map is ready.
        SupportMapFragment.b_2 lifecycleDelegate = this.mapFragment.W;
        d.d.a.c.e.e_2 mapDelegate = lifecycleDelegate.a;
        if(mapDelegate != null)
            ((SupportMapFragment.a_2) mapDelegate).a(this);
        else
            lifecycleDelegate.h.add(this);

        this.retryButton.setOnClickListener(this);
        this.branchLoader = this;
        
        // All four checkboxes report to onCheckedChanged. The FrameLayout toggles registered below
        // only flip their checkbox, which in turn fires that listener.
        this.basicCheckBox.setOnCheckedChangeListener(this);
        this.kioskCheckBox.setOnCheckedChangeListener(this);
        this.contractedCheckBox.setOnCheckedChangeListener(this);
        this.timeCheckBox.setOnCheckedChangeListener(this);
        this.locationButton.setOnClickListener(this);
        this.basicToggle.setOnClickListener(this);    
        this.contractedToggle.setOnClickListener(this);    
        this.kioskToggle.setOnClickListener(this);    
        this.timeToggle.setOnClickListener(this);    
        
        this.searchInput.setOnTouchListener(new SearchTouchListener(this));
        this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
        
        // With no network, no request is sent and the category lists stay null until a successful
        // retry replaces them.
        if(UnitelApplication.hasNetwork(this)) {
            //* Load branches
            UnitelApplication.showProgressDialog(this);
            // Fresh lists are created before the request so that its handlers start from empty
            // categories.
            this.contractedBranches = new ArrayList<>();
            this.basicBranches = new ArrayList<>();
            this.kioskBranches = new ArrayList<>();
            final List<Branch> conBranch = new ArrayList<>();
            
            // The success and failure listeners share one BranchLoadCallback built on this
            // activity.
            BranchLoadCallback _branchCallback = new BranchLoadCallback(this);
            BranchResponseListener _successListener = new BranchResponseListener(_branchCallback);
            BranchErrorListener _failureListener = new BranchErrorListener(_branchCallback);

            // The request body carries cmd "branch". Any exception raised while building or
            // sending it is caught and dropped.
            try {
                JSONObject body = new JSONObject();
                body.put("cmd", "branch");
                ApiClient.sendRequest("https://www.mobile-operator.example/selfcare.php?url=branch", body,
                    _successListener, _failureListener);
            } catch (Exception ex) {}
        } else {
            // The error view's retry button starts the five-second network poll in onClick.
            this.internetErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMapReady(b_2 map) {
        // Stores the map and draws with whatever lists are loaded. If branches have not arrived
        // yet, the lists are empty or null and only the position, when known, is drawn.
        this.googleMap = map;
        this.refreshMarkers();
    }

    @Override
    public void l(TabLayout.f_2 tab) {
        // With no map yet, the whole selection is ignored and showBranches keeps its old value.
        // populateBranchList reads the selected tab position directly, so it still follows the new
        // tab.
        if(this.googleMap != null) {
            // A tab whose d is 0 shows "ub" branches at defaultZoom; any other tab shows "counter"
            // branches at counterZoom. The camera moves before the markers are redrawn.
            if(tab.d == 0) {
                this.showBranches = true;
                this.googleMap.c(f_2.A(this.defaultCenter, this.defaultZoom));
            } else {
                this.showBranches = false;
                this.googleMap.c(f_2.A(this.defaultCenter, this.counterZoom));
            }
            this.refreshMarkers();
        }
    }

    @Override
    public void g(TabLayout.f_2 tab) {
    }

    @Override
    public void m(TabLayout.f_2 tab) {
    }

    @Override
    public void onClick(View sender) {
        // Dispatches on the view id; ids that match no case do nothing.
        switch(sender.getId()) {
            case R.id.btn_toggle_basic:
                // Flipping always changes the state, so setChecked always fires onCheckedChanged,
                // which redraws.
                this.basicCheckBox.setChecked(!this.basicCheckBox.isChecked());
                break;
            case R.id.btn_toggle_contracted:
                this.contractedCheckBox.setChecked(!this.contractedCheckBox.isChecked());     
                break;
            case R.id.btn_toggle_kiosk:
                this.kioskCheckBox.setChecked(!this.kioskCheckBox.isChecked());     
                break;
            case R.id.btn_toggle_time:
                this.timeCheckBox.setChecked(!this.timeCheckBox.isChecked());     
                break;
            case R.id.btn_back:
                this.finish();
                break;
            case R.id.btn_branch_toggle_view:
                // Focus leaves the search field and the keyboard is hidden before the layouts are
                // swapped.
                this.searchInput.setFocusable(false);
                this.searchInput.setFocusableInTouchMode(false);
                UnitelApplication.hideKeyboard(this);
                // Both containers get height 0, so their weights decide the split. Starting from
                // listMode true, the first press gives the list weight 1 and the map weight 0,
                // shows the map icon, clears listMode and fills the list from the checked
                // categories and the current search text.
                if(!this.listMode) {
                    this.mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        0, 1.0f);
                    this.listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        0, 0f);
                    this.viewToggleIcon.setImageResource(R.drawable.ic_list);
                    this.listMode = true;
                } else {
                    this.mapLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        0, 0f);
                    this.listLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        0, 1.0f);
                    this.viewToggleIcon.setImageResource(R.drawable.ic_map_toggle);
                    this.listMode = false;
                    this.populateBranchList(
                        this.basicCheckBox.isChecked() ? this.basicBranches : null, 
                        this.contractedCheckBox.isChecked() ? this.contractedBranches : null, 
                        this.kioskCheckBox.isChecked() ? this.kioskBranches : null,
                        this.searchInput.getText().toString());
                }
                // The new params are applied to both containers only after the branch above has
                // chosen them.
                this.mapContainer.setLayoutParams(this.mapLayoutParams);
                this.listContainer.setLayoutParams(this.listLayoutParams);
                break;
            case R.id.btn_location:
                // Enabling asks for a fix. Disabling swaps the icon and calls a() on the overlay
                // and tracker when they exist. The fused callback stays registered until the first
                // fix or onPause stops it.
                this.locationEnabled = !this.locationEnabled;
                if(this.locationEnabled) {
                    this.locationButton.setImageResource(R.drawable.ic_location);
                    this.requestLocationUpdates();
                } else {
                    this.locationButton.setImageResource(R.drawable.ic_location_off);
                    if(this.locationOverlay != null)
                        this.locationOverlay.a();
                    if(this.locationTracker != null)
                        this.locationTracker.a();
                }
                break;
            case R.id.btn_retry:
                // Removing the previous runnable keeps only one poll chain running.
                if(this.retryHandler != null)
                    this.retryHandler.removeCallbacks(this.retryRunnable);
                // The loader container is made visible through UiUtils, and the handler it returns
                // carries the poll.
                Handler handler = UiUtils.setVisibilityAndGetHandler(loaderContainer, View.VISIBLE);
                this.retryHandler = handler;
                // Every 5000 ms the runnable hides the loader and then calls retry if the network
                // is back, or reposts itself on the same handler if it is not. The loader is
                // therefore hidden from the first tick even while polling goes on.
                this.retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        loaderContainer.setVisibility(View.GONE); 
                        if(UnitelApplication.hasNetwork(MapActivity.this))
                            branchLoader.retry();
                        else
                            handler.postDelayed(this, 5000);
                    }
                };
                handler.postDelayed(this.retryRunnable, 5000);
                break;
        }
    }

    @Override
    public void retry() {
        // Hides the error view, shows progress, resets the three lists and resends the same
        // request as onCreate with a new callback pair.
        this.internetErrorView.setVisibility(View.GONE);
        UnitelApplication.showProgressDialog(this);
        this.contractedBranches = new ArrayList<>();
        this.basicBranches = new ArrayList<>();
        this.kioskBranches = new ArrayList<>();
        BranchLoadCallback _branchCallback = new BranchLoadCallback(this);
        try {
            JSONObject body = new JSONObject();
            body.put("cmd", "branch");
            ApiClient.sendRequest("https://www.mobile-operator.example/selfcare.php?url=branch", body,
                new BranchResponseListener(_branchCallback), new BranchErrorListener(_branchCallback));
        } catch (Exception ex) {}
    }
    
    @Override
    public void onCheckedChanged(CompoundButton sender, boolean checked) {
        // Category boxes go through refreshMarkers. The time box builds filtered or unfiltered
        // lists from the new state and uses them for both the markers and, while listMode is
        // false, the list.
        switch(sender.getId()) {
            case R.id.cb_basic:
            case R.id.cb_contracted:
            case R.id.cb_kiosk:
                this.refreshMarkers();
                break;
            case R.id.cb_time:                    
                // checked equals timeCheckBox.isChecked() here, so drawMarkers and
                // populateBranchList apply the time filter again to lists that are already
                // filtered.
                List<Branch> _basics = checked 
                    ? this.filterByCurrentTime(this.basicBranches) 
                    : this.basicBranches;
                List<Branch> _contracted = checked 
                    ? this.filterByCurrentTime(this.contractedBranches) 
                    : this.contractedBranches;
                List<Branch> _kiosk = checked 
                    ? this.filterByCurrentTime(this.kioskBranches)
                    : this.kioskBranches;
                this.drawMarkers(
                    this.basicCheckBox.isChecked()
                        ? _basics
                        : null, 
                    this.contractedCheckBox.isChecked()
                        ? _contracted 
                        : null, 
                    this.kioskCheckBox.isChecked()
                        ? _kiosk
                        : null);
                if(!this.listMode)
                    this.populateBranchList(
                        this.basicCheckBox.isChecked() ? _basics : null, 
                        this.contractedCheckBox.isChecked() ? _contracted : null,
                        this.kioskCheckBox.isChecked() ? _kiosk : null,
                        this.searchInput.getText().toString());
                break;
        }
    }
    
    public final void refreshMarkers() {
        // An unchecked category is passed as null, and both drawMarkers and populateBranchList
        // skip it.
        this.drawMarkers(
            this.basicCheckBox.isChecked()
                ? this.basicBranches
                : null, 
            this.contractedCheckBox.isChecked() 
                ? this.contractedBranches
                : null,
            this.kioskCheckBox.isChecked() 
                ? this.kioskBranches
                : null);
        // The list is rebuilt only while listMode is false; otherwise it keeps its last contents
        // until the next toggle.
        if(!this.listMode)
            this.populateBranchList(
                this.basicCheckBox.isChecked() ? this.basicBranches : null,
                this.contractedCheckBox.isChecked() ? this.contractedBranches : null,
                this.kioskCheckBox.isChecked() ? this.kioskBranches : null,
                this.searchInput.getText().toString());
    }
    
    public final void drawMarkers(List<Branch> basicBranches, 
        List<Branch> contractedBranches, 
        List<Branch> kioskBranches) {
        // The time filter runs first when the box is checked, which also turns a null list into an
        // empty one.
        if(this.timeCheckBox.isChecked()) {
            basicBranches = this.filterByCurrentTime(basicBranches);
            contractedBranches = this.filterByCurrentTime(contractedBranches);
            kioskBranches = this.filterByCurrentTime(kioskBranches);
        }
        // Without a map nothing is drawn. Otherwise the two remote calls run first, then the
        // position, then the basic, contracted and kiosk branches in that order.
        if (this.googleMap != null) {
            // Remote calls to the map delegate (codes 14 and 30)
            try {
                d.d.a.c.g.g.a_2 delegate = this.googleMap.a;
                delegate.d(14, delegate.a());
            } catch (RemoteException e) {
                // A RemoteException is rethrown wrapped in g_2, so a failed call aborts the whole
                // redraw.
                throw new g_2(e);
            }
            try {
                d.d.a.c.g.g.a_2 delegate = this.googleMap.a;
                k listenerBinder = new k(this);
                Parcel parcel = delegate.a();
                d.d.a.c.g.g.c_2.b(parcel, listenerBinder);
                delegate.d(30, parcel);
            } catch (RemoteException e) {
                throw new g_2(e);
            }
            
            // Draw client position
            if(this.lastLocation != null) {
                // Built from lastLocation with the small position bitmap and 1.0 in o.
                e_2 options = new e_2();
                options.d(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                options.e = f_2.j(this.positionMarker);
                options.o = 1.0f;
                googleMap.a(options);
            }
            
            // **** Draw basic markers
            if(basicBranches != null) {
                // A branch is drawn only when its type matches the tab: "ub" while showBranches is
                // true, "counter" while it is false. Any other type is skipped. The contracted and
                // kiosk loops use the same rule and differ only in bitmap.
                for(int i = 0; i < basicBranches.size(); i++) {
                    Branch branch = basicBranches.get(i);
                    if(this.showBranches && branch.type.equals("ub")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.greenMarker);
                        options.o = 1.0f;
                        // The branch object itself is passed to b on the value returned for these
                        // options.
                        this.googleMap.a(options).b(branch);
                    } else if(!this.showBranches && branch.type.equals("counter")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.greenMarker);
                        options.o = 1.0f;
                        this.googleMap.a(options).b(branch);
                    }
                }
            }
            
            // **** Draw contracted markers
            if(contractedBranches != null) {
                for(int _i = 0; _i < contractedBranches.size(); _i++) {
                    Branch branch = contractedBranches.get(_i);
                    if(this.showBranches && branch.type.equals("ub")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.cyanMarker);
                        options.o = 1.0f;
                        this.googleMap.a(options).b(branch);
                    } else if(!this.showBranches && branch.type.equals("counter")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.cyanMarker);
                        options.o = 1.0f;
                        this.googleMap.a(options).b(branch);
                    }
                }
            }
            
            // **** Draw kiosk markers
            if(kioskBranches != null) {
                for(int _i = 0; _i < kioskBranches.size(); _i++) {
                    Branch branch = kioskBranches.get(_i);
                    if(this.showBranches && branch.type.equals("ub")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.blueMarker);
                        options.o = 1.0f;
                        this.googleMap.a(options).b(branch);
                    } else if(!this.showBranches && branch.type.equals("counter")) {
                        e_2 options = new e_2();
                        options.d(new LatLng(parseCoordinate(branch.latitude),
                            parseCoordinate(branch.longitude)));
                        options.e = f_2.j(this.blueMarker);
                        options.o = 1.0f;
                        this.googleMap.a(options).b(branch);
                    }
                }
            }
        }
    }
    
    /**
     * A null input throws on replaceAll. One apostrophe means degrees then decimal minutes:
     * "47'55.14" splits into 47 and 55.14, giving 47 + 55.14/60 = 47.919. Without an apostrophe
     * the cleaned string is parsed directly. Any parse failure returns NaN.
     */
    public static double parseCoordinate(String coordinates) {
        // Everything except digits, dot, apostrophe and minus is stripped, so "N 47.919" becomes
        // "47.919".
        coordinates = coordinates.replaceAll("[^0-9.'-]", "");
        String[] deg_min_sec = coordinates.split("'");
        // With more than one apostrophe, such as "47'55'08", the split has three parts and the
        // whole string goes to parseDouble, which fails and yields NaN.
        if (deg_min_sec.length==2) {
            double deg = 0.0;
            double min = 0.0;
            try {
                deg = Double.parseDouble(deg_min_sec[0]);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
            try {
                min = Double.parseDouble(deg_min_sec[1]);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
            return deg+min/60;
        }
        try {
            return Double.parseDouble(coordinates);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public final void stopLocationUpdates() {
        // Does nothing until requestLocationUpdates has created a callback. The field is not
        // cleared afterwards, so later calls repeat the unregister for the same callback.
        c_2 callback = this.locationCallback;
        if(callback != null) {
            d.d.a.c.h.b_2 client = this.fusedLocationClient;
            String simpleName = c_2.class.getSimpleName();
            c.w.w0.j(callback, "Listener must not be null");
            c.w.w0.j(simpleName, "Listener type must not be null");
            c.w.w0.g(simpleName, "Listener type must not be empty");
            // The key pairs the callback with the simple name of c_2, which is how this
            // registration is identified for removal.
            d.d.a.c.d.n.o.k listenerKey = new d.d.a.c.d.n.o.k<>(callback, simpleName);
            c.w.w0.j(listenerKey, "Listener key cannot be null.");
            d.d.a.c.d.n.o.g_2 apiManager = client.f;
            h taskSource = new h<>();
            i0 unregisterCall = new i0(listenerKey, taskSource);
            // Message 13 unregisters the listener on the API handler
            Handler apiHandler = apiManager.m;
            apiHandler.sendMessage(apiHandler.obtainMessage(13,
                new x(unregisterCall, apiManager.h.get(), client)));
            // An e0 continuation is attached to the task from taskSource, and its outcome is not
            // read here.
            c0 task = taskSource.a;
            e0 continuation = new e0();
            task.e(d.d.a.c.m.j.a, continuation);
        }
    }
    
    public final void requestLocationUpdates() {
         try {
            if(this.locationPermissionGranted) {
                // Only the GPS provider is checked. When it is off, the dialog appears and the
                // button resets, but execution continues and the request below is still
                // registered.
                LocationManager locationManager = (LocationManager) getSystemService(
                    Context.LOCATION_SERVICE);
                boolean gpsEnabled = locationManager.isProviderEnabled(
                    LocationManager.GPS_PROVIDER);
                if(!gpsEnabled) {
                    this.showLocationDisabledDialog();
                    this.locationEnabled = false;
                    this.locationButton.setImageResource(
                        R.drawable.ic_location_off);
                }
                // High accuracy with a 10000 ms interval.
                this.locationRequest = new LocationRequest();
                this.locationRequest.b = LocationRequest.PRIORITY_HIGH_ACCURACY;
                this.locationRequest.c_3 = 10000L;
                // Fastest interval follows the interval unless it was set explicitly
                if(!this.locationRequest.e)
                    this.locationRequest.d_3 = (long)(10000L / 6.0);
                
                //* Create update callback
                this.locationCallback = new c_2() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult == null) {
                            return;
                        }

                        if (locationResult.getLocations().size() > 0) {
                            lastLocation = locationResult.getLastLocation();
                            // **** Draw client position
                            e_2 options = new e_2();
                            options.d(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
                            options.e = f_2.j(positionMarker);
                            options.o = 1.0f;
                            googleMap.a(options);
                            stopLocationUpdates();
                        }
                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability locationAvailability) { 
                        
                    }
                };
    
                //* Register callback
                this.fusedLocationClient.b(this.locationRequest, this.locationCallback, Looper.getMainLooper());
            } else {
                // Without permission, the camera goes to the default center and both location
                // permissions are requested with code 100, which onRequestPermissionsResult
                // matches.
                this.googleMap.c(f_2.A(this.defaultCenter, this.defaultZoom));
                c.h.e.e_2.i(this, new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION, 
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    }, 100);
            }
        } catch(SecurityException e) {
            // If the client refuses for lack of permission, the camera falls back to the default
            // center as well.
            this.googleMap.c(f_2.A(this.defaultCenter, this.defaultZoom));
        }
    }

    public final void showLocationDisabledDialog() {
        // The message, the two button labels and their listeners are written into builder.a's
        // fields, and m is set to false before the dialog is built and shown.
        m.a_2 builder = new m.a_2(this);
        builder.a.h = "Байршил тогтоох боломжгүй байна. GPS тохиргоо асаах уу?";
        builder.a.m = false;
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The positive button opens the system location source settings; nothing here
                // re-requests location on return.
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        };
        builder.a.i = "Тийм";
        builder.a.j = positiveListener;
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        };
        builder.a.k = "Үгүй";
        builder.a.l = negativeListener;
        builder.a().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The flag is reset first, so a denial, an empty result or another request code leaves it
        // false. Only the first result is checked, which corresponds to ACCESS_FINE_LOCATION, the
        // first permission requested.
        this.locationPermissionGranted = false;
        if(requestCode == 100 && grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.locationPermissionGranted = true;
            // Updates resume only if the user still has location switched on.
            if(this.locationEnabled)
                this.requestLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the fused callback. onResume does not re-register it, so a new fix needs the
        // button path again.
        this.stopLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        UnitelApplication.hideKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending poll so it cannot call retry after the activity is gone.
        if(this.retryHandler != null)
            this.retryHandler.removeCallbacks(this.retryRunnable);
    }

      
    //* Fills the branch list for the selected tab
    public final void populateBranchList(List<Branch> basicBranches,
                                    List<Branch> contractedBranches,
                                    List<Branch> kioskBranches,
                                    String filter) {
        // All item views are rebuilt from scratch on each call, and the progress dialog shown here
        // is hidden at the end on the same thread.
        UnitelApplication.showProgressDialog(this);
        this.listInnerContainer.removeAllViews();
        
        // Merged in basic, contracted, kiosk order, so the list shows categories in that order; a
        // branch present in two lists appears twice.
        List<Branch> branches = new ArrayList<>();
        if(basicBranches != null)
            branches.addAll(basicBranches);
        if(contractedBranches != null)
            branches.addAll(contractedBranches);
        if(kioskBranches != null)
            branches.addAll(kioskBranches);
        // The same open-now filter as drawMarkers, applied to the merged list.
        if(this.timeCheckBox.isChecked())
            branches = this.filterByCurrentTime(branches);
        
        for(int _i = 0; _i < branches.size(); _i++) {
            View itemView = null;
            ImageView bgV = null;
            Text titleV = null;
            Text descriptionV = null;
            LinearLayout timetableContainer = null;
            
            // The first tab keeps "ub" branches and the others keep "counter" branches, read from
            // the selected tab rather than from showBranches.
            if(this.tabLayout.getSelectedTabPosition() == 0) {
                if(!branches.get(_i).type.equals("ub"))
                    continue;
                
                String title = branches.get(_i).title;
                String image = branches.get(_i).imageUrl;
                String description = branches.get(_i).description;
                List<WorkingHours> timetable = branches.get(_i).timetable;
                // features and timetable are read with size() and no null check, so each branch
                // reaching this point needs both lists.
                List<BranchFeature> features = branches.get(_i).features;
                // An empty filter keeps every branch; otherwise the title must contain it ignoring
                // case, so "ce" matches "Central".
                if (filter.length() != 0 && !title.toLowerCase().contains(filter.toLowerCase()))
                    continue;
                 
                itemView = this.getLayoutInflater().inflate(R.layout.view_branch_item, null);
                bgV = itemView.findViewById(R.id.image);
                titleV = itemView.findViewById(R.id.title);
                descriptionV = itemView.findViewById(R.id.description);
                timetableContainer = itemView.findViewById(R.id.timetable_container);
                ImageView iconPregnant = itemView.findViewById(R.id.iconPregnant);
                ImageView iconElder = itemView.findViewById(R.id.iconElder);
                ImageView iconHandicap = itemView.findViewById(R.id.iconHandicap);
                ImageView iconKiosk = itemView.findViewById(R.id.iconKiosk);
                
                // An icon is set only when a feature with its name is present: value "yes" picks
                // the active drawable, anything else the inactive one. Unknown names are ignored,
                // and an icon with no matching feature keeps its layout image.
                for(int a = 0; a < features.size(); a++) {
                    if(features.get(a).name.equals("pregnant_no_queue")) {
                        iconPregnant.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_pregnant_no_queue
                            : R.drawable.ic_pregnant_no_queue_inactive);
                    }
                    if(features.get(a).name.equals("elderly_no_queue")) {
                        iconElder.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_elderly_no_queue
                            : R.drawable.ic_elderly_no_queue_inactive);
                    }
                    if(features.get(a).name.equals("handicap")) {
                        iconHandicap.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_handicap_accessible
                            : R.drawable.ic_handicap_accessible_inactive);
                    }
                    if(features.get(a).name.equals("kiosk")) {
                        iconKiosk.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_kiosk
                            : R.drawable.ic_kiosk_inactive);
                    }
                }
                
                titleV.setText(title);
                descriptionV.setText(description);
                
                final ImageView bgView = bgV;
                final String imageURL = image;
                ViewTreeObserver vto = bgV.getViewTreeObserver();

                // The rows are indexed in step with timetable, so toTimetableRows must return at
                // least timetable.size() maps. Each map entry becomes one row, with the key as
                // date text and the value as time text.
                List<Map<String, String>> timeData = AmountFormatter.toTimetableRows(timetable);
                    
                timetableContainer.removeAllViews();
                for(int a = 0; a < timetable.size(); a++) {   
                    for(Map.Entry<String, String> m : timeData.get(a).entrySet()) {
                        View ttRow = LayoutInflater.from(this)
                            .inflate(R.layout.branch_timetable_row, null);
                        TextView timeDate = ttRow.findViewById(R.id.tt_date);
                        TextView timeTime = ttRow.findViewById(R.id.tt_time);
                        timeDate.setText(m.getKey());
                        timeTime.setText(m.getValue());
                        timetableContainer.addView(ttRow);
                    }
                }
                // The image load waits for the first layout pass, when bgView has a measured size.
                // The listener removes itself, so it runs once per item, and a null imageURL skips
                // loading.
                vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            bgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int imageWidth = bgView.getWidth();
                            // On this tab the height passed to the image request comes from the
                            // image view itself.
                            int imageHeight = bgView.getHeight();
                            if(imageURL != null) {
                                w0 imageRequest = p0.f(MapActivity.this).d(imageURL);
                                imageRequest.b.a(imageWidth, imageHeight);
                                imageRequest.a();
                                imageRequest.b(bgView, null);
                            }
                        }
                    }
                );
            } else {
                // Tabs other than the first keep only "counter" branches.
                if(!branches.get(_i).type.equals("counter"))
                    continue;
                
                String title = branches.get(_i).title;
                String image = branches.get(_i).imageUrl;
                String description = branches.get(_i).description;
                List<WorkingHours> timetable = branches.get(_i).timetable;
                List<BranchFeature> features = branches.get(_i).features;
                if (filter.length() != 0 && !title.toLowerCase().contains(filter.toLowerCase()))
                    continue;
                
                itemView = this.getLayoutInflater().inflate(R.layout.view_branch_item, null);
                bgV = itemView.findViewById(R.id.image);
                // Kept only to measure its height for the image request below.
                LinearLayout contentContainer = itemView.findViewById(R.id.main_container);
                titleV = itemView.findViewById(R.id.title);
                descriptionV = itemView.findViewById(R.id.description);
                timetableContainer = itemView.findViewById(R.id.timetable_container);
                ImageView iconPregnant = itemView.findViewById(R.id.iconPregnant);
                ImageView iconElder = itemView.findViewById(R.id.iconElder);
                ImageView iconHandicap = itemView.findViewById(R.id.iconHandicap);
                ImageView iconKiosk = itemView.findViewById(R.id.iconKiosk);
                
                for(int a = 0; a < features.size(); a++) {
                    if(features.get(a).name.equals("pregnant_no_queue")) {
                        iconPregnant.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_pregnant_no_queue
                            : R.drawable.ic_pregnant_no_queue_inactive);
                    }
                    if(features.get(a).name.equals("elderly_no_queue")) {
                        iconElder.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_elderly_no_queue
                            : R.drawable.ic_elderly_no_queue_inactive);
                    }
                    if(features.get(a).name.equals("handicap")) {
                        iconHandicap.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_handicap_accessible
                            : R.drawable.ic_handicap_accessible_inactive);
                    }
                    if(features.get(a).name.equals("kiosk")) {
                        iconKiosk.setImageResource(features.get(a).value.equals("yes") 
                            ? R.drawable.ic_kiosk
                            : R.drawable.ic_kiosk_inactive);
                    }
                }
                
                titleV.setText(title);
                descriptionV.setText(description);
                
                final ImageView bgView = bgV;
                final LinearLayout contentView = contentContainer;
                final String imageURL = image;
                ViewTreeObserver vto = bgV.getViewTreeObserver();

                List<Map<String, String>> timeData = AmountFormatter.toTimetableRows(timetable);
                    
                timetableContainer.removeAllViews();
                for(int a = 0; a < timetable.size(); a++) {   
                    for(Map.Entry<String, String> m : timeData.get(a).entrySet()) {
                        View ttRow = LayoutInflater.from(this)
                            .inflate(R.layout.branch_timetable_row, null);
                        TextView timeDate = ttRow.findViewById(R.id.tt_date);
                        TextView timeTime = ttRow.findViewById(R.id.tt_time);
                        timeDate.setText(m.getKey());
                        timeTime.setText(m.getValue());
                        timetableContainer.addView(ttRow);
                    }
                }
                vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            bgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int imageWidth = bgView.getWidth();
                            // Unlike the first tab, the height comes from the item's content
                            // container, so the image is requested at the height of the item
                            // content.
                            int imageHeight = contentView.getHeight();
                            if(imageURL != null) {
                                w0 imageRequest = p0.f(MapActivity.this).d(imageURL);
                                imageRequest.b.a(imageWidth, imageHeight);
                                imageRequest.a();
                                imageRequest.b(bgView, null);
                            }
                        }
                    }
                );
            }
            
            // Branches skipped by continue never reach this point, so itemView is always set here.
            this.listInnerContainer.addView(itemView);
        } 
        // Pairs with the showProgressDialog call at the top of this method.
        UnitelApplication.hideProgressDialog();
    }
    
    public final List<Branch> filterByCurrentTime(List<Branch> branches) {
        // Always returns a new list, never null; a null input gives an empty list. The same
        // Calendar moment is used for every branch in one call.
        List<Branch> branchList = new ArrayList<Branch>();
        Calendar calendar = Calendar.getInstance();
        
        if(branches != null) {
            for(int i = 0; i < branches.size(); i++) {
                Branch branch = branches.get(i);
                List<WorkingHours> timetable = branch.timetable;
                boolean inTime = false;
                // A branch with a null or empty timetable is never kept when filtering.
                if(timetable != null && timetable.size() > 0) {
                    for(int a = 0; a < branch.timetable.size(); a++) {
                        WorkingHours workingHours = branch.timetable.get(a);
                        if(workingHours.days == null)
                            continue;
                        // Example: "1, 2,3" loses its whitespace and splits into "1", "2" and "3".
                        // An entry with null days is skipped.
                        String[] days = workingHours.days.replaceAll("\\s", "").split(",");
                        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
                        // Converts to Monday = 1 through Sunday = 7: Calendar's Sunday (1) becomes
                        // 7 and Wednesday (4) becomes 3.
                        currentWeekDay = currentWeekDay == 1 ? 7 : currentWeekDay - 1;
                        String wd = String.valueOf(currentWeekDay);
                        boolean hasWeek = false;
                        for(String d : days) {
                            if (d == wd || (wd != null && wd.equals(d))) {
                                hasWeek = true;
                                break;
                            }
                        }
                        if(hasWeek && workingHours.hours != null) {
                            // "09:00:00-18:00:00" splits on the dash into a start and an end. An
                            // entry without a dash leaves inTime unchanged.
                            String[] times = workingHours.hours.trim().split("-");
                            if(times.length > 1) {
                                String startTime = times[0].trim();
                                String endTime = times[1].trim();
                                // An end of "00:00:00" marks the branch open for the whole matched
                                // day.
                                if(!endTime.equals("00:00:00")) {
                                    String[] startParts = startTime.trim().split(":");
                                    String[] endParts = endTime.trim().split(":");
                                    // A non-numeric part makes Integer.parseInt throw
                                    // NumberFormatException, which is not caught in this method.
                                    int startH = startParts.length > 0 ? Integer.parseInt(startParts[0]) : 0;
                                    int startM = startParts.length > 1 ? Integer.parseInt(startParts[1]) : 0;
                                    int endH = endParts.length > 0 ? Integer.parseInt(endParts[0]) : 0;
                                    int endM = endParts.length > 1 ? Integer.parseInt(endParts[1]) : 0;
                                    
                                    // Example for 9:00–18:00: at 17:59 the hour 17 lies within
                                    // 9..18 and neither edge applies, so the branch is in time; at
                                    // 18:00 the hour equals endH and minute 0 >= 0, so it is out;
                                    // at 08:30 the hour is below 9 and inTime is left as it was. A
                                    // span whose end hour is below its start hour has no hour
                                    // inside this range.
                                    if(calendar.get(Calendar.HOUR_OF_DAY) >= startH 
                                        && calendar.get(Calendar.HOUR_OF_DAY) <= endH) {
                                        if((calendar.get(Calendar.HOUR_OF_DAY) == startH
                                                && calendar.get(Calendar.MINUTE) < startM)
                                            || (calendar.get(Calendar.HOUR_OF_DAY) == endH
                                                && calendar.get(Calendar.MINUTE) >= endM))
                                            inTime = false;
                                        else inTime = true;
                                    }
                                } else inTime = true;
                            }
                        }
                    }
                }
                // The result comes from the last entry whose day matches and whose hour span
                // covers the current hour, or that ends at "00:00:00"; such a later entry
                // overrides an earlier one.
                if(inTime)
                    branchList.add(branch);
            }
        }
        
        return branchList;
    }

 }
