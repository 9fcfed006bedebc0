/*
 * Wraps the default SharedPreferences with typed getters and setters and a defaults routine that
 * seeds or resets a fixed set of keys. resetDefaults(false) writes every known key that is
 * missing, including install timestamps, while resetDefaults(true) only overwrites the list, map
 * and fragment keys that already exist. putInt and putLong write only keys that are already
 * present, so resetDefaults(false) must run first for those keys to be settable, while putString
 * writes in every case. Each method reloads prefs from the context, swallows its exceptions and
 * falls back to defaults.
 */
package eu.valriza.health.enumbers.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.TimeUtils;

public class AppPreferences
{
	/**
	 * Selects how putValue parses its string value before storing it.
	 */
	public enum ValueType
    {
	    A_STR,
	    B_INT,
	    C_BOOL,
	    D_LONG,
	    E_FLOAT
    }

	private Context context;
	/**
	 * Reassigned by each public method; putValue uses it without loading it, so it relies on
	 * resetDefaults having set it first.
	 */
	private SharedPreferences prefs;

    /**
     * Key names shared with callers; resetDefaults gives each of them a type and a default value.
     */
    public static String dangerForChildren = "non_pref_fragm_list_main_danger_fro_children";
	public static String detailsCode = "non_pref_fragm_details_code";
	public static String fragmentActual = "non_pref_i_fragment_actual";
    public static String fragmentLast = "non_pref_i_fragment_last";
	public static String fragmentMode = "non_pref_i_fragment_mode";
	public static String fragmentIdChild = "non_pref_i_fragment_id_child";
	public static String fragmentIdParent = "non_pref_i_fragment_id_parent";
	public static String listPos = "non_pref_list_pos";

    public static String mapIndexActual = "non_pref_fragm_map_index_actual";
    public static String mapTotalX = "non_pref_fragm_map_total_x";
    public static String mapTotalY = "non_pref_fragm_map_total_y";
    public static String mapScale = "non_pref_fragm_map_scale";
    public static String mapCenterX = "non_pref_fragm_map_center_x";
    public static String mapCenterY = "non_pref_fragm_map_center_y";
    public static String mapSelectedType1 = "non_pref_fragm_map_selected_type_1";

	public static String languageList = "pref_d_lp_language_list";
	public static String downloadLanguage = "dl";
	public static String downloadDetails = "dd";
	public static String downloadVersion = "dv";

	public static String fetchInstallTime = "rfi";
	public static String rlsStamp = "rls";
	public static String rlcLast = "rlc";

	public static String adsFirstInstallTime = "aafi";
	public static String adsListShown = "aals";
	public static String rlcFirst = "rlcf";

	public static String admobListShown = "admob_ls";

    public static String listFiltersCode = "non_pref_fragm_list_filters_code";
    public static String listFiltersName = "non_pref_fragm_list_filters_name";
    public static String listFiltersRadioGroupMode = "non_pref_fragm_list_filters_radio_group_mode";
    public static String listFiltersStatusMin = "non_pref_fragm_list_filters_status_min";
    public static String listFiltersStatusMax = "non_pref_fragm_list_filters_status_max";
    public static String listFiltersCategoryId = "non_pref_fragm_list_filters_categoty_id";
    public static String listFilterMainMode = "non_pref_fragm_list_filter_main_mode";
    public static String listFilterSearchType = "non_pref_fragm_list_filter_search_type";
    public static String listPosition = "non_pref_fragm_list_position";

    public static String listMainSortType = "non_pref_fragm_list_main_sort_type";
    public static String listMainAllergic = "non_pref_fragm_list_main_allergic";
    public static String listMainHyperactivity = "non_pref_fragm_list_main_hyperactivity";
    public static String listMainCarcinogenic = "non_pref_fragm_list_main_carcinogenic";
    public static String listMainGmo = "non_pref_fragm_list_main_gmo";
    public static String listMainAnimal = "non_pref_fragm_list_main_animal";

	public AppPreferences(Context context)
	{
		super();
		this.context = context;
	}

	// Writes the value only when the key is missing (bIfExist false) or already present (bIfExist true)
	private void putValue(SharedPreferences.Editor editor, String sName, String sValue, ValueType type, boolean bIfExist)
    {
        // e.g. with bIfExist true an existing key is rewritten to its default, while the same call
        // on an absent key does nothing.
        if ((!prefs.contains(sName) && !bIfExist) || (prefs.contains(sName) && bIfExist))
        {
            if (type == ValueType.A_STR)
            {
	            editor.putString(sName, sValue);
            }
            else if (type == ValueType.B_INT)
            {
	            // Integer.parseInt throws on an empty or non-numeric string; the exception leaves
	            // resetDefaults before commit, so none of that call's edits are saved.
	            editor.putInt(sName, Integer.parseInt(sValue));
            }
	        else if (type == ValueType.C_BOOL)
	        {
		        editor.putBoolean(sName, Boolean.parseBoolean(sValue));
	        }
            else if (type == ValueType.D_LONG)
            {
	            editor.putLong(sName, Long.parseLong(sValue));
            }
            else if (type == ValueType.E_FLOAT)
            {
	            editor.putFloat(sName, Float.parseFloat(sValue));
            }
        }
    }

	public void resetDefaults(boolean bIfExist)
	{
		try
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

            // Keys in this block are only ever seeded when missing and are never reset, so install
            // times and counters survive a reset.
            if (!bIfExist)
            {
	            putValue(editor, languageList, "#", ValueType.A_STR, false);
	            putValue(editor, downloadLanguage, "", ValueType.A_STR, false);
	            putValue(editor, downloadDetails, "", ValueType.A_STR, false);
	            putValue(editor, downloadVersion, "", ValueType.A_STR, false);

	            // The current time is turned into a string and parsed back as a long, since
	            // putValue takes every value as text.
	            putValue(editor, fetchInstallTime, AppUtils.longToString(TimeUtils.nowMillis()), ValueType.D_LONG, false);
	            putValue(editor, rlsStamp, "0", ValueType.D_LONG, false);
	            putValue(editor, rlcLast, "0", ValueType.D_LONG, false);

	            putValue(editor, adsFirstInstallTime, AppUtils.longToString(TimeUtils.nowMillis()), ValueType.D_LONG, false);
	            putValue(editor, rlcFirst, "0", ValueType.D_LONG, false);
	            putValue(editor, adsListShown, "0", ValueType.D_LONG, false);

	            // Inside this block bIfExist is always false, so this line behaves like the seeded
	            // lines above it.
	            putValue(editor, admobListShown, "0", ValueType.D_LONG, bIfExist);
            }

            // These keys are seeded when missing (false) or reset to their defaults when present
            // (true).
            putValue(editor, listFiltersCode, "", ValueType.A_STR, bIfExist);
            putValue(editor, listFiltersName, "", ValueType.A_STR, bIfExist);
            putValue(editor, listFiltersRadioGroupMode, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listFiltersStatusMin, "0", ValueType.B_INT, bIfExist);
            // The status filter defaults to the range 0..9.
            putValue(editor, listFiltersStatusMax, "9", ValueType.B_INT, bIfExist);
            putValue(editor, listFiltersCategoryId, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listFilterSearchType, "-1", ValueType.B_INT, bIfExist);
            putValue(editor, listFilterMainMode, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listPosition, "-1", ValueType.B_INT, bIfExist);

            putValue(editor, listMainSortType, "-1", ValueType.B_INT, bIfExist);
            putValue(editor, listMainAllergic, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listMainHyperactivity, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listMainCarcinogenic, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listMainGmo, "0", ValueType.B_INT, bIfExist);
            putValue(editor, listMainAnimal, "0", ValueType.B_INT, bIfExist);

	        putValue(editor, dangerForChildren, "0", ValueType.B_INT, bIfExist);

	        putValue(editor, detailsCode, "", ValueType.A_STR, bIfExist);
            putValue(editor, listPos, "0", ValueType.B_INT, bIfExist);
            putValue(editor, fragmentActual, "0", ValueType.B_INT, bIfExist);
            putValue(editor, fragmentLast, "0", ValueType.B_INT, bIfExist);
            putValue(editor, fragmentMode, "0", ValueType.B_INT, bIfExist);
            putValue(editor, fragmentIdChild, "0", ValueType.D_LONG, bIfExist);
            putValue(editor, fragmentIdParent, "0", ValueType.D_LONG, bIfExist);
            putValue(editor, mapIndexActual, "-1", ValueType.B_INT, bIfExist);
            putValue(editor, mapTotalX, "0", ValueType.E_FLOAT, bIfExist);
            putValue(editor, mapTotalY, "0", ValueType.E_FLOAT, bIfExist);
            putValue(editor, mapScale, "1", ValueType.E_FLOAT, bIfExist);
            putValue(editor, mapCenterX, "0", ValueType.E_FLOAT, bIfExist);
            putValue(editor, mapCenterY, "0", ValueType.E_FLOAT, bIfExist);
            putValue(editor, mapSelectedType1, "", ValueType.A_STR, bIfExist);
            // commit writes synchronously and applies all queued puts together.
            editor.commit();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Returns sDefault when the key is absent or the read throws, for example on a stored
	 * non-string value.
	 */
	public String getString(String sName, String sDefault)
	{
		String sRet = sDefault;

		try
		{
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs.contains(sName))
            {
	            sRet = prefs.getString(sName, sDefault);
            }
		}
		catch (Exception ex)
		{
		}

		return sRet;
	}

	public void putString(String sName, String sValue)
	{
		try
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();

            // Writes even when the key does not exist yet, unlike putInt and putLong.
            editor.putString(sName, sValue);
            editor.commit();
		}
		catch (Exception ex)
		{
		}
	}

    public int getInt(String sName)
    {
        // Returns 0 when the key is absent or holds a non-int value, since the ClassCastException
        // is swallowed.
        int iRet = 0;

        try
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            if (prefs.contains(sName))
            {
	            iRet = prefs.getInt(sName, 0);
            }
        }
        catch (Exception ex)
        {
        }

        return iRet;
    }

    public void putInt(String sName, int value)
    {
        try
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // Writes only existing keys; a key never seeded by resetDefaults stays absent, and
            // getInt keeps returning 0 for it.
            if (prefs.contains(sName))
            {
                SharedPreferences.Editor editor = prefs.edit();

                editor.putInt(sName, value);
                editor.commit();
            }
        }
        catch (Exception ex)
        {
        }
    }

	public long getLong(String sName)
	{
		// Falls back to 0 for absent or non-long values, as getInt does.
		long lRet = 0;

		try
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			if (prefs.contains(sName))
			{
				lRet = prefs.getLong(sName, 0);
			}
		}
		catch (Exception ex)
		{
		}

		return lRet;
	}

	public void putLong(String sName, long value)
	{
		try
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(context);

			// As in putInt, a missing key is skipped without notice.
			if (prefs.contains(sName))
			{
				SharedPreferences.Editor editor = prefs.edit();

				editor.putLong(sName, value);
				editor.commit();
			}
		}
		catch (Exception ex)
		{
		}
	}
}
