/*
 * Builds a settings screen entirely in code: onCreate fills the vertical settings_layout with
 * version text and then one section per preference, with a gray divider between sections. Each
 * section reads its current value from the default SharedPreferences and writes back through a
 * shared editor as the user changes a control. Choosing a language stores its code, updates the
 * locale and restarts this activity, so the screen is rebuilt in the new language. The two message
 * sections also offer bulk deletes that open a database connection through DAO and run jOOQ
 * statements against SQLite. Back and the action bar Up button both finish this screen and start
 * MainActivity.
 */
package com.pridetia.espy.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.pridetia.espy.BuildConfig;
import com.pridetia.espy.R;
import com.pridetia.espy.dao.DAO;
import com.pridetia.espy.dao_schema.Tables;
import com.pridetia.espy.dao_schema.tables.records.SystemSmsAlarmRecord;
import com.pridetia.espy.utils.LocaleUtils;
import com.pridetia.espy.utils.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

import org.jooq.DSLContext;
import org.jooq.Result;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and read by the helpers and listeners below, so every
     * helper must run after that assignment; being static, it keeps its reference until the next
     * onCreate replaces it.
     */
    private static Context ctx;
    private SharedPreferences sharedPrefs;
    /**
     * One editor is shared by every listener, and each write is followed by apply(), so each
     * change is saved asynchronously, one key at a time.
     */
    private SharedPreferences.Editor editor;

    private static SessionManager sessionManager;
    LinearLayout linearLayout;
    /**
     * Shared by the two delete methods, which each set it, close it and null it, so the finally
     * block closes it again only when a statement threw.
     */
    private Connection connection;
    private DSLContext dsl;


    public SettingsActivity() {
        // Runs at construction, before onCreate and before any view exists, passing this activity
        // to LocaleUtils.
        LocaleUtils.updateConfig(SettingsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ctx = this;
        sessionManager = SessionManager.getInstance(ctx);
        setTitle(R.string.settings_activity_title);
        // All reads and writes go to the application's default preferences file, which is the
        // store every section below uses.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPrefs.edit();
        linearLayout = (LinearLayout) findViewById(R.id.settings_layout);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The order of calls is the order of rows on screen, with a divider before each section
        // and one after the last.
        getVersionInfo();

        linearLayout.addView(divider());
        setLanguagePrefs(R.string.select_language, "preferred_lang");

        linearLayout.addView(divider());
        setThisMobileNumber(R.string.this_mobile_number, "this_mobile_number");

        linearLayout.addView(divider());
        setAppOptimizationNotice(R.string.app_optimization_notice, "appOptimizationNotice");

        linearLayout.addView(divider());
        setSoundPrefs(R.string.notifications, "enable_audio_alarm");

        linearLayout.addView(divider());
        setInitialZoomLevel(R.string.initial_zoom_level, "initialZoomLevel");

        linearLayout.addView(divider());
        setResolveAddressPrecisionPrefs(R.string.address_precision, "resolveAddressPrecision");

        linearLayout.addView(divider());
        setMessagePrefs(R.string.status_messages, "deleteStatusMessages");

        linearLayout.addView(divider());
        setMessagePrefs(R.string.alert_messages, "deleteAlertMessages");

        linearLayout.addView(divider());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onBackPressed() {
        // Instead of calling super, it finishes this screen and explicitly starts MainActivity, so
        // back always lands there, whatever started settings.
        this.finish();
        Intent intent = new Intent(ctx,MainActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up from the action bar behaves like back, and the call still falls through to super,
        // whose result is returned.
        if (id == android.R.id.home) {
            this.finish();
            Intent intent = new Intent(ctx,MainActivity.class);
            ctx.startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void getVersionInfo(){
        TextView textViewName = new TextView(SettingsActivity.this);
        // Both lines come from build-time constants, the app name and the version name, each
        // prefixed by its localized label.
        textViewName.setText(ctx.getResources().getString(R.string.version_name) + ": " + BuildConfig.APP_NAME);
        linearLayout.addView(textViewName);
        TextView textViewNumber = new TextView(SettingsActivity.this);
        textViewNumber.setPadding(0,20,0,20);
        textViewNumber.setText(ctx.getResources().getString(R.string.version_number) + ": " + BuildConfig.VERSION_NAME);
        linearLayout.addView(textViewNumber);
    }

    private void setSoundPrefs(int label, final String prefKey) {
        // Defaults to true when the key was never written, so audio alarms count as on until the
        // user turns them off.
        boolean val = sharedPrefs.getBoolean(prefKey, true);
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(label);
        Switch sw = new Switch(SettingsActivity.this);
        sw.setText(getString(R.string.enable_audio_alarm));
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(prefKey, isChecked);
                editor.apply();
            }
        });
        // The listener is attached first, so a true value flips the unchecked switch and writes
        // true back to prefKey; a false value leaves the state unchanged and writes nothing.
        sw.setChecked(val);
        linearLayout.addView(textView);
        linearLayout.addView(sw);
    }

    private void setLanguagePrefs(int label, final String prefKey) {
        // Falls back to the code it when nothing was stored, and the button whose tag equals this
        // code starts checked.
        String currentLanguage = sharedPrefs.getString(prefKey, "it");
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(getString(label));
        String[] language = getStringArray(R.array.language);
        // language and language_code are parallel arrays: entry i of one is shown and entry i of
        // the other is stored, so both must have the same length and order.
        String[] language_code = getStringArray(R.array.language_code);
        RadioGroup radioGroup = new RadioGroup(SettingsActivity.this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton != null) {
                    String tag = (String) radioButton.getTag();
                    editor.putString(prefKey, tag);
                    editor.apply();
                    // The selected code becomes the app locale and the application configuration
                    // is updated before the restart, so the rebuilt screen loads its strings in
                    // the new language.
                    LocaleUtils.setLocale(new Locale(tag));
                    LocaleUtils.
                        updateConfig(getApplication(), getResources().
                                getConfiguration());
                    restartActivity();
                }
            }
        });

        for (int i = 0; i != language.length; i++) {
            RadioButton rButton = new RadioButton(SettingsActivity.this);
            // Ids are the indexes 0 to n-1 within this group, and the listener finds the button
            // again by that id to read its tag.
            rButton.setId(i);
            // Ids repeat across the groups, so no view state is saved: a recreated screen is
            // built from the preferences.
            rButton.setSaveEnabled(false);
            rButton.setText(language[i]);
            rButton.setTag(language_code[i]);
            if (language_code[i].equals(currentLanguage)) {
                rButton.setChecked(true);
            }
            radioGroup.addView(rButton);
        }

        linearLayout.addView(textView);
        linearLayout.addView(radioGroup);
    }

    private void setThisMobileNumber(int label, final String prefKey) {
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(ctx.getResources().getString(R.string.default_mobile_number));
        // An empty string is the default, so an unset number and an explicitly empty one both lead
        // to the add action.
        final String olderThisMobileNumber = sharedPrefs.getString(prefKey,"");
        String act = "";
        if(olderThisMobileNumber == null || olderThisMobileNumber.equals(""))
            act = "add";
        else
            act = "edit";
        final String action = act;
        Button button = new Button(SettingsActivity.this);
        // The button label, the dialog message and the positive button text all follow the single
        // add/edit choice made here when the screen is built, so after a save the label changes
        // only when the screen is rebuilt.
        button.setText(action.equals("add") ? ctx.getResources().getString(R.string.add_this_mobile_number) : ctx.getResources().getString(R.string.edit_this_mobile_number));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new editor and dialog are built on every click, prefilled with the number read
                // when the screen was built, not with any value saved since.
                final EditText thisMobileNumberText = new EditText(SettingsActivity.this.ctx);
                thisMobileNumberText.setSingleLine();
                thisMobileNumberText.setInputType(InputType.TYPE_CLASS_PHONE);
                thisMobileNumberText.setGravity(Gravity.CENTER_HORIZONTAL |
                        Gravity.CENTER_VERTICAL);
                if(action.equals("edit")){ //=>actual number
                    thisMobileNumberText.setText(olderThisMobileNumber);
                } else {
                    //default number
                    thisMobileNumberText.setText("");
                }

                thisMobileNumberText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //nothing to do
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //nothing to do
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // The same validation runs on every edit as on save, but its result is
                        // ignored here, so typing alone never saves.
                        Utils.Validation.isPhoneNumber(thisMobileNumberText, true, SettingsActivity.this.ctx);
                    }
                });

                final AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this.ctx)
                        .setMessage(action.equals("add") ? ctx.getResources().getString(R.string.add_this_mobile_number) : ctx.getResources().getString(R.string.edit_this_mobile_number))
                        .setView(thisMobileNumberText)
                        .setPositiveButton(action.equals("add") ? ctx.getResources().getString(R.string.add) : ctx.getResources().getString(R.string.edit), null)
                        .setNegativeButton(SettingsActivity.this.ctx.getResources().getString(R.string.btn_cancel), null)
                        .create();

                dialog.show();

                // getButton returns the button only once the dialog is shown, so the listener must
                // be set after show(); because it replaces the default handler, the dialog stays
                // open while the number fails validation.
                Button buttonPositive = (dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean oper = Utils.Validation.isPhoneNumber(
                                thisMobileNumberText, true, SettingsActivity.this.ctx);
                        if (oper) {
                            // The text is stored as typed, and only after
                            // Utils.Validation.isPhoneNumber returned true for it.
                            editor.putString(prefKey, thisMobileNumberText.getText().toString());
                            editor.apply();
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        linearLayout.addView(textView);
        linearLayout.addView(button);
    }

    /**
     * The value is stored under prefKey + "Enabled" and defaults to true, as the wizard reads it, so
     * nothing is written until the user changes the box.
     */
    private void setAppOptimizationNotice(int label, final String prefKey) {
        boolean val = sharedPrefs.getBoolean(prefKey + "Enabled", true);
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(getString(label));
        CheckBox check = new CheckBox(SettingsActivity.this);
        check.setText(ctx.getResources().getString(R.string.show_notification));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(prefKey + "Enabled", isChecked);
                editor.apply();
            }
        });
        // Because the listener is already attached, a stored or default true flips the unchecked
        // box and writes true under prefKey + Enabled; only a stored false leaves the key
        // untouched.
        check.setChecked(val);

        linearLayout.addView(textView);
        linearLayout.addView(check);
    }

    private void setInitialZoomLevel(int label, final String prefKey) {
        TextView textView = new TextView(this);
        textView.setText(label);
        // Defaults to 14, the lowest level the bar offers; the value is stored as a float, but
        // this bar only ever writes whole numbers.
        float zoomLevelValue = sharedPrefs.getFloat(prefKey, (float) 14.0);
        SeekBar seekBar = new SeekBar(SettingsActivity.this);
        // The bar spans 14 to 21, which gives a max of 7 and eight positions, one per zoom level;
        // zoomLevels and incrementZoomLevel cancel out in the arithmetic below.
        final int minZoomLevel=14, maxZoomLevel=21, zoomLevels=8, incrementZoomLevel=1;
        // A stored 17.0 gives (int)(8 * 3.0) / 8 = 24 / 8 = 3, so the thumb sits on the fourth
        // position; a stored 14.5 gives (int)4.0 / 8 = 0 by integer division.
        final int progress = calculateProgress(
                zoomLevelValue, minZoomLevel, maxZoomLevel, zoomLevels,
                incrementZoomLevel);
        seekBar.setMax(maxZoomLevel - minZoomLevel);
        seekBar.setProgress(progress);
        // Attached after setProgress, so building the screen writes nothing and only later changes
        // are saved.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int round = (int) Math.round(progress);
                double minZoom = minZoomLevel;
                // In integer arithmetic round * 8 / 8 is round itself, so progress 3 gives 14 + 3
                // = 17, then 17 / 1 = 17 and 17 * 1 = 17, stored as 17.0.
                double temp_i = round * zoomLevels / zoomLevels;
                double rounded = Math.round(temp_i);
                double zoomLevel = minZoom + rounded;
                int intZoomLevel = (int) zoomLevel;
                int increment = intZoomLevel / incrementZoomLevel;
                int value = increment * incrementZoomLevel;
                // This runs on every progress change while dragging, so each level the thumb
                // passes is written in turn.
                editor.putFloat(prefKey, value);
                editor.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //nothing to do
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //nothing to do
            }
        });

        linearLayout.addView(textView);
        linearLayout.addView(seekBar);
        LinearLayout zoomRowLabel = new LinearLayout(SettingsActivity.this);
        zoomRowLabel.setOrientation(LinearLayout.HORIZONTAL);
        zoomRowLabel.setPadding(10, 0, 10, 0);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(35,10,35,0);
        zoomRowLabel.setLayoutParams(param);

        // One label per bar position, 14 through 21; every label but the last gets weight 1 and
        // shares the spare width, while the last gets weight 0, so it keeps its natural size at
        // the right end.
        for (int i = 0; i < maxZoomLevel-minZoomLevel+1; i++) {
            TextView template = new TextView(SettingsActivity.this);
            String display_number = String.valueOf(i +
                    minZoomLevel);
            template.setText(display_number);
            template.setTextColor(Color.CYAN);
            template.setGravity(Gravity.LEFT);
            zoomRowLabel.addView(template);
            template.setLayoutParams(getLayoutParams(i != maxZoomLevel-
                    minZoomLevel ? 1.0f : 0.0f));
        }

        linearLayout.addView(zoomRowLabel);
    }

    @SuppressWarnings("SameParameterValue")
    private int calculateProgress(float value, int min, int max, int step, int defaultValue) {
        // Integer math: step times the offset from min is truncated, then divided by step; max and
        // defaultValue take no part in the result.
        return (int) (step * (value - min)) / step;
    }

    LinearLayout.LayoutParams getLayoutParams(float temp) {
        // Width and height wrap the content, and the weight decides how spare width in the
        // horizontal row is shared.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, temp);
    }

    private void setResolveAddressPrecisionPrefs(int label, final String prefKey) {
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(label);
        String[] entries = getStringArray(R.array.resolveAddressPrecisionEntries);
        // entries and values are parallel arrays: the text of entry i is shown and value i is
        // stored, so the two arrays must line up.
        int[] values = getIntArray(R.array.resolveAddressPrecisionValues);
        // Defaults to 8 when unset; if no value in the array equals the stored one, no button
        // starts checked.
        int val = sharedPrefs.getInt(prefKey, 8);
        RadioGroup radioGroup = new RadioGroup(SettingsActivity.this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                if (radioButton != null) {
                    // The tag holds the boxed int from values, so this unboxing yields the stored
                    // value rather than the button id.
                    int tag = (int) radioButton.getTag();
                    editor.putInt(prefKey, tag);
                    editor.apply();
                }
            }
        });

        for (int i = 0; i != entries.length; i++) {
            RadioButton rButton = new RadioButton(SettingsActivity.this);
            rButton.setId(i);
            // Ids repeat across the groups, so no view state is saved: a recreated screen is
            // built from the preferences.
            rButton.setSaveEnabled(false);
            rButton.setText(entries[i]);
            rButton.setTag(values[i]);
            if (values[i] == val) {
                rButton.setChecked(true);
            }
            radioGroup.addView(rButton);
        }

        linearLayout.addView(textView);
        linearLayout.addView(radioGroup);
    }

    private void setMessagePrefs(int label, final String prefKey) {
        // Each section uses two keys: prefKey + Enabled (default false) turns age-based deletion
        // on, and prefKey + OlderThanMs (default 30) holds the chosen value.
        boolean val = sharedPrefs.getBoolean(prefKey + "Enabled", false);
        int olderThanMs = sharedPrefs.getInt(prefKey + "OlderThanMs", 30);
        TextView textView = new TextView(SettingsActivity.this);
        textView.setText(getString(label));
        String[] entries = getStringArray(R.array.olderThanEntries);
        int[] values = getIntArray(R.array.olderThanMsValues);
        final RadioGroup radioGroup = new RadioGroup(SettingsActivity.this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // The button ids are the values themselves, so the checked id is written directly
                // as the new OlderThanMs setting, which requires the values to be distinct.
                editor.putInt(prefKey + "OlderThanMs", checkedId);
                editor.apply();
            }
        });

        for (int i = 0; i != entries.length; i++) {
            RadioButton rButton = new RadioButton(SettingsActivity.this);
            // Using the value as the id lets the listener above store checkedId without a tag
            // lookup.
            rButton.setId(values[i]);
            rButton.setSaveEnabled(false);
            rButton.setText(entries[i]);
            // The choices start enabled only when deletion is enabled, and the checkbox below
            // toggles them later.
            rButton.setEnabled(val);
            if (values[i] == olderThanMs) {
                rButton.setChecked(true);
            }
            radioGroup.addView(rButton);
        }

        CheckBox check = new CheckBox(SettingsActivity.this);
        check.setText(getString(R.string.delete_older_than));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleRadioGroup(isChecked, radioGroup);
                editor.putBoolean(prefKey + "Enabled", isChecked);
                editor.apply();
            }
        });
        // The listener is attached first, so a stored true flips the box, re-enables buttons that
        // are already enabled and writes true back; a stored false leaves everything as built.
        check.setChecked(val);

        Button button = new Button(SettingsActivity.this);
        // The label and the dialog both pick a branch by substring of prefKey; each of the two
        // keys passed from onCreate matches one branch, and a key matching neither leaves the
        // button without text.
        if(prefKey.contains("StatusMessages"))
            button.setText(this.getResources().getString(R.string.btn_delete_all_status_messagges));
        else if (prefKey.contains("AlertMessages"))
            button.setText(this.getResources().getString(R.string.btn_delete_all_alert_messagges));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder alertbox = new AlertDialog.Builder(SettingsActivity.this);
                alertbox.setTitle(SettingsActivity.this.ctx.getResources().
                        getString(R.string.warning));
                alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                // Only the matching branch adds a positive button, which runs its delete on the
                // main thread when tapped.
                if(prefKey.contains("StatusMessages")) {
                    alertbox.setMessage(SettingsActivity.this.ctx.getResources().getString(R.string.delete_all_status_messagges) + "?");
                    alertbox.setPositiveButton(SettingsActivity.this.ctx.getResources().
                                    getString(R.string.btn_delete),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    deleteAllStatusMessages();
                                }
                            });
                }
                else if (prefKey.contains("AlertMessages")){
                    alertbox.setMessage(SettingsActivity.this.ctx.getResources().getString(R.string.delete_all_alert_messagges) + "?");
                    alertbox.setPositiveButton(SettingsActivity.this.ctx.getResources().
                                    getString(R.string.btn_delete),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    deleteAllAlertMessages();
                                }
                            });
                }

                alertbox.setNegativeButton(SettingsActivity.this.ctx.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        //nothing to do
                    }
                });

                alertbox.create();
                alertbox.show();

            }
        });
        linearLayout.addView(textView);
        linearLayout.addView(check);
        linearLayout.addView(radioGroup);
        linearLayout.addView(button);
    }

    private void deleteAllStatusMessages() {
        try {
            // Each delete opens its own connection from DAO and wraps it in a jOOQ context for the
            // SQLite dialect.
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            // Removes every row of SYSTEM_SMS_STATUS, with no filter.
            dsl.truncate(Tables.SYSTEM_SMS_STATUS).execute();
            // Closing and nulling here on success leaves nothing for the finally block; if an
            // earlier statement throws, finally closes the connection instead and ignores any
            // error from close.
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
                    //nothing to do
                }
            }
        }
    }

    private void deleteAllAlertMessages(){ //=>delete only STOPPED alarm SMS
        try {
            connection = DAO.getInstance(ctx).getConnection();
            dsl = DSL.using(connection, SQLDialect.SQLITE);
            // Fetches the stopped alarms first, so their position rows can be removed by alarm
            // uuid before the alarm rows themselves.
            Result<SystemSmsAlarmRecord> result = dsl.selectFrom(Tables.SYSTEM_SMS_ALARM).where(Tables.SYSTEM_SMS_ALARM.STOPPED.eq(1)).
                    fetch();
            // One delete runs per alarm, so two stopped alarms mean two position deletes, then the
            // batch below removes both alarm records.
            for(SystemSmsAlarmRecord item : result){
                dsl.delete(Tables.SYSTEM_SMS_ALARM_POSITION).where(Tables.
                            SYSTEM_SMS_ALARM_POSITION.UUID_ALARM.equal(item.getUuidAlarm())).
                        execute();
            }
            // batchDelete removes each fetched record from SYSTEM_SMS_ALARM in one batch, after
            // its positions are gone.
            dsl.batchDelete(result).execute();
            connection.close();
            connection = null;
        } catch (SQLException e) {
            // A failure only prints the stack trace, and the user gets no message.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                    connection = null;
                } catch (SQLException e) {
                    //nothing to do
                }
            }
        }
    }

    private void toggleRadioGroup(boolean isChecked, RadioGroup radioGroup) {
        // Enables or disables every child, not only radio buttons, so anything added to the group
        // follows the checkbox.
        for (int index = 0; index < radioGroup.getChildCount(); ++index) {
            radioGroup.getChildAt(index).setEnabled(isChecked);
        }
    }

    private void restartActivity(){
        // Restarts with the same intent after finishing, so the new instance builds every section
        // again from preferences with the updated locale.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
   }

    private View divider(){
        View v = new View(this);
        // A full-width bar 5 pixels tall, with 12 pixels of margin above and below, in a fixed
        // gray.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        params.setMargins(0, 12, 0, 12);
        v.setLayoutParams(params);
        v.setBackgroundColor(Color.parseColor("#B3B3B3"));
        return v;
    }

    private String[] getStringArray(int id){
        // A thin wrapper over the activity's resources that looks the array up by resource id on
        // each call.
        return getResources().getStringArray(id);
    }

    private int[] getIntArray(int id){
        return getResources().getIntArray(id);
    }
}
