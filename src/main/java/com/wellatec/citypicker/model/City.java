package com.wellatec.citypicker.model;

import java.io.Serializable;

/** A picked city (an area id of /common/getArea); Serializable so it can be passed in an Intent extra. */
public class City implements Serializable {

	private String id;
	private String name;

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
