// Test stand-in: the room's LAN. A DatagramSocketImplFactory that carries every UDP datagram of this
// JVM in-process (phone = 127.0.0.1, box N = 127.0.0.(N+1)); no packet leaves the process. The registry
// lives in System.getProperties() as JDK types only, so it is one per JVM whatever class loader runs.
package ktvbox;

import java.io.IOException;
import java.net.*;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike a real UDP stack, the TTL set here never limits delivery, the interface given to
 * joinGroup is ignored, and setOption stores any value without checking it or applying it.
 */
public final class Lan extends DatagramSocketImpl {
	static final String KEY = "ktvbox.lan", PHONE = "127.0.0.1";
	private static final Object[] CLOSED = {};
	private static final AtomicInteger EPHEMERAL = new AtomicInteger(40000);
	private final BlockingQueue<Object[]> inbox = new LinkedBlockingQueue<>();
	private final Object[] me = {PHONE, inbox};
	private final Map<Integer, Object> options = new HashMap<>();
	private int ttl = 1;

	/** Installs the LAN once per JVM. */
	public static void install() {
		synchronized (DatagramSocket.class) {
			if (System.getProperties().get(KEY) != null) return;
			System.getProperties().put(KEY, new ConcurrentHashMap<String, List<Object[]>>());
			try {
				DatagramSocket.setDatagramSocketImplFactory(Lan::new);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Forgets every socket: sockets still open from earlier tests hear nothing more. */
	public static void reset() {
		net().clear();
	}

	/** How many of the phone's sockets are bound to this port or joined a group on it. */
	public static int phoneSockets(int port) {
		return (int) net().entrySet().stream().filter(e -> e.getKey().matches(".*[:@]" + port))
				.flatMap(e -> e.getValue().stream()).filter(m -> PHONE.equals(m[0])).map(m -> m[1]).distinct().count();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Object[]>> net() {
		return (Map<String, List<Object[]>>) System.getProperties().get(KEY);
	}

	private void attach(String key) {
		net().computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(me);
	}

	@SuppressWarnings("unchecked")
	private static void deliver(Object[] to, Object[] packet) {
		((BlockingQueue<Object[]>) to[1]).add(packet);
	}

	@Override protected void create() {}

	/** As on a real host, a port that a socket holds can be bound again only by a socket that allows reuse. */
	@Override protected void bind(int port, InetAddress addr) throws SocketException {
		me[0] = addr == null || addr.isAnyLocalAddress() ? PHONE : addr.getHostAddress();
		if (port != 0 && !Boolean.TRUE.equals(options.get(SO_REUSEADDR)) && !net().getOrDefault(me[0] + ":" + port, List.of()).isEmpty())
			throw new BindException("Address already in use");
		// Ephemeral ports come from a counter that starts above 40000 and is never checked against
		// explicitly bound ports, whereas a real host hands out a port that is free.
		localPort = port != 0 ? port : EPHEMERAL.incrementAndGet();
		attach(me[0] + ":" + localPort);
	}

	@Override protected void send(DatagramPacket p) throws IOException {
		InetAddress to = p.getAddress();
		Object[] packet = {Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength()),
				InetAddress.getByName((String) me[0]), localPort};
		List<Object[]> peers = net().getOrDefault(to.getHostAddress() + (to.isMulticastAddress() ? "@" : ":") + p.getPort(), List.of());
		if (to.isMulticastAddress()) {
			// A multicast send skips every socket on the sender's own address, whereas a real
			// socket with loopback left on, which is the JDK default, also hears sends from its
			// own host.
			for (Object[] peer : peers) if (!me[0].equals(peer[0])) deliver(peer, packet);
		} else if (!peers.isEmpty()) {
			deliver(peers.get(peers.size() - 1), packet);
		}
	}

	@Override protected void receive(DatagramPacket p) throws IOException {
		Object[] m;
		try {
			int timeout = (Integer) getOption(SO_TIMEOUT);
			m = timeout == 0 ? inbox.take() : inbox.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new SocketException("interrupted");
		}
		if (m == null) throw new SocketTimeoutException("Receive timed out");
		if (m == CLOSED) {
			inbox.add(CLOSED);
			throw new SocketException("Socket closed");
		}
		byte[] data = (byte[]) m[0];
		int n = Math.min(data.length, p.getData().length - p.getOffset());
		System.arraycopy(data, 0, p.getData(), p.getOffset(), n);
		p.setLength(n);
		p.setAddress((InetAddress) m[1]);
		p.setPort((Integer) m[2]);
	}

	@Override protected void join(InetAddress group) {
		attach(group.getHostAddress() + "@" + localPort);
	}

	@Override protected void leave(InetAddress group) {
		net().getOrDefault(group.getHostAddress() + "@" + localPort, List.of()).remove(me);
	}

	@Override protected void joinGroup(SocketAddress group, NetworkInterface ni) {
		join(((InetSocketAddress) group).getAddress());
	}

	@Override protected void leaveGroup(SocketAddress group, NetworkInterface ni) {
		leave(((InetSocketAddress) group).getAddress());
	}

	@Override protected void close() {
		net().values().forEach(l -> l.remove(me));
		inbox.add(CLOSED);
	}

	@Override public void setOption(int id, Object value) {
		options.put(id, value);
	}

	@Override public Object getOption(int id) {
		if (id == SO_BINDADDR) {
			try {
				return InetAddress.getByName((String) me[0]);
			} catch (UnknownHostException e) {
				throw new IllegalStateException(e);
			}
		}
		return options.getOrDefault(id, id == SO_TIMEOUT ? (Object) 0 : Boolean.FALSE);
	}

	@Override protected int peek(InetAddress i) throws IOException {
		throw new SocketException("peek is not on this LAN");
	}

	@Override protected int peekData(DatagramPacket p) throws IOException {
		throw new SocketException("peek is not on this LAN");
	}

	@Override protected void setTTL(byte t) {
		ttl = t;
	}

	@Override protected byte getTTL() {
		return (byte) ttl;
	}

	@Override protected void setTimeToLive(int t) {
		ttl = t;
	}

	@Override protected int getTimeToLive() {
		return ttl;
	}
}
