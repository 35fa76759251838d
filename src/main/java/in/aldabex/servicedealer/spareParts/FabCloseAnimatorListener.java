package in.aldabex.servicedealer.spareParts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * This {@link AnimatorListenerAdapter} changes the state of the passed
 * fragment to its hidden state once the fab menu animation ends
 */
final class FabCloseAnimatorListener extends AnimatorListenerAdapter {

	private final SparePartStockListFragment fragment;

	FabCloseAnimatorListener(SparePartStockListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// Setting stateOpen marks the sub actions as showing, so the next addFab tap collapses
		// them.
		fragment.fabState = fragment.stateOpen;
	}
}
