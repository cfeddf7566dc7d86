/*
 * Pairs a command's display label with a priority number.
 */
package RaltaZa;

public class MenuCommand{
	public String label = "";
	public int priority = 1;
	
	public MenuCommand(String label, int typ, int priority){
		this.label = label;
		this.priority = priority;
	}
}
