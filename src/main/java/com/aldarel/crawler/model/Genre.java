/*
 * Value object for one genre of the store's genre index, holding its numeric id, storefront,
 * display name and parent link. TotalGenreParser builds these, and MainCrawler reads the id, the
 * name and the top-level flag.
 */
package com.aldarel.crawler.model;

/**
 * 种类 genre
 * 
 */
public class Genre {
	private int genreId;
	private String country;
	private String name;

	// 是否为根节点
	private boolean isTopLevel;

	// 所属父节点的genreId
	private int topGenreId;

	/**
	 * The no-argument form marks the genre top-level while topGenreId stays 0, which matches the
	 * rule the four-argument form applies.
	 */
	public Genre() {
		this.isTopLevel = true;
	}

	public Genre(int genreId, String country, String name, int topGenreId) {
		this.setGenreId(genreId);
		this.country = country;
		this.name = name;
		this.topGenreId = topGenreId;
		// Top-level status is derived once here: parent id 0 makes a root genre, while a parent id
		// of 36 makes a sub-genre of genre 36.
		this.isTopLevel = topGenreId == 0;
	}

	public boolean isTopLevel() {
		return isTopLevel;
	}

	/**
	 * This setter and setTopGenreId are independent, so changing one never updates the other.
	 */
	public void setTopLevel(boolean isTopLevel) {
		this.isTopLevel = isTopLevel;
	}

	public int getTopGenreId() {
		return topGenreId;
	}

	public void setTopGenreId(int topGenreId) {
		this.topGenreId = topGenreId;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGenreId() {
		return genreId;
	}

	public void setGenreId(int genreId) {
		this.genreId = genreId;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{genreId:").append(this.genreId);
		sb.append(",country:\"").append(this.country).append("\"");
		sb.append(",name:\"").append(this.name).append("\"");
		sb.append(",isTopLevel:").append(this.isTopLevel);
		sb.append(",topGenreId:").append(this.topGenreId);
		sb.append("}");
		return sb.toString();
	}
}
