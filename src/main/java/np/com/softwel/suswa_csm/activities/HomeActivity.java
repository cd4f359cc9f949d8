/*
 * Drives the home screen: cards for new monitoring, edit, upload, sync and map are gated on two
 * stored flags, userFlag (set once the server accepts the credentials) and syncedFromServer (set
 * once reference data has been fetched). Each network action first stores a code in pendingAction
 * and runs CheckConnectivity, whose onPostExecute dispatches to the upload, the credential check,
 * the five reference-data fetches or the app update. Report folders on storage are split into Not
 * Uploaded and Uploaded lists by a "U_" prefix. A picked report's .db is copied over the working
 * database before it is edited or counted for upload, and a successful upload renames its folder
 * with that prefix. Static slide helpers swap the forms and utility panels.
 */
package np.com.softwel.suswa_csm.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import io.tus.android.client.TusPreferencesURLStore;
import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import np.com.softwel.suswa_csm.CommonActivity;
import np.com.softwel.suswa_csm.FileUploader;
import np.com.softwel.suswa_csm.JSONParser;
import np.com.softwel.suswa_csm.R;
import np.com.softwel.suswa_csm.databases.ExternalDatabase;
import np.com.softwel.suswa_csm.databases.InternalDatabase;
import np.com.softwel.suswa_csm.models.ReportListviewModel;

import okhttp3.Response;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class HomeActivity extends CommonActivity {

    //api
    private final static String url_get_project_details = "https://service.example/api/Service/ProjectDetails";
    /**
     * Reference-data endpoints read with GET by the sync tasks; each response's Result array
     * replaces the matching internal table.
     */
    private final static String url_get_province = "https://service.example/api/Service/Province";
    private final static String url_get_districts = "https://service.example/api/Service/Districts";
    private final static String url_get_municipalities = "https://service.example/api/Service/Municipalities";
    private final static String url_get_construction_type = "https://service.example/api/Service/GetCategory";
    /**
     * GetUserDetail posts the email and password fields here; the numeric success code in the
     * reply decides whether the account is stored.
     */
    private static final String url_check_user = "https://service.example/api/Service/CheckUser";
    /**
     * One endpoint serves three paths: FileUploader posts the report .db to it, CallApi posts the
     * username and file name to it, and UploadFile uses it as the tus creation URL.
     */
    private static final String url_call_api = "https://service.example/api/Service/SyncApi";
    /**
     * UpdateApp fetches this when pendingAction is 4; the body is written to the apk in Downloads
     * and handed to the package installer.
     */
    private static final String url_update_app = "https://service.example/api/Service/suswa_csm.apk";


    /**
     * Holds the activity itself, so anonymous listeners and inner tasks can build dialogs, toasts
     * and intents without qualifying HomeActivity.this.
     */
    public final Context activityContext = this;
    public JSONParser jsonParser = new JSONParser();
    /**
     * Stays 0 until a row is tapped in the open report dialog, then becomes 1. Each tabForSync or
     * tabForEdit call resets it, so a tap from an earlier dialog does not count as a selection.
     */
    public int reportSelected;
    public CardView newMonitoringCard, editMonitoringCard, uploadCard, syncCard, viewMapCard;
    /**
     * onCreate reads userFlag and syncedFromServer from preferences, and the tasks below change
     * them. The card listeners read the fields, so a sync or login in this session takes effect at
     * once. changeIconOfMenu compares appVersion with the stored app_version.
     */
    public int userFlag = 0, syncedFromServer = 0, appVersion;
    public EditText usernameField, passwordField;
    /**
     * Loaded from preferences at start and overwritten by the Set dialog before the check.
     * GetUserDetail sends these fields, and an upload reloads them from preferences first.
     */
    public String loginUsername, loginPassword;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ListView notUploadedList, uploadedList;
    /**
     * tabLoadListViewData or tabLoadListViewDataForUpload rebuilds these as new lists each time a
     * report dialog opens; the adapters keep references to these same lists.
     */
    public ArrayList<ReportListviewModel> notUploadedReports, uploadedReports;
    /**
     * Full folder name of the tapped row, taken from the hidden backup_report_name view, so it
     * keeps any "U_" prefix. It locates the report folder and .db for import, upload, rename and
     * delete.
     */
    public String selectedReport;
    public TabHost reportTabHost;
    public List<String> folderNames = new ArrayList<String>();
    public ExternalDatabase externalDb;
    public InternalDatabase internalDb;
    /**
     * Set just before each CheckConnectivity().execute() and read in its onPostExecute; nothing
     * clears it afterwards.
     */
    public int pendingAction = 0; //1 for upload, 2 for setting user, 3 for downloading from server, 4 update
    /**
     * CallApi.doInBackground writes failure text here and its onPostExecute shows it; UploadFile
     * also appends it to its closing message.
     */
    public String apiMessage = "";

    public CardView utilityCard;
    public LinearLayout formsLayout, utilityLayout;
    /**
     * True while the utility panel is shown in place of the forms panel; the utility card and the
     * back button both toggle it.
     */
    public boolean utilityExpanded = false;
    public TextView utilityLabel;
    /**
     * CheckConnectivity.onPreExecute creates this dialog. GetUserDetail and the fetch tasks reuse
     * it without creating it, so they must start after CheckConnectivity has run, or getPDialog
     * returns null.
     */
    ProgressDialog pDialog;
    /**
     * UploadFile.onPreExecute creates this one through setPDialogFtp, and CallApi creates
     * callApiDialog the same way; each run replaces the previous instance.
     */
    private ProgressDialog ftpDialog;
    private ProgressDialog callApiDialog;
    private Menu menu;
    private ProgressDialog checkDialog;
    private ProgressDialog updateDialog;
    private String userType = "";
    private String observerName = "";


    /**
     * Waits for the next layout pass so the view's height is known. It then places the view one
     * height above its slot and slides it down by that height over 500 ms, after a 200 ms delay.
     * For a 300 px view the translation runs from -300 to 0, and the view stays GONE until the
     * animation starts.
     */
    public static void animateViewFromBottomToTop(final View view) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not restart the animation; the
                // slide runs once per call.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                final int viewHeight = view.getHeight();
                view.setTranslationY(-viewHeight);
                view.setVisibility(View.GONE);

                view.animate()
                        .translationYBy(viewHeight)
                        .setDuration(500)
                        .setStartDelay(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                view.setVisibility(View.VISIBLE);
                            }
                        })
                        .start();
            }
        });
    }

    /**
     * Public entry point for the Runnable that slideRight posts; it forwards to the private
     * slideRightNow.
     */
    public static void startSlideRight(final View view) {
        slideRightNow(view);
    }

    /**
     * Static wrappers let inner tasks and listeners reach the private dialog builders through an
     * explicit activity reference.
     */
    public static void showAlertDialogFor(final HomeActivity activity, String title, String message) {
        activity.showAlertDialog(title, message);
    }

    public static void showConfirmationFor(final HomeActivity activity) {
        activity.showConfirmationDialog();
    }

    public static void showIncompleteObservationsFor(final HomeActivity activity, int propertyCount) {
        activity.showIncompleteObservationsDialog(propertyCount);
    }

    /**
     * Stores the dialog on the activity and returns the same instance. The get methods return
     * whatever was last stored, or null before any set. Each set replaces the earlier dialog
     * without dismissing it.
     */
    public static ProgressDialog setPDialog(final HomeActivity activity, ProgressDialog pDialog) {
        activity.pDialog = pDialog;
        return pDialog;
    }

    public static ProgressDialog getPDialog(final HomeActivity activity) {
        return activity.pDialog;
    }

    public static ProgressDialog setPDialogFtp(final HomeActivity activity, ProgressDialog pDialog) {
        activity.ftpDialog = pDialog;
        return pDialog;
    }

    public static ProgressDialog getPDialogFtp(final HomeActivity activity) {
        return activity.ftpDialog;
    }

    public static ProgressDialog setDialogCallApi(final HomeActivity activity, ProgressDialog pDialog) {
        activity.callApiDialog = pDialog;
        return pDialog;
    }

    public static ProgressDialog getDialogCallApi(final HomeActivity activity) {
        return activity.callApiDialog;
    }

    /**
     * Builds a one-button alert with the system alert icon; OK only dismisses it.
     */
    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * tabForSync shows this once the imported report passes its checks. OK records pendingAction 1
     * and starts CheckConnectivity, which uploads selectedReport.
     */
    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!!!");
        builder.setMessage("Are you sure you want to upload the project to the server?\nIt may take some time to upload.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                pendingAction = 1;
                new CheckConnectivity().execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * A propertyCount of 0 means no observation rows were found or the import failed, which gives
     * the no-observation message. Any other count means some rows are still empty. Both buttons
     * only dismiss, so nothing is uploaded from here.
     */
    private void showIncompleteObservationsDialog(int propertyCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Alert!!!");
        if (propertyCount == 0) {
            builder.setMessage("No observation is taken.\nPlease fill at least one observation to upload.");
        } else {
            builder.setMessage("Some observations of this file have not been completed.\nPlease complete if necessary or delete the observation.");
        }
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shown when GetUserDetail gets success code 1; the OK handler does nothing beyond the default
     * dismiss.
     */
    private void incorrect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Incorrect Username/Password");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Shown for any success code from GetUserDetail other than 0, 1 and 3.
     */
    private void unregistered() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Error!!!");
        builder.setMessage("Unregistered Device");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Slides the view down by its own height while fading it out, using the default animation
     * duration. At the end, when h is 1, the dummy view returns to translation 0 over 100 ms. The
     * view is then hidden and its alpha and translation restored, so a later slide starts from
     * rest.
     */
    public static void slideDown(final View view, final int h, final View dummy) {
        view.animate().translationY(view.getHeight()).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only an h of 1 moves the dummy; other values leave it where it is.
                        if(h == 1) {
                            dummy.animate()
                                    .translationY(0).setDuration(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                        }
                                    });
                        }
                        // GONE is set before the reset, so restoring alpha 1 and translation 0
                        // does not flash the view back on screen.
                        view.setVisibility(View.GONE);
                        view.setAlpha(1.0f);
                        view.setTranslationY(0);
                    }
                });
    }

    /**
     * Starts the view one width to its left and animates it to its place and to full opacity over
     * 500 ms. slideRight sets alpha 0 first, so the view fades in as it slides.
     */
    private static void slideRightNow(View view) {
        view.setTranslationX(-view.getWidth());
        view.animate()
                .translationX(0)
                .setDuration(500)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }
                });
    }

    /**
     * Vertical version of slideRightNow: the view starts one height below and rises to 0 while
     * fading in, with the default duration. At the end it is made visible and opaque.
     */
    private static void slideUpNow(View view) {
        view.setTranslationY(view.getHeight());
        view.animate()
                .translationY(0)
                .alpha(1.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1.0f);
                    }
                });
    }

    /**
     * A view that has not been laid out has width and height 0, so sliding it now would start from
     * translation 0 and not move. In that case the slide is posted to run after the next layout.
     */
    public static void slideRight(final View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);

        if (view.getHeight() > 0) {
            slideRightNow(view);
        } else {
            view.post(new Runnable() {
                @Override
                public void run() {
                    startSlideRight(view);
                }
            });
        }
    }

    /**
     * Slides the view up by its height while fading it out, then hides it and restores alpha and
     * translation. When h is 1 the dummy returns to translation 0 over 100 ms. After that, each
     * view in v slides in from the left if vb was true at call time. The utility card passes
     * formsLayout as the view, itself as the dummy and the utility panel in v.
     */
    public static void slidedup(final View view, final int h, final View dummy, final View[] v, final boolean vb) {
        view.animate().translationY(-view.getHeight()).alpha(0.0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        view.setAlpha(1.0f);
                        view.setTranslationY(0);

                        if(h == 1) {
                            dummy.animate()
                                    .translationY(0).setDuration(100)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            super.onAnimationEnd(animation);
                                            for (View v_ : v) {
                                                if (vb) {
                                                    slideRight(v_);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Wrappers that GetUserDetail calls to show its error dialogs on this activity.
     */
    public static void showIncorrectCredentials(final HomeActivity activity) {
        activity.incorrect();
    }

    public static void showUnregisteredDevice(final HomeActivity activity) {
        activity.unregistered();
    }

    /**
     * Parses the string as epoch milliseconds and formats it as day/month/year in the device's
     * default time zone. A non-numeric string throws NumberFormatException.
     */
    public String getDateFromTimestamp(String timestamp) {
        String dtStart = timestamp;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date(Long.parseLong(dtStart));
        return format.format(date);

    }

    /**
     * Parses the string the same way as getDateFromTimestamp but formats the 24-hour time of day.
     * In a UTC zone, "3723000" (1 h 2 min 3 s) gives 01:02:03.
     */
    public String getTimeFromTimestamp(String timestamp) {
        String dtStart = timestamp;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(Long.parseLong(dtStart));
        return format.format(date);

    }

    /**
     * Copies the selected report's .db over the file at CommonActivity.CURRENT_DB_PATH under the
     * data directory. It returns true only when the copy completed, and tabForSync and tabForEdit
     * read the report through externalDb only after a true result. Any exception, including a
     * missing source file or a name shorter than two characters, is caught and yields false.
     */
    public boolean importDBFromSdCard() {
        boolean success = false;
        try {
            File dbFile;
            File sd = getFileFolder("");
            File data = Environment.getDataDirectory();

            // Without write access to the base report folder, the copy is skipped and false is
            // returned.
            if (sd.canWrite()) {
                String currentDBPath = CommonActivity.CURRENT_DB_PATH;

                String backupDBPath;

                // Uploaded folders are named "U_name", and the .db inside is normally "U_name.db".
                // If renameFolder's second rename did not happen it is still "name.db", so that
                // name is used when the first is absent.
                if (selectedReport.substring(0, 2).equals("U_")) {
                    File oldFile = getFile(selectedReport, selectedReport + ".db");
                    backupDBPath = selectedReport + ".db";
                    if (!oldFile.exists()) {
                        backupDBPath = selectedReport.substring(2) + ".db";
                    }

                } else {
                    backupDBPath = selectedReport + ".db";
                }

                File currentDB = new File(data, currentDBPath);
                dbFile = getFile(selectedReport, backupDBPath);

                // The input stream opens first, so a missing source throws before the destination
                // is opened and truncated. Try-with-resources closes both channels even when the
                // transfer throws.
                try (FileChannel src = new FileInputStream(dbFile).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    // Copies from position 0 for the full source size. The destination was emptied
                    // when opened, so no old bytes remain past the new length.
                    dst.transferFrom(src, 0, src.size());
                }
                success = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Binds the home cards and panels and opens both database helpers with the application
     * context. onCreate calls this before attaching listeners, which would otherwise hit null
     * fields. changeIconOfMenu compares against the appVersion set here.
     */
    public void init() {
        //for updating
        appVersion = 2;
        newMonitoringCard = (CardView) findViewById(R.id.cv_new_monitoring);
        editMonitoringCard = (CardView) findViewById(R.id.cv_edit_monitoring);
        utilityCard = (CardView) findViewById(R.id.cv_utility);
        utilityLabel = (TextView) findViewById(R.id.tv_utility);
        formsLayout = (LinearLayout) findViewById(R.id.ll_forms);
        utilityLayout = (LinearLayout) findViewById(R.id.ll_utility);
        uploadCard = (CardView) findViewById(R.id.cv_upload);
        syncCard = (CardView) findViewById(R.id.cv_sync);
        viewMapCard = (CardView) findViewById(R.id.cv_view_map);


        externalDb = new ExternalDatabase(getApplicationContext());
        internalDb = new InternalDatabase(getApplicationContext());
    }

    public void installFile() {

        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "suswa_csm.apk");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityContext.startActivity(intent);
    }


    /**
     * Runs a single ping through the shell and waits for it to exit; exit code 0 means a reply
     * came back. The call blocks the calling thread for the whole ping, and an I/O or interrupt
     * failure returns false.
     */
    public boolean isOnline() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With the utility panel open, Back collapses it just as a second tap on the utility card
     * does; otherwise it asks before leaving. Yes moves the task to the background instead of
     * finishing the activity, so its state remains.
     */
    @Override
    public void onBackPressed() {

        if (utilityExpanded) {
            utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
            slideDown(utilityLayout, 1, utilityCard);
            animateViewFromBottomToTop(formsLayout);
            utilityExpanded = false;
        } else {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("Alert!!");
            ab.setIcon(android.R.drawable.ic_dialog_alert);
            ab.setMessage("Are you sure you want Exit?");
            ab.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            HomeActivity.this.moveTaskToBack(true);
                        }
                    }).setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                        }
                    });
            ab.show();
        }
    }

    /**
     * Sets up the screen, loads the stored account and sync state, and attaches the card
     * listeners, which check that state on every tap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // permitAll turns off StrictMode checks on the main thread, so network or disk calls made
        // from it are not reported or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        }
        // init must come first so the cards exist before listeners are attached; the preference
        // reads below give the gating fields their starting values.
        init();
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loginUsername = prefs.getString("username", "");
        loginPassword = prefs.getString("password", "");
        userFlag = prefs.getInt("user_flag", 0);
        String imie = prefs.getString("imie", "");
        syncedFromServer = prefs.getInt("synced_from_server", 0);

        newMonitoringCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new monitoring needs both an accepted account and a completed sync; the site
                // entry screen opens with direction "cons".
                if (userFlag == 0) {
                    alertMessage(activityContext, "Account Not Set");
                } else {
                    if (syncedFromServer == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Warning!!!");

                        builder.setMessage("You have not synced from server. Please sync(download from server) before adding new site.");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });


                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {

                        Intent siteMonitoringIntent = new Intent(HomeActivity.this, InitialDetailsActivity.class);
                        siteMonitoringIntent.putExtra("direction", "cons");
                        startActivity(siteMonitoringIntent);
                    }
                }
            }
        });

        // Same gates as for a new monitoring, then the report picker for editing.
        editMonitoringCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userFlag == 0) {
                    alertMessage(activityContext, "Account Not Set");
                } else {
                    if (syncedFromServer == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                        builder.setTitle("Warning!!!");

                        builder.setMessage("You have not synced from server. Please download from server.");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                            }
                        });


                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {


                        tabForEdit();
                    }
                }
            }
        });

        // Expanding slides the forms up and out, returns the utility card, then slides the utility
        // panel in from the left. Collapsing slides the utility panel down and drops the forms in
        // from above.
        utilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!utilityExpanded) {
                    utilityExpanded = true;
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float, 0, 0, 0);
                    // utilityExpanded is set to true before this call, so slidedup receives a vb
                    // of true and shows the utility panel after the card settles.
                    slidedup(formsLayout, 1, utilityCard, new View[]{utilityLayout}, utilityExpanded);
                } else {
                    utilityLabel.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
                    slideDown(utilityLayout, 1, utilityCard);
                    animateViewFromBottomToTop(formsLayout);
                    utilityExpanded = false;
                }
            }
        });

        // Upload needs only an accepted account; tabForSync checks the report's contents itself.
        uploadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (userFlag == 0) {
                    alertMessage(activityContext, "Account Not Set");
                } else {
                    tabForSync();

                }

            }
        });

        // After confirmation, pendingAction 3 makes CheckConnectivity run the five reference-data
        // fetches.
        syncCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userFlag == 0) {
                    alertMessage(activityContext, "Account Not Set");
                } else {
                    AlertDialog.Builder ab = new AlertDialog.Builder(HomeActivity.this);
                    ab.setTitle("Alert!!!");
                    ab.setMessage("Are you sure you want to  Sync data from server?\nIt may take some time to sync.");
                    ab.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    pendingAction = 3;
                                    new CheckConnectivity().execute();
                                }
                            }).setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    ab.show();
                }


            }
        });

        // The map checks only syncedFromServer, not the account flag; values other than 0 and 1 do
        // nothing.
        viewMapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncedFromServer == 1) {


                    Intent mapIntent = new Intent(HomeActivity.this, GoogleMapActivity.class);
                    startActivity(mapIntent);
                } else if (syncedFromServer == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    builder.setTitle("Warning!!!");

                    builder.setMessage("You have not synced from server. Please sync from server.");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                        }
                    });


                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

    }

    /**
     * Keeps the menu so changeIconOfMenu can reach the update item, which must sit at index 1 of
     * menu_home.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.menu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_home, menu);

        changeIconOfMenu();

        return true;
    }

    /**
     * Shows the update-available icon when the stored app_version is higher than appVersion. A
     * stored app_version of 3 against an appVersion of 2 shows that icon, while the default 0
     * keeps the normal one.
     */
    private void changeIconOfMenu() {
        int prefVersion = prefs.getInt("app_version", 0);
        if (prefVersion > appVersion) {
            this.menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_available_update));
        } else {
            this.menu.getItem(1).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_update));
        }
    }


    /**
     * Handles three menu items: setting the account, updating the app and choosing the year label.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_set) {


            // The account dialog is prefilled with the stored credentials, so Set can be pressed
            // again without retyping.
            LayoutInflater li = LayoutInflater.from(activityContext);
            View promptsView = li.inflate(R.layout.user_detail, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    activityContext);

            alertDialogBuilder.setView(promptsView);

            usernameField = (EditText) promptsView.findViewById(R.id.username);
            passwordField = (EditText) promptsView.findViewById(R.id.password);

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            usernameField.setText(username);
            passwordField.setText(password);

            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton("Set",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The stored credentials and user_flag are removed before
                                    // the check. GetUserDetail writes them back only when the
                                    // server accepts them.
                                    userFlag = 0;
                                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    prefsEditor = prefs.edit();
                                    prefsEditor.remove("username");
                                    prefsEditor.remove("password");
                                    prefsEditor.remove("user_flag");

                                    prefsEditor.commit();
                                    String username = usernameField.getText().toString();
                                    String password = passwordField.getText().toString();

                                    // Both fields must be non-empty.
                                    if (!(username.equals("")) && !(password.equals(""))) {

                                        // The typed values go into the shared login fields that
                                        // GetUserDetail sends, once CheckConnectivity dispatches
                                        // code 2.
                                        loginUsername = username;
                                        loginPassword = password;
                                        pendingAction = 2;
                                        new CheckConnectivity().execute();

                                    } else {
                                        // Empty input leaves the credentials removed above, so the
                                        // account stays unset until a later successful check.
                                        userFlag = 0;
                                        Toast.makeText(HomeActivity.this, "Username or Password is Empty", Toast.LENGTH_SHORT).show();
                                    }


                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            return true;
        } else if (id == R.id.action_update) {


            // CheckConnectivity reads code 4 and starts UpdateApp.
            pendingAction = 4;
            new CheckConnectivity().execute();

            return true;
        } else if (id == R.id.action_set_dyear) {


            // Builds four year labels, each a first year, a slash and the last two digits of the
            // next year. For current year Y and a month up to July, they are (Y-3)/(Y-2),
            // (Y-2)/(Y-1), (Y-1)/Y and Y/(Y+1). A later month shifts all four one year forward,
            // ending with (Y+1)/(Y+2).
            LayoutInflater li = LayoutInflater.from(activityContext);


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    activityContext);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date()); // Find todays date

            // The date is split on "-", so index 0 is the four-digit year and index 1 the month;
            // substring(2) on a year keeps its last two digits.
            String[] dateAr = date.split("-");

            int firstCurrentTwoDigit, lastCurrentTwoDigit, firstNextTwoDigit, lastNextTwoDigit, firstPreviousTwoDigit, lastPreviousTwoDigit, currentYear, nextYear;

            currentYear = Integer.parseInt(dateAr[0]);
            nextYear = currentYear + 1;
            String[] items = new String[4];

            // The two branches cover every month, so all four items are filled before the adapter
            // is built.
            if (Integer.parseInt(dateAr[1]) <= 7) {

                firstCurrentTwoDigit = currentYear - 2;
                lastCurrentTwoDigit = currentYear - 1;
                firstPreviousTwoDigit = currentYear - 3;
                lastPreviousTwoDigit = firstCurrentTwoDigit;
                firstNextTwoDigit = currentYear;
                lastNextTwoDigit = nextYear;


                items[0] = firstPreviousTwoDigit + "/" + String.valueOf(lastPreviousTwoDigit).substring(2);
                items[1] = firstCurrentTwoDigit + "/" + String.valueOf(lastCurrentTwoDigit).substring(2);
                items[2] = lastCurrentTwoDigit + "/" + (dateAr[0]).substring(2);
                items[3] = firstNextTwoDigit + "/" + String.valueOf(lastNextTwoDigit).substring(2);

            } else if (Integer.parseInt(dateAr[1]) > 7) {


                firstCurrentTwoDigit = currentYear - 1;
                lastCurrentTwoDigit = currentYear;
                firstNextTwoDigit = lastCurrentTwoDigit;
                lastNextTwoDigit = nextYear;
                firstPreviousTwoDigit = currentYear - 2;
                lastPreviousTwoDigit = firstCurrentTwoDigit;

                items[0] = firstPreviousTwoDigit + "/" + String.valueOf(lastPreviousTwoDigit).substring(2);
                items[1] = firstCurrentTwoDigit + "/" + (dateAr[0]).substring(2);
                items[2] = firstNextTwoDigit + "/" + String.valueOf(lastNextTwoDigit).substring(2);
                items[3] = lastNextTwoDigit + "/" + String.valueOf(lastNextTwoDigit + 1).substring(2);

            }

            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(activityContext, R.layout.spinner_bg, items);
            adapter1.setDropDownViewResource(R.layout.dropdown_spinner_bg);


            // The label picked is stored as "dyear", which InitialDetailsActivity reads.
            alertDialogBuilder.setAdapter(adapter1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("dyear", items[which]);
                    // apply saves asynchronously; closing the list without a choice keeps the
                    // earlier dyear.
                    prefsEditor.apply();
                }
            });
            alertDialogBuilder.create().show();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Called after a successful upload, from the FileUploader callback and from CallApi; it works
     * on selectedReport.
     */
    public void renameFolder() {
        File oldFile, newFile, newFolder;
        boolean success = false;


        // Reports whose name already starts with "U_" are left alone, so a second call does not
        // produce "U_U_". The .db inside is renamed only if the folder rename succeeded. A failed
        // second rename leaves "U_name/name.db", which importDBFromSdCard falls back to.
        if (!selectedReport.startsWith("U_")) {
            oldFile = getFileFolder(selectedReport);
            newFolder = getFileFolder("U_" + selectedReport);
            // renameTo reports failure by returning false instead of throwing. That leaves success
            // false and skips the inner rename.
            if (oldFile.exists())
                success = oldFile.renameTo(newFolder);

            if (success) {
                oldFile = getFile("U_" + selectedReport + "/",
                        selectedReport + ".db");
                newFile = getFile("U_" + selectedReport + "/",
                        "U_" + selectedReport + ".db");
                if (newFolder.exists())
                    oldFile.renameTo(newFile);
            }
        }
    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so each one
     * that is showing is dismissed after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkDialog != null) {
            checkDialog.dismiss();
            checkDialog = null;
        }
        for (ProgressDialog shown : new ProgressDialog[]{pDialog, ftpDialog, callApiDialog, updateDialog}) {
            if (shown != null && shown.isShowing()) shown.dismiss();
        }
    }

    /**
     * Streams the apk at the URL in arg0[0], 8 KB at a time, into the stream from saveFile, then
     * calls installFile. Any exception, including a null stream from saveFile, is logged and the
     * install is skipped; the user sees nothing.
     */
    @SuppressLint("StaticFieldLeak")
    public class UpdateApp extends AsyncTask<String, Void, Void> {
        private Context context;

        public void setContext(Context contextf) {
            context = contextf;
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected Void doInBackground(String... arg0) {
            try {
                URL url = new URL(arg0[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);
                c.connect();
                // The download replaces suswa_csm.apk in Downloads, then the installer opens on it.
                InputStream in = c.getInputStream();
                FileOutputStream fos = saveFile();
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at the end of the stream. Only the bytes actually read are
                // written, so a short last chunk is not padded.
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                in.close();
                installFile();
                return null;
            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
                return null;
            }
        }
    }

    /**
     * Shows the report picker for upload, with Not Uploaded and Uploaded tabs filled from the
     * storage folders. A tap records selectedReport. Sync then checks the tab and the selection,
     * copies the report's .db in and inspects its observations before asking to upload.
     */
    public void tabForSync() {

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        final LocalActivityManager mLocalActivityManager;
        View tabView;
        // TabHost.setup must run before addTab when the host is not inside a TabActivity; the tab
        // contents are views in the inflated layout.
        mLocalActivityManager = new LocalActivityManager(this, true);


        tabView = inflater.inflate(R.layout.tab_layout_for_sync, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activityContext);

        alertDialogBuilder.setView(tabView);

        notUploadedList = (ListView) tabView.findViewById(R.id.tab_report_listview);
        uploadedList = (ListView) tabView.findViewById(R.id.u_tab_report_listview);

        // Cleared before the lists load, so Sync cannot act on a row tapped in a previous dialog.
        reportSelected = 0;
        tabLoadListViewDataForUpload();
        ListviewAdapter1 adapter1 = new ListviewAdapter1(HomeActivity.this, notUploadedReports);

        notUploadedList.setAdapter(adapter1);
        ListviewAdapter2 adapter2 = new ListviewAdapter2(HomeActivity.this, uploadedReports);

        uploadedList.setAdapter(adapter2);

        reportTabHost = (TabHost) tabView.findViewById(R.id.report_tabhost);

        reportTabHost.setup(mLocalActivityManager);

        notUploadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvDbName;
                tvDbName = (TextView) view.findViewById(R.id.backup_report_name);
                selectedReport = tvDbName.getText().toString();
                reportSelected = 1;
            }
        });

        uploadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvDbName;
                tvDbName = (TextView) view.findViewById(R.id.backup_report_name);
                selectedReport = tvDbName.getText().toString();
                reportSelected = 1;
            }
        });


        TabHost.TabSpec tyearSpec;
        // Tabs are added in this order, so index 0 is Not Uploaded and index 1 is Uploaded, which
        // the Sync handler checks.
        tyearSpec = reportTabHost.newTabSpec("Not Uploaded");
        tyearSpec.setContent(R.id.tab_report_listview);
        tyearSpec.setIndicator("Not Uploaded");
        reportTabHost.addTab(tyearSpec);

        tyearSpec = reportTabHost.newTabSpec("Uploaded");
        tyearSpec.setContent(R.id.u_tab_report_listview);
        tyearSpec.setIndicator("Uploaded");
        reportTabHost.addTab(tyearSpec);


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Sync",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // An uploaded report cannot be sent again. The picker closes on
                                // any button press, so after this warning the user must reopen it.
                                if (reportTabHost.getCurrentTab() == 1) {
                                    showAlertDialogFor(HomeActivity.this, "Warning!!!", "You cannot sync an already uploaded file.");
                                    return;
                                }

                                // Without a tapped row there is nothing to import, so the handler
                                // stops before touching the working database.
                                if (reportSelected == 0) {
                                    showAlertDialogFor(HomeActivity.this, "Warning!!!!", "No report selected. Please select a report.");
                                    return;
                                }


                                // Both counts stay 0 when the import fails. Upload is offered only
                                // when the copy worked, no observation is empty and
                                // tbl_construction_observation_details has at least one row. Four
                                // rows with an empty count of 1 give the incomplete message, and a
                                // failed import gives the no-observation message.
                                int imported = 0;
                                int propertyCount = 0;
                                if (importDBFromSdCard()) {

                                    imported = externalDb.getEmptyObservationCount();
                                    propertyCount = externalDb.getRowCount("tbl_construction_observation_details");
                                }

                                if (imported == 0 && propertyCount > 0) {
                                    showConfirmationFor(HomeActivity.this);

                                } else {
                                    showIncompleteObservationsFor(HomeActivity.this, propertyCount);
                                }
                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });


        alertDialogBuilder.create().show();


    }

    /**
     * Shows the report picker for editing, listing folders through tabLoadListViewData. Edit
     * copies a Not Uploaded report's .db in and opens InitialDetailsEdit with the folder name. A
     * long press on a Not Uploaded row offers to delete the report folder.
     */
    public void tabForEdit() {

        LayoutInflater inflater = LayoutInflater.from(activityContext);
        final LocalActivityManager mLocalActivityManager;
        View tabView;
        mLocalActivityManager = new LocalActivityManager(this, true);


        tabView = inflater.inflate(R.layout.tab_layout_for_sync, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activityContext);

        alertDialogBuilder.setView(tabView);

        notUploadedList = (ListView) tabView.findViewById(R.id.tab_report_listview);
        uploadedList = (ListView) tabView.findViewById(R.id.u_tab_report_listview);

        reportSelected = 0;
        // This loader leaves out folder names ending in "E", unlike the upload picker's loader.
        tabLoadListViewData();
        ListviewAdapter1 adapter1 = new ListviewAdapter1(HomeActivity.this, notUploadedReports);

        notUploadedList.setAdapter(adapter1);
        ListviewAdapter2 adapter2 = new ListviewAdapter2(HomeActivity.this, uploadedReports);

        uploadedList.setAdapter(adapter2);

        reportTabHost = (TabHost) tabView.findViewById(R.id.report_tabhost);

        reportTabHost.setup(mLocalActivityManager);

        notUploadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvDbName, tvReportName;
                tvDbName = (TextView) view.findViewById(R.id.backup_report_name);
                tvReportName = (TextView) view.findViewById(R.id.report_name);
                selectedReport = tvDbName.getText().toString();
                reportSelected = 1;
            }
        });

        uploadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvDbName, tvReportName;
                tvDbName = (TextView) view.findViewById(R.id.backup_report_name);
                tvReportName = (TextView) view.findViewById(R.id.report_name);
                selectedReport = tvDbName.getText().toString();
                reportSelected = 1;
            }
        });


        TabHost.TabSpec tyearSpec;
        tyearSpec = reportTabHost.newTabSpec("Not Uploaded");
        tyearSpec.setContent(R.id.tab_report_listview);
        tyearSpec.setIndicator("Not Uploaded");
        reportTabHost.addTab(tyearSpec);

        tyearSpec = reportTabHost.newTabSpec("Uploaded");
        tyearSpec.setContent(R.id.u_tab_report_listview);
        tyearSpec.setIndicator("Uploaded");
        reportTabHost.addTab(tyearSpec);


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Edit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // Without a tapped row a warning appears; the picker itself has
                                // already closed on the button press.
                                if (reportSelected == 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                    builder.setTitle("Warning!!!!");
                                    builder.setIcon(android.R.drawable.ic_dialog_alert);

                                    builder.setMessage("No report selected. Please select a report.");

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();

                                        }
                                    });


                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else if (reportSelected == 1) {

                                    //------Uploaded reports cannot be edited
                                    if (reportTabHost.getCurrentTab() == 1) {

                                        Toast.makeText(activityContext, "Editing uploaded reports is not allowed.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    //------
                                    else {

                                        // The edit screen opens only after the copy succeeds, with
                                        // the folder name passed as dbname.
                                        if (importDBFromSdCard()) {
                                            Intent editIntent = new Intent(HomeActivity.this, InitialDetailsEdit.class);
                                            editIntent.putExtra("dbname", selectedReport);
                                            startActivity(editIntent);

                                        } else {
                                            Toast.makeText(activityContext, "File not imported please try again.", Toast.LENGTH_SHORT).show();
                                        }


                                    }
                                }

                            }
                        }).setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Created before the long-click listener so the delete handler can dismiss this picker; it
        // is shown only after the listener is attached.
        AlertDialog alertDialog = alertDialogBuilder.create();
        notUploadedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tvDbName, tvReportName, tvTime, tvDate;
                tvDbName = (TextView) view.findViewById(R.id.backup_report_name);
                tvReportName = (TextView) view.findViewById(R.id.report_name);
                // The display name goes into the confirmation and the toast, while selectedReport
                // gets the full folder name for the delete.
                final String dbName = tvReportName.getText().toString();
                tvDate = (TextView) view.findViewById(R.id.update_status);
                tvTime = (TextView) view.findViewById(R.id.update_time);
                selectedReport = tvDbName.getText().toString();
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Alert!!!!");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Are you sure you want to delete the report " + tvReportName.getText().toString() + " created on " + tvDate.getText().toString() + "  " + tvTime.getText().toString() + "?" + "\n" + "\n" + "NOTE: Deleting the report erases all files related to it.");

                // Delete sits in the negative slot and Cancel in the positive one.
                builder.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Deletes the folder's files and the files one level down in each
                        // subfolder, then the subfolders and the folder itself. File.delete on a
                        // non-empty directory returns false, so deeper nesting leaves the folder
                        // in place; the success toast appears either way.
                        final File dir = getFileFolder(HomeActivity.this.selectedReport);
                        if (dir.isDirectory()) {
                            String[] children = dir.list();
                            for (int k = 0; k < children.length; k++) {
                                File subDir = new File(dir, children[k]);
                                if (subDir.isDirectory()) {
                                    String[] subChildren = subDir.list();
                                    for (int m = 0; m < subChildren.length; m++) {
                                        new File(subDir, subChildren[m]).delete();
                                    }
                                    subDir.delete();
                                } else {
                                    new File(dir, children[k]).delete();
                                }
                            }
                        }
                        dir.delete();
                        // The picker is closed because its list still shows the deleted report.
                        alertDialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Deleted " + dbName + " report successfully.", Toast.LENGTH_SHORT).show();


                    }
                });
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });


                AlertDialog alert = builder.create();
                alert.show();
                return false;
            }
        });
        alertDialog.show();


    }

    /**
     * Opens the output stream for the downloaded apk in public Downloads. From Android Q a
     * MediaStore Downloads row is inserted with the apk's name and type and its stream opened;
     * older versions delete any existing file and create it anew. A FileNotFoundException is
     * printed and null is returned.
     */
    public FileOutputStream saveFile() {

        FileOutputStream fos;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "suswa_csm.apk");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/vnd.android.package-archive");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            if (new File(uri.getPath()).exists()) {
                resolver.delete(uri, MediaStore.MediaColumns._ID + "= ?", new String[]{new File(uri.getPath()).getName()});
            }
            try {
                fos = (FileOutputStream) resolver.openOutputStream(uri);
                return fos;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String dwl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            File file3 = new File(dwl, "suswa_csm.apk");
            if (file3.exists()) {
                file3.delete();
            }
            try {
                fos = new FileOutputStream(file3);
                return fos;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fills both lists from listOfFolders, skipping names that end in "E"; a "U_" prefix puts a
     * folder in the uploaded list. A null folder list leaves both lists empty.
     */
    public void tabLoadListViewData() {
        notUploadedReports = new ArrayList<ReportListviewModel>();
        uploadedReports = new ArrayList<ReportListviewModel>();

        notUploadedReports.clear();
        uploadedReports.clear();
        folderNames = listOfFolders();

        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folder_name = folderNames.get(i);
                if (!(folder_name.substring(folder_name.length() - 1).equals("E"))) {
                    ReportListviewModel tabListViewModel = new ReportListviewModel();
                    tabListViewModel.setReport_name(folder_name);
                    // The "U_" prefix that renameFolder gives decides the tab.
                    if (folder_name.startsWith("U_")) {
                        uploadedReports.add(tabListViewModel);
                    } else {
                        notUploadedReports.add(tabListViewModel);
                    }
                }
            }

            // A not-uploaded entry whose name equals an uploaded name without its "U_" prefix is
            // dropped from the Not Uploaded list.
            ArrayList<ReportListviewModel> filter = new ArrayList<ReportListviewModel>();
            for (ReportListviewModel r : uploadedReports) {
                // substring(2) strips the "U_" prefix, so "U_A_B_C" hides "A_B_C" from the Not
                // Uploaded list.
                String nonUploadedName = r.report_name.substring(2);

                for (ReportListviewModel n : notUploadedReports) {
                    if (n.report_name.equals(nonUploadedName)) {
                        filter.add(n);
                    }
                }

            }

            // Removal happens after both loops, because removing inside the for-each over
            // notUploadedReports would throw ConcurrentModificationException.
            for (ReportListviewModel f : filter) {
                notUploadedReports.remove(f);
            }

        }
    }

    /**
     * Same split and de-duplication as tabLoadListViewData, but names ending in "E" are kept. The
     * de-duplication runs outside the null check; with no folders both lists are empty and it does
     * nothing.
     */
    public void tabLoadListViewDataForUpload() {
        notUploadedReports = new ArrayList<ReportListviewModel>();
        uploadedReports = new ArrayList<ReportListviewModel>();

        notUploadedReports.clear();
        uploadedReports.clear();
        folderNames = listOfFolders();

        if (folderNames != null) {
            for (int i = 0; i < folderNames.size(); i++) {
                String folder_name = folderNames.get(i);
                ReportListviewModel tabListViewModel = new ReportListviewModel();
                tabListViewModel.setReport_name(folder_name);
                if (folder_name.startsWith("U_")) {
                    uploadedReports.add(tabListViewModel);
                } else {
                    notUploadedReports.add(tabListViewModel);
                }
            }
        }

        ArrayList<ReportListviewModel> filter = new ArrayList<ReportListviewModel>();
        for (ReportListviewModel r : uploadedReports) {
            String nonUploadedName = r.report_name.substring(2);

            for (ReportListviewModel n : notUploadedReports) {
                if (n.report_name.equals(nonUploadedName)) {
                    filter.add(n);
                }
            }

        }

        for (ReportListviewModel f : filter) {
            notUploadedReports.remove(f);
        }
    }

    /**
     * Adapter for the Not Uploaded tab. Each row shows the parts of a folder name and keeps the
     * full name in backup_report_name for the click handlers; getItem returns the position, not
     * the model.
     */
    public class ListviewAdapter1 extends BaseAdapter {
        public String reportName;
        private ArrayList<ReportListviewModel> tabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter1(Context context, ArrayList<ReportListviewModel> tabListdata) {
            this.tabListdata = tabListdata;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return tabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row is inflated once and its views cached in a ViewHolder tag, so recycled rows
            // skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                LinearLayout rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.updateStatus = (TextView) convertView.findViewById(R.id.update_status);
                holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupReportName = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            reportName = tabListdata.get(position).getReport_name();
            // folder names are "<name>_<date>_<time>"
            String[] parts = reportName.split("_");
            // A name needs at least two underscores: with none, indexOf gives -1 and substring
            // throws, and with one, parts[2] is out of range. "A_B_C" shows A as the name, B as
            // the status and C as the time.
            int separatorIndex = reportName.indexOf("_");
            holder.backupReportName.setText(reportName);
            holder.reportName.setText(parts[0]);
            // Gives the same text as parts[0], the part before the first underscore.
            holder.reportName.setText(reportName.substring(0, separatorIndex));
            holder.updateStatus.setText(parts[1]);
            holder.updateTime.setText(parts[2]);

            // Each bound row stores uploaded = 0 and ListviewAdapter2 stores 1, so the stored
            // value follows whichever list bound a row last.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 0);
            prefsEditor.apply();
            return convertView;
        }

        public class ViewHolder {
            public TextView reportName;
            public TextView updateStatus;
            public TextView backupReportName;
            public TextView updateTime;
        }
    }

    /**
     * Adapter for the Uploaded tab. It drops the "U_" prefix before splitting and highlights a row
     * when the rest splits into four parts.
     */
    public class ListviewAdapter2 extends BaseAdapter {
        public String reportName;
        private ArrayList<ReportListviewModel> UtabListdata = new ArrayList<ReportListviewModel>();
        private LayoutInflater layoutInflater;

        public ListviewAdapter2(Context context, ArrayList<ReportListviewModel> list) {
            UtabListdata = list;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return UtabListdata.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_report_listview_row, null);
                holder = new ViewHolder();
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_row);
                holder.reportName = (TextView) convertView.findViewById(R.id.report_name);
                holder.updateStatus = (TextView) convertView.findViewById(R.id.update_status);
                holder.updateTime = (TextView) convertView.findViewById(R.id.update_time);
                holder.backupReportName = (TextView) convertView.findViewById(R.id.backup_report_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            reportName = UtabListdata.get(position).getReport_name();
            // uploaded folders carry a "U_" prefix
            String displayName = reportName.substring(2);
            String[] parts = displayName.split("_");
            holder.backupReportName.setText(reportName);
            holder.reportName.setText(parts[0]);
            holder.updateStatus.setText(parts[1]);
            holder.updateTime.setText(parts[2]);
            // "U_A_B_C_D" leaves A_B_C_D, which has four parts and gets a sea-green row; "U_A_B_C"
            // gives three and a transparent one. Both branches set the colour because a recycled
            // row keeps its previous background.
            if (parts.length == 4) {
                holder.rowLayout.setBackgroundColor(getResources().getColor(R.color.sea_green));
            } else {
                holder.rowLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.remove("uploaded");
            prefsEditor.commit();
            prefsEditor.putInt("uploaded", 1);
            prefsEditor.apply();
            return convertView;
        }

        public class ViewHolder {
            public TextView reportName;
            public TextView updateStatus;
            public TextView backupReportName;
            public TextView updateTime;
            public LinearLayout rowLayout;
        }
    }

    /**
     * Posts the username and selectedReport's .db file name to url_call_api and, on success code
     * 1, renames the folder with the "U_" prefix. The public activity field must be assigned
     * before execute(), since every step reads through it.
     */
    @SuppressLint("StaticFieldLeak")
    public class CallApi extends AsyncTask<String, String, Boolean> {

        public HomeActivity activity;

        protected void onPreExecute() {
            super.onPreExecute();

            setDialogCallApi(activity, new ProgressDialog(activity.activityContext));
            getDialogCallApi(activity).setMessage("Synchronizing.......");
            getDialogCallApi(activity).setIndeterminate(true);
            getDialogCallApi(activity).setCancelable(false);
            getDialogCallApi(activity).show();


        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The file name sent is the folder name plus ".db", as it appears in a not-uploaded
            // folder.
            String dbName = activity.selectedReport + ".db";
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", activity.loginUsername));
                params.add(new BasicNameValuePair("file_name", dbName));

                // Cleared before each request so that a message from an earlier run is not shown
                // for this one.
                activity.apiMessage = "";

                // makeHttpRequest may return null, which is reported as no response instead of
                // being read.
                JSONObject json = activity.jsonParser.makeHttpRequest(url_call_api,
                        "POST", params);
                if (json == null) {
                    activity.apiMessage = "No response from server";
                    return false;
                }
                Log.d("Single Record Details", json.toString());

                // A missing success key throws JSONException, which is reported with its text.
                int success = json.getInt("success");

                if (success == 1) {
                    return true;
                } else {
                    if (json.has("message")) {
                        activity.apiMessage = json.getString("message");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                activity.apiMessage = "Exception caught: " + e.toString();

                return false;
            }

            // A reply with neither success 1 nor a message falls back to this default text.
            if (activity.apiMessage.equals("")) {
                activity.apiMessage = "Uplaoded but failed to sync to the server.";
            }
            return false;
        }

        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            // Success renames the folder so it moves to the Uploaded tab on the next listing;
            // failure toasts apiMessage.
            if (success) {

                activity.renameFolder();

                getDialogCallApi(activity).dismiss();
                alertMessage(activity.activityContext, "File Upload Complete");
            } else {
                getDialogCallApi(activity).dismiss();


                Toast.makeText(activity.activityContext, activity.apiMessage, Toast.LENGTH_SHORT).show();


            }

        }
    }

    /**
     * Checks the entered credentials with the server after CheckConnectivity dispatches code 2,
     * reusing the dialog CheckConnectivity created. The reply's success code decides the outcome.
     * Code 0 stores the username, password and user_flag 1. Codes 3, 1 and any other clear them
     * and report an incorrect password, incorrect credentials or an unregistered device.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetUserDetail extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking User...");
            getPDialog(HomeActivity.this).show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json;

            try {

                List<NameValuePair> paramss = new ArrayList<NameValuePair>();
                paramss.add(new BasicNameValuePair("email", loginUsername));
                paramss.add(new BasicNameValuePair("password", loginPassword));


                json = jsonParser.makeHttpRequest(url_check_user,
                        "POST", paramss);
                return json;

            } catch (Exception e) {
                // Any failure of the request becomes a null result, which onPostExecute reports as
                // no response.
                e.printStackTrace();
                json = null;
                return json;
            }

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            getPDialog(HomeActivity.this).dismiss();

            if (json != null) {
                try {

                    Log.d("Single Record Details", json.toString());

                    int success = json.getInt("success");

                    // Success code 0 is the accepted case here. userFlag 1 unlocks the gated cards
                    // for the rest of the session and, through user_flag, on later launches.
                    if (success == 0) {
                        userFlag = 1;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        prefsEditor = prefs.edit();
                        prefsEditor.putString("username", loginUsername);
                        prefsEditor.putString("password", loginPassword);
                        prefsEditor.putInt("user_flag", userFlag);
                        prefsEditor.apply();

                        Toast.makeText(getApplicationContext(), "User Details set successfully", Toast.LENGTH_LONG)
                                .show();
                    } else if (success == 3) {
                        userFlag = 0;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        prefsEditor = prefs.edit();
                        prefsEditor.remove("username");
                        prefsEditor.remove("password");
                        prefsEditor.remove("user_flag");

                        prefsEditor.commit();
                        Toast.makeText(getApplicationContext(), "Incorrect Password", Toast.LENGTH_LONG).show();
                    } else if (success == 1) {
                        userFlag = 0;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        prefsEditor = prefs.edit();
                        prefsEditor.remove("username");
                        prefsEditor.remove("password");
                        prefsEditor.remove("user_flag");

                        prefsEditor.commit();

                        showIncorrectCredentials(HomeActivity.this);
                    } else {
                        userFlag = 0;
                        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        prefsEditor = prefs.edit();
                        prefsEditor.remove("username");
                        prefsEditor.remove("password");
                        prefsEditor.remove("user_flag");

                        prefsEditor.commit();

                        showUnregisteredDevice(HomeActivity.this);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error parsing data: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else {
                // With no response, the credentials and user_flag removed by the Set dialog stay
                // removed.
                Log.e("JSON Parser", "No response from the server");
                Toast.makeText(getApplicationContext(), "No response from the server", Toast.LENGTH_LONG).show();


            }
            if (appVersion < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                builder.setTitle("Alert!!!");
                builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        }

    }


    /**
     * Fetches project rows, replaces the project_details table with them, and returns "success" or
     * a message that onPostExecute toasts. Success is read with optInt, so a reply without that
     * key counts as failure and shows Message or "No success".
     */
    @SuppressLint("StaticFieldLeak")
    public class GetProjectDetail extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking Project Details...");
            getPDialog(HomeActivity.this).show();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected String doInBackground(Void... params) {
            String statusMessage;

            try {
                JSONObject json = jsonParser.makeHttpRequest(url_get_project_details, "GET", null);

                if (json != null) {
                    Log.d("Project Details", json.toString());

                    int success = json.optInt("Success", 0);
                    if (success == 1) {
                        JSONArray dataArray = json.getJSONArray("Result");
                        ContentValues[] values = new ContentValues[dataArray.length()];

                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject obj = dataArray.getJSONObject(i);

                            // optString with a "" default stores missing fields as empty strings
                            // instead of failing the whole fetch.
                            String uuix = obj.optString("pro_uuid", "");
                            String PCode = obj.optString("project_code", "");
                            String PName = obj.optString("proj_name", "");
                            String PROId = obj.optString("province", "");
                            String DISId = obj.optString("district", "");
                            String MUNId = obj.optString("municipality", "");
                            String latt = obj.optString("latitude", "");
                            String longt = obj.optString("longitude", "");

                            ContentValues v = new ContentValues();
                            v.put("uuid", uuix);
                            v.put("projectCode", PCode);
                            v.put("projectName", PName);
                            v.put("provinceCode", PROId);
                            v.put("districtCode", DISId);
                            v.put("munCode", MUNId);
                            v.put("latitude", latt);
                            v.put("longitude", longt);

                            values[i] = v;
                        }

                        // The table is emptied and then refilled with the new rows, so an empty
                        // Result array leaves it empty.
                        internalDb.emptyTable("project_details");
                        internalDb.insertData(values, "project_details",
                                new String[]{"uuid", "projectCode", "projectName",
                                        "provinceCode", "districtCode", "munCode",
                                        "latitude", "longitude"});

                        // Set from the background thread; GetConstructionType.onPostExecute writes
                        // the stored copy.
                        syncedFromServer = 1;
                        statusMessage = "success";
                    } else {
                        statusMessage = json.optString("Message", "No success");
                    }
                } else {
                    statusMessage = "No response from the server";
                }
            } catch (JSONException e) {
                Log.e("JSON Error", "Error parsing JSON", e);
                statusMessage = "Error parsing data: " + e.getMessage();
            } catch (Exception e) {
                Log.e("IO Error", "Error making HTTP request", e);
                statusMessage = "IO Error: " + e.getMessage();
            }

            return statusMessage;
        }


        @Override
        protected void onPostExecute(String statusMessage) {
            getPDialog(HomeActivity.this).dismiss();

            // Any result other than "success" is already a user-facing message and is toasted as
            // it is.
            if ("success".equals(statusMessage)) {
                Toast.makeText(getApplicationContext(), "Project Details fetched", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
            }

            if (appVersion < 0) {
                showVersionAlert();
            }
        }


        private void showVersionAlert() {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle("Alert!!!");
            builder.setMessage("Your app version is less than the latest version of the app. Please update the app.");

            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

            builder.show();
        }
    }

    /**
     * Replaces tbl_province with the ProvinceCode and ProvinceName pairs from the reply. This task
     * uses getInt and getString, so a missing key throws JSONException. Inside the row loop the
     * inner handler catches it, while a missing Success or Message reaches the outer one. Toasts
     * go through runOnUiThread because doInBackground runs on a worker thread, and onPostExecute
     * only dismisses the shared dialog.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetProvinceDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking Province Details...");
            getPDialog(HomeActivity.this).show();
        }

        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        protected String doInBackground(String... params) {
            JSONObject json;

            try {
                json = jsonParser.makeHttpRequest(url_get_province, "GET", null);

                if (json != null) {
                    Log.d("Province Details", json.toString());

                    int success = json.getInt("Success");
                    if (success == 1) {
                        try {
                            JSONArray dataArray = json.getJSONArray("Result");
                            ContentValues[] values = new ContentValues[dataArray.length()];

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);

                                String ProCode = obj.getString("ProvinceCode");
                                String ProName = obj.getString("ProvinceName");

                                ContentValues v = new ContentValues();
                                v.put("province_code", ProCode);
                                v.put("province_name", ProName);

                                values[i] = v;
                            }

                            internalDb.emptyTable("tbl_province");
                            internalDb.insertData(values, "tbl_province",
                                    new String[]{"province_code", "province_name"});

                            // Marks the sync done in memory even if other fetches fail;
                            // GetConstructionType persists the value.
                            syncedFromServer = 1;
                            // Update UI on the main thread
                            runOnUiThread(() -> showFetchedToast());
                        } catch (JSONException e) {
                            message = e.getMessage();
                            // Update UI on the main thread
                            runOnUiThread(() -> showParseErrorToast());
                        }
                    } else {
                        message = json.getString("Message");
                        // Update UI on the main thread
                        runOnUiThread(() -> showApiFailureToast());
                    }
                } else {
                    message = "No response from the server";
                    // Update UI on the main thread
                    runOnUiThread(() -> showNoResponseToast());
                }
            } catch (JSONException e) {
                getPDialog(HomeActivity.this).dismiss();
                e.printStackTrace();
                // Update UI on the main thread
                runOnUiThread(() -> showJsonErrorToast(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            getPDialog(HomeActivity.this).dismiss();
        }

        /**
         * doInBackground writes this just before posting the matching toast, which reads it on the
         * main thread.
         */
        private String message;

        private void showFetchedToast() {
            Toast.makeText(getApplicationContext(), "Province Details fetched", Toast.LENGTH_LONG).show();
        }

        private void showParseErrorToast() {
            Toast.makeText(getApplicationContext(), "Error parsing data: " + message, Toast.LENGTH_LONG).show();
        }

        private void showApiFailureToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showNoResponseToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showJsonErrorToast(JSONException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        /**
         * These static helpers call the lifecycle steps directly on the calling thread, outside
         * AsyncTask scheduling. runBackground therefore performs the request and the table writes
         * on whatever thread calls it.
         */
        public static void runPreExecute(GetProvinceDetails task) {
            task.onPreExecute();
        }

        public static void runBackground(GetProvinceDetails task) {
            task.doInBackground();
        }

        public static void runPostExecute(GetProvinceDetails task) {
            task.onPostExecute(null);
        }

        public static void runOnFailure(GetProvinceDetails task) {
            task.showApiFailureToast();
        }

        public static void showJsonError(GetProvinceDetails task, JSONException e) {
            task.showJsonErrorToast(e);
        }
    }


    /**
     * Same flow as GetProvinceDetails, replacing tbl_district with the district code, district
     * name and province code from each Result row.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetDistrictDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking District Details...");
            getPDialog(HomeActivity.this).show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json;

            try {
                json = jsonParser.makeHttpRequest(url_get_districts, "GET", null);

                if (json != null) {
                    Log.d("District Details", json.toString());

                    int success = json.getInt("Success");
                    if (success == 1) {
                        try {
                            JSONArray dataArray = json.getJSONArray("Result");
                            ContentValues[] values = new ContentValues[dataArray.length()];

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);

                                String districtCode = obj.getString("DistrictCode");
                                String districtName = obj.getString("DistrictName");
                                String provinceCode = obj.getString("ProvinceCode");

                                ContentValues v = new ContentValues();
                                v.put("district_code", districtCode);
                                v.put("district_name", districtName);
                                v.put("province_code", provinceCode);

                                values[i] = v;
                            }

                            internalDb.emptyTable("tbl_district");
                            internalDb.insertData(values, "tbl_district",
                                    new String[]{"district_code", "district_name", "province_code"});

                            syncedFromServer = 1;
                            // Update UI on the main thread
                            runOnUiThread(() -> showFetchedToast());
                        } catch (JSONException e) {
                            message = e.getMessage();
                            // Update UI on the main thread
                            runOnUiThread(() -> showParseErrorToast());
                        }
                    } else {
                        message = json.getString("Message");
                        // Update UI on the main thread
                        runOnUiThread(() -> showApiFailureToast());
                    }
                } else {
                    message = "No response from the server";
                    // Update UI on the main thread
                    runOnUiThread(() -> showNoResponseToast());
                }
            } catch (JSONException e) {
                getPDialog(HomeActivity.this).dismiss();
                e.printStackTrace();
                // Update UI on the main thread
                runOnUiThread(() -> showJsonErrorToast(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            getPDialog(HomeActivity.this).dismiss();
        }

        private String message;

        private void showFetchedToast() {
            Toast.makeText(getApplicationContext(), "District Details fetched", Toast.LENGTH_LONG).show();
        }

        private void showParseErrorToast() {
            Toast.makeText(getApplicationContext(), "Error parsing data: " + message, Toast.LENGTH_LONG).show();
        }

        private void showApiFailureToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showNoResponseToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showJsonErrorToast(JSONException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        public static void runPreExecute(GetDistrictDetails task) {
            task.onPreExecute();
        }

        public static void runBackground(GetDistrictDetails task) {
            task.doInBackground();
        }

        public static void runPostExecute(GetDistrictDetails task) {
            task.onPostExecute(null);
        }

        public static void runOnFailure(GetDistrictDetails task) {
            task.showApiFailureToast();
        }

        public static void showJsonError(GetDistrictDetails task, JSONException e) {
            task.showJsonErrorToast(e);
        }
    }

    /**
     * Same flow as GetProvinceDetails, replacing tbl_municipality with each row's district,
     * province and municipality codes and names.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetMunicipalityDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking Municipality Details...");
            getPDialog(HomeActivity.this).show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json;

            try {
                json = jsonParser.makeHttpRequest(url_get_municipalities, "GET", null);

                if (json != null) {
                    Log.d("Municipality Details", json.toString());

                    int success = json.getInt("Success");
                    if (success == 1) {
                        try {
                            JSONArray dataArray = json.getJSONArray("Result");
                            ContentValues[] values = new ContentValues[dataArray.length()];

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);

                                String distrCode = obj.getString("DistrictCode");
                                String distrName = obj.getString("DistrictName");
                                String proCode = obj.getString("ProvinceCode");
                                String proName = obj.getString("ProvinceName");
                                String munCode = obj.getString("MunCode");
                                String munName = obj.getString("MunName");

                                ContentValues v = new ContentValues();
                                v.put("district_code", distrCode);
                                v.put("district_name", distrName);
                                v.put("province_code", proCode);
                                v.put("province_name", proName);
                                v.put("mun_code", munCode);
                                v.put("mun_name", munName);

                                values[i] = v;
                            }

                            internalDb.emptyTable("tbl_municipality");
                            internalDb.insertData(values, "tbl_municipality",
                                    new String[]{"district_code", "district_name", "province_code",
                                            "province_name", "mun_code", "mun_name"});

                            syncedFromServer = 1;
                            // Update UI on the main thread
                            runOnUiThread(() -> showFetchedToast());
                        } catch (JSONException e) {
                            message = e.getMessage();
                            // Update UI on the main thread
                            runOnUiThread(() -> showParseErrorToast());
                        }
                    } else {
                        message = json.getString("Message");
                        // Update UI on the main thread
                        runOnUiThread(() -> showApiFailureToast());
                    }
                } else {
                    message = "No response from the server";
                    // Update UI on the main thread
                    runOnUiThread(() -> showNoResponseToast());
                }
            } catch (JSONException e) {
                getPDialog(HomeActivity.this).dismiss();
                e.printStackTrace();
                // Update UI on the main thread
                runOnUiThread(() -> showJsonErrorToast(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            getPDialog(HomeActivity.this).dismiss();
        }


        private String message;

        private void showFetchedToast() {
            Toast.makeText(getApplicationContext(), "Municipality Details fetched", Toast.LENGTH_LONG).show();
        }

        private void showParseErrorToast() {
            Toast.makeText(getApplicationContext(), "Error parsing data: " + message, Toast.LENGTH_LONG).show();
        }

        private void showApiFailureToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showNoResponseToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showJsonErrorToast(JSONException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        public static void runPreExecute(GetMunicipalityDetails task) {
            task.onPreExecute();
        }

        public static void runBackground(GetMunicipalityDetails task) {
            task.doInBackground();
        }

        public static void runPostExecute(GetMunicipalityDetails task) {
            task.onPostExecute(null);
        }

        public static void runOnFailure(GetMunicipalityDetails task) {
            task.showApiFailureToast();
        }

        public static void showJsonError(GetMunicipalityDetails task, JSONException e) {
            task.showJsonErrorToast(e);
        }
    }


    /**
     * Same flow as GetProvinceDetails, replacing tbl_construction_type with each row's ConsId,
     * Type and Category, the last stored as observation_category. It is the last of the five
     * fetches, and its onPostExecute also persists syncedFromServer.
     */
    @SuppressLint("StaticFieldLeak")
    public class GetConstructionType extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getPDialog(HomeActivity.this).setMessage("Checking ConstructionType Details...");
            getPDialog(HomeActivity.this).show();
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject json;

            try {
                json = jsonParser.makeHttpRequest(url_get_construction_type, "GET", null);

                if (json != null) {
                    Log.d("ConstructionTypeDetails", json.toString());

                    int success = json.getInt("Success");
                    if (success == 1) {
                        try {
                            JSONArray dataArray = json.getJSONArray("Result");
                            ContentValues[] values = new ContentValues[dataArray.length()];

                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject obj = dataArray.getJSONObject(i);

                                String consid = obj.getString("ConsId");
                                String type = obj.getString("Type");
                                String category = obj.getString("Category");

                                ContentValues v = new ContentValues();
                                v.put("cons_id", consid);
                                v.put("type", type);
                                v.put("observation_category", category);

                                values[i] = v;
                            }

                            internalDb.emptyTable("tbl_construction_type");
                            internalDb.insertData(values, "tbl_construction_type",
                                    new String[]{"cons_id", "type", "observation_category"});

                            syncedFromServer = 1;
                            // Update UI on the main thread
                            runOnUiThread(() -> showFetchedToast());
                        } catch (JSONException e) {
                            message = e.getMessage();
                            // Update UI on the main thread
                            runOnUiThread(() -> showParseErrorToast());
                        }
                    } else {
                        message = json.getString("Message");
                        // Update UI on the main thread
                        runOnUiThread(() -> showApiFailureToast());
                    }
                } else {
                    message = "No response from the server";
                    // Update UI on the main thread
                    runOnUiThread(() -> showNoResponseToast());
                }
            } catch (JSONException e) {
                getPDialog(HomeActivity.this).dismiss();
                e.printStackTrace();
                // Update UI on the main thread
                runOnUiThread(() -> showJsonErrorToast(e));
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            getPDialog(HomeActivity.this).dismiss();
            // synced_from_server is persisted as the fetches left it: 1 once one of them, or an
            // earlier sync, succeeded. onCreate reads this stored value back, and it is what
            // unlocks new monitoring, edit and the map on later launches.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();
            prefsEditor.putInt("synced_from_server", syncedFromServer);
            prefsEditor.apply();
        }

        private String message;

        private void showFetchedToast() {
            Toast.makeText(getApplicationContext(), "ConstructionType Details fetched", Toast.LENGTH_LONG).show();
        }

        private void showParseErrorToast() {
            Toast.makeText(getApplicationContext(), "Error parsing data: " + message, Toast.LENGTH_LONG).show();
        }

        private void showApiFailureToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showNoResponseToast() {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }

        private void showJsonErrorToast(JSONException e) {
            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        public static void runPreExecute(GetConstructionType task) {
            task.onPreExecute();
        }

        public static void runBackground(GetConstructionType task) {
            task.doInBackground();
        }

        public static void runPostExecute(GetConstructionType task) {
            task.onPostExecute(null);
        }

        public static void runOnFailure(GetConstructionType task) {
            task.showApiFailureToast();
        }

        public static void showJsonError(GetConstructionType task, JSONException e) {
            task.showJsonErrorToast(e);
        }
    }

    /**
     * Entry point for every network action. onPreExecute creates the shared pDialog,
     * doInBackground returns true without probing, and onPostExecute runs the action stored in
     * pendingAction.
     */
    @SuppressLint("StaticFieldLeak")
    public class CheckConnectivity extends AsyncTask<String, Void, Boolean> {

        public final HomeActivity homeActivity = HomeActivity.this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setPDialog(HomeActivity.this, new ProgressDialog(HomeActivity.this));
            getPDialog(HomeActivity.this).setMessage("Checking Internet Connection.....");
            getPDialog(HomeActivity.this).setIndeterminate(false);
            getPDialog(HomeActivity.this).setCancelable(false);
            getPDialog(HomeActivity.this).show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            return true;
        }

        protected void onPostExecute(Boolean isOnline) {
            super.onPostExecute(isOnline);
            // The message is replaced for every action: the tasks started for codes 2 and 3 set
            // their own text, and code 4 dismisses the dialog.
            getPDialog(HomeActivity.this).setMessage("Uploading File");

            if (isOnline) {

                if (pendingAction == 1) {

                    // Credentials are reloaded from preferences, so the upload uses the stored
                    // account, not any unsaved dialog input.
                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    loginUsername = prefs.getString("username", "");
                    loginPassword = prefs.getString("password", "");

                    FileUploader uploader = new FileUploader();
                    // The upload reads the not-uploaded layout, selectedReport/selectedReport.db.
                    File dbFile = getFile(selectedReport + "/", selectedReport + ".db");

                    // On success, the folder gets its "U_" prefix and "uploaded" is set to 1. On
                    // failure, the dialog is dismissed and the failure told.
                    uploader.uploadFile(url_call_api, loginUsername, dbFile, new FileUploader.FileUploadCallback() {
                        @Override
                        public void onFileUploadSuccess(Response response) {
                            renameFolder();
                            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            prefsEditor = prefs.edit();
                            prefsEditor.putInt("uploaded", 1);
                            prefsEditor.apply();
                            alertMessage(activityContext, "File Upload Complete");
                            getPDialog(HomeActivity.this).dismiss();
                        }

                        @Override
                        public void onFileUploadFailure(Exception e) {
                            getPDialog(HomeActivity.this).dismiss();
                            alertMessage(activityContext, "File Upload Failed\n" + e.getMessage());

                        }

                        @Override
                        public void onProgressUpdate(int progress) {
                            // Progress reported by the uploader is shown as the dialog's text.
                            getPDialog(HomeActivity.this).setMessage("File.. Progress\nProgress: " + progress);
                        }
                    });



                } else if (pendingAction == 2) {
                    new GetUserDetail().execute();
                } else if (pendingAction == 3) {
                    // execute() without an executor runs these tasks one after another on
                    // AsyncTask's serial executor, so GetConstructionType, which saves
                    // synced_from_server, finishes its work last. All five onPreExecute calls run
                    // at once on this thread, so the shared dialog shows the last message and the
                    // first onPostExecute hides it.
                    new GetProjectDetail().execute();
                    new GetProvinceDetails().execute();
                    new GetDistrictDetails().execute();
                    new GetMunicipalityDetails().execute();
                    new GetConstructionType().execute();

                } else if (pendingAction == 4) {
                    // UpdateApp shows no progress of its own, so the dialog is closed before the
                    // download starts.
                    getPDialog(HomeActivity.this).dismiss();
                    UpdateApp updateApp = new UpdateApp();
                    updateApp.setContext(activityContext);
                    updateApp.execute(url_update_app);
                }
            } else {
                getPDialog(HomeActivity.this).dismiss();
                alertMessage(activityContext, "No Internet Connection!!");
            }
        }
    }


    /**
     * Resumable tus upload of selectedReport's .db to url_call_api, with a horizontal progress
     * dialog; the private constructor means only code in this class can create it.
     */
    @SuppressLint("StaticFieldLeak")
    public class UploadFile extends AsyncTask<String, Integer, Boolean> {

        private UploadFile() {
        }

        protected void onPreExecute() {

            setPDialogFtp(HomeActivity.this, new ProgressDialog(activityContext));
            getPDialogFtp(HomeActivity.this).setMessage("Uploading..");
            getPDialogFtp(HomeActivity.this).setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            getPDialogFtp(HomeActivity.this).setCancelable(false);
            getPDialogFtp(HomeActivity.this).show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                TusClient client = new TusClient();
                // The client creates a new upload at this URL when no stored upload URL exists for
                // the file.
                client.setUploadCreationURL(new URL(url_call_api));

                // These headers go on every tus request. The method-override header asks the
                // server to treat the request as PATCH, and z-file-name carries the report's .db
                // name.
                client.setHeaders(new HashMap<String, String>() {{
                    put("X-HTTP-Method-Override", "PATCH");
                    put("z-file-name", selectedReport + ".db");
                }});

                // Upload URLs are kept in the "tus" preferences, so a later run for the same file
                // resumes from the server's offset instead of starting over.
                SharedPreferences pref = activityContext.getSharedPreferences("tus", Context.MODE_PRIVATE);
                client.enableResuming(new TusPreferencesURLStore(pref));

                File file = getFile(selectedReport + "/", selectedReport + ".db");
                TusUpload upload = new TusUpload(file);
                // Resumes at the stored upload URL for this file when one exists, or creates a new
                // upload otherwise.
                TusUploader uploader = client.resumeOrCreateUpload(upload);

                while (true) {
                    // uploadChunk returns the bytes sent in this chunk; a value of 0 or less ends
                    // the loop once nothing is left.
                    boolean isUploading = uploader.uploadChunk() > 0;
                    if (!isUploading) break;
                    long totalBytes = upload.getSize();
                    long uploadedBytes = uploader.getOffset();
                    // Percentage of the file the server has confirmed: 512 KB of 2048 KB gives 25.
                    double progress = ((double) uploadedBytes / totalBytes) * 100;

                    publishProgress((int) progress);
                }

                // finish closes the upload connection after the last chunk.
                uploader.finish();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        protected void onProgressUpdate(Integer... progress) {

            // Values of 100 and above are not passed on; the bar's default maximum is 100.
            if (progress[0] < 100) {
                getPDialogFtp(HomeActivity.this).setProgress(progress[0]);
            }

        }

        protected void onPostExecute(final Boolean success) {

            getPDialogFtp(HomeActivity.this).dismiss();

            alertMessage(activityContext, "Uploaded but failed to sync.\n" + apiMessage);


        }
    }

    /**
     * ftp4j callbacks that hide the upload card while a transfer runs and show it again on
     * completion, abort or failure; completion also dismisses pDialog.
     */
    public class MyTransferListener implements FTPDataTransferListener {

        public void started() {
            uploadCard.setVisibility(View.GONE);
        }

        public void transferred(int length) {

            // Yet other length bytes has been transferred since the last time this
            // method was called

        }

        public void completed() {
            uploadCard.setVisibility(View.VISIBLE);
            getPDialog(HomeActivity.this).dismiss();
        }

        public void aborted() {
            uploadCard.setVisibility(View.VISIBLE);
            Toast.makeText(getBaseContext(), " transfer aborted please try again...",
                    Toast.LENGTH_SHORT).show();
            // Transfer aborted

        }

        public void failed() {
            uploadCard.setVisibility(View.VISIBLE);
            System.out.println(" failed ...");


            // Transfer failed
        }

    }

}
