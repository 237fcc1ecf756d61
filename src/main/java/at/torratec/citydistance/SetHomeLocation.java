/*
 * Activity where the user enters a home location, gets place suggestions while typing, and stores
 * the value as a string preference. onCreate wires the views, loads the stored value and attaches
 * a text listener; every text change goes through getAutocomplete, which debounces with a Timer
 * before handing the current text, the Geocoder and the adapter to
 * GlobalSettings.doAutoCompleteSearch. The save button writes the preference, shows a toast and
 * then asks InterstitialManager for an ad, while setupAds loads the banner.
 */
package at.torratec.citydistance;

import android.app.Activity;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class SetHomeLocation extends Activity
{

	AutoCompleteTextView ediHomeLocation;
	ProgressBar progHomeLocation;
	
	Timer afterInputTimer;
	TimerTask afterInputTimerTask;
	/**
	 * Debounce delay in milliseconds before a suggestion search starts.
	 */
	int afterInputTimerTaskWaitTime = 1000;
	Geocoder geo;

    AutoCompleteAdapter autoCompleteAdapter; 
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sethomelocation);
		
		setTitle(getTitle() + getString(R.string.NewsInformer__set_home_location));
		
		geo = new Geocoder(this);
					
		// get references to the views
		progHomeLocation = this.findViewById(R.id.progEdiHomeLocation);

		// The adapter's data comes from GlobalSettings.autoCompleteLibrary, and the same adapter
		// is later passed to the search so results can feed the dropdown.
		autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, GlobalSettings.autoCompleteLibrary);			 
		ediHomeLocation = findViewById(R.id.ediHomeLocation);		
		ediHomeLocation.setAdapter(autoCompleteAdapter);
		
		ediHomeLocation.addTextChangedListener(new TextWatcher() {
			
			public void afterTextChanged(Editable s) {
			// nothing to do here
		}

		public void beforeTextChanged(CharSequence s, int start, int count,int after) 
		{	
			// nothing to do here
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) 
		{
			getAutocomplete();
		}
		});
		
		
		String homeLocation = GlobalSettings.getStringPref("homelocation", "", getBaseContext());
		
		// The watcher is already attached here, so filling in the stored value also schedules a
		// suggestion search for it.
		ediHomeLocation.setText(homeLocation);
		
		Button saveHomeLocation = this.findViewById(R.id.butSaveHomeLocation);		
						
		saveHomeLocation.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) 
			{			
				String newHomeLocation = ediHomeLocation.getText().toString();
				
				// Empty input is not stored; the user sees a message instead and the previous
				// preference stays.
				if (newHomeLocation != null && newHomeLocation.length() > 0 )
				{
					GlobalSettings.setStringPref("homelocation", newHomeLocation, getBaseContext());
					Toast.makeText(getBaseContext(), "'"+ newHomeLocation + getString(R.string.NewsInformer_successfully_stored), 
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getBaseContext(), getString(R.string.NewsInformer_location_field_is_empty), 
							Toast.LENGTH_SHORT).show();
				}
				
				
				// Reached on both branches, so the interstitial request happens whether or not
				// anything was saved.
				InterstitialManager.requestInterstitialAdByCounter(SetHomeLocation.this, SetHomeLocation.this, "setHomeLocation", 1);
				
			}
		});
		
		setupAds();
	}

	
	public void getAutocomplete()
	{
		 
		// Clearing the field cancels any pending search and schedules none.
		if (ediHomeLocation.getText().toString().length() == 0)
		{	
			if (afterInputTimer != null)
				afterInputTimer.cancel();
			return;
		}
				
		if (afterInputTimer != null)
		{
			afterInputTimer.cancel();
		}

		// A fresh Timer is needed because a cancelled java.util.Timer cannot schedule new tasks;
		// typing "Wien" quickly restarts the delay four times and only one search runs, 1000 ms
		// after the last key.
		afterInputTimer = new Timer("afterInputTimerTask");

		afterInputTimerTask = new TimerTask() {

			@Override
			public void run() {	
				
				// Runs on the timer's thread and reads the field's text at that moment, not at
				// scheduling time.
				GlobalSettings.doAutoCompleteSearch(SetHomeLocation.this, ediHomeLocation, autoCompleteAdapter, progHomeLocation, geo, ediHomeLocation.getText().toString());
			}	
		};

		afterInputTimer.schedule(afterInputTimerTask, afterInputTimerTaskWaitTime);
	}
	
	@Override
	protected void onDestroy()
	{
		// Else the timer's thread outlives the screen.
		if (afterInputTimer != null)
			afterInputTimer.cancel();
		super.onDestroy();
	}

	private void setupAds()
	{
		final AdView adView = this.findViewById(R.id.adView);
        
        AdListener adListener = new AdListener()
        {
        	
            @Override
            public void onAdLoaded()
            {
            	// The banner is made visible only once an ad has actually loaded.
            	adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        };

        
        adView.setAdListener(adListener);
		// Requests from the emulator and the listed device IDs are marked as test-ad requests.
		AdRequest adRequest = new AdRequest.Builder()

		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		
		// test devices:
		.addTestDevice("6C9F43D03CB05ADFC71E74A094BCACBC")
		.addTestDevice("616BA4809FE298015C444B282998D7CD")
		.addTestDevice("83825E35C7C50ABBC4706E120B576715")
		
		.build();
		
		adView.loadAd(adRequest);
	      
	}
	
}
