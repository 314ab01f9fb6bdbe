/*
 * Tests whether a number lies in an interval written in bracket notation, the key format of the
 * interval tables read by the risk and measure classes.
 */
package fi.dranenix.envi.mtt.model.diseasepressure;

public class Utils {
	public static boolean doesMatchInterval(String s, double value) {
		// The key needs a comma, since without one a[1] throws ArrayIndexOutOfBoundsException.
		String[] a = s.split(",");
		
		String head = a[0];
		String tail = a[1];
		
		// A bracket facing the number includes that bound and one facing away excludes it: "[a,b]"
		// is closed, "[a,b[" and "]a,b]" are half-open, and "]a,b[" is open. An empty bound means
		// unbounded, so "[,5]" accepts everything up to and including 5.
		if(head.startsWith("[") && tail.endsWith("]")) {
			head = head.replace("[", "");
			tail = tail.replace("]", "");
			
			double min = Double.NEGATIVE_INFINITY;
			double max = Double.POSITIVE_INFINITY;
			
			if(!head.isEmpty()) min = Double.valueOf(head);
			if(!tail.isEmpty()) max = Double.valueOf(tail);
			
			if(value >= min && value <= max) {
				return true;
			}
			
			return false;
		}else if(head.startsWith("[") && tail.endsWith("[")) {
			head = head.replace("[", "");
			tail = tail.replace("[", "");
			
			double min = Double.NEGATIVE_INFINITY;
			double max = Double.POSITIVE_INFINITY;
			
			if(!head.isEmpty()) min = Double.valueOf(head);
			if(!tail.isEmpty()) max = Double.valueOf(tail);
			
			// The upper bound is excluded, so "[10,20[" accepts 10 and 19.9 but not 20.
			if(value >= min && value < max) {
				return true;
			}
			
			return false;
		}else if(head.startsWith("]") && tail.endsWith("]")) {
			head = head.replace("]", "");
			tail = tail.replace("]", "");
			
			double min = Double.NEGATIVE_INFINITY;
			double max = Double.POSITIVE_INFINITY;
			
			if(!head.isEmpty()) min = Double.valueOf(head);
			if(!tail.isEmpty()) max = Double.valueOf(tail);
			
			if(value > min && value <= max) {
				return true;
			}
			
			return false;
		}else if(head.startsWith("]") && tail.endsWith("[")) {
			head = head.replace("]", "");
			tail = tail.replace("[", "");
			
			double min = Double.NEGATIVE_INFINITY;
			double max = Double.POSITIVE_INFINITY;
			
			if(!head.isEmpty()) min = Double.valueOf(head);
			if(!tail.isEmpty()) max = Double.valueOf(tail);
			
			if(value > min && value < max) {
				return true;
			}
			
			return false;
		}else {
			// Any other bracket combination is a malformed key.
			throw new RuntimeException("Error processing interval [s = " + s + "]");
		}
	}
}
