/*
 * Parsed from the category response. It is Serializable so that MainTabActivity can put it in a
 * page's argument bundle.
 */
package com.ximalaya.subting.android.model.category;

import java.io.Serializable;
import java.util.List;

/** A page of a category's tags, with the category's total tag count. */
public class CategoryChlidModel implements Serializable {
	public List<Tag> tags;
	public int totalCount;
}
