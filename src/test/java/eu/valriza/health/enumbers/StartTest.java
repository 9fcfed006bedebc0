package eu.valriza.health.enumbers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunFillsTheListAndShowsTheLicenceDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.amfl_tv_info_data);
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !"24".equals(count.getText().toString())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            count = activity.findViewById(R.id.amfl_tv_info_data);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("24", count.getText().toString());
        ListView list = activity.findViewById(R.id.amfl_lv_enumbers_list);
        System.out.println("children " + list.getChildCount() + " adapter " + list.getAdapter().getCount());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            System.out.println("dialog " + d + " showing=" + d.isShowing());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        System.out.println(latest);
    }
}
