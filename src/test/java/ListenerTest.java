/*
 * Tests a socket listener that checks incoming bytes against a counter wrapping at a given cycle.
 * All printed output from every thread goes into one shared buffer, and tests wait by polling it.
 * The first test starts the full program and sends two clients. The second test drives one reader
 * thread directly with a stream split into two writes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.BeforeClass;
import org.junit.Test;

public class ListenerTest
{
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeClass
	public static void capture()
	{
		// Auto-flush makes prints from reader threads reach the buffer without a flush call.
		System.setOut(new PrintStream(out, true));
	}

	static String output(String wanted) throws Exception
	{
		// This waits at most 100 times 50 ms, about 5 s, and returns the text even if it is never
		// found.
		for (int i = 0; i < 100 && !out.toString().contains(wanted); i++)
			Thread.sleep(50);
		return out.toString();
	}

	// Bytes 0..count-1 of a counter that wraps at n, leaving out the byte at index skip.
	static byte[] counter(int n, int count, int skip)
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < count; i++)
			if (i != skip)
				b.write(i % n);
		return b.toByteArray();
	}

	static void send(byte[] bytes) throws Exception
	{
		try (Socket c = new Socket("localhost", 33333))
		{
			c.getOutputStream().write(bytes);
		}
	}

	@Test
	public void listenerChecksFirstClientOn77AndSecondOn55() throws Exception
	{
		Thread main = new Thread(() -> {
			try { listener.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); }
		});
		main.setDaemon(true);
		main.start();
		String start = "Got a new server socket on 33333, listening...";
		assertTrue(output(start).contains(start));
		// With skip -1 no index matches, so this is four unbroken 0..76 cycles (308 bytes).
		send(counter(77, 77 * 4, -1));
		// Index 60 is left out, so 61 % 55 = 6 arrives where 5 was due.
		send(counter(55, 200, 60));
		output("On 55");
		// Both reader threads have started by now; once they end, all they print is in.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof listenthread)
				t.join(5000);
		String text = out.toString();
		assertFalse(text, text.contains("On 77"));
		String first = "Warning: On 55 we got off at index 60 got count 5";
		assertTrue(text, text.contains(first));
		// This holds only if the expected line is the first 55-warning printed.
		assertEquals(text.indexOf("Warning: On 55"), text.indexOf(first));
	}

	@Test
	public void streamSplitOffCycleChecksCleanAndThreadEndsOnClose() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0); Socket c = new Socket("localhost", ss.getLocalPort()))
		{
			listenthread t = new listenthread(ss.accept(), 13);
			t.start();
			byte[] bytes = counter(13, 50, -1);
			OutputStream o = c.getOutputStream();
			// The 20/30 split and the pause let the reader see the cycle arrive across two reads.
			o.write(bytes, 0, 20);
			Thread.sleep(200);
			o.write(bytes, 20, 30);
			c.close();
			t.join(5000);
			assertFalse(t.isAlive());
			assertFalse(out.toString().contains("On 13"));
		}
	}
}
