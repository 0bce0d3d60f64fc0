/*
 * Converts between degrees and unit counts for a resolution in arc seconds per unit, and formats
 * doubles to a fixed number of decimals.
 */
import java.text.NumberFormat;

public class Unit {

	public static int getUnitFromAngle(double deg, double resolution){
		// The cast truncates; 1.01° at resolution 180 gives 20.2, so 20 units.
		return (int)(deg*3600/resolution);
	}

	public static double getAngleFromUnit(int units, double resolution){
		return units*resolution/3600;
	}
	
	public static String formatDouble(double value, int digits){
		NumberFormat formatter = NumberFormat.getInstance();
		formatter.setMaximumFractionDigits(digits);
		formatter.setMinimumFractionDigits(digits);
		return formatter.format(value);
	}
	
	public static void main(String[] args) {
		new Unit();
	}

}
