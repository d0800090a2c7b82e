/*
 * Robolectric tests of the plan benefit and member limit screens, using InsuranceTestSupport's
 * server and helpers. budiPlans opens member 0's policy detail and waits for its three plan rows.
 * benefits taps one of those rows and builds the BenefitActivity from the intent that tap started.
 * plafonds opens a member's limit rows. Two tests call restartServer, which swaps one JSON snippet
 * for another, to turn the benefit flag off or rename the disclaimer key.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A plan's benefits (opened from the policy detail, gated by the server's feature flag) and the members' limits and
 * their usage with the disclaimer.
 */
public class BenefitPlafondTest extends InsuranceTestSupport {

    /**
     * Set by budiPlans and read by benefits to find the started intent, so budiPlans must run
     * first.
     */
    private PolicyDetailActivity detail;

    /**
     * Every test starts logged in. Tests that restart the server log in again afterwards.
     */
    @Before
    public void logInMember() throws Exception {
        logIn();
    }

    @Test
    public void planRowsOpenTheirBenefits() {
        LinearLayout plans = budiPlans();
        // The chevron is visible on rows that can open benefits.
        assertEquals(View.VISIBLE, plans.getChildAt(0).findViewById(R.id.li_layout_policy_detail_row_content_chevron_image_view).getVisibility());
        plans.getChildAt(2).performClick();
        // Tapping the third plan row starts no activity, unlike the first two.
        assertNull(shadowOf(detail).getNextStartedActivity());

        BenefitActivity inpatient = benefits(plans, 0);
        assertEquals("Rawat Inap A", inpatient.getTitle().toString());
        // The plan limit is shown with comma digit grouping.
        assertEquals("50,000,000", text(inpatient, R.id.activity_benefit_limit_content_text_view));
        LinearLayout rows = inpatient.findViewById(R.id.activity_benefit_detail_linear_layout);
        // Benefit rows load asynchronously, so the test waits for all three before checking them.
        waitUntil(() -> rows.getChildCount() == 3);
        // assertRow reads benefit name, unit, provider limit and non-provider limit. A limit may
        // be an amount, a percentage or Unlimited.
        assertRow(rows.getChildAt(0), "Kamar & Makan", "Per visit", "1,000,000", "800,000");
        assertRow(rows.getChildAt(1), "Biaya Operasi", "Per confinement", "Unlimited", "80%");
        assertRow(rows.getChildAt(2), "Obat-obatan", "Per year", "100%", "80%");

        BenefitActivity outpatient = benefits(plans, 1);
        LinearLayout outpatientRows = outpatient.findViewById(R.id.activity_benefit_detail_linear_layout);
        waitUntil(() -> outpatientRows.getChildCount() == 2);
        assertRow(outpatientRows.getChildAt(0), "Konsultasi Dokter Umum", "Per visit", "300,000", "250,000");
    }

    @Test
    public void benefitsStayClosedWhenTheServerFlagIsOff() throws Exception {
        // With canViewBenefitPage false, the chevron is gone and a tap starts nothing, although
        // canViewClaimDetailPage stays true.
        restartServer("\"canViewBenefitPage\": true, \"canViewClaimDetailPage\": true", "\"canViewBenefitPage\": false, \"canViewClaimDetailPage\": true");
        logIn();
        LinearLayout plans = budiPlans();
        assertEquals(View.GONE, plans.getChildAt(0).findViewById(R.id.li_layout_policy_detail_row_content_chevron_image_view).getVisibility());
        plans.getChildAt(0).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void ratePromptAsksForARatingAndOpensTheStore() {
        BenefitActivity activity = benefits(budiPlans(), 0);
        // showRating is called up to 200 times until a dialog appears. If none appears, the
        // assertions that follow fail.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            activity.showRating();
        }
        assertEquals(activity.getString(R.string.dialog_please_rate_text), dialogMessage());
        assertEquals(activity.getString(R.string.dialog_rate_text), dialog().getTitleView().getText().toString());
        clickDialogButton(DialogAction.POSITIVE);
        // The positive button must start an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void plafondListOpensMemberLimits() {
        PlafondActivity activity = Robolectric.buildActivity(PlafondActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_plafond_list_view);
        // Three members are listed, and index 1 is the spouse, Sari Santoso, whose name must reach
        // the detail screen.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Spouse", text(list.getAdapter().getView(1, null, list), R.id.li_policy_relationship_text_view));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlafondDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Sari Santoso", text(Robolectric.buildActivity(PlafondDetailActivity.class, intent).setup().get(),
                R.id.activity_plafond_detail_name_text_view));
    }

    @Test
    public void plafondDetailShowsLimitUsageAndDisclaimerPerPlan() {
        LinearLayout budi = plafonds(0);
        // assertPlafond reads title, limit, usage, circular percentage and notes. The percentage
        // is the share left. 50,000,000 minus 7,000,000 used leaves 43,000,000, which is 86%.
        // 400,000 used of 10,000,000 leaves 96%, and nothing used gives 100%.
        assertPlafond(budi.getChildAt(0), "Rawat Inap A", "Rp 50,000,000", "Rp 7,000,000", "86%", "Limit rawat inap berlaku per tahun polis.");
        assertPlafond(budi.getChildAt(1), "Rawat Jalan A", "Rp 10,000,000", "Rp 400,000", "96%", "Limit rawat jalan dibagi bersama keluarga.");
        assertPlafond(budi.getChildAt(2), "Gigi A", "Rp 3,000,000", "Rp 0", "100%", "Perawatan gigi kosmetik tidak ditanggung.");
        // Member 1 has the same inpatient plan with no usage, so it shows 100%.
        assertPlafond(plafonds(1).getChildAt(0), "Rawat Inap A", "Rp 50,000,000", "Rp 0", "100%", "Limit rawat inap berlaku per tahun polis.");
    }

    @Test
    public void plansShowWhenTheDisclaimerCannotBeHad() throws Exception {
        // Renaming the disclaimer key takes the disclaimer out of the reply, yet plan rows must
        // still appear on both screens.
        restartServer("\"disclaimer\": {", "\"disclaimerGone\": {");
        logIn();
        assertEquals("Rawat Inap A", text(budiPlans().getChildAt(0), R.id.layout_policy_detail_row_content_title_text_view));
        assertEquals("Rawat Inap A", text(plafonds(0).getChildAt(0), R.id.layout_plafond_row_detail_title_text_view));
    }

    private LinearLayout budiPlans() {
        Intent intent = tapMember(PolicyActivity.class, R.id.activity_policy_list_view, 0);
        detail = Robolectric.buildActivity(PolicyDetailActivity.class, intent).setup().get();
        LinearLayout plans = detail.findViewById(R.id.activity_policy_detail_plan_row_linear_layout);
        waitUntil(() -> plans.getChildCount() == 3);
        return plans;
    }

    /**
     * Fails unless the tap started a BenefitActivity. The activity is built from that exact intent
     * so its extras reach it.
     */
    private BenefitActivity benefits(LinearLayout plans, int row) {
        plans.getChildAt(row).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(BenefitActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BenefitActivity.class, intent).setup().get();
    }

    private LinearLayout plafonds(int member) {
        Intent intent = tapMember(PlafondActivity.class, R.id.activity_plafond_list_view, member);
        PlafondDetailActivity activity = Robolectric.buildActivity(PlafondDetailActivity.class, intent).setup().get();
        LinearLayout rows = activity.findViewById(R.id.activity_plafond_detail_plafond_detail_row_linear_layout);
        waitUntil(() -> rows.getChildCount() == 3);
        return rows;
    }

    /**
     * texts must have at least four entries, matched to the view ids by position.
     */
    private static void assertRow(View row, String... texts) {
        int[] ids = {R.id.layout_benefit_detail_row_content_benefit_name_text_view, R.id.layout_benefit_detail_row_content_unit_text_view,
                R.id.layout_benefit_detail_row_content_provider_limit_text_view, R.id.layout_benefit_detail_row_content_non_provider_limit_text_view};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(row, ids[i]));
        }
    }

    /**
     * texts must have at least five entries, matched to the view ids by position.
     */
    private static void assertPlafond(View row, String... texts) {
        int[] ids = {R.id.layout_plafond_row_detail_title_text_view, R.id.layout_plafond_row_detail_content_plafond_value_text_view,
                R.id.layout_plafond_row_detail_content_usage_value_text_view, R.id.layout_plafond_row_detail_circular_text_view,
                R.id.layout_plafond_row_detail_notes_text_view};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(row, ids[i]));
        }
    }
}
