/*
 * Static helpers for the map. They fetch and post over HTTP using the cookies held in the shared
 * NetworkSession.cookieJar, save streams to files, load decoded XML documents from a cache, and
 * turn shape data into Android drawing objects. drawLayer builds on the parsing helpers: for each
 * shape it reads the fill colour with parseFill to pick one of two paints, and builds the outline
 * with parsePath. postAuthenticated uses parseErrorId to recognise an expired-token reply and then
 * retries once with a renewed token. An instance, unlike the statics, reads a whole stream into
 * memory when it is constructed, so the data can be reopened as often as needed.
 */
package com.melridex.mbsmap;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapUtils {
	/**
	 * The caller keeps ownership of this stream. It is read to its end in the constructor but
	 * never closed here.
	 */
	private InputStream source;
	/**
	 * Holds every byte read from source. Only readStream writes to it, and that runs only from the
	 * constructor, so openBuffer always copies the same content.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Number of bytes buffered. If reading fails it stays 0, even though the buffer may already
	 * hold the part read before the failure.
	 */
	public int length = 0;

	public MapUtils(InputStream source) {
		this.source = source;

		try {
			// The whole stream is drained here, so construction blocks until source reaches end of
			// stream.
			this.length = this.readStream();
		} catch (IOException e) {

		}
	}

	private int readStream() throws IOException {
		int lenght = 0;
		// This local array shadows the field. It is only a 128-byte staging chunk; the bytes pile
		// up in this.buffer.
		byte[] buffer = new byte[128];
		int read;
		while (-1 != (read = this.source.read(buffer)))// 将InputStream流中的数据全部缓存到buffer中
		{
			lenght += read;
			this.buffer.write(buffer, 0, read);
		}
		return lenght;
	}

	/**
	 * Each call returns a fresh, independent stream positioned at the start, because toByteArray
	 * copies the buffered bytes.
	 */
	public final InputStream openBuffer() {
		return new ByteArrayInputStream(this.buffer.toByteArray());
	}

	/**
	 * Builds a long key from the MD5 digest of the URL's US-ASCII bytes. Each signed digest byte
	 * (-128..127) is multiplied by a weight that starts at 1 and grows by a factor of 255 per
	 * byte, and the products are summed with ordinary long wrap-around. For example, leading
	 * digest bytes 1 and 2 contribute 1*1 + 2*255 = 511. Returns 0 when MD5 or the US-ASCII
	 * charset is unavailable.
	 */
	public static long md5Key(String url) {
		long result = 0L;
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			byte[] digest = algorithm.digest(url.getBytes("US-ASCII"));
			long m = 1L;
			for (int i = 0; i < digest.length; i++, m *= 0xFF) {
				result += m * digest[i];
			}
		} catch (NoSuchAlgorithmException ex) {
			result = 0;
		} catch (UnsupportedEncodingException ex) {
			result = 0;
		}
		return result;
	}

	/**
	 * Issues a GET that carries the shared cookies. Returns the response body for 200, the error
	 * body for any other status, or null when the request throws. When status is given, it records
	 * SUCCESS and the HTTP code once a response arrives. For any exception, whatever its cause, it
	 * records FAILURE with code 408.
	 */
	public static InputStream fetch(String urlString, RequestStatus status) {
		InputStream inputStream = null;
		try {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setDefaultUseCaches(false);
			connection.setRequestMethod("GET");
			// Ten seconds to connect and thirty seconds per read. Exceeding either lands in the
			// IOException branch below.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			CookieJar cookieJar = NetworkSession.cookieJar;
			String cookie = cookieJar.getCookieHeader();
			if (cookie != null)
				connection.setRequestProperty("Cookie", cookie);
			connection.connect();
			int statusCode = connection.getResponseCode();
			if (status != null) {
				status.state = RequestStatus.SUCCESS;
				status.responseCode = statusCode;
			}
			// Header indexes start at 1 because index 0 is the status line, which has no key, and
			// the loop stops at the first index without a key. Every Set-Cookie header is parsed
			// into the shared jar so later requests send it.
			for (int i = 1; (connection.getHeaderFieldKey(i)) != null; i++) {
				if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
					CookieParser cookieParser = new CookieParser();
					cookieParser.parse(connection.getHeaderField(i));
					cookieJar.addCookie(cookieParser);
				}
			}

			if (HttpURLConnection.HTTP_OK == statusCode) {
				inputStream = connection.getInputStream();
				// The optional Idmts header is copied into status.idmts. A non-numeric value
				// throws into the generic catch, which marks the request as failed even though the
				// body stream is already open and is still returned.
				String idmts = connection.getHeaderField("Idmts");
				if (idmts != null && status != null) {
					status.idmts = Integer.valueOf(idmts);
				}
			} else {
				// getErrorStream may itself be null when the server sent no body, so callers must
				// be ready for null on non-200 codes as well.
				inputStream = connection.getErrorStream();
			}
		} catch (java.io.IOException e) {
			if (status != null) {
				status.state = RequestStatus.FAILURE;
				status.responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			}
		} catch (Exception e) {
			if (status != null) {
				status.state = RequestStatus.FAILURE;
				status.responseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
			}
		}

		return inputStream;
	}

	/**
	 * Copies inputStream into the file at path dir, creating the parent directories first. A null
	 * or empty dir, or a null stream, is ignored. Only a path that contains a slash is written,
	 * and both streams are then closed. On an IOException the input stream is closed and the error
	 * is swallowed, so callers get no signal of failure.
	 */
	public static void saveStream(String dir, InputStream inputStream) {
		if ((dir == null) || (dir.length() == 0))
			return;
		if (inputStream == null)
			return;

		try {
			File file;
			OutputStream outputStream;
			int index = dir.lastIndexOf("/");
			if (index != -1) {
				// The parent directory is everything up to and including the last slash. For
				// example, "a/b/c.png" gives "a/b/".
				String paths = dir.substring(0, index + 1);
				file = new File(paths);
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(dir);
				outputStream = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int i;
				while ((i = inputStream.read(bytes)) != -1) {
					outputStream.write(bytes, 0, i);
				}
				inputStream.close();
				outputStream.close();
				return;
			}
		} catch (java.io.IOException e) {
			try {
				inputStream.close();
			} catch (java.io.IOException e1) {

			}
		}
	}

	/**
	 * Loads an XML document from the cache entry at loc. FileUtils.decode is given loc and a
	 * temporary name formed by appending "m.xml" (for example "cache/42" gives "cache/42m.xml"),
	 * and that temporary file is parsed if it exists. The finally block deletes it on every path,
	 * including the early return when decode reports false. Any exception yields null.
	 */
	private static Document loadCachedDocument(String loc) {
		Document ret = null;
		File cacheEntryFile = new File(loc);
		if (!cacheEntryFile.exists())
			return null;
		String fileName = loc.concat("m.xml");
		File file = new File(fileName);
		try {
			if (!FileUtils.decode(loc, fileName)) {
				return null;
			}
			DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dfactory.newDocumentBuilder();
			if ((builder != null) && (file.exists())) {
				ret = builder.parse(file);
			}
		} catch (Exception e) {

		} finally {
			file.delete();
		}
		return ret;
	}

	/**
	 * Delegates to loadCachedDocument, so it returns null whenever the cache entry is missing or
	 * cannot be decoded or parsed.
	 */
	public static Document loadDocument(String loc) {
		return loadCachedDocument(loc);
	}

	/*
	 * 返回解码后的常量表中的一段.
	 */
	public static String constantSlice(int begin, int end) {
		String s = "U1RSQkdFTVBUWURTQkxEUElDT05TUVVFR0FURVRYVERMSU5FQ0hF"
				+ "SU5DSUlDUE9JTlRFTlRMRw";

		// begin and end index the decoded text, not the encoded literal. An out-of-range pair
		// throws StringIndexOutOfBoundsException.
		return StringCodec.decode(s).substring(begin, end);
	}

	/**
	 * 解析fill属性内容并返回相应的rgb三色值.
	 * 
	 * @param fillValue
	 *            内容字符串.
	 * @return 哈希类型.
	 */
	public static HashMap parseFill(String fillValue) {
		// A raw map from "r", "g" and "b" to Integer. A null style yields all three as 0. A style
		// with no usable fill entry yields an empty map, which drawLayer treats as not
		// highlighted.
		HashMap result = new HashMap();

		if (fillValue == null) {
			result.put("r", 0);
			result.put("g", 0);
			result.put("b", 0);
		} else {
			// Entries are split on ";" and keys from values on ":", with no trimming. So "
			// fill:#ff0000" or "fill: #ff0000" is skipped.
			String[] entries = fillValue.split(";");
			for (String entry : entries) {
				String[] fields = entry.split(":");
				if (fields.length != 2)
					continue;
				if (!fields[0].equals("fill"))
					continue;
				// Only values starting with "#" are read: two hex digits for red, two for green,
				// and all remaining digits for blue. For example, "fill:#FF8800" gives r=255,
				// g=136, b=0. Fewer than four digits after "#" makes substring throw, and a later
				// fill entry overwrites an earlier one.
				if (fields[1].startsWith("#")) {
					fields[1] = fields[1].substring(1);
					int red = Integer.parseInt(fields[1].substring(0, 2), 16);
					int green = Integer.parseInt(fields[1].substring(2, 4), 16);
					int blue = Integer.parseInt(fields[1].substring(4), 16);
					result.put("r", red);
					result.put("g", green);
					result.put("b", blue);
				}
			}
		}
		return result;
	}

	/**
	 * 解析shape标签内容并返回path路径.
	 * 
	 * @param d
	 *            标签中的path路径字符串.
	 * @param scale
	 *            缩放比例.
	 * @param offsetX
	 *            X轴偏移量.
	 * @param offsetY
	 *            Y轴偏移量.
	 * @return Path整理路径或为空.
	 */
	public static Path parsePath(final String d, final float scale, final float offsetX, final float offsetY) {
		// Pen position after the last command. The horizontal and vertical lines use it, and it is
		// the centre for mirroring control points.
		float pathX = 0.0f;
		float pathY = 0.0f;
		// The last second control point of a cubic. The smooth cubic mirrors it about the pen
		// position to get its own first control point.
		float ctrlX = 0.0f;
		float ctrlY = 0.0f;
		// A null d gives null. An empty or all-whitespace d gives an empty Path.
		Path path = null;
		if (d != null) {
			int length = d.length();
			PathTokenizer pathTokenizer = new PathTokenizer(d, 0);
			pathTokenizer.skipWhitespace();
			path = new Path();
			boolean started = false;
			// Each pass reads one command character and advances past it. It then keeps consuming
			// number groups while hasNextNumber reports more, so numbers repeated after one
			// command letter are drawn with the same command.
			while (pathTokenizer.position < length) {
				// Codes come from PathCommands.toCode. An unrecognised character falls to default:
				// it is skipped and the stored control point is reset to the pen.
				int command = PathCommands.toCode(d.charAt(pathTokenizer.position));
				float px = 0.0f;
				float py = 0.0f;
				float cx = 0.0f;
				float cy = 0.0f;
				boolean predRepeat = false;
				pathTokenizer.advance();
				switch (command) {
				case 9:
				case 41:
					// 闭合路径
					path.close();
					break;
				case 22:
					// 相对移动, 后续坐标为相对连线
					px = pathTokenizer.nextFloat() * scale + offsetX;
					py = pathTokenizer.nextFloat() * scale + offsetY;
					if (!started) {
						started = true;
					}
					path.rMoveTo(px, py);
					pathX += px;
					pathY += py;
					while (pathTokenizer.hasNextNumber()) {
						px = pathTokenizer.nextFloat() * scale;
						py = pathTokenizer.nextFloat() * scale;
						path.rLineTo(px, py);
						pathX += px;
						pathY += py;
					}
					break;
				case 45:
					// 垂直连线
					pathY = pathTokenizer.nextFloat() * scale + offsetY;
					path.lineTo(pathX, pathY);
					while (pathTokenizer.hasNextNumber()) {
						pathY = pathTokenizer.nextFloat() * scale + offsetY;
						path.lineTo(pathX, pathY);
					}
					break;
				case 48:
					// 平滑三次贝塞尔曲线, 第一控制点为上一控制点的镜像
					cx = pathTokenizer.nextFloat() * scale + offsetX;
					cy = pathTokenizer.nextFloat() * scale + offsetY;
					px = pathTokenizer.nextFloat() * scale + offsetX;
					py = pathTokenizer.nextFloat() * scale + offsetY;
					// The first control point is the reflection of ctrlX/ctrlY about the pen. For
					// example, pen (10,10) and previous control (6,8) give (14,12). After a
					// non-curve command ctrl equals the pen, so the reflection is the pen itself.
					path.cubicTo(pathX * 2 - ctrlX, pathY * 2 - ctrlY, cx, cy, px, py);
					if (!started) {
						started = true;
					}
					// Stops the control point just stored from being overwritten with the pen
					// position after the switch.
					predRepeat = true;
					ctrlX = cx;
					ctrlY = cy;
					pathX = px;
					pathY = py;
					while (pathTokenizer.hasNextNumber()) {
						cx = pathTokenizer.nextFloat() * scale + offsetX;
						cy = pathTokenizer.nextFloat() * scale + offsetY;
						px = pathTokenizer.nextFloat() * scale + offsetX;
						py = pathTokenizer.nextFloat() * scale + offsetY;
						path.cubicTo(pathX * 2 - ctrlX, pathY * 2 - ctrlY, cx, cy, px, py);
						ctrlX = cx;
						ctrlY = cy;
						pathX = px;
						pathY = py;
					}
					break;
				case 54:
					// 移动, 后续坐标为连线
					pathX = pathTokenizer.nextFloat() * scale + offsetX;
					pathY = pathTokenizer.nextFloat() * scale + offsetY;
					if (!started) {
						started = true;
					}
					path.moveTo(pathX, pathY);
					while (pathTokenizer.hasNextNumber()) {
						pathX = pathTokenizer.nextFloat() * scale + offsetX;
						pathY = pathTokenizer.nextFloat() * scale + offsetY;
						path.lineTo(pathX, pathY);
					}
					break;
				case 55:
					// 连线
					pathX = pathTokenizer.nextFloat() * scale + offsetX;
					pathY = pathTokenizer.nextFloat() * scale + offsetY;
					if (!started) {
						started = true;
					}
					path.lineTo(pathX, pathY);
					while (pathTokenizer.hasNextNumber()) {
						pathX = pathTokenizer.nextFloat() * scale + offsetX;
						pathY = pathTokenizer.nextFloat() * scale + offsetY;
						path.lineTo(pathX, pathY);
					}
					break;
				case 59:
					// 水平连线
					pathX = pathTokenizer.nextFloat() * scale + offsetX;
					path.lineTo(pathX, pathY);
					while (pathTokenizer.hasNextNumber()) {
						pathX = pathTokenizer.nextFloat() * scale + offsetX;
						path.lineTo(pathX, pathY);
					}
					break;
				case 64:
					// 三次贝塞尔曲线
					cx = pathTokenizer.nextFloat() * scale + offsetX;
					cy = pathTokenizer.nextFloat() * scale + offsetY;
					// ctrlX/ctrlY receive the curve's second control point, which a following
					// smooth cubic mirrors.
					ctrlX = pathTokenizer.nextFloat() * scale + offsetX;
					ctrlY = pathTokenizer.nextFloat() * scale + offsetY;
					pathX = pathTokenizer.nextFloat() * scale + offsetX;
					pathY = pathTokenizer.nextFloat() * scale + offsetY;
					path.cubicTo(cx, cy, ctrlX, ctrlY, pathX, pathY);
					if (!started) {
						started = true;
					}
					while (pathTokenizer.hasNextNumber()) {
						cx = pathTokenizer.nextFloat() * scale + offsetX;
						cy = pathTokenizer.nextFloat() * scale + offsetY;
						ctrlX = pathTokenizer.nextFloat() * scale + offsetX;
						ctrlY = pathTokenizer.nextFloat() * scale + offsetY;
						pathX = pathTokenizer.nextFloat() * scale + offsetX;
						pathY = pathTokenizer.nextFloat() * scale + offsetY;
						path.cubicTo(cx, cy, ctrlX, ctrlY, pathX, pathY);
					}
					// Set after the loop because ctrlX/ctrlY already hold the last segment's
					// second control point.
					predRepeat = true;
					break;
				default:
					break;
				}
				// For every command other than a cubic, the control point collapses to the pen
				// position.
				if (!predRepeat) {
					ctrlX = pathX;
					ctrlY = pathY;
				}
				// Skipping whitespace after the arguments leaves position on the next command
				// letter or at the end of d.
				pathTokenizer.skipWhitespace();
			}
		}
		return path;
	}

	/**
	 * 解析map标签内容并返回Rect.
	 * 
	 * @param rectValue
	 *            标签中的Rect字符串.
	 * @return 可绘图的Rect对象或为空.
	 */
	public static Rect parseRect(String rectValue, float scale) {
		// Returns null for null or empty input. The value must hold at least four comma-separated
		// numbers (left, top, right, bottom). Each is scaled, and the rectangle grows by 8 pixels
		// on every side: "10,20,30,40" at scale 2 gives left 12, top 32, right 68, bottom 88.
		// Fewer fields throw ArrayIndexOutOfBoundsException, and the int casts truncate toward
		// zero.
		Rect rect = null;

		if (rectValue != null && rectValue.length() > 0) {
			rect = new Rect();
			if (rectValue != null) {
				String[] fs = rectValue.split(",");
				rect.left = (int) (Float.valueOf(fs[0].trim()) * scale - 8);
				rect.top = (int) (Float.valueOf(fs[1].trim()) * scale - 8);
				rect.right = (int) (Float.valueOf(fs[2].trim()) * scale + 8);
				rect.bottom = (int) (Float.valueOf(fs[3].trim()) * scale + 8);
			}
		}

		return rect;
	}

	/**
	 * 填充高亮区域.
	 * 
	 * @param layer
	 *            此图层.
	 * @param origin
	 *            原点像素坐标.
	 * @param zoom
	 *            缩放比例.
	 */
	public static void drawLayer(MapLayer layer, PointF origin, float zoom, Canvas toCanvas, Paint p1, Paint p2) {
		// Nothing is drawn without a layer, its shapes and an origin. Null shapes and shapes
		// without path data are skipped.
		if ((layer == null) || (layer.shapes == null) || (origin == null))
			return;

		boolean highlight = false;
		Paint shapePaint = new Paint();
		shapePaint.setAntiAlias(true);
		shapePaint.setStrokeJoin(Paint.Join.ROUND);
		shapePaint.setStyle(Paint.Style.FILL);

		for (MapShape srcShape : layer.shapes) {
			if (srcShape == null)
				continue;
			HashMap result = MapUtils.parseFill(srcShape.style);
			// Reset for each shape so one highlighted shape does not carry over to the next.
			highlight = false;
			if (!result.isEmpty()) {
				int r = (Integer) result.get("r");
				// A shape is highlighted only when its fill's red component is exactly 255, such
				// as "#FF0000" or "#FF8800"; it is then drawn with p1. Every other shape,
				// including one with a null style (red 0), is drawn with p2.
				if (r == 0xFF) {
					highlight = true;
				}
			}
			// zoom scales every coordinate, and origin is added to the absolute coordinates and to
			// the first pair of a relative move.
			Path path = MapUtils.parsePath(srcShape.pathData, zoom, origin.x, origin.y);
			if (path == null)
				continue;
			// With even-odd filling, a subpath nested inside another is drawn as a hole.
			path.setFillType(Path.FillType.EVEN_ODD);
			if (highlight) {
				toCanvas.drawPath(path, p1);
			} else {
				toCanvas.drawPath(path, p2);
			}
		}

		toCanvas.save(Canvas.ALL_SAVE_FLAG);
		toCanvas.restore();
	}
	
	/**
	 * Sends a POST to url with the stored access token appended as "&access_token=", so url must
	 * already carry a query string. Returns true only for a 200 reply. A missing token, any other
	 * status or any exception gives false. A 400 reply whose error id is "801002" triggers one
	 * token renewal and a single retry.
	 */
	public static boolean postAuthenticated(String url) {
		boolean result = false;

		HttpURLConnection connection = null;
		try {
			String token = MBSNetDataDownload.getAccessToken();
			if (token != null) {
				StringBuilder authURL = new StringBuilder(String.valueOf(url));
				authURL.append("&access_token=").append(token);

				URL requestURL = new URL(authURL.toString());
				connection = (HttpURLConnection) requestURL.openConnection();
				connection.setDefaultUseCaches(false);
				connection.setRequestMethod("POST");
				// Only a two-second connect timeout is set; no read timeout is given.
				connection.setConnectTimeout(2000);

				CookieJar cookieJar = NetworkSession.cookieJar;
				String cookie = cookieJar.getCookieHeader();
				if (cookie != null) {
					connection.setRequestProperty("Cookie", cookie);
				}
				connection.connect();

				// 获得以下header
				String key;
				// Every Set-Cookie header of the reply is stored in the shared jar, whatever the
				// status turns out to be.
				for (int i = 1; (key = connection.getHeaderFieldKey(i)) != null; i++) {
					if (key.equalsIgnoreCase("Set-Cookie")) {
						CookieParser cookieParser = new CookieParser();
						cookieParser.parse(connection.getHeaderField(i));
						cookieJar.addCookie(cookieParser);
					}
				}

				int status = connection.getResponseCode();
				if (HttpURLConnection.HTTP_OK == status) {
					result = true;
				} else if (HttpURLConnection.HTTP_BAD_REQUEST == status) {
					InputStream inputStream = connection.getErrorStream();
					DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					// The 400 body is parsed as XML. A missing or malformed body throws, and the
					// method returns false.
					Document errorDocument = builder.parse(inputStream);
					String errCode = MapUtils.parseErrorId(errorDocument);
					inputStream.close();
					if (errCode != null && errCode.equals("801002")) {
						// Renewal and retry happen only once. A second 400 is not examined.
						token = MBSNetDataDownload.renewAccessToken();
						if (token != null) {
							authURL = new StringBuilder(String.valueOf(url));
							authURL.append("&access_token=").append(token);

							requestURL = new URL(authURL.toString());
							connection = (HttpURLConnection) requestURL.openConnection();
							connection.setDefaultUseCaches(false);
							connection.setRequestMethod("POST");
							connection.setConnectTimeout(2000);

							// Read again so the retry carries any cookie that the first reply set.
							cookie = cookieJar.getCookieHeader();
							if (cookie != null) {
								connection.setRequestProperty("Cookie", cookie);
							}
							connection.connect();

							// 获得以下header
							for (int i = 1; (key = connection.getHeaderFieldKey(i)) != null; i++) {
								if (key.equalsIgnoreCase("Set-Cookie")) {
									CookieParser cookieParser = new CookieParser();
									cookieParser.parse(connection.getHeaderField(i));
									cookieJar.addCookie(cookieParser);
								}
							}

							status = connection.getResponseCode();
							if (HttpURLConnection.HTTP_OK == status) {
								result = true;
							}
						}
					}
				}

			}
		} catch (java.io.IOException e) {

		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * 解析错误响应文档中的错误ID.
	 * 
	 * @param document
	 *            响应正文.
	 * @return 错误id或为空.
	 */
	public static String parseErrorId(Document document) {
		// A root element named "error" gives its id attribute. A root named "wml" gives the fixed
		// id "400001". Any other root gives null, and so do a null document and any DOM exception.
		String errId = null;
		try {
			Element rootElement = document.getDocumentElement();
			if (rootElement != null) {
				String rootNodeName = rootElement.getNodeName();
				if (rootNodeName != null && rootNodeName.equals("error")) {
					String id = rootElement.getAttribute("id");
					if (id != null) {
						errId = id;
					}
				} else if (rootNodeName != null && rootNodeName.equals("wml")) {
					errId = "400001";
				}
			}
		} catch (Exception ex) {
			errId = null;
		}
		return errId;
	}
}
