/*
 * Part of the stand-in backend (see StubServer): static pictures (/images/nopic.jpg, /pics/<kind>/<file>),
 * thumbnails (/getImage.php), QR codes made with ZXing (/qrcode/showqrcode.php, /qrcode/showhyqrcode.php)
 * and article pages (/zixundetail_APP.php).
 */
package stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

class Pictures {
	private static final String[] KINDS = { null, "yhq", "corp", "produce", "yhtp" };

	static byte[] serve(String path, Request request, Store store) throws Exception {
		if (path.endsWith("/images/nopic.jpg")) {
			return file(store, "images/nopic.jpg");
		}
		int pics = path.indexOf("/pics/");
		if (pics >= 0) {
			return file(store, path.substring(pics + 1));
		}
		if (path.endsWith("/getImage.php")) {
			int type = request.intArg("type", 0);
			String name = request.arg("fname");
			if (type < 1 || type >= KINDS.length || name == null) {
				return file(store, "images/nopic.jpg");
			}
			byte[] picture = file(store, "pics/" + KINDS[type] + "/" + name.substring(name.lastIndexOf('/') + 1));
			int w = request.intArg("w", 0), h = request.intArg("h", 0);
			return picture == null || w <= 0 || h <= 0 ? picture : resize(picture, w, h);
		}
		if (path.endsWith("/qrcode/showqrcode.php") || path.endsWith("/qrcode/showhyqrcode.php")) {
			return request.arg("id") == null ? null : qrCode(request.arg("id"));
		}
		return null;
	}

	/** The article page that ZxDetail's WebView loads, or null for any other path. */
	static String page(String path, Request request, Store store) {
		if (!path.endsWith("/zixundetail_APP.php")) {
			return null;
		}
		JSONObject news = store.find("news", "id", String.valueOf(request.arg("zxid")));
		if (news == null) {
			return "<html><body>查无此记录！</body></html>";
		}
		return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + news.optString("title") + "</h3><p>"
				+ news.optString("input_date") + "</p><div>" + news.optString("content") + "</div></body></html>";
	}

	static byte[] file(Store store, String path) throws Exception {
		if (store.uploads.containsKey(path)) {
			return store.uploads.get(path);
		}
		File file = new File(Store.HOME, path);
		return file.isFile() && !path.contains("..") ? Files.readAllBytes(file.toPath()) : null;
	}

	static byte[] resize(byte[] picture, int w, int h) throws Exception {
		BufferedImage source = ImageIO.read(new ByteArrayInputStream(picture));
		if (source == null) {
			return picture;
		}
		BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = target.createGraphics();
		g.drawImage(source.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
		g.dispose();
		return png(target);
	}

	static byte[] qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return png(image);
	}

	private static byte[] png(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
