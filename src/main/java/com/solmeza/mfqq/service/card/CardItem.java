/*
 * Holds one card's name, id, image and description. All four are final, set once in the
 * constructor, and read only through the getters.
 */
package com.solmeza.mfqq.service.card;

/**
 * 一张景点卡片
 */
public class CardItem {
	private final String name;
	private final String id;
	private final String image;
	private final String desc;

	public CardItem(String name, String id, String image, String desc) {
		this.name = name;
		this.id = id;
		this.image = image;
		this.desc = desc;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getDesc() {
		return desc;
	}
}
