package id.co.norvarel.medapp.fragments;

import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.models.ProfileModel;

/**
 * The member's card for the Meditap TPA: the same views as MedicillinCardFragment on the Meditap
 * card art.
 */
public class MeditapCardFragment extends MedicillinCardFragment {

    public static MeditapCardFragment newInstance(ProfileModel member) {
        MeditapCardFragment fragment = new MeditapCardFragment();
        fragment.setArguments(memberArguments(member));
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_meditap_card;
    }
}
