/*
 * Serializable notice record that NoticeDetailActivity receives as the "message" intent extra.
 */
package com.wellatec.activity.message;

import java.io.Serializable;

public class Message implements Serializable{
	public String noticeId;
	public String img;
	public String title;
	public String content;
	public String author;
	public String date;
	
}
