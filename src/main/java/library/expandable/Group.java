/*
 * Pairs a group name with the Child list shown under it; items stays null until setItems runs.
 */
package library.expandable;

import java.util.ArrayList;

public class Group {

	private String name;
	private ArrayList<Child> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Child> getItems() {
		return items;
	}

	public void setItems(ArrayList<Child> items) {
		this.items = items;
	}
}
