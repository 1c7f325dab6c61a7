// Stand-in for the vendor's cloud services (part of the stand-in server, see StandIn).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the vendor's cloud services (api.md sections 3 and 4): the ASMX web services on the
 * code's fixed host names, the thumbnail host, the upload service and icanhazip.com. Account
 * profile, notification addresses, snapshot settings and thumbnails are kept as saved; sensor,
 * last-activity and temperature history come from what the device recorded.
 *
 * isAccountActive2 is the subscription (billing) check: every account is unpaid, and only a test's
 * own call (StandIn.setPaid) sets one paid. GetBillingHistory lists only payments a test added.
 */
public class Cloud {
	/** Minutes for the temperature history count from 2010-01-01 00:00 UTC. */
	private static final long EPOCH_2010 = 1262304000000L;

	/** State, city and zip: the small table GetCityStateZipList answers from. */
	private static final String[][] ZIPS = {
		{ "CA", "Sacramento", "95814" }, { "CA", "San Diego", "92101" }, { "CA", "San Diego", "92103" },
		{ "NY", "Albany", "12207" }, { "NY", "Buffalo", "14202" },
		{ "TX", "Austin", "78701" }, { "TX", "Austin", "78704" }, { "TX", "Dallas", "75201" }, { "TX", "Houston", "77002" } };

	/** The accounts the cloud knows, by account id; the device's own account first. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** Uploaded thumbnails, by file name. */
	public final Map<String, byte[]> thumbnails = new HashMap<String, byte[]>();
	public String firmwareVersion = "4.13";
	/** The files of the firmware zip: the two Intel HEX images decoded, and the main board binary. */
	public final Map<String, byte[]> firmwareImages = new LinkedHashMap<String, byte[]>();
	public final byte[] firmwareZip;

	private final Device device;
	private final int devicePort;

	public static class Account {
		public String id, firstName, lastName, email, phone;
		public String propertyAddress, propertyCity, propertyState, propertyZip;
		public String billingAddress, billingCity, billingState, billingZip, billingFirstName, billingLastName;
		public String creditCardType, creditCardLast4, creditCardExpireDate, ccv = "";
		public String subscriptionId, rateLock, currentRate, registerDate;
		/** Whether this account is the one of the device stand-in. */
		public boolean hasDevice;
		/** Notification addresses: id, address, provider (-1 e-mail, 1-13 SMS carrier). */
		public final List<String[]> addresses = new ArrayList<String[]>();
		/** Snapshot settings by sensor id: "cameraId,delay" entries joined by ";". */
		public final Map<String, String> snapshots = new HashMap<String, String>();
		public final List<Payment> payments = new ArrayList<Payment>();
		boolean paid, admin;

		public boolean isPaid() {
			return paid;
		}

		public boolean isAdmin() {
			return admin;
		}
	}

	public static class Payment {
		public String invoice, subscriptionId, amount, date;
		/** 1 pending, 2 declined, 3 successful. */
		public int status;
	}

	Cloud(Device device, int devicePort) {
		this.device = device;
		this.devicePort = devicePort;
		seed();
		firmwareImages.put("I2CSlave.cpp.hex", image(300, 13));
		firmwareImages.put("Keypad.cpp.hex", image(200, 29));
		firmwareImages.put("SecuritySystem.cpp.bin", image(512, 3));
		firmwareZip = zip();
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Requests                                                                                   */
	/* ------------------------------------------------------------------------------------------ */

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String lower = path.toLowerCase(Locale.ENGLISH);
		if (lower.startsWith("/images/thumbnails/")) {
			byte[] image = thumbnails.get(path.substring("/images/thumbnails/".length()));
			if (image == null) {
				Http.status(ex, 404);
			} else {
				Http.binary(ex, lower.endsWith(".png") ? "image/png" : "image/jpeg", image);
			}
			return;
		}
		if (lower.equals("/syledex/services/upload.asmx/uploadthumbnail")) {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Http.multipart(ex, files);
			thumbnails.putAll(files);
			Http.asmx(ex, files.isEmpty() ? "ERROR" : "SUCCESS");
			return;
		}
		if (lower.equals("/syledex/services/system.asmx/downloadsystemfirmware")) {
			Http.form(ex);
			Http.binary(ex, "application/zip", firmwareZip);
			return;
		}
		if (lower.equals("/") || lower.isEmpty()) {
			Http.text(ex, caller(ex));
			return;
		}
		Map<String, String> f = Http.form(ex);
		String reply = reply(lower, f, ex);
		if (reply == null) {
			Http.status(ex, lower.contains(".asmx/") ? 500 : 404);
		} else {
			Http.asmx(ex, reply);
		}
	}

	/** The payload of an ASMX service, or null for an unknown service or account. */
	private String reply(String path, Map<String, String> f, HttpExchange ex) {
		Account a = accounts.get(Device.value(f, f.containsKey("aid") ? "aid" : "id"));
		switch (path.substring(path.lastIndexOf('/') + 1)) {
		case "isaccountactive2":
			return (a != null && a.paid ? "Y" : "N") + ":" + caller(ex) + ":" + (a != null && a.admin ? "Y" : "N");
		case "getcustomers":
			return customers(Device.value(f, "id"), Device.value(f, "str"));
		case "getcitystateziplist":
			return cityStateZip(Device.value(f, "state"), Device.value(f, "city"));
		case "getaccountprofile":
			return a == null ? null : profile(a).toString();
		case "saveaccountprofile":
			return a == null ? "Account not found." : saveProfile(a, f);
		case "cancelmembership":
			if (a == null) {
				return null;
			}
			a.paid = false;
			return "ok";
		case "getbillinghistory":
			return a == null ? null : payments(a);
		case "getfirmwareversion":
			return firmwareVersion;
		case "getlastactivity":
			return a == null || !a.hasDevice ? "" : lastActivity();
		case "getsensorhistory":
			return a == null || !a.hasDevice ? "" : sensorHistory(Device.value(f, "id"));
		case "gettemperaturehistory":
			return a == null || !a.hasDevice ? "" : temperatureHistory(Device.value(f, "id"), Device.num(f.get("days")));
		case "getnotificationlist":
			if (a == null) {
				return null;
			}
			StringBuilder list = new StringBuilder();
			for (String[] address : a.addresses) {
				list.append(address[0]).append("~").append(address[1]).append("~").append(address[2]).append(";");
			}
			return list.toString();
		case "editaddress":
			return a == null ? "error" : editAddress(a, f);
		case "removeaddress":
			if (a == null) {
				return "error";
			}
			a.addresses.removeIf(address -> address[0].equals(f.get("nid")));
			return "ok";
		case "getsensorsnapshotsettings":
			return a == null ? null : "ok:" + a.snapshots.getOrDefault(Device.value(f, "sid"), "");
		case "snapshotsettingssave":
			if (a == null) {
				return "error";
			}
			StringBuilder cameras = new StringBuilder();
			for (int i = 1; i <= 4; i++) {
				if (Device.value(f, "c" + i).length() > 0) {
					cameras.append(cameras.length() == 0 ? "" : ";").append(f.get("c" + i)).append(",").append(Device.num(f.get("d" + i)));
				}
			}
			a.snapshots.put(Device.value(f, "id"), cameras.toString());
			return "ok";
		default:
			return null;
		}
	}

	private static String caller(HttpExchange ex) {
		return ex.getRemoteAddress().getAddress().getHostAddress();
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Accounts                                                                                   */
	/* ------------------------------------------------------------------------------------------ */

	/** With no search text, the account itself; else every account the text is found in. */
	private String customers(String id, String search) {
		JsonArray out = new JsonArray();
		String text = search.toLowerCase(Locale.ENGLISH);
		for (Account a : accounts.values()) {
			String fields = (a.id + " " + a.firstName + " " + a.lastName + " " + a.email + " " + a.phone + " "
					+ a.propertyAddress + " " + a.propertyCity + " " + a.propertyState + " " + a.propertyZip).toLowerCase(Locale.ENGLISH);
			if (text.length() == 0 ? a.id.equals(id) : fields.contains(text)) {
				out.add(customer(a));
			}
		}
		return out.toString();
	}

	private JsonObject customer(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("RegisterDate", a.registerDate);
		o.addProperty("LastPingTimestamp", a.hasDevice ? iso(System.currentTimeMillis()) : null);
		if (a.hasDevice) {
			JsonArray restarts = new JsonArray();
			synchronized (device) {
				for (long time : device.restarts) {
					restarts.add(iso(time));
				}
			}
			o.add("SystemRestarts", restarts);
		} else {
			o.add("SystemRestarts", JsonNull.INSTANCE);
		}
		o.addProperty("AccountID", a.id);
		o.addProperty("FirstName", a.firstName);
		o.addProperty("LastName", a.lastName);
		o.addProperty("EmailAddress", a.email);
		o.addProperty("PropertyAddress", a.propertyAddress);
		o.addProperty("PropertyCity", a.propertyCity);
		o.addProperty("PropertyState", a.propertyState);
		o.addProperty("PropertyZip", a.propertyZip);
		o.addProperty("SubscriptionID", a.subscriptionId);
		o.addProperty("ContactPhone", a.phone);
		o.addProperty("RateLock", a.rateLock == null ? null : new BigDecimal(a.rateLock));
		o.addProperty("AppInstallID", a.hasDevice ? device.webIid : null);
		o.addProperty("LanIpAddress", a.hasDevice ? "127.0.0.1" : null);
		o.addProperty("WanIpAddress", a.hasDevice ? "127.0.0.1" : null);
		o.addProperty("DDNS", a.hasDevice ? "127.0.0.1" : null);
		o.addProperty("Port", a.hasDevice ? Integer.valueOf(devicePort) : null);
		o.addProperty("Firmware", a.hasDevice ? device.version : null);
		return o;
	}

	private JsonObject profile(Account a) {
		JsonObject o = new JsonObject();
		o.addProperty("AccountID", a.id);
		o.addProperty("AdminAccess", a.admin);
		o.addProperty("BillingAddress", a.billingAddress);
		o.addProperty("BillingCity", a.billingCity);
		o.addProperty("BillingFirstName", a.billingFirstName);
		o.addProperty("BillingLastName", a.billingLastName);
		o.addProperty("BillingState", a.billingState);
		o.addProperty("BillingZip", a.billingZip);
		o.addProperty("CCV", a.ccv);
		o.addProperty("ContactPhone", a.phone);
		o.addProperty("CreditCardExpireDate", a.creditCardExpireDate);
		o.addProperty("CreditCardLast4", a.creditCardLast4);
		o.addProperty("CreditCardType", a.creditCardType);
		o.addProperty("EmailAddress", a.email);
		o.addProperty("FirstName", a.firstName);
		o.addProperty("LastName", a.lastName);
		o.addProperty("PropertyAddress", a.propertyAddress);
		o.addProperty("PropertyCity", a.propertyCity);
		o.addProperty("PropertyState", a.propertyState);
		o.addProperty("PropertyZip", a.propertyZip);
		o.addProperty("SubscriptionID", a.subscriptionId);
		o.addProperty("RateLock", a.rateLock == null ? null : new BigDecimal(a.rateLock));
		o.addProperty("CurrentRate", a.currentRate == null ? null : new BigDecimal(a.currentRate));
		return o;
	}

	/** Keeps the profile as sent. A new card number keeps its last four digits; it pays nothing. */
	private String saveProfile(Account a, Map<String, String> f) {
		a.firstName = Device.value(f, "fName");
		a.lastName = Device.value(f, "lName");
		a.email = Device.value(f, "email");
		a.phone = Device.value(f, "phone");
		a.propertyAddress = Device.value(f, "propertyAddress");
		a.propertyCity = Device.value(f, "propertyCity");
		a.propertyState = Device.value(f, "propertyState");
		a.propertyZip = Device.value(f, "propertyZip");
		a.billingAddress = Device.value(f, "billingAddress");
		a.billingCity = Device.value(f, "billingCity");
		a.billingState = Device.value(f, "billingState");
		a.billingZip = Device.value(f, "billingZip");
		a.billingFirstName = Device.value(f, "billingFirstName");
		a.billingLastName = Device.value(f, "billingLastName");
		a.creditCardType = Device.value(f, "creditCardType");
		a.creditCardExpireDate = Device.value(f, "ccExpireDate");
		a.ccv = Device.value(f, "ccv");
		String card = Device.value(f, "newCcNumber").replaceAll("[^0-9]", "");
		if (card.length() >= 4) {
			a.creditCardLast4 = card.substring(card.length() - 4);
		}
		return "OK";
	}

	private String payments(Account a) {
		if (a.payments.isEmpty()) {
			return "";
		}
		JsonArray out = new JsonArray();
		for (Payment p : a.payments) {
			JsonObject o = new JsonObject();
			o.addProperty("InvoiceNumber", p.invoice);
			o.addProperty("SubscriptionID", p.subscriptionId);
			o.addProperty("StatusCode", p.status);
			o.addProperty("PaymentAmount", new BigDecimal(p.amount));
			o.addProperty("PaymentDate", p.date);
			out.add(o);
		}
		return out.toString();
	}

	/** Every state; the cities of the state given; the zips of the city given. */
	private static String cityStateZip(String state, String city) {
		Set<String> states = new LinkedHashSet<String>();
		Set<String> cities = new LinkedHashSet<String>();
		Set<String> zips = new LinkedHashSet<String>();
		for (String[] row : ZIPS) {
			states.add(row[0]);
			if (row[0].equalsIgnoreCase(state)) {
				cities.add(row[1]);
				if (row[1].equalsIgnoreCase(city.trim())) {
					zips.add(row[2]);
				}
			}
		}
		JsonObject o = new JsonObject();
		o.add("Cities", array(cities));
		o.add("States", array(states));
		o.add("Zips", array(zips));
		return o.toString();
	}

	private String editAddress(Account a, Map<String, String> f) {
		String id = Device.value(f, "nid");
		String provider = Device.value(f, "pid").length() == 0 ? "-1" : f.get("pid");
		for (String[] address : a.addresses) {
			if (address[0].equals(id)) {
				address[1] = Device.value(f, "addr");
				address[2] = provider;
				return "ok - " + id;
			}
		}
		id = UUID.randomUUID().toString();
		a.addresses.add(new String[] { id, Device.value(f, "addr"), provider });
		return "ok - " + id;
	}

	/* ------------------------------------------------------------------------------------------ */
	/* History from what the device recorded                                                      */
	/* ------------------------------------------------------------------------------------------ */

	/** The last time each security sensor opened: "id-MM_DD_YYYY_HH_mm_ss" joined by "~". */
	private String lastActivity() {
		Map<String, Long> last = new LinkedHashMap<String, Long>();
		synchronized (device) {
			for (Device.Event e : device.events) {
				Device.Sensor s = device.sensors.get(e.id);
				if (e.state == 1 && s != null && s.security) {
					last.put(e.id, Math.max(e.time, last.getOrDefault(e.id, 0L)));
				}
			}
		}
		SimpleDateFormat date = new SimpleDateFormat("MM_dd_yyyy_HH_mm_ss", Locale.US);
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Long> e : last.entrySet()) {
			out.append(out.length() == 0 ? "" : "~").append(e.getKey()).append("-").append(date.format(new Date(e.getValue())));
		}
		return out.toString();
	}

	/** The security sensors that opened in the last 7 days, newest first, one line each. */
	private String sensorHistory(String id) {
		SimpleDateFormat date = new SimpleDateFormat("M d yyyy H m s", Locale.US);
		long since = System.currentTimeMillis() - 7L * 86400000L;
		List<String> lines = new ArrayList<String>();
		synchronized (device) {
			for (Device.Event e : device.events) {
				Device.Sensor s = device.sensors.get(e.id);
				if (e.state == 1 && e.time >= since && s != null && s.security && s.type.matches("[0-9]+")
						&& (id.length() == 0 || id.equals(e.id))) {
					lines.add(e.time + "\t" + date.format(new Date(e.time)) + "~" + s.title + "~" + s.room + "~" + s.type);
				}
			}
		}
		lines.sort((x, y) -> Long.compare(Long.parseLong(y.split("\t")[0]), Long.parseLong(x.split("\t")[0])));
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			out.append(line.substring(line.indexOf('\t') + 1)).append("\n");
		}
		return out.toString();
	}

	/** "ok:" and the readings of the last days: minutes since 2010, temperature, humidity. */
	private String temperatureHistory(String id, int days) {
		long since = System.currentTimeMillis() - days * 86400000L;
		StringBuilder out = new StringBuilder("ok:");
		synchronized (device) {
			for (Device.Reading r : device.readings) {
				if (r.id.equals(id) && r.time >= since) {
					out.append(out.length() == 3 ? "" : "~").append(String.format(Locale.US, "%d,%.1f,%.1f", (r.time - EPOCH_2010) / 60000, r.temperature, r.humidity));
				}
			}
		}
		return out.toString();
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Calls for tests (StandIn)                                                                  */
	/* ------------------------------------------------------------------------------------------ */

	synchronized void setPaid(String id, boolean paid) {
		accounts.get(id).paid = paid;
	}

	synchronized void setAdmin(String id, boolean admin) {
		accounts.get(id).admin = admin;
	}

	synchronized void addPayment(String id, Payment p) {
		accounts.get(id).payments.add(p);
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Helpers and seed                                                                           */
	/* ------------------------------------------------------------------------------------------ */

	private static String iso(long time) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		date.setTimeZone(TimeZone.getTimeZone("UTC"));
		return date.format(new Date(time));
	}

	private static JsonArray array(Set<String> values) {
		JsonArray out = new JsonArray();
		for (String v : values) {
			out.add(v);
		}
		return out;
	}

	/** A made-up image of the given length. */
	private static byte[] image(int length, int step) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (i * step + 7);
		}
		return data;
	}

	/** An Intel HEX text of data: 16-byte data records from address 0, then the end record. */
	static String hex(byte[] data) {
		StringBuilder out = new StringBuilder();
		for (int at = 0; at < data.length; at += 16) {
			int n = Math.min(16, data.length - at);
			int sum = n + (at >> 8) + (at & 0xFF);
			out.append(String.format(":%02X%04X00", n, at));
			for (int i = at; i < at + n; i++) {
				out.append(String.format("%02X", data[i] & 0xFF));
				sum += data[i] & 0xFF;
			}
			out.append(String.format("%02X\r\n", -sum & 0xFF));
		}
		return out.append(":00000001FF\r\n").toString();
	}

	/** A 32x32 PNG of one colour. */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			for (int y = 0; y < 32; y++) {
				rows.write(0);
				for (int x = 0; x < 32; x++) {
					rows.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			ByteArrayOutputStream deflated = new ByteArrayOutputStream();
			DeflaterOutputStream zlib = new DeflaterOutputStream(deflated);
			zlib.write(rows.toByteArray());
			zlib.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(32).putInt(32).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", deflated.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private byte[] zip() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			for (Map.Entry<String, byte[]> file : firmwareImages.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				zip.write(file.getKey().endsWith(".hex") ? hex(file.getValue()).getBytes("US-ASCII") : file.getValue());
				zip.closeEntry();
			}
			zip.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Account addAccount(String id, String first, String last, String email, String phone, String address, String city, String state, String zip) {
		Account a = new Account();
		a.id = id;
		a.firstName = first;
		a.lastName = last;
		a.email = email;
		a.phone = phone;
		a.propertyAddress = a.billingAddress = address;
		a.propertyCity = a.billingCity = city;
		a.propertyState = a.billingState = state;
		a.propertyZip = a.billingZip = zip;
		a.billingFirstName = first;
		a.billingLastName = last;
		a.creditCardType = "V";
		a.creditCardLast4 = "4242";
		a.creditCardExpireDate = "4/2030";
		a.subscriptionId = "SUB-" + (1001 + accounts.size());
		a.currentRate = "19.99";
		a.registerDate = "2021-03-14T09:05:30";
		accounts.put(id, a);
		return a;
	}

	private void seed() {
		Account home = addAccount(device.accountId, "Alex", "Morgan", "alex.morgan@example.com", "5125550100", "100 Main St", "Austin", "TX", "78701");
		home.hasDevice = true;
		home.rateLock = "14.99";
		home.addresses.add(new String[] { "0b7e4a12-93c5-4d6f-8a21-5e9c3f7d1b40", "alex.morgan@example.com", "-1" });
		home.addresses.add(new String[] { "6a2d9f58-1e4b-4c73-b0a6-2f8e5d3c9a17", "5125550100", "11" });
		addAccount("c41e7b92-5d3a-4f06-9b8e-1a7c2e6d4f35", "Jordan", "Lee", "jordan.lee@example.com", "2145550142", "22 Elm St", "Dallas", "TX", "75201");
		addAccount("e8f2a6c1-4b9d-4e37-a5c0-3d1b7f9e2a64", "Sam", "Rivera", "sam.rivera@example.com", "6195550177", "7 Harbor Dr", "San Diego", "CA", "92101");
		thumbnails.put("thumbnail_front_door.png", png(0x3366CC));
	}
}
