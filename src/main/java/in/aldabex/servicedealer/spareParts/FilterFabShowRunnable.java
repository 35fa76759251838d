/*
 * Runs the second step of opening the FAB menu, posted 100 ms after an addFab tap. The filter
 * action grows to full size in 100 ms and its label fades in over 200 ms. When that fade ends, its
 * listener sets fabState to stateOpen.
 */
package in.aldabex.servicedealer.spareParts;

import android.support.v4.view.animation.LinearOutSlowInInterpolator;

/**
 * This {@link Runnable} shows the filter FAB
 */
final class FilterFabShowRunnable implements Runnable {

	private final SparePartStockListFragment fragment;

	FilterFabShowRunnable(SparePartStockListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.filterFab.animate().alpha(1f).scaleX(1f).scaleY(1f)
				.setDuration(100).setInterpolator(new LinearOutSlowInInterpolator());

		fragment.filterFabTextLayout.animate().alpha(1.0f).setDuration(200)
				.setInterpolator(new LinearOutSlowInInterpolator()).setListener(new FabCloseAnimatorListener(fragment));
	}
}
