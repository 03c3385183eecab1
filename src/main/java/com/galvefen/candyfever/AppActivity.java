/*
 * Runs the game's Cocos2d-x activity and adds banner and interstitial ads, sharing, rating, an
 * exit page and remote reminder setup around it. The static entry points act on the static
 * activity reference that onCreate sets, so they work only after onCreate has run. On start, when
 * a network is active, AdsDataTask fetches the ad data and stores it. On the first successful
 * fetch of an install it chains DefaultConfigTask, which stores the reminder config, parses it
 * and, if it is enabled, schedules the first reminder one hour out. The banner follows the
 * activity's pause, resume and destroy calls.
 */
package com.galvefen.candyfever;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.support.exitpage.ExitActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
	/**
	 * Created and added in onCreate; the lifecycle methods null-check it before use.
	 */
	AdView bannerAd;
	public FrameLayout.LayoutParams bannerLayoutParams;
	/**
	 * Replaced by a new instance on every load, so a listener set on an older instance does not
	 * carry over; onCreate loads it once before any show can read it.
	 */
	public static InterstitialAd interstitialAd;
	private FrameLayout contentLayout = null;
	ConfigStore configStore;
    AdsDataStore adsDataStore;
	/**
	 * Set in onCreate before loadInterstitialAd runs; every static method here dereferences it.
	 */
	static AppActivity activity;

    private static int sessionCounter = 0;

	/**
	 * Builds a fresh interstitial each time instead of reloading the old one, using the
	 * interstitial_ads string resource as ad unit id; showInterstitialAd attaches the listener
	 * only at show time.
	 */
	public static void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ads));
        AdRequest interstitialRequest=new AdRequest.Builder().build();
		interstitialAd.loadAd(interstitialRequest);	
		
	}

	/**
	 * The check and the show both run on the UI thread. The listener's onAdClosed() override calls
	 * loadInterstitialAd, so the next call works with a new instance; an ad that is not loaded
	 * is requested again.
	 */
	public static void showInterstitialAd(JSONObject params) {
		activity.runOnUiThread(new Runnable() {
	        public void run() {
				// When this check fails, nothing is shown and a new load is requested.
				if (interstitialAd.isLoaded()) {
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							super.onAdClosed();
							loadInterstitialAd();
						}
					});
					interstitialAd.show();
				} else {
					loadInterstitialAd();
				}
	        }
	    });
		
	}

	/**
	 * Request code 19999 is the value onActivityResult matches to read the exit page's answer.
	 */
	public static void startExitActivity() {
		Intent intent = new Intent(activity, ExitActivity.class);
		activity.startActivityForResult(intent, 19999);

	}

	public static void shareApp(JSONObject params) {

		Intent share = new Intent(Intent.ACTION_SEND);

		share.setType("text/plain");
		// The store link is built from this app's own package name, so it always points at the
		// running build.
		String msg = "Enjoy the best match 3 casual game! :)\n" + "https://play.google.com/store/apps/details?id="+activity.getPackageName();

		share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
		share.putExtra(Intent.EXTRA_TEXT, msg);

		activity.startActivity(Intent.createChooser(share, "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

	}

	public static void rateApp(JSONObject params) {
		final String appPackageName = activity.getPackageName();
		// The market: scheme opens the store app; where no activity handles it,
		// ActivityNotFoundException falls back to the web details page for the same package.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		}
	}

	public static void openExitPage(JSONObject params) {
		startExitActivity();
	}

	/**
	 * Only request 19999 is handled: result 29999 finishes this activity, 39999 opens the store
	 * page (market: first, https on ActivityNotFoundException), and any other result, including a
	 * cancel, leaves the game running.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 19999) {

			if (resultCode == 29999) {
				finish();
			} else if (resultCode == 39999) {
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);

				}
			}

		}
	}
	
	/**
	 * The empty body swallows the back key, because the superclass handling is never called.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
	     * Important for cocos and calling methods from native.
	     */
	    AndroidNDKHelper.SetNDKReciever(this);
        // Answers and Crashlytics are started before the rest of setup, so events and crashes from
        // later steps can be recorded.
        Fabric.with(this, new Answers(), new Crashlytics());
		// Both stores must exist before AdsDataTask starts, because its onPostExecute and
		// DefaultConfigTask's onPostExecute write into them.
		adsDataStore=new AdsDataStore(AppActivity.this);
        configStore=new ConfigStore(AppActivity.this);
        // Without an active network no fetch is made this launch, so fresh ad data and the
        // first-run config fetch wait for a later start.
        if(isNetworkAvailable()){
            new AdsDataTask().execute(AppConstants.serverBaseUrl + "getadsdata.php");
        }
		// Assigned before loadInterstitialAd, which builds the ad from this reference.
		activity = AppActivity.this;
		loadInterstitialAd();

        // The rating prompt is configured and monitor() is called before
        // showRateDialogIfMeetsConditions, which checks the launch count of 3 and the other
        // conditions set here.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(4).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int i) {
                Log.d(AppActivity.class.getName(), Integer.toString(i));
            }
        }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);

        // The banner is centered at the bottom and added with addContentView, so it sits over the
        // game view rather than replacing it.
        bannerLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
        bannerAd =new AdView(this);
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        bannerAd.setAdUnitId(getString(R.string.banner_ads));
		AdRequest bannerRequest=new AdRequest.Builder().build();
		bannerAd.loadAd(bannerRequest);
        addContentView(bannerAd, bannerLayoutParams);

	}

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }
	
	/**
	 * Fetches the ad data on a background thread and hands it to onPostExecute on the UI thread;
	 * any exception is printed and yields null.
	 */
	private class AdsDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... uri) {
			HttpURLConnection con = null;
			BufferedReader reader = null;

			try {
				URL url = new URL(uri[0]);
				Log.w("msg", "" + url);
				con = (HttpURLConnection) url.openConnection();
				con.connect();

				// An HTTP error status makes getInputStream throw IOException, so the task returns
				// null instead of an error body.
				InputStream stream = con.getInputStream();
				reader = new BufferedReader(new InputStreamReader(stream));

				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {

					// Each line is given back its line break, so the result is the body with every
					// line ending in a newline.
					buffer.append(line + "\n");
					Log.d("Response: ", "> " + line);

				}

				return buffer.toString();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
                adsDataStore.saveData(result);
				Log.w("msg", "" + result);

				SharedPreferences prefs = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE);
				// isFrist defaults to 1 on a fresh install; it is set to 0 before
				// DefaultConfigTask starts, so the config is requested at most once while the
				// preference is kept, whatever that request returns.
				int isFrist = prefs.getInt("isFrist", 1);
                Log.w("msg", "Post Execute");
				if (isFrist == 1) {
					SharedPreferences.Editor settings = getSharedPreferences(AppConstants.PREFS_NAME, MODE_PRIVATE).edit();
					//set "isFirst" value to false in SharedPreferences
					settings.putInt("isFrist", 0);

					settings.apply();
					new DefaultConfigTask().execute(AppConstants.serverBaseUrl + "defaultconfiguration.php");

				}
			}

		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
    /**
     * Reads the body the same way as AdsDataTask, line by line with newlines re-added, and returns
     * null on any exception.
     */
    private class DefaultConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... uri) {
            HttpURLConnection con = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(uri[0]);
                Log.w("msg", "" + url);
                con = (HttpURLConnection) url.openConnection();
                con.connect();

                InputStream stream = con.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {

                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);

                }

                return buffer.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // parseRemoteConfig turns a null or malformed result into the default config (enabled,
            // one per day, hours 9, 13 and 20), so reminders are scheduled in that case as well.
            configStore.saveData(result);
            Log.w("msg", "" + result);
            ReminderConfig scheduleConfig = parseRemoteConfig(result);
            if (scheduleConfig.isEnabled()) {
                scheduleReminders();

            }

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Adds one hour to the local time and passes only year, month, day and hour, so minutes are
     * dropped; e.g. 23:30 becomes hour 0 of the next day. MONTH is passed 0-based as Calendar
     * returns it. The alarm is stored before applySchedule runs.
     */
    public void scheduleReminders(){
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        //first reminder one hour from now
        cal.add(Calendar.HOUR_OF_DAY, 1);
        ReminderScheduler.scheduleAlarm(AppActivity.this,cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),AppConstants.defaultRequestCode);
        ReminderScheduler.applySchedule(AppActivity.this);
    }

    /**
     * Enabled only when the value's text is exactly true, so a JSON boolean true and the string
     * "true" both qualify. total_in_day must parse as an int, and each time_rollout element is
     * kept as text. A missing key, a bad number or a null argument falls back to defaultConfig.
     */
    public ReminderConfig parseRemoteConfig(String json) {
        ArrayList<String> arrayList = new ArrayList<String>();
        boolean isEnabled = false;
        int totalPerDay = 0;
        JSONArray timeRolloutArray;
        ReminderConfig returnVal;
        try {
            JSONObject scheduleObj = new JSONObject(json);
            isEnabled = String.valueOf(scheduleObj.get("is_service_enabled").toString()).matches("true");
            totalPerDay = Integer.parseInt(scheduleObj.get("total_in_day").toString());
            timeRolloutArray = new JSONArray(scheduleObj.get("time_rollout").toString());
            for (int i = 0; i < timeRolloutArray.length(); i++) {
                arrayList.add("" + timeRolloutArray.get(i).toString());
            }
            returnVal = new ReminderConfig(isEnabled, totalPerDay, arrayList);
        } catch (JSONException e) {
            returnVal = defaultConfig();

        } catch (Exception e) {
            returnVal = defaultConfig();
        }
        return returnVal;
    }

    /**
     * Same values as ReminderReceiver.defaultSchedule: enabled, one reminder a day, slots at hours
     * 9, 13 and 20.
     */
    public ReminderConfig defaultConfig() {
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("9");
        arrayList.add("13");
        arrayList.add("20");
        return new ReminderConfig(true, 1, arrayList);
    }

    /**
     * Returns true whenever an active network is reported; isConnected is not checked and the
     * server is not contacted.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;

    }


}
