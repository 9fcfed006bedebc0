/*
 * Builds the info screen: a text block of app, package, build and device details plus a stored
 * record, then the description lines, and five clickable rows for version check, rating, website,
 * more apps and email. onCreateView inflates the layout and calls populateInfo, which does
 * everything in one pass. An exception anywhere in that pass stops it, possibly before the click
 * listeners are attached.
 */
package eu.valriza.health.enumbers;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.RecordReader;

public class InfoFragment extends Fragment 
{	
	protected void populateInfo(View view, Bundle savedInstanceState) 
	{		    
		try
		{
	        String name = this.getResources().getString(R.string.app_name_demo);        
	        String packageName = AppUtils.getPackageInfoField(getActivity(), 1);
	        String packageVersion = AppUtils.getPackageInfoField(getActivity(), 2);
	        String packageVersionCode = AppUtils.getPackageInfoField(getActivity(), 3);
	        String build = "2018-11-05";
	        int sdk = android.os.Build.VERSION.SDK_INT;
	        String sdkVer = AppUtils.intToString(sdk);
	        String androidVer = android.os.Build.VERSION.RELEASE;
	        AppPreferences appPreferences = new AppPreferences(getActivity());
	        // Stays null if reading fails, and the record part then shows "-".
	        RecordReader.Record record = null;
	        try
	        {	        	
				RecordReader freader = new RecordReader(appPreferences);
				record = freader.readRecord();			
			}
			catch (Exception e)
			{
			}    	
	        String strRecord = "-";
	        if (record != null)
	        {
	        	// savedMinutes is treated as minutes since the epoch and scaled to milliseconds;
	        	// for example, 60 gives 3,600,000. The long literal keeps the product in long
	        	// arithmetic.
	        	String odate = DateFormat.format("yyyy-MM-dd", record.savedMinutes * 60000L).toString();
	        	strRecord = odate + " (" + AppUtils.longToString(record.elapsedMinutes) + ")";
	        }
	        String toBeSF = getResources().getString(R.string.ai_info_header);
			// The header resource takes six arguments, and its result is split on "#" into lines.
			String[] pieces = String.format(toBeSF, name, packageName, packageVersion + " (" + packageVersionCode + ")", build, androidVer + " (" + sdkVer + ")", strRecord).split("#");
			String text = "";
			if (pieces.length > 0)
			{
				// Pieces are joined with line separators but not after the last, so "a#b#c"
				// becomes three lines with no trailing break.
				for (int i = 0; i < pieces.length; i++)
				{
					if (i < (pieces.length - 1))
					{
						text += pieces[i] + System.getProperty("line.separator");
					}
					else
					{
						text += pieces[i];
					}
				}
			}
			String[] notSF = this.getResources().getStringArray(R.array.array_application_description);
			String notText = "";
			if (notSF.length > 0)
			{
				// Unlike the header, every description line gets a separator, including the last.
				for (int i = 0; i < notSF.length; i++)
				{						
					notText += notSF[i] + System.getProperty("line.separator");
				}
			}
			TextView data = (TextView)view.findViewById(R.id.amfi_tv_data);			
			// Header, a blank line, then the description.
			data.setText(text + System.getProperty("line.separator") + System.getProperty("line.separator") + notText);
			FrameLayout checkVersion = (FrameLayout)view.findViewById(R.id.amfi_fl_check_version);
			checkVersion.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	// Opens the store base URL followed by the package-name variant returned for
			    	// false.
			    	AppUtils.openUrl(getActivity(), getActivity().getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), false));
			    }
			});
			FrameLayout rate = (FrameLayout)view.findViewById(R.id.amfi_fl_rate);
			rate.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	// Rating uses openMarketPage with the same false variant instead of building a
			    	// URL here.
			    	AppUtils.openMarketPage(getActivity(), AppUtils.getPackageNameVariant(getActivity(),false));
			    }
			});
			FrameLayout ourWWW = (FrameLayout)view.findViewById(R.id.amfi_fl_our_www);
			ourWWW.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_company_full));
			    }
			});
			FrameLayout ourMore = (FrameLayout)view.findViewById(R.id.amfi_fl_our_more);
			ourMore.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	AppUtils.openDeveloperPage(getActivity());
			    }
			});				
			FrameLayout sendEmail = (FrameLayout)view.findViewById(R.id.amfi_fl_send_email);		
			sendEmail.setOnClickListener(new View.OnClickListener() 
			{
			    @Override
			    public void onClick(View v) 
			    {
			    	// The email action passes the address resource, the false package-name variant
			    	// and an empty string.
			    	AppUtils.sendEmail(getActivity(), getResources().getString(R.string.tf_email), AppUtils.getPackageNameVariant(getActivity(),false), "");
			    }
			});
        }
        catch (Exception e)
        {
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        populateInfo(rootView, savedInstanceState);
        return rootView;
    }	
}
