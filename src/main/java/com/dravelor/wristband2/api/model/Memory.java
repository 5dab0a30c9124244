package com.dravelor.wristband2.api.model;

import com.dravelor.wristband2.api.Utilities;

/**
 * One record ("packet") of the wristband memory, collected from the ee03 notifications.
 *
 * <h3>Memory transfer</h3>
 * The app writes {@code [0x03, 0x06, type, day]} (WristbandHelper.requestMemory). The wristband
 * answers on ee08 with the size reply
 * <pre>
 *   [0]    0x09          length of the rest
 *   [1]    0x86          CMD_GET_MEMORY_SIZE
 *   [2]    type          {@link MemoryType#value}
 *   [3]    day           {@link DayType#value}
 *   [4..7] total payload bytes of all packets, little-endian (informative)
 *   [8..9] packet count n, little-endian (0: nothing stored)
 * </pre>
 * then sends packet 1 on ee03 by itself; packet i (2..n) is sent when the app writes
 * {@code [0x03, 0x07, i low, i high]} (WristbandHelper.requestNextData), followed by the general
 * response {@code [0x03, 0x80, 0x07, 0x00]} on ee08 (ee08 replies let BluetoothLeService send its
 * next queued command). Type values: STEP 0x01, SLEEP 0x02; day values: CURRENT_DAY 0x00 (today),
 * PAST_DAY 0x01 (the days before; the sleep records are read from it).
 *
 * <h3>Packet layout</h3>
 * A packet is a byte string that the wristband cuts into notifications of at most 20 bytes; the
 * notifications are appended in order. Its first 3 bytes are a header:
 * <pre>
 *   [0]    type          {@link MemoryType#value} of the record
 *   [1..2] N             payload length in bytes, little-endian
 * </pre>
 * followed by N payload bytes. The packet is complete once N payload bytes have arrived; bytes
 * past N are ignored.
 * <ul>
 * <li>STEP payload ({@link StepMemory}): [0..5] start time YY MM DD hh mm ss (year 2000 + YY),
 * then one 2-byte little-endian step count per minute from the start time, (N - 6) / 2 minutes.</li>
 * <li>SLEEP payload ({@link SleepMemory}), N = 22, one sleep record: [0..5] go-to-bed time,
 * [6..11] set wake-up time (both YY MM DD hh mm ss), then four durations as an hour byte and a
 * minute byte each (read as minutes): [12..13] time to fall asleep, [14..15] time in bed,
 * [16..17] actual sleep, [18..19] time awake after waking up; [20] times awakened, [21] sleep
 * efficiency in %.</li>
 * </ul>
 */
public abstract class Memory {

	public enum MemoryType {
		STEP(0x01), SLEEP(0x02);

		public int value;

		MemoryType(int value) {
			this.value = value;
		}
	}

	public enum DayType {
		CURRENT_DAY(0x00), PAST_DAY(0x01);

		public int value;

		DayType(int value) {
			this.value = value;
		}
	}

	/** Header bytes in front of the payload. */
	public static final int HEADER_LENGTH = 3;
	/** Bytes of a 6-byte time (YY MM DD hh mm ss). */
	public static final int TIME_LENGTH = 6;
	/** Year that the YY byte of a time counts from. */
	public static final int YEAR_OFFSET = 2000;

	private byte[] header = new byte[HEADER_LENGTH];
	private int headerFilled = 0;
	private byte[] payload;
	private int payloadFilled = 0;

	/** @return null for an unknown byte. */
	public static MemoryType getMemoryTypeFromByte(byte value) {
		for (MemoryType type : MemoryType.values()) {
			if (type.value == Utilities.getUnsignedInteger(value)) {
				return type;
			}
		}
		return null;
	}

	/** @return null for an unknown byte. */
	public static DayType getDayTypeFromByte(byte value) {
		for (DayType type : DayType.values()) {
			if (type.value == Utilities.getUnsignedInteger(value)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Appends one notification of the packet.
	 *
	 * @return true for the notification that completes the packet (it is parsed then); false
	 *         before, and for anything that arrives after it.
	 */
	public boolean fillData(byte[] data) {
		if (data == null || isComplete()) {
			return false;
		}
		int index = 0;
		while (headerFilled < HEADER_LENGTH && index < data.length) {
			header[headerFilled++] = data[index++];
		}
		if (headerFilled < HEADER_LENGTH) {
			return false;
		}
		if (payload == null) {
			payload = new byte[Utilities.getIntFromByteArray(header, 1, 2)];
		}
		int count = Math.min(data.length - index, payload.length - payloadFilled);
		System.arraycopy(data, index, payload, payloadFilled, count);
		payloadFilled += count;
		if (isComplete()) {
			parse(payload);
			return true;
		}
		return false;
	}

	private boolean isComplete() {
		return payload != null && payloadFilled == payload.length;
	}

	/** Fills the data map from the complete payload. */
	protected abstract void parse(byte[] payload);
}
