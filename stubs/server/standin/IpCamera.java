// Stand-in for an IP network camera on the LAN (part of the stand-in server, see StandIn).
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for a network camera that the app reaches by its snapshot URL: HTTP on 127.0.0.1 at a
 * port of its own, the seeded system's first camera. It answers the snapshot path of
 * res/raw/cameras.xml (/snapshot.jpg, with the query the camera model gives) with a JPEG still it
 * draws, and records each request.
 */
public class IpCamera {
	/** The requests answered: path and query, then the Authorization header. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private final byte[] jpeg;

	IpCamera() {
		BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 160; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, (x * 255 / 160) << 16 | (y * 255 / 90) << 8 | 0x40);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		jpeg = out.toByteArray();
	}

	void handle(HttpExchange ex) throws IOException {
		requests.add(ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Authorization"));
		Http.binary(ex, "image/jpeg", jpeg);
	}
}
