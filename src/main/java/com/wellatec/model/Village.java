package com.wellatec.model;

import java.io.Serializable;

/**
 * A residential community, as /community/list sends it; Serializable so it can be passed in an
 * Intent extra.
 */
public class Village implements Serializable {

	public String id;
	public String name;
}
