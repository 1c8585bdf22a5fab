/*
 * Displays one alarm on a map: onCreate looks up the SYSTEM_SMS_ALARM row and its
 * SYSTEM_SMS_ALARM_POSITION rows by the uuid_alarm extra, fills the start, end, elapsed and
 * point-count labels, and keeps the positions in espyPositionList. It then requests the map
 * asynchronously; onMapReady draws one marker per stored position through setMarker, frames them
 * with setZoomToPath and drops the list. markerList is filled only by setMarker and read by
 * setZoomToPath, so framing has to follow marker creation. A button opens a dialog that switches
 * the map between normal and hybrid, and back or home return to HistoryActivity with the device
 * record.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmPositionRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.impl.UpdatableRecordImpl;

public class HistoryMapDetailActivity  extends AppCompatActivity implements 
	OnMapReadyCallback {

    /**
     * Static and reassigned in each onCreate; used for the dialog, the preferences and the return
     * intents.
     */
    private static Context ctx = null;
    /**
     * Default shared preferences; setZoomToPath reads the single-marker zoom level from them.
     */
    private static SharedPreferences sharedPrefs = null;
    
    /**
     * Null until onMapReady runs; the map type dialog, setMarker and setZoomToPath all work
     * through it.
     */
    private GoogleMap mMap = null;

    private DeviceRecord deviceRecord;
    
    private Button mapTypeButton = null;

    /**
     * Static, so the last choice made in the map type dialog is kept by the class across
     * instances.
     */
    private static int googleMapType = GoogleMap.MAP_TYPE_NORMAL;
	/**
	 * Markers in creation order; the last one stands for the latest position and is the only red
	 * one.
	 */
	List<Marker> markerList = new ArrayList<>();
    private DSLContext dsl = null;

    private Connection connection = null;

	private TextView alertStartAtText;
	private TextView alertEndAtText;
	private TextView alertElapsedText;
	private TextView alertTotPoints;
	
	/**
	 * Filled in onCreate, then consumed, cleared and set to null in onMapReady.
	 */
	private Result<SystemSmsAlarmPositionRecord> espyPositionList = null;
	
	public HistoryMapDetailActivity() {
		 LocaleUtils.updateConfig(this);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_map_detail_activity);
        
		ctx = this;
        
        //get access to default shared preferences for global settings
  		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);    	
        
    	Bundle extras = getIntent().getExtras();
        
    	if (extras != null && 
        	extras.containsKey("uuid_alarm") && 
        	extras.containsKey("device_record")) {
    		
    		String uuid_alarm  = extras.getString("uuid_alarm");
            deviceRecord = (DeviceRecord) extras.get("device_record");                    
						
			// These labels are only looked up when both extras are present.
			alertStartAtText = (TextView)findViewById(R.id.alert_start_at);
			alertEndAtText = (TextView)findViewById(R.id.alert_end_at);
			alertElapsedText = (TextView)findViewById(R.id.alert_elapsed);
			alertTotPoints = (TextView)findViewById(R.id.alert_tot_points);

            //load the alarm and its positions
    		try {
                //create the connection
                connection = DAO.getInstance(ctx).getConnection();
	
                //get a dsl object
                dsl = DSL.using(connection, SQLDialect.SQLITE);
                				
				// A single-value in() matches like equality on UUID_ALARM; fetchOne expects at
				// most one alarm per uuid and throws if several match.
				SystemSmsAlarmRecord smsAlarmRecord = dsl.fetchOne(
					Tables.SYSTEM_SMS_ALARM, 
					Tables.SYSTEM_SMS_ALARM.UUID_ALARM.in(uuid_alarm));	
					
				// An AlarmTest value of 0 selects the alarm_r icon and the alert title; any other
				// value selects alarm_o and the test alert title.
				if (smsAlarmRecord.getAlarmTest() == 0) {
					getSupportActionBar().setIcon(R.drawable.alarm_r);
					setTitle(" " + Utils.Format.getTitle(deviceRecord, getResources().getString(R.string.alert_message)));
				} else {
					getSupportActionBar().setIcon(R.drawable.alarm_o);
					setTitle(" " + Utils.Format.getTitle(deviceRecord, getResources().getString(R.string.alert_test_message)));						
				}
				
				String startedAt = smsAlarmRecord.getIncSmsTime();
				String stoppedAt = smsAlarmRecord.getStoppedAt();

				if (startedAt != null && !startedAt.equals("")) {
    				alertStartAtText.setText(Utils.DateTime.getSQLiteDateShort(startedAt));
    			}
    			
				if (stoppedAt != null && !stoppedAt.equals("")) {
    				alertEndAtText.setText(Utils.DateTime.getSQLiteDateShort(stoppedAt));
    			}
    			
				// Elapsed time needs a start time; when no stop time is stored, the current time
				// from getSQLiteDateFromNow is used as the end, so an alarm still running shows
				// its duration so far.
				if (startedAt != null && !startedAt.equals("")) {
					
					if (stoppedAt == null || stoppedAt.equals("")) {
						
						stoppedAt = Utils.DateTime.getSQLiteDateFromNow();
					}
					
					alertElapsedText.setText(Utils.DateTime.getFormattedRunningTime(startedAt, stoppedAt));
    			}
    			
				// Fetches every position with the same uuid in the order the query returns them;
				// that order decides the marker numbers and which marker ends up red.
				espyPositionList = dsl.fetch(
						Tables.SYSTEM_SMS_ALARM_POSITION, 
						Tables.SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.in(uuid_alarm));			
				
				// Shows the number of fetched positions, e.g. 0 when the alarm has none.
				alertTotPoints.setText(String.valueOf(espyPositionList.size()));
										   		
				//close the connection
				connection.close();
				// Nulling marks the connection as closed so finally does not close it again; on an
				// exception the finally block closes it and ignores a second failure.
				connection = null;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				
				if (connection != null) {
					try {
						connection.close();
						connection = null;
					} catch (SQLException e) {
						// NOOP
					}
				}
			}
    	}       

		// The map is requested after the data load, so espyPositionList is already set, or still
		// null if loading failed, by the time onMapReady runs.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.alert_map);
				
		mapFragment.getMapAsync(this);
		
		mapTypeButton = (Button)findViewById(R.id.mapTypeButton);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// The option order must match MAP_TYPE_VALUES: index 0 is normal, and index 1,
            	// labelled satellite, selects MAP_TYPE_HYBRID.
            	final CharSequence[] mapTypeOptions = {            			 
            			getResources().getString(R.string.map_type_normal),
            			getResources().getString(R.string.map_type_satellite)
            	};
            	
            	final int[] MAP_TYPE_VALUES = new int[] {        			  
            			GoogleMap.MAP_TYPE_NORMAL,
            			GoogleMap.MAP_TYPE_HYBRID
            	};

            	String title = getResources().getString(R.string.select_map_type);
            	
            	int initialSelection = 0;
            	
    	    	// Preselects the current map type, read from mMap; any type other than normal or
    	    	// hybrid falls back to index 0.
    	    	if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
    	    		
    	    		initialSelection = 0;
    	    	} else if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
    	    		
    	    		initialSelection = 1;
    	    	}            	    	

            	AlertDialog.Builder mapTypeDialogBuilder = new AlertDialog.Builder(ctx);
   
            	mapTypeDialogBuilder.setTitle(title);
   
            	mapTypeDialogBuilder.setSingleChoiceItems(mapTypeOptions, initialSelection, new DialogInterface.OnClickListener() {
   
            	@Override
            	public void onClick(DialogInterface dialog, int index) {                

                	// The tapped index picks the map type, which is stored in googleMapType and
                	// applied to the map; the default branch falls back to normal.
                	int selectedMapType = MAP_TYPE_VALUES[index];

                	switch(selectedMapType) {
			    		case GoogleMap.MAP_TYPE_NORMAL:
			    			googleMapType = GoogleMap.MAP_TYPE_NORMAL;
			    			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			    			break;
			    		case GoogleMap.MAP_TYPE_HYBRID:
			    			googleMapType = GoogleMap.MAP_TYPE_HYBRID;
			    			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			    			break;
			    		default: 
			    			googleMapType = GoogleMap.MAP_TYPE_NORMAL;
			    			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			    			break;
			    	}

            		dialog.dismiss();
            	}
            	});
   
            	AlertDialog mapTypeDialog = mapTypeDialogBuilder.create();

            	// Tapping outside cancels the dialog and leaves the map type as it was.
            	mapTypeDialog.setCanceledOnTouchOutside(true);
            	mapTypeDialog.show();        
            }
        });


        // Home is shown as an up button, which onOptionsItemSelected handles through
        // android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Finishes first, then starts HistoryActivity with the device record this screen was
        // opened for.
        finish();
        
        Intent returnIntent = new Intent(ctx, HistoryActivity.class);
 		
		returnIntent.putExtra("device_record", deviceRecord);
		
		ctx.startActivity(returnIntent);
    }	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item starts HistoryActivity without finishing this activity, then lets the
        // superclass handle the item too.
        if (item.getItemId() == android.R.id.home) {
        	
            Intent returnIntent = new Intent(ctx, HistoryActivity.class);
    		
    		returnIntent.putExtra("device_record", deviceRecord);
    		
    		ctx.startActivity(returnIntent);    		
    	}

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Opens the marker detail dialog with the marker's tag array, which setMarker builds as
     * position number, record and total count.
     */
    void showDialogMarkerDetail(Object[] tagObject){          

    	DialogMarkerDetail.newInstance(tagObject).show(getFragmentManager(), "");
    }
           
    @Override
    public void onMapReady(GoogleMap googleMap) {

    	mMap = googleMap; 
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);	
        mMap.getUiSettings().setCompassEnabled(true);

    	mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
    		@Override
    		public boolean onMarkerClick(Marker marker) {
    			    			
    			// Tags are set only by setMarker; a marker without one opens no dialog.
    			Object[] tagObject = (Object[])marker.getTag();
    				
    			if (tagObject != null) {
		      			
    				showDialogMarkerDetail(tagObject);
    			}    				

    			// Returning false keeps the map's default marker click handling in addition to the
    			// dialog.
    			return false;
    		}
    	});    	
    	

		// i is pre-incremented, so markers are numbered from 1; e.g. three positions get 1, 2 and
		// 3, each with a total of 3.
		int i = 0;
		if (espyPositionList != null && espyPositionList.size() > 0) {
			 		
			for (SystemSmsAlarmPositionRecord espyPositionRecord : espyPositionList) {      			
				setMarker(++i, espyPositionRecord, espyPositionList.size());
			}

			// Framing runs once, after all markers exist, since it reads markerList.
			setZoomToPath();					
				
			// The records are dropped once drawn; a second onMapReady call would find the list
			// null and add no markers.
			espyPositionList.clear();
			espyPositionList = null;
		}						
    }

    /**
     * Chooses the camera from markerList: with one marker it centres on it at the initialZoomLevel
     * preference (14 when unset) and then animates to that zoom over 2000 ms; with several it fits
     * their bounding box to the screen; with none the camera is left as it is.
     */
    public void setZoomToPath() {
    	
    	if (markerList.size() == 1) {
    	
			final float initialZoomLevel = sharedPrefs.getFloat("initialZoomLevel", 14);
					
    		// The loop body runs exactly once here, because the list holds one marker.
    		for (int i = 0; i < markerList.size(); i++) {
    				
    			Marker m = markerList.get(i);	
    				
    			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), initialZoomLevel));
    			mMap.animateCamera(CameraUpdateFactory.zoomTo(initialZoomLevel),
    			2000, null);
    		}
    	} else if (markerList.size() > 1) {
   	 	   	 	    		
    		LatLngBounds.Builder builder = new LatLngBounds.Builder();
    		
    		for (Marker marker : markerList) {
    		    builder.include(marker.getPosition());
    		}
    		
    		LatLngBounds bounds = builder.build();
    		
    		int displayWidth = getResources().getDisplayMetrics().widthPixels;
    		int displayHeight = getResources().getDisplayMetrics().heightPixels;
    		
    		// Padding is a quarter of the screen width, e.g. 270 px on a 1080 px wide display,
    		// kept around the bounds.
    		int padding = (int) (displayWidth * 0.25);     		
    		
    		// Passing the display size lets newLatLngBounds be used inside onMapReady before the
    		// map view has been laid out.
    		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, displayWidth, displayHeight, padding));    		   		
   	 	}   	
    } 
    
    /**
     * Adds a red marker for a SystemSmsAlarmPositionRecord and turns the marker before it yellow;
     * a null record or any other record type adds nothing.
     */
    public void setMarker(int pos, UpdatableRecordImpl<?> record, int totPositions) {

		if (record != null) {
			if (record instanceof SystemSmsAlarmPositionRecord) {
		   	    	 	    		
	    		SystemSmsAlarmPositionRecord espyPositionRecord = (SystemSmsAlarmPositionRecord)record;	    		
	    			
	    		float lat = espyPositionRecord.getLat();	    			
	    		float lon = espyPositionRecord.getLon();	    				    				    				
	    			
	    		LatLng location = new LatLng(lat, lon);
	    			
	    		MarkerOptions markerOptions = new MarkerOptions().position(location)
	    				.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_red));
	    		
	    		Marker marker = mMap.addMarker(markerOptions);    	    				    			
	    			
	    		// The tag carries the 1-based number, the record and the total, which the marker
	    		// click handler passes on to DialogMarkerDetail.
	    		marker.setTag(new Object[] {pos, record, totPositions});
	    			
	    		// Draws the newest marker above the others.
	    		marker.setZIndex(99999f);
	    		
                markerList.add(marker);    	
                
                // the previous marker is no longer the latest one
                if ((markerList.size() - 2)  > -1) {
    				
    				// From the second marker on, the one before it becomes yellow with z-index 1;
    				// e.g. after three calls markers 1 and 2 are yellow and marker 3 is red.
    				Marker m = markerList.get(markerList.size() - 2);
    				m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_yellow));
    				m.setZIndex(1f);
       		    } 		    	    
			} 
		}
	}	    
}
