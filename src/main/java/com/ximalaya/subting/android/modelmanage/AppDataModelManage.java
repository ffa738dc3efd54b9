/*
 * A process-wide holder of the app settings. getInstance lazily makes the one instance, init
 * overwrites all three values at once, and the getters read whatever init last set.
 */
package com.ximalaya.subting.android.modelmanage;

/**
 * This app's settings: its id on the content server, its type (5: the category tags are the home
 * tab) and its title. MainTabActivity fills it at start.
 */
public class AppDataModelManage {
	private static AppDataModelManage instance;

	private int id;
	private int type;
	private String title;

	/**
	 * Synchronized, so racing threads cannot create two instances.
	 */
	public static synchronized AppDataModelManage getInstance() {
		if (instance == null) {
			instance = new AppDataModelManage();
		}
		return instance;
	}

	/**
	 * Before the first init, the getters return 0, 0 and null.
	 */
	public void init(int id, int type, String title) {
		this.id = id;
		this.type = type;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}
