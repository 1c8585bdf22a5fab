/*
 * Hosts a two-page device test flow. onCreate reads the chosen DeviceRecord from the intent, fills
 * the icon and texts using the app name, and binds a pager whose pages are views already present
 * in the layout. The three buttons drive the flow through onClick, and each acts after a
 * one-second delay: start moves to the second page, cancel returns to MainActivity in a fresh
 * task, and send queues a test SMS to the device and then opens GMapActivity with the same record.
 * The record, context and pager sit in static fields that the delayed runnables read. A static
 * flag follows the lifecycle so other code can ask whether this screen is showing.
 */
package com.pridetia.espy.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.sms.SMSMessageSend;
import com.pridetia.espy.sms.SMSQueueManager;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

/**
 * Listens to its own three buttons, and onClick tells them apart by view id.
 */
public class TestDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so other code can read it through isVisible() without an instance. It reflects the
     * latest lifecycle callback of whichever instance ran last.
     */
    private static boolean isVisible = false;


    /**
     * Set to this activity in onCreate and used by the delayed runnables and menu handling to
     * start activities, so it must be set before any click or menu event.
     */
    private static Context ctx;
    private SharedPreferences sharedPrefs;

    /**
     * Set from the device_record extra and kept as it was if the intent lacks that extra; it
     * supplies the SMS number and is passed on to GMapActivity.
     */
    private static DeviceRecord dRecord;
    private static String thisMobileNumber;

    private static ViewPager viewPager;
    private ViewPagerAdapter adapter;



    private ImageView img_test_device;
    private TextView TxtPlugBatteryConnector;
    private TextView TxtMsgTest1;
    private TextView TxtMsgTest2;
    ActionProcessButton btnTestStart;
    ActionProcessButton btnTestCancel;
    ActionProcessButton btnTestSendSms;


    // Apply the selected locale before the activity is created
    public TestDeviceActivity() {
        // This runs in the constructor because an override configuration can only be applied
        // before the activity's resources are first used.
        LocaleUtils.updateConfig(this);
    }

    public static boolean isVisible() {
        return isVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isVisible = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_device);

        ctx = this;

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("device_record")){
                // The extra must have been stored as a DeviceRecord for this cast to work. The
                // title becomes the device name or number, then " > ", then the activity title.
                dRecord = (DeviceRecord) extras.get("device_record");
                setTitle(Utils.Format.getTitle(dRecord, getResources().getString(R.string.title_activity_test_device)));
            }
        }

        // Falls back to an empty string when no number has been saved.
        thisMobileNumber = sharedPrefs.getString("this_mobile_number", "");

        img_test_device = (ImageView) findViewById((R.id.img_test_device));
        // Picks the icon by name, so an APP_NAME of X looks up ic_launcher_x; getIdentifier
        // returns 0 when no such drawable exists.
        String mDrawableName = "ic_launcher_" + BuildConfig.APP_NAME.toLowerCase();
        int resID = getResources().getIdentifier(mDrawableName , "drawable", getPackageName());
        img_test_device.setImageResource(resID);

        TxtPlugBatteryConnector = (TextView) findViewById(R.id.txt_plug_battery_connector_2);
        // Each of the three texts is a format string that takes the app name as its first
        // argument.
        String message = String.format(getResources().getString(R.string.plug_battery_connector).toString(), BuildConfig.APP_NAME);
        TxtPlugBatteryConnector.setText(message);

        TxtMsgTest1 = (TextView) findViewById(R.id.txt_msg_test_1);
        String message1 = String.format(getResources().getString(R.string.msg_test_1).toString(), BuildConfig.APP_NAME);
        TxtMsgTest1.setText(message1);
        TxtMsgTest2 = (TextView) findViewById(R.id.txt_msg_test_2);
        String message2 = String.format(getResources().getString(R.string.msg_test_2).toString(), BuildConfig.APP_NAME);
        TxtMsgTest2.setText(message2);

        // onClick sets progress 100 on the pressed button before scheduling that button's action.
        btnTestStart = (ActionProcessButton) findViewById(R.id.btn_test_start);
        btnTestStart.setMode(ActionProcessButton.Mode.ENDLESS);
        btnTestStart.setOnClickListener(this);
        btnTestCancel = (ActionProcessButton) findViewById(R.id.btn_test_cancel);
        btnTestCancel.setMode(ActionProcessButton.Mode.ENDLESS);
        btnTestCancel.setOnClickListener(this);
        btnTestSendSms = (ActionProcessButton) findViewById(R.id.btn_test_send_sms);
        btnTestSendSms.setMode(ActionProcessButton.Mode.ENDLESS);
        btnTestSendSms.setOnClickListener(this);

        // Pager adapter
        adapter = new ViewPagerAdapter();

        // Bind the pager adapter to the view
        viewPager = (ViewPager) findViewById(R.id.view_pager_test);
        // The adapter looks pages up by id in this layout, so the layout must contain both step
        // views.
        viewPager.setAdapter(adapter);

        // Every callback is empty, so page changes trigger nothing; paging is driven only from
        // onClick.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Show the Up button in the action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The Up button arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed(){
        // Finishes instead of calling super, then starts MainActivity as the root of a new task.
        // NEW_TASK with CLEAR_TASK drops every activity in that task, and NO_HISTORY keeps
        // MainActivity off the back stack once the user leaves it.
        this.finish();

        // Launch Main Activity
        Intent i = new Intent(ctx, MainActivity.class);
        i.setAction(Intent.ACTION_MAIN);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        ctx.startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Starts MainActivity with no flags and without finishing this activity, then
                // still falls through to the superclass, whose result is returned.
                Intent i = new Intent(ctx, MainActivity.class);
                ctx.startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Created in onClick on the main thread, so each delayed runnable also runs on the main
        // thread about one second after the tap.
        Handler handler = new Handler();

        switch (view.getId()) {
            case R.id.btn_test_start:
                btnTestStart.setProgress(100);

                // Next Page
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Index 1 is the second step view served by ViewPagerAdapter.
                        viewPager.setCurrentItem(1);
                    }
                }, 1000);
                break;
            case R.id.btn_test_cancel:
                btnTestCancel.setProgress(100);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Same exit as onBackPressed: finish, then start MainActivity in a fresh
                        // task.
                        TestDeviceActivity.this.finish();
                        // Launch Main Activity
                        Intent i = new Intent(ctx, MainActivity.class);
                        i.setAction(Intent.ACTION_MAIN);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        ctx.startActivity(i);
                    }
                }, 1000);
                break;
            case R.id.btn_test_send_sms:
                btnTestSendSms.setProgress(100);
                // The SMS is queued and sent before the delay, so it goes out even though the
                // activity finishes a second later.
                sendSMSTestToDevice();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        TestDeviceActivity.this.finish();

                        // Launch the map with the device record
                        Intent i = new Intent(ctx, GMapActivity.class);
                        // Passes the same record on; the request code is 1, and ctx is this
                        // activity.
                        i.putExtra("device_record", dRecord);
                        ((Activity) ctx).startActivityForResult(i, 1);

                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    private void sendSMSTestToDevice() {

        // The body is the fixed text test, sent to the device's number. dRecord must already be
        // set, so this depends on the device_record extra having arrived.
        SMSMessageSend smsmsg = new SMSMessageSend(dRecord.getDeviceCnumber(), new StringBuilder().append("test"));

        // The queue is shared through getInstance, and this call gives it the current context
        // before adding and sending the message.
        SMSQueueManager.getInstance().setContext(ctx);
        SMSQueueManager.getInstance().add(smsmsg);
        SMSQueueManager.getInstance().send();

    }


    /**
     * Serves two pages that already exist in the activity layout and returns each view itself as
     * the page key.
     */
    class ViewPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            // Must match the pages of instantiateItem.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the view object as the
            // key.
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int actual_position) {
            int resId = 0;
            // Position 0 maps to the first step view and position 1 to the second; any other
            // position uses id 0.
            switch (actual_position) {
                case 0:
                    resId = R.id.test_step_1;
                    break;
                case 1:
                    resId = R.id.test_step_2;
                    break;
                default:
                    resId = 0;
                    break;
            }
            // Looks the view up in the activity rather than in the container, so no view is
            // created here.
            return findViewById(resId);
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }
    }




    /**
     * The four hooks below keep isVisible in step: it is true once the activity is started or
     * resumed and false once it is paused or stopped.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isVisible = true;

    }

    @Override
    public void onStart() {
        super.onStart();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        isVisible = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }
}
