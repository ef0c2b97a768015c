/*
 * Pairs riding data fields with integer codes via getValue; here MODEL is 0x42 and DATE 0x43, and
 * VERSION 70 equals 0x46.
 */
package tv.lanbefen.blemodule.type;

public enum CPRidingType
{
	SPEED(0x3C),
	TIME(0x3D),
	DISTANCE(0x3E),
	CALORIE(0x3F),
	PULSE(0x40),
	DAMP(0x41),
	MODEL(0x42),
	DEVICETIME(-0x01),
	OFFLINEDATA(-0x02),
	DATE(0x43),
	VERSION(70);

	private final int value;

	private CPRidingType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
