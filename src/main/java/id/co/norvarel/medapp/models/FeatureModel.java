/*
 * Holds two page-access flags, one for the benefit page and one for the claim detail page; both
 * start false and change only through their setters.
 */
package id.co.norvarel.medapp.models;

public class FeatureModel {

    private boolean canViewBenefitPage;
    private boolean canViewClaimDetailPage;

    public boolean isCanViewBenefitPage() {
        return canViewBenefitPage;
    }

    public void setCanViewBenefitPage(boolean canViewBenefitPage) {
        this.canViewBenefitPage = canViewBenefitPage;
    }

    public boolean isCanViewClaimDetailPage() {
        return canViewClaimDetailPage;
    }

    public void setCanViewClaimDetailPage(boolean canViewClaimDetailPage) {
        this.canViewClaimDetailPage = canViewClaimDetailPage;
    }
}
