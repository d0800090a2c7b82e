package id.co.norvarel.medapp.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One hospital of /hospitals/nearby or /hospitals/sampleclinic_provider_by_city_by_policy_no,
 * filled by Gson and handed to the detail screen as Gson JSON. The room lists start empty, so a
 * reply without them still lists no rooms.
 */
public class HospitalModel {

    private String name;
    private String address;
    private String cityName = "";
    private String hospitalTypeName;
    private String telephone;
    private String telephoneDisplay;
    /**
     * In kilometres; null when the reply gives no distance.
     */
    private Double distance;
    /**
     * [latitude, longitude]; null when the hospital has no location.
     */
    private List<Float> coordinate;
    private boolean swipeF;
    private boolean outPatient;
    private boolean inPatient;
    private List<HospitalRoomsModel> kamarInap = new ArrayList<>();
    private List<HospitalRoomsModel> kamarBersalin = new ArrayList<>();
    private List<HospitalRoomsModel> kamarBersalinCaesar = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCityName() {
        return cityName;
    }

    public String getHospitalTypeName() {
        return hospitalTypeName;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTelephoneDisplay() {
        return telephoneDisplay;
    }

    public Double getDistance() {
        return distance;
    }

    public List<Float> getCoordinate() {
        return coordinate;
    }

    public Float getLatitude() {
        return coordinate == null ? null : coordinate.get(0);
    }

    public Float getLongitude() {
        return coordinate == null ? null : coordinate.get(1);
    }

    public boolean isSwipeF() {
        return swipeF;
    }

    public boolean isOutPatient() {
        return outPatient;
    }

    public boolean isInPatient() {
        return inPatient;
    }

    public List<HospitalRoomsModel> getKamarInap() {
        return kamarInap;
    }

    public List<HospitalRoomsModel> getKamarBersalin() {
        return kamarBersalin;
    }

    public List<HospitalRoomsModel> getKamarBersalinCaesar() {
        return kamarBersalinCaesar;
    }

    /**
     * One room class with its price per night in rupiah.
     */
    public static class HospitalRoomsModel {

        private String room;
        private double price;

        public String getRoom() {
            return room;
        }

        public double getPrice() {
            return price;
        }
    }
}
