/*
 * A plain data holder for one row of the search word list.
 */
package com.ximalaya.subting.android.model.search;

/** A search suggestion or history word; id is the album's, or 0 for a plain word. */
public class AssociateModel {
	public String title;
	public long id;
	public String type;
}
