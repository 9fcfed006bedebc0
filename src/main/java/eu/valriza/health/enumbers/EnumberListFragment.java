/*
 * Shows a searchable, filterable and sortable list of E-number records in a Fragment, and passes a
 * tapped record to a Handler given by the host. Filter values live in static fields. restoreState
 * loads them from AppPreferences, widget listeners change them, and saveState writes them back on
 * pause. Most filter changes run the same chain: update the field, refresh the filter buttons,
 * have reloadData query the repository's findDetails and sort with SortComparator, then let
 * updateListView rebuild the adapter. The ignore*Event flags let widget changes made by the code
 * during setup pass without starting that chain.
 */
package eu.valriza.health.enumbers;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import eu.valriza.health.enumbers.adapter.ItemAdapter;
import eu.valriza.health.enumbers.db.Alias;
import eu.valriza.health.enumbers.db.Category;
import eu.valriza.health.enumbers.db.Language;
import eu.valriza.health.enumbers.db.SearchResult;
import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.LanguageHelper;
import eu.valriza.health.enumbers.tools.TMApplication;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Views are looked up in bindViews, called from onCreateView, which also wires every listener
 * through setupListeners, so the view must be inflated before any filter logic runs.
 */
public class EnumberListFragment extends Fragment {
    // ======================
    // region CONSTANTS
    private static final int SORT_BY_CODE_ASC = 1;
    /**
     * Modes come in pairs, one pair per column. reloadData flips between the two modes of a pair
     * when that column's header button is pressed again.
     */
    private static final int SORT_BY_CODE_DESC = 2;
    private static final int SORT_BY_NAME_ASC = 3;
    private static final int SORT_BY_NAME_DESC = 4;
    private static final int SORT_BY_CATEGORY_ASC = 5;
    private static final int SORT_BY_CATEGORY_DESC = 6;

    /**
     * lastLanguage and language are static, so every instance of this fragment in the process
     * shares them. language is picked in setupListeners and used for both the category and the
     * detail queries.
     */
    private static String lastLanguage = "";
    private static String language = "";
    /**
     * The filter fields below are static as well. They outlive a single fragment instance, but
     * restoreState overwrites them from preferences each time setupListeners runs.
     */
    private static String numberFilter = "";
    private static String nameFilter = "";
    /**
     * The inclusive status range sent to findDetails. 0..9 is the unfiltered value that
     * updateFilterButtons and the clear button treat as "no status filter".
     */
    private static int statusFrom = 0;
    private static int statusTo = 9;
    /**
     * The id of the status RadioButton to check on setup. It is kept separately from
     * statusFrom/statusTo because saveState stores the checked button id, not the range.
     */
    private static int checkedStatusId = R.id.incl_rg_status_all;
    /**
     * The category id taken from the selected spinner option. Option 0 carries the value "0".
     */
    private static int categoryFilter = 0;
    /**
     * Each flag below is 1 when its checkbox is ticked and 0 otherwise. reloadData passes it to
     * findDetails as a string.
     */
    private static int allergicOnly = 0;
    private static int hyperactivityOnly = 0;
    private static int carcinogenicOnly = 0;
    private static int gmoOnly = 0;
    private static int animalOnly = 0;
    private static int childrenDangerOnly = 0;

    private TMApplication app;
    /**
     * queryResults holds the raw repository result. items is the list the adapter shows and
     * SortComparator reorders, refilled from queryResults on each reload.
     */
    private List<SearchResult> queryResults = new ArrayList<>();
    private List<Alias> categories = new ArrayList<>();
    private ArrayList<SearchResult> items = new ArrayList<>();

    /**
     * Each flag is set just before the code changes its widget, and cleared by the next event from
     * that widget. The listener then skips its reload for that one event.
     */
    private boolean ignoreSpinerEvent = false;
    private boolean ignoreRadioEvent = false;
    private boolean ignoreTextEvent = false;
    /**
     * Index 0 is the unfiltered entry. Index i (i >= 1) matches categories.get(i - 1). Built by
     * loadCategories and read by both setupCategorySpinner and the spinner listener.
     */
    private SpinnerOption spinnerOptions[] = null;

    /**
     * One of the SORT_BY_* values, or any other number (such as -1), for which SortComparator
     * returns 0 and the query order is kept.
     */
    private int sortMode = -1;
    /**
     * The list row to scroll to after the next updateListView, restored from preferences. Values
     * of 0 or below mean no scroll, and sort or checkbox clicks reset it to -1.
     */
    private int scrollPosition = -1;
    private int searchMode = 1; //1-numeric | 2-text
    /**
     * 0 hides the extra filter panel and 1 shows it. updateFilterButtons and the configure button
     * ignore any other value.
     */
    private int filtersExpanded = 0;

    // ==========================
    // region elements on layout
    // ==========================
    //listView, info text, search input, search button
    private ListView listView = null;
    private TextView infoText = null;
    private EditText searchInput = null;
    private ImageButton resetButton = null;
    private Button searchModeButton = null;
    private Button configureFiltersButton = null;
    private Button clearFiltersButton = null;
    // ==========================
    // Layout include
    private LinearLayout searchOtherLayout = null;
    private RadioGroup statusGroup = null;
    private RadioButton statusAllButton = null;
    private RadioButton statusSafeButton = null;
    private RadioButton statusWarningButton = null;
    private RadioButton statusDangerousButton = null;
    private CheckBox allergicBox = null;
    private CheckBox hyperactivityBox = null;
    private CheckBox carcinogenicBox = null;
    private CheckBox gmoBox = null;
    private CheckBox animalBox = null;
    private CheckBox childrenDangerBox = null;
    private Spinner categorySpinner = null;
    // ==========================
    // Layout header
    private Button codeSortButton = null;
    private Button nameSortButton = null;
    private Button categorySortButton = null;
    // endregion

    private ItemAdapter listAdapter = null;
    /**
     * Created in bindViews and used by updateSortButtons to save the sort mode on every list
     * refresh.
     */
    AppPreferences prefs = null;

    // endregion

    // ======================
    // CONSTRUCTOR
    // ======================
    private Handler handler;

    /**
     * An Android Fragment recreated by the system goes through this no-argument constructor. In
     * that case handler stays null and sendMessage posts nothing.
     */
    public EnumberListFragment() {
    }

    /**
     * Takes the Handler that receives the message for a tapped list item.
     */
    @SuppressLint("ValidFragment")
    public EnumberListFragment(Handler h) {
        handler = h;
    } //end of constructor

    // ======================
    // METHODS
    // ======================
    // region METHODS
    private int setupCategorySpinner(Spinner spinner, int select) {
        // Fills the spinner with spinnerOptions, selects the option whose value equals select, and
        // returns that option's category id. Example: values "0","5","8" with select 8 pick index
        // 2 and return 8. A select with no match leaves index 0 selected and returns 0.
        // spinnerOptions must already be built by loadCategories.
        int selected = 0;
        int i = 0, id = 0;

        if (select != 0) {
            for (i = 0; i < spinnerOptions.length; i++) {
                if (select == AppUtils.toInt(spinnerOptions[i].value)) {
                    id = AppUtils.toInt(spinnerOptions[i].value);
                    selected = i;
                    break;
                }
            }
        } // end of if
        else {
            // With select 0, the first option (the unfiltered one, value "0") is used.
            id = AppUtils.toInt(spinnerOptions[0].value);
        }

        ArrayAdapter<SpinnerOption> dataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner, spinnerOptions);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // setSelection reports the selection to the OnItemSelectedListener. The flag makes that
        // listener record categoryFilter without reloading the list.
        ignoreSpinerEvent = true;
        spinner.setSelection(selected);

        return id;
    }

    /**
     * Posts a message with the given what code and payload to the host's handler, after hiding the
     * soft keyboard. Any exception, such as a null handler, is swallowed, so nothing is posted.
     */
    private void sendMessage(int what, Object obj) {
        try {
            AppUtils.hideKeyboard(getActivity());
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = obj;
            handler.sendMessage(msg);
        } //end of try
        catch (Exception e) {
        } //end of catch
    }

    /**
     * Runs when a list row is tapped. It saves the tapped item's code in preferences, then sends
     * message 13 with the item. If itemAt returns null, the failing call is caught and nothing is
     * sent.
     */
    private void handleEnumberClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position counts the header row added in bindViews, and itemAt subtracts one for it.
            SearchResult data = itemAt(position);

            AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());
            // The code is saved before the message goes out, so whatever handles message 13 can
            // read AppPreferences.detailsCode.
            prefs.putString(AppPreferences.detailsCode, data.getENumberCode());
            sendMessage(13, data);
        } //end of try
        catch (Exception e) {
        } //end of catch
    }

    /**
     * Only the value 1 ticks the box; 0 or any other stored number leaves it unticked.
     */
    private void setCheckBoxState(CheckBox box, int state) {
        if (state == 1) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
    }

    /**
     * Called again by updateListView after every new adapter, which replaces the previous listener
     * on the same ListView.
     */
    private void setItemClickListener(ListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    handleEnumberClick(parent, view, position, id);
                } //end of try
                catch (Exception e) {
                } //end of catch
            }
        });
    }

    /**
     * Refreshes items and sorts them. A new query runs when reload is true or items is empty;
     * otherwise only the sort runs. If toggle is true and sortColumn is not -1, sortMode first
     * flips within that column's pair.
     */
    private void reloadData(boolean reload, int sortColumn, boolean toggle) {
        try {
            // With reload false and items already filled, the cached rows are reused, as the first
            // refresh in setupListeners does.
            if ((items.size() == 0) || (reload) == true) {
                items.clear();
                // If the chosen language has no repository record, the query falls back to the
                // "en" language.
                Language lang = app.getRepository().findLanguage(language);
                if (lang == null)
                    lang = app.getRepository().findLanguage("en");

                // Records which language the current items were loaded for.
                lastLanguage = language;
                queryResults.clear();
                // Argument order must match the placeholders of findDetails. The number filter
                // gets a trailing "%" (so "10" becomes "10%", a prefix pattern), and the name
                // filter is wrapped in "%" (a substring pattern).
                queryResults.addAll(app.getRepository().findDetails(new String[]{
                        AppUtils.longToString(lang.getId()),
                        numberFilter + "%",
                        AppUtils.intToString(statusFrom),
                        AppUtils.intToString(statusTo),
                        "%" + nameFilter + "%",
                        AppUtils.longToString(categoryFilter),
                        AppUtils.longToString(allergicOnly),
                        AppUtils.longToString(hyperactivityOnly),
                        AppUtils.longToString(carcinogenicOnly),
                        AppUtils.longToString(gmoOnly),
                        AppUtils.longToString(animalOnly),
                        AppUtils.longToString(childrenDangerOnly)

                }));

                // items is cleared a second time because the query above may throw only after the
                // first clear. On success it holds exactly the new result.
                items.clear();
                items.addAll(queryResults);
            } //end of if

            //re-sort
            if ((sortColumn != -1) && (toggle == true)) {
                // Example: sortMode 1 and a code click (sortColumn 1) give 2, and a second click
                // gives 1 again. With sortMode 2, a name click gives 3, because any mode outside a
                // column's pair starts that column at its ASC value.
                if ((sortColumn == SORT_BY_CODE_ASC) || (sortColumn == SORT_BY_CODE_DESC)) {
                    if (sortMode == SORT_BY_CODE_ASC)
                        sortMode = SORT_BY_CODE_DESC;
                    else
                        sortMode = SORT_BY_CODE_ASC;
                } //end of if
                if ((sortColumn == SORT_BY_NAME_ASC) || (sortColumn == SORT_BY_NAME_DESC)) {
                    if (sortMode == SORT_BY_NAME_ASC)
                        sortMode = SORT_BY_NAME_DESC;
                    else
                        sortMode = SORT_BY_NAME_ASC;
                } //end of if
                if ((sortColumn == SORT_BY_CATEGORY_ASC) || (sortColumn == SORT_BY_CATEGORY_DESC)) {
                    if (sortMode == SORT_BY_CATEGORY_ASC)
                        sortMode = SORT_BY_CATEGORY_DESC;
                    else
                        sortMode = SORT_BY_CATEGORY_ASC;
                } //end of if
            } //end of if

            // Collections.sort is stable, so rows the comparator treats as equal, or every row
            // when sortMode is not one of the six modes, keep their query order. Names are
            // compared with a Collator for the device's default locale.
            Locale locale = Locale.getDefault();
            Collections.sort(items, new SortComparator(locale, sortMode));
        } //end of try
        catch (Exception e) {
        } //end of catch
    }

    /**
     * Copies the six static flags onto their checkboxes. setChecked does not fire the
     * OnClickListeners set in setupListeners, so no reload follows.
     */
    private void restoreCheckBoxes() {
        setCheckBoxState(allergicBox, allergicOnly);
        setCheckBoxState(hyperactivityBox, hyperactivityOnly);
        setCheckBoxState(carcinogenicBox, carcinogenicOnly);
        setCheckBoxState(gmoBox, gmoOnly);
        setCheckBoxState(animalBox, animalOnly);
        setCheckBoxState(childrenDangerBox, childrenDangerOnly);
    }

    private void updateSearchInput() {
        // setText fires the TextWatcher. The flag makes afterTextChanged skip that one call, so
        // showing the stored filter does not reload the list. The input type follows the mode:
        // digits for mode 1, text for mode 2.
        ignoreTextEvent = true;
        switch (searchMode) {
            case 1: //numeric
                searchInput.setText(numberFilter);
                searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2: //text
                searchInput.setText(nameFilter);
                searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        } //end of switch
    }

    private void updateFilterButtons() {
        // Counts the active filters for the clear button label. Example: numberFilter "10", the
        // safe status range 0..3 and the allergic flag give 3, shown as "3 " followed by the reset
        // string.
        int counter = 0;

        if (!numberFilter.equals("")) counter++;
        if (!nameFilter.equals("")) counter++;
        // Any status range other than the full 0..9 counts as one filter.
        if ((statusFrom != 0) || (statusTo != 9)) counter++;
        if (categoryFilter != 0) counter++;
        if (allergicOnly != 0) counter++;
        if (hyperactivityOnly != 0) counter++;
        if (carcinogenicOnly != 0) counter++;
        if (gmoOnly != 0) counter++;
        if (animalOnly != 0) counter++;
        if (childrenDangerOnly != 0) counter++;

        clearFiltersButton.setText(
                AppUtils.intToString(counter) + " " + getResources().getString(R.string.btn_reset));

        // Shows or hides the extra filter panel and sets the arrow on the configure button to
        // match. Other values of filtersExpanded change neither.
        switch (filtersExpanded) {
            case 0:
                searchOtherLayout.setVisibility(View.GONE);
                configureFiltersButton.setText(
                        getResources().getString(R.string.count_active_filters) +
                                getResources().getString(R.string.d_array_down)
                );
                break;
            case 1:
                searchOtherLayout.setVisibility(View.VISIBLE);
                configureFiltersButton.setText(
                        getResources().getString(R.string.count_active_filters) +
                                getResources().getString(R.string.d_array_up)
                );
                break;
            default:
                break;
        }//end of switch
    }

    private void loadCategories() {
        try {
            // Builds spinnerOptions from the category aliases of the current language, falling
            // back to "en". It must run before setupCategorySpinner, which indexes the array. An
            // exception partway through leaves the later slots null.
            int i = 0;

            Language lang = app.getRepository().findLanguage(language);
            if (lang == null)
                lang = app.getRepository().findLanguage("en");

            categories.clear();
            categories.addAll(app.getRepository().findCategoryAliases(
                    new String[]{AppUtils.longToString(lang.getId())}));

            // init spiner
            spinnerOptions = new SpinnerOption[categories.size() + 1];
            // The first option has value "0" and the rg_all string as its label.
            spinnerOptions[0] = new SpinnerOption("0", getResources().getString(R.string.rg_all));
            i = 1;

            // Slot i takes alias i - 1. Example: with 3 aliases the array has 4 slots, and slots
            // 1..3 take aliases 0..2.
            while (i <  (categories.size() + 1)) {
                Alias alias = categories.get(i-1);
                // Each alias needs one more repository lookup for its category name. The label is
                // the name, a space, then the alias description.
                Category category = app.getRepository().findCategory(alias.getCategoryId());
                spinnerOptions[i] =
                        new SpinnerOption(AppUtils.longToString(alias.getCategoryId()),
                                category.getName() + " " + alias.getDescription());

                i++;
            } // end of while
        } // end of try
        catch(Exception e) {
        } // end of catch
    }

    private void updateListView() {
        try {
            // Builds a new ItemAdapter over items on every refresh instead of notifying the old
            // one, then reattaches the item click listener.
            listAdapter = new ItemAdapter(getActivity(),
                    R.layout.item_enumber_list, items);

            listView.setAdapter(listAdapter);
            setItemClickListener(listView);
            // The info text shows the number of rows after filtering.
            infoText.setText(AppUtils.intToString(items.size()) + "");

            // Only a positive saved position is applied. The sort and checkbox handlers set it to
            // -1 so the list starts at the top.
            if ((items.size() > 0) && (scrollPosition > 0)) {
                listView.setSelection(scrollPosition);
            }
            // updateSortButtons also saves sortMode, so each refresh persists the current sort.
            updateSortButtons();
        } //end of try
        catch (Exception e) { e.getMessage(); }
    } //end of updateListView()

    /**
     * Sets the mode button label to the number or name string. Any other searchMode leaves the
     * label empty.
     */
    private void updateSearchModeButton() {
        String name = "";

        switch(searchMode) {
            case 1:
                name = getResources().getString(R.string.e_param_number);
                break;
            case 2:
                name = getResources().getString(R.string.e_param_name);
                break;
            default: break;
        } //end of switch

        searchModeButton.setText(name);
    }

    private void updateSortButtons() {
        // Every label is first reset to plain text so that only the active sort column shows an
        // arrow. ASC modes show d_array_down and DESC modes show d_array_up.
        codeSortButton.setText(getResources().getString(R.string.e_param_number));
        nameSortButton.setText(getResources().getString(R.string.e_param_name));
        categorySortButton.setText(getResources().getString(R.string.e_param_category));

        if (sortMode == SORT_BY_CODE_ASC) {
            codeSortButton.setText(getResources().getString(R.string.e_param_number)
            + getResources().getString(R.string.d_array_down));
        }
        if (sortMode == SORT_BY_CODE_DESC) {
            codeSortButton.setText(getResources().getString(R.string.e_param_number)
            + getResources().getString(R.string.d_array_up));
        }
        if (sortMode == SORT_BY_NAME_ASC) {
            nameSortButton.setText(getResources().getString(R.string.e_param_name)
                    + getResources().getString(R.string.d_array_down));
        }
        if (sortMode == SORT_BY_NAME_DESC) {
            nameSortButton.setText(getResources().getString(R.string.e_param_name)
                    + getResources().getString(R.string.d_array_up));
        }
        if (sortMode == SORT_BY_CATEGORY_ASC) {
            categorySortButton.setText(getResources().getString(R.string.e_param_category)
                    + getResources().getString(R.string.d_array_down));
        }
        if (sortMode == SORT_BY_CATEGORY_DESC) {
            categorySortButton.setText(getResources().getString(R.string.e_param_category)
                    + getResources().getString(R.string.d_array_up));
        }

        // Uses the prefs field created in bindViews.
        prefs.putInt(AppPreferences.listMainSortType, sortMode);
    }
    // endregion

    // ======================
    // region PUBLIC AND PROTECTED METHODS
    //
    public SearchResult itemAt(int position) {
        // Maps a ListView position to items, where position 0 is the header, so position 1 gives
        // items.get(0). A position with no item returns null instead of throwing.
        SearchResult a = null;

        try {
            a = items.get(position-1);
        }
        catch (Exception e) {
        }

        return a;
    }

    protected void saveState() {
        // Persists every filter, the sort mode, the search mode, the panel state and the scroll
        // position so restoreState can bring them back. statusGroup and listView must be bound, so
        // it is only valid after bindViews.
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());

        prefs.putString(AppPreferences.listFiltersCode, numberFilter);
        prefs.putString(AppPreferences.listFiltersName, nameFilter);
        // Saves the checked RadioButton id rather than the range. setupListeners maps that id back
        // to a button, and the button's event sets the range again.
        prefs.putInt(AppPreferences.listFiltersRadioGroupMode, statusGroup.getCheckedRadioButtonId());
        prefs.putInt(AppPreferences.listFiltersStatusMin, statusFrom);
        prefs.putInt(AppPreferences.listFiltersStatusMax, statusTo);
        prefs.putInt(AppPreferences.listFiltersCategoryId, categoryFilter);
        prefs.putInt(AppPreferences.listFilterMainMode, filtersExpanded);
        prefs.putInt(AppPreferences.listFilterSearchType, searchMode);
        // The first visible position counts the header row. It is restored into scrollPosition and
        // given to setSelection unchanged.
        prefs.putInt(AppPreferences.listPosition, listView.getFirstVisiblePosition());
        prefs.putInt(AppPreferences.listMainSortType, sortMode);
        prefs.putInt(AppPreferences.listMainAllergic, allergicOnly);
        prefs.putInt(AppPreferences.listMainHyperactivity, hyperactivityOnly);
        prefs.putInt(AppPreferences.listMainCarcinogenic, carcinogenicOnly);
        prefs.putInt(AppPreferences.listMainGmo, gmoOnly);
        prefs.putInt(AppPreferences.listMainAnimal, animalOnly);
        prefs.putInt(AppPreferences.dangerForChildren, childrenDangerOnly);
    }

    protected void bindViews(View rootView, Bundle savedInstanceState) {
        try {
            // Looks up every widget in rootView and the list header, then calls setupListeners, so
            // the listeners and the first data load happen during onCreateView. Any exception
            // stops the rest of the setup without being reported.
            prefs = new AppPreferences(getActivity().getApplicationContext());

            listView = (ListView) rootView.findViewById(R.id.amfl_lv_enumbers_list);

            searchInput = (EditText) rootView.findViewById(R.id.incl_et_names_servcice);
            infoText = (TextView) rootView.findViewById(R.id.amfl_tv_info_data);
            searchModeButton = (Button) rootView.findViewById(R.id.incl_btn_search_by_data);
            configureFiltersButton = (Button) rootView.findViewById(R.id.incl_btn_configure_filters);
            clearFiltersButton = (Button) rootView.findViewById(R.id.incl_btn_clear_filters);
            searchOtherLayout = (LinearLayout) rootView.findViewById(R.id.amfl_incl_include_search_other);

            // The sort buttons live in a separate header layout, so they are found in
            // vheaderLayout and not in rootView.
            final View vheaderLayout = View.inflate(getActivity(), R.layout.item_enumber_header, null);
            // The header is not selectable. It is added before updateListView sets any adapter,
            // which older Android versions require for addHeaderView.
            listView.addHeaderView(vheaderLayout, null, false);

            resetButton = (ImageButton) rootView.findViewById(R.id.incl_ib_reset);
            codeSortButton = (Button) vheaderLayout.findViewById(R.id.lvhg_btn_Code);
            nameSortButton = (Button) vheaderLayout.findViewById(R.id.lvhg_btn_Name);
            categorySortButton = (Button) vheaderLayout.findViewById(R.id.lvhg_btn_Category);

            statusGroup = (RadioGroup) rootView.findViewById(R.id.incl_rg_status);
            statusAllButton = (RadioButton) rootView.findViewById(R.id.incl_rg_status_all);
            statusSafeButton = (RadioButton) rootView.findViewById(R.id.incl_rg_status_safe);
            statusWarningButton = (RadioButton) rootView.findViewById(R.id.incl_rg_status_warning);
            statusDangerousButton = (RadioButton) rootView.findViewById(R.id.incl_rg_status_dangerous);

            allergicBox = (CheckBox) rootView.findViewById(R.id.incl_cb_allergic);
            hyperactivityBox = (CheckBox) rootView.findViewById(R.id.incl_cb_hyperactivity);
            carcinogenicBox = (CheckBox) rootView.findViewById(R.id.incl_cb_carcinogenic);
            gmoBox = (CheckBox) rootView.findViewById(R.id.incl_cb_gmo);
            animalBox = (CheckBox) rootView.findViewById(R.id.incl_cb_animal);
            childrenDangerBox = (CheckBox) rootView.findViewById(R.id.incl_cb_dangerous_for_children);

            categorySpinner = (Spinner) rootView.findViewById(R.id.incl_sp_data);

            // Needs every field above, because it reads and checks the widgets it registers
            // listeners on.
            setupListeners();
        } //end of try
        catch (Exception e) {
        } //end of catch
    } //end of bindViews()

    protected void restoreState() {
        // Loads the state that saveState wrote. Text filters default to "". The int values come
        // back as AppPreferences.getInt returns them, and setupListeners corrects only searchMode
        // afterwards.
        AppPreferences prefs = new AppPreferences(getActivity().getApplicationContext());

        numberFilter = prefs.getString(AppPreferences.listFiltersCode, "");
        nameFilter = prefs.getString(AppPreferences.listFiltersName, "");
        checkedStatusId = prefs.getInt(AppPreferences.listFiltersRadioGroupMode);
        statusFrom = prefs.getInt(AppPreferences.listFiltersStatusMin);
        statusTo = prefs.getInt(AppPreferences.listFiltersStatusMax);
        categoryFilter = prefs.getInt(AppPreferences.listFiltersCategoryId);
        filtersExpanded = prefs.getInt(AppPreferences.listFilterMainMode);
        searchMode = prefs.getInt(AppPreferences.listFilterSearchType);
        scrollPosition = prefs.getInt(AppPreferences.listPosition);
        sortMode = prefs.getInt(AppPreferences.listMainSortType);
        allergicOnly = prefs.getInt(AppPreferences.listMainAllergic);
        hyperactivityOnly = prefs.getInt(AppPreferences.listMainHyperactivity);
        carcinogenicOnly = prefs.getInt(AppPreferences.listMainCarcinogenic);
        gmoOnly = prefs.getInt(AppPreferences.listMainGmo);
        animalOnly = prefs.getInt(AppPreferences.listMainAnimal);
        childrenDangerOnly = prefs.getInt(AppPreferences.dangerForChildren);
    } //end of restoreState()

    protected void setupListeners() {
        try {
            // The order matters here: app and language are needed by loadCategories, and both
            // spinnerOptions and the restored filters must exist before the spinner, checkboxes
            // and radio group are set from them.
            app = (TMApplication) getActivity().getApplication();
            language = LanguageHelper.chooseLanguage(getActivity(), "");

            loadCategories();
            restoreState();

            // Any stored value other than 1 or 2, including a missing one, falls back to searching
            // by number.
            if ((searchMode != 1) && (searchMode != 2)) searchMode = 1; //by number
            // These are raised before the code below changes the text field, the spinner and the
            // radio group, so those first events only record values instead of reloading.
            ignoreRadioEvent = true;
            ignoreSpinerEvent = true;
            ignoreTextEvent = true;

            // listener on search text
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Consumes the one-shot flag set by updateSearchInput and exits without
                        // touching the filter.
                        if (ignoreTextEvent) {
                            ignoreTextEvent = false;
                            return;
                        }
                        String value = searchInput.getText().toString();

                        switch (searchMode) {
                            //numeric filter
                            case 1:
                                numberFilter = value;
                                break;
                            //name filter
                            case 2:
                                nameFilter = value;
                                break;
                            default:
                                break;
                        } //end of switch

                        // The typed text becomes the filter for the current mode. The list is then
                        // queried again on every text change, keeping the current sort.
                        updateFilterButtons();

                        reloadData(true, sortMode, false);
                        updateListView();
                    }
                    catch(Exception e) {
                    }
                }
            });

            // listener on search button
            searchModeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between number and name search. updateSearchInput then shows the
                    // stored filter for the new mode and sets its input type.
                    switch (searchMode) {
                        case 1: //Number > Name
                            searchMode = 2;
                            searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 2: //Name > Number
                            searchMode = 1;
                            searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        default:
                            break;
                    } // end of switch

                    // Other filters stay in force across a mode switch, so the reload still
                    // applies, for example, a stored name filter while number search is shown.
                    updateSearchInput();
                    updateFilterButtons();

                    reloadData(true, sortMode, false);
                    updateListView();

                    updateSearchModeButton();
                }
            }); //end of listener

            // listener on configure filters button
            configureFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles only the panel's visibility and arrow. No data is reloaded.
                    switch (filtersExpanded) {
                        case 0:
                            filtersExpanded = 1;
                            break;
                        case 1:
                            filtersExpanded = 0;
                            break;
                        default:
                            break;
                    }//end of switch

                    updateFilterButtons();
                }
            });
            // listener on clear filters button
            clearFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resets every filter to its unfiltered value, including both text filters
                    // whichever mode is shown.
                    numberFilter = "";
                    nameFilter = "";
                    statusFrom = 0;
                    statusTo = 9;
                    checkedStatusId = R.id.incl_rg_status_all;
                    allergicOnly = 0;
                    hyperactivityOnly = 0;
                    carcinogenicOnly = 0;
                    gmoOnly = 0;
                    animalOnly = 0;
                    childrenDangerOnly = 0;
                    // With ignoreRadioEvent false, a change of the checked button here runs the
                    // radio listener, including its own reload.
                    statusGroup.check(checkedStatusId);
                    // Reselects the first spinner option and takes its id, 0, as the category
                    // filter.
                    categoryFilter = setupCategorySpinner(categorySpinner, 0);

                    updateSearchInput();
                    updateFilterButtons();

                    restoreCheckBoxes();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            });
            // listener on reset data
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears only the filter of the current search mode and leaves the other text
                    // filter as it was.
                    switch (searchMode) {
                        //numeric filter
                        case 1:
                            numberFilter = "";
                            break;
                        //name filter
                        case 2:
                            nameFilter = "";
                            break;
                        default:
                            break;
                    } //end of switch
                    updateSearchInput();
                    updateFilterButtons();

                    reloadData(true, sortMode, false);
                    updateListView();
                }
            });
            // listener on code sort button
            codeSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls back to the top, because row positions change with the new order.
                    scrollPosition = -1;
                    // SORT_BY_CODE_ASC only names the code column here. With toggle true,
                    // reloadData picks ASC or DESC from the current sortMode.
                    reloadData(true, SORT_BY_CODE_ASC, true);
                    updateListView();
                }
            });
            // listener on name sort button
            nameSortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = -1;
                    reloadData(true, SORT_BY_NAME_ASC, true);
                    updateListView();
                }
            });
            // listener on category sort button
            categorySortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPosition = -1;
                    reloadData(true, SORT_BY_CATEGORY_ASC, true);
                    updateListView();
                }
            });
            // listener on status buttons group
            statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to the inclusive status range: all 0..9, safe 0..3,
                    // warning 4..6, dangerous 7..9. An unknown id keeps the previous range.
                    switch (checkedId) {
                        case R.id.incl_rg_status_all:
                            statusFrom = 0;
                            statusTo = 9;
                            break;
                        case R.id.incl_rg_status_safe:
                            statusFrom = 0;
                            statusTo = 3;
                            break;
                        case R.id.incl_rg_status_warning:
                            statusFrom = 4;
                            statusTo = 6;
                            break;
                        case R.id.incl_rg_status_dangerous:
                            statusFrom = 7;
                            statusTo = 9;
                            break;
                        default:
                            break;
                    } // end of switch

                    // The range above is updated even for changes made by the code. Only the
                    // reload is skipped.
                    if (!ignoreRadioEvent) {
                        updateSearchInput();
                        updateFilterButtons();

                        reloadData(true, sortMode, false);
                        updateListView();
                    }
                    // Cleared after every event, so only the first event after the flag is raised
                    // is ignored.
                    ignoreRadioEvent = false;
                }
            });

            // region check listeners
            // listener on allergic checkbox activity
            allergicBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box's state after the click sets the 0/1 flag, and the list is queried
                    // again from the top.
                    scrollPosition = -1;
                    if (allergicBox.isChecked()) {
                        allergicOnly = 1;
                    }
                    else {
                        allergicOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on allergic check box

            // listener on hyperactivity checkbox activity
            hyperactivityBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the allergic checkbox, for the hyperactivity flag.
                    scrollPosition = -1;
                    if (hyperactivityBox.isChecked()) {
                        hyperactivityOnly = 1;
                    }
                    else {
                        hyperactivityOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on hyperactivity check box

            // listener on carcinogenic checkbox activity
            carcinogenicBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the allergic checkbox, for the carcinogenic flag.
                    scrollPosition = -1;
                    if (carcinogenicBox.isChecked()) {
                        carcinogenicOnly = 1;
                    }
                    else {
                        carcinogenicOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on carcinogenic check box

            // listener on gmo checkbox activity
            gmoBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the allergic checkbox, for the gmo flag.
                    scrollPosition = -1;
                    if (gmoBox.isChecked()) {
                        gmoOnly = 1;
                    }
                    else {
                        gmoOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on gmo check box

            // listener on animal checkbox activity
            animalBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the allergic checkbox, for the animal flag.
                    scrollPosition = -1;
                    if (animalBox.isChecked()) {
                        animalOnly = 1;
                    }
                    else {
                        animalOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on animal check box

            // listener on child danger checkbox activity
            childrenDangerBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works the same way as the allergic checkbox, for the children danger flag.
                    scrollPosition = -1;
                    if (childrenDangerBox.isChecked()) {
                        childrenDangerOnly = 1;
                    }
                    else {
                        childrenDangerOnly = 0;
                    }

                    updateFilterButtons();
                    reloadData(true, sortMode, false);
                    updateListView();
                }
            }); //end of listener on check box
                // endregion

            // listener on spinner
            restoreCheckBoxes();
            // Reselects the restored category. A stored id that no longer matches an option falls
            // back to option 0 and filter 0.
            categoryFilter = setupCategorySpinner(categorySpinner, categoryFilter);
            // Registered after setSelection. ignoreSpinerEvent, set in setupCategorySpinner, still
            // covers the selection event the spinner delivers later.
            categorySpinner.setOnItemSelectedListener(new SpinnerSelectionListener());

            // Checking the restored button fires the radio listener while ignoreRadioEvent is
            // true, which sets statusFrom/statusTo from the button without reloading.
            switch (checkedStatusId) {
                case R.id.incl_rg_status_all:
                    statusAllButton.setChecked(true);
                    break;
                case R.id.incl_rg_status_safe:
                    statusSafeButton.setChecked(true);
                    break;
                case R.id.incl_rg_status_warning:
                    statusWarningButton.setChecked(true);
                    break;
                case R.id.incl_rg_status_dangerous:
                    statusDangerousButton.setChecked(true);
                    break;
            } // end of switch
            // Cleared here as well, in case no change event fired, for example when the restored
            // id matches no button or the button was already checked.
            ignoreRadioEvent = false;

            // listener on list of emlement
            setItemClickListener(listView);
            // Shows the restored filter text while ignoreTextEvent is set, so the TextWatcher
            // skips the change.
            updateSearchInput();
            updateSearchModeButton();
            updateFilterButtons();

            // reload is false, so a fragment whose items are already filled only re-sorts. A new
            // instance starts with empty items and queries anyway.
            reloadData(false, sortMode, false);
            updateListView();
        } //end of try
        catch (Exception e) {
        } //end of catch
    }
    // endregion

    // ==========================
    // region LIFECYCLE METHODS
    //
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No extra work; all setup happens in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates the layout with attachToRoot false, as the Fragment contract requires, and runs
        // all binding and the first load before returning the view.
        View rootView = inflater.inflate(
                R.layout.fragment_list, container, false);

        bindViews(rootView, savedInstanceState);

        return rootView;
    } //end of onCreateView()

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard and saves the filters, sort and scroll position, so restoreState
        // finds them the next time the view is created.
        AppUtils.hideKeyboard(getActivity());
        saveState();
    } //end of onPause()

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing goes into the Bundle; state survives through AppPreferences and the static
        // fields.
        super.onSaveInstanceState(outState);
    }
    // endregion

    // =================************************
    // region INNER CLASS
    public class SortComparator implements Comparator {
        /**
         * Built per sort call with a fixed mode. order starts at 0 on every compare, so equal
         * items and mode -1 give 0.
         */
        Locale locale = null;
        int sortMode = SORT_BY_CODE_ASC;
        int order = 0;

        // constructor
        public SortComparator(Locale l, int mode) {
            locale = l;
            sortMode = mode;
        } // end of constructor

        public int compareItems(SearchResult item1, SearchResult item2) {
            // Returns the order for two items under the fixed sortMode. A new Collator is made for
            // each call, and the result starts at 0 so unmatched modes and equal keys give 0.
            Collator collator = Collator.getInstance(locale);
            order = 0;

            if (sortMode == SORT_BY_CODE_ASC) {
                // Removes every "E" before converting, so "E100" becomes 100 and codes compare as
                // numbers rather than as text.
                int code1 = AppUtils.toInt(item1.getENumberCode().replace("E", ""));
                int code2 = AppUtils.toInt(item2.getENumberCode().replace("E", ""));
                // In the code ASC mode the larger number gives -1, and the code DESC mode below
                // uses the opposite signs.
                if (code1 > code2) order = -1;
                if (code1 < code2) order = 1;
            }
            if (sortMode == SORT_BY_CODE_DESC) {
                int code1 = AppUtils.toInt(item1.getENumberCode().replace("E", ""));
                int code2 = AppUtils.toInt(item2.getENumberCode().replace("E", ""));
                if (code1 < code2) order = -1;
                if (code1 > code2) order = 1;
            }
            if (sortMode == SORT_BY_NAME_ASC) {
                // The name ASC mode negates the collator result, and the name DESC mode uses it as
                // is, so the two give opposite orders.
                order = -collator.compare(item1.getDetailD(), item2.getDetailD());
            } //end of if
            if (sortMode == SORT_BY_NAME_DESC) {
                order = collator.compare(item1.getDetailD(), item2.getDetailD());
            } //end of if
            if (sortMode == SORT_BY_CATEGORY_ASC) {
                // Categories are compared by the alias description text, with the same negation
                // rule as names.
                order = -collator.compare(item1.getADescription(), item2.getADescription());
            } //end of if
            if (sortMode == SORT_BY_CATEGORY_DESC) {
                order = collator.compare(item1.getADescription(), item2.getADescription());
            } //end of if

            // Modes outside 1..6 match no branch and return 0.
            return order;
        } //end of compareItems()

        @Override
        public int compare(Object o1, Object o2) {
            // Raw Comparator, so both objects are cast. reloadData only sorts lists of
            // SearchResult.
            return compareItems((SearchResult) o1, (SearchResult) o2);
        }
    } //end of Comparator

    /**
     * Turns a spinner selection into a category filter and reloads, unless the selection came from
     * setupCategorySpinner.
     */
    public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if (parent == categorySpinner) {
                // The selected position indexes spinnerOptions directly. Position 0 gives the
                // value "0".
                categoryFilter = AppUtils.toInt(spinnerOptions[position].value);

                if (!ignoreSpinerEvent) {
                    updateSearchInput();
                    updateFilterButtons();

                    reloadData(true, sortMode, false);
                    updateListView();
                } //end of if
                // Cleared on every selection, so only one event after setupCategorySpinner is
                // skipped.
                ignoreSpinerEvent = false;
            } //end of if
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * A value and label pair for the category spinner. value holds the category id as a string and
     * is read back with AppUtils.toInt.
     */
    private static class SpinnerOption {
        final String value;
        final String label;

        SpinnerOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        @Override
        public String toString() {
            // ArrayAdapter displays non-text items through toString, so the spinner shows the
            // label and not the id.
            return this.label;
        }
    }
    // endregion
} //end of class
