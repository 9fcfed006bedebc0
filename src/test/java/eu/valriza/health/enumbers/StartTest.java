package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunFillsTheListBehindTheConsentAndLicenceDialogs() {
        AppDriver app = AppDriver.start();

        assertEquals(AppDriver.ADDITIVES, app.listRows().size());
        assertEquals("E100|Curcumin|Colours", app.listRows().get(0));
        assertEquals("24", app.text(R.id.amfl_tv_info_data));

        assertNotNull(app.dialog(R.string.s_rodo_title));
        AlertDialog licence = app.dialog(R.string.d_license_title);
        assertEquals(app.activity.getString(R.string.d_license_refused), shadowOf(licence).getMessage().toString());
        assertTrue(licence.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
    }
}
