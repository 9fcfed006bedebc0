/*
 * Shows the full record for one code taken from preferences: code, name, a colour-coded
 * recommendation, categories, properties, three decrypted text sections and a set of flag badges.
 * onCreateView inflates the layout and passes it to bindViews, which looks up every view and then
 * calls loadSavedCode before loadDetails, because the query needs lastCode. loadDetails runs one
 * repository query in the chosen language, takes the first result and writes it into the views.
 * When a long section runs more than 20 characters past 150, it is cut, and a notice with a link
 * is shown. An exception ends the filling early and leaves the remaining views as inflated.
 */
package eu.valriza.health.enumbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.health.enumbers.db.Language;
import eu.valriza.health.enumbers.db.SearchResult;
import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.CryptoUtils;
import eu.valriza.health.enumbers.tools.LanguageHelper;
import eu.valriza.health.enumbers.tools.TMApplication;

import java.util.List;

public class DetailsFragment extends Fragment 
{		
	/**
	 * Set in bindViews from the activity's application; its repository supplies languages and
	 * details.
	 */
	private TMApplication app = null;
	/**
	 * Stored code with every "E" removed; stays empty until loadSavedCode runs.
	 */
	private String lastCode = "";
	private TextView code = null;
	private TextView name = null;
	private TextView recommendation = null;
	private TextView category = null;
	private TextView subcategory = null;
	private TextView properties = null;
	private TextView data = null;
	/**
	 * Each limit text view pairs with a buy layout below and a section text view; they are shown
	 * or hidden together.
	 */
	private TextView limitDataBuyPro = null;
	private TextView action = null;
	private TextView limitActionBuyPro = null;
	private TextView used = null;
	private TextView limitUsedBuyPro = null;
	private FrameLayout dataBuyProLayout = null;
	private FrameLayout actionBuyProLayout = null;
	private FrameLayout usedBuyProLayout = null;
	/**
	 * Badge layouts, each shown only when its matching flag or value in the result is non-zero.
	 */
	private FrameLayout allergyLayout = null;
	private FrameLayout gmoLayout = null;
	private FrameLayout animalLayout = null;
	private FrameLayout hyperactivityLayout = null;
	private FrameLayout carcinogenicLayout = null;
	private FrameLayout dangerousForChildrenLayout = null;
	private FrameLayout ueLayout = null;
	
	/**
	 * Formats the notice with the count of characters left out, message.length() minus limit, then
	 * appends a line break and the buy text. For example, a 200-character text with a limit of 150
	 * reports "50".
	 */
	private String buildLimitMessage(String message, int limit)
	{
		String retValue = String.format(this.getResources().getString(R.string.information_available_in_the_pro_version), AppUtils.intToString(message.length() - limit)) + ".\n" + this.getResources().getString(R.string.d_buy_full_version);
		return retValue;
	}
	
	private void loadDetails()
	{
		try
		{
			String localeName = LanguageHelper.chooseLanguage(getActivity(), "");
			// If the locale gives no language row, the "en" row is used instead.
			Language language = this.app.getRepository().findLanguage(localeName);
			if (language == null)
				language = this.app.getRepository().findLanguage("en");
			// Positional arguments: language id and stored code first, then the fixed values 0, 9,
			// "%%" and seven zeros.
			List<SearchResult> items = this.app.getRepository().findDetails(new String[] {AppUtils.longToString(language.getId()), this.lastCode, AppUtils.intToString(0), AppUtils.intToString(9), "%%", AppUtils.longToString(0), AppUtils.longToString(0), AppUtils.longToString(0), AppUtils.longToString(0), AppUtils.longToString(0), AppUtils.longToString(0), AppUtils.longToString(0)});
			// With no result the views keep their inflated contents.
			if (items.size() == 0)
			{
				return;
			}
			SearchResult item = items.get(0);
			if (item == null)
			{
				return;
			}	
			// The three ranges below do not overlap and cover every value, so color and rec are
			// always replaced: at most 3 is safe, above 3 and below 7 is warning, and 7 or more is
			// dangerous; for example, 5 gives warning.
			int color = 0;
			String rec = "";
			// check recommendation
			if (item.getMinValue() <= 3)
			{
				color = AppUtils.getColorCompat(getActivity(), R.color.color_safe);
				rec = this.getResources().getString(R.string.e_param_use_safe);
			}
			if (item.getMinValue() > 3 && item.getMinValue() < 7)
			{
				color = AppUtils.getColorCompat(getActivity(), R.color.color_warning);
				rec = this.getResources().getString(R.string.e_param_use_warning);
			}
			if (item.getMinValue() >= 7)
			{
				color = AppUtils.getColorCompat(getActivity(), R.color.color_dangerous);				
				rec = this.getResources().getString(R.string.e_param_use_dangerous);				
			}
			// check ADI amount
			if (item.getAmount() > 0 && item.getAmount() != 888 && item.getAmount() != 999)
				rec += System.getProperty("line.separator") + String.format(this.getResources().getString(R.string.e_param_ADI_general), AppUtils.doubleToString(item.getAmount()));
			if (item.getAmount() == 888)
				rec += System.getProperty("line.separator") + String.format(this.getResources().getString(R.string.e_param_ADI_888));		
			// decrypt specific fields
			String decryptedF = "";
			String decryptedG = "";
			String decryptedH = "";
			try
			{				
				decryptedF = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), item.getDetailF());				
			}
			catch (Exception e)
			{	
			}
			try
			{				
				decryptedG = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), item.getDetailG());				
			}
			catch (Exception e)
			{	
			}
			try
			{				
				decryptedH = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), item.getDetailH());				
			}
			catch (Exception e)
			{	
			}
			// populate data
			this.code.setText(item.getENumberCode());
			this.code.setTextColor(color);
			this.name.setText(item.getDetailD());
			this.name.setTextColor(color);
			this.recommendation.setText(rec);
			this.recommendation.setTextColor(color);
			this.category.setText(item.getADescription());
			this.subcategory.setText(item.getBDescription());
			this.properties.setText(item.getDetailE());
			
			// check data
			if (decryptedF.length() - 150 > 20)
			{			
				// The message is built before decryptedF is reassigned, so the count uses the full
				// length rather than the truncated one.
				String message = this.buildLimitMessage(decryptedF, 150);
				decryptedF = decryptedF.substring(0, 150) + " [...]";			
				this.dataBuyProLayout.setVisibility(View.VISIBLE);
				this.dataBuyProLayout.setEnabled(true);
				this.dataBuyProLayout.setOnClickListener(new View.OnClickListener() 
				{
				    @Override
				    public void onClick(View v) 
				    {
				    	// Opens the store base URL followed by the package-name variant returned
				    	// for true.
				    	AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), true));
				    }
				});
				this.limitDataBuyPro.setVisibility(View.VISIBLE);				         			
				this.limitDataBuyPro.setText(message);	
			}
			else
			{
				// Hiding and disabling the layout keeps the link from acting when the text is
				// short.
				this.dataBuyProLayout.setVisibility(View.GONE);
				this.dataBuyProLayout.setEnabled(false);
				this.limitDataBuyPro.setVisibility(View.GONE);				
			}
			
			// check action
			if (decryptedG.length() - 150 > 20)
			{			
				String message = this.buildLimitMessage(decryptedG, 150);
				decryptedG = decryptedG.substring(0, 150) + " [...]";			
				this.actionBuyProLayout.setVisibility(View.VISIBLE);
				this.actionBuyProLayout.setEnabled(true);
				this.actionBuyProLayout.setOnClickListener(new View.OnClickListener() 
				{
				    @Override
				    public void onClick(View v) 
				    {
				    	AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), true));
				    }
				});
				this.limitActionBuyPro.setVisibility(View.VISIBLE);				         			
				this.limitActionBuyPro.setText(message);	
			}
			else
			{
				this.actionBuyProLayout.setVisibility(View.GONE);
				this.actionBuyProLayout.setEnabled(false);
				this.limitActionBuyPro.setVisibility(View.GONE);				
			}
			
			// check used
			if (decryptedH.length() - 150 > 20)
			{			
				String message = this.buildLimitMessage(decryptedH, 150);
				decryptedH = decryptedH.substring(0, 150) + " [...]";			
				this.usedBuyProLayout.setVisibility(View.VISIBLE);
				this.usedBuyProLayout.setEnabled(true);
				this.usedBuyProLayout.setOnClickListener(new View.OnClickListener() 
				{
				    @Override
				    public void onClick(View v) 
				    {
				    	AppUtils.openUrl(getActivity(), getResources().getString(R.string.tf_www_play_google_com) + AppUtils.getPackageNameVariant(getActivity(), true));
				    }
				});
				this.limitUsedBuyPro.setVisibility(View.VISIBLE);				         			
				this.limitUsedBuyPro.setText(message);	
			}
			else
			{
				this.usedBuyProLayout.setVisibility(View.GONE);
				this.usedBuyProLayout.setEnabled(false);
				this.limitUsedBuyPro.setVisibility(View.GONE);				
			}
			
			// Set after the checks above, so the views get the possibly truncated text.
			this.data.setText(decryptedF);
			this.action.setText(decryptedG);
			this.used.setText(decryptedH);	
			// Each flag toggles one badge: non-zero shows it, zero removes it from the layout.
			if (item.getFlagG() != 0)
			{
				this.allergyLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.allergyLayout.setVisibility(View.GONE);
			}
			if (item.getFlagH() != 0)
			{
				this.gmoLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.gmoLayout.setVisibility(View.GONE);
			}
			if (item.getFlagI() != 0)
			{
				this.animalLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.animalLayout.setVisibility(View.GONE);
			}
			if (item.getFlagJ() != 0)
			{
				this.hyperactivityLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.hyperactivityLayout.setVisibility(View.GONE);
			}
			if (item.getFlagK() != 0)
			{
				this.carcinogenicLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.carcinogenicLayout.setVisibility(View.GONE);
			}
			if (item.getFlagL() != 0)
			{
				this.dangerousForChildrenLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.dangerousForChildrenLayout.setVisibility(View.GONE);
			}
			// valueE, not a flag, controls this last badge.
			if (item.getValueE() != 0)
			{
				this.ueLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				this.ueLayout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Reads the detailsCode preference, defaulting to empty, and strips every "E", so "E102"
	 * becomes "102".
	 */
	protected void loadSavedCode()
	{
		AppPreferences appPreferences = new AppPreferences(getActivity().getApplicationContext());
		this.lastCode = appPreferences.getString(AppPreferences.detailsCode, "");
		if (this.lastCode.contains("E"))
			this.lastCode = this.lastCode.replace("E", "");
	}
	
	protected void bindViews(View view)
	{
		try
		{
			// The cast requires the activity's application to be a TMApplication; otherwise the
			// catch ends binding before any view is found.
			this.app = (TMApplication)getActivity().getApplication();
			this.code = (TextView)view.findViewById(R.id.amfd_tv_code_data);
			this.name = (TextView)view.findViewById(R.id.amfd_tv_name_data);
			this.recommendation = (TextView)view.findViewById(R.id.amfd_tv_recommendation_data);
			this.category = (TextView)view.findViewById(R.id.amfd_tv_category_data);
			this.subcategory = (TextView)view.findViewById(R.id.amfd_tv_subcategory_data);
			this.properties = (TextView)view.findViewById(R.id.amfd_tv_properties_data);
			this.data = (TextView)view.findViewById(R.id.amfd_tv_data_data);
			this.limitDataBuyPro = (TextView)view.findViewById(R.id.amfd_tv_limit_data_buy_pro);
			this.action = (TextView)view.findViewById(R.id.amfd_tv_action_data);
			this.limitActionBuyPro = (TextView)view.findViewById(R.id.amfd_tv_limit_action_buy_pro);
			this.used = (TextView)view.findViewById(R.id.amfd_tv_used_data);
			this.limitUsedBuyPro = (TextView)view.findViewById(R.id.amfd_tv_limit_used_buy_pro);
			this.dataBuyProLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_data_buy_pro);
			this.actionBuyProLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_action_buy_pro);
			this.usedBuyProLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_used_buy_pro);
			this.allergyLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_allergy);
			this.gmoLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_gmo);
			this.animalLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_animal);
			this.hyperactivityLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_hyperactivity);
			this.carcinogenicLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_carcinogenic);
			this.dangerousForChildrenLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_dangerous_for_children);
			this.ueLayout = (FrameLayout)view.findViewById(R.id.amfd_fl_ue);
			// load data				
			this.loadSavedCode();
			this.loadDetails();
		}
		catch (Exception e)
		{	
		}		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View rootView = inflater.inflate(R.layout.fragment_details, container, false);
        bindViews(rootView);  
        return rootView;    
    }	
}
