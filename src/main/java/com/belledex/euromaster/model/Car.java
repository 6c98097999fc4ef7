/*
 * Holds one vehicle's record as strings: identity data (enrollment, kilometers, annual kilometers,
 * brand, model), warning fields under Aviso_ keys, item fields such as NeumaticosDel, and a
 * numeric id. Gson reads and writes the @Expose fields under the JSON keys named in their
 * @SerializedName annotations. Year of production, workshop and content type carry no annotations
 * and are filled only by the constructor or setters. getList and getRevisionList flatten chosen
 * fields into fixed-order lists, and clone gives a field-by-field copy.
 */
package com.belledex.euromaster.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implementing Cloneable is what lets the inherited Object.clone used below copy the object
 * instead of throwing CloneNotSupportedException.
 */
public class Car implements Cloneable{

	/**
	 * Every field keeps its value as a String, kilometers included, so any arithmetic or date
	 * handling is left to callers; a key missing from the JSON leaves its field null.
	 */
	@Expose
	@SerializedName("Matricula")
	private String mEnrollment;
	@Expose
	@SerializedName("KM")
	private String mKilometers;
	@Expose
	@SerializedName("KM_Anuales")
	private String mAnnual_kilometers;
	@Expose
	@SerializedName("mBrand")
	private String mBrand;
	@Expose
	@SerializedName("mMode")
	private String mModel;
	private String mYearOfProduction;
	@Expose
	@SerializedName("FechaUltimoMasterCheck")
	private String mLastRevisionDate;
	@Expose
	@SerializedName("Aviso_Bateria")
	private String mBatteries;
	@Expose
	@SerializedName("Aviso_NeumaticosDel")
	private String mTire;
	@Expose
	@SerializedName("Aviso_Alineacion")
	private String mAlignment;
	@Expose
	@SerializedName("Aviso_CambioAceite")
	private String mOilChange;
	@Expose
	@SerializedName("Aviso_Escobillas")
	private String mOfficialReview;
	@Expose
	@SerializedName("Aviso_Amortiguadores")
	private String mChamberOfShockAbsorbers;
	@Expose
	@SerializedName("Aviso_PastillasDel")
	private String mBrakePads;
	@Expose
	@SerializedName("Aviso_LiquidoFrenos")
	private String mBrakeFluid;
	@Expose
	@SerializedName("Aviso_Luces")
	private String mLights;
	/**
	 * The fields from here down to mLuces, and the DiscosDel and DiscosTras pair, are reached only
	 * through their own accessors and appear in neither getList nor getRevisionList.
	 */
	@Expose
	@SerializedName("NeumaticosDel")
	private String mNeumaticosDel;
    @Expose
    @SerializedName("NeumaticosTras")
    private String mNeumaticosTras;
	@Expose
	@SerializedName("Alineacion")
	private String mAlineacion;
	@Expose
	@SerializedName("Aceite")
	private String mAceite;
	@Expose
	@SerializedName("PastillasDel")
	private String mPastillasDel;
	@Expose
	@SerializedName("PastillasTras")
	private String mPastillasTras;
	@Expose
	@SerializedName("LiquidoFrenos")
	private String mLiquidoFrenos;
	@Expose
	@SerializedName("Escobillas")
	private String mEscobillas;
	@Expose
	@SerializedName("Bateria")
	private String mBateria;
	@Expose
	@SerializedName("Amortiguadores")
	private String mAmortiguadores;
	@Expose
	@SerializedName("Luces")
	private String mLuces;
    @Expose
	@SerializedName("Aviso_PastillasTras")
	private String mBrakePadsBack;
    @Expose
	@SerializedName("Aviso_NeumaticosTras")
	private String mTireBack;
    /**
     * A primitive long, so a record whose JSON lacks id reads back as 0 rather than null.
     */
    @Expose
	@SerializedName("id")
	private long id;
	@Expose
	@SerializedName("DiscosDel")
	private String DiscosDel;
	@Expose
	@SerializedName("DiscosTras")
	private String DiscosTras;
	/**
	 * Neither field is annotated, so like mYearOfProduction they stay out of exposed-only JSON and
	 * remain null until their setters run.
	 */
	private String mWorkshop, mContentType;

	/**
	 * Fills only the six fields that getList returns; every warning and item field stays null and
	 * id stays 0.
	 */
	public Car(String pmEnrollment, String pmKilometers, String pmAnnual_kilometers, String pmBrand, String pmModel, String pmYearOfProduction){
		this.mEnrollment = pmEnrollment;
		this.mKilometers = pmKilometers;
		this.mAnnual_kilometers = pmAnnual_kilometers;
		this.mBrand = pmBrand;
		this.mModel = pmModel;
		this.mYearOfProduction = pmYearOfProduction;
	}
	/**
	 * Leaves every field at its default; Gson can use this no-argument constructor when building
	 * an instance from JSON and then set the fields directly.
	 */
	public Car(){};

	/**
	 * Returns a shallow copy from Object.clone: each field is copied by value, and since all
	 * reference fields are immutable Strings, using the copy's setters leaves the original
	 * unchanged. The checked exception is not thrown here because the class is Cloneable, but
	 * callers still have to catch or declare it.
	 */
	@Override  
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLastRevisionDate() {
		return mLastRevisionDate;
	}



	public void setLastRevisionDate(String mLastRevisionDate) {
		this.mLastRevisionDate = mLastRevisionDate;
	}



	public String getBatteries() {
		return mBatteries;
	}



	public void setBatteries(String mBatteries) {
		this.mBatteries = mBatteries;
	}



	public String getTire() {
		return mTire;
	}



	public void setTire(String mTire) {
		this.mTire = mTire;
	}



	public String getAlignment() {
		return mAlignment;
	}



	public void setAlignment(String mAlignment) {
		this.mAlignment = mAlignment;
	}



	public String getOilChange() {
		return mOilChange;
	}



	public void setOilChange(String mOilChange) {
		this.mOilChange = mOilChange;
	}



	public String getOfficialReview() {
		return mOfficialReview;
	}



	public void setOfficialReview(String mOfficialReview) {
		this.mOfficialReview = mOfficialReview;
	}



	public String getChamberOfShockAbsorbers() {
		return mChamberOfShockAbsorbers;
	}



	public void setChamberOfShockAbsorbers(String mChamberOfShockAbsorbers) {
		this.mChamberOfShockAbsorbers = mChamberOfShockAbsorbers;
	}



	public String getBrakePads() {
		return mBrakePads;
	}



	public void setBrakePads(String mBrakePads) {
		this.mBrakePads = mBrakePads;
	}



	public String getBrakeFluid() {
		return mBrakeFluid;
	}



	public void setBrakeFluid(String mBrakeFluid) {
		this.mBrakeFluid = mBrakeFluid;
	}



	public String getEnrollment() {
		return mEnrollment;
	}



	public void setEnrollment(String mEnrollment) {
		this.mEnrollment = mEnrollment;
	}



	public String getKilometers() {
		return mKilometers;
	}



	public void setKilometers(String mKilometers) {
		this.mKilometers = mKilometers;
	}



	public String getAnnual_kilometers() {
		return mAnnual_kilometers;
	}



	public void setAnnual_kilometers(String mAnnual_kilometers) {
		this.mAnnual_kilometers = mAnnual_kilometers;
	}



	public String getBrand() {
		return mBrand;
	}



	public void setBrand(String mBrand) {
		this.mBrand = mBrand;
	}



	public String getModel() {
		return mModel;
	}



	public void setModel(String mModel) {
		this.mModel = mModel;
	}



	public String getYearOfProduction() {
		return mYearOfProduction;
	}



	public void setYearOfProduction(String mYearOfProduction) {
		this.mYearOfProduction = mYearOfProduction;
	}

    public String getmNeumaticosDel() {
        return mNeumaticosDel;
    }

    public void setmNeumaticosDel(String mNeumaticosDel) {
        this.mNeumaticosDel = mNeumaticosDel;
    }

    public String getmNeumaticosTras() {
        return mNeumaticosTras;
    }

    public void setmNeumaticosTras(String mNeumaticosTras) {
        this.mNeumaticosTras = mNeumaticosTras;
    }

    public String getmAlineacion() {
        return mAlineacion;
    }

    public void setmAlineacion(String mAlineacion) {
        this.mAlineacion = mAlineacion;
    }

    public String getmAceite() {
        return mAceite;
    }

    public void setmAceite(String mAceite) {
        this.mAceite = mAceite;
    }

    public String getmPastillasDel() {
        return mPastillasDel;
    }

    public void setmPastillasDel(String mPastillasDel) {
        this.mPastillasDel = mPastillasDel;
    }

    public String getmPastillasTras() {
        return mPastillasTras;
    }

    public void setmPastillasTras(String mPastillasTras) {
        this.mPastillasTras = mPastillasTras;
    }

    public String getmLiquidoFrenos() {
        return mLiquidoFrenos;
    }

    public void setmLiquidoFrenos(String mLiquidoFrenos) {
        this.mLiquidoFrenos = mLiquidoFrenos;
    }

    public String getmEscobillas() {
        return mEscobillas;
    }

    public void setmEscobillas(String mEscobillas) {
        this.mEscobillas = mEscobillas;
    }

    public String getmBateria() {
        return mBateria;
    }

    public void setmBateria(String mBateria) {
        this.mBateria = mBateria;
    }

    public String getmAmortiguadores() {
        return mAmortiguadores;
    }

    public void setmAmortiguadores(String mAmortiguadores) {
        this.mAmortiguadores = mAmortiguadores;
    }

    public String getmLuces() {
        return mLuces;
    }

    public void setmLuces(String mLuces) {
        this.mLuces = mLuces;
    }

	/**
	 * The order here is fixed (enrollment, km, annual km, brand, model, year), so callers that
	 * index the list depend on it; null fields appear as null entries.
	 */
	public ArrayList<String> getList(){
		return new ArrayList<>(Arrays.asList(getEnrollment(), getKilometers(), getAnnual_kilometers(), getBrand(), getModel(), getYearOfProduction()));
	}

	public String getWorkshop() {
		return mWorkshop;
	}

	public void setWorkshop(String mWorkshop) {
		this.mWorkshop = mWorkshop;
	}

	public String getLights() {
		return mLights;
	}

	public void setLights(String mLights) {
		this.mLights = mLights;
	}

	/**
	 * The order here is fixed and differs from the declaration order, so callers that index the
	 * list depend on it. mBrakePadsBack and mTireBack are not included, null fields appear as null
	 * entries, and each call builds a new modifiable list whose edits do not reach the Car.
	 */
	public ArrayList<String> getRevisionList(){
        return new ArrayList<String>(Arrays.asList(mTire,
                mAlignment,
                mOilChange,
                mBrakePads,
                mBrakeFluid,
                mOfficialReview,
                mBatteries,
                mChamberOfShockAbsorbers,
                mLights));

	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String pmContentType){
		this.mContentType = pmContentType;
	}

    /**
     * mBrakePadsBack and mTireBack have getters but no setters, so they hold only what Gson read
     * from JSON, or null on a Car built by a constructor.
     */
    public String getBrakePadsBack() {
        return mBrakePadsBack;
    }

    public String getTireBack() {
        return mTireBack;
    }
	public String getDiscosDel() {
		return DiscosDel;
	}

	public void setDiscosDel(String discosDel) {
		DiscosDel = discosDel;
	}

	public String getDiscosTras() {
		return DiscosTras;
	}

	public void setDiscosTras(String discosTras) {
		DiscosTras = discosTras;
	}
}
