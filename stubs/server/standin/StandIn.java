// Stand-in server for the app's network peers: the security-system controller and the vendor's cloud.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in server for the app's peers, on the JDK's com.sun.net.httpserver, started in process
 * once per JVM by the tests (and the start command):
 * - the security-system controller (Device): HTTP on 127.0.0.1 at a port of its own, the port the
 *   user types into the Setup Network dialog;
 * - the vendor's cloud services (Cloud): HTTPS on :443 and HTTP on :80 at the address the code's
 *   fixed host names resolve to;
 * - an IP camera (IpCamera): HTTP on 127.0.0.1 at a port of its own, the seeded system's first
 *   camera.
 * The JVM needs -Djdk.net.hosts.file (the host names to 127.0.0.1) and -Djavax.net.ssl.trustStore
 * (the certificate's issuer): Surefire's argLine gives both, and stubs/server/certs.sh makes them in
 * target/standin during the build, with the server's key store (server.p12) beside the trust store.
 *
 * The subscription check answers unpaid until a test's own call, setPaid(true).
 */
public final class StandIn {
	private static final char[] PASSWORD = "standin".toCharArray();

	private static volatile Device device;
	private static volatile Cloud cloud;
	private static volatile IpCamera camera;
	private static int devicePort;
	private static int cameraPort;

	private StandIn() {
	}

	/** Starts the servers unless they run already; returns the device's port. */
	public static synchronized int start() {
		if (devicePort != 0) {
			return devicePort;
		}
		try {
			ExecutorService threads = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			});
			InetAddress loopback = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			HttpServer deviceServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			deviceServer.createContext("/", ex -> serve(ex, () -> {
				String reply = device.handle(ex.getRequestURI().getPath(), Http.form(ex));
				if (reply == null) {
					Http.status(ex, 404);
				} else {
					Http.text(ex, reply);
				}
			}));
			deviceServer.setExecutor(threads);
			HttpServer cameraServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
			cameraServer.createContext("/snapshot.jpg", ex -> serve(ex, () -> camera.handle(ex)));
			cameraServer.setExecutor(threads);

			int port = deviceServer.getAddress().getPort();
			cameraPort = cameraServer.getAddress().getPort();
			camera = new IpCamera();
			device = new Device(cameraPort);
			cloud = new Cloud(device, port);
			InetAddress cloudAddress = InetAddress.getByName("www.app-backend.example");
			HttpsServer https = HttpsServer.create(new InetSocketAddress(cloudAddress, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			https.createContext("/", ex -> serve(ex, () -> cloud.handle(ex)));
			https.setExecutor(threads);
			HttpServer http = HttpServer.create(new InetSocketAddress(cloudAddress, 80), 0);
			http.createContext("/", ex -> serve(ex, () -> cloud.handle(ex)));
			http.setExecutor(threads);

			deviceServer.start();
			cameraServer.start();
			https.start();
			http.start();
			devicePort = port;
			return port;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server not started (run with Surefire's argLine: -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore from target/standin)", e);
		}
	}

	/** Puts the seeded state back (a new device, cloud and camera); the servers and ports stay. */
	public static synchronized void reset() {
		start();
		camera = new IpCamera();
		device = new Device(cameraPort);
		cloud = new Cloud(device, devicePort);
	}

	public static int devicePort() {
		return start();
	}

	public static Device device() {
		start();
		return device;
	}

	public static Cloud cloud() {
		start();
		return cloud;
	}

	public static IpCamera camera() {
		start();
		return camera;
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Calls only a test makes                                                                    */
	/* ------------------------------------------------------------------------------------------ */

	/** Sets the device's account paid (or unpaid) for isAccountActive2. Nothing else sets it paid. */
	public static void setPaid(boolean paid) {
		cloud().setPaid(device.accountId, paid);
	}

	/** Sets the device's account administrator (isAccountActive2's third field, AdminAccess). */
	public static void setAdmin(boolean admin) {
		cloud().setAdmin(device.accountId, admin);
	}

	/** Adds a payment to the device's account's billing history; date as yyyy-MM-ddTHH:mm:ss. */
	public static void addPayment(String invoice, String amount, int status, String date) {
		Cloud.Payment p = new Cloud.Payment();
		p.invoice = invoice;
		p.amount = amount;
		p.status = status;
		p.date = date;
		p.subscriptionId = cloud().accounts.get(device.accountId).subscriptionId;
		cloud.addPayment(device.accountId, p);
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Plumbing                                                                                   */
	/* ------------------------------------------------------------------------------------------ */

	private interface Handler {
		void run() throws IOException;
	}

	/** A fault in a handler is printed and answered with 500, which the app reads as a failure. */
	private static void serve(HttpExchange ex, Handler handler) throws IOException {
		try {
			handler.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
			Http.status(ex, 500);
		} finally {
			ex.close();
		}
	}

	private static SSLContext ssl() throws Exception {
		File dir = new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509");
		factory.init(keys, PASSWORD);
		// The first provider's TLS: inside a Robolectric sandbox that is Conscrypt, and the JDK's own
		// TLS then fails to set up its curves. An engine made now sets up the provider before the
		// first request (outside a sandbox, before a sandbox puts Conscrypt first).
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		ssl.createSSLEngine();
		return ssl;
	}
}
