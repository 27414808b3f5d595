// Test stand-in: one KTV box (a room) on the in-process LAN (see Lan). It answers FIND_BOX_MESSAGE on
// 224.0.0.1:2007 and repeats its announcement every 3 s, takes CRC-framed commands on 2008 (each accepted
// one is a line on its TV: standard output and log()), multicasts status lines on 224.0.0.1:2006 and
// serves HTTP on its own address, port 2007 (BoxHttp). Not the real box: only what the app needs.
package ktvbox;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;

public class Box {
	static final List<Box> ON = new CopyOnWriteArrayList<>();
	static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "box-timer");
		t.setDaemon(true);
		return t;
	});
	static {
		TIMER.scheduleAtFixedRate(() -> ON.forEach(Box::announce), 3, 3, TimeUnit.SECONDS);
	}

	public final String model, mac;
	public volatile String name, roomPassword = "8888", settingsPassword, code, version = BoxHttp.version("current");
	public volatile boolean open;
	/** Heartbeats (ID:000) received. */
	public volatile int heartbeats;
	/** While not 0, the HTTP server answers every request with this status and a text body (a box in trouble). */
	public volatile int failWith;
	volatile long end;
	public String address;
	int index;
	private DatagramSocket out, udp;
	private MulticastSocket find;
	private BoxHttp http;
	private final List<String> log = new CopyOnWriteArrayList<>();
	private final Random random = new Random();

	public String account = "";
	public final List<Map<String, Object>> selected = new CopyOnWriteArrayList<>(), downloads = new CopyOnWriteArrayList<>(),
			history = new CopyOnWriteArrayList<>(), records = new CopyOnWriteArrayList<>();
	public final Map<String, List<Map<String, Object>>> favourites = new ConcurrentHashMap<>();
	/** Ranks or banners this room adds to the catalogue's: module to song ids (e.g. a list longer than a page). */
	public final Map<String, List<String>> ranks = new ConcurrentHashMap<>();
	/** Status lines of the settings by their first 5 characters; ID:030 multicasts them all. */
	public final Map<String, String> settings = new ConcurrentSkipListMap<>();

	/** A room: model word (CLOUD12, CLOUD12PLUS, CLOUD12PRO, JYPLUS, JY7000C, OTHER), 12 hex MAC, name without spaces. */
	public Box(String model, String mac, String name, boolean open, int remainingSeconds) {
		this.model = model;
		this.mac = mac;
		this.name = name;
		this.open = open;
		this.end = System.nanoTime() + remainingSeconds * 1_000_000_000L;
		for (String line : new String[] {"ID:18 XZOOM:100 YZOOM:100", "ID:19 XOFFSET:0 YOFFSET:0", "ID:20 RESOLUTION:1",
				"ID:21 USE TVVIEW:1", "ID:22 USE PASSWD:0", "ID:23 PLAY CARROUSEL:0", "ID:24 CLOUD NETWORK:1", "ID:25 MEDIA TUNE:0",
				"ID:26 CLASSIC MEDIA VIEW:0", "ID:27 CENTER CONTROL STATUS:0", "ID:28 USE WECHAT:0", "ID:29 VOD COLOR:0", "ID:30 VERSION UPUATE"})
			settings.put(line.substring(0, 5), line);
	}

	/** Puts these rooms on the LAN in this order: box N gets 127.0.0.(N+1) and answers discovery N-th. */
	public static void startAll(List<Box> boxes) throws IOException {
		Lan.install();
		Lan.reset();
		for (Box b : boxes) b.start(ON.size() + 1);
	}

	public static void stopAll() {
		for (Box b : ON) b.stop();
		ON.clear();
	}

	private void start(int n) throws IOException {
		index = n - 1;
		address = "127.0.0." + (n + 1);
		out = new DatagramSocket(new InetSocketAddress(address, 0));
		udp = new DatagramSocket(new InetSocketAddress(address, 2008));
		find = new MulticastSocket(new InetSocketAddress(address, 2007));
		find.joinGroup(InetAddress.getByName("224.0.0.1"));
		http = new BoxHttp(this);
		listen(find, (d, len) -> {
			if (new String(d, 0, len).equals("FIND_BOX_MESSAGE")) TIMER.schedule(this::announce, 200L * index, TimeUnit.MILLISECONDS);
		});
		listen(udp, this::frame);
		ON.add(this);
	}

	private void stop() {
		udp.close();
		find.close();
		out.close();
		http.stop();
	}

	private interface Handler {
		void take(byte[] d, int n);
	}

	private void listen(DatagramSocket s, Handler h) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[4096];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			while (!s.isClosed()) {
				try {
					s.receive(p);
					h.take(buf, p.getLength());
				} catch (Exception e) {
					if (!s.isClosed()) e.printStackTrace();
				}
			}
		}, "box-" + address + "-" + s.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	/** Checks the CRC framing of UdpHelper: 4 bytes CRC32 little-endian, then the command; a bad CRC is dropped. */
	private void frame(byte[] d, int n) {
		if (n < 4) return;
		CRC32 crc = new CRC32();
		crc.update(d, 4, n - 4);
		int sent = (d[0] & 255) | (d[1] & 255) << 8 | (d[2] & 255) << 16 | (d[3] & 255) << 24;
		if (sent == (int) crc.getValue()) command(new String(d, 4, n - 4));
	}

	public String announcement() {
		return "LEIKE_OPEN_API FROM " + model + " MAC:" + mac + " ROOMNAME:" + name + " ISFANGTAI:" + (open ? 1 : 0)
				+ " REMAININGTIME:" + (open ? Math.max(0, (end - System.nanoTime()) / 1_000_000_000L) : 0);
	}

	void announce() {
		multicast(announcement(), 2007);
	}

	/** Multicasts a status line (e.g. "ID:15 DOWNLOAD CHANGED") on 224.0.0.1:2006. */
	public void status(String line) {
		multicast(line, 2006);
	}

	private void multicast(String text, int port) {
		byte[] b = text.getBytes();
		try {
			out.send(new DatagramPacket(b, b.length, InetAddress.getByName("224.0.0.1"), port));
		} catch (IOException e) {
			if (!out.isClosed()) e.printStackTrace();
		}
	}

	/** Shows a line on the box's TV. */
	public void tv(String line) {
		System.out.println("[TV " + address + " " + name + "] " + line);
		log.add(line);
	}

	public List<String> log() {
		return log;
	}

	static String arg(String cmd, String key) {
		int i = cmd.indexOf(key + ":");
		if (i < 0) return null;
		int j = cmd.indexOf(' ', i);
		return cmd.substring(i + key.length() + 1, j < 0 ? cmd.length() : j);
	}

	/** One accepted command, from UDP 2008 or a checked encrypt_operation. Add a command as one case. */
	void command(String cmd) {
		if (cmd.startsWith("ID:000")) {
			heartbeats++;
			return;
		}
		tv(cmd);
		Map<String, Object> song = BoxHttp.song(arg(cmd, "SONGID"));
		List<Map<String, Object>> fav = favourites.computeIfAbsent(account, k -> new CopyOnWriteArrayList<>());
		switch (cmd.substring(0, Math.min(6, cmd.length()))) {
		case "ID:029":
			if (song == null) break;
			if ("unexist".equals(song.get("status"))) download(song);
			else selected.add(song);
			break;
		case "ID:002":
			if (song == null) break;
			selected.remove(song);
			selected.add(0, song);
			break;
		case "ID:004":
			selected.remove(song);
			break;
		case "ID:003":
			if (song != null && !fav.contains(song)) fav.add(song);
			status("ID:13 FAVOURITE CHANGED:" + account);
			break;
		case "ID:005":
			fav.remove(song);
			status("ID:13 FAVOURITE CHANGED:" + account);
			break;
		case "ID:061":
			account = arg(cmd, "NUMBER");
			status("ID:32 COLLECT UPDATE:" + account);
			break;
		case "ID:015":
			if (!selected.isEmpty()) history.add(0, selected.remove(0));
			status("ID:12 HISTORY CHANGED");
			break;
		case "ID:030":
			settings.values().forEach(this::status);
			break;
		case "ID:052":
			tv("二维码: 请扫码购买 VIP 套餐 MEALID:" + arg(cmd, "MEALID"));
			break;
		case "ID:011":
		case "ID:012":
		case "ID:013":
		case "ID:014":
			downloadCommand(cmd);
			break;
		case "ID:006":
			deleteRecord(arg(cmd, "SONGID"));
			break;
		case "ID:065":
			if (model.startsWith("JY")) {
				code = String.format("%04d", random.nextInt(10000));
				tv("验证码: " + code);
			}
			break;
		case "ID:056":
			open = true;
			end = System.nanoTime() + Long.parseLong(arg(cmd, "TIME")) * 60_000_000_000L;
			break;
		case "ID:057":
			end += Long.parseLong(arg(cmd, "TIME")) * 60_000_000_000L;
			break;
		case "ID:058":
			open = false;
			break;
		case "ID:054":
			carryOut(arg(cmd, "MESSAGEID"));
			break;
		case "ID:031": case "ID:032": case "ID:033": case "ID:034": case "ID:035": case "ID:036": case "ID:037": case "ID:038":
		case "ID:047": case "ID:048": case "ID:049": case "ID:050": case "ID:051":
			setting(cmd);
			break;
		default:
		}
	}

	/** The room's push messages (catalogue "messages"); feedback forms received (decoded fields). */
	public final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
	{
		BoxHttp.list("messages").forEach(m -> messages.add(new HashMap<>(m)));
	}
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

	/** ID:054: the TV carries out a message's action once; the message is then spent (number 0) and the phones are told. */
	private void carryOut(String id) {
		for (Map<String, Object> m : messages)
			if (m.get("id").equals(id) && !m.get("number").equals("0")) {
				tv(m.get("button") + ": " + m.get("message"));
				m.put("number", "0");
				status("ID:31 MESSAGE UPDATE");
			}
	}

	private void deleteRecord(String record) {
		records.removeIf(r -> r.get("record").equals(record));
		status("ID:14 RECORD CHANGED");
	}

	/** A settings command changes its status line (ID:031-038, ID:050 switch ID:21-29 ON/OFF) and multicasts it. */
	private void setting(String cmd) {
		String id = cmd.substring(0, 6), line;
		switch (id) {
		case "ID:047":
			line = "ID:18 XZOOM:" + Integer.parseInt(arg(cmd, "X")) + " YZOOM:" + Integer.parseInt(arg(cmd, "Y"));
			break;
		case "ID:048":
			line = "ID:19 XOFFSET:" + Integer.parseInt(arg(cmd, "X")) + " YOFFSET:" + Integer.parseInt(arg(cmd, "Y"));
			break;
		case "ID:049":
			line = "ID:20 RESOLUTION:" + arg(cmd, "COMMAND");
			break;
		case "ID:051":
			version = BoxHttp.version("latest");
			line = "ID:30 VERSION UPUATE";
			break;
		default:
			String old = settings.get(id.equals("ID:050") ? "ID:29" : "ID:2" + id.charAt(5));
			line = old.substring(0, old.lastIndexOf(':') + 1) + ("ON".equals(arg(cmd, "STATE")) ? 1 : 0);
		}
		settings.put(line.substring(0, 5), line);
		status(line);
	}

	private void download(Map<String, Object> song) {
		Map<String, Object> d = new LinkedHashMap<>(song);
		d.put("percent", "0");
		d.put("download_status", downloads.isEmpty() ? "downloading" : "wait");
		downloads.add(d);
		status("ID:15 DOWNLOAD CHANGED");
	}

	/** encrypt_operation: ID:055-ID:060 take the room password (ID:055 the code while a JY box shows one), the rest the settings password
	 * (an empty one while the password lock, ID:22, is off). */
	Object operation(String passkey, String op) {
		boolean room = op.compareTo("ID:055") >= 0 && op.compareTo("ID:061") < 0;
		boolean ok = room ? (code != null && op.startsWith("ID:055") ? passkey.equals(code) : passkey.equals(roomPassword))
				: settingsPassword == null || passkey.equals(settingsPassword) || passkey.isEmpty() && settings.get("ID:22").endsWith(":0");
		if (!ok) throw new BoxHttp.Status(401);
		if (op.startsWith("ID:055") && passkey.equals(code)) code = null;
		command(op);
		return op.startsWith("ID:055") ? Map.of("verification", 1) : Map.of("result", "ok");
	}

	static {
		TIMER.scheduleAtFixedRate(() -> ON.forEach(Box::progress), 3, 3, TimeUnit.SECONDS);
	}

	/** ID:011 pauses, ID:012 puts next in line, ID:013 deletes, ID:014 starts a download; one downloads at a time. */
	private void downloadCommand(String cmd) {
		Map<String, Object> d = downloads.stream().filter(s -> s.get("id").equals(arg(cmd, "SONGID"))).findFirst().orElse(null);
		if (d == null) return;
		switch (cmd.substring(0, 6)) {
		case "ID:011":
			d.put("download_status", "pause");
			break;
		case "ID:012":
			downloads.remove(d);
			downloads.add(Math.min(1, downloads.size()), d);
			break;
		case "ID:013":
			downloads.remove(d);
			break;
		default:
			d.put("download_status", "wait");
		}
		if (downloads.stream().noneMatch(s -> "downloading".equals(s.get("download_status"))))
			downloads.stream().filter(s -> "wait".equals(s.get("download_status"))).findFirst().ifPresent(s -> s.put("download_status", "downloading"));
		status("ID:15 DOWNLOAD CHANGED");
	}

	/** Every 3 s the song downloading gains 25% (status ID:16); a finished one joins the selected queue. */
	private void progress() {
		downloads.stream().filter(d -> "downloading".equals(d.get("download_status"))).findFirst().ifPresent(d -> {
			int percent = Integer.parseInt((String) d.get("percent")) + 25;
			d.put("percent", String.valueOf(percent));
			status("ID:16 DOWNLOAD PERCENT:" + percent);
			if (percent >= 100) {
				selected.add(BoxHttp.song((String) d.get("id")));
				downloadCommand("ID:013 LKDELETE_DONGLOADSONG SONGID:" + d.get("id"));
			}
		});
	}
}
