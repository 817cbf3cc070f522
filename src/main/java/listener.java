/*
 * Accepts two TCP connections on port 33333 and hands each to its own listenthread, which checks a
 * repeating byte counter: period 77 for the first client, 55 for the second. The main thread then
 * sleeps in a loop forever so the process stays alive.
 */
import java.net.ServerSocket;
import java.net.Socket;

public class listener

{
        public static void main (String[] args) throws Exception
        {
                ServerSocket ss = new ServerSocket(33333);
                System.out.println("Got a new server socket on 33333, listening...");

                Socket s1 = ss.accept();

                // This second accept blocks until another client connects, so neither checker
                // starts before both clients have connected.
                Socket s2 = ss.accept();

                new listenthread(s1, 77).start();

                new listenthread(s2, 55).start();

                while (true)
                {
                        try
                        {
                                Thread.sleep(10000);
                        }
                        catch (Exception e)
                        {
                                System.out.println("Caught an exception listening: " + e);
                        }
                }
        }
}
