/*
 * Holds a general reply made of a data string, a message and a status code.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class ReturnMessage implements Serializable {
	public String data;
	public String message;
	public int status;

	@Override
	public String toString() {
		return "ReturnMessage [data=" + data + ", message=" + message
				+ ", status=" + status + "]";
	}

}
