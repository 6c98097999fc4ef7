/*
 * Describes a user account as Gson reads it from JSON: personal and contact data, a favorite shop,
 * a token, and an optional nested Car. Several fields accept two key spellings, so one class reads
 * both JSON forms. getList flattens the personal fields into a fixed-order list for callers that
 * index it.
 */
package com.belledex.euromaster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

public class User {

	@Expose
	@SerializedName("car")
	private Car mCar;

	/**
	 * Gson reads either key, such as businessPhone or Telefono, and writes only the first; if both
	 * appear, the one read last wins.
	 */
	@Expose
	@SerializedName(value = "businessPhone", alternate = "Telefono")
	private String mBusinessPhone;
	@Expose
	@SerializedName("address1")
	private String mAddress1;
	@Expose
	@SerializedName(value = "favoriteshop", alternate = "IDTallerFavorito")
	private String mFavoriteShop;
	@Expose
	@SerializedName("accountName")
	private String mAccountName;
	@Expose
	@SerializedName("id")
	private String mId;
	@Expose
	@SerializedName(value = "emailAddress", alternate = "Email")
	private String mEmailAddress;
	/**
	 * Kept apart from the enrollment inside mCar; nothing here keeps the two in step.
	 */
	@Expose
	@SerializedName(value = "mEnrollement", alternate = "MATRICULA")
	private String mEnrollement;
	@Expose
	@SerializedName(value = "firstName", alternate = "Nombre")
	private String mFirstName;
	@Expose
	@SerializedName(value = "dni", alternate = "CIF")
	private String mDNI;
	@Expose
	@SerializedName(value = "mobilePhone", alternate = "Movil")
	private String mMobilePhone;
	@Expose
	@SerializedName("workshop")
	private String mWorkshop;
	@Expose
	@SerializedName("city")
	private String mCity;
	/**
	 * An int, so a missing ws key reads as 0.
	 */
	@Expose
	@SerializedName("ws")
	private int mWs;
	@Expose
	@SerializedName("postalCode")
	private String mPostalCode;
	@Expose
	@SerializedName(value = "lastName", alternate = "Apellidos")
	private String mLastName;
	@Expose
	@SerializedName(value = "MobileToken", alternate = "Token")
	private String mToken;
	/**
	 * mMarca and mModel have getters but no setters, so they hold only what the JSON supplied, or
	 * null.
	 */
	@Expose
	@SerializedName("Marca")
	private String mMarca;
	@Expose
	@SerializedName("Modelo")
	private String mModel;
	public Car getCar() {
		return mCar;
	}
	public void setCar(Car pmCar) {
		this.mCar = pmCar;
	}
	public String getMarca() {
		return mMarca;
	}

	public String getModel() {
		return mModel;
	}


	public String getId() {
		return mId;
	}
	public void setId(String pmId) {
		this.mId = pmId;
	}
	public String getEmailAddress() {
		return mEmailAddress;
	}
	public void setEmailAddress(String pmEmailAddress) {
		this.mEmailAddress = pmEmailAddress;
	}
	public String getAccountName() {
		return mAccountName;
	}
	public void setAccountName(String pmAccountName) {
		this.mAccountName = pmAccountName;
	}
	public String getAddress1() {
		return mAddress1;
	}
	public void setAddress1(String pmAddress1) {
		this.mAddress1 = pmAddress1;
	}
	public String getCity() {
		return mCity;
	}
	public void setCity(String pmCity) {
		this.mCity = pmCity;
	}
	public String getFirstName() {
		return mFirstName;
	}
	public void setFirstName(String pmFirstName) {
		this.mFirstName = pmFirstName;
	}
	public String getLastName() {
		return mLastName;
	}
	public String getEnrollement() {
		return mEnrollement;
	}
	public void setEnrollement(String pmEnrollement) {
		this.mEnrollement = pmEnrollement;
	}
	public void setLastName(String pmLastName) {
		this.mLastName = pmLastName;
	}
	public String getBusinessPhone() {
		return mBusinessPhone;
	}
	public void setBusinessPhone(String pmBusinessPhone) {
		this.mBusinessPhone = pmBusinessPhone;
	}
	public String getPostalCode() {
		return mPostalCode;
	}
	public void setPostalCode(String pmPostalCode) {
		this.mPostalCode = pmPostalCode;
	}
	public String getDNI() {
		return mDNI;
	}
	public void setDNI(String pmDNI) {
		this.mDNI = pmDNI;
	}

	/**
	 * The order is fixed, from first name to mobile phone, so callers that index the list depend
	 * on it; null fields appear as null entries, and each call builds a new list.
	 */
	public ArrayList<String> getList(){
		return new ArrayList<>(Arrays.asList(getFirstName(), getLastName(), getEmailAddress(), getDNI(), getBusinessPhone(), getMobilePhone()));
	}

	public String getWorkshop() {
		return mWorkshop;
	}

	public void setWorkshop(String mWorkshop) {
		this.mWorkshop = mWorkshop;
	}

	public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getMobilePhone() {
        return mMobilePhone;
    }

	public String getFavoriteShop() {
		return mFavoriteShop;
	}

	public void setFavoriteShop(String mFavoriteShop) {
		this.mFavoriteShop = mFavoriteShop;
	}

	public void setMobilePhone(String mMobilePhone) {
        this.mMobilePhone = mMobilePhone;
    }

	public int getWs() {
		return mWs;
	}

	public void setWs(int mWs) {
		this.mWs = mWs;
	}

}
