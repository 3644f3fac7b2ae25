/*
 * Holds one comment: its rating, the user name, the text and the creation time.
 */
package com.dradevik.entity;

import java.io.Serializable;

public class CommentData implements Serializable {
	public String rating;
	public String username;
	public String comments;
	public String create_time;

}
