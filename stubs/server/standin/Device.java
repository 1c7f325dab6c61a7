// Stand-in for the security-system controller on the LAN (part of the stand-in server, see StandIn).
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the security-system controller, the device on the LAN that the app drives by HTTP
 * POST (q= commands on "/" and the paths of api.md section 2). A plain in-memory controller: each
 * command answers from this state in the format the app parses, each save changes it. Sensor state
 * changes and temperature readings are recorded for the cloud's history services.
 *
 * Tests read and set the public fields (or the synchronized calls at the end) directly.
 */
public class Device {
	public String accessKey = "HOME-4821";
	/** The account id reported after AUTHENTICATED (36 characters). */
	public String accountId = "5f0c8e2a-7b41-4c3d-9e8f-2a6b1d4c7e90";
	/** The install id of the vendor's web access, authorised as "WebAccess". */
	public String webIid = "9d2b7e41-6c3a-4f85-b1e0-7a4d2c9f3e68";
	public String pin = "1234";
	public boolean pinToArm = true;
	public boolean armed = false;
	/** 0 Night, 1 Away, 2 Vacation. */
	public int mode = 0;
	public String version = "4.12";
	/** The alarm /isAlarm reports, null when none. */
	public Alarm alarm;
	/** While true the device answers no request, as when it is off the network. */
	public volatile boolean offline;
	/** The install ids the requests came with. */
	public final Set<String> requestIids = ConcurrentHashMap.newKeySet();

	/** Authorised install ids, with the device names and nicknames given with them. */
	public final Map<String, AuthDevice> authorised = new LinkedHashMap<String, AuthDevice>();
	/** Security sensors and devices (relays), by their 5-character id. */
	public final Map<String, Sensor> sensors = new LinkedHashMap<String, Sensor>();
	/** Siren slots that hold a siren or a description (at most 4); pin 0 is a slot with no pin. */
	public final List<Siren> sirens = new ArrayList<Siren>();
	/** The sirens fired by /sirenTest, each "pin,address,H|L". */
	public final List<String> sirenTests = new ArrayList<String>();
	/** The pulses sent by q=send, each "id,cmd". */
	public final List<String> pulses = new ArrayList<String>();
	public final Map<Integer, Keypad> keypads = new LinkedHashMap<Integer, Keypad>();
	public final Map<String, TempSensor> temperatureSensors = new LinkedHashMap<String, TempSensor>();
	public final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
	/** Pins reserved on a board, as "address:pin". */
	public final Set<String> reservedPins = new HashSet<String>();

	/** Default notifications: [mode 0-3][siren, sms, email] flags, and the delay of each mode. */
	public final int[][] alerts = new int[4][3];
	public final int[] delays = new int[4];

	public boolean radioOn = true;
	public boolean muted = false;
	public String frequency = "162550";
	public String rssi = "-62";
	public String snr = "18";
	/** Active NWS alerts, each "originator|event|durationMinutes|dayOfYear|HHMM" (UTC). */
	public final List<String> nwsAlerts = new ArrayList<String>();
	/** Weather alert settings: event code to "siren,sms,email" flags. */
	public final Map<String, String> weatherAlerts = new LinkedHashMap<String, String>();

	/** Restart history (epoch milliseconds). */
	public final List<Long> restarts = new ArrayList<Long>();
	/** Recorded sensor state changes and temperature readings, read by the cloud. */
	public final List<Event> events = new ArrayList<Event>();
	public final List<Reading> readings = new ArrayList<Reading>();

	private static final String[] FREQUENCIES = { "162400", "162425", "162450", "162475", "162500", "162525", "162550" };

	/** Seeded with a small system, whose first camera is the stand-in IP camera on this port. */
	public Device(int cameraPort) {
		seed(cameraPort);
	}

	/* ------------------------------------------------------------------------------------------ */
	/* State types                                                                                */
	/* ------------------------------------------------------------------------------------------ */

	public static class AuthDevice {
		public String iid, name, nickname = "";
		public long time = System.currentTimeMillis();
	}

	/**
	 * A security sensor or a device. Pin slot 0 is list field 5 (the primary pin), slot 1 field 6
	 * (a second input, or the pulse-off output of a P device), slot 2 field 7 (the pulse-on output).
	 */
	public static class Sensor {
		public String id, room = "", title = "", type = "", thumb = "";
		public boolean security, thirdParty;
		public final int[] address = new int[3], pin = new int[3], highLow = new int[3];
		public final String[] normal = { "NC", "NC", "NC" };
		/** Device colours: R red, G grey, B blue, E green, Y yellow. */
		public String onColour = "E", offColour = "G";
		/** 0 closed/off, 1 open/on/alert, 3 moving. */
		public int state;
		public long timerEnd;
		public int timerCmd;
		/** Per-sensor notifications, [mode 0-3][siren, sms, email, delay], or null for the defaults. */
		public int[][] notify;

		String spec(int i) {
			return String.format(Locale.US, "%02d%02d-000.000.000.000-%d-%s", pin[i] > 0 ? address[i] : 0, pin[i], highLow[i], normal[i]);
		}

		int minutesLeft() {
			return timerEnd > 0 ? (int) Math.max(0, (timerEnd - System.currentTimeMillis() + 59999) / 60000) : 0;
		}

		String line() {
			String state = this.state == 1 ? "O" : this.state == 3 ? "M" : "C";
			String line = id + "," + room + "," + title + "," + type + "," + thumb + "," + spec(0) + "," + spec(1) + "," + spec(2) + ",";
			if (security) {
				return line + state + ",0," + (thirdParty ? "0" : "1");
			}
			return line + onColour + "!" + offColour + "," + state + "," + minutesLeft() + "," + (thirdParty ? "0" : "1");
		}
	}

	public static class Siren {
		public int pin, address, trigger;
		public String description;
	}

	public static class Keypad {
		public int address, chimes;
		public String description;
		/** Function keys 1-4, each the 9-character record /getKeyFunctions gives. */
		public final String[] functions = { "100     1", "200     1", "300     1", "400     1" };
	}

	public static class TempSensor {
		public String id, description;
		public int address, pin;
		public Integer min, max;
		public boolean alarm, sms, email;
		/** The latest reading, null before the first; its time in epoch milliseconds. */
		public Double temperature, humidity;
		public long time;

		String line() {
			return id + "," + String.format(Locale.US, "%02d%02d", address, pin) + "," + description + ","
					+ (min == null ? "" : min) + "," + (max == null ? "" : max) + ","
					+ (alarm ? 1 : 0) + "," + (sms ? 1 : 0) + "," + (email ? 1 : 0) + ","
					+ (temperature == null ? ",," : String.format(Locale.US, "%.1f,%.1f,%d", temperature, humidity, time / 1000));
		}
	}

	public static class Camera {
		public String id, name, remote, local, port, make, model, user, password, remoteProtocol, localProtocol, channel;

		String line() {
			return id + "," + name + "," + remote + "," + local + "," + port + "," + make + "," + model + ","
					+ user + "," + password + "," + remoteProtocol + "," + localProtocol + "," + channel;
		}
	}

	public static class Alarm {
		/** 1-9 sensor types, 200 NWS, 300 panic. */
		public int type;
		public String details, message;

		public Alarm(int type, String details, String message) {
			this.type = type;
			this.details = details;
			this.message = message;
		}
	}

	public static class Event {
		public String id;
		public int state;
		public long time;
	}

	public static class Reading {
		public String id;
		public double temperature, humidity;
		public long time;
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Requests                                                                                   */
	/* ------------------------------------------------------------------------------------------ */

	/** The reply to a request on path with the form fields f, or null for an unknown path or offline. */
	public synchronized String handle(String path, Map<String, String> f) {
		if (offline) {
			return null;
		}
		requestIids.add(value(f, "iid"));
		runTimers();
		switch (path.toLowerCase(Locale.ENGLISH)) {
		case "":
		case "/":
			return command(value(f, "q").toLowerCase(Locale.ENGLISH), f);
		case "/isalarm":
			return alarm == null ? "n" : "y~" + alarm.details + "~" + alarm.type + "~" + alarm.message;
		case "/clearalarms":
			if (!pin.equals(f.get("pin"))) {
				return "invalid";
			}
			alarm = null;
			return "ok";
		case "/pinreqtoarm":
			return pinToArm ? "1" : "0";
		case "/getversion":
			return version;
		case "/changeaccesskey":
			accessKey = value(f, "key");
			return "ok";
		case "/savepin":
			if (!pin.equals(f.get("old"))) {
				return "invalid";
			}
			pin = value(f, "pin");
			pinToArm = "1".equals(f.get("rta"));
			return "ok";
		case "/getauthdevices":
			return authDevices();
		case "/removedevice":
			return authorised.remove(value(f, "id")) != null ? "ok" : "error";
		case "/savedevicenickname":
			if (!authorised.containsKey(value(f, "id"))) {
				return "error";
			}
			authorised.get(value(f, "id")).nickname = text(f.get("n"));
			return "ok";
		case "/getsensors":
			return lines(true, "~");
		case "/getdevsensors":
			return lines(false, "~");
		case "/updatesensor":
			return saveSensor(f, true);
		case "/updatedevice":
			return saveSensor(f, false);
		case "/deletesensor":
			return sensors.remove(value(f, "id")) != null ? "ok" : "error";
		case "/updatethumb":
			if (sensor(f) == null) {
				return "error";
			}
			sensor(f).thumb = value(f, "filename");
			return "ok";
		case "/ispinreserved":
			return pinUsed(num(f.get("i2c")), num(f.get("pin"))) ? "1" : "0";
		case "/notifications":
			return notifications(sensor(f));
		case "/getnotifications":
			return defaultNotifications();
		case "/updatealerts":
			for (int m = 0; m < 4; m++) {
				for (int t = 0; t < 3; t++) {
					alerts[m][t] = num(f.get("p" + (m * 3 + t + 1)));
				}
			}
			delays[1] = num(f.get("p13"));
			delays[2] = num(f.get("p14"));
			delays[3] = num(f.get("p15"));
			return "ok";
		case "/updatenotifications":
			return saveNotifications(sensor(f), f);
		case "/gettempsensors":
			StringBuilder temps = new StringBuilder();
			for (TempSensor t : temperatureSensors.values()) {
				temps.append(t.line()).append("~");
			}
			return temps.toString();
		case "/updatetempsensor":
			return saveTemperatureSensor(f);
		case "/deletetempsensor":
			return temperatureSensors.remove(value(f, "id")) != null ? "ok" : "error";
		case "/updatetempthresholds":
			TempSensor t = temperatureSensors.get(value(f, "id"));
			if (t == null) {
				return "error";
			}
			t.min = threshold(f.get("min"));
			t.max = threshold(f.get("max"));
			t.alarm = "1".equals(f.get("alrm"));
			t.sms = "1".equals(f.get("sms"));
			t.email = "1".equals(f.get("email"));
			return "ok";
		case "/getweatheralerts":
			StringBuilder codes = new StringBuilder();
			for (Map.Entry<String, String> e : weatherAlerts.entrySet()) {
				codes.append(e.getKey()).append(":").append(e.getValue()).append("~");
			}
			return codes.toString();
		case "/saveweatheralerts":
			weatherAlerts.clear();
			for (String entry : value(f, "alerts").split("~")) {
				if (entry.indexOf(':') == 3) {
					weatherAlerts.put(entry.substring(0, 3), entry.substring(4));
				}
			}
			return "ok";
		case "/getkeypads":
			StringBuilder pads = new StringBuilder();
			for (Keypad k : keypads.values()) {
				pads.append(k.address).append(",").append(k.chimes).append(",").append(k.description).append("~");
			}
			return pads.toString();
		case "/getkeyfunctions":
			Keypad k = keypads.get(num(f.get("a")));
			return k == null ? "" : String.join("_", k.functions);
		case "/iskeypadreserved":
			return addressUsed(num(f.get("i2c"))) ? "1" : "0";
		case "/savekeypad":
			return saveKeypad(f);
		case "/savekeyfunc":
			Keypad keypad = keypads.get(num(f.get("k")));
			int key = num(f.get("f"));
			if (keypad == null || key < 1 || key > 4) {
				return "error";
			}
			keypad.functions[key - 1] = key + value(f, "a") + value(f, "p") + (value(f, "id") + "     ").substring(0, 5) + value(f, "s");
			return "ok";
		case "/deletekeypad":
			return keypads.remove(num(f.get("a"))) != null ? "ok" : "error";
		case "/getalarms":
			StringBuilder slots = new StringBuilder();
			for (Siren s : sirens) {
				slots.append(s.pin).append(",").append(s.address).append(",").append(s.trigger).append(",").append(s.description).append("~");
			}
			return slots.length() == 0 ? "~" : slots.toString();
		case "/savealarms":
			return saveSirens(f);
		case "/sirentest":
			sirenTests.add(value(f, "p") + "," + value(f, "a") + "," + value(f, "hlt"));
			return "ok";
		case "/savecam":
			return saveCamera(f);
		case "/removecamera":
			return cameras.remove(value(f, "id")) != null ? "ok" : "error";
		default:
			return null;
		}
	}

	/** The q= commands on "/". */
	private String command(String q, Map<String, String> f) {
		Sensor s = sensor(f);
		switch (q) {
		case "ping":
			return authorised.containsKey(value(f, "iid")) ? "AUTHENTICATED " + accountId : "DENIED";
		case "authenticate":
			if (!accessKey.equals(f.get("key"))) {
				return "DENIED";
			}
			authorise(value(f, "iid"), value(f, "device"));
			return "AUTHENTICATED " + accountId;
		case "security_status":
			return (armed ? 1 : 0) + "~" + mode + "~" + (ready() ? 0 : 1);
		case "mode_arm_disarm":
			boolean arm = "1".equals(f.get("status"));
			if ((!arm || pinToArm) && !pin.equals(f.get("pin"))) {
				return "INVALID PIN";
			}
			if (arm && !ready()) {
				return "DOOR OPEN";
			}
			armed = arm;
			return "SUCCESS";
		case "mode_update":
			mode = num(f.get("mode"));
			return "ok";
		case "sensor_list":
			return lines(true, "\n");
		case "device_list":
			return lines(false, "\n");
		case "sensor_status":
			StringBuilder status = new StringBuilder();
			for (Sensor each : sensors.values()) {
				status.append(status.length() == 0 ? "" : ",").append(each.id).append("_").append(each.state).append("_").append(each.minutesLeft());
			}
			return status.toString();
		case "send":
			if (s == null) {
				return "error";
			}
			String cmd = value(f, "cmd");
			pulses.add(s.id + "," + cmd);
			if (cmd.equals("off")) {
				setState(s, 0);
			} else if (!cmd.equals("on") || s.type.equals("6")) {
				// no command switches over; a garage door opener moves the door either way
				setState(s, s.state == 1 ? 0 : 1);
			} else if (s.type.equals("P") && s.pin[1] > 0) {
				setState(s, 1);
			}
			return "ok";
		case "toggle":
			if (s == null) {
				return "error";
			}
			setState(s, s.state == 1 ? 0 : 1);
			return "ok";
		case "clearalert":
			if (s == null) {
				return "error";
			}
			setState(s, 0);
			return "ok";
		case "update_timer":
			if (s == null) {
				return "error";
			}
			int minutes = num(f.get("hrs")) * 60 + num(f.get("mins"));
			s.timerEnd = minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0;
			s.timerCmd = num(f.get("cmd"));
			return "ok";
		case "sensor_rename":
			if (s == null) {
				return "error";
			}
			s.title = text(f.get("txt"));
			return "ok";
		case "sensor_reroom":
			if (s == null) {
				return "error";
			}
			s.room = text(f.get("txt"));
			return "ok";
		case "camera_list":
			StringBuilder list = new StringBuilder();
			for (Camera c : cameras.values()) {
				list.append(list.length() == 0 ? "" : "~").append(c.line());
			}
			return list.toString();
		case "getnwsalerts":
			if (!radioOn) {
				return "OFF";
			}
			return "ON," + frequency + "," + rssi + "," + snr + "," + (muted ? 1 : 0) + (nwsAlerts.isEmpty() ? "" : "," + String.join(",", nwsAlerts));
		case "nwsscan":
			for (int i = 0; i < FREQUENCIES.length; i++) {
				if (FREQUENCIES[i].equals(frequency)) {
					frequency = FREQUENCIES[(i + 1) % FREQUENCIES.length];
					return "ok";
				}
			}
			frequency = FREQUENCIES[0];
			return "ok";
		case "nwspower":
			radioOn = "1".equals(f.get("state"));
			return "ok";
		case "nwsmute":
			muted = "1".equals(f.get("state"));
			return "ok";
		case "reset":
			restarts.add(System.currentTimeMillis());
			return "ok";
		default:
			return "error";
		}
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Sensors and devices                                                                        */
	/* ------------------------------------------------------------------------------------------ */

	private String lines(boolean security, String separator) {
		StringBuilder out = new StringBuilder();
		for (Sensor s : sensors.values()) {
			if (s.security == security) {
				out.append(out.length() == 0 ? "" : separator).append(s.line());
			}
		}
		return out.toString();
	}

	/** Ready to arm: no door, window or garage door open. */
	private boolean ready() {
		for (Sensor s : sensors.values()) {
			if (s.security && s.state == 1 && (s.type.equals("1") || s.type.equals("2") || s.type.equals("6"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Records a state change. A security sensor that opens raises the alarm while armed; water,
	 * glass break and fire sensors raise it always.
	 */
	private void setState(Sensor s, int state) {
		if (s.state == state) {
			return;
		}
		s.state = state;
		Event e = new Event();
		e.id = s.id;
		e.state = state;
		e.time = System.currentTimeMillis();
		events.add(e);
		if (state == 1 && s.security && s.type.matches("[1-9]") && (armed || "578".contains(s.type))) {
			alarm = new Alarm(Integer.parseInt(s.type), s.id, s.title);
		}
	}

	/** Timers that ran out switch their device: cmd 0 powers off, 1 pulses on (a relay toggles). */
	private void runTimers() {
		for (Sensor s : sensors.values()) {
			if (s.timerEnd > 0 && System.currentTimeMillis() >= s.timerEnd) {
				s.timerEnd = 0;
				setState(s, s.timerCmd == 0 ? 0 : s.type.equals("T") ? 1 - s.state : 1);
			}
		}
	}

	private String saveSensor(Map<String, String> f, boolean security) {
		Sensor s = sensors.get(value(f, "id"));
		boolean created = s == null;
		if (created) {
			if (value(f, "id").length() > 0) {
				return "error";
			}
			s = new Sensor();
			s.id = newId(security ? "S" : "D");
			s.security = security;
			sensors.put(s.id, s);
		}
		for (int i = 0; i < 3; i++) {
			s.pin[i] = num(f.get("p" + (i + 1)));
			s.address[i] = num(f.get("a" + (i + 1)));
			s.highLow[i] = num(f.get("p" + (i + 1) + "hl"));
		}
		s.normal[0] = value(f, "i1s").length() == 2 ? f.get("i1s") : "NC";
		s.normal[1] = value(f, "i2s").length() == 2 ? f.get("i2s") : "NC";
		s.type = value(f, "t");
		s.thirdParty = "1".equals(f.get("tpa"));
		if (!security) {
			s.offColour = value(f, "c1");
			s.onColour = value(f, "c2");
		}
		return created ? "ok-" + s.id : "ok";
	}

	private boolean pinUsed(int address, int pin) {
		if (pin <= 0) {
			return false;
		}
		if (reservedPins.contains(address + ":" + pin)) {
			return true;
		}
		for (Sensor s : sensors.values()) {
			for (int i = 0; i < 3; i++) {
				if (s.pin[i] == pin && s.address[i] == address) {
					return true;
				}
			}
		}
		for (TempSensor t : temperatureSensors.values()) {
			if (t.pin == pin && t.address == address) {
				return true;
			}
		}
		for (Siren s : sirens) {
			if (s.pin == pin && s.address == address) {
				return true;
			}
		}
		return false;
	}

	private String notifications(Sensor s) {
		if (s == null || s.notify == null) {
			return "ok:";
		}
		StringBuilder out = new StringBuilder("ok:");
		for (int m = 0; m < 4; m++) {
			int[] n = s.notify[m];
			out.append(m).append(":").append(n[0]).append(",").append(n[1]).append(",").append(n[2]).append(",").append(n[3]).append("~");
		}
		return out.toString();
	}

	private String defaultNotifications() {
		StringBuilder out = new StringBuilder();
		for (int m = 0; m < 4; m++) {
			for (int t = 0; t < 3; t++) {
				if (alerts[m][t] == 1) {
					out.append(m).append(":").append(t).append(",").append(delays[m]).append("~");
				}
			}
		}
		return out.length() == 0 ? "~" : out.toString();
	}

	private String saveNotifications(Sensor s, Map<String, String> f) {
		if (s == null) {
			return "error";
		}
		if (value(f, "da").length() == 0) {
			s.notify = null;
			return "ok";
		}
		String[] modes = { "d", "n", "a", "v" };
		String[] fields = { "a", "s", "e", "d" };
		s.notify = new int[4][4];
		for (int m = 0; m < 4; m++) {
			for (int i = 0; i < 4; i++) {
				s.notify[m][i] = num(f.get(modes[m] + fields[i]));
			}
		}
		return "ok";
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Temperature, keypads, sirens, cameras, authorised devices                                  */
	/* ------------------------------------------------------------------------------------------ */

	private String saveTemperatureSensor(Map<String, String> f) {
		TempSensor t = temperatureSensors.get(value(f, "id"));
		if (t == null) {
			if (value(f, "id").length() > 0) {
				return "error";
			}
			t = new TempSensor();
			t.id = newId("T");
			temperatureSensors.put(t.id, t);
		}
		t.pin = num(f.get("p"));
		t.address = num(f.get("a"));
		t.description = text(f.get("d"));
		return "ok";
	}

	/** An address is taken by the master board (0), a keypad or a child board in use. */
	private boolean addressUsed(int address) {
		if (address == 0 || keypads.containsKey(address)) {
			return true;
		}
		for (Sensor s : sensors.values()) {
			for (int i = 0; i < 3; i++) {
				if (s.pin[i] > 0 && s.address[i] == address) {
					return true;
				}
			}
		}
		return false;
	}

	private String saveKeypad(Map<String, String> f) {
		Keypad k = value(f, "i").length() == 0 ? new Keypad() : keypads.remove(num(f.get("i")));
		if (k == null) {
			return "error";
		}
		k.address = num(f.get("a"));
		k.description = text(f.get("d"));
		k.chimes = num(f.get("c"));
		keypads.put(k.address, k);
		return "ok";
	}

	/**
	 * The app rewrites every slot: p1..pN, a1..aN, t1..tN, d1..dN; a blank pin is a slot with no
	 * pin, kept (and listed) while it has a description, free once it has none.
	 */
	private String saveSirens(Map<String, String> f) {
		List<Siren> used = new ArrayList<Siren>();
		for (int i = 1; f.containsKey("p" + i); i++) {
			if (num(f.get("p" + i)) > 0 || value(f, "d" + i).length() > 0) {
				Siren s = new Siren();
				s.pin = num(f.get("p" + i));
				s.address = num(f.get("a" + i));
				s.trigger = num(f.get("t" + i));
				s.description = value(f, "d" + i);
				used.add(s);
			}
		}
		if (used.size() > 4) {
			return "error";
		}
		sirens.clear();
		sirens.addAll(used);
		return "ok";
	}

	private String saveCamera(Map<String, String> f) {
		Camera c = cameras.get(value(f, "i"));
		if (c == null) {
			c = new Camera();
			c.id = UUID.randomUUID().toString();
			cameras.put(c.id, c);
		}
		c.name = text(f.get("d"));
		c.remote = value(f, "a");
		c.local = value(f, "b");
		c.port = value(f, "p");
		c.remoteProtocol = value(f, "l");
		c.localProtocol = value(f, "z");
		c.make = value(f, "c");
		c.model = value(f, "m");
		c.user = value(f, "u");
		c.password = value(f, "x");
		c.channel = value(f, "ch");
		return "ok";
	}

	private String authDevices() {
		SimpleDateFormat date = new SimpleDateFormat("M/d/yyyy H:m:s", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder out = new StringBuilder();
		for (AuthDevice d : authorised.values()) {
			out.append(d.iid).append("^").append(d.name).append("^").append(d.nickname).append("^").append(date.format(new Date(d.time))).append("|");
		}
		return out.toString();
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Calls for tests                                                                            */
	/* ------------------------------------------------------------------------------------------ */

	/** Authorises an install id, as q=authenticate with the access key does. */
	public synchronized void authorise(String iid, String deviceName) {
		AuthDevice d = authorised.containsKey(iid) ? authorised.get(iid) : new AuthDevice();
		d.iid = iid;
		d.name = deviceName;
		authorised.put(iid, d);
	}

	/** A sensor reports a state (0 closed/off, 1 open/on, 3 moving); recorded, may raise the alarm. */
	public synchronized void setSensorState(String id, int state) {
		setState(sensors.get(id), state);
	}

	public synchronized void raiseAlarm(int type, String details, String message) {
		alarm = new Alarm(type, details, message);
	}

	/** A temperature sensor reports a reading; recorded for the temperature history. */
	public synchronized void addReading(String id, double temperature, double humidity, long time) {
		TempSensor t = temperatureSensors.get(id);
		t.temperature = temperature;
		t.humidity = humidity;
		t.time = time;
		Reading r = new Reading();
		r.id = id;
		r.temperature = temperature;
		r.humidity = humidity;
		r.time = time;
		readings.add(r);
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Helpers and seed                                                                           */
	/* ------------------------------------------------------------------------------------------ */

	private Sensor sensor(Map<String, String> f) {
		return sensors.get(value(f, "id"));
	}

	private String newId(String prefix) {
		int n = 1001;
		while (sensors.containsKey(prefix + n) || temperatureSensors.containsKey(prefix + n)) {
			n++;
		}
		return prefix + n;
	}

	static String value(Map<String, String> f, String key) {
		return f.get(key) == null ? "" : f.get(key);
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Names arrive with "_" for each space. */
	private static String text(String s) {
		return s == null ? "" : s.replace('_', ' ').trim();
	}

	/** "0000" is sent for no threshold. */
	private static Integer threshold(String s) {
		return s == null || s.length() == 0 || s.equals("0000") ? null : Integer.valueOf(num(s));
	}

	private Sensor addSensor(String id, boolean security, String type, String title, String room, int pin) {
		Sensor s = new Sensor();
		s.id = id;
		s.security = security;
		s.type = type;
		s.title = title;
		s.room = room;
		s.pin[0] = pin;
		s.highLow[0] = 1;
		s.thirdParty = true;
		sensors.put(id, s);
		return s;
	}

	private void seed(int cameraPort) {
		long now = System.currentTimeMillis();
		authorise(webIid, "WebAccess");
		authorised.get(webIid).time = now - 400L * 86400000L;

		addSensor("S1001", true, "1", "Front Door", "Front Hall", 22).thumb = "thumbnail_front_door.png";
		addSensor("S1002", true, "2", "Hall Window", "Front Hall", 23);
		addSensor("S1003", true, "3", "Hall Motion", "Front Hall", 24);
		addSensor("S1004", true, "5", "Water Heater", "Garage", 25);
		Sensor garage = addSensor("S1005", true, "6", "Garage Door", "Garage", 26);
		garage.pin[1] = 27;
		garage.highLow[1] = 1;
		garage.pin[2] = 30;
		garage.highLow[2] = 1;
		addSensor("D2001", false, "T", "Porch Light", "Front Hall", 31);
		Sensor fan = addSensor("D2002", false, "P", "Garage Fan", "Garage", 0);
		fan.pin[1] = 33;
		fan.highLow[1] = 1;
		fan.pin[2] = 32;
		fan.highLow[2] = 1;
		fan.onColour = "Y";
		for (String[] e : new String[][] { { "S1001", "26" }, { "S1005", "3" }, { "S1003", "1" } }) {
			long time = now - Long.parseLong(e[1]) * 3600000L;
			addEvent(e[0], 1, time);
			addEvent(e[0], 0, time + 60000);
		}

		for (int p : new int[] { 2, 3, 4, 10, 12, 20, 21, 50, 51, 52, 53 }) {
			reservedPins.add("0:" + p);
		}

		TempSensor t = new TempSensor();
		t.id = "T1001";
		t.description = "Living Room";
		t.pin = 7;
		t.min = 40;
		t.max = 90;
		t.alarm = true;
		t.email = true;
		temperatureSensors.put(t.id, t);
		for (int h = 7 * 24; h >= 0; h--) {
			double dayCurve = Math.sin((h % 24) * Math.PI / 12);
			addReading(t.id, 70.0 + 3.0 * dayCurve, 45.0 - 5.0 * dayCurve, now - h * 3600000L);
		}

		String[][] sirenSeed = { { "8", "Hall Siren" }, { "9", "Garage Siren" } };
		for (String[] s : sirenSeed) {
			Siren siren = new Siren();
			siren.pin = Integer.parseInt(s[0]);
			siren.trigger = 1;
			siren.description = s[1];
			sirens.add(siren);
		}

		Keypad k = new Keypad();
		k.address = 31;
		k.chimes = 3;
		k.description = "Front Door Keypad";
		k.functions[0] = "111S10051";
		k.functions[1] = "220     1";
		k.functions[2] = "330D20011";
		k.functions[3] = "440     1";
		keypads.put(k.address, k);

		addCamera("3c9e6f2a-1d4b-4e8a-b7c5-0f2e9d8a6b14", "Front Porch", cameraPort);
		// nothing answers on port 9, so the second camera is offline
		addCamera("7d41b3e9-2a6c-4f18-9e05-c3b8a1d7f624", "Back Yard", 9);

		alerts[0][0] = 1;
		alerts[1][0] = 1;
		alerts[1][1] = 1;
		alerts[2][0] = 1;
		alerts[2][1] = 1;
		alerts[2][2] = 1;
		alerts[3][1] = 1;
		alerts[3][2] = 1;
		delays[1] = 30;
		delays[2] = 30;

		Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
		nwsAlerts.add("WXR|SVA|240|" + utc.get(Calendar.DAY_OF_YEAR) + "|" + (utc.get(Calendar.HOUR_OF_DAY) * 100 + utc.get(Calendar.MINUTE)));
		weatherAlerts.put("TOR", "1,1,1");
		weatherAlerts.put("SVR", "0,1,1");
		weatherAlerts.put("FFW", "0,0,1");

		restarts.add(now - 9L * 86400000L);
		restarts.add(now - 2L * 86400000L);
	}

	private void addCamera(String id, String name, int port) {
		Camera c = new Camera();
		c.id = id;
		c.name = name;
		c.remote = "127.0.0.1";
		c.local = "127.0.0.1";
		c.port = Integer.toString(port);
		c.make = "1";
		c.model = "1";
		c.user = "admin";
		c.password = "secret";
		c.remoteProtocol = "1";
		c.localProtocol = "1";
		c.channel = "1";
		cameras.put(c.id, c);
	}

	private void addEvent(String id, int state, long time) {
		Event e = new Event();
		e.id = id;
		e.state = state;
		e.time = time;
		events.add(e);
	}
}
