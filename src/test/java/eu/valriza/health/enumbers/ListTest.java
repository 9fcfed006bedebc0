/*
 * Tests the list screen over the 24 filled additives: row texts, colours and badges, tap and back,
 * search by number prefix and by name, status, category and flag filters, sorting by the header
 * buttons, and that all of this survives details and recreation. Expected code lists are compared
 * in the order the list shows them, so they check ordering as well as membership. Each test starts
 * from a fresh app in @Before.
 */
package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import eu.valriza.health.enumbers.db.SearchResult;

@RunWith(RobolectricTestRunner.class)
public class ListTest {
    private AppDriver app;

    @Before
    public void startApp() {
        app = AppDriver.start();
    }

    private int codeColour(String code) {
        // Reads the colour from a freshly built row view of that code.
        return ((TextView) app.row(code).findViewById(R.id.icl_tv_Code)).getCurrentTextColor();
    }

    private boolean badge(String code, int id) {
        return app.row(code).findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void rowsShowCodeColouredByLevelNameCategoryAndOnlyTheirBadges() {
        // Index 1 is the second additive in the default number order.
        assertEquals("E102|Tartrazine|Colours", app.listRows().get(1));
        // level bands: 0-3 safe, 4-6 warning, 7-9 dangerous (E471 is 3, E627 4, E954 6, E129 7)
        assertEquals(app.activity.getColor(R.color.color_safe), codeColour("E471"));
        assertEquals(app.activity.getColor(R.color.color_warning), codeColour("E627"));
        assertEquals(app.activity.getColor(R.color.color_warning), codeColour("E954"));
        assertEquals(app.activity.getColor(R.color.color_dangerous), codeColour("E129"));

        assertTrue(badge("E102", R.id.icl_fl_allergy));
        assertTrue(badge("E102", R.id.icl_fl_hyperactivity));
        assertTrue(badge("E102", R.id.icl_fl_dangerous_for_children));
        assertTrue(badge("E102", R.id.icl_fl_ue));
        assertTrue(!badge("E102", R.id.icl_fl_gmo) && !badge("E102", R.id.icl_fl_animal) && !badge("E102", R.id.icl_fl_carcinogenic));
        assertTrue(badge("E471", R.id.icl_fl_gmo) && badge("E471", R.id.icl_fl_animal));
        assertTrue(badge("E250", R.id.icl_fl_carcinogenic));
        assertTrue(!badge("E128", R.id.icl_fl_ue));
    }

    @Test
    public void tapOpensTheDetailsAndBackReturnsToTheList() {
        app.tap("E120");
        assertEquals("E120", app.text(R.id.amfd_tv_code_data));
        assertEquals("Carmine", app.text(R.id.amfd_tv_name_data));

        app.back();
        assertEquals(AppDriver.ADDITIVES, app.listRows().size());
    }

    @Test
    public void searchByNumberPrefixOrByNameEachModeKeepingItsText() {
        // Number mode keeps codes whose digits start with the typed text. "1" keeps the six E1xx
        // codes, and "10" keeps E100 and E102 but not E110.
        app.type("1");
        assertEquals(Arrays.asList("E100", "E102", "E110", "E120", "E128", "E129"), app.codes());
        app.type("10");
        assertEquals(Arrays.asList("E100", "E102"), app.codes());

        // Switching to Name shows an empty field but keeps the number text: switching back
        // restores "10".
        app.click(R.id.incl_btn_search_by_data);
        assertEquals("Name", app.text(R.id.incl_btn_search_by_data));
        assertEquals("", app.text(R.id.incl_et_names_servcice));
        app.type("ACID");
        assertEquals(Arrays.asList(), app.codes()); // both filters apply: no "acid" among E10x

        app.click(R.id.incl_btn_search_by_data);
        assertEquals("Number", app.text(R.id.incl_btn_search_by_data));
        assertEquals("10", app.text(R.id.incl_et_names_servcice));
        // Reset clears only the current Number text. The four codes left show that the Name-mode
        // "ACID" still filters.
        app.click(R.id.incl_ib_reset);
        assertEquals("", app.text(R.id.incl_et_names_servcice));
        assertEquals(Arrays.asList("E200", "E300", "E330", "E471"), app.codes());

        app.type("999");
        assertEquals(0, app.listRows().size());
        // The info field shows the row count, 0 here.
        assertEquals("0", app.text(R.id.amfl_tv_info_data));
    }

    @Test
    public void statusCategoryAndFlagFiltersCombineAndResetClearsThem() {
        app.click(R.id.incl_btn_configure_filters);
        // The Filters button opens the filter panel and its arrow turns to ▲.
        assertEquals(View.VISIBLE, app.view(R.id.amfl_incl_include_search_other).getVisibility());
        assertEquals("Filters ▲", app.text(R.id.incl_btn_configure_filters));

        // 9 + 8 + 7 = 24 = ADDITIVES, so each additive falls in exactly one status band.
        app.click(R.id.incl_rg_status_safe);
        assertEquals(Arrays.asList("E100", "E200", "E300", "E322", "E330", "E401", "E415", "E471", "E901"), app.codes());
        app.click(R.id.incl_rg_status_warning);
        assertEquals(Arrays.asList("E120", "E211", "E220", "E407", "E621", "E627", "E631", "E954"), app.codes());
        app.click(R.id.incl_rg_status_dangerous);
        assertEquals(Arrays.asList("E102", "E110", "E128", "E129", "E250", "E320", "E951"), app.codes());

        // Position 0 is "All" and position 2 is "E2xx Preservatives". Together with the dangerous
        // status this leaves only E250.
        Spinner categories = app.view(R.id.incl_sp_data);
        assertEquals("All", categories.getItemAtPosition(0).toString());
        assertEquals("E2xx Preservatives", categories.getItemAtPosition(2).toString());
        // setSelection alone does not run the listener here; idle lets it filter.
        categories.setSelection(2);
        app.idle();
        assertEquals(Arrays.asList("E250"), app.codes());

        app.click(R.id.incl_rg_status_all);
        app.click(R.id.incl_cb_allergic);
        assertEquals(Arrays.asList("E211", "E220"), app.codes());
        // Status All is not counted: the category and the allergic box make 2.
        assertEquals("2 reset", app.text(R.id.incl_btn_clear_filters));

        app.click(R.id.incl_btn_clear_filters);
        // Clearing brings the count to 0, the full 24 rows back, and the box unchecked.
        assertEquals("0 reset", app.text(R.id.incl_btn_clear_filters));
        assertEquals(AppDriver.ADDITIVES, app.listRows().size());
        assertTrue(!((CheckBox) app.view(R.id.incl_cb_allergic)).isChecked());

        app.click(R.id.incl_btn_configure_filters);
        assertEquals(View.GONE, app.view(R.id.amfl_incl_include_search_other).getVisibility());
    }

    @Test
    public void eachFlagBoxKeepsOnlyAdditivesWithItsFlag() {
        // Boxes and expected lists pair by index. Each box is clicked on and then off, so one flag
        // applies at a time.
        int[] boxes = {R.id.incl_cb_allergic, R.id.incl_cb_hyperactivity, R.id.incl_cb_carcinogenic,
                R.id.incl_cb_gmo, R.id.incl_cb_animal, R.id.incl_cb_dangerous_for_children};
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("E102", "E110", "E120", "E211", "E220", "E320", "E322", "E621", "E627", "E901"),
                Arrays.asList("E102", "E110", "E129", "E211"),
                Arrays.asList("E128", "E250", "E320", "E951", "E954"),
                Arrays.asList("E322", "E415", "E471", "E951"),
                Arrays.asList("E120", "E471", "E627", "E631", "E901"),
                Arrays.asList("E102", "E110", "E128", "E129", "E250", "E407", "E621", "E631", "E951"));
        for (int i = 0; i < boxes.length; i++) {
            app.click(boxes[i]);
            assertEquals(expected.get(i), app.codes());
            app.click(boxes[i]);
        }
        app.click(R.id.incl_cb_allergic);
        app.click(R.id.incl_cb_dangerous_for_children);
        // Two boxes combine as AND: the intersection of the allergic list and the
        // dangerous-for-children list is E102, E110, E621.
        assertEquals(Arrays.asList("E102", "E110", "E621"), app.codes());
    }

    @Test
    public void sortButtonsSortAndASecondClickReverses() {
        // A header view comes back from the adapter as the same instance, so this is the on-screen
        // button and its text reflects later clicks.
        Button code = app.header(R.id.lvhg_btn_Code);
        code.performClick();
        app.idle();
        // The first click sorts descending (E954 first, ▼) and the second sorts ascending (E100
        // first, ▲).
        assertEquals("E954", app.codes().get(0));
        assertEquals("Number ▼", code.getText().toString());
        code.performClick();
        app.idle();
        assertEquals("E100", app.codes().get(0));
        assertEquals("Number ▲", code.getText().toString());

        Button name = app.header(R.id.lvhg_btn_Name);
        name.performClick();
        app.idle();
        assertEquals("E415|Xanthan gum|Thickeners, stabilisers and emulsifiers", app.listRows().get(0));
        // Sorting by name removes the arrow from the code button.
        assertEquals("Number", code.getText().toString());
        name.performClick();
        app.idle();
        assertEquals("E129|Allura Red AC|Colours", app.listRows().get(0));

        Button category = app.header(R.id.lvhg_btn_Category);
        category.performClick();
        app.idle();
        assertTrue(app.listRows().get(0).endsWith("|Thickeners, stabilisers and emulsifiers"));
        category.performClick();
        app.idle();
        assertTrue(app.listRows().get(0).endsWith("|Antioxidants and acidity regulators"));
        assertEquals("Category ▲", category.getText().toString());

        EnumberListFragment list = app.fragment();
        // Builds the inner comparator directly. A positive result for E100 against E102 means mode
        // 1 puts E102 first, in descending order.
        EnumberListFragment.SortComparator byCode = list.new SortComparator(Locale.ENGLISH, 1);
        SearchResult e100 = new SearchResult();
        e100.setENumberCode("E100");
        SearchResult e102 = new SearchResult();
        e102.setENumberCode("E102");
        assertEquals(1, byCode.compare(e100, e102));
        assertEquals(0, byCode.compare(e100, e100)); // equal codes, right after an unequal pair
    }

    @Test
    public void searchFiltersSortAndModeSurviveDetailsAndRecreation() {
        // Number text "9", then Name mode with "a", the dangerous status and a descending code
        // sort together leave only E951.
        app.type("9");
        app.click(R.id.incl_btn_search_by_data);
        app.type("a");
        app.click(R.id.incl_btn_configure_filters);
        app.click(R.id.incl_rg_status_dangerous);
        app.header(R.id.lvhg_btn_Code).performClick();
        app.idle();
        List<String> shown = Arrays.asList("E951");
        assertEquals(shown, app.codes());

        app.tap("E951");
        // A round trip through details must leave the whole list state as it was.
        app.back();
        assertState(shown);

        app.controller.recreate();
        // recreate builds a new activity instance, so the field is reassigned.
        app.activity = app.controller.get();
        // The new onCreate shows a new list fragment, so the test waits for its rows before
        // checking.
        app.waitFor(() -> app.view(R.id.amfl_lv_enumbers_list) != null && !app.listRows().isEmpty());
        assertState(shown);
    }

    private void assertState(List<String> shown) {
        assertEquals(shown, app.codes());
        assertEquals("Name", app.text(R.id.incl_btn_search_by_data));
        assertEquals("a", app.text(R.id.incl_et_names_servcice));
        assertEquals(View.VISIBLE, app.view(R.id.amfl_incl_include_search_other).getVisibility());
        assertTrue(((android.widget.RadioButton) app.view(R.id.incl_rg_status_dangerous)).isChecked());
        assertEquals("Number ▼", ((Button) app.header(R.id.lvhg_btn_Code)).getText().toString());
        // The count of active filters is restored along with the rest of the state.
        assertEquals("3 reset", app.text(R.id.incl_btn_clear_filters));
    }
}
