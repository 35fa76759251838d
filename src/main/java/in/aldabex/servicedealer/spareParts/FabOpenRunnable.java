/*
 * Runs the first step of opening the FAB menu, posted 50 ms after an addFab tap. addFab plays the
 * forward rotation, the sell action grows from zero alpha and scale to full size in 100 ms, and
 * its label fades in over 200 ms. It sets no state; the filter step does that.
 */
package in.aldabex.servicedealer.spareParts;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import in.aldabex.servicedealer.R;

/**
 * This {@link Runnable} opens the FAB sub actions
 */
final class FabOpenRunnable implements Runnable {

	private final SparePartStockListFragment fragment;

	FabOpenRunnable(SparePartStockListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Animation rotation = AnimationUtils.loadAnimation(fragment.getActivity(),
				R.anim.rotate_forward);
		fragment.addFab.startAnimation(rotation);
		fragment.sellProductFab.animate().alpha(1f).scaleX(1f).scaleY(1f)
				.setDuration(100).setInterpolator(new LinearOutSlowInInterpolator());

		fragment.sellProductFabTextLayout.animate().alpha(1.0f).setDuration(200)
				.setInterpolator(new LinearOutSlowInInterpolator());
	}
}
