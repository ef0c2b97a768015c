/*
 * Pairs each data field with a fixed integer code via getValue, the same codes as CPABPowerType;
 * only DEVICETIME and OFFLINEDATA are negative.
 */
package tv.lanbefen.blemodule.type;

public enum CPEMPowerType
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

	private CPEMPowerType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
