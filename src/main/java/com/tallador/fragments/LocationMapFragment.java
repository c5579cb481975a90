/*
 * Shows the locations on a Google map inside a MapView and forwards the fragment's lifecycle calls
 * to it. The parent pushes items through setLocationItems, which replaces the markers and records
 * each marker's LocationItem. A tap on a marker's info window then opens that item's detail
 * fragment through the parent's OnSubFragmentListener. The first location fix centers the camera
 * and draws a circle around the user whose fill alpha pulses without end; later fixes only move
 * the circle.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LocationItem;
import com.tallador.listeners.OnSubFragmentListener;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener {
	/**
	 * Radius in meters, as CircleOptions.radius expects.
	 */
	private static final int circle_radius = 1000;
	/**
	 * Zoom level used only for the first camera move.
	 */
	private static final float inital_Zoom = 13;
	
	private GoogleMap map;

	private MapView mapView;
	private List<BaseItem> mLocationItems = null;
	/**
	 * Maps each added marker to its item so that onInfoWindowClick can find what was tapped.
	 */
	private HashMap<Marker, LocationItem> mMarkerMaps = new HashMap<Marker, LocationItem>();	
	private OnSubFragmentListener mSubListener = null;
	private Circle circle = null;
	private ValueAnimator vAnimator = null;

	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {
		
		@Override
		public void onMyLocationChange(Location location) {
			LatLng loc = new LatLng(location.getLatitude(), location.getLongitude());
			if (map != null) {
			    // A null circle marks the first fix: only then does the camera move, so later
			    // fixes leave the user's panning alone and only recenter the circle.
			    if (circle == null) {
			    	map.animateCamera(CameraUpdateFactory.newLatLngZoom(loc, inital_Zoom));
			    	
		    		circle = map.addCircle(new CircleOptions()
		    				.center(loc)
		    				.radius(circle_radius)  
		    				.strokeWidth(2)   
		    				.strokeColor(Color.WHITE)
		    				.fillColor(Color.parseColor("#9066CC00")));
		    		
		    		// Each 2-second cycle restarts from the faintest fill and repeats until
		    		// onDestroy cancels it.
		    		vAnimator = new ValueAnimator();
		    		vAnimator.setRepeatCount(ValueAnimator.INFINITE);
		    		vAnimator.setRepeatMode(ValueAnimator.RESTART);
		    		vAnimator.setIntValues(16, 144);
		    		vAnimator.setDuration(2000);
		    		vAnimator.setEvaluator(new IntEvaluator());
		    		vAnimator.setInterpolator(new DecelerateInterpolator());
		    		vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    			
						@Override
						public void onAnimationUpdate(ValueAnimator valueAnimator) {
		    			    // Alpha is derived from the fraction, not from the animated int.
		    			    // Fraction 0 gives 16 (hex 10), 0.5 gives 80 (hex 50) and 1 gives 144
		    			    // (hex 90). The prefix therefore stays two hex digits and the string
		    			    // parses as #AARRGGBB.
		    			    float fraction = valueAnimator.getAnimatedFraction();
		    			    int alpha = (int) (128 * fraction) + 16;
		    			    String hexColor = "#" + Integer.toHexString(alpha) + "66CC00";
		    			    	
				        	circle.setFillColor(Color.parseColor(hexColor));
						}
					});
		    		vAnimator.start();
			    } else {
			    	circle.setCenter(loc);
			    }	
			}
		}
	};
	
	
	public static LocationMapFragment create() {
		LocationMapFragment frag = new LocationMapFragment();			
		return frag;
	}	

    @Override  
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {  
        final View v = inflater.inflate(R.layout.location_map, container, false);

        mapView = (MapView)v.findViewById(R.id.locationMap);
        // MapView needs onCreate with the saved state before getMap; the lifecycle overrides below
        // forward the remaining calls.
        mapView.onCreate(savedInstanceState);
		
        map = mapView.getMap();
        // getMap can return null. In that case the map stays unconfigured and setLocationItems
        // ignores every item.
        if(map!=null){
        	map.getUiSettings().setMyLocationButtonEnabled(true);
        	map.getUiSettings().setZoomControlsEnabled(false);
        	map.setMyLocationEnabled(true);
        	map.setOnInfoWindowClickListener(this);
        	
        	MapsInitializer.initialize(getActivity());
        	map.setOnMyLocationChangeListener(myLocationChangeListener);
        }

        return v;
    }
    
	   @Override
	   public void onResume() {
	    mapView.onResume();
	    super.onResume();
	   }

	    @Override
	    public void onPause() {
	     super.onPause();
	     mapView.onPause();
	    }

	    @Override
	    public void onDestroy() {
	     super.onDestroy();
	     if (vAnimator != null) {
	    	 vAnimator.cancel();
	     }
	     mapView.onDestroy();
	    }

	    @Override
	    public void onLowMemory() {
	     super.onLowMemory();
	     mapView.onLowMemory();
	    }  
	    
	    /**
	     * A marker is added only for a LocationItem; any other kind, such as a section header,
	     * fails the cast and is skipped with a log line. A null list leaves the existing markers
	     * in place.
	     */
	    public void setLocationItems(List<BaseItem> items) {
	    	if (map != null) {
	    		mLocationItems = items;
	    		
	    		if (mLocationItems != null) {
	    			clearMarkers();
	    			
	            	for (BaseItem bi : mLocationItems) {
	            		try {
	            			LocationItem li = (LocationItem) bi;
	            			Marker marker = map.addMarker(new MarkerOptions()
			    				.position(new LatLng(li.getLatitude(), li.getLongitude()))
			    	            .title(li.getTitle()));
	            			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.shop_pin));
	            			
	            			mMarkerMaps.put(marker, li);
	            		} catch(ClassCastException e) {
	            			Log.d("BaseItem", "BaseItem must be instance of LocationItem");
	            		}	            		
	            	}    		
	    		}
	    	}
	    }	    

		private void clearMarkers() {
			// Removes each recorded marker from the map.
			Iterator<java.util.Map.Entry<Marker, LocationItem>> iter = mMarkerMaps.entrySet().iterator();
			while (iter.hasNext()) {
			    Map.Entry<Marker, LocationItem> mentry = iter.next();
			    Marker marker = mentry.getKey();
			    marker.remove();
			}
		}
	    
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			Fragment parent = getParentFragment();
	        try {
	        	// A parent that is not an OnSubFragmentListener leaves mSubListener null, and
	        	// info-window taps then do nothing.
	        	mSubListener = (OnSubFragmentListener) parent;
	        } catch (ClassCastException e) {
				Log.d("LocationMapFragment", "the parent fragment must be implemented OnSubFragmentListener");
	        }
		}
	    
	@Override
	public void onInfoWindowClick(Marker marker) {
		// li is null for any marker that was not recorded in mMarkerMaps, and the tap is then
		// ignored.
		LocationItem li = mMarkerMaps.get(marker);		
		if (mSubListener != null && li != null) {			
			Fragment fragment = LocationSubFragment.create(li);					
			mSubListener.onSubFragment(fragment);
		}
	}
}
