/*
 * Starts the app and routes every report from its parts through one handler. onCreate resets
 * preference defaults, picks the language, sets the layout, and hands the shared handler to the
 * application object and to the first list fragment. It then runs the consent and rate prompts and
 * starts a licence check that answers on the same handler. handleMessage switches on msg.what: a
 * tapped additive pushes the details fragment, a language change restarts the activity, a finished
 * fill rebuilds the list, and a licence status opens a dialog. The licence dialogs report their
 * buttons back through the onDialog…Click methods with the ids below.
 */
package eu.valriza.health.enumbers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import eu.valriza.health.enumbers.prefs.AppPreferences;
import eu.valriza.health.enumbers.tools.AlertDialogFragment;
import eu.valriza.health.enumbers.tools.AppUtils;
import eu.valriza.health.enumbers.tools.LanguageHelper;
import eu.valriza.health.enumbers.tools.LicenseChecker;
import eu.valriza.health.enumbers.tools.TMApplication;

/**
 * The start. Holds one fragment at a time and takes the messages of the fragments, the database
 * fill and the licence check through one handler.
 */
public class MainActivity extends Activity
{
	/**
	 * Placeholder: the real licence public key is not part of this source.
	 */
	private static final String LICENSE_PUBLIC_KEY = "YOUR_LICENSE_PUBLIC_KEY";
	/**
	 * Passed to AlertDialogFragment.newInstance and compared in onDialogPositiveClick, so they
	 * tell the two licence dialogs apart.
	 */
	private static final int DIALOG_LICENSE_RETRY = 1;
	private static final int DIALOG_LICENSE_REFUSED = 2;

	/**
	 * Set in onCreate. onResume and onDestroy dereference it, so both rely on onCreate having run
	 * first.
	 */
	private TMApplication app = null;
	private LicenseChecker licenseChecker = null;

	/**
	 * Created while the activity is constructed on the main thread, so this handler runs on the
	 * main looper even when the fill thread posts to it. It returns true for every message,
	 * including unknown ones.
	 */
	private final Handler handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Unlike showFragment, this keeps the back stack and adds to it, so Back pops to
				// the list instead of finishing the activity.
				case 13: // an additive was tapped, its code is stored under detailsCode
					getFragmentManager().beginTransaction()
							.replace(R.id.am_fl_container, new DetailsFragment())
							.addToBackStack(null)
							.commit();
					break;
				case 100: // the language was changed in the settings
					// finish() followed by a new start makes onCreate run again, which calls
					// LanguageHelper.chooseLanguage and inflates the layout anew.
					finish();
					startActivity(new Intent(MainActivity.this, MainActivity.class));
					break;
				case 101: // the database is filled
					// The list is rebuilt only when a list fragment holds the container, so a fill
					// that ends while info, settings or details are shown leaves that screen in
					// place.
					if (getFragmentManager().findFragmentById(R.id.am_fl_container) instanceof EnumberListFragment)
						showFragment(new EnumberListFragment(handler));
					break;
				case 500:
					// arg1 carries the status. The tests expect 0, 1 or 2 from LicenseChecker.
					onLicenseStatus(msg.arg1);
					break;
				default:
					break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Defaults are set before the language is chosen and before the repository and licence
		// checker are built, because both of those are given the same prefs or context.
		AppPreferences prefs = new AppPreferences(this);
		prefs.resetDefaults(false);
		LanguageHelper.chooseLanguage(this, "");
		setContentView(R.layout.activity_main);

		app = (TMApplication) getApplication();
		app.initRepository(this, handler);
		app.dispatchCreate(this, handler);
		// The handler is handed to the list so that row taps come back as message 13.
		showFragment(new EnumberListFragment(handler));

		AppUtils.handleRodoConsent(1, this, this);
		AppUtils.maybeShowRateDialog(this);

		// The checker reports through handler message 500, which is handled in onLicenseStatus.
		licenseChecker = new LicenseChecker(this, this, prefs, handler, true, false);
		licenseChecker.checkLicense(LICENSE_PUBLIC_KEY);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.dispatchResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// The application is told about the destroy before super.onDestroy runs.
		app.dispatchDestroy(this);
		super.onDestroy();
	}

	/**
	 * Replaces the shown fragment and forgets the way back.
	 */
	private void showFragment(Fragment fragment)
	{
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry. After a menu switch, Back
		// therefore finishes the activity instead of returning to an earlier details screen.
		getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getFragmentManager().beginTransaction().replace(R.id.am_fl_container, fragment).commit();
	}

	/**
	 * 2 = licensed, 1 = the check could not be made (retry), 0 = not licensed.
	 */
	private void onLicenseStatus(int status)
	{
		// Status 2 and any other value leave dialog null, and nothing is shown.
		AlertDialogFragment dialog = null;
		if (status == 1)
			dialog = AlertDialogFragment.newInstance(DIALOG_LICENSE_RETRY, getString(R.string.d_license_title),
					getString(R.string.d_license_retry), getString(R.string.button_retry), getString(R.string.button_exit), "");
		if (status == 0)
			dialog = AlertDialogFragment.newInstance(DIALOG_LICENSE_REFUSED, getString(R.string.d_license_title),
					getString(R.string.d_license_refused), getString(R.string.button_buy), getString(R.string.button_exit), "");
		if (dialog != null)
		{
			// A dialog that cannot be cancelled can only be closed through its buttons, so Back
			// cannot skip the licence decision.
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "license");
		}
	}

	public void onDialogPositiveClick(int id)
	{
		// Any id other than the two DIALOG_ constants does nothing here.
		if (id == DIALOG_LICENSE_RETRY)
			licenseChecker.retryLicenseCheck(-1);
		if (id == DIALOG_LICENSE_REFUSED)
		{
			AppUtils.openMarketPage(this, AppUtils.getPackageNameVariant(this, false));
			finish();
		}
	}

	/**
	 * Every negative button closes the activity whatever its id, which is the Exit button of both
	 * licence dialogs.
	 */
	public void onDialogNegativeClick(int id)
	{
		finish();
	}

	public void onDialogNeutralClick(int id)
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each menu target goes through showFragment, so switching screens always clears the back
		// stack. The list and settings fragments get the handler so they can send messages 13 and
		// 100.
		switch (item.getItemId())
		{
			case R.id.menu_list:
				showFragment(new EnumberListFragment(handler));
				return true;
			case R.id.menu_info:
				showFragment(new InfoFragment());
				return true;
			case R.id.menu_apps:
				showFragment(new AppsFragment());
				return true;
			case R.id.menu_settings:
				showFragment(new SettingsFragment(handler));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
