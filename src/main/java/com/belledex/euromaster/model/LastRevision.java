/*
 * Plain holder for one revision record: a long date and nine string fields, each stored and
 * returned as given, with no validation or JSON annotations.
 */
package com.belledex.euromaster.model;

public class LastRevision {

	/**
	 * Starts at 0, so getDate returns 0 until setDate is called.
	 */
	private long mDate = 0;
	/**
	 * All nine strings start as null; each has exactly one getter and one setter, and none is
	 * derived from another.
	 */
	private String mEmail, mBatch, mLine, mCds, mBilling, mMatricula, mMarca, mModel, mKm;

	public long getDate() {
		return mDate;
	}

	public void setDate(long pmDate) {
		this.mDate = pmDate;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String pmEmail) {
		this.mEmail = pmEmail;
	}

	public String getLine() {
		return mLine;
	}

	public void setLine(String pmLine) {
		this.mLine = pmLine;
	}

	public String getCds() {
		return mCds;
	}

	public void setCds(String pmCds) {
		this.mCds = pmCds;
	}

	public String getBilling() {
		return mBilling;
	}

	public void setBilling(String pmBilling) {
		this.mBilling = pmBilling;
	}

	public String getMatricula() {
		return mMatricula;
	}

	public void setMatricula(String pmMatricula) {
		this.mMatricula = pmMatricula;
	}

	public String getMarca() {
		return mMarca;
	}

	public void setMarca(String pmMarca) {
		this.mMarca = pmMarca;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String pmModel) {
		this.mModel = pmModel;
	}

	public String getKm() {
		return mKm;
	}

	public void setKm(String pmKm) {
		this.mKm = pmKm;
	}

	public String getBatch() {
		return mBatch;
	}

	public void setBatch(String pmBatch) {
		this.mBatch = pmBatch;
	}

}
