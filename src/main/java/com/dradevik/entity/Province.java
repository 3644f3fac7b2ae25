/*
 * Holds a province id and name; toString returns only the name.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 省
 * 
 */
public class Province implements Serializable{

	public String pid;
	public String pname;
	public int RecNo;

	@Override
	public String toString() {
		return pname;
	}
}
