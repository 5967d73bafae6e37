/*
 * Mutable record of a master entry's id, name, code, type and date. All are set by the constructor
 * and can be changed through setters. The date is kept as a string, so nothing here parses or
 * checks it.
 */
package com.zennoza.ui.holder;

public class CLMasterInfoHld {

	private int id, type;

	private String name, code, date;

	public CLMasterInfoHld(int id, String name, String code, int type,
			String date) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.type = type;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
