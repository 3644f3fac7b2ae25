/*
 * Holds the user's id, avatar, nickname, three count fields kept as strings, a status code and a
 * message.
 */
package com.dradevik.entity;

import java.io.Serializable;

/**
 * 我的信息
 * 
 */
public class UserInfoEntity implements Serializable {
	public String uid;
	public String paid_number;
	public String completed_number;
	public String new_number;
	public String avatar;// 用户头像
	public String username;// 用户昵称
	public int status;
	public String message;

}
