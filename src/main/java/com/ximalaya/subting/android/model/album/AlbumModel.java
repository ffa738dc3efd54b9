/*
 * A plain data holder that carries a single album's numeric id.
 */
package com.ximalaya.subting.android.model.album;

public class AlbumModel {
	public long albumId;
}
