/*
 * Shows a member's QR code screen. newInstance stores the member through MedicillinCardFragment's
 * shared argument helper, and onCreateView reads it back with getMember and fills the header row
 * with showHeader. It then encodes the card number with ZXing into a square bit matrix and copies
 * it pixel by pixel into a bitmap for the image view. If encoding fails, an exception dialog is
 * shown and the view is returned without a QR image.
 */
package id.co.norvarel.medapp.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.models.ProfileModel;

/**
 * The member's header row and a QR code of the card number, for a provider to scan.
 */
public class MedicillinCardQRFragment extends Fragment {

    /**
     * Width and height in pixels of both the bit matrix and the bitmap, so the pixel array holds
     * 512 * 512 = 262,144 ints.
     */
    private static final int QR_SIZE = 512;

    public MedicillinCardQRFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads the member from the arguments set here, so the fragment is meant to be
     * built through this method rather than the bare constructor.
     */
    public static MedicillinCardQRFragment newInstance(ProfileModel member) {
        MedicillinCardQRFragment fragment = new MedicillinCardQRFragment();
        fragment.setArguments(MedicillinCardFragment.memberArguments(member));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medicillin_card_qr, container, false);
        ProfileModel member = MedicillinCardFragment.getMember(this);

        MedicillinCardFragment.showHeader(this, member,
                (ImageView) view.findViewById(R.id.fragment_qr_profile_picture_image_view),
                (TextView) view.findViewById(R.id.fragment_qr_initial_name_text_view),
                (TextView) view.findViewById(R.id.fragment_qr_name_text_view),
                (TextView) view.findViewById(R.id.fragment_qr_age_text_view));

        ImageView qrCodeImageView = (ImageView) view.findViewById(R.id.fragment_qr_qr_code_image_view);
        try {
            // ZXing scales the code to the requested size, margin included, so every (x, y) below
            // falls inside the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(member.getCardNumber(), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // The array is row-major: pixel x=3, y=2 goes to index 2 * 512 + 3 = 1027. Set
                    // bits become black and clear bits white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // RGB_565 has no alpha channel, which is enough for a two-colour image and uses half
            // the memory of ARGB_8888.
            qrCodeImageView.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565));
        } catch (WriterException e) {
            // Only encode throws this. The dialog reports it, and the header row is still shown.
            DialogUtils.showExceptionDialog(getActivity(), e);
        }

        return view;
    }
}
