/*
 * Builds the settings screen from the preferences XML resource, attaches view or email intents to
 * the link-style entries, and keeps list and text entries showing their current values as
 * summaries. After setup it registers itself as a shared-preferences listener. A change to the
 * language list key posts message 100 to the handler given to the constructor; any other change
 * refreshes that entry's summary. Exceptions during setup and change handling are caught and
 * discarded, so a failure part-way through onCreate silently skips every later step.
 */
package eu.valriza.health.enumbers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.LanguageHelper;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
	Preference descriptionPref, wwwPref, emailPref;
	Preference ratePref, morePref, privacyPolicyPref;
	private SharedPreferences sharedPrefs;

	private Intent launchIntent;
	private boolean autoSummary = true;
	/**
	 * Receives the reload message. Only the one-argument constructor sets it; after the
	 * no-argument constructor it stays null, and notifyReload then throws, which requestReload
	 * catches.
	 */
	private Handler handler;
	private boolean reloadRequested = false;
    /**
     * Set on the first language change and never cleared, so each fragment instance posts at most
     * one reload.
     */
    private boolean reloadScheduled = false;
    AppPreferences settings = null;
    ListPreference listPreference;
	
	public SettingsFragment()
	{
	}
	
	@SuppressLint("ValidFragment")
	public SettingsFragment(Handler handler)
	{
		this.handler = handler;
		
	}
	
	/**
	 * Any exception from notifyReload, such as a null handler, is caught and dropped here, so the
	 * caller never sees a failed reload request.
	 */
	private void requestReload()
	{
		try {
			reloadRequested = true;
			notifyReload();
		} catch (Exception e) {
		}
	}

	/**
	 * Recurses through categories at any depth and sends each leaf to updateSummary by its key, so
	 * nested entries also get summaries.
	 */
	private void updateSummaries(SharedPreferences sharedPreferences, Preference p) 
	{
		if (p instanceof PreferenceCategory) 
		{
			PreferenceCategory cat = (PreferenceCategory) p;
		    for (int i = 0; i < cat.getPreferenceCount(); i++) 
		    {
		      updateSummaries(sharedPrefs, cat.getPreference(i));
		    }
		  } else {
			  updateSummary(sharedPrefs, p.getKey());
		  }
	}

	/**
	 * Finds the entry again by key and sets a summary only for list entries (the label of the
	 * selected entry, not its stored value) and text entries (the typed text). Any other type, or
	 * a key with no entry, leaves the summary unchanged.
	 */
	private void updateSummary(SharedPreferences sharedPreferences, String key) 
	{
		Preference p = findPreference(key);
		
		if (p instanceof ListPreference) 
		{
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
		
		if (p instanceof EditTextPreference) 
		{
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}
	}
	
	/**
	 * Only the 100 code carries meaning; both arguments are zero, and the receiving handler
	 * decides what to do.
	 */
	private void notifyReload()
	{
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.arg1 = 0;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}
    
    /**
     * With no stored language the first entry value is selected. This needs listPreference to be
     * non-null with at least one entry value; otherwise the exception aborts the rest of onCreate.
     */
    private void initListPreference()
    {
    	listPreference.setValue(sharedPrefs.getString(AppPreferences.languageList, listPreference.getEntryValues()[0].toString()));
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try {
			
			LanguageHelper.chooseLanguage(getActivity(), "MyPreferences onCreate");
			launchIntent = getActivity().getIntent();

			addPreferencesFromResource(R.xml.preferences);
			
			// Recupera i settings
			settings = new AppPreferences(getActivity());

			sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

			// Provide custom implementation of list preferences
			listPreference = (ListPreference) findPreference(AppPreferences.languageList);
			// Accepting every value means each selection is always saved, which in turn fires
			// onSharedPreferenceChanged.
			listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
	        {
	            public boolean onPreferenceChange(Preference preference, Object newValue) 
	            {
	            	return true;
	            }
	        });
			
			
			// Set description
			descriptionPref = getPreferenceManager().findPreference("pref_o_ps_description");
			if (descriptionPref != null) {
			    // Returning true consumes the click, so tapping the description does nothing.
			    descriptionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			        public boolean onPreferenceClick(Preference p) {
			        	return true;
			        }
			    });
			}
			
			// Set WWW 
			wwwPref = getPreferenceManager().findPreference("pref_o_ps_www");
			if (wwwPref != null) 
			{
				Intent intent = AppUtils.buildViewIntent(getActivity(), getResources().getString(R.string.tf_www_company_full));
				// The intent is attached only when the builder returns one; otherwise the entry
				// has no action.
				if (intent != null)
					wwwPref.setIntent(intent);
			}
			
			// Set EMAIL 
			emailPref = getPreferenceManager().findPreference("pref_o_ps_email");
			if (emailPref != null) 
			{
				Intent intent = AppUtils.buildEmailIntent(getActivity(), getResources().getString(R.string.tf_email), AppUtils.getPackageNameVariant(getActivity(), false), "");
				if (intent != null)
					emailPref.setIntent(intent);
			}
			
			// Set RATE 
			ratePref = getPreferenceManager().findPreference("pref_o_ps_rate");
			if (ratePref != null) 
			{
				Intent intent = AppUtils.buildViewIntent(getActivity(), getResources().getString(R.string.tf_www_market) + AppUtils.getPackageNameVariant(getActivity(), false));
				// Falls back to the tf_www_play_google_com string plus the same package name when
				// the tf_www_market intent cannot be built.
				if (intent == null)
					intent = AppUtils.buildViewIntent(getActivity(), getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), false));
					
				if (intent != null)
					ratePref.setIntent(intent);
			}
			
			// Set MORE
			morePref = getPreferenceManager().findPreference("pref_o_ps_more");
			if (morePref != null) 
			{
				Intent intent = AppUtils.buildViewIntent(getActivity(), getResources().getString(R.string.tf_www_cygnus_software));
				if (intent != null)
					morePref.setIntent(intent);
			}

			// Set privacy policy
			privacyPolicyPref = getPreferenceManager().findPreference("pref_o_ps_privacy_policy");
			if (privacyPolicyPref != null) 
			{
				Intent intent = AppUtils.buildViewIntent(getActivity(), getResources().getString(R.string.tf_www_privacy_policy));
				if (intent != null)
					privacyPolicyPref.setIntent(intent);
			}
			
			
			initListPreference();
	
			// Walks the top-level entries once so that every summary is filled before the screen
			// is first shown.
			for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) 
			{
				Preference p = getPreferenceScreen().getPreference(i);
				updateSummaries(sharedPrefs, p);
			}
			
			// Registration comes last, so an exception in any earlier step leaves the screen
			// without live summary updates or reloads.
			getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
	{
		try 
		{
			Preference p = findPreference(key);
			// Keys that have no entry on this screen are ignored.
			if (p == null)
				return;

			// controlla il cambio di lingua
			if (key.equals(AppPreferences.languageList) && (reloadScheduled == false))
			{
				reloadScheduled = true;
				requestReload();
			}
			else {
			
				updateSummary(sharedPreferences, key);
			}
		
		} catch (Exception e) {
			
		}
	}
}
