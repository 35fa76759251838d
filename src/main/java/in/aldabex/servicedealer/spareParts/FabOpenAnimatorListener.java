package in.aldabex.servicedealer.spareParts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * This {@link AnimatorListenerAdapter} changes the state of the passed
 * fragment to its visible state once the sub actions menu animation ends
 */
final class FabOpenAnimatorListener extends AnimatorListenerAdapter {

	private final SparePartStockListFragment fragment;

	FabOpenAnimatorListener(SparePartStockListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// stateClosed is the state in which the next addFab tap opens the sub actions again.
		fragment.fabState = fragment.stateClosed;
	}
}
