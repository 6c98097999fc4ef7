/*
 * Holds places parsed from JSON, plus two static collections that every caller shares: a flat list
 * and a map from a string key to lists of places. Gson fills each Poi from either of two key
 * spellings for most fields. Pois sort by how close their postal code is to one reference string,
 * held in a static field, so setComparator has to run before any sort and then applies to every
 * Poi at once.
 */
package com.belledex.euromaster.model;

import com.belledex.euromaster.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Pois {

    /**
     * Both collections are public, static and mutable, so any caller can replace or edit them; the
     * meaning of the map's keys is set by whatever code fills it.
     */
    public static ArrayList<Poi> sPois = new ArrayList<>();
    public static HashMap<String, List<Poi>> sMapPois = new HashMap<>();

    public static class Poi implements Comparable<Poi> {
        /**
         * Shared by every Poi and every sort; changing it while a sort is running changes the
         * ordering rule partway through, so set it once before sorting.
         */
        private static String comparator;

        /**
         * With value and alternate both given, Gson reads either key, such as name or Nombre, into
         * this field and writes only the value key; if both keys appear, the one read last wins.
         */
        @Expose
        @SerializedName(alternate = "Nombre", value = "name")
        private String mName;
        @Expose
        @SerializedName(alternate = "CodPostal", value = "postal_code")
        private String mPostal_code;
        @Expose
        @SerializedName(alternate = "Latitud", value = "latitude")
        private double mLat;
        @Expose
        @SerializedName(alternate = "Longitud", value = "longitude")
        private double mLng;
        @Expose
        @SerializedName(alternate = "Telefono", value = "phone")
        private String mPhone;
        @Expose
        @SerializedName(alternate = "ID", value = "custom_id")
        private String mCustom_id;
        @Expose
        @SerializedName(alternate = "SitioWeb", value = "url")
        private String mUrl;
        @Expose
        @SerializedName("address1")
        private String mAdress;
        @Expose
        @SerializedName("id")
        private String mId;
        @Expose
        @SerializedName("Domicilio")
        private String mStreet;
        @Expose
        @SerializedName("Poblacion")
        private String mPoblacion;
        @Expose
        @SerializedName("Provincia")
        private String mCity;
        @Expose
        @SerializedName("imageurl")
        private String mImage;
        @Expose
        @SerializedName("pos_type_has_page")
        private String mPos_type_has_page;
        /**
         * A boxed Boolean, so a missing active key leaves null rather than false, and unboxing
         * getActive without a null check would throw.
         */
        @Expose
        @SerializedName(value = "active")
        private Boolean mActive;
        /**
         * An int, so a missing ws key reads as 0.
         */
        @Expose
        @SerializedName(value = "ws")
        private int mWs;

        public static void setComparator(String newComparator) {
            comparator = newComparator;
        }

        /**
         * Gson can use this no-argument constructor; every field then keeps its default until JSON
         * or a setter fills it.
         */
        public Poi() {
        }

        /**
         * Builds a Poi without JSON; every field not passed stays null, mWs stays 0 and mActive
         * stays null.
         */
        public Poi(String pmName, String pmPostal, double pmLat, double pmLng, String pmPos_type_has_page, String pmId) {
            this.mName = pmName;
            this.mPostal_code = pmPostal;
            this.mLat = pmLat;
            this.mLng = pmLng;
            this.mPos_type_has_page = pmPos_type_has_page;
            this.mId = pmId;
        }

        /**
         * Sets only the position and id; every other reference field stays null.
         */
        public Poi(double pmLat, double pmLng, String pmId) {
            this.mLat = pmLat;
            this.mLng = pmLng;
            this.mId = pmId;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public String getImage() {
            return mImage;
        }

        public void setImage(String mImage) {
            this.mImage = mImage;
        }

        public String getAdress() {
            return mAdress;
        }

        public void setAdress(String pmAdress) {
            this.mAdress = pmAdress;
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            this.mId = id;
        }

        public String getName() {
            return mName;
        }

        public String getPostal_code() {
            return mPostal_code;
        }

        public double getLat() {
            return mLat;
        }

        public double getLng() {
            return mLng;
        }

        public String getPhone() {
            return mPhone;
        }

        public void setPhone(String pmPhone) {
            this.mPhone = pmPhone;
        }

        public String getPos_type_has_page() {
            return mPos_type_has_page;
        }

        public void setName(String pmName) {
            this.mName = pmName;
        }

        public void setPostal_code(String pmPostal_code) {
            this.mPostal_code = pmPostal_code;
        }

        public void setLat(double pmLat) {
            this.mLat = pmLat;
        }

        public void setLng(double pmLng) {
            this.mLng = pmLng;
        }

        public String getCustom_id() {
            return mCustom_id;
        }

        public void setCustom_id(String pmCustom_id) {
            this.mCustom_id = pmCustom_id;
        }

        public void setPos_type_has_page(String pmPos_type_has_page) {
            this.mPos_type_has_page = pmPos_type_has_page;
        }

        public String getStreet() {
            return mStreet;
        }

        public void setStreet(String mStreet) {
            this.mStreet = mStreet;
        }

        public String getPoblacion() {
            return mPoblacion;
        }

        public void setPoblacion(String mPoblacion) {
            this.mPoblacion = mPoblacion;
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String mCity) {
            this.mCity = mCity;
        }

        public int getWs() {
            return mWs;
        }

        public void setWs(int mWS) {
            this.mWs = mWS;
        }

        public Boolean getActive() {
            return mActive;
        }

        public void setActive(Boolean mActive) {
            this.mActive = mActive;
        }

        /**
         * Ranks Pois by the value Utils.levenshteinDistance gives for the shared comparator
         * against each postal code, and a smaller value sorts first. If it returns 0 for this Poi
         * and 2 for another, the result is -1 and this Poi comes first. Equal values give 0, so
         * two different places with equally close codes compare as equal.
         */
        @Override
        public int compareTo(final Poi another) {
            int distanciaAnother = Utils.getInstance().levenshteinDistance(comparator, another.getPostal_code());
            int distanciaThis = Utils.getInstance().levenshteinDistance(comparator, getPostal_code());
            if (distanciaThis > distanciaAnother) {
                return 1;
            } else if (distanciaThis < distanciaAnother) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
