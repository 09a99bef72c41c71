/*
 * Main screen that lists the locally stored overview info, decides on each resume whether to start
 * a background refresh, and reloads the list when the refresh service broadcasts that it is done.
 * On resume, the "RefreshTimeStamp" preference is compared with the hours set in
 * "RefreshDataOnStartupOptions". Old data goes to refreshOverviewInfo, which checks connectivity
 * and a five-minute throttle, starts RefreshService and switches the action bar into a refreshing
 * state. Receiver then reloads the list, restores the menu and shows an error dialog for failures
 * this screen requested. The database adapter is opened in onCreate and closed in onDestroy, and
 * the list cursor is replaced on every reload.
 */
package rs.in.zoltanf.infolite01;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.view.Window;

import java.util.Calendar;
import java.util.Date;

import rs.in.zoltanf.info01.lib.AppSettings;
import rs.in.zoltanf.info01.lib.ContactActivity;
import rs.in.zoltanf.info01.lib.CreditActivity;
import rs.in.zoltanf.info01.lib.DBAdapter;
import rs.in.zoltanf.info01.lib.InfoSeparatedListAdapter;
import rs.in.zoltanf.info01.lib.RefreshService;
import rs.in.zoltanf.info01.lib.WidgetConfiguration;
import rs.in.zoltanf.info01.lib.base.BaseFragmentActivity;
import rs.in.zoltanf.info01.lib.helpers.DebugCheck;
import rs.in.zoltanf.info01.lib.helpers.FlurryAnalytics;
import rs.in.zoltanf.info01.lib.helpers.USSDHelper;

public class OverviewActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Item ids shared by onCreateOptionsMenu and the onOptionsItemSelected switch, so each must
     * stay distinct; OPTION_MENU_Options is the id of the submenu header itself.
     */
    private static final int OPTION_MENU_Refresh = 0;
    private static final int OPTION_MENU_Credit = 1;
    private static final int OPTION_MENU_Contact = 2;
    private static final int OPTION_MENU_Settings = 3;
    private static final int OPTION_MENU_Options = 4; // cist stub da bi
    // ostali cisti case
    // statementi...
    private static final int OPTION_MENU_MojMeni = 5;
    private static final int OPTION_MENU_PortalDS = 6;
    private static final int OPTION_MENU_EditWidget = 7;

    Handler pdHandler = new Handler();
    Context myContext;
    SharedPreferences sp;
    DBAdapter db;
    /**
     * Backs the list adapter; refreshDataList closes it and replaces it on every reload.
     */
    Cursor cursor;
    Thread workThread;
    Button btnSettings;
    Button btnPortal;
    ListView lsvList;
    RelativeLayout layWarningForSettings; // Widget za "Settings warning"

    String tag = "Info 01";// Log.d tag for this APP
    String lp = "OverviewActivity::";// Log.d prefix (add this at the begining
                                     // of Log.d message)
    String errorMessage = "";// Last recevied Error Message...

    /**
     * When true, deviceIsOnline reports online without checking the network and the five-minute
     * refresh throttle is bypassed.
     */
    Boolean signedWithDebugKey = false; // If this APP (*.apk) is signed with
                                        // debug key
    Boolean invokedByWidget = false; // True if activity was started from
                                     // homescreen widget
    int invokedByWidgetId = -1; // AppWidgetId value (if this Activity was
                                // started from Widget)
    Boolean isRefreshVisible = true; // Is Refresh ActionBar item visible.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; setRefreshActionItemState later turns this
        // spinner on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_overview);

        myContext = this;

        // Detect if this APK is signed with debug key
        signedWithDebugKey = DebugCheck.signedWithDebugKey(this, getClass());

        // SQLite create/open (ako treba)
        db = new DBAdapter(this);
        // Stays open for the activity's whole life, because refreshDataList queries it on every
        // resume and every broadcast; onDestroy closes it.
        db.open();

        // Open preferences
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        layWarningForSettings = (RelativeLayout) findViewById(R.id.layWarningForSettings);

        // ListView
        lsvList = (ListView) findViewById(R.id.lsvOverviewInfo);
        lsvList.setOnItemClickListener(this);
        lsvList.setDivider(null);

        // Check if there was some new features
        int lastVersionNews = sp.getInt("LastVersionNews", 0);
        // Collects news for every version code above the last one seen, up to the current one. On
        // first install the stored value is 0, so every known entry qualifies. An empty result
        // skips the dialog.
        String versionNews = VersionNews.getAllVersionNews(lastVersionNews,
                VersionNews.getCurrentVersion(this));
        if (versionNews.length() > 1) {
            // Show dialog with new features...
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle("Nova verzija aplikacije");
            ad.setMessage(versionNews);
            ad.setPositiveButton("Ok", null);
            ad.create().show();
        }
        // Update LastVersionNews to current version
        SharedPreferences.Editor ed = sp.edit();
        // Written on every create, even when no dialog was shown, so the same news does not come
        // back on the next start.
        ed.putInt("LastVersionNews", VersionNews.getCurrentVersion(this));
        ed.commit();

        // Check Extras (invokedByWidget)
        Bundle extras = getIntent().getExtras();
        // Without extras the defaults stay (false and -1). The flag decides whether the
        // widget-parameters menu entry is offered.
        if (extras != null) {
            invokedByWidget = extras.getBoolean("invokedByWidget", false);
            invokedByWidgetId = extras.getInt("invokedByWidgetId", -1);
            Log.d("Info Lite 01", "OverviewActivity::invokedByWidgetId="
                    + String.valueOf(invokedByWidgetId));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While a refresh runs, the menu stays empty, which hides both the refresh action and the
        // options submenu until setRefreshActionItemState(false) rebuilds it.
        if (isRefreshVisible) {
            MenuItem refreshItem = menu.add(0, OPTION_MENU_Refresh, 0, "Ažuriranje")
                    .setIcon(R.drawable.ic_action_refresh);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            SubMenu submenu = menu.addSubMenu(0, OPTION_MENU_Options, 1, "Opcije");
            submenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            submenu.setIcon(R.drawable.ic_action_overflow);
            submenu.add(0, OPTION_MENU_MojMeni, 0, "Moj meni");
            submenu.add(0, OPTION_MENU_PortalDS, 0, "Portal operatera");
            submenu.add(0, OPTION_MENU_Credit, 0, "Slanje dopune");
            submenu.add(0, OPTION_MENU_Contact, 0, "Kontakt");
            submenu.add(0, OPTION_MENU_Settings, 0, "Podešavanja");
            // Offered only when started from a widget, because the entry passes that widget's id
            // to WidgetConfiguration.
            if (invokedByWidget) {
                submenu.add(0, OPTION_MENU_EditWidget, 0, "Parametri vidžeta");
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch performs its action and then logs an analytics event, which does nothing
        // unless FlurryAnalytics.enabled is set. Returning true marks every selection, including
        // unknown ids, as handled.
        switch (item.getItemId()) {
            case OPTION_MENU_Refresh:
                refreshOverviewInfo();
                FlurryAnalytics.logEvent("Menu / Refresh");
                break;
            case OPTION_MENU_Credit:
                Intent creditIntent = new Intent(this, CreditActivity.class);
                startActivity(creditIntent);
                FlurryAnalytics.logEvent("Menu / Send Credit");
                break;
            case OPTION_MENU_Contact:
                Intent contactIntent = new Intent(this, ContactActivity.class);
                startActivity(contactIntent);
                FlurryAnalytics.logEvent("Menu / Contact");
                break;
            case OPTION_MENU_Settings:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                startActivity(settingsIntent);
                FlurryAnalytics.logEvent("Menu / Settings");
                break;
            // Choosing the submenu header only records an event.
            case OPTION_MENU_Options:
                FlurryAnalytics.logEvent("Menu / Expand Option Menu");
                break;
            case OPTION_MENU_MojMeni:
                callMojMeni();
                FlurryAnalytics.logEvent("Menu / Moj Meni");
                break;
            case OPTION_MENU_PortalDS:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.dobrestvari.rs/telenor"));
                startActivity(browserIntent);
                FlurryAnalytics.logEvent("Menu / Portal DS");
                break;
            case OPTION_MENU_EditWidget:
                Intent widgetIntent = new Intent(this, WidgetConfiguration.class);
                // Hands over the id of the widget that opened this screen, so the configuration
                // screen edits that widget.
                widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, invokedByWidgetId);
                startActivity(widgetIntent);
                FlurryAnalytics.logEvent("Menu / Edit Widget");
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set setRefreshActionItemState("Refresh" button to state "ready")
        setRefreshActionItemState(false);
        // Register listener on BroadcastReceiver
        IntentFilter filter = new IntentFilter(
                RefreshService.DATA_REFRESHED_INFOLITE01);
        // A fresh Receiver is created on each resume and paired with the unregisterReceiver call
        // in onPause, so broadcasts are handled only while the screen is in the foreground.
        broadcastReceiver = new Receiver();
        registerReceiver(broadcastReceiver, filter);
        // Evaluate if data is old - if yes, initiate Refresh
        int RefreshDataOnStartupOptions = Integer.parseInt(sp.getString(
                "RefreshDataOnStartupOptions", "24"));
        // When the data is old, the list is not loaded here; it is filled by Receiver once the
        // service reports back. Otherwise the stored data is shown at once.
        if (evaluateDataIsOld(RefreshDataOnStartupOptions)) {
            refreshOverviewInfo();
        } else {
            refreshDataList();
        }
    }

    @Override
    protected void onPause() {
        // UnRegister broadcastReceiver
        unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAnalytics.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAnalytics.endSession(this);
    }

    public boolean deviceIsOnline() {
        // Debug-key builds skip the connectivity check entirely.
        if (signedWithDebugKey) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so both conditions
        // are needed.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Example: last refresh at 08:00 with timeHours 24 gives a cutoff of 08:00 the next day.
     * Before that instant the data is fresh; at or after it, compareTo is no longer -1 and the
     * data counts as old.
     */
    private Boolean evaluateDataIsOld(int timeHours) {
        // Evaluate if currently saved data on device is "OLD"
        // timeHours: Number of hours needed to mark data as "OLD"
        if (timeHours == 0) {
            return false; // If "timeHours" is set to Zero -> always return
                          // "DATA IS FRESH!"
        }
        Boolean result;
        // 0 is the stored default and means no refresh has ever been recorded.
        long refreshTimeStamp = sp.getLong("RefreshTimeStamp", 0);
        if (refreshTimeStamp == 0) {
            result = true; // Data is never evaluated (probably first run), so
                           // return "OLD!"
        } else {
            // Data is refreshed at some point of time...
            Calendar refreshDateTime = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            refreshDateTime.setTimeInMillis(refreshTimeStamp);
            refreshDateTime.add(Calendar.HOUR, timeHours);

            if (now.compareTo(refreshDateTime) == -1) {
                // Data is still "FRESH"
                Log.d(tag, lp + "evaluateDataIsOld - Data is still fresh and good!");
                result = false;
            } else {
                // Data is "OLD"
                Log.d(tag, lp + "evaluateDataIsOld - Data is old.");
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the same timestamp as evaluateDataIsOld but a fixed window. Example: refreshed at
     * 10:00, a request at 10:03 is refused (unless signed with the debug key), and one at 10:05 is
     * allowed.
     */
    private Boolean evaluateReadyForNextRefresh() {
        // Evaluate if currently we can do the DATA REFRESH (refresh is allowed
        // "every 5 minutes")
        Boolean result;
        Boolean readyForNextRefresh; // refresh is allowed "every 5 minutes"
        long refreshTimeStamp = sp.getLong("RefreshTimeStamp", 0);
        if (refreshTimeStamp == 0) {
            result = true;
            // Data is never evaluated (probably first run), so return "OK,
            // YOU'RE READY!"
        } else {
            // Data is refreshed at some point of time...
            Calendar refreshDateTime = Calendar.getInstance();
            Calendar now = Calendar.getInstance();
            refreshDateTime.setTimeInMillis(refreshTimeStamp);
            refreshDateTime.add(Calendar.MINUTE, 5); // 5 minutes is minimum
                                                     // for next refresh (some
                                                     // kind of Throttle)

            if (now.compareTo(refreshDateTime) == -1) {
                // 5 minutes is not expired yet
                Log.d(tag, lp + "evaluateReadyForNextRefresh - Too soon for next refresh!");
                if (signedWithDebugKey) {
                    readyForNextRefresh = true;
                } else {
                    readyForNextRefresh = false;
                }
            } else {
                // Ok, refresh is available
                Log.d(tag, lp + "evaluateReadyForNextRefresh - Ok, we are ready for next refresh...");
                readyForNextRefresh = true;
            }
            result = readyForNextRefresh;
        }
        return result;
    }

    private void refreshOverviewInfo() {
        // The order of the checks decides which message appears: being offline is reported before
        // the throttle.
        if (!deviceIsOnline()) {
            Toast.makeText(this, "Nema aktivne veze ka internetu!", Toast.LENGTH_LONG).show();
        } else if (!evaluateReadyForNextRefresh()) {
            Toast.makeText(this, "Interval između dva ažuriranja je najmanje 5 minuta.", Toast.LENGTH_LONG).show();
        } else {
            // Run refreshService (using Intent)
            Intent refreshService = new Intent(this, RefreshService.class);
            // These extras identify the requester; Receiver only shows an error dialog when
            // "requestFrom" equals "OverviewActivity", so the two strings must change together.
            refreshService.putExtra("requestId", 1024);
            refreshService.putExtra("requestFrom", "OverviewActivity");
            refreshService.putExtra("appKind", AppSettings.APP_INFOLITE01);
            startService(refreshService);
            /**
             * Load animation: alpha_out
             */
            Animation animation = AnimationUtils.loadAnimation(myContext, R.anim.alpha_out);
            animation.reset();
            // Turns on the spinner and hides the menu; Receiver reverses this when the service's
            // broadcast arrives.
            setRefreshActionItemState(true);
        }
    }

    private void refreshDataList() {
        // The old cursor is closed before a new one is fetched, because the adapter built on it is
        // about to be replaced.
        if (cursor != null) {
            cursor.close();
        }
        cursor = db.getOverviewInfoList();
        // With no rows the adapter is cleared, and the action bar title and subtitle are left as
        // they were.
        if (cursor.getCount() == 0) {
            lsvList.setAdapter(null);
        } else {
            InfoSeparatedListAdapter adapter = new InfoSeparatedListAdapter(myContext, cursor);
            lsvList.setAdapter(adapter);

            // Set "ActionBarTitle"
            String titleText = "";
            Cursor titleCursor = db.getOverviewInfo_ForType("USR");
            // A title is taken only when exactly one "USR" row exists; zero or several leave it
            // empty.
            if (titleCursor.getCount() == 1) {
                titleText = titleCursor.getString(titleCursor.getColumnIndex("field2"));
            }
            titleCursor.close();

            // Set ActionBarSubTitle to "Ažurirano: kk:mm, dd.MM.yyyy."
            String subtitleText = "";
            long refreshTimeStamp = sp.getLong("RefreshTimeStamp", 0);
            // Without a recorded refresh the subtitle stays empty; otherwise it is the hour and
            // minute, then day, month and year, each separated by a dot.
            if (refreshTimeStamp != 0) {
                Date refreshDateTime = new Date(refreshTimeStamp);
                String refreshDateTimeFormated = (String) DateFormat.format(
                        "kk:mm, dd.MM.yyyy.", refreshDateTime);
                subtitleText = "Ažurirano: " + refreshDateTimeFormated;
            }

            setActionBarTitle(titleText, subtitleText);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Reassigned on each onResume, and this same instance is unregistered in onPause.
     */
    Receiver broadcastReceiver;

    /**
     * Handles RefreshService's completion broadcast: it reloads the list, restores the refresh
     * action and, for failed refreshes that this screen started, explains the error in a dialog.
     */
    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(tag, lp + "Receiver_onReceive");

            refreshDataList();
            /**
             * Load animation: alpha_in
             */
            Animation animation = AnimationUtils.loadAnimation(myContext, R.anim.alpha_in);
            animation.reset();
            // Refresh was called from button on left-top in
            // OverviewActivity...
            setRefreshActionItemState(false);

            // Get Extras from "received intent"...
            Boolean resultError = false;
            String resultMessage = null, resultRequestFrom = null;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                resultError = extras.getBoolean("resultError", false);
                resultMessage = extras.getString("resultMessage");
                resultRequestFrom = extras.getString("requestFrom");
                // All three conditions are required, so broadcasts for refreshes started elsewhere
                // only reload the list.
                if (resultError && (resultMessage != null)
                        && ("OverviewActivity".equalsIgnoreCase(resultRequestFrom))) {
                    // Received "ERROR" instead of "DATA"
                    errorMessage = "Greška prilikom komunikacije sa serverom.\n\n"
                            + resultMessage;
                    // Certain bracketed codes in the message swap in a different leading
                    // explanation; if both are present, the later check wins. The raw message is
                    // appended in every case.
                    if (resultMessage.contains("[TAIPE1000]")) {
                        errorMessage = "Nema aktivne veze ka TELENOR GPRS/3G/HSDPA internetu.\n\n"
                                + resultMessage;
                    }
                    if (resultMessage.contains("[TAIPE1003]")) {
                        errorMessage = "Greška prilikom komunikacije sa serverom.\n\nDa li imate aktivnu TELENOR GPRS/3G/HSDPA vezu?\n\n"
                                + resultMessage;
                    }
                    // Any exception while building or showing the dialog is swallowed, so the list
                    // reload above still stands.
                    try {
                        AlertDialog.Builder ad = new AlertDialog.Builder(myContext);
                        ad.setTitle("Greška");
                        ad.setMessage(errorMessage);
                        ad.setPositiveButton("Ok", null);
                        ad.create().show();
                    } catch (Exception ex) {

                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setRefreshActionItemState(boolean refreshing) {
        // invalidateOptionsMenu reruns onCreateOptionsMenu, which reads isRefreshVisible to decide
        // whether any items are shown.
        isRefreshVisible = !refreshing;
        invalidateOptionsMenu();
        setSupportProgressBarIndeterminateVisibility(refreshing);
    }

    private void callMojMeni() {
        // Passes a fixed code string to USSDHelper.
        USSDHelper.SendUSSDCall(this, "*111#");
    }
}
