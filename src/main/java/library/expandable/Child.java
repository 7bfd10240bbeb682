/*
 * Holds one name string, which ExpandListAdapter draws as a child row's text.
 */
package library.expandable;

public class Child {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
