/*
 * This is a settings screen that lists playlist servers and logs in to the one the user picks. On
 * create, it picks a TV, tablet or mobile layout and matching adapter, shows network state, and
 * requests the server list for the device MAC. A click runs selectServer, which clears cached
 * content, copies the entry into static AppConfig fields and form params, then starts
 * RedirectResolveTask. That task's onPostExecute calls requestLogin with either the redirect base
 * or the original URL. The login response fills portal address, time zone and expiry into
 * AppConfig and preferences, then refreshes the adapter, so params must be set before the task
 * runs.
 */
package com.telbetor.cyvato;

import android.app.ActionBar;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cyvato.ui.AppConfig;
import app.cyvato.ui.ApiClient;
import app.cyvato.ui.CategoryStore;
import app.cyvato.ui.MacAddressUtil;
import app.cyvato.ui.NetworkTypeUtil;
import app.cyvato.ui.PlaylistResponseHandler;
import app.cyvato.ui.ServerListRequest;
import app.cyvato.ui.SettingsErrorListener;
import app.cyvato.ui.TabletServerAdapter;
import app.cyvato.ui.adapter.MobileServerAdapter;
import app.cyvato.ui.adapter.TvServerAdapter;
import app.cyvato.ui.VodCategory;
import app.cyvato.ui.LiveCategory;
import app.cyvato.ui.LiveStream;
import app.cyvato.ui.SeriesCategory;
import app.cyvato.ui.SeriesEntry;
import app.cyvato.ui.PlaylistEntry;
import app.cyvato.ui.VodStream;
import app.common.net.queue.QueueHolder;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import com.shtv.familys23.R;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

	/**
	 * Static so networkChecker and the onCreate code can reach it. It is assigned in onCreate
	 * before the checker is first posted.
	 */
	public static ImageView networkIcon;
	public DisplayMetrics displayMetrics;

	/**
	 * Backing list handed to whichever adapter onCreate builds. The item click listener indexes it
	 * directly by grid position.
	 */
	public Vector<PlaylistEntry> servers = new Vector<>();

	/**
	 * Only one of these three adapters is created, chosen by the same TV, tablet or mobile test in
	 * onCreate and requestLogin, so the other two stay null.
	 */
	public MobileServerAdapter mobileAdapter;
	public TvServerAdapter tvAdapter;
	public TabletServerAdapter tabletAdapter;
	public GridView serverList;
	/**
	 * Login form fields, rebuilt by selectServer and copied into the POST body by requestLogin's
	 * getParams when Volley sends the request.
	 */
	public HashMap<String, String> params;

	/**
	 * Holds the first MAC address found, or stays empty if lookup throws; it is inserted into the
	 * server-list URL.
	 */
	public String deviceMac = "";

	public int listIndex = 0;
	public RelativeLayout topLayout;
	public TextView deviceIdView;
	public TextView notTitleView;
	public TextView deviceKeyView;
	public TextView notContentView;
	public TextView netStatusView;
	public TextView netTypeView;

	public String networkType = "";
	public String networkStatus = "";
	public boolean isTablet;
	public int selectedPosition;

	/**
	 * Returns true at the first network of any type in the CONNECTED state. It returns false when
	 * the service or the array is null, or nothing is connected.
	 */
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
			if (allNetworkInfo != null) {
				int i = 0;
				while (true) {
					if (i >= allNetworkInfo.length) {
						break;
					}
					if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
					i++;
				}
			}
		}
		return false;
	}

	/**
	 * This re-posts itself every 1200 ms only while no network is connected and the activity is
	 * not destroyed. Once connected, it sets the icon once and stops. A connected type other than
	 * "wifi" or "eth" still shows the no-network icon.
	 */
	public Runnable networkChecker = new Runnable() {
		@Override
		public void run() {
			boolean isConnected = isNetworkConnected(getApplication());
			// The next run is queued before the icon logic, and only while disconnected, so the
			// loop ends by itself once a network connects or the activity is gone.
			if (!isConnected && !isDestroyed()) {
				new Handler().postDelayed(networkChecker, 1200);
			}
			if (isConnected) {
				String typeName = NetworkTypeUtil.getNetworkType(SettingsActivity.this);
				if (typeName.equalsIgnoreCase("wifi")) {
					networkIcon.setImageResource(R.drawable.wifi_net);
				} else if (typeName.equalsIgnoreCase("eth")) {
					networkIcon.setImageResource(R.drawable.ethernet_net);
				} else {
					networkIcon.setImageResource(R.drawable.nonetwork);
				}
			}
		}
	};

	public final void selectServer(PlaylistEntry playlistEntry) {
		try {
			showConnecting();
			try {
				// Clear all in-memory caches
				LiveCategory.items.clear();
				LiveStream.items.clear();
				VodCategory.items.clear();
				VodStream.items.clear();
				SeriesEntry.items.clear();
				SeriesCategory.items.clear();
				CategoryStore.clearAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			AppConfig.playlistUrl = playlistEntry.url;
			AppConfig.playlistUser = playlistEntry.username;
			AppConfig.playlistPassword = playlistEntry.password;
			// portalPassword also receives the server URL. RedirectResolveTask may later replace
			// both it and playlistUrl with a redirect base.
			AppConfig.portalPassword = playlistEntry.url;
			// The activated name is stored under the value now held in AppConfig.playlistUrl.
			SharedPreferences.Editor editor = getSharedPreferences(
					"Server_Activated_Playlist_Pref", MODE_PRIVATE).edit();
			editor.putString("Server_Activated_Playlist_Pref_Name", AppConfig.playlistUrl);
			editor.commit();
			// A fresh map per selection, so a login always sends the credentials of the latest
			// chosen entry.
			params = new HashMap<String, String>();
			params.clear();
			params.put("username", AppConfig.playlistUser);
			params.put("password", AppConfig.playlistPassword);
			// AsyncTask runs resolveRedirect off the main thread, where blocking network I/O is
			// not allowed. The login request is sent only from onPostExecute.
			new RedirectResolveTask().execute(AppConfig.playlistUrl);
			// Set as soon as the login chain starts, before any server reply confirms the
			// credentials.
			AppConfig.isLoggedIn = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception above hides the spinner that showConnecting turned on.
			hideConnecting();
		}
	}

	// Logs in to the player API of the given server
	public final void requestLogin(final String str) {
		RequestQueue reqQueue = QueueHolder.getQueue(this);
		// The target is the chosen base URL with AppConfig.playerApiPath appended, sent as a
		// form-encoded POST.
		Request strReq = new com.android.volley.toolbox.StringRequest(Request.Method.POST,
				str + AppConfig.playerApiPath, new com.android.volley.Response.Listener() {
					@Override
					public void onResponse(Object response) {
						try {
							showConnecting();
							JSONObject responseObj = new JSONObject((String) response);
							JSONObject userInfo = responseObj.getJSONObject("user_info");
							try {
								JSONObject serverInfo = responseObj.getJSONObject("server_info");
								// "https" builds the portal address from url and https_port.
								// "http" and any other value use url and port with the http
								// scheme.
								String protocol = serverInfo.getString("server_protocol");
								if (protocol.equals("http")) {
									AppConfig.portalName = "http://" + serverInfo.getString("url")
											+ ":" + serverInfo.getString("port");
								} else if (protocol.equals("https")) {
									AppConfig.portalName = "https://" + serverInfo.getString("url")
											+ ":" + serverInfo.getString("https_port");
								} else {
									AppConfig.portalName = "http://" + serverInfo.getString("url")
											+ ":" + serverInfo.getString("port");
								}
								AppConfig.timeZone = serverInfo.getString("timezone");
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The order is auth "0" first, then status "Expired" in any case;
							// every other combination counts as success.
							if (userInfo.getString("auth").equals("0")) {
								hideConnecting();
								Toast.makeText(SettingsActivity.this,
										"Incorrect Username Or Password...", Toast.LENGTH_LONG)
										.show();
							} else if (userInfo.getString("status").equalsIgnoreCase("Expired")) {
								hideConnecting();
								Toast.makeText(SettingsActivity.this, "User Account Is Expired...",
										Toast.LENGTH_LONG).show();
							} else {
								String expTime = "";
								Toast.makeText(SettingsActivity.this, "User Successfully Added...",
										Toast.LENGTH_LONG).show();
								try {
									// With no exp_date key, expTime stays "" and nothing is
									// stored. A JSON null is saved as "Unlimited". Otherwise the
									// value is in seconds, so 60 becomes 60000 ms before
									// formatting.
									if (userInfo.has("exp_date") == true) {
										if (userInfo.isNull("exp_date")) {
											SharedPreferences.Editor editor = getSharedPreferences(
													"M3UPreferences", MODE_PRIVATE).edit();
											// Expiry is keyed by the current playlistUrl, which
											// may already be the redirect base rather than the
											// entry's own URL.
											editor.putString(AppConfig.playlistUrl, "Unlimited");
											editor.commit();
											expTime = "Unlimited";
										} else {
											Calendar calendar = java.util.Calendar
													.getInstance(Locale.ENGLISH);
											calendar.setTimeInMillis(
													Long.parseLong(userInfo.getString("exp_date"))
															* 1000);
											expTime = DateFormat
													.format("EEEE dd, MMM yyyy", calendar)
													.toString();
											SharedPreferences.Editor editor = getSharedPreferences(
													"M3UPreferences", MODE_PRIVATE).edit();
											editor.putString(AppConfig.playlistUrl, expTime);
											editor.commit();
										}
									}
									// The same device test as in onCreate picks the adapter that
									// was actually created there, so the refresh reaches the grid
									// on screen.
									BaseAdapter adapter;
									if (HomeActivity.isTvDevice(
											(UiModeManager) getSystemService(Context.UI_MODE_SERVICE),
											displayMetrics.densityDpi)) {
										adapter = tvAdapter;
									} else if (isTablet) {
										adapter = tabletAdapter;
									} else {
										adapter = mobileAdapter;
									}
									adapter.notifyDataSetChanged();
									serverList.invalidateViews();
									AppConfig.accountUser = AppConfig.playlistUser;
									AppConfig.accountExpiry = expTime;
								} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
							// Reached after every auth outcome, so the spinner is hidden whether
							// login succeeded or was rejected.
							hideConnecting();
						} catch (Exception e22) {
							hideConnecting();
							e22.printStackTrace();
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley calls this after its retries fail, or for a non-success HTTP
						// status.
						hideConnecting();
						Toast.makeText(SettingsActivity.this, "Error Occurred...", Toast.LENGTH_LONG)
								.show();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			public Map<String, String> getParams() {
				if (SettingsActivity.this.params == null) {
					return null;
				}
				Map<String, String> map = new HashMap<>();
				for (String key : SettingsActivity.this.params.keySet()) {
					map.put(key, SettingsActivity.this.params.get(key));
				}
				return map;
			}
		};
		// 10 s initial timeout, up to two retries. Volley grows the timeout by the 1.0 multiplier
		// each retry: 10 s, then 20 s, then 40 s.
		strReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 2, 1.0f));
		// Not cached, so each login hits the server and a stale auth reply is never reused.
		strReq.setShouldCache(false);
		reqQueue.add(strReq);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Comes from a resource boolean, so it follows the resource qualifiers of the device
		// configuration.
		isTablet = getResources().getBoolean(R.bool.isTablet);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		Log.d("SettingsActivity", "onCreate: " + isTablet + " "
				+ displayMetrics.densityDpi + " " + displayMetrics.density + " "
				+ displayMetrics.widthPixels + " " + displayMetrics.heightPixels);

		UiModeManager uiManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// TV detection wins first, then the tablet flag; anything else gets the mobile layout.
		int layoutRes = HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)
				? R.layout.activity_tv_servers
				: isTablet ? R.layout.activity_servers : R.layout.activity_servers_mobile;
		setContentView(layoutRes);
		try {
			topLayout = findViewById(R.id.top_relative_layout);
			// Glide loads the header background asynchronously. On start or failure the plain
			// setting color is shown instead.
			com.bumptech.glide.Glide.with(this).load(R.drawable.time_format_background)
					.into(new CustomTarget() {
						@Override
						public void onResourceReady(Object drawable, Transition transition) {
							topLayout.setBackground((Drawable) drawable);
						}

						@Override
						public void onLoadStarted(Drawable placeholder) {
							topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
						}

						@Override
						public void onLoadFailed(Drawable error) {
							topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(SettingsActivity.this, R.color.colorSettingBackground));
						}

						@Override
						public void onLoadCleared(Drawable placeholder) {
						}
					});
		} catch (Exception e) {
			topLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorSettingBackground));
			e.printStackTrace();
		}
		// Both branches go full screen. Tablets also hide the action bar and, on Lollipop and
		// later, the system UI.
		if (isTablet) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(8);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				HomeActivity.hideSystemUi(this);
			}
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The screen is kept on only on non-tablet layouts.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		TextView textView = findViewById(R.id.settings_text);
		Typeface typeface = Typeface.createFromAsset(getAssets(), "santor.otf");
		textView.setTypeface(typeface);
		this.listIndex = 0;
		try {
			// Both branches use the first address and percent-encode each colon as %3A for the API
			// client. An empty array throws here and leaves deviceMac empty.
			String[] macArray = MacAddressUtil.getMacAddresses(this);
			if (macArray.length > 1) {
				ApiClient.setEncodedMac(macArray[0].replace(":", "%3A"));
				deviceMac = macArray[0];
			} else {
				deviceMac = macArray[0];
				ApiClient.setEncodedMac(macArray[0].replace(":", "%3A"));
			}
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		try {
			// Runs before any getQueue call below, and failure is only logged.
			QueueHolder.initialize();
		} catch (Exception e4) {
			e4.printStackTrace();
		}
		serverList = findViewById(R.id.server_list);
		notTitleView = findViewById(R.id.not_title);
		notContentView = findViewById(R.id.not_content);
		netStatusView = findViewById(R.id.net_status);
		netTypeView = findViewById(R.id.net_type);
		networkIcon = findViewById(R.id.net_iv);
		// Used for the initial wifi icon below.
		int imageRes = R.drawable.wifi_net;
		try {
			// Only Wi-Fi and Ethernet set a type label and background; any other active type
			// leaves networkType empty.
			NetworkInfo activeInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (activeInfo != null) {
				if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					networkType = "W-LAN";
					networkIcon.setBackgroundResource(R.drawable.wifi_net);
				}
				if (activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
					networkType = "LAN";
					networkIcon.setBackgroundResource(R.drawable.ethernet_net);
				}
			}
			// The status text checks all networks, not only the active one, so it can read
			// "Connected" while the type label stays empty.
			networkStatus = isNetworkConnected(this) ? "Connected" : "Not Connected";
			netStatusView.setText(networkStatus);
			netTypeView.setText(networkType);
		} catch (Exception e5) {
			e5.printStackTrace();
		}
		// This uses the same type-to-icon mapping as networkChecker, so the icon is right before
		// the first 1200 ms check.
		String typeName = NetworkTypeUtil.getNetworkType(this);
		if (typeName.equalsIgnoreCase("wifi")) {
			networkIcon.setImageResource(imageRes);
		} else if (typeName.equalsIgnoreCase("eth")) {
			networkIcon.setImageResource(R.drawable.ethernet_net);
		} else {
			networkIcon.setImageResource(R.drawable.nonetwork);
		}
		new Handler().postDelayed(networkChecker, 1200);
		// Emptied before the adapter wraps it, so the grid starts blank until the server-list
		// response arrives.
		servers.clear();
		BaseAdapter adapter;
		if (HomeActivity.isTvDevice(uiManager, displayMetrics.densityDpi)) {
			tvAdapter = new TvServerAdapter(this, servers);
			adapter = tvAdapter;
		} else if (isTablet) {
			tabletAdapter = new TabletServerAdapter(this, servers);
			adapter = tabletAdapter;
		} else {
			mobileAdapter = new MobileServerAdapter(this, servers);
			adapter = mobileAdapter;
		}
		serverList.setAdapter(adapter);
		serverList.invalidate();
		deviceIdView = findViewById(R.id.device_id);
		deviceKeyView = findViewById(R.id.device_key);
		String[] macArray2 = MacAddressUtil.getMacAddresses(this);
		if (macArray2.length > 1) {
			deviceIdView.setText("" + macArray2[0]);
		} else {
			deviceIdView.setText("" + macArray2[0]);
		}
		// The URL is authUrl, then the device MAC, then androidPath. If MAC lookup failed, the MAC
		// part is empty.
		String str = AppConfig.authUrl + deviceMac + AppConfig.androidPath;
		showConnecting();
		RequestQueue reqQueue = QueueHolder.getQueue(this);
		// Both handlers get this activity so they can reach its list, adapters and spinner. The
		// spinner shown just above is left for them to hide.
		ServerListRequest serReq = new ServerListRequest(this, Request.Method.GET, str, new PlaylistResponseHandler(this), new SettingsErrorListener(this));
		serReq.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(10000, 2, 1.0f));
		serReq.setShouldCache(false);
		reqQueue.add(serReq);

		serverList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						try {
							// An out-of-range position throws here and is only logged, so no
							// server switch happens.
							PlaylistEntry playlistEntry = servers.get(position);
							SettingsActivity.this.selectServer(playlistEntry);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		serverList
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Returning false leaves the long press unconsumed, so default handling
						// still applies.
						return false;
					}

				});

		serverList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Tracks the focused grid item, which changes with D-pad or keyboard focus.
				selectedPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// When the full screen flag clears because the bars
						// were shown, full screen is re-entered after 2 s. enterFullscreen acts
						// only on tablets.
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							new Handler().postDelayed(new Runnable() {
								public void run() {
									SettingsActivity.this.enterFullscreen();
								}
							}, 2000L);
						}
					}
				});
	}

	/**
	 * A static entry point that RedirectResolveTask uses to start the login on the given activity.
	 */
	public static void startLogin(SettingsActivity activity, String url) {
		activity.requestLogin(url);
	}

	/**
	 * On tablets only, this re-hides the system bars through HomeActivity.
	 */
	public void enterFullscreen() {
		if (isTablet) {
			HomeActivity.hideSystemUi(this);
		}
	}

	/**
	 * If the indicator view is missing from the current layout, the failure is only logged.
	 */
	public void hideConnecting() {
		try {
			findViewById(R.id.connecting_indicator_player).setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("SettingsActivity", "onKeyDown: " + keyCode);
		if ((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == AppConfig.menuKeyCode) || (keyCode == AppConfig.optionsKeyCode)) {
		}
		return super.onKeyDown(keyCode, event);
	}

	// Returns the scheme, host and port a 301/302 redirect points to, or "" otherwise
	public String resolveRedirect(String url) {
		URL redirectUrl;
		String newUrl;
		try {
			// A URL without a scheme is given http so that URL can parse it.
			if (!(url.startsWith("http://") || url.startsWith("https://"))) {
				url = "http://" + url;
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
			http.setRequestMethod("GET");
			http.setReadTimeout(5000);
			// A connect timeout of 0 means no limit while connecting. The 5 s read timeout only
			// bounds the wait after the connection is made.
			http.setConnectTimeout(0);
			// Both the instance and the process-wide default stop redirects being followed, so the
			// 301 or 302 reply itself can be read here. The static call also changes the default
			// for later HttpURLConnection instances.
			http.setInstanceFollowRedirects(false);
			HttpURLConnection.setFollowRedirects(false);
			int status = http.getResponseCode();
			// Only 301 and 302 count. Any other status, including 303 or 307, returns "", as does
			// a missing or unparsable Location.
			if (status == HttpURLConnection.HTTP_MOVED_PERM
					|| status == HttpURLConnection.HTTP_MOVED_TEMP) {
				newUrl = http.getHeaderField("Location");
				redirectUrl = new URL(newUrl);
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// The default port is written out explicitly. An http Location with no port gives the http
		// scheme, its host and :80; one with port 8080 keeps :8080.
		if (newUrl.startsWith("http://")) {
			if (redirectUrl.getPort() == -1) {
				return "http://" + redirectUrl.getHost() + ":" + 80;
			}
			return "http://" + redirectUrl.getHost() + ":" + redirectUrl.getPort();
		} else if (redirectUrl.getPort() == -1) {
			return "https://" + redirectUrl.getHost() + ":" + 443;
		} else {
			return "https://" + redirectUrl.getHost() + ":" + redirectUrl.getPort();
		}
	}

	/**
	 * Shows the indicator that hideConnecting removes; both tolerate a layout without it.
	 */
	public void showConnecting() {
		try {
			findViewById(R.id.connecting_indicator_player).setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Redirect resolve async task
	public class RedirectResolveTask extends AsyncTask<String, Void, String> {
		@Override
		public String doInBackground(String... params) {
			String location = null;
			try {
				location = resolveRedirect(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return location;
		}

		@Override
		public void onPostExecute(String result) {
			try {
				// An empty result, or one of the four listed fixed addresses, means no usable
				// redirect. Login then goes to the stored playlistUrl unchanged.
				if (result == "" || result.equalsIgnoreCase("https://www.google.com:443")
						|| result.equalsIgnoreCase("http://www.google.com:80")
						|| result.equalsIgnoreCase("https://www.google.com")
						|| result.equalsIgnoreCase("http://www.google.com")) {
					startLogin(SettingsActivity.this, AppConfig.playlistUrl);
				} else {
					// On a real redirect, playlistUrl and portalPassword both become the redirect
					// base, so later requests go there.
					AppConfig.playlistUrl = result;
					AppConfig.portalPassword = result;
					startLogin(SettingsActivity.this, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				hideConnecting();
			}
		}
	}

}
