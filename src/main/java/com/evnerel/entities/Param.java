package com.evnerel.entities;

/**
 * One form field of a request.
 */
public class Param {

	public String key;

	public String value;

	/**
	 * A plain holder. Neither field is checked or encoded here.
	 */
	public Param(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
