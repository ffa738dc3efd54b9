/*
 * An album found by search: the id, plus the title the adapter shows.
 */
package com.ximalaya.subting.android.model.search;

public class SearchAlbum {
	public long id;
	public String title;
}
