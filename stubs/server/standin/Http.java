// Stand-in server plumbing: the HTTP side of the controller and the cloud stand-ins.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in plumbing (stands in for the web servers of the security-system controller and of the
 * vendor's cloud): reads the app's form bodies and writes replies in the forms NetworkUtils reads.
 * Form bodies are not URL-encoded, so they are split on "&" and on the first "=" only. Text goes
 * out as text/html (or wrapped the ASMX way as text/xml), binary with its type and length, never
 * gzipped.
 */
final class Http {
	/** The ASMX namespace the app strips from cloud replies. */
	private static final String NS = "http://www.services.example/syledex/Services/";

	private Http() {
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Requests                                                                                   */
	/* ------------------------------------------------------------------------------------------ */

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/** The fields of the query string and of the form body, neither one decoded. */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		split(ex.getRequestURI().getRawQuery(), form);
		split(new String(body(ex), StandardCharsets.UTF_8), form);
		return form;
	}

	private static void split(String text, Map<String, String> form) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				form.put(pair, "");
			} else {
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	/**
	 * The parts of a multipart/form-data body: text parts go to the returned map, file parts to
	 * files under their file name.
	 */
	static Map<String, String> multipart(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type);
		if (!boundary.find()) {
			return form;
		}
		// ISO-8859-1 maps each byte to one char and back, so file bytes survive the split.
		String body = new String(body(ex), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (fileName != null) {
				files.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String attribute(String headers, String name) {
		Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/* ------------------------------------------------------------------------------------------ */
	/* Replies                                                                                    */
	/* ------------------------------------------------------------------------------------------ */

	/** A plain text reply, as the controller gives it. */
	static void text(HttpExchange ex, String text) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** A text reply in the ASMX wrapper, as the cloud services give it. */
	static void asmx(HttpExchange ex, String payload) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n"
				+ (payload.length() == 0 ? "<string xmlns=\"" + NS + "\" />" : "<string xmlns=\"" + NS + "\">" + payload + "</string>");
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** A binary reply with its own content type and a Content-Length. */
	static void binary(HttpExchange ex, String type, byte[] data) throws IOException {
		send(ex, 200, type, data);
	}

	static void status(HttpExchange ex, int code) throws IOException {
		send(ex, code, "text/html; charset=utf-8", new byte[0]);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		// A length of 0 would make the server send chunked; -1 sends no body.
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}
}
