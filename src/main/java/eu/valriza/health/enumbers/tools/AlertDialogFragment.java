/*
 * Builds an alert dialog whose id, title, message and button titles travel in the fragment's
 * argument Bundle, so they survive the framework recreating the fragment. newInstance packs the
 * values under fixed keys, and onCreateDialog reads them back under the same keys. Each button
 * click reports the dialog id to the hosting MainActivity.
 */
package eu.valriza.health.enumbers.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.valriza.health.enumbers.MainActivity;
import eu.valriza.health.enumbers.R;

public class AlertDialogFragment extends DialogFragment {

	// newInstance constructor for creating fragment with arguments
	public static AlertDialogFragment newInstance(int id, String title, String message, String positive_title, String negative_title, String neutral_title) {
		AlertDialogFragment fragment = new AlertDialogFragment();

		Bundle args = new Bundle();
		// These keys must match the ones read back in onCreateDialog, or the dialog gets null
		// values.
		args.putInt("id", id);
		args.putString("title", title);
		args.putString("message", message);
		args.putString("positive_title", positive_title);
		args.putString("negative_title", negative_title);
		args.putString("neutral_title", neutral_title);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The id is final so the click listeners can capture it, which lets MainActivity tell
		// which dialog a click came from.
		final int id = getArguments().getInt("id");
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String positive_title = getArguments().getString("positive_title");
		String negative_title = getArguments().getString("negative_title");
		String neutral_title = getArguments().getString("neutral_title");

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(AppUtils.getIconResId());
		builder.setTitle(title);
		builder.setMessage(message);
		// Add action buttons
		builder.setPositiveButton(positive_title, new DialogInterface.OnClickListener() {
			// The host must be a MainActivity, or this cast throws ClassCastException when the
			// button is clicked.
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity) getActivity()).onDialogPositiveClick(id);
			}
		});

		// An empty title leaves the neutral button out, while the positive button is always added.
		if (!neutral_title.equals("")) {
			builder.setNeutralButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((MainActivity) getActivity()).onDialogNeutralClick(id);
				}
			});
		}

		// As with the neutral button, an empty negative title leaves the button out.
		if (!negative_title.equals("")) {
			builder.setNegativeButton(negative_title, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((MainActivity) getActivity()).onDialogNegativeClick(id);
				}
			});
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
