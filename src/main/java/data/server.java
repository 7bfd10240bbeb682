/*
 * Supplies two fixed static strings, one a single value and one a space-separated list, through
 * static getters.
 */
package data;

public class server {
	
	private static String ymCenter = "center1@reports.example", ymSender = "center1@reports.example user2@mail.example user3@reports.example";
	
	public server() {}
	
	public static String getYmCenter() {
		return ymCenter;
	}
	
	public static String getYmSender() {
		return ymSender;
	}

}
