/*
 * Serializable base whose only field, isad, starts empty, meaning not an ad.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 列表项的基类：isad 为 "true" 时是广告行
 */
public class AdType implements Serializable {

	private static final long serialVersionUID = 1L;

	public String isad = "";
}
