package co.selberex.v1.closet;

import android.content.Context;
import android.support.v4.app.Fragment;

import co.selberex.v1.core.BaseContainerFragment;

public class ClosetContainerFragment extends BaseContainerFragment {

	@Override
	protected Fragment createFirstFragment() {
		// FirstClosetFragment writes the flag false once the question has been answered.
		if (getActivity().getSharedPreferences("co.selberex.v1", Context.MODE_PRIVATE)
				.getBoolean("firstrun_wardrobe", true)) {
			return new FirstClosetFragment();
		}
		return new ClosetTabsFragment();
	}
}
