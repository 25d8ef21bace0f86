/*
 * Immutable row data for the settings lists; only the constructor sets the fields.
 * AppUtils.createItem forwards its arguments in the same order.
 */
package com.calmeno.prayontime.models;

/**
 * One settings row: title, caption, and either a checkbox or an arrow (a dialog arrow when
 * showDialog is set).
 */
public class SectionModel {

	private String title;
	private String caption;
	private boolean showCheckbox;
	private boolean checkboxSelected;
	private boolean showDialog;

	/**
	 * showDialog comes before checkboxSelected in the parameters, unlike the order of the fields.
	 */
	public SectionModel(String title, String caption, boolean showCheckbox, boolean showDialog,
			boolean checkboxSelected) {
		this.title = title;
		this.caption = caption;
		this.showCheckbox = showCheckbox;
		this.showDialog = showDialog;
		this.checkboxSelected = checkboxSelected;
	}

	public String getTitle() {
		return title;
	}

	public String getCaption() {
		return caption;
	}

	public boolean willShowCheckbox() {
		return showCheckbox;
	}

	public boolean isCheckboxSelected() {
		return checkboxSelected;
	}

	public boolean isShowDialog() {
		return showDialog;
	}
}
