package game;

/**
 * Queues the key presses and releases of the device as the characters the screens switch on. In text mode the
 * keypad types multi-tap letters into textBuffer instead.
 */
public final class KeyInput
{
	// presses of the same key closer than this pick the key's next letter
	private static final long MULTITAP_MILLIS = 1000L;
	public boolean hasEvents = false;
	public int eventType = -100;
	public StringBuffer textBuffer = new StringBuffer();
	private String[] keyLetters;
	private char[] queueKeys = new char[32];
	private byte[] queueTypes = new byte[32];
	private int queueStart = 0;
	private int queueCount = 0;
	private boolean textMode = false;
	private int maxLength = 0;
	private int lastTapKey = -1;
	private int tapIndex = 0;
	private long lastTapTime = 0L;

	// letters: the letters of the keys 0-9, * and #, each ended by '^'
	public KeyInput(String letters)
	{
		keyLetters = GameCanvas.splitString(letters, '^');
	}

	public synchronized void press(int keyCode)
	{
		if(textMode && keySlot(keyCode) != -1)
		{
			type(keySlot(keyCode));
			return;
		}
		push(keyCode, (byte) 0);
	}

	public synchronized void release(int keyCode)
	{
		if(textMode && keySlot(keyCode) != -1)
		{
			return;
		}
		push(keyCode, (byte) 1);
	}

	public synchronized char nextKey()
	{
		char key = queueKeys[queueStart];
		eventType = queueTypes[queueStart];
		queueStart = (queueStart + 1) % queueKeys.length;
		queueCount--;
		hasEvents = queueCount > 0;
		return key;
	}

	public synchronized void reset()
	{
		queueCount = 0;
		hasEvents = false;
		eventType = -100;
		lastTapKey = -1;
	}

	public synchronized void setTextMode(boolean on, int length)
	{
		textMode = on;
		maxLength = length;
		lastTapKey = -1;
	}

	private void push(int keyCode, byte type)
	{
		char key;
		switch(keyCode)
		{
			case -1:
				key = '\5';
				break;
			case -2:
				key = '\6';
				break;
			case -3:
				key = '\3';
				break;
			case -4:
				key = '\4';
				break;
			case -5:
				key = '\2';
				break;
			case -6:
				key = '\0';
				break;
			case -7:
				key = '\1';
				break;
			case -8:
				key = '\t';
				break;
			default:
				if(keySlot(keyCode) == -1)
				{
					return;
				}
				key = (char) keyCode;
				break;
		}
		if(queueCount == queueKeys.length)
		{
			return;
		}
		int slot = (queueStart + queueCount) % queueKeys.length;
		queueKeys[slot] = key;
		queueTypes[slot] = type;
		queueCount++;
		hasEvents = true;
	}

	// 0-9 for the digit keys, 10 for '*', 11 for '#', -1 for the others
	private static int keySlot(int keyCode)
	{
		if(keyCode >= '0' && keyCode <= '9')
		{
			return keyCode - '0';
		}
		if(keyCode == '*')
		{
			return 10;
		}
		if(keyCode == '#')
		{
			return 11;
		}
		return -1;
	}

	private void type(int slot)
	{
		String letters = keyLetters[slot];
		long now = System.currentTimeMillis();
		if(slot == lastTapKey && now - lastTapTime < MULTITAP_MILLIS && textBuffer.length() > 0)
		{
			tapIndex = (tapIndex + 1) % letters.length();
			textBuffer.setCharAt(textBuffer.length() - 1, letters.charAt(tapIndex));
		}
		else if(textBuffer.length() < maxLength)
		{
			tapIndex = 0;
			textBuffer.append(letters.charAt(0));
		}
		lastTapKey = slot;
		lastTapTime = now;
	}
}
