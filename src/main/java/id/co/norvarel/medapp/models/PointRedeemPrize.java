package id.co.norvarel.medapp.models;

/**
 * One prize of /point/prizes, filled by Gson. Its _id is sent back as point_prize_id.
 */
public class PointRedeemPrize {

    private String _id;
    private String prize;
    private int point;

    public String get_id() {
        return _id;
    }

    public String getPrize() {
        return prize;
    }

    public int getPoint() {
        return point;
    }
}
