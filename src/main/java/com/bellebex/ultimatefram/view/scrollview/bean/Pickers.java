/*
 * A serializable value holding the text a picker draws and an id; the no-argument constructor
 * leaves both null.
 */
package com.bellebex.ultimatefram.view.scrollview.bean;

import java.io.Serializable;

public class Pickers implements Serializable {
	private String showContent;// 选择器显示内容 名称
	private String showId; // id

	public String getShowConetnt() {
		return showContent;
	}

	public String getShowId() {
		return showId;
	}

	public Pickers(String showContent, String showId) {
		super();
		this.showContent = showContent;
		this.showId = showId;
	}

	public Pickers() {
		super();
	}
	
}
