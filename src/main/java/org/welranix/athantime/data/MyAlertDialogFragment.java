/*
 * Declares a dialog fragment that adds nothing to DialogFragment's behavior.
 */
package org.welranix.athantime.data;

import androidx.fragment.app.DialogFragment;

public class MyAlertDialogFragment extends DialogFragment {

}
