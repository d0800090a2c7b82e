/*
 * Tests the member card screens against the API stub after logging in. The card list loads
 * asynchronously, and a tapped row's intent opens MedicillinCardDetailActivity, whose pages are
 * fragments found by the tags "f0", "f1" and so on. The card helper builds that screen from the
 * intent and waits for the page's fragment, and tapMember comes from InsuranceTestSupport. The QR
 * page's bitmap is decoded with ZXing and the text compared with the member's card number.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import id.co.norvarel.medapp.fragments.MedicillinCardFragment;
import id.co.norvarel.medapp.fragments.MedicillinJSmartCardFragment;
import id.co.norvarel.medapp.fragments.MeditapCardFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The member card: the family list, the card of the logged-in member's TPA with its front and back, and the QR code
 * of the card number.
 */
public class MemberCardTest extends InsuranceTestSupport {

    @Test
    public void cardListOpensMemberCard() throws Exception {
        logIn();
        MedicillinCardActivity activity = Robolectric.buildActivity(MedicillinCardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_medicillin_card_list_view);
        // The rows arrive asynchronously, and the family here has three members.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Sari Santoso", text(list.getAdapter().getView(1, null, list), R.id.li_policy_name_text_view));
        // Row 2's card shows that member's own name and card number, not the logged-in member's.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MedicillinCardDetailActivity.class.getName(), intent.getComponent().getClassName());
        View card = card(intent, 0).getView();
        assertEquals("Dimas Santoso", text(card, R.id.fragment_card_card_name_text_view));
        assertEquals("8000100000000003", text(card, R.id.fragment_card_card_number_text_view));
    }

    @Test
    public void cardShowsFrontAndBackAndQrCodeOfTheCardNumber() throws Exception {
        logIn();
        // Row 0 is the logged-in member, whose member number, policy number and birth date are
        // checked below.
        Intent intent = tapMember(MedicillinCardActivity.class, R.id.activity_medicillin_card_list_view, 0);
        MedicillinCardDetailActivity activity = Robolectric.buildActivity(MedicillinCardDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f0") != null);
        View card = activity.getSupportFragmentManager().findFragmentByTag("f0").getView();
        assertEquals("M0001", text(card, R.id.fragment_card_member_number_text_view));
        assertEquals("POL-2024-001", text(card, R.id.fragment_card_polis_number_text_view));
        assertEquals("12-Apr-1985", text(card, R.id.fragment_card_born_date_text_view));
        View front = card.findViewById(R.id.fragment_card_front_side_linear_layout), back = card.findViewById(R.id.fragment_card_back_side_linear_layout);
        // Each flip button hides one side with GONE and shows the other with VISIBLE.
        card.findViewById(R.id.fragment_card_flip_back_button_image_view).performClick();
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        card.findViewById(R.id.fragment_card_flip_front_button_image_view).performClick();
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());

        TabLayout tabs = activity.findViewById(R.id.activity_medicillin_card_tab_layout);
        tabs.getTabAt(1).select();
        // The QR fragment is looked up only after tab 1 is selected and its page has appeared.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f1") != null);
        ImageView qr = activity.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.fragment_qr_qr_code_image_view);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies the whole bitmap with a stride equal to its width, so pixels holds the rows one
        // after another as ARGB ints.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into grey levels, and HybridBinarizer turns
        // those into black and white for the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The QR code holds row 0's card number.
        assertEquals("8000100000000001", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void cardTypeFollowsTheLoggedInMembersTpa() throws Exception {
        logIn();
        assertEquals(MedicillinCardFragment.class, card(tapMember(MedicillinCardActivity.class, R.id.activity_medicillin_card_list_view, 1), 0).getClass());
        // After the stub restarts with a different TpaID and the user logs in again, the same row
        // gives a different card fragment.
        restartServer("\"TpaID\": \"T88PA00001\"", "\"TpaID\": \"T88TE00004\"");
        logIn();
        assertEquals(MeditapCardFragment.class, card(tapMember(MedicillinCardActivity.class, R.id.activity_medicillin_card_list_view, 1), 0).getClass());
        restartServer("\"TpaID\": \"T88PA00001\"", "\"TpaID\": \"T77XY00002\"");
        logIn();
        Fragment jsmart = card(tapMember(MedicillinCardActivity.class, R.id.activity_medicillin_card_list_view, 1), 0);
        assertEquals(MedicillinJSmartCardFragment.class, jsmart.getClass());
        // The JSmart card shows row 1's card number in its own view id.
        assertEquals("8000100000000002", text(jsmart.getView(), R.id.fragment_jsmart_card_card_number_text_view));
    }

    /** The fragment on the card detail screen's page `page`. */
    private static Fragment card(Intent intent, int page) {
        // A new detail screen is built on each call, so each call reads the page of the intent it
        // is given.
        MedicillinCardDetailActivity activity = Robolectric.buildActivity(MedicillinCardDetailActivity.class, intent).setup().get();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f" + page) != null);
        return activity.getSupportFragmentManager().findFragmentByTag("f" + page);
    }
}
