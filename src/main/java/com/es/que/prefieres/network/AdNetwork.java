/*
 * Immutable holder of the link and two image strings of one backend entry, any of which may be
 * null.
 */
package com.es.que.prefieres.network;

/** One ad entry of the backend's class AdNetwork. */
public class AdNetwork {
	private final String link, img, img2;

	public AdNetwork(String link, String img, String img2) {
		this.link = link;
		this.img = img;
		this.img2 = img2;
	}

	public String getLink() {
		return link;
	}

	public String getImg() {
		return img;
	}

	public String getImg2() {
		return img2;
	}
}
