/*
 * Each constant carries a fixed integer code, read through getValue; DEVICETIME and OFFLINEDATA
 * alone use negative codes.
 */
package tv.lanbefen.blemodule.type;

public enum CPABPowerType
{
	SPEED(0x3C),
	TIME(0x3D),
	DISTANCE(0x3E),
	CALORIE(0x3F),
	PULSE(0x40),
	MODEL(0x43),
	STEP(0x44),
	DEVICETIME(-0x01),
	OFFLINEDATA(-0x02),
	DATE(0X45),
	VERSION(0x46);
	

	private final int value;

	private CPABPowerType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
