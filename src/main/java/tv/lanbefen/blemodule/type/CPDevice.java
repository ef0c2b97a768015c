/*
 * Gives each device kind a fixed integer code through getValue; declaration order differs from
 * code order (RUNING is 0x02, WALKING 0x03), so use getValue, not ordinal().
 */
package tv.lanbefen.blemodule.type;

public enum CPDevice
{
	NONE(0x00),
	JUMPING(0x01),
	WALKING(0x03),
	RUNING(0x02),
	RIDING(0x04),
	RIDING_V1(0x05),
	RIDING_V2(0x06),
	RIDING_V3(0x07),
	SHAKING(0x08),
	ABPOWER(0x09),
	EMPOWER(0x0A);

	private final int value;

	private CPDevice(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
