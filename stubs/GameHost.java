/*
 *  STAND-IN for the game host, which can't be had here: java stubs/GameHost.java PORT
 *  Listens on that loopback port for the app, prints each line that the app sends, and, once the app
 *  has sent its DEVICE line and had half a second to show its screen, sends the host's lines read
 *  from standard input (FRAME, END <result> <reason>, app messages), closing the connection at
 *  their end.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

public class GameHost {

    public static void main(String[] args) throws Exception {
        try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
             Socket app = server.accept()) {
            final CountDownLatch connected = new CountDownLatch(1);
            final Thread reader = new Thread(() -> {
                try {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(app.getInputStream()));
                    for (String line; (line = in.readLine()) != null; ) {
                        System.out.println("app: " + line);
                        if (line.startsWith("DEVICE ")) {
                            connected.countDown();
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            reader.start();
            connected.await();
            Thread.sleep(500);
            final PrintWriter out = new PrintWriter(app.getOutputStream(), true);
            final BufferedReader lines = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = lines.readLine()) != null; ) {
                out.println(line);
            }
            app.shutdownOutput();
            // What the app says as the session ends.
            reader.join(1000);
        }
    }
}
