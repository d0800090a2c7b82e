package id.co.norvarel.medapp.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.ProfileModel;

/**
 * The member's card: a header row with photo, name and age, then the card front with the
 * member's data, flipped to the card back and again by the two buttons. MeditapCardFragment
 * shows the same on its own card art; the static helpers here serve every card fragment.
 */
public class MedicillinCardFragment extends Fragment {

    private static final String ARG_MEMBER = "member";

    public MedicillinCardFragment() {
        // Required empty public constructor
    }

    public static MedicillinCardFragment newInstance(ProfileModel member) {
        MedicillinCardFragment fragment = new MedicillinCardFragment();
        fragment.setArguments(memberArguments(member));
        return fragment;
    }

    /**
     * The member travels as Gson JSON in the arguments, so a recreated fragment still has it.
     */
    static Bundle memberArguments(ProfileModel member) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_MEMBER, StoreManager.getManager().getGson().toJson(member));
        return arguments;
    }

    static ProfileModel getMember(Fragment fragment) {
        return StoreManager.getManager().getGson().fromJson(fragment.getArguments().getString(ARG_MEMBER), ProfileModel.class);
    }

    /**
     * Photo, or the first letter of the name when there is no photo, then name and age.
     */
    static void showHeader(Fragment fragment, ProfileModel member, ImageView profilePictureImageView,
                           TextView initialNameTextView, TextView nameTextView, TextView ageTextView) {
        if (!member.getImageUrl().equals("")) {
            Ion.with(fragment.getActivity())
                    .load(member.getImageUrl())
                    .withBitmap()
                    .placeholder(R.drawable.ic_profile_blank)
                    .error(R.drawable.ic_profile_blank)
                    .transform(new Transform() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            return PictureManager.getRoundedCornerBitmap(bitmap);
                        }

                        @Override
                        public String key() {
                            return "UserImageIon";
                        }
                    })
                    .intoImageView(profilePictureImageView);
            initialNameTextView.setVisibility(View.GONE);
        } else {
            initialNameTextView.setText(member.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }
        nameTextView.setText(member.getName());
        ageTextView.setText(fragment.getString(R.string.medicillin_card_age_text, member.getAge()));
    }

    /**
     * The front shows first; the button on the front turns to the back and the one on the back
     * turns to the front.
     */
    static void setUpFlip(final View frontSide, final View backSide, final View flipBackButton, View flipFrontButton) {
        View.OnClickListener flipListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showBack = v == flipBackButton;
                frontSide.setVisibility(showBack ? View.GONE : View.VISIBLE);
                backSide.setVisibility(showBack ? View.VISIBLE : View.GONE);
            }
        };
        flipBackButton.setOnClickListener(flipListener);
        flipFrontButton.setOnClickListener(flipListener);
    }

    protected int getLayoutResId() {
        return R.layout.fragment_medicillin_card;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        ProfileModel member = getMember(this);

        showHeader(this, member,
                (ImageView) view.findViewById(R.id.fragment_card_profile_picture_image_view),
                (TextView) view.findViewById(R.id.fragment_card_initial_name_text_view),
                (TextView) view.findViewById(R.id.fragment_card_name_text_view),
                (TextView) view.findViewById(R.id.fragment_card_age_text_view));

        ((TextView) view.findViewById(R.id.fragment_card_card_name_text_view)).setText(member.getName());
        ((TextView) view.findViewById(R.id.fragment_card_card_number_text_view)).setText(member.getCardNumber());
        ((TextView) view.findViewById(R.id.fragment_card_member_number_text_view)).setText(member.getMemberNumber());
        ((TextView) view.findViewById(R.id.fragment_card_polis_number_text_view)).setText(member.getPolicyNumber());
        ((TextView) view.findViewById(R.id.fragment_card_born_date_text_view)).setText(CommonUtils.formatDisplayDate(member.getBirthDate()));

        setUpFlip(view.findViewById(R.id.fragment_card_front_side_linear_layout),
                view.findViewById(R.id.fragment_card_back_side_linear_layout),
                view.findViewById(R.id.fragment_card_flip_back_button_image_view),
                view.findViewById(R.id.fragment_card_flip_front_button_image_view));

        return view;
    }
}
