/*
 * Plain holder for one weibo. It is passed whole as a Serializable Intent extra (see
 * WeiboFragment.dealClick), so every field type, including the nested retweeted item, must stay
 * Serializable. userID, original_pic and retweetedID have setters but no getters, so they are read
 * through the public fields.
 */
package com.ellavel.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条微博（可带一条被转发的原微博）
 */
public class WeiboItemInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	/**
	 * The parsed time sits beside created_str, which keeps the raw value used for paging.
	 */
	public Date created_at;
	/** 原始时间戳，翻页用 */
	public String created_str;
	/** 评论数 */
	public String cCount;
	/** 转发数 */
	public String rCount;
	public String profile_image_url;
	public String name;
	public String userID;
	public String source;
	public String text;
	public String bmiddle_pic;
	public String thumbnail_pic;
	public String original_pic;
	/** 被转发的原微博，没有时为 null */
	public WeiboItemInfo retweeted;
	/**
	 * This is a separate string set by its own setter. It is not taken from retweeted.
	 */
	public String retweetedID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreated_at() {
		return created_at;
	}

	public void setCreated_at(Date created_at) {
		this.created_at = created_at;
	}

	public String getCreated_str() {
		return created_str;
	}

	public void setCreated_str(String created_str) {
		this.created_str = created_str;
	}

	public String getcCount() {
		return cCount;
	}

	public void setcCount(String cCount) {
		this.cCount = cCount;
	}

	public String getrCount() {
		return rCount;
	}

	public void setrCount(String rCount) {
		this.rCount = rCount;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public void setOriginal_pic(String original_pic) {
		this.original_pic = original_pic;
	}

	public WeiboItemInfo getRetweeted() {
		return retweeted;
	}

	public void setRetweeted(WeiboItemInfo retweeted) {
		this.retweeted = retweeted;
	}

	public void setRetweetedID(String retweetedID) {
		this.retweetedID = retweetedID;
	}
}
