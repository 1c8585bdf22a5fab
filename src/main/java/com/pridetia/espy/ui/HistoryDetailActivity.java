/*
 * Shows one stored status message for a device: onCreate reads an id and a DeviceRecord from the
 * launching intent, loads the matching SYSTEM_SMS_STATUS row through jOOQ over a connection from
 * DAO, marks it read, and fills the labels from its columns. The static ctx is set to the current
 * instance in onCreate and is used afterwards for resources and for the intents that lead back to
 * HistoryActivity. Both the back key and the action bar home item start HistoryActivity with the
 * same device_record extra, so the intent that opens this screen must carry it.
 */
package com.pridetia.espy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class HistoryDetailActivity extends AppCompatActivity {
	
    /**
     * Static, so it outlives a single instance; it is reassigned to this activity in each onCreate
     * before any use below.
     */
    private static Context ctx = null; 

    private DeviceRecord deviceRecord;

	/**
	 * Row id taken from the intent; -1 means no usable id and skips the database read.
	 */
	int id_system_sms_status;
	
	private TextView currentDateText;
	private TextView currentTimeText;
	private TextView periodic_Text;
	private TextView imei_Text; 	
	private TextView batt_1_Text;
	private TextView batt_tag_low_Text;
	private TextView n_1_Text;
	private TextView n_2_Text;
	private TextView n_3_Text;
	private TextView n_tag_Text;
	
	private DSLContext dsl = null;
	private Connection connection = null;

    /**
     * Applies the locale configuration as soon as the activity object is built, before onCreate
     * runs.
     */
    public HistoryDetailActivity() {
         LocaleUtils.updateConfig(this);
      }

    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.history_detail_activity);
       	
       	// Views are looked up before the intent is checked, so the layout is shown even when the
       	// extras are missing and the labels keep their layout defaults.
       	currentDateText = (TextView)findViewById(R.id.status_current_date);
        currentTimeText = (TextView)findViewById(R.id.status_current_time);
        periodic_Text = (TextView)findViewById(R.id.status_periodic);
        imei_Text = (TextView)findViewById(R.id.status_imei);
        batt_1_Text = (TextView)findViewById(R.id.status_batt_1);
        batt_tag_low_Text = (TextView)findViewById(R.id.status_batt_tag_low);
        n_1_Text = (TextView)findViewById(R.id.status_n_1);
        n_2_Text = (TextView)findViewById(R.id.status_n_2);
        n_3_Text = (TextView)findViewById(R.id.status_n_3);
        n_tag_Text = (TextView)findViewById(R.id.status_n_tag);

        ctx = this;

    	Bundle extras = getIntent().getExtras();
        
    	// Both extras are required; without either, the title, icon and every label are left as
    	// the layout sets them and only the home button setting at the end runs.
    	if (extras != null && 
        	extras.containsKey("id_system_sms_status") && 
        	extras.containsKey("device_record")) {
    		
    		id_system_sms_status  = extras.getInt("id_system_sms_status", -1);
            deviceRecord = (DeviceRecord) extras.get("device_record");                    

       		getSupportActionBar().setIcon(R.drawable.status);
            setTitle(" " + Utils.Format.getTitle(deviceRecord, ctx.getResources().getString(R.string.status_message)));

    		if (id_system_sms_status != -1) {
    		
				try {
		            //create the connection
		            connection = DAO.getInstance(ctx).getConnection();
			
		            //get a dsl object
		            dsl = DSL.using(connection, SQLDialect.SQLITE);					    	

					// fetchOne gives null when no row has this id, which the next check handles,
					// and throws if more than one row matches.
					SystemSmsStatusRecord smsStatusRecord = dsl.fetchOne(
			   		 Tables.SYSTEM_SMS_STATUS, 
			   		 Tables.SYSTEM_SMS_STATUS.ID_SYSTEM_SMS_STATUS.eq(id_system_sms_status));
						
		        	if (smsStatusRecord != null) {
		        	
		        		// The read flag is written back with update() before any field is shown,
		        		// so the row is stored as read even if a later label step fails.
		        		smsStatusRecord.setRead(1);
		        		
		        		//update
		        		smsStatusRecord.update();	
		        		// Invoked only after the read flag has been written to the database.
		        		HistoryActivity.refreshView();
		
		       			getSupportActionBar().setIcon(R.drawable.status);
		
						String incSmsTime = smsStatusRecord.getIncSmsTime();
		
						if (incSmsTime != null && !incSmsTime.equals("")) {
		
		    				currentDateText.setText(Utils.DateTime.extractDate(incSmsTime));
		    				currentTimeText.setText(Utils.DateTime.extractTime(incSmsTime));
		    			}				
		    							
						if (smsStatusRecord.getPeriodic() != null) {
		
							int periodic = (int) smsStatusRecord.getPeriodic();
		    							
							// A value of 1 shows "Si"; any other non-null value shows "No".
							periodic_Text.setText(periodic == 1 ? "Si" : "No");					
		    			}
		    							
						String imei = smsStatusRecord.getImei();
		    							
						if (imei != null && !imei.equals("")) {
		    								
							imei_Text.setText(imei);
						}
		    						    
						if (smsStatusRecord.getBatt_1() != null) {	
				
							int  batt_1 = (int) smsStatusRecord.getBatt_1();
		    			
							// Values 0 to 100 are shown as a percentage, e.g. 75 gives "75%"; -1
							// and -2 map to the ok and low strings, and any other value leaves the
							// label as the layout set it.
							if (batt_1 >= 0  && batt_1 <= 100) {
		    				
								batt_1_Text.setText(String.valueOf(batt_1) + "%");
							} else if (batt_1 == -1) {
		    				
								batt_1_Text.setText(ctx.getResources().getString(R.string.ok));
							} else if (batt_1 == -2) {	    				
								batt_1_Text.setText(ctx.getResources().getString(R.string.low));
							}
		    			}	           

						if (smsStatusRecord.getBattTagLow() != null) {

							int batt_tag_low = (int) smsStatusRecord.getBattTagLow();
							// A value of 1 gives the low string and any other value the high
							// string.
							batt_tag_low_Text.setText(batt_tag_low == 1 ? ctx.getResources().getString(R.string.low) : ctx.getResources().getString(R.string.high));
						}
						
						String n_1 = smsStatusRecord.getN_1();
						
						// A null or empty number is shown with the empty string resource, so the
						// label always has text before the call suffix below is added.
						if (n_1 != null && !n_1.equals("")) {
								
							n_1_Text.setText(n_1);			
						} else {
							n_1_Text.setText(ctx.getResources().getString(R.string.empty));
						}
						
						// When the call flag is 1, " C" is appended to whatever the label already
						// shows, either the number or the empty placeholder.
						if (smsStatusRecord.getN_1Call().intValue() == 1) {
							n_1_Text.setText(n_1_Text.getText() + " C");
						}
						
						String n_2 = smsStatusRecord.getN_2();
						
						if (n_2 != null && !n_2.equals("")) {
								
							n_2_Text.setText(n_2);
						} else {
							n_2_Text.setText(ctx.getResources().getString(R.string.empty));
						}
							
						if (smsStatusRecord.getN_2Call().intValue() == 1) {
							n_2_Text.setText(n_2_Text.getText() + " C");
						}		
						
						String n_3 = smsStatusRecord.getN_3();
						
						if (n_3 != null && !n_3.equals("")) {
								
							n_3_Text.setText(n_3);			
						} else {
							n_3_Text.setText(ctx.getResources().getString(R.string.empty));
						}
							
						if (smsStatusRecord.getN_3Call().intValue() == 1) {
							n_3_Text.setText(n_3_Text.getText() + " C");
						}							    							
		    											
						if (smsStatusRecord.getNTag() != null) {
		
							int n_tag = (int) smsStatusRecord.getNTag();
		    						
							n_tag_Text.setText(String.valueOf(n_tag));	
						}
									
		        	}		
		        	
					// Closing here and nulling the field tells the finally block the connection is
					// already closed; on an exception the finally block closes it instead and
					// ignores a second failure.
					connection.close();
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
    	}
        
       	// Runs whether or not the extras were present.
       	getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

    @Override
    public void onBackPressed() {
        // The activity finishes first, then a new HistoryActivity is started with the device
        // record this screen was opened for.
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
 
        // Unlike the back key, the home item starts HistoryActivity without finishing this
        // activity, then lets the superclass handle the item as well.
        if (item.getItemId() == android.R.id.home) {
        	
            Intent returnIntent = new Intent(ctx, HistoryActivity.class);
    		
    		returnIntent.putExtra("device_record", deviceRecord);
    		
    		ctx.startActivity(returnIntent);
    	}
    	
        return super.onOptionsItemSelected(item);
    }

	
	
}
