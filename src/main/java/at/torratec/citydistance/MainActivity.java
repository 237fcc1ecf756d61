/*
 * Lets the user enter two places, geocodes them on a background thread and shows the driving or
 * air distance between them. Button handlers and text watchers fill the two input fields. Worker
 * threads write shared fields such as result, fromLocation, toLocation and myActualLocationString,
 * then post a numeric code through sendMessageToGuiHandler so that guiHandler updates the screen
 * on the main thread. Typing in either field restarts one shared timer, so an autocomplete search
 * runs only after a pause. The chosen distance mode and units are stored as int preferences and
 * restored in onResume.
 */
package at.torratec.citydistance;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {

	/**
	 * Copied from the fields when Calculate is pressed; calculateDistance reads these from the
	 * worker thread, not the live field text.
	 */
	String fromInput;
	String toInput;
	/**
	 * Written by the worker thread before code 0 is posted; null tells guiHandler the lookup
	 * failed and the result buttons are hidden.
	 */
	String result = "";
	AutoCompleteAdapter autoCompleteAdapter;
	TextView txtResult;
	LinearLayout resultButtons;
	ClearableAutoCompleteTextView ediFrom; 
	ClearableAutoCompleteTextView ediTo;
	RadioButton radDriving;
	RadioButton radAir;
	RadioButton radKM;
	RadioButton radMiles;
	Geocoder geo;	
	Button butViewInGoogleMaps;
	ProgressBar progEdiFrom;
	ProgressBar progEdiTo;
	ProgressDialog getAddressPD;
	ProgressDialog getMyLocationPD;
	/**
	 * One timer shared by both fields, so a keystroke in either field cancels a search still
	 * pending for the other.
	 */
	Timer afterInputTimer;
	TimerTask afterInputTimerTask;
	/**
	 * Delay in milliseconds after the last change before the autocomplete search runs; typing "Wi"
	 * and then "en" within 1250 ms starts only one search, for "Wien".
	 */
	int afterInputTimerTaskWaitTime = 1250;
	/**
	 * Set only by a successful calculateDistance, so after a failed lookup they still hold the
	 * previous pair; the map buttons check them for null.
	 */
	Location fromLocation, toLocation; // For Google Maps and air distance
	Location myActualLoc;
	String myActualLocationString;
	/**
	 * Tells the reverse-geocode thread which field gets the found place: true posts code 9 (from),
	 * false posts code 10 (to).
	 */
	Boolean myLocationFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		geo = new Geocoder(this);
		progEdiFrom = findViewById(R.id.progEdiFrom);
		progEdiTo = findViewById(R.id.progEdiTo);
		
		// Both fields share this one adapter, so suggestions fetched for one field also appear in
		// the other.
		autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, GlobalSettings.autoCompleteLibrary);	

		ediFrom = findViewById(R.id.ediFrom);
		ediFrom.setAdapter(autoCompleteAdapter);
		ediFrom.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke in the from field restarts the delayed search for that field.
				refreshAutocompleteList(true);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});		
		ediTo = findViewById(R.id.ediTo);
		ediTo.setAdapter(autoCompleteAdapter);
		ediTo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				refreshAutocompleteList(false);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});

		txtResult = findViewById(R.id.txtResult);
		resultButtons = findViewById(R.id.linearLayout99);
		Button butCalculate = findViewById(R.id.butCalculate);

		butCalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				fromInput = ediFrom.getText().toString();
				toInput = ediTo.getText().toString();
				// An empty field shows a toast instead of starting a lookup, so calculateDistance
				// always gets two non-empty inputs.
				if (fromInput == null || toInput == null || fromInput.equals("") || toInput.equals("")) {
					Toast.makeText(getBaseContext(), getString(R.string.Main_input_missing_), Toast.LENGTH_SHORT).show();
				} else {
					getDistance();
				}
			}
		});
		
		butViewInGoogleMaps = findViewById(R.id.butViewInGoogleMaps);
		butViewInGoogleMaps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Both locations exist only after a calculation has succeeded once.
				if (fromLocation == null || toLocation == null) {
					Toast.makeText(getBaseContext(), getString(R.string.Main_from_to_address_wasn_t_retrieved_correctly), Toast.LENGTH_SHORT).show();
				} else {
					launchGoogleMaps(fromLocation, toLocation);
				}
			}
		});
		Button butViewAirLine = findViewById(R.id.butViewAirLine);
		butViewAirLine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (fromLocation == null || toLocation == null) {
					Toast.makeText(getBaseContext(), getString(R.string.Main_from_to_address_wasn_t_retrieved_correctly), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MainActivity.this.getApplicationContext(), AirLineMapActivity.class);
					// Location is Parcelable, so both points travel to the map screen as extras
					// under "from" and "to".
					intent.putExtra("from", fromLocation);
					intent.putExtra("to", toLocation);
					startActivity(intent);
				}
			}
		});
		
		RadioGroup distance = findViewById(R.id.radDistance);
		// Stores 0 for driving and 1 for air under "distance"; onResume reads this value back to
		// check the matching button.
		distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radDriving.isChecked()) {
					GlobalSettings.setIntPref("distance", 0, getBaseContext());
				}
				if (radAir.isChecked()) {
					GlobalSettings.setIntPref("distance", 1, getBaseContext());
				}
			}
			
		});

		RadioGroup units = findViewById(R.id.radUnits);
		// Stores 0 for kilometres and 1 for miles under "units", read back in onResume.
		units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (radKM.isChecked()) {
					GlobalSettings.setIntPref("units", 0, getBaseContext());
				}
				if (radMiles.isChecked()) {
					GlobalSettings.setIntPref("units", 1, getBaseContext());
				}
			}
			
		});

		radDriving = findViewById(R.id.radDriving);
		radAir = findViewById(R.id.radAir);

		radKM = findViewById(R.id.radKM);
		radMiles = findViewById(R.id.radMiles);

		ImageButton butFromLoc = findViewById(R.id.butGetLocationFrom);
		butFromLoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getMyLocation(true);			
			}
		});
		
		ImageButton butToLoc = findViewById(R.id.butGetLocationTo);
		butToLoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getMyLocation(false);
			}
		});

		ImageButton butHomeFrom = findViewById(R.id.butGetHomeFrom);
		butHomeFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getMyHomeLocation(true);
			}
		});

		ImageButton butHomeTo = findViewById(R.id.butGetHomeTo);
		butHomeTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getMyHomeLocation(false);
			}
		});
		
		// Shows the changelog dialog on each launch until the user has confirmed it once.
		NewsInformer.inform(this, "City Distance");	
		AppRater.app_launched(this, "City Distance");

		setupAds();
	}
	
	/**
	 * Shows a non-cancelable dialog that only the guiHandler (codes 9, 10, 11) or a failed start
	 * dismisses. A fix where latitude or longitude is exactly 0 counts as failed (code 11).
	 */
	public void getMyLocation(Boolean from) {
		// Kept in a field because the callback and the reverse-geocode thread run later and need
		// it to pick code 9 or 10.
		myLocationFrom = from;

		getMyLocationPD = new ProgressDialog(this);
		getMyLocationPD.setMessage(getString(R.string.Main_please_wait_));
		getMyLocationPD.setTitle(getString(R.string.Main_getting_location_));
		getMyLocationPD.setCancelable(false);
		getMyLocationPD.show();
		
    	// A null fix, or one with a zero coordinate, posts code 11 at once; otherwise reverse
    	// geocoding runs on a new thread, since Geocoder lookups block.
    	MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
            	if (location != null) {
            		// A latitude or longitude of exactly 0 is treated as an invalid fix
            		if (Double.compare(location.getLatitude(), 0.0) != 0 && Double.compare(location.getLongitude(), 0.0) != 0) {
                		myActualLoc = location;
    					Thread reverseGeoThread = new Thread(){
    				        public void run() {
    		            		List<Address> result = null;
    					    		try {
    									// Asks for at most one address; an IOException leaves
    									// result null, which ends in code 11.
    									result = geo.getFromLocation(myActualLoc.getLatitude(), myActualLoc.getLongitude(), 1);
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    					    	if (result != null && result.size() > 0) {
    					    		Address address = result.get(0);     		
									// Only the first address line is used, when there is one
									// (getMaxAddressLineIndex is -1 without lines); a null
									// locality is left out.
									myActualLocationString = String.format(address.getLocality() != null ? "%s, %s" : "%s",
					                    address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
					                    address.getLocality());
					                	if (myLocationFrom) {
					                		sendMessageToGuiHandler(9);					                		
					                	} else {
					                		sendMessageToGuiHandler(10);
					                	}
								} else {
									sendMessageToGuiHandler(11);
								}
            		        }
    				    };
						reverseGeoThread.start();
            		} else {
            			sendMessageToGuiHandler(11);
            		}
            	} else {
					sendMessageToGuiHandler(11);
            	}
            }
        };
        MyLocation myLocation = new MyLocation();

        // A false return is taken to mean GPS and network providers are disabled: the dialog is
        // closed here and a long toast explains why.
        boolean searchForLocation = myLocation.getLocation(getBaseContext(), locationResult);
        if (!searchForLocation) {
	        getMyLocationPD.dismiss();		        
			Toast.makeText(getBaseContext(), getString(R.string.Main_getting_location_by_gps_network_provider_is_disabled), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	protected void onResume() {
		// Default 0 for both, so a first run selects driving and kilometres. setChecked also fires
		// the group listeners, which store the same values again.
		int distanceMode = GlobalSettings.getIntPref("distance", 0, getBaseContext());
		int unitsMode = GlobalSettings.getIntPref("units", 0, getBaseContext());		

		if (distanceMode == 0) {
			radDriving.setChecked(true);
		} else {
			radAir.setChecked(true);
		}
		if (unitsMode == 0) {
			radKM.setChecked(true);
		} else {			
			radMiles.setChecked(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Else the timer's thread outlives the screen.
		if (afterInputTimer != null) {
			afterInputTimer.cancel();
		}
		super.onDestroy();
	}

	public void getDistance() {
		// hide keyboard and show progressbar
		hideSoftKeyBoard();
		// Request focus, as otherwise after calculating distance, the autoCompleteTextfield gets focus which is not wanted
		txtResult.setFocusableInTouchMode(true);
		txtResult.requestFocus();
		
		// Non-cancelable, so it stays until guiHandler handles code 0 from the worker thread.
		getAddressPD = new ProgressDialog(this);
		getAddressPD.setMessage(getString(R.string.Main_please_wait_));
		getAddressPD.setTitle(getString(R.string.Main_retrieving_distance_));
		getAddressPD.setCancelable(false);
		getAddressPD.show();
		
		Thread getAddressThread = new Thread(){
	        public void run() {
				// Each mode comes from the position of the checked button in its group: index 0
				// means driving or km, any other index means air or miles. With nothing checked
				// the id is -1, the lookup gives null, indexOfChild returns -1, and air or miles
				// is used.
				RadioGroup radDistanceGroup = findViewById(R.id.radDistance);
				int radioButtonID = radDistanceGroup.getCheckedRadioButtonId();
				RadioButton distanceButton = findViewById(radioButtonID);
				int index = radDistanceGroup.indexOfChild(distanceButton);
				Boolean driving = false;
				if (index == 0) {
					driving = true;
				}
				RadioGroup radUnitsGroup = findViewById(R.id.radUnits);
				radioButtonID = radUnitsGroup.getCheckedRadioButtonId();
				RadioButton unitButton = findViewById(radioButtonID);
				index = radUnitsGroup.indexOfChild(unitButton);
				Boolean inKM = false;
				if (index == 0) {
					inKM = true;
				}
        		// The result is stored before code 0 is posted, so the handler reads the finished
        		// value.
        		result = calculateDistance(driving, inKM);
				sendMessageToGuiHandler(0);
	        }
		};
		getAddressThread.start();		
	}
	
	/**
	 * Resolves each input to its first geocoder match. If either platform lookup throws or finds
	 * nothing, both are looked up again through the web API. Returns null when either side still
	 * has no match, and then leaves fromLocation and toLocation unchanged; otherwise it returns
	 * the driving text from the API or a formatted air distance.
	 */
	public String calculateDistance(Boolean getDrivingDistance, Boolean inKM) {
		String result = null;
		
        List<Address> fromAddresses = null;
        List<Address> toAddresses = null;
		try {
			fromAddresses = geo.getFromLocationName(fromInput, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			toAddresses = geo.getFromLocationName(toInput, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Second try, get coordinates from web api
		if (fromAddresses == null || toAddresses == null || fromAddresses.size() == 0 || toAddresses.size() == 0) {
			// Both inputs are redone even if one platform lookup worked, so from and to always
			// come from the same source.
			fromAddresses = GlobalSettings.getLatLonFromWebApi(fromInput);
			toAddresses = GlobalSettings.getLatLonFromWebApi(toInput);
		}

		if (fromAddresses != null && toAddresses != null && fromAddresses.size() > 0 && toAddresses.size() > 0) {
			// For Google Maps and air distance
			fromLocation = new Location("from"); // provider name is unecessary
			fromLocation.setLatitude(fromAddresses.get(0).getLatitude());
			fromLocation.setLongitude(fromAddresses.get(0).getLongitude());
			toLocation = new Location("to"); // provider name is unecessary
			toLocation.setLatitude(toAddresses.get(0).getLatitude());
			toLocation.setLongitude(toAddresses.get(0).getLongitude());
			
			if (getDrivingDistance) {
				result = GlobalSettings.getDrivingDistanceAndTimeFromApi(fromLocation, toLocation, inKM);
			} else {
				// Get the air distance between two points
				float distance = fromLocation.distanceTo(toLocation);
				// "#.0" keeps one decimal and drops a leading zero: 12345 m gives "12.3 km", and
				// 500 m gives ".5 km".
				DecimalFormat df = new DecimalFormat("#.0");
				if (inKM) {
					result = df.format(distance/1000) + " km";
				} else {
					// Converts metres to miles: 10000 m times 0.00062137119 is about 6.2, shown as
					// "6.2 mi".
					result = df.format(distance*0.00062137119) + " mi";
				}
				// Point used as decimal dot (internationalization)
				result = result.replace(",", ".");
			}
		}
		
		return result;
	}

	
	public void launchGoogleMaps(Location from, Location to) {
			// The package is checked first; the intent names the Maps activity, so the saddr/daddr
			// link with both coordinate pairs opens there and not in another app.
			if (isAppInstalled("com.google.android.apps.maps")) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?saddr="+from.getLatitude()+","+from.getLongitude()+"&daddr="+to.getLatitude()+","+to.getLongitude()));
				intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
				startActivity(intent);
			} else {
				Toast.makeText(getBaseContext(), getString(R.string.Main_seems_that_google_maps_isn_t_installed), Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Runs on the main thread and branches on msg.what: 0 means the distance lookup finished, 9
	 * and 10 put the found place into the from or to field, and 11 means the location lookup
	 * failed. Each of 9, 10 and 11 closes the location dialog.
	 */
	private final Handler guiHandler = new Handler()
    {     
        public void handleMessage(Message msg)
        {	   
        	if (msg.what == 0) {
        		getAddressPD.dismiss();
        		if (result == null) {
        			Toast.makeText(getBaseContext(), getString(R.string.Main_distance_couldn_t_be_retrieved), Toast.LENGTH_LONG).show();
        			resultButtons.setVisibility(View.GONE);
        		} else { 
	        		txtResult.setText(result);
	        		resultButtons.setVisibility(View.VISIBLE);
        		}
        		// Every finished calculation, failed or not, is counted under "getDistanceCounter"
        		// for the interstitial manager.
        		InterstitialManager.requestInterstitialAdByCounter(MainActivity.this, MainActivity.this, "getDistanceCounter", 8);
        	}	        
        	if (msg.what == 9) {
				getMyLocationPD.dismiss();
				ediFrom.requestFocus();
				ediFrom.setText(myActualLocationString);
				// Puts the cursor at the end of the inserted text; setText also triggers the text
				// watcher, so an autocomplete search for this text gets scheduled.
				ediFrom.setSelection(myActualLocationString.length());
        	}
        	if (msg.what == 10) {
				getMyLocationPD.dismiss();
				ediTo.requestFocus();
				ediTo.setText(myActualLocationString);
				ediTo.setSelection(myActualLocationString.length());
        	}
        	if (msg.what == 11) {
				getMyLocationPD.dismiss();
				Toast.makeText(getBaseContext(), getString(R.string.Main_location_couldn_t_be_retrieved), Toast.LENGTH_LONG).show();
        	}
        }
    };    

	public void sendMessageToGuiHandler(int msgValue) {
		Message msg = new Message();
		msg.what = msgValue;
		guiHandler.sendMessage(msg);
	}

	/**
	 * Returns true only when the package manager knows the name; NameNotFoundException is the
	 * not-installed case.
	 */
	public boolean isAppInstalled(String uri) {
		PackageManager pm = getApplicationContext().getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}
	
	/**
	 * Chooses the field and spinner for the side given. Any change cancels the pending search, and
	 * non-empty text schedules a new one on a fresh Timer, because a cancelled java.util.Timer
	 * cannot schedule again. Emptied text only cancels.
	 */
	public void refreshAutocompleteList(Boolean fromOrTo) {
		
		
		final AutoCompleteTextView view;
		final ProgressBar prog;
		
		if (fromOrTo) {
			view=ediFrom; 
			prog=progEdiFrom;
		} else {
			view=ediTo; 
			prog=progEdiTo;
		}
		String searchString = view.getText().toString();
		
		if (searchString.length()==0) {
			if (afterInputTimer != null) {				
				afterInputTimer.cancel();
			}
		} else {
			if (afterInputTimer != null) {				
				afterInputTimer.cancel();
			}
			afterInputTimer = new Timer("afterInputTimerTask");
			afterInputTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Reads the text again when the task fires, so the search uses what the field
					// holds at that moment.
					GlobalSettings.doAutoCompleteSearch(MainActivity.this, view, autoCompleteAdapter, prog, geo, view.getText().toString());
				}
			};
			afterInputTimer.schedule(afterInputTimerTask, afterInputTimerTaskWaitTime);	
		}	
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);	
		return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items also return true, which marks them as handled without doing anything.
        if (item.getItemId() == R.id.setHomeLocation) {
        	Intent intent = new Intent(getApplicationContext(), SetHomeLocation.class);
			startActivity(intent);
        }     
		return true;
    }	
    
    public void hideSoftKeyBoard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view has focus; then there is no keyboard to hide.
		if (getCurrentFocus() != null) {
			mgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
    }
    
    public void getMyHomeLocation(Boolean from) {
    	// With no saved home location, the fallback string (a prompt to set one via the menu) is
    	// what goes into the field.
    	String homeLocation = GlobalSettings.getStringPref("homelocation", getString(R.string.Main_n_a_set_your_home_location_via_menu_first_), this);
    	if (from) {
			ediFrom.setText(homeLocation);
    	} else {
    		ediTo.setText(homeLocation);
    	}
		// Each use of the home buttons is counted under "getHomeLocation".
		InterstitialManager.requestInterstitialAdByCounter(MainActivity.this, MainActivity.this, "getHomeLocation", 13);
    }

	private void setupAds() {
		final AdView adView = this.findViewById(R.id.adView);

		// The ad view becomes visible only after an ad has loaded.
		AdListener listener = new AdListener() {
	        @Override
	        public void onAdLoaded() {
	    		adView.setVisibility(View.VISIBLE);
	            super.onAdLoaded();
	        }
		};
		adView.setAdListener(listener);

		// The emulator and the listed device ids get test ads instead of live ones.
		AdRequest adRequest = new AdRequest.Builder()		
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("6C9F43D03CB05ADFC71E74A094BCACBC")
			.addTestDevice("616BA4809FE298015C444B282998D7CD")
			.addTestDevice("83825E35C7C50ABBC4706E120B576715")
			.build();			
		adView.loadAd(adRequest);
		
		// Each creation of this screen is counted under "appOpenings".
		InterstitialManager.requestInterstitialAdByCounter(this, this, "appOpenings", 3);

	}
}
