/*
 * STAND-IN for a device: the IDT wristband (a BLE step and sleep band). It is not the real
 * firmware, only a plain replacement that lets the app's own BluetoothLeService, WristbandHelper,
 * Memory parsing and storage run without hardware. It holds what a run or test gives it (step
 * minutes, sleep records, battery, firmware version, serial number, alarms) and answers each
 * command that the app writes to the ee08 characteristic with the notifications the wristband
 * would send, encoded in the layout written down in com.dravelor.wristband2.api.model.Memory and
 * read by com.dravelor.wristband2.api.WristbandBaseActivity. The Bluetooth side (GATT under
 * Robolectric) is in the tests: src/test/java/com/ralbero/standinwristband/StandInWristbandGatt.java.
 * Its DFU service (writeDfu, layout at the top of com.dravelor.wristband2.api.dfu.DfuService) takes a
 * firmware image against the announced size; on activation it keeps the image, resets (every link
 * drops) and from then on reports the version a run or test gave it for a new image.
 */
package com.ralbero.standinwristband;

import com.dravelor.wristband2.api.Utilities;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;
import com.dravelor.wristband2.api.dfu.DfuService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInWristband {
	/** Commands are written to, and answered on, this characteristic. */
	public static final String COMMAND_CHARACTERISTIC = "ee08";
	/** Memory packets are notified on this characteristic. */
	public static final String MEMORY_CHARACTERISTIC = "ee03";
	/** Largest notification. */
	public static final int MTU = 20;
	/**
	 * Service UUID the stand-in advertises: one of the PE388 family, the type that the app's
	 * access code selects in WristbandService.
	 */
	public static final String ADVERTISED_SERVICE_UUID = "fbeb0001-28c4-bfc7-d75f-d89782a5644a";

	/** The DFU service (firmware upgrade): its control point and packet characteristics. */
	public static final String DFU_CONTROL_POINT = DfuService.DFU_CONTROL_POINT_UUID.toString();
	public static final String DFU_PACKET = DfuService.DFU_PACKET_UUID.toString();
	/** Not a notification: the wristband restarts, which drops every link to it. */
	public static final String RESET = "reset";
	/** DFU status codes other than DfuService.STATUS_SUCCESS. */
	static final int DFU_INVALID_STATE = 2, DFU_NOT_SUPPORTED = 3, DFU_DATA_SIZE_EXCEEDS_LIMIT = 4, DFU_CRC_ERROR = 5;

	/** One notification the wristband sends. */
	public static class Notification {
		public final String characteristic;
		public final byte[] value;

		Notification(String characteristic, byte[] value) {
			this.characteristic = characteristic;
			this.value = value;
		}
	}

	/** One sleep record; durations in minutes. */
	public static class SleepRecord {
		final Date goBed, setWakeUp;
		final int fallAsleep, inBed, sleep, awake, timesAwakened, efficiency;

		public SleepRecord(Date goBed, Date setWakeUp, int fallAsleepMinutes, int inBedMinutes, int sleepMinutes,
				int awakeMinutes, int timesAwakened, int efficiency) {
			this.goBed = goBed;
			this.setWakeUp = setWakeUp;
			this.fallAsleep = fallAsleepMinutes;
			this.inBed = inBedMinutes;
			this.sleep = sleepMinutes;
			this.awake = awakeMinutes;
			this.timesAwakened = timesAwakened;
			this.efficiency = efficiency;
		}
	}

	/** Steps per minute, keyed by the minute's start in ms. */
	private final TreeMap<Long, Integer> stepMinutes = new TreeMap<Long, Integer>();
	private final List<SleepRecord> sleepRecords = new ArrayList<SleepRecord>();
	private final List<Alarm> alarms = new ArrayList<Alarm>();
	/** Null until given; a request for a value never given is answered with an error status. */
	private Integer battery;
	private String firmwareVersion;
	private String serialNumber;
	private int uid;
	/** Offset of the wristband clock to this machine's clock, set by the time command. */
	private long clockOffset;
	/** Null until the app sets them. */
	private byte[] userProfile;
	private byte[] sleepSetting;
	private byte[] targetGoal;
	/** Function (notification, sleep key, sleep mode) to the status the app set on it. */
	private final Map<Byte, Byte> functionStatus = new HashMap<Byte, Byte>();

	/** Packets of the memory transfer in progress (packet i is at i - 1). */
	private List<byte[]> pendingPackets = new ArrayList<byte[]>();
	/** A command longer than one write, collected until its length byte is reached. */
	private byte[] partialCommand;

	/** The image the wristband runs since its last upgrade (null before), and the version it has. */
	private byte[] firmware;
	private String upgradeVersion;
	/** The DFU transfer: last op code, announced size (-1: none), bytes taken, packets per receipt. */
	private byte dfuStep;
	private int dfuSize = -1;
	private ByteArrayOutputStream dfuImage;
	private int packetsPerReceipt, dfuPackets;
	/** The largest image the wristband takes (0: no limit given). */
	private int dfuCapacity;

	public synchronized void addStepMinute(Date minute, int steps) {
		long key = minute.getTime() / 60000L * 60000L;
		Integer old = stepMinutes.get(key);
		stepMinutes.put(key, (old == null ? 0 : old) + steps);
	}

	public synchronized void addSleepRecord(SleepRecord record) {
		sleepRecords.add(record);
	}

	public synchronized void setAlarms(List<Alarm> alarmList) {
		alarms.clear();
		alarms.addAll(alarmList);
	}

	public synchronized List<Alarm> getAlarms() {
		return new ArrayList<Alarm>(alarms);
	}

	public synchronized void setBattery(int battery) {
		this.battery = battery;
	}

	public synchronized void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public synchronized void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/** The version the wristband reports once it has activated a new image. */
	public synchronized void setUpgradeVersion(String upgradeVersion) {
		this.upgradeVersion = upgradeVersion;
	}

	public synchronized void setDfuCapacity(int bytes) {
		this.dfuCapacity = bytes;
	}

	/** The image taken by the last upgrade, or null. */
	public synchronized byte[] getFirmware() {
		return firmware;
	}

	public synchronized int getUid() {
		return uid;
	}

	/**
	 * The advertisement (scan record) of the wristband: the 128-bit service UUID (AD type 0x06,
	 * little-endian) and the complete local name (AD type 0x09).
	 */
	public static byte[] scanRecord(String name) {
		java.util.UUID uuid = java.util.UUID.fromString(ADVERTISED_SERVICE_UUID);
		byte[] uuidBytes = new byte[16];
		for (int i = 0; i < 8; i++) {
			uuidBytes[i] = (byte) (uuid.getLeastSignificantBits() >> (8 * i));
			uuidBytes[8 + i] = (byte) (uuid.getMostSignificantBits() >> (8 * i));
		}
		byte[] nameBytes = name.getBytes();
		return concat(concat(new byte[] { 17, 0x06 }, uuidBytes),
				concat(new byte[] { (byte) (nameBytes.length + 1), 0x09 }, nameBytes));
	}

	/**
	 * Takes one write to the command characteristic.
	 *
	 * @return the notifications the wristband answers with, in order (none while a long command is
	 *         still incomplete).
	 */
	public synchronized List<Notification> write(byte[] data) {
		List<Notification> out = new ArrayList<Notification>();
		if (data == null || data.length == 0) {
			return out;
		}
		byte[] command = data;
		if (partialCommand != null) {
			command = new byte[partialCommand.length + data.length];
			System.arraycopy(partialCommand, 0, command, 0, partialCommand.length);
			System.arraycopy(data, 0, command, partialCommand.length, data.length);
		}
		int length = Utilities.getUnsignedInteger(command[0]) + 1;
		if (command.length < length) {
			partialCommand = command;
			return out;
		}
		partialCommand = null;
		handle(command, out);
		return out;
	}

	/**
	 * Takes one write to the DFU control point or packet characteristic (layout at the top of
	 * DfuService).
	 *
	 * @return the notifications on the control point, or {@link #RESET} once the image is activated
	 */
	public synchronized List<Notification> writeDfu(String characteristic, byte[] data) {
		List<Notification> out = new ArrayList<Notification>();
		if (DFU_PACKET.equals(characteristic)) {
			if (dfuStep == DfuService.OP_START_DFU && dfuSize < 0) {
				dfuSize = data.length == 12 ? Utilities.getIntFromByteArray(data, 8, 4) : 0;
				out.add(dfuResponse(DfuService.OP_START_DFU, dfuSize <= 0 ? DFU_NOT_SUPPORTED
						: dfuCapacity > 0 && dfuSize > dfuCapacity ? DFU_DATA_SIZE_EXCEEDS_LIMIT : DfuService.STATUS_SUCCESS));
			} else if (dfuStep == DfuService.OP_RECEIVE_FIRMWARE_IMAGE && dfuImage.size() < dfuSize) {
				dfuImage.write(data, 0, data.length);
				dfuPackets++;
				if (dfuImage.size() >= dfuSize) {
					out.add(dfuResponse(dfuStep, dfuImage.size() == dfuSize ? DfuService.STATUS_SUCCESS
							: DFU_DATA_SIZE_EXCEEDS_LIMIT));
				} else if (packetsPerReceipt > 0 && dfuPackets % packetsPerReceipt == 0) {
					byte[] n = Utilities.getByteArrayFromInteger(dfuImage.size(), 4);
					out.add(new Notification(DFU_CONTROL_POINT, new byte[] { DfuService.OP_PACKET_RECEIPT, n[0], n[1], n[2], n[3] }));
				}
			}
			return out;
		}
		byte op = data.length == 0 ? 0 : data[0];
		if (op == DfuService.OP_START_DFU) {
			dfuSize = -1;
		} else if (op == DfuService.OP_PACKET_RECEIPT_REQUEST) {
			packetsPerReceipt = Utilities.getIntFromByteArray(data, 1, 2);
		} else if (op == DfuService.OP_RECEIVE_FIRMWARE_IMAGE) {
			dfuImage = new ByteArrayOutputStream();
			dfuPackets = 0;
			if (dfuSize <= 0) {
				out.add(dfuResponse(op, DFU_INVALID_STATE));
			}
		} else if (op == DfuService.OP_VALIDATE) {
			out.add(dfuResponse(op, dfuImage != null && dfuImage.size() == dfuSize ? DfuService.STATUS_SUCCESS : DFU_CRC_ERROR));
		} else if (op == DfuService.OP_ACTIVATE_AND_RESET) {
			if (dfuStep == DfuService.OP_VALIDATE && dfuImage.size() == dfuSize) {
				firmware = dfuImage.toByteArray();
				firmwareVersion = upgradeVersion;
				out.add(new Notification(RESET, null));
			} else {
				out.add(dfuResponse(op, DFU_INVALID_STATE));
			}
		} else {
			out.add(dfuResponse(op, DFU_NOT_SUPPORTED));
		}
		dfuStep = op;
		return out;
	}

	private static Notification dfuResponse(byte op, int status) {
		return new Notification(DFU_CONTROL_POINT, new byte[] { DfuService.OP_RESPONSE, op, (byte) status });
	}

	private void handle(byte[] c, List<Notification> out) {
		byte code = c.length > 1 ? c[1] : -1;
		switch (code) {
			case WristbandProtocol.CMD_REQ_INFORMATION:
				answerInformation(Utilities.getUnsignedInteger(c[2]), out);
				break;
			case WristbandProtocol.CMD_REQ_STREAMING:
				if (c[2] == WristbandProtocol.REQ_STREAM_START && battery != null && userProfile != null) {
					out.add(command(streaming()));
				} else {
					out.add(generalResponse(code, c[2] != WristbandProtocol.REQ_STREAM_START));
				}
				break;
			case WristbandProtocol.CMD_SET_TIME:
				Calendar set = Calendar.getInstance();
				set.set(Utilities.getUnsignedInteger(c[2]) + 2000, Utilities.getUnsignedInteger(c[3]) - 1,
						Utilities.getUnsignedInteger(c[4]), Utilities.getUnsignedInteger(c[5]),
						Utilities.getUnsignedInteger(c[6]), Utilities.getUnsignedInteger(c[7]));
				clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_SET_USER_PROFILE:
				userProfile = copy(c, 2, 7);
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_SET_SLEEP_SETTING:
				sleepSetting = copy(c, 2, 5);
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_SET_TARGET_GOAL:
				targetGoal = copy(c, 2, 8);
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_REQ_MEMORY:
				startMemoryTransfer(Memory.getMemoryTypeFromByte(c[2]), Memory.getDayTypeFromByte(c[3]), out);
				break;
			case WristbandProtocol.CMD_REQ_NEXT_DATA:
				int index = Utilities.getIntFromByteArray(c, 2, 2);
				if (index >= 1 && index <= pendingPackets.size()) {
					out.addAll(memory(pendingPackets.get(index - 1)));
				}
				out.add(generalResponse(code, index >= 1 && index <= pendingPackets.size()));
				break;
			case WristbandProtocol.CMD_REQ_CLR_OLD_RECORD:
				stepMinutes.headMap(startOfToday()).clear();
				sleepRecords.clear();
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_SET_ALARM_TIME:
				alarms.clear();
				for (int i = 2; i + 2 < c.length; i += 3) {
					alarms.add(new Alarm(Utilities.getUnsignedInteger(c[i]), Utilities.getUnsignedInteger(c[i + 1]),
							Utilities.getUnsignedInteger(c[i + 2])));
				}
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_SET_DEVICE_ID:
				uid = Utilities.getIntFromByteArray(c, 2, 4);
				out.add(generalResponse(code, true));
				break;
			case WristbandProtocol.CMD_REQ_DEVICE_ID:
				byte[] uidBytes = Utilities.getByteArrayFromInteger(uid, 4);
				out.add(command(new byte[] { 0x05, WristbandProtocol.CMD_GET_DEVICE_ID, uidBytes[0], uidBytes[1],
						uidBytes[2], uidBytes[3] }));
				break;
			case WristbandProtocol.CMD_FUNCTION_SET:
				if (c[3] != WristbandProtocol.FUNCTION_SET_STATUS_GET) {
					functionStatus.put(c[2], c[3]);
					out.add(generalResponse(code, true));
				} else if (functionStatus.containsKey(c[2])) {
					out.add(command(new byte[] { 0x03, WristbandProtocol.CMD_FUNCTION_GET, c[2], functionStatus.get(c[2]) }));
				} else {
					out.add(generalResponse(code, false));
				}
				break;
			default:
				out.add(generalResponse(code, true));
				break;
		}
	}

	private void answerInformation(int type, List<Notification> out) {
		if (missing(type)) {
			out.add(generalResponse(WristbandProtocol.CMD_REQ_INFORMATION, false));
		} else if (type == WristbandProtocol.InformationType.CURRENT_DATETIME.value) {
			out.add(command(concat(new byte[] { 0x07, WristbandProtocol.CMD_GET_DATE_TIME }, time(now()))));
		} else if (type == WristbandProtocol.InformationType.USER_PROFILE.value) {
			out.add(command(concat(new byte[] { (byte) (userProfile.length + 1), WristbandProtocol.CMD_GET_USER_PROFILE },
					userProfile)));
		} else if (type == WristbandProtocol.InformationType.SLEEP_SETTING.value) {
			out.add(command(concat(new byte[] { 0x06, WristbandProtocol.CMD_GET_SLEEP_SETTING }, sleepSetting)));
		} else if (type == WristbandProtocol.InformationType.TARGET_GOAL.value) {
			out.add(command(concat(new byte[] { 0x09, WristbandProtocol.CMD_GET_TARGET_GOAL }, targetGoal)));
		} else if (type == WristbandProtocol.InformationType.BATTERY_LEVEL.value) {
			out.add(command(new byte[] { 0x02, WristbandProtocol.CMD_GET_BATTERY_LEVEL, (byte) (int) battery }));
		} else if (type == WristbandProtocol.InformationType.SERIAL_NUMBER.value) {
			out.add(command(text(WristbandProtocol.CMD_GET_SERIAL_NUMBER, serialNumber)));
		} else if (type == WristbandProtocol.InformationType.VERSION.value) {
			out.add(command(text(WristbandProtocol.CMD_GET_VERSION, firmwareVersion)));
		} else if (type == WristbandProtocol.InformationType.ALARM_TIME.value) {
			byte[] reply = new byte[2 + 3 * alarms.size()];
			reply[0] = (byte) (reply.length - 1);
			reply[1] = WristbandProtocol.CMD_GET_ALARM_TIME;
			for (int i = 0; i < alarms.size(); i++) {
				reply[2 + 3 * i] = (byte) alarms.get(i).getHour();
				reply[3 + 3 * i] = (byte) alarms.get(i).getMinute();
				reply[4 + 3 * i] = (byte) alarms.get(i).getRepeatFlags();
			}
			out.add(command(reply));
		} else {
			out.add(generalResponse(WristbandProtocol.CMD_REQ_INFORMATION, false));
		}
	}

	/** Whether the asked value was never given (the clock and the alarm list, empty until set, always have one). */
	private boolean missing(int type) {
		return type == WristbandProtocol.InformationType.USER_PROFILE.value && userProfile == null
				|| type == WristbandProtocol.InformationType.SLEEP_SETTING.value && sleepSetting == null
				|| type == WristbandProtocol.InformationType.TARGET_GOAL.value && targetGoal == null
				|| type == WristbandProtocol.InformationType.BATTERY_LEVEL.value && battery == null
				|| type == WristbandProtocol.InformationType.SERIAL_NUMBER.value && serialNumber == null
				|| type == WristbandProtocol.InformationType.VERSION.value && firmwareVersion == null;
	}

	/**
	 * Today's totals: [2..4] steps, [5..7] calories, [8..9] km x 10, [11..12] active minutes, [13] battery;
	 * distance and calories from the profile's gender (flags bit 0), height and weight.
	 */
	private byte[] streaming() {
		int steps = 0, active = 0;
		for (Map.Entry<Long, Integer> e : stepMinutes.tailMap(startOfToday()).entrySet()) {
			steps += e.getValue();
			active += Utilities.getActivityMinute(e.getValue());
		}
		float km = Utilities.getDistanceFromSteps(steps, userProfile[0] & 0x01, Utilities.getUnsignedInteger(userProfile[5]));
		int kcal = Math.round(Utilities.getCaloriesFromDistance(km, Utilities.getUnsignedInteger(userProfile[4])));
		byte[] s = Utilities.getByteArrayFromInteger(steps, 3);
		byte[] k = Utilities.getByteArrayFromInteger(kcal, 3);
		byte[] d = Utilities.getByteArrayFromInteger(Math.round(km * 10), 2);
		byte[] a = Utilities.getByteArrayFromInteger(active, 2);
		return new byte[] { 0x0D, WristbandProtocol.CMD_GET_STREAMING, s[0], s[1], s[2], k[0], k[1], k[2], d[0], d[1],
				0, a[0], a[1], (byte) (int) battery };
	}

	/** Answers a memory request: the size reply, then packet 1 by itself. */
	private void startMemoryTransfer(Memory.MemoryType type, Memory.DayType day, List<Notification> out) {
		pendingPackets = new ArrayList<byte[]>();
		if (type == Memory.MemoryType.STEP && day != null) {
			long today = startOfToday();
			Map<Long, Integer> minutes = day == Memory.DayType.CURRENT_DAY ? stepMinutes.tailMap(today)
					: stepMinutes.headMap(today);
			pendingPackets.addAll(stepPackets(minutes));
		} else if (type == Memory.MemoryType.SLEEP && day == Memory.DayType.PAST_DAY) {
			for (SleepRecord record : sleepRecords) {
				pendingPackets.add(sleepPacket(record));
			}
		}
		int total = 0;
		for (byte[] packet : pendingPackets) {
			total += packet.length;
		}
		byte[] t = Utilities.getByteArrayFromInteger(total, 4);
		byte[] n = Utilities.getByteArrayFromInteger(pendingPackets.size(), 2);
		out.add(command(new byte[] { 0x09, WristbandProtocol.CMD_GET_MEMORY_SIZE, (byte) (type == null ? 0 : type.value),
				(byte) (day == null ? 0 : day.value), t[0], t[1], t[2], t[3], n[0], n[1] }));
		if (!pendingPackets.isEmpty()) {
			out.addAll(memory(pendingPackets.get(0)));
		}
	}

	/** One packet per clock hour that has steps: its start time and 60 minute counts. */
	static List<byte[]> stepPackets(Map<Long, Integer> minutes) {
		TreeMap<Long, int[]> hours = new TreeMap<Long, int[]>();
		for (Map.Entry<Long, Integer> e : minutes.entrySet()) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(e.getKey());
			int minute = c.get(Calendar.MINUTE);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			int[] counts = hours.get(c.getTimeInMillis());
			if (counts == null) {
				counts = new int[60];
				hours.put(c.getTimeInMillis(), counts);
			}
			counts[minute] += e.getValue();
		}
		List<byte[]> packets = new ArrayList<byte[]>();
		for (Map.Entry<Long, int[]> hour : hours.entrySet()) {
			byte[] payload = new byte[Memory.TIME_LENGTH + 2 * 60];
			System.arraycopy(time(hour.getKey()), 0, payload, 0, Memory.TIME_LENGTH);
			for (int i = 0; i < 60; i++) {
				byte[] count = Utilities.getByteArrayFromInteger(hour.getValue()[i], 2);
				payload[Memory.TIME_LENGTH + 2 * i] = count[0];
				payload[Memory.TIME_LENGTH + 2 * i + 1] = count[1];
			}
			packets.add(packet(Memory.MemoryType.STEP, payload));
		}
		return packets;
	}

	static byte[] sleepPacket(SleepRecord r) {
		byte[] payload = new byte[22];
		System.arraycopy(time(r.goBed.getTime()), 0, payload, 0, 6);
		System.arraycopy(time(r.setWakeUp.getTime()), 0, payload, 6, 6);
		int[] durations = { r.fallAsleep, r.inBed, r.sleep, r.awake };
		for (int i = 0; i < durations.length; i++) {
			payload[12 + 2 * i] = (byte) (durations[i] / 60);
			payload[13 + 2 * i] = (byte) (durations[i] % 60);
		}
		payload[20] = (byte) r.timesAwakened;
		payload[21] = (byte) r.efficiency;
		return packet(Memory.MemoryType.SLEEP, payload);
	}

	/** Header (type, payload length little-endian) and payload. */
	static byte[] packet(Memory.MemoryType type, byte[] payload) {
		byte[] length = Utilities.getByteArrayFromInteger(payload.length, 2);
		return concat(new byte[] { (byte) type.value, length[0], length[1] }, payload);
	}

	/** Cuts a packet into notifications of at most {@link #MTU} bytes on ee03. */
	static List<Notification> memory(byte[] packet) {
		List<Notification> out = new ArrayList<Notification>();
		for (int i = 0; i < packet.length; i += MTU) {
			out.add(new Notification(MEMORY_CHARACTERISTIC, copy(packet, i, Math.min(MTU, packet.length - i))));
		}
		return out;
	}

	private static Notification command(byte[] value) {
		return new Notification(COMMAND_CHARACTERISTIC, value);
	}

	private static Notification generalResponse(byte command, boolean ok) {
		return command(new byte[] { 0x03, WristbandProtocol.CMD_GENERAL_RESPONSE, command,
				ok ? WristbandProtocol.GENERAL_RESPONSE_OK : WristbandProtocol.GENERAL_RESPONSE_NOK });
	}

	/** [0] length of the rest, [1] code, then the ASCII text. */
	private static byte[] text(byte code, String value) {
		byte[] ascii = value.getBytes();
		return concat(new byte[] { (byte) (ascii.length + 1), code }, ascii);
	}

	/** YY MM DD hh mm ss, year from 2000. */
	static byte[] time(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new byte[] { (byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
				(byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
				(byte) c.get(Calendar.SECOND) };
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private long startOfToday() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static byte[] copy(byte[] data, int from, int count) {
		byte[] out = new byte[count];
		System.arraycopy(data, from, out, 0, Math.max(0, Math.min(count, data.length - from)));
		return out;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
