/*
 * Shows the JSmart card through the static helpers of MedicillinCardFragment rather than by
 * subclassing it. newInstance puts the member into the arguments. onCreateView reads the member
 * back, fills the header row, writes name, card number, member number and formatted birth date
 * onto the card front, and wires the two flip buttons. Each view it uses is looked up in its own
 * layout under the fragment_jsmart_card id prefix.
 */
package id.co.norvarel.medapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.models.ProfileModel;

/**
 * The member's JSmart card (every TPA but the two with their own card): header row, the card
 * front with the member's data and the card back, as in MedicillinCardFragment but with no
 * policy number.
 */
public class MedicillinJSmartCardFragment extends Fragment {

    public MedicillinJSmartCardFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads the member back from the arguments set here, so this method is the way to
     * build the fragment.
     */
    public static MedicillinJSmartCardFragment newInstance(ProfileModel member) {
        MedicillinJSmartCardFragment fragment = new MedicillinJSmartCardFragment();
        fragment.setArguments(MedicillinCardFragment.memberArguments(member));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every id looked up below must exist in this layout. A missing one gives null, and the
        // cast-and-set or setUpFlip call on it throws.
        View view = inflater.inflate(R.layout.fragment_medicillin_jsmart_card, container, false);
        // A new ProfileModel is parsed from the argument JSON each time the view is created, so
        // changes to it are not kept.
        ProfileModel member = MedicillinCardFragment.getMember(this);

        MedicillinCardFragment.showHeader(this, member,
                (ImageView) view.findViewById(R.id.fragment_jsmart_card_profile_picture_image_view),
                (TextView) view.findViewById(R.id.fragment_jsmart_card_initial_name_text_view),
                (TextView) view.findViewById(R.id.fragment_jsmart_card_name_text_view),
                (TextView) view.findViewById(R.id.fragment_jsmart_card_age_text_view));

        ((TextView) view.findViewById(R.id.fragment_jsmart_card_card_name_text_view)).setText(member.getName());
        ((TextView) view.findViewById(R.id.fragment_jsmart_card_card_number_text_view)).setText(member.getCardNumber());
        ((TextView) view.findViewById(R.id.fragment_jsmart_card_member_number_text_view)).setText(member.getMemberNumber());
        ((TextView) view.findViewById(R.id.fragment_jsmart_card_born_date_text_view)).setText(CommonUtils.formatDisplayDate(member.getBirthDate()));

        // Arguments go in the order front, back, button that shows the back, button that shows the
        // front. The helper only changes visibility on clicks, so the side shown first comes from
        // the layout.
        MedicillinCardFragment.setUpFlip(view.findViewById(R.id.fragment_jsmart_card_front_side_linear_layout),
                view.findViewById(R.id.fragment_jsmart_card_back_side_linear_layout),
                view.findViewById(R.id.fragment_jsmart_card_flip_back_button_image_view),
                view.findViewById(R.id.fragment_jsmart_card_flip_front_button_image_view));

        // The Ion photo load started by showHeader may still be running when the view is returned.
        return view;
    }
}
