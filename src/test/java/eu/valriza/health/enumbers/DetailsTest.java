/*
 * Checks the details screen that opens when a list row is tapped. It checks the field texts, the
 * level colour, and which flag panels are shown. @Before starts a fresh app with the fill
 * finished, and open() returns to the list before each further additive.
 */
package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {
    private AppDriver app;

    @Before
    public void startApp() {
        app = AppDriver.start();
    }

    private int visibility(int id) {
        return app.view(id).getVisibility();
    }

    @Test
    public void detailsShowTheRecordColouredByLevelWithItsPanels() {
        app.tap("E102");
        // For E102 both the code and the name take the dangerous colour.
        int dangerous = app.activity.getColor(R.color.color_dangerous);
        assertEquals("E102", app.text(R.id.amfd_tv_code_data));
        assertEquals(dangerous, ((TextView) app.view(R.id.amfd_tv_code_data)).getCurrentTextColor());
        assertEquals("Tartrazine", app.text(R.id.amfd_tv_name_data));
        assertEquals(dangerous, ((TextView) app.view(R.id.amfd_tv_name_data)).getCurrentTextColor());
        // The two recommendation lines are joined with the platform line separator, so a plain
        // "\n" would not match on every system.
        assertEquals("Dangerous, better avoid it." + System.lineSeparator() + "ADI: 7.5 mg/kg body weight a day.",
                app.text(R.id.amfd_tv_recommendation_data));
        assertEquals("Colours", app.text(R.id.amfd_tv_category_data));
        assertEquals("Yellow and orange colours", app.text(R.id.amfd_tv_subcategory_data));
        assertEquals("Synthetic lemon-yellow azo dye.", app.text(R.id.amfd_tv_properties_data));

        // Panels follow E102's flags: those it has are VISIBLE, the rest GONE. This matches its
        // list-row badges in ListTest.
        for (int id : new int[] {R.id.amfd_fl_allergy, R.id.amfd_fl_hyperactivity, R.id.amfd_fl_dangerous_for_children, R.id.amfd_fl_ue})
            assertEquals(View.VISIBLE, visibility(id));
        for (int id : new int[] {R.id.amfd_fl_gmo, R.id.amfd_fl_animal, R.id.amfd_fl_carcinogenic})
            assertEquals(View.GONE, visibility(id));

        // The key is a placeholder: the hidden fields stay empty and no buy-pro panel shows.
        for (int id : new int[] {R.id.amfd_tv_data_data, R.id.amfd_tv_action_data, R.id.amfd_tv_used_data})
            assertEquals("", app.text(id));
        for (int id : new int[] {R.id.amfd_fl_data_buy_pro, R.id.amfd_fl_action_buy_pro, R.id.amfd_fl_used_buy_pro})
            assertEquals(View.GONE, visibility(id));
    }

    private void open(String code) {
        // Details sit on the back stack over the list, so back() pops to the list where tap can
        // find the row.
        app.back();
        app.tap(code);
    }

    @Test
    public void recommendationFollowsTheLevelBandAndTheKindOfAdi() {
        // ADI 888 yields an "ADI: not specified." line, while a missing ADI (E901) drops the line
        // entirely.
        app.tap("E300"); // level 0, ADI 888
        assertEquals("Safe to use." + System.lineSeparator() + "ADI: not specified.", app.text(R.id.amfd_tv_recommendation_data));
        open("E901"); // level 0, no ADI
        assertEquals("Safe to use.", app.text(R.id.amfd_tv_recommendation_data));
        // Levels 3, 6 and 7 sit at the edges of the colour bands, so these three checks pin where
        // the bands change.
        open("E471"); // level 3
        assertEquals(app.activity.getColor(R.color.color_safe), ((TextView) app.view(R.id.amfd_tv_code_data)).getCurrentTextColor());
        open("E627"); // level 4
        assertEquals("Use with caution." + System.lineSeparator() + "ADI: not specified.", app.text(R.id.amfd_tv_recommendation_data));
        open("E954"); // level 6
        assertEquals(app.activity.getColor(R.color.color_warning), ((TextView) app.view(R.id.amfd_tv_code_data)).getCurrentTextColor());
        open("E129"); // level 7
        assertEquals(app.activity.getColor(R.color.color_dangerous), ((TextView) app.view(R.id.amfd_tv_code_data)).getCurrentTextColor());
        // E129 takes the dangerous colour yet shows no allergy panel: colour follows the level,
        // panels follow the flags.
        assertEquals(View.GONE, visibility(R.id.amfd_fl_allergy));
        open("E128"); // not approved in the EU
        assertEquals(View.GONE, visibility(R.id.amfd_fl_ue));
    }
}
