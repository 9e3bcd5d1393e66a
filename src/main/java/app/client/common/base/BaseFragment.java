package app.client.common.base;

import android.support.v4.app.Fragment;

import lib.common.core.ui.ViewController;

/** Base of the app's fragments. */
public class BaseFragment extends Fragment implements ViewController {
}
