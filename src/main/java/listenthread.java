/*
 * Reads one socket until end of stream and checks that the bytes count 0 up to amount_expected
 * minus one and then repeat. It prints each read's size and a warning for each byte that doesn't
 * match. The expected counter j carries over between reads, so chunk boundaries don't matter.
 */
import java.io.InputStream;
import java.net.Socket;

class listenthread extends Thread

{
        Socket sock = null;
        int amount_expected = 0;
        int total = 0;

        public listenthread(Socket s, int e)
        {
                sock = s;
                amount_expected = e;
        }

        public void run()
        {

		int j = 0;

                System.out.println("ListenThread listening...");

                // Closing the stream closes the socket, whether the peer closed or a read threw.
                try (InputStream in = sock.getInputStream())
                {
                        byte buff[] = new byte[65536];

                        int bytes_read = in.read(buff);

                        while (bytes_read != -1)
                        {
                                System.out.print(" " + bytes_read);
				
				// each byte should follow a counter that wraps at amount_expected
				for (int i = 0; i < bytes_read; i++)
				{
					// Bytes are signed, so a counter value above 127 can never match;
					// amount_expected must be at most 128 for a correct stream to pass.
					if (buff[i] != j)
					{
					System.out.println("Warning: On " + amount_expected + " we got off at index " + i + " got count " + j);
					}

					// j advances even after a mismatch, so one missing byte shifts every later
					// comparison and the warnings continue rather than resynchronising.
					j++;

					// With amount_expected 55, the byte valued 54 makes j reach 55, which resets
					// it to 0.
					if (j == amount_expected)
					{
						j = 0;
					}
				}

                                bytes_read = in.read(buff);
                        }
                }
                catch (Exception e)
                {
                        System.out.println("Listen thread exception: " + e);
                }
        }
}
