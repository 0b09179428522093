/*
 * Shows a score screen that lists the app's Facebook scores, falls back to the locally stored
 * score when the player is logged out or loading fails, and offers a friend-invite popup that pays
 * 500 gold once a 24-hour window measured on the server has passed. Facebook session changes from
 * UiLifecycleHelper and from onResume all go to onFacebookSessionChange. It starts a worker that
 * waits on permissionResult while requestPermission and onActivityResult, tied by request code 22,
 * ask for publish_actions and post the score. When that ends well, requestData loads the score
 * list. The invite window is timed with a Parse timeClock object whose id is kept in the inventory
 * preferences, using the server's update time as the clock. The popup's GridAdapter holds the
 * check state that the select-all box, the counter text and the popup's invite button all read.
 */
package com.is.oib.apps.whatsword;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.facebook.widget.ProfilePictureView;
import com.facebook.widget.WebDialog;
import com.parse.GetCallback;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends Activity {

    /**
     * Forwards activity lifecycle calls and results to the Facebook SDK and reports session
     * changes to onFacebookSessionChange; it is built at the end of onCreate, so
     * onSaveInstanceState, onActivityResult, onResume, onPause and onDestroy rely on onCreate
     * having finished.
     */
    private UiLifecycleHelper uiHelper = null;
    private Button inviteButton = null;
    private LoginButton loginButton = null;
    /**
     * True at start and after every session close; the open path loads the score list only while
     * it is true and then clears it, so an onResume with the session still open does not fetch
     * again.
     */
    private boolean stateWasClosed = true;
    /**
     * Model of the invite popup's grid, replaced each time the popup loads the friend list; it
     * stays null until the first list arrives, and every handler that uses it checks for null
     * first.
     */
    private GridAdapter adapter = null;
    /**
     * Progress dialog of the latest invite popup; the friend-list callback dismisses it after both
     * success and failure.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Together with grid and counterText, these point to the views of the most recently opened
     * popup and are rebound on each click of the invite button.
     */
    private CheckBox selectAll = null;
    private GridView grid = null;

    /**
     * Keeps a second permission worker from starting while one waits; volatile because the worker
     * thread and the UI thread both write it.
     */
    private volatile boolean lookingForPermission = false;
    // 0 = pending, 1 = granted, 2 = denied or failed
    private volatile int permissionResult = 0;

    /**
     * Whether the 500 gold reward can be paid now. It is set true at once when no timer object is
     * stored, or later by the server time check, and cleared after a paid invite.
     */
    private boolean passedInviteTime = false;

    private TextView counterText = null;

    /**
     * Sizes the views, starts the asynchronous invite-timer check, wires the invite popup to the
     * invite button, and builds the login button and lifecycle helper last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.score_activity);

        Parse.initialize(ScoreActivity.this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

        supportScreenSize();

        String objectId = this.getObjectId();

        // With no stored timer object no rewarded invite has been recorded on this device, so the
        // reward is offered immediately.
        if (objectId == null) {

            passedInviteTime = true;
        }
        else {

            // Touch the stored object so the server timestamp can be compared with the last invite time
            ParseQuery<ParseObject> query = ParseQuery.getQuery("timeClock");
            query.getInBackground(objectId, new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, com.parse.ParseException e) {

                    // A failure at any step of this fetch, save and fetch chain ends it quietly
                    // and leaves passedInviteTime false, so the button keeps its plain text.
                    if (e == null) {

                        final long lastTime = object.getLong("lastTime");
                        // Writing lastTime + 1 forces a save, which makes the server set a fresh
                        // updatedAt; that timestamp then serves as the current time, so the device
                        // clock plays no part.
                        object.put("lastTime", lastTime + 1L);

                        object.saveInBackground(new com.parse.SaveCallback() {

                            @Override
                            public void done(com.parse.ParseException ex) {

                                if (ex == null) {

                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("timeClock");
                                    // Fetched again to read the updatedAt the server assigned to
                                    // the save above.
                                    query.getInBackground(objectId, new GetCallback<ParseObject>() {

                                        @Override
                                        public void done(ParseObject object, com.parse.ParseException e) {

                                            if (e == null) {

                                                final long realTime = object.getUpdatedAt().getTime();

                                                // 24 hours in milliseconds
                                                if (lastTime + 86400000L <= realTime) {

                                                    passedInviteTime = true;

                                                    // Any exception while changing the button text is
                                                    // ignored; the flag stays set either way.
                                                    try {
                                                        inviteButton.setText(getResources().getString(R.string.invite_button_gold));
                                                    }
                                                    catch (Exception e1) {
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }

        inviteButton = (Button)findViewById(R.id.invite);

        // Read right after the chain above is started, so only the no-object case is seen here;
        // the server path changes the text itself when its answer arrives.
        if (passedInviteTime) {

            inviteButton.setText("Invite Friends - Get 500 Gold Now!");
        }

        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each click builds a new popup, friend request and progress dialog, and repoints
                // selectAll, counterText and grid at this popup's views.
                final View popupView = ScoreActivity.this.getLayoutInflater().inflate(R.layout.invite_popup, null, false);

                // The popup takes 92% of the window width and 86% of its height, as computed in
                // matchPopupToScreenSize.
                Point p = matchPopupToScreenSize(popupView);

                PopupWindow popup = new PopupWindow(new ContextThemeWrapper(ScoreActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Light : android.R.style.Theme_Light));
                popup.setContentView(popupView);
                popup.setWidth(p.x);
                popup.setHeight(p.y);

                selectAll = (CheckBox)popupView.findViewById(R.id.checkBox1);
                counterText = (TextView)popupView.findViewById(R.id.counterText);
                grid = (GridView)popupView.findViewById(R.id.gridView1);

                grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

                        // A cell click flips that friend's entry in checks and the cell's own box,
                        // then recomputes the select-all box and counter from the whole array.
                        if (adapter != null) {

                            adapter.checks[pos] = !adapter.checks[pos];

                            CheckBox box = (CheckBox)v.findViewById(R.id.checkBox1);
                            box.setChecked(adapter.checks[pos]);

                            manageSelectAllCheck();
                            manageCounterText();
                        }
                    }
                });

                ((Button)popupView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        popup.dismiss();
                    }
                });

                ((Button)popupView.findViewById(R.id.invite)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (adapter != null && selectAll != null) {

                            // The invite goes out only when the select-all box is ticked and the
                            // list is non-empty; any other selection shows a toast and stops here.
                            if (!selectAll.isChecked() || adapter.getCount() == 0) {

                                Toast.makeText(ScoreActivity.this, "Not all friends were selected yet..", Toast.LENGTH_LONG).show();

                                return;
                            }

                            JSONArray data = adapter.data;
                            String ids = "";
                            int counter = 0;

                            // Collects checked friends' ids in list order, comma separated, and
                            // stops after 50; a cell whose id can't be read is skipped without
                            // being counted.
                            for (int i = 0; i < data.length(); i++) {

                                if (adapter.checks[i]) {

                                    if (counter == 50) {

                                        break;
                                    }

                                    try {

                                        JSONObject cell = data.getJSONObject(i);

                                        ids += cell.getString("id") + ",";

                                        counter++;
                                    }
                                    catch (Exception ex) {

                                        ex.printStackTrace();
                                    }
                                }
                            }

                            if (ids.length() > 0) {

                                // Drops the trailing comma, so "a,b,c," becomes "a,b,c"; an empty
                                // string is left unchanged.
                                ids = ids.substring(0, ids.length() - 1);
                            }

                            Bundle params = new Bundle();
                            params.putString("to", ids);
                            params.putString("title", "Invite Friends!");
                            params.putString("message", "Play " + ScoreActivity.this.getString(R.string.app_name));

                            // Opens the Facebook requests dialog, addressed to the collected ids,
                            // using the active session.
                            WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(ScoreActivity.this,
                                                                                            Session.getActiveSession(),
                                                                                            params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                          @Override
                                          public void onComplete(Bundle values, FacebookException error) {

                                              // A null error means the dialog completed; a cancel
                                              // or failure arrives as an error and only shows a
                                              // toast.
                                              if (error == null) {

                                                  final String requestId = values.getString("request");

                                                  Toast.makeText(ScoreActivity.this, "Request sent (" + requestId + ")", Toast.LENGTH_SHORT).show();

                                                  // Pays only while the window is open. The flag is
                                                  // then cleared, so later invites from this screen
                                                  // give nothing, and the popup closes only on this
                                                  // path.
                                                  if (passedInviteTime) {

                                                      // Restarts the 24-hour window on the server before
                                                      // the gold is added locally.
                                                      manageNextInviteTime();

                                                      passedInviteTime = false;

                                                      inviteButton.setText(getResources().getString(R.string.invite_button));

                                                      SharedPreferences sp = getSharedPreferences("inventory", MODE_PRIVATE);
                                                      // Adds 500 to the stored gold, so 1200 becomes 1700;
                                                      // a missing balance counts as 0.
                                                      long money = sp.getLong("money", 0L);
                                                      sp.edit().putLong("money", money + 500L).apply();

                                                      popup.dismiss();
                                                  }
                                              }
                                              else {

                                                  Toast.makeText(ScoreActivity.this, "Request cancelled(" + error.getMessage() + ")", Toast.LENGTH_SHORT).show();
                                              }
                                          }
                            }).build();

                            requestsDialog.show();
                        }
                    }
                });

                selectAll.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Sets every entry of checks to the box's new state, redraws the visible
                        // cells and writes the counter directly: with 12 friends this shows
                        // "12/12" when ticked and "0/12" when cleared.
                        if (adapter != null) {

                            boolean b = selectAll.isChecked();

                            for (int i = 0; i < adapter.checks.length; i++) {

                                adapter.checks[i] = b;
                            }

                            updateCheckGraphicsOnly(-1);

                            if (b) {

                                counterText.setText(adapter.getCount() + "/" + adapter.getCount());
                            }
                            else {

                                counterText.setText("0/" + adapter.getCount());
                            }
                        }
                    }
                });

                Bundle params = new Bundle();
                // Asks for up to 3000 invitable friends in a single request.
                params.putInt("limit", 3000);

                Request request = new Request(Session.getActiveSession(),
                                              "/me/invitable_friends",
                                              params,
                                              HttpMethod.GET,
                                              new Request.Callback() {

                    public void onCompleted(Response response) {

                        // On success the grid gets a new adapter with every friend unchecked; a
                        // reply without a data array leaves the previous adapter in place.
                        if (response.getError() == null) {

                            GraphObject obj = response.getGraphObject();
                            JSONObject innerJSONObject = obj.getInnerJSONObject();

                            try {

                                JSONArray arr = innerJSONObject.getJSONArray("data");

                                adapter = new GridAdapter(arr);
                                grid.setAdapter(adapter);

                                counterText.setText("0/" + adapter.getCount());
                            }
                            catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                        else {

                            Toast.makeText(ScoreActivity.this, "Error:" + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                        }

                        // The dialog may already be closed by the user or not yet exist, hence the
                        // checks.
                        if (progressDialog != null && progressDialog.isShowing()) {

                            progressDialog.dismiss();
                        }
                    }
                });

                request.executeAsync();

                popup.setOutsideTouchable(false);
                // Focusable, so the popup takes input while it is shown; the cancel button or a
                // paid invite closes it.
                popup.setFocusable(true);
                popup.setTouchable(true);

                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.showAtLocation(inviteButton, Gravity.CENTER, 0, 0);

                // Shown after the request has started. The last two arguments make it
                // indeterminate and cancelable, so back can close it while the request still runs.
                progressDialog = ProgressDialog.show(new ContextThemeWrapper(ScoreActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog), "Please Wait", "Parsing data from Facebook..", true, true);
            }
        });

        loginButton = (LoginButton)findViewById(R.id.authButton);

        // The login asks only for user_friends; publish_actions is requested separately once the
        // session opens.
        loginButton.setReadPermissions("user_friends");

        uiHelper = new UiLifecycleHelper(this,
                                         new Session.StatusCallback() {

                                             public void call(Session session, SessionState state, Exception exception) {

                                                  onFacebookSessionChange(session, state, exception);
                                            }
                                        });

        // Called after the helper is built so it can restore session state from the saved bundle.
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Sizes the score list and title image as fractions of the window width. Example: width 1000
     * gives a list 780 wide, a title 280 wide and a title height of 280 / 100 * 39 = 109.2, cut to
     * 109.
     */
    private void supportScreenSize() {

        int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        ImageView title = (ImageView)this.findViewById(R.id.imageView1);
        ListView list = (ListView)this.findViewById(R.id.listView1);

        list.getLayoutParams().width = (int)(windowWidth / 100.0F * 78.0F);

        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        int titleWidth = (int)(windowWidth / 100.0F * 28.0F);
        layoutParams.width = titleWidth;
        title.getLayoutParams().height = (int)(titleWidth / 100.0F * 39.0F);
    }

    /**
     * Returns the popup size and sizes the popup's title image. Example: a 1000 x 1600 window
     * gives 920 x 1376; the title is 312 wide (312.5 cut down) and 67 high (312 / 100 * 21.5 =
     * 67.08).
     */
    private Point matchPopupToScreenSize(View popupView) {

        int windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        int windowHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        Point p = new Point();
        p.x = (int)(windowWidth / 100.0F * 92.0F);
        p.y = (int)(windowHeight / 100.0F * 86.0F);

        ImageView title = (ImageView)popupView.findViewById(R.id.title1);
        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        int titleWidth = (int)(windowWidth / 100.0F * 31.25F);
        layoutParams.width = titleWidth;
        title.getLayoutParams().height = (int)(titleWidth / 100.0F * 21.5F);

        return p;
    }

    /**
     * Returns the id of the Parse timer object kept in the inventory preferences, or null when
     * none has been saved.
     */
    private String getObjectId() {

        return this.getSharedPreferences("inventory", MODE_PRIVATE).getString("timeObjectId", null);
    }

    /**
     * Only -1 is handled: the visible child views get checks copied by child index. Any other
     * value does nothing.
     */
    private void updateCheckGraphicsOnly(int pos) {

        if (grid != null) {

            if (pos == -1) {

                for (int i = 0; i < grid.getChildCount(); i++) {

                    View v = grid.getChildAt(i);

                    CheckBox box = (CheckBox)v.findViewById(R.id.checkBox1);
                    box.setChecked(adapter.checks[i]);
                }
            }
        }
    }

    /**
     * Starts a new 24-hour window by storing the server's updatedAt as lastTime. With no stored
     * object it creates one, keeps its id in preferences and reads its updatedAt back; otherwise
     * it nudges lastTime to force a save, reads the fresh updatedAt and stores it. Any error ends
     * the chain quietly and leaves the old window.
     */
    private void manageNextInviteTime() {

        String objectId = ScoreActivity.this.getObjectId();

        if (objectId == null) {

            final ParseObject time = new ParseObject("timeClock");
            // Saving this first object gives it a server id and an updatedAt to read back.
            time.put("temp", 0);

            time.saveInBackground(new com.parse.SaveCallback() {

                @Override
                public void done(com.parse.ParseException ex) {

                    if (ex == null) {

                        ParseQuery<ParseObject> query = ParseQuery.getQuery("timeClock");

                        String id = time.getObjectId();

                        if (id != null) {

                            // The id is stored before the read-back, so later launches find the
                            // object even if the steps below fail.
                            ScoreActivity.this.getSharedPreferences("inventory", MODE_PRIVATE).edit().putString("timeObjectId", id).apply();

                            query.getInBackground(id, new GetCallback<ParseObject>() {

                                @Override
                                public void done(ParseObject object, com.parse.ParseException e) {

                                    if (e == null) {

                                        // lastTime takes the updatedAt of the creating save; the
                                        // save that follows moves updatedAt again, while lastTime
                                        // keeps this earlier value.
                                        object.put("lastTime", object.getUpdatedAt().getTime());
                                        object.saveInBackground();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        else {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("timeClock");
            query.getInBackground(objectId, new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, com.parse.ParseException e) {

                    if (e == null) {

                        final long lastTime = object.getLong("lastTime");
                        // The same +1 save as in onCreate, made only to get a fresh server
                        // timestamp.
                        object.put("lastTime", lastTime + 1L);

                        object.saveInBackground(new com.parse.SaveCallback() {

                            @Override
                            public void done(com.parse.ParseException ex) {

                                if (ex == null) {

                                    ParseQuery<ParseObject> query = ParseQuery.getQuery("timeClock");
                                    query.getInBackground(objectId, new GetCallback<ParseObject>() {

                                        @Override
                                        public void done(ParseObject object, com.parse.ParseException e) {

                                            if (e == null) {

                                                // The stored value is the server time of the nudge
                                                // save, which becomes the start of the next window.
                                                object.put("lastTime", object.getUpdatedAt().getTime());
                                                object.saveInBackground();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Ticks select-all exactly when every entry of checks is true; an empty array leaves it
     * ticked.
     */
    private void manageSelectAllCheck() {

        if (selectAll != null && adapter != null) {

            boolean helper = true;

            for (int i = 0; i < adapter.checks.length; i++) {

                if (!adapter.checks[i]) {

                    helper = false;

                    break;
                }
            }

            selectAll.setChecked(helper);
        }
    }

    /**
     * Counts the true entries of checks: 3 checked of 12 shows "3/12".
     */
    private void manageCounterText() {

        if (adapter != null && counterText != null) {

            int counter = 0;

            for (int i = 0; i < adapter.checks.length; i++){

                if (adapter.checks[i]) {

                    counter++;
                }
            }

            counterText.setText(counter + "/" + adapter.getCount());
        }
    }

    /**
     * Shows the invite tip at most once, recording that it was shown in the settings preferences
     * right after showing it.
     */
    private void inviteDialogMessage() {

        SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);

        boolean wasShown = sp.getBoolean("invite_dialog", false);

        if (!wasShown) {

            (new AlertDialog.Builder(new ContextThemeWrapper(ScoreActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog))).setTitle("TIP").setMessage("Invite your friends to play and earn 500 Gold now!\nYou may do this action every 24 hours and earn more and more Gold!").setPositiveButton("OK", null).create().show();
            sp.edit().putBoolean("invite_dialog", true).apply();
        }
    }

    /**
     * Asks for user_friends when missing, shows a progress dialog and fetches the app's scores;
     * the score request goes out at once and does not wait for that permission answer.
     */
    private void requestData() {

        Session session = Session.getActiveSession();

        if (session != null && session.isOpened()) {

            if (!session.isPermissionGranted("user_friends")) {

                session.requestNewReadPermissions(new Session.NewPermissionsRequest(ScoreActivity.this, "user_friends"));
            }
        }

        final ProgressDialog progress = ProgressDialog.show(new ContextThemeWrapper(ScoreActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Dialog), "Please Wait", "Parsing data from facebook..", true, true);

        // Both dismissal and cancellation show the tip; the flag in inviteDialogMessage keeps it
        // to one showing if both fire.
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                inviteDialogMessage();
            }
        });

        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                inviteDialogMessage();
            }
        });

        // The path is the app id from resources followed by /scores; each entry of the returned
        // data array is read by ListAdapter for a user name, user id and score.
        Request req = new Request(session,
                                  getResources().getString(R.string.app_id) + "/scores",
                                  null,
                                  HttpMethod.GET,
                                  new Request.Callback() {

            @Override
            public void onCompleted(Response response) {

                if (response.getError() == null) {

                    GraphObject go = response.getGraphObject();
                    JSONObject innerJSONObject = go.getInnerJSONObject();

                    try {

                        JSONArray arr = innerJSONObject.getJSONArray("data");

                        ListView list = (ListView)ScoreActivity.this.findViewById(R.id.listView1);
                        ListAdapter adapter = new ListAdapter(arr);
                        list.setAdapter(adapter);
                    }
                    catch (JSONException e) {

                        e. printStackTrace();
                    }
                }
                else {

                    // On failure the list falls back to the single offline row with the local
                    // score.
                    Toast.makeText(ScoreActivity.this, "Faild to load data (" + response.getError().getErrorMessage() + ")", Toast.LENGTH_LONG).show();

                    showOfflineScoreState();
                }

                // Dismissing here fires the dismiss listener above, which shows the tip.
                progress.dismiss();
            }
        });

        req.executeAsync();
    }

    /**
     * Opened sessions start the permission worker unless one already runs; any other state hides
     * the invite button, shows the login button and switches the list to the offline row.
     */
    private void onFacebookSessionChange(final Session session, SessionState state, Exception exception) {

        if (session != null) {

            if (state.isOpened()) {

                if (!lookingForPermission) {

                    // Set here, before the worker starts, so a second session callback arriving
                    // at once starts no other worker; the answer of an earlier request is cleared.
                    lookingForPermission = true;
                    permissionResult = 0;

                    // Wait off the UI thread until the publish permission request has been answered
                    Thread thread = new Thread(new Runnable() {

                        public void run() {

                            ScoreActivity.this.requestPermission(session);

                            // Polls every 10 ms; requestPermission sets the value at once when
                            // already granted, otherwise onActivityResult sets it after the
                            // permission dialog and the score post.
                            while (permissionResult == 0) {

                                SystemClock.sleep(10L);
                            }

                            // A value of 2 means publish_actions was refused or the score post
                            // failed; the session is closed in that case, and a new login may ask
                            // again.
                            if (permissionResult == 2) {

                                session.close();

                                lookingForPermission = false;
                            }
                            else {

                                // View changes must run on the UI thread, so the success path is
                                // posted there.
                                ScoreActivity.this.runOnUiThread(new Runnable() {

                                    public void run() {

                                        inviteButton.setVisibility(View.VISIBLE);
                                        loginButton.setVisibility(View.GONE);

                                        // Loads the list only for the first open after a close,
                                        // e.g. a fresh login, and not on later onResume calls with
                                        // the same open session.
                                        if (stateWasClosed) {

                                            requestData();
                                        }

                                        stateWasClosed = false;
                                        // Cleared last, on the UI thread, so another callback can
                                        // start a new check only after the screen has switched.
                                        lookingForPermission = false;
                                    }
                                });
                            }
                        }
                    });

                    thread.start();
                }
            }
            else {

                this.inviteButton.setVisibility(View.GONE);
                this.loginButton.setVisibility(View.VISIBLE);

                stateWasClosed = true;

                ScoreActivity.this.showOfflineScoreState();
            }
        }
    }

    /**
     * When publish_actions is missing, starts its request with code 22, whose answer arrives in
     * onActivityResult; when already granted it reports success straight away, so no score is
     * posted on that path.
     */
    private void requestPermission(Session session) {

        if (!session.isPermissionGranted("publish_actions")) {

            session.requestNewPublishPermissions((new Session.NewPermissionsRequest(ScoreActivity.this, "publish_actions").setRequestCode(22)));
        }
        else {

            permissionResult = 1;
        }
    }

    private void showOfflineScoreState() {

        // The offline row shows the score saved in the inventory preferences, 0 when none is
        // stored.
        int score = this.getSharedPreferences("inventory", MODE_PRIVATE).getInt("score", 0);

        ListView list = (ListView)this.findViewById(R.id.listView1);
        OfflineListAdapter adapter = new OfflineListAdapter(score);
        list.setAdapter(adapter);
    }

    /**
     * Closes the screen with a slide animation; overridePendingTransition is called after finish
     * so it applies to this exit.
     */
    @Override
    public void onBackPressed() {

        finish();

        this.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_up);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Lets the SDK keep its session state in the same bundle the activity saves.
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The helper handles every result first, so the session has taken in the permission answer
        // before the checks below read it.
        uiHelper.onActivityResult(requestCode, resultCode, data);

        // 22 is the request code set in requestPermission.
        if (requestCode == 22) {

            Session session = Session.getActiveSession();

            if (session != null && session.isOpened()) {

                if (!session.isPermissionGranted("publish_actions")) {

                    // A refusal ends the worker's wait with 2, which closes the session.
                    permissionResult = 2;
                }
                else {

                    // With permission granted, posts the locally stored score to me/scores; the
                    // worker learns the outcome only from this request's callback.
                    int score = getSharedPreferences("inventory", MODE_PRIVATE).getInt("score", 0);

                    Bundle params = new Bundle();
                    params.putInt("score", score);

                    Request req = new Request(session, "me/scores", params, HttpMethod.POST, new Request.Callback() {

                        @Override
                        public void onCompleted(Response response) {

                            if (response.getError() != null) {

                                Toast.makeText(ScoreActivity.this, "Facebook Error: " + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();

                                permissionResult = 2;
                            }
                            else {

                                permissionResult = 1;
                            }
                        }
                    });

                    req.executeAsync();
                }
            }
            else {

                // No open session to hold the permission, so the waiting worker ends as refused.
                permissionResult = 2;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        Session session = Session.getActiveSession();

        if (session != null) {

            // Replays the current state so a session opened or closed while the screen was away is
            // handled; lookingForPermission keeps this from starting a second worker.
            onFacebookSessionChange(session, session.getState(), null);
        }

        uiHelper.onResume();
    }

    @Override
    protected void onPause() {

        super.onPause();

        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        uiHelper.onDestroy();

        Runtime.getRuntime().gc();
    }

    /**
     * Shows one row per entry of the scores data array with the player's name, score and profile
     * picture; getItem and getItemId return fixed values here.
     */
    protected class ListAdapter extends BaseAdapter {

        private JSONArray data = null;

        public ListAdapter(JSONArray arr) {

            this.data = arr;
        }

        @Override
        public int getCount() {

            return this.data.length();
        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {

            return 0L;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View v;

            // Reuses a recycled row when one is passed in, otherwise inflates a new one.
            if (convertView == null) {

                v = ScoreActivity.this.getLayoutInflater().inflate(R.layout.score_list_item, parent, false);
            }
            else {

                v = convertView;
            }

            final ProfilePictureView face = (ProfilePictureView)v.findViewById(R.id.face);
            TextView name = (TextView)v.findViewById(R.id.name);
            TextView score = (TextView)v.findViewById(R.id.score);

            try {

                final JSONObject cell = this.data.getJSONObject(pos);

                name.setText(cell.getJSONObject("user").getString("name"));
                score.setText("" + cell.getInt("score"));
                // The picture first gets a fixed id; the player's real id is set later by the
                // posted task, so a recycled row drops the previous player's id first.
                face.setProfileId("NULL");

                // The worker only posts back to the UI thread, so the real id is set on a later
                // pass of the message loop, after getView has returned.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        ScoreActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    face.setProfileId(cell.getJSONObject("user").getString("id"));
                                }
                                catch (Exception ex) {

                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });

                thread.start();
            }
            catch (Exception ex) {

                // A row whose fields can't be read keeps what was set before the failure.
                ex.printStackTrace();
            }

            return v;
        }
    }

    /**
     * Always shows a single row named "Player" with the local score and no profile id.
     */
    protected class OfflineListAdapter extends BaseAdapter {

        private int score = 0;

        public OfflineListAdapter(int score) {

            this.score = score;
        }

        @Override
        public int getCount() {

            return 1;
        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {

            return 0L;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View v;

            if (convertView == null) {

                v = ScoreActivity.this.getLayoutInflater().inflate(R.layout.score_list_item, parent, false);
            }
            else {

                v = convertView;
            }

            ProfilePictureView face = (ProfilePictureView)v.findViewById(R.id.face);
            TextView name = (TextView)v.findViewById(R.id.name);
            TextView s = (TextView)v.findViewById(R.id.score);

            face.setProfileId(null);
            name.setText("Player");
            s.setText("" + this.score);

            return v;
        }
    }

    /**
     * Backs the invite grid. checks runs parallel to data, entry i marking friend i, all false at
     * start; the activity's handlers read and write it directly.
     */
    protected class GridAdapter extends BaseAdapter {

        private JSONArray data = null;
        private boolean[] checks = null;

        public GridAdapter(JSONArray arr) {

            this.data = arr;

            this.checks = new boolean[this.data.length()];

            for (int i = 0; i < this.checks.length; i++) {

                this.checks[i] = false;
            }
        }

        @Override
        public int getCount() {

            return this.data.length();
        }

        @Override
        public Object getItem(int i) {

            return null;
        }

        @Override
        public long getItemId(int i) {

            return 0L;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            View v;

            if (convertView == null) {

                v = ScoreActivity.this.getLayoutInflater().inflate(R.layout.invite_grid_item, parent, false);
            }
            else {

                v = convertView;
            }

            TextView name = (TextView)v.findViewById(R.id.name);
            final ImageView face = (ImageView)v.findViewById(R.id.face);

            // Shows a blank picture until this cell's download finishes.
            face.setImageResource(R.drawable.blank_profile);

            CheckBox box = (CheckBox)v.findViewById(R.id.checkBox1);

            try {

                final JSONObject cell = this.data.getJSONObject(pos);

                // The tag records which friend the cell shows now; the download compares against
                // it before setting the image.
                face.setTag(cell);

                // Load the profile picture in the background
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            // The picture URL is read from picture.data.url of the friend entry;
                            // any failure is logged and leaves the blank picture.
                            URL url = new URL(cell.getJSONObject("picture").getJSONObject("data").getString("url"));
                            InputStream in = url.openStream();
                            final Bitmap picture = BitmapFactory.decodeStream(in);
                            in.close();

                            ScoreActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // A cell bound again since, to another friend, keeps its own picture.
                                    if (face.getTag() == cell) {

                                        face.setImageBitmap(picture);
                                    }
                                }
                            });
                        }
                        catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                });

                thread.start();

                name.setText(cell.getString("name"));

                // Rebinds the box from checks, since a recycled cell may still show another
                // friend's state.
                box.setChecked(this.checks[pos]);
                box.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The box has already changed its own display, so only the array and the
                        // select-all box and counter are updated.
                        checks[pos] = !checks[pos];

                        manageSelectAllCheck();
                        manageCounterText();
                    }
                });
            }
            catch (Exception ex) {

                ex.printStackTrace();
            }

            return v;
        }
    }
}
