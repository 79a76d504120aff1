// Stands in for the music sites the app talks to (mp3.sogou.com search/download/lyric pages and
// mp3 files, music.sogou.com charts, pic.sogou.com image search and images) and for the two ad
// servers (www.adserver.example quit ad, www.searchad.example search ad). One small HTTP server
// on 127.0.0.1 that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so
// requests arrive as "GET http://host/path?query" with an absolute URI. Every answer is computed
// from catalog.txt (songs and ads) and the request; anything unknown is 404.
//
// Page formats (all text is UTF-8; queries arrive URL-encoded in gb2312):
//  search   mp3.sogou.com/music.so?pf=mp3&query=Q&w=02009900&dr=1&page=N   (10 songs a page; Q is a
//           case-insensitive substring of title, singer or album; total = number of pages, 0 = none)
//     <html><body>
//     <div class="pager" total="P"></div>
//     <tr class="song"><td class="title">T</td><td class="singer">S</td><td class="album">A</td><td class="size">24.4K</td><td class="lyric">lyric.so?id=I</td><td class="down"><a href="down.so?id=I">download</a></td></tr>
//     </body></html>                          (class="lyric" cell is empty for a song with no lyric)
//  chart    music.sogou.com/song/<chartFileName>   one row per song, ranked 1..n, top three "red bold":
//     <tr><td width="30" class="num red bold">1.</td><td><a href="song.so?id=I">T</a></td><td><a href="music.so?query=S">S</a></td><td><a href="#" onclick="dl('down.so?id=I',I)">download</a></td></tr>
//  download mp3.sogou.com/down.so?id=I
//     <div class="dlinfo"><a href="http://mp3.sogou.com/file/I.mp3">T - S</a></div>
//  mp3      mp3.sogou.com/file/I.mp3   bytes made from the song; Content-Length; "Range: bytes=a-b"
//           gives 206 with Content-Range, b past the end is clamped; 404 for a "nomp3" song
//  lyric    mp3.sogou.com/lyric.so?id=I  or  lyric.so?query=TITLE (exact title first, else substring)
//     <!--正文部分--><div class="lyrbox">\n<br>line 1<br>line 2\n</div>     (404: no such lyric)
//  cover    pic.sogou.com/pics?...&query=SINGER  (404 when the singer has no picture)
//     <div id="imgs"><!--m--><a href="#" onclick="phb('http://pic.sogou.com/cover/<utf8-url-encoded singer>.png',48,48)">S</a></div>
//           pic.sogou.com/cover/<singer>.png      a 48x48 PNG coloured after the singer
//  quit ad  www.adserver.example/interfaces/quitad/quitdata.aspx?p=PKG&w=W&h=H
//     <quitad><apppackage>P</apppackage><quitimage>http://www.adserver.example/images/quit_WxH.png</quitimage><imagename>quit_WxH.png</imagename></quitad>
//  search ad www.searchad.example/interfaces/searchad/msearchdata.aspx?p=PKG&w=W&h=H
//     <searchad><apppackage>P</apppackage><searchimage>http://www.searchad.example/images/search_WxH.png</searchimage><imagename>search_WxH.png</imagename></searchad>
//           <ad host>/images/<name>_WxH.png     a W x H PNG (quit ad: 3/4 of the screen width and
//           half its height; search ad: full width, a tenth of the height)
package com.talravex.stubs;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import javax.imageio.ImageIO;

public final class MusicSite {
	/** One catalog song. */
	public static final class Song {
		public int id, durationMs;
		public String title, singer, album, lyric; // lyric lines joined by "\n", null if none
		public Map<String, Integer> charts = new LinkedHashMap<>(); // chartFileName -> rank
		public Set<String> flags = new HashSet<>();

		public boolean local() { return flags.contains("local"); }
		public boolean hasMp3() { return !flags.contains("nomp3"); }
		public boolean hasCover() { return !flags.contains("nocover"); }
		public String mp3Url() { return "http://mp3.sogou.com/file/" + id + ".mp3"; }

		/** The song's file: a text head naming it, then bytes drawn from its id. */
		public byte[] mp3() {
			byte[] b = new byte[24000 + 1003 * id];
			byte[] head = ("TALRAVEX STAND-IN MP3\n" + title + "\n" + singer + "\n").getBytes(StandardCharsets.UTF_8);
			new Random(id).nextBytes(b);
			System.arraycopy(head, 0, b, 0, head.length);
			return b;
		}
	}

	private static List<Song> songs;
	private static final Map<String, String> ads = new HashMap<>(); // ad host -> package
	private static final List<String> log = Collections.synchronizedList(new ArrayList<>());
	private static int port;
	/** Set by a test, reset by Host.setUp: mp3 files come whole (200) whatever the Range; mp3 answers wait while held. */
	public static volatile boolean ignoreRange, held;

	/** The catalog's songs, in file order. */
	public static synchronized List<Song> songs() {
		if (songs == null) load();
		return songs;
	}

	/** Requests served so far: "GET http://host/path?query" plus " Range: ..." when given. */
	public static List<String> requests() { return log; }

	/** Starts the server once and returns its port. */
	public static synchronized int start() throws IOException {
		if (port != 0) return port;
		songs();
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		port = server.getLocalPort();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread h = new Thread(() -> serve(s), "music-site");
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "music-site-accept");
		t.setDaemon(true);
		t.start();
		return port;
	}

	private static void load() {
		songs = new ArrayList<>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				MusicSite.class.getResourceAsStream("/catalog.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
				if (f[0].equals("ad")) ads.put(f[1], f[2]);
				if (!f[0].equals("song")) continue;
				Song s = new Song();
				s.id = Integer.parseInt(f[1]);
				s.title = f[2];
				s.singer = f[3];
				s.album = f[4];
				String[] d = f[5].split(":");
				s.durationMs = (Integer.parseInt(d[0]) * 60 + Integer.parseInt(d[1])) * 1000;
				for (String c : f[6].split(",")) {
					if (c.contains(":")) s.charts.put(c.split(":")[0].trim(), Integer.parseInt(c.split(":")[1].trim()));
				}
				s.flags.addAll(Arrays.asList(f[7].split("\\s+")));
				s.lyric = f[8].equals("-") ? null : String.join("\n", f[8].split("\\s*/\\s*"));
				songs.add(s);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static final class Reply {
		int code = 200;
		String type = "text/html; charset=utf-8", range;
		byte[] body;
	}

	private static void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			// Only the first request on a connection is read, and its body is never consumed;
			// every method but HEAD gets the full answer, and a CONNECT is not tunnelled, so HTTPS
			// cannot pass through this proxy.
			String[] request = readLine(in).split(" ");
			String host = null, range = null;
			for (String h; !(h = readLine(in)).isEmpty();) {
				String name = h.substring(0, Math.max(h.indexOf(':'), 0)).trim().toLowerCase(Locale.ROOT);
				String value = h.substring(h.indexOf(':') + 1).trim();
				if (name.equals("host")) host = value;
				if (name.equals("range")) range = value;
			}
			// A request line without a target, or with a target that is not a valid URI, throws
			// here, outside the inner try, so the client gets no reply at all rather than a 400.
			URI uri = URI.create(request[1]);
			if (uri.getHost() != null) host = uri.getHost();
			log.add(request[0] + " http://" + host + uri.getRawPath()
					+ (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (range == null ? "" : " Range: " + range));
			Reply r;
			try {
				// Any runtime failure while the answer is built becomes a 404, not the 500 an HTTP
				// server gives for its own errors.
				r = answer(host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT), uri, range);
			} catch (RuntimeException e) {
				r = null;
			}
			if (r == null) {
				r = new Reply();
				r.code = 404;
				r.body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + (r.code == 404 ? " Not Found" : r.code == 206 ? " Partial Content" : r.code == 416 ? " Range Not Satisfiable" : " OK") + "\r\n");
			// Each answer ends the connection, where HTTP/1.1 keeps connections open by default.
			head.append("Content-Type: ").append(r.type).append("\r\nContent-Length: ").append(r.body.length)
					.append("\r\nAccept-Ranges: bytes\r\nConnection: close\r\n");
			if (r.range != null) head.append("Content-Range: ").append(r.range).append("\r\n");
			OutputStream out = sock.getOutputStream();
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!request[0].equals("HEAD")) out.write(r.body);
			out.flush();
		} catch (Exception e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) != '\n';) {
			if (c == -1) throw new EOFException();
			if (c != '\r') b.append((char) c);
		}
		return b.toString();
	}

	private static Map<String, String> params(URI uri, String charset) throws UnsupportedEncodingException {
		Map<String, String> p = new HashMap<>();
		if (uri.getRawQuery() != null) {
			for (String kv : uri.getRawQuery().split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), charset));
			}
		}
		return p;
	}

	private static Song song(String id) {
		for (Song s : songs) if (String.valueOf(s.id).equals(id)) return s;
		return null;
	}

	private static Reply page(String html) {
		Reply r = new Reply();
		r.body = html.getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static Reply answer(String host, URI uri, String range) throws IOException, InterruptedException {
		String path = uri.getRawPath();
		Map<String, String> p = params(uri, "GB2312");
		if (host.equals("mp3.sogou.com") && path.equals("/music.so")) return search(p.get("query"), p.get("page"));
		if (host.equals("music.sogou.com") && path.startsWith("/song/")) return chart(path.substring(6));
		if (host.equals("mp3.sogou.com") && path.equals("/down.so")) {
			Song s = song(p.get("id"));
			return s == null ? null : page("<html><body><h1>" + s.title + "</h1>\n<div class=\"dlinfo\"><a href=\""
					+ s.mp3Url() + "\">" + s.title + " - " + s.singer + "</a></div>\n</body></html>");
		}
		if (host.equals("mp3.sogou.com") && path.matches("/file/\\d+\\.mp3")) {
			Song s = song(path.substring(6, path.length() - 4));
			while (held) Thread.sleep(10);
			return s == null || !s.hasMp3() ? null : file(s.mp3(), range);
		}
		if (host.equals("mp3.sogou.com") && path.equals("/lyric.so")) return lyric(p.get("id"), p.get("query"));
		if (host.equals("pic.sogou.com") && path.equals("/pics")) {
			Song s = bySinger(p.get("query"));
			return s == null ? null : page("<html><body><div id=\"imgs\"><!--m--><a href=\"#\" onclick=\"phb('http://pic.sogou.com/cover/"
					+ URLEncoder.encode(s.singer, "UTF-8") + ".png',48,48)\">" + s.singer + "</a></div></body></html>");
		}
		if (host.equals("pic.sogou.com") && path.startsWith("/cover/") && path.endsWith(".png")) {
			Song s = bySinger(URLDecoder.decode(path.substring(7, path.length() - 4), "UTF-8"));
			return s == null ? null : png(48, 48, s.singer.hashCode());
		}
		if (ads.containsKey(host) && path.startsWith("/interfaces/")) return ad(host, p);
		if (ads.containsKey(host) && path.matches("/images/\\w+_\\d+x\\d+\\.png")) {
			String[] wh = path.replaceAll(".*_(\\d+)x(\\d+)\\.png", "$1 $2").split(" ");
			return png(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), host.hashCode());
		}
		return null;
	}

	private static Reply search(String query, String pageParam) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
		List<Song> found = new ArrayList<>();
		for (Song s : songs) {
			if (!q.isEmpty() && (s.title + "\n" + s.singer + "\n" + s.album).toLowerCase(Locale.ROOT).contains(q)) found.add(s);
		}
		int pages = (found.size() + 9) / 10, n = 1;
		try {
			n = Math.max(1, Integer.parseInt(pageParam));
		} catch (NumberFormatException e) {
		}
		StringBuilder b = new StringBuilder("<html><body>\n<div class=\"pager\" total=\"" + pages + "\"></div>\n");
		for (Song s : found.subList(Math.min(found.size(), (n - 1) * 10), Math.min(found.size(), n * 10))) {
			b.append("<tr class=\"song\"><td class=\"title\">").append(s.title).append("</td><td class=\"singer\">").append(s.singer)
					.append("</td><td class=\"album\">").append(s.album).append("</td><td class=\"size\">")
					.append(String.format(Locale.ROOT, "%.1fK", s.mp3().length / 1024.0)).append("</td><td class=\"lyric\">")
					.append(s.lyric == null ? "" : "lyric.so?id=" + s.id).append("</td><td class=\"down\"><a href=\"down.so?id=")
					.append(s.id).append("\">download</a></td></tr>\n");
		}
		return page(b.append("</body></html>\n").toString());
	}

	private static Reply chart(String file) {
		List<Song> ranked = new ArrayList<>();
		for (Song s : songs) if (s.charts.containsKey(file)) ranked.add(s);
		if (ranked.isEmpty()) return null;
		ranked.sort(Comparator.comparingInt(s -> s.charts.get(file)));
		StringBuilder b = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
				+ "<title>" + file + "</title></head><body><table>\n");
		for (int i = 0; i < ranked.size(); i++) {
			Song s = ranked.get(i);
			b.append("<tr><td width=\"30\" class=\"num").append(i < 3 ? " red bold" : "").append("\">").append(i + 1)
					.append(".</td><td><a href=\"song.so?id=").append(s.id).append("\">").append(s.title)
					.append("</a></td><td><a href=\"music.so?query=").append(s.singer.replace(' ', '+')).append("\">")
					.append(s.singer).append("</a></td><td><a href=\"#\" onclick=\"dl('down.so?id=").append(s.id)
					.append("',").append(s.id).append(")\">download</a></td></tr>\n");
		}
		return page(b.append("</table></body></html>\n").toString());
	}

	private static Reply lyric(String id, String query) {
		Song found = id != null ? song(id) : null;
		if (id == null && query != null) {
			for (Song s : songs) if (s.lyric != null && s.title.equalsIgnoreCase(query.trim())) found = found == null ? s : found;
			for (Song s : songs) {
				if (found == null && s.lyric != null && !query.trim().isEmpty()
						&& s.title.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT))) found = s;
			}
		}
		if (found == null || found.lyric == null) return null;
		return page("<html><head><title>" + found.title + "</title></head><body>\n<!--\u6b63\u6587\u90e8\u5206--><div class=\"lyrbox\">\n<br>"
				+ found.lyric.replace("\n", "<br>") + "\n</div>\n</body></html>\n");
	}

	private static Song bySinger(String singer) {
		Song first = null;
		for (Song s : songs) {
			if (singer == null || !s.singer.equalsIgnoreCase(singer.trim())) continue;
			if (!s.hasCover()) return null;
			if (first == null) first = s;
		}
		return first;
	}

	private static Reply ad(String host, Map<String, String> p) {
		int w = 320, h = 480;
		try {
			w = Integer.parseInt(p.get("w"));
			h = Integer.parseInt(p.get("h"));
		} catch (NumberFormatException e) {
		}
		boolean quit = host.equals("www.adserver.example");
		String kind = quit ? "quit" : "search";
		String name = kind + "_" + Math.max(1, quit ? w * 3 / 4 : w) + "x" + Math.max(1, quit ? h / 2 : h / 10) + ".png";
		Reply r = page("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<" + kind + "ad><apppackage>" + ads.get(host) + "</apppackage><"
				+ kind + "image>http://" + host + "/images/" + name + "</" + kind + "image><imagename>" + name + "</imagename></" + kind + "ad>\n");
		r.type = "text/xml; charset=utf-8";
		return r;
	}

	private static Reply file(byte[] data, String range) {
		Reply r = new Reply();
		r.type = "audio/mpeg";
		r.body = data;
		// Only a single bytes range is honoured; a Range listing several ranges or using another
		// unit gets the whole file with 200, which HTTP allows in place of a multipart/byteranges
		// reply.
		if (range != null && !ignoreRange && range.matches("bytes=\\d*-\\d*")) {
			String[] ab = range.substring(6).split("-", -1);
			long len = data.length;
			long a = ab[0].isEmpty() ? Math.max(0, len - Long.parseLong(ab[1])) : Long.parseLong(ab[0]);
			long b = ab[0].isEmpty() || ab[1].isEmpty() ? len - 1 : Math.min(len - 1, Long.parseLong(ab[1]));
			if (a >= len || a > b) {
				r.code = 416;
				r.range = "bytes */" + len;
				r.body = new byte[0];
			} else {
				r.code = 206;
				r.range = "bytes " + a + "-" + b + "/" + len;
				r.body = Arrays.copyOfRange(data, (int) a, (int) b + 1);
			}
		}
		return r;
	}

	private static Reply png(int w, int h, int seed) throws IOException {
		w = Math.min(w, 2000);
		h = Math.min(h, 2000);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int colour = 0x404040 | (seed & 0xbfbfbf);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) img.setRGB(x, y, ((x + y) / 8) % 2 == 0 ? colour : colour ^ 0x303030);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		Reply r = new Reply();
		r.type = "image/png";
		r.body = out.toByteArray();
		return r;
	}
}
