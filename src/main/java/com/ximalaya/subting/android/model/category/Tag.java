/*
 * One category tag. It is Serializable because it travels inside CategoryChlidModel's bundled
 * list.
 */
package com.ximalaya.subting.android.model.category;

import java.io.Serializable;

public class Tag implements Serializable {
	public String name;
	public String cover;
	public int position;
}
