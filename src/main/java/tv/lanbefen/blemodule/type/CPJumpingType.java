/*
 * Pairs four data fields with fixed integer codes, exposed through getValue.
 */
package tv.lanbefen.blemodule.type;

public enum CPJumpingType
{
	SPEED(0x3C),
	TIME(0x3D),
	STEP(0x44),
	CALORIE(0x3F);

	private final int value;

	private CPJumpingType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
