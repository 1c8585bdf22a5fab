/*
 * Runs a five-page wizard that registers a device reached by SMS, or edits one passed in under the
 * "device_record" extra. Button clicks validate each page and move the pager forward. They store
 * this phone's number in shared preferences, save the device number and name to the DEVICE table,
 * and send an "Nx" SMS. A status reply passed to onNewSystemSmsStatus fills the contact fields,
 * which go back as an "N1 … N2 … N3 …" SMS, and the second reply updates the row again. Widgets,
 * mode, record and flags are static, so the static reply handlers act on the latest created
 * instance.
 */
package com.pridetia.espy.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.tables.records.DeviceRecord;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsStatusRecord;
import com.pridetia.espy.sms.SMSMessageSend;
import com.pridetia.espy.sms.SMSQueueManager;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jooq.DSLContext;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

import static com.pridetia.espy.dao_schema.Tables.DEVICE;

/**
 * Wizard activity to add a new device or edit an existing one.
 */

public class AddNewDeviceActivity extends AppCompatActivity implements View.OnClickListener {

    static final boolean DEBUG = false;

    /**
     * The widget and state fields are static so that static methods such as onNewSystemSmsStatus
     * and the duplicate checks can reach them without an instance. Every onCreate reassigns them,
     * so they always refer to the most recently created activity.
     */
    private static ViewPager viewPager;
    /**
     * Set in onCreate before checkPermissions runs, because that method and every static helper
     * here read the package manager, resources and DAO through it.
     */
    private static Context ctx;
    private ViewPagerAdapter adapter;
    private static ImageView img_add_new_device;
    private static CheckBox appOptimizationCheckBox;
    private static ActionProcessButton btnOpenWhitelist;
    private static TextView txt_plug_battery_connector;
    private static TextView txt_name_device;
    private static ActionProcessButton btnSubmit0;
    private static ActionProcessButton btnSubmit1;
    private static ActionProcessButton btnSubmit2;
    private static ActionProcessButton btnSubmit3;
    private static ActionProcessButton btnSubmit4;
    private static ActionProcessButton btnPerformTest;
    private static EditText user_this_mobile_number;
    private static EditText user_device_cnumber;
    private static EditText user_device_name;
    private static TextView device_cnumber_text;
    private static TextView sms_conf_device_cnumber;
    private static TextView sms_conf_imei;
    private static TextView sms_conf_batt_1;
    private static TextView sms_conf_n_tag;
    /**
     * The three editable contact numbers. Index 0, 1 and 2 map to N1, N2 and N3 in the SMS and to
     * the N_1, N_2 and N_3 columns. Index 0 is validated with the flag true and the other two with
     * false.
     */
    private static EditText[] sms_conf_n_ = new EditText[3];
    private static Switch sms_conf_n_1_call;
    private static Switch sms_conf_n_2_call;
    private static Switch sms_conf_n_3_call;
    /**
     * Routing flags for incoming status replies. Each is set just before its SMS is queued and
     * cleared by its reply handler or by the final button. When both are false, a reply is
     * ignored.
     */
    private static boolean isWaitingForConfirmation = false;
    private static boolean isWaitingForContact = false;
    /**
     * Chosen again in every onCreate from the intent extras. validateStep2 and
     * addOrReplaceDeviceCNumber compare it by string equality, so any other value matches neither
     * branch.
     */
    private static String MODE = "add"; // "add" or "edit"
    /**
     * In edit mode this comes from the extras. In add mode it is null until step 2 inserts the
     * row. After that, every update here filters on its id and then reloads it, so it mirrors the
     * stored row.
     */
    private static DeviceRecord deviceRecord;
    /**
     * A shared database handle. Each method that uses it opens a fresh connection, builds a SQLite
     * jOOQ context on it, closes it and sets it to null.
     */
    private static Connection connection;
    private static DSLContext dsl;
    /**
     * Read-only summary widgets that handleSMSContact fills from the device's reply to the
     * contacts SMS.
     */
    private static TextView sms_contact_device_cnumber;
    private static TextView sms_contact_imei;
    private static TextView sms_contact_n_1;
    private static CheckBox sms_contact_n_1_call;
    private static TextView sms_contact_n_2;
    private static CheckBox sms_contact_n_2_call;
    private static TextView sms_contact_n_3;
    private static CheckBox sms_contact_n_3_call;
    private static TextView sms_contact_batt_1;
    private static TextView sms_contact_n_tag;
    /**
     * True between onStart/onResume and onPause/onStop, so it reports whether the wizard is in the
     * foreground.
     */
    private static boolean isVisible = false;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;

    /**
     * Static so code outside the activity can ask whether the wizard is showing without holding an
     * instance.
     */
    public static boolean isVisible(){
        return isVisible;
    }

    /**
     * Calls LocaleUtils.updateConfig on this instance at construction, before onCreate makes any
     * resource lookups.
     */
    public AddNewDeviceActivity() {
        super();
        LocaleUtils.updateConfig(this);
    }

    /**
     * Binds all widgets first and then fills them from preferences or the edited record. Only
     * after that are the pager adapter and the starting page set, because the adapter returns
     * views already present in this layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_device);
        isVisible = true;
        // Must come before checkPermissions, which reads the package manager through ctx.
        ctx= this;
        checkPermissions(this);
        // The editor is kept in a field for the later apply calls that store the opt-out flag and
        // this phone's number.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = sharedPrefs.edit();

        // Edit mode is chosen only when the extras contain "device_record". Missing extras, or
        // extras without that key, both give add mode with a null record.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            if(extras.containsKey("device_record")){
                MODE = "edit";
                deviceRecord = (DeviceRecord) extras.get("device_record");
            }
            else{
                MODE = "add";
                deviceRecord = null;
            }
        }
        else{
            MODE = "add";
            deviceRecord = null;
        }

        viewPager = (ViewPager) findViewById(R.id.viewPagerVertical);

        img_add_new_device = (ImageView) findViewById(R.id.img_add_new_device);
        // For example, an app name of "Foo" looks up the drawable "ic_launcher_foo". getIdentifier
        // returns 0 when no such drawable exists.
        String iconName = "ic_launcher_" + BuildConfig.APP_NAME.toLowerCase();
        final int icon_id = getResources().getIdentifier(iconName, "drawable", getPackageName());
        img_add_new_device.setImageResource(icon_id);

        device_cnumber_text = (TextView) findViewById(R.id.device_cnumber_text);
        // The string resource is used as a format pattern and filled with the app name. The same
        // is done for the battery and naming texts below.
        String devicePhrase = getResources().getString(R.string.enter_device_cnumber).toString();
        devicePhrase = String.format(devicePhrase, BuildConfig.APP_NAME);
        device_cnumber_text.setText(devicePhrase);
        appOptimizationCheckBox = (CheckBox) findViewById(R.id.appOptimizationCheckBox);
        btnOpenWhitelist = (ActionProcessButton) findViewById(R.id.btn_open_whitelist);
        txt_plug_battery_connector = (TextView) findViewById(R.id.txt_plug_battery_connector_1);
        devicePhrase = getResources().getString(R.string.plug_battery_connector).toString();
        devicePhrase = String.format(devicePhrase, BuildConfig.APP_NAME);
        txt_plug_battery_connector.setText(devicePhrase);
        txt_name_device = (TextView) findViewById(R.id.txt_name_device_1);
        devicePhrase = getResources().getString(R.string.name_device).toString();
        devicePhrase = String.format(devicePhrase, BuildConfig.APP_NAME);
        txt_name_device.setText(devicePhrase);

        user_this_mobile_number = (EditText) findViewById(R.id.this_cnumber);
        // Re-runs the phone-number validation after every edit so the field feedback stays
        // current. The boolean it returns is ignored here; only validateStep1 gates progress.
        user_this_mobile_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Validation.isPhoneNumber(user_this_mobile_number, true, ctx);
            }
        });

        user_device_cnumber = (EditText) findViewById(R.id.device_cnumber);
        // Same live validation for the device's number, with the flag set to true. Progress is
        // still gated by validateStep2.
        user_device_cnumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Validation.isPhoneNumber(user_device_cnumber, true, ctx);
            }
        });

        user_device_name = (EditText) findViewById(R.id.device_name);


        sms_conf_device_cnumber = (TextView) findViewById(R.id.sms_conf_device_cnumber);
        sms_conf_imei = (TextView) findViewById(R.id.sms_conf_device_imei);
        sms_conf_batt_1 = (TextView) findViewById(R.id.sms_conf_batt_1);
        sms_conf_n_tag = (TextView) findViewById(R.id.sms_conf_n_tag);
        // Contact fields get live validation too. The first passes true and the second and third
        // pass false, matching the calls in validateStep3.
        sms_conf_n_[0] = (EditText) findViewById(R.id.sms_conf_n_1);
        sms_conf_n_[0].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Validation.isPhoneNumber(sms_conf_n_[0], true, ctx);
            }
        });
        sms_conf_n_1_call = (Switch) findViewById(R.id.sms_conf_n_1_call);
        sms_conf_n_[1] = (EditText) findViewById(R.id.sms_conf_n_2);
        sms_conf_n_[1].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Validation.isPhoneNumber(sms_conf_n_[1], false, ctx);
            }
        });
        sms_conf_n_2_call = (Switch) findViewById(R.id.sms_conf_n_2_call);
        sms_conf_n_[2] = (EditText) findViewById(R.id.sms_conf_n_3);
        sms_conf_n_[2].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.Validation.isPhoneNumber(sms_conf_n_[2], false, ctx);
            }
        });
        sms_conf_n_3_call = (Switch) findViewById(R.id.sms_conf_n_3_call);

        // Summary views for the final reply. Their call flags are CheckBoxes, while the editable
        // page uses Switches.
        sms_contact_device_cnumber = (TextView) findViewById(R.id.confirm_device_cnumber);
        sms_contact_imei = (TextView) findViewById(R.id.confirm_device_imei);
        sms_contact_batt_1 = (TextView) findViewById(R.id.confirm_batt_1);
        sms_contact_n_tag = (TextView) findViewById(R.id.confirm_n_tag);
        sms_contact_n_1 = (TextView) findViewById(R.id.confirm_n_1);
        sms_contact_n_1_call = (CheckBox) findViewById(R.id.confirm_n_1_call);
        sms_contact_n_2 = (TextView) findViewById(R.id.confirm_n_2);
        sms_contact_n_2_call = (CheckBox) findViewById(R.id.confirm_n_2_call);
        sms_contact_n_3 = (TextView) findViewById(R.id.confirm_n_3);
        sms_contact_n_3_call = (CheckBox) findViewById(R.id.confirm_n_3_call);

        // ENDLESS mode shows a running animation for progress values from 1 to 99 and the complete
        // state at 100. The handlers below use exactly these two values.
        btnSubmit0 = (ActionProcessButton) findViewById(R.id.btn_submit_0);
        btnSubmit0.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSubmit1 = (ActionProcessButton) findViewById(R.id.btn_submit_1);
        btnSubmit1.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSubmit2 = (ActionProcessButton) findViewById(R.id.btn_submit_2);
        btnSubmit2.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSubmit3 = (ActionProcessButton) findViewById(R.id.btn_submit_3);
        btnSubmit3.setMode(ActionProcessButton.Mode.ENDLESS);
        btnPerformTest = (ActionProcessButton) findViewById(R.id.btn_perform_test);
        btnPerformTest.setMode(ActionProcessButton.Mode.ENDLESS);
        btnSubmit4 = (ActionProcessButton) findViewById(R.id.btn_submit_4);
        btnSubmit4.setMode(ActionProcessButton.Mode.ENDLESS);

        // The activity is the single click listener; onClick dispatches on the view id.
        btnOpenWhitelist.setOnClickListener(this);
        btnSubmit0.setOnClickListener(this);
        btnSubmit1.setOnClickListener(this);
        btnSubmit2.setOnClickListener(this);
        btnSubmit3.setOnClickListener(this);
        btnPerformTest.setOnClickListener(this);
        btnSubmit4.setOnClickListener(this);

        // Prefills the number saved by an earlier run of step 1, so the user only has to confirm
        // it.
        String this_mobile_number = sharedPrefs.getString("this_mobile_number", "");
        if (this_mobile_number != null && !this_mobile_number.equals("")) {
            user_this_mobile_number.setText(this_mobile_number);
        }

        // Edit mode titles the screen from the record and prefills the fields. Null or empty
        // columns leave the layout's default text.
        if (MODE.equals("edit")){
            String t = getResources().getString(R.string.title_activity_edit_device).toString();
            t = String.format(t, BuildConfig.APP_NAME);
            setTitle(Utils.Format.getTitle(deviceRecord, t));

            if (deviceRecord.getDeviceCnumber() != null && !deviceRecord.getDeviceCnumber().equals(""))
                user_device_cnumber.setText(deviceRecord.getDeviceCnumber());
            if (deviceRecord.getDeviceName() != null && !deviceRecord.getDeviceName().equals(""))
                user_device_name.setText(deviceRecord.getDeviceName());

            if (deviceRecord.getImei() != null && !deviceRecord.getImei().equals(""))
                sms_conf_imei.setText(deviceRecord.getImei());
            if (deviceRecord.getN_1() != null && !deviceRecord.getN_1().equals(""))
                sms_conf_n_[0].setText(deviceRecord.getN_1());
            // A call flag is shown as on only when the column equals 1. Null or any other value
            // turns the switch off.
            if (deviceRecord.getN_1Call() != null && deviceRecord.getN_1Call() == 1)
                sms_conf_n_1_call.setChecked(true);
            else
                sms_conf_n_1_call.setChecked(false);
            if (deviceRecord.getN_2() != null && !deviceRecord.getN_2().equals(""))
                sms_conf_n_[1].setText(deviceRecord.getN_2());
            if (deviceRecord.getN_2Call() != null && deviceRecord.getN_2Call() == 1)
                sms_conf_n_2_call.setChecked(true);
            else
                sms_conf_n_2_call.setChecked(false);
            if (deviceRecord.getN_3() != null && !deviceRecord.getN_3().equals(""))
                sms_conf_n_[2].setText(deviceRecord.getN_3());
            if (deviceRecord.getN_3Call() != null && deviceRecord.getN_3Call() == 1)
                sms_conf_n_3_call.setChecked(true);
            else
                sms_conf_n_3_call.setChecked(false);
        }
        else{
            String t = getResources().getString(R.string.title_activity_add_new_device).toString();
            t = String.format(t, BuildConfig.APP_NAME);
            setTitle(t);
        }

        // getCount also sets the offscreen limit: five pages give a limit of 4.
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        // A destroyed page leaves the layout and instantiateItem cannot find it again, so every
        // page is kept.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When the notice is enabled, the opt-out box starts ticked, so pressing the first button
        // turns the notice off unless the user unticks it. Otherwise the pager moves from page 0
        // to page 1 and the notice is never shown.
        if(isAppOptimizationNoticeEnabled())
            appOptimizationCheckBox.setChecked(true);
        else
            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);

        // Shows the up arrow. Its click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Back closes the wizard and opens MainActivity instead of returning to whatever screen lies
     * below.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(ctx,MainActivity.class);
        ctx.startActivity(i);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up starts MainActivity and then passes the item to the superclass. This activity is not
     * finished here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //user clicked the home (up) button
        if(item.getItemId() == android.R.id.home){
            Intent i = new Intent(ctx,MainActivity.class);
            ctx.startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Defaults to true, so the notice page shows until the user opts out on page 0.
     */
    private boolean isAppOptimizationNoticeEnabled(){
        return sharedPrefs.getBoolean("appOptimizationNoticeEnabled", true);
    }

    /**
     * Entry point for a parsed device status reply. The confirmation flag is checked first, so it
     * wins if both are set. The parameter deviceRecord shadows the static field: it only supplies
     * the sender number, while the handlers update the row by the static record's id.
     */
    public static void onNewSystemSmsStatus(DeviceRecord deviceRecord, SystemSmsStatusRecord systemSmsStatusRecord){
        if(isWaitingForConfirmation){
            handleSMSConfirmation(deviceRecord.getDeviceCnumber(), systemSmsStatusRecord.getImei(), systemSmsStatusRecord);
        }
        else if(isWaitingForContact){
            handleSMSContact(deviceRecord.getDeviceCnumber(), systemSmsStatusRecord.getImei(), systemSmsStatusRecord);
        }
    }

    /**
     * Collects the permissions from the list that are not yet granted and requests only those in
     * one call. Nothing is requested when all are already granted.
     */
    public void checkPermissions(final AppCompatActivity activity) {

        // The request code used in ActivityCompat.requestPermissions()
        // and returned in the Activity's onRequestPermissionsResult()
        int PERMISSION_ALL = 123;

        String[] PERMISSIONS = {
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.SEND_SMS,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
        };

        List<String> permissionsList = new ArrayList<String>();
        for (int i = 0; i< PERMISSIONS.length; i++){
            if (ctx.getPackageManager().checkPermission(PERMISSIONS[i], ctx.getPackageName())!=PackageManager.PERMISSION_GRANTED)
                permissionsList.add(PERMISSIONS[i]);
        }

        if(!permissionsList.isEmpty()) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_ALL);
        }
    }

    /**
     * Sets the waiting flag before queueing so that even a quick reply is routed as a
     * confirmation. It disables the number and name fields because step 2 has already saved them
     * to the database.
     */
    private void sendSMSConfirmationToDevice(){
        isWaitingForConfirmation = true;

        int progressNow = 1;
        btnSubmit2.setProgress(progressNow);

        user_device_cnumber.setEnabled(false);
        user_device_name.setEnabled(false);

        String myMobileNumber = user_this_mobile_number.getText().toString().trim();
        String deviceCNumber = user_device_cnumber.getText().toString().trim();

        // For example, an own number of "12345" gives the message text "Nx 12345", sent to the
        // device's number.
        StringBuilder smsContent = new StringBuilder().append("Nx " + myMobileNumber);

        SMSMessageSend message = new SMSMessageSend(deviceCNumber, smsContent);
        // The queue is a singleton. The context is set on each send, before the message is added
        // and the queue flushed.
        SMSQueueManager.getInstance().setContext(ctx);
        SMSQueueManager.getInstance().add(message);
        SMSQueueManager.getInstance().send();
    }

    /**
     * Fills page 3 from the device's reply, writes the reply's IMEI, contacts, call flags and tag
     * count to the row, and moves to the next page. Because it touches views and creates a
     * Handler, it has to run on the main thread.
     */
    private static void handleSMSConfirmation(String sender_cnumber, String imei, SystemSmsStatusRecord systemSmsStatusRecord){
        String[] contacts = new String[3];
        String user_mobile_number = user_this_mobile_number.getText().toString();
        // Cleared first, so a second reply arriving later is not treated as a confirmation again.
        isWaitingForConfirmation = false;

        // A null record leaves everything unchanged, including step 2's button, which stays in its
        // progress state.
        if (systemSmsStatusRecord != null) {
            // The fields are emptied before refilling, so numbers from an earlier reply or from
            // edit-mode prefill do not stay in slots the device reports as empty.
            sms_conf_n_[0].getText().clear();
            sms_conf_n_[1].getText().clear();
            sms_conf_n_[2].getText().clear();

            if (sender_cnumber != null && !sender_cnumber.equals(""))
                sms_conf_device_cnumber.setText(ctx.getResources().getString(R.string.device_number) + ": " + sender_cnumber);
            if (imei != null && !imei.equals(""))
                sms_conf_imei.setText("IMEI: " + imei);


            // A missing battery value counts as 0 and shows as "0%".
            int battery_level = 0;
            if (systemSmsStatusRecord.getBatt_1() != null)
                battery_level = systemSmsStatusRecord.getBatt_1();

            //0-100%
            if (battery_level >= 0 && battery_level <= 100) {
                sms_conf_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + battery_level + "%");
            }
            //-1 OK
            else if (battery_level == -1) {
                sms_conf_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + ctx.getResources().getString(R.string.ok));
            }
            //-2 LOW
            else if (battery_level == -2) {
                sms_conf_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + ctx.getResources().getString(R.string.low));
            }

            int n_tag = 0;
            if (systemSmsStatusRecord.getNTag() != null)
                n_tag = systemSmsStatusRecord.getNTag();

            sms_conf_n_tag.setText(ctx.getResources().getString(R.string.n_tag_linked) + ":  " + String.valueOf(n_tag));

            // Slots the reply leaves out stay null in contacts. They are written to the database
            // as null and shown as empty fields.
            if (systemSmsStatusRecord.getN_1() != null)
                contacts[0] = systemSmsStatusRecord.getN_1();


            // On only for the value 1. The same boolean feeds both the switch and the 1/0 written
            // to N_1_CALL below.
            boolean n1_call = systemSmsStatusRecord.getN_1Call() != null && systemSmsStatusRecord.getN_1Call() == 1;
            sms_conf_n_1_call.setChecked(n1_call);


            if (systemSmsStatusRecord.getN_2() != null)
                contacts[1] = systemSmsStatusRecord.getN_2();

            boolean n2_call = systemSmsStatusRecord.getN_2Call() != null && systemSmsStatusRecord.getN_2Call() == 1;
            sms_conf_n_2_call.setChecked(n2_call);

            if (systemSmsStatusRecord.getN_3() != null)
                contacts[2] = systemSmsStatusRecord.getN_3();

            boolean n3_call = systemSmsStatusRecord.getN_3Call() != null && systemSmsStatusRecord.getN_3Call() == 1;
            sms_conf_n_3_call.setChecked(n3_call);

            // Example: contacts {"111", null, " "} gives slots {1, 0, 0}, an empty count of 2 and
            // a first empty index of 1.
            int[] slots = getEmptySlot(contacts);
            int emptySlot = countEmptySlot(slots);

            // With all three slots filled by the device, this phone's number is not inserted.
            // validateStep3 will then flag it unless it already matches one of the three.
            if (emptySlot == 0){
                for(int i = 0; i != contacts.length; i++) {
                    sms_conf_n_[i].setText(contacts[i]);
                }
            }
            else if (emptySlot <= 3){
                for(int i = 0; i != contacts.length; i++) {
                    sms_conf_n_[i].setText(contacts[i]);
                }

                // put this phone's number in the first free slot if it is not listed yet
                if (!isThisCnumberInContacts(user_mobile_number, contacts)){
                    // At least one slot is empty here, so the index is never -1. Only the field
                    // gets this phone's number; contacts keeps the device's values, and those go
                    // to the database.
                    int firstEmptySlot = getFirstEmptySlot(slots);
                    sms_conf_n_[firstEmptySlot].setText(user_mobile_number);
                }
            }

            // Stores what the device reported. This relies on step 2 having set deviceRecord; the
            // update and reload both filter on its id.
            try {
                connection = DAO.getInstance(ctx).getConnection();
                dsl = DSL.using(connection, SQLDialect.SQLITE);

                dsl.update(DEVICE)
                        .set(DEVICE.IMEI, imei)

                        .set(DEVICE.N_1, contacts[0])
                        .set(DEVICE.N_1_CALL, n1_call ? 1 : 0)

                        .set(DEVICE.N_2, contacts[1])
                        .set(DEVICE.N_2_CALL, n2_call ? 1 : 0)

                        .set(DEVICE.N_3, contacts[2])
                        .set(DEVICE.N_3_CALL, n3_call ? 1 : 0)

                        .set(DEVICE.N_TAG, n_tag)
                        .where(DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()))
                        .execute();


                deviceRecord = dsl.fetchOne(DEVICE, DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()));

                // Closing and nulling inside the try means finally only closes the connection
                // again when an exception skipped these lines.
                connection.close();
                connection = null;

            } catch (SQLException e) {
                e.printStackTrace();
            }finally {
                if (connection != null){
                    try{
                        connection.close();
                        connection = null;
                    } catch (SQLException se){
                    }
                }
            }

            // The complete text is set before progress reaches 100, so it is the text shown. The
            // one-second delay keeps that state visible before the pager advances to page 3.
            int progressNow = 100;
            btnSubmit2.setCompleteText(ctx.getResources().getString(R.string.conf_sms_received));
            btnSubmit2.setProgress(progressNow);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                }
            }, 1000);
        }
    }

    // 1 = slot filled, 0 = slot empty
    private static int[] getEmptySlot(String[] contacts){
        // Starts as "all filled", so a null or empty array reports three filled slots and no free
        // one.
        int[] empty = new int[]{1,1,1};

        if (contacts != null && contacts.length > 0){

            for(int i = 0; i != contacts.length; i++) {
                if (contacts[i] != null && !contacts[i].trim().equals("")){
                    empty[i] = 1;
                } else {
                    empty[i] = 0;
                }
            }
        }
        return empty;
    }

    /**
     * Counts the zeros. For {1, 0, 0} this returns 2.
     */
    private static int countEmptySlot(int[] slot){
        int count = 0;
        for (int i = 0; i != slot.length; i++){
            if (slot[i] == 0)
                count++;
        }
        return count;
    }

    /**
     * Returns the index of the first 0, or -1 when all slots are filled. For {1, 0, 0} it returns
     * 1.
     */
    private static int getFirstEmptySlot(int[] slot){

        for (int i = 0; i != slot.length; i++){
            if (slot[i] == 0)
                return i;
        }
        return -1;
    }

    /**
     * Turns the fields into strings so they can be checked with the String overload.
     */
    private static boolean isThisCnumberInContacts(String cnumber, EditText[] contacts){

        String[] c = new String[contacts.length];
        for (int i = 0; i != contacts.length; i++){
            EditText edit = contacts[i];
            // Blank fields stay null and are skipped by the comparison. Non-blank text is kept
            // untrimmed.
            if (edit != null && !edit.getText().toString().trim().equals("")){
                c[i] = edit.getText().toString();
            }
        }

        return isThisCnumberInContacts(cnumber, c);
    }

    /**
     * Uses PhoneNumberUtils.compare, the platform's loose number match, so formatting differences
     * need not prevent a hit. Null entries are skipped, and an all-null array returns false.
     */
    private static boolean isThisCnumberInContacts(String cnumber, String[] contacts){
        boolean isValid = false;

        for (String n: contacts){
            if (n != null && PhoneNumberUtils.compare(n, cnumber)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }

    /**
     * Sets the contact flag before queueing, locks the three number fields and sends the current
     * numbers and call switches to the device.
     */
    private void sendSMSContactsToDevice(){
        isWaitingForContact = true;

        int progressNow = 1;
        btnSubmit3.setProgress(progressNow);

        sms_conf_n_[0].setEnabled(false);
        sms_conf_n_[1].setEnabled(false);
        sms_conf_n_[2].setEnabled(false);

        String deviceCNumber = user_device_cnumber.getText().toString().trim();
        String n1 = sms_conf_n_[0].getText().toString().trim();
        String n2 = sms_conf_n_[1].getText().toString().trim();
        String n3 = sms_conf_n_[2].getText().toString().trim();
        boolean call1 = sms_conf_n_1_call.isChecked();
        boolean call2 = sms_conf_n_2_call.isChecked();
        boolean call3 = sms_conf_n_3_call.isChecked();

        // Example: n1 "111" with call on, n2 empty and n3 "333" with call off give "N1 111 C N2
        // N3 333". An empty slot still sends its tag, followed by two spaces.
        String smsText = String.format("N1 %s%s N2 %s%s N3 %s%s",
                (n1 == null || n1.equals("") ? "" : n1), (call1 ? " C" : ""),
                (n2 == null || n2.equals("") ? "" : n2), (call2 ? " C" : ""),
                (n3 == null || n3.equals("") ? "" : n3), (call3 ? " C" : ""));

        StringBuilder smsContent = new StringBuilder().append(smsText);

        SMSMessageSend message = new SMSMessageSend(deviceCNumber, smsContent);
        SMSQueueManager.getInstance().setContext(ctx);
        SMSQueueManager.getInstance().add(message);
        SMSQueueManager.getInstance().send();
    }

    /**
     * Shows the device's reply to the contacts SMS on the summary page and saves the reply's IMEI,
     * numbers and tag count to the row. Like the confirmation handler, it has to run on the main
     * thread.
     */
    private static void handleSMSContact(String sender_cnumber, String imei, SystemSmsStatusRecord systemSmsStatusRecord) {
        isWaitingForContact = false;

        if (systemSmsStatusRecord != null) {
            if (sender_cnumber != null && !sender_cnumber.equals(""))
                sms_contact_device_cnumber.setText("Numero Laserspy: " + sender_cnumber);
            if (imei != null && !imei.equals(""))
                sms_contact_imei.setText("IMEI: " + imei);

            int battery_level = 0;
            if (systemSmsStatusRecord.getBatt_1() != null)
                battery_level = systemSmsStatusRecord.getBatt_1();

            //0-100%
            if (battery_level >= 0 && battery_level <= 100) {
                sms_contact_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + battery_level + "%");
            }
            //-1 OK
            else if (battery_level == -1) {
                sms_contact_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + ctx.getResources().getString(R.string.ok));
            }
            //-2 LOW
            else if (battery_level == -2) {
                sms_contact_batt_1.setText(ctx.getResources().getString(R.string.batt_1_level) + ":  " + ctx.getResources().getString(R.string.low));
            }

            int n_tag = 0;
            if (systemSmsStatusRecord.getNTag() != null)
                n_tag = systemSmsStatusRecord.getNTag();

            sms_contact_n_tag.setText(ctx.getResources().getString(R.string.n_tag_linked) + ":  " + String.valueOf(n_tag));

            // A null or empty number is shown with the empty placeholder text rather than left
            // blank.
            String n_1 = systemSmsStatusRecord.getN_1();

            if (n_1 != null && !n_1.equals(""))
                sms_contact_n_1.setText(ctx.getResources().getString(R.string.call_number_n1) + ":  " + n_1);
            else
                sms_contact_n_1.setText(ctx.getResources().getString(R.string.call_number_n1) + ":  (" + ctx.getResources().getString(R.string.empty) + ")");


            boolean call_n1 = systemSmsStatusRecord.getN_1Call() != null && systemSmsStatusRecord.getN_1Call() == 1;
            sms_contact_n_1_call.setChecked(call_n1);

            String n_2 = systemSmsStatusRecord.getN_2();
            if (n_2 != null && !n_2.equals(""))
                sms_contact_n_2.setText(ctx.getResources().getString(R.string.call_number_n2) + ":  " + n_2);
            else
                sms_contact_n_2.setText(ctx.getResources().getString(R.string.call_number_n2) + ":  (" + ctx.getResources().getString(R.string.empty) + ")");


            boolean call_n2 = systemSmsStatusRecord.getN_2Call() != null && systemSmsStatusRecord.getN_2Call() == 1;
            sms_contact_n_2_call.setChecked(call_n2);

            String n_3 = systemSmsStatusRecord.getN_3();
            if (n_3 != null && !n_3.equals(""))
                sms_contact_n_3.setText(ctx.getResources().getString(R.string.call_number_n3) + ":  " + n_3);
            else
                sms_contact_n_3.setText(ctx.getResources().getString(R.string.call_number_n3) + ":  (" + ctx.getResources().getString(R.string.empty) + ")");


            boolean call_n3 = systemSmsStatusRecord.getN_3Call() != null && systemSmsStatusRecord.getN_3Call() == 1;
            sms_contact_n_3_call.setChecked(call_n3);

            // This update writes the numbers as the device reported them, including nulls. The
            // call columns are not set here; they keep the values from handleSMSConfirmation.
            try {
                connection = DAO.getInstance(ctx).getConnection();
                dsl = DSL.using(connection, SQLDialect.SQLITE);

                dsl.update(DEVICE)
                        .set(DEVICE.IMEI, imei)

                        .set(DEVICE.N_1, n_1)

                        .set(DEVICE.N_2, n_2)

                        .set(DEVICE.N_3, n_3)

                        .set(DEVICE.N_TAG, n_tag)
                        .where(DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()))
                        .execute();


                deviceRecord = dsl.fetchOne(DEVICE, DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()));

                connection.close();
                connection = null;

            } catch (SQLException e) {
                e.printStackTrace();

            }finally {
                if (connection != null){
                    try{
                        connection.close();
                        connection = null;
                    } catch (SQLException se){
                    }
                }
            }

            int progressNow = 100;
            btnSubmit3.setCompleteText(ctx.getResources().getString(R.string.conf_sms_received));
            btnSubmit3.setProgress(progressNow);

            // Goes straight to page 4, the last page, instead of stepping forward by one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(4);
                }
            }, 1000);
        }
    }

    /**
     * Gates step 1 on the same phone-number check the field's watcher runs.
     */
    private boolean validateStep1(){
        return Utils.Validation.isPhoneNumber(user_this_mobile_number, true, ctx);
    }

    /**
     * Returns false if the device number fails validation or if the number or name already exists
     * in another row. Each failing check also puts an error on its field.
     */
    private boolean validateStep2(){
        boolean isValid = Utils.Validation.isPhoneNumber(user_device_cnumber, true, ctx);

        // Both duplicate checks always run, so the user sees errors for the number and the name
        // together.
        if (MODE.equals("add")) {
            if (isDeviceCNumberAlreadyInDb(user_device_cnumber))
                isValid = false;

            if (isDeviceNameAlreadyInDb(user_device_name))
                isValid = false;
        }
        else if (MODE.equals("edit")){
            // In edit mode, a value equal to the stored one ignoring case skips the lookup, so the
            // record never counts as a duplicate of itself. For example, the name "Home" edited to
            // "home" is not looked up.
            if (!deviceRecord.getDeviceCnumber().equalsIgnoreCase(user_device_cnumber.getText().toString()))
                if (isDeviceCNumberAlreadyInDb(user_device_cnumber))
                    isValid = false;

            if (!deviceRecord.getDeviceName().equalsIgnoreCase(user_device_name.getText().toString()))
                if (isDeviceNameAlreadyInDb(user_device_name))
                    isValid = false;
        }

        return isValid;
    }

    /**
     * All four checks run before they are combined, so every invalid field shows its error in one
     * pass.
     */
    private boolean validateStep3(){
        boolean n1_valid = Utils.Validation.isPhoneNumber(sms_conf_n_[0], true, ctx);
        boolean n2_valid = Utils.Validation.isPhoneNumber(sms_conf_n_[1], false, ctx);
        boolean n3_valid = Utils.Validation.isPhoneNumber(sms_conf_n_[2], false, ctx);
        boolean this_is_valid = isMobileInContacts(user_this_mobile_number, sms_conf_n_, true);
        return n1_valid && n2_valid && n3_valid && this_is_valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_open_whitelist: {
                try {
                    // Above API 22 the system battery-optimization list is opened. Older versions
                    // try a vendor battery screen by explicit component name.
                    if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent doze = new Intent();
                        doze.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS );
                        startActivity(doze);
                    }
                    else {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"));
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            }
            break;

            case R.id.btn_submit_0: {
                // A ticked box stores false, so on later runs onCreate skips the notice page.
                if (appOptimizationCheckBox.isChecked()) {
                    editor.putBoolean("appOptimizationNoticeEnabled", false);
                    editor.apply();
                }
                // The button shows its complete state, and the pager advances one second later.
                int progressNow = 100;
                btnSubmit0.setProgress(progressNow);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                    }
                },1000);
            }
            break;

            case R.id.btn_submit_1: {
                // The number is saved to preferences only after it validates, and only then does
                // the pager move on.
                if (validateStep1()) {

                    addOrReplaceThisMobileNumber();

                    int progressNow = 100;
                    btnSubmit1.setProgress(progressNow);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
                        }
                    },1000);

                }

            }
            break;

            case R.id.btn_submit_2:
                // The device row is written before the SMS goes out, so deviceRecord already has
                // the id the reply handler updates. In add mode MODE stays "add" after the insert,
                // so pressing the button again makes the duplicate checks find this very row.
                if (validateStep2()){

                    addOrReplaceDeviceCNumber();
                    sendSMSConfirmationToDevice();

                }
                break;

            case R.id.btn_submit_3:
                // The typed numbers are saved before sending, and the reply handler later
                // overwrites them with what the device reports.
                if (validateStep3()){
                    addOrReplaceDeviceContacts();
                    sendSMSContactsToDevice();
                }
                break;

            case R.id.btn_perform_test:
                // Opens the test screen with the current record, under the same extra key this
                // activity reads in edit mode, and closes the wizard.
                int progressNow = 100;
                btnPerformTest.setProgress(progressNow);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent(ctx,TestDeviceActivity.class);
                        i.putExtra("device_record", deviceRecord);
                        startActivity(i);
                        finish();
                    }
                },1000);

                break;

            case R.id.btn_submit_4:
                // Clears both flags, so replies that arrive after the wizard ends are ignored by
                // onNewSystemSmsStatus.
                isWaitingForConfirmation = false;
                isWaitingForContact = false;
                int progressNowEnd = 100;
                btnSubmit4.setProgress(progressNowEnd);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        Intent i = new Intent(ctx,MainActivity.class);
                        i.setAction(Intent.ACTION_MAIN);
                        // NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task,
                        // removing any earlier screens.
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ctx.startActivity(i);
                    }
                },1000);
                break;

            default:
                break;
        }
    }

    /**
     * Stores the trimmed number that onCreate prefills on the next run.
     */
    private void addOrReplaceThisMobileNumber(){
        editor.putString("this_mobile_number", user_this_mobile_number.getText().toString().trim());
        editor.apply();
    }

    /**
     * Saves the device number and name from step 2. Add mode inserts a new row and edit mode
     * updates the existing one. Either way deviceRecord ends up as the row that later steps update
     * by id. A SQLException is printed and deviceRecord is left as it was.
     */
    private void addOrReplaceDeviceCNumber(){
        try {
            String device_cnumber = user_device_cnumber.getText().toString().trim();
            String device_name = user_device_name.getText().toString().trim();

            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            if(MODE.equals("add")){
                // newRecord attaches the record to this context, so store() inserts it.
                deviceRecord = dsl.newRecord(DEVICE);
                deviceRecord.setDeviceCnumber(device_cnumber);
                deviceRecord.setDeviceName(device_name);
                deviceRecord.store();
            }
            else if(MODE.equals("edit")){
                // The update is followed by a reload, so deviceRecord reflects the stored number
                // and name.
                dsl.update(DEVICE)
                        .set(DEVICE.DEVICE_CNUMBER, device_cnumber)
                        .set(DEVICE.DEVICE_NAME, device_name)
                        .where(DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()))
                        .execute();

                deviceRecord = dsl.fetchOne(DEVICE, DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()));
            }

            connection.close();
            connection = null;

        } catch (SQLException e) {
            e.printStackTrace();

        }finally {
            if (connection != null){
                try{
                    connection.close();
                    connection = null;
                } catch (SQLException se){
                }
            }
        }
    }

    /**
     * Writes only the three typed numbers; call flags are stored when a device reply arrives. This
     * needs deviceRecord from step 2 for the id filter.
     */
    private void addOrReplaceDeviceContacts(){
        try {
            String n1 =  sms_conf_n_[0].getText().toString().trim();
            String n2 =  sms_conf_n_[1].getText().toString().trim();
            String n3 =  sms_conf_n_[2].getText().toString().trim();

            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            dsl.update(DEVICE)
                    .set(DEVICE.N_1, n1)
                    .set(DEVICE.N_2, n2)
                    .set(DEVICE.N_3, n3)
                    .where(DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()))
                    .execute();

            deviceRecord = dsl.fetchOne(DEVICE, DEVICE.ID_DEVICE.eq(deviceRecord.getIdDevice()));

            connection.close();
            connection = null;

        } catch (SQLException e) {
            e.printStackTrace();

        }finally {
            if (connection != null){
                try{
                    connection.close();
                    connection = null;
                } catch (SQLException se){
                }
            }
        }
    }

    /**
     * Checks that this phone's number matches one of the contact fields. Only the first field
     * carries the error. With addErrorIcon false, the result is always true.
     */
    public static boolean isMobileInContacts(EditText this_mobile_number, EditText[] numbers, boolean addErrorIcon){
        String number = this_mobile_number.getText().toString();
        // Clears any earlier error first, so a match found now removes a stale message.
        numbers[0].setError(null);
        boolean isValid = true;

        boolean onTheList = isThisCnumberInContacts(number, numbers);

        if (addErrorIcon) {
            if (!onTheList) {
                String error = number + " non è presente nei contatti!";
                numbers[0].setError(error);
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * Returns true when a row already has this number ignoring case, and then also focuses the
     * field and sets an error on it. A SQLException is printed and the method returns false.
     */
    public static boolean isDeviceCNumberAlreadyInDb(EditText device_cnumber){
        device_cnumber.setError(null);
        boolean isValid = false;
        try {
            String dev_cnum = device_cnumber.getText().toString().trim();

            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            // equalIgnoreCase compares the number without regard to case, and takes "%" and "_"
            // as they are.
            DeviceRecord device_record_exists = dsl.fetchOne(DEVICE, DEVICE.DEVICE_CNUMBER.equalIgnoreCase(dev_cnum));

            // A match returned by fetchOne counts as existing. size() is the record's column
            // count, which is above zero for any fetched row.
            if (device_record_exists != null && device_record_exists.size() > 0) {
                isValid = true;
                device_cnumber.requestFocus();
                String msg = "Questo numero è già presente!";
                device_cnumber.setError(msg);
            }
            connection.close();
            connection = null;

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (connection != null){
                try{
                    connection.close();
                    connection = null;
                } catch (SQLException se){
                }
            }
        }

        return isValid;
    }

    /**
     * Same lookup as the number check, on the trimmed device name: it returns true and flags the
     * field when a row already uses the name.
     */
    public static boolean isDeviceNameAlreadyInDb(EditText device_name){
        device_name.setError(null);
        boolean isValid = false;
        try {
            String dev_name = device_name.getText().toString().trim();

            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);

            DeviceRecord device_record_exists = dsl.fetchOne(DEVICE, DEVICE.DEVICE_NAME.equalIgnoreCase(dev_name));

            if (device_record_exists != null && device_record_exists.size() > 0) {
                isValid = true;
                device_name.requestFocus();
                String msg = "Questo nome è già presente!";
                device_name.setError(msg);
            }
            connection.close();
            connection = null;

        } catch (SQLException e) {
            e.printStackTrace();
        }finally {
            if (connection != null){
                try{
                    connection.close();
                    connection = null;
                } catch (SQLException se){
                }
            }
        }

        return isValid;
    }

    /**
     * Serves the five step layouts already in the activity's view, instead of inflating pages, in
     * the order of the step ids.
     */
    class ViewPagerAdapter extends PagerAdapter {

        public ViewPagerAdapter(){}

        /**
         * Maps positions 0 to 4 to the step layout ids and returns the existing view. Nothing is
         * added to the container here.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            int id;
            switch (position){
                case 0: id = R.id.layout_step_0; break;
                case 1: id = R.id.layout_step_1; break;
                case 2: id = R.id.layout_step_2; break;
                case 3: id = R.id.layout_step_3; break;
                case 4: id = R.id.layout_step_4; break;
                default: id = 0;
            }

            return findViewById(id);
        }

        @Override
        public int getCount() {
            // Fixed at five pages. The offscreen limit and the jump to page 4 in handleSMSContact
            // both depend on this count.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so a page matches only the exact object returned by
            // instantiateItem.
            return view == object;
        }

        /**
         * Removes the page from the pager. Since instantiateItem only looks views up, a removed
         * page cannot come back; this is why onCreate keeps all pages alive.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }
    }

    /**
     * onStart and onResume both set the visibility flag, so it is true whichever of them ran last.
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

    /**
     * onPause and onStop both clear the flag, so it is false as soon as the wizard loses the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onStop(){
        super.onStop();
        isVisible = false;
    }
}
