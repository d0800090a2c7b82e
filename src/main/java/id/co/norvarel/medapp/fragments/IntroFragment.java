package id.co.norvarel.medapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import id.co.norvarel.medapp.R;

/**
 * Shows a single full-view background image chosen by resource id.
 */
public class IntroFragment extends Fragment {

    /**
     * Set through newInstance on the instance field, which also keeps it in the arguments: a
     * fragment the system recreates through the empty constructor takes it back from there.
     */
    private int backgroundResId;

    public IntroFragment() {
        // Required empty public constructor
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public static final IntroFragment newInstance(int backgroundResId) {
        IntroFragment fragment = new IntroFragment();
        fragment.setBackgroundResId(backgroundResId);
        Bundle arguments = new Bundle();
        arguments.putInt("backgroundResId", backgroundResId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_intro, null);

        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.background_image_view);
        if (getBackgroundResId() == 0 && getArguments() != null) {
            setBackgroundResId(getArguments().getInt("backgroundResId"));
        }
        backgroundImageView.setImageResource(getBackgroundResId());

        return view;
    }
}
