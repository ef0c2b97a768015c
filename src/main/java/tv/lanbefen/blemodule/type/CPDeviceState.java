package tv.lanbefen.blemodule.type;

/**
 * State of the link to a device. The value crosses AIDL to the sharing apps; STATE_OK and
 * STATE_DISCONNECTED carry the device they concern.
 */
public enum CPDeviceState
{
	STATE_CONNECTED(0x01),
	STATE_OK(0x02),
	STATE_DISCONNECTING(0x03),
	STATE_DISCONNECTED(0x04);

	private final int value;
	private CPDevice device;

	private CPDeviceState(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setDevice(CPDevice device)
	{
		this.device = device;
	}

	public CPDevice getDevice()
	{
		return device;
	}
}
